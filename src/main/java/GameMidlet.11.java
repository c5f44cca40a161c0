public final class GameMidlet extends GameBase {
    private static int gameMode = -1;
    private static int menuScreen = -4;
    private static int menuStep = 0;
    private static boolean cursorHidden = false;
    private static boolean cursorDrifting = false;
    private static int menuOption;
    private static int menuOffset;
    private static int pendingMenu = -1;
    private static boolean menuLocked = false;
    private static boolean menuDirty = false;
    private static boolean demo;
    private static boolean ended;
    private static int scrollPos;
    private static int scrollMax;
    private static FrameSet menuImage;
    private static FrameSet titleImage;
    private static boolean[] unlockedFlags;
    private static int targetPercent;
    private static int progressPercent;
    private static int[] ammoCounts = new int[3];
    private static int weaponIndex;
    private static int lifeState;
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
    private static int[] linkLabelIds = new int[]{442, 439, 440, 443, 603, 444};
    private static int[] demoLinkLabelIds = new int[]{442, 439, 440, 443, 616, 444};
    private static int[] optionLabelIds = new int[]{459, 460, 461};
    private static int[] confirmLabelIds = new int[]{462, 416};
    private static int[] resumeLabelIds = new int[]{466, 465};
    private static int[] onOffLabelIds = new int[]{467, 468};
    private static String[] languageNames = new String[]{"English", "Français", "Italiano", "Deutsch", "Español", "Português"};
    private static int selectedItem;
    private static FrameSet splashImage;
    private static Sprite splashSprite;
    private static int splashFrame;
    private static boolean hasUrl;
    private static String linkName;
    private static long exitStartTime;
    private static int[] settings = new int[3];
    private static String[] menuItems;
    private static boolean refreshOnly = false;
    private static int settingsIndex = 0;
    private static int subSettingsIndex = 0;
    private static int screenMode;
    private static int cursorLabel;
    private static int popupAnim;
    private static int previousScreenMode;
    private static boolean busy = false;
    private static int aimX;
    private static int aimY;
    private static int pointerDrawX;
    private static int pointerDrawY;
    private static int labelX;
    private static int labelY;
    private static int popupX;
    private static int popupY;
    private static int scrollStepX;
    private static int scrollStepY;
    private static long moveTimerX;
    private static long moveTimerY;
    private static boolean movingX;
    private static boolean movingY;
    private static int hudHeight = 0;
    private static boolean drawEnabled = true;
    private static FrameSet pointerImage;
    private static FrameSet popupImage;
    private static Sprite pointerSprite;
    private static Sprite popupSprite;
    private static Sprite pointerAltSprite;
    private static int pointerFrame;
    private static int popupFrame;
    private static int pointerAltFrame;
    private static FrameSet lifeImage1;
    private static Sprite lifeSprite1;
    private static int lifeFrame1;
    private static FrameSet lifeImage2;
    private static Sprite lifeSprite2;
    private static int lifeFrame2;
    private static FrameSet lifeImage3;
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
    private static int popupHeight;
    private static int lineHeight;
    private static int topLimit;
    private static int bottomLimit;
    private static boolean transitionActive = false;
    private static int offsetX;
    private static int offsetY;
    private static int targetOffsetX;
    private static int targetOffsetY;
    private static int[] bounds = new int[4];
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
    public static int playState = -1;
    private static String[] cachedLabels;
    private static int cachedSelection;
    private static boolean overlayOpen;
    private static boolean endTransition = true;
    public static int fontHeight;
    private static String[] strings = null;
    public static int screenWidth;
    public static int screenHeight;

    /**
     * Dispatches a menu screen id to the screen that builds it. Negative ids are the language,
     * info-settings and exit screens; 0 to 8 are entries reached from the main menu.
     */
    private static void handleMenuAction(int i1) {
        switch (i1) {
            case -6:
                if (demo) {
                    showMessage(strings[613], 20, 12);
                }

                // Both exit screens stamp the time they were entered, so later code can measure
                // how long the exit screen has been shown.
                exitStartTime = System.currentTimeMillis();
                return;
            case -5:
                if (demo) {
                    showMessage(strings[615], 19, 12);
                }

                exitStartTime = System.currentTimeMillis();
                return;
            case -4:
                // The language list is shown with the stored language index (settings[2])
                // preselected. That index must stay within 0..5 to match languageNames.
                showMenu(menuItems = languageNames, 0, 20);
                selectLanguage(settings[2]);
                return;
            case -3:
                // There is one item, or two when info tiles are enabled. settings[0] and
                // settings[1] index onOffLabelIds, so they must be 0 or 1.
                menuItems = new String[Config.infoTiles ? 2 : 1];
                menuItems[0] = new StringBuffer().append(strings[optionLabelIds[0]]).append(strings[onOffLabelIds[settings[0]]]).toString();
                if (Config.infoTiles) {
                    menuItems[1] = new StringBuffer().append(strings[optionLabelIds[1]]).append(strings[onOffLabelIds[settings[1]]]).toString();
                }

                // only refresh the cached labels, without reopening the menu
                if (refreshOnly) {
                    // Cached labels always restart at selection 0. refreshOnly is cleared here, so
                    // each request refreshes only once.
                    cachedLabels = menuItems;
                    cachedSelection = 0;
                    refreshOnly = false;
                    return;
                }

                // This reopens on the last sub-settings row (subSettingsIndex) rather than on the
                // first row.
                showMenu(menuItems, subSettingsIndex, 10, 20, false, true);
                return;
            case 0:
                // With save data the player chooses from the resume labels. Without it the code
                // goes straight to screen 9, and menuScreen is set first so the recursive call
                // sees the new screen.
                if (hasSaveData()) {
                    String[] option = new String[resumeLabelIds.length];

                    for(int i = 0; i < option.length; ++i) {
                        option[i] = strings[resumeLabelIds[i]];
                    }

                    showMenu(option, 0, 9);
                } else {
                    menuScreen = 9;
                    handleMenuAction(9);
                }

                return;
            case 1:
                // The language row is always last, at index 2 with info tiles and index 1 without.
                // The option label for it is always optionLabelIds[2].
                menuItems = new String[Config.infoTiles ? 3 : 2];
                menuItems[0] = new StringBuffer().append(strings[optionLabelIds[0]]).append(strings[onOffLabelIds[settings[0]]]).toString();
                if (Config.infoTiles) {
                    menuItems[1] = new StringBuffer().append(strings[optionLabelIds[1]]).append(strings[onOffLabelIds[settings[1]]]).toString();
                    menuItems[2] = new StringBuffer().append(strings[optionLabelIds[2]]).append(languageNames[settings[2]]).toString();
                } else {
                    menuItems[1] = new StringBuffer().append(strings[optionLabelIds[2]]).append(languageNames[settings[2]]).toString();
                }

                if (refreshOnly) {
                    cachedLabels = menuItems;
                    cachedSelection = 0;
                    refreshOnly = false;
                    return;
                }

                // As in case -3, refreshOnly only rebuilds the labels. Otherwise the menu reopens
                // on settingsIndex.
                showMenu(menuItems, settingsIndex, 20, 9, false, true);
                return;
            case 2:
                // The array length comes from resumeLabelIds, while the texts come from
                // confirmLabelIds. Both arrays hold two entries.
                String[] confirm = new String[resumeLabelIds.length];

                for(int i = 0; i < confirm.length; ++i) {
                    confirm[i] = strings[confirmLabelIds[i]];
                }

                showMenu(confirm, 0, 9);
                return;
            case 3:
                if (!demo) {
                    // The version is read from the MIDlet-Version application property. The demo
                    // build appends one extra label after it.
                    drawTextBox(new StringBuffer().append("Version: ").append(midlet.getAppProperty("MIDlet-Version")).append("\n\n").append(strings[477]).toString(), 30, 50, screenWidth - 60, screenHeight - 100);
                    return;
                }

                drawTextBox(new StringBuffer().append("Version: ").append(midlet.getAppProperty("MIDlet-Version")).append(" ").append(strings[606]).append("\n\n").append(strings[477]).toString(), 30, 50, screenWidth - 60, screenHeight - 100);
                return;
            case 4:
                showTextPage(strings[604]);
                return;
            case 5:
                showTextPage(strings[469]);
                break;
            case 6:
                drawTextBox(strings[463], 30, 50, screenWidth - 60, screenHeight - 100);
                return;
            case 7:
                // Without a URL only the base text is shown. With one, the quoted link name comes
                // from linkName when it is set, and from the label table otherwise. The closing
                // text differs between the demo and the full build.
                if (hasUrl) {
                    String msg;
                    if (demo) {
                        if (linkName != null) {
                            msg = new StringBuffer().append(strings[464]).append("\n\n").append(strings[611]).append("\"").append(linkName).append("\"").append(strings[612]).toString();
                            drawTextBox(msg, 30, 50, screenWidth - 60, screenHeight - 100);
                        } else {
                            msg = new StringBuffer().append(strings[464]).append("\n\n").append(strings[611]).append("\"").append(strings[demoLinkLabelIds[4]]).append("\"").append(strings[612]).toString();
                            drawTextBox(msg, 30, 50, screenWidth - 60, screenHeight - 100);
                        }
                    } else if (linkName != null) {
                        msg = new StringBuffer().append(strings[464]).append("\n\n").append(strings[611]).append("\"").append(linkName).append("\"").append(strings[608]).toString();
                        drawTextBox(msg, 30, 50, screenWidth - 60, screenHeight - 100);
                    } else {
                        msg = new StringBuffer().append(strings[464]).append("\n\n").append(strings[611]).append("\"").append(strings[linkLabelIds[4]]).append("\"").append(strings[608]).toString();
                        drawTextBox(msg, 30, 50, screenWidth - 60, screenHeight - 100);
                    }
                } else {
                    drawTextBox(strings[464], 30, 50, screenWidth - 60, screenHeight - 100);
                }

                return;
            case 8:
                showTextPage(strings[470]);
                return;
            default:
                break;
        }
    }

    private static void paintMenuScreen() {
        // On the full build the two exit screens show the splash image centered on screen instead
        // of the menu list. For example, a 176-pixel width and a 100-pixel image give x = 38.
        if (!demo && (menuScreen == -5 || menuScreen == -6)) {
            splashSprite.draw(splashFrame, splashImage, screenWidth - splashImage.getWidth(0) >> 1, screenHeight - splashImage.getHeight(0) >> 1, 0);
        } else {
            paintMenuList();
        }

        if (menuScreen == -5 && !demo) {
            setSoftKeys(18, 12);
        }

    }

    /**
     * Loads the cursor, popup, HUD and weapon graphics and places the cursor at the screen center.
     * The view starts already at its target offset, so no scroll animation plays on entry.
     */
    private static void initGameScreen() {
        selectFont(0);
        lineHeight = fontHeight;

        try {
            pointerImage = GameCanvas.loadFrameSet(pointerResIds[0][0], false);
            pointerSprite = Sprite.createSprite(pointerResIds[0][1], 1);
            pointerFrame = 0;
            Sprite.createSprite(16777268, 1);
            pointerAltSprite = Sprite.createSprite(16777269, 1);
            pointerAltFrame = 1;
        } catch (Exception e) {
            GameBase.logError(e.getMessage());
        }

        try {
            popupImage = GameCanvas.loadFrameSet(pointerResIds[1][0], false);
            popupSprite = Sprite.createSprite(pointerResIds[1][1], 1);
            popupFrame = 0;
            // hudHeight grows to the tallest bottom edge (bounds[3]) among the HUD sprites. It is
            // never lowered here.
            lifeImage1 = GameCanvas.loadFrameSet(16777580, false);
            lifeSprite1 = Sprite.createSprite(16777229, 1);
            lifeFrame1 = 1;
            lifeSprite1.getBounds(lifeImage1, 0, bounds, 0);
            if (bounds[3] > hudHeight) {
                hudHeight = bounds[3];
            }

            lifeImage2 = GameCanvas.loadFrameSet(16777643, false);
            lifeSprite2 = Sprite.createSprite(16777321, 1);
            lifeFrame2 = 1;
            lifeSprite2.getBounds(lifeImage2, 0, bounds, 0);
            if (bounds[3] > hudHeight) {
                hudHeight = bounds[3];
            }

            lifeImage3 = GameCanvas.loadFrameSet(16777644, false);
            lifeSprite3 = Sprite.createSprite(16777322, 1);
            lifeFrame3 = 1;
            lifeSprite3.getBounds(lifeImage3, 0, bounds, 0);
            if (bounds[3] > hudHeight) {
                hudHeight = bounds[3];
            }

            effectImage1 = GameCanvas.loadFrameSet(16777645, false);
            effectSprite1 = Sprite.createSprite(16777323, 0);
            effectFrame1 = 0;
            effectSprite1.getBounds(effectImage1, 0, bounds, 0);
            if (bounds[3] > hudHeight) {
                hudHeight = bounds[3];
            }

            effectImage2 = GameCanvas.loadFrameSet(16777646, false);
            effectSprite2 = Sprite.createSprite(16777324, 0);
            effectFrame2 = 0;
            effectSprite2.getBounds(effectImage2, 0, bounds, 0);
            if (bounds[3] > hudHeight) {
                hudHeight = bounds[3];
            }

            weaponImage = GameCanvas.loadFrameSet(16777575, false);
            weaponSprite2 = Sprite.createSprite(16777222, 1);
            weaponFrame2 = 1;
            weaponSprite1 = Sprite.createSprite(16777223, 1);
            weaponFrame1 = 1;
            weaponSprite0 = Sprite.createSprite(16777224, 1);
            weaponFrame0 = 1;
        } catch (Exception e) {
            GameBase.logError(e.getMessage());
        }

        // These bounds reads need popupSprite, popupImage and the weapon sprites to have loaded in
        // the block above.
        popupSprite.getBounds(popupImage, 0, bounds, 0);
        popupWidth = bounds[2] - bounds[0];
        popupHeight = bounds[3] - bounds[1];
        weaponSprite0.getBounds(weaponImage, 0, bounds, 0);
        weaponWidth0 = bounds[2] - bounds[0];
        weaponSprite2.getBounds(weaponImage, 0, bounds, 0);
        weaponWidth2 = bounds[2] - bounds[0];
        weaponSprite1.getBounds(weaponImage, 0, bounds, 0);
        weaponWidth1 = bounds[2] - bounds[0];
        screenMode = 0;
        setCursorLabel(0);
        popupAnim = 2;
        aimX = screenWidth >> 1;
        aimY = screenHeight >> 1;
        pointerDrawX = aimX;
        pointerDrawY = aimY;
        popupX = aimX;
        popupY = aimY;
        labelX = aimX;
        labelY = aimY;
        computeViewTargets();
        // Snapping to the targets avoids the first frames scrolling from the old offset.
        offsetX = targetOffsetX;
        offsetY = targetOffsetY;
        topLimit = 1;
        bottomLimit = screenHeight - 1;
        scrollStepX = 2;
        scrollStepY = 2;
        moveTimerX = 0L;
        moveTimerY = 0L;
        movingX = false;
        movingY = false;
        drawEnabled = true;
        // These margins are half the amount by which a 248x220 scene exceeds the screen. For
        // example, a 176-pixel width gives marginX = 36. A screen larger than the scene gives a
        // negative margin.
        marginX = (248 - screenWidth) / 2;
        marginY = (220 - screenHeight) / 2;
        initOnce();
        // Mode 3 gets its own soft-key pair. Other modes pick theirs by device feature 121.
        if (gameMode != 3) {
            if (Device.hasFeature(121)) {
                setSoftKeys(16, 11);
            } else {
                setSoftKeys(20, 11);
            }
        } else {
            setSoftKeys(20, 9);
        }

        requestRepaint();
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
            requestRepaint();
        } else {
            busy = on;
        }

    }

    public static int getScreenMode() {
        return screenMode;
    }

    /**
     * Nothing is drawn while drawEnabled is false. The open overlay hides the per-mode content,
     * but paintLabels still runs.
     */
    private static void paintGame() {
        if (drawEnabled) {
            selectFont(0);
            if (!overlayOpen) {
                switch(screenMode) {
                    case 0:
                        if (gameMode != 3) {
                            paintHud();
                        }

                        // In mode 1 a hidden cursor is not drawn, and no mode draws it during a
                        // transition.
                        if ((gameMode != 1 || !cursorHidden) && !transitionActive) {
                            if (!pointerHidden) {
                                pointerSprite.draw(pointerFrame, pointerImage, pointerDrawX, pointerDrawY, 0);
                            }

                            // Labels 0 and 1 draw no text. cursorLabel must stay below 16, the
                            // length of cursorLabelIds.
                            if (cursorLabel > 1) {
                                selectFont(0);
                                short labelId = cursorLabelIds[cursorLabel];
                                drawString(strings[labelId], labelX, labelY, 0);
                            }
                        }
                        break;
                    case 1:
                        paintHud();
                        if (gameMode != 1 || !cursorHidden) {
                            popupSprite.draw(popupFrame, popupImage, popupX, popupY, 0);
                        }
                        break;
                    case 2:
                        if (gameMode != 3) {
                            paintHud();
                        }

                        paintMenuList();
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
            lifeFrame1 = lifeSprite1.advance(lifeFrame1, animSpeed);
            lifeFrame2 = lifeSprite2.advance(lifeFrame2, animSpeed);
            lifeFrame3 = lifeSprite3.advance(lifeFrame3, animSpeed);
            effectFrame1 = effectSprite1.advance(effectFrame1, animSpeed);
            effectFrame2 = effectSprite2.advance(effectFrame2, animSpeed);
            weaponFrame2 = weaponSprite2.advance(weaponFrame2, animSpeed);
            weaponFrame0 = weaponSprite0.advance(weaponFrame0, animSpeed);
            weaponFrame1 = weaponSprite1.advance(weaponFrame1, animSpeed);
            switch(lifeState) {
                case 0:
                    lifeSprite1.draw(lifeFrame1, lifeImage1, 5, 1, 0);
                    break;
                case 1:
                    lifeSprite2.draw(lifeFrame2, lifeImage2, 5, 1, 0);
                    break;
                case 2:
                    lifeSprite3.draw(lifeFrame3, lifeImage3, 5, 1, 0);
                    break;
                default:
                    break;
            }

            // An effect overlay is drawn only while its animation is on a frame other than 0.
            if (Sprite.getFrameIndex(effectFrame1) != 0) {
                effectSprite1.draw(effectFrame1, effectImage1, 5, 1, 0);
            }

            if (Sprite.getFrameIndex(effectFrame2) != 0) {
                effectSprite2.draw(effectFrame2, effectImage2, 5, 1, 0);
            }

            // The percent text sits 10 pixels right of the life icon and is vertically centered on
            // the weapon icon height.
            drawString(new StringBuffer().append(progressPercent).append("%").toString(), 5 + lifeImage1.getWidth(0) + 10, 1 + weaponImage.getHeight(0) / 2 - fontHeight / 2, 0);
            // A negative ammo count hides the weapon area, except for weapon 0, which has no
            // count. hudMessage replaces the weapon area with a text label.
            if (ammoCounts[weaponIndex] >= 0 || weaponIndex == 0) {
                if (hudMessage) {
                    drawString(strings[480], screenWidth - stringWidth(strings[480]), 1 + weaponImage.getHeight(0) / 2 - fontHeight / 2, 0);
                    return;
                }

                if (weaponIndex == 2) {
                    weaponSprite2.draw(weaponFrame2, weaponImage, screenWidth - weaponWidth2 - 5, 3, 0);
                    // The count is right-aligned against the left edge of the weapon icon, which
                    // itself sits 5 pixels from the right edge.
                    drawString(new StringBuffer().append(ammoCounts[weaponIndex]).append("").toString(), screenWidth - weaponWidth2 - 5 - stringWidth(new StringBuffer().append("").append(ammoCounts[weaponIndex]).toString()), 1 + weaponImage.getHeight(0) / 2 - fontHeight / 2, 0);
                }

                if (weaponIndex == 1) {
                    weaponSprite1.draw(weaponFrame1, weaponImage, screenWidth - weaponWidth1 - 5, 3, 0);
                    drawString(new StringBuffer().append(ammoCounts[weaponIndex]).append("").toString(), screenWidth - weaponWidth1 - 5 - stringWidth(new StringBuffer().append("").append(ammoCounts[weaponIndex]).toString()), 1 + weaponImage.getHeight(0) / 2 - fontHeight / 2, 0);
                }

                if (weaponIndex == 0) {
                    weaponSprite0.draw(weaponFrame0, weaponImage, screenWidth - weaponWidth0 - 5, 1, 0);
                }
            }

        }
    }

    private static int getHudHeight() {
        // Mode 3 draws no HUD, so it reports a height of 0.
        return gameMode == 3 ? 0 : hudHeight;
    }

    public static void setScreenMode(int mode) {
        // previousScreenMode is recorded even when the mode does not change.
        previousScreenMode = screenMode;
        if (mode != screenMode) {
            screenMode = mode;
            switch(mode) {
                case 0:
                    computeViewTargets();
                    requestRepaint();
                    return;
                case 1:
                    // Entering the popup restarts its animation and freezes the view scroll at the
                    // current offset.
                    popupAnim = 0;
                    popupFrame = popupSprite.frameAt(popupAnim);
                    targetOffsetX = offsetX;
                    targetOffsetY = offsetY;
                    // center the popup on the cursor, kept inside the screen
                    popupX = aimX - popupWidth / 2;
                    popupY = aimY - popupHeight / 2;
                    // The right and bottom edges are clamped before the left and top edges. A
                    // popup larger than the screen therefore ends up at 0.
                    if (popupX + popupWidth > screenWidth) {
                        popupX = screenWidth - popupWidth;
                    }

                    if (popupY + popupHeight > screenHeight) {
                        popupY = screenHeight - popupHeight;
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
        // The timers keep counting below zero. They are only reset by resetView or initGameScreen.
        moveTimerX -= (long) frameDelta;
        moveTimerY -= (long) frameDelta;
    }

    private static void updateView() {
        if (transitionActive) {
            // During a transition the view may reset. The transition ends on the first update
            // where endTransition is set.
            if (shouldResetView()) {
                resetView();
            }

            if (endTransition) {
                requestRepaint();
                transitionActive = false;
            }
        }

        if (!cursorDrifting) {
            advanceTimers();
            // The view does not scroll while playState is 5.
            if (playState != 5) {
                // scroll the view towards its target, at most 4 pixels per step
                if (offsetX != targetOffsetX) {
                    int step;
                    // The step is the remaining distance, capped at 4 when positive. For example,
                    // moving from 0 to a target of 10 takes steps of 4, 4 and 2, with a repaint on
                    // each.
                    if ((step = targetOffsetX - offsetX) > 4) {
                        step = 4;
                    }

                    if (step == 0) {
                        if (targetOffsetX > offsetX) {
                            step = 1;
                        } else {
                            step = -1;
                        }
                    }

                    offsetX += step;
                    requestRepaint();
                }

                if (offsetY != targetOffsetY) {
                    int step;
                    if ((step = targetOffsetY - offsetY) > 4) {
                        step = 4;
                    }

                    if (step == 0) {
                        if (targetOffsetY > offsetY) {
                            step = 1;
                        } else {
                            step = -1;
                        }
                    }

                    offsetY += step;
                    requestRepaint();
                }
            }
        } else {
            // random drift of the cursor, limited per weapon
            if (!overlayOpen && !Device.isBusy() && (nextRandomBit() == 1 || weaponIndex == 0)) {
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
                if (driftX > driftLimits[weaponIndex]) {
                    driftX = driftLimits[weaponIndex];
                }

                if (driftX < -driftLimits[weaponIndex]) {
                    driftX = -driftLimits[weaponIndex];
                }

                if (driftY > driftLimits[weaponIndex]) {
                    driftY = driftLimits[weaponIndex];
                }

                if (driftY < -driftLimits[weaponIndex]) {
                    driftY = -driftLimits[weaponIndex];
                }

                aimX += driftX;
                aimY += driftY;
                clampCursor();
                requestRepaint();
            }

        }
    }

    /**
     * Maps the cursor position to a view offset. With width 176 and marginX 36, aimX 88 gives -36,
     * aimX 0 gives 0 and aimX 176 gives -72, so the offset spans -2*marginX..0. The width and
     * height must be at least 2 so the halves are not zero.
     */
    private static void computeViewTargets() {
        targetOffsetX = ((screenWidth >> 1) - aimX) * marginX / (screenWidth >> 1) - marginX;
        // On screens taller than 220 pixels the scene is centered vertically with a fixed positive
        // offset, regardless of the cursor.
        if (220 < screenHeight) {
            targetOffsetY = (screenHeight - 220) / 2;
        } else {
            targetOffsetY = ((screenHeight >> 1) - aimY) * marginY / (screenHeight >> 1) - marginY;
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
        offsetX = offsetY = targetOffsetX = targetOffsetY = 0;
        scrollStepX = 2;
        scrollStepY = 2;
        moveTimerX = moveTimerY = 0L;
        aimX = screenWidth >> 1;
        aimY = screenHeight >> 1;
        computeViewTargets();
        offsetX = targetOffsetX;
        offsetY = targetOffsetY;
        requestRepaint();
    }
}
