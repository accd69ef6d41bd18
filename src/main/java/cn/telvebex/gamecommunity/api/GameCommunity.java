/*
 * A static facade over GameCommunityMain for games using the community SDK. Setup, launching
 * screens and exit go to static methods of GameCommunityMain, and the other calls go through its
 * getInstance() singleton. The current challenge id and cross id are kept in that singleton, and
 * this class only reads or clears them. Score submission comes in several overloads: plain, with a
 * result callback, with rank (taking either a Context or a callback), and by message.
 */
package cn.telvebex.gamecommunity.api;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.telvebex.gamecommunity.callback.IChallenge;
import cn.telvebex.gamecommunity.callback.ILogin;
import cn.telvebex.gamecommunity.resource.Achievement;
import cn.telvebex.gamecommunity.resource.Challenge;
import cn.telvebex.gamecommunity.resource.Score;
import cn.telvebex.gamecommunity.sms.SmsSendCallback;

public class GameCommunity {

  /**
   * Passes the app credentials, source and version on unchanged. Any checking of them happens in
   * GameCommunityMain.
   */
  public static void initializeSDK(Activity activity, String appId, String appKey, String appSecret,
      String source, String version) {
    GameCommunityMain.initializeSDK(activity, appId, appKey, appSecret, source, version);
  }

  public static void setLoginDelegate(ILogin login) {
    GameCommunityMain.getInstance().setLoginDelegate(login);
  }

  public static void setChallengeDelegate(IChallenge challenge) {
    GameCommunityMain.getInstance().setChallengeDelegate(challenge);
  }

  public static void launchGameCommunity(Context context) {
    GameCommunityMain.enterGameCommunity(context);
  }

  public static void launchGameRecommend(Context context) {
    GameCommunityMain.viewRecommendGames(context);
  }

  public static void clearChallengeState() {
    // Both ids are cleared only when a challenge id is set. If the current id is null or empty,
    // nothing is changed, and that includes the cross id.
    if (!TextUtils.isEmpty(getCurrentChallengeId())) {
      GameCommunityMain.getInstance().setCurrentChallengeId(null);
      GameCommunityMain.getInstance().setCurrentChallengeCrossId(null);
    }
  }

  public static String getCurrentChallengeId() {
    return GameCommunityMain.getInstance().getCurrentChallengeId();
  }

  public static String getCurrentChallengeCrossId() {
    return GameCommunityMain.getInstance().getCurrentChallengeCrossId();
  }

  public static void exit() {
    GameCommunityMain.exit();
  }

  public static void commitChallengeScore(Context context, long score) {
    GameCommunityMain.getInstance().commitChallengeScore(context, score);
  }

  /**
   * Same as the overload above, but adds a callback for the submit result.
   */
  public static void commitChallengeScore(Context context, long score,
      Challenge.SubmitScoreCallback callback) {
    GameCommunityMain.getInstance().commitChallengeScore(context, score, callback);
  }

  public static void commitScore(String leaderboardCrossId, long score) {
    GameCommunityMain.getInstance().commitScore(leaderboardCrossId, score);
  }

  public static void commitScore(String leaderboardCrossId, long score,
      Score.SubmitToCallback callback) {
    GameCommunityMain.getInstance().commitScore(leaderboardCrossId, score, callback);
  }

  /**
   * This rank overload takes a Context. The overload below takes a Score.SubmitScoreCallback
   * instead.
   */
  public static void commitScoreWithRank(Context context, String leaderboardCrossId, long score) {
    GameCommunityMain.getInstance().commitScoreWithRank(context, leaderboardCrossId, score);
  }

  public static void commitScoreWithRank(String leaderboardCrossId, long score,
      Score.SubmitScoreCallback callback) {
    GameCommunityMain.getInstance().commitScoreWithRank(leaderboardCrossId, score, callback);
  }

  public static void sendScoreMessage(long score) {
    // Passes the app key where commitScoreByMessage passes a leaderboard cross id, so this score
    // message is sent against the app key.
    GameCommunityMain.getInstance().sendScoreMessage(
        GameCommunityMain.getInstance().getAppKey(), score);
  }

  /**
   * Goes through the same sendScoreMessage route as sendScoreMessage above, but with a
   * caller-given leaderboard cross id.
   */
  public static void commitScoreByMessage(String leaderboardCrossId, long score) {
    GameCommunityMain.getInstance().sendScoreMessage(leaderboardCrossId, score);
  }

  public static void commitScoreByMessage(String leaderboardCrossId, long score, SmsSendCallback callback) {
    GameCommunityMain.getInstance().sendScoreMessage(leaderboardCrossId, score, callback);
  }

  /**
   * The achievement is named by its articleSN. The overload below adds an unlock callback.
   */
  public static void openAchievement(String articleSN) {
    GameCommunityMain.getInstance().openAchievement(articleSN);
  }

  public static void openAchievement(String articleSN, Achievement.UnlockCallback callback) {
    GameCommunityMain.getInstance().openAchievement(articleSN, callback);
  }

}
