/*
 * Four tests run in name order on one shared MIDlet, each starting from where the previous one
 * left off, with the game held in the static fields m and g. The first enters a stage and loses
 * the last life, then accepts a continue. The second loses it again, gives up, reaches the name
 * form and seeds an eight-entry ranking record. The third submits a name through the form's OK
 * command and waits for a fresh main menu. The last reloads the ranking and checks the new entry's
 * position.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The last life lost: the continue screen, the score screen, the name form, the ranking, the menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameOverTest {
    static MainMid m;
    static GameData g;

    /** From the main menu through the story and the stage select into a stage, in state 2. */
    static void play() {
        Stage.toPlay();
        m = Stage.m;
        g = Stage.gd;
        // Puts the game straight into state 2 rather than waiting for the stage to get there.
        m.stateArray[0] = 2;
    }

    /** The last life: energy below 0 leaves the player falling (what takeDamage sets). */
    static void loseTheLastLife() {
        // One life, negative energy and action state 101 together make a fall with no life to
        // spare, which the frame code turns into the continue screen, state 104.
        g.lives = 1;
        g.energy = -1;
        g.actionState = 101;
        Phone.waitFor("the continue screen", () -> m.stateArray[0] == 104);
        assertEquals(2, m.stateArray[2]);
    }

    @Test
    public void a_continueTakesOneAndGoesOnWithThreeLives() {
        play();
        loseTheLastLife();
        // A first game has three continues, and accepting one leaves two.
        assertEquals(3, g.continuesLeft);
        // Confirm is repeated because a single press can be missed before the exit timer starts.
        Phone.pressUntil("the continue", -5, () -> g.exitTimer > 0);
        Phone.waitFor("the stage again", () -> m.stateArray[0] == 2 && g.actionState == 0);
        assertEquals(3, g.lives);
        assertEquals(2, g.continuesLeft);
    }

    @Test
    public void b_givingUpShowsTheScoreAndAsksForAName() throws Exception {
        // The form later shows this bonus, 1230, as the score.
        g.bonus = 1230;
        loseTheLastLife();
        // Key -4 moves the choice to option 1, giving up.
        Phone.pressUntil("the second option", -4, () -> g.continueChoice == 1);
        Phone.pressUntil("the score screen", -5, () -> m.stateArray[0] == 108);
        Phone.pressUntil("the name form", -5, () -> Display.getDisplay(m).getCurrent() instanceof Form);
        Form form = (Form) Display.getDisplay(m).getCurrent();
        assertEquals("得分：1230分", ((StringItem) form.get(0)).getText());
        // Seven earlier entries from 2000 down to 800 and one of 600.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Each entry is a UTF name followed by an int score, which is the layout loadScoreTable
        // reads back in the last test.
        for (int i = 0; i < 8; i++) {
            out.writeUTF("P" + i);
            out.writeInt(2000 - 200 * i);
        }
        m.saveRecord(bytes.toByteArray(), "ranking");
    }

    @Test
    public void c_okSavesTheNameAndTheGameEndsInAFreshMenu() {
        m.nameField.setString("Ann");
        // Calls the command handler directly, as the form's OK soft key would.
        m.commandAction(m.okCommand, Display.getDisplay(m).getCurrent());
        assertEquals(105, m.stateArray[0]);
        Phone.waitFor("the game's canvas", () -> Display.getDisplay(m).getCurrent() == m.getCanvas());
        // The confirmation screen for the saved name stays in state 105 until confirm is pressed.
        Phone.pressUntil("the saved name confirmed", -5, () -> m.stateArray[0] != 105);
        Phone.waitFor("the main menu", () -> m.getCurrentScene() instanceof GameScreen);
        Phone.waitFor("a fresh state", () -> m.stateArray[2] == 0);
    }

    @Test
    public void d_theRankingHoldsTheNewEntryInItsPlace() {
        m.names = new String[9];
        m.loadScoreTable();
        // 1230 falls between P3's 1400 and P4's 1200, so Ann takes index 4 and P4 to P6 move down
        // one place, which puts P6 at index 7.
        assertEquals("P3", m.names[3]);
        assertEquals("Ann", m.names[4]);
        assertEquals(1230, m.scores[4]);
        assertEquals("P6", m.names[7]);
    }
}
