package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import javax.microedition.lcdui.Canvas;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;

import community.CommunityServer;
import engine.base.GameCanvas2;

/** Messages (tab 消息) and comments (tab 评论) of MainMidlet, signed in as 10001, against the stand-in. */
class MessagesCommentsTest {
    private HttpServer server;
    private MainMidlet midlet;

    @BeforeEach
    void start() throws Exception {
        MicroEmu.init();
        MicroEmu.clearRecordStores();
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
    void theInboxShowsEachMessageAndTurnsPages() throws Exception {
        for (int i = 0; i < 10; i++) {
            call("sendMessage?uid=10002&to=10001&text=m" + i);
        }
        MessageListPage inbox = openInbox();
        assertEquals(10 + 1, inbox.messageList.items.size());
        ListEntry first = message(0);
        assertEquals("m9", first.iconUrl);
        Item[] row = rowItems(inbox.messageList, 0);
        assertEquals("小明", row[0].text);
        assertEquals("时间:" + GraphicsUtil.formatTime(first.actionUrl), row[1].text);
        assertTrue(row[2] instanceof ImageItem);
        assertEquals("m9", row[3].text);
        for (int i = 0; i < 10; i++) {
            press(Canvas.DOWN);
        }
        press(Canvas.RIGHT, Canvas.FIRE);
        waitFor(MessageListPage.class);
        assertEquals(2, GameState.savedIndexY);
        assertEquals(2 + 1, inbox.messageList.items.size());
        assertEquals("你的连招怎么练的?", message(0).iconUrl);
    }

    @Test
    void aMessageStaysUnreadOnThisPhoneUntilItIsViewed() throws Exception {
        openInbox();
        assertEquals(1, message(0).count);
        // The server counts it read once served; this phone keeps it unread. The tab, opened
        // again, also shows what came since.
        assertEquals(0, ((ListEntry) GameState.loadMessagePage(1, 10).elementAt(0)).count);
        call("sendMessage?uid=10003&to=10001&text=again");
        MicroEmu.pressKey(midlet, GameCanvas2.softKeyRight);
        waitFor(PageScreen.class);
        openInbox();
        assertEquals(3, MessageListPage.messages.size());
        assertEquals(1, message(1).count);
        press(Canvas.DOWN, Canvas.FIRE);
        MessageDetailPage detail = (MessageDetailPage) waitFor(MessageDetailPage.class);
        assertEquals("你的连招怎么练的?", texts(detail.components.elementAt(1)).substring(0, 9));
        MicroEmu.pressKey(midlet, GameCanvas2.softKeyRight);
        waitFor(MessageListPage.class);
        assertEquals(0, message(1).count);
        assertEquals(1, GraphicsUtil.loadMessageMap().size());
        MicroEmu.pressKey(midlet, GameCanvas2.softKeyRight);
        waitFor(PageScreen.class);
        openInbox();
        assertEquals(1, message(0).count);
        assertEquals(0, message(1).count);
    }

    @Test
    void aReplyReachesTheSenderAndReturnsWhereItStarted() throws Exception {
        openInbox();
        press(Canvas.RIGHT, Canvas.FIRE);
        send("列表回复");
        waitFor(MessageListPage.class);
        assertEquals(0, message(0).count);
        press(Canvas.FIRE);
        waitFor(MessageDetailPage.class);
        press(Canvas.FIRE);
        send("详情回复");
        waitFor(MessageDetailPage.class);
        String inbox = call("messages?uid=10004&page=1&size=10");
        assertTrue(inbox.indexOf("10001\t阿强\t详情回复\t") > 0 && inbox.indexOf("10001\t阿强\t列表回复\t") > 0, inbox);
    }

    @Test
    void emptyTextAndFieldSeparatorsAreRefusedAndNothingIsSent() throws Exception {
        openInbox();
        press(Canvas.RIGHT, Canvas.FIRE);
        assertEquals("不能为空!", refused("  "));
        assertEquals("含有特殊字符", refused("第一行\n第二行"));
        assertEquals("0\t1\n", call("messages?uid=10004&page=1&size=10"));
    }

    @Test
    void deletingAMessageRemovesItFromTheServerTheListAndTheUnreadStore() throws Exception {
        MessageListPage inbox = openInbox();
        press(Canvas.RIGHT, Canvas.RIGHT, Canvas.FIRE);
        confirm();
        assertEquals(1 + 1, inbox.messageList.items.size());
        assertEquals(0, GraphicsUtil.loadMessageMap().size());
        press(Canvas.FIRE);
        waitFor(MessageDetailPage.class);
        press(Canvas.RIGHT, Canvas.FIRE);
        confirm();
        inbox = (MessageListPage) waitFor(MessageListPage.class);
        assertEquals(0, MessageListPage.messages.size());
        assertTrue(inbox.messageList.getSelectedItem() instanceof HighlightButton);
        assertEquals("0\t1\n", call("messages?uid=10001&page=1&size=10"));
    }

    @Test
    void commentsAndMyCommentsShowTheirRowsAndTurnPages() throws Exception {
        for (int i = 0; i < 10; i++) {
            call("postComment?uid=10003&text=c" + i);
        }
        CommentPage page = openComments();
        assertTrue(texts(((ListItem) page.components.elementAt(0)).detailRow).indexOf("评论页数:2页") >= 0);
        PlayerInfo first = (PlayerInfo) GameState.loadComments(1, 10).elementAt(0);
        Item[] row = rowItems(page.commentList, 0);
        assertEquals("大刚", row[0].text);
        assertEquals(GraphicsUtil.formatTime(first.remark), row[1].text);
        assertEquals("c9", row[2].text);
        assertEquals(3, row.length);
        for (int i = 0; i < 10; i++) {
            press(Canvas.DOWN);
        }
        press(Canvas.RIGHT, Canvas.FIRE);
        waitFor(CommentPage.class);
        assertEquals(3 + 1, page.commentList.items.size());
        row = rowItems(page.commentList, 1);
        assertEquals("大家一起来挑战吧", row[2].text);
        assertEquals("查看", row[3].text);
        assertEquals("删除", row[4].text);
        press(Canvas.UP, Canvas.RIGHT);
        waitFor(CommentPage.class);
        assertEquals(1 + 1, page.myCommentList.items.size());
        assertEquals("大家一起来挑战吧", rowItems(page.myCommentList, 0)[3].text);
    }

    @Test
    void aCommentReadsInFullAndTheSoftKeysGoBackOrLeave() throws Exception {
        openComments();
        press(Canvas.FIRE);
        CommentTextScreen text = (CommentTextScreen) waitFor(CommentTextScreen.class);
        assertEquals("莉莉说:", ((Item) text.components.elementAt(0)).text);
        MicroEmu.pressKey(midlet, GameCanvas2.softKeyRight);
        waitFor(CommentPage.class);
        press(Canvas.DOWN, Canvas.LEFT, Canvas.FIRE);
        text = (CommentTextScreen) waitFor(CommentTextScreen.class);
        assertEquals("我说:", ((Item) text.components.elementAt(0)).text);
        assertEquals("大家一起来挑战吧", texts(text.components.elementAt(1)));
        MicroEmu.pressKey(midlet, GameCanvas2.softKeyRight);
        waitFor(CommentPage.class);
        // The left soft key ends the MIDlet, so no frame follows the press.
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(GameCanvas2.softKeyLeft);
        for (int i = 0; i < 100 && !GameCanvas2.stopped; i++) {
            Thread.sleep(20);
        }
        assertTrue(GameCanvas2.stopped);
        midlet = null;
    }

    @Test
    void aPostedCommentStandsFirstInBothTabs() throws Exception {
        openComments();
        press(Canvas.UP, Canvas.UP, Canvas.FIRE);
        send("新的评论");
        CommentPage page = (CommentPage) waitFor(CommentPage.class);
        assertEquals("新的评论", rowItems(page.commentList, 0)[2].text);
        press(Canvas.UP, Canvas.RIGHT);
        waitFor(CommentPage.class);
        assertEquals("新的评论", rowItems(page.myCommentList, 0)[3].text);
    }

    @Test
    void deletingAnOwnCommentRemovesItAndAnEmptiedPageReloads() throws Exception {
        CommentPage page = openComments();
        press(Canvas.DOWN, Canvas.FIRE);
        confirm();
        assertEquals(2 + 1, page.commentList.items.size());
        press(Canvas.UP, Canvas.UP, Canvas.RIGHT);
        waitFor(CommentPage.class);
        assertTrue(page.myCommentList.items.elementAt(0) instanceof HighlightButton);
        assertEquals("0\t1\n", call("comments?uid=10001&mine=1&page=1&size=10"));
    }

    private MessageListPage openInbox() throws Exception {
        press(Canvas.DOWN, Canvas.RIGHT, Canvas.RIGHT, Canvas.FIRE);
        return (MessageListPage) waitFor(MessageListPage.class);
    }

    private static ListEntry message(int i) {
        return (ListEntry) MessageListPage.messages.elementAt(i);
    }

    private CommentPage openComments() throws Exception {
        press(Canvas.DOWN, Canvas.FIRE);
        return (CommentPage) waitFor(CommentPage.class);
    }

    /** Writes the text on the compose page and presses 发送. */
    private void send(String text) throws Exception {
        ComposePage compose = (ComposePage) waitFor(ComposePage.class);
        press(Canvas.FIRE);
        MicroEmu.enterText(midlet, text);
        assertEquals(text, compose.inputField.text);
        press(Canvas.DOWN, Canvas.FIRE);
    }

    /** Sends the text, and returns the alert shown instead, closing it. */
    private String refused(String text) throws Exception {
        send(text);
        TitledMenu alert = GameState.dialogs[1];
        String shown = texts(alert.components.elementAt(0));
        press(Canvas.FIRE);
        assertNull(GameState.dialogs[1]);
        assertTrue(GameState.instance.page instanceof ComposePage);
        press(Canvas.UP);
        return shown;
    }

    /** OK on the 确认删除? dialog. */
    private void confirm() throws Exception {
        assertTrue(GameState.dialogs[1] instanceof ConfirmDialog);
        press(Canvas.FIRE);
        assertNull(GameState.dialogs[1]);
        for (int i = 0; i < 100 && GameState.loading; i++) {
            Thread.sleep(50);
        }
    }

    private static Item[] rowItems(TextPanel list, int row) {
        Object cell = list.items.elementAt(row);
        TextPanel detail = cell instanceof RankCell ? ((RankCell) cell).textBox : ((ListItem) cell).detailRow;
        Item[] items = new Item[detail.items.size()];
        detail.items.copyInto(items);
        return items;
    }

    private static String texts(Object panel) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < ((TextPanel) panel).items.size(); i++) {
            b.append(((Item) ((TextPanel) panel).items.elementAt(i)).text);
        }
        return b.toString();
    }

    private TitledMenu waitFor(Class<?> screen) throws InterruptedException {
        for (int i = 0; i < 100 && !(screen.isInstance(GameState.instance.page) && !GameState.loading
                && GameState.instance.pendingState == -1); i++) {
            Thread.sleep(50);
        }
        assertTrue(screen.isInstance(GameState.instance.page), String.valueOf(GameState.instance.page));
        assertFalse(GameState.loading);
        return GameState.instance.page;
    }

    private void press(int... actions) throws Exception {
        for (int i = 0; i < actions.length; i++) {
            MicroEmu.press(midlet, actions[i]);
        }
    }

    /** Another user's call to the stand-in. */
    private String call(String path) throws Exception {
        InputStream in = new URL("http://localhost:" + server.getAddress().getPort() + "/" + path).openStream();
        Scanner answer = new Scanner(in, "UTF-8").useDelimiter("\\A");
        return answer.hasNext() ? answer.next() : "";
    }
}
