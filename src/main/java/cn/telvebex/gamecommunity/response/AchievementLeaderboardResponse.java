/*
 * Carries a list of users for an achievement ranking. getResourceClass registers the type under
 * the name "achievementRankingResponse", which differs from the class name. It supplies a factory
 * and an attribute for the "users" key whose element class is User.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.ArrayAttribute;
import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;
import cn.telvebex.gamecommunity.resource.User;

import java.util.List;

public class AchievementLeaderboardResponse extends ListResponse
{

    private List<User> userList;

    public static ResourceClass getResourceClass()
    {
        ResourceClass resourceClass = new ResourceClass(AchievementLeaderboardResponse.class, "achievementRankingResponse")
        {

            @Override
            public Resource factory()
            {
                return new AchievementLeaderboardResponse();
            }

        };

        resourceClass.getAttributes().put("users", new ArrayAttribute(User.class)
        {

            @Override
            public List<? extends Resource> get(Resource resource)
            {
                return ((AchievementLeaderboardResponse) resource).userList;
            }

            // The cast is unchecked, so a list holding non-User items is stored as is and fails
            // only when an element is read as User. The field is written directly, with the same
            // effect as setUserList.
            @Override
            public void set(Resource resource, List<?> array)
            {
                ((AchievementLeaderboardResponse) resource).userList = (List<User>) array;
            }

        });

        return resourceClass;
    }

    public List<User> getUserList()
    {
        return userList;
    }

    public void setUserList(List<User> userList)
    {
        this.userList = userList;
    }

}
