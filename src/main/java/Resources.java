/**
 * The resource table handed to GameCanvas.setResources(names, volumeTypes, entryFileNames). Both
 * volumes are of type 0, one JAR file per entry, so a file id (volume << 24 | entry) finds its
 * file by the entry alone. The files under src/main/resources/r are placeholders.
 */
public final class Resources
		{
		// The JAR resource of each volume, read only for type 1 volumes.
		public static final String[] names = { "", "" };

		// The type of each volume (0: one file per entry).
		public static final int[] volumeTypes = { 0, 0 };

		// The JAR file of each entry, shared by both volumes; null where no file exists.
		public static final String[] entryFileNames =
				{
				// 0
				null, null, null, null, null, null, "r/6", "r/7", "r/8", "r/9",
				// 10
				null, "r/11", null, "r/13", null, null, null, null, null, null,
				// 20
				null, null, null, null, null, null, null, null, null, null,
				// 30
				null, null, null, null, "r/34", null, null, null, null, null,
				// 40
				null, null, null, null, null, null, null, null, null, null,
				// 50
				null, null, "r/52", "r/53", "r/54", null, "r/56", null, "r/58", null,
				// 60
				null, null, null, null, null, null, null, "r/67", "r/68", "r/69",
				// 70
				null, "r/71", "r/72", "r/73", null, null, "r/76", "r/77", "r/78", "r/79",
				// 80
				"r/80", null, "r/82", "r/83", "r/84", "r/85", null, null, null, null,
				// 90
				"r/90", "r/91", "r/92", "r/93", "r/94", null, null, null, null, null,
				// 100
				null, null, null, null, null, "r/105", "r/106", "r/107", "r/108", "r/109",
				// 110
				null, "r/111", "r/112", "r/113", "r/114", "r/115", "r/116", "r/117", "r/118", "r/119",
				// 120
				"r/120", "r/121", "r/122", "r/123", "r/124", "r/125", null, null, null, null,
				// 130
				"r/130", "r/131", "r/132", "r/133", "r/134", "r/135", "r/136", "r/137", null, null,
				// 140
				null, null, "r/142", "r/143", null, "r/145", "r/146", "r/147", "r/148", "r/149",
				// 150
				"r/150", "r/151", "r/152", "r/153", "r/154", "r/155", "r/156", "r/157", "r/158", "r/159",
				// 160
				"r/160", "r/161", "r/162", "r/163", "r/164", "r/165", "r/166", "r/167", "r/168", "r/169",
				// 170
				"r/170", "r/171", "r/172", "r/173", "r/174", "r/175", "r/176", "r/177", "r/178", null,
				// 180
				"r/180", null, null, null, null, null, null, null, null, null,
				// 190
				null, null, null, null, null, null, null, null, null, null,
				// 200
				null, null, null, null, null, null, null, null, null, null,
				// 210
				null, null, null, null, null, null, null, null, null, null,
				// 220
				null, null, null, null, null, null, null, null, null, null,
				// 230
				null, null, null, null, null, null, null, null, null, null,
				// 240
				null, null, null, null, null, null, null, null, null, null,
				// 250
				null, null, null, null, null, null, null, null, null, null,
				// 260
				null, null, null, null, null, null, null, null, null, null,
				// 270
				null, null, null, null, null, null, null, null, null, null,
				// 280
				null, null, null, null, null, null, null, null, null, null,
				// 290
				null, null, null, null, null, null, null, "r/297", "r/298", "r/299",
				// 300
				null, null, null, null, null, null, null, "r/307", "r/308", "r/309",
				// 310
				"r/310", "r/311", "r/312", "r/313", "r/314", null, null, null, null, null,
				// 320
				null, "r/321", "r/322", "r/323", "r/324", "r/325", "r/326", "r/327", "r/328", "r/329",
				// 330
				"r/330", "r/331", "r/332", "r/333", "r/334", "r/335", "r/336", "r/337", "r/338", "r/339",
				// 340
				"r/340", "r/341", "r/342", null, null, null, null, null, null, null,
				// 350
				null, null, null, null, null, null, null, null, null, "r/359",
				// 360
				"r/360", null, null, null, "r/364", null, null, null, null, null,
				// 370
				null, null, "r/372", "r/373", null, null, "r/376", "r/377", "r/378", "r/379",
				// 380
				null, null, "r/382", "r/383", "r/384", null, null, null, null, null,
				// 390
				null, "r/391", "r/392", "r/393", "r/394", "r/395", "r/396", "r/397", "r/398", "r/399",
				// 400
				"r/400", "r/401", "r/402", null, "r/404", null, null, "r/407", null, "r/409",
				// 410
				"r/410", null, "r/412", "r/413", "r/414", "r/415", "r/416", null, null, null,
				// 420
				null, null, null, null, null, null, null, "r/427", "r/428", "r/429",
				// 430
				"r/430", null, "r/432", null, "r/434", "r/435", "r/436", "r/437", "r/438", "r/439",
				// 440
				"r/440", null, null, null, null, null, null, null, null, null,
				// 450
				null, null, null, null, null, null, null, null, null, null,
				// 460
				null, null, null, null, null, null, null, null, null, null,
				// 470
				null, null, null, null, null, null, null, null, null, null,
				// 480
				null, null, null, null, null, null, null, null, null, null,
				// 490
				null, null, null, null, null, null, null, null, null, null,
				// 500
				null, null, null, null, null, null, null, null, null, null,
				// 510
				null, null, null, null, null, null, null, null, null, null,
				// 520
				null, null, null, null, null, null, null, null, null, null,
				// 530
				null, null, null, null, null, null, null, null, null, null,
				// 540
				"r/540", "r/541", "r/542", "r/543", "r/544", "r/545", "r/546", "r/547", null, null,
				// 550
				null, null, null, null, null, null, null, null, "r/558", "r/559",
				// 560
				null, null, null, null, "r/564", "r/565", "r/566", "r/567", "r/568", "r/569",
				// 570
				"r/570", "r/571", "r/572", "r/573", "r/574", "r/575", "r/576", "r/577", "r/578", "r/579",
				// 580
				"r/580", "r/581", "r/582", "r/583", "r/584", "r/585", "r/586", "r/587", "r/588", "r/589",
				// 590
				"r/590", "r/591", "r/592", "r/593", "r/594", "r/595", "r/596", "r/597", null, null,
				// 600
				"r/600", "r/601", "r/602", "r/603", "r/604", "r/605"
				};
		}
