/*
 * Describes one install category with an id, title, description, request path and category key.
 * getResourceClass registers a string attribute for each of these five fields under its own key,
 * so generic code can create an empty instance and fill it by key. getInstallCategory fetches the
 * whole category list in one GET that needs login. It hands the parsed list to an
 * InstallCategoryCallback, or passes a reason string to its onFailure.
 */
package cn.telvebex.gamecommunity.resource;

import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.attribute.StringAttribute;
import cn.telvebex.gamecommunity.callback.BaseCallback;
import cn.telvebex.gamecommunity.request.NetRequest;
import cn.telvebex.gamecommunity.response.UserInstallListResponse;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;

import java.util.List;

public class InstallCategory extends Resource {

    private String mCategoryKey;
    private String mDesc;
    private String mRequestPath;
    private String mTitle;
    private String mTypeId;

    /**
     * Empty constructor used by the factory in getResourceClass; the attributes fill the fields
     * afterwards.
     */
    public InstallCategory() {
    }

    /**
     * Sets only id, title and description; requestPath and categoryKey stay null until set.
     */
    public InstallCategory(String mTypeId, String mTitle, String mDesc) {
        super();
        this.mTypeId = mTypeId;
        this.mTitle = mTitle;
        this.mDesc = mDesc;
    }

    /**
     * Takes no paging arguments: the request carries no RequestArgs, and the response is cast to
     * UserInstallListResponse for the full list. With a null cb, results and errors go no further
     * than the base class.
     */
    public static void getInstallCategory(final InstallCategoryCallback cb) {
        NetRequest request = new NetRequest() {
            @Override
            public String method() {
                return "GET";
            }

            @Override
            public void onFailure(String reason) {
                // The base handling runs before the caller hears of the failure.
                super.onFailure(reason);
                if (cb != null) cb.onFailure(reason);
            }

            @Override
            public void onSuccess(Object response) {
                if (cb != null) {
                    // The try also wraps cb.onSuccess, so a response of another type or an
                    // exception from the caller's handler turns into a call to onFailure with the
                    // localized unexpected-format text.
                    try {
                        UserInstallListResponse resp = (UserInstallListResponse) response;
                        List<InstallCategory> installCategories = resp.getInstallCategories();
                        cb.onSuccess(installCategories);
                    } catch (Exception e) {
                        onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
                    }
                }
            }

            @Override
            public String path() {
                // Unlike the requests in GameUser and LeaderboardCategory, this path is a fixed
                // literal and is not built through getRelatedPath.
                return "/op/user/user_install_list";
            }

            @Override
            public boolean wantsLogin() {
                // Marks the call as one that needs a signed-in user.
                return true;
            }
        };
        // The request is sent only at this point.
        request.launch();
    }

    public static ResourceClass getResourceClass() {
        ResourceClass rc = new ResourceClass(InstallCategory.class, "installType") {
            @Override
            public Resource factory() {
                return new InstallCategory();
            }
        };

        // The key "id" maps to mTypeId, which getTypeId reads back.
        rc.getAttributes().put("id", new StringAttribute() {
            @Override
            public String get(Resource resource) {
                return ((InstallCategory) resource).mTypeId;
            }

            @Override
            public void set(Resource resource, String value) {
                ((InstallCategory) resource).mTypeId = value;
            }
        });

        rc.getAttributes().put("title", new StringAttribute() {
            @Override
            public String get(Resource resource) {
                return ((InstallCategory) resource).mTitle;
            }

            @Override
            public void set(Resource resource, String value) {
                ((InstallCategory) resource).mTitle = value;
            }
        });

        rc.getAttributes().put("description", new StringAttribute() {
            @Override
            public String get(Resource resource) {
                return ((InstallCategory) resource).mDesc;
            }

            @Override
            public void set(Resource resource, String value) {
                ((InstallCategory) resource).mDesc = value;
            }
        });

        // requestPath and categoryKey are stored as plain strings; nothing in this class builds a
        // request from them.
        rc.getAttributes().put("requestPath", new StringAttribute() {
            @Override
            public String get(Resource resource) {
                return ((InstallCategory) resource).mRequestPath;
            }

            @Override
            public void set(Resource resource, String value) {
                ((InstallCategory) resource).mRequestPath = value;
            }
        });

        rc.getAttributes().put("categoryKey", new StringAttribute() {
            @Override
            public String get(Resource resource) {
                return ((InstallCategory) resource).mCategoryKey;
            }

            @Override
            public void set(Resource resource, String value) {
                ((InstallCategory) resource).mCategoryKey = value;
            }
        });

        return rc;
    }

    public String getCategoryKey() {
        return mCategoryKey;
    }

    public String getDesc() {
        return mDesc;
    }

    public String getRequestPath() {
        return mRequestPath;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getTypeId() {
        return mTypeId;
    }

    public void setCategoryKey(String mCategoryKey) {
        this.mCategoryKey = mCategoryKey;
    }

    public void setDesc(String mDesc) {
        this.mDesc = mDesc;
    }

    public void setRequestPath(String mRequestPath) {
        this.mRequestPath = mRequestPath;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public void setTypeId(String mTypeId) {
        this.mTypeId = mTypeId;
    }

    /**
     * Implementations get the list through onSuccess; errors come through the onFailure inherited
     * from BaseCallback.
     */
    public static abstract class InstallCategoryCallback extends BaseCallback {
        public abstract void onSuccess(List<InstallCategory> installCategories);
    }
}
