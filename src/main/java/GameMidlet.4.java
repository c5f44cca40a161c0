// Main midlet of the game. This part holds the per-frame update: input handling for each
// screen, the splash and menu flow, the exploration and puzzle screens, the boss fights,
// the banner animations and the vibration patterns.
public final class GameMidlet extends GameBase {
    private static int gameState = -1;
    private static int gameStage = -1;
    private static int pendingState = -4;
    private static boolean isSupportVibration = false;
    private static boolean gridActive = false;
    private static int menuSelection;
    private static int menuTop;
    private static int languageIndex = -1;
    private static boolean noticeStatus = false;
    private static int delayTimer2;
    private static boolean inputLocked = false;
    private static boolean isDemo;
    private static long frameStartTime;
    private static boolean lastFoldBoolean;
    private static int currentLevel = -1;
    private static Sprite firstLayerSprite;
    private static int firstLayerFrame;
    private static Sprite secondLayerSprite;
    private static int secondLayerFrame;
    private static FrameSet thirdLayerFrames;
    private static Sprite thirdLayerSprite;
    private static int thirdLayerFrame;
    private static Sprite fourthLayerSprite;
    private static int fourthLayerFrame;
    private static Sprite fifthLayerSprite;
    private static int fifthLayerFrame;
    private static FrameSet sixthLayerFrames;
    private static Sprite sixthLayerSprite;
    private static int sixthLayerFrame;
    private static Sprite seventhLayerSprite;
    private static int seventhLayerFrame;
    private static Sprite eighthLayerSprite;
    private static int eighthLayerFrame;
    private static Sprite ninthLayerSprite;
    private static int ninthLayerFrame;
    private static boolean screenDirty;
    private static boolean keyLocked;
    private static boolean inGame = false;
    private static int autoSaveDelay = 4000;
    private static boolean eventMusicStarted = false;
    private static boolean[] cellCleared;
    private static boolean[] levelUnlocked;
    private static int currentWorld;
    private static int worldCount;
    private static int levelCount;
    private static int ammoLeft;
    private static int[] counters = new int[3];
    private static int[] itemTimers = new int[3];
    private static int activeSlot;
    private static int statusY;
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
    private static Sprite effectAnim;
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
    private static boolean gameOverWin;
    private static boolean gameOverLose;
    private static int menuCount;
    private static int screenMode;
    private static int hintIndex;
    private static int dragX;
    private static int dragY;
    private static boolean inputReady = true;
    private static Sprite bgSprite3;
    private static int dropOffset;
    private static int hitFlag;
    private static int commandFlag;
    private static boolean redrawRequested = false;
    /**
     * Phase durations in ms, indexed [focusType][phase]. Row 0 is zero, so type 0 must never reach
     * the divisions that use it.
     */
    private static int[][] rewardTable = {{0, 0, 0}, {1000, 1500, 1500}, {1000, 1500, 1500}, {1000, 1000, 1000},
            {1000, 1000, 1000}};
    /**
     * Delay in ms between attacks, indexed by focusType.
     */
    private static int[] attackDelays = {0, 2000, 1500, 2000, 3000};
    /**
     * Cumulative roll bounds for the spot of enemy type 2, on a 0..100 roll.
     */
    private static int[] chanceThresholds = {0, 30, 60, 100};
    private static int focusType = -1;
    private static Sprite[] unitSprites = new Sprite[16];
    private static int[] spriteTimers = new int[16];
    private static Sprite[] bossAnimators = new Sprite[16];
    private static int bossTimer;
    private static Sprite baseSprite;
    private static int assetsLoaded;
    private static boolean bonusActive = false;
    private static boolean hasTarget;
    private static int enemyX;
    private static int enemyY;
    private static int enemyOffsetX;
    private static int activeCount;
    private static boolean enemyDefeated;
    private static boolean isSelecting = false;
    private static int difficulty;
    private static boolean boostActive = false;
    private static int barMax;
    private static int barValue;
    private static int activeUnit;
    private static int sceneTimer;
    private static int attackTimer;
    private static int comboCount2 = 0;
    private static int comboTimer;
    private static int moveDirection = 1;
    private static int walkFrame = 0;
    private static int lastAnimFrame = 0;
    private static int currentBranch = -1;
    private static boolean isActive = false;
    private static boolean blinkPhase = false;
    private static boolean blinkOn2 = false;
    private static int blinkCount = 0;
    private static int introTime;
    private static boolean sceneEnded = false;
    private static boolean enemyKilled = false;
    private static int cooldownTime;
    private static boolean enemyEscaped = false;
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
    private static int[] cooldowns = {0, 0, 0, 0, 0, 0, 0};
    private static int[] animStepCounts = {4, 2, 6, 4, 6, 3};
    private static int[] menuTextIds2 = {416, 417, 418, 419, 420, 421, 422};
    public static int appVersion = -1;
    private static boolean dragging;
    public static boolean musicOn;
    private static boolean secondMessage = false;
    /**
     * Sized to match animStepCounts, so a complete entry is always exactly as long as the code.
     */
    private static int[] activeColumns = new int[GameMidlet.animStepCounts.length];
    private static int animPhase2 = 0;
    private static boolean animDone;
    private static long lastFrameMillis;
    private static int[] slotX = new int[3];
    private static int[] slotY = new int[3];
    private static int[] slotFrame = new int[3];
    private static int[] slotFlips = new int[3];
    private static int[] slotHeight = new int[3];
    private static int[][] anchorX = new int[3][2];
    private static int[][] anchorY = new int[3][2];
    private static int selectedSlot;
    private static int moveX;
    private static int moveY;
    private static int comboStep = 0;
    private static boolean dropPiece;
    private static boolean pointerShown;
    private static int bannerHoldTime;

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
                        if (helpScroll == 5) {
                            helpScroll = 0;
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
                    // In-game input, chosen by gameStage: 0 is the level start, 1 is exploration,
                    // 3 is a puzzle, 4 is a boss fight. Help, pause, intro and overlay each take
                    // all input ahead of gameplay keys, in that order.
                    switch (gameStage) {
                        case 0:
                            // Bit 2 starts the action only when no help, pause, overlay or intro
                            // is up, screenMode is 0 and the grid is inactive.
                            if (!aboutVisible && !isInfoShown && !Device.isOverlayOpen() && !bannerVisible && screenMode == 0
                                    && (GameCanvas.heldKeys & 2) != 0 && !gridActive) {
                                finishLevel();
                                resetView();
                                break;
                            }
                            if (aboutVisible) {
                                handleMenuInput();
                                break;
                            }
                            if (isInfoShown) {
                                advanceText();
                                break;
                            }
                            if (bannerVisible) {
                                handleMapInput();
                                break;
                            }
                            if (Device.isOverlayOpen()) {
                                Device.update();
                                break;
                            }
                            // Bit 0x10 shows one pending command, command 6 ahead of 114, and
                            // removes it so it shows only once.
                            if ((GameCanvas.heldKeys & 0x10) != 0) {
                                if (Device.hasItem(6)) {
                                    showMainCommand();
                                    commandFlag = 1;
                                    Device.removeCommand(6);
                                } else if (Device.hasItem(114)) {
                                    showExtraCommand();
                                    commandFlag = 1;
                                    Device.removeCommand(114);
                                }
                            }
                            pollKeys();
                            break;
                        case 1:
                            if (aboutVisible) {
                                handleMenuInput();
                                break;
                            }
                            if (isInfoShown) {
                                advanceText();
                                break;
                            }
                            if (bannerVisible) {
                                handleMapInput();
                                break;
                            }
                            if (Device.isOverlayOpen()) {
                                Device.update();
                                break;
                            }
                            // Bit 2 toggles movement controls unless screenMode is 2. The break
                            // skips the movement checks for this frame, so the same press never
                            // both toggles and moves.
                            if (screenMode != 2 && (GameCanvas.heldKeys & 2) != 0) {
                                isSupportVibration = !isSupportVibration;
                                redrawRequested = true;
                                if (isSupportVibration) {
                                    setSelection(20, 11);
                                    setViewMode(0);
                                }
                                break;
                            }
                            if ((GameCanvas.heldKeys & 0x10) != 0) {
                                if (Device.hasItem(6)) {
                                    showMainCommand();
                                    commandFlag = 1;
                                    Device.removeCommand(6);
                                } else if (Device.hasItem(114)) {
                                    showExtraCommand();
                                    commandFlag = 1;
                                    Device.removeCommand(114);
                                }
                            }
                            pollKeys();
                            if (isSupportVibration) {
                                // Each direction takes either of two key bits. Forward also needs
                                // canMoveForward.
                                if (((GameCanvas.heldKeys & 8) != 0 || (GameCanvas.heldKeys & 0x8000) != 0) && canMoveForward) {
                                    moveOneStep();
                                    redrawRequested = true;
                                }
                                if ((GameCanvas.heldKeys & 0x200) != 0 || (GameCanvas.heldKeys & 0x10000) != 0) {
                                    queueOppositeMove();
                                    redrawRequested = true;
                                }
                                if ((GameCanvas.heldKeys & 0x20) != 0 || (GameCanvas.heldKeys & 0x2000) != 0) {
                                    queueTurnLeft();
                                    redrawRequested = true;
                                }
                                if ((GameCanvas.heldKeys & 0x80) != 0 || (GameCanvas.heldKeys & 0x4000) != 0) {
                                    queueTurnRight();
                                    redrawRequested = true;
                                }
                            }
                            break;
                        case 3:
                            if (aboutVisible) {
                                handleMenuInput();
                                break;
                            }
                            if (Device.isOverlayOpen()) {
                                Device.update();
                                break;
                            }
                            // Puzzle keys apply only while neither the dialog nor the second
                            // message is open. Otherwise input goes to the dialog.
                            if (!sceneEnded && !secondMessage) {
                                // keypad puzzle: number keys enter digits
                                if ((GameCanvas.heldKeys & 4) != 0 && appVersion == 4) {
                                    pendingDigit = 1;
                                }
                                if ((GameCanvas.heldKeys & 8) != 0 && appVersion == 4) {
                                    pendingDigit = 2;
                                }
                                if ((GameCanvas.heldKeys & 0x10) != 0 && appVersion == 4) {
                                    pendingDigit = 3;
                                }
                                if ((GameCanvas.heldKeys & 0x20) != 0 && appVersion == 4) {
                                    pendingDigit = 4;
                                }
                                if ((GameCanvas.heldKeys & 0x80) != 0 && appVersion == 4) {
                                    pendingDigit = 6;
                                }
                                if ((GameCanvas.heldKeys & 0x100) != 0 && appVersion == 4) {
                                    pendingDigit = 7;
                                }
                                if ((GameCanvas.heldKeys & 0x200) != 0 && appVersion == 4) {
                                    pendingDigit = 8;
                                }
                                if ((GameCanvas.heldKeys & 0x400) != 0 && appVersion == 4) {
                                    pendingDigit = 9;
                                }
                                if ((GameCanvas.heldKeys & 2) != 0 && appVersion == 4) {
                                    pendingDigit = 0;
                                }
                                // Bits 0x20000 and 0x40 act as the select key. On the keypad only
                                // 0x40 enters 5, so bit 0x20000 never types a digit.
                                if ((GameCanvas.heldKeys & 0x20000) != 0 || (GameCanvas.heldKeys & 0x40) != 0) {
                                    if (appVersion == 2 && selectedSlot > -1) {
                                        dropPiece = true;
                                    }
                                    if (appVersion == 4 && (GameCanvas.heldKeys & 0x20000) == 0) {
                                        pendingDigit = 5;
                                    }
                                    if (appVersion == 5 && hintIndex == 1) {
                                        isActionPending = true;
                                        helpVisible2 = true;
                                    }
                                    if (appVersion == 6) {
                                        // Hotspots 68 to 71 ask for the overlay on puzzle 6 unless
                                        // the puzzle message is up.
                                        switch (hitTarget) {
                                            case 68:
                                            case 69:
                                            case 70:
                                            case 71:
                                                if (!musicOn) {
                                                    soundMuted = true;
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                                // Bit 0x80000 on the keypad submits the code once it is complete.
                                // Before that it sends command 5 instead.
                                if ((GameCanvas.heldKeys & 0x80000) != 0) {
                                    if (appVersion == 2 && selectedSlot > -1) {
                                        dropPiece = true;
                                    }
                                    if (appVersion == 4) {
                                        if (inventoryDirty) {
                                            changeSubState(0);
                                            abortScreen();
                                        } else {
                                            enemyTimer = 5;
                                        }
                                    }
                                }
                                // Bit 0x40000 rotates a piece on puzzle 2. On puzzle 3 it checks
                                // the dial: state 2 solves and any other state fails, and this
                                // check runs only when no message or pointer is shown.
                                if ((GameCanvas.heldKeys & 0x40000) != 0) {
                                    if (appVersion == 2 && selectedSlot > -1) {
                                        // rotate the selected piece by a quarter turn
                                        slotFrame[selectedSlot]++;
                                        if (slotFrame[selectedSlot] > 3) {
                                            slotFrame[selectedSlot] = 0;
                                        }
                                        int swap = slotHeight[selectedSlot];
                                        slotHeight[selectedSlot] = slotFlips[selectedSlot];
                                        slotFlips[selectedSlot] = swap;
                                        clampPanel();
                                        layoutSlotAnchors(selectedSlot);
                                    }
                                    if (appVersion == 4 && !inventoryDirty) {
                                        enemyTimer = 4;
                                    }
                                    if (!musicOn && appVersion == 3 && !pointerShown) {
                                        if (cooldowns[appVersion] == 2) {
                                            finishScreen();
                                        } else {
                                            abortScreen();
                                        }
                                    }
                                    if (appVersion == 6) {
                                        if (flagA) {
                                            enemyTimer = 4;
                                        } else if (hintIndex == 1) {
                                            soundMuted = true;
                                        }
                                    }
                                    if (appVersion == 5 && hintIndex == 1) {
                                        isActionPending = true;
                                        helpVisible2 = true;
                                    }
                                }
                            } else {
                                handleInput();
                            }
                            pollKeys();
                            break;
                        case 4:
                            if (aboutVisible) {
                                handleMenuInput();
                                break;
                            }
                            if (isInfoShown) {
                                advanceText();
                                break;
                            }
                            if (Device.isOverlayOpen()) {
                                Device.update();
                                break;
                            }
                            // In a boss fight the dialog takes the keys while it is open, but the
                            // command key check below still runs.
                            if (sceneEnded) {
                                handleInput();
                            } else {
                                pollKeys();
                            }
                            if ((GameCanvas.heldKeys & 0x10) != 0) {
                                if (Device.hasItem(6)) {
                                    showMainCommand();
                                    commandFlag = 1;
                                    Device.removeCommand(6);
                                } else if (Device.hasItem(114)) {
                                    showExtraCommand();
                                    commandFlag = 1;
                                    Device.removeCommand(114);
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
                    int index = 0;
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
                    int index = 0;
                    pendingState = -1;
                    setState(6);
                }
                break;
            case 6:
                handleKeyEvent();
                if (pendingState == 9) {
                    noticeStatus = false;
                    resetState();
                }
                // Continue resumes a save if one exists. Otherwise it resets progress and starts a
                // new game.
                if (pendingState == 10) {
                    if (hasSaveData()) {
                        noticeStatus = true;
                        loadGame();
                        break;
                    }
                    noticeStatus = false;
                    handleKeyEvent();
                    resetProgress();
                    resetState();
                }
                break;
            case 7:
                if (!lastFoldBoolean) {
                    // the demo ends three minutes after it started
                    if (isDemo && System.currentTimeMillis() - frameStartTime > 180000 && !bgDirty) {
                        lastFoldBoolean = true;
                        Device.setActive(false);
                        Device.clear();
                        enableSound(false);
                        enableMusic(false);
                        helpScroll = 0;
                        showDialog(stringTable[607], 20, 15);
                        return;
                    }
                    switch (gameStage) {
                        case 0:
                            // The hint sound plays once after autoSaveDelay runs out, then the delay
                            // is reset to 4000 for the next time.
                            if (inGame && (autoSaveDelay -= frameDelta) < 0) {
                                inGame = false;
                                autoSaveDelay = 4000;
                                bindKey(7, -1);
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
                            if (screenDirty) {
                                if (autoExitEnabled) {
                                    screenDirty = false;
                                }
                                if (isLevelPlayable(currentLevel) && !eventMusicStarted && !inGame) {
                                    bindKey(7, -1);
                                    eventMusicStarted = true;
                                }
                            }
                            // Once the start transition ends, boss levels go to the fight screen
                            // and other levels go to exploration. Levels 15 and 22 set bossLevel
                            // to 1.
                            if (keyLocked) {
                                if (autoExitEnabled) {
                                    keyLocked = false;
                                }
                                if (isMode2()) {
                                    setViewMode(0);
                                    if (isLevelPlayable(currentLevel)) {
                                        if (currentLevel == 15 || currentLevel == 22) {
                                            bossLevel = 1;
                                        }
                                        changeSubState(4);
                                    } else {
                                        changeSubState(1);
                                    }
                                    tryUnlockTile(10, currentLevel);
                                    eventMusicStarted = false;
                                }
                            }
                            if (!aboutVisible) {
                                updateView();
                            }
                            break;
                        case 1:
                            updateGameState();
                            if (!aboutVisible) {
                                updateView();
                            }
                            break;
                        case 3:
                            if (!aboutVisible) {
                                if (!aboutVisible && dragging) {
                                    updateView();
                                }
                                if (musicOn) {
                                    // Dialog result 5 or 2 closes the puzzle message. On puzzle 6
                                    // the first close opens a second message from
                                    // menuTextIds2[6], centered in half the screen. Closing that
                                    // second one re-enables the puzzle.
                                    if (helpScroll == 5 || helpScroll == 2) {
                                        musicOn = false;
                                        dragging = true;
                                        setViewMode(0);
                                        setSelection(20, 9);
                                        if (secondMessage) {
                                            secondMessage = false;
                                            musicOn = false;
                                            dragging = false;
                                            if (appVersion == 6) {
                                                dragging = true;
                                                setViewMode(0);
                                            }
                                            setSelection(20, 9);
                                        } else if (appVersion == 6) {
                                            int textId = menuTextIds2[6];
                                            showPanel(stringTable[textId], screenWidth >> 3, screenHeight >> 2,
                                                    screenWidth - (screenWidth >> 2), screenHeight >> 1);
                                            dragging = false;
                                            secondMessage = true;
                                            musicOn = true;
                                        }
                                    }
                                } else if (appVersion == 3) {
                                    if (hintIndex == 1) {
                                        pointerShown = true;
                                        setSelection(0, 9);
                                    } else {
                                        pointerShown = false;
                                        setSelection(5, 9);
                                    }
                                }
                                switch (appVersion) {
                                    case 1:
                                        // check the entered code once it is complete, then wait a second
                                        if (animPhase2 == activeColumns.length && lastFrameMillis == 0L) {
                                            animDone = true;
                                            for (int i = 0; i < activeColumns.length; i++) {
                                                if (activeColumns[i] != animStepCounts[i]) {
                                                    animDone = false;
                                                }
                                            }
                                            if (animDone) {
                                                cooldowns[appVersion] = 2;
                                            }
                                            lastFrameMillis = System.currentTimeMillis();
                                        }
                                        if (lastFrameMillis > 0L && System.currentTimeMillis() - lastFrameMillis > 1000L) {
                                            lastFrameMillis = 0L;
                                            if (animDone) {
                                                finishScreen();
                                                break;
                                            }
                                            animPhase2 = 0;
                                        }
                                        break;
                                    case 2:
                                        clampCursor();
                                        // Dropping a piece releases it. The drag point is reset to
                                        // the piece center, so the next drag starts from where the
                                        // piece lies.
                                        if (dropPiece) {
                                            setSelection(0, 9);
                                            dragX = slotX[selectedSlot] + (slotHeight[selectedSlot] >> 1);
                                            dragY = slotY[selectedSlot] + (slotFlips[selectedSlot] >> 1);
                                            setBusy(false);
                                            dropPiece = false;
                                            selectedSlot = -1;
                                            dragging = true;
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
                                                finishScreen();
                                            }
                                        }
                                        // A held piece follows the pointer by the change since the
                                        // last frame. Nothing is moved or relaid when the pointer
                                        // has not moved.
                                        if (selectedSlot > -1) {
                                            setSelection(3, 7);
                                            moveX = aimX - dragX;
                                            moveY = aimY - dragY;
                                            if (moveX == 0 && moveY == 0) {
                                                break;
                                            }
                                            dragX = aimX;
                                            dragY = aimY;
                                            slotX[selectedSlot] += moveX;
                                            slotY[selectedSlot] += moveY;
                                            clampPanel();
                                            layoutSlotAnchors(selectedSlot);
                                        }
                                        break;
                                    case 3:
                                        enemyFrozen -= frameDelta;
                                        // The dial only counts as solved at 12 hours and 9
                                        // minutes; any other reading marks the state as 3.
                                        if (comboStep == 12 && enemyReachedEnd == 9) {
                                            cooldowns[3] = 2;
                                            break;
                                        }
                                        cooldowns[3] = 3;
                                        break;
                                    case 4:
                                        if (sceneEnded) {
                                            // Keypad dialog: result 1 resumes the game and result
                                            // 5 returns to the menu. Each result is cleared to 0
                                            // so it acts only once.
                                            if (helpScroll == 1) {
                                                helpScroll = 0;
                                                loadGame();
                                                sceneEnded = false;
                                            }
                                            if (helpScroll == 5) {
                                                helpScroll = 0;
                                                setState(6);
                                                sceneEnded = false;
                                            }
                                        }
                                        break;
                                    case 6:
                                        if (soundMuted) {
                                            Device.setActive(true);
                                            soundMuted = false;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                        case 4:
                            if (!aboutVisible) {
                                updateView();
                                updateGameState();
                                // Only enemy type 3 uses the jump animations, so its jump flag is
                                // cleared each frame before the state logic sets it again.
                                if (focusType == 3) {
                                    enemyEscaped = false;
                                }
                                if (sceneEnded) {
                                    if (!aboutVisible) {
                                        setSelection(6, 13);
                                    }
                                    // Defeat dialog: result 1 resumes from the save and sets
                                    // noticeStatus when one exists. Result 5 goes to the menu.
                                    if (helpScroll == 1) {
                                        helpScroll = 0;
                                        sceneEnded = false;
                                        changeSubState(1);
                                        setState(6);
                                        if (gridDirty) {
                                            noticeStatus = true;
                                        }
                                        loadGame();
                                        inputReady = true;
                                    }
                                    if (helpScroll == 5) {
                                        helpScroll = 0;
                                        setState(6);
                                        sceneEnded = false;
                                    }
                                } else if (isActive) {
                                    // the enemy blinks while it is introduced
                                    if ((introTime -= frameDelta) < 0) {
                                        isActive = false;
                                        inputReady = true;
                                    } else if (!(blinkPhase = !blinkPhase)) {
                                        if (++blinkCount % 2 == 0 && nextRandomBit() == 1) {
                                            blinkOn2 = true;
                                        } else {
                                            blinkOn2 = false;
                                        }
                                    }
                                } else {
                                    clampCursor();
                                    // Enemy type 2 snaps to its current spot after a transition.
                                    // Unless it is dying, it idles and the rest of the frame is
                                    // skipped.
                                    if (!enemyDefeated && isMode2() && focusType == 2) {
                                        enemyX = scene2X[GameMidlet.currentBranch];
                                        enemyY = scene2Y[GameMidlet.currentBranch];
                                        if (activeUnit != getAttackFrame()) {
                                            activeUnit = getCastFrame();
                                            break;
                                        }
                                    }
                                    if (isInfoShown) {
                                        // Pausing against enemy type 4 plays sound 8 once;
                                        // unpausing resumes the sounds.
                                        if (focusType == 4 && !pauseSoundPlayed) {
                                            pauseSoundPlayed = true;
                                            bindKey(8, 1);
                                        }
                                    } else {
                                        if (pauseSoundPlayed) {
                                            rebindPendingKey();
                                            pauseSoundPlayed = false;
                                        }
                                        comboTimer -= frameDelta;
                                        if (boostActive) {
                                            dropOffset = bgSprite3.advance(dropOffset, frameDelta);
                                            // While stunned, the bar shrinks in step with the time
                                            // left in the phase, clamped at 0. For example, with
                                            // barMax 100, 750 ms left of a 1500 ms phase gives 50.
                                            if ((barValue = barMax * comboTimer / rewardTable[focusType][difficulty]) < 0) {
                                                barValue = 0;
                                            }
                                        }
                                        // After the enemy is defeated and the transition is done,
                                        // the fight state is cleared and the screen leaves the
                                        // fight. focusType is set to -1 before tryUnlockTile, so the
                                        // event receives -1.
                                        if (enemyDefeated) {
                                            if (isMode2()) {
                                                gridActive = false;
                                                focusType = -1;
                                                changeSubState(2);
                                                handleTouch();
                                                tryUnlockTile(13, focusType);
                                            }
                                        } else {
                                            if (bonusActive && Sprite.status(assetsLoaded = baseSprite.advance(assetsLoaded, frameDelta)) == 0) {
                                                bonusActive = false;
                                                hasTarget = false;
                                            }
                                            spriteTimers[activeUnit] = unitSprites[activeUnit].advance(spriteTimers[activeUnit], frameDelta);
                                            if (!boostActive) {
                                                sceneTimer -= frameDelta;
                                                attackTimer -= frameDelta;
                                            }
                                            // After a phase runs out, comboCount2 keeps counting
                                            // down. The attack window opens as it goes below zero
                                            // and closes once the phase ends. The end comes when
                                            // comboCount2 drops below -(duration >> 2), since unary
                                            // minus binds tighter than shift. For example, for a
                                            // 1500 ms phase that is below -375.
                                            if (difficulty > -1 && comboTimer <= 0) {
                                                if ((comboCount2 -= frameDelta) < -rewardTable[focusType][difficulty] >> 2) {
                                                    isSelecting = false;
                                                    endPhase(true);
                                                } else if (comboCount2 >= -rewardTable[focusType][difficulty] && comboCount2 <= 0) {
                                                    isSelecting = true;
                                                }
                                            }
                                            if (activeUnit != getCastFrame()) {
                                                // An attack lands unless the enemy is dodging.
                                                // Damage by type: 1 deals 5; 2 deals 10; 3 deals 10,
                                                // or 20 when strong; 4 deals 15, or 25 when strong.
                                                // A strong attack is used once and then cleared.
                                                if (activeUnit == getWalkFrame() && !dodging) {
                                                    // the attack lands: the player loses health by enemy type
                                                    onPlayerHit();
                                                    activeUnit = getCastFrame();
                                                    int currentHealth = ammoLeft;
                                                    int damage = 0;
                                                    switch (focusType) {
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
                                                    setProgress(currentHealth - damage);
                                                    if (flashOnHit) {
                                                        delayTimer2 = 2000;
                                                        setPlayerPose(2);
                                                    }
                                                    hitFlag = 1;
                                                    attackTimer = attackDelays[focusType];
                                                    // Health at or below zero ends the game at once,
                                                    // skipping the enemy movement for this frame.
                                                    if (ammoLeft <= 0) {
                                                        resetGame();
                                                        break;
                                                    }
                                                } else if (activeUnit == getAttackFrame()) {
                                                    // A dying enemy finishes once sceneTimer runs out,
                                                    // and the level is marked cleared. A level whose
                                                    // table entry is type 4 in the current world returns
                                                    // to the start screen; all others finish the level.
                                                    if (sceneTimer < 0) {
                                                        int slot = statusY;
                                                        cellCleared[slot] = true;
                                                        if (LevelData.levelEvents[statusY][0] == 4 && LevelData.levelEvents[statusY][1] == currentWorld) {
                                                            changeSubState(0);
                                                            handleTouch();
                                                            tryUnlockTile(13, 4);
                                                            enemyDefeated = true;
                                                            boostActive = false;
                                                            enemyKilled = false;
                                                            break;
                                                        }
                                                        finishLevel();
                                                        enemyDefeated = true;
                                                        boostActive = false;
                                                        enemyKilled = false;
                                                        break;
                                                    }
                                                } else if (activeUnit != getIdleFrame() && activeUnit != getHitFrame()) {
                                                    if (activeUnit == getGuardFrame() && Sprite.status(spriteTimers[activeUnit]) == 0) {
                                                        activeUnit = getCastFrame();
                                                        spriteTimers[activeUnit] = unitSprites[activeUnit].frameAt(0);
                                                    }
                                                } else if (focusType == 3) {
                                                    enemyEscaped = true;
                                                    if (activeUnit == getHitFrame() && enemyEscaped) {
                                                        bossTimer = bossAnimators[0].advance(bossTimer, frameDelta);
                                                    } else {
                                                        bossTimer = bossAnimators[1].advance(bossTimer, frameDelta);
                                                    }
                                                    if (Sprite.status(bossTimer) == 0) {
                                                        enemyEscaped = false;
                                                        activeUnit = getWalkFrame();
                                                        dodging = false;
                                                        bossTimer = 1;
                                                    }
                                                } else if (Sprite.status(spriteTimers[activeUnit]) == 0) {
                                                    activeUnit = getWalkFrame();
                                                    spriteTimers[activeUnit] = unitSprites[activeUnit].frameAt(0);
                                                    setPlayerPose(0);
                                                }
                                            }
                                            switch (focusType) {
                                                case 1:
                                                    // Type 1 walks along the screen. Every 3000 ms a
                                                    // random bit may reverse its direction. Walk frames
                                                    // 1 and 2 step 6 and 4 px, and each frame is applied
                                                    // once.
                                                    if (activeCount > 0) {
                                                        if (sceneTimer < 0) {
                                                            if (nextRandomBit() == 1) {
                                                                moveDirection = -moveDirection;
                                                                bindKey(6, 1);
                                                            }
                                                            sceneTimer = 3000;
                                                        }
                                                        int step = 0;
                                                        if (activeUnit == getCastFrame() && (walkFrame = Sprite.frame(spriteTimers[activeUnit])) != lastAnimFrame) {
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
                                                        if (attackTimer < 0 && !boostActive && !isSelecting) {
                                                            if (nextRandomBit() == 1) {
                                                                activeUnit = getIdleFrame();
                                                                spriteTimers[activeUnit] = unitSprites[activeUnit].frameAt(0);
                                                            }
                                                            attackTimer = attackDelays[focusType];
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
                                                    if (activeCount > 0) {
                                                        // Type 2 does not change spot mid attack, while
                                                        // stunned or while flashing; sceneTimer is held at
                                                        // 0 until then. At spot 3 it also stays until it has
                                                        // summoned 3 times.
                                                        if ((activeUnit == getIdleFrame() || activeUnit == getHitFrame() || activeUnit == getWalkFrame()
                                                                || activeUnit == getGuardFrame() || boostActive || bonusActive) && sceneTimer < 0) {
                                                            sceneTimer = 0;
                                                        }
                                                        if (GameMidlet.currentBranch == 3 && sceneTimer < 0 && summonCount < 3) {
                                                            sceneTimer = 0;
                                                        }
                                                        if (sceneTimer < 0) {
                                                            bindKey(6, 1);
                                                            // move to another spot, chosen at random
                                                            int previousPosition = GameMidlet.currentBranch;
                                                            // Reroll until the spot changes. A roll in (0,30)
                                                            // gives spot 1, (30,60) spot 2, and (60,100) spot 3.
                                                            // Rolls of exactly 0, 30, 60 or 100 match no range,
                                                            // so they leave the spot as it was and reroll. Spot
                                                            // 3 is never taken straight from spot 0.
                                                            while (previousPosition == GameMidlet.currentBranch) {
                                                                int roll;
                                                                if ((roll = randomInRange(0, 100)) > 0 && roll < chanceThresholds[1]) {
                                                                    GameMidlet.currentBranch = 1;
                                                                }
                                                                if (roll > chanceThresholds[1] && roll < chanceThresholds[2]) {
                                                                    GameMidlet.currentBranch = 2;
                                                                }
                                                                if (roll > chanceThresholds[2] && roll < chanceThresholds[3]) {
                                                                    GameMidlet.currentBranch = 3;
                                                                }
                                                                if (GameMidlet.currentBranch == 3 && previousPosition == 0) {
                                                                    GameMidlet.currentBranch = previousPosition;
                                                                }
                                                            }
                                                            // Arriving at spot 3 lets a summon start at once and
                                                            // resets the summon count.
                                                            if (GameMidlet.currentBranch == 3) {
                                                                attackTimer = 0;
                                                                summonCount = 0;
                                                            }
                                                            sceneTimer = 4000;
                                                            loadBackground();
                                                            bgScrolling = true;
                                                            bannerHoldTime = 2000;
                                                            bonusActive = false;
                                                            handleTouch();
                                                        }
                                                        if (attackTimer < 0 && !boostActive && !isSelecting && GameMidlet.currentBranch == 3) {
                                                            summonCount++;
                                                            activeUnit = getIdleFrame();
                                                            spriteTimers[activeUnit] = unitSprites[activeUnit].frameAt(0);
                                                            attackTimer = attackDelays[focusType];
                                                        }
                                                    }
                                                    break;
                                                case 3:
                                                    if (activeCount > 0) {
                                                        if ((activeUnit == getCastFrame() || activeUnit == getDeathFrame()) && attackTimer < 0 && !boostActive && !isSelecting) {
                                                            // Type 3 in idle or roam has a 45% chance to wind up
                                                            // a dodging attack. Otherwise a second roll sends it
                                                            // to hover about 80% of the time, with a 2500 ms
                                                            // strong attack fuse, and to roam the rest.
                                                            if (randomInRange(0, 100) < 45) {
                                                                dodging = true;
                                                                activeUnit = getIdleFrame();
                                                                spriteTimers[activeUnit] = unitSprites[activeUnit].frameAt(0);
                                                                attackTimer = attackDelays[focusType];
                                                            } else if (randomInRange(0, 100) < 80) {
                                                                activeUnit = getSpawnFrame();
                                                                attackTimer = 2500;
                                                            } else {
                                                                activeUnit = getDeathFrame();
                                                                attackTimer = attackDelays[focusType];
                                                            }
                                                        }
                                                        if (activeUnit == getSpawnFrame()) {
                                                            // Hitting a hovering enemy cancels its strong
                                                            // attack.
                                                            if (hasTarget) {
                                                                activeUnit = getCastFrame();
                                                                attackTimer = attackDelays[focusType];
                                                            }
                                                            if (attackTimer < 0 && !boostActive && !isSelecting) {
                                                                strongAttack = true;
                                                                activeUnit = getHitFrame();
                                                                spriteTimers[activeUnit] = unitSprites[activeUnit].frameAt(0);
                                                                attackTimer = attackDelays[focusType];
                                                            }
                                                        }
                                                        if (activeUnit == getDeathFrame() && attackTimer < 0 && randomInRange(0, 30) == 0 && !boostActive && !isSelecting) {
                                                            activeUnit = getCastFrame();
                                                            attackTimer = attackDelays[focusType];
                                                        }
                                                        // Type 3 position comes from scene3X and scene3Y
                                                        // indexed by state, so every state value it uses
                                                        // must be below 6.
                                                        enemyX = scene3X[activeUnit];
                                                        enemyY = scene3Y[activeUnit];
                                                    }
                                                    break;
                                                case 4:
                                                    if (activeCount > 0) {
                                                        if ((activeUnit == getIdleFrame() || activeUnit == getHitFrame() || activeUnit == getWalkFrame()
                                                                || activeUnit == getGuardFrame() || boostActive || bonusActive) && sceneTimer < 0) {
                                                            sceneTimer = 0;
                                                        }
                                                        if (sceneTimer < 0) {
                                                            int previousPosition = GameMidlet.currentBranch;
                                                            // Type 4 rerolls its spot until it changes: (0,20)
                                                            // gives spot 0, [20,50) spot 2 with a strong attack,
                                                            // [50,80) spot 3, and [80,100] spot 1. A roll of 0
                                                            // matches nothing and rerolls. strongAttack is
                                                            // cleared at each try, so it is set only if spot 2
                                                            // is the one kept.
                                                            while (previousPosition == GameMidlet.currentBranch) {
                                                                strongAttack = false;
                                                                int roll;
                                                                if ((roll = randomInRange(0, 100)) > 0 && roll < 20) {
                                                                    GameMidlet.currentBranch = 0;
                                                                    continue;
                                                                }
                                                                if (roll > 0 && roll < 50) {
                                                                    strongAttack = true;
                                                                    GameMidlet.currentBranch = 2;
                                                                    continue;
                                                                }
                                                                if (roll > 0 && roll < 80) {
                                                                    GameMidlet.currentBranch = 3;
                                                                    continue;
                                                                }
                                                                if (roll > 0 && roll <= 100) {
                                                                    GameMidlet.currentBranch = 1;
                                                                }
                                                            }
                                                            sceneTimer = attackDelays[focusType];
                                                            bonusActive = false;
                                                            handleTouch();
                                                        }
                                                        if (attackTimer < 0 && !boostActive && !isSelecting) {
                                                            activeUnit = getIdleFrame();
                                                            spriteTimers[activeUnit] = unitSprites[activeUnit].frameAt(0);
                                                            attackTimer = attackDelays[focusType];
                                                        }
                                                        // Type 4 position is taken from per-state offsets
                                                        // indexed by activeUnit, so the state must be below
                                                        // 16.
                                                        enemyX = scene4X[activeUnit];
                                                        enemyY = scene4Y[activeUnit];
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
        if (!aboutVisible && (bgDirty || overlayVisible) && (bgLoaded || gridDebug)) {
            if (bgDirty) {
                bgFrame = backgroundSprite3.advance(bgFrame, frameDelta);
                // Banner phases run 1 to 2 to 3 to 0, one step per frame. Phase 0 clears
                // bgDirty and sets autoExitEnabled, which the play screens poll before they go
                // on.
                switch (bgState) {
                    case 0:
                        bgDirty = false;
                        autoExitEnabled = true;
                        break;
                    case 1:
                        bgState = 2;
                        break;
                    case 2:
                        // Phase 2 holds the banner for bannerHoldTime milliseconds when bgScrolling
                        // is set. The boss that changes spots sets a hold of 2000.
                        if (bgScrolling && bannerHoldTime > 0) {
                            bannerHoldTime -= frameDelta;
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
        // A queued item is used only after cooldownTime has counted below zero, and only if its count
        // is not negative.
        if (enemyKilled && (cooldownTime -= frameDelta) < 0) {
            enemyKilled = false;
            int item = activeSlot;
            if (counters[item] >= 0) {
                updateTarget(activeSlot);
            }
        }
        // vibration patterns
        if (GameCanvas.isVibrationEnabled() && layoutIndex != -1) {
            if (layoutHeight >= 0) {
                layoutHeight -= frameDelta;
            }
            if (layoutOffset >= 0) {
                layoutOffset -= frameDelta;
            }
            switch (layoutIndex) {
                // Pattern 0 is one 500 ms pulse, done once its 500 ms timer has run out.
                case 0:
                    if (layoutWidth == 0) {
                        GameCanvas.vibrate(500);
                        layoutHeight = 500;
                        layoutWidth++;
                    }
                    if (layoutHeight < 0) {
                        break;
                    }
                    return;
                case 1:
                    // Pattern 1 gives three 100 ms pulses on even steps 0, 2 and 4, with 500 ms
                    // gaps on steps 1 and 3. Step 5 ends it.
                    if (layoutHeight < 0) {
                        // On this branch the step is odd. Steps 1 and 3 set a 500 ms gap and
                        // advance to the next pulse; only step 5 falls through to end the pattern.
                        if (layoutWidth != 0 && layoutWidth != 2 && layoutWidth != 4) {
                            if (layoutWidth == 1 || layoutWidth == 3) {
                                layoutHeight = 500;
                                layoutWidth++;
                            }
                            if (layoutWidth == 5) {
                                break;
                            }
                            return;
                        }
                        GameCanvas.vibrate(100);
                        layoutHeight = 100;
                        layoutWidth++;
                        return;
                    }
                    return;
                case 2:
                    // Pattern 2 is one 2000 ms pulse.
                    if (layoutWidth == 0) {
                        GameCanvas.vibrate(2000);
                        layoutHeight = 2000;
                        layoutWidth++;
                    }
                    if (layoutHeight < 0) {
                        break;
                    }
                    return;
                case 3:
                    // Pattern 3 loops 100 ms on, 100 ms off, 200 ms on, 500 ms off until
                    // layoutOffset reaches zero. Step 4 resets to step 0 and starts the next
                    // cycle.
                    if (layoutOffset > 0) {
                        if (layoutHeight < 0) {
                            switch (layoutWidth) {
                                case 0:
                                    GameCanvas.vibrate(100);
                                    layoutHeight = 100;
                                    layoutWidth++;
                                    return;
                                case 1:
                                    layoutHeight = 100;
                                    layoutWidth++;
                                    return;
                                case 2:
                                    GameCanvas.vibrate(200);
                                    layoutHeight = 200;
                                    layoutWidth++;
                                    return;
                                case 3:
                                    layoutHeight = 500;
                                    layoutWidth++;
                                    return;
                                case 4:
                                    layoutWidth = 0;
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
            layoutIndex = -1;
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

    private static void showMainCommand() {
        showMessageAt(stringTable[GameData.itemNameIndex[6]], 6);
    }

    private static void showExtraCommand() {
        showMessageAt(stringTable[GameData.itemNameIndex[114]], 114);
    }

    private static void endPhase(boolean ended) {
        boostActive = false;
        isSelecting = false;
        difficulty = -1;
        comboCount2 = 0;
    }

    private static void onPlayerHit() {
        flashTimer2 = 1000;
        loadOverlay();
        startTimer(0);
    }

    private static void setPlayerPose(int pose) {
    }
}
