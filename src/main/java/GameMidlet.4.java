// Main midlet of the game. This part holds the per-frame update: input handling for each
// screen, the splash and menu flow, the exploration and puzzle screens, the boss fights,
// the banner animations and the vibration patterns.
public final class GameMidlet extends GameBase {
    private static int screenState = -1;
    private static int playScreen = -1;
    private static int pendingState = -4;
    private static boolean controlsActive = false;
    private static boolean gridActive = false;
    private static int menuSelection;
    private static int menuTop;
    private static int languageIndex = -1;
    private static boolean resumeGame = false;
    private static int flashTimer;
    private static boolean inputLocked = false;
    private static boolean isDemo;
    private static long demoStartTime;
    private static boolean demoExpired;
    private static int currentLevel = -1;
    private static Animation sceneAnim1;
    private static int sceneTime1;
    private static Animation sceneAnim2;
    private static int sceneTime2;
    private static Panel titlePanel;
    private static Animation sceneAnim3;
    private static int sceneTime3;
    private static Animation sceneAnim4;
    private static int sceneTime4;
    private static Animation sceneAnim5;
    private static int sceneTime5;
    private static Panel framePanel;
    private static Animation sceneAnim6;
    private static int sceneTime6;
    private static Animation sceneAnim7;
    private static int sceneTime7;
    private static Animation sceneAnim8;
    private static int sceneTime8;
    private static Animation sceneAnim9;
    private static int sceneTime9;
    private static boolean waitingForBanner;
    private static boolean startPending;
    private static boolean hintPending = false;
    private static int hintDelay = 4000;
    private static boolean[] levelCleared;
    private static boolean[] levelUnlocked;
    private static int currentWorld;
    private static int worldCount;
    private static int levelCount;
    private static int health;
    private static int[] itemCounts = new int[3];
    private static int[] itemTimers = new int[3];
    private static int selectedItem;
    private static int levelIndex;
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
    private static int bestScore;
    private static Animation effectAnim;
    private static int effectTime;
    private static boolean optionsChanged = false;
    private static boolean needsSave = false;
    private static boolean musicPlaying = false;
    private static boolean soundPlaying = false;
    private static boolean firstRun = false;
    private static boolean canMoveForward = true;
    private static byte[][] mapData;
    private static int mapWidth;
    private static int mapHeight;
    private static long splashStartTime;
    private static boolean splashSkipped;
    private static int playerX;
    private static int playerY;
    private static int playerDirection;
    private static int playerSteps;
    private static int viewX;
    private static int viewY;
    private static boolean buyChosen;
    private static boolean moreChosen;
    private static int menuCount;
    private static int touchMode;
    private static int cursorMode;
    private static int dragX;
    private static int dragY;
    private static boolean inputReady = true;
    private static Animation boostAnim;
    private static int boostTime;
    private static int hitFlag;
    private static int commandFlag;
    private static boolean needsRedraw = false;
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
    private static Animation[] enemyAnims = new Animation[16];
    private static int[] enemyAnimTimes = new int[16];
    private static Animation[] jumpAnims = new Animation[16];
    private static int jumpTime;
    private static Animation flashAnim;
    private static int flashTime;
    private static boolean flashing = false;
    private static boolean enemyHit;
    private static int enemyX;
    private static int enemyY;
    private static int enemyOffsetX;
    private static int enemyHealth;
    private static boolean enemyDefeated;
    private static boolean attackWindow = false;
    private static int phase;
    private static boolean stunned = false;
    private static int barMax;
    private static int barValue;
    private static int enemyState;
    private static int actionTimer;
    private static int attackTimer;
    private static int phaseTimer = 0;
    private static int phaseRemaining;
    private static int moveDirection = 1;
    private static int animFrame = 0;
    private static int lastAnimFrame = 0;
    private static int enemyPosition = -1;
    private static boolean introActive = false;
    private static boolean blinkToggle = false;
    private static boolean blinkVisible = false;
    private static int blinkCount = 0;
    private static int introTime;
    private static boolean dialogOpen = false;
    private static boolean itemPending = false;
    private static int itemDelay;
    private static boolean jumping = false;
    private static int enemyWidth;
    private static int[] spotX = new int[4];
    private static int[] spotY = new int[4];
    private static int summonCount = 0;
    private static int[] perchX = new int[6];
    private static int[] perchY = new int[6];
    private static int[] stateOffsetY = new int[16];
    private static int[] stateOffsetX = new int[16];
    private static boolean strongAttack;
    private static boolean dodging;
    private static boolean pauseSoundPlayed = false;
    private static int[] puzzleStates = {0, 0, 0, 0, 0, 0, 0};
    private static int[] codeSequence = {4, 2, 6, 4, 6, 3};
    private static int[] puzzleTextIds = {416, 417, 418, 419, 420, 421, 422};
    public static int puzzleIndex = -1;
    private static boolean puzzleActive;
    public static boolean puzzleMessage;
    private static boolean secondMessage = false;
    /**
     * Sized to match codeSequence, so a complete entry is always exactly as long as the code.
     */
    private static int[] enteredCode = new int[GameMidlet.codeSequence.length];
    private static int enteredCount = 0;
    private static boolean codeCorrect;
    private static long codeCheckTime;
    private static int[] pieceX = new int[3];
    private static int[] pieceY = new int[3];
    private static int[] pieceRotation = new int[3];
    private static int[] pieceHeight = new int[3];
    private static int[] pieceWidth = new int[3];
    private static int[][] anchorX = new int[3][2];
    private static int[][] anchorY = new int[3][2];
    private static int selectedPiece;
    private static int moveX;
    private static int moveY;
    private static int dialHours = 0;

    /**
     * Per-frame update in two passes: first input for the current screen, unless inputLocked, then
     * the state machine and timers. Input runs first so flags it sets (splashSkipped, dropPiece,
     * keypadDigit, actionPressed) are seen by the logic pass in the same frame.
     */
    protected final void updateGame() {
        if (!inputLocked) {
            switch (screenState) {
                case 3:
                case 4:
                    handleMenuInput();
                    break;
                case 5:
                    if (Platform.anyKeyPressed) {
                        splashSkipped = true;
                    }
                    break;
                case 6:
                    handleMenuInput();
                    break;
                case 7:
                    // After the demo ends, only the end dialog takes input. Result 5 returns to
                    // the main menu; buyChosen or moreChosen then queue menu results -5 or -6.
                    if (demoExpired) {
                        handleDialogInput();
                        if (dialogResult == 5) {
                            dialogResult = 0;
                            setScreenState(6);
                            if (buyChosen) {
                                int index = 0;
                                pendingState = -5;
                                applyMenuResult(-5);
                            }
                            if (moreChosen) {
                                int index = 0;
                                pendingState = -6;
                                applyMenuResult(-6);
                            }
                        }
                        break;
                    }
                    // In-game input, chosen by playScreen: 0 is the level start, 1 is exploration,
                    // 3 is a puzzle, 4 is a boss fight. Help, pause, intro and overlay each take
                    // all input ahead of gameplay keys, in that order.
                    switch (playScreen) {
                        case 0:
                            // Bit 2 starts the action only when no help, pause, overlay or intro
                            // is up, touchMode is 0 and the grid is inactive.
                            if (!helpVisible && !paused && !Overlay.isVisible() && !introShown && touchMode == 0
                                    && (Platform.keyStates & 2) != 0 && !gridActive) {
                                beginAction();
                                refreshHud();
                                break;
                            }
                            if (helpVisible) {
                                updateHelp();
                                break;
                            }
                            if (paused) {
                                updatePause();
                                break;
                            }
                            if (introShown) {
                                updateIntro();
                                break;
                            }
                            if (Overlay.isVisible()) {
                                Overlay.update();
                                break;
                            }
                            // Bit 0x10 shows one pending command, command 6 ahead of 114, and
                            // removes it so it shows only once.
                            if ((Platform.keyStates & 0x10) != 0) {
                                if (Overlay.hasCommand(6)) {
                                    showMainCommand();
                                    commandFlag = 1;
                                    Overlay.removeCommand(6);
                                } else if (Overlay.hasCommand(114)) {
                                    showExtraCommand();
                                    commandFlag = 1;
                                    Overlay.removeCommand(114);
                                }
                            }
                            handleKeys();
                            break;
                        case 1:
                            if (helpVisible) {
                                updateHelp();
                                break;
                            }
                            if (paused) {
                                updatePause();
                                break;
                            }
                            if (introShown) {
                                updateIntro();
                                break;
                            }
                            if (Overlay.isVisible()) {
                                Overlay.update();
                                break;
                            }
                            // Bit 2 toggles movement controls unless touchMode is 2. The break
                            // skips the movement checks for this frame, so the same press never
                            // both toggles and moves.
                            if (touchMode != 2 && (Platform.keyStates & 2) != 0) {
                                controlsActive = !controlsActive;
                                needsRedraw = true;
                                if (controlsActive) {
                                    setSoftKeys(20, 11);
                                    setCursorMode(0);
                                }
                                break;
                            }
                            if ((Platform.keyStates & 0x10) != 0) {
                                if (Overlay.hasCommand(6)) {
                                    showMainCommand();
                                    commandFlag = 1;
                                    Overlay.removeCommand(6);
                                } else if (Overlay.hasCommand(114)) {
                                    showExtraCommand();
                                    commandFlag = 1;
                                    Overlay.removeCommand(114);
                                }
                            }
                            handleKeys();
                            if (controlsActive) {
                                // Each direction takes either of two key bits. Forward also needs
                                // canMoveForward.
                                if (((Platform.keyStates & 8) != 0 || (Platform.keyStates & 0x8000) != 0) && canMoveForward) {
                                    moveForward();
                                    needsRedraw = true;
                                }
                                if ((Platform.keyStates & 0x200) != 0 || (Platform.keyStates & 0x10000) != 0) {
                                    moveBack();
                                    needsRedraw = true;
                                }
                                if ((Platform.keyStates & 0x20) != 0 || (Platform.keyStates & 0x2000) != 0) {
                                    turnLeft();
                                    needsRedraw = true;
                                }
                                if ((Platform.keyStates & 0x80) != 0 || (Platform.keyStates & 0x4000) != 0) {
                                    turnRight();
                                    needsRedraw = true;
                                }
                            }
                            break;
                        case 3:
                            if (helpVisible) {
                                updateHelp();
                                break;
                            }
                            if (Overlay.isVisible()) {
                                Overlay.update();
                                break;
                            }
                            // Puzzle keys apply only while neither the dialog nor the second
                            // message is open. Otherwise input goes to the dialog.
                            if (!dialogOpen && !secondMessage) {
                                // keypad puzzle: number keys enter digits
                                if ((Platform.keyStates & 4) != 0 && puzzleIndex == 4) {
                                    keypadDigit = 1;
                                }
                                if ((Platform.keyStates & 8) != 0 && puzzleIndex == 4) {
                                    keypadDigit = 2;
                                }
                                if ((Platform.keyStates & 0x10) != 0 && puzzleIndex == 4) {
                                    keypadDigit = 3;
                                }
                                if ((Platform.keyStates & 0x20) != 0 && puzzleIndex == 4) {
                                    keypadDigit = 4;
                                }
                                if ((Platform.keyStates & 0x80) != 0 && puzzleIndex == 4) {
                                    keypadDigit = 6;
                                }
                                if ((Platform.keyStates & 0x100) != 0 && puzzleIndex == 4) {
                                    keypadDigit = 7;
                                }
                                if ((Platform.keyStates & 0x200) != 0 && puzzleIndex == 4) {
                                    keypadDigit = 8;
                                }
                                if ((Platform.keyStates & 0x400) != 0 && puzzleIndex == 4) {
                                    keypadDigit = 9;
                                }
                                if ((Platform.keyStates & 2) != 0 && puzzleIndex == 4) {
                                    keypadDigit = 0;
                                }
                                // Bits 0x20000 and 0x40 act as the select key. On the keypad only
                                // 0x40 enters 5, so bit 0x20000 never types a digit.
                                if ((Platform.keyStates & 0x20000) != 0 || (Platform.keyStates & 0x40) != 0) {
                                    if (puzzleIndex == 2 && selectedPiece > -1) {
                                        dropPiece = true;
                                    }
                                    if (puzzleIndex == 4 && (Platform.keyStates & 0x20000) == 0) {
                                        keypadDigit = 5;
                                    }
                                    if (puzzleIndex == 5 && cursorMode == 1) {
                                        actionPressed = true;
                                        actionHeld = true;
                                    }
                                    if (puzzleIndex == 6) {
                                        // Hotspots 68 to 71 ask for the overlay on puzzle 6 unless
                                        // the puzzle message is up.
                                        switch (hotspotId) {
                                            case 68:
                                            case 69:
                                            case 70:
                                            case 71:
                                                if (!puzzleMessage) {
                                                    overlayRequested = true;
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                                // Bit 0x80000 on the keypad submits the code once it is complete.
                                // Before that it sends command 5 instead.
                                if ((Platform.keyStates & 0x80000) != 0) {
                                    if (puzzleIndex == 2 && selectedPiece > -1) {
                                        dropPiece = true;
                                    }
                                    if (puzzleIndex == 4) {
                                        if (codeComplete) {
                                            setPlayScreen(0);
                                            submitCode();
                                        } else {
                                            keypadCommand = 5;
                                        }
                                    }
                                }
                                // Bit 0x40000 rotates a piece on puzzle 2. On puzzle 3 it checks
                                // the dial: state 2 solves and any other state fails, and this
                                // check runs only when no message or pointer is shown.
                                if ((Platform.keyStates & 0x40000) != 0) {
                                    if (puzzleIndex == 2 && selectedPiece > -1) {
                                        // rotate the selected piece by a quarter turn
                                        pieceRotation[selectedPiece]++;
                                        if (pieceRotation[selectedPiece] > 3) {
                                            pieceRotation[selectedPiece] = 0;
                                        }
                                        int swap = pieceWidth[selectedPiece];
                                        pieceWidth[selectedPiece] = pieceHeight[selectedPiece];
                                        pieceHeight[selectedPiece] = swap;
                                        layoutPieces();
                                        updatePieceAnchors(selectedPiece);
                                    }
                                    if (puzzleIndex == 4 && !codeComplete) {
                                        keypadCommand = 4;
                                    }
                                    if (!puzzleMessage && puzzleIndex == 3 && !pointerShown) {
                                        if (puzzleStates[puzzleIndex] == 2) {
                                            solvePuzzle();
                                        } else {
                                            failPuzzle();
                                        }
                                    }
                                    if (puzzleIndex == 6) {
                                        if (keypadOpen) {
                                            keypadCommand = 4;
                                        } else if (cursorMode == 1) {
                                            overlayRequested = true;
                                        }
                                    }
                                    if (puzzleIndex == 5 && cursorMode == 1) {
                                        actionPressed = true;
                                        actionHeld = true;
                                    }
                                }
                            } else {
                                handleDialogInput();
                            }
                            handleKeys();
                            break;
                        case 4:
                            if (helpVisible) {
                                updateHelp();
                                break;
                            }
                            if (paused) {
                                updatePause();
                                break;
                            }
                            if (Overlay.isVisible()) {
                                Overlay.update();
                                break;
                            }
                            // In a boss fight the dialog takes the keys while it is open, but the
                            // command key check below still runs.
                            if (dialogOpen) {
                                handleDialogInput();
                            } else {
                                handleKeys();
                            }
                            if ((Platform.keyStates & 0x10) != 0) {
                                if (Overlay.hasCommand(6)) {
                                    showMainCommand();
                                    commandFlag = 1;
                                    Overlay.removeCommand(6);
                                } else if (Overlay.hasCommand(114)) {
                                    showExtraCommand();
                                    commandFlag = 1;
                                    Overlay.removeCommand(114);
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
        switch (screenState) {
            case -1:
                setScreenState(0);
                break;
            case 0:
                if (splashDone()) {
                    setScreenState(1);
                }
                break;
            case 1:
                if (splashDone()) {
                    setScreenState(2);
                }
                break;
            case 2:
                if (splashDone()) {
                    if (languageIndex == -1) {
                        setScreenState(3);
                        break;
                    }
                    int index = 0;
                    pendingState = -3;
                    setScreenState(4);
                }
                break;
            case 3:
                updateMenu();
                if (pendingState == -3) {
                    setScreenState(4);
                }
                break;
            case 4:
                updateMenu();
                if (pendingState == -2) {
                    setScreenState(5);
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
                    int index = 0;
                    pendingState = -1;
                    setScreenState(6);
                }
                break;
            case 6:
                updateMenu();
                if (pendingState == 9) {
                    resumeGame = false;
                    startNewGame();
                }
                // Continue resumes a save if one exists. Otherwise it resets progress and starts a
                // new game.
                if (pendingState == 10) {
                    if (hasSavedGame()) {
                        resumeGame = true;
                        continueGame();
                        break;
                    }
                    resumeGame = false;
                    updateMenu();
                    resetProgress();
                    startNewGame();
                }
                break;
            case 7:
                if (!demoExpired) {
                    // the demo ends three minutes after it started
                    if (isDemo && System.currentTimeMillis() - demoStartTime > 180000 && !bannerActive) {
                        demoExpired = true;
                        Overlay.setActive(false);
                        Overlay.clear();
                        enableSound(false);
                        enableMusic(false);
                        dialogResult = 0;
                        showMessage(texts[607], 20, 15);
                        return;
                    }
                    switch (playScreen) {
                        case 0:
                            // The hint sound plays once after hintDelay runs out, then the delay
                            // is reset to 4000 for the next time.
                            if (hintPending && (hintDelay -= frameDelta) < 0) {
                                hintPending = false;
                                hintDelay = 4000;
                                playSound(7, -1);
                            }
                            // sceneAnim1 is advanced with no null check, so it must be set before
                            // this screen runs. The other scene animations are optional.
                            sceneTime1 = sceneAnim1.advance(sceneTime1, frameDelta);
                            if (sceneAnim2 != null) {
                                sceneTime2 = sceneAnim2.advance(sceneTime2, frameDelta);
                            }
                            if (sceneAnim3 != null) {
                                sceneTime3 = sceneAnim3.advance(sceneTime3, frameDelta);
                            }
                            if (sceneAnim4 != null) {
                                sceneTime4 = sceneAnim4.advance(sceneTime4, frameDelta);
                            }
                            if (sceneAnim5 != null) {
                                sceneTime5 = sceneAnim5.advance(sceneTime5, frameDelta);
                            }
                            if (sceneAnim6 != null) {
                                sceneTime6 = sceneAnim6.advance(sceneTime6, frameDelta);
                            }
                            if (sceneAnim7 != null) {
                                sceneTime7 = sceneAnim7.advance(sceneTime7, frameDelta);
                            }
                            if (sceneAnim8 != null) {
                                sceneTime8 = sceneAnim8.advance(sceneTime8, frameDelta);
                            }
                            if (sceneAnim9 != null) {
                                sceneTime9 = sceneAnim9.advance(sceneTime9, frameDelta);
                            }
                            Effects.update();
                            if (waitingForBanner) {
                                if (bannerFinished) {
                                    waitingForBanner = false;
                                }
                                if (isBossLevel(currentLevel) && !hintShown && !hintPending) {
                                    playSound(7, -1);
                                }
                            }
                            // Once the start transition ends, boss levels go to the fight screen
                            // and other levels go to exploration. Levels 15 and 22 set bossLevel
                            // to 1.
                            if (startPending) {
                                if (bannerFinished) {
                                    startPending = false;
                                }
                                if (transitionDone()) {
                                    setCursorMode(0);
                                    if (isBossLevel(currentLevel)) {
                                        if (currentLevel == 15 || currentLevel == 22) {
                                            bossLevel = 1;
                                        }
                                        setPlayScreen(4);
                                    } else {
                                        setPlayScreen(1);
                                    }
                                    notifyEvent(10, currentLevel);
                                }
                            }
                            if (!helpVisible) {
                                updateScroll();
                            }
                            break;
                        case 1:
                            updateExploration();
                            if (!helpVisible) {
                                updateScroll();
                            }
                            break;
                        case 3:
                            if (!helpVisible) {
                                if (!helpVisible && puzzleActive) {
                                    updateScroll();
                                }
                                if (puzzleMessage) {
                                    // Dialog result 5 or 2 closes the puzzle message. On puzzle 6
                                    // the first close opens a second message from
                                    // puzzleTextIds[6], centered in half the screen. Closing that
                                    // second one re-enables the puzzle.
                                    if (dialogResult == 5 || dialogResult == 2) {
                                        puzzleMessage = false;
                                        puzzleActive = true;
                                        setCursorMode(0);
                                        setSoftKeys(20, 9);
                                        if (secondMessage) {
                                            secondMessage = false;
                                            puzzleMessage = false;
                                            puzzleActive = false;
                                            if (puzzleIndex == 6) {
                                                puzzleActive = true;
                                                setCursorMode(0);
                                            }
                                            setSoftKeys(20, 9);
                                        } else if (puzzleIndex == 6) {
                                            int textId = puzzleTextIds[6];
                                            showMessageBox(texts[textId], screenWidth >> 3, screenHeight >> 2,
                                                    screenWidth - (screenWidth >> 2), screenHeight >> 1);
                                            puzzleActive = false;
                                            secondMessage = true;
                                            puzzleMessage = true;
                                        }
                                    }
                                } else if (puzzleIndex == 3) {
                                    if (cursorMode == 1) {
                                        pointerShown = true;
                                        setSoftKeys(0, 9);
                                    } else {
                                        pointerShown = false;
                                        setSoftKeys(5, 9);
                                    }
                                }
                                switch (puzzleIndex) {
                                    case 1:
                                        // check the entered code once it is complete, then wait a second
                                        if (enteredCount == enteredCode.length && codeCheckTime == 0L) {
                                            codeCorrect = true;
                                            for (int i = 0; i < enteredCode.length; i++) {
                                                if (enteredCode[i] != codeSequence[i]) {
                                                    codeCorrect = false;
                                                }
                                            }
                                            if (codeCorrect) {
                                                puzzleStates[puzzleIndex] = 2;
                                            }
                                            codeCheckTime = System.currentTimeMillis();
                                        }
                                        if (codeCheckTime > 0L && System.currentTimeMillis() - codeCheckTime > 1000L) {
                                            codeCheckTime = 0L;
                                            if (codeCorrect) {
                                                solvePuzzle();
                                                break;
                                            }
                                            enteredCount = 0;
                                        }
                                        break;
                                    case 2:
                                        updatePointer();
                                        // Dropping a piece releases it. The drag point is reset to
                                        // the piece center, so the next drag starts from where the
                                        // piece lies.
                                        if (dropPiece) {
                                            setSoftKeys(0, 9);
                                            dragX = pieceX[selectedPiece] + (pieceWidth[selectedPiece] >> 1);
                                            dragY = pieceY[selectedPiece] + (pieceHeight[selectedPiece] >> 1);
                                            setDragging(false);
                                            dropPiece = false;
                                            selectedPiece = -1;
                                            puzzleActive = true;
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
                                                        if (pieceAt(anchorX[row][col], anchorY[row][col]) != row) {
                                                            solved = 0;
                                                        }
                                                    }
                                                }
                                            }
                                            if (solved != 0) {
                                                solvePuzzle();
                                            }
                                        }
                                        // A held piece follows the pointer by the change since the
                                        // last frame. Nothing is moved or relaid when the pointer
                                        // has not moved.
                                        if (selectedPiece > -1) {
                                            setSoftKeys(3, 7);
                                            moveX = dragX - pointerX;
                                            moveY = dragY - pointerY;
                                            if (moveX == 0 && moveY == 0) {
                                                break;
                                            }
                                            dragX = pointerX;
                                            dragY = pointerY;
                                            pieceX[selectedPiece] += moveX;
                                            pieceY[selectedPiece] += moveY;
                                            layoutPieces();
                                            updatePieceAnchors(selectedPiece);
                                        }
                                        break;
                                    case 3:
                                        dialTimer -= frameDelta;
                                        // The dial only counts as solved at 12 hours and 9
                                        // minutes; any other reading marks the state as 3.
                                        if (dialHours == 12 && dialMinutes == 9) {
                                            puzzleStates[3] = 2;
                                            break;
                                        }
                                        puzzleStates[3] = 3;
                                        break;
                                    case 4:
                                        if (dialogOpen) {
                                            // Keypad dialog: result 1 resumes the game and result
                                            // 5 returns to the menu. Each result is cleared to 0
                                            // so it acts only once.
                                            if (dialogResult == 1) {
                                                dialogResult = 0;
                                                continueGame();
                                                dialogOpen = false;
                                            }
                                            if (dialogResult == 5) {
                                                dialogResult = 0;
                                                setScreenState(6);
                                                dialogOpen = false;
                                            }
                                        }
                                        break;
                                    case 6:
                                        if (overlayRequested) {
                                            Overlay.setActive(true);
                                            overlayRequested = false;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                        case 4:
                            if (!helpVisible) {
                                updateScroll();
                                updateExploration();
                                // Only enemy type 3 uses the jump animations, so its jump flag is
                                // cleared each frame before the state logic sets it again.
                                if (enemyType == 3) {
                                    jumping = false;
                                }
                                if (dialogOpen) {
                                    if (!helpVisible) {
                                        setSoftKeys(6, 13);
                                    }
                                    // Defeat dialog: result 1 resumes from the save and sets
                                    // resumeGame when one exists. Result 5 goes to the menu.
                                    if (dialogResult == 1) {
                                        dialogResult = 0;
                                        dialogOpen = false;
                                        setPlayScreen(1);
                                        setScreenState(6);
                                        if (savedGameExists) {
                                            resumeGame = true;
                                        }
                                        continueGame();
                                        inputReady = true;
                                    }
                                    if (dialogResult == 5) {
                                        dialogResult = 0;
                                        setScreenState(6);
                                        dialogOpen = false;
                                    }
                                } else if (introActive) {
                                    // the enemy blinks while it is introduced
                                    if ((introTime -= frameDelta) < 0) {
                                        introActive = false;
                                        inputReady = true;
                                    } else if (!(blinkToggle = !blinkToggle)) {
                                        if (++blinkCount % 2 == 0 && randomBit() == 1) {
                                            blinkVisible = true;
                                        } else {
                                            blinkVisible = false;
                                        }
                                    }
                                } else {
                                    updatePointer();
                                    // Enemy type 2 snaps to its current spot after a transition.
                                    // Unless it is dying, it idles and the rest of the frame is
                                    // skipped.
                                    if (!enemyDefeated && transitionDone() && enemyType == 2) {
                                        enemyX = spotX[GameMidlet.enemyPosition];
                                        enemyY = spotY[GameMidlet.enemyPosition];
                                        if (enemyState != stateDying()) {
                                            enemyState = stateIdle();
                                            break;
                                        }
                                    }
                                    if (paused) {
                                        // Pausing against enemy type 4 plays sound 8 once;
                                        // unpausing resumes the sounds.
                                        if (enemyType == 4 && !pauseSoundPlayed) {
                                            pauseSoundPlayed = true;
                                            playSound(8, 1);
                                        }
                                    } else {
                                        if (pauseSoundPlayed) {
                                            resumeSounds();
                                            pauseSoundPlayed = false;
                                        }
                                        phaseRemaining -= frameDelta;
                                        if (stunned) {
                                            boostTime = boostAnim.advance(boostTime, frameDelta);
                                            // While stunned, the bar shrinks in step with the time
                                            // left in the phase, clamped at 0. For example, with
                                            // barMax 100, 750 ms left of a 1500 ms phase gives 50.
                                            if ((barValue = barMax * phaseRemaining / phaseDurations[enemyType][phase]) < 0) {
                                                barValue = 0;
                                            }
                                        }
                                        // After the enemy is defeated and the transition is done,
                                        // the fight state is cleared and the screen leaves the
                                        // fight. enemyType is set to -1 before notifyEvent, so the
                                        // event receives -1.
                                        if (enemyDefeated) {
                                            if (transitionDone()) {
                                                gridActive = false;
                                                enemyType = -1;
                                                setPlayScreen(2);
                                                refreshEnemy();
                                                notifyEvent(13, enemyType);
                                            }
                                        } else {
                                            if (flashing && Animation.status(flashTime = flashAnim.advance(flashTime, frameDelta)) == 0) {
                                                flashing = false;
                                                enemyHit = false;
                                            }
                                            enemyAnimTimes[enemyState] = enemyAnims[enemyState].advance(enemyAnimTimes[enemyState], frameDelta);
                                            if (!stunned) {
                                                actionTimer -= frameDelta;
                                                attackTimer -= frameDelta;
                                            }
                                            // After a phase runs out, phaseTimer keeps counting
                                            // down. The attack window opens as it goes below zero
                                            // and closes once the phase ends. The end comes when
                                            // phaseTimer drops below -(duration >> 2), since unary
                                            // minus binds tighter than shift. For example, for a
                                            // 1500 ms phase that is below -375.
                                            if (phase > -1 && phaseRemaining <= 0) {
                                                if ((phaseTimer -= frameDelta) < -phaseDurations[enemyType][phase] >> 2) {
                                                    attackWindow = false;
                                                    endPhase(true);
                                                } else if (phaseTimer >= -phaseDurations[enemyType][phase] && phaseTimer <= 0) {
                                                    attackWindow = true;
                                                }
                                            }
                                            if (enemyState != stateIdle()) {
                                                // An attack lands unless the enemy is dodging.
                                                // Damage by type: 1 deals 5; 2 deals 10; 3 deals 10,
                                                // or 20 when strong; 4 deals 15, or 25 when strong.
                                                // A strong attack is used once and then cleared.
                                                if (enemyState == stateAttack() && !dodging) {
                                                    // the attack lands: the player loses health by enemy type
                                                    onPlayerHit();
                                                    enemyState = stateIdle();
                                                    int currentHealth = health;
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
                                                    setHealth(currentHealth - damage);
                                                    if (flashOnHit) {
                                                        flashTimer = 2000;
                                                        setPlayerPose(2);
                                                    }
                                                    hitFlag = 1;
                                                    attackTimer = attackDelays[enemyType];
                                                    // Health at or below zero ends the game at once,
                                                    // skipping the enemy movement for this frame.
                                                    if (health <= 0) {
                                                        gameOver();
                                                        break;
                                                    }
                                                } else if (enemyState == stateDying()) {
                                                    // A dying enemy finishes once actionTimer runs out,
                                                    // and the level is marked cleared. A level whose
                                                    // table entry is type 4 in the current world returns
                                                    // to the start screen; all others finish the level.
                                                    if (actionTimer < 0) {
                                                        int slot = levelIndex;
                                                        levelCleared[slot] = true;
                                                        if (LevelTable.levels[levelIndex][0] == 4 && LevelTable.levels[levelIndex][1] == currentWorld) {
                                                            setPlayScreen(0);
                                                            refreshEnemy();
                                                            notifyEvent(13, 4);
                                                            enemyDefeated = true;
                                                            stunned = false;
                                                            itemPending = false;
                                                            break;
                                                        }
                                                        finishLevel();
                                                        enemyDefeated = true;
                                                        stunned = false;
                                                        itemPending = false;
                                                        break;
                                                    }
                                                } else if (enemyState != stateWindup() && enemyState != stateStrongWindup()) {
                                                    if (enemyState == stateRecover() && Animation.status(enemyAnimTimes[enemyState]) == 0) {
                                                        enemyState = stateIdle();
                                                        enemyAnimTimes[enemyState] = enemyAnims[enemyState].start(0);
                                                    }
                                                } else if (enemyType == 3) {
                                                    jumping = true;
                                                    if (enemyState == stateStrongWindup() && jumping) {
                                                        jumpTime = jumpAnims[0].advance(jumpTime, frameDelta);
                                                    } else {
                                                        jumpTime = jumpAnims[1].advance(jumpTime, frameDelta);
                                                    }
                                                    if (Animation.status(jumpTime) == 0) {
                                                        jumping = false;
                                                        enemyState = stateAttack();
                                                        dodging = false;
                                                        jumpTime = 1;
                                                    }
                                                } else if (Animation.status(enemyAnimTimes[enemyState]) == 0) {
                                                    enemyState = stateAttack();
                                                    enemyAnimTimes[enemyState] = enemyAnims[enemyState].start(0);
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
                                                        if (actionTimer < 0) {
                                                            if (randomBit() == 1) {
                                                                moveDirection = -moveDirection;
                                                                playSound(6, 1);
                                                            }
                                                            actionTimer = 3000;
                                                        }
                                                        int step = 0;
                                                        if (enemyState == stateIdle() && (animFrame = Animation.frame(enemyAnimTimes[enemyState])) != lastAnimFrame) {
                                                            switch (animFrame) {
                                                                case 1:
                                                                    step = 6;
                                                                    break;
                                                                case 2:
                                                                    step = 4;
                                                                    break;
                                                                default:
                                                                    break;
                                                            }
                                                            lastAnimFrame = animFrame;
                                                        }
                                                        enemyX += step * moveDirection;
                                                        // A random bit decides whether a windup starts when
                                                        // the attack timer runs out. The timer resets either
                                                        // way.
                                                        if (attackTimer < 0 && !stunned && !attackWindow) {
                                                            if (randomBit() == 1) {
                                                                enemyState = stateWindup();
                                                                enemyAnimTimes[enemyState] = enemyAnims[enemyState].start(0);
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
                                                        // stunned or while flashing; actionTimer is held at
                                                        // 0 until then. At spot 3 it also stays until it has
                                                        // summoned 3 times.
                                                        if ((enemyState == stateWindup() || enemyState == stateStrongWindup() || enemyState == stateAttack()
                                                                || enemyState == stateRecover() || stunned || flashing) && actionTimer < 0) {
                                                            actionTimer = 0;
                                                        }
                                                        if (GameMidlet.enemyPosition == 3 && actionTimer < 0 && summonCount < 3) {
                                                            actionTimer = 0;
                                                        }
                                                        if (actionTimer < 0) {
                                                            playSound(6, 1);
                                                            // move to another spot, chosen at random
                                                            int previousPosition = GameMidlet.enemyPosition;
                                                            // Reroll until the spot changes. A roll in (0,30)
                                                            // gives spot 1, (30,60) spot 2, and (60,100) spot 3.
                                                            // Rolls of exactly 0, 30, 60 or 100 match no range,
                                                            // so they leave the spot as it was and reroll. Spot
                                                            // 3 is never taken straight from spot 0.
                                                            while (previousPosition == GameMidlet.enemyPosition) {
                                                                int roll;
                                                                if ((roll = randomRange(0, 100)) > 0 && roll < chanceThresholds[1]) {
                                                                    GameMidlet.enemyPosition = 1;
                                                                }
                                                                if (roll > chanceThresholds[1] && roll < chanceThresholds[2]) {
                                                                    GameMidlet.enemyPosition = 2;
                                                                }
                                                                if (roll > chanceThresholds[2] && roll < chanceThresholds[3]) {
                                                                    GameMidlet.enemyPosition = 3;
                                                                }
                                                                if (GameMidlet.enemyPosition == 3 && previousPosition == 0) {
                                                                    GameMidlet.enemyPosition = previousPosition;
                                                                }
                                                            }
                                                            // Arriving at spot 3 lets a summon start at once and
                                                            // resets the summon count.
                                                            if (GameMidlet.enemyPosition == 3) {
                                                                attackTimer = 0;
                                                                summonCount = 0;
                                                            }
                                                            actionTimer = 4000;
                                                            spawnEffect();
                                                            bannerHold = true;
                                                            bannerHoldTime = 2000;
                                                            enemyMoved = true;
                                                            flashing = false;
                                                            refreshEnemy();
                                                        }
                                                        if (attackTimer < 0 && !stunned && !attackWindow && GameMidlet.enemyPosition == 3) {
                                                            summonCount++;
                                                            enemyState = stateWindup();
                                                            enemyAnimTimes[enemyState] = enemyAnims[enemyState].start(0);
                                                            attackTimer = attackDelays[enemyType];
                                                        }
                                                    }
                                                    break;
                                                case 3:
                                                    if (enemyHealth > 0) {
                                                        if ((enemyState == stateIdle() || enemyState == stateRoam()) && attackTimer < 0 && !stunned && !attackWindow) {
                                                            // Type 3 in idle or roam has a 45% chance to wind up
                                                            // a dodging attack. Otherwise a second roll sends it
                                                            // to hover about 80% of the time, with a 2500 ms
                                                            // strong attack fuse, and to roam the rest.
                                                            if (randomRange(0, 100) < 45) {
                                                                dodging = true;
                                                                enemyState = stateWindup();
                                                                enemyAnimTimes[enemyState] = enemyAnims[enemyState].start(0);
                                                                attackTimer = attackDelays[enemyType];
                                                            } else if (randomRange(0, 100) < 80) {
                                                                enemyState = stateHover();
                                                                attackTimer = 2500;
                                                            } else {
                                                                enemyState = stateRoam();
                                                                attackTimer = attackDelays[enemyType];
                                                            }
                                                        }
                                                        if (enemyState == stateHover()) {
                                                            // Hitting a hovering enemy cancels its strong
                                                            // attack.
                                                            if (enemyHit) {
                                                                enemyState = stateIdle();
                                                                attackTimer = attackDelays[enemyType];
                                                            }
                                                            if (attackTimer < 0 && !stunned && !attackWindow) {
                                                                strongAttack = true;
                                                                enemyState = stateStrongWindup();
                                                                enemyAnimTimes[enemyState] = enemyAnims[enemyState].start(0);
                                                                attackTimer = attackDelays[enemyType];
                                                            }
                                                        }
                                                        if (enemyState == stateRoam() && attackTimer < 0 && randomRange(0, 30) == 0 && !stunned && !attackWindow) {
                                                            enemyState = stateIdle();
                                                            attackTimer = attackDelays[enemyType];
                                                        }
                                                        // Type 3 position comes from perchX and perchY
                                                        // indexed by state, so every state value it uses
                                                        // must be below 6.
                                                        enemyX = perchX[enemyState];
                                                        enemyY = perchY[enemyState];
                                                    }
                                                    break;
                                                case 4:
                                                    if (enemyHealth > 0) {
                                                        if ((enemyState == stateWindup() || enemyState == stateStrongWindup() || enemyState == stateAttack()
                                                                || enemyState == stateRecover() || stunned || flashing) && actionTimer < 0) {
                                                            actionTimer = 0;
                                                        }
                                                        if (actionTimer < 0) {
                                                            int previousPosition = GameMidlet.enemyPosition;
                                                            // Type 4 rerolls its spot until it changes: (0,20)
                                                            // gives spot 0, [20,50) spot 2 with a strong attack,
                                                            // [50,80) spot 3, and [80,100] spot 1. A roll of 0
                                                            // matches nothing and rerolls. strongAttack is
                                                            // cleared at each try, so it is set only if spot 2
                                                            // is the one kept.
                                                            while (previousPosition == GameMidlet.enemyPosition) {
                                                                strongAttack = false;
                                                                int roll;
                                                                if ((roll = randomRange(0, 100)) > 0 && roll < 20) {
                                                                    GameMidlet.enemyPosition = 0;
                                                                    continue;
                                                                }
                                                                if (roll > 0 && roll < 50) {
                                                                    strongAttack = true;
                                                                    GameMidlet.enemyPosition = 2;
                                                                    continue;
                                                                }
                                                                if (roll > 0 && roll < 80) {
                                                                    GameMidlet.enemyPosition = 3;
                                                                    continue;
                                                                }
                                                                if (roll > 0 && roll <= 100) {
                                                                    GameMidlet.enemyPosition = 1;
                                                                }
                                                            }
                                                            actionTimer = attackDelays[enemyType];
                                                            flashing = false;
                                                            refreshEnemy();
                                                        }
                                                        if (attackTimer < 0 && !stunned && !attackWindow) {
                                                            enemyState = stateWindup();
                                                            enemyAnimTimes[enemyState] = enemyAnims[enemyState].start(0);
                                                            attackTimer = attackDelays[enemyType];
                                                        }
                                                        // Type 4 position is taken from per-state offsets
                                                        // indexed by enemyState, so the state must be below
                                                        // 16.
                                                        enemyX = stateOffsetX[enemyState];
                                                        enemyY = stateOffsetY[enemyState];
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
                // State 7 returns here, so the banner, item and vibration updates below only run
                // while outside play.
                return;
            default:
                break;
        }
        // Banner and overlay animations advance only when help is hidden and one of them is both
        // active and ready.
        if (!helpVisible && (bannerActive || overlayActive) && (bannerReady || overlayReady)) {
            if (bannerActive) {
                bannerTime = bannerAnim.advance(bannerTime, frameDelta);
                // Banner phases run 1 to 2 to 3 to 0, one step per frame. Phase 0 clears
                // bannerActive and sets bannerFinished, which the play screens poll before they go
                // on.
                switch (bannerPhase) {
                    case 0:
                        bannerActive = false;
                        bannerFinished = true;
                        break;
                    case 1:
                        bannerPhase = 2;
                        break;
                    case 2:
                        // Phase 2 holds the banner for bannerHoldTime milliseconds when bannerHold
                        // is set. The boss that changes spots sets a hold of 2000.
                        if (bannerHold && bannerHoldTime > 0) {
                            bannerHoldTime -= frameDelta;
                            break;
                        }
                        bannerPhase = 3;
                        break;
                    case 3:
                        bannerPhase = 0;
                        break;
                    default:
                        break;
                }
            }
            if (overlayActive && Animation.status(overlayTime = overlayAnim.advance(overlayTime, frameDelta)) == 0) {
                overlayActive = false;
            }
        }
        // A queued item is used only after itemDelay has counted below zero, and only if its count
        // is not negative.
        if (itemPending && (itemDelay -= frameDelta) < 0) {
            itemPending = false;
            int item = selectedItem;
            if (itemCounts[item] >= 0) {
                useItem(selectedItem);
            }
        }
        // vibration patterns
        if (Settings.vibration && vibratePattern != -1) {
            if (vibrateTimer >= 0) {
                vibrateTimer -= frameDelta;
            }
            if (vibrateDuration >= 0) {
                vibrateDuration -= frameDelta;
            }
            switch (vibratePattern) {
                // Pattern 0 is one 500 ms pulse, done once its 500 ms timer has run out.
                case 0:
                    if (vibrateStep == 0) {
                        Platform.vibrate(500);
                        vibrateTimer = 500;
                        vibrateStep++;
                    }
                    if (vibrateTimer < 0) {
                        break;
                    }
                    return;
                case 1:
                    // Pattern 1 gives three 100 ms pulses on even steps 0, 2 and 4, with 500 ms
                    // gaps on steps 1 and 3. Step 5 ends it.
                    if (vibrateTimer < 0) {
                        // On this branch the step is odd. Steps 1 and 3 set a 500 ms gap and
                        // advance to the next pulse; only step 5 falls through to end the pattern.
                        if (vibrateStep != 0 && vibrateStep != 2 && vibrateStep != 4) {
                            if (vibrateStep == 1 || vibrateStep == 3) {
                                vibrateTimer = 500;
                                vibrateStep++;
                            }
                            if (vibrateStep == 5) {
                                break;
                            }
                            return;
                        }
                        Platform.vibrate(100);
                        vibrateTimer = 100;
                        vibrateStep++;
                        return;
                    }
                    return;
                case 2:
                    // Pattern 2 is one 2000 ms pulse.
                    if (vibrateStep == 0) {
                        Platform.vibrate(2000);
                        vibrateTimer = 2000;
                        vibrateStep++;
                    }
                    if (vibrateTimer < 0) {
                        break;
                    }
                    return;
                case 3:
                    // Pattern 3 loops 100 ms on, 100 ms off, 200 ms on, 500 ms off until
                    // vibrateDuration reaches zero. Step 4 resets to step 0 and starts the next
                    // cycle.
                    if (vibrateDuration > 0) {
                        if (vibrateTimer < 0) {
                            switch (vibrateStep) {
                                case 0:
                                    Platform.vibrate(100);
                                    vibrateTimer = 100;
                                    vibrateStep++;
                                    return;
                                case 1:
                                    vibrateTimer = 100;
                                    vibrateStep++;
                                    return;
                                case 2:
                                    Platform.vibrate(200);
                                    vibrateTimer = 200;
                                    vibrateStep++;
                                    return;
                                case 3:
                                    vibrateTimer = 500;
                                    vibrateStep++;
                                    return;
                                case 4:
                                    vibrateStep = 0;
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
            vibratePattern = -1;
        }
    }
}
