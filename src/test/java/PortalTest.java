import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

/** Item 2: -7 comes back; -6 asks the phone to open the portal and quits the MIDlet. */
public class PortalTest {
    static String shown = "";

    @Test
    public void portalOpensTheUrlAndQuits() {
        MainMid midlet = Phone.startAtMenu(-7);
        Message.addListener((level, title, text, thrown) -> shown += text);
        Phone.press(56); // no save: 0 -> 2
        Phone.press(-5);
        assertEquals(1, Phone.menu().subScreen);
        Phone.press(-7);
        assertEquals(7, Phone.menu().subScreen);
        Phone.press(-5);
        Phone.press(-6);
        // Without --quit, MicroEmulator's notifyDestroyed hands the display to its launcher.
        Phone.waitFor("the quit", () -> MIDletBridge.getCurrentMIDlet() != midlet);
        Phone.waitFor("the platform request", () -> shown.contains("http://portal.example"));
    }
}
