/*
 * Drives the messages and comments tabs of MainMidlet through CommunityRun: the inbox and its
 * pager, the unread marks this phone keeps, replies, deletion, the comment lists, a comment's full
 * text, posting, and a failed load. Tests seed the server with run.http, open a tab with openInbox
 * or openComments, press keys and wait for the page class they expect. They then compare the rows
 * the pages built with what GameState loads or the server answers.
 */
package unnamed;

import static javax.microedition.lcdui.Canvas.DOWN;
import static javax.microedition.lcdui.Canvas.FIRE;
import static javax.microedition.lcdui.Canvas.LEFT;
import static javax.microedition.lcdui.Canvas.RIGHT;
import static javax.microedition.lcdui.Canvas.UP;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import engine.base.GameCanvas2;

/** Messages (tab 消息) and comments (tab 评论) of MainMidlet, signed in as 10001, against the stand-in. */
class MessagesCommentsTest {
    @RegisterExtension
    final CommunityRun run = new CommunityRun();

    @Test
    void theInboxShowsEachMessageAndTurnsPages() throws Exception {
        for (int i = 0; i < 10; i++) {
            // Ten messages from 10002 join the two already there. The first page then shows ten
            // rows and the pager, and the second page shows the other two.
            run.http("sendMessage?uid=10002&to=10001&text=m" + i);
        }
        MessageListPage inbox = openInbox();
        assertEquals(10 + 1, inbox.messageList.items.size());
        ListEntry first = message(0);
        // The newest message comes first; the list keeps a message's text in iconUrl and its time
        // in actionUrl.
        assertEquals("m9", first.iconUrl);
        // A row holds the sender's name, the formatted time, an image and the text, in that order.
        Item[] row = rowItems(inbox.messageList, 0);
        assertEquals("小明", row[0].text);
        assertEquals("时间:" + GraphicsUtil.formatTime(first.actionUrl), row[1].text);
        assertTrue(row[2] instanceof ImageItem);
        assertEquals("m9", row[3].text);
        for (int i = 0; i < 10; i++) {
            run.press(DOWN);
        }
        run.press(RIGHT, FIRE);
        run.waitFor(MessageListPage.class);
        assertEquals(2, GameState.savedIndexY);
        assertEquals(2 + 1, inbox.messageList.items.size());
        assertEquals("你的连招怎么练的?", message(0).iconUrl);
    }

    @Test
    void aMessageStaysUnreadOnThisPhoneUntilItIsViewed() throws Exception {
        openInbox();
        // A count of 1 marks a message that is still unread on this phone.
        assertEquals(1, message(0).count);
        // The server counts it read once served; this phone keeps it unread. The tab, opened
        // again, also shows what came since.
        assertEquals(0, ((ListEntry) GameState.loadMessagePage(1, 10).elementAt(0)).count);
        run.http("sendMessage?uid=10003&to=10001&text=again");
        // The right soft key goes back to the main page; opening the tab again reloads it with the
        // new message first.
        MicroEmu.pressKey(run.midlet, GameCanvas2.softKeyRight);
        run.waitFor(PageScreen.class);
        openInbox();
        assertEquals(3, MessageListPage.messages.size());
        assertEquals(1, message(1).count);
        // DOWN and FIRE open the older message. CommunityRun.texts joins its text panel's lines
        // with |.
        run.press(DOWN, FIRE);
        MessageDetailPage detail = (MessageDetailPage) run.waitFor(MessageDetailPage.class);
        assertTrue(CommunityRun.texts((TextPanel) detail.components.elementAt(1)).startsWith("你的连招怎么练的?|"));
        MicroEmu.pressKey(run.midlet, GameCanvas2.softKeyRight);
        run.waitFor(MessageListPage.class);
        // Viewing the message sets its count to 0 and takes it out of the unread store, leaving
        // only the new one there. The reopened tab keeps both marks.
        assertEquals(0, message(1).count);
        assertEquals(1, GraphicsUtil.loadMessageMap().size());
        MicroEmu.pressKey(run.midlet, GameCanvas2.softKeyRight);
        run.waitFor(PageScreen.class);
        openInbox();
        assertEquals(1, message(0).count);
        assertEquals(0, message(1).count);
    }

    @Test
    void aReplyReachesTheSenderAndReturnsWhereItStarted() throws Exception {
        openInbox();
        // RIGHT and FIRE on the first row reply from the list. After sending, the list returns and
        // that message counts as read.
        run.press(RIGHT, FIRE);
        send("列表回复");
        run.waitFor(MessageListPage.class);
        assertEquals(0, message(0).count);
        // FIRE opens the message, and FIRE there replies from its detail page, which is shown
        // again after sending.
        run.press(FIRE);
        run.waitFor(MessageDetailPage.class);
        run.press(FIRE);
        send("详情回复");
        run.waitFor(MessageDetailPage.class);
        // The inbox of 10004 on the server must hold both replies, each as a tab-separated row
        // from 10001, named 阿强.
        String inbox = run.http("messages?uid=10004&page=1&size=10");
        assertTrue(inbox.indexOf("10001\t阿强\t详情回复\t") > 0 && inbox.indexOf("10001\t阿强\t列表回复\t") > 0, inbox);
    }

    @Test
    void deletingAMessageRemovesItFromTheServerTheListAndTheUnreadStore() throws Exception {
        MessageListPage inbox = openInbox();
        // RIGHT twice and FIRE choose delete on the first row. After confirming, one message and
        // the pager are left, and the unread store is empty.
        run.press(RIGHT, RIGHT, FIRE);
        confirm();
        assertEquals(1 + 1, inbox.messageList.items.size());
        assertEquals(0, GraphicsUtil.loadMessageMap().size());
        run.press(FIRE);
        run.waitFor(MessageDetailPage.class);
        // The last message is deleted from its detail page. That leads back to an empty list whose
        // selected item is the HighlightButton, and the server's inbox for 10001 lists nothing.
        run.press(RIGHT, FIRE);
        confirm();
        inbox = (MessageListPage) run.waitFor(MessageListPage.class);
        assertEquals(0, MessageListPage.messages.size());
        assertTrue(inbox.messageList.getSelectedItem() instanceof HighlightButton);
        assertEquals("0\t1\n", run.http("messages?uid=10001&page=1&size=10"));
    }

    @Test
    void commentsAndMyCommentsShowTheirRowsAndTurnPages() throws Exception {
        for (int i = 0; i < 10; i++) {
            // Ten comments from 10003 make two pages, which the list's header row reports.
            run.http("postComment?uid=10003&text=c" + i);
        }
        CommentPage page = openComments();
        assertTrue(CommunityRun.texts(((ListItem) page.components.elementAt(0)).detailRow).indexOf("评论页数:2页") >= 0);
        // The time text comes from the remark of the first comment GameState loads.
        PlayerInfo first = (PlayerInfo) GameState.loadComments(1, 10).elementAt(0);
        Item[] row = rowItems(page.commentList, 0);
        assertEquals("大刚", row[0].text);
        assertEquals(GraphicsUtil.formatTime(first.remark), row[1].text);
        assertEquals("c9", row[2].text);
        // Another player's comment has three items: name, time and text.
        assertEquals(3, row.length);
        for (int i = 0; i < 10; i++) {
            run.press(DOWN);
        }
        run.press(RIGHT, FIRE);
        run.waitFor(CommentPage.class);
        // Page 2 holds three comments and the pager. The signed-in player's own comment there adds
        // the 查看 and 删除 items.
        assertEquals(3 + 1, page.commentList.items.size());
        row = rowItems(page.commentList, 1);
        assertEquals("大家一起来挑战吧", row[2].text);
        assertEquals("查看", row[3].text);
        assertEquals("删除", row[4].text);
        // UP and RIGHT switch to the own comments tab: one comment and the pager, with the text as
        // the fourth item.
        run.press(UP, RIGHT);
        run.waitFor(CommentPage.class);
        assertEquals(1 + 1, page.myCommentList.items.size());
        assertEquals("大家一起来挑战吧", rowItems(page.myCommentList, 0)[3].text);
    }

    @Test
    void aCommentReadsInFullAndTheSoftKeysGoBackOrLeave() throws Exception {
        openComments();
        // FIRE on the first comment opens its full text, headed by the writer's name. DOWN, LEFT
        // and FIRE then open the player's own comment, headed 我说:.
        run.press(FIRE);
        CommentTextScreen text = (CommentTextScreen) run.waitFor(CommentTextScreen.class);
        assertEquals("莉莉说:", ((Item) text.components.elementAt(0)).text);
        MicroEmu.pressKey(run.midlet, GameCanvas2.softKeyRight);
        run.waitFor(CommentPage.class);
        run.press(DOWN, LEFT, FIRE);
        text = (CommentTextScreen) run.waitFor(CommentTextScreen.class);
        assertEquals("我说:", ((Item) text.components.elementAt(0)).text);
        assertEquals("大家一起来挑战吧|", CommunityRun.texts((TextPanel) text.components.elementAt(1)));
        MicroEmu.pressKey(run.midlet, GameCanvas2.softKeyRight);
        run.waitFor(CommentPage.class);
        // The left soft key ends the MIDlet.
        MicroEmu.pressKey(run.midlet, GameCanvas2.softKeyLeft);
        run.left();
    }

    @Test
    void aLongCommentsLinesFitTheWidthTheyAreWrappedTo() throws Exception {
        run.http("postComment?uid=10003&text=" + "wrapped+in+the+small+font+and+drawn+in+it+0123456789012345678901234567890123456789");
        openComments();
        run.press(FIRE);
        CommentTextScreen text = (CommentTextScreen) run.waitFor(CommentTextScreen.class);
        Vector lines = ((TextPanel) text.components.elementAt(1)).items;
        assertTrue(lines.size() > 1);
        for (int i = 0; i < lines.size(); i++) {
            // Each wrapped line must fit ten elevenths of the screen width; at 240 pixels that is
            // 240 * 10 / 11 = 218.
            assertTrue(((Item) lines.elementAt(i)).width <= text.width * 10 / 11);
        }
    }

    @Test
    void aPostedCommentStandsFirstInBothTabs() throws Exception {
        openComments();
        // UP twice and FIRE open the compose page. The sent comment must then head the list of all
        // comments and the own list.
        run.press(UP, UP, FIRE);
        send("新的评论");
        CommentPage page = (CommentPage) run.waitFor(CommentPage.class);
        assertEquals("新的评论", rowItems(page.commentList, 0)[2].text);
        run.press(UP, RIGHT);
        run.waitFor(CommentPage.class);
        assertEquals("新的评论", rowItems(page.myCommentList, 0)[3].text);
    }

    @Test
    void deletingAnOwnCommentRemovesItAndAnEmptiedPageReloads() throws Exception {
        CommentPage page = openComments();
        // DOWN and FIRE delete the own comment on the second row. After confirming, two comments
        // and the pager remain.
        run.press(DOWN, FIRE);
        confirm();
        assertEquals(2 + 1, page.commentList.items.size());
        // The own tab was emptied, so its first row is the HighlightButton, and the server lists
        // no comments.
        run.press(UP, UP, RIGHT);
        run.waitFor(CommentPage.class);
        assertTrue(page.myCommentList.items.elementAt(0) instanceof HighlightButton);
        assertEquals("0\t1\n", run.http("comments?uid=10001&mine=1&page=1&size=10"));
    }

    @Test
    void aFailedLoadOfMyCommentsShowsTheErrorAndEndsLoading() throws Exception {
        CommentPage page = openComments();
        // With the server stopped, switching to the own tab fails. The alert shows
        // GameState.errorMessage, and the page keeps its comment list.
        run.server.stop(0);
        run.press(UP, RIGHT);
        assertEquals(GameState.errorMessage + "|", run.alert());
        assertTrue(page.components.contains(page.commentList));
    }

    private MessageListPage openInbox() throws Exception {
        // From the main page, DOWN enters the tabs and two RIGHTs reach 消息.
        run.press(DOWN, RIGHT, RIGHT, FIRE);
        return (MessageListPage) run.waitFor(MessageListPage.class);
    }

    private static ListEntry message(int i) {
        return (ListEntry) MessageListPage.messages.elementAt(i);
    }

    private CommentPage openComments() throws Exception {
        run.press(DOWN, FIRE);
        return (CommentPage) run.waitFor(CommentPage.class);
    }

    /** Writes the text on the compose page and presses 发送. */
    private void send(String text) throws Exception {
        ComposePage compose = (ComposePage) run.waitFor(ComposePage.class);
        // FIRE opens the TextBox, enterText types and confirms it, and DOWN and FIRE reach the
        // send button.
        run.press(FIRE);
        MicroEmu.enterText(run.midlet, text);
        assertEquals(text, compose.inputField.text);
        run.press(DOWN, FIRE);
    }

    /** OK on the 确认删除? dialog. */
    private void confirm() throws Exception {
        // The dialog is held in slot 1 of GameState.dialogs while it is shown. FIRE takes OK and
        // clears the slot, and run.idle runs before the next key.
        assertTrue(GameState.dialogs[1] instanceof ConfirmDialog);
        run.press(FIRE);
        assertNull(GameState.dialogs[1]);
        run.idle();
    }

    private static Item[] rowItems(TextPanel list, int row) {
        Object cell = list.items.elementAt(row);
        // A cell is either a RankCell, whose items are in textBox, or a ListItem, whose items are
        // in detailRow. copyInto returns them as an array in row order.
        TextPanel detail = cell instanceof RankCell ? ((RankCell) cell).textBox : ((ListItem) cell).detailRow;
        Item[] items = new Item[detail.items.size()];
        detail.items.copyInto(items);
        return items;
    }
}
