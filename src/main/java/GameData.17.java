/*
 * Draws and steps one game scene per paint call. paint first serves an overlay chosen by
 * game.stateArray[3] (values 1, 2, 3 or 100). Otherwise it dispatches on game.stateArray[0] to a
 * screen routine such as the ending story, save result, stage menu, score, scroll menu or pause
 * box. Key callbacks only store the latest code in command, so input takes effect when the next
 * paint reads it, and several routines reset command to 0 after acting. onHide parks a running
 * state in stateArray[2] and switches to the pause state 202; onShow and the end of paint bring it
 * back.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameData extends Scene {
    int screenWidth;
    int screenHeight;
    Image uiImages[];
    int idleTimer;
    /**
     * Used here only as a vertical pixel offset added to (or subtracted from) menu y positions in
     * drawScrollMenu, updateMainMenu and drawMenuItem.
     */
    int maxStages = 5;
    private MainMid game;
    byte modeFlag;
    /**
     * Selected option in drawMenuScreen, 0 or 1; any direction key flips it.
     */
    int count = 0;
    /**
     * Main menu cursor, 0..4, wrapping at both ends.
     */
    int menuCursor2;
    /**
     * Number of visible scroll segments in drawScrollMenu, clamped to 1..7; 7 means fully open and
     * is required before menu entries are drawn or confirmed. dialogResult is the per-frame step,
     * +1 to open or -1 to close.
     */
    int dialogType;
    int dialogResult;
    Font bigFont; //字体
    int blendIndex = 0;
    /**
     * Read modulo 2, 3 and 4 to pick animation frames and blink text.
     */
    int frameCounter = 0; //帧数
    /**
     * 0 while idle; confirming option 0 sets it to 1, after which it counts up each paint until it
     * passes 30.
     */
    int exitTimer;
    byte effectTimers[] = new byte[32];
    byte dropTypes[] = new byte[6];

    /**
     * Set by onShow so that the next paint clears the screen once before drawing.
     */
    private boolean repaintPending = false;
    int effectX[] = new int[32];
    int buffer[] = new int[32];
    int bonus;
    int barLevel;
    int coins;
    int[] rowIndices;
    int score;
    int paused2 = 0;
    int endingCount;
    /**
     * Not allocated in this class; clearBuffers writes 32 entries, so it must hold at least 32
     * (and flags at least 7).
     */
    byte eventFlags[];
    int lives;
    int[] speeds = {1200, 3200, 3200, 5600, 3200, 3200, 4800, 1600};
    boolean flags[];
    int dirty = 1;
    Image bossImages[];
    int hitCount2;
    boolean keyLocked = false;
    int countdown;
    /**
     * Scroll position of the ending text; each unit moves the text up 8 pixels, and 30 ends the
     * story.
     */
    int introPage = 0;
    int animFrame3 = 0;
    /**
     * Frame delays indexed by game.newFlag, so newFlag must stay within 0..2.
     */
    int[] delays = {120, 60, 30};
    int previousPhase = 0;
    int menuCursor = 0;
    int groupCounter = 0;
    int fadeLevel;
    int camX;
    /**
     * Ring of the last 20 key codes, written by onKeyPressed.
     */
    int[] history = new int[20]; //作弊码
    int historyIndex = 0; //作弊码
    int cursor;
    int animTick; //动画
    int phase = 0;
    int offsetY;
    int idleRow;
    String text;
    /**
     * Latest pressed key code; onKeyReleased sets it back to 0.
     */
    int command;


    /**
     * Draws text from index lineWidth onward, one line per row at lineSpacing pitch, until
     * maxLines rows are done or the text ends. Returns how many chars were consumed. Example with
     * 6-pixel chars, textWidth 15, text "ab cd" and start 0: "ab" fits and "ab " would be 18, so
     * the first row draws "ab". The space is skipped, the second row draws "cd", and the method
     * returns 5.
     */
    public int drawWrappedText(Font font, char[] text, int lineWidth, int x, int y,
                               int textWidth, int maxLines, boolean wrap) {
        Graphics graphics = game.bufferGraphics;
        int waitIndex = lineWidth;
        int textLength = text.length;
        int lineSpacing = font.getHeight() + 1;//文字行间距
        int r = 0; //绘制的行数
        while (lineWidth < textLength) { //文字逐字判定
            // Leading spaces are consumed but not drawn, and they still count in the returned
            // length.
            if (wrap) {//跳过行首空格
                while (lineWidth < textLength && text[lineWidth] == ' ') {
                    lineWidth++;
                }
            }
            int start = lineWidth;
            for (; ; ) {
                if (lineWidth == textLength) {//到达末尾
                    graphics.drawChars(text, start, lineWidth - start, x, y + lineSpacing * r, Graphics.TOP | Graphics.LEFT);//绘制剩余文字
                    break;
                }
                if (text[lineWidth] == '\n') { //换行
                    lineWidth++;
                    // The index was already moved past the newline, so the length subtracts 1 to
                    // leave the newline itself undrawn.
                    graphics.drawChars(text, start, lineWidth - start - 1, x, y + lineSpacing * r, Graphics.TOP | Graphics.LEFT);
                    break;
                }
                // Checks whether the line would still fit with the next char added. If not, the
                // line ends before that char and the char starts the next row. A char wider than
                // textWidth on its own draws nothing and is not consumed.
                if (font.charsWidth(text, start, lineWidth - start + 1) > textWidth) {//超出宽度
                    graphics.drawChars(text, start, lineWidth - start, x, y + lineSpacing * r, Graphics.TOP | Graphics.LEFT);
                    break;
                }
                lineWidth++;
            }
            r++;
            // maxLines is also what ends the loop when no progress is made on a row.
            if (r >= maxLines) {
                break;
            }
        }
        return lineWidth - waitIndex;
    }

    public void paint(Graphics graphics) {
        // Helper routines draw through game.bufferGraphics, so it must point at this frame's
        // Graphics before anything else runs.
        game.bufferGraphics = graphics;
        graphics.setFont(game.mainFont);
        game.savePrevious();
        if (repaintPending) {
            clearScreen(graphics);
        }
        if (repaintPending) {
            repaintPending = false;
        }
        // A nonzero overlay in stateArray[3] takes priority, and the main state switch is skipped
        // for that frame.
        if (game.stateArray[3] == 1) {
            paintConfirmDialog(graphics);
        } else if (game.stateArray[3] == 2) {
            paintTextPage(graphics);
        } else if (game.stateArray[3] == 3) {
            paintSaveProgress(graphics);
        } else if (game.stateArray[3] == 100) {
            paintReturnPrompt(graphics);
            // In the return prompt, command -6 resets the scroll to closed (type 0, step +1) and
            // moves to state 106, which the next paint turns into requestState(0). Command -7
            // instead sets the overlay to 4, a value none of the overlay branches match, so later
            // paints go back to the main switch.
            if (command == -6) {
                dialogType = 0;
                dialogResult = 1;
                game.stateArray[0] = 106;
                game.stateArray[3] = 10;
                game.stateArray[1] = 0;
            } else if (command == -7) {
                dialogType = 0;
                dialogResult = 1;
                onEnter();
                game.backRequested = false;
                game.exitRequested = false;
                game.stateArray[3] = 4;
                command = 0;
            }
        } else {
            switch (game.stateArray[0]) {
                case 0:
                    updatePhase(graphics);
                    break;

                case 1:
                    paintScreen(graphics);
                    break;

                case 2:
                    paintSelection(graphics);
                    break;

                case 3:
                    updateMainMenu(graphics);
                    break;

                case 100:
                    drawIntro(graphics);
                    // stateArray[4] steps 0 to 1 and 2 to 3 here. Values 1 and 2 are left to other
                    // code, and from 3 onward the screen is cleared after the intro is drawn.
                    if (game.stateArray[4] == 0) {
                        game.stateArray[4] = 1;
                    }

                    if (game.stateArray[4] == 2) {
                        game.stateArray[4] = 3;
                    }

                    if (game.stateArray[4] == 3) {
                        clearScreen2(graphics);
                    }
                    break;

                case 101:
                    updateWheel(graphics);
                    break;

                case 102:
                    drawDialogue(graphics);
                    if (game.stateArray[4] == 0) {
                        game.stateArray[4] = 1;
                    }
                    break;

                case 104:
                    drawMenuScreen(graphics);
                    break;

                case 105:
                    drawSaveResult(graphics);
                    break;

                case 106:
                    requestState((byte) 0);
                    break;

                case 107:
                    drawStory(graphics);
                    break;

                case 108:
                    drawScore(graphics);
                    break;

                case 110:
                    drawUpgradePanel(graphics);
                    break;

                case 202:
                    drawPauseScreen(graphics);
                    break;

                case 500:
                    updateWheel(graphics);
            }
            // Advances every other frame. In phase 0 the mask 0x1f cycles 0..31. Otherwise 0x13
            // keeps bits 0, 1 and 4, so from 3 the next value is 4&0x13 = 0, and a value of 20 or
            // above continues 17, 18, 19, 16. This gives a four-step cycle in 0..3 or 16..19.
            if (phase == 0) {
                if (frameCounter % 2 == 0) {
                    animFrame3++;
                    animFrame3 = animFrame3 & 0x1f;
                }
            } else if (frameCounter % 2 == 0) {
                animFrame3++;
                animFrame3 = animFrame3 & 0x13;
            }
        }
        // Reloads the stage only when stateArray[6] is not 1, but paused2 is cleared either way so
        // this runs once.
        if (paused2 == 1 && (game.stateArray[1] < 6 || game.stateArray[1] == 502)) {
            if (game.stateArray[6] != 1) {
                loadStage();
                phase = previousPhase;
            }
            paused2 = 0;
        }
        // Set by onShow after it forced a repaint of the saved state. This paint returns to pause
        // state 202 and reloads stage images.
        if (keyLocked) {
            game.stateArray[0] = 202;
            loadImagesByStage();
            keyLocked = false;
        }
    }

    void restartGame() {
        loadImagesByStage();
        introPage = 0;
        frameCounter = 0;
        ((GameMidlet) game).setFrameDelay(200);
        cursor = 0;
    }

    /**
     * Ending sequence. Each paint redraws a black screen and the top image, then scrolls the story
     * text upward inside a clip band starting at y 165. At introPage 30 it stops the music, drops
     * sprites[0], opens the ranking form and resets progress through clearBuffers.
     */
    void drawStory(Graphics graphics) {
        updateDialog();
        endingCount = 11;
        onUpdate();
        text = "魔龙被消灭了,世界又恢复了和平~获得新生的人们在废墟上重建家园~击败魔龙的小爱,收拾行装,向自己的家乡飞去……";
        game.playMusic(endingCount, true);
        game.bufferGraphics.setColor(0);
        game.bufferGraphics.fillRect(0, 0, screenWidth, screenHeight);
        game.bufferGraphics.drawImage(game.sprites[0], 120, 10, 17);
        if (introPage < 30) {
            game.bufferGraphics.setColor(255, 255, 255);
            game.bufferGraphics.setClip(0, 165, screenWidth, screenHeight - 10 - 165);
            // MIDP constants 32, 0 and 8 request a proportional, plain, small font.
            bigFont = Font.getFont(32, 0, 8);
            game.bufferGraphics.setFont(bigFont);
            // Text y is screenHeight - introPage*8; for example, introPage 10 starts the text 80
            // pixels above the bottom edge.
            drawStoryText(game.bufferGraphics, 12, screenHeight - introPage * 8, 85, 25);
            game.bufferGraphics.setClip(0, 0, screenWidth, screenHeight);
        } else {
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            game.stopMusic(0);
            if (game.sprites[0] != null) {
                game.sprites[0] = null;
            }
            game.stopMusic(endingCount);
            game.showRankingForm();
            clearBuffers();
        }
        // command stays set until the key is released, so holding the key advances introPage once
        // per paint on top of the steady once-every-3-frames rate.
        if (command == -5 || command == 53) {
            introPage++;
        }
        if (frameCounter % 3 == 0) {
            introPage++;
        }
    }

    /**
     * Resets the per-run progress arrays and the coin and score counters before a new game or
     * after a save.
     */
    void clearBuffers() {
        for (int i = 0; i < dropTypes.length; i++) { //清空
            dropTypes[i] = 0;
        }
        for (int i = 0; i < 32; i++) {
            eventFlags[i] = 0;
        }
        for (int i = 0; i < 32; i++) {
            effectTimers[i] = 0;
        }
        for (int i = 0; i < 7; i++) {
            flags[i] = false;
        }
        coins = 0;
        score = 0;
    }

    void drawSaveResult(Graphics graphics) {
        updateDialog();
        loadImagesByStage();
        clearScreen2(graphics);
        graphics.setColor(0xffffff);
        // The comparison is by reference, so it is true only when names[8] is this same interned
        // literal object.
        if (game.names[8] == "失败") {
            graphics.drawString("保存失败", screenWidth >> 1, screenHeight >> 1, Graphics.TOP | Graphics.HCENTER);
        } else {
            graphics.drawString("保存成功", screenWidth >> 1, screenHeight >> 1, Graphics.TOP | Graphics.HCENTER);
        }
        // Confirm returns to state 106 and clears progress.
        if (command == -5 || command == 53) {
            game.stateArray[0] = 106;
            clearBuffers();
        }
    }

    /**
     * Two-option screen drawn over the background and HUD. Its images are loaded on the first
     * paint after sprites[0] is null. Animated markers flank the chosen option, which sits at x =
     * screenWidth/4 + count*screenWidth/2.
     */
    void drawMenuScreen(Graphics graphics) {
        // Triples of (marker image offset, x offset, y offset), picked by frameCounter%4*3.
        int qj[] = {0, -4, -15, 1, -4, -8, 2, -3, -5, 1, -4, -8}; //动画帧偏移
        drawBackground(graphics);
        drawHud(graphics);
        if (game.sprites[0] == null) {
            System.gc();
            game.loadImages(game.sprites, 0, "blend", 2, 2);
            game.loadImages(uiImages, 35, "ui", 35, 41);
            game.loadImages(uiImages, 42, "menu", 10, 12);
        }
        graphics.drawImage(game.sprites[0], 0, 0, 0);
        graphics.drawImage(game.sprites[0], 0, game.sprites[0].getHeight(), 0);
        graphics.drawImage(uiImages[39], screenWidth >> 1, screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
        graphics.drawImage(uiImages[35 + blendIndex], screenWidth >> 1, screenHeight >> 1 >> 1, Graphics.VCENTER | Graphics.HCENTER);
        int num = 0;
        if (frameCounter % 3 == 1) {
            num = -1;
        } else if (frameCounter % 3 == 2) {
            num = 1;
        }
        int xx = screenHeight - (screenHeight >> 1 >> 1) - (uiImages[40].getHeight() >> 1) + 5 + 2;
        // Example: frameCounter 6 gives 6%4 = 2 and triple (2, -3, -5), so the marker is
        // uiImages[44], shifted 3 pixels inward on each side and 5 up. 6%3 = 0 gives no extra bob.
        // The mirrored copy on the left negates the x offset.
        graphics.drawImage(uiImages[41 + qj[frameCounter % 4 * 3] + 1], (screenWidth >> 1 >> 1) + (screenWidth >> 1) * count + uiImages[39 + count + 1].getWidth() / 2 + qj[frameCounter % 4 * 3 + 1], xx + num + qj[frameCounter % 4 * 3 + 2], 0);
        game.drawMirroredImage(graphics, uiImages[41 + qj[frameCounter % 4 * 3] + 1], (screenWidth >> 1 >> 1) + (screenWidth >> 1) * count - uiImages[39 + count + 1].getWidth() / 2 - qj[frameCounter % 4 * 3 + 1], xx + num + qj[frameCounter % 4 * 3 + 2], 0, Graphics.TOP | Graphics.RIGHT);
        graphics.drawImage(uiImages[40], screenWidth >> 1 >> 1, screenHeight - (screenHeight >> 1 >> 1), Graphics.VCENTER | Graphics.HCENTER);
        graphics.drawImage(uiImages[41], 240 - (screenWidth >> 1 >> 1), screenHeight - (screenHeight >> 1 >> 1), Graphics.VCENTER | Graphics.HCENTER);
        if (exitTimer >= 1) {
            exitTimer++;
            // exitTimer reaches 31 thirty paints after confirming. The screen then enters the
            // state saved in stateArray[2] with 4 lives, frees uiImages 35..44 and sprites[0], and
            // loads image 43.
            if (exitTimer > 30 && count == 0) {
                game.stateArray[0] = game.stateArray[2];
                lives = 4;
                game.sprites[0] = null; //回收图片
                for (int i = 0; i < 10; i++) {
                    uiImages[35 + i] = null;
                }
                System.gc();
                game.loadImages(uiImages, 43, "ui", 43, 43);
            }
        }
        if (command == -5 || command == 53) {
            // Option 0 starts the exit delay only once, since exitTimer must be 0; option 1 goes
            // straight to the score screen (state 108).
            if (exitTimer == 0 && count == 0) {
                blendIndex--;
                exitTimer = 1;
            } else if (count == 1) {
                game.stateArray[0] = 108;
            }
        } else if (command == -3 || command == 52 || command == -1 || command == 50 || command == -2 || command == 56 || command == -4 || command == 54) {
            count++;
            if (count >= 2) {
                count = 0;
            }
        }
    }

    /**
     * Shows uiImages[21] and the bonus, with the bonus text drawn only on even frames so it
     * blinks. Confirm opens the ranking form when bonus is nonzero; otherwise it returns to state
     * 106 and clears progress.
     */
    void drawScore(Graphics graphics) {
        loadImagesByStage();
        game.stopMusic(endingCount);
        updateDialog();
        clearScreen2(graphics);
        graphics.drawImage(uiImages[21], screenWidth >> 1, (screenHeight >> 1) - 20, Graphics.VCENTER | Graphics.HCENTER);
        graphics.setColor(0xffffff);
        if (frameCounter % 2 == 0) {
            graphics.drawString("得分:" + bonus, screenWidth >> 1, (screenHeight >> 1) + uiImages[21].getHeight() / 2 + 10, Graphics.TOP | Graphics.HCENTER);
        }
        if (command == -5 || command == 53) {
            if (bonus != 0) {
                game.showRankingForm();
            } else {
                game.stateArray[0] = 106;
                clearBuffers();
            }
        }
    }

    /**
     * Draws a scroll as a top piece, dialogType-1 middle pieces and a bottom piece, stacked from y
     * = maxStages. Each paint grows or shrinks it by dialogResult. Example: dialogType 4 draws 3
     * middle pieces and puts the bottom at uiImages[4] height + 3 × uiImages[5] height + 5. A
     * reset to 0 becomes 1 on the next frame.
     */
    void drawScrollMenu(Graphics graphics) {
        clearScreen2(graphics);
        graphics.drawImage(uiImages[4], screenWidth >> 1, 0 + maxStages, Graphics.TOP | Graphics.HCENTER);
        dialogType += dialogResult;
        if (dialogType >= 7) {
            dialogType = 7;
        } else if (dialogType <= 1) {
            dialogType = 1;
        }

        if (dialogType > 1) {
            for (int i = 0; i < dialogType - 1; i++) {
                graphics.drawImage(uiImages[5], screenWidth >> 1, uiImages[4].getHeight() + uiImages[5].getHeight() * i + maxStages, Graphics.TOP | Graphics.HCENTER);
            }
        }
        graphics.drawImage(uiImages[6], screenWidth >> 1, uiImages[4].getHeight() + uiImages[5].getHeight() * (dialogType - 1) + maxStages, Graphics.TOP | Graphics.HCENTER);
        // The two fixed images at x 35 and 174 appear only when the scroll is fully open and the
        // save overlay (3) is not showing.
        if (dialogType == 7 && game.stateArray[3] != 3) {
            graphics.drawImage(uiImages[13], 35, (224 - maxStages) + offsetY - 5, 0);
            graphics.drawImage(uiImages[14], 174, (224 - maxStages) + offsetY - 5, 0);
        }
    }

    /**
     * Frees exactly what loadMenuImages loads: sprites 0..2 and uiImages 44..51.
     */
    void clearImages3() { //回收菜单图片
        for (int i = 0; i < 3; i++) {
            game.sprites[i] = null;
        }
        for (int i = 44; i < 52; i++) {
            uiImages[i] = null;
        }
    }

    /**
     * Pause menu on the scroll. Command -7 resumes the saved state. Confirm on entry 0 resumes at
     * once and applies the pending settings, copying gameOver, kind, initialized and
     * pendingCommand into the live fields. Entries 1..4 act only when the scroll is fully open
     * (dialogType 7): the scroll is reset to reopen, and overlay 3, 1, 2 or 100 is opened.
     */
    void updateMainMenu(Graphics graphics) {
        updateDialog();
        drawScrollMenu(graphics);
        drawHud(graphics);
        if (command == -7) {
            ((GameMidlet) game).setFrameDelay(delays[game.newFlag]);
            game.backRequested = false;
            game.backRequested = false;
            game.stateArray[0] = game.stateArray[2];
            clearImages3();
            command = 0;
            return;
        }
        if (command == -6 || command == -5 || command == 53) {
            game.exitRequested = false;
            game.backRequested = false;
            if (dialogType == 7) {
                dialogResult = -1;
            }

            // Entry 0 does not check dialogType, so it works even while the scroll is still
            // opening.
            if (menuCursor2 == 0)

            {
                clearImages3();
                game.stateArray[0] = game.stateArray[2];
                game.showResult = game.gameOver;
                game.newFlag = game.kind;
                game.levelClear = game.initialized;
                if (game.soundOn != game.pendingCommand) {
                    game.soundOn = game.pendingCommand;
                }
                loadImagesByStage();
                ((GameMidlet) game).setFrameDelay(delays[game.newFlag]);
                command = 0;
                return;
            }

            if (menuCursor2 == 2)

            {
                // dialogResult was set to -1 just above in this same paint, so this condition
                // holds at once when the scroll is open.
                if (dialogResult < 0 && dialogType == 7) {
                    dialogType = 0;
                    dialogResult = 1;
                    game.stateArray[3] = 1;
                    dirty = 1;
                }
            } else if (menuCursor2 == 3)

            {
                if (dialogResult < 0) {
                    if (dialogType == 7) {
                        dialogType = 0;
                        dialogResult = 1;
                        game.stateArray[3] = 2;
                    }
                }
            } else if (menuCursor2 == 1)
            {
                if (dialogResult < 0 && dialogType == 7) {
                    dialogType = 0;
                    dialogResult = 1;
                    modeFlag = 0;
                    game.stateArray[3] = 3;
                }
            } else if (menuCursor2 == 4 && dialogResult < 0 && dialogType == 7) {
                dialogType = 0;
                dialogResult = 1;
                game.stateArray[3] = 100;
                game.stateArray[1] = 0;
                // Returns before the final reset, so command is not cleared on this path.
                return;
            }
        } else if (command == -1 || command == 50) { //光标上移
            menuCursor2--;
            if (menuCursor2 < 0) {
                menuCursor2 = 4;
            }
        } else if (command == -2 || command == 56) { //光标下移
            menuCursor2++;
            if (menuCursor2 >= 5) {
                menuCursor2 = 0;
            }
        }


        if (dialogType == 7) {
            graphics.drawImage(uiImages[18], screenWidth >> 1, (screenHeight >> 1) + 8 + maxStages, Graphics.VCENTER | Graphics.HCENTER);
            drawMenuItem(graphics, 44, 18, screenWidth / 2, 24, menuCursor2);
        }


        // Clearing command means a held key moves the cursor only once.
        command = 0;
    }

    /**
     * Draws the selected entry image uiImages[startIndex+data2] centred at x, one row of height y
     * per index, with animated sprites mirrored on its left and right. The row sits 8 pixels lower
     * except under overlay 1. animTick advances every third frame, picks a triple from qj, and its
     * parity bobs the row up or down by 1. Example: data2 2 with y 24 places the row 48 pixels
     * below the first.
     */
    void drawMenuItem(Graphics graphics, int startIndex, int spriteIndex, int x, int y, int data2) {
        int[] qj = {0, -4, -15, 1, -4, -8, 2, -3, -5, 1, -4, -8}; //动画帧偏移
        int animOffset = 8;
        if (game.stateArray[3] == 1) {
            animOffset = 0;
        }
        int qjH = screenHeight / 2 - uiImages[spriteIndex].getHeight() / 2 + data2 * y + animOffset;
        int qjB = 5;
        if (frameCounter % 3 == 0) {
            animTick++;
        }
        if (animTick % 2 == 0) {
            qjH += 1;
        } else {
            qjH -= 1;
        }
        game.drawSprite(graphics, qj[animTick % 4 * 3], x + uiImages[startIndex + data2].getWidth() / 2 + qj[animTick % 4 * 3 + 1], qjH + qj[animTick % 4 * 3 + 2] + qjB + maxStages, 0);
        game.drawMirroredImage(graphics, game.sprites[qj[animTick % 4 * 3]], x - uiImages[startIndex + data2].getWidth() / 2 - qj[animTick % 4 * 3 + 1], qjH + qj[animTick % 4 * 3 + 2] + qjB + maxStages, 0, Graphics.TOP | Graphics.RIGHT);
        graphics.drawImage(uiImages[startIndex + data2], x, qjH - 2 + maxStages, Graphics.HCENTER | Graphics.TOP);

    }

    void loadMenuImages() {
        // Must run before drawMenuItem, which reads uiImages 44..51 and sprites 0..2.
        game.loadImages(uiImages, 44, "ui", 44, 51);
        game.loadImages(game.sprites, 0, "menu", 10, 12);
        animTick = 0;
    }

    public void onKeyPressed(int key) {
        command = key;

        // The key is stored before the check, so a broken 4-5-6 run still leaves its 54 in the
        // ring. The index then restarts at 1, not 0. Codes 52, 53 and 54 are the digit keys 4, 5
        // and 6.
        history[historyIndex] = key;
        // 按键序列 4、5、6 被打断时重新记录
        if (key == 54 && historyIndex > 1) {
            if (history[historyIndex - 2] != 52 || history[historyIndex - 1] != 53) {
                historyIndex = 0;
            }
        }
        historyIndex++;
        // Wraps the index so the ring never writes past its 20 slots.
        if (historyIndex >= 20) {
            historyIndex = 0;
        }
    }

    public void onKeyReleased(int key) {
        // Screen routines that do not clear command themselves keep acting on every paint until
        // this runs.
        command = 0;
    }

    public void onKeyRepeated(int key) {
    }

    public void onShow() {
        // When returning from pause, the saved state is restored and painted immediately.
        // keyLocked then makes the end of that paint switch back to 202, so the game stays paused
        // behind a fresh frame.
        if (game.stateArray[0] == 202) {
            game.stateArray[0] = game.stateArray[2];
            game.canvas.repaint();
            game.canvas.serviceRepaints();
            keyLocked = true;
        } else {
            game.canvas.repaint();
        }
        repaintPending = true;
    }

    /**
     * Draws a 46×26 box with a 2-pixel border around a 42×22 black centre, with the pause word
     * centred. Command -7 restores the frame delay, the saved state and the music.
     */
    void drawPauseScreen(Graphics graphics) {
        graphics.setColor(0x506010); //绘制边界
        graphics.fillRect(game.getScreenWidth() / 2 - 23, game.getScreenHeight() / 2 - 13, 46,
                26);
        graphics.setColor(0);
        graphics.fillRect(game.getScreenWidth() / 2 - 21, game.getScreenHeight() / 2 - 11, 42,
                22);
        graphics.setColor(0xffffff);
        graphics.drawString(
                "暂停",
                (game.getScreenWidth() -
                        graphics.getFont().stringWidth("暂停"))
                        /
                        2,
                (game.getScreenHeight() -
                        graphics.getFont().getHeight())
                        /
                        2,
                0);
        if (command == -7) {
            ((GameMidlet) game).setFrameDelay(delays[game.newFlag]);
            game.backRequested = false;
            game.backRequested = false;
            game.stateArray[0] = game.stateArray[2];
            game.playMusic(endingCount, true);
            command = 0;
        }
    }

    @Override
    public void onHide() {
        // Only states 1 and 2 are parked. The frame delay drops to 60, and the current state is
        // kept in stateArray[2] for onShow or the resume key to restore. Other states only reload
        // images.
        if (game.stateArray[0] == 1 || game.stateArray[0] == 2) {
            ((GameMidlet) game).setFrameDelay(60);
            game.backRequested = false;
            game.exitRequested = false;
            game.stateArray[2] = game.stateArray[0];
            game.stateArray[0] = 202;
            loadImagesByStage();
            command = 0;
        } else {
            loadImagesByStage();
        }
    }
}
