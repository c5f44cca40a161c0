import java.io.DataInputStream;
import java.io.IOException;

/**
 * Animations read by file id. The file holds a u8 animation count, then for each animation a u8
 * frame count and, per frame, a u16 duration in ms, the u8 frame of the FrameSet it draws and an
 * s16 x and y offset from the draw position.
 *
 * The caller keeps the state of a running animation as an int: the animation in bits 24-31, the
 * frame in bits 16-23, the ms spent in that frame in bits 1-15 and bit 0 set while it runs.
 */
public final class Sprite
		{
		/**
		 * Set only by the load mode; true makes every animation wrap to frame 0 instead of
		 * stopping on its last frame.
		 */
		private final boolean loop;
		private final short[][] durations;
		private final byte[][] frames;
		private final short[][] offsetsX;
		private final short[][] offsetsY;

		private Sprite(final int animationCount, final boolean loop)
				{
				this.loop = loop;
				this.durations = new short[animationCount][];
				this.frames = new byte[animationCount][];
				this.offsetsX = new short[animationCount][];
				this.offsetsY = new short[animationCount][];
				}

		// Mode 1 loops every animation; mode 0 plays each once and stops on its last frame.
		public static Sprite load(final int file, final int mode)
				{
				try
						{
						final DataInputStream in = GameCanvas.openFileAsStream(file);
						final Sprite sprite = new Sprite(in.readUnsignedByte(), mode == 1);
						// The animation count read above is the length of every per-animation
						// array, so it drives this loop.
						for(int a = 0; a < sprite.frames.length; ++a)
								{
								final int count = in.readUnsignedByte();
								sprite.durations[a] = new short[count];
								sprite.frames[a] = new byte[count];
								sprite.offsetsX[a] = new short[count];
								sprite.offsetsY[a] = new short[count];
								for(int f = 0; f < count; ++f)
										{
										// Stored as short and read back with & 0xFFFF, so
										// durations of 0 to 65535 ms survive the cast.
										sprite.durations[a][f] = (short)in.readUnsignedShort();
										sprite.frames[a][f] = (byte)in.readUnsignedByte();
										sprite.offsetsX[a][f] = in.readShort();
										sprite.offsetsY[a][f] = in.readShort();
										}
								}
						in.close();
						return sprite;
						}
				catch(IOException ex)
						{
						// A short or unreadable file ends the load with an unchecked exception; no
						// partial Sprite is returned.
						throw new RuntimeException(ex.toString());
						}
				}

		// The running state at the start of an animation.
		public int frameAt(final int animation)
				{
				// Frame 0, 0 ms spent, bit 0 set: animation 2 gives 0x02000001.
				return animation << 24 | 1;
				}

		// Nonzero while the animation runs, 0 once a single play has ended.
		public static int status(final int state)
				{
				return state & 1;
				}

		public static int frame(final int state)
				{
				return (state >>> 16) & 0xFF;
				}

		// The state ms milliseconds later.
		public int advance(final int state, final int ms)
				{
				if(status(state) == 0)
						{
						return state;
						}
				// >>> keeps animations 0 to 255 free of sign extension.
				final int animation = state >>> 24;
				final short[] durations = this.durations[animation];
				int frame = frame(state);
				// The sum may pass the 15-bit field; the loop and the clamp below bring it back
				// into range.
				int time = ((state >>> 1) & 0x7FFF) + ms;
				// A frame of duration 0 is held.
				while(durations[frame] > 0 && time >= (durations[frame] & 0xFFFF))
						{
						// One call may pass several frames. With durations {100, 50}, 30 ms spent
						// and 140 more, 170 leaves frame 0 with 70 and frame 1 with 20, and a
						// looping sprite wraps to frame 0 with 20 ms.
						time -= durations[frame] & 0xFFFF;
						if(++frame == durations.length)
								{
								if(!this.loop)
										{
										// A single play stops on its last frame with time 0 and
										// bit 0 clear, so status is 0 and later calls return this
										// state unchanged.
										return animation << 24 | (frame - 1) << 16;
										}
								frame = 0;
								}
						}
				// The clamp keeps the time out of the frame bits; on a held frame it stops at
				// 32767 ms.
				return animation << 24 | frame << 16 | Math.min(time, 0x7FFF) << 1 | 1;
				}

		public void drawFrame(final int state, final FrameSet frameSet, final int x, final int y, final int flags)
				{
				final int animation = state >>> 24;
				final int frame = frame(state);
				// & 0xFF reads the stored byte as frame 0 to 255.
				frameSet.drawFrame(this.frames[animation][frame] & 0xFF, x + this.offsetsX[animation][frame], y + this.offsetsY[animation][frame]);
				}

		// Left, top, right and bottom of all frames of the animation, relative to the draw position.
		public void getBounds(final FrameSet frameSet, final int animation, final int[] bounds, final int offset)
				{
				// An animation with no frames leaves left and top at MAX_VALUE and right and
				// bottom at MIN_VALUE.
				bounds[offset] = bounds[offset + 1] = Integer.MAX_VALUE;
				bounds[offset + 2] = bounds[offset + 3] = Integer.MIN_VALUE;
				for(int f = 0; f < this.frames[animation].length; ++f)
						{
						addBounds(animation, frameSet, f, bounds, offset);
						}
				}

		// Left, top, right and bottom of one frame of the animation.
		public void getBounds(final int animation, final FrameSet frameSet, final int frame, final int[] bounds, final int offset)
				{
				bounds[offset] = bounds[offset + 1] = Integer.MAX_VALUE;
				bounds[offset + 2] = bounds[offset + 3] = Integer.MIN_VALUE;
				addBounds(animation, frameSet, frame, bounds, offset);
				}

		private void addBounds(final int animation, final FrameSet frameSet, final int frame, final int[] bounds, final int offset)
				{
				final int index = this.frames[animation][frame] & 0xFF;
				final int left = this.offsetsX[animation][frame];
				final int top = this.offsetsY[animation][frame];
				bounds[offset] = Math.min(bounds[offset], left);
				bounds[offset + 1] = Math.min(bounds[offset + 1], top);
				bounds[offset + 2] = Math.max(bounds[offset + 2], left + frameSet.getFrameWidth(index));
				bounds[offset + 3] = Math.max(bounds[offset + 3], top + frameSet.getFrameHeight(index));
				}
		}
