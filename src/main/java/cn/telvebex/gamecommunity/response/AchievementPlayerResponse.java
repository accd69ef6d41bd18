/*
 * Carries the users tied to an achievement, registered under the name
 * "completeAchievementUsersResponse" rather than the class name. getResourceClass supplies a
 * factory and a "users" attribute with User elements, read and written through the userList field.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.ArrayAttribute;
import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;
import cn.telvebex.gamecommunity.resource.User;

import java.util.List;

public class AchievementPlayerResponse extends ListResponse
{

    private List<User> userList;

    public static ResourceClass getResourceClass()
    {
        ResourceClass resourceClass = new ResourceClass(AchievementPlayerResponse.class, "completeAchievementUsersResponse")
        {

            @Override
            public Resource factory()
            {
                return new AchievementPlayerResponse();
            }

        };

        // The key "users" and the User element class match AchievementLeaderboardResponse, so only
        // the registered type name and the class tell the two apart. The set cast is unchecked.
        resourceClass.getAttributes().put("users", new ArrayAttribute(User.class)
        {

            @Override
            public List<? extends Resource> get(Resource resource)
            {
                return ((AchievementPlayerResponse) resource).userList;
            }

            @Override
            public void set(Resource resource, List<?> array)
            {
                ((AchievementPlayerResponse) resource).userList = (List<User>) array;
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
