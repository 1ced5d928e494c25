package unnamed;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

/**
 * The main game canvas. It draws text in three kinds of font and keeps the persistent game data in
 * record 1 of the store "SSF2".
 */
public final class GameScreen extends GameCanvas implements Runnable, Controllable2, Drawable, Renderable {

    private static String version = "v1.0.0";

    private static int sharedCount;

    private static int sharedIndex;

    private static Font nativeFont;

    /**
     * Font.getFont(64, 0, 8) is the proportional, plain, small device font, and its width for one
     * wide character serves as font 3's cell width. This line must stay above fontCharWidths,
     * because static fields initialise in text order and the array would otherwise copy 0.
     */
    private static byte nativeCharWidth = (byte) (nativeFont = Font.getFont(64, 0, 8)).charWidth('\u597d');

    /**
     * Indexed by font id; entry 3 belongs to the device font.
     */
    private static byte[] fontCharWidths = {3, 9, 6, nativeCharWidth};

    private static byte[] fontCharHeights = {5, 8, 7, nativeCharHeight};

    private static byte[] fontLineHeights = {5, 8, 7, nativeCharHeight};

    // 0 = vector glyphs from fontData, 1 = bitmap strip, 3 = device font
    private static byte[] fontTypes;

    private static short[] fontDataOffsets;

    SSF2 midlet;

    private Graphics graphics;

    private int progressValue;

    private boolean[] extraFlags = new boolean[3];

    private byte defaultFont;

    private int screenWidth;

    private int screenHeight;

    private int timerLimit;

    EntryTable[] entryTables;

    private RecordStore recordStore;

    private byte[] saveData;

    private boolean[] stageFlags;

    private boolean[] requiredStages;

    private GameState2 primaryState = new GameState2(this);

    private GameState2 secondaryState = new GameState2(this);

    private int timer;

    private boolean useDefaults;

    private int[] highScores = new int[5];

    private char[][] highScoreNames = new char[5][4];

    private int lastScore;

    private int[] glyphRect = new int[4];

    private byte[] fontData;

    private int stateIndex = 0;

    protected String message;

    private static boolean persistServerValue;

    /**
     * Draws one vector glyph as filled rectangles and returns the pen advance. It returns 0 for
     * control characters and for characters with no glyph. Flag 1 mirrors the glyph horizontally,
     * flag 2 mirrors it vertically, and flag 4 uses the glyph's own advance and left shift instead
     * of the cell width.
     */
    private int drawGlyphAdvance(char ch, int x, int y, short font, int flags) {
        if (ch < ' ') {
            return 0;
        }
        char index = (char) (ch - 32);
        int offset = fontDataOffsets[font] + index * 2;
        // An empty table entry above index 64 falls back 64 bytes, which is 32 characters, so a
        // lowercase letter reuses the uppercase glyph. 'a' has index 65 and reads the entry for
        // index 33, which is 'A'.
        if (fontData[offset] == 0 && index > '@') {
            offset -= 64;
        }
        if (fontData[offset] == 0) {
            return 0;
        }
        // The two table bytes give a 7-bit high part and a low part of an offset from the font's
        // start. Each byte is added as a signed value, so both must stay within 0..127.
        int glyph = fontDataOffsets[font] + (fontData[offset] << 7) + fontData[offset + 1];
        int shift;
        int advance;
        if ((flags & 0x4) != 0) {
            shift = (fontData[glyph + 1] >> 4) & 0xF;
            advance = fontData[glyph + 1] & 0xF;
        } else {
            shift = 0;
            advance = fontCharWidths[font];
        }
        // A glyph record holds the rectangle count, then the shift and advance nibbles, then two
        // bytes per rectangle: x offset with width, then y offset with height, each packed high
        // nibble then low nibble.
        for (int rectIndex = 0; rectIndex < fontData[glyph]; rectIndex++) {
            int rect = glyph + 2 + (rectIndex * 2);
            glyphRect[2] = fontData[rect] & 0xF;
            glyphRect[3] = fontData[rect + 1] & 0xF;

            if ((flags & 0x1) != 0) {
                glyphRect[0] = fontCharWidths[font] - ((fontData[rect] >> 4) & 0xF) - glyphRect[2] + x;
            } else {
                glyphRect[0] = ((fontData[rect] >> 4) & 0xF) + x;
            }
            if ((flags & 0x2) != 0) {
                glyphRect[1] = fontCharHeights[font] - ((fontData[rect + 1] >> 4) & 0xF) - glyphRect[3] + y;
            } else {
                glyphRect[1] = ((fontData[rect + 1] >> 4) & 0xF) + y;
            }
            glyphRect[0] -= shift;
            drawBlock(glyphRect[0], glyphRect[1], glyphRect[2], glyphRect[3]);
        }
        // The space glyph always advances by the full cell width, even when flag 4 asks for
        // proportional spacing.
        if (index == '\0') {
            advance = fontCharWidths[font];
        }
        return advance;
    }

    private void drawGlyph(char ch, int x, int y, short font) {
        // map accented Latin-1 letters onto the glyph sheet
        if (ch >= '\u0080') {
            if (ch == '\u00a1') {
                ch = '`';
            } else if (ch == '\u00b0') {
                ch = '{';
            } else if (ch >= '\u00bf' && ch <= '\u00c4') {
                ch -= 94;
            } else if (ch >= '\u00c7' && ch <= '\u00cf') {
                ch -= 96;
            } else if (ch >= '\u00d1' && ch <= '\u00d6') {
                ch -= 97;
            } else if (ch >= '\u00d9' && ch <= '\u00dc') {
                ch -= 99;
            } else if (ch == '\u00df') {
                ch = 'z';
            }
        } else if (ch >= 'a') {
            ch -= 32;
        }
        char index = (char) (ch - 32);
        // The sheet has 8 cells per row, counted from the space character. 'A' has index 33, so it
        // sits in row 4, column 1.
        int row = index / 8;
        int column = index - (row << 3);
        if (fontTypes[font] == 3) {
            int srcX = column * fontCharWidths[1];
            int srcY = row * fontCharHeights[1];
            drawImageRegion(0, x, y + (fontCharHeights[1] >> 1), fontCharWidths[1], fontCharHeights[1], srcX, srcY, 0);
            return;
        }
        int srcX = column * fontCharWidths[font];
        int srcY = row * fontCharHeights[font];
        drawImageRegion(fontDataOffsets[font], x, y, fontCharWidths[font], fontCharHeights[font], srcX, srcY, 0);
    }

    private void drawScrollingText(String text, int x, int y, int width, short font, int scroll, int gap, int reserved1, int reserved2) {
        int textWidth;
        // Text narrower than width is centred on x with flag 32. Wider text starts at x and runs
        // as a marquee when scroll is positive.
        if ((textWidth = measureString(text, defaultFont, 16)) >= width) {
            if (scroll > 0) {
                int period = textWidth + gap;
                // Two copies one period apart keep the strip filled as it wraps. For example,
                // width 100, gap 20 and scroll 130 draw copies at x - 10 and x + 110.
                for (int copy = 0; copy < 2; copy++) {
                    drawTrimmedStringSimple(text, x - scroll % period + copy * period, y, font, 16);
                }
                return;
            }
            drawTrimmedStringSimple(text, x, y, font, 16);
            return;
        }
        drawTrimmedStringSimple(text, x, y, font, 32);
    }

    /**
     * Draws length characters from offset and returns the x after the last one. Flag 0x20 centres
     * the run on x, flag 0x40 ends it at x, and flag 0x4 switches vector fonts to proportional
     * advance. Any exception is printed and the x reached so far is returned.
     */
    private int drawCharsAligned(char[] chars, int offset, int length, int x, int y, short font, int flags) {
        try {
            int glyphFlags = 0;
            if ((flags & 0x4) != 0) {
                glyphFlags = 4;
            }

            int index = offset;
            if ((flags & 0x20) != 0) {
                if (fontTypes[font] == 0) {
                    x -= measureText(chars, length, font, flags) / 2;
                } else if (fontTypes[font] == 1) {
                    // Fixed-width fonts start half the run width, less one, left of x. For
                    // example, 5 characters of width 9 start 21 pixels left of x.
                    x -= (length * fontCharWidths[font]) / 2 - 1;
                } else if (fontTypes[font] == 3) {
                    x -= (length * fontCharWidths[font]) / 2 - 1;
                }
            }
            if ((flags & 0x40) != 0) {
                if (fontTypes[font] == 0) {
                    x -= measureText(chars, length, font, flags);
                } else if (fontTypes[font] == 1) {
                    x -= length * fontCharWidths[font] - 1;
                } else if (fontTypes[font] == 3) {
                    x -= length * fontCharWidths[font] - 1;
                }
            }
            if (fontTypes[font] == 3) {
                graphics.setFont(nativeFont);
                // 65280 is 0x00FF00, pure green, in setColor's 0xRRGGBB form.
                graphics.setColor(65280);
            }
            while (length > 0) {
                if (fontTypes[font] == 0) {
                    // Vector glyphs get one pixel of spacing beyond their advance.
                    x += drawGlyphAdvance(chars[index], x, y, font, glyphFlags) + 1;
                } else if (fontTypes[font] == 1) {
                    drawGlyph(chars[index], x, y, font);
                    x += fontCharWidths[font];
                } else if (fontTypes[font] == 3) {
                    graphics.drawChar(chars[index], x, y, 0);
                    x += fontCharWidths[font];
                }
                index++;
                length--;
            }
            return x;
        } catch (Exception e) {
            System.out.println(new StringBuffer("drawStringLen1: ").append(e).toString());
            return x;
        }
    }

    private int drawTrimmedString(String text, int x, int y, short font, int flags, int color) {
        // trim removes characters up to ' ' from both ends before the NUL scan.
        return drawCharsNullTerm(text.trim().toCharArray(), x, y, font, flags, color);
    }

    private int drawCharsNullTerm(char[] chars, int x, int y, short font, int flags, int color) {
        int length = chars.length;
        // Setting length ends the loop on the next check, so the text stops at the first NUL. For
        // example, {'A','B',0,'C'} draws two characters.
        for (int pos = 0; pos < length; pos++) {
            if (chars[pos] == 0) {
                length = pos;
            }
        }
        return drawCharsColored(chars, 0, length, x, y, font, flags, color);
    }

    /**
     * Follows the same alignment rules as drawCharsAligned, but device-font characters are drawn
     * in color only at the four one-pixel neighbours.
     */
    private int drawCharsColored(char[] chars, int offset, int length, int x, int y, short font, int flags, int color) {
        try {
            int glyphFlags = 0;
            if ((flags & 0x4) != 0) {
                glyphFlags = 4;
            }
            if ((flags & 0x20) != 0) {
                if (fontTypes[font] == 0) {
                    x -= measureText(chars, length, font, flags) / 2;
                } else if (fontTypes[font] == 1) {
                    x -= (length * fontCharWidths[font]) / 2 - 1;
                } else if (fontTypes[font] == 3) {
                    x -= (length * fontCharWidths[font]) / 2 - 1;
                }
            }
            if ((flags & 0x40) != 0) {
                if (fontTypes[font] == 0) {
                    x -= measureText(chars, length, font, flags);
                } else if (fontTypes[font] == 1) {
                    x -= length * fontCharWidths[font] - 1;
                } else if (fontTypes[font] == 3) {
                    x -= length * fontCharWidths[font] - 1;
                }
            }
            int index = 0;
            if (fontTypes[font] == 3) {
                graphics.setFont(nativeFont);
                graphics.setColor(color);
            }
            while (length > 0) {
                if (fontTypes[font] == 0) {
                    x += drawGlyphAdvance(chars[index], x, y, font, glyphFlags) + 1;
                } else if (fontTypes[font] == 1) {
                    drawGlyph(chars[index], x, y, font);
                    x += fontCharWidths[font];
                } else if (fontTypes[font] == 3) {
                    // draws the outline around a character
                    graphics.drawChar(chars[index], x, y - 1, 0);
                    graphics.drawChar(chars[index], x, y + 1, 0);
                    graphics.drawChar(chars[index], x - 1, y, 0);
                    graphics.drawChar(chars[index], x + 1, y, 0);
                    x += fontCharWidths[font];
                }
                index++;
                length--;
            }
            return x;
        } catch (Exception e) {
            System.out.println(new StringBuffer("drawStringLen1: ").append(e).toString());
            return x;
        }
    }

    private int drawCharsTerm(char[] chars, int x, int y, short font, int flags) {
        int length = chars.length;
        for (int pos = 0; pos < length; pos++) {
            if (chars[pos] == 0) {
                length = pos;
            }
        }
        return drawCharsAligned(chars, 0, length, x, y, font, flags);
    }

    private int drawTrimmedStringSimple(String text, int x, int y, short font, int flags) {
        return drawCharsTerm(text.trim().toCharArray(), x, y, font, flags);
    }

    private int drawStringAt(String text, int x, int y, int unused, int top, int right, int bottom, short font, int flags) {
        char[] chars = new char[text.length()];
        text.getChars(0, text.length(), chars, 0);
        return drawWrappedChars(chars, 0, x, y, top, right, bottom, font, flags);
    }

    /**
     * Word-wraps chars into lines that end before right and returns the height used. Space and '~'
     * are break points, '~' also forces a new line, and '\0' or the array end finishes the text.
     * Flag 8 only measures. Flag 2 stops once a line would start past the visible area. Flag 0x20
     * checks only half the width against right, because the line is centred.
     */
    private int drawWrappedChars(char[] chars, int start, int x, int y, int top, int right, int bottom, short font, int flags) {
        int lineY = 0;
        try {
            // The visible height is rounded down to whole lines. For example, 50 pixels with line
            // height 8, which is 9 with spacing, give 5 lines, or 45 pixels.
            int visibleHeight = (bottom - top) / (fontLineHeights[font] + 1) * (fontLineHeights[font] + 1);
            int limitY = visibleHeight + top;
            lineY = y;
            int lineLength = 0;
            int end = chars.length;
            int pos = 0;
            while (true) {
                char ch = start + pos < end ? chars[start + pos] : '\0';
                boolean pastRight = (start + pos) * nativeCharWidth >= right;
                nextChar: {
                    if (ch == ' ' || ch == '~' || ch == '\0' || pastRight) {
                        int wordEnd = pos;
                        boolean overflow;
                        if ((flags & 0x20) != 0) {
                            overflow = x + (measureText(chars, wordEnd, font, flags) >> 1) >= right;
                        } else {
                            overflow = x + measureText(chars, wordEnd, font, flags) >= right;
                        }
                        if (overflow || ch == '\0' || ch == '~') {
                            // A single word wider than the line is drawn whole rather than split.
                            // Before '~' or the end, the line takes everything up to the break.
                            if (lineLength == 0 || (ch == '\0' || ch == '~') && !overflow) {
                                lineLength = wordEnd;
                            }
                            finish: {
                                // Lines above top, or at or below limitY, are skipped but still
                                // advance lineY, so passing a y above top scrolls the text.
                                if (lineY < limitY && lineY + fontCharHeights[font] >= top && wordEnd != 0 && (flags & 8) == 0) {
                                    drawCharsAligned(chars, start, lineLength, x, lineY, font, flags);
                                } else if (lineY >= limitY && (flags & 2) != 0) {
                                    break finish;
                                }
                                int remaining;
                                // A break caused by pastRight has no separator to skip. After a
                                // space or '~', the extra 1 steps over it. pos shifts along with
                                // start, so it stays relative to the new line.
                                if (ch != ' ' && ch != '~' && ch != '\0') {
                                    lineY += fontCharHeights[font] + 1;
                                    start += lineLength;
                                    remaining = wordEnd - lineLength;
                                    pos -= lineLength;
                                    lineLength = remaining;
                                } else {
                                    lineY += fontCharHeights[font] + 1;
                                    start += lineLength + 1;
                                    remaining = wordEnd - (lineLength + 1);
                                    pos -= lineLength + 1;
                                    lineLength = remaining;
                                }
                                if ((ch == '~' || ch == '\0') && remaining > 0) {
                                    if (lineY < limitY && lineY + fontCharHeights[font] >= top && (flags & 8) == 0) {
                                        drawCharsAligned(chars, start, remaining, x, lineY, font, flags);
                                    }
                                    start += remaining + 1;
                                    pos -= remaining + 1;
                                    lineLength = 0;
                                    lineY += fontCharHeights[font] + 1;
                                }
                                if (ch != '\0') {
                                    break nextChar;
                                }
                            }
                            if ((flags & 8) == 0) {
                                // After drawing, the clip is left covering the whole screen.
                                setClipRect(0, 0, screenWidth, screenHeight);
                            }
                            break;
                        }
                        lineLength = wordEnd;
                    }
                }
                pos++;
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer("drawclippedText: ").append(e).toString());
        }
        // On an exception, the height reached so far is returned.
        return lineY - y;
    }

    /**
     * On failure, recordStore keeps its previous value.
     */
    private boolean openStoreCreate(String name) {
        try {
            recordStore = RecordStore.openRecordStore(name, true);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    private boolean openStoreExisting(String name) {
        try {
            recordStore = RecordStore.openRecordStore(name, false);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    private boolean closeStore() {
        try {
            recordStore.closeRecordStore();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Always writes exactly 73 bytes as record 1, whatever length says. A new store gets the
     * record from addRecord, which gives ID 1 in an empty store; an existing store has record 1
     * overwritten. The store is closed on every path.
     */
    private boolean saveRecord(String name, byte[] data, int length) {
        try {
            if (!openStoreExisting(name)) {
                openStoreCreate(name);
                recordStore.addRecord(data, 0, 73);
            } else {
                recordStore.setRecord(1, data, 0, 73);
            }
        } catch (Exception e) {
            closeStore();
            return false;
        }
        closeStore();
        return true;
    }

    /**
     * Reads record 1 into data and returns true only for a 73-byte record. A record longer than
     * data throws and returns false. A shorter record is copied before it is rejected, so data may
     * be partly overwritten when false comes back.
     */
    private boolean loadRecord(String name, byte[] data, int length) {
        if (!openStoreExisting(name)) {
            return false;
        }
        byte[] record = null;

        try {
            record = recordStore.getRecord(1);
            System.arraycopy(record, 0, data, 0, record.length);
        } catch (Exception e) {
            closeStore();
            return false;
        }
        closeStore();

        if (record == null) {
            return false;
        }
        if (record.length != 73) {
            return false;
        }
        return true;
    }

    private void refreshCursor() {
        playSound(1 + secondaryState.direction, 1);
    }

    /**
     * Layout of the 73-byte record, with integers big-endian: bytes 0-5 stage flags, 6-9
     * lastScore, 10-29 the five high scores, 30-44 three characters per name, 45 and 50-51 entry
     * values, 46-49 progressValue, 52 zero, 53 useDefaults, 54-55 directions, 56-58 extra flags,
     * and 59-72 the server value. It returns false while saveData is null.
     */
    private boolean saveState() {
        if (saveData == null) {
            return false;
        }

        saveData[0] = (byte) (stageFlags[0] ? 1 : 0);
        saveData[1] = (byte) (stageFlags[1] ? 1 : 0);
        saveData[2] = (byte) (stageFlags[2] ? 1 : 0);
        saveData[3] = (byte) (stageFlags[3] ? 1 : 0);
        saveData[4] = (byte) (stageFlags[4] ? 1 : 0);
        saveData[5] = (byte) (stageFlags[5] ? 1 : 0);

        saveData[6] = (byte) (lastScore >>> 24);
        saveData[7] = (byte) (lastScore >> 16);
        saveData[8] = (byte) (lastScore >> 8);
        saveData[9] = (byte) (lastScore >> 0);

        saveData[10] = (byte) (highScores[0] >>> 24);
        saveData[11] = (byte) (highScores[0] >> 16);
        saveData[12] = (byte) (highScores[0] >> 8);
        saveData[13] = (byte) (highScores[0] >> 0);
        saveData[14] = (byte) (highScores[1] >>> 24);
        saveData[15] = (byte) (highScores[1] >> 16);
        saveData[16] = (byte) (highScores[1] >> 8);
        saveData[17] = (byte) (highScores[1] >> 0);
        saveData[18] = (byte) (highScores[2] >>> 24);
        saveData[19] = (byte) (highScores[2] >> 16);
        saveData[20] = (byte) (highScores[2] >> 8);
        saveData[21] = (byte) (highScores[2] >> 0);
        saveData[22] = (byte) (highScores[3] >>> 24);
        saveData[23] = (byte) (highScores[3] >> 16);
        saveData[24] = (byte) (highScores[3] >> 8);
        saveData[25] = (byte) (highScores[3] >> 0);
        saveData[26] = (byte) (highScores[4] >>> 24);
        saveData[27] = (byte) (highScores[4] >> 16);
        saveData[28] = (byte) (highScores[4] >> 8);
        saveData[29] = (byte) (highScores[4] >> 0);

        // Only the low byte of the first three name characters is kept. The fourth slot is a
        // terminator, which is restored on load.
        saveData[30] = (byte) highScoreNames[0][0];
        saveData[31] = (byte) highScoreNames[0][1];
        saveData[32] = (byte) highScoreNames[0][2];
        saveData[33] = (byte) highScoreNames[1][0];
        saveData[34] = (byte) highScoreNames[1][1];
        saveData[35] = (byte) highScoreNames[1][2];
        saveData[36] = (byte) highScoreNames[2][0];
        saveData[37] = (byte) highScoreNames[2][1];
        saveData[38] = (byte) highScoreNames[2][2];
        saveData[39] = (byte) highScoreNames[3][0];
        saveData[40] = (byte) highScoreNames[3][1];
        saveData[41] = (byte) highScoreNames[3][2];
        saveData[42] = (byte) highScoreNames[4][0];
        saveData[43] = (byte) highScoreNames[4][1];
        saveData[44] = (byte) highScoreNames[4][2];

        saveData[45] = entryTables[2].entries[0].value;
        saveData[46] = (byte) (progressValue >>> 24);
        saveData[47] = (byte) (progressValue >> 16);
        saveData[48] = (byte) (progressValue >> 8);
        saveData[49] = (byte) (progressValue >> 0);
        saveData[50] = entryTables[2].entries[1].value;
        saveData[51] = entryTables[2].entries[2].value;
        saveData[52] = 0;

        if (useDefaults) {
            saveData[53] = 1;
        } else {
            saveData[53] = 0;
        }

        saveData[54] = primaryState.direction;
        saveData[55] = secondaryState.direction;

        if (extraFlags[0]) {
            saveData[56] = 1;
        } else {
            saveData[56] = 0;
        }

        if (extraFlags[1]) {
            saveData[57] = 1;
        } else {
            saveData[57] = 0;
        }

        if (extraFlags[2]) {
            saveData[58] = 1;
        } else {
            saveData[58] = 0;
        }

        String padded;
        int pos;
        if (persistServerValue) {
            // left-padded to 14 characters in bytes 59..72
            for (padded = new StringBuffer().append(ServerStatusChecker.storedValue).toString(); padded.length() < 14;) {
                padded = new StringBuffer(" ").append(padded).toString();
            }
            // Only the first 14 characters are written, so a longer value loses its trailing
            // characters. When persistServerValue is false, bytes 59..72 keep whatever saveData
            // already held.
            for (pos = 0; pos < 14; pos++) {
                saveData[pos + 59] = (byte) padded.charAt(pos);
            }
        }
        return saveRecord("SSF2", saveData, 73);
    }

    /**
     * A missing or malformed record is replaced by a fresh one built from the current fields, and
     * the result of that save is returned. A good record always returns true.
     */
    private boolean loadState() {
        if (!loadRecord("SSF2", saveData, 73)) {
            entryTables[2].entries[0].value = useDefaults ? (byte) 2 : saveData[45];
            entryTables[2].entries[1].value = useDefaults ? (byte) 0 : saveData[50];

            if (useDefaults) {
                saveData[45] = 2;
                saveData[50] = 0;
            }
            entryTables[2].entries[2].value = 0;
            return saveState();
        } else {
            stageFlags[0] = saveData[0] == 1;
            stageFlags[1] = saveData[1] == 1;
            stageFlags[2] = saveData[2] == 1;
            stageFlags[3] = saveData[3] == 1;
            stageFlags[4] = saveData[4] == 1;
            stageFlags[5] = saveData[5] == 1;

            // Each byte is masked after shifting because Java bytes are signed. Without the masks,
            // a byte of 0x80 would set every higher bit. For example, bytes 00 00 C3 50 give
            // 50000.
            lastScore = ((saveData[6] << 24) & 0xFF000000)
                | ((saveData[7] << 16) & 0x00FF0000)
                | ((saveData[8] << 8) & 0x0000FF00)
                | ((saveData[9] << 0) & 0x000000FF);

            highScores[0] = ((saveData[10] << 24) & 0xFF000000)
                | ((saveData[11] << 16) & 0x00FF0000)
                | ((saveData[12] << 8) & 0x0000FF00)
                | ((saveData[13] << 0) & 0x000000FF);
            highScores[1] = ((saveData[14] << 24) & 0xFF000000)
                | ((saveData[15] << 16) & 0x00FF0000)
                | ((saveData[16] << 8) & 0x0000FF00)
                | ((saveData[17] << 0) & 0x000000FF);
            highScores[2] = ((saveData[18] << 24) & 0xFF000000)
                | ((saveData[19] << 16) & 0x00FF0000)
                | ((saveData[20] << 8) & 0x0000FF00)
                | ((saveData[21] << 0) & 0x000000FF);
            highScores[3] = ((saveData[22] << 24) & 0xFF000000)
                | ((saveData[23] << 16) & 0x00FF0000)
                | ((saveData[24] << 8) & 0x0000FF00)
                | ((saveData[25] << 0) & 0x000000FF);
            highScores[4] = ((saveData[26] << 24) & 0xFF000000)
                | ((saveData[27] << 16) & 0x00FF0000)
                | ((saveData[28] << 8) & 0x0000FF00)
                | ((saveData[29] << 0) & 0x000000FF);

            highScoreNames[0][0] = (char) saveData[30];
            highScoreNames[0][1] = (char) saveData[31];
            highScoreNames[0][2] = (char) saveData[32];
            highScoreNames[1][0] = (char) saveData[33];
            highScoreNames[1][1] = (char) saveData[34];
            highScoreNames[1][2] = (char) saveData[35];
            highScoreNames[2][0] = (char) saveData[36];
            highScoreNames[2][1] = (char) saveData[37];
            highScoreNames[2][2] = (char) saveData[38];
            highScoreNames[3][0] = (char) saveData[39];
            highScoreNames[3][1] = (char) saveData[40];
            highScoreNames[3][2] = (char) saveData[41];
            highScoreNames[4][0] = (char) saveData[42];
            highScoreNames[4][1] = (char) saveData[43];
            highScoreNames[4][2] = (char) saveData[44];

            // The fourth slot is set to 0 so that NUL-terminated drawing stops after three
            // characters.
            highScoreNames[0][3] = 0;
            highScoreNames[1][3] = 0;
            highScoreNames[2][3] = 0;
            highScoreNames[3][3] = 0;
            highScoreNames[4][3] = 0;

            entryTables[2].entries[0].value = saveData[45];
            progressValue = ((saveData[46] << 24) & 0xFF000000)
                | ((saveData[47] << 16) & 0x00FF0000)
                | ((saveData[48] << 8) & 0x0000FF00)
                | ((saveData[49] << 0) & 0x000000FF);
            entryTables[2].entries[1].value = saveData[50];
            useDefaults = saveData[53] == 1;

            primaryState.direction = saveData[54];
            secondaryState.direction = saveData[55];

            if (saveData[56] == 1) {
                extraFlags[0] = true;
            } else {
                extraFlags[0] = false;
            }

            if (saveData[57] == 1) {
                extraFlags[1] = true;
            } else {
                extraFlags[1] = false;
            }

            if (saveData[58] == 1) {
                extraFlags[2] = true;
            } else {
                extraFlags[2] = false;
            }

            int pos;
            String text;
            if (persistServerValue) {
                text = "";
                for (pos = 0; pos < 14; pos++) {
                    text = new StringBuffer(String.valueOf(text)).append((char) saveData[pos + 59]).toString();
                }
                String trimmed = text.trim();
                // A value that does not parse as a long becomes 0, including padding that trims to
                // an empty string.
                try {
                    ServerStatusChecker.storedValue = Long.parseLong(trimmed);
                } catch (NumberFormatException ex) {
                    ServerStatusChecker.storedValue = 0L;
                }
            }
        }
        return true;
    }

    private void resetFlags() {
        for (int index = 0; index < 3; index++) {
            extraFlags[index] = false;
        }
        for (int index = 0; index < 6; index++) {
            stageFlags[index] = false;
        }
        lastScore = 0;
    }

    /**
     * Restores the default table from 50000 down to 10000 and clears stage flags, extra flags and
     * lastScore. It also sets useDefaults, so a later failed load writes entry values 2 and 0.
     */
    private void resetGame() {
        resetFlags();

        highScores[0] = 50000;
        highScores[1] = 40000;
        highScores[2] = 30000;
        highScores[3] = 20000;
        highScores[4] = 10000;
        copyString(highScoreNames[0], "SFA");
        copyString(highScoreNames[1], "CAP");
        copyString(highScoreNames[2], "COM");
        copyString(highScoreNames[3], "MOB");
        copyString(highScoreNames[4], "ILE");

        useDefaults = true;
        primaryState.direction = 0;
        secondaryState.direction = 0;
    }

    /**
     * && binds before ||, so any nonzero lastScore returns false at once. Otherwise the result is
     * false only if a required stage is already set in stageFlags.
     */
    private boolean canSubmit() {
        for (int index = 0; index < 6; index++) {
            if (requiredStages[index]
                    && stageFlags[index] || lastScore != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * The timer always ends as a multiple of 20 counting down from timerLimit. For example,
     * timerLimit 99 and timer 45 give elapsed 2 and timer 1940.
     */
    private void updateTimer() {
        int elapsed = timer / 20;
        timer = (timerLimit - elapsed) * 20;
    }
}
