/*
 * Holds one entry of a challenge between two players: a plain, a receiver and a sender variant of
 * name, id, picture and score, plus a rank and a result. getResourceClass builds a ResourceClass
 * whose factory makes empty instances and whose attribute map links string keys to getters and
 * setters on these fields, so generic code can fill a GameUser by key. The "name", "uid" and
 * "profilePictureUrl" keys each fill a plain field and its receiver field at once, while the
 * "challenge..." keys fill the sender side. getSituations fetches one page of these objects and
 * passes the list, page count and current page to a ChallengeSituationCallback.
 */
package cn.telvebex.gamecommunity.resource;

import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.attribute.IntegerAttribute;
import cn.telvebex.gamecommunity.attribute.StringAttribute;
import cn.telvebex.gamecommunity.callback.BaseCallback;
import cn.telvebex.gamecommunity.request.NetRequest;
import cn.telvebex.gamecommunity.request.RequestArgs;
import cn.telvebex.gamecommunity.response.ChallengeSituationResponse;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;

import java.util.List;

public class GameUser extends Resource {

    /**
     * The three blob arrays have no attribute key, so the map built in getResourceClass never
     * fills them; only their setters do.
     */
    private byte[] mBlob;
    private byte[] mBlobReceiver;
    private byte[] mBlobSender;
    private String mName;
    private String mNameReceiver;
    private String mNameSender;
    private int mOrderNo;
    private int mResult;
    private int mScore;
    private int mScoreReceiver;
    private int mScoreSender;
    private String mUserId;
    private String mUserIdReceiver;
    private String mUserIdSender;
    private String mUserImgUrl;
    private String mUserImgUrlReceiver;
    private String mUserImgUrlSender;

    public static ResourceClass getResourceClass() {
        // The factory returns a blank instance; the attributes registered below are what put
        // values into it.
        ResourceClass rc = new ResourceClass(GameUser.class, "challengeUser") {
            @Override
            public Resource factory() {
                return new GameUser();
            }
        };

        rc.getAttributes().put("name", new StringAttribute() {
            @Override
            public String get(Resource resource) {
                return ((GameUser) resource).mName;
            }

            // Writing "name" stores the same string in mName and mNameReceiver, so getUserName and
            // getNameReceiver agree after a fill through this map; setUserName, by contrast,
            // writes only mName.
            @Override
            public void set(Resource resource, String value) {
                ((GameUser) resource).mName = value;
                ((GameUser) resource).mNameReceiver = value;
            }
        });

        rc.getAttributes().put("uid", new StringAttribute() {
            @Override
            public String get(Resource resource) {
                return ((GameUser) resource).mUserId;
            }

            // Same double write as "name": mUserId and mUserIdReceiver both take the value.
            @Override
            public void set(Resource resource, String value) {
                ((GameUser) resource).mUserId = value;
                ((GameUser) resource).mUserIdReceiver = value;
            }
        });

        // The sender-side keys begin with "challenge"; this one fills only mUserIdSender.
        rc.getAttributes().put("challengeUid", new StringAttribute() {
            @Override
            public String get(Resource resource) {
                return ((GameUser) resource).mUserIdSender;
            }

            @Override
            public void set(Resource resource, String value) {
                ((GameUser) resource).mUserIdSender = value;
            }
        });

        // "challengeScore" feeds mScore, not mScoreSender; the sender score comes from
        // "challengeUserScore" and the receiver score from "hisScore".
        rc.getAttributes().put("challengeScore", new IntegerAttribute() {
            @Override
            public int get(Resource resource) {
                return ((GameUser) resource).mScore;
            }

            @Override
            public void set(Resource resource, int value) {
                ((GameUser) resource).mScore = value;
            }
        });

        // "challengeRank" is stored as the order number that getOrderNo returns.
        rc.getAttributes().put("challengeRank", new IntegerAttribute() {
            @Override
            public int get(Resource resource) {
                return ((GameUser) resource).mOrderNo;
            }

            @Override
            public void set(Resource resource, int value) {
                ((GameUser) resource).mOrderNo = value;
            }
        });

        rc.getAttributes().put("challengeUserScore", new IntegerAttribute() {
            @Override
            public int get(Resource resource) {
                return ((GameUser) resource).mScoreSender;
            }

            @Override
            public void set(Resource resource, int value) {
                ((GameUser) resource).mScoreSender = value;
            }
        });

        rc.getAttributes().put("challengeUserName", new StringAttribute() {
            @Override
            public String get(Resource resource) {
                return ((GameUser) resource).mNameSender;
            }

            @Override
            public void set(Resource resource, String value) {
                ((GameUser) resource).mNameSender = value;
            }
        });

        rc.getAttributes().put("challengeUserPictureUrl", new StringAttribute() {
            @Override
            public String get(Resource resource) {
                return ((GameUser) resource).mUserImgUrlSender;
            }

            @Override
            public void set(Resource resource, String value) {
                ((GameUser) resource).mUserImgUrlSender = value;
            }
        });

        // This is the only key in the map that writes mScoreReceiver.
        rc.getAttributes().put("hisScore", new IntegerAttribute() {
            @Override
            public int get(Resource resource) {
                return ((GameUser) resource).mScoreReceiver;
            }

            @Override
            public void set(Resource resource, int value) {
                ((GameUser) resource).mScoreReceiver = value;
            }
        });

        // The result integer is kept exactly as given; nothing here checks or maps its value.
        rc.getAttributes().put("result", new IntegerAttribute() {
            @Override
            public int get(Resource resource) {
                return ((GameUser) resource).mResult;
            }

            @Override
            public void set(Resource resource, int value) {
                ((GameUser) resource).mResult = value;
            }
        });

        rc.getAttributes().put("profilePictureUrl", new StringAttribute() {
            @Override
            public String get(Resource resource) {
                return ((GameUser) resource).mUserImgUrl;
            }

            // Fills mUserImgUrl and mUserImgUrlReceiver together, matching the "name" and "uid"
            // keys.
            @Override
            public void set(Resource resource, String value) {
                ((GameUser) resource).mUserImgUrl = value;
                ((GameUser) resource).mUserImgUrlReceiver = value;
            }
        });

        return rc;
    }

    /**
     * Sends a GET for one page of challenge situations, marked as needing login. pageNo and
     * pageSize go out as decimal strings next to challenger_id, so page 2 with size 20 becomes "2"
     * and "20". The result or an error reaches the caller only through cb; with a null cb the
     * outcome goes no further than the base class handling.
     */
    public static void getSituations(String challengerId, int pageNo, int pageSize, final ChallengeSituationCallback cb) {
        RequestArgs args = new RequestArgs();
        args.put("challenger_id", challengerId);
        args.put("pageNo", String.valueOf(pageNo));
        args.put("pageSize", String.valueOf(pageSize));
        NetRequest request = new NetRequest(args) {
            @Override
            public String method() {
                return "GET";
            }

            @Override
            public void onFailure(String reason) {
                // The base handling runs first and the caller is told second, so both see every
                // failure, including the one raised from onSuccess below.
                super.onFailure(reason);
                if (cb != null) cb.onFailure(reason);
            }

            @Override
            public void onSuccess(Object response) {
                if (cb != null) {
                    // The try covers the cast, getChallengeUsers and the cb.onSuccess call itself.
                    // A response of another type, or an exception thrown inside the caller's own
                    // handler, therefore becomes a failure carrying the localized
                    // unexpected-format message.
                    try {
                        ChallengeSituationResponse resp = (ChallengeSituationResponse) response;
                        List<GameUser> users = resp.getChallengeUsers();
                        cb.onSuccess(users, resp.getPageCount(), resp.getCurrentPage());
                    } catch (Exception e) {
                        // Calls this request's own onFailure, so the base handler and cb.onFailure
                        // both receive the message.
                        onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
                    }
                }
            }

            @Override
            public String path() {
                // The path is built by getRelatedPath from a relative name rather than given as a
                // literal.
                return getRelatedPath("challenger/challenge_situation");
            }

            @Override
            public boolean wantsLogin() {
                // Returning true marks this request as needing a logged-in user.
                return true;
            }
        };
        // Nothing is sent until launch; the anonymous request above only describes the call.
        request.launch();
    }

    public byte[] getBlob() {
        return mBlob;
    }

    public byte[] getBlobReceiver() {
        return mBlobReceiver;
    }

    public byte[] getBlobSender() {
        return mBlobSender;
    }

    public String getNameReceiver() {
        return mNameReceiver;
    }

    public String getNameSender() {
        return mNameSender;
    }

    public int getOrderNo() {
        return mOrderNo;
    }

    public int getResult() {
        return mResult;
    }

    public int getScore() {
        return mScore;
    }

    public int getScoreReceiver() {
        return mScoreReceiver;
    }

    public int getScoreSender() {
        return mScoreSender;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getUserIdReceiver() {
        return mUserIdReceiver;
    }

    public String getUserIdSender() {
        return mUserIdSender;
    }

    public String getUserImgUrl() {
        return mUserImgUrl;
    }

    public String getUserImgUrlReceiver() {
        return mUserImgUrlReceiver;
    }

    public String getUserImgUrlSender() {
        return mUserImgUrlSender;
    }

    /**
     * Returns mName, which both the "name" key and setUserName write.
     */
    public String getUserName() {
        return mName;
    }

    public void setBlob(byte[] mBlob) {
        this.mBlob = mBlob;
    }

    public void setBlobReceiver(byte[] mBlobReceiver) {
        this.mBlobReceiver = mBlobReceiver;
    }

    public void setBlobSender(byte[] mBlobSender) {
        this.mBlobSender = mBlobSender;
    }

    public void setNameReceiver(String mNameReceiver) {
        this.mNameReceiver = mNameReceiver;
    }

    public void setNameSender(String mNameSender) {
        this.mNameSender = mNameSender;
    }

    public void setOrderNo(int mOrderNo) {
        this.mOrderNo = mOrderNo;
    }

    public void setResult(int mResult) {
        this.mResult = mResult;
    }

    public void setScore(int mScore) {
        this.mScore = mScore;
    }

    public void setScoreReceiver(int mScoreReceiver) {
        this.mScoreReceiver = mScoreReceiver;
    }

    public void setScoreSender(int mScoreSender) {
        this.mScoreSender = mScoreSender;
    }

    public void setUserId(String mUserId) {
        this.mUserId = mUserId;
    }

    public void setUserIdReceiver(String mUserIdReceiver) {
        this.mUserIdReceiver = mUserIdReceiver;
    }

    public void setUserIdSender(String mUserIdSender) {
        this.mUserIdSender = mUserIdSender;
    }

    public void setUserImgUrl(String mUserImgUrl) {
        this.mUserImgUrl = mUserImgUrl;
    }

    public void setUserImgUrlReceiver(String mUserImgUrlReceiver) {
        this.mUserImgUrlReceiver = mUserImgUrlReceiver;
    }

    public void setUserImgUrlSender(String mUserImgUrlSender) {
        this.mUserImgUrlSender = mUserImgUrlSender;
    }

    /**
     * Sets only mName; mNameReceiver keeps its old value, unlike with the "name" attribute setter.
     */
    public void setUserName(String mName) {
        this.mName = mName;
    }

    /**
     * Callers extend this to receive the users list with pageCount and currentPageNo as read from
     * the ChallengeSituationResponse; failures arrive through the onFailure inherited from
     * BaseCallback.
     */
    public static abstract class ChallengeSituationCallback extends BaseCallback {
        public abstract void onSuccess(List<GameUser> users, int pageCount, int currentPageNo);
    }
}
