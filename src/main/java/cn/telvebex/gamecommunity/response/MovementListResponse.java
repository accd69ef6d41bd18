/*
 * Describes a list response of Movement resources under the name "movementListResponse".
 * getResourceClass joins a factory for empty instances with a "movements" array attribute. That
 * attribute and the public accessors both work on movementList, which is null until something sets
 * it.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.ArrayAttribute;
import cn.telvebex.gamecommunity.resource.Movement;
import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;

import java.util.List;

public class MovementListResponse extends ListResponse {
	private List<Movement> movementList;

	public static ResourceClass getResourceClass() {
		ResourceClass rc = new ResourceClass(MovementListResponse.class,
				"movementListResponse") {
			@Override
			public Resource factory() {
				return new MovementListResponse();
			}
		};
		rc.getAttributes().put("movements", new ArrayAttribute(Movement.class) {
			@Override
			public List<? extends Resource> get(Resource resource) {
				return ((MovementListResponse) resource).movementList;
			}

			// The unchecked cast stores the list without testing that its elements are Movement
			// instances.
			@Override
			public void set(Resource resource, List<?> list) {
				((MovementListResponse) resource).movementList = (List<Movement>) list;
			}
		});
		return rc;
	}

	public List<Movement> getMovementList() {
		return movementList;
	}

	public void setMovementList(List<Movement> movementList) {
		this.movementList = movementList;
	}

}
