/*
 * Counts kills per monster type in two parallel arrays that grow by one entry for each new type.
 * record adds to them, countOf and total read them, and write and read save and restore them in
 * the same layout.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Monster kills by type.
 */
public final class KillLog {
	public int[] types = new int[0];
	public int[] counts = new int[0];

	public final void record(int type) {
		for (int i = 0; i < this.types.length; i++) {
			if (this.types[i] == type) {
				++this.counts[i];
				return;
			}
		}
		// A type not seen before is appended with count 1. Both arrays are copied, so they always
		// stay the same length.
		int n = this.types.length;
		int[] newTypes = new int[n + 1];
		int[] newCounts = new int[n + 1];
		System.arraycopy(this.types, 0, newTypes, 0, n);
		System.arraycopy(this.counts, 0, newCounts, 0, n);
		newTypes[n] = type;
		newCounts[n] = 1;
		this.types = newTypes;
		this.counts = newCounts;
	}

	public final int countOf(int type) {
		for (int i = 0; i < this.types.length; i++) {
			if (this.types[i] == type) {
				return this.counts[i];
			}
		}
		return 0;
	}

	public final int total() {
		int n = 0;
		for (int i = 0; i < this.counts.length; i++) {
			n += this.counts[i];
		}
		return n;
	}

	public final void reset() {
		this.types = new int[0];
		this.counts = new int[0];
	}

	public final void write(DataOutputStream out) throws IOException {
		// The layout is the entry count as a short, then each type and its count as ints; read
		// expects exactly this order.
		out.writeShort(this.types.length);
		for (int i = 0; i < this.types.length; i++) {
			out.writeInt(this.types[i]);
			out.writeInt(this.counts[i]);
		}
	}

	public final void read(DataInputStream in) throws IOException {
		int n = in.readShort();
		this.types = new int[n];
		this.counts = new int[n];
		for (int i = 0; i < n; i++) {
			this.types[i] = in.readInt();
			this.counts[i] = in.readInt();
		}
	}
}
