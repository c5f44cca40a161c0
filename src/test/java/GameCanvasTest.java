/*
 * Tests GameCanvas's static services on the emulator host: loading files and images from two kinds
 * of resource volume, the packed-integer reader, key-to-bit mapping with its per-frame press and
 * hold cycle, saving and loading records, and loading frame sets. Before each case, setUp starts
 * the host, installs the resource table and clears the keys, because all of this state is static
 * and is shared between cases.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

public class GameCanvasTest
		{
		/**
		 * A new canvas per case, used only to deliver key events, while the key state it feeds
		 * lives in GameCanvas's statics.
		 */
		private GameCanvas canvas;

		@Before
		public void setUp() throws Exception
				{
				Emulator.start("Emulator$Host");
				this.canvas = new GameCanvas();
				// Volume 0 holds one file per entry; volume 1 is the packed blob t/v.bin.
				GameCanvas.setResources(new String[] { "", "/t/v.bin" }, new int[] { 0, 1 }, new String[] { "t/a.bin", "t/a.png", "/t/a.bin", "t/f.bin" });
				// Clears the static key state so that presses left over from an earlier case
				// cannot show up in this one.
				GameCanvas.resetKeys();
				}

		@Test
		public void opensFilesAndImagesOfBothVolumeTypes() throws Exception
				{
				final DataInputStream file = GameCanvas.openFileAsStream(0);
				assertEquals(0x12345678, file.readInt());
				assertEquals(1, file.readUnsignedShort());
				final Image image = GameCanvas.loadImage(1);
				assertEquals(4, image.getWidth());
				assertEquals(3, image.getHeight());
				// Entry 2 names t/a.bin with a leading slash and reads the same data as entry 0.
				assertEquals(0x12345678, GameCanvas.openFileAsStream(2).readInt());

				// The top byte of a handle picks the volume and the low bits pick the entry, so 1
				// << 24 | 2 is entry 2 of the packed volume.
				assertEquals(77, GameCanvas.openFileAsStream(1 << 24).readInt());
				final DataInputStream third = GameCanvas.openFileAsStream(1 << 24 | 2);
				assertEquals(5, third.readUnsignedByte());
				assertEquals(6, third.readUnsignedByte());
				final Image packed = GameCanvas.loadImage(1 << 24 | 1);
				assertEquals(4, packed.getWidth());
				assertEquals(3, packed.getHeight());
				}

		/**
		 * Narrows each int to a byte so the tables can write 0x85 without casts.
		 */
		private static int packed(final int[] bytes)
				{
				final byte[] data = new byte[bytes.length];
				for(int i = 0; i < bytes.length; ++i)
						{
						data[i] = (byte)bytes[i];
						}
				return GameCanvas.readPackedInt(new DataInputStream(new ByteArrayInputStream(data)));
				}

		@Test
		public void readsTheThreePackedFormsAndRejectsOthers()
				{
				assertEquals(0x02000005, packed(new int[] { 1, 0x85 }));
				assertEquals(0x01000234, packed(new int[] { 2, 0x12, 0x34 }));
				// Tag 4 is followed by a plain big-endian int, so FF FF FF FB reads as -5; tag 3
				// is no known form and gives -1 rather than an exception.
				assertEquals(-5, packed(new int[] { 4, 0xFF, 0xFF, 0xFF, 0xFB }));
				assertEquals(-1, packed(new int[] { 3, 1, 2, 3 }));
				}

		@Test
		public void mapsKeysToTheirBits()
				{
				this.canvas.keyPressed(Canvas.KEY_NUM5);
				this.canvas.keyPressed(-6);
				this.canvas.keyPressed(-7);
				this.canvas.keyPressed(Canvas.KEY_STAR);
				// Arrow and fire keys go through getKeyCode, so the case does not rely on the
				// device's raw codes.
				this.canvas.keyPressed(this.canvas.getKeyCode(Canvas.UP));
				this.canvas.keyPressed(this.canvas.getKeyCode(Canvas.FIRE));
				GameCanvas.updateKeys();
				assertEquals(0x40 | 0x40000 | 0x80000 | 0x1000 | 0x8000 | 0x20000, GameCanvas.pressedKeys);
				}

		@Test
		public void pressLastsOneFrameAndHoldLastsUntilRelease()
				{
				this.canvas.keyPressed(Canvas.KEY_NUM2);
				GameCanvas.updateKeys();
				assertEquals(8, GameCanvas.pressedKeys);
				assertEquals(8, GameCanvas.heldKeys);
				assertTrue(GameCanvas.anyKeyActive);
				// A second update with no new event clears the press and anyKeyActive, but the
				// hold stays.
				GameCanvas.updateKeys();
				assertEquals(0, GameCanvas.pressedKeys);
				assertEquals(8, GameCanvas.heldKeys);
				assertFalse(GameCanvas.anyKeyActive);
				this.canvas.keyReleased(Canvas.KEY_NUM2);
				GameCanvas.updateKeys();
				// The release reaches heldKeys one update late.
				assertEquals(8, GameCanvas.heldKeys);
				GameCanvas.updateKeys();
				assertEquals(0, GameCanvas.heldKeys);
				}

		@Test
		public void repeatTakesTheKeyOutOfThePressesOfTheFrame()
				{
				this.canvas.keyPressed(Canvas.KEY_NUM9);
				// A repeat in the same frame removes the key from the frame's presses but still
				// counts as held and active.
				this.canvas.keyRepeated(Canvas.KEY_NUM9);
				GameCanvas.updateKeys();
				assertEquals(0, GameCanvas.pressedKeys);
				assertEquals(0x400, GameCanvas.heldKeys);
				assertTrue(GameCanvas.anyKeyActive);
				}

		@Test
		public void savesARecordAndReadsItBack() throws Exception
				{
				GameCanvas.saveRecord("test0", 0, new byte[] { 3, 1, 4 });
				// Saving again to the same store and slot replaces record 1 rather than adding a
				// record.
				GameCanvas.saveRecord("test0", 0, new byte[] { 2, 7 });
				final RecordStore store = RecordStore.openRecordStore("test0", false);
				assertEquals(1, store.getNumRecords());
				assertArrayEquals(new byte[] { 2, 7 }, store.getRecord(1));
				store.closeRecordStore();
				assertArrayEquals(new byte[] { 2, 7 }, GameCanvas.loadRecord("test0", 0));
				}

		@Test(expected = RecordStoreNotFoundException.class)
		public void aMissingStoreThrows()
				{
				GameCanvas.loadRecord("missing", 3);
				}

		@Test
		public void loadsAFrameSetWithTheFramesOfItsFile()
				{
				final FrameSet frameSet = GameCanvas.loadFrameSet(3, false);
				assertEquals(2, frameSet.getFrameCount());
				assertEquals(4, frameSet.getFrameWidth(0));
				assertEquals(3, frameSet.getFrameHeight(0));
				assertEquals(2, frameSet.getFrameWidth(1));
				assertEquals(1, frameSet.getFrameHeight(1));
				}
		}
