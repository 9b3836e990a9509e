import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** From the sound prompt through the logos and the title to the main menu. */
public class StartTest {
    @Test
    public void soundPromptTitleAndRingsLeadToTheMainMenu() {
        MainMid midlet = Phone.start();
        Phone.press(-7);
        Phone.pressUntil("the rings to start", -5, () -> midlet.zoomStep > 0);
        Phone.waitFor("the main menu", () -> midlet.getCurrentScene() instanceof GameScreen);
        assertSame(GameData.class, midlet.gameData.getClass());
        assertTrue(midlet.soundOn == 0);
    }
}
