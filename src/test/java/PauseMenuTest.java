/*
 * Two tests run in name order on one stage-2 game, shared through Stage's static fields. The first
 * pauses and resumes, then opens the in-game menu to change the speed, turn a help page and open
 * the return prompt, backs out of it and resumes. It then checks that the pending speed took
 * effect. The second opens entry 4 with the left soft key held down and checks that the prompt
 * stays open.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Pause and the in-game menu's entries, from a running stage 2. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseMenuTest {
    @Test
    public void pauseThenMenuSettingsHelpReturnPromptAndResume() {
        // Stage's fields are set so that its helpers and the second test drive this same game.
        GameData gd = Stage.gd = Fight.load(2);
        MainMid m = Stage.m = Fight.m;
        Stage.playKey(-7);
        Phone.press(-5);
        // Confirm on the pause screen gives state 202, and -7 is then pressed until play resumes
        // in state 1.
        assertEquals(202, m.stateArray[0]);
        Phone.pressUntil("play again", -7, () -> m.stateArray[0] == 1);

        Stage.playKey(-6);
        Stage.entry(2, 1);
        Phone.pressUntil("the speed row", -2, () -> gd.settingsRow == 2);
        // Speeds cycle modulo 3, so a pending speed of 2 targets 0.
        int kind = (m.pendingSpeed + 1) % 3;
        Phone.pressUntil("the next speed", -4, () -> m.pendingSpeed == kind);
        Stage.closeOverlay();

        Stage.entry(3, 2);
        Phone.pressUntil("help page 2", -4, () -> gd.helpPage == 1);
        Stage.closeOverlay();

        Stage.entry(4, 100);
        assertNull(gd.uiImages[44]);
        Phone.pressUntil("back to the menu", -7, () -> m.stateArray[3] == 4);
        Phone.waitFor("the menu's scroll", () -> gd.scrollLength == 7);
        Phone.pressUntil("entry 0", -1, () -> gd.pauseCursor == 0);
        Phone.pressUntil("play again", -5, () -> m.stateArray[0] == 1);
        // The chosen speed becomes the active one once play resumes.
        assertEquals(kind, m.speedLevel);
        // Back from the return prompt, the stage is still stage 2.
        assertEquals(2, m.stateArray[1]);
    }

    @Test
    public void returnPromptWaitsForAKeyOfItsOwn() {
        GameData gd = Stage.gd;
        MainMid m = Stage.m;
        Stage.playKey(-6);
        Phone.waitFor("the menu's scroll", () -> gd.scrollLength == 7);
        Phone.pressUntil("entry 4", -2, () -> gd.pauseCursor == 4);
        Phone.canvas().keyPressed(-6); // entry 4 by the left soft key, held over the next paints
        Phone.pause(600);
        Phone.canvas().keyReleased(-6);
        // Waiting on either condition makes a prompt that closed too early fail on the asserts
        // below rather than time out.
        Phone.waitFor("the prompt's scroll", () -> gd.scrollLength == 7 || m.stateArray[3] != 100);
        assertEquals(100, m.stateArray[3]);
        assertEquals(3, m.stateArray[0]);
    }
}
