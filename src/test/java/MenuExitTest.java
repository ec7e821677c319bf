/*
 * Walks the main menu's exit row through two confirms until the MIDlet is destroyed, after
 * GameHarness.startToMenu has brought the game to its menu. A destroyed MIDlet cannot serve a
 * second test, hence the single test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The exit row of the main menu; the MIDlet ends, so this class has one test. */
public class MenuExitTest {
    @BeforeClass
    public static void start() {
        GameHarness.startToMenu();
    }

    @Test
    public void exitAsksTwiceThenTheMidletEnds() {
        final MenuScreen2 menu = GameHarness.canvas.menuScreen;
        GameHarness.sleep(300);
        // From row 0, one press of 4 wraps straight to row 6.
        for (int i = 0; i < 7 && menu.state != 6; i++) {
            GameHarness.press(GameHarness.KEY_4);
        }
        assertEquals(6, menu.state);
        GameHarness.press(GameHarness.KEY_5);
        assertEquals(6, menu.mode);
        // The exit row asks with exitConfirm 0, while the more-games row uses 1.
        assertEquals(0, menu.exitConfirm);
        // SOFT_LEFT cancels the first ask and goes back to the main page.
        GameHarness.press(GameHarness.SOFT_LEFT);
        assertEquals(1, menu.mode);
        GameHarness.press(GameHarness.KEY_5);
        // SOFT_RIGHT on the first ask moves on to a second ask (mode 8) while the MIDlet keeps
        // running; SOFT_RIGHT there ends it.
        GameHarness.press(GameHarness.SOFT_RIGHT);
        assertEquals(8, menu.mode);
        assertSame(GameHarness.midlet, MIDletBridge.getCurrentMIDlet());
        GameHarness.press(GameHarness.SOFT_RIGHT);
        GameHarness.waitFor("the MIDlet ends", new GameHarness.Condition() {
            public boolean holds() {
                return MIDletBridge.getCurrentMIDlet() != GameHarness.midlet;
            }
        }, 5000);
        // An unchanged frameCount after 300 ms shows the game loop stopped with the MIDlet.
        int frame = GameUtil.frameCount;
        GameHarness.sleep(300);
        assertEquals(frame, GameUtil.frameCount);
    }
}
