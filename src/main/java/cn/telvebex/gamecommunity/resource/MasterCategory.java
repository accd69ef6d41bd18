/*
 * Models a game-master category record with four text fields and fetches the category list from
 * the server. getMasterCategor launches a login-required GET to the category-list path and, on
 * success, hands the list taken from a MasterCategoryResponse to the caller's
 * MasterCategoryCallback. getResourceClass builds the descriptor named masterType, whose adapters
 * bind the attribute keys categoryKey, title, description and requestPath to the private fields,
 * with a factory for blank instances. The public getters and setters read and write the same
 * fields as the adapters.
 */
package cn.telvebex.gamecommunity.resource;

import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.attribute.StringAttribute;
import cn.telvebex.gamecommunity.callback.BaseCallback;
import cn.telvebex.gamecommunity.request.NetRequest;
import cn.telvebex.gamecommunity.response.MasterCategoryResponse;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;

import java.util.List;

/**
 * 游戏攻说的 Resource 类
 * 
 */
public class MasterCategory extends Resource {

    /**
     * Filled either by the attribute adapters or by the setters; nothing here checks them, so any
     * of the four can be null.
     */
    private String mCategoryKey;
    private String mTitle;
    private String mDescription;
    private String mRequestPath;

    /**
     * 当前位置：Action <br>
     * 功能描述：获取游戏攻说分类<br>
     * 请求方式：GET<br>
     * 
     * @param callback
     */
    public static void getMasterCategor(final MasterCategoryCallback callback) {
        // The method itself returns nothing; results reach the caller only through the overridden
        // onSuccess and onFailure hooks of this request object.
        new NetRequest() {

            @Override
            public String method() {
                return "GET";
            }

            @Override
            public String path() {
                return "/op/gameMaster/master_category_list";
            }

            @Override
            public boolean wantsLogin() {
                return true;
            }

            @Override
            public void onFailure(String message) {
                // The base failure handling runs first, even when no callback was given; a present
                // callback is then told with the same text.
                super.onFailure(message);
                if (callback != null)
                    callback.onFailure(message);
            }

            @Override
            public void onSuccess(Object response) {
                if (callback != null) {
                    // The try covers both the cast and the caller's own onSuccess, so a response
                    // that is not a MasterCategoryResponse, or an exception thrown by the caller's
                    // handler, goes to onFailure above with the localized unexpected-format text.
                    try {
                        callback.onSuccess(((MasterCategoryResponse) response).getMasterCategories());
                    } catch (Exception e) {
                        onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
                    }
                }
            }

        }.launch();
    }

    public static ResourceClass getResourceClass() {
        // masterType is the type name of this descriptor; factory returns a blank instance that
        // the adapters below then fill.
        ResourceClass rc = new ResourceClass(MasterCategory.class, "masterType") {

            @Override
            public Resource factory() {
                return new MasterCategory();
            }

        };
        // Each adapter reads or writes the private field directly, without going through the
        // public setters.
        rc.getAttributes().put("categoryKey", new StringAttribute() {

            @Override
            public String get(Resource r) {
                return ((MasterCategory) r).mCategoryKey;
            }

            @Override
            public void set(Resource r, String value) {
                ((MasterCategory) r).mCategoryKey = value;
            }

        });
        rc.getAttributes().put("title", new StringAttribute() {

            @Override
            public String get(Resource r) {
                return ((MasterCategory) r).mTitle;
            }

            @Override
            public void set(Resource r, String value) {
                ((MasterCategory) r).mTitle = value;
            }

        });
        rc.getAttributes().put("description", new StringAttribute() {

            @Override
            public String get(Resource r) {
                return ((MasterCategory) r).mDescription;
            }

            @Override
            public void set(Resource r, String value) {
                ((MasterCategory) r).mDescription = value;
            }

        });
        rc.getAttributes().put("requestPath", new StringAttribute() {

            @Override
            public String get(Resource r) {
                return ((MasterCategory) r).mRequestPath;
            }

            @Override
            public void set(Resource r, String value) {
                ((MasterCategory) r).mRequestPath = value;
            }

        });
        return rc;
    }

    public String getCategoryKey() {
        return mCategoryKey;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getRequestPath() {
        return mRequestPath;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setCategoryKey(String categoryKey) {
        mCategoryKey = categoryKey;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setRequestPath(String requestPath) {
        mRequestPath = requestPath;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * 游戏攻说分类回调
     * 
     */
    public static abstract class MasterCategoryCallback extends BaseCallback {

        /**
         * 请求成功
         */
        public abstract void onSuccess(List<MasterCategory> masterCategories);

    }

}
