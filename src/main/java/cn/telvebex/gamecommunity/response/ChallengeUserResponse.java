/*
 * Wraps a single Challenge, registered as "userChallengerResponse" with a factory and a nested
 * attribute under "challenger" backed by the challenge field.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.NestedAttribute;
import cn.telvebex.gamecommunity.resource.Challenge;
import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;

public class ChallengeUserResponse extends Response
{

    private Challenge challenge;

    public static ResourceClass getResourceClass()
    {
        ResourceClass resourceClass = new ResourceClass(ChallengeUserResponse.class, "userChallengerResponse")
        {

            @Override
            public Resource factory()
            {
                return new ChallengeUserResponse();
            }

        };

        // The key, element class and field match ChallengeResponse, so only the registered names
        // tell the two apart.
        resourceClass.getAttributes().put("challenger", new NestedAttribute(Challenge.class)
        {

            @Override
            public Resource get(Resource resource)
            {
                return ((ChallengeUserResponse) resource).challenge;
            }

            // Casting to Challenge throws ClassCastException for any other nested resource. Null
            // is stored as null.
            @Override
            public void set(Resource resource, Resource nested)
            {
                ((ChallengeUserResponse) resource).challenge = (Challenge) nested;
            }

        });

        return resourceClass;
    }

    public Challenge getChallenge()
    {
        return challenge;
    }

    public void setChallenge(Challenge challenge)
    {
        this.challenge = challenge;
    }

}
