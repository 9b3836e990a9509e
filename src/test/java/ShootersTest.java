import static org.junit.Assert.assertEquals;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Stage 2's shooters: type 13 aims its bursts at the player, type 15 fires straight ahead. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShootersTest {
    static GameData g;

    @Test
    public void a_type13AimsItsFirstBurstDownAtAPlayerBelowIt() {
        g = Fight.load(2);
        int[] slot = new int[1];
        Fight.run(() -> {
            g.playerY = g.screenHeight - 20;
            slot[0] = g.nextObjectSlot;
            g.spawnEntities(Fight.row(13, 0, 1));
        });
        // It patrols from y 60 down, so its first burst comes with it near y 200.
        Phone.waitFor("the first burst", () -> g.hitTimers[slot[0]] > 70 || g.fireRow != 0);
        assertEquals(2, g.fireRow);
    }

    @Test
    public void b_type15sShotInAFreedSlotFliesLevel() {
        Fight.tableEnd();
        Phone.waitFor("the mid-boss to attack", () -> Fight.m.stateArray[6] == 1 && g.bossState != 0);
        int[] dy = new int[1];
        Fight.run(() -> {
            int j = g.nextObjectSlot;
            g.spawnEntities(Fight.row(15, 1, 0));
            int b = 0;
            while (g.bulletFlags[b] != 0) b++;
            // What an earlier aimed shot left in the slot.
            g.bulletVelY[b] = 3;
            // As updateEnemies fires it, once level with the player.
            g.spawnEnemyShots(g.posX[j] - 10, g.posY[j], 192, j);
            dy[0] = g.bulletVelY[b];
        });
        assertEquals(0, dy[0]);
    }
}
