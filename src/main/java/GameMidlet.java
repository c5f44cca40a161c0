/**
 * All state lives in static fields, so it is shared by every instance and keeps its values for as
 * long as the class stays loaded.
 */
public final class GameMidlet extends GameBase 
{
	private static boolean isGameRunning;
	private static int gameState = -1;
	private static int gameStage = -1;
	private static int pendingState = -4;
	private static int refreshTime = 0;
	public static boolean running = true;
	private static boolean isSupportVibration = false;
	private static boolean gridActive = false;
	private static int frameCount;
	private static int frameCount2;
	private static int languageIndex = -1;
	private static boolean noticeStatus = false;
	private static int delayTimer2;
	private static boolean inputLocked = false;
	private static boolean isDemo;
	private static long frameStartTime;
	private static boolean lastFoldBoolean;
	private static int currentLevel = -1;
	private static FrameSet firstLayerFrames;
	private static Sprite firstLayerSprite;
	private static int firstLayerFrame;
	private static FrameSet secondLayerFrames;
	private static Sprite secondLayerSprite;
	private static int secondLayerFrame;
	private static FrameSet thirdLayerFrames;
	private static Sprite thirdLayerSprite;
	private static int thirdLayerFrame;
	private static FrameSet fourthLayerFrames;
	private static Sprite fourthLayerSprite;
	private static int fourthLayerFrame;
	private static FrameSet fifthLayerFrames;
	private static Sprite fifthLayerSprite;
	private static int fifthLayerFrame;
	private static FrameSet sixthLayerFrames;
	private static Sprite sixthLayerSprite;
	private static int sixthLayerFrame;
	private static FrameSet seventhLayerFrames;
	private static Sprite seventhLayerSprite;
	private static int seventhLayerFrame;
	private static FrameSet eighthLayerFrames;
	private static Sprite eighthLayerSprite;
	private static int eighthLayerFrame;
	private static FrameSet ninthLayerFrames;
	private static Sprite ninthLayerSprite;
	private static int ninthLayerFrame;
	private static boolean screenDirty;
	private static boolean keyLocked;
	private static boolean hasSave;
	private static boolean inGame = false;
	private static int autoSaveDelay = 4000;
	private static byte[] playerFlags;
	private static byte[] configData;
	private static byte[][] levelGrid;
	private static boolean[] visited;
	private static boolean[] groupDone;
	private static boolean[] cellCleared;
	private static boolean[] collectedItems;
	private static int currentWorld;
	private static int bonusTimer;
	private static int activeFont;
	private static int ammoLeft;
	private static int[] counters = new int[3];
	private static int[] slotTargets = new int[3];
	/**
	 * counters, slotTargets and slotDefaults all have three entries, so an index valid for one
	 * is valid for all three.
	 */
	private static int[] slotDefaults = {-1, 15, 5};
	private static int activeSlot;
	private static int statusY;
	private static int bestTime;
	private static int boxHeight;
	private static int statusFrame;
	private static boolean statusVisible = false;
	private static boolean statusChanged = false;
	/**
	 * Every row has exactly three values, so code reading this table can index columns 0 to 2
	 * without a length check.
	 */
	private static byte manualMap[][]={{1,1,1},{1,2,1},{1,1,1},
									{1,1,4},{1,2,1},{1,1,2},
									{1,3,2},{1,2,1},{1,2,2},
									{1,2,2},{1,2,1},{1,2,1},
									{1,3,3},{1,2,1},{1,3,1},
									{1,3,2},{1,2,1},{1,2,1},
									{1,2,2},{1,2,1},{1,2,2},
									{1,3,3},{1,3,1},{1,2,6},
									{1,2,1},{1,3,1},{1,1,1},
									{1,2,1},{1,2,1},{1,2,1},
									{1,2,3},{1,1,2},{1,1,3},
									{1,2,1},{1,2,1},{1,1,4},
									{1,1,1},{1,2,1},{1,1,1},
									{1,1,2},{1,1,1},{1,2,1},
									{1,1,1},{1,1,1},{1,1,2},
									{1,2,1},{1,1,3},{1,1,1},
									{1,2,1},{1,2,1},{1,2,1},
									{1,1,1},{1,1,4},{1,1,3},
									{1,2,1},{1,1,3},{1,1,3},
									{1,1,3},{1,1,3},{1,0,3},
									{1,4,3},{1,1,4},{1,1,2},
									{1,1,1},{1,2,2},{1,2,1},
									{1,1,1},{1,2,2},{1,2,1},
									{1,1,1},{1,1,3},{1,4,1},
									{1,1,1},{1,2,2},{1,1,2},
									{1,3,2},{1,1,1},{1,2,1}};
	// each entry holds three rows of opcodes and their arguments
	private static short managerScript[][][]={
		{
			{4,145},
			{2,1},
			{4,1}
		},
		{
			{4,152},
			{2,1,6,35},
			{4,3}
		},
		{
			{4,53},
			{2,3},
			{4,4}
		},
		{
			{9,4},
			{2,1},
			{21,5,18,0,20,500,1,5}
		},
		{
			{4,144},
			{7,2,2,1},
			{11}
		},
		{
			{8,4},
			{2,3},
			{2,54,1,3,54,0}
		},
		{
			{4,31},
			{0,31,2,5,1,2,1},
			{2,31,1,7,105}
		},
		{
			{6,37,105},
			{4,10,5,1},
			{7,106}
		},
		{
			{4,18},
			{4,1,5,1},
			{7,107,3,19,1}
		},
		{
			{4,47},
			{4,13,5,1},
			{7,108,3,143,1}
		},
		{
			{4,85},
			{4,18,5,1},
			{7,109}
		},
		{
			{4,84},
			{4,18,5,1},
			{7,6}
		},
		{
			{4,62},
			{4,9,5,2,2,1},
			{7,111,7,72,14,1,10}
		},
		{
			{6,136,107},
			{4,4,5,2},
			{7,68}
		},
		{
			{4,139},
			{4,5,5,2,2,1},
			{7,112}
		},
		{
			{4,95},
			{2,1,4,20,5,1},
			{7,72,14,1,10}
		},
		{
			{4,90},
			{4,24,5,1},
			{7,71}
		},
		{
			{4,89},
			{4,24,5,1},
			{7,113}
		},
		{
			{4,100},
			{4,14,5,2},
			{7,72,14,1,10}
		},
		{
			{4,100},
			{4,3,5,2},
			{7,6}
		},
		{
			{4,100},
			{4,21,5,2},
			{7,72,14,1,10}
		},
		{
			{4,141},
			{4,11,5,2,2,2},
			{7,120,7,73,14,2,5}
		},
		{
			{4,56},
			{4,19,5,1,2,2},
			{7,115}
		},
		{
			{4,140},
			{4,7,2,3},
			{7,120,7,73,14,2,10,7,111,7,72,14,1,15}
		},
		{
			{4,30},
			{4,7,2,3},
			{7,6}
		},
		{
			{6,23,107},
			{5,1,4,2,2,3},
			{7,116}
		},
		{
			{4,54},
			{0,54,1},
			{7,70}
		},
		{
			{4,50},
			{4,15,5,1},
			{7,114}
		},
		{
			{4,141},
			{4,11,2,3},
			{7,69}
		},
		{
			{4,50},
			{4,15,5,2},
			{7,117}
		},
		{
			{4,139},
			{4,22,5,2},
			{7,73,14,2,10,7,114}
		},
		{
			{10,13},
			{2,1},
			{18,1,1,6}
		},
		{
			{9,7},
			{2,1},
			{11,18,0,1,8}
		},
		{
			{10,20},
			{5,2,2,1},
			{1,9}
		},
		{
			{5,65},
			{2,1,5,2},
			{1,10}
		},
		{
			{6,80,110},
			{3,113},
			{18,0,3,81,0,1,11,15,49}
		},
		{
			{0,2},
			{2,2},
			{13,13}
		},
		{
			{13,0},
			{9,1,2,2},
			{1,14}
		},
		{
			{0,3},
			{2,3},
			{13,18}
		},
		{
			{9,18},
			{2,3},
			{18,3,1,19}
		},
		{
			{11,11},
			{12},
			{1,21}
		},
		{
			{12,2},
			{2,3,4,20},
			{13,22}
		},
		{
			{9,22},
			{2,3},
			{1,23}
		},
		{
			{11,25},
			{12,2,3},
			{1,25}
		},
		{
			{13,4},
			{2,3},
			{18,3,1,26}
		},
		{
			{16,0},
			{2,3,5,1},
			{1,20}
		},
		{
			{4,117},
			{2,3},
			{1,24,16,0,17,100}
		},
		{
			{12,1},
			{2,2},
			{1,16}
		},
		{
			{11,7},
			{2,2,3,115},
			{1,17}
		},
		
		
		{
			{4,98},
			{3,108,3,109},
			{4,2}
		},
		{
			{14,196},
			{2,3,5,2},
			{4,6}
		},
		{
			{4,159},
			{2,3},
			{4,5}
		},
		{
			{8,2},
			{2,1},
			{8,108,8,109,3,144,0,13,7}
		},
		{
			{8,3},
			{2,1},
			{18,0,5,7,1,12}
		},
		{
			{4,41},
			{4,24,5,1},
			{7,114}
		},
		{
			{8,1},
			{2,1},
			{18,0,15,91,5,13}
		},
		{
			{8,5},
			{2,3},
			{18,0,15,77,5,11}
		},
		{
			{6,133,106},
			{2,1},
			{18,0,15,133,5,18}
		},
		{
			{6,189,112},
			{2,1},
			{18,0,15,189,5,24}
		},
		{
			{6,112,116},
			new short[]{},
			{18,0,15,112,5,15}
		},
		{
			{4,115},
			{2,2,3,115,6,48,5,1},
			{8,115,18,2,10,2}
		},
		{
			{8,6},
			{2,3},
			{18,0,15,196,5,25,1,25}
		},
		{
			{9,12},
			{2,1},
			{18,2,10,1}
		},
		{
			{4,166},
			{8,121},
			{7,121}
		},
		
		
		
		
		
		{
			{13,0},
			{9,5,2,2},
			{3,144,0,1,15}
		},
		{
			{4,144},
			{2,2,9,4},
			{11}
		},
		{
			{4,144},
			{2,3},
			{11}
		},
		{
			{4,41},
			{4,8,2,2},
			{7,73,14,2,5}
		},
		{
			{4,152},
			{2,1,10,35},
			{0,494}
		},
		{
			{6,80,110},
			{8,113},
			{0,495}
		},
		{
			{15,4},
			{2,3},
			{18,0,2,54,1,3,54,0}
		},
		{
			{10,10},
			{2,2,11,10,3,120,5,2},
			{0,500}
		},
		{
			{4,98},
			{2,2},
			{0,503}
		},
		{
			{4,136},
			{2,3,4,4},
			{7,72,14,1,5}
		},
		{
			{4,137},
			{2,3},
			{7,73,14,2,3}
		},
		{
			{4,18},
			{4,1,5,1,8,107},
			{7,107,3,19,1}
		},
		{
			{9,26},
			{2,3},
			{19}
		},
		{
			{4,144},
			{2,2,9,5},
			{11}
		}

	};
	private static short[] managerScript2;
	private static short[] managerScriptBuffer;
	/**
	 * Rows are padded with -1 so each has six entries; a reader has to skip negative entries
	 * rather than treat them as indices.
	 */
	private static byte[][] manualKeyGroup1= {
			{0,1,26,27,28,29},//0
			{30,2,31,3,32,4},//1
			{33,34,35,5,36,6},//2
			{37,7,38,8,39,9},//3
			{40,10,41,42,11,-1},//4
			{43,44,12,13,-1,-1},//5
	};
	/**
	 * Rows are three wide, with -1 filling empty cells; skip negative entries before using a value
	 * as an index.
	 */
	private static byte[][] manualKeyGroup2= {
			{45,46,47},//0
			{14,48,15},//1
			{16,49,17},//2
			{18,50,19},//3
			{-1,20,-1},//4
	};
	/**
	 * Same three-wide layout as manualKeyGroup2, with -1 marking cells that have no value.
	 */
	private static byte[][] manualKeyGroup3= {
			{51,52,53},//0
			{21,54,-1},//1
			{22,55,23},//2
			{24,56,-1},//3
			{-1,25,-1},//4
	};
	/**
	 * Fourteen pairs, two values per row; rows are fixed at length 2.
	 */
	private static short manualCharPosition[][]={
		{127,96},
		{205,96},
		{152,107},
		{180,107},
		{73,75},
		{232,75},
		{118,91},
		{180,91},
		{0,47},
		{285,47},
		{0,0},
		{180,0},
		{57,70},
		{180,70},
	};
	/**
	 * The literals 07 and 00 have a leading zero, so Java reads them as octal. They equal 7 and 0
	 * only because their digits are below 8. A value written as 08 or 09 would not compile, and
	 * 010 would mean 8, so drop the leading zero when editing. The field is final, but the array
	 * elements can still be changed.
	 */
	public static final short[][] BRIDGE_CAR=
	{
		{07,-1,-1,-1},//column 0
		{-1,-1,98,-1},//column 1
		{-2,-1,-1,-1},//column 2
		{-1,-1,-1,-1},//column 3
		{-1,00,-1,-1},//column 4
		{14,-1,-1,-1},//column 5
		{21,-1,28,-1},//column 6
		{-1,-1,-1,-1},//column 7
		{-1,-1,-1,-1},//column 8
		{-1,-1,-1,-1},//column 9
		{35,-1,210,-1},//column 10
		{-1,-1,49,-1},//column 11
		{-1,-1,-1,-1},//column 12
		{56,-1,63,77},//column 13
		{-1,-1,70,-1},//column 14
		{-1,-1,-1,84},//column 15
		{-1,-1,-1,91},//column 16
		{-1,-1,-1,-1},//column 17
		{-1,-1,-1,-1},//column 18
		{154,-1,-1,-1},//column 19
		{-1,-1,-1,-1},//column 20
		{-1,-1,161,-1},//column 21
		{105,-1,112,-1},//column 22
		{119,-1,217,-1},//column 23
		{133,-1,140,147},//column 24
		{-1,-1,-1,-1},//column 25
		{-1,-1,-1,-1},//column 26
		{-1,-1,203,-1},//column 27
		{168,-1,-1,-1},//column 28
		{175,-1,224,-1},//column 29
		{189,-1,-1,196},//column 30
	};

	/**
	 * Same shape as BRIDGE_CAR, thirty-one rows of four, so the same row and column index works in
	 * both tables. -1 marks an empty cell.
	 */
	private static short BRIDGE_DOOR[][] = {
		{-1, -1, -1, -1}, //column 0
		{-1, -1, -1, -1}, //column 1
		{-1, -1, -1, -1}, //column 2
		{-1, -1, -1, -1}, //column 3
		{-1, -1, -1, -1}, //column 4
		{-1, -1, -1, -1}, //column 5
		{-1, -1, -1, -1}, //column 6
		{-1, -1, -1, -1}, //column 7
		{-1, -1, -1, -1}, //column 8
		{-1, -1, 166, -1}, //column 9
		{-1, -1, 180, -1}, //column 10
		{-1, -1, 152, -1}, //column 11
		{-1, -1, -1, -1}, //column 12
		{ -1, -1, -1, 159}, //column 13
		{-1, -1, -1, -1}, //column 14
		{-1, -1, -1, -1}, //column 15
		{ -1, -1, -1, 145}, //column 16
		{-1, -1, -1, -1}, //column 17
		{-1, -1, -1, -1}, //column 18
		{-1, -1, -1, -1}, //column 19
		{-1, -1, -1, -1}, //column 20
		{-1, -1, -1, -1}, //column 21
		{-1, -1, -1, -1}, //column 22
		{-1, -1, 180, -1}, //column 23
		{-1, -1, -1, -1}, //column 24
		{-1, -1, -1, -1}, //column 25
		{-1, -1, -1, -1}, //column 26
		{-1, -1, -1, -1}, //column 27
		{-1, -1, -1, -1}, //column 28
		{-1, -1, 180, -1}, //column 29
		{-1, -1, -1, 173} //column 30
	};
	/**
	 * Seven rows of six values each; the row count matches the seven rows in each block of
	 * manualSubState2.
	 */
	private static short manualSubState[][]={
		{130,97,136,225,97,243},
		{151,111,155,205,111,194},
		{165,121,167,193,121,167},
		{240,98,249,273,107,222},
		{209,114,210,225,118,178},
		{81,98,89,113,107,222},
		{130,114,131,146,118,178},
	};
	/**
	 * Six blocks of seven six-value rows. In most blocks only the first row uses all six values.
	 * Later rows fill only their first two values and pad the last four with -1, and the last
	 * block pads its first row the same way.
	 */
	private static short manualSubState2[][][]={
		{
			{91,122,91,117,122,175},
			{132,125,-1,-1,-1,-1},
			{155,131,-1,-1,-1,-1},
			{232,127,-1,-1,-1,-1},
			{205,130,-1,-1,-1,-1},
			{117,127,-1,-1,-1,-1},
			{148,130,-1,-1,-1,-1},
		},
		{
			{84,105,84,120,105,179},
			{128,115,-1,-1,-1,-1},
			{154,124,-1,-1,-1,-1},
			{231,113,-1,-1,-1,-1},
			{205,124,-1,-1,-1,-1},
			{70,114,-1,-1,-1,-1},
			{122,113,-1,-1,-1,-1},
		},
		{
			{86,192,86,272,192,280},
			{130,161,-1,-1,-1,-1},
			{155,154,-1,-1,-1,-1},
			{232,127,-1,-1,-1,-1},
			{205,130,-1,-1,-1,-1},
			{117,127,-1,-1,-1,-1},
			{148,130,-1,-1,-1,-1},
		},
		{
			{150,115,150,209,115,155},
			{167,126,-1,-1,-1,-1},
			{174,131,-1,-1,-1,-1},
			{266,119,-1,-1,-1,-1},
			{223,125,-1,-1,-1,-1},
			{65,119,-1,-1,-1,-1},
			{125,125,-1,-1,-1,-1},
		},
		{
			{173,175,174,188,175,187},
			{175,157,-1,-1,-1,-1},
			{177,144,-1,-1,-1,-1},
			{232,127,-1,-1,-1,-1},
			{205,130,-1,-1,-1,-1},
			{117,127,-1,-1,-1,-1},
			{148,130,-1,-1,-1,-1},
		},
		{
			{175,88,-1,-1,-1,-1},
			{175,157,-1,-1,-1,-1},
			{177,144,-1,-1,-1,-1},
			{256,100,-1,-1,-1,-1},
			{216,112,-1,-1,-1,-1},
			{94,98,-1,-1,-1,-1},
			{136,113,-1,-1,-1,-1},
		},
	};

	private static int currentTile = -1;
	private static int facing = -1;
	private static int lastSelection = -1;
	private static int lastRow = -1;
	private static int cursorCol = -1;
	private static int cursorRow = -1;
	private static boolean isDialogOpen = false;
	private static boolean submenuOpened = false;
	private static boolean popupOpened = false;
	private static int menuArrowTarget = -1;
	private static int hoverCol = -1;
	private static int hoverRow = -1;
	private static FrameSet bottomLayer;
	private static Sprite bottomSprite;
	private static int bottomAnim;
	private static Sprite bodySprite;
	private static int bodySpriteId;
	private static FrameSet bodyImage;
	private static Sprite leftSprite;
	private static int leftAnim;
	private static Sprite armSprite;
	private static int armSpriteId;
	private static FrameSet gearImage;
	private static Sprite gearSprite;
	private static int gearSpriteId;
	private static Sprite helpPainter;
	private static int bottomMargin;
	private static FrameSet helpLayer;
	private static Sprite endingPainter;
	private static int barWidth;
	private static Sprite creditsPainter;
	private static int creditsIndex;
	private static FrameSet creditsLayer;
	private static Sprite helmSprite;
	private static int helmFrame;
	private static Sprite capeSprite;
	private static int capeSpriteId;
	private static FrameSet beltImage;
	private static Sprite beltSprite;
	private static int beltFrame;
	private static Sprite bootSprite;
	private static int barOffset;
	private static FrameSet farLayer;
	private static Sprite farSprite;
	private static int farFrame;
	private static Sprite auraSprite;
	private static int auraSpriteId;
	private static boolean fireReady = false;
	private static boolean bossDefeated = false;
	
	private static boolean gameOver = false;
	private static boolean freezeActive = false;
	private static boolean sideLeft1Shown = false;
	private static boolean freezeReady = false;
	private static boolean blindReady = false;
	private static boolean isEndingShown = false;
	private static boolean isMapShown = false;
	private static boolean isInventoryShown = false;
	private static boolean bossActive2 = false;
	private static boolean canMoveForward = true;
	private static byte[][] tileData;
	private static int scrollDirection;
	private static int textAlignment;
	private static boolean actionPending = false;
	private static int[][] colorPalette = {
	    {16777763, 16777363},
	    {16777763, 16777362},
	    {16777763, 16777339},
	    {16777760, 16777361},
	    {16777760, 16777556},
	    {16777600, 16777274},
	};
	/**
	 * This is labelIdsEn with the entry at index 4 left out. It has five entries, one fewer than
	 * the two longer lists, so an index taken from one of those lists can be out of range here.
	 */
	private static int [] menuItemIds={
		442,
		439,
		440,
		443,
		444
	};
	
	/**
	 * labelIdsEn and labelIdsAlt match except at index 4, which holds 603 here and 616 there. Keep
	 * the other entries in step when editing either list.
	 */
	private static int[] labelIdsEn=
	{
		442,
		439,
		440,
		443,
		603,
		444
	};
	private static int[] labelIdsAlt=
	{
		442,
		439,
		440,
		443,
		616,
		444
	};
	private static int[] labelStringIds =
		{
			448,
			449,
			445,
			450,
			451,
			452,
			478,
			453,
			446,
			454,
			437,
			455,
			456,
			441,
			457,
			458,
			401,
			508,
			603,
			609,
			475
		};
	private static int[][] loadingIds={
			
	{16777589,16777250},	
	{16777761,16777557},
	{16777762,16777558},	
	
	};
	private static int[]headerIds={
		459,
		460,
		461
	};
		private static int[]footerIds={462,416};
		private static int[]buttonIds={466,465};
		private static int[]creditLabelIds={467,468};
	/**
	 * languageNames and languageCodes are parallel lists of six. Entry i of one belongs with entry
	 * i of the other, so add, remove or reorder entries in both together.
	 */
	private static String[]languageNames={
		    "English",
			"Fran\u00e7ais",
			"Italiano",
			"Deutsch",
			"Espa\u00f1ol",
			"Portugu\u00eas"
		};
		/**
		 * Must stay the same length and order as languageNames.
		 */
		private static String[]languageCodes={
			"en-GB",
			"fr-FR",
			"it_IT",
			"de-DE",
			"es-ES",
			"pt-PT"
		};
		private static FrameSet backgroundImage3;
		private static Sprite backgroundSprite4;
		private static int backgroundFrame;
		private static FrameSet extraImage;
		private static Sprite extraSprite;
		private static int extraFrame;
		private static FrameSet aboutLayer;
		private static Sprite aboutPainter;
		private static int aboutIndex;
		private static FrameSet exitLayer;
		private static Sprite exitPainter;
		private static int exitIndex;
		private static FrameSet buttonImage;
		private static Sprite buttonSprite;
		private static int buttonFrame;
		private static FrameSet hintImage;
		private static Sprite hintSprite;
		private static int hintFrame;
		private static FrameSet backgroundImage4;
		private static Sprite backgroundSprite;
		private static int backgroundFrame2;
		private static long lastTickTime;
		private static boolean isTicking;
		private static int backgroundX;
		private static int animStep;
		private static int titleImageY;
		private static int animTimer;
		private static int bottomImageX;
		private static int bottomImageY;
		private static int hintX;
		private static int focusIndex;
		private static int brightnessLevel;
		private static int contrastLevel;
		private static int actionStep;
		private static int comboCount;
		private static int languageSetting;
		private static boolean isKeyInfoLoaded = false;
		private static String[] menuTexts;
		private static int titleTextY;
		private static boolean hasUrl;
		private static boolean gameOverWin;
		private static boolean gameOverLose;
		private static String currentLabel;
		private static long exitStartTime;
		private static long bestTime3;
		private static boolean blinkOn;
		private static int leftLabelIndex;
		private static int exitCounter;
		private static int pageIndex;
		private static int softKeyY;
		public static int gameVersion;
		public static int buildNumber;
		private static int bottomBarHeight;
		private static boolean initialized = false;
		private static FrameSet dialogLayer;
		private static Sprite dialogPainter;
		private static int dialogIndex;
		private static int dialogLine;
		private static int dialogSpeed;
		private static long loadingStartTime;
		/**
		 * Fixed at three entries; writes beyond index 2 throw ArrayIndexOutOfBoundsException.
		 */
		private static int languageIndexes[] = new int[3];
		private static String[] chapterTitles;
		private static boolean isChapterOpen = false;
		private static int chapterIndex = 0;
		private static int chapterCount = 0;
		private static int screenMode;
		private static	int hintIndex;
		private static	int achievementCount;
		private static	int achievementIndex;
		private static boolean busy = false;

		private static int aimX;
		private static int aimY;

		private static	int bossIndex;
		private static	int bossHealth;
		private static int labelX;
		private static int cameraY;


		private static	int scoreMultiplier;
		private static int bonusPoints2;
		private static int bonusTimer2;
		private static int bonusIndex;

		private static long pauseStartTime;
		private static long pauseTotalTime;

		private static boolean dirtyA;
		private static boolean dirtyB;
		private static int cutsceneIndex = 0;
		private static int cutsceneStep;
		private static int cutsceneTimer;
		private static boolean isCutsceneEnabled = true;

		private static int cutsceneTarget = -1;
		private static FrameSet bgImage1;
		private static FrameSet bgImage2;
		private static Sprite bgSprite1;
		private static Sprite bgSprite2;
		private static Sprite bgSprite3;
		private static int narrationIndex;
		private static int headerFrame;

		private static int dropOffset;

		private static FrameSet bgImage4;
		private static Sprite bgSprite4;

		private static int overlayAlpha;

		private static FrameSet bgImage6;
		private static Sprite bgSprite5;
		private static int bgFrame5;
		private static FrameSet bgImage5;
}
