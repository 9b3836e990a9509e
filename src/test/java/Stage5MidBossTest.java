import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Stage 5's exit leads to 502, whose sub-stage 1 fights stage 1's mid-boss: a shot on its last
 * part kills it, the fade hands over to the waves, and the stage's boss clears it with gem 5.
 */
public class Stage5MidBossTest {
    @Test
    public void theMidBossPartsAreShotThenTheWavesTheBossAndTheClear() {
        GameData g = Fight.load(5);
        MainMid m = Fight.m;
        Fight.run(() -> { g.dead = 5; g.playerX = 200; g.playerY = g.screenHeight - 10; });
        Phone.waitFor("the mid-boss", () -> m.stateArray[1] == 502 && m.stateArray[0] == 2);
        assertEquals(8, g.bossType);
        Phone.waitFor("the lethal hit on a part", () -> {
            Fight.run(() -> {
                for (int k = 0; k < 20; k++) {
                    int[] part = g.bossParts[k];
                    if (part[0] >= 2 && part[0] <= 7 && g.bossParts[part[1]][6] > 0) {
                        for (int t = 0; t < 10; t++) g.bossParts[t][6] = t == part[1] ? 1 : 0;
                        Fight.shot(part[2], part[3]);
                        return;
                    }
                }
            });
            return g.health == 0;
        });
        Phone.waitFor("the waves", () -> m.stateArray[0] == 1);
        assertTrue(g.nextWaveRow < g.waveTable.length);
        Fight.tableEnd();
        Phone.waitFor("the boss", () -> m.stateArray[6] == 2 && g.bossImages != null && g.health > 0);
        Fight.lethalHit();
        Phone.waitFor("the clear", () -> m.stateArray[0] == 110);
        assertTrue(g.stageCleared[5]);
    }
}
