import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * A new game played from the main menu with the keys: the first room, an item taken, the corridor
 * walked to a door, the next room entered and the item used there.
 */
public class PlayTest
		{
		/**
		 * The named field must hold an Integer; any other value fails the cast rather than
		 * converting.
		 */
		private static int field(final String name) throws Exception
				{
				return ((Integer)Emulator.get(name)).intValue();
				}

		private static boolean flag(final String name) throws Exception
				{
				return ((Boolean)Emulator.get(name)).booleanValue();
				}

		private static void press(final int gameAction) throws Exception
				{
				Emulator.press(Emulator.action(gameAction));
				}

		/**
		 * Device's "selected" is read by reflection as a static, hence the null owner.
		 */
		private static int selectedSlot() throws Exception
				{
				final java.lang.reflect.Field selected = Device.class.getDeclaredField("selected");
				selected.setAccessible(true);
				return selected.getInt(null);
				}

		// Pages through the story text until it closes.
		private static void readText() throws Exception
				{
				// At most 40 pages, so a text that never closes fails the assertion below instead
				// of hanging the test.
				for(int i = 0; i < 40 && flag("isInfoShown"); ++i)
						{
						press(Canvas.FIRE);
						}
				assertFalse(flag("isInfoShown"));
				}

		// Moves the cursor with the arrow keys (two pixels a press) onto the point.
		private static void aim(final int x, final int y) throws Exception
				{
				// Within 1 px counts as on the point because a press moves two pixels, so an exact
				// target could be stepped past: from 100 towards 105 the cursor goes 102, 104 and
				// stops 1 px short. Each axis is capped at 200 presses.
				for(int i = 0; i < 200 && Math.abs(field("aimX") - x) > 1; ++i)
						{
						press(field("aimX") < x ? Canvas.RIGHT : Canvas.LEFT);
						}
				for(int i = 0; i < 200 && Math.abs(field("aimY") - y) > 1; ++i)
						{
						press(field("aimY") < y ? Canvas.DOWN : Canvas.UP);
						}
				}

		// With the movement controls on, one step or turn, then waits for the view to follow.
		private static void move(final int gameAction, final int tile, final int facing) throws Exception
				{
				// The next step is pressed only after the tile, the facing and then bgState 0 all
				// show the move has finished.
				press(gameAction);
				Emulator.waitFor("currentTile", tile);
				Emulator.waitFor("facing", facing);
				Emulator.waitFor("bgState", 0);
				}

		@Test
		public void aNewGameTakesAnItemWalksToADoorAndUsesTheItemInTheNextRoom() throws Exception
				{
				Emulator.start("GameMidlet");
				Emulator.toMainMenu();
				// Play: the first room and its story text.
				press(Canvas.FIRE);
				Emulator.waitFor("gameState", 7);
				Emulator.waitFor("gameStage", 0);
				Emulator.waitFor("enteredLevel", 0);
				readText();

				// A shake's last frame updates the cursor, also where the frame step takes its timer to
				// exactly 0: with the frame loop stopped, the cursor is put on the object, and one frame
				// of a 40 ms step ends a 40 ms shake.
				Emulator.halted(new Emulator.Step() { public void run() throws Exception
						{
						Emulator.set("aimX", 105);
						Emulator.set("aimY", 90);
						Emulator.set("shakeTimer", 40);
						GameBase.frameDelta = 40;
						GameBase.repaintPending = true;
						// serviceRepaints returns only after the pending paint has run, so the
						// cursor mode can be asserted at once.
						GameCanvas.instance.repaint();
						GameCanvas.instance.serviceRepaints();
						assertEquals(1, field("cursorMode"));
						} });

				// The object on the right of room 0 (hit area 86..134 x 20..62, view offset -4, 50):
				// its menu's second entry takes item 105 (script 6), which the bar then shows.
				aim(105, 90);
				Emulator.waitFor("cursorMode", 1);
				press(Canvas.FIRE);
				press(Canvas.LEFT);
				press(Canvas.FIRE);
				assertTrue(Device.hasItem(105));
				// After the item is taken the screen is in mode 2; the next fire leaves it with
				// the item bar open.
				assertEquals(2, field("screenMode"));
				press(Canvas.FIRE);
				assertTrue(Device.isBarOpen());
				Emulator.press(Emulator.RIGHT_SOFT);
				assertFalse(Device.isBarOpen());

				// Key 0 leaves the room for the corridor, turned round at tile 30.
				Emulator.press(Canvas.KEY_NUM0);
				Emulator.waitFor("gameStage", 1);
				Emulator.waitFor("facing", 3);
				Emulator.waitFor("bgState", 0);
				// Key 0 again brings up the movement controls: three steps south and a turn to the
				// east face room 10's door at tile 40.
				Emulator.press(Canvas.KEY_NUM0);
				move(Canvas.UP, 33, 3);
				move(Canvas.UP, 37, 3);
				move(Canvas.UP, 40, 3);
				move(Canvas.LEFT, 40, 2);
				// Key 0 switches the movement controls off again, so UP now moves the cursor onto
				// the door.
				Emulator.press(Canvas.KEY_NUM0);
				press(Canvas.UP);
				Emulator.waitFor("cursorMode", 1);
				press(Canvas.FIRE);
				press(Canvas.LEFT);
				press(Canvas.FIRE);
				// The room counts as entered only once the stage, the level and the settled
				// background all agree.
				Emulator.waitFor("gameStage", 0);
				Emulator.waitFor("enteredLevel", 10);
				Emulator.waitFor("bgState", 0);

				// Item 105 used from the bar on the object of room 10 gives item 106 (script 7).
				aim(35, 90);
				Emulator.waitFor("cursorMode", 1);
				Emulator.press(Canvas.KEY_POUND);
				assertTrue(Device.isBarOpen());
				// At most three steps along the bar, stopping on the slot that holds item 105.
				for(int i = 0; i < 3 && Device.slotIds[selectedSlot()] != 105; ++i)
						{
						press(Canvas.RIGHT);
						}
				press(Canvas.FIRE);
				assertTrue(Device.hasItem(106));
				assertTrue(((boolean[])Emulator.get("scriptDone"))[7]);
				}
		}
