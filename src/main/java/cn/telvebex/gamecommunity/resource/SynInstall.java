/*
 * Holds one configuration entry (id, name, description, integer value and a nested PromptDialog)
 * and fetches the list of such entries from the server. getResourceClass registers the type under
 * "synInstall" with attribute accessors, so the mapping layer can build instances through the
 * factory and fill them by key, the nested dialog included. getSynInstallList posts a type id to a
 * path the caller gives, then hands the parsed list or an error to a SynInstallCallback.
 */
package cn.telvebex.gamecommunity.resource;

import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.attribute.IntegerAttribute;
import cn.telvebex.gamecommunity.attribute.NestedAttribute;
import cn.telvebex.gamecommunity.attribute.StringAttribute;
import cn.telvebex.gamecommunity.callback.BaseCallback;
import cn.telvebex.gamecommunity.request.NetRequest;
import cn.telvebex.gamecommunity.request.RequestArgs;
import cn.telvebex.gamecommunity.response.SynInstallListResponse;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;

import java.util.List;

public class SynInstall extends Resource {

    private String mConfigId;
    private String mConfigName;
    private String mDescription;
    private int mConfigValue;
    /**
     * Public flag not registered as an attribute, so a response never fills it and it starts
     * false.
     */
    public boolean isChecked;
    private PromptDialog mPromptDialog;

    public static ResourceClass getResourceClass() {
        ResourceClass rc = new ResourceClass(SynInstall.class, "synInstall") {

            @Override
            public Resource factory() {
                return new SynInstall();
            }
        };
        rc.getAttributes().put("configId", new StringAttribute() {

            @Override
            public String get(Resource obj) {
                return ((SynInstall) obj).mConfigId;
            }

            @Override
            public void set(Resource obj, String value) {
                ((SynInstall) obj).mConfigId = value;
            }
        });
        rc.getAttributes().put("configName", new StringAttribute() {

            @Override
            public String get(Resource obj) {
                return ((SynInstall) obj).mConfigName;
            }

            @Override
            public void set(Resource obj, String value) {
                ((SynInstall) obj).mConfigName = value;
            }
        });
        rc.getAttributes().put("description", new StringAttribute() {

            @Override
            public String get(Resource obj) {
                return ((SynInstall) obj).mDescription;
            }

            @Override
            public void set(Resource obj, String value) {
                ((SynInstall) obj).mDescription = value;
            }
        });
        rc.getAttributes().put("configValue", new IntegerAttribute() {

            @Override
            public int get(Resource obj) {
                return ((SynInstall) obj).mConfigValue;
            }

            @Override
            public void set(Resource obj, int value) {
                ((SynInstall) obj).mConfigValue = value;
            }
        });
        // The nested attribute is given PromptDialog.class; the setter casts the incoming Resource
        // to PromptDialog, so a value of another Resource type throws ClassCastException.
        rc.getAttributes().put("promptDialog", new NestedAttribute(PromptDialog.class) {

            @Override
            public Resource get(Resource obj) {
                return ((SynInstall) obj).mPromptDialog;
            }

            @Override
            public void set(Resource obj, Resource value) {
                ((SynInstall) obj).mPromptDialog = (PromptDialog) value;
            }
        });
        return rc;
    }

    public static abstract class SynInstallCallback extends BaseCallback {

        public abstract void onSuccess(List<SynInstall> synInstalls);
    }

    /**
     * Posts type_id to url, which is used as the path unchanged rather than passed through
     * getRelatedPath as the Score requests are, so the caller decides the exact path.
     */
    public static void getSynInstallList(String typeId, final String url, final SynInstallCallback callback) {
        RequestArgs args = new RequestArgs();
        args.put("type_id", typeId);
        new NetRequest(args) {

            @Override
            public String method() {
                return "POST";
            }

            @Override
            public String path() {
                return url;
            }

            @Override
            public boolean wantsLogin() {
                return true;
            }

            @Override
            public void onSuccess(Object obj) {
                // A reply that is not a SynInstallListResponse, or an exception from the callback,
                // becomes onFailure with the localized unexpected-format text; unlike Score, no
                // stack trace is printed.
                if (callback != null) {
                    try {
                        List<SynInstall> synInstalls = ((SynInstallListResponse) obj).getSynInstalls();
                        callback.onSuccess(synInstalls);
                    } catch (Exception e) {
                        onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                // The base handler runs first on every failure, and the callback is notified after
                // it as well, rather than one or the other.
                super.onFailure(msg);
                if (callback != null) {
                    callback.onFailure(msg);
                }
            }
        }.launch();
    }

    public String getConfigId() {
        return mConfigId;
    }

    public String getConfigName() {
        return mConfigName;
    }

    public String getDescription() {
        return mDescription;
    }

    public int getConfigValue() {
        return mConfigValue;
    }

    /**
     * Null until a response supplies the promptDialog attribute or setPromptDialog is called.
     */
    public PromptDialog getPromptDialog() {
        return mPromptDialog;
    }

    public void setConfigId(String configId) {
        mConfigId = configId;
    }

    public void setConfigName(String configName) {
        mConfigName = configName;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setConfigValue(int configType) {
        mConfigValue = configType;
    }

    public void setPromptDialog(PromptDialog promptDialog) {
        mPromptDialog = promptDialog;
    }
}
