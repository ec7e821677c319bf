import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The stages the player has reached (load() on every stage load notes the current one); the
 * teleport page offers them. save() at a world change writes the save game (autosave).
 */
public final class RecordLog {
	public boolean[] visited = new boolean[100];

	public final void save() {
		GameCanvas.saveGame();
	}

	public final void load() {
		int stage = GameUtil.currentStage;
		if (stage >= 0 && stage < this.visited.length) {
			this.visited[stage] = true;
		}
	}

	public final void reset() {
		for (int i = 0; i < this.visited.length; i++) {
			this.visited[i] = false;
		}
	}

	public final void write(DataOutputStream out) throws IOException {
		for (int i = 0; i < this.visited.length; i++) {
			out.writeBoolean(this.visited[i]);
		}
	}

	public final void read(DataInputStream in) throws IOException {
		for (int i = 0; i < this.visited.length; i++) {
			this.visited[i] = in.readBoolean();
		}
	}
}
