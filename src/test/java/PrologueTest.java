import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

/**
 * The prologue (ScriptRunner.scriptTable) on a new game: stage 0, then stages 1 and 2 with the
 * loadouts of worlds 1 and 2, then the town of world 0, whose teleport pad leads on.
 */
public class PrologueTest {
    @Test
    public void prologueScriptsRunFromANewGame() throws Exception {
        GameHarness.startNewGame();
        final GameCanvas c = GameHarness.canvas;
        GameHarness.waitFor("the first script", new GameHarness.Condition() {
            public boolean holds() {
                return GameUtil.running && GameUtil.scriptRunner.script == ScriptRunner.getEntry(0, 98);
            }
        }, 20000);
        Vector dialogs = new Vector();
        boolean evolved = false, spawned = false, looked = false;
        long end = System.currentTimeMillis() + 150000;
        while (!(GameUtil.currentStage == 97 && !GameUtil.running && GameUtil.loadStep == 0)) {
            assertTrue("the prologue ends in the town", System.currentTimeMillis() < end);
            ScriptRunner r = GameUtil.scriptRunner;
            evolved |= GameUtil.evolving;
            looked |= c.fieldScreen.mode == 18;
            if (c.fieldScreen.mode == 8 && c.currentDialog != null) {
                if (!dialogs.contains(GameUtil.dialogName)) {
                    dialogs.addElement(GameUtil.dialogName);
                }
                GameHarness.press(GameHarness.KEY_5);
            } else if (GameUtil.running && r.pc > 0 && r.script[r.pc + 1][0] == 3 && r.script[r.pc + 1][1] == 2) {
                // the script waits for the monster it spawned to die: kill it the way its
                // command 17 does
                int unit = r.script[r.pc + 1][2];
                Monster m = GameUtil.monsters[GameUtil.unitTable[unit][0]];
                if (GameUtil.unitTable[unit][1] == 1 && m != null && m.state >= 0) {
                    spawned = true;
                    m.setState((byte) -1);
                }
                GameHarness.sleep(100);
            } else {
                GameHarness.sleep(50);
            }
        }
        assertEquals("texts shown", "[0, 1, 2, 3, 4, 5, 6]", dialogs.toString());
        assertTrue("monsters spawned", spawned);
        assertTrue("the mutation stone evolved the player", evolved);
        assertTrue("the look changes with the evolve animation (state 18)", looked);
        assertEquals("back to world 0", 0, GameUtil.world);
        for (int i = 0; i < 3; i++) {
            assertEquals("script " + i + " is done", 1, ScriptRunner.scriptTable[i][0][2]);
        }
        assertEquals("keys work again", 6, GameCanvas.keyMap[0][54]);

        // the town's teleport pad offers the stages of world 0 the prologue reached and leads
        // on to stage 2, whose next-stage gate leads to stage 3
        TownTest.c = c;
        TownTest.walk(GameHarness.RIGHT, "the teleport pad", new GameHarness.Condition() {
            public boolean holds() {
                return !GameUtil.panel.finished && GameUtil.panel.page == MenuScreen.PAGE_TELEPORT;
            }
        });
        assertArrayEquals(new int[] { 97, 1, 2 }, GameUtil.panel.rows);
        GameHarness.press(GameHarness.DOWN);
        GameHarness.press(GameHarness.DOWN);
        GameHarness.press(GameHarness.KEY_5);
        TownTest.waitField();
        assertEquals(2, GameUtil.currentStage);
        // run near the gate, then step onto it, so no skid carries the player on to the town gate
        TownTest.walk(GameHarness.RIGHT, "near the next-stage gate", new GameHarness.Condition() {
            public boolean holds() {
                return GameUtil.player.posX > 760 << 7;
            }
        });
        GameHarness.waitFor("the next-stage gate", new GameHarness.Condition() {
            public boolean holds() {
                boolean atGate = GameUtil.pressedSwitch[0] == 1 && GameUtil.pressedSwitch[1] == 1;
                if (!atGate) {
                    GameHarness.press(GameHarness.RIGHT);
                }
                return atGate;
            }
        }, 20000);
        GameHarness.press(GameHarness.KEY_5);
        TownTest.waitField();
        assertEquals(3, GameUtil.currentStage);
    }
}
