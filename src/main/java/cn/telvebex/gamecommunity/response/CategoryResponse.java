/*
 * Carries a list of categories together with an integer version, registered as
 * "categoryListResponse". getResourceClass supplies a factory and two attributes: "categories"
 * with Category elements and "version" as an int. Both work on the fields directly.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.ArrayAttribute;
import cn.telvebex.gamecommunity.attribute.IntegerAttribute;
import cn.telvebex.gamecommunity.resource.Category;
import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;

import java.util.List;

public class CategoryResponse extends ListResponse
{

    private List<Category> mCategories;
    /**
     * This field is a primitive int, so it stays 0 until set through the "version" attribute or
     * setVersion.
     */
    private int mVersion;

    public static ResourceClass getResourceClass()
    {
        ResourceClass resourceClass = new ResourceClass(CategoryResponse.class, "categoryListResponse")
        {

            @Override
            public Resource factory()
            {
                return new CategoryResponse();
            }

        };

        resourceClass.getAttributes().put("categories", new ArrayAttribute(Category.class)
        {

            @Override
            public List<? extends Resource> get(Resource resource)
            {
                return ((CategoryResponse) resource).mCategories;
            }

            // The cast is unchecked, so non-Category items are stored as is and fail only when
            // read as Category.
            @Override
            public void set(Resource resource, List<?> array)
            {
                ((CategoryResponse) resource).mCategories = (List<Category>) array;
            }

        });

        resourceClass.getAttributes().put("version", new IntegerAttribute()
        {

            @Override
            public int get(Resource resource)
            {
                return ((CategoryResponse) resource).mVersion;
            }

            @Override
            public void set(Resource resource, int value)
            {
                ((CategoryResponse) resource).mVersion = value;
            }

        });

        return resourceClass;
    }

    public List<Category> getCategories()
    {
        return mCategories;
    }

    public int getVersion()
    {
        return mVersion;
    }

    /**
     * Despite its name, this writes the same mCategories list that getCategories returns and the
     * "categories" attribute fills.
     */
    public void setMasterCategories(List<Category> categories)
    {
        mCategories = categories;
    }

    public void setVersion(int version)
    {
        mVersion = version;
    }

}
