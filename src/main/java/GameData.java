/*
 * Holds the whole game's state as one Scene: sprite image arrays, parallel arrays for enemies,
 * bullets, particles, effects and drops, fixed lookup tables, and player stats. update() is the
 * entry loop. It calls initGame to allocate the per-run arrays and reset stats, and runs
 * resetNewGame when state slot 0 is 100. It then waits for each frame and repaints, loading a save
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
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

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
    Image[] enemyShotImages;
    Image[][] bossFrames;
    Image[] bgImages;
    /**
     * One-element array created in initGame; element 0 is cleared by resetNewGame and restored by
     * loadSave.
     */
    int[] facing;
    int viewX;
    int viewY;
    int viewWidth;
    int viewHeight;
    int scrollY;
    Font textFont;
    int selectedIndex;
    int menuIndex;
    /**
     * Holds an absolute time after seedRandom, but nextRandom also uses it as its seed and
     * overwrites it on every call.
     */
    long randomSeed;
    Random rng;
    int phase = 0;
    String text;
    String dialogText;
    int lineChars;
    int lineIndex;
    int charIndex;
    int sceneStep;
    int centreLine;
    int lineUnits;
    int animFrame3 = 0;
    int[] enemyX;
    int[] enemyY;
    int[] enemyHp;
    int[] enemyVelY;
    byte[] enemyState;
    byte[] enemyMode;
    byte[] playerShotFrame;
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
     * set; loadSave reads stageCleared.length booleans, so the array size is part of the save layout.
     */
    boolean[] stageCleared;
    boolean spinning;
    /**
     * setupStageSelect writes only indexes 0 to 5.
     */
    int[] wheelOrder = new int[8];
    int[] counts;
    int[] frameDelays = {120, 60, 30};
    boolean paused;
    int chargeTime;
    byte chargeLevel;
    Image[] effectImages;
    int sceneTimer;
    int stripX;
    int nextStripX;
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
    int dialogueLine;
    int offsetY;
    boolean active;
    boolean flipped;
    int columnHeight;
    int enemyLane;
    int animStep;
    int attackOffsetX;
    int sceneCountdown;
    int deathTimer;
    int[] entities;
    boolean bossKilled;
    int scoreDelta;
    byte musicVolume;
    byte soundVolume;
    int[][] bounceOffset = new int[2][2];
    int lastDropType = 0;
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
    byte[] effectTypes = new byte[32];
    final short[][] sceneSpans = {{0, 0, 2, 24}, {72, 0, 3, 24}, {0, 24, 3, 60}, {0, 0, 5, 0}, {0, 0, 2, 0},
            {0, 0, 3, 0}, {0, 0, 4, 0}, {0, 0, 5, 0}, {0, 0, 6, 0}, {0, 0, 7, 0}, {0, 0, 8, 0}, {0, 0, 9, 0},
            {0, 0, 2, 0}, {0, 0, 3, 0}, {0, 0, 4, 0}, {0, 0, 5, 0}, {0, 0, 6, 0}, {0, 0, 7, 0}, {0, 0, 8, 0},
            {0, 0, 9, 0}, {0, 0, 10, 0}, {0, 0, 2, 0}, {0, 0, 3, 0}, {0, 0, 9, 0}, {0, 0, 10, 0}, {0, 0, 2, 0},
            {0, 0, 3, 0}, {0, 0, 4, 0}, {0, 0, 5, 0}, {0, 0, 6, 0}, {0, 0, 7, 0}, {0, 0, 8, 0}, {0, 0, 9, 0},
            {0, 0, 10, 0}, {0, 0, 2, 0}, {0, 0, 3, 0}, {0, 0, 4, 0}, {0, 0, 5, 0}, {0, 0, 6, 0}};
    int energy;
    int barLevel;
    boolean levelUp = false;
    int dialogTimer;
    int experience = 0;
    int difficulty = 10;
    /**
     * Thresholds only rise, and the gaps between them are 200, 500, 1000, 2000 and 4000.
     */
    int[] expThresholds = {0, 200, 700, 1700, 3700, 7700};
    int stageIndex;
    int stageCount = 0;
    /**
     * resetNewGame fills the first three bytes, and loadSave reads all six from the record.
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
    int[] itemDropVy;
    int[] itemDropFrame;
    byte[] itemDropLive;
    byte[] itemDropType;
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
    int fireRow;
    int command;
    int[] yJitter = new int[20];
    int keyCount = 0;

    /**
     * Set from the "save" record by MainMid.loadRecord; the main menu offers continue while it is
     * set.
     */
    static boolean hasSaveData;
    static boolean pauseFlag;
    int nameSubmitted;
    int showRanking;
    int resumeState;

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
        seedRandom(100000);
        repaintPending = true;
        frameCounter = 0;
        facing = new int[1];
        killCount = 0;
        attackDone = false;
        enemyX = null;
        enemyY = null;
        enemyHp = null;
        enemyVelY = null;
        enemyState = null;
        enemyMode = null;
        // Every enemy array gets the same 126 slots, so an enemy index is valid in all of them.
        enemyX = new int[126];
        enemyY = new int[126];
        enemyHp = new int[126];
        enemyVelY = new int[126];
        enemyState = new byte[126];
        enemyMode = new byte[126];
        playerShotFrame = new byte[126];
        // The player's shots are one pool: addShot and drawEffects use the particle names,
        // updatePlayerShots the enemy names, and facing[0] is the facing both read.
        eventFlags = particleType = new byte[126];
        particleX = enemyX;
        particleY = enemyY;
        particleVelX = new int[126];
        particleVelY = enemyVelY;
        particleFrame = new byte[126];
        particleVariant = new byte[126];
        orientation = weapons = facing;
        owner = game;
        // Tallies for the run: [0] to [6] pickups, [7] kills and [8] the objects spawned.
        counts = new int[9];
        stageCleared = new boolean[8];
        selectedIndex = 0;
        paused = false;
        chargeTime = 40;
        // No boss bar until a boss setup sets maxHealth; stages 2, 4 and 5 set theirs only in loadStage,
        // after a first state-2 frame whose drawHud would divide by a maxHealth of 0.
        maxHealth = -1;
        enemyShotImages = new Image[26];
        // State 109 means update will call loadSave, which reads every flag from the record.
        if (game.stateArray[0] != 109) {
            for (int i = 0; i < 8; i++) {
                stageCleared[i] = false;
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
        // - continue
        continuesLeft = 3;
    }

    void seedRandom(int millis) {
        randomSeed = System.currentTimeMillis() + millis;
    }

    // Linear congruential generator stepping the deadline value as its seed.
    int nextRandom(int bound) {
        // The multiply can overflow and wrap in 64-bit arithmetic, which is what makes the
        // sequence jump.
        randomSeed = randomSeed * 1103515245L + 12345L;
        // The sign flip keeps the remainder below non-negative.
        if (randomSeed < 0L) {
            randomSeed = -randomSeed;
        }
        // Drops the low 16 bits, then takes the value modulo bound + 1, so the bound is inclusive;
        // nextRandom(2) yields 0, 1 or 2.
        return (int) ((randomSeed / 65536L) % (bound + 1));
    }

    /**
     * For max greater than min the result lies in min to max - 1; with min 3 and max 7, nextInt %
     * 4 is between -3 and 3, its absolute value is 0 to 3, and adding 3 gives 3 to 6.
     */
    public int randomInRange(int min, int max) {
        return Math.abs(rng.nextInt() % (max - min)) + min;
    }

    void resetNewGame() {
        introPage = 0;
        game.wipeDone = false;
        game.wipeStep = 0;
        // Slot numbers used with loadImages follow an inclusive first-to-last image range; in
        // setupStageSelect, stageSel 0 to 14 fills slots 0 to 14 and the next call starts at 15.
        game.loadImages(game.sprites, 1, "blend", 2, 2);
        game.loadImages(game.sprites, 2, "head", 10, 10);
        frameCounter = 0;
        game.setFrameDelay(200);
        dialogueLine = 0;
        score = 0;
        animTick = 3;
        fadeLevel = 0;
        firstFrame = false;
        nextWaveRow = 0;
        layout = null;
        pendingExit = false;
        facing[0] = 0;
        phase = 0;
        // Restarts intro progress, which drawIntro advances toward 3.
        game.stateArray[4] = 0;
        canHitTarget = false;
        // Each of the three bytes gets 11, 12 or 15 because nextRandom(2) returns an index from 0
        // to 2.
        final int[] choices = {11, 12, 15};
        for (int i = 0; i < 3; i++) {
            saveBytes[i] = (byte) choices[nextRandom(2)];
        }
    }

    /**
     * Calls game.stopMusic for indexes 0 to 3 and loads no images.
     */
    void stopAllMusic() {
        for (int i = 0; i < 4; i++) {
            game.stopMusic(i);
        }
    }

    /**
     * Stops only the indexes whose game.players entry is non-null.
     */
    void stopPlayers() {
        for (int i = 0; i < game.players.length; i++) {
            if (game.players[i] != null) {
                game.stopMusic(i);
            }
        }
    }

    /**
     * Fields are read in a fixed order: an int into state slot 1, stageCleared.length booleans, score,
     * bonus, energy, lives and coins, six raw bytes, animTick, canHitTarget, phase and
     * facing[0]; the stored record must follow that same layout.
     */
    void loadSave() {
        updateDialog();
        stopPlayers();
        try {
            final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(game.loadRecord("save"));
            final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            game.stateArray[1] = dataInputStream.readInt();
            for (int i = 0; i < stageCleared.length; i++) {
                stageCleared[i] = dataInputStream.readBoolean();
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
            facing[0] = dataInputStream.readInt();
            attackDone = false;
            pendingExit = false;
            dataInputStream.close();
            byteArrayInputStream.close();
            // Leaving mode 109 stops update from calling loadSave again on the next frame.
            game.stateArray[0] = 0;
            initMenu();
            return;
        } catch (Exception ex) {
            game.stateArray[0] = 0;
            initMenu();
            return;
        }
    }

    /**
     * Lets go of the boss images once a fight is over. Whatever starts the next boss (loadStage,
     * the stage loader, the reload phases of the boss updates) loads its own set before it is
     * drawn, and nothing draws a boss in state 1.
     */
    void releaseBossImages() {
        bossImages = null;
    }

    /**
     * Drops the boss tables that the boss setups (resetState, initBossType8, initBossStage,
     * initLevel, initPathStage) build; each setup makes them anew before its boss runs.
     */
    void releaseBossTables() {
        bossParts = null;
        animFrames = null;
        partsDestroyed = null;
        buttonMap = null;
        bossRoutes = null;
    }

    /**
     * Runs from update when slot 5 has turned 0, just before the loop returns.
     */
    void releaseAll() {
        releaseBossImages();
        releaseBossTables();
        clearImageCache();
        clearSprites();
        releaseArrays();
        clearUiImages();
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
                resetNewGame();
        }
        while (true) {
            System.out.println("owner.iVArr[0]====================" + game.stateArray[0]);
            System.out.println("app_Ct====================" + appTimer);
            System.out.println("monApp_Ct====================" + timer);
            System.out.println("tbl_count]====================" + nextWaveRow);
            System.out.println("owner.iVArr[1]====================" + game.stateArray[1]);
            // Wrapping at 5000 keeps the counter small; tests like frameCounter % 5 still see a
            // steady cycle.
            if (frameCounter > 5000) {
                frameCounter = 0;
            }
            // A non-zero result skips the whole frame, including the exit check.
            if (game.waitFrame() != 0) {
                continue;
            }
            if (game.stateArray[5] == 0) {
                releaseAll();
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
                textFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                graphics.setFont(textFont);
                drawWrappedText(game.bufferGraphics, 12, (screenHeight + 5) - introPage * 8, 80, 25);
            } else if (game.stateArray[4] == 1) {
                game.stateArray[4] = 2;
            }
            // With keyFire or KEY_NUM5 the text moves two pages every frame
            // instead of one page every fifth frame.
            if (command == MainMid.keyFire || command == Canvas.KEY_NUM5) {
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
        game.loadImages(game.sprites, 20, "stageSel", 15, 18);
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
        game.wipeStep = 1;
        game.setFrameDelay(120);

        fadeLevel = 0;
        game.stateArray[6] = 0;

        int i = 0, stepSign = 0;
        // The scan below moves selectedIndex, so the current choice is kept in savedIndex and restored
        // afterwards.
        int savedIndex = selectedIndex;
        selectedIndex = 0;
        // Skip the stages already flagged; once all six are set, flag 6 is set too.
        while (stageCleared[selectedIndex]) {
            selectedIndex++;
            if (selectedIndex == 6) {
                stageCleared[6] = true;
                for (int x = 31; x < 46; x++) {
                    game.sprites[x] = null;
                }
                selectedIndex = 0;
                break;
            }
            if (stageCleared[selectedIndex]) {
                continue;
            }
            break;
        }
        selectedIndex = savedIndex;
        // With every stage done, the order is simply 0 to 5.
        if (stageCleared[6]) {
            for (i = 0; i < 6; i++) {
                wheelOrder[i] = i;
            }
        } else {
            wheelOrder[0] = selectedIndex;
            stepSign = 1;
            for (i = 1; i < 6; i++) {
                selectedIndex = selectedIndex + 1 * stepSign;
                if (selectedIndex >= 6) {
                    stepSign = 1;
                    selectedIndex = 0;
                } else if (selectedIndex <= -1) {
                    stepSign = -1;
                    selectedIndex = 5;
                }
                wheelOrder[i] = selectedIndex;
            }
            selectedIndex = wheelOrder[0];
        }
        textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // With all stages done and state slot 1 not 12, the mode becomes 102 and the cursor
        // resets.
        if (stageCleared[6] && game.stateArray[1] != 12) {
            game.stateArray[0] = 102;
            dialogueLine = 0;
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
        itemDropLive = null;
        tileMap = null;
        itemDropVy = null;
        itemDropType = null;
        itemDropFrame = null;
    }

    /*
     * Loads a stage's images and layout a step at a time while a power bar fills, draws word-wrapped
     * text, and draws framed panels, all through state shared with the MainMid held in game. initMenu
     * loads the bar's images into game.sprites. Each drawPowerBar call then draws the bar and calls
     * advanceStage, which picks one load step by the value of frameCounter. The loaders read the stage
     * number from game.stateArray[1] and a variant from game.stateArray[6]. They fill this class's
     * arrays, which the later steps and the stage code then draw from.
     */

    /**
     * Stage map tiles. This array is separate from game.sprites, which holds the menu and panel
     * images.
     */
    Image[] sprites;
    Image[] shotImages;
    Image[][] monsterImages;
    Image[][] bulletImages3;
    int playerX;
    int playerY;
    int tickCount;
    int battleTimer;
    String line;
    int currentChar;
    int[] menuData;
    boolean stageFlag;
    byte dead;
    int bonusCount = 0;
    int comboCount = 0;
    int[] effectValues = new int[32];
    int followX;
    int followY;
    int aimTick = 0;
    int phaseTimer;
    int repeatCount = 0;
    boolean finished;
    boolean hitFlash;
    int waitTicks = 0;
    int[] routeData;
    int[] spawnData;
    int[] waveData;
    byte saveTicks;

    // Loads one resource step per tick of the loading counter and starts the stage once it is done.
    public void advanceStage() {
        // Each load step runs only on the call where frameCounter equals its value exactly, so a
        // value that is skipped skips its step. No step matches 50, 20, 35 or 40 in every stage.
        int row;
        // Input stays off for the whole load and is only turned back on at completion.
        game.enabled = false;
        switch (frameCounter) {
            case 5:
            case 10:
            case 15:
            case 20:
            case 25:
            case 30:
            case 35:
            case 40:
            case 45:
                // The nine stage-image steps are skipped for stage numbers 9 and 5001, but
                // facing[0] is still reset at each of them.
                row = game.stateArray[1];
                if (row != 9 && row != 5001) loadStageImages(frameCounter);
                facing[0] = 0;
                break;
            // Map tiles come before the layout step. Each stage allocates its tile array at step
            // 55 and fills it at 60 and 65.
            case 50:
            case 55:
            case 60:
            case 65:
                loadMapTiles(frameCounter);
                break;
            // loadLevel must run before step 72. At 72, loadMonsterImages allocates the monster
            // arrays that steps 75 to 85 fill in.
            case 70:
                loadLevel();
                break;
            case 72:
            case 75:
            case 80:
            case 85:
                loadMonsterImages(frameCounter);
                break;
            // Clears the same 32 event flags each time a stage is loaded.
            case 90:
                for(row = 0; row < 32; ++row)
                    eventFlags[row] = 0;
                break;

        }
        // Completion is reached once frameCounter exceeds 100, since 101 × 3 = 303 > 300.
        if (frameCounter * 3 > 300) {
            game.setFrameDelay(frameDelays[game.speedLevel]);
            game.stateArray[0] = 1;
            // Each stage starts with a random charge level from randomInRange(0, 15).
            chargeLevel = (byte)randomInRange(0, 15);
            bossKilled = false;
            // Drops every menu and power-bar image in game.sprites before System.gc, freeing that
            // memory for play.
            for(row = 0; row < game.sprites.length; ++row)
                if(game.sprites[row] != null) game.sprites[row] = null;
            attackDone = false;
            loadWaveTable(game.stateArray[1]);
            // Sets frameCounter back to 50 once loading has finished.
            frameCounter = 50;
            System.gc();
            phaseTimer = 0;
            game.backRequested = false;
            game.exitRequested = false;
            game.enabled = true;
        }
    }

    /**
     * Prepares the loading screen. The images loaded here are the ones drawPowerBar draws and
     * advanceStage later discards.
     */
    void initMenu() {
        menuData = new int[11];
        // The "menu" images start at slot 1 of game.sprites. drawPowerBar draws slots 1, 2 and 3
        // as the bar's base, frame and fill.
        game.loadImages(game.sprites, 1, "menu", 6, 8);
        // The "hero" images start at slot 4. drawPowerBar cycles slots 4, 5 and 6 as the moving
        // marker.
        game.loadImages(game.sprites, 4, "hero", 15, 17);
        this.frameCounter = 0;
        game.setFrameDelay(30);
        this.finished = false;
        game.wipeStep = 0;
        game.wipeDone = false;

        // The bar starts empty, so the fill grows from zero on the first drawPowerBar call.
        this.fadeLevel = 0;
        // The stats the stage starts with (score is the experience that sets barLevel, bonus the
        // points shown). Opening the in-game menu hands them to the save, since a continued game
        // replays the stage from its loading screen.
        game.savedLife = lives;
        game.savedBomb = energy;
        game.savedPower = score;
        game.savedScore = bonus;
    }

    /**
     * Runs when the phone shows the game again after hiding it during a load. frameCounter kept
     * counting while the hidden canvas skipped the load steps that wait for its exact values, so
     * the load starts over in state resumeState.
     */
    void resume() {
        game.stateArray[0] = resumeState;
        initMenu();
    }

    /**
     * Draws the text, breaking lines at the wrap width and at ';'; a '|' centres the current line.
     *
     * @param graphics  render target
     * @param textX    text origin x
     * @param textY    text origin y
     * @param width    wrap width
     * @param lineStep vertical line step
     */
    void drawWrappedText(Graphics graphics, int textX, int textY, int width, int lineStep) {
        // Width is estimated at 7 pixels per unit, with one unit per plain character. Empty text
        // skips the loop and draws an empty string.
        lineChars = 0;
        lineIndex = 0;
        lineUnits = 0;
        charIndex = 0;
        while(charIndex < text.length()) {
            currentChar = text.charAt(charIndex);
            // Wraps before the current character would reach the wrap width. With width 140, 19
            // units fit, because (19 + 1) × 7 = 140 triggers the wrap. The current character then
            // starts the next line.
            if((lineUnits + 1) * 7 >= width) {
                line = text.substring(charIndex - lineChars, charIndex);
                // The centring offset is centreLine × (width − used pixels) / 2. For width 140 and
                // 10 units, (140 − 70) / 2 = 35 pixels when centred, or 0 when not.
                graphics.drawString(line, textX + centreLine * (width - lineUnits * 7) / 2, textY + lineIndex * lineStep, Graphics.TOP | Graphics.LEFT);
                ++lineIndex;
                lineChars = 0;
                lineUnits = 0;
                centreLine = 0;
            }
            if((currentChar & 0x80) == 1) {
                ++lineChars;
                lineUnits += 2;
            } else if(currentChar == 59) {
                line = text.substring(charIndex - lineChars, charIndex);
                graphics.drawString(line, textX + centreLine * (width - lineUnits * 7) / 2, textY + lineIndex * lineStep, Graphics.TOP | Graphics.LEFT);
                ++lineIndex;
                lineChars = 0;
                lineUnits = 0;
                centreLine = 0;
            } else if(currentChar == 124) {
                centreLine = 1;
            } else {
                ++lineChars;
                ++lineUnits;
            }
            ++charIndex;
        }
        // Draws whatever is left after the last wrap or ';', using the same centring rule.
        line = text.substring(charIndex - lineChars, charIndex);
        graphics.drawString(line, textX + centreLine * (width - lineUnits * 7) / 2, textY + lineIndex * lineStep, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws one loading-screen frame and then runs one loading step. Because of this, the loading
     * only moves forward while this method is being called.
     */
    void drawPowerBar(Graphics g) {
        updateDialog();
        clearScreen2(g);
        g.drawImage(game.sprites[1], screenWidth / 2, this.screenHeight - 20, Graphics.HCENTER | Graphics.TOP);
        g.drawImage(game.sprites[3], screenWidth / 2, this.screenHeight - 40, Graphics.HCENTER | Graphics.TOP);
        // Draws the bar's left cap. The bar's left edge is the screen centre minus half the width
        // of the frame image in game.sprites[3].
        game.drawAnchored(g, game.sprites[2], screenWidth / 2 - game.sprites[3].getWidth() / 2, this.screenHeight - 40, 0, 0, 2, 8, 0, 0);
        // Each filled segment is 4 pixels wide and starts 2 pixels in from the bar's left edge.
        // For example, with fadeLevel 10 the segments cover x offsets 2 to 41.
        for(int i = 0; i < fadeLevel; ++i) {
            game.drawAnchored(g, game.sprites[2], screenWidth / 2 - game.sprites[3].getWidth() / 2 + 2 + 4 * i, this.screenHeight - 40, 2, 0, 4, 8, 0, 0);
        }
        // The right cap appears only once the bar is full at 47 segments.
        if(fadeLevel >= 47) game.drawAnchored(g, game.sprites[2], screenWidth / 2 + game.sprites[3].getWidth() / 2 - 4, this.screenHeight - 40, 5, 0, 4, 8, 0, 0);
        // The marker rides the fill edge and cycles through slots 4 to 6 as frameCounter mod 3
        // goes 0, 1, 2. It is anchored at its centre.
        g.drawImage(game.sprites[frameCounter % 3 + 4], screenWidth / 2 - game.sprites[3].getWidth() / 2 + 2 + 4 * fadeLevel, this.screenHeight - 40, Graphics.HCENTER | Graphics.VCENTER);
        // The fill grows by one segment on every even frameCounter value.
        if(frameCounter % 2 == 0) ++fadeLevel;
        if(fadeLevel >= 47) fadeLevel = 47;
        phase = 0;
        // The load step runs after drawing, so the frame shown is from before this step's work.
        advanceStage();
    }

    /**
     * Does nothing while paused. Otherwise it restarts chargeTime and fires effect 15 with value
     * 3.
     */
    void startCountdown() {
        if(paused) return;
        chargeTime = 0;
        triggerEffect(15, 3);
    }

    /**
     * The parameter is the load step value from advanceStage. Steps 10, 15, 25 and 45 depend on
     * each other: step 10 allocates the arrays that the later steps load into.
     */
    void loadStageImages(int step) {
        switch(step) {
            case 5:
                resetChoice();
                allocateEffects();
                break;
            case 10:
                // The 25 enemy slots take hero images 0–3 and 4–7 at step 15 and 8–24 at step 25.
                // The 46 background slots take item images 0–45 at step 45.
                enemyImages = new Image[25];
                shotImages = new Image[6];
                bgImages = new Image[46];
                // The player is drawn from the hero images and the shots from shoot.png in slot 5.
                playerImages = enemyImages;
                effectImages = shotImages;
                break;
            case 15:
                game.loadImages(enemyImages, 0, "hero", 0, 3);
                game.loadImages(enemyImages, 4, "hero", 4, 7);
                break;
            case 25:
                game.loadImages(enemyImages, 8, "hero", 8, 24);
                break;
            case 30:
                // If shoot.png fails to load, the exception is ignored and shotImages[5] stays
                // null.
                try {
                    shotImages[5] = Image.createImage("/res/shoot.png");
                } catch(Exception e) {
                }
                bulletImages3 = new Image[8][20];
                System.gc();
                break;
            case 45:
                game.loadImages(bgImages, 0, "item", 0, 45);
                break;
            // Step 100 is not one of advanceStage's steps. It empties enemy slots 0–3 and reloads
            // hero images 4–7.
            case 100:
                for(int i = 0; i < 4; ++i) enemyImages[i] = null;
                game.loadImages(enemyImages, 4, "hero", 4, 7);
                break;

        }
    }

    /**
     * Loads enemy and boss images per stage from game.stateArray[1]. Where game.stateArray[6]
     * selects variant 1, the variant's loads do not check step, so they repeat on every call.
     */
    void loadMonsterImages(int step) {
        this.hitFlash = false;
        // Step 72 resets the per-stage effect state and allocates a 14×10 monster array. Several
        // stages allocate a fresh array again at step 75, and their later steps fill that one.
        if(step == 72) {
            for(int i = 0; i < 32; ++i) effectTimers[i] = 0;
            repeatCount = 0;
            // enemyShotImages is never allocated here, so it must already exist. Its images load
            // only once, while slot 0 is still empty.
            if(enemyShotImages[0] == null) game.loadImages(enemyShotImages, 0, "mShoot", 0, 25);
            initObjects();
            monsterImages = new Image[14][10];
        }

        // game.stateArray[6] is cleared by most layout resets, and loadLevel runs at step 70. So
        // for those stages, variant 0 is what these steps see.
        switch(game.stateArray[1]) {
            case 0:
                switch(step) {
                    case 75:
                        game.loadImages(monsterImages[10], 0, "mon1", 0, 2);
                        game.loadImages(monsterImages[0], 0, "mon1", 0, 2);
                        bossImages = new Image[19];
                        game.loadImages(bossImages, 0, "boss1", 0, 18);
                        initBossStage();
                        break;
                    case 80:
                        game.loadImages(monsterImages[2], 0, "mon3", 0, 2);
                        break;
                    case 85:
                        game.loadImages(monsterImages[3], 0, "mon4", 0, 1);
                        break;

                }
                break;
            case 1:
                if(game.stateArray[6] == 0) {
                    switch(step) {
                        case 75:
                            monsterImages = new Image[14][10];
                            game.loadImages(monsterImages[1], 0, "mon2", 0, 2);
                            break;
                        case 80:
                            game.loadImages(monsterImages[5], 0, "mon6", 0, 4);
                            bossImages = new Image[5];
                            game.loadImages(bossImages, 0, "boss8", 0, 4);
                            initBossType8();
                            break;
                        case 85:
                            game.loadImages(monsterImages[12], 0, "mon13", 0, 0);
                            break;

                    }
                } else if(game.stateArray[6] == 1) {
                    game.loadImages(monsterImages[0], 0, "mon1", 0, 2);
                    game.loadImages(monsterImages[2], 0, "mon3", 0, 2);
                    game.loadImages(monsterImages[5], 0, "mon6", 0, 4);
                }
                break;
            case 2:
                if(game.stateArray[6] == 0) {
                    switch(step) {
                        case 75:
                            monsterImages = new Image[14][10];
                            game.loadImages(monsterImages[1], 0, "mon2", 0, 2);
                            break;
                        case 80:
                            game.loadImages(monsterImages[3], 0, "mon4", 0, 1);
                            break;
                        case 85:
                            game.loadImages(monsterImages[12], 0, "mon13", 0, 0);
                            break;

                    }
                } else if(game.stateArray[6] == 1) {
                    // Allocates 18 rows so that rows 13 to 16 fit. A 14-row array would end at row
                    // 13.
                    monsterImages = new Image[18][10];
                    game.loadImages(monsterImages[13], 0, "mon14", 0, 1);
                    game.loadImages(monsterImages[14], 0, "mon15", 0, 1);
                    game.loadImages(monsterImages[15], 0, "mon16", 0, 3);
                    game.loadImages(monsterImages[16], 0, "mon17", 0, 1);
                    // Sub-stage 1 fights stage 0's mid-boss (updatePhase, drawBossType1).
                    bossImages = new Image[19];
                    game.loadImages(bossImages, 0, "boss1", 0, 18);
                    initBossStage();
                }
                break;
            case 3:
                if(game.stateArray[6] == 0) {
                    switch(step) {
                        case 75:
                            monsterImages = new Image[14][10];
                            game.loadImages(monsterImages[1], 0, "mon2", 0, 2);
                            game.loadImages(monsterImages[3], 0, "mon4", 0, 1);
                            break;
                        case 80:
                            game.loadImages(monsterImages[2], 0, "mon3", 0, 2);
                            // The 16 boss slots are filled as follows: boss3 0–4 at slots 0–4,
                            // boss3 5–6 at slots 14–15, and at step 85 boss4 5–10 at slots 5–10.
                            bossImages = new Image[16];
                            game.loadImages(bossImages, 0, "boss3", 0, 4);
                            game.loadImages(bossImages, 14, "boss3", 5, 6);
                            break;
                        case 85:
                            game.loadImages(bossImages, 5, "boss4", 5, 10);
                            initLevel();
                            break;

                    }
                } else if(game.stateArray[6] == 1) {
                    game.loadImages(monsterImages[1], 0, "mon2", 0, 2);
                    game.loadImages(monsterImages[3], 0, "mon4", 0, 1);
                    game.loadImages(monsterImages[2], 0, "mon3", 0, 2);
                    game.loadImages(monsterImages[4], 0, "mon5", 0, 1);
                }
                break;
            case 4:
                switch(step) {
                    case 75:
                        monsterImages = new Image[14][10];
                        game.loadImages(monsterImages[0], 0, "mon1", 0, 2);
                        game.loadImages(monsterImages[3], 0, "mon4", 0, 1);
                        break;
                    case 80:
                        game.loadImages(monsterImages[2], 0, "mon3", 0, 2);
                        break;
                    case 85:
                        game.loadImages(monsterImages[5], 0, "mon6", 0, 4);
                        break;

                }
                break;
            case 5:
                switch(step) {
                    case 75:
                        monsterImages = new Image[14][10];
                        game.loadImages(monsterImages[0], 0, "mon1", 0, 2);
                        break;
                    case 80:
                        game.loadImages(monsterImages[2], 0, "mon3", 0, 2);
                        game.loadImages(monsterImages[3], 0, "mon4", 0, 1);
                        break;

                }
                break;
            case 6:
            case 12:
                switch(step) {
                    case 75:
                        monsterImages = new Image[14][10];
                        game.loadImages(monsterImages[0], 0, "mon1", 0, 2);
                        game.loadImages(monsterImages[2], 0, "mon3", 0, 2);
                        break;
                    case 80:
                        game.loadImages(monsterImages[3], 0, "mon4", 0, 1);
                        // Stages 6 and 12 share their monster loads. Only the boss differs: stage
                        // 12 uses boss5 and its own init, while stage 6 uses boss4 and initLevel.
                        if(game.stateArray[1] == 12) {
                            bossImages = new Image[7];
                            game.loadImages(bossImages, 0, "boss5", 0, 6);
                            initPathStage();
                        } else {
                            // Seven slots hold boss4 images 0–4 from slot 0 and 11–12 from slot 5.
                            bossImages = new Image[7];
                            game.loadImages(bossImages, 0, "boss4", 0, 4);
                            game.loadImages(bossImages, 5, "boss4", 11, 12);
                            initLevel();
                        }
                        break;
                    case 85:
                        game.loadImages(monsterImages[9], 0, "mon10", 0, 3);
                        break;
                    // Step 100 is not reached from advanceStage. It rebuilds the monster set with
                    // mon4, mon2 and mon10 and resets the objects.
                    case 100:
                        initObjects();
                        repeatCount = 0;
                        monsterImages = new Image[14][10];
                        game.loadImages(monsterImages[3], 0, "mon4", 0, 1);
                        game.loadImages(monsterImages[1], 0, "mon2", 0, 2);
                        game.loadImages(monsterImages[9], 0, "mon10", 0, 3);
                        break;

                }
                break;
            // Stage 502 does all of its loads on every call, whatever the step.
            case 502:
                monsterImages = new Image[18][10];
                game.loadImages(monsterImages[13], 0, "mon14", 0, 1);
                game.loadImages(monsterImages[14], 0, "mon15", 0, 1);
                game.loadImages(monsterImages[15], 0, "mon16", 0, 3);
                game.loadImages(monsterImages[16], 0, "mon17", 0, 1);
                game.loadImages(monsterImages[4], 0, "mon5", 0, 1);
                // On the way in from stage 5 (still sub-stage 0) it sets up its mid-boss, as stage 1
                // does.
                if(game.stateArray[6] == 0) {
                    bossImages = new Image[5];
                    game.loadImages(bossImages, 0, "boss8", 0, 4);
                    initBossType8();
                }
                break;

        }

    }

    /**
     * The parameter is the load step (55, 60 or 65). Step 55 allocates this.sprites at the size
     * the stage needs, and steps 60 and 65 fill more of it.
     */
    void loadMapTiles(int step) {
        switch(game.stateArray[1]) {
            case 0:
                switch(step) {
                    case 55:
                        // Eight slots take map images 36–39 at slot 0, 48–50 at slot 4 and 89 at
                        // slot 7.
                        this.sprites = new Image[8];
                        game.loadImages(sprites, 0, "map", 36, 39);
                        break;
                    case 60:
                        game.loadImages(sprites, 4, "map", 48, 50);
                        break;
                    case 65:
                        game.loadImages(sprites, 7, "map", 89, 89);
                        break;
                }
                break;
            case 1:
                if(game.stateArray[6] == 0) {
                    switch(step) {
                        case 55:
                            this.sprites = new Image[13];
                            game.loadImages(sprites, 0, "map", 46, 47);
                            game.loadImages(sprites, 2, "map", 52, 52);
                            break;
                        case 60:
                            game.loadImages(sprites, 3, "map", 54, 54);
                            game.loadImages(sprites, 4, "map", 68, 69);
                            break;
                        case 65:
                            game.loadImages(sprites, 7, "map", 100, 100);
                            break;
                    }
                } else if(game.stateArray[6] == 1) {
                    clearSprites();
                    this.sprites = new Image[9];
                    game.loadImages(sprites, 0, "map", 42, 43);
                    game.loadImages(sprites, 2, "map", 10, 10);
                    game.loadImages(sprites, 4, "map", 44, 44);
                    game.loadImages(sprites, 5, "map", 98, 98);
                    game.loadImages(sprites, 7, "map", 2, 2);
                    game.loadImages(sprites, 8, "map", 1, 1);
                }
                break;
            // Stage 2 has no step 65. Slots 2 and 3 are filled at step 60, between the two ranges
            // loaded at 55.
            case 2:
                switch(step) {
                    case 55:
                        this.sprites = new Image[15];
                        game.loadImages(sprites, 0, "map", 46, 47);
                        game.loadImages(sprites, 4, "map", 103, 105);
                        break;
                    case 60:
                        game.loadImages(sprites, 2, "map", 52, 52);
                        game.loadImages(sprites, 3, "map", 55, 55);
                        break;

                }
                break;
            case 3:
                switch(step) {
                    case 55:
                        this.sprites = new Image[23];
                        game.loadImages(sprites, 0, "map", 41, 41);
                        game.loadImages(sprites, 4, "map", 52, 52);
                        break;
                    case 60:
                        game.loadImages(sprites, 1, "map", 45, 47);
                        break;
                    case 65:
                        game.loadImages(sprites, 5, "map", 70, 87);
                        break;
                }
                break;
            case 4:
                switch(step) {
                    case 55:
                        this.sprites = new Image[4];
                        game.loadImages(sprites, 0, "map", 110, 110);
                        game.loadImages(sprites, 1, "map", 111, 111);
                        break;
                    case 60:
                        game.loadImages(sprites, 2, "map", 112, 112);
                        break;
                    case 65:
                        game.loadImages(sprites, 3, "map", 113, 113);
                        break;

                }
                break;
            case 5:
                switch(step) {
                    case 55:
                        System.gc();
                        this.sprites = new Image[31];
                        game.loadImages(sprites, 0, "map", 10, 11);
                        game.loadImages(sprites, 2, "map", 21, 22);
                        break;
                    case 60:
                        game.loadImages(sprites, 4, "map", 31, 33);
                        game.loadImages(sprites, 7, "map", 43, 44);
                        break;
                    case 65:
                        game.loadImages(sprites, 21, "map", 34, 34);
                        game.loadImages(sprites, 22, "map", 96, 98);
                        break;
                }
                break;
            case 6:
                switch(step) {
                    case 55:
                        this.sprites = new Image[6];
                        game.loadImages(sprites, 0, "map", 37, 39);
                        break;
                    case 60:
                        game.loadImages(sprites, 3, "map", 41, 41);
                        game.loadImages(sprites, 5, "map", 51, 51);
                        break;
                    case 65:
                        game.loadImages(sprites, 4, "map", 45, 45);
                        break;

                }
                break;
            case 12:
            case 5001:
                switch(step) {
                    case 55:
                        this.sprites = new Image[13];
                        game.loadImages(sprites, 0, "map", 56, 58);
                        game.loadImages(sprites, 4, "map", 61, 61);
                        break;
                    case 60:
                        game.loadImages(sprites, 6, "map", 64, 67);
                        game.loadImages(sprites, 10, "map", 90, 90);
                        break;
                    case 65:
                        if(game.stateArray[1] == 12) {
                            game.loadImages(sprites, 11, "map", 70, 70);
                            game.loadImages(sprites, 12, "map", 72, 72);
                        }
                        break;

                }
                break;
            // Stage 502 does not allocate, so this.sprites must already hold at least 31 slots,
            // since the last range fills slots 27 to 30.
            case 502:
                game.loadImages(sprites, 2, "map", 21, 21);
                game.loadImages(sprites, 15, "map", 13, 13);
                game.loadImages(sprites, 16, "map", 7, 7);
                game.loadImages(sprites, 17, "map", 8, 9);
                game.loadImages(sprites, 25, "map", 0, 0);
                game.loadImages(sprites, 26, "map", 88, 88);
                game.loadImages(sprites, 27, "map", 3, 6);
                break;
            // Stage 2001 loads all three tiles at step 55 and ignores the other steps.
            case 2001:
                if(step == 55) {
                    this.sprites = new Image[3];
                    game.loadImages(sprites, 0, "map", 93, 95);
                }
                break;
            case 4001:
                switch(step) {
                    case 55:
                        this.sprites = new Image[31];
                        game.loadImages(sprites, 0, "map", 7, 9);
                        game.loadImages(sprites, 3, "map", 13, 13);
                        game.loadImages(sprites, 4, "map", 21, 21);
                        break;
                    case 60:
                        game.loadImages(sprites, 21, "map", 34, 34);
                        game.loadImages(sprites, 22, "map", 96, 98);
                        game.loadImages(sprites, 25, "map", 0, 0);
                        break;
                    case 65:
                        game.loadImages(sprites, 26, "map", 88, 88);
                        game.loadImages(sprites, 27, "map", 3, 6);
                        break;
                }
                break;
        }

    }

    /**
     * Each resetLayout method sets up one stage's board size and starting position, and allocates
     * that stage's entity and item arrays. playerY is half the screen height, taken with >> 1.
     */
    void resetLayout3() {
        entities = new int[12];
        itemIds = new int[3];
        stripX = 0;
        nextStripX = 240;
        bossHp = 0;
        boardWidth = 240;
        playerY = screenHeight >> 1;
        playerX = 16;
        scrollY = 60;
        animStep = 0;
        active = false;
    }

    /**
     * Stage 5 also resets the boss and battle counters, and sets sceneCountdown and bossPhase to 240.
     */
    void resetLayout5() {
        bossKilled = false;
        this.scrollY = 0;
        battleTimer = 0;
        sceneCountdown = 240;
        entities = new int[9];
        itemIds = new int[3];
        stripX = 0;
        nextStripX = 240;
        bossHp = 0;
        boardWidth = 295;
        bossY2 = 0;
        bossPhase = 240;
        dead = 0;
        playerY = screenHeight >> 1;
        playerX = 16;
    }

    void resetLayout2() {
        itemIds = new int[3];
        entities = new int[17];
        stripX = 0;
        nextStripX = 240;
        playerY = screenHeight >> 1;
        playerX = 16;
        scrollY = 60;
    }

    /**
     * Stage 0 starts the player further right (x 36) on a 256 × 268 board. It also clears the
     * variant selector game.stateArray[6].
     */
    void resetLayout0() {
        game.stateArray[6] = 0;
        itemIds = new int[3];
        entities = new int[4];
        stripX = 0;
        nextStripX = 268;
        bossHp = 0;
        boardWidth = 256;
        playerY = screenHeight >> 1;
        playerX = 36;
        scrollY = 10;
    }

    void resetLayout1() {
        this.entities = new int[9];
        playerY = screenHeight >> 1;
        itemIds = new int[5];
        scrollY = 10;
        playerX = 16;
        stripX = 0;
        nextStripX = 240;
        game.stateArray[6] = 0;
    }

    void resetLayout4() {
        entities = new int[11];
        itemIds = new int[3];
        stripX = 0;
        nextStripX = 256;
        bossHp = 0;
        boardWidth = 352;
        playerX = 16;
        playerY = screenHeight >> 1;
        scrollY = 10;
        game.stateArray[6] = 0;
    }

    void resetLayout12() {
        stripX = 0;
        nextStripX = 240;
        bossHp = 0;
        playerY = screenHeight >> 1;
        playerX = 16;
        game.stateArray[6] = 0;
    }

    void resetLayout502() {
        stripX = 0;
        nextStripX = 240;
        bossPhase = 240;
        bossY2 = 0;
        playerX = 16;
        this.playerY = screenHeight >> 1;
    }

    /**
     * Runs at load step 70, after the map tiles and before the monster images. It picks the layout
     * by the stage number in game.stateArray[1].
     */
    void loadLevel() {
        // The follow point is taken from playerX and playerY before the layout reset below changes
        // them, so it starts from the previous position.
        followX = playerX - 5;
        followY = playerY - 30;
        aimTick = 0;
        // Loads a fresh 52-slot UI array with images 0–34 and 43.
        uiImages = new Image[52];
        firstFrame = true;
        if(uiImages[0] == null) {
            game.loadImages(uiImages, 0, "ui", 0, 34);
            game.loadImages(uiImages, 43, "ui", 43, 43);
        }
        // Stage numbers without a case here, such as 9, 2001 and 4001, keep the previous layout
        // values.
        switch(game.stateArray[1]) {
            case 0:
                resetLayout0();
                break;
            case 1:
                resetLayout1();
                break;
            case 2:
                resetLayout2();
                break;
            case 3:
                resetLayout3();
                break;
            case 4:
                resetLayout4();
                break;
            case 5:
                resetLayout5();
                break;
            case 6:
                resetLayout6();
                break;
            case 12:
            case 5001:
                resetLayout12();
                break;
            case 502:
                resetLayout502();
                break;

        }

    }

    void resetLayout6() {
        this.entities = new int[5];
        stripX = 0;
        this.nextStripX = 240;
        bossHp = 0;
        this.boardWidth = 240;
        playerY = 130;
        playerX = 16;
        itemIds = new int[3];
        game.stateArray[6] = 0;
    }

    /**
     * Draws one of six panel scenes from game.sprites into a 140 × 140 window. When the panel's
     * flag is false, an extra overlay image is drawn.
     */
    void drawPanelFrame(Graphics g, int panel) {
        // Everything drawn here is clipped to the window at x 50, with y shifted down by half of
        // offsetY. For example, offsetY 20 moves it to y 70.
        g.setClip(50, 60 + offsetY / 2, 140, 140);
        switch(panel) {
            case 0:
                // The 124 × 145 fill is taller than the clip, so it is cut at 140 pixels.
                g.setColor(8878937);
                g.fillRect(60, 60 + offsetY / 2, 124, 145);
                g.drawImage(this.game.sprites[31], 0, 110 + offsetY / 2, 0);
                g.drawImage(this.game.sprites[32], 50, 158 + offsetY / 2, 0);
                g.drawImage(this.game.sprites[32], 112, 160 + offsetY / 2, 0);
                if(!this.stageCleared[panel]) g.drawImage(this.game.sprites[33], 74, 56 + offsetY / 2, 0);
                break;
            case 1:
                g.drawImage(this.game.sprites[34], this.screenWidth >> 1, this.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                if(!this.stageCleared[panel]) g.drawImage(this.game.sprites[35], 62, 72 + offsetY / 2, 0);
                break;
            case 2:
                g.drawImage(this.game.sprites[37], 0, 120 + offsetY / 2, 0);
                if(!this.stageCleared[panel]) g.drawImage(this.game.sprites[33], 74, 56 + offsetY / 2, 0);
                break;
            case 3:
                g.drawImage(this.game.sprites[41], 0, 70 + offsetY / 2, 0);
                g.drawImage(this.game.sprites[40], 0, 99 + offsetY / 2, 0);
                if(!this.stageCleared[panel]) g.drawImage(this.game.sprites[42], 74, 56 + offsetY / 2, 0);
                break;
            case 4:
                g.setColor(10040064);
                g.fillRect(60, 60 + offsetY / 2, 124, 145);
                g.drawImage(this.game.sprites[43], 0, 99 + offsetY / 2, 0);
                g.drawImage(this.game.sprites[44], 0, 140 + offsetY / 2, 0);
                if(!this.stageCleared[panel]) g.drawImage(this.game.sprites[45], 89, 76 + offsetY / 2, 0);
                break;
            case 5:
                for(int i = 0; i < 4; ++i) g.drawImage(game.sprites[38], 0, 60 + i * game.sprites[38].getHeight() + offsetY / 2, 0);
                if(!stageCleared[panel]) g.drawImage(game.sprites[39], 65, 72 + offsetY / 2, 0);
                break;
        }
        if(stageCleared[panel]) {

        }
        // The centred blink image shows on every fifth frameCounter value, and only for panels
        // whose flag is false.
        if(frameCounter % 5 == 0 && !stageCleared[panel]) {
            g.drawImage(game.sprites[36], screenWidth >> 1, this.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
        }
        // Restores the full-screen clip so that later drawing is not confined to the panel window.
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /*
     * Holds the scene state and drawing routines for a six-gem selection wheel, a two-speaker scripted
     * dialogue, a scrolling stage backdrop and one stage's rising-column enemy attack, all drawn with
     * MIDP lcdui Graphics. The fields are shared between the routines. command holds the pending key
     * code that each routine tests and then clears, frameCounter drives every alternating animation,
     * and offsetY shifts most vertical positions. updateWheel rotates and confirms a gem, writing the
     * result to game.stateArray[1], which drawDialogue and drawEnemies then read to pick a script or
     * an enemy pattern. drawBackground also arms the enemy (lane, tile count, active) that drawEnemies
     * animates and tests against the player.
     */

    boolean columnRising;
    int[] enemyType;

    byte[][] sizes = {{20, 20}, {48, 20}, {30, 30},{33, 33}, {34, 32}, {30, 30},{37, 22}, {28, 28}, {1, 1},{20, 20},{48, 20},{1, 1} ,{28, 28},{1, 1},{20, 20},{20, 20},{20, 20}};

    // Draws a bordered panel that opens over the first steps and closes again from step 68 on.
    void drawCurtain(Graphics g, int step) {
        // halfSegments is the half-width in 20-pixel segments. It follows step up to a cap of 4,
        // then shrinks as 72 - step from 68 on: step 2 gives 40 pixels per side, 10 gives 80,
        // 70 gives 40, and 72 or more draws nothing.
        int halfSegments = step;
        if (step >= 4) {
            halfSegments = 4;
        }
        if (step >= 68) {
            halfSegments = 72 - step;
            if (step >= 72) {
                return;
            }
        }
        // Two black rectangles meeting at the screen centre form a 72-pixel-tall panel whose top
        // is at 176 + offsetY / 2.
        g.setColor(0);
        int segmentWidth = 20;
        g.fillRect(screenWidth / 2 - segmentWidth * halfSegments, 176 + offsetY / 2, segmentWidth * halfSegments, 72);
        g.fillRect(screenWidth / 2, 176 + offsetY / 2, segmentWidth * halfSegments, 72);
        // Tiles sprites[46] along the top and bottom edges of both halves. Integer division drops
        // a partial tile: 80 pixels over a 16-pixel tile would give 5 tiles per half.
        for (int m = 0; m < (segmentWidth * halfSegments) / game.sprites[46].getWidth(); m++) {
            g.drawImage(game.sprites[46], screenWidth / 2 - segmentWidth * halfSegments + m * game.sprites[46].getWidth() + (segmentWidth / 2), 176 + offsetY / 2, 0);
            g.drawImage(game.sprites[46], screenWidth / 2 + m * game.sprites[46].getWidth(), 176 + offsetY / 2, 0);

            // Bottom-edge tiles are anchored LEFT|BOTTOM at y 248, the panel's lower edge (176 +
            // 72).
            game.drawRotated(g, game.sprites[46], screenWidth / 2 - segmentWidth * halfSegments + m * game.sprites[46].getWidth() + (segmentWidth / 2) + 2, 248 + offsetY / 2, 2, 4 | 0x20);
            game.drawRotated(g, game.sprites[46], screenWidth / 2 + m * game.sprites[46].getWidth(), 248 + offsetY / 2, 2, 4 | 0x20);

            game.drawRotated(g, game.sprites[46], screenWidth / 2 - segmentWidth * halfSegments + m * game.sprites[46].getWidth() + (segmentWidth / 2) + 2, 176 + offsetY / 2, -1, 4 | 0x10);
            game.drawRotated(g, game.sprites[46], screenWidth / 2 + m * game.sprites[46].getWidth(), 176 + offsetY / 2, -1, 4 | 0x10);
        }

        // Four tiles run down each side edge; the right side is anchored RIGHT|TOP so it stays
        // inside the panel.
        for (int n = 0; n < 4; n++) {
            game.drawRotated(g, game.sprites[46], screenWidth / 2 - segmentWidth * halfSegments, 176 + n * game.sprites[46].getHeight() + 2 + offsetY / 2, 1, 0);
            game.drawRotated(g, game.sprites[46], screenWidth / 2 + segmentWidth * halfSegments, 176 + n * game.sprites[46].getHeight() + 2 + offsetY / 2, 3, 8 | 0x10);
        }
        // sprites[47] caps the four corners, each with its own transform value and anchor.
        g.drawImage(game.sprites[47], screenWidth / 2 - segmentWidth * halfSegments - 4 + 2, 174 + offsetY / 2, 0);
        game.drawRotated(g, game.sprites[47], screenWidth / 2 - segmentWidth * halfSegments - 4 + 2, 250 + offsetY / 2, 4, 4 | 0x20);

        game.drawRotated(g, game.sprites[47], screenWidth / 2 + segmentWidth * halfSegments + 2, 174 + offsetY / 2, 0, 8 | 0x10);
        game.drawRotated(g, game.sprites[47], screenWidth / 2 + segmentWidth * halfSegments + 4 - 2, 250 + offsetY / 2, 2, 8 | 0x20);

    }


    void updateWheel(Graphics g) {
        game.playMusic(3, true);
        updateDialog();
        // diamondOffsets are the six slot positions used while idle, slot 0 holding the selected
        // gem; spinOffsets packs six x,y pairs used only on the frame after a rotation key.
        int[][] diamondOffsets = {{98, 21}, {181, 74}, {181, 163}, {98, 209}, {14, 163}, {14, 74}};
        int[] spinOffsets = {149, 40, 192, 117, 155, 200, 52, 193,12, 118, 48, 35};

        // turn the wheel forward
        if (command == MainMid.keyRight || command == Canvas.KEY_NUM6) {
            // With stageCleared[6] set the keys rotate nothing, though fadeLevel is still reset.
            if (!stageCleared[6]) {
                spinning = true;
                frameCounter = 0;
                // Advances with a wrap from 5 to 0, then fills wheelOrder with the indices that follow
                // modulo 6. From selectedIndex 4 this gives wheelOrder = 5, 0, 1, 2, 3, 4.
                selectedIndex++;
                if (selectedIndex == 6) {
                    selectedIndex = 0;
                }
                wheelOrder[0] = selectedIndex;

                int stepSign = 1;

                for (int i = 1; i < 6; i++) {
                    selectedIndex += 1 * stepSign;
                    if (selectedIndex >= 6) {
                        stepSign = 1;
                        selectedIndex = 0;
                    } else if (selectedIndex <= -1) {
                        stepSign = -1;
                        selectedIndex = 5;
                    }
                    wheelOrder[i] = selectedIndex;
                }
                // The loop walked selectedIndex to the last slot, so it is set back to the chosen
                // gem.
                selectedIndex = wheelOrder[0];
            }
            fadeLevel = 0;
        // turn the wheel backward
        } else if (command == MainMid.keyLeft || command == Canvas.KEY_NUM4) {
            if (!stageCleared[6]) {
                spinning = true;
                frameCounter = 0;
                // Same as forward but stepping back first: from 0 it wraps -1 to 5, and wheelOrder
                // again becomes 5, 0, 1, 2, 3, 4.
                selectedIndex--;
                if (selectedIndex == -1) {
                    selectedIndex = 5;
                }
                wheelOrder[0] = selectedIndex;

                int stepSign = 1;

                for (int i = 1; i < 6; i++) {
                    selectedIndex += 1 * stepSign;
                    if (selectedIndex >= 6) {
                        stepSign = 1;
                        selectedIndex = 0;
                    } else if (selectedIndex <= -1) {
                        stepSign = -1;
                        selectedIndex = 5;
                    }
                    wheelOrder[i] = selectedIndex;
                }
                selectedIndex = wheelOrder[0];
            }
            fadeLevel = 0;
        }
        clearScreen2(g);

        if (!stageCleared[6]) {
            if (!spinning) {
                // The frame for the current gem is skipped on the spin frame; sprites[0] here goes
                // to game.bufferGraphics rather than g.
                drawPanelFrame(g, selectedIndex);
            }
            game.bufferGraphics.drawImage(game.sprites[0], (screenWidth >> 1), (screenHeight >> 1), Graphics.VCENTER | Graphics.HCENTER);
        } else if (stageCleared[6])
        {
            // Only when stateArray[1] is 12, frames 4 to 11 draw a sprite pair moving apart by 0,
            // 40, 60 and then 80 pixels, clipped to a centred 128 by 128 square. The clip is reset
            // to the full screen afterwards so later drawing is not cut.
            if (game.stateArray[1] == 12) {
                if (game.stateArray[1] == 12) {
                    if (frameCounter > 3) {
                        g.setClip(screenWidth / 2 - 64, screenHeight / 2 - 64, 128, 128);
                        switch (frameCounter) {
                            case 4:
                            case 5:
                                g.drawImage(game.sprites[20], (screenWidth >> 1) + 5, (screenHeight >> 1), Graphics.VCENTER | Graphics.RIGHT);
                                g.drawImage(game.sprites[21], (screenWidth >> 1) - 10, (screenHeight >> 1), Graphics.VCENTER | Graphics.LEFT);
                                break;
                            case 6:
                            case 7:
                                g.drawImage(game.sprites[20], (screenWidth >> 1) + 5 - 40, (screenHeight >> 1), Graphics.VCENTER | Graphics.RIGHT);
                                g.drawImage(game.sprites[21], (screenWidth >> 1) - 10 + 40, (screenHeight >> 1), Graphics.VCENTER | Graphics.LEFT);
                                break;
                            case 8:
                            case 9:
                                g.drawImage(game.sprites[20], (screenWidth >> 1) + 5 - 60, (screenHeight >> 1), Graphics.VCENTER | Graphics.RIGHT);
                                g.drawImage(game.sprites[21], (screenWidth >> 1) - 10 + 60, (screenHeight >> 1), Graphics.VCENTER | Graphics.LEFT);
                                break;
                            case 10:
                            case 11:
                                g.drawImage(game.sprites[22], (screenWidth >> 1) + 5 - 80, (screenHeight >> 1), Graphics.VCENTER | Graphics.RIGHT);
                                g.drawImage(game.sprites[23], (screenWidth >> 1) - 10 + 80, (screenHeight >> 1), Graphics.VCENTER | Graphics.LEFT);
                                break;
                        }
                        g.setClip(0, 0, screenWidth, screenHeight);
                    }
                }
            }
            // Setting frameCounter back to 2 at 11 lets the 4-to-11 sequence start over as the
            // counter climbs again.
            switch (frameCounter) {
                case 5:
                    break;
                case 8:
                    break;
                case 11:
                    if (frameCounter == 11) frameCounter = 2;
                    break;
            }
            g.drawImage(game.sprites[0], (screenWidth >> 1), (screenHeight >> 1),
                    Graphics.VCENTER | Graphics.HCENTER);
        }
        if (spinning) {
            for (int i = 0; i < 6; i++) {
                g.drawImage(game.sprites[14], spinOffsets[i * 2], spinOffsets[i * 2 + 1] + offsetY / 2, 0);
            }
            spinning = false;
        } else {
            // Slots 1 to 5 show wheelOrder[1] to wheelOrder[5]. A gem whose flag is false stays covered by
            // sprites[14]; otherwise its own sprite, 1 + index, is drawn.
            for (int i = 1; i < 6; i++) {
                if (!stageCleared[wheelOrder[i]]) {//非开封
                    g.drawImage(game.sprites[14], diamondOffsets[i][0], diamondOffsets[i][1] + offsetY / 2,
                            0);
                } else if (stageCleared[wheelOrder[i]]) {
                    g.drawImage(game.sprites[1 + wheelOrder[i]], diamondOffsets[i][0], diamondOffsets[i][1] + offsetY / 2,
                            0);
                }
            }

            if (!stageCleared[6]) {
                // anim holds four triples (sprite offset, x offset, y offset) picked by
                // frameCounter % 4. For example, frameCounter 6 selects 2, -3, -5, so sprite 30 is
                // drawn at x 98 + 48 - 3 = 143 and y 21 - 5 + 10 = 26, plus offsetY / 2. The
                // second copy is right-anchored at x 98 + 3 = 101.
                int[] anim = {0, -4, -15, 1, -4, -8, 2, -3, -5, 1, -4, -8};
                int colorOffset = 0;
                if (frameCounter % 3 == 1) {
                    colorOffset = -1;
                } else if (frameCounter % 3 == 2) {
                    colorOffset = 1;
                }
                game.drawSprite(g, 28 + anim[frameCounter % 4 * 3], diamondOffsets[0][0] + 48 +
                        anim[frameCounter % 4 * 3 + 1], diamondOffsets[0][1] +
                        anim[frameCounter % 4 * 3 + 2] + 10 + offsetY / 2, 0);

                game.drawRotated(g, game.sprites[28 + anim[frameCounter % 4 * 3]], diamondOffsets[0]
                        [0] - anim[frameCounter % 4 * 3 + 1], diamondOffsets[0][1] +
                        anim[frameCounter % 4 * 3 + 2] + 10 + offsetY / 2,
                        0, Graphics.TOP | Graphics.RIGHT);
                // The top-slot gem bobs one pixel on alternate frames and is drawn whatever its
                // flag.
                if (frameCounter % 2 == 0) {
                    g.drawImage(game.sprites[1 + wheelOrder[0]], diamondOffsets[0][0],
                            diamondOffsets[0][1] - 1 + offsetY / 2, 0);
                } else {
                    g.drawImage(game.sprites[1 + wheelOrder[0]], diamondOffsets[0][0],
                            diamondOffsets[0][1] + 1 + offsetY / 2, 0);
                }
            } else if (stageCleared[6]) {
                g.drawImage(game.sprites[1 + wheelOrder[0]], diamondOffsets[0][0], diamondOffsets[0][1] + offsetY / 2, 0);
            }
        }

        // confirm the selection; a gem that is already taken keeps the key pending
        if (command == MainMid.keyFire || command == Canvas.KEY_NUM5 || command == MainMid.keySoftLeft) {
            // A gem is accepted only if its flag is clear. Under stageCleared[6] the choice is forced to
            // 12 when stateArray[1] is already 12, and to 6 otherwise.
            if (!stageCleared[selectedIndex] || selectedIndex > 5 || stageCleared[6]) {
                if (stageCleared[6]) {
                    if (game.stateArray[1] == 12) {
                        selectedIndex = 12;
                    } else {
                        selectedIndex = 6;
                    }
                } else {
                    selectedIndex = wheelOrder[0];
                }
                // The choice goes to stateArray[1], frameCounter jumps to 50 and wheelOrder[0] is
                // cleared.
                game.stateArray[1] = selectedIndex;

                frameCounter = 50;
                wheelOrder[0] = 0;
                game.setFrameDelay(200);
                // Only when wipeDone is false are all game.sprites entries nulled and menu state 0
                // entered; no drawing after this may use those images.
                if (!game.wipeDone) {
                    for (int i = 0; i < game.sprites.length; i++) {
                        game.sprites[i] = null;
                    }
                    game.stateArray[0] = 0;
                    initMenu();
                    game.stopMusic(4);
                }
                command = 0;
            }
            // Returns even when the choice was refused, skipping the command reset below.
            return;
        }
        command = 0;
    }

    /**
     * The speech bar fills the bottom 48 pixels, 64 pixels wide per widthFactor step and capped at
     * 3 steps (192 pixels). Its 1-pixel white border comes from a white fill covered by a black
     * rectangle inset by 1.
     */
    void drawTextBar(Graphics graphics, int widthFactor,int edgeX) {
        int segments = widthFactor;
        if (segments >= 4) {
            segments = 3;
        }
        // edgeX 48 grows the bar rightwards from x 48, while screenWidth - 48 grows it
        // leftwards to end there; any other value draws nothing. On a 240-wide screen with
        // widthFactor 2, the right bar spans x 64 to 192.
        if (edgeX == 48) {
            graphics.setColor(0xFFFFFF);
            graphics.fillRect(48, this.screenHeight - 48, segments * 64, 48);
            graphics.setColor(0);
            graphics.fillRect(48 + 1, this.screenHeight - 48 + 1, segments * 64 - 2, 48 - 2);
        } else if (edgeX == this.screenWidth - 48) {
            graphics.setColor(0xFFFFFF);
            graphics.fillRect(edgeX - segments * 64, this.screenHeight - 48, segments * 64, 48);
            graphics.setColor(0);
            graphics.fillRect(edgeX - segments * 64 + 1, this.screenHeight - 48 + 1, segments * 64 - 2, 48 - 2);
        }
    }
    /**
     * Each call draws one frame of the conversation, steps dialogueLine on key presses and hands over to
     * state 101 after the last line.
     */
    void drawDialogue(Graphics g) {
        g.setFont(textFont);
        game.playMusic(1, true);
        // Every line begins with a speaker tag, '0' or '1'. The tag picks the bar side, portrait
        // and text position, and is stripped before drawing.
        String[] departureScript = {"0小爱,你一定要去吗?", "1是的,村长.", "1现在魔龙正在破坏", "1世界.拥有灵力的我", "1有责任去阻止他.", "0那好吧,现在也只有",
                "0你有战胜魔龙的能", "0力了!魔龙现在在魔", "0域,目前你是无法进", "0入魔域的.你需要找", "0到魔龙的6个手下,",
                "0从他们身上获得6块", "0魔法宝石,然后才能", "0打开通往魔域的大门", "1好的,村长爷爷~我", "1出发了!"};

        String[] gateScript = {"0你终于收集了", "06个魔法石", "1是的,村长.", "1我成功了!", "0利用这6个魔法石可",
                "0以打开恶魔之门!来", "0,开始吧?终于将恶", "0魔之门打开了.", "0世界的和平掌握在", "0你手里,好好表现吧!", "1好的，村长爷爷~", "1我出发了!"};


        String[] script;
        // The second script is used when stageCleared[6] is set, except when stateArray[1] is 12, which
        // replays the first.
        if (this.stageCleared[6] && this.game.stateArray[1] != 12)
            script = gateScript;
        else
            script = departureScript;
        if (this.dialogueLine < script.length) {
            clearScreen(g);
            if (this.frameCounter < 5) {
            }
            g.drawImage(this.game.sprites[0], (this.screenWidth >> 1), (this.screenHeight >> 1), Graphics.VCENTER | Graphics.HCENTER);
        }
        // Lines are drawn only while stateArray[4] is 1. fadeLevel is not reset when a line
        // advances, so only the first line after it is zeroed grows in.
        if (this.game.stateArray[4] == 1) {
            this.text = script[this.dialogueLine];
            g.setFont(this.textFont);
            this.fadeLevel++;
            // Speaker '0' uses the left bar and portrait sprites[15], with text centred 24 pixels
            // right of centre to clear the portrait. Once fadeLevel passes 4, sprites[26] bobs
            // bottom-right and the mouth alternates sprites[16] and sprites[17], with no mouth
            // when frameCounter % 3 is 0.
            if (this.text.charAt(0) == '0') { // 村长发声
                drawTextBar(g, this.fadeLevel, 48);
                if (this.fadeLevel > 4) {
                    if (this.frameCounter % 3 == 0) {
                        g.drawImage(game.sprites[26], screenWidth - 10 - 1, screenHeight - 11 + 1, 0);
                    } else {
                        g.drawImage(game.sprites[26], screenWidth - 10 - 1, screenHeight - 11 - 1, 0);
                    }
                }
                this.text = this.text.substring(1);
                g.drawImage(this.game.sprites[15], 0, this.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                if (this.fadeLevel > 4) {
                    g.setColor(0xffffff);
                    g.drawString(this.text, (this.screenWidth / 2) + 24, this.screenHeight - 24 - 5 - 6, Graphics.HCENTER | Graphics.TOP);
                    if (this.frameCounter % 3 == 1) {
                        g.drawImage(this.game.sprites[16], 21, 243 + offsetY, 0);
                    } else if (this.frameCounter % 3 == 2) {
                        g.drawImage(this.game.sprites[17], 21, 243 + offsetY, 0);
                    }
                }
            } else if (this.text.charAt(0) == '1') { // 小爱发声
                // Speaker '1' mirrors this: right bar, portrait sprites[18] at x 190, and text 24
                // pixels left of centre. Its sprites[26] appears only after fadeLevel passes 5.
                drawTextBar(g, this.fadeLevel, this.screenWidth - 48);
                if (this.fadeLevel > 5) {
                    if (this.frameCounter % 3 == 0) {
                        g.drawImage(game.sprites[26], 4, screenHeight - 11 + 1, 0);
                    } else {
                        g.drawImage(game.sprites[26], 4, screenHeight - 11 - 1, 0);
                    }
                }
                this.text = this.text.substring(1);
                g.drawImage(this.game.sprites[18], 190, this.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                if (this.fadeLevel > 4) {

                    g.setColor(0xffffff);
                    g.drawString(this.text, (this.screenWidth / 2) - 24,
                            this.screenHeight - 24 - 5 - 6, Graphics.HCENTER | Graphics.TOP);
                    if (this.frameCounter % 3 == 1) {
                        g.drawImage(this.game.sprites[19], 207, 247 + offsetY + 1, Graphics.TOP | Graphics.LEFT);
                    } else if (this.frameCounter % 3 == 2) {
                        g.drawImage(this.game.sprites[24], 207, 247 + offsetY + 1, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
            // Because && binds tighter than ||, keyFire advances at once, while KEY_NUM5 waits until
            // fadeLevel exceeds 5.
            if (this.command == MainMid.keyFire || this.command == Canvas.KEY_NUM5 && this.fadeLevel > 5) {
                this.dialogueLine++;
                this.command = 0;
            }
            // dialogueLine returns to 0 so the next conversation starts from its first line.
            if (this.dialogueLine == script.length) {
                this.game.stateArray[0] = 101;
                this.frameCounter = 0;
                this.game.stopMusic(1);
                this.dialogueLine = 0;
            }
        }
    }
    /**
     * Draws the backdrop, scrolls its layers 4 pixels left per call and sometimes arms an enemy
     * for drawEnemies.
     */
    void drawBackground(Graphics g) {
        int[][] enemyTypes = {
                {2, 160, 166, 3},
                {2, 9, 123, 4},
                {2, 142, 79, 3},
                {2, 1, 40, 2},
                {3, 3, 181, 1},
                {3, 37, 168, 1},
                {3, 89, 178, 1},
                {3, 122, 189, 1},

                {3, 192, 127, 3},
                {3, 11, 83, 3},
                {3, 193, 49, 2},
                {3, 110, 16, 1}
        };
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, 155 + offsetY);
        //--------------------背景图---------------
        for (int i = 0; i < (screenWidth / sprites[1].getWidth()) + 1; i++) {
            g.drawImage(sprites[1], sprites[1].getWidth() * i, 141 - scrollY + offsetY, 0);
        }
        // Each copy moves 4 pixels left and jumps to screenWidth after passing -screenWidth; with
        // 240 it wraps from -244 to 240.
        g.drawImage(sprites[0], stripX, 175 - scrollY + offsetY, 16 | 4);
        g.drawImage(sprites[0], nextStripX, 175 - scrollY + offsetY, 16 | 4);

        stripX -= 4;
        nextStripX -= 4;
        if (nextStripX < -screenWidth) {
            nextStripX = screenWidth;
        }
        if (stripX < -screenWidth) {
            stripX = screenWidth;
        }
        //--------------------------------------
        if (frameCounter % 2 == 0) {
            // sprites[5] stands on top of sprites[7], both bottom-anchored; odd frames draw them
            // through drawImageTransformed instead.
            g.drawImage(sprites[5], bossHp, this.screenHeight - this.sprites[7].getHeight() - scrollY + offsetY, 32 | 4);
            g.drawImage(sprites[5], boardWidth, this.screenHeight - this.sprites[7].getHeight() - scrollY + offsetY, 32 | 4);

            g.drawImage(sprites[7], bossHp, this.screenHeight - scrollY + offsetY, 32 | 4);
            g.drawImage(sprites[7], boardWidth, this.screenHeight - scrollY + offsetY, 32 | 4);

        } else {
            game.drawRotated(g, sprites[5], bossHp, this.screenHeight - this.sprites[7].getHeight() - scrollY + offsetY, 0, 32 | 4);
            game.drawRotated(g, sprites[5], boardWidth, this.screenHeight - this.sprites[7].getHeight() - scrollY + offsetY, 0, 32 | 4);

            game.drawRotated(g, sprites[7], bossHp, this.screenHeight - scrollY + offsetY, 0, 32 | 4);
            game.drawRotated(g, sprites[7], boardWidth, this.screenHeight - scrollY + offsetY, 0, 32 | 4);
        }
        // Each copy resets the other only on reaching exactly 0, so these positions and
        // screenWidth must stay multiples of 4.
        bossHp -= 4;
        boardWidth -= 4;

        if (boardWidth == 0) {
            bossHp = screenWidth;
        }
        if (bossHp == 0) {
            boardWidth = screenWidth;
        }
        //--------------------------------------------------
        if (frameCounter % 41 == 0) {
            // Checked every 41 frames, frame 0 included. When nextRandom(10) is below 6, an enemy
            // is armed in lane 4 to 8 (x = lane * 40 in drawEnemies) with randomInRange(6, 11)
            // column tiles.
            if (nextRandom(10) < 6) {
                active = true;
                enemyLane = randomInRange(4, 8);
                columnRising = false;
                columnHeight = randomInRange(6, 12 - 1);
                attackOffsetX = 0;
            }
        }
    }

    /**
     * attackOffsetX moves 4 pixels left every call, whatever the state, keeping pace with the
     * backdrop; drawing happens only when stateArray[1] is 3.
     */
    void drawEnemies(Graphics g) {
        //敌人
        attackOffsetX -= 4;
        switch (game.stateArray[1]) {
            case 3:
                // Steps 0 to 3 alternate sprites[9] and sprites[8], bottom-centred at lane * 40 +
                // attackOffsetX; lane 6 starts at x 240.
                switch (animStep) {
                    case 0:
                    case 2:
                        g.drawImage(sprites[9], enemyLane * 40 + attackOffsetX, 300 - scrollY + offsetY, 32 | 1);
                        break;
                    case 1:
                    case 3:
                        g.drawImage(sprites[8], enemyLane * 40 + attackOffsetX, 300 - scrollY + offsetY, 32 | 1);
                        break;
                    // Steps 11 to 16 draw a column of columnHeight tiles, minus one more per step.
                    // Each tests a fixed box of 12, 12, 11, 10, 9 then 8 tiles against the
                    // player's 14 by 14 box centred on playerX, playerY, with damage falling from
                    // 5 to 2.
                    case 11:
                        for (int tile = 0; tile < columnHeight; tile++) {
                            g.drawImage(sprites[15], enemyLane * 40 + attackOffsetX, 300 - sprites[15].getHeight() * tile - scrollY + offsetY, 32 | 1);
                        }
                        if (rectsOverlap(enemyLane * 40 + attackOffsetX - sprites[15].getWidth() / 2, 300 - sprites[15].getHeight() * 12 - scrollY - sprites[15].getHeight() / 2 + offsetY, sprites[15].getWidth(), sprites[15].getHeight() * 12, playerX - 7, playerY - 7, 14, 14)) {
                            takeDamage(5);
                        }
                        break;
                    case 12:
                        for (int tile = 0; tile < columnHeight; tile++) {
                            g.drawImage(sprites[18], enemyLane * 40 + attackOffsetX, 300 - sprites[18].getHeight() * tile - scrollY + offsetY, 32 | 1);
                        }
                        if (rectsOverlap(enemyLane * 40 + attackOffsetX - sprites[18].getWidth() / 2, 300 - sprites[18].getHeight() * 12 - scrollY - sprites[18].getHeight() + offsetY, sprites[18].getWidth(), sprites[18].getHeight() * 12, playerX - 7, playerY - 7, 14, 14)) {
                            takeDamage(5);
                        }
                        break;
                    case 13:
                        for (int tile = 0; tile < columnHeight - 1; tile++) {
                            g.drawImage(sprites[19], enemyLane * 40 + attackOffsetX, 300 - sprites[19].getHeight() * tile - scrollY + offsetY, 32 | 1);
                        }
                        if (rectsOverlap(enemyLane * 40 + attackOffsetX - sprites[19].getWidth() / 2, 300 - sprites[19].getHeight() * 11 - scrollY - sprites[19].getHeight() + offsetY, sprites[19].getWidth(), sprites[19].getHeight() * 11, playerX - 7, playerY - 7, 14, 14)) {
                            takeDamage(4);
                        }
                        break;
                    case 14:
                        for (int tile = 0; tile < columnHeight - 2; tile++) {
                            g.drawImage(sprites[20], enemyLane * 40 + attackOffsetX, 300 - sprites[20].getHeight() * tile - scrollY + offsetY, 32 | 1);
                        }
                        if (rectsOverlap(enemyLane * 40 + attackOffsetX - sprites[20].getWidth() / 2, 300 - sprites[20].getHeight() * 10 - scrollY - sprites[20].getHeight() + offsetY, sprites[20].getWidth(), sprites[20].getHeight() * 10, playerX - 7, playerY - 7, 14, 14)) {
                            takeDamage(4);
                        }
                        break;
                    case 15:
                        for (int tile = 0; tile < columnHeight - 3; tile++) {
                            g.drawImage(sprites[21], enemyLane * 40 + attackOffsetX, 300 - sprites[21].getHeight() * tile - scrollY + offsetY, 32 | 1);
                        }
                        if (rectsOverlap(enemyLane * 40 + attackOffsetX - sprites[21].getWidth() / 2, 300 - sprites[21].getHeight() * 9 - scrollY - sprites[21].getHeight() + offsetY, sprites[21].getWidth(), sprites[21].getHeight() * 9, playerX - 7, playerY - 7, 14, 14)) {
                            takeDamage(3);
                        }
                        break;
                    case 16:
                        for (int tile = 0; tile < columnHeight - 4; tile++) {
                            g.drawImage(sprites[22], enemyLane * 40 + attackOffsetX, 300 - sprites[22].getHeight() * tile - scrollY + offsetY, 32 | 1);
                        }
                        if (rectsOverlap(enemyLane * 40 + attackOffsetX - sprites[22].getWidth() / 2, 300 - sprites[22].getHeight() * 8 - scrollY - sprites[22].getHeight() + offsetY, sprites[22].getWidth(), sprites[22].getHeight() * 8, playerX - 7, playerY - 7, 14, 14)) {
                            takeDamage(2);
                        }
                        // Step 16 ends the attack: active is turned off, and animStep and
                        // attackOffsetX return to 0.
                        active = false;
                        animStep = 0;
                        attackOffsetX = 0;
                        break;
                }
                // Steps 5 to 10 raise sprites[13] two tiles per step above a column of
                // sprites[14], and contact costs 10. The nested loops redraw lower tiles, leaving
                // 2 * (animStep - 5) tiles: animStep 8 draws tiles 0 to 5 with the head 6 tiles
                // up.
                if (animStep > 4 && animStep < 11) {
                    g.drawImage(sprites[13], enemyLane * 40 + attackOffsetX, 300 - sprites[14].getHeight() * (animStep - 5) * 2 - scrollY + offsetY, 32 | 1);
                    for (int i = 1; i < animStep - 4; i++) {
                        for (int tile = 0; tile < i * 2; tile++) {
                            g.drawImage(sprites[14], enemyLane * 40 + attackOffsetX, 300 - sprites[14].getHeight() * tile - scrollY + offsetY, 32 | 1);
                        }
                    }
                    if (rectsOverlap(enemyLane * 40 + attackOffsetX - 14 / 2, 300 - sprites[14].getHeight() * (animStep - 4) * 2 - scrollY - 14 + offsetY, 14, 14 * (animStep - 4), playerX - 14 / 2, playerY - 14 / 2, 14, 14)) {
                        takeDamage(10);
                    }
                }
                // From step 4 on, the base alternates sprites[11] and sprites[12] every frame.
                if (animStep > 3) {
                    if (frameCounter % 2 == 0) {
                        g.drawImage(sprites[11], enemyLane * 40 + attackOffsetX, 300 - scrollY + offsetY, 32 | 1);
                    } else {
                        g.drawImage(sprites[12], enemyLane * 40 + attackOffsetX, 300 - scrollY + offsetY, 32 | 1);
                    }
                    break;
                }
        }
    }

    /*
     * Paints the scrolling backgrounds for each numbered scene and runs a few small animations that go
     * with them. paintScene picks a painter from game.stateArray[1], and each painter draws one strip
     * at two x positions that move left every frame and leapfrog: when one reaches its limit it is set
     * back past the right edge, so the strip seems endless. stripX/nextStripX and bossHp/boardWidth are
     * the two main pairs, sharing sprites, screen size, scrollY/offsetY and frameCounter across
     * painters. paintMap and paintForest also feed a 50-slot drop pool through spawnDrop and
     * updateDrops, while paintIntro steps a small state machine held in dead.
     */

	int health;
    boolean flashing = false;
    int[] bossHealths = { 1200, 3200, 3200, 5600, 3200, 3200, 4800, 1600 };

    int counter = 0;
    int[] slots = new int[32];
    int[] table;
    int mode;

	void paintIntro(Graphics g) {
		int[][] _arrRoad = { { 8, 175, 172, 4 }, { 7, 77, 130, 4 }, { 8, 10, 97, 3 }, { 7, 145, 60, 2 }, { 7, 30, 16, 1 }, { 8, 155, 30, 1 } };
		int[][] scenery = { { 21, 131, 206 }, { 22, 150, 262 }, { 6, 104, 224 }, { 4, 123, 188 }, { 5, 197, 188 } };
		// Stage 5 ends once the player enters a box with x from 179 to 217 and y just above
		// screenHeight + 3, for example y from 213 to 322 when screenHeight is 320.
		if (game.stateArray[1] == 5 && dead == 5 && playerY > (screenHeight + 2) - 30 && playerY < screenHeight + 3 && playerX > 178 && playerX < 218) {
			dead = 6;
		}
		if (dead == 6) {
			// Going up from 6 always gives 7, so the switch to scene 502 runs in this same call.
			dead++;
			if (dead == 7) {
				game.stateArray[1] = 502;
				dead = 0;
				playerY = screenHeight >> 1;
				playerX = 16;
				nextWaveRow = 0;
				releaseArrays();
				clearSprites();
				// Load order matters: arrays and images are released first, then the wave table,
				// monsters, tiles and level for 502 are loaded, and nextWaveRow is zeroed again
				// after loadLevel.
				loadWaveTable(game.stateArray[1]);
				loadMonsterImages(72);
				loadMapTiles(0);
				loadLevel();
				nextWaveRow = 0;
				
				// Setting stateArray[6] to 1 makes later map painting take its second branch. The
				// mid-boss is fought first, in state 2 with pendingExit set, as stage 1's is.
				game.stateArray[6] = 1;
				game.stateArray[0] = 2;
				pendingExit = true;
				bounceOffset = null;
				bounceOffset = new int[2][2];
				return;
			}
			clearScreen2(g);
			return;
		}
		// The sky and the bossY2/bossPhase layer are skipped during the flash stages 1 to 3 so
		// that the flash shows.
		if (dead < 1 || dead > 3) {
			g.setColor(0xA0C0F0);
			g.fillRect(0, 0 - scrollY, screenWidth, 0 + 215 + 16 + offsetY);
			g.drawImage(sprites[1], bossY2, 155 + 16 - scrollY + offsetY, 0);
			g.drawImage(sprites[1], bossPhase, 155 + 16 - scrollY + offsetY, 0);
		}
		// The pair moves only while sceneCountdown is above 30, which stops it once the countdown
		// below settles at 30.
		if (sceneCountdown > 30) {
			bossY2--;
			bossPhase--;
			if (bossPhase == 0) {
				bossY2 = screenWidth;
			}
			if (bossY2 == 0) {
				battleTimer++;
				bossPhase = screenWidth;
			}
		}
		// Drawn only when nextWaveRow is 27; the countdown and the stages 1 to 4 progress only here.
		if (nextWaveRow == 27) {
			if ((1 <= dead) && (dead <= 3)) {
				if ((frameCounter % 4) > 1) {
					g.setColor(0xFFFFFF);
				} else {
					clearScreen2(g);
				}
			}
			for (int i = 0; i < scenery.length; i++) {
				// Once stage 4 starts, entry 3 is hidden; the falling sprite drawn below stands in
				// for it.
				if ((dead < 4) || (i != 3)) {
					g.drawImage(sprites[scenery[i][0]], scenery[i][1] + sceneCountdown, (scenery[i][2] - 60) + 30 - scrollY + offsetY, 0);
				}
			}
			if (sceneCountdown > 30) {
				sceneCountdown--;
				// While the countdown is still above 32 the stage is held at 0, so an earlier
				// stage can't carry over.
				if (sceneCountdown > 32) {
					dead = 0;
				}
			}
			// When the timer goes from 32 to 31 the flash starts; on the next call it reaches 30
			// and stays there.
			if (sceneCountdown == 31) {
				dead = 1;
			}
			// The flash shows on frames where frameCounter % 4 is 2 or 3, and each frame with
			// remainder 3 advances the stage, so going from 1 to 4 takes three such frames, about
			// 12 frames.
			if (((1 <= dead) && (dead <= 3)) && (sceneCountdown == 30)) {
				if (frameCounter % 4 > 1) {
					g.drawImage(sprites[23], 123 + sceneCountdown, 158 - scrollY + offsetY, 0);
					if (frameCounter % 4 == 3) {
						dead++;
					}
					bounceOffset[0][0] = 10;
					bounceOffset[0][1] = 0;
				}
			}
			// The fall grows by 1 px on even frames and the x shake flips every 7th frame, so
			// passing 105 px takes about 212 frames before stage 5.
			if (dead == 4) {
				if (frameCounter % 2 == 0) {
					bounceOffset[0][1]++;
				}
				g.drawImage(sprites[4], 123 + sceneCountdown + bounceOffset[0][0], 158 - scrollY + (bounceOffset[0][1]) + offsetY, 0);
				if (frameCounter % 7 == 0) {
					if (bounceOffset[0][0] == 10) {
						bounceOffset[0][0] = -10;
					} else {
						bounceOffset[0][0] = 10;
					}
				}
				if (bounceOffset[0][1] > 105) {
					dead = 5;
				}
			}
		}
		if (dead == 5) {
			Image[] exitSign = new Image[1];
			// The image is loaded again every frame it is shown and its reference is dropped
			// afterwards; it bobs 2 px on every third frame.
			game.loadImages(exitSign, 0, "ui", 42, 42);
			if (frameCounter % 3 == 0) {
				g.drawImage(exitSign[0], 193, 213 + offsetY, 0);
			} else {
				g.drawImage(exitSign[0], 193, 215 + offsetY, 0);
			}
			exitSign[0] = null;
		}
		g.drawImage(sprites[2], stripX, 320 - scrollY + 5 - 60 + 25 + offsetY, Graphics.BOTTOM | Graphics.LEFT);
		g.drawImage(sprites[2], nextStripX, 320 - scrollY + 5 - 60 + 25 + offsetY, Graphics.BOTTOM | Graphics.LEFT);
		g.drawImage(sprites[3], stripX, (320 - sprites[2].getHeight()) - scrollY + (sprites[3].getHeight()) - 10 - 60 + 25 + offsetY, Graphics.BOTTOM | Graphics.LEFT);
		g.drawImage(sprites[3], nextStripX, (320 - sprites[2].getHeight()) - scrollY + (sprites[3].getHeight()) - 10 - 60 + 25 + offsetY, Graphics.BOTTOM | Graphics.LEFT);
		stripX -= 4;
		nextStripX -= 4;
		// The tests use == against 0, so a reset happens only when stripX and nextStripX start at
		// multiples of 4 and screenWidth is a multiple of 4; otherwise they run off without
		// wrapping.
		if (nextStripX == 0) {
			stripX = screenWidth;
		}
		if (stripX == 0) {
			nextStripX = screenWidth;
		}
		if (dead < 1 || dead > 3) {
			bossHp -= 4;
			boardWidth -= 4;
			// This pair moves only outside the flash and wraps at -1, so its values must be 3 mod
			// 4; for example, with screenWidth 240 a reset gives 295, and 74 steps of 4 reach -1.
			if (boardWidth == -1) {
				bossHp = screenWidth + 55;
			}
			if (bossHp == -1) {
				boardWidth = screenWidth + 55;
			}
		}
		return;
	}
	void paintMap(Graphics g) {
		int[][] mapLayout = { { 0, 113, 118, 1 }, { 0, 12, 108, 2 }, { 0, 130, 188, 3 }, { 0, 130, 241, 4 },
				{ 1, 12, 216, 4 }, { 1, 13, 152, 3 }, { 1, 90, 76, 2 }, { 1, 25, 255, 2 }, { 1, 96, 275, 1 }, };
		int y;
		// stateArray[6] picks one of two image sets: 0 or 2 gives the night strip, 1 gives the sky
		// with drops, and each branch clears the other set's marker slot before loading its own.
		if (game.stateArray[6] == 0 || game.stateArray[6] == 2) {
			if (sprites[8] != null) {
				clearSprites();
			}
			if (sprites[0] == null) {
				game.loadImages(sprites, 0, "map", 46, 47);
				game.loadImages(sprites, 2, "map", 52, 52);
				game.loadImages(sprites, 3, "map", 55, 55);
				game.loadImages(sprites, 4, "map", 103, 105);
			}
			g.setColor(0x190209);
			g.fillRect(0, 0, screenWidth, 150 + offsetY);

			g.drawImage(sprites[5], stripX, 149 + offsetY, 0);
			g.drawImage(sprites[5], nextStripX, 149 + offsetY, 0);

			g.drawImage(sprites[6], stripX, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
			g.drawImage(sprites[6], nextStripX, screenHeight, Graphics.BOTTOM | Graphics.LEFT);

			g.drawImage(sprites[4], stripX, (screenHeight - (sprites[6].getHeight())) - 12, 0);
			g.drawImage(sprites[4], nextStripX, (screenHeight - (sprites[6].getHeight())) - 12, 0);
			g.drawImage(sprites[3], screenWidth >> 1, 140 + offsetY, Graphics.HCENTER | Graphics.BOTTOM);
			stripX -= 4;
			nextStripX -= 4;
			// The wrap uses <=, so it works for any start value and step, unlike the == tests in
			// the other painters.
			if (stripX <= -screenWidth) {
				stripX = screenWidth;
			}
			if (nextStripX <= -screenWidth) {
				nextStripX = screenWidth;
			}
		} else if (game.stateArray[6] == 1) {
			if (sprites[0] != null) {
				clearSprites();
			}
			if (sprites[6] == null) {
				game.loadImages(sprites, 6, "map", 105, 107);
				game.loadImages(sprites, 11, "map", 3, 6);
				
				game.loadImages(sprites, 10, "map", 88, 88);
				game.loadImages(sprites, 9, "map", 0, 0);
			}
			for (y = 0; y < ((screenHeight / sprites[6].getHeight()) + 1); y++) {
				g.drawImage(sprites[6], stripX, y * (sprites[6].getHeight()), 0);
				g.drawImage(sprites[6], nextStripX, y * (sprites[6].getHeight()), 0);
			}
			// In scene 2, once nextWaveRow has passed the last layout row and timer is below 120,
			// the top band is clipped to 160x50; the matching test below also stops scrolling for
			// that time.
			if (( game.stateArray[1] == 2) && (game.stateArray[6] == 1) && (((layout.length) - 1) < nextWaveRow)
					&& (timer < 120)) {
				g.setClip(0, 0, 160, 50);
			}
			game.drawRotated(g, sprites[8], stripX, 60 - (10), 2, Graphics.BOTTOM | Graphics.LEFT);
			game.drawRotated(g, sprites[8], nextStripX, 60 - (10), 2, Graphics.BOTTOM | Graphics.LEFT);
			game.drawRotated(g, sprites[8], stripX + 111, 45 - (10), 2, Graphics.BOTTOM | Graphics.LEFT);
			game.drawRotated(g, sprites[8], (nextStripX + 111), 45 - (10), 2, Graphics.BOTTOM | Graphics.LEFT);

			// The clip is reset to the full screen so that later drawing isn't cut off.
			g.setClip(0, 0, screenWidth, screenHeight);
			g.drawImage(sprites[7], stripX, 242 + (10) - 5 + offsetY, 0);
			g.drawImage(sprites[7], nextStripX, 242 + (10) - 5 + offsetY, 0);
			g.drawImage(sprites[8], stripX + 111, 196 + (10) - 5 + offsetY, 0);
			g.drawImage(sprites[8], nextStripX + 111, 196 + (10) - 5 + offsetY, 0);

			if (( game.stateArray[1] != 2) || (game.stateArray[6] != 1) || (((layout.length) - 1) >= nextWaveRow)
					|| (timer >= 120)) {
				stripX -= 4;
				nextStripX -= 4;
				if (stripX <= -screenWidth) {
					stripX = screenWidth;
				}
				if (nextStripX <= -screenWidth) {
					nextStripX = screenWidth;
				}
			}

			if ((frameCounter % 5) == 0) {
				int newType;
				// The first draw uses bound 12 and rerolls use bound 7, which repeat until the
				// result differs from the last lastDropType, so two drops in a row never share a type.
				for (newType = nextRandom(12); lastDropType == newType; newType = nextRandom(7)) {
					;
				}
				lastDropType = newType;
				spawnDrop(lastDropType);
			}
			updateDrops();
			for (int i = 0; i < 50; i++) {
				if (dropActive[i] != 0) {
					// Frames 0 to 5 map to sprites 9 to 14, drawn centered on the drop's position.
					g.drawImage(sprites[dropFrame[i] + 9], dropX[i], dropY[i], Graphics.VCENTER | Graphics.HCENTER);
				}
			}
		}
		return;
	}
	void paintGround(Graphics g) {
		int[][] rRb = { { 1, 12, 105, 3 }, { 1, 85, 65, 2 }, { 3, 136, 35, 2 }, { 2, 98, 100, 1 } };
		g.setColor(0x544F42);
		g.fillRect(0, 0, screenWidth, ((screenHeight - (sprites[6].getHeight())) - 5 - sprites[0].getHeight()) - scrollY - (sprites[4].getHeight()) + 5);
		g.fillRect(0, (screenHeight - (sprites[6].getHeight())) - 5 - scrollY, screenWidth, screenHeight - 176);
		g.drawImage(sprites[4], 0, ((screenHeight - (sprites[6].getHeight())) - 5 - sprites[0].getHeight()) - scrollY, Graphics.BOTTOM | Graphics.LEFT);
		// Both passes draw the same two images at the same places, so the loop adds no more than a
		// single pass would.
		for (int i = 0; i < 2; i++) {
			g.drawImage(sprites[0], bossHp, (screenHeight - (sprites[6].getHeight())) - 5 - scrollY, Graphics.BOTTOM | Graphics.LEFT);
			g.drawImage(sprites[0], boardWidth, (screenHeight - (sprites[6].getHeight())) - 5 - scrollY, Graphics.BOTTOM | Graphics.LEFT);
		}

		bossHp--;
		boardWidth--;

		// Ground-layer pair moving 1 px per frame; the one that reaches 0 sets the other to
		// screenWidth + 16, just past the right edge.
		if (boardWidth == 0) {
			bossHp = screenWidth + 16;
		}
		if (bossHp == 0) {
			boardWidth = screenWidth + 16;
		}

		g.drawImage(sprites[5], 32, 196 + (offsetY / 2), Graphics.RIGHT | Graphics.TOP);
		// screenWidth / tileWidth + 1 tiles cover the width even when it isn't a multiple of the
		// tile; with 240 and 32 that is 8 tiles.
		for (int i = 0; i < ((screenWidth / sprites[6].getWidth()) + 1); i++) {
			g.drawImage(sprites[6], ((sprites[6].getWidth()) * i) + stripX, screenHeight
					- scrollY + (offsetY / 2), Graphics.BOTTOM | Graphics.LEFT);
			g.drawImage(sprites[5], ((sprites[6].getWidth()) * i) - 5 + stripX, (screenHeight
					- (sprites[6].getHeight())) - scrollY + (offsetY / 2), Graphics.BOTTOM | Graphics.LEFT);
		}
		for (int i = 0; i < ((screenWidth / sprites[6].getWidth()) + 1); i++) {
			g.drawImage(sprites[6], ((sprites[6].getWidth()) * i) + nextStripX, screenHeight
					- scrollY + (offsetY / 2), Graphics.BOTTOM | Graphics.LEFT);
			g.drawImage(sprites[5], ((sprites[6].getWidth()) * i) - 5 + nextStripX, (screenHeight
					- (sprites[6].getHeight())) - scrollY + (offsetY / 2), Graphics.BOTTOM | Graphics.LEFT);

		}
		stripX -= 4;
		nextStripX -= 4;
		// Because of the else, at most one reset happens per frame; here the wrap distance is
		// screenWidth + 28.
		if (nextStripX == 0) {
			stripX = screenWidth + 28;
		} else if (stripX == 0) {
			nextStripX = (screenWidth + 28);
		}
		return;
	}

	/**
	 * Records a pending change by writing code 1006 to stateArray[0] and the target to
	 * stateArray[5]; synchronized because the pair must be written together.
	 */
	private synchronized void requestState(byte newState) {
		game.stateArray[0] = 1006;
		game.stateArray[5] = newState;
		return;
	}

	void paintSea(Graphics g) {
		int i;
		int[][] mapLayout = { { 0, 113, 118, 1 }, { 0, 12, 108, 2 }, { 0, 130, 188, 3 }, { 0, 130, 241, 4 },
				{ 4, 12, 216, 4 }, { 4, 13, 152, 3 }, { 4, 90, 76, 2 }, { 1, 25, 285, 2 }, { 1, 96, 305, 1 } };
		// The same condition picks the fill color here and controls whether the bottom wave row is
		// drawn; state 110 always gets the first color and the row.
		if ((game.stateArray[6] >= 1 && game.stateArray[0] == 1) || (game.stateArray[6] == 2 && game.stateArray[0] == 2)
				|| (game.stateArray[0] == 104 && ((game.stateArray[6] >= 1 && pendingExit == false) || game.stateArray[6] == 2)))
			g.setColor(0x46A2F2);
		else {
			g.setColor(0x300134);
		}
		if (game.stateArray[0] == 110) {
			g.setColor(0x46A2F2);
		}
		g.fillRect(0, 0, screenWidth, screenHeight);
		if ((game.stateArray[6] >= 1 && game.stateArray[0] == 1) || (game.stateArray[6] == 2 && game.stateArray[0] == 2)
				|| (game.stateArray[0] == 104 && ((game.stateArray[6] >= 1 && pendingExit == false) || game.stateArray[6] == 2)) || game.stateArray[0] == 110) {
			for (i = 0; i < (screenWidth / sprites[8].getWidth()) + 1; i++) {
				g.drawImage(sprites[8], i * (sprites[8].getWidth()), (screenHeight
						- sprites[7].getHeight()), Graphics.BOTTOM | Graphics.LEFT);
			}
		}

		// The centered view frees slots 3 and 7 once and loads slot 6 if it is empty, so switching
		// back needs those slots filled again.
		if ((game.stateArray[6] == 1) && (game.stateArray[0] == 2) || (game.stateArray[0] == 104 && game.stateArray[6] == 1 && pendingExit == true)) {
			if (sprites[3] != null) {
				sprites[3] = null;
				sprites[7] = null;
			}
			if (sprites[6] == null) {
				game.loadImages(sprites, 6, "map", 55, 55);
			}
			
			g.drawImage(sprites[6], screenWidth >> 1, (screenHeight >> 1) - 20, Graphics.HCENTER
					| Graphics.VCENTER);
		} else if ((game.stateArray[6] == 0) && ((game.stateArray[6] != 1) || (pendingExit == false))) {
			g.drawImage(sprites[7], stripX, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
			g.drawImage(sprites[7], nextStripX, screenHeight, Graphics.BOTTOM | Graphics.LEFT);

			stripX -= 2;
			nextStripX -= 2;
			if (stripX <= -screenWidth) {
				stripX = screenWidth;
			}
			if (nextStripX <= -screenWidth) {
				nextStripX = screenWidth;
			}
		}
		return;
	} 

	void paintSunset(Graphics g) {
		int[][] drawCache = { { 0, 175, 172, 4 }, { 1, 77, 130, 4 }, { 0, 10, 97, 3 }, { 1, 145, 60, 2 },
				{ 0, 30, 16, 1 }, { 1, 155, 30, 1 } };
		g.setColor(0x993300);

		g.fillRect(0, 0, screenWidth, 175 + offsetY);

		g.drawImage(sprites[2], stripX, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
		g.drawImage(sprites[2], nextStripX, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
		stripX--;
		nextStripX--;
		// Both layers wrap with == at fixed bounds rather than screenWidth: the far one moves 1 px
		// over a 512 px cycle, and the near one moves 4 px between ±352, which works because 352
		// is a multiple of 4.
		if (stripX == -256) {
			stripX = 256;
		}
		if (nextStripX == -256) {
			nextStripX = 256;
		}

		g.drawImage(sprites[3], bossHp, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
		g.drawImage(sprites[3], boardWidth, screenHeight, Graphics.BOTTOM | Graphics.LEFT);

		bossHp -= 4;
		boardWidth -= 4;
		if (bossHp == -352) {
			bossHp = 352;
		}
		if (boardWidth == -352) {
			boardWidth = 352;
		}
		return;
	}
	void paintHills(Graphics g) {
		int[][] decorations = { { 0, 0, 126, 5 }, { 0, 37, 67, 7 }, { 1, 101, 98, 2 }, { 1, 142, 59, 4 },
				{ 1, 178, 28, 6 } };
		// The image goes first and the black band then covers everything above y 110 + offsetY, so
		// only its lower part stays visible.
		g.drawImage(sprites[4], 0, 110 + offsetY, 0);
		g.setColor(0x000000);
		g.fillRect(0, 0, screenWidth, 110 + offsetY);

		g.drawImage(sprites[3], stripX, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
		g.drawImage(sprites[3], nextStripX, screenHeight, Graphics.BOTTOM
				| Graphics.LEFT);

		stripX -= 2;
		nextStripX -= 2;
		if (stripX < -screenWidth) {
			stripX = screenWidth;
		}
		if (nextStripX < -screenWidth) {
			nextStripX = screenWidth;
		}
		g.drawImage(sprites[5], bossHp, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
		g.drawImage(sprites[5], bossHp + 120, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
		g.drawImage(sprites[5], boardWidth, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
		g.drawImage(sprites[5], boardWidth + 120, screenHeight, Graphics.BOTTOM | Graphics.LEFT);

		bossHp -= 4;
		boardWidth -= 4;
		if (bossHp < -screenWidth) {
			bossHp = screenWidth;
		}
		if (boardWidth < -screenWidth) {
			boardWidth = screenWidth;
		}

		// Each row of decorations is sprite index, base x, y and depth; a row moves 11 - depth px per
		// frame, so depth 7 moves 4 px and depth 2 moves 9 px, and entities needs at least five
		// entries.
		for (int i = 0; i < decorations.length; i++) {
			entities[i] -= 11 - (decorations[i][3]);
			// An item wraps only after its right edge passes x 0, then restarts at x 240 by
			// setting its offset to 240 - base x.
			if (entities[i] < -(decorations[i][1] + (sprites[decorations[i][0]].getWidth()))) {
				entities[i] = 240 - decorations[i][1];
			}
			g.drawImage(sprites[decorations[i][0]], decorations[i][1] + entities[i], decorations[i][2] + offsetY, 0);
		}

		return;
	}
	void paintFarm(Graphics g) {
		for (int y = 0; y < (((screenHeight / sprites[4].getHeight()) + 1)); y++) {
			g.drawImage(sprites[4], stripX, y * sprites[4].getHeight(), 0);
			g.drawImage(sprites[4], nextStripX, y * sprites[4].getHeight(), 0);
		}

		g.drawImage(sprites[9], (screenWidth / 2) + stripX, screenHeight >> 1, Graphics.HCENTER
				| Graphics.VCENTER);
		g.drawImage(sprites[9], (screenWidth / 2) + nextStripX, screenHeight >> 1, Graphics.HCENTER
				| Graphics.VCENTER);

		// The two animal positions use frames frameCounter % 3 and (frameCounter + 1) % 3 from
		// slots 0 to 2, so they animate out of step.
		g.drawImage(sprites[frameCounter % 3], (screenWidth / 4) + stripX, (screenHeight >> 1)
				+ 10, Graphics.HCENTER | Graphics.BOTTOM);
		g.drawImage(sprites[(frameCounter + 1) % 3], ((screenWidth / 4) * 3) + stripX, (screenHeight >> 1)
				+ 10, Graphics.HCENTER | Graphics.BOTTOM);

		g.drawImage(sprites[frameCounter % 3], (screenWidth / 4) + nextStripX, (screenHeight >> 1)
				+ 10, Graphics.HCENTER | Graphics.BOTTOM);
		g.drawImage(sprites[(frameCounter + 1) % 3], ((screenWidth / 4) * 3) + nextStripX, (screenHeight >> 1)
				+ 10, Graphics.HCENTER | Graphics.BOTTOM);

		// The hazard strip alternates between two draw calls on even and odd frames, and bossHp
		// shifts it down as bossHp grows.
		if (frameCounter % 2 == 0) {
			game.drawAnchored(g, sprites[6], stripX, screenHeight + bossHp, 0, 0, 240, 32, 0, Graphics.BOTTOM | Graphics.LEFT);
			game.drawAnchored(g, sprites[6], nextStripX, screenHeight + bossHp, 0, 0, 240, 32, 0, Graphics.BOTTOM | Graphics.LEFT);
		} else {
			game.drawRotated(g, sprites[7], stripX, screenHeight + bossHp, 0, Graphics.BOTTOM
					| Graphics.LEFT);
			game.drawRotated(g, sprites[7], nextStripX, screenHeight + bossHp, 0, Graphics.BOTTOM
					| Graphics.LEFT);
		}
		
		// The hazard box runs from the strip's top at screenHeight - height + bossHp to the bottom
		// of the screen, and the player is tested as a 14x14 box centered on playerX, playerY, so
		// damage is taken each frame of overlap.
		if (rectsOverlap(0, screenHeight - (sprites[7].getHeight()) + bossHp, screenWidth, (sprites[7].getHeight()) - bossHp, playerX - 7, playerY - 7, 14 , 14)) {
			takeDamage(10);
		}

		g.setColor(0x000000);
		g.fillRect(0, 0, screenWidth, 20);
		g.drawImage(sprites[10], stripX, 20, 0);
		g.drawImage(sprites[10], nextStripX, 20, 0);

		if ((game.stateArray[1] == 12 || game.stateArray[1] == 5001 || game.stateArray[1] == 5002) && !pendingExit) {
			stripX -= 4;
			nextStripX -= 4;

			if (nextStripX == 0) {
				stripX = screenWidth;
			}
			if (stripX == 0) {
				nextStripX = screenWidth;
				// In scene 12 a new bar is spawned once per wrap cycle, when stripX reaches 0,
				// except during exit or near the end of the layout.
				if (game.stateArray[1] == 12 && !pendingExit && nextWaveRow < layout.length - 2) {
					spawnBar(nextRandom(3));
				}
			}
		}
		return;
	}
	void paintForest(Graphics g) {
		int x;
		int y;
		int[] postOffsets = { 6, 57, 141, 178 };
		int[][] lutLeaf = { { 17, 27, 232 }, { 17, 162, 189 }, { 17, 215, 112 }, { 18, 57, 145 },
				{ 18, 80, 199 }, { 18, 216, 259 } };
		// Counts frames for as long as scene 502 is shown.
		sceneCountdown++;
		// Once bossKilled is set, both pairs and the drops' sideways drift stop, while drops keep
		// rising.
		if (bossKilled == false) {
			bossY2--;
			bossPhase--;
		}
		if (bossPhase == 0) {
			bossY2 = screenWidth;
		}
		if (bossY2 == 0) {
			battleTimer++;
			bossPhase = screenWidth;
		}
		for (y = 0; y < ((screenHeight / sprites[2].getHeight()) + 1); y++) {
			g.drawImage(sprites[2], stripX, 0 + (sprites[2].getHeight()) * y - scrollY, 0);
			g.drawImage(sprites[2], nextStripX, 0 + (sprites[2].getHeight()) * y - scrollY, 0);
		}

		// Fence posts sit at fixed offsets inside each of the two scrolling copies.
		for (x = 0; x < postOffsets.length; x++) {
			g.drawImage(sprites[16], postOffsets[x] + stripX, 227 - scrollY + offsetY, 0);
			g.drawImage(sprites[16], postOffsets[x] + nextStripX, 227 - scrollY + offsetY, 0);
		}

		for (y = 0; y < ((240 / sprites[15].getWidth()) + 1); y++) {

			g.drawImage(sprites[15], sprites[15].getWidth() * y + stripX, 250 - scrollY + offsetY, 0);
			g.drawImage(sprites[15], sprites[15].getWidth() * y + nextStripX, 250 - scrollY + offsetY, 0);
		}

		if (bossKilled == false) {
			stripX -= 4;
			nextStripX -= 4;
		}

		if (nextStripX == 0) {
			stripX = screenWidth;
		}

		if (stripX == 0) {
			nextStripX = screenWidth;
		}
		
		// This scene spawns and moves drops from the shared pool, but draws none of them itself.
		if (frameCounter % 5 == 0) {
			int newType;
			for (newType = nextRandom(12); lastDropType == newType; newType = nextRandom(7)) {
				;
			}
			lastDropType = newType;
			spawnDrop(lastDropType);
		}
		updateDrops();
		return;
	}
	
	/**
	 * Takes the first free slot; if all 50 are in use the request is dropped. The drop starts at
	 * the bottom edge, with its x set by type in steps of 30, for example type 3 at x 90.
	 */
	void spawnDrop(int type) {
		int slot = -1;
		for (int i = 0; i < 50; i++) {
			if (dropActive[i] == 0) {
				slot = i;
				break;
			}
		}
		if (slot == -1) {
			return;
		}
		dropActive[slot] = 1;
		dropX[slot] = type * 30;
		dropY[slot] = screenHeight;
		dropFrame[slot] = 0;
	}
	
	void updateDrops() {
		// These print the array references, not their contents.
		System.out.println("iDropX=============" + dropX);
		System.out.println("iDropY=============" + dropY);
		int[] riseSpeeds = { 2, 3, 4, 5, 5, 8 };
		for (int i = 0; i < 50; i++) {
			if (dropActive[i] == 0) {
				continue;
			}
			if (!bossKilled) {
				dropX[i] -= 2;
			}
			// The speed comes from the frame chosen on the previous call, so a drop speeds up as
			// it rises: starting at screenHeight 320 it moves 2 px per frame until below 260, then
			// 3 px.
			dropY[i] -= riseSpeeds[dropFrame[i]];
			if (dropY[i] >= 260) {
				dropFrame[i] = 0;
			} else if (dropY[i] < 260 && dropY[i] >= 160) {
				dropFrame[i] = 1;
			} else if ((dropY[i] < 160) && (dropY[i] >= 100)) {
				dropFrame[i] = 2;
			} else if (dropY[i] < 100 && dropY[i] >= 60) {
				dropFrame[i] = 3;
			} else if (dropY[i] < 60 && dropY[i] >= 40) {
				dropFrame[i] = 4;
			} else if (dropY[i] < 40 && dropY[i] >= 20) {
				dropFrame[i] = 5;
			} else if (dropY[i] < 20) {
				dropActive[i] = 0;
			}
		}
	}
	
	void resetChoice() {
		actionState = 0;
		blinkCounter = 0;
		// A dialogTimer of -1 means no choice has been made.
		dialogTimer = -1;
	}
	
	void paintScene(Graphics g) {
		// A state value of 0 skips all painting, and scene values not listed below draw nothing.
		if (game.stateArray[0] == 0)
			return;
		switch (game.stateArray[1]) {
		case 0:
			paintGround(g);
			break;
		case 1:
			paintSea(g);
			break;
		case 2:
			paintMap(g);
			break;
		case 3:
			drawBackground(g);
			if (active == true) {
				// After a loss, with state 2 and health at or below 0, only the background is
				// drawn.
				if (game.stateArray[0] == 2 && health <= 0) {
					break;
				}
				drawEnemies(g);
				// animStep advances on even frames; before the flip it counts to 7 and then resets
				// with columnRising set, and after that, once animStep + 1 equals columnHeight, it
				// jumps to 11.
				if (frameCounter % 2 == 0) {
					animStep++;
					if (columnRising == false) {
						if (animStep >= 7) {
							animStep = 0;
							columnRising = true;
						}
						break;
					}
					if (columnRising == true && columnHeight == animStep + 1) {
						animStep = 11;
					}
				}
			}
			break;
		case 4:
			paintSunset(g);
			break;
		case 5:
			paintIntro(g);
			break;
		// Scenes 6, 7 and 8 share the hills painter.
		case 6:
		case 7:
		case 8:
			paintHills(g);
			break;
		case 12:
			paintFarm(g);
			break;
		case 502:
			paintForest(g);
			break;
		}
		return;
	}

    /*
     * Draws the player and the effect particles for one frame, and runs the player's hit, fall,
     * lose-life and respawn states as a side effect of drawing. drawPlayer advances the four-step
     * animation, picks an image from actionState and orientation[0], eases the shadow toward the
     * player, and draws both. Particles live in parallel arrays of 126 slots, where type 0 marks a
     * free slot: addShot fills the first free one and drawEffects draws every used one. rectsOverlap
     * is a standalone rectangle overlap test.
     */

    Image[] playerImages;
    /**
     * Only element 0 is read: 1 draws mirrored, 2 uses the second set of animation rows and the
     * swapped particle axes, and 0 is the plain case.
     */
    int[] orientation;
    int playerAction = 0;
    int[] particleVelX;
    int[] particleVelY;
    byte[] particleFrame;
    byte[] particleType;
    byte[] particleVariant;
    int extraCount;
    int yOffset;
    int shadowX = 0;
    /**
     * Values handled below: 0 normal, 100 hit blink, 101 falling off screen, 102 losing a life,
     * 103 respawning.
     */
    byte actionState;
    byte blinkCounter;
    boolean attacking = false;
    /**
     * Indexed by level - 1 when a respawn deducts score; for example, level 3 costs 700 points.
     */
    int[] levelThresholds = {0, 200, 700, 1700, 3700, 7700};
    /**
     * Only the first three entries are written, when a fall ends.
     */
    byte[] dropTypes = new byte[6];
    int[][] stageMap;
    boolean stageEvent = false;
    int exitTimer = 0;
    boolean falling;
    /**
     * The option picked on the continue screen (drawContinueScreen): 0 continue, 1 give up. Game over
     * sets it and exitTimer back to 0.
     */
    int continueChoice;
    int gauge;

    void drawPlayer(Graphics g) {
        // Any exception silently ends this frame's drawing, but state already changed above it
        // stays changed.
        try {
            // frameIndex steps every other frame and wraps 0 to 3, so one cycle lasts eight frames.
            if (frameCounter % 2 == 0) {
                frameIndex++;
                if (frameIndex >= 4)
                    frameIndex = 0;
            }

            int xSign;
            int transform;
            // xSign negates the x offsets from frameTable when the image is mirrored with
            // transform 2.
            if (orientation[0] == 1) {
                xSign = -1;
                transform = 2;
            } else {
                transform = 0;
                xSign = 1;
            }

            switch (actionState) {
                case 0:
                    attacking = false;
                    // Action 2 pins the idle animation to its first row.
                    if (playerAction == 2)
                        frameIndex = 0;
                    if (orientation[0] == 0 || orientation[0] == 1) {
                        frameData[0] = frameTable[frameIndex][0];
                        frameData[1] = frameTable[frameIndex][1];
                        frameData[2] = frameTable[frameIndex][2];
                    } else if (orientation[0] == 2) {
                        // Orientation 2 uses rows 4 to 7, the second half of frameTable.
                        frameData[0] = frameTable[frameIndex + 4][0];
                        frameData[1] = frameTable[frameIndex + 4][1];
                        frameData[2] = frameTable[frameIndex + 4][2];
                    }
                    break;

                case 100:
                    // With blinkCounter 3 this shows image 9 and with 2 image 10; at 1 the
                    // previous image is kept for the last frame before the state returns to 0.
                    if (blinkCounter > 1) {
                        frameData[0] = 12 - blinkCounter;
                        frameData[1] = 0;
                        frameData[2] = 0;
                    }
                    blinkCounter--;
                    if (blinkCounter < 1) {
                        blinkCounter = 0;
                        actionState = 0;
                    }
                    break;

                case 101:
                    // Falling off the screen
                    frameData[0] = 9;
                    frameData[1] = 0;
                    frameData[2] = 0;
                    blinkCounter++;
                    // The player drops 6 pixels per frame until 60 pixels below the screen, then
                    // the state moves to 102.
                    playerY += 6;
                    if (playerY > screenHeight + 60) {
                        actionState = 102;
                        blinkCounter = 0;
                        int[] dropChoices = {11, 12, 15};
                        for (int i = 0; i < 3; i++) {
                            dropTypes[i] = (byte) dropChoices[nextRandom(2)];
                        }
                    }
                    break;

                case 102:
                    // Both branches end by leaving 102, so a life is deducted only once.
                    if (actionState == 102) {
                        lives--;
                        if (lives > 0) {
                            if (game.stateArray[1] == 6) {
                                spawnEntities(nextRandom(1));
                            }
                            energy = 100;
                            actionState = 103;
                        } else if (lives <= 0) {
                            // No lives left
                            updateDialog();
                            game.stateArray[2] = game.stateArray[0];
                            game.stateArray[0] = 104;
                            exitTimer = 0;
                            continueChoice = 0;
                            if (continuesLeft <= 0) {
                                game.stateArray[0] = 108;
                            }
                        }
                    }
                    break;

                case 103:
                    // Respawn: the player blinks until the animation wraps
                    playerX = 36;
                    frameData[0] = frameTable[frameIndex][0];
                    frameData[1] = frameTable[frameIndex][1];
                    frameData[2] = frameTable[frameIndex][2];
                    playerY = screenHeight >> 1;
                    if (game.stateArray[1] == 12 && stageEvent && game.stateArray[6] == 2) {
                        playerX = screenWidth >> 1;
                        playerY = screenHeight - 50;
                    }
                    // blinkCounter alternates 1 and 0 each frame, and the draw check further down
                    // skips the player when it is 0, which makes the player blink.
                    if (frameCounter % 2 == 0) {
                        blinkCounter = 1;
                    } else {
                        blinkCounter = 0;
                    }
                    // The respawn ends when frameIndex reaches 3, at most eight frames after this
                    // state begins.
                    if (frameIndex == 3) {
                        blinkCounter = 0;
                        actionState = 0;
                        // Score penalty depends on the current level
                        if (barLevel > 1) {
                            score -= levelThresholds[barLevel - 1];
                        } else if (barLevel == 1) {
                            score -= 100;
                        } else if (barLevel == 0) {
                            score = 0;
                        }
                    }
                    break;

                default:
                    break;
            }

            if (actionState == 101) {
                // Pairs of x and y offsets for three sparks drawn around a falling player.
                int[] sparkOffsets = {-14, 21, 3, 19, -7, -3};
                for (int i = 0; i < 3; i++) {
                    // Anchor 0x20 | 4 is BOTTOM | LEFT in MIDP; the spark image cycles through
                    // images 12 to 14.
                    g.drawImage(playerImages[12 + frameCounter % 3], playerX + sparkOffsets[i * 2], playerY + sparkOffsets[i * 2 + 1], 0x20 | 4);
                }
            }

            // Shadow slides toward the player's x position
            if (shadowX < playerX) {
                // Beyond 10 pixels the shadow snaps to 9 behind, then closes by 2 per frame; with
                // playerX 50 and shadowX 30 it goes 41, then 43, 45 and so on.
                if (shadowX < playerX - 10) {
                    shadowX = playerX - 9;
                } else {
                    shadowX += 2;
                }
            } else if (shadowX > playerX) {
                if (shadowX > playerX + 8) {
                    shadowX = playerX + 7;
                } else {
                    shadowX -= 2;
                }
            }

            if (actionState != 103 || blinkCounter != 0) {
                if (falling)
                    frameData[0] = 9;

                // Under these conditions the player is clipped below y 223 + yOffset, so the part
                // lower than that is not drawn.
                if (game.stateArray[1] == 2 && game.stateArray[6] == 0 && stageMap.length - 1 < nextWaveRow && playerY > 210 + yOffset) {
                    g.setClip(0, 0, screenWidth, 210 + 13 + yOffset);
                }

                game.drawRegionRaw(g, playerImages[frameData[0]], playerX + frameData[1] * xSign, playerY + frameData[2], transform, 2 | 1);
            }

            // The shadow is image 11, centered by anchor VCENTER | HCENTER and shifted 5 pixels
            // against the facing direction.
            g.drawImage(playerImages[11], -5 * xSign + 4 - 1 + shadowX, playerY + 12 + 1 + 4, 2 | 1);

            // The clip is restored so that later drawing is not cut off by the clip set above.
            g.setClip(0, 0, screenWidth, screenHeight);
        } catch (Exception ignored) {
        }
    }

    void drawEffects(Graphics g) {
        // Source y offsets in the effect sheet, per variant
        int[] frameOffsets = {0, 63, 126, 0, 59, 120};
        int srcOffsetY = 0;

        // 126 matches the slot count scanned by addShot; a free slot holds type 0.
        for (int i = 0; i < 126; i++) {
            if (particleType[i] == 0) continue; // inactive slot

            if (orientation[0] != 0 && orientation[0] != 1) {
                if (orientation[0] == 2) {
                    srcOffsetY = frameOffsets[particleVariant[i] + 3];
                }
            } else {
                srcOffsetY = 0;
            }

            int srcOffsetX = 0;
            int x = particleX[i];
            int y = particleY[i];
            byte type = particleType[i];
            byte frame = particleFrame[i];
            // frameRects[type][frame] gives the source x, y, width and height inside
            // effectImages[5].
            short srcX = frameRects[type][frame][0];
            short srcY = frameRects[type][frame][1];
            short width = frameRects[type][frame][2];
            short height = frameRects[type][frame][3];

            int transform;
            if (orientation[0] == 1) {
                transform = 2;
            } else {
                transform = 0;
            }

            game.drawAnchored(g, effectImages[5], x, y, srcX + srcOffsetX, srcY + srcOffsetY, width, height, transform, 3);
        }
    }

    boolean addShot(int x, int y, int angle, byte frame, byte type) {
        int slot = -1;
        // The first free slot wins, so lower slots are refilled first.
        for (int i = 0; i < 126; i++) {
            if (particleType[i] == 0) {
                slot = i;
                break;
            }
        }

        // If all 126 slots are busy, the effect is dropped and the caller gets false.
        if (slot == -1) return false;

        particleX[slot] = x;
        particleY[slot] = y;

        // Velocity from the sine table; adding 64 gives the cosine
        if (orientation[0] != 0 && orientation[0] != 1) {
            if (orientation[0] == 2) {
                // Orientation 2 swaps the axes, putting the sine on x and the cosine on y. The
                // index (angle + 256) & 0xff wraps into 0 to 255, and the scaling multiplies by 16
                // and shifts right by 8; a table value of 127 gives 2032, then 15, then a speed of
                // 7.
                particleVelX[slot] = MainMid.sineTable[angle + 256 & 0xff] * 16 >> 7 >> 1;
                particleVelY[slot] = MainMid.sineTable[angle + 64 + 256 & 0xff] * 16 >> 7 >> 1;
            }
        } else {
            particleVelY[slot] = MainMid.sineTable[angle + 256 & 0xff] * 16 >> 7 >> 1;
            particleVelX[slot] = MainMid.sineTable[angle + 64 + 256 & 0xff] * 16 >> 7 >> 1;
        }

        particleFrame[slot] = frame;
        particleType[slot] = type;
        // The variant later selects the source y offset that drawEffects uses when orientation[0]
        // is 2.
        particleVariant[slot] = (byte) nextRandom(2);
        return true;
    }

    // Overlap test of two rectangles, checking the smaller one's edges against the larger one
    boolean rectsOverlap(int x1, int y1, int width1, int height1, int x2, int y2, int width2, int height2) {
        int innerTop;
        int innerBottom;
        int outerTop;
        int outerBottom;
        // Comparing the edges of the shorter span against the taller one also catches the case
        // where the shorter span lies wholly inside the taller.
        if (height1 <= height2) {
            innerTop = y1;
            innerBottom = innerTop + height1;
            outerTop = y2;
            outerBottom = outerTop + height2;
        } else {
            innerTop = y2;
            innerBottom = innerTop + height2;
            outerTop = y1;
            outerBottom = outerTop + height1;
        }
        // An edge equal to the outer top counts as inside, but one equal to the outer bottom does
        // not. For example, rectangles (0,0,10,10) and (5,5,20,20) overlap because inner bottom 10
        // lies in [5,25).
        if (innerTop >= outerTop && innerTop < outerBottom || innerBottom >= outerTop && innerBottom < outerBottom) {
            int innerLeft;
            int innerRight;
            int outerLeft;
            int outerRight;
            if (width1 <= width2) {
                innerLeft = x1;
                innerRight = innerLeft + width1;
                outerLeft = x2;
                outerRight = outerLeft + width2;
            } else {
                innerLeft = x2;
                innerRight = innerLeft + width2;
                outerLeft = x1;
                outerRight = outerLeft + width1;
            }
            // The same edge rule is applied on x; both axes must overlap for a true result.
            if (innerLeft >= outerLeft && innerLeft < outerRight || innerRight >= outerLeft && innerRight < outerRight) {
                return true;
            }
        }
        return false;
    }

    void release() {}

    /**
     * Advances the 126 bullet slots by one frame and settles what they hit, using fields shared with
     * the rest of this Scene subclass. updatePlayerShots moves each live slot by its 8.8 fixed-point
     * velocity in the direction that facing[0] gives, and frees any slot that leaves the play
     * area. It then tests the bullet against a box around bounceOffset[0], the current boss or boss
     * parts, and the entity arrays. owner.stateArray and bossState choose which boss hit box applies.
     * Every hit subtracts damageTable[eventFlags[i]], calls reset(), plays a kill or hit effect, and
     * clears eventFlags[i], so any later test on that slot in the same frame subtracts damageTable[0],
     * which is 0.
     */

    /**
     * Read only through stateArray: index 0 and 1 gate the bounceOffset test, index 1 picks the
     * boss switch case, and index 6 picks the sub-branch inside several cases.
     */
    private MainMid owner;

    int[] spawnPoints = {140, 350, 140, 350, 0, 0};

    byte animType;
    /**
     * Rows are read in two layouts: in stage 1 a row k holds a kind in column 0, the row index of
     * its owner in column 1, a centre in columns 2 and 3, and the owner's health in column 6; in
     * stage 12, rows 0 and 1 give part positions in columns 0 and 1.
     */
    int[][] bossParts;
    /**
     * Health of the three stage-12 parts; elements 0 and 1 are the side parts and element 2 is the
     * part at fixed x 115.
     */
    int[] animFrames;
    /**
     * Elements 0 to 2 are set to 1 when the matching animFrames part is destroyed; a value above 1
     * in element 3 makes stage-12 bullets pass through all parts.
     */
    byte[] partsDestroyed;
    /**
     * Set to 0 here only when stage 12 is killed while stateArray[6] is 0.
     */
    int bossStage;
    int[] posX;
    int[] posY;
    int[] entityHp;
    int[] enemyFrame;
    /**
     * Set to 1 by any hit on the body in the stateArray[6] == 2 branch of cases 0 to 6, and in the
     * stateArray[6] == 1 branch of case 12.
     */
    int endingIndex = 0;
    int objectCount = 0;
    /**
     * Boss phase: a kill sets it to 1 or 5 depending on the case, and in stage 12 the values 1, 2
     * and 3 decide which parts can be hit, with 4 set when the centre part dies.
     */
    byte bossState;
    int subStep;
    int clearedFlag = 0;
    void updatePlayerShots() {
        int addScore = 0;
        int boxShiftX;
        int boxShift;
        int hitX;
        int hitY;
        int prevX;
        int prevY;
        boolean lowerBox = false;
        // The bound of 126 means eventFlags, playerShotFrame, enemyX, enemyY, particleVelX and enemyVelY must
        // each hold at least 126 elements.
        for (int i = 0; i < 126; i++) {
            if (eventFlags[i] == 0) continue;

            prevX = enemyX[i];
            prevY = enemyY[i];

            // Cycles the slot's counter through 0, 1, 2, 0 each frame, before any culling, so a
            // slot freed this frame still advances once.
            playerShotFrame[i]++;
            if (playerShotFrame[i] >= 3) playerShotFrame[i] = 0;

            // x outside -32..screenWidth frees the slot right away, before it moves or is tested
            // for hits.
            if (prevX <= screenWidth && prevX >= -32) {
                // In stage 12 with facing[0] == 2, only a y above 40 frees the slot, so the
                // bottom edge never culls; otherwise the slot is freed once it is more than 48
                // pixels past the top or bottom.
                if (owner.stateArray[1] == 12 && facing[0] == 2) {
                    if (prevY < 40) {
                        eventFlags[i] = 0;
                        continue;
                    }
                } else {
                    if (prevY > screenHeight + 48 || prevY < -48) {
                        eventFlags[i] = 0;
                        continue;
                    }
                }
                // 根据玩家方向移动
                if (facing[0] == 0) {
                    // The arithmetic shift floors, so a speed of 768 moves 3 pixels, while -384
                    // moves -2, not -1.
                    enemyX[i] += -(particleVelX[i] >> 8);
                    enemyY[i] += enemyVelY[i] >> 8;
                } else if (facing[0] == 1 || facing[0] == 2) {
                    enemyX[i] += (particleVelX[i] >> 8);
                    enemyY[i] += enemyVelY[i] >> 8;
                }
                // Hit tests use the position after this frame's move, while the culling above used
                // the position from before it.
                hitX = enemyX[i];
                hitY = enemyY[i];
                if (owner.stateArray[0] == 1 && owner.stateArray[1] == 2 && dead == 0) {
                    // The bullet's 10x10 box around its point is tested against the 40x10 box
                    // around bounceOffset[0]; on a hit the slot is cleared, but the code below
                    // still runs for it with damage 0.
                    if (rectsOverlap(hitX - 5, hitY - 5, 10, 10, bounceOffset[0][0] - 20, bounceOffset[0][1] - 5, 40, 10)) {
                        // Example: deathTimer 20 and kind 3 give 0, so dead becomes 1 and sparks
                        // spawn; at 21 it would drop to 1 and play the smaller hit effects
                        // instead.
                        deathTimer -= damageTable[eventFlags[i]];
                        if (deathTimer <= 0) {
                            dead = 1;
                            addScore = 1;
                            triggerEffect(7, 1);
                            spawnSparks(hitX, hitY);    //爆炸
                        } else {
                            triggerEffect(4, 1);
                            addEffect(hitX, hitY, (byte) 0); // 新增爆炸
                            addEffect(hitX, hitY, (byte) 2);
                        }
                        eventFlags[i] = 0;
                    }
                }
                if (pendingExit) {
                    // Any stage reaches the switch while bossState is 1. Otherwise only the listed
                    // stages do, and stages 7 and 10 need bossState to be 2 or 3 before the switch
                    // runs.
                    if (bossState == 1 || owner.stateArray[1] == 1 || owner.stateArray[1] == 11 || owner.stateArray[1] == 3 || owner.stateArray[1] == 6 || owner.stateArray[1] == 4 || owner.stateArray[1] == 0 || owner.stateArray[1] == 2 || owner.stateArray[1] == 9 || owner.stateArray[1] == 5002 || owner.stateArray[1] == 502
                            || ((owner.stateArray[1] == 7 || owner.stateArray[1] == 10 || owner.stateArray[1] == 11) && (bossState == 2 || bossState == 3)) || owner.stateArray[1] == 12) {
                        // Each case picks the boss hit box for one stage value. A break here
                        // leaves only the switch, so the entity test below still runs for this
                        // slot.
                        switch (owner.stateArray[1]) {
                            case 0:
                            case 2:
                            case 3:
                            case 4:
                            case 6: {
                                // In stage 6 with stateArray[6] == 1 the body box is used, and a
                                // kill leaves bossState at 5 after reset() runs.
                                if (owner.stateArray[1] == 6 && owner.stateArray[6] == 1) {
                                    if (health > 0) {
                                        if (rectsOverlap(hitX - 10, hitY - 8, 20, 24, bossX + 28, bossY - 52, 60, 42)) {
                                            health -= damageTable[eventFlags[i]];
                                            reset();
                                            if (health <= 0) {
                                                triggerEffect(7, 1);
                                                addScore = 1;
                                                health = 0;
                                                bossState = 3;

                                                addEffect(hitX, hitY, (byte) 0);
                                                addEffect(hitX, hitY, (byte) 2);
                                                reset();
                                                bossState = 5;
                                            } else {
                                                triggerEffect(4, 1);
                                                // A hit that does not kill plays effect kinds 12 to
                                                // 15 at the bullet's position, one addEffect call
                                                // per kind.
                                                for (int j = 12; j < 16; j++) addEffect(hitX, hitY,(byte) j);
                                                if (!hitFlash) hitFlash = true;
                                            }
                                            eventFlags[i] = 0;
                                            break;
                                        }

                                    }
                                    break;
                                } else if (owner.stateArray[6] == 2 || owner.stateArray[1] == 3 || owner.stateArray[1] == 6) {
                                    if (health == 0) break;
                                    lowerBox = false;
                                    // In stage 4 the body box starts 17 pixels lower, for example
                                    // at bossY - 35 instead of bossY - 52.
                                    if (owner.stateArray[1] == 4) {
                                        lowerBox = true;
                                    }
                                    if (rectsOverlap(hitX - 10, hitY - 8, 20, 24, bossX + 28, (lowerBox ? 17 : 0) + bossY - 52, 60, 42)) {
                                        health -= damageTable[eventFlags[i]];
                                        reset();
                                        endingIndex = 1;
                                        if (health <= 0) {
                                            triggerEffect(7, 1);
                                            addScore = 1;
                                            health = 0;
                                            bossState = 3;

                                            addEffect(hitX, hitY, (byte) 0);
                                            addEffect(hitX, hitY, (byte) 2);
                                            reset();
                                            bossState = 5;
                                        } else {
                                            triggerEffect(4, 1);
                                            for (int j = 12; j < 16; j++) addEffect(hitX, hitY, (byte) j);

                                            if (!hitFlash) hitFlash = true;
                                        }
                                        eventFlags[i] = 0;
                                        break;
                                    }
                                } else if (owner.stateArray[6] == 1 && owner.stateArray[1] != 6) {
                                    // Stages 0, 2, 3 and 4 with stateArray[6] == 1 use a 30x30 box
                                    // to the left of bossX, and a kill here sets bossState to 1
                                    // rather than 5.
                                    boxShiftX = 0;
                                    int leftOffset;
                                    // For bossX 100, animType 0 or 1 puts the box at x 70, and any
                                    // other value puts it at x 65.
                                    if (animType == 0 || animType == 1) {
                                        leftOffset = 30;
                                    } else {
                                        leftOffset = 35;
                                    }
                                    if (this.health == 0) break;
                                    if (rectsOverlap(hitX - 10, hitY - 8, 20, 24, bossX - leftOffset, bossY + 10, 30, 30)) {
                                        this.health -= damageTable[eventFlags[i]];
                                        reset();
                                        if (this.health <= 0) {
                                            triggerEffect(7, 1);
                                            addScore = 1;
                                            health = 0;
                                            bossState = 1;

                                            addEffect(hitX, hitY, (byte) 0);
                                            addEffect(hitX, hitY, (byte) 2);
                                            reset();
                                        } else {
                                            triggerEffect(4, 1);
                                            for (int j = 12; j < 16; j++) addEffect(hitX, hitY,(byte) j);
                                            if (!hitFlash) hitFlash = true;
                                        }
                                        eventFlags[i] = 0;
                                        break;
                                    }
                                }
                                break;
                            }
                            case 1:
                            case 11:
                            case 502:
                                // Cases 1, 11 and 502 stop testing once health is 0. In stages 1
                                // and 502 with stateArray[6] == 1 they test the parts listed in
                                // bossParts instead of the body.
                                if (health <= 0) {
                                    break;
                                } else if (owner.stateArray[6] == 1 && (owner.stateArray[1] == 1 || owner.stateArray[1] == 502)) {
                                    for (int k = 0; k < 20; k++) {
                                        // Each part row with kind 2 to 7 has an 8x8 box centred on
                                        // its columns 2 and 3, and damage goes to column 6 of the
                                        // owner row named in column 1, so several boxes can share
                                        // one health value.
                                        if (bossParts[bossParts[k][1]][6] > 0) {
                                            if (bossParts[k][0] >= 2 && bossParts[k][0] <= 7) {
                                                if (rectsOverlap(hitX - 10, hitY - 8, 20, 24, bossParts[k][2] - 4, bossParts[k][3] - 4, 8, 8)) {
                                                    // The loop goes on after a hit, but the slot is
                                                    // already cleared, so a second box that overlaps
                                                    // takes damageTable[0], which is 0, while its hit
                                                    // effects still play.
                                                    bossParts[bossParts[k][1]][6] -= damageTable[eventFlags[i]];
                                                    if (bossParts[bossParts[k][1]][6] <= 0) {
                                                        triggerEffect(7, 1);
                                                        spawnSparks(bossParts[k][2], bossParts[k][3]);
                                                        bossParts[bossParts[k][1]][6] = 0;
                                                    } else {
                                                        if (!hitFlash) hitFlash = true;
                                                        triggerEffect(4, 1);
                                                        for (int j = 12; j < 16; j++) {
                                                            addEffect(hitX, hitY,(byte) j);
                                                        }
                                                    }
                                                    eventFlags[i] = 0;
                                                }
                                            }
                                        }
                                    }
                                    break;
                                }
                                // In the other cases here the body box is used, and a kill sets
                                // bossState to 5.
                                if (rectsOverlap(hitX - 10, hitY - 8, 20, 24, bossX + 28, bossY - 52, 60, 42)) {
                                    health -= damageTable[eventFlags[i]];
                                    reset();
                                    if (health <= 0) {
                                        triggerEffect(7, 1);
                                        addScore = 1;
                                        health = 0;
                                        bossState = 5;

                                        addEffect(hitX, hitY, (byte) 0);
                                        addEffect(hitX, hitY, (byte) 2);
                                        reset();

                                    } else {
                                        if (!hitFlash) hitFlash = true;
                                        triggerEffect(4, 1);
                                        for (int j = 12; j < 16; j++) addEffect(hitX, hitY, (byte) j);
                                    }
                                    eventFlags[i] = 0;
                                }
                                break;
                            // Stages 5, 10 and 5002 use a 34x21 box offset from bossX and bossY,
                            // and a kill sets bossState to 1.
                            case 5:
                            case 10:

                            case 5002:
                                if (health == 0) break;
                                if (rectsOverlap(hitX - 10, hitY - 8, 20, 24, bossX + 21, bossY + 20, 34, 21)) {
                                    health -= damageTable[eventFlags[i]];
                                    reset();
                                    if (health <= 0) {
                                        triggerEffect(7, 1);
                                        addScore = 1;
                                        health = 0;
                                        bossState = 1;

                                        addEffect(hitX, hitY, (byte) 0);
                                        addEffect(hitX, hitY, (byte) 2);
                                        reset();
                                    } else {
                                        if (!hitFlash) hitFlash = true;
                                        triggerEffect(4, 1);
                                        for (int j = 12; j < 16; j++) addEffect(hitX, hitY, (byte) j);
                                    }
                                    eventFlags[i] = 0;
                                }
                                break;
                            // The box is 34x60 and sits above bossY. For bossX 100 it starts at x
                            // 35 when animType is 0 or 1, and at x 125 for any other value.
                            case 7:
                                boxShift = 25;
                                if (this.animType == 0 || this.animType == 1) {
                                    boxShift = -65;
                                }
                                if (this.health == 0) break;
                                if (rectsOverlap(hitX - 10, hitY - 8, 20, 24, bossX + boxShift, this.bossY - 60, 34, 60)) {
                                    health -= damageTable[eventFlags[i]];
                                    reset();
                                    if (health <= 0) {
                                        triggerEffect(7, 1);
                                        addScore = 1;
                                        health = 0;
                                        bossState = 1;

                                        addEffect(hitX, hitY, (byte) 0);
                                        addEffect(hitX, hitY, (byte) 2);
                                        reset();

                                    } else {
                                        if (!hitFlash) hitFlash = true;
                                        triggerEffect(4, 1);
                                        for (int j = 12; j < 16; j++) {
                                            addEffect(hitX, hitY,(byte) j);
                                        }
                                    }
                                    eventFlags[i] = 0;
                                }
                                break;
                            // Stage 12 picks its target from stateArray[6]: 0 means the body, and
                            // a kill there sets bossState to 5 and bossStage to 0; 1 means the body
                            // without a phase change; 2 means the three separate parts; any other
                            // value means no boss test.
                            case 12:
                                if (owner.stateArray[6] == 0) {
                                    if (health <= 0) {
                                        break;
                                    }
                                    if (rectsOverlap(hitX - 10, hitY - 8, 20, 24, bossX + 28, bossY - 52, 60, 42)) {
                                        health -= damageTable[eventFlags[i]];
                                        reset();
                                        if (health <= 0) {
                                            bossState = 5;
                                            bossStage = 0;
                                            triggerEffect(7, 1);
                                            addScore = 1;
                                            health = 0;

                                            addEffect(hitX, hitY, (byte) 0);
                                            addEffect(hitX, hitY, (byte) 2);
                                            reset();
                                        } else {
                                            if (!hitFlash) hitFlash = true;
                                            triggerEffect(4, 1);
                                            for (int j = 12; j < 16; j++) addEffect(hitX, hitY, (byte) j);
                                        }
                                        eventFlags[i] = 0;
                                        break;
                                    }
                                } else {
                                    if (owner.stateArray[6] == 1) {
                                        if (health == 0) break;
                                        lowerBox = false;
                                        if (owner.stateArray[1] == 4) {
                                            lowerBox = true;
                                        }
                                        // In case 12 stateArray[1] is 12, so lowerBox stays false
                                        // and the box always starts at bossY - 52.
                                        if (rectsOverlap(hitX - 10, hitY - 8, 20, 24, bossX + 28, (lowerBox ? 17 : 0) + bossY - 52, 60, 42)) {
                                            health -= damageTable[eventFlags[i]];
                                            reset();
                                            endingIndex = 1;
                                            if (this.health <= 0) {
                                                triggerEffect(7, 1);
                                                addScore = 1;
                                                health = 0;

                                                addEffect(hitX, hitY, (byte) 0);
                                                addEffect(hitX, hitY, (byte) 2);
                                                reset();
                                            } else {
                                                if (!hitFlash) hitFlash = true;
                                                triggerEffect(4, 1);
                                                for (int j = 12; j < 16; j++) {
                                                    addEffect(hitX, hitY,(byte) j);
                                                }
                                            }
                                            eventFlags[i] = 0;
                                        }
                                    } else if (owner.stateArray[6] == 2) {
                                        // Once partsDestroyed[3] is above 1, bullets pass through
                                        // every part for the rest of this case.
                                        if (partsDestroyed[3] > 1) {
                                            break;
                                        }
                                        // While bossState is 2 the side boxes hang from fixed offsets
                                        // of the bossParts positions; while bossState is 1 they also
                                        // add bossY, so the parts move with the boss.
                                        if (bossState == 2 && rectsOverlap(hitX - 5, hitY - 5, 10, 10, bossParts[0][0] + 35, bossParts[0][1] + 168 - 67, 25, 40) && animFrames[0] > 0) {
                                            animFrames[0] -= damageTable[eventFlags[i]];
                                            health -= damageTable[eventFlags[i]];
                                            if (animFrames[0] <= 0) {
                                                partsDestroyed[0] = 1;
                                                triggerEffect(7, 1);
                                                addScore = 1;
                                                animFrames[0] = 0;

                                                addEffect(hitX, hitY, (byte) 0);
                                                addEffect(hitX, hitY, (byte) 2);
                                                reset();
                                            } else {
                                                triggerEffect(4, 1);
                                                for (int j = 12; j < 16; j++) {
                                                    addEffect(hitX, hitY,(byte) j);
                                                }
                                            }
                                            eventFlags[i] = 0;
                                        }
                                        // These tests run one after another on the same slot, so
                                        // after one of them clears it the others can still match
                                        // but deal 0 damage.
                                        if (bossState == 2 && rectsOverlap(hitX - 5, hitY - 5, 10, 10, bossParts[1][0] - 35 - 25, bossParts[1][1] + 168 - 67, 25, 40) && animFrames[1] > 0) {
                                            animFrames[1] -= damageTable[eventFlags[i]];
                                            health -= damageTable[eventFlags[i]];
                                            if (animFrames[1] <= 0) {
                                                partsDestroyed[1] = 1;
                                                triggerEffect(7, 1);
                                                addScore = 1;
                                                animFrames[1] = 0;

                                                addEffect(hitX, hitY, (byte) 0);
                                                addEffect(hitX, hitY, (byte) 2);
                                                reset();
                                            } else {
                                                triggerEffect(4, 1);
                                                for (int j = 12; j < 16; j++) {
                                                    addEffect(hitX, hitY,(byte) j);
                                                }
                                            }
                                            eventFlags[i] = 0;
                                        }
                                        if (bossState == 1) {
                                            if (rectsOverlap(hitX - 5, hitY - 5, 10, 10, bossParts[1][0] - 35 - 25, bossParts[1][1] + bossY - 67 + 5, 25, 40) && animFrames[1] > 0) {
                                                animFrames[1] -= damageTable[eventFlags[i]];
                                                health -= damageTable[eventFlags[i]];
                                                if (animFrames[1] <= 0) {
                                                    partsDestroyed[1] = 1;
                                                    triggerEffect(7, 1);
                                                    addScore = 1;
                                                    animFrames[1] = 0;

                                                    addEffect(hitX, hitY, (byte) 0);
                                                    addEffect(hitX, hitY, (byte) 2);
                                                    reset();
                                                } else {
                                                    triggerEffect(4, 1);
                                                    for (int j = 12; j < 16; j++) {
                                                        addEffect(hitX, hitY,(byte) j);
                                                    }
                                                }
                                                eventFlags[i] = 0;
                                            }
                                            if (rectsOverlap(hitX - 5, hitY - 5, 10, 10, bossParts[0][0] + 35, bossY + bossParts[0][1] - 67 + 5, 25, 40) && animFrames[0] > 0) {
                                                animFrames[0] -= damageTable[eventFlags[i]];
                                                health -= damageTable[eventFlags[i]];
                                                if (animFrames[0] <= 0) {
                                                    partsDestroyed[0] = 1;
                                                    triggerEffect(7, 1);
                                                    addScore = 1;
                                                    animFrames[0] = 0;
                                                    addEffect(hitX, hitY, (byte) 0);
                                                    addEffect(hitX, hitY, (byte) 2);
                                                    reset();
                                                } else {
                                                    triggerEffect(4, 1);
                                                    for (int j = 12; j < 16; j++) {
                                                        addEffect(hitX, hitY,(byte) j);
                                                    }
                                                }
                                                eventFlags[i] = 0;
                                            }
                                        }
                                        // Before bossState reaches 3, the part at x 115 only plays
                                        // hit effects, takes no damage and does not clear the
                                        // slot, so the bullet flies on.
                                        if (rectsOverlap(hitX - 5, hitY - 5, 10, 10, 115, bossY - 79, 10, 10) && animFrames[2] > 0 && bossState != 3) {
                                            triggerEffect(4, 1);
                                            for (int j = 12; j < 16; j++) {
                                                addEffect(hitX, hitY,(byte) j);
                                            }
                                            if (!hitFlash) hitFlash = true;
                                        }
                                        // Only in bossState 3 does the part at x 115 take damage;
                                        // destroying it sets partsDestroyed[2], moves bossState to 4 and
                                        // sets subStep to 2.
                                        if (bossState == 3 && rectsOverlap(hitX - 5, hitY - 5, 10, 10, 115, bossY - 79, 10, 10) && animFrames[2] > 0) {
                                            animFrames[2] -= damageTable[eventFlags[i]];
                                            health -= damageTable[eventFlags[i]];
                                            if (animFrames[2] <= 0) {
                                                partsDestroyed[2] = 1;
                                                triggerEffect(7, 1);
                                                addScore = 1;
                                                animFrames[2] = 0;
                                                bossState = 4;

                                                addEffect(hitX, hitY, (byte) 0);
                                                addEffect(hitX, hitY, (byte) 2);
                                                reset();
                                                bossState = 4;
                                                subStep = 2;
                                            } else {
                                                if (!hitFlash) hitFlash = true;
                                                triggerEffect(4, 1);
                                                for (int j = 12; j < 16; j++) {
                                                    addEffect(hitX, hitY, (byte) j);
                                                }
                                            }
                                            eventFlags[i] = 0;
                                        }
                                        break;
                                    } else {
                                        break;
                                    }
                                }
                                break;
                        }
                    }
                }
                // Entities are tested after the boss, and the loop does not check eventFlags, so a
                // slot already cleared above still meets them but deals 0 damage.
                if (entityHp != null) {
                    for (int j = 0; j < objectCount; j++) {
                        if (entityHp[j] > 0) {
                            // Type 100 shifts both its hit box and its hit effects by (5, 10);
                            // every other type is centred on its position.
                            if (enemyType[j] == 100) {
                                boxShiftX = 5;
                                boxShift = 10;
                            } else {
                                boxShiftX = 0;
                                boxShift = 0;
                            }
                            // The bullet's 30x20 box is tested against each live entity's 20x20
                            // box, and only entities with x below 250 can be hit.
                            if (rectsOverlap(hitX - 15, hitY - 10, 30, 20, posX[j] + boxShiftX - 10, posY[j] + boxShift - 10, 20, 20) && posX[j] < 250) {
                                // A type 101 entity past x 190 ends updatePlayerShots at once, so
                                // slots with higher indices are not moved or culled this frame.
                                if (enemyType[j] == 101 && posX[j] > 190) {
                                    return;
                                }
                                // The roll is not used, but it still advances rng.
                                randomInRange(0, 9);
                                // Entity health can go below zero here; the kill branch below sets
                                // it back to 0.
                                entityHp[j] -= damageTable[eventFlags[i]];
                                reset();
                                // Type 8 sets its enemyFrame entry to 2 on every hit, whether or
                                // not the hit kills.
                                if (enemyType[j] == 8) {
                                    enemyFrame[j] = 2;
                                }
                                if (entityHp[j] <= 0) {
                                    // A kill raises counts[7] and killCount, spawns sparks, calls
                                    // dropItems with the entity's index, and sets
                                    // clearedFlag to 1, in that order.
                                    counts[7]++;
                                    if (owner.stateArray[1] == 502 && enemyType[j] == 101) {
                                        deathTimer = posX[j];
                                        bossKilled = true;
                                    }
                                    killCount++;
                                    triggerEffect(7, 1);
                                    addScore = 1;
                                    entityHp[j] = 0;
                                    spawnSparks(posX[j], posY[j]);
                                    dropItems(j);
                                    clearedFlag = 1;
                                    reset();
                                } else {
                                    triggerEffect(4, 1);
                                    for (int k = 12; k < 16; k++) {
                                        addEffect(posX[j] + boxShiftX, posY[j] + boxShift, (byte) k);
                                    }
                                }
                                // Clearing the slot here also frees it for the next frame.
                                eventFlags[i] = 0;
                                // one hit per bullet: leave the entity loop
                                j = 768;
                            }
                        }
                    }
                }
            } else {
                // A bullet whose x left -32..screenWidth before moving is freed without moving or
                // being tested for hits.
                eventFlags[i] = 0;
            }
        }
    }

    /*
     * Decides item drops when units are destroyed, keeps a 32-slot pool of short-lived effects,
     * applies damage to the player's energy, and draws the HUD, a stepped wipe, the large sprite at
     * bossX/bossY with its hazard beams, and the particle list. Nearly every method reads the owning
     * MainMid's stateArray: index 0 gates what the HUD shows, and index 1 (with index 6) picks
     * stage-specific drops and images. Effects enter through addEffect and count down in tickEffects,
     * one tick per call. A platform overlap calls takeDamage, which can start a dialog countdown that
     * drawHud winds down through updateDialog on each frame it draws.
     */

    int animFrame2 = 0;
    byte[] bossOffsets;
    int maxHealth;
    byte animFrame;
    boolean[] bossFlags = new boolean[5];
    int[] imageShiftX;
    int[] hitPoints;
    int[] subTypes;
    int[] groupPosition;
    byte comboKind;
    byte comboCounter;
    /**
     * Live rows have a nonzero column 0. Column 1 picks the image, and columns 4 and 5 hold the
     * position; drawParticles divides them by 100 before drawing.
     */
    int[][] particles = new int[512][6];

    /**
     * Spawns the drops for a destroyed unit at its posX/posY, chosen by enemyType. The last
     * spawnItems argument runs 0, 1, 2… so that items dropped together get distinct indices.
     */
    void dropItems(int unit) {
        // One roll shared by the branches below; several types split their drops on its value.
        int roll = this.randomInRange(0, 10);

        switch (this.enemyType[unit]) {
            case 1:
            case 11:
                this.spawnItems(this.posX[unit], this.posY[unit], 4, 0);
                // Frame 6 marks the last unit of a group of six. The loop checks hitPoints for
                // unit-5 through unit, and the bonus item (kind drawn from 1 to 4) drops only when
                // all six are at zero or below.
                if (this.groupPosition[unit] == 6) {
                    int deadCount = 0;
                    for (int i = 0; i < 6; i++) {
                        if (this.hitPoints[unit - 5 + i] <= 0) {
                            deadCount++;
                        }
                    }
                    if (deadCount == 6) {
                        int bonusKind = this.randomInRange(1, 4);
                        this.spawnItems(this.posX[unit], this.posY[unit], bonusKind, 1);
                    }
                }
                break;
            case 2:
            case 12:
                int dropKind;
                // Rolls of 4 or less always give kind 7; higher rolls give a random kind from 4 to
                // 7.
                if (roll <= 4) {
                    dropKind = 7;
                } else {
                    dropKind = this.randomInRange(4, 7);
                }
                this.spawnItems(this.posX[unit], this.posY[unit], dropKind, 0);
                if (this.groupPosition[unit] == 6) {
                    int deadCount = 0;
                    for (int i = 0; i < 6; i++) {
                        if (this.hitPoints[unit - 5 + i] <= 0) {
                            deadCount++;
                        }
                    }
                    if (deadCount == 6) {
                        int bonusKind = this.randomInRange(1, 4);
                        this.spawnItems(this.posX[unit], this.posY[unit], bonusKind, 1);
                    }
                }
                break;
            case 3:
                // Both branches drop two random 4–7 items. A high roll adds a kind-0 item only
                // when roll is exactly 9, while a low roll always adds a random 1–4 item at index 2.
                if (roll > 5) {
                    for (int i = 0; i < 2; i++) {
                        int randomKind = this.randomInRange(4, 7);
                        this.spawnItems(this.posX[unit], this.posY[unit], randomKind, i);
                    }
                    if (roll == 9) {
                        this.spawnItems(this.posX[unit], this.posY[unit], 0, 2);
                    }
                } else {
                    for (int i = 0; i < 2; i++) {
                        int randomKind = this.randomInRange(4, 7);
                        this.spawnItems(this.posX[unit], this.posY[unit], randomKind, i);
                    }
                    int bonusKind = this.randomInRange(1, 4);
                    this.spawnItems(this.posX[unit], this.posY[unit], bonusKind, 2);
                }
                break;
            case 4:
                dropKind = this.randomInRange(4, 7);
                this.spawnItems(this.posX[unit], this.posY[unit], dropKind, 0);
                dropKind = this.randomInRange(4, 7);
                this.spawnItems(this.posX[unit], this.posY[unit], dropKind, 1);

                this.spawnItems(this.posX[unit], this.posY[unit], 4, 2);
                this.spawnItems(this.posX[unit], this.posY[unit], 4, 3);
                break;
            case 5:
                // Only stages 4001 and 3001 drop anything for this type; any other stage value
                // leaves the unit without a drop.
                if (this.game.stateArray[1] == 4001) {
                    dropKind = this.randomInRange(4, 7);
                    this.spawnItems(this.posX[unit], this.posY[unit], dropKind, 0);
                } else if (this.game.stateArray[1] == 3001) {
                    this.spawnItems(this.posX[unit], this.posY[unit], 8, 0);
                }
                break;
            case 6:
                // Branch order matters here: pendingExit overrides the roll. After that, roll of 5 or
                // more gives three items, 3–4 gives five, 1–2 gives three kind-8 items, and 0
                // gives a single kind 7.
                if (this.pendingExit) {
                    for (int i = 0; i < 5; i++) {
                        dropKind = this.randomInRange(4, 7);
                        this.spawnItems(this.posX[unit], this.posY[unit], dropKind, i);
                    }
                } else if (roll >= 5) {
                    for (int i = 0; i < 3; i++) {
                        dropKind = this.randomInRange(4, 7);
                        this.spawnItems(this.posX[unit], this.posY[unit], dropKind, i);
                    }
                } else if (roll < 5 && roll >= 3) {
                    for (int i = 0; i < 5; i++) {
                        dropKind = this.randomInRange(4, 7);
                        this.spawnItems(this.posX[unit], this.posY[unit], dropKind, i);
                    }
                } else if (roll < 3 && roll >= 1) {
                    for (int i = 0; i < 3; i++) {
                        this.spawnItems(this.posX[unit], this.posY[unit], 8, i);
                    }
                } else if (roll == 0) {
                    this.spawnItems(this.posX[unit], this.posY[unit], 7, 0);
                }
                break;
            case 7:
                dropKind = this.randomInRange(11, 16);

                // Rerolls until the result is not 13, so kind 13 never drops from this type.
                while (dropKind == 13) {
                    dropKind = this.randomInRange(11, 16);
                }

                this.spawnItems(this.posX[unit], this.posY[unit], dropKind, 0);
                break;
            case 8:
                // The five-item kind-5 drop needs both stage 6 or later and pendingExit. Otherwise
                // the unit drops five kind-7 items plus one item from 11–16, excluding 13 and 14,
                // at index 5.
                if (this.game.stateArray[1] >= 6 && this.pendingExit) {
                    for (int i = 0; i < 5; i++) {
                        this.spawnItems(this.posX[unit], this.posY[unit], 5, i);
                    }
                } else {
                    for (int i = 0; i < 5; i++) {
                        this.spawnItems(this.posX[unit], this.posY[unit], 7, i);
                    }
                    dropKind = this.randomInRange(11, 16);

                    while (dropKind == 13 || dropKind == 14) {
                        dropKind = this.randomInRange(11, 16);
                    }

                    this.spawnItems(this.posX[unit], this.posY[unit], dropKind, 5);
                }
                break;
            case 9:
                // roll of 4 or more gives one random item, 2 gives kind 8 and 1 gives kind 9, while 3
                // or 0 fall to the else branch and give three items.
                if (roll >= 4) {
                    dropKind = this.randomInRange(4, 7);
                    this.spawnItems(this.posX[unit], this.posY[unit], dropKind, 0);
                } else if (roll != 3 && roll != 0) {
                    if (roll == 2) {
                        this.spawnItems(this.posX[unit], this.posY[unit], 8, 0);
                    } else if (roll == 1) {
                        this.spawnItems(this.posX[unit], this.posY[unit], 9, 0);
                    }
                } else {
                    for (int i = 0; i < 3; i++) {
                        dropKind = this.randomInRange(4, 7);
                        this.spawnItems(this.posX[unit], this.posY[unit], dropKind, i);
                    }
                }
                break;
            case 10:
                // A roll of 0 matches neither condition, so this type then drops nothing.
                if (roll >= 4) {
                    dropKind = this.randomInRange(4, 7);
                    this.spawnItems(this.posX[unit], this.posY[unit], dropKind, 0);
                } else if (roll < 4 && roll >= 1) {
                    for (int i = 0; i < 3; i++) {
                        dropKind = this.randomInRange(4, 7);
                        this.spawnItems(this.posX[unit], this.posY[unit], dropKind, i);
                    }
                }
                break;
            case 13:
                for (int i = 0; i < 5; i++) {
                    dropKind = this.randomInRange(4, 8);
                    this.spawnItems(this.posX[unit], this.posY[unit], dropKind, i);
                }
                if (roll == 3) {
                    this.spawnItems(this.posX[unit], this.posY[unit], 0, 5);
                }
                break;
            case 14:
                dropKind = this.randomInRange(4, 7);
                this.spawnItems(this.posX[unit], this.posY[unit], dropKind, 0);
                // Group size N is read from sceneData[13][subTypes[unit]][5]. The last member has
                // frame N-1, and the loop checks N-1 units from unit-N+2 up to unit; for example,
                // N=4 checks unit-2, unit-1 and unit.
                if (this.groupPosition[unit] == this.sceneData[13][this.subTypes[unit]][5] - 1) {
                    int deadCount = 0;
                    for (int i = 0; i < this.sceneData[13][this.subTypes[unit]][5] - 1; i++) {
                        if (this.hitPoints[unit - this.sceneData[13][this.subTypes[unit]][5] + 2 + i] <= 0) {
                            deadCount++;
                        }
                    }
                    if (deadCount == this.sceneData[13][this.subTypes[unit]][5] - 1) {
                        int bonusKind = this.randomInRange(1, 4);
                        this.spawnItems(this.posX[unit], this.posY[unit], bonusKind, 1);
                    }
                }
                break;
            case 15:
                this.spawnItems(this.posX[unit], this.posY[unit], 7, 0);
                break;
            case 16:
                // Spawns at indices 1, 2 and 0, in that order.
                this.spawnItems(this.posX[unit], this.posY[unit], 7, 1);
                dropKind = this.randomInRange(4, 7);
                this.spawnItems(this.posX[unit], this.posY[unit], dropKind, 2);
                dropKind = this.randomInRange(4, 7);
                this.spawnItems(this.posX[unit], this.posY[unit], dropKind, 0);
        }
    }

    /**
     * Stores the effect in the lowest free slot. When all 32 timers are running, the effect is
     * dropped with no error.
     */
    void addEffect(int x, int y, byte type) {
        int slot = -1;

        for (int i = 0; i < 32; i++) {
            if (this.effectTimers[i] == 0) {
                slot = i;
                break;
            }
        }

        if (slot != -1) {
            this.effectX[slot] = x;
            this.coords[slot] = y;
            this.effectTypes[slot] = type;
            // Types below 100 take their duration from sceneSpans[type][2]. From 100 upward the
            // type encodes its own duration, so type 105 lasts 7 ticks, and because type is a
            // byte, 100–127 gives 2–29 ticks.
            if (type < 100) {
                this.effectTimers[slot] = (byte)this.sceneSpans[type][2];
            } else {
                this.effectTimers[slot] = (byte)(type - 100 + 2);
            }
        }
    }

    /**
     * Called once per frame; a timer that reaches 0 frees its slot for addEffect to reuse.
     */
    void tickEffects() {
        for (int i = 0; i < 32; i++) {
            if (this.effectTimers[i] > 0) {
                this.effectTimers[i]--;
                if (this.effectTimers[i] < 0) {
                    this.effectTimers[i] = 0;
                }
            }
        }
    }

    /**
     * Adds twelve effects, types 4–10 and 16–20, each jittered around (x, y), so a burst uses up
     * to twelve of the 32 slots.
     */
    void spawnSparks(int x, int y) {
        for (int i = 4; i < 11; i++) {
            this.addEffect(x + this.randomInRange(-4, 4), y + this.randomInRange(-4, 4), (byte)i);
        }

        for (int i = 16; i < 21; i++) {
            this.addEffect(x + this.randomInRange(-4, 4), y + this.randomInRange(-4, 4), (byte)i);
        }
    }

    /**
     * Applies a hit to the player. Hits are ignored only when stage 3 and bossState 3 hold together.
     */
    void takeDamage(int amount) {
        if (this.game.stateArray[1] != 3 || this.bossState != 3) {
            // While attackDone is set the hit costs no energy; a comboKind of 10 only loses one
            // comboCounter.
            if (this.attackDone) {
                switch (this.comboKind) {
                    case 10:
                        this.comboCounter--;
                    default:
                        break;
                }
            } else {
                // With showResult on, the first hit also starts a 50-frame dialog, unless one is
                // already counting down.
                if (this.game.showResult) {
                    this.startDialog(50);
                }

                this.energy -= amount;
                this.actionState = 100;
                this.blinkCounter = 4;
                this.addEffect(this.playerX, this.playerY, (byte)0);
                this.addEffect(this.playerX, this.playerY, (byte)2);
                // Exactly zero energy keeps state 100; only a negative value switches to 101.
                if (this.energy < 0) {
                    this.actionState = 101;
                }
            }
        }
    }

    /**
     * Does nothing while a countdown is running, so repeated hits never restart or extend it.
     */
    private void startDialog(int frames) {
        if (this.dialogTimer < 0) {
            this.dialogTimer = frames;
            this.game.setActive(true);
        }
    }

    /**
     * Runs once per HUD frame: a countdown of 50 stays active for 51 calls, and every call after
     * that sets the game inactive again.
     */
    private void updateDialog() {
        if (this.dialogTimer >= 0) {
            this.dialogTimer--;
        } else {
            this.game.setActive(false);
        }
    }

    /**
     * Draws maxDigits+1 zero-padded digits left to right, each cut from a horizontal strip at
     * digit*digitW. With value 1234 and maxDigits 5, the digits are 0,0,1,2,3,4. A value too large
     * for the field yields a first digit above 9, which is why drawHud caps the bonus at 999999.
     */
    void drawDigits(Graphics g, Image img, int value, int x, int y, int digitW, int digitH, int maxDigits) {
        int remaining = value;
        byte digit;
        int multiplier = 1;

        for (int pos = maxDigits; pos >= 0; pos--) {
            if (pos == 0) {
                digit = (byte)remaining;
            } else {
                // Builds 10 to the power pos from 1 on each pass; the reset to 1 after the branch
                // is what keeps this from compounding across digits.
                for (int p = 1; p <= pos; p++) {
                    multiplier *= 10;
                }
                digit = (byte)(remaining / multiplier);
                remaining %= multiplier;
            }

            multiplier = 1;
            this.game.drawAnchored(g, img, x + (maxDigits - pos) * digitW, y, 0 + digit * digitW, 0, digitW, digitH, 0, 0);
        }
    }

    void drawHud(Graphics g) {
        // When stateArray[0] is 0 nothing is drawn and the dialog countdown is not advanced
        // either.
        if (this.game.stateArray[0] != 0) {
            this.updateDialog();
            int energyWidth;
            if (this.energy > 101) {
                this.energy = 100;
            }

            if (this.lives >= 10) {
                this.lives = 9;
            }

            // Scales energy to the 130-pixel bar: 100 gives 130 and 50 gives 65.
            energyWidth = 130 * this.energy / 100;

            // Finds the level whose range holds the score. A score past the last boundary matches
            // nothing and leaves barLevel unchanged, which the 7700 check below covers.
            for (int i = 0; i < 5; i++) {
                if (this.score >= this.expThresholds[i] && this.score < this.expThresholds[i + 1]) {
                    this.barLevel = i;
                    break;
                }
            }

            int barWidth = 0;
            if (this.barLevel != 5) {
                // Progress within the level, out of 105 pixels; a score of 1000 at level 2 gives
                // 105*(1000-700)/(1700-700) = 31.
                barWidth = 105 * (this.score - this.expThresholds[this.barLevel]) / (this.expThresholds[this.barLevel + 1] - this.expThresholds[this.barLevel]);
            }

            if (this.score >= 7700) {
                this.barLevel = 5;
                barWidth = 105;
            }

            if (barWidth > 105) {
                barWidth = 105;
            }

            if (energyWidth < 0) {
                energyWidth = 0;
            }

            g.drawImage(this.uiImages[0], 0, 0, 0);
            // The lives count picks a 7-pixel-wide cell of a digit strip; lives was capped at 9
            // just above, so the cell always exists.
            this.game.drawAnchored(g, this.uiImages[31], 8, 18, 7 * this.lives, 0, 7, 5, 0, 0);
            if (this.energy > 0) {
                // Reveals the left energyWidth+3 pixels of the energy image, so the visible width follows
                // the energy value.
                this.game.drawAnchored(g, this.uiImages[1], 32, 2, 0, 0, energyWidth + 3, this.uiImages[1].getHeight(), 0, 0);
            }

            this.game.drawAnchored(g, this.uiImages[32], 43, 12, 7 * this.barLevel, 0, 7, 5, 0, 0);
            if (this.barLevel >= 0 && this.score != 0) {
                // The progress bar is drawn in two parts: the first 21 pixels are two rows plus
                // one row, and the rest sits one pixel lower and is drawn three rows plus two
                // rows.
                if (barWidth > 21) {
                    g.setColor(61680);
                    g.fillRect(53, 8, 21, 2);
                    g.fillRect(74, 8, barWidth - 21, 3);
                    g.setColor(49376);
                    g.fillRect(53, 10, 21, 1);
                    g.fillRect(74, 11, barWidth - 21, 2);
                } else {
                    g.setColor(61680);
                    g.fillRect(53, 8, barWidth, 2);
                    g.setColor(49376);
                    g.fillRect(53, 10, barWidth, 1);
                }
            }

            if (this.bonus > 999999) {
                this.bonus = 999999;
            }

            g.drawImage(this.uiImages[3], 61, 19, 0);
            this.drawDigits(g, this.uiImages[33], this.bonus, 100, 21, 8, 8, 5);
            if (this.game.stateArray[0] != 3) {
                this.difficulty = 10;

                if (this.difficulty != 10 && this.difficulty != 10) {
                    g.drawImage(this.uiImages[23 + this.animFrame2 % 3], 215 - this.difficulty * 19 + 6 + 7, 250 + this.offsetY, 2 | 1);
                }
            }

            // The health bar is shown only in HUD mode 2, and maxHealth of -1 switches it off. It is
            // right-aligned so it shrinks from the left; health 30 of maxHealth 120 gives barWidth=32, starting
            // at x=2+96+5=103.
            if (this.game.stateArray[0] == 2 && this.maxHealth != -1) {
                barWidth = this.health * 128 / this.maxHealth;
                g.drawImage(this.uiImages[43], 2, this.game.getScreenHeight() - 2, 4 | 0x20);
                // Eight one-pixel rows in four colors, paired symmetrically around the middle of
                // the bar.
                g.setColor(22272);
                g.fillRect(2 + (128 - barWidth) + 5, this.game.getScreenHeight() - 2 - 8 - 3, barWidth, 1);
                g.fillRect(2 + (128 - barWidth) + 5, this.game.getScreenHeight() - 2 - 1 - 3, barWidth, 1);
                g.setColor(30720);
                g.fillRect(2 + (128 - barWidth) + 5, this.game.getScreenHeight() - 2 - 7 - 3, barWidth, 1);
                g.fillRect(2 + (128 - barWidth) + 5, this.game.getScreenHeight() - 2 - 2 - 3, barWidth, 1);
                g.setColor(47616);
                g.fillRect(2 + (128 - barWidth) + 5, this.game.getScreenHeight() - 2 - 6 - 3, barWidth, 1);
                g.fillRect(2 + (128 - barWidth) + 5, this.game.getScreenHeight() - 2 - 3 - 3, barWidth, 1);
                g.setColor(65280);
                g.fillRect(2 + (128 - barWidth) + 5, this.game.getScreenHeight() - 2 - 5 - 3, barWidth, 1);
                g.fillRect(2 + (128 - barWidth) + 5, this.game.getScreenHeight() - 2 - 4 - 3, barWidth, 1);
            }
        }
    }

    /**
     * Arms the wipe: wipeDone false marks it as running, and wipeStep starts at 0 to step forward
     * (mode 0) or at 10 to step back (mode 1).
     */
    void resetScroll(int mode) {
        this.game.wipeDone = false;
        switch (mode) {
            case 0:
                this.game.wipeStep = 0;
                break;
            case 1:
                this.game.wipeStep = 10;
        }
    }

    /**
     * Moves wipeStep one step on calls where frameCounter is even, then draws that step.
     * Direction 0 finishes once wipeStep passes 10, and direction 1 once it drops below 0; after
     * that, calls draw nothing until resetScroll.
     */
    void scrollPanel(Graphics g, int direction) {
        switch (direction) {
            case 0:
                if (!this.game.wipeDone) {
                    if (this.frameCounter % 2 == 0) {
                        this.game.wipeStep++;
                    }

                    this.game.drawWipeStep(g, 2, 0, this.game.wipeStep);
                    if (this.game.wipeStep > 10) {
                        this.game.wipeDone = true;
                    }
                }
                break;
            case 1:
                if (!this.game.wipeDone) {
                    if (this.frameCounter % 2 == 0) {
                        this.game.wipeStep--;
                    }

                    this.game.drawWipeStep(g, 2, 0, this.game.wipeStep);
                    if (this.game.wipeStep < 0) {
                        this.game.wipeDone = true;
                    }
                }
        }
    }

    /**
     * x is the right end of the beam, since the anchor is VCENTER|RIGHT. The beam is tiled
     * leftward from its end cap, and any overlap with the 14x14 box centred on the player costs 30
     * energy through takeDamage.
     */
    void drawBeam(Graphics g, int x, int y, int type) {
        switch (type) {
            case 8:
                g.drawImage(this.bossImages[5], x, y, 2 | 8);
                g.drawImage(this.bossImages[8], x - this.bossImages[5].getWidth(), y, 2 | 8);
                this.game.drawRegionRaw(g, this.bossImages[5], x - this.bossImages[5].getWidth() - this.bossImages[8].getWidth(), y, 2, 2 | 8);
                if (this.rectsOverlap(x - this.bossImages[5].getWidth() - this.bossImages[8].getWidth() - this.bossImages[5].getWidth(), y - this.bossImages[8].getHeight() / 2, this.bossImages[5].getWidth() + this.bossImages[8].getWidth() + this.bossImages[5].getWidth(), this.bossImages[8].getHeight(), this.playerX - 7, this.playerY - 7, 14, 14)) {
                    this.takeDamage(30);
                }
                break;
            case 9:
            case 11:
            case 13:
            case 15:
                g.drawImage(this.bossImages[6], x, y, 2 | 8);

                // Fits x / tile width tiles, so x=100 with 16-pixel tiles draws 6 tiles behind the
                // cap. The hit box always spans from 0 to x, even where the tiles stop short.
                for (int i = 0; i < x / this.bossImages[7].getWidth(); i++) {
                    g.drawImage(this.bossImages[7], x - this.bossImages[6].getWidth() - i * this.bossImages[7].getWidth(), y, 2 | 8);
                }

                if (this.rectsOverlap(0, y - this.bossImages[7].getHeight() / 2, x, this.bossImages[7].getHeight(), this.playerX - 7, this.playerY - 7, 14, 14)) {
                    this.takeDamage(30);
                }
                break;
            case 10:
            case 12:
            case 14:
                g.drawImage(this.bossImages[5], x, y, 2 | 8);

                for (int i = 0; i < x / this.bossImages[8].getWidth(); i++) {
                    g.drawImage(this.bossImages[8], x - this.bossImages[5].getWidth() - i * this.bossImages[8].getWidth(), y, 2 | 8);
                }

                if (this.rectsOverlap(0, y - this.bossImages[8].getHeight() / 2, x, this.bossImages[8].getHeight(), this.playerX - 7, this.playerY - 7, 14, 14)) {
                    this.takeDamage(30);
                }
                break;
            case 16:
                g.drawImage(this.bossImages[9], x, y, 2 | 8);

                for (int i = 0; i < x / this.bossImages[10].getWidth(); i++) {
                    g.drawImage(this.bossImages[10], x - this.bossImages[9].getWidth() - i * this.bossImages[10].getWidth(), y, 2 | 8);
                }

                if (this.rectsOverlap(0, y - this.bossImages[10].getHeight() / 2, x, this.bossImages[10].getHeight(), this.playerX - 7, this.playerY - 7, 14, 14)) {
                    this.takeDamage(30);
                }
        }
    }

    void drawBoss(Graphics g) {
        // Nothing is drawn in phases 7 and 8, not even the bossParts pass at the end.
        if (this.bossState != 7 && this.bossState != 8) {
            if (this.bossState == 4 && this.bossFlags[1]) {
                this.animFrame = 5;
            }

            if (this.bossState == 5) {
                this.animFrame = 6;
            }

            int shiftX = 0;
            int shiftY = 0;
            // Stages 4 and 12 shift the sprite by a per-image imageShiftX amount and 17 pixels down.
            if (this.game.stateArray[1] == 4 || this.game.stateArray[1] == 12) {
                shiftX = this.imageShiftX[this.animFrames[this.animFrame]];
                shiftY = 17;
            }

            Image image = this.bossImages[this.animFrames[this.animFrame]];
            // Image 4 blinks: even frames show image 4, and odd frames show a stage-dependent
            // substitute, with image 4 used again when image 15 is absent.
            if (this.animFrames[this.animFrame] == 4) {
                if (this.frameCounter % 2 == 0) {
                    image = this.bossImages[4];
                } else if (this.game.stateArray[1] == 0) {
                    image = this.bossImages[12];
                } else if (this.game.stateArray[6] == 0 && this.game.stateArray[1] == 6) {
                    image = this.bossImages[6];
                } else if (this.bossImages[15] == null) {
                    image = this.bossImages[4];
                } else {
                    image = this.bossImages[15];
                }
            }

            // BOTTOM|LEFT anchor; bossOffsets adds a per-image vertical offset.
            g.drawImage(image, this.bossX + shiftX, this.bossY + this.bossOffsets[this.animFrames[this.animFrame]] + shiftY, 0x20 | 4);
            // hitFlash is a one-shot hit flash: the overlay is drawn once and the flag cleared, so
            // each hit flashes for a single frame.
            if (this.hitFlash && this.health > 0) {
                int flashIndex = 11;
                if (this.game.stateArray[6] == 0 && this.game.stateArray[1] == 6) {
                    flashIndex = 5;
                } else if (this.game.stateArray[1] != 0) {
                    flashIndex = 14;
                }

                g.drawImage(this.bossImages[flashIndex], this.bossX, this.bossY, 0x20 | 4);
                this.hitFlash = false;
            }

            // The beam is drawn only during phase 4 with bossParts[3][1] of at least 5, which
            // drawBeam uses as its type, and only on the listed stage and stateArray[6]
            // combinations.
            if (!this.finished && this.bossState == 4 && this.bossParts[3][1] >= 5 && (this.game.stateArray[1] == 2 || this.game.stateArray[1] == 3 || this.game.stateArray[1] == 4 || this.game.stateArray[1] == 6 && (this.game.stateArray[6] == 2 || this.game.stateArray[6] == 3) || this.game.stateArray[1] == 12 && this.game.stateArray[6] == 1)) {
                this.drawBeam(g, this.bossX, this.bossY, this.bossParts[3][1]);
            }

            this.drawParticlesCentred(g);
        }
    }

    void drawBossPlain(Graphics g) {
        // Phase 6 hides everything, including the bossParts pass.
        if (bossState == 6) {
            return;
        }

        if (bossState == 4 && bossFlags[1]) animFrame = 5;
        if (bossState == 5) animFrame = 6;

        // Caps the frame at 6 so animFrames is never read past that entry.
        if (animFrame >= 6) animFrame = 6;

        int index = animFrames[animFrame];
        Image img = bossImages[index];

        // frame 4 alternates with frame 6 every other tick
        if (index == 4) {
            if (frameCounter % 2 == 0) {
                img = bossImages[4];
            } else {
                img = bossImages[6];
            }
        }

        g.drawImage(img,
                bossX,
                bossY + bossOffsets[index],
                0x20 | 4);

        if (hitFlash && health > 0) {
            // The flash here always uses image 5, offset 10 pixels right of the sprite.
            g.drawImage(bossImages[5], bossX + 10, bossY, 0x20 | 4);
            hitFlash = false;
        }

        drawParticlesCentred(g);
    }

    void drawParticles(Graphics g) {
        for (int n = 0; n < 512; n++) {
            if (particles[n][0] != 0) {
                int type = particles[n][1];
                int px = particles[n][4] / 100;
                int py = particles[n][5] / 100;

                // Types 100 and 200 map to images 6 and 11; any other type indexes enemyShotImages
                // directly, so it must be a valid image index.
                if (type == 100) {
                    g.drawImage(enemyShotImages[6], px, py, 0);
                } else if (type == 200) {
                    g.drawImage(enemyShotImages[11], px, py, 0);
                } else {
                    g.drawImage(enemyShotImages[type], px, py, 0);
                }
            }
        }
    }

    /**
     * Unlike drawParticles, columns 4 and 5 are used unscaled here, with a centred anchor.
     */
    void drawParticlesCentred(Graphics g) {
        for (int n = 0; n < 512; n++) {
            if (particles[n][0] != 0) {
                // On even frames, or while bossFlags[1] is clear, every live row is drawn; otherwise
                // only rows passing the column tests appear, so the rest blink.
                if (frameCounter % 2 == 0 || !bossFlags[1] ||
                        particles[n][7] < 300 || particles[n][7] == 400 ||
                        particles[n][6] == 600 || particles[n][6] == 700) {

                    g.drawImage(enemyShotImages[particles[n][1]],
                            particles[n][4],
                            particles[n][5],
                            0x2 | 0x1);
                }
            }
        }
    }

    void drawBossParts(Graphics g) {
        // Maps an age of 0–10 to an image that rises to 3 and falls back, so an age of 5 shows
        // image 3; rows aged 11 or more are skipped.
        int[] mapping = {0, 1, 2, 3, 3, 3, 3, 3, 2, 1, 0};

        for (int v = 0; v < 20; v++) {
            int ownerRow = bossParts[v][1];

            // Column 1 names another row, and the entity is drawn only while that row's column 6
            // is positive.
            if (bossParts[ownerRow][6] > 0 && bossParts[v][0] < 11) {
                int imageIndex = mapping[bossParts[v][0]];

                g.drawImage(bossImages[imageIndex],
                        bossParts[v][2],
                        bossParts[v][3],
                        0x1 | 0x2);

                // extra image with random horizontal jitter
                if (bossParts[v][0] >= 3 && bossParts[v][0] <= 7) {
                    g.drawImage(bossImages[4],
                            bossParts[v][2] + randomInRange(-6, 6),
                            bossParts[v][3],
                            0x1 | 0x2);
                }
            }
        }
    }

    /**
     * Each index step above 8 subtracts 328965 from the base color, so index 10 gives 7368816 -
     * 657930 = 6710886, laid over a 240x260 area with 64 as the last argument.
     */
    void drawBackground(Graphics g, int index) {
        int color = 7368816 - (index - 8) * 328965;
        this.game.drawOverlay(g, 0, 0, 240, 260, color, 64);
    }

    void clearScreen2(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
    }

    /**
     * The sprite is skipped when finished or in phases 0 and 5, but particles are always drawn at
     * the end.
     */
    void drawBossType1(Graphics g) {
        if (!this.finished) {
            if (this.bossState != 0 && this.bossState != 5) {
                int transform = 0;
                int anchor = 8 | 0x10;
                int xSign = 1;
                Image image;
                // The flash image 18 is used only on animFrame 0; on any other frame the flag
                // stays set until frame 0 comes round.
                if (this.hitFlash && this.health > 0 && this.animFrame == 0) {
                    image = this.bossImages[18];
                    this.hitFlash = false;
                } else {
                    image = this.bossImages[this.animFrame];
                }

                // bossOffsets holds x,y offset pairs indexed by subStep, so subStep 3 reads
                // entries 6 and 7. The anchor is RIGHT|TOP.
                this.game.drawRegionRaw(g, image, this.bossX + this.bossOffsets[this.subStep * 2] * xSign, this.bossY + this.bossOffsets[this.subStep * 2 + 1], transform, anchor);
            }
        }

        this.drawParticles(g);
    }

    /*
     * Holds the per-frame state of a vertical shooter scene and the routines that read and advance it:
     * player position and movement, fire mode and shot level, a trailing aim point, boss position,
     * phase and health, and parallel enemy arrays. paintAll is the per-frame draw entry; it sends the
     * boss renderer chosen by drawPhase from game.stateArray[1] and stateArray[6], then draws sprites,
     * character, effects, bullets and items. handleInput turns the pending command key code into a row
     * of offsetTable for movement and, unless firing is blocked, emits player shots through addShot
     * according to weapons[0], shotLevel and fireMode. updateFollow moves the aim point toward the
     * player, feeds spawnFollowShot with an angle to the first live on-screen enemy, then advances enemies.
     * Several draw paths also change game state, so their call rate sets game timing.
     */

    Image[] bulletImages;
    int[] weapons;
    /**
     * Cycles 0, 1, 2 on each fire key; 2 stops all shots in handleInput and all aiming in
     * updateFollow, 0 adds the spread shots, and 1 fires a single typed centre stream from shot
     * level 2 up.
     */
    int fireMode = 0;
    /**
     * Counts the frames on which handleInput reaches its shot code. Only its low bits are read:
     * each shot is gated on a mask, e.g. (fireTick & 3) == 0 passes one value in four and
     * (fireTick & 7) == 0 one in eight.
     */
    int fireTick = 0;
    /**
     * Copy of barLevel capped at 5; picks the case of the shot switch, so values outside 0..5
     * fire nothing.
     */
    byte shotLevel;
    /**
     * Indexed by direction (0..12) to give moveX, moveY: rows 1, 2, 4, 8 are straight steps of 10,
     * rows 3, 6, 7, 9 diagonal steps of 5 on each axis, and rows 0, 5, 10, 11 are no movement.
     */
    final short[][] offsetTable = new short[][]{{0, 0}, {0, -10}, {-10, 0}, {-5, -5}, {0, 10}, {0, 0}, {-5, 5}, {5, 5},
            {10, 0}, {5, -5}, {0, 0}, {0, 0}, {224, 258}};
    int direction;
    int aimAngle = 0;
    /**
     * Non-zero skips boss, sprite and bullet drawing in paintAll, though character, effects and
     * items are still drawn and updated.
     */
    int stageChangePending = 0;
    int introTimer = 0;
    /**
     * In boss phases 3 and 4, holds the chosen attack pattern: 0 for an aimed burst, 1 for a
     * sweep.
     */
    int attackPattern = 0;
    /**
     * Pattern 0 uses it as a step counter from 1 to 13; pattern 1 uses it as the sweep sign (+1 or
     * -1); 0 means no attack is running.
     */
    int dir = 0;
    /**
     * Holds the aimed value for a burst, or the current sweep position between 180 and 320.
     */
    int attackAngle = 0;
    /**
     * Parallel to posX and posY; all three must hold at least objectCount entries because updateFollow
     * reads them by index up to objectCount - 1.
     */
    int[] enemyHealth;
    byte[] bulletFlags;
    int[] dialogLines;
    boolean fireLocked;
    /**
     * drawPhase is called from paintAll only while this is 0.
     */
    byte endingPhase = 0;
    int scrollDirection = 1;
    int scrollLength;
    int pauseCursor;
    int settingsRow;

    /**
     * Frame 2 is the normal body image and frame 5 the alternate; once health reaches 0 they
     * alternate each frame by frameCounter parity, overriding the one-call flash from hitFlash.
     */
    void drawBossAttack(Graphics graphics) {
        int bodyFrame = 2;

        // Consuming the flag here keeps the alternate frame to exactly one call per setting.
        if (this.hitFlash) {
            bodyFrame = 5;
            this.hitFlash = false;
        }

        if (this.health <= 0) {
            if (this.frameCounter % 2 == 0) {
                bodyFrame = 2;
            } else {
                bodyFrame = 5;
            }
        }

        switch (this.bossState) {
            case 1:
                // Returning early also skips drawParticlesCentred at the end of the method while the boss
                // is above y = -50.
                if (this.bossY < -50) {
                    return;
                }

                // The image is drawn with a BOTTOM|LEFT anchor at bossX and a copy with transform
                // 2 and a BOTTOM|RIGHT anchor at the same point, so the two halves sit side by
                // side around bossX.
                graphics.drawImage(this.bossImages[bodyFrame], this.bossX, this.bossY, 0x20 | 4);
                this.game.drawRegionRaw(graphics, this.bossImages[bodyFrame], this.bossX, this.bossY, 2, 0x20 | 8);
                // subStep 0, 1 and 3 draw image 4 at sprite rows 0 and 1; 2 draws image 3 at
                // rows 2 and 3 plus image 1 at fixed offsets; any other value draws only the body.
                if (this.subStep != 1 && this.subStep != 0 && this.subStep != 3) {
                    if (this.subStep == 2) {
                        if (this.animFrames[0] > 0) {
                            graphics.drawImage(this.bossImages[3], this.bossParts[2][0], this.bossY + this.bossParts[2][1],
                                    4 | 0x20);
                        }

                        if (this.animFrames[1] > 0) {
                            this.game.drawRegionRaw(graphics, this.bossImages[3], this.bossParts[3][0],
                                    this.bossY + this.bossParts[3][1], 2, 0x20 | 8);
                        }

                        // The mirrored copy sits 29 pixels left of bossX while the original sits
                        // 18 to the right, both 68 above bossY.
                        graphics.drawImage(this.bossImages[1], this.bossX + 18, this.bossY - 68, 0);
                        this.game.drawRegionRaw(graphics, this.bossImages[1], this.bossX - 29, this.bossY - 68, 2, 0);
                    }
                } else {
                    if (this.animFrames[0] > 0) {
                        graphics.drawImage(this.bossImages[4], this.bossParts[0][0], this.bossY + this.bossParts[0][1],
                                4 | 0x20);
                    }

                    if (this.animFrames[1] > 0) {
                        this.game.drawRegionRaw(graphics, this.bossImages[4], this.bossParts[1][0],
                                this.bossY + this.bossParts[1][1], 2, 0x20 | 8);
                    }
                }
                break;
            case 2:
                // The left part is drawn and tested while subStep is 0 or 2; the player's hit
                // box is the 14 by 14 square centred on playerX, playerY.
                if ((this.subStep == 0 || this.subStep == 2) && this.animFrames[0] > 0) {
                    graphics.drawImage(this.bossImages[3], this.bossParts[0][0], this.bossParts[0][1], 0);
                    // The three rectangles are tested with else-if, so touching several of them
                    // still costs only one takeDamage(50) per part per call.
                    if (rectsOverlap(this.bossParts[0][0] + 46, this.bossParts[0][1] + 93, 32,
                            75, this.playerX - 7, this.playerY - 7, 14, 14)) {
                        takeDamage(50);
                    } else if (rectsOverlap(this.bossParts[0][0] + 29, this.bossParts[0][1] + 78, 12,
                            54, this.playerX - 7, this.playerY - 7, 14, 14)) {
                        takeDamage(50);
                    } else if (rectsOverlap(this.bossParts[0][0] + 40, this.bossParts[0][1], 64, 95,
                            this.playerX - 7, this.playerY - 7, 14, 14)) {
                        takeDamage(50);
                    }
                }

                // The right part is drawn and tested only while subStep is 1 or 2.
                if ((this.subStep != 1 && this.subStep != 2) || this.animFrames[1] <= 0) {
                    break;
                }

                this.game.drawRegionRaw(graphics, this.bossImages[3], this.bossParts[1][0], this.bossParts[1][1], 2,
                        8 | 0x10);

                // The right part is drawn mirrored with a TOP|RIGHT anchor, so its rectangles are
                // measured leftward: the left part's +46 with width 32 becomes -78 with width 32,
                // which ends at -46.
                if (rectsOverlap(this.bossParts[1][0] - 78, this.bossParts[1][1] + 93, 32,
                        75, this.playerX - 7, this.playerY - 7, 14, 14)) {
                    takeDamage(50);
                } else if (rectsOverlap(this.bossParts[1][0] - 41, this.bossParts[1][1] + 78, 12,
                        54, this.playerX - 7, this.playerY - 7, 14, 14)) {
                    takeDamage(50);
                } else if (rectsOverlap(this.bossParts[1][0] - 104, this.bossParts[1][1], 64, 95,
                        this.playerX - 7, this.playerY - 7, 14, 14)) {
                    takeDamage(50);
                }
                break;
            case 3:
            case 4:
                if (this.bossY < -30) {
                    return;
                }

                graphics.drawImage(this.bossImages[bodyFrame], this.bossX, this.bossY, 0x20 | 4);
                this.game.drawRegionRaw(graphics, this.bossImages[bodyFrame], this.bossX, this.bossY, 2,
                        0x20 | 8);
                // This draw path also runs the boss attack logic, so timing depends on drawBossAttack
                // being called once per frame.
                if (this.subStep == 1) {
                    ++this.phaseTimer;
                    if (this.dir == 0) {
                        // A new pattern is chosen only when no attack is running; only the results
                        // 0 and 1 are handled, and any other leaves the boss idle for this call.
                        this.attackPattern = nextRandom(1);
                        if (this.attackPattern == 0) {
                            this.attackAngle = angleTowards(this.playerX, this.bossX);
                            this.dir = 1;
                        } else if (this.attackPattern == 1) {
                            // The sweep starts at the end on the boss's own side and runs toward
                            // the player; when bossX equals playerX neither branch runs, dir stays
                            // 0, and a new choice is made next call.
                            if (this.bossX > this.playerX) {
                                this.attackAngle = 180;
                                this.dir = 1;
                            } else if (this.bossX < this.playerX) {
                                this.attackAngle = 320;
                                this.dir = -1;
                            }
                        }
                    }

                    graphics.drawImage(this.bossImages[0], 120, this.bossY - 79, 0x10 | 1);
                    // Burst: on even frames dir counts up from 1, firing one bullet for each of
                    // dir 1..7; dir 8..13 are a pause and reaching 14 ends it, so 7 bullets over
                    // 13 even frames.
                    if (this.attackPattern == 0 && this.dir > 0) {
                        if (this.frameCounter % 2 == 0) {
                            if (this.dir <= 7) {
                                this.spawnBullet(1, this.attackAngle - 10, this.bossX,
                                        this.bossY - 6);
                            }

                            ++this.dir;
                            if (this.dir >= 14) {
                                this.dir = 0;
                            }
                        }
                    } else if (this.attackPattern == 1 && this.dir != 0) {
                        // Sweep: attackAngle moves 16 per even frame but a bullet is spawned on
                        // every call; from 180 going up it passes 320 after 9 steps (180 + 144 =
                        // 324) and the sweep stops.
                        if (this.frameCounter % 2 == 0) {
                            this.attackAngle += 16 * this.dir;
                        }

                        this.spawnBullet(5, this.attackAngle, this.bossX, this.bossY);
                        if (this.attackAngle > 320 && this.dir == 1
                                || this.attackAngle < 180 && this.dir == -1) {
                            this.dir = 0;
                        }
                    }

                    // After more than 180 calls in subStep 1, the phase moves to 2 at the next
                    // moment no attack is running, so a burst or sweep is never cut short.
                    if (this.phaseTimer > 180 && this.dir == 0) {
                        this.subStep = 2;
                        this.phaseTimer = 0;
                    }
                }
                break;
            default:
                break;
        }

        this.drawParticlesCentred(graphics);
    }

    /**
     * Chooses the boss or player draw routine from the pair game.stateArray[1], stateArray[6];
     * pairs not listed here draw nothing.
     */
    void drawPhase(Graphics graphics) {
        if (this.finished) {
            return;
        }
        switch (this.game.stateArray[1]) {
            case 0:
            case 2:
                if (this.game.stateArray[6] == 2) {
                    this.drawBoss(graphics);
                    return;
                }

                if (this.game.stateArray[6] == 1) {
                    this.drawBossType1(graphics);
                    return;
                }
                break;
            case 1:
            case 502:
                if (this.game.stateArray[6] == 2) {
                    this.drawBossPlain(graphics);
                    return;
                }

                if (this.game.stateArray[6] == 1) {
                    this.drawBossParts(graphics);
                    this.drawParticles(graphics);
                    return;
                }
                break;
            case 3:
            case 4:
                this.drawBoss(graphics);
                return;
            case 6:
                // stateArray[6] values 0, 2 and 3 use drawBoss, 1 uses drawBossPlain, and
                // anything else draws nothing.
                if (this.game.stateArray[6] != 0 && this.game.stateArray[6] != 2 && this.game.stateArray[6] != 3) {
                    if (this.game.stateArray[6] == 1) {
                        this.drawBossPlain(graphics);
                        return;
                    }
                    return;
                }

                this.drawBoss(graphics);
                return;
            case 12:
                // Case 12 has no break after its checks, so stateArray[6] values other than 0, 1
                // and 2 fall into the shared return below.
                if (this.game.stateArray[6] == 0) {
                    this.drawBossPlain(graphics);

                    return;
                }

                if (this.game.stateArray[6] == 1) {
                    this.drawBoss(graphics);
                    return;
                }

                if (this.game.stateArray[6] == 2) {
                    this.drawBossAttack(graphics);
                    return;
                }
            case 5:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            default:
                return;
        }

    }

    /**
     * Draw order is boss phase, sprites, character, effects, bullets, items; later layers are
     * drawn over earlier ones.
     */
    void paintAll(Graphics graphics) {
        try {
            if (this.stageChangePending == 0) {
                if (this.pendingExit) {
                    if (this.endingPhase == 0 && !this.finished && this.stageChangePending == 0) {
                        this.drawPhase(graphics);
                    }

                    // With pendingExit set, sprites are drawn only when enemyHealth exists,
                    // stateArray[1] is not 12, and stateArray[1] and stateArray[6] are not both 1.
                    if (this.enemyHealth != null && ((this.game.stateArray[6] != 1 || this.game.stateArray[1] != 1) && this.game.stateArray[1] != 12 || !this.pendingExit)) {
                        this.drawSprites(graphics);
                    }
                } else {
                    this.drawSprites(graphics);
                }
            }

            this.drawPlayer(graphics);


            this.drawEffects(graphics);
            if (this.stageChangePending == 0 && this.bulletFlags != null) {
                this.drawBullets(graphics);
            }

            // Items are updated inside the paint path, so they advance once per paint even while
            // stageChangePending is non-zero.
            this.updateItems();
            this.drawItems(graphics);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    void handleInput() {
        // scripted entry movement while the stage path has run out
        if (this.game.stateArray[1] == 2 && this.game.stateArray[6] == 0 && this.layout.length - 1 < this.nextWaveRow && this.introTimer < 70) {
            this.playerY += 4;
            return;
        }
        // Second scripted exit for sub-phase 1: right 4 and up 1 per call until x passes 160, then
        // right 2 and up 6; introTimer is not changed here, so it must be advanced elsewhere for
        // the branch to end.
        if (this.game.stateArray[1] == 2 && this.game.stateArray[6] == 1 && this.layout.length - 1 < this.nextWaveRow && this.introTimer < 100) {
            if (this.playerX <= 160) {
                this.playerX += 4;
                this.playerY--;
            } else if (this.playerX > 160) {
                this.playerX += 2;
                this.playerY -= 6;
            }
            return;
        }
        // Key codes 48 to 57 are the MIDP Canvas KEY_NUM0..KEY_NUM9 constants; '2', '4', '6', '8'
        // map to rows 1, 2, 8, 4 and '1', '3', '7', '9' to diagonal rows 3, 9, 6, 7.
        int keyMask = 0;
        // The fire codes (-5 and '5') leave keyMask at 0, so pressing fire also stops movement for
        // that call.
        if (this.command != MainMid.keyFire && this.command != Canvas.KEY_NUM5) {
            // The state being left is kept in stateArray[2] before stateArray[0] changes.
            if (this.command == MainMid.keySoftRight) {
                this.game.setFrameDelay(60);
                this.game.backRequested = false;
                this.game.exitRequested = false;
                this.game.stateArray[2] = this.game.stateArray[0];
                this.game.stateArray[0] = 202;
                this.clearInput();
                this.command = 0;
            } else if (this.command == MainMid.keySoftLeft) {
                this.game.setFrameDelay(60);
                this.game.backRequested = false;
                this.game.exitRequested = false;
                this.game.stateArray[2] = this.game.stateArray[0];
                this.game.stateArray[0] = 3;
                this.pauseCursor = 0;
                this.scrollLength = 0;
                this.settingsRow = 1;
                this.scrollDirection = 1;
                this.game.life = this.game.savedLife;
                this.game.bomb = this.game.savedBomb;
                this.game.power = this.game.savedPower;
                this.game.score = this.game.savedScore;
                this.clearInput();
                this.loadMenuImages();
                this.command = 0;
            } else if (this.command != MainMid.keyUp && this.command != Canvas.KEY_NUM2) {
                if (this.command != MainMid.keyDown && this.command != Canvas.KEY_NUM8) {
                    if (this.command != MainMid.keyLeft && this.command != Canvas.KEY_NUM4) {
                        if (this.command != MainMid.keyRight && this.command != Canvas.KEY_NUM6) {
                            if (this.command == Canvas.KEY_NUM3) {
                                keyMask |= 9;
                            } else if (this.command == Canvas.KEY_NUM9) {
                                keyMask |= 7;
                            } else if (this.command == Canvas.KEY_NUM1) {
                                keyMask |= 3;
                            } else if (this.command == Canvas.KEY_NUM7) {
                                keyMask |= 6;
                            }
                        } else {
                            keyMask |= 8;
                        }
                    } else {
                        keyMask |= 2;
                    }
                } else {
                    keyMask |= 4;
                }
            } else {
                keyMask |= 1;
            }
        } else {
            // fire key cycles the fire mode 0 -> 1 -> 2 -> 0
            if (this.fireMode == 0) {
                this.fireMode = 1;
            } else if (this.fireMode == 1) {
                this.fireMode = 2;
            } else if (this.fireMode == 2) {
                this.fireMode = 0;
            }
            this.command = 0;
        }
        // Keeps direction inside offsetTable's 13 rows; the codes handled above produce at most 9.
        if (keyMask > 12) {
            keyMask = 0;
        }
        this.direction = keyMask;
        this.moveX = this.offsetTable[this.direction][0];
        this.moveY = this.offsetTable[this.direction][1];
        // Movement is set before these early returns, so the player can still move while firing is
        // blocked by finished, fireMode 2 or fireLocked.
        if (this.finished) {
            return;
        }
        if (this.fireMode == 2) {
            return;
        }
        if (this.fireLocked) {
            return;
        }
        this.shotLevel = (byte) this.barLevel;
        if (this.shotLevel >= 5) {
            this.shotLevel = 5;
        }
        // offsetX and offsetY are used only by weapons 0 and 1; spread is the side-shot angle
        // offset from 128, and step moves the fan forward, once at level 4 and twice at level 5.
        int offsetX = 0;
        int offsetY = 0;
        int spread = 16;
        int step = 8;
        // Shots are fired only when actionState is 0, and only for weapons[0] 0, 1 or 2.
        if (this.actionState == 0) {
            if (this.weapons[0] != 0 && this.weapons[0] != 1) {
                if (this.weapons[0] == 2) {
                    int baseX = 0;
                    int baseY = -24;
                    // In fireMode 0 this weapon fires only on odd frames; fireMode 1 fires on
                    // every frame.
                    if (this.fireMode == 0 && this.frameCounter % 2 == 0) {
                        return;
                    }
                    this.fireTick++;
                    if (this.pendingExit) {
                        // With pendingExit the origin moves from 24 to 4 above the player.
                        baseY += 20;
                    }
                    switch (this.shotLevel) {
                        case 0:
                            if ((this.fireTick & 3) == 0) {
                                // The third argument is 128 for the centre shot, with side shots
                                // on either side, e.g. 128 + 16 = 144 and 128 - 16 - 4 = 108; the
                                // last argument is 6 for normal shots and 7 to 10 for the fireMode
                                // 1 centre shot at levels 2 to 5.
                                addShot(this.playerX + baseX, this.playerY + baseY, 128, (byte) 0, (byte) 6);
                            }
                            break;
                        case 1:
                            if ((this.fireTick & 1) == 0) {
                                // The centre shot gets a random vertical jitter from nextRandom(8)
                                // in this and higher levels.
                                addShot(this.playerX + baseX, this.playerY + baseY + nextRandom(8), 128, (byte) 0, (byte) 6);
                            }
                            // In fireMode 0 two side shots are added on one fireTick value in
                            // eight.
                            if (this.fireMode == 0 && (this.fireTick & 7) == 0) {
                                addShot(this.playerX + baseX, this.playerY + baseY + 10, 128 + spread, (byte) 0, (byte) 6);
                                addShot(this.playerX + baseX, this.playerY + baseY + 10, 128 - spread - 4, (byte) 0, (byte) 6);
                            }
                            break;
                        case 2:
                            if ((this.fireTick & 1) == 0 && this.fireMode == 1) {
                                addShot(this.playerX + baseX, this.playerY + baseY + nextRandom(8), 128, (byte) 0, (byte) 7);
                            }
                            if (this.fireMode == 0) {
                                if ((this.fireTick & 1) == 0) {
                                    addShot(this.playerX + baseX, this.playerY + baseY + 8, 143, (byte) 0, (byte) 6);
                                    addShot(this.playerX + baseX + 10 + 1, this.playerY + baseY, 134, (byte) 0, (byte) 6);
                                }
                                if ((this.fireTick & 1) == 0) {
                                    addShot(this.playerX + baseX, this.playerY + baseY + 8, 110, (byte) 0, (byte) 6);
                                    addShot(this.playerX + baseX - 10 - 1 - 1, this.playerY + baseY, 118, (byte) 0, (byte) 6);
                                }
                            }
                            break;
                        case 3:
                            if ((this.fireTick & 1) == 0 && this.fireMode == 1) {
                                addShot(this.playerX + baseX, this.playerY + baseY + nextRandom(8), 128, (byte) 0, (byte) 8);
                            }
                            if (this.fireMode == 0) {
                                if ((this.fireTick & 1) == 0) {
                                    addShot(this.playerX + baseX, this.playerY + baseY - 4, 128, (byte) 0, (byte) 6);
                                }
                                if ((this.fireTick & 1) == 0) {
                                    addShot(this.playerX + baseX, this.playerY + baseY + 8, 143, (byte) 0, (byte) 6);
                                    addShot(this.playerX + baseX + 10, this.playerY + baseY, 137, (byte) 0, (byte) 6);
                                }
                                if ((this.fireTick & 1) == 0) {
                                    addShot(this.playerX + baseX, this.playerY + baseY + 8, 110, (byte) 0, (byte) 6);
                                    addShot(this.playerX + baseX - 10, this.playerY + baseY, 116, (byte) 0, (byte) 6);
                                }
                            }
                            break;
                        case 4:
                            if ((this.fireTick & 1) == 0 && this.fireMode == 1) {
                                addShot(this.playerX + baseX, this.playerY + baseY + nextRandom(8), 128, (byte) 0, (byte) 9);
                            }
                            if (this.fireMode == 0) {
                                if ((this.fireTick & 1) == 0) {
                                    // From level 4 up, each fan shot's start moves forward by step
                                    // (8), or 2 * step at level 5, so wider fans sit ahead of the
                                    // player.
                                    addShot(this.playerX + baseX, this.playerY + baseY - 4 - step, 128, (byte) 0, (byte) 6);
                                }
                                if ((this.fireTick & 1) == 0) {
                                    addShot(this.playerX + baseX - 10, this.playerY + baseY + 8 + 8 - step, 141, (byte) 0, (byte) 6);
                                    addShot(this.playerX + baseX, this.playerY + baseY + 8 - step, 140, (byte) 0, (byte) 6);
                                    addShot(this.playerX + baseX + 10, this.playerY + baseY - step, 134, (byte) 0, (byte) 6);
                                }
                                if ((this.fireTick & 1) == 0) {
                                    addShot(this.playerX + baseX + 10, this.playerY + baseY + 8 + 8 - step, 112, (byte) 0, (byte) 6);
                                    addShot(this.playerX + baseX, this.playerY + baseY + 8 - step, 114, (byte) 0, (byte) 6);
                                    addShot(this.playerX + baseX - 10, this.playerY + baseY - step, 120, (byte) 0, (byte) 6);
                                }
                            }
                            break;
                        case 5:
                            if ((this.fireTick & 1) == 0 && this.fireMode == 1) {
                                addShot(this.playerX + baseX, this.playerY + baseY + nextRandom(8), 128, (byte) 0, (byte) 10);
                            }
                            if (this.fireMode == 0) {
                                if ((this.fireTick & 1) == 0) {
                                    addShot(this.playerX + baseX, this.playerY + baseY - 4 - step * 2, 128, (byte) 0, (byte) 6);
                                }
                                if ((this.fireTick & 1) == 0) {
                                    // Level 5 fans run in 8-pixel steps: 144, 141, 140, 134 on one
                                    // side and 108, 112, 114, 120 on the other, each shot 8 pixels
                                    // further along x and y than the previous.
                                    addShot(this.playerX + baseX - 8 - 8, this.playerY + baseY + 8 + 8 + 8 - step * 2, 144, (byte) 0, (byte) 6);
                                    addShot(this.playerX + baseX - 8, this.playerY + baseY + 8 + 8 - step * 2, 141, (byte) 0, (byte) 6);
                                    addShot(this.playerX + baseX, this.playerY + baseY + 8 - step * 2, 140, (byte) 0, (byte) 6);
                                    addShot(this.playerX + baseX + 8, this.playerY + baseY - step * 2, 134, (byte) 0, (byte) 6);
                                }
                                if ((this.fireTick & 1) == 0) {
                                    addShot(this.playerX + baseX + 8 + 8, this.playerY + baseY + 8 + 8 + 8 - step * 2, 108, (byte) 0, (byte) 6);
                                    addShot(this.playerX + baseX + 8, this.playerY + baseY + 8 + 8 - step * 2, 112, (byte) 0, (byte) 6);
                                    addShot(this.playerX + baseX, this.playerY + baseY + 8 - step * 2, 114, (byte) 0, (byte) 6);
                                    addShot(this.playerX + baseX - 8, this.playerY + baseY - step * 2, 120, (byte) 0, (byte) 6);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            } else {
                // Weapon 0 starts 33 right and 2 down of the player, weapon 1 10 left and 3 down.
                if (this.weapons[0] == 0) {
                    offsetX = 33;
                    offsetY = 2;
                } else if (this.weapons[0] == 1) {
                    offsetX = -10;
                    offsetY = 3;
                }
                // Unlike weapon 2, these weapons fire only on odd frames in both fire modes.
                if (this.frameCounter % 2 == 0) {
                    return;
                }
                this.fireTick++;
                if (this.pendingExit && this.weapons[0] == 0) {
                    // With pendingExit, weapon 0's origin moves from 33 to 3 pixels right of the
                    // player.
                    offsetX -= 30;
                }
                switch (this.shotLevel) {
                    case 0:
                        // (fireTick & 2) == 0 passes two values in four, e.g. 0, 1, 4, 5.
                        if ((this.fireTick & 2) == 0) {
                            addShot(this.playerX + offsetX, this.playerY + offsetY, 128, (byte) 0, (byte) 1);
                        }
                        break;
                    case 1:
                        if ((this.fireTick & 1) == 0) {
                            // Level 1 uses shot type 11 for the centre stream, with a horizontal
                            // jitter from nextRandom(16); the fireMode 1 centre stream at levels 2
                            // to 5 uses types 2 to 5.
                            addShot(this.playerX + offsetX + nextRandom(16), this.playerY + offsetY, 128, (byte) 0, (byte) 11);
                        }
                        if (this.fireMode == 0 && (this.fireTick & 7) == 0) {
                            addShot(this.playerX + offsetX - 10, this.playerY + offsetY, 128 + spread, (byte) 0, (byte) 1);
                            addShot(this.playerX + offsetX - 10, this.playerY + offsetY, 128 - spread, (byte) 0, (byte) 1);
                        }
                        break;
                    case 2:
                        if ((this.fireTick & 1) == 0 && this.fireMode == 1) {
                            addShot(this.playerX + offsetX + nextRandom(16), this.playerY + offsetY, 128, (byte) 0, (byte) 2);
                        }
                        if (this.fireMode == 0) {
                            if ((this.fireTick & 1) == 0) {
                                // Level 2 side shots sit just off centre: 128 + 15 = 143 and 128 +
                                // 6 = 134 on one side, 128 - 18 = 110 and 128 - 10 = 118 on the
                                // other.
                                addShot(this.playerX + offsetX - 8, this.playerY + offsetY, 128 + spread - 1, (byte) 0, (byte) 1);
                                addShot(this.playerX + offsetX, this.playerY + offsetY + 10 + 1, 128 + spread - 10, (byte) 0, (byte) 1);
                            }
                            if ((this.fireTick & 1) == 0) {
                                addShot(this.playerX + offsetX - 8, this.playerY + offsetY, 128 - spread - 2, (byte) 0, (byte) 1);
                                addShot(this.playerX + offsetX, this.playerY + offsetY - 10 - 1 - 1, 128 - spread + 6, (byte) 0, (byte) 1);
                            }
                        }
                        break;
                    case 3:
                        if ((this.fireTick & 1) == 0 && this.fireMode == 1) {
                            addShot(this.playerX + offsetX + nextRandom(16), this.playerY + offsetY, 128, (byte) 0, (byte) 3);
                        }
                        if (this.fireMode == 0) {
                            if ((this.fireTick & 1) == 0) {
                                addShot(this.playerX + offsetX + 4, this.playerY + offsetY, 128, (byte) 0, (byte) 1);
                            }
                            if (this.fireMode == 0) {
                                if ((this.fireTick & 1) == 0) {
                                    addShot(this.playerX + offsetX - 8, this.playerY + offsetY, 128 + spread - 1, (byte) 0, (byte) 1);
                                    addShot(this.playerX + offsetX, this.playerY + offsetY + 10 + 1, 128 + spread - 10 + 3, (byte) 0, (byte) 1);
                                }
                                if ((this.fireTick & 1) == 0) {
                                    addShot(this.playerX + offsetX - 8, this.playerY + offsetY, 128 - spread - 2, (byte) 0, (byte) 1);
                                    addShot(this.playerX + offsetX, this.playerY + offsetY - 10 - 1 - 1, 128 - spread + 6 - 2, (byte) 0, (byte) 1);
                                }
                            }
                        }
                        break;
                    case 4:
                        if ((this.fireTick & 1) == 0 && this.fireMode == 1) {
                            addShot(this.playerX + offsetX + nextRandom(16), this.playerY + offsetY, 128, (byte) 0, (byte) 4);
                        }
                        if (this.fireMode == 0) {
                            if ((this.fireTick & 1) == 0) {
                                // The level 4 fan moves right by step along x here, where weapon 2
                                // moved its fan along y.
                                addShot(this.playerX + offsetX + 4 + step, this.playerY + offsetY, 128, (byte) 0, (byte) 1);
                            }
                            if ((this.fireTick & 1) == 0) {
                                addShot(this.playerX + offsetX - 8 - 8 + step, this.playerY + offsetY - 10, 141, (byte) 0, (byte) 1);
                                addShot(this.playerX + offsetX - 8 + step, this.playerY + offsetY, 140, (byte) 0, (byte) 1);
                                addShot(this.playerX + offsetX + step, this.playerY + offsetY + 10, 134, (byte) 0, (byte) 1);
                            }
                            if ((this.fireTick & 1) == 0) {
                                addShot(this.playerX + offsetX - 8 - 8 + step, this.playerY + offsetY + 10, 112, (byte) 0, (byte) 1);
                                addShot(this.playerX + offsetX - 8 + step, this.playerY + offsetY, 114, (byte) 0, (byte) 1);
                                addShot(this.playerX + offsetX + step, this.playerY + offsetY - 10, 120, (byte) 0, (byte) 1);
                            }
                        }
                        break;
                    case 5:
                        if ((this.fireTick & 1) == 0 && this.fireMode == 1) {
                            addShot(this.playerX + offsetX + nextRandom(16), this.playerY + offsetY, 128, (byte) 0, (byte) 5);
                        }
                        if (this.fireMode == 0) {
                            if ((this.fireTick & 1) == 0) {
                                addShot(this.playerX + offsetX + 4 + step * 2, this.playerY + offsetY, 128, (byte) 0, (byte) 1);
                            }
                            if ((this.fireTick & 1) == 0) {
                                // Level 5 uses the same angle set as weapon 2, with shot positions
                                // stepping 8 pixels in x and y between neighbours.
                                addShot(this.playerX + offsetX - 8 - 8 - 8 + step * 2, this.playerY + offsetY - 8 - 8, 144, (byte) 0, (byte) 1);
                                addShot(this.playerX + offsetX - 8 - 8 + step * 2, this.playerY + offsetY - 8, 141, (byte) 0, (byte) 1);
                                addShot(this.playerX + offsetX - 8 + step * 2, this.playerY + offsetY, 140, (byte) 0, (byte) 1);
                                addShot(this.playerX + offsetX + step * 2, this.playerY + offsetY + 8, 134, (byte) 0, (byte) 1);
                            }
                            if ((this.fireTick & 1) == 0) {
                                addShot(this.playerX + offsetX - 8 - 8 - 8 + step * 2, this.playerY + offsetY + 8 + 8, 108, (byte) 0, (byte) 1);
                                addShot(this.playerX + offsetX - 8 - 8 + step * 2, this.playerY + offsetY + 8, 112, (byte) 0, (byte) 1);
                                addShot(this.playerX + offsetX - 8 + step * 2, this.playerY + offsetY, 114, (byte) 0, (byte) 1);
                                addShot(this.playerX + offsetX + step * 2, this.playerY + offsetY - 8, 120, (byte) 0, (byte) 1);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Drops the movement the held key gave, before play stops for the pause or the menu.
     */
    void clearInput() {
        this.direction = 0;
        this.moveX = 0;
        this.moveY = 0;
    }

    /**
     * Trails a point 30 pixels up and left of the player, aims from it, then advances enemies.
     */
    void updateFollow() {
        // followX moves 2 per call toward playerX - 30, but is first clamped so it is never far
        // behind: with playerX 100 (target 70) and followX 40, it snaps to 46 and then becomes 48.
        if (this.followX < this.playerX - 30) {
            if (this.followX < this.playerX - 30 - 25) {
                this.followX = this.playerX - 30 - 24;
            }

            this.followX += 2;
        } else if (this.followX > this.playerX - 30) {
            // Approaching from the other side the window is 30 wide: followX snaps to target + 29
            // and then moves 2, and is never left below 5.
            if (this.followX > this.playerX - 30 + 30) {
                this.followX = this.playerX - 30 + 29;
            }

            this.followX -= 2;
            if (this.followX < 5) {
                this.followX = 5;
            }
        }

        // followY follows playerY - 30 the same way with a 30-pixel window on both sides and no
        // lower bound.
        if (this.followY < this.playerY - 30) {
            if (this.followY < this.playerY - 30 - 30) {
                this.followY = this.playerY - 30 - 29;
            }

            this.followY += 2;
        } else if (this.followY > this.playerY - 30) {
            if (this.followY > this.playerY - 30 + 30) {
                this.followY = this.playerY - 30 + 29;
            }

            this.followY -= 2;
        }

        // Aiming runs only on even frames, outside fireMode 2, and while actionState is 0.
        if (this.frameCounter % 2 == 0 && this.fireMode != 2 && this.actionState == 0) {
            int index;
            // Enemies are scanned only when aimTick is 0, so one result is reused by spawnFollowShot
            // for the next four even frames as aimTick runs 1 to 4.
            if (this.aimTick == 0) {
                index = 0;

                // Picks the first live enemy more than 10 pixels right of followX and strictly
                // inside the screen; if none qualifies aimAngle ends at 0, and if objectCount is 0 the
                // loop never runs and aimAngle keeps its previous value.
                while (index < this.objectCount) {
                    this.aimAngle = 0;
                    if (this.enemyHealth[index] > 0) {
                        if (this.posX[index] - 10 > this.followX && this.posX[index] < this.screenWidth
                                && this.posY[index] > 0
                                && this.posY[index] < this.screenHeight) {
                            this.aimAngle = angleTowards(this.posY[index], this.followY);
                            // Results above 192 are raised by 30 before use.
                            if (this.aimAngle > 192) {
                                this.aimAngle += 30;
                            }
                            break;
                        }

                        this.aimAngle = 0;
                    }

                    ++index;
                }
            }

            // An angle of 0 means no target, so nothing is spawned for it.
            if (this.aimAngle > 0) {
                this.spawnFollowShot(this.aimAngle, this.aimTick);
            }

            ++this.aimTick;
            if (this.aimTick >= 5) {
                this.aimTick = 0;
            }
        }

        // Enemies advance on every call, whatever the frame parity, fireMode or actionState.
        this.updateFollowShots();
    }
    /*
     * Runs the play state of one shooting stage. It keeps a pool of 32 small projectiles that start at
     * the follow point and move along paths read from MainMid.sineTable until they go off the right
     * edge or hit one of the larger objects held in the 300-entry arrays. It moves and clamps the
     * player position. It also schedules waves: loadWaveTable picks a list of three-value rows and a
     * list of delays from the stage number game.stateArray[1] and the sub-stage game.stateArray[6].
     * updateWaves counts timer down and passes each row index to spawnEntities. When the rows run out
     * it advances the sub-stage, loads a follow-up table or releases the arrays. initObjects must run
     * before the per-frame methods touch the 300- and 512-entry arrays.
     */

    /**
     * Added to playerX on every updateView call that moves the player, so it acts as a horizontal
     * speed in pixels per call.
     */
    int moveX;
    /**
     * Added to playerY the same way, as a vertical speed.
     */
    int moveY;

    /**
     * Takes the first slot whose followShotLive value is zero or less, scanning from slot 0. If all 32
     * slots are live, the request is dropped with no effect. The angle argument becomes the starting
     * offset into the movement table: angle = 20 gives followShotAngle 0, and angle = 30 gives 10. type is
     * stored in followShotType; values above 2 never collide in updateFollowShots.
     */
    void spawnFollowShot(int angle, int type)
    {
        int freeSlot = -1;
        for (int slot = 0; slot < 32; slot++)
        {
            if (followShotLive[slot] <= 0)
            {
                freeSlot = slot;
                break;
            }
        }

        if (freeSlot == -1)
            return;

        // The start x is followX + 5 plus nextRandom(4), so shots leave from a few pixels apart.
        followShotX[freeSlot] = followX + 5 + nextRandom(4);
        followShotY[freeSlot] = followY;
        followShotLive[freeSlot] = 1;
        followShotPower[freeSlot] = 1;
        followShotType[freeSlot] = type;
        // Seeds the two-step animation from the frame parity, so shots made on neighbouring frames
        // animate out of step.
        followShotFrame[freeSlot] = frameCounter % 2;
        followShotAngle[freeSlot] = angle - 20;
        enemyStep[freeSlot] = 1;
        // Age restarts at 0; updateFollowShots raises it to 5, so the direction keeps changing for the
        // first five frames.
        followShotAge[freeSlot] = 0;
    }

    /**
     * Moves every live projectile, then tests it against each of the first objectCount objects. The
     * first overlapping object takes the projectile's power as damage, and the projectile is
     * freed. An object whose hp reaches zero counts as a kill and triggers the kill effects;
     * otherwise hit effects are added. The method returns at once, with the rest of the slots left
     * alone for that frame, if the object arrays have been released or a type 101 object beyond x
     * 190 is hit.
     */
    void updateFollowShots()
    {
        for (int slot = 0; slot < 32; slot++)
        {
            if (followShotLive[slot] <= 0)
                continue;

            // On even frames the animation frame steps 0, 1, 0, 1, so each image shows for two
            // frames.
            if (frameCounter % 2 == 0)
            {
                followShotFrame[slot]++;
                if (followShotFrame[slot] >= 2)
                    followShotFrame[slot] = 0;
            }

            // Age stops at 5, so from then on the table index, and therefore the velocity, stays
            // fixed.
            if (followShotAge[slot] < 5)
                followShotAge[slot]++;

            // Adding 256 and masking with 0xff keeps the index in 0..255 even when followShotAngle is
            // negative. For example, followShotAngle -20 and age 5 give (241) & 0xff = 241. The table
            // value is shifted right by 13 in total, negated and doubled to give the x step.
            followShotX[slot] += -(MainMid.sineTable[(followShotAngle[slot] + followShotAge[slot] + 256) & 0xff] >> 12 >> 1) * 2;
            // The y step uses the table entry 64 places further on. With the same example that is
            // 305 & 0xff = 49. randomInRange(-3, 3) adds vertical jitter on every frame.
            followShotY[slot] += (MainMid.sineTable[(followShotAngle[slot] + followShotAge[slot] + 256 + 64) & 0xff] >> 12 >> 1) + randomInRange(-3, 3);

            // Only the right edge is checked here: a shot past x 260 frees its slot.
            if (followShotX[slot] > 260)
                followShotLive[slot] = 0;

            // The object arrays are null after releaseArrays, and this exits the whole method.
            if (enemyHp == null)
                return;

            for (int target = 0; target < objectCount; target++)
            {
                if (enemyHp[target] <= 0)
                    continue;

                int shiftX;
                int shiftY;
                // Type 100 objects have their hit box moved 5 right and 10 down; every other type
                // uses its position as the box centre.
                if (enemyType[target] == 100)
                {
                    shiftX = 5;
                    shiftY = 10;
                }
                else
                {
                    shiftX = 0;
                    shiftY = 0;
                }

                // The projectile uses a 16x10 box and the object a 20x20 box, each centred on its
                // point. Projectiles of type 3 or more never collide, and objects at screenWidth +
                // 10 or further right are ignored.
                if (followShotType[slot] > 2 || !rectsOverlap(followShotX[slot] - 8, followShotY[slot] - 5, 16, 10, posX[target] + shiftX - 10, posY[target] + shiftY - 10, 20, 20) || posX[target] >= screenWidth + 10)
                    continue;

                // A hit on type 101 past x 190 returns before any damage, and the projectile stays
                // alive.
                if (enemyType[target] == 101 && posX[target] > 190)
                    return;

                randomInRange(0, 9);
                // Damage is the projectile's power, which spawnFollowShot always sets to 1. A kill can
                // leave hp below zero, which is why it is forced back to 0 further down.
                enemyHp[target] -= followShotPower[slot];
                reset();

                // Type 8 objects take animation frame 2 when hit.
                if (enemyType[target] == 8)
                    enemyFrame[target] = 2;

                followShotLive[slot] = 0;
                if (enemyHp[target] <= 0)
                {
                    // Only in stage 502 does killing a type 101 object record its x position in
                    // deathTimer and set bossKilled.
                    if (game.stateArray[1] == 502 && enemyType[target] == 101)
                    {
                        deathTimer = posX[target];
                        bossKilled = true;
                    }

                    ++killCount;
                    triggerEffect(7, 1);
                    enemyHp[target] = 0;
                    spawnSparks(posX[target], posY[target]);
                    dropItems(target);
                    clearedFlag = 1;
                    reset();
                }
                else
                {
                    // A hit that does not kill adds four effects, kinds 12 to 15, at the object's
                    // hit-box origin.
                    triggerEffect(4, 1);
                    for (int part = 12; part < 16; part++)
                        addEffect(posX[target] + shiftX, posY[target] + shiftY, (byte)part);
                }

                // Power is cleared along with the alive flag, so a reused slot gets new values
                // only from spawnFollowShot.
                followShotPower[slot] = 0;
                // stop checking further targets for this shot
                target = 768;
            }
        }
    }

    /**
     * Moves the player each frame when actionState allows, then updates the bullets and the follow
     * point. While stateArray[0] is 2, bossType is 2 and bossFlags[1] or bossFlags[2] is set, the normal
     * input movement is replaced by a scripted run.
     */
    void updateView()
    {
        if (actionState <= 100)
        {
            // Scripted run: bossFlags[1] moves the player right 4 per frame until x passes 260, then
            // bossFlags[2] moves it left until x drops below 180, then bossFlags[3] is set. Starting
            // from x 180, the run goes right for 21 frames to reach 264, then turns.
            if (game.stateArray[0] == 2 && bossType == 2 && (bossFlags[1] || bossFlags[2]))
            {
                if (bossFlags[1])
                {
                    playerX += 4;
                    if (playerX > 260)
                    {
                        bossFlags[1] = false;
                        bossFlags[2] = true;
                        facing[0] = 1;
                    }
                }
                else if (bossFlags[2])
                {
                    playerX -= 4;
                    if (playerX < 180)
                    {
                        bossFlags[2] = false;
                        bossFlags[3] = true;
                    }
                }
            }
            else
            {
                // In stage 2, sub-stage 0 or 1, once every row has been spawned (nextWaveRow >=
                // waveTable.length) and timer is under 120, this returns from updateView. The player
                // stays still, and updateEnemyBullets and updateFollow are skipped for that frame.
                if (game.stateArray[1] == 2 && (game.stateArray[6] == 1 || game.stateArray[6] == 0) && waveTable.length - 1 < nextWaveRow && timer < 120)
                    return;

                playerX += moveX;
                playerY += moveY;

                // The general clamp runs first and the stage-specific limits after it may tighten
                // it. For example, with screenHeight 320, y ends in [20, 304] in general but in
                // [40, 282] in stage 2, sub-stage 1.
                if (playerX < 16)
                    playerX = 16;

                if (playerX > screenWidth - 16)
                    playerX = screenWidth - 16;

                if (playerY < 20)
                    playerY = 20;

                if (playerY > screenHeight - 16)
                    playerY = screenHeight - 16;

                if (game.stateArray[1] == 2 && game.stateArray[6] == 1)
                {
                    if (playerY < 40)
                        playerY = 40;

                    if (playerY > screenHeight - 8 - 25 - 5)
                        playerY = screenHeight - 8 - 25 - 5;
                }
                else if (game.stateArray[1] == 3)
                {
                    // The stage 3 limit is only an upper bound and can lie below or above the
                    // general bottom limit, depending on offsetY.
                    if (playerY > 220 + offsetY)
                        playerY = 220 + offsetY;
                }
                else if (game.stateArray[1] == 2 && game.stateArray[6] == 0 && playerY > screenHeight - 50)
                    playerY = screenHeight - 50;
            }
        }

        // bulletPosX is allocated by initObjects and set to null by releaseArrays, so bullets update
        // only between those calls.
        if (bulletPosX != null)
            updateEnemyBullets();

        // During the exit of stage 12, sub-stage 2, the follow update stops; otherwise it runs
        // whenever canHitTarget is true.
        if (!(game.stateArray[1] == 12 && game.stateArray[6] == 2 && pendingExit) && canHitTarget)
            updateFollow();
    }

    /**
     * Parallel arrays for the 32 projectile slots used by spawnFollowShot and updateFollowShots, all
     * indexed by slot.
     */
    int followShotAngle[] = new int[32];
    int enemyStep[] = new int[32];
    int followShotType[] = new int[32];
    int followShotFrame[] = new int[32];
    int followShotX[] = new int[32];
    int followShotY[] = new int[32];
    /**
     * A slot is free when this is zero or less; spawnFollowShot sets 1 and updateFollowShots sets 0.
     */
    int followShotLive[] = new int[32];
    int followShotPower[] = new int[32];
    int followShotAge[] = new int[32];
    /**
     * Rows of three ints; nextWaveRow is the index of the next row to spawn. Only the first value is
     * read here, where 5 starts a repeat group; the row index goes to spawnEntities.
     */
    int waveTable[][];
    boolean activeFlags[][];
    int anchors[][];
    int paramVec[][][];
    int nextWaveRow = 0;
    
    /**
     * Delay before the row after each spawned row, indexed by nextWaveRow. It must have at least as
     * many entries as the current waveTable has rows.
     */
    int waveDelays[];
    int iBossW;
    byte bossType;
    int nextObjectSlot = 0;
    int groupCounter = 0;
    /**
     * bulletPosX and the byte, int and damage arrays after bulletKind hold 512 bullet entries. posX,
     * posY, enemyHp, enemyType, enemyFrame, colOffsets, subTypes, params and groupPosition hold 300
     * object entries.
     */
    int bulletPosX[];
    int colOffsets[];
    int params[][];
    byte bulletKind[];
    int bulletPosY[];
    int bulletVelX[];
    int bulletVelY[];
    int bulletTimers[];
    byte actionPhase;
    /**
     * Seven parallel arrays of 128 entries, created by allocateEffects.
     */
    int itemDropX[];
    int itemDropY[];
    int itemDropVx[];
    /**
     * Passed to game.stopMusic when a stage's table ends.
     */
    int musicIndex;
    /**
     * The phase saved near a table's end so it can be put back after the sub-stage change.
     */
    int previousPhase = 0;
    
    // Wave tables: waveDelays holds the delays between spawns, waveTable the spawn entries
    void loadWaveTable(int tableId)
    {
        waveTable = null;
        switch (tableId)
        {
        case 0:
            // Each stage has a separate row list and delay list for sub-stage 0 and sub-stage 1.
            if (game.stateArray[6] == 0)
            {
                // Only the first entries are used, one per spawned row. A delay of 2 makes the
                // next row spawn on the second call after this one (timer 2, then 1, then 0).
                waveDelays = new int[] {
                    80, 40, 30, 40, 60, 50, 2, 40, 40, 30, 
                    40, 20, 40, 40, 40, 40, 40, 40, 40, 30, 
                    40, 40, 40, 40, 2, 30, 40, 20, 20, 60, 
                    50, 40, 40, 30, 30, 60, 40, 40, 60, 50, 
                    40, 40, 2, 40, 50, 50, 40, 2, 40, 40, 
                    30, 40, 2, 30, 80
                };
                waveTable = (new int[][] {
                    new int[] {
                        1, 5, 1
                    }, new int[] {
                        1, 1, 0
                    }, new int[] {
                        1, 1, 2
                    }, new int[] {
                        3, 3, 1
                    }, new int[] {
                        3, 1, 0
                    }, new int[] {
                        3, 1, 2
                    }, new int[] {
                        1, 2, 0
                    }, new int[] {
                        1, 2, 2
                    }, new int[] {
                        11, 1, 0
                    }, new int[] {
                        11, 1, 2
                    }, new int[] {
                        3, 3, 1
                    }, new int[] {
                        8, 3, 1
                    }, new int[] {
                        3, 1, 2
                    }, new int[] {
                        1, 2, 0
                    }, new int[] {
                        1, 3, 2
                    }
                });
            } else
            if (game.stateArray[6] == 1)
            {
                // The first two rows are 2 calls apart, so they spawn almost together.
                waveDelays = new int[] {
                    2, 30, 50, 30, 50, 30, 40, 50, 2, 40, 
                    40, 2, 50, 130, 30
                };
                waveTable = (new int[][] {
                    new int[] {
                        3, 1, 0
                    }, new int[] {
                        3, 1, 2
                    }, new int[] {
                        4, 2, 1
                    }, new int[] {
                        1, 1, 0
                    }, new int[] {
                        1, 1, 2
                    }, new int[] {
                        1, 2, 0
                    }
                });
            }
            break;

        case 1:
            if (game.stateArray[6] == 0)
            {
                waveDelays = new int[] {
                    100, 100, 100, 100, 2, 50, 2, 60, 100, 60, 
                    2, 80, 120, 100, 100, 80, 2, 80, 80, 100, 
                    50, 60, 100, 100, 2, 80, 100, 80, 80, 2, 
                    100, 80, 60, 80, 80, 100
                };
                waveTable = (new int[][] {
                    new int[] {
                        2, 1, 0
                    }, new int[] {
                        2, 1, 2
                    }, new int[] {
                        2, 2, 0
                    }, new int[] {
                        2, 2, 2
                    }, new int[] {
                        6, 1, 0
                    }, new int[] {
                        6, 1, 2
                    }, new int[] {
                        2, 1, 0
                    }, new int[] {
                        2, 1, 2
                    }, new int[] {
                        2, 3, 1
                    }, new int[] {
                        8, 3, 1
                    }, new int[] {
                        2, 3, 1
                    }, new int[] {
                        2, 2, 2
                    }, new int[] {
                        13, 0, 1
                    }, new int[] {
                        2, 1, 0
                    }, new int[] {
                        2, 1, 2
                    }, new int[] {
                        6, 3, 1
                    }, new int[] {
                        6, 1, 0
                    }, new int[] {
                        2, 1, 2
                    }, new int[] {
                        2, 3, 1
                    }, new int[] {
                        2, 2, 0
                    }, new int[] {
                        13, 0, 1
                    }, new int[] {
                        8, 3, 1
                    }, new int[] {
                        2, 1, 0
                    }, new int[] {
                        2, 1, 2
                    }, new int[] {
                        6, 1, 0
                    }, new int[] {
                        6, 1, 2
                    }, new int[] {
                        2, 2, 0
                    }, new int[] {
                        2, 2, 2
                    }, new int[] {
                        13, 0, 1
                    }, new int[] {
                        6, 1, 0
                    }, new int[] {
                        6, 1, 2
                    }, new int[] {
                        2, 1, 0
                    }, new int[] {
                        2, 1, 2
                    }, new int[] {
                        8, 3, 1
                    }
                });
            } else
            if (game.stateArray[6] == 1)
            {
                waveDelays = new int[] {
                    40, 30, 40, 2, 50, 40, 40, 2, 40, 30, 
                    30, 40, 2, 50, 30, 40, 40, 2, 40, 2, 
                    50, 30, 2, 130, 30, 100
                };
                waveTable = (new int[][] {
                    new int[] {
                        1, 5, 1
                    }, new int[] {
                        1, 1, 0
                    }, new int[] {
                        1, 1, 2
                    }, new int[] {
                        3, 1, 0
                    }, new int[] {
                        3, 1, 2
                    }, new int[] {
                        1, 1, 0
                    }, new int[] {
                        1, 1, 2
                    }, new int[] {
                        6, 1, 0
                    }, new int[] {
                        6, 1, 2
                    }, new int[] {
                        1, 2, 0
                    }, new int[] {
                        1, 2, 1
                    }, new int[] {
                        3, 3, 1
                    }, new int[] {
                        3, 1, 0
                    }, new int[] {
                        1, 1, 2
                    }, new int[] {
                        1, 1, 0
                    }, new int[] {
                        1, 1, 2
                    }, new int[] {
                        8, 3, 1
                    }, new int[] {
                        6, 1, 0
                    }, new int[] {
                        6, 1, 2
                    }, new int[] {
                        1, 1, 0
                    }, new int[] {
                        1, 1, 2
                    }, new int[] {
                        1, 5, 1
                    }, new int[] {
                        1, 3, 0
                    }, new int[] {
                        1, 3, 2
                    }
                });
            }
            break;

        // In stage 2, updateWaves loads this table again as soon as sub-stage 0 ends, so the
        // sub-stage 1 rows follow on directly.
        case 2:
            if (game.stateArray[6] == 0)
            {
                waveDelays = new int[] {
                    110, 110, 100, 120, 140, 2, 140, 100, 100, 80, 
                    80, 2, 100, 100, 120, 2, 100, 100, 140, 80, 
                    80, 60, 200
                };
                waveTable = (new int[][] {
                    new int[] {
                        2, 1, 0
                    }, new int[] {
                        2, 1, 2
                    }, new int[] {
                        2, 2, 0
                    }, new int[] {
                        2, 2, 2
                    }, new int[] {
                        4, 2, 1
                    }, new int[] {
                        4, 1, 0
                    }, new int[] {
                        4, 3, 0
                    }, new int[] {
                        2, 1, 0
                    }, new int[] {
                        2, 1, 2
                    }, new int[] {
                        4, 1, 0
                    }, new int[] {
                        8, 3, 1
                    }, new int[] {
                        2, 2, 0
                    }, new int[] {
                        2, 2, 2
                    }, new int[] {
                        13, 0, 1
                    }, new int[] {
                        4, 2, 1
                    }, new int[] {
                        4, 1, 0
                    }, new int[] {
                        2, 2, 0
                    }, new int[] {
                        2, 1, 0
                    }, new int[] {
                        2, 1, 2
                    }, new int[] {
                        4, 2, 1
                    }, new int[] {
                        2, 2, 0
                    }, new int[] {
                        2, 2, 2
                    }, new int[] {
                        8, 3, 1
                    }
                });
            } else
            if (game.stateArray[6] == 1)
            {
                waveDelays = new int[] {
                    50, 30, 40, 40, 40, 20, 50, 40, 30, 50, 
                    30, 20, 40, 20, 30, 10, 30, 20, 30, 30, 
                    30, 20, 30, 20, 30, 30, 40, 40, 50, 40, 
                    30, 200
                };
                waveTable = (new int[][] {
                    new int[] {
                        14, 1, 0
                    }, new int[] {
                        15, 1, 0
                    }, new int[] {
                        14, 2, 0
                    }, new int[] {
                        14, 3, 0
                    }, new int[] {
                        14, 4, 0
                    }, new int[] {
                        15, 1, 0
                    }, new int[] {
                        16, 1, 0
                    }, new int[] {
                        8, 3, 1
                    }, new int[] {
                        14, 5, 0
                    }, new int[] {
                        15, 1, 0
                    }, new int[] {
                        14, 2, 0
                    }, new int[] {
                        14, 5, 0
                    }, new int[] {
                        15, 1, 0
                    }, new int[] {
                        14, 3, 0
                    }, new int[] {
                        15, 1, 0
                    }, new int[] {
                        16, 1, 0
                    }, new int[] {
                        15, 1, 0
                    }, new int[] {
                        16, 2, 0
                    }, new int[] {
                        15, 1, 0
                    }, new int[] {
                        16, 1, 0
                    }, new int[] {
                        15, 1, 0
                    }, new int[] {
                        16, 1, 0
                    }, new int[] {
                        15, 1, 0
                    }, new int[] {
                        16, 3, 0
                    }, new int[] {
                        15, 1, 0
                    }, new int[] {
                        16, 2, 0
                    }, new int[] {
                        15, 1, 0
                    }, new int[] {
                        16, 1, 0
                    }, new int[] {
                        16, 2, 0
                    }, new int[] {
                        16, 3, 0
                    }, new int[] {
                        14, 6, 0
                    }, new int[] {
                        8, 3, 1
                    }
                });
            }
            break;

        // Ids 8000, 8001 and 8002 set only waveTable and leave waveDelays as it was. Their delays come from
        // the list loaded before, which must be long enough for these rows.
        case 8000:
            waveTable = (new int[][] {
                new int[] {
                    3, 1, 1
                }, new int[] {
                    3, 1, 2
                }
            });
            break;

        // Loaded by updateWaves when sub-stage 0 ends in stages below 6 or stage 502; 17 rows.
        case 8001: 
            waveTable = (new int[][] {
                new int[] {
                    1, 1, 0
                }, new int[] {
                    1, 1, 2
                }, new int[] {
                    1, 2, 2
                }, new int[] {
                    1, 2, 0
                }, new int[] {
                    1, 3, 0
                }, new int[] {
                    1, 3, 2
                }, new int[] {
                    1, 5, 1
                }, new int[] {
                    4, 3, 0
                }, new int[] {
                    4, 3, 1
                }, new int[] {
                    4, 3, 0
                }, new int[] {
                    4, 1, 0
                }, new int[] {
                    4, 2, 1
                }, new int[] {
                    3, 3, 1
                }, new int[] {
                    3, 1, 2
                }, new int[] {
                    3, 1, 0
                }, new int[] {
                    3, 2, 2
                }, new int[] {
                    3, 2, 0
                }
            });
            break;

        // Loaded by updateWaves whenever a table ends in stage 6 or above, other than 502.
        case 8002: 
            waveTable = (new int[][] {
                new int[] {
                    8, 1, 0
                }, new int[] {
                    8, 1, 2
                }
            });
            break;

        case 3:
            if (game.stateArray[6] == 0)
            {
                waveDelays = new int[] {
                    100, 100, 100, 60, 2, 60, 2, 80, 60, 2, 
                    60, 2, 100, 100, 90, 110, 100, 80, 70, 2, 
                    80, 80, 2, 60, 80, 2, 80, 150
                };
                waveTable = (new int[][] {
                    new int[] {
                        2, 1, 0
                    }, new int[] {
                        2, 1, 2
                    }, new int[] {
                        2, 2, 0
                    }, new int[] {
                        2, 2, 2
                    }, new int[] {
                        3, 1, 0
                    }, new int[] {
                        3, 1, 2
                    }, new int[] {
                        2, 1, 0
                    }, new int[] {
                        2, 1, 2
                    }, new int[] {
                        8, 3, 1
                    }, new int[] {
                        4, 1, 0
                    }, new int[] {
                        4, 3, 0
                    }, new int[] {
                        2, 1, 0
                    }, new int[] {
                        2, 1, 2
                    }, new int[] {
                        2, 3, 1
                    }, new int[] {
                        2, 2, 0
                    }, new int[] {
                        2, 2, 2
                    }, new int[] {
                        2, 1, 0
                    }, new int[] {
                        2, 1, 2
                    }, new int[] {
                        3, 3, 1
                    }, new int[] {
                        3, 1, 0
                    }, new int[] {
                        2, 1, 2
                    }, new int[] {
                        2, 1, 0
                    }, new int[] {
                        4, 1, 0
                    }, new int[] {
                        4, 3, 0
                    }, new int[] {
                        2, 2, 0
                    }, new int[] {
                        2, 2, 0
                    }, new int[] {
                        4, 3, 0
                    }, new int[] {
                        8, 3, 1
                    }
                });
            } else
            if (game.stateArray[6] == 1)
            {
                waveDelays = new int[] {
                    100, 100, 80, 2, 50, 60, 50, 80, 60, 2, 
                    120, 80, 60
                };
                waveTable = (new int[][] {
                    new int[] {
                        2, 3, 1
                    }, new int[] {
                        2, 1, 0
                    }, new int[] {
                        2, 1, 2
                    }, new int[] {
                        3, 1, 0
                    }, new int[] {
                        3, 1, 2
                    }, new int[] {
                        2, 4, 0
                    }, new int[] {
                        8, 3, 1
                    }, new int[] {
                        2, 5, 0
                    }, new int[] {
                        2, 6, 0
                    }, new int[] {
                        4, 1, 0
                    }, new int[] {
                        4, 3, 0
                    }
                });
            }
            break;

        // Stages 4, 5, 6, 502, 12 and 8003 have one pair of lists whatever the sub-stage.
        case 4:
            waveDelays = new int[] {
                50, 40, 40, 40, 2, 60, 2, 40, 2, 60, 
                2, 80, 2, 2, 50, 40, 2, 50, 40, 50, 
                2, 50, 2, 50, 60, 80, 29, 40, 40, 2, 
                60, 2, 27, 40, 40, 50, 2, 60, 40, 50, 
                40, 2, 50, 2, 60, 50, 2, 60, 60, 60, 
                60
            };
            waveTable = (new int[][] {
                new int[] {
                    1, 5, 1
                }, new int[] {
                    1, 1, 0
                }, new int[] {
                    1, 1, 2
                }, new int[] {
                    3, 3, 1
                }, new int[] {
                    3, 1, 0
                }, new int[] {
                    1, 1, 2
                }, new int[] {
                    1, 2, 0
                }, new int[] {
                    1, 2, 2
                }, new int[] {
                    3, 1, 0
                }, new int[] {
                    3, 1, 2
                }, new int[] {
                    1, 1, 0
                }, new int[] {
                    1, 1, 2
                }, new int[] {
                    3, 1, 0
                }, new int[] {
                    3, 3, 1
                }, new int[] {
                    1, 1, 0
                }, new int[] {
                    1, 5, 1
                }, new int[] {
                    1, 3, 0
                }, new int[] {
                    1, 3, 2
                }, new int[] {
                    8, 3, 1
                }, new int[] {
                    4, 2, 1
                }, new int[] {
                    4, 1, 0
                }, new int[] {
                    1, 3, 0
                }, new int[] {
                    1, 1, 0
                }, new int[] {
                    4, 3, 0
                }, new int[] {
                    4, 2, 1
                }
            });
            break;

        case 5:
            waveDelays = new int[] {
                30, 40, 30, 2, 50, 2, 60, 2, 50, 40, 
                2, 60, 40, 30, 50, 2, 60, 40, 2, 50, 
                40, 50, 60, 2, 50, 60, 100, 30
            };
            // Row 27, the last row, is not spawned: updateWaves returns before spawning it in
            // stage 5.
            waveTable = (new int[][] {
                new int[] {
                    1, 5, 1
                }, new int[] {
                    1, 1, 0
                }, new int[] {
                    1, 1, 2
                }, new int[] {
                    3, 1, 0
                }, new int[] {
                    3, 1, 2
                }, new int[] {
                    1, 1, 0
                }, new int[] {
                    1, 1, 2
                }, new int[] {
                    3, 1, 0
                }, new int[] {
                    3, 1, 2
                }, new int[] {
                    1, 5, 1
                }, new int[] {
                    1, 1, 0
                }, new int[] {
                    1, 1, 2
                }, new int[] {
                    1, 1, 0
                }, new int[] {
                    1, 1, 2
                }, new int[] {
                    3, 3, 1
                }, new int[] {
                    3, 1, 0
                }, new int[] {
                    1, 1, 2
                }, new int[] {
                    8, 3, 1
                }, new int[] {
                    4, 1, 0
                }, new int[] {
                    4, 3, 0
                }, new int[] {
                    1, 2, 0
                }, new int[] {
                    1, 2, 2
                }, new int[] {
                    4, 2, 1
                }, new int[] {
                    4, 1, 0
                }, new int[] {
                    1, 3, 0
                }, new int[] {
                    1, 2, 2
                }, new int[] {
                    8, 3, 1
                }, new int[] {
                    8, 3, 1
                }
            });
            break;

        case 6:
            waveDelays = new int[] {
                60, 40, 40, 60, 2, 60, 180
            };
            waveTable = (new int[][] {
                new int[] {
                    1, 5, 1
                }, new int[] {
                    1, 2, 0
                }, new int[] {
                    1, 2, 2
                }, new int[] {
                    3, 3, 1
                }, new int[] {
                    4, 1, 0
                }, new int[] {
                    4, 3, 0
                }, new int[] {
                    8, 3, 1
                }
            });
            break;

        case 502: 
            waveDelays = new int[] {
                50, 30, 40, 40, 30, 40, 30, 40, 60, 30, 
                40, 40, 30, 40, 30, 40, 30, 40, 30, 50, 
                29
            };
            waveTable = (new int[][] {
                new int[] {
                    14, 1, 0
                }, new int[] {
                    15, 1, 0
                }, new int[] {
                    14, 2, 0
                }, new int[] {
                    14, 3, 0
                }, new int[] {
                    14, 4, 0
                }, new int[] {
                    15, 1, 0
                }, new int[] {
                    16, 1, 0
                }, new int[] {
                    8, 3, 1
                }
            });
            break;

        case 12:
            waveDelays = new int[] {
                60, 40, 40, 60, 2, 60, 100
            };
            waveTable = (new int[][] {
                new int[] {
                    1, 5, 1
                }, new int[] {
                    4, 3, 0
                }, new int[] {
                    1, 2, 2
                }, new int[] {
                    3, 3, 1
                }, new int[] {
                    4, 1, 0
                }, new int[] {
                    1, 2, 0
                }, new int[] {
                    8, 3, 1
                }
            });
            break;

        // Unlike the other ids of 8000 and up, this one sets its own seven delays to match its
        // seven rows.
        case 8003: 
            waveDelays = new int[] {
                60, 2, 80, 100, 100, 100, 120
            };
            waveTable = (new int[][] {
                new int[] {
                    4, 2, 1
                }, new int[] {
                    4, 1, 0
                }, new int[] {
                    4, 3, 0
                }, new int[] {
                    2, 4, 0
                }, new int[] {
                    2, 5, 0
                }, new int[] {
                    2, 4, 0
                }, new int[] {
                    2, 6, 0
                }
            });
            break;

        default:
            break;
        }
        // The stage code and the player drawing read the same rows as layout and stageMap.
        layout = stageMap = waveTable;
    }

    /**
     * Sets every sprite slot to null and leaves the array itself, with its length, in place.
     */
    void clearSprites()
    {
        for(int i = 0; i < sprites.length; i++)
            if(sprites[i] != null)
            {
                sprites[i] = null;
            }

    }

    /**
     * Drops the object and bullet arrays, waveTable and every monster image row, then asks for garbage
     * collection. Afterwards updateFollowShots returns at its null check and updateView skips bullets.
     * updateWaves must not run until a table is loaded again, because waveTable is null. groupPosition, activeFlags,
     * anchors, paramVec and bulletTimers keep their arrays.
     */
    void releaseArrays()
    {
        posX = null;
        posY = null;
        enemyHp = null;
        points = life = alive = hitFlags = hitPoints = enemyHealth = entityHp = null;
        enemyType = null;
        enemyFrame = null;
        colOffsets = null;
        subTypes = null;
        params = null;
        waveTable = null;
        bulletKind = null;
        bulletPosY = null;
        bulletPosX = null;
        bulletY = null;
        bulletVelX = null;
        bulletVelY = null;
        bulletFlags = null;
        for(int i = 0; i < monsterImages.length; i++)
            if(monsterImages[i] != null)
            {
                monsterImages[i] = null;
            }

        System.gc();
    }

    /**
     * Creates the seven 128-entry effect arrays; any earlier contents are replaced.
     */
    void allocateEffects()
    {
        itemDropX = new int[128];
        itemDropY = new int[128];
        itemDropLive = new byte[128];
        itemDropVx = new int[128];
        itemDropVy = new int[128];
        itemDropType = new byte[128];
        itemDropFrame = new int[128];
    }

    /**
     * Creates the object arrays (300 entries, activeFlags 307, anchors 100) and the bullet arrays (512
     * entries), and resets the counters. Call it before the per-frame methods. It does not load
     * waveTable, so loadWaveTable has to be called as well.
     */
    void initObjects()
    {
        groupCounter = 0;
        posX = new int[300];
        posY = new int[300];
        enemyHp = new int[300];
        enemyType = new int[300];
        enemyFrame = new int[300];
        colOffsets = new int[300];
        subTypes = new int[300];
        params = new int[300][10];
        groupPosition = new int[300];
        activeFlags = new boolean[307][6];
        anchors = new int[100][5];
        paramVec = new int[300][10][2];
        bulletKind = new byte[512];
        bulletPosY = new int[512];
        bulletPosX = new int[512];
        bulletY = new int[512];
        bulletVelX = new int[512];
        bulletVelY = new int[512];
        bulletTimers = new int[512];
        bulletFlags = new byte[512];
        // Other names for the same arrays: the object hp, the group paths and the bullet frames.
        points = life = alive = hitFlags = hitPoints = enemyHealth = entityHp = enemyHp;
        enemyPaths = paramVec;
        bulletFrames = bulletY;
        // Zeroes the first 300 entries of each object array.
        for(int i = 0; i < 300; i++)
        {
            colOffsets[i] = 0;
            subTypes[i] = 0;
            enemyFrame[i] = 0;
            enemyType[i] = 0;
            enemyHp[i] = 0;
            posX[i] = 0;
            posY[i] = 0;
            groupPosition[i] = 0;
        }

        // groupPosition[0] starts at 10 and is set to 101 each time updateWaves spawns a row.
        groupPosition[0] = 10;
        // The first row spawns only once timer runs out. If timer is already 0, the next
        // updateWaves call takes it to -1 and spawns row 0 at once.
        firstFrame = false;
        objectCount = 0;
        nextObjectSlot = 0;
        nextWaveRow = 0;
        System.gc();
        actionPhase = 0;
    }

    /**
     * Called once per frame while a stage runs. It counts timer down, spawns the next row when it
     * expires, and records phase near the end of the table. Once every row has spawned and timer
     * reaches 0, it waits for waitTick and then moves the stage on. The next step depends on
     * stateArray[1] (stage) and stateArray[6] (sub-stage).
     */
    void updateWaves()
    {
        // Prints the table length on every call, and throws if waveTable is null.
        System.out.println("iarEnemyTbl.length ====================" + waveTable.length);
        timer--;
        // The && binds tighter than ||, so spawning is allowed on timer expiry, or every 30th
        // frame while a repeat group is running.
        if(timer <= 0 || repeatCount > 0 && frameCounter % 30 == 0)
            firstFrame = true;
        // Normal rows spawn while rows remain and no repeat group is active. During a repeat group
        // (1 to 7) the row-count check is skipped.
        if((firstFrame && nextWaveRow < waveTable.length && repeatCount == 0) || (repeatCount > 0 && repeatCount < 8 && firstFrame))
        {
            // While attackDone is true nothing spawns, but firstFrame is still cleared below.
            // Because timer stays at or below zero, the next call sets it again and retries.
            if(!attackDone)
            {
                // The delay comes from the row being spawned. In stage 2, sub-stage 0, row 0 gives
                // timer 110 before row 1.
                timer = waveDelays[nextWaveRow];
                groupPosition[0] = 101;
                // Stage 5 stops at row 27. Each later call resets timer and returns here with
                // firstFrame still set, so that row never spawns and the table-end block below is
                // not reached.
                if(game.stateArray[1] == 5 && nextWaveRow == 27)
                {
                    return;
                }
                spawnEntities(nextWaveRow);
                // A row whose first value is 5 raises repeatCount. On the eighth count it resets
                // to 0, skips one extra row and sets frameCounter to 149.
                if(waveTable[nextWaveRow][0] == 5 && repeatCount < 8)
                {
                    repeatCount++;
                    if(repeatCount >= 8)
                    {
                        repeatCount = 0;
                        System.out.println(" tbl_count++++++++++++++++++++++");
                        nextWaveRow++;
                        frameCounter = 149;
                    }
                } else
                {
                    System.out.println(" tbl_count1111111111111111111111");
                }
                nextWaveRow++;
            }
            firstFrame = false;
            stageChangePending = 0;
        }
        // Once all rows have spawned and timer is 50 or less, the current phase is saved for
        // certain cases. Those are sub-stage 1 of stages 0, 1, 3 and 502; sub-stage 0 of stages 3
        // and 4; and stages 6 and up other than 502. A phase of 2 is never saved.
        if(game.stateArray[6] == 1 && (game.stateArray[1] == 0 || game.stateArray[1] == 1 || game.stateArray[1] == 3 || game.stateArray[1] == 502) && nextWaveRow > waveTable.length - 1 && timer <= 50)
        {
            if(phase != 2)
                previousPhase = phase;
        } else
        if(game.stateArray[6] == 0 && (game.stateArray[1] == 3 || game.stateArray[1] == 4) && nextWaveRow > waveTable.length - 1 && timer <= 50)
        {
            if(phase != 2)
                previousPhase = phase;
        } else
        if(game.stateArray[1] >= 6 && nextWaveRow > waveTable.length - 1 && timer <= 50 && game.stateArray[1] != 502 && phase != 2)
            previousPhase = phase;
        if(nextWaveRow > waveTable.length - 1 && timer <= 0)
        {
            // Both sub-stages of stage 2 set appTimer to 99 while the end is pending.
            if((game.stateArray[1] == 2 && game.stateArray[6] == 0) || (game.stateArray[1] == 2 && game.stateArray[6] == 1))
                appTimer = 99;
            // Until waitTick returns true, pendingExit stays false and nothing else changes. Each
            // call reaches this check again because nextWaveRow and timer stay past their limits.
            if(waitTick())
            {
                pendingExit = true;
                game.stateArray[0] = 2;
                game.stopMusic(musicIndex);
                if(game.stateArray[6] == 0 && game.stateArray[1] == 1)
                {
                    for(int i = 0; i < monsterImages.length; i++)
                        if(monsterImages[i] != null)
                        {
                            monsterImages[i] = null;
                        }

                }
                // In stage 4 the sub-stage is forced to 1 and then raised to 2 below, so stage 4
                // skips sub-stage 1.
                if(game.stateArray[1] == 4)
                    game.stateArray[6] = 1;
                // Stages below 6 and stage 502: a non-zero sub-stage releases all arrays, while
                // sub-stage 0 loads the 8001 follow-up rows and sets stageChangePending.
                if(game.stateArray[6] != 0 && (game.stateArray[1] < 6 || game.stateArray[1] == 502))
                    releaseArrays();
                else
                if(game.stateArray[6] == 0 && (game.stateArray[1] < 6 || game.stateArray[1] == 502))
                    loadWaveTable(8001);
                stageChangePending = 1;
                // Stages 6 and up (not 502) always load 8002 and leave the sub-stage unchanged.
                if((game.stateArray[1] >= 6 || (game.stateArray[1] == 12 && (game.stateArray[6] == 0 || game.stateArray[6] == 1))) && game.stateArray[1] != 502)
                {
                    loadWaveTable(8002);
                    stageChangePending = 0;
                }
                // Only stages below 6 and stage 502 move to the next sub-stage.
                if(game.stateArray[1] < 6 || game.stateArray[1] == 502)
                    game.stateArray[6]++;
                // Stage 3 going from sub-stage 0 to 1 puts back the phase saved near the table's
                // end.
                if(game.stateArray[6] == 1 && game.stateArray[1] == 3)
                    phase = previousPhase;
                // Stage 2 goes straight from sub-stage 0 into sub-stage 1. It loads its images
                // (with the mid-boss), level and table 2, which replaces the 8001 rows loaded just
                // above; the mid-boss is fought in state 2 with pendingExit set, as stage 0's is,
                // and its sink restarts table 2 in state 1.
                if(game.stateArray[1] == 2 && game.stateArray[6] == 1)
                {
                    loadMonsterImages(72);
                    loadLevel();
                    loadWaveTable(2);
                } else
                if(game.stateArray[1] == 2 && game.stateArray[6] == 2)
                {
                    // When stage 2 ends sub-stage 1, the player moves to the left edge at
                    // mid-height.
                    playerX = 16;
                    playerY = screenHeight / 2;
                }
                if(game.stateArray[1] >= 6 && game.stateArray[1] != 502)
                    phase = previousPhase;
                // Stage 12's sub-stage is not raised here, so it reaches 2 by some other path.
                // When it does, images, the first 126 event activeFlags and the hp of every counted
                // object are cleared before stage images 100 load.
                if(game.stateArray[1] == 12 && game.stateArray[6] == 2)
                {
                    for(int i = 0; i < monsterImages.length; i++)
                        if(monsterImages[i] != null)
                        {
                            monsterImages[i] = null;
                        }

                    for(int i = 0; i < 126; i++)
                        eventFlags[i] = 0;

                    for(int i = 0; i < objectCount; i++)
                        enemyHp[i] = 0;

                    facing[0] = 2;
                    loadStageImages(100);
                    stageChangePending = 0;
                }
                appTimer = 0;
            } else
            {
                pendingExit = false;
            }
        }
    }
    /*
     * Runs a boss scene and its 512-slot shot pool. loadStage picks images and a setup routine from
     * game.stateArray[1] and [6]. Each setup (resetState, initBossType8, initBossStage, initPathStage)
     * resets the boss fields and its own arrays. The spawn methods claim free pool slots, and
     * updateBossBullets moves, animates, culls and tests those slots against the player every frame. A
     * slot's columns are shared by index: [0] alive flag, [1] frame, [2]/[3] velocity, [4]/[5]
     * position, [6] kind, [7] timer or mode, [8] base direction, so writes to [7] and [8] need the
     * 9-column rows that resetState and initPathStage allocate.
     */

    int interval;

    int[][][] bossRoutes;
    int[] timers;
    boolean[] auxFlags;
    int delay;
    int[][] buttonMap;
    int targetSpot;
    int auxCount;
    int auxValue;
    int extraValue;

    /**
     * Returns true only on the call that brings appTimer to exactly 100; every earlier call and
     * every later call returns false.
     */
    boolean waitTick() {
        appTimer++;
        if (appTimer == 100) {
            return true;
        } else
            return false;

    }

    /**
     * Called after every hit a shot lands. It starts the waitTick count again, so once a table's
     * rows have all spawned the stage moves on only after 100 frames in which nothing was hit.
     */
    void reset() {
        appTimer = 0;
    }

    /**
     * Rebuilds the scene: restores phase, rebuilds objects, loads monster images, picks a wave
     * table by mode, clears the flag pools, then dispatches on stateArray[1] to load boss images
     * and run the matching setup.
     */
    void loadStage() {
        hitFlash = false;

        // Phase 2 is left by going back to previousPhase before anything is rebuilt.
        if (phase == 2) {
            phase = previousPhase;

        }

        initObjects();

        // A fresh 14x10 grid on each load; only rows 0 and 3 (mode 1) and row 2 (always) are
        // filled here.
        monsterImages = new Image[14][10];

        if (game.stateArray[6] != 2) {
            if (game.stateArray[6] == 1) {
                game.loadImages(monsterImages[0], 0, "mon1", 0, 2);
                game.loadImages(monsterImages[3], 0, "mon4", 0, 1);

            }

        }

        game.loadImages(monsterImages[2], 0, "mon3", 0, 2);

        // Wave table 8000 in mode 2, 8001 in mode 1, none in any other mode.
        if (game.stateArray[6] == 2) {
            loadWaveTable(8000);
        } else if (game.stateArray[6] == 1) {
            loadWaveTable(8001);
        }

        finished = false;
        pendingExit = true;

        // Extra entities spawn only when stateArray[0] and stateArray[6] are both 2, and the value
        // passed is whatever nextRandom(1) returns.
        if (game.stateArray[0] == 2 && game.stateArray[6] == 2) {
            spawnEntities(nextRandom(1));

        }

        attackDone = false;

        // eventFlags must hold at least 32 entries and bulletFlags at least 512 before this runs.
        for (int i = 0; i < 32; i++)
            eventFlags[i] = 0;

        for (int i = 0; i < 512; i++)
            bulletFlags[i] = 0;

        // Stages 2, 0, 9, 1 and 11 load a boss only in mode 2, while 5, 502, 5002, 10, 3, 4, 7 and
        // 12 load in every mode; any other value leaves bossImages and the setup state unchanged.
        switch (game.stateArray[1]) {
            case 2:
                if (game.stateArray[6] == 2) {
                    bossImages = new Image[16];
                    phase = previousPhase;

                    // Requests a collection before the 16-image load, after the old image arrays
                    // were dropped above.
                    System.gc();
                    game.loadImages(bossImages, 0, "boss4", 0, 10);
                    game.loadImages(bossImages, 11, "stageSel", 11, 13);
                    game.loadImages(bossImages, 14, "boss4", 11, 11);
                    initLevel();

                }

                break;

            case 11:
            case 1:
                if (game.stateArray[6] == 2) {
                    bossImages = new Image[7];
                    game.loadImages(bossImages, 0, "boss5", 0, 6);
                    initPathStage();
                }
                break;
            case 0:
            case 9:
                if (game.stateArray[6] == 2) {
                    bossImages = new Image[13];
                    System.gc();
                    game.loadImages(bossImages, 0, "boss4", 0, 4);
                    game.loadImages(bossImages, 11, "boss4", 11, 12);
                    initLevel();

                }
                break;
            case 5:
            case 502:
            case 5002:
            case 10:
                // These stage values reach initPathStage whatever the mode, unlike 1 and 11.
                bossImages = new Image[7];
                game.loadImages(bossImages, 0, "boss5", 0, 6);
                initPathStage();
                break;
            case 4:
            case 7:
            case 3:

                bossImages = new Image[16];
                game.loadImages(bossImages, 0, "boss3", 0, 4);
                game.loadImages(bossImages, 5, "boss4", 5, 10);
                game.loadImages(bossImages, 14, "boss3", 5, 6);
                initLevel();

                break;

            case 12:

                // Stage 12 is the only branch that uses the boss7 set and resetState.
                bossImages = new Image[7];
                game.loadImages(bossImages, 0, "boss7", 0, 4);
                resetState();

                break;

        }

    }

    /**
     * Sets up the stage 12 boss: three animFrames entries of bossHealths[6] (4800), maxHealth and health of 3
     * × 4800 = 14400, boss at (120, 0), all timers zeroed, and a new 512x9 pool so earlier shots
     * are gone.
     */
    void resetState() {
        game.wipeStep = 18;
        bossType = 12;
        endingPhase = 0;

        animFrames = new int[3];
        bossState = 0;

        for (int i = 0; i < 3; i++) {
            animFrames[i] = bossHealths[6];
        }
        maxHealth = health = bossHealths[6] * 3;
        bossX = 120;
        bossY = 0;

        animFrame = 0;
        subStep = 0;
        phaseTimer = 0;
        bossStage = 0;
        attackAngle = 0;
        dir = 0;
        attackPattern = 0;
        delay = 0;

        // Nine columns, because spawnBullet and updateBossBullets read and write columns 7 and 8.
        particles = new int[512][9];
        partsDestroyed = new byte[6];
        bossParts = new int[5][2];

        // Seven offsets on a radius of 200, all with x at or below 0, e.g. {-173, -100}.
        buttonMap = new int[][] {
                { -200, 0 }, { -173, -100 }, { -100, -173 }, { 0, -200 },
                { 0, 200 }, { -100, 173 }, { -173, 100 }
        };

    }

    /**
     * Sets up bossType 8: clears positive entries among the first objectCount timers, raises only
     * bossFlags[0], sets health to bossHealths[7] (1600) with maxHealth -1, and builds 20 sprite rows of 7 ints.
     */
    void initBossType8() {
        // timers must hold at least objectCount entries.
        for (int i = 0; i < objectCount; i++) {
            if (timers[i] > 0) {
                timers[i] = 0;
            }
        }

        bossFlags = new boolean[5];
        for (int i = 0; i < 5; i++) {
            if (i == 0)
                bossFlags[i] = true;
            else
                bossFlags[i] = false;
        }

        bossType = 8;
        endingPhase = 0;

        bossState = 0;
        health = bossHealths[7];

        maxHealth = -1;
        delay = 0;

        bossParts = new int[20][7];

        // Only the first ten rows get column 6 = 150, while all twenty get column 0 = 12.
        for (int i = 0; i < 10; i++)
            bossParts[i][6] = 150;

        for (int i = 0; i < 20; i++)
            bossParts[i][0] = 12;

        animFrames = new int[10];
        animFrame = 0;
        game.wipeStep = 0;
        finished = false;
    }

    /**
     * Sets up bossType 1 with interval 3, health bossHealths[0] (1200) and maxHealth -1. It also places four
     * fixed sprites and builds a 12-point buttonMap. The existing particle pool is kept.
     */
    void initBossStage() {
        interval = 3;
        game.wipeStep = 18;
        bossType = 1;
        endingPhase = 0;
        bossState = 0;
        health = bossHealths[0];
        maxHealth = -1;
        bossStage = 0;
        finished = false;

        animFrame = 0;
        subStep = 0;
        delay = 0;
        bossParts = new int[][] { { 130, 65 }, { 130, 195 }, { 220, 65 }, { 220, 195 } };

        bossOffsets = new byte[] { 0, 0, 1, 0, 3, 0, 6, -3, 5, -5, 8, 0, 0, 0, 0, 0, -2, -6, -2, -3, -2, -3, -10, -9, -7, 5,
                -4, 7, -7, 4, -12, 2, -13, 2 };
        moveData = bossOffsets;

        // Twelve points 30 degrees apart on a radius of 200, in order from (-200,0) through
        // (0,-200), (200,0) and (0,200).
        buttonMap = new int[][] {
                { -200, 0 }, { -173, -100 }, { -100, -173 }, { 0, -200 }, { 100, -173 }, { 173, -100 }, { 200, 0 },
                { 173, 100 }, { 100, 173 }, { 0, 200 }, { -100, 173 }, { -173, 100 }
        };

        bossFlags = new boolean[5];
        for (int i = 0; i < 5; i++) {
            if (i == 0)
                bossFlags[i] = true;
            else
                bossFlags[i] = false;
        }
    }

    /**
     * Buckets delta = target - origin into values rising from 160 to 230; e.g. target 100 and origin
     * 60 give 40, which falls in [32, 64) and returns 214.
     */
    int angleTowards(int target, int origin) {
        int delta = target - origin;

        if (delta < -96)
            return 160;
        if (delta >= -96 && delta < -64)
            return 165;
        if (delta >= -64 && delta < -32)
            return 171;
        if (delta >= -32 && delta < -16)
            return 176;

        // Differences within -16 to 15 map to the middle value 192.
        if (delta >= -16 && delta < 16)
            return 192;
        if (delta >= 16 && delta < 32)
            return 208;
        if (delta >= 32 && delta < 64)
            return 214;
        if (delta >= 64 && delta < 96)
            return 222;
        if (delta >= 96)
            return 230;
        if (delta <= -64)
            return 145;

        return 192;
    }

    /**
     * Claims the first slot whose column 0 is 0 and drops the shot without notice when all 512 are
     * busy. Position is stored unscaled, unlike spawnEffect and spawnAimedFan, which multiply by 100.
     * The type sets the frame and mode: 1 gives frame 7 and mode 200, 2 frame 9, 3 frame 10, 5
     * frame 21 with timer 400, and 600/700 frame 24.
     */
    void spawnBullet(int type, int direction, int x, int y) {
        int index = -1;
        int dx, dy;

        for (int i = 0; i < 512; i++) {
            if (particles[i][0] == 0) {
                index = i;
                break;
            }
        }

        if (index == -1)
            return;

        particles[index][5] = y;
        particles[index][4] = x;

        // Type 1 keeps its base direction in column 8 for the curve in updateBossBullets; stage 3
        // swaps the frame to 19, and stage 12 in mode 2 swaps to frame 25 and the mirrored 800
        // curve.
        if (type == 1) {
            particles[index][1] = 7;
            particles[index][7] = 200;
            particles[index][8] = direction;

            if (game.stateArray[1] == 3) {
                particles[index][1] = 19;
            }

            if (game.stateArray[1] == 12 && game.stateArray[6] == 2) {
                particles[index][1] = 25;
                particles[index][7] = 800;
                particles[index][8] = direction;

            }

        } else if (type == 2) {
            particles[index][1] = 9;
        } else if (type == 3) {
            particles[index][1] = 10;

            if (game.stateArray[1] == 12 && game.stateArray[6] == 2) {
                particles[index][1] = 23;
            }

        } else if (type == 600 || type == 700) {
            particles[index][1] = 24;
        }

        particles[index][0] = 1;
        // Velocity comes from two sineTable entries 64 steps apart in a 256-entry cycle, each
        // shifted right by 12 and then halved; adding 256 before masking keeps small negative
        // directions in range, e.g. -32 reads indexes 224 and 32.
        dx = MainMid.sineTable[(direction + 256) & 0xFF] >> 12;
        dx >>= 1;
        dy = MainMid.sineTable[((direction + 256) + 64) & 0xFF] >> 12;
        dy >>= 1;

        particles[index][2] = dx;
        particles[index][3] = dy;
        // Column 6 records the type so updateBossBullets can tell kinds apart; type 4 replaces it with
        // 1 below.
        particles[index][6] = type;

        // Type 4 starts two velocity steps ahead of (x, y) and then runs as kind 1 with timer 1,
        // outside every curve range.
        if (type == 4) {

            if (game.stateArray[1] == 0 || (game.stateArray[1] == 6 && game.stateArray[6] == 0)) {
                particles[index][1] = 7;

            } else {
                particles[index][1] = 19;
            }

            particles[index][5] = y + (dy) * 2;
            particles[index][4] = x + (dx) * 2;
            particles[index][6] = 1;
            particles[index][7] = 1;
        }

        // In mode 2 on stage 1, every shot spawned here becomes frame 19 with mode 300, so
        // updateBossBullets holds it still until its timer ticks past 300.
        if ((game.stateArray[6] == 2)
                && (game.stateArray[1] == 1 || (game.stateArray[1] == 6 && game.stateArray[6] == 1))) {
            particles[index][1] = 19;
            particles[index][7] = 300;
        }

        // Type 3 starts its timer at 0, and updateBossBullets counts it up to 5.
        if (type == 3) {
            particles[index][7] = 0;
        }
        else if (type == 5) {
            particles[index][1] = 21;
            particles[index][7] = 400;
        }

        // Type 600 drifts right and 700 left at 5 per step, both falling at 7; updateBossBullets
        // bursts them as they near bossX.
        if (type == 600 || type == 700) {

            if (type == 600) {
                particles[index][2] = 5;
            } else if (type == 700) {
                particles[index][2] = -5;
            }
            particles[index][3] = 7;

        }
    }

    /**
     * Spawns one shot in hundredths: position and velocity are both multiplied by 100, and the
     * frame alternates between 4 and 5 with the parity of frameCounter.
     */
    void spawnEffect(int direction, int x, int y) {
        int index = -1;
        int dx, dy;

        for (int i = 0; i < 512; i++) {
            if (particles[i][0] == 0) {
                index = i;
                break;
            }
        }

        if (index == -1)
            return;

        particles[index][5] = y * 100;
        particles[index][4] = x * 100;
        particles[index][1] = frameCounter % 2 + 4;
        particles[index][0] = 1;
        dx = MainMid.sineTable[(direction + 256) & 0xFF] >> 12;
        dx >>= 1;
        dy = MainMid.sineTable[((direction + 256) + 64) & 0xFF] >> 12;
        dy >>= 1;

        particles[index][2] = dx * 100;
        particles[index][3] = dy * 100;

    }

    /**
     * Fires a fan of 4 shots for id 2 and 3 shots otherwise, taking the angles from
     * motionTables[id][row] in order.
     */
    void spawnAimedFan(int id, int bx, int by, int multiplier) {

        int index = -1;
        int angleRow = 0;
        int numberOfBullets;
        int dx, dy;
        int angleColumn = 0;

        if (id == 2) {
            numberOfBullets = 4;
        } else {
            numberOfBullets = 3;
        }

        // Pick the angle row from where the player stands relative to the shot
        if (playerY - 30 >= by) {
            // Row 2 when playerY is at least 30 above by, row 1 within ±30, and row 0 when more
            // than 30 below; e.g. playerY 100 and by 60 give 70 >= 60, so row 2.
            angleRow = 2;
        } else if ((playerY - 30 < by) && (playerY + 30 >= by)) {
            angleRow = 1;
        } else if (playerY + 30 < by) {
            angleRow = 0;
        }

        for (int shot = 0; shot < numberOfBullets; shot++) {
            index = -1;

            for (int i = 0; i < 512; i++) {
                if (particles[i][0] == 0) {
                    index = i;
                    break;
                }
            }

            if (index == -1)
                return;

            particles[index][5] = by * 100;
            particles[index][4] = bx * 100;
            particles[index][1] = frameCounter % 2 + 2;
            particles[index][0] = 1;

            // Only dx is multiplied, so multiplier stretches the fan horizontally; both parts are
            // then scaled by 100 to match the stored position.
            dx = (MainMid.sineTable[(motionTables[id][angleRow][angleColumn] + 256) & 0xFF] >> 12);
            dx >>= 1;
            dx *= multiplier;

            dy = (MainMid.sineTable[
                    ((motionTables[id][angleRow][angleColumn] + 256)
                            + 64)
                            & 0xFF]
                    >> 12);
            dy >>= 1;

            particles[index][2] = dx * 100;
            particles[index][3] = dy * 100;

            angleColumn++;

        }

    }

    /**
     * Fires three shots from (bx, by) × 100, all moving left at 400 per step: one straight, one
     * upward and one downward.
     */
    void spawnTriple(int type, int bx, int by, int direction) {
        int index = -1;
        int numberOfBullets = 3;

        for (int shot = 0; shot < numberOfBullets; shot++) {

            // Reset on each pass so that a full pool stops the volley partway through.
            index = -1;

            for (int i = 0; i < 512; i++) {
                if (particles[i][0] == 0) {
                    index = i;
                    break;
                }
            }

            if (index == -1)
                return;

            particles[index][5] = by * 100;
            particles[index][4] = bx * 100;
            particles[index][1] = frameCounter % 2 + 4;
            particles[index][0] = 1;

            if (shot == 0) {
                particles[index][2] = -400;
                particles[index][3] = 0;
            } else if (shot == 1) {
                particles[index][2] = -400;
                particles[index][3] = -400;
            }

            else if (shot == 2) {
                particles[index][2] = -400;
                particles[index][3] = 400;
            }

        }
    }

    /**
     * Fires one horizontal shot at speed 800 whose sign and size follow xDir, with frame 100 and a
     * position scaled by 100.
     */
    void spawnWaveShot(int type, int bx, int by, int xDir) {
        int index = -1;

        for (int i = 0; i < 512; i++) {
            if (particles[i][0] == 0) {
                index = i;
                break;
            }
        }

        if (index == -1)
            return;

        particles[index][5] = by * 100; // bullet y
        particles[index][4] = bx * 100; // bullet x
        particles[index][1] = 100;

        particles[index][0] = 1;

        particles[index][2] = 800 * xDir;
        particles[index][3] = 0;

    }

    /**
     * Sets up bossType 6 for the path stages with six flags, raising only bossFlags[0], and health =
     * maxHealth = bossHealths[5] (3200). It also makes a new 9-column pool and the seven-point buttonMap.
     * Sprite row 0 gets frame 4 and the full health, and six waypoint rows are built and shifted
     * right by 40.
     */
    void initPathStage() {
        endingIndex = 0;
        int shiftX = 0;

        game.wipeStep = 18;
        bossFlags = new boolean[6];

        for (int i = 0; i < 6; i++) {
            if (i == 0)
                bossFlags[i] = true;
            else
                bossFlags[i] = false;
        }

        bossType = 6;
        endingPhase = 0;

        bossOffsets = new byte[] {
                0, 0,
                34, 0,
                32
        };

        bossState = 0;

        bossX = 0;
        bossY = 0;
        targetSpot = 0;
        health = bossHealths[5];
        maxHealth = health;
        particles = new int[512][9];
        delay = 0;
        animFrame = 0;
        bossStage = 0;
        subStep = 0;

        buttonMap = new int[][] {
                { -200, 0 }, { -173, -100 }, { -100, -173 }, { 0, -200 },
                { 0, 200 }, { -100, 173 }, { -173, 100 }
        };
        bossParts = new int[4][2];
        bossParts[0][1] = health;
        bossParts[0][0] = 4;
        bossParts[3][0] = 0;
        animFrames = new int[] { 0, 1, 2, 1, 1, 3, 4 };

        shiftX = 40;
        // Rows 0 to 4 are point sequences, and row 5 collects their endpoints, e.g. (100,96) where
        // row 0 ends and (170,264) where row 3 ends.
        bossRoutes = new int[][][] {
                { { 172, 46 }, { 162, 56 }, { 152, 66 }, { 142, 76 }, { 132, 86 }, { 122, 96 }, { 112, 96 },
                        { 100, 96 } },
                { { 82, 116 }, { 62, 136 }, { 38, 140 }, { 8, 138 }, { -18, 150 } },
                { { -18, 150 }, { -8, 150 }, { 2, 150 }, { 12, 150 }, { 22, 150 }, { 32, 150 }, { 42, 150 },
                        { 52, 150 }, { 62, 150 }, { 72, 150 }, { 82, 150 }, { 92, 150 }, { 102, 150 }, { 112, 150 },
                        { 122, 150 }, { 132, 150 }, { 142, 150 }, { 150, 150 } },
                { { 100, 190 }, { 110, 200 }, { 120, 210 }, { 130, 240 }, { 140, 250 }, { 170, 264 } },
                { { 84, 182 }, { 68, 173 }, { 50, 167 }, { 30, 155 }, { 8, 150 }, { -18, 150 } },
                { { 100, 96 }, { 100, 150 }, { 100, 190 }, { 150, 150 },
                        { 172, 46 }, { -18, 150 }, { 170, 264 } }

        };

        // The arrays are rebuilt just above, so each call shifts every point by 40 exactly once;
        // e.g. (172,46) becomes (212,46).
        for (int i = 0; i < bossRoutes.length; i++) {
            for (int j = 0; j < bossRoutes[i].length; j++) {
                bossRoutes[i][j][0] += shiftX; // Add offset to X
            }
        }

    }

    /**
     * Fires seven shots with angles from motionTables[3][0], storing x - 6 and y as the
     * position, both unscaled. Stage 1 in mode 2 or stage 6 in mode 1 makes them kind 200
     * with a steady frame 7. Stage 502, or stage 12 in mode 0, gives them timer 500 instead.
     */
    void spawnRing(int x, int y) {
        int angleRow = 0;
        int angleSet = 3;
        int dx, dy;
        int index = -1;

        for (int i = 0; i < 7; i++) {
            index = -1;

            dx = MainMid.sineTable[(motionTables[angleSet][angleRow][i] + 256) & 0xFF] >> 12;
            dx >>= 1;

            dy = MainMid.sineTable[((motionTables[angleSet][angleRow][i] + 256) + 64) & 0xFF] >> 12;
            dy >>= 1;

            for (int slot = 0; slot < 512; slot++) {
                if (particles[slot][0] == 0) {
                    index = slot;
                    break;
                }
            }

            if (index == -1)
                return;

            particles[index][1] = frameCounter % 2;
            particles[index][4] = x - 6;
            particles[index][5] = y;
            particles[index][0] = 1;

            particles[index][2] = dx;
            particles[index][3] = dy;

            particles[index][6] = 0;
            particles[index][7] = 0;

            if ((game.stateArray[6] == 2 && game.stateArray[1] == 1)
                    || (game.stateArray[6] == 1 && game.stateArray[1] == 6)) {
                particles[index][6] = 200;
                particles[index][1] = 7;
            } else if (game.stateArray[1] == 502 || (game.stateArray[6] == 0 && game.stateArray[1] == 12)) {
                particles[index][7] = 500;
                particles[index][1] = 7;
            }

        }

    }

    void spawnSpread(int x, int y) {
        int index = -1;
        int angleRow = 0;
        int dx, dy;
        int angleSet = 1;

        // Same row choice as spawnAimedFan, made from the shot's y.
        if (playerY - 30 >= y) {
            angleRow = 2;
        } else if ((playerY - 30 < y) && (playerY + 30 >= y)) {
            angleRow = 1;
        } else if (playerY + 30 < y) {
            angleRow = 0;
        }

        for (int i = 0; i < 3; i++) {
            index = -1;
            dx = MainMid.sineTable[(motionTables[angleSet][angleRow][i] + 256) & 0xFF] >> 12;
            dx >>= 1;

            dy = MainMid.sineTable[((motionTables[angleSet][angleRow][i] + 256) + 64) & 0xFF] >> 12;
            dy >>= 1;

            for (int slot = 0; slot < 512; slot++) {
                if (particles[slot][0] == 0) {
                    index = slot;
                    break;
                }
            }

            if (index == -1)
                return;

            particles[index][1] = frameCounter % 2;
            particles[index][4] = x - 6;
            particles[index][5] = y;
            particles[index][0] = 1;

            particles[index][2] = dx;
            particles[index][3] = dy;

            particles[index][6] = 0;

            // On stage 3, or on the mode-checked stages 1 and 6, the shots become kind 100, whose
            // frame then cycles from 13 to 16 in updateBossBullets.
            if ((game.stateArray[6] == 2 && game.stateArray[1] == 1) || game.stateArray[1] == 3
                    || (game.stateArray[6] == 1 && game.stateArray[1] == 6)) {
                particles[index][1] = 13 + (frameCounter % 4);
                particles[index][6] = 100;
            }

            particles[index][7] = 0;

        }
    }

    /**
     * Runs once per frame over every live slot. It moves shots on even frames and bursts the
     * splitting kinds. It also steers curving shots, steps the animation every tenth frame, forces
     * per-kind frames, frees off-screen shots and applies hits to the player.
     */
    void updateBossBullets() {
        int px = playerX;
        int py = playerY;

        for (int i = 0; i < 512; i++) {
            if (particles[i][0] == 0)
                continue;

            // Speeds apply every second frame. A shot in mode 300 stays put unless its kind is 0,
            // 2, 100 or 200.
            if (frameCounter % 2 == 0) {
                if (particles[i][7] != 300 || particles[i][6] == 0 || particles[i][6] == 2 || particles[i][6] == 200
                        || particles[i][6] == 100) {
                    particles[i][4] += particles[i][2];
                    particles[i][5] += particles[i][3];
                }
                // Kind 2 bursts into eight type-3 shots 32 steps apart once it is more than 30
                // left of bossX; new shots landing in later slots are processed in this same pass.
                if (particles[i][6] == 2 && particles[i][4] < bossX - 30) {
                    particles[i][0] = 0;

                    for (int g = 0; g < 8; g++) {
                        spawnBullet(3, g * 32, particles[i][4], particles[i][5]);
                    }

                }

                // Kind 600 bursts once x passes bossX - 30 and kind 700 once x drops below bossX +
                // 30; e.g. bossX 120 gives 90 and 150.
                if (particles[i][6] == 600) {
                    if (particles[i][4] > bossX - 80 + 50) {
                        particles[i][0] = 0;

                        for (int g = 0; g < 8; g++) {
                            spawnBullet(3, g * 32, particles[i][4], particles[i][5]);
                        }

                    }
                } else if (particles[i][6] == 700) {

                    if (particles[i][4] < bossX + 80 - 50) {
                        particles[i][0] = 0;

                        for (int g = 0; g < 8; g++) {
                            spawnBullet(3, g * 32, particles[i][4], particles[i][5]);
                        }

                    }
                }

            }

            // Timer values 200 to 214 turn the shot: each frame the timer rises by one and the
            // velocity is re-read at base direction plus 2 per step, so after 15 frames the
            // heading has turned 30 steps and then stays fixed.
            if (particles[i][7] >= 200 && particles[i][7] <= 200 + 14) {
                particles[i][7] += 1;

                int vectorSet = 0;

                particles[i][2] = ((MainMid.sineTable[
                        (particles[i][8] + (vectorSet + 256) + (particles[i][7] - 200) * 2) & 0xFF]
                        >> 12));
                particles[i][2] >>= 1;

                particles[i][3] = ((MainMid.sineTable[
                        ((particles[i][8] + (vectorSet + 256) + (particles[i][7] - 200) * 2) + 64)
                                & 0xFF]
                        >> 12));
                particles[i][3] >>= 1;

            }

            // The 800 curve works the same way over 800 to 814, but swaps the two entries and
            // negates dy, which mirrors the turn.
            if (particles[i][7] >= 800 && particles[i][7] <= 814) {

                particles[i][7] += 1;

                int vectorSet = 0;

                particles[i][3] = ((MainMid.sineTable[
                        (particles[i][8] + (vectorSet + 256) + (particles[i][7] - 800) * 2) & 0xFF]
                        >> 12));
                particles[i][3] >>= 1;
                particles[i][3] *= -1;

                particles[i][2] = ((MainMid.sineTable[
                        ((particles[i][8] + (vectorSet + 256) + (particles[i][7] - 800) * 2) + 64)
                                & 0xFF]
                        >> 12));
                particles[i][2] >>= 1;

            }

            // Every tenth frame the frame number advances and wraps by kind: kind 0 cycles 0 to 1,
            // and kind 1 falls back to 7 from 9 or above. Frame 20 is pulled back to 19, so a
            // frame 19 shot stays on 19.
            if (frameCounter % 10 == 0) {
                particles[i][1]++;

                // Bullets Animations
                if (particles[i][6] == 0 && particles[i][1] >= 2) {
                    particles[i][1] = 0;
                }

                else if (particles[i][6] == 1 && particles[i][1] >= 9 && particles[i][1] != 20) {
                    particles[i][1] = 7;
                }

                if (particles[i][1] == 20) {
                    particles[i][1] = 19;
                }

                if (particles[i][6] == 3) {
                    particles[i][1] = 10;

                    if (game.stateArray[1] == 12 && game.stateArray[6] == 2) {
                        particles[i][1] = 23;
                    }

                } else if (particles[i][6] == 2) {
                    particles[i][1] = 9;
                }

                if (particles[i][6] == 3 && particles[i][7] < 5) {
                    particles[i][7] += 1;
                }

                // Mode 300 shots count up from 300 only while bossFlags[0] and bossFlags[1] are both
                // false; at 311 their speed is halved once (integer division), and counting stops
                // at 315.
                if (particles[i][6] == 1 && particles[i][7] >= 300 && particles[i][7] < 300 + 15 && !bossFlags[1]
                        && !bossFlags[0]) {
                    particles[i][7] += 1;

                    if (particles[i][7] == 300 + 11) {
                        particles[i][2] = particles[i][2] / 2;
                        particles[i][3] = particles[i][3] / 2;
                    }

                }

            }

            // Per-kind frame overrides applied every frame; the chain runs in order, so kinds 100
            // and 200 win over the timer checks for 400, 500 and 800 below.
            if (particles[i][6] == 100) {

                particles[i][1] += 1;

                if (particles[i][1] >= 13 + 4) {
                    particles[i][1] = 13;
                }

            } else if (particles[i][6] == 200) {
                particles[i][1] = 7;
            }

            else if (particles[i][7] == 400) {
                particles[i][1] = 21;
            }

            else if (particles[i][7] == 500) {
                particles[i][1] = 7;
            }

            else if (particles[i][6] == 600 || particles[i][6] == 700) {
                particles[i][1] = 24;
            }

            else if (particles[i][7] >= 800) {
                particles[i][1] = 25;
            }

            // Shots outside 0 to screenWidth or 0 to screenHeight are freed, but the hit test
            // below still runs for them in this pass.
            if (particles[i][4] < 0 || particles[i][4] > screenWidth)
                particles[i][0] = 0;
            if (particles[i][5] < 0 || particles[i][5] > screenHeight)
                particles[i][0] = 0;

            // Both boxes are centred on their points: the 14x14 player box and the 8x8 shot box
            // are each moved by half their size to the top-left corner.
            int playerW = 14, playerH = 14;
            int playerLeft = px - playerW / 2;
            int shotW = 8, shotH = 8;
            int shotLeft = particles[i][4] - shotW / 2;

            int playerTop = py - playerH / 2;
            int shotTop = particles[i][5] - shotH / 2;

            if (rectsOverlap(shotLeft, shotTop, shotW, shotH, playerLeft, playerTop, playerW, playerH)) {

                // A hit counts only while actionState is 0; the shot is then freed and
                // takeDamage(20) is called, otherwise the shot passes through.
                if (actionState == 0) {
                    particles[i][0] = 0;
                    takeDamage(20);
                }

            }

        }
    }
    /**
     * Keeps a pool of entities as parallel arrays (posX, posY, enemyType, points, params, subTypes
     * and others) that all share one slot index. nextObjectSlot marks the next free slot, and objectCount is
     * set equal to it after every spawn. initLevel resets the per-level boss, flag and path state.
     * spawnEntities reads one layout row at a time and uses the per-type sceneData tables to fill
     * consecutive slots, advancing nextObjectSlot and the running total counts[8]. addEntity and spawnBar
     * append a single entity or a fixed row the same way, and aimByHeight turns a vertical position
     * into an angle index and two sineTable components stored in aimDx and aimDy.
     */
                 // 编队数据
    /**
     * Indexed two ways: by group number (groupCounter) for a formation's shared path and by entity
     * slot for per-entity paths, so its first dimension must cover both ranges; spawns write only
     * [..][0][0] and [..][0][1].
     */
    int[][][] enemyPaths;
    /**
     * Indexed by entity type minus one in spawnEntities: type 1 uses [0], type 3 uses [2], and
     * type 16 uses [14] plus 6, giving 26. Types 11 and 12 reuse the entries of types 1 and 2, and
     * spawnBar uses [9].
     */
    int[] typeHp = {1, 1, 32, 64, 10, 100, 10, 20, 20, 20, 1, 1, 1, 3, 20};
    /**
     * Spawns set this to 1 for a top group, -1 for a from-below group and 0 for most single
     * spawns.
     */
    int[] hitTimers = new int[768];    // 每个实体的状态值
    int lastSpawned;                 // 最近刷新的实体索引
    /**
     * Set by aimByHeight to the sineTable entry at the angle index, shifted right by 13.
     */
    int aimDx;                   // 按角度查表得到的分量
    /**
     * The same lookup as aimDx, taken 64 entries further round the 256-entry wrap.
     */
    int aimDy;                        // 按角度查表得到的另一分量
    int angleIndex;
    int[] points;
    /**
     * Two flags per slot; type 3 spawns clear both.
     */
    boolean[][] keyPressed = new boolean[768][2];



    /**
     * Rebuilds every table it assigns on each call, so the in-place path shift at the end is
     * applied once per call and never accumulates.
     */
    void initLevel() {
        endingIndex = 0;
        game.wipeStep = 18;
        // Grows the array from the five entries of the field initializer to six, with only flag 0
        // starting true.
        bossFlags = new boolean[6];         // 初始化标志数组
        for (int k = 0; k < 6; k++) {
            if (k == 0) {
                bossFlags[k] = true;
            } else {
                bossFlags[k] = false;
            }
        }

        bossType = 6;                    // Boss的种类
        endingPhase = 0;

        // Default five-byte table. The branch below swaps it, and also sets imageShiftX, only when
        // stateArray[1] is 4 or 12; in every other case imageShiftX keeps whatever it held before.
        bossOffsets = new byte[] {0, 0, 34, 0, 32};
        if (game.stateArray[1] == 4 || game.stateArray[1] == 12) {
            bossOffsets = new byte[] {0, 0, 40, 0, 21};
            imageShiftX = new int[] {0, -13, -6, 0, -6};
        }
        bossState = 0;                      // 阶段标志初始化
        // phaseTimer is cleared only when stateArray[1] is 3 and stateArray[6] is 0; in every
        // other case it carries over from the previous level.
        if (game.stateArray[1] == 3 && game.stateArray[6] == 0) {
            phaseTimer = 0;             // 特定条件下重置
        }

        bossX = 0;
        bossY = 0;
        targetSpot = 0;
        // bossHealths[5] is 3200, so health starts at 3200 and maxHealth records the same starting value.
        health = bossHealths[5];
        maxHealth = health;
        particles = new int[512][9];
        delay = 0;
        animFrame = 0;
        bossStage = 0;
        subStep = 0;
        // Seven offsets lying about 200 from the origin; for example {-173, -100} gives 173² +
        // 100² = 39929, close to 200² = 40000. Entries 0 to 3 sweep from (-200, 0) to (0, -200),
        // and entries 4 to 6 go from (0, 200) back toward (-200, 0).
        buttonMap = new int[][]{{-200, 0}, {-173, -100}, {-100, -173}, {0, -200}, {0, 200}, {-100, 173},
                {-173, 100}};
        bossParts = new int[4][2];
        // Row 0 holds 4 in column 0 and the starting health in column 1; the other rows stay 0
        // from the allocation.
        bossParts[0][1] = health;         // 血量
        bossParts[0][0] = 4;

        bossParts[3][1] = 0;
        // Seven frame numbers, with frame 1 appearing three times.
        animFrames = new int[] {0, 1, 2, 1, 1, 3, 4};
        int shiftX = 40;      // 路径偏移值：所有路径点 X + 40
        // Six point lists. The last one repeats endpoints of the others, such as {172, 46}, the
        // first point of list 0, and {170, 264}, the last point of list 3.
        bossRoutes = new int[][][]
                {
                {{172, 46}, {162, 56}, {152, 66}, {142, 76}, {132, 86}, {122, 96}, {112, 96}, {100, 96}},
                {{82, 116}, {62, 136}, {38, 140}, {8, 138}, {-18, 150}},
                {{-18, 150}, {-8, 150}, {2, 150}, {12, 150}, {22, 150}, {32, 150}, {42, 150}, {52, 150}, {62, 150},
                {72, 150}, {82, 150}, {92, 150}, {102, 150}, {112, 150}, {122, 150}, {132, 150}, {142, 150}, {150,
                150}},
                {{100, 190}, {110, 200}, {120, 210}, {130, 240}, {140, 250}, {170, 264}},
                {{84, 182}, {68, 173}, {50, 167}, {30, 155}, {8, 150}, {-18, 150}},
                {{100, 96}, {100, 150}, {100, 190}, {150, 150}, {172, 46}, {-18, 150}, {170, 264}}
                };
        // Shifts every X by shiftX in place. Because the literal above is rebuilt on each call, {172,
        // 46} always ends as {212, 46}.
        for (int r = 0; r < bossRoutes.length; r++) {
            for (int c = 0; c < bossRoutes[r].length; c++) {
                bossRoutes[r][c][0] = bossRoutes[r][c][0] + shiftX;
            }
        }    // 路径整体右移 40
    }

    /**
     * Appends the wave described by layout[rowIndex] starting at slot nextObjectSlot. The table for
     * each type is sceneData[type - 1], with types 11 and 12 sharing the tables of types 1 and 2,
     * indexed by sub-type row and column. Every case advances nextObjectSlot and counts[8] by the
     * number of slots it claims, and objectCount is synced at the end.
     */
    void spawnEntities(int rowIndex) { // 根据 layout 表生成一波实体
        System.out.println("mon_count:::::::::" + rowIndex + ":" + objectCount);
        // Runs exactly once, so only columns 0 to 2 of the layout row are read.
        for (int pair = 0; pair < 1; pair++) {
            // Layout stores sub-types starting from 1, so sub-type 1 becomes table row 0.
            int subType = layout[rowIndex][pair * 2 + 1] - 1;     // 子类型索引

            switch (layout[rowIndex][pair * 2]) {                    // 实体类型判断
                case 1:
                case 11:
                    // Flag 2 skips this top group; flags 0, 1 and 3 or more still build it.
                    if (layout[rowIndex][pair * 2 + 2] != 2) {
                        // Column 2 of the sub-type row is the group size. Columns 0 and 1 give the
                        // first member's position and columns 3 and 4 the step added per member;
                        // for example, start x 200 with step 20 puts member 2 at 240.
                        for (int j = 0; j < sceneData[0][subType][2]; j++) {
                            hitTimers[nextObjectSlot + j] = 1;

                            // The first member opens a new group: groupCounter rises and that
                            // group's anchor restarts at 0, while groupPosition holds each member's place
                            // in the group.
                            if (j == 0) {
                                groupCounter++;
                                anchors[groupCounter][0] = 0;
                                groupPosition[nextObjectSlot + j] = 0;
                            } else {
                                groupPosition[nextObjectSlot + j] = j;
                            }

                            subTypes[nextObjectSlot + j] = subType;
                            // Gives an animation phase of 0 or 1 from frameCounter parity; the
                            // lower group below takes the opposite value, so the two groups are
                            // out of step.
                            enemyFrame[nextObjectSlot + j] = frameCounter % 2;
                            enemyType[nextObjectSlot + j] = layout[rowIndex][pair * 2];
                            points[nextObjectSlot + j] = typeHp[0];
                            // Type 11 doubles the base value, so with typeHp[0] = 1 it gets 2.
                            if (enemyType[nextObjectSlot + j] == 11) {
                                points[nextObjectSlot + j] = typeHp[0] * 2;
                            }
                            colOffsets[nextObjectSlot + j] = groupCounter;

                            posX[nextObjectSlot + j] = sceneData[0][subType][0] + j * sceneData[0][subType][3];
                            posY[nextObjectSlot + j] = sceneData[0][subType][1] + j * sceneData[0][subType][4];
                            // 动画状态表：初始为状态0
                            for (int k = 0; k < 5; k++) {
                                if (k == 0) {
                                    activeFlags[nextObjectSlot + j][k] = true;
                                } else {
                                    activeFlags[nextObjectSlot + j][k] = false;
                                }
                            }
                            // Sub-types 0 and 4 store the table's path values (columns 5 and 6)
                            // once per group, keyed by groupCounter rather than by slot.
                            if (j == 0 && (subType == 0 || subType == 4)) {
                                // 行为配置，动态轨迹生成
                                enemyPaths[groupCounter][0][0] = sceneData[0][subType][5];
                                enemyPaths[groupCounter][0][1] = sceneData[0][subType][6];

                            }
                            // Sub-types 2, 3 and 5 get per-slot path values. Sub-type 1 is taken
                            // out of the group (colOffsets becomes -1) and gets a fixed 255 as its
                            // first path value. Sub-types 0 and 4 set nothing per slot here.
                            if (subType != 2 && subType != 3 && subType != 5) {
                                if (subType == 1) {
                                    colOffsets[nextObjectSlot + j] = -1;
                                    enemyPaths[nextObjectSlot + j][0][0] = 255;
                                    enemyPaths[nextObjectSlot + j][0][1] = sceneData[0][subType][6];
                                }
                            } else {
                                enemyPaths[nextObjectSlot + j][0][0] = sceneData[0][subType][5];
                                enemyPaths[nextObjectSlot + j][0][1] = sceneData[0][subType][6];
                            }

                            // When the player is right of x 120, sub-types 0 and 4 also get
                            // per-slot path values and subTypes becomes 6, so the stored sub-type
                            // no longer matches the table row used to spawn them.
                            if (playerX > 120 && (subType == 0 || subType == 4)) {
                                enemyPaths[nextObjectSlot + j][0][0] = sceneData[0][subType][5];
                                enemyPaths[nextObjectSlot + j][0][1] = sceneData[0][subType][6];
                                subTypes[nextObjectSlot + j] = 6;

                            }
                        }
                    }
                    // Runs whether or not the top group was built, so with flag 2 this slot range
                    // stays unwritten and the lower group begins after it.
                    nextObjectSlot += sceneData[0][subType][2];
                    System.out.println("iarEnyModTbl[0][mod][2];======" + sceneData[0][subType][2]);   // 本组生成数量
                    counts[8] += sceneData[0][subType][2];

                    // 下面是从下方出现的一组
                    if (layout[rowIndex][pair * 2 + 2] >= 2 && subType != 4 && subType != 5) {
                        for (int j = 0; j < sceneData[0][subType][2]; j++) {
                            if (j == 0) {
                                groupCounter++;
                                anchors[groupCounter][0] = 0;
                                groupPosition[nextObjectSlot + j] = 0;
                            } else {
                                groupPosition[nextObjectSlot + j] = j;
                            }
                            // -1 marks lower-group members, against 1 for the top group.
                            hitTimers[nextObjectSlot + j] = -1;

                            subTypes[nextObjectSlot + j] = subType;
                            enemyFrame[nextObjectSlot + j] = (frameCounter + 1) % 2;
                            enemyType[nextObjectSlot + j] = layout[rowIndex][pair * 2];
                            points[nextObjectSlot + j] = typeHp[0];
                            if (enemyType[nextObjectSlot + j] == 11) {
                                // Type 11 in the lower group gets a fixed 3 rather than double the
                                // base value.
                                points[nextObjectSlot + j] = 3;
                            }
                            colOffsets[nextObjectSlot + j] = groupCounter;
                            posX[nextObjectSlot + j] = sceneData[0][subType][0] + j * sceneData[0][subType][3];
                            // Y adds the spawnPoints entry for the sub-type: sub-type 0 with table
                            // y 20, step 10 and member 1 gives 20 + 10 + 140 = 170. For sub-types
                            // 1 and 3 the step is multiplied by colOffsets, which at this point
                            // holds the group number.
                            if (subType == 0 || subType == 2) {
                                posY[nextObjectSlot + j] =
                                        sceneData[0][subType][1] + j * sceneData[0][subType][4] + spawnPoints[subType];
                            } else if (subType == 1 || subType == 3) {
                                posY[nextObjectSlot + j] = sceneData[0][subType][1] + j * sceneData[0][subType][4] * colOffsets[nextObjectSlot + j] + spawnPoints[subType];
                            }
                            // 动画状态表
                            for (int k = 0; k < 5; k++) {
                                if (k == 0) {
                                    activeFlags[nextObjectSlot + j][k] = true;
                                } else {
                                    activeFlags[nextObjectSlot + j][k] = false;
                                }
                            }
                            if (j == 0 && (subType == 0 || subType == 4)) {
                                enemyPaths[groupCounter][0][0] = sceneData[0][subType][5];
                                enemyPaths[groupCounter][0][1] = sceneData[0][subType][6];
                            }
                            if (subType != 2 && subType != 3 && subType != 5) {
                                if (subType == 1) {
                                    // Sub-type 1 then replaces that Y. Members line up upward from
                                    // 10 below the bottom edge, with colOffsets 1, a negated
                                    // second path value and 129 in place of 255.
                                    posY[nextObjectSlot + j] = screenHeight + 10 - j * sceneData[0][subType][4];
                                    colOffsets[nextObjectSlot + j] = 1;
                                    enemyPaths[nextObjectSlot + j][0][0] = 129;
                                    enemyPaths[nextObjectSlot + j][0][1] = -sceneData[0][subType][6];

                                }
                            } else {
                                enemyPaths[nextObjectSlot + j][0][0] = sceneData[0][subType][5];
                                enemyPaths[nextObjectSlot + j][0][1] = sceneData[0][subType][6];
                            }

                            // Unlike the top group, only sub-type 0 switches on the player's X
                            // here.
                            if (playerX > 120 && subType == 0) {
                                enemyPaths[nextObjectSlot + j][0][0] = sceneData[0][subType][5];
                                enemyPaths[nextObjectSlot + j][0][1] = sceneData[0][subType][6];
                                subTypes[nextObjectSlot + j] = 6;
                            }
                        }
                        // Adds the lower group on top of the count already made for the upper one.
                        counts[8] += sceneData[0][subType][2];
                        nextObjectSlot += sceneData[0][subType][2];


                    }
                    break;

                // Types 2 and 12 fill one slot per member from sceneData[1], putting motion values
                // from columns 5 to 7 into params. Flag 2 or more moves the whole group down by
                // half the screen height and sets colOffsets to -1 instead of 1.
                case 2:
                case 12:
                    for (int j = 0; j < sceneData[1][subType][2]; j++) {
                        subTypes[nextObjectSlot + j] = subType;
                        groupPosition[nextObjectSlot + j] = j;
                        for (int k = 0; k < 5; k++) {
                            if (k == 0) {
                                activeFlags[nextObjectSlot + j][k] = true;
                            } else {
                                activeFlags[nextObjectSlot + j][k] = false;
                            }
                        }
                        bulletFlags[nextObjectSlot + j] = 0;

                        enemyType[nextObjectSlot + j] = layout[rowIndex][pair * 2];
                        enemyFrame[nextObjectSlot + j] = frameCounter % 2;
                        points[nextObjectSlot + j] = typeHp[1];
                        colOffsets[nextObjectSlot + j] = 1;
                        posX[nextObjectSlot + j] = sceneData[1][subType][0] + j * sceneData[1][subType][3];
                        if (layout[rowIndex][pair * 2 + 2] < 2) {
                            posY[nextObjectSlot + j] = sceneData[1][subType][1] + j * sceneData[1][subType][4];
                        } else {
                            posY[nextObjectSlot + j] = sceneData[1][subType][1] + j * sceneData[1][subType][4] + screenHeight / 2;
                            colOffsets[nextObjectSlot + j] = -1;
                        }
                        params[nextObjectSlot + j][0] = sceneData[1][subType][5];
                        params[nextObjectSlot + j][1] = sceneData[1][subType][6];
                        params[nextObjectSlot + j][2] = sceneData[1][subType][7];

                    }
                    counts[8] = counts[8] + sceneData[1][subType][2];
                    nextObjectSlot += sceneData[1][subType][2];
                    break;

                // Spawns one entity per wave. params 0 to 2 are read from columns 2 to 4 of
                // sceneData[2] (enemyType 3 minus 1) through subTypes, so subTypes must be set
                // before these reads.
                case 3:
                    if (layout[rowIndex][pair * 2 + 2] < 2) {
                        subTypes[nextObjectSlot] = subType;
                        for (int j = 0; j < 5; j++) {
                            if (j == 0) {
                                activeFlags[nextObjectSlot][j] = true;
                            } else {
                                activeFlags[nextObjectSlot][j] = false;
                            }
                        }
                        enemyType[nextObjectSlot] = 3;
                        points[nextObjectSlot] = typeHp[2];
                        colOffsets[nextObjectSlot] = 1;
                        enemyFrame[nextObjectSlot] = 0;
                        params[nextObjectSlot][0] = sceneData[enemyType[nextObjectSlot] - 1][subTypes[nextObjectSlot]][2];
                        params[nextObjectSlot][1] = sceneData[enemyType[nextObjectSlot] - 1][subTypes[nextObjectSlot]][3];
                        params[nextObjectSlot][2] = sceneData[enemyType[nextObjectSlot] - 1][subTypes[nextObjectSlot]][4];
                        posX[nextObjectSlot] = sceneData[2][subType][0];
                        posY[nextObjectSlot] = sceneData[2][subType][1];
                        // params[3] starts at 10 for the upper placement and 0 for the lower one,
                        // and enemyFrame is 0 against 2.
                        params[nextObjectSlot][3] = 10;
                        keyPressed[nextObjectSlot][0] = false;
                        keyPressed[nextObjectSlot][1] = false;
                        hitTimers[nextObjectSlot] = 0;
                        nextObjectSlot++;
                        counts[8] += 1;
                    } else if (layout[rowIndex][pair * 2 + 2] >= 2) {
                        subTypes[nextObjectSlot] = subType;
                        for (int j = 0; j < 5; j++) {
                            if (j == 0) {
                                activeFlags[nextObjectSlot][j] = true;
                            } else {
                                activeFlags[nextObjectSlot][j] = false;
                            }
                        }
                        enemyType[nextObjectSlot] = 3;
                        points[nextObjectSlot] = typeHp[2];
                        colOffsets[nextObjectSlot] = -1;
                        enemyFrame[nextObjectSlot] = 2;
                        params[nextObjectSlot][0] = sceneData[enemyType[nextObjectSlot] - 1][subTypes[nextObjectSlot]][2];
                        params[nextObjectSlot][1] = sceneData[enemyType[nextObjectSlot] - 1][subTypes[nextObjectSlot]][3];
                        params[nextObjectSlot][2] = sceneData[enemyType[nextObjectSlot] - 1][subTypes[nextObjectSlot]][4];
                        posX[nextObjectSlot] = sceneData[2][subType][0];
                        // Sub-type 0 in the lower placement sits at half the screen height plus
                        // the table Y.
                        if (subType == 0) {
                            posY[nextObjectSlot] = screenHeight / 2 + sceneData[2][subType][1];
                        } else {
                            posY[nextObjectSlot] = screenHeight - sceneData[2][subType][1];
                        }
                        params[nextObjectSlot][3] = 0;
                        hitTimers[nextObjectSlot] = 0;
                        keyPressed[nextObjectSlot][0] = false;
                        keyPressed[nextObjectSlot][1] = false;

                        nextObjectSlot++;
                        counts[8] += 1;
                    }
                    break;

                // A single entity entering 30 pixels past the right edge. The lower placement
                // measures its Y from 20 above the bottom, so table Y 40 on a 320-high screen
                // gives 320 - 20 - 40 = 260. It clears six flag columns.
                case 4:
                    subTypes[nextObjectSlot] = subType;
                    enemyFrame[nextObjectSlot] = frameCounter % 2;
                    enemyType[nextObjectSlot] = layout[rowIndex][pair * 2];
                    points[nextObjectSlot] = typeHp[3];
                    if (layout[rowIndex][pair * 2 + 2] >= 2) {
                        posY[nextObjectSlot] = screenHeight - 20 - sceneData[3][subType][0];
                    } else {
                        posY[nextObjectSlot] = sceneData[3][subType][0];
                    }
                    posX[nextObjectSlot] = screenWidth + 30;
                    params[nextObjectSlot][0] = sceneData[3][subType][1];
                    params[nextObjectSlot][1] = sceneData[3][subType][2];
                    colOffsets[nextObjectSlot] = 0;
                    hitTimers[nextObjectSlot] = 0;
                    for (int j = 0; j < 6; j++) {
                        if (j == 0) {
                            activeFlags[nextObjectSlot][j] = true;
                        } else {
                            activeFlags[nextObjectSlot][j] = false;
                        }
                    }
                    nextObjectSlot++;
                    counts[8] += 1;
                    break;

                // 动态弹幕：按 repeatCount 选取坐标表，每两个值为一个实体的 X、Y
                case 5:
                    // Each X,Y pair is one entity, so a row of 8 values spawns 4; X is shifted
                    // right by 100.
                    for (int j = 0; j < sceneData[4][repeatCount].length / 2; j++) {
                        int idx = j + nextObjectSlot;
                        enemyType[idx] = 5;
                        points[idx] = typeHp[4];
                        posX[idx] = sceneData[4][repeatCount][j * 2] + 100;
                        posY[idx] = sceneData[4][repeatCount][j * 2 + 1];
                        enemyFrame[idx] = frameCounter % 2;
                        // Horizontal speed comes from randomInRange(-15, -5). Above the line
                        // screenHeight / 2 - 10 the vertical value is 15 + speed, so 5 for speed
                        // -10; below it, it is -15 - speed, so -5. The sign therefore depends on
                        // which side of the line the entity starts.
                        int speedX = randomInRange(-15, -5);
                        params[idx][0] = speedX;
                        // An entity exactly on the line gets no new params[1] and keeps the slot's
                        // earlier value.
                        if (posY[idx] < screenHeight / 2 - 10) {
                            params[idx][1] = 15 + speedX;
                        } else if (posY[idx] > screenHeight / 2 - 10) {
                            params[idx][1] = -15 - speedX;
                        }
                    }
                    nextObjectSlot += sceneData[4][repeatCount].length / 2;
                    counts[8] += sceneData[4][repeatCount].length / 2;
                    break;

                case 6:
                    // Sub-types 1 and 3 share table rows 0 and 2.
                    if (subType == 1) {
                        subType = 0;
                    } else if (subType == 3) {
                        subType = 2;
                    }
                    for (int j = 0; j < 6; j++) {
                        if (j == 0) {
                            activeFlags[nextObjectSlot][j] = true;
                        } else {
                            activeFlags[nextObjectSlot][j] = false;
                        }
                    }

                    hitTimers[nextObjectSlot] = 0;
                    subTypes[nextObjectSlot] = subType;
                    enemyType[nextObjectSlot] = 6;
                    enemyFrame[nextObjectSlot] = frameCounter % 2;
                    points[nextObjectSlot] = typeHp[5];
                    posX[nextObjectSlot] = sceneData[5][subType][0];
                    // The lower placement adds half the screen height to the table Y; params[2]
                    // starts at 0 either way.
                    if (layout[rowIndex][pair * 2 + 2] < 2) {
                        posY[nextObjectSlot] = sceneData[5][subType][1];
                    } else {
                        posY[nextObjectSlot] = screenHeight / 2 + sceneData[5][subType][1];
                    }

                    params[nextObjectSlot][0] = sceneData[5][subType][2];
                    params[nextObjectSlot][1] = sceneData[5][subType][3];
                    params[nextObjectSlot][2] = 0;
                    counts[8] += 1;
                    nextObjectSlot++;
                    break;

                case 7:
                    // Spawns one entity per row of sceneData[6], whatever the layout sub-type.
                    // Column 0 is Y, column 1 the colOffsets value, columns 2 and 3 the motion
                    // values and column 4 the sub-type, and params[2] keeps the starting Y.
                    for (int j = 0; j < sceneData[6].length; j++) {
                        subTypes[j + nextObjectSlot] = sceneData[6][j][4];
                        enemyFrame[j + nextObjectSlot] = 0;
                        enemyType[j + nextObjectSlot] = 7;
                        points[j + nextObjectSlot] = typeHp[6];
                        posX[j + nextObjectSlot] = screenWidth + 30;
                        posY[j + nextObjectSlot] = sceneData[6][j][0];

                        colOffsets[j + nextObjectSlot] = sceneData[6][j][1];
                        params[j + nextObjectSlot][0] = sceneData[6][j][2];
                        params[j + nextObjectSlot][1] = sceneData[6][j][3];
                        params[j + nextObjectSlot][2] = sceneData[6][j][0];
                    }
                    nextObjectSlot += sceneData[6].length;
                    counts[8] += sceneData[6].length;
                    break;


                case 8:
                    for (int k = 0; k < 5; k++) {
                        if (k == 0) {
                            activeFlags[nextObjectSlot][k] = true;
                        } else {
                            activeFlags[nextObjectSlot][k] = false;
                        }
                    }
                    colOffsets[nextObjectSlot] = 0;
                    hitTimers[nextObjectSlot] = 0;
                    // tableRow equals subType.
                    int tableRow = layout[rowIndex][pair * 2 + 1] - 1;
                    subTypes[nextObjectSlot] = tableRow;
                    enemyType[nextObjectSlot] = 8;
                    points[nextObjectSlot] = typeHp[7];
                    posX[nextObjectSlot] = sceneData[7][tableRow][0];
                    // Flag 0 places the entity 65 above the table Y, flag 1 at it and flag 2 65
                    // below it; any other flag leaves posY at whatever the slot held before.
                    if (layout[rowIndex][pair * 2 + 2] == 0) {
                        posY[nextObjectSlot] = sceneData[7][tableRow][1] - 65;
                    } else if (layout[rowIndex][pair * 2 + 2] == 1) {
                        posY[nextObjectSlot] = sceneData[7][tableRow][1];
                    } else if (layout[rowIndex][pair * 2 + 2] == 2) {
                        posY[nextObjectSlot] = sceneData[7][tableRow][1] + 65;
                    }
                    enemyFrame[nextObjectSlot] = 0;
                    // params are read through subTypes, which still holds tableRow at this point. It is
                    // overwritten with 2 only afterwards, so moving that assignment earlier would
                    // make these reads use row 2.
                    params[nextObjectSlot][0] = sceneData[7][subTypes[nextObjectSlot]][1];
                    params[nextObjectSlot][1] = sceneData[7][subTypes[nextObjectSlot]][4];
                    params[nextObjectSlot][2] = sceneData[7][subTypes[nextObjectSlot]][2];
                    params[nextObjectSlot][3] = sceneData[7][subTypes[nextObjectSlot]][3];
                    subTypes[nextObjectSlot] = 2;
                    nextObjectSlot++;
                    counts[8] += 1;
                    break;

                case 9:
                    // Fills two slots at once, with enemyFrame set to -1 and -7 for the pair
                    // instead of a 0 or 1 phase.
                    enemyFrame[nextObjectSlot] = -1;
                    enemyFrame[nextObjectSlot + 1] = -7;

                    int firstColumn = randomInRange(1, 3);
                    enemyType[nextObjectSlot] = layout[rowIndex][pair * 2];
                    enemyType[nextObjectSlot + 1] = layout[rowIndex][pair * 2];
                    points[nextObjectSlot] = typeHp[8];
                    points[nextObjectSlot + 1] = typeHp[8];
                    // Columns are multiples of 80; for example, column 2 puts the first entity at x
                    // 160.
                    posX[nextObjectSlot] = firstColumn * 80;
                    // 第二个实体取与第一个不同的列
                    int secondColumn = randomInRange(1, 3);
                    // Draws again until the two columns differ, so the pair never share an X; this
                    // relies on randomInRange(1, 3) being able to return more than one value.
                    while (secondColumn == firstColumn) {
                        secondColumn = randomInRange(1, 3);
                    }
                    posX[nextObjectSlot + 1] = secondColumn * 80;
                    nextObjectSlot += 2;
                    counts[8] += 2;
                    break;

                case 13:
                    hitTimers[nextObjectSlot] = 0;
                    // Takes a fixed 40 points instead of an typeHp entry, starting 40 past the
                    // right edge at mid-height with params {-4, 0}.
                    points[nextObjectSlot] = 40;
                    enemyType[nextObjectSlot] = 13;
                    posX[nextObjectSlot] = screenWidth + 40;
                    posY[nextObjectSlot] = screenHeight / 2;
                    params[nextObjectSlot][0] = -4;
                    params[nextObjectSlot][1] = 0;
                    for (int k = 0; k < 5; k++) {
                        if (k == 0) {
                            activeFlags[nextObjectSlot][k] = true;
                        } else {
                            activeFlags[nextObjectSlot][k] = false;
                        }
                    }
                    nextObjectSlot++;
                    counts[8] += 1;
                    break;

                case 14:
                    // Group size comes from column 5 here rather than column 2; columns 3 and 4
                    // are the per-member step and column 2 the motion value shared by all members.
                    for (int i = 0; i < sceneData[13][subType][5]; i++) {
                        groupPosition[nextObjectSlot + i] = i;
                        points[nextObjectSlot + i] = typeHp[13];
                        posX[nextObjectSlot + i] = sceneData[13][subType][0] + sceneData[13][subType][3] * i;
                        posY[nextObjectSlot + i] = sceneData[13][subType][1] + sceneData[13][subType][4] * i;
                        enemyType[nextObjectSlot + i] = 14;
                        params[nextObjectSlot + i][0] = sceneData[13][subType][2];
                        enemyFrame[nextObjectSlot + i] = frameCounter % 2;
                        subTypes[nextObjectSlot + i] = subType;
                    }
                    nextObjectSlot += sceneData[13][subType][5];
                    counts[8] += sceneData[13][subType][5];
                    break;

                case 15:
                    hitTimers[nextObjectSlot] = 0;
                    points[nextObjectSlot] = typeHp[14];

                    // Starts 10 past both the right and the bottom edges.
                    posX[nextObjectSlot] = screenWidth + 10;
                    posY[nextObjectSlot] = screenHeight + 10;
                    enemyType[nextObjectSlot] = 15;
                    params[nextObjectSlot][0] = -4;
                    params[nextObjectSlot][1] = 0;
                    enemyFrame[nextObjectSlot] = 0;
                    for (int k = 0; k < 5; k++) {
                        if (k == 0) {
                            activeFlags[nextObjectSlot][k] = true;
                        } else {
                            activeFlags[nextObjectSlot][k] = false;
                        }
                    }
                    counts[8] += 1;
                    nextObjectSlot++;
                    break;

                case 16:
                    // One entity per value in sceneData[15][subType], each value being a Y; all
                    // enter 10 past the right edge with typeHp[14] + 6 = 26 points.
                    for (int i = 0; i < sceneData[15][subType].length; i++) {
                        points[nextObjectSlot + i] = typeHp[14] + 6;
                        posX[nextObjectSlot + i] = screenWidth + 10;
                        posY[nextObjectSlot + i] = sceneData[15][subType][i];
                        enemyType[nextObjectSlot + i] = 16;
                        params[nextObjectSlot + i][0] = -4;
                        params[nextObjectSlot + i][1] = 0;
                        enemyFrame[nextObjectSlot + i] = 0;
                        for (int k = 0; k < 5; k++) {
                            if (k == 0) {
                                activeFlags[nextObjectSlot + i][k] = true;
                            } else {
                                activeFlags[nextObjectSlot + i][k] = false;
                            }
                        }
                    }
                    nextObjectSlot += sceneData[15][subType].length;
                    counts[8] += sceneData[15][subType].length;
                    break;
            }
        }
        // objectCount is synced once, after the whole wave is placed.
        objectCount = nextObjectSlot;
    }

    /**
     * Appends one entity at (x, y) in the next free slot and records it in lastSpawned. Kind 101
     * keeps its type with 10 points; any other kind is stored as type 100 with 500 points, so kind
     * 102 becomes type 100. Unlike spawnEntities, it does not add to counts[8].
     */
    void addEntity(int kind, int x, int y) {
        posX[nextObjectSlot] = x;
        posY[nextObjectSlot] = y;
        if (kind == 101) {
            points[nextObjectSlot] = 10;
            enemyType[nextObjectSlot] = kind;
        } else {
            points[nextObjectSlot] = 500;
            enemyType[nextObjectSlot] = 100;
        }
        subTypes[nextObjectSlot] = 0;
        lastSpawned = nextObjectSlot;
        nextObjectSlot++;
        objectCount = nextObjectSlot;
    }

    /**
     * Appends a fixed row of type-10 entities at y 38, one per X in the chosen row of xRows. kind
     * must be 0 to 3 or the lookup throws ArrayIndexOutOfBoundsException; row 0 has four entries
     * and rows 1 to 3 have five.
     */
    void spawnBar(int kind) {
        System.out.println("kind=" + kind);
        int[][] xRows = {{46, 67, 127, 219}, {12, 67, 89, 152, 217}, {12, 67, 121,
                146, 217}, {11, 98, 121, 146, 217}};
        for (int i = 0; i < xRows[kind].length; i++) {
            subTypes[nextObjectSlot + i] = 0;
            enemyFrame[nextObjectSlot + i] = 0;
            enemyType[nextObjectSlot + i] = 10;
            points[nextObjectSlot + i] = typeHp[9];
            colOffsets[nextObjectSlot + i] = 0;
            // X is shifted 240 to the right, so 46 becomes 286; counts[8] is not updated here.
            posX[nextObjectSlot + i] = xRows[kind][i] + 240;
            posY[nextObjectSlot + i] = 38;
        }
        nextObjectSlot += xRows[kind].length;
        objectCount = nextObjectSlot;
    }

    // 按与玩家的Y差（mode 0）或Y位置（mode 1）选取角度索引，并查表得到两个分量
    void aimByHeight(int x, int y, int type, int mode) {
        int shade = 0;
        // Positive when playerY is larger than y, zero when they match.
        int dy = playerY - y;

        // Mode 0 sorts dy into buckets 32 wide: dy 0 gives 192, negative dy moves toward 150 and
        // positive dy toward 240. For example, dy -40 falls in (-64, -32] and gives 175.
        if (mode == 0) {
            if (dy == 0) {
                shade = 192;
            } else if (dy < 0 && dy > -32) {
                shade = 184;
            } else if (dy <= -32 && dy > -64) {
                shade = 175;
            } else if (dy <= -64 && dy > -96) {
                shade = 165;
            } else if (dy <= -96 && dy > -128) {
                shade = 158;
            } else if (dy <= -128) {
                shade = 150;
            } else if (dy >= 0 && dy < 32) {
                shade = 208;
            } else if (dy >= 32 && dy < 64) {
                shade = 219;
            } else if (dy >= 64 && dy < 96) {
                shade = 225;
            } else if (dy >= 96 && dy < 128) {
                shade = 231;
            } else if (dy >= 128) {
                shade = 240;
            }
        } else if (mode == 1) {
            // The body breaks on its first pass either way, so it acts as a plain if: y of 130 or
            // more gives 96, otherwise 32.
            while (true) {
                if (y >= 130) {
                    shade = 96;
                    break;
                } else {
                    shade = 32;
                    break;
                }
            }
        }

        // Any mode other than 0 or 1 leaves shade at 0.
        angleIndex = shade;
        // (shade + 256) & 255 wraps into 0..255 and equals shade for every value set above; >> 12
        // >> 1 is an arithmetic shift by 13 that keeps the table value's sign.
        aimDx = MainMid.sineTable[(shade + 256) & 255] >> 12 >> 1;
        // Reads 64 entries further on, wrapping at 256: shade 192 reads index (192 + 320) & 255 =
        // 0, and shade 240 reads index 48.
        aimDy = MainMid.sineTable[((shade + 256) + 64) & 255] >> 12 >> 1;
    }
    /**
     * Advances a frame of enemy behaviour over parallel per-slot arrays. Slots 0..count-1 are
     * described across posX, posY, enemyType, life, subTypes, colOffsets, activeFlags, params,
     * enemyPaths, hitTimers and enemyFrame. updateEnemies first retires slots that left the play
     * area. It then moves each live slot through a small phase machine chosen by enemyType and the
     * subTypes variant, and advances its animation frame. Last, it tests the slot's box against the
     * player and the follower. Timing comes from frameCounter, curved motion from game.sineTable, and
     * several fields (aimDx, aimDy, exitDirX, fireRow) are shared scratch values that one slot
     * writes and the next call reads.
     */

    /**
     * A slot is live while this is above 0, and writing 0 retires it; type 100 also derives its
     * stage from this value.
     */
    int[] life;
    /**
     * Direction sign (-1 or 1) for the straight exit of type 1 arcs, set from which side of the
     * player the enemy is on.
     */
    int exitDirX = 0;
    /**
     * Pool that yJitter[1] is drawn from by random index.
     */
    int[] jitterSteps = {-1, -2, -3, -4, -5, -6, 0};
    /**
     * Indexed by enemyType minus 1; column 0 is the amount passed to takeDamage on a player hit,
     * and column 1 is not read here.
     */
    int[][] contactDamage = {{10, 0}, {10, 5}, {30, 5}, {40, 10}, {50, 0}, {30, 5}, {30, 0}, {30, 0}, {20, 0}, {30, 0}, {10, 0},
            {10, 5}, {50, 0}, {20, 0}, {10, 0}, {10, 5}, {10, 0}};

    // Moves every enemy according to its type and pattern, then checks it against the player and the follower.
    // sineTable is indexed by an angle in 0..255; adding 64 gives the quarter-phase value for the other axis.
    void updateEnemies() {
        // Scratch step values; only element 0 is used, by types 6 and 7.
        int[] newX = new int[5];
        int[] newY = new int[5];

        // Holds the getQuadrant result passed to spawnEnemyShots for the current shot.
        int quadrant = 0;
        for (int i = 0; i < objectCount; i++) {

            // Starts at 0 for every slot; type 3 uses it as the keyPressed column and type 6 as
            // the first phase flag, so both rely on it still being 0.
            int index = 0;
            // Slots more than 350 px beyond either side or more than a screen height above the top
            // or 260 px below the bottom are retired before moving.
            if (this.posX[i] < -350) {
                this.life[i] = 0;
            } else if (this.posX[i] > screenWidth + 350) {
                this.life[i] = 0;
            }
            if (this.posY[i] < -screenHeight) {
                this.life[i] = 0;
            } else if (this.posY[i] > screenHeight + 260) {
                this.life[i] = 0;
            }
            // Types 1, 11, 2 and 12 are stepped even when life is 0; the life checks in the
            // collision block keep such slots from scoring again.
            if (this.enemyType[i] == 1 || this.enemyType[i] == 11 || this.enemyType[i] == 2 || this.enemyType[i] == 12 || this.life[i] > 0) {
                switch (this.enemyType[i]) {

                    case 100:


                        // Stage follows lost life in steps of 100, for example life 250 gives (500
                        // - 250) / 100 = 2 and life 150 gives 3; once the stage is 4 or more it is
                        // no longer recomputed.
                        if(subTypes[i]<4) {
                            // Life 100 or less yields stage 4, which sets chargeLevel once.
                            subTypes[i] = (500 - life[i]) / 100;

                            if (subTypes[i] == 4) {
                                chargeLevel = 101;
                            }
                        }


                        break;
                    case 101:
                        // Scrolls left 4 px a frame and retires once more than 70 px past the left
                        // edge.
                        posX[i] -= 4;
                        if (posX[i] < -70) {
                            life[i] = 0;
                        }

                        break;
                    case 1:
                    case 11:
                        // Variants 2, 3, 5, 6 and 1 run a per-slot path; variants 0 and 4 take the
                        // shared group path in the else branch.
                        if (this.subTypes[i] != 4 && this.subTypes[i] != 0) {
                            if (this.subTypes[i] == 3 || this.subTypes[i] == 2 || this.subTypes[i] == 5) {
                                // Variant 5 fixes its vertical mirror during the entry phase:
                                // hitTimers becomes 1 when the player is at y 130 or lower on
                                // screen, otherwise -1, and it multiplies every later y step.
                                if (this.subTypes[i] == 5 && this.activeFlags[i][0]) {
                                    if (playerY >= 130) {
                                        this.hitTimers[i] = 1;
                                    } else {
                                        this.hitTimers[i] = -1;
                                    }
                                }

                                if (this.activeFlags[i][0]) {
                                    // Entry phase: straight steps from enemyPaths[i][0] until x
                                    // passes 20, then the arc phase starts at angle 64.
                                    this.posX[i] += this.enemyPaths[i][0][0];
                                    this.posY[i] += this.enemyPaths[i][0][1] * this.hitTimers[i];
                                    if (this.posX[i] > 20) {
                                        this.activeFlags[i][0] = false;
                                        this.activeFlags[i][1] = true;
                                        this.enemyPaths[i][1][0] = 64;
                                        this.enemyPaths[i][1][1] = 64;
                                    }
                                } else if (this.activeFlags[i][1]) {
                                    // Arc phase: the angle drops by 2 a frame and each step is the
                                    // sineTable entry shifted right by 13 bits; from 64 it falls
                                    // below 10 after 28 frames (64 - 56 = 8).
                                    this.enemyPaths[i][1][0] -= 2;
                                    this.posX[i] += game.sineTable[(this.enemyPaths[i][1][0] + 256) & 0xFF] >> 12 >> 1;
                                    this.posY[i] += (game.sineTable[(this.enemyPaths[i][1][0] + 256 + 64) & 0xFF] >> 12 >> 1) * this.hitTimers[i];
                                    if (this.enemyPaths[i][1][0] < 10) {
                                        this.activeFlags[i][1] = false;
                                        this.activeFlags[i][2] = true;

                                        // Only a slot with groupPosition 0 picks the exit direction and
                                        // calls aimByHeight; other slots reuse whatever
                                        // exitDirX, aimDx and aimDy hold at that point.
                                        if (this.groupPosition[i] == 0) {
                                            if (this.posX[i] < this.playerX) {
                                                this.exitDirX = -1;
                                            } else {
                                                this.exitDirX = 1;

                                            }
                                            this.aimByHeight(this.posX[i], this.posY[i], this.subTypes[i], 0);
                                        }
                                        // Exit velocity is twice aimDx signed by exitDirX,
                                        // with aimDy as the y step; for example aimDx 3 with
                                        // the enemy right of the player gives x +6.
                                        this.enemyPaths[i][1][0] = this.aimDx * 2 * this.exitDirX;
                                        this.enemyPaths[i][1][1] = this.aimDy;
                                    }

                                } else {
                                    if (this.activeFlags[i][2]) {
                                        // Exit phase keeps the velocity fixed, so the slot flies
                                        // straight until the bounds check retires it.
                                        this.posX[i] += this.enemyPaths[i][1][0];
                                        this.posY[i] += this.enemyPaths[i][1][1];
                                    }
                                }
                            } else if (this.subTypes[i] == 1) {
                                if ((((this.posY[i] < 0) && (this.colOffsets[i] == -1))
                                        || ((this.posY[i] > screenHeight) && (this.colOffsets[i] == 1))) && this.activeFlags[i][0]) {
                                    this.posY[i] = this.posY[i] + this.enemyPaths[i][0][1];
                                }
                                // Once on screen the heading turns by 2 a frame in the direction
                                // of colOffsets, and it moves along the sineTable direction for
                                // that heading.
                                if ((((this.posY[i] >= 0) && (this.colOffsets[i] == -1))
                                        || ((this.posY[i] <= screenHeight) && (this.colOffsets[i] == 1))) && this.activeFlags[i][0]) {

                                    this.enemyPaths[i][0][0] = this.enemyPaths[i][0][0] + (this.colOffsets[i] * 2);
                                    // Turning down past 197: if the enemy is left of the player it
                                    // breaks into a straight exit, otherwise the heading is
                                    // clamped at 197 so it keeps flying on that line until it is.
                                    if ((this.colOffsets[i] == -1) && (this.enemyPaths[i][0][0] < 197)) {
                                        if (this.posX[i] < this.playerX) {
                                            aimByHeight(this.posX[i], this.posY[i], this.subTypes[i], 0);

                                            this.enemyPaths[i][1][0] = (this.aimDx * 2) * -1;
                                            this.enemyPaths[i][1][1] = this.aimDy;
                                            this.activeFlags[i][0] = false;
                                            this.activeFlags[i][2] = true;
                                        } else {
                                            this.enemyPaths[i][0][0] = 197;
                                        }
                                    }
                                    // Mirror of the case above for colOffsets 1, with the heading
                                    // held at 187.
                                    if ((this.colOffsets[i] == 1) && (this.enemyPaths[i][0][0] > 187)) {
                                        if (this.posX[i] < this.playerX) {
                                            aimByHeight(this.posX[i], this.posY[i], this.subTypes[i], 0);

                                            this.enemyPaths[i][1][0] = (this.aimDx * 2) * -1;
                                            this.enemyPaths[i][1][1] = this.aimDy;
                                            this.activeFlags[i][0] = false;
                                            this.activeFlags[i][2] = true;
                                        } else {
                                            this.enemyPaths[i][0][0] = 187;
                                        }
                                    }
                                    if (this.activeFlags[i][0]) {
                                        this.posX[i] += game.sineTable[(this.enemyPaths[i][0][0] + 256) & 0xFF] >> 12 >> 1;
                                        this.posY[i] += game.sineTable[(this.enemyPaths[i][0][0] + 256 + 64) & 0xFF] >> 12 >> 1;
                                    }
                                } else {
                                    if (this.activeFlags[i][2]) {
                                        this.posX[i] += this.enemyPaths[i][1][0];
                                        this.posY[i] += this.enemyPaths[i][1][1];
                                    }
                                }
                            } else if (this.subTypes[i] == 6) {
                                // Variant 6 mirrors variants 2 and 3 from the right: straight
                                // entry until x drops below 230, then an arc starting at angle
                                // 192.
                                if (this.activeFlags[i][0]) {
                                    this.posX[i] += this.enemyPaths[i][0][0];
                                    this.posY[i] += this.enemyPaths[i][0][1] * this.hitTimers[i];
                                    if (this.posX[i] < 230) {
                                        this.activeFlags[i][0] = false;
                                        this.activeFlags[i][1] = true;
                                        this.enemyPaths[i][1][0] = 192;
                                        this.enemyPaths[i][1][1] = 192;
                                    }
                                } else if (this.activeFlags[i][1]) {

                                    // The angle rises by 2 a frame and the arc ends once it
                                    // exceeds 250, which from 192 takes 30 frames (252).
                                    this.enemyPaths[i][1][0] += 2;
                                    this.posX[i] += game.sineTable[(this.enemyPaths[i][1][0] + 256) & 0xFF] >> 12 >> 1;
                                    this.posY[i] += (game.sineTable[(this.enemyPaths[i][1][0] + 256 + 64) & 0xFF] >> 12 >> 1) * this.hitTimers[i];
                                    if (this.enemyPaths[i][1][0] > 250) {
                                        this.activeFlags[i][1] = false;
                                        this.activeFlags[i][2] = true;
                                        if (this.groupPosition[i] == 0) {

                                            aimByHeight(this.posX[i], this.posY[i], this.subTypes[i], 0);

                                        }
                                        // The exit always heads left at twice aimDx, with aimDy
                                        // as the y step.
                                        enemyPaths[i][1][0] = -aimDx * 2;
                                        enemyPaths[i][1][1] = aimDy;
                                    }
                                } else if (this.activeFlags[i][2]) {
                                    this.posX[i] += this.enemyPaths[i][1][0];
                                    this.posY[i] += this.enemyPaths[i][1][1];
                                }
                            }
                        } else {
                            if (this.groupPosition[i] == 0) {
                                if (this.activeFlags[i][0]) {
                                    // The lead slot leaves phase 0 within 100 px of the player,
                                    // leaves phase 1 within 30 px, and leaves phase 2 once it is
                                    // more than 80 px ahead again.
                                    if (this.posX[i] - this.playerX < 100) {

                                        // Each change records the lead's x in anchors and writes
                                        // the next phase velocity into the shared enemyPaths row
                                        // of its group.
                                        this.anchors[this.colOffsets[i]][0] = this.posX[i];
                                        this.activeFlags[i][0] = false;
                                        this.activeFlags[i][1] = true;

                                        aimByHeight(this.posX[i], this.posY[i], this.subTypes[i], 0);

                                        this.enemyPaths[this.colOffsets[i]][1][0] = this.aimDx;
                                        this.enemyPaths[this.colOffsets[i]][1][1] = aimDy;
                                    }
                                } else if (this.activeFlags[i][1]) {
                                    if (this.posX[i] - this.playerX < 30) {
                                        this.anchors[this.colOffsets[i]][1] = this.posX[i];
                                        this.activeFlags[i][1] = false;
                                        this.activeFlags[i][2] = true;

                                        aimByHeight(this.posX[i], this.posY[i], this.subTypes[i], 1);

                                        this.enemyPaths[this.colOffsets[i]][2][0] = this.aimDx * 2;
                                        this.enemyPaths[this.colOffsets[i]][2][1] = aimDy * 2;
                                    }
                                } else if (this.activeFlags[i][2]) {

                                    if (this.posX[i] - this.playerX > 80) {

                                        aimDy = 0;
                                        this.anchors[this.colOffsets[i]][2] = this.posX[i];
                                        this.enemyPaths[this.colOffsets[i]][3][0] = this.aimDx * 2;
                                        this.enemyPaths[this.colOffsets[i]][3][1] = aimDy * 2;
                                        this.activeFlags[i][2] = false;
                                        this.activeFlags[i][3] = true;
                                    }
                                }
                            }

                            // Every slot adds the velocity of its active phase from the group row,
                            // so the lead and followers move alike.
                            for (index = 0; index < 4; index++) {
                                if (this.activeFlags[i][index]) {
                                    this.posX[i] += this.enemyPaths[this.colOffsets[i]][index][0];
                                    this.posY[i] += this.enemyPaths[this.colOffsets[i]][index][1];

                                    // Followers change phase on crossing the lead's recorded x:
                                    // leftward past anchors 0 and 1, rightward past anchor 2.
                                    if ((this.anchors[this.colOffsets[i]][index] > this.posX[i]) && (this.groupPosition[i] != 0) && (index < 2)) {
                                        this.activeFlags[i][index] = false;
                                        this.activeFlags[i][index + 1] = true;
                                    }
                                    if ((this.anchors[this.colOffsets[i]][index] < this.posX[i]) && (this.groupPosition[i] != 0) && (index == 2)) {
                                        this.activeFlags[i][index] = false;
                                        this.activeFlags[i][index + 1] = true;
                                    }
                                }
                            }
                        }

                        // Cycles frames 0, 1, 2.
                        this.enemyFrame[i]++;
                        if (this.enemyFrame[i] > 2) {
                            this.enemyFrame[i] = 0;
                        }
                        break;
                    case 2:
                    case 12:

                        // Variants 4, 5 and 6 move in a straight line; the others run a straight
                        // entry followed by two arc phases.
                        if ((this.subTypes[i] != 4) && (this.subTypes[i] != 5) && (this.subTypes[i] != 6)) {
                            if (this.activeFlags[i][0]) {
                                this.posX[i] += this.params[i][0];
                                this.posY[i] += this.params[i][1];

                                // Entry ends when variants 0 and 2 reach the screen's right edge
                                // or variant 1 reaches mid-screen.
                                if (((this.posX[i] <= screenWidth) && (this.subTypes[i] == 0))
                                        || ((this.posX[i] >= screenWidth / 2) && (this.subTypes[i] == 1))
                                        || ((this.posX[i] <= screenWidth) && (this.subTypes[i] == 2))) {
                                    this.activeFlags[i][0] = false;
                                    this.activeFlags[i][1] = true;
                                }
                            } else {
                                if (this.activeFlags[i][1]) {
                                    // Variant 0 turns its angle up by 1 a frame while left of x
                                    // 220; past 255 it resets to 0 and the next phase starts.
                                    if ((this.posX[i] < 220) && (this.subTypes[i] == 0)) {
                                        this.params[i][2]++;
                                        if (this.params[i][2] > 255) {
                                            this.activeFlags[i][1] = false;
                                            this.activeFlags[i][2] = true;
                                            this.params[i][2] = 0;
                                        }
                                    } else {
                                        // Variant 1 turns the opposite way while right of x 20;
                                        // below 0 it restarts at 255.
                                        if ((this.posX[i] > 20) && (this.subTypes[i] == 1)) {
                                            this.params[i][2]--;
                                            if (this.params[i][2] < 0) {
                                                this.activeFlags[i][1] = false;
                                                this.activeFlags[i][2] = true;
                                                this.params[i][2] = 255;
                                            }
                                        } else if (this.subTypes[i] == 2) {

                                            // Variant 2 turns down from its current angle until it
                                            // is below 140, then restarts at 255.
                                            this.params[i][2]--;
                                            if (this.params[i][2] < 140) {
                                                this.activeFlags[i][1] = false;
                                                this.activeFlags[i][2] = true;
                                                this.params[i][2] = 255;
                                            }

                                        }
                                    }
                                } else {
                                    if (this.activeFlags[i][2]) {
                                        if (this.subTypes[i] == 0) {
                                            // From 0 at 2 a step, the angle passes 204 after 103
                                            // frames (206) and is then held at 180, ending the
                                            // turn.
                                            this.params[i][2] += 2;
                                            if (this.params[i][2] > 204) {
                                                this.activeFlags[i][2] = false;
                                                this.activeFlags[i][3] = true;
                                                this.params[i][2] = 180;
                                            }
                                        } else if (this.subTypes[i] == 1) {
                                            // From 255 at 2 a step, the angle drops below 50 after
                                            // 103 frames (49) and is held at 48.
                                            this.params[i][2] -= 2;
                                            if (this.params[i][2] < 50) {
                                                this.activeFlags[i][2] = false;
                                                this.activeFlags[i][3] = true;
                                                this.params[i][2] = 48;
                                            }
                                        } else if (this.subTypes[i] == 2) {

                                            // Variant 2 turns only on even frames; from 255 it
                                            // falls below 198 after 58 steps, about 116 frames,
                                            // and is held at 200.
                                            if (this.frameCounter % 2 == 0) {
                                                this.params[i][2]--;

                                            }
                                            if (this.params[i][2] < 198) {
                                                this.activeFlags[i][2] = false;
                                                this.activeFlags[i][3] = true;
                                                this.params[i][2] = 200;
                                            }

                                        }
                                    }
                                }
                            }
                            // After entry, each frame adds a sineTable step for the current angle
                            // shifted right by 14 bits, half the speed of the type 1 arcs, with
                            // colOffsets mirroring the y part.
                            if (this.activeFlags[i][0] == false) {
                                this.posX[i] += game.sineTable[(this.params[i][2] + 256) & 0xFF] >> 12 >> 1 >> 1;
                                this.posY[i] += (game.sineTable[(this.params[i][2] + 256 + 64) & 0xFF] >> 12 >> 1 >> 1) * this.colOffsets[i];
                            }
                        } else {
                            this.posX[i] += this.params[i][0];
                            this.posY[i] += this.params[i][1];
                        }
                        this.enemyFrame[i]++;
                        // Alternates frames 0 and 1.
                        if (this.enemyFrame[i] >= 2) {
                            this.enemyFrame[i] = 0;
                        }
                        // Variant 1 travels rightward and retires past x 270; the others retire
                        // more than 80 px past the left edge.
                        if ((this.subTypes[i] == 0) || (this.subTypes[i] == 2) || (this.subTypes[i] == 4) || (this.subTypes[i] == 5) || (this.subTypes[i] == 6)) {
                            if (this.posX[i] < -80) {
                                this.life[i] = 0;
                            }
                        } else if ((this.subTypes[i] == 1) && (this.posX[i] > 270)) {
                            this.life[i] = 0;
                        }
                        break;
                    case 3:
                        if (((this.subTypes[i] == 0) || (this.subTypes[i] == 2)) && (this.keyPressed[i][index] == false)) {
                            if (180 < this.posX[i]) {
                                this.posX[i] += this.params[i][0];
                                this.posY[i] += this.params[i][1];
                                this.keyPressed[i][index] = false;
                            } else {
                                this.keyPressed[i][index] = true;
                            }
                        } else if (this.subTypes[i] == 1) {
                            // Variant 1 with colOffsets 1 moves until its y reaches params[i][2];
                            // with -1 it moves until within params[i][2] of the bottom, using a
                            // mirrored y step.
                            if ((this.colOffsets[i] == 1) && (this.keyPressed[i][index] == false)) {
                                if (this.params[i][2] > this.posY[i]) {
                                    this.posX[i] += this.params[i][0];
                                    this.posY[i] += this.params[i][1];
                                    this.keyPressed[i][index] = false;
                                } else {
                                    this.keyPressed[i][index] = true;
                                }
                            } else {
                                if ((this.colOffsets[i] == -1) && (this.keyPressed[i][index] == false)) {
                                    if (screenHeight - this.params[i][2] < this.posY[i]) {
                                        this.posX[i] += this.params[i][0];
                                        this.posY[i] += this.params[i][1] * this.colOffsets[i];
                                        this.keyPressed[i][index] = false;
                                    } else {
                                        this.keyPressed[i][index] = true;
                                    }
                                }
                            }
                        }

                        if ((((this.subTypes[i] == 2) || (this.subTypes[i] == 0)) && (this.keyPressed[i][index]))
                                || ((this.subTypes[i] == 1) && (this.keyPressed[i][index]))) {
                            // Counter params[i][3] drives a cycle: below 90 it moves, from 90 to
                            // 112 it pauses, and at 113 it resets so the next count is 1.
                            if (this.params[i][3] < 90) {
                                this.yJitter[0] = this.nextRandom(6);
                                this.yJitter[1] = this.jitterSteps[this.nextRandom(6)];
                                if (this.activeFlags[i][0]) {
                                    this.posX[i] += -this.nextRandom(4);
                                    // Adds one of the two buffered jitter values to y while
                                    // drifting left by a random amount, until x falls below 120.
                                    this.posY[i] += this.yJitter[this.nextRandom(1)];
                                    if (this.posX[i] < 120) {
                                        this.activeFlags[i][0] = false;
                                        this.activeFlags[i][1] = true;
                                    }
                                } else {
                                    if (this.activeFlags[i][1]) {
                                        // Closes on the player's height 2 px a frame and switches
                                        // to the rightward run once within 15 px.
                                        if (this.posY[i] > this.playerY) {
                                            this.posY[i] -= 2;
                                        } else if (this.posY[i] < this.playerY) {
                                            this.posY[i] += 2;
                                        }
                                        if ((this.posY[i] > this.playerY - 15) && (this.posY[i] < this.playerY + 15)) {
                                            this.activeFlags[i][1] = false;
                                            this.activeFlags[i][2] = true;
                                        }
                                    } else if (this.activeFlags[i][2]) {
                                        this.posX[i] += 4;
                                        this.posY[i] += this.yJitter[this.nextRandom(1)];
                                    }
                                }
                            } else if (this.params[i][3] > 112) {
                                this.params[i][3] = 0;
                            }
                            ++this.params[i][3];
                        }
                        this.enemyFrame[i]++;
                        if (this.enemyFrame[i] > 2) {
                            this.enemyFrame[i] = 0;
                        }
                        // Fires when the cycle counter reaches 67, only while held and within the
                        // visible x range.
                        if ((this.params[i][3] % 67 == 0) && (this.keyPressed[i][index]) && (((this.posX[i] < screenWidth) && (this.posX[i] > -30)))) {
                            quadrant = getQuadrant(this.playerX, this.playerY, this.posX[i], this.posY[i]);

                            // hitTimers[i] is rewritten before each of the three spawnEnemyShots calls,
                            // so each call sees 10, 11 or 13 if it reads it; it is left at 10.
                            this.hitTimers[i] = 10;
                            this.spawnEnemyShots(this.posX[i], this.posY[i], quadrant, i);
                            this.hitTimers[i] = 11;
                            this.spawnEnemyShots(this.posX[i], this.posY[i], quadrant, i);
                            this.hitTimers[i] = 13;
                            this.spawnEnemyShots(this.posX[i], this.posY[i], quadrant, i);
                            this.hitTimers[i] = 10;
                        }

                        // Retires once it has run right past x 280.
                        if (this.posX[i] > 280) {
                            this.life[i] = 0;
                        }
                        break;
                    case 4:
                        byte[] moveSigns;
                        // The y signs of all four side moves are mirrored when the stored start
                        // height for this variant lies below mid-screen.
                        if (this.sceneData[3][this.subTypes[i]][0] > screenHeight / 2) {
                            byte[] signsBelow = {-1, -1, 1, -1, 1, 1, -1, 1};
                            moveSigns = signsBelow;
                        } else {
                            byte[] signsAbove = {1, 1, -1, 1, -1, -1, 1, -1};
                            moveSigns = signsAbove;
                        }
                        // Per-phase speeds for phases 1 to 4.
                        byte[] phaseSpeeds = {3, 4, 2, 1};
                        if (this.activeFlags[i][0]) {
                            // Enters with speed params[i][0] until x passes params[i][1]; variant
                            // 1 then starts at phase 2, the others at phase 1, with speed reset to
                            // 0.
                            this.posX[i] += this.params[i][0];
                            if (this.posX[i] < this.params[i][1]) {
                                this.activeFlags[i][0] = false;
                                if (this.subTypes[i] == 1) {
                                    this.activeFlags[i][2] = true;
                                } else {
                                    this.activeFlags[i][1] = true;
                                }
                                this.params[i][0] = 0;
                            }
                            // One shot fires as the enemy crosses the 4 px band just inside the
                            // right edge during entry.
                            if ((this.posX[i] > screenWidth - 8) && (this.posX[i] < screenWidth - 4) && (this.activeFlags[i][0])) {
                                quadrant = getQuadrant(this.playerX, this.playerY, this.posX[i], this.posY[i]);
                                this.spawnEnemyShots(this.posX[i], this.posY[i], quadrant, i);
                            }
                        } else if (this.activeFlags[i][5] == false) {
                            if (this.frameCounter % 2 == 0) {
                                for (index = 1; index < 5; index++) {
                                    if (this.activeFlags[i][index]) {
                                        // The move uses the speed from the previous update before
                                        // it is replaced, so the first update of each phase moves
                                        // 0; y steps are doubled.
                                        this.posX[i] += (this.params[i][0] * moveSigns[(index - 1) * 2]);
                                        this.posY[i] += (this.params[i][0] * moveSigns[((index - 1) * 2) + 1] * 2);
                                        this.params[i][0] = phaseSpeeds[index - 1];

                                        // colOffsets accumulates speed, so a phase with speed 3
                                        // ends after 17 updates (51 exceeds 50).
                                        this.colOffsets[i] += this.params[i][0];
                                        if (this.colOffsets[i] > 50) {
                                            this.activeFlags[i][index] = false;
                                            // After phase 4 the walk wraps back to phase 1, giving
                                            // a repeating four-sided loop.
                                            if (index == 4) {
                                                index = 0;
                                            }
                                            this.activeFlags[i][index + 1] = true;
                                            this.colOffsets[i] = 0;
                                            this.params[i][0] = 0;
                                        }
                                        // Only the first active phase is stepped per update.
                                        break;
                                    }
                                }
                                // Counts loop updates, which happen on even frames only; after 201
                                // of them, about 400 frames, the slot switches to falling away.
                                hitTimers[i]++;
                                if (hitTimers[i] > 200) {
                                    hitTimers[i] = 0;
                                    activeFlags[i][5] = true;
                                }
                                // This test sits inside the even-frame block, so shots come only
                                // when frameCounter is a multiple of 154.
                                if ((this.frameCounter % 77 == 0) && ((this.posX[i] < screenWidth + 10) && (this.posX[i] > -30))) {
                                    quadrant = getQuadrant(this.playerX, this.playerY, this.posX[i], this.posY[i]);
                                    this.spawnEnemyShots(this.posX[i], this.posY[i], quadrant, i);
                                }
                            }
                        } else if (this.activeFlags[i][5]) {
                            // Falls down-left and retires once 20 px below the screen.
                            this.posX[i] -= 2;
                            this.posY[i] += 4;
                            if (this.posY[i] > screenHeight + 20) {
                                this.life[i] = 0;
                            }
                        }
                        if (this.frameCounter % 2 == 0) {
                            this.enemyFrame[i]++;
                            if (this.enemyFrame[i] >= 2) {
                                this.enemyFrame[i] = 0;
                            }
                        }
                        break;
                    case 5:
                        this.posX[i] += this.params[i][0];
                        this.posY[i] += this.params[i][1];

                        // Toggles between frames 0 and 1, stepping on every third frame.
                        if (this.frameCounter % 3 == 0) {
                            this.enemyFrame[i]++;
                        }
                        this.enemyFrame[i] &= 1;
                        break;
                    case 6:
                        // Eight direction pairs for random turns, scaled by 2 when used.
                        int[][] directions = {{1, 0}, {0, 1}, {1, 1}, {-1, 0}, {0, -1}, {-1, -1}, {1, -1}, {-1, 1}};
                        if (this.activeFlags[i][index]) {
                            newX[0] = this.params[i][0];
                            newY[0] = 0;
                            // Entry uses params[i][0] for x until x passes params[i][1]; then
                            // params are reused as the wander velocity, starting at (-2, 0).
                            if (this.posX[i] < this.params[i][1]) {
                                this.activeFlags[i][0] = false;
                                this.activeFlags[i][1] = true;
                                this.params[i][0] = -2;
                                this.params[i][1] = 0;
                            }
                        } else if (this.activeFlags[i][1]) {
                            // Wander reverses velocity at x 100, the right edge, y 10 and 20 px
                            // above the bottom.
                            if (this.posX[i] < 100) {
                                this.params[i][0] = 2;
                            } else if (this.posX[i] > screenWidth) {
                                this.params[i][0] = -2;
                            }
                            if (this.posY[i] < 10) {
                                this.params[i][1] = 2;
                            } else if (this.posY[i] > screenHeight - 20) {
                                this.params[i][1] = -2;
                            }
                            // Every 50 frames a random direction is taken; after the sixth turn
                            // (hitTimers over 5) it starts leaving rightward at 2 px a frame.
                            if (this.frameCounter % 50 == 0) {
                                int turn = this.nextRandom(7);
                                this.params[i][0] = directions[turn][0] * 2;
                                this.params[i][1] = directions[turn][1] * 2;
                                this.hitTimers[i]++;
                                if (this.hitTimers[i] > 5) {
                                    this.activeFlags[i][1] = false;
                                    this.activeFlags[i][2] = true;
                                    this.params[i][0] = 2;

                                }
                            }
                            newY[0] = this.params[i][1];
                        } else if (this.activeFlags[i][2]) {

                            // While leaving, it moves vertically away from mid-screen: down when
                            // in the lower half, up otherwise.
                            if (this.posY[i] >= screenHeight / 2) {

                                this.params[i][1] = 2;

                            } else {

                                this.params[i][1] = -2;

                            }
                            newY[0] = this.params[i][1];
                        }


                        this.posX[i] += this.params[i][0];
                        this.posY[i] += newY[0];
                        if (this.frameCounter % 3 == 0) {
                            this.enemyFrame[i]++;
                            if (this.enemyFrame[i] >= 5) {
                                this.enemyFrame[i] = 0;
                            }

                            // params[i][2] counts 0 to 39 on every third frame and a shot fires at
                            // 0, so at most once every 120 frames while on screen.
                            if ((this.params[i][2] <= 0) && ((this.posX[i] < screenWidth) && (this.posX[i] > -30))) {
                                this.spawnEnemyShots(this.posX[i], this.posY[i], 0, i);
                            }
                            this.params[i][2]++;
                            if (this.params[i][2] >= 40) {
                                this.params[i][2] = 0;
                            }
                        }
                        // One shot fires as the enemy crosses the band 6 to 10 px inside the right
                        // edge during entry.
                        if ((this.posX[i] > (screenWidth) - 10) && (this.posX[i] < (screenWidth) - 6) && (this.activeFlags[i][0])) {
                            this.spawnEnemyShots(this.posX[i], this.posY[i], 0, i);
                        }
                        break;
                    case 7:
                        newX[0] = this.params[i][0];
                        newY[0] = this.params[i][1];
                        switch (this.subTypes[i]) {
                            case 0:
                            case 1:
                                // Variants 0 and 1 bounce in y between params[i][2] and half a
                                // screen below it, with colOffsets holding the direction.
                                if (this.colOffsets[i] > 0) {
                                    if (this.posY[i] - this.params[i][2] > (screenHeight / 2) - 1) {
                                        this.colOffsets[i] = -this.colOffsets[i];
                                    }
                                    newY[0] = this.params[i][1];
                                } else if (this.colOffsets[i] < 0) {
                                    if (this.posY[i] - this.params[i][2] < 0) {
                                        this.colOffsets[i] = -this.colOffsets[i];
                                    }
                                    newY[0] = -this.params[i][1];
                                }
                                break;
                            case 2:
                                newX[0] = this.params[i][0];
                                newY[0] = this.params[i][1];
                                break;
                            case 3:
                            case 4:
                                // Variants 3 and 4 mirror this, bouncing between params[i][2] and
                                // half a screen above it.
                                if (this.colOffsets[i] < 0) {
                                    if ((-this.posY[i] + this.params[i][2]) > (screenHeight / 2) - 1) {
                                        this.colOffsets[i] = -this.colOffsets[i];
                                    }
                                    newY[0] = this.params[i][1];
                                } else if (this.colOffsets[i] > 0) {
                                    if (-this.posY[i] + this.params[i][2] < 0) {
                                        this.colOffsets[i] = -this.colOffsets[i];
                                    }
                                    newY[0] = -this.params[i][1];
                                }
                                break;
                            default:
                                break;
                        }
                        this.enemyFrame[i]++;
                        // Cycles frames 0 to 4.
                        if (this.enemyFrame[i] > 4) {
                            this.enemyFrame[i] = 0;
                        }

                        this.posX[i] += newX[0];
                        this.posY[i] += newY[0];
                        break;
                    case 8:

                        index = 2;

                        // Default steps are params[i][2] for x and params[i][3] for y; the variant
                        // logic zeroes one of them to lock an axis.
                        int stepX = this.params[i][2];
                        int stepY = this.params[i][3];
                        if ((this.subTypes[i] == 0) || (this.subTypes[i] == 5)) {
                            // Variants 0 and 5 move only horizontally until left of x 120; then
                            // the offset of y from params[i][0] compared with params[i][1] decides
                            // which axis stops.
                            if (this.posX[i] < 120) {
                                switch (this.subTypes[i]) {
                                    case 0:
                                        if (this.posY[i] - this.params[i][0] > this.params[i][1]) {
                                            stepX = 0;
                                        } else {
                                            stepY = 0;
                                        }
                                        break;
                                    case 5:
                                        if (this.posY[i] - this.params[i][0] < this.params[i][1]) {
                                            stepX = 0;
                                        } else {
                                            stepY = 0;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                stepY = 0;
                            }
                        } else if ((this.subTypes[i] == 1) || (this.subTypes[i] == 3) || (this.subTypes[i] == 4)) {
                            // Variants 1 and 4 apply the same choice on the right half of the
                            // screen and lock y on the left half.
                            if (this.posX[i] > screenWidth / 2) {
                                switch (this.subTypes[i]) {
                                    case 1:
                                        if (this.posY[i] - this.params[i][0] > this.params[i][1]) {
                                            stepX = 0;
                                        } else {
                                            stepY = 0;
                                        }
                                        break;
                                    case 4:
                                        if (this.posY[i] - this.params[i][0] < this.params[i][1]) {
                                            stepX = 0;
                                        } else {
                                            stepY = 0;
                                        }
                                        break;

                                }
                            } else if (this.posX[i] < screenWidth / 2) {
                                stepY = 0;
                            }
                        } else {
                            if (this.subTypes[i] == 2) {
                                if (this.activeFlags[i][index - 2]) {
                                    if (this.posX[i] < screenWidth / 2) {
                                        if (this.playerY > this.posY[i]) {
                                            this.colOffsets[i] = -1;
                                        } else {
                                            this.colOffsets[i] = 1;
                                        }
                                        this.activeFlags[i][index - 2] = false;
                                        this.activeFlags[i][index - 1] = true;
                                        this.hitTimers[i] = 192;
                                    }
                                } else if (this.activeFlags[i][index - 1]) {
                                    // Arc step from sineTable at angle hitTimers[i], which starts
                                    // at 192 and drops by 8 a frame until below 64, 17 frames
                                    // later (56).
                                    stepX = game.sineTable[(this.hitTimers[i] + 256) & 0xFF] >> 12 >> 1;
                                    stepY = (game.sineTable[(this.hitTimers[i] + 256 + 64) & 0xFF] >> 12 >> 1) * this.colOffsets[i];
                                    this.hitTimers[i] -= 8;
                                    if (this.hitTimers[i] < 64) {
                                        this.activeFlags[i][index - 1] = false;
                                        this.activeFlags[i][index] = true;
                                    }
                                } else if (this.activeFlags[i][index]) {
                                    // After the arc only the x component at the final angle is
                                    // applied.
                                    stepY = 0;
                                    stepX = game.sineTable[(this.hitTimers[i] + 256) & 0xFF] >> 12 >> 1;
                                }
                            }
                        }
                        this.posX[i] += stepX;
                        this.posY[i] += stepY;
                        if (this.frameCounter % 3 == 0) {
                            this.enemyFrame[i]++;
                            // Toggles between frames 0 and 1, stepping on every third frame.
                            this.enemyFrame[i] = this.enemyFrame[i] & 1;
                        }
                        break;
                    case 9:
                        if ((this.posX[0] < screenWidth / 2) && (this.frameCounter % 2 == 0)) {
                            this.enemyFrame[i]++;
                            if (this.enemyFrame[i] > 6) {
                                this.enemyFrame[i] = 7;
                                this.posX[i] = -10;
                            } else if (this.enemyFrame[i] > -1) {
                                // The y position follows the path table entry for the current
                                // frame, offset by scrollY.
                                this.posY[i] = this.sceneData[8][0][this.enemyFrame[i]] - scrollY;
                                this.posX[i] -= 4;
                            }
                        }
                        break;
                    case 10:
                        if (pendingExit) {
                            life[i] = 0;
                            break;
                        }
                        this.posX[i] -= 4;
                        if (this.posX[i] < -10) {
                            life[i] = 0;
                        }
                        // Within 100 px of the player it starts its drop, switching state only
                        // from 0.
                        if ((this.posX[i] - this.playerX < 100) && (this.colOffsets[i] == 0)) {
                            this.colOffsets[i] = 1;
                        }
                        if (this.colOffsets[i] != 0) {
                            switch (this.colOffsets[i]) {
                                case 1:
                                    // State 1 adds back the 4 px per frame scroll, so the net
                                    // motion is straight down at 4 px; past y 80 it turns to state
                                    // 2, falling 6 px with frames 2 and 3.
                                    this.enemyFrame[i] = 1;
                                    this.posX[i] += 4;
                                    this.posY[i] += 4;
                                    break;
                                case 2:
                                    this.enemyFrame[i]++;
                                    if (this.enemyFrame[i] >= 4) {
                                        this.enemyFrame[i] = 2;
                                    }
                                    this.posY[i] += 6;
                                    break;
                                default:
                                    break;
                            }
                            if (this.posY[i] > 80) {
                                this.colOffsets[i] = 2;
                            }
                        }
                        break;
                    case 13:

                        if (this.activeFlags[i][0]) {
                            // Entry: once inside the right edge it climbs up-left until above y
                            // 60, then patrols vertically between y 60 and 30 px above the bottom
                            // at 2 px a frame.
                            if (this.posX[i] < screenWidth - 10) {
                                this.params[i][0] = -1;
                                this.params[i][1] = -4;
                            }
                            if (this.posY[i] < 60) {
                                this.activeFlags[i][0] = false;
                                this.activeFlags[i][1] = true;
                                this.params[i][0] = 0;
                                this.params[i][1] = 2;
                            }
                        } else {
                            if (this.activeFlags[i][1]) {
                                if (this.posY[i] > screenHeight - 30) {
                                    this.params[i][0] = 0;
                                    this.params[i][1] = -2;
                                }
                                if (this.posY[i] < 60) {
                                    this.params[i][0] = 0;
                                    this.params[i][1] = 2;
                                }
                                ++this.hitTimers[i];
                                if (this.hitTimers[i] == 70) {
                                    // The firing row is 2 when the player is more than 30 px below
                                    // the enemy, 1 within 30 px, and 0 when more than 30 px above.
                                    if ((this.playerY - 30) >= this.posY[i]) {
                                        this.fireRow = 2;
                                    } else if (((this.playerY - 30) < this.posY[i]) && ((this.playerY + 30) >= this.posY[i])) {
                                        this.fireRow = 1;
                                    } else if ((this.playerY + 30) < this.posY[i]) {
                                        this.fireRow = 0;
                                    }
                                }
                            }
                        }
                        // While the counter is above 70 the enemy holds still and calls spawnEnemyShots
                        // six times a frame, two heights for each of three motionTables entries;
                        // past 78 the counter restarts, so a burst runs from 71 to 79.
                        if (this.hitTimers[i] > 70) {
                            this.spawnEnemyShots(this.posX[i] - 20, this.posY[i], motionTables[1][this.fireRow][0], i);
                            this.spawnEnemyShots(this.posX[i] - 20, this.posY[i] + 10, motionTables[1][this.fireRow][0], i);
                            this.spawnEnemyShots(this.posX[i] - 20, this.posY[i], motionTables[1][this.fireRow][1], i);
                            this.spawnEnemyShots(this.posX[i] - 20, this.posY[i] + 10, motionTables[1][this.fireRow][1], i);
                            this.spawnEnemyShots(this.posX[i] - 20, this.posY[i], motionTables[1][this.fireRow][2], i);
                            this.spawnEnemyShots(this.posX[i] - 20, this.posY[i] + 10, motionTables[1][this.fireRow][2], i);
                            if (this.hitTimers[i] > 78) {
                                this.hitTimers[i] = 0;
                            }

                        } else {
                            this.posX[i] += this.params[i][0];
                            this.posY[i] += this.params[i][1];
                        }
                        break;
                    case 14:
                        // Moves only horizontally with params[i][0], alternating frames 0 and 1.
                        this.posX[i] += this.params[i][0];
                        this.enemyFrame[i]++;
                        if (this.enemyFrame[i] >= 2) {
                            this.enemyFrame[i] = 0;
                        }
                        break;
                    case 15:
                        if (this.activeFlags[i][0]) {
                            // Below x 150 it starts climbing at 4 px a frame with a random x drift
                            // each frame.
                            if ((this.posX[i]) < 150) {
                                this.activeFlags[i][0] = false;
                                this.activeFlags[i][1] = true;
                                this.params[i][1] = -4;
                            }
                        } else {
                            if (this.activeFlags[i][1]) {
                                this.params[i][0] = randomInRange(-1, 2);
                                // Within 10 px of the player's height it calls spawnEnemyShots once with
                                // 192 and starts a random run.
                                if (((this.posY[i] - this.playerY) < 10) && ((this.posY[i] - this.playerY) > -10)) {
                                    this.enemyFrame[i] = 1;
                                    this.spawnEnemyShots(this.posX[i] - 10, this.posY[i], 192, i);
                                    this.activeFlags[i][1] = false;
                                    this.activeFlags[i][2] = true;
                                    hitTimers[i] = 0;
                                }
                            } else {
                                if (this.activeFlags[i][2]) {
                                    ++this.hitTimers[i];
                                    if (this.hitTimers[i] > 8) {
                                        this.enemyFrame[i] = 0;
                                    }

                                    // Random velocity every frame, with x between the
                                    // randomInRange(1, 6) bounds and y between the
                                    // randomInRange(-2, 8) bounds.
                                    this.params[i][0] = randomInRange(1, 6);
                                    this.params[i][1] = randomInRange(-2, 8);
                                }


                            }
                        }
                        this.posX[i] += this.params[i][0];
                        this.posY[i] += this.params[i][1];
                        break;
                    case 16:
                        if (this.activeFlags[i][0]) {
                            // Entry wobbles y randomly until x drops below 160.
                            this.params[i][1] = randomInRange(-4, 4);
                            if ((this.posX[i]) < 160) {
                                this.activeFlags[i][0] = false;
                                this.activeFlags[i][1] = true;
                            }
                        } else {
                            if (this.activeFlags[i][1]) {
                                int ySign = 1;
                                // Right of x 60 the y direction points toward the player; at or
                                // left of x 60 it always moves down.
                                if (this.posX[i] > 60) {
                                    if (this.posY[i] > this.playerY) {
                                        ySign = -1;
                                    } else {
                                        ySign = 1;
                                    }
                                }
                                this.params[i][0] = -randomInRange(2, 6);
                                this.params[i][1] = (randomInRange(2, 8) * ySign);
                            }
                        }
                        // Frame follows x: 1 from 200 to 219, 2 from 130 to 199, 3 below 130, and
                        // the frame is kept at 220 or more.
                        if ((this.posX[i]) < 220 && (this.posX[i]) >= 200) {
                            this.enemyFrame[i] = 1;
                        } else if ((this.posX[i]) >= 130 && (this.posX[i] < 200)) {
                            this.enemyFrame[i] = 2;
                        } else if ((this.posX[i]) < 130) {
                            this.enemyFrame[i] = 3;
                        }
                        this.posX[i] += this.params[i][0];
                        this.posY[i] += this.params[i][1];

                        break;
                    default:
                        break;
                }


                // Types 100 and 101 never collide; all others are tested unless game.stateArray[1]
                // is 301.
                if ((game.stateArray[1] != 301) && (this.enemyType[i] != 100) && (this.enemyType[i] != 101)) {

                    // The enemy box uses half its sizes entry, and the player box is 14 by 14
                    // centred on the player.
                    if (rectsOverlap(this.posX[i], this.posY[i], sizes[this.enemyType[i] - 1][0] / 2, sizes[this.enemyType[i] - 1][1] / 2, this.playerX - 7, this.playerY - 7, 14, 14)) {

                        // Requires the slot to still be alive, so a slot already retired this
                        // frame is neither damaged twice nor shown twice.
                        if ((this.life[i] > 0) && (this.actionState == 0)) {
                            this.life[i] = 0;
                            takeDamage(contactDamage[this.enemyType[i] - 1][0]);
                            spawnSparks(this.posX[i], this.posY[i]);
                        }

                    }


                    // Follower hits use a 20 by 20 box and retire the enemy without calling
                    // takeDamage.
                    if (rectsOverlap(this.posX[i], this.posY[i], sizes[this.enemyType[i] - 1][0] / 2, sizes[this.enemyType[i] - 1][1] / 2, this.followX - 10, this.followY - 10, 20, 20)) {

                        if ((this.life[i] > 0) && (this.canHitTarget)) {
                            this.life[i] = 0;

                            spawnSparks(this.posX[i], this.posY[i]);
                        }

                    }

                }
            }
        }

    }
    /*
     * Runs the in-play part of the game. Enemy shots live in a pool of 512 bullet slots and item drops
     * in a pool of 128 item slots, each held as parallel arrays indexed by slot, with a flag array
     * marking which slots are live. spawnEnemyShots, spawnItems and spawnItem each fill the first free slot
     * they find, and quietly skip the spawn when none is free. Each frame, updateEnemyBullets and
     * updateItems move the live slots, test them against a box around playerX/playerY, apply damage or
     * rewards and free slots that leave the screen; drawBullets and drawItems then render what
     * remains. frameCounter paces movement and animation in all of them, and collisions only count
     * while actionState is 0.
     */


int stepCount = 0;
// Sprite frame index of each bullet
int[] bulletFrames;
/**
 * Mode 11 stores one table here of twelve x,y pairs, one for each sprite in a copy.
 */
int[][][] hudTiles;
int[] spriteX;
int[] spriteY;
int[] spriteAlive;
int[] spriteKind;
int[] dialogIds;
int[] dialogTimers;
/**
 * setLevel always ends by setting this to 0, whatever its case assigned.
 */
int creditsTimer;
int countdown;
// Hitbox width and height per item type
byte[][] itemDropSizes = {{20, 15}, {25, 15}, {15, 15}, {20, 20}, {12, 12}, {12, 12}, {12, 12}, {10, 10}, {10, 10}, {10, 10},
        {30, 30}, {30, 30}, {30, 30}, {30, 30}, {30, 30}, {30, 30}};
/**
 * Only element 0 is used here, as the current step 0 to 7 of the pickup flash.
 */
int[] flashStep = new int[5];
// First sprite index per item type
byte[] itemFrameStarts = {0, 2, 3, 4, 5, 6, 7, 8, 12, 16, 20, 2, 2, 32, 39, 2, 44};
// Hitbox size per bullet kind
byte[] shotHitSizes = {7, 11};

// Spawns the shots of the given enemy at the given screen position
// aim: types 3 and 4 pass a getQuadrant result and type 6 passes 0, all unread here;
// types 13 and 15 pass a sineTable angle, and types 2 and 12 read it as a row code.
void spawnEnemyShots(int screenX, int screenY, int aim, int enemyIndex) {
    int zone = 0;
    // Stays 0, so enemy types 2 and 12 always read from motionTables[0].
    int pairSet = 0;
    // -1 means no free bullet slot has been found yet. The multi-shot cases keep this value
    // between rescans.
    int slot = -1;
    // Only enemy types 2, 12, 3, 4, 6, 13 and 15 fire; any other type spawns nothing.
    switch (this.enemyType[enemyIndex]) {
        case 2:
        case 12: {
            if (this.enemyType[enemyIndex] == 2 || this.enemyType[enemyIndex] == 12) {
                pairSet = 0;
            }
            int speedY;
            // Aims 1, 2, 5, 7, 9, 10, 13 and 14 take the else branch, which fires with a negated
            // Y velocity. All other aims fire with the table value as it is.
            if (aim != 1
                    && aim != 2
                    && aim != 5
                    && aim != 7
                    && aim != 9
                    && aim != 10
                    && aim != 13
                    && aim != 14) {
                // Folds the aim into a motionTables row, e.g. aim 6 becomes row 1. Aims not
                // listed, such as 17, are used unchanged as the row index.
                switch (aim) {
                    case 0: case 4: case 11: case 15:
                        aim = 0;
                        break;
                    case 3: case 6: case 8: case 12:
                        aim = 1;
                        break;
                    case 16:
                        aim = 2;
                        break;
                    default:
                        break;
                }
                // Each enemy reads a pair of entries chosen by its index mod 7. For example,
                // enemyIndex 9 gives 9 % 7 = 2, so entry 4 is the X speed and entry 5 is the Y
                // speed.
                speedY = this.motionTables[pairSet][aim][(enemyIndex % 7) * 2 + 1];
            } else {
                // For example, aim 7 maps to row 1, and its Y speed is then minus entry 5 of
                // that row.
                switch (aim) {
                    case 1: case 5: case 10: case 14:
                        aim = 0;
                        break;
                    case 2: case 7: case 9: case 13:
                        aim = 1;
                        break;
                    default:
                        break;
                }
                speedY = -this.motionTables[pairSet][aim][(enemyIndex % 7) * 2 + 1];
            }
            // Takes the lowest free bullet slot. When all 512 are live, the shot is dropped.
            for (int b = 0; b < 512; b++) {
                if (this.bulletFlags[b] == 0) {
                    slot = b;
                    break;
                }
            }
            if (slot == -1) {
                return;
            }
            this.bulletTimers[slot] = 0;
            this.bulletKind[slot] = 1;
            // Kind-1 bullets start on frame 0 or 1 depending on frame parity; drawBullets shows
            // them two frames further on.
            this.bulletFrames[slot] = this.frameCounter % 2;
            this.bulletPosX[slot] = screenX;
            this.bulletPosY[slot] = screenY;
            this.bulletFlags[slot] = 1;
            // The X speed is doubled; the Y speed in speedY is not.
            this.bulletVelX[slot] = this.motionTables[pairSet][aim][(enemyIndex % 7) * 2] * 2;
            this.bulletVelY[slot] = speedY;
            break;
        }
        case 3: {
            int zoneRow = 0;
            int spreadSet = 1;
            // Picks the pattern row from the enemy's height relative to the player. An enemy 30 or
            // more pixels above the player uses row 2, one within 30 pixels uses row 1, and one
            // lower down uses row 0.
            if (this.playerY - 30 >= screenY) {
                zoneRow = 2;
            } else if (this.playerY - 30 < screenY && this.playerY + 30 >= screenY) {
                zoneRow = 1;
            } else if (this.playerY + 30 < screenY) {
                zoneRow = 0;
            }
            for (int b = 0; b < 3; b++) {
                slot = -1;
                // Each pattern value is an index into sineTable. The X component reads that index
                // and the Y component reads 64 entries further on, both wrapped with & 255, then
                // both are shifted right by 13 in total. For example, a value of -10 reads entries
                // 246 and 54.
                int speedX = game.sineTable[this.motionTables[spreadSet][zoneRow][b] + 256 & 255] >> 12 >> 1;
                int speedY = game.sineTable[this.motionTables[spreadSet][zoneRow][b] + 256 + 64 & 255] >> 12 >> 1;
                // Rescans from 0 for every bullet; the slot just filled is now flagged live, so
                // the next free slot is taken.
                for (int s = 0; s < 512; s++) {
                    if (this.bulletFlags[s] == 0) {
                        slot = s;
                        break;
                    }
                }
                if (slot == -1) {
                    return;
                }
                this.bulletTimers[slot] = 0;
                this.bulletFrames[slot] = 20;
                this.bulletPosX[slot] = screenX - 15;
                this.bulletPosY[slot] = screenY;
                this.bulletFlags[slot] = 1;
                this.bulletVelX[slot] = speedX;
                this.bulletVelY[slot] = speedY;
                this.bulletKind[slot] = 0;
                // This overwrites the 0 set above, giving the shot the enemy's stored value. A
                // value of 10 or more selects the slower stepping paths in updateEnemyBullets.
                this.bulletTimers[slot] = this.hitTimers[enemyIndex];
            }
            break;
        }
        case 4: {
            // Six X,Y pairs; X is scaled by 3 and Y by 2. For example, pair 0 gives velocity (-9,
            // 0) and pair 3 gives (-3, -4).
            int[] spread = {-3, 0, -2, -1, -2, 1, -1, -2, -1, 0, -1, 2};
            for (int b = 0; b < 6; b++) {
                slot = -1;
                for (int s = 0; s < 512; s++) {
                    if (this.bulletFlags[s] == 0) {
                        slot = s;
                        break;
                    }
                }
                if (slot == -1) {
                    return;
                }
                this.bulletKind[slot] = 0;
                // Frame 21 marks these shots as heavy; updateEnemyBullets deals 15 damage instead of 5
                // when one hits.
                this.bulletFrames[slot] = 21;
                this.bulletPosX[slot] = screenX - 15;
                this.bulletPosY[slot] = screenY;
                this.bulletFlags[slot] = 1;
                this.bulletVelX[slot] = spread[b * 2] * 3;
                this.bulletVelY[slot] = spread[b * 2 + 1] * 2;
                // A timer of 1 moves the bullet on every even frame without toggling its sprite
                // frame.
                this.bulletTimers[slot] = 1;
            }
            break;
        }
        case 6: {
            int spreadSet = 1;
            if (this.playerY - 30 >= screenY) {
                zone = 2;
            } else if (this.playerY - 30 < screenY && this.playerY + 30 >= screenY) {
                zone = 1;
            } else if (this.playerY + 30 < screenY) {
                zone = 0;
            }
            // Fires as many shots as the chosen pattern row has entries.
            for (int b = 0; b < this.motionTables[spreadSet][zone].length; b++) {
                slot = -1;
                for (int s = 0; s < 512; s++) {
                    if (this.bulletFlags[s] == 0) {
                        slot = s;
                        break;
                    }
                }
                if (slot == -1) {
                    return;
                }
                this.bulletPosX[slot] = screenX - 15;
                this.bulletTimers[slot] = 0;
                this.bulletPosY[slot] = screenY;
                this.bulletFrames[slot] = 22;
                this.bulletFlags[slot] = 1;
                int speedX = game.sineTable[this.motionTables[spreadSet][zone][b] + 256 & 255] >> 12 >> 1;
                int speedY = game.sineTable[this.motionTables[spreadSet][zone][b] + 256 + 64 & 255] >> 12 >> 1;
                this.bulletVelX[slot] = speedX;
                this.bulletVelY[slot] = speedY;
                this.bulletKind[slot] = 0;
                // Timers 100, 180, 260 and so on send these shots down the curving path in
                // updateEnemyBullets, each starting at a different point in its timer cycle.
                this.bulletTimers[slot] = 100 + b * 80;
            }
            break;
        }
        case 13: {
            for (int b = 0; b < 512; b++) {
                if (this.bulletFlags[b] == 0) {
                    slot = b;
                    break;
                }
            }
            if (slot == -1) {
                return;
            }
            int randOffset = 0;
            this.bulletTimers[slot] = 0;
            this.bulletKind[slot] = 1;
            this.bulletFrames[slot] = 0;
            this.bulletPosX[slot] = screenX;
            this.bulletPosY[slot] = screenY;
            this.bulletFlags[slot] = 1;
            // The aim value is used directly as a sineTable index, so it sets this shot's
            // direction.
            this.bulletVelX[slot] = (game.sineTable[aim + 256 & 255] >> 12 >> 1) - randOffset;
            if (aim == 217) {
                randOffset = -1 * randOffset;
            }
            this.bulletVelY[slot] = (game.sineTable[aim + 256 + 64 & 255] >> 12 >> 1) - randOffset;
            break;
        }
        case 15: {
            for (int b = 0; b < 512; b++) {
                if (this.bulletFlags[b] == 0) {
                    slot = b;
                    break;
                }
            }
            if (slot == -1) {
                return;
            }
            // A timer of 1 moves the bullet on every even frame; both velocities are assigned
            // here, doubled.
            this.bulletTimers[slot] = 1;
            this.bulletKind[slot] = 0;
            this.bulletFrames[slot] = 6;
            this.bulletPosX[slot] = screenX;
            this.bulletPosY[slot] = screenY;
            this.bulletFlags[slot] = 1;
            this.bulletVelX[slot] = (game.sineTable[aim + 256 & 255] >> 12 >> 1) * 2;
            this.bulletVelY[slot] = (game.sineTable[aim + 256 + 64 & 255] >> 12 >> 1) * 2;
            break;
        }
        default:
            break;
    }
}
// Sets the current mode and allocates the sprite arrays it needs
void setLevel(int kind) {
    triggerEffect(8, 3);
    // Arms the coin burst in spawnItems for any mode.
    this.attackDone = true;
    this.comboKind = (byte)kind;
    switch (kind) {
        case 10: {
            this.comboCounter = (byte)(this.barLevel + 1);
            break;
        }
        case 11: {
            this.comboCounter = (byte)(this.barLevel + 1);
            // One layout of twelve positions, all stored in hudTiles[0].
            this.hudTiles = new int[][][]{{
                {112, 13}, {41, 34}, {4, 59}, {194, 58}, {65, 83}, {123, 110},
                {51, 140}, {185, 140}, {18, 181}, {146, 180}, {64, 220}, {148, 237}
            }};
            this.spriteX = new int[this.comboCounter * 12];
            this.dialogIds = new int[this.comboCounter * 12];
            this.spriteY = new int[this.comboCounter * 12];
            this.spriteAlive = new int[this.comboCounter * 12];
            this.spriteKind = new int[this.comboCounter * 12];
            for (int c = 0; c < this.comboCounter; c++) {
                for (int t = 0; t < 12; t++) {
                    // Each copy c shifts the layout one more screen width to the left, minus 20
                    // more. For example, with screenWidth 240, tile 0 of copy 0 lands at 112 - 240
                    // - 20 = -148.
                    this.spriteX[c * 12 + t] = this.hudTiles[0][t][0] - this.screenWidth * (c + 1) - 20;
                    this.spriteY[c * 12 + t] = this.hudTiles[0][t][1] + this.offsetY / 2;
                    this.spriteAlive[c * 12 + t] = 1;
                    // Kinds alternate 0 and 1 along the twelve tiles.
                    this.spriteKind[c * 12 + t] = t % 2;
                    this.dialogIds[c * 12 + t] = this.randomInRange(15, 35);
                }
            }
            this.creditsTimer = 3;
            break;
        }
        case 12: {
            this.comboCounter = 2;
            this.creditsTimer = 2;
            this.countdown = 0;
            break;
        }
        case 14: {
            // No +1 here, unlike modes 10, 11 and 15.
            this.comboCounter = (byte)this.barLevel;
            this.creditsTimer = 0;
            this.spriteX = new int[2];
            this.spriteY = new int[2];
            // Both sprites start at the right edge and mid-height.
            this.spriteX[0] = this.screenWidth;
            this.spriteX[1] = this.screenWidth;
            this.spriteY[0] = this.screenHeight / 2;
            this.spriteY[1] = this.screenHeight / 2;
            break;
        }
        case 15: {
            this.spriteX = null;
            this.spriteY = null;
            this.dialogIds = null;
            this.dialogTimers = null;
            this.dialogLines = null;
            this.spriteAlive = null;
            // Replaces all per-sprite arrays with fresh 512-entry ones.
            this.spriteX = new int[512];
            this.spriteY = new int[512];
            this.dialogIds = new int[512];
            this.dialogTimers = new int[512];
            this.dialogLines = new int[512];
            this.spriteAlive = new int[512];
            this.spriteKind = new int[512];
            this.creditsTimer = 0;
            this.countdown = 128;
            this.comboCounter = (byte)(this.barLevel + 1);
            break;
        }
        default:
            break;
    }
    // Runs after every case, so creditsTimer always ends at 0.
    this.creditsTimer = 0;
}
// Spawns an item drop at position; coins (types 7-9) burst into several while attackDone is set
void spawnItems(int xPx, int yPx, int itemType, int stackIndex) {
    int slot = -1;
    // Type 14 never produces a drop.
    if (itemType == 14) {
        return;
    }
    // Types 8 and 9 become plain coins here, so only spawnItem can create drops of those types.
    if (itemType == 8 || itemType == 9) {
        itemType = 7;
    }
    if (itemType != 7 || !this.attackDone) {
        for (int i = 0; i < 128; i++) {
            if (this.itemDropLive[i] == 0) {
                slot = i;
                break;
            }
        }
        if (slot == -1) {
            return;
        }
        this.itemDropX[slot] = xPx;
        // Each step of stackIndex spawns the drop 20 px higher and makes its upward launch speed 2
        // less. For example, stackIndex 2 gives y - 40 and a Y speed of -12.
        this.itemDropY[slot] = yPx - stackIndex * 20;
        this.itemDropLive[slot] = 1;
        this.itemDropType[slot] = (byte)itemType;
        // Every drop made here drifts 3 px left per frame.
        this.itemDropVx[slot] = -3;
        this.itemDropVy[slot] = -16 + stackIndex * 2;
        this.itemDropFrame[slot] = 0;
        // Type 16 starts by falling at once instead of being tossed up.
        if (itemType == 16) {
            this.itemDropVy[slot] = 1;
        }
    } else {
        // Burst of comboCounter + 3 coins. Coin c launches at -16 + 2c, so the coins spread
        // vertically. If the pool fills partway, the coins already placed stay.
        for (int c = 0; c < this.comboCounter + 3; c++) {
            slot = -1;
            for (int i = 0; i < 128; i++) {
                if (this.itemDropLive[i] == 0) {
                    slot = i;
                    break;
                }
            }
            if (slot == -1) {
                return;
            }
            this.itemDropX[slot] = xPx;
            this.itemDropY[slot] = yPx;
            this.itemDropLive[slot] = 1;
            this.itemDropType[slot] = (byte)itemType;
            this.itemDropVx[slot] = -3;
            this.itemDropVy[slot] = -16 + c * 2;
            // Staggers the 4-frame coin spin by slot index.
            this.itemDropFrame[slot] = slot % 3;
        }
    }
}
// Spawns a single item drop at position with the given horizontal speed
void spawnItem(int xPx, int yPx, int itemType, int speedX, int stackIndex) {
    // Like spawnItems but with a given X velocity, no type remap and no burst; types 8 and 9 are
    // kept.
    if (itemType == 14) {
        return;
    }
    int slot = -1;
    for (int i = 0; i < 128; i++) {
        if (this.itemDropLive[i] == 0) {
            slot = i;
            break;
        }
    }
    if (slot == -1) {
        return;
    }
    this.itemDropX[slot] = xPx;
    this.itemDropY[slot] = yPx - stackIndex * 20;
    this.itemDropLive[slot] = 1;
    this.itemDropType[slot] = (byte)itemType;
    this.itemDropVx[slot] = speedX;
    this.itemDropVy[slot] = -16 + stackIndex * 2;
    this.itemDropFrame[slot] = 0;
}
// Sound effect hook: picks a sound id for pickups but plays nothing
void triggerEffect(int soundId, int enemyType) {
    if (!this.game.levelClear) {
        // Outside level-clear, ids 5 and 6 pick 6 and ids 4 and 7 pick 7; the enemyType argument
        // is never read.
        if (soundId == 5 || soundId == 6 || soundId == 4 || soundId == 7) {
            int volume = 0;
            if (soundId == 5 || soundId == 6) {
                int soundIdV = 6;
            } else if (soundId == 4 || soundId == 7) {
                int soundIdV = 7;
            }
        }
    }
}
// Advances the pickup flash sequence and ends it after the last step
void updateFlash(Graphics graphics) {
    int[][] flashSeq = {
        {0, 0}, {1, 0, 0, 1}, {2, 0, 1, 1, 0, 2}, {3, 0, 2, 1, 1, 2},
        {3, 1, 2, 2, 0, 3}, {3, 2, 1, 3}, {2, 3}, {3, 3}
    };
    if (this.flashing) {
        // On even frames, the step advances once for each pair in the current sequence row.
        // Reaching step 8 stops the flash.
        for (int seq = 0; seq < flashSeq[this.flashStep[0]].length / 2; seq++) {
            if (this.frameCounter % 2 == 0) {
                this.flashStep[0]++;
                if (this.flashStep[0] >= 8) {
                    this.flashing = false;
                    return;
                }
            }
        }
    }
}
// Moves item drops across the screen and checks player collision
void updateItems() {
    for (int i = 0; i < 128; i++) {
        if (this.itemDropLive[i] == 0) continue;
        // Type 16 falls with gravity: it adds its speed and then increments it, so it travels 1,
        // 2, 3 px and so on per frame.
        if (this.itemDropType[i] == 16) {
            this.itemDropY[i] += this.itemDropVy[i]++;
            this.itemDropFrame[i] = 0;
            if (this.itemDropY[i] > this.screenHeight + 50) {
                this.itemDropLive[i] = 0;
            }
        } else {
            this.itemDropX[i] += this.itemDropVx[i];
            // While rising (speed <= 0), the Y speed gains 1 every frame; once falling, it gains 1
            // only on even frames. A launch of -16 therefore rises for about 16 frames, then falls
            // more slowly.
            if (this.frameCounter % 2 == 0 && this.itemDropVy[i] > 0) {
                this.itemDropVy[i]++;
            } else if (this.itemDropVy[i] <= 0) {
                this.itemDropVy[i]++;
            }
            this.itemDropY[i] += this.itemDropVy[i];
            // Coins cycle frames 0 to 3; type 0 alternates frames 0 and 1; other types keep their
            // frame.
            if (this.itemDropType[i] == 7) {
                this.itemDropFrame[i]++;
                if (this.itemDropFrame[i] >= 4) {
                    this.itemDropFrame[i] = 0;
                }
            } else if (this.itemDropType[i] == 0) {
                this.itemDropFrame[i]++;
                this.itemDropFrame[i] &= 1;
            }
        }
        // Type 16 is tested first because itemDropSizes only has rows for types 0 to 15, so it never
        // collides.
        if (this.itemDropType[i] != 16
                && this.rectsOverlap(
                    this.itemDropX[i] - this.itemDropSizes[this.itemDropType[i]][0] / 2,
                    this.itemDropY[i] - this.itemDropSizes[this.itemDropType[i]][1] / 2,
                    this.itemDropSizes[this.itemDropType[i]][0],
                    this.itemDropSizes[this.itemDropType[i]][1],
                    this.playerX - 18,
                    this.playerY - 18,
                    36,
                    36
                )
                && this.actionState == 0) {
            // A flash already in progress is not restarted.
            if (!this.flashing) {
                this.flashing = true;
                this.flashStep[0] = 0;
            }
            if (this.itemDropType[i] >= 4 && this.itemDropType[i] <= 9) {
                this.triggerEffect(5, 2);
            } else {
                this.triggerEffect(6, 2);
            }
            // The slot is freed before the reward is applied, and the type is still read below.
            this.itemDropLive[i] = 0;
            if (this.itemDropType[i] == 7) {
                this.coins += 10;
            } else if (this.itemDropType[i] == 1) {
                this.startCountdown();
                this.energy += 30;
                counts[4] = counts[4] + 1;
            } else if (this.itemDropType[i] == 2) {
                this.startCountdown();
                this.energy += 10;
                counts[3] = counts[3] + 1;
            } else if (this.itemDropType[i] == 3) {
                this.startCountdown();
                this.energy += 50;
                counts[5] = counts[5] + 1;
            } else if (this.itemDropType[i] == 0) {
                // Type 0 hurts the player instead of rewarding them.
                this.takeDamage(10);
                this.spawnSparks(this.playerX, this.playerY);
            } else if (this.itemDropType[i] == 4) {
                this.score += 10;
                this.bonus += 10;
                counts[0] = counts[0] + 1;
            } else if (this.itemDropType[i] == 5) {
                this.score += 50;
                this.bonus += 50;
                counts[2] = counts[2] + 1;
            } else if (this.itemDropType[i] == 6) {
                this.score += 30;
                this.bonus += 30;
                counts[1] = counts[1] + 1;
            } else if (this.itemDropType[i] == 8) {
                this.coins += 10;
            } else if (this.itemDropType[i] == 9) {
                this.coins += 30;
            } else if (this.itemDropType[i] >= 10) {
                // Types 10 and up fill the first empty slot of six in dropTypes. When all six are
                // taken, the type is lost, but counts[6] still rises.
                for (int d = 0; d < 6; d++) {
                    if (this.dropTypes[d] == 0) {
                        this.dropTypes[d] = this.itemDropType[i];
                        break;
                    }
                }
                counts[6] = counts[6] + 1;
            }
        }
        // Clears drops that pass 20 px below the screen or 20 px past the left edge.
        if (this.itemDropY[i] <= this.screenHeight + 20 && this.itemDropX[i] >= -20) continue;
        this.itemDropLive[i] = 0;
    }
}
// Renders all active item drop sprites
void drawItems(Graphics graphics) {
    for (int i = 0; i < 128; i++) {
        if (this.itemDropLive[i] == 0) continue;
        // The frame index is the type's first sprite plus its animation frame; anchor 2 | 1
        // centres the image on the drop.
        graphics.drawImage(
            this.bgImages[this.itemFrameStarts[this.itemDropType[i]] + this.itemDropFrame[i]],
            this.itemDropX[i],
            this.itemDropY[i],
            2 | 1
        );
        // Types 1 to 3 also show overlay sprite 45 just below them on two of every three frames.
        if (this.itemDropType[i] < 1 || this.itemDropType[i] > 3 || this.frameCounter % 3 <= 0) continue;
        graphics.drawImage(this.bgImages[45], this.itemDropX[i] - 1, this.itemDropY[i] + 2, 16 | 1);
    }
}
// Moves all bullets, checks collisions with the player, manages lifetime
void updateEnemyBullets() {
    for (int i = 0; i < 512; i++) {
        // Slots beyond these limits are cleared before the live check, whether or not they were
        // live.
        if (this.bulletPosX[i] < -20) {
            this.bulletFlags[i] = 0;
        }
        if (this.bulletPosX[i] > this.screenWidth + 10) {
            this.bulletFlags[i] = 0;
        }
        if (this.bulletFlags[i] == 0) continue;
        // Timers below 10 step on even frames. Only timer 0 toggles the sprite between frames 0
        // and 1.
        if (this.frameCounter % 2 == 0 && this.bulletTimers[i] < 10) {
            this.bulletPosX[i] += this.bulletVelX[i];
            this.bulletPosY[i] += this.bulletVelY[i];
            if (this.bulletTimers[i] == 0) {
                this.bulletFrames[i]++;
                this.bulletFrames[i] &= 1;
            }
        } else if (this.bulletTimers[i] >= 10 && this.frameCounter % (this.bulletTimers[i] - 8) == 0) {
            this.bulletPosX[i] += this.bulletVelX[i];
            this.bulletPosY[i] += this.bulletVelY[i];
            this.bulletFrames[i] = 20;
        } else if (this.bulletTimers[i] >= 20 && this.frameCounter % (this.bulletTimers[i] - 18) == 0) {
            this.bulletPosX[i] += this.bulletVelX[i];
            this.bulletPosY[i] += this.bulletVelY[i];
            this.bulletFrames[i] = 22;
        } else if (this.frameCounter % 2 == 0 && this.bulletTimers[i] >= 100) {
            // Blends the bullet's own velocity with the table entry chosen by timer - 100 and
            // halves the sum. For example, timer 355 reads entries 255 and 63, then drops to 339.
            this.bulletPosX[i] += (this.bulletVelX[i] + (game.sineTable[this.bulletTimers[i] - 100 + 256 & 255] >> 12)) >> 1;
            this.bulletPosY[i] += (this.bulletVelY[i] + (game.sineTable[this.bulletTimers[i] - 100 + 256 + 64 & 255] >> 12)) >> 1;
            this.bulletFrames[i] = 22;
            this.bulletTimers[i] -= 16;
            // The timer loops from 355 down to 179, then resets. A starting timer of 100 or 180
            // jumps straight to 355 after its first step.
            if (this.bulletTimers[i] <= 164) {
                this.bulletTimers[i] = 355;
            }
        }
        // Leaves a 10 px margin around the screen. A bullet cleared here is still tested against
        // the player below in this pass.
        if (this.bulletPosX[i] < -10 || this.bulletPosX[i] > this.screenWidth + 10 || this.bulletPosY[i] < -10 || this.bulletPosY[i] > this.screenHeight + 10) {
            this.bulletFlags[i] = 0;
        }
        // Hitbox size depends on the kind: 7 for kind 0 and 11 for kind 1.
        byte hitSize = shotHitSizes[this.bulletKind[i]];
        if (this.rectsOverlap(this.bulletPosX[i], this.bulletPosY[i], hitSize, hitSize, this.playerX - 7, this.playerY - 7, 14, 14) && this.actionState == 0) {
            this.bulletFlags[i] = 0;
            // Frame 21 is set only by enemy type 4's spread.
            if (this.bulletFrames[i] == 21) {
                this.takeDamage(15);
            } else {
                this.takeDamage(5);
            }
        }
    }
}
// Classifies start and target points by screen quadrant; 16 if no case matches
    public int getQuadrant(int startX, int startY, int targetX, int targetY) {
        // All tests are strict, so a start or target lying exactly on a midline falls through to
        // 16.
        if ((startX < this.screenWidth / 2) && (startY < this.screenHeight / 2)) {
            if ((targetX > this.screenWidth / 2) && (targetY < this.screenHeight / 2)) return 0; // top-right
            if ((targetX > this.screenWidth / 2) && (targetY > this.screenHeight / 2)) return 1; // bottom-right
            if ((targetX < this.screenWidth / 2) && (targetY > this.screenHeight / 2)) return 2; // bottom-left
            if ((targetX < this.screenWidth / 2) && (targetY < this.screenHeight / 2)) return 3; // top-left
        } else if ((startX < this.screenWidth / 2) && (startY > this.screenHeight / 2)) {
            if ((targetX > this.screenWidth / 2) && (targetY < this.screenHeight / 2)) return 4; // top-right
            if ((targetX > this.screenWidth / 2) && (targetY > this.screenHeight / 2)) return 5; // bottom-right
            if ((targetX < this.screenWidth / 2) && (targetY < this.screenHeight / 2)) return 6; // top-left
            if ((targetX < this.screenWidth / 2) && (targetY > this.screenHeight / 2)) return 7; // bottom-left
        } else if ((startX > this.screenWidth / 2) && (startY > this.screenHeight / 2)) {
            if ((targetX < this.screenWidth / 2) && (targetY < this.screenHeight / 2)) return 8; // top-left
            if ((targetX < this.screenWidth / 2) && (targetY > this.screenHeight / 2)) return 9; // bottom-left
            if ((targetX > this.screenWidth / 2) && (targetY > this.screenHeight / 2)) return 10; // bottom-right
            if ((targetX > this.screenWidth / 2) && (targetY < this.screenHeight / 2)) return 11; // top-right
        } else if ((startX > this.screenWidth / 2) && (startY < this.screenHeight / 2)) {
            if ((targetX < this.screenWidth / 2) && (targetY < this.screenHeight / 2)) return 12; // top-left
            if ((targetX < this.screenWidth / 2) && (targetY > this.screenHeight / 2)) return 13; // bottom-left
            if ((targetX > this.screenWidth / 2) && (targetY > this.screenHeight / 2)) return 14; // bottom-right
            if ((targetX > this.screenWidth / 2) && (targetY < this.screenHeight / 2)) return 15; // top-right
        }

        return 16;
    }
// Renders active bullet sprites; kind 1 uses the frames two further on
    void drawBullets(Graphics graphics) {
        // Draws nothing while stateArray[0] is 0.
        if (this.game.stateArray[0] == 0) {
            return;
        }
        Image image = null;
        for (int i = 0; i < 512; i++) {
            if (this.bulletFlags[i] == 0) continue;
            if (this.bulletKind[i] == 0) {
                image = this.enemyShotImages[this.bulletFrames[i]];
            } else if (this.bulletKind[i] == 1) {
                // Kind-1 bullets use frame 0 or 1 plus 2, that is images 2 and 3.
                image = this.enemyShotImages[this.bulletFrames[i] + 2];
            }
            // Draws the whole image at the bullet position through drawAnchored.
            this.game.drawAnchored(graphics, image, this.bulletPosX[i], this.bulletPosY[i], 0, 0, image.getWidth(), image.getHeight(), 0, 0);
        }
    }
    /*
     * Draws a wave of enemies and runs one boss fight, keeping every enemy in parallel arrays indexed
     * by slot, with objectCount as the number of slots in use. drawSprites picks an image and mirroring for
     * each live slot. updateState advances the boss one tick through the bossState state machine: it
     * moves along bossRoutes routes, travels between anchor points, plays attack rows, and runs the
     * death and exit sequences. Most steps fire only on even frameCounter values, so they run at half
     * rate. The particles table is a fixed pool of 512 rows shared by spawnProjectiles and
     * spawnEffect. A row whose column 0 is 0 is free for reuse.
     */


    /**
     * Enemy fields below are parallel arrays indexed by the same slot number. They are read for every
     * slot below objectCount.
     */


    /**
     * A slot is drawn only while its value is above 0, and boss death sets every live slot to 0.
     */
    int[] alive;

    /**
     * Pairs of x and y offsets per animation frame. Row 0, for types 1 and 11, puts frame 0 at
     * (-3, -11), frame 1 at (0, 0) and frame 2 at (-2, 7). Row 1 supplies only y offsets for types
     * 2 and 12, so their frame 1 is drawn 4 pixels lower.
     */
    int[][] enemyFrameOffsets = { { -3, -11, 0, 0, -2, 7 }, { 0, 0, 0, 4 } };

    /**
     * Draws every live slot once, centred on posX and posY because the anchor 2|1 is
     * VCENTER|HCENTER in MIDP Graphics. Nothing is drawn while stateArray[0] is 0.
     */
    void drawSprites(Graphics g) {
        if (game.stateArray[0] == 0) {
            return;
        }

        for (int i = 0; i < objectCount; i++) {
            if (alive[i] > 0) {
                int adjust;
                switch (enemyType[i]) {
                case 1:
                case 11:
                    // Poses 0, 1 and 4 mirror only when flag 2 or 3 is set. The mirrored call
                    // subtracts the x offset so it flips with the image: frame 0 lands at posX -
                    // 3 unmirrored and posX + 3 mirrored.
                    if (subTypes[i] == 0 || subTypes[i] == 1 || subTypes[i] == 4) {
                        if (activeFlags[i][2] || activeFlags[i][3]) {
                            this.game.drawRotated(g, this.monsterImages[enemyType[i] - 1][enemyFrame[i]],
                                    posX[i] - enemyFrameOffsets[0][enemyFrame[i] * 2],
                                    posY[i] + enemyFrameOffsets[0][enemyFrame[i] * 2 + 1], 0, 2 | 1);
                        } else {
                            g.drawImage(this.monsterImages[enemyType[i] - 1][enemyFrame[i]],
                                    posX[i] + enemyFrameOffsets[0][enemyFrame[i] * 2],
                                    posY[i] + enemyFrameOffsets[0][enemyFrame[i] * 2 + 1], 2 | 1);
                        }
                    } else {
                        // All other poses always go through drawRotated. The fifth argument is 0
                        // by default and -1 under the pose and flag tests below.
                        adjust = 0;
                        if (subTypes[i] == 6 && (activeFlags[i][0] || activeFlags[i][1])) {
                            adjust = -1;
                        }

                        if ((subTypes[i] == 2 || subTypes[i] == 3 || subTypes[i] == 5) && exitDirX == 1
                                && activeFlags[i][2]) {
                            adjust = -1;
                        }

                        this.game.drawRotated(g, this.monsterImages[enemyType[i] - 1][enemyFrame[i]],
                                posX[i] - enemyFrameOffsets[0][enemyFrame[i] * 2],
                                posY[i] + enemyFrameOffsets[0][enemyFrame[i] * 2 + 1], adjust, 2 | 1);
                    }
                    break;
                case 2:
                case 12:
                    if (subTypes[i] == 0 || subTypes[i] == 1 || subTypes[i] == 4) {
                        g.drawImage(this.monsterImages[enemyType[i] - 1][enemyFrame[i]], posX[i],
                                posY[i] + enemyFrameOffsets[1][enemyFrame[i] * 2 + 1], 2 | 1);
                    } else {
                        this.game.drawRotated(g, this.monsterImages[enemyType[i] - 1][enemyFrame[i]], posX[i],
                                posY[i] + enemyFrameOffsets[1][enemyFrame[i] * 2 + 1], 0, 2 | 1);
                    }
                    break;
                // Types 3, 4 and 5 use fixed image rows 2, 3 and 4 with no offset.
                case 3:
                    System.out.println("i===================" + i);
                    g.drawImage(this.monsterImages[2][enemyFrame[i]],
                            posX[i], posY[i], 2 | 1);
                    break;
                case 4:
                    g.drawImage(this.monsterImages[3][enemyFrame[i]],
                            posX[i], posY[i], 2 | 1);
                    break;
                case 5:
                    g.drawImage(this.monsterImages[4][enemyFrame[i]],
                            posX[i], posY[i], 2 | 1);
                    break;
                case 6:
                    adjust = 0;

                    // Frame 3 of type 6 is shifted 10 pixels right. Poses 0 and 2 draw plain,
                    // poses 1 and 3 draw mirrored, and any other pose draws nothing.
                    if (enemyFrame[i] == 3) {
                        adjust = 10;
                    }

                    if (subTypes[i] == 0 || subTypes[i] == 2) {
                        g.drawImage(this.monsterImages[5][enemyFrame[i]],
                                posX[i] + adjust, posY[i], 2 | 1);
                    } else if (subTypes[i] == 1 || subTypes[i] == 3) {
                        this.game.drawRotated(g, this.monsterImages[5][enemyFrame[i]], posX[i] + adjust,
                                posY[i], 0, 2 | 1);
                    }
                    break;
                case 7:
                    // Frames 3 and above of type 7 reuse image 1.
                    if (enemyFrame[i] < 3) {
                        g.drawImage(this.monsterImages[6][enemyFrame[i]],
                                posX[i], posY[i], 2 | 1);
                    } else {
                        g.drawImage(this.monsterImages[6][1], posX[i],
                                posY[i], 2 | 1);
                    }
                    break;
                case 8:
                    if (subTypes[i] == 0 || subTypes[i] == 5) {
                        break;
                    }

                    adjust = 0;

                    if (subTypes[i] == 2) {
                        if (activeFlags[i][1] || activeFlags[i][2]) {
                            if (hitTimers[i] < 126) {
                                adjust = 0;
                            } else {
                                adjust = -1;
                            }
                        } else {
                            adjust = -1;
                        }
                    }

                    break;
                case 9:
                    // Frames 0 to 5 map onto two images by integer division by 3, so frame 4 shows
                    // image 1; frames outside that range draw nothing.
                    if (enemyFrame[i] > -1 && enemyFrame[i] < 6) {
                        g.drawImage(this.monsterImages[enemyType[i]
                                                       - 1][enemyFrame[i] / 3], posX[i], posY[i], 2 | 1);
                    }
                    break;
                case 10:
                    g.drawImage(this.monsterImages[enemyType[i] - 1][enemyFrame[i]],
                            posX[i], posY[i], 2 | 1);
                    break;
                case 13:
                case 14:
                case 15:
                case 16:
                    g.drawImage(this.monsterImages[enemyType[i] - 1][enemyFrame[i]],
                            posX[i], posY[i], 2 | 1);
                    break;
                // Type 101 draws sprites[19] only when stateArray[1] is 502.
                case 101:
                    if (game.stateArray[1] == 502) {
                        g.drawImage(this.sprites[19],
                                posX[i], posY[i], 2 | 1);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Runs one boss tick. It first handles the forced exit and death checks, then advances
     * animFrame and the bossState state, and last applies contact damage to the player.
     */
    void updateState() {
        // In this variant the boss leaves by flying off (phase 6) instead of exploding, either at
        // zero health or after more than 60 idle ticks. Phase 7 is excluded so the exit is not
        // restarted.
        if (game.stateArray[1] == 3) {
            if (game.stateArray[6] == 1) {
                if (bossState != 7 && (health <= 0 || phaseTimer > 60)) {
                    bossState = 6;
                }
            }
        }

        // In other variants, zero health kills every live enemy and enters the death sink. Sparks
        // appear only for enemies inside x 0..240 and y 0..260. This check repeats each tick while
        // health stays at or below 0. Because all slots are already 0 after the first pass, later
        // ticks only re-set phase 5, and phase 8 is skipped so the wait is not cut short.
        if (health <= 0) {
            if (game.stateArray[1] != 3 || game.stateArray[6] != 1) {
                if (bossState != 8) {
                    for (int i = 0; i < objectCount; ++i) {
                        if (alive[i] > 0) {
                            alive[i] = 0;

                            if (posX[i] < 240 && posX[i] > 0 && posY[i] < 260 && posY[i] > 0) {
                                this.spawnSparks(posX[i], posY[i]);
                            }
                        }
                    }
                    bossState = 5;
                }
            }
        }

        if (frameCounter % 2 == 0) {
            ++animFrame;
        }

        switch (bossState) {
        // Follows route subStep one step every second tick, with the length of route 0 as the
        // bound, then parks on the last step and goes to phase 1.
        case 0:
            bossX = bossRoutes[subStep][delay][0];
            bossY = bossRoutes[subStep][delay][1];

            if (frameCounter % 2 == 0) {
                delay++;

                if (delay >= bossRoutes[0].length) {
                    bossState = 1;
                    delay = bossRoutes[0].length - 1;
                }
            }

            if (animFrame >= 4) {
                animFrame = 0;
            }

            break;
        // delay keeps counting up from its value on entry. Once it passes 10, the boss picks
        // between a route sweep (choice 0, phase 3) and a move to anchor targetSpot (choice 1,
        // phase 2).
        case 1:
            if (game.stateArray[1] == 3 && game.stateArray[6] == 1) {
                phaseTimer++;
            }
            delay++;

            if (delay > 10) {
                int choice = this.nextRandom(1);

                if (choice == 0) {
                    // From anchors 1 and 3 a sweep choice is turned into a move, so sweeps start
                    // only from anchors 0 and 2.
                    if (subStep == 1 || subStep == 3) {
                        choice = 1;
                        targetSpot = this.nextRandom(3);
                    }
                } else if (choice == 1) {
                    targetSpot = this.nextRandom(3);
                }

                if (choice == 0) {
                    bossState = 3;

                    // From anchor 0 the sweep walks route 0 backwards from its end; from the other
                    // anchor it walks route 3 forward from step 0. bossFlags[0] marks the first leg.
                    if (subStep == 0) {
                        delay = bossRoutes[0].length - 1;
                        targetSpot = 0;
                    } else {
                        delay = 0;
                        targetSpot = 3;
                    }

                    bossFlags[0] = true;
                    bossFlags[1] = false;
                    bossFlags[2] = false;
                } else if (choice == 1) {
                    bossState = 2;
                    delay = 0;
                }
            }

            if (animFrame >= 4) {
                animFrame = 0;
            }

            break;
        // Moves from anchor subStep toward anchor targetSpot by 4 pixels on one axis, or 5 on
        // both for diagonals, every second tick, until the tested coordinate passes the target's.
        // Choosing the current anchor sets arrived at once. For example, from anchor 0 to 3 both x
        // and y grow by 5 until bossY reaches bossRoutes[5][3][1].
        case 2:
            int arrived = 0;

            switch (subStep) {
            case 0:
                if (targetSpot == 1 || targetSpot == 2) {
                    if (frameCounter % 2 == 0) {
                        bossY += 4;
                    }

                } else if (targetSpot == 3 && frameCounter % 2 == 0) {
                    bossY += 5;
                    bossX += 5;
                }

                if (targetSpot == 0) {
                    arrived = 1;
                }

                if (bossY >= bossRoutes[5][targetSpot][1]) {
                    arrived = 1;
                }
                break;
            case 1:
                if (targetSpot == 0) {
                    if (frameCounter % 2 == 0) {
                        bossY -= 4;
                    }

                    if (bossY <= bossRoutes[5][targetSpot][1]) {
                        arrived = 1;
                    }
                } else if (targetSpot == 2) {
                    if (frameCounter % 2 == 0) {
                        bossY += 4;
                    }

                    if (bossY >= bossRoutes[5][targetSpot][1]) {
                        arrived = 1;
                    }
                } else if (targetSpot == 3) {
                    if (frameCounter % 2 == 0) {
                        bossX += 4;
                    }

                    if (bossX >= bossRoutes[5][targetSpot][0]) {
                        arrived = 1;
                    }
                }

                if (targetSpot == 1) {
                    arrived = 1;
                }
                break;
            case 2:
                if (targetSpot != 1) {
                    if (targetSpot == 0) {
                        if (frameCounter % 2 == 0) {
                            bossY -= 4;
                        }
                    } else if (targetSpot == 3) {
                        if (frameCounter % 2 == 0) {
                            bossY -= 5;
                            bossX += 5;
                        }
                    } else if (targetSpot == 2) {
                        arrived = 1;
                    }
                } else {
                    if (frameCounter % 2 == 0) {
                        bossY -= 4;
                    }
                }

                if (bossY <= bossRoutes[5][targetSpot][1]) {
                    arrived = 1;
                }
                break;
            case 3:
                if (targetSpot == 0) {
                    if (frameCounter % 2 == 0) {
                        bossY -= 5;
                        bossX -= 5;
                    }

                    if (bossX <= bossRoutes[5][targetSpot][0]) {
                        arrived = 1;
                    }

                } else if (targetSpot == 1) {
                    if (frameCounter % 2 == 0) {
                        bossX -= 4;
                    }

                    if (bossX <= bossRoutes[5][targetSpot][0]) {
                        arrived = 1;
                    }

                } else if (targetSpot == 2) {
                    if (frameCounter % 2 == 0) {
                        bossY += 5;
                        bossX -= 5;
                    }

                    if (bossX <= bossRoutes[5][targetSpot][0]) {
                        arrived = 1;
                    }

                } else if (targetSpot == 3) {
                    arrived = 1;
                }
                break;
            }

            // Snapping to the exact anchor removes overshoot from the 4 or 5 pixel steps. The boss
            // then enters phase 4 with a row picked by nextRandom(17), a first countdown from
            // randomInRange(10, 30), and the step, sweep direction and release counter cleared.
            if (arrived != 0) {
                bossY = bossRoutes[5][targetSpot][1];
                bossX = bossRoutes[5][targetSpot][0];
                bossState = 4;
                subStep = targetSpot;
                bossParts[0][0] = this.nextRandom(17);
                bossParts[0][1] = this.randomInRange(10, 30);
                bossParts[1][0] = 0;
                bossParts[3][0] = 0;
                bossParts[3][1] = 0;
                for (int i = 0; i < 6; ++i) {
                    bossFlags[i] = false;
                }
            }

            if (animFrame >= 4) {
                animFrame = 0;
            }
            break;
        // targetSpot names the route being walked. Route 0 walks back to step 0, pauses until
        // frameCounter passes 40, walks forward, then runs routes 1 and 2. Route 3 walks forward,
        // pauses the same way, walks back below 0, then runs routes 4 and 2. The end of route 2
        // sets anchor 3 and returns to phase 1.
        case 3:
            switch (targetSpot) {
            case 0:
                if (frameCounter % 2 == 0) {
                    if (bossFlags[0]) {
                        delay--;

                        if (delay < 0) {
                            delay = 0;
                            bossFlags[0] = false;
                            bossFlags[1] = true;
                            frameCounter = 0;

                        }
                    }
                }

                if (frameCounter % 2 == 0) {
                    if (bossFlags[1]) {
                        if (frameCounter > 40) {
                            delay++;
                        }

                        if (delay >= bossRoutes[0].length) {
                            delay = 0;
                            targetSpot = 1;
                            bossFlags[1] = false;
                        }
                    }
                }
                break;
            case 1:
                if (frameCounter % 2 == 0) {
                    delay++;
                    if (delay >= bossRoutes[1].length) {
                        delay = 0;
                        targetSpot = 2;
                    }
                }
                break;
            case 2:
                if (frameCounter % 2 == 0) {
                    delay++;

                    if (delay >= bossRoutes[2].length) {
                        delay = bossRoutes[2].length - 1;
                        subStep = 3;
                        bossState = 1;
                    }
                }
                break;
            case 3:
                if (frameCounter % 2 == 0) {
                    if (bossFlags[0]) {
                        delay++;
                    } else if (bossFlags[1]) {
                        if (frameCounter > 40) {
                            delay--;
                        }
                    }

                    if (delay >= bossRoutes[3].length && bossFlags[0]) {
                        delay = bossRoutes[3].length - 1;
                        bossFlags[0] = false;
                        bossFlags[1] = true;
                        frameCounter = 0;
                    } else if (delay < 0 && bossFlags[1]) {
                        targetSpot = 4;
                        delay = 0;
                    }
                }
                break;
            case 4:
                if (frameCounter % 2 == 0) {
                    delay++;

                    if (delay >= bossRoutes[4].length) {
                        delay = 0;
                        targetSpot = 2;
                    }
                }
                break;
            }

            // Every branch above resets delay to a valid step whenever it leaves a route's range,
            // so this read stays in bounds. It is skipped once route 2 has ended the phase.
            if (bossState == 3) {
                bossX = this.bossRoutes[targetSpot][delay][0];
                bossY = this.bossRoutes[targetSpot][delay][1];
            }

            if (animFrame >= 4) {
                animFrame = 0;
            }
            break;
        case 4:
            // attack sequences; each row is a series of attack codes played in order
            int[][] attackRows = { { 4, 5, 1 }, { 4, 4, 5, 1 }, { 4, 4, 4, 5, 1 }, { 4, 5, 4, 1 }, { 4, 5, 5, 1 },
                    { 4, 5, 5, 5, 1 }, { 4, 5, 1, 1 }, { 4, 4, 5, 1, 1 }, { 4, 4, 4, 5, 1, 1 }, { 4, 5, 4, 1, 1 },
                    { 4, 5, 5, 1, 1 }, { 4, 5, 5, 5, 1, 1 }, { 4, 5, 1, 5, 1 }, { 4, 4, 5, 1, 5, 1 },
                    { 4, 4, 4, 5, 1, 5, 1 }, { 4, 5, 4, 1, 5, 1 }, { 4, 5, 5, 1, 5, 1 }, { 4, 5, 5, 5, 1, 5, 1 } };

            // attackDone cuts the row short and returns the boss to phase 1.
            if (attackDone) {
                bossState = 1;
                break;
            }

            // The sweep runs only in the listed variants and only while bossParts[0][1] is above
            // 100. Every second tick it adds 16 times the direction and fires a type-5 bullet with
            // that value. Starting at 128 and going up, it passes 255 after 8 steps (128 + 16 * 8
            // = 256); it then ends and the value becomes a new countdown. In all other cases the
            // countdown drops by one per tick.
            if ((game.stateArray[1] == 2 || game.stateArray[1] == 4
                    || (game.stateArray[1] == 6 && game.stateArray[6] == 3)
                    || (game.stateArray[1] == 12 && game.stateArray[6] == 1)) && bossParts[0][1] > 100) {
                if (frameCounter % 2 == 0) {
                    bossParts[0][1] += 16 * bossParts[3][0];
                }
                this.spawnBullet(5, bossParts[0][1], bossX, bossY);
                if ((bossParts[0][1] > 255 && bossParts[3][0] == 1) || (bossParts[0][1] < 128 && bossParts[3][0] == -1)) {
                    bossParts[0][1] = this.randomInRange(5, 50);
                    bossFlags[0] = false;
                }
            } else {
                bossParts[0][1]--;
            }

            // The current code runs when the countdown reaches 0, or on every tick while bossFlags[0]
            // holds the step.
            if (bossParts[0][1] <= 0 || bossFlags[0]) {
                if (attackRows[bossParts[0][0]][bossParts[1][0]] == 4) {
                    this.spawnSpread(bossX + 4, bossY - 6);
                    bossParts[0][1] = this.randomInRange(5, 60);
                    bossFlags[0] = false;
                } else if (attackRows[bossParts[0][0]][bossParts[1][0]] == 5) {
                    if (game.stateArray[1] == 2 || game.stateArray[1] == 4
                            || (game.stateArray[1] == 6 && game.stateArray[6] == 3)
                            || (game.stateArray[1] == 12 && game.stateArray[6] == 1)) {
                        if (bossY > playerY) {
                            bossParts[0][1] = 128;
                            bossParts[3][0] = 1;
                        } else if (bossY < playerY) {
                            bossParts[0][1] = 255;
                            bossParts[3][0] = -1;
                        }
                    } else if (game.stateArray[1] == 0 || (game.stateArray[1] == 6 && game.stateArray[6] == 0)) {
                        this.spawnRing(bossX + 4, bossY - 6);
                        bossParts[0][1] = this.randomInRange(5, 60);
                        bossFlags[0] = false;
                    }
                } else if (attackRows[bossParts[0][0]][bossParts[1][0]] == 1) {
                    if (!bossFlags[0]) {
                        bossParts[1][1] = this.nextRandom(2);
                        if (bossParts[1][1] == 0) {
                            bossParts[2][0] = this.angleTowards(playerY, bossY);
                            bossParts[2][1] = 0;
                        } else if (bossParts[1][1] == 2) {
                            if (!bossFlags[1]) {
                                bossFlags[1] = true;
                                bossParts[0][1] = 10;
                                bossParts[3][1] = 4;
                            }
                        } else if (bossParts[1][1] == 1) {
                            if (game.stateArray[1] == 3 || (game.stateArray[1] == 6 && game.stateArray[6] == 2)) {
                                bossFlags[1] = true;
                                bossParts[0][1] = 10;
                            }
                        }
                    }

                    // The aimed burst holds the step and fires a type-1 bullet at the stored aim
                    // value minus 10 every second tick, releasing after 7 shots.
                    if (bossParts[1][1] == 0) {
                        bossFlags[0] = true;

                        if (frameCounter % 2 == 0) {
                            this.spawnBullet(1, bossParts[2][0] - 10, bossX, bossY - 6);
                            bossParts[2][1]++;
                        }

                        if (bossParts[2][1] >= 7) {
                            bossFlags[0] = false;
                        }

                    } else if (bossParts[1][1] == 1 && game.stateArray[1] != 3
                            && (game.stateArray[1] != 6 || game.stateArray[6] != 2)) {
                        this.spawnBullet(2, 222, bossX, bossY - 6);
                        bossParts[0][1] = this.randomInRange(5, 60);
                    } else if (bossParts[1][1] == 1
                            && (game.stateArray[1] == 3 || (game.stateArray[1] == 6 && game.stateArray[6] == 2))) {
                        bossFlags[0] = true;
                        bossFlags[1] = true;

                        if (bossParts[0][1] == 10) {
                            for (int i = 0; i < 8; ++i) {
                                this.spawnBullet(4, i * 32, bossX + 21, bossY - 72);
                                this.spawnBullet(4, i * 32, bossX + 72, bossY - 59);
                            }
                        } else if (bossParts[0][1] <= 0) {
                            bossFlags[1] = false;
                            bossFlags[0] = false;
                        }
                    } else if (bossParts[1][1] == 2) {
                        if (game.stateArray[1] != 2 && game.stateArray[1] != 3 && game.stateArray[1] != 4
                                && (game.stateArray[1] != 6 || game.stateArray[6] != 2)
                                && (game.stateArray[1] != 6 || game.stateArray[6] != 3)
                                && (game.stateArray[1] != 12 || game.stateArray[6] != 1)) {
                            bossFlags[0] = true;

                            bossFlags[1] = true;

                            if (bossParts[0][1] == 10) {
                                for (int j = 0; j < 8; ++j) {
                                    this.spawnBullet(4, j * 32, bossX + 21, bossY - 72);
                                    this.spawnBullet(4, j * 32, bossX + 72, bossY - 59);
                                }
                            } else if (bossParts[0][1] <= 0) {
                                bossFlags[1] = false;
                                bossFlags[0] = false;
                            }
                        } else {
                            bossFlags[0] = true;

                            bossFlags[1] = true;
                        }
                    }
                }

                // The release counter starts at 4 and rises every third tick; past 18 it clears
                // the countdown and both flags. That takes 15 increments, about 45 ticks.
                if (bossParts[3][1] >= 4) {
                    if (game.stateArray[1] == 2 || game.stateArray[1] == 3 || game.stateArray[1] == 4
                            || (game.stateArray[1] == 6 && game.stateArray[6] == 2)
                            || (game.stateArray[1] == 6 && game.stateArray[6] == 3)
                            || (game.stateArray[1] == 12 && game.stateArray[6] == 1)) {
                        if (frameCounter % 3 == 0) {
                            bossParts[3][1]++;
                        }

                        if (bossParts[3][1] > 18) {
                            bossParts[3][1] = 0;
                            bossParts[0][1] = 0;
                            bossFlags[1] = false;
                            bossFlags[0] = false;
                        }
                    }
                }

                // The step advances only once neither flag holds it.
                if (!bossFlags[0]) {
                    if (!bossFlags[1]) {
                        bossParts[1][0]++;
                    }
                }
            }
            // A finished row resets the step and returns to phase 1.
            if (bossParts[1][0] >= attackRows[bossParts[0][0]].length) {
                bossState = 1;
                bossParts[1][0] = 0;
            }
            // animFrame is wrapped only while no hold is active, so it keeps counting past 3
            // during a hold.
            if (animFrame >= 4 && !bossFlags[1]) {
                animFrame = 0;
            }
            break;
        case 5:
            // The boss sinks 2 pixels and bossStage counts up on every second tick.
            if (frameCounter % 2 == 0) {
                bossY += 2;
            }

            if (frameCounter % 2 == 0) {
                bossStage++;

                if (this.phase != 2) {
                    previousPhase = this.phase;
                }
                this.phase = 2;

                // Below stage 60, explosions fire when the stage mod 17 is 1, 9 or 16. That gives
                // ten bursts, at stages 1, 9, 16, 18, 26, 33, 35, 43, 50 and 52. Their x offsets
                // from bossX are +75, +30 and -25 before the random jitter of -4 to 4.
                if (bossStage < 60) {
                    switch (bossStage % 17) {
                    case 1:
                        this.fireSpread(this.nextRandom(3), bossX + this.randomInRange(-4, 4) + 5 + 50 + 20,
                                bossY + this.randomInRange(-4, 4) - 40);
                        this.fireSpread(this.nextRandom(3), bossX + this.randomInRange(-4, 4) + 5 + 50 + 20,
                                bossY + this.randomInRange(-4, 4) - 40);
                        this.spawnSparks(bossX + this.randomInRange(-4, 4) + 5 + 50 + 20,
                                bossY + this.randomInRange(-4, 4) - 40);
                        break;
                    case 9:
                        this.fireSpread(this.nextRandom(3), bossX + this.randomInRange(-4, 4) - 50 + 50 + 20 + 10,
                                bossY + this.randomInRange(-4, 4) + 40);
                        this.spawnSparks(bossX + this.randomInRange(-4, 4) - 50 + 50 + 20 + 10,
                                bossY + this.randomInRange(-4, 4) + 40);
                        break;
                    case 16:
                        this.fireSpread(this.nextRandom(3), bossX + this.randomInRange(-4, 4) - 100 + 50 + 25,
                                bossY + this.randomInRange(-4, 4) - 20);
                        this.spawnSparks(bossX + this.randomInRange(-4, 4) - 100 + 50 + 25,
                                bossY + this.randomInRange(-4, 4) - 20);
                        break;
                    }
                }
            }

            // Past stage 80 the listed variants wait in phase 8 for a follow-on boss, while all
            // others set finished. Both paths free every particle.
            if (bossStage > 80) {
                if ((game.stateArray[1] == 6 && game.stateArray[6] < 3)
                        || (game.stateArray[1] == 12 && game.stateArray[6] <= 1)) {
                    bossState = 8;
                    bossStage = 0;
                } else {
                    finished = true;
                }
                for (int i = 0; i < 512; i++) {
                    particles[i][0] = 0;
                }
            }

            break;
        case 6:
            if (animFrame >= 4) {
                animFrame = 0;
            }

            // The boss flies up and right until it leaves the screen area (x above 300 or y below
            // 0), then phase 7 reloads the wave.
            bossX = bossX + 2;
            bossY = bossY - 4;

            if (bossX > 300 || bossY < 0) {
                bossState = 7;
            }
            break;
        case 7:
            // The boss stays in phase 7 while the stage's waves go on, so the reload runs only on
            // the first call, the one that finds pendingExit still set.
            if (!pendingExit) break;
            game.stateArray[0] = 1;
            pendingExit = false;
            this.releaseBossImages();
            this.loadWaveTable(this.game.stateArray[1]);
            this.loadMonsterImages(72);

            attackDone = false;
            break;
        // After 100 ticks the wave is reloaded and a follow-on boss is set up for the current
        // variant. Incrementing stateArray[6] moves later checks to the next variant, and phase is
        // restored from previousPhase when the death sink had forced it to 2.
        case 8:
            bossStage++;

            if (bossStage >= 100) {
                game.stateArray[0] = 1;
                pendingExit = false;
                this.releaseBossImages();
                this.loadWaveTable(this.game.stateArray[1]);
                timer = 60;
                nextWaveRow = 0;
                objectCount = 0;
                if (game.stateArray[1] == 6) {
                    if (game.stateArray[6] == 0) {
                        bossImages = new Image[7];
                        this.game.loadImages(bossImages, 0, "boss5", 0, 6);
                        this.initPathStage();
                    } else if (game.stateArray[6] == 2) {
                        bossImages = new Image[16];
                        System.gc();
                        this.game.loadImages(bossImages, 0, "boss4", 0, 10);
                        this.game.loadImages(bossImages, 11, "stageSel", 11, 13);
                        this.game.loadImages(bossImages, 14, "boss4", 11, 12);
                        initLevel();
                    }
                } else if (game.stateArray[1] == 12 && game.stateArray[6] == 1) {
                    this.releaseArrays();
                    this.loadWaveTable(8003);
                    this.loadMonsterImages(100);
                    bossImages = new Image[8];
                    this.game.loadImages(bossImages, 0, "boss7", 0, 5);
                    this.resetState();
                }

                game.stateArray[6]++;
                if (this.phase == 2) {
                    this.phase = previousPhase;
                }

                firstFrame = false;

                attackDone = false;
            }
            break;
        }

        // Contact damage tests the boss box (bossX, bossY - 80, 110 by 80) against a 14 by 14 box
        // centred on the player. It is ignored during the death sink and applies only while
        // actionState is 0 and health is above 0.
        if (rectsOverlap(bossX, bossY - 80, 110, 80, playerX - 7, playerY - 7, 14, 14) && bossState != 5) {
            if (actionState == 0 && health > 0) {
                this.takeDamage(50);
            }
        }
    }

    /**
     * Each row of buttonMap claims the first slot whose column 0 is 0. The row's two values are
     * doubled into columns 2 and 3, and the position is scaled by 100. For example, row {3, -1}
     * spawned at x 50 gives 6, -2 and 5000.
     */
    void spawnProjectiles(int x, int y) {
        int index = -1;

        for (int j = 0; j < buttonMap.length; j++) {
            index = -1;
            for (int k = 0; k < 512; k++) {
                if (particles[k][0] == 0) {
                    index = k;
                    break;
                }
            }

            if (index == -1) {
                return;
            }

            particles[index][0] = 1;
            particles[index][1] = frameCounter % 2;

            particles[index][2] = this.buttonMap[j][0] * 2;
            particles[index][3] = this.buttonMap[j][1] * 2;

            particles[index][4] = x * 100;
            particles[index][5] = y * 100;
        }
    }

    /**
     * Claims the first free slot and drops the effect silently when all 512 are in use.
     */
    void spawnEffect(int x, int y, int angleIndex, int speed) {
        int index = -1;

        for (int i = 0; i < 512; i++) {
            if (particles[i][0] == 0) {
                index = i;
                break;
            }
        }

        if (index == -1) {
            return;
        }

        particles[index][0] = 1;
        particles[index][1] = 200;
        // Adding 256 and masking with 255 keeps the index in range, so -1 reads entry 255. Each
        // table value is shifted right 13 bits in total and scaled by 70, and only the x value is
        // also multiplied by speed. The y value reads the entry 64 places further on in the
        // 256-entry table.
        particles[index][2] = (this.game.sineTable[angleIndex + 256 & 255] >> 12 >> 1) * 70 * speed;
        particles[index][3] = (this.game.sineTable[angleIndex + 256 + 64 & 255] >> 12 >> 1) * 70;
        particles[index][4] = x * 100;
        particles[index][5] = y * 100;
    }
    /*
     * Runs the boss encounters: spawning and moving boss parts, aiming shots, checking hits against
     * the player and playing the death sequences. Each of updateBossAi, updateBossMove and updatePhase
     * drives one boss as a state machine on bossState, and is expected once per frame. frameCounter is
     * advanced by other code; many steps fire only when it is a multiple of 2 or 5. animFrame, delay,
     * subStep, bossStage and the bossParts table are shared by all three methods, and each method
     * reads them differently. Reaching a death state restores phase and game.stateArray, and calls
     * loadWaveTable so the next stage can start.
     */


    /**
     * Every field is package-visible, so the scene's other code and the three update methods read and
     * write the same state; bossState numbers mean different things in each update method.
     */

    
    int[] enemyStates = new int[32];
    int savedBossPhase = 0;

    
    int cycleCount;
    int comboIndex = 0;
    /**
     * Pairs of offsets indexed by animFrame: x at animFrame*2 and y at animFrame*2+1, used to
     * place updatePhase's 30x30 charge hit box.
     */
    byte[] moveData;
 boolean action = false;
  
    int hitFlags[]; 
  
    

    /**
     * Starts a sprite of the given type in the lowest free slot; its position comes from the
     * spawnXY pair for that type. Example: type 3 with offsetY 20 gives x = spawnXY[6] = 158 and y
     * = spawnXY[7] + 10 = 89. The table has 20 entries, so types run 0 to 9.
     */
    void spawnSprite(int type) {
        int[] spawnXY = {84, 79, 121, 62, 120, 92, 158, 79, 173, 111, 76, 123, 102, 116, 133, 131,
            106, 156, 156, 155};
        int freeSlot = -1;
        
        
        // A slot is free once its step reaches 11; when all 20 slots are busy the request is
        // dropped.
        for (int k = 0; k < 20; k++) {
            if (bossParts[k][0] >= 11) {
                freeSlot = k;
                break;
            }
        }

       
        if (freeSlot == -1) {
            return; 
        }

        
        // A type whose life in column 6 is 0 or less is never spawned; this is the same value
        // updateBossAi counts as alive.
        for (int k = 0; k < 10; k++) {
           
            if (bossParts[type][6] <= 0) {
                return;
            }
        }

       
        // Step 0 begins the sprite's life; direction and angle are left at 0 until step 2 sets
        // them in updateSprites.
        bossParts[freeSlot][0] = 0; 
        bossParts[freeSlot][1] = type;
        bossParts[freeSlot][2] = spawnXY[type * 2]; 
        bossParts[freeSlot][3] = spawnXY[(type * 2) + 1] + offsetY / 2; 
        bossParts[freeSlot][4] = 0; 
        bossParts[freeSlot][5] = 0; 
    }

    /**
     * Advances every live slot's step once every fifth frame: the angle is taken at step 2, an
     * effect is emitted at steps 2 to 6, step 8 waits for particles, and step 11 frees the slot.
     * Contact with the player is checked on every frame, at every step.
     */
    void updateSprites() {
        for (int i = 0; i < 20; i++) {
            
 // Column 1 is used as a row number, so a slot's type must be a valid row of bossParts; slots of a
 // type whose life is gone stop updating and stop hurting.
 if (bossParts[bossParts[i][1]][6] <= 0) continue;
if (bossParts[i][0] >= 11) continue;
        

        if (frameCounter % 5 == 0) {
           
                bossParts[i][0]++; 

              
                // Example: step 7 ticks to 8; with any active particle it goes back to 7,
                // otherwise it moves on to 9 in the same tick, then 10 and 11 on the next two
                // ticks.
                if (bossParts[i][0] == 8) {
                    int activeParticles = 0;
                    for (int p = 0; p < 512; p++) {
                        if (particles[p][0] == 1) {
                            activeParticles++;
                        }
                    }

                    // Hold on step 7 while particles are still active
                    if (activeParticles != 0) {
                        bossParts[i][0] = 7;
                    } else {
                        bossParts[i][0]++;
                    }
                }

               
                if (bossParts[i][0] == 2) {
                    // angleIndex is read right after this call, so column 5 gets whatever value it
                    // holds once aimByHeight has run for this sprite's position.
                    aimByHeight(bossParts[i][2], bossParts[i][3], 0, 0);
                   
                    // Direction is fixed once per sprite; for example, playerX 130 gives -1 and
                    // playerX 120 gives 1.
                    if (playerX > 120) {
                        bossParts[i][4] = -1; 
                    } else {
                        bossParts[i][4] = 1;
                    }
                    bossParts[i][5] = angleIndex;
                }

                
                // Five ticks, steps 2 to 6, each emit one effect offset 8 pixels up and left,
                // using the stored angle and direction.
                if (bossParts[i][0] >= 2 && bossParts[i][0] <= 6) {
                    spawnEffect(
                           bossParts[i][2] - 8, bossParts[i][3] - 8, 
                            bossParts[i][5], bossParts[i][4]      
                    );
                }
            }

             
                // Compares an 8x8 box centred on the sprite with a 14x14 box centred on the
                // player.
                if (rectsOverlap(
                        bossParts[i][2] - 4, bossParts[i][3] - 4, 
                        8, 8,                                 
                        playerX - 7, playerY - 7,           
                        14, 14                                 
                )) {
                    
                    if (actionState == 0) {
                        takeDamage(20);
                      
                    }
                }
            }
        }   
    

    /** How many distinct types updateBossAi's state 0 picked for the burst that state 1 spawns. */
    int armCount;

    /**
     * Counts how many of the ten sprite types still have life; at zero it forces the death state.
     * State 0 waits, then picks distinct types. State 1 spawns them one per frame. State 2 plays
     * explosions, and state 3 ends the fight. Sprites are updated once on every path.
     */
    void updateBossAi() {
       
     int aliveCount = 0;
    for (int k = 0; k < 10; k++) {
        if (bossParts[k][6] > 0) {
            
            aliveCount++;
        }
    }

     // This runs before the switch, so the death state starts in the same frame the last type runs
     // out.
     if (aliveCount == 0) {
        bossState = 2;
       
        health = 0; 
    }

       
        switch (bossState) {
           
            case 0:
                delay++;
                // delay counts frames in state 0; state 1 resets it, so each burst begins on the
                // 71st frame after the previous one ends.
                if (delay > 70) {
                    armCount = randomInRange(1, 11);
                    bossState = 1;
                    animFrame = 0;
                    animFrames[0] = nextRandom(9);

                    // Pick distinct values for the remaining slots
                    for (int i = 1; i < armCount; i++) {
                        int candidate = nextRandom(9);
                    
                      // The inner scan breaks on a match before reaching k == i-1, which leaves
                      // retry true; only a roll that passes every earlier entry ends the loop.
                      // Example: with {3, 5} a roll of 5 repeats, and a roll of 7 is stored in
                      // slot 2.
                      boolean retry = true;
                       while (retry) {
                            candidate = nextRandom(9);
                            for (int k = 0; k < i; k++) {
                                if (candidate == animFrames[k]) {
                                    break; 
                                }
                                if (k == i - 1) { 
                                    retry = false;
                                }
                            }
                        }
                 animFrames[i] = candidate;
                    }
                }
                break;
case 1:
              // One spawn request per frame for armCount frames, reading animFrames[0] onward;
              // spawnSprite can still drop a request when no slot is free or the type has no life.
              spawnSprite(animFrames[animFrame]);
              animFrame++;
               if (animFrame >= armCount) {
                 bossState = 0;
                  delay = 0;
                }
                break;

     case 2: 
                bossStage++;

              
              // The previous phase is saved only while phase is not yet 2, so later frames do not
              // overwrite it with 2.
              if (phase != 2) {
                    savedBossPhase = phase;
                }
                phase = 2; 

                // Remainder by 18 fires each of the three explosion spots once every 18 frames, at
                // remainders 1, 9 and 17.
                switch (bossStage % 18) {
               
                    case 1:
                   // With bossStage below 40 the spread bursts happen only at stages 1, 9, 17, 19,
                   // 27, 35 and 37; sparks keep firing every cycle after that.
                   if (bossStage<40){ 
                             fireSpread(nextRandom(3), 89 + randomInRange(-4, 4), 91 + randomInRange(-4, 4) - 40);

                         fireSpread(nextRandom(3), 89 + randomInRange(-4, 4), 91 + randomInRange(-4, 4) - 40);
                   }
                       spawnSparks(89 + randomInRange(-4, 4), 91 + randomInRange(-4, 4) - 40);
                          break;
                    
                    case 9:
                   if(bossStage<40){ 
                             fireSpread(nextRandom(3), 144 + randomInRange(-4, 4), 102 + randomInRange(-4, 4));
                    }
                       spawnSparks(144 + randomInRange(-4, 4),102 + randomInRange(-4, 4));
                      

                       break;
                    
                  case 17:
                  if (bossStage<40){ 
                            fireSpread(nextRandom(3), 107 + randomInRange(-4, 4), 145 + randomInRange(-4, 4));
                  }
                   spawnSparks(107 + randomInRange(-4, 4),145 + randomInRange(-4, 4));
                      break;
 }
     // The death state updates sprites itself and returns, so the shared call at the end of the
     // method does not run a second time.
     updateSprites();
                return; 

                
            case 3:
                // Ends the encounter: reloads the table for the current stage, clears the attack
                // flags and sets stateArray[0] to 1.
                loadWaveTable(game.stateArray[1]);
                 timer = 0;
              System.gc();
                attackDone = false;
                action = false;
             game.stateArray[0] = 1;
                loadMapTiles(60);
                break;
        }

       
        updateSprites();
    }

   
  /**
   * Follows an entry path, then loops: pause, pick one of four spots in route 5, glide there, and
   * play a random attack pattern. Once HP is 0 it clears hit flags and goes through the sinking
   * death states 5 and 6. animFrame advances every other frame, and each state wraps it at 4.
   */
  void updateBossMove() {
       
        if (health <= 0) {
            for (int k = 0; k < objectCount; k++) {
                if (hitFlags[k] > 0) {
                    hitFlags[k] = 0;
                    // Sparks appear only for positions strictly inside the screen; any flag that
                    // is set is still cleared.
                    if (posX[k] < screenWidth && posX[k] > 0 &&
                        posY[k] < screenHeight && posY[k] > 0) {
                        spawnSparks(posX[k], posY[k]);
                    }
                }
            }
        }

        
        if (frameCounter % 2 == 0) animFrame++;

        switch (bossState) {
            

            case 0: 
                // Route subStep is walked one point every second frame; the length of route 0
                // is used for every route, so routes need the same length.
                bossX = bossRoutes[subStep][delay][0];
                bossY = bossRoutes[subStep][delay][1];
                
                if (frameCounter % 2 == 0) {
                    delay++;
                    if (delay >= bossRoutes[0].length) {
                        
                        bossState = 1;
                        // Holds on the last point so bossX and bossY stay valid when the wait
                        // state begins.
                        delay = bossRoutes[0].length - 1;  
                    }
                	}
                if (animFrame >= 4) animFrame = 0;
                break;

          
            case 1: 
                delay++;
                if (delay > 10) {
                    nextRandom(1);
                
                  // targetSpot names the target spot in bossRoutes[5]; the current spot is
                  // subStep.
                  targetSpot = nextRandom(3);
                  bossState = 2; 
                    delay = 0;
                }
                if (animFrame >= 4) {
                    animFrame = 0;
                }
                break;

            case 2: {
                boolean moveDone = false;

                // Each case moves from spot subStep toward spot targetSpot, 4 or 5 pixels
                // every second frame, until the target coordinate is passed. Example: from 0 to 3
                // the boss moves +5 in x and y until bossY reaches the target y. When both spots
                // are the same, the move is done at once.
                switch (subStep) {
                    case 0:  
                        if (targetSpot == 1 || targetSpot == 2) {
                            if (frameCounter % 2 == 0) bossY += 4;
                        } else if (targetSpot == 3) { 
                            if (frameCounter % 2 == 0) {
                        bossY += 5;
                                bossX += 5;
                            }
                        }

                        if (targetSpot == 0) moveDone = true;
                        if (bossY >= bossRoutes[(5)][targetSpot][1]) moveDone = true;
                        break;

                    case 1: 
                        if (targetSpot == 0) { 
                    if (frameCounter % 2 == 0) bossY -= 4;
                            if (bossY <= bossRoutes[(5)][targetSpot][1]) moveDone = true;
                        } else if (targetSpot == 2) { 
                            if (frameCounter % 2 == 0) bossY += 4;
                            if (bossY >= bossRoutes[(5)][targetSpot][1]) moveDone = true;
                        } else if (targetSpot == 3) { 
                            if (frameCounter % 2 == 0) bossX += 4;
                            if (bossX >= bossRoutes[(5)][targetSpot][0]) moveDone = true;
                        }
                        if (targetSpot == 1) moveDone = true;
                        break;

                    case 2:
                        if (targetSpot == 1 || targetSpot == 0) { 
                            if (frameCounter % 2 == 0) bossY -= 4;
                        } else if (targetSpot == 3) { 
                            if (frameCounter % 2 == 0) {
                                bossY = bossY -5;
                                bossX += 5;
                            }
                        } else if (targetSpot == 2) { moveDone = true; }

                        if (bossY <= bossRoutes[(5)][targetSpot][1]) moveDone = true;
                        break;

                    case 3: 
                        if (targetSpot == 0) { 
                        if (frameCounter % 2 == 0) {
                          bossY=bossY-5;
                                bossX -= 5;
                            }
                            if (bossX <= bossRoutes[(5)][targetSpot][0]) moveDone = true;
                        } else if (targetSpot == 1) {
                            if (frameCounter % 2 == 0) bossX -= 4;
                            if (bossX <= bossRoutes[(5)][targetSpot][0]) moveDone = true;
                        } else if (targetSpot == 2) {
                       if (frameCounter % 2 == 0) {
                                bossY += 5;
                              bossX = bossX-5;
                            }
                 if (bossX <= bossRoutes[(5)][targetSpot][0]) moveDone = true;
                        } else if (targetSpot == 3) { moveDone = true; }
                        break;
                }

               // Snapping to the exact target removes the overshoot left by the step sizes.
               // Storing targetSpot as subStep makes that spot the start of the next move.
               if (moveDone) {
                 
                bossY = bossRoutes[(5)][targetSpot][1];
                 bossX = bossRoutes[(5)][targetSpot][0];
                    bossState = 4;
                subStep = targetSpot;

                   // Sets up the attack pattern: row 0 holds the pattern index and a countdown,
                   // row 1 column 0 the step within the pattern, and row 3 column 0 counts shots
                   // in a two-shot step.
                   bossParts[0][0]=nextRandom(17);
                    bossParts[0][1]=randomInRange(10, 30);
                  bossParts[1][0]=0;
                    bossParts[3][0]=0;
                    for (int i=0; i<6; i++){bossFlags[i]=false;

                }

                }
                 if (animFrame >= 4) animFrame = 0;
                break;
            }

            case 4: {
               
                // Step codes: 4 fires two spreads, 5 fires two rings, and 1 picks one of the
                // bullet sub-attacks; every pattern starts with 4.
                final int bossPattern[][] = {
                        {4, 5, 1}, {4, 4, 5, 1}, {4, 4, 4, 5, 1}, {4, 5, 4, 1}, {4, 5, 5, 1}, {4, 5, 5, 5, 1},
                        {4, 5, 1, 1}, {4, 4, 5, 1, 1}, {4, 4, 4, 5, 1, 1}, {4, 5, 4, 1, 1}, {4, 5, 5, 1, 1}, {4, 5, 5, 5, 1, 1},
                        {4, 5, 1, 5, 1}, {4, 4, 5, 1, 5, 1}, {4, 4, 4, 5, 1, 5, 1}, {4, 5, 4, 1, 5, 1}, {4, 5, 5, 1, 5, 1}, {4, 5, 5, 5, 1, 5, 1}
                };

                if (attackDone) {
                    bossState = 1; 
                    break;
                }

            
                // The countdown falls each frame; a step acts when it reaches 0, or on every frame
                // while bossFlags[0] keeps the step running.
                bossParts[0][1]--; 

             
                if (bossParts[0][1] <= 0 || bossFlags[0]) {
                  
                    // On stage 502, and on stage 12 while stateArray[6] is 0, a 4 step fires
                    // nothing, and the step index moves on because neither flag is set.
                    if (bossPattern[bossParts[0][0]][bossParts[1][0]] == 4 &&
                            game.stateArray[1] != 502 && 
                            !(game.stateArray[1] == 12 && game.stateArray[6] == 0)) 
                    {
                           bossParts[3][0]++;

                     
                        // A two-shot step: the first shot comes from the lower muzzle with a 5 to
                        // 15 frame wait, the second from 43 pixels higher with a 5 to 60 frame
                        // wait, then the counter resets.
                        if (bossParts[3][0] == 1) {
                           spawnSpread(bossX + 4, bossY - 6);
                          bossParts[0][1] = randomInRange(5, 15); }
                         else if (bossParts[3][0] == 2) {
                        spawnSpread(bossX + 4, bossY - 6 - 43);
                            bossParts[0][1] = randomInRange(5, 60); bossFlags[0] = false; bossParts[3][0] = 0; }
                    }

                   else if (bossPattern[bossParts[0][0]][bossParts[1][0]] == 5) {
                       bossParts[3][0]++;

                       if (bossParts[3][0] == 1) {
                           spawnRing(bossX + 4, bossY - 6);
                            bossParts[0][1] = randomInRange(5, 15); }
                       else if (bossParts[3][0] == 2) {
                        spawnRing(bossX + 4, bossY - 6 - 43);
                           bossParts[0][1] = randomInRange(5, 60); bossFlags[0] = false; bossParts[3][0] = 0; }
                   }

                    else if (bossPattern[bossParts[0][0]][bossParts[1][0]] == 1) {
                        
                        // The sub-attack is chosen only when no step is being held, so a held
                        // burst keeps its choice across frames.
                        if (!bossFlags[0]) {
                            bossParts[1][1] = nextRandom(2); 
                            // On the restricted stages, sub-attack 1 is replaced by 0.
                            if ((game.stateArray[1] == 502 || (game.stateArray[1] == 12 && game.stateArray[6] == 0)) 
                                && bossParts[1][1] == 1)
                                bossParts[1][1] = 0;
                       
                           if (bossParts[1][1] == 0) {
                           // Aim is taken once, from the player's and the boss's current y, and
                           // kept in row 2 column 0; row 2 column 1 counts shots.
                           bossParts[2][0] = angleTowards(playerY, bossY);
                                bossParts[2][1] = 0;
                       } else if (bossParts[1][1] == 2 && !bossFlags[1]) {
                                bossFlags[1] = true;
                               bossParts[0][1] = 10;
                         }
                        }

                     if (bossParts[1][1] == 0) {
                            if ((game.stateArray[1] == 502 || (game.stateArray[1] == 12 && game.stateArray[6] == 0)) )
                            {
                           bossFlags[0] = true; 
                               // Fires every second frame: shots counted 0 to 6 come from the
                               // lower muzzle, later ones from 40 pixels higher, and the burst
                               // ends when the count passes 14, after 15 shots.
                               if(frameCounter%2==0){
                                    if (bossParts[2][1] < 7)
                                         spawnBullet(1, bossParts[2][0] - 10, bossX + 5, bossY - 6 + 5);
                               else
                              
                              spawnBullet(1, bossParts[2][0] - 10, bossX, bossY - 6 - 40);
                                  bossParts[2][1]++;
                               }
                 if (bossParts[2][1] > 14) bossFlags[0] = false;
                             } else bossFlags[0] = false;
                        }
                  
                        else if (bossParts[1][1] == 1) {
                            bossParts[3][0]++;
                           if (bossParts[3][0] == 1) {
                                spawnBullet(2, 222, bossX, bossY - 6);
                         bossParts[0][1] = randomInRange(5, 15);
                           } 
                   else if (bossParts[3][0] == 2) {
                                spawnBullet(2, 222, bossX, bossY - 6 - 43);
                                bossParts[0][1] = randomInRange(5, 60);
                         bossParts[3][0] = 0;
                         bossFlags[0] = false;
                   }
                        }
                        
                  else if (bossParts[1][1] == 2) {
                            bossFlags[0] = true;
                            bossFlags[1] = true;
                            
                            // The countdown was set to 10 when this sub-attack started and only
                            // falls after that, so the 16 bullets (8 angles 32 apart, from two
                            // muzzles) are fired once. The hold ends when the countdown reaches 0.
                            if (bossParts[0][1] == 10) {
                     for (int i = 0; i < 8; i++) {
                   spawnBullet(4, i * 32, bossX + 21, bossY - 72);
                             spawnBullet(4, i * 32, bossX + 72, bossY - 59);
                         }
                            }
                        
                            else if (bossParts[0][1] <= 0) {
                              bossFlags[1] = false;
                              bossFlags[0] = false;
                     }
                        }
                    }

               
                  // The pattern index moves on only when no flag holds the current step.
                  if (!bossFlags[0] && !bossFlags[1]) {
                        bossParts[1][0]++;
                   }

                    // After the last step the boss returns to the wait state and picks a new spot.
                    if (bossParts[1][0] >= bossPattern[bossParts[0][0]].length) {
                        bossState = 1; bossParts[1][0] = 0;

                  }
                }
                // While the burst flag is set, animFrame is not wrapped and keeps counting past 4.
                if (animFrame >= 4 && !bossFlags[1]) {
                    animFrame = 0;
                }
                break;
            }

            case 5: 
           
                // Death sinking: the boss drops 2 pixels and bossStage grows by 1 on every second
                // frame, so the sequence takes about twice as many frames as its stage counts.
                if (frameCounter % 2 == 0) {
                   bossY += 2; 
                }
             
                if (frameCounter % 2 == 0) {
                    bossStage++;
            
                   if (phase != 2) {
                        savedBossPhase = phase;
                    }
                    phase = 2;

                if (bossStage < 60) {
                    // Remainder by 17 fires explosions at 1, 9 and 16, only for stages below 60.
                    switch (bossStage % 17) {
                           case 1:

                        fireSpread(nextRandom(3), bossX + randomInRange(-4, 4) + 5 + 50 + 20, bossY + randomInRange(-4, 4) - 40);

                         spawnSparks(bossX + randomInRange(-4, 4)+ 5 + 50 + 20, bossY + randomInRange(-4, 4) - 40);
                              break;

                    case 9:

                     fireSpread(nextRandom(3), bossX + randomInRange(-4, 4) - 50 + 50 + 20 + 10, bossY + randomInRange(-4, 4) + 40);

                           spawnSparks(bossX + randomInRange(-4, 4) - 50 + 50 + 20 + 10, bossY + randomInRange(-4, 4) + 40);
                             break;

                   case 16:

                       fireSpread(nextRandom(3), bossX + randomInRange(-4, 4) - 100 + 50 + 25, bossY + randomInRange(-4, 4) - 20);
 
                     spawnSparks(bossX + randomInRange(-4, 4)- 100 + 50 + 25, bossY + randomInRange(-4, 4) - 20);
                        break;
                  }
                }
                }

               
                // Stages 6 and above, except 502, go on to the reload state; other stages set
                // finished. The particle records are cleared in both cases.
                if (bossStage > 80) {
                    if(game.stateArray[1] >= 6 && game.stateArray[1] != 502){
                        bossState = 6;
                        bossStage = 0;
                    }
                    else
                    finished = true; 

                    for (int i=0;i< 512; i++)
                    { particles[i][0] = 0; }
                }
                break;

           
case 6: 
               // After 60 frames this reloads the stage, rebuilds the boss images on two stage
               // conditions, advances stateArray[6] and restores the phase saved when the death
               // sequence began.
               bossStage++;
                if (bossStage >= 60) {
                   
                    game.stateArray[0] = 1;
                  action = false;
                   releaseBossImages();
                    
                  
                    loadWaveTable(game.stateArray[1]);

                    comboIndex = 160;
                  timer = 0;
                 objectCount = 0;
                 nextWaveRow = 0;
                 
            
                    // Both branches allocate 16 image slots and make the same three loadImages
                    // calls before initLevel.
                    if (game.stateArray[6] == 1 && game.stateArray[1] == 6) {
                    bossImages = new Image[16];
                          game.loadImages(bossImages, 0, "boss3", 0, 4);
                      game.loadImages(bossImages, 5, "boss4", 5, 10);
                       game.loadImages(bossImages, 14, "boss3", 5, 6);
                        initLevel();
                         
                     
                 }
               
                    
                    else if (game.stateArray[1] == 12) {                   
                        bossImages = new Image[16];
                       game.loadImages(bossImages, 0, "boss3", 0, 4);
                         game.loadImages(bossImages, 5, "boss4", 5, 10);
                       game.loadImages(bossImages, 14, "boss3", 5, 6);
                       initLevel();
                           
                    }

                 
                  game.stateArray[6]++;

                  if (phase == 2) {
                        phase = savedBossPhase;
                 }

                    firstFrame = false;
                  attackDone = false;
                }
                break;

        }

       // The body box spans 110 by 80 pixels, from bossX and from 80 pixels above bossY. No damage
       // is dealt while sinking (state 5), while actionState is not 0, or once HP is 0.
       if (rectsOverlap(bossX, bossY - 80, 110, 80,
                playerX - 7, playerY - 7, 14, 14) &&
                bossState != 5 && 
                actionState == 0 && 
                health > 0) 
        {
            takeDamage(50);
        }
    }

    /**
     * The optional extra spawnItem call happens when nextRandom(50) returns below 10. All three
     * cases make the same eight spawnItem calls; any other type makes only that optional call.
     */
    void fireSpread(int type, int posx, int posy) {
        if ((nextRandom(50)) < 10) 
         {  spawnItem(posx, posy, 0, 3, 0);  }

        switch (type) {
            case 0:  

                for (int i = 0; i < 3; i++) { 
                    spawnItem(posx, posy, randomInRange(4, 7), randomInRange(-6, 6), i); 
                }

                for (int i = 0; i < 5; i++) { 
                    spawnItem(posx, posy, 7, randomInRange(-6, 6), i); 
                }
                break;

            case 1:  
                for (int i = 0; i < 3; i++) {
                spawnItem(posx, posy, randomInRange(4, 7), randomInRange(-6, 6), i); 
                }

                for (int i = 0; i < 5; i++) {
                   spawnItem(posx, posy, 7, randomInRange(-6, 6), i); 
                }
                break;

            case 2:  
                for (int i = 0; i < 3; i++) { 
                  spawnItem(posx, posy, randomInRange(4, 7), randomInRange(-6, 6), i);
              }
                for (int i = 0; i < 5; i++) {
                   spawnItem(posx, posy, 7, randomInRange(-6, 6), i); 
             }
                break;
        }
   }

    
    /**
     * Runs a teleporting boss: state 0 jumps to a spot and chooses an attack, 1 and 2 are two
     * attacks with moving hit boxes, 3 is the death explosions, 4 exits to the right, 5 reloads
     * the stage and 6 is a drifting spawner. Before the switch it spawns two entity groups
     * whenever no hit flag is set.
     */
    void updatePhase() {

       int k;
        

        int i = 0;

       int boxShiftX = 0, flagsSet = 0;

        if (bossState != 5 && bossState != 3) {
            boxShiftX = 0;
           flagsSet = 0;
            for (k = 0; k < objectCount; k++) {
                if (hitFlags[k] > 0) {
                    flagsSet++;
                }
            }

          // Spawning happens only when none of the first objectCount hit flags is set, so a new wave
          // waits until the old one is gone.
          if (flagsSet <= 0) {
                int firstGroup = nextRandom(16);
               int secondGroup = nextRandom(16);
                spawnEntities(firstGroup);
                // With firstGroup == secondGroup both layout tests read the same row, so the condition is always
                // true; the loop just rerolls secondGroup until it differs from firstGroup.
                while (firstGroup == secondGroup && (layout[firstGroup][0] != 4 || layout[secondGroup][0] == 4) ) {
                    secondGroup = nextRandom(16);
                }

               if (bossState != 3) { 
                    spawnEntities(secondGroup);
             }
            }
        }

        switch (bossState) {
          
            case 0:
               
                // Rows of bossParts are read here as spot coordinates; animType picks the row.
                animType = (byte) nextRandom(3);
                bossX=bossParts[animType][0];
                    bossY=bossParts[animType][1];
                    // The attack number sets the starting frame: 6 for attack 2 and 5 for attack
                    // 1, so each attack counts from its own position in moveData.
                    bossState = (byte) randomInRange(1, 3);
                    if (bossState == 2) {
                        animFrame = 6;
                 }
                    else if (bossState == 1) {
                        animFrame = 5;
                }
                    subStep = 0;

                    // i and boxShiftX are locals set only here, so when cases 1 and 2 run on later calls
                    // they are still 0 and the hit box sits at moveData plus 10 pixels on y.
                    if (animType != 0 && animType != 1) {
                      boxShiftX = 25 + 10;
                        i = -1;
                 }
              else {
                  boxShiftX = 0;
                        i = 1;
                }

                    // After 30 jumps the boss resets to spot 0 and leaves through the exit state.
                    cycleCount++;
                    if (cycleCount > 30) { 
                        bossState = 4;
                  cycleCount = 0;
                     animType = 0;
                      bossX=bossParts[animType][0];
                    bossY=bossParts[animType][1];
                animFrame = 0;
                    subStep = 0;
                }
                    break;

              
        case 1: 
                if (subStep < 3) {
                    // A 30x30 box offset by the moveData pair for the current frame is checked
                    // while charges remain.
                    int chargeX = bossX + (moveData[animFrame * 2] + 20 * i - boxShiftX);
                  int chargeY = bossY + (moveData[animFrame * 2 + 1] + 10);
                    if (rectsOverlap(chargeX, chargeY,30,30, playerX - 7, playerY - 7, 14, 14) && actionState == 0) {
                        takeDamage(50);
                 }
           }

                // Example with interval 3 from frame 5: 5,4,3,2,1,0, then wraps to 2 with
                // subStep 1, twice more down to 0. After the third loop, animFrame counts up
                // to 5 and the boss returns to state 0.
                if (frameCounter % interval == 0) {
                    if (subStep < 3) {
                      animFrame--;
                      if (animFrame < 0) {
                        animFrame = 2;
                          subStep++;
                      interval = 3;
                      }
                   }
                    else {
                        animFrame++;
                     if (animFrame >= 5) {
                        bossState = 0;
                        }
                 }
               }
                // HP at 0 switches to the death state with the death frame 15 and subStep
                // reset.
                if (health == 0) {
                    bossState = 3;
                    animFrame = 15;
                 subStep = 0;
                }
                break;

               
            case 2:
                if (attackDone) {
                    subStep = 0;
                    bossState = 0;
                 }

                if (health == 0) {
                   game.wipeStep = 18;
                    bossState = 3;
               animFrame = 15;
                    subStep = 0;
                    break; 
           }

                // The attack hurts only on frames 10 to 15, and only when actionState is 0.
                if (animFrame >= 10 && animFrame <= 15)
            {
                    int chargeX = bossX + (moveData[animFrame * 2] + 20 * i - boxShiftX);
                    int chargeY = bossY + (moveData[animFrame * 2 + 1] + 10);
                    if (rectsOverlap(chargeX, chargeY,30,30, playerX - 7, playerY - 7, 14, 14) && actionState == 0) {
                        takeDamage(50);
                }
           }

                if (frameCounter % interval == 0) {
                    // Frame 15 waits until bossFlags[3] is set. At frame 11, with bossFlags[0] set, the
                    // interval slows to 5 and sets bossFlags[3], so the frame can pass. Frame 14
                    // spawns the projectiles.
                    if (animFrame == 15) {
                      if (bossFlags[3]) animFrame++;
                }
               else animFrame++;

                    if (animFrame == 14) spawnProjectiles(bossX - 20, bossY + 23);
               else if (animFrame == 11 && bossFlags[0]) {
                        interval = 5; bossFlags[0] = false; bossFlags[1] = true;bossFlags[3]=true;

          }

                    // Past frame 15 the cycle returns to 10; after three cycles the boss goes back
                    // to state 0.
                    if (animFrame >= 16) {
                      bossFlags[3]=false;
                        bossFlags[0] = true;
                      animFrame = 10;
               subStep++;
                       if (subStep >= 3) {
                          subStep = 0;
                          bossState = 0;
                   }
                    }
                }
                break;

           
        case 3:
                // Hit flags are cleared, with sparks only for positions strictly inside the
                // screen.
                for (k = 0; k < objectCount; k++) {
                    if (hitFlags[k] > 0) {
                      hitFlags[k] = 0;
                       
                         if (posX[k] < screenWidth && posX[k] > 0 && posY[k] < screenHeight && posY[k] > 0) {
                            spawnSparks(posX[k], posY[k]);
                        }
                  }
              }

                // Frames alternate 15 and 16 while bossStage is 70 or less, then fix at 17 while
                // falling.
                if (bossStage<=70){ 
                    animFrame++;

                   if (animFrame >= 17) animFrame = 15;
                    
                }
                bossStage++;
                
                switch (bossStage % 17) {
                    case 1:
                        spawnSparks(bossX + randomInRange(-4, 4) + 25, bossY + randomInRange(-4, 4) - 10);
                       break;
                   
                    case 9:
                        spawnSparks(bossX + randomInRange(-4, 4) + 5, bossY + randomInRange(-4, 4) + 50);
                        break;
                   
                    case 16:
                     spawnSparks(bossX + randomInRange(-4, 4) - 50, bossY + randomInRange(-4, 4) + 10);
                       break;
                }

                // Remainder 9 also drops six item spawns, one for each value 0 to 5.
                if (bossStage % 17 == 9) {
                    for (i = 0; i < 6; i++) {
                      spawnItems(bossX,bossY, 7, i);
                    }
                }

                // After stage 70 the boss drops 4 pixels every fifth frame; after 85 it moves to
                // the reload state, with bossStage cleared and frameCounter set to 73.
                if (bossStage > 70) {
                    animFrame = 17;     
                    if (frameCounter % 5 == 0) {
                         bossY += 4;
                }
                 if (bossStage > 85) {                 
                        bossState = 5;
                          bossStage = 0;
                       frameCounter = 73; 
                  }
                }
                break;

      
            case 4: 
                
                if (frameCounter % 2 == 0) {
                    bossX += 4; 
                   

                    // The boss is treated as gone once it is 80 pixels past the right edge.
                    if (bossX > screenWidth + 80) {
                        bossState = 5; 
                  frameCounter = 73;
                }
                    animFrame++; 
                 if (animFrame >= 3) animFrame = 0;
               }
                break;

            case 5:
                bossStage++;
                // The reload runs once, when the count reaches 71, and starts the table from row 0.
                if (bossStage == 71) {
                    loadWaveTable(game.stateArray[1]);
                    nextWaveRow = 0;
                    timer = 0;
                      System.gc();
                    attackDone = false;
                       action = false;
                        game.stateArray[0] = 1;
                    releaseBossImages();
                }
                break;

 
        case 6: 
                // Every second frame advances animFrame; on each third step an item of kind 0 or 8
                // is spawned and cycleCount counts one cycle.
                if (frameCounter % 2 == 0) {
                    animFrame++;
                   if (animFrame >= 3) {
                      i = 0;
                        // randomInRange(1, 3) equal to 1 selects kind 0, any other value kind 8.
                        if (randomInRange(1, 3) == 1) 
                i = 0;
                        else
                        i = 8;
            spawnItems(bossX, bossY, i, 0);
                }
                   if (animFrame >= 3) {

                    animFrame = 0;
                 cycleCount++;

                    // Entity groups 1, 2 and 3 are spawned at cycles 50, 100 and 150; past 150 the
                    // stage changes to 302 and stateArray[0] to 2.
                    if (cycleCount > 150) {
                        game.stateArray[1] = 302;
                      game.stateArray[0] = 2;
                        bossState = 0;
                  action = true;
                    } 
                   else if (cycleCount % 50 == 0) {
                        spawnEntities(cycleCount / 50);
                    }
                   }
                }
                // Vertical drift of 0 to 4 pixels a frame in the direction of bossY2, which flips
                // to down below y 20 and to up past screenHeight - 10.
                bossY += randomInRange(0, 4) * bossY2;


              if (bossY < 20) {
                    bossY2 = 1;
                }
               else if (bossY > screenHeight - 10) {
                    bossY2 = -1;
                }
                break;
        }
    }
    /*
     * Runs one scene's work for each frame and draws it. paintFrame is the per-frame entry: it picks
     * update routines from game.stateArray entries 0, 1 and 6, paints the scene, and on finish saves
     * progress, releases images and moves to the next state. A fixed pool of particles moves and is
     * tested against a 14x14 box centred on playerX/playerY. updateMode runs a state machine on bossState
     * and subStep for an opponent with a body at bossX/bossY and two side parts whose positions
     * sit in bossParts. Shared fields such as frameCounter, health, phase and partsDestroyed link these
     * routines across frames.
     */

  Image[] extraImages;
  int enemyTotal;
  int routeIndex;
  int[] shownTally;
  /**
   * Only sets the entries to null; the array keeps its length, so later code can still index it.
   */
  void clearUiImages()
  {
    for (int i = 0; i < uiImages.length; i++)
    {
      if (uiImages[i] != null) {
        uiImages[i] = null;
      }
    }
  }

  /**
   * Empties the image sets loadStageImages filled for the stage (hero frames, the shot image and
   * the item sheet) before the result screen loads its own. Like clearUiImages it keeps the arrays,
   * so clearImageCache can still walk bgImages when the game is left.
   */
  void releaseImages()
  {
    for (int i = 0; i < bgImages.length; i++) bgImages[i] = null;
    for (int i = 0; i < enemyImages.length; i++) enemyImages[i] = null;
    for (int i = 0; i < shotImages.length; i++) shotImages[i] = null;
  }

  /**
   * Each active particle moves by its velocity, in hundredths of a pixel, and steps its frame
   * within its pair. It is freed once its whole-pixel position leaves the screen, or when it hits
   * the player. For example, x = 12050 with velocity -300 becomes 11750, which is drawn at pixel
   * 117.
   */
  void updateParticles()
  {
    for (int i = 0; i < 512; i++)
    {
      if (particles[i][0] != 0)
      {
        particles[i][4] += particles[i][2];
        particles[i][5] += particles[i][3];
        // cycle the animation frame within its pair (0-1, 2-3, 4-5)
        if (particles[i][1] <= 1) {
          particles[i][1] += 1; particles[i][1] &= 1;
        } else if ((particles[i][1] > 1) && (particles[i][1] <= 3)) {
          particles[i][1] += 1; if (particles[i][1] > 3) particles[i][1] = 2;
        } else if ((particles[i][1] > 3) && (particles[i][1] <= 5)) {
          particles[i][1] += 1; if (particles[i][1] > 5) particles[i][1] = 4;
        }
        // Integer division truncates toward zero, so a position of -50 still maps to pixel 0 and
        // the particle lives until it reaches -100.
        if ((particles[i][4] / 100 < 0) || (particles[i][4] / 100 > screenWidth)) particles[i][0] = 0;
        if ((particles[i][5] / 100 < 0) || (particles[i][5] / 100 > screenHeight)) particles[i][0] = 0;
        // The particle's 11x11 box is tested against the player's 14x14 box. While actionState is
        // not 0, particles pass through and stay alive.
        if ((rectsOverlap(particles[i][4] / 100, particles[i][5] / 100, 11, 11, playerX - 7, playerY - 7, 14, 14)) && (actionState == 0))
        {
          particles[i][0] = 0;

          takeDamage(20);
          
        }
      }
    }
  }
  /**
   * bossState picks the behaviour. State 0 chooses the next attack, 1 moves the body down and up
   * again, 2 moves the side parts, 3 moves the body alone, and 4 plays the closing spark sequence.
   * subStep holds the sub-step within each state.
   */
  void updateMode()
  {
    // Any state except 2 forces bossStage and bossHp to 0 on every call. Only state 2 lets
    // bossStage count down.
    if (bossState != 2) { bossStage = 0; bossHp = 0; }
    switch (bossState)
    {
    case 0: 
      partsDestroyed[3] = 0;
      bossStage = 0;
      bossHp = 0;
      subStep = 0;
      // Decisions are made only on every 10th frame, so state 0 can wait up to 9 frames.
      if (frameCounter % 10 == 0)
      {
        if ((animFrames[0] > 0) || (animFrames[1] > 0))
        {
          // bossState briefly holds the random draw. A value below 7 becomes state 2, and anything
          // else becomes state 1.
          bossState = (byte)randomInRange(0, 9);
          if (bossState < 7)
          {
            bossState = 2;
            // Setting subStep to 10 makes state 2 choose its sub-attack on its first call.
            subStep = 10;
            bossStage = randomInRange(2, 7);
            animType = (byte)randomInRange(0, 10);
          }
          else
          {
            bossState = 1;
            bossX = 120;
            bossY = 0;
            bossParts[0][0] = 160;
            bossParts[0][1] = 21;
            bossParts[1][0] = 77;
            bossParts[1][1] = 21;
            bossParts[2][0] = 158;
            bossParts[2][1] = 40;
            bossParts[3][0] = 81;
            bossParts[3][1] = 40;
            subStep = 0;
          }
        }
        // This check runs after the branch above. When both side parts are gone it overrides that
        // choice and sends control to state 3.
        if ((animFrames[0] <= 0) && (animFrames[1] <= 0))
        {
          bossState = 3;
          bossX = 120;
          bossY = 0;
          subStep = 0;
          phaseTimer = 0;
        }
      }
      break;
    case 1: 
      // When both sides have finished their destruction sequences, control returns to state 0 and
      // the collision tests below are skipped.
      if ((partsDestroyed[0] == 2) && (partsDestroyed[1] == 2))
      {
        bossState = 0;
        subStep = 0;
        return;
      }
      // While either side's sequence runs, each call advances partsDestroyed[3] and lets spawnPartSparks
      // emit sparks. Movement and collision are skipped during that time.
      if ((partsDestroyed[0] == 1) || (partsDestroyed[1] == 1))
      {
        partsDestroyed[3] += 1;
        

        spawnPartSparks(1, partsDestroyed[3], partsDestroyed[0], partsDestroyed[1]);
        
        break;
      }
      if ((partsDestroyed[0] != 0) && (partsDestroyed[1] != 0)) break;
      // Sub-steps: 0 moves down 8 px on every other frame until y passes 105. 1 fires from each
      // part still present on every 50th frame. 2 returns to 1 on each 10th frame, and after the
      // 4th return it goes to 3. 3 moves up until y is below -50, then state 0 takes over.
      switch (subStep)
      {
      case 0:
        if (frameCounter % 2 == 0)
        {
          bossY += 8;
          if (bossY > 105) {
            subStep = 1;
          }
        }
        break;
      case 1:
        bossY = 105;
        if (frameCounter % 50 == 0)
        {
          if (animFrames[1] > 0) {
            spawnBullet(600, 222, bossX - 80, bossY - 10);
          }
          if (animFrames[0] > 0) {
            spawnBullet(700, 222, bossX + 80, bossY - 10);
          }

          subStep = 2;
        }
        break;
      case 2:
        // Steps 1 and 2 pin y to 105 and 111, so the body bobs by 6 px while it fires.
        bossY = 111;
        if (frameCounter % 10 == 0)
        {
          subStep = 1;
          phaseTimer += 1;
          if (phaseTimer > 3)
          {
            phaseTimer = 0;
            subStep = 3;
          }
        }
        break;
      case 3:
        if (frameCounter % 2 == 0) {
          bossY -= 8;
        }
        if (bossY < -50)
        {
          bossState = 0;
          subStep = 0;
        }
        break;
      }
      // The first box is the 35x45 body just above bossY. The second is an 80 px wide column from
      // the top of the screen down to the body. Because of the else, one frame costs at most one
      // body hit.
      if (rectsOverlap(bossX - 17, bossY - 45, 35, 45, playerX - 7, playerY - 7, 14, 14)) {
        takeDamage(50);
      }
      else if (rectsOverlap(bossX - 40, 0, 80, bossY - 45, playerX - 7, playerY - 7, 14, 14)) {
        takeDamage(50);
      }

      if (animFrames[1] > 0)
      {
        // Each side part has two boxes placed from its bossParts entry and bossY. The boxes for
        // part 1 extend left and those for part 0 extend right.
        if (rectsOverlap(bossParts[1][0] - 62, bossY + bossParts[1][1] - 55, 50, 50, playerX - 7, playerY - 7, 14, 14)) {
          takeDamage(50);
        }
        else if (rectsOverlap(bossParts[1][0] - 115, bossY + bossParts[1][1] - 107, 60, 70, playerX - 7, playerY - 7, 14, 14))
          takeDamage(50);
      }
      if (animFrames[0] > 0)
      {
        if (rectsOverlap(bossParts[0][0] + 12, bossY + bossParts[0][1] - 55, 50, 50, playerX - 7, playerY - 7, 14, 14)) {
          takeDamage(50);
        }
        else if (rectsOverlap(bossParts[0][0] + 55, bossY + bossParts[0][1] - 107, 60, 70, playerX - 7, playerY - 7, 14, 14)) {
          takeDamage(50);
        }

      }

      break;
    case 2: 
      if ((partsDestroyed[0] == 2) && (partsDestroyed[1] == 2))
      {
        bossState = 0;
        subStep = 0;
        return;
      }
      if ((partsDestroyed[0] == 1) || (partsDestroyed[1] == 1))
      {
        partsDestroyed[3] += 1;
        

        spawnPartSparks(2, partsDestroyed[3], partsDestroyed[0], partsDestroyed[1]);
        
        break;
      }
      if ((partsDestroyed[0] != 0) && (partsDestroyed[1] != 0)) break;
      // bossStage decreases once every two frames while this state runs.
      if (frameCounter % 2 == 0) {
        bossStage -= 1;
      }
      // Part 1 follows this 16-point route directly. Part 0 follows it mirrored across
      // screenWidth. Every y is shifted by -168.
      int[][] path = { { 77, 71 }, { 78, 121 }, { 77, 151 }, { 78, 161 }, { 58, 131 }, { 38, 111 }, { 58, 141 }, { 86, 159 }, { 107, 161 }, { 128, 161 }, { 158, 161 }, { 178, 161 }, { 209, 161 }, { 258, 152 }, { 298, 131 }, { 308, 101 } };
      switch (subStep)
      {
      case 0:
        if (animFrames[0] > 0)
        {
          // For example, if screenWidth were 240, the first point's x of 77 would place part 0 at
          // 163.
          bossParts[0][0] = (screenWidth - path[routeIndex][0]);
          bossParts[0][1] = (path[routeIndex][1] - 168);
          if (frameCounter % 3 == 0)
          {
            routeIndex += 1;
            // The index advances every 3rd frame, so the route takes about 45 frames. On reaching
            // 15 the index resets and state 0 resumes.
            if (routeIndex >= path.length - 1)
            {
              bossState = 0;
              routeIndex = 0;
            }

          }

          // Adding 168 back undoes the route's y shift, so the box lines up with the route
          // coordinates.
          if (rectsOverlap(bossParts[0][0] + 35, bossParts[0][1] + 168 - 67, 25, 40, playerX - 7, playerY - 7, 14, 14)) {
            takeDamage(50);
          }
        }
        else
        {
          bossState = 0;
        }break;
      case 1:
        if (animFrames[1] > 0)
        {
          bossParts[1][0] = path[routeIndex][0];
          bossParts[1][1] = (path[routeIndex][1] - 168);
          if (frameCounter % 3 == 0)
          {
            routeIndex += 1;
            if (routeIndex >= path.length - 1)
            {
              bossState = 0;
              routeIndex = 0;
            }
            
          }
          if (rectsOverlap(bossParts[1][0] - 35 - 25, bossParts[1][1] + 168 - 67, 25, 40, playerX - 7, playerY - 7, 14, 14)) {
            takeDamage(50);
          }
        }
        else
        {
          bossState = 0;
        }break;
      case 2:
        // While delay is 1 the parts close in by 6 px a call. Starting at 240 and 0, after 21
        // calls they are at 114 and 126 and delay flips to -1. Part 0 then needs 22 more calls to
        // pass 244, which ends the state.
        bossParts[0][0] += -6 * delay;
        bossParts[1][0] += 6 * delay;
        if (((bossParts[0][0] < 120) || (bossParts[1][0] > 120)) && (delay == 1))
        {
          delay = -1;
        }
        if ((bossParts[0][0] > 244) || (bossParts[1][0] < -4)) {
          bossState = 0;
        }
  
        break;
      case 10: 
        // Start coordinates are kept in pairs: part 0 at (240, 0) and part 1 at (0, 0). Shifting
        // an index left by one selects its pair.
        int[] position = { 240, 0, 0, 0 };
        // The draw chooses the sub-attack. 0 or 1 sends that single part along the route, and 2
        // starts both parts sweeping toward each other.
        subStep = randomInRange(0, 3);
        if (subStep != 2)
        {
          bossParts[subStep][0] = position[(subStep << 1)];
          bossParts[subStep][1] = position[((subStep << 1) + 1)];
          routeIndex = 0;
        }
        else if (subStep == 2)
        {
          for (int idx = 0; idx < 2; idx++)
          {
            bossParts[idx][0] = position[(idx << 1)];
            bossParts[idx][1] = position[((idx << 1) + 1)];
          }
          delay = 1;
        }break;
      }
                
      break;
    case 3: 
      // Step 0 moves down until y passes 135. Step 1 only tests for contact. Step 2 moves back up.
      switch (subStep)
      {
      case 0:
        if (frameCounter % 2 == 0) {
          bossY += 8;
        }
        if (bossY > 135) {
          subStep = 1;
        }
        break;
      case 1:
        if (rectsOverlap(bossX - 17, bossY - 45, 35, 45, playerX - 7, playerY - 7, 14, 14)) {
          takeDamage(50);
        }
        else if (rectsOverlap(bossX - 40, 0, 80, bossY - 45, playerX - 7, playerY - 7, 14, 14)) {
          takeDamage(50);
        }
        break;
      case 2:
        if (frameCounter % 2 == 0) {
          bossY -= 8;
        }
        if (bossY < 0)
        {
          // phaseTimer counts calls spent above the screen. On the 51st call, state 0 resumes.
          phaseTimer += 1;
          if (phaseTimer > 50)
          {
            phaseTimer = 0;
            bossState = 0;
            subStep = 0;
          }
        }
        break;
      }

      break;

    case 4:
      // Since phase is forced to 2 right after, previousPhase saves the value from before this
      // state only once. paintFrame restores it later.
      if (phase != 2) previousPhase = phase;
      phase = 2;
      subStep += 1;
      // subStep counts calls here. Sparks fire at six fixed points 8 calls apart, the round
      // repeats 48 calls later, and finished is set at 98.
      switch (subStep)
      {
      case 1: 
      case 49: 
        spawnSparks(46, 63); break;
      case 9: 
      case 57: 
        spawnSparks(120, 27); break;
      case 17: 
      case 65: 
        spawnSparks(199, 53); break;
      case 25: 
      case 73: 
        spawnSparks(183, 94); break;
      case 33: 
      case 81: 
        spawnSparks(117, 72); break;
      case 41: 
      case 89: 
        spawnSparks(67, 109);
      }
      if (subStep >= 98) {
        finished = true;
      }
      break;
    }
  }
  /**
   * Sparks are placed along one side part. leftFlag wins when both flags are 1, and direction
   * mirrors the x offsets. The caller adds 1 to stage once per call, so sparks come every 7 calls
   * and step 43 marks that side as done.
   */
  void spawnPartSparks(int type, int stage, int leftFlag, int rightFlag)
  {
    int direction = 1;
    int index = 0;
    int offset = 0;
    if ((leftFlag == 1) || (rightFlag == 1))
    {
      if (leftFlag == 1)
      {
        direction = 1;
        index = 0;
      }
      else if (rightFlag == 1)
      {
        direction = -1;
        index = 1;
      }
    }
    else {
      return;
    }
    if (type == 2) { offset = 0; }
    else if (type == 1) {
      // In state 2 the part y values already carry the route's -168 shift, so type 2 adds nothing.
      // Type 1 applies that shift plus bossY itself.
      offset = -168 + bossY;
    }
    switch (stage)
    {
    case 1: case 22: 
      spawnSparks(bossParts[index][0] + 88 * direction, bossParts[index][1] + offset + 42); break;
      case 8:
      case 29: 
        spawnSparks(bossParts[index][0] + 43 * direction, bossParts[index][1] + offset + 76); break;
      case 15:
      case 36: 
        spawnSparks(bossParts[index][0] + 63 * direction, bossParts[index][1] + offset + 125); break;
      case 43: 
        // Resetting the counter lets the other side start its own sequence from step 1.
        partsDestroyed[index] = 2;
        partsDestroyed[3] = 0;
    }
  }

  /**
   * When health runs out, every particle is cleared first. More entities spawn once no live type-3
   * enemy remains. The update routines then run according to stateArray[1] and stateArray[6].
   */
  void updateLogic()
  {
    if (health <= 0)
    {
      for (int i = 0; i < 512; i++)
      {
        if (particles[i][0] > 0) {
          particles[i][0] = 0;
        }
      }
    }

    if ((game.stateArray[0] == 2) && 
      (pendingExit) && (game.stateArray[6] == 2) && ((game.stateArray[1] <= 5 ) || (game.stateArray[1] == 502)) )
    {
      // liveCount tallies the live type-3 enemies among the first objectCount slots.
      int liveCount = 0;
      if (health > 0)
      {
        for (int i = 0; i < objectCount; i++)
        {
          if ((enemyHp[i] <= 0) || (enemyType[i] != 3)) {
            continue;
          }
          liveCount++;
        }

        if (liveCount == 0) {
          spawnEntities(nextRandom(1));
        }
      }
      
    }
    switch (game.stateArray[1])
    {
    case 0: 
    case 2: 
        case 9:
      
      if (game.stateArray[6] == 2) {
        updateState();
        updateBossBullets();
      }
      else if (game.stateArray[6] == 1) {
        updatePhase();
        updateParticles();

      }

      break;

    case 1:
            case 11: 
    case 502:
    case 2001: if (game.stateArray[6] == 2) {
        updateBossMove();
        updateBossBullets();
      }
      else if (game.stateArray[6] == 1) {
        updateBossAi();
        updateParticles();
      }
      break;
    case 3: 
      updateState();
      updateBossBullets();
      break;
    case 4: 
    case 7: 
      if (game.stateArray[6] == 2) updateState();
      updateBossBullets();
      break;
    case 6: 
      if ((game.stateArray[6] == 0) || (game.stateArray[6] == 2) || (game.stateArray[6] == 3))
      {
        updateState();
        updateBossBullets();
      }
      else if (game.stateArray[6] == 1) {
        updateBossMove();
        updateBossBullets();
      }

      break;
    case 12: 
      if (game.stateArray[6] == 0) {
        updateBossMove();
        updateBossBullets();
      }
      else if (game.stateArray[6] == 1) {
        updateState();
        updateBossBullets();
      }
      else if (game.stateArray[6] == 2) {
        updateMode();
        updateBossBullets();
      }
      break;

    
    }
  }

  /**
   * Fills a white band centred on the screen that is 4*pixels tall. For example, pixels = 10 gives
   * 40 px starting 20 px above the middle.
   */
  void drawFadeBar(Graphics g, int pixels)
  {
    g.setColor(16777215);
    g.fillRect(0, screenHeight / 2 - pixels * 2, screenWidth, pixels * 4);
  }

  /**
   * The per-frame play step: the pending key moves the player, switches the fire mode or fires,
   * and the stage's table spawns its next waves while one is loaded.
   * Not in a boss fight (state 2): its 8000 and 8001 tables are pools the boss code spawns from
   * at random, and walked here their end would clear pendingExit and move the sub-stage on.
   */
  void updateAction()
  {
    handleInput();
    if (waveTable != null && game.stateArray[0] == 1) updateWaves();
  }

  public void paintFrame(Graphics gc)
  {
    if (game.stateArray[0] == 0) return;
  
    
    // musicIndex picks the music index, 10 or 0, passed to both playMusic and stopMusic.
    if ((game.stateArray[1] >= 6) && (game.stateArray[1] != 502))
    {
      musicIndex = 10;
    }
    else
    {
      musicIndex = 0;
    }
    if (!finished)
    {
      game.playMusic(musicIndex, true);
    }
    tickEffects();
    updateAction();
    if (stageChangePending == 0) {
      if (enemyHp != null) {
        updatePlayerShots();
      }
    }
    // While comboKind is 13 and attackDone is set, all game logic pauses but drawing goes on.
    if ((comboKind != 13) || (!attackDone))
    {
      if (stageChangePending == 0)
      {
        updateLogic();

        if ((game.stateArray[1] != 12) || (game.stateArray[6] != 2)) updateEnemies();
      }
    }
    // The updates above may have set stateArray[0] to 0, so this check runs again before drawing.
    if (game.stateArray[0] == 0) return;
    if (stageChangePending == 0)
      updateView();
    paintScene(gc);
    if ((game.stateArray[0] == 1) || (game.stateArray[0] == 2) || (game.stateArray[0] == 202)) {
      paintAll(gc);
    }
    // In this sequence wipeStep rises by 2 each frame. From 120 the fade bar grows, reaching 392
    // px tall at 218, and at 220 the scene reloads and stateArray[0] becomes 1, which ends it.
    if ((game.stateArray[1] == 1 || game.stateArray[1] == 502) && (game.stateArray[0] == 2) &&
      (health <= 0) && 
      (game.stateArray[6] == 1) && (bossStage > 70))
    {
      game.wipeStep += 2;
      if (game.wipeStep >= 120)
      {
        drawFadeBar(gc, game.wipeStep - 120);
        if (game.wipeStep >= 220)
        {
            loadWaveTable(game.stateArray[1]);
          nextWaveRow = 0;
          System.gc();
          attackDone = false;
          pendingExit = false;
          game.stateArray[0] = 1;
          loadMapTiles(60);
          // Restores the phase saved when updateMode entered state 4.
          phase = previousPhase;
          
          loadMonsterImages(72);
          

        }
      }
    }
    drawHud(gc);

    // wipeStep falls by one every other frame. A wipe is drawn from 10 down to 1 and the screen
    // is black at 0 or below. Each frame with wipeStep below 0 adds to endingPhase, and cleanup
    // runs from the 3rd such frame.
    if (finished)
    {
      updateDialog();
      game.stopMusic(musicIndex);
      if (frameCounter % 2 == 0) game.wipeStep -= 1;
      if (game.wipeStep < 16)
      {
        if ((game.wipeStep < 11) && (game.wipeStep > 0))
          game.drawWipeStep(gc, 2, 0, game.wipeStep);
        if (game.wipeStep <= 0)
        {
          gc.setColor(0);
          gc.fillRect(0, 0, screenWidth, screenHeight);
        }
                
      }
      if (game.wipeStep < 0) 
          endingPhase += 1;
      if (endingPhase >= 3) {
          stopPlayers();
      }
      if ((endingPhase >= 3) &&
        (game.stateArray[1] != 7) && (game.stateArray[1] != 8) && (game.stateArray[1] != 9) && (game.stateArray[1] != 11))
      {
        if (game.stateArray[1] == 12)
        {
          stageCleared[7] = true;
          saveCharacters(7);
          endingPhase = 0;
          releaseBossImages();
          releaseArrays();
          clearSprites();
          releaseImages();
          clearUiImages();
          game.stateArray[0] = 110;
          loadResultImages();
        } else {
            // Both 5002 and 502 fold into 5 before that value indexes stageCleared and the save slots.
            if (game.stateArray[1] == 5002)
           game.stateArray[1]= 5;
            if (game.stateArray[1] == 502)
            game.stateArray[1]= 5;
            
          // stateArray[1] is used directly as an index, so it must fall within stageCleared and
          // game.savedValues.
          stageCleared[game.stateArray[1]] = true;
          saveCharacters(game.stateArray[1]);
            // After slot 6 is saved, play moves on to state 12.
            if (game.stateArray[1] == 6)
            {
                game.stateArray[1] = 12;
            }
          endingPhase = 0;
          
          releaseBossImages();
          releaseArrays();
          releaseImages();
          clearSprites();
          clearUiImages();
        
          System.gc();
          game.stateArray[0] = 110;
          loadResultImages();
          game.saveExists = true;
        }
        pendingExit = false;
           
      }
      else if ((game.stateArray[1] == 8) && (endingPhase >= 3))
      {
       
          if (game.stateArray[1] == 8)
          {
              game.stateArray[1] = 9;
           
          }
            // State 8 becomes 9 and returns to the menu through initMenu. Clearing finished stops
            // this ending from running again on the next frame.
            endingPhase = 0;
                  game.stateArray[0] = 0;
            releaseBossImages();
            releaseArrays();
            
            clearSprites();
            clearUiImages();
            System.gc();
            
  
           
            
            initMenu();
            game.saveExists = true;
            pendingExit = false;
             finished = false;
        
      }
        if ((game.stateArray[1] == 11) && (endingPhase >= 3)) {
            // State 11 records its progress in slot 6 and moves on to 12, like state 6 above.
            game.stateArray[1] = 12;
            stageCleared[6] = true;
        endingPhase = 0;
            saveCharacters(6);
            releaseBossImages();
            releaseArrays();
            clearSprites();
            clearUiImages();
            System.gc();
            game.stateArray[0] = 110;
            loadResultImages();
            game.saveExists = true;
            pendingExit = false;
            finished = false; 
        
            
        }
      
    }
  
  
  }

  /**
   * Exceptions from the draw or the write are swallowed. If saving fails, the new in-memory value
   * stays but the record may not be written.
   */
  void saveCharacters(int index)
  {
    try
    {
      // slot 7 always gets 4; other slots get a value other than 4 not used by another slot
      if (index == 7)
      {
        game.savedValues[index] = 4;
      }
      else
      {
        game.savedValues[index] = randomInRange(1, 9);
        while (game.savedValues[index] == 4)
        {
          game.savedValues[index] = randomInRange(1, 9);
        }
        for (int j = 0; j < 8; j++)
        {
          if (index == j)
            continue;
          while (index != j && ((game.savedValues[index] == game.savedValues[j]) || (game.savedValues[index] == 4)))
          {
            game.savedValues[index] = randomInRange(1, 9);
            j = 0;
          }
        }
      }
      
      // DataOutputStream writes each int as 4 big-endian bytes, so the record is 4 *
      // savedValues.length bytes long.
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream outputStream = new DataOutputStream(bytes);
      for (int i = 0; i < game.savedValues.length; i++)
        outputStream.writeInt(game.savedValues[i]);
      game.saveRecord(bytes.toByteArray(), "savestage");
      outputStream.close();
      bytes.close();
    }
    catch (Exception ex)
    {
    }
  }

  /**
   * Each call fills chosen slots of a fresh 15-entry array, so images from earlier calls are
   * dropped. Slot 13 is not filled here. shownTally is also replaced by 11 zeros.
   */
  void loadResultImages()
  {
    game.sprites = new Image[15];
    game.loadImages(game.sprites, 0, "calcul", 0, 8);

    game.loadImages(game.sprites, 9, "item", 5, 5);
    game.loadImages(game.sprites, 10, "item", 7, 7);
    game.loadImages(game.sprites, 11, "item", 6, 6);
    game.loadImages(game.sprites, 12, "stageSel", 20, 21);
    game.loadImages(game.sprites, 14, "ui", 3, 3);
    shownTally = new int[11];
  }

  /**
   * The stage result screen (state 110), drawn from what loadResultImages put in game.sprites: the
   * calcul panel with the three score items picked up in the stage (counts[0] to [2], worth 10, 30
   * and 50, beside item images 5, 7 and 6) and the kills out of the enemies sent (counts[7] of
   * counts[8]), then the score box with the bonus, and the coins. The figures count up in
   * shownTally, one a frame; confirm first completes them, then clears the tallies for the next
   * stage and goes on: into the ending (107) once stageCleared[7] is set, otherwise back to stage select,
   * which setupStageSelect turns into the gem dialogue once all six are won.
   */
  void drawStageResult(Graphics g)
  {
    int[] worth = {10, 30, 50};
    int[] tally = {counts[0], counts[1], counts[2], counts[7]};
    boolean done = true;
    updateDialog();
    clearScreen2(g);
    g.setColor(0xffffff);
    g.drawImage(game.sprites[0], screenWidth / 2, 20, Graphics.TOP | Graphics.HCENTER);
    for (int k = 0; k < 4; k++)
    {
      if (shownTally[k] < tally[k])
      {
        shownTally[k]++;
        done = false;
      }
      if (command == MainMid.keyFire || command == Canvas.KEY_NUM5) shownTally[k] = tally[k];
      if (k < 3)
      {
        g.drawImage(game.sprites[9 + k], 50, 50 + k * 28, Graphics.VCENTER | Graphics.HCENTER);
        g.drawString("x" + shownTally[k], 66, 44 + k * 28, Graphics.TOP | Graphics.LEFT);
        g.drawString("" + shownTally[k] * worth[k], 190, 44 + k * 28, Graphics.TOP | Graphics.RIGHT);
      }
    }
    g.drawString("击倒 " + shownTally[3] + "/" + counts[8], screenWidth / 2, 128, Graphics.TOP | Graphics.HCENTER);
    g.drawImage(game.sprites[14], screenWidth / 2, 170, Graphics.TOP | Graphics.HCENTER);
    g.drawString("得分:" + bonus, screenWidth / 2, 184, Graphics.TOP | Graphics.HCENTER);
    g.drawString("金币:" + coins, screenWidth / 2, 230, Graphics.TOP | Graphics.HCENTER);
    if (done)
    {
      if (frameCounter % 2 == 0) g.drawString("按确认键继续", screenWidth / 2, screenHeight - 30, Graphics.TOP | Graphics.HCENTER);
      if (command == MainMid.keyFire || command == Canvas.KEY_NUM5)
      {
        for (int i = 0; i < counts.length; i++) counts[i] = 0;
        if (stageCleared[7])
        {
          game.stateArray[0] = 107;
        }
        else
        {
          game.stateArray[0] = 101;
          setupStageSelect();
        }
      }
    }
    command = 0;
  }
    /*
     * Draws and steps one game scene per paint call. paint first serves an overlay chosen by
     * game.stateArray[3] (values 1, 2, 3 or 100). Otherwise it dispatches on game.stateArray[0] to a
     * screen routine such as the ending story, save result, stage menu, score, scroll menu or pause
     * box. Key callbacks only store the latest code in command, so input takes effect when the next
     * paint reads it, and several routines reset command to 0 after acting. onHide parks a running
     * state in stateArray[2] and switches to the pause state 202; onShow and the end of paint bring it
     * back.
     */

    int idleTimer;
    /**
     * Used here only as a vertical pixel offset added to (or subtracted from) menu y positions in
     * drawScrollMenu, updatePauseMenu and drawMenuItem.
     */
    int menuOffsetY = 5;
    /**
     * Continues left: game over opens the continue screen (104) only while it is above 0, the
     * screen draws uiImages[35 + continuesLeft] as the count, and each continue takes one.
     */
    int continuesLeft = 0;
    int buffer[] = new int[32];
    int[] rowIndices;
    boolean repauseAfterPaint = false;
    /**
     * Ring of the last 20 key codes, written by onKeyPressed.
     */
    int[] history = new int[20]; //作弊码
    int historyIndex = 0;
    int idleRow;


    /**
     * Draws text from index pos onward, one line per row at lineSpacing pitch, until
     * maxLines rows are done or the text ends. Returns how many chars were consumed. Example with
     * 6-pixel chars, textWidth 15, text "ab cd" and start 0: "ab" fits and "ab " would be 18, so
     * the first row draws "ab". The space is skipped, the second row draws "cd", and the method
     * returns 5.
     */
    public int drawWrappedText(Font font, char[] text, int pos, int x, int y,
                               int textWidth, int maxLines, boolean wrap) {
        Graphics graphics = game.bufferGraphics;
        int startPos = pos;
        int textLength = text.length;
        int lineSpacing = font.getHeight() + 1;//文字行间距
        int row = 0; //绘制的行数
        while (pos < textLength) { //文字逐字判定
            // Leading spaces are consumed but not drawn, and they still count in the returned
            // length.
            if (wrap) {//跳过行首空格
                while (pos < textLength && text[pos] == ' ') {
                    pos++;
                }
            }
            int lineStart = pos;
            for (; ; ) {
                if (pos == textLength) {//到达末尾
                    graphics.drawChars(text, lineStart, pos - lineStart, x, y + lineSpacing * row, Graphics.TOP | Graphics.LEFT);//绘制剩余文字
                    break;
                }
                if (text[pos] == '\n') { //换行
                    pos++;
                    // The index was already moved past the newline, so the length subtracts 1 to
                    // leave the newline itself undrawn.
                    graphics.drawChars(text, lineStart, pos - lineStart - 1, x, y + lineSpacing * row, Graphics.TOP | Graphics.LEFT);
                    break;
                }
                // Checks whether the line would still fit with the next char added. If not, the
                // line ends before that char and the char starts the next row. A char wider than
                // textWidth on its own draws nothing and is not consumed.
                if (font.charsWidth(text, lineStart, pos - lineStart + 1) > textWidth) {//超出宽度
                    graphics.drawChars(text, lineStart, pos - lineStart, x, y + lineSpacing * row, Graphics.TOP | Graphics.LEFT);
                    break;
                }
                pos++;
            }
            row++;
            // maxLines is also what ends the loop when no progress is made on a row.
            if (row >= maxLines) {
                break;
            }
        }
        return pos - startPos;
    }

    public void paint(Graphics graphics) {
        // Helper routines draw through game.bufferGraphics, so it must point at this frame's
        // Graphics before anything else runs.
        game.bufferGraphics = graphics;
        graphics.setFont(game.mainFont);
        game.savePrevious();
        if (repaintPending) {
            clearScreen(graphics);
        }
        if (repaintPending) {
            repaintPending = false;
        }
        // A nonzero overlay in stateArray[3] takes priority, and the main state switch is skipped
        // for that frame.
        if (game.stateArray[3] == 1) {
            paintSettings(graphics);
        } else if (game.stateArray[3] == 2) {
            paintTextPage(graphics);
        } else if (game.stateArray[3] == 3) {
            paintSaveProgress(graphics);
        } else if (game.stateArray[3] == 100) {
            paintReturnPrompt(graphics);
            // In the return prompt, command -6 resets the scroll to closed (type 0, step +1) and
            // moves to state 106, which the next paint turns into requestState(0). Command -7
            // instead sets the overlay to 4, a value none of the overlay branches match, so later
            // paints go back to the main switch.
            if (command == MainMid.keySoftLeft) {
                scrollLength = 0;
                scrollDirection = 1;
                game.stateArray[0] = 106;
                game.stateArray[3] = 10;
                game.stateArray[1] = 0;
            } else if (command == MainMid.keySoftRight) {
                scrollLength = 0;
                scrollDirection = 1;
                loadMenuImages();
                game.backRequested = false;
                game.exitRequested = false;
                game.stateArray[3] = 4;
                command = 0;
            }
        } else {
            switch (game.stateArray[0]) {
                case 0:
                    drawPowerBar(graphics);
                    break;

                case 1:
                    paintFrame(graphics);
                    break;

                case 2:
                    paintFrame(graphics);
                    break;

                case 3:
                    updatePauseMenu(graphics);
                    break;

                case 100:
                    drawIntro(graphics);
                    // stateArray[4] steps 0 to 1 and 2 to 3 here. Values 1 and 2 are left to other
                    // code, and from 3 onward the screen is cleared after the intro is drawn.
                    if (game.stateArray[4] == 0) {
                        game.stateArray[4] = 1;
                    }

                    if (game.stateArray[4] == 2) {
                        game.stateArray[4] = 3;
                    }

                    if (game.stateArray[4] == 3) {
                        clearScreen2(graphics);
                    }
                    break;

                case 101:
                    updateWheel(graphics);
                    break;

                case 102:
                    drawDialogue(graphics);
                    if (game.stateArray[4] == 0) {
                        game.stateArray[4] = 1;
                    }
                    break;

                case 104:
                    drawContinueScreen(graphics);
                    break;

                case 105:
                    drawSaveResult(graphics);
                    break;

                case 106:
                    requestState((byte) 0);
                    break;

                case 107:
                    drawStory(graphics);
                    break;

                case 108:
                    drawScore(graphics);
                    break;

                case 110:
                    drawStageResult(graphics);
                    break;

                case 202:
                    drawPauseScreen(graphics);
                    break;

                case 500:
                    updateWheel(graphics);
            }
            // Advances every other frame. In phase 0 the mask 0x1f cycles 0..31. Otherwise 0x13
            // keeps bits 0, 1 and 4, so from 3 the next value is 4&0x13 = 0, and a value of 20 or
            // above continues 17, 18, 19, 16. This gives a four-step cycle in 0..3 or 16..19.
            if (phase == 0) {
                if (frameCounter % 2 == 0) {
                    animFrame3++;
                    animFrame3 = animFrame3 & 0x1f;
                }
            } else if (frameCounter % 2 == 0) {
                animFrame3++;
                animFrame3 = animFrame3 & 0x13;
            }
        }
        // Reloads the stage only when stateArray[6] is not 1, but stageChangePending is cleared either way so
        // this runs once.
        if (stageChangePending == 1 && (game.stateArray[1] < 6 || game.stateArray[1] == 502)) {
            if (game.stateArray[6] != 1) {
                loadStage();
                phase = previousPhase;
            }
            stageChangePending = 0;
        }
        // Set by onShow after it forced a repaint of the saved state. This paint returns to pause
        // state 202 and reloads stage images.
        if (repauseAfterPaint) {
            game.stateArray[0] = 202;
            stopPlayers();
            repauseAfterPaint = false;
        }
    }

    void restartGame() {
        stopPlayers();
        introPage = 0;
        frameCounter = 0;
        game.setFrameDelay(200);
        dialogueLine = 0;
    }

    /**
     * Runs first in every ending frame. The first one takes stageCleared[7], set when stage 12 was won,
     * and starts the story scroll from the top through restartGame; clearBuffers later clears only
     * stageCleared 0 to 6.
     */
    void onUpdate() {
        if (stageCleared[7]) {
            stageCleared[7] = false;
            restartGame();
        }
    }

    /**
     * Ending sequence. Each paint redraws a black screen and the top image, then scrolls the story
     * text upward inside a clip band starting at y 165. At introPage 30 it stops the music, drops
     * sprites[0], opens the ranking form and resets progress through clearBuffers.
     */
    void drawStory(Graphics graphics) {
        updateDialog();
        musicIndex = 11;
        onUpdate();
        text = "魔龙被消灭了,世界又恢复了和平~获得新生的人们在废墟上重建家园~击败魔龙的小爱,收拾行装,向自己的家乡飞去……";
        game.playMusic(musicIndex, true);
        game.bufferGraphics.setColor(0);
        game.bufferGraphics.fillRect(0, 0, screenWidth, screenHeight);
        game.bufferGraphics.drawImage(game.sprites[0], 120, 10, Graphics.TOP | Graphics.HCENTER);
        if (introPage < 30) {
            game.bufferGraphics.setColor(255, 255, 255);
            game.bufferGraphics.setClip(0, 165, screenWidth, screenHeight - 10 - 165);
            textFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            game.bufferGraphics.setFont(textFont);
            // Text y is screenHeight - introPage*8; for example, introPage 10 starts the text 80
            // pixels above the bottom edge.
            drawWrappedText(game.bufferGraphics, 12, screenHeight - introPage * 8, 85, 25);
            game.bufferGraphics.setClip(0, 0, screenWidth, screenHeight);
        } else {
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            game.stopMusic(0);
            if (game.sprites[0] != null) {
                game.sprites[0] = null;
            }
            game.stopMusic(musicIndex);
            game.showRankingForm();
            clearBuffers();
        }
        // command stays set until the key is released, so holding the key advances introPage once
        // per paint on top of the steady once-every-3-frames rate.
        if (command == MainMid.keyFire || command == Canvas.KEY_NUM5) {
            introPage++;
        }
        if (frameCounter % 3 == 0) {
            introPage++;
        }
    }

    /**
     * Resets the per-run progress arrays and the coin and score counters before a new game or
     * after a save.
     */
    void clearBuffers() {
        for (int i = 0; i < dropTypes.length; i++) { //清空
            dropTypes[i] = 0;
        }
        for (int i = 0; i < 32; i++) {
            eventFlags[i] = 0;
        }
        for (int i = 0; i < 32; i++) {
            effectTimers[i] = 0;
        }
        for (int i = 0; i < 7; i++) {
            stageCleared[i] = false;
        }
        coins = 0;
        score = 0;
    }

    void drawSaveResult(Graphics graphics) {
        updateDialog();
        stopPlayers();
        clearScreen2(graphics);
        graphics.setColor(0xffffff);
        // The comparison is by reference, so it is true only when names[8] is this same interned
        // literal object.
        if (game.names[8] == "失败") {
            graphics.drawString("保存失败", screenWidth >> 1, screenHeight >> 1, Graphics.TOP | Graphics.HCENTER);
        } else {
            graphics.drawString("保存成功", screenWidth >> 1, screenHeight >> 1, Graphics.TOP | Graphics.HCENTER);
        }
        // Confirm returns to state 106 and clears progress.
        if (command == MainMid.keyFire || command == Canvas.KEY_NUM5) {
            game.stateArray[0] = 106;
            clearBuffers();
        }
    }

    /**
     * Two-option screen drawn over the background and HUD. Its images are loaded on the first
     * paint after sprites[0] is null. Animated markers flank the chosen option, which sits at x =
     * screenWidth/4 + continueChoice*screenWidth/2.
     */
    void drawContinueScreen(Graphics graphics) {
        // Triples of (marker image offset, x offset, y offset), picked by frameCounter%4*3.
        int markerFrames[] = {0, -4, -15, 1, -4, -8, 2, -3, -5, 1, -4, -8}; //动画帧偏移
        paintScene(graphics);
        drawHud(graphics);
        if (game.sprites[0] == null) {
            System.gc();
            game.loadImages(game.sprites, 0, "blend", 2, 2);
            game.loadImages(uiImages, 35, "ui", 35, 41);
            game.loadImages(uiImages, 42, "menu", 10, 12);
        }
        graphics.drawImage(game.sprites[0], 0, 0, 0);
        graphics.drawImage(game.sprites[0], 0, game.sprites[0].getHeight(), 0);
        graphics.drawImage(uiImages[39], screenWidth >> 1, screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
        graphics.drawImage(uiImages[35 + continuesLeft], screenWidth >> 1, screenHeight >> 1 >> 1, Graphics.VCENTER | Graphics.HCENTER);
        int bob = 0;
        if (frameCounter % 3 == 1) {
            bob = -1;
        } else if (frameCounter % 3 == 2) {
            bob = 1;
        }
        int markerY = screenHeight - (screenHeight >> 1 >> 1) - (uiImages[40].getHeight() >> 1) + 5 + 2;
        // Example: frameCounter 6 gives 6%4 = 2 and triple (2, -3, -5), so the marker is
        // uiImages[44], shifted 3 pixels inward on each side and 5 up. 6%3 = 0 gives no extra bob.
        // The mirrored copy on the left negates the x offset.
        graphics.drawImage(uiImages[41 + markerFrames[frameCounter % 4 * 3] + 1], (screenWidth >> 1 >> 1) + (screenWidth >> 1) * continueChoice + uiImages[39 + continueChoice + 1].getWidth() / 2 + markerFrames[frameCounter % 4 * 3 + 1], markerY + bob + markerFrames[frameCounter % 4 * 3 + 2], 0);
        game.drawRotated(graphics, uiImages[41 + markerFrames[frameCounter % 4 * 3] + 1], (screenWidth >> 1 >> 1) + (screenWidth >> 1) * continueChoice - uiImages[39 + continueChoice + 1].getWidth() / 2 - markerFrames[frameCounter % 4 * 3 + 1], markerY + bob + markerFrames[frameCounter % 4 * 3 + 2], 0, Graphics.TOP | Graphics.RIGHT);
        graphics.drawImage(uiImages[40], screenWidth >> 1 >> 1, screenHeight - (screenHeight >> 1 >> 1), Graphics.VCENTER | Graphics.HCENTER);
        graphics.drawImage(uiImages[41], 240 - (screenWidth >> 1 >> 1), screenHeight - (screenHeight >> 1 >> 1), Graphics.VCENTER | Graphics.HCENTER);
        if (exitTimer >= 1) {
            exitTimer++;
            // exitTimer reaches 31 thirty paints after confirming. The screen then enters the
            // state saved in stateArray[2] with 4 lives, frees uiImages 35..44 and sprites[0], and
            // loads image 43.
            if (exitTimer > 30 && continueChoice == 0) {
                game.stateArray[0] = game.stateArray[2];
                lives = 4;
                game.sprites[0] = null; //回收图片
                for (int i = 0; i < 10; i++) {
                    uiImages[35 + i] = null;
                }
                System.gc();
                game.loadImages(uiImages, 43, "ui", 43, 43);
            }
        }
        if (command == MainMid.keyFire || command == Canvas.KEY_NUM5) {
            // Option 0 starts the exit delay only once, since exitTimer must be 0; option 1 goes
            // straight to the score screen (state 108).
            if (exitTimer == 0 && continueChoice == 0) {
                continuesLeft--;
                exitTimer = 1;
            } else if (continueChoice == 1) {
                game.stateArray[0] = 108;
            }
        } else if (command == MainMid.keyLeft || command == Canvas.KEY_NUM4 || command == MainMid.keyUp ||
                command == Canvas.KEY_NUM2 || command == MainMid.keyDown || command == Canvas.KEY_NUM8 ||
                command == MainMid.keyRight || command == Canvas.KEY_NUM6) {
            continueChoice++;
            if (continueChoice >= 2) {
                continueChoice = 0;
            }
        }
        // A held key acts once, as in updatePauseMenu.
        command = 0;
    }

    /**
     * Shows uiImages[21] and the bonus, with the bonus text drawn only on even frames so it
     * blinks. Confirm opens the ranking form when bonus is nonzero; otherwise it returns to state
     * 106 and clears progress.
     */
    void drawScore(Graphics graphics) {
        stopPlayers();
        game.stopMusic(musicIndex);
        updateDialog();
        clearScreen2(graphics);
        graphics.drawImage(uiImages[21], screenWidth >> 1, (screenHeight >> 1) - 20, Graphics.VCENTER | Graphics.HCENTER);
        graphics.setColor(0xffffff);
        if (frameCounter % 2 == 0) {
            graphics.drawString("得分:" + bonus, screenWidth >> 1, (screenHeight >> 1) + uiImages[21].getHeight() / 2 + 10, Graphics.TOP | Graphics.HCENTER);
        }
        if (command == MainMid.keyFire || command == Canvas.KEY_NUM5) {
            if (bonus != 0) {
                game.showRankingForm();
            } else {
                game.stateArray[0] = 106;
                clearBuffers();
            }
        }
    }

    /**
     * Draws a scroll as a top piece, scrollLength-1 middle pieces and a bottom piece, stacked from y
     * = menuOffsetY. Each paint grows or shrinks it by scrollDirection. Example: scrollLength 4 draws 3
     * middle pieces and puts the bottom at uiImages[4] height + 3 × uiImages[5] height + 5. A
     * reset to 0 becomes 1 on the next frame.
     */
    void drawScrollMenu(Graphics graphics) {
        clearScreen2(graphics);
        graphics.drawImage(uiImages[4], screenWidth >> 1, 0 + menuOffsetY, Graphics.TOP | Graphics.HCENTER);
        scrollLength += scrollDirection;
        if (scrollLength >= 7) {
            scrollLength = 7;
        } else if (scrollLength <= 1) {
            scrollLength = 1;
        }

        if (scrollLength > 1) {
            for (int i = 0; i < scrollLength - 1; i++) {
                graphics.drawImage(uiImages[5], screenWidth >> 1, uiImages[4].getHeight() + uiImages[5].getHeight() * i + menuOffsetY, Graphics.TOP | Graphics.HCENTER);
            }
        }
        graphics.drawImage(uiImages[6], screenWidth >> 1, uiImages[4].getHeight() + uiImages[5].getHeight() * (scrollLength - 1) + menuOffsetY, Graphics.TOP | Graphics.HCENTER);
        // The two fixed images at x 35 and 174 appear only when the scroll is fully open and the
        // save overlay (3) is not showing.
        if (scrollLength == 7 && game.stateArray[3] != 3) {
            graphics.drawImage(uiImages[13], 35, (224 - menuOffsetY) + offsetY - 5, 0);
            graphics.drawImage(uiImages[14], 174, (224 - menuOffsetY) + offsetY - 5, 0);
        }
    }

    /**
     * Frees exactly what loadMenuImages loads: sprites 0..2 and uiImages 44..51.
     */
    void releaseMenuImages() { //回收菜单图片
        for (int i = 0; i < 3; i++) {
            game.sprites[i] = null;
        }
        for (int i = 44; i < 52; i++) {
            uiImages[i] = null;
        }
    }

    /**
     * Pause menu on the scroll. Command -7 resumes the saved state. Confirm on entry 0 resumes at
     * once and applies the pending settings, copying gameOver, kind, initialized and
     * soundOption into the live fields. Entries 1..4 act only when the scroll is fully open
     * (scrollLength 7): the scroll is reset to reopen, and overlay 3, 1, 2 or 100 is opened.
     */
    void updatePauseMenu(Graphics graphics) {
        updateDialog();
        drawScrollMenu(graphics);
        drawHud(graphics);
        if (command == MainMid.keySoftRight) {
            game.setFrameDelay(frameDelays[game.speedLevel]);
            game.backRequested = false;
            game.backRequested = false;
            game.stateArray[0] = game.stateArray[2];
            releaseMenuImages();
            command = 0;
            return;
        }
        if (command == MainMid.keySoftLeft || command == MainMid.keyFire || command == Canvas.KEY_NUM5) {
            game.exitRequested = false;
            game.backRequested = false;
            if (scrollLength == 7) {
                scrollDirection = -1;
            }

            // Entry 0 does not check scrollLength, so it works even while the scroll is still
            // opening.
            if (pauseCursor == 0)

            {
                releaseMenuImages();
                game.stateArray[0] = game.stateArray[2];
                game.showResult = game.gameOver;
                game.speedLevel = game.pendingSpeed;
                game.levelClear = game.initialized;
                if (game.soundOn != game.soundOption) {
                    game.soundOn = game.soundOption;
                }
                stopPlayers();
                game.setFrameDelay(frameDelays[game.speedLevel]);
                command = 0;
                return;
            }

            if (pauseCursor == 2)

            {
                // scrollDirection was set to -1 just above in this same paint, so this condition
                // holds at once when the scroll is open.
                if (scrollDirection < 0 && scrollLength == 7) {
                    scrollLength = 0;
                    scrollDirection = 1;
                    game.stateArray[3] = 1;
                    settingsRow = 1;
                }
            } else if (pauseCursor == 3)

            {
                if (scrollDirection < 0) {
                    if (scrollLength == 7) {
                        scrollLength = 0;
                        scrollDirection = 1;
                        game.stateArray[3] = 2;
                    }
                }
            } else if (pauseCursor == 1)
            {
                if (scrollDirection < 0 && scrollLength == 7) {
                    scrollLength = 0;
                    scrollDirection = 1;
                    saveTicks = 0;
                    game.stateArray[3] = 3;
                }
            } else if (pauseCursor == 4 && scrollDirection < 0 && scrollLength == 7) {
                scrollLength = 0;
                scrollDirection = 1;
                game.stateArray[3] = 100;
                command = 0;
                return;
            }
        } else if (command == MainMid.keyUp || command == Canvas.KEY_NUM2) { //光标上移
            pauseCursor--;
            if (pauseCursor < 0) {
                pauseCursor = 4;
            }
        } else if (command == MainMid.keyDown || command == Canvas.KEY_NUM8) { //光标下移
            pauseCursor++;
            if (pauseCursor >= 5) {
                pauseCursor = 0;
            }
        }


        if (scrollLength == 7) {
            graphics.drawImage(uiImages[18], screenWidth >> 1, (screenHeight >> 1) + 8 + menuOffsetY, Graphics.VCENTER | Graphics.HCENTER);
            drawMenuItem(graphics, 44, 18, screenWidth / 2, 24, pauseCursor);
        }


        // Clearing command means a held key moves the cursor only once.
        command = 0;
    }

    /**
     * Draws the selected entry image uiImages[startIndex+entry] centred at x, one row of height rowHeight
     * per index, with animated sprites mirrored on its left and right. The row sits 8 pixels lower
     * except under overlay 1. animTick advances every third frame, picks a triple from markerFrames, and its
     * parity bobs the row up or down by 1. Example: entry 2 with rowHeight 24 places the row 48 pixels
     * below the first.
     */
    void drawMenuItem(Graphics graphics, int startIndex, int panelIndex, int x, int rowHeight, int entry) {
        int[] markerFrames = {0, -4, -15, 1, -4, -8, 2, -3, -5, 1, -4, -8}; //动画帧偏移
        int rowDrop = 8;
        if (game.stateArray[3] == 1) {
            rowDrop = 0;
        }
        int rowY = screenHeight / 2 - uiImages[panelIndex].getHeight() / 2 + entry * rowHeight + rowDrop;
        int markerShiftY = 5;
        if (frameCounter % 3 == 0) {
            animTick++;
        }
        if (animTick % 2 == 0) {
            rowY += 1;
        } else {
            rowY -= 1;
        }
        game.drawSprite(graphics, markerFrames[animTick % 4 * 3], x + uiImages[startIndex + entry].getWidth() / 2 + markerFrames[animTick % 4 * 3 + 1], rowY + markerFrames[animTick % 4 * 3 + 2] + markerShiftY + menuOffsetY, 0);
        game.drawRotated(graphics, game.sprites[markerFrames[animTick % 4 * 3]], x - uiImages[startIndex + entry].getWidth() / 2 - markerFrames[animTick % 4 * 3 + 1], rowY + markerFrames[animTick % 4 * 3 + 2] + markerShiftY + menuOffsetY, 0, Graphics.TOP | Graphics.RIGHT);
        graphics.drawImage(uiImages[startIndex + entry], x, rowY - 2 + menuOffsetY, Graphics.HCENTER | Graphics.TOP);

    }

    void loadMenuImages() {
        // Must run before drawMenuItem, which reads uiImages 44..51 and sprites 0..2.
        game.loadImages(uiImages, 44, "ui", 44, 51);
        game.loadImages(game.sprites, 0, "menu", 10, 12);
        animTick = 0;
    }

    /**
     * Overlay 1, the settings of menu entry 2, laid out like GameScreen's options: settingsRow 1 is
     * the sound, row 2 the speed. Left and right change the pending soundOption and pendingSpeed, which
     * entry 0 applies; -7, -6 and confirm roll the scroll up.
     */
    void paintSettings(Graphics graphics) {
        drawScrollMenu(graphics);
        drawHud(graphics);
        if (command == MainMid.keySoftRight || command == MainMid.keySoftLeft || command == MainMid.keyFire || command == Canvas.KEY_NUM5) {
            if (scrollLength == 7) {
                scrollDirection = -1;
            }
        } else if (command == MainMid.keyUp || command == Canvas.KEY_NUM2 || command == MainMid.keyDown || command == Canvas.KEY_NUM8) {
            settingsRow = 3 - settingsRow;
        } else if (command == MainMid.keyLeft || command == Canvas.KEY_NUM4 || command == MainMid.keyRight || command == Canvas.KEY_NUM6) {
            if (settingsRow == 1) {
                game.soundOption ^= 1;
            } else {
                game.pendingSpeed = (byte) ((game.pendingSpeed + (command == MainMid.keyRight || command == Canvas.KEY_NUM6 ? 1 : 2)) % 3);
            }
        }
        if (scrollLength == 7) {
            int baseY = screenHeight / 2 - uiImages[51].getHeight() / 2;
            graphics.drawImage(uiImages[51], 95, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
            drawMenuItem(graphics, 7, 51, 95, 37, settingsRow);
            graphics.drawImage(uiImages[game.soundOption == 1 ? 11 : 12], 168, baseY + 37, Graphics.TOP | Graphics.HCENTER);
            for (int i = 0; i < 3; i++) {
                graphics.drawImage(uiImages[game.pendingSpeed == i ? 15 : 16], 168 + uiImages[11].getWidth() / 2 - (2 - i) * 20, baseY + 74, Graphics.TOP | Graphics.RIGHT);
            }
        }
        command = 0;
        leaveOverlay();
    }

    /**
     * Overlay 2, the help of menu entry 3: game.introTexts, helpLines to a page, like GameScreen's
     * help. Left and up turn back a page, right, down, confirm and -6 forward; -7 rolls the scroll
     * up.
     */
    void paintTextPage(Graphics graphics) {
        drawScrollMenu(graphics);
        drawHud(graphics);
        int last = (game.introTexts.length - 1) / helpLines;
        if (scrollLength == 7) {
            if (command == MainMid.keySoftRight) {
                helpPage = 0;
                scrollDirection = -1;
            } else if (command == MainMid.keyLeft || command == Canvas.KEY_NUM4 || command == MainMid.keyUp || command == Canvas.KEY_NUM2) {
                helpPage = Math.max(helpPage - 1, 0);
            } else if (command == MainMid.keyRight || command == Canvas.KEY_NUM6 || command == MainMid.keyDown ||
                    command == Canvas.KEY_NUM8 || command == MainMid.keySoftLeft || command == MainMid.keyFire) {
                helpPage = Math.min(helpPage + 1, last);
            }
            graphics.setColor(0xffffff);
            for (int i = 0; i < helpLines && helpPage * helpLines + i < game.introTexts.length; i++) {
                graphics.drawString(game.introTexts[helpPage * helpLines + i], screenWidth >> 1, (screenHeight - helpLines * 20) / 2 - 10 + (i << 5), Graphics.TOP | Graphics.HCENTER);
            }
            graphics.drawString((helpPage + 1) + "/" + (last + 1), screenWidth >> 1, screenHeight - 50, Graphics.TOP | Graphics.HCENTER);
        }
        command = 0;
        leaveOverlay();
    }

    /**
     * Overlay 3, the save of menu entry 1, which opens it with saveTicks 0. Once the scroll is open
     * it writes the "save" record in the layout loadSave reads, with the stage-start stats the menu
     * copied into game.life, bomb, power and score; it shows the result for 20 frames, then rolls
     * the scroll up. It takes no keys, and drawScrollMenu shows no soft keys under it.
     */
    void paintSaveProgress(Graphics graphics) {
        drawScrollMenu(graphics);
        drawHud(graphics);
        if (scrollLength == 7 && saveTicks == 0) {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                out.writeInt(game.stateArray[1]);
                for (int i = 0; i < stageCleared.length; i++) {
                    out.writeBoolean(stageCleared[i]);
                }
                out.writeInt(game.power);
                out.writeInt(game.score);
                out.writeInt(game.bomb);
                out.writeInt(game.life);
                out.writeInt(coins);
                out.write(saveBytes);
                out.writeInt(animTick);
                out.writeBoolean(canHitTarget);
                out.writeInt(phase);
                out.writeInt(facing[0]);
                game.saveRecord(bytes.toByteArray(), "save");
                out.close();
                hasSaveData = true;
            } catch (Exception ex) {
            }
        }
        graphics.setColor(0xffffff);
        graphics.drawString(saveTicks == 0 ? "正在保存" : "保存成功", screenWidth >> 1, screenHeight >> 1, Graphics.TOP | Graphics.HCENTER);
        if (scrollLength == 7 && ++saveTicks > 20) {
            scrollDirection = -1;
        }
        leaveOverlay();
    }

    /**
     * Overlay 100 of menu entry 4: asks whether to return to the title. paint takes the answer (-6
     * yes, -7 back to the menu, which reloads the menu images freed here).
     */
    void paintReturnPrompt(Graphics graphics) {
        releaseMenuImages();
        drawScrollMenu(graphics);
        drawHud(graphics);
        if (scrollLength == 7) {
            graphics.setColor(0xffffff);
            graphics.drawString("返回主菜单?", screenWidth >> 1, screenHeight >> 1, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Once an overlay's scroll has rolled up, hands back to the in-game menu, whose scroll opens
     * again.
     */
    void leaveOverlay() {
        if (scrollDirection < 0 && scrollLength <= 1) {
            game.stateArray[3] = 0;
            scrollLength = 0;
            scrollDirection = 1;
        }
    }

    public void onKeyPressed(int key) {
        command = key;

        // The key is stored before the check, so a broken 4-5-6 run still leaves its 54 in the
        // ring. The index then restarts at 1, not 0. Codes 52, 53 and 54 are the digit keys 4, 5
        // and 6.
        history[historyIndex] = key;
        // 按键序列 4、5、6 被打断时重新记录
        if (key == Canvas.KEY_NUM6 && historyIndex > 1) {
            if (history[historyIndex - 2] != Canvas.KEY_NUM4 || history[historyIndex - 1] != Canvas.KEY_NUM5) {
                historyIndex = 0;
            }
        }
        historyIndex++;
        // Wraps the index so the ring never writes past its 20 slots.
        if (historyIndex >= 20) {
            historyIndex = 0;
        }
    }

    public void onKeyReleased(int key) {
        // Screen routines that do not clear command themselves keep acting on every paint until
        // this runs.
        command = 0;
    }

    public void onKeyRepeated(int key) {
    }

    public void onShow() {
        // When returning from pause, the saved state is restored and painted immediately.
        // repauseAfterPaint then makes the end of that paint switch back to 202, so the game stays paused
        // behind a fresh frame.
        if (game.stateArray[0] == 202) {
            game.stateArray[0] = game.stateArray[2];
            game.canvas.repaint();
            game.canvas.serviceRepaints();
            repauseAfterPaint = true;
        } else {
            game.canvas.repaint();
        }
        repaintPending = true;
    }

    /**
     * Draws a 46×26 box with a 2-pixel border around a 42×22 black centre, with the pause word
     * centred. Command -7 restores the frame delay, the saved state and the music.
     */
    void drawPauseScreen(Graphics graphics) {
        graphics.setColor(0x506010); //绘制边界
        graphics.fillRect(game.getScreenWidth() / 2 - 23, game.getScreenHeight() / 2 - 13, 46,
                26);
        graphics.setColor(0);
        graphics.fillRect(game.getScreenWidth() / 2 - 21, game.getScreenHeight() / 2 - 11, 42,
                22);
        graphics.setColor(0xffffff);
        graphics.drawString(
                "暂停",
                (game.getScreenWidth() -
                        graphics.getFont().stringWidth("暂停"))
                        /
                        2,
                (game.getScreenHeight() -
                        graphics.getFont().getHeight())
                        /
                        2,
                0);
        if (command == MainMid.keySoftRight) {
            game.setFrameDelay(frameDelays[game.speedLevel]);
            game.backRequested = false;
            game.backRequested = false;
            game.stateArray[0] = game.stateArray[2];
            game.playMusic(musicIndex, true);
            command = 0;
        }
    }

    @Override
    public void onHide() {
        // Only states 1 and 2 are parked. The frame delay drops to 60, and the current state is
        // kept in stateArray[2] for onShow or the resume key to restore. Other states only reload
        // images.
        if (game.stateArray[0] == 1 || game.stateArray[0] == 2) {
            game.setFrameDelay(60);
            game.backRequested = false;
            game.exitRequested = false;
            game.stateArray[2] = game.stateArray[0];
            game.stateArray[0] = 202;
            stopPlayers();
            command = 0;
        } else {
            stopPlayers();
        }
    }

}
