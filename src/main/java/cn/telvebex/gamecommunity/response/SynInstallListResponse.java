/*
 * Describes a list response of SynInstall resources under the name "synInstallListResponse". Its
 * factory gives an empty instance. The "synInstallList" array attribute, getSynInstalls and
 * setSynInstalls all work on the mSynInstalls field, which is null until set.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.ArrayAttribute;
import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;
import cn.telvebex.gamecommunity.resource.SynInstall;

import java.util.List;

public class SynInstallListResponse extends ListResponse{
	private List <SynInstall> mSynInstalls;
	
	public static ResourceClass getResourceClass(){
		ResourceClass rc = new ResourceClass(SynInstallListResponse.class,"synInstallListResponse") {
			@Override
			public Resource factory() {
				return new SynInstallListResponse();
			}
		};
		rc.getAttributes().put("synInstallList", new ArrayAttribute(SynInstall.class){
			
			@Override
			public List<? extends Resource> get(Resource resource) {
				return ((SynInstallListResponse)resource).mSynInstalls;
			}
			
			// The list is stored as given; the unchecked cast does not test that its elements are
			// SynInstall.
			@Override
			public void set(Resource resource, List<?> list) {
				((SynInstallListResponse)resource).mSynInstalls=(List<SynInstall>) list;
			}
		});
		return rc;
	}
	public List<SynInstall> getSynInstalls() {
		return mSynInstalls;
	}
	public void setSynInstalls(List<SynInstall> mSynInstalls) {
		this.mSynInstalls = mSynInstalls;
	}
}
