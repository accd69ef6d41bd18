/*
 * STAND-IN for the game-community server (a game's server, not rebuilt). A plain HTTP server on
 * 127.0.0.1 answering the requests of cn.telvebex.gamecommunity with the XML the SDK parses:
 * account login and logout, scores (a posted score comes back in its game's board), achievement unlocks
 * and challenge scores; the screens' requests go to one class an area (InteractionArea: feeds,
 * topics, achievement lists, challenges, leaderboards). It keeps what is posted in memory. Success is <status>0</status>; a refused login or
 * request answers status 1 with a message. Accounts are added with addUser(account, password, name).
 * The SIM's token login and the WAP gateway's auto registration go to TokenArea; a request sent to it
 * as a proxy (an absolute URL) is answered as a direct one and logged as "METHOD proxied path?args".
 * A request with no user logged in is refused, but for the answers that use none (GamesArea.forAnyone).
 * Point the SDK at it with the system property gamecommunity.server.url = url().
 * Run alone: java -cp target/classes cn.telvebex.gamecommunity.stub.CommunityServer [port [account password]].
 */
package cn.telvebex.gamecommunity.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CommunityServer {

    private static CommunityServer sShared;

    private final HttpServer server;
    private final Map<String, String[]> accounts = new LinkedHashMap<>(); // account -> {password, uid, name}
    final List<String[]> scores = new ArrayList<>(); // {uid, name, leaderboard, score, time posted (ms), game}
    final List<String[]> unlocks = new ArrayList<>(); // {uid, achievementId, date, game}
    final List<String[]> feeds = new ArrayList<>(); // {uid, text, date, movement type}: what the circle did
    /** The game the request being answered is about: its product_id, else the {app} of its path. */
    String game;
    private final Map<String, List<String>> friends = new LinkedHashMap<>(); // uid -> friends' uids
    /** The games each user plays: the apps (the {app} of /op/games/{app}/...) it sends requests from. */
    final Map<String, java.util.Set<String>> played = new LinkedHashMap<>();
    /** Each challenge score posted: {uid, challenger_id, leaderboard_id, challenge_score}. */
    public final List<String[]> challengeScores = new CopyOnWriteArrayList<>();
    /** Each request received, as "METHOD path?args". */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public CommunityServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/cmgcenter/", this::handle);
        server.start();
    }

    /** One server for the whole run, started on first use, with the SDK's setting pointed at it. */
    public static synchronized CommunityServer shared() throws IOException {
        if (sShared == null) {
            sShared = new CommunityServer(0);
            System.setProperty("gamecommunity.server.url", sShared.url());
        }
        return sShared;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/cmgcenter";
    }

    private int lastUid;

    /** Adds an account that can log in; returns its uid. */
    public synchronized String addUser(String account, String password, String name) {
        String uid = String.valueOf(++lastUid);
        accounts.put(account, new String[] {password, uid, name});
        return uid;
    }

    /** Makes two users friends of each other. */
    public synchronized void addFriend(String uid, String friendUid) {
        if (!friendsOf(uid).contains(friendUid)) {
            friendsOf(uid).add(friendUid);
            friendsOf(friendUid).add(uid);
        }
    }

    synchronized List<String> friendsOf(String uid) {
        return friends.computeIfAbsent(uid, k -> new ArrayList<>());
    }

    /** Each account: {password, uid, name}; the areas change a password or a name in place. */
    synchronized Collection<String[]> accounts() {
        return accounts.values();
    }

    /** Removes an account, as when the server drops a user; its requests are then refused. */
    public synchronized void removeUser(String account) {
        accounts.remove(account);
    }

    /** Makes two users friends (both ways). */
    public synchronized void befriend(String uid1, String uid2) {
        addFriend(uid1, uid2);
    }

    synchronized boolean areFriends(String uid1, String uid2) {
        return friendsOf(uid1).contains(uid2);
    }

    /** The accounts' {uid, name}, in the order added. */
    synchronized List<String[]> users() {
        List<String[]> out = new ArrayList<>();
        for (String[] a : accounts.values()) {
            out.add(new String[] {a[1], a[2]});
        }
        return out;
    }

    /** The interaction area's seeds (achievements, leaderboards). */
    public InteractionArea interaction() {
        return interaction;
    }

    /** The SIM token logins' area, which takes the binding SMS the operator's gateway hands on. */
    public TokenArea tokens() {
        return tokens;
    }

    /** The scores posted for a leaderboard, as "name:score", in the order posted. */
    public synchronized List<String> scores(String leaderboard) {
        List<String> out = new ArrayList<>();
        for (String[] s : scores) {
            if (s[2].equals(leaderboard)) {
                out.add(s[1] + ":" + s[3]);
            }
        }
        return out;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        CommunityServer s = new CommunityServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        if (args.length > 2) {
            s.addUser(args[1], args[2], args[1]);
        }
        System.out.println(s.url());
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath().substring("/cmgcenter".length());
        String query = ex.getRequestURI().getRawQuery();
        if ("POST".equals(ex.getRequestMethod())) {
            try (InputStream in = ex.getRequestBody()) {
                query = new String(in.readAllBytes(), "UTF-8");
            }
        }
        requests.add(ex.getRequestMethod() + (ex.getRequestURI().isAbsolute() ? " proxied " : " ") + path + (query == null ? "" : "?" + query));
        Map<String, String> args = parse(query);
        String uid = ex.getRequestHeaders().getFirst("UID");
        if (uid == null && "POST".equals(ex.getRequestMethod())) { // a server-given action may name its user in its query
            uid = parse(ex.getRequestURI().getRawQuery()).get("uid");
        }
        String op = path.replaceFirst("^/op/games/[^/]*/", "");
        int code = 200;
        String xml;
        synchronized (this) {
            if (uid != null && path.startsWith("/op/games/")) {
                played.computeIfAbsent(uid, k -> new java.util.LinkedHashSet<>()).add(path.split("/")[3]);
            }
            game = args.get("product_id") != null && !args.get("product_id").isEmpty() ? args.get("product_id")
                    : path.startsWith("/op/games/") ? path.split("/")[3] : null;
            if (op.equals("login")) {
                xml = login(args.get("user_name"), args.get("user_pwd"));
            } else if (op.equals("logon")) {
                xml = ok("response", "Logged out", "");
            } else if (op.matches("get_token|token_login|auto_reg")) {
                xml = tokens.answer(this, op, args, ex.getRemoteAddress().getAddress().getHostAddress());
            } else if (nameOf(uid) == null && !GamesArea.forAnyone(op)) {
                xml = error("Not logged in");
            } else if (op.equals("leaderboards/")) {
                String board = args.get("leaderboard_id");
                scores.add(new String[] {uid, nameOf(uid), board, args.get("score"), String.valueOf(System.currentTimeMillis()), game});
                xml = board(board, uid, "Score saved", 0, 1, 0);
            } else if (op.equals("leaderboards/high_scores")) {
                xml = board(args.get("leaderboard_id"), uid, "", Integer.parseInt(args.get("data_span")),
                        Integer.parseInt(args.get("pageNo")), Integer.parseInt(args.get("pageSize")));
            } else if (op.matches("achievements/[^/]+/unlock")) {
                String id = op.split("/")[1];
                boolean had = unlocked(uid, id);
                if (!had) {
                    unlocks.add(new String[] {uid, id, InteractionArea.now(), game});
                }
                xml = ok("response", had ? "Achievement already unlocked" : "Achievement unlocked", "");
            } else if (op.equals("challenger/upload_challenge_score")) {
                challengeScores.add(new String[] {uid, args.get("challenger_id"), args.get("leaderboard_id"), args.get("challenge_score")});
                xml = ok("uploadChallengeScoreResponse", "Challenge score saved", "");
            } else if ((xml = answerOfArea(op, uid, args)) == null) {
                code = 404;
                xml = error("Unknown request " + path);
            }
        }
        byte[] body = xml.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/xml; charset=UTF-8");
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The screens' requests, answered by one class an area of the SDK's screens. */
    interface Area {
        /** The answer to op, or null when it is not this area's. */
        String answer(CommunityServer server, String op, String uid, Map<String, String> args);
    }

    private final InteractionArea interaction = new InteractionArea();
    private final TokenArea tokens = new TokenArea();
    /** The games' area, whose catalogue names the games. */
    final GamesArea games = new GamesArea();
    private final Area[] areas = {new HomeArea(), interaction, new CircleArea(), games};

    private String answerOfArea(String op, String uid, Map<String, String> args) {
        for (Area a : areas) {
            String xml = a.answer(this, op, uid, args);
            if (xml != null) {
                return xml;
            }
        }
        return null;
    }

    private String login(String account, String password) {
        String[] a = account == null ? null : accounts.get(account);
        if (a == null || !a[0].equals(password)) {
            return error("Wrong account or password");
        }
        return loggedIn(account);
    }

    /**
     * The login answer of an account (user, categories, module tree); an account not yet known is added
     * first, named Player and its uid, with a password nobody is told: the SIM's or the phone's user.
     */
    String loggedIn(String account) {
        if (!accounts.containsKey(account)) {
            addUser(account, java.util.UUID.randomUUID().toString(), "Player" + (lastUid + 1));
        }
        String[] a = accounts.get(account);
        return ok("loginResponse", "Welcome", "<version>1</version><user>" + el("uid", a[1]) + el("ub", "b" + a[1])
                + el("name", a[2]) + interaction.level(this, a[1]) + "</user>" + HomeArea.categories().replace("</categories>", InteractionArea.CATEGORIES + "</categories>")
                + HomeArea.moduleList());
    }

    /**
     * The board of the game asked: each user's best score, highest first, ranked; and the asking user's best. Span 1, 2
     * and 3 keep the scores of the last day, week and month; a page size of 0 gives one page of all.
     */
    private String board(String leaderboard, String uid, String message, int span, int page, int size) {
        Map<String, String[]> best = new LinkedHashMap<>();
        long since = span == 1 ? 1 : span == 2 ? 7 : span == 3 ? 30 : 0;
        since = since == 0 ? 0 : System.currentTimeMillis() - since * 24 * 3600 * 1000;
        for (String[] s : scores) {
            String[] b = best.get(s[0]);
            if (s[2].equals(leaderboard) && s[5].equals(game) && Long.parseLong(s[4]) >= since
                    && (b == null || Long.parseLong(s[3]) > Long.parseLong(b[3]))) {
                best.put(s[0], s);
            }
        }
        List<String[]> sorted = new ArrayList<>(best.values());
        sorted.sort((x, y) -> Long.compare(Long.parseLong(y[3]), Long.parseLong(x[3])));
        StringBuilder items = new StringBuilder();
        String mine = "";
        size = size > 0 ? size : Math.max(1, sorted.size());
        for (int i = 0; i < sorted.size(); i++) {
            String[] s = sorted.get(i);
            String item = el("uid", s[0]) + el("name", s[1]) + el("score", s[3]) + el("rank", String.valueOf(i + 1));
            if (i / size == page - 1) {
                items.append("<highScore>").append(item).append("</highScore>");
            }
            if (s[0].equals(uid)) {
                mine = "<currentUserHighScore>" + item + "</currentUserHighScore>";
            }
        }
        return ok("leaderboardResponse", message, "<highScores>" + items + "</highScores>" + mine
                + InteractionArea.paging(sorted.size(), page, size));
    }

    private boolean unlocked(String uid, String id) {
        for (String[] u : unlocks) {
            if (u[0].equals(uid) && u[1].equals(id)) {
                return true;
            }
        }
        return false;
    }

    String nameOf(String uid) {
        for (String[] a : accounts.values()) {
            if (a[1].equals(uid)) {
                return a[2];
            }
        }
        return null;
    }

    static String ok(String root, String message, String inner) {
        return "<" + root + "><status>0</status>" + el("message", message) + inner + "</" + root + ">";
    }

    static String error(String message) {
        return "<response><status>1</status>" + el("message", message) + "</response>";
    }

    static String el(String name, String text) {
        String t = text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + name + ">" + t + "</" + name + ">";
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> args = new LinkedHashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                args.put(name, eq < 0 ? null : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return args;
    }
}
