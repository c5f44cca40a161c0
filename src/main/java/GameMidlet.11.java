public final class GameMidlet extends GameBase {
    private static int gameStage = -1;
    private static int pendingState = -4;
    private static boolean isSupportVibration = false;
    private static boolean gridActive = false;
    private static int menuOption;
    private static int menuOffset;
    private static int pendingMenu = -1;
    private static boolean menuLocked = false;
    private static boolean menuDirty = false;
    private static boolean isDemo;
    private static boolean ended;
    private static int scrollPos;
    private static int scrollMax;
    private static FrameSet menuImage;
    private static FrameSet titleImage;
    private static boolean[] unlockedFlags;
    private static int targetPercent;
    private static int ammoLeft;
    private static int[] slotTargets = new int[3];
    private static int activeSlot;
    private static int statusFrame;
    private static int pointerStartX = -1;
    private static int pointerStartY = -1;
    private static int pointerX = -1;
    private static int pointerY = -1;
    private static int pointerId = -1;
    private static int frameCounter;
    private static int tickCounter;
    private static int waitTicks;
    private static int fadeLevel;
    private static int fadeStep;
    private static int[] labelIdsEn = new int[]{442, 439, 440, 443, 603, 444};
    private static int[] labelIdsAlt = new int[]{442, 439, 440, 443, 616, 444};
    private static int[] headerIds = new int[]{459, 460, 461};
    private static int[] footerIds = new int[]{462, 416};
    private static int[] buttonIds = new int[]{466, 465};
    private static int[] creditLabelIds = new int[]{467, 468};
    private static String[] languageNames = new String[]{"English", "Français", "Italiano", "Deutsch", "Español", "Português"};
    private static int selectedItem;
    private static FrameSet backgroundImage4;
    private static Sprite backgroundSprite;
    private static int backgroundFrame2;
    private static boolean hasUrl;
    private static String currentLabel;
    private static long exitStartTime;
    private static int[] languageIndexes = new int[3];
    private static String[] chapterTitles;
    private static boolean isChapterOpen = false;
    private static int chapterIndex = 0;
    private static int chapterCount = 0;
    private static int screenMode;
    private static int hintIndex;
    private static int achievementCount;
    private static int achievementIndex;
    private static boolean busy = false;
    private static int aimX;
    private static int aimY;
    private static int bossIndex;
    private static int bossHealth;
    private static int labelX;
    private static int cameraY;
    private static int scoreMultiplier;
    private static int bonusPoints2;
    private static int bonusTimer2;
    private static int bonusIndex;
    private static long pauseStartTime;
    private static long pauseTotalTime;
    private static boolean dirtyA;
    private static boolean dirtyB;
    private static int cutsceneIndex = 0;
    private static boolean isCutsceneEnabled = true;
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
    private static int offsetX2;
    private static int offsetY;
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
    public static int appVersion = -1;
    private static String[] cachedLabels;
    private static int helpScroll;
    private static boolean aboutVisible;
    private static boolean autoExitEnabled = true;
    public static int bannerHeight;
    private static String[] stringTable = null;
    public static int screenWidth;
    public static int screenHeight;

    /**
     * Dispatches a menu screen id to the screen that builds it. Negative ids are the language,
     * info-settings and exit screens; 0 to 8 are entries reached from the main menu.
     */
    private static void handleMenuAction(int i1) {
        switch (i1) {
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
                // The language list is shown with the stored language index (languageIndexes[2])
                // preselected. That index must stay within 0..5 to match languageNames.
                showMenu(chapterTitles = languageNames, 0, 20);
                selectLanguage(languageIndexes[2]);
                return;
            case -3:
                // There is one item, or two when info tiles are enabled. languageIndexes[0] and
                // languageIndexes[1] index creditLabelIds, so they must be 0 or 1.
                chapterTitles = new String[DeviceConfig.infoTiles ? 2 : 1];
                chapterTitles[0] = new StringBuffer().append(stringTable[headerIds[0]]).append(stringTable[creditLabelIds[languageIndexes[0]]]).toString();
                if (DeviceConfig.infoTiles) {
                    chapterTitles[1] = new StringBuffer().append(stringTable[headerIds[1]]).append(stringTable[creditLabelIds[languageIndexes[1]]]).toString();
                }

                // only refresh the cached labels, without reopening the menu
                if (isChapterOpen) {
                    // Cached labels always restart at selection 0. isChapterOpen is cleared here, so
                    // each request refreshes only once.
                    cachedLabels = chapterTitles;
                    helpScroll = 0;
                    isChapterOpen = false;
                    return;
                }

                // This reopens on the last sub-settings row (chapterCount) rather than on the
                // first row.
                showMenuAt(chapterTitles, chapterCount, 10, 20, false, true);
                return;
            case 0:
                // With save data the player chooses from the resume labels. Without it the code
                // goes straight to screen 9, and pendingState is set first so the recursive call
                // sees the new screen.
                if (hasSaveData()) {
                    String[] option = new String[buttonIds.length];

                    for(int i = 0; i < option.length; ++i) {
                        option[i] = stringTable[buttonIds[i]];
                    }

                    showMenu(option, 0, 9);
                } else {
                    pendingState = 9;
                    handleMenuAction(9);
                }

                return;
            case 1:
                // The language row is always last, at index 2 with info tiles and index 1 without.
                // The option label for it is always headerIds[2].
                chapterTitles = new String[DeviceConfig.infoTiles ? 3 : 2];
                chapterTitles[0] = new StringBuffer().append(stringTable[headerIds[0]]).append(stringTable[creditLabelIds[languageIndexes[0]]]).toString();
                if (DeviceConfig.infoTiles) {
                    chapterTitles[1] = new StringBuffer().append(stringTable[headerIds[1]]).append(stringTable[creditLabelIds[languageIndexes[1]]]).toString();
                    chapterTitles[2] = new StringBuffer().append(stringTable[headerIds[2]]).append(languageNames[languageIndexes[2]]).toString();
                } else {
                    chapterTitles[1] = new StringBuffer().append(stringTable[headerIds[2]]).append(languageNames[languageIndexes[2]]).toString();
                }

                if (isChapterOpen) {
                    cachedLabels = chapterTitles;
                    helpScroll = 0;
                    isChapterOpen = false;
                    return;
                }

                // As in case -3, isChapterOpen only rebuilds the labels. Otherwise the menu reopens
                // on chapterIndex.
                showMenuAt(chapterTitles, chapterIndex, 20, 9, false, true);
                return;
            case 2:
                // The array length comes from buttonIds, while the texts come from
                // footerIds. Both arrays hold two entries.
                String[] confirm = new String[buttonIds.length];

                for(int i = 0; i < confirm.length; ++i) {
                    confirm[i] = stringTable[footerIds[i]];
                }

                showMenu(confirm, 0, 9);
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
            backgroundSprite.drawFrame(backgroundFrame2, backgroundImage4, screenWidth - backgroundImage4.getFrameWidth(0) >> 1, screenHeight - backgroundImage4.getFrameHeight(0) >> 1, 0);
        } else {
            drawPanel();
        }

        if (pendingState == -5 && !isDemo) {
            setSelection(18, 12);
        }

    }

    /**
     * Loads the cursor, popup, HUD and weapon graphics and places the cursor at the screen center.
     * The view starts already at its target offset, so no scroll animation plays on entry.
     */
    private static void initGameScreen() {
        selectFont(0);
        labelHeight = bannerHeight;

        try {
            bgImage1 = GameCanvas.loadFrameSet(pointerResIds[0][0], false);
            bgSprite1 = Sprite.load(pointerResIds[0][1], 1);
            narrationIndex = 0;
            Sprite.load(16777268, 1);
            bgSprite3 = Sprite.load(16777269, 1);
            dropOffset = 1;
        } catch (Exception e) {
            GameBase.logError(e.getMessage());
        }

        try {
            bgImage2 = GameCanvas.loadFrameSet(pointerResIds[1][0], false);
            bgSprite2 = Sprite.load(pointerResIds[1][1], 1);
            headerFrame = 0;
            // cutsceneIndex grows to the tallest bottom edge (spriteBounds[3]) among the HUD sprites. It is
            // never lowered here.
            bgImage4 = GameCanvas.loadFrameSet(16777580, false);
            bgSprite4 = Sprite.load(16777229, 1);
            overlayAlpha = 1;
            bgSprite4.getBounds(bgImage4, 0, spriteBounds, 0);
            if (spriteBounds[3] > cutsceneIndex) {
                cutsceneIndex = spriteBounds[3];
            }

            bgImage6 = GameCanvas.loadFrameSet(16777643, false);
            bgSprite5 = Sprite.load(16777321, 1);
            bgFrame5 = 1;
            bgSprite5.getBounds(bgImage6, 0, spriteBounds, 0);
            if (spriteBounds[3] > cutsceneIndex) {
                cutsceneIndex = spriteBounds[3];
            }

            bgImage5 = GameCanvas.loadFrameSet(16777644, false);
            lifeSprite3 = Sprite.load(16777322, 1);
            lifeFrame3 = 1;
            lifeSprite3.getBounds(bgImage5, 0, spriteBounds, 0);
            if (spriteBounds[3] > cutsceneIndex) {
                cutsceneIndex = spriteBounds[3];
            }

            effectImage1 = GameCanvas.loadFrameSet(16777645, false);
            effectSprite1 = Sprite.load(16777323, 0);
            effectFrame1 = 0;
            effectSprite1.getBounds(effectImage1, 0, spriteBounds, 0);
            if (spriteBounds[3] > cutsceneIndex) {
                cutsceneIndex = spriteBounds[3];
            }

            effectImage2 = GameCanvas.loadFrameSet(16777646, false);
            effectSprite2 = Sprite.load(16777324, 0);
            effectFrame2 = 0;
            effectSprite2.getBounds(effectImage2, 0, spriteBounds, 0);
            if (spriteBounds[3] > cutsceneIndex) {
                cutsceneIndex = spriteBounds[3];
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

        // These bounds reads need bgSprite2, bgImage2 and the weapon sprites to have loaded in
        // the block above.
        bgSprite2.getBounds(bgImage2, 0, spriteBounds, 0);
        popupWidth = spriteBounds[2] - spriteBounds[0];
        popupBoxHeight = spriteBounds[3] - spriteBounds[1];
        weaponSprite0.getBounds(weaponImage, 0, spriteBounds, 0);
        weaponWidth0 = spriteBounds[2] - spriteBounds[0];
        weaponSprite2.getBounds(weaponImage, 0, spriteBounds, 0);
        weaponWidth2 = spriteBounds[2] - spriteBounds[0];
        weaponSprite1.getBounds(weaponImage, 0, spriteBounds, 0);
        weaponWidth1 = spriteBounds[2] - spriteBounds[0];
        screenMode = 0;
        setViewMode(0);
        achievementCount = 2;
        aimX = screenWidth >> 1;
        aimY = screenHeight >> 1;
        bossIndex = aimX;
        bossHealth = aimY;
        scoreMultiplier = aimX;
        bonusPoints2 = aimY;
        labelX = aimX;
        cameraY = aimY;
        // These margins are half the amount by which a 248x220 scene exceeds the screen. For
        // example, a 176-pixel width gives marginX = 36. A screen larger than the scene gives a
        // negative margin.
        marginX = (248 - screenWidth) / 2;
        marginY = (220 - screenHeight) / 2;
        computeViewTargets();
        // Snapping to the targets avoids the first frames scrolling from the old offset.
        offsetX2 = viewTargetX;
        offsetY = viewTargetY;
        topLimit = 1;
        bottomLimit = screenHeight - 1;
        bonusTimer2 = 2;
        bonusIndex = 2;
        pauseStartTime = 0L;
        pauseTotalTime = 0L;
        dirtyA = false;
        dirtyB = false;
        isCutsceneEnabled = true;
        initOnce();
        // Mode 3 gets its own soft-key pair. Other modes pick theirs by device feature 121.
        if (gameStage != 3) {
            if (Device.hasItem(121)) {
                setSelection(16, 11);
            } else {
                setSelection(20, 11);
            }
        } else {
            setSelection(20, 9);
        }

        GameBase.requestRepaint();
    }

    public static int getViewCenterX() {
        return aimX;
    }

    public static int getViewCenterY() {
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
     * Nothing is drawn while isCutsceneEnabled is false. The open overlay hides the per-mode
     * content, but paintLabels still runs.
     */
    private static void paintGame() {
        if (isCutsceneEnabled) {
            selectFont(0);
            if (!aboutVisible) {
                switch(screenMode) {
                    case 0:
                        if (gameStage != 3) {
                            paintHud();
                        }

                        // In mode 1 a hidden cursor is not drawn, and no mode draws it during a
                        // transition.
                        if ((gameStage != 1 || !isSupportVibration) && !transitionActive) {
                            if (!pointerHidden) {
                                bgSprite1.drawFrame(narrationIndex, bgImage1, bossIndex, bossHealth, 0);
                            }

                            // Labels 0 and 1 draw no text. hintIndex must stay below 16, the
                            // length of cursorLabelIds.
                            if (hintIndex > 1) {
                                selectFont(0);
                                short labelId = cursorLabelIds[hintIndex];
                                drawString(stringTable[labelId], labelX, cameraY, 0);
                            }
                        }
                        break;
                    case 1:
                        paintHud();
                        if (gameStage != 1 || !isSupportVibration) {
                            bgSprite2.drawFrame(headerFrame, bgImage2, scoreMultiplier, bonusPoints2, 0);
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
            overlayAlpha = bgSprite4.advance(overlayAlpha, frameDelta);
            bgFrame5 = bgSprite5.advance(bgFrame5, frameDelta);
            lifeFrame3 = lifeSprite3.advance(lifeFrame3, frameDelta);
            effectFrame1 = effectSprite1.advance(effectFrame1, frameDelta);
            effectFrame2 = effectSprite2.advance(effectFrame2, frameDelta);
            weaponFrame2 = weaponSprite2.advance(weaponFrame2, frameDelta);
            weaponFrame0 = weaponSprite0.advance(weaponFrame0, frameDelta);
            weaponFrame1 = weaponSprite1.advance(weaponFrame1, frameDelta);
            switch(statusFrame) {
                case 0:
                    bgSprite4.drawFrame(overlayAlpha, bgImage4, 5, 1, 0);
                    break;
                case 1:
                    bgSprite5.drawFrame(bgFrame5, bgImage6, 5, 1, 0);
                    break;
                case 2:
                    lifeSprite3.drawFrame(lifeFrame3, bgImage5, 5, 1, 0);
                    break;
                default:
                    break;
            }

            // An effect overlay is drawn only while its animation is on a frame other than 0.
            if (Sprite.status(effectFrame1) != 0) {
                effectSprite1.drawFrame(effectFrame1, effectImage1, 5, 1, 0);
            }

            if (Sprite.status(effectFrame2) != 0) {
                effectSprite2.drawFrame(effectFrame2, effectImage2, 5, 1, 0);
            }

            // The percent text sits 10 pixels right of the life icon and is vertically centered on
            // the weapon icon height.
            drawString(new StringBuffer().append(ammoLeft).append("%").toString(), 5 + bgImage4.getFrameWidth(0) + 10, 1 + weaponImage.getFrameHeight(0) / 2 - bannerHeight / 2, 0);
            // A negative ammo count hides the weapon area, except for weapon 0, which has no
            // count. hudMessage replaces the weapon area with a text label.
            if (slotTargets[activeSlot] >= 0 || activeSlot == 0) {
                if (hudMessage) {
                    drawString(stringTable[480], screenWidth - stringWidth(stringTable[480]), 1 + weaponImage.getFrameHeight(0) / 2 - bannerHeight / 2, 0);
                    return;
                }

                if (activeSlot == 2) {
                    weaponSprite2.drawFrame(weaponFrame2, weaponImage, screenWidth - weaponWidth2 - 5, 3, 0);
                    // The count is right-aligned against the left edge of the weapon icon, which
                    // itself sits 5 pixels from the right edge.
                    drawString(new StringBuffer().append(slotTargets[activeSlot]).append("").toString(), screenWidth - weaponWidth2 - 5 - stringWidth(new StringBuffer().append("").append(slotTargets[activeSlot]).toString()), 1 + weaponImage.getFrameHeight(0) / 2 - bannerHeight / 2, 0);
                }

                if (activeSlot == 1) {
                    weaponSprite1.drawFrame(weaponFrame1, weaponImage, screenWidth - weaponWidth1 - 5, 3, 0);
                    drawString(new StringBuffer().append(slotTargets[activeSlot]).append("").toString(), screenWidth - weaponWidth1 - 5 - stringWidth(new StringBuffer().append("").append(slotTargets[activeSlot]).toString()), 1 + weaponImage.getFrameHeight(0) / 2 - bannerHeight / 2, 0);
                }

                if (activeSlot == 0) {
                    weaponSprite0.drawFrame(weaponFrame0, weaponImage, screenWidth - weaponWidth0 - 5, 1, 0);
                }
            }

        }
    }

    private static int getHudHeight() {
        // Mode 3 draws no HUD, so it reports a height of 0.
        return gameStage == 3 ? 0 : cutsceneIndex;
    }

    public static void setScreenMode(int mode) {
        // achievementIndex is recorded even when the mode does not change.
        achievementIndex = screenMode;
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
                    achievementCount = 0;
                    headerFrame = bgSprite2.frameAt(achievementCount);
                    viewTargetX = offsetX2;
                    viewTargetY = offsetY;
                    // center the popup on the cursor, kept inside the screen
                    scoreMultiplier = aimX - popupWidth / 2;
                    bonusPoints2 = aimY - popupBoxHeight / 2;
                    // The right and bottom edges are clamped before the left and top edges. A
                    // popup larger than the screen therefore ends up at 0.
                    if (scoreMultiplier + popupWidth > screenWidth) {
                        scoreMultiplier = screenWidth - popupWidth;
                    }

                    if (bonusPoints2 + popupBoxHeight > screenHeight) {
                        bonusPoints2 = screenHeight - popupBoxHeight;
                    }

                    if (scoreMultiplier < 0) {
                        scoreMultiplier = 0;
                    }

                    if (bonusPoints2 < 0) {
                        bonusPoints2 = 0;
                    }

                    setSelection(0, 9);
                    break;
                default:
                    break;
            }

        }
    }

    private static void advanceTimers() {
        // The timers keep counting below zero. They are only reset by resetView or initGameScreen.
        pauseStartTime -= (long) frameDelta;
        pauseTotalTime -= (long) frameDelta;
    }

    private static void updateView() {
        if (transitionActive) {
            // During a transition the view may reset. The transition ends on the first update
            // where autoExitEnabled is set.
            if (isMode2()) {
                resetView();
            }

            if (autoExitEnabled) {
                GameBase.requestRepaint();
                transitionActive = false;
            }
        }

        if (!gridActive) {
            advanceTimers();
            // The view does not scroll while appVersion is 5.
            if (appVersion != 5) {
                // scroll the view towards its target, at most 4 pixels per step
                if (offsetX2 != viewTargetX) {
                    int step;
                    // The step is the remaining distance, capped at 4 either way. For example,
                    // moving from 0 to a target of 10 takes steps of 4, 4 and 2, with a repaint on
                    // each.
                    if ((step = viewTargetX - offsetX2) > 4) {
                        step = 4;
                    } else if (step < -4) {
                        step = -4;
                    }

                    if (step == 0) {
                        if (viewTargetX > offsetX2) {
                            step = 1;
                        } else {
                            step = -1;
                        }
                    }

                    offsetX2 += step;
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
            if (!aboutVisible && !Device.isOverlayOpen() && (nextRandomBit() == 1 || activeSlot == 0)) {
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
            mapHeight = viewTargetY;
        } else {
            viewTargetY = ((screenHeight >> 1) - aimY) * marginY / (screenHeight >> 1) - marginY;
        }

    }

    public static int getOffsetX() {
        return offsetX2;
    }

    public static int getOffsetY() {
        return offsetY;
    }

    private static void resetView() {
        // Everything is zeroed, the cursor is recentered, and the offsets then snap to the
        // recomputed targets so no scroll follows.
        offsetX2 = offsetY = viewTargetX = viewTargetY = 0;
        bonusTimer2 = 2;
        bonusIndex = 2;
        pauseStartTime = pauseTotalTime = 0L;
        aimX = screenWidth >> 1;
        aimY = screenHeight >> 1;
        computeViewTargets();
        offsetX2 = viewTargetX;
        offsetY = viewTargetY;
        GameBase.requestRepaint();
    }

    private static void selectLanguage(int i) {
        exitCode = i;
    }
}
