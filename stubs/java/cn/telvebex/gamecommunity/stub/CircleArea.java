/*
 * Part of the STAND-IN game-community server (see CommunityServer): the requests of the user's circle (messages, games, friends, masters, medals, profile).
 * It keeps what these requests send: messages between users (read once the receiver opens the conversation), friend
 * requests and friends (CommunityServer's list), the system messages those make, the games each user plays (CommunityServer
 * records the apps it sends requests from; named from the catalogue, best score and rank from the scores posted there), the title picked among the user's medals, what each user did here (friends made,
 * titles taken; CommunityServer's feeds, which InteractionArea's feeds show), a user's info, nickname and password changes (on the account), the
 * settings' values and the synced-install accounts. Masters are ranked from the same data (most friends, most medals).
 * The synced-install action names its user in its query (that request carries no login).
 * Users carry no sex, phone, province or city here, so a search filters on the name only.
 */
package cn.telvebex.gamecommunity.stub;

import static cn.telvebex.gamecommunity.stub.CommunityServer.el;
import static cn.telvebex.gamecommunity.stub.CommunityServer.error;
import static cn.telvebex.gamecommunity.stub.CommunityServer.ok;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

final class CircleArea implements CommunityServer.Area {

    private static final String F = "/op/friend_requests/";
    private static final String M = "/op/message/";
    /** The system medals: {id, title, description}; which a user holds follows from what it did (see held). */
    private static final String[][] MEDALS = {{"1", "Newcomer", "Joined the community"},
        {"2", "Friendly", "Has a friend"}, {"3", "Chatty", "Sent a message"}};
    /** The settings of the personal-setting page: {id, name}; a user's value is 1 until it sets 0. */
    private static final String[][] SETTINGS = {{"1", "Friends may see my games"}, {"2", "Accept messages"}};
    /** The synced-install targets: {id, name, source}. */
    private static final String[][] SYNCS = {{"11", "Sync to Sina", "sina"}, {"12", "Sync to Renren", "renren"}};

    private final List<String[]> messages = new ArrayList<>(); // {id, from, to, content, date, read 0/1, type}
    private final Map<String, Map<String, String>> applies = new LinkedHashMap<>(); // to -> (from -> date)
    private final Map<String, String> titles = new LinkedHashMap<>(); // uid -> medal id
    private final Map<String, String> values = new LinkedHashMap<>(); // uid|configId -> value
    private final Map<String, String> synced = new LinkedHashMap<>(); // uid|configId -> account
    private int lastMessage;

    @Override
    public String answer(CommunityServer server, String op, String uid, Map<String, String> args) {
        String who = isEmpty(args.get("uid")) ? uid : args.get("uid");
        String friend = args.get("friendId");
        if (op.equals(M + "send_message")) {
            if (isEmpty(friend) || server.nameOf(friend) == null) {
                return error("Pick a receiver");
            } else if (isEmpty(args.get("message"))) {
                return error("Write a message");
            }
            messages.add(new String[] {String.valueOf(++lastMessage), uid, friend, args.get("message"), now(), "0", "0"});
            return ok("response", "Message sent", "");
        } else if (op.equals(M + "user_msg_sum_list")) {
            Map<String, List<String[]>> byPeer = new LinkedHashMap<>();
            for (int i = messages.size() - 1; i >= 0; i--) {
                String[] m = messages.get(i);
                if (m[6].equals("0") && (m[1].equals(uid) || m[2].equals(uid))) {
                    byPeer.computeIfAbsent(m[1].equals(uid) ? m[2] : m[1], k -> new ArrayList<>()).add(m);
                }
            }
            List<String> items = new ArrayList<>();
            for (Map.Entry<String, List<String[]>> e : byPeer.entrySet()) {
                int unread = 0;
                for (String[] m : e.getValue()) {
                    unread += m[2].equals(uid) && m[5].equals("0") ? 1 : 0;
                }
                String[] last = e.getValue().get(0);
                items.add(message(server, last[0], e.getKey(), last[3], last[4], "0", "", e.getValue().size(), unread));
            }
            return page("messageListResponse", "messages", items, args);
        } else if (op.equals(M + "msg_session_list")) {
            List<String> items = new ArrayList<>();
            for (int i = messages.size() - 1; i >= 0; i--) {
                String[] m = messages.get(i);
                if (m[6].equals("0") && (m[1].equals(uid) && m[2].equals(args.get("msgfromid"))
                        || m[2].equals(uid) && m[1].equals(args.get("msgfromid")))) {
                    items.add(message(server, m[0], m[1], m[3], m[4], "0", "", 1, 0));
                    m[5] = m[2].equals(uid) ? "1" : m[5];
                }
            }
            return page("messageListResponse", "messages", items, args);
        } else if (op.equals(M + "user_sys_msgList")) {
            List<String> items = new ArrayList<>();
            for (int i = messages.size() - 1; i >= 0; i--) {
                String[] m = messages.get(i);
                if (!m[6].equals("0") && m[2].equals(uid)) {
                    items.add(message(server, m[0], m[1], m[3], m[4], m[6], "Friends", 1, 0));
                }
            }
            return page("messageListResponse", "messages", items, args);
        } else if (op.equals(M + "delete_message") || op.equals(M + "del_msg_session_list")) {
            int before = messages.size();
            messages.removeIf(m -> (m[1].equals(uid) || m[2].equals(uid)) && (op.endsWith("delete_message")
                    ? m[0].equals(args.get("msgid")) : m[6].equals("0") && (m[1].equals(uid) ? m[2] : m[1]).equals(args.get("msgFromUid"))));
            return messages.size() < before ? ok("response", "Deleted", "") : error("No such message");
        } else if (op.equals(F + "friend_list") || op.equals(F + "search_friend") || op.equals(F + "friend_query")) {
            List<String> items = new ArrayList<>();
            for (String[] a : server.accounts()) {
                boolean mine = server.friendsOf(op.endsWith("friend_list") ? who : uid).contains(a[1]);
                boolean found = op.endsWith("friend_query") ? !a[1].equals(uid) : mine;
                if (found && (isEmpty(args.get("name")) || a[2].contains(args.get("name")))) {
                    items.add(user(server, a[1], uid, null));
                }
            }
            return page("userListResponse", "users", items, args);
        } else if (op.equals(F + "friend_applyList")) {
            List<String> items = new ArrayList<>();
            for (Map.Entry<String, String> e : applies.getOrDefault(uid, new LinkedHashMap<>()).entrySet()) {
                items.add(user(server, e.getKey(), uid, e.getValue()));
            }
            return page("applyListResponse", "applyList", items, args);
        } else if (op.equals(F + "friend_add")) {
            if (server.nameOf(friend) == null || friend.equals(uid)) {
                return error("No such user");
            } else if (server.friendsOf(uid).contains(friend)) {
                return error(server.nameOf(friend) + " is already your friend");
            }
            applies.computeIfAbsent(friend, k -> new LinkedHashMap<>()).put(uid, now());
            system(uid, friend, server.nameOf(uid) + " asks to be your friend");
            return ok("response", "Friend request sent", "");
        } else if (op.equals(F + "friend_accept") || op.equals(F + "friend_ignore")) {
            if (applies.getOrDefault(uid, new LinkedHashMap<>()).remove(friend) == null) {
                return error("No such request");
            } else if (op.endsWith("accept")) {
                server.addFriend(uid, friend);
                server.feeds.add(new String[] {uid, "made friends with " + server.nameOf(friend), now(), "7"});
                server.feeds.add(new String[] {friend, "made friends with " + server.nameOf(uid), now(), "7"});
                system(uid, friend, server.nameOf(uid) + " accepted your friend request");
            }
            return ok("response", op.endsWith("accept") ? "Accepted" : "Ignored", "");
        } else if (op.equals(F + "friend_delete")) {
            boolean had = server.friendsOf(uid).remove(friend);
            server.friendsOf(friend).remove(uid);
            return had ? ok("response", "Friend deleted", "") : error("Not your friend");
        } else if (op.equals("user_info")) {
            return server.nameOf(who) == null ? error("No such user") : ok("userResponse", "", user(server, who, uid, null));
        } else if (op.equals("user_game_list")) {
            List<String> items = new ArrayList<>();
            for (String game : server.played.getOrDefault(who, new LinkedHashSet<>())) {
                long[] best = best(server, game, who);
                items.add("<userGame>" + el("uid", who) + el("productId", game) + el("productName", server.games.name(game))
                        + el("highestScore", String.valueOf(best[0])) + el("rank", String.valueOf(best[1])) + "</userGame>");
            }
            return ok("userGameListResponse", "", "<games>" + String.join("", items) + "</games>");
        } else if (op.equals("friend_game_sharing")) {
            Map<String, String> games = new LinkedHashMap<>(); // game -> the first friend playing it
            for (String f : server.friendsOf(who)) {
                for (String game : server.played.getOrDefault(f, new LinkedHashSet<>())) {
                    games.putIfAbsent(game, f);
                }
            }
            StringBuilder items = new StringBuilder();
            for (Map.Entry<String, String> g : games.entrySet()) {
                items.append("<gameInfo>").append(el("productId", g.getKey())).append(el("gameName", server.games.name(g.getKey())))
                        .append(el("sharingCause", server.nameOf(g.getValue()) + " plays it")).append("</gameInfo>");
            }
            return ok("friendGameSharingResponse", "", "<games>" + items + "</games>");
        } else if (op.equals("/op/gameMaster/master_category_list")) {
            return ok("masterTypeListResponse", "", "<masterTypeList>" + master("friends", "Most friends")
                    + master("medals", "Most medals") + "</masterTypeList>");
        } else if (op.startsWith("/op/gameMaster/masters/")) {
            List<String[]> ranked = new ArrayList<>();
            for (String[] a : server.accounts()) {
                int n = op.endsWith("friends") ? server.friendsOf(a[1]).size() : held(server, a[1]).size();
                ranked.add(new String[] {a[1], String.valueOf(n)});
            }
            ranked.sort((x, y) -> Integer.parseInt(y[1]) - Integer.parseInt(x[1]));
            StringBuilder items = new StringBuilder();
            for (String[] r : ranked) {
                items.append(user(server, r[0], uid, null).replace("</user>", el("point", r[1]) + "</user>"));
            }
            return ok("masterListResponse", "", "<masterList>" + items + "</masterList>");
        } else if (op.equals("achievement/user_sysAchievement")) {
            StringBuilder items = new StringBuilder();
            Set<String> held = held(server, who);
            for (String[] m : MEDALS) {
                items.append("<achievement>").append(el("achievementId", m[0])).append(el("title", m[1]))
                        .append(el("description", m[2])).append(el("isUnlocked", String.valueOf(held.contains(m[0]))))
                        .append("</achievement>");
            }
            return ok("achievementListResponse", "", "<achievements>" + items + "</achievements>");
        } else if (op.equals("achievement/complete_sysAchievement_user")) {
            List<String> items = new ArrayList<>();
            for (String[] a : server.accounts()) { // the newest users first
                if (held(server, a[1]).contains(args.get("achievement_id"))) {
                    items.add(0, user(server, a[1], uid, null));
                }
            }
            return page("completeMedalUsersResponse", "users", items, args);
        } else if (op.equals("/op/user/set_user_title")) {
            if (!held(server, uid).contains(args.get("sys_achievement_id"))) {
                return error("You do not hold this medal");
            }
            titles.put(uid, args.get("sys_achievement_id"));
            server.feeds.add(new String[] {uid, "took the title " + MEDALS[Integer.parseInt(titles.get(uid)) - 1][1], now(), "8"});
            return ok("response", "Title set", "");
        } else if (op.equals("up_nick_name")) {
            if (isEmpty(args.get("name"))) {
                return error("Name missing");
            }
            account(server, uid)[2] = args.get("name");
            return ok("response", "Nickname changed", "");
        } else if (op.equals("up_user_pwd")) {
            String[] a = account(server, uid);
            if (!a[0].equals(args.get("oldpwd"))) {
                return error("The old password is wrong");
            } else if (isEmpty(args.get("newpwd"))) {
                return error("New password missing");
            }
            a[0] = args.get("newpwd");
            return ok("response", "Password changed", "");
        } else if (op.equals("/op/user/user_install_list")) {
            return ok("userInstallListResponse", "", "<installTypeList>"
                    + install("1", "Basic information", "UserProfileActivity", "USER_BASICINFO")
                    + install("2", "Password", "UserPwdSettingActivity", "USER_PASSWORD")
                    + install("3", "Personal settings", "/op/user/cfg_details?type_id=3", "USER_CFGDETAILS_LIST")
                    + install("4", "Synced install", "/op/user/syn_install_list?type_id=4", "USER_SYNINSTALL_LIST")
                    + "</installTypeList>");
        } else if (op.equals("/op/user/cfg_details")) {
            StringBuilder items = new StringBuilder();
            for (String[] s : SETTINGS) {
                items.append("<cfgDetails>").append(el("configId", s[0])).append(el("configName", s[1]))
                        .append(el("configValue", values.getOrDefault(uid + "|" + s[0], "1"))).append("</cfgDetails>");
            }
            return ok("userCfgDetailsResponse", "", "<cfgDetailsList>" + items + "</cfgDetailsList>");
        } else if (op.equals("/op/user/syn_install_list")) {
            StringBuilder items = new StringBuilder();
            for (String[] s : SYNCS) {
                String account = synced.getOrDefault(uid + "|" + s[0], "");
                items.append("<synInstall>").append(el("configId", s[0])).append(el("configName", s[1]))
                        .append(el("configValue", values.getOrDefault(uid + "|" + s[0], "0"))).append("<promptDialog>")
                        .append(el("action", "/op/user/syn_install?uid=" + uid)).append(el("iconKey", s[2])).append("<params>")
                        .append(param(1, "name", "Account", account)).append(param(2, "password", "Password", ""))
                        .append(param(3, "source", "", s[2])).append(param(4, "config_id", "", s[0]))
                        .append(param(5, "", "Sync", "")).append(param(6, "", "Back", ""))
                        .append("</params></promptDialog></synInstall>");
            }
            return ok("synInstallListResponse", "", "<synInstallList>" + items + "</synInstallList>");
        } else if (op.equals("/op/user/update_userCfg")) {
            if (!args.getOrDefault("config_value", "").matches("[01]")) {
                return error("A setting is 0 or 1");
            }
            values.put(uid + "|" + args.get("config_id"), args.get("config_value"));
            return ok("response", "Setting saved", "");
        } else if (op.equals("/op/user/syn_install")) {
            if (isEmpty(args.get("name")) || isEmpty(args.get("password"))) {
                return error("Account and password needed");
            }
            synced.put(uid + "|" + args.get("config_id"), args.get("name"));
            values.put(uid + "|" + args.get("config_id"), "1");
            return ok("response", "Synced to " + args.get("source"), "");
        }
        return null;
    }

    /** The medals a user holds: every user is a newcomer; a friend or a sent message earns the others. */
    private Set<String> held(CommunityServer server, String uid) {
        Set<String> held = new LinkedHashSet<>();
        held.add("1");
        if (!server.friendsOf(uid).isEmpty()) {
            held.add("2");
        }
        for (String[] m : messages) {
            if (m[1].equals(uid) && m[6].equals("0")) {
                held.add("3");
            }
        }
        return held;
    }

    /** uid's best score in the game and its rank among the players' best scores there: {0, 0} without a score. */
    private static long[] best(CommunityServer server, String game, String uid) {
        Map<String, Long> best = new LinkedHashMap<>();
        for (String[] s : server.scores) {
            if (game.equals(s[5])) {
                best.merge(s[0], Long.parseLong(s[3]), Math::max);
            }
        }
        long mine = best.getOrDefault(uid, 0L);
        long rank = best.containsKey(uid) ? 1 : 0;
        for (long b : best.values()) {
            rank += rank > 0 && b > mine ? 1 : 0;
        }
        return new long[] {mine, rank};
    }

    private void system(String from, String to, String text) {
        messages.add(new String[] {String.valueOf(++lastMessage), from, to, text, now(), "0", "1"});
    }

    private String user(CommunityServer server, String uid, String asker, String date) {
        String title = "";
        for (String[] m : MEDALS) {
            title = m[0].equals(titles.get(uid)) ? m[1] : title;
        }
        return "<user>" + el("uid", uid) + el("name", server.nameOf(uid)) + server.interaction().level(server, uid) + el("userTitle", title)
                + el("medalNum", String.valueOf(held(server, uid).size()))
                + el("friendFlag", String.valueOf(server.friendsOf(asker).contains(uid)))
                + (date == null ? "" : el("dateline", date)) + "</user>";
    }

    private static String message(CommunityServer server, String id, String from, String content, String date, String type,
            String subject, int count, int unread) {
        return "<message>" + el("msgid", id) + el("msgfromid", from) + el("msgfrom", server.nameOf(from)) + el("content", content)
                + el("dateline", date) + el("type", type) + el("subject", subject) + el("count", String.valueOf(count))
                + el("newCount", String.valueOf(unread)) + "</message>";
    }

    private static String master(String key, String title) {
        return "<masterType>" + el("categoryKey", key) + el("title", title) + el("requestPath", "/op/gameMaster/masters/" + key)
                + "</masterType>";
    }

    private static String install(String id, String title, String path, String key) {
        return "<installType>" + el("id", id) + el("title", title) + el("requestPath", path) + el("categoryKey", key)
                + "</installType>";
    }

    private static String param(int order, String name, String cname, String value) {
        return "<attribute>" + el("name", name) + el("cname", cname) + el("value", value) + el("orderNum", "" + order) + "</attribute>";
    }

    private static String[] account(CommunityServer server, String uid) {
        for (String[] a : server.accounts()) {
            if (a[1].equals(uid)) {
                return a;
            }
        }
        return null;
    }

    /** A list response holding one page (pageNo, pageSize) of the items. */
    private static String page(String root, String array, List<String> items, Map<String, String> args) {
        int size = number(args.get("pageSize"), 10);
        int no = number(args.get("pageNo"), 1);
        StringBuilder sb = new StringBuilder();
        for (int i = (no - 1) * size; i < Math.min(items.size(), no * size); i++) {
            sb.append(items.get(i));
        }
        return ok(root, "", el("totalRows", "" + items.size()) + el("pagecount", "" + Math.max(1, (items.size() + size - 1) / size))
                + el("currentPage", "" + no) + "<" + array + ">" + sb + "</" + array + ">");
    }

    private static int number(String s, int otherwise) {
        try {
            return Math.max(1, Integer.parseInt(s));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
