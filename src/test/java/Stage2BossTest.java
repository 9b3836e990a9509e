import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Stage 2 played first: sub-stage 1 fights the updatePhase mid-boss, whose setup comes with the
 * sub-stage's own loads; a shot kills it, the sub-stage's waves play, and sub-stage 2 reaches the
 * stage's boss, which fires.
 */
public class Stage2BossTest {
    @Test
    public void midBossIsShotDeadThenTheWavesAndTheBossFire() {
        GameData g = Fight.load(2);
        MainMid m = Fight.m;
        Fight.tableEnd();
        Phone.waitFor("the mid-boss to attack", () -> m.stateArray[6] == 1 && g.bossState != 0);
        assertEquals(1, g.bossType);
        Fight.run(() -> g.health = 12);
        Phone.waitFor("the lethal hit", () -> {
            Fight.run(() -> Fight.shot(g.bossX - 20, g.bossY + 25));
            return g.health == 0;
        });
        Phone.waitFor("the waves again", () -> m.stateArray[0] == 1 && g.bossState == 5);
        assertTrue(g.nextWaveRow < g.waveTable.length);
        Fight.tableEnd();
        Phone.waitFor("the boss to fire", () -> {
            for (int[] p : g.particles) if (p[0] != 0) return m.stateArray[6] == 2 && g.bossType == 6;
            return false;
        });
    }
}
