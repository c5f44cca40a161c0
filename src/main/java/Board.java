/**
 * The hit areas of the current view, in board coordinates (the view offset not included). A slot
 * keeps the id of a door (type 0), room object (type 1) or decor (type 2) in id, the type in type
 * and the object's config in flag (0 = enabled; doors and decor always 0). id -1 marks a free slot.
 * Where areas overlap, the highest slot wins.
 */
public final class Board
		{
		public static final class Slot
				{
				public int id = -1;
				public int flag;
				public int type;
				public int minX;
				public int maxX;
				public int minY;
				public int maxY;
				}

		/**
		 * Thirty slots; addHitArea drops any area past the thirtieth without notice.
		 */
		public static final Slot[] slots = new Slot[30];

		static
				{
				for(int i = 0; i < Board.slots.length; ++i)
						{
						Board.slots[i] = new Slot();
						}
				}

		public static void clear()
				{
				for(int i = 0; i < Board.slots.length; ++i)
						{
						// Only id is reset; the other fields of a freed slot are overwritten when
						// addHitArea reuses it.
						Board.slots[i].id = -1;
						}
				}

		// Fills the first free slot; with every slot taken the area is dropped.
		public static void addHitArea(final int id, final int type, final int flag, final int minX, final int maxX, final int minY, final int maxY)
				{
				for(int i = 0; i < Board.slots.length; ++i)
						{
						final Slot slot = Board.slots[i];
						if(slot.id == -1)
								{
								slot.id = id;
								slot.type = type;
								slot.flag = flag;
								slot.minX = minX;
								slot.maxX = maxX;
								slot.minY = minY;
								slot.maxY = maxY;
								return;
								}
						}
				}

		// The highest enabled slot under the screen point (x, y), or null.
		private static Slot slotAt(final int x, final int y)
				{
				// Slots are in board coordinates, so the screen point is moved by the view offset
				// first; Music adds the same offset when drawing.
				final int localX = x - GameMidlet.getOffsetX();
				final int localY = y - GameMidlet.getOffsetY();
				// Scanning down from the last slot makes the area added last win where areas
				// overlap.
				for(int i = Board.slots.length - 1; i >= 0; --i)
						{
						final Slot slot = Board.slots[i];
						// Both bounds are inclusive, and a slot with any nonzero flag is never
						// hit.
						if(slot.id != -1 && slot.flag == 0 && localX >= slot.minX && localX <= slot.maxX && localY >= slot.minY && localY <= slot.maxY)
								{
								return slot;
								}
						}
				return null;
				}

		// True if the point is on decor.
		public static boolean isDecorAt(final int x, final int y)
				{
				final Slot slot = slotAt(x, y);
				return slot != null && slot.type == 2;
				}

		// True if the point is on a door.
		public static boolean isDoorAt(final int x, final int y)
				{
				final Slot slot = slotAt(x, y);
				return slot != null && slot.type == 0;
				}

		// The id under the point, or -1.
		public static int cellIdAt(final int x, final int y)
				{
				final Slot slot = slotAt(x, y);
				return slot == null ? -1 : slot.id;
				}

		// Acts on a tap on the point. True when the view is to change, and the caller then loads the
		// transition background.
		public static boolean handleCellTap(final int x, final int y)
				{
				final Slot slot = slotAt(x, y);
				if(slot == null)
						{
						return false;
						}
				final int id = slot.id;
				// Objects and decor fire their tap scripts. Doors do not: some door ids are also
				// object ids whose scripts test only the last room entered.
				if(slot.type != 0)
						{
						// An item lying in the room that no tap script takes is picked up.
						if(!GameMidlet.tryRunScript(4, id) && slot.type == 1 && id != 0)
								{
								// Only ids in the item list are picked up; any other object with
								// no tap script does nothing.
								for(int i = 0; i < Device.slotIds.length; ++i)
										{
										if(Device.slotIds[i] == id)
												{
												Device.addItem(id);
												Music.removeRoomObject(id);
												GameMidlet.markTaken(id);
												// Freeing the slot makes the area untappable at once
												// and lets addHitArea reuse it.
												slot.id = -1;
												}
										}
								}
						return false;
						}
				switch(id)
						{
						// Stairs lead to the next floor up or down.
						case 98:
						case 154:
						case 161:
						case 203:
								{
								// The first argument is 1 for 154, 3 for 161, and 2 for 98 and
								// 203.
								GameMidlet.queueFloorChange(id == 154 ? 1 : (id == 161 ? 3 : 2), id);
								return true;
								}
						// Elevators open the floor menu.
						case 210:
						case 217:
						case 224:
								{
								GameMidlet.openFloorMenu(GameMidlet.getCurrentFloor());
								return false;
								}
						}
				// A room door leads to the room on the tile ahead.
				final int room = GameMidlet.getLayout()[GameMidlet.getNextY()][GameMidlet.getNextX()];
				// Only unlock state 1 lets the room be entered; any other state runs the door's
				// script 14 and keeps the view.
				if(GameMidlet.getUnlockState(room) == 1)
						{
						GameMidlet.queueRoomEntry(room);
						return true;
						}
				GameMidlet.tryRunScript(14, id);
				return false;
				}
		}
