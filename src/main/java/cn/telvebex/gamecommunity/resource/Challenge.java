/*
 * Wraps the challenge endpoints of the game-community server and is also the model object those
 * endpoints return. Each static call fills a RequestArgs map with string form fields, defines an
 * anonymous NetRequest that gives the login flag, relative path and HTTP verb, and starts it with
 * launch(). On success the result is cast to one response type and unpacked into a typed callback;
 * any exception while unpacking is sent to onFailure with a localized format-error message.
 * getResourceClass maps server field keys onto the instance fields, and submitScore also stores
 * failed uploads as PendingData in the local database.
 */
package cn.telvebex.gamecommunity.resource;

import android.text.TextUtils;

import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.attribute.IntegerAttribute;
import cn.telvebex.gamecommunity.attribute.LongAttribute;
import cn.telvebex.gamecommunity.attribute.StringAttribute;
import cn.telvebex.gamecommunity.callback.BaseCallback;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.request.NetRequest;
import cn.telvebex.gamecommunity.request.RequestArgs;
import cn.telvebex.gamecommunity.response.ChallengeEndResponse;
import cn.telvebex.gamecommunity.response.ChallengeHistoryResponse;
import cn.telvebex.gamecommunity.response.ChallengeListResponse;
import cn.telvebex.gamecommunity.response.ChallengeResponse;
import cn.telvebex.gamecommunity.response.ChallengeScoreUploadResponse;
import cn.telvebex.gamecommunity.response.ChallengeUserResponse;
import cn.telvebex.gamecommunity.response.Response;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;

import java.util.List;

/**
 * 挑战赛资源
 * */
public class Challenge extends Resource {

    /** 获取参与的挑战赛动态 */
    public static void getChallengeDynamic(int pageNo, int pageSize, final ListCallback callback) {
        // Form fields are all sent as strings, so pageNo 2 and pageSize 20 become "2" and "20";
        // neither value is range-checked here.
        RequestArgs requestArgs = new RequestArgs();
        requestArgs.put("pageNo", String.valueOf(pageNo));
        requestArgs.put("pageSize", String.valueOf(pageSize));
        // The anonymous subclass reads the final callback captured from the enclosing method, and
        // the launch() call at the end of the block starts the request, so the caller never holds
        // the request object.
        new NetRequest(requestArgs) {

            @Override
            public boolean wantsLogin() {
                // Flags the request as needing a logged-in user; every request built in this class
                // returns true here.
                return true;
            }

            @Override
            public String path() {
                // getRelatedPath turns this relative segment into the endpoint, as every method in
                // this class does.
                return getRelatedPath("challenger/challenge_movement_list");
            }

            @Override
            public String method() {
                return "POST";
            }

            @Override
            public void onSuccess(Object result) {
                // With a null callback a successful result is dropped with no other effect.
                if (callback != null) {
                    try {
                        // A result of another type throws ClassCastException here, and a null
                        // result casts fine but then fails on the getter call; the catch turns
                        // both into a format error.
                        ChallengeHistoryResponse challengeHistoryResponse = (ChallengeHistoryResponse) result;
                        // The caller's own onSuccess also runs inside the try, so an exception it
                        // throws reaches the callback a second time as onFailure.
                        callback.onSuccess(challengeHistoryResponse.getChallenges(), challengeHistoryResponse.getPageCount(), challengeHistoryResponse.getCurrentPage());
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Calls this object's onFailure override below, so the callback, known to
                        // be non-null at this point, receives the format-error text from the
                        // string resources.
                        this.onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
                    }
                }
            }

            @Override
            public void onFailure(String message) {
                // A failure goes to the callback when there is one, otherwise to NetRequest's
                // default handling, never to both.
                if (callback != null) {
                    callback.onFailure(message);
                } else {
                    super.onFailure(message);
                }
            }

        }.launch();
    }

    /** 获取用户的挑战赛信息 */
    public static void getUserChallenge(final UserChallengeCallback callback) {
        // The one request in this class built without RequestArgs; it sends no form fields.
        new NetRequest() {

            @Override
            public boolean wantsLogin() {
                return true;
            }

            @Override
            public String path() {
                return getRelatedPath("challenger/user_challenger");
            }

            @Override
            public String method() {
                return "POST";
            }

            @Override
            public void onSuccess(Object result) {
                // As in the other methods, a success without a callback does nothing.
                if (callback != null) {
                    try {
                        ChallengeUserResponse challengeUserResponse = (ChallengeUserResponse) result;
                        // Only the single Challenge is passed on; nothing else in the response is
                        // read.
                        callback.onSuccess(challengeUserResponse.getChallenge());
                    } catch (Exception e) {
                        e.printStackTrace();
                        this.onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
                    }
                }
            }

            @Override
            public void onFailure(String message) {
                if (callback != null) {
                    callback.onFailure(message);
                } else {
                    super.onFailure(message);
                }
            }

        }.launch();
    }

    /** 新建1V1, 1VN挑战赛 */
    public static void newChallenge1vN(Challenge created, final NewChallengeCallback callback) {
        RequestArgs requestArgs = new RequestArgs();
        // receiverIds is sent unconditionally here, unlike newChallengeArena, which leaves the key
        // out when it is empty.
        requestArgs.put("by_challenger_uid", created.receiverIds);
        requestArgs.put("challenger_type", String.valueOf(created.getChallengeType()));
        // TextUtils.isEmpty treats null and "" alike, so either one leaves g_leaderboard_id out of
        // the request.
        if (!TextUtils.isEmpty(created.getChallengeCrossId())) {
            requestArgs.put("g_leaderboard_id", created.getChallengeCrossId());
        }
        requestArgs.put("experiment_num", String.valueOf(created.getTryCount()));
        // getTryTime already returns a String; String.valueOf turns a null one into the text
        // "null" instead of leaving the key out.
        requestArgs.put("time_long", String.valueOf(created.getTryTime()));
        new NetRequest(requestArgs) {

            @Override
            public boolean wantsLogin() {
                return true;
            }

            @Override
            public String path() {
                // Shares this path with newChallengeArena; the two differ in HTTP verb and in
                // which fields are optional.
                return getRelatedPath("challenger/user_sponsor_challenge");
            }

            @Override
            public String method() {
                return "POST";
            }

            @Override
            public void onSuccess(Object result) {
                if (callback != null) {
                    try {
                        ChallengeResponse challengeResponse = (ChallengeResponse) result;
                        // The callback receives the server's message together with the challenge
                        // parsed from the response.
                        callback.onSuccess(challengeResponse.getMessage(), challengeResponse.getChallenge());
                    } catch (Exception e) {
                        e.printStackTrace();
                        this.onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
                    }
                }
            }

            @Override
            public void onFailure(String message) {
                if (callback != null) {
                    callback.onFailure(message);
                } else {
                    super.onFailure(message);
                }
            }

        }.launch();
    }

    /** 新建竞技场挑战赛 */
    public static void newChallengeArena(Challenge created, final NewChallengeCallback callback) {
        RequestArgs requestArgs = new RequestArgs();
        // Type, try count and try time are always sent; the fields added below are sent only when
        // they are set.
        requestArgs.put("challenger_type", String.valueOf(created.getChallengeType()));
        requestArgs.put("experiment_num", String.valueOf(created.getTryCount()));
        requestArgs.put("time_long", String.valueOf(created.getTryTime()));
        // Here by_challenger_uid is optional, so an arena challenge can be created with no
        // receivers named.
        if (!TextUtils.isEmpty(created.receiverIds)) {
            requestArgs.put("by_challenger_uid", created.receiverIds);
        }
        if (!TextUtils.isEmpty(created.getChallengeCrossId())) {
            requestArgs.put("g_leaderboard_id", created.getChallengeCrossId());
        }
        // Only positive counts are sent: peopleNum 0, the int default, leaves people_num out,
        // while 8 sends "8".
        if (created.getPeopleNum() > 0) {
            requestArgs.put("people_num", String.valueOf(created.getPeopleNum()));
        }
        // Same rule for honor points spent: 0 or a negative value leaves honor_use out.
        if (created.getHonorPointsUse() > 0) {
            requestArgs.put("honor_use", String.valueOf(created.getHonorPointsUse()));
        }
        new NetRequest(requestArgs) {

            @Override
            public boolean wantsLogin() {
                return true;
            }

            @Override
            public String path() {
                return getRelatedPath("challenger/user_sponsor_challenge");
            }

            @Override
            public String method() {
                // Sent as GET, whereas newChallenge1vN sends the same path by POST.
                return "GET";
            }

            @Override
            public void onSuccess(Object result) {
                // Both creation methods hand back their result through the same ChallengeResponse
                // unpacking and NewChallengeCallback.
                if (callback != null) {
                    try {
                        ChallengeResponse challengeResponse = (ChallengeResponse) result;
                        callback.onSuccess(challengeResponse.getMessage(), challengeResponse.getChallenge());
                    } catch (Exception e) {
                        e.printStackTrace();
                        this.onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
                    }
                }
            }

            @Override
            public void onFailure(String message) {
                if (callback != null) {
                    callback.onFailure(message);
                } else {
                    super.onFailure(message);
                }
            }

        }.launch();
    }

    /** 提交挑战赛成绩，失败时按需保存为PendingData */
    public static void submitScore(final String challengeId, final String crossId, final long score, final SubmitScoreChallengeCallback callback) {
        RequestArgs requestArgs = new RequestArgs();
        requestArgs.put("challenger_id", challengeId);
        // A null or empty crossId is sent as leaderboard_id "0", so the key is always present:
        // crossId "" gives "0", while crossId "lb7" gives "lb7".
        if (!TextUtils.isEmpty(crossId)) {
            requestArgs.put("leaderboard_id", crossId);
        } else {
            requestArgs.put("leaderboard_id", "0");
        }
        // The long score is sent in decimal, so 12500 becomes "12500".
        requestArgs.put("challenge_score", String.valueOf(score));
        new NetRequest(requestArgs) {

            @Override
            public boolean wantsLogin() {
                return true;
            }

            @Override
            public String path() {
                return getRelatedPath("challenger/upload_challenge_score");
            }

            @Override
            public String method() {
                return "POST";
            }

            @Override
            public void onSuccess(Object result) {
                // Without a callback a successful upload is simply dropped, but a failed one is
                // still stored by onFailure below.
                if (callback != null) {
                    try {
                        ChallengeScoreUploadResponse challengeResponse = (ChallengeScoreUploadResponse) result;
                        callback.onSuccess(challengeResponse.getMessage(), challengeResponse.getChallenge());
                    } catch (Exception e) {
                        e.printStackTrace();
                        this.onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
                    }
                }
            }

            @Override
            public void onFailure(String message) {
                // A failed upload is stored locally as pending challenge data only when
                // GameCommunityMain asks for pending data and a user is logged in. Because
                // onSuccess sends unpacking errors here, a success with a malformed response is
                // stored too.
                if (GameCommunityMain.getInstance().isNeedSavePendingData() && GameCommunityMain.getInstance().getCurrentUser() != null) {
                    PendingData pendingData = new PendingData();
                    pendingData.setGameId(GameCommunityMain.getInstance().getAppID());
                    // The pending row is tied to the app id and the current user's id, read at
                    // failure time rather than when the request was built.
                    pendingData.setUserId(GameCommunityMain.getInstance().getCurrentUser().getUserId());
                    pendingData.setChallengeId(challengeId);
                    // crossId is stored exactly as passed, so a null or empty value stays that way
                    // here instead of becoming the "0" sent to the server.
                    pendingData.setGameCrossId(crossId);
                    pendingData.setValue(String.valueOf(score));
                    DBHelper.getHelper(GameCommunityMain.getInstance().getContext()).savePendingChallengeData(pendingData);
                }
                // The save above runs before the failure is forwarded, and it runs even when
                // callback is null.
                if (callback != null) {
                    callback.onFailure(message);
                } else {
                    super.onFailure(message);
                }
            }

        }.launch();
    }

    /** 结束挑战赛 */
    public static void endChallenge(final String challengerId, final EndChallengeCallback callback) {
        RequestArgs requestArgs = new RequestArgs();
        // The id goes under the key challenger_id here, as in submitScore, while cancelChallenge
        // uses challengerId.
        requestArgs.put("challenger_id", challengerId);
        new NetRequest(requestArgs) {

            @Override
            public boolean wantsLogin() {
                return true;
            }

            @Override
            public String path() {
                return getRelatedPath("challenger/end_challenge");
            }

            @Override
            public String method() {
                return "POST";
            }

            @Override
            public void onSuccess(Object result) {
                if (callback != null) {
                    try {
                        ChallengeEndResponse successResponse = (ChallengeEndResponse) result;
                        // Only the server's message reaches the callback; ending a challenge
                        // returns no challenge data.
                        callback.onSuccess(successResponse.getMessage());
                    } catch (Exception e) {
                        e.printStackTrace();
                        this.onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
                    }
                }
            }

            @Override
            public void onFailure(String message) {
                if (callback != null) {
                    callback.onFailure(message);
                } else {
                    super.onFailure(message);
                }
            }

        }.launch();
    }

    /** 删除挑战赛 */
    public static void cancelChallenge(final String challengerId, final CancelChallengeCallback callback) {
        RequestArgs requestArgs = new RequestArgs();
        // Camel-case key challengerId, unlike challenger_id in endChallenge and submitScore; keep
        // each name as written.
        requestArgs.put("challengerId", challengerId);
        new NetRequest(requestArgs) {

            @Override
            public boolean wantsLogin() {
                return true;
            }

            @Override
            public String path() {
                return getRelatedPath("challenger/delete_challenger");
            }

            @Override
            public String method() {
                return "POST";
            }

            @Override
            public void onSuccess(Object result) {
                if (callback != null) {
                    try {
                        // The cast to the base Response type accepts any response subclass, since
                        // only its message is used.
                        Response successResponse = (Response) result;
                        callback.onSuccess(successResponse.getMessage());
                    } catch (Exception e) {
                        e.printStackTrace();
                        this.onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
                    }
                }
            }

            @Override
            public void onFailure(String message) {
                if (callback != null) {
                    callback.onFailure(message);
                } else {
                    super.onFailure(message);
                }
            }

        }.launch();
    }

    /** 获取结果列表 */
    public static void getResultList(final int pageNo, final int pageSize, final int version, final ListCallback callback) {
        // Same fields and response type as getArenaList; the two differ only in endpoint path.
        // version is passed through as given.
        RequestArgs requestArgs = new RequestArgs();
        requestArgs.put("pageNo", String.valueOf(pageNo));
        requestArgs.put("pageSize", String.valueOf(pageSize));
        requestArgs.put("version", String.valueOf(version));
        new NetRequest(requestArgs) {

            @Override
            public boolean wantsLogin() {
                return true;
            }

            @Override
            public String path() {
                return getRelatedPath("challenger/my_challenge_exp");
            }

            @Override
            public String method() {
                return "POST";
            }

            @Override
            public void onSuccess(Object result) {
                if (callback != null) {
                    try {
                        // An empty or null result fails on getChallenges or on the cast and is
                        // reported as a format error; the page numbers are passed on as the
                        // response gives them, with no checks.
                        ChallengeListResponse challengeListResponse = (ChallengeListResponse) result;
                        callback.onSuccess(challengeListResponse.getChallenges(), challengeListResponse.getPageCount(), challengeListResponse.getCurrentPage());
                    } catch (Exception e) {
                        e.printStackTrace();
                        this.onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
                    }
                }
            }

            @Override
            public void onFailure(String message) {
                if (callback != null) {
                    callback.onFailure(message);
                } else {
                    super.onFailure(message);
                }
            }

        }.launch();
    }

    /** 获取竞技场挑战列表 */
    public static void getArenaList(final int pageNo, final int pageSize, final int version, final ListCallback callback) {
        RequestArgs requestArgs = new RequestArgs();
        requestArgs.put("pageNo", String.valueOf(pageNo));
        requestArgs.put("pageSize", String.valueOf(pageSize));
        requestArgs.put("version", String.valueOf(version));
        new NetRequest(requestArgs) {

            @Override
            public boolean wantsLogin() {
                return true;
            }

            @Override
            public String path() {
                return getRelatedPath("challenger/my_challenge_list");
            }

            @Override
            public String method() {
                return "POST";
            }

            @Override
            public void onSuccess(Object result) {
                if (callback != null) {
                    try {
                        ChallengeListResponse challengeListResponse = (ChallengeListResponse) result;
                        callback.onSuccess(challengeListResponse.getChallenges(), challengeListResponse.getPageCount(), challengeListResponse.getCurrentPage());
                    } catch (Exception e) {
                        e.printStackTrace();
                        this.onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
                    }
                }
            }

            @Override
            public void onFailure(String message) {
                if (callback != null) {
                    callback.onFailure(message);
                } else {
                    super.onFailure(message);
                }
            }

        }.launch();
    }

    /** 获取resource属性类簇 */
    public static ResourceClass getResourceClass() {
        // Registers Challenge under the key "challenger"; factory() supplies a blank instance
        // whose fields are then filled through the attributes below. Each call builds a new
        // ResourceClass.
        ResourceClass resourceClass = new ResourceClass(Challenge.class, "challenger") {

            @Override
            public Resource factory() {
                return new Challenge();
            }

        };
        // Each map key is a server field name, and each adapter casts the Resource to Challenge,
        // so these attributes work only on Challenge instances; challengerId fills mChallengeId.
        resourceClass.getAttributes().put("challengerId", new StringAttribute() {

            @Override
            public String get(Resource resource) {
                return ((Challenge) resource).getChallengeId();
            }

            @Override
            public void set(Resource resource, String value) {
                ((Challenge) resource).setChallengeId(value);
            }

        });
        // experimentNum carries the try count, the same value the creation requests send as
        // experiment_num.
        resourceClass.getAttributes().put("experimentNum", new IntegerAttribute() {

            @Override
            public int get(Resource resource) {
                return ((Challenge) resource).getTryCount();
            }

            @Override
            public void set(Resource resource, int value) {
                ((Challenge) resource).setTryCount(value);
            }

        });
        // availableTime is kept as the server's string with no parsing.
        resourceClass.getAttributes().put("availableTime", new StringAttribute() {

            @Override
            public String get(Resource resource) {
                return ((Challenge) resource).getAvailTime();
            }

            @Override
            public void set(Resource resource, String value) {
                ((Challenge) resource).setAvailTime(value);
            }

        });
        // The sender is read from challengerUid and the receiver from byChallengerUid below; the
        // public receiverIds field used when creating challenges has no mapping here.
        resourceClass.getAttributes().put("challengerUid", new StringAttribute() {

            @Override
            public String get(Resource resource) {
                return ((Challenge) resource).getSenderId();
            }

            @Override
            public void set(Resource resource, String value) {
                ((Challenge) resource).setSenderId(value);
            }

        });
        resourceClass.getAttributes().put("byChallengerUid", new StringAttribute() {

            @Override
            public String get(Resource resource) {
                return ((Challenge) resource).getReceiverId();
            }

            @Override
            public void set(Resource resource, String value) {
                ((Challenge) resource).setReceiverId(value);
            }

        });
        resourceClass.getAttributes().put("content", new StringAttribute() {

            @Override
            public String get(Resource resource) {
                return ((Challenge) resource).getContent();
            }

            @Override
            public void set(Resource resource, String value) {
                ((Challenge) resource).setContent(value);
            }

        });
        // ratio arrives as text and is kept as a String with no numeric conversion.
        resourceClass.getAttributes().put("ratio", new StringAttribute() {

            @Override
            public String get(Resource resource) {
                return ((Challenge) resource).getWinRate();
            }

            @Override
            public void set(Resource resource, String value) {
                ((Challenge) resource).setWinRate(value);
            }

        });
        // honorPoints and honorUse are separate values; honorUse is the one newChallengeArena
        // sends as honor_use.
        resourceClass.getAttributes().put("honorPoints", new IntegerAttribute() {

            @Override
            public int get(Resource resource) {
                return ((Challenge) resource).getHonorPoints();
            }

            @Override
            public void set(Resource resource, int value) {
                ((Challenge) resource).setHonorPoints(value);
            }

        });
        resourceClass.getAttributes().put("honorUse", new IntegerAttribute() {

            @Override
            public int get(Resource resource) {
                return ((Challenge) resource).getHonorPointsUse();
            }

            @Override
            public void set(Resource resource, int value) {
                ((Challenge) resource).setHonorPointsUse(value);
            }

        });
        // victoryNum and failureNum fill the win and loss counts as given; the win rate is not
        // derived from them.
        resourceClass.getAttributes().put("victoryNum", new IntegerAttribute() {

            @Override
            public int get(Resource resource) {
                return ((Challenge) resource).getWinCount();
            }

            @Override
            public void set(Resource resource, int value) {
                ((Challenge) resource).setWinCount(value);
            }

        });
        resourceClass.getAttributes().put("failureNum", new IntegerAttribute() {

            @Override
            public int get(Resource resource) {
                return ((Challenge) resource).getLossCount();
            }

            @Override
            public void set(Resource resource, int value) {
                ((Challenge) resource).setLossCount(value);
            }

        });
        // score is the only LongAttribute in this map; curBestScore below is read as an int.
        resourceClass.getAttributes().put("score", new LongAttribute() {

            @Override
            public long get(Resource resource) {
                return ((Challenge) resource).getScore();
            }

            @Override
            public void set(Resource resource, long value) {
                ((Challenge) resource).setScore(value);
            }

        });
        // Start and end times stay as the server's strings, with no date parsing.
        resourceClass.getAttributes().put("startTime", new StringAttribute() {

            @Override
            public String get(Resource resource) {
                return ((Challenge) resource).getStartTime();
            }

            @Override
            public void set(Resource resource, String value) {
                ((Challenge) resource).setStartTime(value);
            }

        });
        resourceClass.getAttributes().put("endTime", new StringAttribute() {

            @Override
            public String get(Resource resource) {
                return ((Challenge) resource).getEndTime();
            }

            @Override
            public void set(Resource resource, String value) {
                ((Challenge) resource).setEndTime(value);
            }

        });
        // peopleNum is the value newChallengeArena sends when positive; participantNum below is
        // only read in from responses.
        resourceClass.getAttributes().put("peopleNum", new IntegerAttribute() {

            @Override
            public int get(Resource resource) {
                return ((Challenge) resource).getPeopleNum();
            }

            @Override
            public void set(Resource resource, int value) {
                ((Challenge) resource).setPeopleNum(value);
            }

        });
        resourceClass.getAttributes().put("participantNum", new IntegerAttribute() {

            @Override
            public int get(Resource resource) {
                return ((Challenge) resource).getParticipantNum();
            }

            @Override
            public void set(Resource resource, int value) {
                ((Challenge) resource).setParticipantNum(value);
            }

        });
        // challengerType fills the field sent as challenger_type when a challenge is created.
        resourceClass.getAttributes().put("challengerType", new IntegerAttribute() {

            @Override
            public int get(Resource resource) {
                return ((Challenge) resource).getChallengeType();
            }

            @Override
            public void set(Resource resource, int value) {
                ((Challenge) resource).setChallengeType(value);
            }

        });
        // leaderboardId fills mChallengeCrossId, the value sent as g_leaderboard_id on creation
        // and as leaderboard_id with scores.
        resourceClass.getAttributes().put("leaderboardId", new StringAttribute() {

            @Override
            public String get(Resource resource) {
                return ((Challenge) resource).getChallengeCrossId();
            }

            @Override
            public void set(Resource resource, String value) {
                ((Challenge) resource).setChallengeCrossId(value);
            }

        });
        // chgFlag and uploadNum are stored as received; nothing in this class reads their meaning.
        resourceClass.getAttributes().put("chgFlag", new IntegerAttribute() {

            @Override
            public int get(Resource resource) {
                return ((Challenge) resource).getChallengeFlag();
            }

            @Override
            public void set(Resource resource, int value) {
                ((Challenge) resource).setChallengeFlag(value);
            }

        });
        resourceClass.getAttributes().put("uploadNum", new IntegerAttribute() {

            @Override
            public int get(Resource resource) {
                return ((Challenge) resource).getUploadNum();
            }

            @Override
            public void set(Resource resource, int value) {
                ((Challenge) resource).setUploadNum(value);
            }

        });
        // curBestScore is an IntegerAttribute even though score is long, so its value must fit in
        // an int.
        resourceClass.getAttributes().put("curBestScore", new IntegerAttribute() {

            @Override
            public int get(Resource resource) {
                return ((Challenge) resource).getCurBestScore();
            }

            @Override
            public void set(Resource resource, int value) {
                ((Challenge) resource).setCurBestScore(value);
            }

        });
        return resourceClass;
    }

    /**
     * None of these fields has an initializer, so ints start at 0 and Strings at null until a
     * setter or an attribute adapter fills them.
     */
    private String mChallengeId;

    private String mSenderId;
    private String mReceiverId;
    /** 挑战赛轮次 */
    private int mTryCount;
    /**
     * The try time is kept as a String and sent unchanged as time_long.
     */
    private String mTryTime;
    /** 挑战赛人数 */
    private int mPeopleNum;
    /** 参与人数 */
    private int mParticipantNum;
    /** 挑战赛可参与时间 */
    private String mAvailTime;
    /** 挑战赛留言 */
    private String mContent;
    private String mWinRate;
    private String mStartTime;
    private String mEndTime;
    public String senderName;
    private int mHonorPoints;
    private int mWinCount;
    private int mLossCount;
    private long mScore;
    private int mHonorPointsUse;
    private int mChallengeFlag;
    private int mUploadNum;
    /**
     * Used as the leaderboard id in requests; when it is null or empty, creation sends no
     * leaderboard key.
     */
    private String mChallengeCrossId;
    private int mChallengeType;
    private int mCurBestScore;

    public boolean isExpanse = false;
    /**
     * Sent as by_challenger_uid when a challenge is created; callers assign it directly, since it
     * has no setter or attribute mapping.
     */
    public String receiverIds;

    /**
     * The accessors below read and write the fields directly, with no validation.
     */
    public String getAvailTime() {
        return mAvailTime;
    }

    public String getChallengeCrossId() {
        return mChallengeCrossId;
    }

    public int getChallengeFlag() {
        return mChallengeFlag;
    }

    public String getChallengeId() {
        return mChallengeId;
    }

    public int getChallengeType() {
        return mChallengeType;
    }

    public String getContent() {
        return mContent;
    }

    public int getCurBestScore() {
        return mCurBestScore;
    }

    public String getEndTime() {
        return mEndTime;
    }

    public int getHonorPoints() {
        return mHonorPoints;
    }

    public int getHonorPointsUse() {
        return mHonorPointsUse;
    }

    public int getLossCount() {
        return mLossCount;
    }

    public int getParticipantNum() {
        return mParticipantNum;
    }

    public int getPeopleNum() {
        return mPeopleNum;
    }

    public String getReceiverId() {
        return mReceiverId;
    }

    public long getScore() {
        return mScore;
    }

    public String getSenderId() {
        return mSenderId;
    }

    public String getStartTime() {
        return mStartTime;
    }

    public int getTryCount() {
        return mTryCount;
    }

    public String getTryTime() {
        return mTryTime;
    }

    public int getUploadNum() {
        return mUploadNum;
    }

    public int getWinCount() {
        return mWinCount;
    }

    public String getWinRate() {
        return mWinRate;
    }

    public void setAvailTime(String availTime) {
        mAvailTime = availTime;
    }

    public void setChallengeCrossId(String challengeCrossId) {
        mChallengeCrossId = challengeCrossId;
    }

    public void setChallengeFlag(int challengeFlag) {
        mChallengeFlag = challengeFlag;
    }

    public void setChallengeId(String challengeId) {
        mChallengeId = challengeId;
    }

    public void setChallengeType(int challengeType) {
        mChallengeType = challengeType;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public void setCurBestScore(int curBestScore) {
        mCurBestScore = curBestScore;
    }

    public void setEndTime(String endTime) {
        mEndTime = endTime;
    }

    public void setHonorPoints(int honorPoints) {
        mHonorPoints = honorPoints;
    }

    public void setHonorPointsUse(int honorPointsUse) {
        mHonorPointsUse = honorPointsUse;
    }

    public void setLossCount(int lossCount) {
        mLossCount = lossCount;
    }

    public void setParticipantNum(int participantNum) {
        mParticipantNum = participantNum;
    }

    public void setPeopleNum(int peopleNum) {
        mPeopleNum = peopleNum;
    }

    public void setReceiverId(String receiverId) {
        mReceiverId = receiverId;
    }

    public void setScore(long score) {
        mScore = score;
    }

    public void setSenderId(String senderId) {
        mSenderId = senderId;
    }

    public void setStartTime(String startTime) {
        mStartTime = startTime;
    }

    public void setTryCount(int tryCount) {
        mTryCount = tryCount;
    }

    public void setTryTime(String tryTime) {
        mTryTime = tryTime;
    }

    public void setUploadNum(int uploadNum) {
        mUploadNum = uploadNum;
    }

    public void setWinCount(int winCount) {
        mWinCount = winCount;
    }

    public void setWinRate(String winRate) {
        mWinRate = winRate;
    }

    /**
     * Used by getChallengeDynamic, getResultList and getArenaList to deliver one page of
     * challenges together with the page count and current page.
     */
    public static abstract class ListCallback extends BaseCallback {

        public abstract void onSuccess(List<Challenge> data, int pageCount, int currentPage);

    }

    /**
     * Shared by both creation methods; attr is the challenge returned in the ChallengeResponse.
     */
    public static abstract class NewChallengeCallback extends BaseCallback {

        public abstract void onSuccess(String message, Challenge attr);

    }

    public static abstract class SubmitScoreCallback extends BaseCallback {

        public abstract void onSuccess(String message);

    }

    /**
     * Used by submitScore; challenge is the one returned in the upload response.
     */
    public static abstract class SubmitScoreChallengeCallback extends BaseCallback {

        public abstract void onSuccess(String message, Challenge challenge);

    }

    /**
     * Ending and cancelling report only the server's message.
     */
    public static abstract class EndChallengeCallback extends BaseCallback {

        public abstract void onSuccess(String message);

    }

    public static abstract class CancelChallengeCallback extends BaseCallback {

        public abstract void onSuccess(String message);

    }

    /**
     * Receives the single challenge returned by getUserChallenge.
     */
    public static abstract class UserChallengeCallback extends BaseCallback {

        public abstract void onSuccess(Challenge challenger);

    }

}
