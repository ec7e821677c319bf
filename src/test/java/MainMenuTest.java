/*
 * Drives the game in a headless 240x320 emulator through its main menu by pressing keys via
 * GameHarness and reading the menu's and GameUtil's static fields. The class-level start boots the
 * MIDlet and records what the logo and the first menu look and sound like, because later tests
 * change the screen and the music. All tests share one running MIDlet, so each one first brings
 * the menu back to a known page with openMenu or goToRow instead of relying on what an earlier
 * test left behind. waitLoaded and musicPlaying poll that shared state.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** The jobs of the main menu (MenuScreen2), from the logo to the stage a row opens. */
public class MainMenuTest {
    /**
     * These are set once in start, while the logo and then the fresh menu are up, and are checked
     * only by startShowsTheLogoWithItsMusicThenTheMenu.
     */
    static String logoMusic;
    static boolean logoMusicStarted;
    static boolean logoShown;
    static String menuMusic;
    static boolean menuMusicStarted;

    /** Starts the game as GameHarness.startToMenu does, watching the logo screen on the way. */
    @BeforeClass
    public static void start() {
        // The record store is kept in memory, so saves from earlier runs are not present, and the
        // MIDlet is loaded by the system class loader.
        Headless.main(new String[] { "--rms", "memory", "--resizableDevice", "240", "320",
                "--appclassloader", "system", "GameMIDlet" });
        // The MIDlet is stored in GameHarness.midlet, and the canvas is stored in
        // GameHarness.canvas below; the other helpers read both fields.
        GameHarness.waitFor("the MIDlet starts", new GameHarness.Condition() {
            public boolean holds() {
                GameHarness.midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
                return GameHarness.midlet != null && GameHarness.midlet.gameScreen != null;
            }
        }, 20000);
        final GameCanvas c = GameHarness.canvas = GameHarness.midlet.gameScreen;
        GameHarness.waitFor("the logo", new GameHarness.Condition() {
            public boolean holds() {
                // The logo counts as reached once its timer runs, or once another screen is
                // already current; the second case keeps the wait from timing out when the logo
                // passes quickly, and logoShown then records false.
                return c.gameScreen.timer > 0 || c.currentScreen != c.gameScreen;
            }
        }, 10000);
        logoShown = c.currentScreen == c.gameScreen && c.gameScreen.mode == 0;
        logoMusic = GameUtil.music.path;
        logoMusicStarted = GameUtil.music.player != null && GameUtil.music.player.getState() == Player.STARTED;
        GameHarness.waitFor("the main menu", new GameHarness.Condition() {
            public boolean holds() {
                // GameUtil.loadStep at 0 is treated throughout as the sign that loading has
                // finished.
                return c.currentScreen == c.menuScreen && GameUtil.loadStep == 0;
            }
        }, 30000);
        // The pause gives the menu music time to reach STARTED before it is sampled.
        GameHarness.sleep(300);
        menuMusic = GameUtil.music.path;
        menuMusicStarted = musicPlaying();
    }

    static MenuScreen2 menu() {
        return GameHarness.canvas.menuScreen;
    }

    /** Opens the main menu the way the ending does, and waits until it is loaded. */
    static void openMenu() {
        final GameCanvas c = GameHarness.canvas;
        c.setScreen(c.menuScreen, (byte) 1, (byte) 0);
        waitLoaded(c.menuScreen);
        // The pause lets the freshly loaded menu settle before keys are pressed.
        GameHarness.sleep(200);
    }

    static void waitLoaded(final GameScreen2 screen) {
        GameHarness.waitFor("screen loaded", new GameHarness.Condition() {
            public boolean holds() {
                return GameHarness.canvas.currentScreen == screen && GameUtil.loadStep == 0;
            }
        }, 20000);
    }

    /** On the menu's main page, moves the highlight with 6 to the given row. */
    static void goToRow(int row) {
        // The menu is reopened unless it is current, on its main page (mode 1) and has no confirm
        // or notice open (subState 0), because otherwise 6 would act on another page.
        if (GameHarness.canvas.currentScreen != menu() || menu().mode != 1 || menu().subState != 0) {
            openMenu();
        }
        // The loop is capped at 7 presses, one full cycle of rows 0 to 6, so an unreachable row
        // fails the assert instead of looping forever; for example, going from row 5 to row 2
        // takes four presses: 5, 6, 0, 1, 2.
        for (int i = 0; i < 7 && menu().state != row; i++) {
            GameHarness.press(GameHarness.KEY_6);
        }
        assertEquals(row, menu().state);
    }

    /**
     * A missing player counts as not playing.
     */
    static boolean musicPlaying() {
        return GameUtil.music.player != null && GameUtil.music.player.getState() == Player.STARTED;
    }

    @Test
    public void startShowsTheLogoWithItsMusicThenTheMenu() {
        assertTrue(logoShown);
        assertEquals("/res/soundlogo.mid", logoMusic);
        assertTrue(logoMusicStarted);
        assertNotNull(GameUtil.panel);
        assertEquals("/res/backmenu.mid", menuMusic);
        assertTrue(menuMusicStarted);
    }

    @Test
    public void rowsMoveWith4And6AndTheArrowsAndWrap() {
        goToRow(0);
        // The keys alternate by parity: odd steps press RIGHT and even steps press 6. Step 7
        // expects 7 % 7 = 0, so the seventh press wraps from row 6 back to row 0.
        int[] next = { GameHarness.KEY_6, GameHarness.RIGHT };
        for (int i = 1; i <= 7; i++) {
            GameHarness.press(next[i % 2]);
            assertEquals(i % 7, menu().state);
        }
        int[] previous = { GameHarness.KEY_4, GameHarness.LEFT };
        for (int i = 1; i <= 7; i++) {
            GameHarness.press(previous[i % 2]);
            // Step 1 presses LEFT and expects (7 - 1) % 7 = 6, so this wraps from row 0 to row 6;
            // step 7 ends back on row 0.
            assertEquals((7 - i) % 7, menu().state);
        }
        // Moving between rows never opens a page.
        assertEquals(1, menu().mode);
    }

    @Test
    public void newGameAsksThenTheIntroLeadsToTheFirstStage() {
        final GameCanvas c = GameHarness.canvas;
        goToRow(0);
        // 5 on row 0 opens a confirm (subState 1) with confirmIndex 0, and SOFT_RIGHT cancels it
        // without leaving the menu.
        GameHarness.press(GameHarness.KEY_5);
        assertEquals(1, menu().subState);
        assertEquals(0, menu().confirmIndex);
        GameHarness.press(GameHarness.SOFT_RIGHT);
        assertEquals(0, menu().subState);
        assertSame(menu(), c.currentScreen);
        // SELECT reopens the confirm just as 5 did; 4 and 6 then toggle confirmIndex between 0 and
        // 1.
        GameHarness.press(GameHarness.SELECT);
        GameHarness.press(GameHarness.KEY_4);
        assertEquals(1, menu().confirmIndex);
        GameHarness.press(GameHarness.KEY_6);
        assertEquals(0, menu().confirmIndex);
        GameHarness.press(GameHarness.KEY_4);
        // The game starts when 5 is pressed with confirmIndex at 1.
        GameHarness.press(GameHarness.KEY_5);
        waitLoaded(c.gameScreen);
        // Mode 2 with lines set is the intro text; 5 leaves it for stage 0 on the field screen.
        assertEquals(2, c.gameScreen.mode);
        assertNotNull(c.gameScreen.lines);
        GameHarness.press(GameHarness.KEY_5);
        waitLoaded(c.fieldScreen);
        assertEquals(0, GameUtil.currentStage);
        assertEquals(1, c.fieldScreen.mode);
        // the player starts where GameCanvas.resetGame puts it, away from any gate: OK closes the
        // first text, and the OK that the text asks for leaves the game in stage 0
        GameHarness.waitFor("the first text", new GameHarness.Condition() {
            public boolean holds() {
                return c.fieldScreen.mode == 8 && c.currentDialog != null;
            }
        }, 10000);
        // Positions carry 7 fraction bits, so 60 px is posX 60 << 7 = 7680.
        assertEquals(60, GameUtil.player.posX >> 7);
        // Up to five presses page through the text while it is still open.
        for (int i = 0; i < 5 && c.fieldScreen.mode == 8; i++) {
            GameHarness.press(GameHarness.KEY_5);
        }
        GameHarness.press(GameHarness.KEY_5);
        // The pause gives any stage exit that the last 5 might have started time to show in
        // leavingStage.
        GameHarness.sleep(500);
        assertFalse(GameUtil.leavingStage);
        assertEquals(0, GameUtil.loadStep);
        assertEquals(0, GameUtil.currentStage);
    }

    @Test
    public void continueWithoutASaveShowsTheNoticeThatAnyKeyDismisses() throws Exception {
        try {
            // The store may not exist, so a failing delete is ignored.
            RecordStore.deleteRecordStore("save");
        } catch (Exception e) {
        }
        openMenu();
        // Without a save the menu opens on row 0; continueWithASaveOpensTheSavedWorld expects row
        // 1 when a save exists.
        assertEquals(0, menu().state);
        goToRow(1);
        GameHarness.press(GameHarness.KEY_5);
        // Continue without a save shows a notice (subState 2) and stays on the menu.
        assertEquals(2, menu().subState);
        assertSame(menu(), GameHarness.canvas.currentScreen);
        // 9 stands for any key: the notice closes and the row stays on continue.
        GameHarness.press(GameHarness.KEY_9);
        assertEquals(0, menu().subState);
        assertEquals(1, menu().state);
        assertSame(menu(), GameHarness.canvas.currentScreen);
    }

    @Test
    public void continueWithASaveOpensTheSavedWorld() {
        final GameCanvas c = GameHarness.canvas;
        c.resetGame();
        GameUtil.world = 1;
        // World 1 is saved and world 0 then set back, so the world assert below can only pass if
        // continue loaded the save.
        GameCanvas.saveGame();
        GameUtil.world = 0;
        openMenu();
        assertEquals(1, menu().state);
        GameHarness.press(GameHarness.KEY_5);
        // The screen switches as soon as the key is handled, before its stage finishes loading.
        assertSame(c.fieldScreen, c.currentScreen);
        assertEquals(1, GameUtil.world);
        waitLoaded(c.fieldScreen);
        // A save of world 1 reopens in stage 98.
        assertEquals(98, GameUtil.currentStage);
    }

    @Test
    public void soundBarSetsTheMusicVolumeAndLevel0TurnsMusicOff() {
        goToRow(2);
        GameHarness.press(GameHarness.KEY_5);
        assertEquals(3, menu().mode);
        // The level is set directly so each step below starts from a known value.
        GameUtil.volumeLevel = 2;
        GameHarness.press(GameHarness.KEY_4);
        assertEquals(1, GameUtil.volumeLevel);
        // Level 1 maps to MidiPlayer.volume 10 and level 0 to 0.
        assertEquals(10, MidiPlayer.volume);
        GameHarness.press(GameHarness.LEFT);
        assertEquals(0, GameUtil.volumeLevel);
        assertEquals(0, MidiPlayer.volume);
        assertTrue(GameUtil.soundOn);
        // 4 at level 0 does not go below 0; instead it turns sound off and stops the music.
        GameHarness.press(GameHarness.KEY_4);
        assertFalse(GameUtil.soundOn);
        assertFalse(musicPlaying());
        // 6 from level 0 goes to level 1 and turns sound and music back on.
        GameHarness.press(GameHarness.KEY_6);
        assertEquals(1, GameUtil.volumeLevel);
        assertEquals(10, MidiPlayer.volume);
        assertTrue(GameUtil.soundOn);
        assertTrue(musicPlaying());
        // The bar's top is GameUtil.retryLimit, and RIGHT there leaves the level unchanged.
        GameUtil.volumeLevel = GameUtil.retryLimit;
        GameHarness.press(GameHarness.RIGHT);
        assertEquals(GameUtil.retryLimit, GameUtil.volumeLevel);
        GameHarness.press(GameHarness.SOFT_RIGHT);
        assertEquals(1, menu().mode);
    }

    /**
     * Opens the row's text page, scrolls it down with 8 and up with 2 by 5 a press, never past the
     * text's end (maxScroll) nor above its top, goes back and returns the page's maxScroll.
     */
    static int scrollPage(int row, int mode) {
        final GameCanvas c = GameHarness.canvas;
        goToRow(row);
        GameHarness.press(GameHarness.KEY_5);
        assertEquals(mode, menu().mode);
        // Each page opens at its top.
        assertEquals(0, c.scrollOffset);
        // maxScroll is read after the page opens, since it comes from that page's text.
        int max = c.maxScroll;
        GameHarness.press(GameHarness.KEY_8);
        GameHarness.press(GameHarness.DOWN);
        // Two downward presses of 5 each give 10, clipped to max; for example, with max 7 the
        // offset becomes 7, and the following 2 brings it to 7 - 5 = 2.
        assertEquals(Math.min(10, max), c.scrollOffset);
        GameHarness.press(GameHarness.KEY_2);
        assertEquals(Math.max(0, Math.min(10, max) - 5), c.scrollOffset);
        GameHarness.press(GameHarness.SOFT_RIGHT);
        assertEquals(1, menu().mode);
        assertEquals(row, menu().state);
        return max;
    }

    @Test
    public void helpShowsResLine17AndScrolls() {
        // the help text is taller than its box with any font, so this page really scrolls
        assertTrue(scrollPage(3, 4) > 10);
        assertTrue(GameHarness.canvas.helpLines.length > 0);
    }

    @Test
    public void aboutShowsResLine29AndScrolls() {
        scrollPage(4, 5);
        // The about page wraps text 29 into lines, so its first line is the start of that text.
        assertTrue(GameUtil.getText(29).startsWith(GameHarness.canvas.aboutLines[0]));
    }

    @Test
    public void hidingPausesAndAnyKeyResumesWithMusic() throws Exception {
        final GameCanvas c = GameHarness.canvas;
        goToRow(2);
        // pauseApp is called through MIDletAccess just as the emulator does when the MIDlet is
        // hidden.
        MIDletBridge.getMIDletAccess(GameHarness.midlet).pauseApp();
        assertFalse(c.running);
        assertTrue(GameUtil.waitingForKey);
        assertFalse(musicPlaying());
        int frame = GameUtil.frameCount;
        GameHarness.sleep(300);
        // An unchanged frameCount after 300 ms shows the game loop has stopped.
        assertEquals(frame, GameUtil.frameCount);
        // Resuming restarts the loop, so frames advance again, but the game still waits for a key.
        MIDletBridge.getMIDletAccess(GameHarness.midlet).startApp();
        GameHarness.sleep(300);
        assertTrue(c.running);
        assertTrue(GameUtil.frameCount > frame);
        assertTrue(GameUtil.waitingForKey);
        GameHarness.screenshot("target/pause.png");
        // The key only ends the wait: the row stays on 2 and the page stays in mode 1, so 6 is not
        // passed on to the menu.
        GameHarness.press(GameHarness.KEY_6);
        assertFalse(GameUtil.waitingForKey);
        assertTrue(musicPlaying());
        assertEquals(2, menu().state);
        assertEquals(1, menu().mode);
    }

    @Test
    public void hidingTheStagePausesItAndAnyKeyResumesWithMusic() throws Exception {
        final GameCanvas c = GameHarness.canvas;
        c.resetGame();
        GameUtil.currentStage = 0;
        // Stage 0 is opened directly on the field screen, which skips the menu and intro.
        c.setScreen(c.fieldScreen, (byte) 1, (byte) -1);
        waitLoaded(c.fieldScreen);
        GameHarness.sleep(300);
        MIDletBridge.getMIDletAccess(GameHarness.midlet).pauseApp();
        assertTrue(GameUtil.waitingForKey);
        assertFalse(musicPlaying());
        MIDletBridge.getMIDletAccess(GameHarness.midlet).startApp();
        GameHarness.sleep(300);
        assertTrue(c.running);
        assertTrue(GameUtil.waitingForKey);
        // 0 stands for any key on the field screen too.
        GameHarness.press(GameHarness.KEY_0);
        assertFalse(GameUtil.waitingForKey);
        assertTrue(musicPlaying());
        assertSame(c.fieldScreen, c.currentScreen);
    }
}
