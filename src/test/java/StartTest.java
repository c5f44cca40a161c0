import org.junit.Test;

/** The game from boot through the logos and the first-run screens to the main menu. */
public class StartTest
		{
		@Test
		public void aNewUserReachesTheMainMenu() throws Exception
				{
				// All checks lie in the helper calls.
				Emulator.start("GameMidlet");
				Emulator.toMainMenu();
				}
		}
