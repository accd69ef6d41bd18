/*
 * Carries a list of GameUser entries, registered as "challengeUserListResponse". getResourceClass
 * supplies a factory and a "challengeUsers" attribute with GameUser elements. The
 * getChallengeUsers and setChallengeUsers accessors expose the same mGameUsers list.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.ArrayAttribute;
import cn.telvebex.gamecommunity.resource.GameUser;
import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;

import java.util.List;

public class ChallengeSituationResponse extends ListResponse
{

    private List<GameUser> mGameUsers;

    public static ResourceClass getResourceClass()
    {
        ResourceClass resourceClass = new ResourceClass(ChallengeSituationResponse.class, "challengeUserListResponse")
        {

            @Override
            public Resource factory()
            {
                return new ChallengeSituationResponse();
            }

        };

        resourceClass.getAttributes().put("challengeUsers", new ArrayAttribute(GameUser.class)
        {

            @Override
            public List<? extends Resource> get(Resource resource)
            {
                return ((ChallengeSituationResponse) resource).mGameUsers;
            }

            // The unchecked cast stores any list as is. Items that are not GameUser fail only when
            // an element is read through getChallengeUsers.
            @Override
            public void set(Resource resource, List<?> array)
            {
                ((ChallengeSituationResponse) resource).mGameUsers = (List<GameUser>) array;
            }

        });

        return resourceClass;
    }

    public List<GameUser> getChallengeUsers()
    {
        return mGameUsers;
    }

    public void setChallengeUsers(List<GameUser> gameUsers)
    {
        mGameUsers = gameUsers;
    }

}
