import static org.junit.Assert.assertEquals;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A life lost: the fall, the respawn and its penalty; with no continues left, straight to the score. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LivesTest {
    @Test
    public void a_aFallCostsALifeAndTheRespawnCostsALevelOfScore() {
        GameOverTest.play();
        GameData g = GameOverTest.g;
        g.score = 1000; // level 2 on the HUD, so the respawn takes the 200 of level 1
        g.energy = -1;
        g.actionState = 101;
        Phone.waitFor("the respawn", () -> g.actionState == 103);
        assertEquals(2, g.lives);
        assertEquals(100, g.energy);
        Phone.waitFor("play again", () -> g.actionState == 0);
        assertEquals(800, g.score);
        assertEquals(2, GameOverTest.m.stateArray[0]);
    }

    @Test
    public void b_withNoContinuesLeftTheLastLifeGoesToTheScore() {
        GameOverTest.g.continuesLeft = 0;
        GameOverTest.g.lives = 1;
        GameOverTest.g.energy = -1;
        GameOverTest.g.actionState = 101;
        Phone.waitFor("the score screen", () -> GameOverTest.m.stateArray[0] == 108);
    }
}
