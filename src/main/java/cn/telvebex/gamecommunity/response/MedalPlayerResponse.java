/*
 * Describes a response that carries a list of User resources under the name
 * "completeMedalUsersResponse". getResourceClass pairs a factory for empty instances with a
 * "users" array attribute, and that attribute's get and set reach the same field as getUserList
 * and setUserList.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.ArrayAttribute;
import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;
import cn.telvebex.gamecommunity.resource.User;

import java.util.List;

public class MedalPlayerResponse extends ListResponse {

  private List<User> userList;

  public static ResourceClass getResourceClass() {
    ResourceClass rc = new ResourceClass(MedalPlayerResponse.class, "completeMedalUsersResponse") {
      @Override
      public Resource factory() {
        return new MedalPlayerResponse();
      }
    };
    rc.getAttributes().put("users", new ArrayAttribute(User.class) {
      @Override
      public List<? extends Resource> get(Resource resource) {
        return ((MedalPlayerResponse) resource).userList;
      }
      // The cast is unchecked, so a list holding non-User elements is stored as is and fails only
      // when an element is read as User.
      @Override
      public void set(Resource resource, List<?> list) {
        ((MedalPlayerResponse) resource).userList = (List<User>) list;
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
