/*
 * Two-outcome callback: an untyped result object on success, or a message on failure.
 */
package cn.telvebex.gamecommunity.callback;

/**
 * Result of an HTTP call: the decoded object, or a message to show.
 */
public interface IHttpRsp {

  void onSuccess(Object result);

  void onFailure(String msg);
}
