/*
 * Draws text with bitmap fonts kept in two static slots. loadFont fills a slot from a PNG glyph
 * strip (type 0) or a packed rectangle table (type 1), plus a .bmf character table. Drawing and
 * measuring find a character's index in the slot's character string and use it to read the width
 * and offset arrays. Characters not in the table draw nothing and advance zero. The tables are
 * static, so every instance shares the loaded fonts, and loadFont must run for a slot before
 * anything reads it.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont
{
	private static Image[] images;
	private static byte[][] pixelData;			// 二维数组
	private static String[] charTable;
	private static byte[][] charWidths;		//二维数组
	/**
	 * Running sum of the widths before each character, which paramGraphicsDraw folds into image
	 * rows; widths 5, 3, 4 give offsets 0, 5, 8.
	 */
	private static short[][] charOffsets;	//二维数组
	private static byte[] spacing;
	private static byte[] spaceWidth;
	private static byte[] charHeight;
	private static short[] imageColumns;
	private static byte[] fontType;

	/**
	 * Allocates exactly two font slots, so fontIndex must be 0 or 1.
	 */
	public BitmapFont(int capacity)
	{
		try {
			images = new Image[2];
			pixelData = new byte[2][];
			charTable = new String[2];
			charWidths = new byte[2][];
			charOffsets = new short[2][];
			spacing = new byte[2];
			spaceWidth = new byte[2];
			charHeight = new byte[2];
			imageColumns = new short[2];
			fontType = new byte[2];
		} catch (Exception e) { }
	}

	public final void loadFont(int fontIndex, String name, byte charSpacing, byte spaceSize, byte lineHeight, short columns, byte type)
	{
		try
		{
			// Types other than 0 and 1 load no glyph data but still store the metrics and
			// character table; exceptions are swallowed, so a missing resource leaves the slot
			// partly filled.
			if (type == 0)
			{
				images[fontIndex] = Image.createImage(name + ".png");
			}
			else if (type == 1)
			{
				pixelData[fontIndex] = readResource(name + ".bin");
			}

			spacing[fontIndex] = charSpacing;
			spaceWidth[fontIndex] = spaceSize;
			charHeight[fontIndex] = lineHeight;
			imageColumns[fontIndex] = columns;
			fontType[fontIndex] = type;

			loadCharTable(fontIndex, name);
		}
		catch (Exception e)	{
		}
	}

	private void loadCharTable(int fontIndex, String name)
	{
		try
		{
			InputStream in = getClass().getResourceAsStream(name + ".bmf");
			DataInputStream data = new DataInputStream(in);
		
			// The .bmf data is a writeUTF string of every character in glyph order, followed by
			// one width byte per character.
			charTable[fontIndex] = data.readUTF();
			int count = charTable[fontIndex].length();
			charWidths[fontIndex] = new byte[count];
			charOffsets[fontIndex] = new short[count];
			int offset = 0;
			for (int j = 0; j < count; j++)
			{
				charWidths[fontIndex][j] = data.readByte();

				charOffsets[fontIndex][j] = (short)offset;
				offset += charWidths[fontIndex][j];
			}
			try
			{
				data.close();
			}
			catch (IOException e)
			{
			}
		}
		catch (Exception e)
		{
		}
	}

	public final void drawAlignedString(Graphics g, String text, int x, int y, int areaWidth, int align, int fontIndex)
	{
		int textWidth = 0;
		try
		{
			// Align values 1 and 8 match Graphics.HCENTER and RIGHT; with areaWidth 100 and text
			// width 40, centring adds 30 to x and right alignment adds 60.
			if ((align == 1) || (align == 8))
			{
				textWidth = measureWidth(text, fontIndex);
				if (align == 1)
					x += areaWidth / 2 - textWidth / 2;
				else if (align == 8)
					x += areaWidth - textWidth;
			}
			for (int j = 0; j < text.length(); j++)
			{
				char c = text.charAt(j);
				if (fontType[fontIndex] == 0)
					x += drawChar(g, c, x, y, fontIndex);
				else if (fontType[fontIndex] == 1)
					x += drawPixelChar(g, c, x, y, fontIndex);
			}
		}
		catch (Exception e) { }
	}

	public static int centerY(int y, int areaHeight, int fontIndex)
	{
		// Odd heights move one pixel further down: y 0, area 20 and height 9 give 11 / 2 = 5, then
		// 6.
		int i = y + (areaHeight - charHeight[fontIndex]) / 2;
		if (charHeight[fontIndex] % 2 > 0)
			i++;
		return i;
	}

	public final void drawCenteredString(Graphics g, String text, int x, int y, int areaWidth, int areaHeight, int align, int fontIndex)
	{
		// Only y is centred; align is not read.
		y = centerY(y, areaHeight, fontIndex);
		try
		{
			for (int i = 0; i < text.length(); i++)
			{
				char c = text.charAt(i);
				if (fontType[fontIndex] == 0)
					x += drawChar(g, c, x, y, fontIndex);
				else if (fontType[fontIndex] == 1)
					x += drawPixelChar(g, c, x, y, fontIndex);
			}
		}
		catch (Exception e) { }
	}

	private int drawChar(Graphics g, char ch, int x, int y, int fontIndex)
	{
		if (isSpaceChar(ch))
			return spaceWidth[fontIndex];
		int index;
		if ((index = charTable[fontIndex].indexOf(ch)) >= 0)
		{
			paramGraphicsDraw(g, x, y, fontIndex, index);
			return charWidths[fontIndex][index] + spacing[fontIndex];
		}
		return 0;
	}

	private static void paramGraphicsDraw(Graphics g, int x, int y, int fontIndex, int index)
	{
		// Offset modulo imageColumns gives the x and the quotient times charHeight the y; with 100
		// columns and height 12, offset 230 reads from x 30, y 24. Anchor 20 is TOP | LEFT.
		g.drawRegion(images[fontIndex], charOffsets[fontIndex][index] % imageColumns[fontIndex], 0 + charOffsets[fontIndex][index] / imageColumns[fontIndex] * charHeight[fontIndex], charWidths[fontIndex][index], charHeight[fontIndex], 0, x, y, 20);
	}

	private int drawPixelChar(Graphics g, char ch, int x, int y, int fontIndex)
	{
		if (isSpaceChar(ch))
			return spaceWidth[fontIndex];
		int index;
		if ((index = charTable[fontIndex].indexOf(ch)) >= 0)
		{
			int entry = index * 2;
			// Two bytes per character give a start offset, the low byte holding seven bits; the
			// byte at start is the rectangle count and rectangles begin two bytes later.
			int start = (pixelData[fontIndex][entry] << 7) + pixelData[fontIndex][(entry + 1)];
			// each rectangle is two bytes: x/width and y/height packed as nibbles
			for (int rect = 0; rect < pixelData[fontIndex][start]; rect++)
			{
				int pos = start + 2 + rect * 2;
				int rectWidth = pixelData[fontIndex][pos] & 0xF;
				int rectHeight = pixelData[fontIndex][(pos + 1)] & 0xF;
				// Bytes 0x23 and 0x41 fill a 3 by 1 rectangle at x + 2, y + 4 in the current
				// colour.
				g.fillRect((pixelData[fontIndex][pos] >> 4 & 0xF) + x, (pixelData[fontIndex][(pos + 1)] >> 4 & 0xF) + y, rectWidth, rectHeight);
			}
			return charWidths[fontIndex][index] + spacing[fontIndex];
		}
		return 0;
	}

	public final int measureWidth(String text, int fontIndex)
	{
		int total = 0;
		try
		{
			for (int k = 0; k < text.length(); k++)
			{
				char c;
				if (isSpaceChar(c = text.charAt(k)))
				{
					total += spaceWidth[fontIndex];
					continue;
				}
				int index = charTable[fontIndex].indexOf(c);
				if (index < 0)
					continue;
				total += charWidths[fontIndex][index] + spacing[fontIndex];
			}
			// Drops the last character's spacing: "ab" with widths 5 and 4 and spacing 1 gives 6 +
			// 5 - 1 = 10; empty text gives minus the spacing.
			total -= spacing[fontIndex];
		} catch (Exception e) { }
		return total;
	}

	public static int getSpacing(int fontIndex)
	{
		return spacing[fontIndex];
	}

	private static boolean isSpaceChar(char ch)
	{
		// 160 is the non-breaking space U+00A0.
		return (ch == ' ') || (ch == 160);
	}

	private byte[] readResource(String path)
	{
		byte[] result = null;
		byte[] buffer = new byte[256];
		try
		{
			InputStream in = getClass().getResourceAsStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int read;
			// Reads 256-byte chunks until read returns zero or less; any exception makes the
			// method return null.
			while ((read = in.read(buffer)) > 0)
			{
				out.write(buffer, 0, read);
			}
			in.close();
			return out.toByteArray();
		} catch (Exception e) { }
		return result;
	}
}
