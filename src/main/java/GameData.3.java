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
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameData extends Scene {
    private MainMid game;
    /**
     * drawBackground and drawEnemies read this array, while the other routines read game.sprites.
     */
    Image[] sprites;
    int playerX;
    int playerY;
    int scrollY;
    Font bigFont;
    /**
     * Gem index 0 to 5 while rotating; on confirm it is replaced by the chosen value (order[0], 6
     * or 12).
     */
    int selectedIndex;
    String text;
    int screenWidth;

    int screenHeight;
    int frameCounter;
    /**
     * A true entry among 0 to 5 makes that gem draw with its own sprite and blocks confirming it
     * again; flags[6] switches the wheel and the dialogue to their second mode.
     */
    boolean[] flags;
    /**
     * Set by a rotation key; the next draw shows all six slots covered and clears it, so it lasts
     * one call.
     */
    boolean spinning;
    /**
     * Filled by updateWheel with a rotation of 0 to 5; order[0] is the gem shown in the top slot.
     */
    int[] order = new int[8];
    /**
     * camX and boardHeight are the x positions of two scrolling copies of sprites[0]; bossHp and
     * boardWidth do the same for sprites[5] and sprites[7].
     */
    int camX;
    int boardHeight;
    int bossHp;

    int boardWidth;
    /**
     * Grows by one per drawDialogue call to size the speech bar and gate the text; every rotation
     * key resets it to 0.
     */
    int fadeLevel;
    int cursor;
    int offsetY;
    boolean active;
    boolean enemyFlip;
    int enemyCount2;
    int enemyLane;
    /**
     * Phase of the enemy attack in drawEnemies; step 16 ends the attack and resets it to 0.
     */
    int animStep;
    int attackOffsetX;
    int[] coords = new int[32];
    int[] enemyType;

    byte[][] sizes = {{20, 20}, {48, 20}, {30, 30},{33, 33}, {34, 32}, {30, 30},{37, 22}, {28, 28}, {1, 1},{20, 20},{48, 20},{1, 1} ,{28, 28},{1, 1},{20, 20},{20, 20},{20, 20}};
    int command;

    // Draws a bordered panel that opens over the first steps and closes again from step 68 on.
    void drawCurtain(Graphics gxx, int drawY2) {
        // currentRow is the half-width in 20-pixel segments. It follows drawY2 up to a cap of 4,
        // then shrinks as 72 - drawY2 from 68 on: drawY2 2 gives 40 pixels per side, 10 gives 80,
        // 70 gives 40, and 72 or more draws nothing.
        int currentRow = drawY2;
        if (drawY2 >= 4) {
            currentRow = 4;
        }
        if (drawY2 >= 68) {
            currentRow = 72 - drawY2;
            if (drawY2 >= 72) {
                return;
            }
        }
        // Two black rectangles meeting at the screen centre form a 72-pixel-tall panel whose top
        // is at 176 + offsetY / 2.
        gxx.setColor(0);
        int segmentWidth = 20;
        gxx.fillRect(screenWidth / 2 - segmentWidth * currentRow, 176 + offsetY / 2, segmentWidth * currentRow, 72);
        gxx.fillRect(screenWidth / 2, 176 + offsetY / 2, segmentWidth * currentRow, 72);
        // Tiles sprites[46] along the top and bottom edges of both halves. Integer division drops
        // a partial tile: 80 pixels over a 16-pixel tile would give 5 tiles per half.
        for (int m = 0; m < (segmentWidth * currentRow) / game.sprites[46].getWidth(); m++) {
            gxx.drawImage(game.sprites[46], screenWidth / 2 - segmentWidth * currentRow + m * game.sprites[46].getWidth() + (segmentWidth / 2), 176 + offsetY / 2, 0);
            gxx.drawImage(game.sprites[46], screenWidth / 2 + m * game.sprites[46].getWidth(), 176 + offsetY / 2, 0);

            // Bottom-edge tiles are anchored LEFT|BOTTOM at y 248, the panel's lower edge (176 +
            // 72).
            game.drawImageTransformed(gxx, game.sprites[46], screenWidth / 2 - segmentWidth * currentRow + m * game.sprites[46].getWidth() + (segmentWidth / 2) + 2, 248 + offsetY / 2, 2, 4 | 0x20);
            game.drawImageTransformed(gxx, game.sprites[46], screenWidth / 2 + m * game.sprites[46].getWidth(), 248 + offsetY / 2, 2, 4 | 0x20);

            game.drawImageTransformed(gxx, game.sprites[46], screenWidth / 2 - segmentWidth * currentRow + m * game.sprites[46].getWidth() + (segmentWidth / 2) + 2, 176 + offsetY / 2, -1, 4 | 0x10);
            game.drawImageTransformed(gxx, game.sprites[46], screenWidth / 2 + m * game.sprites[46].getWidth(), 176 + offsetY / 2, -1, 4 | 0x10);
        }

        // Four tiles run down each side edge; the right side is anchored RIGHT|TOP so it stays
        // inside the panel.
        for (int n = 0; n < 4; n++) {
            game.drawImageTransformed(gxx, game.sprites[46], screenWidth / 2 - segmentWidth * currentRow, 176 + n * game.sprites[46].getHeight() + 2 + offsetY / 2, 1, 0);
            game.drawImageTransformed(gxx, game.sprites[46], screenWidth / 2 + segmentWidth * currentRow, 176 + n * game.sprites[46].getHeight() + 2 + offsetY / 2, 3, 8 | 0x10);
        }
        // sprites[47] caps the four corners, each with its own transform value and anchor.
        gxx.drawImage(game.sprites[47], screenWidth / 2 - segmentWidth * currentRow - 4 + 2, 174 + offsetY / 2, 0);
        game.drawImageTransformed(gxx, game.sprites[47], screenWidth / 2 - segmentWidth * currentRow - 4 + 2, 250 + offsetY / 2, 4, 4 | 0x20);

        game.drawImageTransformed(gxx, game.sprites[47], screenWidth / 2 + segmentWidth * currentRow + 2, 174 + offsetY / 2, 0, 8 | 0x10);
        game.drawImageTransformed(gxx, game.sprites[47], screenWidth / 2 + segmentWidth * currentRow + 4 - 2, 250 + offsetY / 2, 2, 8 | 0x20);

    }


    void updateWheel(Graphics g) {
        game.playMusic(3, true);
        updateDialog();
        // diamondOffsets are the six slot positions used while idle, slot 0 holding the selected
        // gem; diamondOffsets2 packs six x,y pairs used only on the frame after a rotation key.
        int[][] diamondOffsets = {{98, 21}, {181, 74}, {181, 163}, {98, 209}, {14, 163}, {14, 74}};
        int[] diamondOffsets2 = {149, 40, 192, 117, 155, 200, 52, 193,12, 118, 48, 35};

        // turn the wheel forward
        if (command == -4 || command == 54) {
            // With flags[6] set the keys rotate nothing, though fadeLevel is still reset.
            if (!flags[6]) {
                spinning = true;
                frameCounter = 0;
                // Advances with a wrap from 5 to 0, then fills order with the indices that follow
                // modulo 6. From selectedIndex 4 this gives order = 5, 0, 1, 2, 3, 4.
                selectedIndex++;
                if (selectedIndex == 6) {
                    selectedIndex = 0;
                }
                order[0] = selectedIndex;

                int direction = 1;

                for (int i = 1; i < 6; i++) {
                    selectedIndex += 1 * direction;
                    if (selectedIndex >= 6) {
                        direction = 1;
                        selectedIndex = 0;
                    } else if (selectedIndex <= -1) {
                        direction = -1;
                        selectedIndex = 5;
                    }
                    order[i] = selectedIndex;
                }
                // The loop walked selectedIndex to the last slot, so it is set back to the chosen
                // gem.
                selectedIndex = order[0];
            }
            fadeLevel = 0;
        // turn the wheel backward
        } else if (command == -3 || command == 52) {
            if (!flags[6]) {
                spinning = true;
                frameCounter = 0;
                // Same as forward but stepping back first: from 0 it wraps -1 to 5, and order
                // again becomes 5, 0, 1, 2, 3, 4.
                selectedIndex--;
                if (selectedIndex == -1) {
                    selectedIndex = 5;
                }
                order[0] = selectedIndex;

                int direction = 1;

                for (int i = 1; i < 6; i++) {
                    selectedIndex += 1 * direction;
                    if (selectedIndex >= 6) {
                        direction = 1;
                        selectedIndex = 0;
                    } else if (selectedIndex <= -1) {
                        direction = -1;
                        selectedIndex = 5;
                    }
                    order[i] = selectedIndex;
                }
                selectedIndex = order[0];
            }
            fadeLevel = 0;
        }
        clearScreen2(g);

        if (!flags[6]) {
            if (!spinning) {
                // The frame for the current gem is skipped on the spin frame; sprites[0] here goes
                // to game.bufferGraphics rather than g.
                drawPanelFrame(g, selectedIndex);
            }
            game.bufferGraphics.drawImage(game.sprites[0], (screenWidth >> 1), (screenHeight >> 1), Graphics.VCENTER | Graphics.HCENTER);
        } else if (flags[6])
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
                g.drawImage(game.sprites[14], diamondOffsets2[i * 2], diamondOffsets2[i * 2 + 1] + offsetY / 2, 0);
            }
            spinning = false;
        } else {
            // Slots 1 to 5 show order[1] to order[5]. A gem whose flag is false stays covered by
            // sprites[14]; otherwise its own sprite, 1 + index, is drawn.
            for (int i = 1; i < 6; i++) {
                if (!flags[order[i]]) {//非开封
                    g.drawImage(game.sprites[14], diamondOffsets[i][0], diamondOffsets[i][1] + offsetY / 2,
                            0);
                } else if (flags[order[i]]) {
                    g.drawImage(game.sprites[1 + order[i]], diamondOffsets[i][0], diamondOffsets[i][1] + offsetY / 2,
                            0);
                }
            }

            if (!flags[6]) {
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

                game.drawImageTransformed(g, game.sprites[28 + anim[frameCounter % 4 * 3]], diamondOffsets[0]
                        [0] - anim[frameCounter % 4 * 3 + 1], diamondOffsets[0][1] +
                        anim[frameCounter % 4 * 3 + 2] + 10 + offsetY / 2,
                        0, Graphics.TOP | Graphics.RIGHT);
                // The top-slot gem bobs one pixel on alternate frames and is drawn whatever its
                // flag.
                if (frameCounter % 2 == 0) {
                    g.drawImage(game.sprites[1 + order[0]], diamondOffsets[0][0],
                            diamondOffsets[0][1] - 1 + offsetY / 2, 0);
                } else {
                    g.drawImage(game.sprites[1 + order[0]], diamondOffsets[0][0],
                            diamondOffsets[0][1] + 1 + offsetY / 2, 0);
                }
            } else if (flags[6]) {
                g.drawImage(game.sprites[1 + order[0]], diamondOffsets[0][0], diamondOffsets[0][1] + offsetY / 2, 0);
            }
        }

        // confirm the selection; a gem that is already taken keeps the key pending
        if (command == -5 || command == 53 || command == -6) {
            // A gem is accepted only if its flag is clear. Under flags[6] the choice is forced to
            // 12 when stateArray[1] is already 12, and to 6 otherwise.
            if (!flags[selectedIndex] || selectedIndex > 5 || flags[6]) {
                if (flags[6]) {
                    if (game.stateArray[1] == 12) {
                        selectedIndex = 12;
                    } else {
                        selectedIndex = 6;
                    }
                } else {
                    selectedIndex = order[0];
                }
                // The choice goes to stateArray[1], frameCounter jumps to 50 and order[0] is
                // cleared. The frame delay is set through a cast, so game must be a GameMidlet
                // here.
                game.stateArray[1] = selectedIndex;

                frameCounter = 50;
                order[0] = 0;
                ((GameMidlet) game).setFrameDelay(200);
                // Only when musicOn is false are all game.sprites entries nulled and menu state 0
                // entered; no drawing after this may use those images.
                if (!game.musicOn) {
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
    void drawTextBar(Graphics graphics, int widthFactor,int direction) {
        int widthFactor2 = widthFactor;
        if (widthFactor2 >= 4) {
            widthFactor2 = 3;
        }
        // direction 48 grows the bar rightwards from x 48, while screenWidth - 48 grows it
        // leftwards to end there; any other value draws nothing. On a 240-wide screen with
        // widthFactor 2, the right bar spans x 64 to 192.
        if (direction == 48) {
            graphics.setColor(0xFFFFFF);
            graphics.fillRect(48, this.screenHeight - 48, widthFactor2 * 64, 48);
            graphics.setColor(0);
            graphics.fillRect(48 + 1, this.screenHeight - 48 + 1, widthFactor2 * 64 - 2, 48 - 2);
        } else if (direction == this.screenWidth - 48) {
            graphics.setColor(0xFFFFFF);
            graphics.fillRect(direction - widthFactor2 * 64, this.screenHeight - 48, widthFactor2 * 64, 48);
            graphics.setColor(0);
            graphics.fillRect(direction - widthFactor2 * 64 + 1, this.screenHeight - 48 + 1, widthFactor2 * 64 - 2, 48 - 2);
        }
    }
    /**
     * Each call draws one frame of the conversation, steps cursor on key presses and hands over to
     * state 101 after the last line.
     */
    void drawDialogue(Graphics g) {
        g.setFont(bigFont);
        game.playMusic(1, true);
        // Every line begins with a speaker tag, '0' or '1'. The tag picks the bar side, portrait
        // and text position, and is stripped before drawing.
        String[] hatBackstory = {"0小爱,你一定要去吗?", "1是的,村长.", "1现在魔龙正在破坏", "1世界.拥有灵力的我", "1有责任去阻止他.", "0那好吧,现在也只有",
                "0你有战胜魔龙的能", "0力了!魔龙现在在魔", "0域,目前你是无法进", "0入魔域的.你需要找", "0到魔龙的6个手下,",
                "0从他们身上获得6块", "0魔法宝石,然后才能", "0打开通往魔域的大门", "1好的,村长爷爷~我", "1出发了!"};

        String[] monsterDefeatedSpeech = {"0你终于收集了", "06个魔法石", "1是的,村长.", "1我成功了!", "0利用这6个魔法石可",
                "0以打开恶魔之门!来", "0,开始吧?终于将恶", "0魔之门打开了.", "0世界的和平掌握在", "0你手里,好好表现吧!", "1好的，村长爷爷~", "1我出发了!"};


        String[] menumusic;
        // The second script is used when flags[6] is set, except when stateArray[1] is 12, which
        // replays the first.
        if (this.flags[6] && this.game.stateArray[1] != 12)
            menumusic = monsterDefeatedSpeech;
        else
            menumusic = hatBackstory;
        if (this.cursor < menumusic.length) {
            clearScreen(g);
            if (this.frameCounter < 5) {
            }
            g.drawImage(this.game.sprites[0], (this.screenWidth >> 1), (this.screenHeight >> 1), 2 | 1);
        }
        // Lines are drawn only while stateArray[4] is 1. fadeLevel is not reset when a line
        // advances, so only the first line after it is zeroed grows in.
        if (this.game.stateArray[4] == 1) {
            this.text = menumusic[this.cursor];
            g.setFont(this.bigFont);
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
                g.drawImage(this.game.sprites[15], 0, this.screenHeight, 32 | 4);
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
                g.drawImage(this.game.sprites[18], 190, this.screenHeight, 32 | 4);
                if (this.fadeLevel > 4) {

                    g.setColor(0xffffff);
                    g.drawString(this.text, (this.screenWidth / 2) - 24,
                            this.screenHeight - 24 - 5 - 6, Graphics.HCENTER | Graphics.TOP);
                    if (this.frameCounter % 3 == 1) {
                        g.drawImage(this.game.sprites[19], 207, 247 + offsetY + 1, 16 | 4);
                    } else if (this.frameCounter % 3 == 2) {
                        g.drawImage(this.game.sprites[24], 207, 247 + offsetY + 1, 16 | 4);
                    }
                }
            }
            // Because && binds tighter than ||, -5 advances at once, while 53 advances only after
            // fadeLevel exceeds 5.
            if (this.command == -5 || this.command == 53 && this.fadeLevel > 5) {
                this.cursor++;
                this.command = 0;
            }
            // cursor returns to 0 so the next conversation starts from its first line.
            if (this.cursor == menumusic.length) {
                this.game.stateArray[0] = 101;
                this.frameCounter = 0;
                this.game.stopMusic(1);
                this.cursor = 0;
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
        for (int xx = 0; xx < (screenWidth / sprites[1].getWidth()) + 1; xx++) {
            g.drawImage(sprites[1], sprites[1].getWidth() * xx, 141 - scrollY + offsetY, 0);
        }
        // Each copy moves 4 pixels left and jumps to screenWidth after passing -screenWidth; with
        // 240 it wraps from -244 to 240.
        g.drawImage(sprites[0], camX, 175 - scrollY + offsetY, 16 | 4);
        g.drawImage(sprites[0], boardHeight, 175 - scrollY + offsetY, 16 | 4);

        camX -= 4;
        boardHeight -= 4;
        if (boardHeight < -screenWidth) {
            boardHeight = screenWidth;
        }
        if (camX < -screenWidth) {
            camX = screenWidth;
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
            game.drawImageTransformed(g, sprites[5], bossHp, this.screenHeight - this.sprites[7].getHeight() - scrollY + offsetY, 0, 32 | 4);
            game.drawImageTransformed(g, sprites[5], boardWidth, this.screenHeight - this.sprites[7].getHeight() - scrollY + offsetY, 0, 32 | 4);

            game.drawImageTransformed(g, sprites[7], bossHp, this.screenHeight - scrollY + offsetY, 0, 32 | 4);
            game.drawImageTransformed(g, sprites[7], boardWidth, this.screenHeight - scrollY + offsetY, 0, 32 | 4);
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
                enemyFlip = false;
                enemyCount2 = randomInRange(6, 12 - 1);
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
                    // Steps 11 to 16 draw a column of enemyCount2 tiles, minus one more per step.
                    // Each tests a fixed box of 12, 12, 11, 10, 9 then 8 tiles against the
                    // player's 14 by 14 box centred on playerX, playerY, with damage falling from
                    // 5 to 2.
                    case 11:
                        for (int xx = 0; xx < enemyCount2; xx++) {
                            g.drawImage(sprites[15], enemyLane * 40 + attackOffsetX, 300 - sprites[15].getHeight() * xx - scrollY + offsetY, 32 | 1);
                        }
                        if (rectsOverlap(enemyLane * 40 + attackOffsetX - sprites[15].getWidth() / 2, 300 - sprites[15].getHeight() * 12 - scrollY - sprites[15].getHeight() / 2 + offsetY, sprites[15].getWidth(), sprites[15].getHeight() * 12, playerX - 7, playerY - 7, 14, 14)) {
                            takeDamage(5);
                        }
                        break;
                    case 12:
                        for (int xx = 0; xx < enemyCount2; xx++) {
                            g.drawImage(sprites[18], enemyLane * 40 + attackOffsetX, 300 - sprites[18].getHeight() * xx - scrollY + offsetY, 32 | 1);
                        }
                        if (rectsOverlap(enemyLane * 40 + attackOffsetX - sprites[18].getWidth() / 2, 300 - sprites[18].getHeight() * 12 - scrollY - sprites[18].getHeight() + offsetY, sprites[18].getWidth(), sprites[18].getHeight() * 12, playerX - 7, playerY - 7, 14, 14)) {
                            takeDamage(5);
                        }
                        break;
                    case 13:
                        for (int xx = 0; xx < enemyCount2 - 1; xx++) {
                            g.drawImage(sprites[19], enemyLane * 40 + attackOffsetX, 300 - sprites[19].getHeight() * xx - scrollY + offsetY, 32 | 1);
                        }
                        if (rectsOverlap(enemyLane * 40 + attackOffsetX - sprites[19].getWidth() / 2, 300 - sprites[19].getHeight() * 11 - scrollY - sprites[19].getHeight() + offsetY, sprites[19].getWidth(), sprites[19].getHeight() * 11, playerX - 7, playerY - 7, 14, 14)) {
                            takeDamage(4);
                        }
                        break;
                    case 14:
                        for (int xx = 0; xx < enemyCount2 - 2; xx++) {
                            g.drawImage(sprites[20], enemyLane * 40 + attackOffsetX, 300 - sprites[20].getHeight() * xx - scrollY + offsetY, 32 | 1);
                        }
                        if (rectsOverlap(enemyLane * 40 + attackOffsetX - sprites[20].getWidth() / 2, 300 - sprites[20].getHeight() * 10 - scrollY - sprites[20].getHeight() + offsetY, sprites[20].getWidth(), sprites[20].getHeight() * 10, playerX - 7, playerY - 7, 14, 14)) {
                            takeDamage(4);
                        }
                        break;
                    case 15:
                        for (int xx = 0; xx < enemyCount2 - 3; xx++) {
                            g.drawImage(sprites[21], enemyLane * 40 + attackOffsetX, 300 - sprites[21].getHeight() * xx - scrollY + offsetY, 32 | 1);
                        }
                        if (rectsOverlap(enemyLane * 40 + attackOffsetX - sprites[21].getWidth() / 2, 300 - sprites[21].getHeight() * 9 - scrollY - sprites[21].getHeight() + offsetY, sprites[21].getWidth(), sprites[21].getHeight() * 9, playerX - 7, playerY - 7, 14, 14)) {
                            takeDamage(3);
                        }
                        break;
                    case 16:
                        for (int xx = 0; xx < enemyCount2 - 4; xx++) {
                            g.drawImage(sprites[22], enemyLane * 40 + attackOffsetX, 300 - sprites[22].getHeight() * xx - scrollY + offsetY, 32 | 1);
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
                    for (int xx = 1; xx < animStep - 4; xx++) {
                        for (int yy = 0; yy < xx * 2; yy++) {
                            g.drawImage(sprites[14], enemyLane * 40 + attackOffsetX, 300 - sprites[14].getHeight() * yy - scrollY + offsetY, 32 | 1);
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

}
