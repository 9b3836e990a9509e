/*
 * Four tests run in name order on one MIDlet, carrying midlet and game between them. The first
 * goes from the main menu through the story, where holding key 53 speeds up the text, and through
 * the dialogue to the stage select. The second turns the wheel both ways and checks that a won gem
 * is refused before starting the next stage. The third checks the finished load. The fourth moves
 * the player, changes the fire mode, waits for a kill and lays a bullet on the player to check the
 * hit.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A new game from the main menu, one step per test on the same MIDlet: story and dialogue, stage
 * select, loading, play.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
    static MainMid midlet;
    static GameData game;

    /**
     * Holds the key down for millis so that many frames see it pressed, then releases it and waits
     * briefly so the release is taken.
     */
    static void hold(int keyCode, long millis) {
        Phone.canvas().keyPressed(keyCode);
        Phone.pause(millis);
        Phone.canvas().keyReleased(keyCode);
        Phone.pause(100);
    }

    @Test
    public void step1StoryScrollsFasterOnFiveAndTheDialogueAdvancesOnConfirm() {
        midlet = Phone.startAtMenu(-7);
        Phone.pressUntil("the story", -5, () -> midlet.getCurrentScene() instanceof GameData);
        game = midlet.gameData;
        assertEquals(100, midlet.stateArray[0]);
        int page = game.introPage;
        int frame = game.frameCounter;
        hold(53, 1000);
        // Unheld the text moves one page every fifth frame; held, two pages a frame.
        assertTrue(game.introPage - page > game.frameCounter - frame);
        Phone.pressUntil("the dialogue", -5, () -> midlet.stateArray[0] == 102 && game.dialogueLine > 0);
        int line = game.dialogueLine;
        Phone.press(-5);
        // Each confirm advances the dialogue by exactly one line.
        assertEquals(line + 1, game.dialogueLine);
        Phone.pressUntil("the stage select", -5, () -> midlet.stateArray[0] == 101);
    }

    @Test
    public void step2TheWheelTurnsBothWaysAndAWonGemIsRefused() {
        int gem = game.selectedIndex;
        Phone.press(-4);
        // Key -4 turns the wheel forward modulo 6, so gem 5 goes to 0, and key 52 turns it back.
        assertEquals((gem + 1) % 6, game.selectedIndex);
        Phone.press(52);
        assertEquals(gem, game.selectedIndex);
        game.stageCleared[gem] = true;
        Phone.press(-5);
        // Confirm on a won gem leaves the game in the stage select, state 101.
        assertEquals(101, midlet.stateArray[0]);
        Phone.press(54);
        Phone.press(-5);
        assertEquals(0, midlet.stateArray[0]);
        // Confirm on the next gem starts the load in state 0, with stateArray[1] holding the
        // chosen stage.
        assertEquals((gem + 1) % 6, midlet.stateArray[1]);
    }

    @Test
    public void step3TheBarFillsWhileTheStageLoads() {
        Phone.waitFor("the stage", () -> midlet.stateArray[0] == 1);
        // Once loading has finished, the bar's fade level is 47.
        assertEquals(47, game.fadeLevel);
        assertNotNull(game.sprites[0]);
        assertNotNull(game.monsterImages);
        assertTrue(game.layout.length > 0);
    }

    @Test
    public void step4ThePlayerMovesShootsKillsAndIsHurt() {
        int x = game.playerX;
        int y = game.playerY;
        // Key 54 moves the player right and key 51 moves it up, where y gets smaller.
        hold(54, 400);
        assertTrue(game.playerX > x);
        hold(51, 400);
        assertTrue(game.playerY < y);
        int mode = game.fireMode;
        Phone.press(53);
        // Key 53 cycles the fire mode modulo 3.
        assertEquals((mode + 1) % 3, game.fireMode);
        Phone.press(-5);
        Phone.press(-5);
        Phone.waitFor("a kill", () -> game.killCount > 0);
        // An enemy bullet laid on the player: the frame code takes it off energy.
        Phone.waitFor("the player to stand", () -> game.actionState == 0);
        int energy = game.energy;
        game.bulletPosX[0] = game.playerX - 3;
        game.bulletPosY[0] = game.playerY - 3;
        // The bullet is placed 3 pixels left of and above the player's point, and flag 1 makes it
        // live.
        game.bulletFlags[0] = 1;
        Phone.waitFor("the hit", () -> game.energy < energy);
    }
}
