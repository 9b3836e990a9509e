import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import org.junit.Test;

/**
 * Stage 4's boss (played first, so no earlier boss set hp) loads, fights, sinks and clears the
 * stage; the result screen leads back to the wheel.
 */
public class BossTest {
    @Test
    public void bossDiesClearsTheStageAndTheResultScreenLeadsOn() {
        GameData g = Fight.load(4);
        MainMid m = Fight.m;
        Fight.tableEnd();
        Phone.waitFor("the boss to fire", () -> {
            for (int[] p : g.particles) if (p[0] != 0) return true;
            return false;
        });
        assertTrue(g.health > 0 && g.bossImages != null);
        Fight.run(() -> { g.counts[0] = 2; g.counts[7] = 5; g.counts[8] = 9; g.health = 0; });
        Phone.waitFor("the sinking boss to finish", () -> g.finished);
        Phone.waitFor("the result screen's panel", () -> m.stateArray[0] == 110 && m.sprites[14] != null);
        assertTrue(g.flags[4]);
        assertNull(g.bossImages);
        int saved = ByteBuffer.wrap(m.loadRecord("savestage")).getInt(4 * 4);
        assertTrue(saved == m.savedValues[4] && saved != 0 && saved != 4);
        Phone.pressUntil("the wheel", -5, () -> m.stateArray[0] == 101);
        assertEquals(0, g.counts[0]);
        assertTrue(g.flags[4]);
    }
}
