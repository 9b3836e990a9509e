/*
 * Hosts the game as a MIDlet and supplies shared services for its scenes: packed-resource loading,
 * record-store persistence, MIDI playback, screen transitions and a ranking name form. The
 * constructor measures the full screen, hands the splash scene to slot 1 and the game screen to
 * slot 0 through setScene, shows slot 1 and starts the loop. Transition progress lives in
 * progress, phase, phaseCounter and phaseStep, which stepIn and stepOut advance once per call and
 * drawTransition reads. Ranking data travels from loadScoreTable into names and scores, is merged
 * with the player's entry in commandAction and is written back through saveRecord.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class MainMid
extends GameMidlet implements CommandListener
{

	/**
	 * Sentences are split across entries, even mid-phrase, so each element holds one line-sized
	 * piece of the help text rather than a whole sentence.
	 */
	public String[] introTexts =
    {
      "游戏内容","","拥有超能力的小爱","为了保卫村庄的和","平,开始了一段消","灭魔龙的旅程.",
      "主人公首先要收集","6个不同的水晶,","才能打开龙穴的正门","功能键操作:","数字键5/确认键:","武器切换","数字键",
      "(1,2,3,4,6,7,8,9):","控制方向"
    };

	/**
	 * Labels and values are separate entries, and a label can be followed by more than one value
	 * line, so the array does not split into fixed pairs.
	 */
	String[] publisherInfo =
    {
      "发行商：" ,
      "示例发行网络" ,
      "示例分部" ,
      "简称：" ,
      "示例发行" ,
      "客服电话：" ,
      "400-0000000" ,
      "客服EMAIL：" ,
      "support@publisher.example" ,
          "客服网址",
          "www.publisher.example",
          "开发商：",
      "示例开发工作室" ,
      "客服网址：" ,
      "www.developer.example" ,
      "客服邮箱：" ,
      "game@developer.example" ,
      "客服电话：" ,
      "0000-00000000-000"
    };

	/**
	 * Built by initCanvas; commandAction switches the display back to it after any form command.
	 */
	public Canvas canvas;
  public Font titleFont;
  /**
   * Filled by initCanvas from a full-screen canvas, so the size excludes any status bar the device
   * would otherwise show.
   */
  private int screenWidth;
	private int screenHeight;
	/**
	 * Offsets that centre a 240x260 layout on the real screen; they go negative on smaller
	 * screens.
	 */
	private int centerX, centerY;
  public int previousValue;

  public int currentValue;
	public boolean enabled = true;
  private SplashScene splashScene;
  private GameScreen gameScreen;
  public GameData gameData;
	public boolean backRequested, exitRequested;

	public int getDefaultState()
	{
		return 1;
	}

	public Command menuCommand;
  public Command helpCommand;
	public Font mainFont;
	public int fontHeight;
	public int sceneIndex;
	public long timeStamp;
	public boolean paused;
	public long bestScore;
	public int gameState;
	public Calendar calendar;
	public Date date;
	public byte soundMode;

  public int soundOn;

  public boolean loaded;
	public int bufferSize;
	public int animFrame;
	public int animTick;
	public long lastTick;
  public int pendingKey;
	public static int[] sineTable;
	public byte[] flags;
	public Image[] tiles;
  public Image[] sprites;
  public Image bufferImage;
	public Graphics bufferGraphics;
	public int bufferY;
  int startState, pauseState;

  public int levelIndex;
  /**
   * Static, yet each MainMid constructor replaces it with a fresh six-element array.
   */
  public static int[] statArray;

  public int transitionType;
	public int transitionDir;
	public String platform;
	public int offsetX;
	public int offsetY;
	public int[] stateArray;
  public boolean saveExists;
	public boolean showResult;
  public boolean gameOver;
  public boolean levelClear;
  public boolean initialized;
  public byte speedLevel;
  public byte pendingSpeed;

  public int[] savedValues;
	//!!按键
	public static final int keyUp = -1; //上
	public static final int keyDown = -2; //下
  public static final int keyFire = -5; //确认
  public static final int keyRight = -4; //右
  public static final int keyLeft = -3; //左
  public static final int keySoftRight = -7;
  public static final int keySoftLeft = -6;
  static final int keyClear  = -8;
  static final int keyStar = 42; //*
  static final int keyPound= 35; //#
  public boolean suspended;
  public int wipeStep;
  public int soundOption;
  public int life, bomb, power, score, savedLife, savedBomb, savedPower, savedScore;
	public Graphics graphics;
  public Image[] transitionImage;
  public int mode;
  public boolean wipeDone;
  public Player[] players;
  /**
   * Loaded lazily by drawZoomRings and dropped again once zoomStep leaves 0..15.
   */
  public int[] sinTable, cosTable;
  public int zoomStep;
  /**
   * The record most recently read by loadRecord, or null when the store was empty or could not be
   * opened.
   */
  byte[] recordData;
  private InputStream resourceStream;
	private byte[] buffer;
	public int progress; //进度
  /**
   * phase (0 = start, 1 and 2 = the two running stages) is shared by stepIn and stepOut, so only
   * one of them may be in progress at a time.
   */
  private int phaseCounter;
	private int phaseStep;
  private byte phase;

  /**
   * Nine slots: 0..7 hold the stored ranking and slot 8 takes the new entry before sorting.
   */
  public int[] scores;
	public String[] names;
	private Command backCommand;
  private Command quitCommand;
  public Command okCommand;
  public Command cancelCommand;
  public TextField nameField;

	public MainMid()
	{

    speedLevel = 1;
    pendingSpeed = 1;

    savedValues = new int[8];
    transitionImage = new Image[1];
		players = new Player[16];

    phase = 0;
    scores = new int[9];
    names = new String[9];
    mainFont = Font.getFont(
			Font.FACE_MONOSPACE,
			Font.STYLE_PLAIN,
			Font.SIZE_SMALL);
		bufferSize = 2048;
    fontHeight = mainFont.getHeight();
		sceneIndex = 0;
    animFrame = 0;
		animTick = 0;
		lastTick = 0L;
		statArray = new int[6];
    timeStamp = 0L;
    bestScore = 0L;
		flags = new byte[1];
		flags[0] = 1;
    paused = false;
    gameState = 0;
    pendingKey = 0;
    calendar = Calendar.getInstance();
		date = new Date();
    sineTable = new int[256];
    soundMode = 1;
		soundOn = 1;
		transitionType = 0;
		setFrameDelay(100);
		splashScene = new SplashScene();
		gameScreen = new GameScreen();
		// Index 1 holds the splash scene, the one switchScene shows first below.
		setScene(1, splashScene);
		setScene(0, gameScreen);
    // Must run before the platform check, because getCenterX and getCenterY return values computed
    // here.
    initCanvas();
    try
		{
			loaded = true;

		}
		catch(Exception exception)
		{
		}
    // When the property matches that one string, drawing starts at the origin; any other non-null
    // value uses the centering offsets, and an absent property also gives zero offsets.
    platform = System.getProperty("Platform");
		if(platform != null)
		{
			if(platform.equals("JSCL-1.2.2-WTK"))
			{
				offsetX = 0;
				offsetY = 0;
			}else
			{
				offsetX = getCenterX();
				offsetY = getCenterY();
			}
		}else
		{
			platform = "NOT_CODE";
			offsetX = 0;
			offsetY = 0;
		}
		// Runs last so that every field, scene and offset is ready before the first frame.
		switchScene(1);
		startLoop();
	}

  private void initCanvas()
	{
		// 先用一个临时画布测量全屏尺寸
		Canvas sizeCanvas = new MeasureCanvas(this);
		sizeCanvas.setFullScreenMode(true);
		screenWidth = sizeCanvas.getWidth();
		screenHeight = sizeCanvas.getHeight();
		// Example: a 240x320 screen gives centerX 0 and centerY 30; a 176x208 screen gives -32 and
		// -26, since >> rounds toward minus infinity.
		centerX = (screenWidth - 240) >> 1;
		centerY = (screenHeight - 260) >> 1;
		canvas = new GameCanvas(this);
		canvas.setFullScreenMode(true);
	}

  /**
   * Draws one frame of a wipe; callers step from 1 upward. Step 1 loads frame 2 of "blend" into
   * transitionImage[0]; if the sequence starts elsewhere the image stays null and the image draws
   * are skipped. Type 0 and type 1 assume a 240-wide layout, and steps above 20 release the image.
   */
  public void drawWipeStep(Graphics g, int type, int bgColor, int step)
	{
    if(step == 1 && type != 2)
			loadImages(transitionImage, 0, "blend", 2, 2);
		switch(type)
		{
        // Type 2 uses only solid bars: each step shrinks the top bar by 20 pixels and the bottom
        // bar by 20 pixels, and the bottom bar has zero height at step 10.
        case 2: // '\002'
          g.setColor(bgColor);
          g.fillRect(0, 0, getScreenWidth(), getScreenHeight() / 2 - step * 20);
          g.fillRect(0, getScreenHeight() - (10 - step) * 20, getScreenWidth(), (10 - step) * 20);
          break;

        // Anchor 24 is TOP|RIGHT, so the two halves of the image slide in from both edges and meet
        // at x = 120 at step 10. Steps 11..20 then fill 12-pixel columns from both edges, which
        // reach the centre at step 20.
        case 0:
        if(step <= 10)
				{
					if(transitionImage[0] != null)
					{
						g.drawImage(transitionImage[0], 0 + step * 12, 0, 24);
						g.drawImage(transitionImage[0], 240 - step * 12, 0, 0);
					}
					break;
				}
				g.setColor(bgColor);
				g.fillRect(0, 0, 12 * (step - 10), getScreenHeight());
				g.fillRect(getScreenWidth() - 12 * (step - 10), 0, 12 * (step - 10), getScreenHeight());
				if(step <= 20 && transitionImage[0] != null)
				{
					g.drawImage(transitionImage[0], 120, 0, 24);
					g.drawImage(transitionImage[0], 120, 0, 0);
				}
            break;

        // Steps 0..10 shrink the two outer bars to zero width around the centred image, for
        // example 60 pixels each at step 5; later steps slide the halves apart by 12 pixels a
        // step.
        case 1: // '\001'
        if(step <= 10)
				{
				 g.setColor(bgColor);
				g.fillRect(0, 0, 120 - 12 * step, 260);
				g.fillRect(120 + 12 * step, 0, 120 - 12 * step, 260);
				 if(transitionImage[0] != null)
				 {
					g.drawImage(transitionImage[0], 0 + 120, 0, 24);
					g.drawImage(transitionImage[0], 0 + 120, 0, 0);
				 }
				}else if(step > 10 && transitionImage[0] != null)
				{
					g.drawImage(transitionImage[0], 120 - (step - 10) * 12, 0, 24);
					g.drawImage(transitionImage[0], 120 + (step - 10) * 12, 0, 0);
				}
				break;
		}
		if(step > 20 && type != 2)
			transitionImage[0] = null;
	}

  /**
   * Off-screen image the size of the real screen, with its own Graphics; bufferY restarts at 0 on
   * each call.
   */
  void createBuffer()
	{
		bufferImage = Image.createImage(getScreenWidth(), getScreenHeight());
		bufferGraphics = bufferImage.getGraphics();
		bufferY = 0;
	}

  /**
   * The index is ignored and slot 2 is always loaded from /res/2.mid. The collection before
   * createPlayer frees memory first; if creation fails the slot stays null.
   */
  public final void loadMusic(int index)
	{
    // 始终使用第2首曲目
    int i = 2;
		System.gc();

    try
		{
      players[i] = Manager.createPlayer(getClass().getResourceAsStream("/res/" + i + ".mid"), "audio/midi");
		}
		catch(Exception exception) { }
	}

  /**
   * The index is ignored here as well; only slot 2 is started.
   */
  public final void playMusic(int index, boolean loop)
	{
		int i = 2;
    if(soundOn == 0)
		{
			// stopMusic ignores its argument and always acts on slot 2, so this loop only calls it
			// once for each non-null slot.
			for(int j = 0; j < 16; j++)
				if(players[j] != null)
					stopMusic(j);

			return;
		}
		if(players[i] == null)
			loadMusic(i);
		// A tune that is already playing is not restarted.
		if(players[i].getState() == Player.STARTED)
			return;
		try
		{
			// In MMAPI a loop count of -1 repeats without end and 1 plays once; prefetch comes
			// before start so the player is ready when playback begins.
			if(loop)
        players[i].setLoopCount(-1);
			else
        players[i].setLoopCount(1);
      players[i].prefetch();
      players[i].start();

		}
		catch(Exception exception) { }
	}
  /**
   * Nulling the slot after close makes the next playMusic build a fresh player through loadMusic;
   * errors, including an empty slot, are swallowed.
   */
  public void stopMusic(int index)
	{
		try
    {
      int i = 2;
      players[i].stop();
			players[i].close();
			players[i] = null;
		}
		catch(Exception exception) { }
	}

  /**
   * Draws seven digits from a strip of 7x7 glyphs where digit d starts at source x = d*7; leading
   * zeros are drawn. Each pass rebuilds power as 10^i, takes rest / power as the digit and keeps
   * rest % power. Example: 1234 gives 0,0,0,1,2,3,4 at px-7 through px+35.
   */
  public void drawNumber(Graphics g, Image img, int number, int px, int py)
	{
		int rest = number;
		byte digit = 0;
		int power = 1;
    for(int i = 6; i >= 0; i--)
		{
			if(i == 0)
			{
				digit = (byte) rest;
			} else
			{
        for(int k = 1; k <= i; k++)
				{
					power *= 10;
				}

        digit = (byte) (rest / power);
				rest = rest % power;
			}
			power = 1;
			drawAnchored(g, img, px + (5 - i) * 7, py, 0 + digit * 7, 0, 7, 7, 0, 0);
		}

	}

  public void repaintCanvas()
	{
		try
		{
			canvas.repaint();
		}
		catch(Exception e) { }
	}

	public final Canvas getCanvas()
	{
		return canvas;
	}

	/**
	 * 返回屏幕宽度。
	 */
	public final int getScreenWidth()
	{
		return screenWidth;
	}

	/**
	 * 返回屏幕高度。
	 */
	public final int getScreenHeight()
	{
		return screenHeight;
	}

	/**
	 * 返回居中绘制时的X偏移。
	 */
	public final int getCenterX()
	{
		return centerX;
	}

	/**
	 * 返回居中绘制时的Y偏移。
	 */
	public final int getCenterY()
	{
		return centerY;
	}

  /**
   * Reads exactly size bytes; if the stream ends early or fails, null is returned. The stream is
   * left open.
   */
  public byte[] readStream(InputStream stream, int size)
	{
		byte data[] = new byte[size];
		try
		{
			new DataInputStream(stream).readFully(data);
			return data;
		}
		catch(Exception exception)
		{
			return null;
		}
	}
  /**
   * Reads only the first entry of the layout commandAction writes (UTF name, then int score). Any
   * failure, including a missing record, is swallowed, and fields read before it keep their new
   * values.
   */
  public void loadRanking()
	{
		try
		{
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(loadRecord("ranking"));
			DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
			names[0] = dataInputStream.readUTF();
			bestScore = dataInputStream.readInt();
			dataInputStream.close();
			byteArrayInputStream.close();
		}catch(Exception e) { }

	}
  /**
   * A failure prints the lump name and ends the load; images decoded before it remain in img.
   */
  public void loadImages(Image img[], int startIndex, String lump,
      int fromFrame, int toFrame)
	{
		try
		{
			InputStream imageStream = getClass().getResourceAsStream( "/res/"+lump+".mpng" );
			for(int frame = 0; frame <= toFrame; frame++)
			{
				byte tempBuff[] = null;

				int imageSize = 0;

				// Each frame in the .mpng file starts with a 16-bit little-endian length followed
				// by that many PNG bytes. Frames 0..toFrame are always read to keep the stream in
				// step, but only frames from fromFrame on are decoded, into img[startIndex + frame -
				// fromFrame]. A length of 0 or 1 marks an empty slot.
				imageSize = imageStream.read() | (imageStream.read()<<8);

				// At end of stream read() returns -1, so imageSize becomes -1, the allocation
				// throws and the catch ends the load.
				tempBuff = new byte[imageSize];

				new DataInputStream(imageStream).readFully(tempBuff, 0, imageSize);

				// Example: with fromFrame 2 and toFrame 2, as drawWipeStep passes, frames 0 and 1
				// are read and skipped and frame 2 goes into img[0].
				if ((frame > fromFrame - 1) && (imageSize > 1 ))
				{
					img[(startIndex + frame) - fromFrame] = Image.createImage(tempBuff, 0, imageSize);
				}
				tempBuff = null;
			}
			imageStream.close();
			imageStream = null;
		}
		catch (Exception e)
		{
			System.out.println("LoadImageError::::::::"+lump+":"+toFrame);
		}
	}

	public void setActive(boolean active)
	{
	}

	public void savePrevious()
	{
		previousValue = currentValue;
	}
	public void update()
	{
	}


	public void drawLayer(Graphics g, int layerIndex, int srcX, int srcY,
      int destX, int destY,
      int viewportWidth, int viewportHeight, int alpha, int anchor)
	{
	}
		/**
		 * Draws one width x height cell of an image strip: the clip is set to the destination cell
		 * and the image is shifted so source point (sx2, sy2) lands on the cell's corner. Example:
		 * a 7x7 cell at (50,10) with sx2 = 21 draws the image at x = 29, so columns 21..27 show.
		 * Only three anchors shift the cell; any other value means top-left. transform is unused,
		 * and the clip is reset to the whole screen, not to the caller's clip.
		 */
		public void drawAnchored(Graphics g, Image img, int sx, int sy,
      int sx2, int sy2, int width, int height,
      int transform, int anchor)
	{

		int dx = 0;
		int dy = 0;

		if( anchor == (Graphics.BOTTOM | Graphics.LEFT))
		{
			dy = -height;
		}
		else if( anchor == (Graphics.VCENTER | Graphics.HCENTER))
		{
			dx = -width / 2;
			dy = -height / 2;
		}
		else if( anchor == (Graphics.TOP | Graphics.HCENTER))
		{
			dx = -width / 2;
		}
		g.setClip(sx + dx, sy + dy, width, height);
		g.drawImage(img, (sx + dx) - sx2, (sy + dy) - sy2, 0);
		g.setClip(0, 0, getScreenWidth(), getScreenHeight());
	}
	public void drawRotated(Graphics g, Image img, int dest_x,
			int dest_y, int transform, int anchor)
	{
		// Maps local codes to MIDP Sprite constants: 0 to TRANS_MIRROR, 1 to TRANS_ROT270, 2 to
		// TRANS_ROT180, 3 to TRANS_ROT90, 4 to TRANS_MIRROR_ROT180 and -1 to TRANS_NONE; other
		// values pass through unchanged.
		if(transform == 0)
			transform = 2;
		else if(transform == 1)
			transform = 6;
		else if(transform == 2)
			transform = 3;
		else if(transform == 3)
			transform = 5;
		else if(transform == 4)
			transform = 1;
		else if(transform == -1)
			transform = 0;
		g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform,
				dest_x, dest_y, anchor);
	}
	public void drawRegionRaw(Graphics g, Image img, int dest_x,
			int dest_y, int transform, int anchor)
	{

		g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(),
				transform, dest_x, dest_y, anchor);
	}

	public void drawSprite( Graphics g, int index,  int x, int y, int anchor )
	{
		g.drawImage( sprites[index], x, y, anchor );
  }

  /**
   * Format: a 4-byte little-endian count followed by that many 4-byte little-endian ints. Example:
   * a header 03 00 00 00 means 12 more bytes and three entries. Any failure, including a missing
   * resource, prints the trace and returns null.
   */
  public int[] loadIntTable(String lump)
	{
    try
		{
			InputStream stream = getClass().getResourceAsStream( "res/" + lump + ".b_i" );
			int header[] = new int[4];
			int arrayLen;
			header[0] = stream.read();
			header[1] = stream.read();
			header[2] = stream.read();
			header[3] = stream.read();
			arrayLen = header[0] | (header[1]<<8) | (header[2]<<16) | (header[3]<<24);
			byte[] bytes = null;
			bytes = new byte[arrayLen * 4];
			int[] table = null;
			table  = new int[arrayLen];
			new DataInputStream(stream).readFully(bytes, 0, arrayLen * 4);
			for( int i = 0; i < arrayLen; i++ )
			{
				int pos = i *4;
				int value = ((bytes[pos + 3]&0xff) << 24)
				+ ((bytes[pos + 2]&0xff) << 16)
				+ ((bytes[pos + 1]&0xff) << 8)
				+ (bytes[pos + 0]&0xff);
				table[i] = value;
			}
			bytes = null;
			stream.close();
			stream = null;
			return table;
		}
		catch( Exception e )
		{
			e.printStackTrace();
			return null;
    }
  }

  public void drawOverlay(Graphics g, int x, int y, int width, int height, int colorWeight, int alpha)
	{
	}

	/**
	 * Draws one frame of a circular iris on a 240x320 area. zoomStep moves by one each call, up
	 * when flipCode is 0 and down otherwise, and radius = 180 - 12*zoomStep, so zoomStep 1 gives
	 * 168. sinTable needs at least 46 entries and both tables are fixed point scaled by 100000.
	 */
	void drawZoomRings(Graphics g, int centerX, int centerY, int flipCode)
	{
		int clientWidth = 240;
		int clientHeight = 320;
		int radius = 0;
		int halfWidth;
		// Out of range ends the effect and frees both tables without drawing.
		if(zoomStep < 0 || zoomStep > 15)
		{
			sinTable = null;
			cosTable = null;
			return;
		}
		if(sinTable == null)
			sinTable = loadIntTable("sin");
		if(cosTable == null)
			cosTable = loadIntTable("cos");
		if(flipCode == 0)
			zoomStep++;
		else
			zoomStep--;
		radius = 180 - 12 * zoomStep;
		g.setColor(0);
		g.fillRect(0, 0, centerX - radius, centerY - radius);
		g.fillRect(centerX - radius, 0, radius * 2, centerY - radius);
		g.fillRect(centerX + radius, 0, clientWidth - (centerX + radius), centerY - radius);
		g.fillRect(0, centerY - radius, centerX - radius, radius * 2);
		g.fillRect(centerX + radius, centerY - radius, clientWidth - (centerX + radius), radius * 2);
		g.fillRect(0, centerY + radius, centerX - radius, clientHeight - (centerY + radius));
		g.fillRect(centerX - radius, centerY + radius, radius * 2, clientHeight - (centerY + radius));
		g.fillRect(centerX + radius, centerY + radius, clientWidth - (centerX + radius), clientHeight - (centerY + radius));
		// Only the lower half of the circle is scanned, and each row is mirrored to the upper half
		// through centerY*2-k. The eight rectangles above black out everything outside the
		// bounding square.
		for(int k = centerY + radius; k > centerY; k--)
		{
			for(int a = 0; a < 45; a++)
			{
				// Looks for the table segment whose scaled sine values bracket row k; if no
				// segment up to index 44 matches, the whole row of the square is filled.
				if(sinTable[a] * radius / 100000 + centerY > k || sinTable[a + 1] * radius / 100000 + centerY <= k)
				{
					if(a == 44)
					{
						g.drawLine(centerX - radius, k, centerX + radius, k);
						g.drawLine(centerX - radius, centerY * 2 - k, centerX + radius, centerY * 2 - k);
					}
					continue;
				}
				halfWidth = cosTable[a] * radius / 100000;
				// The first decimal of the scaled cosine rounds halfWidth away from zero. Example:
				// a product of 1256789 gives 12 with digit 5, so 13; 1234567 stays 12.
				if(cosTable[a] * radius % 100000 / 10000 <= 9 && cosTable[a] * radius % 100000 / 10000 >= 5)
					halfWidth++;
				else
				if(cosTable[a] * radius % 100000 / 10000 >= -9 && cosTable[a] * radius % 100000 / 10000 <= -5)
					halfWidth--;
				g.drawLine(centerX - radius, k, centerX - halfWidth, k);
				g.drawLine(centerX + halfWidth, k, centerX + radius, k);
				g.drawLine(centerX - radius, centerY * 2 - k, centerX - halfWidth, centerY * 2 - k);
				g.drawLine(centerX + halfWidth, centerY * 2 - k, centerX + radius, centerY * 2 - k);
				break;
			}

		}

	}

  /**
   * The old image is released and collected before decoding, to free its memory first. On failure,
   * including a null sprites array or a bad index, false is returned.
   */
  public boolean loadSprite(String path, int index)
	{
		boolean success = false;
		String lump = "/res/" + path + ".png";
		try
		{
			sprites[index] = null;
			System.gc();
			sprites[index] = Image.createImage(lump);
			success = true;
		}
		catch (Exception e)
		{
			success = false;
		}
		return success;
	}

  /**
   * Always writes record 1. On a store that has no record 1, setRecord throws
   * InvalidRecordIDException and addRecord creates the record instead. A zero-length array skips
   * the loop, so nothing is written.
   */
  public void saveRecord(byte[] data, String storeName)
	{
		try
		{
			RecordStore rs = RecordStore.openRecordStore(storeName, true);
			try
			{
				for(int i = 0; i < data.length; i++)
					rs.setRecord(1, data, 0, data.length);

			}
			catch(InvalidRecordIDException invalidrecordidexception)
			{
				rs.addRecord(data, 0, data.length);
			}
			rs.closeRecordStore();
		}
		catch(Exception e) { }
	}
	/**
	 * Reads savedValues.length ints from "savestage"; a missing record zeroes every slot. A record
	 * shorter than that makes readInt throw, and the slots not yet read keep their old values.
	 */
	void loadSavedStage()
	{
		try
		{
			byte[] stageData = loadRecord("savestage");
			ByteArrayInputStream byteArrayInputStream = stageData == null ? null : new ByteArrayInputStream(stageData);
			DataInputStream dataInputStream = stageData == null ? null : new DataInputStream(byteArrayInputStream);
			if(dataInputStream != null)
			{
				for(int i = 0; i < savedValues.length; i++)
				{
					savedValues[i] = dataInputStream.readInt();
					dataInputStream.close();
					byteArrayInputStream.close();
				}

			} else
			{
				for(int i = 0; i < savedValues.length; i++)
					savedValues[i] = 0;

			}
		}catch(Exception e) { }

	}
  /**
   * Opening with create set to true means even a read creates an empty store. gameData must be set
   * before reading "save". null comes back when the store is empty or RMS throws.
   */
  public byte[] loadRecord(String name)
	{
		recordData = null;
		boolean isSave = name.equals("save");
		if(isSave)
		gameData.hasSaveData = false;
		try
		{
			RecordStore rs = RecordStore.openRecordStore(name, true);
			// Only record 1 is read. Only the "save" record sets hasSaveData: a first byte of '}'
			// counts as no save, and it is cleared up front so it stays false if the store is
			// empty or fails.
			if(rs.getNumRecords() > 0)
			{
				recordData = rs.getRecord(1);
				if(isSave)
				{
					if(recordData[0] == '}')
					{
						gameData.hasSaveData = false;
					} else
					{
						gameData.hasSaveData = true;
					}
				}
			}
			rs.closeRecordStore();
		}
		catch(RecordStoreException recordstoreexception) { }

		return recordData;
	}
	/**
	 * Deletes record 1 and then the whole store; if record 1 is absent, the exception skips
	 * deleteRecordStore.
	 */
	public void deleteSave(String storeName)
	{
		try
		{
			RecordStore rs = RecordStore.openRecordStore(storeName, true);
			rs.deleteRecord(1);
			rs.closeRecordStore();
			RecordStore.deleteRecordStore(storeName);
		}
		catch(RecordStoreException recordstoreexception) { }

	}

	/**
	 * Little-endian: 0x12345678 becomes 78 56 34 12, the order bytesToInt reads back.
	 */
	public static byte[] intToBytes(int value)
	{
		byte bytes[] = new byte[4];
		bytes[3] = (byte) ((value >> 24) & 0xff);
		bytes[2] = (byte) ((value >> 16) & 0xff);
		bytes[1] = (byte) ((value >> 8) & 0xff);
		bytes[0] = (byte) (value & 0xff);
		return bytes;
	}

	public static int bytesToInt(byte bytes[], int index)
	{
		int value = (bytes[index] & 0xff)
							| ((bytes[index + 1] & 0xff) << 8)
							| ((bytes[index + 2] & 0xff) << 16)
							| ((bytes[index + 3] & 0xff) << 24);
		return value;
	}

  public static int bytesToInt(byte bytes[])
	{
		int value = ((bytes[3] & 0xff) << 24)
						   | ((bytes[2] & 0xff) << 16)
						   | ((bytes[1] & 0xff) << 8) | (bytes[0] & 0xff);
		return value;
	}
  /**
   * 0 stays 0, 1 jumps straight to -1, larger values drop by one (3 becomes 2), and negatives pass
   * through unchanged.
   */
  public int decrementState(int state)
	{		if(state == 0)
			state = 0;
		else
		if(state == 1)
			state = -1;
		else
		if(state > 1)
			state--;
		return state;
	}
	/**
	 * 是否支持指定的功能。
	 *
	 * @param featureId 功能常量
	 */
	public boolean isSupported(int featureId)
	{
		return false;
  }
  public void setSoundOn(int onOff)
	{
		// -1 toggles, which flips between 0 and 1 only while soundOn holds one of those; any other
		// value is stored as given.
		if(onOff == -1)
			soundOn ^= 1;
		else
			soundOn = onOff;
		if(soundOn == 0)
		{
			for(int i = 0; i < players.length; i++)
				if(players[i] != null)
					stopMusic(i);

		}
	}

  public void onEvent(int eventType, int param)
	{
	}
  /**
   * Closing first keeps at most one resource open; a failed open leaves resourceStream null.
   */
  public void openResource(String filename)
	{
		closeResource();
		try
		{
			resourceStream = getClass().getResourceAsStream("res/" + filename);
		}
		catch(Exception e) { }
	}
	public void closeResource()
	{
		if(resourceStream != null)
		{
			try
			{
				// The field is cleared only after a successful close.
				resourceStream.close();
				resourceStream = null;
			}
			catch(Exception exception) { }
		}
	}
  public synchronized byte[] readFromResource(int len)
	{
		byte[] buff = new byte[len];
		try
		{
			// The buffer is returned even if the read fails or no resource is open; its unread
			// bytes are then zero.
			new DataInputStream(resourceStream).readFully(buff);
		}
		catch(Exception e) { }
		return buff;
	}
  /**
   * Grows progress by a step that rises by speed each call, clamps it at 120, then waits dynamic
   * calls before returning true and resetting phase. Example with speed 2: 2, 6, 12, 20, 30, 42,
   * 56, 72, 90, 110, then 120 on the 11th call. A speed of 0 never advances.
   */
  boolean stepIn(int speed, int dynamic)
	{
		switch(phase)
		{
		case 0:
			progress = 0;
			phaseCounter = 0;
			phaseStep = speed;
			phase = 1;
			// fall through

		case 1:
			progress += phaseStep;
			if(progress >= 120)
			{
				progress = 120;
				phase = 2;
			} else
			{
				phaseStep += speed;
			}
			break;

		case 2:
			phaseCounter++;
			if(phaseCounter >= dynamic)
			{
				phase = 0;
				return true;
			}
			break;
		}
		return false;
	}

	/**
	 * Holds progress at 120 for dynamic calls, then subtracts a growing step until it reaches 0 or
	 * below, which can end negative. Example with speed 2: 118, 114, 108, 100, 90, 78, 64, 48, 30,
	 * 10, -12, which returns true.
	 */
	boolean stepOut(int speed, int dynamic)
	{
		switch(phase)
		{
		case 0:
			progress = 120;
			phaseCounter = 0;
			phaseStep = -speed;
			phase = 1;
			// fall through

		case 1:
			phaseCounter++;
			if(phaseCounter >= dynamic)
				phase = 2;
			break;

		case 2:
			progress += phaseStep;
			if(progress <= 0)
			{
				phase = 0;
				return true;
			}
			phaseStep -= speed;
			break;
		}
		return false;
	}
  void drawTransition(Graphics g)
	{
		int offset[] =
			{
				0, 3, 6, 1, 4, 7, 2, 5, 8, 9
			}

		,
			rev[] =
			{
				9, 1, 7, 3, 5, 4, 6, 2, 8, 0
			}

		;
		if(transitionType == 0)
		{
			int width;
			int position;

			g.setColor(0);
			// Each of the ten column pairs starts at offset[i]*12 and widens to progress/(i+1),
			// capped at 12. The offset values cover 0..9 once each, so at 120 every column is
			// full. Example at 60: columns 0..4 are full, column 5 is 10 wide and column 9 is 6.
			for(int i = 0; i < 10; i++)
			{
				position = offset[i] * 12;
				width = progress / (i + 1);
				if(width >= 12)
					width = 12;
				g.fillRect(position, 0, width, getScreenHeight());
				g.fillRect(getScreenWidth() - (position + width), 0, width, getScreenHeight());
			}
		}
		if(transitionType == 1)
		{
			if(transitionDir == 1)
			{
				if(progress != 120)
				{
					int grey;
          // Example: progress 60 gives grey 0x787878.
          grey = progress * 0x020202;
					drawOverlay(g, 0, 0, getScreenWidth(), getScreenHeight(), grey, 64);
				} else
				{
					g.setColor(0xffffff);
					g.fillRect(0, 0, getScreenWidth(), getScreenHeight());
				}
			} else
			if(progress != 120)
			{
				int grey;
        grey = progress * 0x020202;
				drawOverlay(g, 0, 0, getScreenWidth(), getScreenHeight(), grey, 96);
			} else
			{
				g.setColor(0);
				g.fillRect(0, 0, getScreenWidth(), getScreenHeight());
			}
		}
	}

  public void showCanvas(Canvas canvas)
	{
		Display display = Display.getDisplay(this);
		display.setCurrent(canvas);
	}
  /**
   * Right-aligns value in the width of format: extra leading digits are cut, and the gap is filled
   * with the first characters of format. Example: ("000", 7) gives "007" and ("00", 1234) gives
   * "34".
   */
  public String padNumber(String format, int value)
	{
    String digits = "";
    String out = "";
    digits = "" + value;
    if(digits.length() > format.length())
    {
      digits = digits.substring(digits.length() - format.length());
    }
    int padLength;
    if((format.length() - digits.length()) < 0)
      padLength = 0;
    else
      padLength = format.length() - digits.length();
    out = format.substring(0, padLength) + digits ;
    return out;
  }
	public void startApp()
	{
		startState = 0;
		pauseState = 0;
		loadMusic(0);
	}

	public void pauseApp()
	{
		startState = 0;
		pauseState = 0;
	}

	public void destroyApp(boolean unconditional)
	{
	}

	/**
	 * Back and quit only raise flags; every command, handled or not, ends by showing the game
	 * canvas.
	 */
	public void commandAction(Command command, Displayable displayable)
	{
		if(command == backCommand)
			backRequested = true;
		if(command == quitCommand)
			exitRequested = true;
		if(command == okCommand) //如果确定
		{
			// Slots 0..7 are refilled from the store and slot 8 takes the new entry. The swap sort
			// puts the highest first, so the lowest of the nine ends in slot 8, which is not
			// written. Example: a new 50 against a stored lowest of 60 is not kept.
			loadScoreTable();
			names[8] = nameField.getString();
			scores[8] = gameData.bonus;
			int swapScore = 0;
			String swapName = "";
			for(int a = 0; a < scores.length; a++)
			{
				for(int b = a + 1; b < scores.length; b++)
					if(scores[a] < scores[b])
					{
						swapScore = scores[a];
						swapName = names[a];
						scores[a] = scores[b];
						names[a] = names[b];
						scores[b] = swapScore;
						names[b] = swapName;
					}

			}

			try
			{
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
				for(int i = 0; i < 8; i++)
				{
					// writeUTF rejects null, so empty slots are stored as a single space.
					if(names[i] == null)
						names[i] = " ";
					dataOutputStream.writeUTF(names[i]);
					dataOutputStream.writeInt(scores[i]);

				}

				saveRecord(byteArrayOutputStream.toByteArray(), "ranking");
				dataOutputStream.close();
				byteArrayOutputStream.close();
			}
			catch(Exception e) { }

			if(nameField.getString() == names[8])
				names[8] = "false";
			okCommand = null;
			nameField = null;
			gameData.nameSubmitted = 0;
			gameData.showRanking = 1;
			stateArray[0] = 105;
		} else
		if(command == cancelCommand)
			stateArray[0] = 106;
		showScreen(canvas);
	}

  public void showRankingForm()
	{
		Form form = new Form("排行榜");

		form.append(new StringItem("", "得分：" + gameData.bonus + "分"));
		// Five characters at most, with constraint 0 (ANY). The commands use MIDP types 6 (STOP)
		// and 3 (CANCEL), but commandAction tells them apart by reference, not by type.
		nameField = new TextField("输入姓名", "", 5, 0);
		form.append(nameField);
		form.setCommandListener(this);
		okCommand = new Command("确认", 6, 1);
		cancelCommand = new Command("取消", 3, 1);
		form.addCommand(okCommand);
		form.addCommand(cancelCommand);
		showScreen(form);
	}
  void showScreen(Displayable displayable)
	{
    Display display = Display.getDisplay(this);
		display.setCurrent(displayable);
	}

  /**
   * Reads eight name and score pairs in the layout commandAction writes; on failure, the slots not
   * yet read keep their earlier contents.
   */
  void loadScoreTable()
	{
		try
		{
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(loadRecord("ranking"));
			DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
			for(int i = 0; i < 8; i++)
			{
				names[i] = dataInputStream.readUTF();
				scores[i] = dataInputStream.readInt();
			}

			dataInputStream.close();
			byteArrayInputStream.close();
		}
		catch(Exception e) { }
	}
}
