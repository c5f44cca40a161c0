import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

public final class GameMidlet extends GameBase {

	private static int frameCount;

	private static int fadeValue;

	private static FrameSet boardView;

	private static boolean hasSave;

	private static int bonusTimer;

	private static int activeFont;

	private static int ammoLeft;

	private static byte[][] tileData;

	private static String[] languageNames;

	private static int leftLabelIndex;

	private static int exitCounter;

	private static int pageIndex;

	private static FrameSet bgImage1;

	private static Sprite bgSprite1;

	private static int bonus;

	private static int backgroundIndex;

	private static int[] costTable;

	private static int[] fontIds;

	private static byte[][] levelMapA;

	private static byte[][] levelMapB;

	private static byte[][] levelMapC;

	private static int animSequence;

	private static byte[][] currentMap;

	private static FrameSet bannerScreen;

	private static Sprite[] bannerSprites;

	private static int[] bannerIds;

	private static int bannerIndex;

	private static boolean bannerVisible;

	private static boolean assetsLoaded2 = false;

	private static boolean bannerSaved = false;

	private static int bannerTimer;

	private static int bannerX;

	private static int bannerY;

	private static int bannerWidth;

	public static int bannerHeight;

	private static int bannerDelay = -1;

	private static char[] charBuffer;

	private static FrameSet[] charSprites;

	private static byte[][] dataChunks;

	private static byte[][] dataChunksAlt;

	private static short[][] glyphOffsets;

	private static int[] fontMetrics;

	private static int currentFontIndex = -1;

	private static int glyphCount = -1;

	private static int fontWidthCache;

	private static int fontHeightCache;

	private static int fontAscent;

	private static int fontSpacing;

	private static Random random;

	private static String loadedLanguage = null;

	private static String[] stringTable = null;

	private static int screenBounds[];

	private static int scoreIndex;

	private static int scoreCount;

	public static int screenWidth;

	public static int screenHeight;

	private static int centerX;

	private static int centerY;

	// Four entries per font slot: the first selects the renderer, the last is the font resource id.
	private static int[] fontSetup = new int[] {
			1, -1, -1, 16777790,
			1, -1, -1, 16777791,
			1, -1, -1, 16777792,
			1, -1, -1, 16777793 };

	private static void loadFont(int i) {
		// costTable[i] == i marks slot i as already loaded; it is set at the end even when loading
		// throws, so a failed font is never retried.
		if (costTable[i] == i) {
			selectFont(i);
			return;
		}
		int j = i << 2;
		if (fontSetup[j] != 1) {
			return;
		}
		try {
			int resourceId = fontSetup[j + 3];
			// Each font keeps six metrics from base = i * 6: height, ascent, spacing, narrowest
			// width, widest width, and the slot number. For slot 2 these are entries 12 to 17.
			int base = i * 6;
			fontMetrics[base + 5] = i;
			DataInputStream stream;
			int frameSetId = GameCanvas.readPackedInt(stream = GameCanvas.openFileAsStream(resourceId));
			fontMetrics[base] = stream.readUnsignedByte();
			fontMetrics[base + 1] = stream.readUnsignedByte();
			int spacing = stream.readUnsignedByte();
			fontMetrics[base + 2] = spacing;
			int glyphTotal = stream.readUnsignedByte();
			int[] codes = new int[glyphTotal];
			int[] frames = new int[glyphTotal];
			byte[] offsets = new byte[glyphTotal];
			int extended = 0;
			for (int k = 0; k < glyphTotal; k++) {
				codes[k] = stream.readUnsignedShort();
				frames[k] = stream.readUnsignedByte();
				offsets[k] = stream.readByte();
				// Codes above 0xFF can't index the 256-entry tables, so they are counted here to
				// size the overflow triples.
				if ((codes[k] & 0xffffff00) != 0) {
					extended++;
				}
			}

			dataChunks[i] = new byte[256];
			dataChunksAlt[i] = new byte[256];
			if (extended != 0) {
				glyphOffsets[i] = new short[extended * 3];
			}
			int pos = 0;
			for (int k = 0; k < glyphTotal; k++) {
				if ((codes[k] & 0xffffff00) == 0) {
					dataChunks[i][codes[k]] = (byte) frames[k];
					dataChunksAlt[i][codes[k]] = offsets[k];
				} else {
					// characters outside Latin-1 are kept as (code, frame, offset) triples
					glyphOffsets[i][pos++] = (short) codes[k];
					glyphOffsets[i][pos++] = (short) frames[k];
					glyphOffsets[i][pos++] = offsets[k];
				}
			}

			stream.close();
			FrameSet frameSet = null;
			// A frame set already loaded by an earlier slot with the same id is shared, not loaded
			// twice.
			for (int k = 0; k < i && frameSet == null; k++) {
				if (fontIds[k] == frameSetId) {
					frameSet = charSprites[k];
					charSprites[i] = frameSet;
				}
			}

			if (frameSet == null) {
				frameSet = GameCanvas.loadFrameSet(frameSetId, false);
				charSprites[i] = frameSet;
				fontIds[i] = frameSetId;
			}
			int minWidth = Integer.MAX_VALUE;
			int maxWidth = 0;
			for (int k = 0; k < frameSet.getFrameCount(); k++) {
				int width = frameSet.getFrameWidth(k);
				if (width < minWidth) {
					minWidth = width;
				}
				if (width > maxWidth) {
					maxWidth = width;
				}
			}

			// Frame widths plus spacing give the narrowest and widest advance; e.g. widths 3..9
			// with spacing 1 give 4 and 10.
			fontMetrics[base + 3] = minWidth + spacing;
			fontMetrics[base + 4] = maxWidth + spacing;
		} catch (Exception exception) {
		}
		costTable[i] = i;
	}

	public static void initFonts() {
		selectFont(2);
	}

	public static void setLanguage(int i) {
		animSequence = i;

		switch (i) {
		case 1:
			currentMap = levelMapA;
			break;

		case 2:
			currentMap = levelMapB;
			break;

		case 3:
			currentMap = levelMapC;
			break;
		}
		bannerTimer = 0;
		bannerTimer = bgSprite1.frameAt(10);
		bannerX = 0;
		bannerX = bgSprite1.frameAt(7);
		bannerY = 0;
		bannerY = bgSprite1.frameAt(8);
		setSelection(20, 9);
		bannerVisible = true;
		if (!assetsLoaded2) {
			loadAssets();
		}
		if (Device.isActive()) {
			bannerSaved = true;
			return;
		} else {
			bannerSaved = false;
			return;
		}
	}

	private static void loadAssets() {
		releaseAssets();
		bannerSprites = new Sprite[28];
		bannerIds = new int[28];
		try {
			bannerScreen = GameCanvas.loadFrameSet(16777650, false);
			// The right arrow's x leaves a 5-pixel margin and the width of two frame-13 images.
			bannerIndex = (screenWidth - 5 - bannerScreen.getFrameWidth(13)) - bannerScreen.getFrameWidth(13);
			for (int i = 0; i < bannerSprites.length; i++) {
				bannerSprites[i] = Sprite.load(messageIds[i], 1);
				bannerIds[i] = 1;
			}

		} catch (Exception exception) {
		}
		assetsLoaded2 = true;
	}

	private static void releaseAssets() {
		assetsLoaded2 = false;
		// This loop runs at most once: it clears bannerScreen and, if present, empties the sprite
		// array.
		for (bannerScreen = null; bannerSprites != null;) {
			for (int i = 0; i < bannerSprites.length; i++) {
				bannerSprites[i] = null;
			}

			return;
		}

	}

	private static void drawMenu() {
		setSelection(20, 9);
		int i = 0;
		int j = 0;
		selectFont(2);
		setPaintColor(0xe7e2bf);
		GameCanvas.graphics.fillRect(i, j, screenWidth, screenHeight);
		// The map is centered, with each cell taking the size of frame 9.
		i = (screenWidth - (currentMap[0].length * bannerScreen.getFrameWidth(9))) / 2;
		j = (screenHeight - (currentMap.length * bannerScreen.getFrameHeight(9))) / 2;
		for (int k = 0; k < currentMap.length; k++) {
			for (int l = 0; l < currentMap[0].length; l++) {
				if (currentMap[k][l] == -1) {
					continue;
				}
				switch (currentMap[k][l]) {
				case 13:
					bgSprite1.drawFrame(bannerX, bgImage1, i + (l * bannerScreen.getFrameWidth(9)) + 6, j + (k * bannerScreen.getFrameHeight(9)) + 8, 0);
					bannerSprites[23].drawFrame(bannerIds[23], bannerScreen, i + (l * bannerScreen.getFrameWidth(9)), j + (k * bannerScreen.getFrameHeight(9)), 0);
					break;

				case 12:
					bgSprite1.drawFrame(bannerTimer, bgImage1, i + (l * bannerScreen.getFrameWidth(9)) + 6, j + (k * bannerScreen.getFrameHeight(9)) + 8, 0);
					bannerSprites[22].drawFrame(bannerIds[22], bannerScreen, i + (l * bannerScreen.getFrameWidth(9)), j + (k * bannerScreen.getFrameHeight(9)), 0);
					break;

				case 14:
					bgSprite1.drawFrame(bannerY, bgImage1, i + (l * bannerScreen.getFrameWidth(9)) + 6, j + (k * bannerScreen.getFrameHeight(9)) + 8, 0);
					bannerSprites[22].drawFrame(bannerIds[22], bannerScreen, i + (l * bannerScreen.getFrameWidth(9)), j + (k * bannerScreen.getFrameHeight(9)), 0);
					break;

				default:
					bannerSprites[currentMap[k][l]].drawFrame(bannerIds[currentMap[k][l]], bannerScreen, i + (l * bannerScreen.getFrameWidth(9)), j
							+ (k * bannerScreen.getFrameHeight(9)), 0);
					break;
				}
			}

		}

		bannerSprites[26].drawFrame(bannerIds[26], bannerScreen, 5, 15, 0);
		bannerSprites[27].drawFrame(bannerIds[27], bannerScreen, bannerIndex, 15, 0);
		switch (animSequence) {
		case 1:
			drawString(stringTable[490], (screenWidth / 2) - (stringWidth(stringTable[490]) / 2), screenHeight - 30, 0);
			drawString(stringTable[492], 5 + bannerScreen.getFrameWidth(13) + bannerScreen.getFrameWidth(13), 15, 0);
			drawString(stringTable[491], ((screenWidth - 10) - stringWidth(stringTable[491])) - bannerScreen.getFrameWidth(13) - bannerScreen.getFrameWidth(13),
					15, 0);
			break;

		case 2:
			drawString(stringTable[491], (screenWidth / 2) - (stringWidth(stringTable[491]) / 2), screenHeight - 30, 0);
			drawString(stringTable[490], 5 + bannerScreen.getFrameWidth(13) + bannerScreen.getFrameWidth(13), 15, 0);
			drawString(stringTable[492], ((screenWidth - 10) - stringWidth(stringTable[492])) - bannerScreen.getFrameWidth(13) - bannerScreen.getFrameWidth(13),
					15, 0);
			break;

		case 3:
			drawString(stringTable[492], (screenWidth / 2) - (stringWidth(stringTable[492]) / 2), screenHeight - 30, 0);
			drawString(stringTable[491], 5 + bannerScreen.getFrameWidth(13) + bannerScreen.getFrameWidth(13), 15, 0);
			drawString(stringTable[490], ((screenWidth - 10) - stringWidth(stringTable[490])) - bannerScreen.getFrameWidth(13) - bannerScreen.getFrameWidth(13),
					15, 0);
			break;
		}
	}

	private static void handleMapInput() {
		if ((GameCanvas.heldKeys & 0x80000) != 0) {
			bannerVisible = false;
			if (bannerSaved) {
				Device.setActive(false);
				Device.setActive(true);
			}
			handleTouch();
		}
		if ((GameCanvas.heldKeys & 0x4000) != 0 || (GameCanvas.heldKeys & 0x80) != 0) {
			// The selection cycles 1..3 both ways, wrapping at either end.
			if (++animSequence > 3) {
				animSequence = 1;
			}
			setLanguage(animSequence);
		}
		if ((GameCanvas.heldKeys & 0x2000) != 0 || (GameCanvas.heldKeys & 0x20) != 0) {
			if (--animSequence < 1) {
				animSequence = 3;
			}
			setLanguage(animSequence);
		}
	}

	static {
		languageNames = new String[] { "English", "Fran\347ais", "Italiano", "Deutsch", "Espa\361ol", "Portugu\352s" };
		levelMapA = new byte[][] { { 1, 5, 18, 12, 18, 22 }, { 20, 11, -1, 11, -1, 3 }, { 20, -1, -1, 10, -1, 7 },
				{ 20, 6, -1, 2, -1, 3 }, { 20, 17, -1, -1, 0, -1 }, { 25, 19, 0, 0, -1, -1 } };
		levelMapB = new byte[][] { { 13, 18, 12 }, { 11, -1, 3 }, { 10, -1, 7 }, { 9, -1, 3 }, { -1, 0, -1 } };
		levelMapC = new byte[][] { { 23, 18, 14 }, { 11, -1, 23 }, { 10, -1, 7 }, { 8, -1, 20 }, { -1, 4, -1 } };
		random = new Random();
	}

	private static void selectFont(int i) {
		switch (bannerDelay = fontSetup[i << 2]) {
		case 1:
			// The cached metrics are reloaded only when the font changes.
			if (i != glyphCount) {
				int j;
				// Find the metrics block whose slot entry equals i; with no match j ends at 4 and
				// the reads below go past the four blocks.
				for (j = 0; j < 4 && fontMetrics[(j * 6) + 5] != i; j++) {
					;
				}
				int k = j;
				int l = k * 6;
				fontWidthCache = fontMetrics[l + 3];
				fontHeightCache = fontMetrics[l];
				fontAscent = fontMetrics[l + 1];
				fontSpacing = fontMetrics[l + 2];
				glyphCount = fontMetrics[l + 5];
				currentFontIndex = k;
			}
			bannerWidth = fontWidthCache;
			bannerHeight = fontHeightCache;
			break;
		}
	}

	private static int stringWidth(String s) {
		switch (bannerDelay) {
		case 1:
			int length = s.length();
			s.getChars(0, length, charBuffer, 0);
			return measureChars(charBuffer, 0, length);

		default:
			return 0;
		}
	}

	public static void drawString(String s, int x, int y, int anchor) {
		switch (bannerDelay) {
		case 1:
			int length = s.length();
			s.getChars(0, length, charBuffer, 0);
			drawChars(charBuffer, 0, length, x, y, anchor);
			break;
		}
	}

	private static void drawStrings(String[] lines, int i, int j, int x, int y, int anchor) {
		switch (bannerDelay) {
		case 1:
			if ((anchor & 0x40) != 0) {
				// The anchor bits move y to the first line's top: 0x40 puts the last line's
				// baseline on y, 2 centers the block, 0x20 puts its bottom on y.
				y -= fontAscent + ((lines.length - 1) * fontHeightCache);
			} else if ((anchor & 2) != 0) {
				y -= (lines.length * fontHeightCache) / 2;
			} else if ((anchor & 0x20) != 0) {
				y -= lines.length * fontHeightCache;
			}
			// Only the horizontal bits are kept, so each line is placed top-down from the adjusted
			// y.
			int lineAnchor = anchor & 0xd;
			for (int k = 0; k < lines.length; k++) {
				String line = lines[k];
				int length = line.length();
				line.getChars(0, length, charBuffer, 0);
				drawChars(charBuffer, 0, length, x, y, lineAnchor);
				y += fontHeightCache;
			}

			break;
		}
	}

	private static int measureChars(char[] chars, int i, int j) {
		int k = 0;
		FrameSet l = charSprites[currentFontIndex];
		// Each char adds its frame width plus the font spacing, so the total includes a trailing
		// spacing.
		for (; --j >= 0; k += l.getFrameWidth(glyphWidth(chars[i++])) + fontSpacing) {
			;
		}
		return k;
	}

	private static int glyphWidth(char c) {
		if ((c & 0xffffff00) == 0) {
			return dataChunks[currentFontIndex][c] & 0xff;
		}
		for (int i = 0; i < glyphOffsets[currentFontIndex].length; i += 3) {
			if (glyphOffsets[currentFontIndex][i] == c) {
				return glyphOffsets[currentFontIndex][i + 1] & 0xff;
			}
		}

		return 0;
	}

	private static void drawChars(char[] chars, int offset, int length, int x, int y, int anchor) {
		if ((anchor & 8) != 0) {
			x -= measureChars(chars, offset, length);
		} else if ((anchor & 1) != 0) {
			x -= measureChars(chars, offset, length) / 2;
		}
		// Plain top anchoring moves y down to the baseline; bottom anchoring (0x20) moves it up by
		// the line height first.
		if ((anchor & 0x60) == 0) {
			y += fontAscent;
		} else if ((anchor & 0x20) != 0) {
			y = (y - fontHeightCache) + fontAscent;
		}
		y++;
		FrameSet frameSet = charSprites[currentFontIndex];
		while (--length >= 0) {
			char c = chars[offset++];
			int frame = glyphWidth(c);
			short yOffset;
			if ((c & 0xffffff00) != 0) {
				yOffset = 0;
				for (int k = 0; k < glyphOffsets[currentFontIndex].length; k += 3) {
					if (glyphOffsets[currentFontIndex][k] == c) {
						yOffset = glyphOffsets[currentFontIndex][k + 2];
						break;
					}
				}
			} else {
				yOffset = dataChunksAlt[currentFontIndex][c];
			}
			// Each glyph is drawn with its bottom on the baseline, raised by its stored offset.
			frameSet.drawFrame(frame, x, (y - yOffset) - frameSet.getFrameHeight(frame));
			x += frameSet.getFrameWidth(frame) + fontSpacing;
		}
	}

	private static int randomInRange(int i, int j) {
		// Math.abs of the remainder gives a value from i to j inclusive; e.g. (2, 5) gives 2..5.
		return Math.abs(random.nextInt() % ((j - i) + 1)) + i;
	}

	private static void setPaintColor(int i) {
		if (GameCanvas.graphics != null) {
			GameCanvas.graphics.setColor(i);
		}
	}

	private static String[] wrapText(String s, int width) {
		int pos = 0;
		char[] chars = s.toCharArray();
		int breakPos = 0;
		int breakLength = 0;
		int breakType = 0;
		int prevBreakPos = 0;
		int prevBreakLength = 0;
		int prevBreakType = 0;
		int hasBreak = 0;
		// The initial capacity divides by bannerWidth, the widest glyph plus spacing, so
		// selectFont must have run first or this divides by zero.
		StringBuffer stringbuffer = new StringBuffer(width / bannerWidth);
		Vector vector = new Vector();
		while (pos < chars.length) {
			char c = chars[pos];
			// break types: 1 newline, 2 other whitespace, 3 hyphen, 4 soft hyphen '|', -1 space before '!', '?' or ':'
			int type;
			// A space just before '!', '?' or ':' gets a negative type, so it is never a break and
			// the mark stays on the same line as the word before it.
			if (pos < chars.length - 1 && c == ' ' && (chars[pos + 1] == '!' || chars[pos + 1] == '?' || chars[pos + 1] == ':')) {
				type = -1;
			} else {
				type = c == '\n' ? 1 : c <= ' ' ? 2 : c == '-' ? 3 : c == '|' ? 4 : 0;
			}
			if (type > 0) {
				prevBreakPos = breakPos;
				prevBreakLength = breakLength;
				prevBreakType = breakType;
				breakPos = pos;
				breakLength = stringbuffer.length();
				breakType = type;
				hasBreak = 1;
				// A newline always ends the line at once, whatever the width, and starts a new one
				// with no pending break.
				if (type == 1) {
					vector.addElement(stringbuffer.toString());
					stringbuffer.setLength(0);
					hasBreak = breakType = 0;
					pos++;
					continue;
				}
			}
			if (type != 4) {
				stringbuffer.append(c);
			}
			if (hasBreak == 1 && stringWidth(stringbuffer.toString()) >= width) {
				// A break found on this very hyphen, or a soft hyphen '|' just before this char,
				// would leave the line ending in a lone break mark, so the break before it on this
				// line, if any, is used instead.
				if ((type == 3 || (breakType == 4 && pos - breakPos == 1)) && prevBreakType != 0) {
					breakPos = prevBreakPos;
					breakLength = prevBreakLength;
					breakType = prevBreakType;
				}
				// A hyphen break keeps the hyphen on the ending line, so the cut is one char past
				// the break.
				if (breakType == 3) {
					breakLength++;
				}
				stringbuffer.setLength(breakLength);
				// A soft hyphen '|' is never appended, so when the line breaks there a visible '-'
				// is added in its place.
				if (breakType == 4) {
					stringbuffer.append('-');
				}
				vector.addElement(stringbuffer.toString());
				stringbuffer.setLength(0);
				// The text resumes just after the break; the outer pos++ steps past the break
				// char, so the space or '|' is not carried to the next line.
				pos = breakPos;
				hasBreak = breakType = 0;
			}
			pos++;
		}

		// The tail is always added, so empty input gives one empty line, and a text ending in '\n'
		// ends with an empty line.
		vector.addElement(stringbuffer.toString());
		String[] lines = new String[vector.size()];
		vector.copyInto(lines);
		return lines;
	}

	private static void loadStrings(int i, String s) throws IOException {
		DataInputStream stream = null;
		DataInputStream indexStream;
		// Any non-Latin-1 label char makes this wide check true, and the loop then reads
		// glyphOffsets[currentFontIndex], which loadFont leaves unset when the font file held no
		// such codes.
		int entries = (indexStream = GameCanvas.openFileAsStream(11)).readByte();
		do {
			String name = indexStream.readUTF();
			int fileId = GameCanvas.readPackedInt(indexStream);
			if (s.equals(name)) {
				stream = GameCanvas.openFileAsStream(fileId);
				break;
			}
		} while (--entries > 0);
		indexStream.close();
		GameBase.yieldLoading();
		int skip = stream.readInt();
		int count = stream.readInt();
		// The first int is a count of bytes to skip before the strings.
		stream.skipBytes(skip);
		// Reference compare: the table is reallocated unless the same String instance was loaded
		// last.
		if (loadedLanguage == null || loadedLanguage != s) {
			stringTable = new String[count];
		}
		GameBase.yieldLoading();
		for (int j = 0; j < count; j++) {
			stringTable[j] = stream.readUTF();
		}

		stream.close();
		GameBase.yieldLoading();
		loadedLanguage = s;
	}

	public static String getString(int i) {
		return stringTable[i];
	}

	private static void readScreenSettings() {
		scoreIndex = screenBounds[0];
		scoreCount = screenBounds[1];
		screenWidth = screenBounds[2];
		screenHeight = screenBounds[3];
		GameCanvas.setClipRect(scoreIndex, scoreCount, screenWidth, screenHeight);
		centerX = screenWidth / 2;
		centerY = screenHeight / 2;
	}

}
