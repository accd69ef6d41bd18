/*
 * Wraps one User under the name "userResponse". The "user" nested attribute, getUser and setUser
 * read and write the same user field, which stays null until set.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.NestedAttribute;
import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;
import cn.telvebex.gamecommunity.resource.User;

public class UserResponse extends Response {
	private User user;

	public static ResourceClass getResourceClass() {
		ResourceClass rc = new ResourceClass(UserResponse.class, "userResponse") {
			@Override
			public Resource factory() {
				return new UserResponse ();
			}
		};
		rc.getAttributes().put("user",
				new NestedAttribute(User.class) {
					@Override
					public Resource get(Resource resource) {
						return ((UserResponse) resource).user;
					}

					// Throws ClassCastException for a non-User resource; null is stored as null.
					@Override
					public void set(Resource resource, Resource sh) {
						((UserResponse) resource).user= (User) sh;
					}
				});
		return rc;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
}
