/*
 * Part of the STAND-IN game-community server (see CommunityServer): the requests of the interaction
 * area (feeds, topics, achievements, challenges, leaderboards). It stores the topics, replies and
 * challenges posted; the feeds are built from what the server holds (scores, unlocks, challenges, the circle's events), a game's
 * feed and achievement ranking from that game's own.
 * The game's own achievements and leaderboards are given with addAchievement and addLeaderboard.
 * The user answers (login, CircleArea's) take a user's level and experience from level().
 */
package cn.telvebex.gamecommunity.stub;

import static cn.telvebex.gamecommunity.stub.CommunityServer.el;
import static cn.telvebex.gamecommunity.stub.CommunityServer.error;
import static cn.telvebex.gamecommunity.stub.CommunityServer.ok;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public final class InteractionArea implements CommunityServer.Area {

    /** The login's categories for the challenge form: types, durations, honour, player limits, arena kinds. */
    static final String CATEGORIES = cat(10, 0, "ChallengeTypeNew", "") + cat(11, 10, "0", "1 vs 1")
            + cat(12, 10, "1", "1 vs N") + cat(13, 10, "2", "Arena") + cat(14, 10, "5", "System arena")
            + cat(20, 0, "ChallengeTime", "") + cat(21, 20, "1", "1 day") + cat(22, 20, "3", "3 days")
            + cat(30, 0, "ChallengeHornor", "") + cat(31, 30, "0", "None") + cat(32, 30, "10", "10 points")
            + cat(40, 0, "ChallengePepole", "") + cat(41, 40, "2", "2 players") + cat(42, 40, "5", "5 players")
            + cat(50, 0, "ArenaType", "") + cat(51, 50, "2", "Invited players") + cat(52, 50, "4", "Open to all");

    private final Map<String, String[]> achievements = new LinkedHashMap<>(); // id -> {title, points}
    private final List<String[]> boards = new ArrayList<>(); // {id, parent, title, leafNode}
    private final List<String[]> topics = new ArrayList<>(); // {id, uid, name, content, productId, date}
    private final List<String[]> replies = new ArrayList<>(); // {id, topicId, uid, name, content, replyTo, date}
    private final List<Challenge> challenges = new ArrayList<>();
    private int lastId;

    private static final class Challenge {
        String id, uid, name, type, receivers, board, tries, days, people, honor, game;
        long time;
        boolean ended;

        List<String> receivers() {
            return receivers == null || receivers.isEmpty() ? new ArrayList<>() : Arrays.asList(receivers.split(","));
        }
    }

    /** One of the game's achievements, worth points. */
    public synchronized void addAchievement(String id, String title, int points) {
        achievements.put(id, new String[] {title, String.valueOf(points)});
    }

    /** One of the game's leaderboards; parent "-1" for the top of the tree, leaf false for a group. */
    public synchronized void addLeaderboard(String id, String parent, String title, boolean leaf) {
        boards.add(new String[] {id, parent, title, leaf ? "0" : "1"});
    }

    @Override
    public synchronized String answer(CommunityServer server, String op, String uid, Map<String, String> args) {
        String me = server.nameOf(uid);
        String id = String.valueOf(++lastId);
        switch (op) {
        case "topical/release_topical":
            topics.add(new String[] {id, uid, me, args.get("content"), args.get("product_id"), now()});
            return ok("response", "Topic posted", "");
        case "topical/game_topical_list":
        case "topical/user_topical_list": {
            List<String> items = new ArrayList<>();
            for (int i = topics.size() - 1; i >= 0; i--) {
                String[] t = topics.get(i);
                boolean shown = op.startsWith("topical/game")
                        ? args.get("product_id") == null || args.get("product_id").equals(t[4])
                        : "1".equals(args.get("friend_flag")) ? server.areFriends(uid, t[1]) : t[1].equals(uid);
                if (shown) {
                    items.add(topic(t));
                }
            }
            return ok("gameTopicalListResponse", "", page(items, args, "topicalList"));
        }
        case "topical/delete_topical": {
            String[] t = find(topics, args.get("topical_id"), 0);
            if (t == null || !t[1].equals(uid)) {
                return error("Only your own topic can be deleted");
            }
            topics.remove(t);
            replies.removeIf(r -> r[1].equals(t[0]));
            return ok("response", "Topic deleted", "");
        }
        case "topical/reply_topical":
            if (find(topics, args.get("topical_id"), 0) == null) {
                return error("No such topic");
            }
            replies.add(new String[] {id, args.get("topical_id"), uid, me, args.get("content"), args.get("reply_topical_id"), now()});
            return ok("response", "Reply posted", "");
        case "topical/reply_topical_list": {
            String[] t = find(topics, args.get("topical_id"), 0);
            if (t == null) {
                return error("No such topic");
            }
            List<String> items = new ArrayList<>();
            for (String[] r : replies) {
                if (r[1].equals(t[0])) {
                    items.add("<replyTopical>" + el("replyTopicalId", r[0]) + el("uid", r[2]) + el("name", r[3])
                            + el("content", r[4]) + el("replyDate", r[6]) + "</replyTopical>");
                }
            }
            return ok("replyTopicalListResponse", "", topic(t) + page(items, args, "replyTopicals"));
        }
        case "topical/delete_reply_topical": {
            String[] r = find(replies, args.get("reply_topical_id"), 0);
            if (r == null || !r[2].equals(uid)) {
                return error("Only your own reply can be deleted");
            }
            replies.remove(r);
            return ok("response", "Reply deleted", "");
        }
        case "achievements": {
            String who = empty(args.get("friendId")) ? uid : args.get("friendId");
            StringBuilder items = new StringBuilder();
            for (Map.Entry<String, String[]> a : achievements.entrySet()) {
                String date = unlockDate(server, who, a.getKey());
                items.append("<achievement>").append(el("achievementId", a.getKey())).append(el("title", a.getValue()[0]))
                        .append(el("feint", a.getValue()[1])).append(el("isUnlocked", String.valueOf(date != null)))
                        .append(el("unlockDate", date)).append("</achievement>");
            }
            for (String[] u : server.unlocks) {
                if (u[0].equals(who) && !achievements.containsKey(u[1])) {
                    items.append("<achievement>").append(el("achievementId", u[1])).append(el("title", u[1]))
                            .append("<isUnlocked>true</isUnlocked>").append(el("unlockDate", u[2])).append("</achievement>");
                }
            }
            return ok("achievementListResponse", "", "<achievements>" + items + "</achievements>");
        }
        case "achievement/complete_achievement_user": {
            List<String> items = new ArrayList<>();
            for (String[] u : server.unlocks) {
                if (u[1].equals(args.get("achievement_id"))) {
                    int[] n = unlocked(server, u[0], null);
                    items.add("<user>" + el("uid", u[0]) + el("name", server.nameOf(u[0])) + el("completeDate", u[2])
                            + el("achievementNum", String.valueOf(n[0])) + el("gameFeint", String.valueOf(n[1])) + "</user>");
                }
            }
            return ok("completeAchievementUsersResponse", "", page(items, args, "users"));
        }
        case "achievement/achievement_leaderboard": {
            List<String[]> ranked = new ArrayList<>(); // {points, uid, name, count}
            for (String[] u : server.users()) {
                if (!"1".equals(args.get("friend_flag")) || u[0].equals(uid) || server.areFriends(uid, u[0])) {
                    int[] n = unlocked(server, u[0], server.game);
                    ranked.add(new String[] {String.valueOf(n[1]), u[0], u[1], String.valueOf(n[0])});
                }
            }
            ranked.sort((x, y) -> Integer.parseInt(y[0]) - Integer.parseInt(x[0]));
            List<String> items = new ArrayList<>();
            for (String[] r : ranked) {
                items.add("<user>" + el("uid", r[1]) + el("name", r[2]) + el("gameFeint", r[0]) + el("achievementNum", r[3]) + "</user>");
            }
            return ok("achievementRankingResponse", "", page(items, args, "users"));
        }
        case "game_movement":
        case "friend_movement":
        case "user_movement": {
            String who = empty(args.get("uid")) ? uid : args.get("uid");
            List<String[]> moves = new ArrayList<>(); // {time, uid, message, type, game}
            for (String[] s : server.scores) {
                moves.add(new String[] {s[4], s[0], "scored " + s[3] + " on leaderboard " + s[2], "1", s[5]});
            }
            for (String[] u : server.unlocks) {
                String[] a = achievements.get(u[1]);
                long time = f().parse(u[2], new java.text.ParsePosition(0)).getTime();
                moves.add(new String[] {String.valueOf(time), u[0], "unlocked the achievement " + (a == null ? u[1] : a[0]), "2", u[3]});
            }
            for (Challenge c : challenges) {
                moves.add(new String[] {String.valueOf(c.time), c.uid, content(server, c), Integer.parseInt(c.type) > 1 ? "4" : "3", c.game});
            }
            for (String[] f : op.equals("game_movement") ? new ArrayList<String[]>() : server.feeds) { // the circle's, in no game
                moves.add(new String[] {String.valueOf(f().parse(f[2], new java.text.ParsePosition(0)).getTime()), f[0], f[1], f[3]});
            }
            moves.sort((x, y) -> Long.compare(Long.parseLong(y[0]), Long.parseLong(x[0])));
            List<String> items = new ArrayList<>();
            for (String[] m : moves) {
                if (op.equals("game_movement") ? m[4].equals(server.game) : (op.equals("friend_movement") ? server.areFriends(uid, m[1]) : m[1].equals(who))) {
                    items.add("<movement>" + el("movementId", String.valueOf(items.size() + 1)) + el("uid", m[1]) + el("name", server.nameOf(m[1]))
                            + el("message", "@" + server.nameOf(m[1]) + "@ " + m[2]) + el("type", m[3]) + el("create_time", date(Long.parseLong(m[0]))) + "</movement>");
                }
            }
            return ok("movementListResponse", "", page(items, args, "movements"));
        }
        case "game_user_list": {
            List<String> items = new ArrayList<>();
            String name = args.get("name");
            for (String[] u : server.users()) {
                boolean friend = server.areFriends(uid, u[0]);
                if ((!"1".equals(args.get("friend_flag")) || friend) && (empty(name) || u[1].toLowerCase().contains(name.toLowerCase()))) {
                    items.add("<user>" + el("uid", u[0]) + el("name", u[1]) + el("friendFlag", String.valueOf(friend)) + "</user>");
                }
            }
            return ok("gameUserResponse", "", page(items, args, "users"));
        }
        case "challenger/user_sponsor_challenge": {
            Challenge c = new Challenge();
            c.id = id;
            c.uid = uid;
            c.name = me;
            c.type = args.get("challenger_type");
            c.receivers = empty(args.get("by_challenger_uid")) || "null".equals(args.get("by_challenger_uid")) ? "" : args.get("by_challenger_uid");
            c.board = args.get("g_leaderboard_id");
            c.tries = args.get("experiment_num");
            c.days = args.get("time_long");
            c.people = args.get("people_num");
            c.honor = args.get("honor_use");
            c.time = System.currentTimeMillis();
            c.game = server.game;
            if (Integer.parseInt(c.type) < 2 && c.receivers.isEmpty()) {
                return error("Choose the players to challenge");
            }
            challenges.add(c);
            return ok("challengerResponse", "Challenge created", challenge(server, c, uid));
        }
        case "challenger/challenge_movement_list":
        case "challenger/my_challenge_list":
        case "challenger/my_challenge_exp": {
            List<String> items = new ArrayList<>();
            for (int i = challenges.size() - 1; i >= 0; i--) {
                Challenge c = challenges.get(i);
                boolean mine = c.uid.equals(uid) || c.receivers().contains(uid);
                if (op.endsWith("movement_list") || (op.endsWith("challenge_list") && !c.ended && (mine || c.receivers().isEmpty()))
                        || (op.endsWith("exp") && c.ended && (mine || best(server, c, uid) >= 0))) {
                    items.add(challenge(server, c, uid));
                }
            }
            return ok(op.endsWith("movement_list") ? "challengeHistoryResponse" : "challengerListResponse", "", page(items, args, "challengers"));
        }
        case "challenger/user_challenger": {
            int won = 0;
            int lost = 0;
            int honor = 0;
            for (Challenge c : challenges) {
                List<String> players = players(server, c);
                if (c.ended && players.contains(uid)) {
                    if (best(server, c, uid) >= best(server, c, players.get(0))) {
                        won++;
                        honor += empty(c.honor) ? 0 : Integer.parseInt(c.honor);
                    } else {
                        lost++;
                    }
                }
            }
            String ratio = won + lost == 0 ? "0%" : 100 * won / (won + lost) + "%";
            return ok("userChallengerResponse", "", "<challenger>" + el("victoryNum", String.valueOf(won)) + el("failureNum", String.valueOf(lost))
                    + el("ratio", ratio) + el("honorPoints", String.valueOf(honor)) + "</challenger>");
        }
        case "challenger/end_challenge":
        case "challenger/delete_challenger": {
            boolean cancel = op.endsWith("delete_challenger");
            Challenge c = challenge(args.get(cancel ? "challengerId" : "challenger_id"));
            if (c == null || !(c.uid.equals(uid) || (!cancel && players(server, c).contains(uid)))) {
                return error(cancel ? "Only your own challenge can be cancelled" : "You are not in this challenge");
            }
            if (cancel) {
                challenges.remove(c);
                return ok("response", "Challenge cancelled", "");
            }
            c.ended = true;
            return ok("endChallengeResponse", "Challenge ended", "");
        }
        case "challenger/challenge_situation": {
            Challenge c = challenge(args.get("challenger_id"));
            if (c == null) {
                return error("No such challenge");
            }
            List<String> players = players(server, c);
            if (c.type.equals("1")) { // a 1vN row sets a player against the sponsor; result 1: the sponsor won
                players.remove(c.uid);
            }
            List<String> items = new ArrayList<>();
            for (int i = 0; i < players.size(); i++) {
                String p = players.get(i);
                items.add("<challengeUser>" + el("uid", p) + el("name", server.nameOf(p)) + el("challengeScore", String.valueOf(Math.max(0, best(server, c, p))))
                        + el("challengeRank", String.valueOf(i + 1)) + el("challengeUid", c.uid) + el("challengeUserName", c.name)
                        + el("challengeUserScore", String.valueOf(Math.max(0, best(server, c, c.uid))))
                        + el("hisScore", String.valueOf(Math.max(0, best(server, c, p))))
                        + el("result", best(server, c, c.uid) > best(server, c, p) ? "1" : "0") + "</challengeUser>");
            }
            return ok("challengeUserListResponse", "", page(items, args, "challengeUsers"));
        }
        case "leaderboards/game_type_leaderboard_list": {
            StringBuilder items = new StringBuilder();
            for (String[] b : boards) {
                items.append("<leaderboard>").append(el("leaderboardId", b[0])).append(el("type", "0")).append(el("parent", b[1]))
                        .append(el("title", b[2])).append(el("description", "")).append(el("leafNode", b[3])).append("</leaderboard>");
            }
            return ok("gameLeaderboardListResponse", "", "<leaderboardList>" + items + "</leaderboardList>");
        }
        case "leaderboards/game_levels": {
            StringBuilder items = new StringBuilder();
            for (String[] b : boards) {
                if (b[3].equals("0")) {
                    items.append("<levels>").append(el("title", b[2])).append(el("leaderboardId", b[0])).append("</levels>");
                }
            }
            return ok("gameLevelsListResponse", "", "<gameLevels>" + items + "</gameLevels>");
        }
        default:
            return null;
        }
    }

    /** The list envelope's paging fields. */
    static String paging(int total, int page, int size) {
        return el("totalRows", String.valueOf(total)) + el("pagecount", String.valueOf(Math.max(1, (total + size - 1) / size)))
                + el("currentPage", String.valueOf(page));
    }

    /** The page that pageNo and pageSize ask for, in an element named name, with the paging fields. */
    private static String page(List<String> items, Map<String, String> args, String name) {
        int page = empty(args.get("pageNo")) ? 1 : Integer.parseInt(args.get("pageNo"));
        int size = empty(args.get("pageSize")) ? Math.max(1, items.size()) : Integer.parseInt(args.get("pageSize"));
        StringBuilder out = new StringBuilder();
        for (int i = (page - 1) * size; i < Math.min(items.size(), page * size); i++) {
            out.append(items.get(i));
        }
        return "<" + name + ">" + out + "</" + name + ">" + paging(items.size(), page, size);
    }

    private String topic(String[] t) {
        int count = 0;
        String last = t[5]; // the last reply's date, the topic's with none
        for (String[] r : replies) {
            count += r[1].equals(t[0]) ? 1 : 0;
            last = r[1].equals(t[0]) ? r[6] : last;
        }
        return "<topical>" + el("topicalId", t[0]) + el("uid", t[1]) + el("name", t[2]) + el("title", "1") + el("content", t[3])
                + el("responseNum", String.valueOf(count)) + el("createDate", t[5]) + el("lastDate", last) + "</topical>";
    }

    private String challenge(CommunityServer server, Challenge c, String viewer) {
        int uploads = 0;
        for (String[] s : server.challengeScores) {
            uploads += s[0].equals(viewer) && s[1].equals(c.id) ? 1 : 0;
        }
        return "<challenger>" + el("challengerId", c.id) + el("challengerType", c.type) + el("challengerUid", c.uid)
                + el("byChallengerUid", c.receivers) + el("content", c.name + " " + content(server, c)) + el("experimentNum", c.tries)
                + el("peopleNum", empty(c.people) ? "0" : c.people) + el("participantNum", String.valueOf(players(server, c).size()))
                + el("honorUse", empty(c.honor) ? "0" : c.honor) + el("leaderboardId", c.board) + el("chgFlag", c.ended ? "9" : "0")
                + el("uploadNum", String.valueOf(uploads)) + el("curBestScore", String.valueOf(Math.max(0, best(server, c, viewer))))
                + el("startTime", date(c.time)) + el("availableTime", date(c.time + Long.parseLong(c.days) * 24 * 3600 * 1000))
                + "</challenger>";
    }

    /** What the sponsor did, said after its name. */
    private String content(CommunityServer server, Challenge c) {
        List<String> names = new ArrayList<>();
        for (String r : c.receivers()) {
            names.add(server.nameOf(r));
        }
        String with = names.isEmpty() ? "" : " with " + String.join(", ", names);
        return Integer.parseInt(c.type) > 1 ? "opened an arena" + with : "challenged" + with.substring(5);
    }

    /** The sponsor, the invited players and whoever sent a score, best score first. */
    private List<String> players(CommunityServer server, Challenge c) {
        List<String> players = new ArrayList<>();
        players.add(c.uid);
        players.addAll(c.receivers());
        for (String[] s : server.challengeScores) {
            if (s[1].equals(c.id) && !players.contains(s[0])) {
                players.add(s[0]);
            }
        }
        players.sort((x, y) -> Long.compare(best(server, c, y), best(server, c, x)));
        return players;
    }

    /** The best score uid sent for the challenge, -1 without one. */
    private static long best(CommunityServer server, Challenge c, String uid) {
        long best = -1;
        for (String[] s : server.challengeScores) {
            if (s[0].equals(uid) && s[1].equals(c.id)) {
                best = Math.max(best, Long.parseLong(s[3]));
            }
        }
        return best;
    }

    private Challenge challenge(String id) {
        for (Challenge c : challenges) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        return null;
    }

    private static String[] find(List<String[]> rows, String id, int column) {
        for (String[] r : rows) {
            if (r[column].equals(id)) {
                return r;
            }
        }
        return null;
    }

    /** A user's level and experience, as user answers carry them: the experience is the points of its unlocks, 100 a level. */
    synchronized String level(CommunityServer server, String uid) {
        int exp = unlocked(server, uid, null)[1];
        return el("level", String.valueOf(exp / 100 + 1)) + el("currentExp", String.valueOf(exp % 100)) + el("levelExp", "100");
    }

    /** The count and the points of the achievements uid unlocked, in game (any game with null). */
    private int[] unlocked(CommunityServer server, String uid, String game) {
        int[] n = new int[2];
        for (String[] u : server.unlocks) {
            if (u[0].equals(uid) && (game == null || u[3].equals(game))) {
                n[0]++;
                n[1] += achievements.containsKey(u[1]) ? Integer.parseInt(achievements.get(u[1])[1]) : 0;
            }
        }
        return n;
    }

    private static String unlockDate(CommunityServer server, String uid, String achievementId) {
        for (String[] u : server.unlocks) {
            if (u[0].equals(uid) && u[1].equals(achievementId)) {
                return u[2];
            }
        }
        return null;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    static String now() {
        return date(System.currentTimeMillis());
    }

    private static String date(long time) {
        return f().format(new Date(time));
    }

    private static SimpleDateFormat f() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    private static String cat(int id, int parent, String key, String name) {
        return "<category>" + el("id", String.valueOf(id)) + el("parentId", String.valueOf(parent)) + el("key", key)
                + el("name", name) + "</category>";
    }
}
