/*
 * Base for plain GET downloads: onResponse sends a 2xx response that has a body to the subclass's
 * byte handler, and sends everything else to onFailure, which by default only logs.
 */
package cn.telvebex.gamebilling.request;

import cn.telvebex.gamecommunity.request.RequestArgs;
import cn.telvebex.sdk.util.ResourcesUtil;
import cn.telvebex.sdk.util.Util;

public abstract class DownloadRequest extends BaseRequest
{

    public DownloadRequest()
    {
    }

    public DownloadRequest(RequestArgs args)
    {
        super(args);
    }

    @Override
    public String method()
    {
        return "GET";
    }

    public void onFailure(String errMsg)
    {
        Util.log("ServerException", errMsg);
    }

    protected abstract void onSuccess(byte[] responseBody);

    public void onResponse(int responseCode, byte[] responseBody)
    {
        // A 2xx code with a null body still counts as failure, and it is reported with the generic
        // unknown-server-error string, not any server text.
        if (200 <= responseCode && responseCode < 300 && responseBody != null)
        {
            onSuccess(responseBody);
        }
        else
        {
            onFailure(ResourcesUtil.getRString("gc_unknown_server_error"));
        }
    }

}
