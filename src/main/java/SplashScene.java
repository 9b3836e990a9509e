/*
 * Runs the startup sequence in three phases. First comes a sound choice with a logo animation
 * (mode 0), then a title screen with sliding figures and zoom rings (mode 1), then loading of a
 * 256-entry sine table. The load creates the GameData scene in slot 2, and update then returns
 * scene 0. update runs on the engine thread and steps a state machine once per accepted frame,
 * asking for repaints. paint and onKeyPressed, called by the canvas, move mode, state, lastKey and
 * zoomStep forward, so the two sides advance each other only through these fields.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class SplashScene extends Scene {//----Splash----init----
	private int idleTicks; 
	private MainMid game;
	private Canvas canvas;
	private Canvas secondCanvas; 
	/**
	 * Stays at -1 while update runs; any index of 0 or more makes update return it on the next
	 * accepted frame.
	 */
	private int targetScene;
	/**
	 * Load state: -10 is the idle title, and 0 to 4 follow once the fire key is pressed.
	 */
	private int state;
	private int dirtyFlags;
	private boolean needRedraw;
	private int loadProgress;
	private InputStream resourceStream;
	private byte leavePending;
	int mode;//---系统模式
	int frameCount;
	/**
	 * Rises by 10 per title paint from -180, so it reaches 0 after 18 paints.
	 */
	int slideOffset = -180; 
	Image[] spriteFrames = new Image[13]; 
	Image[] images;
	int pageIndex;
	int tempCounter;
	boolean choosingSound = true;
	int lastKey;
	public int animTick = 0;//动画计时器
	int centerX = 120;
	int centerY =160;
	Player music; 	
	int withSound;
	int screenWidth = 240;
	int screenHeight =320;
	Image background;
	Image[] logos;//标志图片
	Image[] animFrames;
	Image[] splashImages=new Image[2];//中间下面的图片
	/**
	 * Three frame indices that start one apart and advance together modulo 3, so the three sprites
	 * always show different frames.
	 */
	int leftFrame = 0;//闪动精灵
	int midFrame = 1;
	int rightFrame = 2;
	String[] menuLabels = {"确认退出","http://games.example"};
	int loadCounter;  
	Image logoImage; 
	
	public SplashScene() {
		game = null;
		canvas = null;
		needRedraw = true;
		mode = 0;//---系统模式
	}
	
	/**
	 * Draws the mode 1 title and calls game.playMusic(1, true) on every paint. extraHeight is the
	 * screen height above 260; on a 320 screen it is 60, which makes the top black band 172 pixels
	 * tall.
	 */
	void paintTitle(Graphics g) {
		int  extraHeight=game.getScreenHeight()-260;
		game.playMusic(1, true);
		// 统一处理，不同屏
		int[] imageGap = { 15, 65, 106, 95, 70, 148, 125, 152, 147, 125, 38, 115 };
		g.setColor(0x000000);
		g.fillRect(0, 0, 240, 112+extraHeight);
		
		///------------------------底下第一部分
		g.drawImage(images[14],0, 112+extraHeight, 0);
		game.bufferGraphics.drawImage(images[10],0, game.getScreenHeight(), Graphics.BOTTOM | Graphics.LEFT);
		g.drawImage(images[1], 0, 0, 0);
		game.drawRotated(g, images[1], 0, game.getScreenHeight(), 2, Graphics.BOTTOM | Graphics.LEFT);
		///------------------------底下第一部分
				
		///------------------------滑过片段
		slideOffset+= 10;
		boolean slideDone=false;
		if (slideOffset >= 0) {
			slideOffset = 0;
			slideDone = true;
		}
	
		// 通过偏移绘制效果
		drawCharacters(game.bufferGraphics,slideOffset,slideDone);
	
		// Prompt timing by frameCount: frames 21 to 25 blink the key image on even frames. From
		// frame 26 the image stays, and the text shows when frameCount % 5 is 2, 3 or 4.
		if (frameCount > 20) {
			if (frameCount < 26) {
				if (frameCount % 2 == 0)
					// 绘制按键
					g.drawImage(images[4],120, 165+20+extraHeight, Graphics.TOP | Graphics.HCENTER);
	 		} else {
	 			game.update();
			 	// 绘制按键
			 	g.drawImage(images[4],game.getScreenWidth() / 2, 165+20+extraHeight, Graphics.TOP | Graphics.HCENTER);
				String promptText="按确认键进入";
				// 闪烁显示
				if (frameCount % 5 > 1) {
					g.setColor(0x36a2f9);
					g.drawString(promptText, game.getScreenWidth() / 2, 200, Graphics.BOTTOM | Graphics.HCENTER);
				}
			}
		}
		//----------------------闪烁圆环
		game.drawZoomRings(g, game.getScreenWidth() >>1, game.getScreenHeight() >>1,0);
	
	}

	/**
	 * While sliding, images 8 and 9 are drawn offsetY above their resting row of 155; once
	 * settled, images 16 and 15 replace them. Each image is drawn once by drawImage anchored on
	 * its left and once through drawRotated anchored on its right.
	 */
	void drawCharacters(Graphics g, int offsetY,boolean slideDone) {
		 if (!slideDone) {
			g.drawImage(images[8],160, 155+offsetY, Graphics.BOTTOM | Graphics.LEFT);
			game.drawRotated(g,images[8],80, 155+offsetY, 0, Graphics.BOTTOM | Graphics.RIGHT);
			g.drawImage(images[9], 120, 155+offsetY, Graphics.BOTTOM | Graphics.LEFT); 
			game.drawRotated(g, images[9],120, 155+offsetY, 0, Graphics.BOTTOM | Graphics.RIGHT);
		} else if (slideDone) {
			g.drawImage(images[16],
					160,155+offsetY, Graphics.BOTTOM | Graphics.LEFT);
			game.drawRotated(g,
					images[16],
					80, 155+offsetY,
					0,
					Graphics.BOTTOM | Graphics.RIGHT); 
 
			g.drawImage(images[15],
					120, 155+offsetY, 
					Graphics.BOTTOM | Graphics.LEFT);
			game.drawRotated(g,
					images[15], 
					120, 155+offsetY, 
					0, 
					Graphics.BOTTOM | Graphics.RIGHT); 
		}
	}
	//--加载资源
	void loadImages(){
		images=null;
		images = new Image[17];
		// 加载图片
		game.loadImages(images, 1, "title", 1, 9);
		game.loadImages(images, 10, "map", 41, 41);
		game.loadImages(images, 11, "map", 46, 47);
		game.loadImages(images, 13, "map", 52, 52);
		game.loadImages(images, 14, "map", 45, 45);	
		game.loadImages(images, 15, "boss7", 2, 3);
		System.out.println("init-----Image-----");
		frameCount = 0;
		game.zoomStep = -1;// 等待按键
	}
 	
	/**
	 * Fetches the engine and canvas and reloads the images and splash pictures. It then returns to
	 * the idle state -10 and shows the canvas only if another displayable is current.
	 */
	private void initScene() {
		game = (MainMid) this.getEngine();
		canvas = game.getCanvas();
		loadImages();
		loadSplashImages();
		
		targetScene = -1;
		dirtyFlags = 0;
		state =-10; 
		game.animTick = 2;
		leavePending = 0;
		Display display = Display.getDisplay(game);
		if (display.getCurrent() != canvas) {
			display.setCurrent(canvas);
		}
		needRedraw = true;
		frameCount = 0;
	}
	

	
	private void finishInit() {

	}

	/**
	 * Always returns 6, so state 3 finishes loading on its first frame.
	 */
	private int nextLoadStep(int currentStep) {
		// 返回6来跳到<下一个场景>，
		return 6;
	}

	/**
	 * Closes any open stream first. getResourceAsStream returns null for a missing file instead of
	 * throwing, so that case shows up later as a readBytes failure.
	 */
	public void openResource(String path) {
		closeResource();
		try {
			resourceStream = getClass().getResourceAsStream("res/"+ path);
		} catch (Exception e) {
			e.printStackTrace();
			state = 1;
		}
	}

	public void closeResource() {
		if (resourceStream != null) {
			try {
				resourceStream.close();
				resourceStream = null;
			} catch (Exception e) {
				state = 1;
			}
		}
	}

	/**
	 * Fills all length bytes, over as many read calls as the stream needs. A read failure, or a
	 * stream that ends first, sets state to 1, which restarts the load steps.
	 */
	public synchronized byte[] readBytes(int length) {
		byte[] result = new byte[length];
		try {
			new DataInputStream(resourceStream).readFully(result);
		} catch (Exception e) {
			state = 1;
		}
		return result;
	}

	//------------状态变换加载资源--------
	public int update() {
		// Blocks on the engine thread until targetScene is set. initScene runs on every call, and
		// each pass that waitFrame accepts is one step of the state machine.
		initScene();
		 while (true) {
			 if (game.waitFrame()!= 0) 
				 continue;
	  		// Checked before leavePending is read, so the exit happens one frame after state 4 sets
	  		// leavePending.
	  		if (targetScene >= 0) {
				finishInit();
				return targetScene;
			}
			// 是否应退出
			if (leavePending == 1) {
				// Trace: the frame in state 4 sets leavePending. The next frame turns it into
				// targetScene 0 and runs state 4 again, and the frame after that returns 0.
				targetScene = 0;
				leavePending = 0;
			}
			frameCount++;
			switch (state){
			case -10:
				idleTicks++;
				if (idleTicks >= 5) {
					idleTicks = 5;
				}
				game.repaintCanvas();
				break;
			case 0:
				state = 1;
				game.repaintCanvas();// 刷新界面
				break;
			case 1:
				// 初始化加载进度
				loadProgress = 0;
				dirtyFlags |= 6;
				// 转换到加载状态
				state = 2;
				game.repaintCanvas();// 刷新界面
				break;
			case 2:
				dirtyFlags |= 6;
				needRedraw = true;
				game.repaintCanvas();// 刷新界面
				// Fire in onKeyPressed sets zoomStep to 1. Loading waits here until zoomStep
				// exceeds 14, and then music track 1 stops.
				if (game.zoomStep > 14) {// 进入游戏读取资源
					state = 3;
					game.stopMusic(1);
				}
				break;
			case 3:
				dirtyFlags |= 6;
				loadProgress = nextLoadStep(loadProgress);
				if (loadProgress >= 6) {
					byte[] sineBytes=new byte[1024];
					openResource("sin_256.dat");
					sineBytes = readBytes(1024);
					closeResource();
					// The 1024 bytes hold 256 entries of 4 bytes each; entry i starts at byte
					// i<<2, so entry 3 is read from bytes 12 to 15.
					for(int i=0;i<256;i++)
		                game.sineTable[i]=game.bytesToInt(sineBytes, i<<2);
					sineBytes=null;System.gc();System.gc();
					state=4;

					// GameData is built and registered in slot 2 before this scene exits, because
					// the canvas resume path reads game.gameData.
					game.gameData = new GameData();
					game.setScene(2,game.gameData);
				} 
				needRedraw = true;
				game.repaintCanvas();
				break;
			case 4:
				for(int i=0;images.length>i;i++){
					if(images[i]!=null)
						images[i] = null;
				}
				leavePending = 1;
				game.setFrameDelay(30);
				needRedraw = true;
				game.repaintCanvas();
				break;
			}
				
 
		}
	}
 	
	/**
	 * Points game.bufferGraphics at this Graphics so helpers drawing through it hit the same
	 * surface. In mode 1 the title is drawn only while state is below 3, so from loading onward
	 * the screen stays black.
	 */
	public void paint(Graphics g) {
		game.bufferGraphics = g;
		// 设置颜色
		g.setColor(0x000000);
		g.fillRect(0, 0, game.getScreenWidth(),
				game.getScreenHeight());
		needRedraw = false;
		if (mode == 0) {
			handleIntroChoice(g);
		} else if (mode == 1) {
			if (state < 3)
				paintTitle(g);
			dirtyFlags = 0;
		}
	}

	// user press
	void handleIntroChoice(Graphics g) {
		// 接下来绘制logo标志
		paintLogo(g);

		// Acts on the soft key recorded by onKeyPressed only while the choice is open. Both
		// choices reload images and logo images and jump animTick to 40, which closes the choice
		// on the next paintLogo. Left also starts the intro music, and right drops the splash
		// pictures.
		if (choosingSound) {
			/* 按键 */
			// 左软键
			if (lastKey == MainMid.keySoftLeft) {
				game.soundOn = 1;
				game.levelClear  = true;
				game.soundOption  = 1;
				game.initialized = true; 
				
				loadImages();
				playMusic();
				loadLogoImages(); 
				animTick = 40; 
				lastKey = 0;
				withSound = 1;
			} else if (lastKey == MainMid.keySoftRight) {
				game.soundOn = 0;
				game.levelClear  = false;
				game.soundOption = 0;
				game.initialized = false; 
				clearSplash();
				loadImages();
				loadLogoImages(); 
				animTick = 40; 
				lastKey = 0;
				withSound = 0;
			}
		}
	}

	/**
	 * Records every key for the mode 0 choice. In mode 1 a single fire press starts the rings at
	 * zoomStep 1 and, with state below 3, sets state 0. update then runs states 0, 1 and 2 and
	 * waits in 2 for zoomStep to pass 14.
	 */
	public void onKeyPressed(int keyCode) { 
		lastKey = keyCode;
		if (mode == 1) {// 判断系统模式
			if (game.zoomStep == -1) {//判断是否开始转换圆环--
				if (keyCode == MainMid.keyFire)
					game.zoomStep = 1;// 此参数大于14时进入游戏
			}
			
			if (state ==-10 && idleTicks == 20) {
				if (keyCode == MainMid.keyFire)
					game.notifyDestroyed();
			}
			
			if (state < 3) {
				if (keyCode == MainMid.keyFire)
					state = 0;
			}
		}
	}

	public void onKeyReleased(int keyCode) {
 
	}

	public void onKeyRepeated(int keyCode) { 
	}

	public void onHide() { // 消失
		stopPlayers();
		stopMusic();
 
	}

	public void onShow() {
		needRedraw = true;
	}
	
	//-----------------播放声音 
		public void playMusic() {
			// Creates the MIDI player once and prefetches it, and each later call only starts it.
			// Failures are only logged.
			try {
				if (music == null) {
					music = Manager.createPlayer(getClass().getResourceAsStream(
							"/26.mid"), "audio/midi");
					System.out.println("aaaaaa");
					music.prefetch();// 获取播放资源
				}
				music.start();// 开始播放
			} catch (Exception e) {
				System.out.println("G+.mid,声音文件没有导入");
			} 
		}
	
		  
		void stopPlayers() {
			for (int i = 0; i < game.players.length; i++) {
				if (game.players[i] != null) {
					game.stopMusic(i);
				}
			}
	 
	 	}
	 

		  
		public void stopMusic() {
			try {
				if (music != null) {
					music.stop();
					music.deallocate();
					music.close();
					music = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
		 
		/**
		 * Timeline driven by animTick, which advances one step per paint once it reaches 40. Ticks
		 * 40 to 59 show three logos, 60 to 79 the flashing sprites and 80 to 99 a second logo set.
		 * Tick 100 switches to mode 1, frees the logo images and stops the music.
		 */
		public void paintLogo(Graphics g) {
			if (animTick < 40) {
				paintBackground(g);
				drawSplash(g);
			} else {
				if (animTick == 55 && withSound == 1) {
					playMusic();
				}
				choosingSound = false;
				animTick++;
				// 使用背景图像，居中，
				g.drawImage(background, centerX, centerY, Graphics.VCENTER | Graphics.HCENTER);
		 
		 	if (animTick < 60) {
					g.drawImage(logos[0], centerX- logos[0].getWidth() - 2,centerY + 12,Graphics.VCENTER | Graphics.HCENTER);
					g.drawImage(logos[1],centerX + 2, centerY + 12,Graphics.VCENTER | Graphics.HCENTER);
					g.drawImage(logos[2],centerX + logos[2].getWidth() + 6,centerY + 12,Graphics.VCENTER | Graphics.HCENTER);
				} else if (animTick < 80) {
					// 绘制左右闪动的精灵
					g.drawImage(animFrames[leftFrame],centerX - animFrames[0].getWidth()- 2,centerY + 12, Graphics.VCENTER | Graphics.HCENTER);
					g.drawImage(animFrames[midFrame], centerX + 2,centerY + 12,Graphics.VCENTER | Graphics.HCENTER);
					g.drawImage(animFrames[rightFrame],centerX + animFrames[0].getWidth() + 6,centerY + 12, Graphics.VCENTER | Graphics.HCENTER);
					// 帧序列更新
					leftFrame = (leftFrame + 1) % 3;
					if (leftFrame == 0) {leftFrame = 0;}
						
					midFrame = (midFrame + 1) % 3;
					if (midFrame == 0) {midFrame = 0;}
						
					rightFrame = (rightFrame + 1) % 3;
					if (rightFrame == 0) {rightFrame = 0;}
						
				} else if (animTick < 100) {
					g.drawImage(logos[3],centerX - logos[3].getWidth() - 20,centerY + 12, Graphics.VCENTER | Graphics.HCENTER);
					g.drawImage(logos[0], centerX + 2,centerY + 12,Graphics.VCENTER | Graphics.HCENTER);
					g.drawImage(logos[4],centerX + logos[4].getWidth() + 7,centerY + 12, Graphics.VCENTER | Graphics.HCENTER);
				} else {
					mode = 1;
					 
					splashImages = null;
					background = null;
					logos = null;
					logoImage = null; 
					stopMusic();
				}
			}
		}
		 
		/**
		 * Draws both splash pictures centred horizontally, at screenHeight - 56 and screenHeight -
		 * 100, but only when the first one loaded and g is not null.
		 */
		public void drawSplash(Graphics g) { 
			if (splashImages[0] != null && g != null) {
				g.drawImage(splashImages[0],centerX - splashImages[0].getWidth()/ 2,screenHeight - 55-1,Graphics.TOP | Graphics.LEFT);
				g.drawImage(splashImages[1],centerX - splashImages[1].getWidth()/ 2,screenHeight - 100,Graphics.TOP | Graphics.LEFT);
			}
		}

		 
		public void loadSplashImages() { 
			 
			try {
				for (int i = 0; i < 2; i++) {
					splashImages[i] = loadImage("s" + i);
				}
					 
			} catch (Exception e) {} 
			animTick = 0;
		}
 
		public void clearSplash() {
			splashImages = null;
		}
		 

		// 读取图片
		public Image loadImage(String name) {
			Image logo = null;
			try {
				logo = Image.createImage("/res/logo/" + name + ".png");
			} catch (Exception e) {
				System.out.println("load_Image:" + name + " don\'t exist!");
			}

			return logo;
		}

		public void loadLogoImages() {
			try {
				// /res/logo/0.png-->logo
				background = loadImage("bg");

				logos = new Image[5];
				for (int i = 0; i < logos.length; i++) {
					logos[i] = loadImage(""+ i);
				}

				animFrames = new Image[3];
				for (int i = 0; i < animFrames.length; i++) {
					animFrames[i] = loadImage(""+ (i + 5));
				}
			} catch (Exception e) { 
			}

			loadCounter = 0;
		}

		 
		public void clearLogos() {
			background = null;
			logos = null;
			animFrames = null;
		}
		
		/**
		 * Pre-choice screen: a black top band sized as in paintTitle, image 4 centred at y 100,
		 * and the zoom rings; images must already be loaded, which initScene ensures.
		 */
		private void paintBackground(Graphics g) {
			int  extraHeight=game.getScreenHeight()-260;
			// 统一处理，不同屏
			int[] imageGap = { 15, 65, 106, 95, 70, 148, 125, 152, 147, 125, 38, 115 };
			g.setColor(0x000000);
			g.fillRect(0, 0, 240, 112+extraHeight);
			
			g.drawImage(images[4],game.getScreenWidth() / 2, 100, Graphics.TOP | Graphics.HCENTER);
			
			//----------------------闪烁圆环
			game.drawZoomRings(g, game.getScreenWidth() >>1, game.getScreenHeight() >>1,0);
		}
}
