/*
 * Wraps a single Challenge, registered as "uploadChallengeScoreResponse". getResourceClass
 * supplies a factory and a nested attribute keyed "challenge", singular and without the "r" that
 * ChallengeResponse and ChallengeUserResponse use.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.NestedAttribute;
import cn.telvebex.gamecommunity.resource.Challenge;
import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;

public class ChallengeScoreUploadResponse extends Response
{

    private Challenge mChallenge;

    public static ResourceClass getResourceClass()
    {
        ResourceClass resourceClass = new ResourceClass(ChallengeScoreUploadResponse.class, "uploadChallengeScoreResponse")
        {

            @Override
            public Resource factory()
            {
                return new ChallengeScoreUploadResponse();
            }

        };

        resourceClass.getAttributes().put("challenge", new NestedAttribute(Challenge.class)
        {

            @Override
            public Resource get(Resource resource)
            {
                return ((ChallengeScoreUploadResponse) resource).mChallenge;
            }

            // Casting to Challenge throws ClassCastException for any other nested resource type.
            // The field is set directly, with the same effect as setChallenge.
            @Override
            public void set(Resource resource, Resource nested)
            {
                ((ChallengeScoreUploadResponse) resource).mChallenge = (Challenge) nested;
            }

        });

        return resourceClass;
    }

    public Challenge getChallenge()
    {
        return mChallenge;
    }

    public void setChallenge(Challenge challenge)
    {
        mChallenge = challenge;
    }

}
