/*
 * Part of the STAND-IN game-community server (see CommunityServer): the requests of the community home (home, login, register, help, menus and ads).
 * It holds the module tree and the categories that the login answer carries, and answers the ads
 * (/op/sys/advertisement_list): the ads it holds, each linking to a page on this server.
 */
package cn.telvebex.gamecommunity.stub;

import java.util.Map;

final class HomeArea implements CommunityServer.Area {

    /** The home's three areas and the pages of each, in menu order: {key, name, child key, child name, ...}. */
    private static final String[][] MODULES = {
        {"INTERACTION", "Interaction", "USERDYNAMIC", "Feeds", "GAMECIRCLE", "Topics", "ACHIEVEMENT", "Achievements",
            "CHALLENGER", "Challenges", "LEADERBOARD", "Leaderboards"},
        {"USERHOME", "My circle", "FRIEND", "Friends", "MESSAGE", "Messages", "USERGAME", "My games",
            "GAMEMASTER", "Masters", "USERMEDAL", "Medals", "USERACCOUNT", "Profile"},
        {"STROLL", "Games", "GAMERECOMMEND", "Recommended", "GAMEBRAND", "Top games", "FRIENDGAME", "Friends play",
            "GUESSUSERLOVE", "You may like", "USERLOVE", "Most loved", "NEWGAME", "New games", "GAMESHARE", "Share"},
    };

    /** The ads the banner rotates through: {content, page on this server}; the second has no text and no image. */
    private static final String[][] ADS = {{"Stoneage: new levels every week", "/ad/1"}, {"", "/ad/2"},
        {"Stoneage: the spring tournament is open", "/ad/3"}};

    /** The module list: each area (parent 0) and its pages (parent: the area's moduleId), show order from 1. */
    static String moduleList() {
        StringBuilder out = new StringBuilder("<moduleList>");
        int id = 0;
        for (String[] area : MODULES) {
            int areaId = ++id;
            out.append(module(areaId, 0, area[0], area[1], areaId));
            for (int i = 2; i < area.length; i += 2) {
                out.append(module(++id, areaId, area[i], area[i + 1], i / 2));
            }
        }
        return out.append("</moduleList>").toString();
    }

    /**
     * The categories: AlertInfoType, whose child keyed 0 holds the network alert's text, and one icon
     * category for each module key (no icon address: the screens keep their placeholder).
     */
    static String categories() {
        StringBuilder out = new StringBuilder("<categories>")
                .append(category("1", "0", "AlertInfoType", "alert"))
                .append(category("2", "1", "0", "The community uses the network. Go on?"))
                .append(category("3", "0", "UserSexType", "sex")).append(category("4", "3", "0", "Any"))
                .append(category("5", "3", "1", "Male")).append(category("6", "3", "2", "Female"))
                .append(category("20", "1", "1", "Find it in the game centre.")) // a shared game's text (ShareCreateActivity)
                .append(category("21", "1", "2", " Link: %s"));
        int id = 100;
        for (String[] area : MODULES) {
            for (int i = 0; i < area.length; i += 2) {
                out.append(category(String.valueOf(++id), "0", area[i], area[i + 1]));
            }
        }
        return out.append("</categories>").toString();
    }

    private static String module(int id, int parent, String key, String name, int order) {
        return "<module>" + CommunityServer.el("moduleId", String.valueOf(id)) + CommunityServer.el("parent", String.valueOf(parent))
                + CommunityServer.el("key", key) + CommunityServer.el("name", name)
                + CommunityServer.el("showOrder", String.valueOf(order)) + "</module>";
    }

    private static String category(String id, String parentId, String key, String name) {
        return "<category>" + CommunityServer.el("id", id) + CommunityServer.el("parentId", parentId)
                + CommunityServer.el("key", key) + CommunityServer.el("name", name) + "</category>";
    }

    @Override
    public String answer(CommunityServer server, String op, String uid, Map<String, String> args) {
        if (op.equals("/op/sys/advertisement_list")) {
            StringBuilder items = new StringBuilder();
            for (String[] ad : ADS) {
                items.append("<advertisement>").append(CommunityServer.el("content", ad[0]))
                        .append(CommunityServer.el("detailedUrl", server.url() + ad[1])).append(CommunityServer.el("imgUrl", ""))
                        .append("</advertisement>");
            }
            return CommunityServer.ok("advertisementResponse", "", "<advertisements>" + items + "</advertisements>");
        }
        return null;
    }
}
