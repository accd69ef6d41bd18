/*
 * Describes a list response of InstallCategory resources under the name "userInstallListResponse".
 * getResourceClass pairs a factory for empty instances with one "installTypeList" array attribute.
 * That attribute shares the mInstallCategories field with getInstallCategories and
 * setInstallCategories, even though the attribute key differs from the field and accessor names.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.ArrayAttribute;
import cn.telvebex.gamecommunity.resource.InstallCategory;
import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;

import java.util.List;

public class UserInstallListResponse extends ListResponse{
	private List <InstallCategory> mInstallCategories;
	public static ResourceClass getResourceClass(){
		ResourceClass rc = new ResourceClass(UserInstallListResponse.class,"userInstallListResponse") {
			@Override
			public Resource factory() {
				return new UserInstallListResponse();
			}
		};
		rc.getAttributes().put("installTypeList", new ArrayAttribute(InstallCategory.class) {
			
			@Override
			public List<? extends Resource> get(Resource resource) {
				return ((UserInstallListResponse)resource).mInstallCategories;
			}
			
			// The cast is unchecked, so a list with non-InstallCategory elements is stored without
			// error.
			@Override
			public void set(Resource resource, List<?> list) {
				((UserInstallListResponse)resource).mInstallCategories=(List<InstallCategory>) list;
			}
		});
		
		return rc;
	}
	public List<InstallCategory> getInstallCategories() {
		return mInstallCategories;
	}
	public void setInstallCategories(List<InstallCategory> mInstallCategories) {
		this.mInstallCategories = mInstallCategories;
	}

}
