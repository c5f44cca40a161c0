import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** The demo started with the README's JAD: the main menu's buy entry opens the JAD's URL. */
public class BuyTest
		{
		/**
		 * Set only by the listener below, and only for INFO messages.
		 */
		private static String shown;

		@Test
		public void theBuyEntryOpensTheUrlTheJadNames() throws Exception
				{
				// MicroEmulator answers platformRequest with a message naming the URL.
				Message.addListener(new MessageListener()
						{
						public void showMessage(final int level, final String title, final String text, final Throwable throwable)
								{
								if(level == INFO)
										{
										shown = text;
										}
								}
						});
				Emulator.start("GameMidlet", "--propertiesjad", "game.jad");
				Emulator.toMainMenu();
				// The fifth of six rows is the demo's buy entry; it asks before leaving the game.
				assertEquals(616, ((int[])Emulator.get("menuItemIds"))[4]);
				for(int i = 0; i < 4; ++i)
						{
						Emulator.press(Emulator.action(Canvas.DOWN));
						}
				Emulator.press(Emulator.action(Emulator.FIRE));
				// The buy entry's question must be up before the choice is moved.
				Emulator.waitFor("pendingState", 4);
				// UP then FIRE picks the answer that leaves the game.
				Emulator.press(Emulator.action(Canvas.UP));
				Emulator.press(Emulator.action(Emulator.FIRE));
				// The message may come a little later; this waits at most 5 s.
				for(int i = 0; i < 100 && shown == null; ++i)
						{
						Thread.sleep(50);
						}
				// English is chosen, so C2M-URL-en-GB is asked for ahead of C2M-URL-common.
				assertEquals("MIDlet requests that the device handle the following URL: http://example.com/en/buy", shown);
				}
		}
