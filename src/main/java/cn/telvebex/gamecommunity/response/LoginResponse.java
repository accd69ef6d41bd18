/*
 * Login reply that bundles the signed-in User, a Category list with its version number, and a
 * Module list. getResourceClass registers one attribute per field: a NestedAttribute for the user,
 * ArrayAttributes for categories and modules, and an IntegerAttribute for the version. Each
 * attribute casts the Resource to LoginResponse. The public getters and setters touch the same
 * four fields, so a response filled through the attribute table can be read through them. It
 * extends Response directly and carries no paging data.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.ArrayAttribute;
import cn.telvebex.gamecommunity.attribute.IntegerAttribute;
import cn.telvebex.gamecommunity.attribute.NestedAttribute;
import cn.telvebex.gamecommunity.resource.Category;
import cn.telvebex.gamecommunity.resource.Module;
import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;
import cn.telvebex.gamecommunity.resource.User;

import java.util.List;

public class LoginResponse extends Response {

    private User mUser;
    
    /**
     * Written by the "categories" attribute and by setMasterCategories, and read by getCategories;
     * no setter here is named after categories alone.
     */
    private List<Category> mCategories;
    
    /**
     * A primitive int, so it reads 0 until assigned and the "version" attribute never has a null
     * to unbox.
     */
    private int mCategoryVersion;
    
    private List<Module> mModules;

    public static ResourceClass getResourceClass() {
        ResourceClass rc = new ResourceClass(LoginResponse.class, "loginResponse") {

            @Override
            public Resource factory() {
                return new LoginResponse();
            }
        };

        rc.getAttributes().put("user", new NestedAttribute(User.class) {

            @Override
            public Resource get(Resource resource) {
                return ((LoginResponse) resource).mUser;
            }

            @Override
            public void set(Resource resource, Resource value) {
                ((LoginResponse) resource).mUser = (User) value;
            }
        });
        rc.getAttributes().put("categories", new ArrayAttribute(Category.class) {

            @SuppressWarnings({ "unchecked", "rawtypes" })
            @Override
            public List<? extends Resource> get(Resource resource) {
                return ((LoginResponse) resource).mCategories;
            }

            @Override
            public void set(Resource resource, List<?> list) {
                ((LoginResponse) resource).mCategories = (List<Category>) list;
            }
        });
        // The key is "version" although the value is kept as the category version; get and set
        // pass the int through unchanged.
        rc.getAttributes().put("version", new IntegerAttribute() {

            @Override
            public int get(Resource resource) {
                return ((LoginResponse) resource).mCategoryVersion;
            }

            @Override
            public void set(Resource resource, int v) {
                ((LoginResponse) resource).mCategoryVersion = v;
            }
        });
        rc.getAttributes().put("moduleList", new ArrayAttribute(Module.class) {

            @SuppressWarnings({ "unchecked", "rawtypes" })
            @Override
            public List<? extends Resource> get(Resource resource) {
                return ((LoginResponse) resource).mModules;
            }

            @Override
            public void set(Resource resource, List<?> list) {
                ((LoginResponse) resource).mModules = (List<Module>) list;
            }
        });
        return rc;
    }

    public List<Category> getCategories() {
        return mCategories;
    }

    public int getCategoryVersion() {
        return mCategoryVersion;
    }

    public List<Module> getModules() {
        return mModules;
    }

    public User getUser() {
        return mUser;
    }

    public void setCategoryVersion(int version) {
        this.mCategoryVersion = version;
    }

    /**
     * Writes mCategories, the field getCategories returns; the list is kept by reference.
     */
    public void setMasterCategories(List<Category> categories) {
        this.mCategories = categories;
    }

    public void setModules(List<Module> modules) {
        this.mModules = modules;
    }

    public void setUser(User mUser) {
        this.mUser = mUser;
    }

}
