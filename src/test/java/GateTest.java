import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Image;
import org.junit.Test;

/** With all six gems won, the stage select opens the gate to stage 12 and starts it. */
public class GateTest {
    @Test
    public void theGateOpensAndStage12Starts() {
        GameData g = Fight.toStory();
        MainMid m = Fight.m;
        Fight.run(() -> {
            for (int i = 0; i < 6; i++) g.stageCleared[i] = true;
            m.stateArray[1] = 12;
            g.introPage = 50;
        });
        Phone.pressUntil("the stage select", -5, () -> m.stateArray[0] == 101);
        // A paint of the gate's frames 4 to 11.
        RuntimeException[] error = {null};
        Fight.run(() -> {
            g.frameCounter = 4;
            try {
                g.updateWheel(Image.createImage(240, 320).getGraphics());
            } catch (RuntimeException e) {
                error[0] = e;
            }
        });
        assertNull(error[0]);
        Phone.pressUntil("stage 12", -5, () -> m.stateArray[0] == 1 && m.stateArray[1] == 12);
    }
}
