import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The rules under play: the level scripts' conditions and commands, the steps and turns on the floor
 * grids with their doors, stairs and lift, and the item store. A new game is started from the main
 * menu, then the frame loop is stopped, so that each case calls the game's own methods on one thread
 * from a new game of its own.
 */
public class PlayRulesTest
		{
		@BeforeClass
		public static void startAGameAndStopTheFrameLoop() throws Exception
				{
				Emulator.start("GameMidlet");
				Emulator.toMainMenu();
				Emulator.press(Emulator.action(Emulator.FIRE));
				Emulator.waitFor("gameState", 7);
				Emulator.waitFor("gameStage", 0);
				final Field thread = GameBase.class.getDeclaredField("thread");
				thread.setAccessible(true);
				// With the thread cleared, the frame loop stops. The sleep lets a frame already
				// running finish before any case touches the state from this thread.
				thread.set(null, null);
				Thread.sleep(300);
				}

		// A new game as the main menu starts it: chapter 1, variant 1, floor 1, tile 30 facing north,
		// in room 0 with item 118; its first text is closed.
		@Before
		public void newGame() throws Exception
				{
				set("resumingSave", Boolean.FALSE);
				// Cleared first so startNewGame builds a fresh game instead of loading the save.
				call("startNewGame");
				// false closes the text without running its end script; the chapter cases pass
				// true for that.
				call("closeLevelText", Boolean.FALSE);
				}

		private static Field field(final String name) throws Exception
				{
				final Field field = GameMidlet.class.getDeclaredField(name);
				field.setAccessible(true);
				return field;
				}

		private static int get(final String name) throws Exception
				{
				return field(name).getInt(null);
				}

		private static boolean is(final String name) throws Exception
				{
				return field(name).getBoolean(null);
				}

		private static void set(final String name, final Object value) throws Exception
				{
				field(name).set(null, value);
				}

		private static Object array(final String name) throws Exception
				{
				return field(name).get(null);
				}

		/**
		 * Methods are matched by name and argument count only, so of two overloads with the same
		 * count, the first one declared is called.
		 */
		private static Object call(final String name, final Object... args) throws Exception
				{
				final Method[] methods = GameMidlet.class.getDeclaredMethods();
				for(int i = 0; i < methods.length; ++i)
						{
						if(methods[i].getName().equals(name) && methods[i].getParameterTypes().length == args.length)
								{
								methods[i].setAccessible(true);
								return methods[i].invoke(null, args);
								}
						}
				throw new NoSuchMethodException(name);
				}

		private static boolean holds(final int script) throws Exception
				{
				return ((Boolean)call("checkConditions", new Integer(script))).booleanValue();
				}

		private static boolean fire(final int trigger, final int value) throws Exception
				{
				return ((Boolean)call("tryRunScript", new Integer(trigger), new Integer(value))).booleanValue();
				}

		private static boolean ran(final int script) throws Exception
				{
				return ((boolean[])array("scriptDone"))[script];
				}

		private static void face(final int tile, final int facing) throws Exception
				{
				call("placeViewer", new Integer(tile), new Integer(facing), Boolean.FALSE);
				}

		// Lets the queued step, turn, floor or room change happen, as it does once the screen is covered.
		private static void settle() throws Exception
				{
				// The first update queues the change. It only completes once bgState reads 2.
				// bgState is then put back to 0, so later calls don't find the screen still
				// covered.
				call("updateGameState");
				set("bgState", new Integer(2));
				call("updateGameState");
				set("bgState", new Integer(0));
				}

		// Taps the middle of the hit area with the id, as the cursor's "use" does.
		private static boolean tap(final int id) throws Exception
				{
				for(int i = 0; i < Board.slots.length; ++i)
						{
						final Board.Slot slot = Board.slots[i];
						if(slot.id == id)
								{
								// Slot bounds are relative to the board; adding offsetX and
								// offsetY turns the midpoint into screen coordinates.
								return Board.handleCellTap((slot.minX + slot.maxX) / 2 + get("offsetX"), (slot.minY + slot.maxY) / 2 + get("offsetY"));
								}
						}
				throw new AssertionError("no hit area " + id);
				}

		private static void enterRoom(final int room) throws Exception
				{
				call("changeSubState", new Integer(0));
				call("enterLevel", new Integer(room));
				}

		// Sets the keys of one frame and lets the open item bar take them.
		private static void barKeys(final int keys)
				{
				GameCanvas.pressedKeys = keys;
				Device.update();
				// Cleared so no later frame sees the key again.
				GameCanvas.pressedKeys = 0;
				}

		private static int selectedItem() throws Exception
				{
				final Field selected = Device.class.getDeclaredField("selected");
				selected.setAccessible(true);
				// selected is an index into slotIds, not an item id.
				return Device.slotIds[selected.getInt(null)];
				}

		@Test
		public void conditionsTestObjectsItemsRoomsVariantChapterScriptsAndClearedRooms() throws Exception
				{
				// Script 6: object 31 in state 2, variant 1, chapter 1.
				assertTrue(holds(6));
				((byte[])array("objectStates"))[31] = 1;
				assertFalse(holds(6));
				// Script 49: both items 108 and 109; script 69: not item 113.
				Device.addItem(108);
				assertFalse(holds(49));
				Device.addItem(109);
				assertTrue(holds(49));
				assertTrue(holds(69));
				Device.addItem(113);
				assertFalse(holds(69));
				// Script 7: in room 10, variant 1.
				assertFalse(holds(7));
				set("enteredLevel", new Integer(10));
				assertTrue(holds(7));
				set("currentVariant", new Integer(2));
				assertFalse(holds(7));
				// Script 4: puzzle 2 solved.
				assertFalse(holds(4));
				set("puzzle2Solved", Boolean.TRUE);
				assertTrue(holds(4));
				// Scripts 68 and 1: script 35 not run, and run.
				assertTrue(holds(68));
				assertFalse(holds(1));
				((boolean[])array("scriptDone"))[35] = true;
				assertFalse(holds(68));
				assertTrue(holds(1));
				// Script 37: exactly one room cleared in chapter 2; script 71: room 10 not cleared.
				set("currentWorld", new Integer(2));
				final boolean[] cleared = (boolean[])array("levelCleared");
				cleared[3] = true;
				assertTrue(holds(37));
				cleared[10] = true;
				assertFalse(holds(37));
				// Item 120 is held here, so only room 10's cleared flag decides script 71.
				Device.addItem(120);
				assertFalse(holds(71));
				cleared[10] = false;
				assertTrue(holds(71));
				// Script 40 can never run; script 59 has no condition.
				assertFalse(holds(40));
				assertTrue(holds(59));
				}

		@Test
		public void aScriptRunsOnceOnItsTriggerUnlessItMayRunAgain() throws Exception
				{
				// Only value 31 matches. Running the script sets object 31 to 1, which breaks its
				// own condition, so the second fire fails even without the run-once rule.
				assertFalse(fire(4, 30));
				assertTrue(fire(4, 31));
				assertTrue(ran(6));
				assertTrue(Device.hasItem(105));
				assertEquals(1, ((byte[])array("objectStates"))[31]);
				assertFalse(fire(4, 31));
				// The variant switch (script 4) runs each time.
				set("puzzle2Solved", Boolean.TRUE);
				// Each run flips the variant: 1 to 2, then back to 1.
				assertTrue(fire(4, 144));
				assertEquals(2, get("currentVariant"));
				assertTrue(fire(4, 144));
				assertEquals(1, get("currentVariant"));
				// Item 105 used on object 37 in room 10: only with that item, and once.
				set("enteredLevel", new Integer(10));
				assertFalse(((Boolean)call("tryRunValueScript", new Integer(6), new Integer(37), new Integer(118))).booleanValue());
				assertTrue(((Boolean)call("tryRunValueScript", new Integer(6), new Integer(37), new Integer(105))).booleanValue());
				assertTrue(Device.hasItem(106));
				assertFalse(((Boolean)call("tryRunValueScript", new Integer(6), new Integer(37), new Integer(105))).booleanValue());
				// A won fight's stored value 0 takes any fight (script 37).
				set("currentWorld", new Integer(2));
				((boolean[])array("levelCleared"))[3] = true;
				assertTrue(fire(13, 2));
				assertTrue(ran(37));
				// A puzzle script starts its puzzle again, until puzzle 6 is solved.
				set("currentWorld", new Integer(3));
				set("currentVariant", new Integer(2));
				assertTrue(fire(14, 196));
				assertEquals(3, get("gameStage"));
				assertEquals(6, get("currentPuzzle"));
				assertTrue(fire(14, 196));
				set("puzzle6Solved", Boolean.TRUE);
				assertFalse(fire(14, 196));
				}

		@Test
		public void commandsGiveAndTakeItemsUnlockDoorsEnterRoomsAndShowText() throws Exception
				{
				// Script 11: item 6 with its notice; the bar opens once the notice is closed.
				call("runScript", new Integer(11));
				assertTrue(Device.hasItem(6));
				assertTrue(((boolean[])array("objectTaken"))[6]);
				assertEquals(2, get("screenMode"));
				assertTrue(Device.noticePending);
				// Scripts 55, 57 and 61 unlock the doors 91, 133 and 196 (rooms 13, 18, 25) and go in.
				final byte[][] doors = (byte[][])array("levelGrid");
				final int[] scripts = { 55, 57, 61 };
				final int[] rooms = { 13, 18, 25 };
				for(int i = 0; i < 3; ++i)
						{
						// The door is locked first so the script's unlock shows as the change from
						// 0 to 1.
						doors[rooms[i]][0] = 0;
						call("runScript", new Integer(scripts[i]));
						assertEquals(1, doors[rooms[i]][0]);
						assertEquals(0, get("gameStage"));
						assertEquals(rooms[i], get("enteredLevel"));
						}
				// Script 52: items 108 and 109 go, the switch 144 is enabled, and text 7 fills the screen.
				Device.addItem(108);
				Device.addItem(109);
				call("runScript", new Integer(52));
				assertFalse(Device.hasItem(108) || Device.hasItem(109));
				// A flag of 0 leaves hit area 144 enabled.
				assertEquals(0, ((byte[])array("hitAreaFlags"))[144]);
				assertTrue(is("isInfoShown") && is("levelTextOnBlack"));
				assertEquals(7, get("levelTextId"));
				// Script 12: ammo 10 for weapon slot 1, which is chosen and loaded.
				call("runScript", new Integer(12));
				assertTrue(Device.hasItem(111) && Device.hasItem(72));
				assertEquals(10, ((int[])array("ammoTotals"))[1]);
				assertEquals(1, get("activeSlot"));
				assertEquals(10, ((int[])array("loadedRounds"))[1]);
				// Script 46 in chapter 3: the health cap of 70 goes and health is 100.
				call("enterChapter", new Integer(3), Boolean.FALSE);
				// Entering chapter 3 caps health at 70.
				assertEquals(70, get("playerHealth"));
				call("runScript", new Integer(46));
				assertEquals(100, get("playerHealth"));
				assertEquals(24, get("levelTextId"));
				// Script 76 ends the game in the main menu.
				call("runScript", new Integer(76));
				assertEquals(6, get("gameState"));
				}

		@Test
		public void chaptersFollowOneAnotherAsTheScriptsSay() throws Exception
				{
				// The end of text 12 in chapter 1 (script 62) starts chapter 2 in room 10.
				call("closeLevelText", Boolean.FALSE);
				set("levelTextId", new Integer(12));
				// true runs the end script of the open text; here, text 12's script 62.
				call("closeLevelText", Boolean.TRUE);
				assertEquals(2, get("currentWorld"));
				assertEquals(2, get("currentVariant"));
				assertEquals(40, get("currentTile"));
				assertEquals(3, get("facing"));
				assertEquals(0, get("gameStage"));
				assertEquals(10, get("enteredLevel"));
				assertTrue(Device.hasItem(121) && Device.hasItem(118) && Device.hasItem(111) && Device.hasItem(72));
				assertEquals(1, ((byte[])array("hitAreaFlags"))[144]);
				assertEquals(13, get("levelTextId"));
				// Item 115 taken into room 7 (script 48), then used on its own in variant 1 (script 60),
				// starts chapter 3 in room 7.
				Device.addItem(115);
				call("closeLevelText", Boolean.FALSE);
				// Trigger 11 with value 7 is entering room 7. With item 115 held, script 48 shows
				// text 17.
				assertTrue(fire(11, 7));
				assertEquals(17, get("levelTextId"));
				call("closeLevelText", Boolean.FALSE);
				set("currentVariant", new Integer(1));
				set("aimX", new Integer(0));
				set("aimY", new Integer(0));
				Device.setBarOpen(true);
				// The loop is bounded by the slot count, so a missing item fails the asserts
				// instead of looping forever.
				for(int i = 0; i < Device.slotIds.length && selectedItem() != 115; ++i)
						{
						barKeys(0x4000);
						}
				// 0x20000 uses the chosen item; 0x4000 above moves to the next one.
				barKeys(0x20000);
				assertEquals(3, get("currentWorld"));
				assertFalse(Device.hasItem(115));
				assertEquals(37, get("currentTile"));
				assertEquals(2, get("facing"));
				assertEquals(7, get("enteredLevel"));
				assertEquals(70, get("playerHealth"));
				assertEquals(0, ((byte[])array("hitAreaFlags"))[144]);
				assertEquals(18, get("levelTextId"));
				}

		@Test
		public void stepsAndTurnsFollowTheFloorGrid() throws Exception
				{
				// Sub-state 1 is the floor view. One step at facing 3 from tile 30 lands on tile
				// 33.
				call("changeSubState", new Integer(1));
				assertEquals(30, get("currentTile"));
				assertEquals(3, get("facing"));
				assertTrue(is("canMoveForward"));
				call("moveOneStep");
				settle();
				assertEquals(33, get("currentTile"));
				// Left turns from west to south, right from south to west, round from west to east.
				face(33, 0);
				call("queueTurnLeft");
				settle();
				assertEquals(3, get("facing"));
				call("queueTurnRight");
				settle();
				assertEquals(0, get("facing"));
				call("queueTurnAround");
				settle();
				assertEquals(2, get("facing"));
				assertEquals(33, get("currentTile"));
				// No step off the grid, into a room, onto stairs or through the wall west of tile 28.
				final int[][] blocked = { { 30, 0 }, { 40, 2 }, { 27, 2 }, { 28, 0 } };
				for(int i = 0; i < blocked.length; ++i)
						{
						face(blocked[i][0], blocked[i][1]);
						assertFalse(is("canMoveForward"));
						call("moveOneStep");
						// When canMoveForward is false, moveOneStep queues nothing.
						assertFalse(is("moveQueued"));
						}
				}

		@Test
		public void doorsStairsAndTheLiftLeadToRoomsAndFloors() throws Exception
				{
				call("changeSubState", new Integer(1));
				// An open door leads into the room behind it, which fires its entry scripts.
				face(40, 2);
				assertTrue(tap(70));
				settle();
				assertEquals(0, get("gameStage"));
				assertEquals(10, get("enteredLevel"));
				call("changeSubState", new Integer(1));
				// Room 13's door stays shut in chapter 1.
				face(42, 3);
				// A shut door reports false and leaves the game in the floor view (stage 1).
				assertFalse(tap(91));
				settle();
				assertEquals(1, get("gameStage"));
				// The stairs climb in every chapter, each to its own arrival, turned from the stairs.
				set("currentWorld", new Integer(2));
				// {floor, tile, facing, stairs, floor reached, tile, facing}
				final int[][] stairs = { { 1, 27, 2, 98, 2, 45, 2 }, { 2, 45, 0, 154, 1, 27, 0 }, { 2, 47, 2, 161, 3, 53, 0 }, { 3, 53, 2, 203, 2, 47, 0 } };
				for(int i = 0; i < stairs.length; ++i)
						{
						set("currentFloor", new Integer(stairs[i][0]));
						// The floor's layout is reselected after the floor changes, so the tiles
						// and hit areas match it.
						call("selectLayout");
						face(stairs[i][1], stairs[i][2]);
						assertTrue(tap(stairs[i][3]));
						settle();
						assertEquals(stairs[i][4], get("currentFloor"));
						assertEquals(stairs[i][5], get("currentTile"));
						assertEquals(stairs[i][6], get("facing"));
						}
				// The lift on floor 2 opens the floor menu there; floor 3 is chosen.
				face(49, 2);
				// The lift reports false and opens the floor menu (mode 2) with row 1 preselected.
				// Row 0 with panelKey 2 then goes to floor 3, tile 55, facing 0.
				assertFalse(tap(217));
				assertEquals(2, get("screenMode"));
				assertEquals(1, get("selectedRow"));
				set("selectedRow", new Integer(0));
				set("panelKey", new Integer(2));
				settle();
				assertEquals(3, get("currentFloor"));
				assertEquals(55, get("currentTile"));
				assertEquals(0, get("facing"));
				}

		@Test
		public void theObject98OfRoom20StartsPuzzle2WithItsTwoItems() throws Exception
				{
				enterRoom(20);
				// Without items 108 and 109, the tap does nothing and play stays in the room.
				assertFalse(tap(98));
				assertEquals(0, get("gameStage"));
				Device.addItem(108);
				Device.addItem(109);
				assertFalse(tap(98));
				assertEquals(3, get("gameStage"));
				assertEquals(2, get("currentPuzzle"));
				}

		// Object 18 in room 1 gives item 107 in chapter 1 (script 8) and again after chapter 2's reset (script 75).
		@Test
		public void theObject18OfRoom1GivesItem107AgainInChapter2() throws Exception
				{
				enterRoom(1);
				assertFalse(tap(18));
				assertTrue(ran(8) && Device.hasItem(107));
				set("levelTextId", new Integer(12));
				// Starting chapter 2 takes item 107 away.
				call("closeLevelText", Boolean.TRUE);
				assertFalse(Device.hasItem(107));
				set("currentVariant", new Integer(1));
				enterRoom(1);
				assertFalse(tap(18));
				assertTrue(ran(75) && Device.hasItem(107));
				}

		@Test
		public void theItemStoreCountsItemsAndTheBarUsesTheChosenOne() throws Exception
				{
				// An id outside the store is ignored.
				Device.addItem(999);
				assertFalse(Device.hasItem(999));
				Device.addItem(72);
				Device.addItem(72);
				// Items are counted: two adds need two removes.
				Device.removeItem(72);
				assertTrue(Device.hasItem(72));
				Device.removeItem(72);
				assertFalse(Device.hasItem(72));
				// The bar goes through the held items in slot order, both ways round.
				Device.addItem(105);
				Device.addItem(121);
				Device.setBarOpen(true);
				// Item 118, held from the new game, is chosen first. 0x4000 steps through 118,
				// 121, 105 and wraps; 0x2000 steps back.
				assertEquals(118, selectedItem());
				barKeys(0x4000);
				assertEquals(121, selectedItem());
				barKeys(0x4000);
				assertEquals(105, selectedItem());
				barKeys(0x4000);
				assertEquals(118, selectedItem());
				barKeys(0x2000);
				assertEquals(105, selectedItem());
				// Used where no script takes it, the item is kept; the bar closes either way.
				barKeys(0x20000);
				assertFalse(Device.isBarOpen());
				assertTrue(Device.hasItem(105));
				// Used on the object under the cursor: item 105 on object 37 in room 10 (script 7).
				enterRoom(10);
				set("aimX", new Integer(35));
				set("aimY", new Integer(90));
				Device.setBarOpen(true);
				barKeys(0x20000);
				assertTrue(Device.hasItem(106));
				// The right soft key closes the bar without using anything.
				Device.setBarOpen(true);
				barKeys(0x80000);
				assertFalse(Device.isBarOpen());
				}

		@Test
		public void key3UsesAHealthItemAndItsHealth() throws Exception
				{
				final Field game = GameBase.class.getDeclaredField("game");
				game.setAccessible(true);
				final Method frame = GameMidlet.class.getDeclaredMethod("updateGame");
				frame.setAccessible(true);
				Device.addItem(6);
				Device.addItem(114);
				set("playerHealth", new Integer(30));
				// Key bit 0x10 uses a health item: item 6 adds 50 (30 to 80), then item 114 brings
				// health to 100.
				GameCanvas.pressedKeys = 0x10;
				frame.invoke(game.get(null));
				assertEquals(80, get("playerHealth"));
				assertFalse(Device.hasItem(6));
				// The screen mode goes back to 0 before the second frame, so that frame runs in
				// the same mode as the first.
				call("setScreenMode", new Integer(0));
				frame.invoke(game.get(null));
				assertEquals(100, get("playerHealth"));
				assertFalse(Device.hasItem(114));
				// Cleared so later cases start with no keys down.
				GameCanvas.pressedKeys = 0;
				}
		}
