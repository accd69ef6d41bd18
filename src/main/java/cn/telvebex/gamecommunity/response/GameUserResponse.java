/*
 * Paged list response whose "users" attribute holds User resources. The descriptor's factory
 * returns an empty instance. The array accessors cast the Resource to GameUserResponse and read or
 * write userList, the same field behind getUserList and setUserList.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.ArrayAttribute;
import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;
import cn.telvebex.gamecommunity.resource.User;

import java.util.List;

/**
 * <p>
 * 用户列表返回模型
 *
 */
public class GameUserResponse extends ListResponse {

    private List<User> userList;

    public static ResourceClass getResourceClass() {
        ResourceClass rc = new ResourceClass(GameUserResponse.class, "gameUserResponse") {

            @Override
            public Resource factory() {
                return new GameUserResponse();
            }
        };
        // MasterListResponse holds the same element class under "masterList"; the two classes
        // differ in key, descriptor name and class.
        rc.getAttributes().put("users", new ArrayAttribute(User.class) {

            @SuppressWarnings({ "unchecked", "rawtypes" })
            @Override
            public List<? extends Resource> get(Resource resource) {
                return ((GameUserResponse) resource).userList;
            }

            @Override
            public void set(Resource resource, List<?> list) {
                ((GameUserResponse) resource).userList = (List<User>) list;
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
