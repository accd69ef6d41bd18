/*
 * Describes a list response of Module resources under the name "productModuleResponse". Its
 * factory gives an empty instance, and the "moduleList" array attribute shares the moduleList
 * field with the public accessors, so a list set either way is seen by both.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.ArrayAttribute;
import cn.telvebex.gamecommunity.resource.Module;
import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;

import java.util.List;

public class ModuleListResponse extends ListResponse{
	private List<Module> moduleList;
	public static ResourceClass getResourceClass(){
		ResourceClass rc = new ResourceClass(ModuleListResponse.class, "productModuleResponse") {

			@Override
			public Resource factory() {
				return new ModuleListResponse ();
			}
		};
		rc.getAttributes().put("moduleList", new ArrayAttribute(Module.class) {
			
			@Override
			public List<? extends Resource> get(Resource resource) {
				return ((ModuleListResponse) resource).moduleList;
			}
			
			// Unchecked cast: elements are not verified as Module until they are read.
			@Override
			public void set(Resource resource, List<?> list) {
				((ModuleListResponse) resource).moduleList=(List<Module>) list;
			}
		});
		return rc;
	}
	public List<Module> getModuleList() {
		return moduleList;
	}
	public void setModuleList(List<Module> moduleList) {
		this.moduleList = moduleList;
	}

}
