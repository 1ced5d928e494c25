package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import engine.base.GameCanvas2;
import engine.base.Screen;

/**
 * The community's hub: the screen GameCanvas2 ticks. A state number names a page; entering it
 * builds the page, through its loader thread where the page fetches from the community server.
 * Every frame the page (or the popup in dialogs[1]) gets the keys and is drawn, with the loading
 * indicator over it while a loader runs. It also holds the signed-in user and the client side of
 * the community server: GET requests answered by UTF-8 lines of tab-separated fields (see the
 * stand-in stubs/community/CommunityServer.java).
 */
public class GameState extends Screen implements CommandListener {
    /**
     * The constructor sets both; startApp makes one only when none exists, so a run has a single
     * instance.
     */
    public static GameState instance;
    public static GameState current;
    /**
     * Set by startApp and cleared by destroyApp; login and edit need it set.
     */
    public static MIDlet midlet;
    /**
     * While set, update does nothing, but draw still paints.
     */
    public static boolean paused;
    public static boolean musicEnabled;
    public static boolean sfxEnabled;

    /** Page requests under their callers' names; update() hands them to pendingState. */
    public int nextState = -1;
    /**
     * Applied after nextState, so if both are set in one tick nextScreen wins.
     */
    public int nextScreen = -1;
    /** Pages the loader threads build; update() shows them and hides the loading indicator. */
    public volatile TitledMenu mainPage;
    public volatile GameListScreen gameListScreen;
    volatile TitledMenu page;
    /** The game list has no state number in the tree; a host game asks for it with this one. */
    public static final int GAME_LIST = 100;

    /** Slot 1 holds the popup drawn over the page and given the keys: a dialog or a message. */
    public static TitledMenu[] dialogs = new TitledMenu[2];
    /**
     * The same array as dialogs, so pageCache[1] is the popup slot.
     */
    public static TitledMenu[] pageCache = dialogs;
    public static String errorMessage = "网络连接失败,请稍后再试";
    static volatile boolean loading;

    /**
     * All four point at one profile, set together by setUser.
     */
    public static UserProfile2 currentUser, currentProfile, userProfile, localUser;
    /** The signed-in user's name and picture as the page headers read them. */
    public static String title, achieveHeader, headerTitle, playerName, commentHint;
    public static String avatarPath = "/res/head.png", avatarId = avatarPath, iconPath = avatarPath,
            playerHead = avatarPath, headerArt = avatarPath, titleText = avatarPath;
    public static boolean[] tabEnabled = new boolean[6];
    /** The challenge to play once the community is left. */
    public static String selectedId;

    /** Each paged loader's pair: total pages, then the page the server served. */
    public static int totalCount, pageCount, commentTotal, commentLimit, lastScrollX, lastScrollY,
            savedIndexX, savedIndexY, totalResults, currentPage, scrollStart, scrollEnd;
    /**
     * Written by paged and copied into the caller's pair straight after. A failed call leaves them
     * as they were, so the pair keeps the previous counts.
     */
    private static int pagesFound, pageFound;

    /**
     * Both null until login reads them from the application properties.
     */
    private static String server, userId;
    /**
     * Record kinds for record(); GAME takes its default branch.
     */
    private static final int USER = 0, TEXT = 1, SCORE = 2, CHALLENGE = 3, COMMENT = 4, MESSAGE = 5,
            GAME = 6;

    /**
     * Shared by every TextBox that edit opens; commandAction tells them apart by identity.
     */
    private static final Command OK = new Command("确定", Command.OK, 1);
    private static final Command CANCEL = new Command("取消", Command.BACK, 1);
    /**
     * Which field the open TextBox fills, and the screen to return to afterwards.
     */
    private int editCode;
    private Displayable editReturn;

    public GameState() {
        instance = current = this;
        // Nothing is drawn until the first page is entered on the first tick.
        state = -1;
        pendingState = 0;
    }

    /**
     * Pages that fetch run a loader behind the loading indicator. The others are built at once on
     * this thread. A state not listed does nothing, leaving the previous page up.
     */
    public void onEnter(int state) {
        switch (state) {
        case 0:
            // Cleared so that update waits for the new main page instead of showing the old one.
            mainPage = null;
            // The inbox is fetched again when its tab is next opened.
            MessageListPage.messages = null;
            start(new MainPageInitThread(this));
            break;
        case 1:
            start(new RankScreenThread(this));
            break;
        case 2:
            start(new AchievementPageThread(this));
            break;
        case 3:
            start(new ChallengeScreenThread(this));
            break;
        case 4:
            start(new CommentPageThread(this));
            break;
        case 5:
            start(new FriendListScreenThread(this));
            break;
        case 6:
            start(new MessageListPageThread(this));
            break;
        case 7:
            showScreen(new SearchScreen());
            break;
        case 8:
            start(new SearchResultThread(this));
            break;
        case 10:
            start(new FriendAchieveThread(this));
            break;
        case 16:
            showScreen(new MessageDetailPage());
            break;
        case 9:
        case 17:
        case 42:
            // A message to a friend returns to the friends, a comment to the comments; a reply
            // returns where its caller set sendState.
            ComposePage.mode = state;
            if (state != 17) {
                ComposePage.sendState = state == 9 ? 5 : 4;
            }
            showScreen(new ComposePage());
            break;
        case 32:
            showScreen(new StartChallengeScreen());
            break;
        case 43:
            showScreen(new CommentTextScreen());
            break;
        case 51:
            start(new FriendRequestThread(this));
            break;
        case 54:
            start(new PlayerDynamicThread(this));
            break;
        case GAME_LIST:
            // Only the first visit builds the list with TopListInitThread. The cast gives both
            // branches of the conditional a common type.
            start(gameListScreen == null ? (Thread) new TopListInitThread(this) : new ReturnToMenuThread(this));
            break;
        }
    }

    /**
     * The indicator is turned on before the thread starts, so a loader that finishes at once can
     * still turn it off.
     */
    private void start(Thread loader) {
        showLoading();
        loader.start();
    }

    public void showScreen(TitledMenu screen) {
        page = screen;
    }

    public void update() {
        if (paused) {
            return;
        }
        // The main page and the game list are built off this thread and picked up here.
        if (state == 0 && mainPage != null && page != mainPage) {
            showScreen(mainPage);
            hideLoading();
        } else if (state == GAME_LIST && gameListScreen != null && page != gameListScreen) {
            showScreen(gameListScreen);
            hideLoading();
        }
        // Keys wait while a page loads; an open popup takes them from the page.
        if (!loading) {
            // Per tick, only one of the popup and the page gets the keys.
            TitledMenu popup = dialogs[1];
            if (popup != null) {
                popup.update();
            } else if (page != null) {
                page.update();
            }
        }
        if (nextState != -1) {
            pendingState = nextState;
            nextState = -1;
        }
        if (nextScreen != -1) {
            pendingState = nextScreen;
            nextScreen = -1;
        }
    }

    public void draw(Graphics g) {
        // Read once, so the null check and the paint use the same page even if another thread
        // replaces it.
        TitledMenu shown = page;
        if (shown != null) {
            shown.paintAll(g);
        } else {
            // A blank white screen until the first page arrives.
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, GameCanvas2.screenWidth, GameCanvas2.screenHeight);
        }
        TitledMenu popup = dialogs[1];
        if (popup != null) {
            popup.paintAll(g);
        }
        if (loading) {
            String text = "加载中...";
            // Text plus 10 pixels each side and 6 above and below: text 60 wide in a 16-high font
            // gives an 80 by 28 box.
            int w = Theme.smallFont.stringWidth(text) + 20;
            int h = Theme.smallFont.getHeight() + 12;
            int x = (GameCanvas2.screenWidth - w) / 2;
            int y = (GameCanvas2.screenHeight - h) / 2;
            // The page may have left a narrower clip; the indicator needs the whole screen.
            g.setClip(0, 0, GameCanvas2.screenWidth, GameCanvas2.screenHeight);
            g.setFont(Theme.smallFont);
            g.setColor(0x262425);
            g.fillRect(x, y, w, h);
            g.setColor(0x3F760A);
            // w - 1 and h - 1 because drawRect covers one pixel more than fillRect in each
            // direction.
            g.drawRect(x, y, w - 1, h - 1);
            g.setColor(0xFFFFFF);
            g.drawString(text, x + 10, y + 6, Graphics.TOP | Graphics.LEFT);
        }
    }


    public static void showLoading() {
        loading = true;
    }

    public static void hideLoading() {
        loading = false;
    }

    /**
     * These pairs are aliases under their callers' names; each only turns the indicator on or off.
     */
    public static void beginLoading() {
        showLoading();
    }

    public static void endLoading() {
        hideLoading();
    }

    public static void beginLoad() {
        showLoading();
    }

    public static void finishLoad() {
        hideLoading();
    }

    public static void saveAll() {
        showLoading();
    }

    public static void refreshAll() {
        hideLoading();
    }

    /** A popup with the text, closed with FIRE or a soft key. */
    public static void showMessage(String text) {
        TextMessageScreen popup = new TextMessageScreen();
        popup.setText(text);
        // One popup at a time: a new message replaces whatever is in slot 1.
        pageCache[1] = popup;
    }

    public static void showAlert(String text) {
        showMessage(text);
    }

    public static void showError(String text) {
        showMessage(text);
    }

    /** A host game's alert: its text in the message popup. */
    public static void showAlert(String title, int code, String alert, String bullet, String text) {
        showMessage(text);
    }

    // Leaving the community: every exit key ends up in leave().

    public static void goBack() {
        leave();
    }

    public static void navigate() {
        leave();
    }

    public static void quitGame() {
        leave();
    }

    /** The game the community runs inside; null when it runs alone. */
    static Dialog host;

    /** The one place the community is left: inside a game control goes back to it, alone (MainMidlet) that ends the MIDlet. */
    static void leave() {
        if (host != null) {
            host.leave();
            return;
        }
        GameCanvas2.stopped = true;
        midlet.notifyDestroyed();
    }

    // Text entry: the input hooks open a TextBox for the field their code names.

    public static GameState getCurrent() {
        // All three return the one instance.
        return instance;
    }

    public static GameState getPrompt() {
        return instance;
    }

    public static GameState controller() {
        return instance;
    }

    public void setState(byte code) {
        edit(code);
    }

    public void openScreen(byte code) {
        edit(code);
    }

    public void gotoScreen(byte code) {
        edit(code);
    }

    public void setSelection(byte code) {
        edit(code);
    }

    /**
     * Codes: 1 the own name, 2 the friend list's search text, 3 and 6 the search page's phone and
     * nickname, 11, 13 and 14 the text being composed.
     */
    private void edit(int code) {
        TitledMenu shown = page;
        String text = code == 1 ? currentUser.userName
                : code == 2 ? ((FriendListScreen) shown).searchInput.text
                : code == 3 ? ((SearchScreen) shown).phoneField.text
                : code == 6 ? ((SearchScreen) shown).nicknameField.text
                : ComposeDraft.text;
        // 140 is the TextBox maximum; a preset text longer than that makes the constructor throw
        // IllegalArgumentException.
        TextBox box = new TextBox("请输入", text == null ? "" : text, 140, TextField.ANY);
        box.addCommand(OK);
        box.addCommand(CANCEL);
        box.setCommandListener(this);
        // Set before the box is shown, since commandAction reads it to route the answer.
        editCode = code;
        // The text box returns to whatever showed the page (the canvas of this MIDlet or of a host).
        Display display = Display.getDisplay(midlet);
        editReturn = display.getCurrent();
        display.setCurrent(box);
    }

    /**
     * Any command but OK leaves the field unchanged; both paths return to the saved screen.
     */
    public void commandAction(Command c, Displayable d) {
        String text = ((TextBox) d).getString();
        // The casts below hold only if this is still the page that edit saw.
        TitledMenu shown = page;
        if (c == OK) {
            if (editCode == 1) {
                Vector rows = call("rename", arg("name", text));
                // A failed rename keeps the old user, and the page is not rebuilt.
                if (rows != null && rows.size() > 0) {
                    setUser((UserProfile2) record((String[]) rows.elementAt(0), USER));
                    // The page is built again so that its header shows the new name.
                    pendingState = state;
                }
            } else if (editCode == 2) {
                ((FriendListScreen) shown).searchInput.text = text;
            } else if (editCode == 3) {
                ((SearchScreen) shown).phoneField.text = text;
            } else if (editCode == 6) {
                ((SearchScreen) shown).nicknameField.text = text;
            } else {
                ((ComposePage) shown).inputField.setText(text);
            }
        }
        Display.getDisplay(midlet).setCurrent(editReturn);
    }

    // Signing in.

    /** Signs in the user the application property Community-User names; currentUser stays null on failure. */
    public static void login() {
        server = midlet.getAppProperty("Community-Server");
        userId = midlet.getAppProperty("Community-User");
        if (server == null || userId == null) {
            return;
        }
        // The first answer line is the user record.
        Vector rows = call("login", "");
        if (rows != null && rows.size() > 0) {
            setUser((UserProfile2) record((String[]) rows.elementAt(0), USER));
        }
    }

    /** Fetches the header data and the tabs the server offers before the main page is built. */
    public static void prepareMainPage() {
        Vector rows = call("main", "");
        // Needs both the user line and the flags line; otherwise the header and the tabs keep
        // their earlier values.
        if (rows != null && rows.size() > 1) {
            setUser((UserProfile2) record((String[]) rows.elementAt(0), USER));
            String[] flags = (String[]) rows.elementAt(1);
            // flags needs at least six fields, one per tab; only "1" enables a tab.
            for (int i = 0; i < tabEnabled.length; i++) {
                tabEnabled[i] = "1".equals(flags[i]);
            }
        }
    }

    /**
     * user must not be null; one profile serves every name the pages read.
     */
    private static void setUser(UserProfile2 user) {
        currentUser = currentProfile = userProfile = localUser = user;
        title = achieveHeader = headerTitle = playerName = commentHint = user.userName;
    }

    // Loaders: each returns the records (null when the server cannot be reached) and sets its pair.

    public static Vector loadPageItems(int page, int size) {
        Vector v = list(paged("dynamics", "", page, size), TEXT);
        totalCount = pagesFound;
        pageCount = pageFound;
        return v;
    }

    public static Vector loadPlayers(String uid, int page, int size) {
        Vector v = list(paged("dynamics", arg("player", uid), page, size), TEXT);
        totalResults = pagesFound;
        currentPage = pageFound;
        return v;
    }

    public static Vector loadFriendsPage(int page, int size) {
        Vector v = list(paged("friends", "", page, size), USER);
        lastScrollX = pagesFound;
        lastScrollY = pageFound;
        return v;
    }

    /**
     * Shares lastScrollX and lastScrollY with loadFriendsPage.
     */
    public static Vector loadRequestsPage(int page, int size) {
        Vector v = list(paged("requests", "", page, size), USER);
        lastScrollX = pagesFound;
        lastScrollY = pageFound;
        return v;
    }

    public static Vector searchResults(String nickname, String phone, int page, int size) {
        Vector v = list(paged("search", arg("nickname", nickname) + arg("phone", phone), page, size), USER);
        totalResults = pagesFound;
        currentPage = pageFound;
        return v;
    }

    public static Vector fetchTopRanks(int page, int size) {
        Vector v = list(paged("ranks", "", page, size), USER);
        scrollStart = pagesFound;
        scrollEnd = pageFound;
        return v;
    }

    /**
     * Shares scrollStart and scrollEnd with fetchTopRanks.
     */
    public static Vector fetchFriendRanks(int page, int size) {
        Vector v = list(paged("ranks", "&friends=1", page, size), USER);
        scrollStart = pagesFound;
        scrollEnd = pageFound;
        return v;
    }

    public static Vector loadChallengeItems(int page, int size) {
        Vector v = list(paged("challenges", "", page, size), CHALLENGE);
        totalCount = pagesFound;
        pageCount = pageFound;
        return v;
    }

    public static Vector loadHistoryItems(int page, int size) {
        Vector v = list(paged("history", "", page, size), CHALLENGE);
        totalCount = pagesFound;
        pageCount = pageFound;
        return v;
    }

    public static Vector loadComments(int page, int size) {
        Vector v = list(paged("comments", "", page, size), COMMENT);
        commentTotal = pagesFound;
        commentLimit = pageFound;
        return v;
    }

    public static Vector loadMyComments(int page, int size) {
        Vector v = list(paged("comments", "&mine=1", page, size), COMMENT);
        commentTotal = pagesFound;
        commentLimit = pageFound;
        return v;
    }

    public static Vector loadMessagePage(int page, int size) {
        Vector v = list(paged("messages", "", page, size), MESSAGE);
        savedIndexX = pagesFound;
        savedIndexY = pageFound;
        return v;
    }

    /** The signed-in user's friends. */
    public static Vector loadFriends() {
        return list(call("friends", ""), USER);
    }

    /** A friend's achievements. */
    public static Vector loadFriends(String friendId) {
        return list(call("achievements", arg("player", friendId)), SCORE);
    }

    public static Vector loadAchievements() {
        return list(call("achievements", ""), SCORE);
    }

    public static Vector fetchGames() {
        return list(call("games", ""), GAME);
    }

    /** Wins, losses and the win rate. */
    public static String[] getStats() {
        Vector rows = call("stats", "");
        // Null both when the server cannot be reached and when it answers nothing.
        return rows == null || rows.size() == 0 ? null : (String[]) rows.elementAt(0);
    }

    /**
     * Unlike call, failures are thrown to the caller; bytes that Image.createImage cannot decode
     * throw IllegalArgumentException.
     */
    public static Image downloadImage(String url) throws IOException {
        byte[] png = fetch(url);
        return Image.createImage(png, 0, png.length);
    }

    // Actions: what the user changes is kept by the server.

    /** Sends a game score for the signed-in player; the server keeps the best. */
    public static boolean uploadScore(int score) {
        // Signs in on demand, so a host game can upload before the community was ever opened.
        if (currentUser == null) {
            login();
        }
        return currentUser != null && done(call("score", "&score=" + score));
    }

    public static void addFriend(String uid) {
        call("addFriend", arg("friend", uid));
    }

    public static void ignoreRequest(String uid) {
        call("ignoreRequest", arg("friend", uid));
    }

    public static boolean deleteFriend(String uid) {
        return done(call("deleteFriend", arg("friend", uid)));
    }

    /** Asks the player to become a friend. */
    public static void openProfile(String uid) {
        call("requestFriend", arg("friend", uid));
    }

    /** Returns the status record: bio the status, userId the challenge, avatarUrl the message. */
    public static UserProfile startBattle(int option, String hours, String opponent) {
        // hours and opponent are encoded; option goes as a plain number.
        Vector rows = call("startBattle", "&option=" + option + arg("hours", hours) + arg("opponent", opponent));
        if (rows == null || rows.size() == 0) {
            return null;
        }
        // The first answer line needs at least three fields.
        String[] f = (String[]) rows.elementAt(0);
        UserProfile result = new UserProfile();
        result.bio = f[0];
        result.userId = f[1];
        result.avatarUrl = f[2];
        return result;
    }

    public static void deleteChallenge(String id) {
        call("deleteChallenge", arg("id", id));
    }

    /** The text comes encoded by GraphicsUtil.encodeText. */
    public static void sendMessage(String to, String text) {
        // Appended without arg, so the already-encoded text is not encoded a second time.
        call("sendMessage", arg("to", to) + "&text=" + text);
    }

    /** Posts a comment; the text comes encoded by GraphicsUtil.encodeText. */
    public static void sendBroadcast(String text) {
        call("postComment", "&text=" + text);
    }

    /** Deletes the message. */
    public static boolean canRemove(String messageId) {
        return done(call("deleteMessage", arg("id", messageId)));
    }

    /** Deletes the comment if it is the user's own. */
    public static boolean isOwnComment(String commentId) {
        return done(call("deleteComment", arg("id", commentId)));
    }

    // The API a host game reaches through AppFacade.

    public static void startApp(MIDlet host) {
        // The screen is made once and reused by later starts; only the MIDlet is replaced.
        midlet = host;
        if (instance == null) {
            new GameState();
        }
        GameCanvas2.setScreen(instance);
    }

    public static void destroyApp(MIDlet host) {
        // Only the MIDlet is dropped; the instance and its pages remain for the next startApp.
        midlet = null;
    }

    /** Whether the server offers the feature of main-page tab number flag. */
    public static boolean isFlagSet(int flag) {
        // flag must be 0 to 5.
        return tabEnabled[flag];
    }

    /** Back to the main page on the next tick. */
    public static void reset() {
        // Any open popup is dropped before the main page is entered again.
        dialogs[1] = null;
        instance.pendingState = 0;
    }

    public static void setBounds(int width, int height) {
        // Stored as short, so sizes must stay below 32768.
        GameCanvas2.screenWidth = (short) width;
        GameCanvas2.screenHeight = (short) height;
    }

    // The client side of the wire format.

    private static String arg(String name, String value) {
        // Every argument starts with &, so it follows the uid parameter that call always puts
        // first.
        return "&" + name + "=" + GraphicsUtil.encodeText(value);
    }

    private static boolean done(Vector rows) {
        // Success means a first line whose first field is exactly "1".
        return rows != null && rows.size() > 0 && "1".equals(((String[]) rows.elementAt(0))[0]);
    }

    /** A paged call: the first line (total pages, page served) goes to pagesFound and pageFound. */
    private static Vector paged(String name, String args, int page, int size) {
        // An answer starting "5\t2" sets pagesFound 5 and pageFound 2, and that line is dropped
        // from the returned rows.
        Vector rows = call(name, args + "&page=" + page + "&size=" + size);
        if (rows == null || rows.size() == 0) {
            return null;
        }
        String[] counts = (String[]) rows.elementAt(0);
        // A non-numeric counts line throws NumberFormatException out to the loader; call's catch
        // does not cover it.
        pagesFound = Integer.parseInt(counts[0]);
        pageFound = Integer.parseInt(counts[1]);
        rows.removeElementAt(0);
        return rows;
    }

    /** The answer's lines split into fields, or null when the server cannot be reached. */
    private static Vector call(String name, String args) {
        try {
            // uid is always the first parameter, and the args add the rest.
            String text = new String(fetch(server + name + "?uid=" + GraphicsUtil.encodeText(userId) + args), "UTF-8");
            Vector rows = new Vector();
            int start = 0;
            // Empty lines are skipped, and a last line without \n is still taken: "a\n\nb" gives
            // two rows. A trailing \r stays in the last field.
            while (start < text.length()) {
                int end = text.indexOf('\n', start);
                if (end < 0) {
                    end = text.length();
                }
                if (end > start) {
                    rows.addElement(split(text.substring(start, end)));
                }
                start = end + 1;
            }
            return rows;
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] fetch(String url) throws IOException {
        HttpConnection c = (HttpConnection) Connector.open(url);
        try {
            // Only 200 counts; any other status throws, which call turns into null.
            if (c.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new IOException(url + ": " + c.getResponseCode());
            }
            InputStream in = c.openInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            // Stops at end of stream (-1); a read of 0 also ends the loop.
            for (int n = in.read(buf); n > 0; n = in.read(buf)) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } finally {
            // The connection is closed on every path.
            c.close();
        }
    }

    /**
     * Empty fields are kept: "a\t\tb" gives three fields with an empty middle one, and a line
     * without a tab gives one field.
     */
    private static String[] split(String line) {
        Vector fields = new Vector();
        int start = 0;
        for (int tab = line.indexOf('\t'); tab >= 0; tab = line.indexOf('\t', start)) {
            fields.addElement(line.substring(start, tab));
            start = tab + 1;
        }
        fields.addElement(line.substring(start));
        String[] f = new String[fields.size()];
        fields.copyInto(f);
        return f;
    }

    /**
     * null passes through, so callers can tell no answer from an empty one.
     */
    private static Vector list(Vector rows, int kind) {
        if (rows == null) {
            return null;
        }
        Vector v = new Vector();
        for (int i = 0; i < rows.size(); i++) {
            v.addElement(record((String[]) rows.elementAt(i), kind));
        }
        return v;
    }

    /** One answer line as the data class the screens read; field order as the stand-in writes it. */
    private static Object record(String[] f, int kind) {
        switch (kind) {
        case USER:
            UserProfile2 user = new UserProfile2();
            user.uid = f[0];
            user.userName = f[1];
            user.score = Integer.parseInt(f[2]);
            user.rank = Integer.parseInt(f[3]);
            user.gameFeint = f[4];
            return user;
        case TEXT:
            TextHolder line = new TextHolder();
            line.text = f[0];
            return line;
        case SCORE:
            ScoreRecord score = new ScoreRecord();
            score.enabled = "1".equals(f[0]);
            score.title = f[1];
            score.count = Integer.parseInt(f[2]);
            score.subtitle = f[3];
            score.description = f[4];
            return score;
        case CHALLENGE:
            UserProfile challenge = new UserProfile();
            challenge.nickname = f[0];
            challenge.city = f[1];
            challenge.userId = f[2];
            return challenge;
        case COMMENT:
            PlayerInfo comment = new PlayerInfo();
            comment.id = f[0];
            comment.nickname = f[1];
            comment.avatarUrl = f[2];
            comment.title = f[3];
            comment.remark = f[4];
            return comment;
        case MESSAGE:
            ListEntry message = new ListEntry();
            message.title = f[0];
            message.subtitle = f[1];
            message.description = f[2];
            message.iconUrl = f[3];
            message.actionUrl = f[4];
            message.count = Integer.parseInt(f[5]);
            return message;
        default:
            GameInfo game = new GameInfo();
            game.name = f[0];
            game.feeType = f[1];
            game.iconUrl = f[2];
            game.downloadUrl = f[3];
            return game;
        }
    }
}
