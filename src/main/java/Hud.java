/**
 * The HUD, released when the game state is left. Its graphics are GameMidlet fields, nulled by the
 * same state change, so nothing is left to release.
 */
public final class Hud
		{
		/**
		 * Empty on purpose, and it must stay callable when the game state is left.
		 */
		public static void release()
				{
				}
		}
