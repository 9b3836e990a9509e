import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Stage 0's mid-boss (updatePhase) reads the boss health that hits lower: it fights on until a
 * lethal hit, then sinks and hands back to the waves.
 */
public class MidBossTest {
    @Test
    public void midBossFightsUntilItsHealthIsGoneThenSinks() {
        GameData g = Fight.load(0);
        MainMid m = Fight.m;
        Fight.tableEnd();
        Phone.waitFor("the mid-boss", () -> m.stateArray[0] == 2 && m.stateArray[6] == 1);
        Phone.pause(4000);
        assertTrue(g.bossState != 3 && g.bossState != 5);
        assertEquals(1, g.bossType);
        // A lethal hit, as updatePlayerShots leaves it for this boss.
        Fight.run(() -> { g.health = 0; g.bossState = 1; });
        Phone.waitFor("the mid-boss to sink", () -> g.bossState == 3);
        Phone.waitFor("the waves again", () -> m.stateArray[0] == 1 && g.bossState == 5);
        // Sub-stage 1's own rows run from the start, not from where sub-stage 0's table ended.
        assertTrue(g.nextWaveRow < g.waveTable.length);
    }
}
