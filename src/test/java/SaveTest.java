import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Sound on with a save: options, then the delete-save prompt of a new game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest {
    @Test
    public void a_soundOnWithASave() throws Exception {
        Phone.start();
        Phone.store("save").addRecord(new byte[64], 0, 64);
        MainMid midlet = Phone.startAtMenu(-6);
        assertEquals(1, midlet.soundOn);
        assertTrue(GameData.hasSaveData);
    }

    @Test
    public void b_optionsShowTheSoundAndCommitSoundAndSpeed() {
        MainMid midlet = Phone.midlet;
        Phone.press(-2); // a save: down stops on "continue"
        Phone.press(-2);
        Phone.press(-2);
        Phone.open(-5);
        assertEquals(2, Phone.menu().nextScene);
        assertEquals(1, midlet.soundOption);
        Phone.press(-3); // row 1: sound off
        Phone.press(56);
        Phone.press(-3); // row 2: speed 1 -> 0
        assertEquals(1, midlet.soundOn);
        Phone.press(-6);
        Phone.waitForMenu();
        assertEquals(0, midlet.soundOn);
        assertEquals(0, midlet.newFlag);
    }

    @Test
    public void c_newGameDeletesTheSaveAfterAsking() throws Exception {
        MainMid midlet = Phone.midlet;
        Phone.press(-1);
        Phone.press(50);
        Phone.press(-1);
        Phone.press(-5);
        assertTrue(Phone.menu().showConfirm);
        Phone.press(-7);
        assertFalse(Phone.menu().showConfirm);
        Phone.press(-5);
        Phone.press(-6);
        Phone.waitFor("the new game", () -> midlet.stateArray[0] == 100);
        assertEquals('}', Phone.store("save").getRecord(1)[0]);
        assertFalse(GameData.hasSaveData);
        // A ranking record read (as the ranking screen does) leaves the deleted save hidden.
        midlet.saveRecord(new byte[] {0, 1, 'A', 0, 0, 0, 5}, "ranking");
        midlet.loadRecord("ranking");
        assertFalse(GameData.hasSaveData);
        Phone.waitFor("GameData", () -> midlet.getCurrentScene() == midlet.gameData);
    }
}
