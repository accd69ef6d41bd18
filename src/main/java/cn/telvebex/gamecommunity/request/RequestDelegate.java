package cn.telvebex.gamecommunity.request;

/**
 * Told when a request such as logout has ended (GameCommunityLogin.logout takes one; nothing
 * calls it back yet).
 */
public interface RequestDelegate {
}
