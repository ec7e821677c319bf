/*
 * Checks the main menu's "more games" row: after a confirm, the MIDlet ends and a URL request
 * appears. Every text the emulator reports through Message is appended to requests, and the test
 * waits for one of those texts to contain menu.urls[1]. Because the MIDlet ends, the class can
 * hold only one test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** The "more games" row of the main menu; the MIDlet ends, so this class has one test. */
public class MenuMoreGamesTest {
    /**
     * The buffer is filled from the emulator's message thread and read by the polling condition
     * below.
     */
    static final StringBuffer requests = new StringBuffer();

    @BeforeClass
    public static void start() {
        GameHarness.startToMenu();
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                requests.append(text).append('\n');
            }
        });
    }

    @Test
    public void moreGamesAsksThenOpensTheUrlAndTheMidletEnds() {
        final MenuScreen2 menu = GameHarness.canvas.menuScreen;
        GameHarness.sleep(300);
        // From row 0, 4 reaches row 5 in two presses: 0, 6, 5.
        for (int i = 0; i < 7 && menu.state != 5; i++) {
            GameHarness.press(GameHarness.KEY_4);
        }
        assertEquals(5, menu.state);
        GameHarness.press(GameHarness.KEY_5);
        assertEquals(6, menu.mode);
        assertEquals(1, menu.exitConfirm);
        // On this ask, 5 cancels back to the main page, and SELECT then opens the ask again.
        GameHarness.press(GameHarness.KEY_5);
        assertEquals(1, menu.mode);
        GameHarness.press(GameHarness.SELECT);
        assertEquals(6, menu.mode);
        GameHarness.press(GameHarness.SOFT_RIGHT);
        GameHarness.waitFor("the MIDlet ends", new GameHarness.Condition() {
            public boolean holds() {
                return MIDletBridge.getCurrentMIDlet() != GameHarness.midlet;
            }
        }, 5000);
        // The request text is waited for separately, since it can arrive after the MIDlet has
        // ended.
        GameHarness.waitFor("the URL request", new GameHarness.Condition() {
            public boolean holds() {
                return requests.toString().indexOf(menu.urls[1]) >= 0;
            }
        }, 5000);
    }
}
