import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class StoryTest {
    static GameCanvas c;

    @BeforeClass
    public static void start() {
        GameHarness.startToMenu();
        c = GameHarness.canvas;
        GameHarness.press(GameHarness.KEY_5);
        GameHarness.press(GameHarness.KEY_4);
        GameHarness.press(GameHarness.KEY_5);
        GameHarness.waitFor("the intro", new GameHarness.Condition() {
            public boolean holds() {
                return c.currentScreen == c.gameScreen;
            }
        }, 5000);
        for (int i = 0; i < 10 && c.currentScreen != c.input; i++) {
            GameHarness.press(GameHarness.KEY_5);
        }
        waitLoaded();
    }

    static void waitLoaded() {
        GameHarness.waitFor("the stage", new GameHarness.Condition() {
            public boolean holds() {
                return c.currentScreen == c.input && GameUtil.loadStep == 0 && !GameUtil.leavingStage;
            }
        }, 20000);
    }

    static void log(String s) {
        ScriptRunner r = GameUtil.scriptRunner;
        String cmd = r.script == null || r.pc == 0 ? "-" : java.util.Arrays.toString(r.script[r.pc]);
        System.out.println(s + " stage " + GameUtil.currentStage + " mode " + c.input.mode + " running " + GameUtil.running
                + " pc " + r.pc + " cmd " + cmd + " dialog " + GameUtil.dialogName + " script " + c.script
                + " p " + (GameUtil.player.posX >> 7) + "," + (GameUtil.player.posY >> 7) + " st " + ((Actor) GameUtil.player).state
                + " started " + GameScreen3.stageStarted + " lock " + GameUtil.inputLock + " wait " + GameUtil.waitingForKey + " tip " + GameUtil.tipId + " held " + c.heldKeys + " evo " + GameUtil.evolving + " has177 " + GameUtil.panel.bag.countOf(177) + " world " + GameUtil.world + " u0 " + GameUtil.unitTable[0][1]);
    }

    static void walkOffGate() {
        GameHarness.display().keyPressed(GameHarness.KEY_6);
        for (int k = 0; k < 40 && GameUtil.pressedSwitch[0] == 1; k++) GameHarness.sleep(100);
        GameHarness.sleep(300);
        GameHarness.display().keyReleased(GameHarness.KEY_6);
    }

    @Test
    public void explore() throws Exception {
        for (int i = 0; i < 120; i++) {
            GameHarness.sleep(500);
            log("t" + i);
            if (c.script != null) {
                GameHarness.press(GameHarness.KEY_5);
            } else if (GameUtil.running && GameUtil.scriptRunner.script[GameUtil.scriptRunner.pc + 1][0] == 3) {
                walkOffGate();
                GameHarness.hold(GameHarness.KEY_5, 400);
            }
            if (i % 10 == 0) GameHarness.screenshot("/tmp/w4/p" + i + ".png");
        }
    }
}
