/*
 * Turns a raw request reply into a success or failure callback for subclasses. The byte-array
 * onResponse parses the body as XML, logs the status and parsed object, then hands both to the
 * Object overload. That overload calls onSuccess only for a 2xx status with a Response whose own
 * status is 0. Every other reply goes through onFailure(Object), which picks a display message and
 * passes it to onFailure(String).
 */
package cn.telvebex.gamecommunity.request;

import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.exception.ServerException;
import cn.telvebex.gamecommunity.response.Response;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

public abstract class NetRequest extends NetContentRequest {

    public NetRequest() {
        super();
    }

    public NetRequest(RequestArgs args) {
        super(args);
    }

    protected void onFailure(Object t) {
        // This default message stays when t is neither a Response nor a ServerException, for
        // example null or some other parsed object.
        String rString = GameCommunityMain.getRString(ResourcesUtil.getString("gc_unknown_server_error"));
        if (t != null && t instanceof Response) {
            Response res = (Response) t;
            final ServerException e = new ServerException();
            e.setMessage(res.getMessage());
            // Wrapping the Response lets the ServerException branch below handle both cases.
            t = e;
        }
        if (t != null && t instanceof ServerException) {
            final ServerException e = (ServerException) t;
            rString = e.getMessage();
            if (e.isNeedsDeveloperAttention()) {
                GameCommunityMain.getInstance().displayErrorDialog(rString);
            }
        }
        // The argument's static type is String, so this calls the public onFailure(String)
        // overload, not this method again.
        onFailure(rString);

    }

    /**
     * 重写此方法以监听请求失败事件
     *
     * @param msg 提示文本，用于输出到界面上
     */
    public void onFailure(String msg) {
    }

    /**
     * 此方法的调用时间及意义与onFailure、onSuccess方法一致，只是返回值为接口的返回对象
     */
    protected void onResponse(int status, Object content) {
        // onSuccess is called only for a successful response; otherwise onFailure is called
        if (200 <= status && status < 300 && content != null && content instanceof Response && ((Response) content).getStatus() == 0) {
            onSuccess(content);
        } else {
            // For example, HTTP 200 carrying a Response with status 1 lands here, as does any
            // non-2xx code.
            onFailure(content);
        }

    }

    @Override
    public void onResponse(int status, byte[] content) {
        Object obj = Util.getObjectFromXml(content);

        Util.log(TAG, "responseCode=" + status);
        Util.log(TAG, "responseBody=" + obj);

        onResponse(status, obj);
    }

    /**
     * 重写此方法以监听请求成功事件
     */
    public void onSuccess(Object obj) {
    }
}
