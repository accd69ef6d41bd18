/*
 * Models one entry of the mobile client's left-side menu and fetches the list of entries from the
 * server. getClientMenuCategory launches a login-requiring POST NetRequest. Its success handler
 * casts the response to ClientMenuListResponse and hands the menu list to a MenuCategoryCallback,
 * and any problem goes through the request's own onFailure. getResourceClass builds the
 * "clientMenu" ResourceClass descriptor. Its factory makes empty instances, and its attribute map
 * exposes all eight private fields by key, so generic Resource code can fill a ClientMenu without
 * calling the public setters.
 */
package cn.telvebex.gamecommunity.resource;

import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.attribute.IntegerAttribute;
import cn.telvebex.gamecommunity.attribute.NestedAttribute;
import cn.telvebex.gamecommunity.attribute.StringAttribute;
import cn.telvebex.gamecommunity.callback.BaseCallback;
import cn.telvebex.gamecommunity.request.NetRequest;
import cn.telvebex.gamecommunity.response.ClientMenuListResponse;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;

import java.util.List;

/**
 * 移动客户端左侧目录资源
 *
 */
public class ClientMenu extends Resource {

    private int mMenuId;
    private String mMenuKey;
    private String mMenuName;
    private String mRequestPath;
    private String mIconUrl;
    private String mIconKey;
    private int mShowOrder;
    /**
     * Nested PromptDialog resource, filled through the "promptDialog" NestedAttribute or
     * setPromptDialog; it stays null until one of them assigns it.
     */
    private PromptDialog mPromptDialog;

    /**
     * 获取移动客户端左侧目录的回调
     *
     */
    public static abstract class MenuCategoryCallback extends BaseCallback {
        /**
         * Receives the parsed menu list on success; failures arrive through the onFailure(String)
         * that BaseCallback provides.
         */
        public abstract void onSuccess(List<ClientMenu> menus);
    }

    /**
     * 获取移动客户端左侧目录
     *
     * @param callback
     */
    public static void getClientMenuCategory(final MenuCategoryCallback callback) {
        // The anonymous NetRequest defines login requirement, HTTP method and path as overrides,
        // and nothing is sent until launch() is called on it at the end.
        new NetRequest() {
            @Override
            public boolean wantsLogin() {
                return true;
            }

            @Override
            public String method() {
                return "POST";
            }

            @Override
            public String path() {
                // Unlike the other requests in these resources, the path is not a literal but is
                // derived from a relative segment through getRelatedPath.
                return getRelatedPath("sharing/sharing_menu_list");
            }

            @Override
            public void onSuccess(Object response) {
                // With a null callback the parsed response is dropped and no base success handling
                // runs.
                if (callback != null) {
                    // The try block covers both the cast and the callback call. A
                    // ClassCastException from an unexpected response type, or any exception thrown
                    // inside callback.onSuccess, is therefore reported as a failure carrying the
                    // localized unexpected-format message.
                    try {
                        List<ClientMenu> list = ((ClientMenuListResponse) response).getClientMenus();
                        callback.onSuccess(list);
                    } catch (Exception e) {
                        onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
                    }
                }
            }

            @Override
            public void onFailure(String message) {
                // The base handler runs first on every failure, including the format error above,
                // and then the callback is told. The requests in Config and CurrentUser instead
                // run the base handler only when no callback is given.
                super.onFailure(message);
                if (callback != null) {
                    callback.onFailure(message);
                }
            }
        }.launch();
    }

    public static ResourceClass getResourceClass() {
        // The second argument names this resource type, and factory() gives the framework a blank
        // ClientMenu to populate.
        ResourceClass classObject = new ResourceClass(ClientMenu.class, "clientMenu") {
            @Override
            public Resource factory() {
                return new ClientMenu();
            }
        };
        // Each attribute pairs a key with a getter and setter that cast the passed Resource to
        // ClientMenu. They therefore only work on ClientMenu instances, and any other Resource
        // type throws ClassCastException.
        classObject.getAttributes().put("menuId", new IntegerAttribute() {
            @Override
            public int get(Resource resource) {
                return ((ClientMenu) resource).mMenuId;
            }

            @Override
            public void set(Resource resource, int value) {
                ((ClientMenu) resource).mMenuId = value;
            }
        });
        classObject.getAttributes().put("menuKey", new StringAttribute() {
            @Override
            public String get(Resource resource) {
                return ((ClientMenu) resource).mMenuKey;
            }

            @Override
            public void set(Resource resource, String value) {
                ((ClientMenu) resource).mMenuKey = value;
            }
        });
        classObject.getAttributes().put("menuName", new StringAttribute() {
            @Override
            public String get(Resource resource) {
                return ((ClientMenu) resource).mMenuName;
            }

            @Override
            public void set(Resource resource, String value) {
                ((ClientMenu) resource).mMenuName = value;
            }
        });
        classObject.getAttributes().put("requestPath", new StringAttribute() {
            @Override
            public String get(Resource resource) {
                return ((ClientMenu) resource).mRequestPath;
            }

            @Override
            public void set(Resource resource, String value) {
                ((ClientMenu) resource).mRequestPath = value;
            }
        });
        classObject.getAttributes().put("iconUrl", new StringAttribute() {
            @Override
            public String get(Resource resource) {
                return ((ClientMenu) resource).mIconUrl;
            }

            @Override
            public void set(Resource resource, String value) {
                ((ClientMenu) resource).mIconUrl = value;
            }
        });
        classObject.getAttributes().put("iconKey", new StringAttribute() {
            @Override
            public String get(Resource resource) {
                return ((ClientMenu) resource).mIconKey;
            }

            @Override
            public void set(Resource resource, String value) {
                ((ClientMenu) resource).mIconKey = value;
            }
        });
        classObject.getAttributes().put("showOrder", new IntegerAttribute() {
            @Override
            public int get(Resource resource) {
                return ((ClientMenu) resource).mShowOrder;
            }

            @Override
            public void set(Resource resource, int value) {
                ((ClientMenu) resource).mShowOrder = value;
            }
        });
        // NestedAttribute is told the nested type is PromptDialog.class. The setter casts the
        // value to PromptDialog, so a Resource of another class fails with ClassCastException,
        // while null is stored as is.
        classObject.getAttributes().put("promptDialog", new NestedAttribute(PromptDialog.class) {
            @Override
            public Resource get(Resource resource) {
                return ((ClientMenu) resource).mPromptDialog;
            }

            @Override
            public void set(Resource resource, Resource value) {
                ((ClientMenu) resource).mPromptDialog = (PromptDialog) value;
            }
        });
        // A new descriptor with all eight attributes is built on every call; nothing is cached
        // here.
        return classObject;
    }

    public String getIconKey() {
        return mIconKey;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public int getMenuId() {
        return mMenuId;
    }

    public String getMenuKey() {
        return mMenuKey;
    }

    public String getMenuName() {
        return mMenuName;
    }

    public PromptDialog getPromptDialog() {
        return mPromptDialog;
    }

    public String getRequestPath() {
        return mRequestPath;
    }

    public int getShowOrder() {
        return mShowOrder;
    }

    public void setIconKey(String iconKey) {
        mIconKey = iconKey;
    }

    public void setIconUrl(String iconUrl) {
        mIconUrl = iconUrl;
    }

    public void setMenuId(int menuId) {
        mMenuId = menuId;
    }

    public void setMenuKey(String menuKey) {
        mMenuKey = menuKey;
    }

    public void setMenuName(String menuName) {
        mMenuName = menuName;
    }

    public void setPromptDialog(PromptDialog promptDialog) {
        mPromptDialog = promptDialog;
    }

    public void setRequestPath(String requestPath) {
        mRequestPath = requestPath;
    }

    public void setShowOrder(int showOrder) {
        mShowOrder = showOrder;
    }

}
