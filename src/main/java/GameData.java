/*
 * Holds the whole game's state as one Scene: sprite image arrays, parallel arrays for enemies,
 * bullets, particles, effects and drops, fixed lookup tables, and player stats. update() is the
 * entry loop. It calls initGame to allocate the per-run arrays and reset stats, and runs
 * resetStage when state slot 0 is 100. It then waits for each frame and repaints, loading a save
 * while slot 0 is 109, and it releases everything and returns once slot 5 turns 0. The shared
 * game.stateArray slots are how this code and the engine hand control back and forth: slot 0
 * selects the mode (100, 102 and 109 appear here), slot 4 tracks intro progress and slot 5 keeps
 * the loop alive. drawIntro scrolls the story text and, when slot 4 reaches 3, switches to mode
 * 102 via setupStageSelect, which loads the stage-select sprites and builds the stage order.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameData extends Scene {
    /**
     * Null from the constructor until initGame fetches the engine, so no method that touches game
     * may run before initGame.
     */
    private MainMid game;
    private Canvas canvas;
    private boolean repaintPending;
    Image[] charImages;
    Image[] enemyImages;
    Image[] itemImages;
    Image[] bossImages;
    Image[][] enemyFrames;
    Image[] bulletImages2;
    Image[][] bossFrames;
    Image[] bgImages;
    /**
     * One-element array created in initGame; element 0 is cleared by resetStage and restored by
     * loadSave.
     */
    int[] actionTimers;
    int viewX;
    int viewY;
    int viewWidth;
    int viewHeight;
    int scrollY;
    Font bigFont;
    int selectedIndex;
    int menuIndex;
    /**
     * Holds an absolute time after setDeadline, but nextRandom also uses it as its seed and
     * overwrites it on every call.
     */
    long deadlineMillis;
    Random rng;
    int phase = 0;
    String text;
    String dialogText;
    int lineChars;
    int lineIndex;
    int charIndex;
    int sceneStep;
    int enemyCount;
    int hitCount;
    int animFrame3 = 0;
    int[] enemyX;
    int[] enemyY;
    int[] enemyHp;
    int[] enemyType2;
    byte[] enemyState;
    byte[] enemyMode;
    byte[] enemyDir;
    byte bgmId;
    byte sfxId;
    int frameDelay;
    final int[] damageTable = {0, 1, 12, 20, 36, 56, 1, 12, 20, 36, 56, 4, 4};
    /**
     * Each row is one rectangle as x, y, width, height; rows 6 to 10 repeat rows 1 to 5 with width
     * and height swapped at y 41, and rows 11 and 12 repeat rows 1 and 6.
     */
    final short[][][] frameRects = {{{0, 0, 0}}, {{0, 0, 13, 11}}, {{13, 0, 24, 19}}, {{37, 0, 35, 25}},
            {{72, 0, 40, 31}}, {{112, 0, 54, 41}}, {{0, 41, 11, 13}}, {{11, 41, 19, 24}}, {{30, 41, 25, 35}},
            {{55, 41, 31, 40}}, {{86, 41, 41, 54}}, {{0, 0, 13, 11}}, {{0, 41, 11, 13}}};
    int screenWidth;
    int screenHeight;
    int score;
    int coins;
    int bonus;
    int lives;
    int animTick;
    boolean canHitTarget;
    int frameCounter;
    int introPage;
    /**
     * Indexes 0 to 5 are per-stage flags and index 6 is set by setupStageSelect once all six are
     * set; loadSave reads flags.length booleans, so the array size is part of the save layout.
     */
    boolean[] flags;
    boolean spinning;
    /**
     * setupStageSelect writes only indexes 0 to 5.
     */
    int[] order = new int[8];
    int[] counts;
    int[] delays = {120, 60, 30};
    boolean paused;
    int chargeTime;
    byte chargeLevel;
    Image[] effectImages;
    int sceneTimer;
    int camX;
    int boardHeight;
    int bossHp;
    int boardWidth;
    int bossY2;
    int bossPhase;
    int bossTimer;
    int bossDir;
    int shakeTimer;
    int[] itemIds;
    int itemCount;
    int itemTimer;
    int fadeLevel;
    int cursor;
    int offsetY;
    boolean active;
    boolean flipped;
    int enemyCount2;
    int enemyLane;
    int animStep;
    int attackOffsetX;
    int invulnTimer;
    int deathTimer;
    int[] entities;
    boolean bossKilled;
    int scoreDelta;
    byte musicVolume;
    byte soundVolume;
    int[][] bounceOffset = new int[2][2];
    int dropType = 0;
    /**
     * Drop slots have a fixed capacity of 50; the four drop arrays share one index.
     */
    byte[] dropActive = new byte[50];
    int[] dropX = new int[50];
    int[] dropY = new int[50];
    int[] dropFrame = new int[50];
    int[][] frameTable = {{0, 0, 0}, {1, 0, 0}, {2, -1, 0}, {3, -4, 0}, {4, 0, 0}, {5, -1, 0}, {6, 0, 2},
            {7, 0, 2}};
    int[] frameData = new int[3];
    int[] shopItems = new int[2];
    int scrollX = 0;
    int frameIndex;
    int killCount;
    byte[] effectTimers = new byte[32];
    int[] effectX = new int[32];
    int[] coords = new int[32];
    byte[] effectType2 = new byte[32];
    final short[][] sceneSpans = {{0, 0, 2, 24}, {72, 0, 3, 24}, {0, 24, 3, 60}, {0, 0, 5, 0}, {0, 0, 2, 0},
            {0, 0, 3, 0}, {0, 0, 4, 0}, {0, 0, 5, 0}, {0, 0, 6, 0}, {0, 0, 7, 0}, {0, 0, 8, 0}, {0, 0, 9, 0},
            {0, 0, 2, 0}, {0, 0, 3, 0}, {0, 0, 4, 0}, {0, 0, 5, 0}, {0, 0, 6, 0}, {0, 0, 7, 0}, {0, 0, 8, 0},
            {0, 0, 9, 0}, {0, 0, 10, 0}, {0, 0, 2, 0}, {0, 0, 3, 0}, {0, 0, 9, 0}, {0, 0, 10, 0}, {0, 0, 2, 0},
            {0, 0, 3, 0}, {0, 0, 4, 0}, {0, 0, 5, 0}, {0, 0, 6, 0}, {0, 0, 7, 0}, {0, 0, 8, 0}, {0, 0, 9, 0},
            {0, 0, 10, 0}, {0, 0, 2, 0}, {0, 0, 3, 0}, {0, 0, 4, 0}, {0, 0, 5, 0}, {0, 0, 6, 0}};
    byte actionState;
    byte actionFrames;
    int energy;
    int barLevel;
    boolean levelUp = false;
    int choiceIndex;
    int experience = 0;
    int difficulty = 10;
    /**
     * Thresholds only rise, and the gaps between them are 200, 500, 1000, 2000 and 4000.
     */
    int[] expThresholds = {0, 200, 700, 1700, 3700, 7700};
    final short[][] pathPoints2 = {{0, 0}, {0, -10}, {-10, 0}, {-5, -5}, {0, 10}, {0, 0}, {-5, 5}, {5, 5},
            {10, 0}, {5, -5}, {0, 0}, {0, 0}, {224, 258}};
    int stageIndex;
    int stageCount = 0;
    /**
     * resetStage fills the first three bytes, and loadSave reads all six from the record.
     */
    byte[] saveBytes = new byte[6];
    int targetX;
    int targetY;
    int particleCount = 0;
    int particleIndex = 0;
    /**
     * Particle arrays share one index with room for 32 entries.
     */
    int[] particleX = new int[32];
    int[] particleY = new int[32];
    int[] particleDx = new int[32];
    int[] particleDy = new int[32];
    int[] particleLife = new int[32];
    int[] particleType = new int[32];
    int[] particleFrame = new int[32];
    int[] particleColor = new int[32];
    int[] particleState = new int[32];
    int[] spawnOffsets = {140, 350, 140, 350, 0, 0};
    /**
     * The outer index picks a set, and row width depends on the set (7, 8, 5, 3 and others), with
     * several sets empty, so code walking a set cannot assume a fixed row length.
     */
    int[][][] sceneData = {{{270, 65, 7, 29, 0, -4, 0}, {200, -30, 7, 0, -29, 0, 4}, {0, 65, 7, -29, 0, 4, 0},
            {0, 0, 7, -29, -29, 2, 3}, {270, 160, 7, 29, 0, -4, 0}, {0, 160, 7, -29, 0, 4, 0}},
            {{270, 65, 7, 50, 0, -4, 0, 202}, {0, 65, 7, -50, 0, 4, 0, 53}, {270, 250, 7, 50, 0, -4, 0, 164},
            {270, 65, 3, 0, 65, -5, 0, 0}, {270, 45, 5, 0, 43, -5, 0, 0}, {270, 38, 6, 40, 37, -5, 0, 0}},
            {{270, 65, -4, 0, 180}, {190, -20, 0, 4, 80}, {270, 130, -4, 0, 180}},
            {{30, -2, 200}, {130, -2, 240}, {230, -2, 200}},
            {{46, -37, 180, -2, 98, 350, 163, 320}, {46, -37, 240, -2, 86, 320, 162, 350},
            {250, -30, 270, 0, 86, 320, 164, 350}, {151, -30, 260, 37, 112, 350, 240, 320},
            {120, -20, 250, 59, 91, 330, 270, 164}, {63, -20, 240, -60, 250, 60, 270, 170},
            {74, 320, 240, 350, 250, 170, 270, 60}, {83, 350, 183, 330, 260, 140, 240, 55}},
            {{272, 65, -4, 180}, {-32, 65, 4, 60}, {272, 130, -4, 180}, {-32, 130, 4, 60}},
            {{43, 1, -2, 6, 0}, {86, 1, -2, 6, 1}, {129, 1, -2, 0, 2}, {172, -1, -2, -6, 3}, {215, -1, -2, -6, 4}},
            {{280, 195, -6, -4, -130}, {-30, 195, 6, -4, -130}, {280, 130, -6, 0, 0}, {-30, 130, 6, 0, 0},
            {-30, 65, 6, 4, 130}, {280, 65, -6, 0, 130}}, {{279, 239, 178, 144, 186, 237, 296}}, new int[0][],
            new int[0][], new int[0][], new int[0][],
            {{265, 49, -6, 32, 28, 5}, {265, 134, -6, 32, 28, 5}, {265, 77, -6, 0, 56, 3}, {265, 49, -6, 0, 56, 4},
            {415, 162, -6, -32, -28, 5}, {265, 34, -6, 0, 38, 6}}, new int[0][], {{65, 195}, {160}, {50, 85, 180, 215}},
            new int[0][]};
    int[][] layout;
    int[] layoutRow;
    boolean[][] tileFlags;
    int[][] tileGrid;
    int[][][] tileLayers;
    int tileCount;
    boolean pendingExit = false;
    int pathIndex = 0;
    int pathStep = 0;
    int monsterCount = 0;
    int timer = 0;
    int[] monsterIds;
    int appTimer = 0;
    Image[] uiImages;
    boolean showHelp;
    boolean showMenu;
    int menuTimer = 0;
    int menuStep = 0;
    int menuScroll = 0;
    byte[] inventory;
    int itemX;
    int itemY;
    int itemWidth;
    int itemHeight;
    int itemPrice;
    byte itemKind;
    byte itemSlot;
    int[] prices;
    int[] upgradeCosts = {1200, 3200, 3200, 5600, 3200, 3200, 4800, 1600};
    int[] itemLimits = {1, 1, 32, 64, 10, 100, 10, 20, 20, 20, 1, 1, 1, 3, 20};
    int[][] shopGrid;
    byte shopPage;
    int shopCursor;
    int shopScroll;
    boolean[] unlocked = new boolean[5];
    int[][] waves;
    int waveIndex;
    int[][][] waveData;
    int[] waveTimers;
    int waveCount = 0;
    boolean firstFrame = true;
    int bgOffset = 0;
    int bgStep = 0;
    /**
     * Sized 768 to match the first dimension of cellFlags.
     */
    int[] mapCells = new int[768];
    int mapLength;
    int[][][] moveOffsets = {{{0, 0, 0, -6, 0, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {-2, -6, -2, 1, -2, -1, -2, 6, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -6, 0, 6, 0, 0},
            {0, 0, -2, -3, -2, 3, 0, 0, 0, -6, 0, 0, 0, 0, 0, 6}, {0, -3, 0, 0, 0, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, -6, 0, 0, 0, 6, 0, 0}}, {new int[0]}, new int[0][], new int[0][], new int[0][]};
    int moveIndex;
    int creditX;
    int creditY;
    int[] bulletX;
    int[] bulletY;
    int[] bulletDx;
    int[] bulletDy;
    int[] bulletType;
    int[] bulletFrame;
    int[] bulletState;
    int[][] bulletPaths;
    int[] bulletOwners;
    int bulletHead = 0;
    int bulletTail = 0;
    int[] bulletCounts = new int[2];
    int[] dropSteps = {-1, -2, -3, -4, -5, -6, 0};
    boolean[][] cellFlags = new boolean[768][2];
    int cellIndex = 0;
    int[][] enemyStats = {{10, 0}, {10, 5}, {30, 5}, {40, 10}, {50, 0}, {30, 5}, {30, 0}, {30, 0}, {20, 0}, {30, 0},
            {10, 0}, {10, 5}, {50, 0}, {20, 0}, {10, 0}, {10, 5}, {10, 0}};
    byte[][] enemySizes = {{20, 20}, {48, 20}, {30, 30}, {33, 33}, {34, 32}, {30, 30}, {37, 22}, {28, 28}, {1, 1},
            {20, 20}, {48, 20}, {1, 1}, {28, 28}, {1, 1}, {20, 20}, {20, 20}, {20, 20}};
    int[][][] motionTables = {{{-2, 0, -2, 1, -2, 2, -2, 3, -2, 4, -2, 5, -2, 6},
            {2, 0, 2, -1, 2, -2, 2, -3, 2, -4, 2, -5, 2, -6}, {-2, 0, -2, 1, -2, 2, -2, 3, -2, -1, -2, -2, -2, -3}},
            {{176, 160, 144}, {176, 192, 208}, {208, 224, 240}},
            {{192, 176, 160, 144, 208, 224}, {160, 176, 192, 208, 224}, {192, 208, 224, 240, 176, 160}},
            {{177, 160, 144, 192, 210, 224, 240}}};
    byte[] monsterTypes;
    int[] monsterX;
    int[] monsterY;
    int[] monsterHp;
    int[] monsterDx;
    int[] monsterDy;
    int[] monsterTimer;
    byte[] monsterState;
    int[][][] monsterPaths;
    int[] shotX;
    int[] shotY;
    int[] shotDx;
    int[] shotDy;
    int[] shotType;
    int[] shotTimer;
    int[] shotFrame;
    int[] shotState;
    boolean attackDone;
    byte attackType;
    byte attackStep;
    int attackX;
    int attackY;
    int attackPower;
    int[] posList;
    int[] posList2;
    int[] tileMap;
    int[] creditSpeeds;
    int[] creditFlags;
    byte[] effectType;
    byte[] effectState;
    byte[][] hitSizes = {{20, 15}, {25, 15}, {15, 15}, {20, 20}, {12, 12}, {12, 12}, {12, 12}, {10, 10}, {10, 10},
            {10, 10}, {30, 30}, {30, 30}, {30, 30}, {30, 30}, {30, 30}, {30, 30}};
    boolean hitShown = false;
    int[] stageScores = new int[5];
    byte[] frameStarts = {0, 2, 3, 4, 5, 6, 7, 8, 12, 16, 20, 2, 2, 32, 39, 2, 44};
    byte[] bulletSizes = {7, 11};
    int[][] weaponOffsets = {{-3, -11, 0, 0, -2, 7}, {0, 0, 0, 4}};
    int weaponTimer;
    byte weaponType;
    int eventCount = 0;
    /**
     * Fixed capacity of 512 events with six ints each.
     */
    int[][] events = new int[512][6];
    byte[] eventFlags;
    int eventIndex;
    byte eventState;
    int eventTimer;
    int bossStep = 0;
    byte bossMode = 0;
    int[] bossData;
    int bossCounter;
    byte bossFrame;
    byte bossAttack;
    byte bossAnim;
    int bossX;
    int bossY;
    int speed = 1;
    /**
     * Static, so the setting is shared by every instance and survives a new GameData.
     */
    static boolean soundEnabled;
    int helpPage = 0;
    int helpLines = 6;
    byte helpState;
    static boolean vibrateEnabled = false;
    String message = "";
    String title = "";
    int messageTimer = 0;
    int messageX;
    int messageY;
    byte messageType;
    int messageSpeed = 5;
    /**
     * Raw key codes compared against incoming key events for the two soft keys.
     */
    static final int SOFT_KEY_LEFT = -6;
    static final int SOFT_KEY_RIGHT = -7;
    int keyCode;
    int keyState;
    int keyHeld;
    int keyRepeat;
    int command;
    int[] keyBuffer = new int[20];
    int keyCount = 0;
    boolean keyPressed = false;

    /**
     * The 240 by 320 size set here is what clearScreen and the intro scroll use, not the real
     * canvas size.
     */
    public GameData() {
        game = null;
        screenWidth = 240;
        screenHeight = 320;
    }

    /**
     * Must run before anything else touches game; it resets stats to a fresh-game state that
     * loadSave may later overwrite.
     */
    void initGame() {
        game = (MainMid) getEngine();
        canvas = game.getCanvas();
        // On a 320-pixel-high screen this gives 60.
        offsetY = game.getScreenHeight() - 260;
        rng = new Random();
        // Seeds nextRandom with the current time plus 100 seconds.
        setDeadline(100000);
        repaintPending = true;
        frameCounter = 0;
        actionTimers = new int[1];
        killCount = 0;
        attackDone = false;
        enemyX = null;
        enemyY = null;
        enemyHp = null;
        enemyType2 = null;
        enemyState = null;
        enemyMode = null;
        // Every enemy array gets the same 126 slots, so an enemy index is valid in all of them.
        enemyX = new int[126];
        enemyY = new int[126];
        enemyHp = new int[126];
        enemyType2 = new int[126];
        enemyState = new byte[126];
        enemyMode = new byte[126];
        enemyDir = new byte[126];
        flags = new boolean[8];
        selectedIndex = 0;
        paused = false;
        chargeTime = 40;
        bulletImages2 = new Image[26];
        // State 109 means update will call loadSave, which reads every flag from the record.
        if (game.stateArray[0] != 109) {
            for (int i = 0; i < 8; i++) {
                flags[i] = false;
            }
        }
        // Defaults for a new game; loadSave replaces energy, score, bonus, lives and coins when a
        // save exists.
        energy = 100;
        barLevel = 0;
        score = 0;
        // - coin
        coins = 0;
        // - bonus
        bonus = 0;
        // - live
        lives = 3;
    }

    void setDeadline(int millis) {
        deadlineMillis = System.currentTimeMillis() + millis;
    }

    // Linear congruential generator stepping the deadline value as its seed.
    int nextRandom(int bound) {
        // The multiply can overflow and wrap in 64-bit arithmetic, which is what makes the
        // sequence jump.
        deadlineMillis = deadlineMillis * 1103515245L + 12345L;
        // The sign flip keeps the remainder below non-negative.
        if (deadlineMillis < 0L) {
            deadlineMillis = -deadlineMillis;
        }
        // Drops the low 16 bits, then takes the value modulo bound + 1, so the bound is inclusive;
        // nextRandom(2) yields 0, 1 or 2.
        return (int) ((deadlineMillis / 65536L) % (bound + 1));
    }

    /**
     * For max greater than min the result lies in min to max - 1; with min 3 and max 7, nextInt %
     * 4 is between -3 and 3, its absolute value is 0 to 3, and adding 3 gives 3 to 6.
     */
    public int randomInRange(int min, int max) {
        return Math.abs(rng.nextInt() % (max - min)) + min;
    }

    void resetStage() {
        introPage = 0;
        game.musicOn = false;
        game.lastFrame = 0;
        // Slot numbers used with loadImages follow an inclusive first-to-last image range; in
        // setupStageSelect, stageSel 0 to 14 fills slots 0 to 14 and the next call starts at 15.
        game.loadImages(game.sprites, 1, "blend", 2, 2);
        game.loadImages(game.sprites, 2, "head", 10, 10);
        frameCounter = 0;
        ((GameMidlet) game).setFrameDelay(200);
        cursor = 0;
        score = 0;
        animTick = 3;
        fadeLevel = 0;
        firstFrame = false;
        pathIndex = 0;
        layout = null;
        pendingExit = false;
        actionTimers[0] = 0;
        phase = 0;
        // Restarts intro progress, which drawIntro advances toward 3.
        game.stateArray[4] = 0;
        canHitTarget = false;
        // Each of the three bytes gets 11, 12 or 15 because nextRandom(2) returns an index from 0
        // to 2.
        final int[] array = {11, 12, 15};
        for (int i = 0; i < 3; i++) {
            saveBytes[i] = (byte) array[nextRandom(2)];
        }
    }

    /**
     * Calls game.stopMusic for indexes 0 to 3 and loads no images.
     */
    void loadAllImages() {
        for (int a = 0; a < 4; a++) {
            game.stopMusic(a);
        }
    }

    /**
     * Stops only the indexes whose game.players entry is non-null.
     */
    void loadImagesByStage() {
        for (int a = 0; a < game.players.length; a++) {
            if (game.players[a] != null) {
                game.stopMusic(a);
            }
        }
    }

    /**
     * Fields are read in a fixed order: an int into state slot 1, flags.length booleans, score,
     * bonus, energy, lives and coins, six raw bytes, animTick, canHitTarget, phase and
     * actionTimers[0]; the stored record must follow that same layout.
     */
    void loadSave() {
        updateDialog();
        loadImagesByStage();
        try {
            final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(game.loadRecord("save"));
            final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            game.stateArray[1] = dataInputStream.readInt();
            for (int i = 0; i < flags.length; i++) {
                flags[i] = dataInputStream.readBoolean();
            }
            score = dataInputStream.readInt();
            bonus = dataInputStream.readInt();
            energy = dataInputStream.readInt();
            lives = dataInputStream.readInt();
            coins = dataInputStream.readInt();
            dataInputStream.read(saveBytes);
            animTick = dataInputStream.readInt();
            canHitTarget = dataInputStream.readBoolean();
            phase = dataInputStream.readInt();
            actionTimers[0] = dataInputStream.readInt();
            attackDone = false;
            pendingExit = false;
            dataInputStream.close();
            byteArrayInputStream.close();
            // Leaving mode 109 stops update from calling loadSave again on the next frame.
            game.stateArray[0] = 0;
            initMenu();
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Runs from update when slot 5 has turned 0, just before the loop returns.
     */
    void releaseResources2() {
        releaseResources();
        resetState2();
        clearImageCache();
        clearImages2();
        releaseArrays();
        clearImages();
    }

    /**
     * The return value is always 0, because the loop only exits after seeing slot 5 equal to 0.
     */
    public int update() {
        initGame();
        game.stateArray[5] = 1;
        command = 0;
        // Only mode 100 resets the stage here; any other mode enters the loop with the state
        // initGame left.
        switch (game.stateArray[0]) {
            case 100:
                resetStage();
        }
        while (true) {
            System.out.println("owner.iVArr[0]====================" + game.stateArray[0]);
            System.out.println("app_Ct====================" + appTimer);
            System.out.println("monApp_Ct====================" + timer);
            System.out.println("tbl_count]====================" + pathIndex);
            System.out.println("owner.iVArr[1]====================" + game.stateArray[1]);
            // Wrapping at 5000 keeps the counter small; tests like frameCounter % 5 still see a
            // steady cycle.
            if (frameCounter > 5000) {
                frameCounter = 0;
            }
            // A non-zero result skips the whole frame, including the exit check.
            if (((GameMidlet) game).waitFrame() != 0) {
                continue;
            }
            if (game.stateArray[5] == 0) {
                releaseResources2();
                return game.stateArray[5];
            }
            // Set back to 1 on every frame, so leaving the loop needs slot 5 to be cleared between
            // this point and the next exit check.
            game.stateArray[5] = 1;
            if (game.stateArray[0] == 109) {
                loadSave();
            }
            frameCounter++;
            game.repaintCanvas();
            // serviceRepaints blocks until the queued paint has run, so each loop pass finishes
            // drawing before the next frame starts.
            game.getCanvas().serviceRepaints();
        }
    }

    private void clearScreen(Graphics graphics) {
        graphics.setColor(0);   // Fill the whole screen with black
        graphics.fillRect(0, 0, screenWidth, screenHeight);
    }

    void drawIntro(Graphics graphics) {
        text = "\u5728\u9065\u8fdc\u7684\u68a6\u5e7b\u5927\u9646\u4e0a," + "\u9b54\u9f99\u5e26\u7740\u4ed6\u7684\u624b\u4e0b\u75af\u72c2\u8086\u8650," +
                "\u62a2\u52ab\u548c\u7834\u574f\u4eba\u7c7b\u7684\u57ce\u9547\u6751\u5e84,\u5e76\u8981\u6c42\u4eba\u7c7b\u5411\u4ed6\u8fdb\u8d21," +
                "\u88ab\u538b\u8feb\u7684\u4eba\u7c7b\u5df2\u7ecf\u65e0\u6cd5\u5fcd\u53d7,\u4e8e\u662f\u4f4f\u5728\u4e16\u754c\u5404\u5730\u7684\u52c7\u58eb\u7eb7\u7eb7\u51fa\u53d1," +
                "\u51b3\u5b9a\u6d88\u706d\u9b54\u9f99.\u5c0f\u7231\u7684\u5bb6\u4e61\u521a\u521a\u88ab\u9b54\u9f99\u7834\u574f," +
                "\u5e26\u7740\u5bf9\u9b54\u9f99\u7684\u4ec7\u6068,\u5c0f\u7231\u4e5f\u5411\u7740\u9b54\u9f99\u7684\u5de2\u7a74\u51fa\u53d1\u4e86\u2026\u2026";
        clearScreen2(graphics);
        // Slot 4 steers the intro: any value other than 3 keeps it scrolling, and 3 hands over to
        // stage select.
        if (game.stateArray[4] != 3) {
            // Text starts at y = screenHeight + 5 - introPage * 8, so page 0 puts it at 325, just
            // below a 320-pixel screen, and page 49 at -67.
            if (introPage < 50) {
                graphics.setColor(255, 255, 255);
                // Per the MIDP Font constants, 32 is FACE_MONOSPACE, 0 is STYLE_PLAIN and 8 is
                // SIZE_SMALL.
                bigFont = Font.getFont(32, 0, 8);
                graphics.setFont(bigFont);
                drawWrappedText(game.bufferGraphics, 12, (screenHeight + 5) - introPage * 8, 80, 25);
            } else if (game.stateArray[4] == 1) {
                game.stateArray[4] = 2;
            }
            // 53 is Canvas.KEY_NUM5; with command -5 or 53 the text moves two pages every frame
            // instead of one page every fifth frame.
            if (command == -5 || command == 53) {
                introPage += 2;
            } else if (frameCounter % 5 == 0) {
                introPage++;
            }
            return;
        }
        if (game.stateArray[4] == 3) {
            game.stateArray[0] = 102;
            setupStageSelect();
        }
    }

    void setupStageSelect() {
        spinning = false;
        game.stateArray[4] = 0;
        frameCounter = 0;
        // A fresh 51-slot array replaces any earlier sprites, so all images the select screen
        // needs are loaded below.
        game.sprites = new Image[51];
        game.loadImages(game.sprites, 0, "stageSel", 0, 14);
        game.loadImages(game.sprites, 15, "head", 0, 2);
        game.loadImages(game.sprites, 18, "head", 6, 6);
        game.loadImages(game.sprites, 19, "head", 7, 7);
        game.loadImages(game.sprites, 24, "head", 8, 8);
        game.loadImages(game.sprites, 26, "head", 10, 10);
        game.loadImages(game.sprites, 27, "stageSel", 19, 19);
        game.loadImages(game.sprites, 28, "menu", 10, 12);
        game.loadImages(game.sprites, 31, "map", 36, 36);
        game.loadImages(game.sprites, 32, "map", 49, 49);
        game.loadImages(game.sprites, 33, "boss4", 0, 0);
        game.loadImages(game.sprites, 34, "map", 55, 55);
        game.loadImages(game.sprites, 35, "boss5", 0, 0);
        game.loadImages(game.sprites, 36, "blend", 2, 2);
        game.loadImages(game.sprites, 37, "map", 104, 104);
        game.loadImages(game.sprites, 38, "map", 21, 21);
        game.loadImages(game.sprites, 39, "boss5", 0, 0);
        game.loadImages(game.sprites, 40, "map", 41, 41);
        game.loadImages(game.sprites, 41, "map", 45, 45);
        game.loadImages(game.sprites, 42, "boss3", 0, 0);
        game.loadImages(game.sprites, 43, "map", 112, 113);
        game.loadImages(game.sprites, 45, "boss3", 0, 0);
        game.loadImages(game.sprites, 46, "stageSel", 20, 21);
        game.lastFrame = 1;
        ((GameMidlet) game).setFrameDelay(120);

        fadeLevel = 0;
        game.stateArray[6] = 0;

        int i = 0, j = 0;
        // The scan below moves selectedIndex, so the current choice is kept in n and restored
        // afterwards.
        int n = selectedIndex;
        selectedIndex = 0;
        // Skip the stages already flagged; once all six are set, flag 6 is set too.
        while (flags[selectedIndex]) {
            selectedIndex++;
            if (selectedIndex == 6) {
                flags[6] = true;
                for (int x = 31; x < 46; x++) {
                    game.sprites[x] = null;
                }
                selectedIndex = 0;
                break;
            }
            if (flags[selectedIndex]) {
                continue;
            }
            break;
        }
        selectedIndex = n;
        // With every stage done, the order is simply 0 to 5.
        if (flags[6]) {
            for (i = 0; i < 6; i++) {
                order[i] = i;
            }
        } else {
            order[0] = selectedIndex;
            j = 1;
            for (i = 1; i < 6; i++) {
                selectedIndex = selectedIndex + 1 * j;
                if (selectedIndex >= 6) {
                    j = 1;
                    selectedIndex = 0;
                } else if (selectedIndex <= -1) {
                    j = -1;
                    selectedIndex = 5;
                }
                order[i] = selectedIndex;
            }
            selectedIndex = order[0];
        }
        // Per the MIDP constants this is the system face, plain style, small size.
        bigFont = Font.getFont(0, 0, 8);
        // With all stages done and state slot 1 not 12, the mode becomes 102 and the cursor
        // resets.
        if (flags[6] && game.stateArray[1] != 12) {
            game.stateArray[0] = 102;
            cursor = 0;
        }
    }

    /**
     * bgImages must already exist, since its length is read here; its entries are nulled but the
     * array itself is kept, while the listed arrays lose their references entirely.
     */
    void clearImageCache() {
        for (int i = 0; i < bgImages.length; i++) {
            if (bgImages[i] != null) {
                bgImages[i] = null;
            }
        }
        posList = null;
        posList2 = null;
        effectType = null;
        tileMap = null;
        creditSpeeds = null;
        effectState = null;
        creditFlags = null;
    }

}
