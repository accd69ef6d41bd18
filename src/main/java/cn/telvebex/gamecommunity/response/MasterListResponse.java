/*
 * Paged list response carrying User resources under the "masterList" key. getResourceClass builds
 * a descriptor whose factory creates an empty instance. Its array accessors cast the Resource to
 * MasterListResponse and read or write userList, the field behind getUserList and setUserList.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.ArrayAttribute;
import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;
import cn.telvebex.gamecommunity.resource.User;

import java.util.List;

public class MasterListResponse extends ListResponse {

    private List<User> userList;

    public static ResourceClass getResourceClass() {
        ResourceClass rc = new ResourceClass(MasterListResponse.class, "masterListResponse") {

            @Override
            public Resource factory() {
                return new MasterListResponse();
            }
        };
        rc.getAttributes().put("masterList", new ArrayAttribute(User.class) {

            @SuppressWarnings({ "unchecked", "rawtypes" })
            @Override
            public List<? extends Resource> get(Resource resource) {
                return ((MasterListResponse) resource).userList;
            }

            // Stores the given list reference without copying it, so the caller and this response
            // share one list.
            @Override
            public void set(Resource resource, List<?> list) {
                ((MasterListResponse) resource).userList = (List<User>) list;
            }
        });

        return rc;
    }

    public List<User> getUserList() {
        return userList;
    }

    public void setUserList(List<User> userList) {
        this.userList = userList;
    }

}
