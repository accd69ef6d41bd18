/*
 * Part of the STAND-IN game-community server (see CommunityServer): the requests of games (game lists, a game's home, recommended games, sharing a game).
 * A small catalogue of games, the first being the app's own (its app id, stoneage, is its product id); the game store lists and the recommended games page through it
 * ("Friends play": the games the user's friends play), each game's share count comes from the shares sent, its players from
 * the users who sent requests from it, its achievements from those unlocked in it. Sharing to an outside site (the menus' action path) is answered
 * here too: the share ends at this stand-in, no outside site is called. The game's detail links point at this server.
 */
package cn.telvebex.gamecommunity.stub;

import static cn.telvebex.gamecommunity.stub.CommunityServer.el;
import static cn.telvebex.gamecommunity.stub.CommunityServer.error;
import static cn.telvebex.gamecommunity.stub.CommunityServer.ok;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

final class GamesArea implements CommunityServer.Area {

    /** Path of the outside-site share that the share menus name (@...@ stands for the app id). */
    static final String SITE_SHARE = "sharing/share_to_site";

    private final Map<String, String[]> games = new LinkedHashMap<>(); // id -> {name, type, cp, online date}
    /** Each share sent: {uid, productId, to (friend ids or site source), text (cause or site account)}. */
    private final List<String[]> shares = new CopyOnWriteArrayList<>();

    GamesArea() {
        addGame("stoneage", "Stone Age", "Action", "Quavarel", "2026-01-10 10:00:00");
        addGame("p2", "Star Racer", "Racing", "Orbit Works", "2026-02-20 10:00:00");
        addGame("p3", "Puzzle Garden", "Puzzle", "Leaf Soft", "2026-03-30 10:00:00");
    }

    private void addGame(String id, String name, String type, String cp, String onlineDate) {
        games.put(id, new String[] {name, type, cp, onlineDate});
    }

    /** The answers that use no user, given with nobody logged in: the catalogue's lists but "Friends play", a game's info. */
    static boolean forAnyone(String op) {
        return op.equals("contents_nesting_list") || op.equals("show_game_info") || op.startsWith("gameStore/") && !op.endsWith("friend_game_List");
    }

    /** A game's name in the catalogue; a game not in it goes by its id. */
    String name(String id) {
        return games.containsKey(id) ? games.get(id)[0] : id;
    }

    @Override
    public String answer(CommunityServer server, String op, String uid, Map<String, String> args) {
        if (op.startsWith("gameStore/")) {
            return page("gameStoreResponse", "gameList", gameItems(server, "gameInfo", op.endsWith("friend_game_List") ? uid : null), args);
        } else if (op.equals("contents_nesting_list")) {
            return ok("contentsNestingListResponse", "", "<contentsNestings>" + String.join("", gameItems(server, "gameNesting", null))
                    + "</contentsNestings>");
        } else if (op.equals("show_game_info")) {
            String id = args.get("product_id");
            return games.containsKey(id) ? ok("gameInfoResponse", "", game(server, id, "gameInfo", null)) : error("No such game");
        } else if (op.equals("sharing/sharing_menu_list")) {
            return ok("clientMenuListResponse", "", "<clientMenuList>" + menu(1, "share_friend", "Share with friends",
                    "ShareCreateActivity", "") + menu(2, "share_sina", "Share to Sina", "", site("sina"))
                    + menu(3, "share_renren", "Share to Renren", "", site("renren")) + "</clientMenuList>");
        } else if (op.equals("sharing/send_game_sharing")) {
            String to = args.get("by_sharer_uid");
            if (to == null || to.isEmpty()) {
                return error("No friend to share with");
            }
            shares.add(new String[] {uid, args.get("product_id"), to, args.get("cause")});
            return ok("response", "Shared with " + to.split(",").length + " friends", "");
        } else if (op.equals(SITE_SHARE)) {
            if (isEmpty(args.get("name")) || isEmpty(args.get("password"))) {
                return error("Account and password needed");
            }
            shares.add(new String[] {uid, args.get("product_id"), args.get("source"), args.get("name")});
            return ok("response", "Shared to " + args.get("source"), "");
        }
        return null;
    }

    /** The catalogue's games; with friendsOf, only those its friends play. */
    private List<String> gameItems(CommunityServer server, String element, String friendsOf) {
        List<String> items = new ArrayList<>();
        for (String id : games.keySet()) {
            if (friendsOf == null || players(server, id, friendsOf) > 0) {
                items.add(game(server, id, element, friendsOf));
            }
        }
        return items;
    }

    /** The users who play the game (send requests from it); with friendsOf, only its friends. */
    private static int players(CommunityServer server, String id, String friendsOf) {
        int n = 0;
        for (Map.Entry<String, java.util.Set<String>> p : server.played.entrySet()) {
            n += p.getValue().contains(id) && (friendsOf == null || server.areFriends(friendsOf, p.getKey())) ? 1 : 0;
        }
        return n;
    }

    private String game(CommunityServer server, String id, String element, String friendsOf) {
        String[] g = games.get(id);
        int shared = 0;
        for (String[] s : shares) {
            shared += id.equals(s[1]) ? 1 : 0;
        }
        java.util.Set<String> achievements = new java.util.HashSet<>();
        for (String[] u : server.unlocks) {
            if (id.equals(u[3])) {
                achievements.add(u[1]);
            }
        }
        return "<" + element + ">" + el("productId", id) + el("gameName", g[0]) + el("typeName", g[1]) + el("spName", g[2])
                + el("onLineDate", g[3]) + el("gameDetailsUrl", server.url() + "/game/" + id) + el("sharingNum", "" + shared)
                + el("gameLevel", "3") + el("userNum", "" + players(server, id, friendsOf))
                + el("achievementNum", "" + achievements.size()) + "</" + element + ">";
    }

    private static String menu(int id, String key, String name, String requestPath, String prompt) {
        return "<clientMenu>" + el("menuId", "" + id) + el("menuKey", key) + el("menuName", name) + el("requestPath", requestPath)
                + el("iconKey", key) + el("showOrder", "" + id) + prompt + "</clientMenu>";
    }

    /** The sign-in prompt of an outside site: its fields by order (1 account, 2 password, 3 source, 5 send, 6 back). */
    private static String site(String source) {
        return "<promptDialog>" + el("action", "/op/games/@applicationId@/" + SITE_SHARE) + el("iconKey", source) + "<params>"
                + param(1, "name", "Account", "") + param(2, "password", "Password", "") + param(3, "source", "", source)
                + param(5, "", "Share", "") + param(6, "", "Back", "") + "</params></promptDialog>";
    }

    private static String param(int order, String name, String cname, String value) {
        return "<attribute>" + el("name", name) + el("cname", cname) + el("value", value) + el("orderNum", "" + order) + "</attribute>";
    }

    /** A list response holding one page (pageNo, pageSize) of the items. */
    private static String page(String root, String array, List<String> items, Map<String, String> args) {
        int size = number(args.get("pageSize"), 10);
        int no = number(args.get("pageNo"), 1);
        int count = Math.max(1, (items.size() + size - 1) / size);
        StringBuilder sb = new StringBuilder();
        for (int i = (no - 1) * size; i >= 0 && i < Math.min(items.size(), no * size); i++) {
            sb.append(items.get(i));
        }
        return ok(root, "", el("totalRows", "" + items.size()) + el("pagecount", "" + count) + el("currentPage", "" + no)
                + "<" + array + ">" + sb + "</" + array + ">");
    }

    private static int number(String s, int otherwise) {
        try {
            return Math.max(1, Integer.parseInt(s));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
