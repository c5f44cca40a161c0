import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.midlet.MIDlet;

import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Sets up MicroEmulator's MIDP implementation once, headless, with record stores in memory, and
 * starts an empty MIDlet so that resources load as they do for the game.
 */
public final class Emulator
		{
		private static boolean started;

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

		static synchronized void start() throws Exception
				{
				if(started)
						{
						return;
						}
				System.setProperty("java.awt.headless", "true");
				final Headless headless = new Headless();
				final Field field = Headless.class.getDeclaredField("emulator");
				field.setAccessible(true);
				final Common common = (Common)field.get(headless);
				common.initParams(new ArrayList(Arrays.asList(new String[] { "--rms", "memory", "Emulator$Host" })), new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
				common.initMIDlet(true);
				started = true;
				}
		}
