/*
 * Holds one charge point entry, made of a consumer code, a name and a price kept as text. It is
 * populated through the attributes registered in getResourceClass under the resource name
 * "consumerCodeInfo". getPricePoint turns the stored price text into an int for callers that need
 * a number.
 */
package cn.telvebex.gamebilling.resource;

import cn.telvebex.gamecommunity.attribute.StringAttribute;
import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;

public class ChargePoint extends Resource {
    
	private String mConsumerCode;
	private String mConsumerName;
	private String mPrice;
	
    public static ResourceClass getResourceClass() {
        ResourceClass chargeClass = new ResourceClass(ChargePoint.class, "consumerCodeInfo") {

            @Override
            public Resource factory() {
                return new ChargePoint();
            }
        };

        // The key "consumercode" is all lowercase while "consumerName" is camel case, and each
        // attribute is found only under its key exactly as written.
        chargeClass.getAttributes().put("consumercode", new StringAttribute() {

            @Override
            public String get(Resource object) {
                return ((ChargePoint) object).mConsumerCode;
            }

            @Override
            public void set(Resource resource, String object) {
                ((ChargePoint) resource).mConsumerCode = object;
            }

        });
        chargeClass.getAttributes().put("consumerName", new StringAttribute() {

            @Override
            public String get(Resource object) {
                return ((ChargePoint) object).mConsumerName;
            }

            @Override
            public void set(Resource resource, String object) {
                ((ChargePoint) resource).mConsumerName = object;
            }

        });
        chargeClass.getAttributes().put("price", new StringAttribute() {

            @Override
            public String get(Resource object) {
                return ((ChargePoint) object).mPrice;
            }

            @Override
            public void set(Resource resource, String object) {
                ((ChargePoint) resource).mPrice = object;
            }

        });

        return chargeClass;
    }

	public String getConsumerCode() {
		return mConsumerCode;
	}

	public String getConsumerName() {
		return mConsumerName;
	}

	public String getPrice() {
		return mPrice;
	}
	
	/**
	 * Parses mPrice as a decimal integer: "600" gives 600, while "6.00", "abc" or "" throw
	 * NumberFormatException and give 0. A null mPrice also gives 0, because Integer.valueOf(null)
	 * throws NumberFormatException as well.
	 */
	public int getPricePoint() {
	    int pricePoint = 0;
	    try {
	        pricePoint = Integer.valueOf(mPrice);
	    }catch(NumberFormatException e) {
	        // 价格无法解析时返回0
	    }
	    return pricePoint;
	}

	public void setConsumerCode(String consumerCode) {
		mConsumerCode = consumerCode;
	}

	public void setConsumerName(String consumerName) {
		mConsumerName = consumerName;
	}

	public void setPrice(String price) {
		mPrice = price;
	}

}
