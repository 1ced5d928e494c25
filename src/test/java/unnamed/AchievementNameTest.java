package unnamed;

import static javax.microedition.lcdui.Canvas.DOWN;
import static javax.microedition.lcdui.Canvas.FIRE;
import static javax.microedition.lcdui.Canvas.RIGHT;
import static javax.microedition.lcdui.Canvas.UP;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import engine.base.GameCanvas2;

/** Own and friends' achievements, and the own name edited from the page headers. */
class AchievementNameTest {
    @RegisterExtension
    final CommunityRun run = new CommunityRun();

    @Test
    void ownAchievementsListTheUnlockedThenTheLockedOnes() throws Exception {
        run.press(RIGHT, FIRE);
        AchievementPage page = (AchievementPage) run.waitFor(AchievementPage.class);
        assertEquals(1 + 2, page.achievementList.items.size());
        assertEquals("初出茅庐|1|赢得第一场对战|2024-05-01 11:00|", row(page.achievementList, 0));
        assertEquals("连胜三场|连续赢得三场对战|", row(page.achievementList, 1));
    }

    @Test
    void aFriendsAchievementsOpenFromTheFriendsTab() throws Exception {
        run.press(RIGHT, FIRE);
        AchievementPage page = (AchievementPage) run.waitFor(AchievementPage.class);
        run.press(RIGHT);
        run.idle();
        assertEquals(4, page.friendList.items.size());
        assertEquals("莉莉|4|", row(page.friendList, 0));
        run.press(FIRE);
        TextPanel rows = (TextPanel) run.waitFor(FriendAchieveScreen.class).components.lastElement();
        assertEquals(2, rows.items.size());
        assertEquals("连胜三场|3|连续赢得三场对战|2024-04-25 21:00|", row(rows, 1));
        MicroEmu.pressKey(run.midlet, GameCanvas2.softKeyRight);
        run.waitFor(AchievementPage.class);
        // 小雪 has unlocked none.
        run.press(RIGHT, DOWN, DOWN, FIRE);
        rows = (TextPanel) run.waitFor(FriendAchieveScreen.class).components.lastElement();
        assertEquals("小雪", FriendAchieveScreen.friendName);
        assertEquals(1, rows.items.size());
        assertFalse(rows.items.elementAt(0) instanceof ListItem);
    }

    @Test
    void aFailedLoadOfTheFriendsTabShowsTheErrorAndEndsLoading() throws Exception {
        run.press(RIGHT, FIRE);
        AchievementPage page = (AchievementPage) run.waitFor(AchievementPage.class);
        run.server.stop(0);
        run.press(RIGHT);
        assertEquals(GameState.errorMessage + "|", run.alert());
        assertTrue(page.components.contains(page.achievementList));
    }

    @Test
    void theOwnNameIsEditedFromTheThreeHeaders() throws Exception {
        run.press(UP, FIRE);
        assertTrue(header(rename("阿强A")).startsWith("阿强A|(修改)|"));
        run.press(DOWN, RIGHT, FIRE);
        run.waitFor(FriendListScreen.class);
        run.press(UP, FIRE);
        assertTrue(header(rename("阿强B")).startsWith("阿强B|(修改)|"));
        MicroEmu.pressKey(run.midlet, GameCanvas2.softKeyRight);
        run.waitFor(PageScreen.class);
        run.press(DOWN, RIGHT, RIGHT, FIRE);
        run.waitFor(MessageListPage.class);
        run.press(UP, FIRE);
        assertTrue(header(rename("阿强C")).startsWith("阿强C|(修改)|"));
        assertTrue(run.http("login?uid=10001").startsWith("10001\t阿强C\t"));
    }

    /** Enters the name in the text box the header opened and waits for the page built again. */
    private TitledMenu rename(String name) throws Exception {
        TitledMenu old = GameState.instance.page;
        MicroEmu.enterText(run.midlet, name);
        for (int i = 0; i < 100 && (GameState.instance.page == old || GameState.loading); i++) {
            Thread.sleep(50);
        }
        return GameState.instance.page;
    }

    private static String header(TitledMenu page) {
        return CommunityRun.texts(((ListItem) page.components.elementAt(0)).detailRow);
    }

    private static String row(TextPanel list, int index) {
        return CommunityRun.texts(((ListItem) list.items.elementAt(index)).detailRow);
    }
}
