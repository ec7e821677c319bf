/**
 * A ScriptRunner subtask that moves, turns or animates one target.
 */
public final class AClosure2 {
	public ScriptRunner runner = null;
	public int target = 0;

	public AClosure2(ScriptRunner runner, int target) {
		this.runner = runner;
		this.target = target;
	}

	public static int targetOf(AClosure2 task) {
		return task.target;
	}

	public final void start(int mode, int[] args) {
	}

	public final void tick() {
	}

	public final boolean isDone() {
		return true;
	}
}
