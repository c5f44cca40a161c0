import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

// Menu state machine, level text prompts, sound loading, saving of game data, and the
// background and overlay drawing.
public final class GameMidlet extends GameBase {
   private static int gameStage = -1;
   private static int frameCount;
   private static int frameCount2;
   private static int languageIndex = -1;
   private static boolean isDemo;
   private static int fadeValue;
   private static FrameSet backLayer2;
   private static FrameSet backgroundImage2;
   private static int animPhase;
   private static boolean hasSave;
   private static boolean inGame = false;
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
   private static int activeSlot;
   private static int statusY;
   private static int bestTime;
   private static int boxHeight;
   private static int hoverCol = -1;
   private static int[][] colorPalette = new int[][]{{16777763, 16777363}, {16777763, 16777362}, {16777763, 16777339}, {16777760, 16777361}, {16777760, 16777556}, {16777600, 16777274}};
   private static int aboutIndex;
   private static int hintFrame;
   private static int backgroundX;
   private static int animStep;
   private static int animTimer;
   private static int hintX;
   private static int focusIndex;
   private static int brightnessLevel;
   private static int contrastLevel;
   private static int actionStep;
   private static int comboCount;
   private static int languageSetting;
   private static int exitCounter;
   private static int[] languageIndexes = new int[3];
   private static int mapHeight;
   private static boolean bossActive = false;
   private static boolean backPressed = false;
   private static boolean repeatBlocked = false;
   private static int exitCode;
   private static int helpScroll;
   private static boolean aboutVisible;
   private static String[] aboutLines;
   private static int aboutScroll;
   private static boolean aboutDirty;
   private static boolean optionVisible;
   private static boolean optionChanged;
   private static boolean isInfoShown;
   private static int optionScroll;
   private static int levelNumber;
   private static boolean exitRequested = false;
   private static int layoutIndex = -1;
   private static int layoutWidth;
   private static int layoutHeight;
   private static int layoutOffset;
   private static int[] keyBindings;
   private static int layoutCount;
   private static boolean loopPending = false;
   private static int gridWidth;
   private static boolean gridDirty;
   private static boolean gridVisible = false;
   private static int bgState = 0;
   private static boolean bgDirty = false;
   private static boolean autoExitEnabled = true;
   private static boolean bgLoaded = false;
   private static boolean gridDebug = false;
   private static FrameSet backgroundPart;
   private static Sprite backgroundSprite3;
   private static int bgFrame;
   private static FrameSet overlayImage;
   private static Sprite overlayAnim;
   private static int overlayFrame;
   private static boolean overlayVisible = false;
   private static int[] bgRegion = new int[4];
   private static int resultScore;
   private static int resultStars;
   private static int resultBonus;
   private static boolean bgScrolling = false;
   private static boolean overlayScrolling = false;
   private static String[] stringTable = null;
   public static int screenWidth;
   public static int screenHeight;

   // aboutScroll: 0 main menu, 1 sound options, 2 help menu, 3 exit confirmation
   private static void handleMenuInput() {
      handleInput();
      if (!optionVisible) {
         switch(aboutScroll) {
            case 0:
               if (exitCode == 0) {
                  setSelection(0, 20);
               } else {
                  setSelection(0, 15);
               }
               if (helpScroll == 1 || helpScroll == 2) {
                  if (!isDemo) {
                     switch(exitCode) {
                        case 0:
                           closeMenu();
                           break;
                        case 1:
                           optionVisible = true;
                           // In mode 4 the message at stringTable[481] is shown and nothing is
                           // saved.
                           if (gameStage == 4) {
                              showDialog(stringTable[481], 20, 15);
                           } else {
                              // saveGameData already shows its own result message. The second
                              // message here, shown when optionVisible is set, repeats that result
                              // at the menu's position.
                              saveGameData();
                              if (hasSaveData()) {
                                 showDialog(stringTable[473], 20, 15);
                              } else {
                                 showDialog(stringTable[474], 20, 15);
                              }
                           }
                           break;
                        case 2:
                           // The vibration line is only listed when DeviceConfig.infoTiles is set.
                           // Sub-menu case 1 then writes aboutLines[1], which requires this array
                           // to have length 2.
                           aboutLines = new String[DeviceConfig.infoTiles ? 2 : 1];
                           if (frameCount == 0) {
                              aboutLines[0] = stringTable[432];
                           } else {
                              aboutLines[0] = stringTable[433];
                           }
                           if (DeviceConfig.infoTiles) {
                              if (frameCount2 == 0) {
                                 aboutLines[1] = stringTable[434];
                              } else {
                                 aboutLines[1] = stringTable[435];
                              }
                           }
                           showMenuAt(aboutLines, 128, 0, 9, true, true);
                           aboutScroll = 1;
                           return;
                        case 3:
                           aboutLines = new String[2];
                           aboutLines[0] = stringTable[462];
                           aboutLines[1] = stringTable[416];
                           showMenuAt(aboutLines, 128, 0, 9, true, true);
                           aboutScroll = 2;
                           return;
                        case 4:
                           aboutLines = new String[2];
                           aboutLines[0] = "confirm exit";
                           aboutLines[1] = "back";
                           showConfirm(stringTable[471]);
                           aboutScroll = 3;
                        // There is no return here, unlike the other items, so control falls
                        // through to the code after the switch with aboutScroll already set to 3.
                        default:
                     }
                  }

                  if (isDemo) {
                     switch(exitCode) {
                        case 0:
                           closeMenu();
                           break;
                        case 1:
                           aboutLines = new String[DeviceConfig.infoTiles ? 2 : 1];
                           if (frameCount == 0) {
                              aboutLines[0] = stringTable[432];
                           } else {
                              aboutLines[0] = stringTable[433];
                           }
                           if (DeviceConfig.infoTiles) {
                              if (frameCount2 == 0) {
                                 aboutLines[1] = stringTable[434];
                              } else {
                                 aboutLines[1] = stringTable[435];
                              }
                           }
                           showMenuAt(aboutLines, 128, 0, 9, true, true);
                           aboutScroll = 1;
                           return;
                        case 2:
                           aboutLines = new String[2];
                           aboutLines[0] = stringTable[462];
                           aboutLines[1] = stringTable[416];
                           showMenuAt(aboutLines, 128, 0, 9, true, true);
                           aboutScroll = 2;
                           return;
                        case 3:
                           aboutLines = new String[2];
                           aboutLines[0] = "confirm exit";
                           aboutLines[1] = "back";
                           showConfirm(stringTable[471]);
                           aboutScroll = 3;
                        default:
                     }
                  }
               }

               if (helpScroll == 5 && exitCode > 0) {
                  closeMenu();
               }
               break;
            case 1:
               if (helpScroll == 1 || helpScroll == 2) {
                  switch(exitCode) {
                     case 0:
                        // The label and the stored index show the state being switched to. For
                        // example, with frameCount 1, sound is set to 0 and labelled with
                        // stringTable[432].
                        if (frameCount == 1) {
                           aboutLines[0] = stringTable[432];
                           languageIndexes[0] = 0;
                           setSoundState(0);
                        } else {
                           aboutLines[0] = stringTable[433];
                           languageIndexes[0] = 1;
                           setSoundState(1);
                        }
                        setMenuItems(aboutLines);
                        break;
                     case 1:
                        if (frameCount2 == 1) {
                           aboutLines[1] = stringTable[434];
                           languageIndexes[1] = 0;
                           setVibrationState(0);
                        } else {
                           aboutLines[1] = stringTable[435];
                           languageIndexes[1] = 1;
                           setVibrationState(1);
                        }
                        setMenuItems(aboutLines);
                        break;
                     default:
                  }
               }
               break;
            case 2:
               // aboutDirty blocks a second help page while one is open. Back clears it in the
               // tail block below and returns to the help list.
               if (!aboutDirty && (helpScroll == 1 || helpScroll == 2)) {
                  switch(exitCode) {
                     case 0:
                        aboutDirty = true;
                        showPanel(stringTable[463], 30, 50, screenWidth - 60, screenHeight - 100);
                        break;
                     case 1:
                        aboutDirty = true;
                        showPanel(stringTable[464], 30, 50, screenWidth - 60, screenHeight - 100);
                     default:
                  }
               }
               break;
            case 3:
               if (helpScroll == 1 || helpScroll == 2) {
                  // Item 0 confirms the exit and switches to screen state 6. Any other item
                  // rebuilds the main menu.
                  if (exitCode == 0) {
                     setNavigable(false);
                     setState(6);
                  } else {
                     aboutScroll = 0;
                     if (!isDemo) {
                        aboutLines = new String[5];
                        aboutLines[0] = stringTable[437];
                        aboutLines[1] = stringTable[438];
                        aboutLines[2] = stringTable[439];
                        aboutLines[3] = stringTable[440];
                        aboutLines[4] = stringTable[441];
                     }

                     if (isDemo) {
                        aboutLines = new String[4];
                        aboutLines[0] = stringTable[437];
                        aboutLines[1] = stringTable[439];
                        aboutLines[2] = stringTable[440];
                        aboutLines[3] = stringTable[441];
                     }
                     showMenuAt(aboutLines, 120, 0, 20, true, true);
                  }
               }

               // Back on item 0 returns to the main menu. Back on any other item only drops the
               // key.
               if (helpScroll == 5) {
                  if (exitCode == 0) {
                     aboutScroll = 0;
                     if (!isDemo) {
                        aboutLines = new String[5];
                        aboutLines[0] = stringTable[437];
                        aboutLines[1] = stringTable[438];
                        aboutLines[2] = stringTable[439];
                        aboutLines[3] = stringTable[440];
                        aboutLines[4] = stringTable[441];
                     }
                     if (isDemo) {
                        aboutLines = new String[4];
                        aboutLines[0] = stringTable[437];
                        aboutLines[1] = stringTable[439];
                        aboutLines[2] = stringTable[440];
                        aboutLines[3] = stringTable[441];
                     }
                     showMenuAt(aboutLines, 120, 0, 20, true, true);
                  } else {
                     helpScroll = 0;
                  }
               }
         }
      }

      // The else branch runs only while a message box is open and the key was confirm or back. It
      // closes the box and redraws the current level text if that was requested.
      if ((helpScroll != 5 && helpScroll != 2) || !optionVisible) {
         if (helpScroll == 5) {
            if (aboutDirty) {
               aboutDirty = false;
               aboutLines = new String[2];
               aboutLines[0] = stringTable[462];
               aboutLines[1] = stringTable[416];
               showMenuAt(aboutLines, 120, 0, 9, true, true);
               aboutScroll = 2;
            } else if (aboutScroll == 1 || aboutScroll == 2) {
               aboutScroll = 0;
               if (!isDemo) {
                  aboutLines = new String[5];
                  aboutLines[0] = stringTable[437];
                  aboutLines[1] = stringTable[438];
                  aboutLines[2] = stringTable[439];
                  aboutLines[3] = stringTable[440];
                  aboutLines[4] = stringTable[441];
               }

               if (isDemo) {
                  aboutLines = new String[4];
                  aboutLines[0] = stringTable[437];
                  aboutLines[1] = stringTable[439];
                  aboutLines[2] = stringTable[440];
                  aboutLines[3] = stringTable[441];
               }
               showMenuAt(aboutLines, 120, 0, 20, true, true);
            }
         }

         // The key is always consumed, so one press acts once.
         helpScroll = 0;
      } else {
         optionVisible = false;
         setNavigable(false);
         setScreenMode(0);
         handleTouch();
         if (optionChanged) {
            optionChanged = false;
            showLevelText();
         }
      }
   }

   private static void beginLevel(int level) {
      exitRequested = true;
      optionScroll = 0;
      levelNumber = level;
      showLevelText();
   }

   private static void showLevelText() {
      int unusedIndex = 0;
      isInfoShown = true;
      // stageLayouts[level][page] holds string-table indexes in the form {title, body}.
      // optionScroll must be a valid page index for levelNumber.
      int i2 = stageLayouts[levelNumber][optionScroll][0];
      String s = stringTable[i2];
      int i3 = stageLayouts[levelNumber][optionScroll][1];
      String s1 = stringTable[i3];
      String s2 = s;
      showTextPanel(s, s1, 9);
      if (!inGame) {
         setSelection(10, 17);
      }
   }

   private static void endLevel(boolean showResult) {
      isInfoShown = false;
      setScreenMode(0);
      handleTouch();
      exitRequested = false;
      if (showResult) {
         tryUnlockTile(9, levelNumber);
      }
   }

   public static boolean isLevelActive() {
      return isInfoShown;
   }

   private static void advanceText() {
      if (inGame) {
         return;
      }
      handleInput();
      if (helpScroll == 1 || helpScroll == 2) {
         gridVisible = false;
         // Moves to the next page. After the last page the level text ends and tile 9 for this
         // level is unlocked.
         if (++optionScroll < stageLayouts[levelNumber].length) {
            int i1 = stageLayouts[levelNumber][optionScroll][0];
            String s = stringTable[i1];
            int i2 = stageLayouts[levelNumber][optionScroll][1];
            String s1 = stringTable[i2];
            String s2 = s;
            showTextPanel(s, s1, 9);
            setSelection(10, 17);
         } else {
            endLevel(true);
         }
      }

      // Back skips the remaining pages unless exitCounter is 20.
      if (helpScroll == 5 && exitCounter != 20) {
         endLevel(true);
      }
      helpScroll = 0;
   }

   private static void drawPrompt() {
      drawPanel();
      if (isInfoShown) {
         if (inGame) {
            setSelection(20, 20);
            return;
         }

         if (gridVisible) {
            setSelection(10, 20);
            return;
         }

         setSelection(10, 17);
      }
   }

   private static void initKeyBindings() {
      keyBindings = new int[10];
      for (int i = 0; i < 10; ++i) {
         keyBindings[i] = -1;
      }

      // With fixed keys, tracks are loaded only when a slot is played; bindKey does this.
      // Otherwise all ten are preloaded here. Slot order does not follow resource order, for
      // example slot 9 uses the second id.
      if (!DeviceConfig.useFixedKeys) {
         keyBindings[0] = GameCanvas.loadMusic(16777780);
         keyBindings[1] = GameCanvas.loadMusic(16777782);
         keyBindings[2] = GameCanvas.loadMusic(16777783);
         keyBindings[3] = GameCanvas.loadMusic(16777784);
         keyBindings[5] = GameCanvas.loadMusic(16777786);
         keyBindings[6] = GameCanvas.loadMusic(16777787);
         keyBindings[7] = GameCanvas.loadMusic(16777789);
         keyBindings[9] = GameCanvas.loadMusic(16777781);
         keyBindings[4] = GameCanvas.loadMusic(16777785);
         keyBindings[8] = GameCanvas.loadMusic(16777788);
      }
   }

   private static void bindKey(int slot, int loops) {
      if (DeviceConfig.useFixedKeys) {
         // Stops the track that played last before loading the new one, so only one loaded track
         // is active at a time.
         unbindKey(layoutCount);
         switch (slot) {
            case 0:
               keyBindings[0] = GameCanvas.loadMusic(16777780);
               break;
            case 1:
               keyBindings[1] = GameCanvas.loadMusic(16777782);
               break;
            case 2:
               keyBindings[2] = GameCanvas.loadMusic(16777783);
               break;
            case 3:
               keyBindings[3] = GameCanvas.loadMusic(16777784);
               break;
            case 4:
               keyBindings[4] = GameCanvas.loadMusic(16777785);
               break;
            case 5:
               keyBindings[5] = GameCanvas.loadMusic(16777786);
               break;
            case 6:
               keyBindings[6] = GameCanvas.loadMusic(16777787);
               break;
            case 7:
               keyBindings[7] = GameCanvas.loadMusic(16777789);
               break;
            case 8:
               keyBindings[8] = GameCanvas.loadMusic(16777788);
               break;
            case 9:
               keyBindings[9] = GameCanvas.loadMusic(16777781);
         }
      }

      // Slot -1 means no track, and nothing plays. A loops value of -1 marks the track as looping,
      // so rebindPendingKey can restart it later.
      if (keyBindings[slot] != -1) {
         GameCanvas.playMusic(keyBindings[slot], loops);
         layoutCount = slot;
         if (loops == -1) {
            loopPending = true;
            gridWidth = layoutCount;
         } else {
            loopPending = false;
         }
      }
   }

   private static void rebindPendingKey() {
      if (loopPending) {
         bindKey(gridWidth, -1);
      }
   }

   /**
    * Turns music off and on again only when it is currently enabled. Otherwise nothing changes.
    */
   private static void toggleSoundFlag() {
      if (GameCanvas.isMusicEnabled()) {
         GameCanvas.setMusicEnabled(false);
         GameCanvas.setMusicEnabled(true);
      }
   }

   private static void unbindKey(int slot) {
      if (keyBindings[slot] != -1) {
         GameCanvas.stopMusic(keyBindings[slot]);
         // Stopping the looping track clears loopPending, so rebindPendingKey will not restart it.
         if (slot == gridWidth) {
            loopPending = false;
         }
      }
   }

   /**
    * Arms the effect only when vibration is on. Kind 3 also sets layoutOffset to 3000.
    */
   private static void startTimer(int timerKind) {
      if (GameCanvas.isVibrationEnabled()) {
         layoutIndex = timerKind;
         layoutWidth = 0;
         layoutHeight = -1;
         if (timerKind == 3) {
            layoutOffset = 3000;
         }
      }
   }

   /**
    * Blocks for 100 ms, then writes the full game state as one record "data0" and always calls
    * saveSettingsData afterwards, even if this save failed. A reader must consume fields in
    * exactly this order and with these widths. Array lengths are not written, so the arrays must
    * have the same sizes on load as when saved.
    */
   private static void saveGameData() {
      try {
         Thread.sleep(100L);
         ByteArrayOutputStream buffer = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(buffer);
         int index = 0;
         if (collectedItems[46]) {
            out.writeBoolean(true);
         } else {
            out.writeBoolean(false);
         }

         // Each of these ints is narrowed to one signed byte, so only values -128..127 round-trip.
         // For example, 200 is written as 0xC8 and reads back as -56.
         out.writeByte((byte)currentWorld);
         out.writeByte((byte)bonusTimer);
         out.writeByte((byte)activeFont);
         out.writeByte((byte)counters[1]);
         out.writeByte((byte)counters[2]);
         out.writeByte((byte)slotTargets[0]);
         out.writeByte((byte)slotTargets[1]);
         out.writeByte((byte)slotTargets[2]);
         out.writeByte((byte)activeSlot);
         out.writeByte((byte)ammoLeft);
         out.writeInt(boxHeight);
         out.writeInt(bestTime);
         out.writeInt(statusY);
         out.writeBoolean(hasSave);
         int i;
         for (i = 0; i < cellCleared.length; ++i) {
            out.writeBoolean(cellCleared[i]);
         }

         for (i = 0; i < visited.length; ++i) {
            out.writeBoolean(visited[i]);
         }

         // group flags are checked at indexes 145, 152, 159, ...
         int j;
         // Writes one flag per group, and the record length grows by groupDone.length booleans.
         // Group i is looked up at index 145 + 7*i, so group 2 reads index 159.
         for (i = 0; i < groupDone.length; ++i) {
            j = i * 7;
            j += 145;
            out.writeBoolean(isGroupDone(j));
         }

         // Iterates over the length of slotIds but indexes slotValues and slotCounts. Both of
         // those arrays must be at least as long as slotIds, or this loop throws and the catch
         // reports a failed save.
         for (i = 0; i < Device.slotIds.length; ++i) {
            out.writeInt(Device.slotValues[i]);
            out.writeInt(Device.slotCounts[i]);
         }

         for (i = 0; i < playerFlags.length; ++i) {
            out.writeByte(playerFlags[i]);
         }

         // Only the first three bytes of each row are stored. Rows shorter than 3 throw here.
         for (i = 0; i < levelGrid.length; ++i) {
            for (j = 0; j < 3; ++j) {
               out.writeByte(levelGrid[i][j]);
            }
         }

         for (i = 0; i < configData.length; ++i) {
            out.writeByte(configData[i]);
         }

         for (i = 0; i < collectedItems.length; ++i) {
            out.writeBoolean(collectedItems[i]);
         }

         out.writeBoolean(bossActive);
         out.writeBoolean(backPressed);
         out.writeBoolean(repeatBlocked);
         // The record is stored before the streams are closed. For these in-memory streams, close
         // has no effect on toByteArray output already taken.
         GameCanvas.saveRecord("data0", 0, buffer.toByteArray());
         out.close();
         buffer.close();
         // gridDirty records whether the last save succeeded. It is persisted by saveSettingsData
         // and read by hasSaveData.
         gridDirty = true;
         gridVisible = true;
         showDialog(stringTable[473], 10, 20);
      } catch (Exception e) {
         // On failure the message includes the exception text. getMessage may be null, which is
         // then appended as "null".
         gridDirty = false;
         GameBase.logError(e.getMessage());
         gridVisible = true;
         showDialog(stringTable[474] + ":" + e.getMessage(), 10, 20);
      }

      saveSettingsData();
   }

   /**
    * Writes a second record, "data1", with three ints and the save-success flag, 13 bytes in
    * total. Failures are only logged, with no message shown.
    */
   private static void saveSettingsData() {
      try {
         Thread.sleep(100L);
         ByteArrayOutputStream buffer = new ByteArrayOutputStream();
         DataOutputStream out;
         (out = new DataOutputStream(buffer)).writeInt(frameCount);
         out.writeInt(frameCount2);
         out.writeInt(languageIndex);
         out.writeBoolean(gridDirty);
         GameCanvas.saveRecord("data1", 1, buffer.toByteArray());
         out.close();
         buffer.close();
      } catch (Exception e) {
         GameBase.logError(e.getMessage());
      }

   }

   /**
    * The demo never reports saved data, whatever the last save did.
    */
   private static boolean hasSaveData() {
      if (isDemo) {
         return false;
      }

      return gridDirty;
   }

   private static boolean isMode2() {
      if (bgState == 2) {
         return true;
      }

      return false;
   }

   private static void loadBackground() {
      if (!bgLoaded) {
         try {
            backgroundPart = GameCanvas.loadFrameSet(16777756, false);
            backgroundSprite3 = Sprite.load(16777513, 1);
            bgFrame = 1;
         } catch (Exception e) {
            GameBase.logError(e.getMessage());
         }
         // This runs even when loading threw, and then fails on the null sprite. The tile width of
         // frame 0 sets how many tiles cover the screen. For example, a 240x320 screen with 32 px
         // tiles gives 240/32+1 = 8 columns and 320/32+1 = 11 rows.
         backgroundSprite3.getBounds(backgroundPart, 0, bgRegion, 0);
         resultScore = bgRegion[2] - bgRegion[0];                    //width
         resultStars = screenWidth / resultScore + 1;  //col
         resultBonus = screenHeight / resultScore + 1;//row
         bgDirty = false;
         autoExitEnabled = true;
         bgLoaded = true;
      }
      // The tiles are loaded once. Every call re-enters state 1 and marks the background for
      // redraw.
      bgState = 1;
      bgDirty = true;
      autoExitEnabled = false;
      bgScrolling = false;
      overlayScrolling = false;
   }

   private static void loadOverlay() {
      if (!gridDebug) {
         try {
            overlayImage = GameCanvas.loadFrameSet(16777599, false);
            overlayAnim = Sprite.load(16777272, 0);
            overlayFrame = 1;
         } catch (Exception e) {
            GameBase.logError(e.getMessage());
         }
         overlayVisible = false;
         gridDebug = true;
      }
      overlayFrame = 1;
      overlayVisible = true;
      overlayScrolling = false;
   }

   private static void drawScene() {
      // Nothing is drawn unless a background or the overlay is active and its assets were loaded.
      if (!bgDirty && !overlayVisible) {
         return;
      }

      if (!bgLoaded && !gridDebug) {
         return;
      }

      if (bgDirty) {
         int y;
         int x;
         int collum;
         int row;
         switch (bgState) {
            case 1:
            case 3:
               x = 0;
               y = 0;
               // The loops use <=, so one extra row and one extra column are drawn. This covers
               // the partial tile at each edge.
               for (collum = 0; collum <= resultStars; ++collum) {
                  y = 0;
                  for (row = 0; row <= resultBonus; ++row) {
                     backgroundSprite3.drawFrame(bgFrame, backgroundPart, x, y, 0);
                     y += resultScore;
                  }
                  x += resultScore;
               }
               break;
            case 2:
               GameCanvas.graphics.setColor(0);
               GameCanvas.graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
               if (aboutVisible) {
                  // In state 2 the screen is filled black, and then control falls into the default
                  // case.
                  drawPanel();
               }
            default:
         }
      }

      if (overlayVisible) {
         int y = 0;
         // The overlay is moved down by mapHeight only on screens taller than 220 px.
         if (220 < screenHeight) {
            y = mapHeight;
         }
         overlayAnim.drawFrame(overlayFrame, overlayImage, 0, y, 0);
      }

      if (overlayScrolling) {
         paintGame();
      }
   }

   /**
    * Drops the overlay images and resets the background state. The tile images stay loaded,
    * because bgLoaded is left set.
    */
   private static void clearOverlay() {
      overlayImage = null;
      overlayAnim = null;
      gridDebug = false;
      overlayVisible = false;
      bgDirty = false;
      bgState = 0;
      autoExitEnabled = true;
   }

}
