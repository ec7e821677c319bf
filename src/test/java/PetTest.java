import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The pet: # calls the type-96 pet of GameUtil.toggleCamera. Nothing sets petMode, so
 * it is the pet of mode 0 (GameState.updatePartner): it takes the camera, throws the player up at
 * frames 9 and 15, hands the camera back and leaves when its animation ends.
 */
public class PetTest {
    @BeforeClass
    public static void start() {
        FieldCombatTest.start();
    }

    /** What the pet did, sampled every few milliseconds. */
    static final class Watch extends Thread {
        volatile boolean stop;
        boolean petTookCamera, petDrawn;
        int minY = Integer.MAX_VALUE;

        Watch() {
            start();
        }

        public void run() {
            while (!stop) {
                Monster pet = GameUtil.pet;
                if (pet != null && GameUtil.activeActor == pet && GameUtil.player.state == 26
                        && !GameScreen3.stageStarted)
                    petTookCamera = true;
                if (pet != null && pet.drawn)
                    petDrawn = true;
                minY = Math.min(minY, GameUtil.player.posY >> 7);
                GameHarness.sleep(5);
            }
        }
    }

    @Test
    public void poundCallsThePetWhichThrowsThePlayerUpAndHandsBack() throws Exception {
        FieldCombatTest.enterStage(3);
        assertEquals("a new game has no quick item on #", -1, GameUtil.quickItem2);
        int y = GameUtil.player.posY >> 7;
        Watch watch = new Watch();
        GameHarness.press(GameHarness.POUND);
        assertNotNull("# called the pet", GameUtil.pet);
        GameHarness.press(GameHarness.POUND);
        assertTrue("# again does not send the pet of mode 0 away", GameUtil.pet != null
                && GameUtil.activeActor == GameUtil.pet);
        GameHarness.waitFor("the pet to hand the camera back and leave", new GameHarness.Condition() {
            public boolean holds() {
                return GameUtil.pet == null && GameUtil.activeActor == GameUtil.player && GameScreen3.stageStarted;
            }
        }, 5000);
        watch.stop = true;
        watch.join();
        assertTrue("the pet had the camera and the player waited in state 26", watch.petTookCamera);
        assertTrue("the pet was drawn", watch.petDrawn);
        // frame 9 throws with defaultWeapon << 2 (a hop of about 10 px); frame 15 throws with the
        // pet's jumpPower, which no code sets for type 96 (0)
        assertTrue("the pet threw the player up", watch.minY <= y - 5);
        FieldCombatTest.settle();
    }
}
