/**
 * Advances the 126 bullet slots by one frame and settles what they hit, using fields shared with
 * the rest of this Scene subclass. updateBullets3 moves each live slot by its 8.8 fixed-point
 * velocity in the direction that actionTimers[0] gives, and frees any slot that leaves the play
 * area. It then tests the bullet against a box around bounceOffset[0], the current boss or boss
 * parts, and the entity arrays. Null.stateArray and phase2 choose which boss hit box applies.
 * Every hit subtracts damageTable[eventFlags[i]], calls reset(), plays a kill or hit effect, and
 * clears eventFlags[i], so any later test on that slot in the same frame subtracts damageTable[0],
 * which is 0.
 */
public class GameData extends Scene {
    /**
     * Read only through stateArray: index 0 and 1 gate the bounceOffset test, index 1 picks the
     * boss switch case, and index 6 picks the sub-branch inside several cases.
     */
    private MainMid Null;
    byte[] enemyDir; // 用于动画循环
    /**
     * One byte per bullet slot; 0 marks a free slot that the loop skips, and any other value is
     * the bullet kind, used directly as an index into damageTable, so it must stay in 1..12.
     */
    byte[] eventFlags;

    /**
     * Only element 0 is read here: 0 moves bullets toward smaller x, 1 or 2 toward larger x, and
     * any other value leaves them in place while they are still culled and tested.
     */
    int[] actionTimers;

    int screenWidth;
    int screenHeight;
    /**
     * Row 0 is the centre of the 40x10 box that bullets test against while stateArray[0] is 1,
     * stateArray[1] is 2 and dead is 0.
     */
    int[][] bounceOffset;

    /**
     * Shared boss health; each case checks it before testing for hits, clamps it to 0 on a kill,
     * and so stops further hits until it is set again.
     */
    int health;

    int[] spawnPoints = {140, 350, 140, 350, 0, 0};
    /**
     * enemyX and enemyY are the bullet positions in pixels, indexed by slot like eventFlags.
     */
    int[] enemyX;
    int[] enemyY;
    /**
     * Despite their names, enemyHp and enemyType2 hold per-slot x and y speeds in 8.8 fixed point,
     * since each is shifted right by 8 before it is added.
     */
    int[] enemyHp;
    int[] enemyType2;

    byte animType;
    /**
     * Rows are read in two layouts: in stage 1 a row k holds a kind in column 0, the row index of
     * its owner in column 1, a centre in columns 2 and 3, and the owner's health in column 6; in
     * stage 12, rows 0 and 1 give part positions in columns 0 and 1.
     */
    int[][] sprites2;
    /**
     * Health of the three stage-12 parts; elements 0 and 1 are the side parts and element 2 is the
     * part at fixed x 115.
     */
    int[] animFrames;
    int bossX;
    int bossY;
    /**
     * Elements 0 to 2 are set to 1 when the matching animFrames part is destroyed; a value above 1
     * in element 3 makes stage-12 bullets pass through all parts.
     */
    byte[] effectData;
    int[] counts;
    /**
     * Set to 0 here only when stage 12 is killed while stateArray[6] is 0.
     */
    int bossStage;
    int[] posX2;
    int[] posY;
    int[] entityHp;
    /**
     * Set only when stage 502 loses an entity of type 101.
     */
    boolean bossKilled;
    int killCount;
    int[] enemyType;
    int[] animFrame4;
    /**
     * Set to 1 by any hit on the body in the stateArray[6] == 2 branch of cases 0 to 6, and in the
     * stateArray[6] == 1 branch of case 12.
     */
    int endingIndex = 0;
    /**
     * Goes from 0 to 1 once deathTimer runs out; while it is nonzero, bullets no longer test the
     * bounceOffset box.
     */
    byte dead;
    int count = 0;
    boolean drawn;
    /**
     * Boss phase: a kill sets it to 1 or 5 depending on the case, and in stage 12 the values 1, 2
     * and 3 decide which parts can be hit, with 4 set when the centre part dies.
     */
    byte phase2;
    /**
     * Health of the bounceOffset target, reduced by bullet damage; in stage 502 it is also
     * overwritten with the x of a killed type 101 entity.
     */
    int deathTimer;
    /**
     * While false, bullets skip every boss test and only test the bounceOffset box and the entity
     * arrays.
     */
    boolean pendingExit = false;
    int chargeTimer;
    int clearedFlag = 0;
    /**
     * Damage by bullet kind, indexed by eventFlags; kind 4 deals 36, so health 50 drops to 14.
     * Entry 0 is 0, which keeps a slot already cleared by a hit from doing more damage in the same
     * frame.
     */
    final int[] damageTable = {0, 1, 12, 20, 36, 56, 1, 12, 20, 36, 56, 4, 4};
    void updateBullets3() {
        int addScore = 0;
        int randCount = 0;
        int d0;
        int d1;
        int d2;
        int d3;
        int d4;
        int a0;
        int a1;
        boolean Yoffset = false;
        // The bound of 126 means eventFlags, enemyDir, enemyX, enemyY, enemyHp and enemyType2 must
        // each hold at least 126 elements.
        for (int i = 0; i < 126; i++) {
            if (eventFlags[i] == 0) continue;

            a0 = enemyX[i];
            a1 = enemyY[i];

            // Cycles the slot's counter through 0, 1, 2, 0 each frame, before any culling, so a
            // slot freed this frame still advances once.
            enemyDir[i]++;
            if (enemyDir[i] >= 3) enemyDir[i] = 0;

            // x outside -32..screenWidth frees the slot right away, before it moves or is tested
            // for hits.
            if (a0 <= screenWidth && a0 >= -32) {
                // In stage 12 with actionTimers[0] == 2, only a y above 40 frees the slot, so the
                // bottom edge never culls; otherwise the slot is freed once it is more than 48
                // pixels past the top or bottom.
                if (Null.stateArray[1] == 12 && actionTimers[0] == 2) {
                    if (a1 < 40) {
                        eventFlags[i] = 0;
                        continue;
                    }
                } else {
                    if (a1 > screenHeight + 48 || a1 < -48) {
                        eventFlags[i] = 0;
                        continue;
                    }
                }
                // 根据玩家方向移动
                if (actionTimers[0] == 0) {
                    // The arithmetic shift floors, so a speed of 768 moves 3 pixels, while -384
                    // moves -2, not -1.
                    enemyX[i] += -(enemyHp[i] >> 8);
                    enemyY[i] += enemyType2[i] >> 8;
                } else if (actionTimers[0] == 1 || actionTimers[0] == 2) {
                    enemyX[i] += (enemyHp[i] >> 8);
                    enemyY[i] += enemyType2[i] >> 8;
                }
                // Hit tests use the position after this frame's move, while the culling above used
                // the position from before it.
                d2 = enemyX[i];
                d3 = enemyY[i];
                if (Null.stateArray[0] == 1 && Null.stateArray[1] == 2 && dead == 0) {
                    // The bullet's 10x10 box around its point is tested against the 40x10 box
                    // around bounceOffset[0]; on a hit the slot is cleared, but the code below
                    // still runs for it with damage 0.
                    if (rectsOverlap(d2 - 5, d3 - 5, 10, 10, bounceOffset[0][0] - 20, bounceOffset[0][1] - 5, 40, 10)) {
                        // Example: deathTimer 20 and kind 3 give 0, so dead becomes 1 and sparks
                        // spawn; at 21 it would drop to 1 and play the smaller hit effects
                        // instead.
                        deathTimer -= damageTable[eventFlags[i]];
                        if (deathTimer <= 0) {
                            dead = 1;
                            addScore = 1;
                            triggerEffect(7, 1);
                            spawnSparks(d2, d3);    //爆炸
                        } else {
                            triggerEffect(4, 1);
                            addEffect(d2, d3, (byte) 0); // 新增爆炸
                            addEffect(d2, d3, (byte) 2);
                        }
                        eventFlags[i] = 0;
                    }
                }
                if (pendingExit) {
                    // Any stage reaches the switch while phase2 is 1. Otherwise only the listed
                    // stages do, and stages 7 and 10 need phase2 to be 2 or 3 before the switch
                    // runs.
                    if (phase2 == 1 || Null.stateArray[1] == 1 || Null.stateArray[1] == 11 || Null.stateArray[1] == 3 || Null.stateArray[1] == 6 || Null.stateArray[1] == 4 || Null.stateArray[1] == 0 || Null.stateArray[1] == 2 || Null.stateArray[1] == 9 || Null.stateArray[1] == 5002 || Null.stateArray[1] == 502
                            || ((Null.stateArray[1] == 7 || Null.stateArray[1] == 10 || Null.stateArray[1] == 11) && (phase2 == 2 || phase2 == 3)) || Null.stateArray[1] == 12) {
                        // Each case picks the boss hit box for one stage value. A break here
                        // leaves only the switch, so the entity test below still runs for this
                        // slot.
                        switch (Null.stateArray[1]) {
                            case 0:
                            case 2:
                            case 3:
                            case 4:
                            case 6: {
                                // In stage 6 with stateArray[6] == 1 the body box is used, and a
                                // kill leaves phase2 at 5 after reset() runs.
                                if (Null.stateArray[1] == 6 && Null.stateArray[6] == 1) {
                                    if (health > 0) {
                                        if (rectsOverlap(d2 - 10, d3 - 8, 20, 24, bossX + 28, bossY - 52, 60, 42)) {
                                            health -= damageTable[eventFlags[i]];
                                            reset();
                                            if (health <= 0) {
                                                triggerEffect(7, 1);
                                                addScore = 1;
                                                health = 0;
                                                phase2 = 3;

                                                addEffect(d2, d3, (byte) 0);
                                                addEffect(d2, d3, (byte) 2);
                                                reset();
                                                phase2 = 5;
                                            } else {
                                                triggerEffect(4, 1);
                                                // A hit that does not kill plays effect kinds 12 to
                                                // 15 at the bullet's position, one addEffect call
                                                // per kind.
                                                for (int j = 12; j < 16; j++) addEffect(d2, d3,(byte) j);
                                                if (!drawn) drawn = true;
                                            }
                                            eventFlags[i] = 0;
                                            break;
                                        }

                                    }
                                    break;
                                } else if (Null.stateArray[6] == 2 || Null.stateArray[1] == 3 || Null.stateArray[1] == 6) {
                                    if (health == 0) break;
                                    Yoffset = false;
                                    // In stage 4 the body box starts 17 pixels lower, for example
                                    // at bossY - 35 instead of bossY - 52.
                                    if (Null.stateArray[1] == 4) {
                                        Yoffset = true;
                                    }
                                    if (rectsOverlap(d2 - 10, d3 - 8, 20, 24, bossX + 28, (Yoffset ? 17 : 0) + bossY - 52, 60, 42)) {
                                        health -= damageTable[eventFlags[i]];
                                        reset();
                                        endingIndex = 1;
                                        if (health <= 0) {
                                            triggerEffect(7, 1);
                                            addScore = 1;
                                            health = 0;
                                            phase2 = 3;

                                            addEffect(d2, d3, (byte) 0);
                                            addEffect(d2, d3, (byte) 2);
                                            reset();
                                            phase2 = 5;
                                        } else {
                                            triggerEffect(4, 1);
                                            for (int j = 12; j < 16; j++) addEffect(d2, d3, (byte) j);

                                            if (!drawn) drawn = true;
                                        }
                                        eventFlags[i] = 0;
                                        break;
                                    }
                                } else if (Null.stateArray[6] == 1 && Null.stateArray[1] != 6) {
                                    // Stages 0, 2, 3 and 4 with stateArray[6] == 1 use a 30x30 box
                                    // to the left of bossX, and a kill here sets phase2 to 1
                                    // rather than 5.
                                    d0 = 0;
                                    int offset1;
                                    // For bossX 100, animType 0 or 1 puts the box at x 70, and any
                                    // other value puts it at x 65.
                                    if (animType == 0 || animType == 1) {
                                        offset1 = 30;
                                    } else {
                                        offset1 = 35;
                                    }
                                    if (this.health == 0) break;
                                    if (rectsOverlap(d2 - 10, d3 - 8, 20, 24, bossX - offset1, bossY + 10, 30, 30)) {
                                        this.health -= damageTable[eventFlags[i]];
                                        reset();
                                        if (this.health <= 0) {
                                            triggerEffect(7, 1);
                                            addScore = 1;
                                            health = 0;
                                            phase2 = 1;

                                            addEffect(d2, d3, (byte) 0);
                                            addEffect(d2, d3, (byte) 2);
                                            reset();
                                        } else {
                                            triggerEffect(4, 1);
                                            for (int j = 12; j < 16; j++) addEffect(d2, d3,(byte) j);
                                            if (!drawn) drawn = true;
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
                                // Cases 1, 11 and 502 stop testing once health is 0. In stage 1
                                // with stateArray[6] == 1 they test the parts listed in sprites2
                                // instead of the body.
                                if (health <= 0) {
                                    break;
                                } else if (Null.stateArray[6] == 1 && Null.stateArray[1] == 1) {
                                    for (int k = 0; k < 20; k++) {
                                        // Each part row with kind 2 to 7 has an 8x8 box centred on
                                        // its columns 2 and 3, and damage goes to column 6 of the
                                        // owner row named in column 1, so several boxes can share
                                        // one health value.
                                        if (sprites2[sprites2[k][1]][6] > 0) {
                                            if (sprites2[k][0] >= 2 && sprites2[k][0] <= 7) {
                                                if (rectsOverlap(d2 - 10, d3 - 8, 20, 24, sprites2[k][2] - 4, sprites2[k][3] - 4, 8, 8)) {
                                                    // The loop goes on after a hit, but the slot is
                                                    // already cleared, so a second box that overlaps
                                                    // takes damageTable[0], which is 0, while its hit
                                                    // effects still play.
                                                    sprites2[sprites2[k][1]][6] -= damageTable[eventFlags[i]];
                                                    if (sprites2[sprites2[k][1]][6] <= 0) {
                                                        triggerEffect(7, 1);
                                                        spawnSparks(sprites2[k][2], sprites2[k][3]);
                                                        sprites2[sprites2[k][1]][6] = 0;
                                                    } else {
                                                        if (!drawn) drawn = true;
                                                        triggerEffect(4, 1);
                                                        for (int j = 12; j < 16; j++) {
                                                            addEffect(d2, d3,(byte) j);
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
                                // phase2 to 5.
                                if (rectsOverlap(d2 - 10, d3 - 8, 20, 24, bossX + 28, bossY - 52, 60, 42)) {
                                    health -= damageTable[eventFlags[i]];
                                    reset();
                                    if (health <= 0) {
                                        triggerEffect(7, 1);
                                        addScore = 1;
                                        health = 0;
                                        phase2 = 5;

                                        addEffect(d2, d3, (byte) 0);
                                        addEffect(d2, d3, (byte) 2);
                                        reset();

                                    } else {
                                        if (!drawn) drawn = true;
                                        triggerEffect(4, 1);
                                        for (int j = 12; j < 16; j++) addEffect(d2, d3, (byte) j);
                                    }
                                    eventFlags[i] = 0;
                                }
                                break;
                            // Stages 5, 10 and 5002 use a 34x21 box offset from bossX and bossY,
                            // and a kill sets phase2 to 1.
                            case 5:
                            case 10:

                            case 5002:
                                if (health == 0) break;
                                if (rectsOverlap(d2 - 10, d3 - 8, 20, 24, bossX + 21, bossY + 20, 34, 21)) {
                                    health -= damageTable[eventFlags[i]];
                                    reset();
                                    if (health <= 0) {
                                        triggerEffect(7, 1);
                                        addScore = 1;
                                        health = 0;
                                        phase2 = 1;

                                        addEffect(d2, d3, (byte) 0);
                                        addEffect(d2, d3, (byte) 2);
                                        reset();
                                    } else {
                                        if (!drawn) drawn = true;
                                        triggerEffect(4, 1);
                                        for (int j = 12; j < 16; j++) addEffect(d2, d3, (byte) j);
                                    }
                                    eventFlags[i] = 0;
                                }
                                break;
                            // The box is 34x60 and sits above bossY. For bossX 100 it starts at x
                            // 35 when animType is 0 or 1, and at x 125 for any other value.
                            case 7:
                                d4 = 0;
                                d1 = 25;
                                if (this.animType == 0 || this.animType == 1) {
                                    d1 = -65;
                                }
                                if (this.health == 0) break;
                                if (rectsOverlap(d2 - 10, d3 - 8, 20, 24, bossX + d1, this.bossY - 60, 34, 60)) {
                                    health -= damageTable[eventFlags[i]];
                                    reset();
                                    if (health <= 0) {
                                        triggerEffect(7, 1);
                                        addScore = 1;
                                        health = 0;
                                        phase2 = 1;

                                        addEffect(d2, d3, (byte) 0);
                                        addEffect(d2, d3, (byte) 2);
                                        reset();

                                    } else {
                                        if (!drawn) drawn = true;
                                        triggerEffect(4, 1);
                                        for (int j = 12; j < 16; j++) {
                                            addEffect(d2, d3,(byte) j);
                                        }
                                    }
                                    eventFlags[i] = 0;
                                }
                                break;
                            // Stage 12 picks its target from stateArray[6]: 0 means the body, and
                            // a kill there sets phase2 to 5 and bossStage to 0; 1 means the body
                            // without a phase change; 2 means the three separate parts; any other
                            // value means no boss test.
                            case 12:
                                if (Null.stateArray[6] == 0) {
                                    if (health <= 0) {
                                        break;
                                    }
                                    if (rectsOverlap(d2 - 10, d3 - 8, 20, 24, bossX + 28, bossY - 52, 60, 42)) {
                                        health -= damageTable[eventFlags[i]];
                                        reset();
                                        if (health <= 0) {
                                            phase2 = 5;
                                            bossStage = 0;
                                            triggerEffect(7, 1);
                                            addScore = 1;
                                            health = 0;

                                            addEffect(d2, d3, (byte) 0);
                                            addEffect(d2, d3, (byte) 2);
                                            reset();
                                        } else {
                                            if (!drawn) drawn = true;
                                            triggerEffect(4, 1);
                                            for (int j = 12; j < 16; j++) addEffect(d2, d3, (byte) j);
                                        }
                                        eventFlags[i] = 0;
                                        break;
                                    }
                                } else {
                                    if (Null.stateArray[6] == 1) {
                                        if (health == 0) break;
                                        Yoffset = false;
                                        if (Null.stateArray[1] == 4) {
                                            Yoffset = true;
                                        }
                                        // In case 12 stateArray[1] is 12, so Yoffset stays false
                                        // and the box always starts at bossY - 52.
                                        if (rectsOverlap(d2 - 10, d3 - 8, 20, 24, bossX + 28, (Yoffset ? 17 : 0) + bossY - 52, 60, 42)) {
                                            health -= damageTable[eventFlags[i]];
                                            reset();
                                            endingIndex = 1;
                                            if (this.health <= 0) {
                                                triggerEffect(7, 1);
                                                addScore = 1;
                                                health = 0;

                                                addEffect(d2, d3, (byte) 0);
                                                addEffect(d2, d3, (byte) 2);
                                                reset();
                                            } else {
                                                if (!drawn) drawn = true;
                                                triggerEffect(4, 1);
                                                for (int j = 12; j < 16; j++) {
                                                    addEffect(d2, d3,(byte) j);
                                                }
                                            }
                                            eventFlags[i] = 0;
                                        }
                                    } else if (Null.stateArray[6] == 2) {
                                        // Once effectData[3] is above 1, bullets pass through
                                        // every part for the rest of this case.
                                        if (effectData[3] > 1) {
                                            break;
                                        }
                                        // While phase2 is 2 the side boxes hang from fixed offsets
                                        // of the sprites2 positions; while phase2 is 1 they also
                                        // add bossY, so the parts move with the boss.
                                        if (phase2 == 2 && rectsOverlap(d2 - 5, d3 - 5, 10, 10, sprites2[0][0] + 35, sprites2[0][1] + 168 - 67, 25, 40) && animFrames[0] > 0) {
                                            animFrames[0] -= damageTable[eventFlags[i]];
                                            health -= damageTable[eventFlags[i]];
                                            if (animFrames[0] <= 0) {
                                                effectData[0] = 1;
                                                triggerEffect(7, 1);
                                                addScore = 1;
                                                animFrames[0] = 0;

                                                addEffect(d2, d3, (byte) 0);
                                                addEffect(d2, d3, (byte) 2);
                                                reset();
                                            } else {
                                                triggerEffect(4, 1);
                                                for (int j = 12; j < 16; j++) {
                                                    addEffect(d2, d3,(byte) j);
                                                }
                                            }
                                            eventFlags[i] = 0;
                                        }
                                        // These tests run one after another on the same slot, so
                                        // after one of them clears it the others can still match
                                        // but deal 0 damage.
                                        if (phase2 == 2 && rectsOverlap(d2 - 5, d3 - 5, 10, 10, sprites2[1][0] - 35 - 25, sprites2[1][1] + 168 - 67, 25, 40) && animFrames[1] > 0) {
                                            animFrames[1] -= damageTable[eventFlags[i]];
                                            health -= damageTable[eventFlags[i]];
                                            if (animFrames[1] <= 0) {
                                                effectData[1] = 1;
                                                triggerEffect(7, 1);
                                                addScore = 1;
                                                animFrames[1] = 0;

                                                addEffect(d2, d3, (byte) 0);
                                                addEffect(d2, d3, (byte) 2);
                                                reset();
                                            } else {
                                                triggerEffect(4, 1);
                                                for (int j = 12; j < 16; j++) {
                                                    addEffect(d2, d3,(byte) j);
                                                }
                                            }
                                            eventFlags[i] = 0;
                                        }
                                        if (phase2 == 1) {
                                            if (rectsOverlap(d2 - 5, d3 - 5, 10, 10, sprites2[1][0] - 35 - 25, sprites2[1][1] + bossY - 67 + 5, 25, 40) && animFrames[1] > 0) {
                                                animFrames[1] -= damageTable[eventFlags[i]];
                                                health -= damageTable[eventFlags[i]];
                                                if (animFrames[1] <= 0) {
                                                    effectData[1] = 1;
                                                    triggerEffect(7, 1);
                                                    addScore = 1;
                                                    animFrames[1] = 0;

                                                    addEffect(d2, d3, (byte) 0);
                                                    addEffect(d2, d3, (byte) 2);
                                                    reset();
                                                } else {
                                                    triggerEffect(4, 1);
                                                    for (int j = 12; j < 16; j++) {
                                                        addEffect(d2, d3,(byte) j);
                                                    }
                                                }
                                                eventFlags[i] = 0;
                                            }
                                            if (rectsOverlap(d2 - 5, d3 - 5, 10, 10, sprites2[0][0] + 35, bossY + sprites2[0][1] - 67 + 5, 25, 40) && animFrames[0] > 0) {
                                                animFrames[0] -= damageTable[eventFlags[i]];
                                                health -= damageTable[eventFlags[i]];
                                                if (animFrames[0] <= 0) {
                                                    effectData[0] = 1;
                                                    triggerEffect(7, 1);
                                                    addScore = 1;
                                                    animFrames[0] = 0;
                                                    addEffect(d2, d3, (byte) 0);
                                                    addEffect(d2, d3, (byte) 2);
                                                    reset();
                                                } else {
                                                    triggerEffect(4, 1);
                                                    for (int j = 12; j < 16; j++) {
                                                        addEffect(d2, d3,(byte) j);
                                                    }
                                                }
                                                eventFlags[i] = 0;
                                            }
                                        }
                                        // Before phase2 reaches 3, the part at x 115 only plays
                                        // hit effects, takes no damage and does not clear the
                                        // slot, so the bullet flies on.
                                        if (rectsOverlap(d2 - 5, d3 - 5, 10, 10, 115, bossY - 79, 10, 10) && animFrames[2] > 0 && phase2 != 3) {
                                            triggerEffect(4, 1);
                                            for (int j = 12; j < 16; j++) {
                                                addEffect(d2, d3,(byte) j);
                                            }
                                            if (!drawn) drawn = true;
                                        }
                                        // Only in phase2 3 does the part at x 115 take damage;
                                        // destroying it sets effectData[2], moves phase2 to 4 and
                                        // sets chargeTimer to 2.
                                        if (phase2 == 3 && rectsOverlap(d2 - 5, d3 - 5, 10, 10, 115, bossY - 79, 10, 10) && animFrames[2] > 0) {
                                            animFrames[2] -= damageTable[eventFlags[i]];
                                            health -= damageTable[eventFlags[i]];
                                            if (animFrames[2] <= 0) {
                                                effectData[2] = 1;
                                                triggerEffect(7, 1);
                                                addScore = 1;
                                                animFrames[2] = 0;
                                                phase2 = 4;

                                                addEffect(d2, d3, (byte) 0);
                                                addEffect(d2, d3, (byte) 2);
                                                reset();
                                                phase2 = 4;
                                                chargeTimer = 2;
                                            } else {
                                                if (!drawn) drawn = true;
                                                triggerEffect(4, 1);
                                                for (int j = 12; j < 16; j++) {
                                                    addEffect(d2, d3, (byte) j);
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
                    for (int j = 0; j < count; j++) {
                        if (entityHp[j] > 0) {
                            // Type 100 shifts both its hit box and its hit effects by (5, 10);
                            // every other type is centred on its position.
                            if (enemyType[j] == 100) {
                                d0 = 5;
                                d1 = 10;
                            } else {
                                d0 = 0;
                                d1 = 0;
                            }
                            // The bullet's 30x20 box is tested against each live entity's 20x20
                            // box, and only entities with x below 250 can be hit.
                            if (rectsOverlap(d2 - 15, d3 - 10, 30, 20, posX2[j] + d0 - 10, posY[j] + d1 - 10, 20, 20) && posX2[j] < 250) {
                                // A type 101 entity past x 190 ends updateBullets3 at once, so
                                // slots with higher indices are not moved or culled this frame.
                                if (enemyType[j] == 101 && posX2[j] > 190) {
                                    return;
                                }
                                randCount = 0;
                                randCount = randomInRange(0, 9);
                                // Entity health can go below zero here; the kill branch below sets
                                // it back to 0.
                                entityHp[j] -= damageTable[eventFlags[i]];
                                reset();
                                // Type 8 sets its animFrame4 entry to 2 on every hit, whether or
                                // not the hit kills.
                                if (enemyType[j] == 8) {
                                    animFrame4[j] = 2;
                                }
                                if (entityHp[j] <= 0) {
                                    // A kill raises counts[7] and killCount, spawns sparks, calls
                                    // chooseUnitAction with the entity's index, and sets
                                    // clearedFlag to 1, in that order.
                                    counts[7]++;
                                    if (Null.stateArray[1] == 502 && enemyType[j] == 101) {
                                        deathTimer = posX2[j];
                                        bossKilled = true;
                                    }
                                    killCount++;
                                    triggerEffect(7, 1);
                                    addScore = 1;
                                    entityHp[j] = 0;
                                    spawnSparks(posX2[j], posY[j]);
                                    chooseUnitAction(j);
                                    clearedFlag = 1;
                                    reset();
                                } else {
                                    triggerEffect(4, 1);
                                    for (int k = 12; k < 16; k++) {
                                        addEffect(posX2[j] + d0, posY[j] + d1, (byte) k);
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

}
