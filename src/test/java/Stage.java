/** Reaches a running stage and keys it, for the tests that start from play. */
class Stage {
    static MainMid m;
    static GameData gd;

    /** From the start through the title, the main menu's new game and the story to a stage. */
    static void toPlay() {
        gd = Fight.toStory();
        m = Fight.m;
        gd.introPage = 50; // skips the story's scroll
        Phone.pressUntil("a running stage", -5, () -> m.stateArray[0] == 1);
    }

    /** A key in play, which updateAction's handleInput takes. */
    static void playKey(int key) {
        Phone.pressUntil("the key taken", key, () -> m.stateArray[0] != 1);
    }

    /** Picks in-game menu entry e, which shows overlay o, and waits for the overlay's scroll. */
    static void entry(int e, int o) {
        Phone.waitFor("the menu's scroll", () -> gd.scrollLength == 7);
        Phone.pressUntil("entry " + e, -2, () -> gd.pauseCursor == e);
        Phone.pressUntil("overlay " + o, -5, () -> m.stateArray[3] == o);
        Phone.waitFor("the overlay's scroll", () -> gd.scrollLength == 7);
    }

    /** Rolls an overlay's scroll up with -7, back to the menu. */
    static void closeOverlay() {
        Phone.pressUntil("the overlay closing", -7, () -> gd.scrollDirection < 0 || m.stateArray[3] == 0);
        Phone.waitFor("the menu", () -> m.stateArray[3] == 0);
    }
}
