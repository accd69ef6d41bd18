/*
 * Models one system module, with parent id, module id, key, name, image URL, status and display
 * order, and fetches the module list. getModules sends a GET to a path built by getRelatedPath and
 * passes the list from a ModuleListResponse to a GetModuleCallback, sending transport failures and
 * unexpected responses to that callback when it exists. getResourceClass builds the descriptor
 * named module, whose adapters bind seven attribute keys to the private fields. The icon bytes sit
 * outside that mapping and are reached only through their getter and setter.
 */
package cn.telvebex.gamecommunity.resource;

import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.attribute.IntegerAttribute;
import cn.telvebex.gamecommunity.attribute.StringAttribute;
import cn.telvebex.gamecommunity.callback.BaseCallback;
import cn.telvebex.gamecommunity.request.NetRequest;
import cn.telvebex.gamecommunity.response.ModuleListResponse;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;

import java.util.List;

/**
 * 模块的Resource类
 * 
 */
public class Module extends Resource {

    /**
     * Ints default to 0, so a module whose parent or order was never set reads as 0.
     */
    private int mParentId;
    private int mModuleId;
    private String mKey;
    private String mName;
    /**
     * Bound to the attribute key imgUrl and exposed as getImgUrl and setImgUrl.
     */
    private String mImgeUrl;
    private String mStatus;
    private int mShowOrder;
    /**
     * Has no attribute entry, so only setModuleIconBlob fills it; adapter-filled modules leave it
     * null.
     */
    private byte[] mIconBlob;

    /**
     * 当前位置：Action <br>
     * 功能描述：获取系统的模块列表<br>
     * 请求方式：GET<br>
     * 
     * @param callback
     */
    public static void getModules(final GetModuleCallback callback) {
        // wantsLogin is not overridden here, so whatever the base NetRequest returns applies,
        // unlike the MasterCategory and Message requests, which return true.
        new NetRequest() {

            @Override
            public String method() {
                return "GET";
            }

            @Override
            public String path() {
                // The path comes from getRelatedPath applied to a relative segment, unlike the
                // other requests, which return a literal path.
                return getRelatedPath("sys/sys_module_list");
            }

            @Override
            public void onSuccess(Object response) {
                if (callback != null) {
                    // The try covers the cast and the caller's onSuccess, so a wrong response type
                    // or an exception from the caller's handler is printed and reported as the
                    // localized unexpected-format failure.
                    try {
                        ModuleListResponse r = (ModuleListResponse) response;
                        List<Module> list = r.getModuleList();
                        callback.onSuccess(list);
                    } catch (Exception e) {
                        e.printStackTrace();
                        onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
                    }
                }
            }

            @Override
            public void onFailure(String message) {
                // With a callback, only the callback hears the failure; the base handling runs
                // only when callback is null.
                if (callback != null) {
                    callback.onFailure(message);
                } else
                    super.onFailure(message);

            }

        }.launch();
    }

    public static ResourceClass getResourceClass() {
        // module is the type name of this descriptor; factory gives blank instances for the
        // adapters to fill.
        ResourceClass rc = new ResourceClass(Module.class, "module") {

            @Override
            public Resource factory() {
                return new Module();
            }

        };
        // The key parent maps to mParentId, the same field read by getParent and written by
        // setParent.
        rc.getAttributes().put("parent", new IntegerAttribute() {

            @Override
            public int get(Resource r) {
                return ((Module) r).mParentId;
            }

            @Override
            public void set(Resource r, int value) {
                ((Module) r).mParentId = value;
            }

        });
        rc.getAttributes().put("moduleId", new IntegerAttribute() {

            @Override
            public int get(Resource r) {
                return ((Module) r).mModuleId;
            }

            @Override
            public void set(Resource r, int value) {
                ((Module) r).mModuleId = value;
            }

        });
        rc.getAttributes().put("key", new StringAttribute() {

            @Override
            public String get(Resource r) {
                return ((Module) r).mKey;
            }

            @Override
            public void set(Resource r, String value) {
                ((Module) r).mKey = value;
            }

        });
        rc.getAttributes().put("name", new StringAttribute() {

            @Override
            public String get(Resource r) {
                return ((Module) r).mName;
            }

            @Override
            public void set(Resource r, String value) {
                ((Module) r).mName = value;
            }

        });
        rc.getAttributes().put("imgUrl", new StringAttribute() {

            @Override
            public String get(Resource r) {
                return ((Module) r).mImgeUrl;
            }

            @Override
            public void set(Resource r, String value) {
                ((Module) r).mImgeUrl = value;
            }

        });
        // Here status is a string attribute, whereas Message keeps its status as an int.
        rc.getAttributes().put("status", new StringAttribute() {

            @Override
            public String get(Resource r) {
                return ((Module) r).mStatus;
            }

            @Override
            public void set(Resource r, String value) {
                ((Module) r).mStatus = value;
            }

        });
        rc.getAttributes().put("showOrder", new IntegerAttribute() {

            @Override
            public int get(Resource r) {
                return ((Module) r).mShowOrder;
            }

            @Override
            public void set(Resource r, int value) {
                ((Module) r).mShowOrder = value;
            }

        });
        return rc;
    }

    public String getImgUrl() {
        return mImgeUrl;
    }

    public String getKey() {
        return mKey;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public byte[] getModuleIconBlob() {
        return mIconBlob;
    }

    public int getModuleId() {
        return mModuleId;
    }

    public String getName() {
        return mName;
    }

    public int getParent() {
        return mParentId;
    }

    public int getShowOrder() {
        return mShowOrder;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setImgUrl(String imgUrl) {
        mImgeUrl = imgUrl;
    }

    public void setKey(String key) {
        mKey = key;
    }

    public void setModuleIconBlob(byte[] moduleIconBlob) {
        mIconBlob = moduleIconBlob;
    }

    public void setModuleId(int moduleId) {
        mModuleId = moduleId;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setParent(int parent) {
        mParentId = parent;
    }

    public void setShowOrder(int showoOrder) {
        mShowOrder = showoOrder;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    /**
     * 获取模块接口的回调
     * 
     */
    public static abstract class GetModuleCallback extends BaseCallback {

        /**
         * 请求成功
         * 
         * @param moduleList
         */
        public abstract void onSuccess(List<Module> moduleList);

    }

}
