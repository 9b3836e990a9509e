/*
 * Loads a stage's images and layout a step at a time while a power bar fills, draws word-wrapped
 * text, and draws framed panels, all through state shared with the MainMid held in game. initMenu
 * loads the bar's images into game.sprites. Each drawPowerBar call then draws the bar and calls
 * advanceStage, which picks one load step by the value of frameCounter. The loaders read the stage
 * number from game.stateArray[1] and a variant from game.stateArray[6]. They fill this class's
 * arrays, which the later steps and the stage code then draw from.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameData extends Scene {

    /**
     * Shared owner of the stage number (stateArray[1]), the variant selector (stateArray[6]), the
     * menu image array (sprites) and the image loader used throughout.
     */
    private MainMid game;
    /**
     * Stage map tiles. This array is separate from game.sprites, which holds the menu and panel
     * images.
     */
    Image[] sprites;
    Image[] enemyImages;
    Image[] bossImages2;
    Image[] uiImages;
    Image[][] monsterImages;
    Image[] bulletImages2;
    Image[][] bulletImages3;
    Image[] bgImages;
    int[] actionTimers;
    int playerX;
    int playerY;
    int scrollY;
    int tickCount;
    int battleTimer;
    int phase = 0;
    /**
     * Source string for drawWrappedText. A ';' ends a line and a leading '|' centres it.
     */
    String text;
    String line;
    /**
     * lineChars, lineIndex, charIndex and currentChar are scratch state that drawWrappedText
     * overwrites on every call.
     */
    int lineChars;
    int lineIndex;
    int charIndex;
    int currentChar;
    /**
     * drawWrappedText also uses this as the centring flag (0 or 1) for the line being built.
     */
    int enemyCount;
    /**
     * drawWrappedText also uses this as the current line's width in 7-pixel units.
     */
    int hitCount;
    /**
     * Step 90 of advanceStage clears the first 32 entries, so the array must hold at least 32.
     */
    byte[] eventFlags;
    int screenWidth;
    int screenHeight;
    /**
     * Loading step selector for advanceStage, and the animation tick for the power-bar marker and
     * the panel blink.
     */
    int frameCounter;
    boolean[] flags;
    int[] menuData;
    /**
     * Frame delay chosen by game.newFlag when a stage starts: 0 gives 120, 1 gives 60 and 2 gives
     * 30. Any other index would go out of range.
     */
    int[] delays = {120, 60, 30};
    boolean paused;
    int chargeTime;
    byte chargeLevel;
    int camX;
    int boardHeight;
    int bossHp;
    int boardWidth;
    int bossY2;
    int bossPhase;
    int[] itemIds;
    /**
     * Number of filled power-bar segments, capped at 47.
     */
    int fadeLevel;
    /**
     * Vertical shift for drawPanelFrame. Half of it is added to every y coordinate there.
     */
    int offsetY;
    boolean active;
    boolean stageFlag;
    int animStep;
    int invulnTimer;
    int[] entities;
    boolean bossKilled;
    byte dead;
    int bonusCount = 0;
    int comboCount = 0;
    int stageIndex;
    /**
     * effectTimers and effectValues are both sized 32. loadMonsterImages clears the 32 timers at
     * step 72.
     */
    byte[] effectTimers = new byte[32];
    int[] effectValues = new int[32];
    int followX;
    int followY;
    int aimTick = 0;
    int phaseTimer;
    int repeatCount = 0;
    Image[] bossImages;
    boolean finished;
    boolean drawn;
    boolean firstFrame = true;
    int waitTicks = 0;
    int[] routeData;
    int[] spawnData;
    int[] waveData;
    boolean attackDone;
    byte modeFlag;

    // Loads one resource step per tick of the loading counter and starts the stage once it is done.
    public void advanceStage() {
        // Each load step runs only on the call where frameCounter equals its value exactly, so a
        // value that is skipped skips its step. No step matches 50, 20, 35 or 40 in every stage.
        int row;
        // Input stays off for the whole load and is only turned back on at completion.
        game.enabled = false;
        switch (frameCounter) {
            case 5:
            case 10:
            case 15:
            case 20:
            case 25:
            case 30:
            case 35:
            case 40:
            case 45:
                // The nine stage-image steps are skipped for stage numbers 9 and 5001, but
                // actionTimers[0] is still reset at each of them.
                row = game.stateArray[1];
                if (row != 9 && row != 5001) loadStageImages(frameCounter);
                actionTimers[0] = 0;
                break;
            // Map tiles come before the layout step. Each stage allocates its tile array at step
            // 55 and fills it at 60 and 65.
            case 50:
            case 55:
            case 60:
            case 65:
                loadMapTiles(frameCounter);
                break;
            // loadLevel must run before step 72. At 72, loadMonsterImages allocates the monster
            // arrays that steps 75 to 85 fill in.
            case 70:
                loadLevel();
                break;
            case 72:
            case 75:
            case 80:
            case 85:
                loadMonsterImages(frameCounter);
                break;
            // Clears the same 32 event flags each time a stage is loaded.
            case 90:
                for(row = 0; row < 32; ++row)
                    eventFlags[row] = 0;
                break;

        }
        // Completion is reached once frameCounter exceeds 100, since 101 × 3 = 303 > 300.
        if (frameCounter * 3 > 300) {
            ((GameMidlet)game).setFrameDelay(delays[game.newFlag]);
            game.stateArray[0] = 1;
            // Each stage starts with a random charge level from randomInRange(0, 15).
            chargeLevel = (byte)randomInRange(0, 15);
            bossKilled = false;
            // Drops every menu and power-bar image in game.sprites before System.gc, freeing that
            // memory for play.
            for(row = 0; row < game.sprites.length; ++row)
                if(game.sprites[row] != null) game.sprites[row] = null;
            attackDone = false;
            loadWaveTable(game.stateArray[1]);
            // Sets frameCounter back to 50 once loading has finished.
            frameCounter = 50;
            System.gc();
            phaseTimer = 0;
            game.backRequested = false;
            game.exitRequested = false;
            game.enabled = true;
        }
    }

    /**
     * Prepares the loading screen. The images loaded here are the ones drawPowerBar draws and
     * advanceStage later discards.
     */
    void initMenu() {
        menuData = new int[11];
        // The "menu" images start at slot 1 of game.sprites. drawPowerBar draws slots 1, 2 and 3
        // as the bar's base, frame and fill.
        game.loadImages(game.sprites, 1, "menu", 6, 8);
        // The "hero" images start at slot 4. drawPowerBar cycles slots 4, 5 and 6 as the moving
        // marker.
        game.loadImages(game.sprites, 4, "hero", 15, 17);
        this.frameCounter = 0;
        ((GameMidlet)game).setFrameDelay(30);
        this.finished = false;
        game.lastFrame = 0;
        game.musicOn = false;

        // The bar starts empty, so the fill grows from zero on the first drawPowerBar call.
        this.fadeLevel = 0;
    }

    /**
     * Draws the text, breaking lines at the wrap width and at ';'; a '|' centres the current line.
     *
     * @param graphics  render target
     * @param textX    text origin x
     * @param textY    text origin y
     * @param width    wrap width
     * @param lineStep vertical line step
     */
    void drawWrappedText(Graphics graphics, int textX, int textY, int width, int lineStep) {
        // Width is estimated at 7 pixels per unit, with one unit per plain character. Empty text
        // skips the loop and draws an empty string.
        lineChars = 0;
        lineIndex = 0;
        hitCount = 0;
        charIndex = 0;
        while(charIndex < text.length()) {
            currentChar = text.charAt(charIndex);
            // Wraps before the current character would reach the wrap width. With width 140, 19
            // units fit, because (19 + 1) × 7 = 140 triggers the wrap. The current character then
            // starts the next line.
            if((hitCount + 1) * 7 >= width) {
                line = text.substring(charIndex - lineChars, charIndex);
                // The centring offset is enemyCount × (width − used pixels) / 2. For width 140 and
                // 10 units, (140 − 70) / 2 = 35 pixels when centred, or 0 when not. The anchor
                // 16|4 is top-left.
                graphics.drawString(line, textX + enemyCount * (width - hitCount * 7) / 2, textY + lineIndex * lineStep, 16 | 4);
                ++lineIndex;
                lineChars = 0;
                hitCount = 0;
                enemyCount = 0;
            }
            if((currentChar & 0x80) == 1) {
                ++lineChars;
                hitCount += 2;
            } else if(currentChar == 59) {
                line = text.substring(charIndex - lineChars, charIndex);
                graphics.drawString(line, textX + enemyCount * (width - hitCount * 7) / 2, textY + lineIndex * lineStep, 4 | 16);
                ++lineIndex;
                lineChars = 0;
                hitCount = 0;
                enemyCount = 0;
            } else if(currentChar == 124) {
                enemyCount = 1;
            } else {
                ++lineChars;
                ++hitCount;
            }
            ++charIndex;
        }
        // Draws whatever is left after the last wrap or ';', using the same centring rule.
        line = text.substring(charIndex - lineChars, charIndex);
        graphics.drawString(line, textX + enemyCount * (width - hitCount * 7) / 2, textY + lineIndex * lineStep, 4 | 16);
    }

    /**
     * Draws one loading-screen frame and then runs one loading step. Because of this, the loading
     * only moves forward while this method is being called.
     */
    void drawPowerBar(Graphics g) {
        updateDialog();
        clearScreen2(g);
        g.drawImage(game.sprites[1], screenWidth / 2, this.screenHeight - 20, 1 | 16);
        g.drawImage(game.sprites[3], screenWidth / 2, this.screenHeight - 40, 1 | 16);
        // Draws the bar's left cap. The bar's left edge is the screen centre minus half the width
        // of the frame image in game.sprites[3].
        game.drawAnchored(g, game.sprites[2], screenWidth / 2 - game.sprites[3].getWidth() / 2, this.screenHeight - 40, 0, 0, 2, 8, 0, 0);
        // Each filled segment is 4 pixels wide and starts 2 pixels in from the bar's left edge.
        // For example, with fadeLevel 10 the segments cover x offsets 2 to 41.
        for(int i = 0; i < fadeLevel; ++i) {
            game.drawAnchored(g, game.sprites[2], screenWidth / 2 - game.sprites[3].getWidth() / 2 + 2 + 4 * i, this.screenHeight - 40, 2, 0, 4, 8, 0, 0);
        }
        // The right cap appears only once the bar is full at 47 segments.
        if(fadeLevel >= 47) game.drawAnchored(g, game.sprites[2], screenWidth / 2 + game.sprites[3].getWidth() / 2 - 4, this.screenHeight - 40, 5, 0, 4, 8, 0, 0);
        // The marker rides the fill edge and cycles through slots 4 to 6 as frameCounter mod 3
        // goes 0, 1, 2. It is anchored at its centre (1|2).
        g.drawImage(game.sprites[frameCounter % 3 + 4], screenWidth / 2 - game.sprites[3].getWidth() / 2 + 2 + 4 * fadeLevel, this.screenHeight - 40, 1 | 2);
        // The fill grows by one segment on every even frameCounter value.
        if(frameCounter % 2 == 0) ++fadeLevel;
        if(fadeLevel >= 47) fadeLevel = 47;
        phase = 0;
        // The load step runs after drawing, so the frame shown is from before this step's work.
        advanceStage();
    }

    /**
     * Does nothing while paused. Otherwise it restarts chargeTime and fires effect 15 with value
     * 3.
     */
    void startCountdown() {
        if(paused) return;
        chargeTime = 0;
        triggerEffect(15, 3);
    }

    /**
     * The parameter is the load step value from advanceStage. Steps 10, 15, 25 and 45 depend on
     * each other: step 10 allocates the arrays that the later steps load into.
     */
    void loadStageImages(int row) {
        switch(row) {
            case 5:
                resetChoice();
                allocateEffects();
                break;
            case 10:
                // The 25 enemy slots take hero images 0–3 and 4–7 at step 15 and 8–24 at step 25.
                // The 46 background slots take item images 0–45 at step 45.
                enemyImages = new Image[25];
                bossImages2 = new Image[6];
                bgImages = new Image[46];
                break;
            case 15:
                game.loadImages(enemyImages, 0, "hero", 0, 3);
                game.loadImages(enemyImages, 4, "hero", 4, 7);
                break;
            case 25:
                game.loadImages(enemyImages, 8, "hero", 8, 24);
                break;
            case 30:
                // If shoot.png fails to load, the exception is ignored and bossImages2[5] stays
                // null.
                try {
                    bossImages2[5] = Image.createImage("/res/shoot.png");
                } catch(Exception e) {
                }
                bulletImages3 = new Image[8][20];
                System.gc();
                break;
            case 45:
                game.loadImages(bgImages, 0, "item", 0, 45);
                break;
            // Step 100 is not one of advanceStage's steps. It empties enemy slots 0–3 and reloads
            // hero images 4–7.
            case 100:
                for(int i = 0; i < 4; ++i) enemyImages[i] = null;
                game.loadImages(enemyImages, 4, "hero", 4, 7);
                break;

        }
    }

    /**
     * Loads enemy and boss images per stage from game.stateArray[1]. Where game.stateArray[6]
     * selects variant 1, the variant's loads do not check frame, so they repeat on every call.
     */
    void loadMonsterImages(int frame) {
        this.drawn = false;
        // Step 72 resets the per-stage effect state and allocates a 14×10 monster array. Several
        // stages allocate a fresh array again at step 75, and their later steps fill that one.
        if(frame == 72) {
            for(int i = 0; i < 32; ++i) effectTimers[i] = 0;
            repeatCount = 0;
            // bulletImages2 is never allocated here, so it must already exist. Its images load
            // only once, while slot 0 is still empty.
            if(bulletImages2[0] == null) game.loadImages(bulletImages2, 0, "mShoot", 0, 25);
            initObjects();
            monsterImages = new Image[14][10];
        }

        // game.stateArray[6] is cleared by most layout resets, and loadLevel runs at step 70. So
        // for those stages, variant 0 is what these steps see.
        switch(game.stateArray[1]) {
            case 0:
                switch(frame) {
                    case 75:
                        game.loadImages(monsterImages[10], 0, "mon1", 0, 2);
                        game.loadImages(monsterImages[0], 0, "mon1", 0, 2);
                        bossImages = new Image[19];
                        game.loadImages(bossImages, 0, "boss1", 0, 18);
                        initBossStage();
                        break;
                    case 80:
                        game.loadImages(monsterImages[2], 0, "mon3", 0, 2);
                        break;
                    case 85:
                        game.loadImages(monsterImages[3], 0, "mon4", 0, 1);
                        break;

                }
                break;
            case 1:
                if(game.stateArray[6] == 0) {
                    switch(frame) {
                        case 75:
                            monsterImages = new Image[14][10];
                            game.loadImages(monsterImages[1], 0, "mon2", 0, 2);
                            break;
                        case 80:
                            game.loadImages(monsterImages[5], 0, "mon6", 0, 4);
                            bossImages = new Image[5];
                            game.loadImages(bossImages, 0, "boss8", 0, 4);
                            resetStage2();
                            break;
                        case 85:
                            game.loadImages(monsterImages[12], 0, "mon13", 0, 0);
                            break;

                    }
                } else if(game.stateArray[6] == 1) {
                    game.loadImages(monsterImages[0], 0, "mon1", 0, 2);
                    game.loadImages(monsterImages[2], 0, "mon3", 0, 2);
                    game.loadImages(monsterImages[5], 0, "mon6", 0, 4);
                }
                break;
            case 2:
                if(game.stateArray[6] == 0) {
                    switch(frame) {
                        case 75:
                            monsterImages = new Image[14][10];
                            game.loadImages(monsterImages[1], 0, "mon2", 0, 2);
                            break;
                        case 80:
                            game.loadImages(monsterImages[3], 0, "mon4", 0, 1);
                            break;
                        case 85:
                            game.loadImages(monsterImages[12], 0, "mon13", 0, 0);
                            break;

                    }
                } else if(game.stateArray[6] == 1) {
                    // Allocates 18 rows so that rows 13 to 16 fit. A 14-row array would end at row
                    // 13.
                    monsterImages = new Image[18][10];
                    game.loadImages(monsterImages[13], 0, "mon14", 0, 1);
                    game.loadImages(monsterImages[14], 0, "mon15", 0, 1);
                    game.loadImages(monsterImages[15], 0, "mon16", 0, 3);
                    game.loadImages(monsterImages[16], 0, "mon17", 0, 1);
                }
                break;
            case 3:
                if(game.stateArray[6] == 0) {
                    switch(frame) {
                        case 75:
                            monsterImages = new Image[14][10];
                            game.loadImages(monsterImages[1], 0, "mon2", 0, 2);
                            game.loadImages(monsterImages[3], 0, "mon4", 0, 1);
                            break;
                        case 80:
                            game.loadImages(monsterImages[2], 0, "mon3", 0, 2);
                            // The 16 boss slots are filled as follows: boss3 0–4 at slots 0–4,
                            // boss3 5–6 at slots 14–15, and at step 85 boss4 5–10 at slots 5–10.
                            bossImages = new Image[16];
                            game.loadImages(bossImages, 0, "boss3", 0, 4);
                            game.loadImages(bossImages, 14, "boss3", 5, 6);
                            break;
                        case 85:
                            game.loadImages(bossImages, 5, "boss4", 5, 10);
                            initLevel();
                            break;

                    }
                } else if(game.stateArray[6] == 1) {
                    game.loadImages(monsterImages[1], 0, "mon2", 0, 2);
                    game.loadImages(monsterImages[3], 0, "mon4", 0, 1);
                    game.loadImages(monsterImages[2], 0, "mon3", 0, 2);
                    game.loadImages(monsterImages[4], 0, "mon5", 0, 1);
                }
                break;
            case 4:
                switch(frame) {
                    case 75:
                        monsterImages = new Image[14][10];
                        game.loadImages(monsterImages[0], 0, "mon1", 0, 2);
                        game.loadImages(monsterImages[3], 0, "mon4", 0, 1);
                        break;
                    case 80:
                        game.loadImages(monsterImages[2], 0, "mon3", 0, 2);
                        break;
                    case 85:
                        game.loadImages(monsterImages[5], 0, "mon6", 0, 4);
                        break;

                }
                break;
            case 5:
                switch(frame) {
                    case 75:
                        monsterImages = new Image[14][10];
                        game.loadImages(monsterImages[0], 0, "mon1", 0, 2);
                        break;
                    case 80:
                        game.loadImages(monsterImages[2], 0, "mon3", 0, 2);
                        game.loadImages(monsterImages[3], 0, "mon4", 0, 1);
                        break;

                }
                break;
            case 6:
            case 12:
                switch(frame) {
                    case 75:
                        monsterImages = new Image[14][10];
                        game.loadImages(monsterImages[0], 0, "mon1", 0, 2);
                        game.loadImages(monsterImages[2], 0, "mon3", 0, 2);
                        break;
                    case 80:
                        game.loadImages(monsterImages[3], 0, "mon4", 0, 1);
                        // Stages 6 and 12 share their monster loads. Only the boss differs: stage
                        // 12 uses boss5 and its own init, while stage 6 uses boss4 and initLevel.
                        if(game.stateArray[1] == 12) {
                            bossImages = new Image[7];
                            game.loadImages(bossImages, 0, "boss5", 0, 6);
                            initBoss5Stage();
                        } else {
                            // Seven slots hold boss4 images 0–4 from slot 0 and 11–12 from slot 5.
                            bossImages = new Image[7];
                            game.loadImages(bossImages, 0, "boss4", 0, 4);
                            game.loadImages(bossImages, 5, "boss4", 11, 12);
                            initLevel();
                        }
                        break;
                    case 85:
                        game.loadImages(monsterImages[9], 0, "mon10", 0, 3);
                        break;
                    // Step 100 is not reached from advanceStage. It rebuilds the monster set with
                    // mon4, mon2 and mon10 and resets the objects.
                    case 100:
                        initObjects();
                        repeatCount = 0;
                        monsterImages = new Image[14][10];
                        game.loadImages(monsterImages[3], 0, "mon4", 0, 1);
                        game.loadImages(monsterImages[1], 0, "mon2", 0, 2);
                        game.loadImages(monsterImages[9], 0, "mon10", 0, 3);
                        break;

                }
                break;
            // Stage 502 does all of its loads on every call, whatever the frame.
            case 502:
                monsterImages = new Image[18][10];
                game.loadImages(monsterImages[13], 0, "mon14", 0, 1);
                game.loadImages(monsterImages[14], 0, "mon15", 0, 1);
                game.loadImages(monsterImages[15], 0, "mon16", 0, 3);
                game.loadImages(monsterImages[16], 0, "mon17", 0, 1);
                game.loadImages(monsterImages[4], 0, "mon5", 0, 1);
                break;

        }

    }

    /**
     * The parameter is the load step (55, 60 or 65). Step 55 allocates this.sprites at the size
     * the stage needs, and steps 60 and 65 fill more of it.
     */
    void loadMapTiles(int row) {
        switch(game.stateArray[1]) {
            case 0:
                switch(row) {
                    case 55:
                        // Eight slots take map images 36–39 at slot 0, 48–50 at slot 4 and 89 at
                        // slot 7.
                        this.sprites = new Image[8];
                        game.loadImages(sprites, 0, "map", 36, 39);
                        break;
                    case 60:
                        game.loadImages(sprites, 4, "map", 48, 50);
                        break;
                    case 65:
                        game.loadImages(sprites, 7, "map", 89, 89);
                        break;
                }
                break;
            case 1:
                if(game.stateArray[6] == 0) {
                    switch(row) {
                        case 55:
                            this.sprites = new Image[13];
                            game.loadImages(sprites, 0, "map", 46, 47);
                            game.loadImages(sprites, 2, "map", 52, 52);
                            break;
                        case 60:
                            game.loadImages(sprites, 3, "map", 54, 54);
                            game.loadImages(sprites, 4, "map", 68, 69);
                            break;
                        case 65:
                            game.loadImages(sprites, 7, "map", 100, 100);
                            break;
                    }
                } else if(game.stateArray[6] == 1) {
                    clearImages2();
                    this.sprites = new Image[9];
                    game.loadImages(sprites, 0, "map", 42, 43);
                    game.loadImages(sprites, 2, "map", 10, 10);
                    game.loadImages(sprites, 4, "map", 44, 44);
                    game.loadImages(sprites, 5, "map", 98, 98);
                    game.loadImages(sprites, 7, "map", 2, 2);
                    game.loadImages(sprites, 8, "map", 1, 1);
                }
                break;
            // Stage 2 has no step 65. Slots 2 and 3 are filled at step 60, between the two ranges
            // loaded at 55.
            case 2:
                switch(row) {
                    case 55:
                        this.sprites = new Image[15];
                        game.loadImages(sprites, 0, "map", 46, 47);
                        game.loadImages(sprites, 4, "map", 103, 105);
                        break;
                    case 60:
                        game.loadImages(sprites, 2, "map", 52, 52);
                        game.loadImages(sprites, 3, "map", 55, 55);
                        break;

                }
                break;
            case 3:
                switch(row) {
                    case 55:
                        this.sprites = new Image[23];
                        game.loadImages(sprites, 0, "map", 41, 41);
                        game.loadImages(sprites, 4, "map", 52, 52);
                        break;
                    case 60:
                        game.loadImages(sprites, 1, "map", 45, 47);
                        break;
                    case 65:
                        game.loadImages(sprites, 5, "map", 70, 87);
                        break;
                }
                break;
            case 4:
                switch(row) {
                    case 55:
                        this.sprites = new Image[4];
                        game.loadImages(sprites, 0, "map", 110, 110);
                        game.loadImages(sprites, 1, "map", 111, 111);
                        break;
                    case 60:
                        game.loadImages(sprites, 2, "map", 112, 112);
                        break;
                    case 65:
                        game.loadImages(sprites, 3, "map", 113, 113);
                        break;

                }
                break;
            case 5:
                switch(row) {
                    case 55:
                        System.gc();
                        this.sprites = new Image[31];
                        game.loadImages(sprites, 0, "map", 10, 11);
                        game.loadImages(sprites, 2, "map", 21, 22);
                        break;
                    case 60:
                        game.loadImages(sprites, 4, "map", 31, 33);
                        game.loadImages(sprites, 7, "map", 43, 44);
                        break;
                    case 65:
                        game.loadImages(sprites, 21, "map", 34, 34);
                        game.loadImages(sprites, 22, "map", 96, 98);
                        break;
                }
                break;
            case 6:
                switch(row) {
                    case 55:
                        this.sprites = new Image[6];
                        game.loadImages(sprites, 0, "map", 37, 39);
                        break;
                    case 60:
                        game.loadImages(sprites, 3, "map", 41, 41);
                        game.loadImages(sprites, 5, "map", 51, 51);
                        break;
                    case 65:
                        game.loadImages(sprites, 4, "map", 45, 45);
                        break;

                }
                break;
            case 12:
            case 5001:
                switch(row) {
                    case 55:
                        this.sprites = new Image[13];
                        game.loadImages(sprites, 0, "map", 56, 58);
                        game.loadImages(sprites, 4, "map", 61, 61);
                        break;
                    case 60:
                        game.loadImages(sprites, 6, "map", 64, 67);
                        game.loadImages(sprites, 10, "map", 90, 90);
                        break;
                    case 65:
                        if(game.stateArray[1] == 12) {
                            game.loadImages(sprites, 11, "map", 70, 70);
                            game.loadImages(sprites, 12, "map", 72, 72);
                        }
                        break;

                }
                break;
            // Stage 502 does not allocate, so this.sprites must already hold at least 31 slots,
            // since the last range fills slots 27 to 30.
            case 502:
                game.loadImages(sprites, 2, "map", 21, 21);
                game.loadImages(sprites, 15, "map", 13, 13);
                game.loadImages(sprites, 16, "map", 7, 7);
                game.loadImages(sprites, 17, "map", 8, 9);
                game.loadImages(sprites, 25, "map", 0, 0);
                game.loadImages(sprites, 26, "map", 88, 88);
                game.loadImages(sprites, 27, "map", 3, 6);
                break;
            // Stage 2001 loads all three tiles at step 55 and ignores the other steps.
            case 2001:
                if(row == 55) {
                    this.sprites = new Image[3];
                    game.loadImages(sprites, 0, "map", 93, 95);
                }
                break;
            case 4001:
                switch(row) {
                    case 55:
                        this.sprites = new Image[31];
                        game.loadImages(sprites, 0, "map", 7, 9);
                        game.loadImages(sprites, 3, "map", 13, 13);
                        game.loadImages(sprites, 4, "map", 21, 21);
                        break;
                    case 60:
                        game.loadImages(sprites, 21, "map", 34, 34);
                        game.loadImages(sprites, 22, "map", 96, 98);
                        game.loadImages(sprites, 25, "map", 0, 0);
                        break;
                    case 65:
                        game.loadImages(sprites, 26, "map", 88, 88);
                        game.loadImages(sprites, 27, "map", 3, 6);
                        break;
                }
                break;
        }

    }

    /**
     * Each resetLayout method sets up one stage's board size and starting position, and allocates
     * that stage's entity and item arrays. playerY is half the screen height, taken with >> 1.
     */
    void resetLayout3() {
        entities = new int[12];
        itemIds = new int[3];
        camX = 0;
        boardHeight = 240;
        bossHp = 0;
        boardWidth = 240;
        playerY = screenHeight >> 1;
        playerX = 16;
        scrollY = 60;
        animStep = 0;
        active = false;
    }

    /**
     * Stage 5 also resets the boss and battle counters, and sets invulnTimer and bossPhase to 240.
     */
    void resetLayout5() {
        bossKilled = false;
        this.scrollY = 0;
        battleTimer = 0;
        invulnTimer = 240;
        entities = new int[9];
        itemIds = new int[3];
        camX = 0;
        boardHeight = 240;
        bossHp = 0;
        boardWidth = 295;
        bossY2 = 0;
        bossPhase = 240;
        dead = 0;
        playerY = screenHeight >> 1;
        playerX = 16;
    }

    void resetLayout2() {
        itemIds = new int[3];
        entities = new int[17];
        camX = 0;
        boardHeight = 240;
        playerY = screenHeight >> 1;
        playerX = 16;
        scrollY = 60;
    }

    /**
     * Stage 0 starts the player further right (x 36) on a 256 × 268 board. It also clears the
     * variant selector game.stateArray[6].
     */
    void resetLayout0() {
        game.stateArray[6] = 0;
        itemIds = new int[3];
        entities = new int[4];
        camX = 0;
        boardHeight = 268;
        bossHp = 0;
        boardWidth = 256;
        playerY = screenHeight >> 1;
        playerX = 36;
        scrollY = 10;
    }

    void resetLayout1() {
        this.entities = new int[9];
        playerY = screenHeight >> 1;
        itemIds = new int[5];
        scrollY = 10;
        playerX = 16;
        camX = 0;
        boardHeight = 240;
        game.stateArray[6] = 0;
    }

    void resetLayout4() {
        entities = new int[11];
        itemIds = new int[3];
        camX = 0;
        boardHeight = 256;
        bossHp = 0;
        boardWidth = 352;
        playerX = 16;
        playerY = screenHeight >> 1;
        scrollY = 10;
        game.stateArray[6] = 0;
    }

    void resetLayout12() {
        camX = 0;
        boardHeight = 240;
        bossHp = 0;
        playerY = screenHeight >> 1;
        playerX = 16;
        game.stateArray[6] = 0;
    }

    void resetLayout502() {
        camX = 0;
        boardHeight = 240;
        bossPhase = 240;
        bossY2 = 0;
        playerX = 16;
        this.playerY = screenHeight >> 1;
    }

    /**
     * Runs at load step 70, after the map tiles and before the monster images. It picks the layout
     * by the stage number in game.stateArray[1].
     */
    void loadLevel() {
        // The follow point is taken from playerX and playerY before the layout reset below changes
        // them, so it starts from the previous position.
        followX = playerX - 5;
        followY = playerY - 30;
        aimTick = 0;
        // Loads a fresh 52-slot UI array with images 0–34 and 43.
        uiImages = new Image[52];
        firstFrame = true;
        if(uiImages[0] == null) {
            game.loadImages(uiImages, 0, "ui", 0, 34);
            game.loadImages(uiImages, 43, "ui", 43, 43);
        }
        // Stage numbers without a case here, such as 9, 2001 and 4001, keep the previous layout
        // values.
        switch(game.stateArray[1]) {
            case 0:
                resetLayout0();
                break;
            case 1:
                resetLayout1();
                break;
            case 2:
                resetLayout2();
                break;
            case 3:
                resetLayout3();
                break;
            case 4:
                resetLayout4();
                break;
            case 5:
                resetLayout5();
                break;
            case 6:
                resetLayout6();
                break;
            case 12:
            case 5001:
                resetLayout12();
                break;
            case 502:
                resetLayout502();
                break;

        }

    }

    void resetLayout6() {
        this.entities = new int[5];
        camX = 0;
        this.boardHeight = 240;
        bossHp = 0;
        this.boardWidth = 240;
        playerY = 130;
        playerX = 16;
        itemIds = new int[3];
        game.stateArray[6] = 0;
    }

    /**
     * Draws one of six panel scenes from game.sprites into a 140 × 140 window. When the panel's
     * flag is false, an extra overlay image is drawn.
     */
    void drawPanelFrame(Graphics g, int panel) {
        // Everything drawn here is clipped to the window at x 50, with y shifted down by half of
        // offsetY. For example, offsetY 20 moves it to y 70.
        g.setClip(50, 60 + offsetY / 2, 140, 140);
        switch(panel) {
            case 0:
                // The 124 × 145 fill is taller than the clip, so it is cut at 140 pixels.
                g.setColor(8878937);
                g.fillRect(60, 60 + offsetY / 2, 124, 145);
                g.drawImage(this.game.sprites[31], 0, 110 + offsetY / 2, 0);
                g.drawImage(this.game.sprites[32], 50, 158 + offsetY / 2, 0);
                g.drawImage(this.game.sprites[32], 112, 160 + offsetY / 2, 0);
                if(!this.flags[panel]) g.drawImage(this.game.sprites[33], 74, 56 + offsetY / 2, 0);
                break;
            case 1:
                g.drawImage(this.game.sprites[34], this.screenWidth >> 1, this.screenHeight >> 1, 1 | 2);
                if(!this.flags[panel]) g.drawImage(this.game.sprites[35], 62, 72 + offsetY / 2, 0);
                break;
            case 2:
                g.drawImage(this.game.sprites[37], 0, 120 + offsetY / 2, 0);
                if(!this.flags[panel]) g.drawImage(this.game.sprites[33], 74, 56 + offsetY / 2, 0);
                break;
            case 3:
                g.drawImage(this.game.sprites[41], 0, 70 + offsetY / 2, 0);
                g.drawImage(this.game.sprites[40], 0, 99 + offsetY / 2, 0);
                if(!this.flags[panel]) g.drawImage(this.game.sprites[42], 74, 56 + offsetY / 2, 0);
                break;
            case 4:
                g.setColor(10040064);
                g.fillRect(60, 60 + offsetY / 2, 124, 145);
                g.drawImage(this.game.sprites[43], 0, 99 + offsetY / 2, 0);
                g.drawImage(this.game.sprites[44], 0, 140 + offsetY / 2, 0);
                if(!this.flags[panel]) g.drawImage(this.game.sprites[45], 89, 76 + offsetY / 2, 0);
                break;
            case 5:
                for(int i = 0; i < 4; ++i) g.drawImage(game.sprites[38], 0, 60 + i * game.sprites[38].getHeight() + offsetY / 2, 0);
                if(!flags[panel]) g.drawImage(game.sprites[39], 65, 72 + offsetY / 2, 0);
                break;
        }
        if(flags[panel]) {

        }
        // The centred blink image shows on every fifth frameCounter value, and only for panels
        // whose flag is false.
        if(frameCounter % 5 == 0 && !flags[panel]) {
            g.drawImage(game.sprites[36], screenWidth >> 1, this.screenHeight >> 1, 1 | 2);
        }
        // Restores the full-screen clip so that later drawing is not confined to the panel window.
        g.setClip(0, 0, screenWidth, screenHeight);
    }

}
