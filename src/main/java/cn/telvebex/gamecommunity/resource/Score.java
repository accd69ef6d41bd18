/*
 * Represents one leaderboard entry and carries the calls that fetch, cache and submit scores.
 * getResourceClass exposes six fields to the resource mapping layer by key, so a parsed response
 * fills Score objects through the factory and the attribute setters. The other fields (game id,
 * leaderboard id and type, data span, image bytes) are filled only through setters, as saveScores
 * does before writing rows to the local database. getScores and both submit overloads build
 * RequestArgs, subclass NetRequest inline and launch it, then route the parsed response or the
 * error to the caller's callback. A failed submit can also be queued locally as PendingData.
 */
package cn.telvebex.gamecommunity.resource;

import android.content.Context;
import android.text.TextUtils;

import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.attribute.IntegerAttribute;
import cn.telvebex.gamecommunity.attribute.LongAttribute;
import cn.telvebex.gamecommunity.attribute.StringAttribute;
import cn.telvebex.gamecommunity.callback.BaseCallback;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.request.NetRequest;
import cn.telvebex.gamecommunity.request.RequestArgs;
import cn.telvebex.gamecommunity.response.LeaderboardResponse;
import cn.telvebex.gamecommunity.response.Response;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.ScoreType;

import java.util.List;

public class Score extends Resource {

    private long mScore;
    private int mDataSpan;
    private int mLeaderboardType;
    private int mOrderNo;
    private String mUserId;
    private String mUserName;
    private String mUserImgUrl;
    private String mGameId;
    private String mCompleteDate;
    private String mLeaderboardId;
    private byte[] mUserImgBlob;

    /**
     * Public flag, false by default, that no method here sets; it is not registered as an
     * attribute, so response mapping leaves it unchanged.
     */
    public boolean isMyScore = false;

    public Score() {

    }

    /**
     * Builds a score with only the leaderboard id and value set; rank, user data and game fields
     * keep Java defaults (0 or null).
     */
    public Score(String leaderboardId, long score) {
        this.mLeaderboardId = leaderboardId;
        this.mScore = score;
    }

    public static ResourceClass getResourceClass() {
        // The name "highScore" identifies this type to the mapping layer, and factory supplies a
        // blank Score for the attribute setters below to fill.
        ResourceClass rc = new ResourceClass(Score.class, "highScore") {

            @Override
            public Resource factory() {
                return new Score();
            }
        };
        // Each put binds a key to a getter/setter pair on one field. Keys and field names differ
        // in places, such as "rank" on mOrderNo, "name" on mUserName and "uid" on mUserId, so a
        // key must be changed here and not by renaming a field.
        rc.getAttributes().put("score", new LongAttribute() {

            @Override
            public long get(Resource obj) {
                return ((Score) obj).mScore;
            }

            @Override
            public void set(Resource obj, long value) {
                ((Score) obj).mScore = value;
            }
        });
        rc.getAttributes().put("rank", new IntegerAttribute() {

            @Override
            public int get(Resource obj) {
                return ((Score) obj).mOrderNo;
            }

            @Override
            public void set(Resource obj, int value) {
                ((Score) obj).mOrderNo = value;
            }
        });
        rc.getAttributes().put("name", new StringAttribute() {

            @Override
            public String get(Resource obj) {
                return ((Score) obj).mUserName;
            }

            @Override
            public void set(Resource obj, String value) {
                ((Score) obj).mUserName = value;
            }
        });
        rc.getAttributes().put("profilePictureUrl", new StringAttribute() {

            @Override
            public String get(Resource obj) {
                return ((Score) obj).mUserImgUrl;
            }

            @Override
            public void set(Resource obj, String value) {
                ((Score) obj).mUserImgUrl = value;
            }
        });
        rc.getAttributes().put("uid", new StringAttribute() {

            @Override
            public String get(Resource obj) {
                return ((Score) obj).mUserId;
            }

            @Override
            public void set(Resource obj, String value) {
                ((Score) obj).mUserId = value;
            }
        });
        rc.getAttributes().put("completeDate", new StringAttribute() {

            @Override
            public String get(Resource obj) {
                return ((Score) obj).mCompleteDate;
            }

            @Override
            public void set(Resource obj, String value) {
                ((Score) obj).mCompleteDate = value;
            }
        });
        return rc;
    }

    /**
     * Receives one page of a leaderboard: the current user's own best entry, the entries of the
     * page, the total page count and the page number reported by the server.
     */
    public static abstract class GetScoresCallback extends BaseCallback {
        /**
         * 请求成功的回调
         */
        public abstract void onSuccess(Score currUserHighScore, List<Score> highScores, int pageCount, int pageNo);
    }

    /**
     * Fetches one page of high scores for the leaderboard described by type. Every number is sent
     * as decimal text, e.g. pageNo 3 and pageSize 20 become "3" and "20". product_id is left out
     * when type.gameId is null or empty.
     */
    public static void getScores(ScoreType type, int pageNo, int pageSize, final Score.GetScoresCallback callback) {
        RequestArgs requestArgs = new RequestArgs();
        if (!TextUtils.isEmpty(type.gameId)) {
            requestArgs.put("product_id", type.gameId);
        }
        requestArgs.put("leaderboard_id", type.leaderboardId);
        requestArgs.put("leaderboard_type", String.valueOf(type.leaderboardType));
        requestArgs.put("data_span", String.valueOf(type.dataSpan));
        requestArgs.put("pageNo", String.valueOf(pageNo));
        requestArgs.put("pageSize", String.valueOf(pageSize));
        new NetRequest(requestArgs) {

            @Override
            public String method() {
                return "GET";
            }

            @Override
            public String path() {
                return getRelatedPath("leaderboards/high_scores");
            }

            @Override
            public void onSuccess(Object obj) {
                // With no callback a successful result is dropped. A reply that is not a
                // LeaderboardResponse fails the cast, and anything the callback's own onSuccess
                // throws lands in the same catch; both are turned into onFailure with the
                // localized gc_unexpected_response_format text.
                if (callback != null) {
                    try {
                        LeaderboardResponse response = (LeaderboardResponse) obj;
                        callback.onSuccess(response.getCurrentUserHighScore(), response.getHighScores(), response.getPageCount(), response.getCurrentPage());
                    } catch (Exception e) {
                        e.printStackTrace();
                        onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
                    }
                }
            }

            @Override
            public boolean wantsLogin() {
                return true;
            }

            @Override
            public void onFailure(String msg) {
                // Errors go to the callback when there is one; only without a callback does
                // NetRequest's own onFailure handle them.
                if (callback != null) {
                    callback.onFailure(msg);
                } else {
                    super.onFailure(msg);
                }
            }
        }.launch();
    }

    /**
     * Receives the server message plus, when the reply is a LeaderboardResponse, the refreshed
     * high scores and the user's best entry; otherwise both are null.
     */
    public static abstract class SubmitScoreCallback extends BaseCallback {
        /**
         * 成功的回调
         */
        public abstract void onSuccess(String msg, List<Score> highScores, Score myHighScore);
    }

    /**
     * Callback for the submit overload that reports only the server message.
     */
    public static abstract class SubmitToCallback extends BaseCallback {
        /**
         * 成功的回调
         */
        public abstract void onSuccess(String msg);
    }

    /**
     * Caches a fetched page locally. The list status (total count and pages) is stored first under
     * the tag from ScoreType.getFilterType(type). Each score is then stamped with the type's game
     * id, leaderboard type, leaderboard id and data span, because the attributes do not fill those
     * fields, and inserted; the row id returned by insertScore is written back with setId. An
     * empty list stores only the status.
     */
    public static void saveScores(Context context, List<Score> scores, ScoreType type, int totalCount, int totalPage) {
        String listTag = ScoreType.getFilterType(type);
        DBHelper.getHelper(context).saveListStatus(listTag, totalCount, totalPage);
        for (Score score : scores) {
            score.setGameId(type.gameId);
            score.setLeaderboardType(type.leaderboardType);
            score.setLeaderboardId(type.leaderboardId);
            score.setDataSpan(type.dataSpan);
            long newId = DBHelper.getHelper(context).insertScore(score);
            score.setId(newId);
        }
    }

    /**
     * Posts a score and reports the reply through SubmitScoreCallback. A null or empty
     * leaderboardId is sent as "0"; the score goes as decimal text, e.g. 1500 becomes "1500".
     */
    public static void submit(final String leaderboardId, final long score, final SubmitScoreCallback cb) {
        RequestArgs requestArgs = new RequestArgs();
        if (TextUtils.isEmpty(leaderboardId)) {
            requestArgs.put("leaderboard_id", "0");
        } else {
            requestArgs.put("leaderboard_id", leaderboardId);
        }
        requestArgs.put("score", String.valueOf(score));
        new NetRequest(requestArgs) {

            @Override
            public String method() {
                return "POST";
            }

            @Override
            public String path() {
                return getRelatedPath("leaderboards/");
            }

            @Override
            public void onSuccess(Object obj) {
                if (cb != null) {
                    try {
                        Response response = (Response) obj;
                        // Only a LeaderboardResponse carries ranking data; any other Response
                        // still counts as success, with null lists passed on.
                        if (response instanceof LeaderboardResponse) {
                            LeaderboardResponse leaderboardResponse = (LeaderboardResponse) response;
                            cb.onSuccess(leaderboardResponse.getMessage(), leaderboardResponse.getHighScores(), leaderboardResponse.getCurrentUserHighScore());
                        } else {
                            cb.onSuccess(response.getMessage(), null, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
                    }
                }
            }

            @Override
            public boolean wantsLogin() {
                return true;
            }

            @Override
            public void onFailure(String msg) {
                // When the SDK asks for pending data and a user is logged in, the failed score is
                // stored as PendingData with the app id, the user id, the leaderboardId exactly as
                // passed (not the "0" sent for an empty one) and the score text. The parse-error
                // path in onSuccess also calls this method, so it queues the score too.
                if (GameCommunityMain.getInstance().isNeedSavePendingData() &&
                        GameCommunityMain.getInstance().getCurrentUser() != null) {
                    PendingData data = new PendingData();
                    data.setGameId(GameCommunityMain.getInstance().getAppID());
                    data.setUserId(GameCommunityMain.getInstance().getCurrentUser().getUserId());
                    data.setLeaderboardId(leaderboardId);
                    data.setValue(String.valueOf(score));
                    DBHelper.getHelper(GameCommunityMain.getInstance().getContext()).savePendingScoreData(data);
                }
                if (cb != null) {
                    cb.onFailure(msg);
                } else {
                    super.onFailure(msg);
                }
            }
        }.launch();
    }

    /**
     * Same request as the overload above, but the callback gets only the response message, so any
     * Response subtype is accepted without an instanceof check.
     */
    public static void submit(final String leaderboardId, final long score, final SubmitToCallback cb) {
        RequestArgs requestArgs = new RequestArgs();
        if (TextUtils.isEmpty(leaderboardId)) {
            requestArgs.put("leaderboard_id", "0");
        } else {
            requestArgs.put("leaderboard_id", leaderboardId);
        }
        requestArgs.put("score", String.valueOf(score));
        new NetRequest(requestArgs) {

            @Override
            public String method() {
                return "POST";
            }

            @Override
            public String path() {
                return getRelatedPath("leaderboards/");
            }

            @Override
            public void onSuccess(Object obj) {
                if (cb != null) {
                    try {
                        Response response = (Response) obj;
                        cb.onSuccess(response.getMessage());
                    } catch (Exception e) {
                        e.printStackTrace();
                        onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
                    }
                }
            }

            @Override
            public boolean wantsLogin() {
                return true;
            }

            @Override
            public void onFailure(String msg) {
                // Queues the score and reports the failure in the same way as the other overload's
                // onFailure.
                if (GameCommunityMain.getInstance().isNeedSavePendingData() &&
                        GameCommunityMain.getInstance().getCurrentUser() != null) {
                    PendingData data = new PendingData();
                    data.setGameId(GameCommunityMain.getInstance().getAppID());
                    data.setUserId(GameCommunityMain.getInstance().getCurrentUser().getUserId());
                    data.setLeaderboardId(leaderboardId);
                    data.setValue(String.valueOf(score));
                    DBHelper.getHelper(GameCommunityMain.getInstance().getContext()).savePendingScoreData(data);
                }
                if (cb != null) {
                    cb.onFailure(msg);
                } else {
                    super.onFailure(msg);
                }
            }
        }.launch();
    }

    public long getScore() {
        return mScore;
    }

    public int getDataSpan() {
        return mDataSpan;
    }

    public int getLeaderboardType() {
        return mLeaderboardType;
    }

    /**
     * Rank is held in mOrderNo, the field bound to the "rank" attribute.
     */
    public int getRank() {
        return mOrderNo;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getName() {
        return mUserName;
    }

    public String getProfilePictureUrl() {
        return mUserImgUrl;
    }

    public String getGameId() {
        return mGameId;
    }

    public String getCompleteDate() {
        return mCompleteDate;
    }

    public String getLeaderboardId() {
        return mLeaderboardId;
    }

    /**
     * The image bytes are not mapped from any attribute; they are set only through setProfileBlob.
     */
    public byte[] getProfileBlob() {
        return mUserImgBlob;
    }

    public void setScore(long score) {
        mScore = score;
    }

    public void setDataSpan(int dataSpan) {
        mDataSpan = dataSpan;
    }

    public void setLeaderboardType(int leaderboardType) {
        mLeaderboardType = leaderboardType;
    }

    public void setRank(int rank) {
        mOrderNo = rank;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public void setName(String name) {
        mUserName = name;
    }

    public void setProfilePictureUrl(String url) {
        mUserImgUrl = url;
    }

    public void setGameId(String gameId) {
        mGameId = gameId;
    }

    public void setCompleteDate(String completeDate) {
        mCompleteDate = completeDate;
    }

    public void setLeaderboardId(String leaderboardId) {
        mLeaderboardId = leaderboardId;
    }

    public void setProfileBlob(byte[] blob) {
        mUserImgBlob = blob;
    }
}
