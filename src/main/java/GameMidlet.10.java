public final class GameMidlet extends GameBase {

	private static int gameState = -1;

	private static int bestTime;

	private static int currentTile = -1;

	private static int facing = -1;

	private static int lastSelection = -1;

	private static int lastRow = -1;

	private static int cursorCol = -1;

	private static boolean isKeyInfoLoaded = false;

	private static boolean hasUrl;

	private static boolean gameOverWin;

	private static boolean gameOverLose;

	private static String currentLabel;

	private static long bestTime3;

	private static int leftLabelIndex;

	private static int exitCounter;

	private static int pageIndex;

	private static int softKeyY;

	public static int gameVersion;

	public static int buildNumber;

	private static int bottomBarHeight;

	private static boolean initialized = false;

	private static long loadingStartTime;

	private static boolean isChapterOpen = false;

	private static int chapterIndex = 0;

	private static int exitCode;

	private static int helpScroll;

	public static int bannerHeight;

	private static String[] stringTable = null;

	public static int screenWidth;

	public static int screenHeight;

	private static int centerX;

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
			comboCount = bannerHeight;
			lastTickTime = 0L;
			isTicking = false;
			initOnce();
			isKeyInfoLoaded = true;
		}
		try {
			backgroundImage3 = GameCanvas.loadFrameSet(colorPalette[0][0],
					false);
			backgroundSprite4 = Sprite.load(colorPalette[0][1], 1);
			backgroundFrame = 1;
			extraImage = GameCanvas.loadFrameSet(colorPalette[5][0], false);
			extraSprite = Sprite.load(colorPalette[5][1], 1);
			extraFrame = 1;
			aboutLayer = backgroundImage3;
			aboutPainter = Sprite.load(colorPalette[1][1], 1);
			aboutIndex = 1;
			backgroundImage4 = GameCanvas.loadFrameSet(loadingIds[0][0], false);
			backgroundSprite = Sprite.load(loadingIds[0][1], 1);
			backgroundFrame2 = 1;
			exitLayer = backgroundImage3;
			exitPainter = Sprite.load(colorPalette[2][1], 1);
			exitIndex = 1;
			buttonImage = GameCanvas.loadFrameSet(colorPalette[3][0], false);
			buttonSprite = Sprite.load(colorPalette[3][1], 1);
			buttonFrame = 1;
			hintImage = buttonImage;
			hintSprite = Sprite.load(colorPalette[4][1], 1);
			hintFrame = 1;
		} catch (Exception e1) {
			GameBase.logError(e1.getMessage());
		}
		// This centres the image horizontally. For example, centerX 120 and a frame width 100 give
		// backgroundX 70.
		backgroundX = centerX - (backgroundImage3.getFrameWidth(0) >> 1);
		animStep = 4;
		bottomImageX = centerX - (exitLayer.getFrameWidth(1) >> 1);
		bottomImageY = screenHeight - exitLayer.getFrameHeight(1);
		titleImageY = centerX + animStep - backgroundImage3.getFrameHeight(0);
		hintX = centerX - hintImage.getFrameWidth(0);
		focusIndex = centerX + animStep - backgroundImage3.getFrameHeight(0);
		brightnessLevel = animTimer;
		contrastLevel = 50;
		// The spare height is split into six equal row steps. For example, screenHeight 320 gives
		// (320 - 20 - 50) / 6 = 41 pixels per row.
		actionStep = (screenHeight - 20 - contrastLevel) / 6;
		layoutMenuItems();
		languageSetting = 0;
		// Only the main menu places the cursor here. Other screens set their own labels.
		if (pendingState == -1) {
			placeCursor();
		}
		if (pendingState == -2) {
			selectFont(1);
			// titleTextY is placed so the wrapped text block ends just above the image drawn at
			// bottomImageY.
			menuTexts = wrapText(stringTable[472], screenWidth);
			titleTextY = bottomImageY - bannerHeight * menuTexts.length;
		}
		bestTime3 = System.currentTimeMillis();
	}

	/**
	 * Menu text starts at screenWidth minus the cursor frame width. The start moves left as far as
	 * needed for the widest label to fit on screen.
	 */
	private static void layoutMenuItems() {
		brightnessLevel = animTimer = GameMidlet.screenWidth
				- aboutLayer.getFrameWidth(2);
		int pad = 0;
		selectFont(1);
		for (int idx = 0; idx < menuItemIds.length; idx++) {
			// The entry at length - 2 may show currentLabel instead of its table string, so that
			// width is measured instead.
			if (currentLabel != null && idx == menuItemIds.length - 2) {
				if (stringWidth(currentLabel) > GameMidlet.screenWidth
						- animTimer) {
					brightnessLevel = animTimer = GameMidlet.screenWidth
							- stringWidth(currentLabel);
				}
			} else if (stringWidth(stringTable[menuItemIds[idx]]) > GameMidlet.screenWidth
					- animTimer) {
				brightnessLevel = animTimer = GameMidlet.screenWidth
						- stringWidth(stringTable[menuItemIds[idx]]);
			}
		}
		layoutLabels();
	}

	/**
	 * The right soft-key label index is 12 on ordinary rows and 20 on the exit row. paintLabels
	 * draws nothing for index 20.
	 */
	private static void placeCursor() {
		if (languageSetting == -5) {
			setSelection(18, 12);
			return;
		}
		if (languageSetting == -6) {
			setSelection(20, 12);
			return;
		}
		// Without a URL the exit row is index 4. With a URL it is index 5.
		if (hasUrl && languageSetting != 5 || !hasUrl && languageSetting != 4) {
			setSelection(0, 12);
			return;
		}
		setSelection(0, 20);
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
			hintSprite.drawFrame(hintFrame, hintImage, hintX, focusIndex, 0);
			backgroundSprite4.drawFrame(backgroundFrame, backgroundImage3,
					backgroundX, animStep, 0);
			if (isDemo) {
				extraSprite.drawFrame(extraFrame, extraImage, backgroundX,
						animStep, 0);
			}
			exitPainter.drawFrame(exitIndex, exitLayer, bottomImageX, bottomImageY,
					0);
			int zero = 0;
			selectFont(1);
			for (int idx = 0; idx < menuTexts.length; idx++) {
				drawString(menuTexts[idx], centerX - (stringWidth(menuTexts[idx])
						>> 1), titleTextY + bannerHeight * idx, 20);
			}
			break;
		case -1:
			buttonSprite.drawFrame(buttonFrame, buttonImage, 0, titleImageY, 0);
			backgroundSprite4.drawFrame(backgroundFrame, backgroundImage3,
					backgroundX, animStep, 0);
			if (isDemo) {
				extraSprite.drawFrame(extraFrame, extraImage, backgroundX,
						animStep, 0);
			}
			// Without a URL there are only five rows, so a selection of 5 is pulled back to 4
			// before the highlight is drawn.
			if (!hasUrl && languageSetting == 5) {
				languageSetting--;
			}
			aboutPainter.drawFrame(aboutIndex, aboutLayer, animTimer,
					contrastLevel + actionStep * languageSetting + comboCount,
					0);
			// Toggle the blinking entry every 250 ms
			if (System.currentTimeMillis() - bestTime3 > 250L) {
				blinkOn = !blinkOn;
				bestTime3 = System.currentTimeMillis();
			}
			int rowY = contrastLevel;
			int zero2 = 0;
			selectFont(1);
			// Without a URL, row 5 is skipped and rowY does not advance for it. With a URL, row 4
			// is drawn only while blinkOn is set, which makes it blink.
			for (int idx = 0; idx <= 5; idx++) {
				if (hasUrl || idx != 5) {
					if (!hasUrl || idx != 4) {
						drawString(stringTable[menuItemIds[idx]],
								brightnessLevel, rowY, 20);
					} else if (blinkOn) {
						if (currentLabel != null) {
							drawString(currentLabel, brightnessLevel, rowY, 20);
						} else {
							drawString(stringTable[menuItemIds[idx]],
									brightnessLevel, rowY, 20);
						}
					}
					rowY += actionStep;
				}
			}
			break;
		default:
			buttonSprite.drawFrame(buttonFrame, buttonImage, 0, titleImageY, 0);
			backgroundSprite4.drawFrame(backgroundFrame, backgroundImage3,
					backgroundX, animStep, 0);
			if (isDemo) {
				extraSprite.drawFrame(extraFrame, extraImage, backgroundX,
						animStep, 0);
			}
			paintMenuScreen();
		}
		paintLabels();
	}

	/**
	 * Inside the switch, helpScroll is the pending key code and exitCode is the highlighted option
	 * on the current screen.
	 */
	private static void handleKeyEvent() {
		if (pendingState > -1 || pendingState == -3 || pendingState == -4
				|| pendingState == 4 || pendingState == -5
				|| pendingState == -6) {
			switch (helpScroll) {
			case 1:
				if (pendingState == -4) {
					setGameLanguage(exitCode);
					saveSettingsData();
					pendingState = -3;
					break;
				}
				if (pendingState == -3) {
					pendingState = -2;
					setSelection(20, 20);
					break;
				}
				if (pendingState == 0) {
					if (exitCode == 1) {
						pendingState = 8;
						handleMenuAction(8);
						break;
					}
					pendingState = 10;
					break;
				}
				if (pendingState == 8) {
					if (exitCode == 0) {
						pendingState = 9;
						break;
					}
					pendingState = 0;
					handleMenuAction(0);
					break;
				}
				if (pendingState == 4) {
					if (exitCode == 0) {
						toggleSoundFlag();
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
					placeCursor();
					break;
				}
				if (pendingState == -5) {
					toggleSoundFlag();
					try {
						GameMidlet.midlet.platformRequest(getBuyUrl());
					} catch (Exception e1) {
					}
					GameMidlet.midlet.notifyDestroyed();
					break;
				}
				if (pendingState == 5) {
					if (exitCode == 0) {
						helpScroll = 0;
						if (gameOverWin) {
							pendingState = -5;
							handleMenuAction(-5);
							break;
						}
						GameBase.midlet.notifyDestroyed();
						break;
					}
					pendingState = -1;
					placeCursor();
					break;
				}
				if (pendingState == 2) {
					if (exitCode == 1) {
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
					setGameLanguage(exitCode);
					saveSettingsData();
					pendingState = -3;
					break;
				}
				if (pendingState == 1 || pendingState == -3) {
					// The language row index depends on the menu layout. It is 2 when the vibration
					// row exists and 1 otherwise. The other row indexes toggle sound (0) or vibration
					// through languageIndexes.
					if (exitCode == 2 - (DeviceConfig.infoTiles ? 0 : 1)) {
						// The index cycles through 0 to 5, one value per entry of languageNames.
						// Right wraps past 5 to 0, and left (case 3) wraps below 0 to 5.
						languageIndexes[2]++;
						if (languageIndexes[2] > 5) {
							languageIndexes[2] = 0;
						}
						setGameLanguage(languageIndexes[2]);
						layoutMenuItems();
						showMenuAt(chapterTitles, chapterIndex, 20, 9, false,
								false);
					} else if (exitCode == 0) {
						languageIndexes[exitCode] = 1 - languageIndexes[exitCode];
						if (frameCount == 1) {
							setSoundState(0);
						} else {
							setSoundState(1);
						}
					} else {
						languageIndexes[exitCode] = 1 - languageIndexes[exitCode];
						if (frameCount2 == 1) {
							setVibrationState(0);
						} else {
							setVibrationState(1);
						}
					}
					// The current screen is rebuilt after any option change so the new values
					// show.
					isChapterOpen = true;
					handleMenuAction(pendingState);
					break;
				}
				if (pendingState == 8) {
					if (exitCode == 0) {
						pendingState = 9;
						break;
					}
					pendingState = 0;
					handleMenuAction(0);
					break;
				}
				if (pendingState == 4) {
					if (exitCode == 0) {
						toggleSoundFlag();
						try {
							GameMidlet.midlet.platformRequest(getBuyUrl());
						} catch (Exception e1) {
						}
						GameMidlet.midlet.notifyDestroyed();
						break;
					}
					pendingState = -1;
					placeCursor();
					break;
				}
				if (pendingState == 5) {
					if (exitCode == 0) {
						helpScroll = 0;
						if (gameOverWin) {
							pendingState = -5;
							handleMenuAction(-5);
							break;
						}
						GameBase.midlet.notifyDestroyed();
						break;
					}
					pendingState = -1;
					placeCursor();
					break;
				}
				if (pendingState == 2) {
					if (exitCode == 1) {
						pendingState = 7;
						handleMenuAction(7);
						break;
					}
					pendingState = 6;
					handleMenuAction(6);
					break;
				}
				if (pendingState == 0) {
					if (exitCode == 1) {
						pendingState = 8;
						handleMenuAction(8);
						break;
					}
					pendingState = 10;
				}
				break;
			case 3:
				if (pendingState == 1 || pendingState == -3) {
					if (exitCode == 2 - (DeviceConfig.infoTiles ? 0 : 1)) {
						languageIndexes[2]--;
						if (languageIndexes[2] < 0) {
							languageIndexes[2] = 5;
						}
						setGameLanguage(languageIndexes[2]);
						layoutMenuItems();
						showMenuAt(chapterTitles, chapterIndex, 20, 9, false,
								false);
					} else if (exitCode == 0) {
						languageIndexes[exitCode] = 1 - languageIndexes[exitCode];
						if (frameCount == 1) {
							setSoundState(0);
						} else {
							setSoundState(1);
						}
					} else {
						languageIndexes[exitCode] = 1 - languageIndexes[exitCode];
						if (frameCount2 == 1) {
							setVibrationState(0);
						} else {
							setVibrationState(1);
						}
					}
					isChapterOpen = true;
					handleMenuAction(pendingState);
				}
				break;
			case 4:
				if (pendingState == 1 || pendingState == -3) {
					if (exitCode == 2 - (DeviceConfig.infoTiles ? 0 : 1)) {
						languageIndexes[2]++;
						if (languageIndexes[2] > 5) {
							languageIndexes[2] = 0;
						}
						setGameLanguage(languageIndexes[2]);
						layoutMenuItems();
						showMenuAt(chapterTitles, chapterIndex, 20, 9, false,
								false);
					} else if (exitCode == 0) {
						languageIndexes[exitCode] = 1 - languageIndexes[exitCode];
						if (frameCount == 1) {
							setSoundState(0);
						} else {
							setSoundState(1);
						}
					} else {
						languageIndexes[exitCode] = 1 - languageIndexes[exitCode];
						if (frameCount2 == 0) {
							setVibrationState(1);
						} else {
							setVibrationState(0);
						}
					}
					isChapterOpen = true;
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
					placeCursor();
					saveSettingsData();
					break;
				case 2:
				case 3:
					pendingState = -1;
					placeCursor();
					break;
				case 4:
					if (exitCode == 0) {
						helpScroll = 0;
						pendingState = -1;
						placeCursor();
						break;
					}
					helpScroll = 0;
					break;
				case 5:
					if (exitCode == 0) {
						pendingState = -1;
						placeCursor();
						break;
					}
					helpScroll = 0;
					break;
				case 6:
				case 7:
					pendingState = 2;
					handleMenuAction(2);
					break;
				case 8:
					if (exitCode == 0) {
						pendingState = 0;
						handleMenuAction(0);
						break;
					}
					helpScroll = 0;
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
			if ((GameCanvas.heldKeys & 0x8000) != 0
					|| (GameCanvas.heldKeys & 8) != 0) {
				languageSetting--;
				if (!hasUrl && languageSetting == 4) {
					languageSetting--;
				}
				if (languageSetting < 0) {
					languageSetting = hasUrl ? 5 : 4;
				}
				placeCursor();
			}
			// Move the cursor down, wrapping to the first entry
			if ((GameCanvas.heldKeys & 0x10000) != 0
					|| (GameCanvas.heldKeys & 0x200) != 0) {
				// The down key wraps past the last row. That row is 5 with a URL and 4 without.
				if (++languageSetting > 5
						|| (!hasUrl && languageSetting > 4)) {
					languageSetting = 0;
				}
				placeCursor();
			}
			if ((GameCanvas.heldKeys & 0x20000) != 0
					|| (GameCanvas.heldKeys & 0x40) != 0
					|| (GameCanvas.heldKeys & 0x40000) != 0) {
				// Without a URL, visible row 4 is the exit entry, so it starts action 5 to match
				// the URL layout.
				if (!hasUrl && languageSetting == 4) {
					pendingState = languageSetting + 1;
					handleMenuAction(languageSetting + 1);
				} else {
					pendingState = languageSetting;
					handleMenuAction(languageSetting);
				}
			}
			// This soft key jumps straight to the exit screen (5), except when the exit row is
			// already highlighted.
			if ((GameCanvas.heldKeys & 0x80000) != 0
					&& (hasUrl && languageSetting != 5 || !hasUrl
							&& languageSetting != 4)) {
				pendingState = 5;
				handleMenuAction(5);
				return;
			}
		} else {
			// On the language screen, the highlighted language is applied as soon as a matching
			// key code arrives.
			if (gameState == 3 && (helpScroll == 7 || helpScroll == 6)) {
				languageIndexes[2] = exitCode;
				setGameLanguage(languageIndexes[2]);
			}
			handleInput();
		}
	}

	private static void releaseImages() {
		backgroundImage3 = null;
		aboutLayer = null;
		exitLayer = null;
		buttonImage = null;
		hintImage = null;
		backgroundImage4 = null;
		extraImage = null;
	}

	/**
	 * bottomBarHeight is captured only on the first call. Later font or banner changes do not move
	 * the soft-key labels.
	 */
	private static void initOnce() {
		if (initialized) {
			return;
		}
		selectFont(1);
		bottomBarHeight = bannerHeight;
		initialized = true;
	}

	/**
	 * Index 20 means no label, so that side is left blank.
	 */
	public static void paintLabels() {
		int zero = 0;
		selectFont(1);
		if (leftLabelIndex != 20) {
			drawString((DeviceConfig.showPrefix ? stringTable[618] : "")
					+ stringTable[labelStringIds[leftLabelIndex]], 0, softKeyY, 0);
		}
		if (exitCounter != 20) {
			drawString(
					stringTable[labelStringIds[exitCounter]]
							+ (DeviceConfig.showPrefix ? stringTable[619] : ""),
					pageIndex, softKeyY, 0);
		}
	}

	/**
	 * The previous left and right label indexes are kept in gameVersion and buildNumber before
	 * they are replaced.
	 */
	public static void setSelection(int leftIndex, int rightIndex) {
		selectFont(1);
		gameVersion = GameMidlet.leftLabelIndex;
		buildNumber = GameMidlet.exitCounter;
		GameMidlet.leftLabelIndex = leftIndex;
		softKeyY = screenHeight - bottomBarHeight;
		GameMidlet.exitCounter = rightIndex;
		layoutLabels();
	}

	/**
	 * The right label is right-aligned, and the optional suffix string is counted in its width.
	 */
	private static void layoutLabels() {
		pageIndex = GameMidlet.screenWidth
				- stringWidth(stringTable[labelStringIds[exitCounter]]);
		if (DeviceConfig.showPrefix) {
			pageIndex -= stringWidth(stringTable[619]);
		}
	}

	private static void loadSprite(int i1) {
		try {
			dialogLayer = GameCanvas.loadFrameSet(loadingIds[i1][0], false);
			dialogPainter = Sprite.load(loadingIds[i1][1], 0);
			dialogIndex = 1;
		} catch (Exception e1) {
			GameBase.logError(e1.getMessage());
		}
		// Centre the loaded image on screen
		dialogLine = screenWidth - dialogLayer.getFrameWidth(0) >> 1;
		dialogSpeed = screenHeight - dialogLayer.getFrameHeight(0) >> 1;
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

	private static int frameCount;

	private static int frameCount2;

	private static boolean isDemo;

	private static Sprite spareSprite;

	private static int activeFont;

	private static int baseIndex;

	private static int boxHeight;

	private static int ammoCount;

	private static int layoutX;

	private static int layoutY;

	private static int cursorRow = -1;

	private static int[][] colorPalette = { { 16777763, 16777363 },
			{ 16777763, 16777362 }, { 16777763, 16777339 },
			{ 16777760, 16777361 }, { 16777760, 16777556 },
			{ 16777600, 16777274 } };

	/**
	 * This five-entry default is used when the six-entry URL layout is not set up.
	 */
	private static int[] menuItemIds = { 442, 439, 440, 443, 444 };

	private static int[] labelIdsEn = { 442, 439, 440, 443, 603, 444 };

	private static int[] labelIdsAlt = { 442, 439, 440, 443, 616, 444 };

	/**
	 * Index 20 in this table is the no-label sentinel that paintLabels checks for.
	 */
	private static int[] labelStringIds = { 448, 449, 445, 450, 451, 452, 478,
			453, 446, 454, 437, 455, 456, 441, 457, 458, 401, 508, 603, 609,
			475 };

	private static int[][] loadingIds = { { 16777589, 16777250 },
			{ 16777761, 16777557 }, { 16777762, 16777558 } };

	private static String[] languageNames = { "English", "Fran\u00e7ais",
			"Italiano", "Deutsch", "Espa\u00f1ol", "Portugu\u00eas" };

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

	private static FrameSet dialogLayer;

	private static Sprite dialogPainter;

	private static int dialogIndex;

	private static int dialogLine;

	private static int dialogSpeed;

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

	private static String[] menuTexts;

	private static int titleTextY;

	private static boolean blinkOn;

	private static long exitStartTime;

	private static int[] languageIndexes = new int[3];

	private static String[] chapterTitles;

	/**
	 * The first screen shown is -4, where a language is picked. Confirming it saves the setting
	 * and moves to -3.
	 */
	private static int pendingState = -4;
}
