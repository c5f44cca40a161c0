/*
 * Provides the full-screen canvas that the game draws into and reads keys from, plus static
 * helpers for music, vibration, record storage and resource loading. Painting runs only when
 * GameBase.repaintPending is set: GameBase.paintFrame draws through the static graphics field,
 * which points at the screen or an offscreen image and is null outside paint. Key callbacks
 * collect bits into pending masks, and updateKeys publishes them once per frame. Resources are
 * addressed by an int whose top byte picks a volume registered by setResources, which must run
 * before any load call. Volume type 0 maps entries to named files, and type 1 maps them to slices
 * of one blob read into memory on first use.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class GameCanvas extends Canvas
		{
		/**
		 * Set by the constructor; mapKey and the resource loaders call getGameAction and
		 * getClass().getResourceAsStream through it, so a canvas must exist before they run.
		 */
		public static GameCanvas instance;
		/**
		 * Non-null only inside paint, where it is the target GameBase.paintFrame draws on;
		 * setClipRect does nothing while it is null.
		 */
		public static Graphics graphics;
		/**
		 * Used only when the platform reports no double buffering: paint composes the frame in
		 * this image, then copies it to the screen in one draw.
		 */
		private static Graphics offscreenGraphics;
		private static Image offscreenImage;
		private static boolean doubleBuffered;
		/**
		 * Holds either the canvas size or DeviceConfig's fixed size; sizeChanged updates it.
		 */
		public static int screenWidth;
		public static int screenHeight;
		private static boolean musicEnabled;
		/**
		 * Parallel to playerIds: slot i holds the player created for file id playerIds[i].
		 */
		private static Player[] players;
		/**
		 * Created on the first loadMusic call with every entry -1, which marks a free slot.
		 */
		private static int[] playerIds;
		/**
		 * The player last started by playMusic; it is cleared only once stop (and close, if
		 * configured) has succeeded.
		 */
		private static Player currentPlayer;
		private static boolean vibrationEnabled;
		/**
		 * pressedKeys, releasedKeys, heldKeys and anyKeyActive are per-frame snapshots written
		 * only by updateKeys and resetKeys.
		 */
		public static int pressedKeys;
		private static int releasedKeys;
		public static int heldKeys;
		public static boolean anyKeyActive;
		/**
		 * Filled by the key callbacks between frames and handed over by updateKeys.
		 */
		private static int pendingKeysDown;
		private static int pendingKeysUp;
		private static int pendingKeysRepeat;
		private static boolean keyActivity;
		/**
		 * Indexed by the slot argument of saveRecord and loadRecord, so a slot outside 0 to 3
		 * throws.
		 */
		private static final byte[][] recordCache;
		private static final byte[]	kPngHeader;
		private static final byte[]	kPngIEND;
		private static final byte[]	kPngTRNS;

		/**
		 * Bit 0x1 writes to the RecordStore, 0x2 fills the cache, 0x4 reads from the RecordStore
		 * and 0x8 reads the cache first.
		 */
		private static int storageFlags;
		private static String[] resourceNames;
		private static int[] resourceTypes;
		/**
		 * One blob per type-1 volume, loaded lazily by loadResourceData and kept for the rest of
		 * the run.
		 */
		private static byte[][] resourceData;
		private static String[] fileNames;

		static
				{
				musicEnabled = true;
				players = new Player[17];
				playerIds = null;
				vibrationEnabled = true;
				recordCache = new byte[4][];
				kPngHeader = new byte[] { -119, 80, 78, 71, 13, 10, 26, 10 };
				kPngIEND = new byte[] { 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126 };
				kPngTRNS = new byte[] { 0, 0, 0, 1, 116, 82, 78, 83, 0, 64, -26, -40, 102 };
				}

		public GameCanvas()
				{
				this.setFullScreenMode(true);
				GameCanvas.instance = this;
				// A fixed screen size overrides whatever size the canvas reports.
				if(DeviceConfig.useFixedScreenSize)
						{
						GameCanvas.screenWidth = DeviceConfig.fixedScreenWidth;
						GameCanvas.screenHeight = DeviceConfig.fixedScreenHeight;
						}
				else
						{
						GameCanvas.screenWidth = this.getWidth();
						GameCanvas.screenHeight = this.getHeight();
						}
				GameCanvas.doubleBuffered = this.isDoubleBuffered();
				if(!GameCanvas.doubleBuffered)
						{
						// The buffer is sized to the chosen screen size, not necessarily the
						// canvas size.
						GameCanvas.offscreenGraphics = (GameCanvas.offscreenImage = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight)).getGraphics();
						}
				}

		protected final void sizeChanged(final int width, final int height)
				{
				GameCanvas.screenWidth = width;
				GameCanvas.screenHeight = height;
				// With checkOrientation, the fixed size is restored only when the new shape breaks
				// the required orientation: under requireLandscape, 240 by 320 gets the fixed
				// size, while 320 by 240 is kept. Without checkOrientation, the fixed size always
				// wins.
				if(DeviceConfig.useFixedScreenSize)
						{
						if(DeviceConfig.checkOrientation)
								{
								if((DeviceConfig.requireLandscape && GameCanvas.screenWidth < GameCanvas.screenHeight) || (DeviceConfig.requirePortrait && GameCanvas.screenWidth > GameCanvas.screenHeight))
										{
										GameCanvas.screenWidth = DeviceConfig.fixedScreenWidth;
										GameCanvas.screenHeight = DeviceConfig.fixedScreenHeight;
										}
								}
						else
								{
								GameCanvas.screenWidth = DeviceConfig.fixedScreenWidth;
								GameCanvas.screenHeight = DeviceConfig.fixedScreenHeight;
								}
						}
				// The old buffer has the old size, so it is rebuilt before GameBase is told of the
				// change as event 4.
				if(!GameCanvas.doubleBuffered)
						{
						GameCanvas.offscreenGraphics = (GameCanvas.offscreenImage = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight)).getGraphics();
						}
				GameBase.handleEvent(4);
				}

		public final void paint(final Graphics graphics)
				{
				// System-initiated repaints draw nothing unless the game has asked for a frame.
				if(!GameBase.repaintPending)
						{
						return;
						}
				if(GameCanvas.doubleBuffered)
						{
						GameCanvas.graphics = graphics;
						GameBase.paintFrame();
						}
				else
						{
						GameCanvas.graphics = GameCanvas.offscreenGraphics;
						GameBase.paintFrame();
						graphics.drawImage(GameCanvas.offscreenImage, 0, 0, 0);
						}
				// Clearing the target keeps code outside paint from drawing; setClipRect checks
				// for null.
				GameCanvas.graphics = null;
				// Cleared after drawing, so the next paint waits for a new request.
				GameBase.repaintPending = false;
				}

		protected final void showNotify()
				{
				// Becoming visible is reported to GameBase as event 3, and hiding as event 1.
				GameBase.handleEvent(3);
				}

		protected final void hideNotify()
				{
				GameBase.handleEvent(1);
				}

		private static void stopCurrentPlayer()
				{
				if(GameCanvas.currentPlayer == null)
						{
						return;
						}
				// Any exception is swallowed, which leaves currentPlayer set, so a later stop is
				// tried again.
				try
						{
						GameCanvas.currentPlayer.stop();
						if(DeviceConfig.closePlayersOnStop)
								{
								GameCanvas.currentPlayer.close();
								}
						GameCanvas.currentPlayer = null;
						}
				catch(Exception ex)
						{
						}
				}

		public static boolean isMusicEnabled()
				{
				return GameCanvas.musicEnabled;
				}

		public static void setMusicEnabled(final boolean musicEnabled)
				{
				GameCanvas.musicEnabled = musicEnabled;
				// Disabling stops the playing track at once, but enabling restarts nothing; the
				// next playMusic call does.
				if(!musicEnabled)
						{
						stopCurrentPlayer();
						}
				}

		public static int loadMusic(final int file)
				{
				int foundSlot = -1;
				if(GameCanvas.playerIds == null)
						{
						GameCanvas.playerIds = new int[17];
						for(int i = 0; i < 17; ++i)
								{
								GameCanvas.playerIds[i] = -1;
								}
						}
				final int failure = -1;
				int slot = -1;
				// Scanning continues past free slots until a match, so slot ends as the last free
				// index before any match. For example, with playerIds {5, -1, ..., -1}, file 5
				// returns slot 0, while file 9 scans all 17 entries and takes slot 16.
				for(int j = 0; j < GameCanvas.playerIds.length; ++j)
						{
						if(GameCanvas.playerIds[j] == -1)
								{
								slot = j;
								}
						else if(GameCanvas.playerIds[j] == file)
								{
								foundSlot = j;
								break;
								}
						}
				if(foundSlot >= 0)
						{
						// The loaded player is reused unless players are closed on stop, in which
						// case the same slot is reloaded with a fresh player.
						if(!DeviceConfig.closePlayersOnStop)
								{
								return foundSlot;
								}
						slot = foundSlot;
						}
				// No match and no free slot gives -1, which playMusic and stopMusic ignore.
				if(slot < 0)
						{
						return failure;
						}
				try
						{
						final Player player = Manager.createPlayer(openFileAsStream(file), "audio/midi");
						// Realizing and prefetching here leaves less work for start in playMusic.
						player.realize();
						player.prefetch();
						// A reload replaces the slot's old player: it is closed here, unless it is
						// the one playing, which stopping closes.
						if(GameCanvas.players[slot] != null && GameCanvas.players[slot] != GameCanvas.currentPlayer)
								{
								GameCanvas.players[slot].close();
								}
						GameCanvas.players[slot] = player;
						GameCanvas.playerIds[slot] = file;
						VolumeControl volumeControl;
						// Volume is set only when the configuration asks for it and the player
						// offers a VolumeControl; getControl returns null when it does not.
						if(DeviceConfig.useVolumeControl && (volumeControl = (VolumeControl)player.getControl("javax.microedition.media.control.VolumeControl")) != null)
								{
								volumeControl.setLevel(DeviceConfig.volumeLevel);
								}
						}
				catch(Exception ex)
						{
						slot = failure;
						}
				return slot;
				}

		public static void playMusic(final int slot, final int loopCount)
				{
				// A negative slot, such as a failed loadMusic result, is ignored, and nothing
				// plays while music is off.
				if(slot < 0)
						{
						return;
						}
				if(!GameCanvas.musicEnabled)
						{
						return;
						}
				if(GameCanvas.players[slot] == null)
						{
						return;
						}
				// Only one track plays at a time, so the previous one is stopped first.
				stopCurrentPlayer();
				final Player currentPlayer = GameCanvas.players[slot];
				try
						{
						// Errors from setLoopCount and start are swallowed, and the player is
						// still recorded as current so stopMusic can stop it.
						currentPlayer.setLoopCount(loopCount);
						}
				catch(Exception ex)
						{
						}
				try
						{
						currentPlayer.start();
						}
				catch(Exception ex2)
						{
						}
				GameCanvas.currentPlayer = currentPlayer;
				}

		public static void stopMusic(final int slot)
				{
				if(slot < 0)
						{
						return;
						}
				// Stops only when this slot holds the playing player; any other slot has no
				// effect.
				if(GameCanvas.players[slot] == GameCanvas.currentPlayer)
						{
						stopCurrentPlayer();
						}
				}

		public static boolean isVibrationEnabled()
				{
				return GameCanvas.vibrationEnabled;
				}

		public static void setVibrationEnabled(final boolean vibrationEnabled)
				{
				try
						{
						GameCanvas.vibrationEnabled = vibrationEnabled;
						}
				catch(Exception ex)
						{
						}
				}

		public static void vibrate(final int duration)
				{
				try
						{
						// Does nothing when vibration is off; the duration goes straight to
						// GameBase.display.vibrate, and errors are ignored.
						if(GameCanvas.vibrationEnabled)
								{
								GameBase.display.vibrate(duration);
								}
						}
				catch(Exception ex)
						{
						}
				}

		public static void resetKeys()
				{
				// Clears both the published and the pending state, so no key held or pressed
				// before the call carries into the next frame.
				GameCanvas.pressedKeys = 0;
				GameCanvas.releasedKeys = 0;
				GameCanvas.heldKeys = 0;
				GameCanvas.anyKeyActive = false;
				GameCanvas.pendingKeysDown = 0;
				GameCanvas.pendingKeysUp = 0;
				GameCanvas.pendingKeysRepeat = 0;
				GameCanvas.keyActivity = false;
				}

		protected final void keyPressed(final int keyCode)
				{
				// Code 0 maps to no bit and does not count as activity.
				if(keyCode != 0)
						{
						GameCanvas.keyActivity = true;
						}
				final int key = mapKey(keyCode);
				// A press marks the bit as newly down and as held.
				GameCanvas.pendingKeysDown |= key;
				GameCanvas.pendingKeysRepeat |= key;
				}

		protected final void keyReleased(final int keyCode)
				{
				final int key = mapKey(keyCode);
				// Only the release is recorded here; the held bit is dropped by updateKeys.
				GameCanvas.pendingKeysUp |= key;
				}

		protected final void keyRepeated(final int keyCode)
				{
				final int key = mapKey(keyCode);
				if(keyCode != 0)
						{
						GameCanvas.keyActivity = true;
						}
				// A repeat keeps the key held but cancels a press not yet published, so the press
				// does not show again through auto-repeat.
				GameCanvas.pendingKeysRepeat |= key;
				GameCanvas.pendingKeysDown &= ~key;
				}

		public final void pointerPressed(final int x, final int y)
				{
				}

		public final void pointerDragged(final int x, final int y)
				{
				}

		public final void pointerReleased(final int x, final int y)
				{
				}

		public static void updateKeys()
				{
				// If a key is pressed and released within one frame, say bit 8, this frame gets
				// pressed 8, released 8 and held 8. The mask below then removes 8 from the pending
				// held bits, so the tap shows as held for exactly one frame.
				GameCanvas.pressedKeys = GameCanvas.pendingKeysDown;
				GameCanvas.releasedKeys = GameCanvas.pendingKeysUp;
				GameCanvas.heldKeys = GameCanvas.pendingKeysRepeat;
				GameCanvas.anyKeyActive = GameCanvas.keyActivity;
				GameCanvas.pendingKeysDown = 0;
				GameCanvas.pendingKeysUp = 0;
				GameCanvas.pendingKeysRepeat &= ~GameCanvas.releasedKeys;
				GameCanvas.keyActivity = false;
				}

		// Translates a device key code into the game's key bit mask.
		private static int mapKey(final int keyCode)
				{
				// Custom entries 0 and 1 match the code or its negation and return at once. The
				// other custom entries need an exact match, and when several match, the last
				// assignment below wins.
				if(keyCode == 0)
						{
						return 0;
						}
				int mapped = 0;
				if(DeviceConfig.useCustomKeyMap)
						{
						if(keyCode == DeviceConfig.keyMap[0][0] || keyCode == -DeviceConfig.keyMap[0][0])
								{
								return 262144;
								}
						if(keyCode == DeviceConfig.keyMap[1][0] || keyCode == -DeviceConfig.keyMap[1][0])
								{
								return 524288;
								}
						if(keyCode == DeviceConfig.keyMap[5][0])
								{
								mapped = 8192;
								}
						if(keyCode == DeviceConfig.keyMap[6][0])
								{
								mapped = 16384;
								}
						if(keyCode == DeviceConfig.keyMap[3][0])
								{
								mapped = 32768;
								}
						if(keyCode == DeviceConfig.keyMap[4][0])
								{
								mapped = 65536;
								}
						if(keyCode == DeviceConfig.keyMap[2][0])
								{
								mapped = 131072;
								}
						if(keyCode == DeviceConfig.keyMap[17][0])
								{
								mapped = 2;
								}
						if(keyCode == DeviceConfig.keyMap[7][0])
								{
								mapped = 4;
								}
						if(keyCode == DeviceConfig.keyMap[8][0])
								{
								mapped = 8;
								}
						if(keyCode == DeviceConfig.keyMap[9][0])
								{
								mapped = 16;
								}
						if(keyCode == DeviceConfig.keyMap[10][0])
								{
								mapped = 32;
								}
						if(keyCode == DeviceConfig.keyMap[11][0])
								{
								mapped = 64;
								}
						if(keyCode == DeviceConfig.keyMap[12][0])
								{
								mapped = 128;
								}
						if(keyCode == DeviceConfig.keyMap[13][0])
								{
								mapped = 256;
								}
						if(keyCode == DeviceConfig.keyMap[14][0])
								{
								mapped = 512;
								}
						if(keyCode == DeviceConfig.keyMap[15][0])
								{
								mapped = 1024;
								}
						if(keyCode == DeviceConfig.keyMap[18][0])
								{
								mapped = 2048;
								}
						if(keyCode == DeviceConfig.keyMap[16][0])
								{
								mapped = 4096;
								}
						if(mapped != 0)
								{
								return mapped;
								}
						}
				// Without a custom match, codes 6 and 7 (either sign) give the same bits as custom
				// entries 0 and 1.
				if(keyCode == -6 || keyCode == 6)
						{
						return 262144;
						}
				if(keyCode == -7 || keyCode == 7)
						{
						return 524288;
						}
				if(keyCode != 0)
						{
						int keyBit = 0;
						switch(keyCode)
								{
								case KEY_NUM0:
										{
										keyBit = 2;
										break;
										}
								case KEY_NUM1:
										{
										keyBit = 4;
										break;
										}
								case KEY_NUM2:
										{
										keyBit = 8;
										break;
										}
								case KEY_NUM3:
										{
										keyBit = 16;
										break;
										}
								case KEY_NUM4:
										{
										keyBit = 32;
										break;
										}
								case KEY_NUM5:
										{
										keyBit = 64;
										break;
										}
								case KEY_NUM6:
										{
										keyBit = 128;
										break;
										}
								case KEY_NUM7:
										{
										keyBit = 256;
										break;
										}
								case KEY_NUM8:
										{
										keyBit = 512;
										break;
										}
								case KEY_NUM9:
										{
										keyBit = 1024;
										break;
										}
								case KEY_POUND:
										{
										keyBit = 2048;
										break;
										}
								case KEY_STAR:
										{
										keyBit = 4096;
										break;
										}
								}
						// Keys that are not digits, pound or star fall back to the platform's game
						// actions; a code the platform does not map yields 0.
						if(keyBit == 0)
								{
								try
										{
										switch(GameCanvas.instance.getGameAction(keyCode))
												{
												case UP:
														{
														keyBit = 32768;
														break;
														}
												case DOWN:
														{
														keyBit = 65536;
														break;
														}
												case FIRE:
														{
														keyBit = 131072;
														break;
														}
												case RIGHT:
														{
														keyBit = 16384;
														break;
														}
												case LEFT:
														{
														keyBit = 8192;
														break;
														}
												}
										}
								catch(IllegalArgumentException ex)
										{
										// getGameAction throws IllegalArgumentException for a code
										// that is not valid, and that key is then ignored.
										return 0;
										}
								}
						return keyBit;
						}
				return 1048576;
				}

		public static void setClipRect(final int x, final int y, final int width, final int height)
				{
				if(GameCanvas.graphics != null)
						{
						// translate adds to the current offset, so the offset is subtracted first
						// to make (x, y) absolute. For example, with an offset of (10, 5) and x=3,
						// y=4, it translates by (-7, -1), which gives an origin of (3, 4).
						GameCanvas.graphics.translate(-GameCanvas.graphics.getTranslateX() + x, -GameCanvas.graphics.getTranslateY() + y);
						// The clip is relative to the new origin, so it covers width by height
						// from (x, y).
						GameCanvas.graphics.setClip(0, 0, width, height);
						}
				}

		public static void saveRecord(final String storeName, final int slot, final byte[] data)
				{
				try
						{
						if((GameCanvas.storageFlags & 0x2) != 0x0)
								{
								GameCanvas.recordCache[slot] = data;
								}
						if((GameCanvas.storageFlags & 0x1) == 0x0)
								{
								return;
								}
						try
								{
								// The store is deleted and rebuilt each time, so it holds a single
								// record with id 1, which is the one loadRecord reads. A null data
								// leaves no store and clears the cache slot.
								RecordStore.deleteRecordStore(storeName);
								}
						catch(RecordStoreNotFoundException ex)
								{
								}
						if(data == null)
								{
								return;
								}
						final RecordStore openRecordStore = RecordStore.openRecordStore(storeName, true);
						try
								{
								openRecordStore.addRecord(data, 0, data.length);
								}
						finally
								{
								openRecordStore.closeRecordStore();
								}
						}
				catch(Throwable thrown)
						{
						// Checked RecordStore exceptions reach the caller unwrapped, without being
						// declared.
						throw rethrowUnchecked(thrown);
						}
				}

		public static byte[] loadRecord(final String storeName, final int slot)
				{
				try
						{
						if((GameCanvas.storageFlags & 0x8) != 0x0)
								{
								final byte[] data;
								if((data = GameCanvas.recordCache[slot]) != null)
										{
										return data;
										}
								}
						if((GameCanvas.storageFlags & 0x4) == 0x0)
								{
								// With reads from storage off and the cache empty, the result is
								// null.
								return null;
								}
						// A missing store throws RecordStoreNotFoundException here, and it reaches
						// the caller rethrown, not as null.
						final RecordStore openRecordStore = RecordStore.openRecordStore(storeName, false);
						final byte[] record;
						try
								{
								record = openRecordStore.getRecord(1);
								}
						finally
								{
								openRecordStore.closeRecordStore();
								}
						if((GameCanvas.storageFlags & 0x2) != 0x0)
								{
								GameCanvas.recordCache[slot] = record;
								}
						return record;
						}
				catch(Throwable thrown)
						{
						throw rethrowUnchecked(thrown);
						}
				}

		public static void setResources(final String[] resourceNames, final int[] resourceTypes, final String[] fileNames)
				{
				GameCanvas.resourceNames = resourceNames;
				GameCanvas.resourceTypes = resourceTypes;
				// The arrays are parallel and indexed by volume, while fileNames is indexed by
				// entry for type-0 volumes. Resetting resourceData makes blobs load again.
				GameCanvas.resourceData = new byte[resourceNames.length][];
				GameCanvas.fileNames = fileNames;
				}

		private static void loadResourceData(final int volume) throws IOException
				{
				final int volumeType;
				if((volumeType = GameCanvas.resourceTypes[volume]) != 0)
						{
						if(volumeType == 1)
								{
								if(GameCanvas.resourceData[volume] == null)
										{
										// A type-1 blob file is an int length followed by that
										// many bytes.
										final DataInputStream dataInputStream = new DataInputStream(GameCanvas.instance.getClass().getResourceAsStream(GameCanvas.resourceNames[volume]));
										GameCanvas.resourceData[volume] = new byte[dataInputStream.readInt()];
										dataInputStream.readFully(GameCanvas.resourceData[volume]);
										dataInputStream.close();
										}
								}
						}
				}

		// The top byte of a file id selects the volume, the lower 24 bits the entry in it.
		public static DataInputStream openFileAsStream(final int file)
				{
				try
						{
						final int entry = file & 0xFFFFFF;
						final int volume = file >>> 24;
						final int volumeType = GameCanvas.resourceTypes[volume];
						loadResourceData(volume);
						DataInputStream dataInputStream = null;
						if(volumeType == 0)
								{
								final String fileName = GameCanvas.fileNames[entry];
								final StringBuffer sb = new StringBuffer(fileName.length() + 1);
								// Class.getResourceAsStream treats a name without a leading slash
								// as relative to the class's package, so one is added when it is
								// missing.
								if(fileName.indexOf('/') != 0)
										{
										sb.append('/');
										}
								sb.append(fileName);
								dataInputStream = new DataInputStream(GameCanvas.instance.getClass().getResourceAsStream(sb.toString()));
								}
						else
								{
								if(volumeType == 1)
										{
										dataInputStream = new DataInputStream(new ByteArrayInputStream(GameCanvas.resourceData[volume]));
										// The blob starts with a header length, another int, then
										// one 8-byte (length, offset) record per entry; data
										// begins headerLength + 8 bytes in. For example, with
										// headerLength 40, entry 2 skips 16 bytes, and offset 100
										// puts the stream at byte 148.
										final int headerLength = dataInputStream.readInt();
										dataInputStream.readInt();
										dataInputStream.skipBytes(entry << 3);
										dataInputStream.readInt();
										final int offset = dataInputStream.readInt();
										// A ByteArrayInputStream resets to position 0 when no mark
										// was set, so the skip below counts from the blob start.
										// The stream is not limited to the entry's length.
										dataInputStream.reset();
										dataInputStream.skipBytes(headerLength + 4 + 4 + offset);
										}
								}
						// A volume type other than 0 or 1 gives null.
						return dataInputStream;
						}
				catch(Throwable thrown)
						{
						throw rethrowUnchecked(thrown);
						}
				}

		public static int readPackedInt(final DataInputStream dataInputStream)
				{
				try
						{
						int value = -1;
						// A tag byte picks the width. Tag 2 keeps a 16-bit value's low 12 bits and
						// moves its top 4 bits to bits 24 to 27, so 0x1005 becomes 0x01000005,
						// which is volume 1, entry 5. Tag 1 does the same with a byte split 2 and
						// 6, so 0x43 becomes 0x01000003. Tag 4 is a plain int, and any other tag
						// yields -1 with only the tag consumed.
						switch(dataInputStream.readUnsignedByte())
								{
								case 2:
										{
										final int unsignedShort;
										value = ((unsignedShort = dataInputStream.readUnsignedShort()) & 0xF000) << 12 | (unsignedShort & 0xFFF);
										break;
										}
								case 1:
										{
										final int unsignedByte;
										value = ((unsignedByte = dataInputStream.readUnsignedByte()) & 0xC0) << 18 | (unsignedByte & 0x3F);
										break;
										}
								case 4:
										{
										value = dataInputStream.readInt();
										break;
										}
								}
						return value;
						}
				catch(Throwable thrown)
						{
						throw rethrowUnchecked(thrown);
						}
				}

		public static Image loadImage(final int file)
				{
				try
						{
						Image image;
						final int entry = file & 0xFFFFFF;
						final int volume = file >>> 24;
						final int volumeType = GameCanvas.resourceTypes[volume];
						loadResourceData(volume);
						if(volumeType == 0)
								{
								// Unlike openFileAsStream, a slash is always prepended here.
								image = Image.createImage(new StringBuffer().append("/").append(GameCanvas.fileNames[entry]).toString());
								}
						else
								{
								final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(GameCanvas.resourceData[volume]));
								final int headerLength = dataInputStream.readInt();
								dataInputStream.readInt();
								dataInputStream.skipBytes(entry << 3);
								final int length = dataInputStream.readInt();
								final int offset = dataInputStream.readInt();
								dataInputStream.close();
								// Using the entry's length, the image is decoded from just its
								// slice of the blob.
								image = Image.createImage(GameCanvas.resourceData[volume], headerLength + 4 + 4 + offset, length);
								}
						return image;
						}
				catch(Throwable thrown)
						{
						throw rethrowUnchecked(thrown);
						}
				}

		public static FrameSet loadFrameSet(final int file, final boolean flag)
				{
				try
						{
						// Calls GameBase.yieldLoading before reading, after the stream is closed
						// and after the frame set is built.
						GameBase.yieldLoading();
						final DataInputStream openFileAsStream = openFileAsStream(file);
						final int imageFileId = readPackedInt(openFileAsStream);
						// The counts are unsigned bytes, so there are at most 255 frames and 255
						// pairs.
						final int frameCount = openFileAsStream.readUnsignedByte();
						final long[] frames = new long[frameCount];
						for(int i = 0; i < frameCount; ++i)
								{
								frames[i] = openFileAsStream.readLong();
								}
						final int pairCount = openFileAsStream.readUnsignedByte();
						final byte[] firstValues = new byte[pairCount];
						final byte[] secondValues = new byte[pairCount];
						for(int j = 0; j < pairCount; ++j)
								{
								// Values above 127 are stored as negative bytes.
								firstValues[j] = (byte)openFileAsStream.readUnsignedByte();
								secondValues[j] = (byte)openFileAsStream.readUnsignedByte();
								}
						openFileAsStream.close();
						GameBase.yieldLoading();
						final FrameSet frameSet = FrameSet.create(imageFileId, frames, firstValues, secondValues);
						GameBase.yieldLoading();
						return frameSet;
						}
				catch(Throwable thrown)
						{
						throw rethrowUnchecked(thrown);
						}
				}

		// Rethrows any throwable without declaring checked exceptions.
		private static <T extends Throwable> RuntimeException rethrowUnchecked(final Throwable thrown) throws T
				{
				// The cast to T is erased at run time, so the original throwable, checked or not,
				// propagates unchanged. The RuntimeException return type only lets callers write
				// throw, so the compiler sees their method end there.
				throw (T)thrown;
				}

		static
				{
				// Static blocks run in textual order, so this sets all four storage bits after the
				// first block has run.
				GameCanvas.storageFlags = 15;
				}
		}
