import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Save and continue: the in-game menu's save entry writes the RMS store "save"; the main menu's
 * continue (which first resets the game the way a new start does) restores what was saved.
 */
public class SaveTest {
    static GameCanvas c;

    @BeforeClass
    public static void start() {
        GameHarness.startNewGame();
        c = GameHarness.canvas;
        waitField();
    }

    static void waitField() {
        GameHarness.waitFor("the field", new GameHarness.Condition() {
            public boolean holds() {
                if (c.currentScreen == c.fieldScreen && c.fieldScreen.mode == 8) {
                    GameHarness.press(GameHarness.KEY_5);
                }
                return c.currentScreen == c.fieldScreen && GameUtil.loadStep == 0 && !GameUtil.leavingStage
                        && c.fieldScreen.mode == 1 && ((Actor) GameUtil.player).state != 45 && ((Actor) GameUtil.player).state != 46;
            }
        }, 20000);
        GameHarness.sleep(500);
    }

    static String where() {
        return "screen " + c.currentScreen + " mode " + c.fieldScreen.mode + " load " + GameUtil.loadStep + " stage "
                + GameUtil.currentStage + " player " + ((Actor) GameUtil.player).state + " leaving " + GameUtil.leavingStage;
    }

    /** Leaves the stage the way a gate to the world's town does. */
    static void toTown() {
        GameUtil.nextStage = (byte) (97 + GameUtil.world);
        GameUtil.entryPoint = 0;
        GameUtil.leavingStage = true;
        GameHarness.sleep(300);
        waitField();
    }

    static void openMenuRow(int row) {
        GameHarness.waitFor("the in-game menu", new GameHarness.Condition() {
            public boolean holds() {
                if (c.fieldScreen.mode != 16) {
                    GameHarness.press(GameHarness.SOFT_LEFT);
                }
                return c.fieldScreen.mode == 16;
            }
        }, 5000);
        for (int i = 0; i < row; i++) {
            GameHarness.press(GameHarness.KEY_8);
        }
        GameHarness.press(GameHarness.KEY_5);
    }

    @Test
    public void continueRestoresWhatTheMenuSaved() throws Exception {
        toTown();
        // the state a played game has: a level up, points, a picked-up potion, some damage, a
        // taken quest, a story seen, the prologue done
        GameBalance.playerExp = GameBalance.expToNextLevel;
        GameHarness.waitFor("a level up", new GameHarness.Condition() {
            public boolean holds() {
                return GameBalance.playerLevel == 2;
            }
        }, 3000);
        GameBalance.evolvePoints += 321;
        GameUtil.panel.bag.add(new Item2(190));
        GameUtil.player.hp -= 7;
        BattleManager.takeQuest();
        GameUtil.storyShown[3] = true;
        ScriptRunner.getEntry(0, 98)[0][2] = 1;
        int maxHp = GameUtil.player.maxHp, points = GameBalance.evolvePoints, x = GameUtil.player.posX;
        int tooth = GameUtil.panel.equipment.slots[4].items[0].id;

        openMenuRow(2);
        GameHarness.screenshot("target/w4/saved.png");
        assertNotNull("the store has the record", GameUtil.record(true, null, "save"));

        // play on without saving: all of it changes
        GameUtil.player.posX += 40 << 7;
        GameUtil.player.hp = 1;
        GameBalance.evolvePoints = 5;
        GameUtil.panel.bag.clear();
        BattleManager.reset();
        GameUtil.storyShown[3] = false;
        ScriptRunner.getEntry(0, 98)[0][2] = 0;

        // back to the title (menu row 3, yes) and continue (main menu row 1)
        GameHarness.press(GameHarness.SOFT_RIGHT);
        openMenuRow(3);
        GameHarness.press(GameHarness.KEY_5);
        GameHarness.waitFor("the main menu", new GameHarness.Condition() {
            public boolean holds() {
                return c.currentScreen == c.menuScreen && GameUtil.loadStep == 0;
            }
        }, 10000);
        GameHarness.sleep(500);
        // with a save the menu opens on its row 1, continue
        GameHarness.press(GameHarness.KEY_5);
        waitField();
        GameHarness.screenshot("target/w4/continued.png");

        assertEquals("town of the world", 97, GameUtil.currentStage);
        assertEquals("position", x, GameUtil.player.posX);
        // a town refills hp (GameScreen3.loadResources), so the saved hp shows as the full maxHp
        assertEquals("hp", maxHp, GameUtil.player.hp);
        assertEquals("level", 2, GameBalance.playerLevel);
        assertEquals("evolve points", points, GameBalance.evolvePoints);
        assertEquals("potion in the bag", 1, GameUtil.panel.bag.countOf(190));
        assertEquals("equipped tooth", tooth, GameUtil.panel.equipment.slots[4].items[0].id);
        assertEquals("quest taken", BattleManager.STATUS_TAKEN, BattleManager.bosses[0].status);
        assertTrue("story flag", GameUtil.storyShown[3]);
        assertEquals("script state", 1, ScriptRunner.getEntry(0, 98)[0][2]);
    }
}
