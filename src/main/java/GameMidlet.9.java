public final class GameMidlet extends GameBase {
    private static int levelIndex;
    private static Sprite titleSprite;
    private static int layoutIndex;
    private static FrameSet titleImage;
    private static FrameSet menuImage;
    private static int elapsedTimer;
    private static int timerLimit = 4000;
    private static boolean[] levelFlags;
    private static boolean[] tileFlags;
    private static int selectionIndex;
    private static int fontIndex;
    private static int activeFont;
    private static int paintColor;
    private static int currentTile = -1;
    private static int facing = -1;
    private static int lastSelection = -1;
    private static int lastRow = -1;
    private static int cursorCol = -1;
    private static int cursorRow = -1;
    private static boolean isDialogOpen = false;
    private static boolean submenuOpened = false;
    private static boolean popupOpened = false;
    private static int menuArrowTarget = -1;
    private static int hoverCol = -1;
    private static int hoverRow = -1;
    private static FrameSet bottomLayer;
    private static Sprite bottomSprite;
    private static int bottomAnim;
    private static Sprite bodySprite;
    private static int bodySpriteId;
    private static FrameSet bodyImage;
    private static Sprite leftSprite;
    private static int leftAnim;
    private static Sprite armSprite;
    private static int armSpriteId;
    private static FrameSet gearImage;
    private static Sprite gearSprite;
    private static int gearSpriteId;
    private static Sprite helpPainter;
    private static int bottomMargin;
    private static FrameSet helpLayer;
    private static Sprite endingPainter;
    private static int barWidth;
    private static Sprite creditsPainter;
    private static int creditsIndex;
    private static FrameSet creditsLayer;
    private static Sprite helmSprite;
    private static int helmFrame;
    private static Sprite capeSprite;
    private static int capeSpriteId;
    private static FrameSet beltImage;
    private static Sprite beltSprite;
    private static int beltFrame;
    private static Sprite bootSprite;
    private static int barOffset;
    private static FrameSet farLayer;
    private static Sprite farSprite;
    private static int farFrame;
    private static Sprite auraSprite;
    private static int auraSpriteId;
    private static boolean fireReady = false;
    private static boolean bossDefeated = false;
    private static boolean bossActive2 = false;
    private static boolean gameOver = false;
    private static boolean freezeActive = false;
    private static boolean sideLeft1Shown = false;
    private static boolean freezeReady = false;
    private static boolean blindReady = false;
    private static boolean isEndingShown = false;
    private static boolean isMapShown = false;
    private static boolean isInventoryShown = false;
    private static boolean canMoveForward = true;
    private static byte[][] tileData;
    private static int scrollDirection;
    private static int textAlignment;
    private static boolean actionPending = false;
    private static int backgroundIndex;
    private static int offsetX2;
    private static int offsetY;
    private static int exitCode;
    private static int helpScroll;
    public static int screenWidth;
    public static int screenHeight;

    // A neighbouring tile is walkable when its value is 26 or more.
    private static void checkCanMove() {
        canMoveForward = false;
        // A step is refused when the current tile's BRIDGE_CAR entry for this facing is 98, 161,
        // 203, 154 or -2. Facing 3 tests every value except -2, and facing 1 tests none of them.
        switch(facing) {
        case 0:
            if(cursorCol - 1 >= 0 && tileData[cursorRow][cursorCol - 1] >= 26 && (BRIDGE_CAR[tileData[cursorRow][cursorCol] - 26][facing] != 98 && BRIDGE_CAR[tileData[cursorRow][cursorCol] - 26][facing] != 161 && BRIDGE_CAR[tileData[cursorRow][cursorCol] - 26][facing] != 203 && BRIDGE_CAR[tileData[cursorRow][cursorCol] - 26][facing] != 154 && BRIDGE_CAR[tileData[cursorRow][cursorCol] - 26][facing] != -2))
                canMoveForward = true;
            break;
        case 1:
            if(cursorRow - 1 >= 0 && tileData[cursorRow - 1][cursorCol] >= 26)
                canMoveForward = true;
            break;
        case 2:
            if(cursorCol + 1 < scrollDirection && tileData[cursorRow][cursorCol + 1] >= 26 && (BRIDGE_CAR[tileData[cursorRow][cursorCol] - 26][facing] != 98 && BRIDGE_CAR[tileData[cursorRow][cursorCol] - 26][facing] != 161 && BRIDGE_CAR[tileData[cursorRow][cursorCol] - 26][facing] != 203 && BRIDGE_CAR[tileData[cursorRow][cursorCol] - 26][facing] != 154 && BRIDGE_CAR[tileData[cursorRow][cursorCol] - 26][facing] != -2))
                canMoveForward = true;
            break;
        case 3:
            if(cursorRow + 1 < textAlignment && tileData[cursorRow + 1][cursorCol] >= 26 && (BRIDGE_CAR[tileData[cursorRow][cursorCol] - 26][facing] != 98 && BRIDGE_CAR[tileData[cursorRow][cursorCol] - 26][facing] != 161 && BRIDGE_CAR[tileData[cursorRow][cursorCol] - 26][facing] != 203 && BRIDGE_CAR[tileData[cursorRow][cursorCol] - 26][facing] != 154))
                canMoveForward = true;
            break;
        }
    }

    public static int getCurrentTile() {
        return currentTile;
    }

    /**
     * Column of the tile ahead. There is no bounds check, so at an edge the result can be -1 or
     * equal to the column count.
     */
    public static int getNextX() {
        int cursorCol1 = cursorCol;
        switch(facing) {
        case 0:
            cursorCol1 = cursorCol - 1;
            break;
        case 2:
            cursorCol1 = cursorCol + 1;
            break;
        }
        return cursorCol1;
    }

    /**
     * Row of the tile ahead. Like getNextX, it can fall outside the grid at an edge.
     */
    public static int getNextY() {
        int cursorRow1 = cursorRow;
        switch(facing) {
        case 1:
            cursorRow1 = cursorRow - 1;
            break;
        case 3:
            cursorRow1 = cursorRow + 1;
            break;
        }
        return cursorRow1;
    }

    /**
     * Queues a single step forward. Sideways steps go ahead only when the BRIDGE_CAR entry for this
     * facing is exactly -1. Up and down steps check only the grid bounds. Nothing is queued when
     * the target stays on the same tile or is not walkable.
     */
    private static void moveOneStep() {
        int j = cursorCol;
        int i = cursorRow;
        switch(facing) {
        case 0:
            if(cursorCol - 1 >= 0 && BRIDGE_CAR[tileData[cursorRow][cursorCol] - 26][facing] == -1) {
                j = cursorCol - 1;
            }
            break;
        case 1:
            if(cursorRow - 1 >= 0) {
                i = cursorRow - 1;
            }
            break;
        case 2:
            if(cursorCol + 1 < scrollDirection && BRIDGE_CAR[tileData[cursorRow][cursorCol] - 26][facing] == -1) {
                j = cursorCol + 1;
            }
            break;
        case 3:
            if(cursorRow + 1 < textAlignment) {
                i = cursorRow + 1;
            }
            break;
        }
        // The step is queued, not taken: lastSelection and lastRow hold the target tile and the
        // facing until updateGameState sees isDialogOpen.
        if((j != cursorCol || i != cursorRow) && tileData[i][j] >= 26) {
            lastSelection = tileData[i][j];
            lastRow = facing;
            isDialogOpen = true;
            loadBackground();
        }
    }

    public static void queueCurrentAction() {
        lastSelection = currentTile;
        lastRow = facing;
        isDialogOpen = true;
        loadBackground();
    }

    /**
     * Turns about by adding 2 and wrapping. For example, facing 3 gives 5, which wraps to 1.
     */
    private static void queueOppositeMove() {
        int i;
        i = facing + 2;
        if(i > 3) {
            i -= 4;
        }
        lastSelection = currentTile;
        lastRow = i;
        isDialogOpen = true;
        loadBackground();
    }

    /**
     * Turns one step down, wrapping 0 to 3. The tile stays the same and only the facing changes.
     */
    private static void queueTurnLeft() {
        int i;
        i = (facing - 1);
        if(i < 0)
            i = 3;
        lastSelection = currentTile;
        lastRow = i;
        isDialogOpen = true;
        loadBackground();
    }

    /**
     * Turns one step up, wrapping 3 to 0.
     */
    private static void queueTurnRight() {
        int i;
        i = facing + 1;
        if(i > 3)
            i = 0;
        lastSelection = currentTile;
        lastRow = i;
        isDialogOpen = true;
        loadBackground();
    }

    /**
     * Draws the corridor view from up to three tiles ahead. Flags are set for the side walls and
     * openings at each depth, then drawn from back to front, then all cleared. Clearing at the end
     * is what lets the next call start with every flag false.
     */
    private static void drawNeighbourHints() {
        // These two start true and nothing below clears them, so the sprites at manualCharPosition
        // entries 10 and 11 are drawn on every call.
        bossActive2 = true;
        gameOver = true;
        switch(facing) {
        case 0:
            if(cursorRow + 1 >= textAlignment || tileData[cursorRow + 1][cursorCol] < 26) {
                bossActive2 = true;
            } else {
                fireReady = true;
            }
            if(cursorRow - 1 >= 0 && tileData[cursorRow - 1][cursorCol] >= 26) {
                bossDefeated = true;
            } else {
                gameOver = true;
            }
            if(cursorCol - 1 >= 0 && tileData[cursorRow][cursorCol - 1] >= 26 && BRIDGE_CAR[tileData[cursorRow][cursorCol] - 26][facing] == -1) {
                if(cursorRow + 1 >= textAlignment || tileData[cursorRow + 1][cursorCol - 1] < 26) {
                    bossActive2 = true;
                } else {
                    sideLeft1Shown = true;
                }
                if(cursorRow - 1 >= 0 && tileData[cursorRow - 1][cursorCol - 1] >= 26) {
                    freezeReady = true;
                } else {
                    gameOver = true;
                }
                if(cursorCol - 2 >= 0 && tileData[cursorRow][cursorCol - 2] >= 26 && BRIDGE_CAR[tileData[cursorRow][cursorCol - 1] - 26][facing] == -1) {
                    if(cursorCol - 2 >= 0) {
                        if(cursorRow + 1 >= textAlignment || tileData[cursorRow + 1][cursorCol - 2] < 26) {
                            bossActive2 = true;
                        } else {
                            isEndingShown = true;
                        }
                        if(cursorRow - 1 >= 0 && tileData[cursorRow - 1][cursorCol - 2] >= 26) {
                            isMapShown = true;
                        } else {
                            gameOver = true;
                        }
                        if(cursorCol - 3 < 0 || tileData[cursorRow][cursorCol - 3] < 26) {
                            isInventoryShown = true;
                        }
                    }
                } else {
                    blindReady = true;
                }
            } else {
                freezeActive = true;
            }
            break;

        case 1:
            // When facing up or down, the left-side checks use BRIDGE_CAR column 0, whatever the
            // facing.
            if(cursorCol - 1 >= 0 && tileData[cursorRow][cursorCol - 1] >= 26 && BRIDGE_CAR[tileData[cursorRow][cursorCol] - 26][0] == -1) {
                fireReady = true;
            } else {
                bossActive2 = true;
            }
            if(cursorCol + 1 >= scrollDirection || tileData[cursorRow][cursorCol + 1] < 26) {
                gameOver = true;
            } else {
                bossDefeated = true;
            }
            if(cursorRow - 1 >= 0 && tileData[cursorRow - 1][cursorCol] >= 26) {
                if(cursorCol - 1 >= 0 && tileData[cursorRow - 1][cursorCol - 1] >= 26 && BRIDGE_CAR[tileData[cursorRow - 1][cursorCol] - 26][0] == -1) {
                    sideLeft1Shown = true;
                } else {
                    bossActive2 = true;
                }
                if(cursorCol + 1 >= scrollDirection || tileData[cursorRow - 1][cursorCol + 1] < 26) {
                    gameOver = true;
                } else {
                    freezeReady = true;
                }
                if(cursorRow - 2 >= 0 && tileData[cursorRow - 2][cursorCol] >= 26) {
                    if(cursorRow - 2 >= 0) {
                        if(cursorCol - 1 >= 0 && tileData[cursorRow - 2][cursorCol - 1] >= 26 && BRIDGE_CAR[tileData[cursorRow - 2][cursorCol] - 26][0] == -1) {
                            isEndingShown = true;
                        } else {
                            bossActive2 = true;
                        }
                        if(cursorCol + 1 >= scrollDirection || tileData[cursorRow - 2][cursorCol + 1] < 26) {
                            gameOver = true;
                        } else {
                            isMapShown = true;
                        }
                        if(cursorRow - 3 < 0 || tileData[cursorRow - 3][cursorCol] < 26) {
                            isInventoryShown = true;
                        }
                    }
                } else {
                    blindReady = true;
                }
            } else {
                freezeActive = true;
            }
            break;
        case 2:
            if(cursorRow - 1 >= 0 && tileData[cursorRow - 1][cursorCol] >= 26) {
                fireReady = true;
            } else {
                bossActive2 = true;
            }
            if(cursorRow + 1 >= textAlignment || tileData[cursorRow + 1][cursorCol] < 26) {
                gameOver = true;
            } else {
                bossDefeated = true;
            }
            // This branch exits with break instead of nesting, but it keeps the same rule as the
            // other facings: no path ahead means freezeActive, and the deeper tiles are never
            // checked.
            if(cursorCol + 1 >= scrollDirection || tileData[cursorRow][cursorCol + 1] < 26 || BRIDGE_CAR[tileData[cursorRow][cursorCol] - 26][facing] != -1) {
                freezeActive = true;
                break;
            }
            if(cursorRow - 1 >= 0 && tileData[cursorRow - 1][cursorCol + 1] >= 26) {
                sideLeft1Shown = true;
            } else {
                bossActive2 = true;
            }
            if(cursorRow + 1 >= textAlignment || tileData[cursorRow + 1][cursorCol + 1] < 26) {
                gameOver = true;
            } else {
                freezeReady = true;
            }
            // Column cursorCol+2 is checked to be in range before the BRIDGE_CAR lookup, which
            // reads only the in-range tile cursorCol+1.
            if(cursorCol + 2 >= scrollDirection || tileData[cursorRow][cursorCol + 2] < 26 || BRIDGE_CAR[tileData[cursorRow][cursorCol + 1] - 26][facing] != -1) {
                blindReady = true;
                break;
            }
            if(cursorCol + 2 < scrollDirection) {
                if(cursorRow - 1 >= 0 && tileData[cursorRow - 1][cursorCol + 2] >= 26) {
                    isEndingShown = true;
                } else {
                    bossActive2 = true;
                }
                if(cursorRow + 1 >= textAlignment || tileData[cursorRow + 1][cursorCol + 2] < 26) {
                    gameOver = true;
                } else {
                    isMapShown = true;
                }
                if(cursorCol + 3 >= scrollDirection || tileData[cursorRow][cursorCol + 3] < 26) {
                    isInventoryShown = true;
                    break;
                }
            }
            break;

        case 3:
            if(cursorCol + 1 >= scrollDirection || tileData[cursorRow][cursorCol + 1] < 26) {
                bossActive2 = true;
            } else {
                fireReady = true;
            }
            if(cursorCol - 1 >= 0 && tileData[cursorRow][cursorCol - 1] >= 26 && BRIDGE_CAR[tileData[cursorRow][cursorCol] - 26][0] == -1) {
                bossDefeated = true;
            } else {
                gameOver = true;
            }
            if(cursorRow + 1 < textAlignment && tileData[cursorRow + 1][cursorCol] >= 26) {
                if(cursorCol + 1 >= scrollDirection || tileData[cursorRow + 1][cursorCol + 1] < 26) {
                    bossActive2 = true;
                } else {
                    sideLeft1Shown = true;
                }
                if(cursorCol - 1 >= 0 && tileData[cursorRow + 1][cursorCol - 1] >= 26 && BRIDGE_CAR[tileData[cursorRow + 1][cursorCol] - 26][0] == -1) {
                    freezeReady = true;
                } else {
                    gameOver = true;
                }
                if(cursorRow + 2 < textAlignment && tileData[cursorRow + 2][cursorCol] >= 26) {
                    if(cursorRow + 2 < textAlignment) {
                        if(cursorCol + 1 >= scrollDirection || tileData[cursorRow + 2][cursorCol + 1] < 26) {
                            bossActive2 = true;
                        } else {
                            isEndingShown = true;
                        }
                        if(cursorCol - 1 >= 0 && tileData[cursorRow + 2][cursorCol - 1] >= 26 && BRIDGE_CAR[tileData[cursorRow + 2][cursorCol] - 26][0] == -1) {
                            isMapShown = true;
                        } else {
                            gameOver = true;
                        }
                        if(cursorRow + 3 >= textAlignment || tileData[cursorRow + 3][cursorCol] < 26) {
                            isInventoryShown = true;
                        }
                    }
                } else {
                    blindReady = true;
                }
            } else {
                freezeActive = true;
            }
            break;
        default:
            break;
        }
        setPaintColor(0);
        GameCanvas.graphics.fillRect(0, 0, screenWidth, screenHeight);
        if(bossActive2) {
            // Each base position is scaled by 69/100 with integer division and then offset. For
            // example, entry 9 {285, 47} gives x = 19665/100 = 196 and y = 3243/100 = 32 before
            // offsetX2 and offsetY are added.
            farSprite.drawFrame(farFrame, farLayer, (manualCharPosition[10][0] * 69) / 100 + offsetX2, (manualCharPosition[10][1] * 69) / 100 + offsetY, 0);
        }
        if(gameOver) {
            auraSprite.drawFrame(auraSpriteId, farLayer, (manualCharPosition[11][0] * 69) / 100 + offsetX2, (manualCharPosition[11][1] * 69) / 100 + offsetY, 0);
        }
        if(fireReady) {
            beltSprite.drawFrame(beltFrame, beltImage, (manualCharPosition[8][0] * 69) / 100 + offsetX2, (manualCharPosition[8][1] * 69) / 100 + offsetY, 0);
        }
        if(bossDefeated) {
            bootSprite.drawFrame(barOffset, beltImage, (manualCharPosition[9][0] * 69) / 100 + offsetX2, (manualCharPosition[9][1] * 69) / 100 + offsetY, 0);
        }
        // A blocked first step hides every deeper layer. Likewise, blindReady below hides the
        // third-depth sprites.
        if(freezeActive) {
            helmSprite.drawFrame(helmFrame, creditsLayer, (manualCharPosition[12][0] * 69) / 100 + offsetX2, (manualCharPosition[12][1] * 69) / 100 + offsetY, 0);
            capeSprite.drawFrame(capeSpriteId, creditsLayer, (manualCharPosition[13][0] * 69) / 100 + offsetX2, (manualCharPosition[13][1] * 69) / 100 + offsetY, 0);
        } else {
            if(sideLeft1Shown) {
                endingPainter.drawFrame(barWidth, helpLayer, (manualCharPosition[4][0] * 69) / 100 + offsetX2, (manualCharPosition[4][1] * 69) / 100 + offsetY, 0);
            }
            if(freezeReady) {
                creditsPainter.drawFrame(creditsIndex, helpLayer, (manualCharPosition[5][0] * 69) / 100 + offsetX2, (manualCharPosition[5][1] * 69) / 100 + offsetY, 0);
            }
            if(blindReady) {
                gearSprite.drawFrame(gearSpriteId, gearImage, (manualCharPosition[6][0] * 69) / 100 + offsetX2, (manualCharPosition[6][1] * 69) / 100 + offsetY, 0);
                helpPainter.drawFrame(bottomMargin, gearImage, (manualCharPosition[7][0] * 69) / 100 + offsetX2, (manualCharPosition[7][1] * 69) / 100 + offsetY, 0);
            } else {
                if(isEndingShown) {
                    leftSprite.drawFrame(leftAnim, bodyImage, (manualCharPosition[0][0] * 69) / 100 + offsetX2, (manualCharPosition[0][1] * 69) / 100 + offsetY, 0);
                }
                if(isMapShown) {
                    armSprite.drawFrame(armSpriteId, bodyImage, (manualCharPosition[1][0] * 69) / 100 + offsetX2, (manualCharPosition[1][1] * 69) / 100 + offsetY, 0);
                }
                if(isInventoryShown) {
                    bottomSprite.drawFrame(bottomAnim, bottomLayer, (manualCharPosition[2][0] * 69) / 100 + offsetX2, (manualCharPosition[2][1] * 69) / 100 + offsetY, 0);
                    bodySprite.drawFrame(bodySpriteId, bottomLayer, (manualCharPosition[3][0] * 69) / 100 + offsetX2, (manualCharPosition[3][1] * 69) / 100 + offsetY, 0);
                }
            }
        }
        fireReady = false;
        bossDefeated = false;
        bossActive2 = false;
        gameOver = false;
        freezeActive = false;
        sideLeft1Shown = false;
        freezeReady = false;
        blindReady = false;
        isEndingShown = false;
        isMapShown = false;
        isInventoryShown = false;
        Music.drawAll();
    }

    /**
     * Only records the level. The switch happens on a later frame in updateGameState, once
     * isMode2() holds.
     */
    public static void queueStatusChange(int i) {
        submenuOpened = true;
        menuArrowTarget = i;
    }

    /**
     * Deferred like queueStatusChange. i becomes activeFont and j picks the starting tile.
     */
    public static void queueSelection(int i, int j) {
        popupOpened = true;
        hoverCol = i;
        hoverRow = j;
    }

    /**
     * Runs once per frame. Deferred requests raised by queueStatusChange, queueSelection and the
     * move helpers are acted on here, and only while isMode2() holds. Until then their flags stay
     * set, so a request is delayed rather than dropped.
     */
    private static void updateGameState() {
        if(actionPending) {
            switch(helpScroll) {
            case 1:
            case 2:
                // Pairs exitCode 0, 1, 2 with activeFont 3, 2, 1. When the pair already matches,
                // only helpScroll is reset and actionPending stays true.
                if((exitCode == 0 && activeFont == 3) || (exitCode == 1 && activeFont == 2) || (exitCode == 2 && activeFont == 1)) {
                    helpScroll = 0;
                    break;
                }
                // The same pairing again: the font to switch to and the row that selects its
                // starting tile, later read back through hoverRow.
                if(exitCode == 0)
                    queueSelection(3, 224);
                else
                if(exitCode == 1)
                    queueSelection(2, 217);
                else
                if(exitCode == 2)
                    queueSelection(1, 210);
                actionPending = false;
                setScreenMode(0);
                loadBackground();
                helpScroll = 0;
                break;
            case 5:
                actionPending = false;
                setScreenMode(0);
                break;
            }
        }
        // isDialogOpen is not cleared here, so while it stays set and isMode2() holds, the queued
        // move is replayed every frame.
        if(isDialogOpen && isMode2()) {
            highlightReachable(lastSelection, lastRow, true);
        }

        if(popupOpened && isMode2()) {
            popupOpened = false;
            // activeFont must be assigned before selectLayout() runs.
            activeFont = hoverCol;
            selectLayout();
            // The starting tile depends on the layout in hoverCol and the row in hoverRow. For
            // example, layout 3 with row 224 starts at tile 55, and any other row starts at tile
            // 53. In layout 2 a row other than 98, 203 or 217 starts nothing.
            switch(hoverCol) {
            case 1:
                if(hoverRow == 210)
                    highlightReachable(36, 0, false);
                else
                    highlightReachable(27, 0, false);
                break;
            case 2:
                if(hoverRow == 98)
                    highlightReachable(45, 2, false);
                if(hoverRow == 203)
                    highlightReachable(47, 0, false);
                if(hoverRow == 217)
                    highlightReachable(49, 0, false);
                break;
            case 3:
                if(hoverRow == 224)
                    highlightReachable(55, 0, false);
                else
                    highlightReachable(53, 0, false);
                break;
            default:
                break;
            }
            setViewMode(0);
            handleTouch();
        }
        // Every hint sprite's animation advances every frame, even when it is not drawn, so a hint
        // shows up mid-cycle rather than from its first frame.
        bottomAnim = bottomSprite.advance(bottomAnim, frameDelta);
        bodySpriteId = bodySprite.advance(bodySpriteId, frameDelta);
        leftAnim = leftSprite.advance(leftAnim, frameDelta);
        armSpriteId = armSprite.advance(armSpriteId, frameDelta);
        gearSpriteId = gearSprite.advance(gearSpriteId, frameDelta);
        bottomMargin = helpPainter.advance(bottomMargin, frameDelta);
        barWidth = endingPainter.advance(barWidth, frameDelta);
        creditsIndex = creditsPainter.advance(creditsIndex, frameDelta);
        helmFrame = helmSprite.advance(helmFrame, frameDelta);
        capeSpriteId = capeSprite.advance(capeSpriteId, frameDelta);
        beltFrame = beltSprite.advance(beltFrame, frameDelta);
        barOffset = bootSprite.advance(barOffset, frameDelta);
        farFrame = farSprite.advance(farFrame, frameDelta);
        auraSpriteId = auraSprite.advance(auraSpriteId, frameDelta);
        if(submenuOpened && isMode2()) {
            submenuOpened = false;
            // The sub-state is reset before enterLevel() loads the level, and tryUnlockTile() is
            // called only after the level is entered.
            changeSubState(0);
            enterLevel(menuArrowTarget);
            setViewMode(0);
            tryUnlockTile(11, menuArrowTarget);
        }
        Music.update();
    }
}
