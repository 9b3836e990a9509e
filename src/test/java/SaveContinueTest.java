import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * Saves from the in-game menu, returns to the title, continues from the main menu, and has the
 * phone hide the game while the stage loads.
 */
public class SaveContinueTest {
    @Test
    public void saveReturnToTitleAndContinueThroughAHiddenLoad() {
        Stage.toPlay();
        MainMid m = Stage.m;
        GameData gd = Stage.gd;
        // As if the stage had begun with these stats.
        m.savedLife = 2;
        m.savedBomb = 77;
        m.savedPower = 800;
        m.savedScore = 1234;
        Stage.playKey(-6);
        Stage.entry(1, 3);
        Phone.waitFor("the save done", () -> m.stateArray[3] == 0);
        assertTrue(GameData.hasSaveData);
        Stage.entry(4, 100);
        Phone.pressUntil("the title", -6, () -> m.getCurrentScene() instanceof GameScreen);

        Phone.pause(1000);
        Phone.press(-2); // the main menu's item 1, continue, shown with a save
        Phone.pressUntil("the saved game", -5, () -> m.getCurrentScene() instanceof GameData);
        Phone.waitFor("the stage loading", () -> m.stateArray[0] == 0);
        Image[] before = gd.uiImages;
        Phone.canvas().hideNotify();
        Phone.pause(4000); // frameCounter runs past the load's steps while the game is hidden
        Phone.press(-5);
        Phone.waitFor("the stage", () -> m.stateArray[0] == 1);
        assertNotSame(before, gd.uiImages); // load step 70 ran, so the load started over
        assertEquals(2, gd.lives);
        assertEquals(77, gd.energy);
        assertEquals(800, gd.score);
        assertEquals(1234, gd.bonus);
    }
}
