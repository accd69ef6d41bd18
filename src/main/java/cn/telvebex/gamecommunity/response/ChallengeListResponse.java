/*
 * Carries a list of Challenge objects under the "challengers" key, registered with the type name
 * "challengerListResponse". getResourceClass supplies a factory and an attribute that reads and
 * writes the challenges field directly.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.ArrayAttribute;
import cn.telvebex.gamecommunity.resource.Challenge;
import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;

import java.util.List;

public class ChallengeListResponse extends ListResponse
{

    /**
     * This field is package-private, so code in this package can reach the list without
     * getChallenges or setChallenges.
     */
    List<Challenge> challenges;

    public static ResourceClass getResourceClass()
    {
        ResourceClass resourceClass = new ResourceClass(ChallengeListResponse.class, "challengerListResponse")
        {

            @Override
            public Resource factory()
            {
                return new ChallengeListResponse();
            }

        };

        resourceClass.getAttributes().put("challengers", new ArrayAttribute(Challenge.class)
        {

            @Override
            public List<? extends Resource> get(Resource resource)
            {
                return ((ChallengeListResponse) resource).challenges;
            }

            // The cast to List<Challenge> is unchecked, so mismatched elements fail only when
            // read.
            @Override
            public void set(Resource resource, List<?> array)
            {
                ((ChallengeListResponse) resource).challenges = (List<Challenge>) array;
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
