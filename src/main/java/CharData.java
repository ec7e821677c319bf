import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The player's look. The frame lists hold the part item ids of the current world that can be
 * chosen: toothFrames the teeth (equipment slot 4), bodyFrames the bodies (slot 5, the 198 series
 * in world 2 with variant 1), tailFrames the tails (slot 6); poseFrames ends with the body base
 * of variant 0 and of variant 1. toothChoice, bodyIndex and tailChoice are the chosen entries;
 * refresh() makes them the tooth, body and tail parts that GameUtil.refreshView equips. mode 1 is
 * the special form (item 197).
 */
public final class CharData {
	public byte toothChoice = 0;
	public byte bodyIndex = 0;
	public byte tailChoice = 0;
	public byte variant = 0;
	public byte mode = 0;
	public byte toothIndex = 0;
	public byte tailIndex = 0;
	public int[] toothFrames = null;
	public int[] bodyFrames = null;
	public int[] tailFrames = null;
	public int[] poseFrames = null;

	public CharData() {
		build();
	}

	private static int[] range(int first, int count) {
		int[] ids = new int[count];
		for (int i = 0; i < count; i++) {
			ids[i] = first + i;
		}
		return ids;
	}

	/**
	 * Fills the frame lists for GameUtil.world and the current variant.
	 */
	private void build() {
		switch (GameUtil.world) {
			case 1:
				this.toothFrames = range(104, 4);
				this.bodyFrames = range(116, 4);
				this.tailFrames = range(131, 5);
				this.poseFrames = new int[] { 116, 116 };
				break;
			case 2:
				this.toothFrames = range(108, 5);
				if (this.variant == 0) {
					this.bodyFrames = range(120, 6);
				} else {
					this.bodyFrames = range(198, 4);
				}
				this.tailFrames = range(136, 5);
				this.poseFrames = new int[] { 120, 198 };
				break;
			default:
				this.toothFrames = range(100, 4);
				this.bodyFrames = range(113, 3);
				this.tailFrames = range(126, 5);
				this.poseFrames = new int[] { 113, 113 };
				break;
		}
	}

	public final void applyVariant(int v) {
		this.variant = (byte) v;
		build();
		if (this.bodyIndex >= this.bodyFrames.length) {
			this.bodyIndex = (byte) (this.bodyFrames.length - 1);
		}
	}

	/**
	 * The chosen entries become the parts (kept inside the lists of this world).
	 */
	public final void refresh() {
		build();
		if (this.toothChoice >= this.toothFrames.length) {
			this.toothChoice = 0;
		}
		if (this.bodyIndex >= this.bodyFrames.length) {
			this.bodyIndex = 0;
		}
		if (this.tailChoice >= this.tailFrames.length) {
			this.tailChoice = 0;
		}
		this.toothIndex = this.toothChoice;
		this.tailIndex = this.tailChoice;
	}

	/**
	 * The first parts of the current world (the parts a world starts with).
	 */
	public final void resetPose() {
		this.toothChoice = 0;
		this.bodyIndex = 0;
		this.tailChoice = 0;
		this.variant = 0;
		this.mode = 0;
		this.toothIndex = 0;
		this.tailIndex = 0;
		build();
	}

	public final void write(DataOutputStream out) throws IOException {
		out.writeByte(this.toothChoice);
		out.writeByte(this.bodyIndex);
		out.writeByte(this.tailChoice);
		out.writeByte(this.variant);
		out.writeByte(this.mode);
		out.writeByte(this.toothIndex);
		out.writeByte(this.tailIndex);
	}

	public final void read(DataInputStream in) throws IOException {
		this.toothChoice = in.readByte();
		this.bodyIndex = in.readByte();
		this.tailChoice = in.readByte();
		this.variant = in.readByte();
		this.mode = in.readByte();
		this.toothIndex = in.readByte();
		this.tailIndex = in.readByte();
		build();
	}
}
