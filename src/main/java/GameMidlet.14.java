public final class GameMidlet extends GameBase {
	private static int frameCount;
	private static int frameCount2;
	private static int focusIndex2 = -1;
	private static int delayTimer2;
	private static FrameSet boardView;
	private static Sprite auraSprite;
	private static Sprite bounceAnimator;
	private static Sprite fourthSprite;
	private static FrameSet backgroundImage2;
	private static int cursorLimit;
	private static byte[] configData;
	private static boolean[] groupDone;
	private static boolean[] cellCleared;
	private static int ammoLeft;
	private static int[] counters = new int[3];
	private static int[] slotTargets = new int[3];
	private static int activeSlot;
	private static boolean isDialogOpen = false;
	private static boolean vibrateOn = false;
	private static int bottomMargin;
	private static int creditsIndex;
	private static int capeSpriteId;
	private static int barHeight;
	private static int barOffset;
	private static int highScore;
	private static Sprite backPainter;
	private static int auraSpriteId;
	private static boolean bossDefeated = false;
	private static boolean bossActive2 = false;
	private static boolean gameOver = false;
	private static boolean freezeActive = false;
	private static boolean hintShown = false;
	private static byte[][] tileData;
	private static int fontIndex;
	private static int hintX;
	private static int actionStep;
	private static int aimX;
	private static int aimY;
	private static int[] fireRates = { 10, 20, 35 };
	private static int[] groupThreshold = { 0, 2500, 5000 };
	private static int[][] damageBonusTable = { { 0, 0, 0 }, { 30, 30, 20 }, { 30, 15, 20 }, { 30, 20, 15 },
			{ 30, 20, 15 } };
	private static int[][] rewardTable = { { 0, 0, 0 }, { 1000, 1500, 1500 }, { 1000, 1500, 1500 }, { 1000, 1000, 1000 },
			{ 1000, 1000, 1000 } };
	private static int[][] armorTable = { { 0, 0, 0 }, { 20, 10, 0 }, { 50, 40, 30 }, { 80, 60, 50 }, { 100, 70, 60 } };
	private static int focusType = -1;
	private static Sprite[] unitSprites = new Sprite[16];
	private static int[] spriteTimers = new int[16];
	private static Sprite baseSprite;
	private static int assetsLoaded;
	private static boolean bonusActive = false;
	private static boolean hasTarget;
	private static int enemyX;
	private static int enemyY;
	private static int enemyOffsetX;
	private static int offsetY2;
	private static int activeCount;
	private static int flashTimer2;
	private static boolean isSelecting = false;
	private static int difficulty;
	private static int previousSlot;
	private static boolean boostActive = false;
	private static int goldAmount;
	private static int effectOffset;
	private static int activeUnit;
	private static int sceneTimer;
	private static int comboCount2 = 0;
	private static int comboTimer;
	private static int cursorX3;
	private static int cursorY2;
	private static int currentBranch = -1;
	private static boolean enemyKilled = false;
	private static int cooldownTime;
	private static int[] cooldowns = { 0, 0, 0, 0, 0, 0, 0 };
	private static int[] menuTextIds2 = { 416, 417, 418, 419, 420, 421, 422 };
	public static int appVersion = -1;
	private static FrameSet fontSheet;
	private static FrameSet buttonPanel;
	private static FrameSet bgSheet;
	private static FrameSet frameSheet;
	private static Sprite titleSprite;
	private static int dialFrame;
	private static Sprite loadSprite;
	private static int loadIndex;
	private static boolean dragging;
	public static boolean musicOn;
	private static int[] activeColumns = new int[animStepCounts.length];
	private static int animPhase2 = 0;
	private static int animX;
	private static int animY;
	private static int[] slotX = new int[3];
	private static int[] slotY = new int[3];
	private static int[] slotFrame = new int[3];
	private static int[] slotCols = new int[3];
	private static int[] slotFlips = new int[3];
	private static int[] slotHeight = new int[3];
	private static int[][] anchorX = new int[3][2];
	private static int[][] anchorY = new int[3][2];
	private static int selectedSlot;
	private static int comboStep = 0;
	private static int enemyReachedEnd = 0;
	private static int enemyLeaked = 0;
	private static int enemyFrozen = 0;
	private static int enemyTimeout = 300;
	private static int menuSelectedItem;
	private static int menuItemCount;
	private static int menuScrollTop;
	private static int menuScrollMax;
	private static int popupTimer;
	private static int rightButtonHeight;
	private static int dropX;
	private static int dropY;
	private static int backButtonWidth;
	private static int rect1Height;
	private static int handX;
	private static int dialogIndex2;
	private static int dialogCount;
	private static int rect4Height;
	private static int extraX;
	private static int extraY;
	private static boolean hasItem1 = false;
	public static boolean demoMode = false;
	public static boolean hasItem4 = false;
	private static boolean hasItem2 = false;
	private static boolean bossActive = false;
	private static boolean backPressed = false;
	private static boolean repeatBlocked = false;
	private static int bestKills;
	private static int bestTime2;
	private static int button2X;
	private static int[] costTable;
	private static FrameSet[] charSprites;
	private static String[] stringTable = null;
	public static int screenWidth;
	public static int screenHeight;
	private static int centerX;
	private static int centerY;

	/**
	 * Resolves one shot or trigger press for the active weapon slot. A boost left pending while no
	 * target is being selected is consumed first: its index is kept in pendingIndex and resumed is
	 * set, so this call neither spends ammo nor starts a new boost.
	 */
	private static void updateTurn(boolean fire) {
		int resumed = 0;
		int pendingIndex = -1;
		if (boostActive && !isSelecting) {
			pendingIndex = difficulty;
			difficulty = -1;
			isSelecting = false;
			boostActive = false;
			comboCount2 = 0;
			resumed = 1;
		}

		int squadT = activeSlot;
		// Nothing happens when the active slot has no shots left, unless a boost is still pending.
		if (slotTargets[squadT] != 0 || boostActive) {
			// Ammo and the slot counter are spent only on a fresh shot, not on a resumed or
			// boosted one.
			if (!boostActive && resumed == 0) {
				--slotTargets[activeSlot];
				if (counters[activeSlot] > 0) {
					--counters[activeSlot];
				}
			}

			switch (activeSlot) {
				case 0:
					bindKey(4, 1);
					break;
				case 1:
					bindKey(1, 1);
					break;
				case 2:
					bindKey(2, 1);
			}

			// For focusType 2 on slot 2, branches 1 and 2 cancel the shot. Ammo is still spent and
			// recoil still applies below.
			if (focusType == 2 && activeSlot == 2
					&& (currentBranch == 1 || currentBranch == 2)) {
				fire = false;
			}

			if (fire) {
				if (!isSelecting) {
					difficulty = findHitIndex(aimX, aimY);
				}

				if (difficulty > -1 && !isSelecting && resumed == 0) {
					// Positions past centerX are mirrored, e.g. 150 with centerX 120 and
					// screenWidth 240 becomes 90.
					goldAmount = enemyX + enemyOffsetX + getSpriteWidth(difficulty);
					// Mirror positions past the screen center
					if (goldAmount > centerX) {
						goldAmount = screenWidth - goldAmount;
					}
					effectOffset = goldAmount;

					// The boost timer starts at half the reward, e.g. rewardTable[1][1] = 1500
					// gives 750.
					comboTimer = rewardTable[focusType][difficulty] >> 1;
					boostActive = true;
					if (activeUnit != getAttackFrame()) {
						activeUnit = getCastFrame();
					}
				} else {
					if (resumed != 0) {
						cursorX3 = enemyX + enemyOffsetX + getSpriteWidth(pendingIndex);
						cursorY2 = enemyY + offsetY2 + getSpriteHeight(pendingIndex);
					} else {
						cursorX3 = aimX;
						cursorY2 = aimY;
					}

					int power = fireRates[activeSlot];
					if (focusType == 3 && activeUnit == 3) {
						power /= 2;
					}

					// A second shot while a target is being selected lands with a bonus given in
					// tenths, e.g. power 20 with bonus 30 gives 60. difficulty is reset to -1 so
					// the bonus applies only once.
					if (isSelecting && difficulty > -1) {
						delayTimer2 = 200;
						isSelecting = false;
						boostActive = false;
						comboCount2 = 0;
						hasTarget = true;
						power = power * damageBonusTable[focusType][difficulty] / 10;
						previousSlot = difficulty;
						difficulty = -1;
					}

					// Armor is a percentage cut with integer truncation, e.g. power 35 against
					// armor 30 gives 35*70/100 = 24.
					int damage = power * (100 - armorTable[focusType][activeSlot]) / 100;
					activeCount -= damage;
					// At zero or below the unit switches to its attack frame and the bonus is set.
					// For focusType 2 the branch also resets to 0 and the background is reloaded.
					if (activeCount <= 0) {
						activeUnit = getAttackFrame();
						spriteTimers[activeUnit] = unitSprites[activeUnit].frameAt(0);
						sceneTimer = 3000;
						if (focusType == 2) {
							currentBranch = 0;
							loadBackground();
						}

						assetsLoaded = baseSprite.frameAt(0);
						bonusActive = true;
					} else {
						assetsLoaded = baseSprite.frameAt(0);
						bonusActive = true;
						// The guard animation plays only when this focusType defines one (not -1),
						// and never interrupts the idle, hit or attack frames.
						if (getGuardFrame() != -1 && activeUnit != getIdleFrame()
								&& activeUnit != getHitFrame()
								&& activeUnit != getAttackFrame()) {
							activeUnit = getGuardFrame();
							spriteTimers[activeUnit] = unitSprites[activeUnit].frameAt(0);
						}
					}
				}
			}

			// Heavier weapons kick the aim upwards and randomly sideways
			if (activeSlot != 0) {
				int jitterX = randomInRange(5, 10);
				int jitterY = -randomInRange(15, 25);
				if (nextRandomBit() == 1) {
					jitterX = -jitterX;
				}

				aimX += jitterX;
				aimY += jitterY;
				clampCursor();
				handleTouch();
			}

			chooseActiveGroup();
			// cooldownTime is set once, when the slot first runs dry, from groupThreshold (0, 2500
			// or 5000).
			if (!enemyKilled && slotTargets[activeSlot] == 0) {
				enemyKilled = true;
				cooldownTime = groupThreshold[activeSlot];
			}

		}
	}

	/**
	 * Switches slots only when the current one has neither shots nor counter left. Slot 2 is tried
	 * first, then slot 1, each only if its key is held and it still has something. Otherwise it
	 * falls back to slot 0, even if slot 0 is empty.
	 */
	private static void chooseActiveGroup() {
		if (slotTargets[activeSlot] == 0 && counters[activeSlot] == 0) {
			if (Device.hasItem(120)) {
				if (counters[2] > 0 || slotTargets[2] > 0) {
					activeSlot = 2;
					return;
				}
			}

			if (Device.hasItem(111)) {
				if (counters[1] > 0 || slotTargets[1] > 0) {
					activeSlot = 1;
					return;
				}
			}

			activeSlot = 0;
		}
	}

	/**
	 * The frame getters below map focusType, and for some types currentBranch, to an animation
	 * index. They return -1 when that type or branch has no such frame, and callers test for -1.
	 */
	private static int getShootFrame() {
		int frame = -1;
		switch (focusType) {
			case 1:
				frame = 4;
				break;
			case 2:
				frame = 10;
				break;
			case 3:
				frame = 6;
				break;
			case 4:
				frame = 16;
		}
		return frame;
	}

	private static int getIdleFrame() {
		int frame = -1;
		switch (focusType) {
			case 1:
				frame = 1;
				break;
			case 2:
				frame = 7;
				break;
			case 3:
				frame = 1;
				break;
			case 4:
				switch (currentBranch) {
					case 0:
						frame = 5;
						break;
					case 1:
						frame = 1;
						break;
					case 2:
						frame = 9;
						break;
					case 3:
						frame = 13;
				}
		}
		return frame;
	}

	/**
	 * For focusType 4 this gives the same frames as getIdleFrame, so a hit and an idle state
	 * cannot be told apart by frame.
	 */
	private static int getHitFrame() {
		int id = -1;
		switch (focusType) {
			case 3:
				id = 2;
				break;
			case 4:
				switch (currentBranch) {
					case 0:
						id = 5;
						break;
					case 1:
						id = 1;
						break;
					case 2:
						id = 9;
						break;
					case 3:
						id = 13;
				}
		}
		return id;
	}

	/**
	 * Only focusType 3 yields 5. The case falls through to the shared return, and every other type
	 * gets -1.
	 */
	private static int getDeathFrame() {
		int frame = -1;
		switch (focusType) {
			case 3:
				frame = 5;
			default:
				return frame;
		}
	}

	/**
	 * Only focusType 3 yields 3; every other type gets -1.
	 */
	private static int getSpawnFrame() {
		int frame = -1;
		switch (focusType) {
			case 3:
				frame = 3;
			default:
				return frame;
		}
	}

	private static int getGuardFrame() {
		int id = -1;
		switch (focusType) {
			case 2:
				switch (currentBranch) {
					case 0:
						id = 4;
						break;
					case 1:
						id = 5;
						break;
					case 2:
						id = 6;
						break;
					case 3:
						id = 4;
				}
		}
		return id;
	}

	private static int getWalkFrame() {
		int id = -1;
		switch (focusType) {
			case 1:
				id = 2;
				break;
			case 2:
				id = 8;
				break;
			case 3:
				id = 1;
				break;
			case 4:
				switch (currentBranch) {
					case 0:
						id = 7;
						break;
					case 1:
						id = 3;
						break;
					case 2:
						id = 11;
						break;
					case 3:
						id = 15;
				}
		}
		return id;
	}

	private static int getAttackFrame() {
		int frame = -1;
		switch (focusType) {
			case 1:
				frame = 3;
				break;
			case 2:
				frame = 9;
				break;
			case 3:
				frame = 4;
				break;
			case 4:
				switch (currentBranch) {
					case 0:
						frame = 6;
						break;
					case 1:
						frame = 2;
						break;
					case 2:
						frame = 10;
						break;
					case 3:
						frame = 14;
				}
		}
		return frame;
	}

	private static int getCastFrame() {
		int frame = -1;
		switch (focusType) {
			case 1:
				frame = 0;
				break;
			case 2:
				switch (currentBranch) {
					case 0:
						frame = 0;
						break;
					case 1:
						frame = 1;
						break;
					case 2:
						frame = 2;
						break;
					case 3:
						frame = 3;
				}
				break;
			case 3:
				frame = 0;
				break;
			case 4:
				switch (currentBranch) {
					case 0:
						frame = 4;
						break;
					case 1:
						frame = 0;
						break;
					case 2:
						frame = 8;
						break;
					case 3:
						frame = 12;
				}
		}

		return frame;
	}

	/**
	 * The timer can go below zero, because frameDelta is subtracted whole. The red fill is drawn
	 * only while it is still positive.
	 */
	private static void flashScreen() {
		if (flashTimer2 > 0) {
			GameCanvas.graphics.setColor(11141120);
			GameCanvas.graphics.fillRect(0, 0, screenWidth, screenHeight);
			flashTimer2 -= frameDelta;
		}

	}

	/**
	 * Entry 0 of menuTextIds2 is the title, and appVersion picks the message, so appVersion must
	 * be within 0..6.
	 */
	private static void showStartDialog() {
		musicOn = true;
		int textId = menuTextIds2[0];
		String title = stringTable[textId];
		textId = menuTextIds2[appVersion];
		String message = stringTable[textId];
		showTextPanel(title, message, 15);
		setScreenMode(2);
	}

	/**
	 * Places two anchor points inside a slot's rectangle. slotHeight serves as its width and
	 * slotFlips as its height, with anchors set 10 pixels in from an edge. Slot 2 puts both
	 * anchors along one edge; the other slots put them on two adjacent edges. slotFrame picks the
	 * edge, and values outside 0..3 leave the anchors unchanged.
	 */
	private static void layoutSlotAnchors(int slot) {
		if (slot == 2) {
			switch (slotFrame[slot]) {
				case 0:
					anchorX[slot][0] = slotX[slot] + (slotHeight[slot] >> 2);
					anchorY[slot][0] = slotY[slot] + 10;
					anchorX[slot][1] = slotX[slot] + (slotHeight[slot] >> 1) + (slotHeight[slot] >> 2);
					anchorY[slot][1] = slotY[slot] + 10;
					return;
				case 1:
					anchorX[slot][0] = slotX[slot] + 10;
					anchorY[slot][0] = slotY[slot] + (slotFlips[slot] >> 2);
					anchorX[slot][1] = slotX[slot] + 10;
					anchorY[slot][1] = slotY[slot] + (slotFlips[slot] >> 1) + (slotFlips[slot] >> 2);
					return;
				case 2:
					anchorX[slot][0] = slotX[slot] + (slotHeight[slot] >> 2);
					anchorY[slot][0] = slotY[slot] + slotFlips[slot] - 10;
					anchorX[slot][1] = slotX[slot] + (slotHeight[slot] >> 1) + (slotHeight[slot] >> 2);
					anchorY[slot][1] = slotY[slot] + slotFlips[slot] - 10;
					break;
				case 3:
					anchorX[slot][0] = slotX[slot] + slotHeight[slot] - 10;
					anchorY[slot][0] = slotY[slot] + (slotFlips[slot] >> 2);
					anchorX[slot][1] = slotX[slot] + slotHeight[slot] - 10;
					anchorY[slot][1] = slotY[slot] + (slotFlips[slot] >> 1) + (slotFlips[slot] >> 2);
					return;
				default:
					return;
			}
		} else {
			switch (slotFrame[slot]) {
				case 0:
					anchorX[slot][0] = slotX[slot] + 10;
					anchorY[slot][0] = slotY[slot] + (slotFlips[slot] >> 1);
					anchorX[slot][1] = slotX[slot] + (slotHeight[slot] >> 1);
					anchorY[slot][1] = slotY[slot] + slotFlips[slot] - 10;
					return;
				case 1:
					anchorX[slot][0] = slotX[slot] + (slotHeight[slot] >> 1);
					anchorY[slot][0] = slotY[slot] + slotFlips[slot] - 10;
					anchorX[slot][1] = slotX[slot] + slotHeight[slot] - 10;
					anchorY[slot][1] = slotY[slot] + (slotFlips[slot] >> 1);
					return;
				case 2:
					anchorX[slot][0] = slotX[slot] + slotHeight[slot] - 10;
					anchorY[slot][0] = slotY[slot] + (slotFlips[slot] >> 1);
					anchorX[slot][1] = slotX[slot] + (slotHeight[slot] >> 1);
					anchorY[slot][1] = slotY[slot] + 10;
					break;
				case 3:
					anchorX[slot][0] = slotX[slot] + (slotHeight[slot] >> 1);
					anchorY[slot][0] = slotY[slot] + 10;
					anchorX[slot][1] = slotX[slot] + 10;
					anchorY[slot][1] = slotY[slot] + (slotFlips[slot] >> 1);
					return;
				default:
					return;
			}
		}
	}

	/**
	 * Both buttons share one row. Height comes from frame 1 and width from frame 0, with inclusive
	 * bounds. Returns 0 when neither button is hit.
	 */
	private static int hitTestButtons(int x, int y) {
		if (y >= bestTime2 && y <= bestTime2 + buttonPanel.getFrameHeight(1)) {
			if (x >= bestKills && x <= bestKills + buttonPanel.getFrameWidth(0)) {
				return 1;
			}

			if (x >= button2X && x <= button2X + buttonPanel.getFrameWidth(0)) {
				return 2;
			}
		}

		return 0;
	}

	/**
	 * Bounds are exclusive and the first matching region wins. Unlike hitTestButtons, a miss
	 * returns -1.
	 */
	private static int hitTestRegions(int x, int y) {
		if (x > handX && x < handX + backButtonWidth && y > dialogIndex2 && y < dialogIndex2 + rect1Height) {
			return 1;
		} else if (x > dropX && x < dropX + popupTimer && y > dropY && y < dropY + rightButtonHeight) {
			return 2;
		} else if (x > menuScrollTop && x < menuScrollTop + menuSelectedItem && y > menuScrollMax && y < menuScrollMax + menuItemCount) {
			return 3;
		} else {
			return x > extraX && x < extraX + dialogCount && y > extraY && y < extraY + rect4Height ? 4 : -1;
		}
	}

	/**
	 * Later layers overwrite earlier matches, so a slot in layer 2 beats one in layers 0 or 1.
	 * Returns -1 when nothing is hit.
	 */
	private static int findSlotAt(int x, int y) {
		int found = -1;

		// Walk the layers from bottom to top so the topmost slot wins
		for (int layer = 0; layer <= 2; ++layer) {
			for (int slot = 0; slot <= 2; ++slot) {
				if (slotCols[slot] == layer && x >= slotX[slot]
						&& x <= slotX[slot] + slotHeight[slot] && y >= slotY[slot]
						&& y <= slotY[slot] + slotFlips[slot]) {
					found = slot;
				}
			}
		}

		return found;
	}

	// Maps a touch on the 3x4 key grid to 1..9, with 10, 0 and 11 on the bottom row
	private static int touchToCell(int x, int y) {
		int column = -1;
		int row = -1;
		int cell = -1;
		int dx = x - animX - 18;
		int dy = y - animY - 14;
		if (dx > 0 && dx < 16) {
			column = 0;
		} else if (dx > 23 && dx < 39) {
			column = 1;
		} else if (dx > 46 && dx < 62) {
			column = 2;
		}

		if (dy > 0 && dy < 16) {
			row = 0;
		} else if (dy > 23 && dy < 39) {
			row = 1;
		} else if (dy > 46 && dy < 62) {
			row = 2;
		} else if (dy > 69 && dy < 85) {
			row = 3;
		}

		if (row == 3) {
			switch (column) {
				case 0:
					cell = 10;
					break;
				case 1:
					cell = 0;
					break;
				case 2:
					cell = 11;
			}
		} else if (row > -1 && column > -1) {
			cell = row * 3 + column + 1;
		}

		return cell;
	}

	private static void handlePointerPress(int x, int y) {
		int i;
		switch (appVersion) {
			case 1:
				// Each press records one cell until activeColumns is full. Later presses are
				// ignored, and a -1 from a gap is stored as is.
				if (animPhase2 < activeColumns.length) {
					activeColumns[animPhase2] = touchToCell(x, y);
					++animPhase2;
					return;
				}
				break;
			case 2:
				// The touched slot moves to the top layer 2 and the layers of the others drop by
				// one. This happens only when it was not already on top, so layers stay distinct.
				if (selectedSlot == -1) {
					selectedSlot = findSlotAt(x, y);
					if (slotCols[selectedSlot] < 2) {
						for (i = 0; i <= 2; ++i) {
							if (slotCols[i] > 0) {
								--slotCols[i];
							}
						}
					}

					slotCols[selectedSlot] = 2;
					dragging = false;
					setBusy(true);
					setSelection(3, 7);
					aimX = centerX;
					aimY = centerY;
					return;
				}
				break;
			case 3:
				// Presses are ignored while enemyFrozen is still counting. Each accepted press
				// shortens the next lockout by 50, down to a minimum of 50.
				if (enemyFrozen <= 0) {
					enemyTimeout -= 50;
					if (enemyTimeout < 50) {
						enemyTimeout = 50;
					}

					enemyFrozen = enemyTimeout;
					if (hitTestButtons(x, y) == 1) {
						// Button 1 steps the dial back and any other touch steps it forward.
						// enemyReachedEnd wraps within 0..11, carrying 3 into enemyLeaked.
						--enemyReachedEnd;
						if (enemyReachedEnd < 0) {
							enemyReachedEnd = 11;
							enemyLeaked -= 3;
							if (enemyLeaked < 0) {
								enemyLeaked = 33;
							}
						}

						// For example, enemyLeaked 6 and enemyReachedEnd 7 give 6 + 7/3 = 8.
						// Values above 35 wrap to 0.
						comboStep = enemyLeaked + enemyReachedEnd / 3;
						if (comboStep > 35) {
							comboStep = 0;
						}

						loadIndex = loadSprite.frameAt(enemyReachedEnd);
						dialFrame = titleSprite.frameAt(comboStep);
					} else {
						++enemyReachedEnd;
						if (enemyReachedEnd > 11) {
							enemyReachedEnd = 0;
							enemyLeaked += 3;
							if (enemyLeaked > 35) {
								enemyLeaked = 0;
							}
						}

						comboStep = enemyLeaked + enemyReachedEnd / 3;
						if (comboStep > 35) {
							comboStep = 0;
						}

						loadIndex = loadSprite.frameAt(enemyReachedEnd);
						dialFrame = titleSprite.frameAt(comboStep);
					}
				}
				return;
			case 4:
				dragging = false;
				setBusy(false);
				setSelection(5, 14);
				break;
			default:
		}
	}

	private static void releaseSprites() {
		fontSheet = null;
		buttonPanel = null;
		bgSheet = null;
		frameSheet = null;
		// Sprite 3 is released only when its cost entry is 3, and it is then marked -1 so it is
		// not released twice.
		if (costTable[3] == 3) {
			charSprites[3] = null;
			costTable[3] = -1;
		}

	}

	private static void finishScreen() {
		// A cooldown of 2 marks a finished screen and 3 an aborted one. appVersion is used as an
		// index here and by tryUnlockTile, so it is reset to 0 only at the end.
		cooldowns[appVersion] = 2;
		switch (appVersion) {
			case 2:
				changeSubState(0);
				backPressed = true;
				break;
			case 3:
				changeSubState(2);
				break;
			case 4:
				rebindPendingKey();
				changeSubState(0);
				break;
			case 5:
				changeSubState(2);
				break;
			case 6:
				resetOverlays();
				repeatBlocked = true;
				changeSubState(2);
				break;
			default:
				changeSubState(2);
				bossActive = true;
		}

		handleTouch();
		tryUnlockTile(8, appVersion);
		appVersion = 0;
	}

	private static void abortScreen() {
		cooldowns[appVersion] = 3;
		switch (appVersion) {
			case 2:
				changeSubState(0);
				break;
			case 4:
				if (ammoLeft > 0) {
					changeSubState(0);
					rebindPendingKey();
					break;
				}
				// With no ammo left this returns early. That skips tryUnlockTile and leaves
				// appVersion unchanged, while resetGame takes over.
				resetGame();
				return;
			case 5:
				changeSubState(2);
				break;
			case 6:
				// Each owned item is granted again on abort before the overlays are cleared.
				if (demoMode) {
					Device.addItem(71);
				}

				if (hasItem4) {
					Device.addItem(68);
				}

				if (hasItem2) {
					Device.addItem(70);
				}

				if (hasItem1) {
					Device.addItem(69);
				}

				resetOverlays();
				changeSubState(2);
				break;
			default:
				changeSubState(2);
		}

		tryUnlockTile(15, appVersion);
		appVersion = 0;
	}

	// Clears the puzzle-6 placements: no item 68..71 on a target, no drop pending.
	private static void resetOverlays() {
		hasItem1 = hasItem2 = hasItem4 = demoMode = false;
		item1Slot = item2Slot = item3Slot = item4Slot = -1;
		isStep1Done = isStep2Done = isStep3Done = isStep4Done = false;
		isSlot68Hit = isSlot69Hit = isSlot70Hit = isSlot71Hit = false;
		keyEvent = -2;
		hitTarget = -1;
	}
}
