/*
 * Runs the boss encounters: spawning and moving boss parts, aiming shots, checking hits against
 * the player and playing the death sequences. Each of updateBossAi, updateBossMove and updatePhase
 * drives one boss as a state machine on phase2, and is expected once per frame. frameCounter is
 * advanced by other code; many steps fire only when it is a multiple of 2 or 5. animFrame, delay,
 * chargeTimer, bossStage and the sprites2 table are shared by all three methods, and each method
 * reads them differently. Reaching a death state restores phase and game.stateArray, and calls
 * loadWaveTable so the next stage can start.
 */
import java.util.Random;
import javax.microedition.lcdui.Image;

/**
 * Every field is package-visible, so the scene's other code and the three update methods read and
 * write the same state; phase2 numbers mean different things in each update method.
 */
public class GameData extends Scene {

    /**
     * Holds stateArray, lastFrame and loadImages; this class reads stateArray[1] as the stage
     * number, stateArray[6] as a counter and writes stateArray[0] when a fight ends.
     */
    private MainMid game;
  
   
    /**
     * Used as the frame clock: steps run only when it is divisible by 2 or 5, and updatePhase sets
     * it to 73 when a boss enters its final state.
     */
    int frameCounter;
    /**
     * Contact damage is applied only while this is 0.
     */
    byte actionState;

    Image[] bossImages;

  
    /**
     * Boss anchor point; in updateBossMove the body hit box reaches from bossY up to 80 pixels
     * above it.
     */
    int bossX, bossY;
    
    int[] enemyStates = new int[32]; 
    
    int timer = 0;
    int phase = 0;
    int state = 0;
    
  
    /**
     * 512 records of six ints; only column 0 is used here, where 1 marks an active record, counted
     * by updateSprites and zeroed by updateBossMove's death state.
     */
    int[][] particles = new int[512][6];

    
    int phaseTime;          
    int bossY2;
    int playerX;
    int playerY;
    byte animFrame;
    int screenWidth;
    int screenHeight;

   

   int groupCounter = 0;
    int comboIndex = 0; 
   int offsetY;
    /**
     * Pairs of offsets indexed by animFrame: x at animFrame*2 and y at animFrame*2+1, used to
     * place updatePhase's 30x30 charge hit box.
     */
    byte[] moveData;
    int posX2[];
    /**
     * posX2, posY and hitFlags are read as parallel arrays over the first count entries.
     */
    int[] posY;
    Random rng;
    int stepCount;
    int angleIndex;
    
  
    /**
     * In updateBossAi, holds the sprite types chosen for the next spawn burst, read in slots 0 to
     * 9.
     */
    int[] animFrames;
    byte animType;
    int interval;
    int delay;

    /**
     * Counts frames in the death sequences; explosion spots are picked from its remainder by 17 or
     * 18.
     */
    int bossStage;
    boolean attackDone;
 boolean action = false;  
    int count = 0;
    boolean firstFrame = true;
    boolean finished;
  
    int hitFlags[];
    

    int chargeTimer; 
    byte phase2;    
    /**
     * In spawnSprite and updateSprites, row i is a sprite slot: column 0 step (11 or more means
     * free), 1 type, 2 x, 3 y, 4 direction ±1, 5 angle; column 6 of the row numbered by a type is
     * that type's remaining life. updateBossMove reuses rows 0 to 3 as attack bookkeeping and
     * updatePhase reads rows as spot coordinates.
     */
    int[][] sprites2; 
    int buttonTimer; 
    /**
     * Indexed [route][point][x or y]; route 5 holds the fixed spots that updateBossMove moves
     * between, one per buttonTimer value.
     */
    int[][][] pathPoints2;
    int[] counts;
    /**
     * updatePhase tests column 0 of the row chosen for spawnEntities against 4.
     */
    int[][] layout; 
  
    
    int currentHP; 

    /**
     * updateBossMove uses [0] to keep the current pattern step running and [1] for the radial
     * burst; updatePhase uses [0], [1] and [3] to pace its attack animation.
     */
    boolean[] flags2 = new boolean[5];

    /**
     * Starts a sprite of the given type in the lowest free slot; its position comes from the
     * offsety pair for that type. Example: type 3 with offsetY 20 gives x = offsety[6] = 158 and y
     * = offsety[7] + 10 = 89. The table has 20 entries, so types run 0 to 9.
     */
    void spawnSprite(int type) {
        int[] offsety = {84, 79, 121, 62, 120, 92, 158, 79, 173, 111, 76, 123, 102, 116, 133, 131,
            106, 156, 156, 155};
        int freeSlot = -1;
        
        
        // A slot is free once its step reaches 11; when all 20 slots are busy the request is
        // dropped.
        for (int k = 0; k < 20; k++) {
            if (sprites2[k][0] >= 11) {
                freeSlot = k;
                break;
            }
        }

       
        if (freeSlot == -1) {
            return; 
        }

        
        // A type whose life in column 6 is 0 or less is never spawned; this is the same value
        // updateBossAi counts as alive.
        for (int k = 0; k < 10; k++) {
           
            if (sprites2[type][6] <= 0) {
                return;
            }
        }

       
        // Step 0 begins the sprite's life; direction and angle are left at 0 until step 2 sets
        // them in updateSprites.
        sprites2[freeSlot][0] = 0; 
        sprites2[freeSlot][1] = type;
        sprites2[freeSlot][2] = offsety[type * 2]; 
        sprites2[freeSlot][3] = offsety[(type * 2) + 1] + offsetY / 2; 
        sprites2[freeSlot][4] = 0; 
        sprites2[freeSlot][5] = 0; 
    }

    /**
     * Advances every live slot's step once every fifth frame: the angle is taken at step 2, an
     * effect is emitted at steps 2 to 6, step 8 waits for particles, and step 11 frees the slot.
     * Contact with the player is checked on every frame, at every step.
     */
    void updateSprites() {
        for (int i = 0; i < 20; i++) {
            
 // Column 1 is used as a row number, so a slot's type must be a valid row of sprites2; slots of a
 // type whose life is gone stop updating and stop hurting.
 if (sprites2[sprites2[i][1]][6] <= 0) continue;
if (sprites2[i][0] >= 11) continue;
        

        if (frameCounter % 5 == 0) {
           
                sprites2[i][0]++; 

              
                // Example: step 7 ticks to 8; with any active particle it goes back to 7,
                // otherwise it moves on to 9 in the same tick, then 10 and 11 on the next two
                // ticks.
                if (sprites2[i][0] == 8) {
                    int activeParticles = 0;
                    for (int p = 0; p < 512; p++) {
                        if (particles[p][0] == 1) {
                            activeParticles++;
                        }
                    }

                    // Hold on step 7 while particles are still active
                    if (activeParticles != 0) {
                        sprites2[i][0] = 7;
                    } else {
                        sprites2[i][0]++;
                    }
                }

               
                if (sprites2[i][0] == 2) {
                    // angleIndex is read right after this call, so column 5 gets whatever value it
                    // holds once computeShade has run for this sprite's position.
                    computeShade(sprites2[i][2], sprites2[i][3], 0, 0);
                   
                    // Direction is fixed once per sprite; for example, playerX 130 gives -1 and
                    // playerX 120 gives 1.
                    if (playerX > 120) {
                        sprites2[i][4] = -1; 
                    } else {
                        sprites2[i][4] = 1;
                    }
                    sprites2[i][5] = angleIndex;
                }

                
                // Five ticks, steps 2 to 6, each emit one effect offset 8 pixels up and left,
                // using the stored angle and direction.
                if (sprites2[i][0] >= 2 && sprites2[i][0] <= 6) {
                    spawnEffect(
                           sprites2[i][2] - 8, sprites2[i][3] - 8, 
                            sprites2[i][5], sprites2[i][4]      
                    );
                }
            }

             
                // Compares an 8x8 box centred on the sprite with a 14x14 box centred on the
                // player.
                if (rectsOverlap(
                        sprites2[i][2] - 4, sprites2[i][3] - 4, 
                        8, 8,                                 
                        playerX - 7, playerY - 7,           
                        14, 14                                 
                )) {
                    
                    if (actionState == 0) {
                        takeDamage(20);
                      
                    }
                }
            }
        }   
    

    /**
     * Counts how many of the ten sprite types still have life; at zero it forces the death state.
     * State 0 waits, then picks distinct types. State 1 spawns them one per frame. State 2 plays
     * explosions, and state 3 ends the fight. Sprites are updated once on every path.
     */
    void updateBossAi() {
       
     int aliveCount = 0;
    for (int k = 0; k < 10; k++) {
        if (sprites2[k][6] > 0) {
            
            aliveCount++;
        }
    }

     // This runs before the switch, so the death state starts in the same frame the last type runs
     // out.
     if (aliveCount == 0) {
        phase2 = 2;
       
        currentHP = 0; 
    }

       
        switch (phase2) {
           
            case 0:
                delay++;
                // delay counts frames in state 0; state 1 resets it, so each burst begins on the
                // 71st frame after the previous one ends.
                if (delay > 70) {
                    int armCount = randomInRange(1, 11);
                    phase2 = 1;
                    animFrame = 0;
                 int roll = nextRandom(9);
                   
                  animFrames[0] = roll;

                    // Pick distinct values for the remaining slots
                    for (int i = 1; i < armCount; i++) {
                        int roll2 = nextRandom(9);
                    
                      // The inner scan breaks on a match before reaching k == i-1, which leaves
                      // retry true; only a roll that passes every earlier entry ends the loop.
                      // Example: with {3, 5} a roll of 5 repeats, and a roll of 7 is stored in
                      // slot 2.
                      boolean retry = true;
                       while (retry == true) {
                            roll2 = nextRandom(9);
                            for (int k = 0; k < i; k++) {
                                if (roll2 == animFrames[k]) {
                                    break; 
                                }
                                if (k == i - 1) { 
                                    retry = false;
                                }
                            }
                        }
                 animFrames[i] = roll2;
                    }
                }
                break;
case 1:
              // One spawn request per frame for ten frames, reading animFrames[0] to [9];
              // spawnSprite can still drop a request when no slot is free or the type has no life.
              spawnSprite(animFrames[animFrame]);
              animFrame++;
               if (animFrame >= 10) {
                 phase2 = 0;
                  delay = 0;
                }
                break;

     case 2: 
                if (frameCounter % 5 == 0) {
                }

                bossStage++;

              
              // The previous phase is saved only while phase is not yet 2, so later frames do not
              // overwrite it with 2.
              if (phase != 2) {
                    state = phase;
                }
                phase = 2; 

                // Remainder by 18 fires each of the three explosion spots once every 18 frames, at
                // remainders 1, 9 and 17.
                switch (bossStage%(17+1)) {
               
                    case 1:
                   // With bossStage below 40 the spread bursts happen only at stages 1, 9, 17, 19,
                   // 27, 35 and 37; sparks keep firing every cycle after that.
                   if (bossStage<40){ 
                             fireSpread(nextRandom(3), 89 + randomInRange(-4, 4), 91 + randomInRange(-4, 4) - 40);

                         fireSpread(nextRandom(3), 89 + randomInRange(-4, 4), 91 + randomInRange(-4, 4) - 40);
                   }
                       spawnSparks(89 + randomInRange(-4, 4), 91 + randomInRange(-4, 4) - 40);
                          break;
                    
                    case 9:
                   if(bossStage<40){ 
                             fireSpread(nextRandom(3), 144 + randomInRange(-4, 4), 102 + randomInRange(-4, 4));
                    }
                       spawnSparks(144 + randomInRange(-4, 4),102 + randomInRange(-4, 4));
                      

                       break;
                    
                  case 17:
                  if (bossStage<40){ 
                            fireSpread(nextRandom(3), 107 + randomInRange(-4, 4), 145 + randomInRange(-4, 4));
                  }
                   spawnSparks(107 + randomInRange(-4, 4),145 + randomInRange(-4, 4));
                      break;
 }
     // The death state updates sprites itself and returns, so the shared call at the end of the
     // method does not run a second time.
     updateSprites();
                return; 

                
            case 3:
                // Ends the encounter: reloads the table for the current stage, clears the attack
                // flags and sets stateArray[0] to 1.
                loadWaveTable(game.stateArray[1]);
                 timer = 0;
              System.gc();
                attackDone = false;
                action = false;
             game.stateArray[0] = 1;
                loadMapTiles(60);
                break;
        }

       
        updateSprites();
    }

   
  /**
   * Follows an entry path, then loops: pause, pick one of four spots in route 5, glide there, and
   * play a random attack pattern. Once HP is 0 it clears hit flags and goes through the sinking
   * death states 5 and 6. animFrame advances every other frame, and each state wraps it at 4.
   */
  void updateBossMove() {
       
        if (currentHP <= 0) {
            for (int k = 0; k < count; k++) {
                if (hitFlags[k] > 0) {
                    hitFlags[k] = 0;
                    // Sparks appear only for positions strictly inside the screen; any flag that
                    // is set is still cleared.
                    if (posX2[k] < screenWidth && posX2[k] > 0 &&
                        posY[k] < screenHeight && posY[k] > 0) {
                        spawnSparks(posX2[k], posY[k]);
                    }
                }
            }
        }

        
        if (frameCounter % 2 == 0) animFrame++;

        switch (phase2) {
            

            case 0: 
                // Route chargeTimer is walked one point every second frame; the length of route 0
                // is used for every route, so routes need the same length.
                bossX = pathPoints2[chargeTimer][delay][0];
                bossY = pathPoints2[chargeTimer][delay][1];
                
                if (frameCounter % 2 == 0) {
                    delay++;
                    if (delay >= pathPoints2[0].length) {
                        
                        phase2 = 1;
                        // Holds on the last point so bossX and bossY stay valid when the wait
                        // state begins.
                        delay = pathPoints2[0].length - 1;  
                    }
                	}
                if (animFrame >= 4) animFrame = 0;
                break;

          
            case 1: 
                delay++;
                if (delay > 10) {
                    nextRandom(1);
                
                  // buttonTimer names the target spot in pathPoints2[5]; the current spot is
                  // chargeTimer.
                  buttonTimer = nextRandom(3);
                  phase2 = 2; 
                    delay = 0;
                }
                if (animFrame >= 4) {
                    animFrame = 0;
                }
                break;

            case 2: {
                boolean moveDone = false;

                // Each case moves from spot chargeTimer toward spot buttonTimer, 4 or 5 pixels
                // every second frame, until the target coordinate is passed. Example: from 0 to 3
                // the boss moves +5 in x and y until bossY reaches the target y. When both spots
                // are the same, the move is done at once.
                switch (chargeTimer) {
                    case 0:  
                        if (buttonTimer == 1 || buttonTimer == 2) {
                            if (frameCounter % 2 == 0) bossY += 4;
                        } else if (buttonTimer == 3) { 
                            if (frameCounter % 2 == 0) {
                        bossY += 5;
                                bossX += 5;
                            }
                        }

                        if (buttonTimer == 0) moveDone = true;
                        if (bossY >= pathPoints2[(5)][buttonTimer][1]) moveDone = true;
                        break;

                    case 1: 
                        if (buttonTimer == 0) { 
                    if (frameCounter % 2 == 0) bossY -= 4;
                            if (bossY <= pathPoints2[(5)][buttonTimer][1]) moveDone = true;
                        } else if (buttonTimer == 2) { 
                            if (frameCounter % 2 == 0) bossY += 4;
                            if (bossY >= pathPoints2[(5)][buttonTimer][1]) moveDone = true;
                        } else if (buttonTimer == 3) { 
                            if (frameCounter % 2 == 0) bossX += 4;
                            if (bossX >= pathPoints2[(5)][buttonTimer][0]) moveDone = true;
                        }
                        if (buttonTimer == 1) moveDone = true;
                        break;

                    case 2:
                        if (buttonTimer == 1 || buttonTimer == 0) { 
                            if (frameCounter % 2 == 0) bossY -= 4;
                        } else if (buttonTimer == 3) { 
                            if (frameCounter % 2 == 0) {
                                bossY = bossY -5;
                                bossX += 5;
                            }
                        } else if (buttonTimer == 2) { moveDone = true; }

                        if (bossY <= pathPoints2[(5)][buttonTimer][1]) moveDone = true;
                        break;

                    case 3: 
                        if (buttonTimer == 0) { 
                        if (frameCounter % 2 == 0) {
                          bossY=bossY-5;
                                bossX -= 5;
                            }
                            if (bossX <= pathPoints2[(5)][buttonTimer][0]) moveDone = true;
                        } else if (buttonTimer == 1) {
                            if (frameCounter % 2 == 0) bossX -= 4;
                            if (bossX <= pathPoints2[(5)][buttonTimer][0]) moveDone = true;
                        } else if (buttonTimer == 2) {
                       if (frameCounter % 2 == 0) {
                                bossY += 5;
                              bossX = bossX-5;
                            }
                 if (bossX <= pathPoints2[(5)][buttonTimer][0]) moveDone = true;
                        } else if (buttonTimer == 3) { moveDone = true; }
                        break;
                }

               // Snapping to the exact target removes the overshoot left by the step sizes.
               // Storing buttonTimer as chargeTimer makes that spot the start of the next move.
               if (moveDone) {
                 
                bossY = pathPoints2[(5)][buttonTimer][1];
                 bossX = pathPoints2[(5)][buttonTimer][0];
                    phase2 = 4;
                chargeTimer = buttonTimer;

                   // Sets up the attack pattern: row 0 holds the pattern index and a countdown,
                   // row 1 column 0 the step within the pattern, and row 3 column 0 counts shots
                   // in a two-shot step.
                   sprites2[0][0]=nextRandom(16+1);
                    sprites2[0][1]=randomInRange(10,(30));
                  sprites2[1][0]=0;
                    sprites2[3][0]=0;
                    for (int i=0; i<6; i++){flags2[i]=false;

                }

                }
                 if (animFrame >= 4) animFrame = 0;
                break;
            }

            case 4: {
               
                // Step codes: 4 fires two spreads, 5 fires two rings, and 1 picks one of the
                // bullet sub-attacks; every pattern starts with 4.
                final int bossPattern[][] = {
                        {4, 5, 1}, {4, 4, 5, 1}, {4, 4, 4, 5, 1}, {4, 5, 4, 1}, {4, 5, 5, 1}, {4, 5, 5, 5, 1},
                        {4, 5, 1, 1}, {4, 4, 5, 1, 1}, {4, 4, 4, 5, 1, 1}, {4, 5, 4, 1, 1}, {4, 5, 5, 1, 1}, {4, 5, 5, 5, 1, 1},
                        {4, 5, 1, 5, 1}, {4, 4, 5, 1, 5, 1}, {4, 4, 4, 5, 1, 5, 1}, {4, 5, 4, 1, 5, 1}, {4, 5, 5, 1, 5, 1}, {4, 5, 5, 5, 1, 5, 1}
                };

                if (attackDone) {
                    phase2 = 1; 
                    break;
                }

            
                // The countdown falls each frame; a step acts when it reaches 0, or on every frame
                // while flags2[0] keeps the step running.
                sprites2[0][1]--; 

             
                if (sprites2[0][1] <= 0 || flags2[0]) {
                  
                    // On stage 502, and on stage 12 while stateArray[6] is 0, a 4 step fires
                    // nothing, and the step index moves on because neither flag is set.
                    if (bossPattern[sprites2[0][0]][sprites2[1][0]] == 4 &&
                            game.stateArray[1] != 502 && 
                            !(game.stateArray[1] == 12 && game.stateArray[6] == 0)) 
                    {
                           sprites2[3][0]++;

                     
                        // A two-shot step: the first shot comes from the lower muzzle with a 5 to
                        // 15 frame wait, the second from 43 pixels higher with a 5 to 60 frame
                        // wait, then the counter resets.
                        if (sprites2[3][0] == 1) {
                           spawnSpread(bossX + 4, bossY - 6);
                          sprites2[0][1] = randomInRange(5, 15); }
                         else if (sprites2[3][0] == 2) {
                        spawnSpread(bossX + 4, bossY - 6 - 43);
                            sprites2[0][1] = randomInRange(5, 60); flags2[0] = false; sprites2[3][0] = 0; }
                    }

                   else if (bossPattern[sprites2[0][0]][sprites2[1][0]] == 5) {
                       sprites2[3][0]++;

                       if (sprites2[3][0] == 1) {
                           spawnRing(bossX + 4, bossY - 6);
                            sprites2[0][1] = randomInRange(5, 15); }
                       else if (sprites2[3][0] == 2) {
                        spawnRing(bossX + 4, bossY - 6 - 43);
                           sprites2[0][1] = randomInRange(5, 60); flags2[0] = false; sprites2[3][0] = 0; }
                   }

                    else if (bossPattern[sprites2[0][0]][sprites2[1][0]] == 1) {
                        
                        // The sub-attack is chosen only when no step is being held, so a held
                        // burst keeps its choice across frames.
                        if (!flags2[0]) {
                            sprites2[1][1] = nextRandom(3 - 1); 
                            // On the restricted stages, sub-attack 1 is replaced by 0.
                            if ((game.stateArray[1] == 502 || (game.stateArray[1] == 12 && game.stateArray[6] == 0)) 
                                && sprites2[1][1] == 1)
                                sprites2[1][1] = 0;
                       
                           if (sprites2[1][1] == 0) {
                           // Aim is taken once, from the player's and the boss's current y, and
                           // kept in row 2 column 0; row 2 column 1 counts shots.
                           sprites2[2][0] = lightIndex(playerY, bossY);
                                sprites2[2][1] = 0;
                       } else if (sprites2[1][1] == 2 && !flags2[1]) {
                                flags2[1] = true;
                               sprites2[0][1] = 10;
                         }
                        }

                     if (sprites2[1][1] == 0) {
                            if ((game.stateArray[1] == 502 || (game.stateArray[1] == 12 && game.stateArray[6] == 0)) )
                            {
                           flags2[0] = true; 
                               // Fires every second frame: shots counted 0 to 6 come from the
                               // lower muzzle, later ones from 40 pixels higher, and the burst
                               // ends when the count passes 14, after 15 shots.
                               if(frameCounter%2==0){
                                    if (sprites2[2][1] < 7)
                                         spawnBullet(1, sprites2[2][0] - 10, bossX + 5, bossY - 6 + 5);
                               else
                              
                              spawnBullet(1, sprites2[2][0] - 10, bossX, bossY - 6 - 40);
                                  sprites2[2][1]++;
                               }
                 if (sprites2[2][1] > 14) flags2[0] = false;
                             } else flags2[0] = false;
                        }
                  
                        else if (sprites2[1][1] == 1) {
                            sprites2[3][0]++;
                           if (sprites2[3][0] == 1) {
                                spawnBullet(2, 222, bossX, bossY - 6);
                         sprites2[0][1] = randomInRange(5, 15);
                           } 
                   else if (sprites2[3][0] == 2) {
                                spawnBullet(2, 222, bossX, bossY - 6 - 43);
                                sprites2[0][1] = randomInRange(5, 60);
                         sprites2[3][0] = 0;
                         flags2[0] = false;
                   }
                        }
                        
                  else if (sprites2[1][1] == 2) {
                            flags2[0] = true;
                            flags2[1] = true;
                            
                            // The countdown was set to 10 when this sub-attack started and only
                            // falls after that, so the 16 bullets (8 angles 32 apart, from two
                            // muzzles) are fired once. The hold ends when the countdown reaches 0.
                            if (sprites2[0][1] == 10) {
                     for (int i = 0; i < 8; i++) {
                   spawnBullet(4, i * 32, bossX + 21, bossY - 72);
                             spawnBullet(4, i * 32, bossX + 72, bossY - 59);
                         }
                            }
                        
                            else if (sprites2[0][1] <= 0) {
                              flags2[1] = false;
                              flags2[0] = false;
                     }
                        }
                    }

               
                  // The pattern index moves on only when no flag holds the current step.
                  if (!flags2[0] && !flags2[1]) {
                        sprites2[1][0]++;
                   }

                    // After the last step the boss returns to the wait state and picks a new spot.
                    if (sprites2[1][0] >= bossPattern[sprites2[0][0]].length) {
                        phase2 = 1; sprites2[1][0] = 0;

                  }
                }
                // While the burst flag is set, animFrame is not wrapped and keeps counting past 4.
                if (animFrame >= 4 && !flags2[1]) {
                    animFrame = 0;
                }
                break;
            }

            case 5: 
           
                // Death sinking: the boss drops 2 pixels and bossStage grows by 1 on every second
                // frame, so the sequence takes about twice as many frames as its stage counts.
                if (frameCounter % 2 == 0) {
                   bossY += 2; 
                }
             
                if (frameCounter % 2 == 0) {
                    bossStage++;
            
                   if (phase != 2) {
                        state = phase;
                    }
                    phase = 2;

                if (bossStage < 60) {
                    // Remainder by 17 fires explosions at 1, 9 and 16, only for stages below 60.
                    switch (bossStage%(16+1)) {
                           case 1:

                        fireSpread(nextRandom(3), bossX + randomInRange(-4, 4) + 5 + 50 + 20, bossY + randomInRange(-4, 4) - 40);

                         spawnSparks(bossX + randomInRange(-4, 4)+ 5 + 50 + 20, bossY + randomInRange(-4, 4) - 40);
                              break;

                    case 9:

                     fireSpread(nextRandom(3), bossX + randomInRange(-4, 4) - 50 + 50 + 20 + 10, bossY + randomInRange(-4, 4) + 40);

                           spawnSparks(bossX + randomInRange(-4, 4) - 50 + 50 + 20 + 10, bossY + randomInRange(-4, 4) + 40);
                             break;

                   case 16:

                       fireSpread(nextRandom(3), bossX + randomInRange(-4, 4) - 100 + 50 + 25, bossY + randomInRange(-4, 4) - 20);
 
                     spawnSparks(bossX + randomInRange(-4, 4)- 100 + 50 + 25, bossY + randomInRange(-4, 4) - 20);
                        break;
                  }
                }
                }

               
                // Stages 6 and above, except 502, go on to the reload state; other stages set
                // finished. The particle records are cleared in both cases.
                if (bossStage > (80)) {
                    if(game.stateArray[1] >= 6 && game.stateArray[1] != 502){
                        phase2 = 6;
                        bossStage = 0;
                    }
                    else
                    finished = true; 

                    for (int i=0;i< 512; i++)
                    { particles[i][0] = 0; }
                }
                break;

           
case 6: 
               // After 60 frames this reloads the stage, rebuilds the boss images on two stage
               // conditions, advances stateArray[6] and restores the phase saved when the death
               // sequence began.
               bossStage++;
                if (bossStage >= 60) {
                   
                    game.stateArray[0] = 1;
                  action = false;
                   releaseResources();
                    
                  
                    loadWaveTable(game.stateArray[1]);

                    comboIndex = 160;
                  timer = 0;
                 count = 0;
                 
            
                    // Both branches allocate 16 image slots and make the same three loadImages
                    // calls before initLevel.
                    if (game.stateArray[6] == 1 && game.stateArray[1] == 6) {
                    bossImages = new Image[16];
                          game.loadImages(bossImages, 0, "boss3", 0, 4);
                      game.loadImages(bossImages, 5, "boss4", 5, 10);
                       game.loadImages(bossImages, 14, "boss3", 5, 6);
                        initLevel();
                         
                     
                 }
               
                    
                    else if (game.stateArray[1] == 12) {                   
                        bossImages = new Image[16];
                       game.loadImages(bossImages, 0, "boss3", 0, 4);
                         game.loadImages(bossImages, 5, "boss4", 5, 10);
                       game.loadImages(bossImages, 14, "boss3", 5, 6);
                       initLevel();
                           
                    }

                 
                  game.stateArray[6]++;

                  if (phase == 2) {
                        phase = state;
                 }

                    firstFrame = false;
                  attackDone = false;
                }
                break;

        }

       // The body box spans 110 by 80 pixels, from bossX and from 80 pixels above bossY. No damage
       // is dealt while sinking (state 5), while actionState is not 0, or once HP is 0.
       if (rectsOverlap(bossX, bossY - 80, 110, 80,
                playerX - 7, playerY - 7, 14, 14) &&
                phase2 != 5 && 
                actionState == 0 && 
                currentHP > 0) 
        {
            takeDamage(50);
        }
    }

    /**
     * The optional extra spawnItem call happens when nextRandom(50) returns below 10. All three
     * cases make the same eight spawnItem calls; any other type makes only that optional call.
     */
    void fireSpread(int type, int posx, int posy) {
        if ((nextRandom(50)) < 10) 
         {  spawnItem(posx, posy, 0, (byte) 3, (byte) 0);  }

        switch (type) {
            case 0:  

                for (int i = 0; i < 3; i++) { 
                    spawnItem(posx, posy, randomInRange(4, 7), (byte) randomInRange(-6, 6), (byte) i); 
                }

                for (int i = 0; i < 5; i++) { 
                    spawnItem(posx, posy, 7, (byte) randomInRange(-6, 6), (byte) i); 
                }
                break;

            case 1:  
                for (int i = 0; i < 3; i++) {
                spawnItem(posx, posy, randomInRange(4, 7), (byte) randomInRange(-6, 6), (byte) i); 
                }

                for (int i = 0; i < 5; i++) {
                   spawnItem(posx, posy, 7, (byte) randomInRange(-6, 6), (byte) i); 
                }
                break;

            case 2:  
                int limit = 3;
                for (int i = 0; i < limit; i++) { 
                  spawnItem(posx, posy, randomInRange(4, 7), (byte) randomInRange(-6, 6), (byte) i);
              }
                for (int i = 0; i < 5; i++) {
                   spawnItem(posx, posy, 7, (byte) randomInRange(-6, 6), (byte) i); 
             }
                break;
        }
   }

    
    /**
     * Runs a teleporting boss: state 0 jumps to a spot and chooses an attack, 1 and 2 are two
     * attacks with moving hit boxes, 3 is the death explosions, 4 exits to the right, 5 reloads
     * the stage and 6 is a drifting spawner. Before the switch it spawns two entity groups
     * whenever no hit flag is set.
     */
    void updatePhase() {

       int k;
        

        int i = 0;

       int j = 0, sum = 0;

        if (phase2 != 5 && phase2 != 3) {
            j = 0;
           sum = 0;
            for (k = 0; k < count; k++) {
                if (hitFlags[k] > 0) {
                    sum++;
                }
            }

          // Spawning happens only when none of the first count hit flags is set, so a new wave
          // waits until the old one is gone.
          if (sum <= 0) {
                int id1 = nextRandom(16);
               int id2 = nextRandom(16);
                spawnEntities(id1);
                // With id1 == id2 both layout tests read the same row, so the condition is always
                // true; the loop just rerolls id2 until it differs from id1.
                while (id1 == id2 && (layout[id1][0] != 4 || layout[id2][0] == 4) ) {
                    id2 = nextRandom(16);
                }

               if (phase2 != 3) { 
                    spawnEntities(id2);
             }
            }
        }

        switch (phase2) {
          
            case 0:
               
                // Rows of sprites2 are read here as spot coordinates; animType picks the row.
                animType = (byte) nextRandom(3);
                bossX=sprites2[animType][0];
                    bossY=sprites2[animType][1];
                    // The attack number sets the starting frame: 6 for attack 2 and 5 for attack
                    // 1, so each attack counts from its own position in moveData.
                    phase2 = (byte) randomInRange(1, 3);
                    if (phase2 == 2) {
                        animFrame = 6;
                 }
                    else if (phase2 == 1) {
                        animFrame = 5;
                }
                    chargeTimer = 0;

                    // i and j are locals set only here, so when cases 1 and 2 run on later calls
                    // they are still 0 and the hit box sits at moveData plus 10 pixels on y.
                    if (animType != 0 && animType != 1) {
                      j = 25 + 10;
                        i = -1;
                 }
              else {
                  j = 0;
                        i = 1;
                }

                    // After 30 jumps the boss resets to spot 0 and leaves through the exit state.
                    phaseTime++;
                    if (phaseTime > 30) { 
                        phase2 = 4;
                  phaseTime = 0;
                     animType = 0;
                      bossX=sprites2[animType][0];
                    bossY=sprites2[animType][1];
                animFrame = 0;
                    chargeTimer = 0;
                }
                    break;

              
        case 1: 
                if (chargeTimer < 3) {
                    // A 30x30 box offset by the moveData pair for the current frame is checked
                    // while charges remain.
                    int chargeX = bossX + (moveData[animFrame * 2] + 20 * i - j);
                  int chargeY = bossY + (moveData[animFrame * 2 + 1] + 10);
                    if (rectsOverlap(chargeX, chargeY,30,30, playerX - 7, playerY - 7, 14, 14)) {
                        takeDamage(50);
                 }
           }

                // Example with interval 3 from frame 5: 5,4,3,2,1,0, then wraps to 2 with
                // chargeTimer 1, twice more down to 0. After the third loop, animFrame counts up
                // to 5 and the boss returns to state 0.
                if (frameCounter % interval == 0) {
                    if (chargeTimer < 3) {
                      animFrame--;
                      if (animFrame < 0) {
                        animFrame = 2;
                          chargeTimer++;
                      interval = 3;
                      }
                   }
                    else {
                        animFrame++;
                     if (animFrame >= 5) {
                        phase2 = 0;
                        }
                 }
               }
                // HP at 0 switches to the death state with the death frame 15 and chargeTimer
                // reset.
                if (currentHP == 0) {
                    phase2 = 3;
                    animFrame = 15;
                 chargeTimer = 0;
                }
                break;

               
            case 2:
                if (attackDone) {
                    chargeTimer = 0;
                    phase2 = 0;
                 }

                if (currentHP == 0) {
                   game.lastFrame = 18;
                    phase2 = 3;
               animFrame = 15;
                    chargeTimer = 0;
                    break; 
           }

                // The attack hurts only on frames 10 to 15, and only when actionState is 0.
                if (animFrame >= 10 && animFrame <= 15)
            {
                    int chargeX = bossX + (moveData[animFrame * 2] + 20 * i - j);
                    int chargeY = bossY + (moveData[animFrame * 2 + 1] + 10);
                    if (rectsOverlap(chargeX, chargeY,30,30, playerX - 7, playerY - 7, 14, 14) && actionState == 0) {
                        takeDamage(50);
                }
           }

                if (frameCounter % interval == 0) {
                    // Frame 15 waits until flags2[3] is set. At frame 11, with flags2[0] set, the
                    // interval slows to 5 and sets flags2[3], so the frame can pass. Frame 14
                    // spawns the projectiles.
                    if (animFrame == 15) {
                      if (flags2[3]) animFrame++;
                }
               else animFrame++;

                    if (animFrame == 14) spawnProjectiles(bossX - 20, bossY + 23);
               else if (animFrame == 11 && flags2[0]) {
                        interval = 5; flags2[0] = false; flags2[1] = true;flags2[3]=true;

          }

                    // Past frame 15 the cycle returns to 10; after three cycles the boss goes back
                    // to state 0.
                    if (animFrame >= 16) {
                      flags2[3]=false;
                        flags2[0] = true;
                      animFrame = 10;
               chargeTimer++;
                       if (chargeTimer >= 3) {
                          chargeTimer = 0;
                          phase2 = 0;
                   }
                    }
                }
                break;

           
        case 3:
                // Hit flags are cleared, with sparks only for positions strictly inside the
                // screen.
                for (k = 0; k < count; k++) {
                    if (hitFlags[k] > 0) {
                      hitFlags[k] = 0;
                       
                         if (posX2[k] < screenWidth && posX2[k] > 0 && posY[k] < screenHeight && posY[k] > 0) {
                            spawnSparks(posX2[k], posY[k]);
                        }
                  }
              }

                // Frames alternate 15 and 16 while bossStage is 70 or less, then fix at 17 while
                // falling.
                if (bossStage<=70){ 
                    animFrame++;

                   if (animFrame >= 17) animFrame = 15;
                    
                }
                bossStage++;
                
                switch (bossStage%(16+1)) {
                    case 1:
                        spawnSparks(bossX + randomInRange(-4, 4) + 25, bossY + randomInRange(-4, 4) - 10);
                       break;
                   
                    case 9:
                        spawnSparks(bossX + randomInRange(-4, 4) + 5, bossY + randomInRange(-4, 4) + 50);
                        break;
                   
                    case 16:
                     spawnSparks(bossX + randomInRange(-4, 4) - 50, bossY + randomInRange(-4, 4) + 10);
                       break;
                }

                // Remainder 9 also drops six item spawns, one for each value 0 to 5.
                if (bossStage % (16 + 1) == 9) {
                    for (i = 0; i < 6; i++) {
                      spawnItems(bossX,bossY, 7, i);
                    }
                }

                // After stage 70 the boss drops 4 pixels every fifth frame; after 85 it moves to
                // the reload state, with bossStage cleared and frameCounter set to 73.
                if (bossStage > 70) {
                    animFrame = 17;     
                    if (frameCounter % 5 == 0) {
                         bossY += 4;
                }
                 if (bossStage > 85) {                 
                        phase2 = 5;
                          bossStage = 0;
                       frameCounter = 73; 
                  }
                }
                break;

      
            case 4: 
                
                if (frameCounter % 2 == 0) {
                    bossX += 4; 
                   

                    // The boss is treated as gone once it is 80 pixels past the right edge.
                    if (bossX > screenWidth + 80) {
                        phase2 = 5; 
                  frameCounter = 73;
                }
                    animFrame++; 
                 if (animFrame >= 3) animFrame = 0;
               }
                break;

            case 5:
                bossStage++;
                // bossStage is not reset here, so the reload code runs on every call once the
                // count passes 70.
                if (bossStage > 70) {
                    loadWaveTable(game.stateArray[1]);
                    timer = 0;
                      System.gc();
                    attackDone = false;
                       action = false;
                        game.stateArray[0] = 1;
                    releaseResources();
                }
                break;

 
        case 6: 
                // Every second frame advances animFrame; on each third step an item of kind 0 or 8
                // is spawned and phaseTime counts one cycle.
                if (frameCounter % 2 == 0) {
                    animFrame++;
                   if (animFrame >= 3) {
                      i = 0;
                        // randomInRange(1, 3) equal to 1 selects kind 0, any other value kind 8.
                        if (randomInRange(1, 3) == 1) 
                i = 0;
                        else
                        i = 8;
            spawnItems(bossX, bossY, i, 0);
                }
                   if (animFrame >= 3) {

                    animFrame = 0;
                 phaseTime++;

                    // Entity groups 1, 2 and 3 are spawned at cycles 50, 100 and 150; past 150 the
                    // stage changes to 302 and stateArray[0] to 2.
                    if (phaseTime > 150) {
                        game.stateArray[1] = 302;
                      game.stateArray[0] = 2;
                        phase2 = 0;
                  action = true;
                    } 
                   else if (phaseTime % 50 == 0) {
                        spawnEntities(phaseTime / 50);
                    }
                   }
                }
                // Vertical drift of 0 to 4 pixels a frame in the direction of bossY2, which flips
                // to down below y 20 and to up past screenHeight - 10.
                bossY += randomInRange(0, 4) * bossY2;


              if (bossY < 20) {
                    bossY2 = 1;
                }
               else if (bossY > screenHeight - 10) {
                    bossY2 = -1;
                }
                break;
        }
    }
}
