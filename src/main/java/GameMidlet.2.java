import java.util.Random;

/**
 * 游戏主类
 */
public final class GameMidlet extends GameBase {
    private static FrameSet hudSheet;
    private static Sprite hudSprite;
    private static int hudFrame;
    private static FrameSet effectSheet;
    private static Sprite effectSprite;
    private static int effectFrame;
    private static FrameSet markerSheet;
    private static Sprite markerSprite;
    private static int markerFrame;
    private static FrameSet cursorSheet;
    private static Sprite cursorSprite;
    private static int cursorFrame;
    private static Sprite pointerSprite;
    private static int pointerFrame;
    private static Sprite flagSprite;
    private static int flagFrame;
    private static int titleTimer;
    private static int titleStep;
    private static int titleX;
    private static int titleY;
    private static int titleFrame;
    private static boolean introDone = false;
    private static boolean titleReady = false;
    private static boolean menuOpen = false;
    private static boolean pauseRequested = false;
    private static int scrollX;
    private static int scrollY;
    private static boolean scrolling = false;
    private static int waveIndex;
    private static int waveTimer;
    private static int waveCount;
    private static int spawnIndex;
    private static int[] waveCounts = new int[4];
    private static int lives;
    private static int score;
    private static int money;
    private static int waveNumber;
    private static int stageNumber;
    /**
     * There are sixteen entries. Repeated values such as 475 let several events share one text.
     */
    private static short[] eventTextIds = {475, 475, 423, 424, 425, 426, 427, 430, 430, 431, 431, 1, 475, 475, 475, 1};
    private static int[][] pairedImageIds = {{16777598, 16777270}, {16777628, 16777310}};
    /**
     * This has 25 entries, and the id 0 appears at indexes 5 and 9.
     */
    public static final int[] tileFrameIds = {68, 69, 70, 71, 116, 0, 111, 107, 112, 0, 118, 115, 106, 120, 117, 121, 6, 114,
            73, 72, 105, 110, 113, 108, 109};
    /**
     * There is one entry per column of the 3-column level tables below.
     */
    private static int[] fireRates = { 10, 20, 35 };
    private static int[] groupThreshold = { 0, 2500, 5000 };
    /**
     * The rows are indexed by level from 0 to 4, and the columns match the three entries of
     * fireRates and groupThreshold. Row 0 is all zeros, so level 0 adds no bonus.
     */
    private static int[][] damageBonusTable = { { 0, 0, 0 }, { 30, 30, 20 }, { 30, 15, 20 }, { 30, 20, 15 }, { 30, 20, 15 } };
    /**
     * This has the same 5 by 3 shape as damageBonusTable, with row 0 zeroed so that level 0 pays
     * nothing.
     */
    private static int[][] rewardTable = { { 0, 0, 0 }, { 1000, 1500, 1500 }, { 1000, 1500, 1500 }, { 1000, 1000, 1000 },
            { 1000, 1000, 1000 } };
    /**
     * This has the same 5 by 3 shape, and row 0 gives no armor. Within each row the values never
     * rise from column 0 to column 2; row 4, for example, is 100, 70, 60.
     */
    private static int[][] armorTable = { { 0, 0, 0 }, { 20, 10, 0 }, { 50, 40, 30 }, { 80, 60, 50 }, { 100, 70, 60 } };
    /**
     * There is one price per level, parallel to levelNameIds. Index 0 is free and has no name id.
     */
    private static int[] levelPrices = { 0, 2000, 1500, 2000, 3000 };
    private static int[] levelNameIds = { 0, 16777655, 16777759, 16777757, 16777648 };
    private static int[] speedLimits = { 1, 1, 1 };
    /**
     * offsetsX and offsetsY have three entries each and are read as x/y pairs at the same index.
     */
    private static int[] offsetsX = { 9, 9, -13 };
    private static int[] offsetsY = { -10, 6, 17 };
    /**
     * The four arrays from here through enemySpawnWeights each have four entries and are read at
     * the same index.
     */
    private static int[] spriteIdsA = { 16777393, 16777390, 16777392, 16777391 };
    private static int[] thresholds = { 0, 30, 60, 100 };
    private static int[] enemyHealth = { 22, 2, 5, 2 };
    private static int[] enemyArmor = { 4, 8, 6, 4 };
    private static int[] enemyReward = { 54, 42, 35, 72 };
    private static int[] enemySpawnWeights = { 38, 65, 76, 38 };
    private static int[] scoreValues = { 50, 49, 46 };
    private static int[] towerRanges = { 8, 26, 42 };
    /**
     * There are four rows of three values.
     */
    private static int[][] hitBoxes = {
        { 0x29, 0x36, 0x07 }, { 0x17, 0x1C, 0x08 },
        { 0x1B, 0x0F, 0x13 }, { 0x2B, 0x34, 0x07 }
    };
    /**
     * There are four rows of three values, the same shape as hitBoxes.
     */
    private static int[][] towerUpgradeStats = {
        { 0x1B, 0x17, 0x16 }, { 0x28, 0x19, 0x19 },
        { 0x29, 0x27, 0x46 }, { 0x20, 0x15, 0x16 }
    };
    /**
     * There are ten entries, and 16777551 appears at both index 0 and index 3.
     */
    private static int[] menuTextIds = { 16777551, 16777552, 16777554, 16777551, 16777549, 16777553, 16777555, 16777547,
            16777550, 16777548 };
    private static int[] spriteIdsC = { 16777543, 16777544 };
    private static int[] helpTextIds = { 16777545, 16777539, 16777546, 16777540, 16777541, 16777542 };
    /**
     * The six arrays from here through frameSizes all share index order. Entry 4 is zero in every
     * one of them, so that slot has no size or position.
     */
    private static int[] buttonWidths = { 10, 14, 20, 12, 0, 7 };
    private static int[] buttonGaps = { 5, 5, 50, 5, 0, 37 };
    private static int[] buttonHeights = { 35, 35, 40, 30, 0, 48 };
    private static int[] buttonY = { 105, 105, 80, 105, 0, 75 };
    private static int[][] frameOffsets = { { 28, 32, 36 }, { 33, 32, 36 }, { 30, 32, -20 }, { 33, 32, 58 }, { 0, 0, 0 },
            { 28, 32, -15 } };
    private static int[][] frameSizes = { { 11, 37, 75 }, { 14, 37, 75 }, { 64, 85, 85 }, { 14, 37, 75 }, { 0, 0, 0 },
            { 44, 65, 70 } };
    /**
     * The sixteen ids come in four groups of four. In each group the first and fourth ids are
     * equal, for example 16777329 at indexes 0 and 3.
     */
    private static int[] spriteIds = { 16777329, 16777327, 16777328, 16777329, 16777332, 16777330, 16777331, 16777332,
            16777335, 16777333, 16777334, 16777335, 16777338, 16777336, 16777337, 16777338 };
    /**
     * The four arrays from here through altHeights have sixteen entries each, and each index lines
     * up with spriteIds.
     */
    private static int[] menuCosts = { 20, 150, 20, 20, 0, 50, 0, 0, 5, 20, 5, 5, 5, 80, 5, 5 };
    private static int[] menuDelays = { 10, 10, 10, 10, 10, 0, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10 };
    private static int[] altOffsets = { 50, 50, 50, 50, 25, 25, 25, 25, 40, 35, 40, 40, 40, 35, 40, 40 };
    private static int[] altHeights = { 160, 130, 130, 160, 60, 50, 50, 60, 85, 60, 65, 85, 75, 60, 65, 75 };
    /**
     * There are sixteen rows of three values, one row per spriteIds index.
     */
    private static int[][] enemySizes = {
        { 0x2D, 0x37, 0x12 }, { 0xB4, 0xB4, 0x3C },
        { 0x37, 0x37, 0x0A }, { 0x37, 0x37, 0x12 },
        { 0x14, 0x19, 0x06 }, { 0x4B, 0x4B, 0x14 },
        { 0x19, 0x19, 0x06 }, { 0x19, 0x19, 0x06 },
        { 0x1E, 0x23, 0x0A }, { 0x2D, 0x2D, 0x7D },
        { 0x23, 0x23, 0x0A }, { 0x23, 0x23, 0x0A },
        { 0x1E, 0x23, 0x0A }, { 0x69, 0x69, 0x1E },
        { 0x23, 0x23, 0x0A }, { 0x23, 0x23, 0x0A }
    };
    /**
     * There are sixteen rows of three values, in the same order as enemySizes.
     */
    private static int[][] enemyHitBoxes = {
        { 0x23, 0x5A, 0x1E }, { 0x28, 0x50, 0x1E },
        { 0x14, 0x50, 0x32 }, { 0x23, 0x5A, 0x1E },
        { 0x0A, 0x19, 0x0A }, { 0x14, 0x28, 0x0F },
        { 0x0A, 0x19, 0x0A }, { 0x0A, 0x19, 0x0A },
        { 0x0A, 0x2D, 0x0F }, { 0x19, 0x32, 0x19 },
        { 0x0A, 0x2D, 0x0F }, { 0x0A, 0x2D, 0x0F },
        { 0x0A, 0x32, 0x0F }, { 0x19, 0x32, 0x19 },
        { 0x0A, 0x2D, 0x0F }, { 0x0A, 0x32, 0x0F }
    };
    /**
     * The value -1 lies outside every valid index and stands for no selection.
     */
    private static int selectedEnemy = -1;
    private static FrameSet backgroundImage;
    private static FrameSet enemySheet;
    /**
     * The three arrays from here through bossAnimators are sized 16 to match the sixteen per-unit
     * tables above.
     */
    private static Sprite[] unitSprites = new Sprite[16];
    private static int[] spriteTimers = new int[16];
    private static Sprite[] bossAnimators = new Sprite[16];
    private static int bossTimer;
    private static FrameSet frameImage;
    private static Sprite baseSprite;
    private static int assetsLoaded;
    private static boolean hasTarget = false;
    private static boolean gameOverFlag;
    private static int targetX, targetY;
    private static int offsetX, offsetY2, randomBits, randomBitCount = 0;
    private static int aimState;
    private static int shooting;
    private static boolean inputEnabled;
    private static boolean isSelecting = false;
    private static int difficulty, previousSlot;
    private static boolean boostActive = false;
    private static int goldAmount, effectOffset, activeUnit;
    private static int highScore;
    private static int bonusScore, comboCount2 = 0, comboTimer, direction = 1, lastSpriteCode = 0;
    private static int difficultyLevel = 0, killCount, shotCount;
    private static int[] boundsBuffer = new int[4];
    private static int cursorX3, cursorY2, currentBranch = -1;
    private static boolean isActive = false, blinkPhase = false;
    private static boolean blinkOn2 = false;
    private static int counter = 0, countdown;
    private static boolean frozen = false, enemyKilled = false;
    private static int cooldownTime;
    private static boolean enemyEscaped = false;
    private static int boardWidth, maxHeight;
    private static int[] branchXs = new int[4];
    private static int[] branchYs = new int[4];
    private static int branchCounter = 0;
    private static int[] dragX = new int[6];
    private static int[] dragY = new int[6];
    private static int[] labelOffsetX = new int[2];
    private static int[] labelOffsetY = new int[2];
    private static int[] altSpriteXs = new int[16];
    private static int[] altSpriteYs = new int[16];
    private static boolean powerUpActive, dodgeRequested;
    private static boolean charging = false;

    /**
     * This holds seven entries while animStepCounts holds six, so the two arrays cannot be indexed
     * in step past index 5.
     */
    private static int[] cooldowns = { 0, 0, 0, 0, 0, 0, 0 };
    private static int[] animStepCounts = { 4, 2, 6, 4, 6, 3 };
    private static int[] imageIds = {
        16777610,
        16777607,
        16777609,
        16777608,
        16777614,
        16777613,
        16777612,
        16777611,
        16777617,
        16777618,
        16777616,
        16777623,
        16777625,
        16777626,
        16777620
    };
    private static int[] menuTextIds2 = { 416, 417, 418, 419, 420, 421, 422 };

    public static int evtGroup = -1;
    private static FrameSet fontSheet;
    private static FrameSet buttonPanel;
    private static FrameSet bgSheet;
    private static FrameSet frameSheet;
    private static Sprite titleSprite;
    private static int dialFrame;
    private static Sprite loadSprite;
    private static int loadIndex;
    private static Sprite boardSprite;
    private static Sprite introSprite;
    private static Sprite creditsSprite;
    private static Sprite bulletSprite;
    private static Sprite buttonSprite1;
    private static Sprite buttonSprite2;
    private static Sprite arrowSprite1;
    private static Sprite arrowSprite2;
    private static Sprite backgroundSprite2;
    private static int backgroundIndex;
    private static Sprite dropSprite;
    private static int dropFrame;
    private static Sprite gaugeSprite;
    private static int gaugeFrame;
    private static Sprite dialogSprite;
    private static Sprite gaugeSprite2;
    private static Sprite hudSprite6;
    private static Sprite hudSprite7;

    private static boolean dragging;
    public static boolean debugMode;
    private static boolean dialogSecondStep = false;
    /**
     * Static initializers run in textual order, so animStepCounts must stay declared above this
     * line. Moving it below would make its length read happen on a null array and fail class
     * initialization. The result has one entry per animStepCounts entry, six in all.
     */
    private static int[] activeColumns = new int[GameMidlet.animStepCounts.length];
    private static int animIndex, animFrame2, animLoops, animPhase2 = 0, animX, animY, animWidth, animHeight, animOffsetX, animOffsetY, animSpeed, animTotal;
    private static boolean animDone;
    private static long lastFrameMillis;
    /**
     * The arrays from here through anchorY each have three slots, indexed together by slot number.
     */
    private static int[] clampX = new int[3];
    private static int[] clampY = new int[3];
    private static int[] slotFrame = new int[3];
    private static int[] slotCols = new int[3];
    private static int[] clampHeight = new int[3];
    private static int[] clampWidth = new int[3];
    private static int[][] anchorX = new int[3][2];
    private static int[][] anchorY = new int[3][2];
    private static int selectedSlot, deltaX, deltaY;
    private static boolean enemyDirty = false;
    private static int comboStep = 0;

    /**
     * The timeout starts at 300 and the three counters start at zero.
     */
    private static int enemyReachedEnd = 0, enemyLeaked = 0, enemyFrozen = 0, enemyTimeout = 300;
    private static boolean enemyVisible = false;
    private static int enemyTimer;
    private static int[] boundsBuffer2 = new int[4];
    private static int shopSelection;
    private static int rowY, rowX;

    private static int inventoryCount;
    private static int logoY, logoX;
    private static boolean inventoryDirty;

    /**
     * A value of -1 means no digit is pending.
     */
    private static int pendingDigit = -1;
    /**
     * The three code digits start as "_" placeholders. digitSlot starts at 3, one past the highest
     * digit index.
     */
    private static String codeDigit3 = "_";
    private static String codeDigit2 = "_";

    private static String codeDigit1 = "_";
    private static int digitSlot = 3;
    private static boolean isCodeChecking;

    private static int lastKeyIndex = -1;
    private static boolean isActionPending = false;

    private static boolean helpVisible2 = false;
    private static int cursorSlot = 8;
    private static int cursorRow = 0;
    private static int cursorColumn = 0, cursorTarget = -1;

    private static int menuSelectedItem, menuItemCount, menuScrollTop, menuScrollMax, popupTimer;
    private static int popupX, dropX, dropY, popupHeight, rect1Height, handX, dialogIndex2, dialogCount, rect4Height, extraX, extraY;
    public static boolean soundMuted = false;
    private static int hitTarget = -1;
    /**
     * This starts at -2, a value distinct from the -1 used elsewhere for "none".
     */
    public static int keyEvent = -2;
    private static boolean flagA = false;

    private static boolean flagB = false;
    public static boolean demoMode = false;

    public static boolean hasItem4 = false;
    private static boolean flagE = false;
    private static boolean isStep1Done = false, isStep3Done = false, isStep4Done = false, isStep2Done = false;
    private static int item1Slot = -1, item2Slot = -1, item4Slot = -1, item3Slot = -1;
    private static boolean isSlot71Hit = false, isSlot68Hit = false, isSlot69Hit = false, isSlot70Hit = false;
    private static boolean bossActive = false, backPressed = false;
    private static boolean bonusShown = false;
    private static int bestWave, bestScore, bestKills, bestTime2, button2X, smallSlotY2;

    private static int[] menuKeys = { 445, 446 };

    private static int[][] menuTiles = { { 16777656, 16777396 }, { 16777576, 16777225 } };
    private static FrameSet tileLayerA;
    private static FrameSet tileLayerB;
    private static Sprite frameSet;

    private static int[] playerStats = new int[4];
    private static int playerStatIndex, playerLevel, playerExp, playerExpNext;
    private static int playerHp, playerMaxHp;
    private static long elapsedTime;
    private static int tileSize, lineHeight, rowHeight, panelX, panelY, panelW, panelH, innerX, innerY, innerW, innerH;
    private static int stageTotal, stageSelected = -1, stageCursor, stagePage, stagePageCount, levelIndex, levelStars;
    private static int exitCode, levelSelected;
    private static String[] levelNames;
    private static String[] visibleLines;
    private static int scrollOffset;
    private static String helpTitle;
    private static String[] menuItems;
    private static boolean helpVisible = false;
    private static int inputState;
    private static boolean helpDirty;
    private static boolean aboutVisible;
    private static String[] aboutLines;
    private static int aboutScroll;
    private static boolean aboutDirty;
    private static boolean optionVisible;
    private static boolean optionDirty;
    private static boolean optionChanged;
    private static boolean isInfoShown;
    private static int optionScroll;
    private static int levelNumber;
    private static boolean exitRequested = false;
    /**
     * Each inner pair holds two ids. From index 4 on, the second ids run without gaps from 198 to
     * 360. The first four layouts reuse 198 to 200 instead.
     */
    private static int[][][] stageLayouts = { { { 1, 198 }, { 1, 199 }, { 1, 200 } }, { { 1, 198 } }, { { 1, 198 } }, { { 1, 198 } },
            { { 483, 198 }, { 482, 199 }, { 483, 200 } },
            { { 482, 201 }, { 484, 202 }, { 482, 203 }, { 484, 204 }, { 482, 205 }, { 484, 206 } },
            { { 482, 207 }, { 484, 208 }, { 482, 209 }, { 484, 210 } },
            { { 483, 211 }, { 482, 212 }, { 483, 213 }, { 482, 214 }, { 483, 215 }, { 482, 216 } },
            { { 484, 217 }, { 482, 218 }, { 484, 219 }, { 482, 220 } },
            { { 482, 221 }, { 488, 222 }, { 482, 223 }, { 488, 224 }, { 482, 225 }, { 488, 226 }, { 482, 227 } },
            { { 482, 228 }, { 484, 229 }, { 482, 230 }, { 484, 231 }, { 482, 232 }, { 484, 233 }, { 482, 234 }, { 484, 235 }, { 482, 236 } },
            { { 484, 237 }, { 482, 238 }, { 484, 239 }, { 482, 240 }, { 484, 241 }, { 482, 242 }, { 484, 243 }, { 482, 244 }, { 484, 245 },
            { 482, 246 }, { 484, 247 }, { 482, 248 } },
            { { 482, 249 }, { 485, 250 }, { 482, 251 }, { 485, 252 }, { 482, 253 }, { 485, 254 }, { 482, 255 }, { 485, 256 }, { 482, 257 } },
            { { 484, 258 }, { 486, 259 }, { 484, 260 }, { 486, 261 }, { 484, 262 }, { 486, 263 } },
            { { 484, 264 }, { 486, 265 }, { 484, 266 }, { 486, 267 }, { 484, 268 }, { 486, 269 } }, { { 484, 270 } },
            { { 487, 271 }, { 486, 272 }, { 484, 273 }, { 486, 274 }, { 484, 275 }, { 486, 276 }, { 484, 277 }, { 486, 278 }, { 484, 279 },
            { 486, 280 }, { 484, 281 }, { 486, 282 } },
            { { 484, 283 }, { 482, 284 }, { 486, 285 }, { 484, 286 }, { 486, 287 }, { 484, 288 }, { 486, 289 }, { 484, 290 }, { 486, 291 },
            { 484, 292 }, { 486, 293 }, { 484, 294 }, { 486, 295 }, { 484, 296 }, { 486, 297 }, { 484, 298 }, { 486, 299 }, { 484, 300 },
            { 486, 301 }, { 484, 302 }, { 486, 303 } },
            { { 483, 304 }, { 482, 305 }, { 483, 306 }, { 482, 307 }, { 483, 308 }, { 482, 309 }, { 483, 310 }, { 482, 311 }, { 483, 312 } },
            { { 482, 313 }, { 484, 314 }, { 482, 315 }, { 484, 316 }, { 482, 317 } },
            { { 482, 318 }, { 484, 319 }, { 482, 320 }, { 484, 321 }, { 482, 322 } }, { { 482, 323 } },
            { { 482, 324 }, { 485, 325 }, { 482, 326 }, { 485, 327 }, { 482, 328 }, { 485, 329 }, { 482, 330 }, { 485, 331 }, { 482, 332 },
            { 482, 333 }, { 485, 334 }, { 482, 335 }, { 485, 336 }, { 482, 337 }, { 482, 338 }, { 485, 339 }, { 482, 340 } },
            { { 482, 341 } }, { { 482, 342 } }, { { 485, 343 }, { 482, 344 }, { 485, 345 } },
            { { 482, 346 }, { 484, 347 }, { 482, 348 }, { 484, 349 }, { 482, 350 }, { 484, 351 }, { 482, 352 }, { 484, 353 }, { 482, 354 },
            { 484, 355 }, { 482, 356 }, { 484, 357 }, { 482, 358 }, { 484, 359 }, { 482, 360 } } };

    private static int layoutIndex = -1;
    private static int layoutWidth, layoutHeight, layoutOffset;
    private static int[] keyBindings;
    private static int layoutCount;
    private static boolean keyPending = false;
    private static int gridWidth;
    private static boolean gridDirty;
    private static int gridHeight;
    private static boolean gridVisible = false;
    private static int bgState = 0;
    private static boolean bgDirty = false;
    private static boolean autoExitEnabled = true;
    private static boolean bgLoaded = false;
    private static boolean gridDebug = false;
    private static FrameSet backgroundPart;
    private static Sprite backgroundSprite3;
    private static int bgFrame;
    private static FrameSet overlayImage;
    private static Sprite overlaySprite;
    private static int overlayFrame;
    private static boolean overlayVisible = false;
    private static int[] bgRegion = new int[4];
    private static int resultScore;
    private static int resultStars;
    private static int resultBonus;
    private static int resultTotal;

    private static boolean bgScrolling = false;
    private static boolean overlayScrolling = false;

    private static int[] costTable;
    private static int[] fontIds;
    /**
     * There are 28 ids, and 16777388 fills four consecutive entries so that those indexes show the
     * same message.
     */
    private static int[] messageIds = {
        16777374,
        16777375,
        16777373,
        16777376,
        16777366,
        16777367,
        16777368,
        16777369,
        16777371,
        16777372,
        16777377,
        16777388,
        16777388,
        16777388,
        16777388,
        16777386,
        16777387,
        16777370,
        16777379,
        16777382,
        16777385,
        16777378,
        16777380,
        16777381,
        16777383,
        16777384,
        16777364,
        16777365
    };
    /**
     * This is a 6 by 6 grid in which -1 marks an empty cell.
     */
    private static byte[][] levelMapA = {
        {
            1, 5, 18, 12, 18, 22
        },
        {
            20, 11, -1, 11, -1,  3
        },
        {
            20, -1, -1, 10, -1,  7
        },
        {
            20,  6, -1,  2, -1,  3
        },
        {
            20, 17, -1, -1,  0, -1
        },
        {
            25, 19,  0,  0, -1, -1
        }
    };
    /**
     * This is a 5 by 3 grid using the same -1 convention for empty cells.
     */
    private static byte[][] levelMapB = {
        {
            13, 18, 12
        },
        { 11, -1,  3 },
        { 10, -1,  7 },
        {  9, -1,  3 },
        { -1,  0, -1 }
    };
    /**
     * This is a 5 by 3 grid with the same layout as levelMapB but different cells.
     */
    private static byte[][] levelMapC = {
        {
            23, 18, 14
        },
        { 11, -1, 23 },
        { 10, -1,  7 },
        {  8, -1, 20 },
        { -1,  4, -1 }
    };

    private static int animSequence;
    private static byte[][] currentMap;

    private static FrameSet bannerScreen;
    private static Sprite[] bannerSprites;
    private static int[] bannerIds;
    private static int bannerIndex;
    private static boolean bannerVisible;
    private static boolean assetsLoaded2 = false;
    private static boolean bannerSaved = false;
    private static int bannerTimer, bannerX, bannerY, bannerWidth;
    public static int bannerHeight;
    private static int bannerDelay = -1;
    private static char[] charBuffer;
    private static FrameSet[] charSprites;
    private static byte[][] dataChunks;
    private static byte[][] dataChunksAlt;
    private static short[][] glyphOffsets;
    private static int[] fontMetrics;
    /**
     * A value of -1 means no font has been selected yet.
     */
    private static int currentFontIndex = -1;
    /**
     * A value of -1 means the glyph count is not yet known.
     */
    private static int glyphCount = -1;
    private static int fontWidthCache;
    private static int fontHeightCache;
    private static int fontAscent;
    private static int fontSpacing;

    /**
     * One shared generator serves every random draw in the class.
     */
    private static Random random = new Random();
    private static String loadedLanguage = null;
    private static String[] stringTable = null;
    private static int[] bounds;
    private static int scoreIndex;
    private static int scoreCount;
    public static int screenWidth;
    public static int screenHeight;

    private static int centerX, centerY;

    /**
     * The sixteen values form four groups of four. Each group has the pattern 1, -1, -1 followed
     * by an id, and the ids run from 16777790 to 16777793.
     */
    private static int[] fontSetup = {
        1, -1, -1, 16777790, 1, -1, -1, 16777791, 1, -1, -1, 16777792, 1, -1, -1, 16777793
    };
}
