import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

import static org.junit.Assert.*;

/**
 * The in-game menu, the pause on hide, and save and continue, in one running game (the tests run in
 * name order). The game runs as its demo; a test that saves clears the demo flag itself. A restart
 * starts the program again in the same JVM, where the record stores (in memory) are kept.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest
		{
		// The classes of the running program: a restart loads them afresh.
		private static Class game = GameMidlet.class;
		/**
		 * Every reflective read and call goes through these two classes, so after a restart the
		 * tests reach the new program's statics and not the first one's.
		 */
		private static Class canvas = GameCanvas.class;

		private static Object get(final Class owner, final String name) throws Exception
				{
				final Field field = owner.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(null);
				}

		private static Object get(final String name) throws Exception
				{
				return get(game, name);
				}

		private static void set(final String name, final Object value) throws Exception
				{
				final Field field = game.getDeclaredField(name);
				field.setAccessible(true);
				field.set(null, value);
				}

		private static Method method(final String name, final Class[] parameters) throws Exception
				{
				final Method method = canvas.getDeclaredMethod(name, parameters);
				method.setAccessible(true);
				return method;
				}

		private static boolean is(final String name) throws Exception
				{
				return ((Boolean)get(name)).booleanValue();
				}

		private static void waitFor(final String name, final int value) throws Exception
				{
				// Polls every 50 ms for up to 10 s, then asserts with the field's name.
				for(int i = 0; i < 200 && ((Integer)get(name)).intValue() != value; ++i)
						{
						Thread.sleep(50);
						}
				assertEquals(name, value, ((Integer)get(name)).intValue());
				}

		// Presses a key for the time given (a cursor moves while a key is held), then lets frames pass.
		private static void hold(final int keyCode, final int millis) throws Exception
				{
				// The canvas is reached through the current class: after a restart, the test's own
				// GameCanvas is the old program's class.
				final Canvas screen = (Canvas)get(canvas, "instance");
				final Method pressed = method("keyPressed", new Class[] { int.class });
				final Method released = method("keyReleased", new Class[] { int.class });
				pressed.invoke(screen, new Object[] { Integer.valueOf(keyCode) });
				Thread.sleep(millis);
				released.invoke(screen, new Object[] { Integer.valueOf(keyCode) });
				// Lets frames pass after the release.
				Thread.sleep(200);
				}

		private static void press(final int keyCode) throws Exception
				{
				// A hold of 0 ms is a single tap.
				hold(keyCode, 0);
				}

		private static int key(final int gameAction)
				{
				return Emulator.action(gameAction);
				}

		private static byte[] record(final String name) throws Exception
				{
				// The store must already exist, or openRecordStore(name, false) throws; record ids
				// start at 1, so this is its first record.
				final RecordStore store = RecordStore.openRecordStore(name, false);
				final byte[] data = store.getRecord(1);
				store.closeRecordStore();
				return data;
				}

		// Starts the program again, as after an exit: MicroEmulator ends the running MIDlet and
		// starts a new one from freshly loaded classes, so every static starts from its boot value.
		private static void restart() throws Exception
				{
				final URL classes = GameMidlet.class.getProtectionDomain().getCodeSource().getLocation();
				final ClassLoader loader = new URLClassLoader(new URL[] { classes }, SaveTest.class.getClassLoader())
						{
						protected synchronized Class loadClass(final String name, final boolean resolve) throws ClassNotFoundException
								{
								// A class already defined by this loader is returned as it is.
								final Class loaded = findLoadedClass(name);
								if(loaded != null)
										{
										return loaded;
										}
								try
										{
										// The program's own classes are defined afresh from its
										// location before the parent is asked; anything not found
										// there, such as the emulator and platform classes, comes
										// from the parent.
										return findClass(name);
										}
								catch(ClassNotFoundException ex)
										{
										return super.loadClass(name, resolve);
										}
								}
						};
				// startMidlet is private to Common, hence the reflective call.
				final Method start = Common.class.getDeclaredMethod("startMidlet", new Class[] { Class.class, MIDletAccess.class });
				start.setAccessible(true);
				game = loader.loadClass("GameMidlet");
				canvas = loader.loadClass("GameCanvas");
				start.invoke(get(Common.class, "instance"), new Object[] { game, MIDletBridge.getMIDletAccess() });
				}

		// From boot to the main menu as a returning player (the language is kept), then the test
		// clears the demo flag.
		private static void toMainMenuAsFullVersion() throws Exception
				{
				// Boot screens 4 and 5 lead to the main menu, state 6.
				waitFor("gameState", 4);
				press(Emulator.LEFT_SOFT);
				waitFor("gameState", 5);
				press(key(Canvas.FIRE));
				waitFor("gameState", 6);
				set("isDemo", Boolean.FALSE);
				}

		private static void skipTexts() throws Exception
				{
				Thread.sleep(1000);
				while(is("isInfoShown"))
						{
						press(Emulator.RIGHT_SOFT);
						Thread.sleep(500);
						}
				}

		// In-game menu: Continue, Save, Options, Help, Quit (the demo has no Save).
		private static void saveFromMenu() throws Exception
				{
				press(Emulator.RIGHT_SOFT);
				// From Continue, DOWN lands on Save, the second row.
				press(key(Canvas.DOWN));
				press(key(Canvas.FIRE));
				assertTrue("the save result is shown", is("pauseMessageShown"));
				press(key(Canvas.FIRE));
				assertFalse(is("pauseMenuOpen"));
				}

		private static void quitFromMenu() throws Exception
				{
				press(Emulator.RIGHT_SOFT);
				// UP from Continue reaches Quit, the last row. In the confirmation No is row 1, so
				// the second UP moves to Yes.
				press(key(Canvas.UP));
				press(key(Canvas.FIRE));
				press(key(Canvas.UP));
				press(key(Canvas.FIRE));
				waitFor("gameState", 6);
				}

		// Main menu Play, then Continue (the first entry offered when a save exists).
		private static void continueFromMainMenu() throws Exception
				{
				press(key(Canvas.FIRE));
				press(key(Canvas.FIRE));
				waitFor("gameState", 7);
				// Time for the saved game to load.
				Thread.sleep(1500);
				}

		@Test
		public void a_savedGameContinuesWhereItWasSavedAfterARestart() throws Exception
				{
				Emulator.start("GameMidlet");
				waitFor("gameState", 3);
				press(key(Canvas.FIRE));
				toMainMenuAsFullVersion();
				press(key(Canvas.FIRE));
				waitFor("gameState", 7);
				skipTexts();
				// Out of the first room by its bottom edge, one step ahead, then a turn to the left.
				hold(key(Canvas.DOWN), 2500);
				press(key(Canvas.FIRE));
				Thread.sleep(2500);
				press(key(Canvas.FIRE));
				Thread.sleep(2500);
				hold(key(Canvas.LEFT), 2500);
				press(key(Canvas.FIRE));
				Thread.sleep(2500);
				// Kept as Integers from java.lang, which both loaders share, so they compare equal
				// after the restart.
				final Object tile = get("currentTile");
				final Object facing = get("facing");
				assertEquals("in the corridor", 1, ((Integer)get("gameStage")).intValue());
				assertEquals(33, ((Integer)tile).intValue());
				saveFromMenu();
				quitFromMenu();

				restart();
				toMainMenuAsFullVersion();
				continueFromMainMenu();
				assertEquals(1, ((Integer)get("gameStage")).intValue());
				assertEquals(tile, get("currentTile"));
				assertEquals(facing, get("facing"));
				}

		@Test
		public void b_theRecordReadsBackAsWritten() throws Exception
				{
				// A new game from the main menu, saved in its first room with the saved values
				// changed: chapter, health, weapons, items, rooms, objects, doors, scripts.
				quitFromMenu();
				// Play, New game, and Yes on its confirmation.
				press(key(Canvas.FIRE));
				press(key(Canvas.DOWN));
				press(key(Canvas.FIRE));
				press(key(Canvas.UP));
				press(key(Canvas.FIRE));
				waitFor("gameState", 7);
				skipTexts();
				press(Emulator.RIGHT_SOFT);
				set("currentWorld", Integer.valueOf(3));
				set("playerHealth", Integer.valueOf(55));
				set("activeSlot", Integer.valueOf(2));
				final int[] rounds = (int[])get("loadedRounds");
				rounds[0] = 3;
				rounds[1] = 2;
				rounds[2] = 1;
				// Device must come from the running program's loader; the test's own Device class
				// belongs to the program started first.
				final Class device = game.getClassLoader().loadClass("Device");
				((int[])get(device, "slotValues"))[1] = ((int[])get(device, "slotIds"))[1];
				((int[])get(device, "slotCounts"))[1] = 2;
				final boolean[] scripts = (boolean[])get("scriptDone");
				final boolean[] visited = (boolean[])get("objectTaken");
				final byte[] objects = (byte[])get("objectStates");
				final byte[] doors = (byte[])get("hitAreaFlags");
				// Worked for i = 3: not taken, object state 3, door flag 0, script 3 done.
				for(int i = 0; i < visited.length; ++i)
						{
						visited[i] = i % 4 == 2;
						objects[i] = (byte)(i % 5);
						doors[i] = (byte)(i % 3);
						scripts[i % scripts.length] = i % 7 == 3;
						}
				((boolean[])get("levelCleared"))[5] = true;
				((boolean[])get("groupDone"))[4] = true;
				((byte[][])get("levelGrid"))[7][2] = 9;
				set("puzzle1Solved", Boolean.TRUE);
				set("puzzle6Solved", Boolean.TRUE);
				// The menu is closed before saveFromMenu opens it again.
				press(Emulator.RIGHT_SOFT);
				saveFromMenu();
				// Read before quitting, for comparison with the record saved after the restart.
				final byte[] written = record("data0");
				quitFromMenu();

				restart();
				toMainMenuAsFullVersion();
				continueFromMainMenu();
				assertEquals("back in the room", 0, ((Integer)get("gameStage")).intValue());
				assertTrue(is("inLevel"));
				assertEquals(3, ((Integer)get("currentWorld")).intValue());
				assertEquals(55, ((Integer)get("playerHealth")).intValue());
				// Saved again at once, the record is the one read.
				saveFromMenu();
				// Loading and saving again at once gives back the same bytes.
				assertArrayEquals(written, record("data0"));
				}

		@Test
		public void c_theDemoHasNoSaveAndStartsANewGame() throws Exception
				{
				quitFromMenu();
				// The save from the earlier tests is still there, yet the demo starts a new game.
				assertTrue("a save exists", is("saveExists"));
				set("isDemo", Boolean.TRUE);
				// Play starts a new game in the first room, not the saved one.
				press(key(Canvas.FIRE));
				waitFor("gameState", 7);
				skipTexts();
				assertEquals(0, ((Integer)get("enteredLevel")).intValue());
				assertEquals(100, ((Integer)get("playerHealth")).intValue());
				assertEquals(1, ((Integer)get("currentWorld")).intValue());
				press(Emulator.RIGHT_SOFT);
				final String[] entries = (String[])get("pauseMenuItems");
				final String save = ((String[])get("stringTable"))[438];
				// The demo's menu has four rows, none of them the save entry.
				assertEquals(4, entries.length);
				for(int i = 0; i < entries.length; ++i)
						{
						assertFalse(save.equals(entries[i]));
						}
				// Fire on the first row, Continue, closes the menu.
				press(key(Canvas.FIRE));
				}

		@Test
		public void d_quitAsksFirstAndNoKeepsTheGame() throws Exception
				{
				press(Emulator.RIGHT_SOFT);
				press(key(Canvas.UP));
				press(key(Canvas.FIRE));
				assertEquals("the confirmation", 3, ((Integer)get("pauseMenuPage")).intValue());
				// Row 1 is No, so fire keeps the game.
				assertEquals("No is offered first", 1, ((Integer)get("selectedRow")).intValue());
				press(key(Canvas.FIRE));
				assertEquals(7, ((Integer)get("gameState")).intValue());
				assertEquals("back on the menu", 0, ((Integer)get("pauseMenuPage")).intValue());
				press(key(Canvas.UP));
				press(key(Canvas.FIRE));
				press(key(Canvas.UP));
				press(key(Canvas.FIRE));
				waitFor("gameState", 6);
				}

		@Test
		public void e_hidingInPlayPausesIntoTheMenuAndShowingGoesOn() throws Exception
				{
				// The demo's Play: a new game, whose first room has its music.
				press(key(Canvas.FIRE));
				waitFor("gameState", 7);
				skipTexts();
				// A player exists while the first room's music plays.
				assertNotNull(get(canvas, "currentPlayer"));
				final Canvas screen = (Canvas)get(canvas, "instance");
				final Method hide = method("hideNotify", new Class[0]);
				final Method show = method("showNotify", new Class[0]);
				hide.invoke(screen, new Object[0]);
				assertTrue("the menu opens", is("pauseMenuOpen"));
				assertNull("the music stops", get(canvas, "currentPlayer"));
				press(key(Canvas.DOWN));
				// While hidden the menu ignores keys: the row stays at 0.
				assertEquals("paused: keys wait", 0, ((Integer)get("selectedRow")).intValue());
				show.invoke(screen, new Object[0]);
				press(key(Canvas.DOWN));
				assertEquals(1, ((Integer)get("selectedRow")).intValue());

				// The system's pause and resume of the MIDlet (a minimised window) leave it running.
				final MIDletAccess midlet = MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet());
				midlet.pauseApp();
				midlet.startApp();
				Thread.sleep(500);
				press(key(Canvas.DOWN));
				// After the system pause and resume the menu still takes keys, moving from row 1
				// to 2.
				assertEquals(2, ((Integer)get("selectedRow")).intValue());
				press(key(Canvas.UP));
				press(key(Canvas.UP));
				// Two UPs return to Continue, row 0.
				press(key(Canvas.FIRE));
				assertFalse("Continue closes the menu", is("pauseMenuOpen"));
				}
		}
