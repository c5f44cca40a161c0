import java.util.Random;

public final class GameMidlet extends GameBase {
  private static int gameStage = -1;
  private static int tickCounter;
  private static int tickLimit;
  private static long lastTick;
  private static int currentLevel = -1;
  private static FrameSet firstLayerFrames;
  private static Sprite firstLayerSprite;
  private static int firstLayerFrame;
  private static FrameSet secondLayerFrames;
  private static Sprite secondLayerSprite;
  private static int secondLayerFrame;
  private static FrameSet thirdLayerFrames;
  private static Sprite thirdLayerSprite;
  private static int thirdLayerFrame;
  private static FrameSet fourthLayerFrames;
  private static Sprite fourthLayerSprite;
  private static int fourthLayerFrame;
  private static FrameSet fifthLayerFrames;
  private static Sprite fifthLayerSprite;
  private static int fifthLayerFrame;
  private static FrameSet sixthLayerFrames;
  private static Sprite sixthLayerSprite;
  private static int sixthLayerFrame;
  private static FrameSet seventhLayerFrames;
  private static Sprite seventhLayerSprite;
  private static int seventhLayerFrame;
  private static FrameSet eighthLayerFrames;
  private static Sprite eighthLayerSprite;
  private static int eighthLayerFrame;
  private static FrameSet ninthLayerFrames;
  private static Sprite ninthLayerSprite;
  private static int ninthLayerFrame;
  private static boolean screenDirty;
  private static boolean keyLocked;
  private static boolean hasSave;
  private static byte[] playerFlags;
  private static byte[] configData;
  private static byte[][] levelGrid;
  private static boolean[] visited;
  private static boolean[] groupDone;
  private static boolean[] cellCleared;
  private static boolean[] collectedItems;
  private static int currentWorld;
  private static int bonusTimer;
  private static int activeFont;
  private static int ammoLeft;
  private static int[] counters = new int[3];
  private static int[] slotTargets = new int[3];
  private static int[] slotDefaults = {-1, 15, 5};
  private static int activeSlot;
  private static int statusY;
  private static int bestTime;
  private static int boxHeight;
  private static int statusFrame;
  private static boolean statusVisible = false;
  private static boolean statusChanged = false;
  private static short[] managerScriptBuffer;
  private static int extraCounter;
  private static int extraIndex;
  private static int offsetX2;
  private static int offsetY;
  private static boolean backPressed = false;
  private static boolean repeatBlocked = false;
  private static boolean inGame = false;
  private static Random random = new Random();
  public static int screenWidth;
  public static int screenHeight;

  private static void enterLevel(int level) {
    // A level whose pending event is type 4 for the current mode switches sub-state before
    // loading; loading still continues below.
    if (!cellCleared[level] && gameStage == 0 && LevelData.levelEvents[level][0] == 4
        && LevelData.levelEvents[level][1] == currentWorld) {
      statusY = level;
      changeSubState(4);
    }
    clearLoadedImages();
    hasSave = true;
    statusY = level;
    currentLevel = level;
    screenDirty = true;
    keyLocked = false;
    loadBackground();
    int levelIndex = currentLevel;
    try {
      if (bonusTimer == 1) {
        firstLayerFrames = GameCanvas.loadFrameSet(LevelData.variantOneImages[levelIndex][0], false);
        firstLayerSprite = Sprite.load(LevelData.variantOneImages[levelIndex][1], 1);
        firstLayerFrame = 1;
        // A row holds two entries per layer, so layer k is loaded only when the row has 2 * k
        // entries.
        if (LevelData.variantOneImages[currentLevel].length >= 4) {
          secondLayerFrames = GameCanvas.loadFrameSet(LevelData.variantOneImages[levelIndex][2], false);
          secondLayerSprite = Sprite.load(LevelData.variantOneImages[levelIndex][3], 1);
          secondLayerFrame = 1;
        }
        if (LevelData.variantOneImages[currentLevel].length >= 6) {
          thirdLayerFrames = GameCanvas.loadFrameSet(LevelData.variantOneImages[levelIndex][4], false);
          thirdLayerSprite = Sprite.load(LevelData.variantOneImages[levelIndex][5], 1);
          thirdLayerFrame = 1;
        }
        if (LevelData.variantOneImages[currentLevel].length >= 8) {
          fourthLayerFrames = GameCanvas.loadFrameSet(LevelData.variantOneImages[levelIndex][6], false);
          fourthLayerSprite = Sprite.load(LevelData.variantOneImages[levelIndex][7], 1);
          fourthLayerFrame = 1;
        }
        if (LevelData.variantOneImages[currentLevel].length >= 10) {
          fifthLayerFrames = GameCanvas.loadFrameSet(LevelData.variantOneImages[levelIndex][8], false);
          fifthLayerSprite = Sprite.load(LevelData.variantOneImages[levelIndex][9], 1);
          fifthLayerFrame = 1;
        }
      }
      if (bonusTimer == 2) {
        firstLayerFrames = GameCanvas.loadFrameSet(LevelData.variantTwoImages[levelIndex][0], false);
        firstLayerSprite = Sprite.load(LevelData.variantTwoImages[levelIndex][1], 1);
        firstLayerFrame = 1;
        if (LevelData.variantTwoImages[currentLevel].length >= 4) {
          secondLayerFrames = GameCanvas.loadFrameSet(LevelData.variantTwoImages[levelIndex][2], false);
          secondLayerSprite = Sprite.load(LevelData.variantTwoImages[levelIndex][3], 1);
          secondLayerFrame = 1;
        }
        if (LevelData.variantTwoImages[currentLevel].length >= 6) {
          thirdLayerFrames = GameCanvas.loadFrameSet(LevelData.variantTwoImages[levelIndex][4], false);
          thirdLayerSprite = Sprite.load(LevelData.variantTwoImages[levelIndex][5], 1);
          thirdLayerFrame = 1;
        }
        if (LevelData.variantTwoImages[currentLevel].length >= 8) {
          fourthLayerFrames = GameCanvas.loadFrameSet(LevelData.variantTwoImages[levelIndex][6], false);
          fourthLayerSprite = Sprite.load(LevelData.variantTwoImages[levelIndex][7], 1);
          fourthLayerFrame = 1;
        }
        if (LevelData.variantTwoImages[currentLevel].length >= 10) {
          fifthLayerFrames = GameCanvas.loadFrameSet(LevelData.variantTwoImages[levelIndex][8], false);
          fifthLayerSprite = Sprite.load(LevelData.variantTwoImages[levelIndex][9], 1);
          fifthLayerFrame = 1;
        }
        if (LevelData.variantTwoImages[currentLevel].length >= 12) {
          sixthLayerFrames = GameCanvas.loadFrameSet(LevelData.variantTwoImages[levelIndex][10], false);
          sixthLayerSprite = Sprite.load(LevelData.variantTwoImages[levelIndex][11], 1);
          sixthLayerFrame = 1;
        }
        if (LevelData.variantTwoImages[currentLevel].length >= 14) {
          seventhLayerFrames = GameCanvas.loadFrameSet(LevelData.variantTwoImages[levelIndex][12], false);
          seventhLayerSprite = Sprite.load(LevelData.variantTwoImages[levelIndex][13], 1);
          seventhLayerFrame = 1;
        }
        if (LevelData.variantTwoImages[currentLevel].length >= 16) {
          eighthLayerFrames = GameCanvas.loadFrameSet(LevelData.variantTwoImages[levelIndex][14], false);
          eighthLayerSprite = Sprite.load(LevelData.variantTwoImages[levelIndex][15], 1);
          eighthLayerFrame = 1;
        }
        if (LevelData.variantTwoImages[currentLevel].length >= 18) {
          ninthLayerFrames = GameCanvas.loadFrameSet(LevelData.variantTwoImages[levelIndex][16], false);
          ninthLayerSprite = Sprite.load(LevelData.variantTwoImages[levelIndex][17], 1);
          ninthLayerFrame = 1;
        }
      }
    } catch (Exception exception) {
      // A failed load is reported and level setup carries on, so later draws must cope with
      // unloaded layers.
      Object unused = null;
      GameBase.logError(exception.getMessage());
    }
    // Objects apply when their selection and variant filters are 0 or match the current ones
    for (int n = 0; n < LevelData.levelObjects[levelIndex].length; n++) {
      if ((LevelData.levelObjects[levelIndex][n][7] == 0 || LevelData.levelObjects[levelIndex][n][7] == currentWorld)
          && (LevelData.levelObjects[levelIndex][n][8] == 0 || LevelData.levelObjects[levelIndex][n][8] == bonusTimer)) {
        short objectId = LevelData.levelObjects[levelIndex][n][0];
        if (!visited[objectId]) {
          Music.addSprite(objectId, 1, playerFlags[objectId], configData[objectId],
              LevelData.levelObjects[levelIndex][n][1] * 69 / 100, LevelData.levelObjects[levelIndex][n][2] * 69 / 100);
        }
      }
    }
    // Hotspots are added in a second pass, after every scene object. Entries with -1 in column 3
    // get a scene object but no hotspot.
    for (int n = 0; n < LevelData.levelObjects[levelIndex].length; n++) {
      if ((LevelData.levelObjects[levelIndex][n][7] == 0 || LevelData.levelObjects[levelIndex][n][7] == currentWorld)
          && (LevelData.levelObjects[levelIndex][n][8] == 0 || LevelData.levelObjects[levelIndex][n][8] == bonusTimer)) {
        short objectId = LevelData.levelObjects[levelIndex][n][0];
        if (!visited[objectId] && LevelData.levelObjects[levelIndex][n][3] != -1) {
          Board.addHitArea(objectId, 1, configData[objectId], LevelData.levelObjects[levelIndex][n][3] * 69 / 100,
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
    firstLayerFrames = null;
    firstLayerSprite = null;
    secondLayerFrames = null;
    secondLayerSprite = null;
    thirdLayerFrames = null;
    thirdLayerSprite = null;
    fourthLayerFrames = null;
    fourthLayerSprite = null;
    fifthLayerFrames = null;
    fifthLayerSprite = null;
    sixthLayerFrames = null;
    sixthLayerSprite = null;
    seventhLayerFrames = null;
    seventhLayerSprite = null;
    eighthLayerFrames = null;
    eighthLayerSprite = null;
    ninthLayerFrames = null;
    ninthLayerSprite = null;
    Music.clear();
    Board.clear();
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
      inGame = false;
    }
    // && binds tighter than ||, so level 13 always binds key 9. Other levels do so at random about
    // half the time, only when no event is pending and the level is not 10.
    if ((random.nextInt() & 1) > 0 && !isLevelPlayable(currentLevel) && currentLevel != 10 || currentLevel == 13) {
      bindKey(9, 1);
    }
    hasSave = false;
    keyLocked = true;
    loadBackground();
  }

  private static boolean isLevelPlayable(int level) {
    // A level has a pending event when it is not cleared, its event type is nonzero, and its mode
    // and variant filters are 0 or match the current ones.
    if (!cellCleared[level] && LevelData.levelEvents[level][0] != 0
        && (LevelData.levelEvents[level][1] == 0 || LevelData.levelEvents[level][1] == currentWorld)
        && (LevelData.levelEvents[level][2] == 0 || LevelData.levelEvents[level][2] == bonusTimer)) {
      return true;
    }
    return false;
  }

  private static void drawLevel() {
    // Clears the whole canvas to colour 0 first so areas the layers leave uncovered show no stale
    // pixels.
    setPaintColor(0);
    GameCanvas.graphics.fillRect(0, 0, screenWidth, screenHeight);
    if (bonusTimer == 1) {
      // Variant 1 draws at most five layers and any other variant draws at most nine. The base
      // layer is drawn without a null check, so a level must have loaded it.
      firstLayerSprite.drawFrame(firstLayerFrame, firstLayerFrames, LevelData.variantOnePositions[currentLevel][0] * 69 / 100 + offsetX2, LevelData.variantOnePositions[currentLevel][1] * 69 / 100 + offsetY, 0);
      if (secondLayerSprite != null) {
        secondLayerSprite.drawFrame(secondLayerFrame, secondLayerFrames, LevelData.variantOnePositions[currentLevel][2] * 69 / 100 + offsetX2, LevelData.variantOnePositions[currentLevel][3] * 69 / 100 + offsetY, 0);
      }
      if (thirdLayerSprite != null) {
        thirdLayerSprite.drawFrame(thirdLayerFrame, thirdLayerFrames, LevelData.variantOnePositions[currentLevel][4] * 69 / 100 + offsetX2, LevelData.variantOnePositions[currentLevel][5] * 69 / 100 + offsetY, 0);
      }
      if (fourthLayerSprite != null) {
        fourthLayerSprite.drawFrame(fourthLayerFrame, fourthLayerFrames, LevelData.variantOnePositions[currentLevel][6] * 69 / 100 + offsetX2, LevelData.variantOnePositions[currentLevel][7] * 69 / 100 + offsetY, 0);
      }
      if (fifthLayerSprite != null) {
        fifthLayerSprite.drawFrame(fifthLayerFrame, fifthLayerFrames, LevelData.variantOnePositions[currentLevel][8] * 69 / 100 + offsetX2, LevelData.variantOnePositions[currentLevel][9] * 69 / 100 + offsetY, 0);
      }
    } else {
      firstLayerSprite.drawFrame(firstLayerFrame, firstLayerFrames, LevelData.variantTwoPositions[currentLevel][0] * 69 / 100 + offsetX2, LevelData.variantTwoPositions[currentLevel][1] * 69 / 100 + offsetY, 0);
      if (secondLayerSprite != null) {
        secondLayerSprite.drawFrame(secondLayerFrame, secondLayerFrames, LevelData.variantTwoPositions[currentLevel][2] * 69 / 100 + offsetX2, LevelData.variantTwoPositions[currentLevel][3] * 69 / 100 + offsetY, 0);
      }
      if (thirdLayerSprite != null) {
        thirdLayerSprite.drawFrame(thirdLayerFrame, thirdLayerFrames, LevelData.variantTwoPositions[currentLevel][4] * 69 / 100 + offsetX2, LevelData.variantTwoPositions[currentLevel][5] * 69 / 100 + offsetY, 0);
      }
      if (fourthLayerSprite != null) {
        fourthLayerSprite.drawFrame(fourthLayerFrame, fourthLayerFrames, LevelData.variantTwoPositions[currentLevel][6] * 69 / 100 + offsetX2, LevelData.variantTwoPositions[currentLevel][7] * 69 / 100 + offsetY, 0);
      }
      if (fifthLayerSprite != null) {
        fifthLayerSprite.drawFrame(fifthLayerFrame, fifthLayerFrames, LevelData.variantTwoPositions[currentLevel][8] * 69 / 100 + offsetX2, LevelData.variantTwoPositions[currentLevel][9] * 69 / 100 + offsetY, 0);
      }
      if (sixthLayerSprite != null) {
        sixthLayerSprite.drawFrame(sixthLayerFrame, sixthLayerFrames, LevelData.variantTwoPositions[currentLevel][10] * 69 / 100 + offsetX2, LevelData.variantTwoPositions[currentLevel][11] * 69 / 100 + offsetY, 0);
      }
      if (seventhLayerSprite != null) {
        seventhLayerSprite.drawFrame(seventhLayerFrame, seventhLayerFrames, LevelData.variantTwoPositions[currentLevel][12] * 69 / 100 + offsetX2, LevelData.variantTwoPositions[currentLevel][13] * 69 / 100 + offsetY, 0);
      }
      if (eighthLayerSprite != null) {
        eighthLayerSprite.drawFrame(eighthLayerFrame, eighthLayerFrames, LevelData.variantTwoPositions[currentLevel][14] * 69 / 100 + offsetX2, LevelData.variantTwoPositions[currentLevel][15] * 69 / 100 + offsetY, 0);
      }
      if (ninthLayerSprite != null) {
        ninthLayerSprite.drawFrame(ninthLayerFrame, ninthLayerFrames, LevelData.variantTwoPositions[currentLevel][16] * 69 / 100 + offsetX2, LevelData.variantTwoPositions[currentLevel][17] * 69 / 100 + offsetY, 0);
      }
    }
    Music.drawAll();
  }

  private static void initGameData() {
    statusY = 0;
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
    currentWorld = mode;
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
        Device.reset();
        Device.addItem(121);
        Device.addItem(118);
        Device.addItem(111);
        Device.addItem(72);
        counters[1] = 5;
        activeSlot = 1;
        updateTarget(1);
        break;
      case 3:
        setReducedMode(true);
        Device.refreshItems();
        Device.removeCommand(110);
        Device.removeCommand(113);
        if (Device.hasItem(120)) {
          activeSlot = 2;
          updateTarget(2);
          // Item 120 takes priority over 111. Without either, slot 0 becomes active and no target
          // is updated.
          break;
        }
        if (Device.hasItem(111)) {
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
    if (!statusChanged) {
      // Adds 50 normally or 30 in reduced mode, capped at 100 or 70 respectively; for example, 80
      // plus 50 gives 100.
      if ((ammoLeft += 50) > 100) {
        ammoLeft = 100;
        return;
      }
    } else if ((ammoLeft += 30) > 70) {
      ammoLeft = 70;
    }
  }

  public static void fillProgress() {
    if (!statusChanged) {
      ammoLeft = 100;
      return;
    }
    ammoLeft = 70;
  }

  private static void setReducedMode(boolean reduced) {
    // Once script 46 has run, reduced mode can no longer be enabled.
    if (collectedItems[46]) {
      statusChanged = false;
      return;
    }
    statusChanged = reduced;
    if (reduced && ammoLeft > 70) {
      ammoLeft = 70;
    }
  }

  public static int getMode() {
    return currentWorld;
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
   * Sets progress and derives a band in statusFrame: 0 means 70 or more, 1 means 35 to 69, 2 means 1
   * to 34, 3 means 0 or less. statusVisible is set only when the band drops to a worse one; for
   * example, moving from 80 to 40 goes from band 0 to 1 and sets it.
   */
  private static void setProgress(int value) {
    ammoLeft = value;
    if (statusChanged && ammoLeft > 70) {
      ammoLeft = 70;
    }
    statusVisible = false;
    if (ammoLeft >= 70) {
      statusFrame = 0;
      return;
    }
    if (ammoLeft >= 35) {
      if (statusFrame == 0) {
        statusVisible = true;
      }
      statusFrame = 1;
      return;
    }
    if (ammoLeft >= 1) {
      if (statusFrame <= 1) {
        statusVisible = true;
      }
      statusFrame = 2;
      return;
    }
    if (statusFrame != 3) {
      statusVisible = true;
    }
    statusFrame = 3;
  }

  public static int getSlotCount(int slot) {
    return counters[slot];
  }

  public static void updateTarget(int slot) {
    int step;
    // Moves slotTargets toward slotDefaults without passing counters; for example, a default of
    // 15, a counter of 5 and a position of 0 give a step of 5.
    if ((step = slotDefaults[slot] - slotTargets[slot]) > counters[slot] - slotTargets[slot]) {
      step = counters[slot] - slotTargets[slot];
    }
    slotTargets[slot] += step;
    // An exhausted counter removes its slot's item: 72 for slot 1 and 73 for slot 2.
    if (counters[slot] <= 0) {
      switch (slot) {
        case 1:
          Device.removeCommand(72);
          return;
        case 2:
          Device.removeCommand(73);
          break;
        default:
          break;
      }
    }
  }

  private static void markUnlocked(int tile) {
    // Each grid row covers 7 tiles and each column is one mode (1 to 3); for example, tile 15 in
    // mode 2 sets levelGrid[2][1].
    levelGrid[tile / 7][currentWorld - 1] = 1;
  }

  public static byte getUnlockState(int row) {
    return levelGrid[row][currentWorld - 1];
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
          && (!collectedItems[i] || managerScript[i][2][0] == 4 && (managerScript[i][2][1] != 6 || !repeatBlocked))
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
          && managerScript[i][0][2] == value && checkConditions(i)) {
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
    managerScriptBuffer = managerScript[script][1];
    int pos = 0;
    // Opcode layout: 0 and 1 take an index and an expected value (3 shorts); 2 to 11 take one
    // operand (2 shorts), including 7, whose operand is skipped unread. An unknown opcode leaves
    // pos unchanged, so every later condition re-reads the same slot.
    for (int remaining = manualMap[script][1] - 1; remaining >= 0; remaining--) {
      switch (managerScriptBuffer[pos]) {
        case 0:
          {
            short index = managerScriptBuffer[pos + 1];
            if (playerFlags[index] != managerScriptBuffer[pos + 2]) {
              return false;
            }
            pos += 3;
            break;
          }
        case 1:
          {
            short index = managerScriptBuffer[pos + 1];
            if (configData[index] != managerScriptBuffer[pos + 2]) {
              return false;
            }
            pos += 3;
            break;
          }
        case 2:
          if (currentWorld != managerScriptBuffer[pos + 1]) {
            return false;
          }
          pos += 2;
          break;
        case 3:
          if (!Device.hasItem(managerScriptBuffer[pos + 1])) {
            return false;
          }
          pos += 2;
          break;
        case 4:
          if (statusY != managerScriptBuffer[pos + 1]) {
            return false;
          }
          pos += 2;
          break;
        case 5:
          if (bonusTimer != managerScriptBuffer[pos + 1]) {
            return false;
          }
          pos += 2;
          break;
        case 6:
          {
            short index = managerScriptBuffer[pos + 1];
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
          if (Device.hasItem(managerScriptBuffer[pos + 1])) {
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
            if (clearedCount != managerScriptBuffer[pos + 1]) {
              return false;
            }
            pos += 2;
            break;
          }
        case 10:
          {
            short index = managerScriptBuffer[pos + 1];
            if (collectedItems[index]) {
              return false;
            }
            pos += 2;
            break;
          }
        case 11:
          {
            short index = managerScriptBuffer[pos + 1];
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

  private static void playLevelEvent() {
    bindKey(7, -1);
  }
}
