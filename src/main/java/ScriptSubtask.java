/**
 * A ScriptRunner subtask: moves, turns or animates one target over several ticks. The target
 * follows ScriptRunner's conditions: -1 the player, -2..-4 the companion of petMode 0..2, n the
 * monster linked in unitTable[n].
 */
public final class ScriptSubtask {
	public ScriptRunner runner = null;
	public int target = 0;
	public int mode = -1;
	public int[] args = null;
	public int ticks = 0;
	public int moved = 0;
	public boolean done = true;

	public ScriptSubtask(ScriptRunner runner, int target) {
		this.runner = runner;
		this.target = target;
	}

	public static int targetOf(ScriptSubtask task) {
		return task.target;
	}

	/**
	 * Modes (script command): 0 (11) walk args[0] px horizontally, args[1] px a tick; 1 (18) face
	 * args[0] (0 right, 2 left); 2 (14) play action args[0] to its end; 3 (15) move args[0] px
	 * vertically, args[1] px a tick; 4 (13) wait args[0] ticks; 5 (12) set state args[0].
	 */
	public final void start(int mode, int[] args) {
		this.mode = mode;
		this.args = args;
		this.ticks = 0;
		this.moved = 0;
		this.done = false;
		Monster m = resolve();
		if (m == null) {
			this.done = true;
			return;
		}
		switch (mode) {
			case 1:
				m.facing = (byte) arg(0, 0);
				this.done = true;
				break;
			case 2:
				m.setAction(arg(0, 0));
				break;
			case 5:
				m.setState((byte) arg(0, 0));
				this.done = true;
				break;
		}
	}

	public final void tick() {
		if (this.done) {
			return;
		}
		Monster m = resolve();
		if (m == null) {
			this.done = true;
			return;
		}
		++this.ticks;
		switch (this.mode) {
			case 0:
			case 3:
				int distance = arg(0, 0);
				int step = Math.abs(arg(1, 2));
				if (step == 0) {
					step = 1;
				}
				int left = Math.abs(distance) - this.moved;
				if (step > left) {
					step = left;
				}
				if (distance < 0) {
					step = -step;
				}
				if (this.mode == 0) {
					m.posX += (step << 7);
				} else {
					m.posY += (step << 7);
				}
				this.moved += Math.abs(step);
				if (this.moved >= Math.abs(distance)) {
					this.done = true;
				}
				break;
			case 2:
				if (m.advanceFrame()) {
					this.done = true;
				}
				break;
			case 4:
				if (this.ticks >= arg(0, 0)) {
					this.done = true;
				}
				break;
			default:
				this.done = true;
		}
		if (this.target == -1) {
			GameScreen3.centerCamera(GameUtil.activeActor);
		}
	}

	public final boolean isDone() {
		return this.done;
	}

	private int arg(int i, int fallback) {
		if (this.args == null || i >= this.args.length) {
			return fallback;
		}
		return this.args[i];
	}

	private Monster resolve() {
		switch (this.target) {
			case -1:
				return GameUtil.player;
			case -2:
				return GameUtil.petMode == 0 ? GameUtil.pet : null;
			case -3:
				return GameUtil.petMode == 1 ? GameUtil.pet : null;
			case -4:
				return GameUtil.petMode == 2 ? GameUtil.pet : null;
		}
		if (this.target < 0 || this.target >= GameUtil.unitTable.length || GameUtil.unitTable[this.target][1] != 1) {
			return null;
		}
		return GameUtil.monsters[GameUtil.unitTable[this.target][0]];
	}
}
