/*
 * Represents a billing charge resource whose seven string fields are filled by name through the
 * attribute table that getResourceClass builds, so generic resource code can populate a Charge
 * without touching its fields directly. The static charge method works apart from any instance. It
 * sends a GET to a given buy URL with optional arguments. It reports the outcome to a
 * ChargeCallback, or, when none is given, shows a message through Util.showMessage using the
 * GameInterface context.
 */
package cn.telvebex.gamebilling.resource;

import android.text.TextUtils;

import cn.telvebex.gamebilling.api.GameInterface;
import cn.telvebex.gamebilling.request.NetRequest;
import cn.telvebex.gamecommunity.request.RequestArgs;
import cn.telvebex.gamecommunity.attribute.StringAttribute;
import cn.telvebex.gamecommunity.callback.BaseCallback;
import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;
import cn.telvebex.sdk.util.ResourcesUtil;
import cn.telvebex.sdk.util.Util;

/**
 * 计费充值业务资源
 */
public class Charge extends Resource {
    
    /**
     * Each field is reachable both through its plain getter and setter and through its attribute
     * key in getResourceClass, for example mBuyUrl under "USR-BUY-URL". The key strings, not the
     * field names, are what the attribute map is indexed by.
     */
    private String mBuyUrl;
    private String mBuySms;
    private String mBuySmsCheck;
    private String mBuySmsCode;
    private String mOnlineGameCID;
    private String mOnlineGameCHID;
    private String mOnlineGameCPID;
    
    /**
     * 提交充值包含购买参数的消息
     * 
     * @param buyUrl 传入USR-BUY-URL
     * @param pi Pi参数
     * @param account uAccount参数
     * @param veriCode 验证码
     * @param callback 回调函数
     */
    public static void charge(final String buyUrl, String pi, String account, String veriCode, final ChargeCallback callback) {
        // Only non-empty arguments are added, so a null or "" pi, account or veriCode is left out
        // of the request rather than put as an empty value. For example, charge(url, "123", null,
        // "", cb) puts only Pi=123.
        RequestArgs args = new RequestArgs();
        if (!TextUtils.isEmpty(pi)) {
            args.put("Pi", pi);
        }
        if (!TextUtils.isEmpty(account)) {
            args.put("uAccount", account);
        }
        if (!TextUtils.isEmpty(veriCode)) {
            args.put("VERICODE", veriCode);
        }

        // The anonymous NetRequest captures buyUrl and callback, which is why both parameters are
        // final. charge itself returns nothing, and the outcome is delivered only through
        // onFailure or onSuccess after launch().
        new NetRequest(args) {

            @Override
            public String method() {
                return "GET";
            }

            @Override
            public String path() {
                // The buyUrl passed to charge is used unchanged as the request path.
                return buyUrl;
            }

            @Override
            public void onFailure(String status) {
                // With no callback, the failure status string itself is shown through the shared
                // GameInterface context. That context must therefore be available whenever charge
                // is called without a callback.
                if (callback != null) {
                    callback.onFailure(status);
                } else {
                    Util.showMessage(GameInterface.getInstance().getContext(), status);
                }
            }

            @Override
            public void onSuccess(Object object) {
                // The response object is ignored, because success carries no data; this matches
                // ChargeCallback.onSuccess() taking no parameters. Without a callback, the
                // "gc_billing_ok" string resource is shown instead.
                if (callback != null) {
                    callback.onSuccess();
                } else {
                    Util.showMessage(GameInterface.getInstance().getContext(),
                            ResourcesUtil.getString("gc_billing_ok"));
                }
            }

        }.launch();
    }

    public static ResourceClass getResourceClass() {
        // factory supplies a blank Charge under the name "resource", and the attribute setters
        // below then fill it. Each StringAttribute casts its Resource to Charge, so these
        // attributes only work on Charge instances.
        ResourceClass chargeClass = new ResourceClass(Charge.class, "resource") {

            public Resource factory() {
                return new Charge();
            }

        };
        chargeClass.getAttributes().put("USR-BUY-URL", new StringAttribute() {

            public String get(Resource resource) {
                return ((Charge) resource).mBuyUrl;
            }

            public void set(Resource resource, String object) {
                ((Charge) resource).mBuyUrl = object;
            }

        });
        chargeClass.getAttributes().put("USR-BUY-SMS", new StringAttribute() {

            public String get(Resource resource) {
                return ((Charge) resource).mBuySms;
            }

            public void set(Resource resource, String object) {
                ((Charge) resource).mBuySms = object;
            }

        });
        chargeClass.getAttributes().put("SMS-CHECK-STRING", new StringAttribute() {

            public String get(Resource resource) {
                return ((Charge) resource).mBuySmsCheck;
            }

            public void set(Resource resource, String object) {
                ((Charge) resource).mBuySmsCheck = object;
            }

        });
        chargeClass.getAttributes().put("USR-BUY-SMSCODE", new StringAttribute() {

            public String get(Resource resource) {
                return ((Charge) resource).mBuySmsCode;
            }

            public void set(Resource resource, String object) {
                ((Charge) resource).mBuySmsCode = object;
            }

        });
        chargeClass.getAttributes().put("USR-TB-CID", new StringAttribute() {

            public String get(Resource resource) {
                return ((Charge) resource).mOnlineGameCID;
            }

            public void set(Resource resource, String object) {
                ((Charge) resource).mOnlineGameCID = object;
            }

        });
        chargeClass.getAttributes().put("USR-TB-CHID", new StringAttribute() {

            public String get(Resource resource) {
                return ((Charge) resource).mOnlineGameCHID;
            }

            public void set(Resource resource, String object) {
                ((Charge) resource).mOnlineGameCHID = object;
            }

        });
        chargeClass.getAttributes().put("USR-TB-CPID", new StringAttribute() {

            public String get(Resource resource) {
                return ((Charge) resource).mOnlineGameCPID;
            }

            public void set(Resource resource, String object) {
                ((Charge) resource).mOnlineGameCPID = object;
            }

        });
        return chargeClass;
    }

    public String getBuySms() {
        return mBuySms;
    }

    public String getBuySmsCheck() {
        return mBuySmsCheck;
    }

    public String getBuySmsCode() {
        return mBuySmsCode;
    }

    public String getBuyUrl() {
        return mBuyUrl;
    }

    public String getOnlineGameCHID() {
        return mOnlineGameCHID;
    }

    public String getOnlineGameCID() {
        return mOnlineGameCID;
    }

    public String getOnlineGameCPID() {
        return mOnlineGameCPID;
    }

    public void setBuySms(String buySms) {
        mBuySms = buySms;
    }

    public void setBuySmsCheck(String buySmsCheck) {
        mBuySmsCheck = buySmsCheck;
    }

    public void setBuySmsCode(String buySmsCode) {
        mBuySmsCode = buySmsCode;
    }

    public void setBuyUrl(String buyUrl) {
        mBuyUrl = buyUrl;
    }

    public void setOnlineGameCHID(String onlineGameCHID) {
        mOnlineGameCHID = onlineGameCHID;
    }

    public void setOnlineGameCID(String onlineGameCID) {
        mOnlineGameCID = onlineGameCID;
    }

    public void setOnlineGameCPID(String onlineGameCPID) {
        mOnlineGameCPID = onlineGameCPID;
    }

    /**
     * Callback for charge: charge calls the inherited onFailure(String) with the failure status
     * and this onSuccess with no data.
     */
    public static abstract class ChargeCallback extends BaseCallback {

        /**
         * 请求处理成功
         */
        public abstract void onSuccess();

    }

}
