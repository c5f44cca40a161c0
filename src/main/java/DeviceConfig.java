/**
 * Switches of the device the game runs on, set for MicroEmulator's resizable device at the
 * 240x320 size the game is laid out for.
 */
public final class DeviceConfig
		{
		// The canvas reports its own size, so no fixed size or orientation is forced.
		public static final boolean useFixedScreenSize = false;
		/**
		 * The size the layout is made for; with useFixedScreenSize false the canvas reports its
		 * own.
		 */
		public static final int fixedScreenWidth = 240;
		public static final int fixedScreenHeight = 320;
		public static final boolean checkOrientation = false;
		public static final boolean requireLandscape = false;
		public static final boolean requirePortrait = false;

		// Players stay open and are restarted; the volume is left to the device.
		public static final boolean closePlayersOnStop = false;
		public static final boolean useVolumeControl = false;
		public static final int volumeLevel = 100;

		// The standard key codes and game actions are used.
		public static final boolean useCustomKeyMap = false;
		/**
		 * No table is given while useCustomKeyMap is false.
		 */
		public static final int[][] keyMap = null;

		// The device vibrates, so vibration is on by default and the menus list its setting.
		public static final boolean vibrationSupported = true;
		public static final boolean compactMenu = true;
		public static final boolean vibrationRowShown = true;
		public static final boolean hasOptionTwo = true;

		// Soft-key labels are shown without the prefix and suffix strings.
		public static final boolean showPrefix = false;

		// All music tracks are loaded up front.
		public static final boolean loadMusicOnDemand = false;
		}
