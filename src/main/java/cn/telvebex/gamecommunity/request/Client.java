/*
 * HTTP client built on a pooling connection manager so that concurrent requests can share it.
 * makeRequest signs the request, runs exec on a cached thread pool and arms a timer on the main
 * looper. Either the worker's completion or the timer then calls onResponse on the main thread.
 */
package cn.telvebex.gamecommunity.request;

import android.os.Handler;
import android.os.Looper;

import cn.telvebex.gamecommunity.utility.SyncedStore;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;

/**
 * The SDK's HTTP client: signs each request, runs it off the main thread and hands the response
 * to the request on the main thread, or a timeout error once the request's timeout has passed.
 * The store is the login controller's; nothing of the client's own is kept in it.
 */
public class Client extends DefaultHttpClient {

  private final Signer mSigner;
  private final ExecutorService mExecutor = Executors.newCachedThreadPool();
  private final Handler mMainHandler = new Handler(Looper.getMainLooper());

  public Client(String key, String secret, SyncedStore prefs) {
    super(new PoolingClientConnectionManager());
    mSigner = new Signer(key, secret);
  }

  public void makeRequest(final BaseRequest request) {
    // Signing happens on the caller's thread, before the request is submitted.
    request.sign(mSigner);
    final Runnable timeout = new Runnable() {
      public void run() {
        // On timeout the worker's future is cancelled with interruption, then the request's
        // timeout cleanup runs, then onResponse.
        request.getFuture().cancel(true);
        request.postTimeoutCleanup();
        request.onResponse();
      }
    };
    request.setFuture(mExecutor.submit(new Runnable() {
      public void run() {
        request.exec();
        mMainHandler.post(new Runnable() {
          public void run() {
            // Removing the timer here stops it from firing after a normal completion.
            mMainHandler.removeCallbacks(timeout);
            request.onResponse();
          }
        });
      }
    }));
    // The timer is posted only after setFuture, so getFuture already holds the future when the
    // timeout runs.
    mMainHandler.postDelayed(timeout, request.timeout());
  }
}
