/**
 * Quest and boss state of the story.
 */
public final class BattleManager {
	public static BossRecord[] bosses = new BossRecord[8];

	public static void update() {
	}

	public static void selectNpc(int type) {
	}

	public static int questStage(int quest) {
		return 0;
	}
}

/**
 * Quest state of one story boss (3 = done).
 */
final class BossRecord {
	public int status = 0;
}
