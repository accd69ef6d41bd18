/*
 * Abstract base whose only shared method reports a failure with a message.
 */
package cn.telvebex.gamecommunity.callback;

/**
 * Base of the asynchronous callbacks: every call ends in onSuccess (declared by each subclass) or
 * onFailure with a message to show.
 */
public abstract class BaseCallback {

  public abstract void onFailure(String msg);
}
