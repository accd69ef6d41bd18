/*
 * Describes a list response of Config resources under the name "userCfgDetailsResponse". The
 * "cfgDetailsList" array attribute, getCfgList and setCfgList read and write the same mCfgList
 * field, which a fresh instance from the factory leaves null.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.ArrayAttribute;
import cn.telvebex.gamecommunity.resource.Config;
import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;

import java.util.List;

public class UserCfgResponse extends ListResponse {
	private List<Config> mCfgList;

	public static ResourceClass getResourceClass() {
		ResourceClass rc = new ResourceClass(UserCfgResponse.class,
				"userCfgDetailsResponse") {
			@Override
			public Resource factory() {
				return new UserCfgResponse();
			}
		};
		rc.getAttributes().put("cfgDetailsList", new ArrayAttribute(Config.class) {
			@Override
			public List<? extends Resource> get(Resource resource) {
				return ((UserCfgResponse) resource).mCfgList;
			}

			// Unchecked cast: elements are only found not to be Config when they are read.
			@Override
			public void set(Resource resource, List<?> list) {
				((UserCfgResponse) resource).mCfgList = (List<Config>) list;
			}
		});
		return rc;
	}

	public List<Config> getCfgList() {
		return mCfgList;
	}

	public void setCfgList(List<Config> mCfgList) {
		this.mCfgList = mCfgList;
	}
	
	

}
