/*
 * Adds a success method carrying one string to BaseCallback's failure method.
 */
package cn.telvebex.gamecommunity.callback;

/**
 * A callback whose success carries only the server's message.
 */
public abstract class SimpleCallback extends BaseCallback {

  public abstract void onSuccess(String msg);
}
