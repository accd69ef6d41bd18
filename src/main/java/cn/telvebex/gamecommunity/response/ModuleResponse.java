/*
 * Wraps one Module, registered under the name "moduleList" as written. Its "module" nested
 * attribute, getModule and setModule all read and write the same mModule field, which stays null
 * until set.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.NestedAttribute;
import cn.telvebex.gamecommunity.resource.Module;
import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;

public class ModuleResponse extends Response {
	private Module mModule;

	public static ResourceClass getResourceClass() {
		ResourceClass rc = new ResourceClass(ModuleResponse.class, "moduleList") {
			@Override
			public Resource factory() {
				return new ModuleResponse ();
			}
		};
		rc.getAttributes().put("module",
				new NestedAttribute(Module.class) {
					@Override
					public Resource get(Resource resource) {
						return ((ModuleResponse) resource).mModule;
					}

					// The cast to Module throws ClassCastException if given another Resource type;
					// a null passes through.
					@Override
					public void set(Resource resource, Resource sh) {
						((ModuleResponse) resource).mModule= (Module) sh;
					}
				});
		return rc;
	}

	public Module getModule() {
		return mModule;
	}

	public void setModule(Module mModule) {
		this.mModule = mModule;
	}
}
