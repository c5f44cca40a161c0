import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class GameMidlet extends GameBase {
    private static boolean menuSoundStarted;
    private static int state = -1;
    private static int subState = -1;
    private static int MIDletLoadStep = -4;
    private static int nextSection = 0;
    public static boolean firstVisit = true;
    private static int soundSetting;
    private static int vibrationSetting;
    private static int languageIndex = -1;
    private static int menuSelection;
    private static boolean unlocked;
    private static long MIDletCheckTime;
    private static int pendingAction = -1;
    private static int scrollOffset;
    private static FrameSet backgroundFrames;
    private static int backgroundX;
    private static int backgroundY;
    private static int scrollSpeed;
    private static FrameSet cursorFrames;
    private static int cursorX;
    private static int cursorY;
    private static int cursorFrame;
    private static int blinkCounter;
    private static int hintDuration = 4000;
    private static int hintTimer;
    private static int currentNode;
    private static int targetNode;
    private static int[] pathNodes = new int[3];
    private static int selectedNode;
    private static int direction;
    private static int characterIndex;
    private static int highlightedNode = -1;
    private static int previousNode = -1;
    private static int travelStep;
    private static int travelSteps;
    private static int travelTimer;
    private static int[] optionLabelIds = {459, 460, 461};
    private static int[] switchLabelIds = {467, 468};
    private static String[] languageNames = {"English", "Fran\u00e7ais", "Italiano", "Deutsch", "Espa\u00f1ol", "Portugu\u00eas"};
    private static int menuItemCount;
    private static int menuTop;
    private static int menuItemHeight;
    private static int menuScroll;
    private static String buyLabel;
    private static int menuAnimationFrame;
    private static int softKeyBarHeight;
    private static FrameSet splashFrames;
    private static Animation splashAnimation;
    private static int splashStep;
    private static int[] savedSettings = new int[3];
    private static int optionsWidth = 0;
    private static int soundOptionsWidth = 0;
    private static FrameSet mapFrames;
    private static FrameSet hudFrames;
    private static Animation mapAnimation;
    private static Animation hudAnimation;
    private static Animation markerAnimation;
    private static FrameSet characterFrames;
    private static Animation characterAnimation;
    private static FrameSet enemyFrames;
    private static Animation enemyAnimation;
    private static FrameSet itemFrames;
    private static Animation itemAnimation;
    private static FrameSet effectFrames;
    private static Animation effectAnimation;
    private static FrameSet iconFrames;
    private static Animation iconAnimation;
    private static FrameSet panelFrames;
    private static Animation panelAnimation;
    private static Animation arrowAnimation;
    private static int bonusCount;
    private static int[] sectionStates = {0, 0, 0, 0, 0, 0, 0};
    private static int[] stageTargets = {4, 2, 6, 4, 6, 3};
    private static int[] sectionFrameIds = {16777610, 16777607, 16777609, 16777608, 16777614, 16777613, 16777612, 16777611,
            16777617, 16777618, 16777616, 16777623, 16777625, 16777626, 16777620};
    private static int[] sectionTextIds = {416, 417, 418, 419, 420, 421, 422};
    public static int currentSection = -1;
    private static FrameSet sectionPanel;
    private static FrameSet sectionIcons;
    private static FrameSet sectionOverlay;
    private static FrameSet sectionBar;
    private static Animation counterAnimation;
    private static int counterFrame;
    private static Animation timerAnimation;
    private static int timerFrame;
    private static Animation scoreAnimation;
    private static Animation nameBoxAnimation;
    private static Animation keyboardAnimation;
    private static Animation resultAnimation;
    private static Animation resultPanelAnimation;
    private static Animation resultStarAnimation;
    private static Animation resultBadgeAnimation;
    private static Animation resultGlowAnimation;
    private static Animation leftButtonAnimation;
    private static int leftButtonFrame;
    private static Animation rightButtonAnimation;
    private static int rightButtonFrame;
    private static Animation backButtonAnimation;
    private static int backButtonFrame;
    private static Animation gaugeAnimation;
    private static Animation digitAnimation;
    private static Animation dialAnimation;
    private static Animation needleAnimation;
    private static boolean inputEnabled;
    public static boolean messageVisible;
    private static boolean nameEntryActive = false;
    private static int[] stageProgress = new int[GameMidlet.stageTargets.length];
    private static int barX;
    private static int barY;
    private static int segmentWidth;
    private static int completedStages = 0;
    private static int panelX;
    private static int panelY;
    private static int panelWidth;
    private static int panelHeight;
    private static int progressBarX;
    private static int progressBarY;
    private static int progressBarWidth;
    private static int progressBarHeight;
    private static long sectionStartTime;
    private static int[] optionX = new int[3];
    private static int[] optionY = new int[3];
    private static int[] optionFrame = new int[3];
    private static int[] optionIndex = new int[3];
    private static int[] optionWidth = new int[3];
    private static int[] optionHeight = new int[3];
    private static int focusedOption;
    private static int scoreHits = 0;
    private static int scoreMisses = 0;
    private static int scoreCombo = 0;
    private static int selectedKey;
    private static int[] boundsBuffer = new int[4];
    private static int nameBoxHeight;
    private static int nameBoxY;
    private static int nameBoxX;
    private static int keyboardHeight;
    private static int keyboardY;
    private static int keyboardX;
    private static String firstInitial = "_";
    private static String secondInitial = "_";
    private static String thirdInitial = "_";
    private static int letterCount = 3;
    private static boolean nameConfirmed;
    private static int lastDialValue = -1;
    private static boolean dialLocked = false;
    private static boolean dialFinished = false;
    private static int dialAttempts = 8;
    private static int dialValue = 0;
    private static int dialTarget = 0;
    private static int dialSelection = -1;
    private static int leftButtonWidth;
    private static int leftButtonHeight;
    private static int leftButtonX;
    private static int leftButtonY;
    private static int rightButtonWidth;
    private static int rightButtonHeight;
    private static int rightButtonX;
    private static int rightButtonY;
    private static int backButtonWidth;
    private static int backButtonHeight;
    private static int backButtonX;
    private static int backButtonY;
    private static int gaugeWidth;
    private static int gaugeHeight;
    private static int gaugeX;
    private static boolean levelLoaded = false;
    private static int currentMusic;
    private static boolean tutorialSeen;
    private static boolean endingShown = false;
    private static FrameSet endingFrames;
    private static Animation endingAnimation;
    private static int[] loadedFonts;
    private static int[] fontHeights;
    private static char[] charMap;
    private static FrameSet[] fontFrames;
    private static byte[][] fontWidths;
    private static byte[][] fontOffsets;
    private static short[][] fontGlyphs;
    private static int[] bitmapFonts;
    private static String[] texts = null;

    private static void setState(int newState) {
        GameEngine.resetKeys();
        // release what the state being left holds
        switch (GameMidlet.state) {
            case 2:
                splashFrames = null;
                splashAnimation = null;
                splashStep = -1;
                break;
            case 6:
                releaseOptionsScreen();
                break;
            // Leaving gameplay stops the level and drops every map, travel, section, event and
            // ending resource, and resets the item and enemy managers. After this a fresh
            // startGame is needed to play again.
            case 7:
                stopLevel();
                releaseMapScreen();
                releaseTravelScreen();
                releaseLevelResources();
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
                releaseSectionScreen();
                releaseEventScreen();
                ItemManager.reset();
                EnemyManager.reset();
                levelLoaded = false;
                endingFrames = null;
                endingAnimation = null;
                endingShown = false;
                resetLevelFlags();
                Hud.release();
                break;
            default:
                break;
        }
        // The new state is stored before its setup code runs, so anything called from that setup
        // reads the new value, including the state checks in setSoundState and setVibrationState.
        GameMidlet.state = newState;
        switch (newState) {
            // State -1 is the first boot. Strings load in English and the fonts are built, then
            // the defaults are replaced by any saved settings.
            case -1:
                try {
                    loadStrings(11, "English");
                } catch (Exception e1) {}
                try {
                    loadedFonts = new int[4];
                    charMap = new char[256];
                    fontFrames = new FrameSet[4];
                    fontWidths = new byte[4][];
                    fontOffsets = new byte[4][];
                    fontGlyphs = new short[4][];
                    bitmapFonts = new int[24];
                    System.out.print(new StringBuffer().append("s_bitmapFonts:").append(bitmapFonts.length).toString());
                    fontHeights = new int[4];
                    for (int i = 0; i < loadedFonts.length; i++) {
                        // -1 marks a font slot as not yet loaded.
                        loadedFonts[i] = -1;
                    }
                    fontHeights = new int[4];
                    // Fonts 2, 1 and 0 are loaded before prepareFonts runs. Font 3 is loaded
                    // later, only by the sections that need it.
                    loadFont(2);
                    loadFont(1);
                    loadFont(0);
                    prepareFonts();
                } catch (Exception e1) {}
                // Sound defaults to on (0 means on). Vibration defaults to on only when the device
                // supports it, and to 1 (off) otherwise.
                setSoundState(0);
                setVibrationState(DeviceConfig.vibrationSupported ? 0 : 1);
                // saved settings override the defaults
                try {
                    Thread.sleep(100L);
                    byte[] data = GameEngine.loadRecord("data1", 1);
                    ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
                    DataInputStream dataStream;
                    setSoundState((dataStream = new DataInputStream(byteStream)).readInt());
                    setVibrationState(dataStream.readInt());
                    setGameLanguage(dataStream.readInt());
                    tutorialSeen = dataStream.readBoolean();
                    dataStream.close();
                    byteStream.close();
                    return;
                } catch (Exception e1) {
                    GameBase.logError(e1.getMessage());
                    return;
                }
            case 0:
                showLogo(0);
                return;
            case 1:
                showLogo(1);
                return;
            case 2:
                showLogo(2);
                return;
            case 3:
                initMenu();
                // States 3 and 4 both build the menu and differ only in the argument given to
                // openMenu.
                openMenu(-4);
                return;
            case 4:
                initMenu();
                openMenu(-3);
                return;
            case 5:
                prepareMainMenu();
                // The menu music started here is remembered so that entering state 6 straight
                // after does not start it a second time.
                if (soundSetting == 0) {
                    playSound(8, 1);
                    menuSoundStarted = true;
                }
                initMenu();
                return;
            case 6:
                // The menu music starts only if sound is on and state 5 did not already start it.
                // The flag is then cleared for the next time.
                if (soundSetting == 0 && !menuSoundStarted) {
                    playSound(8, 1);
                }
                menuSoundStarted = false;
                MIDletLoadStep = -1;
                initMenu();
                return;
            case 7:
                // The current music is stopped before the game starts.
                stopSound(currentMusic);
                startGame();
                if (unlocked) {
                    // The check time is taken only when the game is unlocked.
                    MIDletCheckTime = System.currentTimeMillis();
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
        savedSettings[0] = soundSetting;
        savedSettings[1] = vibrationSetting;
        savedSettings[2] = GameMidlet.languageIndex;
        // widths used to lay out the options menu
        int onId = switchLabelIds[0];
        String onText = texts[onId];
        selectFont(2);
        int switchWidth = stringWidth(onText);
        int offId = switchLabelIds[1];
        String offText = texts[offId];
        selectFont(2);
        int offWidth;
        // The wider of the on and off labels sets the switch column, so either value fits the same
        // space.
        if ((offWidth = stringWidth(offText)) > switchWidth) {
            switchWidth = offWidth;
        }
        int soundLabelId = optionLabelIds[0];
        String soundLabel = texts[soundLabelId];
        selectFont(2);
        int labelWidth = stringWidth(soundLabel);
        int vibrationLabelId = optionLabelIds[1];
        String vibrationLabel = texts[vibrationLabelId];
        selectFont(2);
        int vibrationLabelWidth;
        if ((vibrationLabelWidth = stringWidth(vibrationLabel)) > labelWidth) {
            labelWidth = vibrationLabelWidth;
        }
        // soundOptionsWidth is the widest of the sound and vibration labels plus the switch
        // column. For example, labels of 40 and 52 with switches of 18 and 22 give 52 + 22 = 74.
        soundOptionsWidth = labelWidth + switchWidth;
        int languageLabelId = optionLabelIds[2];
        String languageLabel = texts[languageLabelId];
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
        if (state == 3) {
            layoutMenu(0, 20);
        }
        // The buy label is fetched again because its property key depends on the language.
        buyLabel = getBuyLabel();
    }

    private static void setSoundState(int setting) {
        GameMidlet.soundSetting = setting;
        if (setting == 0) {
            GameEngine.setSoundEnabled(true);
        } else {
            GameEngine.setSoundEnabled(false);
        }
        // While booting (-1) and in state 4, the setting is only applied, with no sound played as
        // feedback. Elsewhere, turning sound on plays sound 1 and turning it off stops it.
        if (state != -1 && state != 4) {
            if (setting == 0) {
                playSound(1, 1);
                return;
            }
            stopSound(1);
            return;
        }
    }

    private static void setVibrationState(int setting) {
        GameMidlet.vibrationSetting = setting;
        if (setting == 0) {
            GameEngine.setVibrationEnabled(true);
        } else {
            GameEngine.setVibrationEnabled(false);
        }
        // As with sound, there is no feedback pulse while booting or in state 4. A pulse is only
        // given when vibration is switched on.
        if (state != -1 && state != 4) {
            if (setting == 0) {
                vibrate(0);
            }
            return;
        }
    }

    public static int getSubState() {
        return subState;
    }

    /**
     * Resources of the current sub-state are dropped before the new one is set up.
     */
    private static void changeSubState(int newSubState) {
        GameEngine.resetKeys();
        int previous = GameMidlet.subState;
        switch (GameMidlet.subState) {
            case 0:
                releaseMapScreen();
                break;
            case 1:
                // previous was read from subState just above, so inside case 1 it always equals 1
                // and this test is always true.
                if (previous != 4) {
                    releaseTravelScreen();
                }
                break;
            case 3:
                releaseSectionScreen();
                break;
            case 4:
                releaseEventScreen();
                break;
            default:
                break;
        }
        setSubState(newSubState);
    }

    private static void setSubState(int newSubState) {
        GameMidlet.subState = newSubState;
        switch (newSubState) {
            case 0:
                // The map hint is shown only once, on the first visit without saved progress.
                if (firstVisit && !hasSavedProgress()) {
                    showHint(4);
                    firstVisit = false;
                }
                refreshScreen();
                return;
            case 1:
                // On the first visit with saved progress, the character is placed on the saved
                // node facing its stored direction. On later visits it is turned to face the
                // opposite way: (direction + 2) % 4, so 3 becomes 1.
                if (firstVisit) {
                    if (hasSavedProgress()) {
                        moveToNode(currentNode);
                        updateView();
                        setCharacterDirection(characterIndex, direction, false);
                    }
                } else {
                    setCharacterDirection(characterIndex, (direction + 2) % 4, false);
                }
                resetScroll();
                refreshScreen();
                return;
            case 2:
                setCharacterDirection(characterIndex, direction, false);
                resetScroll();
                refreshScreen();
                // Sub-state 2 only sets up facing and scroll, then records itself as 1, so
                // getSubState never returns 2.
                GameMidlet.subState = 1;
                return;
            case 3:
                {
                    resetScroll();
                    int section;
                    // The section to enter comes from nextSection, which must be set before this
                    // sub-state is chosen.
                    currentSection = section = GameMidlet.nextSection;
                    // load the graphics of the section
                    try {
                        switch (currentSection) {
                            case 1:
                                loadFont(3);
                                sectionPanel = GameEngine.loadFrameSet(sectionFrameIds[0], false);
                                sectionIcons = GameEngine.loadFrameSet(sectionFrameIds[1], false);
                                sectionOverlay = GameEngine.loadFrameSet(sectionFrameIds[2], false);
                                sectionBar = GameEngine.loadFrameSet(sectionFrameIds[3], false);
                                break;
                            case 2:
                                optionChosen = false;
                                sectionPanel = GameEngine.loadFrameSet(sectionFrameIds[6], false);
                                sectionIcons = GameEngine.loadFrameSet(sectionFrameIds[7], false);
                                break;
                            case 3:
                                sectionPanel = GameEngine.loadFrameSet(sectionFrameIds[4], false);
                                sectionIcons = GameEngine.loadFrameSet(sectionFrameIds[5], false);
                                sectionOverlay = GameEngine.loadFrameSet(16777615, false);
                                scoreHits = 0;
                                scoreMisses = 0;
                                scoreCombo = 0;
                                scoreAnimation = Animation.createAnimation(16777283, 1);
                                counterAnimation = Animation.createAnimation(16777325, 1);
                                counterFrame = 0;
                                timerAnimation = Animation.createAnimation(16777389, 1);
                                timerFrame = 0;
                                break;
                            case 4:
                                resetNameEntry();
                                loadFont(3);
                                sectionStates[4] = 0;
                                nameConfirmed = false;
                                selectedKey = -1;
                                letterCount = 3;
                                firstInitial = "_";
                                secondInitial = "_";
                                thirdInitial = "_";
                                sectionPanel = GameEngine.loadFrameSet(sectionFrameIds[8], false);
                                sectionOverlay = GameEngine.loadFrameSet(sectionFrameIds[10], false);
                                nameBoxAnimation = Animation.createAnimation(16777285, 1);
                                keyboardAnimation = Animation.createAnimation(16777284, 1);
                                break;
                            case 5:
                                {
                                    dialAttempts = 8;
                                    dialTarget = 0;
                                    dialValue = 0;
                                    dialSelection = -1;
                                    lastDialValue = -1;
                                    dialFinished = false;
                                    dialLocked = false;
                                    sectionStates[5] = 0;
                                    sectionPanel = GameEngine.loadFrameSet(sectionFrameIds[14], false);
                                    leftButtonAnimation = Animation.createAnimation(16777287, 1);
                                    leftButtonFrame = 0;
                                    rightButtonAnimation = Animation.createAnimation(16777288, 1);
                                    rightButtonFrame = 0;
                                    backButtonAnimation = Animation.createAnimation(16777289, 1);
                                    backButtonFrame = 0;
                                    gaugeAnimation = Animation.createAnimation(16777292, 1);
                                    Animation.createAnimation(16777293, 1);
                                    digitAnimation = Animation.createAnimation(16777294, 1);
                                    dialAnimation = Animation.createAnimation(16777295, 1);
                                    needleAnimation = Animation.createAnimation(16777296, 1);
                                    Animation.createAnimation(16777298, 1);
                                    Animation.createAnimation(16777299, 1);
                                    Animation.createAnimation(16777300, 1);
                                    break;
                                }
                            case 6:
                                resultShown = false;
                                selectedKey = -1;
                                sectionStates[currentSection] = 0;
                                sectionIcons = GameEngine.loadFrameSet(sectionFrameIds[11], false);
                                sectionOverlay = GameEngine.loadFrameSet(sectionFrameIds[13], false);
                                resultAnimation = Animation.createAnimation(16777301, 1);
                                resultPanelAnimation = Animation.createAnimation(16777307, 1);
                                resultStarAnimation = Animation.createAnimation(16777308, 1);
                                resultBadgeAnimation = Animation.createAnimation(16777309, 1);
                                resultGlowAnimation = Animation.createAnimation(16777306, 1);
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
                                panelWidth = sectionPanel.getWidth(0);
                                panelHeight = sectionPanel.getHeight(0);
                                // The panel is centred. Shift binds more loosely than minus, so
                                // this is (screenWidth - panelWidth) / 2.
                                panelX = screenWidth - panelWidth >> 1;
                                panelY = screenHeight - panelHeight >> 1;
                                progressBarWidth = sectionBar.getWidth(0);
                                progressBarHeight = sectionBar.getHeight(0);
                                progressBarX = panelX + (panelWidth - progressBarWidth >> 1);
                                // The progress bar sits just above the panel. Segments start 7
                                // pixels in and split the remaining width evenly over the six
                                // stages; for example, a width of 127 gives (127 - 7) / 6 = 20
                                // pixels each.
                                barY = (progressBarY = panelY - progressBarHeight) + 1;
                                barX = progressBarX + 7;
                                segmentWidth = (progressBarWidth - 7) / stageTargets.length;
                                inputEnabled = false;
                                if (allStagesUnlocked) {
                                    // With every stage unlocked, the progress array is made to
                                    // point at the targets array itself, and all stages count as
                                    // complete.
                                    completedStages = (stageProgress = stageTargets).length;
                                } else if (sectionStates[1] != 2) {
                                    resetSelection();
                                }
                                // The start time is refreshed only if one was already recorded. A
                                // zero time stays zero.
                                if (sectionStartTime > 0L) {
                                    sectionStartTime = System.currentTimeMillis();
                                }
                                break;
                            }
                        case 2:
                            optionFrame[0] = 3;
                            optionWidth[0] = sectionPanel.getWidth(0);
                            optionHeight[0] = optionWidth[0];
                            optionIndex[0] = 0;
                            optionX[0] = halfScreenWidth - optionHeight[0] >> 1;
                            // Option 0 is centred vertically in the upper half of the play area
                            // between the title bar and the soft key bar. Option 1 sits half the
                            // play area further down.
                            optionY[0] = getTitleBarHeight() + (screenHeight - softKeyBarHeight - getTitleBarHeight() >> 2) - (optionHeight[0] >> 1);
                            layoutOption(0);
                            optionFrame[1] = 2;
                            optionWidth[1] = optionWidth[0];
                            optionHeight[1] = optionWidth[0];
                            optionIndex[1] = 1;
                            optionX[1] = halfScreenWidth - optionHeight[1] >> 1;
                            optionY[1] = (screenHeight - softKeyBarHeight - getTitleBarHeight() >> 1) + optionY[0];
                            layoutOption(1);
                            optionFrame[2] = 3;
                            // Option 2 takes its width from the icon's height and its height from
                            // the icon's width.
                            optionWidth[2] = sectionIcons.getHeight(optionFrame[2]);
                            optionHeight[2] = sectionIcons.getWidth(optionFrame[2]);
                            optionIndex[2] = 2;
                            optionX[2] = halfScreenWidth + optionX[0];
                            optionY[2] = getTitleBarHeight() + (screenHeight - softKeyBarHeight - getTitleBarHeight() >> 1) - optionHeight[2];
                            layoutOption(2);
                            inputEnabled = true;
                            focusedOption = -1;
                            resetSelection();
                            break;
                        case 3:
                            targetX = halfScreenWidth - sectionPanel.getWidth(0);
                            targetY = halfScreenHeight - sectionPanel.getHeight(0);
                            counterX = halfScreenWidth - sectionPanel.getWidth(0);
                            // The counter is centred vertically in the space left below the target
                            // area (twice the panel height) and above the soft key bar.
                            counterY = targetY + (sectionPanel.getHeight(0) << 1) + (screenHeight - softKeyBarHeight - targetY - (sectionPanel.getHeight(0) << 1) >> 1) - (sectionIcons.getHeight(1) >> 1);
                            timerX = halfScreenWidth + sectionPanel.getWidth(0) - sectionIcons.getWidth(1);
                            timerY = counterY;
                            inputEnabled = true;
                            resetSelection();
                            break;
                        case 4:
                            {
                                inputEnabled = false;
                                int textId = sectionTextIds[4];
                                showTextBox(texts[textId], screenWidth >> 3, screenHeight >> 2, screenWidth - (screenWidth >> 2), screenHeight >> 1);
                                // Input stays off while the text box is shown; nameEntryActive and
                                // messageVisible mark the box as open.
                                inputEnabled = false;
                                nameEntryActive = true;
                                messageVisible = true;
                                nameBoxAnimation.getBounds(sectionPanel, 0, boundsBuffer, 0);
                                nameBoxHeight = boundsBuffer[3] - boundsBuffer[1];
                                nameBoxX = halfScreenWidth / 3;
                                nameBoxY = screenHeight - nameBoxHeight - 80;
                                keyboardAnimation.getBounds(sectionOverlay, 0, boundsBuffer, 0);
                                keyboardHeight = boundsBuffer[3] - boundsBuffer[1];
                                keyboardX = halfScreenWidth / 2;
                                keyboardY = screenHeight - keyboardHeight;
                                break;
                            }
                        case 5:
                            inputEnabled = true;
                            leftButtonAnimation.getBounds(sectionPanel, 0, boundsBuffer, 0);
                            leftButtonWidth = boundsBuffer[2] - boundsBuffer[0];
                            leftButtonHeight = boundsBuffer[3] - boundsBuffer[1];
                            // The fixed x positions and bottom margins (29, 27, 46) place the
                            // controls at set pixel offsets rather than positions measured from
                            // the screen.
                            leftButtonX = 129;
                            leftButtonY = screenHeight - 29 - leftButtonHeight;
                            rightButtonAnimation.getBounds(sectionPanel, 0, boundsBuffer, 0);
                            rightButtonWidth = boundsBuffer[2] - boundsBuffer[0];
                            rightButtonHeight = boundsBuffer[3] - boundsBuffer[1];
                            rightButtonX = 96;
                            rightButtonY = screenHeight - 29 - rightButtonHeight;
                            backButtonAnimation.getBounds(sectionPanel, 0, boundsBuffer, 0);
                            backButtonWidth = boundsBuffer[2] - boundsBuffer[0];
                            backButtonHeight = boundsBuffer[3] - boundsBuffer[1];
                            backButtonX = 23;
                            backButtonY = screenHeight - 27 - backButtonHeight;
                            gaugeAnimation.getBounds(sectionPanel, 0, boundsBuffer, 0);
                            gaugeWidth = boundsBuffer[2] - boundsBuffer[0];
                            gaugeHeight = boundsBuffer[3] - boundsBuffer[1];
                            gaugeX = 55;
                            gaugeY = screenHeight - 46;
                            setCharacterDirection(characterIndex, direction, false);
                            resetSelection();
                            break;
                        case 6:
                            {
                                inputEnabled = true;
                                resultPanelAnimation.getBounds(sectionOverlay, 0, boundsBuffer, 0);
                                messageVisible = true;
                                int textId = sectionTextIds[0];
                                showMessage(texts[textId], texts[553], 15);
                                setSoftKeys(2);
                                break;
                            }
                        default:
                            break;
                    }
                    // A section already marked 2 keeps that state. Any other section is marked 1
                    // on entry.
                    if (sectionStates[section] != 2) {
                        sectionStates[section] = 1;
                    }
                    return;
                }
            case 4:
                // Event type 4 also enters the node straight away. Other events first turn the
                // character around.
                if (LevelTable.levels[selectedNode][0] == 4) {
                    startEvent(4);
                    enterNode(selectedNode);
                    return;
                }
                setCharacterDirection(characterIndex, (direction + 2) % 4, false);
                startEvent(LevelTable.levels[selectedNode][0]);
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
        // No buy label is produced once the game is unlocked or before any language is set;
        // callers must handle null.
        if (unlocked) {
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
}
