/**
 * The player's look: face, body, hat, tooth and tail choices and the pose.
 */
public final class CharData {
	public byte faceIndex = 0;
	public byte bodyIndex = 0;
	public byte hatIndex = 0;
	public byte variant = 0;
	public byte mode = 0;
	public byte toothIndex = 0;
	public byte tailIndex = 0;
	public int[] faceFrames = null;
	public int[] bodyFrames = null;
	public int[] weaponFrames = null;
	public int[] poseFrames = null;

	public final void applyVariant(int v) {
	}

	public final void refresh() {
	}

	public final void resetPose() {
	}
}
