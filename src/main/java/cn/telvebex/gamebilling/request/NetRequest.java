/*
 * Parses each response body from XML with Util.getObjectFromXml, then routes it to
 * onSuccess(Object) or to onFailure(Object), which reduces it to a message for onFailure(String);
 * both public callbacks are empty hooks for subclasses.
 */
package cn.telvebex.gamebilling.request;

import cn.telvebex.gamecommunity.request.RequestArgs;
import cn.telvebex.gamecommunity.exception.ServerException;
import cn.telvebex.gamecommunity.response.Response;
import cn.telvebex.sdk.util.ResourcesUtil;
import cn.telvebex.sdk.util.Util;

public abstract class NetRequest extends NetContentRequest
{
    public NetRequest()
    {
        super();
    }

    public NetRequest(RequestArgs args)
    {
        super(args);
    }

    public void onSuccess(Object bean)
    {

    }

    /**
     * A Response is wrapped in a ServerException, so both cases yield the server's message; null
     * or any other object keeps the default unknown-server-error text.
     */
    protected void onFailure(Object errMsgObj)
    {
        String errMsg = ResourcesUtil.getRString("gc_unknown_server_error"); // 默认的错误描述
        if (errMsgObj != null && errMsgObj instanceof Response)
        {
            Response r = (Response) errMsgObj;
            ServerException e = new ServerException();
            e.setMessage(r.getMessage());
            errMsgObj = e;
        }
        if (errMsgObj != null && errMsgObj instanceof ServerException)
        {
            errMsg = ((ServerException) errMsgObj).getMessage(); // 返回的非正确信息的错误描述
        }
        onFailure(errMsg);
    }

    /**
     * 不做任何托管，错误描述可直接访问
     *
     * @param errMsg
     */
    public void onFailure(String errMsg)
    {

    }

    protected void onResponse(int responseCode, Object object)
    {
        // Success needs a 2xx code, a non-null object that is not a ServerException, and a
        // Response status of 0; for example, code 200 with status 1 goes to onFailure.
        if (200 <= responseCode && responseCode < 300 && object != null && !(object instanceof ServerException) && ((Response) object).getStatus() == 0)
        {
            onSuccess(object);
        }
        else
        {
            onFailure(object);
        }
    }

    @Override
    public void onResponse(int responseCode, byte[] responseBody)
    {
        Object object = Util.getObjectFromXml(responseBody);
        Util.log(TAG, "responseCode=" + responseCode);
        Util.log(TAG, "responseBody=" + object);
        onResponse(responseCode, object);
    }

}
