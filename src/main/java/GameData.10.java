/*
 * Runs a boss scene and its 512-slot shot pool. loadStage picks images and a setup routine from
 * game.stateArray[1] and [6]. Each setup (resetState, resetStage2, initBossStage, initPathStage)
 * resets the boss fields and its own arrays. The spawn methods claim free pool slots, and
 * updateBullets moves, animates, culls and tests those slots against the player every frame. A
 * slot's columns are shared by index: [0] alive flag, [1] frame, [2]/[3] velocity, [4]/[5]
 * position, [6] kind, [7] timer or mode, [8] base direction, so writes to [7] and [8] need the
 * 9-column rows that resetState and initPathStage allocate.
 */
import javax.microedition.lcdui.Image;

public class GameData extends Scene {
    /**
     * Owning MIDlet: stateArray[1] picks the stage branch, stateArray[6] gates which images and
     * setups load, and loadImages fills the image arrays.
     */
    private MainMid game;

    /**
     * Only counted up by waitTick, never reset in this class.
     */
    int appTimer = 0;
    /**
     * Set by each setup routine: 12 by resetState, 8 by resetStage2, 1 by initBossStage, 6 by
     * initPathStage.
     */
    byte bossType;
    int screenWidth, screenHeight;
    int interval;
    byte actionState; // Player action state
    boolean[] flags2 = new boolean[5];

    byte[] buffer2;

    int[][][] pathPoints2;

    int frameCounter;
    int attackTimer = 0;
    int phaseTimer;
    int count = 0;

    int[][] sprites2;
    int[] animFrames;
    int[] timers;

    // Pools
    int[][] particles = new int[512][6]; // Bullets

    byte[] effectData;

    boolean pendingExit = false;
    int dir = 0;

    int endingIndex = 0;
    byte endingPhase = 0;
    byte phase2;
    int phase = 0;
    int previousPhase = 0;

    Image[][] monsterImages;
    Image[] bossImages;

    int playerX;
    int playerY;
    byte[] eventFlags;
    boolean[] auxFlags;
    boolean finished;
    boolean drawn;
    int actionTimer = 0;
    int hp;
    int bossX;
    int bossY;
    int health;
    byte animFrame;
    /**
     * Indexed by the setup routines: initBossStage reads [0] (1200), initPathStage [5] (3200),
     * resetState [6] (4800) and resetStage2 [7] (1600).
     */
    int[] speeds = { 1200, 3200, 3200, 5600, 3200, 3200, 4800, 1600 };
    int delay;
    int chargeTimer;
    int[][] buttonMap;
    int buttonTimer;
    int auxCount;
    byte[] bulletFlags;
    boolean attackDone;
    int auxValue;
    int bossStage;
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
     * Rebuilds the scene: restores phase, rebuilds objects, loads monster images, picks a wave
     * table by mode, clears the flag pools, then dispatches on stateArray[1] to load boss images
     * and run the matching setup.
     */
    void loadStage() {
        drawn = false;
        int temp;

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
            temp = nextRandom(1);
            spawnEntities(temp);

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

                } else if (game.stateArray[6] == 1) {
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
     * Sets up the stage 12 boss: three animFrames entries of speeds[6] (4800), hp and health of 3
     * × 4800 = 14400, boss at (120, 0), all timers zeroed, and a new 512x9 pool so earlier shots
     * are gone.
     */
    void resetState() {
        game.lastFrame = 18;
        bossType = 12;
        endingPhase = 0;

        animFrames = new int[3];
        phase2 = 0;

        for (int i = 0; i < 3; i++) {
            animFrames[i] = speeds[6];
        }
        hp = health = speeds[6] * 3;
        bossX = 120;
        bossY = 0;

        animFrame = 0;
        chargeTimer = 0;
        phaseTimer = 0;
        bossStage = 0;
        attackTimer = 0;
        dir = 0;
        actionTimer = 0;
        delay = 0;

        // Nine columns, because spawnBullet and updateBullets read and write columns 7 and 8.
        particles = new int[512][9];
        effectData = new byte[6];
        sprites2 = new int[5][2];

        // Seven offsets on a radius of 200, all with x at or below 0, e.g. {-173, -100}.
        buttonMap = new int[][] {
                { -200, 0 }, { -173, -100 }, { -100, -173 }, { 0, -200 },
                { 0, 200 }, { -100, 173 }, { -173, 100 }
        };

    }

    /**
     * Sets up bossType 8: clears positive entries among the first count timers, raises only
     * flags2[0], sets health to speeds[7] (1600) with hp -1, and builds 20 sprite rows of 7 ints.
     */
    void resetStage2() {
        // timers must hold at least count entries.
        for (int i = 0; i < count; i++) {
            if (timers[i] > 0) {
                timers[i] = 0;
            }
        }

        flags2 = new boolean[5];
        for (int i = 0; i < 5; i++) {
            if (i == 0)
                flags2[i] = true;
            else
                flags2[i] = false;
        }

        bossType = 8;
        endingPhase = 0;

        phase2 = 0;
        health = speeds[7];

        hp = -1;
        delay = 0;

        sprites2 = new int[20][7];

        // Only the first ten rows get column 6 = 150, while all twenty get column 0 = 12.
        for (int i = 0; i < 10; i++)
            sprites2[i][6] = 150;

        for (int i = 0; i < 20; i++)
            sprites2[i][0] = 12;

        animFrames = new int[10];
        animFrame = 0;
        game.lastFrame = 0;
        finished = false;
    }

    /**
     * Sets up bossType 1 with interval 3, health speeds[0] (1200) and hp -1. It also places four
     * fixed sprites and builds a 12-point buttonMap. The existing particle pool is kept.
     */
    void initBossStage() {
        interval = 3;
        game.lastFrame = 18;
        bossType = 1;
        endingPhase = 0;
        phase2 = 0;
        health = speeds[0];
        hp = -1;
        bossStage = 0;
        finished = false;

        animFrame = 0;
        chargeTimer = 0;
        delay = 0;
        sprites2 = new int[][] { { 130, 65 }, { 130, 195 }, { 220, 65 }, { 220, 195 } };

        buffer2 = new byte[] { 0, 0, 1, 0, 3, 0, 6, -3, 5, -5, 8, 0, 0, 0, 0, 0, -2, -6, -2, -3, -2, -3, -10, -9, -7, 5,
                -4, 7, -7, 4, -12, 2, -13, 2 };

        // Twelve points 30 degrees apart on a radius of 200, in order from (-200,0) through
        // (0,-200), (200,0) and (0,200).
        buttonMap = new int[][] {
                { -200, 0 }, { -173, -100 }, { -100, -173 }, { 0, -200 }, { 100, -173 }, { 173, -100 }, { 200, 0 },
                { 173, 100 }, { 100, 173 }, { 0, 200 }, { -100, 173 }, { -173, 100 }
        };

        flags2 = new boolean[5];
        for (int i = 0; i < 5; i++) {
            if (i == 0)
                flags2[i] = true;
            else
                flags2[i] = false;
        }
    }

    /**
     * Buckets delta = angle - offset into values rising from 160 to 230; e.g. angle 100 and offset
     * 60 give 40, which falls in [32, 64) and returns 214.
     */
    int lightIndex(int angle, int offset) {
        int delta = angle - offset;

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
     * busy. Position is stored unscaled, unlike spawnEffect and spawnWave2, which multiply by 100.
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

        // Type 1 keeps its base direction in column 8 for the curve in updateBullets; stage 3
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
        // Velocity comes from two colorTable entries 64 steps apart in a 256-entry cycle, each
        // shifted right by 12 and then halved; adding 256 before masking keeps small negative
        // directions in range, e.g. -32 reads indexes 224 and 32.
        dx = MainMid.colorTable[(direction + 256) & 0xFF] >> 12;
        dx >>= 1;
        dy = MainMid.colorTable[((direction + 256) + 64) & 0xFF] >> 12;
        dy >>= 1;

        particles[index][2] = dx;
        particles[index][3] = dy;
        // Column 6 records the type so updateBullets can tell kinds apart; type 4 replaces it with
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
        // updateBullets holds it still until its timer ticks past 300.
        if ((game.stateArray[6] == 2)
                && (game.stateArray[1] == 1 || (game.stateArray[1] == 6 && game.stateArray[6] == 1))) {
            particles[index][1] = 19;
            particles[index][7] = 300;
        }

        // Type 3 starts its timer at 0, and updateBullets counts it up to 5.
        if (type == 3) {
            particles[index][7] = 0;
        }
        else if (type == 5) {
            particles[index][1] = 21;
            particles[index][7] = 400;
        }

        // Type 600 drifts right and 700 left at 5 per step, both falling at 7; updateBullets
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
        dx = MainMid.colorTable[(direction + 256) & 0xFF] >> 12;
        dx >>= 1;
        dy = MainMid.colorTable[((direction + 256) + 64) & 0xFF] >> 12;
        dy >>= 1;

        particles[index][2] = dx * 100;
        particles[index][3] = dy * 100;

    }

    /**
     * Fires a fan of 4 shots for id 2 and 3 shots otherwise, taking the angles from
     * spreadAngles[id][row] in order.
     */
    void spawnWave2(int id, int bx, int by, int multiplier) {

        int indexTemp = -1;
        int cartorgryColor = 0;
        int numberOfBullets;
        int dx, dy;
        int col3 = 0;

        if (id == 2) {
            numberOfBullets = 4;
        } else {
            numberOfBullets = 3;
        }

        // Pick the angle row from where the player stands relative to the shot
        if (playerY - 30 >= by) {
            // Row 2 when playerY is at least 30 above by, row 1 within ±30, and row 0 when more
            // than 30 below; e.g. playerY 100 and by 60 give 70 >= 60, so row 2.
            cartorgryColor = 2;
        } else if ((playerY - 30 < by) && (playerY + 30 >= by)) {
            cartorgryColor = 1;
        } else if (playerY + 30 < by) {
            cartorgryColor = 0;
        }

        for (int kk = 0; kk < numberOfBullets; kk++) {

            for (int i = 0; i < 512; i++) {
                if (particles[i][0] == 0) {
                    indexTemp = i;
                    break;
                }
            }

            if (indexTemp == -1)
                return;

            particles[indexTemp][5] = by * 100;
            particles[indexTemp][4] = bx * 100;
            particles[indexTemp][1] = frameCounter % 2 + 2;
            particles[indexTemp][0] = 1;

            // Only dx is multiplied, so multiplier stretches the fan horizontally; both parts are
            // then scaled by 100 to match the stored position.
            dx = (MainMid.colorTable[(spreadAngles[id][cartorgryColor][col3] + 256) & 0xFF] >> 12);
            dx >>= 1;
            dx *= multiplier;

            dy = (MainMid.colorTable[
                    ((spreadAngles[id][cartorgryColor][col3] + 256)
                            + 64)
                            & 0xFF]
                    >> 12);
            dy >>= 1;

            particles[indexTemp][2] = dx * 100;
            particles[indexTemp][3] = dy * 100;

            col3++;

        }

    }

    /**
     * Fires three shots from (bx, by) × 100, all moving left at 400 per step: one straight, one
     * upward and one downward.
     */
    void spawnTriple(int type, int bx, int by, int direction) {
        int indexTemp = -1;
        int numberOfBullets = 3;

        for (int kk = 0; kk < numberOfBullets; kk++) {

            // Reset on each pass so that a full pool stops the volley partway through.
            indexTemp = -1;

            for (int i = 0; i < 512; i++) {
                if (particles[i][0] == 0) {
                    indexTemp = i;
                    break;
                }
            }

            if (indexTemp == -1)
                return;

            particles[indexTemp][5] = by * 100;
            particles[indexTemp][4] = bx * 100;
            particles[indexTemp][1] = frameCounter % 2 + 4;
            particles[indexTemp][0] = 1;

            if (kk == 0) {
                particles[indexTemp][2] = -400;
                particles[indexTemp][3] = 0;
            } else if (kk == 1) {
                particles[indexTemp][2] = -400;
                particles[indexTemp][3] = -400;
            }

            else if (kk == 2) {
                particles[indexTemp][2] = -400;
                particles[indexTemp][3] = 400;
            }

        }
    }

    /**
     * Fires one horizontal shot at speed 800 whose sign and size follow dir5, with frame 100 and a
     * position scaled by 100.
     */
    void spawnWaveShot(int type, int bx, int by, int dir5) {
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

        particles[index][2] = 800 * dir5;
        particles[index][3] = 0;

    }

    /**
     * Sets up bossType 6 for the path stages with six flags, raising only flags2[0], and health =
     * hp = speeds[5] (3200). It also makes a new 9-column pool and the seven-point buttonMap.
     * Sprite row 0 gets frame 4 and the full health, and six waypoint rows are built and shifted
     * right by 40.
     */
    void initPathStage() {
        endingIndex = 0;
        int dist = 0;

        game.lastFrame = 18;
        flags2 = new boolean[6];

        for (int i = 0; i < 6; i++) {
            if (i == 0)
                flags2[i] = true;
            else
                flags2[i] = false;
        }

        bossType = 6;
        endingPhase = 0;

        buffer2 = new byte[] {
                0, 0,
                34, 0,
                32
        };

        phase2 = 0;

        bossX = 0;
        bossY = 0;
        buttonTimer = 0;
        health = speeds[5];
        hp = health;
        particles = new int[512][9];
        delay = 0;
        animFrame = 0;
        bossStage = 0;
        chargeTimer = 0;

        buttonMap = new int[][] {
                { -200, 0 }, { -173, -100 }, { -100, -173 }, { 0, -200 },
                { 0, 200 }, { -100, 173 }, { -173, 100 }
        };
        sprites2 = new int[4][2];
        sprites2[0][1] = health;
        sprites2[0][0] = 4;
        sprites2[3][0] = 0;
        animFrames = new int[] { 0, 1, 2, 1, 1, 3, 4 };

        dist = 40;
        // Rows 0 to 4 are point sequences, and row 5 collects their endpoints, e.g. (100,96) where
        // row 0 ends and (170,264) where row 3 ends.
        pathPoints2 = new int[][][] {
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
        for (int i = 0; i < pathPoints2.length; i++) {
            for (int j = 0; j < pathPoints2[i].length; j++) {
                pathPoints2[i][j][0] += dist; // Add offset to X
            }
        }

    }

    /**
     * Fires seven shots with angles from spreadAngles[3][0], storing lightIndex - 6 as x and
     * direction as y, both unscaled. Stage 1 in mode 2 or stage 6 in mode 1 makes them kind 200
     * with a steady frame 7. Stage 502, or stage 12 in mode 0, gives them timer 500 instead.
     */
    void spawnRing(int lightIndex, int direction) {
        int cartorgryColor = 0;
        int col3 = 3;
        int dx, dy;
        int indexTemp = -1;

        for (int i = 0; i < 7; i++) {

            dx = MainMid.colorTable[(spreadAngles[col3][cartorgryColor][i] + 256) & 0xFF] >> 12;
            dx >>= 1;

            dy = MainMid.colorTable[((spreadAngles[col3][cartorgryColor][i] + 256) + 64) & 0xFF] >> 12;
            dy >>= 1;

            for (int kk = 0; kk < 512; kk++) {
                if (particles[kk][0] == 0) {
                    indexTemp = kk;
                    break;
                }
            }

            if (indexTemp == -1)
                return;

            particles[indexTemp][1] = frameCounter % 2 + 0;
            particles[indexTemp][4] = lightIndex - 6;
            particles[indexTemp][5] = direction;
            particles[indexTemp][0] = 1;

            particles[indexTemp][2] = dx;
            particles[indexTemp][3] = dy;

            particles[indexTemp][6] = 0;
            particles[indexTemp][7] = 0;

            if ((game.stateArray[6] == 2 && game.stateArray[1] == 1)
                    || (game.stateArray[6] == 1 && game.stateArray[1] == 6)) {
                particles[indexTemp][6] = 200;
                particles[indexTemp][1] = 7;
            } else if (game.stateArray[1] == 502 || (game.stateArray[6] == 0 && game.stateArray[1] == 12)) {
                particles[indexTemp][7] = 500;
                particles[indexTemp][1] = 7;
            }

        }

    }

    void spawnSpread(int lightIndex, int direction) {
        int indexTemp = -1;
        int cartorgryColor = 0;
        int dx, dy;
        int col3 = 1;

        // Same row choice as spawnWave2, with direction used as the shot's y.
        if (playerY - 30 >= direction) {
            cartorgryColor = 2;
        } else if ((playerY - 30 < direction) && (playerY + 30 >= direction)) {
            cartorgryColor = 1;
        } else if (playerY + 30 < direction) {
            cartorgryColor = 0;
        }

        for (int i = 0; i < 3; i++) {
            dx = MainMid.colorTable[(spreadAngles[col3][cartorgryColor][i] + 256) & 0xFF] >> 12;
            dx >>= 1;

            dy = MainMid.colorTable[((spreadAngles[col3][cartorgryColor][i] + 256) + 64) & 0xFF] >> 12;
            dy >>= 1;

            for (int kk = 0; kk < 512; kk++) {
                if (particles[kk][0] == 0) {
                    indexTemp = kk;
                    break;
                }
            }

            if (indexTemp == -1)
                return;

            particles[indexTemp][1] = frameCounter % 2 + 0;
            particles[indexTemp][4] = lightIndex - 6;
            particles[indexTemp][5] = direction;
            particles[indexTemp][0] = 1;

            particles[indexTemp][2] = dx;
            particles[indexTemp][3] = dy;

            particles[indexTemp][6] = 0;

            // On stage 3, or on the mode-checked stages 1 and 6, the shots become kind 100, whose
            // frame then cycles from 13 to 16 in updateBullets.
            if ((game.stateArray[6] == 2 && game.stateArray[1] == 1) || game.stateArray[1] == 3
                    || (game.stateArray[6] == 1 && game.stateArray[1] == 6)) {
                particles[indexTemp][1] = 13 + (frameCounter % 4);
                particles[indexTemp][6] = 100;
            }

            particles[indexTemp][7] = 0;

        }
    }

    /**
     * Runs once per frame over every live slot. It moves shots on even frames and bursts the
     * splitting kinds. It also steers curving shots, steps the animation every tenth frame, forces
     * per-kind frames, frees off-screen shots and applies hits to the player.
     */
    void updateBullets() {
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

                particles[i][2] = ((MainMid.colorTable[
                        (particles[i][8] + (vectorSet + 256) + (particles[i][7] - 200) * 2) & 0xFF]
                        >> 12));
                particles[i][2] >>= 1;

                particles[i][3] = ((MainMid.colorTable[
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

                particles[i][3] = ((MainMid.colorTable[
                        (particles[i][8] + (vectorSet + 256) + (particles[i][7] - 800) * 2) & 0xFF]
                        >> 12));
                particles[i][3] >>= 1;
                particles[i][3] *= -1;

                particles[i][2] = ((MainMid.colorTable[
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
                    if (particles[i][7] == 2) {
                    }
                }

                // Mode 300 shots count up from 300 only while flags2[0] and flags2[1] are both
                // false; at 311 their speed is halved once (integer division), and counting stops
                // at 315.
                if (particles[i][6] == 1 && particles[i][7] >= 300 && particles[i][7] < 300 + 15 && !flags2[1]
                        && !flags2[0]) {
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
            int p_w = 14, p_h = 14;
            int px_ = px - p_w / 2;
            int b_w = 8, b_h = 8;
            int bx_ = particles[i][4] - b_w / 2;

            int py_ = py - p_h / 2;
            int by_ = particles[i][5] - b_h / 2;

            if (rectsOverlap(bx_, by_, b_w, b_h, px_, py_, p_w, p_h)) {

                // A hit counts only while actionState is 0; the shot is then freed and
                // takeDamage(20) is called, otherwise the shot passes through.
                if (actionState == 0) {
                    particles[i][0] = 0;
                    takeDamage(20);
                }

            }

        }
    }

}
