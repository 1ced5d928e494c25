package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import javax.microedition.lcdui.Canvas;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import community.CommunityServer;
import engine.base.GameCanvas2;

/** The friends tab's jobs through MainMidlet's keys and text entry, against the community server stand-in. */
class FriendsTest {
    private HttpServer server;
    private MainMidlet midlet;

    @BeforeEach
    void start() throws Exception {
        MicroEmu.init();
        server = CommunityServer.start(0);
        GameState.currentUser = null;
        MicroEmu.setAppProperty("Community-Server", "http://localhost:" + server.getAddress().getPort() + "/");
        MicroEmu.setAppProperty("Community-User", "10001");
        midlet = MicroEmu.startMIDlet(MainMidlet.class);
        waitFor(PageScreen.class);
    }

    @AfterEach
    void stop() throws Exception {
        GameCanvas2.stopped = true;
        Thread.sleep(300);
        GameCanvas2.stopped = false;
        if (midlet != null) {
            MicroEmu.destroyMIDlet(midlet);
        }
        server.stop(0);
    }

    @Test
    void theFriendListShowsTheOwnNameAndPages() throws Exception {
        // Seven more friends make eleven: two pages of ten.
        String[] more = {"10005", "10007", "10008", "10009", "10010", "10011", "10012"};
        for (int i = 0; i < more.length; i++) {
            http("requestFriend?uid=" + more[i] + "&friend=10001");
            http("addFriend?uid=10001&friend=" + more[i]);
        }
        FriendListScreen screen = openFriends();
        ListItem header = (ListItem) screen.components.elementAt(0);
        assertEquals("阿强", name(screen, 0));
        assertTrue(header.detailRow.viewHeight >= Theme.smallFont.getHeight(), "the name fits in the header");
        assertEquals(10 + 1, screen.friendList.items.size());
        for (int i = 0; i < 12; i++) {
            press(Canvas.DOWN);
        }
        press(Canvas.RIGHT);
        press(Canvas.FIRE);
        waitLoaded();
        assertEquals(1 + 1, screen.friendList.items.size());
        assertEquals(2, GameState.lastScrollY);
        MicroEmu.pressKey(midlet, GameCanvas2.softKeyRight);
        waitFor(PageScreen.class);
    }

    @Test
    void findFiltersTheLoadedPageByName() throws Exception {
        FriendListScreen screen = openFriends();
        press(Canvas.DOWN);
        find("小");
        assertEquals(2 + 1, screen.friendList.items.size());
        assertEquals("小雪", name(screen.friendList, 1));
        press(Canvas.DOWN);
        find("无");
        assertEquals(1, screen.friendList.items.size());
        assertFalse(screen.friendList.items.elementAt(0) instanceof ListItem);
        press(Canvas.DOWN);
        find(" ");
        assertEquals(4 + 1, screen.friendList.items.size());
    }

    @Test
    void deletingTakesTheRowChosenAndAnEmptiedPageReloads() throws Exception {
        http("deleteFriend?uid=10001&friend=10004");
        http("deleteFriend?uid=10001&friend=10003");
        FriendListScreen screen = openFriends();
        // 小明 comes before 小雪 on the page; the filtered list shows 小雪 alone.
        press(Canvas.DOWN);
        find("雪");
        press(Canvas.DOWN);
        press(Canvas.DOWN);
        press(Canvas.RIGHT);
        press(Canvas.FIRE);
        press(Canvas.FIRE);
        assertFalse(http("friends?uid=10006").contains("10001"));
        // Up from the list's top gives the focus back to the input.
        press(Canvas.UP);
        find(" ");
        assertEquals(1 + 1, screen.friendList.items.size());
        assertEquals("小明", name(screen.friendList, 0));
        press(Canvas.DOWN);
        press(Canvas.DOWN);
        press(Canvas.RIGHT);
        press(Canvas.FIRE);
        press(Canvas.FIRE);
        assertFalse(http("friends?uid=10002").contains("10001"));
        // The emptied page is fetched again and shows the empty row in place of the old list.
        assertEquals(1, screen.friendList.items.size());
        int lists = 0;
        for (int i = 0; i < screen.components.size(); i++) {
            lists += screen.components.elementAt(i) instanceof PagedListContainer ? 1 : 0;
        }
        assertEquals(1, lists);
    }

    @Test
    void aMessageIsSentOnlyWithAllowedText() throws Exception {
        openFriends();
        press(Canvas.DOWN);
        press(Canvas.DOWN);
        press(Canvas.DOWN);
        press(Canvas.FIRE);
        ComposePage page = (ComposePage) waitFor(ComposePage.class);
        assertEquals("你想对小明讲:", ((Item) page.components.elementAt(0)).text);
        String before = http("messages?uid=10002&page=1&size=10");
        press(Canvas.DOWN);
        press(Canvas.FIRE);
        assertEquals("不能为空!", popupText());
        press(Canvas.FIRE);
        press(Canvas.UP);
        press(Canvas.FIRE);
        MicroEmu.enterText(midlet, "a\tb");
        press(Canvas.DOWN);
        press(Canvas.FIRE);
        assertEquals("含有特殊字符", popupText());
        press(Canvas.FIRE);
        assertEquals(before, http("messages?uid=10002&page=1&size=10"));
        press(Canvas.UP);
        press(Canvas.FIRE);
        MicroEmu.enterText(midlet, "晚上见");
        press(Canvas.DOWN);
        press(Canvas.FIRE);
        waitFor(FriendListScreen.class);
        assertTrue(http("messages?uid=10002&page=1&size=10").contains("10001\t阿强\t晚上见"));
    }

    @Test
    void requestsAreAcceptedOrIgnored() throws Exception {
        openFriends();
        press(Canvas.RIGHT);
        press(Canvas.FIRE);
        FriendRequestScreen screen = (FriendRequestScreen) waitFor(FriendRequestScreen.class);
        assertEquals("阿飞 想添加你为好友", name(list(screen), 0));
        press(Canvas.FIRE);
        waitLoaded();
        assertTrue(http("friends?uid=10005").contains("10001"));
        assertEquals("老王 想添加你为好友", name(list(screen), 0));
        press(Canvas.RIGHT);
        press(Canvas.FIRE);
        assertEquals("确认忽略?", ((TextBoxItem) GameState.dialogs[1].components.elementAt(0)).text);
        press(Canvas.FIRE);
        waitLoaded();
        assertEquals(1, list(screen).items.size());
        assertEquals("0\t1\n", http("requests?uid=10001&page=1&size=10"));
        assertFalse(http("friends?uid=10007").contains("10001"));
        MicroEmu.pressKey(midlet, GameCanvas2.softKeyRight);
        waitFor(FriendListScreen.class);
        assertEquals(5, FriendListScreen.friends.size());
    }

    @Test
    void searchFindsPlayersAndAsksThemToBeFriends() throws Exception {
        openFriends();
        press(Canvas.FIRE);
        waitFor(SearchScreen.class);
        press(Canvas.FIRE);
        MicroEmu.enterText(midlet, "13800000005");
        press(Canvas.DOWN);
        press(Canvas.FIRE);
        MicroEmu.enterText(midlet, "阿");
        press(Canvas.DOWN);
        press(Canvas.FIRE);
        SearchResultScreen results = (SearchResultScreen) waitFor(SearchResultScreen.class);
        assertEquals("阿飞", name(results.resultList, 0));
        assertEquals(1 + 1, results.resultList.items.size());
        press(Canvas.FIRE);
        assertTrue(http("requests?uid=10005&page=1&size=10").contains("10001\t阿强"));
        MicroEmu.pressKey(midlet, GameCanvas2.softKeyRight);
        waitFor(SearchScreen.class);
        press(Canvas.DOWN);
        press(Canvas.FIRE);
        MicroEmu.enterText(midlet, "无此人");
        press(Canvas.DOWN);
        press(Canvas.FIRE);
        results = (SearchResultScreen) waitFor(SearchResultScreen.class);
        assertEquals(1, results.resultList.items.size());
        assertFalse(results.resultList.items.elementAt(0) instanceof ListItem);
        MicroEmu.pressKey(midlet, GameCanvas2.softKeyRight);
        waitFor(SearchScreen.class);
        MicroEmu.pressKey(midlet, GameCanvas2.softKeyRight);
        waitFor(FriendListScreen.class);
    }

    @Test
    void aPlayersDynamicsOpenFromTheResultsAndPage() throws Exception {
        openFriends();
        press(Canvas.FIRE);
        waitFor(SearchScreen.class);
        press(Canvas.DOWN);
        press(Canvas.FIRE);
        MicroEmu.enterText(midlet, "莉莉");
        press(Canvas.DOWN);
        press(Canvas.FIRE);
        waitFor(SearchResultScreen.class);
        press(Canvas.RIGHT);
        press(Canvas.FIRE);
        PlayerDynamicScreen screen = (PlayerDynamicScreen) waitFor(PlayerDynamicScreen.class);
        assertEquals("莉莉", name(screen, 0));
        TextPanel first = screen.playerList;
        assertEquals(2 + 1, first.items.size());
        press(Canvas.DOWN);
        press(Canvas.DOWN);
        press(Canvas.RIGHT);
        press(Canvas.FIRE);
        waitLoaded();
        // The next page of one is clamped back to it by the server.
        assertNotSame(first, screen.playerList);
        assertEquals(1, GameState.currentPage);
        assertEquals(2 + 1, screen.playerList.items.size());
        MicroEmu.pressKey(midlet, GameCanvas2.softKeyRight);
        waitFor(SearchResultScreen.class);
        // The left soft key leaves the community: the canvas loop ends, so no frames are awaited.
        DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        display.keyPressed(GameCanvas2.softKeyLeft);
        for (int i = 0; i < 100 && !GameCanvas2.stopped; i++) {
            Thread.sleep(50);
        }
        display.keyReleased(GameCanvas2.softKeyLeft);
        assertTrue(GameCanvas2.stopped);
        midlet = null;
    }

    private FriendListScreen openFriends() throws Exception {
        press(Canvas.DOWN);
        press(Canvas.RIGHT);
        press(Canvas.FIRE);
        return (FriendListScreen) waitFor(FriendListScreen.class);
    }

    /** Types the keyword into the focused filter input and presses 查找; focus ends on 添加好友. */
    private void find(String keyword) throws Exception {
        press(Canvas.FIRE);
        MicroEmu.enterText(midlet, keyword);
        press(Canvas.RIGHT);
        press(Canvas.FIRE);
    }

    /** The first text of a row: a list row's, or a header's (index 0 of the screen). */
    private static String name(Object owner, int row) {
        ListItem item = (ListItem) (owner instanceof TextPanel ? ((TextPanel) owner).items : ((TitledMenu) owner).components).elementAt(row);
        return ((Item) item.detailRow.items.elementAt(0)).text;
    }

    private static TextPanel list(TitledMenu screen) {
        return (TextPanel) screen.components.lastElement();
    }

    private static String popupText() {
        return ((Item) ((TextPanel) GameState.dialogs[1].components.elementAt(0)).items.elementAt(0)).text;
    }

    private String http(String call) throws Exception {
        InputStream in = new URL("http://localhost:" + server.getAddress().getPort() + "/" + call).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b = in.read(); b >= 0; b = in.read()) {
            out.write(b);
        }
        in.close();
        return out.toString("UTF-8");
    }

    private static TitledMenu waitFor(Class<?> screen) throws InterruptedException {
        for (int i = 0; i < 100 && !(screen.isInstance(GameState.instance.page) && !GameState.loading); i++) {
            Thread.sleep(50);
        }
        assertTrue(screen.isInstance(GameState.instance.page));
        return GameState.instance.page;
    }

    private static void waitLoaded() throws InterruptedException {
        for (int i = 0; i < 100 && GameState.loading; i++) {
            Thread.sleep(50);
        }
        assertFalse(GameState.loading);
    }

    private void press(int action) throws Exception {
        MicroEmu.press(midlet, action);
    }
}
