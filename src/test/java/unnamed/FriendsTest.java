package unnamed;

import static javax.microedition.lcdui.Canvas.DOWN;
import static javax.microedition.lcdui.Canvas.FIRE;
import static javax.microedition.lcdui.Canvas.RIGHT;
import static javax.microedition.lcdui.Canvas.UP;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import engine.base.GameCanvas2;

/** The friends tab's jobs through MainMidlet's keys and text entry, against the community server stand-in. */
class FriendsTest {
    /**
     * An instance field, so JUnit's fresh test instance gives each test its own CommunityRun.
     */
    @RegisterExtension
    final CommunityRun run = new CommunityRun();

    @Test
    void theFriendListShowsTheOwnNameAndPages() throws Exception {
        // Seven more friends make eleven: two pages of ten.
        String[] more = {"10005", "10007", "10008", "10009", "10010", "10011", "10012"};
        for (int i = 0; i < more.length; i++) {
            // Each new friend first sends 10001 a request from his own uid and is then added for
            // 10001.
            run.http("requestFriend?uid=" + more[i] + "&friend=10001");
            run.http("addFriend?uid=10001&friend=" + more[i]);
        }
        FriendListScreen screen = openFriends();
        ListItem header = (ListItem) screen.components.elementAt(0);
        assertEquals("阿强", name(screen, 0));
        assertTrue(header.detailRow.viewHeight >= Theme.smallFont.getHeight(), "the name fits in the header");
        // Ten friend rows plus one further item: page 1 of size 10 leaves the eleventh friend for
        // page 2.
        assertEquals(10 + 1, screen.friendList.items.size());
        // Twelve DOWNs run past the ten rows to the list's end; RIGHT then FIRE loads the next
        // page, which holds the one remaining friend plus the extra item.
        for (int i = 0; i < 12; i++) {
            run.press(DOWN);
        }
        run.press(RIGHT, FIRE);
        run.idle();
        assertEquals(1 + 1, screen.friendList.items.size());
        assertEquals(2, GameState.lastScrollY);
        // The right soft key returns to the community page.
        MicroEmu.pressKey(run.midlet, GameCanvas2.softKeyRight);
        run.waitFor(PageScreen.class);
    }

    @Test
    void findFiltersTheLoadedPageByName() throws Exception {
        FriendListScreen screen = openFriends();
        run.press(DOWN);
        // Filtering works on the page already loaded: 小 matches two names, 无 matches none so only
        // a non-ListItem row shows, and a single space brings back all four friends.
        find("小");
        assertEquals(2 + 1, screen.friendList.items.size());
        assertEquals("小雪", name(screen.friendList, 1));
        run.press(DOWN);
        find("无");
        assertEquals(1, screen.friendList.items.size());
        assertFalse(screen.friendList.items.elementAt(0) instanceof ListItem);
        run.press(DOWN);
        find(" ");
        assertEquals(4 + 1, screen.friendList.items.size());
    }

    /** Deleting a friend asks first: cancel keeps the friend, OK deletes him once. */
    @Test
    void cancelKeepsTheFriendAndOkDeletesHimOnce() throws Exception {
        FriendListScreen friends = openFriends();
        assertEquals(4, FriendListScreen.friends.size());
        // DOWN, DOWN, RIGHT, FIRE opens the delete question; RIGHT moves to cancel and FIRE picks
        // it, so result is 0 and dialog slot 1 is cleared.
        run.press(DOWN, DOWN, RIGHT, FIRE);
        ConfirmDialog dialog = (ConfirmDialog) GameState.dialogs[1];
        run.press(RIGHT, FIRE);
        assertEquals(0, dialog.result);
        assertNull(GameState.dialogs[1]);
        assertEquals(4, FriendListScreen.friends.size());
        // The focus stays on the delete action, so FIRE opens a new DeleteFriendDialog and a
        // second FIRE confirms it.
        run.press(FIRE);
        dialog = (ConfirmDialog) GameState.dialogs[1];
        assertTrue(dialog instanceof DeleteFriendDialog);
        run.press(FIRE);
        assertEquals(1, dialog.result);
        assertNull(GameState.dialogs[1]);
        // The cached list, the screen's rows and the server's first page all drop to three.
        assertEquals(3, FriendListScreen.friends.size());
        assertEquals(3 + 1, friends.friendList.items.size());
        assertEquals(3, GameState.loadFriendsPage(1, 10).size());
    }

    @Test
    void deletingTakesTheRowChosenAndAnEmptiedPageReloads() throws Exception {
        // Leaves 10002 (小明) and 10006 (小雪) as the only friends.
        run.http("deleteFriend?uid=10001&friend=10004");
        run.http("deleteFriend?uid=10001&friend=10003");
        FriendListScreen screen = openFriends();
        // 小明 comes before 小雪 on the page; the filtered list shows 小雪 alone.
        run.press(DOWN);
        find("雪");
        run.press(DOWN, DOWN, RIGHT, FIRE, FIRE);
        // The server drops the pair on both sides: 10006's own list no longer holds 10001.
        assertFalse(run.http("friends?uid=10006").contains("10001"));
        // Up from the list's top gives the focus back to the input.
        run.press(UP);
        find(" ");
        assertEquals(1 + 1, screen.friendList.items.size());
        assertEquals("小明", name(screen.friendList, 0));
        run.press(DOWN, DOWN, RIGHT, FIRE, FIRE);
        assertFalse(run.http("friends?uid=10002").contains("10001"));
        // The emptied page is fetched again and shows the empty row in place of the old list.
        assertEquals(1, screen.friendList.items.size());
        // Exactly one PagedListContainer remains, so the reload replaces the old list instead of
        // adding another.
        int lists = 0;
        for (int i = 0; i < screen.components.size(); i++) {
            lists += screen.components.elementAt(i) instanceof PagedListContainer ? 1 : 0;
        }
        assertEquals(1, lists);
    }

    @Test
    void aMessageIsSentOnlyWithAllowedText() throws Exception {
        openFriends();
        run.press(DOWN, DOWN, DOWN, FIRE);
        ComposePage page = (ComposePage) run.waitFor(ComposePage.class);
        assertEquals("你想对小明讲:", ((Item) page.components.elementAt(0)).text);
        // Snapshot of 10002's messages, so the rejected sends can be shown to store nothing.
        String before = run.http("messages?uid=10002&page=1&size=10");
        run.press(DOWN, FIRE);
        // An empty message raises the first alert; text holding a tab raises the second.
        assertEquals("不能为空!|", run.alert());
        // FIRE dismisses the alert, then UP and FIRE reopen the text entry.
        run.press(FIRE, UP, FIRE);
        MicroEmu.enterText(run.midlet, "a\tb");
        run.press(DOWN, FIRE);
        assertEquals("含有特殊字符|", run.alert());
        run.press(FIRE);
        assertEquals(before, run.http("messages?uid=10002&page=1&size=10"));
        run.press(UP, FIRE);
        MicroEmu.enterText(run.midlet, "晚上见");
        run.press(DOWN, FIRE);
        run.waitFor(FriendListScreen.class);
        // The server keeps each message as sender uid, sender name and text, separated by tabs.
        assertTrue(run.http("messages?uid=10002&page=1&size=10").contains("10001\t阿强\t晚上见"));
    }

    @Test
    void requestsAreAcceptedOrIgnored() throws Exception {
        openFriends();
        run.press(RIGHT, FIRE);
        FriendRequestScreen screen = (FriendRequestScreen) run.waitFor(FriendRequestScreen.class);
        assertEquals("阿飞 想添加你为好友", name(list(screen), 0));
        // FIRE accepts 阿飞 (10005); after the reload 老王 comes first, and RIGHT, FIRE asks before
        // ignoring him.
        run.press(FIRE);
        run.idle();
        assertTrue(run.http("friends?uid=10005").contains("10001"));
        assertEquals("老王 想添加你为好友", name(list(screen), 0));
        run.press(RIGHT, FIRE);
        assertEquals("确认忽略?", ((TextBoxItem) GameState.dialogs[1].components.elementAt(0)).text);
        run.press(FIRE);
        run.idle();
        assertEquals(1, list(screen).items.size());
        assertEquals("0\t1\n", run.http("requests?uid=10001&page=1&size=10"));
        // Ignoring leaves 10007 off the friends and the request list with only its non-request
        // item.
        assertFalse(run.http("friends?uid=10007").contains("10001"));
        MicroEmu.pressKey(run.midlet, GameCanvas2.softKeyRight);
        run.waitFor(FriendListScreen.class);
        // Back on the friend list, the accepted request makes five friends.
        assertEquals(5, FriendListScreen.friends.size());
    }

    @Test
    void searchFindsPlayersAndAsksThemToBeFriends() throws Exception {
        openFriends();
        // The search screen takes a phone number and then a name; FIRE on a result sends a friend
        // request, which the server lists for 10005 with 10001 as sender.
        run.press(FIRE);
        run.waitFor(SearchScreen.class);
        run.press(FIRE);
        MicroEmu.enterText(run.midlet, "13800000005");
        run.press(DOWN, FIRE);
        MicroEmu.enterText(run.midlet, "阿");
        run.press(DOWN, FIRE);
        SearchResultScreen results = (SearchResultScreen) run.waitFor(SearchResultScreen.class);
        assertEquals("阿飞", name(results.resultList, 0));
        assertEquals(1 + 1, results.resultList.items.size());
        run.press(FIRE);
        assertTrue(run.http("requests?uid=10005&page=1&size=10").contains("10001\t阿强"));
        MicroEmu.pressKey(run.midlet, GameCanvas2.softKeyRight);
        run.waitFor(SearchScreen.class);
        run.press(DOWN, FIRE);
        // A name with no match gives only a non-ListItem row.
        MicroEmu.enterText(run.midlet, "无此人");
        run.press(DOWN, FIRE);
        results = (SearchResultScreen) run.waitFor(SearchResultScreen.class);
        assertEquals(1, results.resultList.items.size());
        assertFalse(results.resultList.items.elementAt(0) instanceof ListItem);
        MicroEmu.pressKey(run.midlet, GameCanvas2.softKeyRight);
        run.waitFor(SearchScreen.class);
        MicroEmu.pressKey(run.midlet, GameCanvas2.softKeyRight);
        run.waitFor(FriendListScreen.class);
    }

    @Test
    void aPlayersDynamicsOpenFromTheResultsAndPage() throws Exception {
        openFriends();
        run.press(FIRE);
        run.waitFor(SearchScreen.class);
        run.press(DOWN, FIRE);
        MicroEmu.enterText(run.midlet, "莉莉");
        run.press(DOWN, FIRE);
        run.waitFor(SearchResultScreen.class);
        // RIGHT, FIRE on the result opens that player's dynamics: a header with the name and a
        // list of two entries plus one item.
        run.press(RIGHT, FIRE);
        PlayerDynamicScreen screen = (PlayerDynamicScreen) run.waitFor(PlayerDynamicScreen.class);
        assertEquals("莉莉", name(screen, 0));
        TextPanel first = screen.playerList;
        assertEquals(2 + 1, first.items.size());
        // Asking for the next page builds a new TextPanel; the server clamps the page to the only
        // one, so currentPage stays 1 with the same two entries.
        run.press(DOWN, DOWN, RIGHT, FIRE);
        run.idle();
        // The next page of one is clamped back to it by the server.
        assertNotSame(first, screen.playerList);
        assertEquals(1, GameState.currentPage);
        assertEquals(2 + 1, screen.playerList.items.size());
        MicroEmu.pressKey(run.midlet, GameCanvas2.softKeyRight);
        run.waitFor(SearchResultScreen.class);
        // The left soft key leaves the community.
        MicroEmu.pressKey(run.midlet, GameCanvas2.softKeyLeft);
        run.left();
    }

    private FriendListScreen openFriends() throws Exception {
        // From the community page, DOWN, RIGHT and FIRE choose the friends tab.
        run.press(DOWN, RIGHT, FIRE);
        return (FriendListScreen) run.waitFor(FriendListScreen.class);
    }

    /** Types the keyword into the focused filter input and presses 查找; focus ends on 添加好友. */
    private void find(String keyword) throws Exception {
        // FIRE opens the text entry on the focused input, and RIGHT then FIRE press 查找.
        run.press(FIRE);
        MicroEmu.enterText(run.midlet, keyword);
        run.press(RIGHT, FIRE);
    }

    /** The first text of a row: a list row's, or a header's (index 0 of the screen). */
    private static String name(Object owner, int row) {
        // A TextPanel is looked up in its items, any other screen in its components; the row must
        // be a ListItem, or the cast fails.
        ListItem item = (ListItem) (owner instanceof TextPanel ? ((TextPanel) owner).items : ((TitledMenu) owner).components).elementAt(row);
        return ((Item) item.detailRow.items.elementAt(0)).text;
    }

    private static TextPanel list(TitledMenu screen) {
        // The list is taken to be the screen's last component.
        return (TextPanel) screen.components.lastElement();
    }
}
