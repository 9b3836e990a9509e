import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * At shot level 1 the player fires whatever frameCounter is set to, odd (73, a boss's death) or
 * even (50, a load's end).
 */
public class ShotLevelTest {
    static int shotsAfter(GameData g, int frame) {
        Fight.run(() -> {
            Arrays.fill(g.eventFlags, (byte) 0);
            g.fireTick = 0;
            g.frameCounter = frame;
        });
        int shots = 0;
        for (byte b : g.eventFlags) if (b != 0) shots++;
        return shots;
    }

    @Test
    public void levelOneFiresAfterAnOddAndAnEvenFrameCounter() {
        GameData g = Fight.load(0);
        Phone.waitFor("the player to stand", () -> g.actionState == 0);
        Fight.run(() -> { g.score = 260; g.weapons[0] = 0; g.fireMode = 0; });
        assertTrue(shotsAfter(g, 73) > 0);
        assertTrue(shotsAfter(g, 50) > 0);
    }
}
