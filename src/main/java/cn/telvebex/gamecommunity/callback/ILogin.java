/*
 * Callback told of login and logout, each with the User concerned.
 */
package cn.telvebex.gamecommunity.callback;

import cn.telvebex.gamecommunity.resource.User;

/**
 * The game's login delegate (GameCommunity.setLoginDelegate).
 */
public interface ILogin {

  void userLoggedIn(User user);

  void userLoggedOut(User user);
}
