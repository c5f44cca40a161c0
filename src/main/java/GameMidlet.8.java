public final class GameMidlet extends GameBase {

	private static int gameStage = -1;
	private static int refreshTime = 0;
	private static boolean isSupportVibration = false;
	private static int pendingIndex = -1;
	private static int delayTimer2;
	private static int lastIndex = -1;
	private static int stepCount;
	private static FrameSet panelImage;
	private static int stepIndex;
	private static FrameSet frameImage;
	private static int stepValue;
	private static FrameSet overlayImage;
	private static FrameSet backdropImage;
	private static int markerX;
	private static int markerY;
	private static int markerWidth;
	private static int markerHeight;
	private static boolean inGame = false;
	private static byte[] playerFlags;
	private static byte[] configData;
	private static byte[][] savedGrid;
	private static boolean[] visited;
	private static int currentWorld;
	private static int bonusTimer;
	private static int activeFont;
	private static int[] counters = new int[3];
	private static int activeSlot;
	private static int statusY;
	private static int bestTime;
	private static int boxHeight;
	private static short[] managerScript2;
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
	private static boolean bossActive2 = false;
	private static boolean gameOver = false;
	private static boolean freezeActive = false;
	private static boolean sideLeft1Shown = false;
	private static boolean freezeReady = false;
	private static boolean blindReady = false;
	private static boolean isEndingShown = false;
	private static boolean isMapShown = false;
	private static boolean isInventoryShown = false;
	private static byte[][] tileData;
	private static int scrollDirection;
	private static int textAlignment;
	private static boolean actionPending = false;
	private static int textOffset;
	private static int saveCounter;
	private static int backgroundId;
	private static int screenMode;
	private static int exitCode;
	private static boolean aboutDirty;
	private static int optionScroll;
	private static int levelNumber;
	private static boolean exitRequested = false;
	private static String[] stringTable = null;
	public static int screenWidth;

	// Runs the command list attached to the given level entry
	private static void runScript(int level) {
		// Each entry holds a command count in manualMap[level][2] and a flat short list in
		// managerScript[level][2]. Commands have different lengths, so pos moves by each command's
		// own size: most use two shorts (opcode, argument), cases 2, 3 and 14 use three, and 11
		// and 19 use one.
		managerScript2 = managerScript[level][2];
		int pos = 0;
		// A count of zero means the entry has no commands, and managerScript2 is never read.
		if (manualMap[level][2] == 0) {
			return;
		}
		// cmd only counts commands down; every read uses pos, so a wrong length in any case
		// misaligns all later commands.
		for (int cmd = manualMap[level][2] - 1; cmd >= 0; cmd--) {
			switch (managerScript2[pos]) {
			case 0: {
				short msgId = managerScript2[pos + 1];
				showMessage(stringTable[msgId]);
				break;
			}
			case 1: {
				// Text index 8 also switches the game into the in-game state before the text is
				// shown.
				if (managerScript2[pos + 1] == 8) {
					inGame = true;
				}
				short textIndex = managerScript2[pos + 1];
				exitRequested = false;
				optionScroll = 0;
				levelNumber = textIndex;
				showLevelText();
				break;
			}
			case 2: {
				short flagIndex = managerScript2[pos + 1];
				byte flagValue = (byte) managerScript2[pos + 2];
				playerFlags[flagIndex] = flagValue;
				// Flag and config changes redraw the current room at once, but only while
				// gameStage is 0.
				if (gameStage == 0) {
					enterLevel(statusY);
				}
				pos += 3;
				continue;
			}
			case 3: {
				short configIndex = managerScript2[pos + 1];
				byte configValue = (byte) managerScript2[pos + 2];
				configData[configIndex] = configValue;
				if (gameStage == 0) {
					enterLevel(statusY);
				}
				pos += 3;
				continue;
			}
			case 4:
				refreshTime = managerScript2[pos + 1];
				setSubState(3);
				break;
			case 5:
				changeSubState(0);
				enterLevel(managerScript2[pos + 1]);
				break;
			case 6:
				pos += 2;
				continue;
			case 7: {
				Device.addItem(managerScript2[pos + 1]);
				Music.unlockItem(managerScript2[pos + 1]);
				short itemIndex = managerScript2[pos + 1];
				visited[itemIndex] = true;
				if (screenMode != 2) {
					StringBuffer buffer = new StringBuffer().append(stringTable[410]);
					short nameIndex = GameData.itemNameIndex[managerScript2[pos + 1]];
					showMessageAt(buffer.append(stringTable[nameIndex]).toString(), managerScript2[pos + 1]);
					Device.noticePending = true;
				}
				pos += 2;
				continue;
			}
			case 8:
				Device.removeCommand(managerScript2[pos + 1]);
				break;
			case 9:
				pos += 2;
				continue;
			// The argument is shifted by one before use as a screen number. currentWorld 2 and 3
			// then reset the board for layout 1 and enter room 10 or 7, with configData[144] set
			// to 1 or 0 to record which. Progress is saved in every case.
			case 10:
				enterScreen(managerScript2[pos + 1] + 1, true);
				if (currentWorld == 2) {
					setVariant(2, true);
					loadSprites(bonusTimer);
					activeFont = 1;
					selectLayout();
					highlightReachable(40, 3, false);
					updateGameState();
					aboutDirty = false;
					isSupportVibration = false;
					Music.clear();
					Board.clear();
					int index = 0;
					configData[144] = 1;
					changeSubState(0);
					enterLevel(10);
				}
				if (currentWorld == 3) {
					loadSprites(bonusTimer);
					activeFont = 1;
					selectLayout();
					highlightReachable(37, 2, false);
					updateGameState();
					aboutDirty = false;
					isSupportVibration = false;
					Music.clear();
					Board.clear();
					int index = 0;
					configData[144] = 0;
					changeSubState(0);
					enterLevel(7);
				}
				saveGameData();
				break;
			case 11:
				// bonusTimer 1 selects variant 2 and anything else selects variant 1. This is a
				// one-word command, so pos advances by one.
				if (bonusTimer == 1) {
					setVariant(2, true);
				} else {
					setVariant(1, true);
				}
				loadSprites(bonusTimer);
				enterLevel(statusY);
				startTimer(0);
				bindKey(0, 1);
				pos++;
				continue;
			case 13:
				beginLevel(managerScript2[pos + 1]);
				break;
			case 14: {
				short counterIndex = managerScript2[pos + 1];
				// Both indices come from the same argument, so the counter is increased in place.
				// For example, counters[1] = 5 with an amount of 3 gives counters[1] = 8.
				short sourceIndex = managerScript2[pos + 1];
				int counterValue = counters[sourceIndex] + managerScript2[pos + 2];
				counters[counterIndex] = counterValue;
				if (screenMode != 2) {
					// Counter 1 gets one notice text and icon 72; every other counter gets the
					// other text and icon 73.
					if (managerScript2[pos + 1] == 1) {
						showMessageAt(new StringBuffer().append(stringTable[410]).append(stringTable[388]).toString(), 72);
					} else {
						showMessageAt(new StringBuffer().append(stringTable[410]).append(stringTable[389]).toString(), 73);
					}
				}
				if (Device.hasItem(111) && managerScript2[pos + 1] == 1) {
					activeSlot = 1;
					updateTarget(1);
				}
				if (Device.hasItem(120) && managerScript2[pos + 1] == 2) {
					activeSlot = 2;
					updateTarget(2);
				}
				pos += 3;
				continue;
			}
			case 15:
				// The argument is folded by sevens. Quotients up to 13 (values 0..97) are used as
				// they are, quotients up to 21 (98..153) lose 7, and higher values lose 21. For
				// example, 100 / 7 = 14, so 93 is marked.
				if (managerScript2[pos + 1] / 7 <= 13) {
					markUnlocked(managerScript2[pos + 1]);
				} else if (managerScript2[pos + 1] / 7 <= 21) {
					markUnlocked(managerScript2[pos + 1] - 7);
				} else {
					markUnlocked(managerScript2[pos + 1] - 21);
				}
				pos += 2;
				continue;
			case 16:
				if (managerScript2[pos + 1] == 0) {
					setReducedMode(false);
					break;
				}
				setReducedMode(true);
				break;
			case 17:
				setProgress(managerScript2[pos + 1]);
				break;
			case 18:
				startTimer(managerScript2[pos + 1]);
				break;
			case 19:
				setState(6);
				pos++;
				continue;
			case 20:
				delayTimer2 = managerScript2[pos + 1];
				break;
			case 21:
				bindKey(managerScript2[pos + 1], 1);
				break;
			default:
				continue;
			}
			pos += 2;
		}
	}

	private static short getPrimaryTile(int level) {
		return managerScript[level][0][0];
	}

	private static short getSecondaryTile(int level) {
		return managerScript[level][0][1];
	}

	/**
	 * Resets the board, then picks the grid for activeFont. scrollDirection is the column count and
	 * textAlignment the row count, and they must match the table: A is 6 by 6, B and C are 3 wide and
	 * 5 tall. Any other font leaves the previous grid in place.
	 */
	private static void selectLayout() {
		resetFlags();
		switch (activeFont) {
		case 1:
			tileData = manualKeyGroup1;
			scrollDirection = 6;
			textAlignment = 6;
			return;
		case 2:
			tileData = manualKeyGroup2;
			scrollDirection = 3;
			textAlignment = 5;
			return;
		case 3:
			tileData = manualKeyGroup3;
			scrollDirection = 3;
			textAlignment = 5;
			break;
		default:
			break;
		}
	}

	private static void loadSprites(int variant) {
		// The old sprites are dropped before loading, so only one variant is held in memory at a
		// time.
		releaseSprites3();
		try {
			// A variant other than 1 or 2 leaves every sprite null.
			if (variant == 1) {
				bottomLayer = GameCanvas.loadFrameSet(16777629, false);
				bottomSprite = Sprite.load(16777346, 1);
				bottomAnim = 1;
				bodySprite = Sprite.load(16777523, 1);
				bodySpriteId = 1;
				bodyImage = GameCanvas.loadFrameSet(16777631, false);
				leftSprite = Sprite.load(16777348, 1);
				leftAnim = 1;
				armSprite = Sprite.load(16777525, 1);
				armSpriteId = 1;
				gearImage = GameCanvas.loadFrameSet(16777651, false);
				gearSprite = Sprite.load(16777350, 1);
				gearSpriteId = 1;
				helpPainter = Sprite.load(16777527, 1);
				bottomMargin = 1;
				helpLayer = GameCanvas.loadFrameSet(16777653, false);
				endingPainter = Sprite.load(16777352, 1);
				barWidth = 1;
				creditsPainter = Sprite.load(16777529, 1);
				creditsIndex = 1;
				creditsLayer = GameCanvas.loadFrameSet(16777592, false);
				helmSprite = Sprite.load(16777340, 1);
				helmFrame = 1;
				capeSprite = Sprite.load(16777514, 1);
				capeSpriteId = 1;
				beltImage = GameCanvas.loadFrameSet(16777594, false);
				beltSprite = Sprite.load(16777352, 1);
				beltFrame = 1;
				bootSprite = Sprite.load(16777529, 1);
				barOffset = 1;
				farLayer = GameCanvas.loadFrameSet(16777774, false);
				farSprite = Sprite.load(16777358, 1);
				farFrame = 1;
				auraSprite = Sprite.load(16777537, 1);
				auraSpriteId = 1;
			}
			if (variant == 2) {
				bottomLayer = GameCanvas.loadFrameSet(16777630, false);
				bottomSprite = Sprite.load(16777347, 1);
				bottomAnim = 1;
				bodySprite = Sprite.load(16777524, 1);
				bodySpriteId = 1;
				bodyImage = GameCanvas.loadFrameSet(16777632, false);
				leftSprite = Sprite.load(16777349, 1);
				leftAnim = 1;
				armSprite = Sprite.load(16777526, 1);
				armSpriteId = 1;
				gearImage = GameCanvas.loadFrameSet(16777652, false);
				gearSprite = Sprite.load(16777351, 1);
				gearSpriteId = 1;
				helpPainter = Sprite.load(16777528, 1);
				bottomMargin = 1;
				helpLayer = GameCanvas.loadFrameSet(16777654, false);
				endingPainter = Sprite.load(16777353, 1);
				barWidth = 1;
				creditsPainter = Sprite.load(16777530, 1);
				creditsIndex = 1;
				creditsLayer = GameCanvas.loadFrameSet(16777593, false);
				helmSprite = Sprite.load(16777341, 1);
				helmFrame = 1;
				capeSprite = Sprite.load(16777515, 1);
				capeSpriteId = 1;
				beltImage = GameCanvas.loadFrameSet(16777595, false);
				beltSprite = Sprite.load(16777353, 1);
				beltFrame = 1;
				bootSprite = Sprite.load(16777530, 1);
				barOffset = 1;
				farLayer = GameCanvas.loadFrameSet(16777775, false);
				farSprite = Sprite.load(16777359, 1);
				farFrame = 1;
				auraSprite = Sprite.load(16777538, 1);
				auraSpriteId = 1;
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
	private static void highlightReachable(int tileVal, int dir, boolean redraw) {
		Music.clear();
		Board.clear();
		fireReady = false;
		bossDefeated = false;
		bossActive2 = false;
		gameOver = false;
		freezeActive = false;
		sideLeft1Shown = false;
		freezeReady = false;
		blindReady = false;
		isEndingShown = false;
		isMapShown = false;
		isInventoryShown = false;
		submenuOpened = false;
		menuArrowTarget = -1;
		popupOpened = false;
		hoverCol = -1;
		hoverRow = -1;
		currentTile = tileVal;
		facing = dir;
		lastSelection = currentTile;
		lastRow = facing;
		boxHeight = currentTile;
		bestTime = facing;

		if (redraw) {
			loadBackground();
		}

		isDialogOpen = false;

		// The inner break ends only the column scan, so the row scan continues.
		for (int i = 0; i < (tileData.length); i++) {
			for (int j = 0; j < (tileData[i].length); j++) {
				if ((tileData[i][j]) == tileVal) {
					cursorRow = i;
					cursorCol = j;
					break;
				}
			}
		}

		boolean warpFound = false;

		// A non-negative BRIDGE_CAR entry for the current tile and facing fills the view by itself,
		// so nothing ahead is drawn.
		if ((BRIDGE_CAR[currentTile - 26][facing]) > -1) {
			drawTileOverlay(BRIDGE_CAR[currentTile - 26][facing], 0);
			checkCanMove();
			warpFound = true;
		}
		if ((BRIDGE_DOOR[currentTile - 26][facing]) != -1) {
			drawTileDecor(BRIDGE_DOOR[currentTile - 26][facing], 0);
		}

		if (warpFound) {
			return;
		}

		// Also draw up to two tiles ahead in the facing direction
		switch (facing) {
		case 0:
			for (int distance = 1; distance <= 2; distance++) {
				// In layout 1, a -2 entry on this tile or its left neighbour blocks the view when
				// facing 0.
				if (activeFont == 1
						&& (((tileData[cursorRow][cursorCol]) >= 26
								&& (BRIDGE_CAR[(tileData[cursorRow][cursorCol]) - 26][facing]) == -2)
								|| ((cursorCol - 1) >= 0 && (tileData[cursorRow][cursorCol - 1]) >= 26
										&& (BRIDGE_CAR[(tileData[cursorRow][cursorCol - 1]) - 26][facing]) == -2))) {
					break;
				} else {
					// The scan stops at the grid edge or at the first non-walkable cell, so
					// farther tiles are never drawn past a gap.
					if (((cursorCol - distance) >= 0) && ((tileData[cursorRow][cursorCol - distance]) >= 26)) {
						int tile = (tileData[cursorRow][cursorCol - distance]) - 26;
						if (((BRIDGE_CAR[tile][0]) > -1))
							drawTileOverlay(((BRIDGE_CAR[tile][0]) + 1) + (distance - 1) * 3, 1 + (distance - 1));
						if (((BRIDGE_DOOR[tile][0]) > -1))
							drawTileDecor(((BRIDGE_DOOR[tile][0]) + 1) + (distance - 1) * 3, 1 + (distance - 1));
						if (((BRIDGE_CAR[tile][3]) > -1))
							drawTileOverlay(((BRIDGE_CAR[tile][3]) + 2) + (distance - 1) * 3, 5 + (distance - 1));
						if (((BRIDGE_DOOR[tile][3]) > -1))
							drawTileDecor(((BRIDGE_DOOR[tile][3]) + 2) + (distance - 1) * 3, 5 + (distance - 1));
						if (((BRIDGE_CAR[tile][1]) > -1))
							drawTileOverlay(((BRIDGE_CAR[tile][1]) + 3) + (distance - 1) * 3, 3 + (distance - 1));
						if (((BRIDGE_DOOR[tile][1]) > -1))
							drawTileDecor(((BRIDGE_DOOR[tile][1]) + 3) + (distance - 1) * 3, 3 + (distance - 1));
					} else {
						break;
					}
				}
			}
			break;
		case 1:
			for (int distance = 1; distance <= 2; distance++) {
				if (((cursorRow - distance) >= 0) && ((tileData[cursorRow - distance][cursorCol]) >= 26)) {
					int tile = (tileData[cursorRow - distance][cursorCol]) - 26;
					if (((BRIDGE_CAR[tile][1]) > -1))
						drawTileOverlay(((BRIDGE_CAR[tile][1]) + 1) + (distance - 1) * 3, 1 + (distance - 1));
					if (((BRIDGE_DOOR[tile][1]) > -1))
						drawTileDecor(((BRIDGE_DOOR[tile][1]) + 1) + (distance - 1) * 3, 1 + (distance - 1));
					if (((BRIDGE_CAR[tile][0]) > -1))
						drawTileOverlay(((BRIDGE_CAR[tile][0]) + 2) + (distance - 1) * 3, 5 + (distance - 1));
					if (((BRIDGE_DOOR[tile][0]) > -1))
						drawTileDecor(((BRIDGE_DOOR[tile][0]) + 2) + (distance - 1) * 3, 5 + (distance - 1));
					if (((BRIDGE_CAR[tile][2]) > -1))
						drawTileOverlay(((BRIDGE_CAR[tile][2]) + 3) + (distance - 1) * 3, 3 + (distance - 1));
					if (((BRIDGE_DOOR[tile][2]) > -1))
						drawTileDecor(((BRIDGE_DOOR[tile][2]) + 3) + (distance - 1) * 3, 3 + (distance - 1));
				} else {
					break;
				}
			}
			break;
		case 2:
			for (int distance = 1; distance <= 2; distance++) {
				// Forward moves are bounded by the column count here and by the row count in case
				// 3. Backward moves are bounded by zero.
				if (((cursorCol + distance) < (scrollDirection)) && ((tileData[cursorRow][cursorCol + distance]) >= 26)) {
					int tile = (tileData[cursorRow][cursorCol + distance]) - 26;
					if (((BRIDGE_CAR[tile][2]) > -1))
						drawTileOverlay(((BRIDGE_CAR[tile][2]) + 1) + (distance - 1) * 3, 1 + (distance - 1));
					if (((BRIDGE_DOOR[tile][2]) > -1))
						drawTileDecor(((BRIDGE_DOOR[tile][2]) + 1) + (distance - 1) * 3, 1 + (distance - 1));
					if (((BRIDGE_CAR[tile][1]) > -1))
						drawTileOverlay(((BRIDGE_CAR[tile][1]) + 2) + (distance - 1) * 3, 5 + (distance - 1));
					if (((BRIDGE_DOOR[tile][1]) > -1))
						drawTileDecor(((BRIDGE_DOOR[tile][1]) + 2) + (distance - 1) * 3, 5 + (distance - 1));
					if (((BRIDGE_CAR[tile][3]) > -1))
						drawTileOverlay(((BRIDGE_CAR[tile][3]) + 3) + (distance - 1) * 3, 3 + (distance - 1));
					if (((BRIDGE_DOOR[tile][3]) > -1))
						drawTileDecor(((BRIDGE_DOOR[tile][3]) + 3) + (distance - 1) * 3, 3 + (distance - 1));
				} else {
					break;
				}
			}
			break;
		case 3:
			for (int distance = 1; distance <= 2; distance++) {
				if (((cursorRow + distance) < (textAlignment)) && ((tileData[cursorRow + distance][cursorCol]) >= 26)) {
					int tile = (tileData[cursorRow + distance][cursorCol]) - 26;
					if (((BRIDGE_CAR[tile][3]) > -1))
						drawTileOverlay(((BRIDGE_CAR[tile][3]) + 1) + (distance - 1) * 3, 1 + (distance - 1));
					if (((BRIDGE_DOOR[tile][3]) > -1))
						drawTileDecor(((BRIDGE_DOOR[tile][3]) + 1) + (distance - 1) * 3, 1 + (distance - 1));
					if (((BRIDGE_CAR[tile][2]) > -1))
						drawTileOverlay(((BRIDGE_CAR[tile][2]) + 2) + (distance - 1) * 3, 5 + (distance - 1));
					if (((BRIDGE_DOOR[tile][2]) > -1))
						drawTileDecor(((BRIDGE_DOOR[tile][2]) + 2) + (distance - 1) * 3, 5 + (distance - 1));
					if (((BRIDGE_CAR[tile][0]) > -1))
						drawTileOverlay(((BRIDGE_CAR[tile][0]) + 3) + (distance - 1) * 3, 3 + (distance - 1));
					if (((BRIDGE_DOOR[tile][0]) > -1))
						drawTileDecor(((BRIDGE_DOOR[tile][0]) + 3) + (distance - 1) * 3, 3 + (distance - 1));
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
	 * Same reset as the top of highlightReachable, without touching the cursor or the pending
	 * state.
	 */
	private static void resetFlags() {
		Music.clear();
		Board.clear();
		fireReady = false;
		bossDefeated = false;
		bossActive2 = false;
		gameOver = false;
		freezeActive = false;
		sideLeft1Shown = false;
		freezeReady = false;
		blindReady = false;
		isEndingShown = false;
		isMapShown = false;
		isInventoryShown = false;
	}

	private static void releaseSprites3() {
		bottomLayer = null;
		bottomSprite = null;
		bodySprite = null;
		bodyImage = null;
		leftSprite = null;
		armSprite = null;
		gearImage = null;
		gearSprite = null;
		helpPainter = null;
		helpLayer = null;
		endingPainter = null;
		creditsPainter = null;
		creditsLayer = null;
		helmSprite = null;
		capeSprite = null;
		beltImage = null;
		beltSprite = null;
		bootSprite = null;
		farLayer = null;
		farSprite = null;
		auraSprite = null;
		// Asks for collection so the released bitmaps can be reclaimed before the next load.
		System.gc();
	}

	public static byte[][] getLayout() {
		return tileData;
	}

	public static void openMenu(int selectedIndex) {
		actionPending = true;
		String[] lines;
		(lines = new String[3])[0] = stringTable[492];
		lines[1] = stringTable[491];
		lines[2] = stringTable[490];
		showMenuAt(lines, screenWidth * 75 / 100, 0, 9, true, true);
		switch (selectedIndex) {
		case 1:
			exitCode = 2;
			break;
		case 2:
			exitCode = 1;
			break;
		case 3:
			exitCode = 0;
			break;
		default:
			break;
		}
		setScreenMode(2);
	}

	// Sprite sizes and positions are scaled to 69% of the reference layout
	private static void drawTileOverlay(int wtValue, int dIndex) {
		if (Music.addSprite(wtValue, 0, (byte) 1, (byte) 0, manualSubState[dIndex][0] * 69 / 100, manualSubState[dIndex][1] * 69 / 100) != null) {
			// The hit area is registered only when the sprite was added. It is keyed by the
			// current tile's own warp entry, not by wtValue.
			Board.addHitArea(BRIDGE_CAR[currentTile - 26][facing], 0, 0, manualSubState[dIndex][2] * 69 / 100, manualSubState[dIndex][3] * 69 / 100,
					manualSubState[dIndex][4] * 69 / 100, manualSubState[dIndex][5] * 69 / 100);
		}
	}

	private static void drawTileDecor(int dtValue, int dIndex) {
		// Decor 159..165 is shown only when currentWorld is 3, and no decor is shown while
		// gameStage is 3.
		if (dtValue >= 159 && dtValue <= 165 && currentWorld != 3) {
			return;
		}
		if (gameStage == 3) {
			return;
		}
		if (!isGroupDone(dtValue)) {
			// Decor ids start at 145 in groups of seven per animation row. For example, 152 gives
			// (152 - 145) / 7 = 1. The sprite position and the hit area are both
			// scaled to 69%.
			Music.addSprite(dtValue, 2, (byte) 0, (byte) 0, manualSubState2[(dtValue - 145) / 7][dIndex][0] * 69 / 100,
					manualSubState2[(dtValue - 145) / 7][dIndex][1] * 69 / 100);
			Board.addHitArea(BRIDGE_DOOR[currentTile - 26][facing], 2, 0,
					manualSubState2[(dtValue - 145) / 7][dIndex][2] * 69 / 100, manualSubState2[(dtValue - 145) / 7][dIndex][3] * 69 / 100,
					manualSubState2[(dtValue - 145) / 7][dIndex][4] * 69 / 100, manualSubState2[(dtValue - 145) / 7][dIndex][5] * 69 / 100);
		}
	}

	/**
	 * Returns the current facing direction.
	 */
	public static int getSelectedSlot() {
		return facing;
	}
}
