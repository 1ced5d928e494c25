/*
 * Drives the community screens end to end through CommunityRun, pressing MIDP game-action keys and
 * waiting for screens, while the test server holds the rankings and challenges. In these runs FIRE
 * from the start opens the rankings and RIGHT, RIGHT, FIRE the challenge list. The assertions read
 * the screens' lists and GameState after each server round trip.
 */
package unnamed;

import static javax.microedition.lcdui.Canvas.DOWN;
import static javax.microedition.lcdui.Canvas.FIRE;
import static javax.microedition.lcdui.Canvas.RIGHT;
import static javax.microedition.lcdui.Canvas.UP;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import engine.base.GameCanvas2;

/** Rankings, starting a challenge, the challenge list and its history. */
class RankChallengeTest {
    @RegisterExtension
    final CommunityRun run = new CommunityRun();

    @Test
    void rankingsKeepTheOwnRecordApartPageAndNameGuests() throws Exception {
        // Signing in an unknown uid makes the server add a player with an empty name and score 0,
        // who later shows up ranked 13th under a guest label.
        run.http("login?uid=20000");
        // Eight players ask 10001 to be friends and 10001 accepts each, so the friends' ranking
        // grows past one page.
        for (int uid = 10005; uid <= 10012; uid++) {
            run.http("requestFriend?uid=" + uid + "&friend=10001");
            run.http("addFriend?uid=10001&friend=" + uid);
        }
        run.press(FIRE);
        RankScreen ranks = (RankScreen) run.waitFor(RankScreen.class);
        assertEquals("10001", RankScreen.ownRecord.uid);
        assertEquals(1200, RankScreen.ownRecord.score);
        assertEquals(4, RankScreen.ownRecord.rank);
        // Ten player rows plus one more row, the paging row that ten DOWN presses reach.
        assertEquals(10 + 1, ranks.topListView.items.size());
        for (int i = 0; i < 10; i++) {
            run.press(DOWN);
        }
        // RIGHT then FIRE on the paging row loads page 2, which holds the last three of the
        // thirteen players.
        run.press(RIGHT, FIRE);
        run.idle();
        assertEquals(3, RankScreen.topList.size());
        assertTrue(CommunityRun.texts(((ListItem) ranks.topListView.items.elementAt(2)).detailRow).startsWith("游客2|排名:13|"));
        // Three DOWNs reach the paging row again, and FIRE goes back to page 1.
        run.press(DOWN, DOWN, DOWN, FIRE);
        run.idle();
        assertEquals(10, RankScreen.topList.size());
        // UP then RIGHT switches to the friends' ranking.
        run.press(UP, RIGHT);
        run.idle();
        // Eleven friends and the signed-in player, whose leading own record is dropped.
        assertEquals(10, RankScreen.friendList.size());
        // Eleven presses reach the paging row; page 2 holds the last two of the twelve ranked
        // players.
        for (int i = 0; i < 11; i++) {
            run.press(DOWN);
        }
        run.press(RIGHT, FIRE);
        run.idle();
        assertEquals(2, RankScreen.friendList.size());
        assertEquals(2 + 1, ranks.friendListView.items.size());
    }

    @Test
    void afterAFailedLoadOfTheFriendsRanksDownIsIgnoredAndTheSoftKeysWork() throws Exception {
        run.press(FIRE);
        run.waitFor(RankScreen.class);
        // Stopping the server makes the next load, the friends' ranking, fail with
        // GameState.errorMessage.
        run.server.stop(0);
        run.press(UP, RIGHT);
        assertEquals(GameState.errorMessage + "|", run.alert());
        // FIRE closes the alert; the DOWN after it must not act on the list that never loaded.
        run.press(FIRE, DOWN);
        MicroEmu.pressKey(run.midlet, GameCanvas2.softKeyLeft);
        run.left();
    }

    @Test
    void startBattleRefusesPointsToTheOpenChallengeOrStartsOne() throws Exception {
        run.press(FIRE);
        run.waitFor(RankScreen.class);
        // The own row: the server refuses a challenge to oneself.
        run.press(DOWN, DOWN, DOWN, FIRE);
        run.waitFor(StartChallengeScreen.class);
        run.press(DOWN);
        // The time of the first refused attempt; the check below keeps the repeated presses inside
        // the following second.
        long first = System.currentTimeMillis();
        run.press(FIRE);
        assertEquals("不能向这位玩家发起挑战|", run.alert());
        // FIREs pressed shortly after the refusal open no second dialog.
        run.press(FIRE, FIRE);
        Thread.sleep(300);
        assertTrue(System.currentTimeMillis() - first < 1300);
        assertNull(GameState.dialogs[1]);
        // After more than a second has passed, FIRE is handled again and brings up a text message
        // screen.
        Thread.sleep(1000);
        run.press(FIRE);
        assertTrue(run.popup() instanceof TextMessageScreen);
        run.press(FIRE, RIGHT, FIRE);
        run.waitFor(RankScreen.class);
        // 小明 has an open challenge with the player: the server's text, and 查看 opens the list.
        run.press(DOWN, FIRE);
        run.waitFor(StartChallengeScreen.class);
        run.press(DOWN, FIRE);
        TitledMenu open = run.popup();
        assertTrue(open instanceof ResultDialog);
        assertEquals("你们之间已有一场未完成的挑战", ((Item) open.components.elementAt(0)).text);
        run.press(FIRE);
        run.waitFor(ChallengeScreen.class);
        MicroEmu.pressKey(run.midlet, GameCanvas2.softKeyRight);
        run.waitFor(PageScreen.class);
        // 莉莉 for 12 hours: a new challenge, and the community is left towards it.
        run.press(FIRE);
        run.waitFor(RankScreen.class);
        run.press(FIRE);
        run.waitFor(StartChallengeScreen.class);
        run.press(RIGHT, FIRE, DOWN, FIRE);
        run.left();
        // The server lists open challenges newest first, so the one just started is the first item
        // of page 1.
        UserProfile started = (UserProfile) GameState.loadChallengeItems(1, 10).elementAt(0);
        assertEquals("你向莉莉发起了挑战(12小时)", started.nickname);
        assertEquals(started.userId, GameState.selectedId);
    }

    @Test
    void challengesAcceptOrContinueAndCancelSteppingBackFromAnEmptiedPage() throws Exception {
        // startBattle answers status, challenge id and message separated by tabs; field 1 is the
        // id of the player's own challenge to 10003.
        String own = run.http("startBattle?uid=10001&hours=6&opponent=10003").split("\t")[1];
        // Nine newer challenges to the player fill page 1 above the own row, and the older, seeded
        // open challenge of 小明 spills onto page 2.
        for (int uid = 10004; uid <= 10012; uid++) {
            run.http("startBattle?uid=" + uid + "&hours=6&opponent=10001");
        }
        run.press(RIGHT, RIGHT, FIRE);
        ChallengeScreen screen = (ChallengeScreen) run.waitFor(ChallengeScreen.class);
        // One win and one loss give 1 * 100 / 2 = 50 percent.
        assertEquals("阿强|胜:1|负:1|胜率:50%|", CommunityRun.texts(((ListItem) screen.components.elementAt(0)).detailRow));
        assertTrue(CommunityRun.texts(((RankCell) screen.challengeList.items.elementAt(0)).textBox).endsWith("|应战|取消|"));
        assertEquals(0, ((RankCell) screen.challengeList.items.elementAt(0)).textBox.scrollOffset);
        assertTrue(CommunityRun.texts(((RankCell) screen.challengeList.items.elementAt(9)).textBox).endsWith("|继续|取消|"));
        // Ten presses reach the paging row below the ten challenges.
        for (int i = 0; i < 10; i++) {
            run.press(DOWN);
        }
        run.press(RIGHT, FIRE);
        run.idle();
        assertEquals(1 + 1, screen.challengeList.items.size());
        // 取消 on 小明's challenge empties page 2, which steps back to page 1.
        run.press(RIGHT, FIRE);
        assertEquals(10 + 1, screen.challengeList.items.size());
        assertEquals(10, GameState.loadChallengeItems(1, 10).size());
        assertEquals(1, GameState.pageCount);
        // Nine DOWNs reach the tenth row, the own challenge, and FIRE continues it, selecting its
        // id.
        for (int i = 0; i < 9; i++) {
            run.press(DOWN);
        }
        run.press(FIRE);
        assertEquals(own, GameState.selectedId);
    }

    @Test
    void historyListsTheDecidedChallengesAndPages() throws Exception {
        run.press(RIGHT, RIGHT, FIRE);
        ChallengeScreen screen = (ChallengeScreen) run.waitFor(ChallengeScreen.class);
        // UP then RIGHT switches to the history tab.
        run.press(UP, RIGHT);
        run.idle();
        assertEquals(2 + 1, screen.historyList.items.size());
        assertEquals("你败给了莉莉 2024-04-27 10:00|", CommunityRun.texts(((RankCell) screen.historyList.items.elementAt(0)).textBox));
        TextPanel before = screen.historyList;
        // Three DOWNs reach the paging row; the next page is built into a new TextPanel rather
        // than refilling the old one.
        run.press(DOWN, DOWN, DOWN, RIGHT, FIRE);
        run.idle();
        assertNotSame(before, screen.historyList);
        assertEquals(2 + 1, screen.historyList.items.size());
    }
}
