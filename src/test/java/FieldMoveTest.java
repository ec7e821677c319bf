/*
 * Drives the player through walking, running, skidding, jumps, dashes, wall clinging, gates and
 * death with MicroEmulator key events, and checks the results through the game's static position
 * and state fields. One game is started for the class; each test re-enters a stage with
 * enterStage, which settles the player, sets the gate globals and then waits in waitStage for the
 * load, the field and a standing player. Positions are read in whole pixels through x() and y().
 * Keys that must stay down across waits are pressed and released by hand in try/finally, so a
 * failure never leaves one held.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Moving in the field: walk, run and skid, jumps, dash, wall climb, gates and death. Each
 * test enters plain stage 3 (or 4) the way a gate does and drives the player with keys.
 */
public class FieldMoveTest {
    /**
     * 504 - 10 - 1 = 493, compared against y() in whole pixels; y grows downward, so smaller
     * values are higher.
     */
    static final int FLOOR_Y = 504 - 10 - 1; // the player's posY standing on the floor (halfHeight 10)

    @BeforeClass
    public static void start() {
        GameHarness.startNewGame();
        waitField("the first stage");
    }

    static void waitField(String what) {
        GameHarness.waitFor(what, new GameHarness.Condition() {
            public boolean holds() {
                return GameHarness.canvas.currentScreen == GameHarness.canvas.fieldScreen && GameUtil.loadStep == 0
                        && GameHarness.canvas.fieldScreen.mode == 1 && !GameUtil.leavingStage;
            }
        }, 20000);
    }

    /** Leaves the stage the way a gate does (GameScreen3.handleKeys) and waits for the new field. */
    static void enterStage(int stage, int entry) {
        // Settling first keeps the stage change from starting while a dialog or move left by the
        // previous test is still running.
        settle();
        GameUtil.nextStage = (byte) stage;
        GameUtil.entryPoint = (byte) entry;
        GameUtil.leavingStage = true;
        waitStage(stage);
    }

    static void waitStage(final int stage) {
        GameHarness.waitFor("stage " + stage, new GameHarness.Condition() {
            public boolean holds() {
                // loadStep 0 confirms that loading has finished, not only that currentStage has
                // switched.
                return GameUtil.currentStage == stage && GameUtil.loadStep == 0 && !GameUtil.leavingStage;
            }
        }, 20000);
        waitField("the field of stage " + stage);
        settle();
    }

    /** Closes story dialogs and waits until the player has stood still in the field for a while. */
    static void settle() {
        // Six steady 100 ms samples in a row (calm > 5) count as settled; a dialog (mode 8) is
        // answered with 5 and restarts the count.
        int calm = 0;
        for (int i = 0; i < 150; i++) {
            if (GameHarness.canvas.fieldScreen.mode == 8) {
                GameHarness.press(GameHarness.KEY_5);
                calm = 0;
            } else if (GameUtil.player.state == 1 && GameHarness.canvas.fieldScreen.mode == 1 && !GameUtil.pendingDialog) {
                if (++calm > 5)
                    return;
            } else {
                calm = 0;
            }
            GameHarness.sleep(100);
        }
        // The message gives state, mode, position and stage, to show where settling got stuck.
        fail("the player does not stand in the field: state " + GameUtil.player.state + " mode " + GameHarness.canvas.fieldScreen.mode
                + " x " + x() + " y " + y() + " stage " + GameUtil.currentStage);
    }

    static int x() {
        // Shifting by 7 divides the fixed-point position by 128, giving whole pixels.
        return GameUtil.player.posX >> 7;
    }

    static int y() {
        return GameUtil.player.posY >> 7;
    }

    static void waitState(final int state, long millis) {
        // The description is built when the wait starts, so the state and position it shows are
        // from the start, not from the timeout.
        GameHarness.waitFor("player state " + state + " (now " + GameUtil.player.state + " x " + x() + " y " + y() + ")", new GameHarness.Condition() {
            public boolean holds() {
                return GameUtil.player.state == state;
            }
        }, millis);
    }

    @Test
    public void walkSpeedsUpToARunAndTurningAtSpeedSkids() {
        enterStage(3, 0);
        int x0 = x();
        // Key 6 stays down through runAndTurn; the finally releases 4 as well, because runAndTurn
        // swaps 6 for 4 and may fail in between.
        GameHarness.display().keyPressed(GameHarness.KEY_6);
        try {
            runAndTurn(x0);
        } finally {
            GameHarness.display().keyReleased(GameHarness.KEY_6);
            GameHarness.display().keyReleased(GameHarness.KEY_4);
        }
        waitState(1, 3000);
        // a short walk is no run: it stops without a skid
        final boolean[] skid = { false };
        // A 100 ms tap is no run; the next 500 ms (20 samples of 25 ms) must not show the skid
        // state 43.
        GameHarness.hold(GameHarness.KEY_6, 100);
        for (int i = 0; i < 20; i++) {
            skid[0] |= GameUtil.player.state == 43;
            GameHarness.sleep(25);
        }
        assertFalse("a short walk stops without a skid", skid[0]);
        assertEquals(1, GameUtil.player.state);
    }

    private static void runAndTurn(int x0) {
        GameHarness.waitFor("a run", new GameHarness.Condition() {
            public boolean holds() {
                // Ten run steps or more count as a run; only then does turning skid.
                return GameUtil.player.runSteps >= 10;
            }
        }, 3000);
        assertEquals("walks right facing right", 0, GameUtil.player.facing);
        assertTrue("walked right: " + x0 + " -> " + x(), x() > x0);
        // 6 is released before 4 is pressed, so only the reverse key is down.
        GameHarness.display().keyReleased(GameHarness.KEY_6);
        GameHarness.display().keyPressed(GameHarness.KEY_4);
        waitState(43, 1000);
        int skidX = x();
        GameHarness.sleep(200);
        // Still moving right 200 ms into the skid shows it keeps the old direction.
        assertTrue("the skid slides on in the old direction", x() > skidX);
        GameHarness.waitFor("the turn", new GameHarness.Condition() {
            public boolean holds() {
                // Facing 2 (left) in state 0 marks the finished turn.
                return GameUtil.player.facing == 2 && GameUtil.player.state == 0;
            }
        }, 3000);
        int x3 = x();
        GameHarness.sleep(300);
        assertTrue("walks back left", x() < x3);
    }

    @Test
    public void jumpDiagonalAndSecondJumpInTheAir() {
        enterStage(3, 0);
        int x0 = x();
        // Starts on the floor, so jump heights are measured from FLOOR_Y.
        assertEquals(FLOOR_Y, y());
        GameHarness.display().keyPressed(GameHarness.KEY_3);
        try {
            jumpTwice();
        } finally {
            GameHarness.display().keyReleased(GameHarness.KEY_3);
        }
        // Holding 3 carries the player right through both jumps; more than 24 px is required.
        assertTrue("key 3 jumps to the right", x() > x0 + 24);
        assertEquals("lands on the floor", FLOOR_Y, y());
    }

    private static void jumpTwice() {
        // velocityY above zero means falling, so the first peak has been passed.
        waitState(2, 3000);
        GameHarness.waitFor("the fall of the first jump", new GameHarness.Condition() {
            public boolean holds() {
                return GameUtil.player.velocityY > 0;
            }
        }, 2000);
        final int firstTop = y();
        // More than 24 px up: with FLOOR_Y 493 the peak must be above y 469.
        assertTrue("jumped up: " + firstTop, firstTop < FLOOR_Y - 24);
        // The second jump is pressed with 2 while 3 is still held.
        GameHarness.press(GameHarness.KEY_2);
        final int[] top = { y() };
        GameHarness.waitFor("the landing", new GameHarness.Condition() {
            public boolean holds() {
                // Keeps the smallest y seen, the peak, until state 42 or 1 shows the landing.
                top[0] = Math.min(top[0], y());
                return GameUtil.player.state == 42 || GameUtil.player.state == 1;
            }
        }, 3000);
        assertTrue("the second jump rises above the first: " + top[0] + " < " + firstTop, top[0] < firstTop - 24);
    }

    @Test
    public void dashWithKey8() {
        enterStage(3, 0);
        int x0 = x();
        GameHarness.press(GameHarness.KEY_8);
        // State 17 and then 43 are expected in turn; the dash must carry the player more than 60
        // px to the right.
        waitState(17, 2000);
        waitState(43, 2000);
        assertTrue("the dash moved the player forward: " + x0 + " -> " + x(), x() > x0 + 60);
        waitState(1, 3000);
        assertEquals(FLOOR_Y, y());
    }

    @Test
    public void climbableWallSlideAndJumpOff() {
        enterStage(3, 0);
        // the left wall (column 0) is climbable above the floor: walk to it, then jump into it
        GameHarness.display().keyPressed(GameHarness.KEY_4);
        try {
            GameHarness.waitFor("the wall", new GameHarness.Condition() {
                public boolean holds() {
                    // Column 0 is 24 px wide, so the player touches it when its center is
                    // halfWidth past x 24.
                    return x() == 24 + GameUtil.player.halfWidth;
                }
            }, 3000);
            // Jumping while 4 still pushes into the wall leads to the clinging state 28.
            GameHarness.press(GameHarness.KEY_2);
            waitState(28, 3000);
        } finally {
            GameHarness.display().keyReleased(GameHarness.KEY_4);
        }
        int y0 = y();
        assertTrue("clings to the wall above the floor", y0 < FLOOR_Y - 24);
        GameHarness.sleep(200);
        assertEquals(28, GameUtil.player.state);
        // After 200 ms it must still cling and must have slid down, but by less than 30 px.
        assertTrue("slides down slowly: " + y0 + " -> " + y(), y() > y0 && y() - y0 < 30);
        final int y1 = y();
        // top keeps the smallest y and the largest x reached during the jump off the wall.
        final int[] top = { y1, x() };
        GameHarness.display().keyPressed(GameHarness.KEY_3);
        try {
            GameHarness.waitFor("the jump off the wall", new GameHarness.Condition() {
                public boolean holds() {
                    top[0] = Math.min(top[0], y());
                    top[1] = Math.max(top[1], x());
                    // Must rise more than 24 px and get more than 24 px away from the wall within
                    // 1.5 s.
                    return top[0] < y1 - 24 && top[1] > 24 + GameUtil.player.halfWidth + 24;
                }
            }, 1500);
        } finally {
            GameHarness.display().keyReleased(GameHarness.KEY_3);
        }
        waitState(1, 3000);
    }

    @Test
    public void gatesLoadTheNextThePreviousStageAndTheTown() {
        // entry 1 stands at the next-stage gate
        enterStage(3, 1);
        // Entry 1 places the player facing left (2), with pressedSwitch[1] reading 1 at the
        // next-stage gate.
        assertEquals(2, GameUtil.player.facing);
        assertEquals("at the next-stage gate", 1, GameUtil.pressedSwitch[1]);
        GameHarness.press(GameHarness.KEY_5);
        waitStage(4);
        // Entry point 0 of stage 4 lies at x 96.
        assertEquals("entry point 0 of the next stage", 96, x());
        GameHarness.waitFor("the back gate", new GameHarness.Condition() {
            public boolean holds() {
                // pressedSwitch[0] at 1 with [1] at 0 is what marks the back gate here.
                return GameUtil.pressedSwitch[0] == 1 && GameUtil.pressedSwitch[1] == 0;
            }
        }, 2000);
        GameHarness.press(GameHarness.KEY_5);
        waitStage(3);
        // 36 * 24 = 864, the x of entry point 1 of stage 3.
        assertEquals("entry point 1 of the previous stage", 36 * 24, x());
        // the town gate is one column to the right of the next-stage gate
        for (int i = 0; i < 30 && GameUtil.pressedSwitch[1] != 3; i++)
            GameHarness.hold(GameHarness.KEY_6, 60);
        // Up to 30 steps of 60 ms to the right, stopping once pressedSwitch[1] reads 3.
        assertEquals("at the town gate", 3, GameUtil.pressedSwitch[1]);
        // Settles before OK, since the walk leaves the player moving.
        settle();
        GameHarness.press(GameHarness.KEY_5);
        // The town stage is 97 plus the world number, so 97 in world 0.
        waitStage(97 + GameUtil.world);
    }

    @Test
    public void okAwayFromAGateKeepsTheStage() {
        enterStage(4, 2);
        // No gate where entry 2 stands, so OK must not start a stage change.
        assertEquals("no gate at entry 2", 0, GameUtil.pressedSwitch[0]);
        GameHarness.press(GameHarness.KEY_5);
        // One second is given for a change that must not come.
        GameHarness.sleep(1000);
        assertFalse(GameUtil.leavingStage);
        assertEquals(4, GameUtil.currentStage);
    }

    @Test
    public void deathReturnsToTheTownWithFullHpAndFewerEvolvePoints() {
        enterStage(3, 0);
        GameBalance.evolvePoints = 12345;
        // Setting HP to 0 is the only trigger; the test then waits for the town stage.
        GameUtil.player.hp = 0;
        waitStage(97 + GameUtil.world);
        assertEquals(GameUtil.player.maxHp, GameUtil.player.hp);
        // Expects a tenth taken off, rounded down: 12345 - 1234 = 11111.
        assertEquals(11111, GameBalance.evolvePoints);
    }
}
