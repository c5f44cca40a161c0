import java.util.Random;

/**
 * Entry point for per-frame drawing. All screen, menu and puzzle state lives in static fields, so
 * there is only one game state per process.
 */
public final class GameMidlet extends GameBase {
    private static int gameState = -1;

    private static int gameStage = -1;

    private static boolean isSupportVibration = false;

    private static int frameCount;

    private static int delayTimer2;

    // set while the device is held in an orientation the game does not support
    private static boolean inputLocked = false;

    private static Sprite bounceAnimator;

    private static int fourthLoaded;

    private static byte[] configData;

    private static int currentWorld;

    private static int activeFont;

    private static int ammoLeft;

    private static int statusY;

    private static int ammoCount;

    private static boolean introRunning = false;

    private static int hoverCol = -1;

    private static int hoverRow = -1;

    private static int capeSpriteId;

    private static int bonusPoints;

    private static int auraSpriteId;

    private static boolean gameOver = false;

    private static boolean canMoveForward = true;

    private static int aboutIndex;

    private static int comboCount;

    private static int languageSetting;

    private static int pageIndex;

    private static int bottomBarHeight;

    private static FrameSet dialogLayer;

    private static Sprite dialogPainter;

    private static int dialogIndex;

    private static int dialogLine;

    private static int dialogSpeed;

    private static int hintIndex;

    private static boolean introRunning2 = true;

    private static FrameSet bgImage1;

    private static Sprite bgSprite3;

    private static int dropOffset;

    private static int dropStage;

    private static int mapHeight;

    private static int focusType = -1;

    private static FrameSet backgroundImage;

    private static FrameSet enemySheet;

    private static Sprite[] unitSprites = new Sprite[16];

    private static int[] spriteTimers = new int[16];

    private static Sprite[] bossAnimators = new Sprite[16];

    private static int bossTimer;

    private static FrameSet frameImage;

    private static Sprite baseSprite;

    private static int assetsLoaded;

    private static boolean bonusActive = false;

    private static boolean hasTarget;

    private static int enemyX;

    private static int enemyY;

    private static int enemyOffsetX;

    private static int offsetY2;

    private static int activeCount;

    private static int flashTimer2;

    private static int difficulty;

    private static int previousSlot;

    private static boolean boostActive = false;

    private static int effectOffset;

    private static int activeUnit;

    private static int cursorX3;

    private static int cursorY2;

    private static boolean isActive = false;

    private static boolean blinkPhase = false;

    private static boolean blinkOn2 = false;

    private static boolean sceneEnded = false;

    private static boolean enemyEscaped = false;

    private static int[] scene3ExtraX = new int[2];

    private static int[] scene3ExtraY = new int[2];

    public static int appVersion = -1;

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

    public static boolean musicOn;

    private static int[] activeColumns = new int[animStepCounts.length];

    private static int animIndex;

    private static int animFrame2;

    private static int animLoops;

    private static int animPhase2 = 0;

    private static int animX;

    private static int animY;

    private static int animOffsetX;

    private static int animOffsetY;

    private static boolean animDone;

    private static long lastFrameMillis;

    private static int[] slotX = new int[3];

    private static int[] slotY = new int[3];

    private static int[] slotFrame = new int[3];

    private static int[] slotCols = new int[3];

    private static int[] slotFlips = new int[3];

    private static int[] slotHeight = new int[3];

    private static int selectedSlot;

    private static int enemyTimer;

    private static int rowY;

    private static int rowX;

    private static int logoY;

    private static int logoX;

    private static boolean inventoryDirty;

    private static int pendingDigit = -1;

    private static String codeDigit3 = "_";

    private static String codeDigit2 = "_";

    private static String codeDigit1 = "_";

    private static int digitSlot = 3;

    private static boolean isCodeChecking;

    private static int lastKeyIndex = -1;

    private static boolean isActionPending = false;

    private static boolean helpVisible2 = false;

    private static int cursorSlot = 8;

    private static int daValue = 0;

    private static int dbValue = 0;

    private static int dcValue = -1;

    private static int menuScrollTop;

    private static int menuScrollMax;

    private static int dropX;

    private static int dropY;

    private static int handX;

    private static int dialogIndex2;

    private static int extraX;

    private static int extraY;

    public static boolean soundMuted = false;

    private static int hitTarget = -1;

    public static int keyEvent = -2;

    private static boolean flagA = false;

    private static boolean hasItem1 = false;

    private static boolean hasItem2 = false;

    public static boolean demoMode = false;

    public static boolean hasItem4 = false;

    private static boolean isStep1Done = false;

    private static boolean isStep3Done = false;

    private static boolean isStep4Done = false;

    private static boolean isStep2Done = false;

    private static int item1Slot = -1;

    private static int item2Slot = -1;

    private static int item4Slot = -1;

    private static int item3Slot = -1;

    private static boolean isSlot71Hit = false;

    private static boolean isSlot68Hit = false;

    private static boolean isSlot69Hit = false;

    private static boolean isSlot70Hit = false;

    private static int bestWave;

    private static int bestScore;

    private static int bestKills;

    private static int bestTime2;

    private static int button2X;

    private static int smallSlotY2;

    private static boolean aboutVisible;

    private static boolean isInfoShown;

    private static boolean exitRequested = false;

    private static boolean bannerVisible;

    private static Random random = new Random();

    private static String[] stringTable = null;

    public static int screenWidth;

    public static int screenHeight;

    private static int centerX;

    private static int centerY;

    // Draws the frame for the current game state, screen and sub-state.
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
            // pad is not read afterwards.
            int pad = 0;
            drawStrings(wrapText(stringTable[564], screenWidth), 0, 0, screenWidth / 2, screenHeight / 2, 3);
            return;
        } else
            switch (gameState) {
                // States 0 to 2 only advance and draw the dialog animation.
                case 0:
                case 1:
                case 2:
                    // The frame index is stepped by the elapsed frameDelta before drawing, so the
                    // animation speed follows time, not frame rate.
                    dialogIndex = dialogPainter.advance(dialogIndex, frameDelta);
                    dialogPainter.drawFrame(dialogIndex, dialogLayer, dialogLine, dialogSpeed, 0);
                    break;

                case 3:
                case 4:
                case 5:
                case 6:
                    paintScreen();
                    break;

                case 7:
                    // While delayTimer2 counts down, every frame gets a random shake. nextInt() %
                    // 3 can be negative, so each offset is in the range -2..2.
                    if (delayTimer2 > 0) {
                        shakeX = random.nextInt() % 3;
                        shakeY = random.nextInt() % 3;
                        // handleTouch() is called once, on the frame where the timer first drops
                        // below zero. After that the outer check is false, and the shake stops
                        // because the offsets stay 0.
                        if ((delayTimer2 -= frameDelta) < 0) handleTouch();
                    }
                    switch (gameStage) {

                        case 0:

                            // The shake applies only to the level layer. Overlays drawn afterwards
                            // are not shifted. The same aboutVisible test guards both translate
                            // calls, which keeps them balanced.
                            if (!aboutVisible) GameCanvas.graphics.translate(shakeX, shakeY);
                            drawLevel();
                            if (!aboutVisible) GameCanvas.graphics.translate(-shakeX, -shakeY);

                            // Overlays take priority in this order: about, info prompt, banner
                            // menu, external overlay, then the plain HUD. Only one of them is
                            // drawn.
                            if (aboutVisible) {
                                drawPanel();
                                paintGame();
                            } else if (isInfoShown) {
                                drawPrompt();
                                paintGame();
                            } else if (bannerVisible) {
                                drawMenu();
                                paintLabels();
                            } else {
                                // The open overlay is dismissed as it is detected, so drawStats()
                                // replaces the HUD for this one frame.
                                if (Device.isOverlayOpen()) {
                                    Device.dismissOverlay();
                                    drawStats();
                                } else paintGame();
                            }
                            // The exit prompt is drawn last, on a full black fill, so it covers
                            // everything drawn earlier in the frame.
                            if (exitRequested) {
                                GameCanvas.graphics.setColor(0);
                                GameCanvas.graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                                drawPrompt();
                                paintLabels();
                            }
                            break;

                        case 1:
                            if (!aboutVisible) GameCanvas.graphics.translate(shakeX, shakeY);
                            drawNeighbourHints();
                            if (!aboutVisible) GameCanvas.graphics.translate(-shakeX, -shakeY);

                            if (aboutVisible) {
                                drawPanel();
                                paintGame();
                            } else if (isInfoShown) {
                                drawPrompt();
                                paintGame();
                            } else if (bannerVisible) {
                                drawMenu();
                                paintLabels();
                            } else {
                                if (Device.isOverlayOpen()) {
                                    Device.dismissOverlay();
                                    drawStats();
                                } else {
                                    // Draws a stacked button group above the bottom bar, bottom to
                                    // top: frame 6, then frames 4 and 5 side by side, then frame 2
                                    // only when canMoveForward is set.
                                    if (isSupportVibration) {
                                        // By default the group sits on the bottom bar. On screens
                                        // taller than 220 it is anchored at mapHeight + 220
                                        // instead, which keeps it beside the 220-pixel play area.
                                        int topY = screenHeight - bottomBarHeight - bgImage1.getFrameHeight(6);
                                        if (220 < screenHeight) {
                                            topY = mapHeight + 220 - bgImage1.getFrameHeight(6);
                                        }
                                        bgImage1.drawFrame(6, (screenWidth - bgImage1.getFrameWidth(6)) / 2, topY);
                                        int midY = topY - bgImage1.getFrameHeight(4);
                                        // Places frames 4 and 5 a quarter of frame 4's width
                                        // either side of centre. For a 40-pixel-wide frame this
                                        // puts them at centre-50 and centre+10.
                                        bgImage1.drawFrame(4, screenWidth / 2 - bgImage1.getFrameWidth(4) * 5 / 4, midY);
                                        bgImage1.drawFrame(5, screenWidth / 2 + bgImage1.getFrameWidth(4) / 4, midY);
                                        if (canMoveForward) {
                                            int lowY = midY - bgImage1.getFrameHeight(2);
                                            bgImage1.drawFrame(2, (screenWidth - bgImage1.getFrameWidth(2)) / 2, lowY);
                                        }
                                    }
                                    paintGame();
                                }
                            }
                            if (exitRequested) {
                                GameCanvas.graphics.setColor(0);
                                GameCanvas.graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                                drawPrompt();
                                paintLabels();
                            }
                            break;
                        case 3:

                            if (!aboutVisible) GameCanvas.graphics.translate(shakeX, shakeY);
                            GameCanvas.graphics.setColor(0);
                            GameCanvas.graphics.fillRect(0, 0, screenWidth, screenHeight);
                            // appVersion selects which mini-puzzle this menu state draws. Values
                            // other than 1 to 6 draw nothing but the black background.
                            switch (appVersion) {
                                case 1: {
                                    fontSheet.drawFrame(0, animX, animY);
                                    // The second panel appears only once lastFrameMillis is
                                    // positive. animDone then chooses which of the two panels is
                                    // drawn, and at which offset.
                                    if (lastFrameMillis > 0) {
                                        if (animDone) {
                                            buttonPanel.drawFrame(0, animX + 30, animY + 108);
                                        } else {
                                            bgSheet.drawFrame(0, animX + 56, animY + 108);
                                        }
                                    }
                                    frameSheet.drawFrame(0, animOffsetX, animOffsetY);
                                    int pad = 0;
                                    selectFont(3);
                                    int drawX = animIndex;
                                    // Digit row. The first animPhase2 entries are drawn as typed:
                                    // 0-9 as digits, 10 as "*", anything above 10 as "#". The
                                    // remaining entries up to activeColumns.length are shown as
                                    // "_". Each cell is animLoops pixels further right.
                                    for (int slot = 0; slot < animPhase2; slot++) {
                                        if (activeColumns[slot] < 10) {
                                            drawString(String.valueOf(activeColumns[slot]), drawX, animFrame2, 0);
                                        } else if (activeColumns[slot] == 10) {
                                            drawString("*", drawX, animFrame2, 0);
                                        } else drawString("#", drawX, animFrame2, 0);
                                        drawX += animLoops;
                                    }
                                    for (int idx = animPhase2; idx < activeColumns.length; idx++) {
                                        drawString("_", drawX, animFrame2, 0);
                                        drawX += animLoops;
                                    }
                                    break;
                                }
                                case 2: {
                                    // Painter's order. slotCols gives each of the three slots a
                                    // depth from 0 to 2, and the slot with depth 0 is drawn first.
                                    // A slot whose depth is outside 0..2 is never drawn.
                                    for (int order = 0; order <= 2; order++)
                                        for (int slot = 0; slot <= 2; slot++)
                                            if (slotCols[slot] == order) {
                                                // The red highlight is drawn just before its own
                                                // slot, so slots drawn later can cover it. It
                                                // extends 2 pixels on every side. Note that
                                                // slotHeight is passed as the width and slotFlips as
                                                // the height.
                                                if (selectedSlot == slot) {
                                                    GameCanvas.graphics.setColor(0xff0000);
                                                    GameCanvas.graphics.fillRect(slotX[slot] - 2, slotY[slot] - 2, slotHeight[slot] + 4, slotFlips[slot] + 4);
                                                }
                                                // Slot 2 takes its frame from buttonPanel. Slots 0
                                                // and 1 use fontSheet.
                                                if (slot == 2) buttonPanel.drawFrame(slotFrame[slot], slotX[slot], slotY[slot]);
                                                else fontSheet.drawFrame(slotFrame[slot], slotX[slot], slotY[slot]);
                                            }

                                    break;
                                }
                                case 3: {
                                    boardSprite.drawFrame(0, fontSheet, bestWave, bestScore, 0);
                                    buttonPanel.drawFrame(0, bestKills, bestTime2);
                                    buttonPanel.drawFrame(1, button2X, smallSlotY2);
                                    // The two dial sprites are placed relative to the screen
                                    // centre, not to the board position.
                                    loadSprite.drawFrame(loadIndex, bgSheet, centerX - 5, centerY - 32, 0);
                                    titleSprite.drawFrame(dialFrame, bgSheet, centerX - 2, centerY - 23, 0);
                                    break;
                                }
                                case 4: {
                                    if (sceneEnded) {
                                        drawPanel();
                                        paintLabels();
                                        break;
                                    }
                                    GameCanvas.graphics.setColor(0x222222);
                                    GameCanvas.graphics.fillRect(0, 0, screenWidth, screenHeight);

                                    introSprite.drawFrame(0, fontSheet, rowX, rowY, 0);
                                    creditsSprite.drawFrame(0, bgSheet, logoX, logoY, 0);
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
                                    drawString(codeDigit1 + " " + codeDigit2 + " " + codeDigit3, rowX + 46, rowY + 3, 0);

                                    // enemyTimer 4 means submit. The code is accepted only when
                                    // the display reads "0 0 1". Any other entry, including a
                                    // partial one with "_" left in it, costs 25 through
                                    // setProgress and starts the checking sequence.
                                    if (enemyTimer == 4) {
                                        if (codeDigit3.equals("1") && codeDigit2.equals("0") && codeDigit1.equals("0")) {
                                            // digitSlot becomes -1, which matches no case above,
                                            // so no further digits are taken after success.
                                            digitSlot = -1;
                                            finishScreen();
                                            break;
                                        } else {
                                            setProgress(ammoLeft - 25);
                                            flashTimer2 = 1000;
                                            isCodeChecking = true;
                                        }
                                    } else if (enemyTimer == 5) {
                                        digitSlot = 3;
                                        codeDigit3 = "_";
                                        codeDigit2 = "_";
                                        codeDigit1 = "_";
                                        enemyTimer = -1;
                                    }

                                    // isCodeChecking is never cleared in this method. Once it is
                                    // set, the shake timer and the flash are restarted, and the
                                    // overlay and abort are requested again, on every frame this
                                    // screen is drawn.
                                    if (isCodeChecking) {
                                        delayTimer2 = 2000;
                                        flashTimer2 = 1000;
                                        flashScreen();
                                        dropStage = 1;
                                        setBusy(false);
                                        loadOverlay();
                                        abortScreen();
                                    }
                                    // The selection layout depends on whether all three digits are
                                    // empty. A partly filled code already uses the second layout.
                                    // While sceneEnded is set, the second layout is not reapplied.
                                    if (codeDigit3.equals("_") && codeDigit2.equals("_") && codeDigit1.equals("_")) {
                                        setSelection(20, 9);
                                        inventoryDirty = true;
                                    } else {
                                        if (!sceneEnded) {
                                            setSelection(5, 14);
                                            inventoryDirty = false;
                                        }
                                    }
                                    break;
                                }
                                // Jug puzzle. cursorSlot, daValue and dbValue are the three
                                // contents, shown by gaugeSprite, dropSprite and
                                // backgroundSprite2. The limits used below are 5 for daValue and 3
                                // for dbValue. The starting values 8, 0 and 0 suggest a total of
                                // 8. Reaching exactly 4 in any jug calls finishScreen().
                                case 5: {
                                    drawNeighbourHints();
                                    handleTouch();
                                    // The frame for each gauge is derived from its current amount
                                    // before drawing, so the picture always matches the value as
                                    // it stood at the start of the frame.
                                    gaugeFrame = gaugeSprite.frameAt(cursorSlot);
                                    dropFrame = dropSprite.frameAt(daValue);
                                    backgroundIndex = backgroundSprite2.frameAt(dbValue);
                                    backgroundSprite2.drawFrame(backgroundIndex, fontSheet, menuScrollTop, menuScrollMax, 0);
                                    dropSprite.drawFrame(dropFrame, fontSheet, dropX, dropY, 0);
                                    dialogSprite.drawFrame(0, fontSheet, extraX, extraY, 0);
                                    gaugeSprite.drawFrame(gaugeFrame, fontSheet, handX, dialogIndex2, 0);
                                    // dcValue is the selected source: 1 is cursorSlot, 2 is
                                    // daValue, 3 is dbValue. While a source is selected, the next
                                    // key picks the target. These blocks run before the key switch
                                    // below, so a target key is consumed here and isActionPending
                                    // is already false when that switch runs.
                                    if (helpVisible2 && dcValue == 1) {
                                        gaugeSprite2.drawFrame(0, fontSheet, handX, dialogIndex2, 0);
                                        if (isActionPending) {
                                            switch (lastKeyIndex) {
                                                case 2: {
                                                    // Pouring cursorSlot into daValue fills daValue up
                                                    // to 5 and leaves the rest. For example, 8 and 0
                                                    // become 3 and 5, and 2 and 1 become 0 and 3.
                                                    if (cursorSlot + daValue > 5) {
                                                        cursorSlot = cursorSlot + daValue - 5;
                                                        daValue = 5;
                                                    } else {
                                                        daValue += cursorSlot;
                                                        cursorSlot = 0;
                                                    }
                                                    isActionPending = false;
                                                    dcValue = -1;
                                                    break;
                                                }
                                                case 3: {
                                                    if (dbValue >= 3) {
                                                        dbValue = 3;
                                                        break;
                                                    }
                                                    if (cursorSlot + dbValue > 3) {
                                                        cursorSlot = cursorSlot + dbValue - 3;
                                                        dbValue = 3;
                                                    } else {
                                                        dbValue += cursorSlot;
                                                        cursorSlot = 0;
                                                    }
                                                    isActionPending = false;
                                                    dcValue = -1;
                                                    break;
                                                }
                                                case 4:
                                                    // Key 4 checks whether the selected jug holds
                                                    // exactly 4, and always drops the selection.
                                                    if (cursorSlot == 4) {
                                                        finishScreen();
                                                    }
                                                    dcValue = -1;
                                                    isActionPending = false;
                                                    break;
                                            }
                                        }
                                    }
                                    if (helpVisible2 && dcValue == 2) {
                                        hudSprite6.drawFrame(0, fontSheet, dropX, dropY, 0);
                                        if (isActionPending) {
                                            switch (lastKeyIndex) {
                                                case 1: {
                                                    // Pouring into cursorSlot is skipped when it already
                                                    // holds 8. In that case the selection and the
                                                    // pending key are both kept.
                                                    if (cursorSlot != 8) {
                                                        cursorSlot += daValue;
                                                        daValue = 0;
                                                        isActionPending = false;
                                                        dcValue = -1;
                                                    }
                                                    break;
                                                }
                                                case 3: {
                                                    // A full dbValue (3) cancels the pour, and
                                                    // lastKeyIndex is reset so the key switch below does
                                                    // nothing this frame.
                                                    if (dbValue == 3) {
                                                        isActionPending = false;
                                                        dcValue = -1;
                                                        lastKeyIndex = -1;
                                                        break;
                                                    }
                                                    // Pouring daValue into dbValue. For daValue 5 and
                                                    // dbValue 1, the result is daValue 3 and dbValue 3.
                                                    if (daValue + dbValue > 3) {
                                                        daValue -= 3 - dbValue;
                                                        dbValue = 3;
                                                    } else {
                                                        dbValue += daValue;
                                                        daValue = 0;
                                                    }
                                                    isActionPending = false;
                                                    dcValue = -1;
                                                    break;
                                                }
                                                case 4: {
                                                    if (daValue == 4) {
                                                        finishScreen();
                                                    }
                                                    dcValue = -1;
                                                    isActionPending = false;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    if (helpVisible2 && dcValue == 3) {
                                        hudSprite7.drawFrame(0, fontSheet, menuScrollTop, menuScrollMax, 0);
                                        if (isActionPending) {
                                            switch (lastKeyIndex) {
                                                case 1: {
                                                    if (cursorSlot != 8) {
                                                        cursorSlot += dbValue;
                                                        dbValue = 0;
                                                        isActionPending = false;
                                                        dcValue = -1;
                                                    }
                                                    break;
                                                }
                                                case 2: {
                                                    // A full daValue (5) cancels the pour, in the same
                                                    // way as the full dbValue case above.
                                                    if (daValue == 5) {
                                                        isActionPending = false;
                                                        dcValue = -1;
                                                        lastKeyIndex = -1;
                                                        break;
                                                    }
                                                    // Pouring dbValue into daValue caps daValue at 5.
                                                    // For dbValue 3 and daValue 4, the result is dbValue
                                                    // 2 and daValue 5.
                                                    if (daValue + dbValue > 5) {
                                                        dbValue = daValue + dbValue - 5;
                                                        daValue = 5;
                                                    } else {
                                                        daValue += dbValue;
                                                        dbValue = 0;
                                                    }
                                                    isActionPending = false;
                                                    dcValue = -1;
                                                    break;
                                                }
                                                case 4: {
                                                    if (dbValue == 4) {
                                                        finishScreen();
                                                    }
                                                    dcValue = -1;
                                                    isActionPending = false;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    // Keys 1 to 3 toggle source selection. When nothing is
                                    // selected, the key selects that jug. When something is
                                    // selected and no pour used the key, the selection is dropped.
                                    // Key 4 only consumes the pending flag here.
                                    switch (lastKeyIndex) {
                                        case 1: {
                                            if (isActionPending) {
                                                if (dcValue >= 0) {
                                                    dcValue = -1;
                                                    isActionPending = false;
                                                } else {
                                                    dcValue = 1;
                                                    isActionPending = false;
                                                }
                                            }
                                            break;
                                        }
                                        case 2: {
                                            if (isActionPending) {
                                                if (dcValue >= 0) {
                                                    dcValue = -1;
                                                    isActionPending = false;
                                                } else {
                                                    dcValue = 2;
                                                    isActionPending = false;
                                                }
                                            }
                                            break;
                                        }
                                        case 3: {
                                            if (isActionPending) {
                                                if (dcValue >= 0) {
                                                    dcValue = -1;
                                                    isActionPending = false;
                                                } else {
                                                    dcValue = 3;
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
                                    bulletSprite.drawFrame(0, buttonPanel, 0, 0, 0);
                                    // introRunning2 follows the overlay on every frame. It is
                                    // false exactly while the overlay is open.
                                    if (Device.isOverlayOpen()) {
                                        introRunning2 = false;
                                    } else {
                                        introRunning2 = true;
                                    }
                                    if (hasItem1) {
                                        switch (item1Slot) {
                                            case 68: {
                                                arrowSprite1.drawFrame(0, bgSheet, 131, 107, 0);
                                                break;
                                            }
                                            case 69: {
                                                arrowSprite1.drawFrame(0, bgSheet, 84, 61, 0);
                                                break;
                                            }
                                            case 70: {
                                                arrowSprite1.drawFrame(0, bgSheet, 84, 151, 0);
                                                break;
                                            }
                                            case 71: {
                                                arrowSprite1.drawFrame(0, bgSheet, 31, 107, 0);
                                                break;
                                            }
                                        }
                                    }
                                    if (hasItem2) {
                                        switch (item2Slot) {
                                            case 68: {
                                                arrowSprite2.drawFrame(0, bgSheet, 129, 107, 0);
                                                break;
                                            }
                                            case 69: {
                                                arrowSprite2.drawFrame(0, bgSheet, 82, 61, 0);
                                                break;
                                            }
                                            case 70: {
                                                arrowSprite2.drawFrame(0, bgSheet, 82, 151, 0);
                                                break;
                                            }
                                            case 71: {
                                                arrowSprite2.drawFrame(0, bgSheet, 29, 107, 0);
                                                break;
                                            }
                                        }
                                    }
                                    if (demoMode) {
                                        switch (item3Slot) {
                                            case 68: {
                                                buttonSprite1.drawFrame(0, bgSheet, 131, 107, 0);
                                                break;
                                            }
                                            case 69: {
                                                buttonSprite1.drawFrame(0, bgSheet, 84, 61, 0);
                                                break;
                                            }
                                            case 70: {
                                                buttonSprite1.drawFrame(0, bgSheet, 84, 151, 0);
                                                break;
                                            }
                                            case 71: {
                                                buttonSprite1.drawFrame(0, bgSheet, 31, 107, 0);
                                                break;
                                            }
                                        }
                                    }
                                    if (hasItem4) {
                                        switch (item4Slot) {
                                            case 68: {
                                                buttonSprite2.drawFrame(0, bgSheet, 129, 107, 0);
                                                break;
                                            }
                                            case 69: {
                                                buttonSprite2.drawFrame(0, bgSheet, 82, 61, 0);
                                                break;
                                            }
                                            case 70: {
                                                buttonSprite2.drawFrame(0, bgSheet, 82, 151, 0);
                                                break;
                                            }
                                            case 71: {
                                                buttonSprite2.drawFrame(0, bgSheet, 29, 107, 0);
                                                break;
                                            }
                                        }
                                    }

                                    // keyEvent > 0 marks a drop in progress. Whichever target is
                                    // under it is recorded as hit, even if the dropped item
                                    // belongs elsewhere.
                                    if (keyEvent > 0) {
                                        switch (hitTarget) {
                                            case 68: {
                                                isSlot68Hit = true;
                                                break;
                                            }
                                            case 69: {
                                                isSlot69Hit = true;
                                                break;
                                            }
                                            case 70: {
                                                isSlot70Hit = true;
                                                break;
                                            }
                                            case 71: {
                                                isSlot71Hit = true;
                                                break;
                                            }
                                        }
                                    }
                                    // Dropping item 68, 69, 70 or 71 places it on hitTarget. The
                                    // matching step counts as done only when the item lands on its
                                    // own number. A step is never cleared again here, even if the
                                    // item is later moved.
                                    switch (keyEvent) {
                                        case 68: {
                                            if (hitTarget == 68) {
                                                isStep4Done = true;
                                            }
                                            hasItem4 = true;
                                            item4Slot = hitTarget;
                                            // keyEvent returns to -2 and hitTarget to -1, so each
                                            // drop is processed only once. Both values must be set
                                            // again before the next drop.
                                            keyEvent = -2;
                                            hitTarget = -1;
                                            soundMuted = false;
                                            Device.removeCommand(68);
                                            handleTouch();
                                            break;
                                        }
                                        case 69: {
                                            if (hitTarget == 69) {
                                                isStep1Done = true;
                                            }
                                            hasItem1 = true;
                                            item1Slot = hitTarget;
                                            keyEvent = -2;
                                            hitTarget = -1;
                                            soundMuted = false;
                                            Device.removeCommand(69);
                                            handleTouch();
                                            break;
                                        }
                                        case 70: {
                                            if (hitTarget == 70) {
                                                isStep2Done = true;
                                            }
                                            hasItem2 = true;
                                            item2Slot = hitTarget;
                                            keyEvent = -2;
                                            hitTarget = -1;
                                            soundMuted = false;
                                            Device.removeCommand(70);
                                            handleTouch();
                                            break;
                                        }
                                        case 71: {
                                            if (hitTarget == 71) {
                                                isStep3Done = true;
                                            }
                                            demoMode = true;
                                            item3Slot = hitTarget;
                                            keyEvent = -2;
                                            hitTarget = -1;
                                            soundMuted = false;
                                            Device.removeCommand(71);
                                            handleTouch();
                                            break;
                                        }
                                    }
                                    // flagA is true only when the last frame used layout (5, 9),
                                    // that is, when hintIndex was not 1. With flagA set,
                                    // enemyTimer 4 checks the answer: all four items on their own
                                    // targets finish the screen, and anything else aborts it.
                                    if (flagA && enemyTimer == 4) {
                                        if (isStep3Done && isStep2Done && isStep4Done && isStep1Done) {
                                            finishScreen();
                                        } else {
                                            abortScreen();
                                        }
                                    } else {
                                        if (musicOn) {
                                            setSelection(20, 15);
                                        } else {
                                            if (hintIndex == 1) {
                                                setSelection(0, 9);
                                                flagA = false;
                                            } else {
                                                setSelection(5, 9);
                                                flagA = true;
                                            }
                                        }
                                    }

                                    break;
                                }
                            }
                            if (musicOn) drawPanel();
                            // An overlay still open after the puzzle is dismissed here, before the
                            // shared HUD is drawn.
                            if (Device.isOverlayOpen()) Device.dismissOverlay();
                            // This undo must match the translate at the top of case 3.
                            // aboutVisible is not changed between the two, so the guards agree.
                            if (!aboutVisible) GameCanvas.graphics.translate(-shakeX, -shakeY);
                            if (aboutVisible) {
                                drawPanel();
                                paintLabels();
                            } else if (dragging) paintGame();
                            else paintLabels();
                            if (exitRequested) {
                                GameCanvas.graphics.setColor(0);
                                GameCanvas.graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                                drawPrompt();
                                paintLabels();
                            }
                            break;
                        case 4: {

                            // This translate is guarded by both aboutVisible and the overlay
                            // check. The matching undo after the try uses the same test, so the
                            // two stay balanced only if neither flag changes while drawing.
                            if (!aboutVisible && !Device.isOverlayOpen()) GameCanvas.graphics.translate(shakeX, shakeY);
                            // Any exception thrown while drawing units is caught and printed. The
                            // frame still goes on to restore the translation and draw the HUD, so
                            // one bad sprite index does not stop painting.
                            try {
                                if (sceneEnded) {
                                    drawPanel();
                                    paintLabels();
                                } else if (isActive) {
                                    // During the active phase, the map and unit are redrawn only
                                    // on frames where blinkPhase is off. With blinkOn2 set, only
                                    // the active unit is drawn, which produces the blink.
                                    if (!blinkPhase)
                                        if (blinkOn2) {
                                            unitSprites[activeUnit].drawFrame(spriteTimers[activeUnit],
                                                    backgroundImage, enemyX, enemyY, 0);
                                        } else {
                                            // Tile type 4 holding the selected item draws the full
                                            // level. Every other tile draws the neighbour hints.
                                            if (LevelData.levelEvents[statusY][0] == 4 && LevelData.levelEvents[statusY][1] == currentWorld) {
                                                drawLevel();
                                            } else {
                                                drawNeighbourHints();
                                            }
                                        }
                                } else {
                                    if (LevelData.levelEvents[statusY][0] == 4 && LevelData.levelEvents[statusY][1] == currentWorld) {
                                        drawLevel();
                                    } else {
                                        drawNeighbourHints();
                                    }
                                    flashScreen();
                                    // In the walk frame, the idle sprite is drawn at the target
                                    // and the active unit is drawn 20 pixels below the screen
                                    // centre, from frameImage. Otherwise the active unit is drawn
                                    // at the target.
                                    if (activeUnit == getWalkFrame()) {
                                        unitSprites[getIdleFrame()].drawFrame(spriteTimers[getIdleFrame()],
                                                backgroundImage, enemyX, enemyY, 0);
                                        unitSprites[activeUnit].drawFrame(spriteTimers[activeUnit], frameImage, centerX, centerY + 20, 0);
                                    } else {
                                        unitSprites[activeUnit].drawFrame(spriteTimers[activeUnit],
                                                backgroundImage, enemyX, enemyY, 0);
                                        if (bonusActive) {
                                            baseSprite.drawFrame(assetsLoaded, frameImage, cursorX3, cursorY2, 0);
                                            // Four markers are drawn 15 pixels left, right, below
                                            // and above the point given by the target, the offsets
                                            // and the sprite size of previousSlot.
                                            if (hasTarget) {
                                                baseSprite.drawFrame(assetsLoaded, frameImage, enemyX + enemyOffsetX + getSpriteWidth(previousSlot) - 15, enemyY + offsetY2 + getSpriteHeight(previousSlot), 0);
                                                baseSprite.drawFrame(assetsLoaded, frameImage, enemyX + enemyOffsetX + getSpriteWidth(previousSlot) + 15, enemyY + offsetY2 + getSpriteHeight(previousSlot), 0);
                                                baseSprite.drawFrame(assetsLoaded, frameImage, enemyX + enemyOffsetX + getSpriteWidth(previousSlot), enemyY + offsetY2 + getSpriteHeight(previousSlot) + 15, 0);
                                                baseSprite.drawFrame(assetsLoaded, frameImage, enemyX + enemyOffsetX + getSpriteWidth(previousSlot), enemyY + offsetY2 + getSpriteHeight(previousSlot) - 15, 0);
                                            }
                                        }
                                    }
                                    // The escaped-enemy animation uses animator 0 at label 0
                                    // during the hit frame, and animator 1 at label 1 otherwise.
                                    if (enemyEscaped && focusType == 3) {
                                        if (activeUnit == getHitFrame()) {
                                            bossAnimators[0].drawFrame(bossTimer, enemySheet,
                                                    scene3ExtraX[0], scene3ExtraY[0], 0);
                                        } else {
                                            bossAnimators[1].drawFrame(bossTimer, enemySheet,
                                                    scene3ExtraX[1], scene3ExtraY[1], 0);
                                        }
                                    }
                                    // The boost pair is drawn only when difficulty is not -1, at
                                    // least one unit is active and the boost is on. The two
                                    // sprites sit effectOffset pixels either side of the anchor
                                    // point.
                                    if (difficulty > -1 && activeCount > 0) {

                                        if (boostActive) {
                                            bgSprite3.drawFrame(dropOffset, bgImage1, enemyX + enemyOffsetX +
                                                    getSpriteWidth(difficulty) - effectOffset, enemyY + offsetY2 + getSpriteHeight(difficulty), 0);
                                            bgSprite3.drawFrame(dropOffset, bgImage1, enemyX + enemyOffsetX +
                                                    getSpriteWidth(difficulty) + effectOffset, enemyY + offsetY2 + getSpriteHeight(difficulty), 0);
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            if (!aboutVisible && !Device.isOverlayOpen()) GameCanvas.graphics.translate(-shakeX, -shakeY);

                            if (aboutVisible) {
                                drawPanel();
                                paintLabels();
                            } else if (Device.isOverlayOpen()) {
                                Device.dismissOverlay();
                                drawStats();
                            } else paintGame();

                            if (exitRequested) {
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

    // Frame while the item bar is open: Device draws the bar itself (Device.dismissOverlay() just
    // before), so only the soft-key labels that paintGame() would have drawn are left.
    private static void drawStats() {
        paintLabels();
    }
}
