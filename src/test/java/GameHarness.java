import java.io.File;

import javax.imageio.ImageIO;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Starts GameMIDlet in MicroEmulator's headless host inside the test's JVM and sends it keys.
 * Each test class runs in its own JVM (Surefire forks), since the host keeps the JVM alive.
 */
final class GameHarness {
    static final int KEY_0 = 48, KEY_1 = 49, KEY_2 = 50, KEY_3 = 51, KEY_4 = 52, KEY_5 = 53,
            KEY_6 = 54, KEY_7 = 55, KEY_8 = 56, KEY_9 = 57, STAR = 42, POUND = 35, SOFT_LEFT = -6,
            SOFT_RIGHT = -7, SELECT = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    interface Condition {
        boolean holds();
    }

    static GameMIDlet midlet;
    static GameCanvas canvas;

    /** Starts the game and waits until the main menu is shown. */
    static void startToMenu() {
        Headless.main(new String[] { "--rms", "memory", "--resizableDevice", "240", "320",
                "--appclassloader", "system", "GameMIDlet" });
        waitFor("the MIDlet starts", new Condition() {
            public boolean holds() {
                midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
                return midlet != null && midlet.gameScreen != null;
            }
        }, 20000);
        canvas = midlet.gameScreen;
        waitFor("the main menu", new Condition() {
            public boolean holds() {
                return canvas.currentScreen == canvas.menuScreen && GameUtil.loadStep == 0;
            }
        }, 30000);
    }

    /** From the main menu: new game, yes, then OK through the intro until the first stage loads. */
    static void startNewGame() {
        startToMenu();
        final MenuScreen2 menu = canvas.menuScreen;
        for (int i = 0; i < 40 && canvas.currentScreen == menu; i++) {
            press(menu.subState == 1 && menu.confirmIndex == 0 ? KEY_4 : KEY_5);
        }
        for (int i = 0; i < 10 && canvas.currentScreen != canvas.fieldScreen; i++) {
            press(KEY_5);
        }
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static void press(int key) {
        display().keyPressed(key);
        waitFrames();
        display().keyReleased(key);
        waitFrames();
    }

    static void hold(int key, int millis) {
        display().keyPressed(key);
        sleep(millis);
        waitFrames();
        display().keyReleased(key);
        waitFrames();
    }

    /**
     * Waits until the game loop has moved on by two frames, so one whole frame has run since the
     * last key event; gives up after 5 s, when the loop is stopped.
     */
    static void waitFrames() {
        final int start = GameUtil.frameCount;
        long end = System.currentTimeMillis() + 5000;
        while (GameUtil.frameCount - start < 2 && System.currentTimeMillis() < end) {
            sleep(5);
        }
    }

    static void waitFor(String what, Condition condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(50);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Saves the device display as a PNG file. */
    static void screenshot(String file) throws Exception {
        J2SEMutableImage image = (J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
        File out = new File(file).getAbsoluteFile();
        out.getParentFile().mkdirs();
        ImageIO.write((java.awt.image.BufferedImage) image.getImage(), "png", out);
    }
}
