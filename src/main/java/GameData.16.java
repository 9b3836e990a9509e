/*
 * Runs one scene's work for each frame and draws it. paintFrame is the per-frame entry: it picks
 * update routines from game.stateArray entries 0, 1 and 6, paints the scene, and on finish saves
 * progress, releases images and moves to the next state. A fixed pool of particles moves and is
 * tested against a 14x14 box centred on playerX/playerY. updateMode runs a state machine on phase2
 * and chargeTimer for an opponent with a body at bossX/bossY and two side parts whose positions
 * sit in sprites2. Shared fields such as frameCounter, health, phase and effectData link these
 * routines across frames.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameData extends Scene
{
  private MainMid game;

  Image[] uiImages;

  Image[] bgImages;

  int playerX;

  int playerY;

  Random rng;

  int phase = 0;

  int screenWidth;
  int screenHeight;
  int frameCounter;
  boolean[] flags;
  int[] counts;
  int bossHp;
  byte actionState;
  int barLevel;
 
  byte[] dropTypes = new byte[6];
  int[] enemyStep = new int[32];
  int[] spawnPoints = {140, 350, 140, 350, 0, 0};
  int phaseTimer;
  boolean pendingExit = false;
  int pathIndex = 0;
  int paused2 = 0;
  Image[] extraImages;
  boolean finished;

  int attackTimer = 0;
  int bossX;
  int bossY;
  int health;

  int[] animFrames;
  int[][] sprites2;

  byte phase2;
  int delay;
  int chargeTimer;
  int count = 0;
  int groupCounter = 0;
  int enemyTotal;
  int[] enemyHp;
  int[] enemyType;
  boolean attackDone;

  byte comboKind;
  int countdown;
  int bossStage;
  // entry layout: [0] active, [1] frame, [2..3] velocity, [4..5] position in 1/100 px
  int[][] particles = new int[512][6];

  /**
   * Entries 0 and 1 belong to the two side parts: 1 means that part's destruction sequence is
   * running and 2 means it has finished. Entry 3 counts the steps of that sequence.
   */
  byte effectData[];
  byte animType;
  int endingX;
  byte endingPhase = 0;
  int[] endingSprites;
  int endingCount;
  int previousPhase = 0;
  /**
   * Only sets the entries to null; the array keeps its length, so later code can still index it.
   */
  void clearImages()
  {
    for (int i = 0; i < uiImages.length; i++)
    {
      if (uiImages[i] != null) {
        uiImages[i] = null;
      }
    }
  }

  /**
   * Each active particle moves by its velocity, in hundredths of a pixel, and steps its frame
   * within its pair. It is freed once its whole-pixel position leaves the screen, or when it hits
   * the player. For example, x = 12050 with velocity -300 becomes 11750, which is drawn at pixel
   * 117.
   */
  void updateParticles()
  {
    for (int i = 0; i < 512; i++)
    {
      if (particles[i][0] != 0)
      {
        particles[i][4] += particles[i][2];
        particles[i][5] += particles[i][3];
        // cycle the animation frame within its pair (0-1, 2-3, 4-5)
        if (particles[i][1] <= 1) {
          particles[i][1] += 1; particles[i][1] &= 1;
        } else if ((particles[i][1] > 1) && (particles[i][1] <= 3)) {
          particles[i][1] += 1; if (particles[i][1] > 3) particles[i][1] = 2;
        } else if ((particles[i][1] > 3) && (particles[i][1] <= 5)) {
          particles[i][1] += 1; if (particles[i][1] > 5) particles[i][1] = 4;
        }
        // Integer division truncates toward zero, so a position of -50 still maps to pixel 0 and
        // the particle lives until it reaches -100.
        if ((particles[i][4] / 100 < 0) || (particles[i][4] / 100 > screenWidth)) particles[i][0] = 0;
        if ((particles[i][5] / 100 < 0) || (particles[i][5] / 100 > screenHeight)) particles[i][0] = 0;
        // The particle's 11x11 box is tested against the player's 14x14 box. While actionState is
        // not 0, particles pass through and stay alive.
        if ((rectsOverlap(particles[i][4] / 100, particles[i][5] / 100, 11, 11, playerX - 7, playerY - 7, 14, 14)) && (actionState == 0))
        {
          particles[i][0] = 0;

          takeDamage(20);
          
        }
      }
    }
  }
  /**
   * phase2 picks the behaviour. State 0 chooses the next attack, 1 moves the body down and up
   * again, 2 moves the side parts, 3 moves the body alone, and 4 plays the closing spark sequence.
   * chargeTimer holds the sub-step within each state.
   */
  void updateMode()
  {
    // Any state except 2 forces bossStage and bossHp to 0 on every call. Only state 2 lets
    // bossStage count down.
    if (phase2 != 2) { bossStage = 0; bossHp = 0; }
    switch (phase2)
    {
    case 0: 
      effectData[3] = 0;
      bossStage = 0;
      bossHp = 0;
      chargeTimer = 0;
      // Decisions are made only on every 10th frame, so state 0 can wait up to 9 frames.
      if (frameCounter % 10 == 0)
      {
        if ((animFrames[0] > 0) || (animFrames[1] > 0))
        {
          // phase2 briefly holds the random draw. A value below 7 becomes state 2, and anything
          // else becomes state 1.
          phase2 = (byte)randomInRange(0, 9);
          if (phase2 < 7)
          {
            phase2 = 2;
            // Setting chargeTimer to 10 makes state 2 choose its sub-attack on its first call.
            chargeTimer = 10;
            bossStage = randomInRange(2, 7);
            animType = (byte)randomInRange(0, 10);
          }
          else
          {
            phase2 = 1;
            bossX = 120;
            bossY = 0;
            sprites2[0][0] = 160;
            sprites2[0][1] = 21;
            sprites2[1][0] = 77;
            sprites2[1][1] = 21;
            sprites2[2][0] = 158;
            sprites2[2][1] = 40;
            sprites2[3][0] = 81;
            sprites2[3][1] = 40;
            chargeTimer = 0;
          }
        }
        // This check runs after the branch above. When both side parts are gone it overrides that
        // choice and sends control to state 3.
        if ((animFrames[0] <= 0) && (animFrames[1] <= 0))
        {
          phase2 = 3;
          bossX = 120;
          bossY = 0;
          chargeTimer = 0;
          phaseTimer = 0;
        }
      }
      break;
    case 1: 
      // When both sides have finished their destruction sequences, control returns to state 0 and
      // the collision tests below are skipped.
      if ((effectData[0] == 2) && (effectData[1] == 2))
      {
        phase2 = 0;
        chargeTimer = 0;
        return;
      }
      // While either side's sequence runs, each call advances effectData[3] and lets spawnObject
      // emit sparks. Movement and collision are skipped during that time.
      if ((effectData[0] == 1) || (effectData[1] == 1))
      {
        effectData[3] += 1;
        

        spawnObject(1, effectData[3], effectData[0], effectData[1]);
        
        break;
      }
      if ((effectData[0] != 0) && (effectData[1] != 0)) break;
      // Sub-steps: 0 moves down 8 px on every other frame until y passes 105. 1 fires from each
      // part still present on every 50th frame. 2 returns to 1 on each 10th frame, and after the
      // 4th return it goes to 3. 3 moves up until y is below -50, then state 0 takes over.
      switch (chargeTimer)
      {
      case 0:
        if (frameCounter % 2 == 0)
        {
          bossY += 8;
          if (bossY > 105) {
            chargeTimer = 1;
          }
        }
        break;
      case 1:
        bossY = 105;
        if (frameCounter % 50 == 0)
        {
          if (animFrames[1] > 0) {
            spawnBullet(600, 222, bossX - 80, bossY - 10);
          }
          if (animFrames[0] > 0) {
            spawnBullet(700, 222, bossX + 80, bossY - 10);
          }

          chargeTimer = 2;
        }
        break;
      case 2:
        // Steps 1 and 2 pin y to 105 and 111, so the body bobs by 6 px while it fires.
        bossY = 111;
        if (frameCounter % 10 == 0)
        {
          chargeTimer = 1;
          phaseTimer += 1;
          if (phaseTimer > 3)
          {
            phaseTimer = 0;
            chargeTimer = 3;
          }
        }
        break;
      case 3:
        if (frameCounter % 2 == 0) {
          bossY -= 8;
        }
        if (bossY < -50)
        {
          phase2 = 0;
          chargeTimer = 0;
        }
        break;
      }
      // The first box is the 35x45 body just above bossY. The second is an 80 px wide column from
      // the top of the screen down to the body. Because of the else, one frame costs at most one
      // body hit.
      if (rectsOverlap(bossX - 17, bossY - 45, 35, 45, playerX - 7, playerY - 7, 14, 14)) {
        takeDamage(50);
      }
      else if (rectsOverlap(bossX - 40, 0, 80, bossY - 45, playerX - 7, playerY - 7, 14, 14)) {
        takeDamage(50);
      }

      if (animFrames[1] > 0)
      {
        // Each side part has two boxes placed from its sprites2 entry and bossY. The boxes for
        // part 1 extend left and those for part 0 extend right.
        if (rectsOverlap(sprites2[1][0] - 62, bossY + sprites2[1][1] - 55, 50, 50, playerX - 7, playerY - 7, 14, 14)) {
          takeDamage(50);
        }
        else if (rectsOverlap(sprites2[1][0] - 115, bossY + sprites2[1][1] - 107, 60, 70, playerX - 7, playerY - 7, 14, 14))
          takeDamage(50);
      }
      if (animFrames[0] > 0)
      {
        if (rectsOverlap(sprites2[0][0] + 12, bossY + sprites2[0][1] - 55, 50, 50, playerX - 7, playerY - 7, 14, 14)) {
          takeDamage(50);
        }
        else if (rectsOverlap(sprites2[0][0] + 55, bossY + sprites2[0][1] - 107, 60, 70, playerX - 7, playerY - 7, 14, 14)) {
          takeDamage(50);
        }

      }

      break;
    case 2: 
      if ((effectData[0] == 2) && (effectData[1] == 2))
      {
        phase2 = 0;
        chargeTimer = 0;
        return;
      }
      if ((effectData[0] == 1) || (effectData[1] == 1))
      {
        effectData[3] += 1;
        

        spawnObject(2, effectData[3], effectData[0], effectData[1]);
        
        break;
      }
      if ((effectData[0] != 0) && (effectData[1] != 0)) break;
      // bossStage decreases once every two frames while this state runs.
      if (frameCounter % 2 == 0) {
        bossStage -= 1;
      }
      // Part 1 follows this 16-point route directly. Part 0 follows it mirrored across
      // screenWidth. Every y is shifted by -168.
      int[][] path = { { 77, 71 }, { 78, 121 }, { 77, 151 }, { 78, 161 }, { 58, 131 }, { 38, 111 }, { 58, 141 }, { 86, 159 }, { 107, 161 }, { 128, 161 }, { 158, 161 }, { 178, 161 }, { 209, 161 }, { 258, 152 }, { 298, 131 }, { 308, 101 } };
      switch (chargeTimer)
      {
      case 0:
        if (animFrames[0] > 0)
        {
          // For example, if screenWidth were 240, the first point's x of 77 would place part 0 at
          // 163.
          sprites2[0][0] = (screenWidth - path[endingX][0]);
          sprites2[0][1] = (path[endingX][1] - 168);
          if (frameCounter % 3 == 0)
          {
            endingX += 1;
            // The index advances every 3rd frame, so the route takes about 45 frames. On reaching
            // 15 the index resets and state 0 resumes.
            if (endingX >= path.length - 1)
            {
              phase2 = 0;
              endingX = 0;
            }

          }

          // Adding 168 back undoes the route's y shift, so the box lines up with the route
          // coordinates.
          if (rectsOverlap(sprites2[0][0] + 35, sprites2[0][1] + 168 - 67, 25, 40, playerX - 7, playerY - 7, 14, 14)) {
            takeDamage(50);
          }
        }
        else
        {
          phase2 = 0;
        }break;
      case 1:
        if (animFrames[1] > 0)
        {
          sprites2[1][0] = path[endingX][0];
          sprites2[1][1] = (path[endingX][1] - 168);
          if (frameCounter % 3 == 0)
          {
            endingX += 1;
            if (endingX >= path.length - 1)
            {
              phase2 = 0;
              endingX = 0;
            }
            
          }
          if (rectsOverlap(sprites2[1][0] - 35 - 25, sprites2[1][1] + 168 - 67, 25, 40, playerX - 7, playerY - 7, 14, 14)) {
            takeDamage(50);
          }
        }
        else
        {
          phase2 = 0;
        }break;
      case 2:
        // While delay is 1 the parts close in by 6 px a call. Starting at 240 and 0, after 21
        // calls they are at 114 and 126 and delay flips to -1. Part 0 then needs 22 more calls to
        // pass 244, which ends the state.
        sprites2[0][0] += -6 * delay;
        sprites2[1][0] += 6 * delay;
        if (((sprites2[0][0] < 120) || (sprites2[1][0] > 120)) && (delay == 1))
        {
          delay = -1;
        }
        if ((sprites2[0][0] > 244) || (sprites2[1][0] < -4)) {
          phase2 = 0;
        }
  
        break;
      case 10: 
        // Start coordinates are kept in pairs: part 0 at (240, 0) and part 1 at (0, 0). Shifting
        // an index left by one selects its pair.
        int[] position = { 240, 0, 0, 0 };
        // The draw chooses the sub-attack. 0 or 1 sends that single part along the route, and 2
        // starts both parts sweeping toward each other.
        chargeTimer = (byte)randomInRange(0, 3);
        if (chargeTimer != 2)
        {
          sprites2[chargeTimer][0] = position[(chargeTimer << 1)];
          sprites2[chargeTimer][1] = position[((chargeTimer << 1) + 1)];
          endingX = 0;
        }
        else if (chargeTimer == 2)
        {
          for (int idx = 0; idx < 2; idx++)
          {
            sprites2[idx][0] = position[(idx << 1)];
            sprites2[idx][1] = position[((idx << 1) + 1)];
          }
          delay = 1;
        }break;
      }
                
      break;
    case 3: 
      // Step 0 moves down until y passes 135. Step 1 only tests for contact. Step 2 moves back up.
      switch (chargeTimer)
      {
      case 0:
        if (frameCounter % 2 == 0) {
          bossY += 8;
        }
        if (bossY > 135) {
          chargeTimer = 1;
        }
        break;
      case 1:
        if (rectsOverlap(bossX - 17, bossY - 45, 35, 45, playerX - 7, playerY - 7, 14, 14)) {
          takeDamage(50);
        }
        else if (rectsOverlap(bossX - 40, 0, 80, bossY - 45, playerX - 7, playerY - 7, 14, 14)) {
          takeDamage(50);
        }
        break;
      case 2:
        if (frameCounter % 2 == 0) {
          bossY -= 8;
        }
        if (bossY < 0)
        {
          // phaseTimer counts calls spent above the screen. On the 51st call, state 0 resumes.
          phaseTimer += 1;
          if (phaseTimer > 50)
          {
            phaseTimer = 0;
            phase2 = 0;
            chargeTimer = 0;
          }
        }
        break;
      }

      break;

    case 4:
      // Since phase is forced to 2 right after, previousPhase saves the value from before this
      // state only once. paintFrame restores it later.
      if (phase != 2) previousPhase = phase;
      phase = 2;
      chargeTimer += 1;
      // chargeTimer counts calls here. Sparks fire at six fixed points 8 calls apart, the round
      // repeats 48 calls later, and finished is set at 98.
      switch (chargeTimer)
      {
      case 1: 
      case 49: 
        spawnSparks(46, 63); break;
      case 9: 
      case 57: 
        spawnSparks(120, 27); break;
      case 17: 
      case 65: 
        spawnSparks(199, 53); break;
      case 25: 
      case 73: 
        spawnSparks(183, 94); break;
      case 33: 
      case 81: 
        spawnSparks(117, 72); break;
      case 41: 
      case 89: 
        spawnSparks(67, 109);
      }
      if (chargeTimer >= 98) {
        finished = true;
      }
      break;
    }
  }
  /**
   * Sparks are placed along one side part. leftFlag wins when both flags are 1, and direction
   * mirrors the x offsets. The caller adds 1 to stage once per call, so sparks come every 7 calls
   * and step 43 marks that side as done.
   */
  void spawnObject(int type, int stage, int leftFlag, int rightFlag)
  {
    int direction = 1;
    int index = 0;
    int offset = 0;
    if ((leftFlag == 1) || (rightFlag == 1))
    {
      if (leftFlag == 1)
      {
        direction = 1;
        index = 0;
      }
      else if (rightFlag == 1)
      {
        direction = -1;
        index = 1;
      }
    }
    else {
      return;
    }
    if (type == 2) { offset = 0; }
    else if (type == 1) {
      // In state 2 the part y values already carry the route's -168 shift, so type 2 adds nothing.
      // Type 1 applies that shift plus bossY itself.
      offset = -168 + bossY;
    }
    switch (stage)
    {
    case 1: case 22: 
      spawnSparks(sprites2[index][0] + 88 * direction, sprites2[index][1] + offset + 42); break;
      case 8:
      case 29: 
        spawnSparks(sprites2[index][0] + 43 * direction, sprites2[index][1] + offset + 76); break;
      case 15:
      case 36: 
        spawnSparks(sprites2[index][0] + 63 * direction, sprites2[index][1] + offset + 125); break;
      case 43: 
        // Resetting the counter lets the other side start its own sequence from step 1.
        effectData[index] = 2;
        effectData[3] = 0;
    }
  }

  /**
   * When health runs out, every particle is cleared first. More entities spawn once no live type-3
   * enemy remains. The update routines then run according to stateArray[1] and stateArray[6].
   */
  void updateLogic()
  {
    if (health <= 0)
    {
      for (int i = 0; i < 512; i++)
      {
        if (particles[i][0] > 0) {
          particles[i][0] = 0;
        }
      }
    }

    if ((game.stateArray[0] == 2) && 
      (pendingExit) && (game.stateArray[6] == 2) && ((game.stateArray[1] <= 5 ) || (game.stateArray[1] == 502)) )
    {
      // This local count shadows the field. The loop bound uses the field this.count, while the
      // local tallies matches.
      int count = 0;
      if (health > 0)
      {
        for (int i = 0; i < this.count; i++)
        {
          if ((enemyHp[i] <= 0) || (enemyType[i] != 3)) {
            continue;
          }
          count++;
        }

        if (count == 0) {
          spawnEntities(nextRandom(1));
        }
      }
      
    }
    switch (game.stateArray[1])
    {
    case 0: 
    case 2: 
        case 9:
      
      if (game.stateArray[6] == 2) {
        updateState();
        updateBullets();
      }
      else if (game.stateArray[6] == 1) {
        updatePhase();
        updateParticles();

      }

      break;

    case 1:
            case 11: 
    case 502:
    case 2001: if (game.stateArray[6] == 2) {
        updateBossMove();
        updateBullets();
      }
      else if (game.stateArray[6] == 1) {
        updateBossAi();
        updateParticles();
      }
      break;
    case 3: 
      updateState();
      updateBullets();
      break;
    case 4: 
    case 7: 
      updateState();
      updateBullets();
      break;
    case 6: 
      if ((game.stateArray[6] == 0) || (game.stateArray[6] == 2) || (game.stateArray[6] == 3))
      {
        updateState();
        updateBullets();
      }
      else if (game.stateArray[6] == 1) {
        updateBossMove();
        updateBullets();
      }

      break;
    case 12: 
      if (game.stateArray[6] == 0) {
        updateBossMove();
        updateBullets();
      }
      else if (game.stateArray[6] == 1) {
        updateState();
        updateBullets();
      }
      else if (game.stateArray[6] == 2) {
        updateMode();
        updateBullets();
      }
      break;

    
    }
  }

  /**
   * Fills a white band centred on the screen that is 4*pixels tall. For example, pixels = 10 gives
   * 40 px starting 20 px above the middle.
   */
  void drawFadeBar(Graphics g, int pixels)
  {
    g.setColor(16777215);
    g.fillRect(0, screenHeight / 2 - pixels * 2, screenWidth, pixels * 4);
  }

  public void paintFrame(Graphics gc)
  {
    if (game.stateArray[0] == 0) return;
  
    
    // endingCount picks the music index, 10 or 0, passed to both playMusic and stopMusic.
    if ((game.stateArray[1] >= 6) && (game.stateArray[1] != 502))
    {
      endingCount = 10;
    }
    else
    {
      endingCount = 0;
    }
    if (!finished)
    {
      game.playMusic(endingCount, true);
    }
    tickEffects();
    updateAction();
    if (paused2 == 0) {
      if (enemyHp != null) {
        updateBullets3();
      }
    }
    // While comboKind is 13 and attackDone is set, all game logic pauses but drawing goes on.
    if ((comboKind != 13) || (!attackDone))
    {
      if (paused2 == 0)
      {
        updateLogic();

        if ((game.stateArray[1] != 12) || (game.stateArray[6] != 2)) updateEnemies2();
      }
    }
    // The updates above may have set stateArray[0] to 0, so this check runs again before drawing.
    if (game.stateArray[0] == 0) return;
    if (paused2 == 0)
      updateView();
    paintScene(gc);
    if ((game.stateArray[0] == 2) || (game.stateArray[0] == 202)) {
      paintAll(gc);
    }
    // In this sequence lastFrame rises by 2 each frame. From 120 the fade bar grows, reaching 392
    // px tall at 218, and at 220 the scene reloads and stateArray[0] becomes 1.
    if ((game.stateArray[1] == 1) && 
      (health <= 0) && 
      (game.stateArray[6] == 1) && (bossStage > 70))
    {
      game.lastFrame += 2;
      if (game.lastFrame >= 120)
      {
        drawFadeBar(gc, game.lastFrame - 120);
        if (game.lastFrame >= 220)
        {
            loadWaveTable(game.stateArray[1]);
          pathIndex = 0;
          System.gc();
          attackDone = false;
          pendingExit = false;
          game.stateArray[0] = 1;
          loadMapTiles(60);
          // Restores the phase saved when updateMode entered state 4.
          phase = previousPhase;
          
          loadMonsterImages(72);
          

        }
      }
    }
    drawHud(gc);

    // lastFrame falls by one every other frame. A wipe is drawn from 10 down to 1 and the screen
    // is black at 0 or below. Each frame with lastFrame below 0 adds to endingPhase, and cleanup
    // runs from the 3rd such frame.
    if (finished)
    {
      updateDialog();
      game.stopMusic(endingCount);
      if (frameCounter % 2 == 0) game.lastFrame -= 1;
      if (game.lastFrame < 16)
      {
        if ((game.lastFrame < 11) && (game.lastFrame > 0))
          game.drawWipeStep(gc, 2, 0, game.lastFrame);
        if (game.lastFrame <= 0)
        {
          gc.setColor(0);
          gc.fillRect(0, 0, screenWidth, screenHeight);
        }
                
      }
      if (game.lastFrame < 0) 
          endingPhase += 1;
      if (endingPhase >= 3) {
          loadImagesByStage();
      }
      if ((endingPhase >= 3) &&
        (game.stateArray[1] != 7) && (game.stateArray[1] != 8) && (game.stateArray[1] != 9) && (game.stateArray[1] != 11))
      {
        if (game.stateArray[1] == 12)
        {
          flags[7] = true;
          saveCharacters(7);
          endingPhase = 0;
          releaseResources();
          releaseArrays();
          clearImages2();
          releaseImages();
          clearImages();
          game.stateArray[0] = 110;
          loadImages();
        } else {
            // Both 5002 and 502 fold into 5 before that value indexes flags and the save slots.
            if (game.stateArray[1] == 5002)
           game.stateArray[1]= 5;
            if (game.stateArray[1] == 502)
            game.stateArray[1]= 5;
            
          // stateArray[1] is used directly as an index, so it must fall within flags and
          // game.savedValues.
          flags[game.stateArray[1]] = true;
          saveCharacters(game.stateArray[1]);
            // After slot 6 is saved, play moves on to state 12.
            if (game.stateArray[1] == 6)
            {
                game.stateArray[1] = 12;
            }
          endingPhase = 0;
          
          releaseResources();
          releaseArrays();
          releaseImages();
          clearImages2();
          clearImages();
        
          System.gc();
          game.stateArray[0] = 110;
          loadImages();
          game.showDialog = true;
        }
        pendingExit = false;
           
      }
      else if ((game.stateArray[1] == 8) && (endingPhase >= 3))
      {
       
          if (game.stateArray[1] == 8)
          {
              game.stateArray[1] = 9;
           
          }
            // State 8 becomes 9 and returns to the menu through initMenu. Clearing finished stops
            // this ending from running again on the next frame.
            endingPhase = 0;
                  game.stateArray[0] = 0;
            releaseResources();
            releaseArrays();
            
            clearImages2();
            clearImages();
            System.gc();
            
  
           
            
            initMenu();
            game.showDialog = true;
            pendingExit = false;
             finished = false;
        
      }
        if ((game.stateArray[1] == 11) && (endingPhase >= 3)) {
            // State 11 records its progress in slot 6 and moves on to 12, like state 6 above.
            game.stateArray[1] = 12;
            flags[6] = true;
        endingPhase = 0;
            saveCharacters(6);
            releaseResources();
            releaseArrays();
            clearImages2();
            clearImages();
            System.gc();
            game.stateArray[0] = 110;
            loadImages();
            game.showDialog = true;
            pendingExit = false;
            finished = false; 
        
            
        }
      
    }
  
  
  }

  /**
   * Exceptions from the draw or the write are swallowed. If saving fails, the new in-memory value
   * stays but the record may not be written.
   */
  void saveCharacters(int index)
  {
    try
    {
      // slot 7 always gets 4; other slots get a value other than 4 not used by another slot
      if (index == 7)
      {
        game.savedValues[index] = 4;
      }
      else
      {
        game.savedValues[index] = randomInRange(1, 9);
        while (game.savedValues[index] == 4)
        {
          game.savedValues[index] = randomInRange(1, 9);
        }
        for (int j = 0; j < 8; j++)
        {
          if (index == j)
            continue;
          while ((game.savedValues[index] == game.savedValues[j]) || (game.savedValues[index] == 4))
          {
            game.savedValues[index] = randomInRange(1, 9);
            j = 0;
          }
        }
      }
      
      // DataOutputStream writes each int as 4 big-endian bytes, so the record is 4 *
      // savedValues.length bytes long.
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream outputStream = new DataOutputStream(bytes);
      for (int i = 0; i < game.savedValues.length; i++)
        outputStream.writeInt(game.savedValues[i]);
      game.saveRecord(bytes.toByteArray(), "savestage");
      outputStream.close();
      bytes.close();
    }
    catch (Exception localException)
    {
    }
  }

  /**
   * Each call fills chosen slots of a fresh 15-entry array, so images from earlier calls are
   * dropped. Slot 13 is not filled here. endingSprites is also replaced by 11 zeros.
   */
  void loadImages()
  {
    game.sprites = new Image[15];
    game.loadImages(game.sprites, 0, "calcul", 0, 8);

    game.loadImages(game.sprites, 9, "item", 5, 5);
    game.loadImages(game.sprites, 10, "item", 7, 7);
    game.loadImages(game.sprites, 11, "item", 6, 6);
    game.loadImages(game.sprites, 12, "stageSel", 20, 21);
    game.loadImages(game.sprites, 14, "ui", 3, 3);
    endingSprites = new int[11];
  }
}
