/*
 * Part of the STAND-IN game-community server (see CommunityServer): the requests of the community home (issue: home, login, register, help, menus and ads).
 */
package cn.telvebex.gamecommunity.stub;

import java.util.Map;

final class HomeArea implements CommunityServer.Area {

    @Override
    public String answer(CommunityServer server, String op, String uid, Map<String, String> args) {
        return null;
    }
}
