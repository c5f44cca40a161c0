import javax.microedition.lcdui.Graphics;

/**
 * The item store and the item bar. Slot i holds item slotIds[i] (GameMidlet.ICON_IDS, so the slot is
 * also the icon index): slotValues[i] is that item id while it is held and -1 otherwise, slotCounts[i]
 * how many are held. The bar is a row of the held items' icons, one of them selected; while it is
 * open it takes the game's input (update) and is drawn over the view (drawOverlay).
 */
public final class Device
		{
		public static final int[] slotIds = GameMidlet.ICON_IDS;
		/**
		 * Indexed like slotIds, as is slotCounts below.
		 */
		public static final int[] slotValues = new int[slotIds.length];
		public static final int[] slotCounts = new int[slotIds.length];
		public static Sprite iconSprite;
		public static FrameSet iconFrames;
		// Set after an item notice; the bar opens again once the notice is closed.
		public static boolean noticePending;
		// Set whenever the bar sets the soft keys, so an open message can set its own again.
		public static boolean softKeysChanged;
		private static boolean open;
		// Opened by setDropBarOpen: on puzzle 6 the chosen piece is dropped rather than used.
		private static boolean dropping;
		/**
		 * -1 means nothing is selected; update then ignores everything but the close key.
		 */
		private static int selected = -1;
		private static int cellSize;

		public static void reset()
				{
				for(int i = 0; i < Device.slotIds.length; ++i)
						{
						Device.slotValues[i] = -1;
						Device.slotCounts[i] = 0;
						}
				clear();
				// The icons are loaded once, at the first game, before any item notice can show one.
				if(Device.iconSprite == null)
						{
						Device.iconFrames = GameCanvas.loadFrameSet(16777820, false);
						Device.iconSprite = Sprite.load(16777821, 1);
						final int[] bounds = new int[4];
						for(int i = 0; i < Device.slotIds.length; ++i)
								{
								Device.iconSprite.getBounds(Device.iconFrames, i, bounds, 0);
								// Every cell is as big as the largest icon side plus 4 pixels of
								// margin, e.g. a 20x16 icon gives 24. The size is kept for later
								// games, since the icons load only once.
								Device.cellSize = Math.max(Device.cellSize, Math.max(bounds[2] - bounds[0], bounds[3] - bounds[1]) + 4);
								}
						}
				}

		// An id that is not one of the 25 items is ignored.
		public static void addItem(final int id)
				{
				for(int i = 0; i < Device.slotIds.length; ++i)
						{
						if(Device.slotIds[i] == id)
								{
								Device.slotValues[i] = id;
								++Device.slotCounts[i];
								return;
								}
						}
				}

		// Removes one of the item; the slot empties with the last one.
		public static void removeItem(final int id)
				{
				for(int i = 0; i < Device.slotIds.length; ++i)
						{
						// The count check keeps removing an item that is not held from going below
						// zero.
						if(Device.slotIds[i] == id && Device.slotCounts[i] > 0 && --Device.slotCounts[i] == 0)
								{
								Device.slotValues[i] = -1;
								}
						}
				}

		public static boolean hasItem(final int id)
				{
				for(int i = 0; i < Device.slotIds.length; ++i)
						{
						if(Device.slotIds[i] == id && Device.slotCounts[i] > 0)
								{
								return true;
								}
						}
				return false;
				}

		// Moves the selection off a slot that has emptied.
		public static void refreshItems()
				{
				// Math.max turns a -1 selection into a search from slot 0. The current slot is
				// kept while it is still held.
				Device.selected = findHeld(Math.max(Device.selected, 0), 1);
				}

		// The first held slot from start on, going by step (1 or -1) and wrapping; -1 if none is held.
		private static int findHeld(final int start, final int step)
				{
				final int count = Device.slotIds.length;
				for(int n = 0; n < count; ++n)
						{
						// The second modulo keeps the index non-negative when step is -1, e.g.
						// with 25 slots, start -1 gives (-1 + 25) % 25 = 24.
						final int i = ((start + n * step) % count + count) % count;
						if(Device.slotCounts[i] > 0)
								{
								return i;
								}
						}
				return -1;
				}

		public static boolean isBarOpen()
				{
				return Device.open;
				}

		// Opens (true) or closes (false) the bar and sets the soft keys to match.
		public static void setBarOpen(final boolean open)
				{
				Device.open = open;
				if(open)
						{
						refreshItems();
						GameMidlet.setSoftKeys(0, 9);
						}
				else
						{
						Device.dropping = false;
						GameMidlet.updateHover();
						}
				Device.softKeysChanged = true;
				}

		// Like setBarOpen; puzzle 6 opens the bar this way when fire is pressed on a target.
		public static void setDropBarOpen(final boolean active)
				{
				setBarOpen(active);
				// Set after setBarOpen, which clears it only when closing.
				Device.dropping = active;
				}

		// Closes the bar and drops its selection, leaving the soft keys alone.
		public static void clear()
				{
				Device.open = false;
				Device.dropping = false;
				Device.selected = -1;
				}

		// Returns noticePending and clears it.
		public static boolean takeNoticePending()
				{
				final boolean pending = Device.noticePending;
				Device.noticePending = false;
				return pending;
				}

		// Called after each "look" message; the bar has nothing to do then.
		public static void afterLookMessage()
				{
				}

		// Per-frame input of the open bar: left and right (or 4 and 6) move the selection, fire, 5 or
		// the left soft key uses the selected item, the right soft key closes the bar.
		public static void update()
				{
				final int keys = GameCanvas.pressedKeys;
				// Checked before the selection so that the bar still closes when nothing is held.
				if((keys & 0x80000) != 0)
						{
						setBarOpen(false);
						return;
						}
				if(Device.selected < 0)
						{
						return;
						}
				if((keys & (0x2000 | 0x20)) != 0)
						{
						Device.selected = findHeld(Device.selected - 1, -1);
						}
				if((keys & (0x4000 | 0x80)) != 0)
						{
						Device.selected = findHeld(Device.selected + 1, 1);
						}
				if((keys & (0x20000 | 0x40 | 0x40000)) != 0)
						{
						// The item id of the selected slot, not its icon index.
						final int item = Device.slotIds[Device.selected];
						// Read before setBarOpen(false) clears it.
						final boolean drop = Device.dropping;
						setBarOpen(false);
						if(drop && GameMidlet.currentPuzzle == 6)
								{
								// The puzzle places only its four pieces, on the target under the cursor.
								if(item >= 68 && item <= 71)
										{
										GameMidlet.droppedItem = item;
										}
								return;
								}
						// Used on the hit area under the cursor; an item no script takes there is
						// used on its own.
						final int target = Board.cellIdAt(GameMidlet.getCursorX(), GameMidlet.getCursorY());
						// -1 means no enabled hit area is under the cursor.
						if(target == -1 || !GameMidlet.tryRunValueScript(6, target, item))
								{
								GameMidlet.tryRunScript(4, item);
								}
						}
				}

		// Draws the open bar (called from paint every frame it is open): the held items' icons in a
		// row across the middle of the screen, scrolled to keep the selected one, which is framed.
		public static void drawOverlay()
				{
				final Graphics graphics = GameCanvas.graphics;
				final int cell = Device.cellSize;
				int count = 0;
				int selectedPlace = 0;
				for(int i = 0; i < Device.slotIds.length; ++i)
						{
						if(i == Device.selected)
								{
								// Set before the count is raised, so it is the number of held
								// slots before the selected one.
								selectedPlace = count;
								}
						if(Device.slotCounts[i] > 0)
								{
								++count;
								}
						}
				// At least one cell, so the backdrop has a size even with nothing held. At most as
				// many cells as fit across, e.g. 240 / 24 = 10.
				final int shown = Math.max(1, Math.min(count, GameCanvas.screenWidth / cell));
				// Scrolls so the selected item sits in the last visible cell once it is past the
				// first page, e.g. 10 shown, place 12 gives first 3.
				final int first = Math.max(0, selectedPlace - shown + 1);
				final int left = (GameCanvas.screenWidth - shown * cell) / 2;
				final int top = (GameCanvas.screenHeight - cell) / 2;
				// Resets any narrower clip left by earlier drawing so the whole bar shows.
				graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
				graphics.setColor(0x000000);
				graphics.fillRect(left - 2, top - 2, shown * cell + 4, cell + 4);
				final int[] bounds = new int[4];
				for(int i = 0, place = 0; i < Device.slotIds.length; ++i)
						{
						if(Device.slotCounts[i] == 0)
								{
								continue;
								}
						final int x = left + (place++ - first) * cell;
						// Items outside the visible cells are still counted in place but not
						// drawn.
						if(x < left || x >= left + shown * cell)
								{
								continue;
								}
						if(i == Device.selected)
								{
								graphics.setColor(0xFFFFFF);
								graphics.drawRect(x, top, cell - 1, cell - 1);
								}
						// Centred in its cell whatever the icon's own offsets are.
						Device.iconSprite.getBounds(Device.iconFrames, i, bounds, 0);
						// For bounds -10..10 and a 24-pixel cell, the offset is (24 - 10 + 10) / 2
						// = 12, the cell's centre.
						Device.iconSprite.drawFrame(Device.iconSprite.frameAt(i), Device.iconFrames, x + (cell - bounds[2] - bounds[0]) / 2, top + (cell - bounds[3] - bounds[1]) / 2, 0);
						}
				}
		}
