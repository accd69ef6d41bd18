/*
 * Part of the STAND-IN game-community server (see CommunityServer): the requests of games (game lists, a game's home, recommended games, sharing a game).
 */
package cn.telvebex.gamecommunity.stub;

import java.util.Map;

final class GamesArea implements CommunityServer.Area {

    @Override
    public String answer(CommunityServer server, String op, String uid, Map<String, String> args) {
        return null;
    }
}
