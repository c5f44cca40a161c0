public final class GameMidlet extends GameBase {
    private static int languageIndex = -1;

    private static int gameStage = -1;

    private static int tickCounter;
    private static int storedValue;
    private static boolean isDemo;
    private static long lastTimestamp;
    private static FrameSet auxFrames;
    private static FrameSet extraFrames;
    private static int activeFont;
    private static short[] shortTable;
    private static int currentStage;
    private static int currentRound;
    private static boolean actionPending = false;
    private static String[] languageNames = {"English", "Français", "Italiano", "Deutsch", "Español", "Português"};
    private static int menuLeft;
    private static int menuTop;
    private static int menuRight;
    private static int menuBottom;
    private static int cursorWidth;
    private static int cursorHeight;
    private static int scrollX;
    private static int scrollY;
    private static int scrollMaxX;
    private static int scrollMaxY;
    private static String statusText;
    private static int bottomBarHeight;
    private static int screenMode;
    private static boolean introDone = true;
    public static final int[] ICON_IDS = new int[]{0x44, 0x45, 0x46, 0x47, 0x74, 0x00, 0x6f, 0x6b, 0x70, 0x00, 0x76, 0x73, 0x6a, 0x78, 0x75, 0x79, 0x06, 0x72, 0x49, 0x48, 0x69, 0x6e, 0x71, 0x6c, 0x6d};
    private static boolean sceneEnded = false;
    private static boolean enemyKilled = false;
    private static int cooldownTime;
    public static boolean musicOn;
    private static int[] slotX = new int[3];
    private static int[] slotY = new int[3];
    private static int[] slotFlips = new int[3];
    private static int[] slotHeight = new int[3];
    private static int selectedSlot;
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
    private static FrameSet mmayscreen;
    private static FrameSet screenlights;
    private static Sprite mmlights;
    private static int[] ilights = new int[4];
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
    private static int levelx;
    private static int levely;
    private static int levelwidth;
    private static int levelheight;
    private static int frameX;
    private static int frameY;
    private static int frameWidth;
    private static int frameHeight;
    private static int stageTotal;
    private static int iconFrame = -1;
    private static int iconX;
    private static int iconY;
    private static int iconHeight;
    private static int scrollFlags;
    // 0 menu, 1 fixed-width menu, 2 scrolling text, 3 confirm, 4 titled text, 5 message
    private static int panelType;
    private static int exitCode;
    private static int levelSelected;
    private static String[] textLines;
    private static String[] visibleText;
    private static int scrollOffset;
    private static String panelTitle;
    private static String[] cachedLabels;
    private static boolean resourcesLoaded = false;
    private static int helpScroll;
    private static boolean centerItems;
    private static boolean aboutVisible;
    private static String[] aboutLines;
    private static int aboutScroll;
    private static boolean optionVisible;
    private static boolean reloadBoard;
    private static boolean optionChanged;
    private static boolean isInfoShown;
    public static int bannerHeight;
    private static String[] stringTable = null;
    public static int screenWidth;
    public static int screenHeight;

    private static void clampPanel() {
        // Keeps the current panel at least 2 pixels from the left and right edges. It also keeps
        // the panel 4 pixels below the menu bar and 2 pixels above the bottom margin. The right
        // and bottom checks run last, so they win when the panel is larger than the space.
        if (slotX[selectedSlot] - 2 < 0) slotX[selectedSlot] = 2;
        if (slotY[selectedSlot] - 4 < getHudHeight()) slotY[selectedSlot] = 4 + getHudHeight();
        if (slotX[selectedSlot] + slotHeight[selectedSlot] + 2 > screenWidth) slotX[selectedSlot] = screenWidth - slotHeight[selectedSlot] - 2;
        if (slotY[selectedSlot] + slotFlips[selectedSlot] + 2 > screenHeight - bottomBarHeight)
            slotY[selectedSlot] = screenHeight - bottomBarHeight - slotFlips[selectedSlot] - 2;
    }

    /**
     * Loads the frame sets once. Later calls return at once while resourcesLoaded is true. A
     * failed load is only logged, so the getFrameWidth and getFrameHeight calls below can then
     * fail on a null frame set.
     */
    private static void loadResources() {
        if (resourcesLoaded) {
            return;
        }

        try {
            mmayscreen = GameCanvas.loadFrameSet(panelResourceIds[0][0], false);
            Sprite.load(panelResourceIds[0][1], 1);
        } catch (Exception e1) {
            Object ignored = null;
            GameBase.logError(e1.getMessage());
        }

        try {
            screenlights = GameCanvas.loadFrameSet(panelResourceIds[1][0], false);
            mmlights = Sprite.load(panelResourceIds[1][1], 1);
            for (int i = 0; i < 4; i++) {
                ilights[i] = 0;
                ilights[i] = mmlights.frameAt(i);
            }
        } catch (Exception e1) {
            GameBase.logError(e1.getMessage());
        }

        // Frame 8 is the fill tile, so its width sets the grid used by every panel layout.
        tileSize = mmayscreen.getFrameWidth(8);
        selectFont(2);
        // Each item row is one line plus 4 pixels of padding.
        itemHeight = (panelLineHeight = bannerHeight) + 4;

        centerItems = false;
        resourcesLoaded = true;

        arrowHeight = screenlights.getFrameHeight(2);
        arrowWidth = screenlights.getFrameWidth(2);
    }

    private static void showPanel(String text, int x, int y, int w, int h) {
        loadResources();
        selectFont(2);
        panelType = 2;
        levelx = x;
        levely = y;
        levelwidth = w;
        levelheight = h;
        layoutPanel();
        textLines = wrapText(text, levelwidth);
        // Number of whole text lines that fit. The text is shown as slices of this many lines.
        stageTotal = levelheight / panelLineHeight;
        scrollOffset = 0;
        visibleText = sliceStrings(textLines, scrollOffset, scrollOffset + stageTotal);
        upArrowX = frameX + frameWidth - (arrowWidth >> 1);
        downArrowX = frameX + frameWidth - (arrowWidth >> 1);
        upArrowY = frameY - (tileSize << 1) + (arrowHeight >> 1) + panelLineHeight;
        downArrowY = frameY + frameHeight - (arrowHeight >> 1);
        scrollDelay = 0;
        updateScrollFlags();
        setSelection(20, 9);
        helpScroll = 0;
    }

    private static void showTextPanel(String title, String text, int index) {
        loadResources();
        selectFont(2);
        panelType = 4;
        // Width is the canvas minus two border tiles and 2 pixels. When it is not a multiple of
        // tileSize it is floored and one more tile is dropped. Example: canvas 240, tile 16 gives
        // 206, which becomes (12 - 1) * 16 = 176.
        if ((levelwidth = screenWidth - 2 - (tileSize << 1)) % tileSize != 0) {
            levelwidth = (levelwidth / tileSize - 1) * tileSize;
        }
        // Five lines of text, trimmed to whole tiles the same way. Example: panelLineHeight 14 gives
        // 70, which becomes (4 - 1) * 16 = 48.
        if ((levelheight = panelLineHeight * 5) % tileSize != 0) {
            levelheight = (levelheight / tileSize - 1) * tileSize;
        }
        levelx = screenWidth - levelwidth >> 1;
        levely = screenHeight - bottomBarHeight - levelheight - tileSize;
        layoutPanel();
        panelTitle = title;
        textLines = wrapText(text, levelwidth);
        // One line is reserved for the title drawn above the text.
        stageTotal = (levelheight / panelLineHeight) - 1;
        scrollOffset = 0;
        visibleText = sliceStrings(textLines, scrollOffset, scrollOffset + stageTotal);
        upArrowX = frameX + frameWidth;
        downArrowX = frameX + frameWidth;
        upArrowY = frameY - (tileSize << 1) + (screenlights.getFrameHeight(2) >> 1) + panelLineHeight;
        downArrowY = frameY + frameHeight - (screenlights.getFrameHeight(3) >> 1);
        scrollDelay = 0;
        updateScrollFlags();
        setSelection(20, index);
        helpScroll = 0;
        setScreenMode(2);
    }

    public static void showMessage(String text) {
        showMessageAt(text, 20, 9, false, -1);
    }

    public static void showMessageAt(String text, int index) {
        showMessageAt(text, 20, 9, true, index);
    }

    private static void showPrompt(String text) {
        showMessageAt(text, 20, 9, true, -1);
    }

    private static void showDialog(String text, int x, int y) {
        showMessageAt(text, x, y, false, -1);
    }

    private static void showMessageAt(String text, int x, int y, boolean wide, int icon) {
        loadResources();
        selectFont(2);
        panelType = 5;
        levelwidth = (screenWidth * 75 / 100);
        if (!wide && stringWidth(text) < levelwidth) levelwidth = stringWidth(text) + tileSize;
        textLines = wrapText(text, levelwidth);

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
        // to one tile wider than levelwidth.
        if (levelwidth % tileSize != 0) levelwidth = (levelwidth / tileSize) * tileSize;
        // Height includes one spare line. Example: 3 lines at panelLineHeight 14 gives 56, which floors
        // to 48 with tileSize 16.
        if ((levelheight = (textLines.length + 1) * panelLineHeight) % tileSize != 0) levelheight = (levelheight / tileSize) * tileSize;

        levelx = screenWidth - levelwidth >> 1;
        levely = (screenHeight - bottomBarHeight >> 1) - (levelheight >> 1);

        // With an icon the box grows by the icon height less one tile and moves up by half the
        // icon height. The icon is centred horizontally and sits iconHeight below the new top.
        if (iconFrame != -1) {
            levelheight += iconHeight - tileSize;
            levely -= iconHeight >> 1;
            iconX = levelx + (levelwidth >> 1);
            iconY = levely + iconHeight;
        }

        layoutPanel();

        // This offset is applied after layoutPanel, so the frame covers the icon while the text
        // starts below it.
        if (iconFrame != -1) levely += iconHeight;

        // Shifts only the text position up. The frame has already been computed, so this does not
        // move the border.
        levely -= 8;
        if (textLines.length == 1) {
            levely -= panelLineHeight / 2;
            levely += 4;
        }

        setSelection(x, y);
        helpScroll = 0;
        setScreenMode(2);
    }

    private static void showConfirm(String text) {
        loadResources();
        centerItems = true;
        panelType = 3;
        levelSelected = 2;
        exitCode = 1;
        int selection = 0;
        selectFont(2);
        levelwidth = (screenWidth * 75 / 100);
        int width;
        if ((width = stringWidth(stringTable[confirmOptionIds[1]])) > levelwidth) levelwidth = width;
        if ((width = stringWidth(stringTable[confirmOptionIds[0]])) > levelwidth) levelwidth = width;

        if (stringWidth(text) < levelwidth) levelwidth = stringWidth(text) + tileSize;
        textLines = wrapText(text, levelwidth);

        if (levelwidth % tileSize != 0) levelwidth = (levelwidth / tileSize) * tileSize;
        // Items add levelSelected + 1 rows beneath the text and a spare line. When the total is not a
        // multiple of tileSize it is floored and one tile is removed.
        if ((levelheight = (textLines.length + 1) * panelLineHeight + itemHeight * (levelSelected + 1)) % tileSize != 0)
            levelheight = (levelheight / tileSize - 1) * tileSize;

        levelx = screenWidth - levelwidth >> 1;
        levely = (screenHeight - bottomBarHeight >> 1) - (levelheight >> 1);

        layoutPanel();
        // Like the message panel, this offset moves the text and items after the frame is fixed.
        levely -= 13;

        cachedLabels = new String[2];
        cachedLabels[0] = stringTable[confirmOptionIds[0]];
        cachedLabels[1] = stringTable[confirmOptionIds[1]];
        setSelection(0, 20);

        helpScroll = 0;
    }

    private static void showMenu(String[] items, int index, int selected) {
        loadResources();
        panelType = 0;
        levelSelected = items.length;
        exitCode = 0;

        selectFont(2);
        levelwidth = 0;

        for (int i = 0; i < items.length; i++) {
            int width;
            if ((width = stringWidth(items[i])) > levelwidth) levelwidth = width;
        }

        if (languageIndex == 3) {
            levelwidth += 50;
        }

        levelheight = itemHeight * levelSelected;
        levelx = screenWidth - levelwidth >> 1;
        levely = (screenHeight - levelheight) >> 1;
        layoutPanel();
        cachedLabels = items;
        setSelection(0, selected);
        helpScroll = 0;
        centerItems = true;
    }

    private static void showMenuAt(String[] items, int w, int index, int selected, boolean centered, boolean resetSelection) {
        loadResources();
        panelType = 1;
        levelSelected = items.length;
        if (resetSelection) exitCode = 0;
        centerItems = centered;
        selectFont(2);
        levelwidth = w;
        levelheight = itemHeight * levelSelected;
        levelx = screenWidth - levelwidth >> 1;
        levely = (screenHeight - levelheight) >> 1;
        layoutPanel();
        cachedLabels = items;
        setSelection(index, selected);
        helpScroll = 0;
    }

    private static void setMenuItems(String[] items) {
        cachedLabels = items;
        helpScroll = 0;
    }

    /**
     * Snaps the frame outward to a whole number of tiles and centres it on the content box.
     * Example: tileSize 16, levelwidth 100 gives frameWidth 112 and frameX = levelx - 6.
     */
    private static void layoutPanel() {
        if (levelwidth % tileSize != 0) {
            int w = (levelwidth / tileSize + 1) * tileSize;
            frameX = levelx - (w - levelwidth >> 1);
            frameWidth = w;
        } else {
            frameX = levelx;
            frameWidth = levelwidth;
        }

        if (levelheight % tileSize != 0) {
            int h = (levelheight / tileSize + 1) * tileSize;
            frameY = levely - (h - levelheight >> 1);
            frameHeight = h;
        } else {
            frameY = levely;
            frameHeight = levelheight;
        }
    }

    /**
     * Draws a tiled border around (x, y, w, h), with the corners and edges one tile outside the
     * box. w and h should be multiples of tileSize, because cols and rows truncate and any
     * remainder is left undrawn.
     */
    public static void drawPanelFrame(int x, int y, int w, int h) {
        loadResources();
        int cols = w / tileSize;
        int rows = h / tileSize;

        // Corner frames 2, 4, 0 and 6 are top-left, top-right, bottom-left and bottom-right. Edge
        // frames 3 and 7 are top and bottom, 1 and 5 are left and right, and frame 8 is the fill.
        mmayscreen.drawFrame(2, x - tileSize, y - tileSize);
        mmayscreen.drawFrame(4, x + w, y - tileSize);
        mmayscreen.drawFrame(0, x - tileSize, y + h);
        mmayscreen.drawFrame(6, x + w, y + h);

        for (int i = 0; i < cols; i++) {
            mmayscreen.drawFrame(3, x + tileSize * i, y - tileSize);
            mmayscreen.drawFrame(7, x + tileSize * i, y + h);
        }

        for (int i = 0; i < rows; i++) {
            mmayscreen.drawFrame(1, x - tileSize, y + tileSize * i);
            mmayscreen.drawFrame(5, x + w, y + tileSize * i);
        }

        for (int i = 0; i < cols; i++) {
            for (int j = 0; j < rows; j++) {
                mmayscreen.drawFrame(8, x + tileSize * i, y + tileSize * j);
            }
        }
    }

    private static void drawPanel() {
        int i1 = 0;
        selectFont(2);
        drawPanelFrame(frameX, frameY, frameWidth, frameHeight);
        switch (panelType) {
            case 0:
            case 1:
            case 3:
                GameCanvas.graphics.setColor(12303291);
                if (panelType == 3) {
                    // Highlight for confirm items sits below the text block. It is offset by the
                    // text lines, then exitCode + 1 item rows, then one extra line in total
                    // (two half-lines).
                    GameCanvas.graphics.fillRect(frameX, levely + panelLineHeight * textLines.length + (exitCode + 1) * itemHeight + (panelLineHeight >> 1) + panelLineHeight / 2, frameWidth, itemHeight);
                } else {
                    GameCanvas.graphics.fillRect(frameX, levely + exitCode * itemHeight - 2, frameWidth, itemHeight);
                }

                int y = levely;

                if (centerItems) {

                    if (panelType == 3) {
                        int textTop = y + panelLineHeight / 2;
                        if (textLines.length == 1) {
                            drawStrings(textLines, 0, 0, levelx + (levelwidth - stringWidth(textLines[0]) >> 1), levely + panelLineHeight + panelLineHeight, 0);
                        } else {
                            drawStrings(textLines, 0, 0, levelx, levely + panelLineHeight + panelLineHeight, 0);
                        }
                        y = textTop + panelLineHeight * (textLines.length + 2);
                    }

                    for (int index = 0; index < levelSelected; index++) {
                        String item = cachedLabels[index];

                        drawString(item, levelx + levelwidth / 2 - stringWidth(cachedLabels[index]) / 2, y, i1);
                        y += itemHeight;
                    }
                } else {
                    if (panelType == 3) {
                        if (textLines.length == 1) {
                            drawStrings(textLines, 0, 0, levelx + (levelwidth - stringWidth(textLines[0]) >> 1), levely + panelLineHeight, i1);
                        } else {
                            drawStrings(textLines, 0, 0, levelx, levely + panelLineHeight, i1);
                        }
                        y += panelLineHeight * (textLines.length + 2);
                    }

                    for (int index = 0; index < levelSelected; index++) {
                        drawString(cachedLabels[index], levelx, y, i1);
                        y += itemHeight;
                    }
                }

                return;
            case 2:
                drawStrings(visibleText, 0, 0, levelx, levely, i1);
                drawScrollArrows();
                return;
            case 4:
                drawString(panelTitle + ":", levelx, levely, i1);
                drawStrings(visibleText, 0, 0, levelx, levely + panelLineHeight + 3, i1);
                drawScrollArrows();
                GameCanvas.graphics.setColor(0);
                int titleWidth = stringWidth(panelTitle + ":");
                GameCanvas.graphics.fillRect(frameX, levely + panelLineHeight - 1, titleWidth, 1);
                return;
            case 5:
                drawStrings(textLines, 0, 0, levelx, levely + panelLineHeight, i1);
                if (iconFrame != -1) {
                    // The icon is drawn after the text and on top of it.
                    Device.iconSprite.drawFrame(iconFrame, Device.iconFrames, iconX, iconY, i1);
                }

                // While no prompt is pending, a soft-key change resets the selection once and
                // clears the device flag.
                if (Device.softKeysChanged && !sceneEnded) {
                    setSelection(20, 9);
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
        if (scrollOffset + stageTotal < textLines.length) {
            scrollFlags |= 4;
        }
        if (scrollOffset > 0) {
            scrollFlags |= 2;
        }
    }

    private static void drawScrollArrows() {
        if ((scrollFlags & 2) == 2) drawFrame(2, upArrowX, upArrowY);
        if ((scrollFlags & 4) == 4) drawFrame(3, downArrowX, downArrowY);
    }

    public static void drawFrame(int index, int x, int y) {
        loadResources();
        mmlights.drawFrame(ilights[index], screenlights, x, y, 0);
    }

    private static void handleInput() {
        // Up and down only move the selection in menu and confirm panels, and they wrap at both
        // ends. In a confirm panel the soft-key layout follows the selected option.
        if (((GameCanvas.heldKeys & 32768) != 0 || (GameCanvas.heldKeys & 8) != 0)
                && (panelType == 0 || panelType == 1 || panelType == 3)) {
            helpScroll = 6;
            exitCode--;
            if (exitCode < 0) exitCode = levelSelected - 1;
            if (panelType == 3) {
                if (exitCode == 0) setSelection(0, 9);
                else setSelection(0, 20);
            }
        }

        if (((GameCanvas.heldKeys & 65536) != 0 || (GameCanvas.heldKeys & 512) != 0)
                && (panelType == 0 || panelType == 1 || panelType == 3)) {
            helpScroll = 7;
            exitCode++;
            if (exitCode == levelSelected) exitCode = 0;
            if (panelType == 3) {
                if (exitCode == 0) setSelection(0, 9);
                else setSelection(0, 20);
            }
        }

        // Later checks overwrite earlier ones, so when several keys are held the last matching
        // action wins.
        if ((GameCanvas.heldKeys & 262144) != 0) helpScroll = 1;
        if ((GameCanvas.heldKeys & 131072) != 0 || (GameCanvas.heldKeys & 64) != 0) helpScroll = 2;
        if ((GameCanvas.heldKeys & 8192) != 0 || (GameCanvas.heldKeys & 32) != 0) helpScroll = 3;
        if ((GameCanvas.heldKeys & 16384) != 0 || (GameCanvas.heldKeys & 128) != 0) helpScroll = 4;
        if ((GameCanvas.heldKeys & 524288) != 0) helpScroll = 5;

        // Scrolling is paged by stageTotal. Repeats are throttled to 100 ms in plain text panels
        // and 300 ms in titled panels.
        if (scrollDelay >= 0) scrollDelay -= (long) frameDelta;

        if (((GameCanvas.repeatedKeys & 32768) != 0 || (GameCanvas.repeatedKeys & 8) != 0)
                && (panelType == 2 || panelType == 4) && scrollDelay < 0) {
            if (panelType == 2) scrollDelay = 100;
            else scrollDelay = 300;
            scrollOffset -= stageTotal;
            if (scrollOffset < 0) scrollOffset = 0;
            visibleText = sliceStrings(textLines, scrollOffset, scrollOffset + stageTotal);
            updateScrollFlags();
        }

        if (((GameCanvas.repeatedKeys & 65536) != 0 || (GameCanvas.repeatedKeys & 512) != 0)
                && (panelType == 2 || panelType == 4) && scrollDelay < 0) {
            if (panelType == 2) scrollDelay = 100;
            else scrollDelay = 300;
            // Paging past the end is undone, so the last page can hold fewer than stageTotal
            // lines. An offset that lands exactly on the length also steps back one page.
            scrollOffset += stageTotal;
            if (scrollOffset >= textLines.length) {
                scrollOffset -= stageTotal;
            }
            visibleText = sliceStrings(textLines, scrollOffset, scrollOffset + stageTotal);
            updateScrollFlags();
        }
    }

    private static void openMainMenu() {
        setNavigable(true);
        if (isInfoShown) {
            optionChanged = true;
            isInfoShown = false;
        }
        optionVisible = false;
        if (actionPending) reloadBoard = true;
        else reloadBoard = false;

        // The compact menu leaves out entry 438 and keeps the order of the rest.
        if (!isDemo) {
            (aboutLines = new String[5])[0] = stringTable[437];
            aboutLines[1] = stringTable[438];
            aboutLines[2] = stringTable[439];
            aboutLines[3] = stringTable[440];
            aboutLines[4] = stringTable[441];
        }

        if (isDemo) {
            (aboutLines = new String[4])[0] = stringTable[437];
            aboutLines[1] = stringTable[439];
            aboutLines[2] = stringTable[440];
            aboutLines[3] = stringTable[441];
        }

        showMenuAt(aboutLines, 120, 0, 20, true, true);

        aboutScroll = 0;
        toggleSoundFlag();
    }

    private static void setNavigable(boolean value) {
        aboutVisible = value;
        if (!value) {
            rebindPendingKey();
        }
    }

    /**
     * Closes the menu. The board is reopened only when it was marked dirty at the time the menu
     * opened. Settings are saved before any follow-up dialog or level text is shown.
     */
    private static void closeMenu() {
        setNavigable(false);
        handleTouch();
        screenMode = 0;
        if (reloadBoard) {
            reloadBoard = false;
            openMenu(activeFont);
        }
        saveSettingsData();
        if (gameStage == 3 && musicOn) {
            showStartDialog();
        }

        if (Device.isDirty()) {
            Device.refresh(true);
        }

        // Level text requested while the menu was open is deferred until the menu closes.
        if (optionChanged) {
            optionChanged = false;
            showLevelText();
        }

        if (sceneEnded) {
            sceneEnded = true;
            introDone = false;
            enemyKilled = false;
            cooldownTime = -1;
            showDialog(stringTable[479], 6, 13);
        }
    }
}
