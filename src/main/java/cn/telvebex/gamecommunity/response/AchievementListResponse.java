/*
 * Carries a list of achievements. getResourceClass registers the type as "achievementListResponse"
 * with a factory returning an empty instance. It adds an "achievements" attribute whose elements
 * are Achievement objects, read and written straight through the achievementList field.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.ArrayAttribute;
import cn.telvebex.gamecommunity.resource.Achievement;
import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;

import java.util.List;

public class AchievementListResponse extends ListResponse
{

    private List<Achievement> achievementList;

    public static ResourceClass getResourceClass()
    {
        ResourceClass resourceClass = new ResourceClass(AchievementListResponse.class, "achievementListResponse")
        {

            @Override
            public Resource factory()
            {
                return new AchievementListResponse();
            }

        };

        // The attribute's getter and setter bypass getAchievementList and setAchievementList and
        // touch the field directly. The set casts without checking elements, so a wrong element
        // type only surfaces when an element is read.
        resourceClass.getAttributes().put("achievements", new ArrayAttribute(Achievement.class)
        {

            @Override
            public List<? extends Resource> get(Resource resource)
            {
                return ((AchievementListResponse) resource).achievementList;
            }

            @Override
            public void set(Resource resource, List<?> array)
            {
                ((AchievementListResponse) resource).achievementList = (List<Achievement>) array;
            }

        });

        return resourceClass;
    }

    public List<Achievement> getAchievementList()
    {
        return achievementList;
    }

    public void setAchievementList(List<Achievement> achievementList)
    {
        this.achievementList = achievementList;
    }

}
