/*
 * Registers a response type named "endChallengeResponse". getResourceClass adds no attributes,
 * giving only the name and a factory for an empty instance.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;

public class ChallengeEndResponse extends Response
{

    public static ResourceClass getResourceClass()
    {
        ResourceClass resourceClass = new ResourceClass(ChallengeEndResponse.class, "endChallengeResponse")
        {

            @Override
            public Resource factory()
            {
                return new ChallengeEndResponse();
            }

        };

        return resourceClass;
    }

}
