import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Item 7: -6 at the first question comes back; -7 twice quits at once. */
public class ExitTest {
    @Test
    public void exitAsksTwiceThenQuits() {
        MainMid midlet = Phone.startAtMenu(-7);
        Phone.press(-1); // 0 wraps to 7
        Phone.press(-5);
        assertEquals(102, Phone.menu().subScreen);
        Phone.press(-6);
        assertEquals(7, Phone.menu().subScreen);
        Phone.press(-5);
        Phone.press(-7);
        assertEquals(1, Phone.menu().exitStage);
        Phone.press(-7);
        Phone.waitFor("the quit", () -> MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
