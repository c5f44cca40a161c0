import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

import static org.junit.Assert.*;

/**
 * The options changed, the game left through its Exit entry and started again: the later run skips
 * the language list and its boot reads the settings and strings back from the record store data1.
 * Each start loads the game through MicroEmulator's own MIDlet class loader, as its launcher does,
 * so the second run begins with fresh classes; the record stores live in memory for the JVM.
 */
public class SettingsRestartTest
		{
		private static Common common;

		private static void start() throws Exception
				{
				// Only the first start builds the emulator; later starts reuse it, so the
				// in-memory record stores written by an earlier run are still there.
				if(common == null)
						{
						// This must be set before Headless is constructed.
						System.setProperty("java.awt.headless", "true");
						final Headless headless = new Headless();
						// The Common instance is held in a private field, so it is read by
						// reflection.
						final Field field = Headless.class.getDeclaredField("emulator");
						field.setAccessible(true);
						common = (Common)field.get(headless);
						common.initParams(new ArrayList(Arrays.asList(new String[] { "--rms", "memory", "--resizableDevice", "240", "320", "GameMidlet" })), new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
						}
				// Each call loads the game anew through the MIDlet class loader.
				common.initMIDlet(true);
				}

		// A static field of a class of the running game.
		private static Object get(final String className, final String name) throws Exception
				{
				// Loading through the running MIDlet's loader reads the current run's classes, not
				// those of an earlier run.
				final Field field = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass(className).getDeclaredField(name);
				field.setAccessible(true);
				return field.get(null);
				}

		private static Object get(final String name) throws Exception
				{
				return get("GameMidlet", name);
				}

		// Waits up to 20 s for a static field of GameMidlet (a string array is compared as a list) to
		// hold the value: under load a frame can come late.
		private static void waitFor(final String name, final Object value) throws Exception
				{
				Object actual = null;
				// 400 polls of 50 ms give the 20 s limit.
				for(int i = 0; i < 400 && !value.equals(actual); ++i)
						{
						actual = get(name);
						// Arrays compare by identity, so one is turned into a list to compare by
						// content.
						actual = actual instanceof Object[] ? Arrays.asList((Object[])actual) : actual;
						if(!value.equals(actual))
								{
								Thread.sleep(50);
								}
						}
				assertEquals(name, value, actual);
				}

		private static void waitFor(final String name, final int value) throws Exception
				{
				waitFor(name, Integer.valueOf(value));
				}

		// Presses and releases a key or game action, then waits until a frame has read it.
		private static void press(final int gameAction) throws Exception
				{
				final Canvas canvas = (Canvas)get("GameCanvas", "instance");
				// Negative values are passed on as raw key codes; others are game actions mapped
				// to this canvas's key code.
				final int keyCode = gameAction < 0 ? gameAction : canvas.getKeyCode(gameAction);
				final String[] names = { "keyPressed", "keyReleased" };
				for(int i = 0; i < names.length; ++i)
						{
						// keyPressed and keyReleased are protected in Canvas, so they are called
						// by reflection.
						final Method method = Canvas.class.getDeclaredMethod(names[i], new Class[] { int.class });
						method.setAccessible(true);
						method.invoke(canvas, new Object[] { Integer.valueOf(keyCode) });
						}
				// Waits up to 5 s for the game to take the keys, then 100 ms more for the frame to
				// act on them.
				for(int i = 0; i < 500 && !Integer.valueOf(0).equals(get("GameCanvas", "pendingKeysDown")); ++i)
						{
						Thread.sleep(10);
						}
				Thread.sleep(100);
				}

		@Test
		public void settingsAndStringsComeBackAfterARestart() throws Exception
				{
				// First-run checks hold only if no earlier run in this JVM saved data1.
				start();
				// A first run has no data1: the language list comes up with no language set.
				waitFor("gameState", 3);
				waitFor("languageIndex", -1);
				press(Canvas.FIRE);
				waitFor("gameState", 4);
				press(Emulator.LEFT_SOFT);
				waitFor("gameState", 5);
				press(Canvas.FIRE);
				waitFor("gameState", 6);

				// Options: sound off, vibration off, language two steps on (Italiano), then back.
				press(Canvas.DOWN);
				press(Canvas.FIRE);
				waitFor("pendingState", 1);
				press(Canvas.FIRE);
				press(Canvas.DOWN);
				press(Canvas.FIRE);
				press(Canvas.DOWN);
				press(Canvas.RIGHT);
				press(Canvas.RIGHT);
				press(Emulator.RIGHT_SOFT);
				waitFor("pendingState", -1);

				// Exit: up twice wraps from Options past Play to Exit; the confirmation starts on "No".
				press(Canvas.UP);
				press(Canvas.UP);
				press(Canvas.FIRE);
				waitFor("pendingState", 5);
				press(Canvas.UP);
				press(Canvas.FIRE);
				// Waits up to 10 s for the game to leave.
				for(int i = 0; i < 200 && MIDletBridge.getCurrentMIDlet().getClass().getName().equals("GameMidlet"); ++i)
						{
						Thread.sleep(50);
						}
				assertFalse(MIDletBridge.getCurrentMIDlet().getClass().getName().equals("GameMidlet"));

				start();
				// The later run goes from the logos straight to the sound prompt, with the saved values.
				waitFor("gameState", 4);
				waitFor("soundSetting", 1);
				waitFor("vibrationSetting", 1);
				waitFor("languageIndex", 2);
				assertEquals("Italiano", get("loadedLanguage"));
				waitFor("cachedLabels", Arrays.asList(new String[] { "Sound: Off", "Vibration: Off" }));
				assertEquals(Boolean.FALSE, get("GameCanvas", "musicEnabled"));
				assertEquals(Boolean.FALSE, get("GameCanvas", "vibrationEnabled"));

				// Play with no save starts a new game.
				press(Emulator.LEFT_SOFT);
				waitFor("gameState", 5);
				press(Canvas.FIRE);
				waitFor("gameState", 6);
				press(Canvas.FIRE);
				waitFor("gameState", 7);
				}
		}
