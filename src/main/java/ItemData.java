/**
 * Starting states. initialStates: one row per object 0..144, {objectStates, hitAreaFlags}: the flag
 * picks the object's state, config 0 = its hit area is enabled, 1 = disabled. initialGrid: one row
 * per room (rows 0..25 are used; 33 rows, one per door group), one column per chapter 1..3: 1 = the
 * room's door is open, 0 = locked until a script unlocks it. The grid is copied again at every
 * chapter start.
 */
public final class ItemData
		{
		// All {0, 0} except: 31 flag 2 (script 6 needs it); 54 and 81 disabled until scripts 5/70 and 35
		// enable them; 144 (the variant switch) disabled until script 52 enables it in chapter 1.
		public static final byte[][] initialStates =
				{
				// 0
				{ 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 },
				// 10
				{ 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 },
				// 20
				{ 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 },
				// 30
				{ 0, 0 }, { 2, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 },
				// 40
				{ 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 },
				// 50
				{ 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 1 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 },
				// 60
				{ 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 },
				// 70
				{ 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 },
				// 80
				{ 0, 0 }, { 0, 1 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 },
				// 90
				{ 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 },
				// 100
				{ 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 },
				// 110
				{ 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 },
				// 120
				{ 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 },
				// 130
				{ 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 },
				// 140
				{ 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 1 }
				};

		// Every door open except those that a script unlocks, locked in that script's chapter.
		public static final byte[][] initialGrid =
				{
				{ 1, 1, 1 }, // 0
				{ 1, 1, 1 }, // 1
				{ 1, 1, 1 }, // 2
				{ 1, 1, 1 }, // 3
				{ 1, 1, 1 }, // 4
				{ 1, 1, 1 }, // 5
				{ 1, 1, 1 }, // 6
				{ 0, 1, 1 }, // 7: script 35 unlocks it in chapter 1
				{ 1, 1, 1 }, // 8
				{ 1, 1, 1 }, // 9
				{ 1, 1, 1 }, // 10
				{ 1, 1, 0 }, // 11: script 56 unlocks it in chapter 3
				{ 1, 1, 1 }, // 12
				{ 0, 1, 1 }, // 13: script 55 unlocks it in chapter 1
				{ 1, 1, 1 }, // 14
				{ 0, 0, 0 }, // 15: script 59 unlocks it (item 116, chapter 3)
				{ 1, 1, 1 }, // 16
				{ 1, 1, 1 }, // 17
				{ 0, 1, 1 }, // 18: script 57 unlocks it in chapter 1
				{ 1, 1, 1 }, // 19
				{ 1, 1, 1 }, // 20
				{ 1, 1, 1 }, // 21
				{ 1, 1, 1 }, // 22
				{ 1, 1, 1 }, // 23
				{ 0, 1, 1 }, // 24: script 58 unlocks it in chapter 1
				{ 1, 1, 0 }, // 25: script 61 unlocks it in chapter 3
				{ 1, 1, 1 }, // 26
				{ 1, 1, 1 }, // 27
				{ 1, 1, 1 }, // 28
				{ 1, 1, 1 }, // 29
				{ 1, 1, 1 }, // 30
				{ 1, 1, 1 }, // 31
				{ 1, 1, 1 } // 32
				};
		}
