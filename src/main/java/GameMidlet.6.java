import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class GameMidlet extends GameBase {
    private static boolean isGameRunning;
    private static int gameState = -1;
    private static int gameStage = -1;
    private static int pendingState = -4;
    private static int refreshTime = 0;
    public static boolean running = true;
    private static int frameCount;
    private static int frameCount2;
    private static int languageIndex = -1;
    private static int menuSelection;
    private static boolean isDemo;
    private static long frameStartTime;
    private static int scrollOffset;
    private static FrameSet backgroundFrames;
    private static int backgroundX;
    private static int backgroundY;
    private static int scrollSpeed;
    private static FrameSet cursorFrames;
    private static int cursorX;
    private static int cursorY;
    private static int blinkCounter;
    private static int hintDuration = 4000;
    private static int hintTimer;
    private static int boxHeight;
    private static int targetNode;
    private static int[] pathNodes = new int[3];
    private static int statusY;
    private static int facing;
    private static int currentTile;
    private static int highlightedNode = -1;
    private static int previousNode = -1;
    private static int travelStep;
    private static int travelSteps;
    private static int travelTimer;
    private static int[] headerIds = {459, 460, 461};
    private static int[] creditLabelIds = {467, 468};
    private static String[] languageNames = {"English", "Fran\u00e7ais", "Italiano", "Deutsch", "Espa\u00f1ol", "Portugu\u00eas"};
    private static int menuItemCount;
    private static int menuTop;
    private static int menuItemHeight;
    private static int menuScroll;
    private static String currentLabel;
    private static int menuAnimationFrame;
    private static int bottomBarHeight;
    private static FrameSet dialogLayer;
    private static Sprite dialogPainter;
    private static int dialogIndex;
    private static int[] languageIndexes = new int[3];
    private static int chapterIndex = 0;
    private static int chapterCount = 0;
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
    private static int[] cooldowns = {0, 0, 0, 0, 0, 0, 0};
    private static int[] animStepCounts = {4, 2, 6, 4, 6, 3};
    private static int[] sectionFrameIds = {16777610, 16777607, 16777609, 16777608, 16777614, 16777613, 16777612, 16777611,
            16777617, 16777618, 16777616, 16777623, 16777625, 16777626, 16777620};
    private static int[] menuTextIds2 = {416, 417, 418, 419, 420, 421, 422};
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
    private static boolean secondMessage = false;
    private static int[] activeColumns = new int[GameMidlet.animStepCounts.length];
    private static int animIndex;
    private static int animFrame2;
    private static int animLoops;
    private static int animPhase2 = 0;
    private static int animX;
    private static int animY;
    private static int panelWidth;
    private static int panelHeight;
    private static int animOffsetX;
    private static int animOffsetY;
    private static int progressBarWidth;
    private static int progressBarHeight;
    private static long lastFrameMillis;
    private static int[] slotX = new int[3];
    private static int[] slotY = new int[3];
    private static int[] slotFrame = new int[3];
    private static int[] slotCols = new int[3];
    private static int[] slotFlips = new int[3];
    private static int[] slotHeight = new int[3];
    private static int selectedSlot;
    private static int comboStep = 0;
    private static int enemyReachedEnd = 0;
    private static int enemyLeaked = 0;
    private static int enemyTimer;
    private static int[] boundsBuffer = new int[4];
    private static int nameBoxHeight;
    private static int rowY;
    private static int rowX;
    private static int keyboardHeight;
    private static int logoY;
    private static int logoX;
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
    private static int menuSelectedItem;
    private static int menuItemCount;
    private static int menuScrollTop;
    private static int menuScrollMax;
    private static int popupTimer;
    private static int rightButtonHeight;
    private static int dropX;
    private static int dropY;
    private static int backButtonWidth;
    private static int rect1Height;
    private static int handX;
    private static int dialogIndex2;
    private static int dialogCount;
    private static int rect4Height;
    private static int extraX;
    private static boolean bgLoaded = false;
    private static int layoutCount;
    private static boolean gridDirty;
    private static boolean gridDebug = false;
    private static FrameSet overlayImage;
    private static Sprite overlayAnim;
    private static int[] costTable;
    private static int[] fontIds;
    private static char[] charBuffer;
    private static FrameSet[] charSprites;
    private static byte[][] dataChunks;
    private static byte[][] dataChunksAlt;
    private static short[][] glyphOffsets;
    private static int[] fontMetrics;
    private static String[] stringTable = null;

    private static void setState(int newState) {
        GameCanvas.resetKeys();
        // release what the state being left holds
        switch (GameMidlet.gameState) {
            case 2:
                dialogLayer = null;
                dialogPainter = null;
                dialogIndex = -1;
                break;
            case 6:
                releaseImages();
                break;
            // Leaving gameplay stops the level and drops every map, travel, section, event and
            // ending resource, and resets the item and enemy managers. After this a fresh
            // newGame is needed to play again.
            case 7:
                stopLevel();
                clearLoadedImages();
                releaseTravelScreen();
                releaseSprites3();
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
                releaseSprites();
                unloadScene();
                Device.reset();
                EnemyManager.reset();
                bgLoaded = false;
                overlayImage = null;
                overlayAnim = null;
                gridDebug = false;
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
                    costTable = new int[4];
                    charBuffer = new char[256];
                    charSprites = new FrameSet[4];
                    dataChunks = new byte[4][];
                    dataChunksAlt = new byte[4][];
                    glyphOffsets = new short[4][];
                    fontMetrics = new int[24];
                    System.out.print(new StringBuffer().append("s_bitmapFonts:").append(fontMetrics.length).toString());
                    fontIds = new int[4];
                    for (int i = 0; i < costTable.length; i++) {
                        // -1 marks a font slot as not yet loaded.
                        costTable[i] = -1;
                    }
                    fontIds = new int[4];
                    // Fonts 2, 1 and 0 are loaded before initFonts runs. Font 3 is loaded
                    // later, only by the sections that need it.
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
                    gridDirty = dataStream.readBoolean();
                    dataStream.close();
                    byteStream.close();
                    return;
                } catch (Exception e1) {
                    GameBase.logError(e1.getMessage());
                    return;
                }
            case 0:
                loadSprite(0);
                return;
            case 1:
                loadSprite(1);
                return;
            case 2:
                loadSprite(2);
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
                initKeyBindings();
                // The menu music started here is remembered so that entering state 6 straight
                // after does not start it a second time.
                if (frameCount == 0) {
                    bindKey(8, 1);
                    isGameRunning = true;
                }
                initLayout();
                return;
            case 6:
                // The menu music starts only if sound is on and state 5 did not already start it.
                // The flag is then cleared for the next time.
                if (frameCount == 0 && !isGameRunning) {
                    bindKey(8, 1);
                }
                isGameRunning = false;
                pendingState = -1;
                initLayout();
                return;
            case 7:
                // The current music is stopped before the game starts.
                unbindKey(layoutCount);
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
        languageIndexes[0] = frameCount;
        languageIndexes[1] = frameCount2;
        languageIndexes[2] = GameMidlet.languageIndex;
        // widths used to lay out the options menu
        int onId = creditLabelIds[0];
        String onText = stringTable[onId];
        selectFont(2);
        int switchWidth = stringWidth(onText);
        int offId = creditLabelIds[1];
        String offText = stringTable[offId];
        selectFont(2);
        int offWidth;
        // The wider of the on and off labels sets the switch column, so either value fits the same
        // space.
        if ((offWidth = stringWidth(offText)) > switchWidth) {
            switchWidth = offWidth;
        }
        int soundLabelId = headerIds[0];
        String soundLabel = stringTable[soundLabelId];
        selectFont(2);
        int labelWidth = stringWidth(soundLabel);
        int vibrationLabelId = headerIds[1];
        String vibrationLabel = stringTable[vibrationLabelId];
        selectFont(2);
        int vibrationLabelWidth;
        if ((vibrationLabelWidth = stringWidth(vibrationLabel)) > labelWidth) {
            labelWidth = vibrationLabelWidth;
        }
        // chapterCount is the widest of the sound and vibration labels plus the switch
        // column. For example, labels of 40 and 52 with switches of 18 and 22 give 52 + 22 = 74.
        chapterCount = labelWidth + switchWidth;
        int languageLabelId = headerIds[2];
        String languageLabel = stringTable[languageLabelId];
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
        // chapterIndex is the larger of the language row (label plus widest name) and the
        // sound/vibration row.
        if (maxNameWidth + languageLabelWidth > chapterCount) {
            chapterIndex = maxNameWidth + languageLabelWidth;
        } else {
            chapterIndex = chapterCount;
        }
        // The menu is laid out again only when state 3 is showing, so it picks up the new widths.
        if (gameState == 3) {
            setSelection(0, 20);
        }
        // The buy label is fetched again because its property key depends on the language.
        currentLabel = getBuyLabel();
    }

    private static void setSoundState(int setting) {
        GameMidlet.frameCount = setting;
        if (setting == 0) {
            GameCanvas.setMusicEnabled(true);
        } else {
            GameCanvas.setMusicEnabled(false);
        }
        // While booting (-1) and in state 4, the setting is only applied, with no sound played as
        // feedback. Elsewhere, turning sound on plays sound 1 and turning it off stops it.
        if (gameState != -1 && gameState != 4) {
            if (setting == 0) {
                bindKey(1, 1);
                return;
            }
            unbindKey(1);
            return;
        }
    }

    private static void setVibrationState(int setting) {
        GameMidlet.frameCount2 = setting;
        if (setting == 0) {
            GameCanvas.setVibrationEnabled(true);
        } else {
            GameCanvas.setVibrationEnabled(false);
        }
        // As with sound, there is no feedback pulse while booting or in state 4. A pulse is only
        // given when vibration is switched on.
        if (gameState != -1 && gameState != 4) {
            if (setting == 0) {
                startTimer(0);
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
        int previous = GameMidlet.gameStage;
        switch (GameMidlet.gameStage) {
            case 0:
                clearLoadedImages();
                break;
            case 1:
                // previous was read from gameStage just above, so inside case 1 it always equals 1
                // and this test is always true.
                if (previous != 4) {
                    releaseTravelScreen();
                }
                break;
            case 3:
                releaseSprites();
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
                if (running && !hasSaveData()) {
                    beginLevel(4);
                    running = false;
                }
                handleTouch();
                return;
            case 1:
                // On the first visit with saved progress, the character is placed on the saved
                // node facing its stored direction. On later visits it is turned to face the
                // opposite way: (facing + 2) % 4, so 3 becomes 1.
                if (running) {
                    if (hasSaveData()) {
                        moveToNode(boxHeight);
                        updateView();
                        highlightReachable(currentTile, facing, false);
                    }
                } else {
                    highlightReachable(currentTile, (facing + 2) % 4, false);
                }
                resetView();
                handleTouch();
                return;
            case 2:
                highlightReachable(currentTile, facing, false);
                resetView();
                handleTouch();
                // Sub-state 2 only sets up facing and scroll, then records itself as 1, so
                // getSubState never returns 2.
                GameMidlet.gameStage = 1;
                return;
            case 3:
                {
                    resetView();
                    int section;
                    // The section to enter comes from refreshTime, which must be set before this
                    // sub-state is chosen.
                    appVersion = section = GameMidlet.refreshTime;
                    // load the graphics of the section
                    try {
                        switch (appVersion) {
                            case 1:
                                loadFont(3);
                                fontSheet = GameCanvas.loadFrameSet(sectionFrameIds[0], false);
                                buttonPanel = GameCanvas.loadFrameSet(sectionFrameIds[1], false);
                                bgSheet = GameCanvas.loadFrameSet(sectionFrameIds[2], false);
                                frameSheet = GameCanvas.loadFrameSet(sectionFrameIds[3], false);
                                break;
                            case 2:
                                dropPiece = false;
                                fontSheet = GameCanvas.loadFrameSet(sectionFrameIds[6], false);
                                buttonPanel = GameCanvas.loadFrameSet(sectionFrameIds[7], false);
                                break;
                            case 3:
                                fontSheet = GameCanvas.loadFrameSet(sectionFrameIds[4], false);
                                buttonPanel = GameCanvas.loadFrameSet(sectionFrameIds[5], false);
                                bgSheet = GameCanvas.loadFrameSet(16777615, false);
                                comboStep = 0;
                                enemyReachedEnd = 0;
                                enemyLeaked = 0;
                                boardSprite = Sprite.load(16777283, 1);
                                titleSprite = Sprite.load(16777325, 1);
                                dialFrame = 0;
                                loadSprite = Sprite.load(16777389, 1);
                                loadIndex = 0;
                                break;
                            case 4:
                                resetNameEntry();
                                loadFont(3);
                                cooldowns[4] = 0;
                                isCodeChecking = false;
                                enemyTimer = -1;
                                digitSlot = 3;
                                codeDigit3 = "_";
                                codeDigit2 = "_";
                                codeDigit1 = "_";
                                fontSheet = GameCanvas.loadFrameSet(sectionFrameIds[8], false);
                                bgSheet = GameCanvas.loadFrameSet(sectionFrameIds[10], false);
                                introSprite = Sprite.load(16777285, 1);
                                creditsSprite = Sprite.load(16777284, 1);
                                break;
                            case 5:
                                {
                                    cursorSlot = 8;
                                    dbValue = 0;
                                    daValue = 0;
                                    dcValue = -1;
                                    lastKeyIndex = -1;
                                    helpVisible2 = false;
                                    isActionPending = false;
                                    cooldowns[5] = 0;
                                    fontSheet = GameCanvas.loadFrameSet(sectionFrameIds[14], false);
                                    backgroundSprite2 = Sprite.load(16777287, 1);
                                    backgroundIndex = 0;
                                    dropSprite = Sprite.load(16777288, 1);
                                    dropFrame = 0;
                                    gaugeSprite = Sprite.load(16777289, 1);
                                    gaugeFrame = 0;
                                    dialogSprite = Sprite.load(16777292, 1);
                                    Sprite.load(16777293, 1);
                                    gaugeSprite2 = Sprite.load(16777294, 1);
                                    hudSprite6 = Sprite.load(16777295, 1);
                                    hudSprite7 = Sprite.load(16777296, 1);
                                    Sprite.load(16777298, 1);
                                    Sprite.load(16777299, 1);
                                    Sprite.load(16777300, 1);
                                    break;
                                }
                            case 6:
                                soundMuted = false;
                                enemyTimer = -1;
                                cooldowns[appVersion] = 0;
                                buttonPanel = GameCanvas.loadFrameSet(sectionFrameIds[11], false);
                                bgSheet = GameCanvas.loadFrameSet(sectionFrameIds[13], false);
                                bulletSprite = Sprite.load(16777301, 1);
                                buttonSprite1 = Sprite.load(16777307, 1);
                                buttonSprite2 = Sprite.load(16777308, 1);
                                arrowSprite1 = Sprite.load(16777309, 1);
                                arrowSprite2 = Sprite.load(16777306, 1);
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e1) {
                        GameBase.logError(e1.getMessage());
                    }
                    // lay out the section
                    switch (section) {
                        case 1:
                            {
                                selectFont(3);
                                panelWidth = fontSheet.getFrameWidth(0);
                                panelHeight = fontSheet.getFrameHeight(0);
                                // The panel is centred. Shift binds more loosely than minus, so
                                // this is (screenWidth - panelWidth) / 2.
                                animX = screenWidth - panelWidth >> 1;
                                animY = screenHeight - panelHeight >> 1;
                                progressBarWidth = frameSheet.getFrameWidth(0);
                                progressBarHeight = frameSheet.getFrameHeight(0);
                                animOffsetX = animX + (panelWidth - progressBarWidth >> 1);
                                // The progress bar sits just above the panel. Segments start 7
                                // pixels in and split the remaining width evenly over the six
                                // stages; for example, a width of 127 gives (127 - 7) / 6 = 20
                                // pixels each.
                                animFrame2 = (animOffsetY = animY - progressBarHeight) + 1;
                                animIndex = animOffsetX + 7;
                                animLoops = (progressBarWidth - 7) / animStepCounts.length;
                                dragging = false;
                                if (animDone) {
                                    // With every stage unlocked, the progress array is made to
                                    // point at the targets array itself, and all stages count as
                                    // complete.
                                    animPhase2 = (activeColumns = animStepCounts).length;
                                } else if (cooldowns[1] != 2) {
                                    setViewMode(0);
                                }
                                // The start time is refreshed only if one was already recorded. A
                                // zero time stays zero.
                                if (lastFrameMillis > 0L) {
                                    lastFrameMillis = System.currentTimeMillis();
                                }
                                break;
                            }
                        case 2:
                            slotFrame[0] = 3;
                            slotFlips[0] = fontSheet.getFrameWidth(0);
                            slotHeight[0] = slotFlips[0];
                            slotCols[0] = 0;
                            slotX[0] = centerX - slotHeight[0] >> 1;
                            // Option 0 is centred vertically in the upper half of the play area
                            // between the title bar and the soft key bar. Option 1 sits half the
                            // play area further down.
                            slotY[0] = getHudHeight() + (screenHeight - bottomBarHeight - getHudHeight() >> 2) - (slotHeight[0] >> 1);
                            layoutSlotAnchors(0);
                            slotFrame[1] = 2;
                            slotFlips[1] = slotFlips[0];
                            slotHeight[1] = slotFlips[0];
                            slotCols[1] = 1;
                            slotX[1] = centerX - slotHeight[1] >> 1;
                            slotY[1] = (screenHeight - bottomBarHeight - getHudHeight() >> 1) + slotY[0];
                            layoutSlotAnchors(1);
                            slotFrame[2] = 3;
                            // Option 2 takes slotFlips (its height) from the icon's height and
                            // slotHeight (its width) from the icon's width.
                            slotFlips[2] = buttonPanel.getFrameHeight(slotFrame[2]);
                            slotHeight[2] = buttonPanel.getFrameWidth(slotFrame[2]);
                            slotCols[2] = 2;
                            slotX[2] = centerX + slotX[0];
                            slotY[2] = getHudHeight() + (screenHeight - bottomBarHeight - getHudHeight() >> 1) - slotHeight[2];
                            layoutSlotAnchors(2);
                            dragging = true;
                            selectedSlot = -1;
                            setViewMode(0);
                            break;
                        case 3:
                            bestWave = centerX - fontSheet.getFrameWidth(0);
                            bestScore = centerY - fontSheet.getFrameHeight(0);
                            bestKills = centerX - fontSheet.getFrameWidth(0);
                            // The counter is centred vertically in the space left below the target
                            // area (twice the panel height) and above the soft key bar.
                            bestTime2 = bestScore + (fontSheet.getFrameHeight(0) << 1) + (screenHeight - bottomBarHeight - bestScore - (fontSheet.getFrameHeight(0) << 1) >> 1) - (buttonPanel.getFrameHeight(1) >> 1);
                            button2X = centerX + fontSheet.getFrameWidth(0) - buttonPanel.getFrameWidth(1);
                            smallSlotY2 = bestTime2;
                            dragging = true;
                            setViewMode(0);
                            break;
                        case 4:
                            {
                                dragging = false;
                                int textId = menuTextIds2[4];
                                showPanel(stringTable[textId], screenWidth >> 3, screenHeight >> 2, screenWidth - (screenWidth >> 2), screenHeight >> 1);
                                // Input stays off while the text box is shown; secondMessage and
                                // musicOn mark the box as open.
                                dragging = false;
                                secondMessage = true;
                                musicOn = true;
                                introSprite.getBounds(fontSheet, 0, boundsBuffer, 0);
                                nameBoxHeight = boundsBuffer[3] - boundsBuffer[1];
                                rowX = centerX / 3;
                                rowY = screenHeight - nameBoxHeight - 80;
                                creditsSprite.getBounds(bgSheet, 0, boundsBuffer, 0);
                                keyboardHeight = boundsBuffer[3] - boundsBuffer[1];
                                logoX = centerX / 2;
                                logoY = screenHeight - keyboardHeight;
                                break;
                            }
                        case 5:
                            dragging = true;
                            backgroundSprite2.getBounds(fontSheet, 0, boundsBuffer, 0);
                            menuSelectedItem = boundsBuffer[2] - boundsBuffer[0];
                            menuItemCount = boundsBuffer[3] - boundsBuffer[1];
                            // The fixed x positions and bottom margins (29, 27, 46) place the
                            // controls at set pixel offsets rather than positions measured from
                            // the screen.
                            menuScrollTop = 129;
                            menuScrollMax = screenHeight - 29 - menuItemCount;
                            dropSprite.getBounds(fontSheet, 0, boundsBuffer, 0);
                            popupTimer = boundsBuffer[2] - boundsBuffer[0];
                            rightButtonHeight = boundsBuffer[3] - boundsBuffer[1];
                            dropX = 96;
                            dropY = screenHeight - 29 - rightButtonHeight;
                            gaugeSprite.getBounds(fontSheet, 0, boundsBuffer, 0);
                            backButtonWidth = boundsBuffer[2] - boundsBuffer[0];
                            rect1Height = boundsBuffer[3] - boundsBuffer[1];
                            handX = 23;
                            dialogIndex2 = screenHeight - 27 - rect1Height;
                            dialogSprite.getBounds(fontSheet, 0, boundsBuffer, 0);
                            dialogCount = boundsBuffer[2] - boundsBuffer[0];
                            rect4Height = boundsBuffer[3] - boundsBuffer[1];
                            extraX = 55;
                            extraY = screenHeight - 46;
                            highlightReachable(currentTile, facing, false);
                            setViewMode(0);
                            break;
                        case 6:
                            {
                                dragging = true;
                                buttonSprite1.getBounds(bgSheet, 0, boundsBuffer, 0);
                                musicOn = true;
                                int textId = menuTextIds2[0];
                                showTextPanel(stringTable[textId], stringTable[553], 15);
                                setScreenMode(2);
                                break;
                            }
                        default:
                            break;
                    }
                    // A section already marked 2 keeps that state. Any other section is marked 1
                    // on entry.
                    if (cooldowns[section] != 2) {
                        cooldowns[section] = 1;
                    }
                    return;
                }
            case 4:
                // Event type 4 also enters the node straight away. Other events first turn the
                // character around.
                if (LevelData.levelEvents[statusY][0] == 4) {
                    loadScene(4);
                    enterNode(statusY);
                    return;
                }
                highlightReachable(currentTile, (facing + 2) % 4, false);
                loadScene(LevelData.levelEvents[statusY][0]);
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

    private static void stopLevel() {
        if (loopPending) {
            unbindKey(gridWidth);
        }
        loopPending = false;
    }

    private static void releaseTravelScreen() {
    }

    private static void moveToNode(int node) {
    }

    private static void enterNode(int node) {
    }

    private static void resetNameEntry() {
        pendingDigit = -1;
    }
}
