/*
 * Callback the game implements; challenge takes no arguments and returns nothing.
 */
package cn.telvebex.gamecommunity.callback;

/**
 * The game's challenge delegate (GameCommunity.setChallengeDelegate): called when the player
 * starts a challenge, so that the game opens a round.
 */
public interface IChallenge {

  void challenge();
}
