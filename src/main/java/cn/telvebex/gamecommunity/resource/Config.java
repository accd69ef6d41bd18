/*
 * Represents one user configuration entry holding an integer value, and provides two network
 * calls. UpdateConfig posts a new value for a config id. getCfgDetails posts a type id to a path
 * the caller supplies and delivers the entries parsed from a UserCfgResponse. Both requests
 * require login, use POST, and report to their own abstract callback, falling back to the
 * NetRequest base failure handling only when that callback is null. getResourceClass registers the
 * "cfgDetails" descriptor with attributes for the four private fields. The public isChecked flag
 * is not in that map, so only code holding the object sets it.
 */
package cn.telvebex.gamecommunity.resource;

import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.attribute.IntegerAttribute;
import cn.telvebex.gamecommunity.attribute.StringAttribute;
import cn.telvebex.gamecommunity.callback.BaseCallback;
import cn.telvebex.gamecommunity.request.NetRequest;
import cn.telvebex.gamecommunity.request.RequestArgs;
import cn.telvebex.gamecommunity.response.Response;
import cn.telvebex.gamecommunity.response.UserCfgResponse;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;

import java.util.List;

/**
 * 用户配置信息
 */
public class Config extends Resource {
    private String mConfigId;
    private String mConfigName;
    /**
     * Integer value of the setting; UpdateConfig sends it as decimal text, and it is read and
     * written through the "configValue" IntegerAttribute.
     */
    private int mConfigValue;
    private String mDescription;
    //boolean标识
    public boolean isChecked;
    /**
     * 获取配置详情的回调
     * 
     */
    public static abstract class ListCallback extends BaseCallback {
        /**
         * Receives every entry returned for the requested type; failures come through the
         * inherited onFailure(String).
         */
        public abstract void onSuccess(List<Config> cfgList);
    }
    /**
     * 更新配置详情的回调
     *
     */
    public static abstract class UpdateCallback extends BaseCallback {
        /**
         * Receives only the server's message text for the update, not an updated Config.
         */
        public abstract void onSuccess(String message);
    }
    /**
     * 更新用户配置
     * @param cfgId
     *          配置id
     * @param cfgValue
     *          配置值
     * @param callback
     */
    public static void UpdateConfig(String cfgId, int cfgValue, UpdateCallback callback){
        // Fixed path captured by the anonymous request below, so it has to stay effectively final
        // for that capture to compile.
        String baseUrl = "/op/user/update_userCfg";
        RequestArgs args = new RequestArgs();
        args.put("config_id", cfgId);
        // The integer is put as decimal text, so a cfgValue of 1 is sent as "1" under
        // config_value.
        args.put("config_value", String.valueOf(cfgValue));
        new NetRequest(args) {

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
                return baseUrl;
            }

            @Override
            public void onSuccess(Object response) {
                // A null callback means the success response is ignored. Otherwise the response is
                // cast to Response and only its message is forwarded.
                if (callback != null) {
                    Response res = (Response)response;
                    callback.onSuccess(res.getMessage());
                }
            }

            @Override
            public void onFailure(String message) {
                // Exactly one handler runs: the callback when there is one, the base NetRequest
                // handler otherwise.
                if (callback != null) {
                    callback.onFailure(message);
                }else {
                    super.onFailure(message);
                }
            }
        }.launch();
    }
    /**
     * 获取某个类型下的所有配置详情
     *
     * @param typeId
     * @param baseUrl
     * @param callback
     */
    public static void getCfgDetails(final String typeId, String baseUrl, ListCallback callback) {
        RequestArgs args = new RequestArgs();
        args.put("type_id", typeId);
        // Copies the caller's path into a final local so path() can return it; the path is used
        // exactly as given, with no checks.
        final String url = baseUrl;
        new NetRequest(args) {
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
                return url;
            }

            @Override
            public void onSuccess(Object response) {
                if (callback != null) {
                    try {
                        // An exception from the cast, from getCfgList or from callback.onSuccess
                        // is printed and turned into the localized unexpected-format failure. That
                        // failure reaches callback.onFailure, because callback is non-null on this
                        // branch.
                        List<Config> cfgList = ((UserCfgResponse) response).getCfgList();
                        callback.onSuccess(cfgList);
                    } catch (Exception e) {
                        e.printStackTrace();
                        onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
                    }
                }
            }

            @Override
            public void onFailure(String message) {
                if (callback != null) {
                    callback.onFailure(message);
                } else {
                    super.onFailure(message);
                }
            }
        }.launch();
    }

    public static ResourceClass getResourceClass() {
        // The descriptor is registered as "cfgDetails", and its factory creates a blank Config
        // with isChecked false.
        ResourceClass classObject = new ResourceClass(Config.class, "cfgDetails") {
            @Override
            public Resource factory() {
                return new Config();
            }
        };
        // Each accessor casts the passed Resource to Config, so using it on any other resource
        // type throws ClassCastException.
        classObject.getAttributes().put("configId", new StringAttribute() {
            @Override
            public String get(Resource resource) {
                return ((Config) resource).mConfigId;
            }

            @Override
            public void set(Resource resource, String value) {
                ((Config) resource).mConfigId = value;
            }
        });
        classObject.getAttributes().put("configName", new StringAttribute() {
            @Override
            public String get(Resource resource) {
                return ((Config) resource).mConfigName;
            }

            @Override
            public void set(Resource resource, String value) {
                ((Config) resource).mConfigName = value;
            }
        });
        classObject.getAttributes().put("description", new StringAttribute() {
            @Override
            public String get(Resource resource) {
                return ((Config) resource).mDescription;
            }

            @Override
            public void set(Resource resource, String value) {
                ((Config) resource).mDescription = value;
            }
        });
        // configValue is registered as an IntegerAttribute to match its int field, while the other
        // three keys map to strings.
        classObject.getAttributes().put("configValue", new IntegerAttribute() {

            @Override
            public int get(Resource resource) {
                return ((Config) resource).mConfigValue;
            }

            @Override
            public void set(Resource resource, int value) {
                ((Config) resource).mConfigValue = value;
            }
        });
        return classObject;
    }

    public String getConfigId() {
        return mConfigId;
    }

    public String getConfigName() {
        return mConfigName;
    }

    public int getConfigValue() {
        return mConfigValue;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setConfigId(String configId) {
        mConfigId = configId;
    }

    public void setConfigName(String configName) {
        mConfigName = configName;
    }

    public void setConfigValue(int configValue) {
        mConfigValue = configValue;
    }

    public void setDescription(String description) {
        mDescription = description;
    }
}
