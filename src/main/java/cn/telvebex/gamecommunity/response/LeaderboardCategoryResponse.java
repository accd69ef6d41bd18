/*
 * Paged list response holding LeaderboardCategory resources under the "leaderboardList" key, with
 * the descriptor name "gameLeaderboardListResponse". getResourceClass returns a descriptor with a
 * factory for blank instances and one array attribute whose accessors cast the Resource to this
 * class. Those accessors and the public getter and setter all use mLeaderboardCategories, so a
 * value set through either path is visible through the other.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.ArrayAttribute;
import cn.telvebex.gamecommunity.resource.LeaderboardCategory;
import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;

import java.util.List;

/**
 * <p>
 * 游戏排行榜列表返回模型
 */
public class LeaderboardCategoryResponse extends ListResponse {

    private List<LeaderboardCategory> mLeaderboardCategories;

    public static ResourceClass getResourceClass() {
        ResourceClass rc = new ResourceClass(LeaderboardCategoryResponse.class, "gameLeaderboardListResponse") {

            @Override
            public Resource factory() {
                return new LeaderboardCategoryResponse();
            }
        };
        rc.getAttributes().put("leaderboardList", new ArrayAttribute(LeaderboardCategory.class) {

            @SuppressWarnings({ "unchecked", "rawtypes" })
            @Override
            public List<? extends Resource> get(Resource resource) {
                return ((LeaderboardCategoryResponse) resource).mLeaderboardCategories;
            }

            // The unchecked cast in set does not check element types at run time, so a list is
            // stored as it is whatever it contains.
            @Override
            public void set(Resource resource, List<?> list) {
                ((LeaderboardCategoryResponse) resource).mLeaderboardCategories = (List<LeaderboardCategory>) list;
            }
        });
        return rc;
    }

    public List<LeaderboardCategory> getLeaderboardCategories() {
        return mLeaderboardCategories;
    }

    public void setLeaderboardCategories(List<LeaderboardCategory> mLeaderboardCategories) {
        this.mLeaderboardCategories = mLeaderboardCategories;
    }

}
