/**
 * Quest and boss state of the story. Boss quest i belongs to the stage in BOSS_STAGES[i] of the
 * world in BOSS_WORLDS[i]: status 0 not taken, 3 taken (the story before the fight plays on each
 * entry of that stage and the story after it when the boss dies), 4 done. A town NPC offers the
 * next quest of the current world (its menu then shows the quest option).
 */
public final class BattleManager {
	public static final int STATUS_TAKEN = 3;
	public static final int STATUS_DONE = 4;
	public static final int[] BOSS_STAGES = { 5, 7, 12, 13, 17, 22, 27, 32 };
	// The boss of stage 22 ends world 1 (its story leads to dialog22, GameUtil.storyEnded).
	public static final int[] BOSS_WORLDS = { 0, 0, 0, 1, 1, 1, 2, 2 };

	public static BossRecord[] bosses = new BossRecord[8];
	public static int npcType = 0;

	static {
		for (int i = 0; i < bosses.length; i++) {
			bosses[i] = new BossRecord();
		}
	}

	/**
	 * A taken quest is done once the story after its boss fight (101 + 2i) has been started.
	 */
	public static void update() {
		if (GameUtil.dialogName == null) {
			return;
		}
		for (int i = 0; i < bosses.length; i++) {
			if (bosses[i].status == STATUS_TAKEN && GameUtil.dialogName.equals(String.valueOf(101 + 2 * i))) {
				bosses[i].status = STATUS_DONE;
			}
		}
	}

	public static void selectNpc(int type) {
		npcType = type;
	}

	/**
	 * 0 while the NPC being talked to still has a quest to give (the quest-th open one of this
	 * world), else the status of the last quest of this world.
	 */
	public static int questStage(int quest) {
		int open = nextQuest(quest);
		if (open >= 0) {
			return 0;
		}
		int status = STATUS_DONE;
		for (int i = 0; i < bosses.length; i++) {
			if (BOSS_WORLDS[i] == GameUtil.world) {
				status = bosses[i].status;
			}
		}
		return status;
	}

	/**
	 * Index of the quest-th boss of the current world whose quest is not taken, or -1.
	 */
	public static int nextQuest(int quest) {
		for (int i = 0; i < bosses.length; i++) {
			if (BOSS_WORLDS[i] == GameUtil.world && bosses[i].status == 0) {
				if (quest == 0) {
					return i;
				}
				--quest;
			}
		}
		return -1;
	}

	/**
	 * Takes the next open quest of this world; false when there is none.
	 */
	public static boolean takeQuest() {
		int open = nextQuest(0);
		if (open < 0) {
			return false;
		}
		bosses[open].status = STATUS_TAKEN;
		return true;
	}

	public static void reset() {
		npcType = 0;
		for (int i = 0; i < bosses.length; i++) {
			bosses[i].status = 0;
		}
	}
}

/**
 * Quest state of one story boss.
 */
final class BossRecord {
	public int status = 0;
}
