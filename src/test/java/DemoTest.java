import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Field;

import org.junit.Test;

/** The demo (no licence key): play ends three minutes after it starts, with the demo-end dialog. */
public class DemoTest
		{
		@Test
		public void playEndsThreeMinutesAfterItStarts() throws Exception
				{
				Emulator.start("GameMidlet");
				Emulator.toMainMenu();
				// Play, with no saved game, starts a new one; the demo's start time is taken then.
				Emulator.press(Emulator.action(Emulator.FIRE));
				Emulator.waitFor("gameState", 7);
				final Field start = GameMidlet.class.getDeclaredField("frameStartTime");
				start.setAccessible(true);
				// The start time stays 0 until play begins; this waits at most 10 s.
				for(int i = 0; i < 200 && start.getLong(null) == 0L; ++i)
						{
						Thread.sleep(50);
						}
				// The player skips the opening texts and plays on until the opening shake is over.
				for(int i = 0; i < 5 && ((Boolean)Emulator.get("isInfoShown")).booleanValue(); ++i)
						{
						Emulator.press(Emulator.RIGHT_SOFT);
						}
				// This waits at most 10 s for the shake timer to reach 0.
				for(int i = 0; i < 200 && ((Integer)Emulator.get("shakeTimer")).intValue() > 0; ++i)
						{
						Thread.sleep(50);
						}
				assertFalse(((Boolean)Emulator.get("isInfoShown")).booleanValue());
				// The flag must still be false here, so the wait below sees the demo end and not
				// an earlier state.
				assertFalse(((Boolean)Emulator.get("lastFoldBoolean")).booleanValue());
				// Three minutes of play pass: the test moves the demo's start time back.
				start.setLong(null, start.getLong(null) - 180001L);
				for(int i = 0; i < 200 && !((Boolean)Emulator.get("lastFoldBoolean")).booleanValue(); ++i)
						{
						Thread.sleep(50);
						}
				// A few more frames for the dialog's lines to be filled in.
				Thread.sleep(200);
				// The demo-end dialog (text 607), with no left soft key and Close on the right.
				assertEquals(((String[])Emulator.get("stringTable"))[607], ((String[])Emulator.get("textLines"))[0]);
				assertEquals(20, ((Integer)Emulator.get("leftLabelIndex")).intValue());
				assertEquals(15, ((Integer)Emulator.get("rightLabelIndex")).intValue());
				// Close leads back to the main menu, which shows the demo-end screen (613).
				Emulator.press(Emulator.RIGHT_SOFT);
				Emulator.waitFor("gameState", 6);
				Emulator.waitFor("pendingState", -6);
				assertEquals(((String[])Emulator.get("stringTable"))[613], ((String[])Emulator.get("textLines"))[0]);
				}
		}
