/*
 * Part of the STAND-IN game-community server (see CommunityServer): the requests of the interaction area (feeds, topics, achievements, challenges, leaderboards).
 */
package cn.telvebex.gamecommunity.stub;

import java.util.Map;

final class InteractionArea implements CommunityServer.Area {

    @Override
    public String answer(CommunityServer server, String op, String uid, Map<String, String> args) {
        return null;
    }
}
