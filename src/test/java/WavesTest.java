import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Stage 0's waves: a type 8 row, the quadrants the shooters aim by, and the mid-boss's rows. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WavesTest {
    static GameData g;

    @Test
    public void a_aType8RowLeavesTheSlotOfTheSameNumberAlone() {
        g = Fight.load(0);
        int row = Fight.row(8, 3, 1);
        // Row 1's group holds slots 7 to 13; its members keep their group number and sign.
        Phone.waitFor("row 1's group", () -> g.nextObjectSlot > row);
        int[] kept = new int[4];
        Fight.run(() -> {
            kept[0] = g.colOffsets[row];
            kept[1] = g.hitTimers[row];
            g.spawnEntities(row);
            kept[2] = g.colOffsets[row];
            kept[3] = g.hitTimers[row];
        });
        assertTrue(kept[0] != 0 && kept[1] != 0);
        assertEquals(kept[0], kept[2]);
        assertEquals(kept[1], kept[3]);
    }

    @Test
    public void b_aTargetBelowLeftOfABelowLeftStartIsQuadrant7() {
        assertEquals(7, g.getQuadrant(60, 240, 30, 200));
    }

    @Test
    public void c_theMidBossesLowerType3OfSubType2EntersBelowTheBottom() {
        Fight.tableEnd();
        Phone.waitFor("the mid-boss", () -> Fight.m.stateArray[0] == 2 && Fight.m.stateArray[6] == 1);
        int[] y = new int[1];
        Fight.run(() -> {
            int slot = g.nextObjectSlot;
            g.spawnEntities(Fight.row(3, 2, 2));
            y[0] = g.posY[slot];
        });
        // Table Y -20 mirrored: 20 below the bottom, moving up.
        assertEquals(g.screenHeight + 20, y[0]);
    }
}
