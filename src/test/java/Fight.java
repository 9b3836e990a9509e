import javax.microedition.lcdui.Display;

/** Starts a new game and loads a chosen stage through the game's own loader (state 0). */
class Fight {
    static MainMid m;
    static GameData g;

    /** Runs r on the event thread, between two paints. */
    static void run(Runnable r) {
        Display.getDisplay(m).callSerially(r);
        Phone.pause(300);
    }

    /** Ends the loaded table's rows, as if all had spawned: the next frame moves the stage on. */
    static void tableEnd() {
        run(() -> { g.nextWaveRow = g.waveTable.length; g.timer = 0; g.appTimer = 99; });
    }

    /** Lays a still player shot (damage 12) at x, y, for the next frame's hit tests. */
    static void shot(int x, int y) {
        g.eventFlags[0] = 2;
        g.enemyX[0] = x;
        g.enemyY[0] = y;
        g.particleVelX[0] = 0;
        g.enemyVelY[0] = 0;
    }

    /** The index of the first row of the loaded wave table that reads type, sub-type, flag. */
    static int row(int type, int sub, int flag) {
        for (int r = 0; ; r++) {
            int[] t = g.layout[r];
            if (t[0] == type && t[1] == sub && t[2] == flag) return r;
        }
    }

    /** A lethal hit on an updateBossMove boss, as updatePlayerShots leaves it. */
    static void lethalHit() {
        run(() -> { g.health = 0; g.bossState = 5; });
    }

    /** From the start through the title and the main menu's new game to the story. */
    static GameData toStory() {
        m = Phone.startAtMenu(-7);
        // One press: a second, held unread through the menu's fade, stays pending in GameScreen
        // and picks new game when play returns to the title.
        Phone.press(-5);
        Phone.waitFor("the story", () -> m.getCurrentScene() instanceof GameData);
        return g = m.gameData;
    }

    static GameData load(int stage) {
        toStory();
        run(() -> {
            m.stateArray[1] = stage;
            m.stateArray[6] = 0;
            g.initMenu();
            m.stateArray[0] = 0;
        });
        Phone.waitFor("the stage to load", () -> m.stateArray[0] == 1);
        return g;
    }
}
