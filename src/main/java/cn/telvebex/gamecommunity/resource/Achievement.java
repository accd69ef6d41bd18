/*
 * Models one achievement and the server calls around it. getResourceClass pairs wire attribute
 * names with this class's private fields, so the shared resource machinery can create empty
 * instances and fill them. The instance method load fetches a single achievement and copies the
 * result into this object. The static methods each build a NetRequest, sometimes with RequestArgs,
 * and pass the parsed response to a typed callback; a response of the wrong type is reported
 * through onFailure. The two icon helpers download an icon, round its corners, keep its bytes on
 * the achievement and store them through DBHelper.
 */
package cn.telvebex.gamecommunity.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.telvebex.gamecommunity.adapter.BaseListAdapter;
import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.attribute.BooleanAttribute;
import cn.telvebex.gamecommunity.attribute.IntegerAttribute;
import cn.telvebex.gamecommunity.attribute.StringAttribute;
import cn.telvebex.gamecommunity.callback.BaseCallback;
import cn.telvebex.gamecommunity.callback.IHttpRsp;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.request.NetRequest;
import cn.telvebex.gamecommunity.request.RequestArgs;
import cn.telvebex.gamecommunity.response.AchievementLeaderboardResponse;
import cn.telvebex.gamecommunity.response.AchievementListResponse;
import cn.telvebex.gamecommunity.response.AchievementPlayerResponse;
import cn.telvebex.gamecommunity.response.MedalPlayerResponse;
import cn.telvebex.gamecommunity.response.Response;
import cn.telvebex.gamecommunity.utility.Const;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.List;

public class Achievement extends Resource {

    /**
     * Receives the achievement lists from getUserAchievements and getUserMedals; failures come
     * through the onFailure inherited from BaseCallback.
     */
    public static abstract class ListCallback extends BaseCallback {
        public abstract void onSuccess(List<Achievement> achievements);
    }

    /**
     * Used by load; onSuccess has no arguments because the fetched data has already been copied
     * into the calling instance.
     */
    public static abstract class LoadCallback extends BaseCallback {
        public abstract void onSuccess();
    }

    /**
     * Used by unlock; the argument is the message of the server's Response.
     */
    public static abstract class UnlockCallback extends BaseCallback {
        public abstract void onSuccess(String message);
    }

    /**
     * Shared by getMedalPlayers, getPlayersLeaderboard and getAchievementPlayers; the page count
     * and current page are passed on as the response reports them.
     */
    public static abstract class GetPlayersCallback extends BaseCallback {
        public abstract void onSuccess(List<User> users, int pageCount, int currentPage);
    }

    private String mAchievementId;
    private String mTitle;
    private String mDescription;
    /**
     * Read and written under the attribute key "feint", not "gamerScore".
     */
    private int mGamerScore;
    private String mIconUrl;
    /**
     * Rounded icon bytes set by the icon helpers; it has no attribute entry, so parsed responses
     * never fill it.
     */
    private byte[] mIconBlob;
    private int mFriendNum;
    private boolean isSecret;
    private boolean isUnlocked;
    private String unlockDate;
    /**
     * Has no attribute entry, so only setType changes it.
     */
    private int mType;
    /**
     * Mapped to the attribute key "userNum".
     */
    private int mPlayerNum;

    @Override
    public String toString() {
        // Leaves out friendNum, playerNum, type and the icon bytes.
        return "Achievement [achievementId=" + mAchievementId + ", title=" + mTitle
                        + ", description=" + mDescription + ", gamerScore=" + mGamerScore + ", iconUrl="
                        + mIconUrl + ", isSecret=" + isSecret + ", isUnlocked=" + isUnlocked
                        + ", unlockDate=" + unlockDate + "]";
    }

    /**
     * Used by the factory in getResourceClass to create empty instances that the attribute setters
     * then fill.
     */
    public Achievement() {
    }

    public Achievement(String achievementId) {
        this.mAchievementId = achievementId;
    }

    public Achievement(String achievementId, String iconUrl) {
        this.mAchievementId = achievementId;
        this.mIconUrl = iconUrl;
    }

    /**
     * Downloads the icon from the achievement's URL, rounds it, stores the bytes on the
     * achievement and then in the database, and finally asks the adapter to redraw.
     * isNewAchievement picks insertAchievement for a record not yet cached and updateAchievement
     * otherwise. Nothing is reported back if the download fails.
     */
    public static void getAchievemetnIcon(final Context context, final BaseListAdapter adapter,
            final Achievement achievement, final boolean isNewAchievement) {
        Util.getBitmap(achievement.getIconUrl(), new IHttpRsp() {

            public void onSuccess(Object result) {
                Bitmap bitmap = (Bitmap) result;
                bitmap = Util.getRoundedCornerBitmap(context, bitmap);
                byte[] iconBlob = Util.getBytesFromBitmapRes(bitmap);
                achievement.setIconBlob(iconBlob);
                if (isNewAchievement) DBHelper.getHelper(context).insertAchievement(achievement);
                else DBHelper.getHelper(context).updateAchievement(achievement);
                // Only the byte copy is kept and the bitmap is not given to the adapter, so its
                // pixel memory can be freed before the redraw.
                if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
                adapter.refreshIcons(achievement);
                adapter.notifyDataSetChanged();
            }

            // A failed download is ignored: no database write and no adapter refresh.
            public void onFailure(String failMsg) {}
        });
    }

    /**
     * Looks for the icon in three places in order: bytes already on the achievement, bytes cached
     * in the database for the same id, and finally a download. The first two show the icon at
     * once; the third shows a placeholder until the download arrives.
     */
    public static void getAchievementIcon(final Context context, final Achievement achievement,
            final ImageView achievementIcon) {
        // A null achievement leaves the view as it is; the ImageView itself is not checked.
        if (achievement == null) return;
        if (achievement.getIconBlob() != null) achievementIcon.setImageBitmap(Util
                        .getBitmapFromBytes(achievement.getIconBlob()));
        else {
            final Achievement cachedAchievement = DBHelper.getHelper(context).getAchievementById(
                    achievement.getAchievementId());
            if (cachedAchievement != null && cachedAchievement.getIconBlob() != null) achievementIcon.setImageBitmap(Util
                            .getBitmapFromBytes(cachedAchievement.getIconBlob()));
            else {
                // The placeholder is set as the background, so the downloaded image is later drawn
                // over it as the image, and the background stays.
                achievementIcon.setBackgroundResource(Const.IMG_MEDAL);
                Util.getBitmap(achievement.getIconUrl(), new IHttpRsp() {

                    public void onSuccess(Object result) {
                        Bitmap bitmap = (Bitmap) result;
                        bitmap = Util.getRoundedCornerBitmap(context, bitmap);
                        byte[] iconBlob = Util.getBytesFromBitmapRes(bitmap);
                        achievement.setIconBlob(iconBlob);
                        // Uses update rather than insert here, unlike getAchievemetnIcon, which
                        // can insert.
                        DBHelper.getHelper(context).updateAchievement(achievement);
                        // Not recycled here, because the ImageView keeps displaying this bitmap.
                        achievementIcon.setImageBitmap(bitmap);
                    }

                    // On failure the placeholder stays and nothing is cached.
                    public void onFailure(String failMsg) {}
                });
            }
        }
    }

    /**
     * Fetches this achievement by id under the current app's path, for example app "A1" and id "7"
     * gives "/xp/games/A1/achievements/7". On success the parsed Achievement's fields are copied
     * into this instance through shallowCopy from Resource.
     */
    public void load(final LoadCallback cb) {
        // Without an id no request is sent; the callback, if any, gets a localized error. With a
        // null callback the call does nothing.
        if (this.mAchievementId == null) {
            if (cb != null)
                cb.onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_achievement_load_null")));
            return;
        }
        final String path = "/xp/games/" + GameCommunityMain.getInstance().getAppID()
                        + "/achievements/" + this.mAchievementId;
        NetRequest request = new NetRequest() {

            @Override
            public String method() {
                return "GET";
            }

            @Override
            public String path() {
                return path;
            }

            @Override
            public void onFailure(String failMsg) {
                // With no callback, failure handling falls back to NetRequest's own onFailure.
                if (cb != null) cb.onFailure(failMsg);
                else super.onFailure(failMsg);
            }

            @Override
            public void onSuccess(Object result) {
                // Assumes the response was parsed as an Achievement, and copies its fields into
                // the instance that started the load.
                Achievement.this.shallowCopy((Achievement) result);
                if (cb != null) cb.onSuccess();
            }
        };
        request.launch();
    }

    /**
     * Builds the descriptor registered under the name "achievement". Each put links a wire key to
     * a getter and setter on one private field, so a value arriving as "feint": 30 ends up in
     * mGamerScore as 30. The icon bytes and mType are not registered.
     */
    public static ResourceClass getResourceClass() {
        ResourceClass resourceClass = new ResourceClass(Achievement.class, "achievement") {

            @Override
            public Resource factory() {
                return new Achievement();
            }
        };
        resourceClass.getAttributes().put("achievementId", new StringAttribute() {

            @Override
            public String get(Resource resource) {
                return ((Achievement) resource).mAchievementId;
            }

            @Override
            public void set(Resource resource, String value) {
                ((Achievement) resource).mAchievementId = value;
            }
        });
        resourceClass.getAttributes().put("title", new StringAttribute() {

            @Override
            public String get(Resource resource) {
                return ((Achievement) resource).mTitle;
            }

            @Override
            public void set(Resource resource, String value) {
                ((Achievement) resource).mTitle = value;
            }
        });
        resourceClass.getAttributes().put("description", new StringAttribute() {

            @Override
            public String get(Resource resource) {
                return ((Achievement) resource).mDescription;
            }

            @Override
            public void set(Resource resource, String value) {
                ((Achievement) resource).mDescription = value;
            }
        });
        // The wire key "feint" carries the gamer score.
        resourceClass.getAttributes().put("feint", new IntegerAttribute() {

            @Override
            public int get(Resource resource) {
                return ((Achievement) resource).mGamerScore;
            }

            @Override
            public void set(Resource resource, int value) {
                ((Achievement) resource).mGamerScore = value;
            }
        });
        // Count of friends, read and written as "friendNum".
        resourceClass.getAttributes().put("friendNum", new IntegerAttribute() {

            @Override
            public int get(Resource resource) {
                return ((Achievement) resource).mFriendNum;
            }

            @Override
            public void set(Resource resource, int value) {
                ((Achievement) resource).mFriendNum = value;
            }
        });
        // The wire key "userNum" fills mPlayerNum.
        resourceClass.getAttributes().put("userNum", new IntegerAttribute() {

            @Override
            public int get(Resource resource) {
                return ((Achievement) resource).mPlayerNum;
            }

            @Override
            public void set(Resource resource, int value) {
                ((Achievement) resource).mPlayerNum = value;
            }
        });
        resourceClass.getAttributes().put("iconUrl", new StringAttribute() {

            @Override
            public String get(Resource resource) {
                return ((Achievement) resource).mIconUrl;
            }

            @Override
            public void set(Resource resource, String value) {
                ((Achievement) resource).mIconUrl = value;
            }
        });
        resourceClass.getAttributes().put("isSecret", new BooleanAttribute() {

            @Override
            public boolean get(Resource resource) {
                return ((Achievement) resource).isSecret;
            }

            @Override
            public void set(Resource resource, boolean value) {
                ((Achievement) resource).isSecret = value;
            }
        });
        resourceClass.getAttributes().put("isUnlocked", new BooleanAttribute() {

            @Override
            public boolean get(Resource resource) {
                return ((Achievement) resource).isUnlocked;
            }

            @Override
            public void set(Resource resource, boolean value) {
                ((Achievement) resource).isUnlocked = value;
            }
        });
        resourceClass.getAttributes().put("unlockDate", new StringAttribute() {

            @Override
            public String get(Resource resource) {
                return ((Achievement) resource).unlockDate;
            }

            @Override
            public void set(Resource resource, String value) {
                ((Achievement) resource).unlockDate = value;
            }
        });
        return resourceClass;
    }

    /**
     * Shortcut with no product id: when friendId is non-empty, "product_id" is put with a null
     * value.
     */
    public static void getUserAchievements(String friendId, final ListCallback callback) {
        getUserAchievements(null, friendId, callback);
    }

    /**
     * Arguments are added only when targetUserId is non-empty. With an empty or null id the
     * request carries no arguments at all, so productID is ignored as well. The path comes from
     * getRelatedPath in NetRequest.
     */
    public static void getUserAchievements(String productID, String targetUserId, final ListCallback cb) {
        RequestArgs args = new RequestArgs();
        if (!TextUtils.isEmpty(targetUserId)) {
            args.put("friendId", targetUserId);
            args.put("product_id", productID);
        }
        NetRequest request = new NetRequest(args) {

            @Override
            public String method() {
                return "GET";
            }

            @Override
            public String path() {
                return getRelatedPath("achievements");
            }

            @Override
            public void onFailure(String failMsg) {
                if (cb != null) cb.onFailure(failMsg);
                else super.onFailure(failMsg);
            }

            @Override
            public void onSuccess(Object result) {
                // With a null callback, a successful result is dropped.
                if (cb != null) {
                    try {
                        AchievementListResponse response = (AchievementListResponse) result;
                        cb.onSuccess(response.getAchievementList());
                    } catch (Exception e) {
                        e.printStackTrace();
                        onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
                    }
                }
            }

            // Marks the request as wanting a logged-in user; NetRequest decides what that means.
            @Override
            public boolean wantsLogin() {
                return true;
            }
        };
        request.launch();
    }

    /**
     * Asks the server to unlock one achievement; the id goes into both the path and the
     * "achievementId" argument. On failure, when pending data is being saved and a user is signed
     * in, the unlock is first stored as PendingData in the database, and then the failure is
     * reported.
     */
    public static void unlock(final String achievementId, final UnlockCallback cb) {
        RequestArgs args = new RequestArgs();
        args.put("achievementId", achievementId);
        NetRequest request = new NetRequest(args) {

            @Override
            public String method() {
                return "GET";
            }

            @Override
            public String path() {
                return getRelatedPath("achievements/" + achievementId + "/unlock");
            }

            @Override
            public void onFailure(String failMsg) {
                // This handler is also reached from the catch in onSuccess, so an unexpected
                // response format also queues pending data.
                if (GameCommunityMain.getInstance().isNeedSavePendingData()
                                && GameCommunityMain.getInstance().getCurrentUser() != null) {
                    PendingData pendingData = new PendingData();
                    pendingData.setGameId(GameCommunityMain.getInstance().getAppID());
                    pendingData.setUserId(GameCommunityMain.getInstance().getCurrentUser().getUserId());
                    pendingData.setAchievementId(achievementId);
                    // The value stored is the achievement id itself, the same as the id field.
                    pendingData.setValue(achievementId);
                    DBHelper.getHelper(GameCommunityMain.getInstance().getContext()).savePendingAchievementData(
                            pendingData);
                }
                if (cb != null) cb.onFailure(failMsg);
                else super.onFailure(failMsg);
            }

            @Override
            public void onSuccess(Object result) {
                if (cb != null) {
                    try {
                        Response response = (Response) result;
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
        };
        request.launch();
    }

    /**
     * Fetches one page of users for an achievement from "complete_sysAchievement_user". The page
     * number and page size are sent as decimal strings, for example page 2 of size 20 gives "2"
     * and "20". The response must be a MedalPlayerResponse.
     */
    public static void getMedalPlayers(String achievementID, int pageNo, int pageSize, final GetPlayersCallback cb) {
        RequestArgs args = new RequestArgs();
        args.put("achievement_id", achievementID);
        args.put("pageNo", String.valueOf(pageNo));
        args.put("pageSize", String.valueOf(pageSize));
        NetRequest request = new NetRequest(args) {

            @Override
            public String method() {
                return "GET";
            }

            @Override
            public String path() {
                return getRelatedPath("achievement/complete_sysAchievement_user");
            }

            @Override
            public void onFailure(String failMsg) {
                if (cb != null) cb.onFailure(failMsg);
                else super.onFailure(failMsg);
            }

            @Override
            public void onSuccess(Object result) {
                if (cb != null) {
                    try {
                        MedalPlayerResponse response = (MedalPlayerResponse) result;
                        List<User> users = response.getUserList();
                        cb.onSuccess(users, response.getPageCount(), response.getCurrentPage());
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
        };
        request.launch();
    }

    /**
     * Fetches a user's medal achievements from "user_sysAchievement". The "uid" argument is sent
     * only when it is non-empty; otherwise the request has no arguments. The reply uses the same
     * list response type as getUserAchievements.
     */
    public static void getUserMedals(String uid, final ListCallback callback) {
        RequestArgs args = new RequestArgs();
        if (!TextUtils.isEmpty(uid)) {
            args.put("uid", uid);
        }
        NetRequest request = new NetRequest(args) {

            @Override
            public String method() {
                return "GET";
            }

            @Override
            public String path() {
                return getRelatedPath("achievement/user_sysAchievement");
            }

            @Override
            public void onFailure(String failMsg) {
                if (callback != null) callback.onFailure(failMsg);
                else super.onFailure(failMsg);
            }

            @Override
            public void onSuccess(Object result) {
                if (callback != null) {
                    try {
                        AchievementListResponse response = (AchievementListResponse) result;
                        callback.onSuccess(response.getAchievementList());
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
        };
        request.launch();
    }

    /**
     * Fetches a page of the achievement leaderboard. "product_id" is added only when it is
     * non-empty. "friend_flag" is always put: "1" when isFollow is true, otherwise null. The
     * paging arguments are sent as strings, as in getMedalPlayers.
     */
    public static void getPlayersLeaderboard(String productID, boolean isFollow, int pageNo, int pageSize, final GetPlayersCallback cb) {
        RequestArgs args = new RequestArgs();
        if (!TextUtils.isEmpty(productID)) {
            args.put("product_id", productID);
        }
        args.put("friend_flag", isFollow ? "1" : null);
        args.put("pageNo", String.valueOf(pageNo));
        args.put("pageSize", String.valueOf(pageSize));
        NetRequest request = new NetRequest(args) {

            @Override
            public String method() {
                return "GET";
            }

            @Override
            public String path() {
                return getRelatedPath("achievement/achievement_leaderboard");
            }

            @Override
            public void onFailure(String failMsg) {
                if (cb != null) cb.onFailure(failMsg);
                else super.onFailure(failMsg);
            }

            @Override
            public void onSuccess(Object result) {
                if (cb != null) {
                    try {
                        AchievementLeaderboardResponse response = (AchievementLeaderboardResponse) result;
                        List<User> users = response.getUserList();
                        cb.onSuccess(users, response.getPageCount(), response.getCurrentPage());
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
        };
        request.launch();
    }

    /**
     * Same arguments as getMedalPlayers, but it calls "complete_achievement_user" and expects an
     * AchievementPlayerResponse.
     */
    public static void getAchievementPlayers(String achievementID, int pageNo, int pageSize, final GetPlayersCallback cb) {
        RequestArgs args = new RequestArgs();
        args.put("achievement_id", achievementID);
        args.put("pageNo", String.valueOf(pageNo));
        args.put("pageSize", String.valueOf(pageSize));
        NetRequest request = new NetRequest(args) {

            @Override
            public String method() {
                return "GET";
            }

            @Override
            public String path() {
                return getRelatedPath("achievement/complete_achievement_user");
            }

            @Override
            public void onFailure(String failMsg) {
                if (cb != null) cb.onFailure(failMsg);
                else super.onFailure(failMsg);
            }

            @Override
            public void onSuccess(Object result) {
                if (cb != null) {
                    try {
                        AchievementPlayerResponse response = (AchievementPlayerResponse) result;
                        List<User> users = response.getUserList();
                        cb.onSuccess(users, response.getPageCount(), response.getCurrentPage());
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
        };
        request.launch();
    }

    public String getAchievementId() {
        return mAchievementId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public int getGamerScore() {
        return mGamerScore;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    /**
     * Returns the stored array itself, so changes made by the caller show on this achievement.
     */
    public byte[] getIconBlob() {
        return mIconBlob;
    }

    public int getFriendNum() {
        return mFriendNum;
    }

    public boolean isSecret() {
        return isSecret;
    }

    public boolean isUnlocked() {
        return isUnlocked;
    }

    public String getUnlockDate() {
        return unlockDate;
    }

    public int getType() {
        return mType;
    }

    public int getPlayerNum() {
        return mPlayerNum;
    }

    public void setAchievementId(String achievementId) {
        mAchievementId = achievementId;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setGamerScore(int gamerScore) {
        mGamerScore = gamerScore;
    }

    public void setIconUrl(String iconUrl) {
        mIconUrl = iconUrl;
    }

    /**
     * Keeps the given array reference without copying it.
     */
    public void setIconBlob(byte[] iconBlob) {
        mIconBlob = iconBlob;
    }

    public void setFriendNum(int friendNum) {
        mFriendNum = friendNum;
    }

    public void setSecret(boolean isSecret) {
        this.isSecret = isSecret;
    }

    public void setUnlocked(boolean isUnlocked) {
        this.isUnlocked = isUnlocked;
    }

    public void setUnlockDate(String unlockDate) {
        this.unlockDate = unlockDate;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public void setPlayerNum(int playerNum) {
        this.mPlayerNum = playerNum;
    }
}
