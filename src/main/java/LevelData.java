/**
 * The rooms, one row per room 0..25. Rooms 6, 17 and 23 are the elevator cells and are never
 * entered. Coordinates are in the 320-wide reference layout that the game scales by 69/100.
 * Chapter and variant filters: 0 = any, else the chapter (1..3) or variant (1, 2) that must match.
 */
public final class LevelData
		{
		// The fight of each room: {type, chapter, variant}. Type 0 = none; 1..3 = a fight when the room
		// is left; 4 = a fight on entering the room (only when its chapter is the current one).
		public static final byte[][] levelEvents =
				{
				{ 0, 0, 0 }, // 0
				{ 1, 2, 0 }, // 1: chapter 2
				{ 0, 0, 0 }, // 2
				{ 1, 2, 0 }, // 3: chapter 2
				{ 0, 0, 0 }, // 4
				{ 2, 2, 0 }, // 5: chapter 2
				{ 0, 0, 0 }, // 6 (elevator)
				{ 0, 0, 0 }, // 7
				{ 2, 2, 0 }, // 8: chapter 2
				{ 3, 2, 0 }, // 9: chapter 2
				{ 1, 2, 1 }, // 10: chapter 2, variant 1 only (script 71 warns while it is pending in variant 2)
				{ 0, 0, 0 }, // 11
				{ 0, 0, 0 }, // 12
				{ 0, 0, 0 }, // 13
				{ 0, 0, 0 }, // 14
				{ 3, 3, 1 }, // 15: chapter 3, variant 1 (script 45)
				{ 0, 0, 0 }, // 16
				{ 0, 0, 0 }, // 17 (elevator)
				{ 0, 0, 0 }, // 18
				{ 0, 0, 0 }, // 19
				{ 0, 0, 0 }, // 20
				{ 0, 0, 0 }, // 21
				{ 3, 3, 0 }, // 22: chapter 3
				{ 0, 0, 0 }, // 23 (elevator)
				{ 0, 0, 0 }, // 24
				{ 4, 3, 0 } // 25: chapter 3, on entry: the last fight (scripts 44, 76)
				};

		// Layers of a room: {frameSetId, spriteId} per layer, 5 layers in variant 1 and 9 in variant 2.
		// The loader loads layer k when a row has at least 2k entries, reading up to entry 2k+1, so the
		// rows hold exactly 10 and 18 entries. Every layer is the flat room placeholder (entries 602, 603).
		private static final int[] VARIANT_ONE_LAYERS =
				{ 16777818, 16777819, 16777818, 16777819, 16777818, 16777819, 16777818, 16777819, 16777818, 16777819 };
		/**
		 * 18 entries, 9 {frameSetId, spriteId} pairs. A layer is added or removed only as a pair,
		 * or the loader's count of layers goes wrong.
		 */
		private static final int[] VARIANT_TWO_LAYERS =
				{ 16777818, 16777819, 16777818, 16777819, 16777818, 16777819, 16777818, 16777819, 16777818, 16777819,
				  16777818, 16777819, 16777818, 16777819, 16777818, 16777819, 16777818, 16777819 };

		/**
		 * One row per room, 26 rows. The elevator rooms 6, 17 and 23 still need a row so that the
		 * row index stays the room number. Every row is the same array, so changing one of its
		 * entries changes every room. Give a room its own array instead.
		 */
		public static final int[][] variantOneImages =
				{
				VARIANT_ONE_LAYERS, VARIANT_ONE_LAYERS, // 0
				VARIANT_ONE_LAYERS, VARIANT_ONE_LAYERS, // 2
				VARIANT_ONE_LAYERS, VARIANT_ONE_LAYERS, // 4
				VARIANT_ONE_LAYERS, VARIANT_ONE_LAYERS, // 6
				VARIANT_ONE_LAYERS, VARIANT_ONE_LAYERS, // 8
				VARIANT_ONE_LAYERS, VARIANT_ONE_LAYERS, // 10
				VARIANT_ONE_LAYERS, VARIANT_ONE_LAYERS, // 12
				VARIANT_ONE_LAYERS, VARIANT_ONE_LAYERS, // 14
				VARIANT_ONE_LAYERS, VARIANT_ONE_LAYERS, // 16
				VARIANT_ONE_LAYERS, VARIANT_ONE_LAYERS, // 18
				VARIANT_ONE_LAYERS, VARIANT_ONE_LAYERS, // 20
				VARIANT_ONE_LAYERS, VARIANT_ONE_LAYERS, // 22
				VARIANT_ONE_LAYERS, VARIANT_ONE_LAYERS  // 24
				};
		/**
		 * Variant 2 rooms, laid out like variantOneImages and with the same shared-row caveat.
		 */
		public static final int[][] variantTwoImages =
				{
				VARIANT_TWO_LAYERS, VARIANT_TWO_LAYERS, // 0
				VARIANT_TWO_LAYERS, VARIANT_TWO_LAYERS, // 2
				VARIANT_TWO_LAYERS, VARIANT_TWO_LAYERS, // 4
				VARIANT_TWO_LAYERS, VARIANT_TWO_LAYERS, // 6
				VARIANT_TWO_LAYERS, VARIANT_TWO_LAYERS, // 8
				VARIANT_TWO_LAYERS, VARIANT_TWO_LAYERS, // 10
				VARIANT_TWO_LAYERS, VARIANT_TWO_LAYERS, // 12
				VARIANT_TWO_LAYERS, VARIANT_TWO_LAYERS, // 14
				VARIANT_TWO_LAYERS, VARIANT_TWO_LAYERS, // 16
				VARIANT_TWO_LAYERS, VARIANT_TWO_LAYERS, // 18
				VARIANT_TWO_LAYERS, VARIANT_TWO_LAYERS, // 20
				VARIANT_TWO_LAYERS, VARIANT_TWO_LAYERS, // 22
				VARIANT_TWO_LAYERS, VARIANT_TWO_LAYERS  // 24
				};

		// Position {x, y} of each layer, same layout as the layer rows: every layer at the origin.
		private static final short[] VARIANT_ONE_ORIGINS = new short[10];
		/**
		 * Java fills both arrays with zeros: 10 and 18 shorts are 5 and 9 {x, y} pairs, one per
		 * layer. A position of 0 stays 0 under the 69/100 scaling.
		 */
		private static final short[] VARIANT_TWO_ORIGINS = new short[18];

		/**
		 * Each row must be as long as the room's layer row in variantOneImages. The rows share one
		 * array, so a room that needs its own positions must get a new one.
		 */
		public static final short[][] variantOnePositions =
				{
				VARIANT_ONE_ORIGINS, VARIANT_ONE_ORIGINS, // 0
				VARIANT_ONE_ORIGINS, VARIANT_ONE_ORIGINS, // 2
				VARIANT_ONE_ORIGINS, VARIANT_ONE_ORIGINS, // 4
				VARIANT_ONE_ORIGINS, VARIANT_ONE_ORIGINS, // 6
				VARIANT_ONE_ORIGINS, VARIANT_ONE_ORIGINS, // 8
				VARIANT_ONE_ORIGINS, VARIANT_ONE_ORIGINS, // 10
				VARIANT_ONE_ORIGINS, VARIANT_ONE_ORIGINS, // 12
				VARIANT_ONE_ORIGINS, VARIANT_ONE_ORIGINS, // 14
				VARIANT_ONE_ORIGINS, VARIANT_ONE_ORIGINS, // 16
				VARIANT_ONE_ORIGINS, VARIANT_ONE_ORIGINS, // 18
				VARIANT_ONE_ORIGINS, VARIANT_ONE_ORIGINS, // 20
				VARIANT_ONE_ORIGINS, VARIANT_ONE_ORIGINS, // 22
				VARIANT_ONE_ORIGINS, VARIANT_ONE_ORIGINS  // 24
				};
		/**
		 * Like variantOnePositions, matched against variantTwoImages, with rows of 18.
		 */
		public static final short[][] variantTwoPositions =
				{
				VARIANT_TWO_ORIGINS, VARIANT_TWO_ORIGINS, // 0
				VARIANT_TWO_ORIGINS, VARIANT_TWO_ORIGINS, // 2
				VARIANT_TWO_ORIGINS, VARIANT_TWO_ORIGINS, // 4
				VARIANT_TWO_ORIGINS, VARIANT_TWO_ORIGINS, // 6
				VARIANT_TWO_ORIGINS, VARIANT_TWO_ORIGINS, // 8
				VARIANT_TWO_ORIGINS, VARIANT_TWO_ORIGINS, // 10
				VARIANT_TWO_ORIGINS, VARIANT_TWO_ORIGINS, // 12
				VARIANT_TWO_ORIGINS, VARIANT_TWO_ORIGINS, // 14
				VARIANT_TWO_ORIGINS, VARIANT_TWO_ORIGINS, // 16
				VARIANT_TWO_ORIGINS, VARIANT_TWO_ORIGINS, // 18
				VARIANT_TWO_ORIGINS, VARIANT_TWO_ORIGINS, // 20
				VARIANT_TWO_ORIGINS, VARIANT_TWO_ORIGINS, // 22
				VARIANT_TWO_ORIGINS, VARIANT_TWO_ORIGINS  // 24
				};

		// The objects of each room: {objectId, x, y, minX, maxX, minY, maxY, chapter, variant}. x, y
		// place the sprite; minX..maxY is the hit area (minX -1 = none). The comment names the scripts
		// that use the object.
		public static final short[][][] levelObjects =
				{
				{ // 0
					{ 144, 20, 30, 20, 90, 30, 90, 0, 0 }, // variant switch (scripts 4, 66, 77)
					{ 31, 125, 30, 125, 195, 30, 90, 1, 1 } // script 6
				},
				{ // 1
					{ 18, 20, 30, 20, 90, 30, 90, 0, 1 } // scripts 8 (chapter 1), 75 (107 again after the chapter 2 reset)
				},
				{ // 2
					{ 23, 20, 30, 20, 90, 30, 90, 3, 1 } // script 25
				},
				{ // 3
					{ 100, 20, 30, 20, 90, 30, 90, 0, 2 } // script 19
				},
				{ // 4
					{ 136, 20, 30, 20, 90, 30, 90, 3, 0 } // scripts 13, 73; chapter 3 only, so 68 is held for puzzle 6
				},
				{ // 5
					{ 139, 20, 30, 20, 90, 30, 90, 1, 2 } // script 14
				},
				{}, // 6 (elevator)
				{ // 7
					{ 140, 20, 30, 20, 90, 30, 90, 3, 0 }, // script 23
					{ 30, 125, 30, 125, 195, 30, 90, 3, 0 } // script 24
				},
				{ // 8
					{ 41, 20, 30, 20, 90, 30, 90, 2, 0 } // script 67
				},
				{ // 9
					{ 62, 20, 30, 20, 90, 30, 90, 1, 2 } // script 12
				},
				{ // 10
					{ 37, 20, 30, 20, 90, 30, 90, 0, 1 } // script 7
				},
				{ // 11
					{ 141, 20, 30, 20, 90, 30, 90, 0, 0 } // scripts 21, 28
				},
				{ // 12
					{ 80, 20, 30, 20, 90, 30, 90, 1, 0 }, // scripts 35, 69
					{ 110, 125, 30, 125, 195, 30, 90, 1, 0 }, // item 110: picked up by the plain tap (no script)
					{ 65, 230, 30, 230, 300, 30, 90, 1, 2 }, // script 34
					{ 53, 20, 120, 20, 90, 120, 180, 3, 0 }, // script 2
					{ 54, 125, 120, 125, 195, 120, 180, 3, 0 }, // script 26, enabled by scripts 5, 70
					{ 137, 230, 120, 230, 300, 120, 180, 3, 0 } // script 74
				},
				{ // 13
					{ 47, 20, 30, 20, 90, 30, 90, 0, 1 } // script 9
				},
				{ // 14
					{ 100, 20, 30, 20, 90, 30, 90, 0, 2 } // script 18
				},
				{ // 15
					{ 50, 20, 30, 20, 90, 30, 90, 0, 0 } // scripts 27, 29
				},
				{}, // 16
				{}, // 17 (elevator)
				{ // 18
					{ 85, 20, 30, 20, 90, 30, 90, 0, 1 }, // script 10
					{ 84, 125, 30, 125, 195, 30, 90, 0, 1 } // script 11
				},
				{ // 19
					{ 56, 20, 30, 20, 90, 30, 90, 2, 1 } // script 22
				},
				{ // 20
					{ 95, 20, 30, 20, 90, 30, 90, 1, 1 }, // script 15
					{ 144, 125, 30, 125, 195, 30, 90, 0, 0 }, // variant switch (script 41 needs it in this room)
					{ 98, 230, 30, 230, 300, 30, 90, 0, 0 } // scripts 49, 72: puzzle 2 returns to the room, and script 33 follows it on leaving
				},
				{ // 21
					{ 100, 20, 30, 20, 90, 30, 90, 0, 2 } // script 20
				},
				{ // 22
					{ 139, 20, 30, 20, 90, 30, 90, 0, 2 } // script 30
				},
				{}, // 23 (elevator)
				{ // 24
					{ 90, 20, 30, 20, 90, 30, 90, 3, 1 }, // script 16; chapter 3 only, so 71 is held for puzzle 6
					{ 89, 125, 30, 125, 195, 30, 90, 0, 1 }, // script 17
					{ 41, 230, 30, 230, 300, 30, 90, 0, 1 } // script 54
				},
				{} // 25
				};
		}
