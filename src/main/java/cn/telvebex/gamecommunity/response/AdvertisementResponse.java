/*
 * Carries a list of advertisements and, unlike the other list-holding response classes beside it,
 * extends Response rather than ListResponse. getResourceClass registers it as
 * "advertisementResponse" with a factory and an "advertisements" attribute whose elements are
 * Advertisement objects.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.ArrayAttribute;
import cn.telvebex.gamecommunity.resource.Advertisement;
import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;

import java.util.List;

public class AdvertisementResponse extends Response
{

    /**
     * This field is package-private, so classes in this package can read or replace the list
     * without the accessors.
     */
    List<Advertisement> advertisements;

    public static ResourceClass getResourceClass()
    {
        ResourceClass resourceClass = new ResourceClass(AdvertisementResponse.class, "advertisementResponse")
        {

            @Override
            public Resource factory()
            {
                return new AdvertisementResponse();
            }

        };

        resourceClass.getAttributes().put("advertisements", new ArrayAttribute(Advertisement.class)
        {

            @Override
            public List<? extends Resource> get(Resource resource)
            {
                return ((AdvertisementResponse) resource).advertisements;
            }

            // The cast is unchecked, so a list with non-Advertisement items is stored and fails
            // only when an element is used.
            @Override
            public void set(Resource resource, List<?> array)
            {
                ((AdvertisementResponse) resource).advertisements = (List<Advertisement>) array;
            }

        });

        return resourceClass;
    }

    public List<Advertisement> getAdvertisements()
    {
        return advertisements;
    }

    public void setAdvertisements(List<Advertisement> advertisements)
    {
        this.advertisements = advertisements;
    }

}
