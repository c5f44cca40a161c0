import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Rectangular frames cut from one image. Each frame is a 64-bit record of four unsigned 16-bit
 * fields: x, y, width and height within the image, from the top bits down.
 */
public final class FrameSet
		{
		private final Image image;
		private final long[] frames;

		private FrameSet(final Image image, final long[] frames)
				{
				this.image = image;
				this.frames = frames;
				}

		// The pair lists of the file have no use in drawing and are not kept.
		public static FrameSet create(final int imageId, final long[] frames, final byte[] firstValues, final byte[] secondValues)
				{
				return new FrameSet(GameCanvas.loadImage(imageId), frames);
				}

		private int field(final int frame, final int shift)
				{
				// >>> and the mask read each field unsigned, e.g. 0x0010002000300040 gives x 16, y
				// 32, width 48 and height 64.
				return (int)(this.frames[frame] >>> shift) & 0xFFFF;
				}

		public int getFrameCount()
				{
				return this.frames.length;
				}

		public int getFrameWidth(final int frame)
				{
				return field(frame, 16);
				}

		public int getFrameHeight(final int frame)
				{
				return field(frame, 0);
				}

		// Draws the frame with its top-left corner at (x, y).
		public void drawFrame(final int frame, final int x, final int y)
				{
				// Transform 0 draws the region unrotated and unmirrored.
				GameCanvas.graphics.drawRegion(this.image, field(frame, 48), field(frame, 32), getFrameWidth(frame), getFrameHeight(frame), 0, x, y, Graphics.TOP | Graphics.LEFT);
				}
		}
