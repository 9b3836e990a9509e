import org.junit.Test;

/** Continue with a save record shorter than the layout loadSave reads. */
public class ContinueShortSaveTest {
    @Test
    public void aShortSaveStillLeavesTheLoadAndStartsTheStage() throws Exception {
        MainMid midlet = Phone.startAtMenuWithSave(8, -7);
        Phone.press(-2);
        Phone.press(-5);
        Phone.waitFor("the stage", () -> midlet.stateArray[0] == 1);
    }
}
