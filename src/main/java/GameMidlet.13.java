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
    private static int[] counters = new int[3];
    private static int[] slotTargets = new int[3];
    private static int activeSlot;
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
    private static int bottomBarHeight;
    private static int hintIndex;
    private static int aimX;
    private static int aimY;
    private static int bossIndex;
    private static int bossHealth;
    private static int labelX;
    private static int cameraY;
    private static boolean introDone = true;
    private static FrameSet bgImage1;
    private static Sprite bgSprite1;
    private static int narrationIndex;
    private static boolean redrawRequested;
    private static int cursorWidth;
    private static int cursorHeight;
    private static int labelHeight;
    private static boolean atLeftEdge = false;
    private static boolean atRightEdge = false;
    private static boolean atTopEdge = false;
    private static boolean atBottomEdge = false;
    private static int mapHeight;
    private static int[] cursorBounds = new int[4];
    // 每种光标模式对应的提示文字索引
    private static short[] modeLabelIds = {475, 475, 423, 424, 425, 426, 427, 430, 430, 431, 431, 1, 475, 475, 475, 1};
    private static int[] groupThreshold = {0, 2500, 5000};
    private static int[] attackDelays = {0, 2000, 1500, 2000, 3000};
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
    private static int randomBits;
    private static int randomBitsLeft = 0;
    private static int activeCount;
    private static int roundScore;
    private static boolean enemyDefeated;
    private static boolean isSelecting = false;
    private static int difficulty;
    private static boolean boostActive = false;
    private static int activeUnit;
    private static int sceneTimer;
    private static int attackTimer;
    private static int hitCount = 0;
    private static int[] spriteBounds = new int[4];
    private static int currentBranch = -1;
    private static boolean isActive = false;
    private static boolean blinkPhase = false;
    private static boolean blinkOn2 = false;
    private static int blinkCount = 0;
    private static int introTime;
    private static boolean sceneEnded = false;
    private static boolean enemyKilled = false;
    private static int cooldownTime;
    private static int enemyWidth;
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
    private static String[] stringTable = null;
    public static int screenWidth;
    public static int screenHeight;
    private static int centerX;
    private static int centerY;

    /**
     * Skipping an unchanged mode avoids re-reading the frame bounds. A new mode re-measures
     * cursorWidth and cursorHeight, which the clamping code depends on.
     */
    public static void setViewMode(int mode) {
        if (mode == hintIndex) {
            return;
        }
        hintIndex = mode;
        narrationIndex = bgSprite1.frameAt(hintIndex);
        bgSprite1.getBounds(hintIndex, bgImage1, 0, cursorBounds, 0);
        cursorWidth = cursorBounds[2] - cursorBounds[0];
        cursorHeight = cursorBounds[3] - cursorBounds[1];
    }

    public static int getViewMode() {
        return hintIndex;
    }

    /**
     * Clamping runs in a fixed order. The cursor point is clamped first, then the sprite's draw
     * origin (bossIndex/bossHealth), then the label. Each edge flag describes the final draw origin, not
     * the raw cursor.
     */
    private static void clampCursor() {
        // 屏幕高于 220 时，光标限制在游戏区域内
        if (220 < screenHeight) {
            if (aimY < mapHeight) {
                aimY = mapHeight;
            }
            if (aimY > 220 + mapHeight) {
                aimY = 220 + mapHeight;
            }
        }
        if (aimY < 0) {
            aimY = 0;
        }
        if (aimY > screenHeight - bottomBarHeight) {
            aimY = screenHeight - bottomBarHeight;
        }
        if (aimX < 0) {
            aimX = 0;
        }
        if (aimX > screenWidth) {
            aimX = screenWidth;
        }
        // These adjusted values are overwritten just below by the assignment from aimX/aimY.
        // They only matter if that assignment changes.
        if (220 < screenHeight) {
            if (aimY < mapHeight) {
                bossHealth = 1 + mapHeight + cursorHeight + labelHeight;
            }
            if (aimY > 220 + mapHeight) {
                bossHealth = 220 + mapHeight - cursorHeight;
            }
        }
        // Modes 12 and 13 centre the cursor sprite on the cursor point. Every other mode draws
        // from its top-left corner. For example, a 20x20 sprite at cursor (100,100) is drawn from
        // (90,90).
        if (hintIndex != 13 && hintIndex != 12) {
            bossIndex = aimX;
            bossHealth = aimY;
        } else {
            bossIndex = aimX - (cursorWidth >> 1);
            bossHealth = aimY - (cursorHeight >> 1);
        }
        if (bossIndex + cursorWidth > screenWidth) {
            bossIndex = screenWidth - cursorWidth;
            atRightEdge = true;
        } else {
            atRightEdge = false;
        }
        // The left and right checks run in this order. If the sprite is wider than the screen, the
        // left clamp to 1 wins and both flags are set.
        if (bossIndex < 1) {
            bossIndex = 1;
            atLeftEdge = true;
        } else {
            atLeftEdge = false;
        }
        // The sprite is kept at least getHudHeight() plus one label height below the top. This
        // leaves room for the label drawn above it.
        if (bossHealth - getHudHeight() - labelHeight < 1) {
            bossHealth = 1 + getHudHeight() + labelHeight;
            atTopEdge = true;
        } else {
            atTopEdge = false;
        }
        if (bossHealth + cursorHeight > screenHeight - bottomBarHeight) {
            bossHealth = screenHeight - cursorHeight - bottomBarHeight;
            atBottomEdge = true;
        } else {
            atBottomEdge = false;
        }
        // Only modes above 1 draw a text label. hintIndex indexes modeLabelIds, which has 16
        // entries, so modes run 0..15.
        if (hintIndex > 1) {
            labelX = bossIndex;
            cameraY = bossHealth - labelHeight;
            selectFont(0);
            short textId = modeLabelIds[hintIndex];
            int textWidth = stringWidth(stringTable[textId]);
            // The label is centred over the sprite. For example, with text width 40 and cursor
            // width 20, labelX = bossIndex - 20 + 10 = bossIndex - 10.
            labelX = labelX - (textWidth >> 1) + (cursorWidth >> 1);
            if (220 < screenHeight) {
                if (aimY < mapHeight) {
                    cameraY = 1 + mapHeight + labelHeight;
                }
                if (aimY > 220 + mapHeight) {
                    cameraY = 220 + mapHeight - cursorHeight - labelHeight;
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
            if (cameraY < 0) {
                cameraY = bossHealth + cursorHeight;
            }
        }
    }

    public static void requestRedraw() {
        redrawRequested = true;
    }

    /**
     * The previous scene is always released before anything new is loaded. That way old and new
     * frame sets are never held at the same time.
     */
    private static void loadScene(int type) {
        unloadScene();
        gridActive = true;
        focusType = type;
        // A load failure is only reported. The round state below is still reset, so sprites that
        // failed to load stay null.
        try {
            backgroundImage = GameCanvas.loadFrameSet(sceneFrameIds[focusType], false);
            if (focusType == 3) {
                enemySheet = GameCanvas.loadFrameSet(16777758, false);
            }
            // Each slot's state is set to 1 whether or not its sprite was loaded. In scene 4, ids
            // of -1 leave the slot null.
            for (int i = 0; i < getShootFrame(); i++) {
                switch (focusType) {
                    case 1:
                        if (i == 0) {
                            unitSprites[i] = Sprite.load(scene1SpriteIds[i], 1);
                            break;
                        }
                        unitSprites[i] = Sprite.load(scene1SpriteIds[i], 0);
                        break;
                    case 2:
                        if (i < 4) {
                            unitSprites[i] = Sprite.load(scene2SpriteIds[i], 1);
                            break;
                        }
                        unitSprites[i] = Sprite.load(scene2SpriteIds[i], 0);
                        break;
                    case 3:
                        unitSprites[i] = Sprite.load(scene3SpriteIds[i], 0);
                        bossAnimators[0] = Sprite.load(scene3ExtraSpriteIds[0], 0);
                        bossAnimators[1] = Sprite.load(scene3ExtraSpriteIds[1], 0);
                        break;
                    case 4:
                        if (scene4SpriteIds[i] != -1) {
                            unitSprites[i] = Sprite.load(scene4SpriteIds[i], 0);
                        }
                        break;
                    default:
                        break;
                }
                spriteTimers[i] = 1;
                if (focusType == 3) {
                    bossTimer = 1;
                }
            }
            frameImage = GameCanvas.loadFrameSet(16777588, false);
            baseSprite = Sprite.load(16777394, 0);
            assetsLoaded = 1;
        } catch (Exception e) {
            GameBase.logError(e.getMessage());
        }

        // focusType indexes attackDelays and sceneFrameIds, so it must be in 1..4. Entry 0 is a
        // placeholder.
        attackTimer = attackDelays[focusType];
        activeCount = 100;
        difficulty = -1;
        enemyDefeated = false;
        hasTarget = false;
        bonusActive = false;
        isSelecting = false;
        boostActive = false;
        hitCount = 0;
        sceneTimer = 0;
        switch (focusType) {
            case 1:
                enemyWidth = 0;
                maxSpriteHeight = 0;
                for (int i = 0; i < getShootFrame(); i++) {
                    unitSprites[i].getBounds(backgroundImage, 0, spriteBounds, 0);
                    int w = spriteBounds[2] - spriteBounds[0];
                    int h = spriteBounds[3] - spriteBounds[1];
                    if (w > enemyWidth) {
                        enemyWidth = w;
                    }
                    if (h > maxSpriteHeight) {
                        maxSpriteHeight = h;
                    }
                }
                // The widest sprite is widened by half to make the spacing. For example, width 40
                // becomes 60.
                enemyWidth = enemyWidth * 3 / 2;
                enemyX = centerX;
                enemyOffsetX = -18;
                offsetY2 = -50;
                // With centerY 160 and a tallest sprite of 40, enemyY = 160 + 50 + 10 - 10 = 210.
                enemyY = centerY + 50 + (maxSpriteHeight >> 2) - 10;
                currentBranch = -1;
                break;
            case 2: {
                enemyOffsetX = 0;
                offsetY2 = 0;
                currentBranch = 0;
                // Scene 2 starts with its timer at 4000 instead of the 0 set above.
                sceneTimer = 4000;
                unitSprites[0].getBounds(backgroundImage, 0, spriteBounds, 0);
                // On tall screens the bottom sprite sits on the play-area floor (mapHeight +
                // 220) rather than on the bottom bar.
                int bottomY = screenHeight - bottomBarHeight;
                if (220 < screenHeight) {
                    bottomY = mapHeight + 220;
                }
                int w0 = spriteBounds[2] - spriteBounds[0];
                int h0 = spriteBounds[3] - spriteBounds[1];
                scene2X[0] = centerX - (w0 >> 1);
                scene2Y[0] = centerY + (h0 >> 1);
                unitSprites[1].getBounds(backgroundImage, 0, spriteBounds, 0);
                int h1 = spriteBounds[3] - spriteBounds[1];
                scene2X[1] = 0;
                // Slots 1 and 2 are placed at the left and right screen edges, vertically centred.
                // Slot 0 is centred horizontally, and slot 3 sits on the bottom line.
                scene2Y[1] = centerY - (h1 >> 1);
                unitSprites[2].getBounds(backgroundImage, 0, spriteBounds, 0);
                int w2 = spriteBounds[2] - spriteBounds[0];
                int h2 = spriteBounds[3] - spriteBounds[1];
                scene2X[2] = screenWidth - w2;
                scene2Y[2] = centerY - (h2 >> 1);
                unitSprites[3].getBounds(backgroundImage, 0, spriteBounds, 0);
                int w3 = spriteBounds[2] - spriteBounds[0];
                int h3 = spriteBounds[3] - spriteBounds[1];
                scene2X[3] = centerX - (w3 >> 1);
                scene2Y[3] = bottomY - h3;
                // currentBranch is 0 here, so the target starts on the centre sprite.
                enemyX = scene2X[currentBranch];
                enemyY = scene2Y[currentBranch];
                break;
            }
            case 3: {
                currentBranch = 0;
                unitSprites[0].getBounds(backgroundImage, 0, spriteBounds, 0);
                int w0 = spriteBounds[2] - spriteBounds[0];
                scene3X[0] = centerX - (w0 >> 1);
                scene3Y[0] = centerY - 20;
                unitSprites[1].getBounds(backgroundImage, 0, spriteBounds, 0);
                int w1 = spriteBounds[2] - spriteBounds[0];
                scene3X[1] = centerX - (w1 >> 1);
                scene3Y[1] = centerY - 20;
                unitSprites[2].getBounds(backgroundImage, 0, spriteBounds, 0);
                int w2 = spriteBounds[2] - spriteBounds[0];
                scene3X[2] = centerX - (w2 >> 1);
                scene3Y[2] = centerY - 20;
                unitSprites[3].getBounds(backgroundImage, 0, spriteBounds, 0);
                int w3 = spriteBounds[2] - spriteBounds[0];
                scene3X[3] = centerX - (w3 >> 1);
                scene3Y[3] = centerY - 20;
                unitSprites[4].getBounds(backgroundImage, 0, spriteBounds, 0);
                int w4 = spriteBounds[2] - spriteBounds[0];
                scene3X[4] = centerX - (w4 >> 1);
                scene3Y[4] = centerY - 20;
                unitSprites[5].getBounds(backgroundImage, 0, spriteBounds, 0);
                int w5 = spriteBounds[2] - spriteBounds[0];
                scene3X[5] = centerX - (w5 >> 1);
                scene3Y[5] = centerY - 20;
                bossAnimators[0].getBounds(enemySheet, 0, spriteBounds, 0);
                scene3ExtraX[0] = scene3X[1] + 10;
                scene3ExtraY[0] = scene3Y[1] + 55 - 20;
                bossAnimators[1].getBounds(enemySheet, 0, spriteBounds, 0);
                scene3ExtraX[1] = scene3X[2] + 26;
                scene3ExtraY[1] = scene3Y[2] + 29 - 20;
                enemyX = scene3X[0];
                enemyY = scene3Y[0];
                break;
            }
            case 4:
                currentBranch = 2;
                for (int i = 0; i <= 3; i++) {
                    unitSprites[i].getBounds(backgroundImage, 0, spriteBounds, 0);
                    int w = spriteBounds[2] - spriteBounds[0];
                    int h = spriteBounds[3] - spriteBounds[1];
                    scene4X[i] = centerX - w / 2;
                    scene4Y[i] = centerY - h / 2;
                }
                for (int i = 4; i <= 7; i++) {
                    unitSprites[i].getBounds(backgroundImage, 0, spriteBounds, 0);
                    int w = spriteBounds[2] - spriteBounds[0];
                    int h = spriteBounds[3] - spriteBounds[1];
                    scene4X[i] = centerX - w / 2;
                    scene4Y[i] = centerY - h / 2;
                }
                for (int i = 8; i <= 11; i++) {
                    unitSprites[i].getBounds(backgroundImage, 0, spriteBounds, 0);
                    scene4X[i] = centerX;
                    scene4Y[i] = centerY;
                }
                for (int i = 12; i <= 15; i++) {
                    unitSprites[i].getBounds(backgroundImage, 0, spriteBounds, 0);
                    int w = spriteBounds[2] - spriteBounds[0];
                    int h = spriteBounds[3] - spriteBounds[1];
                    scene4X[i] = centerX + w >> 1;
                    scene4Y[i] = centerY + h >> 1;
                }
                enemyX = scene4X[8];
                enemyY = scene4Y[8];
                break;
            default:
                break;
        }

        // activeUnit must be chosen after positions are set, because the offset and hotspot lookups
        // index tables by it.
        activeUnit = getCastFrame();
        handleTouch();
        introDone = false;
        isActive = true;
        blinkPhase = true;
        blinkOn2 = false;
        blinkCount = 0;
        introTime = 500;
        stateTimer = 500;
        // A group with no spawned units starts charging from its groupThreshold value (0, 2500 or
        // 5000) if it is unlocked. Otherwise another group is chosen. A group that already has
        // spawns gets no charge.
        if (slotTargets[activeSlot] == 0) {
            if (counters[activeSlot] > 0) {
                enemyKilled = true;
                cooldownTime = groupThreshold[activeSlot];
            } else {
                chooseActiveGroup();
            }
        } else {
            enemyKilled = false;
            cooldownTime = 0;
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
     * This also resets focusType to -1. findHitIndex and the offset getters then report no hits
     * and zero offsets until the next load.
     */
    private static void unloadScene() {
        backgroundImage = null;
        for (int i = 0; i < getShootFrame(); i++) {
            unitSprites[i] = null;
        }
        frameImage = null;
        enemySheet = null;
        focusType = -1;
        clearOverlay();
        enemyKilled = false;
        cooldownTime = 0;
        System.gc();
    }

    private static void resetGame() {
        focusType = -1;
        gridActive = false;
        stateTimer = 0;
        roundScore = 0;
        sceneEnded = true;
        introDone = false;
        enemyKilled = false;
        // resetGame sets cooldownTime to -1, while unloadScene sets it to 0. Code reading the value
        // can tell a reset game from an unloaded scene.
        cooldownTime = -1;
        showDialog(stringTable[479], 6, 13);
        startTimer(2);
    }

    /**
     * In scene 2 the idle, hit and walk frames use a fixed offset. Other frames take the offset
     * for the current position. In scenes 3 and 4 activeUnit must be a valid index into their tables
     * (6 and 16 entries).
     */
    private static int getSpriteX() {
        int r = 0;
        switch (focusType) {
            case 1:
                r = -22;
                break;
            case 2:
                if (activeUnit != getIdleFrame() && activeUnit != getHitFrame() && activeUnit != getWalkFrame()) {
                    r = scene2OffsetX[currentBranch];
                    break;
                }
                r = 27;
                break;
            case 3:
                r = scene3OffsetX[activeUnit];
                break;
            case 4:
                r = scene4OffsetX[activeUnit];
                break;
            default:
                break;
        }
        return r;
    }

    private static int getSpriteY() {
        int r = 0;
        switch (focusType) {
            case 1:
                // Scene 1 draws its sprite at a fixed (-22, -64) offset from the target,
                // regardless of activeUnit.
                r = -64;
                break;
            case 2:
                if (activeUnit != getIdleFrame() && activeUnit != getHitFrame() && activeUnit != getWalkFrame()) {
                    r = scene2OffsetY[currentBranch];
                    break;
                }
                r = -13;
                break;
            case 3:
                r = scene3OffsetY[activeUnit];
                break;
            case 4:
                r = scene4OffsetY[activeUnit];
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
        switch (focusType) {
            case 1:
                r = scene1HotspotX[part];
                break;
            case 2:
                if (activeUnit != getIdleFrame() && activeUnit != getHitFrame() && activeUnit != getWalkFrame()) {
                    r = scene2HotspotX[currentBranch][part];
                    break;
                }
                r = scene2AltHotspotX[part];
                break;
            case 3:
                r = scene3HotspotX[activeUnit][part];
                break;
            case 4:
                r = scene4HotspotX[activeUnit][part];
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
        switch (focusType) {
            case 1:
                r = scene1HotspotY[part];
                break;
            case 2:
                if (activeUnit != getIdleFrame() && activeUnit != getHitFrame() && activeUnit != getWalkFrame()) {
                    r = scene2HotspotY[currentBranch][part];
                    break;
                }
                r = scene2AltHotspotY[part];
                break;
            case 3:
                r = scene3HotspotY[activeUnit][part];
                break;
            case 4:
                r = scene4HotspotY[activeUnit][part];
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
        if (focusType == 1) {
            return 12;
        }
        if (focusType == 3) {
            return 17;
        }
        if (focusType == 4) {
            if (activeUnit != 0 && activeUnit != 1) {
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
        // No scene is loaded when focusType is -1, so the result is always -1 then.
        if (focusType > -1) {
            for (int i = 0; i < 3; i++) {
                if (x > enemyX + enemyOffsetX + getSpriteWidth(i) - (getHitSize() >> 1)
                        && x < enemyX + enemyOffsetX + getSpriteWidth(i) - (getHitSize() >> 1) + getHitSize()
                        && y > enemyY + offsetY2 + getSpriteHeight(i) - (getHitSize() >> 1)
                        && y < enemyY + offsetY2 + getSpriteHeight(i) - (getHitSize() >> 1) + getHitSize()) {
                    ret = i;
                }
            }
        }
        return ret;
    }
}
