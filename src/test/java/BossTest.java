import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import org.junit.Test;

/**
 * Stage 4 played first: its waves live on with no boss set up; at the table's end its boss loads,
 * fights, sinks and clears the stage; the result screen leads back to the wheel.
 */
public class BossTest {
    @Test
    public void wavesThenTheBossDiesClearsTheStageAndTheResultScreenLeadsOn() {
        GameData g = Fight.load(4);
        MainMid m = Fight.m;
        Phone.waitFor("a live enemy", () -> {
            for (int i = 0; i < g.objectCount; i++) if (g.alive[i] > 0) return true;
            return false;
        });
        Phone.pause(6000);
        assertTrue(m.stateArray[0] == 1 && !g.stageCleared[4]);
        Fight.tableEnd();
        Phone.waitFor("the boss to fire", () -> {
            for (int[] p : g.particles) if (p[0] != 0) return true;
            return false;
        });
        assertTrue(g.health > 0 && g.bossImages != null);
        Fight.run(() -> { g.counts[0] = 2; g.counts[7] = 5; g.counts[8] = 9; g.health = 0; });
        Phone.waitFor("the sinking boss to finish", () -> g.finished);
        Phone.waitFor("the result screen's panel", () -> m.stateArray[0] == 110 && m.sprites[14] != null);
        assertTrue(g.stageCleared[4]);
        assertNull(g.bossImages);
        int saved = ByteBuffer.wrap(m.loadRecord("savestage")).getInt(4 * 4);
        assertTrue(saved == m.savedValues[4] && saved != 0 && saved != 4);
        Phone.pressUntil("the wheel", -5, () -> m.stateArray[0] == 101);
        assertEquals(0, g.counts[0]);
        assertTrue(g.stageCleared[4]);
    }
}
