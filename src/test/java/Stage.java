import javax.microedition.lcdui.Display;

/** Starts a new game and loads a stage through the game's own loader (state 0). */
class Stage {
    static MainMid m;
    static GameData g;

    /** Runs r on the event thread, between two paints. */
    static void run(Runnable r) {
        Display.getDisplay(m).callSerially(r);
        Phone.pause(300);
    }

    static GameData load(int stage) {
        m = Phone.start();
        Phone.press(-7);
        Phone.pressUntil("the rings to start", -5, () -> m.zoomStep > 0);
        Phone.waitFor("the main menu", () -> m.getCurrentScene() instanceof GameScreen);
        Phone.pressUntil("the new game", -5, () -> m.getCurrentScene() instanceof GameData);
        g = m.gameData;
        run(() -> {
            // Not yet allocated by the play code on this branch.
            if (g.eventFlags == null) g.eventFlags = new byte[126];
            if (g.counts == null) g.counts = new int[9];
            if (g.layout == null) g.layout = new int[2][3];
            m.stateArray[1] = stage;
            m.stateArray[6] = 0;
            g.initMenu();
            m.stateArray[0] = 0;
        });
        Phone.waitFor("the stage to load", () -> m.stateArray[0] == 1);
        return g;
    }
}
