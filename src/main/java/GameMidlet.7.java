import java.util.Random;

public final class GameMidlet extends GameBase {
  private static int gameMode = -1;
  public static boolean settingEnabled = true;
  private static int tickCounter;
  private static int tickLimit;
  private static long lastTick;
  private static int currentLevel = -1;
  private static ImageData mainImage;
  private static Animation fadeAnimator;
  private static int fadeValue;
  private static ImageData backLayer;
  private static Animation backdropSprite;
  private static int cameraX2;
  private static ImageData boardView;
  private static Animation bounceAnimator;
  private static int bounceValue;
  private static ImageData fourthImage;
  private static Animation fourthSprite;
  private static int fourthLoaded;
  private static ImageData backLayer2;
  private static Animation backPainter;
  private static int cursorIndex;
  private static ImageData backgroundImage2;
  private static Animation bgSprite;
  private static int cursorTime;
  private static ImageData effectLayer;
  private static Animation blinkAnimator;
  private static int animTick;
  private static ImageData bannerSprite;
  private static Animation eighthSprite;
  private static int cursorLimit;
  private static ImageData hudImage;
  private static Animation menuPainter;
  private static int menuLoaded;
  private static boolean touchEnabled;
  private static boolean inMenu;
  private static boolean hasSave;
  private static int tickDelay = 4000;
  private static byte[] playerFlags;
  private static byte[] configData;
  private static byte[][] levelGrid;
  private static boolean[] visited;
  private static boolean[] groupDone;
  private static boolean[] cellCleared;
  private static boolean[] collectedItems;
  private static int selectedItem;
  private static int bonusTimer;
  private static int activeFont;
  private static int keyCaptured;
  private static int[] counters = new int[3];
  private static int[] enemyPosition = new int[3];
  private static int[] defaultStats = {-1, 15, 5};
  private static int activeSlot;
  private static int baseIndex;
  private static int bestTime;
  private static int boxHeight;
  private static int leftItem;
  private static boolean itemCaptured = false;
  private static boolean keyPending = false;
  private static short[] conditionData;
  private static int extraCounter;
  private static int extraIndex;
  private static int offsetX;
  private static int offsetY;
  private static boolean backPressed = false;
  private static boolean repeatBlocked = false;
  private static boolean eventPending = false;
  private static Random random = new Random();
  public static int canvasWidth;
  public static int canvasHeight;

  private static void enterLevel(int level) {
    // A level whose pending event is type 4 for the current mode switches sub-state before
    // loading; loading still continues below.
    if (!cellCleared[level] && gameMode == 0 && LevelData.levelEvents[level][0] == 4
        && LevelData.levelEvents[level][1] == selectedItem) {
      baseIndex = level;
      changeSubState(4);
    }
    clearLoadedImages();
    hasSave = true;
    baseIndex = level;
    currentLevel = level;
    touchEnabled = true;
    inMenu = false;
    loadBackground();
    int levelIndex = currentLevel;
    try {
      if (bonusTimer == 1) {
        mainImage = Renderer.loadImage(LevelData.variantOneImages[levelIndex][0], false);
        fadeAnimator = Animation.load(LevelData.variantOneImages[levelIndex][1], 1);
        fadeValue = 1;
        // A row holds two entries per layer, so length 2 has only indices 0 and 1 and reading
        // index 2 or 3 throws. That exception ends the whole try block and any later layers stay
        // unloaded.
        if (LevelData.variantOneImages[currentLevel].length >= 2) {
          backLayer = Renderer.loadImage(LevelData.variantOneImages[levelIndex][2], false);
          backdropSprite = Animation.load(LevelData.variantOneImages[levelIndex][3], 1);
          cameraX2 = 1;
        }
        if (LevelData.variantOneImages[currentLevel].length >= 3) {
          boardView = Renderer.loadImage(LevelData.variantOneImages[levelIndex][4], false);
          bounceAnimator = Animation.load(LevelData.variantOneImages[levelIndex][5], 1);
          bounceValue = 1;
        }
        if (LevelData.variantOneImages[currentLevel].length >= 4) {
          fourthImage = Renderer.loadImage(LevelData.variantOneImages[levelIndex][6], false);
          fourthSprite = Animation.load(LevelData.variantOneImages[levelIndex][7], 1);
          fourthLoaded = 1;
        }
        if (LevelData.variantOneImages[currentLevel].length >= 5) {
          backLayer2 = Renderer.loadImage(LevelData.variantOneImages[levelIndex][8], false);
          backPainter = Animation.load(LevelData.variantOneImages[levelIndex][9], 1);
          cursorIndex = 1;
        }
      }
      if (bonusTimer == 2) {
        mainImage = Renderer.loadImage(LevelData.variantTwoImages[levelIndex][0], false);
        fadeAnimator = Animation.load(LevelData.variantTwoImages[levelIndex][1], 1);
        fadeValue = 1;
        if (LevelData.variantTwoImages[currentLevel].length >= 2) {
          backLayer = Renderer.loadImage(LevelData.variantTwoImages[levelIndex][2], false);
          backdropSprite = Animation.load(LevelData.variantTwoImages[levelIndex][3], 1);
          cameraX2 = 1;
        }
        if (LevelData.variantTwoImages[currentLevel].length >= 3) {
          boardView = Renderer.loadImage(LevelData.variantTwoImages[levelIndex][4], false);
          bounceAnimator = Animation.load(LevelData.variantTwoImages[levelIndex][5], 1);
          bounceValue = 1;
        }
        if (LevelData.variantTwoImages[currentLevel].length >= 4) {
          fourthImage = Renderer.loadImage(LevelData.variantTwoImages[levelIndex][6], false);
          fourthSprite = Animation.load(LevelData.variantTwoImages[levelIndex][7], 1);
          fourthLoaded = 1;
        }
        if (LevelData.variantTwoImages[currentLevel].length >= 5) {
          backLayer2 = Renderer.loadImage(LevelData.variantTwoImages[levelIndex][8], false);
          backPainter = Animation.load(LevelData.variantTwoImages[levelIndex][9], 1);
          cursorIndex = 1;
        }
        if (LevelData.variantTwoImages[currentLevel].length >= 6) {
          backgroundImage2 = Renderer.loadImage(LevelData.variantTwoImages[levelIndex][10], false);
          bgSprite = Animation.load(LevelData.variantTwoImages[levelIndex][11], 1);
          cursorTime = 1;
        }
        if (LevelData.variantTwoImages[currentLevel].length >= 7) {
          effectLayer = Renderer.loadImage(LevelData.variantTwoImages[levelIndex][12], false);
          blinkAnimator = Animation.load(LevelData.variantTwoImages[levelIndex][13], 1);
          animTick = 1;
        }
        if (LevelData.variantTwoImages[currentLevel].length >= 8) {
          bannerSprite = Renderer.loadImage(LevelData.variantTwoImages[levelIndex][14], false);
          eighthSprite = Animation.load(LevelData.variantTwoImages[levelIndex][15], 1);
          cursorLimit = 1;
        }
        // This test needs length 10 where the pattern above would use 9, so a row of length 9
        // leaves the ninth layer unloaded.
        if (LevelData.variantTwoImages[currentLevel].length >= 10) {
          hudImage = Renderer.loadImage(LevelData.variantTwoImages[levelIndex][16], false);
          menuPainter = Animation.load(LevelData.variantTwoImages[levelIndex][17], 1);
          menuLoaded = 1;
        }
      }
    } catch (Exception exception) {
      // A failed load is reported and level setup carries on, so later draws must cope with
      // unloaded layers.
      Object unused = null;
      GameBase.reportError(exception.getMessage());
    }
    // Objects apply when their selection and variant filters are 0 or match the current ones
    for (int n = 0; n < LevelData.levelObjects[levelIndex].length; n++) {
      if ((LevelData.levelObjects[levelIndex][n][7] == 0 || LevelData.levelObjects[levelIndex][n][7] == selectedItem)
          && (LevelData.levelObjects[levelIndex][n][8] == 0 || LevelData.levelObjects[levelIndex][n][8] == bonusTimer)) {
        short objectId = LevelData.levelObjects[levelIndex][n][0];
        if (!visited[objectId]) {
          SceneObjects.add(objectId, 1, playerFlags[objectId], configData[objectId],
              LevelData.levelObjects[levelIndex][n][1] * 69 / 100, LevelData.levelObjects[levelIndex][n][2] * 69 / 100);
        }
      }
    }
    // Hotspots are added in a second pass, after every scene object. Entries with -1 in column 3
    // get a scene object but no hotspot.
    for (int n = 0; n < LevelData.levelObjects[levelIndex].length; n++) {
      if ((LevelData.levelObjects[levelIndex][n][7] == 0 || LevelData.levelObjects[levelIndex][n][7] == selectedItem)
          && (LevelData.levelObjects[levelIndex][n][8] == 0 || LevelData.levelObjects[levelIndex][n][8] == bonusTimer)) {
        short objectId = LevelData.levelObjects[levelIndex][n][0];
        if (!visited[objectId] && LevelData.levelObjects[levelIndex][n][3] != -1) {
          HotspotList.add(objectId, 1, configData[objectId], LevelData.levelObjects[levelIndex][n][3] * 69 / 100,
              LevelData.levelObjects[levelIndex][n][4] * 69 / 100,
              LevelData.levelObjects[levelIndex][n][5] * 69 / 100, LevelData.levelObjects[levelIndex][n][6] * 69 / 100);
        }
      }
    }
    // Level 10 binds key 3 here, and finishLevel unbinds it when leaving level 10.
    if (level == 10) {
      bindKey(3, -1);
    }
  }

  private static void clearLoadedImages() {
    mainImage = null;
    fadeAnimator = null;
    backLayer = null;
    backdropSprite = null;
    boardView = null;
    bounceAnimator = null;
    fourthImage = null;
    fourthSprite = null;
    backLayer2 = null;
    backPainter = null;
    backgroundImage2 = null;
    bgSprite = null;
    effectLayer = null;
    blinkAnimator = null;
    bannerSprite = null;
    eighthSprite = null;
    hudImage = null;
    menuPainter = null;
    SceneObjects.clear();
    HotspotList.clear();
    // References are nulled before the collection request so the old level's images can be
    // reclaimed before the next level loads.
    System.gc();
  }

  private static void finishLevel() {
    if (currentLevel == 10) {
      unbindKey(3);
    }
    // The event must be tested and played before the menu background is loaded.
    if (isLevelPlayable(currentLevel)) {
      playLevelEvent();
      eventPending = false;
    }
    // && binds tighter than ||, so level 13 always binds key 9. Other levels do so at random about
    // half the time, only when no event is pending and the level is not 10.
    if ((random.nextInt() & 1) > 0 && !isLevelPlayable(currentLevel) && currentLevel != 10 || currentLevel == 13) {
      bindKey(9, 1);
    }
    hasSave = false;
    inMenu = true;
    loadBackground();
  }

  private static boolean isLevelPlayable(int level) {
    // A level has a pending event when it is not cleared, its event type is nonzero, and its mode
    // and variant filters are 0 or match the current ones.
    if (!cellCleared[level] && LevelData.levelEvents[level][0] != 0
        && (LevelData.levelEvents[level][1] == 0 || LevelData.levelEvents[level][1] == selectedItem)
        && (LevelData.levelEvents[level][2] == 0 || LevelData.levelEvents[level][2] == bonusTimer)) {
      return true;
    }
    return false;
  }

  private static void drawLevel() {
    // Clears the whole canvas to colour 0 first so areas the layers leave uncovered show no stale
    // pixels.
    setPaintColor(0);
    Renderer.graphics.fillRect(0, 0, canvasWidth, canvasHeight);
    if (bonusTimer == 1) {
      // Variant 1 draws at most five layers and any other variant draws at most nine. The base
      // layer is drawn without a null check, so a level must have loaded it.
      fadeAnimator.draw(fadeValue, mainImage, LevelData.variantOnePositions[currentLevel][0] * 69 / 100 + offsetX, LevelData.variantOnePositions[currentLevel][1] * 69 / 100 + offsetY, 0);
      if (backdropSprite != null) {
        backdropSprite.draw(cameraX2, backLayer, LevelData.variantOnePositions[currentLevel][2] * 69 / 100 + offsetX, LevelData.variantOnePositions[currentLevel][3] * 69 / 100 + offsetY, 0);
      }
      if (bounceAnimator != null) {
        bounceAnimator.draw(bounceValue, boardView, LevelData.variantOnePositions[currentLevel][4] * 69 / 100 + offsetX, LevelData.variantOnePositions[currentLevel][5] * 69 / 100 + offsetY, 0);
      }
      if (fourthSprite != null) {
        fourthSprite.draw(fourthLoaded, fourthImage, LevelData.variantOnePositions[currentLevel][6] * 69 / 100 + offsetX, LevelData.variantOnePositions[currentLevel][7] * 69 / 100 + offsetY, 0);
      }
      if (backPainter != null) {
        backPainter.draw(cursorIndex, backLayer2, LevelData.variantOnePositions[currentLevel][8] * 69 / 100 + offsetX, LevelData.variantOnePositions[currentLevel][9] * 69 / 100 + offsetY, 0);
      }
    } else {
      fadeAnimator.draw(fadeValue, mainImage, LevelData.variantTwoPositions[currentLevel][0] * 69 / 100 + offsetX, LevelData.variantTwoPositions[currentLevel][1] * 69 / 100 + offsetY, 0);
      if (backdropSprite != null) {
        backdropSprite.draw(cameraX2, backLayer, LevelData.variantTwoPositions[currentLevel][2] * 69 / 100 + offsetX, LevelData.variantTwoPositions[currentLevel][3] * 69 / 100 + offsetY, 0);
      }
      if (bounceAnimator != null) {
        bounceAnimator.draw(bounceValue, boardView, LevelData.variantTwoPositions[currentLevel][4] * 69 / 100 + offsetX, LevelData.variantTwoPositions[currentLevel][5] * 69 / 100 + offsetY, 0);
      }
      if (fourthSprite != null) {
        fourthSprite.draw(fourthLoaded, fourthImage, LevelData.variantTwoPositions[currentLevel][6] * 69 / 100 + offsetX, LevelData.variantTwoPositions[currentLevel][7] * 69 / 100 + offsetY, 0);
      }
      if (backPainter != null) {
        backPainter.draw(cursorIndex, backLayer2, LevelData.variantTwoPositions[currentLevel][8] * 69 / 100 + offsetX, LevelData.variantTwoPositions[currentLevel][9] * 69 / 100 + offsetY, 0);
      }
      if (bgSprite != null) {
        bgSprite.draw(cursorTime, backgroundImage2, LevelData.variantTwoPositions[currentLevel][10] * 69 / 100 + offsetX, LevelData.variantTwoPositions[currentLevel][11] * 69 / 100 + offsetY, 0);
      }
      if (blinkAnimator != null) {
        blinkAnimator.draw(animTick, effectLayer, LevelData.variantTwoPositions[currentLevel][12] * 69 / 100 + offsetX, LevelData.variantTwoPositions[currentLevel][13] * 69 / 100 + offsetY, 0);
      }
      if (eighthSprite != null) {
        eighthSprite.draw(cursorLimit, bannerSprite, LevelData.variantTwoPositions[currentLevel][14] * 69 / 100 + offsetX, LevelData.variantTwoPositions[currentLevel][15] * 69 / 100 + offsetY, 0);
      }
      if (menuPainter != null) {
        menuPainter.draw(menuLoaded, hudImage, LevelData.variantTwoPositions[currentLevel][16] * 69 / 100 + offsetX, LevelData.variantTwoPositions[currentLevel][17] * 69 / 100 + offsetY, 0);
      }
    }
    SceneObjects.drawAll();
  }

  private static void initGameData() {
    baseIndex = 0;
    bonusTimer = 1;
    playerFlags = new byte[145];
    configData = new byte[145];
    visited = new boolean[145];
    groupDone = new boolean[6];
    levelGrid = new byte[33][3];
    cellCleared = new boolean[26];
    collectedItems = new boolean[78];
    // All arrays are sized to match the ItemData tables: 145 objects, 33 grid rows, 26 levels, 78
    // scripts and 6 groups.
    for (int i = 0; i < 145; i++) {
      playerFlags[i] = ItemData.initialStates[i][0];
      configData[i] = ItemData.initialStates[i][1];
      visited[i] = false;
    }
    for (int i = 0; i < 6; i++) {
      groupDone[i] = false;
    }
    for (int i = 0; i < 26; i++) {
      cellCleared[i] = false;
    }
    for (int i = 0; i < 78; i++) {
      collectedItems[i] = false;
    }
    for (int i = 0; i < 33; i++) {
      for (int j = 0; j < 3; j++) {
        levelGrid[i][j] = ItemData.initialGrid[i][j];
      }
    }
    bestTime = -1;
    boxHeight = -1;
  }

  /**
   * Switching mode runs any mode-change script first, then refills progress to 100 (capped at 70
   * in reduced mode). It always resets cleared levels and the unlock grid.
   */
  private static void enterScreen(int mode, boolean unlock) {
    selectedItem = mode;
    if (unlock) {
      tryUnlockTile(0, mode);
    }
    setProgress(100);
    switch (mode) {
      case 1:
        setReducedMode(false);
        break;
      case 2:
        setReducedMode(false);
        Inventory.resetItems();
        Inventory.addItem(121);
        Inventory.addItem(118);
        Inventory.addItem(111);
        Inventory.addItem(72);
        counters[1] = 5;
        activeSlot = 1;
        updateTarget(1);
        break;
      case 3:
        setReducedMode(true);
        Inventory.refreshItems();
        Inventory.removeItem(110);
        Inventory.removeItem(113);
        if (Inventory.hasItem(120)) {
          activeSlot = 2;
          updateTarget(2);
          // Item 120 takes priority over 111. Without either, slot 0 becomes active and no target
          // is updated.
          break;
        }
        if (Inventory.hasItem(111)) {
          activeSlot = 1;
          updateTarget(1);
          break;
        }
        activeSlot = 0;
        break;
      default:
        break;
    }
    for (int i = 0; i < 26; i++) {
      cellCleared[i] = false;
    }
    for (int i = 0; i < 33; i++) {
      for (int j = 0; j < 3; j++) {
        levelGrid[i][j] = ItemData.initialGrid[i][j];
      }
    }
  }

  public static void addProgress() {
    if (!keyPending) {
      // Adds 50 normally or 30 in reduced mode, capped at 100 or 70 respectively; for example, 80
      // plus 50 gives 100.
      if ((keyCaptured += 50) > 100) {
        keyCaptured = 100;
        return;
      }
    } else if ((keyCaptured += 30) > 70) {
      keyCaptured = 70;
    }
  }

  public static void fillProgress() {
    if (!keyPending) {
      keyCaptured = 100;
      return;
    }
    keyCaptured = 70;
  }

  private static void setReducedMode(boolean reduced) {
    // Once script 46 has run, reduced mode can no longer be enabled.
    if (collectedItems[46]) {
      keyPending = false;
      return;
    }
    keyPending = reduced;
    if (reduced && keyCaptured > 70) {
      keyCaptured = 70;
    }
  }

  public static int getMode() {
    return selectedItem;
  }

  private static void setVariant(int variant, boolean unlock) {
    bonusTimer = variant;
    if (unlock) {
      tryUnlockTile(12, variant);
    }
  }

  public static int getVariant() {
    return bonusTimer;
  }

  public static int getLastStatus() {
    return activeFont;
  }

  public static void setTab(int slot) {
    activeSlot = slot;
  }

  /**
   * Sets progress and derives a band in leftItem: 0 means 70 or more, 1 means 35 to 69, 2 means 1
   * to 34, 3 means 0 or less. itemCaptured is set only when the band drops to a worse one; for
   * example, moving from 80 to 40 goes from band 0 to 1 and sets it.
   */
  private static void setProgress(int value) {
    keyCaptured = value;
    if (keyPending && keyCaptured > 70) {
      keyCaptured = 70;
    }
    itemCaptured = false;
    if (keyCaptured >= 70) {
      leftItem = 0;
      return;
    }
    if (keyCaptured >= 35) {
      if (leftItem == 0) {
        itemCaptured = true;
      }
      leftItem = 1;
      return;
    }
    if (keyCaptured >= 1) {
      if (leftItem <= 1) {
        itemCaptured = true;
      }
      leftItem = 2;
      return;
    }
    if (leftItem != 3) {
      itemCaptured = true;
    }
    leftItem = 3;
  }

  public static int getSlotCount(int slot) {
    return counters[slot];
  }

  public static void updateTarget(int slot) {
    int step;
    // Moves enemyPosition toward defaultStats without passing counters; for example, a default of
    // 15, a counter of 5 and a position of 0 give a step of 5.
    if ((step = defaultStats[slot] - enemyPosition[slot]) > counters[slot] - enemyPosition[slot]) {
      step = counters[slot] - enemyPosition[slot];
    }
    enemyPosition[slot] += step;
    // An exhausted counter removes its slot's item: 72 for slot 1 and 73 for slot 2.
    if (counters[slot] <= 0) {
      switch (slot) {
        case 1:
          Inventory.removeItem(72);
          return;
        case 2:
          Inventory.removeItem(73);
          break;
        default:
          break;
      }
    }
  }

  private static void markUnlocked(int tile) {
    // Each grid row covers 7 tiles and each column is one mode (1 to 3); for example, tile 15 in
    // mode 2 sets levelGrid[2][1].
    levelGrid[tile / 7][selectedItem - 1] = 1;
  }

  public static byte getUnlockState(int row) {
    return levelGrid[row][selectedItem - 1];
  }

  public static void markCleared(int objectId) {
    visited[objectId] = true;
  }

  public static void markGroupDone(int objectId) {
    // Group IDs start at 145 and each group spans 7 IDs; for example, ID 160 maps to group 2.
    groupDone[(objectId - 145) / 7] = true;
  }

  private static boolean isGroupDone(int objectId) {
    return groupDone[(objectId - 145) / 7];
  }

  public static boolean isUnlocked(int script) {
    return collectedItems[script];
  }

  public static boolean tryUnlockTile(int primary, int secondary) {
    for (int i = 0; i < 78; i++) {
      if (getPrimaryTile(i) == primary
          && (!collectedItems[i] || dialogScript[i][2][0] == 4 && (dialogScript[i][2][1] != 6 || !repeatBlocked))
          && (getSecondaryTile(i) == secondary || primary == 13 && getSecondaryTile(i) == 0) && checkConditions(i)) {
        runScript(i);
        // These scripts may run again
        if (i != 4 && i != 65 && i != 77 && i != 66 && i != 68 && i != 69 && i != 72) {
          collectedItems[i] = true;
        }
        return true;
      }
    }
    return false;
  }

  public static boolean tryUnlockByValue(int primary, int secondary, int value) {
    for (int i = 0; i < 78; i++) {
      // The primary argument is ignored; only scripts with primary trigger 6 are searched, and
      // scripts already collected are never rerun here.
      if (getPrimaryTile(i) == 6 && !collectedItems[i] && getSecondaryTile(i) == secondary
          && dialogScript[i][0][2] == value && checkConditions(i)) {
        runScript(i);
        // This exclusion list is shorter than the one in tryUnlockTile, so scripts 72 and 77 run
        // only once when triggered by value.
        if (i != 4 && i != 65 && i != 66 && i != 68 && i != 69) {
          collectedItems[i] = true;
        }
        return true;
      }
    }
    return false;
  }

  // Each condition is an opcode followed by its operands; all of them must hold
  private static boolean checkConditions(int script) {
    conditionData = dialogScript[script][1];
    int pos = 0;
    // Opcode layout: 0 and 1 take an index and an expected value (3 shorts); 2 to 11 take one
    // operand (2 shorts), including 7, whose operand is skipped unread. An unknown opcode leaves
    // pos unchanged, so every later condition re-reads the same slot.
    for (int remaining = levelLayout[script][1] - 1; remaining >= 0; remaining--) {
      switch (conditionData[pos]) {
        case 0:
          {
            short index = conditionData[pos + 1];
            if (playerFlags[index] != conditionData[pos + 2]) {
              return false;
            }
            pos += 3;
            break;
          }
        case 1:
          {
            short index = conditionData[pos + 1];
            if (configData[index] != conditionData[pos + 2]) {
              return false;
            }
            pos += 3;
            break;
          }
        case 2:
          if (selectedItem != conditionData[pos + 1]) {
            return false;
          }
          pos += 2;
          break;
        case 3:
          if (!Inventory.hasItem(conditionData[pos + 1])) {
            return false;
          }
          pos += 2;
          break;
        case 4:
          if (baseIndex != conditionData[pos + 1]) {
            return false;
          }
          pos += 2;
          break;
        case 5:
          if (bonusTimer != conditionData[pos + 1]) {
            return false;
          }
          pos += 2;
          break;
        case 6:
          {
            short index = conditionData[pos + 1];
            if (!collectedItems[index]) {
              return false;
            }
            pos += 2;
            break;
          }
        case 7:
          if (!backPressed) {
            return false;
          }
          pos += 2;
          break;
        case 8:
          if (Inventory.hasItem(conditionData[pos + 1])) {
            return false;
          }
          pos += 2;
          break;
        case 9:
          {
            // Counts every cleared level, so the condition holds only when exactly that many are
            // cleared, not at least that many.
            int clearedCount = 0;
            for (int n = 0; n < cellCleared.length; n++) {
              if (cellCleared[n]) {
                clearedCount++;
              }
            }
            if (clearedCount != conditionData[pos + 1]) {
              return false;
            }
            pos += 2;
            break;
          }
        case 10:
          {
            short index = conditionData[pos + 1];
            if (collectedItems[index]) {
              return false;
            }
            pos += 2;
            break;
          }
        case 11:
          {
            short index = conditionData[pos + 1];
            if (cellCleared[index]) {
              return false;
            }
            pos += 2;
            break;
          }
        // Opcode 12 always fails, so a script holding it can never pass this check.
        case 12:
          return false;
        default:
          break;
      }
    }
    return true;
  }
}
