/*
 * Runs the in-play part of the game. Enemy shots live in a pool of 512 bullet slots and item drops
 * in a pool of 128 item slots, each held as parallel arrays indexed by slot, with a flag array
 * marking which slots are live. spawnWave, spawnItems and spawnItem each fill the first free slot
 * they find, and quietly skip the spawn when none is free. Each frame, updateBullets2 and
 * updateItems move the live slots, test them against a box around playerX/playerY, apply damage or
 * rewards and free slots that leave the screen; drawBullets and drawItems then render what
 * remains. frameCounter paces movement and animation in all of them, and collisions only count
 * while actionState is 0.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//This class is responsable to the game while it is actually running
public class GameData extends Scene {
/**
 * Owning midlet; gives this class the lookup table colorTable (always indexed with & 255), the
 * levelClear flag, stateArray and drawAnchored.
 */
private MainMid game;
// Bullet sprites
Image[] bulletImages2;
// Item drop sprites
Image[] bgImages;
/**
 * Player centre. Bullets are tested against a 14x14 box around it and items against a 36x36 box.
 */
int playerX;
int playerY;
int screenWidth;
int screenHeight;
/**
 * score and bonus rise together on pickups of types 4 to 6; coins rises on types 7 to 9.
 */
int score;
int coins;
int bonus;
/**
 * Only read here, never advanced; its parity and remainders set how often bullets move, how items
 * fall and when sprites animate.
 */
int frameCounter;
// Pickup counters per item group
int[] counts;
/**
 * Mode 11 adds half of this to every sprite Y it places.
 */
int offsetY;
/**
 * Bullet and item hits only register while this is 0.
 */
byte actionState;
int energy;
/**
 * setLevel turns this into comboCounter, adding one for modes 10, 11 and 15.
 */
int barLevel;
int mode;
// Collected item types (0 = empty slot)
byte[] dropTypes = new byte[6];
int stepCount = 0;
// Per-enemy value copied into the timer of its shots
int[] hitTimers = new int[768];
// Type of enemy for each slot (switched in spawnWave)
int[] enemyType;
// Type of bullet for each bullet slot
byte[] bulletKind;
// Sprite frame index of each bullet
int[] bulletXs;
// X-position of each bullet
int[] posX;
// Y-position of each bullet
int[] bulletDirs;
// per-frame X velocity of each bullet
int[] bulletSpeeds;
// per-frame Y velocity of each bullet
int[] bulletDamage;
// per-bullet movement mode / timer
int[] bulletTimers;
// Active flag for each bullet (0=dead, 1=alive)
byte[] bulletFlags;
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
int[] dialogLines;
/**
 * Set by every setLevel call; while true, coin drops passed to spawnItems burst into comboCounter
 * + 3 coins instead of one.
 */
boolean attackDone;
/**
 * Holds the mode number last passed to setLevel.
 */
byte comboKind;
/**
 * A byte, so barLevel + 1 above 127 wraps negative; used as the copy count in mode 11 and the
 * extra coin count in bursts.
 */
byte comboCounter;
/**
 * setLevel always ends by setting this to 0, whatever its case assigned.
 */
int creditsTimer;
int countdown;
// X-position of each item drop
int[] creditIds;
// Y-position of each item drop
int[] creditX;
// X velocity of each item drop
int[] creditY;
// Y velocity of each item drop
int[] creditSpeeds;
// Animation frame of each item drop
int[] creditFlags;
// Active flag for each item drop
byte[] effectType;
// Item type of each item drop
byte[] effectState;
// Hitbox width and height per item type
byte[][] fontSizes = {{20, 15}, {25, 15}, {15, 15}, {20, 20}, {12, 12}, {12, 12}, {12, 12}, {10, 10}, {10, 10}, {10, 10},
        {30, 30}, {30, 30}, {30, 30}, {30, 30}, {30, 30}, {30, 30}};
boolean flashing = false;
/**
 * Only element 0 is used here, as the current step 0 to 7 of the pickup flash.
 */
int[] flashStep = new int[5];
// First sprite index per item type
byte[] frameOffsets = {0, 2, 3, 4, 5, 6, 7, 8, 12, 16, 20, 2, 2, 32, 39, 2, 44};
// Hitbox size per bullet kind
byte[] introSizes = {7, 11};

// Spawns the shots of the given enemy at the given screen position
void spawnWave(int screenX, int screenY, int stageLevel, int enemyIndex) {
    int posIndex = 3;
    int zone = 0;
    // Stays 0, so enemy types 2 and 12 always read from shotPatterns[0].
    int bossVariant = 0;
    int patternIdx = 0;
    int angleIdx = 0;
    // -1 means no free bullet slot has been found yet. The multi-shot cases keep this value
    // between rescans.
    int slot = -1;
    // Only enemy types 2, 12, 3, 4, 6, 13 and 15 fire; any other type spawns nothing.
    switch (this.enemyType[enemyIndex]) {
        case 2:
        case 12: {
            if (this.enemyType[enemyIndex] == 2 || this.enemyType[enemyIndex] == 12) {
                bossVariant = 0;
            }
            int dmgCap;
            // Stages 1, 2, 5, 7, 9, 10, 13 and 14 take the else branch, which fires with a negated
            // Y velocity. All other stages fire with the table value as it is.
            if (stageLevel != 1
                    && stageLevel != 2
                    && stageLevel != 5
                    && stageLevel != 7
                    && stageLevel != 9
                    && stageLevel != 10
                    && stageLevel != 13
                    && stageLevel != 14) {
                // Folds the stage into a shotPatterns row, e.g. stage 6 becomes row 1. Stages not
                // listed, such as 17, are used unchanged as the row index.
                switch (stageLevel) {
                    case 0: case 4: case 11: case 15:
                        stageLevel = 0;
                        break;
                    case 3: case 6: case 8: case 12:
                        stageLevel = 1;
                        break;
                    case 16:
                        stageLevel = 2;
                        break;
                    default:
                        break;
                }
                // Each enemy reads a pair of entries chosen by its index mod 7. For example,
                // enemyIndex 9 gives 9 % 7 = 2, so entry 4 is the X speed and entry 5 is the Y
                // speed.
                dmgCap = this.shotPatterns[bossVariant][stageLevel][(enemyIndex % 7) * 2 + 1];
            } else {
                // For example, stage 7 maps to row 1, and its Y speed is then minus entry 5 of
                // that row.
                switch (stageLevel) {
                    case 1: case 5: case 10: case 14:
                        stageLevel = 0;
                        break;
                    case 2: case 7: case 9: case 13:
                        stageLevel = 1;
                        break;
                    default:
                        break;
                }
                dmgCap = -this.shotPatterns[bossVariant][stageLevel][(enemyIndex % 7) * 2 + 1];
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
            this.bulletXs[slot] = this.frameCounter % 2;
            this.posX[slot] = screenX;
            this.bulletDirs[slot] = screenY;
            this.bulletFlags[slot] = 1;
            // The X speed is doubled; the Y speed in dmgCap is not.
            this.bulletSpeeds[slot] = this.shotPatterns[bossVariant][stageLevel][(enemyIndex % 7) * 2] * 2;
            this.bulletDamage[slot] = dmgCap;
            break;
        }
        case 3: {
            int zoneBoss = 0;
            int zoneSet = 1;
            // Picks the pattern row from the enemy's height relative to the player. An enemy 30 or
            // more pixels above the player uses row 2, one within 30 pixels uses row 1, and one
            // lower down uses row 0.
            if (this.playerY - 30 >= screenY) {
                zoneBoss = 2;
            } else if (this.playerY - 30 < screenY && this.playerY + 30 >= screenY) {
                zoneBoss = 1;
            } else if (this.playerY + 30 < screenY) {
                zoneBoss = 0;
            }
            for (int b = 0; b < 3; b++) {
                // Each pattern value is an index into colorTable. The X component reads that index
                // and the Y component reads 64 entries further on, both wrapped with & 255, then
                // both are shifted right by 13 in total. For example, a value of -10 reads entries
                // 246 and 54.
                int dmgCap = game.colorTable[this.shotPatterns[zoneSet][zoneBoss][b] + 256 & 255] >> 12 >> 1;
                int spd = game.colorTable[this.shotPatterns[zoneSet][zoneBoss][b] + 256 + 64 & 255] >> 12 >> 1;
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
                this.bulletXs[slot] = 20;
                this.posX[slot] = screenX - 15;
                this.bulletDirs[slot] = screenY;
                this.bulletFlags[slot] = 1;
                this.bulletSpeeds[slot] = dmgCap;
                this.bulletDamage[slot] = spd;
                this.bulletKind[slot] = 0;
                // This overwrites the 0 set above, giving the shot the enemy's stored value. A
                // value of 10 or more selects the slower stepping paths in updateBullets2.
                this.bulletTimers[slot] = this.hitTimers[enemyIndex];
            }
            break;
        }
        case 4: {
            // Six X,Y pairs; X is scaled by 3 and Y by 2. For example, pair 0 gives velocity (-9,
            // 0) and pair 3 gives (-3, -4).
            int[] spread = {-3, 0, -2, -1, -2, 1, -1, -2, -1, 0, -1, 2};
            for (int b = 0; b < 6; b++) {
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
                // Frame 21 marks these shots as heavy; updateBullets2 deals 15 damage instead of 5
                // when one hits.
                this.bulletXs[slot] = 21;
                this.posX[slot] = screenX - 15;
                this.bulletDirs[slot] = screenY;
                this.bulletFlags[slot] = 1;
                this.bulletSpeeds[slot] = spread[b * 2] * 3;
                this.bulletDamage[slot] = spread[b * 2 + 1] * 2;
                // A timer of 1 moves the bullet on every even frame without toggling its sprite
                // frame.
                this.bulletTimers[slot] = 1;
            }
            break;
        }
        case 6: {
            int zoneSet = 1;
            if (this.playerY - 30 >= screenY) {
                zone = 2;
            } else if (this.playerY - 30 < screenY && this.playerY + 30 >= screenY) {
                zone = 1;
            } else if (this.playerY + 30 < screenY) {
                zone = 0;
            }
            // Fires as many shots as the chosen pattern row has entries.
            for (int b = 0; b < this.shotPatterns[zoneSet][zone].length; b++) {
                for (int s = 0; s < 512; s++) {
                    if (this.bulletFlags[s] == 0) {
                        slot = s;
                        break;
                    }
                }
                if (slot == -1) {
                    return;
                }
                this.posX[slot] = screenX - 15;
                this.bulletTimers[slot] = 0;
                this.bulletDirs[slot] = screenY;
                this.bulletXs[slot] = 22;
                this.bulletFlags[slot] = 1;
                int dmgCap = game.colorTable[this.shotPatterns[zoneSet][zone][b] + 256 & 255] >> 12 >> 1;
                int spd = game.colorTable[this.shotPatterns[zoneSet][zone][b] + 256 + 64 & 255] >> 12 >> 1;
                this.bulletSpeeds[slot] = dmgCap;
                this.bulletDamage[slot] = spd;
                this.bulletKind[slot] = 0;
                // Timers 100, 180, 260 and so on send these shots down the curving path in
                // updateBullets2, each starting at a different point in its timer cycle.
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
            this.bulletXs[slot] = 0;
            this.posX[slot] = screenX;
            this.bulletDirs[slot] = screenY;
            this.bulletFlags[slot] = 1;
            // The stage value is used directly as a colorTable index, so it sets this shot's
            // direction.
            this.bulletSpeeds[slot] = (game.colorTable[stageLevel + 256 & 255] >> 12 >> 1) - randOffset;
            if (stageLevel == 217) {
                randOffset = -1 * randOffset;
            }
            this.bulletDamage[slot] = (game.colorTable[stageLevel + 256 + 64 & 255] >> 12 >> 1) - randOffset;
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
            // A timer of 1 moves the bullet on every even frame; only its X velocity is assigned
            // here, doubled.
            this.bulletTimers[slot] = 1;
            this.bulletKind[slot] = 0;
            this.bulletXs[slot] = 6;
            this.posX[slot] = screenX;
            this.bulletDirs[slot] = screenY;
            this.bulletFlags[slot] = 1;
            this.bulletSpeeds[slot] = (game.colorTable[stageLevel + 256 & 255] >> 12 >> 1) * 2;
            break;
        }
        default:
            break;
    }
}
// Sets the current mode and allocates the sprite arrays it needs
void setLevel(int levelNum) {
    triggerEffect(8, 3);
    // Arms the coin burst in spawnItems for any mode.
    this.attackDone = true;
    this.comboKind = (byte)levelNum;
    switch (levelNum) {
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
void spawnItems(int xPx, int yPx, int itemType, int bossOffset) {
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
            if (this.effectType[i] == 0) {
                slot = i;
                break;
            }
        }
        if (slot == -1) {
            return;
        }
        this.creditIds[slot] = xPx;
        // Each step of bossOffset spawns the drop 20 px higher and makes its upward launch speed 2
        // less. For example, bossOffset 2 gives y - 40 and a Y speed of -12.
        this.creditX[slot] = yPx - bossOffset * 20;
        this.effectType[slot] = 1;
        this.effectState[slot] = (byte)itemType;
        // Every drop made here drifts 3 px left per frame.
        this.creditY[slot] = -3;
        this.creditSpeeds[slot] = -16 + bossOffset * 2;
        this.creditFlags[slot] = 0;
        // Type 16 starts by falling at once instead of being tossed up.
        if (itemType == 16) {
            this.creditSpeeds[slot] = 1;
        }
    } else {
        // Burst of comboCounter + 3 coins. Coin c launches at -16 + 2c, so the coins spread
        // vertically. If the pool fills partway, the coins already placed stay.
        for (int c = 0; c < this.comboCounter + 3; c++) {
            for (int i = 0; i < 128; i++) {
                if (this.effectType[i] == 0) {
                    slot = i;
                    break;
                }
            }
            if (slot == -1) {
                return;
            }
            this.creditIds[slot] = xPx;
            this.creditX[slot] = yPx;
            this.effectType[slot] = 1;
            this.effectState[slot] = (byte)itemType;
            this.creditY[slot] = -3;
            this.creditSpeeds[slot] = -16 + c * 2;
            // Staggers the 4-frame coin spin by slot index.
            this.creditFlags[slot] = slot % 3;
        }
    }
}
// Spawns a single item drop at position with the given horizontal speed
void spawnItem(int xPx, int yPx, int itemType, int speedX, int bossOffset) {
    // Like spawnItems but with a given X velocity, no type remap and no burst; types 8 and 9 are
    // kept.
    if (itemType == 14) {
        return;
    }
    int slot = -1;
    for (int i = 0; i < 128; i++) {
        if (this.effectType[i] == 0) {
            slot = i;
            break;
        }
    }
    if (slot == -1) {
        return;
    }
    this.creditIds[slot] = xPx;
    this.creditX[slot] = yPx - bossOffset * 20;
    this.effectType[slot] = 1;
    this.effectState[slot] = (byte)itemType;
    this.creditY[slot] = speedX;
    this.creditSpeeds[slot] = -16 + bossOffset * 2;
    this.creditFlags[slot] = 0;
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
    int[] offsets = {-11, -18, -24, -37, 3, -19, -1, -31};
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
        if (this.effectType[i] == 0) continue;
        // Type 16 falls with gravity: it adds its speed and then increments it, so it travels 1,
        // 2, 3 px and so on per frame.
        if (this.effectState[i] == 16) {
            this.creditX[i] += this.creditSpeeds[i]++;
            this.creditFlags[i] = 0;
            if (this.creditX[i] > this.screenHeight + 50) {
                this.effectType[i] = 0;
            }
        } else {
            this.creditIds[i] += this.creditY[i];
            // While rising (speed <= 0), the Y speed gains 1 every frame; once falling, it gains 1
            // only on even frames. A launch of -16 therefore rises for about 16 frames, then falls
            // more slowly.
            if (this.frameCounter % 2 == 0 && this.creditSpeeds[i] > 0) {
                this.creditSpeeds[i]++;
            } else if (this.creditSpeeds[i] <= 0) {
                this.creditSpeeds[i]++;
            }
            this.creditX[i] += this.creditSpeeds[i];
            // Coins cycle frames 0 to 3; type 0 alternates frames 0 and 1; other types keep their
            // frame.
            if (this.effectState[i] == 7) {
                this.creditFlags[i]++;
                if (this.creditFlags[i] >= 4) {
                    this.creditFlags[i] = 0;
                }
            } else if (this.effectState[i] == 0) {
                this.creditFlags[i]++;
                this.creditFlags[i] &= 1;
            }
        }
        // Type 16 is tested first because fontSizes only has rows for types 0 to 15, so it never
        // collides.
        if (this.effectState[i] != 16
                && this.rectsOverlap(
                    this.creditIds[i] - this.fontSizes[this.effectState[i]][0] / 2,
                    this.creditX[i] - this.fontSizes[this.effectState[i]][1] / 2,
                    this.fontSizes[this.effectState[i]][0],
                    this.fontSizes[this.effectState[i]][1],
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
            if (this.effectState[i] >= 4 && this.effectState[i] <= 9) {
                this.triggerEffect(5, 2);
            } else {
                this.triggerEffect(6, 2);
            }
            // The slot is freed before the reward is applied, and the type is still read below.
            this.effectType[i] = 0;
            if (this.effectState[i] == 7) {
                this.coins += 10;
            } else if (this.effectState[i] == 1) {
                this.startCountdown();
                this.energy += 30;
                int[] counts = this.counts;
                counts[4] = counts[4] + 1;
            } else if (this.effectState[i] == 2) {
                this.startCountdown();
                this.energy += 10;
                int[] counts = this.counts;
                counts[3] = counts[3] + 1;
            } else if (this.effectState[i] == 3) {
                this.startCountdown();
                this.energy += 50;
                int[] counts = this.counts;
                counts[5] = counts[5] + 1;
            } else if (this.effectState[i] == 0) {
                // Type 0 hurts the player instead of rewarding them.
                this.takeDamage(10);
                this.spawnSparks(this.playerX, this.playerY);
            } else if (this.effectState[i] == 4) {
                this.score += 10;
                this.bonus += 10;
                int[] counts = this.counts;
                counts[0] = counts[0] + 1;
            } else if (this.effectState[i] == 5) {
                this.score += 50;
                this.bonus += 50;
                int[] counts = this.counts;
                counts[2] = counts[2] + 1;
            } else if (this.effectState[i] == 6) {
                this.score += 30;
                this.bonus += 30;
                int[] counts = this.counts;
                counts[1] = counts[1] + 1;
            } else if (this.effectState[i] == 8) {
                this.coins += 10;
            } else if (this.effectState[i] == 9) {
                this.coins += 30;
            } else if (this.effectState[i] >= 10) {
                // Types 10 and up fill the first empty slot of six in dropTypes. When all six are
                // taken, the type is lost, but counts[6] still rises.
                for (int d = 0; d < 6; d++) {
                    if (this.dropTypes[d] == 0) {
                        this.dropTypes[d] = this.effectState[i];
                        break;
                    }
                }
                int[] counts = this.counts;
                counts[6] = counts[6] + 1;
            }
        }
        // Clears drops that pass 20 px below the screen or 20 px past the left edge.
        if (this.creditX[i] <= this.screenHeight + 20 && this.creditIds[i] >= -20) continue;
        this.effectType[i] = 0;
    }
}
// Renders all active item drop sprites
void drawItems(Graphics graphics) {
    for (int i = 0; i < 128; i++) {
        if (this.effectType[i] == 0) continue;
        // The frame index is the type's first sprite plus its animation frame; anchor 2 | 1
        // centres the image on the drop.
        graphics.drawImage(
            this.bgImages[this.frameOffsets[this.effectState[i]] + this.creditFlags[i]],
            this.creditIds[i],
            this.creditX[i],
            2 | 1
        );
        // Types 1 to 3 also show overlay sprite 45 just below them on two of every three frames.
        if (this.effectState[i] < 1 || this.effectState[i] > 3 || this.frameCounter % 3 <= 0) continue;
        graphics.drawImage(this.bgImages[45], this.creditIds[i] - 1, this.creditX[i] + 2, 16 | 1);
    }
}
// Moves all bullets, checks collisions with the player, manages lifetime
void updateBullets2() {
    int timer = 0;
    for (int i = 0; i < 512; i++) {
        // Slots beyond these limits are cleared before the live check, whether or not they were
        // live.
        if (this.posX[i] < -20) {
            this.bulletFlags[i] = 0;
        }
        if (this.posX[i] > this.screenWidth + 10) {
            this.bulletFlags[i] = 0;
        }
        if (this.bulletFlags[i] == 0) continue;
        // Timers below 10 step on even frames. Only timer 0 toggles the sprite between frames 0
        // and 1.
        if (this.frameCounter % 2 == 0 && this.bulletTimers[i] < 10) {
            this.posX[i] += this.bulletSpeeds[i];
            this.bulletDirs[i] += this.bulletDamage[i];
            if (this.bulletTimers[i] == 0) {
                this.bulletXs[i]++;
                this.bulletXs[i] &= 1;
            }
        } else if (this.bulletTimers[i] >= 10 && this.frameCounter % (this.bulletTimers[i] - 8) == 0) {
            this.posX[i] += this.bulletSpeeds[i];
            this.bulletDirs[i] += this.bulletDamage[i];
            this.bulletXs[i] = 20;
        } else if (this.bulletTimers[i] >= 20 && this.frameCounter % (this.bulletTimers[i] - 18) == 0) {
            this.posX[i] += this.bulletSpeeds[i];
            this.bulletDirs[i] += this.bulletDamage[i];
            this.bulletXs[i] = 22;
        } else if (this.frameCounter % 2 == 0 && this.bulletTimers[i] >= 100) {
            // Blends the bullet's own velocity with the table entry chosen by timer - 100 and
            // halves the sum. For example, timer 355 reads entries 255 and 63, then drops to 339.
            this.posX[i] += (this.bulletSpeeds[i] + (game.colorTable[this.bulletTimers[i] - 100 + 256 & 255] >> 12)) >> 1;
            this.bulletDirs[i] += (this.bulletDamage[i] + (game.colorTable[this.bulletTimers[i] - 100 + 256 + 64 & 255] >> 12)) >> 1;
            this.bulletXs[i] = 22;
            this.bulletTimers[i] -= 16;
            // The timer loops from 355 down to 179, then resets. A starting timer of 100 or 180
            // jumps straight to 355 after its first step.
            if (this.bulletTimers[i] <= 164) {
                this.bulletTimers[i] = 355;
            }
        }
        // Leaves a 10 px margin around the screen. A bullet cleared here is still tested against
        // the player below in this pass.
        if (this.posX[i] < -10 || this.posX[i] > this.screenWidth + 10 || this.bulletDirs[i] < -10 || this.bulletDirs[i] > this.screenHeight + 10) {
            this.bulletFlags[i] = 0;
        }
        // Hitbox size depends on the kind: 7 for kind 0 and 11 for kind 1.
        byte btarget = introSizes[this.bulletKind[i]];
        if (this.rectsOverlap(this.posX[i], this.bulletDirs[i], btarget, btarget, this.playerX - 7, this.playerY - 7, 14, 14) && this.actionState == 0) {
            this.bulletFlags[i] = 0;
            // Frame 21 is set only by enemy type 4's spread.
            if (this.bulletXs[i] == 21) {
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
            if ((targetX > this.screenWidth / 2) && (targetY < this.screenHeight / 2)) return 7; // top-right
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
        Object img;
        // Draws nothing while stateArray[0] is 0.
        if (this.game.stateArray[0] == 0) {
            return;
        }
        Image image = null;
        for (int i = 0; i < 512; i++) {
            if (this.bulletFlags[i] == 0) continue;
            if (this.bulletKind[i] == 0) {
                image = this.bulletImages2[this.bulletXs[i]];
            } else if (this.bulletKind[i] == 1) {
                // Kind-1 bullets use frame 0 or 1 plus 2, that is images 2 and 3.
                image = this.bulletImages2[this.bulletXs[i] + 2];
            }
            // Draws the whole image at the bullet position through drawAnchored.
            this.game.drawAnchored(graphics, image, this.posX[i], this.bulletDirs[i], 0, 0, image.getWidth(), image.getHeight(), 0, 0);
        }
        img = null;
    }
}
