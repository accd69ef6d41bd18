/*
 * Carries a list of challenges, registered as "challengeHistoryResponse". getResourceClass
 * supplies a factory and a "challengers" attribute whose elements are Challenge objects, kept in
 * the challenges field.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.ArrayAttribute;
import cn.telvebex.gamecommunity.resource.Challenge;
import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;

import java.util.List;

public class ChallengeHistoryResponse extends ListResponse
{

    private List<Challenge> challenges;

    public static ResourceClass getResourceClass()
    {
        ResourceClass resourceClass = new ResourceClass(ChallengeHistoryResponse.class, "challengeHistoryResponse")
        {

            @Override
            public Resource factory()
            {
                return new ChallengeHistoryResponse();
            }

        };

        // The key is "challengers" although the field and accessors say challenges, and
        // ChallengeListResponse uses the same key. The set cast is unchecked, so wrong element
        // types surface only when an element is read.
        resourceClass.getAttributes().put("challengers", new ArrayAttribute(Challenge.class)
        {

            @Override
            public List<? extends Resource> get(Resource resource)
            {
                return ((ChallengeHistoryResponse) resource).challenges;
            }

            @Override
            public void set(Resource resource, List<?> array)
            {
                ((ChallengeHistoryResponse) resource).challenges = (List<Challenge>) array;
            }

        });

        return resourceClass;
    }

    public List<Challenge> getChallenges()
    {
        return challenges;
    }

    public void setChallenges(List<Challenge> challenges)
    {
        this.challenges = challenges;
    }

}
