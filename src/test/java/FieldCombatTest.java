import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class FieldCombatTest {
    @BeforeClass
    public static void start() {
        GameHarness.startToMenu();
        for (int i = 0; i < 3 && GameHarness.canvas.currentScreen != GameHarness.canvas.gameScreen; i++) {
            GameHarness.sleep(500);
            GameHarness.press(GameHarness.KEY_5);
            GameHarness.press(GameHarness.KEY_4);
            GameHarness.press(GameHarness.KEY_5);
            GameHarness.sleep(1500);
        }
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

    /** Leaves the current stage the way a gate does and waits for the field of the new one. */
    static void enterStage(final int stage) {
        GameUtil.nextStage = (byte) stage;
        GameUtil.entryPoint = 0;
        GameUtil.leavingStage = true;
        GameHarness.waitFor("stage " + stage, new GameHarness.Condition() {
            public boolean holds() {
                return GameUtil.currentStage == stage;
            }
        }, 20000);
        settle();
    }

    /** Waits for the field, closing story dialogs with OK, until it stays in the field. */
    static void settle() {
        int calm = 0;
        for (int i = 0; i < 100 && calm < 30; i++) {
            GameHarness.sleep(100);
            System.out.println("settle mode=" + GameHarness.canvas.input.mode + " load=" + GameUtil.loadStep + " screen=" + GameHarness.canvas.currentScreen + " script=" + GameHarness.canvas.script);
            if (GameHarness.canvas.input.mode == 8) {
                GameHarness.press(GameHarness.KEY_5);
                calm = 0;
            } else if (GameHarness.canvas.input.mode == 1 && GameUtil.loadStep == 0 && !GameUtil.leavingStage) {
                calm++;
            }
        }
        waitField("the field");
    }

    static void dump(String tag) {
        Monster p = GameUtil.player;
        StringBuffer b = new StringBuffer(tag + " player x=" + (p.posX >> 7) + " y=" + (p.posY >> 7) + " st=" + p.state + " f=" + p.frameIndex + " hp=" + p.hp + "/" + p.maxHp + " lv=" + p.level + " wm=" + GameUtil.weaponMode);
        for (int i = 0; i < GameUtil.monsters.length; i++) {
            Monster m = GameUtil.monsters[i];
            if (m != null)
                b.append(" | m" + i + " t" + m.type + " x=" + (m.posX >> 7) + " y=" + (m.posY >> 7) + " st=" + m.state + " hp=" + m.hp + "/" + m.maxHp + " fl=" + m.flying + " ad=" + m.actionDelay + " hh=" + m.halfHeight + " cm=" + m.combatMode);
        }
        b.append(" | cam=" + GameUtil.cameraX + " vis=" + GameUtil.visibleCountTotal + " slots=" + GameUtil.monsterSlots[0] + "," + GameUtil.monsterSlots[1] + " units=");
        for (int i = 0; i < GameUtil.units.length; i++)
            if (GameUtil.units[i] != null) {
                Unit u = GameUtil.units[i];
                b.append(u.type + "/" + u.state + (u.spawnGrid == null ? "" : "[" + (u.spawnGrid[0] >> 7) + "," + (u.spawnGrid[1] >> 7) + "," + (u.spawnGrid[2] >> 7) + "," + (u.spawnGrid[3] >> 7) + "]") + " ");
            }
        System.out.println(b);
    }

    @Test
    public void explore() throws Exception {
        enterStage(1);
        GameHarness.sleep(1000);
        dump("start"); GameHarness.screenshot("/tmp/w2b/s0.png"); System.out.println("started=" + GameScreen3.stageStarted + " lock=" + GameUtil.inputLock + " wait=" + GameUtil.waitingForKey + " mode=" + GameHarness.canvas.input.mode + " tip=" + GameUtil.tipId);
        GameHarness.display().keyPressed(GameHarness.KEY_6);
        for (int i = 0; i < 20; i++) { GameHarness.sleep(100); dump("walk"); }
        GameHarness.display().keyReleased(GameHarness.KEY_6);
        GameHarness.display().keyPressed(GameHarness.KEY_5);
        for (int i = 0; i < 30; i++) { GameHarness.sleep(100); dump("atk"); }
        GameHarness.display().keyReleased(GameHarness.KEY_5);
        GameHarness.screenshot("/tmp/w2b/s2.png");
        for (int i = 0; i < 10; i++) { GameHarness.sleep(100); dump("after"); }
    }
}
