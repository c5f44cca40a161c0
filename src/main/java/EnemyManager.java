/**
 * The enemy manager, reset when the game state is left. The enemies' state lives in GameMidlet, and
 * the scene and hit-area lists are cleared by clearLoadedImages just before this call, so nothing is
 * left to reset.
 */
public final class EnemyManager
		{
		/**
		 * Empty on purpose, and it must stay callable when the game state is left.
		 */
		public static void reset()
				{
				}
		}
