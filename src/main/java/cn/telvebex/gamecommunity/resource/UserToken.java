/*
 * Holds a login token paired with an IMSI and fetches one from the server. getResourceClass
 * describes the type under the name "userToken", with a factory and string attributes for the
 * "imsi" and "token" keys that go through the getters and setters. getLoginToken sends a POST
 * request and hands the UserToken inside the parsed UserTokenResponse to a TokenCallback. A result
 * of an unexpected shape is turned into a failure.
 */
package cn.telvebex.gamecommunity.resource;

import android.text.TextUtils;

import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.attribute.StringAttribute;
import cn.telvebex.gamecommunity.callback.BaseCallback;
import cn.telvebex.gamecommunity.request.NetRequest;
import cn.telvebex.gamecommunity.request.RequestArgs;
import cn.telvebex.gamecommunity.response.UserTokenResponse;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;

/**
 * 代表用户登录的令牌，即UserToken。
 */
public class UserToken extends Resource
{

    private String mIMSI;
    private String mToken;

    /**
     * Each call builds a new ResourceClass. The anonymous attributes cast the given Resource to
     * UserToken, so passing any other resource type throws ClassCastException.
     */
    public static ResourceClass getResourceClass()
    {
        ResourceClass resourceClass = new ResourceClass(UserToken.class, "userToken")
        {

            @Override
            public Resource factory()
            {
                return new UserToken();
            }

        };

        resourceClass.getAttributes().put("imsi", new StringAttribute()
        {

            @Override
            public String get(Resource resource)
            {
                return ((UserToken) resource).getIMSI();
            }

            @Override
            public void set(Resource resource, String value)
            {
                ((UserToken) resource).setIMSI(value);
            }

        });

        resourceClass.getAttributes().put("token", new StringAttribute()
        {

            @Override
            public String get(Resource resource)
            {
                return ((UserToken) resource).getToken();
            }

            @Override
            public void set(Resource resource, String value)
            {
                ((UserToken) resource).setToken(value);
            }

        });

        return resourceClass;
    }

    /**
     * 获取用户的登录 Token。
     *
     * @param imsi
     *            用户的IMSI号，为空时不传递
     * @param randNum
     *            一个随机数，为空时不传递
     * @param cb
     *            异步操作的回调接口，在异步操作完成后，会根据实际请求结果，回调此接口的onSuccess方法或onFailure方法
     */
    public static void getLoginToken(String imsi, String randNum, final TokenCallback cb)
    {
        RequestArgs requestArgs = new RequestArgs();
        // TextUtils.isEmpty is true for both null and "", so either argument in those forms leaves
        // its key out of the request instead of sending an empty value.
        if (!TextUtils.isEmpty(imsi)) requestArgs.put("imsi", imsi);
        if (!TextUtils.isEmpty(randNum)) requestArgs.put("randNum", randNum);
        NetRequest request = new NetRequest(requestArgs)
        {

            @Override
            public String path()
            {
                return getRelatedPath("get_token");
            }

            @Override
            public String method()
            {
                return "POST";
            }

            @Override
            public void onSuccess(Object data)
            {
                if (cb != null)
                {
                    // The try covers both the cast and cb.onSuccess. A ClassCastException from a
                    // different response type, or any exception thrown inside the caller's
                    // onSuccess, is reported through onFailure with the localized
                    // gc_unexpected_response_format text. With a null cb the response is dropped.
                    try
                    {
                        UserTokenResponse response = (UserTokenResponse) data;
                        cb.onSuccess(response.getUserToken());
                    } catch (Exception e)
                    {
                        onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
                    }
                }
            }

            @Override
            public void onFailure(String errmsg)
            {
                // The base handling runs before the caller's callback. The fallback path from
                // onSuccess calls this override directly, so both still run once.
                super.onFailure(errmsg);
                if (cb != null) cb.onFailure(errmsg);
            }

        };
        request.launch();
    }

    public String getIMSI()
    {
        return mIMSI;
    }

    public String getToken()
    {
        return mToken;
    }

    public void setIMSI(String mIMSI)
    {
        this.mIMSI = mIMSI;
    }

    public void setToken(String mToken)
    {
        this.mToken = mToken;
    }

    public static abstract class TokenCallback extends BaseCallback
    {

        /**
         * 成功时的回调
         *
         * @param userToken
         *            用户的UserToken
         */
        public abstract void onSuccess(UserToken userToken);

    }

}
