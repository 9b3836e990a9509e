/*
 * Draws a wave of enemies and runs one boss fight, keeping every enemy in parallel arrays indexed
 * by slot, with count as the number of slots in use. drawSprites picks an image and mirroring for
 * each live slot. updateState advances the boss one tick through the phase2 state machine: it
 * moves along pathPoints2 routes, travels between anchor points, plays attack rows, and runs the
 * death and exit sequences. Most steps fire only on even frameCounter values, so they run at half
 * rate. The particles table is a fixed pool of 512 rows shared by spawnProjectiles and
 * spawnEffect. A row whose column 0 is 0 is free for reuse.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Enemy fields below are parallel arrays indexed by the same slot number. They are read for every
 * slot below count.
 */
public class GameData extends Scene {

    /**
     * Supplies stateArray, drawFlipped, loadImages and colorTable. stateArray[1] and stateArray[6]
     * together select which attack and death variants the boss uses.
     */
    private MainMid game;

    Image[] sprites;
    /**
     * Indexed by enemy type minus one, then by animation frame.
     */
    Image[][] monsterImages;

    /**
     * A slot is drawn only while its value is above 0, and boss death sets every live slot to 0.
     */
    int[] alive;
    /**
     * Upper bound for every loop over the enemy slots.
     */
    int count = 0;

    /**
     * Player position, read for aiming choices and for the contact-damage box.
     */
    int playerX;
    int playerY;

    /**
     * While the boss sinks after death this is forced to 2; its prior value is saved in
     * previousPhase and restored once the follow-on boss loads.
     */
    int phase = 0;

    int[] enemyStep = new int[32];

    /**
     * Each row holds an active flag in column 0 and a value in column 1. Columns 2 and 3 get
     * values built from buttonMap or colorTable. Columns 4 and 5 store the spawn x and y times
     * 100, keeping two decimal digits in integer math.
     */
    int[][] particles = new int[512][6];

    int[] enemyType;

    int[] posX2;
    int[] posY;

    /**
     * Despite the name, drawSprites reads this as a per-enemy pose code that picks the image row,
     * mirroring and offsets.
     */
    int[] colWidths;
    /**
     * Current animation frame per enemy, used as the image column.
     */
    int[] animFrame4;
    /**
     * Per-enemy value compared against 126 when type 8 poses are handled.
     */
    int[] hitTimers = new int[768];

    /**
     * Per-enemy flag rows; drawSprites reads columns 0 to 3 to decide mirroring and the
     * drawFlipped argument.
     */
    boolean[][] activeFlags;

    /**
     * Counts phase-1 ticks only in variant stateArray[1] == 3 with stateArray[6] == 1; once past
     * 60, updateState sends the boss off screen.
     */
    int phaseTimer;

    /**
     * Boss anchor point. The contact box spans 110 pixels right of bossX and 80 pixels above
     * bossY.
     */
    int bossX;
    int bossY;
    /**
     * When this reaches 0 or below, updateState starts the death or exit sequence on its next
     * call.
     */
    int health;

    /**
     * Incremented every second tick and wrapped back to 0 at 4 by most phases.
     */
    byte animFrame;
    /**
     * drawSprites compares this with 1 to set the drawFlipped argument for some type 1 and 11
     * poses.
     */
    int idleTimer2 = 0;
    /**
     * Index of the anchor or route the boss currently sits on, 0 to 3; it is copied from
     * buttonTimer when a move ends.
     */
    int chargeTimer;
    int previousPhase = 0;
    /**
     * Tick counter for the death sink in phase 5 and for the wait in phase 8.
     */
    int bossStage;
    /**
     * Contact damage applies only while this is 0.
     */
    byte actionState;
    /**
     * Phase-4 attack state. [0][0] is the row of the attack table and [0][1] a countdown that
     * doubles as the sweep value. [1][0] is the step within the row and [1][1] the chosen
     * sub-attack. [2][0] is the aim value and [2][1] the burst count. [3][0] is the sweep
     * direction and [3][1] the release counter.
     */
    int[][] sprites2;
    /**
     * In phase 4, flags2[0] holds the current attack step and flags2[1] marks a long hold; the
     * step advances only when both are clear.
     */
    boolean[] flags2 = new boolean[5];

    /**
     * Indexed [route][step][x or y]. Routes 0 to 4 are walked step by step, and route 5 holds the
     * four anchor positions indexed by buttonTimer.
     */
    int[][][] pathPoints2;

    /**
     * Pairs of x and y offsets per animation frame. Row 0, for types 1 and 11, puts frame 0 at
     * (-3, -11), frame 1 at (0, 0) and frame 2 at (-2, 7). Row 1 supplies only y offsets for types
     * 2 and 12, so their frame 1 is drawn 4 pixels lower.
     */
    int[][] introOffsets = { { -3, -11, 0, 0, -2, 7 }, { 0, 0, 0, 4 } };

    /**
     * Boss state for updateState's switch: 0 entry path, 1 idle choice, 2 move to anchor, 3 route
     * sweep, 4 attack row, 5 death sink, 6 fly off, 7 reload, 8 wait before the next boss.
     */
    byte phase2;

    /**
     * Set when the death sink ends and no follow-on boss is loaded.
     */
    boolean finished;

    boolean firstFrame = true;

    /**
     * Read for parity to halve movement rates. Phase 3 zeroes it to time a pause that ends once it
     * passes 40.
     */
    int frameCounter;

    int timer = 0;

    boolean pendingExit = false;

    int pathIndex = 0;

    Image[] bossImages;

    /**
     * While true, phase 4 drops straight back to phase 1.
     */
    boolean attackDone;

    /**
     * Rows of two ints; spawnProjectiles claims one particle per row.
     */
    int[][] buttonMap;

    /**
     * Step index into the current pathPoints2 route; in phase 1 it also serves as the wait
     * counter.
     */
    int delay;

    /**
     * Target anchor in phase 2 and active route number in phase 3.
     */
    int buttonTimer;

    int dialogResult;

    /**
     * Draws every live slot once, centred on posX2 and posY because the anchor 2|1 is
     * VCENTER|HCENTER in MIDP Graphics. Nothing is drawn while stateArray[0] is 0.
     */
    void drawSprites(Graphics g) {
        if (game.stateArray[0] == 0) {
            return;
        }

        for (int i3 = 0; i3 < count; i3++) {
            if (alive[i3] > 0) {
                int adjust;
                switch (enemyType[i3]) {
                case 1:
                case 11:
                    // Poses 0, 1 and 4 mirror only when flag 2 or 3 is set. The mirrored call
                    // subtracts the x offset so it flips with the image: frame 0 lands at posX2 -
                    // 3 unmirrored and posX2 + 3 mirrored.
                    if (colWidths[i3] == 0 || colWidths[i3] == 1 || colWidths[i3] == 4) {
                        if (activeFlags[i3][2] || activeFlags[i3][3]) {
                            this.game.drawFlipped(g, this.monsterImages[enemyType[i3] - 1][animFrame4[i3]],
                                    posX2[i3] - introOffsets[0][animFrame4[i3] * 2],
                                    posY[i3] + introOffsets[0][animFrame4[i3] * 2 + 1], 0, 2 | 1);
                        } else {
                            g.drawImage(this.monsterImages[enemyType[i3] - 1][animFrame4[i3]],
                                    posX2[i3] + introOffsets[0][animFrame4[i3] * 2],
                                    posY[i3] + introOffsets[0][animFrame4[i3] * 2 + 1], 2 | 1);
                        }
                    } else {
                        // All other poses always go through drawFlipped. The fourth argument is 0
                        // by default and -1 under the pose and flag tests below.
                        adjust = 0;
                        if (colWidths[i3] == 6 && (activeFlags[i3][0] || activeFlags[i3][1])) {
                            adjust = -1;
                        }

                        if ((colWidths[i3] == 2 || colWidths[i3] == 3 || colWidths[i3] == 5) && idleTimer2 == 1
                                && activeFlags[i3][2]) {
                            adjust = -1;
                        }

                        this.game.drawFlipped(g, this.monsterImages[enemyType[i3] - 1][animFrame4[i3]],
                                posX2[i3] - introOffsets[0][animFrame4[i3] * 2],
                                posY[i3] + introOffsets[0][animFrame4[i3] * 2 + 1], adjust, 2 | 1);
                    }
                    break;
                case 2:
                case 12:
                    if (colWidths[i3] == 0 || colWidths[i3] == 1 || colWidths[i3] == 4) {
                        g.drawImage(this.monsterImages[enemyType[i3] - 1][animFrame4[i3]], posX2[i3],
                                posY[i3] + introOffsets[1][animFrame4[i3] * 2 + 1], 2 | 1);
                    } else {
                        this.game.drawFlipped(g, this.monsterImages[enemyType[i3] - 1][animFrame4[i3]], posX2[i3],
                                posY[i3] + introOffsets[1][animFrame4[i3] * 2 + 1], 0, 2 | 1);
                    }
                    break;
                // Types 3, 4 and 5 use fixed image rows 2, 3 and 4 with no offset.
                case 3:
                    System.out.println("i===================" + i3);
                    g.drawImage(this.monsterImages[2][animFrame4[i3]],
                            posX2[i3], posY[i3], 2 | 1);
                    break;
                case 4:
                    g.drawImage(this.monsterImages[3][animFrame4[i3]],
                            posX2[i3], posY[i3], 2 | 1);
                    break;
                case 5:
                    g.drawImage(this.monsterImages[4][animFrame4[i3]],
                            posX2[i3], posY[i3], 2 | 1);
                    break;
                case 6:
                    adjust = 0;

                    // Frame 3 of type 6 is shifted 10 pixels right. Poses 0 and 2 draw plain,
                    // poses 1 and 3 draw mirrored, and any other pose draws nothing.
                    if (animFrame4[i3] == 3) {
                        adjust = 10;
                    }

                    if (colWidths[i3] == 0 || colWidths[i3] == 2) {
                        g.drawImage(this.monsterImages[5][animFrame4[i3]],
                                posX2[i3] + adjust, posY[i3], 2 | 1);
                    } else if (colWidths[i3] == 1 || colWidths[i3] == 3) {
                        this.game.drawFlipped(g, this.monsterImages[5][animFrame4[i3]], posX2[i3] + adjust,
                                posY[i3], 0, 2 | 1);
                    }
                    break;
                case 7:
                    // Frames 3 and above of type 7 reuse image 1.
                    if (animFrame4[i3] < 3) {
                        g.drawImage(this.monsterImages[6][animFrame4[i3]],
                                posX2[i3], posY[i3], 2 | 1);
                    } else {
                        g.drawImage(this.monsterImages[6][1], posX2[i3],
                                posY[i3], 2 | 1);
                    }
                    break;
                case 8:
                    if (colWidths[i3] == 0 || colWidths[i3] == 5) {
                        break;
                    }

                    adjust = 0;

                    if (colWidths[i3] == 2) {
                        if (activeFlags[i3][1] || activeFlags[i3][2]) {
                            if (hitTimers[i3] < 126) {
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
                    if (animFrame4[i3] > -1 && animFrame4[i3] < 6) {
                        g.drawImage(this.monsterImages[enemyType[i3]
                                                       - 1][animFrame4[i3] / 3], posX2[i3], posY[i3], 2 | 1);
                    }
                    break;
                case 10:
                    g.drawImage(this.monsterImages[enemyType[i3] - 1][animFrame4[i3]],
                            posX2[i3], posY[i3], 2 | 1);
                    break;
                case 13:
                case 14:
                case 15:
                case 16:
                    g.drawImage(this.monsterImages[enemyType[i3] - 1][animFrame4[i3]],
                            posX2[i3], posY[i3], 2 | 1);
                    break;
                // Type 101 draws sprites[19] only when stateArray[1] is 502.
                case 101:
                    if (game.stateArray[1] == 502) {
                        g.drawImage(this.sprites[19],
                                posX2[i3], posY[i3], 2 | 1);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Runs one boss tick. It first handles the forced exit and death checks, then advances
     * animFrame and the phase2 state, and last applies contact damage to the player.
     */
    void updateState() {
        // In this variant the boss leaves by flying off (phase 6) instead of exploding, either at
        // zero health or after more than 60 idle ticks. Phase 7 is excluded so the exit is not
        // restarted.
        if (game.stateArray[1] == 3) {
            if (game.stateArray[6] == 1) {
                if (phase2 != 7 && (health <= 0 || phaseTimer > 60)) {
                    phase2 = 6;
                }
            }
        }

        // In other variants, zero health kills every live enemy and enters the death sink. Sparks
        // appear only for enemies inside x 0..240 and y 0..260. This check repeats each tick while
        // health stays at or below 0. Because all slots are already 0 after the first pass, later
        // ticks only re-set phase 5, and phase 8 is skipped so the wait is not cut short.
        if (health <= 0) {
            if (game.stateArray[1] != 3 || game.stateArray[6] != 1) {
                if (phase2 != 8) {
                    for (int i = 0; i < count; ++i) {
                        if (alive[i] > 0) {
                            alive[i] = 0;

                            if (posX2[i] < 240 && posX2[i] > 0 && posY[i] < 260 && posY[i] > 0) {
                                this.spawnSparks(posX2[i], posY[i]);
                            }
                        }
                    }
                    phase2 = 5;
                }
            }
        }

        if (frameCounter % 2 == 0) {
            ++animFrame;
        }

        switch (phase2) {
        // Follows route chargeTimer one step every second tick, with the length of route 0 as the
        // bound, then parks on the last step and goes to phase 1.
        case 0:
            bossX = pathPoints2[chargeTimer][delay][0];
            bossY = pathPoints2[chargeTimer][delay][1];

            if (frameCounter % 2 == 0) {
                delay++;

                if (delay >= pathPoints2[0].length) {
                    phase2 = 1;
                    delay = pathPoints2[0].length - 1;
                }
            }

            if (animFrame >= 4) {
                animFrame = 0;
            }

            break;
        // delay keeps counting up from its value on entry. Once it passes 10, the boss picks
        // between a route sweep (choice 0, phase 3) and a move to anchor buttonTimer (choice 1,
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
                    if (chargeTimer == 1 || chargeTimer == 3) {
                        choice = 1;
                        buttonTimer = this.nextRandom(3);
                    }
                } else if (choice == 1) {
                    buttonTimer = this.nextRandom(3);
                }

                if (choice == 0) {
                    phase2 = 3;

                    // From anchor 0 the sweep walks route 0 backwards from its end; from the other
                    // anchor it walks route 3 forward from step 0. flags2[0] marks the first leg.
                    if (chargeTimer == 0) {
                        delay = pathPoints2[0].length - 1;
                        buttonTimer = 0;
                    } else {
                        delay = 0;
                        buttonTimer = 3;
                    }

                    flags2[0] = true;
                    flags2[1] = false;
                    flags2[2] = false;
                } else if (choice == 1) {
                    phase2 = 2;
                    delay = 0;
                }
            }

            if (animFrame >= 4) {
                animFrame = 0;
            }

            break;
        // Moves from anchor chargeTimer toward anchor buttonTimer by 4 pixels on one axis, or 5 on
        // both for diagonals, every second tick, until the tested coordinate passes the target's.
        // Choosing the current anchor sets arrived at once. For example, from anchor 0 to 3 both x
        // and y grow by 5 until bossY reaches pathPoints2[5][3][1].
        case 2:
            int arrived = 0;

            switch (chargeTimer) {
            case 0:
                if (buttonTimer == 1 || buttonTimer == 2) {
                    if (frameCounter % 2 == 0) {
                        bossY += 4;
                    }

                } else if (buttonTimer == 3 && frameCounter % 2 == 0) {
                    bossY += 5;
                    bossX += 5;
                }

                if (buttonTimer == 0) {
                    arrived = 1;
                }

                if (bossY >= pathPoints2[5][buttonTimer][1]) {
                    arrived = 1;
                }
                break;
            case 1:
                if (buttonTimer == 0) {
                    if (frameCounter % 2 == 0) {
                        bossY -= 4;
                    }

                    if (bossY <= pathPoints2[5][buttonTimer][1]) {
                        arrived = 1;
                    }
                } else if (buttonTimer == 2) {
                    if (frameCounter % 2 == 0) {
                        bossY += 4;
                    }

                    if (bossY >= pathPoints2[5][buttonTimer][1]) {
                        arrived = 1;
                    }
                } else if (buttonTimer == 3) {
                    if (frameCounter % 2 == 0) {
                        bossX += 4;
                    }

                    if (bossX >= pathPoints2[5][buttonTimer][0]) {
                        arrived = 1;
                    }
                }

                if (buttonTimer == 1) {
                    arrived = 1;
                }
                break;
            case 2:
                if (buttonTimer != 1) {
                    if (buttonTimer == 0) {
                        if (frameCounter % 2 == 0) {
                            bossY -= 4;
                        }
                    } else if (buttonTimer == 3) {
                        if (frameCounter % 2 == 0) {
                            bossY -= 5;
                            bossX += 5;
                        }
                    } else if (buttonTimer == 2) {
                        arrived = 1;
                    }
                } else {
                    if (frameCounter % 2 == 0) {
                        bossY -= 4;
                    }
                }

                if (bossY <= pathPoints2[5][buttonTimer][1]) {
                    arrived = 1;
                }
                break;
            case 3:
                if (buttonTimer == 0) {
                    if (frameCounter % 2 == 0) {
                        bossY -= 5;
                        bossX -= 5;
                    }

                    if (bossX <= pathPoints2[5][buttonTimer][0]) {
                        arrived = 1;
                    }

                } else if (buttonTimer == 1) {
                    if (frameCounter % 2 == 0) {
                        bossX -= 4;
                    }

                    if (bossX <= pathPoints2[5][buttonTimer][0]) {
                        arrived = 1;
                    }

                } else if (buttonTimer == 2) {
                    if (frameCounter % 2 == 0) {
                        bossY += 5;
                        bossX -= 5;
                    }

                    if (bossX <= pathPoints2[5][buttonTimer][0]) {
                        arrived = 1;
                    }

                } else if (buttonTimer == 3) {
                    arrived = 1;
                }
                break;
            }

            // Snapping to the exact anchor removes overshoot from the 4 or 5 pixel steps. The boss
            // then enters phase 4 with a row picked by nextRandom(17), a first countdown from
            // randomInRange(10, 30), and the step, sweep direction and release counter cleared.
            if (arrived != 0) {
                bossY = pathPoints2[5][buttonTimer][1];
                bossX = pathPoints2[5][buttonTimer][0];
                phase2 = 4;
                chargeTimer = buttonTimer;
                sprites2[0][0] = this.nextRandom(17);
                sprites2[0][1] = this.randomInRange(10, 30);
                sprites2[1][0] = 0;
                sprites2[3][0] = 0;
                sprites2[3][1] = 0;
                for (int i = 0; i < 6; ++i) {
                    flags2[i] = false;
                }
            }

            if (animFrame >= 4) {
                animFrame = 0;
            }
            break;
        // buttonTimer names the route being walked. Route 0 walks back to step 0, pauses until
        // frameCounter passes 40, walks forward, then runs routes 1 and 2. Route 3 walks forward,
        // pauses the same way, walks back below 0, then runs routes 4 and 2. The end of route 2
        // sets anchor 3 and returns to phase 1.
        case 3:
            switch (buttonTimer) {
            case 0:
                if (frameCounter % 2 == 0) {
                    if (flags2[0]) {
                        delay--;

                        if (delay < 0) {
                            delay = 0;
                            flags2[0] = false;
                            flags2[1] = true;
                            frameCounter = 0;

                        }
                    }
                }

                if (frameCounter % 2 == 0) {
                    if (flags2[1]) {
                        if (frameCounter > 40) {
                            delay++;
                        }

                        if (delay >= pathPoints2[0].length) {
                            delay = 0;
                            buttonTimer = 1;
                            flags2[1] = false;
                        }
                    }
                }
                break;
            case 1:
                if (frameCounter % 2 == 0) {
                    delay++;
                    if (delay >= pathPoints2[1].length) {
                        delay = 0;
                        buttonTimer = 2;
                    }
                }
                break;
            case 2:
                if (frameCounter % 2 == 0) {
                    delay++;

                    if (delay >= pathPoints2[2].length) {
                        delay = pathPoints2[2].length - 1;
                        chargeTimer = 3;
                        phase2 = 1;
                    }
                }
                break;
            case 3:
                if (frameCounter % 2 == 0) {
                    if (flags2[0]) {
                        delay++;
                    } else if (flags2[1]) {
                        if (frameCounter > 40) {
                            delay--;
                        }
                    }

                    if (delay >= pathPoints2[3].length && flags2[0]) {
                        delay = pathPoints2[3].length - 1;
                        flags2[0] = false;
                        flags2[1] = true;
                        frameCounter = 0;
                    } else if (delay < 0 && flags2[1]) {
                        buttonTimer = 4;
                        delay = 0;
                    }
                }
                break;
            case 4:
                if (frameCounter % 2 == 0) {
                    delay++;

                    if (delay >= pathPoints2[4].length) {
                        delay = 0;
                        buttonTimer = 2;
                    }
                }
                break;
            }

            // Every branch above resets delay to a valid step whenever it leaves a route's range,
            // so this read stays in bounds. It is skipped once route 2 has ended the phase.
            if (phase2 == 3) {
                bossX = this.pathPoints2[buttonTimer][delay][0];
                bossY = this.pathPoints2[buttonTimer][delay][1];
            }

            if (animFrame >= 4) {
                animFrame = 0;
            }
            break;
        case 4:
            // attack sequences; each row is a series of attack codes played in order
            int[][] heghtMap = { { 4, 5, 1 }, { 4, 4, 5, 1 }, { 4, 4, 4, 5, 1 }, { 4, 5, 4, 1 }, { 4, 5, 5, 1 },
                    { 4, 5, 5, 5, 1 }, { 4, 5, 1, 1 }, { 4, 4, 5, 1, 1 }, { 4, 4, 4, 5, 1, 1 }, { 4, 5, 4, 1, 1 },
                    { 4, 5, 5, 1, 1 }, { 4, 5, 5, 5, 1, 1 }, { 4, 5, 1, 5, 1 }, { 4, 4, 5, 1, 5, 1 },
                    { 4, 4, 4, 5, 1, 5, 1 }, { 4, 5, 4, 1, 5, 1 }, { 4, 5, 5, 1, 5, 1 }, { 4, 5, 5, 5, 1, 5, 1 } };

            // attackDone cuts the row short and returns the boss to phase 1.
            if (attackDone) {
                phase2 = 1;
                break;
            }

            // The sweep runs only in the listed variants and only while sprites2[0][1] is above
            // 100. Every second tick it adds 16 times the direction and fires a type-5 bullet with
            // that value. Starting at 128 and going up, it passes 255 after 8 steps (128 + 16 * 8
            // = 256); it then ends and the value becomes a new countdown. In all other cases the
            // countdown drops by one per tick.
            if ((game.stateArray[1] == 2 || game.stateArray[1] == 4
                    || (game.stateArray[1] == 6 && game.stateArray[6] == 3)
                    || (game.stateArray[1] == 12 && game.stateArray[6] == 1)) && sprites2[0][1] > 100) {
                if (frameCounter % 2 == 0) {
                    sprites2[0][1] += 16 * sprites2[3][0];
                }
                this.spawnBullet(5, sprites2[0][1], bossX, bossY);
                if ((sprites2[0][1] > 255 && sprites2[3][0] == 1) || (sprites2[0][1] < 128 && sprites2[3][0] == -1)) {
                    sprites2[0][1] = this.randomInRange(5, 50);
                    flags2[0] = false;
                }
            } else {
                sprites2[0][1]--;
            }

            // The current code runs when the countdown reaches 0, or on every tick while flags2[0]
            // holds the step.
            if (sprites2[0][1] <= 0 || flags2[0]) {
                if (heghtMap[sprites2[0][0]][sprites2[1][0]] == 4) {
                    this.spawnSpread(bossX + 4, bossY - 6);
                    sprites2[0][1] = this.randomInRange(5, 60);
                    flags2[0] = false;
                } else if (heghtMap[sprites2[0][0]][sprites2[1][0]] == 5) {
                    if (game.stateArray[1] == 2 || game.stateArray[1] == 4
                            || (game.stateArray[1] == 6 && game.stateArray[6] == 3)
                            || (game.stateArray[1] == 12 && game.stateArray[6] == 1)) {
                        if (bossY > playerY) {
                            sprites2[0][1] = 128;
                            sprites2[3][0] = 1;
                        } else if (bossY < playerY) {
                            sprites2[0][1] = 255;
                            sprites2[3][0] = -1;
                        }
                    } else if (game.stateArray[1] == 0 || (game.stateArray[1] == 6 && game.stateArray[6] == 0)) {
                        this.spawnRing(bossX + 4, bossY - 6);
                        sprites2[0][1] = this.randomInRange(5, 60);
                        flags2[0] = false;
                    }
                } else if (heghtMap[sprites2[0][0]][sprites2[1][0]] == 1) {
                    if (!flags2[0]) {
                        sprites2[1][1] = this.nextRandom(2);
                        if (sprites2[1][1] == 0) {
                            sprites2[2][0] = this.lightIndex(playerY, bossY);
                            sprites2[2][1] = 0;
                        } else if (sprites2[1][1] == 2) {
                            if (!flags2[1]) {
                                flags2[1] = true;
                                sprites2[0][1] = 10;
                                sprites2[3][1] = 4;
                            }
                        } else if (sprites2[1][1] == 1) {
                            if (game.stateArray[1] == 3 || (game.stateArray[1] == 6 && game.stateArray[6] == 2)) {
                                flags2[1] = true;
                                sprites2[0][1] = 10;
                            }
                        }
                    }

                    // The aimed burst holds the step and fires a type-1 bullet at the stored aim
                    // value minus 10 every second tick, releasing after 7 shots.
                    if (sprites2[1][1] == 0) {
                        flags2[0] = true;

                        if (frameCounter % 2 == 0) {
                            int x = bossX;
                            this.spawnBullet(1, sprites2[2][0] - 10, x, bossY - 6);
                            sprites2[2][1]++;
                        }

                        if (sprites2[2][1] >= 7) {
                            flags2[0] = false;
                        }

                    } else if (sprites2[1][1] == 1 && game.stateArray[1] != 3
                            && (game.stateArray[1] != 6 || game.stateArray[6] != 2)) {
                        this.spawnBullet(2, 222, bossX, bossY - 6);
                        sprites2[0][1] = this.randomInRange(5, 60);
                    } else if (sprites2[1][1] == 1
                            && (game.stateArray[1] == 3 || (game.stateArray[1] == 6 && game.stateArray[6] == 2))) {
                        flags2[0] = true;
                        flags2[1] = true;

                        if (sprites2[0][1] == 10) {
                            for (int i = 0; i < 8; ++i) {
                                this.spawnBullet(4, i * 32, bossX + 21, bossY - 72);
                                this.spawnBullet(4, i * 32, bossX + 72, bossY - 59);
                            }
                        } else if (sprites2[0][1] <= 0) {
                            flags2[1] = false;
                            flags2[0] = false;
                        }
                    } else if (sprites2[1][1] == 2) {
                        if (game.stateArray[1] != 2 && game.stateArray[1] != 3 && game.stateArray[1] != 4
                                && (game.stateArray[1] != 6 || game.stateArray[6] != 2)
                                && (game.stateArray[1] != 6 || game.stateArray[6] != 3)
                                && (game.stateArray[1] != 12 || game.stateArray[6] != 1)) {
                            flags2[0] = true;

                            flags2[1] = true;

                            if (sprites2[0][1] == 10) {
                                for (int j = 0; j < 8; ++j) {
                                    this.spawnBullet(4, j * 32, bossX + 21, bossY - 72);
                                    this.spawnBullet(4, j * 32, bossX + 72, bossY - 59);
                                }
                            } else if (sprites2[0][1] <= 0) {
                                flags2[1] = false;
                                flags2[0] = false;
                            }
                        } else {
                            flags2[0] = true;

                            flags2[1] = true;
                        }
                    }
                }

                // The release counter starts at 4 and rises every third tick; past 18 it clears
                // the countdown and both flags. That takes 15 increments, about 45 ticks.
                if (sprites2[3][1] >= 4) {
                    if (game.stateArray[1] == 2 || game.stateArray[1] == 3 || game.stateArray[1] == 4
                            || (game.stateArray[1] == 6 && game.stateArray[6] == 2)
                            || (game.stateArray[1] == 6 && game.stateArray[6] == 3)
                            || (game.stateArray[1] == 12 && game.stateArray[6] == 1)) {
                        if (frameCounter % 3 == 0) {
                            sprites2[3][1]++;
                        }

                        if (sprites2[3][1] > 18) {
                            sprites2[3][1] = 0;
                            sprites2[0][1] = 0;
                            flags2[1] = false;
                            flags2[0] = false;
                        }
                    }
                }

                // The step advances only once neither flag holds it.
                if (!flags2[0]) {
                    if (!flags2[1]) {
                        sprites2[1][0]++;
                    }
                }
            }
            // A finished row resets the step and returns to phase 1.
            if (sprites2[1][0] >= heghtMap[sprites2[0][0]].length) {
                phase2 = 1;
                sprites2[1][0] = 0;
            }
            // animFrame is wrapped only while no hold is active, so it keeps counting past 3
            // during a hold.
            if (animFrame >= 4 && !flags2[1]) {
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
                    phase2 = 8;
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
                phase2 = 7;
            }
            break;
        case 7:
            game.stateArray[0] = 1;
            pendingExit = false;
            this.releaseResources();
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
                this.releaseResources();
                this.loadWaveTable(this.game.stateArray[1]);
                timer = 60;
                pathIndex = 0;
                count = 0;
                if (game.stateArray[1] == 6) {
                    if (game.stateArray[6] == 0) {
                        bossImages = new Image[7];
                        this.game.loadImages(bossImages, 0, "boss5", 0, 6);
                        this.setupBoss();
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
        if (rectsOverlap(bossX, bossY - 80, 110, 80, playerX - 7, playerY - 7, 14, 14) && phase2 != 5) {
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
        particles[index][2] = (this.game.colorTable[angleIndex + 256 & 255] >> 12 >> 1) * 70 * speed;
        particles[index][3] = (this.game.colorTable[angleIndex + 256 + 64 & 255] >> 12 >> 1) * 70;
        particles[index][4] = x * 100;
        particles[index][5] = y * 100;
    }

}
