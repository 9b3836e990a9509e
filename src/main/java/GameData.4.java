/*
 * Paints the scrolling backgrounds for each numbered scene and runs a few small animations that go
 * with them. paintScene picks a painter from game.stateArray[1], and each painter draws one strip
 * at two x positions that move left every frame and leapfrog: when one reaches its limit it is set
 * back past the right edge, so the strip seems endless. camX/boardHeight and bossHp/boardWidth are
 * the two main pairs, sharing sprites, screen size, scrollY/offsetY and frameCounter across
 * painters. paintMap and paintForest also feed a 50-slot drop pool through spawnDrop and
 * updateDrops, while paintIntro steps a small state machine held in dead.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameData extends Scene {
	

	private MainMid game;
	int pathIndex = 0;
	Image[] sprites;
	int scrollY;
	/**
	 * Intro stage for paintIntro: 1 to 3 flash, 4 bounce and fall, 5 waits for the player, and 6
	 * switches scene.
	 */
	byte dead;
	int health;
	boolean active;
	boolean enemyFlip;
	int enemyCount2;
	int animStep;
	int[] entities;
	boolean bossKilled;

	int playerX;
	int playerY;
	int offsetY;


	int timer = 0;
	int frameCounter;


	int screenWidth;
	int screenHeight;

    // X-axis sprite X accumulators, used for buildings and ground tiles.
	int camX;
    int boardWidth;

    int boardHeight;
    int bossHp;

    /**
     * Counts one each time bossY2 returns to 0, so it tracks how many full cycles the
     * bossY2/bossPhase pair has made.
     */
    int battleTimer;
    /**
     * bossY2 and bossPhase are a second leapfrog pair, moving 1 px per frame in paintIntro and
     * paintForest.
     */
    int bossY2;
    int bossPhase;
    boolean flashing = false;

	int[][] layout;
	boolean pendingExit = false;

	int dropType = 0;
    /**
     * Slot pool of 50 drops as parallel arrays indexed by slot; dropActive nonzero marks a live
     * slot.
     */
    byte[] dropActive = new byte[50];
    // Droplet X
    int[] dropX = new int[50];
    // Droplet Y
    int[] dropY = new int[50];
    /**
     * Sprite frame 0 to 5 per drop; it also selects the rise speed in updateDrops.
     */
    int[] dropFrame = new int[50];
	/**
	 * Only row 0 is used, holding the intro's horizontal shake (±10) and fall distance; the intro
	 * replaces the array on a scene switch to clear it.
	 */
	int[][] bounceOffset = new int[2][2];
    int[] speeds = { 1200, 3200, 3200, 5600, 3200, 3200, 4800, 1600 };

    int invulnTimer;

    int counter = 0;
    int[] slots = new int[32];
    byte actionState;
    byte actionFrames;
    int choiceIndex;
    int[] table;
    int mode;

	void paintIntro(Graphics g) {
		int[][] _arrRoad = { { 8, 175, 172, 4 }, { 7, 77, 130, 4 }, { 8, 10, 97, 3 }, { 7, 145, 60, 2 }, { 7, 30, 16, 1 }, { 8, 155, 30, 1 } };
		int[][] bossBullet = { { 21, 131, 206 }, { 22, 150, 262 }, { 6, 104, 224 }, { 4, 123, 188 }, { 5, 197, 188 } };
		// Stage 5 ends once the player enters a box with x from 179 to 217 and y just above
		// screenHeight + 3, for example y from 213 to 322 when screenHeight is 320.
		if (game.stateArray[1] == 5 && dead == 5 && playerY > (screenHeight + 2) - 30 && playerY < screenHeight + 3 && playerX > 178 && playerX < 218) {
			dead = 6;
		}
		if (dead == 6) {
			// Going up from 6 always gives 7, so the switch to scene 502 runs in this same call.
			dead++;
			if (dead == 7) {
				game.stateArray[1] = 502;
				dead = 0;
				playerY = screenHeight >> 1;
				playerX = 16;
				pathIndex = 0;
				releaseArrays();
				clearImages2();
				// Load order matters: arrays and images are released first, then the wave table,
				// monsters, tiles and level for 502 are loaded, and pathIndex is zeroed again
				// after loadLevel.
				loadWaveTable(game.stateArray[1]);
				loadMonsterImages(72);
				loadMapTiles(0);
				loadLevel();
				pathIndex = 0;
				
				// Setting stateArray[6] to 1 makes later map painting take its second branch.
				game.stateArray[6] = 1;
				bounceOffset = null;
				bounceOffset = new int[2][2];
				return;
			}
			clearScreen2(g);
			return;
		}
		// The sky and the bossY2/bossPhase layer are skipped during the flash stages 1 to 3 so
		// that the flash shows.
		if (dead < 1 || dead > 3) {
			g.setColor(0xA0C0F0);
			g.fillRect(0, 0 - scrollY, screenWidth, 0 + 215 + 16 + offsetY);
			g.drawImage(sprites[1], bossY2, 155 + 16 - scrollY + offsetY, 0);
			g.drawImage(sprites[1], bossPhase, 155 + 16 - scrollY + offsetY, 0);
		}
		// The pair moves only while invulnTimer is above 30, which stops it once the countdown
		// below settles at 30.
		if (invulnTimer > 30) {
			bossY2--;
			bossPhase--;
			if (bossPhase == 0) {
				bossY2 = screenWidth;
			}
			if (bossY2 == 0) {
				battleTimer++;
				bossPhase = screenWidth;
			}
		}
		// Drawn only when pathIndex is 27; the countdown and the stages 1 to 4 progress only here.
		if (pathIndex == 27) {
			if ((1 <= dead) && (dead <= 3)) {
				if ((frameCounter % 4) > 1) {
					g.setColor(0xFFFFFF);
				} else {
					clearScreen2(g);
				}
			}
			for (int K = 0; K < bossBullet.length; K++) {
				// Once stage 4 starts, entry 3 is hidden; the falling sprite drawn below stands in
				// for it.
				if ((dead < 4) || (K != 3)) {
					g.drawImage(sprites[bossBullet[K][0]], bossBullet[K][1] + invulnTimer, (bossBullet[K][2] - 60) + 30 - scrollY + offsetY, 0);
				}
			}
			if (invulnTimer > 30) {
				invulnTimer--;
				// While the countdown is still above 32 the stage is held at 0, so an earlier
				// stage can't carry over.
				if (invulnTimer > 32) {
					dead = 0;
				}
			}
			// When the timer goes from 32 to 31 the flash starts; on the next call it reaches 30
			// and stays there.
			if (invulnTimer == 31) {
				dead = 1;
			}
			// The flash shows on frames where frameCounter % 4 is 2 or 3, and each frame with
			// remainder 3 advances the stage, so going from 1 to 4 takes three such frames, about
			// 12 frames.
			if (((1 <= dead) && (dead <= 3)) && (invulnTimer == 30)) {
				if (frameCounter % 4 > 1) {
					g.drawImage(sprites[23], 123 + invulnTimer, 158 - scrollY + offsetY, 0);
					if (frameCounter % 4 == 3) {
						dead++;
					}
					bounceOffset[0][0] = 10;
					bounceOffset[0][1] = 0;
				}
			}
			// The fall grows by 1 px on even frames and the x shake flips every 7th frame, so
			// passing 105 px takes about 212 frames before stage 5.
			if (dead == 4) {
				if (frameCounter % 2 == 0) {
					bounceOffset[0][1]++;
				}
				g.drawImage(sprites[4], 123 + invulnTimer + bounceOffset[0][0], 158 - scrollY + (bounceOffset[0][1]) + offsetY, 0);
				if (frameCounter % 7 == 0) {
					if (bounceOffset[0][0] == 10) {
						bounceOffset[0][0] = -10;
					} else {
						bounceOffset[0][0] = 10;
					}
				}
				if (bounceOffset[0][1] > 105) {
					dead = 5;
				}
			}
		}
		if (dead == 5) {
			Image[] headGear = new Image[1];
			// The image is loaded again every frame it is shown and its reference is dropped
			// afterwards; it bobs 2 px on every third frame.
			game.loadImages(headGear, 0, "ui", 42, 42);
			if (frameCounter % 3 == 0) {
				g.drawImage(headGear[0], 193, 213 + offsetY, 0);
			} else {
				g.drawImage(headGear[0], 193, 215 + offsetY, 0);
			}
			headGear[0] = null;
		}
		g.drawImage(sprites[2], camX, 320 - scrollY + 5 - 60 + 25 + offsetY, Graphics.BOTTOM | Graphics.LEFT);
		g.drawImage(sprites[2], boardHeight, 320 - scrollY + 5 - 60 + 25 + offsetY, Graphics.BOTTOM | Graphics.LEFT);
		g.drawImage(sprites[3], camX, (320 - sprites[2].getHeight()) - scrollY + (sprites[3].getHeight()) - 10 - 60 + 25 + offsetY, Graphics.BOTTOM | Graphics.LEFT);
		g.drawImage(sprites[3], boardHeight, (320 - sprites[2].getHeight()) - scrollY + (sprites[3].getHeight()) - 10 - 60 + 25 + offsetY, Graphics.BOTTOM | Graphics.LEFT);
		camX -= 4;
		boardHeight -= 4;
		// The tests use == against 0, so a reset happens only when camX and boardHeight start at
		// multiples of 4 and screenWidth is a multiple of 4; otherwise they run off without
		// wrapping.
		if (boardHeight == 0) {
			camX = screenWidth;
		}
		if (camX == 0) {
			boardHeight = screenWidth;
		}
		if (dead < 1 || dead > 3) {
			bossHp -= 4;
			boardWidth -= 4;
			// This pair moves only outside the flash and wraps at -1, so its values must be 3 mod
			// 4; for example, with screenWidth 240 a reset gives 295, and 74 steps of 4 reach -1.
			if (boardWidth == -1) {
				bossHp = screenWidth + 55;
			}
			if (bossHp == -1) {
				boardWidth = screenWidth + 55;
			}
		}
		return;
	}
	void paintMap(Graphics g) {
		int[][] mapLayout = { { 0, 113, 118, 1 }, { 0, 12, 108, 2 }, { 0, 130, 188, 3 }, { 0, 130, 241, 4 },
				{ 1, 12, 216, 4 }, { 1, 13, 152, 3 }, { 1, 90, 76, 2 }, { 1, 25, 255, 2 }, { 1, 96, 275, 1 }, };
		int y;
		// stateArray[6] picks one of two image sets: 0 or 2 gives the night strip, 1 gives the sky
		// with drops, and each branch clears the other set's marker slot before loading its own.
		if (game.stateArray[6] == 0 || game.stateArray[6] == 2) {
			if (sprites[8] != null) {
				clearImages2();
			}
			if (sprites[0] == null) {
				game.loadImages(sprites, 0, "map", 46, 47);
				game.loadImages(sprites, 2, "map", 52, 52);
				game.loadImages(sprites, 3, "map", 55, 55);
				game.loadImages(sprites, 4, "map", 103, 105);
			}
			g.setColor(0x190209);
			g.fillRect(0, 0, screenWidth, 150 + offsetY);

			g.drawImage(sprites[5], camX, 149 + offsetY, 0);
			g.drawImage(sprites[5], boardHeight, 149 + offsetY, 0);

			g.drawImage(sprites[6], camX, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
			g.drawImage(sprites[6], boardHeight, screenHeight, Graphics.BOTTOM | Graphics.LEFT);

			g.drawImage(sprites[4], camX, (screenHeight - (sprites[6].getHeight())) - 12, 0);
			g.drawImage(sprites[4], boardHeight, (screenHeight - (sprites[6].getHeight())) - 12, 0);
			g.drawImage(sprites[3], screenWidth >> 1, 140 + offsetY, Graphics.HCENTER | Graphics.BOTTOM);
			camX -= 4;
			boardHeight -= 4;
			// The wrap uses <=, so it works for any start value and step, unlike the == tests in
			// the other painters.
			if (camX <= -screenWidth) {
				camX = screenWidth;
			}
			if (boardHeight <= -screenWidth) {
				boardHeight = screenWidth;
			}
		} else if (game.stateArray[6] == 1) {
			if (sprites[0] != null) {
				clearImages2();
			}
			if (sprites[6] == null) {
				game.loadImages(sprites, 6, "map", 105, 107);
				game.loadImages(sprites, 11, "map", 3, 6);
				
				game.loadImages(sprites, 10, "map", 88, 88);
				game.loadImages(sprites, 9, "map", 0, 0);
			}
			for (y = 0; y < ((screenHeight / sprites[6].getHeight()) + 1); y++) {
				g.drawImage(sprites[6], camX, y * (sprites[6].getHeight()), 0);
				g.drawImage(sprites[6], boardHeight, y * (sprites[6].getHeight()), 0);
			}
			// In scene 2, once pathIndex has passed the last layout row and timer is below 120,
			// the top band is clipped to 160x50; the matching test below also stops scrolling for
			// that time.
			if (( game.stateArray[1] == 2) && (game.stateArray[6] == 1) && (((layout.length) - 1) < pathIndex)
					&& (timer < 120)) {
				g.setClip(0, 0, 160, 50);
			}
			game.drawTile(g, sprites[8], camX, 60 - (10), 2, Graphics.BOTTOM | Graphics.LEFT);
			game.drawTile(g, sprites[8], boardHeight, 60 - (10), 2, Graphics.BOTTOM | Graphics.LEFT);
			game.drawTile(g, sprites[8], camX + 111, 45 - (10), 2, Graphics.BOTTOM | Graphics.LEFT);
			game.drawTile(g, sprites[8], (boardHeight + 111), 45 - (10), 2, Graphics.BOTTOM | Graphics.LEFT);

			// The clip is reset to the full screen so that later drawing isn't cut off.
			g.setClip(0, 0, screenWidth, screenHeight);
			g.drawImage(sprites[7], camX, 242 + (10) - 5 + offsetY, 0);
			g.drawImage(sprites[7], boardHeight, 242 + (10) - 5 + offsetY, 0);
			g.drawImage(sprites[8], camX + 111, 196 + (10) - 5 + offsetY, 0);
			g.drawImage(sprites[8], boardHeight + 111, 196 + (10) - 5 + offsetY, 0);

			if (( game.stateArray[1] != 2) || (game.stateArray[6] != 1) || (((layout.length) - 1) >= pathIndex)
					|| (timer >= 120)) {
				camX -= 4;
				boardHeight -= 4;
				if (camX <= -screenWidth) {
					camX = screenWidth;
				}
				if (boardHeight <= -screenWidth) {
					boardHeight = screenWidth;
				}
			}

			if ((frameCounter % 5) == 0) {
				int iNewType;
				// The first draw uses bound 12 and rerolls use bound 7, which repeat until the
				// result differs from the last dropType, so two drops in a row never share a type.
				for (iNewType = nextRandom(12); dropType == iNewType; iNewType = nextRandom(7)) {
					;
				}
				dropType = iNewType;
				spawnDrop(dropType);
			}
			updateDrops();
			for (int J = 0; J < 50; J++) {
				if (dropActive[J] != 0) {
					// Frames 0 to 5 map to sprites 9 to 14, drawn centered on the drop's position.
					g.drawImage(sprites[dropFrame[J] + 9], dropX[J], dropY[J], Graphics.VCENTER | Graphics.HCENTER);
				}
			}
		}
		return;
	}
	void paintGround(Graphics g) {
		int[][] rRb = { { 1, 12, 105, 3 }, { 1, 85, 65, 2 }, { 3, 136, 35, 2 }, { 2, 98, 100, 1 } };
		g.setColor(0x544F42);
		g.fillRect(0, 0, screenWidth, ((screenHeight - (sprites[6].getHeight())) - 5 - sprites[0].getHeight()) - scrollY - (sprites[4].getHeight()) + 5);
		g.fillRect(0, (screenHeight - (sprites[6].getHeight())) - 5 - scrollY, screenWidth, screenHeight - 176);
		g.drawImage(sprites[4], 0, ((screenHeight - (sprites[6].getHeight())) - 5 - sprites[0].getHeight()) - scrollY, Graphics.BOTTOM | Graphics.LEFT);
		// Both passes draw the same two images at the same places, so the loop adds no more than a
		// single pass would.
		for (int y = 0; y < 2; y++) {
			g.drawImage(sprites[0], bossHp, (screenHeight - (sprites[6].getHeight())) - 5 - scrollY, Graphics.BOTTOM | Graphics.LEFT);
			g.drawImage(sprites[0], boardWidth, (screenHeight - (sprites[6].getHeight())) - 5 - scrollY, Graphics.BOTTOM | Graphics.LEFT);
		}

		bossHp--;
		boardWidth--;

		// Ground-layer pair moving 1 px per frame; the one that reaches 0 sets the other to
		// screenWidth + 16, just past the right edge.
		if (boardWidth == 0) {
			bossHp = screenWidth + 16;
		}
		if (bossHp == 0) {
			boardWidth = screenWidth + 16;
		}

		g.drawImage(sprites[5], 32, 196 + (offsetY / 2), Graphics.RIGHT | Graphics.TOP);
		// screenWidth / tileWidth + 1 tiles cover the width even when it isn't a multiple of the
		// tile; with 240 and 32 that is 8 tiles.
		for (int y = 0; y < ((screenWidth / sprites[6].getWidth()) + 1); y++) {
			g.drawImage(sprites[6], ((sprites[6].getWidth()) * y) + camX, screenHeight
					- scrollY + (offsetY / 2), Graphics.BOTTOM | Graphics.LEFT);
			g.drawImage(sprites[5], ((sprites[6].getWidth()) * y) - 5 + camX, (screenHeight
					- (sprites[6].getHeight())) - scrollY + (offsetY / 2), Graphics.BOTTOM | Graphics.LEFT);
		}
		for (int y = 0; y < ((screenWidth / sprites[6].getWidth()) + 1); y++) {
			g.drawImage(sprites[6], ((sprites[6].getWidth()) * y) + boardHeight, screenHeight
					- scrollY + (offsetY / 2), Graphics.BOTTOM | Graphics.LEFT);
			g.drawImage(sprites[5], ((sprites[6].getWidth()) * y) - 5 + boardHeight, (screenHeight
					- (sprites[6].getHeight())) - scrollY + (offsetY / 2), Graphics.BOTTOM | Graphics.LEFT);

		}
		camX -= 4;
		boardHeight -= 4;
		// Because of the else, at most one reset happens per frame; here the wrap distance is
		// screenWidth + 28.
		if (boardHeight == 0) {
			camX = screenWidth + 28;
		} else if (camX == 0) {
			boardHeight = (screenWidth + 28);
		}
		return;
	}

	/**
	 * Records a pending change by writing code 1006 to stateArray[0] and the target to
	 * stateArray[5]; synchronized because the pair must be written together.
	 */
	private synchronized void requestState(byte newState) {
		game.stateArray[0] = 1006;
		game.stateArray[5] = newState;
		return;
	}

	void paintSea(Graphics g) {
		int y;
		int[][] mapLayout = { { 0, 113, 118, 1 }, { 0, 12, 108, 2 }, { 0, 130, 188, 3 }, { 0, 130, 241, 4 },
				{ 4, 12, 216, 4 }, { 4, 13, 152, 3 }, { 4, 90, 76, 2 }, { 1, 25, 285, 2 }, { 1, 96, 305, 1 } };
		// The same condition picks the fill color here and controls whether the bottom wave row is
		// drawn; state 110 always gets the first color and the row.
		if ((game.stateArray[6] >= 1 && game.stateArray[0] == 1) || (game.stateArray[6] == 2 && game.stateArray[0] == 2)
				|| (game.stateArray[0] == 104 && ((game.stateArray[6] >= 1 && pendingExit == false) || game.stateArray[6] == 2)))
			g.setColor(0x46A2F2);
		else {
			g.setColor(0x300134);
		}
		if (game.stateArray[0] == 110) {
			g.setColor(0x46A2F2);
		}
		g.fillRect(0, 0, screenWidth, screenHeight);
		if ((game.stateArray[6] >= 1 && game.stateArray[0] == 1) || (game.stateArray[6] == 2 && game.stateArray[0] == 2)
				|| (game.stateArray[0] == 104 && ((game.stateArray[6] >= 1 && pendingExit == false) || game.stateArray[6] == 2)) || game.stateArray[0] == 110) {
			for (y = 0; y < (screenWidth / sprites[8].getWidth()) + 1; y++) {
				g.drawImage(sprites[8], y * (sprites[8].getWidth()), (screenHeight
						- sprites[7].getHeight()), Graphics.BOTTOM | Graphics.LEFT);
			}
		}

		// The centered view frees slots 3 and 7 once and loads slot 6 if it is empty, so switching
		// back needs those slots filled again.
		if ((game.stateArray[6] == 1) && (game.stateArray[0] == 2) || (game.stateArray[0] == 104 && game.stateArray[6] == 1 && pendingExit == true)) {
			if (sprites[3] != null) {
				sprites[3] = null;
				sprites[7] = null;
			}
			if (sprites[6] == null) {
				game.loadImages(sprites, 6, "map", 55, 55);
			}
			
			g.drawImage(sprites[6], screenWidth >> 1, (screenHeight >> 1) - 20, Graphics.HCENTER
					| Graphics.VCENTER);
		} else if ((game.stateArray[6] == 0) && ((game.stateArray[6] != 1) || (pendingExit == false))) {
			g.drawImage(sprites[7], camX, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
			g.drawImage(sprites[7], boardHeight, screenHeight, Graphics.BOTTOM | Graphics.LEFT);

			camX -= 2;
			boardHeight -= 2;
			if (camX <= -screenWidth) {
				camX = screenWidth;
			}
			if (boardHeight <= -screenWidth) {
				boardHeight = screenWidth;
			}
		}
		return;
	} 

	void paintSunset(Graphics g) {
		int[][] drawCache = { { 0, 175, 172, 4 }, { 1, 77, 130, 4 }, { 0, 10, 97, 3 }, { 1, 145, 60, 2 },
				{ 0, 30, 16, 1 }, { 1, 155, 30, 1 } };
		g.setColor(0x993300);

		g.fillRect(0, 0, screenWidth, 175 + offsetY);

		g.drawImage(sprites[2], camX, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
		g.drawImage(sprites[2], boardHeight, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
		camX--;
		boardHeight--;
		// Both layers wrap with == at fixed bounds rather than screenWidth: the far one moves 1 px
		// over a 512 px cycle, and the near one moves 4 px between ±352, which works because 352
		// is a multiple of 4.
		if (camX == -256) {
			camX = 256;
		}
		if (boardHeight == -256) {
			boardHeight = 256;
		}

		g.drawImage(sprites[3], bossHp, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
		g.drawImage(sprites[3], boardWidth, screenHeight, Graphics.BOTTOM | Graphics.LEFT);

		bossHp -= 4;
		boardWidth -= 4;
		if (bossHp == -352) {
			bossHp = 352;
		}
		if (boardWidth == -352) {
			boardWidth = 352;
		}
		return;
	}
	void paintHills(Graphics g) {
		int[][] pdDx = { { 0, 0, 126, 5 }, { 0, 37, 67, 7 }, { 1, 101, 98, 2 }, { 1, 142, 59, 4 },
				{ 1, 178, 28, 6 } };
		// The image goes first and the black band then covers everything above y 110 + offsetY, so
		// only its lower part stays visible.
		g.drawImage(sprites[4], 0, 110 + offsetY, 0);
		g.setColor(0x000000);
		g.fillRect(0, 0, screenWidth, 110 + offsetY);

		g.drawImage(sprites[3], camX, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
		g.drawImage(sprites[3], boardHeight, screenHeight, Graphics.BOTTOM
				| Graphics.LEFT);

		camX -= 2;
		boardHeight -= 2;
		if (camX < -screenWidth) {
			camX = screenWidth;
		}
		if (boardHeight < -screenWidth) {
			boardHeight = screenWidth;
		}
		g.drawImage(sprites[5], bossHp, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
		g.drawImage(sprites[5], bossHp + 120, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
		g.drawImage(sprites[5], boardWidth, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
		g.drawImage(sprites[5], boardWidth + 120, screenHeight, Graphics.BOTTOM | Graphics.LEFT);

		bossHp -= 4;
		boardWidth -= 4;
		if (bossHp < -screenWidth) {
			bossHp = screenWidth;
		}
		if (boardWidth < -screenWidth) {
			boardWidth = screenWidth;
		}

		// Each row of pdDx is sprite index, base x, y and depth; a row moves 11 - depth px per
		// frame, so depth 7 moves 4 px and depth 2 moves 9 px, and entities needs at least five
		// entries.
		for (int y = 0; y < pdDx.length; y++) {
			entities[y] -= 11 - (pdDx[y][3]);
			// An item wraps only after its right edge passes x 0, then restarts at x 240 by
			// setting its offset to 240 - base x.
			if (entities[y] < -(pdDx[y][1] + (sprites[pdDx[y][0]].getWidth()))) {
				entities[y] = 240 - pdDx[y][1];
			}
			g.drawImage(sprites[pdDx[y][0]], pdDx[y][1] + entities[y], pdDx[y][2] + offsetY, 0);
		}

		return;
	}
	void paintFarm(Graphics g) {
		for (int y = 0; y < (((screenHeight / sprites[4].getHeight()) + 1)); y++) {
			g.drawImage(sprites[4], camX, y * sprites[4].getHeight(), 0);
			g.drawImage(sprites[4], boardHeight, y * sprites[4].getHeight(), 0);
		}

		g.drawImage(sprites[9], (screenWidth / 2) + camX, screenHeight >> 1, Graphics.HCENTER
				| Graphics.VCENTER);
		g.drawImage(sprites[9], (screenWidth / 2) + boardHeight, screenHeight >> 1, Graphics.HCENTER
				| Graphics.VCENTER);

		// The two animal positions use frames frameCounter % 3 and (frameCounter + 1) % 3 from
		// slots 0 to 2, so they animate out of step.
		g.drawImage(sprites[frameCounter % 3], (screenWidth / 4) + camX, (screenHeight >> 1)
				+ 10, Graphics.HCENTER | Graphics.BOTTOM);
		g.drawImage(sprites[(frameCounter + 1) % 3], ((screenWidth / 4) * 3) + camX, (screenHeight >> 1)
				+ 10, Graphics.HCENTER | Graphics.BOTTOM);

		g.drawImage(sprites[frameCounter % 3], (screenWidth / 4) + boardHeight, (screenHeight >> 1)
				+ 10, Graphics.HCENTER | Graphics.BOTTOM);
		g.drawImage(sprites[(frameCounter + 1) % 3], ((screenWidth / 4) * 3) + boardHeight, (screenHeight >> 1)
				+ 10, Graphics.HCENTER | Graphics.BOTTOM);

		// The hazard strip alternates between two draw calls on even and odd frames, and bossHp
		// shifts it down as bossHp grows.
		if (frameCounter % 2 == 0) {
			game.drawAnchored(g, sprites[6], camX, screenHeight + bossHp, 0, 0, 240, 32, 0, Graphics.BOTTOM | Graphics.LEFT);
			game.drawAnchored(g, sprites[6], boardHeight, screenHeight + bossHp, 0, 0, 240, 32, 0, Graphics.BOTTOM | Graphics.LEFT);
		} else {
			game.drawTile(g, sprites[7], camX, screenHeight + bossHp, 0, Graphics.BOTTOM
					| Graphics.LEFT);
			game.drawTile(g, sprites[7], boardHeight, screenHeight + bossHp, 0, Graphics.BOTTOM
					| Graphics.LEFT);
		}
		
		// The hazard box runs from the strip's top at screenHeight - height + bossHp to the bottom
		// of the screen, and the player is tested as a 14x14 box centered on playerX, playerY, so
		// damage is taken each frame of overlap.
		if (rectsOverlap(0, screenHeight - (sprites[7].getHeight()) + bossHp, screenWidth, (sprites[7].getHeight()) - bossHp, playerX - 7, playerY - 7, 14 , 14)) {
			takeDamage(10);
		}

		g.setColor(0x000000);
		g.fillRect(0, 0, screenWidth, 20);
		g.drawImage(sprites[10], camX, 20, 0);
		g.drawImage(sprites[10], boardHeight, 20, 0);

		if ((game.stateArray[1] == 12 || game.stateArray[1] == 5001 || game.stateArray[1] == 5002) && !pendingExit) {
			camX -= 4;
			boardHeight -= 4;

			if (boardHeight == 0) {
				camX = screenWidth;
			}
			if (camX == 0) {
				boardHeight = screenWidth;
				// In scene 12 a new bar is spawned once per wrap cycle, when camX reaches 0,
				// except during exit or near the end of the layout.
				if (game.stateArray[1] == 12 && !pendingExit && pathIndex < layout.length - 2) {
					int iNewType;
					iNewType = nextRandom(3);
					spawnBar(iNewType);
				}
			}
		}
		return;
	}
	void paintForest(Graphics g) {
		int x;
		int y;
		int[] postOffsets = { 6, 57, 141, 178 };
		int[][] lutLeaf = { { 17, 27, 232 }, { 17, 162, 189 }, { 17, 215, 112 }, { 18, 57, 145 },
				{ 18, 80, 199 }, { 18, 216, 259 } };
		// Counts frames for as long as scene 502 is shown.
		invulnTimer++;
		// Once bossKilled is set, both pairs and the drops' sideways drift stop, while drops keep
		// rising.
		if (bossKilled == false) {
			bossY2--;
			bossPhase--;
		}
		if (bossPhase == 0) {
			bossY2 = screenWidth;
		}
		if (bossY2 == 0) {
			battleTimer++;
			bossPhase = screenWidth;
		}
		for (y = 0; y < ((screenHeight / sprites[2].getHeight()) + 1); y++) {
			g.drawImage(sprites[2], camX, 0 + (sprites[2].getHeight()) * y - scrollY, 0);
			g.drawImage(sprites[2], boardHeight, 0 + (sprites[2].getHeight()) * y - scrollY, 0);
		}

		// Fence posts sit at fixed offsets inside each of the two scrolling copies.
		for (x = 0; x < postOffsets.length; x++) {
			g.drawImage(sprites[16], postOffsets[x] + camX, 227 - scrollY + offsetY, 0);
			g.drawImage(sprites[16], postOffsets[x] + boardHeight, 227 - scrollY + offsetY, 0);
		}

		for (y = 0; y < ((240 / sprites[15].getWidth()) + 1); y++) {

			g.drawImage(sprites[15], sprites[15].getWidth() * y + camX, 250 - scrollY + offsetY, 0);
			g.drawImage(sprites[15], sprites[15].getWidth() * y + boardHeight, 250 - scrollY + offsetY, 0);
		}

		if (bossKilled == false) {
			camX -= 4;
			boardHeight -= 4;
		}

		if (boardHeight == 0) {
			camX = screenWidth;
		}

		if (camX == 0) {
			boardHeight = screenWidth;
		}
		
		// This scene spawns and moves drops from the shared pool, but draws none of them itself.
		if (frameCounter % 5 == 0) {
			int iNewType;
			for (iNewType = nextRandom(12); dropType == iNewType; iNewType = nextRandom(7)) {
				;
			}
			dropType = iNewType;
			spawnDrop(dropType);
		}
		updateDrops();
		return;
	}
	
	/**
	 * Takes the first free slot; if all 50 are in use the request is dropped. The drop starts at
	 * the bottom edge, with its x set by type in steps of 30, for example type 3 at x 90.
	 */
	void spawnDrop(int type) {
		int slot = -1;
		for (int i = 0; i < 50; i++) {
			if (dropActive[i] == 0) {
				slot = i;
				break;
			}
		}
		if (slot == -1) {
			return;
		}
		dropActive[slot] = 1;
		dropX[slot] = type * 30;
		dropY[slot] = screenHeight;
		dropFrame[slot] = 0;
	}
	
	void updateDrops() {
		// These print the array references, not their contents.
		System.out.println("iDropX=============" + dropX);
		System.out.println("iDropY=============" + dropY);
		int[] yStage = { 2, 3, 4, 5, 5, 8 };
		for (int i = 0; i < 50; i++) {
			if (dropActive[i] == 0) {
				continue;
			}
			if (!bossKilled) {
				dropX[i] -= 2;
			}
			// The speed comes from the frame chosen on the previous call, so a drop speeds up as
			// it rises: starting at screenHeight 320 it moves 2 px per frame until below 260, then
			// 3 px.
			dropY[i] -= yStage[dropFrame[i]];
			if (dropY[i] >= 260) {
				dropFrame[i] = 0;
			} else if (dropY[i] < 260 && dropY[i] >= 160) {
				dropFrame[i] = 1;
			} else if ((dropY[i] < 160) && (dropY[i] >= 100)) {
				dropFrame[i] = 2;
			} else if (dropY[i] < 100 && dropY[i] >= 60) {
				dropFrame[i] = 3;
			} else if (dropY[i] < 60 && dropY[i] >= 40) {
				dropFrame[i] = 4;
			} else if (dropY[i] < 40 && dropY[i] >= 20) {
				dropFrame[i] = 5;
			} else if (dropY[i] < 20) {
				dropActive[i] = 0;
			}
		}
	}
	
	void resetChoice() {
		actionState = 0;
		actionFrames = 0;
		// A choiceIndex of -1 means no choice has been made.
		choiceIndex = -1;
	}
	
	void paintScene(Graphics g) {
		// A state value of 0 skips all painting, and scene values not listed below draw nothing.
		if (game.stateArray[0] == 0)
			return;
		switch (game.stateArray[1]) {
		case 0:
			paintGround(g);
			break;
		case 1:
			paintSea(g);
			break;
		case 2:
			paintMap(g);
			break;
		case 3:
			drawBackground(g);
			if (active == true) {
				// After a loss, with state 2 and health at or below 0, only the background is
				// drawn.
				if (game.stateArray[0] == 2 && health <= 0) {
					break;
				}
				drawEnemies(g);
				// animStep advances on even frames; before the flip it counts to 7 and then resets
				// with enemyFlip set, and after that, once animStep + 1 equals enemyCount2, it
				// jumps to 11.
				if (frameCounter % 2 == 0) {
					animStep++;
					if (enemyFlip == false) {
						if (animStep >= 7) {
							animStep = 0;
							enemyFlip = true;
						}
						break;
					}
					if (enemyFlip == true && enemyCount2 == animStep + 1) {
						animStep = 11;
					}
				}
			}
			break;
		case 4:
			paintSunset(g);
			break;
		case 5:
			paintIntro(g);
			break;
		// Scenes 6, 7 and 8 share the hills painter.
		case 6:
		case 7:
		case 8:
			paintHills(g);
			break;
		case 12:
			paintFarm(g);
			break;
		case 502:
			paintForest(g);
			break;
		}
		return;
	}
}
