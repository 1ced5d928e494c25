/*
 * Runs MainMidlet through CommunityRun and checks the main page after sign-in: the player's
 * header, six tabs, and the feed with its pager. Each test waits for the page, then presses keys
 * and polls GameState until loading ends.
 */
package unnamed;

import static javax.microedition.lcdui.Canvas.DOWN;
import static javax.microedition.lcdui.Canvas.FIRE;
import static javax.microedition.lcdui.Canvas.RIGHT;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** MainMidlet against the community server stand-in: sign-in, the main page and its feed. */
class MainPageTest {
    @RegisterExtension
    final CommunityRun run = new CommunityRun();

    @Test
    void stateZeroSignsInAndShowsHeaderTabsAndFeed() throws Exception {
        PageScreen page = (PageScreen) run.waitFor(PageScreen.class);
        assertEquals("阿强", page.tabContainer.achieveData.userName);
        assertEquals(6, page.tabMenu.items.size());
        // Ten dynamics of the signed-in player and the friends, then the pager of two pages.
        assertEquals(11, page.overlay.items.size());
        assertEquals(2, GameState.totalCount);
    }

    @Test
    void theFeedsPagerTurnsToTheNextPageAndBack() throws Exception {
        PageScreen page = (PageScreen) run.waitFor(PageScreen.class);
        // Two DOWNs move into the feed, which then scrolls on its own. Ten more reach the pager
        // row, where RIGHT and FIRE load page 2, with two dynamics and the pager.
        run.press(DOWN, DOWN);
        assertTrue(page.overlay.autoScroll);
        for (int i = 0; i < 10; i++) {
            run.press(DOWN);
        }
        run.press(RIGHT, FIRE);
        waitForFeed(page, 3);
        assertEquals(2, GameState.pageCount);
        // On page 2, two DOWNs reach the pager again and FIRE goes back to page 1.
        run.press(DOWN, DOWN, FIRE);
        waitForFeed(page, 11);
        assertEquals(1, GameState.pageCount);
    }

    @Test
    void withoutAUserSignInFailsAndNoMainPageIsBuilt() throws Exception {
        run.stop();
        // Without a user, the loop waits up to five seconds for state 0 with loading over; sign-in
        // then has failed and no page was built.
        run.start(null);
        for (int i = 0; i < 100 && (GameState.instance.state != 0 || GameState.loading); i++) {
            Thread.sleep(50);
        }
        assertFalse(GameState.loading);
        assertNull(GameState.currentUser);
        assertNull(GameState.instance.mainPage);
        assertNull(GameState.instance.page);
    }

    private static void waitForFeed(PageScreen page, int rows) throws InterruptedException {
        // Also waiting for loading to end keeps a row count taken mid-load from passing.
        for (int i = 0; i < 100 && (page.overlay.items.size() != rows || GameState.loading); i++) {
            Thread.sleep(50);
        }
        assertEquals(rows, page.overlay.items.size());
    }
}
