/*
 * Wraps a single Challenge, registered as "challengerResponse" with a factory and a nested
 * attribute under "challenger". ChallengeUserResponse uses the same key, element class and field
 * layout and differs only in its registered name.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.NestedAttribute;
import cn.telvebex.gamecommunity.resource.Challenge;
import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;

public class ChallengeResponse extends Response
{

    private Challenge challenge;

    public static ResourceClass getResourceClass()
    {
        ResourceClass resourceClass = new ResourceClass(ChallengeResponse.class, "challengerResponse")
        {

            @Override
            public Resource factory()
            {
                return new ChallengeResponse();
            }

        };

        resourceClass.getAttributes().put("challenger", new NestedAttribute(Challenge.class)
        {

            @Override
            public Resource get(Resource resource)
            {
                return ((ChallengeResponse) resource).challenge;
            }

            // The nested Resource is cast to Challenge, so any other resource type throws
            // ClassCastException. Null is kept as null.
            @Override
            public void set(Resource resource, Resource nested)
            {
                ((ChallengeResponse) resource).challenge = (Challenge) nested;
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
