/*
 * Checks three GraphicsUtil services: wrapping text into a WrappedTextPanel and into a one-line
 * preview, percent-encoding text to be sent and refusing tabs and newlines, and the record store
 * of unread message titles.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URLDecoder;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class GraphicsUtilTest {
    @BeforeAll
    static void boot() {
        MicroEmu.init();
    }

    @Test
    void wrappedLinesFitTheWidthAndKeepEveryCharacter() {
        Font font = Theme.smallFont;
        String text = "挑战我吧 if you dare, 一局定胜负!\n再来";
        // Only the first run of characters fits this width, so the mixed Chinese and Latin text
        // must break into several lines.
        int width = font.stringWidth("挑战我吧 if");
        WrappedTextPanel panel = WrappedTextPanel.createWrapped(text, width, font);
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < panel.items.size(); i++) {
            Item line = (Item) panel.items.elementAt(i);
            assertTrue(line.width <= width, line.text);
            joined.append(line.text);
        }
        // The joined lines equal the text without its newline, so wrapping drops only the newline;
        // the newline also starts the last line, 再来.
        assertEquals(text.replace("\n", ""), joined.toString());
        assertEquals("再来", ((Item) panel.items.lastElement()).text);
        String preview = GraphicsUtil.createWrappedText(text, width, font);
        assertTrue(preview.endsWith("...") && font.stringWidth(preview) <= width, preview);
    }

    @Test
    void sentTextIsPercentEncodedUtf8AndFieldSeparatorsAreRefused() throws Exception {
        String text = "a b&=中%~";
        String encoded = GraphicsUtil.encodeText(text);
        // Space, &, = and % are escaped, 中 becomes its three UTF-8 bytes E4 B8 AD, and ~ stays as
        // it is.
        assertEquals("a%20b%26%3D%E4%B8%AD%25~", encoded);
        assertEquals(text, URLDecoder.decode(encoded, "UTF-8"));
        assertFalse(GraphicsUtil.containsSpecialChars(text));
        assertTrue(GraphicsUtil.containsSpecialChars("a\tb"));
        assertTrue(GraphicsUtil.containsSpecialChars("a\nb"));
    }

    @Test
    void theUnreadStoreKeepsEachTitleOnceUntilItIsDeleted() {
        MicroEmu.clearRecordStores();
        GraphicsUtil.writeMessage("m1");
        GraphicsUtil.writeMessage("m2");
        // Writing m1 a second time adds no entry. The map's values are the record ids that
        // deleteMessage takes.
        GraphicsUtil.writeMessage("m1");
        Hashtable map = GraphicsUtil.loadMessageMap();
        assertEquals(2, map.size());
        GraphicsUtil.deleteMessage(((Integer) map.get("m1")).intValue());
        map = GraphicsUtil.loadMessageMap();
        assertEquals(1, map.size());
        assertTrue(map.containsKey("m2"));
    }
}
