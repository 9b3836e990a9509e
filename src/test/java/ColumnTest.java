import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Stage 3's backdrop arms a column that rises in its lane and scrolls with the ground. */
public class ColumnTest {
    @Test
    public void aColumnArmedDuringAnAttackStartsInItsLane() {
        GameData g = Fight.load(3);
        Phone.waitFor("an attack under way", () -> g.active && g.attackOffsetX < -100);
        int[] offset = new int[2];
        Fight.run(() -> {
            offset[0] = g.attackOffsetX;
            Graphics gr = Image.createImage(g.screenWidth, g.screenHeight).getGraphics();
            g.frameCounter = 0;
            g.columnHeight = 0;
            // The check on every 41st frame arms one when nextRandom(10) is below 6.
            while (g.columnHeight == 0) g.drawBackground(gr);
            offset[1] = g.attackOffsetX;
        });
        assertTrue(offset[0] < 0);
        assertEquals(0, offset[1]);
    }
}
