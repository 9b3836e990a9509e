import javax.microedition.lcdui.Display;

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
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                    "--resizableDevice", "240", "320", "MainMid"});
            midlet = (MainMid) MIDletBridge.getCurrentMIDlet();
            waitFor("the canvas on the display", () -> Display.getDisplay(midlet).getCurrent() == midlet.getCanvas());
        }
        return midlet;
    }

    static MainMidClosure2 canvas() {
        return (MainMidClosure2) midlet.getCanvas();
    }

    /** Presses and releases a key, then gives the game a few frames to take it. */
    static void press(int keyCode) {
        canvas().keyPressed(keyCode);
        pause(150);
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
