/*
 * Runs the play state of one shooting stage. It keeps a pool of 32 small projectiles that start at
 * the follow point and move along paths read from MainMid.colorTable until they go off the right
 * edge or hit one of the larger objects held in the 300-entry arrays. It moves and clamps the
 * player position. It also schedules waves: loadWaveTable picks a list of three-value rows and a
 * list of delays from the stage number game.stateArray[1] and the sub-stage game.stateArray[6].
 * updateWaves counts timer down and passes each row index to spawnEntities. When the rows run out
 * it advances the sub-stage, loads a follow-up table or releases the arrays. initObjects must run
 * before the per-frame methods touch the 300- and 512-entry arrays.
 */
import javax.microedition.lcdui.Image;

public class GameData extends Scene
{
    // Game engine references
    private MainMid game;
    
    // Image arrays
    Image[] sprites;
    /**
     * One row of images per entry; rows are set to null by releaseArrays and at some stage ends,
     * and the loading code fills them again.
     */
    Image[][] monsterImages;
    Image[] bulletImages2;
    
    /**
     * Slot 0 is set to 1 when the scripted run in updateView turns back, and to 2 when stage 12
     * reaches sub-stage 2.
     */
    int[] actionTimers;
    /**
     * Added to playerX on every updateView call that moves the player, so it acts as a horizontal
     * speed in pixels per call.
     */
    int menuCursor;
    /**
     * Added to playerY the same way, as a vertical speed.
     */
    int menuRow;
    /**
     * Kept within [16, screenWidth - 16] by the normal movement path, but the scripted run can
     * carry it past 260.
     */
    int playerX;
    int playerY;
    /**
     * Saved into previousPhase near the end of a table and put back after certain sub-stage
     * changes; the value 2 is never saved.
     */
    int phase = 0;
    /**
     * Only the first 126 entries are cleared, when stage 12 reaches sub-stage 2.
     */
    byte[] eventFlags;
    int screenWidth;
    int screenHeight;
    /**
     * updateFollow runs only while this is true.
     */
    boolean canHitTarget;
    /**
     * Its parity sets the projectile animation rate and new projectiles' starting frame. It also
     * paces repeat spawns every 30 frames and is set to 149 when a repeat group ends.
     */
    int frameCounter;
    int fadeLevel;
    /**
     * In stage 3 the lowest allowed playerY is 220 + offsetY.
     */
    int offsetY;
    /**
     * Receives the x position of a type 101 object destroyed in stage 502.
     */
    int deathTimer;
    boolean bossKilled;
    int killCount;
    /**
     * Player movement in updateView runs only while this is 100 or less.
     */
    byte actionState;
    /**
     * New projectiles start just to the right of this point.
     */
    int followX;
    int followY;

    /**
     * Takes the first slot whose enemyAlive value is zero or less, scanning from slot 0. If all 32
     * slots are live, the request is dropped with no effect. The x argument becomes the starting
     * offset into the movement table: x = 20 gives enemyPhase 0, and x = 30 gives 10. type is
     * stored in enemyType3; values above 2 never collide in updateEnemies.
     */
    void spawnEnemy(int x, int type)
    {
        int freeSlot = -1;
        for (int slot = 0; slot < 32; slot++)
        {
            if (enemyAlive[slot] <= 0)
            {
                freeSlot = slot;
                break;
            }
        }

        if (freeSlot == -1)
            return;

        // The start x is followX + 5 plus nextRandom(4), so shots leave from a few pixels apart.
        enemyX2[freeSlot] = followX + 5 + nextRandom(4);
        enemyY2[freeSlot] = followY;
        enemyAlive[freeSlot] = 1;
        enemyPower[freeSlot] = 1;
        enemyType3[freeSlot] = type;
        // Seeds the two-step animation from the frame parity, so shots made on neighbouring frames
        // animate out of step.
        frameTimer[freeSlot] = frameCounter % 2;
        enemyPhase[freeSlot] = x - 20;
        enemyStep[freeSlot] = 1;
        // Age restarts at 0; updateEnemies raises it to 5, so the direction keeps changing for the
        // first five frames.
        enemyAge[freeSlot] = 0;
    }

    /**
     * Moves every live projectile, then tests it against each of the first count objects. The
     * first overlapping object takes the projectile's power as damage, and the projectile is
     * freed. An object whose hp reaches zero counts as a kill and triggers the kill effects;
     * otherwise hit effects are added. The method returns at once, with the rest of the slots left
     * alone for that frame, if the object arrays have been released or a type 101 object beyond x
     * 190 is hit.
     */
    void updateEnemies()
    {
        int hits = 0;
        int lastHit = 0;
        for (int slot = 0; slot < 32; slot++)
        {
            if (enemyAlive[slot] <= 0)
                continue;

            // On even frames the animation frame steps 0, 1, 0, 1, so each image shows for two
            // frames.
            if (frameCounter % 2 == 0)
            {
                frameTimer[slot]++;
                if (frameTimer[slot] >= 2)
                    frameTimer[slot] = 0;
            }

            // Age stops at 5, so from then on the table index, and therefore the velocity, stays
            // fixed.
            if (enemyAge[slot] < 5)
                enemyAge[slot]++;

            // Adding 256 and masking with 0xff keeps the index in 0..255 even when enemyPhase is
            // negative. For example, enemyPhase -20 and age 5 give (241) & 0xff = 241. The table
            // value is shifted right by 13 in total, negated and doubled to give the x step.
            enemyX2[slot] += -(MainMid.colorTable[(enemyPhase[slot] + enemyAge[slot] + 256) & 0xff] >> 12 >> 1) * 2;
            // The y step uses the table entry 64 places further on. With the same example that is
            // 305 & 0xff = 49. randomInRange(-3, 3) adds vertical jitter on every frame.
            enemyY2[slot] += (MainMid.colorTable[(enemyPhase[slot] + enemyAge[slot] + 256 + 64) & 0xff] >> 12 >> 1) + randomInRange(-3, 3);

            // Only the right edge is checked here: a shot past x 260 frees its slot.
            if (enemyX2[slot] > 260)
                enemyAlive[slot] = 0;

            // The object arrays are null after releaseArrays, and this exits the whole method.
            if (enemyHp == null)
                return;

            for (int target = 0; target < count; target++)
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
                if (enemyType3[slot] > 2 || !rectsOverlap(enemyX2[slot] - 8, enemyY2[slot] - 5, 16, 10, posX2[target] + shiftX - 10, posY[target] + shiftY - 10, 20, 20) || posX2[target] >= screenWidth + 10)
                    continue;

                // A hit on type 101 past x 190 returns before any damage, and the projectile stays
                // alive.
                if (enemyType[target] == 101 && posX2[target] > 190)
                    return;

                int pad = 0;
                randomInRange(0, 9);
                // Damage is the projectile's power, which spawnEnemy always sets to 1. A kill can
                // leave hp below zero, which is why it is forced back to 0 further down.
                enemyHp[target] -= enemyPower[slot];
                reset();

                // Type 8 objects take animation frame 2 when hit.
                if (enemyType[target] == 8)
                    animFrame4[target] = 2;

                enemyAlive[slot] = 0;
                if (enemyHp[target] <= 0)
                {
                    // Only in stage 502 does killing a type 101 object record its x position in
                    // deathTimer and set bossKilled.
                    if (game.stateArray[1] == 502 && enemyType[target] == 101)
                    {
                        deathTimer = posX2[target];
                        bossKilled = true;
                    }

                    ++killCount;
                    triggerEffect(7, 1);
                    enemyHp[target] = 0;
                    spawnSparks(posX2[target], posY[target]);
                    chooseUnitAction(target);
                    clearedFlag = 1;
                    reset();
                }
                else
                {
                    // A hit that does not kill adds four effects, kinds 12 to 15, at the object's
                    // hit-box origin.
                    triggerEffect(4, 1);
                    for (int part = 12; part < 16; part++)
                        addEffect(posX2[target] + shiftX, posY[target] + shiftY, (byte)part);
                }

                // Power is cleared along with the alive flag, so a reused slot gets new values
                // only from spawnEnemy.
                enemyPower[slot] = 0;
                // stop checking further targets for this shot
                target = 768;
            }
        }
    }

    /**
     * Moves the player each frame when actionState allows, then updates the bullets and the follow
     * point. While stateArray[0] is 2, bossType is 2 and flags2[1] or flags2[2] is set, the normal
     * input movement is replaced by a scripted run.
     */
    void updateView()
    {
        if (actionState <= 100)
        {
            // Scripted run: flags2[1] moves the player right 4 per frame until x passes 260, then
            // flags2[2] moves it left until x drops below 180, then flags2[3] is set. Starting
            // from x 180, the run goes right for 21 frames to reach 264, then turns.
            if (game.stateArray[0] == 2 && bossType == 2 && (flags2[1] || flags2[2]))
            {
                if (flags2[1])
                {
                    playerX += 4;
                    if (playerX > 260)
                    {
                        flags2[1] = false;
                        flags2[2] = true;
                        actionTimers[0] = 1;
                    }
                }
                else if (flags2[2])
                {
                    playerX -= 4;
                    if (playerX < 180)
                    {
                        flags2[2] = false;
                        flags2[3] = true;
                    }
                }
            }
            else
            {
                // In stage 2, sub-stage 0 or 1, once every row has been spawned (tbl_count >=
                // tbl.length) and timer is under 120, this returns from updateView. The player
                // stays still, and updateBullets2 and updateFollow are skipped for that frame.
                if (game.stateArray[1] == 2 && (game.stateArray[6] == 1 || game.stateArray[6] == 0) && tbl.length - 1 < tbl_count && timer < 120)
                    return;

                playerX += menuCursor;
                playerY += menuRow;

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

        // posX is allocated by initObjects and set to null by releaseArrays, so bullets update
        // only between those calls.
        if (posX != null)
            updateBullets2();

        // During the exit of stage 12, sub-stage 2, the follow update stops; otherwise it runs
        // whenever canHitTarget is true.
        if (!(game.stateArray[1] == 12 && game.stateArray[6] == 2 && pendingExit) && canHitTarget)
            updateFollow();
    }

    /**
     * Parallel arrays for the 32 projectile slots used by spawnEnemy and updateEnemies, all
     * indexed by slot.
     */
    int enemyPhase[] = new int[32];
    int enemyStep[] = new int[32];
    int enemyType3[] = new int[32];
    int frameTimer[] = new int[32];
    int enemyX2[] = new int[32];
    int enemyY2[] = new int[32];
    /**
     * A slot is free when this is zero or less; spawnEnemy sets 1 and updateEnemies sets 0.
     */
    int enemyAlive[] = new int[32];
    int enemyPower[] = new int[32];
    int enemyAge[] = new int[32];
            

    /**
     * Set when the wave table is used up and waitTick returns true; cleared while waiting and when
     * stage 2 goes on to sub-stage 1.
     */
    boolean pendingExit = false;
    /**
     * Rows of three ints; tbl_count is the index of the next row to spawn. Only the first value is
     * read here, where 5 starts a repeat group; the row index goes to spawnEntities.
     */
    int tbl[][];
    boolean flags[][];
    int anchors[][];
    int paramVec[][][];
    int tbl_count = 0;
    /**
     * How many spawns the current repeat group has made, from 0 to 8.
     */
    int repeatCount = 0;
    /**
     * Set to 1 when a table ends with sub-stage 0 in stages below 6 or stage 502, and back to 0 on
     * the next spawn or when stage 8002 or stage 12's second sub-stage is set up.
     */
    int paused2 = 0;
    /**
     * Calls left until the next row spawns; it is decremented once per updateWaves call and may go
     * below zero.
     */
    int timer = 0;
    
    /**
     * Delay before the row after each spawned row, indexed by tbl_count. It must have at least as
     * many entries as the current tbl has rows.
     */
    int iFrmInt[];
    /**
     * Set to 99 on every call while stage 2 waits at the end of its table, and back to 0 once the
     * wait ends.
     */
    int appTimer = 0;
    int iBossW;
    byte bossType;
    /**
     * Entries 1 to 3 drive the scripted run in updateView.
     */
    boolean flags2[] = new boolean[5];
    /**
     * Number of object entries in use; collision and hp-clearing loops stop here.
     */
    int count = 0;
    /**
     * True when the next row may spawn. Set by timer expiry, or every 30 frames during a repeat
     * group, and cleared after each spawn attempt.
     */
    boolean firstFrame = true;
    int bulletCount = 0;
    int groupCounter = 0;
    /**
     * posX and the byte, int and damage arrays after bulletKind hold 512 bullet entries. posX2,
     * posY, enemyHp, enemyType, animFrame4, colOffsets, colWidths, params and frame hold 300
     * object entries.
     */
    int posX[];
    int posX2[];
    int posY[];
    int enemyHp[];
    int enemyType[];
    int animFrame4[];
    int colOffsets[];
    int colWidths[];
    int params[][];
    int frame[];
    byte bulletKind[];
    int bulletDirs[];
    int bulletY[];
    int bulletSpeeds[];
    int bulletDamage[];
    int bulletTimers[];
    byte bulletFlags[];
    boolean attackDone;
    byte actionPhase;
    /**
     * Seven parallel arrays of 128 entries, created by allocateEffects.
     */
    int creditIds[];
    int creditX[];
    int creditY[];
    int creditSpeeds[];
    int creditFlags[];
    byte effectType[];
    byte effectState[];
    /**
     * Set to 1 whenever updateEnemies kills an object.
     */
    int clearedFlag = 0;
    /**
     * Passed to game.stopMusic when a stage's table ends.
     */
    int endingCount;
    /**
     * The phase saved near a table's end so it can be put back after the sub-stage change.
     */
    int previousPhase = 0;
    
    // Wave tables: iFrmInt holds the delays between spawns, tbl the spawn entries
    void loadWaveTable(int i)
    {
        tbl = (int[][])null;
        switch (i)
        {
        case 0:
            // Each stage has a separate row list and delay list for sub-stage 0 and sub-stage 1.
            if (game.stateArray[6] == 0)
            {
                // Only the first entries are used, one per spawned row. A delay of 2 makes the
                // next row spawn on the second call after this one (timer 2, then 1, then 0).
                iFrmInt = new int[] {
                    80, 40, 30, 40, 60, 50, 2, 40, 40, 30, 
                    40, 20, 40, 40, 40, 40, 40, 40, 40, 30, 
                    40, 40, 40, 40, 2, 30, 40, 20, 20, 60, 
                    50, 40, 40, 30, 30, 60, 40, 40, 60, 50, 
                    40, 40, 2, 40, 50, 50, 40, 2, 40, 40, 
                    30, 40, 2, 30, 80
                };
                tbl = (new int[][] {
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
                iFrmInt = new int[] {
                    2, 30, 50, 30, 50, 30, 40, 50, 2, 40, 
                    40, 2, 50, 130, 30
                };
                tbl = (new int[][] {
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
                iFrmInt = new int[] {
                    100, 100, 100, 100, 2, 50, 2, 60, 100, 60, 
                    2, 80, 120, 100, 100, 80, 2, 80, 80, 100, 
                    50, 60, 100, 100, 2, 80, 100, 80, 80, 2, 
                    100, 80, 60, 80, 80, 100
                };
                tbl = (new int[][] {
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
                iFrmInt = new int[] {
                    40, 30, 40, 2, 50, 40, 40, 2, 40, 30, 
                    30, 40, 2, 50, 30, 40, 40, 2, 40, 2, 
                    50, 30, 2, 130, 30, 100
                };
                tbl = (new int[][] {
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
                iFrmInt = new int[] {
                    110, 110, 100, 120, 140, 2, 140, 100, 100, 80, 
                    80, 2, 100, 100, 120, 2, 100, 100, 140, 80, 
                    80, 60, 200
                };
                tbl = (new int[][] {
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
                iFrmInt = new int[] {
                    50, 30, 40, 40, 40, 20, 50, 40, 30, 50, 
                    30, 20, 40, 20, 30, 10, 30, 20, 30, 30, 
                    30, 20, 30, 20, 30, 30, 40, 40, 50, 40, 
                    30, 200
                };
                tbl = (new int[][] {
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

        // Ids 8000, 8001 and 8002 set only tbl and leave iFrmInt as it was. Their delays come from
        // the list loaded before, which must be long enough for these rows.
        case 8000:
            tbl = (new int[][] {
                new int[] {
                    3, 1, 1
                }, new int[] {
                    3, 1, 2
                }
            });
            break;

        // Loaded by updateWaves when sub-stage 0 ends in stages below 6 or stage 502; 17 rows.
        case 8001: 
            tbl = (new int[][] {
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
            tbl = (new int[][] {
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
                iFrmInt = new int[] {
                    100, 100, 100, 60, 2, 60, 2, 80, 60, 2, 
                    60, 2, 100, 100, 90, 110, 100, 80, 70, 2, 
                    80, 80, 2, 60, 80, 2, 80, 150
                };
                tbl = (new int[][] {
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
                iFrmInt = new int[] {
                    100, 100, 80, 2, 50, 60, 50, 80, 60, 2, 
                    120, 80, 60
                };
                tbl = (new int[][] {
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
            iFrmInt = new int[] {
                50, 40, 40, 40, 2, 60, 2, 40, 2, 60, 
                2, 80, 2, 2, 50, 40, 2, 50, 40, 50, 
                2, 50, 2, 50, 60, 80, 29, 40, 40, 2, 
                60, 2, 27, 40, 40, 50, 2, 60, 40, 50, 
                40, 2, 50, 2, 60, 50, 2, 60, 60, 60, 
                60
            };
            tbl = (new int[][] {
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
            iFrmInt = new int[] {
                30, 40, 30, 2, 50, 2, 60, 2, 50, 40, 
                2, 60, 40, 30, 50, 2, 60, 40, 2, 50, 
                40, 50, 60, 2, 50, 60, 100, 30
            };
            // Row 27, the last row, is not spawned: updateWaves returns before spawning it in
            // stage 5.
            tbl = (new int[][] {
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
            iFrmInt = new int[] {
                60, 40, 40, 60, 2, 60, 180
            };
            tbl = (new int[][] {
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
            iFrmInt = new int[] {
                50, 30, 40, 40, 30, 40, 30, 40, 60, 30, 
                40, 40, 30, 40, 30, 40, 30, 40, 30, 50, 
                29
            };
            tbl = (new int[][] {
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
            iFrmInt = new int[] {
                60, 40, 40, 60, 2, 60, 100
            };
            tbl = (new int[][] {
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
            iFrmInt = new int[] {
                60, 2, 80, 100, 100, 100, 120
            };
            tbl = (new int[][] {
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
    }

    /**
     * Sets every sprite slot to null and leaves the array itself, with its length, in place.
     */
    void clearImages2()
    {
        for(int i = 0; i < sprites.length; i++)
            if(sprites[i] != null)
            {
                sprites[i] = null;
            }

    }

    /**
     * Drops the object and bullet arrays, tbl and every monster image row, then asks for garbage
     * collection. Afterwards updateEnemies returns at its null check and updateView skips bullets.
     * updateWaves must not run until a table is loaded again, because tbl is null. frame, flags,
     * anchors, paramVec and bulletTimers keep their arrays.
     */
    void releaseArrays()
    {
        posX2 = null;
        posY = null;
        enemyHp = null;
        enemyType = null;
        animFrame4 = null;
        colOffsets = null;
        colWidths = null;
        params = (int[][])null;
        tbl = (int[][])null;
        bulletKind = null;
        bulletDirs = null;
        posX = null;
        bulletY = null;
        bulletSpeeds = null;
        bulletDamage = null;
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
        creditIds = new int[128];
        creditX = new int[128];
        effectType = new byte[128];
        creditY = new int[128];
        creditSpeeds = new int[128];
        effectState = new byte[128];
        creditFlags = new int[128];
    }

    /**
     * Creates the object arrays (300 entries, flags 307, anchors 100) and the bullet arrays (512
     * entries), and resets the counters. Call it before the per-frame methods. It does not load
     * tbl, so loadWaveTable has to be called as well.
     */
    void initObjects()
    {
        groupCounter = 0;
        posX2 = new int[300];
        posY = new int[300];
        enemyHp = new int[300];
        enemyType = new int[300];
        animFrame4 = new int[300];
        colOffsets = new int[300];
        colWidths = new int[300];
        params = new int[300][10];
        frame = new int[300];
        flags = new boolean[307][6];
        anchors = new int[100][5];
        paramVec = new int[300][10][2];
        bulletKind = new byte[512];
        bulletDirs = new int[512];
        posX = new int[512];
        bulletY = new int[512];
        bulletSpeeds = new int[512];
        bulletDamage = new int[512];
        bulletTimers = new int[512];
        bulletFlags = new byte[512];
        // Zeroes the first 300 entries of each object array.
        for(int i = 0; i < 300; i++)
        {
            colOffsets[i] = 0;
            colWidths[i] = 0;
            animFrame4[i] = 0;
            enemyType[i] = 0;
            enemyHp[i] = 0;
            posX2[i] = 0;
            posY[i] = 0;
            frame[i] = 0;
        }

        // frame[0] starts at 10 and is set to 101 each time updateWaves spawns a row.
        frame[0] = 10;
        // The first row spawns only once timer runs out. If timer is already 0, the next
        // updateWaves call takes it to -1 and spawns row 0 at once.
        firstFrame = false;
        count = 0;
        bulletCount = 0;
        tbl_count = 0;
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
        // Prints the table length on every call, and throws if tbl is null.
        System.out.println((new StringBuffer()).append("iarEnemyTbl.length ====================").append(tbl.length).toString());
        timer--;
        // The && binds tighter than ||, so spawning is allowed on timer expiry, or every 30th
        // frame while a repeat group is running.
        if(timer <= 0 || repeatCount > 0 && frameCounter % 30 == 0)
            firstFrame = true;
        // Normal rows spawn while rows remain and no repeat group is active. During a repeat group
        // (1 to 7) the row-count check is skipped.
        if((firstFrame && tbl_count < tbl.length && repeatCount == 0) || (repeatCount > 0 && repeatCount < 8 && firstFrame))
        {
            // While attackDone is true nothing spawns, but firstFrame is still cleared below.
            // Because timer stays at or below zero, the next call sets it again and retries.
            if(!attackDone)
            {
                // The delay comes from the row being spawned. In stage 2, sub-stage 0, row 0 gives
                // timer 110 before row 1.
                timer = iFrmInt[tbl_count];
                frame[0] = 101;
                // Stage 5 stops at row 27. Each later call resets timer and returns here with
                // firstFrame still set, so that row never spawns and the table-end block below is
                // not reached.
                if(game.stateArray[1] == 5 && tbl_count == 27)
                {
                    return;
                }
                spawnEntities(tbl_count);
                // A row whose first value is 5 raises repeatCount. On the eighth count it resets
                // to 0, skips one extra row and sets frameCounter to 149.
                if(tbl[tbl_count][0] == 5 && repeatCount < 8)
                {
                    repeatCount++;
                    if(repeatCount >= 8)
                    {
                        repeatCount = 0;
                        System.out.println(" tbl_count++++++++++++++++++++++");
                        tbl_count++;
                        frameCounter = 149;
                    }
                } else
                {
                    System.out.println(" tbl_count1111111111111111111111");
                }
                tbl_count++;
            }
            firstFrame = false;
            paused2 = 0;
        }
        // Once all rows have spawned and timer is 50 or less, the current phase is saved for
        // certain cases. Those are sub-stage 1 of stages 0, 1, 3 and 502; sub-stage 0 of stages 3
        // and 4; and stages 6 and up other than 502. A phase of 2 is never saved.
        if(game.stateArray[6] == 1 && (game.stateArray[1] == 0 || game.stateArray[1] == 1 || game.stateArray[1] == 3 || game.stateArray[1] == 502) && tbl_count > tbl.length - 1 && timer <= 50)
        {
            if(phase != 2)
                previousPhase = phase;
        } else
        if(game.stateArray[6] == 0 && (game.stateArray[1] == 3 || game.stateArray[1] == 4) && tbl_count > tbl.length - 1 && timer <= 50)
        {
            if(phase != 2)
                previousPhase = phase;
        } else
        if(game.stateArray[1] >= 6 && tbl_count > tbl.length - 1 && timer <= 50 && game.stateArray[1] != 502 && phase != 2)
            previousPhase = phase;
        if(tbl_count > tbl.length - 1 && timer <= 0)
        {
            // Both sub-stages of stage 2 set appTimer to 99 while the end is pending.
            if((game.stateArray[1] == 2 && game.stateArray[6] == 0) || (game.stateArray[1] == 2 && game.stateArray[6] == 1))
                appTimer = 99;
            // Until waitTick returns true, pendingExit stays false and nothing else changes. Each
            // call reaches this check again because tbl_count and timer stay past their limits.
            if(waitTick())
            {
                pendingExit = true;
                game.stateArray[0] = 2;
                game.stopMusic(endingCount);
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
                // sub-stage 0 loads the 8001 follow-up rows and sets paused2.
                if(game.stateArray[6] != 0 && (game.stateArray[1] < 6 || game.stateArray[1] == 502))
                    releaseArrays();
                else
                if(game.stateArray[6] == 0 && (game.stateArray[1] < 6 || game.stateArray[1] == 502))
                    loadWaveTable(8001);
                paused2 = 1;
                // Stages 6 and up (not 502) always load 8002 and leave the sub-stage unchanged.
                if((game.stateArray[1] >= 6 || (game.stateArray[1] == 12 && (game.stateArray[6] == 0 || game.stateArray[6] == 1))) && game.stateArray[1] != 502)
                {
                    loadWaveTable(8002);
                    paused2 = 0;
                }
                // Only stages below 6 and stage 502 move to the next sub-stage.
                if(game.stateArray[1] < 6 || game.stateArray[1] == 502)
                    game.stateArray[6]++;
                // Stage 3 going from sub-stage 0 to 1 puts back the phase saved near the table's
                // end.
                if(game.stateArray[6] == 1 && game.stateArray[1] == 3)
                    phase = previousPhase;
                // Stage 2 goes straight from sub-stage 0 into sub-stage 1. It loads its images,
                // level and table 2, which replaces the 8001 rows loaded just above, and sets
                // stateArray[0] back to 1.
                if(game.stateArray[1] == 2 && game.stateArray[6] == 1)
                {
                    loadMonsterImages(72);
                    loadLevel();
                    loadWaveTable(2);
                    pendingExit = false;
                    game.stateArray[0] = 1;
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
                // When it does, images, the first 126 event flags and the hp of every counted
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

                    for(int i = 0; i < count; i++)
                        enemyHp[i] = 0;

                    actionTimers[0] = 2;
                    loadStageImages(100);
                    paused2 = 0;
                }
                appTimer = 0;
            } else
            {
                pendingExit = false;
            }
        }
    }

}
