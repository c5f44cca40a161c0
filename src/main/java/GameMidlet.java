import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

/**
 * All state lives in static fields, so it is shared by every instance and keeps its values for as
 * long as the class stays loaded.
 */
public final class GameMidlet extends GameBase 
{
	private static boolean menuMusicStarted;
	private static int gameState = -1;
	private static int gameStage = -1;
	private static int pendingState = -4;
	private static int pendingPuzzle = 0;
	public static boolean freshGame = true;
	private static boolean movementControlsShown = false;
	private static boolean fightActive = false;
	private static int soundSetting;
	private static int vibrationSetting;
	private static int languageIndex = -1;
	private static boolean resumingSave = false;
	private static int shakeTimer;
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
	private static boolean enteringLevel;
	private static boolean leavingLevel;
	private static boolean inLevel;
	private static boolean textLocked = false;
	private static int textLockDelay = 4000;
	private static byte[] objectStates;
	private static byte[] hitAreaFlags;
	private static byte[][] levelGrid;
	private static boolean[] objectTaken;
	private static boolean[] groupDone;
	private static boolean[] levelCleared;
	private static boolean[] scriptDone;
	private static int currentWorld;
	private static int currentVariant;
	private static int currentFloor;
	private static int playerHealth;
	private static int[] ammoTotals = new int[3];
	private static int[] loadedRounds = new int[3];
	/**
	 * ammoTotals, loadedRounds and magazineSizes all have three entries, so an index valid for one
	 * is valid for all three.
	 */
	private static int[] magazineSizes = {-1, 15, 5};
	private static int activeSlot;
	private static int enteredLevel;
	private static int savedFacing;
	private static int savedTile;
	private static int healthBand;
	private static boolean healthDropped = false;
	private static boolean reducedMode = false;
	/**
	 * Every row has exactly three values, so code reading this table can index columns 0 to 2
	 * without a length check.
	 */
	private static byte scriptOpCounts[][]={{1,1,1},{1,2,1},{1,1,1},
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
	private static short eventScripts[][][]={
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
	private static short[] scriptCommands;
	private static short[] scriptConditions;
	/**
	 * Rows are padded with -1 so each has six entries; a reader has to skip negative entries
	 * rather than treat them as indices.
	 */
	private static byte[][] floor1Tiles= {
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
	private static byte[][] floor2Tiles= {
			{45,46,47},//0
			{14,48,15},//1
			{16,49,17},//2
			{18,50,19},//3
			{-1,20,-1},//4
	};
	/**
	 * Same three-wide layout as floor2Tiles, with -1 marking cells that have no value.
	 */
	private static byte[][] floor3Tiles= {
			{51,52,53},//0
			{21,54,-1},//1
			{22,55,23},//2
			{24,56,-1},//3
			{-1,25,-1},//4
	};
	/**
	 * Fourteen pairs, two values per row; rows are fixed at length 2.
	 */
	private static short corridorPartPositions[][]={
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
	 * One row per corridor tile (tile - 26) and one column per facing: the id of the door, stairs
	 * or lift shown on that wall, -1 for none, -2 for a wall that stops the view and the step. The
	 * field is final, but the array elements can still be changed.
	 */
	public static final short[][] WALL_OVERLAYS=
	{
		{7,-1,-1,-1},//row 0
		{-1,-1,98,-1},//row 1
		{-2,-1,-1,-1},//row 2
		{-1,-1,-1,-1},//row 3
		{-1,0,-1,-1},//row 4
		{14,-1,-1,-1},//row 5
		{21,-1,28,-1},//row 6
		{-1,-1,-1,-1},//row 7
		{-1,-1,-1,-1},//row 8
		{-1,-1,-1,-1},//row 9
		{35,-1,210,-1},//row 10
		{-1,-1,49,-1},//row 11
		{-1,-1,-1,-1},//row 12
		{56,-1,63,77},//row 13
		{-1,-1,70,-1},//row 14
		{-1,-1,-1,84},//row 15
		{-1,-1,-1,91},//row 16
		{-1,-1,-1,-1},//row 17
		{-1,-1,-1,-1},//row 18
		{154,-1,-1,-1},//row 19
		{-1,-1,-1,-1},//row 20
		{-1,-1,161,-1},//row 21
		{105,-1,112,-1},//row 22
		{119,-1,217,-1},//row 23
		{133,-1,140,147},//row 24
		{-1,-1,-1,-1},//row 25
		{-1,-1,-1,-1},//row 26
		{-1,-1,203,-1},//row 27
		{168,-1,-1,-1},//row 28
		{175,-1,224,-1},//row 29
		{189,-1,-1,196},//row 30
	};

	/**
	 * Same shape as WALL_OVERLAYS, thirty-one rows of four, so the same row and column index works in
	 * both tables. -1 marks an empty cell.
	 */
	private static short WALL_DECORS[][] = {
		{-1, -1, -1, -1}, //row 0
		{-1, -1, -1, -1}, //row 1
		{-1, -1, -1, -1}, //row 2
		{-1, -1, -1, -1}, //row 3
		{-1, -1, -1, -1}, //row 4
		{-1, -1, -1, -1}, //row 5
		{-1, -1, -1, -1}, //row 6
		{-1, -1, -1, -1}, //row 7
		{-1, -1, -1, -1}, //row 8
		{-1, -1, 166, -1}, //row 9
		{-1, -1, 180, -1}, //row 10
		{-1, -1, 152, -1}, //row 11
		{-1, -1, -1, -1}, //row 12
		{ -1, -1, -1, 159}, //row 13
		{-1, -1, -1, -1}, //row 14
		{-1, -1, -1, -1}, //row 15
		{ -1, -1, -1, 145}, //row 16
		{-1, -1, -1, -1}, //row 17
		{-1, -1, -1, -1}, //row 18
		{-1, -1, -1, -1}, //row 19
		{-1, -1, -1, -1}, //row 20
		{-1, -1, -1, -1}, //row 21
		{-1, -1, -1, -1}, //row 22
		{-1, -1, 180, -1}, //row 23
		{-1, -1, -1, -1}, //row 24
		{-1, -1, -1, -1}, //row 25
		{-1, -1, -1, -1}, //row 26
		{-1, -1, -1, -1}, //row 27
		{-1, -1, -1, -1}, //row 28
		{-1, -1, 180, -1}, //row 29
		{-1, -1, -1, 173} //row 30
	};
	/**
	 * Seven rows of six values each; the row count matches the seven rows in each block of
	 * decorPlacements.
	 */
	private static short overlayPlacements[][]={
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
	private static short decorPlacements[][][]={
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
	private static int queuedTile = -1;
	private static int queuedFacing = -1;
	private static int tileCol = -1;
	private static int tileRow = -1;
	private static boolean moveQueued = false;
	private static boolean levelEntryQueued = false;
	private static boolean floorChangeQueued = false;
	private static int queuedLevel = -1;
	private static int queuedFloor = -1;
	private static int queuedExitId = -1;
	private static FrameSet endWall3Frames;
	private static Sprite endWall3LeftSprite;
	private static int endWall3LeftFrame;
	private static Sprite endWall3RightSprite;
	private static int endWall3RightFrame;
	private static FrameSet opening2Frames;
	private static Sprite leftOpening2Sprite;
	private static int leftOpening2Frame;
	private static Sprite rightOpening2Sprite;
	private static int rightOpening2Frame;
	private static FrameSet endWall2Frames;
	private static Sprite endWall2LeftSprite;
	private static int endWall2LeftFrame;
	private static Sprite endWall2RightSprite;
	private static int endWall2RightFrame;
	private static FrameSet opening1Frames;
	private static Sprite leftOpening1Sprite;
	private static int leftOpening1Frame;
	private static Sprite rightOpening1Sprite;
	private static int rightOpening1Frame;
	private static FrameSet endWall1Frames;
	private static Sprite endWall1LeftSprite;
	private static int endWall1LeftFrame;
	private static Sprite endWall1RightSprite;
	private static int endWall1RightFrame;
	private static FrameSet opening0Frames;
	private static Sprite leftOpening0Sprite;
	private static int leftOpening0Frame;
	private static Sprite rightOpening0Sprite;
	private static int rightOpening0Frame;
	private static FrameSet sideWallFrames;
	private static Sprite leftWallSprite;
	private static int leftWallFrame;
	private static Sprite rightWallSprite;
	private static int rightWallFrame;
	private static boolean leftOpening0Shown = false;
	private static boolean rightOpening0Shown = false;
	
	private static boolean rightWallShown = false;
	private static boolean endWall1Shown = false;
	private static boolean leftOpening1Shown = false;
	private static boolean rightOpening1Shown = false;
	private static boolean endWall2Shown = false;
	private static boolean leftOpening2Shown = false;
	private static boolean rightOpening2Shown = false;
	private static boolean endWall3Shown = false;
	private static boolean leftWallShown = false;
	private static boolean canMoveForward = true;
	private static byte[][] tileData;
	private static int gridColumns;
	private static int gridRows;
	private static boolean floorMenuOpen = false;
	private static int[][] titleResIds = {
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
	private static int[][] logoResIds={
			
	{16777589,16777250},	
	{16777761,16777557},
	{16777762,16777558},	
	
	};
	private static int[]optionLabelIds={
		459,
		460,
		461
	};
		private static int[]helpLabelIds={462,416};
		private static int[]resumeLabelIds={466,465};
		private static int[]onOffLabelIds={467,468};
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
		private static FrameSet topImage;
		private static Sprite topSprite;
		private static int topFrame;
		private static FrameSet extraImage;
		private static Sprite extraSprite;
		private static int extraFrame;
		private static FrameSet menuCursorImage;
		private static Sprite menuCursorSprite;
		private static int menuCursorFrame;
		private static FrameSet bottomImage;
		private static Sprite bottomSprite;
		private static int bottomFrame;
		private static FrameSet buttonImage;
		private static Sprite buttonSprite;
		private static int buttonFrame;
		private static FrameSet hintImage;
		private static Sprite hintSprite;
		private static int hintFrame;
		private static FrameSet logoImage;
		private static Sprite logoSprite;
		private static int logoFrame;
		private static long lastTickTime;
		private static boolean isTicking;
		private static int topImageX;
		private static int topImageY;
		private static int titleImageY;
		private static int menuCursorX;
		private static int bottomImageX;
		private static int bottomImageY;
		private static int hintX;
		private static int hintY;
		private static int menuTextX;
		private static int menuTopY;
		private static int menuRowHeight;
		private static int menuFontHeight;
		private static int mainMenuRow;
		private static boolean isKeyInfoLoaded = false;
		private static String[] menuTexts;
		private static int titleTextY;
		private static boolean hasUrl;
		private static boolean gameOverWin;
		private static boolean gameOverLose;
		private static String currentLabel;
		private static long exitStartTime;
		private static long blinkTime;
		private static boolean blinkOn;
		private static int leftLabelIndex;
		private static int rightLabelIndex;
		private static int rightLabelX;
		private static int softKeyY;
		public static int previousLeftLabel;
		public static int previousRightLabel;
		private static int bottomBarHeight;
		private static boolean initialized = false;
		private static FrameSet splashImage;
		private static Sprite splashSprite;
		private static int splashFrame;
		private static int splashX;
		private static int splashY;
		private static long loadingStartTime;
		/**
		 * Fixed at three entries; writes beyond index 2 throw ArrayIndexOutOfBoundsException.
		 */
		private static int optionValues[] = new int[3];
		private static String[] optionLabels;
		private static boolean refreshLabelsOnly = false;
		private static int optionsWidth = 0;
		private static int soundOptionsWidth = 0;
		private static int screenMode;
		private static	int cursorMode;
		private static	int popupOption;
		private static	int previousScreenMode;
		private static boolean busy = false;

		private static int aimX;
		private static int aimY;

		private static	int cursorDrawX;
		private static	int cursorDrawY;
		private static int labelX;
		private static int labelY;


		private static	int popupX;
		private static int popupY;
		private static int cursorStepX;
		private static int cursorStepY;

		private static long stepTimerX;
		private static long stepTimerY;

		private static boolean movedX;
		private static boolean movedY;
		private static int hudHeight = 0;
		private static int previousKeys;
		private static int currentKeys;
		private static boolean paintEnabled = true;

		private static int pressedDirection = -1;
		private static FrameSet pointerImage;
		private static FrameSet popupImage;
		private static Sprite pointerSprite;
		private static Sprite popupSprite;
		private static Sprite stunSprite;
		private static int pointerFrame;
		private static int popupFrame;

		private static int stunFrame;

		private static FrameSet lifeImage1;
		private static Sprite lifeSprite1;

		private static int lifeFrame1;

		private static FrameSet lifeImage2;
		private static Sprite lifeSprite2;
		private static int lifeFrame2;
		private static FrameSet lifeImage3;

    private static int[] scene2AltHotspotY = { 8, 26, 42 };
    /**
     * There are four rows of three values, the same shape as scene2HotspotX.
     */
    private static int[][] scene2HotspotY = {
        { 0x1B, 0x17, 0x16 }, { 0x28, 0x19, 0x19 },
        { 0x29, 0x27, 0x46 }, { 0x20, 0x15, 0x16 }
    };
    /**
     * scene3HotspotX and scene3HotspotY share index order with scene3OffsetX/Y. Entry 4 is zero in
     * both, so that slot has no position.
     */
    private static int[][] scene3HotspotX = { { 28, 32, 36 }, { 33, 32, 36 }, { 30, 32, -20 }, { 33, 32, 58 }, { 0, 0, 0 },
            { 28, 32, -15 } };
    private static int[][] scene3HotspotY = { { 11, 37, 75 }, { 14, 37, 75 }, { 64, 85, 85 }, { 14, 37, 75 }, { 0, 0, 0 },
            { 44, 65, 70 } };
    /**
     * There are sixteen rows of three values, one row per scene4SpriteIds index.
     */
    private static int[][] scene4HotspotX = {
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
     * There are sixteen rows of three values, in the same order as scene4HotspotX.
     */
    private static int[][] scene4HotspotY = {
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
     * Static initializers run in textual order, so puzzle1Code must stay declared above
     * enteredCode (new int[puzzle1Code.length]). Moving it below would make its length read
     * happen on a null array and fail class initialization.
     */
    private static int[] puzzle1Code = { 4, 2, 6, 4, 6, 3 };

    /**
     * Each inner pair holds two ids. From index 4 on, the second ids run without gaps from 198 to
     * 360. The first four layouts reuse 198 to 200 instead.
     */
    private static int[][][] levelTextPages = { { { 1, 198 }, { 1, 199 }, { 1, 200 } }, { { 1, 198 } }, { { 1, 198 } }, { { 1, 198 } },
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

    /**
     * There are 28 ids, and 16777388 fills four consecutive entries (11 to 14) so that those
     * area-map cells draw the same sprite.
     */
    private static int[] mapSpriteIds = {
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
   private static int   fadeValue        = 0;
   private static FrameSet boardView     = null;
   private static int   bounceValue     = 0;
   private static int   cursorIndex      = 0;
   private static FrameSet backgroundImage2 = null;
   private static int   cursorTime  = 0;
   private static int   animPhase      = 0;
   private static int   lastIndex    = -1;
   private static int   cursorOffset  = 0;
   private static int   panelTop  = 0;
   private static boolean introRunning   = true;
   private static int   bonus = 0;
   private static int[] puzzleStates = { 0, 0, 0, 0, 0, 0, 0 };
   private static int   enteredCount = 0;
   private static boolean puzzle1Solved = false;
   private static boolean puzzle2Solved  = false;
   private static boolean puzzle6Solved  = false;
   private static int   selectedRow         = 0;
   private static boolean pauseMenuOpen   = false;
   private static boolean helpPageOpen     = false;
   private static int[] musicHandles = null;
   private static boolean saveExists      = false;
   private static int   savedItemId      = 0;
   private static boolean saveMessageShown    = false;
   private static int[] screenBounds = null;
	private static void loadGame()
	{
	    Device.reset();
	    initGameData();
		pendingState = -1;
	    setState(7);
	    try
	    {
	        Thread.sleep(100L);
	        
	        // Read the saved game from the 'data0' record
	        ByteArrayInputStream data = new ByteArrayInputStream(GameCanvas.loadRecord("data0", 0));
	        DataInputStream inStream = new DataInputStream(data);
	        if (inStream.readBoolean())
	        {
	            scriptDone[46] = true;
	        }
	        
	        // Screen and variant are applied with false here, whereas newGame passes true for the
	        // same calls.
	        enterChapter(inStream.readByte(), false);
	        setVariant(inStream.readByte(), false);
	        
	        currentFloor = inStream.readByte(); 
	        
	        ammoTotals[1] = inStream.readByte();
	        ammoTotals[2] = inStream.readByte();

	        loadedRounds[0] = inStream.readByte();
	        loadedRounds[1] = inStream.readByte();
	        loadedRounds[2] = inStream.readByte();
	        
	        activeSlot = inStream.readByte();
	        setHealth(inStream.readByte());
	        savedTile = inStream.readInt();
	        savedFacing = inStream.readInt();
	        enteredLevel = inStream.readInt();
	        inLevel = inStream.readBoolean();
	        
	        // The boolean arrays are sized by initGameData, so their current lengths decide how
	        // many flags are read from the record.
	        for (int i = 0; i < levelCleared.length; i++) {
	        	levelCleared[i] = inStream.readBoolean();
	        }
	        
	        for (int i = 0; i < objectTaken.length; i++) {
	        	objectTaken[i] = inStream.readBoolean();
	        }
	        
	        // Only completed groups are stored as true; group i maps to id 145 + i * 7, so group 2
	        // becomes 159.
	        for (int i = 0; i < groupDone.length; i++)
	        {
	            if( inStream.readBoolean()) {
	                markGroupDone(145 + i * 7);
	            }
	        }
	        
	        // Each slot is stored as two ints, value then count; a value of -1 or 0 is kept but
	        // not activated.
	        for (int i = 0; i <  Device.slotIds.length; i++) {
	        	Device.slotValues[i] = savedItemId = inStream.readInt();
	        	if( savedItemId != -1 &&  savedItemId != 0) Device.addItem( savedItemId);
	            Device.slotCounts[i] = inStream.readInt();
	        }
	        
	        for(int i = 0; i < objectStates.length; i++ ){
	        	objectStates[i] = inStream.readByte(); 
	        }
	        
	        for(int i = 0; i < levelGrid.length; i++){
	        	// Each levelGrid row holds exactly three bytes in the record.
	        	for(int j = 0; j < 3; j++){
	        		levelGrid[i][j] = inStream.readByte();
	        	}
	        }
	        
	        for(int i = 0; i < hitAreaFlags.length; i++){
	        	hitAreaFlags[i] = inStream.readByte();
	        }
 	        
	        for(int i = 0; i < scriptDone.length; i++){
	        	scriptDone[i] = inStream.readBoolean();
	        }
	      
	        puzzle1Solved  = inStream.readBoolean();
	        puzzle2Solved   = inStream.readBoolean();
	        puzzle6Solved   = inStream.readBoolean();
	        
	        inStream.close();
	        data.close();
	    }
	    catch (Exception ex)
	    {
	        GameBase.logError(ex.getMessage());
	    }
	    
	    loadCorridorSprites(currentVariant);
	    // Without save data, no level is prepared and the save, in-level, save-message and fight
	    // flags are cleared.
	    if (hasSaveData())
	    {
	        selectLayout();
	        // The viewer is placed on the saved savedTile facing savedFacing, instead of the
	        // new-game tile 30 facing 1.
	        placeViewer(savedTile, savedFacing, false);
	        updateGameState();
	        initGameScreen();
	        introRunning = true;
	        // A saved in-level game resumes level enteredLevel with music; otherwise the game
	        // switches to sub-state 2.
	        if (inLevel)
	        {
	            Music.start();
	            changeSubState(0);
	            enterLevel(enteredLevel);
	        }
	        helpPageOpen = false;
	        movementControlsShown = false;
	        if (!inLevel)
	        {
	            changeSubState(2);
	        }
	        fightActive = false;
	        saveMessageShown = false;
	    }
	    else
	    {
	        saveExists = false;
	        inLevel = false;
	        saveMessageShown = false;
	        fightActive = false;
	    }
	    freshGame = false;
	    checkCanMove();
	    updateHover();
	}

	private static void newGame() 
	{
	    // A saved game being resumed is set up by loadGame, so nothing is done here.
	    if (resumingSave)
	        return;
	    Device.reset();
	    initGameData();
	    enterChapter(1, true);
	    setVariant(1, true);
	    currentFloor = 1;
	    selectLayout();
	    ammoTotals[0] = -1;
	    loadedRounds[0] = magazineSizes[0];
	    loadedRounds[1] = loadedRounds[2] = 0;
	    activeSlot = 0;
	    setHealth(100);
	    helpPageOpen = false;
	    freshGame = true;
	    movementControlsShown = false;
	    saveMessageShown = false;
	    fightActive = false;
	    currentFloor = 1;
	    loadCorridorSprites(1);
	    selectLayout();
	    // A new game always places the viewer on tile 30 facing 1 and enters level 0.
	    placeViewer(30, 1, false);
	    updateGameState();
	    fightActive = false;
	    initGameScreen();
	    Music.start();
	    changeSubState(0);
	    enterLevel(0);
	}
	
	/**
	 * Clears the solved flags of puzzles 1, 2 and 6, enters screen state 7, then gives item 118 and
	 * zeroes the ammo totals of slots 1 and 2.
	 */
	private static void startNewGame() 
	{
	    enteredCount = 0;
	    puzzleStates[1] = 0;
	    puzzle1Solved = false;
	    puzzle2Solved = false;
	    puzzle6Solved = false;
	    saveExists = false;
	    inLevel = false;
	    pendingState = -1;
	    setState(7);
	    Device.addItem(118);
	    ammoTotals[1] = 0;
	    ammoTotals[2] = 0;
	}

    protected final void initialize()
    {
        GameCanvas.setResources(Resources.names, Resources.volumeTypes, Resources.entryFileNames);
        screenBounds = computeScreenBounds();
        readScreenSettings();
        readScreenSettings();
        setState(-1);
        String appProperty;
        // Demo unless the C2M-Demo property holds the 10-character key
        isDemo = (appProperty = midlet.getAppProperty("C2M-Demo")) == null || appProperty.length() == 0 || (appProperty.indexOf("dV%8.L6bRX") <= -1 || appProperty.length() != 10);
        lastFoldBoolean = false;
    }

    protected final void onHide()
    {
        if (gameState == 7)
        {
            if (lastFoldBoolean)
            {
                return;
            }
            if (!pauseMenuOpen)
            {
                openPauseMenu();
                return;
            }
        }
        else
        {
            stopCurrentMusic();
        }
    }

    protected final void onShow()
    {
        GameCanvas.resetKeys();
    }

    protected final void onDestroy()
    {
        GameCanvas.setMusicEnabled(false);
        int i = 0;
        do
        {
            GameCanvas.setMusicEnabled(false);
            // Entries set to -1 have already been stopped, so a repeated call stops nothing twice.
            if (musicHandles == null)
            {
                continue;
            }
            for (int slot = 0; slot < musicHandles.length; ++slot)
            {
                if (musicHandles[slot] != -1)
                {
                    GameCanvas.stopMusic(musicHandles[slot]);
                    musicHandles[slot] = -1;
                }
            }
        }
        while (i != 0);
    }

    /**
     * Screen bounds are recomputed on every state event, so a resize is picked up before the
     * layout is rebuilt.
     */
    protected final void onSizeChanged()
    {
        screenBounds = computeScreenBounds();
        readScreenSettings();
        switch (gameState)
        {
            case 3:
                {
                    // selectedRow is saved before initLayout and handleMenuAction(-4) and restored
                    // afterwards, so the value set before the event survives.
                    int savedRow = selectedRow;
                    initLayout();
                    handleMenuAction(-4);
                    selectedRow = savedRow;
                    return;
                }
            case 4:
                {
                    initLayout();
                    handleMenuAction(-3);
                    return;
                }
            default:
            {
                return;
            }
        }
    }

    /**
     * Returns two x, y, width, height rectangles, both covering the whole screen; a 240x320 screen
     * gives {0,0,240,320,0,0,240,320}.
     */
    private static int[] computeScreenBounds() {
        int canvasWidth = GameCanvas.screenWidth;
        int canvasHeight = GameCanvas.screenHeight;
        int[] bounds = new int[8];
        bounds[0] = 0;
        bounds[1] = 0;
        bounds[2] = canvasWidth;
        bounds[3] = canvasHeight;
        bounds[4] = 0;
        bounds[5] = 0;
        bounds[6] = canvasWidth;
        bounds[7] = canvasHeight;
        return bounds;
    }

	// The per-frame update (updateGame) and its state: input handling for each screen, the splash
	// and menu flow, the exploration and puzzle screens, the fights, the transition animations
	// and the vibration patterns.
    private static int menuSelection;
    private static int menuTop;
    private static boolean eventMusicStarted = false;
    private static boolean[] levelUnlocked;
    private static int worldCount;
    private static int levelCount;
    private static int[] itemTimers = new int[3];
    private static int bossLevel;
    private static boolean flashOnHit = false;
    private static int lastKeyCode = -1;
    private static int repeatKeyCode = -1;
    private static boolean soundEnabled = false;
    private static boolean vibrationEnabled = false;
    private static int scrollX;
    private static int scrollY;
    private static int cursorX;
    private static int cursorY;
    private static int score;
    private static int clockY;
    private static Sprite effectAnim;
    private static int effectTime;
    private static boolean optionsChanged = false;
    private static boolean needsSave = false;
    private static boolean musicPlaying = false;
    private static boolean soundPlaying = false;
    private static boolean firstRun = false;
    private static byte[][] mapData;
    private static int mapWidth;
    private static int playAreaTop;
    private static long splashStartTime;
    private static boolean splashSkipped;
    private static int playerX;
    private static int playerY;
    private static int playerDirection;
    private static int playerSteps;
    private static int viewX;
    private static int viewY;
    private static int menuCount;
    private static int dragX;
    private static int dragY;
    private static boolean inputReady = true;
    private static int hitFlag;
    private static int commandFlag;
    private static boolean redrawRequested = false;
    /**
     * Phase durations in ms, indexed [enemyType][phase]. Row 0 is zero, so type 0 must never reach
     * the divisions that use it.
     */
    private static int[][] phaseDurations = {{0, 0, 0}, {1000, 1500, 1500}, {1000, 1500, 1500}, {1000, 1000, 1000},
            {1000, 1000, 1000}};
    /**
     * Delay in ms between attacks, indexed by enemyType.
     */
    private static int[] attackDelays = {0, 2000, 1500, 2000, 3000};
    /**
     * Cumulative roll bounds for the spot of enemy type 2, on a 0..100 roll.
     */
    private static int[] chanceThresholds = {0, 30, 60, 100};
    private static int enemyType = -1;
    private static Sprite[] unitSprites = new Sprite[16];
    private static int[] spriteTimers = new int[16];
    private static Sprite[] scene3ExtraSprites = new Sprite[16];
    private static int scene3ExtraFrame;
    private static Sprite hitMarkerSprite;
    private static int hitMarkerFrame;
    private static boolean hitMarkerShown = false;
    private static boolean weakPointHit;
    private static int enemyX;
    private static int enemyY;
    private static int enemyOffsetX;
    private static int enemyHealth;
    private static boolean enemyDefeated;
    private static boolean bonusWindowOpen = false;
    private static int weakPoint;
    private static boolean enemyStunned = false;
    private static int barMax;
    private static int barValue;
    private static int enemyState;
    private static int sceneTimer;
    private static int attackTimer;
    private static int bonusWindowTimer = 0;
    private static int stunTimer;
    private static int moveDirection = 1;
    private static int walkFrame = 0;
    private static int lastAnimFrame = 0;
    private static int enemySpot = -1;
    private static boolean introBlinking = false;
    private static boolean blinkPhase = false;
    private static boolean introEnemyShown = false;
    private static int blinkCount = 0;
    private static int introTime;
    private static boolean defeatDialogShown = false;
    private static boolean reloadQueued = false;
    private static int reloadDelay;
    private static boolean enemyJumping = false;
    private static int enemyWidth;
    private static int[] scene2X = new int[4];
    private static int[] scene2Y = new int[4];
    private static int summonCount = 0;
    private static int[] scene3X = new int[6];
    private static int[] scene3Y = new int[6];
    private static int[] scene4Y = new int[16];
    private static int[] scene4X = new int[16];
    private static boolean strongAttack;
    private static boolean dodging;
    private static boolean pauseSoundPlayed = false;
    private static int[] puzzleTextIds = {416, 417, 418, 419, 420, 421, 422};
    public static int currentPuzzle = -1;
    private static boolean puzzlePointerActive;
    public static boolean puzzleMessageShown;
    private static boolean secondMessage = false;
    /**
     * Sized to match puzzle1Code, so a complete entry is always exactly as long as the code.
     */
    private static int[] enteredCode = new int[GameMidlet.puzzle1Code.length];
    private static boolean codeCorrect;
    private static long codeCheckTime;
    private static int[] slotX = new int[3];
    private static int[] slotY = new int[3];
    private static int[] slotFrame = new int[3];
    private static int[] slotHeight = new int[3];
    private static int[] slotWidth = new int[3];
    private static int[][] anchorX = new int[3][2];
    private static int[][] anchorY = new int[3][2];
    private static int selectedSlot;
    private static int moveX;
    private static int moveY;
    private static int hourHandPosition = 0;
    private static boolean dropPiece;
    private static boolean buttonHovered;
    private static int bgHoldTime;

    /**
     * Per-frame update in two passes: first input for the current screen, unless inputLocked, then
     * the state machine and timers. Input runs first so flags it sets (splashSkipped, dropPiece,
     * pendingDigit, isActionPending) are seen by the logic pass in the same frame.
     */
    protected final void updateGame() {
        if (!inputLocked) {
            switch (gameState) {
                case 3:
                case 4:
                    pollInput();
                    break;
                case 5:
                    if (GameCanvas.anyKeyActive) {
                        splashSkipped = true;
                    }
                    break;
                case 6:
                    pollInput();
                    break;
                case 7:
                    // After the demo ends, only the end dialog takes input. Result 5 returns to
                    // the main menu; gameOverWin or gameOverLose then queue menu results -5 or -6.
                    if (lastFoldBoolean) {
                        handleInput();
                        if (panelKey == 5) {
                            panelKey = 0;
                            setState(6);
                            if (gameOverWin) {
                                int index = 0;
                                pendingState = -5;
                                handleMenuAction(-5);
                            }
                            if (gameOverLose) {
                                int index = 0;
                                pendingState = -6;
                                handleMenuAction(-6);
                            }
                        }
                        break;
                    }
                    // In-game input, chosen by gameStage: 0 is inside a level (room view), 1 is the
                    // corridor, 3 is a puzzle, 4 is a fight. In stages 0 and 1 the pause menu, an
                    // open text, the area map and the item bar each take all input ahead of
                    // gameplay keys, in that order.
                    switch (gameStage) {
                        case 0:
                            // Bit 2 leaves the level (finishLevel) only when no pause menu, text,
                            // item bar or map is up, screenMode is 0 and no fight is active.
                            if (!pauseMenuOpen && !isInfoShown && !Device.isBarOpen() && !mapVisible && screenMode == 0
                                    && (GameCanvas.pressedKeys & 2) != 0 && !fightActive) {
                                finishLevel();
                                resetView();
                                break;
                            }
                            if (pauseMenuOpen) {
                                handleMenuInput();
                                break;
                            }
                            if (isInfoShown) {
                                advanceText();
                                break;
                            }
                            if (mapVisible) {
                                handleMapInput();
                                break;
                            }
                            if (Device.isBarOpen()) {
                                Device.update();
                                break;
                            }
                            // Bit 0x10 uses one heal item, item 6 (useHealItem) ahead of item 114
                            // (useFullHealItem), and removes it from the inventory.
                            if ((GameCanvas.pressedKeys & 0x10) != 0) {
                                if (Device.hasItem(6)) {
                                    useHealItem();
                                    commandFlag = 1;
                                    Device.removeItem(6);
                                } else if (Device.hasItem(114)) {
                                    useFullHealItem();
                                    commandFlag = 1;
                                    Device.removeItem(114);
                                }
                            }
                            pollKeys();
                            break;
                        case 1:
                            if (pauseMenuOpen) {
                                handleMenuInput();
                                break;
                            }
                            if (isInfoShown) {
                                advanceText();
                                break;
                            }
                            if (mapVisible) {
                                handleMapInput();
                                break;
                            }
                            if (Device.isBarOpen()) {
                                Device.update();
                                break;
                            }
                            // Bit 2 toggles movement controls unless screenMode is 2. The break
                            // skips the movement checks for this frame, so the same press never
                            // both toggles and moves.
                            if (screenMode != 2 && (GameCanvas.pressedKeys & 2) != 0) {
                                movementControlsShown = !movementControlsShown;
                                redrawRequested = true;
                                if (movementControlsShown) {
                                    setSoftKeys(20, 11);
                                    setCursorMode(0);
                                }
                                break;
                            }
                            if ((GameCanvas.pressedKeys & 0x10) != 0) {
                                if (Device.hasItem(6)) {
                                    useHealItem();
                                    commandFlag = 1;
                                    Device.removeItem(6);
                                } else if (Device.hasItem(114)) {
                                    useFullHealItem();
                                    commandFlag = 1;
                                    Device.removeItem(114);
                                }
                            }
                            pollKeys();
                            if (movementControlsShown) {
                                // Each direction takes either of two key bits. Forward also needs
                                // canMoveForward.
                                if (((GameCanvas.pressedKeys & 8) != 0 || (GameCanvas.pressedKeys & 0x8000) != 0) && canMoveForward) {
                                    moveOneStep();
                                    redrawRequested = true;
                                }
                                if ((GameCanvas.pressedKeys & 0x200) != 0 || (GameCanvas.pressedKeys & 0x10000) != 0) {
                                    queueTurnAround();
                                    redrawRequested = true;
                                }
                                if ((GameCanvas.pressedKeys & 0x20) != 0 || (GameCanvas.pressedKeys & 0x2000) != 0) {
                                    queueTurnLeft();
                                    redrawRequested = true;
                                }
                                if ((GameCanvas.pressedKeys & 0x80) != 0 || (GameCanvas.pressedKeys & 0x4000) != 0) {
                                    queueTurnRight();
                                    redrawRequested = true;
                                }
                            }
                            break;
                        case 3:
                            if (pauseMenuOpen) {
                                handleMenuInput();
                                break;
                            }
                            if (Device.isBarOpen()) {
                                Device.update();
                                break;
                            }
                            // Puzzle keys apply only while neither the dialog nor the second
                            // message is open. Otherwise input goes to the dialog.
                            if (!defeatDialogShown && !secondMessage) {
                                // keypad puzzle: number keys enter digits
                                if ((GameCanvas.pressedKeys & 4) != 0 && currentPuzzle == 4) {
                                    pendingDigit = 1;
                                }
                                if ((GameCanvas.pressedKeys & 8) != 0 && currentPuzzle == 4) {
                                    pendingDigit = 2;
                                }
                                if ((GameCanvas.pressedKeys & 0x10) != 0 && currentPuzzle == 4) {
                                    pendingDigit = 3;
                                }
                                if ((GameCanvas.pressedKeys & 0x20) != 0 && currentPuzzle == 4) {
                                    pendingDigit = 4;
                                }
                                if ((GameCanvas.pressedKeys & 0x80) != 0 && currentPuzzle == 4) {
                                    pendingDigit = 6;
                                }
                                if ((GameCanvas.pressedKeys & 0x100) != 0 && currentPuzzle == 4) {
                                    pendingDigit = 7;
                                }
                                if ((GameCanvas.pressedKeys & 0x200) != 0 && currentPuzzle == 4) {
                                    pendingDigit = 8;
                                }
                                if ((GameCanvas.pressedKeys & 0x400) != 0 && currentPuzzle == 4) {
                                    pendingDigit = 9;
                                }
                                if ((GameCanvas.pressedKeys & 2) != 0 && currentPuzzle == 4) {
                                    pendingDigit = 0;
                                }
                                // Bits 0x20000 and 0x40 act as the select key. On the keypad only
                                // 0x40 enters 5, so bit 0x20000 never types a digit.
                                if ((GameCanvas.pressedKeys & 0x20000) != 0 || (GameCanvas.pressedKeys & 0x40) != 0) {
                                    if (currentPuzzle == 2 && selectedSlot > -1) {
                                        dropPiece = true;
                                    }
                                    if (currentPuzzle == 4 && (GameCanvas.pressedKeys & 0x20000) == 0) {
                                        pendingDigit = 5;
                                    }
                                    if (currentPuzzle == 5 && cursorMode == 1) {
                                        isActionPending = true;
                                        jugInputStarted = true;
                                    }
                                    if (currentPuzzle == 6) {
                                        // Hotspots 68 to 71 ask for the item bar on puzzle 6 unless
                                        // the puzzle message is up.
                                        switch (hitTarget) {
                                            case 68:
                                            case 69:
                                            case 70:
                                            case 71:
                                                if (!puzzleMessageShown) {
                                                    itemBarRequested = true;
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                                // Bit 0x80000 on the keypad leaves it while the entry is empty
                                // (abortPuzzle returns to the room). Otherwise it sends command 5,
                                // which clears the entry.
                                if ((GameCanvas.pressedKeys & 0x80000) != 0) {
                                    if (currentPuzzle == 2 && selectedSlot > -1) {
                                        dropPiece = true;
                                    }
                                    if (currentPuzzle == 4) {
                                        if (codeEntryEmpty) {
                                            abortPuzzle();
                                        } else {
                                            puzzleCommand = 5;
                                        }
                                    }
                                }
                                // Bit 0x40000 rotates a piece on puzzle 2. On puzzle 3 it checks
                                // the dial: state 2 solves and any other state fails, and this
                                // check runs only when no message is shown and the cursor is not
                                // over a button (buttonHovered).
                                if ((GameCanvas.pressedKeys & 0x40000) != 0) {
                                    if (currentPuzzle == 2 && selectedSlot > -1) {
                                        // rotate the selected piece by a quarter turn
                                        slotFrame[selectedSlot]++;
                                        if (slotFrame[selectedSlot] > 3) {
                                            slotFrame[selectedSlot] = 0;
                                        }
                                        int swap = slotWidth[selectedSlot];
                                        slotWidth[selectedSlot] = slotHeight[selectedSlot];
                                        slotHeight[selectedSlot] = swap;
                                        clampSelectedSlot();
                                        layoutSlotAnchors(selectedSlot);
                                    }
                                    if (currentPuzzle == 4 && !codeEntryEmpty) {
                                        puzzleCommand = 4;
                                    }
                                    if (!puzzleMessageShown && currentPuzzle == 3 && !buttonHovered) {
                                        if (puzzleStates[currentPuzzle] == 2) {
                                            finishPuzzle();
                                        } else {
                                            abortPuzzle();
                                        }
                                    }
                                    if (currentPuzzle == 6) {
                                        if (checkAllowed) {
                                            puzzleCommand = 4;
                                        } else if (cursorMode == 1) {
                                            itemBarRequested = true;
                                        }
                                    }
                                    if (currentPuzzle == 5 && cursorMode == 1) {
                                        isActionPending = true;
                                        jugInputStarted = true;
                                    }
                                }
                            } else {
                                handleInput();
                            }
                            pollKeys();
                            break;
                        case 4:
                            if (pauseMenuOpen) {
                                handleMenuInput();
                                break;
                            }
                            if (isInfoShown) {
                                advanceText();
                                break;
                            }
                            if (Device.isBarOpen()) {
                                Device.update();
                                break;
                            }
                            // In a fight the defeat dialog takes the keys while it is open, but the
                            // heal-item key check below still runs.
                            if (defeatDialogShown) {
                                handleInput();
                            } else {
                                pollKeys();
                            }
                            if ((GameCanvas.pressedKeys & 0x10) != 0) {
                                if (Device.hasItem(6)) {
                                    useHealItem();
                                    commandFlag = 1;
                                    Device.removeItem(6);
                                } else if (Device.hasItem(114)) {
                                    useFullHealItem();
                                    commandFlag = 1;
                                    Device.removeItem(114);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
        // Logic pass. States -1 through 2 only chain one splash into the next; 3 and 4 run the
        // menus until pendingState asks to move on; 5 waits for a key or a timeout; 6 is the main
        // menu; 7 is in-game play.
        switch (gameState) {
            case -1:
                setState(0);
                break;
            case 0:
                if (isTimedOut()) {
                    setState(1);
                }
                break;
            case 1:
                if (isTimedOut()) {
                    setState(2);
                }
                break;
            case 2:
                if (isTimedOut()) {
                    if (languageIndex == -1) {
                        setState(3);
                        break;
                    }
                    pendingState = -3;
                    setState(4);
                }
                break;
            case 3:
                handleKeyEvent();
                if (pendingState == -3) {
                    setState(4);
                }
                break;
            case 4:
                handleKeyEvent();
                if (pendingState == -2) {
                    setState(5);
                }
                break;
            case 5:
                // The splash timer starts on the first frame of state 5, so time spent before it
                // does not count. After 10000 ms the splash is skipped, as if a key had been
                // pressed.
                if (splashStartTime == 0L) {
                    splashStartTime = System.currentTimeMillis();
                } else if (System.currentTimeMillis() - splashStartTime > 10000L) {
                    splashSkipped = true;
                }
                if (splashSkipped) {
                    pendingState = -1;
                    setState(6);
                }
                break;
            case 6:
                handleKeyEvent();
                if (pendingState == 9) {
                    resumingSave = false;
                    startNewGame();
                }
                // Continue resumes a save if one exists. Otherwise it resets progress and starts a
                // new game.
                if (pendingState == 10) {
                    if (hasSaveData()) {
                        resumingSave = true;
                        loadGame();
                        break;
                    }
                    resumingSave = false;
                    handleKeyEvent();
                    resetProgress();
                    startNewGame();
                }
                break;
            case 7:
                if (!lastFoldBoolean) {
                    // the demo ends three minutes after it started
                    if (isDemo && System.currentTimeMillis() - frameStartTime > 180000 && !bgActive) {
                        lastFoldBoolean = true;
                        Device.setDropBarOpen(false);
                        Device.clear();
                        enableSound(false);
                        enableMusic(false);
                        panelKey = 0;
                        showDialog(stringTable[607], 20, 15);
                        return;
                    }
                    switch (gameStage) {
                        case 0:
                            // Once textLockDelay runs out the text is unlocked and the event music
                            // starts (slot 7, looped, as playEventMusic does); the delay is reset
                            // to 4000 for the next time.
                            if (textLocked && (textLockDelay -= frameDelta) < 0) {
                                textLocked = false;
                                textLockDelay = 4000;
                                playMusicSlot(7, -1);
                            }
                            // firstLayerSprite is advanced with no null check, so it must be set before
                            // this screen runs. The other scene animations are optional.
                            firstLayerFrame = firstLayerSprite.advance(firstLayerFrame, frameDelta);
                            if (secondLayerSprite != null) {
                                secondLayerFrame = secondLayerSprite.advance(secondLayerFrame, frameDelta);
                            }
                            if (thirdLayerSprite != null) {
                                thirdLayerFrame = thirdLayerSprite.advance(thirdLayerFrame, frameDelta);
                            }
                            if (fourthLayerSprite != null) {
                                fourthLayerFrame = fourthLayerSprite.advance(fourthLayerFrame, frameDelta);
                            }
                            if (fifthLayerSprite != null) {
                                fifthLayerFrame = fifthLayerSprite.advance(fifthLayerFrame, frameDelta);
                            }
                            if (sixthLayerSprite != null) {
                                sixthLayerFrame = sixthLayerSprite.advance(sixthLayerFrame, frameDelta);
                            }
                            if (seventhLayerSprite != null) {
                                seventhLayerFrame = seventhLayerSprite.advance(seventhLayerFrame, frameDelta);
                            }
                            if (eighthLayerSprite != null) {
                                eighthLayerFrame = eighthLayerSprite.advance(eighthLayerFrame, frameDelta);
                            }
                            if (ninthLayerSprite != null) {
                                ninthLayerFrame = ninthLayerSprite.advance(ninthLayerFrame, frameDelta);
                            }
                            Music.update();
                            if (enteringLevel) {
                                if (bgDone) {
                                    enteringLevel = false;
                                }
                                if (hasPendingEvent(currentLevel) && !eventMusicStarted && !textLocked) {
                                    playMusicSlot(7, -1);
                                    eventMusicStarted = true;
                                }
                            }
                            // While leaving a level (leavingLevel, set by finishLevel), once the
                            // transition covers the screen a level with a pending event goes to the
                            // fight (sub-state 4) and any other level to the corridor (sub-state
                            // 1). Levels 15 and 22 also set bossLevel to 1.
                            if (leavingLevel) {
                                if (bgDone) {
                                    leavingLevel = false;
                                }
                                if (isScreenCovered()) {
                                    setCursorMode(0);
                                    if (hasPendingEvent(currentLevel)) {
                                        if (currentLevel == 15 || currentLevel == 22) {
                                            bossLevel = 1;
                                        }
                                        changeSubState(4);
                                    } else {
                                        changeSubState(1);
                                    }
                                    tryRunScript(10, currentLevel);
                                    eventMusicStarted = false;
                                }
                            }
                            if (!pauseMenuOpen) {
                                updateView();
                            }
                            break;
                        case 1:
                            updateGameState();
                            if (!pauseMenuOpen) {
                                updateView();
                            }
                            break;
                        case 3:
                            if (!pauseMenuOpen) {
                                if (!pauseMenuOpen && puzzlePointerActive) {
                                    updateView();
                                }
                                if (puzzleMessageShown) {
                                    // Dialog result 5 or 2 closes the puzzle message. On puzzle 6
                                    // the first close opens a second message from
                                    // puzzleTextIds[6], centered in half the screen. Closing that
                                    // second one re-enables the puzzle.
                                    if (panelKey == 5 || panelKey == 2) {
                                        puzzleMessageShown = false;
                                        puzzlePointerActive = true;
                                        setScreenMode(0);
                                        setSoftKeys(20, 9);
                                        if (secondMessage) {
                                            secondMessage = false;
                                            puzzleMessageShown = false;
                                            puzzlePointerActive = false;
                                            if (currentPuzzle == 6) {
                                                puzzlePointerActive = true;
                                                setScreenMode(0);
                                            }
                                            setSoftKeys(20, 9);
                                        } else if (currentPuzzle == 6) {
                                            showPanel(stringTable[puzzleTextIds[6]], screenWidth >> 3, screenHeight >> 2,
                                                    screenWidth - (screenWidth >> 2), screenHeight >> 1);
                                            puzzlePointerActive = false;
                                            secondMessage = true;
                                            puzzleMessageShown = true;
                                        }
                                    }
                                } else if (currentPuzzle == 3) {
                                    if (cursorMode == 1) {
                                        buttonHovered = true;
                                        setSoftKeys(0, 9);
                                    } else {
                                        buttonHovered = false;
                                        setSoftKeys(5, 9);
                                    }
                                }
                                switch (currentPuzzle) {
                                    case 1:
                                        // check the entered code once it is complete, then wait a second
                                        if (enteredCount == enteredCode.length && codeCheckTime == 0L) {
                                            codeCorrect = true;
                                            for (int i = 0; i < enteredCode.length; i++) {
                                                if (enteredCode[i] != puzzle1Code[i]) {
                                                    codeCorrect = false;
                                                }
                                            }
                                            if (codeCorrect) {
                                                puzzleStates[currentPuzzle] = 2;
                                            }
                                            codeCheckTime = System.currentTimeMillis();
                                        }
                                        if (codeCheckTime > 0L && System.currentTimeMillis() - codeCheckTime > 1000L) {
                                            codeCheckTime = 0L;
                                            if (codeCorrect) {
                                                finishPuzzle();
                                                break;
                                            }
                                            enteredCount = 0;
                                        }
                                        break;
                                    case 2:
                                        clampCursor();
                                        // Dropping a piece releases it. The drag point is reset to
                                        // the piece center, so the next drag starts from where the
                                        // piece lies.
                                        if (dropPiece) {
                                            setSoftKeys(0, 9);
                                            dragX = slotX[selectedSlot] + (slotWidth[selectedSlot] >> 1);
                                            dragY = slotY[selectedSlot] + (slotHeight[selectedSlot] >> 1);
                                            setBusy(false);
                                            dropPiece = false;
                                            selectedSlot = -1;
                                            puzzlePointerActive = true;
                                            int solved = 1;
                                            // every anchor must touch another anchor
                                            boolean[][] linked = new boolean[3][2];
                                            for (int row = 0; row <= 2; row++) {
                                                for (int col = 0; col <= 1; col++) {
                                                    for (int otherRow = 0; otherRow <= 2; otherRow++) {
                                                        for (int otherCol = 0; otherCol <= 1; otherCol++) {
                                                            if ((otherRow != row || otherCol != col)
                                                                    && Math.abs(anchorX[row][col] - anchorX[otherRow][otherCol]) < 23
                                                                    && Math.abs(anchorY[row][col] - anchorY[otherRow][otherCol]) < 23) {
                                                                linked[row][col] = true;
                                                                linked[otherRow][otherCol] = true;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            for (int row = 0; row <= 2; row++) {
                                                for (int col = 0; col <= 1; col++) {
                                                    if (!linked[row][col]) {
                                                        solved = 0;
                                                    }
                                                }
                                            }
                                            if (solved == 1) {
                                                for (int row = 0; row <= 2; row++) {
                                                    for (int col = 0; col <= 1; col++) {
                                                        if (findSlotAt(anchorX[row][col], anchorY[row][col]) != row) {
                                                            solved = 0;
                                                        }
                                                    }
                                                }
                                            }
                                            if (solved != 0) {
                                                finishPuzzle();
                                            }
                                        }
                                        // A held piece follows the pointer by the change since the
                                        // last frame. Nothing is moved or relaid when the pointer
                                        // has not moved.
                                        if (selectedSlot > -1) {
                                            setSoftKeys(3, 7);
                                            moveX = aimX - dragX;
                                            moveY = aimY - dragY;
                                            if (moveX == 0 && moveY == 0) {
                                                break;
                                            }
                                            dragX = aimX;
                                            dragY = aimY;
                                            slotX[selectedSlot] += moveX;
                                            slotY[selectedSlot] += moveY;
                                            clampSelectedSlot();
                                            layoutSlotAnchors(selectedSlot);
                                        }
                                        break;
                                    case 3:
                                        dialLockTimer -= frameDelta;
                                        // The dial only counts as solved with the hour hand at
                                        // position 12 and the minute hand at position 9; any other
                                        // reading marks the state as 3.
                                        if (hourHandPosition == 12 && minuteHandPosition == 9) {
                                            puzzleStates[3] = 2;
                                            break;
                                        }
                                        puzzleStates[3] = 3;
                                        break;
                                    case 4:
                                        if (defeatDialogShown) {
                                            // Defeat dialog (abortPuzzle calls showGameOver when
                                            // the keypad is left with no health): result 1 loads
                                            // the saved game and result 5 returns to the menu. Each
                                            // result is cleared to 0 so it acts only once.
                                            if (panelKey == 1) {
                                                panelKey = 0;
                                                loadGame();
                                                defeatDialogShown = false;
                                            }
                                            if (panelKey == 5) {
                                                panelKey = 0;
                                                setState(6);
                                                defeatDialogShown = false;
                                            }
                                        }
                                        break;
                                    case 6:
                                        if (itemBarRequested) {
                                            Device.setDropBarOpen(true);
                                            itemBarRequested = false;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                        case 4:
                            if (!pauseMenuOpen) {
                                updateView();
                                updateGameState();
                                // Only enemy type 3 uses the jump animations, so its jump flag is
                                // cleared each frame before the state logic sets it again.
                                if (enemyType == 3) {
                                    enemyJumping = false;
                                }
                                if (defeatDialogShown) {
                                    if (!pauseMenuOpen) {
                                        setSoftKeys(6, 13);
                                    }
                                    // Defeat dialog: result 1 resumes from the save and sets
                                    // resumingSave when one exists. Result 5 goes to the menu.
                                    if (panelKey == 1) {
                                        panelKey = 0;
                                        defeatDialogShown = false;
                                        changeSubState(1);
                                        setState(6);
                                        if (saveExists) {
                                            resumingSave = true;
                                        }
                                        loadGame();
                                        inputReady = true;
                                    }
                                    if (panelKey == 5) {
                                        panelKey = 0;
                                        setState(6);
                                        defeatDialogShown = false;
                                    }
                                } else if (introBlinking) {
                                    // the enemy blinks while it is introduced
                                    if ((introTime -= frameDelta) < 0) {
                                        introBlinking = false;
                                        inputReady = true;
                                    } else if (!(blinkPhase = !blinkPhase)) {
                                        if (++blinkCount % 2 == 0 && nextRandomBit() == 1) {
                                            introEnemyShown = true;
                                        } else {
                                            introEnemyShown = false;
                                        }
                                    }
                                } else {
                                    updateHover();
                                    // Enemy type 2 snaps to its current spot after a transition.
                                    // Unless it is dying, it idles and the rest of the frame is
                                    // skipped.
                                    if (!enemyDefeated && isScreenCovered() && enemyType == 2) {
                                        enemyX = scene2X[GameMidlet.enemySpot];
                                        enemyY = scene2Y[GameMidlet.enemySpot];
                                        if (enemyState != getDyingFrame()) {
                                            enemyState = getRestFrame();
                                            break;
                                        }
                                    }
                                    if (isInfoShown) {
                                        // Pausing against enemy type 4 plays sound 8 once;
                                        // unpausing resumes the sounds.
                                        if (enemyType == 4 && !pauseSoundPlayed) {
                                            pauseSoundPlayed = true;
                                            playMusicSlot(8, 1);
                                        }
                                    } else {
                                        if (pauseSoundPlayed) {
                                            resumeLoopingMusic();
                                            pauseSoundPlayed = false;
                                        }
                                        stunTimer -= frameDelta;
                                        if (enemyStunned) {
                                            stunFrame = stunSprite.advance(stunFrame, frameDelta);
                                            // While stunned, the bar shrinks in step with the time
                                            // left in the phase, clamped at 0. For example, with
                                            // barMax 100, 750 ms left of a 1500 ms phase gives 50.
                                            if ((barValue = barMax * stunTimer / phaseDurations[enemyType][weakPoint]) < 0) {
                                                barValue = 0;
                                            }
                                        }
                                        // After the enemy is defeated and the transition is done,
                                        // the fight state is cleared and the screen leaves the
                                        // fight. enemyType is set to -1 before tryRunScript, so the
                                        // event receives -1.
                                        if (enemyDefeated) {
                                            if (isScreenCovered()) {
                                                fightActive = false;
                                                enemyType = -1;
                                                changeSubState(2);
                                                updateHover();
                                                tryRunScript(13, enemyType);
                                            }
                                        } else {
                                            if (hitMarkerShown && Sprite.status(hitMarkerFrame = hitMarkerSprite.advance(hitMarkerFrame, frameDelta)) == 0) {
                                                hitMarkerShown = false;
                                                weakPointHit = false;
                                            }
                                            spriteTimers[enemyState] = unitSprites[enemyState].advance(spriteTimers[enemyState], frameDelta);
                                            if (!enemyStunned) {
                                                sceneTimer -= frameDelta;
                                                attackTimer -= frameDelta;
                                            }
                                            // After a phase runs out, bonusWindowTimer keeps counting
                                            // down. The attack window opens as it goes below zero
                                            // and closes once the phase ends. The end comes when
                                            // bonusWindowTimer drops below -(duration >> 2), since unary
                                            // minus binds tighter than shift. For example, for a
                                            // 1500 ms phase that is below -375.
                                            if (weakPoint > -1 && stunTimer <= 0) {
                                                if ((bonusWindowTimer -= frameDelta) < -phaseDurations[enemyType][weakPoint] >> 2) {
                                                    bonusWindowOpen = false;
                                                    endPhase(true);
                                                } else if (bonusWindowTimer >= -phaseDurations[enemyType][weakPoint] && bonusWindowTimer <= 0) {
                                                    bonusWindowOpen = true;
                                                }
                                            }
                                            if (enemyState != getRestFrame()) {
                                                // An attack lands unless the enemy is dodging.
                                                // Damage by type: 1 deals 5; 2 deals 10; 3 deals 10,
                                                // or 20 when strong; 4 deals 15, or 25 when strong.
                                                // A strong attack is used once and then cleared.
                                                if (enemyState == getStrikeFrame() && !dodging) {
                                                    // the attack lands: the player loses health by enemy type
                                                    onPlayerHit();
                                                    enemyState = getRestFrame();
                                                    int damage = 0;
                                                    switch (enemyType) {
                                                        case 1:
                                                            damage = 5;
                                                            break;
                                                        case 2:
                                                            damage = 10;
                                                            break;
                                                        case 3:
                                                            if (strongAttack) {
                                                                damage = 20;
                                                                strongAttack = false;
                                                                break;
                                                            }
                                                            damage = 10;
                                                            break;
                                                        case 4:
                                                            if (strongAttack) {
                                                                damage = 25;
                                                                strongAttack = false;
                                                                break;
                                                            }
                                                            damage = 15;
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                    setHealth(playerHealth - damage);
                                                    if (flashOnHit) {
                                                        shakeTimer = 2000;
                                                        setPlayerPose(2);
                                                    }
                                                    hitFlag = 1;
                                                    attackTimer = attackDelays[enemyType];
                                                    // Health at or below zero ends the game at once,
                                                    // skipping the enemy movement for this frame.
                                                    if (playerHealth <= 0) {
                                                        showGameOver();
                                                        break;
                                                    }
                                                } else if (enemyState == getDyingFrame()) {
                                                    // A dying enemy finishes once sceneTimer runs
                                                    // out, and the level is marked cleared. A level
                                                    // whose table entry is type 4 in the current
                                                    // world returns to the level view (sub-state
                                                    // 0); all others finish the level.
                                                    if (sceneTimer < 0) {
                                                        levelCleared[enteredLevel] = true;
                                                        if (LevelData.levelEvents[enteredLevel][0] == 4 && LevelData.levelEvents[enteredLevel][1] == currentWorld) {
                                                            changeSubState(0);
                                                            updateHover();
                                                            tryRunScript(13, 4);
                                                            enemyDefeated = true;
                                                            enemyStunned = false;
                                                            reloadQueued = false;
                                                            break;
                                                        }
                                                        finishLevel();
                                                        enemyDefeated = true;
                                                        enemyStunned = false;
                                                        reloadQueued = false;
                                                        break;
                                                    }
                                                } else if (enemyState != getWindupFrame() && enemyState != getStrongWindupFrame()) {
                                                    if (enemyState == getHurtFrame() && Sprite.status(spriteTimers[enemyState]) == 0) {
                                                        enemyState = getRestFrame();
                                                        spriteTimers[enemyState] = unitSprites[enemyState].frameAt(0);
                                                    }
                                                } else if (enemyType == 3) {
                                                    enemyJumping = true;
                                                    if (enemyState == getStrongWindupFrame() && enemyJumping) {
                                                        scene3ExtraFrame = scene3ExtraSprites[0].advance(scene3ExtraFrame, frameDelta);
                                                    } else {
                                                        scene3ExtraFrame = scene3ExtraSprites[1].advance(scene3ExtraFrame, frameDelta);
                                                    }
                                                    if (Sprite.status(scene3ExtraFrame) == 0) {
                                                        enemyJumping = false;
                                                        enemyState = getStrikeFrame();
                                                        dodging = false;
                                                        scene3ExtraFrame = 1;
                                                    }
                                                } else if (Sprite.status(spriteTimers[enemyState]) == 0) {
                                                    enemyState = getStrikeFrame();
                                                    spriteTimers[enemyState] = unitSprites[enemyState].frameAt(0);
                                                    setPlayerPose(0);
                                                }
                                            }
                                            switch (enemyType) {
                                                case 1:
                                                    // Type 1 walks along the screen. Every 3000 ms a
                                                    // random bit may reverse its direction. Walk frames
                                                    // 1 and 2 step 6 and 4 px, and each frame is applied
                                                    // once.
                                                    if (enemyHealth > 0) {
                                                        if (sceneTimer < 0) {
                                                            if (nextRandomBit() == 1) {
                                                                moveDirection = -moveDirection;
                                                                playMusicSlot(6, 1);
                                                            }
                                                            sceneTimer = 3000;
                                                        }
                                                        int step = 0;
                                                        if (enemyState == getRestFrame() && (walkFrame = Sprite.frame(spriteTimers[enemyState])) != lastAnimFrame) {
                                                            switch (walkFrame) {
                                                                case 1:
                                                                    step = 6;
                                                                    break;
                                                                case 2:
                                                                    step = 4;
                                                                    break;
                                                                default:
                                                                    break;
                                                            }
                                                            lastAnimFrame = walkFrame;
                                                        }
                                                        enemyX += step * moveDirection;
                                                        // A random bit decides whether a windup starts when
                                                        // the attack timer runs out. The timer resets either
                                                        // way.
                                                        if (attackTimer < 0 && !enemyStunned && !bonusWindowOpen) {
                                                            if (nextRandomBit() == 1) {
                                                                enemyState = getWindupFrame();
                                                                spriteTimers[enemyState] = unitSprites[enemyState].frameAt(0);
                                                            }
                                                            attackTimer = attackDelays[enemyType];
                                                        }
                                                    }
                                                    // keep the enemy on screen
                                                    if (enemyX + enemyOffsetX - (enemyWidth >> 1) < 0) {
                                                        enemyX = -enemyOffsetX + (enemyWidth >> 1);
                                                    }
                                                    if (enemyX + enemyOffsetX + (enemyWidth >> 1) > screenWidth) {
                                                        enemyX = screenWidth - enemyOffsetX - (enemyWidth >> 1);
                                                    }
                                                    break;
                                                case 2:
                                                    if (enemyHealth > 0) {
                                                        // Type 2 does not change spot mid attack, while
                                                        // stunned or while flashing; sceneTimer is held at
                                                        // 0 until then. At spot 3 it also stays until it has
                                                        // summoned 3 times.
                                                        if ((enemyState == getWindupFrame() || enemyState == getStrongWindupFrame() || enemyState == getStrikeFrame()
                                                                || enemyState == getHurtFrame() || enemyStunned || hitMarkerShown) && sceneTimer < 0) {
                                                            sceneTimer = 0;
                                                        }
                                                        if (GameMidlet.enemySpot == 3 && sceneTimer < 0 && summonCount < 3) {
                                                            sceneTimer = 0;
                                                        }
                                                        if (sceneTimer < 0) {
                                                            playMusicSlot(6, 1);
                                                            // move to another spot, chosen at random
                                                            int previousPosition = GameMidlet.enemySpot;
                                                            // Reroll until the spot changes. A roll in (0,30)
                                                            // gives spot 1, (30,60) spot 2, and (60,100) spot 3.
                                                            // Rolls of exactly 0, 30, 60 or 100 match no range,
                                                            // so they leave the spot as it was and reroll. Spot
                                                            // 3 is never taken straight from spot 0.
                                                            while (previousPosition == GameMidlet.enemySpot) {
                                                                int roll;
                                                                if ((roll = randomInRange(0, 100)) > 0 && roll < chanceThresholds[1]) {
                                                                    GameMidlet.enemySpot = 1;
                                                                }
                                                                if (roll > chanceThresholds[1] && roll < chanceThresholds[2]) {
                                                                    GameMidlet.enemySpot = 2;
                                                                }
                                                                if (roll > chanceThresholds[2] && roll < chanceThresholds[3]) {
                                                                    GameMidlet.enemySpot = 3;
                                                                }
                                                                if (GameMidlet.enemySpot == 3 && previousPosition == 0) {
                                                                    GameMidlet.enemySpot = previousPosition;
                                                                }
                                                            }
                                                            // Arriving at spot 3 lets a summon start at once and
                                                            // resets the summon count.
                                                            if (GameMidlet.enemySpot == 3) {
                                                                attackTimer = 0;
                                                                summonCount = 0;
                                                            }
                                                            sceneTimer = 4000;
                                                            loadBackground();
                                                            bgHoldEnabled = true;
                                                            bgHoldTime = 2000;
                                                            hitMarkerShown = false;
                                                            updateHover();
                                                        }
                                                        if (attackTimer < 0 && !enemyStunned && !bonusWindowOpen && GameMidlet.enemySpot == 3) {
                                                            summonCount++;
                                                            enemyState = getWindupFrame();
                                                            spriteTimers[enemyState] = unitSprites[enemyState].frameAt(0);
                                                            attackTimer = attackDelays[enemyType];
                                                        }
                                                    }
                                                    break;
                                                case 3:
                                                    if (enemyHealth > 0) {
                                                        if ((enemyState == getRestFrame() || enemyState == getRoamFrame()) && attackTimer < 0 && !enemyStunned && !bonusWindowOpen) {
                                                            // Type 3 in idle or roam has a 45% chance to wind up
                                                            // a dodging attack. Otherwise a second roll sends it
                                                            // to hover about 80% of the time, with a 2500 ms
                                                            // strong attack fuse, and to roam the rest.
                                                            if (randomInRange(0, 100) < 45) {
                                                                dodging = true;
                                                                enemyState = getWindupFrame();
                                                                spriteTimers[enemyState] = unitSprites[enemyState].frameAt(0);
                                                                attackTimer = attackDelays[enemyType];
                                                            } else if (randomInRange(0, 100) < 80) {
                                                                enemyState = getHoverFrame();
                                                                attackTimer = 2500;
                                                            } else {
                                                                enemyState = getRoamFrame();
                                                                attackTimer = attackDelays[enemyType];
                                                            }
                                                        }
                                                        if (enemyState == getHoverFrame()) {
                                                            // Hitting a hovering enemy cancels its strong
                                                            // attack.
                                                            if (weakPointHit) {
                                                                enemyState = getRestFrame();
                                                                attackTimer = attackDelays[enemyType];
                                                            }
                                                            if (attackTimer < 0 && !enemyStunned && !bonusWindowOpen) {
                                                                strongAttack = true;
                                                                enemyState = getStrongWindupFrame();
                                                                spriteTimers[enemyState] = unitSprites[enemyState].frameAt(0);
                                                                attackTimer = attackDelays[enemyType];
                                                            }
                                                        }
                                                        if (enemyState == getRoamFrame() && attackTimer < 0 && randomInRange(0, 30) == 0 && !enemyStunned && !bonusWindowOpen) {
                                                            enemyState = getRestFrame();
                                                            attackTimer = attackDelays[enemyType];
                                                        }
                                                        // Type 3 position comes from scene3X and scene3Y
                                                        // indexed by state, so every state value it uses
                                                        // must be below 6.
                                                        enemyX = scene3X[enemyState];
                                                        enemyY = scene3Y[enemyState];
                                                    }
                                                    break;
                                                case 4:
                                                    if (enemyHealth > 0) {
                                                        if ((enemyState == getWindupFrame() || enemyState == getStrongWindupFrame() || enemyState == getStrikeFrame()
                                                                || enemyState == getHurtFrame() || enemyStunned || hitMarkerShown) && sceneTimer < 0) {
                                                            sceneTimer = 0;
                                                        }
                                                        if (sceneTimer < 0) {
                                                            int previousPosition = GameMidlet.enemySpot;
                                                            // Type 4 rerolls its spot until it changes: (0,20)
                                                            // gives spot 0, [20,50) spot 2 with a strong attack,
                                                            // [50,80) spot 3, and [80,100] spot 1. A roll of 0
                                                            // matches nothing and rerolls. strongAttack is
                                                            // cleared at each try, so it is set only if spot 2
                                                            // is the one kept.
                                                            while (previousPosition == GameMidlet.enemySpot) {
                                                                strongAttack = false;
                                                                int roll;
                                                                if ((roll = randomInRange(0, 100)) > 0 && roll < 20) {
                                                                    GameMidlet.enemySpot = 0;
                                                                    continue;
                                                                }
                                                                if (roll > 0 && roll < 50) {
                                                                    strongAttack = true;
                                                                    GameMidlet.enemySpot = 2;
                                                                    continue;
                                                                }
                                                                if (roll > 0 && roll < 80) {
                                                                    GameMidlet.enemySpot = 3;
                                                                    continue;
                                                                }
                                                                if (roll > 0 && roll <= 100) {
                                                                    GameMidlet.enemySpot = 1;
                                                                }
                                                            }
                                                            sceneTimer = attackDelays[enemyType];
                                                            hitMarkerShown = false;
                                                            updateHover();
                                                        }
                                                        if (attackTimer < 0 && !enemyStunned && !bonusWindowOpen) {
                                                            enemyState = getWindupFrame();
                                                            spriteTimers[enemyState] = unitSprites[enemyState].frameAt(0);
                                                            attackTimer = attackDelays[enemyType];
                                                        }
                                                        // Type 4 position is taken from per-state offsets
                                                        // indexed by enemyState, so the state must be below
                                                        // 16.
                                                        enemyX = scene4X[enemyState];
                                                        enemyY = scene4Y[enemyState];
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                }
                // During play the break above leaves the switch, so the banner, item and vibration
                // updates below run. This return is reached only once lastFoldBoolean is set, and
                // it skips them.
                return;
            default:
                break;
        }
        // Transition and overlay animations advance only while the pause menu is closed and one of
        // them is both active and ready.
        if (!pauseMenuOpen && (bgActive || overlayVisible) && (bgLoaded || overlayLoaded)) {
            if (bgActive) {
                bgFrame = bgTileSprite.advance(bgFrame, frameDelta);
                // Transition phases run 1 to 2 to 3 to 0, one step per frame. Phase 0 clears
                // bgActive and sets bgDone, which the play screens poll before they go
                // on.
                switch (bgState) {
                    case 0:
                        bgActive = false;
                        bgDone = true;
                        break;
                    case 1:
                        bgState = 2;
                        break;
                    case 2:
                        // Phase 2 holds the transition for bgHoldTime milliseconds when bgHoldEnabled
                        // is set. The boss that changes spots sets a hold of 2000.
                        if (bgHoldEnabled && bgHoldTime > 0) {
                            bgHoldTime -= frameDelta;
                            break;
                        }
                        bgState = 3;
                        break;
                    case 3:
                        bgState = 0;
                        break;
                    default:
                        break;
                }
            }
            if (overlayVisible && Sprite.status(overlayFrame = overlayAnim.advance(overlayFrame, frameDelta)) == 0) {
                overlayVisible = false;
            }
        }
        // A queued reload runs only after reloadDelay has counted below zero, and only if the
        // active slot's ammoTotals entry is not negative.
        if (reloadQueued && (reloadDelay -= frameDelta) < 0) {
            reloadQueued = false;
            if (ammoTotals[activeSlot] >= 0) {
                reloadSlot(activeSlot);
            }
        }
        // vibration patterns
        if (GameCanvas.isVibrationEnabled() && vibrationPattern != -1) {
            if (vibrationStepTimer >= 0) {
                vibrationStepTimer -= frameDelta;
            }
            if (vibrationDuration >= 0) {
                vibrationDuration -= frameDelta;
            }
            switch (vibrationPattern) {
                // Pattern 0 is one 500 ms pulse, done once its 500 ms timer has run out.
                case 0:
                    if (vibrationStep == 0) {
                        GameCanvas.vibrate(500);
                        vibrationStepTimer = 500;
                        vibrationStep++;
                    }
                    if (vibrationStepTimer < 0) {
                        break;
                    }
                    return;
                case 1:
                    // Pattern 1 gives three 100 ms pulses on even steps 0, 2 and 4, with 500 ms
                    // gaps on steps 1 and 3. Step 5 ends it.
                    if (vibrationStepTimer < 0) {
                        // On this branch the step is odd. Steps 1 and 3 set a 500 ms gap and
                        // advance to the next pulse; only step 5 falls through to end the pattern.
                        if (vibrationStep != 0 && vibrationStep != 2 && vibrationStep != 4) {
                            if (vibrationStep == 1 || vibrationStep == 3) {
                                vibrationStepTimer = 500;
                                vibrationStep++;
                            }
                            if (vibrationStep == 5) {
                                break;
                            }
                            return;
                        }
                        GameCanvas.vibrate(100);
                        vibrationStepTimer = 100;
                        vibrationStep++;
                        return;
                    }
                    return;
                case 2:
                    // Pattern 2 is one 2000 ms pulse.
                    if (vibrationStep == 0) {
                        GameCanvas.vibrate(2000);
                        vibrationStepTimer = 2000;
                        vibrationStep++;
                    }
                    if (vibrationStepTimer < 0) {
                        break;
                    }
                    return;
                case 3:
                    // Pattern 3 loops 100 ms on, 100 ms off, 200 ms on, 500 ms off until
                    // vibrationDuration reaches zero. Step 4 resets to step 0 and starts the next
                    // cycle.
                    if (vibrationDuration > 0) {
                        if (vibrationStepTimer < 0) {
                            switch (vibrationStep) {
                                case 0:
                                    GameCanvas.vibrate(100);
                                    vibrationStepTimer = 100;
                                    vibrationStep++;
                                    return;
                                case 1:
                                    vibrationStepTimer = 100;
                                    vibrationStep++;
                                    return;
                                case 2:
                                    GameCanvas.vibrate(200);
                                    vibrationStepTimer = 200;
                                    vibrationStep++;
                                    return;
                                case 3:
                                    vibrationStepTimer = 500;
                                    vibrationStep++;
                                    return;
                                case 4:
                                    vibrationStep = 0;
                                    break;
                                default:
                                    break;
                            }
                            return;
                        }
                        return;
                    }
                    break;
                default:
                    return;
            }
            // Reached only when a pattern has finished; -1 stops further vibration updates.
            vibrationPattern = -1;
        }
    }

    private static void resetProgress() {
    }

    private static void enableSound(boolean enabled) {
        GameCanvas.setMusicEnabled(enabled);
    }

    private static void enableMusic(boolean enabled) {
        GameCanvas.setMusicEnabled(enabled);
        if (!enabled) {
            loopPending = false;
        }
    }

    // Key 3 uses a held health item: item 6 adds to the health, item 114 fills it.
    private static void useHealItem() {
        addHealth();
        showMessageAt(stringTable[GameData.itemNameIndex[6]], 6);
    }

    private static void useFullHealItem() {
        fillHealth();
        showMessageAt(stringTable[GameData.itemNameIndex[114]], 114);
    }

    private static void endPhase(boolean ended) {
        enemyStunned = false;
        bonusWindowOpen = false;
        weakPoint = -1;
        bonusWindowTimer = 0;
    }

    private static void onPlayerHit() {
        flashTimer = 1000;
        loadOverlay();
        startVibration(0);
    }

    private static void setPlayerPose(int pose) {
    }

    private static Sprite bounceAnimator;

    private static int fourthLoaded;

    private static int ammoCount;

    private static int bonusPoints;

    private static boolean introRunning2 = true;

    private static int dropStage;

    private static FrameSet unitFrames;

    private static FrameSet enemySheet;

    private static FrameSet frameImage;

    private static int enemyOffsetY;

    private static int flashTimer;

    private static int hitMarkerPoint;

    private static int effectOffset;

    private static int impactX;

    private static int impactY;

    private static int[] scene3ExtraX = new int[2];

    private static int[] scene3ExtraY = new int[2];

    private static FrameSet firstPuzzleSheet;

    private static FrameSet secondPuzzleSheet;

    private static FrameSet thirdPuzzleSheet;

    private static FrameSet progressBarSheet;

    private static Sprite hourHandSprite;

    private static int hourHandFrame;

    private static Sprite minuteHandSprite;

    private static int minuteHandFrame;

    private static Sprite clockFaceSprite;

    private static Sprite codeBoxSprite;

    private static Sprite keypadSprite;

    private static Sprite placementBoardSprite;

    private static Sprite item71Sprite;

    private static Sprite item68Sprite;

    private static Sprite item69Sprite;

    private static Sprite item70Sprite;

    private static Sprite jug3Sprite;

    private static int jug3Frame;

    private static Sprite jug5Sprite;

    private static int jug5Frame;

    private static Sprite jug8Sprite;

    private static int jug8Frame;

    private static Sprite checkButtonSprite;

    private static Sprite jug8Highlight;

    private static Sprite jug5Highlight;

    private static Sprite jug3Highlight;

    private static int digitRowX;

    private static int digitRowY;

    private static int digitCellWidth;

    private static int panelX;

    private static int panelY;

    private static int progressBarX;

    private static int progressBarY;

    private static int[] slotDepth = new int[3];

    private static int puzzleCommand;

    private static int codeBoxY;

    private static int codeBoxX;

    private static int keypadY;

    private static int keypadX;

    private static boolean codeEntryEmpty;

    private static int pendingDigit = -1;

    private static String codeDigit3 = "_";

    private static String codeDigit2 = "_";

    private static String codeDigit1 = "_";

    private static int digitSlot = 3;

    private static boolean codeRejected;

    private static int hoveredRegion = -1;

    private static boolean isActionPending = false;

    private static boolean jugInputStarted = false;

    private static int jug8Amount = 8;

    private static int jug5Amount = 0;

    private static int jug3Amount = 0;

    private static int selectedJug = -1;

    private static int jug3X;

    private static int jug3Y;

    private static int jug5X;

    private static int jug5Y;

    private static int jug8X;

    private static int jug8Y;

    private static int checkButtonX;

    private static int checkButtonY;

    public static boolean itemBarRequested = false;

    private static int hitTarget = -1;

    public static int droppedItem = -2;

    private static boolean checkAllowed = false;

    private static boolean item69Placed = false;

    private static boolean item70Placed = false;

    public static boolean item71Placed = false;

    public static boolean item68Placed = false;

    private static boolean item69OnTarget = false;

    private static boolean item71OnTarget = false;

    private static boolean item68OnTarget = false;

    private static boolean item70OnTarget = false;

    private static int item69Spot = -1;

    private static int item70Spot = -1;

    private static int item68Spot = -1;

    private static int item71Spot = -1;

    private static boolean target71Filled = false;

    private static boolean target68Filled = false;

    private static boolean target69Filled = false;

    private static boolean target70Filled = false;

    private static int clockX;

    private static int button1X;

    private static int buttonRowY;

    private static int button2X;

    private static int button2Y;

    private static boolean isInfoShown;

    private static boolean levelTextOnBlack = false;

    private static boolean mapVisible;

    private static Random random = new Random();

    private static String[] stringTable = null;

    public static int screenWidth;

    public static int screenHeight;

    private static int centerX;

    private static int centerY;

    /**
     * Entry point for per-frame drawing: draws the frame for the current game state, screen and
     * sub-state. All screen, menu and puzzle state lives in static fields, so there is only one
     * game state per process.
     */
    protected final void paint() {
        // Clears the whole screen to black first, so any branch that returns early still leaves a
        // cleared frame.
        setPaintColor(0);
        GameCanvas.graphics.fillRect(0, 0, screenWidth, screenHeight);
        // Shake offsets stay 0 unless case 7 sets them. Each translate by them is undone later in
        // the same frame, so the offset never carries into the next frame.
        int shakeX = 0, shakeY = 0;
        inputLocked = false;
        // Locks only when checkOrientation is on and the screen is wider than tall while
        // requireLandscape is set, or taller than wide while requirePortrait is set.
        if (DeviceConfig.checkOrientation
                && ((DeviceConfig.requireLandscape && GameCanvas.screenWidth > GameCanvas.screenHeight)
                || (DeviceConfig.requirePortrait && GameCanvas.screenWidth < GameCanvas.screenHeight))) {
            inputLocked = true;
        }
        // The literal multilingual message is used only in state 3. It is drawn in six rows at 1/7
        // to 6/7 of the height, so no string table is needed to show it.
        if (inputLocked && gameState == 3) {
            drawStrings(wrapText("Please switch to normal mode.", screenWidth), 0, 0, screenWidth / 2, screenHeight / 7, 3);
            drawStrings(wrapText("Passez en mode normal.", screenWidth), 0, 0, screenWidth / 2, screenHeight * 2 / 7, 3);
            drawStrings(wrapText("Cambia al modo normal.", screenWidth), 0, 0, screenWidth / 2, screenHeight * 3 / 7, 3);
            drawStrings(wrapText("Passa alla modalità normale.", screenWidth), 0, 0, screenWidth / 2, screenHeight * 4 / 7, 3);
            drawStrings(wrapText("Wechsle bitte in den Normal-Modus.", screenWidth), 0, 0, screenWidth / 2, screenHeight * 5 / 7, 3);
            drawStrings(wrapText("Mude para o modo normal.", screenWidth), 0, 0, screenWidth / 2, screenHeight * 6 / 7, 3);
            return;
        } else if (inputLocked && gameState >= 3) {
            drawStrings(wrapText(stringTable[564], screenWidth), 0, 0, screenWidth / 2, screenHeight / 2, 3);
            return;
        } else
            switch (gameState) {
                // States 0 to 2 only advance and draw the splash (logo) animation.
                case 0:
                case 1:
                case 2:
                    // The frame index is stepped by the elapsed frameDelta before drawing, so the
                    // animation speed follows time, not frame rate.
                    splashFrame = splashSprite.advance(splashFrame, frameDelta);
                    splashSprite.drawFrame(splashFrame, splashImage, splashX, splashY, 0);
                    break;

                case 3:
                case 4:
                case 5:
                case 6:
                    paintScreen();
                    break;

                case 7:
                    // While shakeTimer counts down, every frame gets a random shake. nextInt() %
                    // 3 can be negative, so each offset is in the range -2..2.
                    if (shakeTimer > 0) {
                        shakeX = random.nextInt() % 3;
                        shakeY = random.nextInt() % 3;
                        // updateHover() is called once, on the frame where the timer first drops
                        // to zero or below. After that the outer check is false, and the shake
                        // stops because the offsets stay 0.
                        if ((shakeTimer -= frameDelta) <= 0) updateHover();
                    }
                    switch (gameStage) {

                        case 0:

                            // The shake applies only to the level layer. Overlays drawn afterwards
                            // are not shifted. The same pauseMenuOpen test guards both translate
                            // calls, which keeps them balanced.
                            if (!pauseMenuOpen) GameCanvas.graphics.translate(shakeX, shakeY);
                            drawLevel();
                            if (!pauseMenuOpen) GameCanvas.graphics.translate(-shakeX, -shakeY);

                            // Overlays take priority in this order: pause menu, info prompt, area
                            // map, item bar. Only the first one that is up is drawn; the plain HUD
                            // (paintGame) is drawn with the pause menu, with the prompt, or when
                            // none is up.
                            if (pauseMenuOpen) {
                                drawPanel();
                                paintGame();
                            } else if (isInfoShown) {
                                drawPrompt();
                                paintGame();
                            } else if (mapVisible) {
                                drawAreaMap();
                                paintLabels();
                            } else {
                                // While the item bar is open it is drawn over the view in place of
                                // the HUD (paintGame), with only the soft-key labels
                                // (drawItemBarLabels) on top.
                                if (Device.isBarOpen()) {
                                    Device.drawOverlay();
                                    drawItemBarLabels();
                                } else paintGame();
                            }
                            // Level text started by showLevelTextOnBlack is drawn last, on a full
                            // black fill, so it covers everything drawn earlier in the frame.
                            if (levelTextOnBlack) {
                                GameCanvas.graphics.setColor(0);
                                GameCanvas.graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                                drawPrompt();
                                paintLabels();
                            }
                            break;

                        case 1:
                            if (!pauseMenuOpen) GameCanvas.graphics.translate(shakeX, shakeY);
                            drawCorridorView();
                            if (!pauseMenuOpen) GameCanvas.graphics.translate(-shakeX, -shakeY);

                            if (pauseMenuOpen) {
                                drawPanel();
                                paintGame();
                            } else if (isInfoShown) {
                                drawPrompt();
                                paintGame();
                            } else if (mapVisible) {
                                drawAreaMap();
                                paintLabels();
                            } else {
                                if (Device.isBarOpen()) {
                                    Device.drawOverlay();
                                    drawItemBarLabels();
                                } else {
                                    // Draws a stacked button group above the bottom bar, bottom to
                                    // top: frame 6, then frames 4 and 5 side by side, then frame 2
                                    // only when canMoveForward is set.
                                    if (movementControlsShown) {
                                        // By default the group sits on the bottom bar. On screens
                                        // taller than 220 it is anchored at playAreaTop + 220
                                        // instead, which keeps it beside the 220-pixel play area.
                                        int topY = screenHeight - bottomBarHeight - pointerImage.getFrameHeight(6);
                                        if (220 < screenHeight) {
                                            topY = playAreaTop + 220 - pointerImage.getFrameHeight(6);
                                        }
                                        pointerImage.drawFrame(6, (screenWidth - pointerImage.getFrameWidth(6)) / 2, topY);
                                        int midY = topY - pointerImage.getFrameHeight(4);
                                        // Places frames 4 and 5 a quarter of frame 4's width
                                        // either side of centre. For a 40-pixel-wide frame this
                                        // puts them at centre-50 and centre+10.
                                        pointerImage.drawFrame(4, screenWidth / 2 - pointerImage.getFrameWidth(4) * 5 / 4, midY);
                                        pointerImage.drawFrame(5, screenWidth / 2 + pointerImage.getFrameWidth(4) / 4, midY);
                                        if (canMoveForward) {
                                            pointerImage.drawFrame(2, (screenWidth - pointerImage.getFrameWidth(2)) / 2, midY - pointerImage.getFrameHeight(2));
                                        }
                                    }
                                    paintGame();
                                }
                            }
                            if (levelTextOnBlack) {
                                GameCanvas.graphics.setColor(0);
                                GameCanvas.graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                                drawPrompt();
                                paintLabels();
                            }
                            break;
                        case 3:

                            if (!pauseMenuOpen) GameCanvas.graphics.translate(shakeX, shakeY);
                            GameCanvas.graphics.setColor(0);
                            GameCanvas.graphics.fillRect(0, 0, screenWidth, screenHeight);
                            // currentPuzzle selects which mini-puzzle this sub-state draws. Values
                            // other than 1 to 6 draw nothing but the black background.
                            switch (currentPuzzle) {
                                case 1: {
                                    firstPuzzleSheet.drawFrame(0, panelX, panelY);
                                    // The second panel appears only once codeCheckTime is
                                    // positive. codeCorrect then chooses which of the two panels is
                                    // drawn, and at which offset.
                                    if (codeCheckTime > 0) {
                                        if (codeCorrect) {
                                            secondPuzzleSheet.drawFrame(0, panelX + 30, panelY + 108);
                                        } else {
                                            thirdPuzzleSheet.drawFrame(0, panelX + 56, panelY + 108);
                                        }
                                    }
                                    progressBarSheet.drawFrame(0, progressBarX, progressBarY);
                                    selectFont(3);
                                    int drawX = digitRowX;
                                    // Digit row. The first enteredCount entries are drawn as typed:
                                    // 0-9 as digits, 10 as "*", anything above 10 as "#". The
                                    // remaining entries up to enteredCode.length are shown as
                                    // "_". Each cell is digitCellWidth pixels further right.
                                    for (int slot = 0; slot < enteredCount; slot++) {
                                        if (enteredCode[slot] < 10) {
                                            drawString(String.valueOf(enteredCode[slot]), drawX, digitRowY, 0);
                                        } else if (enteredCode[slot] == 10) {
                                            drawString("*", drawX, digitRowY, 0);
                                        } else drawString("#", drawX, digitRowY, 0);
                                        drawX += digitCellWidth;
                                    }
                                    for (int idx = enteredCount; idx < enteredCode.length; idx++) {
                                        drawString("_", drawX, digitRowY, 0);
                                        drawX += digitCellWidth;
                                    }
                                    break;
                                }
                                case 2: {
                                    // Painter's order. slotDepth gives each of the three slots a
                                    // depth from 0 to 2, and the slot with depth 0 is drawn first.
                                    // A slot whose depth is outside 0..2 is never drawn.
                                    for (int order = 0; order <= 2; order++)
                                        for (int slot = 0; slot <= 2; slot++)
                                            if (slotDepth[slot] == order) {
                                                // The red highlight is drawn just before its own
                                                // slot, so slots drawn later can cover it. It
                                                // extends 2 pixels on every side.
                                                if (selectedSlot == slot) {
                                                    GameCanvas.graphics.setColor(0xff0000);
                                                    GameCanvas.graphics.fillRect(slotX[slot] - 2, slotY[slot] - 2, slotWidth[slot] + 4, slotHeight[slot] + 4);
                                                }
                                                // Slot 2 takes its frame from secondPuzzleSheet. Slots 0
                                                // and 1 use firstPuzzleSheet.
                                                if (slot == 2) secondPuzzleSheet.drawFrame(slotFrame[slot], slotX[slot], slotY[slot]);
                                                else firstPuzzleSheet.drawFrame(slotFrame[slot], slotX[slot], slotY[slot]);
                                            }

                                    break;
                                }
                                case 3: {
                                    clockFaceSprite.drawFrame(0, firstPuzzleSheet, clockX, clockY, 0);
                                    secondPuzzleSheet.drawFrame(0, button1X, buttonRowY);
                                    secondPuzzleSheet.drawFrame(1, button2X, button2Y);
                                    // The two dial sprites are placed relative to the screen
                                    // centre, not to the board position.
                                    minuteHandSprite.drawFrame(minuteHandFrame, thirdPuzzleSheet, centerX - 5, centerY - 32, 0);
                                    hourHandSprite.drawFrame(hourHandFrame, thirdPuzzleSheet, centerX - 2, centerY - 23, 0);
                                    break;
                                }
                                case 4: {
                                    if (defeatDialogShown) {
                                        drawPanel();
                                        paintLabels();
                                        break;
                                    }
                                    GameCanvas.graphics.setColor(0x222222);
                                    GameCanvas.graphics.fillRect(0, 0, screenWidth, screenHeight);

                                    codeBoxSprite.drawFrame(0, firstPuzzleSheet, codeBoxX, codeBoxY, 0);
                                    keypadSprite.drawFrame(0, thirdPuzzleSheet, keypadX, keypadY, 0);
                                    // Code entry. A digit typed since the last frame is consumed
                                    // here. Slots fill in the order 3, 2, 1 and then wrap back to
                                    // 3. Slot 3 writes codeDigit1, slot 2 writes codeDigit2, and
                                    // slot 1 writes codeDigit3. The string is drawn as codeDigit1
                                    // codeDigit2 codeDigit3, so the digits appear left to right in
                                    // the order typed.
                                    if (pendingDigit != -1) {
                                        switch (digitSlot) {
                                            case 1: {
                                                codeDigit3 = String.valueOf(pendingDigit);
                                                digitSlot = 3;
                                                pendingDigit = -1;
                                                break;
                                            }
                                            case 2: {
                                                codeDigit2 = String.valueOf(pendingDigit);
                                                digitSlot = 1;
                                                pendingDigit = -1;
                                                break;
                                            }
                                            case 3: {
                                                codeDigit1 = String.valueOf(pendingDigit);
                                                digitSlot = 2;
                                                pendingDigit = -1;
                                                break;
                                            }
                                        }
                                    }
                                    selectFont(3);
                                    // The three digits are drawn 46 pixels right of and 3 pixels
                                    // below the entry panel.
                                    drawString(codeDigit1 + " " + codeDigit2 + " " + codeDigit3, codeBoxX + 46, codeBoxY + 3, 0);

                                    // puzzleCommand 4 means submit. The code is accepted only when
                                    // the display reads "0 0 1". Any other entry, including a
                                    // partial one with "_" left in it, costs 25 through
                                    // setHealth and starts the checking sequence.
                                    if (puzzleCommand == 4) {
                                        if (codeDigit3.equals("1") && codeDigit2.equals("0") && codeDigit1.equals("0")) {
                                            // digitSlot becomes -1, which matches no case above,
                                            // so no further digits are taken after success.
                                            digitSlot = -1;
                                            finishPuzzle();
                                            break;
                                        } else {
                                            setHealth(playerHealth - 25);
                                            flashTimer = 1000;
                                            codeRejected = true;
                                        }
                                    } else if (puzzleCommand == 5) {
                                        digitSlot = 3;
                                        codeDigit3 = "_";
                                        codeDigit2 = "_";
                                        codeDigit1 = "_";
                                        puzzleCommand = -1;
                                    }

                                    // codeRejected is never cleared in this method. Once it is
                                    // set, the shake timer and the flash are restarted, and the
                                    // overlay and abort are requested again, on every frame this
                                    // screen is drawn.
                                    if (codeRejected) {
                                        shakeTimer = 2000;
                                        flashTimer = 1000;
                                        flashScreen();
                                        dropStage = 1;
                                        setBusy(false);
                                        loadOverlay();
                                        abortPuzzle();
                                        break;
                                    }
                                    // The soft keys depend on whether all three digits are empty. A
                                    // partly filled code already shows (5, 14). While
                                    // defeatDialogShown is set, they are not set again.
                                    if (codeDigit3.equals("_") && codeDigit2.equals("_") && codeDigit1.equals("_")) {
                                        setSoftKeys(20, 9);
                                        codeEntryEmpty = true;
                                    } else {
                                        if (!defeatDialogShown) {
                                            setSoftKeys(5, 14);
                                            codeEntryEmpty = false;
                                        }
                                    }
                                    break;
                                }
                                // Jug puzzle. jug8Amount, jug5Amount and jug3Amount are the three
                                // contents, shown by jug8Sprite, jug5Sprite and jug3Sprite. The
                                // limits used below are 5 for jug5Amount and 3 for jug3Amount. The
                                // starting values 8, 0 and 0 suggest a total of 8. Pressing select
                                // on the check button (region 4) while a jug holding exactly 4 is
                                // selected calls finishPuzzle(); a pour never fills a jug past its
                                // limit, so the 3 jug never holds 4.
                                case 5: {
                                    drawCorridorView();
                                    updateHover();
                                    // The frame for each gauge is derived from its current amount
                                    // before drawing, so the picture always matches the value as
                                    // it stood at the start of the frame.
                                    jug8Frame = jug8Sprite.frameAt(jug8Amount);
                                    jug5Frame = jug5Sprite.frameAt(jug5Amount);
                                    jug3Frame = jug3Sprite.frameAt(jug3Amount);
                                    jug3Sprite.drawFrame(jug3Frame, firstPuzzleSheet, jug3X, jug3Y, 0);
                                    jug5Sprite.drawFrame(jug5Frame, firstPuzzleSheet, jug5X, jug5Y, 0);
                                    checkButtonSprite.drawFrame(0, firstPuzzleSheet, checkButtonX, checkButtonY, 0);
                                    jug8Sprite.drawFrame(jug8Frame, firstPuzzleSheet, jug8X, jug8Y, 0);
                                    // selectedJug is the selected source: 1 is jug8Amount, 2 is
                                    // jug5Amount, 3 is jug3Amount. While a source is selected, the
                                    // next select press picks the target from hoveredRegion. These
                                    // blocks run before the hoveredRegion switch below, so a press
                                    // used for a pour has already cleared isActionPending when that
                                    // switch runs.
                                    if (jugInputStarted && selectedJug == 1) {
                                        jug8Highlight.drawFrame(0, firstPuzzleSheet, jug8X, jug8Y, 0);
                                        if (isActionPending) {
                                            switch (hoveredRegion) {
                                                case 2: {
                                                    // Pouring jug8Amount into jug5Amount fills jug5Amount up
                                                    // to 5 and leaves the rest. For example, 8 and 0
                                                    // become 3 and 5, and 2 and 1 become 0 and 3.
                                                    if (jug8Amount + jug5Amount > 5) {
                                                        jug8Amount = jug8Amount + jug5Amount - 5;
                                                        jug5Amount = 5;
                                                    } else {
                                                        jug5Amount += jug8Amount;
                                                        jug8Amount = 0;
                                                    }
                                                    isActionPending = false;
                                                    selectedJug = -1;
                                                    break;
                                                }
                                                case 3: {
                                                    if (jug3Amount >= 3) {
                                                        jug3Amount = 3;
                                                        break;
                                                    }
                                                    if (jug8Amount + jug3Amount > 3) {
                                                        jug8Amount = jug8Amount + jug3Amount - 3;
                                                        jug3Amount = 3;
                                                    } else {
                                                        jug3Amount += jug8Amount;
                                                        jug8Amount = 0;
                                                    }
                                                    isActionPending = false;
                                                    selectedJug = -1;
                                                    break;
                                                }
                                                case 4:
                                                    // The check button (region 4) tests whether the
                                                    // selected jug holds exactly 4, and always
                                                    // drops the selection.
                                                    if (jug8Amount == 4) {
                                                        finishPuzzle();
                                                    }
                                                    selectedJug = -1;
                                                    isActionPending = false;
                                                    break;
                                            }
                                        }
                                    }
                                    if (jugInputStarted && selectedJug == 2) {
                                        jug5Highlight.drawFrame(0, firstPuzzleSheet, jug5X, jug5Y, 0);
                                        if (isActionPending) {
                                            switch (hoveredRegion) {
                                                case 1: {
                                                    // Pouring into jug8Amount is skipped when it already
                                                    // holds 8. In that case the selection and the
                                                    // pending key are both kept.
                                                    if (jug8Amount != 8) {
                                                        jug8Amount += jug5Amount;
                                                        jug5Amount = 0;
                                                        isActionPending = false;
                                                        selectedJug = -1;
                                                    }
                                                    break;
                                                }
                                                case 3: {
                                                    // A full jug3Amount (3) cancels the pour, and
                                                    // hoveredRegion is reset so the region switch
                                                    // below does nothing this frame.
                                                    if (jug3Amount == 3) {
                                                        isActionPending = false;
                                                        selectedJug = -1;
                                                        hoveredRegion = -1;
                                                        break;
                                                    }
                                                    // Pouring jug5Amount into jug3Amount. For jug5Amount
                                                    // 5 and jug3Amount 1, the result is jug5Amount 3
                                                    // and jug3Amount 3.
                                                    if (jug5Amount + jug3Amount > 3) {
                                                        jug5Amount -= 3 - jug3Amount;
                                                        jug3Amount = 3;
                                                    } else {
                                                        jug3Amount += jug5Amount;
                                                        jug5Amount = 0;
                                                    }
                                                    isActionPending = false;
                                                    selectedJug = -1;
                                                    break;
                                                }
                                                case 4: {
                                                    if (jug5Amount == 4) {
                                                        finishPuzzle();
                                                    }
                                                    selectedJug = -1;
                                                    isActionPending = false;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    if (jugInputStarted && selectedJug == 3) {
                                        jug3Highlight.drawFrame(0, firstPuzzleSheet, jug3X, jug3Y, 0);
                                        if (isActionPending) {
                                            switch (hoveredRegion) {
                                                case 1: {
                                                    if (jug8Amount != 8) {
                                                        jug8Amount += jug3Amount;
                                                        jug3Amount = 0;
                                                        isActionPending = false;
                                                        selectedJug = -1;
                                                    }
                                                    break;
                                                }
                                                case 2: {
                                                    // A full jug5Amount (5) cancels the pour, in the same
                                                    // way as the full jug3Amount case above.
                                                    if (jug5Amount == 5) {
                                                        isActionPending = false;
                                                        selectedJug = -1;
                                                        hoveredRegion = -1;
                                                        break;
                                                    }
                                                    // Pouring jug3Amount into jug5Amount caps jug5Amount
                                                    // at 5. For jug3Amount 3 and jug5Amount 4, the
                                                    // result is jug3Amount 2 and jug5Amount 5.
                                                    if (jug5Amount + jug3Amount > 5) {
                                                        jug3Amount = jug5Amount + jug3Amount - 5;
                                                        jug5Amount = 5;
                                                    } else {
                                                        jug5Amount += jug3Amount;
                                                        jug3Amount = 0;
                                                    }
                                                    isActionPending = false;
                                                    selectedJug = -1;
                                                    break;
                                                }
                                                case 4: {
                                                    if (jug3Amount == 4) {
                                                        finishPuzzle();
                                                    }
                                                    selectedJug = -1;
                                                    isActionPending = false;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    // A select press over jug region 1 to 3 toggles source
                                    // selection. With nothing selected it selects that jug; with a
                                    // jug selected and no pour done, it drops the selection. Region
                                    // 4 (the check button) only consumes the pending press here.
                                    switch (hoveredRegion) {
                                        case 1: {
                                            if (isActionPending) {
                                                if (selectedJug >= 0) {
                                                    selectedJug = -1;
                                                    isActionPending = false;
                                                } else {
                                                    selectedJug = 1;
                                                    isActionPending = false;
                                                }
                                            }
                                            break;
                                        }
                                        case 2: {
                                            if (isActionPending) {
                                                if (selectedJug >= 0) {
                                                    selectedJug = -1;
                                                    isActionPending = false;
                                                } else {
                                                    selectedJug = 2;
                                                    isActionPending = false;
                                                }
                                            }
                                            break;
                                        }
                                        case 3: {
                                            if (isActionPending) {
                                                if (selectedJug >= 0) {
                                                    selectedJug = -1;
                                                    isActionPending = false;
                                                } else {
                                                    selectedJug = 3;
                                                    isActionPending = false;
                                                }
                                            }
                                            break;
                                        }
                                        case 4: {
                                            if (isActionPending) {
                                                isActionPending = false;
                                            }
                                            break;
                                        }
                                    }
                                    break;
                                }
                                case 6: {
                                    GameCanvas.graphics.setColor(0x2A0F05);
                                    GameCanvas.graphics.fillRect(0, 0, screenWidth, screenHeight);
                                    // Placement puzzle. Targets 68 to 71 each have a fixed screen
                                    // position. Every second sprite of a pair is drawn 2 pixels
                                    // left of the first, so the two appear offset.
                                    placementBoardSprite.drawFrame(0, secondPuzzleSheet, 0, 0, 0);
                                    // introRunning2 follows the item bar on every frame. It is
                                    // false exactly while the item bar is open.
                                    if (Device.isBarOpen()) {
                                        introRunning2 = false;
                                    } else {
                                        introRunning2 = true;
                                    }
                                    if (item69Placed) {
                                        switch (item69Spot) {
                                            case 68: {
                                                item69Sprite.drawFrame(0, thirdPuzzleSheet, 131, 107, 0);
                                                break;
                                            }
                                            case 69: {
                                                item69Sprite.drawFrame(0, thirdPuzzleSheet, 84, 61, 0);
                                                break;
                                            }
                                            case 70: {
                                                item69Sprite.drawFrame(0, thirdPuzzleSheet, 84, 151, 0);
                                                break;
                                            }
                                            case 71: {
                                                item69Sprite.drawFrame(0, thirdPuzzleSheet, 31, 107, 0);
                                                break;
                                            }
                                        }
                                    }
                                    if (item70Placed) {
                                        switch (item70Spot) {
                                            case 68: {
                                                item70Sprite.drawFrame(0, thirdPuzzleSheet, 129, 107, 0);
                                                break;
                                            }
                                            case 69: {
                                                item70Sprite.drawFrame(0, thirdPuzzleSheet, 82, 61, 0);
                                                break;
                                            }
                                            case 70: {
                                                item70Sprite.drawFrame(0, thirdPuzzleSheet, 82, 151, 0);
                                                break;
                                            }
                                            case 71: {
                                                item70Sprite.drawFrame(0, thirdPuzzleSheet, 29, 107, 0);
                                                break;
                                            }
                                        }
                                    }
                                    if (item71Placed) {
                                        switch (item71Spot) {
                                            case 68: {
                                                item71Sprite.drawFrame(0, thirdPuzzleSheet, 131, 107, 0);
                                                break;
                                            }
                                            case 69: {
                                                item71Sprite.drawFrame(0, thirdPuzzleSheet, 84, 61, 0);
                                                break;
                                            }
                                            case 70: {
                                                item71Sprite.drawFrame(0, thirdPuzzleSheet, 84, 151, 0);
                                                break;
                                            }
                                            case 71: {
                                                item71Sprite.drawFrame(0, thirdPuzzleSheet, 31, 107, 0);
                                                break;
                                            }
                                        }
                                    }
                                    if (item68Placed) {
                                        switch (item68Spot) {
                                            case 68: {
                                                item68Sprite.drawFrame(0, thirdPuzzleSheet, 129, 107, 0);
                                                break;
                                            }
                                            case 69: {
                                                item68Sprite.drawFrame(0, thirdPuzzleSheet, 82, 61, 0);
                                                break;
                                            }
                                            case 70: {
                                                item68Sprite.drawFrame(0, thirdPuzzleSheet, 82, 151, 0);
                                                break;
                                            }
                                            case 71: {
                                                item68Sprite.drawFrame(0, thirdPuzzleSheet, 29, 107, 0);
                                                break;
                                            }
                                        }
                                    }

                                    // droppedItem > 0 marks a drop in progress. Whichever target is
                                    // under it is recorded as hit, even if the dropped item
                                    // belongs elsewhere.
                                    if (droppedItem > 0) {
                                        switch (hitTarget) {
                                            case 68: {
                                                target68Filled = true;
                                                break;
                                            }
                                            case 69: {
                                                target69Filled = true;
                                                break;
                                            }
                                            case 70: {
                                                target70Filled = true;
                                                break;
                                            }
                                            case 71: {
                                                target71Filled = true;
                                                break;
                                            }
                                        }
                                    }
                                    // Dropping item 68, 69, 70 or 71 places it on hitTarget. The
                                    // matching step counts as done only when the item lands on its
                                    // own number. A step is never cleared again here, even if the
                                    // item is later moved.
                                    switch (droppedItem) {
                                        case 68: {
                                            if (hitTarget == 68) {
                                                item68OnTarget = true;
                                            }
                                            item68Placed = true;
                                            item68Spot = hitTarget;
                                            // droppedItem returns to -2 and hitTarget to -1, so each
                                            // drop is processed only once. Both values must be set
                                            // again before the next drop.
                                            droppedItem = -2;
                                            hitTarget = -1;
                                            itemBarRequested = false;
                                            Device.removeItem(68);
                                            updateHover();
                                            break;
                                        }
                                        case 69: {
                                            if (hitTarget == 69) {
                                                item69OnTarget = true;
                                            }
                                            item69Placed = true;
                                            item69Spot = hitTarget;
                                            droppedItem = -2;
                                            hitTarget = -1;
                                            itemBarRequested = false;
                                            Device.removeItem(69);
                                            updateHover();
                                            break;
                                        }
                                        case 70: {
                                            if (hitTarget == 70) {
                                                item70OnTarget = true;
                                            }
                                            item70Placed = true;
                                            item70Spot = hitTarget;
                                            droppedItem = -2;
                                            hitTarget = -1;
                                            itemBarRequested = false;
                                            Device.removeItem(70);
                                            updateHover();
                                            break;
                                        }
                                        case 71: {
                                            if (hitTarget == 71) {
                                                item71OnTarget = true;
                                            }
                                            item71Placed = true;
                                            item71Spot = hitTarget;
                                            droppedItem = -2;
                                            hitTarget = -1;
                                            itemBarRequested = false;
                                            Device.removeItem(71);
                                            updateHover();
                                            break;
                                        }
                                    }
                                    // checkAllowed is true only when the last frame set soft keys (5, 9),
                                    // that is, when cursorMode was not 1. With checkAllowed set,
                                    // puzzleCommand 4 checks the answer: all four items on their own
                                    // targets finish the screen, and anything else aborts it.
                                    if (checkAllowed && puzzleCommand == 4) {
                                        if (item71OnTarget && item70OnTarget && item68OnTarget && item69OnTarget) {
                                            finishPuzzle();
                                        } else {
                                            abortPuzzle();
                                        }
                                    } else {
                                        if (puzzleMessageShown) {
                                            setSoftKeys(20, 15);
                                        } else {
                                            if (cursorMode == 1) {
                                                setSoftKeys(0, 9);
                                                checkAllowed = false;
                                            } else {
                                                setSoftKeys(5, 9);
                                                checkAllowed = true;
                                            }
                                        }
                                    }

                                    break;
                                }
                            }
                            if (puzzleMessageShown) drawPanel();
                            // An open item bar is drawn over the puzzle, before the shared HUD is
                            // drawn.
                            if (Device.isBarOpen()) Device.drawOverlay();
                            // This undo must match the translate at the top of case 3.
                            // pauseMenuOpen is not changed between the two, so the guards agree.
                            if (!pauseMenuOpen) GameCanvas.graphics.translate(-shakeX, -shakeY);
                            if (pauseMenuOpen) {
                                drawPanel();
                                paintLabels();
                            } else if (puzzlePointerActive) paintGame();
                            else paintLabels();
                            if (levelTextOnBlack) {
                                GameCanvas.graphics.setColor(0);
                                GameCanvas.graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                                drawPrompt();
                                paintLabels();
                            }
                            break;
                        case 4: {

                            // This translate is guarded by both pauseMenuOpen and the item-bar
                            // check. The matching undo after the try uses the same test, so the
                            // two stay balanced only if neither flag changes while drawing.
                            if (!pauseMenuOpen && !Device.isBarOpen()) GameCanvas.graphics.translate(shakeX, shakeY);
                            // Any exception thrown while drawing units is caught and printed. The
                            // frame still goes on to restore the translation and draw the HUD, so
                            // one bad sprite index does not stop painting.
                            try {
                                if (defeatDialogShown) {
                                    drawPanel();
                                    paintLabels();
                                } else if (introBlinking) {
                                    // During the intro blink, nothing is drawn here on frames where
                                    // blinkPhase is on. On the other frames only the enemy is drawn
                                    // while introEnemyShown is set, and only the level or corridor
                                    // view while it is not, which produces the blink.
                                    if (!blinkPhase)
                                        if (introEnemyShown) {
                                            unitSprites[enemyState].drawFrame(spriteTimers[enemyState],
                                                    unitFrames, enemyX, enemyY, 0);
                                        } else {
                                            // An entered level whose event is type 4 for the
                                            // current world draws the level view; any other draws
                                            // the corridor view.
                                            if (LevelData.levelEvents[enteredLevel][0] == 4 && LevelData.levelEvents[enteredLevel][1] == currentWorld) {
                                                drawLevel();
                                            } else {
                                                drawCorridorView();
                                            }
                                        }
                                } else {
                                    if (LevelData.levelEvents[enteredLevel][0] == 4 && LevelData.levelEvents[enteredLevel][1] == currentWorld) {
                                        drawLevel();
                                    } else {
                                        drawCorridorView();
                                    }
                                    flashScreen();
                                    // In the strike state, the wind-up sprite is drawn at (enemyX,
                                    // enemyY) and the strike sprite 20 pixels below the screen
                                    // centre, from frameImage. Otherwise the current state's sprite
                                    // is drawn at (enemyX, enemyY).
                                    if (enemyState == getStrikeFrame()) {
                                        unitSprites[getWindupFrame()].drawFrame(spriteTimers[getWindupFrame()],
                                                unitFrames, enemyX, enemyY, 0);
                                        unitSprites[enemyState].drawFrame(spriteTimers[enemyState], frameImage, centerX, centerY + 20, 0);
                                    } else {
                                        unitSprites[enemyState].drawFrame(spriteTimers[enemyState],
                                                unitFrames, enemyX, enemyY, 0);
                                        if (hitMarkerShown) {
                                            hitMarkerSprite.drawFrame(hitMarkerFrame, frameImage, impactX, impactY, 0);
                                            // Four markers are drawn 15 pixels left, right, below
                                            // and above the weak point hit (hitMarkerPoint), at the
                                            // enemy position plus its offsets and hotspot.
                                            if (weakPointHit) {
                                                hitMarkerSprite.drawFrame(hitMarkerFrame, frameImage, enemyX + enemyOffsetX + getHotspotX(hitMarkerPoint) - 15, enemyY + enemyOffsetY + getHotspotY(hitMarkerPoint), 0);
                                                hitMarkerSprite.drawFrame(hitMarkerFrame, frameImage, enemyX + enemyOffsetX + getHotspotX(hitMarkerPoint) + 15, enemyY + enemyOffsetY + getHotspotY(hitMarkerPoint), 0);
                                                hitMarkerSprite.drawFrame(hitMarkerFrame, frameImage, enemyX + enemyOffsetX + getHotspotX(hitMarkerPoint), enemyY + enemyOffsetY + getHotspotY(hitMarkerPoint) + 15, 0);
                                                hitMarkerSprite.drawFrame(hitMarkerFrame, frameImage, enemyX + enemyOffsetX + getHotspotX(hitMarkerPoint), enemyY + enemyOffsetY + getHotspotY(hitMarkerPoint) - 15, 0);
                                            }
                                        }
                                    }
                                    // Enemy type 3's jump animation (enemyJumping) uses
                                    // scene3ExtraSprites[0] at scene3ExtraX/Y[0] in the strong
                                    // wind-up state, and scene3ExtraSprites[1] at scene3ExtraX/Y[1]
                                    // otherwise.
                                    if (enemyJumping && enemyType == 3) {
                                        if (enemyState == getStrongWindupFrame()) {
                                            scene3ExtraSprites[0].drawFrame(scene3ExtraFrame, enemySheet,
                                                    scene3ExtraX[0], scene3ExtraY[0], 0);
                                        } else {
                                            scene3ExtraSprites[1].drawFrame(scene3ExtraFrame, enemySheet,
                                                    scene3ExtraX[1], scene3ExtraY[1], 0);
                                        }
                                    }
                                    // The stun pair is drawn only when weakPoint is not -1, the
                                    // enemy still has health and enemyStunned is set. The two
                                    // sprites sit effectOffset pixels either side of the weak
                                    // point's hotspot.
                                    if (weakPoint > -1 && enemyHealth > 0) {

                                        if (enemyStunned) {
                                            stunSprite.drawFrame(stunFrame, pointerImage, enemyX + enemyOffsetX +
                                                    getHotspotX(weakPoint) - effectOffset, enemyY + enemyOffsetY + getHotspotY(weakPoint), 0);
                                            stunSprite.drawFrame(stunFrame, pointerImage, enemyX + enemyOffsetX +
                                                    getHotspotX(weakPoint) + effectOffset, enemyY + enemyOffsetY + getHotspotY(weakPoint), 0);
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            if (!pauseMenuOpen && !Device.isBarOpen()) GameCanvas.graphics.translate(-shakeX, -shakeY);

                            if (pauseMenuOpen) {
                                drawPanel();
                                paintLabels();
                            } else if (Device.isBarOpen()) {
                                Device.drawOverlay();
                                drawItemBarLabels();
                            } else paintGame();

                            if (levelTextOnBlack) {
                                GameCanvas.graphics.setColor(0);
                                GameCanvas.graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                                drawPrompt();
                                paintLabels();
                            }
                            break;
                        }
                    }
                    break;
            }
        // Every path that does not return early finishes with drawScene(), including unknown game
        // states.
        drawScene();
    }

    // Frame while the item bar is open: Device draws the bar itself (Device.drawOverlay() just
    // before), so only the soft-key labels that paintGame() would have drawn are left.
    private static void drawItemBarLabels() {
        paintLabels();
    }
    private static int scrollOffset;
    private static FrameSet backgroundFrames;
    private static int backgroundY;
    private static int scrollSpeed;
    private static FrameSet cursorFrames;
    private static int blinkCounter;
    private static int hintDuration = 4000;
    private static int hintTimer;
    private static int targetNode;
    private static int[] pathNodes = new int[3];
    private static int highlightedNode = -1;
    private static int previousNode = -1;
    private static int travelStep;
    private static int travelSteps;
    private static int travelTimer;
    private static int jug3Height;
    private static int menuItemHeight;
    private static int menuScroll;
    private static int menuAnimationFrame;
    private static FrameSet mapFrames;
    private static FrameSet hudFrames;
    private static Sprite mapAnimation;
    private static Sprite hudAnimation;
    private static Sprite markerAnimation;
    private static FrameSet characterFrames;
    private static Sprite characterAnimation;
    private static FrameSet enemyFrames;
    private static Sprite enemyAnimation;
    private static FrameSet itemFrames;
    private static Sprite itemAnimation;
    private static FrameSet effectFrames;
    private static Sprite effectAnimation;
    private static FrameSet iconFrames;
    private static Sprite iconAnimation;
    private static FrameSet panelFrames;
    private static Sprite panelAnimation;
    private static Sprite arrowAnimation;
    private static int bonusCount;
    private static int[] puzzleSheetIds = {16777610, 16777607, 16777609, 16777608, 16777614, 16777613, 16777612, 16777611,
            16777617, 16777618, 16777616, 16777623, 16777625, 16777626, 16777620};
    private static int panelWidth;
    private static int panelHeight;
    private static int progressBarWidth;
    private static int progressBarHeight;
    private static int minuteHandPosition = 0;
    private static int hourHandBase = 0;
    private static int[] boundsBuffer = new int[4];
    private static int codeBoxHeight;
    private static int keypadHeight;
    private static int jug3Width;
    private static int jug5Width;
    private static int jug5Height;
    private static int jug8Width;
    private static int jug8Height;
    private static int checkButtonWidth;
    private static int checkButtonHeight;
    private static boolean bgLoaded = false;
    private static int lastMusicSlot;
    private static boolean overlayLoaded = false;
    private static FrameSet overlayImage;
    private static Sprite overlayAnim;
    private static int[] loadedFonts;
    private static int[] fontIds;
    private static char[] charBuffer;
    private static FrameSet[] fontFrames;
    private static byte[][] glyphFrames;
    private static byte[][] glyphYOffsets;
    private static short[][] extendedGlyphs;
    private static int[] fontMetrics;

    private static void setState(int newState) {
        GameCanvas.resetKeys();
        // release what the state being left holds
        switch (GameMidlet.gameState) {
            case 2:
                splashImage = null;
                splashSprite = null;
                splashFrame = -1;
                break;
            case 6:
                releaseImages();
                break;
            // Leaving gameplay stops the level and drops every map, travel, puzzle, event and
            // ending resource, and resets the item and enemy managers. After this a fresh
            // newGame is needed to play again.
            case 7:
                stopLoopingMusic();
                clearLoadedImages();
                releaseTravelScreen();
                releaseCorridorSprites();
                mapFrames = null;
                hudFrames = null;
                mapAnimation = null;
                hudAnimation = null;
                markerAnimation = null;
                characterFrames = null;
                characterAnimation = null;
                enemyFrames = null;
                enemyAnimation = null;
                itemFrames = null;
                itemAnimation = null;
                effectFrames = null;
                effectAnimation = null;
                iconFrames = null;
                iconAnimation = null;
                panelFrames = null;
                panelAnimation = null;
                arrowAnimation = null;
                releasePuzzleAssets();
                unloadScene();
                Device.reset();
                EnemyManager.reset();
                bgLoaded = false;
                overlayImage = null;
                overlayAnim = null;
                overlayLoaded = false;
                resetFlags();
                Hud.release();
                break;
            default:
                break;
        }
        // The new state is stored before its setup code runs, so anything called from that setup
        // reads the new value, including the state checks in setSoundState and setVibrationState.
        GameMidlet.gameState = newState;
        switch (newState) {
            // State -1 is the first boot. Strings load in English and the fonts are built, then
            // the defaults are replaced by any saved settings.
            case -1:
                try {
                    loadStrings(11, "English");
                } catch (Exception e1) {}
                try {
                    loadedFonts = new int[4];
                    charBuffer = new char[256];
                    fontFrames = new FrameSet[4];
                    glyphFrames = new byte[4][];
                    glyphYOffsets = new byte[4][];
                    extendedGlyphs = new short[4][];
                    fontMetrics = new int[24];
                    System.out.print(new StringBuffer().append("s_bitmapFonts:").append(fontMetrics.length).toString());
                    for (int i = 0; i < loadedFonts.length; i++) {
                        // -1 marks a font slot as not yet loaded.
                        loadedFonts[i] = -1;
                    }
                    fontIds = new int[4];
                    // Fonts 2, 1 and 0 are loaded before initFonts runs. Font 3 is loaded
                    // later, only by the puzzles that need it.
                    loadFont(2);
                    loadFont(1);
                    loadFont(0);
                    initFonts();
                } catch (Exception e1) {}
                // Sound defaults to on (0 means on). Vibration defaults to on only when the device
                // supports it, and to 1 (off) otherwise.
                setSoundState(0);
                setVibrationState(DeviceConfig.vibrationSupported ? 0 : 1);
                // saved settings override the defaults
                try {
                    Thread.sleep(100L);
                    byte[] data = GameCanvas.loadRecord("data1", 1);
                    ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
                    DataInputStream dataStream;
                    setSoundState((dataStream = new DataInputStream(byteStream)).readInt());
                    setVibrationState(dataStream.readInt());
                    setGameLanguage(dataStream.readInt());
                    saveExists = dataStream.readBoolean();
                    dataStream.close();
                    byteStream.close();
                    return;
                } catch (Exception e1) {
                    GameBase.logError(e1.getMessage());
                    return;
                }
            case 0:
                loadLogo(0);
                return;
            case 1:
                loadLogo(1);
                return;
            case 2:
                loadLogo(2);
                return;
            case 3:
                initLayout();
                // States 3 and 4 both build the menu and differ only in the argument given to
                // handleMenuAction.
                handleMenuAction(-4);
                return;
            case 4:
                initLayout();
                handleMenuAction(-3);
                return;
            case 5:
                loadMusicSlots();
                // The menu music started here is remembered so that entering state 6 straight
                // after does not start it a second time.
                if (soundSetting == 0) {
                    playMusicSlot(8, 1);
                    menuMusicStarted = true;
                }
                initLayout();
                return;
            case 6:
                // The menu music starts only if sound is on and state 5 did not already start it.
                // The flag is then cleared for the next time.
                if (soundSetting == 0 && !menuMusicStarted) {
                    playMusicSlot(8, 1);
                }
                menuMusicStarted = false;
                pendingState = -1;
                initLayout();
                return;
            case 7:
                // The current music is stopped before the game starts.
                stopMusicSlot(lastMusicSlot);
                newGame();
                if (isDemo) {
                    // The check time is taken only when isDemo is set.
                    frameStartTime = System.currentTimeMillis();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The language index must be between 0 and 5, matching languageNames, or the lookup throws.
     * Strings reload in that language, then the label widths are measured again because the
     * translated text lengths change.
     */
    private static void setGameLanguage(int language) {
        GameMidlet.languageIndex = language;
        try {
            loadStrings(11, GameMidlet.languageNames[GameMidlet.languageIndex]);
        } catch (Exception e1) {}
        // The current sound, vibration and language settings are copied as one set.
        optionValues[0] = soundSetting;
        optionValues[1] = vibrationSetting;
        optionValues[2] = GameMidlet.languageIndex;
        // widths used to lay out the options menu
        String onText = stringTable[onOffLabelIds[0]];
        selectFont(2);
        int switchWidth = stringWidth(onText);
        String offText = stringTable[onOffLabelIds[1]];
        selectFont(2);
        int offWidth;
        // The wider of the on and off labels sets the switch column, so either value fits the same
        // space.
        if ((offWidth = stringWidth(offText)) > switchWidth) {
            switchWidth = offWidth;
        }
        String soundLabel = stringTable[optionLabelIds[0]];
        selectFont(2);
        int labelWidth = stringWidth(soundLabel);
        String vibrationLabel = stringTable[optionLabelIds[1]];
        selectFont(2);
        int vibrationLabelWidth;
        if ((vibrationLabelWidth = stringWidth(vibrationLabel)) > labelWidth) {
            labelWidth = vibrationLabelWidth;
        }
        // soundOptionsWidth is the widest of the sound and vibration labels plus the switch
        // column. For example, labels of 40 and 52 with switches of 18 and 22 give 52 + 22 = 74.
        soundOptionsWidth = labelWidth + switchWidth;
        String languageLabel = stringTable[optionLabelIds[2]];
        selectFont(2);
        int languageLabelWidth = stringWidth(languageLabel);
        int maxNameWidth = 0;
        // The loop goes through all six language names, not only the current one, so the options
        // width stays the same whatever language is shown.
        for (int i = 0; i <= 5; i++) {
            String name = GameMidlet.languageNames[i];
            selectFont(2);
            int nameWidth;
            if ((nameWidth = stringWidth(name)) > maxNameWidth) {
                maxNameWidth = nameWidth;
            }
        }
        // optionsWidth is the larger of the language row (label plus widest name) and the
        // sound/vibration row.
        if (maxNameWidth + languageLabelWidth > soundOptionsWidth) {
            optionsWidth = maxNameWidth + languageLabelWidth;
        } else {
            optionsWidth = soundOptionsWidth;
        }
        // The menu is laid out again only when state 3 is showing, so it picks up the new widths.
        if (gameState == 3) {
            setSoftKeys(0, 20);
        }
        // The buy label is fetched again because its property key depends on the language.
        currentLabel = getBuyLabel();
    }

    private static void setSoundState(int setting) {
        GameMidlet.soundSetting = setting;
        if (setting == 0) {
            GameCanvas.setMusicEnabled(true);
        } else {
            GameCanvas.setMusicEnabled(false);
        }
        // While booting (-1) and in state 4, the setting is only applied, with no sound played as
        // feedback. Elsewhere, turning sound on plays sound 1 and turning it off stops it.
        if (gameState != -1 && gameState != 4) {
            if (setting == 0) {
                playMusicSlot(1, 1);
                return;
            }
            stopMusicSlot(1);
            return;
        }
    }

    private static void setVibrationState(int setting) {
        GameMidlet.vibrationSetting = setting;
        if (setting == 0) {
            GameCanvas.setVibrationEnabled(true);
        } else {
            GameCanvas.setVibrationEnabled(false);
        }
        // As with sound, there is no feedback pulse while booting or in state 4. A pulse is only
        // given when vibration is switched on.
        if (gameState != -1 && gameState != 4) {
            if (setting == 0) {
                startVibration(0);
            }
            return;
        }
    }

    public static int getSubState() {
        return gameStage;
    }

    /**
     * Resources of the current sub-state are dropped before the new one is set up.
     */
    private static void changeSubState(int newSubState) {
        GameCanvas.resetKeys();
        switch (GameMidlet.gameStage) {
            case 0:
                clearLoadedImages();
                break;
            case 1:
                releaseTravelScreen();
                break;
            case 3:
                releasePuzzleAssets();
                break;
            case 4:
                unloadScene();
                break;
            default:
                break;
        }
        setSubState(newSubState);
    }

    private static void setSubState(int newSubState) {
        GameMidlet.gameStage = newSubState;
        switch (newSubState) {
            case 0:
                // The map hint is shown only once, on the first visit without saved progress.
                if (freshGame && !hasSaveData()) {
                    showLevelTextOnBlack(4);
                    freshGame = false;
                }
                updateHover();
                return;
            case 1:
                // On the first visit with saved progress, the character is placed on the saved
                // node facing its stored direction. On later visits it is turned to face the
                // opposite way: (facing + 2) % 4, so 3 becomes 1.
                if (freshGame) {
                    if (hasSaveData()) {
                        moveToNode(savedTile);
                        updateView();
                        placeViewer(currentTile, facing, false);
                    }
                } else {
                    placeViewer(currentTile, (facing + 2) % 4, false);
                }
                resetView();
                updateHover();
                return;
            case 2:
                placeViewer(currentTile, facing, false);
                resetView();
                updateHover();
                // Sub-state 2 only sets up facing and scroll, then records itself as 1, so
                // getSubState never returns 2.
                GameMidlet.gameStage = 1;
                return;
            case 3:
                {
                    resetView();
                    // The puzzle to enter comes from pendingPuzzle, which must be set before this
                    // sub-state is chosen.
                    currentPuzzle = GameMidlet.pendingPuzzle;
                    // load the graphics of the puzzle
                    try {
                        switch (currentPuzzle) {
                            case 1:
                                loadFont(3);
                                firstPuzzleSheet = GameCanvas.loadFrameSet(puzzleSheetIds[0], false);
                                secondPuzzleSheet = GameCanvas.loadFrameSet(puzzleSheetIds[1], false);
                                thirdPuzzleSheet = GameCanvas.loadFrameSet(puzzleSheetIds[2], false);
                                progressBarSheet = GameCanvas.loadFrameSet(puzzleSheetIds[3], false);
                                break;
                            case 2:
                                dropPiece = false;
                                firstPuzzleSheet = GameCanvas.loadFrameSet(puzzleSheetIds[6], false);
                                secondPuzzleSheet = GameCanvas.loadFrameSet(puzzleSheetIds[7], false);
                                break;
                            case 3:
                                firstPuzzleSheet = GameCanvas.loadFrameSet(puzzleSheetIds[4], false);
                                secondPuzzleSheet = GameCanvas.loadFrameSet(puzzleSheetIds[5], false);
                                thirdPuzzleSheet = GameCanvas.loadFrameSet(16777615, false);
                                hourHandPosition = 0;
                                minuteHandPosition = 0;
                                hourHandBase = 0;
                                clockFaceSprite = Sprite.load(16777283, 1);
                                hourHandSprite = Sprite.load(16777325, 1);
                                hourHandFrame = 0;
                                minuteHandSprite = Sprite.load(16777389, 1);
                                minuteHandFrame = 0;
                                break;
                            case 4:
                                clearPendingDigit();
                                loadFont(3);
                                puzzleStates[4] = 0;
                                codeRejected = false;
                                puzzleCommand = -1;
                                digitSlot = 3;
                                codeDigit3 = "_";
                                codeDigit2 = "_";
                                codeDigit1 = "_";
                                firstPuzzleSheet = GameCanvas.loadFrameSet(puzzleSheetIds[8], false);
                                thirdPuzzleSheet = GameCanvas.loadFrameSet(puzzleSheetIds[10], false);
                                codeBoxSprite = Sprite.load(16777285, 1);
                                keypadSprite = Sprite.load(16777284, 1);
                                break;
                            case 5:
                                {
                                    jug8Amount = 8;
                                    jug3Amount = 0;
                                    jug5Amount = 0;
                                    selectedJug = -1;
                                    hoveredRegion = -1;
                                    jugInputStarted = false;
                                    isActionPending = false;
                                    puzzleStates[5] = 0;
                                    firstPuzzleSheet = GameCanvas.loadFrameSet(puzzleSheetIds[14], false);
                                    jug3Sprite = Sprite.load(16777287, 1);
                                    jug3Frame = 0;
                                    jug5Sprite = Sprite.load(16777288, 1);
                                    jug5Frame = 0;
                                    jug8Sprite = Sprite.load(16777289, 1);
                                    jug8Frame = 0;
                                    checkButtonSprite = Sprite.load(16777292, 1);
                                    Sprite.load(16777293, 1);
                                    jug8Highlight = Sprite.load(16777294, 1);
                                    jug5Highlight = Sprite.load(16777295, 1);
                                    jug3Highlight = Sprite.load(16777296, 1);
                                    Sprite.load(16777298, 1);
                                    Sprite.load(16777299, 1);
                                    Sprite.load(16777300, 1);
                                    break;
                                }
                            case 6:
                                itemBarRequested = false;
                                puzzleCommand = -1;
                                puzzleStates[currentPuzzle] = 0;
                                secondPuzzleSheet = GameCanvas.loadFrameSet(puzzleSheetIds[11], false);
                                thirdPuzzleSheet = GameCanvas.loadFrameSet(puzzleSheetIds[13], false);
                                placementBoardSprite = Sprite.load(16777301, 1);
                                item71Sprite = Sprite.load(16777307, 1);
                                item68Sprite = Sprite.load(16777308, 1);
                                item69Sprite = Sprite.load(16777309, 1);
                                item70Sprite = Sprite.load(16777306, 1);
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e1) {
                        GameBase.logError(e1.getMessage());
                    }
                    // lay out the puzzle
                    switch (currentPuzzle) {
                        case 1:
                            {
                                selectFont(3);
                                panelWidth = firstPuzzleSheet.getFrameWidth(0);
                                panelHeight = firstPuzzleSheet.getFrameHeight(0);
                                // The panel is centred. Shift binds more loosely than minus, so
                                // this is (screenWidth - panelWidth) / 2.
                                panelX = screenWidth - panelWidth >> 1;
                                panelY = screenHeight - panelHeight >> 1;
                                progressBarWidth = progressBarSheet.getFrameWidth(0);
                                progressBarHeight = progressBarSheet.getFrameHeight(0);
                                progressBarX = panelX + (panelWidth - progressBarWidth >> 1);
                                // The progress bar sits just above the panel. Digit cells start 7
                                // pixels in and split the remaining width evenly over the
                                // puzzle1Code.length (6) digits; for example, a width of 127 gives
                                // (127 - 7) / 6 = 20 pixels each.
                                digitRowY = (progressBarY = panelY - progressBarHeight) + 1;
                                digitRowX = progressBarX + 7;
                                digitCellWidth = (progressBarWidth - 7) / puzzle1Code.length;
                                puzzlePointerActive = false;
                                if (codeCorrect) {
                                    // Once the code has been entered correctly, enteredCode is
                                    // pointed at puzzle1Code itself and enteredCount set to its
                                    // length, so the whole code is shown.
                                    enteredCount = (enteredCode = puzzle1Code).length;
                                } else if (puzzleStates[1] != 2) {
                                    showStartDialog();
                                }
                                // The start time is refreshed only if one was already recorded. A
                                // zero time stays zero.
                                if (codeCheckTime > 0L) {
                                    codeCheckTime = System.currentTimeMillis();
                                }
                                break;
                            }
                        case 2:
                            slotFrame[0] = 3;
                            slotHeight[0] = firstPuzzleSheet.getFrameWidth(0);
                            slotWidth[0] = slotHeight[0];
                            slotDepth[0] = 0;
                            slotX[0] = centerX - slotWidth[0] >> 1;
                            // Slot 0 is centred vertically in the upper half of the play area
                            // between the title bar and the soft key bar. Slot 1 sits half the play
                            // area further down.
                            slotY[0] = getHudHeight() + (screenHeight - bottomBarHeight - getHudHeight() >> 2) - (slotWidth[0] >> 1);
                            layoutSlotAnchors(0);
                            slotFrame[1] = 2;
                            slotHeight[1] = slotHeight[0];
                            slotWidth[1] = slotHeight[0];
                            slotDepth[1] = 1;
                            slotX[1] = centerX - slotWidth[1] >> 1;
                            slotY[1] = (screenHeight - bottomBarHeight - getHudHeight() >> 1) + slotY[0];
                            layoutSlotAnchors(1);
                            slotFrame[2] = 3;
                            // Slot 2 takes slotHeight and slotWidth from its own frame's height and
                            // width in secondPuzzleSheet.
                            slotHeight[2] = secondPuzzleSheet.getFrameHeight(slotFrame[2]);
                            slotWidth[2] = secondPuzzleSheet.getFrameWidth(slotFrame[2]);
                            slotDepth[2] = 2;
                            slotX[2] = centerX + slotX[0];
                            slotY[2] = getHudHeight() + (screenHeight - bottomBarHeight - getHudHeight() >> 1) - slotWidth[2];
                            layoutSlotAnchors(2);
                            puzzlePointerActive = true;
                            selectedSlot = -1;
                            showStartDialog();
                            break;
                        case 3:
                            clockX = centerX - firstPuzzleSheet.getFrameWidth(0);
                            clockY = centerY - firstPuzzleSheet.getFrameHeight(0);
                            button1X = centerX - firstPuzzleSheet.getFrameWidth(0);
                            // The button row is centred vertically in the space left below the
                            // clock face (twice the face frame height from its top) and above the
                            // soft key bar.
                            buttonRowY = clockY + (firstPuzzleSheet.getFrameHeight(0) << 1) + (screenHeight - bottomBarHeight - clockY - (firstPuzzleSheet.getFrameHeight(0) << 1) >> 1) - (secondPuzzleSheet.getFrameHeight(1) >> 1);
                            button2X = centerX + firstPuzzleSheet.getFrameWidth(0) - secondPuzzleSheet.getFrameWidth(1);
                            button2Y = buttonRowY;
                            puzzlePointerActive = true;
                            showStartDialog();
                            break;
                        case 4:
                            {
                                puzzlePointerActive = false;
                                showPanel(stringTable[puzzleTextIds[4]], screenWidth >> 3, screenHeight >> 2, screenWidth - (screenWidth >> 2), screenHeight >> 1);
                                // Input stays off while the text box is shown; secondMessage and
                                // puzzleMessageShown mark the box as open.
                                secondMessage = true;
                                puzzleMessageShown = true;
                                codeBoxSprite.getBounds(firstPuzzleSheet, 0, boundsBuffer, 0);
                                codeBoxHeight = boundsBuffer[3] - boundsBuffer[1];
                                codeBoxX = centerX / 3;
                                codeBoxY = screenHeight - codeBoxHeight - 80;
                                keypadSprite.getBounds(thirdPuzzleSheet, 0, boundsBuffer, 0);
                                keypadHeight = boundsBuffer[3] - boundsBuffer[1];
                                keypadX = centerX / 2;
                                keypadY = screenHeight - keypadHeight;
                                break;
                            }
                        case 5:
                            puzzlePointerActive = true;
                            jug3Sprite.getBounds(firstPuzzleSheet, 0, boundsBuffer, 0);
                            jug3Width = boundsBuffer[2] - boundsBuffer[0];
                            jug3Height = boundsBuffer[3] - boundsBuffer[1];
                            // The fixed x positions and bottom margins (29, 27, 46) place the
                            // controls at set pixel offsets rather than positions measured from
                            // the screen.
                            jug3X = 129;
                            jug3Y = screenHeight - 29 - jug3Height;
                            jug5Sprite.getBounds(firstPuzzleSheet, 0, boundsBuffer, 0);
                            jug5Width = boundsBuffer[2] - boundsBuffer[0];
                            jug5Height = boundsBuffer[3] - boundsBuffer[1];
                            jug5X = 96;
                            jug5Y = screenHeight - 29 - jug5Height;
                            jug8Sprite.getBounds(firstPuzzleSheet, 0, boundsBuffer, 0);
                            jug8Width = boundsBuffer[2] - boundsBuffer[0];
                            jug8Height = boundsBuffer[3] - boundsBuffer[1];
                            jug8X = 23;
                            jug8Y = screenHeight - 27 - jug8Height;
                            checkButtonSprite.getBounds(firstPuzzleSheet, 0, boundsBuffer, 0);
                            checkButtonWidth = boundsBuffer[2] - boundsBuffer[0];
                            checkButtonHeight = boundsBuffer[3] - boundsBuffer[1];
                            checkButtonX = 55;
                            checkButtonY = screenHeight - 46;
                            placeViewer(currentTile, facing, false);
                            showStartDialog();
                            break;
                        case 6:
                            {
                                puzzlePointerActive = true;
                                item71Sprite.getBounds(thirdPuzzleSheet, 0, boundsBuffer, 0);
                                puzzleMessageShown = true;
                                showTextPanel(stringTable[puzzleTextIds[0]], stringTable[553], 15);
                                setScreenMode(2);
                                break;
                            }
                        default:
                            break;
                    }
                    // A puzzle already marked 2 keeps that state. Any other puzzle is marked 1
                    // on entry.
                    if (puzzleStates[currentPuzzle] != 2) {
                        puzzleStates[currentPuzzle] = 1;
                    }
                    return;
                }
            case 4:
                // Event type 4 also enters the node straight away. Other events first turn the
                // character around.
                if (LevelData.levelEvents[enteredLevel][0] == 4) {
                    loadScene(4);
                    enterNode(enteredLevel);
                    return;
                }
                placeViewer(currentTile, (facing + 2) % 4, false);
                loadScene(LevelData.levelEvents[enteredLevel][0]);
                break;
            default:
                break;
        }
    }

    private static String getBuyUrl() {
        String url = null;
        if (languageIndex > -1) {
            // The property key is "C2M-URL-" plus the language code, and it is only tried when a
            // language index is set.
            String key = new StringBuffer().append("C2M-URL-").append(languageCodes[languageIndex]).toString();
            System.out.println(new StringBuffer().append("jadProperty = ").append(key).toString());
            url = midlet.getAppProperty(key);
            System.out.println(new StringBuffer().append("url = ").append(url).toString());
        }
        // fall back to the language-independent property
        if (url == null || url.length() == 0) {
            String key = "C2M-URL-common";
            System.out.println(new StringBuffer().append("common jadProperty = ").append(key).toString());
            url = midlet.getAppProperty(key);
            System.out.println(new StringBuffer().append("common url = ").append(url).toString());
        }
        // Null is returned both when neither property exists and when the one found is empty, so
        // callers never get an empty string.
        if (url != null && url.length() != 0) {
            return url;
        }
        return null;
    }

    private static String getBuyLabel() {
        // No buy label is produced when isDemo is set or before any language is set;
        // callers must handle null.
        if (isDemo) {
            return null;
        }
        if (languageIndex == -1) {
            return null;
        }
        // The label is looked up per language by appending the language code to "C2M-Label-", so
        // it is only read once a language has been chosen.
        String key = new StringBuffer().append("C2M-Label-").append(languageCodes[languageIndex]).toString();
        String appProperty;
        if ((appProperty = midlet.getAppProperty(key)) != null && appProperty.length() != 0) {
            // decode \\uXXXX escapes written in the property
            if (appProperty.indexOf("\\u") >= 0) {
                StringBuffer buffer = new StringBuffer(appProperty);
                int i = 0;
                char[] hex = new char[4];
                do {
                    if (buffer.charAt(i++) == '\\' && buffer.charAt(i) == 'u') {
                        // The four chars after "u" are parsed as base 16, so a sequence needs four
                        // hex digits after it; a shorter or non-hex tail makes getChars or
                        // parseInt throw, and nothing here catches that.
                        buffer.getChars(i + 1, i + 5, hex, 0);
                        buffer.setCharAt(i - 1, (char) Integer.parseInt(new String(hex), 16));
                        buffer.delete(i, i + 5);
                    }
                } while (i < buffer.length());
                return buffer.toString();
            }
            return appProperty;
        }
        return null;
    }

    /**
     * A buy offer is on only if the "C2M-BuySetup" property holds "menu" (for the menu case) or
     * "exit" (for the exit case). Both words may appear together, and a missing or empty property
     * turns both off.
     */
    private static boolean isBuyOffered(boolean inMenu) {
        String appProperty;
        if ((appProperty = midlet.getAppProperty("C2M-BuySetup")) != null && appProperty.length() != 0) {
            if (inMenu) {
                if (appProperty.indexOf("menu") > -1) {
                    return true;
                }
                return false;
            }
            if (appProperty.indexOf("exit") > -1) {
                return true;
            }
            return false;
        }
        return false;
    }

    private static void stopLoopingMusic() {
        if (loopPending) {
            stopMusicSlot(loopingMusicSlot);
        }
        loopPending = false;
    }

    private static void releaseTravelScreen() {
    }

    private static void moveToNode(int node) {
    }

    private static void enterNode(int node) {
    }

    private static void clearPendingDigit() {
        pendingDigit = -1;
    }
  private static int tickCounter;
  private static int tickLimit;
  private static long lastTick;
  private static int extraCounter;
  private static int extraIndex;
  private static int offsetX;
  private static int offsetY;

  private static void enterLevel(int level) {
    // A level whose pending event is type 4 for the current world switches sub-state before
    // loading; loading still continues below.
    if (!levelCleared[level] && gameStage == 0 && LevelData.levelEvents[level][0] == 4
        && LevelData.levelEvents[level][1] == currentWorld) {
      enteredLevel = level;
      changeSubState(4);
    }
    clearLoadedImages();
    inLevel = true;
    enteredLevel = level;
    currentLevel = level;
    enteringLevel = true;
    leavingLevel = false;
    loadBackground();
    int levelIndex = currentLevel;
    try {
      if (currentVariant == 1) {
        firstLayerFrames = GameCanvas.loadFrameSet(LevelData.variantOneImages[levelIndex][0], false);
        firstLayerSprite = Sprite.load(LevelData.variantOneImages[levelIndex][1], 1);
        firstLayerFrame = 1;
        // A row holds two entries per layer, so layer k is loaded only when the row has 2 * k
        // entries.
        if (LevelData.variantOneImages[currentLevel].length >= 4) {
          secondLayerFrames = GameCanvas.loadFrameSet(LevelData.variantOneImages[levelIndex][2], false);
          secondLayerSprite = Sprite.load(LevelData.variantOneImages[levelIndex][3], 1);
          secondLayerFrame = 1;
        }
        if (LevelData.variantOneImages[currentLevel].length >= 6) {
          thirdLayerFrames = GameCanvas.loadFrameSet(LevelData.variantOneImages[levelIndex][4], false);
          thirdLayerSprite = Sprite.load(LevelData.variantOneImages[levelIndex][5], 1);
          thirdLayerFrame = 1;
        }
        if (LevelData.variantOneImages[currentLevel].length >= 8) {
          fourthLayerFrames = GameCanvas.loadFrameSet(LevelData.variantOneImages[levelIndex][6], false);
          fourthLayerSprite = Sprite.load(LevelData.variantOneImages[levelIndex][7], 1);
          fourthLayerFrame = 1;
        }
        if (LevelData.variantOneImages[currentLevel].length >= 10) {
          fifthLayerFrames = GameCanvas.loadFrameSet(LevelData.variantOneImages[levelIndex][8], false);
          fifthLayerSprite = Sprite.load(LevelData.variantOneImages[levelIndex][9], 1);
          fifthLayerFrame = 1;
        }
      }
      if (currentVariant == 2) {
        firstLayerFrames = GameCanvas.loadFrameSet(LevelData.variantTwoImages[levelIndex][0], false);
        firstLayerSprite = Sprite.load(LevelData.variantTwoImages[levelIndex][1], 1);
        firstLayerFrame = 1;
        if (LevelData.variantTwoImages[currentLevel].length >= 4) {
          secondLayerFrames = GameCanvas.loadFrameSet(LevelData.variantTwoImages[levelIndex][2], false);
          secondLayerSprite = Sprite.load(LevelData.variantTwoImages[levelIndex][3], 1);
          secondLayerFrame = 1;
        }
        if (LevelData.variantTwoImages[currentLevel].length >= 6) {
          thirdLayerFrames = GameCanvas.loadFrameSet(LevelData.variantTwoImages[levelIndex][4], false);
          thirdLayerSprite = Sprite.load(LevelData.variantTwoImages[levelIndex][5], 1);
          thirdLayerFrame = 1;
        }
        if (LevelData.variantTwoImages[currentLevel].length >= 8) {
          fourthLayerFrames = GameCanvas.loadFrameSet(LevelData.variantTwoImages[levelIndex][6], false);
          fourthLayerSprite = Sprite.load(LevelData.variantTwoImages[levelIndex][7], 1);
          fourthLayerFrame = 1;
        }
        if (LevelData.variantTwoImages[currentLevel].length >= 10) {
          fifthLayerFrames = GameCanvas.loadFrameSet(LevelData.variantTwoImages[levelIndex][8], false);
          fifthLayerSprite = Sprite.load(LevelData.variantTwoImages[levelIndex][9], 1);
          fifthLayerFrame = 1;
        }
        if (LevelData.variantTwoImages[currentLevel].length >= 12) {
          sixthLayerFrames = GameCanvas.loadFrameSet(LevelData.variantTwoImages[levelIndex][10], false);
          sixthLayerSprite = Sprite.load(LevelData.variantTwoImages[levelIndex][11], 1);
          sixthLayerFrame = 1;
        }
        if (LevelData.variantTwoImages[currentLevel].length >= 14) {
          seventhLayerFrames = GameCanvas.loadFrameSet(LevelData.variantTwoImages[levelIndex][12], false);
          seventhLayerSprite = Sprite.load(LevelData.variantTwoImages[levelIndex][13], 1);
          seventhLayerFrame = 1;
        }
        if (LevelData.variantTwoImages[currentLevel].length >= 16) {
          eighthLayerFrames = GameCanvas.loadFrameSet(LevelData.variantTwoImages[levelIndex][14], false);
          eighthLayerSprite = Sprite.load(LevelData.variantTwoImages[levelIndex][15], 1);
          eighthLayerFrame = 1;
        }
        if (LevelData.variantTwoImages[currentLevel].length >= 18) {
          ninthLayerFrames = GameCanvas.loadFrameSet(LevelData.variantTwoImages[levelIndex][16], false);
          ninthLayerSprite = Sprite.load(LevelData.variantTwoImages[levelIndex][17], 1);
          ninthLayerFrame = 1;
        }
      }
    } catch (Exception exception) {
      // A failed load is reported and level setup carries on, so later draws must cope with
      // unloaded layers.
      GameBase.logError(exception.getMessage());
    }
    // Objects apply when their world and variant filters are 0 or match the current ones
    for (int n = 0; n < LevelData.levelObjects[levelIndex].length; n++) {
      if ((LevelData.levelObjects[levelIndex][n][7] == 0 || LevelData.levelObjects[levelIndex][n][7] == currentWorld)
          && (LevelData.levelObjects[levelIndex][n][8] == 0 || LevelData.levelObjects[levelIndex][n][8] == currentVariant)) {
        short objectId = LevelData.levelObjects[levelIndex][n][0];
        if (!objectTaken[objectId]) {
          Music.addSprite(objectId, 1, objectStates[objectId], hitAreaFlags[objectId],
              LevelData.levelObjects[levelIndex][n][1] * 69 / 100, LevelData.levelObjects[levelIndex][n][2] * 69 / 100);
        }
      }
    }
    // Hotspots are added in a second pass, after every scene object. Entries with -1 in column 3
    // get a scene object but no hotspot.
    for (int n = 0; n < LevelData.levelObjects[levelIndex].length; n++) {
      if ((LevelData.levelObjects[levelIndex][n][7] == 0 || LevelData.levelObjects[levelIndex][n][7] == currentWorld)
          && (LevelData.levelObjects[levelIndex][n][8] == 0 || LevelData.levelObjects[levelIndex][n][8] == currentVariant)) {
        short objectId = LevelData.levelObjects[levelIndex][n][0];
        if (!objectTaken[objectId] && LevelData.levelObjects[levelIndex][n][3] != -1) {
          Board.addHitArea(objectId, 1, hitAreaFlags[objectId], LevelData.levelObjects[levelIndex][n][3] * 69 / 100,
              LevelData.levelObjects[levelIndex][n][4] * 69 / 100,
              LevelData.levelObjects[levelIndex][n][5] * 69 / 100, LevelData.levelObjects[levelIndex][n][6] * 69 / 100);
        }
      }
    }
    // Level 10 loops music slot 3, and finishLevel stops it when leaving level 10.
    if (level == 10) {
      playMusicSlot(3, -1);
    }
  }

  private static void clearLoadedImages() {
    firstLayerFrames = null;
    firstLayerSprite = null;
    secondLayerFrames = null;
    secondLayerSprite = null;
    thirdLayerFrames = null;
    thirdLayerSprite = null;
    fourthLayerFrames = null;
    fourthLayerSprite = null;
    fifthLayerFrames = null;
    fifthLayerSprite = null;
    sixthLayerFrames = null;
    sixthLayerSprite = null;
    seventhLayerFrames = null;
    seventhLayerSprite = null;
    eighthLayerFrames = null;
    eighthLayerSprite = null;
    ninthLayerFrames = null;
    ninthLayerSprite = null;
    Music.clear();
    Board.clear();
    // References are nulled before the collection request so the old level's images can be
    // reclaimed before the next level loads.
    System.gc();
  }

  private static void finishLevel() {
    if (currentLevel == 10) {
      stopMusicSlot(3);
    }
    // The event must be tested and its music played before the tile transition (loadBackground)
    // starts.
    if (hasPendingEvent(currentLevel)) {
      playEventMusic();
      textLocked = false;
    }
    // && binds tighter than ||, so level 13 always plays sound 9. Other levels play it at random
    // about half the time, only when no event is pending and the level is not 10.
    if ((random.nextInt() & 1) > 0 && !hasPendingEvent(currentLevel) && currentLevel != 10 || currentLevel == 13) {
      playMusicSlot(9, 1);
    }
    inLevel = false;
    leavingLevel = true;
    loadBackground();
  }

  private static boolean hasPendingEvent(int level) {
    // A level has a pending event when it is not cleared, its event type is nonzero, and its world
    // (chapter) and variant filters are 0 or match the current ones.
    if (!levelCleared[level] && LevelData.levelEvents[level][0] != 0
        && (LevelData.levelEvents[level][1] == 0 || LevelData.levelEvents[level][1] == currentWorld)
        && (LevelData.levelEvents[level][2] == 0 || LevelData.levelEvents[level][2] == currentVariant)) {
      return true;
    }
    return false;
  }

  private static void drawLevel() {
    // Clears the whole canvas to colour 0 first so areas the layers leave uncovered show no stale
    // pixels.
    setPaintColor(0);
    GameCanvas.graphics.fillRect(0, 0, screenWidth, screenHeight);
    if (currentVariant == 1) {
      // Variant 1 draws at most five layers and any other variant draws at most nine. The base
      // layer is drawn without a null check, so a level must have loaded it.
      firstLayerSprite.drawFrame(firstLayerFrame, firstLayerFrames, LevelData.variantOnePositions[currentLevel][0] * 69 / 100 + offsetX, LevelData.variantOnePositions[currentLevel][1] * 69 / 100 + offsetY, 0);
      if (secondLayerSprite != null) {
        secondLayerSprite.drawFrame(secondLayerFrame, secondLayerFrames, LevelData.variantOnePositions[currentLevel][2] * 69 / 100 + offsetX, LevelData.variantOnePositions[currentLevel][3] * 69 / 100 + offsetY, 0);
      }
      if (thirdLayerSprite != null) {
        thirdLayerSprite.drawFrame(thirdLayerFrame, thirdLayerFrames, LevelData.variantOnePositions[currentLevel][4] * 69 / 100 + offsetX, LevelData.variantOnePositions[currentLevel][5] * 69 / 100 + offsetY, 0);
      }
      if (fourthLayerSprite != null) {
        fourthLayerSprite.drawFrame(fourthLayerFrame, fourthLayerFrames, LevelData.variantOnePositions[currentLevel][6] * 69 / 100 + offsetX, LevelData.variantOnePositions[currentLevel][7] * 69 / 100 + offsetY, 0);
      }
      if (fifthLayerSprite != null) {
        fifthLayerSprite.drawFrame(fifthLayerFrame, fifthLayerFrames, LevelData.variantOnePositions[currentLevel][8] * 69 / 100 + offsetX, LevelData.variantOnePositions[currentLevel][9] * 69 / 100 + offsetY, 0);
      }
    } else {
      firstLayerSprite.drawFrame(firstLayerFrame, firstLayerFrames, LevelData.variantTwoPositions[currentLevel][0] * 69 / 100 + offsetX, LevelData.variantTwoPositions[currentLevel][1] * 69 / 100 + offsetY, 0);
      if (secondLayerSprite != null) {
        secondLayerSprite.drawFrame(secondLayerFrame, secondLayerFrames, LevelData.variantTwoPositions[currentLevel][2] * 69 / 100 + offsetX, LevelData.variantTwoPositions[currentLevel][3] * 69 / 100 + offsetY, 0);
      }
      if (thirdLayerSprite != null) {
        thirdLayerSprite.drawFrame(thirdLayerFrame, thirdLayerFrames, LevelData.variantTwoPositions[currentLevel][4] * 69 / 100 + offsetX, LevelData.variantTwoPositions[currentLevel][5] * 69 / 100 + offsetY, 0);
      }
      if (fourthLayerSprite != null) {
        fourthLayerSprite.drawFrame(fourthLayerFrame, fourthLayerFrames, LevelData.variantTwoPositions[currentLevel][6] * 69 / 100 + offsetX, LevelData.variantTwoPositions[currentLevel][7] * 69 / 100 + offsetY, 0);
      }
      if (fifthLayerSprite != null) {
        fifthLayerSprite.drawFrame(fifthLayerFrame, fifthLayerFrames, LevelData.variantTwoPositions[currentLevel][8] * 69 / 100 + offsetX, LevelData.variantTwoPositions[currentLevel][9] * 69 / 100 + offsetY, 0);
      }
      if (sixthLayerSprite != null) {
        sixthLayerSprite.drawFrame(sixthLayerFrame, sixthLayerFrames, LevelData.variantTwoPositions[currentLevel][10] * 69 / 100 + offsetX, LevelData.variantTwoPositions[currentLevel][11] * 69 / 100 + offsetY, 0);
      }
      if (seventhLayerSprite != null) {
        seventhLayerSprite.drawFrame(seventhLayerFrame, seventhLayerFrames, LevelData.variantTwoPositions[currentLevel][12] * 69 / 100 + offsetX, LevelData.variantTwoPositions[currentLevel][13] * 69 / 100 + offsetY, 0);
      }
      if (eighthLayerSprite != null) {
        eighthLayerSprite.drawFrame(eighthLayerFrame, eighthLayerFrames, LevelData.variantTwoPositions[currentLevel][14] * 69 / 100 + offsetX, LevelData.variantTwoPositions[currentLevel][15] * 69 / 100 + offsetY, 0);
      }
      if (ninthLayerSprite != null) {
        ninthLayerSprite.drawFrame(ninthLayerFrame, ninthLayerFrames, LevelData.variantTwoPositions[currentLevel][16] * 69 / 100 + offsetX, LevelData.variantTwoPositions[currentLevel][17] * 69 / 100 + offsetY, 0);
      }
    }
    Music.drawAll();
  }

  private static void initGameData() {
    enteredLevel = 0;
    currentVariant = 1;
    objectStates = new byte[145];
    hitAreaFlags = new byte[145];
    objectTaken = new boolean[145];
    groupDone = new boolean[6];
    levelGrid = new byte[33][3];
    levelCleared = new boolean[26];
    scriptDone = new boolean[78];
    // All arrays are sized to match the ItemData tables: 145 objects, 33 grid rows, 26 levels, 78
    // scripts and 6 groups.
    for (int i = 0; i < 145; i++) {
      objectStates[i] = ItemData.initialStates[i][0];
      hitAreaFlags[i] = ItemData.initialStates[i][1];
      objectTaken[i] = false;
    }
    for (int i = 0; i < 6; i++) {
      groupDone[i] = false;
    }
    for (int i = 0; i < 26; i++) {
      levelCleared[i] = false;
    }
    for (int i = 0; i < 78; i++) {
      scriptDone[i] = false;
    }
    for (int i = 0; i < 33; i++) {
      for (int j = 0; j < 3; j++) {
        levelGrid[i][j] = ItemData.initialGrid[i][j];
      }
    }
    savedFacing = -1;
    savedTile = -1;
  }

  /**
   * Entering a chapter sets currentWorld and, when runTrigger is set, first runs its chapter-start
   * script (trigger 0), if any. It then refills playerHealth to 100 (capped at 70 in reduced mode)
   * and always resets cleared levels and the door grid.
   */
  private static void enterChapter(int chapterNumber, boolean runTrigger) {
    currentWorld = chapterNumber;
    if (runTrigger) {
      tryRunScript(0, chapterNumber);
    }
    setHealth(100);
    switch (chapterNumber) {
      case 1:
        setReducedMode(false);
        break;
      case 2:
        setReducedMode(false);
        Device.reset();
        Device.addItem(121);
        Device.addItem(118);
        Device.addItem(111);
        Device.addItem(72);
        ammoTotals[1] = 5;
        activeSlot = 1;
        reloadSlot(1);
        break;
      case 3:
        setReducedMode(true);
        Device.refreshItems();
        Device.removeItem(110);
        Device.removeItem(113);
        if (Device.hasItem(120)) {
          activeSlot = 2;
          reloadSlot(2);
          // Item 120 takes priority over 111. Without either, slot 0 becomes active and nothing is
          // reloaded.
          break;
        }
        if (Device.hasItem(111)) {
          activeSlot = 1;
          reloadSlot(1);
          break;
        }
        activeSlot = 0;
        break;
      default:
        break;
    }
    for (int i = 0; i < 26; i++) {
      levelCleared[i] = false;
    }
    for (int i = 0; i < 33; i++) {
      for (int j = 0; j < 3; j++) {
        levelGrid[i][j] = ItemData.initialGrid[i][j];
      }
    }
  }

  public static void addHealth() {
    if (!reducedMode) {
      // Adds 50 normally or 30 in reduced mode, capped at 100 or 70 respectively; for example, 80
      // plus 50 gives 100.
      if ((playerHealth += 50) > 100) {
        playerHealth = 100;
        return;
      }
    } else if ((playerHealth += 30) > 70) {
      playerHealth = 70;
    }
  }

  public static void fillHealth() {
    if (!reducedMode) {
      playerHealth = 100;
      return;
    }
    playerHealth = 70;
  }

  private static void setReducedMode(boolean reduced) {
    // Once script 46 has run, reduced mode can no longer be enabled.
    if (scriptDone[46]) {
      reducedMode = false;
      return;
    }
    reducedMode = reduced;
    if (reduced && playerHealth > 70) {
      playerHealth = 70;
    }
  }

  public static int getMode() {
    return currentWorld;
  }

  private static void setVariant(int variant, boolean runTrigger) {
    currentVariant = variant;
    if (runTrigger) {
      tryRunScript(12, variant);
    }
  }

  public static int getVariant() {
    return currentVariant;
  }

  public static int getCurrentFloor() {
    return currentFloor;
  }

  public static void setTab(int slot) {
    activeSlot = slot;
  }

  /**
   * Sets playerHealth (capped at 70 in reduced mode) and derives a band in healthBand: 0 means 70
   * or more, 1 means 35 to 69, 2 means 1 to 34, 3 means 0 or less. healthDropped is set only when
   * the band drops to a worse one; for example, moving from 80 to 40 goes from band 0 to 1 and sets
   * it.
   */
  private static void setHealth(int value) {
    playerHealth = value;
    if (reducedMode && playerHealth > 70) {
      playerHealth = 70;
    }
    healthDropped = false;
    if (playerHealth >= 70) {
      healthBand = 0;
      return;
    }
    if (playerHealth >= 35) {
      if (healthBand == 0) {
        healthDropped = true;
      }
      healthBand = 1;
      return;
    }
    if (playerHealth >= 1) {
      if (healthBand <= 1) {
        healthDropped = true;
      }
      healthBand = 2;
      return;
    }
    if (healthBand != 3) {
      healthDropped = true;
    }
    healthBand = 3;
  }

  public static int getSlotCount(int slot) {
    return ammoTotals[slot];
  }

  public static void reloadSlot(int slot) {
    int step;
    // Moves loadedRounds toward magazineSizes without passing ammoTotals; for example, a magazine
    // size of 15, an ammo total of 5 and 0 loaded rounds give a step of 5.
    if ((step = magazineSizes[slot] - loadedRounds[slot]) > ammoTotals[slot] - loadedRounds[slot]) {
      step = ammoTotals[slot] - loadedRounds[slot];
    }
    loadedRounds[slot] += step;
    // An ammo total of 0 or less removes the slot's ammo item: 72 for slot 1 and 73 for slot 2.
    if (ammoTotals[slot] <= 0) {
      switch (slot) {
        case 1:
          Device.removeItem(72);
          return;
        case 2:
          Device.removeItem(73);
          break;
        default:
          break;
      }
    }
  }

  private static void markUnlocked(int doorId) {
    // Each grid row is one door (door ids are multiples of 7, so doorId / 7 is the row) and each
    // column is one chapter (currentWorld 1 to 3); for example, door 49 in chapter 1 sets
    // levelGrid[7][0].
    levelGrid[doorId / 7][currentWorld - 1] = 1;
  }

  public static byte getUnlockState(int row) {
    return levelGrid[row][currentWorld - 1];
  }

  public static void markTaken(int objectId) {
    objectTaken[objectId] = true;
  }

  public static void markGroupDone(int objectId) {
    // Group IDs start at 145 and each group spans 7 IDs; for example, ID 160 maps to group 2.
    groupDone[(objectId - 145) / 7] = true;
  }

  private static boolean isGroupDone(int objectId) {
    return groupDone[(objectId - 145) / 7];
  }

  public static boolean isUnlocked(int script) {
    return scriptDone[script];
  }

  public static boolean tryRunScript(int primary, int secondary) {
    for (int i = 0; i < 78; i++) {
      if (getTriggerKind(i) == primary
          && (!scriptDone[i] || eventScripts[i][2][0] == 4 && (eventScripts[i][2][1] != 6 || !puzzle6Solved))
          && (getTriggerArg(i) == secondary || primary == 13 && getTriggerArg(i) == 0) && checkConditions(i)) {
        runScript(i);
        // These scripts may run again
        if (i != 4 && i != 65 && i != 77 && i != 66 && i != 68 && i != 69 && i != 72) {
          scriptDone[i] = true;
        }
        return true;
      }
    }
    return false;
  }

  public static boolean tryRunValueScript(int primary, int secondary, int value) {
    for (int i = 0; i < 78; i++) {
      // The primary argument is ignored; only scripts with primary trigger 6 are searched, and
      // scripts already run (scriptDone set) are never rerun here.
      if (getTriggerKind(i) == 6 && !scriptDone[i] && getTriggerArg(i) == secondary
          && eventScripts[i][0][2] == value && checkConditions(i)) {
        runScript(i);
        // This exclusion list is shorter than the one in tryRunScript, so scripts 72 and 77 run
        // only once when triggered by value.
        if (i != 4 && i != 65 && i != 66 && i != 68 && i != 69) {
          scriptDone[i] = true;
        }
        return true;
      }
    }
    return false;
  }

  // Each condition is an opcode followed by its operands; all of them must hold
  private static boolean checkConditions(int script) {
    scriptConditions = eventScripts[script][1];
    int pos = 0;
    // Opcode layout: 0 and 1 take an index and an expected value (3 shorts); 2 to 11 take one
    // operand (2 shorts), including 7, whose operand is skipped unread. An unknown opcode leaves
    // pos unchanged, so every later condition re-reads the same slot.
    for (int remaining = scriptOpCounts[script][1] - 1; remaining >= 0; remaining--) {
      switch (scriptConditions[pos]) {
        case 0:
          {
            if (objectStates[scriptConditions[pos + 1]] != scriptConditions[pos + 2]) {
              return false;
            }
            pos += 3;
            break;
          }
        case 1:
          {
            if (hitAreaFlags[scriptConditions[pos + 1]] != scriptConditions[pos + 2]) {
              return false;
            }
            pos += 3;
            break;
          }
        case 2:
          if (currentWorld != scriptConditions[pos + 1]) {
            return false;
          }
          pos += 2;
          break;
        case 3:
          if (!Device.hasItem(scriptConditions[pos + 1])) {
            return false;
          }
          pos += 2;
          break;
        case 4:
          if (enteredLevel != scriptConditions[pos + 1]) {
            return false;
          }
          pos += 2;
          break;
        case 5:
          if (currentVariant != scriptConditions[pos + 1]) {
            return false;
          }
          pos += 2;
          break;
        case 6:
          {
            if (!scriptDone[scriptConditions[pos + 1]]) {
              return false;
            }
            pos += 2;
            break;
          }
        case 7:
          if (!puzzle2Solved) {
            return false;
          }
          pos += 2;
          break;
        case 8:
          if (Device.hasItem(scriptConditions[pos + 1])) {
            return false;
          }
          pos += 2;
          break;
        case 9:
          {
            // Counts every cleared level, so the condition holds only when exactly that many are
            // cleared, not at least that many.
            int clearedCount = 0;
            for (int n = 0; n < levelCleared.length; n++) {
              if (levelCleared[n]) {
                clearedCount++;
              }
            }
            if (clearedCount != scriptConditions[pos + 1]) {
              return false;
            }
            pos += 2;
            break;
          }
        case 10:
          {
            if (scriptDone[scriptConditions[pos + 1]]) {
              return false;
            }
            pos += 2;
            break;
          }
        case 11:
          {
            if (levelCleared[scriptConditions[pos + 1]]) {
              return false;
            }
            pos += 2;
            break;
          }
        // Opcode 12 always fails, so a script holding it can never pass this check.
        case 12:
          return false;
        default:
          break;
      }
    }
    return true;
  }

  private static void playEventMusic() {
    playMusicSlot(7, -1);
  }
	private static int pendingIndex = -1;
	private static int stepCount;
	private static FrameSet panelImage;
	private static int stepIndex;
	private static int stepValue;
	private static FrameSet backdropImage;
	private static int markerX;
	private static int markerY;
	private static int markerWidth;
	private static int markerHeight;
	private static byte[][] savedGrid;
	private static int textOffset;
	private static int saveCounter;
	private static int backgroundId;
	private static int levelTextPage;
	private static int levelTextId;

	// Runs the command list of script scriptId
	private static void runScript(int scriptId) {
		// Each entry holds a command count in scriptOpCounts[scriptId][2] and a flat short list in
		// eventScripts[scriptId][2]. Commands have different lengths, so pos moves by each command's
		// own size: most use two shorts (opcode, argument), cases 2, 3 and 14 use three, and 11
		// and 19 use one.
		scriptCommands = eventScripts[scriptId][2];
		int pos = 0;
		// A count of zero means the entry has no commands, and scriptCommands is never read.
		if (scriptOpCounts[scriptId][2] == 0) {
			return;
		}
		// cmd only counts commands down; every read uses pos, so a wrong length in any case
		// misaligns all later commands.
		for (int cmd = scriptOpCounts[scriptId][2] - 1; cmd >= 0; cmd--) {
			switch (scriptCommands[pos]) {
			case 0: {
				showMessage(stringTable[scriptCommands[pos + 1]]);
				break;
			}
			case 1: {
				// Text index 8 also locks its text, which cannot be paged on until textLockDelay
				// has run out.
				if (scriptCommands[pos + 1] == 8) {
					textLocked = true;
				}
				levelTextOnBlack = false;
				levelTextPage = 0;
				levelTextId = scriptCommands[pos + 1];
				showLevelText();
				break;
			}
			case 2: {
				short flagIndex = scriptCommands[pos + 1];
				byte flagValue = (byte) scriptCommands[pos + 2];
				objectStates[flagIndex] = flagValue;
				// Flag and config changes redraw the current room at once, but only while
				// gameStage is 0.
				if (gameStage == 0) {
					enterLevel(enteredLevel);
				}
				pos += 3;
				continue;
			}
			case 3: {
				short configIndex = scriptCommands[pos + 1];
				byte configValue = (byte) scriptCommands[pos + 2];
				hitAreaFlags[configIndex] = configValue;
				if (gameStage == 0) {
					enterLevel(enteredLevel);
				}
				pos += 3;
				continue;
			}
			case 4:
				pendingPuzzle = scriptCommands[pos + 1];
				setSubState(3);
				break;
			case 5:
				changeSubState(0);
				enterLevel(scriptCommands[pos + 1]);
				break;
			case 6:
				pos += 2;
				continue;
			case 7: {
				Device.addItem(scriptCommands[pos + 1]);
				Music.removeRoomObject(scriptCommands[pos + 1]);
				objectTaken[scriptCommands[pos + 1]] = true;
				if (screenMode != 2) {
					showMessageAt(new StringBuffer().append(stringTable[410]).append(stringTable[GameData.itemNameIndex[scriptCommands[pos + 1]]]).toString(), scriptCommands[pos + 1]);
					Device.noticePending = true;
				}
				pos += 2;
				continue;
			}
			case 8:
				Device.removeItem(scriptCommands[pos + 1]);
				break;
			case 9:
				pos += 2;
				continue;
			// The argument plus one is the chapter to enter. Chapters 2 and 3 then reset the board
			// for floor 1 and enter level 10 or 7, with hitAreaFlags[144] set to 1 or 0 to record
			// which. The game is saved in every case.
			case 10:
				enterChapter(scriptCommands[pos + 1] + 1, true);
				if (currentWorld == 2) {
					setVariant(2, true);
					loadCorridorSprites(currentVariant);
					currentFloor = 1;
					selectLayout();
					placeViewer(40, 3, false);
					updateGameState();
					helpPageOpen = false;
					movementControlsShown = false;
					Music.clear();
					Board.clear();
					hitAreaFlags[144] = 1;
					changeSubState(0);
					enterLevel(10);
				}
				if (currentWorld == 3) {
					loadCorridorSprites(currentVariant);
					currentFloor = 1;
					selectLayout();
					placeViewer(37, 2, false);
					updateGameState();
					helpPageOpen = false;
					movementControlsShown = false;
					Music.clear();
					Board.clear();
					hitAreaFlags[144] = 0;
					changeSubState(0);
					enterLevel(7);
				}
				saveGameData();
				break;
			case 11:
				// currentVariant 1 selects variant 2 and anything else selects variant 1. This is a
				// one-word command, so pos advances by one.
				if (currentVariant == 1) {
					setVariant(2, true);
				} else {
					setVariant(1, true);
				}
				loadCorridorSprites(currentVariant);
				enterLevel(enteredLevel);
				startVibration(0);
				playMusicSlot(0, 1);
				pos++;
				continue;
			case 13:
				showLevelTextOnBlack(scriptCommands[pos + 1]);
				break;
			case 14: {
				// The argument's ammo total grows by the amount. For example, ammoTotals[1] = 5 with
				// an amount of 3 gives ammoTotals[1] = 8.
				ammoTotals[scriptCommands[pos + 1]] += scriptCommands[pos + 2];
				if (screenMode != 2) {
					// Ammo slot 1 gets one notice text and icon 72; any other slot gets the other
					// text and icon 73.
					if (scriptCommands[pos + 1] == 1) {
						showMessageAt(new StringBuffer().append(stringTable[410]).append(stringTable[388]).toString(), 72);
					} else {
						showMessageAt(new StringBuffer().append(stringTable[410]).append(stringTable[389]).toString(), 73);
					}
				}
				if (Device.hasItem(111) && scriptCommands[pos + 1] == 1) {
					activeSlot = 1;
					reloadSlot(1);
				}
				if (Device.hasItem(120) && scriptCommands[pos + 1] == 2) {
					activeSlot = 2;
					reloadSlot(2);
				}
				pos += 3;
				continue;
			}
			case 15:
				// The argument is folded by sevens. Quotients up to 13 (values 0..97) are used as
				// they are, quotients up to 21 (98..153) lose 7, and higher values lose 21. For
				// example, 100 / 7 = 14, so 93 is marked.
				if (scriptCommands[pos + 1] / 7 <= 13) {
					markUnlocked(scriptCommands[pos + 1]);
				} else if (scriptCommands[pos + 1] / 7 <= 21) {
					markUnlocked(scriptCommands[pos + 1] - 7);
				} else {
					markUnlocked(scriptCommands[pos + 1] - 21);
				}
				pos += 2;
				continue;
			case 16:
				if (scriptCommands[pos + 1] == 0) {
					setReducedMode(false);
					break;
				}
				setReducedMode(true);
				break;
			case 17:
				setHealth(scriptCommands[pos + 1]);
				break;
			case 18:
				startVibration(scriptCommands[pos + 1]);
				break;
			case 19:
				setState(6);
				pos++;
				continue;
			case 20:
				shakeTimer = scriptCommands[pos + 1];
				break;
			case 21:
				playMusicSlot(scriptCommands[pos + 1], 1);
				break;
			default:
				continue;
			}
			pos += 2;
		}
	}

	private static short getTriggerKind(int scriptId) {
		return eventScripts[scriptId][0][0];
	}

	private static short getTriggerArg(int scriptId) {
		return eventScripts[scriptId][0][1];
	}

	/**
	 * Resets the board, then picks the grid for currentFloor. gridColumns is the column count and
	 * gridRows the row count, and they must match the table: floor1Tiles is 6 by 6, floor2Tiles
	 * and floor3Tiles are 3 wide and 5 tall. Any other floor leaves the previous grid in place.
	 */
	private static void selectLayout() {
		resetFlags();
		switch (currentFloor) {
		case 1:
			tileData = floor1Tiles;
			gridColumns = 6;
			gridRows = 6;
			return;
		case 2:
			tileData = floor2Tiles;
			gridColumns = 3;
			gridRows = 5;
			return;
		case 3:
			tileData = floor3Tiles;
			gridColumns = 3;
			gridRows = 5;
			break;
		default:
			break;
		}
	}

	private static void loadCorridorSprites(int variant) {
		// The old sprites are dropped before loading, so only one variant is held in memory at a
		// time.
		releaseCorridorSprites();
		try {
			// A variant other than 1 or 2 leaves every sprite null.
			if (variant == 1) {
				endWall3Frames = GameCanvas.loadFrameSet(16777629, false);
				endWall3LeftSprite = Sprite.load(16777346, 1);
				endWall3LeftFrame = 1;
				endWall3RightSprite = Sprite.load(16777523, 1);
				endWall3RightFrame = 1;
				opening2Frames = GameCanvas.loadFrameSet(16777631, false);
				leftOpening2Sprite = Sprite.load(16777348, 1);
				leftOpening2Frame = 1;
				rightOpening2Sprite = Sprite.load(16777525, 1);
				rightOpening2Frame = 1;
				endWall2Frames = GameCanvas.loadFrameSet(16777651, false);
				endWall2LeftSprite = Sprite.load(16777350, 1);
				endWall2LeftFrame = 1;
				endWall2RightSprite = Sprite.load(16777527, 1);
				endWall2RightFrame = 1;
				opening1Frames = GameCanvas.loadFrameSet(16777653, false);
				leftOpening1Sprite = Sprite.load(16777352, 1);
				leftOpening1Frame = 1;
				rightOpening1Sprite = Sprite.load(16777529, 1);
				rightOpening1Frame = 1;
				endWall1Frames = GameCanvas.loadFrameSet(16777592, false);
				endWall1LeftSprite = Sprite.load(16777340, 1);
				endWall1LeftFrame = 1;
				endWall1RightSprite = Sprite.load(16777514, 1);
				endWall1RightFrame = 1;
				opening0Frames = GameCanvas.loadFrameSet(16777594, false);
				leftOpening0Sprite = Sprite.load(16777352, 1);
				leftOpening0Frame = 1;
				rightOpening0Sprite = Sprite.load(16777529, 1);
				rightOpening0Frame = 1;
				sideWallFrames = GameCanvas.loadFrameSet(16777774, false);
				leftWallSprite = Sprite.load(16777358, 1);
				leftWallFrame = 1;
				rightWallSprite = Sprite.load(16777537, 1);
				rightWallFrame = 1;
			}
			if (variant == 2) {
				endWall3Frames = GameCanvas.loadFrameSet(16777630, false);
				endWall3LeftSprite = Sprite.load(16777347, 1);
				endWall3LeftFrame = 1;
				endWall3RightSprite = Sprite.load(16777524, 1);
				endWall3RightFrame = 1;
				opening2Frames = GameCanvas.loadFrameSet(16777632, false);
				leftOpening2Sprite = Sprite.load(16777349, 1);
				leftOpening2Frame = 1;
				rightOpening2Sprite = Sprite.load(16777526, 1);
				rightOpening2Frame = 1;
				endWall2Frames = GameCanvas.loadFrameSet(16777652, false);
				endWall2LeftSprite = Sprite.load(16777351, 1);
				endWall2LeftFrame = 1;
				endWall2RightSprite = Sprite.load(16777528, 1);
				endWall2RightFrame = 1;
				opening1Frames = GameCanvas.loadFrameSet(16777654, false);
				leftOpening1Sprite = Sprite.load(16777353, 1);
				leftOpening1Frame = 1;
				rightOpening1Sprite = Sprite.load(16777530, 1);
				rightOpening1Frame = 1;
				endWall1Frames = GameCanvas.loadFrameSet(16777593, false);
				endWall1LeftSprite = Sprite.load(16777341, 1);
				endWall1LeftFrame = 1;
				endWall1RightSprite = Sprite.load(16777515, 1);
				endWall1RightFrame = 1;
				opening0Frames = GameCanvas.loadFrameSet(16777595, false);
				leftOpening0Sprite = Sprite.load(16777353, 1);
				leftOpening0Frame = 1;
				rightOpening0Sprite = Sprite.load(16777530, 1);
				rightOpening0Frame = 1;
				sideWallFrames = GameCanvas.loadFrameSet(16777775, false);
				leftWallSprite = Sprite.load(16777359, 1);
				leftWallFrame = 1;
				rightWallSprite = Sprite.load(16777538, 1);
				rightWallFrame = 1;
			}
			return;
		} catch (Exception e) {
			GameBase.logError(e.getMessage());
			return;
		}
	}

	/**
	 * Moves the viewer to tile tileVal facing dir (0 = column down, 1 = row down, 2 = column up, 3
	 * = row up). It clears the board, finds the tile's grid cell and draws what is visible from
	 * it.
	 */
	private static void placeViewer(int tileVal, int dir, boolean redraw) {
		Music.clear();
		Board.clear();
		leftOpening0Shown = false;
		rightOpening0Shown = false;
		leftWallShown = false;
		rightWallShown = false;
		endWall1Shown = false;
		leftOpening1Shown = false;
		rightOpening1Shown = false;
		endWall2Shown = false;
		leftOpening2Shown = false;
		rightOpening2Shown = false;
		endWall3Shown = false;
		levelEntryQueued = false;
		queuedLevel = -1;
		floorChangeQueued = false;
		queuedFloor = -1;
		queuedExitId = -1;
		currentTile = tileVal;
		facing = dir;
		queuedTile = currentTile;
		queuedFacing = facing;
		savedTile = currentTile;
		savedFacing = facing;

		if (redraw) {
			loadBackground();
		}

		moveQueued = false;

		// The inner break ends only the column scan, so the row scan continues.
		for (int i = 0; i < (tileData.length); i++) {
			for (int j = 0; j < (tileData[i].length); j++) {
				if ((tileData[i][j]) == tileVal) {
					tileRow = i;
					tileCol = j;
					break;
				}
			}
		}

		boolean doorAhead = false;

		// A non-negative WALL_OVERLAYS entry for the current tile and facing fills the view by itself,
		// so nothing ahead is drawn.
		if ((WALL_OVERLAYS[currentTile - 26][facing]) > -1) {
			drawTileOverlay(WALL_OVERLAYS[currentTile - 26][facing], 0);
			checkCanMove();
			doorAhead = true;
		}
		if ((WALL_DECORS[currentTile - 26][facing]) != -1) {
			drawTileDecor(WALL_DECORS[currentTile - 26][facing], 0);
		}

		if (doorAhead) {
			return;
		}

		// Also draw up to two tiles ahead in the facing direction
		switch (facing) {
		case 0:
			for (int distance = 1; distance <= 2; distance++) {
				// In layout 1, a -2 entry on this tile or its left neighbour blocks the view when
				// facing 0.
				if (currentFloor == 1
						&& (((tileData[tileRow][tileCol]) >= 26
								&& (WALL_OVERLAYS[(tileData[tileRow][tileCol]) - 26][facing]) == -2)
								|| ((tileCol - 1) >= 0 && (tileData[tileRow][tileCol - 1]) >= 26
										&& (WALL_OVERLAYS[(tileData[tileRow][tileCol - 1]) - 26][facing]) == -2))) {
					break;
				} else {
					// The scan stops at the grid edge or at the first non-walkable cell, so
					// farther tiles are never drawn past a gap.
					if (((tileCol - distance) >= 0) && ((tileData[tileRow][tileCol - distance]) >= 26)) {
						int tile = (tileData[tileRow][tileCol - distance]) - 26;
						if (((WALL_OVERLAYS[tile][0]) > -1))
							drawTileOverlay(((WALL_OVERLAYS[tile][0]) + 1) + (distance - 1) * 3, 1 + (distance - 1));
						if (((WALL_DECORS[tile][0]) > -1))
							drawTileDecor(((WALL_DECORS[tile][0]) + 1) + (distance - 1) * 3, 1 + (distance - 1));
						if (((WALL_OVERLAYS[tile][3]) > -1))
							drawTileOverlay(((WALL_OVERLAYS[tile][3]) + 2) + (distance - 1) * 3, 5 + (distance - 1));
						if (((WALL_DECORS[tile][3]) > -1))
							drawTileDecor(((WALL_DECORS[tile][3]) + 2) + (distance - 1) * 3, 5 + (distance - 1));
						if (((WALL_OVERLAYS[tile][1]) > -1))
							drawTileOverlay(((WALL_OVERLAYS[tile][1]) + 3) + (distance - 1) * 3, 3 + (distance - 1));
						if (((WALL_DECORS[tile][1]) > -1))
							drawTileDecor(((WALL_DECORS[tile][1]) + 3) + (distance - 1) * 3, 3 + (distance - 1));
					} else {
						break;
					}
				}
			}
			break;
		case 1:
			for (int distance = 1; distance <= 2; distance++) {
				if (((tileRow - distance) >= 0) && ((tileData[tileRow - distance][tileCol]) >= 26)) {
					int tile = (tileData[tileRow - distance][tileCol]) - 26;
					if (((WALL_OVERLAYS[tile][1]) > -1))
						drawTileOverlay(((WALL_OVERLAYS[tile][1]) + 1) + (distance - 1) * 3, 1 + (distance - 1));
					if (((WALL_DECORS[tile][1]) > -1))
						drawTileDecor(((WALL_DECORS[tile][1]) + 1) + (distance - 1) * 3, 1 + (distance - 1));
					if (((WALL_OVERLAYS[tile][0]) > -1))
						drawTileOverlay(((WALL_OVERLAYS[tile][0]) + 2) + (distance - 1) * 3, 5 + (distance - 1));
					if (((WALL_DECORS[tile][0]) > -1))
						drawTileDecor(((WALL_DECORS[tile][0]) + 2) + (distance - 1) * 3, 5 + (distance - 1));
					if (((WALL_OVERLAYS[tile][2]) > -1))
						drawTileOverlay(((WALL_OVERLAYS[tile][2]) + 3) + (distance - 1) * 3, 3 + (distance - 1));
					if (((WALL_DECORS[tile][2]) > -1))
						drawTileDecor(((WALL_DECORS[tile][2]) + 3) + (distance - 1) * 3, 3 + (distance - 1));
				} else {
					break;
				}
			}
			break;
		case 2:
			for (int distance = 1; distance <= 2; distance++) {
				// Forward moves are bounded by the column count here and by the row count in case
				// 3. Backward moves are bounded by zero.
				if (((tileCol + distance) < (gridColumns)) && ((tileData[tileRow][tileCol + distance]) >= 26)) {
					int tile = (tileData[tileRow][tileCol + distance]) - 26;
					if (((WALL_OVERLAYS[tile][2]) > -1))
						drawTileOverlay(((WALL_OVERLAYS[tile][2]) + 1) + (distance - 1) * 3, 1 + (distance - 1));
					if (((WALL_DECORS[tile][2]) > -1))
						drawTileDecor(((WALL_DECORS[tile][2]) + 1) + (distance - 1) * 3, 1 + (distance - 1));
					if (((WALL_OVERLAYS[tile][1]) > -1))
						drawTileOverlay(((WALL_OVERLAYS[tile][1]) + 2) + (distance - 1) * 3, 5 + (distance - 1));
					if (((WALL_DECORS[tile][1]) > -1))
						drawTileDecor(((WALL_DECORS[tile][1]) + 2) + (distance - 1) * 3, 5 + (distance - 1));
					if (((WALL_OVERLAYS[tile][3]) > -1))
						drawTileOverlay(((WALL_OVERLAYS[tile][3]) + 3) + (distance - 1) * 3, 3 + (distance - 1));
					if (((WALL_DECORS[tile][3]) > -1))
						drawTileDecor(((WALL_DECORS[tile][3]) + 3) + (distance - 1) * 3, 3 + (distance - 1));
				} else {
					break;
				}
			}
			break;
		case 3:
			for (int distance = 1; distance <= 2; distance++) {
				if (((tileRow + distance) < (gridRows)) && ((tileData[tileRow + distance][tileCol]) >= 26)) {
					int tile = (tileData[tileRow + distance][tileCol]) - 26;
					if (((WALL_OVERLAYS[tile][3]) > -1))
						drawTileOverlay(((WALL_OVERLAYS[tile][3]) + 1) + (distance - 1) * 3, 1 + (distance - 1));
					if (((WALL_DECORS[tile][3]) > -1))
						drawTileDecor(((WALL_DECORS[tile][3]) + 1) + (distance - 1) * 3, 1 + (distance - 1));
					if (((WALL_OVERLAYS[tile][2]) > -1))
						drawTileOverlay(((WALL_OVERLAYS[tile][2]) + 2) + (distance - 1) * 3, 5 + (distance - 1));
					if (((WALL_DECORS[tile][2]) > -1))
						drawTileDecor(((WALL_DECORS[tile][2]) + 2) + (distance - 1) * 3, 5 + (distance - 1));
					if (((WALL_OVERLAYS[tile][0]) > -1))
						drawTileOverlay(((WALL_OVERLAYS[tile][0]) + 3) + (distance - 1) * 3, 3 + (distance - 1));
					if (((WALL_DECORS[tile][0]) > -1))
						drawTileDecor(((WALL_DECORS[tile][0]) + 3) + (distance - 1) * 3, 3 + (distance - 1));
				} else {
					break;
				}
			}
			break;
		default:
			break;
		}
		checkCanMove();
	}

	/**
	 * Same reset as the top of placeViewer, without touching the cursor or the pending
	 * state.
	 */
	private static void resetFlags() {
		Music.clear();
		Board.clear();
		leftOpening0Shown = false;
		rightOpening0Shown = false;
		leftWallShown = false;
		rightWallShown = false;
		endWall1Shown = false;
		leftOpening1Shown = false;
		rightOpening1Shown = false;
		endWall2Shown = false;
		leftOpening2Shown = false;
		rightOpening2Shown = false;
		endWall3Shown = false;
	}

	private static void releaseCorridorSprites() {
		endWall3Frames = null;
		endWall3LeftSprite = null;
		endWall3RightSprite = null;
		opening2Frames = null;
		leftOpening2Sprite = null;
		rightOpening2Sprite = null;
		endWall2Frames = null;
		endWall2LeftSprite = null;
		endWall2RightSprite = null;
		opening1Frames = null;
		leftOpening1Sprite = null;
		rightOpening1Sprite = null;
		endWall1Frames = null;
		endWall1LeftSprite = null;
		endWall1RightSprite = null;
		opening0Frames = null;
		leftOpening0Sprite = null;
		rightOpening0Sprite = null;
		sideWallFrames = null;
		leftWallSprite = null;
		rightWallSprite = null;
		// Asks for collection so the released bitmaps can be reclaimed before the next load.
		System.gc();
	}

	public static byte[][] getLayout() {
		return tileData;
	}

	public static void openFloorMenu(int floor) {
		floorMenuOpen = true;
		showMenuAt(new String[] {stringTable[492], stringTable[491], stringTable[490]}, screenWidth * 75 / 100, 0, 9, true, true);
		switch (floor) {
		case 1:
			selectedRow = 2;
			break;
		case 2:
			selectedRow = 1;
			break;
		case 3:
			selectedRow = 0;
			break;
		default:
			break;
		}
		setScreenMode(2);
	}

	// Sprite sizes and positions are scaled to 69% of the reference layout
	private static void drawTileOverlay(int overlayId, int viewSlot) {
		if (Music.addSprite(overlayId, 0, (byte) 1, (byte) 0, overlayPlacements[viewSlot][0] * 69 / 100, overlayPlacements[viewSlot][1] * 69 / 100) != null) {
			// The hit area is registered only when the sprite was added. It is keyed by the current
			// tile's own WALL_OVERLAYS entry for the current facing (a door id), not by overlayId.
			Board.addHitArea(WALL_OVERLAYS[currentTile - 26][facing], 0, 0, overlayPlacements[viewSlot][2] * 69 / 100, overlayPlacements[viewSlot][3] * 69 / 100,
					overlayPlacements[viewSlot][4] * 69 / 100, overlayPlacements[viewSlot][5] * 69 / 100);
		}
	}

	private static void drawTileDecor(int decorId, int viewSlot) {
		// Decor 159..165 is shown only when currentWorld is 3, and no decor is shown while
		// gameStage is 3.
		if (decorId >= 159 && decorId <= 165 && currentWorld != 3) {
			return;
		}
		if (gameStage == 3) {
			return;
		}
		if (!isGroupDone(decorId)) {
			// Decor ids start at 145 in groups of seven per animation row. For example, 152 gives
			// (152 - 145) / 7 = 1. The sprite position and the hit area are both
			// scaled to 69%.
			Music.addSprite(decorId, 2, (byte) 0, (byte) 0, decorPlacements[(decorId - 145) / 7][viewSlot][0] * 69 / 100,
					decorPlacements[(decorId - 145) / 7][viewSlot][1] * 69 / 100);
			Board.addHitArea(WALL_DECORS[currentTile - 26][facing], 2, 0,
					decorPlacements[(decorId - 145) / 7][viewSlot][2] * 69 / 100, decorPlacements[(decorId - 145) / 7][viewSlot][3] * 69 / 100,
					decorPlacements[(decorId - 145) / 7][viewSlot][4] * 69 / 100, decorPlacements[(decorId - 145) / 7][viewSlot][5] * 69 / 100);
		}
	}

	/**
	 * Returns the current facing direction.
	 */
	public static int getFacing() {
		return facing;
	}
    private static int levelIndex;
    private static int vibrationPattern = -1;
    private static FrameSet titleImage;
    private static FrameSet menuImage;
    private static int elapsedTimer;
    private static int timerLimit = 4000;
    private static boolean[] levelFlags;
    private static boolean[] tileFlags;
    private static int selectionIndex;
    private static int fontIndex;
    private static int paintColor;
    private static int panelKey;

    // A neighbouring tile is walkable when its value is 26 or more.
    private static void checkCanMove() {
        canMoveForward = false;
        // A step is refused when the current tile's WALL_OVERLAYS entry for this facing is 98, 161,
        // 203, 154 or -2. Facing 3 tests every value except -2, and facing 1 tests none of them.
        switch(facing) {
        case 0:
            if(tileCol - 1 >= 0 && tileData[tileRow][tileCol - 1] >= 26 && (WALL_OVERLAYS[tileData[tileRow][tileCol] - 26][facing] != 98 && WALL_OVERLAYS[tileData[tileRow][tileCol] - 26][facing] != 161 && WALL_OVERLAYS[tileData[tileRow][tileCol] - 26][facing] != 203 && WALL_OVERLAYS[tileData[tileRow][tileCol] - 26][facing] != 154 && WALL_OVERLAYS[tileData[tileRow][tileCol] - 26][facing] != -2))
                canMoveForward = true;
            break;
        case 1:
            if(tileRow - 1 >= 0 && tileData[tileRow - 1][tileCol] >= 26)
                canMoveForward = true;
            break;
        case 2:
            if(tileCol + 1 < gridColumns && tileData[tileRow][tileCol + 1] >= 26 && (WALL_OVERLAYS[tileData[tileRow][tileCol] - 26][facing] != 98 && WALL_OVERLAYS[tileData[tileRow][tileCol] - 26][facing] != 161 && WALL_OVERLAYS[tileData[tileRow][tileCol] - 26][facing] != 203 && WALL_OVERLAYS[tileData[tileRow][tileCol] - 26][facing] != 154 && WALL_OVERLAYS[tileData[tileRow][tileCol] - 26][facing] != -2))
                canMoveForward = true;
            break;
        case 3:
            if(tileRow + 1 < gridRows && tileData[tileRow + 1][tileCol] >= 26 && (WALL_OVERLAYS[tileData[tileRow][tileCol] - 26][facing] != 98 && WALL_OVERLAYS[tileData[tileRow][tileCol] - 26][facing] != 161 && WALL_OVERLAYS[tileData[tileRow][tileCol] - 26][facing] != 203 && WALL_OVERLAYS[tileData[tileRow][tileCol] - 26][facing] != 154))
                canMoveForward = true;
            break;
        }
    }

    public static int getCurrentTile() {
        return currentTile;
    }

    /**
     * Column of the tile ahead. There is no bounds check, so at an edge the result can be -1 or
     * equal to the column count.
     */
    public static int getNextX() {
        int nextCol = tileCol;
        switch(facing) {
        case 0:
            nextCol = tileCol - 1;
            break;
        case 2:
            nextCol = tileCol + 1;
            break;
        }
        return nextCol;
    }

    /**
     * Row of the tile ahead. Like getNextX, it can fall outside the grid at an edge.
     */
    public static int getNextY() {
        int nextRow = tileRow;
        switch(facing) {
        case 1:
            nextRow = tileRow - 1;
            break;
        case 3:
            nextRow = tileRow + 1;
            break;
        }
        return nextRow;
    }

    /**
     * Queues a single step forward. Sideways steps go ahead only when the WALL_OVERLAYS entry for this
     * facing is exactly -1. Up and down steps check only the grid bounds. Nothing is queued when
     * the target stays on the same tile or is not walkable.
     */
    private static void moveOneStep() {
        int targetCol = tileCol;
        int targetRow = tileRow;
        switch(facing) {
        case 0:
            if(tileCol - 1 >= 0 && WALL_OVERLAYS[tileData[tileRow][tileCol] - 26][facing] == -1) {
                targetCol = tileCol - 1;
            }
            break;
        case 1:
            if(tileRow - 1 >= 0) {
                targetRow = tileRow - 1;
            }
            break;
        case 2:
            if(tileCol + 1 < gridColumns && WALL_OVERLAYS[tileData[tileRow][tileCol] - 26][facing] == -1) {
                targetCol = tileCol + 1;
            }
            break;
        case 3:
            if(tileRow + 1 < gridRows) {
                targetRow = tileRow + 1;
            }
            break;
        }
        // The step is queued, not taken: queuedTile and queuedFacing hold the target tile and the
        // facing until updateGameState sees moveQueued.
        if((targetCol != tileCol || targetRow != tileRow) && tileData[targetRow][targetCol] >= 26) {
            queuedTile = tileData[targetRow][targetCol];
            queuedFacing = facing;
            moveQueued = true;
            loadBackground();
        }
    }

    public static void queueCurrentAction() {
        queuedTile = currentTile;
        queuedFacing = facing;
        moveQueued = true;
        loadBackground();
    }

    /**
     * Turns about by adding 2 and wrapping. For example, facing 3 gives 5, which wraps to 1.
     */
    private static void queueTurnAround() {
        int newFacing = facing + 2;
        if(newFacing > 3) {
            newFacing -= 4;
        }
        queuedTile = currentTile;
        queuedFacing = newFacing;
        moveQueued = true;
        loadBackground();
    }

    /**
     * Turns one step down, wrapping 0 to 3. The tile stays the same and only the facing changes.
     */
    private static void queueTurnLeft() {
        int newFacing = facing - 1;
        if(newFacing < 0)
            newFacing = 3;
        queuedTile = currentTile;
        queuedFacing = newFacing;
        moveQueued = true;
        loadBackground();
    }

    /**
     * Turns one step up, wrapping 3 to 0.
     */
    private static void queueTurnRight() {
        int newFacing = facing + 1;
        if(newFacing > 3)
            newFacing = 0;
        queuedTile = currentTile;
        queuedFacing = newFacing;
        moveQueued = true;
        loadBackground();
    }

    /**
     * Draws the corridor view from up to three tiles ahead. Flags are set for the side walls and
     * openings at each depth, then drawn from back to front, then all cleared. Clearing at the end
     * is what lets the next call start with every flag false.
     */
    private static void drawCorridorView() {
        // The two side walls (corridorPartPositions entries 10 and 11) start hidden, and are drawn
        // only where a side below is blocked.
        leftWallShown = false;
        rightWallShown = false;
        switch(facing) {
        case 0:
            if(tileRow + 1 >= gridRows || tileData[tileRow + 1][tileCol] < 26) {
                leftWallShown = true;
            } else {
                leftOpening0Shown = true;
            }
            if(tileRow - 1 >= 0 && tileData[tileRow - 1][tileCol] >= 26) {
                rightOpening0Shown = true;
            } else {
                rightWallShown = true;
            }
            if(tileCol - 1 >= 0 && tileData[tileRow][tileCol - 1] >= 26 && WALL_OVERLAYS[tileData[tileRow][tileCol] - 26][facing] == -1) {
                if(tileRow + 1 >= gridRows || tileData[tileRow + 1][tileCol - 1] < 26) {
                    leftWallShown = true;
                } else {
                    leftOpening1Shown = true;
                }
                if(tileRow - 1 >= 0 && tileData[tileRow - 1][tileCol - 1] >= 26) {
                    rightOpening1Shown = true;
                } else {
                    rightWallShown = true;
                }
                if(tileCol - 2 >= 0 && tileData[tileRow][tileCol - 2] >= 26 && WALL_OVERLAYS[tileData[tileRow][tileCol - 1] - 26][facing] == -1) {
                    if(tileCol - 2 >= 0) {
                        if(tileRow + 1 >= gridRows || tileData[tileRow + 1][tileCol - 2] < 26) {
                            leftWallShown = true;
                        } else {
                            leftOpening2Shown = true;
                        }
                        if(tileRow - 1 >= 0 && tileData[tileRow - 1][tileCol - 2] >= 26) {
                            rightOpening2Shown = true;
                        } else {
                            rightWallShown = true;
                        }
                        if(tileCol - 3 < 0 || tileData[tileRow][tileCol - 3] < 26) {
                            endWall3Shown = true;
                        }
                    }
                } else {
                    endWall2Shown = true;
                }
            } else {
                endWall1Shown = true;
            }
            break;

        case 1:
            // When facing 1 or 3, only openings on the tileCol-1 side (left when facing 1, right
            // when facing 3) also need the path tile's WALL_OVERLAYS entry to be -1, and that entry
            // is always read from column 0, whatever the facing.
            if(tileCol - 1 >= 0 && tileData[tileRow][tileCol - 1] >= 26 && WALL_OVERLAYS[tileData[tileRow][tileCol] - 26][0] == -1) {
                leftOpening0Shown = true;
            } else {
                leftWallShown = true;
            }
            if(tileCol + 1 >= gridColumns || tileData[tileRow][tileCol + 1] < 26) {
                rightWallShown = true;
            } else {
                rightOpening0Shown = true;
            }
            if(tileRow - 1 >= 0 && tileData[tileRow - 1][tileCol] >= 26) {
                if(tileCol - 1 >= 0 && tileData[tileRow - 1][tileCol - 1] >= 26 && WALL_OVERLAYS[tileData[tileRow - 1][tileCol] - 26][0] == -1) {
                    leftOpening1Shown = true;
                } else {
                    leftWallShown = true;
                }
                if(tileCol + 1 >= gridColumns || tileData[tileRow - 1][tileCol + 1] < 26) {
                    rightWallShown = true;
                } else {
                    rightOpening1Shown = true;
                }
                if(tileRow - 2 >= 0 && tileData[tileRow - 2][tileCol] >= 26) {
                    if(tileRow - 2 >= 0) {
                        if(tileCol - 1 >= 0 && tileData[tileRow - 2][tileCol - 1] >= 26 && WALL_OVERLAYS[tileData[tileRow - 2][tileCol] - 26][0] == -1) {
                            leftOpening2Shown = true;
                        } else {
                            leftWallShown = true;
                        }
                        if(tileCol + 1 >= gridColumns || tileData[tileRow - 2][tileCol + 1] < 26) {
                            rightWallShown = true;
                        } else {
                            rightOpening2Shown = true;
                        }
                        if(tileRow - 3 < 0 || tileData[tileRow - 3][tileCol] < 26) {
                            endWall3Shown = true;
                        }
                    }
                } else {
                    endWall2Shown = true;
                }
            } else {
                endWall1Shown = true;
            }
            break;
        case 2:
            if(tileRow - 1 >= 0 && tileData[tileRow - 1][tileCol] >= 26) {
                leftOpening0Shown = true;
            } else {
                leftWallShown = true;
            }
            if(tileRow + 1 >= gridRows || tileData[tileRow + 1][tileCol] < 26) {
                rightWallShown = true;
            } else {
                rightOpening0Shown = true;
            }
            // This branch exits with break instead of nesting, but it keeps the same rule as the
            // other facings: no path ahead means endWall1Shown, and the deeper tiles are never
            // checked.
            if(tileCol + 1 >= gridColumns || tileData[tileRow][tileCol + 1] < 26 || WALL_OVERLAYS[tileData[tileRow][tileCol] - 26][facing] != -1) {
                endWall1Shown = true;
                break;
            }
            if(tileRow - 1 >= 0 && tileData[tileRow - 1][tileCol + 1] >= 26) {
                leftOpening1Shown = true;
            } else {
                leftWallShown = true;
            }
            if(tileRow + 1 >= gridRows || tileData[tileRow + 1][tileCol + 1] < 26) {
                rightWallShown = true;
            } else {
                rightOpening1Shown = true;
            }
            // Column tileCol+2 is checked to be in range before the WALL_OVERLAYS lookup, which
            // reads only the in-range tile tileCol+1.
            if(tileCol + 2 >= gridColumns || tileData[tileRow][tileCol + 2] < 26 || WALL_OVERLAYS[tileData[tileRow][tileCol + 1] - 26][facing] != -1) {
                endWall2Shown = true;
                break;
            }
            if(tileCol + 2 < gridColumns) {
                if(tileRow - 1 >= 0 && tileData[tileRow - 1][tileCol + 2] >= 26) {
                    leftOpening2Shown = true;
                } else {
                    leftWallShown = true;
                }
                if(tileRow + 1 >= gridRows || tileData[tileRow + 1][tileCol + 2] < 26) {
                    rightWallShown = true;
                } else {
                    rightOpening2Shown = true;
                }
                if(tileCol + 3 >= gridColumns || tileData[tileRow][tileCol + 3] < 26) {
                    endWall3Shown = true;
                    break;
                }
            }
            break;

        case 3:
            if(tileCol + 1 >= gridColumns || tileData[tileRow][tileCol + 1] < 26) {
                leftWallShown = true;
            } else {
                leftOpening0Shown = true;
            }
            if(tileCol - 1 >= 0 && tileData[tileRow][tileCol - 1] >= 26 && WALL_OVERLAYS[tileData[tileRow][tileCol] - 26][0] == -1) {
                rightOpening0Shown = true;
            } else {
                rightWallShown = true;
            }
            if(tileRow + 1 < gridRows && tileData[tileRow + 1][tileCol] >= 26) {
                if(tileCol + 1 >= gridColumns || tileData[tileRow + 1][tileCol + 1] < 26) {
                    leftWallShown = true;
                } else {
                    leftOpening1Shown = true;
                }
                if(tileCol - 1 >= 0 && tileData[tileRow + 1][tileCol - 1] >= 26 && WALL_OVERLAYS[tileData[tileRow + 1][tileCol] - 26][0] == -1) {
                    rightOpening1Shown = true;
                } else {
                    rightWallShown = true;
                }
                if(tileRow + 2 < gridRows && tileData[tileRow + 2][tileCol] >= 26) {
                    if(tileRow + 2 < gridRows) {
                        if(tileCol + 1 >= gridColumns || tileData[tileRow + 2][tileCol + 1] < 26) {
                            leftWallShown = true;
                        } else {
                            leftOpening2Shown = true;
                        }
                        if(tileCol - 1 >= 0 && tileData[tileRow + 2][tileCol - 1] >= 26 && WALL_OVERLAYS[tileData[tileRow + 2][tileCol] - 26][0] == -1) {
                            rightOpening2Shown = true;
                        } else {
                            rightWallShown = true;
                        }
                        if(tileRow + 3 >= gridRows || tileData[tileRow + 3][tileCol] < 26) {
                            endWall3Shown = true;
                        }
                    }
                } else {
                    endWall2Shown = true;
                }
            } else {
                endWall1Shown = true;
            }
            break;
        default:
            break;
        }
        setPaintColor(0);
        GameCanvas.graphics.fillRect(0, 0, screenWidth, screenHeight);
        if(leftWallShown) {
            // Each base position is scaled by 69/100 with integer division and then offset. For
            // example, entry 9 {285, 47} gives x = 19665/100 = 196 and y = 3243/100 = 32 before
            // offsetX and offsetY are added.
            leftWallSprite.drawFrame(leftWallFrame, sideWallFrames, (corridorPartPositions[10][0] * 69) / 100 + offsetX, (corridorPartPositions[10][1] * 69) / 100 + offsetY, 0);
        }
        if(rightWallShown) {
            rightWallSprite.drawFrame(rightWallFrame, sideWallFrames, (corridorPartPositions[11][0] * 69) / 100 + offsetX, (corridorPartPositions[11][1] * 69) / 100 + offsetY, 0);
        }
        if(leftOpening0Shown) {
            leftOpening0Sprite.drawFrame(leftOpening0Frame, opening0Frames, (corridorPartPositions[8][0] * 69) / 100 + offsetX, (corridorPartPositions[8][1] * 69) / 100 + offsetY, 0);
        }
        if(rightOpening0Shown) {
            rightOpening0Sprite.drawFrame(rightOpening0Frame, opening0Frames, (corridorPartPositions[9][0] * 69) / 100 + offsetX, (corridorPartPositions[9][1] * 69) / 100 + offsetY, 0);
        }
        // A blocked first step hides every deeper layer. Likewise, endWall2Shown below hides the
        // third-depth sprites.
        if(endWall1Shown) {
            endWall1LeftSprite.drawFrame(endWall1LeftFrame, endWall1Frames, (corridorPartPositions[12][0] * 69) / 100 + offsetX, (corridorPartPositions[12][1] * 69) / 100 + offsetY, 0);
            endWall1RightSprite.drawFrame(endWall1RightFrame, endWall1Frames, (corridorPartPositions[13][0] * 69) / 100 + offsetX, (corridorPartPositions[13][1] * 69) / 100 + offsetY, 0);
        } else {
            if(leftOpening1Shown) {
                leftOpening1Sprite.drawFrame(leftOpening1Frame, opening1Frames, (corridorPartPositions[4][0] * 69) / 100 + offsetX, (corridorPartPositions[4][1] * 69) / 100 + offsetY, 0);
            }
            if(rightOpening1Shown) {
                rightOpening1Sprite.drawFrame(rightOpening1Frame, opening1Frames, (corridorPartPositions[5][0] * 69) / 100 + offsetX, (corridorPartPositions[5][1] * 69) / 100 + offsetY, 0);
            }
            if(endWall2Shown) {
                endWall2LeftSprite.drawFrame(endWall2LeftFrame, endWall2Frames, (corridorPartPositions[6][0] * 69) / 100 + offsetX, (corridorPartPositions[6][1] * 69) / 100 + offsetY, 0);
                endWall2RightSprite.drawFrame(endWall2RightFrame, endWall2Frames, (corridorPartPositions[7][0] * 69) / 100 + offsetX, (corridorPartPositions[7][1] * 69) / 100 + offsetY, 0);
            } else {
                if(leftOpening2Shown) {
                    leftOpening2Sprite.drawFrame(leftOpening2Frame, opening2Frames, (corridorPartPositions[0][0] * 69) / 100 + offsetX, (corridorPartPositions[0][1] * 69) / 100 + offsetY, 0);
                }
                if(rightOpening2Shown) {
                    rightOpening2Sprite.drawFrame(rightOpening2Frame, opening2Frames, (corridorPartPositions[1][0] * 69) / 100 + offsetX, (corridorPartPositions[1][1] * 69) / 100 + offsetY, 0);
                }
                if(endWall3Shown) {
                    endWall3LeftSprite.drawFrame(endWall3LeftFrame, endWall3Frames, (corridorPartPositions[2][0] * 69) / 100 + offsetX, (corridorPartPositions[2][1] * 69) / 100 + offsetY, 0);
                    endWall3RightSprite.drawFrame(endWall3RightFrame, endWall3Frames, (corridorPartPositions[3][0] * 69) / 100 + offsetX, (corridorPartPositions[3][1] * 69) / 100 + offsetY, 0);
                }
            }
        }
        leftOpening0Shown = false;
        rightOpening0Shown = false;
        leftWallShown = false;
        rightWallShown = false;
        endWall1Shown = false;
        leftOpening1Shown = false;
        rightOpening1Shown = false;
        endWall2Shown = false;
        leftOpening2Shown = false;
        rightOpening2Shown = false;
        endWall3Shown = false;
        Music.drawAll();
    }

    /**
     * Only records the level. The switch happens on a later frame in updateGameState, once
     * isScreenCovered() holds.
     */
    public static void queueRoomEntry(int level) {
        levelEntryQueued = true;
        queuedLevel = level;
    }

    /**
     * Deferred like queueRoomEntry. floor becomes currentFloor and exitId picks the starting tile.
     */
    public static void queueFloorChange(int floor, int exitId) {
        floorChangeQueued = true;
        queuedFloor = floor;
        queuedExitId = exitId;
    }

    /**
     * Runs once per frame. Deferred requests raised by queueRoomEntry, queueFloorChange and the
     * move helpers are acted on here, and only while isScreenCovered() holds. Until then their flags
     * stay set, so a request is delayed rather than dropped.
     */
    private static void updateGameState() {
        if(floorMenuOpen) {
            switch(panelKey) {
            case 1:
            case 2:
                // Pairs selectedRow 0, 1, 2 with currentFloor 3, 2, 1. When the pair already matches,
                // only panelKey is reset and floorMenuOpen stays true.
                if((selectedRow == 0 && currentFloor == 3) || (selectedRow == 1 && currentFloor == 2) || (selectedRow == 2 && currentFloor == 1)) {
                    panelKey = 0;
                    break;
                }
                // The same pairing again: the floor to switch to and the elevator door id (224,
                // 217, 210) that selects its starting tile, later read back through queuedExitId.
                if(selectedRow == 0)
                    queueFloorChange(3, 224);
                else
                if(selectedRow == 1)
                    queueFloorChange(2, 217);
                else
                if(selectedRow == 2)
                    queueFloorChange(1, 210);
                floorMenuOpen = false;
                setScreenMode(0);
                loadBackground();
                panelKey = 0;
                break;
            case 5:
                floorMenuOpen = false;
                setScreenMode(0);
                break;
            }
        }
        // placeViewer clears moveQueued, so the queued move is applied once.
        if(moveQueued && isScreenCovered()) {
            placeViewer(queuedTile, queuedFacing, true);
        }

        if(floorChangeQueued && isScreenCovered()) {
            floorChangeQueued = false;
            // currentFloor must be assigned before selectLayout() runs.
            currentFloor = queuedFloor;
            selectLayout();
            // The starting tile depends on the floor in queuedFloor and the door id in
            // queuedExitId. For example, floor 3 with door 224 starts at tile 55, and any other
            // door starts at tile 53. On floor 2 a door other than 98, 203 or 217 places nothing.
            switch(queuedFloor) {
            case 1:
                if(queuedExitId == 210)
                    placeViewer(36, 0, false);
                else
                    placeViewer(27, 0, false);
                break;
            case 2:
                if(queuedExitId == 98)
                    placeViewer(45, 2, false);
                if(queuedExitId == 203)
                    placeViewer(47, 0, false);
                if(queuedExitId == 217)
                    placeViewer(49, 0, false);
                break;
            case 3:
                if(queuedExitId == 224)
                    placeViewer(55, 0, false);
                else
                    placeViewer(53, 0, false);
                break;
            default:
                break;
            }
            setCursorMode(0);
            updateHover();
        }
        // Every corridor wall and opening sprite advances every frame, even when it is not drawn,
        // so a part shows up mid-cycle rather than from its first frame.
        endWall3LeftFrame = endWall3LeftSprite.advance(endWall3LeftFrame, frameDelta);
        endWall3RightFrame = endWall3RightSprite.advance(endWall3RightFrame, frameDelta);
        leftOpening2Frame = leftOpening2Sprite.advance(leftOpening2Frame, frameDelta);
        rightOpening2Frame = rightOpening2Sprite.advance(rightOpening2Frame, frameDelta);
        endWall2LeftFrame = endWall2LeftSprite.advance(endWall2LeftFrame, frameDelta);
        endWall2RightFrame = endWall2RightSprite.advance(endWall2RightFrame, frameDelta);
        leftOpening1Frame = leftOpening1Sprite.advance(leftOpening1Frame, frameDelta);
        rightOpening1Frame = rightOpening1Sprite.advance(rightOpening1Frame, frameDelta);
        endWall1LeftFrame = endWall1LeftSprite.advance(endWall1LeftFrame, frameDelta);
        endWall1RightFrame = endWall1RightSprite.advance(endWall1RightFrame, frameDelta);
        leftOpening0Frame = leftOpening0Sprite.advance(leftOpening0Frame, frameDelta);
        rightOpening0Frame = rightOpening0Sprite.advance(rightOpening0Frame, frameDelta);
        leftWallFrame = leftWallSprite.advance(leftWallFrame, frameDelta);
        rightWallFrame = rightWallSprite.advance(rightWallFrame, frameDelta);
        if(levelEntryQueued && isScreenCovered()) {
            levelEntryQueued = false;
            // The sub-state is reset before enterLevel() loads the level, and tryRunScript() is
            // called only after the level is entered.
            changeSubState(0);
            enterLevel(queuedLevel);
            setCursorMode(0);
            tryRunScript(11, queuedLevel);
        }
        Music.update();
    }

	public static int lineHeight;

	private static void initLayout() {
		// Old frame sets are dropped before new ones load, so two sets of menu images are never
		// held at once.
		releaseImages();
		// One-time setup of the optional menu entries
		if (!isKeyInfoLoaded) {
			hasUrl = false;
			gameOverWin = false;
			gameOverLose = false;
			currentLabel = null;
			if (getBuyUrl() != null) {
				if (isBuyOffered(true)) {
					System.out.println("show GMG");
					hasUrl = true;
					// The default menuItemIds has five entries. With a URL and a buy setup it
					// becomes six, and index 4 is the extra entry taken from the demo or full
					// label table.
					menuItemIds = null;
					menuItemIds = new int[6];
					for (int idx = 0; idx <= 5; idx++) {
						if (isDemo) {
							menuItemIds[idx] = labelIdsAlt[idx];
						} else {
							menuItemIds[idx] = labelIdsEn[idx];
						}
					}
					currentLabel = getBuyLabel();
				}
				if (isBuyOffered(false)) {
					gameOverWin = true;
				} else if (isDemo) {
					gameOverLose = true;
				}
			}
			// A demo build always ends up with gameOverLose unless isBuyOffered(false) set
			// gameOverWin. This holds even when no URL property exists.
			if (isDemo && !gameOverWin) {
				gameOverLose = true;
			}
			selectFont(1);
			menuFontHeight = lineHeight;
			lastTickTime = 0L;
			isTicking = false;
			initOnce();
			isKeyInfoLoaded = true;
		}
		try {
			topImage = GameCanvas.loadFrameSet(titleResIds[0][0],
					false);
			topSprite = Sprite.load(titleResIds[0][1], 1);
			topFrame = 1;
			extraImage = GameCanvas.loadFrameSet(titleResIds[5][0], false);
			extraSprite = Sprite.load(titleResIds[5][1], 1);
			extraFrame = 1;
			menuCursorImage = topImage;
			menuCursorSprite = Sprite.load(titleResIds[1][1], 1);
			menuCursorFrame = 1;
			logoImage = GameCanvas.loadFrameSet(logoResIds[0][0], false);
			logoSprite = Sprite.load(logoResIds[0][1], 1);
			logoFrame = 1;
			bottomImage = topImage;
			bottomSprite = Sprite.load(titleResIds[2][1], 1);
			bottomFrame = 1;
			buttonImage = GameCanvas.loadFrameSet(titleResIds[3][0], false);
			buttonSprite = Sprite.load(titleResIds[3][1], 1);
			buttonFrame = 1;
			hintImage = buttonImage;
			hintSprite = Sprite.load(titleResIds[4][1], 1);
			hintFrame = 1;
		} catch (Exception e1) {
			GameBase.logError(e1.getMessage());
		}
		// This centres the image horizontally. For example, centerX 120 and a frame width 100 give
		// topImageX 70.
		topImageX = centerX - (topImage.getFrameWidth(0) >> 1);
		topImageY = 4;
		bottomImageX = centerX - (bottomImage.getFrameWidth(1) >> 1);
		bottomImageY = screenHeight - bottomImage.getFrameHeight(1);
		titleImageY = centerX + topImageY - topImage.getFrameHeight(0);
		hintX = centerX - hintImage.getFrameWidth(0);
		hintY = centerX + topImageY - topImage.getFrameHeight(0);
		menuTextX = menuCursorX;
		menuTopY = 50;
		// The spare height is split into six equal row steps. For example, screenHeight 320 gives
		// (320 - 20 - 50) / 6 = 41 pixels per row.
		menuRowHeight = (screenHeight - 20 - menuTopY) / 6;
		layoutMenuItems();
		mainMenuRow = 0;
		// Only the main menu sets its soft keys here. Other screens set their own labels.
		if (pendingState == -1) {
			updateMenuSoftKeys();
		}
		if (pendingState == -2) {
			selectFont(1);
			// titleTextY is placed so the wrapped text block ends just above the image drawn at
			// bottomImageY.
			menuTexts = wrapText(stringTable[472], screenWidth);
			titleTextY = bottomImageY - lineHeight * menuTexts.length;
		}
		blinkTime = System.currentTimeMillis();
	}

	/**
	 * Menu text starts at screenWidth minus the cursor frame width. The start moves left as far as
	 * needed for the widest label to fit on screen.
	 */
	private static void layoutMenuItems() {
		menuTextX = menuCursorX = GameMidlet.screenWidth
				- menuCursorImage.getFrameWidth(2);
		selectFont(1);
		for (int idx = 0; idx < menuItemIds.length; idx++) {
			// The entry at length - 2 may show currentLabel instead of its table string, so that
			// width is measured instead.
			if (currentLabel != null && idx == menuItemIds.length - 2) {
				if (stringWidth(currentLabel) > GameMidlet.screenWidth
						- menuCursorX) {
					menuTextX = menuCursorX = GameMidlet.screenWidth
							- stringWidth(currentLabel);
				}
			} else if (stringWidth(stringTable[menuItemIds[idx]]) > GameMidlet.screenWidth
					- menuCursorX) {
				menuTextX = menuCursorX = GameMidlet.screenWidth
						- stringWidth(stringTable[menuItemIds[idx]]);
			}
		}
		layoutLabels();
	}

	/**
	 * The right soft-key label index is 12 on ordinary rows and 20 on the exit row. paintLabels
	 * draws nothing for index 20.
	 */
	private static void updateMenuSoftKeys() {
		if (mainMenuRow == -5) {
			setSoftKeys(18, 12);
			return;
		}
		if (mainMenuRow == -6) {
			setSoftKeys(20, 12);
			return;
		}
		// Without a URL the exit row is index 4. With a URL it is index 5.
		if (hasUrl && mainMenuRow != 5 || !hasUrl && mainMenuRow != 4) {
			setSoftKeys(0, 12);
			return;
		}
		setSoftKeys(0, 20);
	}

	private static void paintScreen() {
		switch (pendingState) {
		case -6:
		case -5:
		case -4:
		case -3:
		case 4:
			paintMenuScreen();
			break;
		case -2:
			hintSprite.drawFrame(hintFrame, hintImage, hintX, hintY, 0);
			topSprite.drawFrame(topFrame, topImage,
					topImageX, topImageY, 0);
			if (isDemo) {
				extraSprite.drawFrame(extraFrame, extraImage, topImageX,
						topImageY, 0);
			}
			bottomSprite.drawFrame(bottomFrame, bottomImage, bottomImageX, bottomImageY,
					0);
			selectFont(1);
			for (int idx = 0; idx < menuTexts.length; idx++) {
				drawString(menuTexts[idx], centerX - (stringWidth(menuTexts[idx])
						>> 1), titleTextY + lineHeight * idx, 20);
			}
			break;
		case -1:
			buttonSprite.drawFrame(buttonFrame, buttonImage, 0, titleImageY, 0);
			topSprite.drawFrame(topFrame, topImage,
					topImageX, topImageY, 0);
			if (isDemo) {
				extraSprite.drawFrame(extraFrame, extraImage, topImageX,
						topImageY, 0);
			}
			// Without a URL there are only five rows, so a selection of 5 is pulled back to 4
			// before the highlight is drawn.
			if (!hasUrl && mainMenuRow == 5) {
				mainMenuRow--;
			}
			menuCursorSprite.drawFrame(menuCursorFrame, menuCursorImage, menuCursorX,
					menuTopY + menuRowHeight * mainMenuRow + menuFontHeight,
					0);
			// Toggle the blinking entry every 250 ms
			if (System.currentTimeMillis() - blinkTime > 250L) {
				blinkOn = !blinkOn;
				blinkTime = System.currentTimeMillis();
			}
			int rowY = menuTopY;
			selectFont(1);
			// Without a URL, row 5 is skipped and rowY does not advance for it. With a URL, row 4
			// is drawn only while blinkOn is set, which makes it blink.
			for (int idx = 0; idx <= 5; idx++) {
				if (hasUrl || idx != 5) {
					if (!hasUrl || idx != 4) {
						drawString(stringTable[menuItemIds[idx]],
								menuTextX, rowY, 20);
					} else if (blinkOn) {
						if (currentLabel != null) {
							drawString(currentLabel, menuTextX, rowY, 20);
						} else {
							drawString(stringTable[menuItemIds[idx]],
									menuTextX, rowY, 20);
						}
					}
					rowY += menuRowHeight;
				}
			}
			break;
		default:
			buttonSprite.drawFrame(buttonFrame, buttonImage, 0, titleImageY, 0);
			topSprite.drawFrame(topFrame, topImage,
					topImageX, topImageY, 0);
			if (isDemo) {
				extraSprite.drawFrame(extraFrame, extraImage, topImageX,
						topImageY, 0);
			}
			paintMenuScreen();
		}
		paintLabels();
	}

	/**
	 * Inside the switch, panelKey is the pending key code and selectedRow is the highlighted option
	 * on the current screen.
	 */
	private static void handleKeyEvent() {
		if (pendingState > -1 || pendingState == -3 || pendingState == -4
				|| pendingState == 4 || pendingState == -5
				|| pendingState == -6) {
			switch (panelKey) {
			case 1:
				if (pendingState == -4) {
					setGameLanguage(selectedRow);
					saveSettingsData();
					pendingState = -3;
					break;
				}
				if (pendingState == -3) {
					pendingState = -2;
					setSoftKeys(20, 20);
					break;
				}
				if (pendingState == 0) {
					if (selectedRow == 1) {
						pendingState = 8;
						handleMenuAction(8);
						break;
					}
					pendingState = 10;
					break;
				}
				if (pendingState == 8) {
					if (selectedRow == 0) {
						pendingState = 9;
						break;
					}
					pendingState = 0;
					handleMenuAction(0);
					break;
				}
				if (pendingState == 4) {
					if (selectedRow == 0) {
						stopCurrentMusic();
						try {
							// Any failure of the platform request is ignored, and the midlet is
							// destroyed either way.
							GameMidlet.midlet.platformRequest(getBuyUrl());
						} catch (Exception e1) {
						}
						GameMidlet.midlet.notifyDestroyed();
						break;
					}
					pendingState = -1;
					updateMenuSoftKeys();
					break;
				}
				if (pendingState == -5) {
					stopCurrentMusic();
					try {
						GameMidlet.midlet.platformRequest(getBuyUrl());
					} catch (Exception e1) {
					}
					GameMidlet.midlet.notifyDestroyed();
					break;
				}
				if (pendingState == 5) {
					if (selectedRow == 0) {
						panelKey = 0;
						if (gameOverWin) {
							pendingState = -5;
							handleMenuAction(-5);
							break;
						}
						GameBase.midlet.notifyDestroyed();
						break;
					}
					pendingState = -1;
					updateMenuSoftKeys();
					break;
				}
				if (pendingState == 2) {
					if (selectedRow == 1) {
						pendingState = 7;
						handleMenuAction(7);
						break;
					}
					pendingState = 6;
					handleMenuAction(6);
				}
				break;
			case 2:
				if (pendingState == -4) {
					setGameLanguage(selectedRow);
					saveSettingsData();
					pendingState = -3;
					break;
				}
				if (pendingState == 1 || pendingState == -3) {
					// The language row index depends on the menu layout. It is 2 when the vibration
					// row exists and 1 otherwise. The other row indexes toggle sound (0) or vibration
					// through optionValues.
					if (selectedRow == 2 - (DeviceConfig.vibrationRowShown ? 0 : 1)) {
						// The index cycles through 0 to 5, one value per entry of languageNames.
						// Right wraps past 5 to 0, and left (case 3) wraps below 0 to 5.
						optionValues[2]++;
						if (optionValues[2] > 5) {
							optionValues[2] = 0;
						}
						setGameLanguage(optionValues[2]);
						layoutMenuItems();
						showMenuAt(optionLabels, optionsWidth, 20, 9, false,
								false);
					} else if (selectedRow == 0) {
						optionValues[selectedRow] = 1 - optionValues[selectedRow];
						if (soundSetting == 1) {
							setSoundState(0);
						} else {
							setSoundState(1);
						}
					} else {
						optionValues[selectedRow] = 1 - optionValues[selectedRow];
						if (vibrationSetting == 1) {
							setVibrationState(0);
						} else {
							setVibrationState(1);
						}
					}
					// The current screen is rebuilt after any option change so the new values
					// show.
					refreshLabelsOnly = true;
					handleMenuAction(pendingState);
					break;
				}
				if (pendingState == 8) {
					if (selectedRow == 0) {
						pendingState = 9;
						break;
					}
					pendingState = 0;
					handleMenuAction(0);
					break;
				}
				if (pendingState == 4) {
					if (selectedRow == 0) {
						stopCurrentMusic();
						try {
							GameMidlet.midlet.platformRequest(getBuyUrl());
						} catch (Exception e1) {
						}
						GameMidlet.midlet.notifyDestroyed();
						break;
					}
					pendingState = -1;
					updateMenuSoftKeys();
					break;
				}
				if (pendingState == 5) {
					if (selectedRow == 0) {
						panelKey = 0;
						if (gameOverWin) {
							pendingState = -5;
							handleMenuAction(-5);
							break;
						}
						GameBase.midlet.notifyDestroyed();
						break;
					}
					pendingState = -1;
					updateMenuSoftKeys();
					break;
				}
				if (pendingState == 2) {
					if (selectedRow == 1) {
						pendingState = 7;
						handleMenuAction(7);
						break;
					}
					pendingState = 6;
					handleMenuAction(6);
					break;
				}
				if (pendingState == 0) {
					if (selectedRow == 1) {
						pendingState = 8;
						handleMenuAction(8);
						break;
					}
					pendingState = 10;
				}
				break;
			case 3:
				if (pendingState == 1 || pendingState == -3) {
					if (selectedRow == 2 - (DeviceConfig.vibrationRowShown ? 0 : 1)) {
						optionValues[2]--;
						if (optionValues[2] < 0) {
							optionValues[2] = 5;
						}
						setGameLanguage(optionValues[2]);
						layoutMenuItems();
						showMenuAt(optionLabels, optionsWidth, 20, 9, false,
								false);
					} else if (selectedRow == 0) {
						optionValues[selectedRow] = 1 - optionValues[selectedRow];
						if (soundSetting == 1) {
							setSoundState(0);
						} else {
							setSoundState(1);
						}
					} else {
						optionValues[selectedRow] = 1 - optionValues[selectedRow];
						if (vibrationSetting == 1) {
							setVibrationState(0);
						} else {
							setVibrationState(1);
						}
					}
					refreshLabelsOnly = true;
					handleMenuAction(pendingState);
				}
				break;
			case 4:
				if (pendingState == 1 || pendingState == -3) {
					if (selectedRow == 2 - (DeviceConfig.vibrationRowShown ? 0 : 1)) {
						optionValues[2]++;
						if (optionValues[2] > 5) {
							optionValues[2] = 0;
						}
						setGameLanguage(optionValues[2]);
						layoutMenuItems();
						showMenuAt(optionLabels, optionsWidth, 20, 9, false,
								false);
					} else if (selectedRow == 0) {
						optionValues[selectedRow] = 1 - optionValues[selectedRow];
						if (soundSetting == 1) {
							setSoundState(0);
						} else {
							setSoundState(1);
						}
					} else {
						optionValues[selectedRow] = 1 - optionValues[selectedRow];
						if (vibrationSetting == 0) {
							setVibrationState(1);
						} else {
							setVibrationState(0);
						}
					}
					refreshLabelsOnly = true;
					handleMenuAction(pendingState);
				}
				break;
			case 5:
				switch (pendingState) {
				case -6:
				case -5:
					GameBase.midlet.notifyDestroyed();
					break;
				case 0:
				case 1:
					pendingState = -1;
					updateMenuSoftKeys();
					saveSettingsData();
					break;
				case 2:
				case 3:
					pendingState = -1;
					updateMenuSoftKeys();
					break;
				case 4:
					if (selectedRow == 0) {
						panelKey = 0;
						pendingState = -1;
						updateMenuSoftKeys();
						break;
					}
					panelKey = 0;
					break;
				case 5:
					if (selectedRow == 0) {
						pendingState = -1;
						updateMenuSoftKeys();
						break;
					}
					panelKey = 0;
					break;
				case 6:
				case 7:
					pendingState = 2;
					handleMenuAction(2);
					break;
				case 8:
					if (selectedRow == 0) {
						pendingState = 0;
						handleMenuAction(0);
						break;
					}
					panelKey = 0;
					break;
				}
				break;
			}
		}
		// Outside demo builds, screens -5 and -6 close the midlet by themselves once five seconds
		// have passed since exitStartTime.
		if ((pendingState == -5 || pendingState == -6) && !isDemo
				&& System.currentTimeMillis() - exitStartTime >= 5000L) {
			GameBase.midlet.notifyDestroyed();
		}
	}

	private static void pollInput() {
		if (pendingState == -1) {
			// Move the cursor up, wrapping to the last entry
			if ((GameCanvas.pressedKeys & 0x8000) != 0
					|| (GameCanvas.pressedKeys & 8) != 0) {
				mainMenuRow--;
				if (!hasUrl && mainMenuRow == 4) {
					mainMenuRow--;
				}
				if (mainMenuRow < 0) {
					mainMenuRow = hasUrl ? 5 : 4;
				}
				updateMenuSoftKeys();
			}
			// Move the cursor down, wrapping to the first entry
			if ((GameCanvas.pressedKeys & 0x10000) != 0
					|| (GameCanvas.pressedKeys & 0x200) != 0) {
				// The down key wraps past the last row. That row is 5 with a URL and 4 without.
				if (++mainMenuRow > 5
						|| (!hasUrl && mainMenuRow > 4)) {
					mainMenuRow = 0;
				}
				updateMenuSoftKeys();
			}
			if ((GameCanvas.pressedKeys & 0x20000) != 0
					|| (GameCanvas.pressedKeys & 0x40) != 0
					|| (GameCanvas.pressedKeys & 0x40000) != 0) {
				// Without a URL, visible row 4 is the exit entry, so it starts action 5 to match
				// the URL layout.
				if (!hasUrl && mainMenuRow == 4) {
					pendingState = mainMenuRow + 1;
					handleMenuAction(mainMenuRow + 1);
				} else {
					pendingState = mainMenuRow;
					handleMenuAction(mainMenuRow);
				}
			}
			// This soft key jumps straight to the exit screen (5), except when the exit row is
			// already highlighted.
			if ((GameCanvas.pressedKeys & 0x80000) != 0
					&& (hasUrl && mainMenuRow != 5 || !hasUrl
							&& mainMenuRow != 4)) {
				pendingState = 5;
				handleMenuAction(5);
				return;
			}
		} else {
			// On the language screen, the highlighted language is applied as soon as a matching
			// key code arrives.
			if (gameState == 3 && (panelKey == 7 || panelKey == 6)) {
				optionValues[2] = selectedRow;
				setGameLanguage(optionValues[2]);
			}
			handleInput();
		}
	}

	private static void releaseImages() {
		topImage = null;
		menuCursorImage = null;
		bottomImage = null;
		buttonImage = null;
		hintImage = null;
		logoImage = null;
		extraImage = null;
	}

	/**
	 * bottomBarHeight is captured only on the first call. Later font or lineHeight changes do not move
	 * the soft-key labels.
	 */
	private static void initOnce() {
		if (initialized) {
			return;
		}
		selectFont(1);
		bottomBarHeight = lineHeight;
		initialized = true;
	}

	/**
	 * Index 20 means no label, so that side is left blank.
	 */
	public static void paintLabels() {
		selectFont(1);
		if (leftLabelIndex != 20) {
			drawString((DeviceConfig.showPrefix ? stringTable[618] : "")
					+ stringTable[labelStringIds[leftLabelIndex]], 0, softKeyY, 0);
		}
		if (rightLabelIndex != 20) {
			drawString(
					stringTable[labelStringIds[rightLabelIndex]]
							+ (DeviceConfig.showPrefix ? stringTable[619] : ""),
					rightLabelX, softKeyY, 0);
		}
	}

	/**
	 * The previous left and right label indexes are kept in previousLeftLabel and
	 * previousRightLabel before they are replaced.
	 */
	public static void setSoftKeys(int leftIndex, int rightIndex) {
		selectFont(1);
		previousLeftLabel = GameMidlet.leftLabelIndex;
		previousRightLabel = GameMidlet.rightLabelIndex;
		GameMidlet.leftLabelIndex = leftIndex;
		softKeyY = screenHeight - bottomBarHeight;
		GameMidlet.rightLabelIndex = rightIndex;
		layoutLabels();
	}

	/**
	 * The right label is right-aligned, and the optional suffix string is counted in its width.
	 */
	private static void layoutLabels() {
		rightLabelX = GameMidlet.screenWidth
				- stringWidth(stringTable[labelStringIds[rightLabelIndex]]);
		if (DeviceConfig.showPrefix) {
			rightLabelX -= stringWidth(stringTable[619]);
		}
	}

	private static void loadLogo(int logoIndex) {
		try {
			splashImage = GameCanvas.loadFrameSet(logoResIds[logoIndex][0], false);
			splashSprite = Sprite.load(logoResIds[logoIndex][1], 0);
			splashFrame = 1;
		} catch (Exception e1) {
			GameBase.logError(e1.getMessage());
		}
		// Centre the loaded image on screen
		splashX = screenWidth - splashImage.getFrameWidth(0) >> 1;
		splashY = screenHeight - splashImage.getFrameHeight(0) >> 1;
		// Clearing the start time makes the next isTimedOut call start a fresh two-second wait.
		loadingStartTime = 0L;
	}

	// Starts the timer on the first call, then reports once two seconds have passed
	private static boolean isTimedOut() {
		if (loadingStartTime == 0L) {
			loadingStartTime = System.currentTimeMillis();
		} else if (System.currentTimeMillis() - loadingStartTime > 2000L) {
			return true;
		}
		return false;
	}

	private static Sprite spareSprite;

	private static int baseIndex;

	private static int layoutX;

	private static int layoutY;
    private static int menuOption;
    private static int menuOffset;
    private static int pendingMenu = -1;
    private static boolean menuLocked = false;
    private static boolean menuDirty = false;
    private static boolean ended;
    private static int scrollPos;
    private static int scrollMax;
    private static boolean[] unlockedFlags;
    private static int targetPercent;
    private static int pointerStartX = -1;
    private static int pointerStartY = -1;
    private static int pointerX = -1;
    private static int pointerY = -1;
    private static int pointerId = -1;
    private static int frameCounter;
    private static int waitTicks;
    private static int fadeLevel;
    private static int fadeStep;
    private static int selectedItem;
    private static Sprite lifeSprite3;
    private static int lifeFrame3;
    private static FrameSet effectImage1;
    private static Sprite effectSprite1;
    private static int effectFrame1;
    private static FrameSet effectImage2;
    private static Sprite effectSprite2;
    private static int effectFrame2;
    private static FrameSet weaponImage;
    private static Sprite weaponSprite2;
    private static int weaponFrame2;
    private static Sprite weaponSprite1;
    private static int weaponFrame1;
    private static Sprite weaponSprite0;
    private static int weaponFrame0;
    private static int popupWidth;
    private static int popupBoxHeight;
    private static int labelHeight;
    private static int topLimit;
    private static int bottomLimit;
    private static boolean transitionActive = false;
    private static int viewTargetX;
    private static int viewTargetY;
    private static int[] spriteBounds = new int[4];
    private static int weaponWidth0;
    private static int weaponWidth1;
    private static int weaponWidth2;
    private static int marginX;
    private static int marginY;
    private static short[] cursorLabelIds = new short[]{475, 475, 423, 424, 425, 426, 427, 430, 430, 431, 431, 1, 475, 475, 475, 1};
    private static int[][] pointerResIds = new int[][]{{16777598, 16777270}, {16777628, 16777310}};
    private static int[] driftLimits = new int[]{1, 1, 1};
    private static boolean pointerHidden = false;
    private static int driftX;
    private static int driftY;
    private static boolean hudHidden = false;
    private static boolean hudMessage = false;
    private static String[] cachedLabels;
    private static boolean bgDone = true;

    /**
     * Dispatches a menu screen id to the screen that builds it. Negative ids are the language,
     * info-settings and exit screens; 0 to 8 are entries reached from the main menu.
     */
    private static void handleMenuAction(int menuScreen) {
        switch (menuScreen) {
            case -6:
                if (isDemo) {
                    showDialog(stringTable[613], 20, 12);
                }

                // Both exit screens stamp the time they were entered, so later code can measure
                // how long the exit screen has been shown.
                exitStartTime = System.currentTimeMillis();
                return;
            case -5:
                if (isDemo) {
                    showDialog(stringTable[615], 19, 12);
                }

                exitStartTime = System.currentTimeMillis();
                return;
            case -4:
                // The language list is shown with the stored language index (optionValues[2])
                // preselected. That index must stay within 0..5 to match languageNames.
                showMenu(optionLabels = languageNames, 0, 20);
                selectLanguage(optionValues[2]);
                return;
            case -3:
                // There is one item, or two when the vibration row is shown. optionValues[0] and
                // optionValues[1] index onOffLabelIds, so they must be 0 or 1.
                optionLabels = new String[DeviceConfig.vibrationRowShown ? 2 : 1];
                optionLabels[0] = new StringBuffer().append(stringTable[optionLabelIds[0]]).append(stringTable[onOffLabelIds[optionValues[0]]]).toString();
                if (DeviceConfig.vibrationRowShown) {
                    optionLabels[1] = new StringBuffer().append(stringTable[optionLabelIds[1]]).append(stringTable[onOffLabelIds[optionValues[1]]]).toString();
                }

                // only refresh the cached labels, without reopening the menu
                if (refreshLabelsOnly) {
                    // The pending key (panelKey) is cleared and the selection (selectedRow) is
                    // kept. refreshLabelsOnly is cleared here, so each request refreshes only once.
                    cachedLabels = optionLabels;
                    panelKey = 0;
                    refreshLabelsOnly = false;
                    return;
                }

                // The sound menu is as wide as its widest row (soundOptionsWidth) and opens on its
                // first row.
                showMenuAt(optionLabels, soundOptionsWidth, 10, 20, false, true);
                return;
            case 0:
                // With save data the player chooses from the resume labels. Without it the code
                // goes straight to screen 9, and pendingState is set first so the recursive call
                // sees the new screen.
                if (hasSaveData()) {
                    String[] resumeLabels = new String[resumeLabelIds.length];

                    for(int i = 0; i < resumeLabels.length; ++i) {
                        resumeLabels[i] = stringTable[resumeLabelIds[i]];
                    }

                    showMenu(resumeLabels, 0, 9);
                } else {
                    pendingState = 9;
                    handleMenuAction(9);
                }

                return;
            case 1:
                // The language row is always last, at index 2 with the vibration row and index 1
                // without. The option label for it is always optionLabelIds[2].
                optionLabels = new String[DeviceConfig.vibrationRowShown ? 3 : 2];
                optionLabels[0] = new StringBuffer().append(stringTable[optionLabelIds[0]]).append(stringTable[onOffLabelIds[optionValues[0]]]).toString();
                if (DeviceConfig.vibrationRowShown) {
                    optionLabels[1] = new StringBuffer().append(stringTable[optionLabelIds[1]]).append(stringTable[onOffLabelIds[optionValues[1]]]).toString();
                    optionLabels[2] = new StringBuffer().append(stringTable[optionLabelIds[2]]).append(languageNames[optionValues[2]]).toString();
                } else {
                    optionLabels[1] = new StringBuffer().append(stringTable[optionLabelIds[2]]).append(languageNames[optionValues[2]]).toString();
                }

                if (refreshLabelsOnly) {
                    cachedLabels = optionLabels;
                    panelKey = 0;
                    refreshLabelsOnly = false;
                    return;
                }

                // As in case -3, refreshLabelsOnly only rebuilds the labels. Otherwise the menu reopens
                // on optionsWidth.
                showMenuAt(optionLabels, optionsWidth, 20, 9, false, true);
                return;
            case 2:
                // The array length comes from resumeLabelIds, while the texts come from
                // helpLabelIds. Both arrays hold two entries.
                String[] helpLabels = new String[resumeLabelIds.length];

                for(int i = 0; i < helpLabels.length; ++i) {
                    helpLabels[i] = stringTable[helpLabelIds[i]];
                }

                showMenu(helpLabels, 0, 9);
                return;
            case 3:
                if (!isDemo) {
                    // The version is read from the MIDlet-Version application property. The demo
                    // build appends one extra label after it.
                    showPanel(new StringBuffer().append("Version: ").append(midlet.getAppProperty("MIDlet-Version")).append("\n\n").append(stringTable[477]).toString(), 30, 50, screenWidth - 60, screenHeight - 100);
                    return;
                }

                showPanel(new StringBuffer().append("Version: ").append(midlet.getAppProperty("MIDlet-Version")).append(" ").append(stringTable[606]).append("\n\n").append(stringTable[477]).toString(), 30, 50, screenWidth - 60, screenHeight - 100);
                return;
            case 4:
                showConfirm(stringTable[604]);
                return;
            case 5:
                showConfirm(stringTable[469]);
                break;
            case 6:
                showPanel(stringTable[463], 30, 50, screenWidth - 60, screenHeight - 100);
                return;
            case 7:
                // Without a URL only the base text is shown. With one, the quoted link name comes
                // from currentLabel when it is set, and from the label table otherwise. The closing
                // text differs between the demo and the full build.
                if (hasUrl) {
                    String msg;
                    if (isDemo) {
                        if (currentLabel != null) {
                            msg = new StringBuffer().append(stringTable[464]).append("\n\n").append(stringTable[611]).append("\"").append(currentLabel).append("\"").append(stringTable[612]).toString();
                            showPanel(msg, 30, 50, screenWidth - 60, screenHeight - 100);
                        } else {
                            msg = new StringBuffer().append(stringTable[464]).append("\n\n").append(stringTable[611]).append("\"").append(stringTable[labelIdsAlt[4]]).append("\"").append(stringTable[612]).toString();
                            showPanel(msg, 30, 50, screenWidth - 60, screenHeight - 100);
                        }
                    } else if (currentLabel != null) {
                        msg = new StringBuffer().append(stringTable[464]).append("\n\n").append(stringTable[611]).append("\"").append(currentLabel).append("\"").append(stringTable[608]).toString();
                        showPanel(msg, 30, 50, screenWidth - 60, screenHeight - 100);
                    } else {
                        msg = new StringBuffer().append(stringTable[464]).append("\n\n").append(stringTable[611]).append("\"").append(stringTable[labelIdsEn[4]]).append("\"").append(stringTable[608]).toString();
                        showPanel(msg, 30, 50, screenWidth - 60, screenHeight - 100);
                    }
                } else {
                    showPanel(stringTable[464], 30, 50, screenWidth - 60, screenHeight - 100);
                }

                return;
            case 8:
                showConfirm(stringTable[470]);
                return;
            default:
                break;
        }
    }

    private static void paintMenuScreen() {
        // On the full build the two exit screens show the splash image centered on screen instead
        // of the menu list. For example, a 176-pixel width and a 100-pixel image give x = 38.
        if (!isDemo && (pendingState == -5 || pendingState == -6)) {
            logoSprite.drawFrame(logoFrame, logoImage, screenWidth - logoImage.getFrameWidth(0) >> 1, screenHeight - logoImage.getFrameHeight(0) >> 1, 0);
        } else {
            drawPanel();
        }

        if (pendingState == -5 && !isDemo) {
            setSoftKeys(18, 12);
        }

    }

    /**
     * Loads the cursor, popup, HUD and weapon graphics and places the cursor at the screen center.
     * The view starts already at its target offset, so no scroll animation plays on entry.
     */
    private static void initGameScreen() {
        selectFont(0);
        labelHeight = lineHeight;

        try {
            pointerImage = GameCanvas.loadFrameSet(pointerResIds[0][0], false);
            pointerSprite = Sprite.load(pointerResIds[0][1], 1);
            pointerFrame = 0;
            Sprite.load(16777268, 1);
            stunSprite = Sprite.load(16777269, 1);
            stunFrame = 1;
        } catch (Exception e) {
            GameBase.logError(e.getMessage());
        }

        try {
            popupImage = GameCanvas.loadFrameSet(pointerResIds[1][0], false);
            popupSprite = Sprite.load(pointerResIds[1][1], 1);
            popupFrame = 0;
            // hudHeight grows to the tallest bottom edge (spriteBounds[3]) among the HUD sprites. It is
            // never lowered here.
            lifeImage1 = GameCanvas.loadFrameSet(16777580, false);
            lifeSprite1 = Sprite.load(16777229, 1);
            lifeFrame1 = 1;
            lifeSprite1.getBounds(lifeImage1, 0, spriteBounds, 0);
            if (spriteBounds[3] > hudHeight) {
                hudHeight = spriteBounds[3];
            }

            lifeImage2 = GameCanvas.loadFrameSet(16777643, false);
            lifeSprite2 = Sprite.load(16777321, 1);
            lifeFrame2 = 1;
            lifeSprite2.getBounds(lifeImage2, 0, spriteBounds, 0);
            if (spriteBounds[3] > hudHeight) {
                hudHeight = spriteBounds[3];
            }

            lifeImage3 = GameCanvas.loadFrameSet(16777644, false);
            lifeSprite3 = Sprite.load(16777322, 1);
            lifeFrame3 = 1;
            lifeSprite3.getBounds(lifeImage3, 0, spriteBounds, 0);
            if (spriteBounds[3] > hudHeight) {
                hudHeight = spriteBounds[3];
            }

            effectImage1 = GameCanvas.loadFrameSet(16777645, false);
            effectSprite1 = Sprite.load(16777323, 0);
            effectFrame1 = 0;
            effectSprite1.getBounds(effectImage1, 0, spriteBounds, 0);
            if (spriteBounds[3] > hudHeight) {
                hudHeight = spriteBounds[3];
            }

            effectImage2 = GameCanvas.loadFrameSet(16777646, false);
            effectSprite2 = Sprite.load(16777324, 0);
            effectFrame2 = 0;
            effectSprite2.getBounds(effectImage2, 0, spriteBounds, 0);
            if (spriteBounds[3] > hudHeight) {
                hudHeight = spriteBounds[3];
            }

            weaponImage = GameCanvas.loadFrameSet(16777575, false);
            weaponSprite2 = Sprite.load(16777222, 1);
            weaponFrame2 = 1;
            weaponSprite1 = Sprite.load(16777223, 1);
            weaponFrame1 = 1;
            weaponSprite0 = Sprite.load(16777224, 1);
            weaponFrame0 = 1;
        } catch (Exception e) {
            GameBase.logError(e.getMessage());
        }

        // These bounds reads need popupSprite, popupImage and the weapon sprites to have loaded in
        // the block above.
        popupSprite.getBounds(popupImage, 0, spriteBounds, 0);
        popupWidth = spriteBounds[2] - spriteBounds[0];
        popupBoxHeight = spriteBounds[3] - spriteBounds[1];
        weaponSprite0.getBounds(weaponImage, 0, spriteBounds, 0);
        weaponWidth0 = spriteBounds[2] - spriteBounds[0];
        weaponSprite2.getBounds(weaponImage, 0, spriteBounds, 0);
        weaponWidth2 = spriteBounds[2] - spriteBounds[0];
        weaponSprite1.getBounds(weaponImage, 0, spriteBounds, 0);
        weaponWidth1 = spriteBounds[2] - spriteBounds[0];
        screenMode = 0;
        setCursorMode(0);
        popupOption = 2;
        aimX = screenWidth >> 1;
        aimY = screenHeight >> 1;
        cursorDrawX = aimX;
        cursorDrawY = aimY;
        popupX = aimX;
        popupY = aimY;
        labelX = aimX;
        labelY = aimY;
        // These margins are half the amount by which a 248x220 scene exceeds the screen. For
        // example, a 176-pixel width gives marginX = 36. A screen larger than the scene gives a
        // negative margin.
        marginX = (248 - screenWidth) / 2;
        marginY = (220 - screenHeight) / 2;
        computeViewTargets();
        // Snapping to the targets avoids the first frames scrolling from the old offset.
        offsetX = viewTargetX;
        offsetY = viewTargetY;
        topLimit = 1;
        bottomLimit = screenHeight - 1;
        cursorStepX = 2;
        cursorStepY = 2;
        stepTimerX = 0L;
        stepTimerY = 0L;
        movedX = false;
        movedY = false;
        paintEnabled = true;
        initOnce();
        // Stage 3 (a puzzle) gets its own soft-key pair. Other stages show the map key (label 16)
        // only while the player has item 121, the map.
        if (gameStage != 3) {
            if (Device.hasItem(121)) {
                setSoftKeys(16, 11);
            } else {
                setSoftKeys(20, 11);
            }
        } else {
            setSoftKeys(20, 9);
        }

        GameBase.requestRepaint();
    }

    public static int getCursorX() {
        return aimX;
    }

    public static int getCursorY() {
        return aimY;
    }

    /**
     * A repaint is requested only when busy changes from true to false. Setting it, or setting it
     * again, draws nothing.
     */
    private static void setBusy(boolean on) {
        if (busy && !on) {
            busy = on;
            GameBase.requestRepaint();
        } else {
            busy = on;
        }

    }

    public static int getScreenMode() {
        return screenMode;
    }

    /**
     * Nothing is drawn while paintEnabled is false. While the pause menu is open the per-mode
     * content is skipped, but paintLabels still runs.
     */
    private static void paintGame() {
        if (paintEnabled) {
            selectFont(0);
            if (!pauseMenuOpen) {
                switch(screenMode) {
                    case 0:
                        if (gameStage != 3) {
                            paintHud();
                        }

                        // In stage 1 the cursor is not drawn while the movement controls are shown,
                        // and no stage draws it during a transition.
                        if ((gameStage != 1 || !movementControlsShown) && !transitionActive) {
                            if (!pointerHidden) {
                                pointerSprite.drawFrame(pointerFrame, pointerImage, cursorDrawX, cursorDrawY, 0);
                            }

                            // Labels 0 and 1 draw no text. cursorMode must stay below 16, the
                            // length of cursorLabelIds.
                            if (cursorMode > 1) {
                                selectFont(0);
                                drawString(stringTable[cursorLabelIds[cursorMode]], labelX, labelY, 0);
                            }
                        }
                        break;
                    case 1:
                        paintHud();
                        if (gameStage != 1 || !movementControlsShown) {
                            popupSprite.drawFrame(popupFrame, popupImage, popupX, popupY, 0);
                        }
                        break;
                    case 2:
                        if (gameStage != 3) {
                            paintHud();
                        }

                        drawPanel();
                        break;
                    default:
                        break;
                }
            }

            paintLabels();
        }
    }

    /**
     * All HUD animations advance every call, even the ones not drawn, so they stay in step when
     * their state is shown.
     */
    private static void paintHud() {
        if (!hudHidden) {
            selectFont(1);
            lifeFrame1 = lifeSprite1.advance(lifeFrame1, frameDelta);
            lifeFrame2 = lifeSprite2.advance(lifeFrame2, frameDelta);
            lifeFrame3 = lifeSprite3.advance(lifeFrame3, frameDelta);
            effectFrame1 = effectSprite1.advance(effectFrame1, frameDelta);
            effectFrame2 = effectSprite2.advance(effectFrame2, frameDelta);
            weaponFrame2 = weaponSprite2.advance(weaponFrame2, frameDelta);
            weaponFrame0 = weaponSprite0.advance(weaponFrame0, frameDelta);
            weaponFrame1 = weaponSprite1.advance(weaponFrame1, frameDelta);
            switch(healthBand) {
                case 0:
                    lifeSprite1.drawFrame(lifeFrame1, lifeImage1, 5, 1, 0);
                    break;
                case 1:
                    lifeSprite2.drawFrame(lifeFrame2, lifeImage2, 5, 1, 0);
                    break;
                case 2:
                    lifeSprite3.drawFrame(lifeFrame3, lifeImage3, 5, 1, 0);
                    break;
                default:
                    break;
            }

            // An effect overlay is drawn only while its animation runs. Both start stopped (state
            // 0) and nothing starts them, so neither is ever drawn.
            if (Sprite.status(effectFrame1) != 0) {
                effectSprite1.drawFrame(effectFrame1, effectImage1, 5, 1, 0);
            }

            if (Sprite.status(effectFrame2) != 0) {
                effectSprite2.drawFrame(effectFrame2, effectImage2, 5, 1, 0);
            }

            // The percent text sits 10 pixels right of the life icon and is vertically centered on
            // the weapon icon height.
            drawString(new StringBuffer().append(playerHealth).append("%").toString(), 5 + lifeImage1.getFrameWidth(0) + 10, 1 + weaponImage.getFrameHeight(0) / 2 - lineHeight / 2, 0);
            // A negative ammo count hides the weapon area, except for weapon 0, which has no
            // count. hudMessage replaces the weapon area with a text label.
            if (loadedRounds[activeSlot] >= 0 || activeSlot == 0) {
                if (hudMessage) {
                    drawString(stringTable[480], screenWidth - stringWidth(stringTable[480]), 1 + weaponImage.getFrameHeight(0) / 2 - lineHeight / 2, 0);
                    return;
                }

                if (activeSlot == 2) {
                    weaponSprite2.drawFrame(weaponFrame2, weaponImage, screenWidth - weaponWidth2 - 5, 3, 0);
                    // The count is right-aligned against the left edge of the weapon icon, which
                    // itself sits 5 pixels from the right edge.
                    drawString(new StringBuffer().append(loadedRounds[activeSlot]).append("").toString(), screenWidth - weaponWidth2 - 5 - stringWidth(new StringBuffer().append("").append(loadedRounds[activeSlot]).toString()), 1 + weaponImage.getFrameHeight(0) / 2 - lineHeight / 2, 0);
                }

                if (activeSlot == 1) {
                    weaponSprite1.drawFrame(weaponFrame1, weaponImage, screenWidth - weaponWidth1 - 5, 3, 0);
                    drawString(new StringBuffer().append(loadedRounds[activeSlot]).append("").toString(), screenWidth - weaponWidth1 - 5 - stringWidth(new StringBuffer().append("").append(loadedRounds[activeSlot]).toString()), 1 + weaponImage.getFrameHeight(0) / 2 - lineHeight / 2, 0);
                }

                if (activeSlot == 0) {
                    weaponSprite0.drawFrame(weaponFrame0, weaponImage, screenWidth - weaponWidth0 - 5, 1, 0);
                }
            }

        }
    }

    private static int getHudHeight() {
        // Stage 3 (a puzzle) draws no HUD, so it reports a height of 0.
        return gameStage == 3 ? 0 : hudHeight;
    }

    public static void setScreenMode(int mode) {
        // previousScreenMode is recorded even when the mode does not change.
        previousScreenMode = screenMode;
        if (mode != screenMode) {
            screenMode = mode;
            switch(mode) {
                case 0:
                    computeViewTargets();
                    GameBase.requestRepaint();
                    return;
                case 1:
                    // Entering the popup restarts its animation and freezes the view scroll at the
                    // current offset.
                    popupOption = 0;
                    popupFrame = popupSprite.frameAt(popupOption);
                    viewTargetX = offsetX;
                    viewTargetY = offsetY;
                    // center the popup on the cursor, kept inside the screen
                    popupX = aimX - popupWidth / 2;
                    popupY = aimY - popupBoxHeight / 2;
                    // The right and bottom edges are clamped before the left and top edges. A
                    // popup larger than the screen therefore ends up at 0.
                    if (popupX + popupWidth > screenWidth) {
                        popupX = screenWidth - popupWidth;
                    }

                    if (popupY + popupBoxHeight > screenHeight) {
                        popupY = screenHeight - popupBoxHeight;
                    }

                    if (popupX < 0) {
                        popupX = 0;
                    }

                    if (popupY < 0) {
                        popupY = 0;
                    }

                    setSoftKeys(0, 9);
                    break;
                default:
                    break;
            }

        }
    }

    private static void advanceTimers() {
        // The timers keep counting below zero. applyDirection re-arms them to 300, and pollKeys
        // (for an idle axis), resetView and initGameScreen set them back to 0.
        stepTimerX -= frameDelta;
        stepTimerY -= frameDelta;
    }

    private static void updateView() {
        if (transitionActive) {
            // During a transition the view may reset. The transition ends on the first update
            // where bgDone is set.
            if (isScreenCovered()) {
                resetView();
            }

            if (bgDone) {
                GameBase.requestRepaint();
                transitionActive = false;
            }
        }

        if (!fightActive) {
            advanceTimers();
            // The view does not scroll while currentPuzzle is 5.
            if (currentPuzzle != 5) {
                // scroll the view towards its target, at most 4 pixels per step
                if (offsetX != viewTargetX) {
                    int step;
                    // The step is the remaining distance, capped at 4 either way. For example,
                    // moving from 0 to a target of 10 takes steps of 4, 4 and 2, with a repaint on
                    // each.
                    if ((step = viewTargetX - offsetX) > 4) {
                        step = 4;
                    } else if (step < -4) {
                        step = -4;
                    }

                    if (step == 0) {
                        if (viewTargetX > offsetX) {
                            step = 1;
                        } else {
                            step = -1;
                        }
                    }

                    offsetX += step;
                    GameBase.requestRepaint();
                }

                if (offsetY != viewTargetY) {
                    int step;
                    if ((step = viewTargetY - offsetY) > 4) {
                        step = 4;
                    } else if (step < -4) {
                        step = -4;
                    }

                    if (step == 0) {
                        if (viewTargetY > offsetY) {
                            step = 1;
                        } else {
                            step = -1;
                        }
                    }

                    offsetY += step;
                    GameBase.requestRepaint();
                }
            }
        } else {
            // random drift of the cursor, limited per weapon
            if (!pauseMenuOpen && !Device.isBarOpen() && (nextRandomBit() == 1 || activeSlot == 0)) {
                if (nextRandomBit() == 1) {
                    driftX++;
                } else {
                    driftX--;
                }

                if (nextRandomBit() == 1) {
                    driftY++;
                } else {
                    driftY--;
                }

                // Each axis of the drift is clamped to plus or minus the limit for the current
                // weapon, and the cursor is then clamped to the screen.
                if (driftX > driftLimits[activeSlot]) {
                    driftX = driftLimits[activeSlot];
                }

                if (driftX < -driftLimits[activeSlot]) {
                    driftX = -driftLimits[activeSlot];
                }

                if (driftY > driftLimits[activeSlot]) {
                    driftY = driftLimits[activeSlot];
                }

                if (driftY < -driftLimits[activeSlot]) {
                    driftY = -driftLimits[activeSlot];
                }

                aimX += driftX;
                aimY += driftY;
                clampCursor();
                GameBase.requestRepaint();
            }

        }
    }

    /**
     * Maps the cursor position to a view offset. With width 176 and marginX 36, aimX 88 gives -36,
     * aimX 0 gives 0 and aimX 176 gives -72, so the offset spans -2*marginX..0. The width and
     * height must be at least 2 so the halves are not zero.
     */
    private static void computeViewTargets() {
        viewTargetX = ((screenWidth >> 1) - aimX) * marginX / (screenWidth >> 1) - marginX;
        // On screens taller than 220 pixels the scene is centered vertically with a fixed positive
        // offset, regardless of the cursor.
        if (220 < screenHeight) {
            viewTargetY = (screenHeight - 220) / 2;
            playAreaTop = viewTargetY;
        } else {
            viewTargetY = ((screenHeight >> 1) - aimY) * marginY / (screenHeight >> 1) - marginY;
        }

    }

    public static int getOffsetX() {
        return offsetX;
    }

    public static int getOffsetY() {
        return offsetY;
    }

    private static void resetView() {
        // Everything is zeroed, the cursor is recentered, and the offsets then snap to the
        // recomputed targets so no scroll follows.
        offsetX = offsetY = viewTargetX = viewTargetY = 0;
        cursorStepX = 2;
        cursorStepY = 2;
        stepTimerX = stepTimerY = 0L;
        aimX = screenWidth >> 1;
        aimY = screenHeight >> 1;
        computeViewTargets();
        offsetX = viewTargetX;
        offsetY = viewTargetY;
        GameBase.requestRepaint();
    }

    private static void selectLanguage(int language) {
        selectedRow = language;
    }

    /* ================= Images / Sprites ================= */
    private static int       introFrame;
    private static FrameSet  mainImage;
    private static Sprite    fourthSprite;
    private static Sprite    backPainter;
    private static FrameSet  effectLayer;
    private static FrameSet  bannerSprite;

    private static boolean energyChanged = false;
    private static boolean redrawPending = false;
    private static boolean reloadPending = false;

    private static int cursorWidth;
    private static int cursorHeight;

    private static boolean atLeftEdge = false;
    private static boolean atRightEdge = false;
    private static boolean atTopEdge = false;
    private static boolean atBottomEdge = false;

    private static int[] scene2HitWidths = {54, 42, 35, 72};
    private static int[] scene2HitHeights = {38, 65, 76, 38};
    private static int[] scene3HitWidths = {35, 35, 40, 30, 0, 48};
    private static int[] scene3HitHeights = {105, 105, 80, 105, 0, 75};
    private static int[] scene4HitWidths = {50, 50, 50, 50, 25, 25, 25, 25, 40, 35, 40, 40, 40, 35, 40, 40};
    private static int[] scene4HitHeights = {160, 130, 130, 160, 60, 50, 50, 60, 85, 60, 65, 85, 75, 60, 65, 75};

    private static int dialLockTimer = 0;
    private static int dialLockDelay = 300;

    /* =================================================================== */
    /* =============================  pollKeys  ========================== */
    /* =================================================================== */

    // Direction: 0 up, 1 down, 2 left, 3 right; -1 none
    private static void applyDirection(int dir){
        if (dir == -1) return;

        if (enemyStunned) return;

        switch (dir) {
            case 0: {
                movedY = true;
                // A timer of 0 means the axis just started moving, so it is armed with 300 without
                // growing the step; a positive timer keeps the step unchanged.
                if (stepTimerY != 0L) {
                    if (stepTimerY < 0L) {
                        // Caps the step at 10 pixels per frame.
                        if (cursorStepY < 10) cursorStepY++;
                        stepTimerY = 300L;
                    }
                } else {
                    stepTimerY = 300L;
                }
                // The edge flags stop movement past the screen border; the step still grows even
                // when blocked.
                if (!atTopEdge) aimY -= cursorStepY;
                break;
            }
            case 1: {
                movedY = true;
                if (stepTimerY != 0L) {
                    if (stepTimerY < 0L) {
                        if (cursorStepY < 10) cursorStepY++;
                        stepTimerY = 300L;
                    }
                } else {
                    stepTimerY = 300L;
                }
                if (!atBottomEdge) aimY += cursorStepY;
                break;
            }
            case 2: {
                movedX = true;
                if (stepTimerX != 0L) {
                    if (stepTimerX < 0L) {
                        if (cursorStepX < 10) cursorStepX++;
                        stepTimerX = 300L;
                    }
                } else {
                    stepTimerX = 300L;
                }
                if (!atLeftEdge) aimX -= cursorStepX;
                break;
            }
            case 3: {
                movedX = true;
                if (stepTimerX != 0L) {
                    if (stepTimerX < 0L) {
                        if (cursorStepX < 10) cursorStepX++;
                        stepTimerX = 300L;
                    }
                } else {
                    stepTimerX = 300L;
                }
                if (!atRightEdge) aimX += cursorStepX;
                break;
            }
            default:
                break;
        }
        // Hover state is refreshed after every move, before view targets are recomputed.
        updateHover();

        // View targets are not recomputed for currentPuzzle 5.
        if (currentPuzzle != 5) {
            GameMidlet.computeViewTargets();
        }
    }

	/**
	 * Recomputes the soft keys and the cursor mode from the cursor position and game stage. Later
	 * checks can override earlier ones, so the last matching setCursorMode wins. Ends by clamping
	 * the cursor.
	 */
	public static void updateHover() {
		if(busy) {
			return;
		}

		// In stage 1 with the movement controls shown (the cursor is hidden), all hover checks are
		// skipped and the method returns, so the cursor is not clamped on this path.
		if(gameStage == 1 && movementControlsShown) {
			if (Device.hasItem(121)) {
				GameMidlet.setSoftKeys(16, 11);
			} else {
				GameMidlet.setSoftKeys(20, 11);
			}

			GameMidlet.setCursorMode(0);
			return;
		}

		if (gameStage != 3) {
			if (!isInfoShown && !Device.isBarOpen() && !pauseMenuOpen) {
				if (Device.hasItem(121)) {
					GameMidlet.setSoftKeys(16, 11);
				} else {
					GameMidlet.setSoftKeys(20, 11);
				}
			}
		} else {
			GameMidlet.setSoftKeys(20, 9);
		}

		GameMidlet.setCursorMode(0);

		// In the corridor, the cursor at the right, left or bottom edge of the screen takes that
		// edge's cursor mode (5, 4 or 6).
		if (GameMidlet.aimX > screenWidth - 1 - cursorWidth) {
			if (gameStage == 1) {
				GameMidlet.setCursorMode(5);
			}
		} else if (GameMidlet.aimX < 1) {
			if (gameStage == 1) {
				GameMidlet.setCursorMode(4);
			}
		} else if (GameMidlet.aimY > screenHeight - GameMidlet.cursorHeight - 1 - GameMidlet.bottomBarHeight) {
			if (gameStage == 1) {
				GameMidlet.setCursorMode(6);
			}
		} else if (GameMidlet.aimY > topLimit && GameMidlet.aimY < bottomLimit && canMoveForward && gameStage == 1) {
			GameMidlet.setCursorMode(2);
		}

		if (gameStage == 1) {
			if(!freshGame) {
				if (Board.isDecorAt(GameMidlet.aimX, GameMidlet.aimY)) {
					GameMidlet.setSoftKeys(0, 11);
					GameMidlet.setCursorMode(1);
				}

				if (Board.isDoorAt(GameMidlet.aimX, GameMidlet.aimY) && !Device.isBarOpen()) {
					int tileKind = 0;
					int localX = GameMidlet.aimX - offsetX;
					int localY = GameMidlet.aimY - offsetY;

					// Slots are scanned from 29 down so the highest-numbered overlapping unlocked
					// slot wins; localX and localY are in board coordinates.
					for(int slot = 29; slot >= 0; --slot) {
						if(Board.slots[slot].id != -1 && localX >= Board.slots[slot].minX && localX <= Board.slots[slot].maxX && localY >= Board.slots[slot].minY && localY <= Board.slots[slot].maxY && Board.slots[slot].type == 0) {
							// Indexes WALL_OVERLAYS by currentTile - 26, so currentTile must be at
							// least 26 and facing must be a valid column whenever an unlocked slot
							// is hit.
							if(WALL_OVERLAYS[currentTile - 26][facing] != 98 && WALL_OVERLAYS[currentTile - 26][facing] != 161) {
								if (WALL_OVERLAYS[currentTile - 26][facing] == 154 || WALL_OVERLAYS[currentTile - 26][facing] == 203) {
									tileKind = 2;
								} else if (WALL_OVERLAYS[currentTile - 26][facing] == 210 || WALL_OVERLAYS[currentTile - 26][facing] == 217 || WALL_OVERLAYS[currentTile - 26][facing] == 224) {
									tileKind = 3;
								}
							} else {
								tileKind = 1;
							}
							break;
						}
					}

					// Kind 0, with no matching slot, falls back to the plain soft keys. Kind 3
					// uses mode 14 through the default branch, and kinds 1 and 2 pick a left or
					// right variant by comparing against centerX.
					switch(tileKind) {
						case 0:
							GameMidlet.setSoftKeys(0, 11);
							GameMidlet.setCursorMode(1);
							break;
						case 1:
							if(GameMidlet.aimX < centerX) {
								GameMidlet.setCursorMode(10);
							} else {
								GameMidlet.setCursorMode(9);
							}
							break;
						case 2:
							if(GameMidlet.aimX < centerX) {
								GameMidlet.setCursorMode(8);
							} else {
								GameMidlet.setCursorMode(7);
							}
							break;
						default:
							GameMidlet.setCursorMode(14);
					}
				}
			}

			// Applies only on screens taller than 220 pixels; it forces the bottom-bar mode after
			// the checks above.
			if (220 < screenHeight && GameMidlet.aimY > 220 + playAreaTop - cursorHeight - labelHeight) {
				GameMidlet.setCursorMode(6);
			}
		}

		if (fightActive && !pauseMenuOpen) {
			int cursorX = aimX;
			int cursorY = aimY;

			int cursorState;
			// 12 marks the cursor as over the focused object and 13 as not over it. With no focus,
			// or with enemyHealth at 0, the result is 13, unless enemyStunned forces 12.
			if(enemyType == -1) {
				cursorState = 13;
			} else {
				cursorState = 12;
				if(enemyHealth <= 0) {
					cursorState = 13;
				} else {
					// The hit box is anchored at the target plus the sprite offset. Its width and
					// height come from per-type tables indexed by enemyState or enemySpot, so
					// those must stay within the table lengths.
					if(cursorX >= enemyX + getSpriteX() && cursorY >= enemyY + getSpriteY()) {
						int left = enemyX + getSpriteX();
						int width = 0;
						switch(enemyType) {
							case 1:
								width = 20;
								break;
							case 2:
								if(enemyState != getWindupFrame() && enemyState != getStrongWindupFrame() && enemyState != getStrikeFrame()) {
									width = scene2HitWidths[enemySpot];
								} else {
									// A fixed 56-pixel box for the wind-up, strong wind-up and
									// strike frames.
									width = 4 + 8 + 32 + 12;
								}
								break;
							case 3:
								width = scene3HitWidths[enemyState];
								break;
							case 4:
								width = scene4HitWidths[enemyState];
								break;
							default:
								break;
						}

						if(cursorX <= left + width) {
							int top = enemyY + getSpriteY();
							int height = 0;
							switch(enemyType) {
								case 1:
									height = 48 + 6 + 8;
									break;
								case 2:
									if(enemyState != getWindupFrame() && enemyState != getStrongWindupFrame() && enemyState != getStrikeFrame()) {
										height = scene2HitHeights[enemySpot];
									} else {
										height = 48;
									}
									break;
								case 3:
									height = scene3HitHeights[enemyState];
									break;
								case 4:
									height = scene4HitHeights[enemyState];
									break;
								default:
									break;
							}

							if(cursorY > top + height) {
								cursorState = 13;
							}
						} else {
							cursorState = 13;
						}
					} else {
						cursorState = 13;
					}

					// A hit from findHitIndex overrides the box test.
					if(findHitIndex(cursorX, cursorY) != -1) {
						cursorState = 12;
					}
				}

				if(enemyStunned) {
					cursorState = 12;
				}
			}

			// Soft keys and mode are updated only when the state changes, so the cursor graphic is
			// not reset every frame.
			if(cursorMode != cursorState) {
				if(cursorState == 12) {
					if (!isInfoShown && !Device.isBarOpen()) {
						GameMidlet.setSoftKeys(4, 11);
					}
				} else if (!isInfoShown && !Device.isBarOpen()) {
					GameMidlet.setSoftKeys(20, 11);
				}

				GameMidlet.setCursorMode(cursorState);
			}
		}

		if (gameStage == 3) {
			int cursorX = aimX;
			int cursorY = aimY;
			int hoverState;
			switch(currentPuzzle) {
				case 1:
					if(keypadKeyAt(cursorX, cursorY) > -1) {
						hoverState = 1;
					} else {
						hoverState = 0;
					}
					break;
				case 2:
					if(findSlotAt(cursorX, cursorY) > -1) {
						hoverState = 1;
					} else {
						hoverState = 0;
					}
					break;
				case 3:
					if(hitTestButtons(cursorX, cursorY) > 0) {
						hoverState = 1;
					} else {
						hoverState = 0;
					}
					break;
				case 5:
					if(hitTestRegions(cursorX, cursorY) == 1) {
						if(jugInputStarted) {
							hoveredRegion = 1;
						}

						hoverState = 1;
					} else if(hitTestRegions(cursorX, cursorY) == 2) {
						if(jugInputStarted) {
							hoveredRegion = 2;
						}

						hoverState = 1;
					} else if(hitTestRegions(cursorX, cursorY) == 3) {
						if(jugInputStarted) {
							hoveredRegion = 3;
						}

						hoverState = 1;
					} else if(hitTestRegions(cursorX, cursorY) == 4) {
						if(jugInputStarted) {
							hoveredRegion = 4;
						}

						hoverState = 1;
					} else {
						hoverState = 0;
					}
					break;
				case 6: {
					// Four circular zones of radius 12
					int zone;
					// A point is inside when its squared distance is below 144 (radius 12), e.g.
					// the cursor at (80,50) is 9 from (80,59), and 81 < 144. Zones already hit are
					// skipped, and the first match in this order wins.
					if((80 - cursorX) * (80 - cursorX) + (59 - cursorY) * (59 - cursorY) < 144 && !target69Filled) {
						zone = 69;
					} else if((27 - cursorX) * (27 - cursorX) + (105 - cursorY) * (105 - cursorY) < 144 && !target71Filled) {
						zone = 71;
					} else if((80 - cursorX) * (80 - cursorX) + (149 - cursorY) * (149 - cursorY) < 144 && !target70Filled) {
						zone = 70;
					} else if((127 - cursorX) * (127 - cursorX) + (105 - cursorY) * (105 - cursorY) < 144 && !target68Filled) {
						zone = 68;
					} else {
						zone = -1;
					}

					switch(zone) {
						case 68:
							hitTarget = 68;
							hoverState = 1;
							break;
						case 69:
							hitTarget = 69;
							hoverState = 1;
							break;
						case 70:
							hitTarget = 70;
							hoverState = 1;
							break;
						case 71:
							hitTarget = 71;
							hoverState = 1;
							break;
						default:
							hitTarget = -1;
							hoverState = 0;
							break;
					}
					break;
				}
				default:
					hoverState = 0;
					break;
			}

			if(cursorMode != hoverState) {
				if(hoverState == 1) {
					GameMidlet.setSoftKeys(0, 9);
				} else {
					GameMidlet.setSoftKeys(20, 9);
				}

				GameMidlet.setCursorMode(hoverState);
			}
		}

		if (gameStage == 0) {
			int found = 0;
			int localX = aimX - offsetX;
			int localY = aimY - offsetY;

			// Only enabled object slots (flag 0, type 1) count in mode 0, checked from the highest slot down.
			for(int slot = 29; slot >= 0; --slot) {
				if(Board.slots[slot].id != -1 && Board.slots[slot].flag == 0 && Board.slots[slot].type == 1 && localX >= Board.slots[slot].minX && localX <= Board.slots[slot].maxX && localY >= Board.slots[slot].minY && localY <= Board.slots[slot].maxY) {
					found = 1;
					break;
				}
			}

			// Switches to mode 1 only from the idle hover state 0.
			if(found != 0 && cursorMode == 0) {
				GameMidlet.setCursorMode(1);
				GameMidlet.setSoftKeys(0, 11);
			}

			if (GameMidlet.aimY > screenHeight - GameMidlet.cursorHeight - 1 - GameMidlet.bottomBarHeight && gameStage == 0) {
				GameMidlet.setCursorMode(3);
			}

			if (220 < screenHeight && GameMidlet.aimY > 220 + playAreaTop - cursorHeight - labelHeight) {
				GameMidlet.setCursorMode(3);
			}
		}
        clampCursor();
	}

    private static void pollKeys() {
        int heldDirCount = 0, target = -1;

        // Snapshot of this frame's held-key bits; it is copied into previousKeys at the end so
        // the next frame can tell which keys are newly pressed.
        int heldKeysNow = currentKeys = GameCanvas.heldKeys;

        if ((heldKeysNow & 0x8000) != 0 || (heldKeysNow & 8) != 0) {
            // Up
            target = 0;
            heldDirCount++;
        }

        if ((heldKeysNow & 0x10000) != 0 || (heldKeysNow & 0x200) != 0) {
            // Down
            target = 1;
            heldDirCount++;
        }

        if ((heldKeysNow & 0x2000) != 0 || (heldKeysNow & 0x20) != 0) {
            // Left
            target = 2;
            heldDirCount++;
        }

        if ((heldKeysNow & 0x4000) != 0 || (heldKeysNow & 0x80) != 0) {
            // Right
            target = 3;
            heldDirCount++;
        }

        // With zero or one direction held, that direction (or -1) becomes the target directly;
        // with several held, the previous target is kept unless a new key appears.
        if (heldDirCount <= 1) {
            pressedDirection = target;
        } else {
            // With several directions held, the newly pressed one wins.
            if (currentKeys != previousKeys) {
                // Keys held both frames are masked out, e.g. holding left then adding up leaves
                // only the up bits here.
                int newKeys = heldKeysNow & ~previousKeys;

                if ((newKeys & 0x8000) != 0 || (newKeys & 8) != 0) {
                    pressedDirection = 0;
                }

                if ((newKeys & 0x10000) != 0 || (newKeys & 0x200) != 0) {
                    pressedDirection = 1;
                }

                if ((newKeys & 0x2000) != 0 || (newKeys & 0x20) != 0) {
                    pressedDirection = 2;
                }

                if ((newKeys & 0x4000) != 0 || (newKeys & 0x80) != 0) {
                    pressedDirection = 3;
                }
            }
        }

		// Cleared before handling so that applyDirection can mark which axes moved this frame; the
		// resets after the switch rely on this.
		movedX = false;
		movedY = false;

		switch (screenMode) {
			case 0:
				if (gameStage == 3) {
					applyDirection(pressedDirection);
					if (puzzlePointerActive) {
						if (currentPuzzle == 3) {
							// Puzzle 3 (the dial) reads the held-key bits, so holding fire keeps
							// pressing. Releasing all fire keys resets dialLockDelay to 300 and
							// clears dialLockTimer. Other puzzles react only to fresh presses.
							if ((GameCanvas.heldKeys & 0x20000) == 0 && (GameCanvas.heldKeys & 0x40) == 0 && (GameCanvas.heldKeys & 0x40000) == 0) {
								dialLockDelay = 300;
								dialLockTimer = 0;
							} else if (cursorMode == 1) {
								handlePointerPress(GameMidlet.aimX, GameMidlet.aimY);
							}
						} else {
							if (((GameCanvas.pressedKeys & 0x20000) != 0 || (GameCanvas.pressedKeys & 0x40) != 0 || (GameCanvas.pressedKeys & 0x40000) != 0)
									&& cursorMode == 1) {
								handlePointerPress(GameMidlet.aimX, GameMidlet.aimY);
							}
						}
					}

					if ((GameCanvas.pressedKeys & 0x80000) != 0 && puzzlePointerActive) {
						// puzzleStates is indexed by currentPuzzle, so currentPuzzle must be between 0 and
						// 6 here.
						if (puzzleStates[currentPuzzle] == 2 && currentPuzzle != 3) {
							GameMidlet.finishPuzzle();
						} else {
							GameMidlet.abortPuzzle();
						}

						GameMidlet.resetView();
					}

					break;
				}

				if (!transitionActive) {
					if ((GameCanvas.pressedKeys & 0x800) != 0 || (GameCanvas.pressedKeys & 0x1000) != 0) {
						Device.setBarOpen(true);
					}

					if ((gameStage == 1 || gameStage == 0) && (GameCanvas.pressedKeys & 0x40000) != 0) {
						// In stages 0 and 1 this key opens the area map when the player has item
						// 121 (the map) and the cursor is not in mode 1. The frame then ends early,
						// which skips the axis resets and the key baseline update.
						if (Device.hasItem(121) && cursorMode != 1) {
							GameMidlet.openAreaMap(currentFloor);
							return;
						}
					}

					if (gameStage != 1 || !movementControlsShown) {
						applyDirection(pressedDirection);

						// Fire keys trigger the hovered action. Actions that set transitionActive block
						// further input in mode 0 until the flag is cleared elsewhere.
						if ((GameCanvas.pressedKeys & 0x20000) != 0 || (GameCanvas.pressedKeys & 0x40) != 0) {
							switch (cursorMode) {
								case 2:
									moveOneStep();
									transitionActive = true;
									break;
								case 3:
									finishLevel();
									resetView();
									break;
								case 4:
									queueTurnLeft();
									transitionActive = true;
									break;
								case 5:
									queueTurnRight();
									transitionActive = true;
									break;
								case 6:
									if (gameStage == 1) {
										queueTurnAround();
										transitionActive = true;
									}
									break;
								case 7:
								case 8:
								case 9:
								case 10:
									if (Board.handleCellTap(GameMidlet.aimX, GameMidlet.aimY)) {
										loadBackground();
									}
									transitionActive = true;
									break;
								case 14:
									Board.handleCellTap(GameMidlet.aimX, aimY);
									break;
							}
						}

						// The second set includes the extra 0x40000 key, so menu and turn actions
						// accept it while the hover actions above do not.
						if ((GameCanvas.pressedKeys & 0x20000) != 0 || (GameCanvas.pressedKeys & 0x40) != 0 || (GameCanvas.pressedKeys & 0x40000) != 0) {
							switch (cursorMode) {
								case 1:
									GameMidlet.setScreenMode(1);
									break;
								case 12:
									fireWeapon(true);
									break;
								case 13:
									fireWeapon(false);
									break;
							}
						}
					}

					if ((GameCanvas.pressedKeys & 0x80000) != 0) {
						openPauseMenu();
					}
				}
				break;
			case 1:
				// The menu cycles through 0 to 2 with wraparound; left increases the index and
				// right decreases it.
				if ((GameCanvas.pressedKeys & 0x2000) != 0 || (GameCanvas.pressedKeys & 0x20) != 0) {
					// Left
					popupOption++;
					if (popupOption > 2) {
						popupOption = 0;
					}
					popupFrame = popupSprite.frameAt(popupOption);
				}

				if ((GameCanvas.pressedKeys & 0x4000) != 0 || (GameCanvas.pressedKeys & 0x80) != 0) {
					// Right
					popupOption--;
					if (popupOption < 0) {
						popupOption = 2;
					}
					popupFrame = popupSprite.frameAt(popupOption);
				}

				if ((GameCanvas.pressedKeys & 0x20000) != 0 || (GameCanvas.pressedKeys & 0x40) != 0 || (GameCanvas.pressedKeys & 0x40000) != 0) {
					switch (popupOption) {
						case 0:
							GameMidlet.setScreenMode(0);
							if (Board.isDecorAt(GameMidlet.aimX, GameMidlet.aimY)) {
								int cellId = Board.cellIdAt(GameMidlet.aimX, GameMidlet.aimY);
								if (currentVariant == 1) {
									// The message index is (cellId - 145) / 7, e.g. cell 159 gives
									// entry 2. Hotspot cell ids must be at least 145.
									showMessage(stringTable[GameData.altDecorLookTexts[(cellId - 145) / 7]]);
									Device.afterLookMessage();
								} else {
									showMessage(stringTable[GameData.decorLookTexts[(cellId - 145) / 7]]);
									Device.afterLookMessage();
								}
							} else if (Board.isDoorAt(GameMidlet.aimX, GameMidlet.aimY)) {
								showMessage(stringTable[447]);
								Device.afterLookMessage();

							} else {
								int cellId = Board.cellIdAt(GameMidlet.aimX, GameMidlet.aimY);

								if (!tryRunScript(5, cellId)) {
									if (currentVariant == 1) {
										if (GameData.altObjectLookTexts[cellId].length > 1) {
											if (GameData.altPairs[cellId][0] != -1) {
												short script = GameData.altPairs[cellId][1];
												// When the pair's script has run, the
												// alternative message is shown, and break leaves the
												// switch, skipping the default message.
												if (scriptDone[script]) {
													showMessage(stringTable[GameData.altPairs[cellId][0]]);
													Device.afterLookMessage();
													break;
												}
											}

											// For cells with several entries, currentWorld is
											// 1-based, so it must be at least 1 and no more than
											// the list length.
											showMessage(stringTable[GameData.altObjectLookTexts[cellId][currentWorld - 1]]);
											Device.afterLookMessage();
										} else {
											if (GameData.altPairs[cellId][0] != -1) {
												short script = GameData.altPairs[cellId][1];
												if (scriptDone[script]) {
													showMessage(stringTable[GameData.altPairs[cellId][0]]);
													Device.afterLookMessage();
													break;
												}
											}

											showMessage(stringTable[GameData.altObjectLookTexts[cellId][0]]);
											Device.afterLookMessage();
										}
									} else {
										if (GameData.objectLookTexts[cellId].length > 1) {
											if (GameData.pairs[cellId][0] != -1) {
												short script = GameData.pairs[cellId][1];
												if (scriptDone[script]) {
													showMessage(stringTable[GameData.pairs[cellId][0]]);
													Device.afterLookMessage();
													break;
												}
											}

											showMessage(stringTable[GameData.objectLookTexts[cellId][currentWorld - 1]]);
											Device.afterLookMessage();
										} else {
											if (GameData.pairs[cellId][0] != -1) {
												short script = GameData.pairs[cellId][1];
												if (scriptDone[script]) {
													showMessage(stringTable[GameData.pairs[cellId][0]]);
													Device.afterLookMessage();
													break;
												}
											}

											showMessage(stringTable[GameData.objectLookTexts[cellId][0]]);
											Device.afterLookMessage();
										}
									}
								}
							}
							break;
						case 1:
							GameMidlet.setScreenMode(0);
							if (Board.handleCellTap(GameMidlet.aimX, GameMidlet.aimY)) {
								if (Board.isDoorAt(GameMidlet.aimX, GameMidlet.aimY) && getUnlockState(tileData[getNextY()][getNextX()]) == 1) {
									loadBackground();
									transitionActive = true;
									resetView();
								}
							}
							break;
						case 2:
							GameMidlet.setScreenMode(0);
							Device.setBarOpen(true);
							break;
					}
				}

				if ((GameCanvas.pressedKeys & 0x80000) != 0) {
					GameMidlet.setScreenMode(0);
				}
				break;
			case 2:
				handleInput();
				if (gameStage != 3) {
					if ((GameCanvas.pressedKeys & 0x20000) != 0
							|| (GameCanvas.pressedKeys & 0x40) != 0) {
						GameMidlet.setScreenMode(previousScreenMode);
						if (Device.takeNoticePending()) {
							Device.setBarOpen(true);
						}
					}

					// Help closes on its own once panelKey reaches 5, unless rightLabelIndex is 20.
					if (panelKey == 5 && rightLabelIndex != 20) {
						GameMidlet.setScreenMode(previousScreenMode);
						if (Device.takeNoticePending()) {
							Device.setBarOpen(true);
						}
					}
				}
				break;
		}

        // When no horizontal move happened this frame, the horizontal step falls back to 2 and its
        // repeat timer is cleared, so the next press starts slow again.
        if (!movedX) {
            cursorStepX = 2;
            stepTimerX = 0L;
        }

        // Same reset for the vertical axis, kept separate so holding one axis keeps accelerating
        // while the other is idle.
        if (!movedY) {
            cursorStepY = 2;
            stepTimerY = 0L;
        }

        // Must run last: it stores this frame's keys as the baseline for the new-press detection
        // above.
        previousKeys = currentKeys;
    }
    private static int introTimer;
    private static int highPriority;
    private static int lowPriority = -1;
    private static int stateTimer;
    private static int cameraZoom;
    private static Sprite mainSprite;
    private static int menuIndex;
    private static boolean touchHeld;
    private static boolean inMenu;
    private static byte[] lastTouch;
    private static int branchIndex;
    private static boolean holdDetected = false;
    private static boolean pendingUnlock = false;
    private static boolean releaseChecked = false;
    private static boolean readyToLaunch = false;
    private static boolean launchPending = false;
    private static int menuFocus;
    private static int menuTab;
    private static int menuPage;
    private static int closeDelay;
    private static boolean optionsOpen = false;
    private static boolean confirmOpen = false;
    private static boolean introDone = true;
    private static int[] cursorBounds = new int[4];
    // The hint text index for each cursor mode
    private static short[] modeLabelIds = {475, 475, 423, 424, 425, 426, 427, 430, 430, 431, 431, 1, 475, 475, 475, 1};
    private static int[] reloadDelays = {0, 2500, 5000};
    private static int[] sceneFrameIds = {0, 16777655, 16777759, 16777757, 16777648};
    private static int[] scene1HotspotX = {9, 9, -13};
    private static int[] scene1HotspotY = {-10, 6, 17};
    private static int[] scene1SpriteIds = {16777393, 16777390, 16777392, 16777391};
    private static int[] scene2OffsetX = {22, 2, 5, 2};
    private static int[] scene2OffsetY = {4, 8, 6, 4};
    private static int[] scene2AltHotspotX = {50, 49, 46};
    private static int[][] scene2HotspotX = {{41, 54, 7}, {23, 28, 8}, {27, 15, 19}, {43, 52, 7}};
    private static int[] scene2SpriteIds = {16777551, 16777552, 16777554, 16777551, 16777549, 16777553, 16777555, 16777547,
            16777550, 16777548};
    private static int[] scene3ExtraSpriteIds = {16777543, 16777544};
    private static int[] scene3SpriteIds = {16777545, 16777539, 16777546, 16777540, 16777541, 16777542};
    private static int[] scene3OffsetX = {10, 14, 20, 12, 0, 7};
    private static int[] scene3OffsetY = {5, 5, 50, 5, 0, 37};
    private static int[] scene4SpriteIds = {16777329, 16777327, 16777328, 16777329, 16777332, 16777330, 16777331, 16777332,
            16777335, 16777333, 16777334, 16777335, 16777338, 16777336, 16777337, 16777338};
    private static int[] scene4OffsetX = {20, 150, 20, 20, 0, 50, 0, 0, 5, 20, 5, 5, 5, 80, 5, 5};
    private static int[] scene4OffsetY = {10, 10, 10, 10, 10, 0, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10};
    private static int randomBits;
    private static int randomBitsLeft = 0;
    private static int roundScore;
    private static int hitCount = 0;
    private static int maxSpriteHeight;
    private static boolean sceneLoading;

    /**
     * Skipping an unchanged mode avoids re-reading the frame bounds. A new mode re-measures
     * cursorWidth and cursorHeight, which the clamping code depends on.
     */
    public static void setCursorMode(int mode) {
        if (mode == cursorMode) {
            return;
        }
        cursorMode = mode;
        pointerFrame = pointerSprite.frameAt(cursorMode);
        pointerSprite.getBounds(cursorMode, pointerImage, 0, cursorBounds, 0);
        cursorWidth = cursorBounds[2] - cursorBounds[0];
        cursorHeight = cursorBounds[3] - cursorBounds[1];
    }

    public static int getCursorMode() {
        return cursorMode;
    }

    /**
     * Clamping runs in a fixed order. The cursor point is clamped first, then the sprite's draw
     * origin (cursorDrawX/cursorDrawY), then the label. Each edge flag describes the final draw origin, not
     * the raw cursor.
     */
    private static void clampCursor() {
        // On a screen taller than 220 the cursor is held to the play area. A puzzle (mode 3) has no
        // HUD and uses the whole screen above the soft keys (see getHudHeight), so it is not held
        // to that area.
        if (220 < screenHeight && gameStage != 3) {
            if (aimY < playAreaTop) {
                aimY = playAreaTop;
            }
            if (aimY > 220 + playAreaTop) {
                aimY = 220 + playAreaTop;
            }
        }
        if (aimY < 0) {
            aimY = 0;
        }
        if (aimY > screenHeight - bottomBarHeight) {
            aimY = screenHeight - bottomBarHeight;
        }
        if (aimX < 0) {
            aimX = 0;
        }
        if (aimX > screenWidth) {
            aimX = screenWidth;
        }
        // These adjusted values are overwritten just below by the assignment from aimX/aimY.
        // They only matter if that assignment changes.
        if (220 < screenHeight) {
            if (aimY < playAreaTop) {
                cursorDrawY = 1 + playAreaTop + cursorHeight + labelHeight;
            }
            if (aimY > 220 + playAreaTop) {
                cursorDrawY = 220 + playAreaTop - cursorHeight;
            }
        }
        // Modes 12 and 13 centre the cursor sprite on the cursor point. Every other mode draws
        // from its top-left corner. For example, a 20x20 sprite at cursor (100,100) is drawn from
        // (90,90).
        if (cursorMode != 13 && cursorMode != 12) {
            cursorDrawX = aimX;
            cursorDrawY = aimY;
        } else {
            cursorDrawX = aimX - (cursorWidth >> 1);
            cursorDrawY = aimY - (cursorHeight >> 1);
        }
        if (cursorDrawX + cursorWidth > screenWidth) {
            cursorDrawX = screenWidth - cursorWidth;
            atRightEdge = true;
        } else {
            atRightEdge = false;
        }
        // The left and right checks run in this order. If the sprite is wider than the screen, the
        // left clamp to 1 wins and both flags are set.
        if (cursorDrawX < 1) {
            cursorDrawX = 1;
            atLeftEdge = true;
        } else {
            atLeftEdge = false;
        }
        // The sprite is kept at least getHudHeight() plus one label height below the top. This
        // leaves room for the label drawn above it.
        if (cursorDrawY - getHudHeight() - labelHeight < 1) {
            cursorDrawY = 1 + getHudHeight() + labelHeight;
            atTopEdge = true;
        } else {
            atTopEdge = false;
        }
        if (cursorDrawY + cursorHeight > screenHeight - bottomBarHeight) {
            cursorDrawY = screenHeight - cursorHeight - bottomBarHeight;
            atBottomEdge = true;
        } else {
            atBottomEdge = false;
        }
        // Only modes above 1 draw a text label. cursorMode indexes modeLabelIds, which has 16
        // entries, so modes run 0..15.
        if (cursorMode > 1) {
            labelX = cursorDrawX;
            labelY = cursorDrawY - labelHeight;
            selectFont(0);
            int textWidth = stringWidth(stringTable[modeLabelIds[cursorMode]]);
            // The label is centred over the sprite. For example, with text width 40 and cursor
            // width 20, labelX = cursorDrawX - 20 + 10 = cursorDrawX - 10.
            labelX = labelX - (textWidth >> 1) + (cursorWidth >> 1);
            if (220 < screenHeight) {
                if (aimY < playAreaTop) {
                    labelY = 1 + playAreaTop + labelHeight;
                }
                if (aimY > 220 + playAreaTop) {
                    labelY = 220 + playAreaTop - cursorHeight - labelHeight;
                }
            }
            if (labelX + textWidth > screenWidth) {
                labelX = screenWidth - textWidth;
            }
            if (labelX < 0) {
                labelX = 0;
            }
            // If there is no room above the sprite, the label moves below it instead of being
            // clipped.
            if (labelY < 0) {
                labelY = cursorDrawY + cursorHeight;
            }
        }
    }

    public static void requestRedraw() {
        redrawRequested = true;
    }

    /**
     * The previous scene is always released before anything new is loaded. That way old and new
     * frame sets are never held at the same time.
     */
    private static void loadScene(int type) {
        unloadScene();
        fightActive = true;
        enemyType = type;
        // A load failure is only reported. The round state below is still reset, so sprites that
        // failed to load stay null.
        try {
            unitFrames = GameCanvas.loadFrameSet(sceneFrameIds[enemyType], false);
            if (enemyType == 3) {
                enemySheet = GameCanvas.loadFrameSet(16777758, false);
            }
            // Each slot's state is set to 1 whether or not its sprite was loaded. In scene 4, ids
            // of -1 leave the slot null.
            for (int i = 0; i < getUnitSpriteCount(); i++) {
                switch (enemyType) {
                    case 1:
                        if (i == 0) {
                            unitSprites[i] = Sprite.load(scene1SpriteIds[i], 1);
                            break;
                        }
                        unitSprites[i] = Sprite.load(scene1SpriteIds[i], 0);
                        break;
                    case 2:
                        if (i < 4) {
                            unitSprites[i] = Sprite.load(scene2SpriteIds[i], 1);
                            break;
                        }
                        unitSprites[i] = Sprite.load(scene2SpriteIds[i], 0);
                        break;
                    case 3:
                        unitSprites[i] = Sprite.load(scene3SpriteIds[i], 0);
                        scene3ExtraSprites[0] = Sprite.load(scene3ExtraSpriteIds[0], 0);
                        scene3ExtraSprites[1] = Sprite.load(scene3ExtraSpriteIds[1], 0);
                        break;
                    case 4:
                        if (scene4SpriteIds[i] != -1) {
                            unitSprites[i] = Sprite.load(scene4SpriteIds[i], 0);
                        }
                        break;
                    default:
                        break;
                }
                spriteTimers[i] = 1;
                if (enemyType == 3) {
                    scene3ExtraFrame = 1;
                }
            }
            frameImage = GameCanvas.loadFrameSet(16777588, false);
            hitMarkerSprite = Sprite.load(16777394, 0);
            hitMarkerFrame = 1;
        } catch (Exception e) {
            GameBase.logError(e.getMessage());
        }

        // enemyType indexes attackDelays and sceneFrameIds, so it must be in 1..4. Entry 0 is a
        // placeholder.
        attackTimer = attackDelays[enemyType];
        enemyHealth = 100;
        weakPoint = -1;
        enemyDefeated = false;
        weakPointHit = false;
        hitMarkerShown = false;
        bonusWindowOpen = false;
        enemyStunned = false;
        hitCount = 0;
        sceneTimer = 0;
        switch (enemyType) {
            case 1:
                enemyWidth = 0;
                maxSpriteHeight = 0;
                for (int i = 0; i < getUnitSpriteCount(); i++) {
                    unitSprites[i].getBounds(unitFrames, 0, spriteBounds, 0);
                    int w = spriteBounds[2] - spriteBounds[0];
                    int h = spriteBounds[3] - spriteBounds[1];
                    if (w > enemyWidth) {
                        enemyWidth = w;
                    }
                    if (h > maxSpriteHeight) {
                        maxSpriteHeight = h;
                    }
                }
                // The widest sprite is widened by half to make the spacing. For example, width 40
                // becomes 60.
                enemyWidth = enemyWidth * 3 / 2;
                enemyX = centerX;
                enemyOffsetX = -18;
                enemyOffsetY = -50;
                // With centerY 160 and a tallest sprite of 40, enemyY = 160 + 50 + 10 - 10 = 210.
                enemyY = centerY + 50 + (maxSpriteHeight >> 2) - 10;
                enemySpot = -1;
                break;
            case 2: {
                enemyOffsetX = 0;
                enemyOffsetY = 0;
                enemySpot = 0;
                // Scene 2 starts with its timer at 4000 instead of the 0 set above.
                sceneTimer = 4000;
                unitSprites[0].getBounds(unitFrames, 0, spriteBounds, 0);
                // On tall screens the bottom sprite sits on the play-area floor (playAreaTop +
                // 220) rather than on the bottom bar.
                int bottomY = screenHeight - bottomBarHeight;
                if (220 < screenHeight) {
                    bottomY = playAreaTop + 220;
                }
                int w0 = spriteBounds[2] - spriteBounds[0];
                int h0 = spriteBounds[3] - spriteBounds[1];
                scene2X[0] = centerX - (w0 >> 1);
                scene2Y[0] = centerY + (h0 >> 1);
                unitSprites[1].getBounds(unitFrames, 0, spriteBounds, 0);
                int h1 = spriteBounds[3] - spriteBounds[1];
                scene2X[1] = 0;
                // Slots 1 and 2 are placed at the left and right screen edges, vertically centred.
                // Slot 0 is centred horizontally, and slot 3 sits on the bottom line.
                scene2Y[1] = centerY - (h1 >> 1);
                unitSprites[2].getBounds(unitFrames, 0, spriteBounds, 0);
                int w2 = spriteBounds[2] - spriteBounds[0];
                int h2 = spriteBounds[3] - spriteBounds[1];
                scene2X[2] = screenWidth - w2;
                scene2Y[2] = centerY - (h2 >> 1);
                unitSprites[3].getBounds(unitFrames, 0, spriteBounds, 0);
                int w3 = spriteBounds[2] - spriteBounds[0];
                int h3 = spriteBounds[3] - spriteBounds[1];
                scene2X[3] = centerX - (w3 >> 1);
                scene2Y[3] = bottomY - h3;
                // enemySpot is 0 here, so the target starts on the centre sprite.
                enemyX = scene2X[enemySpot];
                enemyY = scene2Y[enemySpot];
                break;
            }
            case 3: {
                enemySpot = 0;
                unitSprites[0].getBounds(unitFrames, 0, spriteBounds, 0);
                int w0 = spriteBounds[2] - spriteBounds[0];
                scene3X[0] = centerX - (w0 >> 1);
                scene3Y[0] = centerY - 20;
                unitSprites[1].getBounds(unitFrames, 0, spriteBounds, 0);
                int w1 = spriteBounds[2] - spriteBounds[0];
                scene3X[1] = centerX - (w1 >> 1);
                scene3Y[1] = centerY - 20;
                unitSprites[2].getBounds(unitFrames, 0, spriteBounds, 0);
                int w2 = spriteBounds[2] - spriteBounds[0];
                scene3X[2] = centerX - (w2 >> 1);
                scene3Y[2] = centerY - 20;
                unitSprites[3].getBounds(unitFrames, 0, spriteBounds, 0);
                int w3 = spriteBounds[2] - spriteBounds[0];
                scene3X[3] = centerX - (w3 >> 1);
                scene3Y[3] = centerY - 20;
                unitSprites[4].getBounds(unitFrames, 0, spriteBounds, 0);
                int w4 = spriteBounds[2] - spriteBounds[0];
                scene3X[4] = centerX - (w4 >> 1);
                scene3Y[4] = centerY - 20;
                unitSprites[5].getBounds(unitFrames, 0, spriteBounds, 0);
                int w5 = spriteBounds[2] - spriteBounds[0];
                scene3X[5] = centerX - (w5 >> 1);
                scene3Y[5] = centerY - 20;
                scene3ExtraSprites[0].getBounds(enemySheet, 0, spriteBounds, 0);
                scene3ExtraX[0] = scene3X[1] + 10;
                scene3ExtraY[0] = scene3Y[1] + 55 - 20;
                scene3ExtraSprites[1].getBounds(enemySheet, 0, spriteBounds, 0);
                scene3ExtraX[1] = scene3X[2] + 26;
                scene3ExtraY[1] = scene3Y[2] + 29 - 20;
                enemyX = scene3X[0];
                enemyY = scene3Y[0];
                break;
            }
            case 4:
                enemySpot = 2;
                for (int i = 0; i <= 3; i++) {
                    unitSprites[i].getBounds(unitFrames, 0, spriteBounds, 0);
                    int w = spriteBounds[2] - spriteBounds[0];
                    int h = spriteBounds[3] - spriteBounds[1];
                    scene4X[i] = centerX - w / 2;
                    scene4Y[i] = centerY - h / 2;
                }
                for (int i = 4; i <= 7; i++) {
                    unitSprites[i].getBounds(unitFrames, 0, spriteBounds, 0);
                    int w = spriteBounds[2] - spriteBounds[0];
                    int h = spriteBounds[3] - spriteBounds[1];
                    scene4X[i] = centerX - w / 2;
                    scene4Y[i] = centerY - h / 2;
                }
                for (int i = 8; i <= 11; i++) {
                    unitSprites[i].getBounds(unitFrames, 0, spriteBounds, 0);
                    scene4X[i] = centerX;
                    scene4Y[i] = centerY;
                }
                for (int i = 12; i <= 15; i++) {
                    unitSprites[i].getBounds(unitFrames, 0, spriteBounds, 0);
                    int w = spriteBounds[2] - spriteBounds[0];
                    int h = spriteBounds[3] - spriteBounds[1];
                    scene4X[i] = centerX + w >> 1;
                    scene4Y[i] = centerY + h >> 1;
                }
                enemyX = scene4X[8];
                enemyY = scene4Y[8];
                break;
            default:
                break;
        }

        // enemyState must be chosen after positions are set, because the offset and hotspot lookups
        // index tables by it.
        enemyState = getRestFrame();
        updateHover();
        introDone = false;
        introBlinking = true;
        blinkPhase = true;
        introEnemyShown = false;
        blinkCount = 0;
        introTime = 500;
        stateTimer = 500;
        // With the active weapon's magazine empty, a reload is queued to run after
        // reloadDelays[activeSlot] ms (0, 2500 or 5000) if its ammoTotals entry is above 0;
        // otherwise switchFromEmptyWeapon chooses another weapon. A loaded weapon queues no reload.
        if (loadedRounds[activeSlot] == 0) {
            if (ammoTotals[activeSlot] > 0) {
                reloadQueued = true;
                reloadDelay = reloadDelays[activeSlot];
            } else {
                switchFromEmptyWeapon();
            }
        } else {
            reloadQueued = false;
            reloadDelay = 0;
        }
        tryRunScript(16, 0);
        System.gc();
        // sceneLoading is never read, and nothing sets it to true.
        sceneLoading = false;
    }

    // Takes one random bit at a time; a new number is drawn when its 32 bits are used up.
    private static int nextRandomBit() {
        if (randomBitsLeft <= 0) {
            randomBitsLeft = 32;
            randomBits = random.nextInt();
        }
        randomBitsLeft--;
        int bit = randomBits & 1;
        // The value shifts right with sign extension. Bit 0 stays valid on each of the 32 calls,
        // because the count, not the value, ends the batch.
        randomBits >>= 1;
        return bit;
    }

    /**
     * This also resets enemyType to -1. findHitIndex and the offset getters then report no hits
     * and zero offsets until the next load.
     */
    private static void unloadScene() {
        unitFrames = null;
        for (int i = 0; i < getUnitSpriteCount(); i++) {
            unitSprites[i] = null;
        }
        frameImage = null;
        enemySheet = null;
        enemyType = -1;
        clearOverlay();
        reloadQueued = false;
        reloadDelay = 0;
        System.gc();
    }

    private static void showGameOver() {
        enemyType = -1;
        fightActive = false;
        stateTimer = 0;
        roundScore = 0;
        defeatDialogShown = true;
        introDone = false;
        reloadQueued = false;
        // showGameOver sets reloadDelay to -1, while unloadScene sets it to 0. Both also clear
        // reloadQueued, so neither value is read before the next queued reload sets it again.
        reloadDelay = -1;
        showDialog(stringTable[479], 6, 13);
        startVibration(2);
    }

    /**
     * In scene 2 the wind-up, strong wind-up and strike frames use a fixed offset. Other frames
     * take the offset for the current position. In scenes 3 and 4 enemyState must be a valid index
     * into their tables (6 and 16 entries).
     */
    private static int getSpriteX() {
        int r = 0;
        switch (enemyType) {
            case 1:
                r = -22;
                break;
            case 2:
                if (enemyState != getWindupFrame() && enemyState != getStrongWindupFrame() && enemyState != getStrikeFrame()) {
                    r = scene2OffsetX[enemySpot];
                    break;
                }
                r = 27;
                break;
            case 3:
                r = scene3OffsetX[enemyState];
                break;
            case 4:
                r = scene4OffsetX[enemyState];
                break;
            default:
                break;
        }
        return r;
    }

    private static int getSpriteY() {
        int r = 0;
        switch (enemyType) {
            case 1:
                // Scene 1 draws its sprite at a fixed (-22, -64) offset from the target,
                // regardless of enemyState.
                r = -64;
                break;
            case 2:
                if (enemyState != getWindupFrame() && enemyState != getStrongWindupFrame() && enemyState != getStrikeFrame()) {
                    r = scene2OffsetY[enemySpot];
                    break;
                }
                r = -13;
                break;
            case 3:
                r = scene3OffsetY[enemyState];
                break;
            case 4:
                r = scene4OffsetY[enemyState];
                break;
            default:
                break;
        }
        return r;
    }

    /**
     * The x offset of hotspot part (0-2) of the current scene's enemy.
     */
    private static int getHotspotX(int part) {
        int r = 0;
        switch (enemyType) {
            case 1:
                r = scene1HotspotX[part];
                break;
            case 2:
                if (enemyState != getWindupFrame() && enemyState != getStrongWindupFrame() && enemyState != getStrikeFrame()) {
                    r = scene2HotspotX[enemySpot][part];
                    break;
                }
                r = scene2AltHotspotX[part];
                break;
            case 3:
                r = scene3HotspotX[enemyState][part];
                break;
            case 4:
                r = scene4HotspotX[enemyState][part];
                break;
            default:
                break;
        }
        return r;
    }

    /**
     * The y offset of hotspot part (0-2) of the current scene's enemy.
     */
    private static int getHotspotY(int part) {
        int r = 0;
        switch (enemyType) {
            case 1:
                r = scene1HotspotY[part];
                break;
            case 2:
                if (enemyState != getWindupFrame() && enemyState != getStrongWindupFrame() && enemyState != getStrikeFrame()) {
                    r = scene2HotspotY[enemySpot][part];
                    break;
                }
                r = scene2AltHotspotY[part];
                break;
            case 3:
                r = scene3HotspotY[enemyState][part];
                break;
            case 4:
                r = scene4HotspotY[enemyState][part];
                break;
            default:
                break;
        }
        return r;
    }

    /**
     * The size of the current scene's hotspots.
     */
    private static int getHitSize() {
        if (enemyType == 1) {
            return 12;
        }
        if (enemyType == 3) {
            return 17;
        }
        if (enemyType == 4) {
            if (enemyState != 0 && enemyState != 1) {
                return 15;
            }
            return 32;
        }
        return 15;
    }

    /**
     * Returns the index of the hotspot hit at (x, y), or -1 when none is hit.
     */
    private static int findHitIndex(int x, int y) {
        int ret = -1;
        // No scene is loaded when enemyType is -1, so the result is always -1 then.
        if (enemyType > -1) {
            for (int i = 0; i < 3; i++) {
                if (x > enemyX + enemyOffsetX + getHotspotX(i) - (getHitSize() >> 1)
                        && x < enemyX + enemyOffsetX + getHotspotX(i) - (getHitSize() >> 1) + getHitSize()
                        && y > enemyY + enemyOffsetY + getHotspotY(i) - (getHitSize() >> 1)
                        && y < enemyY + enemyOffsetY + getHotspotY(i) - (getHitSize() >> 1) + getHitSize()) {
                    ret = i;
                }
            }
        }
        return ret;
    }
	private static int focusIndex2 = -1;
	private static int cursorLimit;
	private static boolean vibrateOn = false;
	private static int barHeight;
	private static int highScore;
	private static boolean hintShown = false;
	private static int[] weaponPower = { 10, 20, 35 };
	private static int[][] damageBonusTable = { { 0, 0, 0 }, { 30, 30, 20 }, { 30, 15, 20 }, { 30, 20, 15 },
			{ 30, 20, 15 } };
	private static int[][] armorTable = { { 0, 0, 0 }, { 20, 10, 0 }, { 50, 40, 30 }, { 80, 60, 50 }, { 100, 70, 60 } };
	private static int edgeDistance;

	/**
	 * Resolves one shot or trigger press for the active weapon slot. A stun still running outside
	 * the bonus window is ended first: its weak point is kept in pendingIndex and resumed is set,
	 * so this call neither spends ammo nor starts a new stun.
	 */
	private static void fireWeapon(boolean onTarget) {
		int resumed = 0;
		int pendingIndex = -1;
		if (enemyStunned && !bonusWindowOpen) {
			pendingIndex = weakPoint;
			weakPoint = -1;
			bonusWindowOpen = false;
			enemyStunned = false;
			bonusWindowTimer = 0;
			resumed = 1;
		}

		// Nothing happens when the active slot has no shots left, unless the enemy is still stunned.
		if (loadedRounds[activeSlot] != 0 || enemyStunned) {
			// Loaded rounds and ammo are spent only on a fresh shot, not on a resumed one or one
			// while the enemy is stunned.
			if (!enemyStunned && resumed == 0) {
				--loadedRounds[activeSlot];
				if (ammoTotals[activeSlot] > 0) {
					--ammoTotals[activeSlot];
				}
			}

			switch (activeSlot) {
				case 0:
					playMusicSlot(4, 1);
					break;
				case 1:
					playMusicSlot(1, 1);
					break;
				case 2:
					playMusicSlot(2, 1);
			}

			// For enemyType 2 on slot 2, spots 1 and 2 (enemySpot) cancel the shot. Ammo is still spent and
			// recoil still applies below.
			if (enemyType == 2 && activeSlot == 2
					&& (enemySpot == 1 || enemySpot == 2)) {
				onTarget = false;
			}

			if (onTarget) {
				if (!bonusWindowOpen) {
					weakPoint = findHitIndex(aimX, aimY);
				}

				if (weakPoint > -1 && !bonusWindowOpen && resumed == 0) {
					// Positions past centerX are mirrored, e.g. 150 with centerX 120 and
					// screenWidth 240 becomes 90.
					edgeDistance = enemyX + enemyOffsetX + getHotspotX(weakPoint);
					// Mirror positions past the screen center
					if (edgeDistance > centerX) {
						edgeDistance = screenWidth - edgeDistance;
					}
					effectOffset = edgeDistance;

					// The stun timer (stunTimer) starts at half the phase duration, e.g.
					// phaseDurations[1][1] = 1500 gives 750.
					stunTimer = phaseDurations[enemyType][weakPoint] >> 1;
					enemyStunned = true;
					if (enemyState != getDyingFrame()) {
						enemyState = getRestFrame();
					}
				} else {
					if (resumed != 0) {
						impactX = enemyX + enemyOffsetX + getHotspotX(pendingIndex);
						impactY = enemyY + enemyOffsetY + getHotspotY(pendingIndex);
					} else {
						impactX = aimX;
						impactY = aimY;
					}

					int power = weaponPower[activeSlot];
					if (enemyType == 3 && enemyState == 3) {
						power /= 2;
					}

					// A shot in the bonus window after a stun lands with a bonus given in
					// tenths, e.g. power 20 with bonus 30 gives 60. weakPoint is reset to -1 so
					// the bonus applies only once.
					if (bonusWindowOpen && weakPoint > -1) {
						shakeTimer = 200;
						bonusWindowOpen = false;
						enemyStunned = false;
						bonusWindowTimer = 0;
						weakPointHit = true;
						power = power * damageBonusTable[enemyType][weakPoint] / 10;
						hitMarkerPoint = weakPoint;
						weakPoint = -1;
					}

					// Armor is a percentage cut with integer truncation, e.g. power 35 against
					// armor 30 gives 35*70/100 = 24.
					int damage = power * (100 - armorTable[enemyType][activeSlot]) / 100;
					enemyHealth -= damage;
					// At zero or below the enemy switches to its dying state, and sceneTimer (3000)
					// times the death before the fight ends. For enemyType 2 the spot also resets
					// to 0 and the background is reloaded.
					if (enemyHealth <= 0) {
						enemyState = getDyingFrame();
						spriteTimers[enemyState] = unitSprites[enemyState].frameAt(0);
						sceneTimer = 3000;
						if (enemyType == 2) {
							enemySpot = 0;
							loadBackground();
						}

						hitMarkerFrame = hitMarkerSprite.frameAt(0);
						hitMarkerShown = true;
					} else {
						hitMarkerFrame = hitMarkerSprite.frameAt(0);
						hitMarkerShown = true;
						// The hurt animation plays only when this enemyType has one (not -1), and
						// never interrupts the wind-up, strong wind-up or dying states.
						if (getHurtFrame() != -1 && enemyState != getWindupFrame()
								&& enemyState != getStrongWindupFrame()
								&& enemyState != getDyingFrame()) {
							enemyState = getHurtFrame();
							spriteTimers[enemyState] = unitSprites[enemyState].frameAt(0);
						}
					}
				}
			}

			// Heavier weapons kick the aim upwards and randomly sideways
			if (activeSlot != 0) {
				int jitterX = randomInRange(5, 10);
				int jitterY = -randomInRange(15, 25);
				if (nextRandomBit() == 1) {
					jitterX = -jitterX;
				}

				aimX += jitterX;
				aimY += jitterY;
				clampCursor();
				updateHover();
			}

			switchFromEmptyWeapon();
			// reloadDelay is set once, when the slot first runs dry, from reloadDelays (0, 2500
			// or 5000).
			if (!reloadQueued && loadedRounds[activeSlot] == 0) {
				reloadQueued = true;
				reloadDelay = reloadDelays[activeSlot];
			}

		}
	}

	/**
	 * Switches weapons only when the current one has neither loaded rounds nor ammo left. Slot 2 is
	 * tried first, then slot 1, each only if the player has its item (120, 111) and it still has
	 * loaded rounds or ammo. Otherwise it falls back to slot 0, even if slot 0 is empty.
	 */
	private static void switchFromEmptyWeapon() {
		if (loadedRounds[activeSlot] == 0 && ammoTotals[activeSlot] == 0) {
			if (Device.hasItem(120)) {
				if (ammoTotals[2] > 0 || loadedRounds[2] > 0) {
					activeSlot = 2;
					return;
				}
			}

			if (Device.hasItem(111)) {
				if (ammoTotals[1] > 0 || loadedRounds[1] > 0) {
					activeSlot = 1;
					return;
				}
			}

			activeSlot = 0;
		}
	}

	/**
	 * The frame getters below map enemyType, and for some types enemySpot, to an animation
	 * index. They return -1 when that type or spot has no such frame, and callers test for -1.
	 */
	private static int getUnitSpriteCount() {
		int frame = -1;
		switch (enemyType) {
			case 1:
				frame = 4;
				break;
			case 2:
				frame = 10;
				break;
			case 3:
				frame = 6;
				break;
			case 4:
				frame = 16;
		}
		return frame;
	}

	private static int getWindupFrame() {
		int frame = -1;
		switch (enemyType) {
			case 1:
				frame = 1;
				break;
			case 2:
				frame = 7;
				break;
			case 3:
				frame = 1;
				break;
			case 4:
				switch (enemySpot) {
					case 0:
						frame = 5;
						break;
					case 1:
						frame = 1;
						break;
					case 2:
						frame = 9;
						break;
					case 3:
						frame = 13;
				}
		}
		return frame;
	}

	/**
	 * For enemyType 4 this gives the same states as getWindupFrame, so for that type a strong
	 * wind-up cannot be told apart from a wind-up by state.
	 */
	private static int getStrongWindupFrame() {
		int id = -1;
		switch (enemyType) {
			case 3:
				id = 2;
				break;
			case 4:
				switch (enemySpot) {
					case 0:
						id = 5;
						break;
					case 1:
						id = 1;
						break;
					case 2:
						id = 9;
						break;
					case 3:
						id = 13;
				}
		}
		return id;
	}

	/**
	 * Only enemyType 3 yields 5. The case falls through to the shared return, and every other type
	 * gets -1.
	 */
	private static int getRoamFrame() {
		int frame = -1;
		switch (enemyType) {
			case 3:
				frame = 5;
			default:
				return frame;
		}
	}

	/**
	 * Only enemyType 3 yields 3; every other type gets -1.
	 */
	private static int getHoverFrame() {
		int frame = -1;
		switch (enemyType) {
			case 3:
				frame = 3;
			default:
				return frame;
		}
	}

	private static int getHurtFrame() {
		int id = -1;
		switch (enemyType) {
			case 2:
				switch (enemySpot) {
					case 0:
						id = 4;
						break;
					case 1:
						id = 5;
						break;
					case 2:
						id = 6;
						break;
					case 3:
						id = 4;
				}
		}
		return id;
	}

	private static int getStrikeFrame() {
		int id = -1;
		switch (enemyType) {
			case 1:
				id = 2;
				break;
			case 2:
				id = 8;
				break;
			case 3:
				id = 1;
				break;
			case 4:
				switch (enemySpot) {
					case 0:
						id = 7;
						break;
					case 1:
						id = 3;
						break;
					case 2:
						id = 11;
						break;
					case 3:
						id = 15;
				}
		}
		return id;
	}

	private static int getDyingFrame() {
		int frame = -1;
		switch (enemyType) {
			case 1:
				frame = 3;
				break;
			case 2:
				frame = 9;
				break;
			case 3:
				frame = 4;
				break;
			case 4:
				switch (enemySpot) {
					case 0:
						frame = 6;
						break;
					case 1:
						frame = 2;
						break;
					case 2:
						frame = 10;
						break;
					case 3:
						frame = 14;
				}
		}
		return frame;
	}

	private static int getRestFrame() {
		int frame = -1;
		switch (enemyType) {
			case 1:
				frame = 0;
				break;
			case 2:
				switch (enemySpot) {
					case 0:
						frame = 0;
						break;
					case 1:
						frame = 1;
						break;
					case 2:
						frame = 2;
						break;
					case 3:
						frame = 3;
				}
				break;
			case 3:
				frame = 0;
				break;
			case 4:
				switch (enemySpot) {
					case 0:
						frame = 4;
						break;
					case 1:
						frame = 0;
						break;
					case 2:
						frame = 8;
						break;
					case 3:
						frame = 12;
				}
		}

		return frame;
	}

	/**
	 * The timer can go below zero, because frameDelta is subtracted whole. The red fill is drawn
	 * only while it is still positive.
	 */
	private static void flashScreen() {
		if (flashTimer > 0) {
			GameCanvas.graphics.setColor(11141120);
			GameCanvas.graphics.fillRect(0, 0, screenWidth, screenHeight);
			flashTimer -= frameDelta;
		}

	}

	/**
	 * Entry 0 of puzzleTextIds is the title, and currentPuzzle picks the message, so currentPuzzle must
	 * be within 0..6.
	 */
	private static void showStartDialog() {
		puzzleMessageShown = true;
		showTextPanel(stringTable[puzzleTextIds[0]], stringTable[puzzleTextIds[currentPuzzle]], 15);
		setScreenMode(2);
	}

	/**
	 * Places two anchor points inside a slot's rectangle. slotWidth serves as its width and
	 * slotHeight as its height, with anchors set 10 pixels in from an edge. Slot 2 puts both
	 * anchors along one edge; the other slots put them on two adjacent edges. slotFrame picks the
	 * edge, and values outside 0..3 leave the anchors unchanged.
	 */
	private static void layoutSlotAnchors(int slot) {
		if (slot == 2) {
			switch (slotFrame[slot]) {
				case 0:
					anchorX[slot][0] = slotX[slot] + (slotWidth[slot] >> 2);
					anchorY[slot][0] = slotY[slot] + 10;
					anchorX[slot][1] = slotX[slot] + (slotWidth[slot] >> 1) + (slotWidth[slot] >> 2);
					anchorY[slot][1] = slotY[slot] + 10;
					return;
				case 1:
					anchorX[slot][0] = slotX[slot] + 10;
					anchorY[slot][0] = slotY[slot] + (slotHeight[slot] >> 2);
					anchorX[slot][1] = slotX[slot] + 10;
					anchorY[slot][1] = slotY[slot] + (slotHeight[slot] >> 1) + (slotHeight[slot] >> 2);
					return;
				case 2:
					anchorX[slot][0] = slotX[slot] + (slotWidth[slot] >> 2);
					anchorY[slot][0] = slotY[slot] + slotHeight[slot] - 10;
					anchorX[slot][1] = slotX[slot] + (slotWidth[slot] >> 1) + (slotWidth[slot] >> 2);
					anchorY[slot][1] = slotY[slot] + slotHeight[slot] - 10;
					break;
				case 3:
					anchorX[slot][0] = slotX[slot] + slotWidth[slot] - 10;
					anchorY[slot][0] = slotY[slot] + (slotHeight[slot] >> 2);
					anchorX[slot][1] = slotX[slot] + slotWidth[slot] - 10;
					anchorY[slot][1] = slotY[slot] + (slotHeight[slot] >> 1) + (slotHeight[slot] >> 2);
					return;
				default:
					return;
			}
		} else {
			switch (slotFrame[slot]) {
				case 0:
					anchorX[slot][0] = slotX[slot] + 10;
					anchorY[slot][0] = slotY[slot] + (slotHeight[slot] >> 1);
					anchorX[slot][1] = slotX[slot] + (slotWidth[slot] >> 1);
					anchorY[slot][1] = slotY[slot] + slotHeight[slot] - 10;
					return;
				case 1:
					anchorX[slot][0] = slotX[slot] + (slotWidth[slot] >> 1);
					anchorY[slot][0] = slotY[slot] + slotHeight[slot] - 10;
					anchorX[slot][1] = slotX[slot] + slotWidth[slot] - 10;
					anchorY[slot][1] = slotY[slot] + (slotHeight[slot] >> 1);
					return;
				case 2:
					anchorX[slot][0] = slotX[slot] + slotWidth[slot] - 10;
					anchorY[slot][0] = slotY[slot] + (slotHeight[slot] >> 1);
					anchorX[slot][1] = slotX[slot] + (slotWidth[slot] >> 1);
					anchorY[slot][1] = slotY[slot] + 10;
					break;
				case 3:
					anchorX[slot][0] = slotX[slot] + (slotWidth[slot] >> 1);
					anchorY[slot][0] = slotY[slot] + 10;
					anchorX[slot][1] = slotX[slot] + 10;
					anchorY[slot][1] = slotY[slot] + (slotHeight[slot] >> 1);
					return;
				default:
					return;
			}
		}
	}

	/**
	 * Both buttons share one row. Height comes from frame 1 and width from frame 0, with inclusive
	 * bounds. Returns 0 when neither button is hit.
	 */
	private static int hitTestButtons(int x, int y) {
		if (y >= buttonRowY && y <= buttonRowY + secondPuzzleSheet.getFrameHeight(1)) {
			if (x >= button1X && x <= button1X + secondPuzzleSheet.getFrameWidth(0)) {
				return 1;
			}

			if (x >= button2X && x <= button2X + secondPuzzleSheet.getFrameWidth(0)) {
				return 2;
			}
		}

		return 0;
	}

	/**
	 * Bounds are exclusive and the first matching region wins. Unlike hitTestButtons, a miss
	 * returns -1.
	 */
	private static int hitTestRegions(int x, int y) {
		if (x > jug8X && x < jug8X + jug8Width && y > jug8Y && y < jug8Y + jug8Height) {
			return 1;
		} else if (x > jug5X && x < jug5X + jug5Width && y > jug5Y && y < jug5Y + jug5Height) {
			return 2;
		} else if (x > jug3X && x < jug3X + jug3Width && y > jug3Y && y < jug3Y + jug3Height) {
			return 3;
		} else {
			return x > checkButtonX && x < checkButtonX + checkButtonWidth && y > checkButtonY && y < checkButtonY + checkButtonHeight ? 4 : -1;
		}
	}

	/**
	 * Later layers overwrite earlier matches, so a slot in layer 2 beats one in layers 0 or 1.
	 * Returns -1 when nothing is hit.
	 */
	private static int findSlotAt(int x, int y) {
		int found = -1;

		// Walk the layers from bottom to top so the topmost slot wins
		for (int layer = 0; layer <= 2; ++layer) {
			for (int slot = 0; slot <= 2; ++slot) {
				if (slotDepth[slot] == layer && x >= slotX[slot]
						&& x <= slotX[slot] + slotWidth[slot] && y >= slotY[slot]
						&& y <= slotY[slot] + slotHeight[slot]) {
					found = slot;
				}
			}
		}

		return found;
	}

	// Maps a point on the 3x4 key grid to 1..9, with 10, 0 and 11 on the bottom row
	private static int keypadKeyAt(int x, int y) {
		int column = -1;
		int row = -1;
		int cell = -1;
		int dx = x - panelX - 18;
		int dy = y - panelY - 14;
		if (dx > 0 && dx < 16) {
			column = 0;
		} else if (dx > 23 && dx < 39) {
			column = 1;
		} else if (dx > 46 && dx < 62) {
			column = 2;
		}

		if (dy > 0 && dy < 16) {
			row = 0;
		} else if (dy > 23 && dy < 39) {
			row = 1;
		} else if (dy > 46 && dy < 62) {
			row = 2;
		} else if (dy > 69 && dy < 85) {
			row = 3;
		}

		if (row == 3) {
			switch (column) {
				case 0:
					cell = 10;
					break;
				case 1:
					cell = 0;
					break;
				case 2:
					cell = 11;
			}
		} else if (row > -1 && column > -1) {
			cell = row * 3 + column + 1;
		}

		return cell;
	}

	private static void handlePointerPress(int x, int y) {
		int i;
		switch (currentPuzzle) {
			case 1:
				// Each press records one cell until enteredCode is full. Later presses are
				// ignored, and a -1 from a gap is stored as is.
				if (enteredCount < enteredCode.length) {
					enteredCode[enteredCount] = keypadKeyAt(x, y);
					++enteredCount;
					return;
				}
				break;
			case 2:
				// The touched slot moves to the top layer 2 and the layers of the others drop by
				// one. This happens only when it was not already on top, so layers stay distinct.
				if (selectedSlot == -1 && findSlotAt(x, y) > -1) {
					selectedSlot = findSlotAt(x, y);
					if (slotDepth[selectedSlot] < 2) {
						for (i = 0; i <= 2; ++i) {
							if (slotDepth[i] > 0) {
								--slotDepth[i];
							}
						}
					}

					slotDepth[selectedSlot] = 2;
					puzzlePointerActive = false;
					setBusy(true);
					setSoftKeys(3, 7);
					// The piece is carried by its centre, as after a drop, so it comes to the
					// re-centred cursor.
					dragX = slotX[selectedSlot] + (slotWidth[selectedSlot] >> 1);
					dragY = slotY[selectedSlot] + (slotHeight[selectedSlot] >> 1);
					aimX = centerX;
					aimY = centerY;
					return;
				}
				break;
			case 3:
				// Presses are ignored while dialLockTimer is still counting. Each accepted press
				// shortens the next lockout by 50, down to a minimum of 50.
				if (dialLockTimer <= 0) {
					dialLockDelay -= 50;
					if (dialLockDelay < 50) {
						dialLockDelay = 50;
					}

					dialLockTimer = dialLockDelay;
					if (hitTestButtons(x, y) == 1) {
						// Button 1 steps the dial back and any other touch steps it forward.
						// minuteHandPosition wraps within 0..11, carrying 3 into hourHandBase.
						--minuteHandPosition;
						if (minuteHandPosition < 0) {
							minuteHandPosition = 11;
							hourHandBase -= 3;
							if (hourHandBase < 0) {
								hourHandBase = 33;
							}
						}

						// For example, hourHandBase 6 and minuteHandPosition 7 give 6 + 7/3 = 8.
						// Values above 35 wrap to 0.
						hourHandPosition = hourHandBase + minuteHandPosition / 3;
						if (hourHandPosition > 35) {
							hourHandPosition = 0;
						}

						minuteHandFrame = minuteHandSprite.frameAt(minuteHandPosition);
						hourHandFrame = hourHandSprite.frameAt(hourHandPosition);
					} else {
						++minuteHandPosition;
						if (minuteHandPosition > 11) {
							minuteHandPosition = 0;
							hourHandBase += 3;
							if (hourHandBase > 35) {
								hourHandBase = 0;
							}
						}

						hourHandPosition = hourHandBase + minuteHandPosition / 3;
						if (hourHandPosition > 35) {
							hourHandPosition = 0;
						}

						minuteHandFrame = minuteHandSprite.frameAt(minuteHandPosition);
						hourHandFrame = hourHandSprite.frameAt(hourHandPosition);
					}
				}
				return;
			case 4:
				puzzlePointerActive = false;
				setBusy(false);
				setSoftKeys(5, 14);
				break;
			default:
		}
	}

	private static void releasePuzzleAssets() {
		firstPuzzleSheet = null;
		secondPuzzleSheet = null;
		thirdPuzzleSheet = null;
		progressBarSheet = null;
		// Font slot 3 is released only while loadedFonts[3] marks it loaded (3), and it is then
		// marked -1 so it is not released twice.
		if (loadedFonts[3] == 3) {
			fontFrames[3] = null;
			loadedFonts[3] = -1;
		}

	}

	private static void finishPuzzle() {
		// puzzleStates 2 marks a solved puzzle and 3 (set by abortPuzzle) an aborted one.
		// currentPuzzle is used as an index here and by tryRunScript, so it is reset to 0 only at
		// the end.
		puzzleStates[currentPuzzle] = 2;
		switch (currentPuzzle) {
			case 2:
				changeSubState(0);
				puzzle2Solved = true;
				break;
			case 3:
				changeSubState(2);
				break;
			case 4:
				resumeLoopingMusic();
				changeSubState(0);
				break;
			case 5:
				changeSubState(2);
				break;
			case 6:
				resetItemPlacements();
				puzzle6Solved = true;
				changeSubState(2);
				break;
			default:
				changeSubState(2);
				puzzle1Solved = true;
		}

		updateHover();
		tryRunScript(8, currentPuzzle);
		currentPuzzle = 0;
	}

	private static void abortPuzzle() {
		puzzleStates[currentPuzzle] = 3;
		switch (currentPuzzle) {
			case 2:
				changeSubState(0);
				break;
			case 4:
				if (playerHealth > 0) {
					changeSubState(0);
					resumeLoopingMusic();
					break;
				}
				// With no health left this returns early. That skips tryRunScript and leaves
				// currentPuzzle unchanged, while showGameOver takes over.
				showGameOver();
				return;
			case 5:
				changeSubState(2);
				break;
			case 6:
				// Each piece placed on a target (item68Placed to item71Placed) is given back to the
				// inventory on abort, before resetItemPlacements clears the placements.
				if (item71Placed) {
					Device.addItem(71);
				}

				if (item68Placed) {
					Device.addItem(68);
				}

				if (item70Placed) {
					Device.addItem(70);
				}

				if (item69Placed) {
					Device.addItem(69);
				}

				resetItemPlacements();
				changeSubState(2);
				break;
			default:
				changeSubState(2);
		}

		tryRunScript(15, currentPuzzle);
		currentPuzzle = 0;
	}

	// Clears the puzzle-6 placements: no item 68..71 on a target, no drop pending.
	private static void resetItemPlacements() {
		item69Placed = item70Placed = item68Placed = item71Placed = false;
		item69Spot = item70Spot = item71Spot = item68Spot = -1;
		item69OnTarget = item70OnTarget = item71OnTarget = item68OnTarget = false;
		target68Filled = target69Filled = target70Filled = target71Filled = false;
		droppedItem = -2;
		hitTarget = -1;
	}
    private static int storedValue;
    private static long lastTimestamp;
    private static FrameSet auxFrames;
    private static FrameSet extraFrames;
    private static short[] shortTable;
    private static int currentStage;
    private static int currentRound;
    private static int menuLeft;
    private static int menuRight;
    private static int menuBottom;
    private static int scrollMaxX;
    private static int scrollMaxY;
    private static String statusText;
    public static final int[] ICON_IDS = new int[]{0x44, 0x45, 0x46, 0x47, 0x74, 0x00, 0x6f, 0x6b, 0x70, 0x00, 0x76, 0x73, 0x6a, 0x78, 0x75, 0x79, 0x06, 0x72, 0x49, 0x48, 0x69, 0x6e, 0x71, 0x6c, 0x6d};
    private static int activeItem;
    private static int pressedItem = -1;
    private static boolean pointerDown = false;
    private static boolean pointerDragged = false;
    public static boolean leftSoftKeyPressed = false;
    public static boolean rightSoftKeyPressed = false;
    private static boolean pointerReleased = false;
    private static boolean upHeld = false;
    private static boolean downHeld = false;
    private static boolean leftHeld = false;
    private static boolean rightHeld = false;
    private static int pressX = -1;
    private static int pressY = -1;
    private static int releaseX = -1;
    private static int releaseY = -1;
    private static boolean itemPressed = false;
    private static boolean itemReleased = false;
    private static boolean arrowUpPressed = false;
    private static boolean arrowDownPressed = false;
    // Text ids of the two confirm options
    private static int[] confirmOptionIds = {445, 446};
    // Resource ids of the panel border and the scroll arrows
    private static int[][] panelResourceIds = {{16777656, 16777396}, {16777576, 16777225}};
    private static FrameSet panelTileImage;
    private static FrameSet arrowImage;
    private static Sprite arrowSprite;
    private static int[] arrowFrames = new int[4];
    private static int upArrowX;
    private static int upArrowY;
    private static int downArrowX;
    private static int downArrowY;
    private static int arrowWidth;
    private static int arrowHeight;
    private static long scrollDelay;
    private static int tileSize;
    private static int panelLineHeight;
    private static int itemHeight;
    private static int contentX;
    private static int contentY;
    private static int contentWidth;
    private static int contentHeight;
    private static int frameX;
    private static int frameY;
    private static int frameWidth;
    private static int frameHeight;
    private static int visibleLineCount;
    private static int iconFrame = -1;
    private static int iconX;
    private static int iconY;
    private static int iconHeight;
    private static int scrollFlags;
    // 0 menu, 1 fixed-width menu, 2 scrolling text, 3 confirm, 4 titled text, 5 message
    private static int panelType;
    private static int panelItemCount;
    private static String[] textLines;
    private static String[] visibleText;
    private static String panelTitle;
    private static boolean panelResourcesLoaded = false;
    private static boolean centerItems;
    private static String[] pauseMenuItems;
    private static int pauseMenuPage;
    private static boolean pauseMessageShown;
    private static boolean reopenFloorMenu;
    private static boolean levelTextPending;

    private static void clampSelectedSlot() {
        // Keeps the selected puzzle piece (slotX/slotY[selectedSlot]) at least 2 pixels inside the
        // left and right edges, 4 pixels below the HUD (getHudHeight()) and 2 pixels above the
        // bottom bar. The right and bottom checks run last, so they win when the piece is larger
        // than the space.
        if (slotX[selectedSlot] - 2 < 0) slotX[selectedSlot] = 2;
        if (slotY[selectedSlot] - 4 < getHudHeight()) slotY[selectedSlot] = 4 + getHudHeight();
        if (slotX[selectedSlot] + slotWidth[selectedSlot] + 2 > screenWidth) slotX[selectedSlot] = screenWidth - slotWidth[selectedSlot] - 2;
        if (slotY[selectedSlot] + slotHeight[selectedSlot] + 2 > screenHeight - bottomBarHeight)
            slotY[selectedSlot] = screenHeight - bottomBarHeight - slotHeight[selectedSlot] - 2;
    }

    /**
     * Loads the frame sets once. Later calls return at once while panelResourcesLoaded is true. A
     * failed load is only logged, so the getFrameWidth and getFrameHeight calls below can then
     * fail on a null frame set.
     */
    private static void loadPanelResources() {
        if (panelResourcesLoaded) {
            return;
        }

        try {
            panelTileImage = GameCanvas.loadFrameSet(panelResourceIds[0][0], false);
            Sprite.load(panelResourceIds[0][1], 1);
        } catch (Exception e1) {
            GameBase.logError(e1.getMessage());
        }

        try {
            arrowImage = GameCanvas.loadFrameSet(panelResourceIds[1][0], false);
            arrowSprite = Sprite.load(panelResourceIds[1][1], 1);
            for (int i = 0; i < 4; i++) {
                arrowFrames[i] = arrowSprite.frameAt(i);
            }
        } catch (Exception e1) {
            GameBase.logError(e1.getMessage());
        }

        // Frame 8 is the fill tile, so its width sets the grid used by every panel layout.
        tileSize = panelTileImage.getFrameWidth(8);
        selectFont(2);
        // Each item row is one line plus 4 pixels of padding.
        itemHeight = (panelLineHeight = lineHeight) + 4;

        centerItems = false;
        panelResourcesLoaded = true;

        arrowHeight = arrowImage.getFrameHeight(2);
        arrowWidth = arrowImage.getFrameWidth(2);
    }

    private static void showPanel(String text, int x, int y, int w, int h) {
        loadPanelResources();
        selectFont(2);
        panelType = 2;
        contentX = x;
        contentY = y;
        contentWidth = w;
        contentHeight = h;
        layoutPanel();
        textLines = wrapText(text, contentWidth);
        // Number of whole text lines that fit. The text is shown as slices of this many lines.
        visibleLineCount = contentHeight / panelLineHeight;
        scrollOffset = 0;
        visibleText = sliceStrings(textLines, scrollOffset, scrollOffset + visibleLineCount);
        upArrowX = frameX + frameWidth - (arrowWidth >> 1);
        downArrowX = frameX + frameWidth - (arrowWidth >> 1);
        upArrowY = frameY - (tileSize << 1) + (arrowHeight >> 1) + panelLineHeight;
        downArrowY = frameY + frameHeight - (arrowHeight >> 1);
        scrollDelay = 0;
        updateScrollFlags();
        setSoftKeys(20, 9);
        panelKey = 0;
    }

    private static void showTextPanel(String title, String text, int rightLabel) {
        loadPanelResources();
        selectFont(2);
        panelType = 4;
        // Width is the canvas minus two border tiles and 2 pixels. When it is not a multiple of
        // tileSize it is floored and one more tile is dropped. Example: canvas 240, tile 16 gives
        // 206, which becomes (12 - 1) * 16 = 176.
        if ((contentWidth = screenWidth - 2 - (tileSize << 1)) % tileSize != 0) {
            contentWidth = (contentWidth / tileSize - 1) * tileSize;
        }
        // Five lines of text, trimmed to whole tiles the same way. Example: panelLineHeight 14 gives
        // 70, which becomes (4 - 1) * 16 = 48.
        if ((contentHeight = panelLineHeight * 5) % tileSize != 0) {
            contentHeight = (contentHeight / tileSize - 1) * tileSize;
        }
        contentX = screenWidth - contentWidth >> 1;
        contentY = screenHeight - bottomBarHeight - contentHeight - tileSize;
        layoutPanel();
        panelTitle = title;
        textLines = wrapText(text, contentWidth);
        // One line is reserved for the title drawn above the text.
        visibleLineCount = (contentHeight / panelLineHeight) - 1;
        scrollOffset = 0;
        visibleText = sliceStrings(textLines, scrollOffset, scrollOffset + visibleLineCount);
        upArrowX = frameX + frameWidth;
        downArrowX = frameX + frameWidth;
        upArrowY = frameY - (tileSize << 1) + (arrowImage.getFrameHeight(2) >> 1) + panelLineHeight;
        downArrowY = frameY + frameHeight - (arrowImage.getFrameHeight(3) >> 1);
        scrollDelay = 0;
        updateScrollFlags();
        setSoftKeys(20, rightLabel);
        panelKey = 0;
        setScreenMode(2);
    }

    public static void showMessage(String text) {
        showMessageAt(text, 20, 9, false, -1);
    }

    public static void showMessageAt(String text, int iconId) {
        showMessageAt(text, 20, 9, true, iconId);
    }

    private static void showPrompt(String text) {
        showMessageAt(text, 20, 9, true, -1);
    }

    private static void showDialog(String text, int leftLabel, int rightLabel) {
        showMessageAt(text, leftLabel, rightLabel, false, -1);
    }

    private static void showMessageAt(String text, int leftLabel, int rightLabel, boolean wide, int icon) {
        loadPanelResources();
        selectFont(2);
        panelType = 5;
        contentWidth = (screenWidth * 75 / 100);
        if (!wide && stringWidth(text) < contentWidth) contentWidth = stringWidth(text) + tileSize;
        textLines = wrapText(text, contentWidth);

        if (icon != -1) {
            int iconIndex = -1;
            for (int j = 0; j < ICON_IDS.length; j++) if (ICON_IDS[j] == icon) iconIndex = j;
            if (iconIndex > -1) {
                int[] bounds = new int[4];
                iconFrame = Device.iconSprite.frameAt(iconIndex);
                Device.iconSprite.getBounds(iconIndex, Device.iconFrames, 0, bounds, 0);
                iconHeight = bounds[3] - bounds[1];
            } else iconFrame = -1;
        } else iconFrame = -1;

        // Message width is floored to whole tiles, unlike the text panel, which also drops an
        // extra tile. Text was already wrapped to the unrounded width, so a wrapped line can be up
        // to one tile wider than contentWidth.
        if (contentWidth % tileSize != 0) contentWidth = (contentWidth / tileSize) * tileSize;
        // Height includes one spare line. Example: 3 lines at panelLineHeight 14 gives 56, which floors
        // to 48 with tileSize 16.
        if ((contentHeight = (textLines.length + 1) * panelLineHeight) % tileSize != 0) contentHeight = (contentHeight / tileSize) * tileSize;

        contentX = screenWidth - contentWidth >> 1;
        contentY = (screenHeight - bottomBarHeight >> 1) - (contentHeight >> 1);

        // With an icon the box grows by the icon height less one tile and moves up by half the
        // icon height. The icon is centred horizontally and sits iconHeight below the new top.
        if (iconFrame != -1) {
            contentHeight += iconHeight - tileSize;
            contentY -= iconHeight >> 1;
            iconX = contentX + (contentWidth >> 1);
            iconY = contentY + iconHeight;
        }

        layoutPanel();

        // This offset is applied after layoutPanel, so the frame covers the icon while the text
        // starts below it.
        if (iconFrame != -1) contentY += iconHeight;

        // Shifts only the text position up. The frame has already been computed, so this does not
        // move the border.
        contentY -= 8;
        if (textLines.length == 1) {
            contentY -= panelLineHeight / 2;
            contentY += 4;
        }

        setSoftKeys(leftLabel, rightLabel);
        // Soft keys the item bar set before this message are not the message's to reset.
        Device.softKeysChanged = false;
        panelKey = 0;
        setScreenMode(2);
    }

    private static void showConfirm(String text) {
        loadPanelResources();
        centerItems = true;
        panelType = 3;
        panelItemCount = 2;
        selectedRow = 1;
        selectFont(2);
        contentWidth = (screenWidth * 75 / 100);
        int width;
        if ((width = stringWidth(stringTable[confirmOptionIds[1]])) > contentWidth) contentWidth = width;
        if ((width = stringWidth(stringTable[confirmOptionIds[0]])) > contentWidth) contentWidth = width;

        if (stringWidth(text) < contentWidth) contentWidth = stringWidth(text) + tileSize;
        textLines = wrapText(text, contentWidth);

        if (contentWidth % tileSize != 0) contentWidth = (contentWidth / tileSize) * tileSize;
        // Items add panelItemCount + 1 rows beneath the text and a spare line. When the total is not a
        // multiple of tileSize it is floored and one tile is removed.
        if ((contentHeight = (textLines.length + 1) * panelLineHeight + itemHeight * (panelItemCount + 1)) % tileSize != 0)
            contentHeight = (contentHeight / tileSize - 1) * tileSize;

        contentX = screenWidth - contentWidth >> 1;
        contentY = (screenHeight - bottomBarHeight >> 1) - (contentHeight >> 1);

        layoutPanel();
        // Like the message panel, this offset moves the text and items after the frame is fixed.
        contentY -= 13;

        cachedLabels = new String[2];
        cachedLabels[0] = stringTable[confirmOptionIds[0]];
        cachedLabels[1] = stringTable[confirmOptionIds[1]];
        setSoftKeys(0, 20);

        panelKey = 0;
    }

    private static void showMenu(String[] items, int index, int rightLabel) {
        loadPanelResources();
        panelType = 0;
        panelItemCount = items.length;
        selectedRow = 0;

        selectFont(2);
        contentWidth = 0;

        for (int i = 0; i < items.length; i++) {
            int width;
            if ((width = stringWidth(items[i])) > contentWidth) contentWidth = width;
        }

        if (languageIndex == 3) {
            contentWidth += 50;
        }

        contentHeight = itemHeight * panelItemCount;
        contentX = screenWidth - contentWidth >> 1;
        contentY = (screenHeight - contentHeight) >> 1;
        layoutPanel();
        cachedLabels = items;
        setSoftKeys(0, rightLabel);
        panelKey = 0;
        centerItems = true;
    }

    private static void showMenuAt(String[] items, int w, int leftLabel, int rightLabel, boolean centered, boolean resetSelection) {
        loadPanelResources();
        panelType = 1;
        panelItemCount = items.length;
        if (resetSelection) selectedRow = 0;
        centerItems = centered;
        selectFont(2);
        contentWidth = w;
        contentHeight = itemHeight * panelItemCount;
        contentX = screenWidth - contentWidth >> 1;
        contentY = (screenHeight - contentHeight) >> 1;
        layoutPanel();
        cachedLabels = items;
        setSoftKeys(leftLabel, rightLabel);
        panelKey = 0;
    }

    private static void setMenuItems(String[] items) {
        cachedLabels = items;
        panelKey = 0;
    }

    /**
     * Snaps the frame outward to a whole number of tiles and centres it on the content box.
     * Example: tileSize 16, contentWidth 100 gives frameWidth 112 and frameX = contentX - 6.
     */
    private static void layoutPanel() {
        if (contentWidth % tileSize != 0) {
            int w = (contentWidth / tileSize + 1) * tileSize;
            frameX = contentX - (w - contentWidth >> 1);
            frameWidth = w;
        } else {
            frameX = contentX;
            frameWidth = contentWidth;
        }

        if (contentHeight % tileSize != 0) {
            int h = (contentHeight / tileSize + 1) * tileSize;
            frameY = contentY - (h - contentHeight >> 1);
            frameHeight = h;
        } else {
            frameY = contentY;
            frameHeight = contentHeight;
        }
    }

    /**
     * Draws a tiled border around (x, y, w, h), with the corners and edges one tile outside the
     * box. w and h should be multiples of tileSize, because cols and rows truncate and any
     * remainder is left undrawn.
     */
    public static void drawPanelFrame(int x, int y, int w, int h) {
        loadPanelResources();
        int cols = w / tileSize;
        int rows = h / tileSize;

        // Corner frames 2, 4, 0 and 6 are top-left, top-right, bottom-left and bottom-right. Edge
        // frames 3 and 7 are top and bottom, 1 and 5 are left and right, and frame 8 is the fill.
        panelTileImage.drawFrame(2, x - tileSize, y - tileSize);
        panelTileImage.drawFrame(4, x + w, y - tileSize);
        panelTileImage.drawFrame(0, x - tileSize, y + h);
        panelTileImage.drawFrame(6, x + w, y + h);

        for (int i = 0; i < cols; i++) {
            panelTileImage.drawFrame(3, x + tileSize * i, y - tileSize);
            panelTileImage.drawFrame(7, x + tileSize * i, y + h);
        }

        for (int i = 0; i < rows; i++) {
            panelTileImage.drawFrame(1, x - tileSize, y + tileSize * i);
            panelTileImage.drawFrame(5, x + w, y + tileSize * i);
        }

        for (int i = 0; i < cols; i++) {
            for (int j = 0; j < rows; j++) {
                panelTileImage.drawFrame(8, x + tileSize * i, y + tileSize * j);
            }
        }
    }

    private static void drawPanel() {
        int anchor = 0;
        selectFont(2);
        drawPanelFrame(frameX, frameY, frameWidth, frameHeight);
        switch (panelType) {
            case 0:
            case 1:
            case 3:
                GameCanvas.graphics.setColor(12303291);
                if (panelType == 3) {
                    // Highlight for confirm items sits below the text block. It is offset by the
                    // text lines, then selectedRow + 1 item rows, then one extra line in total
                    // (two half-lines).
                    GameCanvas.graphics.fillRect(frameX, contentY + panelLineHeight * textLines.length + (selectedRow + 1) * itemHeight + (panelLineHeight >> 1) + panelLineHeight / 2, frameWidth, itemHeight);
                } else {
                    GameCanvas.graphics.fillRect(frameX, contentY + selectedRow * itemHeight - 2, frameWidth, itemHeight);
                }

                int y = contentY;

                if (centerItems) {

                    if (panelType == 3) {
                        int textTop = y + panelLineHeight / 2;
                        if (textLines.length == 1) {
                            drawStrings(textLines, 0, 0, contentX + (contentWidth - stringWidth(textLines[0]) >> 1), contentY + panelLineHeight + panelLineHeight, 0);
                        } else {
                            drawStrings(textLines, 0, 0, contentX, contentY + panelLineHeight + panelLineHeight, 0);
                        }
                        y = textTop + panelLineHeight * (textLines.length + 2);
                    }

                    for (int index = 0; index < panelItemCount; index++) {
                        drawString(cachedLabels[index], contentX + contentWidth / 2 - stringWidth(cachedLabels[index]) / 2, y, anchor);
                        y += itemHeight;
                    }
                } else {
                    if (panelType == 3) {
                        if (textLines.length == 1) {
                            drawStrings(textLines, 0, 0, contentX + (contentWidth - stringWidth(textLines[0]) >> 1), contentY + panelLineHeight, anchor);
                        } else {
                            drawStrings(textLines, 0, 0, contentX, contentY + panelLineHeight, anchor);
                        }
                        y += panelLineHeight * (textLines.length + 2);
                    }

                    for (int index = 0; index < panelItemCount; index++) {
                        drawString(cachedLabels[index], contentX, y, anchor);
                        y += itemHeight;
                    }
                }

                return;
            case 2:
                drawStrings(visibleText, 0, 0, contentX, contentY, anchor);
                drawScrollArrows();
                return;
            case 4:
                drawString(panelTitle + ":", contentX, contentY, anchor);
                drawStrings(visibleText, 0, 0, contentX, contentY + panelLineHeight + 3, anchor);
                drawScrollArrows();
                GameCanvas.graphics.setColor(0);
                GameCanvas.graphics.fillRect(frameX, contentY + panelLineHeight - 1, stringWidth(panelTitle + ":"), 1);
                return;
            case 5:
                drawStrings(textLines, 0, 0, contentX, contentY + panelLineHeight, anchor);
                if (iconFrame != -1) {
                    // The icon is drawn after the text and on top of it.
                    Device.iconSprite.drawFrame(iconFrame, Device.iconFrames, iconX, iconY, anchor);
                }

                // Unless defeatDialogShown is set, soft keys that opening or closing the item bar
                // changed (Device.softKeysChanged) are set back to this message's labels 20/9 once,
                // and the flag is cleared.
                if (Device.softKeysChanged && !defeatDialogShown) {
                    setSoftKeys(20, 9);
                    Device.softKeysChanged = false;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns source[from, to), with both bounds clamped to the array. If to is less than from
     * after clamping, the negative array size throws.
     */
    private static String[] sliceStrings(String[] source, int from, int to) {
        if (to > source.length) to = source.length;
        if (from < 0) from = 0;
        String[] result = new String[to - from];
        for (int i = from; i < to; i++) {
            result[i - from] = source[i];
        }
        return result;
    }

    /**
     * Bit 4 means more lines follow the visible slice and bit 2 means lines precede it. These bits
     * decide which scroll arrows drawScrollArrows shows.
     */
    private static void updateScrollFlags() {
        scrollFlags = 0;
        if (scrollOffset + visibleLineCount < textLines.length) {
            scrollFlags |= 4;
        }
        if (scrollOffset > 0) {
            scrollFlags |= 2;
        }
    }

    private static void drawScrollArrows() {
        if ((scrollFlags & 2) == 2) drawArrow(2, upArrowX, upArrowY);
        if ((scrollFlags & 4) == 4) drawArrow(3, downArrowX, downArrowY);
    }

    public static void drawArrow(int index, int x, int y) {
        loadPanelResources();
        arrowSprite.drawFrame(arrowFrames[index], arrowImage, x, y, 0);
    }

    private static void handleInput() {
        // Up and down only move the selection in menu and confirm panels, and they wrap at both
        // ends. In a confirm panel the soft-key layout follows the selected option.
        if (((GameCanvas.pressedKeys & 32768) != 0 || (GameCanvas.pressedKeys & 8) != 0)
                && (panelType == 0 || panelType == 1 || panelType == 3)) {
            panelKey = 6;
            selectedRow--;
            if (selectedRow < 0) selectedRow = panelItemCount - 1;
            if (panelType == 3) {
                if (selectedRow == 0) setSoftKeys(0, 9);
                else setSoftKeys(0, 20);
            }
        }

        if (((GameCanvas.pressedKeys & 65536) != 0 || (GameCanvas.pressedKeys & 512) != 0)
                && (panelType == 0 || panelType == 1 || panelType == 3)) {
            panelKey = 7;
            selectedRow++;
            if (selectedRow == panelItemCount) selectedRow = 0;
            if (panelType == 3) {
                if (selectedRow == 0) setSoftKeys(0, 9);
                else setSoftKeys(0, 20);
            }
        }

        // Later checks overwrite earlier ones, so when several keys are held the last matching
        // action wins.
        if ((GameCanvas.pressedKeys & 262144) != 0) panelKey = 1;
        if ((GameCanvas.pressedKeys & 131072) != 0 || (GameCanvas.pressedKeys & 64) != 0) panelKey = 2;
        if ((GameCanvas.pressedKeys & 8192) != 0 || (GameCanvas.pressedKeys & 32) != 0) panelKey = 3;
        if ((GameCanvas.pressedKeys & 16384) != 0 || (GameCanvas.pressedKeys & 128) != 0) panelKey = 4;
        if ((GameCanvas.pressedKeys & 524288) != 0) panelKey = 5;

        // Scrolling is paged by visibleLineCount. Repeats are throttled to 100 ms in plain text panels
        // and 300 ms in titled panels.
        if (scrollDelay >= 0) scrollDelay -= frameDelta;

        if (((GameCanvas.heldKeys & 32768) != 0 || (GameCanvas.heldKeys & 8) != 0)
                && (panelType == 2 || panelType == 4) && scrollDelay < 0) {
            if (panelType == 2) scrollDelay = 100;
            else scrollDelay = 300;
            scrollOffset -= visibleLineCount;
            if (scrollOffset < 0) scrollOffset = 0;
            visibleText = sliceStrings(textLines, scrollOffset, scrollOffset + visibleLineCount);
            updateScrollFlags();
        }

        if (((GameCanvas.heldKeys & 65536) != 0 || (GameCanvas.heldKeys & 512) != 0)
                && (panelType == 2 || panelType == 4) && scrollDelay < 0) {
            if (panelType == 2) scrollDelay = 100;
            else scrollDelay = 300;
            // Paging past the end is undone, so the last page can hold fewer than visibleLineCount
            // lines. An offset that lands exactly on the length also steps back one page.
            scrollOffset += visibleLineCount;
            if (scrollOffset >= textLines.length) {
                scrollOffset -= visibleLineCount;
            }
            visibleText = sliceStrings(textLines, scrollOffset, scrollOffset + visibleLineCount);
            updateScrollFlags();
        }
    }

    private static void openPauseMenu() {
        setPauseMenuOpen(true);
        if (isInfoShown) {
            levelTextPending = true;
            isInfoShown = false;
        }
        pauseMessageShown = false;
        reopenFloorMenu = floorMenuOpen;

        // The demo menu (isDemo) leaves out entry 438 (save) and keeps the order of the rest.
        if (!isDemo) {
            (pauseMenuItems = new String[5])[0] = stringTable[437];
            pauseMenuItems[1] = stringTable[438];
            pauseMenuItems[2] = stringTable[439];
            pauseMenuItems[3] = stringTable[440];
            pauseMenuItems[4] = stringTable[441];
        }

        if (isDemo) {
            (pauseMenuItems = new String[4])[0] = stringTable[437];
            pauseMenuItems[1] = stringTable[439];
            pauseMenuItems[2] = stringTable[440];
            pauseMenuItems[3] = stringTable[441];
        }

        showMenuAt(pauseMenuItems, 120, 0, 20, true, true);

        pauseMenuPage = 0;
        stopCurrentMusic();
    }

    private static void setPauseMenuOpen(boolean value) {
        pauseMenuOpen = value;
        if (!value) {
            resumeLoopingMusic();
        }
    }

    /**
     * Closes the pause menu. The floor menu is reopened only if it was open when the pause menu
     * opened (reopenFloorMenu, set by openPauseMenu). Settings are saved before any follow-up
     * dialog or level text is shown.
     */
    private static void closeMenu() {
        setPauseMenuOpen(false);
        updateHover();
        screenMode = 0;
        if (reopenFloorMenu) {
            reopenFloorMenu = false;
            openFloorMenu(currentFloor);
        }
        saveSettingsData();
        if (gameStage == 3 && puzzleMessageShown) {
            showStartDialog();
        }

        if (Device.isBarOpen()) {
            Device.setBarOpen(true);
        }

        // Level text requested while the menu was open is deferred until the menu closes.
        if (levelTextPending) {
            levelTextPending = false;
            showLevelText();
        }

        if (defeatDialogShown) {
            defeatDialogShown = true;
            introDone = false;
            reloadQueued = false;
            reloadDelay = -1;
            showDialog(stringTable[479], 6, 13);
        }
    }

	// Menu state machine, level text prompts, sound loading, saving of game data, and the
	// background and overlay drawing.
   private static FrameSet backLayer2;
   private static int vibrationStep;
   private static int vibrationStepTimer;
   private static int vibrationDuration;
   private static boolean loopPending = false;
   private static int loopingMusicSlot;
   private static int bgState = 0;
   private static boolean bgActive = false;
   private static FrameSet bgTileImage;
   private static Sprite bgTileSprite;
   private static int bgFrame;
   private static int overlayFrame;
   private static boolean overlayVisible = false;
   private static int[] bgRegion = new int[4];
   private static int bgTileSize;
   private static int bgColumns;
   private static int bgRows;
   private static boolean bgHoldEnabled = false;
   private static boolean overlayScrolling = false;

   // pauseMenuPage: 0 main menu, 1 sound options, 2 help menu, 3 exit confirmation
   private static void handleMenuInput() {
      handleInput();
      if (!pauseMessageShown) {
         switch(pauseMenuPage) {
            case 0:
               if (selectedRow == 0) {
                  setSoftKeys(0, 20);
               } else {
                  setSoftKeys(0, 15);
               }
               if (panelKey == 1 || panelKey == 2) {
                  if (!isDemo) {
                     switch(selectedRow) {
                        case 0:
                           closeMenu();
                           break;
                        case 1:
                           pauseMessageShown = true;
                           // In a fight (stage 4) the message at stringTable[481] is shown and
                           // nothing is saved.
                           if (gameStage == 4) {
                              showDialog(stringTable[481], 20, 15);
                           } else {
                              // saveGameData already shows its own result message. The second
                              // message here, shown when pauseMessageShown is set, repeats that
                              // result with soft keys 20/15.
                              saveGameData();
                              if (hasSaveData()) {
                                 showDialog(stringTable[473], 20, 15);
                              } else {
                                 showDialog(stringTable[474], 20, 15);
                              }
                           }
                           break;
                        case 2:
                           // The vibration line is only listed when DeviceConfig.vibrationRowShown is set.
                           // Sub-menu case 1 then writes pauseMenuItems[1], which requires this array
                           // to have length 2.
                           pauseMenuItems = new String[DeviceConfig.vibrationRowShown ? 2 : 1];
                           if (soundSetting == 0) {
                              pauseMenuItems[0] = stringTable[432];
                           } else {
                              pauseMenuItems[0] = stringTable[433];
                           }
                           if (DeviceConfig.vibrationRowShown) {
                              if (vibrationSetting == 0) {
                                 pauseMenuItems[1] = stringTable[434];
                              } else {
                                 pauseMenuItems[1] = stringTable[435];
                              }
                           }
                           showMenuAt(pauseMenuItems, 128, 0, 9, true, true);
                           pauseMenuPage = 1;
                           return;
                        case 3:
                           pauseMenuItems = new String[2];
                           pauseMenuItems[0] = stringTable[462];
                           pauseMenuItems[1] = stringTable[416];
                           showMenuAt(pauseMenuItems, 128, 0, 9, true, true);
                           pauseMenuPage = 2;
                           return;
                        case 4:
                           pauseMenuItems = new String[2];
                           pauseMenuItems[0] = "confirm exit";
                           pauseMenuItems[1] = "back";
                           showConfirm(stringTable[471]);
                           pauseMenuPage = 3;
                        // There is no return here, unlike the other items, so control falls
                        // through to the code after the switch with pauseMenuPage already set to 3.
                        default:
                     }
                  }

                  if (isDemo) {
                     switch(selectedRow) {
                        case 0:
                           closeMenu();
                           break;
                        case 1:
                           pauseMenuItems = new String[DeviceConfig.vibrationRowShown ? 2 : 1];
                           if (soundSetting == 0) {
                              pauseMenuItems[0] = stringTable[432];
                           } else {
                              pauseMenuItems[0] = stringTable[433];
                           }
                           if (DeviceConfig.vibrationRowShown) {
                              if (vibrationSetting == 0) {
                                 pauseMenuItems[1] = stringTable[434];
                              } else {
                                 pauseMenuItems[1] = stringTable[435];
                              }
                           }
                           showMenuAt(pauseMenuItems, 128, 0, 9, true, true);
                           pauseMenuPage = 1;
                           return;
                        case 2:
                           pauseMenuItems = new String[2];
                           pauseMenuItems[0] = stringTable[462];
                           pauseMenuItems[1] = stringTable[416];
                           showMenuAt(pauseMenuItems, 128, 0, 9, true, true);
                           pauseMenuPage = 2;
                           return;
                        case 3:
                           pauseMenuItems = new String[2];
                           pauseMenuItems[0] = "confirm exit";
                           pauseMenuItems[1] = "back";
                           showConfirm(stringTable[471]);
                           pauseMenuPage = 3;
                        default:
                     }
                  }
               }

               if (panelKey == 5 && selectedRow > 0) {
                  closeMenu();
               }
               break;
            case 1:
               if (panelKey == 1 || panelKey == 2) {
                  switch(selectedRow) {
                     case 0:
                        // The label and the stored index show the state being switched to. For
                        // example, with soundSetting 1, sound is set to 0 and labelled with
                        // stringTable[432].
                        if (soundSetting == 1) {
                           pauseMenuItems[0] = stringTable[432];
                           optionValues[0] = 0;
                           setSoundState(0);
                        } else {
                           pauseMenuItems[0] = stringTable[433];
                           optionValues[0] = 1;
                           setSoundState(1);
                        }
                        setMenuItems(pauseMenuItems);
                        break;
                     case 1:
                        if (vibrationSetting == 1) {
                           pauseMenuItems[1] = stringTable[434];
                           optionValues[1] = 0;
                           setVibrationState(0);
                        } else {
                           pauseMenuItems[1] = stringTable[435];
                           optionValues[1] = 1;
                           setVibrationState(1);
                        }
                        setMenuItems(pauseMenuItems);
                        break;
                     default:
                  }
               }
               break;
            case 2:
               // helpPageOpen blocks a second help page while one is open. Back clears it in the
               // tail block below and returns to the help list.
               if (!helpPageOpen && (panelKey == 1 || panelKey == 2)) {
                  switch(selectedRow) {
                     case 0:
                        helpPageOpen = true;
                        showPanel(stringTable[463], 30, 50, screenWidth - 60, screenHeight - 100);
                        break;
                     case 1:
                        helpPageOpen = true;
                        showPanel(stringTable[464], 30, 50, screenWidth - 60, screenHeight - 100);
                     default:
                  }
               }
               break;
            case 3:
               if (panelKey == 1 || panelKey == 2) {
                  // Item 0 confirms the exit and switches to screen state 6. Any other item
                  // rebuilds the main menu.
                  if (selectedRow == 0) {
                     setPauseMenuOpen(false);
                     setState(6);
                  } else {
                     pauseMenuPage = 0;
                     if (!isDemo) {
                        pauseMenuItems = new String[5];
                        pauseMenuItems[0] = stringTable[437];
                        pauseMenuItems[1] = stringTable[438];
                        pauseMenuItems[2] = stringTable[439];
                        pauseMenuItems[3] = stringTable[440];
                        pauseMenuItems[4] = stringTable[441];
                     }

                     if (isDemo) {
                        pauseMenuItems = new String[4];
                        pauseMenuItems[0] = stringTable[437];
                        pauseMenuItems[1] = stringTable[439];
                        pauseMenuItems[2] = stringTable[440];
                        pauseMenuItems[3] = stringTable[441];
                     }
                     showMenuAt(pauseMenuItems, 120, 0, 20, true, true);
                  }
               }

               // Back on item 0 returns to the main menu. Back on any other item only drops the
               // key.
               if (panelKey == 5) {
                  if (selectedRow == 0) {
                     pauseMenuPage = 0;
                     if (!isDemo) {
                        pauseMenuItems = new String[5];
                        pauseMenuItems[0] = stringTable[437];
                        pauseMenuItems[1] = stringTable[438];
                        pauseMenuItems[2] = stringTable[439];
                        pauseMenuItems[3] = stringTable[440];
                        pauseMenuItems[4] = stringTable[441];
                     }
                     if (isDemo) {
                        pauseMenuItems = new String[4];
                        pauseMenuItems[0] = stringTable[437];
                        pauseMenuItems[1] = stringTable[439];
                        pauseMenuItems[2] = stringTable[440];
                        pauseMenuItems[3] = stringTable[441];
                     }
                     showMenuAt(pauseMenuItems, 120, 0, 20, true, true);
                  } else {
                     panelKey = 0;
                  }
               }
         }
      }

      // The else branch runs only while a message box is open and the key was confirm or back. It
      // closes the box and redraws the current level text if that was requested.
      if ((panelKey != 5 && panelKey != 2) || !pauseMessageShown) {
         if (panelKey == 5) {
            if (helpPageOpen) {
               helpPageOpen = false;
               pauseMenuItems = new String[2];
               pauseMenuItems[0] = stringTable[462];
               pauseMenuItems[1] = stringTable[416];
               showMenuAt(pauseMenuItems, 120, 0, 9, true, true);
               pauseMenuPage = 2;
            } else if (pauseMenuPage == 1 || pauseMenuPage == 2) {
               pauseMenuPage = 0;
               if (!isDemo) {
                  pauseMenuItems = new String[5];
                  pauseMenuItems[0] = stringTable[437];
                  pauseMenuItems[1] = stringTable[438];
                  pauseMenuItems[2] = stringTable[439];
                  pauseMenuItems[3] = stringTable[440];
                  pauseMenuItems[4] = stringTable[441];
               }

               if (isDemo) {
                  pauseMenuItems = new String[4];
                  pauseMenuItems[0] = stringTable[437];
                  pauseMenuItems[1] = stringTable[439];
                  pauseMenuItems[2] = stringTable[440];
                  pauseMenuItems[3] = stringTable[441];
               }
               showMenuAt(pauseMenuItems, 120, 0, 20, true, true);
            }
         }

         // The key is always consumed, so one press acts once.
         panelKey = 0;
      } else {
         pauseMessageShown = false;
         setPauseMenuOpen(false);
         setScreenMode(0);
         updateHover();
         if (levelTextPending) {
            levelTextPending = false;
            showLevelText();
         }
      }
   }

   private static void showLevelTextOnBlack(int level) {
      levelTextOnBlack = true;
      levelTextPage = 0;
      levelTextId = level;
      showLevelText();
   }

   private static void showLevelText() {
      isInfoShown = true;
      // levelTextPages[level][page] holds string-table indexes in the form {title, body}.
      // levelTextPage must be a valid page index for levelTextId.
      String title = stringTable[levelTextPages[levelTextId][levelTextPage][0]];
      String body = stringTable[levelTextPages[levelTextId][levelTextPage][1]];
      showTextPanel(title, body, 9);
      if (!textLocked) {
         setSoftKeys(10, 17);
      }
   }

   private static void closeLevelText(boolean showResult) {
      isInfoShown = false;
      setScreenMode(0);
      updateHover();
      levelTextOnBlack = false;
      if (showResult) {
         tryRunScript(9, levelTextId);
      }
   }

   public static boolean isLevelActive() {
      return isInfoShown;
   }

   private static void advanceText() {
      if (textLocked) {
         return;
      }
      handleInput();
      if (panelKey == 1 || panelKey == 2) {
         saveMessageShown = false;
         // Moves to the next page. After the last page the level text closes, and
         // closeLevelText(true) runs a trigger-9 script for levelTextId, if one applies.
         if (++levelTextPage < levelTextPages[levelTextId].length) {
            String title = stringTable[levelTextPages[levelTextId][levelTextPage][0]];
            String body = stringTable[levelTextPages[levelTextId][levelTextPage][1]];
            showTextPanel(title, body, 9);
            setSoftKeys(10, 17);
         } else {
            closeLevelText(true);
         }
      }

      // Back skips the remaining pages unless rightLabelIndex is 20.
      if (panelKey == 5 && rightLabelIndex != 20) {
         closeLevelText(true);
      }
      panelKey = 0;
   }

   private static void drawPrompt() {
      drawPanel();
      if (isInfoShown) {
         if (textLocked) {
            setSoftKeys(20, 20);
            return;
         }

         if (saveMessageShown) {
            setSoftKeys(10, 20);
            return;
         }

         setSoftKeys(10, 17);
      }
   }

   private static void loadMusicSlots() {
      musicHandles = new int[10];
      for (int i = 0; i < 10; ++i) {
         musicHandles[i] = -1;
      }

      // Loaded on demand, tracks are loaded only when a slot is played; playMusicSlot does this.
      // Otherwise all ten are preloaded here. Slot order does not follow resource order, for
      // example slot 9 uses the second id.
      if (!DeviceConfig.loadMusicOnDemand) {
         musicHandles[0] = GameCanvas.loadMusic(16777780);
         musicHandles[1] = GameCanvas.loadMusic(16777782);
         musicHandles[2] = GameCanvas.loadMusic(16777783);
         musicHandles[3] = GameCanvas.loadMusic(16777784);
         musicHandles[5] = GameCanvas.loadMusic(16777786);
         musicHandles[6] = GameCanvas.loadMusic(16777787);
         musicHandles[7] = GameCanvas.loadMusic(16777789);
         musicHandles[9] = GameCanvas.loadMusic(16777781);
         musicHandles[4] = GameCanvas.loadMusic(16777785);
         musicHandles[8] = GameCanvas.loadMusic(16777788);
      }
   }

   private static void playMusicSlot(int slot, int loops) {
      if (DeviceConfig.loadMusicOnDemand) {
         // Stops the track that played last before loading the new one, so only one loaded track
         // is active at a time.
         stopMusicSlot(lastMusicSlot);
         switch (slot) {
            case 0:
               musicHandles[0] = GameCanvas.loadMusic(16777780);
               break;
            case 1:
               musicHandles[1] = GameCanvas.loadMusic(16777782);
               break;
            case 2:
               musicHandles[2] = GameCanvas.loadMusic(16777783);
               break;
            case 3:
               musicHandles[3] = GameCanvas.loadMusic(16777784);
               break;
            case 4:
               musicHandles[4] = GameCanvas.loadMusic(16777785);
               break;
            case 5:
               musicHandles[5] = GameCanvas.loadMusic(16777786);
               break;
            case 6:
               musicHandles[6] = GameCanvas.loadMusic(16777787);
               break;
            case 7:
               musicHandles[7] = GameCanvas.loadMusic(16777789);
               break;
            case 8:
               musicHandles[8] = GameCanvas.loadMusic(16777788);
               break;
            case 9:
               musicHandles[9] = GameCanvas.loadMusic(16777781);
         }
      }

      // A handle of -1 means the track is not loaded, and nothing plays. A loops value of -1 marks
      // the track as looping, so resumeLoopingMusic can restart it later.
      if (musicHandles[slot] != -1) {
         GameCanvas.playMusic(musicHandles[slot], loops);
         lastMusicSlot = slot;
         if (loops == -1) {
            loopPending = true;
            loopingMusicSlot = lastMusicSlot;
         } else {
            loopPending = false;
         }
      }
   }

   private static void resumeLoopingMusic() {
      if (loopPending) {
         playMusicSlot(loopingMusicSlot, -1);
      }
   }

   /**
    * Turns music off and on again only when it is currently enabled. Otherwise nothing changes.
    */
   private static void stopCurrentMusic() {
      if (GameCanvas.isMusicEnabled()) {
         GameCanvas.setMusicEnabled(false);
         GameCanvas.setMusicEnabled(true);
      }
   }

   private static void stopMusicSlot(int slot) {
      if (musicHandles[slot] != -1) {
         GameCanvas.stopMusic(musicHandles[slot]);
         // Stopping the looping track clears loopPending, so resumeLoopingMusic will not restart it.
         if (slot == loopingMusicSlot) {
            loopPending = false;
         }
      }
   }

   /**
    * Arms the effect only when vibration is on. Pattern 3 also sets vibrationDuration to 3000.
    */
   private static void startVibration(int patternId) {
      if (GameCanvas.isVibrationEnabled()) {
         vibrationPattern = patternId;
         vibrationStep = 0;
         vibrationStepTimer = -1;
         if (patternId == 3) {
            vibrationDuration = 3000;
         }
      }
   }

   /**
    * Blocks for 100 ms, then writes the full game state as one record "data0" and always calls
    * saveSettingsData afterwards, even if this save failed. A reader must consume fields in
    * exactly this order and with these widths. Array lengths are not written, so the arrays must
    * have the same sizes on load as when saved.
    */
   private static void saveGameData() {
      try {
         Thread.sleep(100L);
         ByteArrayOutputStream buffer = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(buffer);
         out.writeBoolean(scriptDone[46]);

         // Each of these ints is narrowed to one signed byte, so only values -128..127 round-trip.
         // For example, 200 is written as 0xC8 and reads back as -56.
         out.writeByte((byte)currentWorld);
         out.writeByte((byte)currentVariant);
         out.writeByte((byte)currentFloor);
         out.writeByte((byte)ammoTotals[1]);
         out.writeByte((byte)ammoTotals[2]);
         out.writeByte((byte)loadedRounds[0]);
         out.writeByte((byte)loadedRounds[1]);
         out.writeByte((byte)loadedRounds[2]);
         out.writeByte((byte)activeSlot);
         out.writeByte((byte)playerHealth);
         out.writeInt(savedTile);
         out.writeInt(savedFacing);
         out.writeInt(enteredLevel);
         out.writeBoolean(inLevel);
         int i;
         for (i = 0; i < levelCleared.length; ++i) {
            out.writeBoolean(levelCleared[i]);
         }

         for (i = 0; i < objectTaken.length; ++i) {
            out.writeBoolean(objectTaken[i]);
         }

         // group flags are checked at indexes 145, 152, 159, ...
         int j;
         // Writes one flag per group, and the record length grows by groupDone.length booleans.
         // Group i is looked up at index 145 + 7*i, so group 2 reads index 159.
         for (i = 0; i < groupDone.length; ++i) {
            out.writeBoolean(isGroupDone(145 + i * 7));
         }

         // Iterates over the length of slotIds but indexes slotValues and slotCounts. Both of
         // those arrays must be at least as long as slotIds, or this loop throws and the catch
         // reports a failed save.
         for (i = 0; i < Device.slotIds.length; ++i) {
            out.writeInt(Device.slotValues[i]);
            out.writeInt(Device.slotCounts[i]);
         }

         for (i = 0; i < objectStates.length; ++i) {
            out.writeByte(objectStates[i]);
         }

         // Only the first three bytes of each row are stored. Rows shorter than 3 throw here.
         for (i = 0; i < levelGrid.length; ++i) {
            for (j = 0; j < 3; ++j) {
               out.writeByte(levelGrid[i][j]);
            }
         }

         for (i = 0; i < hitAreaFlags.length; ++i) {
            out.writeByte(hitAreaFlags[i]);
         }

         for (i = 0; i < scriptDone.length; ++i) {
            out.writeBoolean(scriptDone[i]);
         }

         out.writeBoolean(puzzle1Solved);
         out.writeBoolean(puzzle2Solved);
         out.writeBoolean(puzzle6Solved);
         // The record is stored before the streams are closed. For these in-memory streams, close
         // has no effect on toByteArray output already taken.
         GameCanvas.saveRecord("data0", 0, buffer.toByteArray());
         out.close();
         buffer.close();
         // saveExists records whether the last save succeeded. It is persisted by saveSettingsData
         // and read by hasSaveData.
         saveExists = true;
         saveMessageShown = true;
         showDialog(stringTable[473], 10, 20);
      } catch (Exception e) {
         // On failure the message includes the exception text. getMessage may be null, which is
         // then appended as "null".
         saveExists = false;
         GameBase.logError(e.getMessage());
         saveMessageShown = true;
         showDialog(stringTable[474] + ":" + e.getMessage(), 10, 20);
      }

      saveSettingsData();
   }

   /**
    * Writes a second record, "data1", with three ints and the save-success flag, 13 bytes in
    * total. Failures are only logged, with no message shown.
    */
   private static void saveSettingsData() {
      try {
         Thread.sleep(100L);
         ByteArrayOutputStream buffer = new ByteArrayOutputStream();
         DataOutputStream out;
         (out = new DataOutputStream(buffer)).writeInt(soundSetting);
         out.writeInt(vibrationSetting);
         out.writeInt(languageIndex);
         out.writeBoolean(saveExists);
         GameCanvas.saveRecord("data1", 1, buffer.toByteArray());
         out.close();
         buffer.close();
      } catch (Exception e) {
         GameBase.logError(e.getMessage());
      }

   }

   /**
    * The demo never reports saved data, whatever the last save did.
    */
   private static boolean hasSaveData() {
      if (isDemo) {
         return false;
      }

      return saveExists;
   }

   private static boolean isScreenCovered() {
      return bgState == 2;
   }

   private static void loadBackground() {
      if (!bgLoaded) {
         try {
            bgTileImage = GameCanvas.loadFrameSet(16777756, false);
            bgTileSprite = Sprite.load(16777513, 1);
            bgFrame = 1;
         } catch (Exception e) {
            GameBase.logError(e.getMessage());
         }
         // This runs even when loading threw, and then fails on the null sprite. The tile width of
         // frame 0 sets how many tiles cover the screen. For example, a 240x320 screen with 32 px
         // tiles gives 240/32+1 = 8 columns and 320/32+1 = 11 rows.
         bgTileSprite.getBounds(bgTileImage, 0, bgRegion, 0);
         bgTileSize = bgRegion[2] - bgRegion[0];
         bgColumns = screenWidth / bgTileSize + 1;
         bgRows = screenHeight / bgTileSize + 1;
         bgActive = false;
         bgDone = true;
         bgLoaded = true;
      }
      // The tiles are loaded once. Every call re-enters state 1 and marks the background for
      // redraw.
      bgState = 1;
      bgActive = true;
      bgDone = false;
      bgHoldEnabled = false;
      overlayScrolling = false;
   }

   private static void loadOverlay() {
      if (!overlayLoaded) {
         try {
            overlayImage = GameCanvas.loadFrameSet(16777599, false);
            overlayAnim = Sprite.load(16777272, 0);
            overlayFrame = 1;
         } catch (Exception e) {
            GameBase.logError(e.getMessage());
         }
         overlayVisible = false;
         overlayLoaded = true;
      }
      overlayFrame = 1;
      overlayVisible = true;
      overlayScrolling = false;
   }

   private static void drawScene() {
      // Nothing is drawn unless a background or the overlay is active and its assets were loaded.
      if (!bgActive && !overlayVisible) {
         return;
      }

      if (!bgLoaded && !overlayLoaded) {
         return;
      }

      if (bgActive) {
         int y;
         int x;
         int columnIndex;
         int row;
         switch (bgState) {
            case 1:
            case 3:
               x = 0;
               y = 0;
               // The loops use <=, so one extra row and one extra column are drawn. This covers
               // the partial tile at each edge.
               for (columnIndex = 0; columnIndex <= bgColumns; ++columnIndex) {
                  y = 0;
                  for (row = 0; row <= bgRows; ++row) {
                     bgTileSprite.drawFrame(bgFrame, bgTileImage, x, y, 0);
                     y += bgTileSize;
                  }
                  x += bgTileSize;
               }
               break;
            case 2:
               GameCanvas.graphics.setColor(0);
               GameCanvas.graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
               if (pauseMenuOpen) {
                  // In state 2 the screen is filled black, and then control falls into the default
                  // case.
                  drawPanel();
               }
            default:
         }
      }

      if (overlayVisible) {
         int y = 0;
         // The overlay is moved down by playAreaTop only on screens taller than 220 px.
         if (220 < screenHeight) {
            y = playAreaTop;
         }
         overlayAnim.drawFrame(overlayFrame, overlayImage, 0, y, 0);
      }

      if (overlayScrolling) {
         paintGame();
      }
   }

   /**
    * Drops the overlay images and resets the background state. The tile images stay loaded,
    * because bgLoaded is left set.
    */
   private static void clearOverlay() {
      overlayImage = null;
      overlayAnim = null;
      overlayLoaded = false;
      overlayVisible = false;
      bgActive = false;
      bgState = 0;
      bgDone = true;
   }

	private static byte[][] floor1AreaMap;

	private static byte[][] floor2AreaMap;

	private static byte[][] floor3AreaMap;

	private static int mapFloor;

	private static byte[][] currentMap;

	private static FrameSet mapImage;

	private static Sprite[] mapSprites;

	private static int[] mapSpriteFrames;

	private static int mapRightArrowX;

	private static boolean mapAssetsLoaded = false;

	private static boolean itemBarWasOpen = false;

	private static int mapCell12Frame;

	private static int mapCell13Frame;

	private static int mapCell14Frame;

	private static int minCharWidth;

	private static int fontRenderer = -1;

	private static int currentFontIndex = -1;

	private static int cachedFontSlot = -1;

	private static int fontWidthCache;

	private static int fontHeightCache;

	private static int fontAscent;

	private static int fontSpacing;

	private static String loadedLanguage = null;

	private static int screenX;

	private static int screenY;

	// Four entries per font slot: the first selects the renderer, the last is the font resource id.
	private static int[] fontSetup = new int[] {
			1, -1, -1, 16777790,
			1, -1, -1, 16777791,
			1, -1, -1, 16777792,
			1, -1, -1, 16777793 };

	private static void loadFont(int i) {
		// loadedFonts[i] == i marks slot i as already loaded; it is set at the end even when loading
		// throws, so a failed font is never retried.
		if (loadedFonts[i] == i) {
			selectFont(i);
			return;
		}
		int j = i << 2;
		if (fontSetup[j] != 1) {
			return;
		}
		try {
			int resourceId = fontSetup[j + 3];
			// Each font keeps six metrics from base = i * 6: height, ascent, spacing, narrowest
			// width, widest width, and the slot number. For slot 2 these are entries 12 to 17.
			int base = i * 6;
			fontMetrics[base + 5] = i;
			DataInputStream stream;
			int frameSetId = GameCanvas.readPackedInt(stream = GameCanvas.openFileAsStream(resourceId));
			fontMetrics[base] = stream.readUnsignedByte();
			fontMetrics[base + 1] = stream.readUnsignedByte();
			int spacing = stream.readUnsignedByte();
			fontMetrics[base + 2] = spacing;
			int glyphTotal = stream.readUnsignedByte();
			int[] codes = new int[glyphTotal];
			int[] frames = new int[glyphTotal];
			byte[] offsets = new byte[glyphTotal];
			int extended = 0;
			for (int k = 0; k < glyphTotal; k++) {
				codes[k] = stream.readUnsignedShort();
				frames[k] = stream.readUnsignedByte();
				offsets[k] = stream.readByte();
				// Codes above 0xFF can't index the 256-entry tables, so they are counted here to
				// size the overflow triples.
				if ((codes[k] & 0xffffff00) != 0) {
					extended++;
				}
			}

			glyphFrames[i] = new byte[256];
			glyphYOffsets[i] = new byte[256];
			extendedGlyphs[i] = new short[extended * 3];
			int pos = 0;
			for (int k = 0; k < glyphTotal; k++) {
				if ((codes[k] & 0xffffff00) == 0) {
					glyphFrames[i][codes[k]] = (byte) frames[k];
					glyphYOffsets[i][codes[k]] = offsets[k];
				} else {
					// characters outside Latin-1 are kept as (code, frame, offset) triples
					extendedGlyphs[i][pos++] = (short) codes[k];
					extendedGlyphs[i][pos++] = (short) frames[k];
					extendedGlyphs[i][pos++] = offsets[k];
				}
			}

			stream.close();
			FrameSet frameSet = null;
			// A frame set already loaded by an earlier slot with the same id is shared, not loaded
			// twice.
			for (int k = 0; k < i && frameSet == null; k++) {
				if (fontIds[k] == frameSetId) {
					frameSet = fontFrames[k];
					fontFrames[i] = frameSet;
				}
			}

			if (frameSet == null) {
				frameSet = GameCanvas.loadFrameSet(frameSetId, false);
				fontFrames[i] = frameSet;
				fontIds[i] = frameSetId;
			}
			int minWidth = Integer.MAX_VALUE;
			int maxWidth = 0;
			for (int k = 0; k < frameSet.getFrameCount(); k++) {
				int width = frameSet.getFrameWidth(k);
				if (width < minWidth) {
					minWidth = width;
				}
				if (width > maxWidth) {
					maxWidth = width;
				}
			}

			// Frame widths plus spacing give the narrowest and widest advance; e.g. widths 3..9
			// with spacing 1 give 4 and 10.
			fontMetrics[base + 3] = minWidth + spacing;
			fontMetrics[base + 4] = maxWidth + spacing;
		} catch (Exception exception) {
		}
		loadedFonts[i] = i;
	}

	public static void initFonts() {
		selectFont(2);
	}

	public static void openAreaMap(int floor) {
		mapFloor = floor;

		switch (floor) {
		case 1:
			currentMap = floor1AreaMap;
			break;

		case 2:
			currentMap = floor2AreaMap;
			break;

		case 3:
			currentMap = floor3AreaMap;
			break;
		}
		mapCell12Frame = pointerSprite.frameAt(10);
		mapCell13Frame = pointerSprite.frameAt(7);
		mapCell14Frame = pointerSprite.frameAt(8);
		setSoftKeys(20, 9);
		mapVisible = true;
		if (!mapAssetsLoaded) {
			loadMapAssets();
		}
		itemBarWasOpen = Device.isBarOpen();
	}

	private static void loadMapAssets() {
		releaseMapAssets();
		mapSprites = new Sprite[28];
		mapSpriteFrames = new int[28];
		try {
			mapImage = GameCanvas.loadFrameSet(16777650, false);
			// The right arrow's x leaves a 5-pixel margin and the width of two frame-13 images.
			mapRightArrowX = (screenWidth - 5 - mapImage.getFrameWidth(13)) - mapImage.getFrameWidth(13);
			for (int i = 0; i < mapSprites.length; i++) {
				mapSprites[i] = Sprite.load(mapSpriteIds[i], 1);
				mapSpriteFrames[i] = 1;
			}

		} catch (Exception exception) {
		}
		mapAssetsLoaded = true;
	}

	private static void releaseMapAssets() {
		mapAssetsLoaded = false;
		// This loop runs at most once: it clears mapImage and, if present, empties the sprite
		// array.
		for (mapImage = null; mapSprites != null;) {
			for (int i = 0; i < mapSprites.length; i++) {
				mapSprites[i] = null;
			}

			return;
		}

	}

	private static void drawAreaMap() {
		setSoftKeys(20, 9);
		int i = 0;
		int j = 0;
		selectFont(2);
		setPaintColor(0xe7e2bf);
		GameCanvas.graphics.fillRect(i, j, screenWidth, screenHeight);
		// The map is centered, with each cell taking the size of frame 9.
		i = (screenWidth - (currentMap[0].length * mapImage.getFrameWidth(9))) / 2;
		j = (screenHeight - (currentMap.length * mapImage.getFrameHeight(9))) / 2;
		for (int k = 0; k < currentMap.length; k++) {
			for (int l = 0; l < currentMap[0].length; l++) {
				if (currentMap[k][l] == -1) {
					continue;
				}
				switch (currentMap[k][l]) {
				case 13:
					pointerSprite.drawFrame(mapCell13Frame, pointerImage, i + (l * mapImage.getFrameWidth(9)) + 6, j + (k * mapImage.getFrameHeight(9)) + 8, 0);
					mapSprites[23].drawFrame(mapSpriteFrames[23], mapImage, i + (l * mapImage.getFrameWidth(9)), j + (k * mapImage.getFrameHeight(9)), 0);
					break;

				case 12:
					pointerSprite.drawFrame(mapCell12Frame, pointerImage, i + (l * mapImage.getFrameWidth(9)) + 6, j + (k * mapImage.getFrameHeight(9)) + 8, 0);
					mapSprites[22].drawFrame(mapSpriteFrames[22], mapImage, i + (l * mapImage.getFrameWidth(9)), j + (k * mapImage.getFrameHeight(9)), 0);
					break;

				case 14:
					pointerSprite.drawFrame(mapCell14Frame, pointerImage, i + (l * mapImage.getFrameWidth(9)) + 6, j + (k * mapImage.getFrameHeight(9)) + 8, 0);
					mapSprites[22].drawFrame(mapSpriteFrames[22], mapImage, i + (l * mapImage.getFrameWidth(9)), j + (k * mapImage.getFrameHeight(9)), 0);
					break;

				default:
					mapSprites[currentMap[k][l]].drawFrame(mapSpriteFrames[currentMap[k][l]], mapImage, i + (l * mapImage.getFrameWidth(9)), j
							+ (k * mapImage.getFrameHeight(9)), 0);
					break;
				}
			}

		}

		mapSprites[26].drawFrame(mapSpriteFrames[26], mapImage, 5, 15, 0);
		mapSprites[27].drawFrame(mapSpriteFrames[27], mapImage, mapRightArrowX, 15, 0);
		switch (mapFloor) {
		case 1:
			drawString(stringTable[490], (screenWidth / 2) - (stringWidth(stringTable[490]) / 2), screenHeight - 30, 0);
			drawString(stringTable[492], 5 + mapImage.getFrameWidth(13) + mapImage.getFrameWidth(13), 15, 0);
			drawString(stringTable[491], ((screenWidth - 10) - stringWidth(stringTable[491])) - mapImage.getFrameWidth(13) - mapImage.getFrameWidth(13),
					15, 0);
			break;

		case 2:
			drawString(stringTable[491], (screenWidth / 2) - (stringWidth(stringTable[491]) / 2), screenHeight - 30, 0);
			drawString(stringTable[490], 5 + mapImage.getFrameWidth(13) + mapImage.getFrameWidth(13), 15, 0);
			drawString(stringTable[492], ((screenWidth - 10) - stringWidth(stringTable[492])) - mapImage.getFrameWidth(13) - mapImage.getFrameWidth(13),
					15, 0);
			break;

		case 3:
			drawString(stringTable[492], (screenWidth / 2) - (stringWidth(stringTable[492]) / 2), screenHeight - 30, 0);
			drawString(stringTable[491], 5 + mapImage.getFrameWidth(13) + mapImage.getFrameWidth(13), 15, 0);
			drawString(stringTable[490], ((screenWidth - 10) - stringWidth(stringTable[490])) - mapImage.getFrameWidth(13) - mapImage.getFrameWidth(13),
					15, 0);
			break;
		}
	}

	private static void handleMapInput() {
		if ((GameCanvas.pressedKeys & 0x80000) != 0) {
			mapVisible = false;
			if (itemBarWasOpen) {
				Device.setDropBarOpen(false);
				Device.setDropBarOpen(true);
			}
			updateHover();
		}
		if ((GameCanvas.pressedKeys & 0x4000) != 0 || (GameCanvas.pressedKeys & 0x80) != 0) {
			// The selection cycles 1..3 both ways, wrapping at either end.
			if (++mapFloor > 3) {
				mapFloor = 1;
			}
			openAreaMap(mapFloor);
		}
		if ((GameCanvas.pressedKeys & 0x2000) != 0 || (GameCanvas.pressedKeys & 0x20) != 0) {
			if (--mapFloor < 1) {
				mapFloor = 3;
			}
			openAreaMap(mapFloor);
		}
	}

	static {
		languageNames = new String[] { "English", "Fran\347ais", "Italiano", "Deutsch", "Espa\361ol", "Portugu\352s" };
		floor1AreaMap = new byte[][] { { 1, 5, 18, 12, 18, 22 }, { 20, 11, -1, 11, -1, 3 }, { 20, -1, -1, 10, -1, 7 },
				{ 20, 6, -1, 2, -1, 3 }, { 20, 17, -1, -1, 0, -1 }, { 25, 19, 0, 0, -1, -1 } };
		floor2AreaMap = new byte[][] { { 13, 18, 12 }, { 11, -1, 3 }, { 10, -1, 7 }, { 9, -1, 3 }, { -1, 0, -1 } };
		floor3AreaMap = new byte[][] { { 23, 18, 14 }, { 11, -1, 23 }, { 10, -1, 7 }, { 8, -1, 20 }, { -1, 4, -1 } };
		random = new Random();
	}

	private static void selectFont(int i) {
		switch (fontRenderer = fontSetup[i << 2]) {
		case 1:
			// The cached metrics are reloaded only when the font changes.
			if (i != cachedFontSlot) {
				int j;
				// Find the metrics block whose slot entry equals i; with no match j ends at 4 and
				// the reads below go past the four blocks.
				for (j = 0; j < 4 && fontMetrics[(j * 6) + 5] != i; j++) {
					;
				}
				int l = j * 6;
				fontWidthCache = fontMetrics[l + 3];
				fontHeightCache = fontMetrics[l];
				fontAscent = fontMetrics[l + 1];
				fontSpacing = fontMetrics[l + 2];
				cachedFontSlot = fontMetrics[l + 5];
				currentFontIndex = j;
			}
			minCharWidth = fontWidthCache;
			lineHeight = fontHeightCache;
			break;
		}
	}

	private static int stringWidth(String s) {
		switch (fontRenderer) {
		case 1:
			int length = s.length();
			s.getChars(0, length, charBuffer, 0);
			return measureChars(charBuffer, 0, length);

		default:
			return 0;
		}
	}

	public static void drawString(String s, int x, int y, int anchor) {
		switch (fontRenderer) {
		case 1:
			int length = s.length();
			s.getChars(0, length, charBuffer, 0);
			drawChars(charBuffer, 0, length, x, y, anchor);
			break;
		}
	}

	private static void drawStrings(String[] lines, int i, int j, int x, int y, int anchor) {
		switch (fontRenderer) {
		case 1:
			if ((anchor & 0x40) != 0) {
				// The anchor bits move y to the first line's top: 0x40 puts the last line's
				// baseline on y, 2 centers the block, 0x20 puts its bottom on y.
				y -= fontAscent + ((lines.length - 1) * fontHeightCache);
			} else if ((anchor & 2) != 0) {
				y -= (lines.length * fontHeightCache) / 2;
			} else if ((anchor & 0x20) != 0) {
				y -= lines.length * fontHeightCache;
			}
			// Only the horizontal bits are kept, so each line is placed top-down from the adjusted
			// y.
			int lineAnchor = anchor & 0xd;
			for (int k = 0; k < lines.length; k++) {
				String line = lines[k];
				int length = line.length();
				line.getChars(0, length, charBuffer, 0);
				drawChars(charBuffer, 0, length, x, y, lineAnchor);
				y += fontHeightCache;
			}

			break;
		}
	}

	private static int measureChars(char[] chars, int i, int j) {
		int k = 0;
		FrameSet l = fontFrames[currentFontIndex];
		// Each char adds its frame width plus the font spacing, so the total includes a trailing
		// spacing.
		for (; --j >= 0; k += l.getFrameWidth(glyphFrame(chars[i++])) + fontSpacing) {
			;
		}
		return k;
	}

	private static int glyphFrame(char c) {
		if ((c & 0xffffff00) == 0) {
			return glyphFrames[currentFontIndex][c] & 0xff;
		}
		for (int i = 0; i < extendedGlyphs[currentFontIndex].length; i += 3) {
			if (extendedGlyphs[currentFontIndex][i] == c) {
				return extendedGlyphs[currentFontIndex][i + 1] & 0xff;
			}
		}

		return 0;
	}

	private static void drawChars(char[] chars, int offset, int length, int x, int y, int anchor) {
		if ((anchor & 8) != 0) {
			x -= measureChars(chars, offset, length);
		} else if ((anchor & 1) != 0) {
			x -= measureChars(chars, offset, length) / 2;
		}
		// Plain top anchoring moves y down to the baseline; bottom anchoring (0x20) moves it up by
		// the line height first.
		if ((anchor & 0x60) == 0) {
			y += fontAscent;
		} else if ((anchor & 0x20) != 0) {
			y = (y - fontHeightCache) + fontAscent;
		}
		y++;
		FrameSet frameSet = fontFrames[currentFontIndex];
		while (--length >= 0) {
			char c = chars[offset++];
			int frame = glyphFrame(c);
			short yOffset;
			if ((c & 0xffffff00) != 0) {
				yOffset = 0;
				for (int k = 0; k < extendedGlyphs[currentFontIndex].length; k += 3) {
					if (extendedGlyphs[currentFontIndex][k] == c) {
						yOffset = extendedGlyphs[currentFontIndex][k + 2];
						break;
					}
				}
			} else {
				yOffset = glyphYOffsets[currentFontIndex][c];
			}
			// Each glyph is drawn with its bottom on the baseline, raised by its stored offset.
			frameSet.drawFrame(frame, x, (y - yOffset) - frameSet.getFrameHeight(frame));
			x += frameSet.getFrameWidth(frame) + fontSpacing;
		}
	}

	private static int randomInRange(int min, int max) {
		// Math.abs of the remainder gives a value from min to max inclusive; e.g. (2, 5) gives 2..5.
		return Math.abs(random.nextInt() % ((max - min) + 1)) + min;
	}

	private static void setPaintColor(int color) {
		if (GameCanvas.graphics != null) {
			GameCanvas.graphics.setColor(color);
		}
	}

	private static String[] wrapText(String s, int width) {
		int pos = 0;
		char[] chars = s.toCharArray();
		int breakPos = 0;
		int breakLength = 0;
		int breakType = 0;
		int prevBreakPos = 0;
		int prevBreakLength = 0;
		int prevBreakType = 0;
		int hasBreak = 0;
		// The initial capacity divides by minCharWidth, the narrowest glyph plus spacing, so
		// selectFont must have run first or this divides by zero.
		StringBuffer stringbuffer = new StringBuffer(width / minCharWidth);
		Vector vector = new Vector();
		while (pos < chars.length) {
			char c = chars[pos];
			// break types: 1 newline, 2 other whitespace, 3 hyphen, 4 soft hyphen '|', -1 space before '!', '?' or ':'
			int type;
			// A space just before '!', '?' or ':' gets a negative type, so it is never a break and
			// the mark stays on the same line as the word before it.
			if (pos < chars.length - 1 && c == ' ' && (chars[pos + 1] == '!' || chars[pos + 1] == '?' || chars[pos + 1] == ':')) {
				type = -1;
			} else {
				type = c == '\n' ? 1 : c <= ' ' ? 2 : c == '-' ? 3 : c == '|' ? 4 : 0;
			}
			if (type > 0) {
				prevBreakPos = breakPos;
				prevBreakLength = breakLength;
				prevBreakType = breakType;
				breakPos = pos;
				breakLength = stringbuffer.length();
				breakType = type;
				hasBreak = 1;
				// A newline always ends the line at once, whatever the width, and starts a new one
				// with no pending break.
				if (type == 1) {
					vector.addElement(stringbuffer.toString());
					stringbuffer.setLength(0);
					hasBreak = breakType = 0;
					pos++;
					continue;
				}
			}
			if (type != 4) {
				stringbuffer.append(c);
			}
			if (hasBreak == 1 && stringWidth(stringbuffer.toString()) >= width) {
				// A break found on this very hyphen, or a soft hyphen '|' just before this char,
				// would leave the line ending in a lone break mark, so the break before it on this
				// line, if any, is used instead.
				if ((type == 3 || (breakType == 4 && pos - breakPos == 1)) && prevBreakType != 0) {
					breakPos = prevBreakPos;
					breakLength = prevBreakLength;
					breakType = prevBreakType;
				}
				// A hyphen break keeps the hyphen on the ending line, so the cut is one char past
				// the break.
				if (breakType == 3) {
					breakLength++;
				}
				stringbuffer.setLength(breakLength);
				// A soft hyphen '|' is never appended, so when the line breaks there a visible '-'
				// is added in its place.
				if (breakType == 4) {
					stringbuffer.append('-');
				}
				vector.addElement(stringbuffer.toString());
				stringbuffer.setLength(0);
				// The text resumes just after the break; the outer pos++ steps past the break
				// char, so the space or '|' is not carried to the next line.
				pos = breakPos;
				hasBreak = breakType = 0;
			}
			pos++;
		}

		// The tail is always added, so empty input gives one empty line, and a text ending in '\n'
		// ends with an empty line.
		vector.addElement(stringbuffer.toString());
		String[] lines = new String[vector.size()];
		vector.copyInto(lines);
		return lines;
	}

	private static void loadStrings(int i, String s) throws IOException {
		DataInputStream stream = null;
		DataInputStream indexStream;
		int entries = (indexStream = GameCanvas.openFileAsStream(11)).readByte();
		do {
			String name = indexStream.readUTF();
			int fileId = GameCanvas.readPackedInt(indexStream);
			if (s.equals(name)) {
				stream = GameCanvas.openFileAsStream(fileId);
				break;
			}
		} while (--entries > 0);
		indexStream.close();
		GameBase.yieldLoading();
		int skip = stream.readInt();
		int count = stream.readInt();
		// The first int is a count of bytes to skip before the strings.
		stream.skipBytes(skip);
		// Reference compare: the table is reallocated unless the same String instance was loaded
		// last.
		if (loadedLanguage == null || loadedLanguage != s) {
			stringTable = new String[count];
		}
		GameBase.yieldLoading();
		for (int j = 0; j < count; j++) {
			stringTable[j] = stream.readUTF();
		}

		stream.close();
		GameBase.yieldLoading();
		loadedLanguage = s;
	}

	public static String getString(int i) {
		return stringTable[i];
	}

	private static void readScreenSettings() {
		screenX = screenBounds[0];
		screenY = screenBounds[1];
		screenWidth = screenBounds[2];
		screenHeight = screenBounds[3];
		GameCanvas.setClipRect(screenX, screenY, screenWidth, screenHeight);
		centerX = screenWidth / 2;
		centerY = screenHeight / 2;
	}
}
