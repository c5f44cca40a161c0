public final class GameMidlet extends GameBase {

    /* ================= App / modos ================= */
    private static int gameStage = -1;
    public static boolean running = true;
    private static boolean isSupportVibration = false;
    private static boolean gridActive = false;

    /* ================= Imágenes / Sprites ================= */
    private static int       introFrame;
    private static FrameSet  mainImage;
    private static int       fadeValue;
    private static FrameSet  boardView;
    private static int       bounceValue;
    private static Sprite    fourthSprite;
    private static Sprite    backPainter;
    private static FrameSet  backgroundImage2;
    private static int       cursorTime;
    private static FrameSet  effectLayer;
    private static FrameSet  bannerSprite;

    /* ================= UI / estado ================= */
    private static boolean[] groupDone;
    private static boolean[] cellCleared;
    private static boolean[] collectedItems;
    private static int currentWorld;
    private static int bonusTimer;
    private static int activeFont;

    private static boolean energyChanged = false;
    private static int currentTile = -1;
    private static int facing = -1;
    private static boolean redrawPending = false;
    private static boolean reloadPending = false;
    private static int leftAnim;
    private static int armSpriteId;
    private static int gearSpriteId;
    private static int bottomMargin;
    private static int bonusPoints;
    private static int auraSpriteId;

    private static boolean gameOver = false;
    private static boolean canMoveForward = true;

    private static byte[][] tileData;
    private static int hintFrame;
    private static int actionStep;
    private static int exitCounter;
    private static int bottomBarHeight;
    private static int screenMode;
    private static int hintIndex;

    private static int     achievementCount;
    private static int     achievementIndex;
    private static boolean busy = false;

    private static int     aimX;
    private static int     aimY;
    private static int     bonusTimer2;
    private static int     bonusIndex;
    private static long    pauseStartTime;
    private static long    pauseTotalTime;
    private static boolean dirtyA;
    private static boolean dirtyB;
    private static int     cutsceneStep;
    private static int     cutsceneTimer;
    private static int     cutsceneTarget = -1;

    private static Sprite  bgSprite2;
    private static int     headerFrame;

    private static int cursorWidth;
    private static int cursorHeight;
    private static int labelHeight;

    private static boolean atLeftEdge = false;
    private static boolean atRightEdge = false;
    private static boolean atTopEdge = false;
    private static boolean atBottomEdge = false;
    private static int topLimit;
    private static int bottomLimit;
    private static boolean transitionActive = false;
    private static int offsetX2;
    private static int offsetY;
    private static int mapHeight;

    private static int[] enemyReward = {54, 42, 35, 72};
    private static int[] enemySpawnWeights = {38, 65, 76, 38};
    private static int[] buttonHeights = {35, 35, 40, 30, 0, 48};
    private static int[] buttonY = {105, 105, 80, 105, 0, 75};
    private static int[] altOffsets = {50, 50, 50, 50, 25, 25, 25, 25, 40, 35, 40, 40, 40, 35, 40, 40};
    private static int[] altHeights = {160, 130, 130, 160, 60, 50, 50, 60, 85, 60, 65, 85, 75, 60, 65, 75};
    private static int focusType = -1;
    private static int enemyX;
    private static int enemyY;
    private static int activeCount;

    private static boolean boostActive = false;
    private static int activeUnit;
    private static int currentBranch = -1;
    private static int[] cooldowns = {0, 0, 0, 0, 0, 0, 0};

    public static int appVersion = -1;
    private static boolean dragging;

    private static int enemyFrozen = 0;
    private static int enemyTimeout = 300;
    private static int lastKeyIndex = -1;
    private static boolean helpVisible2 = false;
    private static int hitTarget = -1;

    private static boolean isSlot71Hit = false;
    private static boolean isSlot68Hit = false;
    private static boolean isSlot69Hit = false;
    private static boolean isSlot70Hit = false;
    private static int helpScroll;
    private static boolean aboutVisible;
    private static boolean isInfoShown;

    private static String[] stringTable = null;

    public static int screenWidth;
    public static int screenHeight;
    private static int centerX;

    /* =================================================================== */
    /* =============================  pollKeys  ========================== */
    /* =================================================================== */

    // Dirección: 0 arriba, 1 abajo, 2 izquierda, 3 derecha; -1 ninguna
    private static void applyDirection(int dir){
        if (dir == -1) return;

        if (boostActive) return;

        switch (dir) {
            case 0: {
                dirtyB = true;
                // A timer of 0 means the axis just started moving, so it is armed with 300 without
                // growing the step; a positive timer keeps the step unchanged.
                if (pauseTotalTime != 0L) {
                    if (pauseTotalTime < 0L) {
                        // Caps the step at 10 pixels per frame.
                        if (bonusIndex < 10) bonusIndex++;
                        pauseTotalTime = 300L;
                    }
                } else {
                    pauseTotalTime = 300L;
                }
                // The edge flags stop movement past the screen border; the step still grows even
                // when blocked.
                if (!atTopEdge) aimY -= bonusIndex;
                break;
            }
            case 1: {
                dirtyB = true;
                if (pauseTotalTime != 0L) {
                    if (pauseTotalTime < 0L) {
                        if (bonusIndex < 10) bonusIndex++;
                        pauseTotalTime = 300L;
                    }
                } else {
                    pauseTotalTime = 300L;
                }
                if (!atBottomEdge) aimY += bonusIndex;
                break;
            }
            case 2: {
                dirtyA = true;
                if (pauseStartTime != 0L) {
                    if (pauseStartTime < 0L) {
                        if (bonusTimer2 < 10) bonusTimer2++;
                        pauseStartTime = 300L;
                    }
                } else {
                    pauseStartTime = 300L;
                }
                if (!atLeftEdge) aimX -= bonusTimer2;
                break;
            }
            case 3: {
                dirtyA = true;
                if (pauseStartTime != 0L) {
                    if (pauseStartTime < 0L) {
                        if (bonusTimer2 < 10) bonusTimer2++;
                        pauseStartTime = 300L;
                    }
                } else {
                    pauseStartTime = 300L;
                }
                if (!atRightEdge) aimX += bonusTimer2;
                break;
            }
            default:
                break;
        }
        // Hover state is refreshed after every move, before view targets are recomputed.
        handleTouch();

        // View targets are not recomputed for appVersion 5.
        if (appVersion != 5) {
            GameMidlet.computeViewTargets();
        }
    }

	/**
	 * Recomputes the cursor selection and view mode from the cursor position and game mode. Later
	 * checks can override earlier ones, so the last matching setViewMode wins. Ends by clamping
	 * the cursor.
	 */
	public static void handleTouch() {
		if(busy) {
			return;
		}

		// Mode 1 with a pending action skips all hover checks and returns, so the cursor is not
		// clamped on this path.
		if(gameStage == 1 && isSupportVibration) {
			if (Device.hasItem(121)) {
				GameMidlet.setSelection(16, 11);
			} else {
				GameMidlet.setSelection(20, 11);
			}

			GameMidlet.setViewMode(0);
			return;
		}

		if (gameStage != 3) {
			if (!isInfoShown && !Device.isOverlayOpen() && !aboutVisible) {
				if (Device.hasItem(121)) {
					GameMidlet.setSelection(16, 11);
				} else {
					GameMidlet.setSelection(20, 11);
				}
			}
		} else {
			GameMidlet.setSelection(20, 9);
		}

		GameMidlet.setViewMode(0);

		// El cursor cerca de un borde de la pantalla desplaza el menú
		if (GameMidlet.aimX > screenWidth - 1 - cursorWidth) {
			if (gameStage == 1) {
				GameMidlet.setViewMode(5);
			}
		} else if (GameMidlet.aimX < 1) {
			if (gameStage == 1) {
				GameMidlet.setViewMode(4);
			}
		} else if (GameMidlet.aimY > screenHeight - GameMidlet.cursorHeight - 1 - GameMidlet.bottomBarHeight) {
			if (gameStage == 1) {
				GameMidlet.setViewMode(6);
			}
		} else if (GameMidlet.aimY > topLimit && GameMidlet.aimY < bottomLimit && canMoveForward && gameStage == 1) {
			GameMidlet.setViewMode(2);
		}

		if (gameStage == 1) {
			if(!running) {
				if (Board.isHotspot(GameMidlet.aimX, GameMidlet.aimY)) {
					GameMidlet.setSelection(0, 11);
					GameMidlet.setViewMode(1);
				}

				if (Board.isDisabledAt(GameMidlet.aimX, GameMidlet.aimY) && !Device.isOverlayOpen()) {
					int cursorX = GameMidlet.aimX
							, cursorY = GameMidlet.aimY;

					int tileKind = 0;
					int localX = cursorX - offsetX2;
					int localY = cursorY - offsetY;

					// Slots are scanned from 29 down so the highest-numbered overlapping unlocked
					// slot wins; localX and localY are in board coordinates.
					for(int slot = 29; slot >= 0; --slot) {
						if(Board.slots[slot].id != -1 && localX >= Board.slots[slot].minX && localX <= Board.slots[slot].maxX && localY >= Board.slots[slot].minY && localY <= Board.slots[slot].maxY && Board.slots[slot].locked == 0) {
							// Indexes BRIDGE_CAR by currentTile - 26, so currentTile must be at
							// least 26 and facing must be a valid column whenever an unlocked slot
							// is hit.
							if(BRIDGE_CAR[currentTile - 26][facing] != 98 && BRIDGE_CAR[currentTile - 26][facing] != 161) {
								if (BRIDGE_CAR[currentTile - 26][facing] == 154 || BRIDGE_CAR[currentTile - 26][facing] == 203) {
									tileKind = 2;
								} else if (BRIDGE_CAR[currentTile - 26][facing] == 210 || BRIDGE_CAR[currentTile - 26][facing] == 217 || BRIDGE_CAR[currentTile - 26][facing] == 224) {
									tileKind = 3;
								}
							} else {
								tileKind = 1;
							}
							break;
						}
					}

					// Kind 0, with no matching slot, falls back to the plain selection. Kind 3
					// uses mode 14 through the default branch, and kinds 1 and 2 pick a left or
					// right variant by comparing against centerX.
					switch(tileKind) {
						case 0:
							GameMidlet.setSelection(0, 11);
							GameMidlet.setViewMode(1);
							break;
						case 1:
							if(GameMidlet.aimX < centerX) {
								GameMidlet.setViewMode(10);
							} else {
								GameMidlet.setViewMode(9);
							}
							break;
						case 2:
							if(GameMidlet.aimX < centerX) {
								GameMidlet.setViewMode(8);
							} else {
								GameMidlet.setViewMode(7);
							}
							break;
						default:
							GameMidlet.setViewMode(14);
					}
				}
			}

			// Applies only on screens taller than 220 pixels; it forces the bottom-bar mode after
			// the checks above.
			if (220 < screenHeight && GameMidlet.aimY > 220 + mapHeight - cursorHeight - labelHeight) {
				GameMidlet.setViewMode(6);
			}
		}

		if (gridActive && !aboutVisible) {
			int cursorX = aimX;
			int cursorY = aimY;

			int cursorState;
			// 12 marks the cursor as over the focused object and 13 as not over it. With no focus,
			// or with activeCount at 0, the result is 13, unless boostActive forces 12.
			if(focusType == -1) {
				cursorState = 13;
			} else {
				cursorState = 12;
				if(activeCount <= 0) {
					cursorState = 13;
				} else {
					// The hit box is anchored at the target plus the sprite offset. Its width and
					// height come from per-type tables indexed by activeUnit or currentBranch, so
					// those must stay within the table lengths.
					if(cursorX >= enemyX + getSpriteX() && cursorY >= enemyY + getSpriteY()) {
						int left = enemyX + getSpriteX();
						int width = 0;
						switch(focusType) {
							case 1:
								width = 20;
								break;
							case 2:
								if(activeUnit != getIdleFrame() && activeUnit != getHitFrame() && activeUnit != getWalkFrame()) {
									width = enemyReward[currentBranch];
								} else {
									// A fixed 56-pixel box for the idle, hit and walk frames.
									width = 4 + 8 + 32 + 12;
								}
								break;
							case 3:
								width = buttonHeights[activeUnit];
								break;
							case 4:
								width = altOffsets[activeUnit];
								break;
							default:
								break;
						}

						if(cursorX <= left + width) {
							int top = enemyY + getSpriteY();
							int height = 0;
							switch(focusType) {
								case 1:
									height = 48 + 6 + 8;
									break;
								case 2:
									if(activeUnit != getIdleFrame() && activeUnit != getHitFrame() && activeUnit != getWalkFrame()) {
										height = enemySpawnWeights[currentBranch];
									} else {
										height = 48;
									}
									break;
								case 3:
									height = buttonY[activeUnit];
									break;
								case 4:
									height = altHeights[activeUnit];
									break;
								default:
									break;
							}

							if(cursorY > top + height) {
								cursorState = 13;
							}
						} else {
							cursorState = 13;
						}
					} else {
						cursorState = 13;
					}

					// A hit from findHitIndex overrides the box test.
					if(findHitIndex(cursorX, cursorY) != -1) {
						cursorState = 12;
					}
				}

				if(boostActive) {
					cursorState = 12;
				}
			}

			// Selection and mode are updated only when the state changes, so the cursor graphic is
			// not reset every frame.
			if(hintIndex != cursorState) {
				if(cursorState == 12) {
					if (!isInfoShown && !Device.isOverlayOpen()) {
						GameMidlet.setSelection(4, 11);
					}
				} else if (!isInfoShown && !Device.isOverlayOpen()) {
					GameMidlet.setSelection(20, 11);
				}

				GameMidlet.setViewMode(cursorState);
			}
		}

		if (gameStage == 3) {
			int cursorX = aimX;
			int cursorY = aimY;
			int hoverState;
			switch(appVersion) {
				case 1:
					if(touchToCell(cursorX, cursorY) > -1) {
						hoverState = 1;
					} else {
						hoverState = 0;
					}
					break;
				case 2:
					if(findSlotAt(cursorX, cursorY) > -1) {
						hoverState = 1;
					} else {
						hoverState = 0;
					}
					break;
				case 3:
					if(hitTestButtons(cursorX, cursorY) > 0) {
						hoverState = 1;
					} else {
						hoverState = 0;
					}
					break;
				case 5:
					if(hitTestRegions(cursorX, cursorY) == 1) {
						if(helpVisible2) {
							lastKeyIndex = 1;
						}

						hoverState = 1;
					} else if(hitTestRegions(cursorX, cursorY) == 2) {
						if(helpVisible2) {
							lastKeyIndex = 2;
						}

						hoverState = 1;
					} else if(hitTestRegions(cursorX, cursorY) == 3) {
						if(helpVisible2) {
							lastKeyIndex = 3;
						}

						hoverState = 1;
					} else if(hitTestRegions(cursorX, cursorY) == 4) {
						if(helpVisible2) {
							lastKeyIndex = 4;
						}

						hoverState = 1;
					} else {
						hoverState = 0;
					}
					break;
				case 6: {
					// Cuatro zonas circulares de radio 12
					int zone;
					// A point is inside when its squared distance is below 144 (radius 12), e.g.
					// the cursor at (80,50) is 9 from (80,59), and 81 < 144. Zones already hit are
					// skipped, and the first match in this order wins.
					if((80 - cursorX) * (80 - cursorX) + (59 - cursorY) * (59 - cursorY) < 144 && !isSlot69Hit) {
						zone = 69;
					} else if((27 - cursorX) * (27 - cursorX) + (105 - cursorY) * (105 - cursorY) < 144 && !isSlot71Hit) {
						zone = 71;
					} else if((80 - cursorX) * (80 - cursorX) + (149 - cursorY) * (149 - cursorY) < 144 && !isSlot70Hit) {
						zone = 70;
					} else if((127 - cursorX) * (127 - cursorX) + (105 - cursorY) * (105 - cursorY) < 144 && !isSlot68Hit) {
						zone = 68;
					} else {
						zone = -1;
					}

					switch(zone) {
						case 68:
							hitTarget = 68;
							hoverState = 1;
							break;
						case 69:
							hitTarget = 69;
							hoverState = 1;
							break;
						case 70:
							hitTarget = 70;
							hoverState = 1;
							break;
						case 71:
							hitTarget = 71;
							hoverState = 1;
							break;
						default:
							hitTarget = -1;
							hoverState = 0;
							break;
					}
					break;
				}
				default:
					hoverState = 0;
					break;
			}

			if(hintIndex != hoverState) {
				if(hoverState == 1) {
					GameMidlet.setSelection(0, 9);
				} else {
					GameMidlet.setSelection(20, 9);
				}

				GameMidlet.setViewMode(hoverState);
			}
		}

		if (gameStage == 0) {
			int cursorX = aimX
					, cursorY = aimY;

			int found = 0;
			int localX = cursorX - offsetX2;
			int localY = cursorY - offsetY;

			// Only locked slots of kind 0 count in mode 0, checked from the highest slot down.
			for(int slot = 29; slot >= 0; --slot) {
				if(Board.slots[slot].id != -1 && Board.slots[slot].kind == 0 && Board.slots[slot].locked == 1 && localX >= Board.slots[slot].minX && localX <= Board.slots[slot].maxX && localY >= Board.slots[slot].minY && localY <= Board.slots[slot].maxY) {
					found = 1;
					break;
				}
			}

			// Switches to mode 1 only from the idle hover state 0.
			if(found != 0 && hintIndex == 0) {
				GameMidlet.setViewMode(1);
				GameMidlet.setSelection(0, 11);
			}

			if (GameMidlet.aimY > screenHeight - GameMidlet.cursorHeight - 1 - GameMidlet.bottomBarHeight && gameStage == 0) {
				GameMidlet.setViewMode(3);
			}

			if (220 < screenHeight && GameMidlet.aimY > 220 + mapHeight - cursorHeight - labelHeight) {
				GameMidlet.setViewMode(3);
			}
		}
        clampCursor();
	}

    private static void pollKeys() {
        int byDirs = 0, target = -1;

        // Snapshot of this frame's repeated-key bits; it is copied into cutsceneStep at the end so
        // the next frame can tell which keys are newly pressed.
        int keyz = cutsceneTimer = GameCanvas.repeatedKeys;

        if ((keyz & 0x8000) != 0 || (keyz & 8) != 0) {
            // Arriba
            target = 0;
            byDirs++;
        }

        if ((keyz & 0x10000) != 0 || (keyz & 0x200) != 0) {
            // Abajo
            target = 1;
            byDirs++;
        }

        if ((keyz & 0x2000) != 0 || (keyz & 0x20) != 0) {
            // Izquierda
            target = 2;
            byDirs++;
        }

        if ((keyz & 0x4000) != 0 || (keyz & 0x80) != 0) {
            // Derecha
            target = 3;
            byDirs++;
        }

        // With zero or one direction held, that direction (or -1) becomes the target directly;
        // with several held, the previous target is kept unless a new key appears.
        if (byDirs <= 1) {
            cutsceneTarget = target;
        } else {
            // Con varias direcciones pulsadas gana la recién pulsada
            if (cutsceneTimer != cutsceneStep) {
                keyz = cutsceneTimer;
                // Keys held both frames are masked out, e.g. holding left then adding up leaves
                // only the up bits here.
                int numDirBut = keyz & ~cutsceneStep;

                if ((numDirBut & 0x8000) != 0 || (numDirBut & 8) != 0) {
                    cutsceneTarget = 0;
                }

                if ((numDirBut & 0x10000) != 0 || (numDirBut & 0x200) != 0) {
                    cutsceneTarget = 1;
                }

                if ((numDirBut & 0x2000) != 0 || (numDirBut & 0x20) != 0) {
                    cutsceneTarget = 2;
                }

                if ((numDirBut & 0x4000) != 0 || (numDirBut & 0x80) != 0) {
                    cutsceneTarget = 3;
                }
            }
        }

		// Cleared before handling so that applyDirection can mark which axes moved this frame; the
		// resets after the switch rely on this.
		dirtyA = false;
		dirtyB = false;

		switch (screenMode) {
			case 0:
				if (gameStage == 3) {
					applyDirection(cutsceneTarget);
					if (dragging) {
						if (appVersion == 3) {
							// appVersion 3 uses the repeated-key bits, so holding fire keeps
							// pressing; releasing all fire keys resets the enemy timer to 300 and
							// unfreezes. Other versions react only to fresh presses.
							if ((GameCanvas.repeatedKeys & 0x20000) == 0 && (GameCanvas.repeatedKeys & 0x40) == 0 && (GameCanvas.repeatedKeys & 0x40000) == 0) {
								enemyTimeout = 300;
								enemyFrozen = 0;
							} else if (hintIndex == 1) {
								handlePointerPress(GameMidlet.aimX, GameMidlet.aimY);
							}
						} else {
							if (((GameCanvas.heldKeys & 0x20000) != 0 || (GameCanvas.heldKeys & 0x40) != 0 || (GameCanvas.heldKeys & 0x40000) != 0)
									&& hintIndex == 1) {
								handlePointerPress(GameMidlet.aimX, GameMidlet.aimY);
							}
						}
					}

					if ((GameCanvas.heldKeys & 0x80000) != 0 && dragging) {
						// cooldowns is indexed by appVersion, so appVersion must be between 0 and
						// 6 here.
						if (cooldowns[appVersion] == 2 && appVersion != 3) {
							GameMidlet.finishScreen();
						} else {
							GameMidlet.abortScreen();
						}

						GameMidlet.resetView();
					}

					break;
				}

				if (!transitionActive) {
					if ((GameCanvas.heldKeys & 0x800) != 0 || (GameCanvas.heldKeys & 0x1000) != 0) {
						Device.setVibrate(true);
					}

					if ((gameStage == 1 || gameStage == 0) && (GameCanvas.heldKeys & 0x40000) != 0) {
						// In modes 0 and 1, holding key 121 while this key is pressed switches
						// language and ends the frame early, which skips the axis resets and the
						// key baseline update.
						if (Device.hasItem(121) && hintIndex != 1) {
							GameMidlet.setLanguage(activeFont);
							return;
						}
					}

					if (gameStage != 1 || !isSupportVibration) {
						applyDirection(cutsceneTarget);

						// Fire keys trigger the hovered action. Actions that set transitionActive block
						// further input in mode 0 until the flag is cleared elsewhere.
						if ((GameCanvas.heldKeys & 0x20000) != 0 || (GameCanvas.heldKeys & 0x40) != 0) {
							switch (hintIndex) {
								case 2:
									moveOneStep();
									transitionActive = true;
									break;
								case 3:
									finishLevel();
									resetView();
									break;
								case 4:
									queueTurnLeft();
									transitionActive = true;
									break;
								case 5:
									queueTurnRight();
									transitionActive = true;
									break;
								case 6:
									if (gameStage == 1) {
										queueOppositeMove();
										transitionActive = true;
									}
									break;
								case 7:
								case 8:
								case 9:
								case 10:
									if (Board.handleCellTap(GameMidlet.aimX, GameMidlet.aimY)) {
										loadBackground();
									}
									transitionActive = true;
									break;
								case 14:
									Board.handleCellTap(GameMidlet.aimX, aimY);
									break;
							}
						}

						// The second set includes the extra 0x40000 key, so menu and turn actions
						// accept it while the hover actions above do not.
						if ((GameCanvas.heldKeys & 0x20000) != 0 || (GameCanvas.heldKeys & 0x40) != 0 || (GameCanvas.heldKeys & 0x40000) != 0) {
							switch (hintIndex) {
								case 1:
									GameMidlet.setScreenMode(1);
									break;
								case 12:
									updateTurn(true);
									break;
								case 13:
									updateTurn(false);
									break;
							}
						}
					}

					if ((GameCanvas.heldKeys & 0x80000) != 0) {
						openMainMenu();
					}
				}
				break;
			case 1:
				// The menu cycles through 0 to 2 with wraparound; left increases the index and
				// right decreases it.
				if ((GameCanvas.heldKeys & 0x2000) != 0 || (GameCanvas.heldKeys & 0x20) != 0) {
					// Izquierda
					achievementCount++;
					if (achievementCount > 2) {
						achievementCount = 0;
					}
					headerFrame = bgSprite2.frameAt(achievementCount);
				}

				if ((GameCanvas.heldKeys & 0x4000) != 0 || (GameCanvas.heldKeys & 0x80) != 0) {
					// Derecha
					achievementCount--;
					if (achievementCount < 0) {
						achievementCount = 2;
					}
					headerFrame = bgSprite2.frameAt(achievementCount);
				}

				if ((GameCanvas.heldKeys & 0x20000) != 0 || (GameCanvas.heldKeys & 0x40) != 0 || (GameCanvas.heldKeys & 0x40000) != 0) {
					switch (achievementCount) {
						case 0:
							GameMidlet.setScreenMode(0);
							if (Board.isHotspot(GameMidlet.aimX, GameMidlet.aimY)) {
								int cellId = Board.cellIdAt(GameMidlet.aimX, GameMidlet.aimY);
								if (bonusTimer == 1) {
									// The message index is (cellId - 145) / 7, e.g. cell 159 gives
									// entry 2. Hotspot cell ids must be at least 145.
									short item = GameData.altSingles[(cellId - 145) / 7];
									showMessage(stringTable[item]);
									Device.playSound();
								} else {
									short item = GameData.singles[(cellId - 145) / 7];
									showMessage(stringTable[item]);
									Device.playSound();
								}
							} else if (Board.isDisabledAt(GameMidlet.aimX, GameMidlet.aimY)) {
								showMessage(stringTable[447]);
								Device.playSound();

							} else {
								int cellId = Board.cellIdAt(GameMidlet.aimX, GameMidlet.aimY);

								if (!tryUnlockTile(5, cellId)) {
									if (bonusTimer == 1) {
										if (GameData.altLists[cellId].length > 1) {
											if (GameData.altPairs[cellId][0] != -1) {
												short item = GameData.altPairs[cellId][1];
												// When the pair's required item is collected, the
												// alternative message is shown, and break leaves the
												// switch, skipping the default message.
												if (collectedItems[item]) {
													short alt = GameData.altPairs[cellId][0];
													showMessage(stringTable[alt]);
													Device.playSound();
													break;
												}
											}

											// For cells with several entries, currentWorld is
											// 1-based, so it must be at least 1 and no more than
											// the list length.
											short item = GameData.altLists[cellId][currentWorld - 1];
											showMessage(stringTable[item]);
											Device.playSound();
										} else {
											if (GameData.altPairs[cellId][0] != -1) {
												short item = GameData.altPairs[cellId][1];
												if (collectedItems[item]) {
													short alt = GameData.altPairs[cellId][0];
													showMessage(stringTable[alt]);
													Device.playSound();
													break;
												}
											}

											short item = GameData.altLists[cellId][0];
											showMessage(stringTable[item]);
											Device.playSound();
										}
									} else {
										if (GameData.lists[cellId].length > 1) {
											if (GameData.pairs[cellId][0] != -1) {
												short item = GameData.pairs[cellId][1];
												if (collectedItems[item]) {
													short alt = GameData.pairs[cellId][0];
													showMessage(stringTable[alt]);
													Device.playSound();
													break;
												}
											}

											short item = GameData.lists[cellId][currentWorld - 1];
											showMessage(stringTable[item]);
											Device.playSound();
										} else {
											if (GameData.pairs[cellId][0] != -1) {
												short item = GameData.pairs[cellId][1];
												if (collectedItems[item]) {
													short alt = GameData.pairs[cellId][0];
													showMessage(stringTable[alt]);
													Device.playSound();
													break;
												}
											}

											short item = GameData.lists[cellId][0];
											showMessage(stringTable[item]);
											Device.playSound();
										}
									}
								}
							}
							break;
						case 1:
							GameMidlet.setScreenMode(0);
							if (Board.handleCellTap(GameMidlet.aimX, GameMidlet.aimY)) {
								if (Board.isDisabledAt(GameMidlet.aimX, GameMidlet.aimY) && getUnlockState(tileData[getNextY()][getNextX()]) == 1) {
									loadBackground();
									transitionActive = true;
									resetView();
								}
							}
							break;
						case 2:
							GameMidlet.setScreenMode(0);
							Device.setVibrate(true);
							break;
					}
				}

				if ((GameCanvas.heldKeys & 0x80000) != 0) {
					GameMidlet.setScreenMode(0);
				}
				break;
			case 2:
				handleInput();
				if (gameStage != 3) {
					if ((GameCanvas.heldKeys & 0x20000) != 0
							|| (GameCanvas.heldKeys & 0x40) != 0) {
						GameMidlet.setScreenMode(achievementIndex);
						if (Device.hasPendingSound()) {
							Device.setVibrate(true);
						}
					}

					// Help closes on its own once helpScroll reaches 5, unless exitCounter is 20.
					if (helpScroll == 5 && exitCounter != 20) {
						GameMidlet.setScreenMode(achievementIndex);
						if (Device.hasPendingSound()) {
							Device.setVibrate(true);
						}
					}
				}
				break;
		}

        // When no horizontal move happened this frame, the horizontal step falls back to 2 and its
        // repeat timer is cleared, so the next press starts slow again.
        if (!dirtyA) {
            bonusTimer2 = 2;
            pauseStartTime = 0L;
        }

        // Same reset for the vertical axis, kept separate so holding one axis keeps accelerating
        // while the other is idle.
        if (!dirtyB) {
            bonusIndex = 2;
            pauseTotalTime = 0L;
        }

        // Must run last: it stores this frame's keys as the baseline for the new-press detection
        // above.
        cutsceneStep = cutsceneTimer;
    }

}
