import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

/**
 * The six puzzles of sub-state 3, in one running game: each is opened, left and solved. The first
 * test plays the way to the code puzzle; the others open theirs with the script or trigger the game
 * itself uses, the chapter 3 ones after the chapter 3 script.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PuzzleTest
		{
		/**
		 * A game action, turned into the device's key code by Emulator.action at every press;
		 * digit keys are pressed as characters.
		 */
		private static final int FIRE = Canvas.FIRE;

		@BeforeClass
		public static void newGame() throws Exception
				{
				Emulator.start("GameMidlet");
				Emulator.toMainMenu();
				Emulator.press(Emulator.action(FIRE));
				Emulator.waitFor("gameState", 7);
				// Only the test lifts the demo's time limit (and gets the menu's Save row).
				set("isDemo", Boolean.FALSE);
				// The opening texts, then out of the first room into the corridor.
				Thread.sleep(500);
				closeTexts();
				Emulator.press('0');
				Emulator.waitFor("gameStage", 1);
				}

		@Test
		public void aNewUserOpensLeavesAndSolvesTheCodePuzzle() throws Exception
				{
				// Down, east, south and east to tile 42, facing its south wall; '0' toggles walking.
				Emulator.press('0');
				// One space between moves: walk reads every second character.
				walk("U L U U R U U L U R");
				Emulator.press('0');
				assertEquals(42, get("currentTile"));
				// Decor 145 on the wall: its popup's second row taps it.
				moveTo(68, 152);
				Emulator.press(Emulator.action(FIRE));
				Emulator.press(Emulator.action(Canvas.LEFT));
				Emulator.press(Emulator.action(FIRE));
				assertPuzzleWithMessage(1);
				Emulator.press(Emulator.action(FIRE));
				assertEquals(0, get("screenMode"));
				// Left unsolved: back in the corridor.
				Emulator.press(Emulator.RIGHT_SOFT);
				Emulator.waitFor("gameStage", 1);
				// puzzleStates reads 1 while a puzzle is open, 2 once it is solved and 3 once it
				// is left unsolved.
				assertEquals(3, cooldown(1));

				moveTo(68, 152);
				Emulator.press(Emulator.action(FIRE));
				Emulator.press(Emulator.action(Canvas.LEFT));
				Emulator.press(Emulator.action(FIRE));
				assertPuzzleWithMessage(1);
				Emulator.press(Emulator.action(FIRE));
				// The keys are a 3 x 4 grid on the panel; a wrong code shows for a second and is
				// cleared.
				enterCode(new int[] { 1, 1, 1, 1, 1, 1 });
				assertEquals(6, get("enteredCount"));
				// The wrong code stays for a second; after 1.5 s it is cleared and the puzzle is
				// still open.
				Thread.sleep(1500);
				assertEquals(0, get("enteredCount"));
				assertEquals(3, get("gameStage"));
				enterCode(new int[] { 4, 2, 6, 4, 6, 3 });
				assertEquals(2, cooldown(1));
				// Its script unlocks door 91 and goes to room 13.
				Emulator.waitFor("enteredLevel", 13);
				// The room load is given time to finish before the stage is read.
				Thread.sleep(300);
				assertEquals(0, get("gameStage"));
				assertTrue(collected(55));

				// Saved from the game's menu: the record ends with the puzzle 1, 2 and 6 flags.
				Emulator.press(Emulator.RIGHT_SOFT);
				// Save is the second row of the menu; it is there only because the demo flag was
				// cleared.
				Emulator.press(Emulator.action(Canvas.DOWN));
				Emulator.press(Emulator.action(FIRE));
				final byte[] record = GameCanvas.loadRecord("data0", 0);
				// The three flags are the last three bytes, so a record of n bytes holds puzzle
				// 1's flag at n - 3.
				assertEquals(1, record[record.length - 3]);
				Emulator.press(Emulator.action(FIRE));
				assertFalse(((Boolean)Emulator.get("pauseMenuOpen")).booleanValue());
				}

		@Test
		public void bThePiecesMoveWithTheCursorAndSolveWhenEveryAnchorMeetsAnother() throws Exception
				{
				// Script 49, the tap on object 98 (room 20), asks for items 108 and 109.
				Device.addItem(108);
				Device.addItem(109);
				leaveAndReopen(98, 2, 0);
				final int[] x = (int[])Emulator.get("slotX"), y = (int[])Emulator.get("slotY");
				final int[] w = (int[])Emulator.get("slotWidth"), h = (int[])Emulator.get("slotHeight");
				// Picked up, the long piece comes to the re-centred cursor by its centre.
				moveTo(x[2] + 5, y[2] + 5);
				Emulator.press(Emulator.action(FIRE));
				assertEquals(2, get("selectedSlot"));
				// The half width and half height put the piece's centre at 120, 160.
				assertEquals(120, x[2] + (w[2] >> 1));
				assertEquals(160, y[2] + (h[2] >> 1));
				// It follows the cursor, and the left soft key turns it a quarter (3 to 0 to 1).
				Emulator.press(Emulator.action(Canvas.RIGHT));
				assertTrue(x[2] + (w[2] >> 1) > 120);
				// Two quarter turns take the frame from 3 through 0 to 1, after which the piece is
				// 40 px wide.
				Emulator.press(Emulator.LEFT_SOFT);
				Emulator.press(Emulator.LEFT_SOFT);
				assertEquals(1, ((int[])Emulator.get("slotFrame"))[2]);
				assertEquals(40, w[2]);
				// Dropped away from the others it solves nothing.
				Emulator.press(Emulator.action(FIRE));
				assertEquals(-1, get("selectedSlot"));
				assertEquals(1, cooldown(2));
				// Held against the left edge the piece stops 2 px in and the cursor goes on to 0; a step
				// back and a drop leave the cursor beside every piece, where fire takes none.
				moveTo(x[2] + 5, y[2] + 5);
				Emulator.press(Emulator.action(FIRE));
				final int left = Emulator.action(Canvas.LEFT);
				// The key is held through keyPressed and keyReleased so the cursor keeps moving;
				// the wait is capped at 1000 sleeps of 5 ms.
				GameCanvas.instance.keyPressed(left);
				for(int i = 0; i < 1000 && get("aimX") > 0; ++i)
						{
						Thread.sleep(5);
						}
				GameCanvas.instance.keyReleased(left);
				assertEquals(0, get("aimX"));
				Emulator.press(Emulator.action(Canvas.RIGHT));
				Emulator.press(Emulator.action(FIRE));
				Emulator.press(Emulator.action(FIRE));
				assertEquals(-1, get("selectedSlot"));
				final Field loop = GameBase.class.getDeclaredField("thread");
				loop.setAccessible(true);
				// Fire with no piece under the cursor leaves the frame loop thread running.
				assertTrue(((Thread)loop.get(null)).isAlive());
				// Its two anchors (10 px in from its left side) either side of the lower corner
				// piece's right anchor, 15 px off.
				moveTo(x[2] + 5, y[2] + 5);
				Emulator.press(Emulator.action(FIRE));
				final int anchorX = ((int[][])Emulator.get("anchorX"))[1][0], anchorY = ((int[][])Emulator.get("anchorY"))[1][0];
				moveTo(120 + anchorX + 5 - x[2], 160 + anchorY - 30 - y[2]);
				Emulator.press(Emulator.action(FIRE));
				assertEquals(2, cooldown(2));
				assertTrue(((Boolean)Emulator.get("puzzle2Solved")).booleanValue());
				// Its script takes the two items.
				assertTrue(collected(52));
				assertFalse(Device.hasItem(108));
				closeTexts();
				}

		@Test
		public void cTheDialSolvesAtTwelveAndNineOnly() throws Exception
				{
				// -1 as the second argument selects the one-argument runScript.
				call("runScript", 1, -1);
				assertPuzzleWithMessage(3);
				Emulator.press(Emulator.action(FIRE));
				// Checked anywhere off the buttons before the dial is set: left unsolved.
				moveTo(120, 60);
				Emulator.press(Emulator.LEFT_SOFT);
				Emulator.waitFor("gameStage", 1);
				assertEquals(3, cooldown(3));

				call("runScript", 1, -1);
				Emulator.press(Emulator.action(FIRE));
				// The right button steps the minutes, and every 12 steps the hours by 3: 45 steps
				// read 12 and 9.
				moveTo(get("button2X") + 10, get("buttonRowY") + 10);
				for(int i = 0; i < 45; ++i)
						{
						final int before = get("minuteHandPosition");
						Emulator.press(Emulator.action(FIRE));
						// The minute hand wraps from 11 to 0.
						assertEquals((before + 1) % 12, get("minuteHandPosition"));
						}
				assertEquals(12, get("hourHandPosition"));
				// The state reads solved as soon as the dial is set, before the check below.
				assertEquals(2, cooldown(3));
				moveTo(120, 60);
				Emulator.press(Emulator.LEFT_SOFT);
				// Its script goes to room 7.
				Emulator.waitFor("enteredLevel", 7);
				Thread.sleep(300);
				assertTrue(collected(53));
				}

		@Test
		public void dTheKeypadTakesZeroZeroOneAndAWrongCodeCostsHealth() throws Exception
				{
				chapterThree();
				call("tryRunScript", 4, 53);
				assertPuzzleWithMessage(4);
				Emulator.press(Emulator.action(FIRE));
				// The right soft key clears an entry, and leaves an empty one for the room, whose
				// layers stay loaded; the abort script 70 runs once.
				Emulator.press('1');
				Emulator.press('2');
				// An empty digit shows as "_".
				assertEquals("12_", code());
				Emulator.press(Emulator.RIGHT_SOFT);
				assertEquals("___", code());
				Emulator.press(Emulator.RIGHT_SOFT);
				assertEquals(0, get("gameStage"));
				assertEquals(3, cooldown(4));
				assertTrue(collected(70));
				// Left again (script 70 has run and does not reload the room this time).
				call("tryRunScript", 4, 53);
				Emulator.press(Emulator.action(FIRE));
				Emulator.press(Emulator.RIGHT_SOFT);
				assertEquals(0, get("gameStage"));
				// The room's first layer is still loaded after leaving without the abort script
				// reloading it.
				assertNotNull(Emulator.get("firstLayerSprite"));

				final int health = get("playerHealth");
				call("tryRunScript", 4, 53);
				Emulator.press(Emulator.action(FIRE));
				Emulator.press('5');
				Emulator.press('5');
				Emulator.press('5');
				Emulator.press(Emulator.LEFT_SOFT);
				assertEquals(0, get("gameStage"));
				// A wrong code costs 25 health.
				assertEquals(health - 25, get("playerHealth"));
				assertEquals(20, get("leftLabelIndex"));

				call("tryRunScript", 4, 53);
				Emulator.press(Emulator.action(FIRE));
				Emulator.press('0');
				Emulator.press('0');
				Emulator.press('1');
				Emulator.press(Emulator.LEFT_SOFT);
				assertEquals(0, get("gameStage"));
				assertEquals(2, cooldown(4));
				assertTrue(collected(5));
				}

		@Test
		public void eTheJugsPourToTheirSizesAndSolveAtFour() throws Exception
				{
				// Stage 1: this puzzle is left back into the corridor.
				leaveAndReopen(159, 5, 1);
				// Jugs of 8, 5 and 3, full, empty and empty. 8 into 3 leaves 5; 3 into 5; 8 into 3
				// leaves 2; 3 into 5 fills it and leaves 1; then 2 into the 1 in the 3 jug makes 3.
				pour(1, 3);
				pour(3, 2);
				pour(1, 3);
				pour(3, 2);
				assertJugs(2, 5, 1);
				pour(1, 3);
				assertJugs(0, 5, 3);
				// Onwards to 4 in the 5 jug, which the control below the 8 jug checks.
				pour(3, 1);
				pour(2, 3);
				pour(3, 1);
				pour(2, 3);
				pour(1, 2);
				pour(2, 3);
				assertJugs(1, 4, 3);
				// Jug 2 selected, then the check control.
				pour(2, 4);
				// Its script unlocks door 77 and goes to room 11.
				Emulator.waitFor("enteredLevel", 11);
				Thread.sleep(300);
				assertEquals(2, cooldown(5));
				assertTrue(collected(56));
				}

		@Test
		public void fTheFourPiecesSolveOnlyEachOnItsOwnTarget() throws Exception
				{
				for(int item = 68; item <= 71; ++item)
						{
						Device.addItem(item);
						}
				// Script 50, the tap on locked door 196, asks for the second variant: object 144
				// switches it.
				if(get("currentVariant") != 2)
						{
						call("tryRunScript", 4, 144);
						}
				call("tryRunScript", 14, 196);
				// Its first message, then the second.
				assertPuzzleWithMessage(6);
				Emulator.press(Emulator.action(FIRE));
				assertTrue(((Boolean)Emulator.get("secondMessage")).booleanValue());
				Emulator.press(Emulator.action(FIRE));
				assertEquals(0, get("screenMode"));
				// A piece on another's target, then the check: left unsolved, the piece handed back.
				place(80, 59, 71);
				assertFalse(Device.hasItem(71));
				moveTo(200, 250);
				Emulator.press(Emulator.LEFT_SOFT);
				Emulator.waitFor("gameStage", 1);
				assertEquals(3, cooldown(6));
				assertTrue(Device.hasItem(71));

				call("tryRunScript", 14, 196);
				Emulator.press(Emulator.action(FIRE));
				Emulator.press(Emulator.action(FIRE));
				place(80, 59, 69);
				place(27, 105, 71);
				place(80, 149, 70);
				place(127, 105, 68);
				moveTo(200, 250);
				Emulator.press(Emulator.LEFT_SOFT);
				// Its script unlocks door 196 and goes to room 25, and the puzzle does not open again.
				Emulator.waitFor("enteredLevel", 25);
				Thread.sleep(300);
				assertEquals(2, cooldown(6));
				assertTrue(collected(61));
				assertTrue(((Boolean)Emulator.get("puzzle6Solved")).booleanValue());
				// Once solved, the tap on the door no longer opens the puzzle.
				assertFalse(call("tryRunScript", 14, 196));
				}

		// ---------------------------------------------------------------- the player's hands

		private static void assertPuzzleWithMessage(final int puzzle) throws Exception
				{
				assertEquals(3, get("gameStage"));
				assertEquals(puzzle, get("currentPuzzle"));
				assertTrue(((Boolean)Emulator.get("puzzleMessageShown")).booleanValue());
				}

		// "U" steps forward, "L"/"R" turn, "D" turns about.
		private static void walk(final String moves) throws Exception
				{
				// Any letter other than U, D or L counts as a right turn.
				for(int i = 0; i < moves.length(); i += 2)
						{
						final char move = moves.charAt(i);
						Emulator.press(Emulator.action(move == 'U' ? Canvas.UP : move == 'D' ? Canvas.DOWN : move == 'L' ? Canvas.LEFT : Canvas.RIGHT));
						// Half a second per move for the step or turn to finish.
						Thread.sleep(500);
						}
				}

		// Holds a direction key until the cursor is within 4 px on that axis, then taps to it.
		private static void moveTo(final int x, final int y) throws Exception
				{
				steer("aimX", x, Canvas.LEFT, Canvas.RIGHT);
				steer("aimY", y, Canvas.UP, Canvas.DOWN);
				}

		private static void steer(final String axis, final int target, final int less, final int more) throws Exception
				{
				// At most 100 rounds. From more than 20 px away the key is held until within 16
				// px; nearer, it is tapped. From 0 towards 120 the cursor is held to about 104,
				// then tapped onwards.
				for(int i = 0; i < 100 && Math.abs(get(axis) - target) > 4; ++i)
						{
						final int key = Emulator.action(get(axis) > target ? less : more);
						final boolean far = Math.abs(get(axis) - target) > 20;
						GameCanvas.instance.keyPressed(key);
						while(far && Math.abs(get(axis) - target) > 16)
								{
								Thread.sleep(5);
								}
						GameCanvas.instance.keyReleased(key);
						// Lets the release take effect before the cursor is read again.
						Thread.sleep(110);
						}
				assertTrue(axis + " " + get(axis) + " not at " + target, Math.abs(get(axis) - target) <= 4);
				}

		// Puzzle 1's keys: 1..9 on three rows of three, 23 px apart, from 26, 22 into the panel.
		private static void enterCode(final int[] digits) throws Exception
				{
				for(int i = 0; i < digits.length; ++i)
						{
						// Digit 6 is column 2, row 1: panelX + 72, panelY + 45.
						final int column = (digits[i] - 1) % 3, row = (digits[i] - 1) / 3;
						moveTo(get("panelX") + 26 + 23 * column, get("panelY") + 22 + 23 * row);
						Emulator.press(Emulator.action(FIRE));
						}
				}

		/**
		 * Screen points of jugs 1, 2 and 3 and of the check control, indexed by the jug number
		 * less one.
		 */
		private static final int[][] JUGS = { { 38, 240 }, { 111, 240 }, { 144, 240 }, { 70, 285 } };

		// Jug 1 (8), 2 (5) or 3 (3) selected, then the target jug or 4, the check.
		private static void pour(final int from, final int to) throws Exception
				{
				moveTo(JUGS[from - 1][0], JUGS[from - 1][1]);
				Emulator.press(Emulator.action(FIRE));
				moveTo(JUGS[to - 1][0], JUGS[to - 1][1]);
				Emulator.press(Emulator.action(FIRE));
				}

		private static void assertJugs(final int eight, final int five, final int three) throws Exception
				{
				assertEquals(eight, get("jug8Amount"));
				assertEquals(five, get("jug5Amount"));
				assertEquals(three, get("jug3Amount"));
				}

		// Fire on a target opens the item bar; the item is chosen there and placed with fire.
		private static void place(final int x, final int y, final int item) throws Exception
				{
				moveTo(x, y);
				Emulator.press(Emulator.action(FIRE));
				assertTrue(Device.isBarOpen());
				final Field selected = Device.class.getDeclaredField("selected");
				selected.setAccessible(true);
				// At most 30 steps along the bar, stopping on the slot that holds the item.
				for(int i = 0; i < 30 && Device.slotIds[selected.getInt(null)] != item; ++i)
						{
						Emulator.press(Emulator.action(Canvas.RIGHT));
						}
				Emulator.press(Emulator.action(FIRE));
				assertFalse(Device.isBarOpen());
				}

		// Script 60 ends chapter 2: chapter 3 starts in room 7 and is saved, with a message.
		// Opens the puzzle with the tap on the object, leaves it unsolved for the game stage, and
		// opens it again past its message.
		private static void leaveAndReopen(final int object, final int puzzle, final int stage) throws Exception
				{
				call("tryRunScript", 4, object);
				assertPuzzleWithMessage(puzzle);
				Emulator.press(Emulator.action(FIRE));
				Emulator.press(Emulator.RIGHT_SOFT);
				// The stage is the one the puzzle was opened from, which leaving returns to.
				Emulator.waitFor("gameStage", stage);
				assertEquals(3, cooldown(puzzle));
				call("tryRunScript", 4, object);
				Emulator.press(Emulator.action(FIRE));
				}

		private static void chapterThree() throws Exception
				{
				call("runScript", 60, -1);
				assertEquals(3, get("currentWorld"));
				closeTexts();
				assertEquals(0, get("gameStage"));
				}

		// Skips story texts where they can be skipped and pages or closes the rest with fire (a
		// closed text may start the next one).
		private static void closeTexts() throws Exception
				{
				// At most 20 presses. The 300 ms pause lets a closed text start the next one
				// before the loop tests again.
				for(int i = 0; i < 20 && (get("screenMode") == 2 || ((Boolean)Emulator.get("isInfoShown")).booleanValue()); ++i)
						{
						final boolean skip = ((Boolean)Emulator.get("isInfoShown")).booleanValue() && get("rightLabelIndex") != 20;
						Emulator.press(skip ? Emulator.RIGHT_SOFT : Emulator.action(FIRE));
						Thread.sleep(300);
						}
				}

		private static String code() throws Exception
				{
				// The leading "" makes + join the three digits as text.
				return "" + Emulator.get("codeDigit1") + Emulator.get("codeDigit2") + Emulator.get("codeDigit3");
				}

		private static int cooldown(final int puzzle) throws Exception
				{
				return ((int[])Emulator.get("puzzleStates"))[puzzle];
				}

		private static boolean collected(final int script) throws Exception
				{
				return ((boolean[])Emulator.get("scriptDone"))[script];
				}

		private static int get(final String name) throws Exception
				{
				return ((Integer)Emulator.get(name)).intValue();
				}

		private static void set(final String name, final Object value) throws Exception
				{
				final Field field = GameMidlet.class.getDeclaredField(name);
				field.setAccessible(true);
				field.set(null, value);
				}

		// Calls one of the game's own methods between two frames: the frame loop is stopped meanwhile
		// and started again after. A second argument of -1 means a one-argument method. True when
		// the method returned true.
		private static boolean call(final String name, final int first, final int second) throws Exception
				{
				// The anonymous Step cannot assign a local, so the one-element array carries the
				// result out.
				final Object[] result = new Object[1];
				Emulator.halted(new Emulator.Step() { public void run() throws Exception
						{
						final Method method = second == -1 ? GameMidlet.class.getDeclaredMethod(name, new Class[] { int.class })
								: GameMidlet.class.getDeclaredMethod(name, new Class[] { int.class, int.class });
						method.setAccessible(true);
						result[0] = method.invoke(null, second == -1 ? new Object[] { new Integer(first) } : new Object[] { new Integer(first), new Integer(second) });
						} });
				// Lets frames run once the loop has started again.
				Thread.sleep(200);
				// A void method's null result, or false, reads as false.
				return Boolean.TRUE.equals(result[0]);
				}
		}
