import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class FieldMoveTest {
    @BeforeClass
    public static void start() {
        GameHarness.startToMenu();
        GameHarness.press(GameHarness.KEY_5);
        GameHarness.press(GameHarness.KEY_4);
        GameHarness.press(GameHarness.KEY_5);
        GameHarness.waitFor("the intro", new GameHarness.Condition() {
            public boolean holds() {
                return GameHarness.canvas.currentScreen == GameHarness.canvas.gameScreen;
            }
        }, 5000);
        for (int i = 0; i < 10 && GameHarness.canvas.currentScreen != GameHarness.canvas.input; i++) {
            GameHarness.press(GameHarness.KEY_5);
        }
        waitField("the first stage");
    }

    static void waitField(String what) {
        GameHarness.waitFor(what, new GameHarness.Condition() {
            public boolean holds() {
                return GameHarness.canvas.currentScreen == GameHarness.canvas.input && GameUtil.loadStep == 0
                        && GameHarness.canvas.input.mode == 1 && !GameUtil.leavingStage;
            }
        }, 20000);
    }

    static void enterStage(final int stage, int entry) {
        GameUtil.nextStage = (byte) stage;
        GameUtil.entryPoint = (byte) entry;
        GameUtil.leavingStage = true;
        GameHarness.waitFor("stage " + stage, new GameHarness.Condition() {
            public boolean holds() {
                return GameUtil.currentStage == stage;
            }
        }, 20000);
        GameHarness.sleep(300);
        waitField("the field of stage " + stage);
        settle();
    }

    /** Closes story dialogs and waits until the player stands in the field. */
    static void settle() {
        int calm = 0;
        for (int i = 0; i < 150; i++) {
            if (GameHarness.canvas.input.mode == 8) {
                System.out.println("dialog " + GameUtil.dialogName);
                GameHarness.press(GameHarness.KEY_5);
                calm = 0;
            } else if (GameUtil.player.state == 1 && GameHarness.canvas.input.mode == 1 && !GameUtil.pendingDialog) {
                if (++calm > 8)
                    return;
            } else
                calm = 0;
            GameHarness.sleep(100);
        }
        fail("the player does not stand in the field");
    }

    static void dump(String tag) {
        Monster p = GameUtil.player;
        System.out.println(tag + " x=" + (p.posX >> 7) + " y=" + (p.posY >> 7) + " st=" + p.state + " f=" + p.frameIndex
                + " vy=" + p.velocityY + " fly=" + p.flying + " face=" + p.facing + " run=" + p.runSteps + " wid=" + p.weaponId
                + " hw=" + p.halfWidth + " hh=" + p.halfHeight + " air=" + p.airborne + " stage=" + GameUtil.currentStage + " tr=" + GameUtil.transitioning + " lv=" + GameUtil.leavingStage + " dead=" + GameUtil.playerDead + " evo=" + GameUtil.evolving + " frz=" + p.freezeTime + " lock=" + GameUtil.inputLock + " started=" + GameScreen3.stageStarted + " held=" + GameHarness.canvas.heldKeys + " mode=" + GameHarness.canvas.input.mode + " wait=" + GameUtil.waitingForKey + " run=" + GameUtil.running + " hp=" + p.hp + " active=" + (GameUtil.activeActor == p));
    }

    @Test
    public void explore() throws Exception {
        enterStage(3, 0);
        dump("start");
        GameHarness.press(GameHarness.KEY_2);
        for (int i = 0; i < 8; i++) { GameHarness.sleep(60); dump("jump"); }
        GameHarness.press(GameHarness.KEY_2);
        for (int i = 0; i < 20; i++) { GameHarness.sleep(60); dump("jump2"); }
        GameHarness.press(GameHarness.KEY_1);
        for (int i = 0; i < 40; i++) { GameHarness.sleep(60); dump("jump1"); }
        GameHarness.screenshot("/tmp/w2a/s1.png");
    }
}
