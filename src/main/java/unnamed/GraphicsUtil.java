package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import engine.base.GameCanvas2;

/**
 * Drawing, image, text and storage helpers shared by the community screens.
 */
public final class GraphicsUtil {
	private static Vector clips = new Vector();
	/** Record store of the ids of the messages not opened yet, one title a record. */
	private static final String UNREAD_STORE = "unread";

	public static void saveClip(Graphics g) {
		clips.addElement(new int[] {g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()});
	}

	public static void restoreClip(Graphics g) {
		int[] c = (int[])clips.lastElement();
		clips.removeElementAt(clips.size() - 1);
		g.setClip(c[0], c[1], c[2], c[3]);
	}

	/**
	 * Whether a row from top to top + height shows in a view of viewHeight scrolled by offset.
	 */
	public static boolean isVisible(int offset, int viewHeight, int top, int height) {
		return top + height > offset && top < offset + viewHeight;
	}

	public static boolean isInRange(int value, int max) {
		return value >= 0 && value <= max;
	}

	public static void drawCenteredString(Graphics g, String s, int centreX, int centreY) {
		g.drawString(s, centreX, centreY - (g.getFont().getHeight() >> 1), Graphics.HCENTER | Graphics.TOP);
	}

	public static void drawFrame(Graphics g, int colour, int x, int y, int w, int h) {
		g.setColor(colour);
		g.drawRect(x, y, w - 1, h - 1);
	}

	/**
	 * Null when the image cannot be read.
	 */
	public static Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch(Exception e) {
			return null;
		}
	}

	/**
	 * A grey copy, for things that are locked.
	 */
	public static Image processImage(Image image) {
		if(image == null)
			return null;
		int[] p = pixels(image);
		for(int i = 0; i < p.length; i++) {
			int grey = ((p[i] >> 16 & 0xFF) + (p[i] >> 8 & 0xFF) + (p[i] & 0xFF)) / 3;
			p[i] = p[i] & 0xFF000000 | grey << 16 | grey << 8 | grey;
		}
		return Image.createRGBImage(p, image.getWidth(), image.getHeight(), true);
	}

	/**
	 * The image at path as a header icon, a sixth of the canvas width square.
	 */
	public static Image scaleIcon(String path) {
		Image image = loadImage(path);
		int side = GameCanvas2.screenWidth / 6;
		return image == null ? null : scaleImage(image, side, side);
	}

	public static Image scaleImage(Image image, int w, int h) {
		int[] p = pixels(image);
		int[] scaled = new int[w * h];
		for(int j = 0; j < h; j++)
			for(int i = 0; i < w; i++)
				scaled[j * w + i] = p[j * image.getHeight() / h * image.getWidth() + i * image.getWidth() / w];
		return Image.createRGBImage(scaled, w, h, true);
	}

	private static int[] pixels(Image image) {
		int[] p = new int[image.getWidth() * image.getHeight()];
		image.getRGB(p, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		return p;
	}

	/**
	 * Breaks text into lines no wider than width, at a line feed or before the character that
	 * would overflow; a line holds at least one character.
	 */
	public static String[] wrapText(String text, Font font, int width) {
		Vector lines = new Vector();
		int start = 0;
		int lineWidth = 0;
		for(int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if(c == '\n' || (lineWidth + font.charWidth(c) > width && i > start)) {
				lines.addElement(text.substring(start, i));
				start = c == '\n' ? i + 1 : i;
				lineWidth = 0;
			}
			if(c != '\n')
				lineWidth += font.charWidth(c);
		}
		lines.addElement(text.substring(start));
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/**
	 * Adds text to the panel as rows wrapped to width in the panel's font.
	 */
	public static void wrapText(WrappedTextPanel panel, String text, int width) {
		String[] lines = wrapText(text, panel.font, width);
		for(int i = 0; i < lines.length; i++)
			panel.addTextItem(lines[i]);
	}

	/**
	 * The first line of text, cut with "..." to fit width.
	 */
	public static String createWrappedText(String text, int width, Font font) {
		String line = wrapText(text, font, width)[0];
		if(line.length() == text.length())
			return line;
		while(line.length() > 0 && font.stringWidth(line + "...") > width)
			line = line.substring(0, line.length() - 1);
		return line + "...";
	}

	/**
	 * A time sent as milliseconds since 1970, as yyyy-MM-dd HH:mm.
	 */
	public static String formatTime(String millis) {
		Calendar c = Calendar.getInstance();
		c.setTime(new Date(Long.parseLong(millis.trim())));
		return c.get(Calendar.YEAR) + "-" + twoDigits(c.get(Calendar.MONTH) + 1) + "-" + twoDigits(c.get(Calendar.DAY_OF_MONTH))
				+ " " + twoDigits(c.get(Calendar.HOUR_OF_DAY)) + ":" + twoDigits(c.get(Calendar.MINUTE));
	}

	private static String twoDigits(int n) {
		return n < 10 ? "0" + n : String.valueOf(n);
	}

	/**
	 * Text as a URL query value: UTF-8, every byte but letters, digits and -_.~ as %XX.
	 */
	public static String encodeText(String text) {
		StringBuffer sb = new StringBuffer();
		byte[] bytes;
		try {
			bytes = text.getBytes("UTF-8");
		} catch(java.io.UnsupportedEncodingException e) {
			bytes = text.getBytes();
		}
		for(int i = 0; i < bytes.length; i++) {
			int b = bytes[i] & 0xFF;
			if(b >= 'a' && b <= 'z' || b >= 'A' && b <= 'Z' || b >= '0' && b <= '9' || "-_.~".indexOf(b) >= 0)
				sb.append((char)b);
			else
				sb.append('%').append("0123456789ABCDEF".charAt(b >> 4)).append("0123456789ABCDEF".charAt(b & 0xF));
		}
		return sb.toString();
	}

	/**
	 * True for the characters the server's answers use to separate fields and records: tab and
	 * line breaks.
	 */
	public static boolean containsSpecialChars(String text) {
		return text.indexOf('\t') >= 0 || text.indexOf('\n') >= 0 || text.indexOf('\r') >= 0;
	}

	/**
	 * The row an empty page shows instead of its list and pager.
	 */
	public static Item createEmptyItem(int width, byte margin) {
		HighlightButton row = new HighlightButton("暂无内容", Theme.smallFont);
		row.x = margin;
		row.width = width - margin - margin;
		return row;
	}

	/**
	 * Adds the pager row: 上一页, the page shown out of totalPages, and 下一页. The screens go back
	 * a page on 上一页 and forward on the other button.
	 */
	public static void layoutPaged(TextPanel list, int width, int totalPages, int page) {
		RankCell cell = new RankCell();
		cell.width = list.contentWidth;
		WrappedTextPanel buttons = new WrappedTextPanel();
		buttons.font = Theme.smallFont;
		buttons.clipEnabled = false;
		cell.attachDetail(buttons);
		buttons.selectableItems.addElement(buttons.addAlignedItem("上一页", 0x3F760A));
		Item pages = new Item(0, page + "/" + totalPages, buttons.font);
		buttons.addInline(pages);
		buttons.centerHorizontally(pages);
		buttons.selectableItems.addElement(buttons.addColoredItem("下一页"));
		buttons.autoScroll = false;
		buttons.selectIndex(0);
		cell.attachDetail(buttons);
		list.addItem(cell);
	}

	/**
	 * Title of each message not opened yet, mapped to its record id.
	 */
	public static Hashtable loadMessageMap() {
		Hashtable map = new Hashtable();
		try {
			RecordStore store = RecordStore.openRecordStore(UNREAD_STORE, true);
			RecordEnumeration e = store.enumerateRecords(null, null, false);
			while(e.hasNextElement()) {
				int id = e.nextRecordId();
				map.put(new String(store.getRecord(id), "UTF-8"), new Integer(id));
			}
			store.closeRecordStore();
		} catch(Exception e) {
			log(e.toString());
		}
		return map;
	}

	/**
	 * Stores a title once; storing it again does nothing.
	 */
	public static void writeMessage(String title) {
		if(loadMessageMap().containsKey(title))
			return;
		try {
			RecordStore store = RecordStore.openRecordStore(UNREAD_STORE, true);
			byte[] data = title.getBytes("UTF-8");
			store.addRecord(data, 0, data.length);
			store.closeRecordStore();
		} catch(Exception e) {
			log(e.toString());
		}
	}

	public static void deleteMessage(int id) {
		try {
			RecordStore store = RecordStore.openRecordStore(UNREAD_STORE, true);
			store.deleteRecord(id);
			store.closeRecordStore();
		} catch(Exception e) {
			log(e.toString());
		}
	}

	public static void openUrl(MIDlet midlet, String url) {
		try {
			midlet.platformRequest(url);
		} catch(Exception e) {
			log(e.toString());
		}
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch(InterruptedException e) {
		}
	}

	public static void log(String message) {
		System.out.println(message);
	}
}
