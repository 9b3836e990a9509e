/*
 * Decides item drops when units are destroyed, keeps a 32-slot pool of short-lived effects,
 * applies damage to the player's energy, and draws the HUD, a stepped wipe, the large sprite at
 * bossX/bossY with its hazard beams, and the particle list. Nearly every method reads the owning
 * MainMid's stateArray: index 0 gates what the HUD shows, and index 1 (with index 6) picks
 * stage-specific drops and images. Effects enter through addEffect and count down in tickEffects,
 * one tick per call. A platform overlap calls takeDamage, which can start a dialog countdown that
 * drawHud winds down through updateDialog on each frame it draws.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameData extends Scene {

    /**
     * Owning midlet; supplies stateArray, showResult, the drawing helpers and the
     * musicOn/lastFrame pair that resetScroll and scrollPanel use as wipe state.
     */
    private MainMid game;
    Image[] uiImages;
    Image[] bulletImages2;
    Image[] bgImages;
    int playerX;
    int playerY;
    int screenWidth;
    int screenHeight;
    int score;
    int bonus;
    int lives;
    int frameCounter;
    int offsetY;
    int frameIndex;
    /**
     * Four parallel 32-slot arrays form the effect pool: a timer of 0 marks a free slot, effectX
     * and coords hold the position, and effectType2 holds the type given to addEffect.
     */
    byte[] effectTimers = new byte[32];
    int[] effectX = new int[32];
    int[] coords = new int[32];
    byte[] effectType2 = new byte[32];
    /**
     * takeDamage sets this to 100 on a hit and to 101 once energy drops below zero, with
     * actionFrames set to 4.
     */
    byte actionState;
    byte actionFrames;
    int energy;
    int barLevel;
    /**
     * A negative value means no dialog is running; startDialog loads a countdown here and
     * updateDialog decrements it.
     */
    int choiceIndex;
    int animFrame2 = 0;
    int difficulty = 10;
    /**
     * Score boundaries for HUD levels 0 to 5; level i covers scores from entry i up to, but not
     * including, entry i+1.
     */
    int[] expThresholds = new int[]{0, 200, 700, 1700, 3700, 7700};
    /**
     * When set, enemy type 6 always drops five items, and type 8 drops five kind-5 items from
     * stage 6 upward.
     */
    boolean pendingExit = false;
    Image[] bossImages;
    boolean finished;
    boolean drawn;
    byte[] buffer2;
    int hp;
    int bossX;
    int bossY;
    int health;
    byte animFrame;
    int[] animFrames;
    int[][] sprites2;
    byte phase2;
    int chargeTimer;
    boolean[] flags2 = new boolean[5];
    int[] animIndex;
    int[] posX2;
    int[] posY;
    int[] hitPoints;
    int[] enemyType;
    int[] colWidths;
    int[] frame;
    boolean attackDone;
    byte comboKind;
    byte comboCounter;
    /**
     * Live rows have a nonzero column 0. Column 1 picks the image, and columns 4 and 5 hold the
     * position; drawParticles divides them by 100 before drawing.
     */
    int[][] particles = new int[512][6];

    /**
     * Spawns the drops for a destroyed unit at its posX2/posY, chosen by enemyType. The last
     * spawnItems argument runs 0, 1, 2… so that items dropped together get distinct indices.
     */
    void chooseUnitAction(int unit) {
        int extra = 0;
        // One roll shared by the branches below; several types split their drops on its value.
        int z = this.randomInRange(0, 10);

        switch (this.enemyType[unit]) {
            case 1:
            case 11:
                this.spawnItems(this.posX2[unit], this.posY[unit], 4, 0);
                // Frame 6 marks the last unit of a group of six. The loop checks hitPoints for
                // unit-5 through unit, and the bonus item (kind drawn from 1 to 4) drops only when
                // all six are at zero or below.
                if (this.frame[unit] == 6) {
                    int m = 0;
                    for (int i = 0; i < 6; i++) {
                        if (this.hitPoints[unit - 5 + i] <= 0) {
                            m++;
                        }
                    }
                    if (m == 6) {
                        int x = this.randomInRange(1, 4);
                        this.spawnItems(this.posX2[unit], this.posY[unit], x, 1);
                    }
                }
                break;
            case 2:
            case 12:
                int r;
                // Rolls of 4 or less always give kind 7; higher rolls give a random kind from 4 to
                // 7.
                if (z <= 4) {
                    r = 7;
                } else {
                    r = this.randomInRange(4, 7);
                }
                this.spawnItems(this.posX2[unit], this.posY[unit], r, 0);
                if (this.frame[unit] == 6) {
                    int m = 0;
                    for (int i = 0; i < 6; i++) {
                        if (this.hitPoints[unit - 5 + i] <= 0) {
                            m++;
                        }
                    }
                    if (m == 6) {
                        int x = this.randomInRange(1, 4);
                        this.spawnItems(this.posX2[unit], this.posY[unit], x, 1);
                    }
                }
                break;
            case 3:
                // Both branches drop two random 4–7 items. A high roll adds a kind-0 item only
                // when z is exactly 9, while a low roll always adds a random 1–4 item at index 2.
                if (z > 5) {
                    for (int i = 0; i < 2; i++) {
                        int r1 = this.randomInRange(4, 7);
                        this.spawnItems(this.posX2[unit], this.posY[unit], r1, i);
                    }
                    if (z == 9) {
                        this.spawnItems(this.posX2[unit], this.posY[unit], 0, 2);
                    }
                } else {
                    for (int i = 0; i < 2; i++) {
                        int r1 = this.randomInRange(4, 7);
                        this.spawnItems(this.posX2[unit], this.posY[unit], r1, i);
                    }
                    int r2 = this.randomInRange(1, 4);
                    this.spawnItems(this.posX2[unit], this.posY[unit], r2, 2);
                }
                break;
            case 4:
                r = this.randomInRange(4, 7);
                this.spawnItems(this.posX2[unit], this.posY[unit], r, 0);
                r = this.randomInRange(4, 7);
                this.spawnItems(this.posX2[unit], this.posY[unit], r, 1);

                this.spawnItems(this.posX2[unit], this.posY[unit], 4, 2);
                this.spawnItems(this.posX2[unit], this.posY[unit], 4, 3);
                break;
            case 5:
                // Only stages 4001 and 3001 drop anything for this type; any other stage value
                // leaves the unit without a drop.
                if (this.game.stateArray[1] == 4001) {
                    r = this.randomInRange(4, 7);
                    this.spawnItems(this.posX2[unit], this.posY[unit], r, 0);
                } else if (this.game.stateArray[1] == 3001) {
                    this.spawnItems(this.posX2[unit], this.posY[unit], 8, 0);
                }
                break;
            case 6:
                // Branch order matters here: pendingExit overrides the roll. After that, z of 5 or
                // more gives three items, 3–4 gives five, 1–2 gives three kind-8 items, and 0
                // gives a single kind 7.
                if (this.pendingExit) {
                    for (int i = 0; i < 5; i++) {
                        r = this.randomInRange(4, 7);
                        this.spawnItems(this.posX2[unit], this.posY[unit], r, i);
                    }
                } else if (z >= 5) {
                    for (int i = 0; i < 3; i++) {
                        r = this.randomInRange(4, 7);
                        this.spawnItems(this.posX2[unit], this.posY[unit], r, i);
                    }
                } else if (z < 5 && z >= 3) {
                    for (int i = 0; i < 5; i++) {
                        r = this.randomInRange(4, 7);
                        this.spawnItems(this.posX2[unit], this.posY[unit], r, i);
                    }
                } else if (z < 3 && z >= 1) {
                    for (int i = 0; i < 3; i++) {
                        this.spawnItems(this.posX2[unit], this.posY[unit], 8, i);
                    }
                } else if (z == 0) {
                    this.spawnItems(this.posX2[unit], this.posY[unit], 7, 0);
                }
                break;
            case 7:
                r = this.randomInRange(11, 16);

                // Rerolls until the result is not 13, so kind 13 never drops from this type.
                while (r == 13) {
                    r = this.randomInRange(11, 16);
                }

                this.spawnItems(this.posX2[unit], this.posY[unit], r, 0);
                break;
            case 8:
                // The five-item kind-5 drop needs both stage 6 or later and pendingExit. Otherwise
                // the unit drops five kind-7 items plus one item from 11–16, excluding 13 and 14,
                // at index 5.
                if (this.game.stateArray[1] >= 6 && this.pendingExit) {
                    for (int i = 0; i < 5; i++) {
                        this.spawnItems(this.posX2[unit], this.posY[unit], 5, i);
                    }
                } else {
                    for (int i = 0; i < 5; i++) {
                        this.spawnItems(this.posX2[unit], this.posY[unit], 7, i);
                    }
                    r = this.randomInRange(11, 16);

                    while (r == 13 || r == 14) {
                        r = this.randomInRange(11, 16);
                    }

                    this.spawnItems(this.posX2[unit], this.posY[unit], r, 5);
                }
                break;
            case 9:
                // z of 4 or more gives one random item, 2 gives kind 8 and 1 gives kind 9, while 3
                // or 0 fall to the else branch and give three items.
                if (z >= 4) {
                    r = this.randomInRange(4, 7);
                    this.spawnItems(this.posX2[unit], this.posY[unit], r, 0);
                } else if (z != 3 && z != 0) {
                    if (z == 2) {
                        this.spawnItems(this.posX2[unit], this.posY[unit], 8, 0);
                    } else if (z == 1) {
                        this.spawnItems(this.posX2[unit], this.posY[unit], 9, 0);
                    }
                } else {
                    for (int i = 0; i < 3; i++) {
                        r = this.randomInRange(4, 7);
                        this.spawnItems(this.posX2[unit], this.posY[unit], r, i);
                    }
                }
                break;
            case 10:
                // A roll of 0 matches neither condition, so this type then drops nothing.
                if (z >= 4) {
                    r = this.randomInRange(4, 7);
                    this.spawnItems(this.posX2[unit], this.posY[unit], r, 0);
                } else if (z < 4 && z >= 1) {
                    for (int i = 0; i < 3; i++) {
                        r = this.randomInRange(4, 7);
                        this.spawnItems(this.posX2[unit], this.posY[unit], r, i);
                    }
                }
                break;
            case 13:
                for (int i = 0; i < 5; i++) {
                    r = this.randomInRange(4, 8);
                    this.spawnItems(this.posX2[unit], this.posY[unit], r, i);
                }
                if (z == 3) {
                    this.spawnItems(this.posX2[unit], this.posY[unit], 0, 5);
                }
                break;
            case 14:
                r = this.randomInRange(4, 7);
                this.spawnItems(this.posX2[unit], this.posY[unit], r, 0);
                // Group size N is read from sceneData[13][colWidths[unit]][5]. The last member has
                // frame N-1, and the loop checks N-1 units from unit-N+2 up to unit; for example,
                // N=4 checks unit-2, unit-1 and unit.
                if (this.frame[unit] == this.sceneData[13][this.colWidths[unit]][5] - 1) {
                    int m = 0;
                    for (int i = 0; i < this.sceneData[13][this.colWidths[unit]][5] - 1; i++) {
                        if (this.hitPoints[unit - this.sceneData[13][this.colWidths[unit]][5] + 2 + i] <= 0) {
                            m++;
                        }
                    }
                    if (m == this.sceneData[13][this.colWidths[unit]][5] - 1) {
                        int x = this.randomInRange(1, 4);
                        this.spawnItems(this.posX2[unit], this.posY[unit], x, 1);
                    }
                }
                break;
            case 15:
                this.spawnItems(this.posX2[unit], this.posY[unit], 7, 0);
                break;
            case 16:
                // Spawns at indices 1, 2 and 0, in that order.
                this.spawnItems(this.posX2[unit], this.posY[unit], 7, 1);
                r = this.randomInRange(4, 7);
                this.spawnItems(this.posX2[unit], this.posY[unit], r, 2);
                r = this.randomInRange(4, 7);
                this.spawnItems(this.posX2[unit], this.posY[unit], r, 0);
        }
    }

    /**
     * Stores the effect in the lowest free slot. When all 32 timers are running, the effect is
     * dropped with no error.
     */
    void addEffect(int x, int y, byte type) {
        int cnt = 0;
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
            this.effectType2[slot] = type;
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
     * Applies a hit to the player. Hits are ignored only when stage 3 and phase2 3 hold together.
     */
    void takeDamage(int amount) {
        if (this.game.stateArray[1] != 3 || this.phase2 != 3) {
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
                this.actionFrames = 4;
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
    private void startDialog(int n) {
        if (this.choiceIndex < 0) {
            this.choiceIndex = n;
            this.game.setActive(true);
        }
    }

    /**
     * Runs once per HUD frame: a countdown of 50 stays active for 51 calls, and every call after
     * that sets the game inactive again.
     */
    private void updateDialog() {
        if (this.choiceIndex >= 0) {
            this.choiceIndex--;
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
        int unused = 0;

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
            int a;
            if (this.energy > 101) {
                this.energy = 100;
            }

            if (this.lives >= 10) {
                this.lives = 9;
            }

            // Scales energy to the 130-pixel bar: 100 gives 130 and 50 gives 65.
            a = 130 * this.energy / 100;

            // Finds the level whose range holds the score. A score past the last boundary matches
            // nothing and leaves barLevel unchanged, which the 7699 check below covers.
            for (int i = 0; i < 5; i++) {
                if (this.score >= this.expThresholds[i] && this.score < this.expThresholds[i + 1]) {
                    this.barLevel = i;
                    break;
                }
            }

            int b = 0;
            if (this.barLevel != 5) {
                // Progress within the level, out of 105 pixels; a score of 1000 at level 2 gives
                // 105*(1000-700)/(1700-700) = 31.
                b = 105 * (this.score - this.expThresholds[this.barLevel]) / (this.expThresholds[this.barLevel + 1] - this.expThresholds[this.barLevel]);
            }

            if (this.score >= 7699) {
                this.barLevel = 5;
                b = 105;
            }

            if (b > 105) {
                b = 105;
            }

            if (a < 0) {
                a = 0;
            }

            g.drawImage(this.uiImages[0], 0, 0, 0);
            // The lives count picks a 7-pixel-wide cell of a digit strip; lives was capped at 9
            // just above, so the cell always exists.
            this.game.drawAnchored(g, this.uiImages[31], 8, 18, 7 * this.lives, 0, 7, 5, 0, 0);
            if (this.energy > 0) {
                // Reveals the left a+3 pixels of the energy image, so the visible width follows
                // the energy value.
                this.game.drawAnchored(g, this.uiImages[1], 32, 2, 0, 0, a + 3, this.uiImages[1].getHeight(), 0, 0);
            }

            this.game.drawAnchored(g, this.uiImages[32], 43, 12, 7 * this.barLevel, 0, 7, 5, 0, 0);
            if (this.barLevel >= 0 && this.score != 0) {
                // The progress bar is drawn in two parts: the first 21 pixels are two rows plus
                // one row, and the rest sits one pixel lower and is drawn three rows plus two
                // rows.
                if (b > 21) {
                    g.setColor(61680);
                    g.fillRect(53, 8, 21, 2);
                    g.fillRect(74, 8, b - 21, 3);
                    g.setColor(49376);
                    g.fillRect(53, 10, 21, 1);
                    g.fillRect(74, 11, b - 21, 2);
                } else {
                    g.setColor(61680);
                    g.fillRect(53, 8, b, 2);
                    g.setColor(49376);
                    g.fillRect(53, 10, b, 1);
                }
            }

            if (this.bonus > 999999) {
                this.bonus = 999999;
            }

            g.drawImage(this.uiImages[3], 61, 19, 0);
            this.drawDigits(g, this.uiImages[33], this.bonus, 100, 21, 8, 8, 5);
            if (this.game.stateArray[0] != 3) {
                int[] ref = new int[]{23, 27, 31, 35, 39, 43};
                this.difficulty = 10;

                for (int i = 0; i < 5; i++) {

                }

                if (this.difficulty != 10 && this.difficulty != 10) {
                    g.drawImage(this.uiImages[23 + this.animFrame2 % 3], 215 - this.difficulty * 19 + 6 + 7, 250 + this.offsetY, 2 | 1);
                }
            }

            // The health bar is shown only in HUD mode 2, and hp of -1 switches it off. It is
            // right-aligned so it shrinks from the left; health 30 of hp 120 gives b=32, starting
            // at x=2+96+5=103.
            if (this.game.stateArray[0] == 2 && this.hp != -1) {
                b = this.health * 128 / this.hp;
                g.drawImage(this.uiImages[43], 2, this.game.getScreenHeight() - 2, 4 | 0x20);
                // Eight one-pixel rows in four colors, paired symmetrically around the middle of
                // the bar.
                g.setColor(22272);
                g.fillRect(2 + (128 - b) + 5, this.game.getScreenHeight() - 2 - 8 - 3, b, 1);
                g.fillRect(2 + (128 - b) + 5, this.game.getScreenHeight() - 2 - 1 - 3, b, 1);
                g.setColor(30720);
                g.fillRect(2 + (128 - b) + 5, this.game.getScreenHeight() - 2 - 7 - 3, b, 1);
                g.fillRect(2 + (128 - b) + 5, this.game.getScreenHeight() - 2 - 2 - 3, b, 1);
                g.setColor(47616);
                g.fillRect(2 + (128 - b) + 5, this.game.getScreenHeight() - 2 - 6 - 3, b, 1);
                g.fillRect(2 + (128 - b) + 5, this.game.getScreenHeight() - 2 - 3 - 3, b, 1);
                g.setColor(65280);
                g.fillRect(2 + (128 - b) + 5, this.game.getScreenHeight() - 2 - 5 - 3, b, 1);
                g.fillRect(2 + (128 - b) + 5, this.game.getScreenHeight() - 2 - 4 - 3, b, 1);
            }
        }
    }

    /**
     * Arms the wipe: musicOn false marks it as running, and lastFrame starts at 0 to step forward
     * (mode 0) or at 10 to step back (mode 1).
     */
    void resetScroll(int mode) {
        this.game.musicOn = false;
        switch (mode) {
            case 0:
                this.game.lastFrame = 0;
                break;
            case 1:
                this.game.lastFrame = 10;
        }
    }

    /**
     * Moves lastFrame one step on calls where frameCounter is even, then draws that step.
     * Direction 0 finishes once lastFrame passes 10, and direction 1 once it drops below 0; after
     * that, calls draw nothing until resetScroll.
     */
    void scrollPanel(Graphics g, int direction) {
        switch (direction) {
            case 0:
                if (!this.game.musicOn) {
                    if (this.frameCounter % 2 == 0) {
                        this.game.lastFrame++;
                    }

                    this.game.drawWipeStep(g, 2, 0, this.game.lastFrame);
                    if (this.game.lastFrame > 10) {
                        this.game.musicOn = true;
                    }
                }
                break;
            case 1:
                if (!this.game.musicOn) {
                    if (this.frameCounter % 2 == 0) {
                        this.game.lastFrame--;
                    }

                    this.game.drawWipeStep(g, 2, 0, this.game.lastFrame);
                    if (this.game.lastFrame < 0) {
                        this.game.musicOn = true;
                    }
                }
        }
    }

    /**
     * x is the right end of the beam, since the anchor is VCENTER|RIGHT. The beam is tiled
     * leftward from its end cap, and any overlap with the 14x14 box centred on the player costs 30
     * energy through takeDamage.
     */
    void drawPlatform(Graphics g, int x, int y, int type) {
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

    void drawPlayer(Graphics g) {
        // Nothing is drawn in phases 7 and 8, not even the sprites2 pass at the end.
        if (this.phase2 != 7 && this.phase2 != 8) {
            if (this.phase2 == 4 && this.flags2[1]) {
                this.animFrame = 5;
            }

            if (this.phase2 == 5) {
                this.animFrame = 6;
            }

            int shiftX = 0;
            int shiftY = 0;
            // Stages 4 and 12 shift the sprite by a per-image animIndex amount and 17 pixels down.
            if (this.game.stateArray[1] == 4 || this.game.stateArray[1] == 12) {
                shiftX = this.animIndex[this.animFrames[this.animFrame]];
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

            // BOTTOM|LEFT anchor; buffer2 adds a per-image vertical offset.
            g.drawImage(image, this.bossX + shiftX, this.bossY + this.buffer2[this.animFrames[this.animFrame]] + shiftY, 0x20 | 4);
            // drawn is a one-shot hit flash: the overlay is drawn once and the flag cleared, so
            // each hit flashes for a single frame.
            if (this.drawn && this.health > 0) {
                int flashIndex = 11;
                if (this.game.stateArray[6] == 0 && this.game.stateArray[1] == 6) {
                    flashIndex = 5;
                } else if (this.game.stateArray[1] != 0) {
                    flashIndex = 14;
                }

                g.drawImage(this.bossImages[flashIndex], this.bossX, this.bossY, 0x20 | 4);
                this.drawn = false;
            }

            // The beam is drawn only during phase 4 with sprites2[3][1] of at least 5, which
            // drawPlatform uses as its type, and only on the listed stage and stateArray[6]
            // combinations.
            if (!this.finished && this.phase2 == 4 && this.sprites2[3][1] >= 5 && (this.game.stateArray[1] == 2 || this.game.stateArray[1] == 3 || this.game.stateArray[1] == 4 || this.game.stateArray[1] == 6 && (this.game.stateArray[6] == 2 || this.game.stateArray[6] == 3) || this.game.stateArray[1] == 12 && this.game.stateArray[6] == 1)) {
                this.drawPlatform(g, this.bossX, this.bossY, this.sprites2[3][1]);
            }

            this.drawSprites2(g);
        }
    }

    void drawPlayerSimple(Graphics g) {
        // Phase 6 hides everything, including the sprites2 pass.
        if (phase2 == 6) {
            return;
        }

        if (phase2 == 4 && flags2[1]) animFrame = 5;
        if (phase2 == 5) animFrame = 6;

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
                bossY + buffer2[index],
                0x20 | 4);

        if (drawn && health > 0) {
            // The flash here always uses image 5, offset 10 pixels right of the sprite.
            g.drawImage(bossImages[5], bossX + 10, bossY, 0x20 | 4);
            drawn = false;
        }

        drawSprites2(g);
    }

    void drawParticles(Graphics g) {
        for (int n = 0; n < 512; n++) {
            if (particles[n][0] != 0) {
                int type = particles[n][1];
                int px = particles[n][4] / 100;
                int py = particles[n][5] / 100;

                // Types 100 and 200 map to images 6 and 11; any other type indexes bulletImages2
                // directly, so it must be a valid image index.
                if (type == 100) {
                    g.drawImage(bulletImages2[6], px, py, 0);
                } else if (type == 200) {
                    g.drawImage(bulletImages2[11], px, py, 0);
                } else {
                    g.drawImage(bulletImages2[type], px, py, 0);
                }
            }
        }
    }

    /**
     * Unlike drawParticles, columns 4 and 5 are used unscaled here, with a centred anchor.
     */
    void drawSprites2(Graphics g) {
        for (int n = 0; n < 512; n++) {
            if (particles[n][0] != 0) {
                // On even frames, or while flags2[1] is clear, every live row is drawn; otherwise
                // only rows passing the column tests appear, so the rest blink.
                if (frameCounter % 2 == 0 || !flags2[1] ||
                        particles[n][7] < 300 || particles[n][7] == 400 ||
                        particles[n][6] == 600 || particles[n][6] == 700) {

                    g.drawImage(bulletImages2[particles[n][1]],
                            particles[n][4],
                            particles[n][5],
                            0x2 | 0x1);
                }
            }
        }
    }

    void drawEntities(Graphics g) {
        // Maps an age of 0–10 to an image that rises to 3 and falls back, so an age of 5 shows
        // image 3; rows aged 11 or more are skipped.
        int[] mapping = {0, 1, 2, 3, 3, 3, 3, 3, 2, 1, 0};

        for (int v = 0; v < 20; v++) {
            int refIdx = sprites2[v][1];

            // Column 1 names another row, and the entity is drawn only while that row's column 6
            // is positive.
            if (sprites2[refIdx][6] > 0 && sprites2[v][0] < 11) {
                int frame = mapping[sprites2[v][0]];

                g.drawImage(bossImages[frame],
                        sprites2[v][2],
                        sprites2[v][3],
                        0x1 | 0x2);

                // extra image with random horizontal jitter
                if (sprites2[v][0] >= 3 && sprites2[v][0] <= 7) {
                    g.drawImage(bossImages[4],
                            sprites2[v][2] + randomInRange(-6, 6),
                            sprites2[v][3],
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
    void drawCharacter2(Graphics g) {
        if (!this.finished) {
            int baseX = 0;
            int baseY = -1;
            int spare = 0;
            if (this.phase2 != 0 && this.phase2 != 5) {
                int transform = 0;
                int anchor = 8 | 0x10;
                int direction = 1;
                Object unused = null;
                Image image;
                // The flash image 18 is used only on animFrame 0; on any other frame the flag
                // stays set until frame 0 comes round.
                if (this.drawn && this.health > 0 && this.animFrame == 0) {
                    image = this.bossImages[18];
                    this.drawn = false;
                } else {
                    image = this.bossImages[this.animFrame];
                }

                // buffer2 holds x,y offset pairs indexed by chargeTimer, so chargeTimer 3 reads
                // entries 6 and 7. The anchor is RIGHT|TOP.
                this.game.drawSprite(g, image, this.bossX + this.buffer2[this.chargeTimer * 2] * direction, this.bossY + this.buffer2[this.chargeTimer * 2 + 1], transform, anchor);
            }
        }

        this.drawParticles(g);
    }
}
