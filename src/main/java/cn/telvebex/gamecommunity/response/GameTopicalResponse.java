/*
 * Single-object response holding one Topical under the "topical" key; it extends Response, so it
 * has no paging fields. The NestedAttribute's get and set cast to GameTopicalResponse and share
 * the topical field with the public accessors.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.NestedAttribute;
import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;
import cn.telvebex.gamecommunity.resource.Topical;

public class GameTopicalResponse extends Response {
    
    private Topical topical;
    
    public static ResourceClass getResourceClass() {
        // The descriptor name is "topicalList", the same string GameTopicalListResponse uses as
        // its array attribute key, though here it names the response class.
        ResourceClass rc = new ResourceClass(GameTopicalResponse.class, "topicalList") {

            @Override
            public Resource factory() {
                return new GameTopicalResponse();
            }
        };
        
        rc.getAttributes().put("topical", new NestedAttribute(Topical.class) {

            @Override
            public Resource get(Resource resource) {
                return ((GameTopicalResponse) resource).topical;
            }

            @Override
            public void set(Resource resource, Resource value) {
                ((GameTopicalResponse) resource).topical = (Topical) value;
                
            }
        });
        
        return rc;
    }

    public Topical getTopical() {
        return topical;
    }

    public void setTopical(Topical topical) {
        this.topical = topical;
    }
    
    

}
