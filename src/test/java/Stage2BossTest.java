import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Stage 2 played first: sub-stage 1 fights the updatePhase mid-boss, whose setup comes with the
 * sub-stage's own loads, and sub-stage 2 reaches the stage's boss, which fires.
 */
public class Stage2BossTest {
    @Test
    public void midBossAttacksThenTheBossFires() {
        GameData g = Fight.load(2);
        MainMid m = Fight.m;
        Fight.tableEnd();
        Phone.waitFor("the mid-boss to attack", () -> m.stateArray[6] == 1 && g.phase2 != 0);
        assertEquals(1, g.bossType);
        Fight.tableEnd();
        Phone.waitFor("the boss to fire", () -> {
            for (int[] p : g.particles) if (p[0] != 0) return m.stateArray[6] == 2 && g.bossType == 6;
            return false;
        });
    }
}
