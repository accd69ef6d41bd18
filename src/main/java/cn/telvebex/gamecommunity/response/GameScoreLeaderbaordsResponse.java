/*
 * Paged list response that carries UserGame entries under "userGames". getResourceClass builds its
 * descriptor with a factory for blank instances and an array attribute that casts the Resource and
 * reads or writes mUserGames. Code outside the attribute table reads with getUserGames() and
 * stores a list with the getUserGames(List) overload.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.ArrayAttribute;
import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;
import cn.telvebex.gamecommunity.resource.UserGame;

import java.util.List;

public class GameScoreLeaderbaordsResponse extends ListResponse {
    
    private List<UserGame> mUserGames;
    
    public static ResourceClass getResourceClass() {
        ResourceClass rc = new ResourceClass(GameScoreLeaderbaordsResponse.class, "gameScoreLeaderbaordsResponse") {
            @Override
            public Resource factory() {
                return new GameScoreLeaderbaordsResponse();
            }
            
        };
        
        rc.getAttributes().put("userGames", new ArrayAttribute(UserGame.class) {

            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public List<? extends Resource> get(Resource resource) {
                return ((GameScoreLeaderbaordsResponse) resource).mUserGames;
            }

            @Override
            public void set(Resource resource, List<?> list) {
                ((GameScoreLeaderbaordsResponse) resource).mUserGames = (List<UserGame>) list;
            }
            
        });
        
        return rc;
    }

    public List<UserGame> getUserGames() {
        return mUserGames;
    }

    /**
     * Takes a list and replaces mUserGames with it; only the parameter separates it from the
     * no-argument getter above.
     */
    public void getUserGames(List<UserGame> list) {
        this.mUserGames = list;
    }
}
