import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import org.junit.Test;

/**
 * Stage 12's three bosses: each sinks and the reload phases set up the next (initLevel, then
 * resetState for updateMode); the last one's end leads through the result screen into the
 * ending, whose scroll ends in the ranking form.
 */
public class EndingTest {
    @Test
    public void lastBossLeadsThroughTheResultScreenToTheEndingAndTheRankingForm() {
        GameData g = Fight.load(12);
        MainMid m = Fight.m;
        // Lethal hits as updatePlayerShots leaves them; state 2 as updateWaves sets it at each table end.
        Fight.run(() -> { m.stateArray[0] = 2; g.pendingExit = true; g.health = 0; g.bossState = 5; });
        Phone.waitFor("the second boss", () -> m.stateArray[6] == 1);
        assertEquals(6, g.bossType);
        Fight.run(() -> { m.stateArray[0] = 2; g.health = 0; });
        Phone.waitFor("the third boss", () -> m.stateArray[6] == 2);
        assertEquals(12, g.bossType);
        // The centre part's lethal hit, as updatePlayerShots leaves it.
        Fight.run(() -> { g.bossState = 4; g.subStep = 2; });
        Phone.waitFor("the result screen", () -> m.stateArray[0] == 110);
        assertTrue(g.stageCleared[7]);
        Phone.pressUntil("the ending", -5, () -> m.stateArray[0] == 107);
        Phone.pressUntil("the ranking form", -5, () -> Display.getDisplay(m).getCurrent() instanceof Form);
        assertFalse(g.stageCleared[7]);
    }
}
