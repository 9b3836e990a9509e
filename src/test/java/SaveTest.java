/*
 * Runs as one ordered sequence: JUnit takes the methods in name order, a_ starts the shared midlet
 * that the later tests reach through Phone.midlet, and each test begins on the screen the one
 * before it left. The options test changes sound and speed and checks that they only take effect
 * after -6 leaves the screen. The new-game test checks that the save is wiped. A worker thread
 * with a bounded join checks that repeated character saves finish. The last test checks that a
 * deleted store takes a new record.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Sound on with a save: options, the delete-save prompt of a new game, then the stage-save record. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest {
    /**
     * Must run first, since every later test reads the midlet this one starts.
     */
    @Test
    public void a_soundOnWithASave() throws Exception {
        MainMid midlet = Phone.startAtMenuWithSave(64, -6);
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
        assertEquals(2, Phone.menu().subScreen);
        assertEquals(1, midlet.soundOption);
        Phone.press(-3); // row 1: sound off
        Phone.press(56);
        Phone.press(-3); // row 2: speed 1 -> 0
        // Still 1 here: the choice made on row 1 only commits once -6 leaves the options screen.
        assertEquals(1, midlet.soundOn);
        Phone.press(-6);
        Phone.waitForMenu();
        assertEquals(0, midlet.soundOn);
        assertEquals(0, midlet.speedLevel);
    }

    @Test
    public void c_newGameDeletesTheSaveAfterAsking() throws Exception {
        MainMid midlet = Phone.midlet;
        // Gives the old game a non-empty stage record, so that the later check can show it was
        // reset to 32 zero bytes.
        midlet.saveRecord(new byte[] {0, 0, 0, 5}, "savestage"); // stage 0 done in the old game
        Phone.press(-1);
        Phone.press(50);
        Phone.press(-1);
        Phone.press(-5);
        assertTrue(Phone.menu().showConfirm);
        // -7 drops the prompt, and the save is still there until the later -5 and -6.
        Phone.press(-7);
        assertFalse(Phone.menu().showConfirm);
        Phone.press(-5);
        Phone.press(-6);
        Phone.waitFor("the new game", () -> midlet.stateArray[0] == 100);
        assertEquals('}', Phone.store("save").getRecord(1)[0]);
        assertArrayEquals(new byte[32], midlet.loadRecord("savestage"));
        assertFalse(GameData.hasSaveData);
        // A ranking record read (as the ranking screen does) leaves the deleted save hidden.
        midlet.saveRecord(new byte[] {0, 1, 'A', 0, 0, 0, 5}, "ranking");
        // The bytes read are ignored; only the side effect on hasSaveData is under test.
        midlet.loadRecord("ranking");
        assertFalse(GameData.hasSaveData);
        Phone.waitFor("GameData", () -> midlet.getCurrentScene() == midlet.gameData);
    }

    @Test
    public void d_theLastStageSavedTakesTheOneValueLeft() throws Exception {
        MainMid midlet = Phone.midlet;
        // Run apart so that a saveCharacters call that never returns fails the assertion below
        // rather than hanging the suite; as a daemon, the thread cannot keep the JVM alive
        // afterwards.
        Thread save = new Thread(() -> {
            for (int i = 0; i < 20; i++) {
                // Stages 1 to 6 and 12 are saved, so only 8 is left for stage 0.
                System.arraycopy(new int[] {0, 1, 2, 3, 5, 6, 7, 4}, 0, midlet.savedValues, 0, 8);
                midlet.gameData.saveCharacters(0);
            }
        });
        save.setDaemon(true);
        save.start();
        save.join(10000);
        assertFalse("the save still running", save.isAlive());
        // Each of the 20 rounds restores the same savedValues first, so slot 0 must come out as 8
        // every time.
        assertEquals(8, midlet.savedValues[0]);
    }

    @Test
    public void e_aDeletedStoreTakesTheNextSave() {
        MainMid midlet = Phone.midlet;
        // The store is deleted before saving, so the save must create it again.
        midlet.deleteSave("savestage");
        midlet.saveRecord(new byte[] {1, 2}, "savestage");
        assertArrayEquals(new byte[] {1, 2}, midlet.loadRecord("savestage"));
    }
}
