/*
 * Carries a list of users under the "applyList" key, registered as "applyListResponse".
 * getResourceClass supplies a factory and an attribute with User elements that reads and writes
 * the userList field directly.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.ArrayAttribute;
import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;
import cn.telvebex.gamecommunity.resource.User;

import java.util.List;

public class ApplyListResponse extends ListResponse
{

    private List<User> userList;

    public static ResourceClass getResourceClass()
    {
        ResourceClass resourceClass = new ResourceClass(ApplyListResponse.class, "applyListResponse")
        {

            @Override
            public Resource factory()
            {
                return new ApplyListResponse();
            }

        };

        // The key name differs from the field and accessor names. Renaming getUserList or userList
        // leaves the key untouched, while changing "applyList" changes the name the attribute is
        // registered under.
        resourceClass.getAttributes().put("applyList", new ArrayAttribute(User.class)
        {

            @Override
            public List<? extends Resource> get(Resource resource)
            {
                return ((ApplyListResponse) resource).userList;
            }

            @Override
            public void set(Resource resource, List<?> array)
            {
                ((ApplyListResponse) resource).userList = (List<User>) array;
            }

        });

        return resourceClass;
    }

    public List<User> getUserList()
    {
        return userList;
    }

    public void setUserList(List<User> userList)
    {
        this.userList = userList;
    }

}
