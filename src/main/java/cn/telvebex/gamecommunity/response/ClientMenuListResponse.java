/*
 * Carries a list of ClientMenu entries, registered as "clientMenuListResponse". getResourceClass
 * supplies a factory and a "clientMenuList" attribute with ClientMenu elements. The attribute
 * reads and writes mClientMenus, the same list behind getClientMenus and setClientMenus.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.ArrayAttribute;
import cn.telvebex.gamecommunity.resource.ClientMenu;
import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;

import java.util.List;

public class ClientMenuListResponse extends ListResponse
{

    private List<ClientMenu> mClientMenus;

    public static ResourceClass getResourceClass()
    {
        ResourceClass resourceClass = new ResourceClass(ClientMenuListResponse.class, "clientMenuListResponse")
        {

            @Override
            public Resource factory()
            {
                return new ClientMenuListResponse();
            }

        };

        resourceClass.getAttributes().put("clientMenuList", new ArrayAttribute(ClientMenu.class)
        {

            @Override
            public List<? extends Resource> get(Resource resource)
            {
                return ((ClientMenuListResponse) resource).mClientMenus;
            }

            // The cast to List<ClientMenu> is unchecked, so mismatched elements are stored and
            // fail only when an element is used as a ClientMenu.
            @Override
            public void set(Resource resource, List<?> array)
            {
                ((ClientMenuListResponse) resource).mClientMenus = (List<ClientMenu>) array;
            }

        });

        return resourceClass;
    }

    public List<ClientMenu> getClientMenus()
    {
        return mClientMenus;
    }

    public void setClientMenus(List<ClientMenu> clientMenus)
    {
        mClientMenus = clientMenus;
    }

}
