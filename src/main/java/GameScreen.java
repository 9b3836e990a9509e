/*
 * Runs the title menu of a MIDP game. update() loops frame by frame until a menu choice sets a
 * target scene. paint() draws whichever sub-screen subScreen names, or else the main menu driven
 * by screenState. Key presses land in pendingCommand through onKeyPressed, and each paint handler
 * reads that code and then zeroes it. The options, help, ranking and publisher screens share the
 * scroll panel from drawScrollMenu, which opens while scrollDirection is positive and hands
 * control back to subScreen 7 once it has fully closed. Sprites, records, sound and settings all
 * live on the shared MainMid instance.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One Scene instance serves both as the frame loop, through update, and as the painter, through
 * paint. The two share state only through the fields below.
 */
public class GameScreen extends Scene {
    private MainMid midlet;
    private Canvas canvas;
    /**
     * Holds -1 while the menu runs. launchSelection sets 2 or 3, and update returns that value to
     * end the scene.
     */
    private int targetScene;
    /**
     * Set by initialize and onShow so that the next main-menu paint clears the screen once.
     */
    private boolean clearPending;
    /**
     * Set by the code here to 100 (images not loaded yet), 0 (first menu frame), 2 (menu takes
     * input) or 1 (launching a choice). At 200, update skips its counters while paint still
     * advances tickCount.
     */
    private int screenState;
    /**
     * setScreenState copies the old screenState here before overwriting it.
     */
    private int prevScreenState;
    /**
     * Main-menu row, 0 to 7 with wrap-around. Row 1 is stepped over while no save exists.
     */
    private int selectedIndex;
    /**
     * Counts frames and wraps at 100000, so it never overflows.
     */
    private int frameCounter;
    boolean gameStarting;
    int slideOffset = -180;
    Font font;
    private InputStream resourceStream;
    /**
     * Frame counter that wraps after 5000. animFrame advances on its even values, and the options
     * cursor phase advances on multiples of 3.
     */
    int tickCount;
    /**
     * Set to 1 only when opening a resource throws.
     */
    private int loadError;
    int menuMode;
    int dirtyFlags;
    Image portalLabel;
    int yOffset;
    /**
     * Chooses what paint draws: 1 portal, 2 options, 3 help, 4 blank, 5 ranking, 8 publisher, 102
     * exit confirm. Anything else draws the main menu.
     */
    byte subScreen;
    /**
     * Number of scroll-panel segments, clamped to 1..7. At 7 the panel counts as fully open.
     */
    int scrollLength;
    /**
     * Added to scrollLength on each frame: +1 opens the panel, -1 closes it.
     */
    int scrollDirection;
    int pendingAction;
    /**
     * While true, the menu draws the delete-save box and handleSelection reacts only to the two
     * soft keys.
     */
    boolean showConfirm = false;
    /**
     * Drives the main-menu cursor wobble. Resets to 0 once it passes 5000.
     */
    int animFrame = 0;
    /**
     * Set false by soft-left on the portal screen or the second exit stage. update then shuts the
     * MIDlet down on its next pass.
     */
    public boolean running = true;
    int titleOffset = 5;
    /**
     * Options row: 1 for sound, 2 for speed.
     */
    int optionSelection;
    int animTick = -4;
    /**
     * Advances on every third tick and selects the options cursor frame and its bob direction.
     */
    int animPhase = 0;
    /**
     * Zero-based page shared by the help and publisher screens. Help and publisher both reset it
     * on close, and opening help sets it to 0.
     */
    int pageIndex = 0;
    /**
     * Lines per page. The last page index is (length - 1) / 6, so 13 lines give pages 0, 1 and 2.
     */
    int itemsPerPage = 6;
    boolean rankingLoaded;
    Image hintImage;
    Image[] hintImages;
    /**
     * Key code of the most recent press. 0 means no key waiting.
     */
    int pendingCommand;

    static final int STATE_IDLE = 0;
    static final int STATE_ACTIVE = 1;

    /**
     * 0 shows the first exit question; 1 shows the exit prompt image with its own pair of buttons.
     */
    int exitStage;
    Image exitPrompt;
    /**
     * Slots 0 to 3 hold the button images loaded from "00" to "03".
     */
    Image[] exitButtons = new Image[4];
    /**
     * The portal and exit screens use this fixed 240×320 size, not the canvas size.
     */
    int screenWidth = 240;
    int screenHeight = 320;

    /**
     * midlet and canvas stay null until update() runs initialize(). Every method that touches
     * midlet therefore depends on update() having started first.
     */
    public GameScreen() {
        midlet = null;
        canvas = null;
        selectedIndex = 0;
    }

    /**
     * Sets saveExists from whether a "save" record exists, then reads the record's first int into
     * stateArray[1]. It skips 8 booleans, 5 ints and 6 bytes of the layout. Any read failure,
     * including a missing record, is swallowed and leaves stateArray[0] unchanged.
     */
    void loadSaveData() {
        midlet.zoomStep = 14;
        // Monospace face, plain style, small size.
        font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // This first loadRecord call serves only as an existence test. The bytes are fetched again
        // inside the try block below.
        if (midlet.loadRecord("save") == null) {
            midlet.saveExists = false;
        } else {
            midlet.saveExists = true;
        }
        System.gc();
        // Each entry into the scene restarts the tick count.
        tickCount = 0;
        try {
            ByteArrayInputStream byteIn = new ByteArrayInputStream(midlet.loadRecord("save"));
            if (byteIn != null) {
                DataInputStream dataIn = new DataInputStream(byteIn);
                midlet.stateArray[1] = dataIn.readInt();
                for (int i = 0; i < 8; i++) {
                    dataIn.readBoolean();
                }
                dataIn.readInt();
                dataIn.readInt();
                dataIn.readInt();
                dataIn.readInt();
                dataIn.readInt();
                dataIn.read(new byte[6]);
                dataIn.close();
                byteIn.close();
                // Reached only after every field in the layout has been read without an exception.
                midlet.stateArray[0] = 0;
            } else {
                midlet.showResult = true;
                midlet.speedLevel = 1;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Nulls the stream only after close succeeds. If close throws, the field keeps the old stream.
     */
    public void closeResource() {
        if (resourceStream != null) {
            try {
                resourceStream.close();
                resourceStream = null;
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Closes any earlier stream first, so at most one resource stream is held. getResourceAsStream
     * returns null for a missing resource instead of throwing, so loadError records only thrown
     * failures.
     */
    public void openResource(String name) {
        closeResource();
        try {
            resourceStream = getClass().getResourceAsStream(new StringBuffer().append("/res/").append(name).toString());
        } catch (Exception ex) {
            ex.printStackTrace();
            loadError = 1;
        }
    }

    /**
     * Runs at the start of each update() call. The rest of the class relies on the wiring done
     * here.
     */
    private synchronized boolean initialize() {
        midlet = (MainMid) getEngine();
        canvas = midlet.getCanvas();
        // -1 keeps the targetScene >= 0 exit test in update from firing before the player has
        // chosen anything.
        targetScene = -1;
        clearPending = true;
        // A fresh 10-slot state array on every entry discards values left by earlier scenes.
        midlet.stateArray = new int[10];
        midlet.loadRanking();
        // State 100 makes the first paint load the menu images and draw nothing else.
        setScreenState(100);
        Display display = Display.getDisplay(midlet);
        // The canvas is made current only when another displayable is showing.
        if (display.getCurrent() != canvas) {
            display.setCurrent(canvas);
        }
        midlet.sprites = null;
        // Placeholder table. loadMenuImages replaces it with the 34-slot table on the first paint.
        midlet.sprites = new Image[6];
        System.gc();
        midlet.setFrameDelay(60);
        return true;
    }

    private void cleanup() {
    }

    private synchronized void setScreenState(int state) {
        prevScreenState = screenState;
        screenState = state;
    }

    /**
     * Fills the full midlet screen with black, which is colour 0.
     */
    private void clearScreen(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, midlet.getScreenWidth(), midlet.getScreenHeight());
    }

    /**
     * Draws one frame of the main menu: the background and its rotated copy, two centred panels,
     * the label of the selected row with a wing sprite on each side, zoom rings, and finally the
     * confirm box on top.
     */
    private void drawMenu(Graphics graphics) {
        dirtyFlags = 0;
        midlet.playMusic(1, true);
        int i = 0;
        clearScreen(graphics);
        midlet.drawSprite(graphics, 0, 0, 0, 16 | 4);
        midlet.drawRotated(graphics, midlet.sprites[0], 0, midlet.getScreenHeight(), 2, 32 | 4);
        midlet.drawSprite(graphics, 7, midlet.getScreenWidth() / 2, midlet.getScreenHeight() / 2, 1 | 2);
        midlet.drawSprite(graphics, 25, midlet.getScreenWidth() / 2, midlet.getScreenHeight() / 2, 1 | 2);
        // Four triples of (sprite step, x shift, y shift), picked by animFrame % 4 * 3. For
        // animFrame 5 the index is 3, giving sprite 27, x shift -4 and y shift -8.
        int[] offsets = {0, -4, -15, 1, -4, -8, 2, -3, -5, 1, -4, -8};
        int shake = 0;
        // The row label jitters through 0, -1, +1 as animFrame % 3 goes 0, 1, 2.
        if (animFrame % 3 == 1) {
            shake = -1;
        } else if (animFrame % 3 == 2) {
            shake = 1;
        }
        Image image = null;
        int extra = 0;
        // The chain below assigns a label for every row 0..7, so this early assignment is always
        // replaced.
        if (selectedIndex < 4) {
            image = midlet.sprites[selectedIndex + 1];
        }
        if (selectedIndex == 0) {
            image = midlet.sprites[selectedIndex + 1];
        } else if (selectedIndex == 1) {
            image = midlet.sprites[selectedIndex + 1];
        } else if (selectedIndex == 2) {
            // Loaded lazily on the first frame that shows row 2 and then kept. If loading fails
            // the field stays null and a later frame tries again.
            if (portalLabel == null) {
                try {
                    portalLabel = Image.createImage("/res/15.png");
                } catch (Exception ex) {
                }
            }
            image = portalLabel;
        } else if (selectedIndex == 3) {
            image = midlet.sprites[selectedIndex];
        } else if (selectedIndex == 4) {
            image = midlet.sprites[selectedIndex];
        } else if (selectedIndex == 5) {
            image = midlet.sprites[5];
            // Row 5 sits one pixel lower than the others.
            extra = 1;
        } else if (selectedIndex == 7) {
            image = midlet.sprites[6];
        } else if (selectedIndex == 6) {
            image = midlet.sprites[33];
        }
        // The shift binds looser than the minus sign, so half the height left over beside sprite
        // 25 is taken, then 5 is added. With height 320 and a 200-pixel sprite that gives 65, and
        // row 3 is drawn at 65 + 45 = 110.
        int baseY = (midlet.getScreenHeight() - midlet.sprites[25].getHeight() >> 1) + 5;
        // The right wing sits at x 120 plus half the label width. The left wing below uses 120
        // minus half the width, with the x shift mirrored.
        midlet.drawSprite(graphics, 26 + offsets[animFrame % 4 * 3], 120 + image.getWidth() / 2 + offsets[animFrame % 4 * 3 + 1],
                baseY + 15 * selectedIndex + shake + offsets[animFrame % 4 * 3 + 2] + extra, 0);
        midlet.drawRotated(graphics, midlet.sprites[26 + offsets[animFrame % 4 * 3]], 120 - image.getWidth() / 2 - offsets[animFrame % 4 * 3 + 1],
                baseY + 15 * selectedIndex + shake + offsets[animFrame % 4 * 3 + 2] + extra, 0, 16 | 8);
        // Anchor 1|2 centres the label on the screen's middle column, at the same y the wings use,
        // minus their animation offsets.
        graphics.drawImage(image, midlet.getScreenWidth() / 2, baseY + 15 * selectedIndex + shake + extra, 1 | 2);
        midlet.drawZoomRings(graphics, midlet.getScreenWidth() >> 1, midlet.getScreenHeight() >> 1, 1);
        // The box is drawn after everything else so it covers the menu. The yes/no labels sit over
        // the soft keys that handleSelection maps to delete (soft-left) and cancel (soft-right).
        if (showConfirm) {
            // "delete save and restart?" prompt
            graphics.setColor(0);
            graphics.fillRect(60, 80, 130, 90);
            graphics.setColor(255, 255, 255);
            graphics.drawString("是否删除存档", 65, 85, 0);
            graphics.drawString("重新开始游戏", 65, 105, 0);
            graphics.drawString("是              否", 65, 130, 0);
        }
    }

    /**
     * Builds the 34-slot sprite table the menus index into. Slots 8 to 10 are panel parts, 17 and
     * 18 panel buttons, 22 and 24 ranking art, 25 to 28 the menu panel and wings, 30 the options
     * panel, 12 and 13 the option labels, 15 and 16 the sound icons, 19 and 20 the speed markers.
     */
    private void loadMenuImages() {
        // On a 320-pixel screen this is 60, which lowers the panel buttons to y 274.
        yOffset = midlet.getScreenHeight() - 240 - 20;
        midlet.sprites = new Image[34];
        midlet.loadImages(midlet.sprites, 0, "title", 1, 1);
        midlet.loadImages(midlet.sprites, 1, "menu", 0, 5);
        midlet.loadImages(midlet.sprites, 7, "stageSel", 0, 0);
        midlet.loadImages(midlet.sprites, 8, "ui", 4, 17);
        midlet.loadImages(midlet.sprites, 22, "ui", 3, 3);
        midlet.loadImages(midlet.sprites, 23, "ui", 19, 20);
        midlet.loadImages(midlet.sprites, 25, "menu", 9, 12);
        midlet.loadImages(midlet.sprites, 30, "ui", 51, 51);
        midlet.loadImages(midlet.sprites, 31, "ui", 49, 50);
        midlet.loadImages(midlet.sprites, 33, "menu", 13, 13);
        menuMode = 0;
        optionSelection = 1;
        subScreen = 7;
        initUnused();
        // Moves to state 0 only when the title and first menu image both loaded. Otherwise
        // screenState stays 100, and the next paint tries the whole load again.
        if (midlet.sprites[0] != null && midlet.sprites[1] != null) {
            gameStarting = false;
            setScreenState(0);
            return;
        }
    }

    /**
     * Switches to state 2 before drawing, so only this first frame runs here and later frames take
     * input through updateMainMenu.
     */
    private void drawMainMenu(Graphics graphics) {
        setScreenState(2);
        drawMenu(graphics);
        midlet.drawTransition(graphics);
    }

    /**
     * Runs while screenState is 1. Until midlet.stepIn(4, 2) returns true it keeps drawing the
     * menu with the transition. After that it sets the next scene for the chosen row, and update
     * returns that scene on its next pass.
     */
    private void launchSelection(Graphics graphics) {
        if (midlet.stepIn(4, 2)) {
            // Row 0 and row 1 both enter scene 2 with sceneIndex 1. They differ in saveExists
            // (false or true) and in the starting stateArray[0] (100 or 109).
            if (selectedIndex == 0) {
                midlet.saveExists = false;
                midlet.sceneIndex = 1;
                targetScene = 2;
                // Drops every sprite reference so the menu images can be reclaimed before the game
                // scene loads its own.
                for (int i = 0; i < midlet.sprites.length; i++) {
                    if (midlet.sprites[i] != null) {
                        midlet.sprites[i] = null;
                    }
                }
                midlet.stateArray[0] = 100;
                midlet.startState = 0;
                midlet.pauseState = 0;
            } else if (selectedIndex == 1) {
                midlet.saveExists = true;
                midlet.sceneIndex = 1;
                targetScene = 2;
                for (int i = 0; i < midlet.sprites.length; i++) {
                    if (midlet.sprites[i] != null) {
                        midlet.sprites[i] = null;
                    }
                }
                midlet.stateArray[0] = 109;
                midlet.startState = 0;
                midlet.pauseState = 0;
            } else if (selectedIndex == 2) {
                midlet.pendingKey = 0;
                targetScene = 3;
                midlet.startState = 0;
                midlet.pauseState = 0;
            } else if (selectedIndex == 3) {
                midlet.sceneIndex = 0;
                targetScene = 2;
                midlet.startState = 0;
                midlet.pauseState = 0;
            }
            // Halves the frame delay that initialize set, then blanks this frame.
            midlet.setFrameDelay(30);
            graphics.setColor(0);
            graphics.fillRect(0, 0, midlet.getScreenWidth(), midlet.getScreenHeight());
        } else {
            drawMenu(graphics);
            midlet.drawTransition(graphics);
        }
    }

    private void updateMainMenu(Graphics graphics) {
        drawMenu(graphics);
        handleSelection(0);
    }

    /**
     * Handles one key for the main menu in one of three modes: the delete-save prompt, fire on a
     * row, or up/down navigation. The index argument is not read.
     */
    private void handleSelection(int index) {
        if (showConfirm) {
            // Soft-left confirms. The cached save bytes are written back, the save flags are
            // cleared, and launching starts.
            if (pendingCommand == MainMid.keySoftLeft) {
                if (midlet.recordData != null) {
                    // Only the first byte of the cached record is changed before it is stored
                    // again.
                    midlet.recordData[0] = 125;
                }
                midlet.saveRecord(midlet.recordData, "save");
                GameData.hasSaveData = false;
                midlet.saveExists = false;
                gameStarting = true;
                midlet.stopMusic(1);
                setScreenState(1);
                screenState = 1;
                showConfirm = false;
                System.out.println(new StringBuffer().append("GameProc.pp==============").append(GameData.pauseFlag).toString());
                GameData.pauseFlag = false;
                System.out.println(new StringBuffer().append("GameProc.pp==============").append(GameData.pauseFlag).toString());
                // reset per-stage progress
                for (int i = 0; i < 8; i++) {
                    midlet.savedValues[i] = 0;
                }
                try {
                    ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                    DataOutputStream dataOut = new DataOutputStream(byteOut);
                    for (int i = 0; i < midlet.savedValues.length; i++) {
                        dataOut.writeInt(midlet.savedValues[i]);
                        System.out.println(new StringBuffer().append("owner.t_gallId==========")
                                .append(midlet.savedValues[i]).toString());
                    }
                    midlet.saveRecord(byteOut.toByteArray(), "savestage");
                    dataOut.close();
                    byteOut.close();
                } catch (Exception ex) {
                }
            } else if (pendingCommand == MainMid.keySoftRight) {
                subScreen = 7;
                showConfirm = false;
            }
        } else {
            // On fire or key 5, resetting scrollLength to 0 with direction +1 makes any panel open
            // from 1 segment on the next frame and reach 7 six frames later.
            if (MainMid.keyFire == pendingCommand || pendingCommand == Canvas.KEY_NUM5) {
                scrollLength = 0;
                scrollDirection = 1;
                if (selectedIndex >= 2) {
                }
                // The loadRecord result is ignored here; GameData.hasSaveData alone decides. Row 0
                // with a save opens the prompt. Row 1 always launches, because the block below
                // closes any prompt it just opened.
                if (selectedIndex == 0 || selectedIndex == 1) {
                    midlet.loadRecord("save");
                    if (GameData.hasSaveData) {
                        showConfirm = true;
                    } else if (!GameData.hasSaveData) {
                        gameStarting = true;
                        midlet.stopMusic(1);
                        setScreenState(1);
                        for (int i = 0; i < 8; i++) {
                            midlet.savedValues[i] = 0;
                        }
                        try {
                            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                            DataOutputStream dataOut = new DataOutputStream(byteOut);
                            for (int i = 0; i < midlet.savedValues.length; i++) {
                                dataOut.writeInt(midlet.savedValues[i]);
                            }
                            midlet.saveRecord(byteOut.toByteArray(), "savestage");
                            dataOut.close();
                            byteOut.close();
                        } catch (Exception ex) {
                        }
                    }
                    if (selectedIndex == 1) {
                        gameStarting = true;
                        midlet.stopMusic(1);
                        setScreenState(1);
                        showConfirm = false;
                    }
                } else if (selectedIndex == 2) {
                    subScreen = 1;
                    loadExitImages();
                } else if (selectedIndex == 3) {
                    // Before entering options, the current showResult, speedLevel and levelClear are
                    // copied to gameOver/pendingSpeed/initialized. The options screen then edits pendingSpeed and
                    // writes it back to speedLevel.
                    midlet.stopMusic(1);
                    subScreen = 2;
                    midlet.gameOver = midlet.showResult;
                    midlet.pendingSpeed = midlet.speedLevel;
                    midlet.initialized = midlet.levelClear;
                } else if (selectedIndex == 4) {
                    pageIndex = 0;
                    subScreen = 3;
                    midlet.stopMusic(1);
                } else if (selectedIndex == 6) {
                    subScreen = 8;
                    midlet.stopMusic(1);
                } else if (selectedIndex == 8) {
                    reloadExitImages();
                    subScreen = 102;
                    midlet.stopMusic(1);
                } else if (selectedIndex == 5) {
                    midlet.stopMusic(1);
                    rankingLoaded = true;
                    subScreen = 5;
                    try {
                        ByteArrayInputStream byteIn = new ByteArrayInputStream(midlet.loadRecord("ranking"));
                        DataInputStream dataIn = new DataInputStream(byteIn);
                        for (int i = 0; i < 8; i++) {
                            midlet.names[i] = dataIn.readUTF();
                            midlet.scores[i] = dataIn.readInt();
                        }
                        dataIn.close();
                        byteIn.close();
                    } catch (Exception ex) {
                    }
                } else if (selectedIndex == 7) {
                    reloadExitImages();
                    subScreen = 102;
                    midlet.stopMusic(1);
                }
            } else {
                // The nesting routes left/4 and up/2 to the decrement at the bottom, and right/6
                // and down/8 to the increment. Any other key clears pendingCommand and returns.
                if (pendingCommand != MainMid.keyLeft && pendingCommand != Canvas.KEY_NUM4) {
                    if (pendingCommand != MainMid.keyUp && pendingCommand != Canvas.KEY_NUM2) {
                        if (MainMid.keyRight != pendingCommand && pendingCommand != Canvas.KEY_NUM6) {
                            if (pendingCommand != MainMid.keyDown && pendingCommand != Canvas.KEY_NUM8) {
                                if (pendingCommand == MainMid.keySoftRight) {
                                    midlet.backRequested = false;
                                    if (midlet.soundOn == 0) {
                                    }
                                }
                                pendingCommand = 0;
                                return;
                            }
                        }
                        // Row 1 is stepped over when either save flag says there is no save.
                        // Moving down from row 0 then lands on row 2.
                        selectedIndex++;
                        // skip "continue" when there is no save
                        if (!midlet.saveExists && selectedIndex == 1 || !GameData.hasSaveData && selectedIndex == 1) {
                            selectedIndex++;
                        }
                        // Moving down past row 7 wraps to row 0.
                        if (selectedIndex > 7) {
                            selectedIndex = 0;
                        }
                        pendingCommand = 0;
                        return;
                    }
                }
                // Moving up from row 2 with no save goes to 1, is stepped back to 0, and from row
                // 0 wraps to 7.
                selectedIndex--;
                if (!midlet.saveExists && selectedIndex == 1 || !GameData.hasSaveData && selectedIndex == 1) {
                    selectedIndex--;
                }
                if (selectedIndex < 0) {
                    selectedIndex = 7;
                }
            }
        }
        // Clearing the key here makes each press act once, not once per frame.
        pendingCommand = 0;
    }

    void initUnused() {
        for (int i = 6; i < 16; i++) {
        }
    }

    /**
     * Runs this scene until targetScene is set and returns it. initialize() and loadSaveData() run
     * once per entry, so every entry re-reads the ranking and the save record.
     */
    public int update() {
        initialize();
        loadSaveData();
        while (true) {
            // When running has been cleared, a platform request is made and its failure ignored.
            // Then the MIDlet is destroyed and the platform is notified.
            if (!running) {
                try {
                    midlet.platformRequest("http://portal.example");
                } catch (Exception ex) {
                }
                running = true;
                midlet.destroyApp(true);
                midlet.notifyDestroyed();
            }
            // A nonzero result from waitFrame skips this pass, including the exit test and the
            // repaint.
            if (midlet.waitFrame() != 0) {
                continue;
            }
            // Example: animFrame advances on every even tick, so after 10 frames it has grown by
            // 5.
            if (screenState != 200) {
                tickCount++;
                if (tickCount > 5000) {
                    tickCount = 0;
                }
                if (tickCount % 2 == 0) {
                    animFrame++;
                }
                if (animFrame > 5000) {
                    animFrame = 0;
                }
            }
            // Any targetScene of 0 or more ends the scene. launchSelection is the only place that
            // sets one; it uses 2 or 3.
            if (targetScene >= 0) {
                cleanup();
                midlet.stopMusic(0);
                return targetScene;
            }
            // Triggers paint, which draws the frame and handles the pending key.
            midlet.repaintCanvas();
            frameCounter = (frameCounter + 1) % 100000;
        }
    }

    /**
     * Draws the title bar and a scroll panel whose height follows scrollLength. Other screens treat
     * scrollLength 7 as fully open and scrollLength 1 with a negative scrollDirection as closed.
     */
    void drawScrollMenu(Graphics graphics) {
        // Background first, then a rotated copy anchored at the bottom-left (32|4) of the screen.
        midlet.drawSprite(graphics, 0, 0, 0, 16 | 4);
        midlet.drawRotated(graphics, midlet.sprites[0], 0, midlet.getScreenHeight(), 2, 32 | 4);
        graphics.drawImage(midlet.sprites[8], midlet.getScreenWidth() >> 1, 0 + titleOffset, 16 | 1);
        // scroll panel unrolls/rolls up between 1 and 7 segments
        scrollLength += scrollDirection;
        if (scrollLength >= 7) {
            scrollLength = 7;
        } else if (scrollLength <= 1) {
            scrollLength = 1;
        }
        // scrollLength - 1 middle segments sit between the top and bottom parts. At scrollLength 4,
        // three segments are drawn and the bottom starts at top height + 3 × segment height.
        if (scrollLength > 1) {
            for (int i = 0; i < scrollLength - 1; i++) {
                graphics.drawImage(midlet.sprites[9], midlet.getScreenWidth() >> 1, midlet.sprites[8].getHeight() + midlet.sprites[9].getHeight() * i + titleOffset, 16 | 1);
            }
        }
        graphics.drawImage(midlet.sprites[10], midlet.getScreenWidth() >> 1, midlet.sprites[8].getHeight() + midlet.sprites[9].getHeight() * (scrollLength - 1) + titleOffset, 16 | 1);
        // The two panel buttons show only while the panel is fully open. With a 320-pixel screen
        // they sit at y 224 + 60 - 5 - 5 = 274.
        if (scrollLength == 7) {
            graphics.drawImage(midlet.sprites[17], 35, 224 + yOffset - titleOffset - 5, 0);
            graphics.drawImage(midlet.sprites[18], 174, 224 + yOffset - titleOffset - 5, 0);
        }
    }

    /**
     * Options screen. -6, -7, -5 and 53 commit and close: the panel starts closing, pendingSpeed is copied
     * to speedLevel and soundOption to soundOn. -1/50 and -2/56 move between rows 1 and 2 with wrap.
     * -4/54 and -3/52 toggle sound on row 1, or step kind forward or back through 0..2 on row 2.
     */
    void drawOptionsScreen(Graphics graphics) {
        drawScrollMenu(graphics);
        // Each key branch breaks out of the labelled block. Only soft-left, soft-right, fire and 5
        // fall through to the commit code at its end.
        block:
        {
            if (pendingCommand != MainMid.keySoftLeft) {
                if (pendingCommand != MainMid.keySoftRight) {
                    if (pendingCommand != MainMid.keyFire && pendingCommand != Canvas.KEY_NUM5) {
                        if (pendingCommand != MainMid.keyUp && pendingCommand != Canvas.KEY_NUM2) {
                            if (pendingCommand != MainMid.keyDown && pendingCommand != Canvas.KEY_NUM8) {
                                if (pendingCommand != MainMid.keyLeft && pendingCommand != Canvas.KEY_NUM4) {
                                    if (pendingCommand != MainMid.keyRight && pendingCommand != Canvas.KEY_NUM6) {
                                        break block;
                                    }
                                    // Right/6 toggles sound on row 1, or steps speed forward on
                                    // row 2, wrapping from 2 to 0.
                                    if (optionSelection == 1) {
                                        if (midlet.soundOption == 0) {
                                            midlet.soundOption = 1;
                                            break block;
                                        }
                                        midlet.soundOption = 0;
                                        break block;
                                    }
                                    if (optionSelection == 2) {
                                        midlet.pendingSpeed++;
                                        if (midlet.pendingSpeed > 2) {
                                            midlet.pendingSpeed = 0;
                                        }
                                    }
                                    break block;
                                }
                                // Left/4 toggles sound the same way, or steps speed back, wrapping
                                // from 0 to 2.
                                if (optionSelection == 1) {
                                    if (midlet.soundOption == 0) {
                                        midlet.soundOption = 1;
                                        break block;
                                    }
                                    midlet.soundOption = 0;
                                    break block;
                                }
                                if (optionSelection == 2) {
                                    midlet.pendingSpeed--;
                                    if (midlet.pendingSpeed < 0) {
                                        midlet.pendingSpeed = 2;
                                    }
                                }
                                break block;
                            }
                            // Down/8 moves from row 2 back to row 1.
                            optionSelection++;
                            if (optionSelection > 2) {
                                optionSelection = 1;
                            }
                            break block;
                        }
                        // Up/2 moves from row 1 round to row 2.
                        optionSelection--;
                        if (optionSelection < 1) {
                            optionSelection = 2;
                        }
                        break block;
                    }
                }
            }
            // The commit runs even if the panel is still opening. The panel only starts closing if
            // it had fully opened.
            midlet.exitRequested = false;
            midlet.backRequested = false;
            if (scrollLength == 7) {
                scrollDirection = -1;
            }
            midlet.speedLevel = midlet.pendingSpeed;
            if (midlet.soundOn != midlet.soundOption) {
                midlet.soundOn = midlet.soundOption;
            }
        }
        // Once the panel has closed, control returns to the main menu.
        if (scrollDirection < 0 && scrollLength <= 1) {
            subScreen = 7;
            if (midlet.soundOn == 1) {
            }
        }
        if (scrollLength == 7) {
            graphics.drawImage(midlet.sprites[30], 95, midlet.getScreenHeight() / 2, 1 | 2);
            int[] offsets = {0, -4, -15, 1, -4, -8, 2, -3, -5, 1, -4, -8};
            // Row 1 sits 37 pixels below the panel top and row 2 sits 74 pixels below it, matching
            // the sound icon at baseY + 37 and the speed markers at baseY + 74.
            int y = midlet.getScreenHeight() / 2 - midlet.sprites[30].getHeight() / 2 + optionSelection * 37 + 0;
            int baseY = midlet.getScreenHeight() / 2 - midlet.sprites[30].getHeight() / 2;
            int extra = 5;
            if (tickCount % 3 == 0) {
                animPhase++;
            }
            // The label bobs by one pixel up or down as animPhase alternates.
            if (animPhase % 2 == 0) {
                y++;
            } else {
                y--;
            }
            int x0 = 95;
            int spriteBase = 11;
            midlet.drawSprite(graphics, 26 + offsets[animPhase % 4 * 3], x0 + midlet.sprites[spriteBase + optionSelection].getWidth() / 2 + offsets[animPhase % 4 * 3 + 1],
                    y + offsets[animPhase % 4 * 3 + 2] + extra, 0);
            midlet.drawRotated(graphics, midlet.sprites[26 + offsets[animPhase % 4 * 3]],
                    x0 - midlet.sprites[spriteBase + optionSelection].getWidth() / 2 - offsets[animPhase % 4 * 3 + 1], y + offsets[animPhase % 4 * 3 + 2] + extra, 0,
                    16 | 8);
            graphics.drawImage(midlet.sprites[spriteBase + optionSelection], x0, y, 1 | 16);
            animTick++;
            if (animTick > -1) {
                animTick = -4;
            }
            if (midlet.soundOption == 1) {
                graphics.drawImage(midlet.sprites[15], 168, baseY + 37, 1 | 16);
            } else {
                graphics.drawImage(midlet.sprites[16], 168, baseY + 37, 1 | 16);
            }
            int unusedSlot = 0;
            if (optionSelection < 3 && optionSelection == 1) {
                if (midlet.soundOption == 1) {
                    int i6 = 31;
                } else {
                    int i6 = 32;
                }
            }
            // Marker x is 168 + half the sound icon width - (2 - i) * 20, anchored TOP|RIGHT.
            // Marker 2 ends at that edge and marker 0 sits 40 pixels left of it. The chosen speed
            // uses sprite 19.
            for (int i = 0; i < 3; i++) {
                if (midlet.pendingSpeed == i) {
                    graphics.drawImage(midlet.sprites[19], 168 + midlet.sprites[15].getWidth() / 2 - (2 - i) * 20, baseY + 74,
                            16 | 8);
                } else {
                    graphics.drawImage(midlet.sprites[20], 168 + midlet.sprites[15].getWidth() / 2 - (2 - i) * 20, baseY + 74,
                            16 | 8);
                }
            }
        }
        pendingCommand = 0;
    }

    /**
     * Red arrows show only where a previous or next page exists. With 13 help lines, page 0 shows
     * only ">" and page 2 shows only "<".
     */
    private void drawHelpPageArrows(Graphics graphics) {
        if (pageIndex != 0) {
            graphics.setColor(16711680);
            graphics.drawString("<", (midlet.getScreenWidth() >> 1) - 30, midlet.getScreenHeight() - 50, 0);
        }
        if (pageIndex != (midlet.introTexts.length - 1) / itemsPerPage) {
            graphics.setColor(16711680);
            graphics.drawString(">", (midlet.getScreenWidth() >> 1) + 30, midlet.getScreenHeight() - 50, 8 | 16);
        }
    }

    private void drawPublisherPageArrows(Graphics graphics) {
        if (pageIndex != 0) {
            graphics.setColor(16711680);
            graphics.drawString("<", (midlet.getScreenWidth() >> 1) - 30, midlet.getScreenHeight() - 50, 0);
        }
        if (pageIndex != (midlet.publisherInfo.length - 1) / itemsPerPage) {
            graphics.setColor(16711680);
            graphics.drawString(">", (midlet.getScreenWidth() >> 1) + 30, midlet.getScreenHeight() - 50, 8 | 16);
        }
    }

    /**
     * Soft-right resets the page and starts closing the panel. Paging keys act only while the
     * panel is fully open.
     */
    void drawPublisherScreen(Graphics graphics) {
        drawScrollMenu(graphics);
        if (pendingCommand == MainMid.keySoftRight) {
            midlet.backRequested = false;
            midlet.exitRequested = false;
            pageIndex = 0;
            if (scrollLength == 7) {
                scrollDirection = -1;
            }
        }
        if (scrollLength == 7) {
            // Left/4 and up/2 go back a page. Right/6, down/8, soft-left and fire go forward.
            if (pendingCommand != MainMid.keyLeft && pendingCommand != Canvas.KEY_NUM4) {
                if (pendingCommand != MainMid.keyUp && pendingCommand != Canvas.KEY_NUM2) {
                    if (pendingCommand != MainMid.keyRight && pendingCommand != Canvas.KEY_NUM6) {
                        if (pendingCommand != MainMid.keyDown && pendingCommand != Canvas.KEY_NUM8) {
                            if (pendingCommand != MainMid.keySoftLeft) {
                                if (pendingCommand == MainMid.keyFire) {
                                    changePublisherPage(1);
                                }
                            } else {
                                changePublisherPage(1);
                            }
                        } else {
                            changePublisherPage(1);
                        }
                    } else {
                        changePublisherPage(1);
                    }
                } else {
                    changePublisherPage(-1);
                }
            } else {
                changePublisherPage(-1);
            }
            // The start y depends on the total number of publisher lines, not on the page size.
            // With 10 lines on a 320-pixel screen it is 115, so the first line draws at 170.
            int y = (midlet.getScreenHeight() - midlet.publisherInfo.length * 20) / 2 - 5 + 10 + 50;
            graphics.setColor(0);
            graphics.setColor(16777215);
            for (int i = 0; i < itemsPerPage; i++) {
                if (pageIndex * itemsPerPage + i < midlet.publisherInfo.length) {
                    // Lines are 32 px apart (i << 5). Anchor 17 centres each line horizontally at
                    // its top.
                    graphics.drawString(midlet.publisherInfo[pageIndex * itemsPerPage + i], midlet.getScreenWidth() >> 1, y + (i << 5) - 15 + 70, 17);
                }
            }
            // Page indicator drawn as "current/total". For 13 lines on page 0 it reads "1/3".
            graphics.drawString(new StringBuffer().append(pageIndex + 1).append("/").append((midlet.publisherInfo.length - 1) / itemsPerPage + 1)
                    .toString(), 120, midlet.getScreenHeight() - 50, 17);
            drawPublisherPageArrows(graphics);
        }
        if (scrollDirection < 0 && scrollLength <= 1) {
            subScreen = 7;
        }
        pendingCommand = 0;
    }

    /**
     * Same paging as drawPublisherScreen, but over introTexts and centred by page size.
     */
    void drawHelpScreen(Graphics graphics) {
        drawScrollMenu(graphics);
        if (pendingCommand == MainMid.keySoftRight) {
            midlet.backRequested = false;
            midlet.exitRequested = false;
            pageIndex = 0;
            if (scrollLength == 7) {
                scrollDirection = -1;
            }
        }
        if (scrollLength == 7) {
            if (pendingCommand != MainMid.keyLeft && pendingCommand != Canvas.KEY_NUM4) {
                if (pendingCommand != MainMid.keyUp && pendingCommand != Canvas.KEY_NUM2) {
                    if (pendingCommand != MainMid.keyRight && pendingCommand != Canvas.KEY_NUM6) {
                        if (pendingCommand != MainMid.keyDown && pendingCommand != Canvas.KEY_NUM8) {
                            if (pendingCommand != MainMid.keySoftLeft) {
                                if (pendingCommand == MainMid.keyFire) {
                                    changeHelpPage(1);
                                }
                            } else {
                                changeHelpPage(1);
                            }
                        } else {
                            changeHelpPage(1);
                        }
                    } else {
                        changeHelpPage(1);
                    }
                } else {
                    changeHelpPage(-1);
                }
            } else {
                changeHelpPage(-1);
            }
            // On a 320-pixel screen this gives 105, so line i is drawn at 90 + 32 × i.
            int y = (midlet.getScreenHeight() - itemsPerPage * 20) / 2 - 5 + 10;
            graphics.setColor(0);
            graphics.setColor(16777215);
            for (int i = 0; i < itemsPerPage; i++) {
                if (pageIndex * itemsPerPage + i < midlet.introTexts.length) {
                    graphics.drawString(midlet.introTexts[pageIndex * itemsPerPage + i], midlet.getScreenWidth() >> 1, y + (i << 5) - 15, 17);
                }
            }
            graphics.drawString(new StringBuffer().append(pageIndex + 1).append("/")
                    .append((midlet.introTexts.length - 1) / itemsPerPage + 1).toString(), 120, midlet.getScreenHeight() - 50, 17);
            drawHelpPageArrows(graphics);
        }
        if (scrollDirection < 0 && scrollLength <= 1) {
            subScreen = 7;
        }
        pendingCommand = 0;
    }

    /**
     * Adds delta and clamps the result to the valid pages. With no help lines, (0 - 1) / 6
     * truncates to 0 in Java, so the page stays 0.
     */
    public void changeHelpPage(int delta) {
        pageIndex += delta;
        if (pageIndex < 0) {
            pageIndex = 0;
        } else if (pageIndex > (midlet.introTexts.length - 1) / itemsPerPage) {
            pageIndex = (midlet.introTexts.length - 1) / itemsPerPage;
        }
    }

    /**
     * Same clamping as changeHelpPage, using the publisher line count.
     */
    public void changePublisherPage(int delta) {
        pageIndex += delta;
        if (pageIndex < 0) {
            pageIndex = 0;
        } else if (pageIndex > (midlet.publisherInfo.length - 1) / itemsPerPage) {
            pageIndex = (midlet.publisherInfo.length - 1) / itemsPerPage;
        }
    }

    /**
     * Soft-left, soft-right, fire and 5 start closing the panel. Any other key closes it only when
     * midlet.backRequested has been set.
     */
    void drawRanking(Graphics graphics) {
        drawScrollMenu(graphics);
        block:
        {
            if (pendingCommand != MainMid.keySoftLeft) {
                if (pendingCommand != MainMid.keySoftRight) {
                    if (pendingCommand != MainMid.keyFire && pendingCommand != Canvas.KEY_NUM5) {
                        if (midlet.backRequested) {
                            midlet.backRequested = false;
                            midlet.exitRequested = false;
                            if (scrollLength == 7) {
                                scrollDirection = -1;
                            }
                        }
                        break block;
                    }
                }
            }
            midlet.backRequested = false;
            midlet.exitRequested = false;
            if (scrollLength == 7) {
                scrollDirection = -1;
            }
        }
        if (scrollLength == 7) {
            // Eight rows 20 pixels apart starting at y 95, each with a rank sprite and a divider
            // line. Name and score are drawn only for filled slots; a null name leaves just the
            // rank and line.
            for (int i = 0; i < 8; i++) {
                midlet.drawAnchored(graphics, midlet.sprites[22], 47, 95 + i * 20, 1 + (i + 1) * 9, 39, 9, 8, 0, 0);
                graphics.setColor(9213010);
                graphics.fillRect(58, 102 + i * 20, 135, 1);
                midlet.drawAnchored(graphics, midlet.sprites[24], 58, 95 + i * 20, 0 + (i + 1) * 7, 0, 7, 7, 0, 1 | 16);
                if (midlet.names[i] != null) {
                    midlet.drawNumber(graphics, midlet.sprites[24], midlet.scores[i], 145, 95 + i * 20);
                    graphics.setColor(16777215);
                    graphics.drawString(midlet.names[i], 62, 95 + i * 20 - 9 - 6, 0);
                }
            }
        }
        if (scrollDirection < 0 && scrollLength <= 1) {
            subScreen = 7;
        }
        pendingCommand = 0;
    }

    /**
     * Dispatches on subScreen. The values 102, 2, 3, 5, 4, 8 and 1 are sub-screens; any other
     * value, including the default 7, draws the main menu, which is driven by screenState.
     */
    public void paint(Graphics graphics) {
        // Every frame starts from a cleared screen with the small monospace font.
        graphics.setFont(font);
        midlet.bufferGraphics = graphics;
        clearScreen(graphics);
        if (subScreen == 102) {
            drawExitConfirm(graphics);
            // The portal and exit screens handle their keys here and clear the key after drawing.
            // The other sub-screens clear it inside their own draw methods.
            handleExitKey(pendingCommand);
            pendingCommand = 0;
            midlet.savePrevious();
        } else if (subScreen == 2) {
            drawOptionsScreen(graphics);
            midlet.savePrevious();
        } else if (subScreen == 3) {
            drawHelpScreen(graphics);
            midlet.savePrevious();
        } else if (subScreen == 5) {
            drawRanking(graphics);
            midlet.savePrevious();
        } else if (subScreen == 4) {
            midlet.savePrevious();
        } else if (subScreen == 8) {
            midlet.savePrevious();
            drawPublisherScreen(graphics);
        } else if (subScreen == 1) {
            drawPortalScreen(graphics);
            handlePortalKey(pendingCommand);
            pendingCommand = 0;
            midlet.savePrevious();
        } else {
            if (screenState == 200) {
                tickCount++;
            } else if (screenState == 100) {
                clearScreen(graphics);
                loadMenuImages();
                return;
            }
            midlet.savePrevious();
            if (clearPending) {
                clearScreen(graphics);
                clearPending = false;
            }
            if (screenState == 0) {
                drawMainMenu(graphics);
            } else if (screenState == 1) {
                launchSelection(graphics);
            } else if (screenState == 2 && subScreen > 5) {
                updateMainMenu(graphics);
            }
        }
    }

    /**
     * Only the latest press is kept. A release sets it back to 0.
     */
    public void onKeyPressed(int key) {
        pendingCommand = key;
    }

    public void onKeyReleased(int key) {
        pendingCommand = 0;
    }

    /**
     * Repeats are ignored, so holding a key does not keep scrolling the menus.
     */
    public void onKeyRepeated(int key) {
    }

    public void onShow() {
        clearPending = true;
    }

    /**
     * Stops each player slot that holds a player.
     */
    void stopPlayers() {
        for (int i = 0; i < midlet.players.length; i++) {
            if (midlet.players[i] != null) {
                midlet.stopMusic(i);
            }
        }
    }

    public void onHide() {
        stopPlayers();
    }

    /**
     * Soft-right drops the exit images and returns to the main menu. Soft-left clears running so
     * that update shuts the MIDlet down.
     */
    public void handlePortalKey(int command) {
        switch (command) {
            case MainMid.keySoftRight:
                releaseExitState();
                subScreen = 7;
                pendingAction = 0;
                break;
            case MainMid.keySoftLeft:
                running = false;
                break;
            default:
                break;
        }
    }

    /**
     * In stage 0, soft-right moves on to stage 1 and soft-left returns to the menu. In stage 1,
     * soft-right destroys the MIDlet at once and soft-left clears running for update to handle.
     */
    public void handleExitKey(int key) {
        switch (key) {
            case MainMid.keySoftRight:
                switch (exitStage) {
                    case 0:
                        exitStage = 1;
                        int unused = 0;
                        break;
                    case 1:
                        midlet.destroyApp(true);
                        midlet.notifyDestroyed();
                        break;
                    default:
                        break;
                }
                break;
            case MainMid.keySoftLeft:
                switch (exitStage) {
                    case 0:
                        releaseExitImages();
                        subScreen = 7;
                        pendingAction = 0;
                        break;
                    case 1:
                        running = false;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    public void releaseExitImages() {
        exitPrompt = null;
        exitButtons = null;
    }

    /**
     * Loads "exit" and "00" to "03" from /res/logo. A missing file leaves null in its slot.
     */
    public void loadExitImages() {
        exitPrompt = loadImage("exit");
        exitButtons = new Image[4];
        for (int i = 0; i < 4; i++) {
            exitButtons[i] = loadImage(new StringBuffer().append("0").append(i).toString());
        }
    }

    /**
     * Anchor 3 centres the prompt. 36 is BOTTOM|LEFT for button 1 and 40 is BOTTOM|RIGHT for
     * button 0.
     */
    public void drawPortalScreen(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.drawImage(exitPrompt, screenWidth / 2, screenHeight / 2, 3);
        graphics.drawImage(exitButtons[1], 0, screenHeight, 36);
        graphics.drawImage(exitButtons[0], screenWidth, screenHeight, 40);
    }

    public void releaseExitState() {
        exitButtons = null;
        exitPrompt = null;
    }

    /**
     * Stage 0 shows the text question with buttons 0 and 1. Stage 1 shows the prompt image with
     * buttons 3 and 2 in the same corners.
     */
    public void drawExitConfirm(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        switch (exitStage) {
            case 0:
                graphics.setColor(16777215);
                graphics.drawString("确认退出", screenWidth / 2, screenHeight / 2 - 10, 17);
                graphics.drawImage(exitButtons[0], 0, screenHeight, 36);
                graphics.drawImage(exitButtons[1], screenWidth, screenHeight, 40);
                break;
            case 1:
                graphics.drawImage(exitPrompt, screenWidth / 2, screenHeight / 2, 3);
                graphics.drawImage(exitButtons[3], 0, screenHeight, 36);
                graphics.drawImage(exitButtons[2], screenWidth, screenHeight, 40);
                break;
            default:
                break;
        }
    }

    /**
     * Loads the same images as loadExitImages, replacing whatever the fields held.
     */
    public void reloadExitImages() {
        exitPrompt = loadImage("exit");
        exitButtons = new Image[4];
        for (int i = 0; i < 4; i++) {
            exitButtons[i] = loadImage(new StringBuffer().append("0").append(i).toString());
        }
    }

    /**
     * Builds the path /res/logo/<name>.png. On any failure it prints a message and returns null.
     */
    public Image loadImage(String name) {
        try {
            return Image.createImage(new StringBuffer().append("/res/logo/").append(name).append(".png").toString());
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("load_Image:").append(name).append(" don't exist!").toString());
            return null;
        }
    }
}
