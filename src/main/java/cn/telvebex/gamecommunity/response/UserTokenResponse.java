/*
 * Wraps one UserToken under the name "userTokenResponse". The "userToken" nested attribute,
 * getUserToken and setUserToken share the mToken field, which is null until set.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.NestedAttribute;
import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;
import cn.telvebex.gamecommunity.resource.UserToken;

public class UserTokenResponse extends Response {
	private UserToken mToken;

	public static ResourceClass getResourceClass() {
		ResourceClass rc = new ResourceClass(UserTokenResponse.class,
				"userTokenResponse") {
			@Override
			public Resource factory() {
				return new UserTokenResponse();
			}
		};
		rc.getAttributes().put("userToken", new NestedAttribute(UserToken.class) {
			@Override
			public Resource get(Resource resource) {
				return ((UserTokenResponse) resource).mToken;
			}

			// The cast to UserToken throws ClassCastException for any other resource type; null
			// passes through and clears the field.
			@Override
			public void set(Resource resource, Resource sh) {
				((UserTokenResponse) resource).mToken = (UserToken) sh;
			}
		});
		return rc;
	}

	public UserToken getUserToken() {
		return mToken;
	}

	public void setUserToken(UserToken mToken) {
		this.mToken = mToken;
	}

}
