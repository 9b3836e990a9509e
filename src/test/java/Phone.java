import java.io.OutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts MainMid once in MicroEmulator's headless mode (one MIDlet per test JVM, since its loop
 * thread never ends) and drives it with the phone's key codes.
 */
class Phone {
    static MainMid midlet;

    static MainMid start() {
        if (midlet == null) {
            // The game prints five lines a frame; dropped here so the test reports stay small.
            System.setOut(new PrintStream(new OutputStream() {
                public void write(int b) {
                }
            }));
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                    "--resizableDevice", "240", "320", "MainMid"});
            midlet = (MainMid) MIDletBridge.getCurrentMIDlet();
            waitFor("the canvas on the display", () -> Display.getDisplay(midlet).getCurrent() == midlet.getCanvas());
        }
        return midlet;
    }

    /** Starts, answers the sound prompt with soundKey, confirms the title and waits for the menu. */
    static MainMid startAtMenu(int soundKey) {
        start();
        press(soundKey);
        pressUntil("the rings to start", -5, () -> midlet.zoomStep > 0);
        waitFor("the main menu", () -> midlet.getCurrentScene() instanceof GameScreen && menu().subScreen == 7);
        return midlet;
    }

    /** Starts with a save record of the given number of zero bytes, then goes on to the menu. */
    static MainMid startAtMenuWithSave(int bytes, int soundKey) throws Exception {
        start();
        store("save").addRecord(new byte[bytes], 0, bytes);
        return startAtMenu(soundKey);
    }

    static GameScreen menu() {
        return (GameScreen) midlet.getCurrentScene();
    }

    /** Presses the key, then waits until a sub-screen's panel has fully unrolled. */
    static void open(int keyCode) {
        press(keyCode);
        waitFor("the panel to open", () -> menu().scrollLength == 7);
    }

    static void waitForMenu() {
        waitFor("the main menu back", () -> menu().subScreen == 7);
    }

    static RecordStore store(String name) throws Exception {
        return RecordStore.openRecordStore(name, true);
    }

    static GameCanvas canvas() {
        return (GameCanvas) midlet.getCanvas();
    }

    /**
     * Presses and releases a key, then gives the game a few frames to take it. GameScreen reads a
     * key in paint only while it is held, so through slow frames the key is held until it is read.
     */
    static void press(int keyCode) {
        canvas().keyPressed(keyCode);
        pause(150);
        for (int i = 0; i < 40 && midlet.getCurrentScene() instanceof GameScreen && menu().pendingCommand != 0; i++) {
            pause(50);
        }
        canvas().keyReleased(keyCode);
        pause(150);
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    interface Condition {
        boolean holds();
    }

    static void waitFor(String what, Condition condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            pause(50);
        }
    }

    /** Presses the key every half second until the condition holds. */
    static void pressUntil(String what, int keyCode, Condition condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            press(keyCode);
            pause(200);
        }
    }
}
