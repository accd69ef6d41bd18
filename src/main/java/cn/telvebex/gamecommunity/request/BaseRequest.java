/*
 * Forms the base of every HTTP request to the game server. A subclass supplies method(), path()
 * and onResponse(code, body), and may opt into login headers or a signature. Before the request is
 * sent, sign() can compute signature headers from the path, method, current time and args.
 * launch() hands the request to GameCommunityMain.makeRequest, and exec() builds it, runs it on
 * the shared client with retries, and stores the status and body. onResponse() or
 * onResponseError() then delivers the stored result to the subclass, at most once. Failures and
 * timeouts become a ServerException-generated body with code 0.
 */
package cn.telvebex.gamecommunity.request;

import android.text.TextUtils;

import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.exception.ServerException;
import cn.telvebex.gamecommunity.resource.CurrentUser;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.concurrent.Future;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public abstract class BaseRequest {

  /**
   * This is static, so it is shared by every request, and url() fills it in on first use.
   */
  private static String sBaseServerURL = null;

  /**
   * This counts total attempts: with 2, exec sends the request at most twice.
   */
  private static int DEFAULT_RETRIES = 2;

  /**
   * Twenty seconds in milliseconds, as returned by timeout().
   */
  private static long DEFAULT_TIMEOUT = 1000 * 20;

  protected static String TAG = "Request";

  private RequestArgs mArgs;

  private HttpUriRequest mRequest;

  private HttpResponse mResponse;

  private byte[] mResponseBody;

  private int mResponseCode;

  /**
   * Set by the first delivery, so any later onResponse or onResponseError call is ignored.
   */
  private boolean mResponsed = false;

  private String mResponseEncoding = null;

  private String mResponseType = null;

  private int mRetriesLeft;

  /**
   * The time used for signing, in whole seconds, taken as currentTimeMillis / 1000.
   */
  private long mSecondsSinceEpoch;
  private String mSignature = null;
  private String mKey = null;

  private Future<?> mFuture = null;

  private HttpParams mHttpParams = null;

  public BaseRequest() {
    super();
  }

  public BaseRequest(RequestArgs args) {
    this();
    setArgs(args);
  }

  /**
   * A relative URI gives a null target. For an absolute URI without an explicit port, getPort() is
   * -1.
   */
  private HttpHost determineTarget(HttpUriRequest request) {
    HttpHost target = null;
    URI requestURI = request.getURI();
    if (requestURI.isAbsolute()) {
      target = new HttpHost(requestURI.getHost(), requestURI.getPort(), requestURI.getScheme());
    }
    return target;
  }

  /**
   * Code 0 marks the body as locally generated error text rather than a server reply.
   */
  private final void generateErrorResponse(String className, String message) {
    ServerException ex = new ServerException();

    ex.setExceptionClass(className);
    ex.setMessage(message);

    mResponseBody = ex.generate().getBytes();
    mResponseCode = 0;
  }

  protected final void addParams(HttpUriRequest request) {
    if (mHttpParams != null) {
      request.setParams(mHttpParams);
    }
  }

  /**
   * The loop stops as soon as an attempt leaves a non-null body, or when the attempts run out.
   */
  public final void exec() {
    mRequest = generateRequest();
    mRetriesLeft = numRetries();
    mResponseBody = null;

    while (mResponseBody == null && mRetriesLeft > 0) {
      try {
        AbstractHttpClient client = GameCommunityMain.getInstance().getClient();

        Util.log(TAG, "useProxy=" + GameCommunityMain.isUseProxy());
        // The proxy setting lives on the shared client, so it is set or removed on every attempt
        // to match the current flag. The system property gamecommunity.wap.proxy (host:port), when
        // set, replaces the gateway's address.
        if (GameCommunityMain.isUseProxy()) {
          // The value must be "host:port". A value without a port throws here, is caught below,
          // and counts as a failed attempt.
          String[] proxy = System.getProperty("gamecommunity.wap.proxy", "10.0.0.172:80").split(":");
          HttpHost apiHost = new HttpHost(proxy[0], Integer.parseInt(proxy[1]), "http");
          client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, apiHost);
        } else {
          client.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
        }

        HttpHost target = determineTarget(mRequest);

        Util.log(TAG, "url=" + mRequest.getURI().toString());

        client.execute(target, mRequest, new ResponseHandler<Object>() {
          public Object handleResponse(HttpResponse response) throws ClientProtocolException,
              IOException {
            HttpEntity entity = response.getEntity();

            // The body is set to empty first, so a response without an entity still ends the retry
            // loop.
            mResponseBody = new byte[0];
            mResponseCode = response.getStatusLine().getStatusCode();

            if (entity != null) {
              Header encoding = entity.getContentEncoding();

              if (encoding != null) {
                mResponseEncoding = encoding.getValue();
              }

              Header type = entity.getContentType();

              if (type != null) {
                mResponseType = type.getValue();
              }

              mResponseBody = EntityUtils.toByteArray(entity);

              // When the declared length is known and differs from the bytes read, the body is
              // kept but the code is forced to 0.
              if (entity.getContentLength() >= 0
                  && entity.getContentLength() != mResponseBody.length) {
                Util.log(TAG, "Content-Length mismatch with content - "
                    + mRequest.getURI().toASCIIString());
                mResponseCode = 0;
              }

              // Consuming the entity releases the connection back to the shared client.
              entity.consumeContent();
            }
            mResponse = response;
            return (null);
          }
        });

        // Cleared after success so postTimeoutCleanup has nothing left to abort. A failed attempt
        // keeps the request for the next try.
        mRequest = null;
      }
      catch (Exception e) {
        e.printStackTrace();

        // Reset so the loop condition allows the next attempt.
        mResponseBody = null;

        mRetriesLeft--;

        if (mRetriesLeft > 0) {
          continue;
        } else {
          // After the last attempt, the error body uses the exception's class and message, or the
          // localized unknown-error text when the message is empty.
          String rawMessage =
              TextUtils.isEmpty(e.getMessage()) ? GameCommunityMain.getRString(ResourcesUtil
                  .getString("gc_unknown_server_error")) : e.getMessage();
          generateErrorResponse(e.getClass().getName(), rawMessage);
          break;
        }
      }
    }
    // Reached with a null body only when the loop never ran, which happens when numRetries() is 0
    // or less.
    if (mResponseBody == null) {
      generateErrorResponse(BaseRequest.class.getName(), GameCommunityMain.getRString(ResourcesUtil
          .getString("gc_unknown_server_error")));
    }
  }

  /**
   * GET and DELETE carry the args in the query string, POST and PUT send them as a UTF-8 form
   * body, and any other method throws.
   */
  protected HttpUriRequest generateRequest() {
    String url = null;
    HttpUriRequest request = null;

    final String method = method();

    if (method.equals("GET") || method.equals("DELETE")) {
      url = url();
      // mArgs is dereferenced here, so it must be set by the constructor or by sign(). A null arg
      // string leaves the URL without "?".
      String args = mArgs.getArgString();

      if (args != null) {
        url = url + "?" + args;
      }

      if (method.equals("GET")) {
        request = new HttpGet(url);
      } else if (method.equals("DELETE")) {
        request = new HttpDelete(url);
      }
    } else if (method.equals("POST") || method.equals("PUT")) {
      url = url();

      if (method.equals("POST")) {
        request = new HttpPost(url);
      } else if (method.equals("PUT")) {
        request = new HttpPut(url);
      }

      try {
        final UrlEncodedFormEntity entity =
            new UrlEncodedFormEntity(mArgs.getArgs(), HTTP.UTF_8);
        // This yields "application/x-www-form-urlencoded; charset=UTF-8". If encoding fails, the
        // failure is only logged and the request goes out without a body.
        entity.setContentType(URLEncodedUtils.CONTENT_TYPE + HTTP.CHARSET_PARAM + HTTP.UTF_8);
        ( (HttpEntityEnclosingRequestBase) request ).setEntity(entity);
      }
      catch (UnsupportedEncodingException e) {
        Util.log(TAG, "Unable to encode request.");
        e.printStackTrace(System.err);
      }
    } else {
      throw new RuntimeException("Unsupported HTTP method: " + method);
    }

    // The user ID and brand headers are read from the current user at build time.
    if (wantsLogin()) {
      CurrentUser user = GameCommunityMain.getInstance().getCurrentUser();
      request.addHeader("UID", user.getUserId());
      request.addHeader("UB", user.getUserBrand());

    }

    // These headers are added only after sign() has run for a signed request.
    if (signed() && mSignature != null && mKey != null) {
      request.addHeader("X-OF-Signature", mSignature);
      request.addHeader("X-OF-Key", mKey);
    }

    // Every request carries OS_TYPE "1".
    request.addHeader("OS_TYPE", "1");

    addParams(request);
    return ( request );
  }

  public final RequestArgs getArgs() {
    return mArgs;
  }

  public Future<?> getFuture() {
    return (mFuture);
  }

  /**
   * Created on first call. After that, addParams sets these params on every generated request.
   */
  protected HttpParams getHttpParams() {
    if (mHttpParams == null) {
      mHttpParams = new BasicHttpParams();
    }

    return ( mHttpParams );
  }

  /**
   * For example, app ID 42 and postfix "scores" give "/op/games/42/scores".
   */
  public String getRelatedPath(String postfix) {
    return ("/op/games/" + GameCommunityMain.getInstance().getAppID() + "/" + postfix);
  }

  public HttpResponse getResponse() {
    return ( mResponse );
  }

  protected String getResponseEncoding() {
    return ( mResponseEncoding );
  }

  protected String getResponseType() {
    return ( mResponseType );
  }

  public void launch() {
    GameCommunityMain.makeRequest(this);
  }

  public abstract String method();

  /**
   * By default, a request needs a device session exactly when it is signed.
   */
  public boolean needsDeviceSession() {
    return ( signed() );
  }

  public int numRetries() {
    return ( DEFAULT_RETRIES );
  }

  /**
   * Delivers the code and body stored by exec or postTimeoutCleanup, then drops the HTTP response.
   */
  public final void onResponse() {
    if (!mResponsed) {
      mResponsed = true;

      onResponse(mResponseCode, mResponseBody);

      mResponse = null;
    }
  }

  public abstract void onResponse(int responseCode, final byte[] body);

  /**
   * Replaces any stored result with an error body and code 0 before delivering it once.
   */
  public final void onResponseError(String errorMesage) {
    if (!mResponsed) {
      mResponsed = true;

      String rawMessage =
          TextUtils.isEmpty(errorMesage) ? GameCommunityMain.getRString(ResourcesUtil
              .getString("gc_unknown_server_error")) : errorMesage;
      generateErrorResponse(BaseRequest.class.getName(), rawMessage);

      onResponse(mResponseCode, mResponseBody);

      mResponse = null;
    }
  }

  public abstract String path();

  /**
   * Aborts the pending request, if any, and stores a timeout error body with code 0. That body
   * reaches the subclass only through a later onResponse() call.
   */
  public void postTimeoutCleanup() {
    final HttpUriRequest request = mRequest;
    mRequest = null;

    if (request != null) {
      try {
        request.abort();
      }
      catch (UnsupportedOperationException e) {
        e.printStackTrace();
      }
    }

    ServerException ex = new ServerException();

    ex.setExceptionClass("Timeout");
    ex.setMessage(GameCommunityMain.getRString(ResourcesUtil.getString("gc_timeout")));

    mResponseBody = ex.generate().getBytes();
    mResponseCode = 0;
  }

  public final void setArgs(RequestArgs args) {
    mArgs = args;
  }

  public void setFuture(Future<?> future) {
    mFuture = future;
  }

  /**
   * This creates empty args even for unsigned requests, so generateRequest can read them. Both the
   * signature and the key come from the given signer.
   */
  public final void sign(Signer signer) {
    if (mArgs == null) {
      mArgs = new RequestArgs();
    }

    if (signed()) {
      mSecondsSinceEpoch = System.currentTimeMillis() / 1000;

      mSignature = signer.sign(path(), method(), mSecondsSinceEpoch, mArgs);
      mKey = signer.getKey();
    }
  }

  /**
   * Signed by default, so subclasses override this to opt out.
   */
  public boolean signed() {
    return ( true );
  }

  public long timeout() {
    return (DEFAULT_TIMEOUT);
  }

  /**
   * The base URL is set once on first use and then shared by all requests. path() is appended as
   * is. The system property gamecommunity.server.url, when set, replaces the server's address.
   */
  public String url() {
    if (sBaseServerURL == null) {
      sBaseServerURL = System.getProperty("gamecommunity.server.url", "http://gamecenter.example/cmgcenter");
    }
    return (sBaseServerURL + path());
  }

  /**
   * Off by default, so the UID and UB headers are added only by subclasses that override this.
   */
  public boolean wantsLogin() {
    return ( false );
  }

}
