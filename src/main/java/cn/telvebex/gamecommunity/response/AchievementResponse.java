/*
 * Wraps a single achievement. getResourceClass registers the type as "achievementResponse" with a
 * factory and a nested attribute under "achievement" whose class is Achievement. One object, not a
 * list, is read and written.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.NestedAttribute;
import cn.telvebex.gamecommunity.resource.Achievement;
import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;

public class AchievementResponse extends Response
{

    private Achievement achievement;

    public static ResourceClass getResourceClass()
    {
        ResourceClass resourceClass = new ResourceClass(AchievementResponse.class, "achievementResponse")
        {

            @Override
            public Resource factory()
            {
                return new AchievementResponse();
            }

        };

        resourceClass.getAttributes().put("achievement", new NestedAttribute(Achievement.class)
        {

            @Override
            public Resource get(Resource resource)
            {
                return ((AchievementResponse) resource).achievement;
            }

            // The incoming Resource is cast to Achievement, so a nested object of any other
            // resource type throws ClassCastException here. Null is stored as null.
            @Override
            public void set(Resource resource, Resource nested)
            {
                ((AchievementResponse) resource).achievement = (Achievement) nested;
            }

        });

        return resourceClass;
    }

    public Achievement getAchievement()
    {
        return achievement;
    }

    public void setAchievement(Achievement achievement)
    {
        this.achievement = achievement;
    }

}
