/*
 * Paged list response whose "masterTypeList" attribute holds MasterCategory resources. The
 * descriptor's factory returns a blank instance. The array attribute's accessors cast the Resource
 * to MasterCategoryResponse and share mMasterCategories with the public getter and setter.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.ArrayAttribute;
import cn.telvebex.gamecommunity.resource.MasterCategory;
import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;

import java.util.List;

/**
 * <p>
 * 主类列表返回模型
 *
 */
public class MasterCategoryResponse extends ListResponse {

    /**
     * Null until it is assigned by setMasterCategories or by the attribute's set.
     */
    private List<MasterCategory> mMasterCategories;

    public static ResourceClass getResourceClass() {
        ResourceClass rc = new ResourceClass(MasterCategoryResponse.class, "masterTypeListResponse") {
            @Override
            public Resource factory() {
                return new MasterCategoryResponse();
            }
        };
        // The element class here is MasterCategory, whereas LoginResponse's "categories" attribute
        // uses Category, so the two lists hold different resource types.
        rc.getAttributes().put("masterTypeList", new ArrayAttribute(MasterCategory.class) {

            @SuppressWarnings({ "unchecked", "rawtypes" })
            @Override
            public List<? extends Resource> get(Resource resource) {
                return ((MasterCategoryResponse) resource).mMasterCategories;
            }

            @Override
            public void set(Resource resource, List<?> list) {
                ((MasterCategoryResponse) resource).mMasterCategories = (List<MasterCategory>) list;
            }
        });
        return rc;
    }

    public List<MasterCategory> getMasterCategories() {
        return mMasterCategories;
    }

    public void setMasterCategories(List<MasterCategory> mMasterCategories) {
        this.mMasterCategories = mMasterCategories;
    }

}
