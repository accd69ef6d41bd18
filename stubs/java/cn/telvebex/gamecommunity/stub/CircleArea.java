/*
 * Part of the STAND-IN game-community server (see CommunityServer): the requests of the user's circle (messages, games, friends, masters, medals, profile).
 */
package cn.telvebex.gamecommunity.stub;

import java.util.Map;

final class CircleArea implements CommunityServer.Area {

    @Override
    public String answer(CommunityServer server, String op, String uid, Map<String, String> args) {
        return null;
    }
}
