import java.util.Random;

public final class GameMidlet extends GameBase {
    private static boolean gridActive = false;
    private static int introTimer;
    private static int highPriority;
    private static int lowPriority = -1;
    private static int stateTimer;
    private static int cameraZoom;
    private static Sprite mainSprite;
    private static int menuIndex;
    private static boolean touchHeld;
    private static boolean inMenu;
    private static boolean inGame = false;
    private static byte[] lastTouch;
    private static int branchIndex;
    private static int activeFont;
    private static int[] groupUnlocked = new int[3];
    private static int[] unitSpawn = new int[3];
    private static int selectedGroup;
    private static boolean holdDetected = false;
    private static boolean pendingUnlock = false;
    private static boolean releaseChecked = false;
    private static boolean readyToLaunch = false;
    private static boolean launchPending = false;
    private static int menuFocus;
    private static int menuTab;
    private static int menuPage;
    private static int closeDelay;
    private static boolean optionsOpen = false;
    private static boolean confirmOpen = false;
    private static String[] languageNames = {"English", "Fran\u00e7ais", "Italiano", "Deutsch", "Espa\u00f1ol", "Portugu\u00eas"};
    private static int settingsIndex;
    private static int bottomBar;
    private static int viewMode;
    private static int cursorX;
    private static int cursorY;
    private static int menuScrollX;
    private static int menuScrollY;
    private static int labelX;
    private static int labelY;
    private static boolean introDone = true;
    private static FrameSet cursorFrames;
    private static Sprite cursorSprite;
    private static int cursorFrame;
    private static int redrawRequested;
    private static int cursorWidth;
    private static int cursorHeight;
    private static int labelHeight;
    private static boolean atLeftEdge = false;
    private static boolean atRightEdge = false;
    private static boolean atTopEdge = false;
    private static boolean atBottomEdge = false;
    private static int playAreaTop;
    private static int[] cursorBounds = new int[4];
    // 每种光标模式对应的提示文字索引
    private static short[] modeLabelIds = {475, 475, 423, 424, 425, 426, 427, 430, 430, 431, 431, 1, 475, 475, 475, 1};
    private static int[] groupCharges = {0, 2500, 5000};
    private static int[] sceneDurations = {0, 2000, 1500, 2000, 3000};
    private static int[] sceneFrameIds = {0, 16777655, 16777759, 16777757, 16777648};
    private static int[] scene1HotspotX = {9, 9, -13};
    private static int[] scene1HotspotY = {-10, 6, 17};
    private static int[] scene1SpriteIds = {16777393, 16777390, 16777392, 16777391};
    private static int[] scene2OffsetX = {22, 2, 5, 2};
    private static int[] scene2OffsetY = {4, 8, 6, 4};
    private static int[] scene2AltHotspotX = {50, 49, 46};
    private static int[][] scene2HotspotX = {{41, 54, 7}, {23, 28, 8}, {27, 15, 19}, {43, 52, 7}};
    private static int[] scene2SpriteIds = {16777551, 16777552, 16777554, 16777551, 16777549, 16777553, 16777555, 16777547,
            16777550, 16777548};
    private static int[] scene3ExtraSpriteIds = {16777543, 16777544};
    private static int[] scene3SpriteIds = {16777545, 16777539, 16777546, 16777540, 16777541, 16777542};
    private static int[] scene3OffsetX = {10, 14, 20, 12, 0, 7};
    private static int[] scene3OffsetY = {5, 5, 50, 5, 0, 37};
    private static int[] scene4SpriteIds = {16777329, 16777327, 16777328, 16777329, 16777332, 16777330, 16777331, 16777332,
            16777335, 16777333, 16777334, 16777335, 16777338, 16777336, 16777337, 16777338};
    private static int[] scene4OffsetX = {20, 150, 20, 20, 0, 50, 0, 0, 5, 20, 5, 5, 5, 80, 5, 5};
    private static int[] scene4OffsetY = {10, 10, 10, 10, 10, 0, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10};
    private static int sceneType = -1;
    private static FrameSet sceneFrames;
    private static FrameSet extraFrames;
    private static Sprite[] sceneSprites = new Sprite[16];
    private static int[] spriteStates = new int[16];
    private static Sprite[] extraSprites = new Sprite[16];
    private static int extraState;
    private static FrameSet overlayFrames;
    private static Sprite overlaySprite;
    private static int assetsLoaded;
    private static boolean roundOver = false;
    private static boolean roundWon;
    private static int targetX;
    private static int targetY;
    private static int targetOffsetX;
    private static int targetOffsetY;
    private static int randomBits;
    private static int randomBitsLeft = 0;
    private static int energy;
    private static int roundScore;
    private static boolean roundLost;
    private static boolean hintShown = false;
    private static int pickedIndex;
    private static boolean bonusShown = false;
    private static int variant;
    private static int sceneTimer;
    private static int sceneDuration;
    private static int hitCount = 0;
    private static int[] bounds = new int[4];
    private static int positionIndex = -1;
    private static boolean acceptInput = false;
    private static boolean showTarget = false;
    private static boolean targetTouched = false;
    private static int touchCount = 0;
    private static int stepDelay;
    private static boolean sceneEnded = false;
    private static boolean chargeActive = false;
    private static int chargeValue;
    private static int maxSpriteWidth;
    private static int maxSpriteHeight;
    private static int[] scene2X = new int[4];
    private static int[] scene2Y = new int[4];
    private static int[] scene3X = new int[6];
    private static int[] scene3Y = new int[6];
    private static int[] scene3ExtraX = new int[2];
    private static int[] scene3ExtraY = new int[2];
    private static int[] scene4X = new int[16];
    private static int[] scene4Y = new int[16];
    private static boolean sceneLoading;
    private static Random random = new Random();
    private static String[] texts = null;
    public static int screenWidth;
    public static int screenHeight;
    private static int centerX;
    private static int centerY;

    /**
     * Skipping an unchanged mode avoids re-reading the frame bounds. A new mode re-measures
     * cursorWidth and cursorHeight, which the clamping code depends on.
     */
    public static void setViewMode(int mode) {
        if (mode == viewMode) {
            return;
        }
        viewMode = mode;
        cursorFrame = cursorSprite.getFrame(viewMode);
        cursorSprite.getFrameBounds(viewMode, cursorFrames, 0, cursorBounds, 0);
        cursorWidth = cursorBounds[2] - cursorBounds[0];
        cursorHeight = cursorBounds[3] - cursorBounds[1];
    }

    public static int getViewMode() {
        return viewMode;
    }

    /**
     * Clamping runs in a fixed order. The cursor point is clamped first, then the sprite's draw
     * origin (menuScrollX/Y), then the label. Each edge flag describes the final draw origin, not
     * the raw cursor.
     */
    private static void clampCursor() {
        // 屏幕高于 220 时，光标限制在游戏区域内
        if (220 < screenHeight) {
            if (cursorY < playAreaTop) {
                cursorY = playAreaTop;
            }
            if (cursorY > 220 + playAreaTop) {
                cursorY = 220 + playAreaTop;
            }
        }
        if (cursorY < 0) {
            cursorY = 0;
        }
        if (cursorY > screenHeight - bottomBar) {
            cursorY = screenHeight - bottomBar;
        }
        if (cursorX < 0) {
            cursorX = 0;
        }
        if (cursorX > screenWidth) {
            cursorX = screenWidth;
        }
        // These adjusted values are overwritten just below by the assignment from cursorX/cursorY.
        // They only matter if that assignment changes.
        if (220 < screenHeight) {
            if (cursorY < playAreaTop) {
                menuScrollY = 1 + playAreaTop + cursorHeight + labelHeight;
            }
            if (cursorY > 220 + playAreaTop) {
                menuScrollY = 220 + playAreaTop - cursorHeight;
            }
        }
        // Modes 12 and 13 centre the cursor sprite on the cursor point. Every other mode draws
        // from its top-left corner. For example, a 20x20 sprite at cursor (100,100) is drawn from
        // (90,90).
        if (viewMode != 13 && viewMode != 12) {
            menuScrollX = cursorX;
            menuScrollY = cursorY;
        } else {
            menuScrollX = cursorX - (cursorWidth >> 1);
            menuScrollY = cursorY - (cursorHeight >> 1);
        }
        if (menuScrollX + cursorWidth > screenWidth) {
            menuScrollX = screenWidth - cursorWidth;
            atRightEdge = true;
        } else {
            atRightEdge = false;
        }
        // The left and right checks run in this order. If the sprite is wider than the screen, the
        // left clamp to 1 wins and both flags are set.
        if (menuScrollX < 1) {
            menuScrollX = 1;
            atLeftEdge = true;
        } else {
            atLeftEdge = false;
        }
        // The sprite is kept at least getMenuWidth() plus one label height below the top. This
        // leaves room for the label drawn above it.
        if (menuScrollY - getMenuWidth() - labelHeight < 1) {
            menuScrollY = 1 + getMenuWidth() + labelHeight;
            atTopEdge = true;
        } else {
            atTopEdge = false;
        }
        if (menuScrollY + cursorHeight > screenHeight - bottomBar) {
            menuScrollY = screenHeight - cursorHeight - bottomBar;
            atBottomEdge = true;
        } else {
            atBottomEdge = false;
        }
        // Only modes above 1 draw a text label. viewMode indexes modeLabelIds, which has 16
        // entries, so modes run 0..15.
        if (viewMode > 1) {
            labelX = menuScrollX;
            labelY = menuScrollY - labelHeight;
            selectFont(0);
            short textId = modeLabelIds[viewMode];
            int textWidth = stringWidth(texts[textId]);
            // The label is centred over the sprite. For example, with text width 40 and cursor
            // width 20, labelX = menuScrollX - 20 + 10 = menuScrollX - 10.
            labelX = labelX - (textWidth >> 1) + (cursorWidth >> 1);
            if (220 < screenHeight) {
                if (cursorY < playAreaTop) {
                    labelY = 1 + playAreaTop + labelHeight;
                }
                if (cursorY > 220 + playAreaTop) {
                    labelY = 220 + playAreaTop - cursorHeight - labelHeight;
                }
            }
            if (labelX + textWidth > screenWidth) {
                labelX = screenWidth - textWidth;
            }
            if (labelX < 0) {
                labelX = 0;
            }
            // If there is no room above the sprite, the label moves below it instead of being
            // clipped.
            if (labelY < 0) {
                labelY = menuScrollY + cursorHeight;
            }
        }
    }

    public static void requestRedraw() {
        redrawRequested = 1;
    }

    /**
     * The previous scene is always released before anything new is loaded. That way old and new
     * frame sets are never held at the same time.
     */
    private static void loadScene(int type) {
        unloadScene();
        gridActive = true;
        sceneType = type;
        // A load failure is only reported. The round state below is still reset, so sprites that
        // failed to load stay null.
        try {
            sceneFrames = GameCanvas.loadFrameSet(sceneFrameIds[sceneType], false);
            if (sceneType == 3) {
                extraFrames = GameCanvas.loadFrameSet(16777758, false);
            }
            // Each slot's state is set to 1 whether or not its sprite was loaded. In scene 4, ids
            // of -1 leave the slot null.
            for (int i = 0; i < getShootFrame(); i++) {
                switch (sceneType) {
                    case 1:
                        if (i == 0) {
                            sceneSprites[i] = Sprite.load(scene1SpriteIds[i], 1);
                            break;
                        }
                        sceneSprites[i] = Sprite.load(scene1SpriteIds[i], 0);
                        break;
                    case 2:
                        if (i < 4) {
                            sceneSprites[i] = Sprite.load(scene2SpriteIds[i], 1);
                            break;
                        }
                        sceneSprites[i] = Sprite.load(scene2SpriteIds[i], 0);
                        break;
                    case 3:
                        sceneSprites[i] = Sprite.load(scene3SpriteIds[i], 0);
                        extraSprites[0] = Sprite.load(scene3ExtraSpriteIds[0], 0);
                        extraSprites[1] = Sprite.load(scene3ExtraSpriteIds[1], 0);
                        break;
                    case 4:
                        if (scene4SpriteIds[i] != -1) {
                            sceneSprites[i] = Sprite.load(scene4SpriteIds[i], 0);
                        }
                        break;
                    default:
                        break;
                }
                spriteStates[i] = 1;
                if (sceneType == 3) {
                    extraState = 1;
                }
            }
            overlayFrames = GameCanvas.loadFrameSet(16777588, false);
            overlaySprite = Sprite.load(16777394, 0);
            assetsLoaded = 1;
        } catch (Exception e) {
            GameBase.showError(e.getMessage());
        }

        // sceneType indexes sceneDurations and sceneFrameIds, so it must be in 1..4. Entry 0 is a
        // placeholder.
        sceneDuration = sceneDurations[sceneType];
        energy = 100;
        pickedIndex = -1;
        roundLost = false;
        roundWon = false;
        roundOver = false;
        hintShown = false;
        bonusShown = false;
        hitCount = 0;
        sceneTimer = 0;
        switch (sceneType) {
            case 1:
                maxSpriteWidth = 0;
                maxSpriteHeight = 0;
                for (int i = 0; i < getShootFrame(); i++) {
                    sceneSprites[i].getBounds(sceneFrames, 0, bounds, 0);
                    int w = bounds[2] - bounds[0];
                    int h = bounds[3] - bounds[1];
                    if (w > maxSpriteWidth) {
                        maxSpriteWidth = w;
                    }
                    if (h > maxSpriteHeight) {
                        maxSpriteHeight = h;
                    }
                }
                // The widest sprite is widened by half to make the spacing. For example, width 40
                // becomes 60.
                maxSpriteWidth = maxSpriteWidth * 3 / 2;
                targetX = centerX;
                targetOffsetX = -18;
                targetOffsetY = -50;
                // With centerY 160 and a tallest sprite of 40, targetY = 160 + 50 + 10 - 10 = 210.
                targetY = centerY + 50 + (maxSpriteHeight >> 2) - 10;
                positionIndex = -1;
                break;
            case 2: {
                targetOffsetX = 0;
                targetOffsetY = 0;
                positionIndex = 0;
                // Scene 2 starts with its timer at 4000 instead of the 0 set above.
                sceneTimer = 4000;
                sceneSprites[0].getBounds(sceneFrames, 0, bounds, 0);
                // On tall screens the bottom sprite sits on the play-area floor (playAreaTop +
                // 220) rather than on the bottom bar.
                int bottomY = screenHeight - bottomBar;
                if (220 < screenHeight) {
                    bottomY = playAreaTop + 220;
                }
                int w0 = bounds[2] - bounds[0];
                int h0 = bounds[3] - bounds[1];
                scene2X[0] = centerX - (w0 >> 1);
                scene2Y[0] = centerY + (h0 >> 1);
                sceneSprites[1].getBounds(sceneFrames, 0, bounds, 0);
                int h1 = bounds[3] - bounds[1];
                scene2X[1] = 0;
                // Slots 1 and 2 are placed at the left and right screen edges, vertically centred.
                // Slot 0 is centred horizontally, and slot 3 sits on the bottom line.
                scene2Y[1] = centerY - (h1 >> 1);
                sceneSprites[2].getBounds(sceneFrames, 0, bounds, 0);
                int w2 = bounds[2] - bounds[0];
                int h2 = bounds[3] - bounds[1];
                scene2X[2] = screenWidth - w2;
                scene2Y[2] = centerY - (h2 >> 1);
                sceneSprites[3].getBounds(sceneFrames, 0, bounds, 0);
                int w3 = bounds[2] - bounds[0];
                int h3 = bounds[3] - bounds[1];
                scene2X[3] = centerX - (w3 >> 1);
                scene2Y[3] = bottomY - h3;
                // positionIndex is 0 here, so the target starts on the centre sprite.
                targetX = scene2X[positionIndex];
                targetY = scene2Y[positionIndex];
                break;
            }
            case 3: {
                positionIndex = 0;
                sceneSprites[0].getBounds(sceneFrames, 0, bounds, 0);
                int w0 = bounds[2] - bounds[0];
                scene3X[0] = centerX - (w0 >> 1);
                scene3Y[0] = centerY - 20;
                sceneSprites[1].getBounds(sceneFrames, 0, bounds, 0);
                int w1 = bounds[2] - bounds[0];
                scene3X[1] = centerX - (w1 >> 1);
                scene3Y[1] = centerY - 20;
                sceneSprites[2].getBounds(sceneFrames, 0, bounds, 0);
                int w2 = bounds[2] - bounds[0];
                scene3X[2] = centerX - (w2 >> 1);
                scene3Y[2] = centerY - 20;
                sceneSprites[3].getBounds(sceneFrames, 0, bounds, 0);
                int w3 = bounds[2] - bounds[0];
                scene3X[3] = centerX - (w3 >> 1);
                scene3Y[3] = centerY - 20;
                sceneSprites[4].getBounds(sceneFrames, 0, bounds, 0);
                int w4 = bounds[2] - bounds[0];
                scene3X[4] = centerX - (w4 >> 1);
                scene3Y[4] = centerY - 20;
                sceneSprites[5].getBounds(sceneFrames, 0, bounds, 0);
                int w5 = bounds[2] - bounds[0];
                scene3X[5] = centerX - (w5 >> 1);
                scene3Y[5] = centerY - 20;
                extraSprites[0].getBounds(extraFrames, 0, bounds, 0);
                scene3ExtraX[0] = scene3X[1] + 10;
                scene3ExtraY[0] = scene3Y[1] + 55 - 20;
                extraSprites[1].getBounds(extraFrames, 0, bounds, 0);
                scene3ExtraX[1] = scene3X[2] + 26;
                scene3ExtraY[1] = scene3Y[2] + 29 - 20;
                targetX = scene3X[0];
                targetY = scene3Y[0];
                break;
            }
            case 4:
                positionIndex = 2;
                for (int i = 0; i <= 3; i++) {
                    sceneSprites[i].getBounds(sceneFrames, 0, bounds, 0);
                    int w = bounds[2] - bounds[0];
                    int h = bounds[3] - bounds[1];
                    scene4X[i] = centerX - w / 2;
                    scene4Y[i] = centerY - h / 2;
                }
                for (int i = 4; i <= 7; i++) {
                    sceneSprites[i].getBounds(sceneFrames, 0, bounds, 0);
                    int w = bounds[2] - bounds[0];
                    int h = bounds[3] - bounds[1];
                    scene4X[i] = centerX - w / 2;
                    scene4Y[i] = centerY - h / 2;
                }
                for (int i = 8; i <= 11; i++) {
                    sceneSprites[i].getBounds(sceneFrames, 0, bounds, 0);
                    scene4X[i] = centerX;
                    scene4Y[i] = centerY;
                }
                for (int i = 12; i <= 15; i++) {
                    sceneSprites[i].getBounds(sceneFrames, 0, bounds, 0);
                    int w = bounds[2] - bounds[0];
                    int h = bounds[3] - bounds[1];
                    scene4X[i] = centerX + w >> 1;
                    scene4Y[i] = centerY + h >> 1;
                }
                targetX = scene4X[8];
                targetY = scene4Y[8];
                break;
            default:
                break;
        }

        // variant must be chosen after positions are set, because the offset and hotspot lookups
        // index tables by it.
        variant = getCastFrame();
        handleTouch();
        introDone = false;
        acceptInput = true;
        showTarget = true;
        targetTouched = false;
        touchCount = 0;
        stepDelay = 500;
        stateTimer = 500;
        // A group with no spawned units starts charging from its groupCharges value (0, 2500 or
        // 5000) if it is unlocked. Otherwise another group is chosen. A group that already has
        // spawns gets no charge.
        if (unitSpawn[selectedGroup] == 0) {
            if (groupUnlocked[selectedGroup] > 0) {
                chargeActive = true;
                chargeValue = groupCharges[selectedGroup];
            } else {
                chooseActiveGroup();
            }
        } else {
            chargeActive = false;
            chargeValue = 0;
        }
        tryUnlockTile(16, 0);
        System.gc();
        // Cleared last, so the scene counts as loading until every field above is set.
        sceneLoading = false;
    }

    // 每次取一位随机数，32 位用完后重新取
    private static int nextRandomBit() {
        if (randomBitsLeft <= 0) {
            randomBitsLeft = 32;
            randomBits = random.nextInt();
        }
        randomBitsLeft--;
        int bit = randomBits & 1;
        // The value shifts right with sign extension. Bit 0 stays valid on each of the 32 calls,
        // because the count, not the value, ends the batch.
        randomBits >>= 1;
        return bit;
    }

    /**
     * This also resets sceneType to -1. findHitIndex and the offset getters then report no hits
     * and zero offsets until the next load.
     */
    private static void unloadScene() {
        sceneFrames = null;
        for (int i = 0; i < getShootFrame(); i++) {
            sceneSprites[i] = null;
        }
        overlayFrames = null;
        extraFrames = null;
        sceneType = -1;
        clearOverlay();
        chargeActive = false;
        chargeValue = 0;
        System.gc();
    }

    private static void resetGame() {
        sceneType = -1;
        gridActive = false;
        stateTimer = 0;
        roundScore = 0;
        sceneEnded = true;
        introDone = false;
        chargeActive = false;
        // resetGame sets chargeValue to -1, while unloadScene sets it to 0. Code reading the value
        // can tell a reset game from an unloaded scene.
        chargeValue = -1;
        drawString(texts[479], 6, 13);
        startTimer(2);
    }

    /**
     * In scene 2 the idle, hit and walk frames use a fixed offset. Other frames take the offset
     * for the current position. In scenes 3 and 4 variant must be a valid index into their tables
     * (6 and 16 entries).
     */
    private static int getSpriteX() {
        int r = 0;
        switch (sceneType) {
            case 1:
                r = -22;
                break;
            case 2:
                if (variant != getIdleFrame() && variant != getHitFrame() && variant != getWalkFrame()) {
                    r = scene2OffsetX[positionIndex];
                    break;
                }
                r = 27;
                break;
            case 3:
                r = scene3OffsetX[variant];
                break;
            case 4:
                r = scene4OffsetX[variant];
                break;
            default:
                break;
        }
        return r;
    }

    private static int getSpriteY() {
        int r = 0;
        switch (sceneType) {
            case 1:
                // Scene 1 draws its sprite at a fixed (-22, -64) offset from the target,
                // regardless of variant.
                r = -64;
                break;
            case 2:
                if (variant != getIdleFrame() && variant != getHitFrame() && variant != getWalkFrame()) {
                    r = scene2OffsetY[positionIndex];
                    break;
                }
                r = -13;
                break;
            case 3:
                r = scene3OffsetY[variant];
                break;
            case 4:
                r = scene4OffsetY[variant];
                break;
            default:
                break;
        }
        return r;
    }

    /**
     * 当前场景第 part 个(0-2)触摸点的 X 偏移
     */
    private static int getSpriteWidth(int part) {
        int r = 0;
        switch (sceneType) {
            case 1:
                r = scene1HotspotX[part];
                break;
            case 2:
                if (variant != getIdleFrame() && variant != getHitFrame() && variant != getWalkFrame()) {
                    r = scene2HotspotX[positionIndex][part];
                    break;
                }
                r = scene2AltHotspotX[part];
                break;
            case 3:
                r = scene3HotspotX[variant][part];
                break;
            case 4:
                r = scene4HotspotX[variant][part];
                break;
            default:
                break;
        }
        return r;
    }

    /**
     * 当前场景第 part 个(0-2)触摸点的 Y 偏移
     */
    private static int getSpriteHeight(int part) {
        int r = 0;
        switch (sceneType) {
            case 1:
                r = scene1HotspotY[part];
                break;
            case 2:
                if (variant != getIdleFrame() && variant != getHitFrame() && variant != getWalkFrame()) {
                    r = scene2HotspotY[positionIndex][part];
                    break;
                }
                r = scene2AltHotspotY[part];
                break;
            case 3:
                r = scene3HotspotY[variant][part];
                break;
            case 4:
                r = scene4HotspotY[variant][part];
                break;
            default:
                break;
        }
        return r;
    }

    /**
     * 获取当前场景触摸点的大小
     */
    private static int getHitSize() {
        if (sceneType == 1) {
            return 12;
        }
        if (sceneType == 3) {
            return 17;
        }
        if (sceneType == 4) {
            if (variant != 0 && variant != 1) {
                return 15;
            }
            return 32;
        }
        return 15;
    }

    /**
     * 返回 (x, y) 命中的触摸点索引，未命中返回 -1
     */
    private static int findHitIndex(int x, int y) {
        int ret = -1;
        // No scene is loaded when sceneType is -1, so the result is always -1 then.
        if (sceneType > -1) {
            for (int i = 0; i < 3; i++) {
                if (x > targetX + targetOffsetX + getSpriteWidth(i) - (getHitSize() >> 1)
                        && x < targetX + targetOffsetX + getSpriteWidth(i) - (getHitSize() >> 1) + getHitSize()
                        && y > targetY + targetOffsetY + getSpriteHeight(i) - (getHitSize() >> 1)
                        && y < targetY + targetOffsetY + getSpriteHeight(i) - (getHitSize() >> 1) + getHitSize()) {
                    ret = i;
                }
            }
        }
        return ret;
    }
}
