/**
 * Keeps a pool of entities as parallel arrays (posX2, posY, enemyType, points, params, colWidths
 * and others) that all share one slot index. bulletCount marks the next free slot, and count is
 * set equal to it after every spawn. initLevel resets the per-level boss, flag and path state.
 * spawnEntities reads one layout row at a time and uses the per-type sceneData tables to fill
 * consecutive slots, advancing bulletCount and the running total counts[8]. addEntity and spawnBar
 * append a single entity or a fixed row the same way, and computeShade turns a vertical position
 * into an angle index and two colorTable components stored in hitCount2 and bufX.
 */
public class GameData extends Scene   // 继承自 Scene 类
{
    private MainMid game;            // 引用主控制逻辑类 MainMid（用于访问游戏状态）
    int playerX;                     // 玩家X坐标
    int playerY;                     // 玩家Y坐标
    int screenWidth;                 // 屏幕宽度
    int screenHeight;                // 屏幕高度
    int frameCounter;                // 当前帧号（用于动画播放等）
    /**
     * Only index 8 is touched here: every spawn in spawnEntities adds the number of slots it
     * fills, so the total grows across waves, and initLevel does not reset it.
     */
    int[] counts;                    // 计数器数组，[8] 为已生成实体的累计数量
    int choiceIndex;
    /**
     * Read only by the from-below group in spawnEntities, which skips sub-types 4 and 5, so just
     * the first four entries matter: 140 is added for sub-types 0 and 2 and 350 for sub-types 1
     * and 3.
     */
    int[] spawnPoints = {140, 350, 140, 350, 0, 0};  // 从下方出现的敌机按子类型的Y偏移
    /**
     * Each row describes one wave: column 0 is the entity type, column 1 the sub-type counted from
     * 1, and column 2 a placement flag whose meaning each type sets in spawnEntities (most treat 2
     * or more as the lower placement); only these three columns are read.
     */
    int[][] layout;                  // 二维数组，存储多波敌人刷新配置（配置表）
    /**
     * Every spawn sets column 0 true and the rest false; types 4 and 6 clear six columns, so rows
     * must have at least six entries.
     */
    boolean[][] activeFlags;         // 敌人状态标志
    int[][] anchors;                 // 编队数据
    /**
     * Indexed two ways: by group number (groupCounter) for a formation's shared path and by entity
     * slot for per-entity paths, so its first dimension must cover both ranges; spawns write only
     * [..][0][0] and [..][0][1].
     */
    int[][][] enemyPaths;            // 敌人移动路径
    int phaseTimer;
    int repeatCount = 0;             // 动态弹幕（类型5）使用的模式索引
    byte[] buffer2;
    int hp;                          // 血量
    int bossX;                       // Boss的X坐标
    int bossY;                       // Boss的Y坐标
    int health;                      // 当前血量
    byte animFrame;                  // 当前动画帧索引
    byte bossType;                   // Boss类型
    int[] animFrames;                // 动画帧时序
    /**
     * initLevel reads index 5, which is 3200, as the starting health.
     */
    int[] speeds = {1200, 3200, 3200, 5600, 3200, 3200, 4800, 1600};  // 血量配置
    /**
     * Indexed by entity type minus one in spawnEntities: type 1 uses [0], type 3 uses [2], and
     * type 16 uses [14] plus 6, giving 26. Types 11 and 12 reuse the entries of types 1 and 2, and
     * spawnBar uses [9].
     */
    int[] itemCosts = {1, 1, 32, 64, 10, 100, 10, 20, 20, 20, 1, 1, 1, 3, 20};   // 各类实体的初始点数
    int[][] sprites2;
    byte phase2;                     // 阶段标志
    int delay;                       // 延迟时间
    int chargeTimer;                 // 蓄力计时
    /**
     * initLevel replaces this with a six-entry array.
     */
    boolean[] flags2 = new boolean[5];  // 标志数组
    int[][] buttonMap;               // 7 个方向的偏移坐标
    int buttonTimer;
    int[][][] pathPoints2;           // 路径点数组（敌人沿着这些点移动）
    int[] animIndex;                 // 偏移值表
    /**
     * Set equal to bulletCount whenever a spawn method returns.
     */
    int count = 0;                   // 当前实体数量
    /**
     * Slots are not reused by this code: each spawn writes from this index upward and moves it
     * past the last slot filled, so callers must keep it plus the wave size within the array
     * lengths (768 for hitTimers).
     */
    int bulletCount = 0;             // 下一个空闲实体槽位
    int groupCounter = 0;            // 分组计数
    /**
     * Spawns set this to 1 for a top group, -1 for a from-below group and 0 for most single
     * spawns.
     */
    int[] hitTimers = new int[768];    // 每个实体的状态值
    int lastSpawned;                 // 最近刷新的实体索引
    /**
     * Set by computeShade to the colorTable entry at the angle index, shifted right by 13.
     */
    int hitCount2;                   // 按角度查表得到的分量
    /**
     * The same lookup as hitCount2, taken 64 entries further round the 256-entry wrap.
     */
    int bufX;                        // 按角度查表得到的另一分量
    int angleIndex;                  // 角度索引
    int[] posX2;                      // X轴坐标
    int[] posY;                      // Y轴坐标
    int[] points;                    // 血量或得分
    int[] enemyType;                  // 类型ID
    int[] animFrame4;                 // 动画帧
    int[] colOffsets;                 // 分组号或方向
    int[] colWidths;                  // 子类型索引
    int[][] params;                  // 实体参数（移动逻辑）
    int[] frame;                     // 组内序号
    /**
     * Two flags per slot; type 3 spawns clear both.
     */
    boolean[][] keyPressed = new boolean[768][2];
    byte[] bulletFlags;                // 子弹状态标志
    int bossStage;                    // Boss阶段
    int endingIndex = 0;
    /**
     * initLevel replaces this with a 512 by 9 array, so the six-column shape holds only until the
     * first level starts.
     */
    int[][] particles = new int[512][6];  // 粒子数组
    byte endingPhase = 0;



    /**
     * Rebuilds every table it assigns on each call, so the in-place path shift at the end is
     * applied once per call and never accumulates.
     */
    void initLevel() {
        endingIndex = 0;
        game.lastFrame = 18;
        // Grows the array from the five entries of the field initializer to six, with only flag 0
        // starting true.
        flags2 = new boolean[6];         // 初始化标志数组
        for (int k = 0; k < 6; k++) {
            if (k == 0) {
                flags2[k] = true;
            } else {
                flags2[k] = false;
            }
        }

        bossType = 6;                    // Boss的种类
        endingPhase = 0;

        // Default five-byte table. The branch below swaps it, and also sets animIndex, only when
        // stateArray[1] is 4 or 12; in every other case animIndex keeps whatever it held before.
        buffer2 = new byte[] {0, 0, 34, 0, 32};
        if (game.stateArray[1] == 4 || game.stateArray[1] == 12) {
            buffer2 = new byte[] {0, 0, 40, 0, 21};
            animIndex = new int[] {0, -13, -6, 0, -6};
        }
        phase2 = 0;                      // 阶段标志初始化
        // phaseTimer is cleared only when stateArray[1] is 3 and stateArray[6] is 0; in every
        // other case it carries over from the previous level.
        if (game.stateArray[1] == 3 && game.stateArray[6] == 0) {
            phaseTimer = 0;             // 特定条件下重置
        }

        bossX = 0;
        bossY = 0;
        buttonTimer = 0;
        // speeds[5] is 3200, so health starts at 3200 and hp records the same starting value.
        health = speeds[5];
        hp = health;
        particles = new int[512][9];
        delay = 0;
        animFrame = 0;
        bossStage = 0;
        chargeTimer = 0;
        // Seven offsets lying about 200 from the origin; for example {-173, -100} gives 173² +
        // 100² = 39929, close to 200² = 40000. Entries 0 to 3 sweep from (-200, 0) to (0, -200),
        // and entries 4 to 6 go from (0, 200) back toward (-200, 0).
        buttonMap = new int[][]{{-200, 0}, {-173, -100}, {-100, -173}, {0, -200}, {0, 200}, {-100, 173},
                {-173, 100}};
        sprites2 = new int[4][2];
        // Row 0 holds 4 in column 0 and the starting health in column 1; the other rows stay 0
        // from the allocation.
        sprites2[0][1] = health;         // 血量
        sprites2[0][0] = 4;

        sprites2[3][1] = 0;
        // Seven frame numbers, with frame 1 appearing three times.
        animFrames = new int[] {0, 1, 2, 1, 1, 3, 4};
        int z = 40;      // 路径偏移值：所有路径点 X + 40
        // Six point lists. The last one repeats endpoints of the others, such as {172, 46}, the
        // first point of list 0, and {170, 264}, the last point of list 3.
        pathPoints2 = new int[][][]
                {
                {{172, 46}, {162, 56}, {152, 66}, {142, 76}, {132, 86}, {122, 96}, {112, 96}, {100, 96}},
                {{82, 116}, {62, 136}, {38, 140}, {8, 138}, {-18, 150}},
                {{-18, 150}, {-8, 150}, {2, 150}, {12, 150}, {22, 150}, {32, 150}, {42, 150}, {52, 150}, {62, 150},
                {72, 150}, {82, 150}, {92, 150}, {102, 150}, {112, 150}, {122, 150}, {132, 150}, {142, 150}, {150,
                150}},
                {{100, 190}, {110, 200}, {120, 210}, {130, 240}, {140, 250}, {170, 264}},
                {{84, 182}, {68, 173}, {50, 167}, {30, 155}, {8, 150}, {-18, 150}},
                {{100, 96}, {100, 150}, {100, 190}, {150, 150}, {172, 46}, {-18, 150}, {170, 264}}
                };
        // Shifts every X by z in place. Because the literal above is rebuilt on each call, {172,
        // 46} always ends as {212, 46}.
        for (int r = 0; r < pathPoints2.length; r++) {
            for (int c = 0; c < pathPoints2[r].length; c++) {
                pathPoints2[r][c][0] = pathPoints2[r][c][0] + z;
            }
        }    // 路径整体右移 40
    }

    /**
     * Appends the wave described by layout[levelIndex] starting at slot bulletCount. The table for
     * each type is sceneData[type - 1], with types 11 and 12 sharing the tables of types 1 and 2,
     * indexed by sub-type row and column. Every case advances bulletCount and counts[8] by the
     * number of slots it claims, and count is synced at the end.
     */
    void spawnEntities(int levelIndex) { // 根据 layout 表生成一波实体
        System.out.println("mon_count:::::::::" + levelIndex + ":" + count);
        // Runs exactly once, so only columns 0 to 2 of the layout row are read.
        for (int slot = 0; slot < 1; slot++) {
            // Layout stores sub-types starting from 1, so sub-type 1 becomes table row 0.
            int sizeIndex = layout[levelIndex][slot * 2 + 1] - 1;     // 子类型索引

            switch (layout[levelIndex][slot * 2]) {                    // 实体类型判断
                case 1:
                case 11:
                    // Flag 2 skips this top group; flags 0, 1 and 3 or more still build it.
                    if (layout[levelIndex][slot * 2 + 2] != 2) {
                        // Column 2 of the sub-type row is the group size. Columns 0 and 1 give the
                        // first member's position and columns 3 and 4 the step added per member;
                        // for example, start x 200 with step 20 puts member 2 at 240.
                        for (int j = 0; j < sceneData[0][sizeIndex][2]; j++) {
                            hitTimers[bulletCount + j] = 1;

                            // The first member opens a new group: groupCounter rises and that
                            // group's anchor restarts at 0, while frame holds each member's place
                            // in the group.
                            if (j == 0) {
                                groupCounter++;
                                anchors[groupCounter][0] = 0;
                                frame[bulletCount + j] = 0;
                            } else {
                                frame[bulletCount + j] = j;
                            }

                            colWidths[bulletCount + j] = sizeIndex;
                            // Gives an animation phase of 0 or 1 from frameCounter parity; the
                            // lower group below takes the opposite value, so the two groups are
                            // out of step.
                            animFrame4[bulletCount + j] = frameCounter % 2;
                            enemyType[bulletCount + j] = layout[levelIndex][slot * 2];
                            points[bulletCount + j] = itemCosts[0];
                            // Type 11 doubles the base value, so with itemCosts[0] = 1 it gets 2.
                            if (enemyType[bulletCount + j] == 11) {
                                points[bulletCount + j] = itemCosts[0] * 2;
                            }
                            colOffsets[bulletCount + j] = groupCounter;

                            posX2[bulletCount + j] = sceneData[0][sizeIndex][0] + j * sceneData[0][sizeIndex][3];
                            posY[bulletCount + j] = sceneData[0][sizeIndex][1] + j * sceneData[0][sizeIndex][4];
                            // 动画状态表：初始为状态0
                            for (int k = 0; k < 5; k++) {
                                if (k == 0) {
                                    activeFlags[bulletCount + j][k] = true;
                                } else {
                                    activeFlags[bulletCount + j][k] = false;
                                }
                            }
                            // Sub-types 0 and 4 store the table's path values (columns 5 and 6)
                            // once per group, keyed by groupCounter rather than by slot.
                            if (j == 0 && (sizeIndex == 0 || sizeIndex == 4)) {
                                // 行为配置，动态轨迹生成
                                enemyPaths[groupCounter][0][0] = sceneData[0][sizeIndex][5];
                                enemyPaths[groupCounter][0][1] = sceneData[0][sizeIndex][6];

                            }
                            // Sub-types 2, 3 and 5 get per-slot path values. Sub-type 1 is taken
                            // out of the group (colOffsets becomes -1) and gets a fixed 255 as its
                            // first path value. Sub-types 0 and 4 set nothing per slot here.
                            if (sizeIndex != 2 && sizeIndex != 3 && sizeIndex != 5) {
                                if (sizeIndex == 1) {
                                    colOffsets[bulletCount + j] = -1;
                                    enemyPaths[bulletCount + j][0][0] = 255;
                                    enemyPaths[bulletCount + j][0][1] = sceneData[0][sizeIndex][6];
                                }
                            } else {
                                enemyPaths[bulletCount + j][0][0] = sceneData[0][sizeIndex][5];
                                enemyPaths[bulletCount + j][0][1] = sceneData[0][sizeIndex][6];
                            }

                            // When the player is right of x 120, sub-types 0 and 4 also get
                            // per-slot path values and colWidths becomes 6, so the stored sub-type
                            // no longer matches the table row used to spawn them.
                            if (playerX > 120 && (sizeIndex == 0 || sizeIndex == 4)) {
                                enemyPaths[bulletCount + j][0][0] = sceneData[0][sizeIndex][5];
                                enemyPaths[bulletCount + j][0][1] = sceneData[0][sizeIndex][6];
                                colWidths[bulletCount + j] = 6;

                            }
                        }
                    }
                    // Runs whether or not the top group was built, so with flag 2 this slot range
                    // stays unwritten and the lower group begins after it.
                    bulletCount += sceneData[0][sizeIndex][2];
                    System.out.println("iarEnyModTbl[0][mod][2];======" + sceneData[0][sizeIndex][2]);   // 本组生成数量
                    counts[8] += sceneData[0][sizeIndex][2];

                    // 下面是从下方出现的一组
                    if (layout[levelIndex][slot * 2 + 2] >= 2 && sizeIndex != 4 && sizeIndex != 5) {
                        for (int j = 0; j < sceneData[0][sizeIndex][2]; j++) {
                            if (j == 0) {
                                groupCounter++;
                                anchors[groupCounter][0] = 0;
                                frame[bulletCount + j] = 0;
                            } else {
                                frame[bulletCount + j] = j;
                            }
                            // -1 marks lower-group members, against 1 for the top group.
                            hitTimers[bulletCount + j] = -1;

                            colWidths[bulletCount + j] = sizeIndex;
                            animFrame4[bulletCount + j] = (frameCounter + 1) % 2;
                            enemyType[bulletCount + j] = layout[levelIndex][slot * 2];
                            points[bulletCount + j] = itemCosts[0];
                            if (enemyType[bulletCount + j] == 11) {
                                // Type 11 in the lower group gets a fixed 3 rather than double the
                                // base value.
                                points[bulletCount + j] = 3;
                            }
                            colOffsets[bulletCount + j] = groupCounter;
                            posX2[bulletCount + j] = sceneData[0][sizeIndex][0] + j * sceneData[0][sizeIndex][3];
                            // Y adds the spawnPoints entry for the sub-type: sub-type 0 with table
                            // y 20, step 10 and member 1 gives 20 + 10 + 140 = 170. For sub-types
                            // 1 and 3 the step is multiplied by colOffsets, which at this point
                            // holds the group number.
                            if (sizeIndex == 0 || sizeIndex == 2) {
                                posY[bulletCount + j] =
                                        sceneData[0][sizeIndex][1] + j * sceneData[0][sizeIndex][4] + spawnPoints[sizeIndex];
                            } else if (sizeIndex == 1 || sizeIndex == 3) {
                                posY[bulletCount + j] = sceneData[0][sizeIndex][1] + j * sceneData[0][sizeIndex][4] * colOffsets[bulletCount + j] + spawnPoints[sizeIndex];
                            }
                            // 动画状态表
                            for (int k = 0; k < 5; k++) {
                                if (k == 0) {
                                    activeFlags[bulletCount + j][k] = true;
                                } else {
                                    activeFlags[bulletCount + j][k] = false;
                                }
                            }
                            if (j == 0 && (sizeIndex == 0 || sizeIndex == 4)) {
                                enemyPaths[groupCounter][0][0] = sceneData[0][sizeIndex][5];
                                enemyPaths[groupCounter][0][1] = sceneData[0][sizeIndex][6];
                            }
                            if (sizeIndex != 2 && sizeIndex != 3 && sizeIndex != 5) {
                                if (sizeIndex == 1) {
                                    // Sub-type 1 then replaces that Y. Members line up upward from
                                    // 10 below the bottom edge, with colOffsets 1, a negated
                                    // second path value and 129 in place of 255.
                                    posY[bulletCount + j] = screenHeight + 10 - j * sceneData[0][sizeIndex][4];
                                    colOffsets[bulletCount + j] = 1;
                                    enemyPaths[bulletCount + j][0][0] = 129;
                                    enemyPaths[bulletCount + j][0][1] = -sceneData[0][sizeIndex][6];

                                }
                            } else {
                                enemyPaths[bulletCount + j][0][0] = sceneData[0][sizeIndex][5];
                                enemyPaths[bulletCount + j][0][1] = sceneData[0][sizeIndex][6];
                            }

                            // Unlike the top group, only sub-type 0 switches on the player's X
                            // here.
                            if (playerX > 120 && sizeIndex == 0) {
                                enemyPaths[bulletCount + j][0][0] = sceneData[0][sizeIndex][5];
                                enemyPaths[bulletCount + j][0][1] = sceneData[0][sizeIndex][6];
                                colWidths[bulletCount + j] = 6;
                            }
                        }
                        // Adds the lower group on top of the count already made for the upper one.
                        counts[8] += sceneData[0][sizeIndex][2];
                        bulletCount += sceneData[0][sizeIndex][2];


                    }
                    break;

                // Types 2 and 12 fill one slot per member from sceneData[1], putting motion values
                // from columns 5 to 7 into params. Flag 2 or more moves the whole group down by
                // half the screen height and sets colOffsets to -1 instead of 1.
                case 2:
                case 12:
                    for (int j = 0; j < sceneData[1][sizeIndex][2]; j++) {
                        colWidths[bulletCount + j] = sizeIndex;
                        frame[bulletCount + j] = j;
                        for (int k = 0; k < 5; k++) {
                            if (k == 0) {
                                activeFlags[bulletCount + j][k] = true;
                            } else {
                                activeFlags[bulletCount + j][k] = false;
                            }
                        }
                        bulletFlags[bulletCount + j] = 0;

                        enemyType[bulletCount + j] = layout[levelIndex][slot * 2];
                        animFrame4[bulletCount + j] = frameCounter % 2;
                        points[bulletCount + j] = itemCosts[1];
                        colOffsets[bulletCount + j] = 1;
                        posX2[bulletCount + j] = sceneData[1][sizeIndex][0] + j * sceneData[1][sizeIndex][3];
                        if (layout[levelIndex][slot * 2 + 2] < 2) {
                            posY[bulletCount + j] = sceneData[1][sizeIndex][1] + j * sceneData[1][sizeIndex][4];
                        } else {
                            posY[bulletCount + j] = sceneData[1][sizeIndex][1] + j * sceneData[1][sizeIndex][4] + screenHeight / 2;
                            colOffsets[bulletCount + j] = -1;
                        }
                        params[bulletCount + j][0] = sceneData[1][sizeIndex][5];
                        params[bulletCount + j][1] = sceneData[1][sizeIndex][6];
                        params[bulletCount + j][2] = sceneData[1][sizeIndex][7];

                    }
                    counts[8] = counts[8] + sceneData[1][sizeIndex][2];
                    bulletCount += sceneData[1][sizeIndex][2];
                    break;

                // Spawns one entity per wave. params 0 to 2 are read from columns 2 to 4 of
                // sceneData[2] (enemyType 3 minus 1) through colWidths, so colWidths must be set
                // before these reads.
                case 3:
                    if (layout[levelIndex][slot * 2 + 2] < 2) {
                        colWidths[bulletCount] = sizeIndex;
                        for (int j = 0; j < 5; j++) {
                            if (j == 0) {
                                activeFlags[bulletCount][j] = true;
                            } else {
                                activeFlags[bulletCount][j] = false;
                            }
                        }
                        enemyType[bulletCount] = 3;
                        points[bulletCount] = itemCosts[2];
                        colOffsets[bulletCount] = 1;
                        animFrame4[bulletCount] = 0;
                        params[bulletCount][0] = sceneData[enemyType[bulletCount] - 1][colWidths[bulletCount]][2];
                        params[bulletCount][1] = sceneData[enemyType[bulletCount] - 1][colWidths[bulletCount]][3];
                        params[bulletCount][2] = sceneData[enemyType[bulletCount] - 1][colWidths[bulletCount]][4];
                        posX2[bulletCount] = sceneData[2][sizeIndex][0];
                        posY[bulletCount] = sceneData[2][sizeIndex][1];
                        // params[3] starts at 10 for the upper placement and 0 for the lower one,
                        // and animFrame4 is 0 against 2.
                        params[bulletCount][3] = 10;
                        keyPressed[bulletCount][0] = false;
                        keyPressed[bulletCount][1] = false;
                        hitTimers[bulletCount] = 0;
                        bulletCount++;
                        counts[8] += 1;
                    } else if (layout[levelIndex][slot * 2 + 2] >= 2) {
                        colWidths[bulletCount] = sizeIndex;
                        for (int j = 0; j < 5; j++) {
                            if (j == 0) {
                                activeFlags[bulletCount][j] = true;
                            } else {
                                activeFlags[bulletCount][j] = false;
                            }
                        }
                        enemyType[bulletCount] = 3;
                        points[bulletCount] = itemCosts[2];
                        colOffsets[bulletCount] = -1;
                        animFrame4[bulletCount] = 2;
                        params[bulletCount][0] = sceneData[enemyType[bulletCount] - 1][colWidths[bulletCount]][2];
                        params[bulletCount][1] = sceneData[enemyType[bulletCount] - 1][colWidths[bulletCount]][3];
                        params[bulletCount][2] = sceneData[enemyType[bulletCount] - 1][colWidths[bulletCount]][4];
                        posX2[bulletCount] = sceneData[2][sizeIndex][0];
                        // Sub-type 0 in the lower placement sits at half the screen height plus
                        // the table Y.
                        if (sizeIndex == 0) {
                            posY[bulletCount] = screenHeight / 2 + sceneData[2][sizeIndex][1];
                        } else {
                            posY[bulletCount] = screenHeight - posY[bulletCount];
                        }
                        params[bulletCount][3] = 0;
                        hitTimers[bulletCount] = 0;
                        keyPressed[bulletCount][0] = false;
                        keyPressed[bulletCount][1] = false;

                        bulletCount++;
                        counts[8] += 1;
                    }
                    break;

                // A single entity entering 30 pixels past the right edge. The lower placement
                // measures its Y from 20 above the bottom, so table Y 40 on a 320-high screen
                // gives 320 - 20 - 40 = 260. It clears six flag columns.
                case 4:
                    colWidths[bulletCount] = sizeIndex;
                    animFrame4[bulletCount] = frameCounter % 2;
                    enemyType[bulletCount] = layout[levelIndex][slot * 2];
                    points[bulletCount] = itemCosts[3];
                    if (layout[levelIndex][slot * 2 + 2] >= 2) {
                        posY[bulletCount] = screenHeight - 20 - sceneData[3][sizeIndex][0];
                    } else {
                        posY[bulletCount] = sceneData[3][sizeIndex][0];
                    }
                    posX2[bulletCount] = screenWidth + 30;
                    params[bulletCount][0] = sceneData[3][sizeIndex][1];
                    params[bulletCount][1] = sceneData[3][sizeIndex][2];
                    colOffsets[bulletCount] = 0;
                    hitTimers[bulletCount] = 0;
                    for (int j = 0; j < 6; j++) {
                        if (j == 0) {
                            activeFlags[bulletCount][j] = true;
                        } else {
                            activeFlags[bulletCount][j] = false;
                        }
                    }
                    bulletCount++;
                    counts[8] += 1;
                    break;

                // 动态弹幕：按 repeatCount 选取坐标表，每两个值为一个实体的 X、Y
                case 5:
                    int moveType = -1;
                    // Each X,Y pair is one entity, so a row of 8 values spawns 4; X is shifted
                    // right by 100.
                    for (int j = 0; j < sceneData[4][repeatCount].length / 2; j++) {
                        int idx = j + bulletCount;
                        enemyType[idx] = 5;
                        points[idx] = itemCosts[4];
                        posX2[idx] = sceneData[4][repeatCount][j * 2] + 100;
                        posY[idx] = sceneData[4][repeatCount][j * 2 + 1];
                        animFrame4[idx] = frameCounter % 2;
                        // Horizontal speed comes from randomInRange(-15, -5). Above the line
                        // screenHeight / 2 - 10 the vertical value is 15 + speed, so 5 for speed
                        // -10; below it, it is -15 - speed, so -5. The sign therefore depends on
                        // which side of the line the entity starts.
                        int speed = randomInRange(-15, -5);
                        params[idx][0] = speed;
                        // An entity exactly on the line gets no new params[1] and keeps the slot's
                        // earlier value.
                        if (posY[idx] < screenHeight / 2 - 10) {
                            params[idx][1] = 15 + speed;
                        } else if (posY[idx] > screenHeight / 2 - 10) {
                            params[idx][1] = -15 - speed;
                        }
                    }
                    bulletCount += sceneData[4][repeatCount].length / 2;
                    counts[8] += sceneData[4][repeatCount].length / 2;
                    break;

                case 6:
                    // Sub-types 1 and 3 share table rows 0 and 2.
                    if (sizeIndex == 1) {
                        sizeIndex = 0;
                    } else if (sizeIndex == 3) {
                        sizeIndex = 2;
                    }
                    for (int j = 0; j < 6; j++) {
                        if (j == 0) {
                            activeFlags[bulletCount][j] = true;
                        } else {
                            activeFlags[bulletCount][j] = false;
                        }
                    }

                    hitTimers[bulletCount] = 0;
                    colWidths[bulletCount] = sizeIndex;
                    enemyType[bulletCount] = 6;
                    animFrame4[bulletCount] = frameCounter % 2;
                    points[bulletCount] = itemCosts[5];
                    posX2[bulletCount] = sceneData[5][sizeIndex][0];
                    // The lower placement adds half the screen height to the table Y; params[2]
                    // starts at 0 either way.
                    if (layout[levelIndex][slot * 2 + 2] < 2) {
                        posY[bulletCount] = sceneData[5][sizeIndex][1];
                    } else {
                        posY[bulletCount] = screenHeight / 2 + sceneData[5][sizeIndex][1];
                    }

                    params[bulletCount][0] = sceneData[5][sizeIndex][2];
                    params[bulletCount][1] = sceneData[5][sizeIndex][3];
                    params[bulletCount][2] = 0;
                    counts[8] += 1;
                    bulletCount++;
                    break;

                case 7:
                    // Spawns one entity per row of sceneData[6], whatever the layout sub-type.
                    // Column 0 is Y, column 1 the colOffsets value, columns 2 and 3 the motion
                    // values and column 4 the sub-type, and params[2] keeps the starting Y.
                    for (int j = 0; j < sceneData[6].length; j++) {
                        colWidths[j + bulletCount] = sceneData[6][j][4];
                        animFrame4[j + bulletCount] = 0;
                        enemyType[j + bulletCount] = 7;
                        points[j + bulletCount] = itemCosts[6];
                        posX2[j + bulletCount] = screenWidth + 30;
                        posY[j + bulletCount] = sceneData[6][j][0];

                        colOffsets[j + bulletCount] = sceneData[6][j][1];
                        params[j + bulletCount][0] = sceneData[6][j][2];
                        params[j + bulletCount][1] = sceneData[6][j][3];
                        params[j + bulletCount][2] = sceneData[6][j][0];
                    }
                    bulletCount += sceneData[6].length;
                    counts[8] += sceneData[6].length;
                    break;


                case 8:
                    for (int k = 0; k < 5; k++) {
                        if (k == 0) {
                            activeFlags[bulletCount][k] = true;
                        } else {
                            activeFlags[bulletCount][k] = false;
                        }
                    }
                    colOffsets[levelIndex] = 0;
                    hitTimers[levelIndex] = 0;
                    // l equals sizeIndex.
                    int l = layout[levelIndex][slot * 2 + 1] - 1;
                    colWidths[bulletCount] = l;
                    enemyType[bulletCount] = 8;
                    points[bulletCount] = itemCosts[7];
                    posX2[bulletCount] = sceneData[7][l][0];
                    // Flag 0 places the entity 65 above the table Y, flag 1 at it and flag 2 65
                    // below it; any other flag leaves posY at whatever the slot held before.
                    if (layout[levelIndex][slot * 2 + 2] == 0) {
                        posY[bulletCount] = sceneData[7][l][1] - 65;
                    } else if (layout[levelIndex][slot * 2 + 2] == 1) {
                        posY[bulletCount] = sceneData[7][l][1];
                    } else if (layout[levelIndex][slot * 2 + 2] == 2) {
                        posY[bulletCount] = sceneData[7][l][1] + 65;
                    }
                    animFrame4[bulletCount] = 0;
                    // params are read through colWidths, which still holds l at this point. It is
                    // overwritten with 2 only afterwards, so moving that assignment earlier would
                    // make these reads use row 2.
                    params[bulletCount][0] = sceneData[7][colWidths[bulletCount]][1];
                    params[bulletCount][1] = sceneData[7][colWidths[bulletCount]][4];
                    params[bulletCount][2] = sceneData[7][colWidths[bulletCount]][2];
                    params[bulletCount][3] = sceneData[7][colWidths[bulletCount]][3];
                    colWidths[bulletCount] = 2;
                    bulletCount++;
                    counts[8] += 1;
                    break;

                case 9:
                    // Fills two slots at once, with animFrame4 set to -1 and -7 for the pair
                    // instead of a 0 or 1 phase.
                    animFrame4[bulletCount] = -1;
                    animFrame4[bulletCount + 1] = -7;

                    int index = randomInRange(1, 3);
                    enemyType[bulletCount] = layout[levelIndex][slot * 2];
                    enemyType[bulletCount + 1] = layout[levelIndex][slot * 2];
                    points[bulletCount] = itemCosts[8];
                    points[bulletCount + 1] = itemCosts[8];
                    // Columns are multiples of 80; for example, index 2 puts the first entity at x
                    // 160.
                    posX2[bulletCount] = index * 80;
                    // 第二个实体取与第一个不同的列
                    int index2 = randomInRange(1, 3);
                    // Draws again until the two columns differ, so the pair never share an X; this
                    // relies on randomInRange(1, 3) being able to return more than one value.
                    while (index2 == index) {
                        index2 = randomInRange(1, 3);
                    }
                    posX2[bulletCount + 1] = index2 * 80;
                    bulletCount += 2;
                    counts[8] += 2;
                    break;

                case 13:
                    hitTimers[levelIndex] = 0;
                    // Takes a fixed 40 points instead of an itemCosts entry, starting 40 past the
                    // right edge at mid-height with params {-4, 0}.
                    points[bulletCount] = 40;
                    enemyType[bulletCount] = 13;
                    posX2[bulletCount] = screenWidth + 40;
                    posY[bulletCount] = screenHeight / 2;
                    params[bulletCount][0] = -4;
                    params[bulletCount][1] = 0;
                    for (int k = 0; k < 5; k++) {
                        if (k == 0) {
                            activeFlags[bulletCount][k] = true;
                        } else {
                            activeFlags[bulletCount][k] = false;
                        }
                    }
                    bulletCount++;
                    counts[8] += 1;
                    break;

                case 14:
                    // Group size comes from column 5 here rather than column 2; columns 3 and 4
                    // are the per-member step and column 2 the motion value shared by all members.
                    for (int i = 0; i < sceneData[13][sizeIndex][5]; i++) {
                        frame[bulletCount + i] = i;
                        points[bulletCount + i] = itemCosts[13];
                        posX2[bulletCount + i] = sceneData[13][sizeIndex][0] + sceneData[13][sizeIndex][3] * i;
                        posY[bulletCount + i] = sceneData[13][sizeIndex][1] + sceneData[13][sizeIndex][4] * i;
                        enemyType[bulletCount + i] = 14;
                        params[bulletCount + i][0] = sceneData[13][sizeIndex][2];
                        animFrame4[bulletCount + i] = frameCounter % 2;
                        colWidths[bulletCount + i] = sizeIndex;
                    }
                    bulletCount += sceneData[13][sizeIndex][5];
                    counts[8] += sceneData[13][sizeIndex][5];
                    break;

                case 15:
                    hitTimers[bulletCount] = 0;
                    points[bulletCount] = itemCosts[14];

                    // Starts 10 past both the right and the bottom edges.
                    posX2[bulletCount] = screenWidth + 10;
                    posY[bulletCount] = screenHeight + 10;
                    enemyType[bulletCount] = 15;
                    params[bulletCount][0] = -4;
                    params[bulletCount][1] = 0;
                    animFrame4[bulletCount] = 0;
                    for (int k = 0; k < 5; k++) {
                        if (k == 0) {
                            activeFlags[bulletCount][k] = true;
                        } else {
                            activeFlags[bulletCount][k] = false;
                        }
                    }
                    counts[8] += 1;
                    bulletCount++;
                    break;

                case 16:
                    // One entity per value in sceneData[15][sizeIndex], each value being a Y; all
                    // enter 10 past the right edge with itemCosts[14] + 6 = 26 points.
                    for (int i = 0; i < sceneData[15][sizeIndex].length; i++) {
                        points[bulletCount + i] = itemCosts[14] + 6;
                        posX2[bulletCount + i] = screenWidth + 10;
                        posY[bulletCount + i] = sceneData[15][sizeIndex][i];
                        enemyType[bulletCount + i] = 16;
                        params[bulletCount + i][0] = -4;
                        params[bulletCount + i][1] = 0;
                        animFrame4[bulletCount + i] = 0;
                        for (int k = 0; k < 5; k++) {
                            if (k == 0) {
                                activeFlags[bulletCount + i][k] = true;
                            } else {
                                activeFlags[bulletCount + i][k] = false;
                            }
                        }
                    }
                    bulletCount += sceneData[15][sizeIndex].length;
                    counts[8] += sceneData[15][sizeIndex].length;
                    break;
            }
        }
        // count is synced once, after the whole wave is placed.
        count = bulletCount;
    }

    /**
     * Appends one entity at (x, y) in the next free slot and records it in lastSpawned. Kind 101
     * keeps its type with 10 points; any other kind is stored as type 100 with 500 points, so kind
     * 102 becomes type 100. Unlike spawnEntities, it does not add to counts[8].
     */
    void addEntity(int kind, int x, int y) {
        posX2[bulletCount] = x;
        posY[bulletCount] = y;
        if (kind == 101) {
            points[bulletCount] = 10;
            enemyType[bulletCount] = kind;
        } else {
            points[bulletCount] = 500;
            enemyType[bulletCount] = 100;
        }
        colWidths[bulletCount] = 0;
        lastSpawned = bulletCount;
        bulletCount++;
        count = bulletCount;
    }

    /**
     * Appends a fixed row of type-10 entities at y 38, one per X in the chosen sizes row. kind
     * must be 0 to 3 or the lookup throws ArrayIndexOutOfBoundsException; row 0 has four entries
     * and rows 1 to 3 have five.
     */
    void spawnBar(int kind) {
        System.out.println("kind=" + kind);
        int[][] sizes = {{46, 67, 127, 219}, {12, 67, 89, 152, 217}, {12, 67, 121,
                146, 217}, {11, 98, 121, 146, 217}};
        for (int i = 0; i < sizes[kind].length; i++) {
            colWidths[bulletCount + i] = 0;
            animFrame4[bulletCount + i] = 0;
            enemyType[bulletCount + i] = 10;
            points[bulletCount + i] = itemCosts[9];
            colOffsets[bulletCount + i] = 0;
            colWidths[bulletCount + i] = 0;
            // X is shifted 240 to the right, so 46 becomes 286; counts[8] is not updated here.
            posX2[bulletCount + i] = sizes[kind][i] + 240;
            posY[bulletCount + i] = 38;
        }
        bulletCount += sizes[kind].length;
        count = bulletCount;
    }

    // 按与玩家的Y差（mode 0）或Y位置（mode 1）选取角度索引，并查表得到两个分量
    void computeShade(int index, int y, int type, int mode) {
        int shade = 0;
        // Positive when playerY is larger than y, zero when they match.
        int dy = playerY - y;

        // Mode 0 sorts dy into buckets 32 wide: dy 0 gives 192, negative dy moves toward 150 and
        // positive dy toward 240. For example, dy -40 falls in (-64, -32] and gives 175.
        if (mode == 0) {
            if (dy == 0) {
                shade = 192;
            } else if (dy < 0 && dy > -32) {
                shade = 184;
            } else if (dy <= -32 && dy > -64) {
                shade = 175;
            } else if (dy <= -64 && dy > -96) {
                shade = 165;
            } else if (dy <= -96 && dy > -128) {
                shade = 158;
            } else if (dy <= -128) {
                shade = 150;
            } else if (dy >= 0 && dy < 32) {
                shade = 208;
            } else if (dy >= 32 && dy < 64) {
                shade = 219;
            } else if (dy >= 64 && dy < 96) {
                shade = 225;
            } else if (dy >= 96 && dy < 128) {
                shade = 231;
            } else if (dy >= 128) {
                shade = 240;
            }
        } else if (mode == 1) {
            // The body breaks on its first pass either way, so it acts as a plain if: y of 130 or
            // more gives 96, otherwise 32.
            while (true) {
                if (y >= 130) {
                    shade = 96;
                    break;
                } else {
                    shade = 32;
                    break;
                }
            }
        }

        // Any mode other than 0 or 1 leaves shade at 0.
        angleIndex = shade;
        // (shade + 256) & 255 wraps into 0..255 and equals shade for every value set above; >> 12
        // >> 1 is an arithmetic shift by 13 that keeps the table value's sign.
        hitCount2 = MainMid.colorTable[(shade + 256) & 255] >> 12 >> 1;
        // Reads 64 entries further on, wrapping at 256: shade 192 reads index (192 + 320) & 255 =
        // 0, and shade 240 reads index 48.
        bufX = MainMid.colorTable[((shade + 256) + 64) & 255] >> 12 >> 1;
    }
}
