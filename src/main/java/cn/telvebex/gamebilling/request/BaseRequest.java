/*
 * Base for billing calls that sends each launch through a new DefaultHttpClient instead of a
 * shared client. launch fills in empty arguments, builds the request with the inherited
 * generateRequest on a new thread, and hands the outcome back through the inherited onResponse or
 * onResponseError on the main looper.
 */
package cn.telvebex.gamebilling.request;

import android.os.Handler;
import android.os.Looper;

import cn.telvebex.gamecommunity.request.RequestArgs;

import org.apache.http.HttpResponse;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 计费请求的基类：参数、请求头和应答的分发沿用社区的请求；不同的是path()就是服务器下发的完整地址，
 * 请求不经过社区SDK，在后台线程发出，应答回到主线程（回调里会弹出提示）。
 */
public abstract class BaseRequest extends cn.telvebex.gamecommunity.request.BaseRequest {

    public BaseRequest() {
        super();
    }

    public BaseRequest(RequestArgs args) {
        super(args);
    }

    @Override
    public String url() {
        return path();
    }

    @Override
    public void launch() {
        // Requests built with the no-argument constructor get an empty RequestArgs here, so
        // generateRequest is never handed null arguments.
        if (getArgs() == null) {
            setArgs(new RequestArgs());
        }
        final Handler mainThread = new Handler(Looper.getMainLooper());
        new Thread() {
            public void run() {
                int code = 0;
                byte[] body = null;
                String error = null;
                try {
                    HttpResponse response = new DefaultHttpClient().execute(generateRequest());
                    code = response.getStatusLine().getStatusCode();
                    // A response without an entity counts as a success with an empty body, so a
                    // missing body alone never routes to onResponseError.
                    body = response.getEntity() == null ? new byte[0] : EntityUtils.toByteArray(response.getEntity());
                } catch (Exception e) {
                    error = String.valueOf(e);
                }
                final int responseCode = code;
                final byte[] responseBody = body;
                final String errorMessage = error;
                mainThread.post(new Runnable() {
                    public void run() {
                        // A null body marks a call whose try block failed; errorMessage then holds
                        // the exception's text.
                        if (responseBody == null) {
                            onResponseError(errorMessage);
                        } else {
                            onResponse(responseCode, responseBody);
                        }
                    }
                });
            }
        }.start();
    }

}
