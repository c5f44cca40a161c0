import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Starts a MIDlet in MicroEmulator's MIDP implementation, headless, on a 240x320 screen with record
 * stores in memory, and drives it as a player would: key presses on the game's canvas. Each test
 * class runs in its own JVM, so each starts one MIDlet.
 */
public final class Emulator
		{
		private static boolean started;

		// An empty MIDlet, for tests of the MIDP parts alone: resources load as they do for the game.
		public static final class Host extends MIDlet
				{
				protected void startApp()
						{
						}

				protected void pauseApp()
						{
						}

				protected void destroyApp(final boolean unconditional)
						{
						}
				}

		// The MIDlet's class name, then any MicroEmulator options (e.g. "--propertiesjad", a JAD file).
		static synchronized void start(final String... args) throws Exception
				{
				// Only the first call starts a MIDlet; a later call's arguments are ignored.
				if(started)
						{
						return;
						}
				// Must be set before Headless is built, so AWT starts without a display.
				System.setProperty("java.awt.headless", "true");
				final Headless headless = new Headless();
				// Headless keeps its Common in a private field; reflection reaches it to pass our
				// options.
				final Field field = Headless.class.getDeclaredField("emulator");
				field.setAccessible(true);
				final Common common = (Common)field.get(headless);
				// These options come first; the caller's class name and options follow.
				final ArrayList list = new ArrayList(Arrays.asList(new String[] { "--usesystemclassloader", "--rms", "memory", "--resizableDevice", "240", "320" }));
				list.addAll(Arrays.asList(args));
				common.initParams(list, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
				common.initMIDlet(true);
				started = true;
				}

		// A first run from boot to the main menu: the logos pass on their timers, then the language
		// list, the sound prompt and the title each take a key.
		static void toMainMenu() throws Exception
				{
				waitFor("gameState", 3);
				press(action(FIRE));
				waitFor("gameState", 4);
				press(LEFT_SOFT);
				waitFor("gameState", 5);
				press(action(FIRE));
				waitFor("gameState", 6);
				}

		// A static field of GameMidlet.
		static Object get(final String name) throws Exception
				{
				final Field field = GameMidlet.class.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(null);
				}

		// Sets a static field of GameMidlet; a primitive field takes its boxed value.
		static void set(final String name, final Object value) throws Exception
				{
				final Field field = GameMidlet.class.getDeclaredField(name);
				field.setAccessible(true);
				field.set(null, value);
				}

		// Waits until the static int field of GameMidlet has the value, for at most 10 s.
		static void waitFor(final String name, final int value) throws Exception
				{
				for(int i = 0; i < 200 && ((Integer)get(name)).intValue() != value; ++i)
						{
						Thread.sleep(50);
						}
				if(((Integer)get(name)).intValue() != value)
						{
						// The message gives the last value read, for a failing test.
						throw new AssertionError(name + " is " + get(name) + ", not " + value);
						}
				}

		// Presses and releases a key, then lets three frames pass.
		static void press(final int keyCode) throws Exception
				{
				// Key events go straight to the canvas from the test thread, not through the
				// emulator's input.
				GameCanvas.instance.keyPressed(keyCode);
				GameCanvas.instance.keyReleased(keyCode);
				Thread.sleep(200);
				}

		static int action(final int gameAction)
				{
				// The device's key code for a game action, so tests need not know the key layout.
				return GameCanvas.instance.getKeyCode(gameAction);
				}

		// A step run between two frames.
		interface Step
				{
				void run() throws Exception;
				}

		// Stops the frame loop after its frame, runs the step and starts the loop again, also when the
		// step fails.
		static void halted(final Step step) throws Exception
				{
				final Field thread = GameBase.class.getDeclaredField("thread");
				thread.setAccessible(true);
				final Field game = GameBase.class.getDeclaredField("game");
				game.setAccessible(true);
				final Thread running = (Thread)thread.get(null);
				// Clearing the field is what makes the loop end after its current frame.
				thread.set(null, null);
				// Waits for that frame to finish, so the step never runs alongside one.
				running.join();
				try
						{
						step.run();
						}
				finally
						{
						// A fresh thread runs the same game Runnable; the field is set before
						// start so the new loop sees itself as current.
						final Thread loop = new Thread((Runnable)game.get(null));
						thread.set(null, loop);
						loop.start();
						}
				}

		static final int FIRE = Canvas.FIRE;
		static final int LEFT_SOFT = -6;
		static final int RIGHT_SOFT = -7;
		}
