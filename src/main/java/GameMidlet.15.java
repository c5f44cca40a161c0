public final class GameMidlet extends GameBase {
    private static int languageIndex = -1;

    private static int gameMode = -1;

    private static int tickCounter;
    private static int storedValue;
    private static boolean compactMenu;
    private static long lastTimestamp;
    private static FrameSet auxFrames;
    private static FrameSet extraFrames;
    private static int board;
    private static short[] shortTable;
    private static int currentLevel;
    private static int currentStage;
    private static int currentRound;
    private static boolean boardDirty = false;
    private static String[] languageNames = {"English", "Français", "Italiano", "Deutsch", "Español", "Português"};
    private static int menuLeft;
    private static int menuTop;
    private static int menuRight;
    private static int menuBottom;
    private static int cursorX;
    private static int cursorY;
    private static int cursorWidth;
    private static int cursorHeight;
    private static int scrollX;
    private static int scrollY;
    private static int scrollMaxX;
    private static int scrollMaxY;
    private static String statusText;
    private static int bottommargin;
    private static int screenMode;
    private static boolean introEnabled = true;
    public static final int[] ICON_IDS = new int[]{0x44, 0x45, 0x46, 0x47, 0x74, 0x00, 0x6f, 0x6b, 0x70, 0x00, 0x76, 0x73, 0x6a, 0x78, 0x75, 0x79, 0x06, 0x72, 0x49, 0x48, 0x69, 0x6e, 0x71, 0x6c, 0x6d};
    private static boolean promptPending = false;
    private static boolean promptShown = false;
    private static int promptState;
    public static boolean musicOn;
    private static int[] itemclicked2_x_ = new int[3];
    private static int[] itemclicked2_y_ = new int[3];
    private static int[] itemclicked2_height_ = new int[3];
    private static int[] width_ = new int[3];
    private static int panelIndex;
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
    private static int lineHeight;
    private static int itemHeight;
    private static int levelx;
    private static int levely;
    private static int levelwidth;
    private static int levelheight;
    private static int frameX;
    private static int frameY;
    private static int frameWidth;
    private static int frameHeight;
    private static int visibleLines;
    private static int iconFrame = -1;
    private static int iconX;
    private static int iconY;
    private static int iconHeight;
    private static int scrollFlags;
    // 0 menu, 1 fixed-width menu, 2 scrolling text, 3 confirm, 4 titled text, 5 message
    private static int panelType;
    private static int selectedItem;
    private static int itemCount;
    private static String[] textLines;
    private static String[] visibleText;
    private static int scrollOffset;
    private static String panelTitle;
    private static String[] menuItems;
    private static boolean resourcesLoaded = false;
    private static int panelAction;
    private static boolean centerItems;
    private static boolean navigable;
    private static String[] mainMenuItems;
    private static int menuPage;
    private static boolean menuConfirmed;
    private static boolean reloadBoard;
    private static boolean showLevelTextPending;
    private static boolean levelTextRequested;
    public static int fontHeight;
    private static String[] texts = null;
    public static int canvasWidth;
    public static int canvasHeight;

    private static void resetFlags() {
        pointerDown = false;
        arrowUpPressed = false;
        arrowDownPressed = false;
        itemReleased = false;
        itemPressed = false;
        upHeld = false;
        leftHeld = false;
        rightHeld = false;
        downHeld = false;
        pointerDragged = false;
        rightSoftKeyPressed = false;
        pointerReleased = false;
        leftSoftKeyPressed = false;
        activeItem = -1;
        pressedItem = -1;
        pressY = -1;
        pressX = -1;
        releaseX = -1;
        releaseY = -1;
    }

    private static void clampPanel() {
        // Keeps the current panel at least 2 pixels from the left and right edges. It also keeps
        // the panel 4 pixels below the menu bar and 2 pixels above the bottom margin. The right
        // and bottom checks run last, so they win when the panel is larger than the space.
        if (itemclicked2_x_[panelIndex] - 2 < 0) itemclicked2_x_[panelIndex] = 2;
        if (itemclicked2_y_[panelIndex] - 4 < getMenuWidth()) itemclicked2_y_[panelIndex] = 4 + getMenuWidth();
        if (itemclicked2_x_[panelIndex] + width_[panelIndex] + 2 > canvasWidth) itemclicked2_x_[panelIndex] = canvasWidth - width_[panelIndex] - 2;
        if (itemclicked2_y_[panelIndex] + itemclicked2_height_[panelIndex] + 2 > canvasHeight - bottommargin)
            itemclicked2_y_[panelIndex] = canvasHeight - bottommargin - itemclicked2_height_[panelIndex] - 2;
    }

    /**
     * Loads the frame sets once. Later calls return at once while resourcesLoaded is true. A
     * failed load is only logged, so the getWidth and getHeight calls below can then fail on a
     * null frame set.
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
            GameBase.log(e1.getMessage());
        }

        try {
            screenlights = GameCanvas.loadFrameSet(panelResourceIds[1][0], false);
            mmlights = Sprite.load(panelResourceIds[1][1], 1);
            for (int i = 0; i < 4; i++) {
                ilights[i] = 0;
                ilights[i] = mmlights.getFrameIndex(i);
            }
        } catch (Exception e1) {
            GameBase.log(e1.getMessage());
        }

        // Frame 8 is the fill tile, so its width sets the grid used by every panel layout.
        tileSize = mmayscreen.getWidth(8);
        selectFont(2);
        // Each item row is one line plus 4 pixels of padding.
        itemHeight = (lineHeight = fontHeight) + 4;

        centerItems = false;
        resourcesLoaded = true;

        arrowHeight = screenlights.getHeight(2);
        arrowWidth = screenlights.getWidth(2);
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
        visibleLines = levelheight / lineHeight;
        scrollOffset = 0;
        visibleText = sliceStrings(textLines, scrollOffset, scrollOffset + visibleLines);
        upArrowX = frameX + frameWidth - (arrowWidth >> 1);
        downArrowX = frameX + frameWidth - (arrowWidth >> 1);
        upArrowY = frameY - (tileSize << 1) + (arrowHeight >> 1) + lineHeight;
        downArrowY = frameY + frameHeight - (arrowHeight >> 1);
        scrollDelay = 0;
        updateScrollFlags();
        setSelection(20, 9);
        panelAction = 0;
    }

    private static void showTextPanel(String title, String text, int index) {
        loadResources();
        selectFont(2);
        panelType = 4;
        // Width is the canvas minus two border tiles and 2 pixels. When it is not a multiple of
        // tileSize it is floored and one more tile is dropped. Example: canvas 240, tile 16 gives
        // 206, which becomes (12 - 1) * 16 = 176.
        if ((levelwidth = canvasWidth - 2 - (tileSize << 1)) % tileSize != 0) {
            levelwidth = (levelwidth / tileSize - 1) * tileSize;
        }
        // Five lines of text, trimmed to whole tiles the same way. Example: lineHeight 14 gives
        // 70, which becomes (4 - 1) * 16 = 48.
        if ((levelheight = lineHeight * 5) % tileSize != 0) {
            levelheight = (levelheight / tileSize - 1) * tileSize;
        }
        levelx = canvasWidth - levelwidth >> 1;
        levely = canvasHeight - bottommargin - levelheight - tileSize;
        layoutPanel();
        panelTitle = title;
        textLines = wrapText(text, levelwidth);
        // One line is reserved for the title drawn above the text.
        visibleLines = (levelheight / lineHeight) - 1;
        scrollOffset = 0;
        visibleText = sliceStrings(textLines, scrollOffset, scrollOffset + visibleLines);
        upArrowX = frameX + frameWidth;
        downArrowX = frameX + frameWidth;
        upArrowY = frameY - (tileSize << 1) + (screenlights.getHeight(2) >> 1) + lineHeight;
        downArrowY = frameY + frameHeight - (screenlights.getHeight(3) >> 1);
        scrollDelay = 0;
        updateScrollFlags();
        setSelection(20, index);
        panelAction = 0;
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
        levelwidth = (canvasWidth * 75 / 100);
        if (!wide && stringWidth(text) < levelwidth) levelwidth = stringWidth(text) + tileSize;
        textLines = wrapText(text, levelwidth);

        if (icon != -1) {
            int iconIndex = -1;
            for (int j = 0; j < ICON_IDS.length; j++) if (ICON_IDS[j] == icon) iconIndex = j;
            if (iconIndex > -1) {
                int[] bounds = new int[4];
                iconFrame = Device.iconSprite.getFrameIndex(iconIndex);
                Device.iconSprite.getBounds(iconIndex, Device.iconFrames, 0, bounds, 0);
                iconHeight = bounds[3] - bounds[1];
            } else iconFrame = -1;
        } else iconFrame = -1;

        // Message width is floored to whole tiles, unlike the text panel, which also drops an
        // extra tile. Text was already wrapped to the unrounded width, so a wrapped line can be up
        // to one tile wider than levelwidth.
        if (levelwidth % tileSize != 0) levelwidth = (levelwidth / tileSize) * tileSize;
        // Height includes one spare line. Example: 3 lines at lineHeight 14 gives 56, which floors
        // to 48 with tileSize 16.
        if ((levelheight = (textLines.length + 1) * lineHeight) % tileSize != 0) levelheight = (levelheight / tileSize) * tileSize;

        levelx = canvasWidth - levelwidth >> 1;
        levely = (canvasHeight - bottommargin >> 1) - (levelheight >> 1);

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
            levely -= lineHeight / 2;
            levely += 4;
        }

        setSelection(x, y);
        panelAction = 0;
        setScreenMode(2);
    }

    private static void showConfirm(String text) {
        loadResources();
        centerItems = true;
        panelType = 3;
        itemCount = 2;
        selectedItem = 1;
        int selection = 0;
        selectFont(2);
        levelwidth = (canvasWidth * 75 / 100);
        int width;
        if ((width = stringWidth(texts[confirmOptionIds[1]])) > levelwidth) levelwidth = width;
        if ((width = stringWidth(texts[confirmOptionIds[0]])) > levelwidth) levelwidth = width;

        if (stringWidth(text) < levelwidth) levelwidth = stringWidth(text) + tileSize;
        textLines = wrapText(text, levelwidth);

        if (levelwidth % tileSize != 0) levelwidth = (levelwidth / tileSize) * tileSize;
        // Items add itemCount + 1 rows beneath the text and a spare line. When the total is not a
        // multiple of tileSize it is floored and one tile is removed.
        if ((levelheight = (textLines.length + 1) * lineHeight + itemHeight * (itemCount + 1)) % tileSize != 0)
            levelheight = (levelheight / tileSize - 1) * tileSize;

        levelx = canvasWidth - levelwidth >> 1;
        levely = (canvasHeight - bottommargin >> 1) - (levelheight >> 1);

        layoutPanel();
        // Like the message panel, this offset moves the text and items after the frame is fixed.
        levely -= 13;

        menuItems = new String[2];
        menuItems[0] = texts[confirmOptionIds[0]];
        menuItems[1] = texts[confirmOptionIds[1]];
        setSelection(0, 20);

        panelAction = 0;
    }

    private static void showMenu(String[] items, int index, int selected) {
        loadResources();
        panelType = 0;
        itemCount = items.length;
        selectedItem = 0;

        selectFont(2);
        levelwidth = 0;

        for (int i = 0; i < items.length; i++) {
            int width;
            if ((width = stringWidth(items[i])) > levelwidth) levelwidth = width;
        }

        if (languageIndex == 3) {
            levelwidth += 50;
        }

        levelheight = itemHeight * itemCount;
        levelx = canvasWidth - levelwidth >> 1;
        levely = (canvasHeight - levelheight) >> 1;
        layoutPanel();
        menuItems = items;
        setSelection(0, selected);
        panelAction = 0;
        centerItems = true;
    }

    private static void showMenuAt(String[] items, int w, int index, int selected, boolean centered, boolean resetSelection) {
        loadResources();
        panelType = 1;
        itemCount = items.length;
        if (resetSelection) selectedItem = 0;
        centerItems = centered;
        selectFont(2);
        levelwidth = w;
        levelheight = itemHeight * itemCount;
        levelx = canvasWidth - levelwidth >> 1;
        levely = (canvasHeight - levelheight) >> 1;
        layoutPanel();
        menuItems = items;
        setSelection(index, selected);
        panelAction = 0;
    }

    private static void setMenuItems(String[] items) {
        menuItems = items;
        panelAction = 0;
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
        mmayscreen.draw(2, x - tileSize, y - tileSize);
        mmayscreen.draw(4, x + w, y - tileSize);
        mmayscreen.draw(0, x - tileSize, y + h);
        mmayscreen.draw(6, x + w, y + h);

        for (int i = 0; i < cols; i++) {
            mmayscreen.draw(3, x + tileSize * i, y - tileSize);
            mmayscreen.draw(7, x + tileSize * i, y + h);
        }

        for (int i = 0; i < rows; i++) {
            mmayscreen.draw(1, x - tileSize, y + tileSize * i);
            mmayscreen.draw(5, x + w, y + tileSize * i);
        }

        for (int i = 0; i < cols; i++) {
            for (int j = 0; j < rows; j++) {
                mmayscreen.draw(8, x + tileSize * i, y + tileSize * j);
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
                    // text lines, then selectedItem + 1 item rows, then one extra line in total
                    // (two half-lines).
                    GameCanvas.graphics.fillRect(frameX, levely + lineHeight * textLines.length + (selectedItem + 1) * itemHeight + (lineHeight >> 1) + lineHeight / 2, frameWidth, itemHeight);
                } else {
                    GameCanvas.graphics.fillRect(frameX, levely + selectedItem * itemHeight - 2, frameWidth, itemHeight);
                }

                int y = levely;

                if (centerItems) {

                    if (panelType == 3) {
                        int textTop = y + lineHeight / 2;
                        if (textLines.length == 1) {
                            drawStrings(textLines, 0, 0, levelx + (levelwidth - stringWidth(textLines[0]) >> 1), levely + lineHeight + lineHeight, 0);
                        } else {
                            drawStrings(textLines, 0, 0, levelx, levely + lineHeight + lineHeight, 0);
                        }
                        y = textTop + lineHeight * (textLines.length + 2);
                    }

                    for (int index = 0; index < itemCount; index++) {
                        String item = menuItems[index];

                        drawString(item, levelx + levelwidth / 2 - stringWidth(menuItems[index]) / 2, y, i1);
                        y += itemHeight;
                    }
                } else {
                    if (panelType == 3) {
                        if (textLines.length == 1) {
                            drawStrings(textLines, 0, 0, levelx + (levelwidth - stringWidth(textLines[0]) >> 1), levely + lineHeight, i1);
                        } else {
                            drawStrings(textLines, 0, 0, levelx, levely + lineHeight, i1);
                        }
                        y += lineHeight * (textLines.length + 2);
                    }

                    for (int index = 0; index < itemCount; index++) {
                        drawString(menuItems[index], levelx, y, i1);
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
                drawStrings(visibleText, 0, 0, levelx, levely + lineHeight + 3, i1);
                drawScrollArrows();
                GameCanvas.graphics.setColor(0);
                int titleWidth = stringWidth(panelTitle + ":");
                GameCanvas.graphics.fillRect(frameX, levely + lineHeight - 1, titleWidth, 1);
                return;
            case 5:
                drawStrings(textLines, 0, 0, levelx, levely + lineHeight, i1);
                if (iconFrame != -1) {
                    // The icon is drawn after the text and on top of it.
                    Device.iconSprite.draw(iconFrame, Device.iconFrames, iconX, iconY, i1);
                }

                // While no prompt is pending, a soft-key change resets the selection once and
                // clears the device flag.
                if (Device.softKeysChanged && !promptPending) {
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
        if (scrollOffset + visibleLines < textLines.length) {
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
        mmlights.draw(ilights[index], screenlights, x, y, 0);
    }

    private static void handleInput() {
        // Up and down only move the selection in menu and confirm panels, and they wrap at both
        // ends. In a confirm panel the soft-key layout follows the selected option.
        if (((GameCanvas.heldKeys & 32768) != 0 || (GameCanvas.heldKeys & 8) != 0)
                && (panelType == 0 || panelType == 1 || panelType == 3)) {
            panelAction = 6;
            selectedItem--;
            if (selectedItem < 0) selectedItem = itemCount - 1;
            if (panelType == 3) {
                if (selectedItem == 0) setSelection(0, 9);
                else setSelection(0, 20);
            }
        }

        if (((GameCanvas.heldKeys & 65536) != 0 || (GameCanvas.heldKeys & 512) != 0)
                && (panelType == 0 || panelType == 1 || panelType == 3)) {
            panelAction = 7;
            selectedItem++;
            if (selectedItem == itemCount) selectedItem = 0;
            if (panelType == 3) {
                if (selectedItem == 0) setSelection(0, 9);
                else setSelection(0, 20);
            }
        }

        // Later checks overwrite earlier ones, so when several keys are held the last matching
        // action wins.
        if ((GameCanvas.heldKeys & 262144) != 0) panelAction = 1;
        if ((GameCanvas.heldKeys & 131072) != 0 || (GameCanvas.heldKeys & 64) != 0) panelAction = 2;
        if ((GameCanvas.heldKeys & 8192) != 0 || (GameCanvas.heldKeys & 32) != 0) panelAction = 3;
        if ((GameCanvas.heldKeys & 16384) != 0 || (GameCanvas.heldKeys & 128) != 0) panelAction = 4;
        if ((GameCanvas.heldKeys & 524288) != 0) panelAction = 5;

        // Scrolling is paged by visibleLines. Repeats are throttled to 100 ms in plain text panels
        // and 300 ms in titled panels.
        if (scrollDelay >= 0) scrollDelay -= (long) deltaTime;

        if (((GameCanvas.repeatedKeys & 32768) != 0 || (GameCanvas.repeatedKeys & 8) != 0)
                && (panelType == 2 || panelType == 4) && scrollDelay < 0) {
            if (panelType == 2) scrollDelay = 100;
            else scrollDelay = 300;
            scrollOffset -= visibleLines;
            if (scrollOffset < 0) scrollOffset = 0;
            visibleText = sliceStrings(textLines, scrollOffset, scrollOffset + visibleLines);
            updateScrollFlags();
        }

        if (((GameCanvas.repeatedKeys & 65536) != 0 || (GameCanvas.repeatedKeys & 512) != 0)
                && (panelType == 2 || panelType == 4) && scrollDelay < 0) {
            if (panelType == 2) scrollDelay = 100;
            else scrollDelay = 300;
            // Paging past the end is undone, so the last page can hold fewer than visibleLines
            // lines. An offset that lands exactly on the length also steps back one page.
            scrollOffset += visibleLines;
            if (scrollOffset >= textLines.length) {
                scrollOffset -= visibleLines;
            }
            visibleText = sliceStrings(textLines, scrollOffset, scrollOffset + visibleLines);
            updateScrollFlags();
        }
    }

    private static void openMainMenu() {
        setNavigable(true);
        if (levelTextRequested) {
            showLevelTextPending = true;
            levelTextRequested = false;
        }
        menuConfirmed = false;
        if (boardDirty) reloadBoard = true;
        else reloadBoard = false;

        // The compact menu leaves out entry 438 and keeps the order of the rest.
        if (!compactMenu) {
            (mainMenuItems = new String[5])[0] = texts[437];
            mainMenuItems[1] = texts[438];
            mainMenuItems[2] = texts[439];
            mainMenuItems[3] = texts[440];
            mainMenuItems[4] = texts[441];
        }

        if (compactMenu) {
            (mainMenuItems = new String[4])[0] = texts[437];
            mainMenuItems[1] = texts[439];
            mainMenuItems[2] = texts[440];
            mainMenuItems[3] = texts[441];
        }

        showMenuAt(mainMenuItems, 120, 0, 20, true, true);

        menuPage = 0;
        toggleSoundFlag();
    }

    private static void setNavigable(boolean value) {
        navigable = value;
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
        if (reloadBoard) {
            reloadBoard = false;
            openMenu(board);
        }
        saveSettingsData();
        screenMode = 0;
        if (gameMode == 3 && musicOn) {
            showStartDialog();
        }

        if (Device.isDirty()) {
            Device.refresh(true);
        }

        // Level text requested while the menu was open is deferred until the menu closes.
        if (showLevelTextPending) {
            showLevelTextPending = false;
            showLevelText();
        }

        if (promptPending) {
            promptPending = true;
            introEnabled = false;
            promptShown = false;
            promptState = -1;
            showDialog(texts[479], 6, 13);
        }
    }
}
