import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Quest states. Quests 0..7 are the boss quests of BattleManager.bosses; the others (8..16 are
 * finished at the world changes and at the end) are kept here. 0 open, BattleManager.STATUS_DONE
 * done.
 */
public final class QuestLog {
	public int[] states = new int[20];

	public final void finish(int quest) {
		if (quest >= 0 && quest < BattleManager.bosses.length) {
			BattleManager.bosses[quest].status = BattleManager.STATUS_DONE;
		} else if (quest >= 0 && quest < this.states.length) {
			this.states[quest] = BattleManager.STATUS_DONE;
		}
	}

	public final boolean isDone(int quest) {
		if (quest >= 0 && quest < BattleManager.bosses.length) {
			return BattleManager.bosses[quest].status == BattleManager.STATUS_DONE;
		}
		return quest >= 0 && quest < this.states.length && this.states[quest] == BattleManager.STATUS_DONE;
	}

	/**
	 * On a town entry: the boss quests of the worlds already left behind (their world quest 8..10
	 * done) count as done.
	 */
	public final void load() {
		for (int i = 0; i < BattleManager.bosses.length; i++) {
			if (BattleManager.BOSS_WORLDS[i] < GameUtil.world) {
				BattleManager.bosses[i].status = BattleManager.STATUS_DONE;
			}
		}
	}

	public final void reset() {
		for (int i = 0; i < this.states.length; i++) {
			this.states[i] = 0;
		}
		BattleManager.reset();
	}

	public final void write(DataOutputStream out) throws IOException {
		for (int i = 0; i < this.states.length; i++) {
			out.writeByte(this.states[i]);
		}
		for (int i = 0; i < BattleManager.bosses.length; i++) {
			out.writeByte(BattleManager.bosses[i].status);
		}
	}

	public final void read(DataInputStream in) throws IOException {
		for (int i = 0; i < this.states.length; i++) {
			this.states[i] = in.readByte();
		}
		for (int i = 0; i < BattleManager.bosses.length; i++) {
			BattleManager.bosses[i].status = in.readByte();
		}
	}
}
