/*
 * Records, as one flag per item id, which items have been obtained, counts them, clears them, and
 * writes or reads them as 202 booleans in id order. write and read must use the same array length,
 * or the save stream goes out of step.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Which items (ids 0..201) the player has obtained.
 */
public final class TaskLog {
	public boolean[] obtained = new boolean[202];

	public final void addTask(int id) {
		// Ids outside 0..201 are ignored instead of throwing.
		if (id >= 0 && id < this.obtained.length) {
			this.obtained[id] = true;
		}
	}

	public final int total() {
		int n = 0;
		for (int i = 0; i < this.obtained.length; i++) {
			if (this.obtained[i]) {
				++n;
			}
		}
		return n;
	}

	public final void reset() {
		for (int i = 0; i < this.obtained.length; i++) {
			this.obtained[i] = false;
		}
	}

	public final void write(DataOutputStream out) throws IOException {
		for (int i = 0; i < this.obtained.length; i++) {
			out.writeBoolean(this.obtained[i]);
		}
	}

	public final void read(DataInputStream in) throws IOException {
		for (int i = 0; i < this.obtained.length; i++) {
			this.obtained[i] = in.readBoolean();
		}
	}
}
