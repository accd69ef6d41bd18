/*
 * Wraps a list of ChargePoint resources under the name "consumerCodeList". Its array attribute
 * uses the same key and names ChargePoint as the element class, tying the list's elements to
 * ChargePoint's own resource class. getChargePoints returns the stored list as is, which is null
 * until a list is set.
 */
package cn.telvebex.gamebilling.response;

import cn.telvebex.gamebilling.resource.ChargePoint;
import cn.telvebex.gamecommunity.attribute.ArrayAttribute;
import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;
import cn.telvebex.gamecommunity.response.ListResponse;

import java.util.List;

public class ChargePointListResponse extends ListResponse {
    
	List<ChargePoint> mChargePoints;

    public static ResourceClass getResourceClass() {
        ResourceClass responseClass = new ResourceClass(ChargePointListResponse.class, "consumerCodeList") {

            @Override
            public Resource factory() {
                return new ChargePointListResponse();
            }

        };
        responseClass.getAttributes().put("consumerCodeList", new ArrayAttribute(ChargePoint.class) {

            @Override
            public List< ? extends Resource> get(Resource object) {
                return ((ChargePointListResponse) object).mChargePoints;
            }

            // The unchecked cast assumes the list holds ChargePoint objects, matching the element
            // class given to ArrayAttribute. A different element type would only surface as a
            // ClassCastException when an element is read as a ChargePoint.
            @Override
            public void set(Resource resource, List< ? > object) {
                ((ChargePointListResponse) resource).mChargePoints = (List<ChargePoint>) object;
            }

        });
        return responseClass;
    }

	public List<ChargePoint> getChargePoints() {
		return mChargePoints;
	}

	/**
	 * Replaces the same list field that the attribute setter writes.
	 */
	public void setChallenges(List<ChargePoint> chargePoints) {
		mChargePoints = chargePoints;
	}

}
