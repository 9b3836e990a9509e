/*
 * Draws the player and the effect particles for one frame, and runs the player's hit, fall,
 * lose-life and respawn states as a side effect of drawing. drawCharacter advances the four-step
 * animation, picks an image from playerState and orientation[0], eases the shadow toward the
 * player, and draws both. Particles live in parallel arrays of 126 slots, where type 0 marks a
 * free slot: spawnEffect fills the first free one and drawEffects draws every used one. intersects
 * is a standalone rectangle overlap test.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameData extends Scene {

    private MainMid game;
    Image[] playerImages;
    Image[] effectImages;
    /**
     * Only element 0 is read: 1 draws mirrored, 2 uses the second set of animation rows and the
     * swapped particle axes, and 0 is the plain case.
     */
    int[] orientation;
    int playerX;
    int playerY;
    int playerAction = 0;
    int[] particleX;
    int[] particleY;
    int[] particleVelX;
    int[] particleVelY;
    byte[] particleFrame;
    byte[] particleType;
    byte[] particleVariant;
    int screenWidth;
    int screenHeight;
    int score;
    int lives;
    int continues;
    boolean flashing;
    int frameCounter;
    boolean[] flags;
    int extraCount;
    int yOffset;
    // each row: image index, x offset, y offset
    int[][] animFrames = {{0, 0, 0}, {1, 0, 0}, {2, -1, 0}, {3, -4, 0}, {4, 0, 0}, {5, -1, 0}, {6, 0, 2}, {7, 0, 2}};
    int[] currentFrame = new int[3];
    int shadowX = 0;
    int animFrame;
    /**
     * Values handled below: 0 normal, 100 hit blink, 101 falling off screen, 102 losing a life,
     * 103 respawning.
     */
    byte playerState;
    byte blinkCounter;
    int energy;
    int level;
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
    int mapProgress = 0;
    int exitTimer = 0;
    boolean falling;
    int stateTimer;
    int stateStep;
    int gauge;

    void drawCharacter(Graphics g) {
        // Any exception silently ends this frame's drawing, but state already changed above it
        // stays changed.
        try {
            // animFrame steps every other frame and wraps 0 to 3, so one cycle lasts eight frames.
            if (frameCounter % 2 == 0) {
                animFrame++;
                if (animFrame >= 4)
                    animFrame = 0;
            }

            int direction;
            int transform;
            // direction negates the x offsets from animFrames when the image is mirrored with
            // transform 2.
            if (orientation[0] == 1) {
                direction = -1;
                transform = 2;
            } else {
                transform = 0;
                direction = 1;
            }

            switch (playerState) {
                case 0:
                    attacking = false;
                    // Action 2 pins the idle animation to its first row.
                    if (playerAction == 2)
                        animFrame = 0;
                    if (orientation[0] == 0 || orientation[0] == 1) {
                        currentFrame[0] = animFrames[animFrame][0];
                        currentFrame[1] = animFrames[animFrame][1];
                        currentFrame[2] = animFrames[animFrame][2];
                    } else if (orientation[0] == 2) {
                        // Orientation 2 uses rows 4 to 7, the second half of animFrames.
                        currentFrame[0] = animFrames[animFrame + 4][0];
                        currentFrame[1] = animFrames[animFrame + 4][1];
                        currentFrame[2] = animFrames[animFrame + 4][2];
                    }
                    break;

                case 100:
                    // With blinkCounter 3 this shows image 9 and with 2 image 10; at 1 the
                    // previous image is kept for the last frame before the state returns to 0.
                    if (blinkCounter > 1) {
                        currentFrame[0] = 12 - blinkCounter;
                        currentFrame[1] = 0;
                        currentFrame[2] = 0;
                    }
                    blinkCounter--;
                    if (blinkCounter < 1) {
                        blinkCounter = 0;
                        playerState = 0;
                    }
                    break;

                case 101:
                    // Falling off the screen
                    currentFrame[0] = 9;
                    currentFrame[1] = 0;
                    currentFrame[2] = 0;
                    blinkCounter++;
                    // The player drops 6 pixels per frame until 60 pixels below the screen, then
                    // the state moves to 102.
                    playerY += 6;
                    if (playerY > screenHeight + 60) {
                        playerState = 102;
                        blinkCounter = 0;
                        int[] dropChoices = {11, 12, 15};
                        for (int i = 0; i < 3; i++) {
                            dropTypes[i] = (byte) dropChoices[random(2)];
                        }
                    }
                    break;

                case 102:
                    // Both branches end by leaving 102, so a life is deducted only once.
                    if (playerState == 102) {
                        lives--;
                        if (lives > 0) {
                            if (game.gameState[1] == 6) {
                                spawnEntities(random(1));
                            }
                            energy = 100;
                            playerState = 103;
                        } else if (lives < 0) {
                            // No lives left
                            updateDialog();
                            game.gameState[2] = game.gameState[0];
                            game.gameState[0] = 104;
                            stateTimer = 0;
                            stateStep = 0;
                            if (continues <= 0) {
                                game.gameState[0] = 108;
                            }
                        }
                    }
                    break;

                case 103:
                    // Respawn: the player blinks until the animation wraps
                    playerX = 36;
                    currentFrame[0] = animFrames[animFrame][0];
                    currentFrame[1] = animFrames[animFrame][1];
                    currentFrame[2] = animFrames[animFrame][2];
                    playerY = screenHeight >> 1;
                    if (game.gameState[1] == 12 && stageEvent && game.gameState[6] == 2) {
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
                    // The respawn ends when animFrame reaches 3, at most eight frames after this
                    // state begins.
                    if (animFrame == 3) {
                        blinkCounter = 0;
                        playerState = 0;
                        // Score penalty depends on the current level
                        if (level > 1) {
                            score -= levelThresholds[level - 1];
                        } else if (level == 1) {
                            score -= 100;
                        } else if (level == 0) {
                            score = 0;
                        }
                    }
                    break;

                default:
                    break;
            }

            if (playerState == 101) {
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

            if (playerState != 103 || blinkCounter != 0) {
                if (falling)
                    currentFrame[0] = 9;

                // Under these conditions the player is clipped below y 223 + yOffset, so the part
                // lower than that is not drawn.
                if (game.gameState[1] == 2 && game.gameState[6] == 0 && stageMap.length - 1 < mapProgress && playerY > 210 + yOffset) {
                    g.setClip(0, 0, screenWidth, 210 + 13 + yOffset);
                }

                game.drawRegionRaw(g, playerImages[currentFrame[0]], playerX + currentFrame[1] * direction, playerY + currentFrame[2], transform, 2 | 1);
            }

            // The shadow is image 11, centered by anchor VCENTER | HCENTER and shifted 5 pixels
            // against the facing direction.
            g.drawImage(playerImages[11], -5 * direction + 4 - 1 + shadowX, playerY + 12 + 1 + 4, 2 | 1);

            // The clip is restored so that later drawing is not cut off by the clip set above.
            g.setClip(0, 0, screenWidth, screenHeight);

            if (game.gameState[1] == 2 && game.gameState[6] == 0 && stageMap.length - 1 < mapProgress && exitTimer < 100) {
            } else if (game.gameState[1] == 2 && game.gameState[6] == 1 && stageMap.length - 1 < mapProgress && exitTimer < 100
                    || game.gameState[1] == 12 && game.gameState[6] == 2 && stageEvent
                    || flashing) {
            }
        } catch (Exception ignored) {
        }
    }

    void drawEffects(Graphics g) {
        // Source y offsets in the effect sheet, per variant
        int[] frameOffsets = {0, 63, 126, 0, 59, 120};
        int srcOffsetY = 0;

        // 126 matches the slot count scanned by spawnEffect; a free slot holds type 0.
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

    boolean spawnEffect(int x, int y, int angle, byte frame, byte type) {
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
                particleVelX[slot] = MainMid.sinTable[angle + 256 & 0xff] * 16 >> 7 >> 1;
                particleVelY[slot] = MainMid.sinTable[angle + 64 + 256 & 0xff] * 16 >> 7 >> 1;
            }
        } else {
            particleVelY[slot] = MainMid.sinTable[angle + 256 & 0xff] * 16 >> 7 >> 1;
            particleVelX[slot] = MainMid.sinTable[angle + 64 + 256 & 0xff] * 16 >> 7 >> 1;
        }

        particleFrame[slot] = frame;
        particleType[slot] = type;
        // The variant later selects the source y offset that drawEffects uses when orientation[0]
        // is 2.
        particleVariant[slot] = (byte) random(2);
        return true;
    }

    // Overlap test of two rectangles, checking the smaller one's edges against the larger one
    boolean intersects(int x1, int y1, int width1, int height1, int x2, int y2, int width2, int height2) {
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
}
