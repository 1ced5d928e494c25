/*
 * Checks TextPanel's key handling on its own, without a running game: moving the selection,
 * scrolling it into view, wrapping, and which keys reach the listener.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import engine.base.GameCanvas2;

class TextPanelTest {
    @BeforeAll
    static void boot() {
        MicroEmu.init();
    }

    /**
     * The action is set for a single update() and then cleared, so later updates see no key.
     */
    static void press(TextPanel list, int action) {
        GameCanvas2.pressAction = action;
        list.update();
        GameCanvas2.pressAction = 0;
    }

    /** Five 20 px rows in a 30 px view; the last FIRE is recorded. */
    static TextPanel list(final StringBuffer fired) {
        TextPanel list = new TextPanel();
        list.setBounds(0, 0, 105, 30);
        for (int i = 0; i < 5; i++) {
            Item row = new Item(0, "row" + i, Theme.smallFont);
            row.height = 20;
            list.addItem(row);
        }
        list.rewindable = true;
        list.listener = new ActionListener() {
            public void onAction(Object source, int id) {
                fired.append(id);
            }
        };
        list.selectIndex(0);
        return list;
    }

    @Test
    void downScrollsTheSelectionIntoViewWrapsAtTheEndAndUpAtTheTopLetsGo() {
        TextPanel list = list(new StringBuffer());
        // Scrolling keeps the selected row's bottom at the view's bottom: row 1 spans 20..40 in a
        // 30 px view, giving offset 10; row 4 gives 100 - 30 = 70.
        press(list, 6);
        assertEquals(1, list.selectedIndex);
        assertEquals(10, list.scrollOffset);
        press(list, 6);
        press(list, 6);
        press(list, 6);
        assertEquals(4, list.selectedIndex);
        assertEquals(70, list.scrollOffset);
        // Because rewindable is set, DOWN on the last row wraps to the first and scrolls back to
        // 0.
        press(list, 6);
        assertEquals(0, list.selectedIndex);
        assertEquals(0, list.scrollOffset);
        // UP on the first row drops the selection to -1 and stops auto-scrolling.
        press(list, 1);
        assertEquals(-1, list.selectedIndex);
        assertFalse(list.autoScroll);
    }

    @Test
    void fireReportsTheSelectedRowAndLeftRightReportNothing() {
        StringBuffer fired = new StringBuffer();
        TextPanel list = list(fired);
        press(list, 6);
        press(list, 6);
        // LEFT (2) and RIGHT (5) reach no listener; FIRE (8) passes the selected index, 2, as the
        // id.
        press(list, 2);
        press(list, 5);
        assertEquals("", fired.toString());
        press(list, 8);
        assertEquals("2", fired.toString());
    }
}
