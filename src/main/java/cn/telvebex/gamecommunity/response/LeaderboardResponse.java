/*
 * Paged leaderboard response holding two kinds of Score data: one nested Score for the current
 * user and a list of high scores. getResourceClass registers a NestedAttribute for the single
 * score and an ArrayAttribute for the list. Both cast the Resource to LeaderboardResponse and use
 * the same fields as the public getters and setters. The factory produces the empty instance that
 * those setters fill.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.ArrayAttribute;
import cn.telvebex.gamecommunity.attribute.NestedAttribute;
import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;
import cn.telvebex.gamecommunity.resource.Score;

import java.util.List;

/**
 * <p>
 * 游戏排行榜返回模型
 *
 */
public class LeaderboardResponse extends ListResponse {

    /**
     * A single Score kept apart from highScores; it stays null if neither the
     * "currentUserHighScore" attribute nor the setter assigns it.
     */
    private Score currentUserHighScore;

    private List<Score> highScores;

    public static ResourceClass getResourceClass() {
        ResourceClass rc = new ResourceClass(LeaderboardResponse.class, "leaderboardResponse") {

            @Override
            public Resource factory() {
                return new LeaderboardResponse();
            }
        };
        rc.getAttributes().put("currentUserHighScore", new NestedAttribute(Score.class) {

            @Override
            public Resource get(Resource resource) {
                return ((LeaderboardResponse) resource).currentUserHighScore;
            }

            @Override
            public void set(Resource resource, Resource value) {
                ((LeaderboardResponse) resource).currentUserHighScore = (Score) value;
            }
        });

        // The list is handled by an ArrayAttribute with element class Score, while the single
        // score above uses a NestedAttribute with the same element class.
        rc.getAttributes().put("highScores", new ArrayAttribute(Score.class) {

            @SuppressWarnings({ "unchecked", "rawtypes" })
            @Override
            public List<? extends Resource> get(Resource resource) {
                return ((LeaderboardResponse) resource).highScores;
            }

            @Override
            public void set(Resource resource, List<?> list) {
                ((LeaderboardResponse) resource).highScores = (List<Score>) list;
            }
        });

        return rc;
    }

    public Score getCurrentUserHighScore() {
        return currentUserHighScore;
    }

    public List<Score> getHighScores() {
        return highScores;
    }

    public void setCurrentUserHighScore(Score currentUserHighScore) {
        this.currentUserHighScore = currentUserHighScore;
    }

    public void setHighScores(List<Score> highScores) {
        this.highScores = highScores;
    }

}
