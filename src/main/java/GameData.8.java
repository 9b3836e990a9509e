/*
 * Holds the per-frame state of a vertical shooter scene and the routines that read and advance it:
 * player position and movement, fire mode and shot level, a trailing aim point, boss position,
 * phase and health, and parallel enemy arrays. paintAll is the per-frame draw entry; it sends the
 * boss renderer chosen by drawPhase from game.stateArray[1] and stateArray[6], then draws sprites,
 * character, effects, bullets and items. handleInput turns the pending command key code into a row
 * of offsetTable for movement and, unless firing is blocked, emits player shots through addShot
 * according to weapons[0], shotLevel and fireMode. updateFollow moves the aim point toward the
 * player, feeds spawnEnemy with an angle to the first live on-screen enemy, then advances enemies.
 * Several draw paths also change game state, so their call rate sets game timing.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameData extends Scene {
    /**
     * Shared game object; supplies stateArray, the input flags, the current and saved
     * life/bomb/power/score, and drawTransformed.
     */
    private MainMid game;
    Image[] bulletImages;
    int[] weapons;
    int moveX;
    int moveY;
    int playerX;
    int playerY;
    /**
     * Cycles 0, 1, 2 on each fire key; 2 stops all shots in handleInput and all aiming in
     * updateFollow, 0 adds the spread shots, and 1 fires a single typed centre stream from shot
     * level 2 up.
     */
    int fireMode = 0;
    /**
     * Only its low bits are read: each shot is gated on a mask, e.g. (fireTick & 3) == 0 passes
     * one value in four and (fireTick & 7) == 0 one in eight.
     */
    int fireTick = 0;
    /**
     * Copy of powerLevel capped at 5; picks the case of the shot switch, so values outside 0..5
     * fire nothing.
     */
    byte shotLevel;
    int screenWidth;
    int screenHeight;
    int frameCounter;
    boolean[] flags;
    int stageIndex;
    byte actionState;
    int powerLevel;
    /**
     * Indexed by direction (0..12) to give moveX, moveY: rows 1, 2, 4, 8 are straight steps of 10,
     * rows 3, 6, 7, 9 diagonal steps of 5 on each axis, and rows 0, 5, 10, 11 are no movement.
     */
    final short[][] offsetTable = new short[][]{{0, 0}, {0, -10}, {-10, 0}, {-5, -5}, {0, 10}, {0, 0}, {-5, 5}, {5, 5},
            {10, 0}, {5, -5}, {0, 0}, {0, 0}, {224, 258}};
    int direction;
    int followX;
    int followY;
    int aimTick = 0;
    int aimAngle = 0;
    /**
     * Only its length is read here, compared with pathIndex to detect that the scripted path has
     * been used up.
     */
    int[][] layout;
    int phaseTimer;
    /**
     * When set, shot origins move (baseY by +20, weapon 0 offsetX by -30) and paintAll routes
     * through drawPhase and the sprite conditions.
     */
    boolean pendingExit = false;
    int pathIndex = 0;
    /**
     * Non-zero skips boss, sprite and bullet drawing in paintAll, though character, effects and
     * items are still drawn and updated.
     */
    int paused2 = 0;
    int introTimer = 0;
    Image[] bossImages;
    /**
     * Blocks boss drawing and all shooting, but handleInput still updates moveX and moveY before
     * checking it.
     */
    boolean finished;
    /**
     * One-shot flag read by drawAttack: it shows frame 5 for a single call and is cleared there.
     */
    boolean drawn;
    /**
     * In boss phases 3 and 4, holds the chosen attack pattern: 0 for an aimed burst, 1 for a
     * sweep.
     */
    int actionTimer = 0;
    /**
     * Pattern 0 uses it as a step counter from 1 to 13; pattern 1 uses it as the sweep sign (+1 or
     * -1); 0 means no attack is running.
     */
    int dir = 0;
    /**
     * Holds the aimed value for a burst, or the current sweep position between 180 and 320.
     */
    int attackTimer = 0;
    int bossX;
    int bossY;
    int health;
    /**
     * Entries 0 and 1 gate drawing of the left and right boss parts; a part is drawn only while
     * its entry is above 0.
     */
    int[] animFrames;
    int[] speeds = {1200, 3200, 3200, 5600, 3200, 3200, 4800, 1600};
    /**
     * Rows of {x, y} for boss parts: rows 0 and 1 are the left and right parts, rows 2 and 3 the
     * alternate parts used when chargeTimer is 2 in phase 1.
     */
    int[][] sprites2;
    /**
     * Selects the drawAttack branch (1, 2, or 3/4); other values draw only drawSprites2.
     */
    byte phase2;
    /**
     * Sub-state inside a boss phase; drawAttack itself moves it from 1 to 2 in phases 3 and 4.
     */
    int chargeTimer;
    int count = 0;
    int[] posX2;
    int[] posY;
    /**
     * Parallel to posX2 and posY; all three must hold at least count entries because updateFollow
     * reads them by index up to count - 1.
     */
    int[] enemyHealth;
    byte[] bulletFlags;
    int[] dialogLines;
    boolean fireLocked;
    /**
     * drawPhase is called from paintAll only while this is 0.
     */
    byte endingPhase = 0;
    int dialogResult = 1;
    int dialogType;
    int menuCursor2;
    int dirty;
    /**
     * Raw key code consumed by handleInput; only the fire and the -6/-7 codes reset it to 0, so a
     * movement code keeps producing the same direction on every call until it is replaced.
     */
    int command;

    /**
     * Frame 2 is the normal body image and frame 5 the alternate; once health reaches 0 they
     * alternate each frame by frameCounter parity, overriding the one-call flash from drawn.
     */
    void drawAttack(Graphics graphics) {
        int frameIndex = 2;

        // Consuming the flag here keeps the alternate frame to exactly one call per setting.
        if (this.drawn) {
            frameIndex = 5;
            this.drawn = false;
        }

        if (this.health <= 0) {
            if (this.frameCounter % 2 == 0) {
                frameIndex = 2;
            } else {
                frameIndex = 5;
            }
        }

        switch (this.phase2) {
            case 1:
                // Returning early also skips drawSprites2 at the end of the method while the boss
                // is above y = -50.
                if (this.bossY < -50) {
                    return;
                }

                // The image is drawn with a BOTTOM|LEFT anchor at bossX and a copy with transform
                // 2 and a BOTTOM|RIGHT anchor at the same point, so the two halves sit side by
                // side around bossX.
                graphics.drawImage(this.bossImages[frameIndex], this.bossX, this.bossY, 0x20 | 4);
                this.game.drawTransformed(graphics, this.bossImages[frameIndex], this.bossX, this.bossY, 2, 0x20 | 8);
                // chargeTimer 0, 1 and 3 draw image 4 at sprite rows 0 and 1; 2 draws image 3 at
                // rows 2 and 3 plus image 1 at fixed offsets; any other value draws only the body.
                if (this.chargeTimer != 1 && this.chargeTimer != 0 && this.chargeTimer != 3) {
                    if (this.chargeTimer == 2) {
                        if (this.animFrames[0] > 0) {
                            graphics.drawImage(this.bossImages[3], this.sprites2[2][0], this.bossY + this.sprites2[2][1],
                                    4 | 0x20);
                        }

                        if (this.animFrames[1] > 0) {
                            this.game.drawTransformed(graphics, this.bossImages[3], this.sprites2[3][0],
                                    this.bossY + this.sprites2[3][1], 2, 0x20 | 8);
                        }

                        // The mirrored copy sits 29 pixels left of bossX while the original sits
                        // 18 to the right, both 68 above bossY.
                        graphics.drawImage(this.bossImages[1], this.bossX + 18, this.bossY - 68, 0);
                        this.game.drawTransformed(graphics, this.bossImages[1], this.bossX - 29, this.bossY - 68, 2, 0);
                    }
                } else {
                    if (this.animFrames[0] > 0) {
                        graphics.drawImage(this.bossImages[4], this.sprites2[0][0], this.bossY + this.sprites2[0][1],
                                4 | 0x20);
                    }

                    if (this.animFrames[1] > 0) {
                        this.game.drawTransformed(graphics, this.bossImages[4], this.sprites2[1][0],
                                this.bossY + this.sprites2[1][1], 2, 0x20 | 8);
                    }
                }
                break;
            case 2:
                // The left part is drawn and tested while chargeTimer is 0 or 2; the player's hit
                // box is the 14 by 14 square centred on playerX, playerY.
                if ((this.chargeTimer == 0 || this.chargeTimer == 2) && this.animFrames[0] > 0) {
                    graphics.drawImage(this.bossImages[3], this.sprites2[0][0], this.sprites2[0][1], 0);
                    // The three rectangles are tested with else-if, so touching several of them
                    // still costs only one takeDamage(50) per part per call.
                    if (rectsOverlap(this.sprites2[0][0] + 46, this.sprites2[0][1] + 93, 32,
                            75, this.playerX - 7, this.playerY - 7, 14, 14)) {
                        takeDamage(50);
                    } else if (rectsOverlap(this.sprites2[0][0] + 29, this.sprites2[0][1] + 78, 12,
                            54, this.playerX - 7, this.playerY - 7, 14, 14)) {
                        takeDamage(50);
                    } else if (rectsOverlap(this.sprites2[0][0] + 40, this.sprites2[0][1], 64, 95,
                            this.playerX - 7, this.playerY - 7, 14, 14)) {
                        takeDamage(50);
                    }
                }

                // The right part is drawn and tested only while chargeTimer is 1 or 2.
                if ((this.chargeTimer != 1 && this.chargeTimer != 2) || this.animFrames[1] <= 0) {
                    break;
                }

                this.game.drawTransformed(graphics, this.bossImages[3], this.sprites2[1][0], this.sprites2[1][1], 2,
                        8 | 0x10);

                // The right part is drawn mirrored with a TOP|RIGHT anchor, so its rectangles are
                // measured leftward: the left part's +46 with width 32 becomes -78 with width 32,
                // which ends at -46.
                if (rectsOverlap(this.sprites2[1][0] - 78, this.sprites2[1][1] + 93, 32,
                        75, this.playerX - 7, this.playerY - 7, 14, 14)) {
                    takeDamage(50);
                } else if (rectsOverlap(this.sprites2[1][0] - 41, this.sprites2[1][1] + 78, 12,
                        54, this.playerX - 7, this.playerY - 7, 14, 14)) {
                    takeDamage(50);
                } else if (rectsOverlap(this.sprites2[1][0] - 104, this.sprites2[1][1], 64, 95,
                        this.playerX - 7, this.playerY - 7, 14, 14)) {
                    takeDamage(50);
                }
                break;
            case 3:
            case 4:
                if (this.bossY < -30) {
                    return;
                }

                graphics.drawImage(this.bossImages[frameIndex], this.bossX, this.bossY, 0x20 | 4);
                this.game.drawTransformed(graphics, this.bossImages[frameIndex], this.bossX, this.bossY, 2,
                        0x20 | 8);
                // This draw path also runs the boss attack logic, so timing depends on drawAttack
                // being called once per frame.
                if (this.chargeTimer == 1) {
                    ++this.phaseTimer;
                    if (this.dir == 0) {
                        // A new pattern is chosen only when no attack is running; only the results
                        // 0 and 1 are handled, and any other leaves the boss idle for this call.
                        this.actionTimer = nextRandom(1);
                        if (this.actionTimer == 0) {
                            this.attackTimer = lightIndex(this.playerX, this.bossX);
                            this.dir = 1;
                        } else if (this.actionTimer == 1) {
                            // The sweep starts at the end on the boss's own side and runs toward
                            // the player; when bossX equals playerX neither branch runs, dir stays
                            // 0, and a new choice is made next call.
                            if (this.bossX > this.playerX) {
                                this.attackTimer = 180;
                                this.dir = 1;
                            } else if (this.bossX < this.playerX) {
                                this.attackTimer = 320;
                                this.dir = -1;
                            }
                        }
                    }

                    graphics.drawImage(this.bossImages[0], 120, this.bossY - 79, 0x10 | 1);
                    // Burst: on even frames dir counts up from 1, firing one bullet for each of
                    // dir 1..7; dir 8..13 are a pause and reaching 14 ends it, so 7 bullets over
                    // 13 even frames.
                    if (this.actionTimer == 0 && this.dir > 0) {
                        if (this.frameCounter % 2 == 0) {
                            if (this.dir <= 7) {
                                this.spawnBullet(1, this.attackTimer - 10, this.bossX,
                                        this.bossY - 6);
                            }

                            ++this.dir;
                            if (this.dir >= 14) {
                                this.dir = 0;
                            }
                        }
                    } else if (this.actionTimer == 1 && this.dir != 0) {
                        // Sweep: attackTimer moves 16 per even frame but a bullet is spawned on
                        // every call; from 180 going up it passes 320 after 9 steps (180 + 144 =
                        // 324) and the sweep stops.
                        if (this.frameCounter % 2 == 0) {
                            this.attackTimer += 16 * this.dir;
                        }

                        this.spawnBullet(5, this.attackTimer, this.bossX, this.bossY);
                        if (this.attackTimer > 320 && this.dir == 1
                                || this.attackTimer < 180 && this.dir == -1) {
                            this.dir = 0;
                        }
                    }

                    // After more than 180 calls in chargeTimer 1, the phase moves to 2 at the next
                    // moment no attack is running, so a burst or sweep is never cut short.
                    if (this.phaseTimer > 180 && this.dir == 0) {
                        this.chargeTimer = 2;
                        this.phaseTimer = 0;
                    }
                }
                break;
            default:
                break;
        }

        this.drawSprites2(graphics);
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
                    this.drawPlayer(graphics);
                    return;
                }

                if (this.game.stateArray[6] == 1) {
                    this.drawCharacter2(graphics);
                    return;
                }
                break;
            case 1:
            case 502:
                if (this.game.stateArray[6] == 2) {
                    this.drawPlayerSimple(graphics);
                    return;
                }

                if (this.game.stateArray[6] == 1) {
                    this.drawEntities(graphics);
                    this.drawParticles(graphics);
                    return;
                }
                break;
            case 3:
            case 4:
                this.drawPlayer(graphics);
                return;
            case 6:
                // stateArray[6] values 0, 2 and 3 use drawPlayer, 1 uses drawPlayerSimple, and
                // anything else draws nothing.
                if (this.game.stateArray[6] != 0 && this.game.stateArray[6] != 2 && this.game.stateArray[6] != 3) {
                    if (this.game.stateArray[6] == 1) {
                        this.drawPlayerSimple(graphics);
                        return;
                    }
                    return;
                }

                this.drawPlayer(graphics);
                return;
            case 12:
                // Case 12 has no break after its checks, so stateArray[6] values other than 0, 1
                // and 2 fall into the shared return below.
                if (this.game.stateArray[6] == 0) {
                    this.drawPlayerSimple(graphics);

                    return;
                }

                if (this.game.stateArray[6] == 1) {
                    this.drawPlayer(graphics);
                    return;
                }

                if (this.game.stateArray[6] == 2) {
                    this.drawAttack(graphics);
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
            if (this.paused2 == 0) {
                if (this.pendingExit) {
                    if (this.endingPhase == 0 && !this.finished && this.paused2 == 0) {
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

            this.drawCharacter(graphics);


            this.drawEffects(graphics);
            if (this.paused2 == 0 && this.bulletFlags != null) {
                this.drawBullets(graphics);
            }

            // Items are updated inside the paint path, so they advance once per paint even while
            // paused2 is non-zero.
            this.updateItems();
            this.drawItems(graphics);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    void handleInput() {
        // scripted entry movement while the stage path has run out
        if (this.game.stateArray[1] == 2 && this.game.stateArray[6] == 0 && this.layout.length - 1 < this.pathIndex && this.introTimer < 70) {
            this.playerY += 4;
            return;
        }
        // Second scripted exit for sub-phase 1: right 4 and up 1 per call until x passes 160, then
        // right 2 and up 6; introTimer is not changed here, so it must be advanced elsewhere for
        // the branch to end.
        if (this.game.stateArray[1] == 2 && this.game.stateArray[6] == 1 && this.layout.length - 1 < this.pathIndex && this.introTimer < 100) {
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
        if (this.command != -5 && this.command != 53) {
            // The cast requires game to be a GameMidlet at run time, otherwise a
            // ClassCastException is thrown; the state being left is kept in stateArray[2] before
            // stateArray[0] changes.
            if (this.command == -7) {
                ((GameMidlet) this.game).setDelay(60);
                this.game.inputHeld = false;
                this.game.inputPressed = false;
                this.game.stateArray[2] = this.game.stateArray[0];
                this.game.stateArray[0] = 202;
                this.clearInput();
                this.command = 0;
            } else if (this.command == -6) {
                ((GameMidlet) this.game).setDelay(60);
                this.game.inputHeld = false;
                this.game.inputPressed = false;
                this.game.stateArray[2] = this.game.stateArray[0];
                this.game.stateArray[0] = 3;
                this.menuCursor2 = 0;
                this.dialogType = 0;
                this.dirty = 1;
                this.dialogResult = 1;
                this.game.life = this.game.savedLife;
                this.game.bomb = this.game.savedBomb;
                this.game.power = this.game.savedPower;
                this.game.score = this.game.savedScore;
                this.clearInput();
                this.resetStage();
                this.command = 0;
            } else if (this.command != -1 && this.command != 50) {
                if (this.command != -2 && this.command != 56) {
                    if (this.command != -3 && this.command != 52) {
                        if (this.command != -4 && this.command != 54) {
                            if (this.command == 51) {
                                keyMask |= 9;
                            } else if (this.command == 57) {
                                keyMask |= 7;
                            } else if (this.command == 49) {
                                keyMask |= 3;
                            } else if (this.command == 55) {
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
        this.shotLevel = (byte) this.powerLevel;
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
            // Enemies are scanned only when aimTick is 0, so one result is reused by spawnEnemy
            // for the next four even frames as aimTick runs 1 to 4.
            if (this.aimTick == 0) {
                index = 0;

                // Picks the first live enemy more than 10 pixels right of followX and strictly
                // inside the screen; if none qualifies aimAngle ends at 0, and if count is 0 the
                // loop never runs and aimAngle keeps its previous value.
                while (index < this.count) {
                    this.aimAngle = 0;
                    if (this.enemyHealth[index] > 0) {
                        if (this.posX2[index] - 10 > this.followX && this.posX2[index] < this.screenWidth
                                && this.posY[index] > 0
                                && this.posY[index] < this.screenHeight) {
                            this.aimAngle = lightIndex(this.posY[index], this.followY);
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
                this.spawnEnemy(this.aimAngle, this.aimTick);
            }

            ++this.aimTick;
            if (this.aimTick >= 5) {
                this.aimTick = 0;
            }
        }

        // Enemies advance on every call, whatever the frame parity, fireMode or actionState.
        this.updateEnemies();
    }
}
