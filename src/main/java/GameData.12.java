/**
 * Advances a frame of enemy behaviour over parallel per-slot arrays. Slots 0..count-1 are
 * described across posX2, posY, enemyType, life, colWidths, colOffsets, activeFlags, params,
 * enemyPaths, hitTimers and animFrame4. updateEnemies2 first retires slots that left the play
 * area. It then moves each live slot through a small phase machine chosen by enemyType and the
 * colWidths variant, and advances its animation frame. Last, it tests the slot's box against the
 * player and the follower. Timing comes from frameCounter, curved motion from game.colorTable, and
 * several fields (hitCount2, bufX, idleTimer2, keyRepeat) are shared scratch values that one slot
 * writes and the next call reads.
 */
public class GameData extends Scene {
    /**
     * Supplies colorTable, the periodic lookup used for every curved path, and stateArray, whose
     * slot 1 gates the collision tests.
     */
    private MainMid game;
    /**
     * Player centre; the collision test builds a 14 by 14 box around it, and several types steer
     * toward it.
     */
    int playerX;
    int playerY;
    /**
     * Subtracted from the type 9 path table so that type's y stays in screen coordinates.
     */
    int scrollY;
    /**
     * Follower hits only retire an enemy while this is true.
     */
    boolean canHitTarget;
    /**
     * Selects the switch case per slot; types 1 to 17 also index sizes and pointValues as
     * enemyType minus 1, while 100 and 101 skip collision.
     */
    int[] enemyType;
    /**
     * Number of leading slots processed each call; every per-enemy array must hold at least this
     * many entries.
     */
    int count;
    int bufX;
    int[] posX2;
    int[] posY;
    /**
     * Phase flags per slot, normally one true at a time; case 4 reads up to index 5, so each row
     * needs at least six entries.
     */
    boolean[][] activeFlags;
    /**
     * A slot is live while this is above 0, and writing 0 retires it; type 100 also derives its
     * stage from this value.
     */
    int[] life;
    int[][][] pathPoints2;
    /**
     * Direction sign (-1 or 1) for the straight exit of type 1 arcs, set from which side of the
     * player the enemy is on.
     */
    int idleTimer2 = 0;
    /**
     * Two candidate vertical jitter steps for type 3, refreshed every frame while that type is
     * moving.
     */
    int[] keyBuffer = new int[2];
    /**
     * Pool that keyBuffer[1] is drawn from by random index.
     */
    int[] keyCodes = {-1, -2, -3, -4, -5, -6, 0};
    /**
     * When true, type 10 enemies retire immediately instead of moving.
     */
    boolean pendingExit = false;
    /**
     * In the type 1 group path, 0 marks the slot that sets anchors and velocities; other slots
     * follow the shared rows.
     */
    int[] frame;
    /**
     * Per-group x positions, indexed by colOffsets, where the lead slot changed phase; followers
     * switch phase on crossing them.
     */
    int[][] anchors;
    /**
     * Per-slot scratch whose meaning depends on the type: velocity, a switch threshold, an angle
     * into colorTable, or a timer.
     */
    int[][] params;
    /**
     * Velocities or angles per phase as [slot or group][phase][0 = x, 1 = y]; the type 1 group
     * path indexes it by colOffsets.
     */
    int[][][] enemyPaths;
    /**
     * Fixed at 768 entries, so count must stay within that; used as a y sign, a timer or an angle
     * depending on type.
     */
    int[] hitTimers = new int[768];
    /**
     * Variant data per slot: a y direction of -1 or 1, a group index for type 1, a step
     * accumulator for type 4 or a stage for type 10.
     */
    int[] colOffsets;
    /**
     * Follower centre; the collision test builds a 20 by 20 box around it.
     */
    int followX;
    int followY;
    /**
     * The player collision retires an enemy and applies damage only while this is 0.
     */
    byte actionState;
    /**
     * Variant selector inside a type; type 100 instead stores its stage, 0 to 4, here.
     */
    int[] colWidths;
    /**
     * Hold flag for type 3, which is read through index, still 0, so only column 0 is used.
     */
    boolean[][] keyPressed = new boolean[768][2];
    /**
     * Row of pathPoints[1] that type 13 fires along, chosen as 0, 1 or 2 from the player's height
     * relative to the enemy.
     */
    int keyRepeat = 0;
    /**
     * Set to 101 when a type 100 enemy reaches stage 4.
     */
    byte chargeLevel;
    /**
     * Read together with bufX as the x and y step of an enemy's final straight run, right after
     * computeShade is called.
     */
    int hitCount2;
    int screenWidth;
    int screenHeight;
    /**
     * Only read here; modulo tests on it space out animation steps, turns and shots.
     */
    int frameCounter;
    /**
     * Current animation frame per slot; each type wraps it to its own range, for example 0..2 for
     * type 1 and 0..4 for type 7.
     */
    int[] animFrame4;
    /**
     * Indexed by enemyType minus 1; column 0 is the amount passed to takeDamage on a player hit,
     * and column 1 is not read here.
     */
    int[][] pointValues = {{10, 0}, {10, 5}, {30, 5}, {40, 10}, {50, 0}, {30, 5}, {30, 0}, {30, 0}, {20, 0}, {30, 0}, {10, 0},
            {10, 5}, {50, 0}, {20, 0}, {10, 0}, {10, 5}, {10, 0}};
    /**
     * Full width and height per enemyType minus 1, halved before the overlap test; stored as
     * bytes, so each must stay at or below 127.
     */
    byte[][] sizes = {{20, 20}, {48, 20}, {30, 30}, {33, 33}, {34, 32}, {30, 30}, {37, 22}, {28, 28}, {1, 1}, {20, 20},
            {48, 20}, {1, 1}, {28, 28}, {1, 1}, {20, 20}, {20, 20}, {20, 20}};

    // Moves every enemy according to its type and pattern, then checks it against the player and the follower.
    // colorTable is indexed by an angle in 0..255; adding 64 gives the quarter-phase value for the other axis.
    void updateEnemies2() {
        // Scratch step values; only element 0 is used, by types 6 and 7.
        int[] newX = new int[5];
        int[] newY = new int[5];

        // Holds the getQuadrant result passed to spawnWave for the current shot.
        int type = 0;
        for (int i = 0; i < count; i++) {

            // Starts at 0 for every slot; type 3 uses it as the keyPressed column and type 6 as
            // the first phase flag, so both rely on it still being 0.
            int index = 0;
            // Slots more than 350 px beyond either side or more than a screen height above the top
            // are retired before moving.
            if (this.posX2[i] < -350) {
                this.life[i] = 0;
            } else if (this.posX2[i] > screenWidth + 350) {
                this.life[i] = 0;
            }
            if (this.posY[i] < -screenHeight) {
                this.life[i] = 0;
            } else if (this.posY[i] > screenHeight + 260) {
                this.posY[i] = 0;
            }
            // Types 1, 11, 2 and 12 are stepped even when life is 0; the life checks in the
            // collision block keep such slots from scoring again.
            if (this.enemyType[i] == 1 || this.enemyType[i] == 11 || this.enemyType[i] == 2 || this.enemyType[i] == 12 || this.life[i] > 0) {
                switch (this.enemyType[i]) {

                    case 100:


                        // Stage follows lost life in steps of 100, for example life 250 gives (500
                        // - 250) / 100 = 2 and life 150 gives 3; once the stage is 4 or more it is
                        // no longer recomputed.
                        if(colWidths[i]<4) {
                            // Life 100 or less yields stage 4, which sets chargeLevel once.
                            colWidths[i] = (500 - life[i]) / 100;

                            if (colWidths[i] == 4) {
                                chargeLevel = 101;
                            }
                        }


                        break;
                    case 101:
                        // Scrolls left 4 px a frame and retires once more than 70 px past the left
                        // edge.
                        posX2[i] -= 4;
                        if (posX2[i] < -70) {
                            life[i] = 0;
                        }

                        break;
                    case 1:
                    case 11:
                        // Variants 2, 3, 5, 6 and 1 run a per-slot path; variants 0 and 4 take the
                        // shared group path in the else branch.
                        if (this.colWidths[i] != 4 && this.colWidths[i] != 0) {
                            if (this.colWidths[i] == 3 || this.colWidths[i] == 2 || this.colWidths[i] == 5) {
                                // Variant 5 fixes its vertical mirror during the entry phase:
                                // hitTimers becomes 1 when the player is at y 130 or lower on
                                // screen, otherwise -1, and it multiplies every later y step.
                                if (this.colWidths[i] == 5 && this.activeFlags[i][0]) {
                                    if (playerY >= 130) {
                                        this.hitTimers[i] = 1;
                                    } else {
                                        this.hitTimers[i] = -1;
                                    }
                                }

                                if (this.activeFlags[i][0]) {
                                    // Entry phase: straight steps from enemyPaths[i][0] until x
                                    // passes 20, then the arc phase starts at angle 64.
                                    this.posX2[i] += this.enemyPaths[i][0][0];
                                    this.posY[i] += this.enemyPaths[i][0][1] * this.hitTimers[i];
                                    if (this.posX2[i] > 20) {
                                        this.activeFlags[i][0] = false;
                                        this.activeFlags[i][1] = true;
                                        this.enemyPaths[i][1][0] = 64;
                                        this.enemyPaths[i][1][1] = 64;
                                    }
                                } else if (this.activeFlags[i][1]) {
                                    // Arc phase: the angle drops by 2 a frame and each step is the
                                    // colorTable entry shifted right by 13 bits; from 64 it falls
                                    // below 10 after 28 frames (64 - 56 = 8).
                                    this.enemyPaths[i][1][0] -= 2;
                                    this.posX2[i] += game.colorTable[(this.enemyPaths[i][1][0] + 256) & 0xFF] >> 12 >> 1;
                                    this.posY[i] += (game.colorTable[(this.enemyPaths[i][1][0] + 256 + 64) & 0xFF] >> 12 >> 1) * this.hitTimers[i];
                                    if (this.enemyPaths[i][1][0] < 10) {
                                        this.activeFlags[i][1] = false;
                                        this.activeFlags[i][2] = true;

                                        // Only a slot with frame 0 picks the exit direction and
                                        // calls computeShade; other slots reuse whatever
                                        // idleTimer2, hitCount2 and bufX hold at that point.
                                        if (this.frame[i] == 0) {
                                            if (this.posX2[i] < this.playerX) {
                                                this.idleTimer2 = -1;
                                            } else {
                                                this.idleTimer2 = 1;

                                            }
                                            this.computeShade(this.posX2[i], this.posY[i], this.colWidths[i], 0);
                                        }
                                        // Exit velocity is twice hitCount2 signed by idleTimer2,
                                        // with bufX as the y step; for example hitCount2 3 with
                                        // the enemy right of the player gives x +6.
                                        this.enemyPaths[i][1][0] = this.hitCount2 * 2 * this.idleTimer2;
                                        this.enemyPaths[i][1][1] = this.bufX;
                                    }

                                } else {
                                    if (this.activeFlags[i][2]) {
                                        // Exit phase keeps the velocity fixed, so the slot flies
                                        // straight until the bounds check retires it.
                                        this.posX2[i] += this.enemyPaths[i][1][0];
                                        this.posY[i] += this.enemyPaths[i][1][1];
                                    }
                                }
                            } else if (this.colWidths[i] == 1) {
                                if (((this.posY[i] < 0) && (this.colOffsets[i] == -1))
                                        || ((this.posY[i] > screenHeight) && (this.colOffsets[i] == 1)) && this.activeFlags[i][0]) {
                                    this.posY[i] = this.posY[i] + this.enemyPaths[i][0][1];
                                }
                                // Once on screen the heading turns by 2 a frame in the direction
                                // of colOffsets, and it moves along the colorTable direction for
                                // that heading.
                                if ((((this.posY[i] >= 0) && (this.colOffsets[i] == -1))
                                        || ((this.posY[i] <= screenHeight) && (this.colOffsets[i] == 1))) && this.activeFlags[i][0]) {

                                    this.enemyPaths[i][0][0] = this.enemyPaths[i][0][0] + (this.colOffsets[i] * 2);
                                    // Turning down past 197: if the enemy is left of the player it
                                    // breaks into a straight exit, otherwise the heading is
                                    // clamped at 197 so it keeps flying on that line until it is.
                                    if ((this.colOffsets[i] == -1) && (this.enemyPaths[i][0][0] < 197)) {
                                        if (this.posX2[i] < this.playerX) {
                                            computeShade(this.posX2[i], this.posY[i], this.colWidths[i], 0);

                                            this.enemyPaths[i][1][0] = (this.hitCount2 * 2) * -1;
                                            this.enemyPaths[i][1][1] = this.bufX;
                                            this.activeFlags[i][0] = false;
                                            this.activeFlags[i][2] = true;
                                        } else {
                                            this.enemyPaths[i][0][0] = 197;
                                        }
                                    }
                                    // Mirror of the case above for colOffsets 1, with the heading
                                    // held at 187.
                                    if ((this.colOffsets[i] == 1) && (this.enemyPaths[i][0][0] > 187)) {
                                        if (this.posX2[i] < this.playerX) {
                                            computeShade(this.posX2[i], this.posY[i], this.colWidths[i], 0);

                                            this.enemyPaths[i][1][0] = (this.hitCount2 * 2) * -1;
                                            this.enemyPaths[i][1][1] = this.bufX;
                                            this.activeFlags[i][0] = false;
                                            this.activeFlags[i][2] = true;
                                        } else {
                                            this.enemyPaths[i][0][0] = 187;
                                        }
                                    }
                                    if (this.activeFlags[i][0]) {
                                        this.posX2[i] += game.colorTable[(this.enemyPaths[i][0][0] + 256) & 0xFF] >> 12 >> 1;
                                        this.posY[i] += game.colorTable[(this.enemyPaths[i][0][0] + 256 + 64) & 0xFF] >> 12 >> 1;
                                    }
                                } else {
                                    if (this.activeFlags[i][2]) {
                                        this.posX2[i] += this.enemyPaths[i][1][0];
                                        this.posY[i] += this.enemyPaths[i][1][1];
                                    }
                                }
                            } else if (this.colWidths[i] == 6) {
                                // Variant 6 mirrors variants 2 and 3 from the right: straight
                                // entry until x drops below 230, then an arc starting at angle
                                // 192.
                                if (this.activeFlags[i][0]) {
                                    this.posX2[i] += this.enemyPaths[i][0][0];
                                    this.posY[i] += this.enemyPaths[i][0][1] * this.hitTimers[i];
                                    if (this.posX2[i] < 230) {
                                        this.activeFlags[i][0] = false;
                                        this.activeFlags[i][1] = true;
                                        this.enemyPaths[i][1][0] = 192;
                                        this.enemyPaths[i][1][1] = 192;
                                    }
                                } else if (this.activeFlags[i][1]) {

                                    // The angle rises by 2 a frame and the arc ends once it
                                    // exceeds 250, which from 192 takes 30 frames (252).
                                    this.enemyPaths[i][1][0] += 2;
                                    this.posX2[i] += game.colorTable[(((this.enemyPaths[i][1][0] + 256) & 0xFF)) & 0xFF] >> 12 >> 1;
                                    this.posY[i] += (game.colorTable[(((this.enemyPaths[i][1][0] + 256 + 64) & 0xFF)) & 0xFF] >> 12 >> 1) * this.hitTimers[i];
                                    if (this.enemyPaths[i][1][0] > 250) {
                                        this.activeFlags[i][1] = false;
                                        this.activeFlags[i][2] = true;
                                        if (this.frame[i] == 0) {

                                            computeShade(this.posX2[i], this.posY[i], this.colWidths[i], 0);

                                        }
                                        // The exit always heads left at twice hitCount2, with bufX
                                        // as the y step.
                                        enemyPaths[i][1][0] = -hitCount2 * 2;
                                        enemyPaths[i][1][1] = bufX;
                                    }
                                } else if (this.activeFlags[i][2]) {
                                    this.posX2[i] += this.enemyPaths[i][1][0];
                                    this.posY[i] += this.enemyPaths[i][1][1];
                                }
                            }
                        } else {
                            if (this.frame[i] == 0) {
                                if (this.activeFlags[i][0]) {
                                    // The lead slot leaves phase 0 within 100 px of the player,
                                    // leaves phase 1 within 30 px, and leaves phase 2 once it is
                                    // more than 80 px ahead again.
                                    if (this.posX2[i] - this.playerX < 100) {

                                        // Each change records the lead's x in anchors and writes
                                        // the next phase velocity into the shared enemyPaths row
                                        // of its group.
                                        this.anchors[this.colOffsets[i]][0] = this.posX2[i];
                                        this.activeFlags[i][0] = false;
                                        this.activeFlags[i][1] = true;

                                        computeShade(this.posX2[i], this.posY[i], this.colWidths[i], 0);

                                        this.enemyPaths[this.colOffsets[i]][1][0] = this.hitCount2;
                                        this.enemyPaths[this.colOffsets[i]][1][1] = bufX;
                                    }
                                } else if (this.activeFlags[i][1]) {
                                    if (this.posX2[i] - this.playerX < 30) {
                                        this.anchors[this.colOffsets[i]][1] = this.posX2[i];
                                        this.activeFlags[i][1] = false;
                                        this.activeFlags[i][2] = true;

                                        computeShade(this.posX2[i], this.posY[i], this.colWidths[i], 1);

                                        this.enemyPaths[this.colOffsets[i]][2][0] = this.hitCount2 * 2;
                                        this.enemyPaths[this.colOffsets[i]][2][1] = bufX * 2;
                                    }
                                } else if (this.activeFlags[i][2]) {

                                    if (this.posX2[i] - this.playerX > 80) {

                                        bufX = 0;
                                        this.anchors[this.colOffsets[i]][2] = this.posX2[i];
                                        this.enemyPaths[this.colOffsets[i]][3][0] = this.hitCount2 * 2;
                                        this.enemyPaths[this.colOffsets[i]][3][1] = bufX * 2;
                                        this.activeFlags[i][2] = false;
                                        this.activeFlags[i][3] = true;
                                    }
                                }
                            }

                            // Every slot adds the velocity of its active phase from the group row,
                            // so the lead and followers move alike.
                            for (index = 0; index < 4; index++) {
                                if (this.activeFlags[i][index]) {
                                    this.posX2[i] += this.enemyPaths[this.colOffsets[i]][index][0];
                                    this.posY[i] += this.enemyPaths[this.colOffsets[i]][index][1];

                                    // Followers change phase on crossing the lead's recorded x:
                                    // leftward past anchors 0 and 1, rightward past anchor 2.
                                    if ((this.anchors[this.colOffsets[i]][index] > this.posX2[i]) && (this.frame[i] != 0) && (index < 2)) {
                                        this.activeFlags[i][index] = false;
                                        this.activeFlags[i][index + 1] = true;
                                    }
                                    if ((this.anchors[this.colOffsets[i]][index] < this.posX2[i]) && (this.frame[i] != 0) && (index == 2)) {
                                        this.activeFlags[i][index] = false;
                                        this.activeFlags[i][index + 1] = true;
                                    }
                                }
                            }
                        }

                        // Cycles frames 0, 1, 2.
                        this.animFrame4[i]++;
                        if (this.animFrame4[i] > 2) {
                            this.animFrame4[i] = 0;
                        }
                        break;
                    case 2:
                    case 12:

                        // Variants 4, 5 and 6 move in a straight line; the others run a straight
                        // entry followed by two arc phases.
                        if ((this.colWidths[i] != 4) && (this.colWidths[i] != 5) && (this.colWidths[i] != 6)) {
                            if (this.activeFlags[i][0]) {
                                this.posX2[i] += this.params[i][0];
                                this.posY[i] += this.params[i][1];

                                // Entry ends when variants 0 and 2 reach the screen's right edge
                                // or variant 1 reaches mid-screen.
                                if (((this.posX2[i] <= screenWidth) && (this.colWidths[i] == 0))
                                        || ((this.posX2[i] >= screenWidth / 2) && (this.colWidths[i] == 1))
                                        || ((this.posX2[i] <= screenWidth) && (this.colWidths[i] == 2))) {
                                    this.activeFlags[i][0] = false;
                                    this.activeFlags[i][1] = true;
                                }
                            } else {
                                if (this.activeFlags[i][1]) {
                                    // Variant 0 turns its angle up by 1 a frame while left of x
                                    // 220; past 255 it resets to 0 and the next phase starts.
                                    if ((this.posX2[i] < 220) && (this.colWidths[i] == 0)) {
                                        this.params[i][2]++;
                                        if (this.params[i][2] > 255) {
                                            this.activeFlags[i][1] = false;
                                            this.activeFlags[i][2] = true;
                                            this.params[i][2] = 0;
                                        }
                                    } else {
                                        // Variant 1 turns the opposite way while right of x 20;
                                        // below 0 it restarts at 255.
                                        if ((this.posX2[i] > 20) && (this.colWidths[i] == 1)) {
                                            this.params[i][2]--;
                                            if (this.params[i][2] < 0) {
                                                this.activeFlags[i][1] = false;
                                                this.activeFlags[i][2] = true;
                                                this.params[i][2] = 255;
                                            }
                                        } else if (this.colWidths[i] == 2) {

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
                                        if (this.colWidths[i] == 0) {
                                            // From 0 at 2 a step, the angle passes 204 after 103
                                            // frames (206) and is then held at 180, ending the
                                            // turn.
                                            this.params[i][2] += 2;
                                            if (this.params[i][2] > 204) {
                                                this.activeFlags[i][2] = false;
                                                this.activeFlags[i][3] = true;
                                                this.params[i][2] = 180;
                                            }
                                        } else if (this.colWidths[i] == 1) {
                                            // From 255 at 2 a step, the angle drops below 50 after
                                            // 103 frames (49) and is held at 48.
                                            this.params[i][2] -= 2;
                                            if (this.params[i][2] < 50) {
                                                this.activeFlags[i][2] = false;
                                                this.activeFlags[i][3] = true;
                                                this.params[i][2] = 48;
                                            }
                                        } else if (this.colWidths[i] == 2) {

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
                            // After entry, each frame adds a colorTable step for the current angle
                            // shifted right by 14 bits, half the speed of the type 1 arcs, with
                            // colOffsets mirroring the y part.
                            if (this.activeFlags[i][0] == false) {
                                this.posX2[i] += game.colorTable[(this.params[i][2] + 256) & 0xFF] >> 12 >> 1 >> 1;
                                this.posY[i] += (game.colorTable[(this.params[i][2] + 256 + 64) & 0xFF] >> 12 >> 1 >> 1) * this.colOffsets[i];
                            }
                        } else {
                            this.posX2[i] += this.params[i][0];
                            this.posY[i] += this.params[i][1];
                        }
                        this.animFrame4[i]++;
                        // Alternates frames 0 and 1.
                        if (this.animFrame4[i] >= 2) {
                            this.animFrame4[i] = 0;
                        }
                        // Variant 1 travels rightward and retires past x 270; the others retire
                        // more than 80 px past the left edge.
                        if ((this.colWidths[i] == 0) || (this.colWidths[i] == 2) || (this.colWidths[i] == 4) || (this.colWidths[i] == 5) || (this.colWidths[i] == 6)) {
                            if (this.posX2[i] < -80) {
                                this.life[i] = 0;
                            }
                        } else if ((this.colWidths[i] == 1) && (this.posX2[i] > 270)) {
                            this.life[i] = 0;
                        }
                        break;
                    case 3:
                        if (((this.colWidths[i] == 0) || (this.colWidths[i] == 2)) && (this.keyPressed[i][index] == false)) {
                            if (180 < this.posX2[i]) {
                                this.posX2[i] += this.params[i][0];
                                this.posY[i] += this.params[i][1];
                                this.keyPressed[i][index] = false;
                            } else {
                                this.keyPressed[i][index] = true;
                            }
                        } else if (this.colWidths[i] == 1) {
                            // Variant 1 with colOffsets 1 moves until its y reaches params[i][2];
                            // with -1 it moves until within params[i][2] of the bottom, using a
                            // mirrored y step.
                            if ((this.colOffsets[i] == 1) && (this.keyPressed[i][index] == false)) {
                                if (this.params[i][2] > this.posY[i]) {
                                    this.posX2[i] += this.params[i][0];
                                    this.posY[i] += this.params[i][1];
                                    this.keyPressed[i][index] = false;
                                } else {
                                    this.keyPressed[i][index] = true;
                                }
                            } else {
                                if ((this.colOffsets[i] == -1) && (this.keyPressed[i][index] == false)) {
                                    if (screenHeight - this.params[i][2] < this.posY[i]) {
                                        this.posX2[i] += this.params[i][0];
                                        this.posY[i] += this.params[i][1] * this.colOffsets[i];
                                        this.keyPressed[i][index] = false;
                                    } else {
                                        this.keyPressed[i][index] = true;
                                    }
                                }
                            }
                        }

                        if ((((this.colWidths[i] == 2) || (this.colWidths[i] == 0)) && (this.keyPressed[i][index]))
                                || ((this.colWidths[i] == 1) && (this.keyPressed[i][index]))) {
                            // Counter params[i][3] drives a cycle: below 90 it moves, from 90 to
                            // 112 it pauses, and at 113 it resets so the next count is 1.
                            if (this.params[i][3] < 90) {
                                this.keyBuffer[0] = this.nextRandom(6);
                                this.keyBuffer[1] = this.keyCodes[this.nextRandom(6)];
                                if (this.activeFlags[i][0]) {
                                    this.posX2[i] += -this.nextRandom(4);
                                    // Adds one of the two buffered jitter values to y while
                                    // drifting left by a random amount, until x falls below 120.
                                    this.posY[i] += this.keyBuffer[this.nextRandom(1)];
                                    if (this.posX2[i] < 120) {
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
                                        this.posX2[i] += 4;
                                        this.posY[i] += this.keyBuffer[this.nextRandom(1)];
                                    }
                                }
                            } else if (this.params[i][3] > 112) {
                                this.params[i][3] = 0;
                            }
                            ++this.params[i][3];
                        }
                        this.animFrame4[i]++;
                        if (this.animFrame4[i] > 2) {
                            this.animFrame4[i] = 0;
                        }
                        // Fires when the cycle counter reaches 67, only while held and within the
                        // visible x range.
                        if ((this.params[i][3] % 67 == 0) && (this.keyPressed[i][index]) && (((this.posX2[i] < screenWidth) && (this.posX2[i] > -30)))) {
                            type = getQuadrant(this.playerX, this.playerY, this.posX2[i], this.posY[i]);

                            // hitTimers[i] is rewritten before each of the three spawnWave calls,
                            // so each call sees 10, 11 or 13 if it reads it; it is left at 10.
                            this.hitTimers[i] = 10;
                            this.spawnWave(this.posX2[i], this.posY[i], type, i);
                            this.hitTimers[i] = 11;
                            this.spawnWave(this.posX2[i], this.posY[i], type, i);
                            this.hitTimers[i] = 13;
                            this.spawnWave(this.posX2[i], this.posY[i], type, i);
                            this.hitTimers[i] = 10;
                        }

                        // Retires once it has run right past x 280.
                        if (this.posX2[i] > 280) {
                            this.life[i] = 0;
                        }
                        break;
                    case 4:
                        byte[] yChange;
                        // The y signs of all four side moves are mirrored when the stored start
                        // height for this variant lies below mid-screen.
                        if (this.sceneData[3][this.colWidths[i]][0] > screenHeight / 2) {
                            byte[] dirA = {-1, -1, 1, -1, 1, 1, -1, 1};
                            yChange = dirA;
                        } else {
                            byte[] dirZ = {1, 1, -1, 1, -1, -1, 1, -1};
                            yChange = dirZ;
                        }
                        // Per-phase speeds for phases 1 to 4.
                        byte[] curAngle = {3, 4, 2, 1};
                        if (this.activeFlags[i][0]) {
                            // Enters with speed params[i][0] until x passes params[i][1]; variant
                            // 1 then starts at phase 2, the others at phase 1, with speed reset to
                            // 0.
                            this.posX2[i] += this.params[i][0];
                            if (this.posX2[i] < this.params[i][1]) {
                                this.activeFlags[i][0] = false;
                                if (this.colWidths[i] == 1) {
                                    this.activeFlags[i][2] = true;
                                } else {
                                    this.activeFlags[i][1] = true;
                                }
                                this.params[i][0] = 0;
                            }
                            // One shot fires as the enemy crosses the 4 px band just inside the
                            // right edge during entry.
                            if ((this.posX2[i] > screenWidth - 8) && (this.posX2[i] < screenWidth - 4) && (this.activeFlags[i][0])) {
                                type = getQuadrant(this.playerX, this.playerY, this.posX2[i], this.posY[i]);
                                this.spawnWave(this.posX2[i], this.posY[i], type, i);
                            }
                        } else if (this.activeFlags[i][5] == false) {
                            if (this.frameCounter % 2 == 0) {
                                for (index = 1; index < 5; index++) {
                                    if (this.activeFlags[i][index]) {
                                        // The move uses the speed from the previous update before
                                        // it is replaced, so the first update of each phase moves
                                        // 0; y steps are doubled.
                                        this.posX2[i] += (this.params[i][0] * yChange[(index - 1) * 2]);
                                        this.posY[i] += (this.params[i][0] * yChange[((index - 1) * 2) + 1] * 2);
                                        this.params[i][0] = curAngle[index - 1];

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
                                    hitTimers[i] = (hitTimers[i] * 0);
                                    activeFlags[i][5] = true;
                                }
                                // This test sits inside the even-frame block, so shots come only
                                // when frameCounter is a multiple of 154.
                                if ((this.frameCounter % 77 == 0) && ((this.posX2[i] < screenWidth + 10) && (this.posX2[i] > -30))) {
                                    type = getQuadrant(this.playerX, this.playerY, this.posX2[i], this.posY[i]);
                                    this.spawnWave(this.posX2[i], this.posY[i], type, i);
                                }
                            }
                        } else if (this.activeFlags[i][5]) {
                            // Falls down-left and retires once 20 px below the screen.
                            this.posX2[i] -= 2;
                            this.posY[i] += 4;
                            if (this.posY[i] > screenHeight + 20) {
                                this.life[i] = 0;
                            }
                        }
                        if (this.frameCounter % 2 == 0) {
                            this.animFrame4[i]++;
                            if (this.animFrame4[i] >= 2) {
                                this.animFrame4[i] = 0;
                            }
                        }
                        break;
                    case 5:
                        this.posX2[i] += this.params[i][0];
                        this.posY[i] += this.params[i][1];

                        // Toggles between frames 0 and 1, stepping on every third frame.
                        if (this.frameCounter % 3 == 0) {
                            this.animFrame4[i]++;
                        }
                        this.animFrame4[i] &= 1;
                        break;
                    case 6:
                        // Eight direction pairs for random turns, scaled by 2 when used.
                        int[][] angTable = {{1, 0}, {0, 1}, {1, 1}, {-1, 0}, {0, -1}, {-1, -1}, {1, -1}, {-1, 1}};
                        if (this.activeFlags[i][index]) {
                            newX[0] = this.params[i][0];
                            newY[0] = 0;
                            // Entry uses params[i][0] for x until x passes params[i][1]; then
                            // params are reused as the wander velocity, starting at (-2, 0).
                            if (this.posX2[i] < this.params[i][1]) {
                                this.activeFlags[i][0] = false;
                                this.activeFlags[i][1] = true;
                                this.params[i][0] = -2;
                                this.params[i][1] = 0;
                            }
                        } else if (this.activeFlags[i][1]) {
                            // Wander reverses velocity at x 100, the right edge, y 10 and 20 px
                            // above the bottom.
                            if (this.posX2[i] < 100) {
                                this.params[i][0] = 2;
                            } else if (this.posX2[i] > screenWidth) {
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
                                int angle = this.nextRandom(7);
                                this.params[i][0] = angTable[angle][0] * 2;
                                this.params[i][1] = angTable[angle][1] * 2;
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


                        this.posX2[i] += this.params[i][0];
                        this.posY[i] += newY[0];
                        if (this.frameCounter % 3 == 0) {
                            this.animFrame4[i]++;
                            if (this.animFrame4[i] >= 5) {
                                this.animFrame4[i] = 0;
                            }

                            // params[i][2] counts 0 to 39 on every third frame and a shot fires at
                            // 0, so at most once every 120 frames while on screen.
                            if ((this.params[i][2] <= 0) && ((this.posX2[i] < screenWidth) && (this.posX2[i] > -30))) {
                                this.spawnWave(this.posX2[i], this.posY[i], 0, i);
                            }
                            this.params[i][2]++;
                            if (this.params[i][2] >= 40) {
                                this.params[i][2] = 0;
                            }
                        }
                        // One shot fires as the enemy crosses the band 6 to 10 px inside the right
                        // edge during entry.
                        if ((this.posX2[i] > (screenWidth) - 10) && (this.posX2[i] < (screenWidth) - 6) && (this.activeFlags[i][0])) {
                            this.spawnWave(this.posX2[i], this.posY[i], 0, i);
                        }
                        break;
                    case 7:
                        newX[0] = this.params[i][0];
                        newY[0] = this.params[i][1];
                        switch (this.colWidths[i]) {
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
                        this.animFrame4[i]++;
                        // Cycles frames 0 to 4.
                        if (this.animFrame4[i] > 4) {
                            this.animFrame4[i] = 0;
                        }

                        this.posX2[i] += newX[0];
                        this.posY[i] += newY[0];
                        break;
                    case 8:

                        index = 2;

                        // Default steps are params[i][2] for x and params[i][3] for y; the variant
                        // logic zeroes one of them to lock an axis.
                        int newLength = this.params[i][2];
                        int newLength1 = this.params[i][3];
                        if ((this.colWidths[i] == 0) || (this.colWidths[i] == 5)) {
                            // Variants 0 and 5 move only horizontally until left of x 120; then
                            // the offset of y from params[i][0] compared with params[i][1] decides
                            // which axis stops.
                            if (this.posX2[i] < 120) {
                                switch (this.colWidths[i]) {
                                    case 0:
                                        if (this.posY[i] - this.params[i][0] > this.params[i][1]) {
                                            newLength = 0;
                                        } else {
                                            newLength1 = 0;
                                        }
                                        break;
                                    case 5:
                                        if (this.posY[i] - this.params[i][0] < this.params[i][1]) {
                                            newLength = 0;
                                        } else {
                                            newLength1 = 0;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                newLength1 = 0;
                            }
                        } else if ((this.colWidths[i] == 1) || (this.colWidths[i] == 3) || (this.colWidths[i] == 4)) {
                            // Variants 1 and 4 apply the same choice on the right half of the
                            // screen and lock y on the left half.
                            if (this.posX2[i] > screenWidth / 2) {
                                switch (this.colWidths[i]) {
                                    case 1:
                                        if (this.posY[i] - this.params[i][0] > this.params[i][1]) {
                                            newLength = 0;
                                        } else {
                                            newLength1 = 0;
                                        }
                                        break;
                                    case 4:
                                        if (this.posY[i] - this.params[i][0] < this.params[i][1]) {
                                            newLength = 0;
                                        } else {
                                            newLength1 = 0;
                                        }
                                        break;

                                }
                            } else if (this.posX2[i] < screenWidth / 2) {
                                newLength1 = 0;
                            }
                        } else {
                            if (this.colWidths[i] == 2) {
                                if (this.activeFlags[i][index - 2]) {
                                    if (this.posX2[i] < screenWidth / 2) {
                                        if (this.playerY > this.posX2[i]) {
                                            this.colOffsets[i] = -1;
                                        } else {
                                            this.colOffsets[i] = 1;
                                        }
                                        this.activeFlags[i][index - 2] = false;
                                        this.activeFlags[i][index - 1] = true;
                                        this.hitTimers[i] = 192;
                                    }
                                } else if (this.activeFlags[i][index - 1]) {
                                    // Arc step from colorTable at angle hitTimers[i], which starts
                                    // at 192 and drops by 8 a frame until below 64, 17 frames
                                    // later (56).
                                    newLength = game.colorTable[(this.hitTimers[i] + 256) & 0xFF] >> 12 >> 1;
                                    newLength1 = (game.colorTable[(this.hitTimers[i] + 256 + 64) & 0xFF] >> 12 >> 1) * this.colOffsets[i];
                                    this.hitTimers[i] -= 8;
                                    if (this.hitTimers[i] < 64) {
                                        this.activeFlags[i][index - 1] = false;
                                        this.activeFlags[i][index] = true;
                                    }
                                } else if (this.activeFlags[i][index]) {
                                    // After the arc only the x component at the final angle is
                                    // applied.
                                    newLength1 = 0;
                                    newLength = game.colorTable[(this.hitTimers[i] + 256) & 0xFF] >> 12 >> 1;
                                }
                            }
                        }
                        this.posX2[i] += newLength;
                        this.posY[i] += newLength1;
                        if (this.frameCounter % 3 == 0) {
                            this.animFrame4[i]++;
                            // Toggles between frames 0 and 1, stepping on every third frame.
                            this.animFrame4[i] = this.animFrame4[i] & 1;
                        }
                        break;
                    case 9:
                        if ((this.posX2[0] < screenWidth / 2) && (this.frameCounter % 2 == 0)) {
                            this.animFrame4[i]++;
                            if (this.animFrame4[i] > 6) {
                                this.animFrame4[i] = 7;
                                this.posX2[i] = -10;
                            } else if (this.animFrame4[i] > -1) {
                                // The y position follows the path table entry for the current
                                // frame, offset by scrollY.
                                this.posY[i] = this.sceneData[8][0][this.animFrame4[i]] - scrollY;
                                this.posX2[i] -= 4;
                            }
                        }
                        break;
                    case 10:
                        if (pendingExit) {
                            life[i] = 0;
                            break;
                        }
                        this.posX2[i] -= 4;
                        if (this.posX2[i] < -10) {
                            life[i] = 0;
                        }
                        // Within 100 px of the player it starts its drop, switching state only
                        // from 0.
                        if ((this.posX2[i] - this.playerX < 100) && (this.colOffsets[i] == 0)) {
                            this.colOffsets[i] = 1;
                        }
                        if (this.colOffsets[i] != 0) {
                            switch (this.colOffsets[i]) {
                                case 1:
                                    // State 1 adds back the 4 px per frame scroll, so the net
                                    // motion is straight down at 4 px; past y 80 it turns to state
                                    // 2, falling 6 px with frames 2 and 3.
                                    this.animFrame4[i] = 1;
                                    this.posX2[i] += 4;
                                    this.posY[i] += 4;
                                    break;
                                case 2:
                                    this.animFrame4[i]++;
                                    if (this.animFrame4[i] >= 4) {
                                        this.animFrame4[i] = 2;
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
                            if (this.posX2[i] < screenWidth - 10) {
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
                                if (this.hitTimers[i] == 99) {
                                    // The firing row is 2 when the player is more than 30 px below
                                    // the enemy, 1 within 30 px, and 0 when more than 30 px above.
                                    if ((this.playerY - 30) >= this.posY[i]) {
                                        this.keyRepeat = 2;
                                    } else if (((this.playerY - 30) < this.posY[i]) && ((this.playerY + 30) >= this.posY[i])) {
                                        this.keyRepeat = 1;
                                    } else if ((this.playerY + 30) < this.posY[i]) {
                                        this.keyRepeat = 0;
                                    }
                                }
                            }
                        }
                        // While the counter is above 70 the enemy holds still and calls spawnWave
                        // six times a frame, two heights for each of three pathPoints entries;
                        // past 78 the counter restarts, so a burst runs from 71 to 79.
                        if (this.hitTimers[i] > 70) {
                            this.spawnWave(this.posX2[i] - 20, this.posY[i], pathPoints[1][this.keyRepeat][0], i);
                            this.spawnWave(this.posX2[i] - 20, this.posY[i] + 10, pathPoints[1][this.keyRepeat][0], i);
                            this.spawnWave(this.posX2[i] - 20, this.posY[i], pathPoints[1][this.keyRepeat][1], i);
                            this.spawnWave(this.posX2[i] - 20, this.posY[i] + 10, pathPoints[1][this.keyRepeat][1], i);
                            this.spawnWave(this.posX2[i] - 20, this.posY[i], pathPoints[1][this.keyRepeat][2], i);
                            this.spawnWave(this.posX2[i] - 20, this.posY[i] + 10, pathPoints[1][this.keyRepeat][2], i);
                            if (this.hitTimers[i] > 78) {
                                this.hitTimers[i] = 0;
                            }

                        } else {
                            this.posX2[i] += this.params[i][0];
                            this.posY[i] += this.params[i][1];
                        }
                        break;
                    case 14:
                        // Moves only horizontally with params[i][0], alternating frames 0 and 1.
                        this.posX2[i] += this.params[i][0];
                        this.animFrame4[i]++;
                        if (this.animFrame4[i] >= 2) {
                            this.animFrame4[i] = 0;
                        }
                        break;
                    case 15:
                        if (this.activeFlags[i][0]) {
                            // Below x 150 it starts climbing at 4 px a frame with a random x drift
                            // each frame.
                            if ((this.posX2[i]) < 150) {
                                this.activeFlags[i][0] = false;
                                this.activeFlags[i][1] = true;
                                this.params[i][1] = -4;
                            }
                        } else {
                            if (this.activeFlags[i][1]) {
                                this.params[i][0] = randomInRange(-1, 2);
                                // Within 10 px of the player's height it calls spawnWave once with
                                // 192 and starts a random run.
                                if (((this.posY[i] - this.playerY) < 10) && ((this.posY[i] - this.playerY) > -10)) {
                                    this.animFrame4[i] = 1;
                                    this.spawnWave(this.posX2[i] - 10, this.posY[i], 192, i);
                                    this.activeFlags[i][1] = false;
                                    this.activeFlags[i][2] = true;
                                    hitTimers[i] = 0;
                                }
                            } else {
                                if (this.activeFlags[i][2]) {
                                    ++this.hitTimers[i];
                                    if (this.hitTimers[i] > 8) {
                                        this.animFrame4[i] = 0;
                                    }
                                    this.animFrame4[i] = 0;

                                    // Random velocity every frame, with x between the
                                    // randomInRange(1, 6) bounds and y between the
                                    // randomInRange(-2, 8) bounds.
                                    this.params[i][0] = randomInRange(1, 6);
                                    this.params[i][1] = randomInRange(-2, 8);
                                }


                            }
                        }
                        this.posX2[i] += this.params[i][0];
                        this.posY[i] += this.params[i][1];
                        break;
                    case 16:
                        if (this.activeFlags[i][0]) {
                            // Entry wobbles y randomly until x drops below 160.
                            this.params[i][1] = randomInRange(-4, 4);
                            if ((this.posX2[i]) < 160) {
                                this.activeFlags[i][0] = false;
                                this.activeFlags[i][1] = true;
                            }
                        } else {
                            if (this.activeFlags[i][1]) {
                                int temp2 = 1;
                                // Right of x 60 the y direction points toward the player; at or
                                // left of x 60 it always moves down.
                                if (this.posX2[i] > 60) {
                                    if (this.posY[i] > this.playerY) {
                                        temp2 = -1;
                                    } else {
                                        temp2 = 1;
                                    }
                                }
                                this.params[i][0] = -randomInRange(2, 6);
                                this.params[i][1] = (randomInRange(2, 8) * temp2);
                            }
                        }
                        // Frame follows x: 1 from 200 to 219, 2 from 130 to 199, 3 below 130, and
                        // the frame is kept at 220 or more.
                        if ((this.posX2[i]) < 220 && (this.posX2[i]) >= 200) {
                            this.animFrame4[i] = 1;
                        } else if ((this.posX2[i]) >= 130 && (this.posX2[i] < 200)) {
                            this.animFrame4[i] = 2;
                        } else if ((this.posX2[i]) < 130) {
                            this.animFrame4[i] = 3;
                        }
                        this.posX2[i] += this.params[i][0];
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
                    if (rectsOverlap(this.posX2[i], this.posY[i], sizes[this.enemyType[i] - 1][0] / 2, sizes[this.enemyType[i] - 1][1] / 2, this.playerX - 7, this.playerY - 7, 14, 14)) {

                        // Requires the slot to still be alive, so a slot already retired this
                        // frame is neither damaged twice nor shown twice.
                        if ((this.life[i] > 0) && (this.actionState == 0)) {
                            this.life[i] = 0;
                            takeDamage(pointValues[this.enemyType[i] - 1][0]);
                            spawnSparks(this.posX2[i], this.posY[i]);
                        }

                    }


                    // Follower hits use a 20 by 20 box and retire the enemy without calling
                    // takeDamage.
                    if (rectsOverlap(this.posX2[i], this.posY[i], sizes[this.enemyType[i] - 1][0] / 2, sizes[this.enemyType[i] - 1][1] / 2, this.followX - 10, this.followY - 10, 20, 20)) {

                        if ((this.life[i] > 0) && (this.canHitTarget)) {
                            this.life[i] = 0;

                            spawnSparks(this.posX2[i], this.posY[i]);
                        }

                    }

                }
            }
        }

    }
}
