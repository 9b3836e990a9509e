/*
 * Runs as one ordered sequence from a start with no save and sound off. Each test begins on the
 * main menu that the previous test returned to through waitForMenu. The ranking test writes eight
 * name-and-score entries straight into the store before opening the screen, and checks that the
 * last one is read back. The final test starts a new game and checks that a 32-byte stage record
 * was written.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Sound off, then the menu items that come back to the menu, then a new game with no save. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
    @Test
    public void a_soundOffTitleAndRingsLeadToTheMainMenu() {
        // Taken before startAtMenu moves past the splash, so that the later check can see it
        // released its logos.
        SplashScene splash = (SplashScene) Phone.start().getCurrentScene();
        MainMid midlet = Phone.startAtMenu(-7);
        assertNull(splash.logos); // the logo sequence let go of its images
        assertSame(GameData.class, midlet.gameData.getClass());
        assertEquals(0, midlet.soundOn);
        assertEquals(65536, MainMid.sineTable[64]);
    }

    @Test
    public void b_helpPagesOverTheIntroTexts() {
        Phone.press(-2); // no save: down skips "continue", 0 -> 2
        Phone.press(56);
        Phone.press(-2);
        Phone.open(-5);
        assertEquals(3, Phone.menu().subScreen);
        Phone.press(-4);
        Phone.press(-6);
        Phone.press(-5); // stays on the last of three pages
        Phone.press(-1);
        assertEquals(1, Phone.menu().pageIndex);
        Phone.press(-7);
        Phone.waitForMenu();
    }

    @Test
    public void c_rankingReadsTheRecord() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Names p0 to p7 with scores falling from 800 by 100, so entry 7 is "p7" with 800 - 7 *
        // 100 = 100.
        for (int i = 0; i < 8; i++) {
            out.writeUTF("p" + i);
            out.writeInt(800 - i * 100);
        }
        // Stored before the screen opens, so the ranking screen reads it as it appears.
        Phone.store("ranking").addRecord(bytes.toByteArray(), 0, bytes.size());
        Phone.press(-2);
        Phone.open(-5);
        assertEquals(5, Phone.menu().subScreen);
        assertEquals("p7", Phone.midlet.names[7]);
        assertEquals(100, Phone.midlet.scores[7]);
        // A single -7 may be ignored while the screen scrolls in, so it is repeated until the
        // scroll turns back.
        Phone.pressUntil("the ranking closing", -7, () -> Phone.menu().scrollDirection < 0);
        Phone.waitForMenu();
    }

    @Test
    public void d_aboutPagesOverThePublisherInfo() {
        Phone.press(54);
        Phone.open(-5);
        assertEquals(8, Phone.menu().subScreen);
        Phone.press(56);
        Phone.press(52);
        Phone.press(-6);
        assertEquals(1, Phone.menu().pageIndex);
        Phone.press(-7);
        Phone.waitForMenu();
    }

    @Test
    public void e_newGameWithoutSaveWritesSavestageAndStarts() throws Exception {
        MainMid midlet = Phone.midlet;
        Phone.press(-2);
        Phone.press(-2); // 7 wraps to 0
        Phone.press(-5);
        Phone.waitFor("the new game", () -> midlet.stateArray[0] == 100);
        Phone.waitFor("GameData", () -> midlet.getCurrentScene() == midlet.gameData);
        // Without a save, no confirm prompt comes up, and the stage record is written at its full
        // 32 bytes.
        assertEquals(32, Phone.store("savestage").getRecord(1).length);
    }
}
