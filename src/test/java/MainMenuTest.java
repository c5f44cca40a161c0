import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

/**
 * The rules the front end rests on, in one run of the game from its first start: the language
 * list's preview, the main menu's cursor and soft keys, the options, the help and about pages, and
 * Play with a save. The cases run in name order on the same game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest
		{
		@BeforeClass
		public static void start() throws Exception
				{
				Emulator.start("GameMidlet");
				// Every case relies on this start state; the cases share one game and run in name
				// order.
				expect("gameState", 3);
				}

		private interface Check
				{
				boolean holds() throws Exception;
				}

		// Waits up to 20 s for the check to hold: under load a frame can come late.
		private static void until(final String what, final Check check) throws Exception
				{
				// The check is evaluated once more after the loop, so a check that holds on the
				// last wait still passes.
				for(int i = 0; i < 400 && !check.holds(); ++i)
						{
						Thread.sleep(50);
						}
				assertTrue(what, check.holds());
				}

		// Waits for a static field of GameMidlet (an int, a string or a string array) to hold the value.
		private static void expect(final String name, final Object value) throws Exception
				{
				// Arrays are compared by content, since equals on an array is identity.
				until(name + " is not " + value, () -> value instanceof Object[] ? Arrays.equals((Object[])value, (Object[])Emulator.get(name)) : value.equals(Emulator.get(name)));
				}

		// Presses a key or game action, then waits until a frame has read it.
		private static void press(final int gameAction) throws Exception
				{
				// Negative values are raw key codes (the soft keys) and pass through as they are.
				// Game actions are mapped to the device's key code first.
				Emulator.press(gameAction < 0 ? gameAction : Emulator.action(gameAction));
				// Without this wait, the next press could land in the same frame and the two would
				// merge.
				until("the key is not read", () -> ((Integer)canvasField("pendingKeysDown")).intValue() == 0);
				}

		private static Object canvasField(final String name) throws Exception
				{
				final Field field = GameCanvas.class.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(null);
				}

		// The player of a music slot of GameMidlet (musicHandles), or null.
		private static Player track(final int slot) throws Exception
				{
				// A negative handle means the slot has no player.
				final int player = ((int[])Emulator.get("musicHandles"))[slot];
				return player < 0 ? null : ((Player[])canvasField("players"))[player];
				}

		@Test
		public void a_theLanguageListLoadsTheHighlightedLanguageAndWraps() throws Exception
				{
				press(Canvas.DOWN);
				press(Canvas.UP);
				expect("languageIndex", 0);
				// Up from row 0 wraps to row 5, the last one, and highlighting a row already loads
				// that language.
				press(Canvas.UP);
				expect("selectedRow", 5);
				expect("loadedLanguage", "Portugu\u00eas");
				press(Canvas.FIRE);
				expect("gameState", 4);
				expect("languageIndex", 5);
				press(Emulator.LEFT_SOFT);
				expect("gameState", 5);
				press(Canvas.FIRE);
				expect("gameState", 6);
				}

		@Test
		public void b_theMenuCursorWrapsAndTheExitRowDropsTheRightSoftKey() throws Exception
				{
				// Label 12 is shown on every row but the last; row 4 switches it to 20.
				expect("rightLabelIndex", 12);
				expect("mainMenuRow", 0);
				press(Canvas.UP);
				expect("mainMenuRow", 4);
				expect("rightLabelIndex", 20);
				press(Canvas.DOWN);
				expect("mainMenuRow", 0);
				expect("rightLabelIndex", 12);
				// The right soft key asks to exit; "No" is preselected and fire returns to the menu.
				press(Emulator.RIGHT_SOFT);
				expect("pendingState", 5);
				// Row 1 is preselected.
				expect("selectedRow", 1);
				press(Canvas.FIRE);
				expect("pendingState", -1);
				}

		@Test
		public void c_optionsSwitchTheMusicTheVibrationAndTheLanguage() throws Exception
				{
				// Sound was on from the start, so the title started the menu music.
				until("the menu music plays", () -> track(8) == canvasField("currentPlayer") && track(8).getState() == Player.STARTED);
				press(Canvas.DOWN);
				press(Canvas.FIRE);
				press(Canvas.FIRE);
				// Turning sound off stops the player but leaves it prefetched, so it can start
				// again without loading.
				until("the menu music stops", () -> track(8).getState() == Player.PREFETCHED && canvasField("currentPlayer") == null);
				until("the sound row", () -> "Sound: Off".equals(((String[])Emulator.get("cachedLabels"))[0]));
				press(Canvas.FIRE);
				// Turning sound on from the options plays slot 1, not the menu music in slot 8.
				until("sound 1 plays", () -> GameCanvas.isMusicEnabled() && track(1) == canvasField("currentPlayer"));

				press(Canvas.DOWN);
				press(Canvas.FIRE);
				until("the vibration row", () -> !GameCanvas.isVibrationEnabled() && "Vibration: Off".equals(((String[])Emulator.get("cachedLabels"))[1]));
				press(Canvas.FIRE);
				until("vibration is on", () -> GameCanvas.isVibrationEnabled());

				// The language row wraps both ways and reloads the strings of the language shown.
				press(Canvas.DOWN);
				press(Canvas.RIGHT);
				expect("loadedLanguage", "English");
				until("the language row", () -> "Language: English".equals(((String[])Emulator.get("cachedLabels"))[2]));
				// The cursor stays on the language row while the language changes.
				expect("selectedRow", 2);
				press(Canvas.LEFT);
				expect("loadedLanguage", "Portugu\u00eas");
				// From the options, the right soft key returns straight to the menu.
				press(Emulator.RIGHT_SOFT);
				expect("pendingState", -1);
				}

		@Test
		public void d_helpAndAboutOpenTheirPagesAndBackReturns() throws Exception
				{
				press(Canvas.DOWN);
				press(Canvas.FIRE);
				expect("pendingState", 2);
				// Each press of the right soft key goes back one level: 7 to 2, then 2 to the
				// menu.
				press(Canvas.DOWN);
				press(Canvas.FIRE);
				expect("pendingState", 7);
				press(Emulator.RIGHT_SOFT);
				expect("pendingState", 2);
				press(Emulator.RIGHT_SOFT);
				expect("pendingState", -1);
				// Back from help, the cursor is still on row 2, so one press down reaches row 3.
				press(Canvas.DOWN);
				press(Canvas.FIRE);
				expect("pendingState", 3);
				press(Emulator.RIGHT_SOFT);
				expect("pendingState", -1);
				}

		@Test
		public void e_playWithASaveOffersContinueOrANewGameThatAsksFirst() throws Exception
				{
				// Only the full build keeps saves: the test clears the demo flag for this case.
				Emulator.set("isDemo", false);
				Emulator.set("saveExists", true);
				// From row 3 after the last case, three presses up reach row 0.
				press(Canvas.UP);
				press(Canvas.UP);
				press(Canvas.UP);
				press(Canvas.FIRE);
				expect("pendingState", 0);
				expect("cachedLabels", new String[] { "Continue", "New game" });
				press(Canvas.DOWN);
				press(Canvas.FIRE);
				expect("pendingState", 8);
				// Fire on the preselected answer backs out to the choice list.
				press(Canvas.FIRE);
				expect("pendingState", 0);
				press(Canvas.DOWN);
				press(Canvas.FIRE);
				// Up selects the confirming answer.
				press(Canvas.UP);
				// The flag is set back before the game starts, so later cases see the value it had
				// at start.
				Emulator.set("isDemo", true);
				press(Canvas.FIRE);
				expect("gameState", 7);
				}
		}
