import org.junit.Test;

/** The game from boot through the logos and the first-run screens to the main menu. */
public class StartTest
		{
		@Test
		public void aNewUserReachesTheMainMenu() throws Exception
				{
				Emulator.start("GameMidlet");
				// The three logos pass on their timers, then the first run asks for a language.
				Emulator.waitFor("gameState", 3);
				Emulator.press(Emulator.action(Emulator.FIRE));
				Emulator.waitFor("gameState", 4);
				Emulator.press(Emulator.LEFT_SOFT);
				Emulator.waitFor("gameState", 5);
				Emulator.press(Emulator.action(Emulator.FIRE));
				Emulator.waitFor("gameState", 6);
				}
		}
