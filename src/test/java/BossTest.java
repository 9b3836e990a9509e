import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import org.junit.Test;

/** Stage 0's boss fights, sinks and clears the stage; the result screen leads back to the wheel. */
public class BossTest {
    @Test
    public void bossDiesClearsTheStageAndTheResultScreenLeadsOn() throws Exception {
        GameData g = Stage.load(0);
        MainMid m = Stage.m;
        // The end of sub-stage 1's rows, as updateWaves leaves it: the boss loads at the next paint.
        Stage.run(() -> { m.stateArray[0] = 2; m.stateArray[6] = 2; g.paused2 = 1; g.pendingExit = true; });
        Phone.waitFor("the boss to fire", () -> {
            for (int[] p : g.particles) if (p[0] != 0) return true;
            return false;
        });
        assertTrue(g.health > 0 && g.bossImages != null);
        Stage.run(() -> { g.counts[0] = 2; g.counts[7] = 5; g.counts[8] = 9; g.health = 0; });
        Phone.waitFor("the sinking boss to finish", () -> g.finished);
        Phone.waitFor("the result screen", () -> m.stateArray[0] == 110);
        assertTrue(g.flags[0]);
        assertNull(g.bossImages);
        assertNotNull(m.sprites[0]);
        int saved = new DataInputStream(new ByteArrayInputStream(m.loadRecord("savestage"))).readInt();
        assertTrue(saved == m.savedValues[0] && saved != 0 && saved != 4);
        Phone.pressUntil("the wheel", -5, () -> m.stateArray[0] == 101);
        assertEquals(0, g.counts[0]);
        assertTrue(g.flags[0]);
    }
}
