import org.junit.Test;

/** The continue screen over stage 2's own scene takes its confirm and goes on with the stage. */
public class ContinueScreenTest {
    @Test
    public void continueOnStage2() {
        GameData g = Fight.load(2);
        MainMid m = Fight.m;
        Fight.run(() -> { g.lives = 1; g.energy = -1; g.actionState = 101; });
        Phone.waitFor("the continue screen", () -> m.stateArray[0] == 104);
        Phone.pressUntil("the continue", -5, () -> g.exitTimer > 0);
        Phone.waitFor("the stage again", () -> m.stateArray[0] == 1 && g.lives == 3);
    }
}
