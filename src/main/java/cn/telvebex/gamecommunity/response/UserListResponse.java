/*
 * Describes a list response of User resources under the name "userListResponse", using the same
 * "users" attribute key as the medal player response. The factory yields an empty instance, and
 * the attribute and the public accessors share userList.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.ArrayAttribute;
import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;
import cn.telvebex.gamecommunity.resource.User;

import java.util.List;

public class UserListResponse extends ListResponse {
	private List<User> userList;

	public static ResourceClass getResourceClass() {
		ResourceClass rc = new ResourceClass(UserListResponse.class, "userListResponse") {
			@Override
			public Resource factory() {
				return new UserListResponse();
			}
		};
		rc.getAttributes().put("users", new ArrayAttribute(User.class) {
			@Override
			public List<? extends Resource> get(Resource resource) {
				return ((UserListResponse) resource).userList;
			}

			// Unchecked cast: elements are not verified as User here.
			@Override
			public void set(Resource resource, List<?> list) {
				((UserListResponse) resource).userList = (List<User>) list;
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
