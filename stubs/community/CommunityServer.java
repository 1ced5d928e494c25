package community;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;
import javax.imageio.ImageIO;

/**
 * Stand-in for the community's game server, which lies outside this project: a small HTTP server
 * that keeps its data in memory, seeded from stubs/community/community.txt (format at its top; read
 * from the project folder), and stores what the client sends so that later reads show it.
 *
 * Wire format: GET /call?uid=signed-in user&more parameters (URL-encoded UTF-8); the answer is
 * UTF-8 text, one record a line, fields separated by a tab. A paged list (asked with page and size)
 * starts with a line holding the total pages and the page served, clamped to 1..total. Actions
 * answer 1 (done) or 0. Calls:
 *   login                        user line: uid, name, score, rank, achievement stars (any uid signs in)
 *   main                         user line, then the six feature flags of the main page's tabs
 *   dynamics [player]            paged feed lines: own and friends' dynamics, or one player's
 *   friends [page]               user lines of the friends (paged when page is given)
 *   requests                     paged user lines of those asking to be friends
 *   addFriend / ignoreRequest friend    answer a request;  deleteFriend friend;  requestFriend friend
 *   search nickname phone        paged user lines matching both (an empty one matches all)
 *   achievements [player]        unlocked (1/0), title, stars, text, time (times in milliseconds)
 *   ranks [friends=1]            paged user lines by score; the own line comes first after the page line
 *   stats                        wins, losses, win rate
 *   challenges / history         paged: text, challenger uid, challenge id (open / decided ones)
 *   startBattle hours opponent   status (0 ok, 3001 one is open already, 1 refused), id, message
 *   deleteChallenge id
 *   comments [mine=1]            paged: id, author uid, author name, text, time;  postComment text;  deleteComment id
 *   messages                     paged: id, sender uid, sender name, body, time, unread (cleared once served)
 *   sendMessage to text;  deleteMessage id;  rename name
 *   score score                  a game's score: the best score becomes the higher of the two
 *   games                        name, fee type, icon address, download address;  icon id: a PNG
 */
public final class CommunityServer implements HttpHandler {
    private final Hashtable tables = new Hashtable();
    private int lastId;

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
    }

    /** Starts a server on this machine; port 0 takes a free one (getAddress().getPort()). */
    public static HttpServer start(int port) throws IOException {
        CommunityServer s = new CommunityServer();
        s.load(new FileInputStream("stubs/community/community.txt"));
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", s);
        http.start();
        return http;
    }

    private void load(InputStream in) throws IOException {
        BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        for (String line = r.readLine(); line != null; line = r.readLine()) {
            if (line.length() > 0 && !line.startsWith("#")) {
                String[] f = line.split("\t", -1);
                String[] row = new String[f.length - 1];
                System.arraycopy(f, 1, row, 0, row.length);
                add(f[0], row);
                if (row[0].matches("\\d{1,6}")) {
                    lastId = Math.max(lastId, Integer.parseInt(row[0]));
                }
            }
        }
        r.close();
    }

    public synchronized void handle(HttpExchange ex) throws IOException {
        String call = ex.getRequestURI().getPath().substring(1);
        Hashtable q = new Hashtable();
        String query = ex.getRequestURI().getRawQuery();
        String[] pairs = query == null ? new String[0] : query.split("&");
        for (int i = 0; i < pairs.length; i++) {
            int eq = pairs[i].indexOf('=');
            if (eq > 0) {
                // Tabs and line breaks would break the wire format, so stored text has none.
                q.put(pairs[i].substring(0, eq),
                        URLDecoder.decode(pairs[i].substring(eq + 1), "UTF-8").replace('\t', ' ').replace('\n', ' ').replace('\r', ' '));
            }
        }
        byte[] body;
        if (call.equals("icon")) {
            body = icon(q);
            ex.getResponseHeaders().set("Content-Type", "image/png");
        } else {
            StringBuffer out = new StringBuffer();
            answer(call, q, out, "http://" + ex.getRequestHeaders().getFirst("Host") + "/");
            body = out.toString().getBytes("UTF-8");
            ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        }
        ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    private void answer(String call, Hashtable q, StringBuffer out, String base) {
        String uid = arg(q, "uid");
        if (call.equals("login") && uid.length() > 0 && find("player", 0, uid) == null) {
            add("player", new String[] {uid, "", "", "0"});
        }
        String[] me = find("player", 0, uid);
        if (me == null) {
            return;
        }
        Vector lines = new Vector();
        String other = arg(q, "friend");
        if (call.equals("login")) {
            out.append(user(me)).append('\n');
        } else if (call.equals("main")) {
            out.append(user(me)).append('\n').append(join((String[]) rows("feature").elementAt(0))).append('\n');
        } else if (call.equals("dynamics")) {
            String player = arg(q, "player");
            Vector rows = rows("dynamic");
            for (int i = rows.size() - 1; i >= 0; i--) {
                String[] r = (String[]) rows.elementAt(i);
                if (player.length() > 0 ? r[0].equals(player) : r[0].equals(uid) || friends(uid, r[0])) {
                    lines.addElement(name(r[0]) + " " + r[1]);
                }
            }
            page(out, lines, q, null);
        } else if (call.equals("friends") || call.equals("requests") || call.equals("search") || call.equals("ranks")) {
            boolean friendsOnly = call.equals("friends") || arg(q, "friends").equals("1");
            Vector players = sorted();
            for (int i = 0; i < players.size(); i++) {
                String[] p = (String[]) players.elementAt(i);
                boolean in = call.equals("requests") ? findPair("request", p[0], uid) != null
                        : call.equals("search") ? !p[0].equals(uid) && p[1].indexOf(arg(q, "nickname")) >= 0
                                && (arg(q, "phone").length() == 0 || p[2].equals(arg(q, "phone")))
                        : friendsOnly ? friends(uid, p[0]) || call.equals("ranks") && p == me : true;
                if (in) {
                    lines.addElement(user(p));
                }
            }
            if (q.get("page") != null) {
                page(out, lines, q, call.equals("ranks") ? user(me) : null);
            } else {
                all(out, lines);
            }
        } else if (call.equals("addFriend") || call.equals("ignoreRequest")) {
            String[] r = findPair("request", other, uid);
            if (r != null) {
                rows("request").removeElement(r);
                if (call.equals("addFriend") && !friends(uid, other)) {
                    add("friend", new String[] {uid, other});
                }
            }
            out.append(r != null ? "1" : "0");
        } else if (call.equals("deleteFriend")) {
            String[] r = findPair("friend", uid, other);
            if (r == null) {
                r = findPair("friend", other, uid);
            }
            out.append(rows("friend").removeElement(r) ? "1" : "0");
        } else if (call.equals("requestFriend")) {
            boolean asked = find("player", 0, other) != null && !other.equals(uid) && !friends(uid, other)
                    && findPair("request", uid, other) == null;
            if (asked) {
                add("request", new String[] {uid, other});
            }
            out.append(asked ? "1" : "0");
        } else if (call.equals("achievements")) {
            String player = arg(q, "player").length() > 0 ? arg(q, "player") : uid;
            Vector rows = rows("achievement");
            for (int i = 0; i < rows.size(); i++) {
                String[] a = (String[]) rows.elementAt(i);
                String[] u = findPair("unlock", player, a[0]);
                lines.addElement((u != null ? "1" : "0") + "\t" + a[1] + "\t" + a[2] + "\t" + a[3] + "\t" + (u != null ? millis(u[2]) : ""));
            }
            all(out, lines);
        } else if (call.equals("stats")) {
            int won = 0;
            int lost = 0;
            Vector rows = rows("challenge");
            for (int i = 0; i < rows.size(); i++) {
                String[] c = (String[]) rows.elementAt(i);
                if (c[5].length() > 0 && (c[1].equals(uid) || c[2].equals(uid))) {
                    if (c[5].equals(uid)) {
                        won++;
                    } else {
                        lost++;
                    }
                }
            }
            out.append(won).append('\t').append(lost).append('\t').append(won + lost == 0 ? 0 : won * 100 / (won + lost)).append("%\n");
        } else if (call.equals("challenges") || call.equals("history")) {
            Vector rows = rows("challenge");
            for (int i = rows.size() - 1; i >= 0; i--) {
                String[] c = (String[]) rows.elementAt(i);
                boolean mine = c[1].equals(uid) || c[2].equals(uid);
                String rival = name(c[1].equals(uid) ? c[2] : c[1]);
                if (mine && call.equals("challenges") && c[5].length() == 0) {
                    lines.addElement((c[1].equals(uid) ? "你向" + rival + "发起了挑战" : rival + "向你发起了挑战")
                            + "(" + c[3] + "小时)\t" + c[1] + "\t" + c[0]);
                } else if (mine && call.equals("history") && c[5].length() > 0) {
                    lines.addElement((c[5].equals(uid) ? "你战胜了" : "你败给了") + rival + " " + c[4] + "\t" + c[1] + "\t" + c[0]);
                }
            }
            page(out, lines, q, null);
        } else if (call.equals("startBattle")) {
            String rival = arg(q, "opponent");
            Vector rows = rows("challenge");
            String status = find("player", 0, rival) == null || rival.equals(uid) ? "1\t\t不能向这位玩家发起挑战" : null;
            for (int i = 0; status == null && i < rows.size(); i++) {
                String[] c = (String[]) rows.elementAt(i);
                if (c[5].length() == 0 && (c[1].equals(uid) && c[2].equals(rival) || c[1].equals(rival) && c[2].equals(uid))) {
                    status = "3001\t" + c[0] + "\t你们之间已有一场未完成的挑战";
                }
            }
            if (status == null) {
                String id = nextId();
                add("challenge", new String[] {id, uid, rival, arg(q, "hours"), now(), ""});
                status = "0\t" + id + "\t";
            }
            out.append(status).append('\n');
        } else if (call.equals("deleteChallenge")) {
            String[] c = find("challenge", 0, arg(q, "id"));
            boolean done = c != null && c[5].length() == 0 && (c[1].equals(uid) || c[2].equals(uid));
            out.append(done && rows("challenge").removeElement(c) ? "1" : "0");
        } else if (call.equals("comments")) {
            Vector rows = rows("comment");
            for (int i = rows.size() - 1; i >= 0; i--) {
                String[] c = (String[]) rows.elementAt(i);
                if (!arg(q, "mine").equals("1") || c[1].equals(uid)) {
                    lines.addElement(c[0] + "\t" + c[1] + "\t" + name(c[1]) + "\t" + c[3] + "\t" + millis(c[2]));
                }
            }
            page(out, lines, q, null);
        } else if (call.equals("postComment")) {
            add("comment", new String[] {nextId(), uid, now(), arg(q, "text")});
            out.append("1");
        } else if (call.equals("deleteComment")) {
            String[] c = find("comment", 0, arg(q, "id"));
            out.append(c != null && c[1].equals(uid) && rows("comment").removeElement(c) ? "1" : "0");
        } else if (call.equals("messages")) {
            Vector rows = rows("message");
            Vector mine = new Vector();
            for (int i = rows.size() - 1; i >= 0; i--) {
                String[] m = (String[]) rows.elementAt(i);
                if (m[2].equals(uid)) {
                    mine.addElement(m);
                    lines.addElement(m[0] + "\t" + m[1] + "\t" + name(m[1]) + "\t" + m[5] + "\t" + millis(m[3]) + "\t" + m[4]);
                }
            }
            // The messages just served count as read from now on.
            for (int i = page(out, lines, q, null), end = Math.min(i + size(q), mine.size()); i < end; i++) {
                ((String[]) mine.elementAt(i))[4] = "0";
            }
        } else if (call.equals("sendMessage")) {
            boolean sent = find("player", 0, arg(q, "to")) != null;
            if (sent) {
                add("message", new String[] {nextId(), uid, arg(q, "to"), now(), "1", arg(q, "text")});
            }
            out.append(sent ? "1" : "0");
        } else if (call.equals("deleteMessage")) {
            String[] m = find("message", 0, arg(q, "id"));
            out.append(m != null && m[2].equals(uid) && rows("message").removeElement(m) ? "1" : "0");
        } else if (call.equals("rename")) {
            me[1] = arg(q, "name");
            out.append(user(me)).append('\n');
        } else if (call.equals("score")) {
            me[3] = String.valueOf(Math.max(score(me), Integer.parseInt("0" + arg(q, "score").replaceAll("\\D", ""))));
            out.append("1");
        } else if (call.equals("games")) {
            Vector rows = rows("game");
            for (int i = 0; i < rows.size(); i++) {
                String[] g = (String[]) rows.elementAt(i);
                lines.addElement(g[1] + "\t" + g[2] + "\t" + base + "icon?id=" + g[0] + "\t" + base + g[3]);
            }
            all(out, lines);
        }
    }

    /** A 48x48 PNG in the game's colour. */
    private byte[] icon(Hashtable q) throws IOException {
        String[] g = find("game", 0, arg(q, "id"));
        if (g == null) {
            return new byte[0];
        }
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics gr = img.getGraphics();
        gr.setColor(new Color(Integer.parseInt(g[4], 16)));
        gr.fillRect(0, 0, 48, 48);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bytes);
        return bytes.toByteArray();
    }

    /** Writes the page line and the page asked for, and returns the index of its first line. */
    private int page(StringBuffer out, Vector lines, Hashtable q, String first) {
        int size = size(q);
        int total = (lines.size() + size - 1) / size;
        int page = Math.max(1, Math.min(Integer.parseInt("0" + arg(q, "page").replaceAll("\\D", "")), total));
        out.append(total).append('\t').append(page).append('\n');
        if (first != null) {
            out.append(first).append('\n');
        }
        int from = (page - 1) * size;
        for (int i = from; i < lines.size() && i < from + size; i++) {
            out.append(lines.elementAt(i)).append('\n');
        }
        return from;
    }

    private static int size(Hashtable q) {
        return Math.max(1, Integer.parseInt("0" + arg(q, "size").replaceAll("\\D", "")));
    }

    private static void all(StringBuffer out, Vector lines) {
        for (int i = 0; i < lines.size(); i++) {
            out.append(lines.elementAt(i)).append('\n');
        }
    }

    private static String arg(Hashtable q, String key) {
        String v = (String) q.get(key);
        return v == null ? "" : v;
    }

    private Vector rows(String kind) {
        Vector v = (Vector) tables.get(kind);
        if (v == null) {
            v = new Vector();
            tables.put(kind, v);
        }
        return v;
    }

    private void add(String kind, String[] row) {
        rows(kind).addElement(row);
    }

    private String[] find(String kind, int col, String value) {
        Vector v = rows(kind);
        for (int i = 0; i < v.size(); i++) {
            String[] r = (String[]) v.elementAt(i);
            if (r[col].equals(value)) {
                return r;
            }
        }
        return null;
    }

    /** The row of this kind whose first two fields are a and b. */
    private String[] findPair(String kind, String a, String b) {
        Vector v = rows(kind);
        for (int i = 0; i < v.size(); i++) {
            String[] r = (String[]) v.elementAt(i);
            if (r[0].equals(a) && r[1].equals(b)) {
                return r;
            }
        }
        return null;
    }

    private boolean friends(String a, String b) {
        return findPair("friend", a, b) != null || findPair("friend", b, a) != null;
    }

    private String name(String uid) {
        String[] p = find("player", 0, uid);
        return p == null ? "" : p[1];
    }

    /** The players by best score, highest first. */
    private Vector sorted() {
        Vector v = new Vector();
        Vector players = rows("player");
        for (int i = 0; i < players.size(); i++) {
            String[] p = (String[]) players.elementAt(i);
            int at = 0;
            while (at < v.size() && score((String[]) v.elementAt(at)) >= score(p)) {
                at++;
            }
            v.insertElementAt(p, at);
        }
        return v;
    }

    private static int score(String[] player) {
        return Integer.parseInt(player[3]);
    }

    /** uid, name, best score, rank, the stars of the unlocked achievements. */
    private String user(String[] p) {
        int stars = 0;
        Vector unlocks = rows("unlock");
        for (int i = 0; i < unlocks.size(); i++) {
            String[] u = (String[]) unlocks.elementAt(i);
            if (u[0].equals(p[0])) {
                stars += Integer.parseInt(find("achievement", 0, u[1])[2]);
            }
        }
        return p[0] + "\t" + p[1] + "\t" + p[3] + "\t" + (sorted().indexOf(p) + 1) + "\t" + stars;
    }

    private static String join(String[] f) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < f.length; i++) {
            b.append(i > 0 ? "\t" : "").append(f[i]);
        }
        return b.toString();
    }

    private String nextId() {
        return String.valueOf(++lastId);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    /** Times are kept as now() writes them and answered as milliseconds since 1970. */
    private static String millis(String time) {
        try {
            return String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time).getTime());
        } catch (java.text.ParseException e) {
            return "0";
        }
    }
}
