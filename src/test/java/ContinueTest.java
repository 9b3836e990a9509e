import org.junit.Test;

/** With a save, down from "new game" lands on "continue", which starts the game from the save. */
public class ContinueTest {
    @Test
    public void continueHandsOverWith109() throws Exception {
        MainMid midlet = Phone.startAtMenuWithSave(64, -7);
        Phone.press(-2);
        Phone.press(-5);
        Phone.waitFor("continue", () -> midlet.stateArray[0] == 109);
        Phone.waitFor("GameData", () -> midlet.getCurrentScene() == midlet.gameData);
    }
}
