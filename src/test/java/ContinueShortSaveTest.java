import org.junit.Test;

/** Continue with a save record shorter than the layout loadSave reads. */
public class ContinueShortSaveTest {
    @Test
    public void aShortSaveStillLeavesTheLoadAndStartsTheStage() throws Exception {
        Phone.start();
        Phone.store("save").addRecord(new byte[8], 0, 8);
        MainMid midlet = Phone.startAtMenu(-7);
        Phone.press(-2);
        Phone.press(-5);
        Phone.waitFor("the stage", () -> midlet.stateArray[0] == 1);
    }
}
