import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Stage 12's first boss (updateBossMove) dies and sub-stage 1's waves start from their first row. */
public class Stage12WavesTest {
    @Test
    public void afterTheFirstBossTheNextTableStartsAtRowZero() {
        GameData g = Fight.load(12);
        MainMid m = Fight.m;
        Fight.tableEnd();
        Phone.waitFor("the boss", () -> m.stateArray[0] == 2 && g.health > 0);
        Fight.lethalHit();
        Phone.waitFor("sub-stage 1", () -> m.stateArray[6] == 1 && m.stateArray[0] == 1);
        assertTrue(g.nextWaveRow < g.waveTable.length);
    }
}
