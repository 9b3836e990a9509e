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
        GameData g = Stage.load(4);
        MainMid m = Stage.m;
        // The end of the stage's rows, as updateWaves leaves it: the boss loads at the next paint.
        Stage.run(() -> { m.stateArray[0] = 2; m.stateArray[6] = 2; g.paused2 = 1; g.pendingExit = true; });
        Phone.waitFor("the boss to fire", () -> {
            for (int[] p : g.particles) if (p[0] != 0) return true;
            return false;
        });
        assertTrue(g.health > 0 && g.bossImages != null);
        Stage.run(() -> { g.counts[0] = 2; g.counts[7] = 5; g.counts[8] = 9; g.health = 0; });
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
