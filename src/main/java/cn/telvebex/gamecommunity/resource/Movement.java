/*
 * Models one feed entry (a "movement") and fetches pages of them from three endpoints: friends'
 * entries, entries filtered by a product id, and one user's entries. Each fetch method packs
 * paging arguments into RequestArgs and launches an anonymous NetRequest that issues a GET against
 * a relative path. That request unwraps the MovementListResponse it receives into a list plus page
 * counters for a MovementListCallback. getResourceClass supplies a factory and per-key get/set
 * accessors that bind attribute names to the private fields. Image bytes and the icon-fetch flag
 * are not among those keys and are filled only through plain setters.
 */
package cn.telvebex.gamecommunity.resource;

import android.text.TextUtils;

import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.attribute.DateAttribute;
import cn.telvebex.gamecommunity.attribute.IntegerAttribute;
import cn.telvebex.gamecommunity.attribute.StringAttribute;
import cn.telvebex.gamecommunity.callback.BaseCallback;
import cn.telvebex.gamecommunity.request.NetRequest;
import cn.telvebex.gamecommunity.request.RequestArgs;
import cn.telvebex.gamecommunity.response.MovementListResponse;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;

import java.util.Date;
import java.util.List;

public class Movement extends Resource
{

    private String mMovementId;
    /**
     * Bound to the "uid" key in getResourceClass, not to a key named after users.
     */
    private String mUserId;
    private String mName;
    private String mProfileUrl;
    /**
     * Not registered as an attribute in getResourceClass, so it is only set through setProfileBlob
     * and stays null until then.
     */
    private byte[] mProfileBlob;
    private String mMessage;
    /**
     * Bound to the "productId" key, so renaming that key breaks the link to this field.
     */
    private String mGameId;
    /**
     * Bound to "create_time" through a DateAttribute.
     */
    private Date mCreateTime;
    private int mType;
    private String mTypeImgUrl;
    /**
     * Like the profile blob, this has no attribute key and is filled only through setTypeImgBlob.
     */
    private byte[] mTypeImgBlog;
    /**
     * Starts false, has no attribute key, and changes only through setFetchingIcon.
     */
    private boolean isFetchingIcon = false;

    /**
     * Requests one page of friends' entries. pageNo and pageSize are sent as decimal strings, so
     * pageNo 3 becomes "3", and neither is range-checked. The result or error reaches the callback
     * through the NetRequest overrides below.
     */
    public static void getFriendMovement(final int pageNo, final int pageSize, final MovementListCallback callback)
    {
        RequestArgs args = new RequestArgs();
        args.put("pageNo", String.valueOf(pageNo));
        args.put("pageSize", String.valueOf(pageSize));
        new NetRequest(args)
        {

            @Override
            public String method()
            {
                return "GET";
            }

            @Override
            public String path()
            {
                // Hands the relative name "friend_movement" to getRelatedPath. The two sibling
                // fetches differ from this one only in this name and in their query arguments.
                return getRelatedPath("friend_movement");
            }

            @Override
            public void onFailure(String errMsg)
            {
                // When a callback exists, the error goes only to it; when there is none, handling
                // falls back to NetRequest's default onFailure.
                if (callback != null)
                    callback.onFailure(errMsg);
                else
                    super.onFailure(errMsg);
            }

            @Override
            public void onSuccess(Object result)
            {
                // With a null callback the result is dropped without being inspected.
                if (callback != null)
                {
                    try
                    {
                        // The cast and the unpacking share one try block, so a failure is reported
                        // for several causes: a result of another type, an exception from
                        // getMovementList or the page getters, or an exception thrown by the
                        // callback's own onSuccess.
                        MovementListResponse response = (MovementListResponse) result;
                        List<Movement> movements = response.getMovementList();
                        callback.onSuccess(movements, response.getPageCount(), response.getCurrentPage());
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        // Calls this request's own onFailure with a localized unexpected-format
                        // message, so it follows the same callback-or-default routing as network
                        // errors. A callback whose onSuccess threw can therefore also receive
                        // onFailure.
                        onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
                    }
                }
            }

            @Override
            public boolean wantsLogin()
            {
                // Returns true, declaring that this request wants a logged-in user; the effect of
                // that flag is decided in NetRequest.
                return true;
            }

        }.launch();
    }

    /**
     * 获取动态列表（特定游戏）
     * @param userId 游戏Id，不传则查询所有游戏发来的动态
     * @param pageNo
     * @param pageSize
     * @param callback
     */
    public static void getGamerMovement(final String userId, final int pageNo, final int pageSize, final MovementListCallback callback)
    {
        // userId is sent as product_id only when TextUtils.isEmpty is false, so null and "" both
        // omit the key. For example, userId "" with pageNo 1 and pageSize 20 sends only pageNo "1"
        // and pageSize "20".
        RequestArgs args = new RequestArgs();
        if (!TextUtils.isEmpty(userId))
            args.put("product_id", userId);
        args.put("pageNo", String.valueOf(pageNo));
        args.put("pageSize", String.valueOf(pageSize));
        new NetRequest(args)
        {

            @Override
            public String method()
            {
                return "GET";
            }

            @Override
            public String path()
            {
                // Uses the "game_movement" relative path; success and failure handling match
                // getFriendMovement step for step.
                return getRelatedPath("game_movement");
            }

            @Override
            public void onFailure(String errMsg)
            {
                if (callback != null)
                    callback.onFailure(errMsg);
                else
                    super.onFailure(errMsg);
            }

            @Override
            public void onSuccess(Object result)
            {
                if (callback != null)
                {
                    try
                    {
                        MovementListResponse response = (MovementListResponse) result;
                        List<Movement> movements = response.getMovementList();
                        callback.onSuccess(movements, response.getPageCount(), response.getCurrentPage());
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
                    }
                }
            }

            @Override
            public boolean wantsLogin()
            {
                return true;
            }

        }.launch();
    }

    /**
     * 获取某个用户的动态列表
     * @param userId 用户Id
     * @param pageNo
     * @param pageSize
     * @param callback
     */
    public static void getUserMovement(final String userId, final int pageNo, final int pageSize, final MovementListCallback callback)
    {
        RequestArgs args = new RequestArgs();
        // uid is added with no emptiness check, unlike product_id in getGamerMovement, so the
        // caller must supply the id.
        args.put("uid", userId);
        args.put("pageNo", String.valueOf(pageNo));
        args.put("pageSize", String.valueOf(pageSize));
        new NetRequest(args)
        {

            @Override
            public String method()
            {
                return "GET";
            }

            @Override
            public String path()
            {
                // Uses the "user_movement" relative path.
                return getRelatedPath("user_movement");
            }

            @Override
            public void onFailure(String errMsg)
            {
                if (callback != null)
                    callback.onFailure(errMsg);
                else
                    super.onFailure(errMsg);
            }

            @Override
            public void onSuccess(Object result)
            {
                if (callback != null)
                {
                    try
                    {
                        MovementListResponse response = (MovementListResponse) result;
                        List<Movement> movements = response.getMovementList();
                        callback.onSuccess(movements, response.getPageCount(), response.getCurrentPage());
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
                    }
                }
            }

            @Override
            public boolean wantsLogin()
            {
                return true;
            }

        }.launch();
    }

    /**
     * Builds a new ResourceClass named "movement" on every call. Its factory yields an empty
     * Movement. Each attributes entry pairs a key with a getter and setter that cast the Resource
     * to Movement, so these accessors must only receive Movement instances or the cast throws
     * ClassCastException.
     */
    public static ResourceClass getResourceClass()
    {
        ResourceClass rc = new ResourceClass(Movement.class, "movement")
        {

            @Override
            public Resource factory()
            {
                return new Movement();
            }

        };
        // These key strings link payload names to fields. "uid" maps to mUserId, "productId" to
        // mGameId, "create_time" to mCreateTime and "profilePictureUrl" to mProfileUrl.
        rc.getAttributes().put("movementId", new StringAttribute()
        {

            @Override
            public String get(Resource instance)
            {
                Movement movement = (Movement) instance;
                return movement.mMovementId;
            }

            @Override
            public void set(Resource instance, String value)
            {
                Movement movement = (Movement) instance;
                movement.mMovementId = value;
            }
        });
        rc.getAttributes().put("uid", new StringAttribute()
        {

            @Override
            public String get(Resource instance)
            {
                Movement movement = (Movement) instance;
                return movement.mUserId;
            }

            @Override
            public void set(Resource instance, String value)
            {
                Movement movement = (Movement) instance;
                movement.mUserId = value;
            }
        });
        rc.getAttributes().put("name", new StringAttribute()
        {

            @Override
            public String get(Resource instance)
            {
                Movement movement = (Movement) instance;
                return movement.mName;
            }

            @Override
            public void set(Resource instance, String value)
            {
                Movement movement = (Movement) instance;
                movement.mName = value;
            }
        });
        rc.getAttributes().put("profilePictureUrl", new StringAttribute()
        {

            @Override
            public String get(Resource instance)
            {
                Movement movement = (Movement) instance;
                return movement.mProfileUrl;
            }

            @Override
            public void set(Resource instance, String value)
            {
                Movement movement = (Movement) instance;
                movement.mProfileUrl = value;
            }
        });
        rc.getAttributes().put("message", new StringAttribute()
        {

            @Override
            public String get(Resource instance)
            {
                Movement movement = (Movement) instance;
                return movement.mMessage;
            }

            @Override
            public void set(Resource instance, String value)
            {
                Movement movement = (Movement) instance;
                movement.mMessage = value;
            }
        });
        rc.getAttributes().put("productId", new StringAttribute()
        {

            @Override
            public String get(Resource instance)
            {
                Movement movement = (Movement) instance;
                return movement.mGameId;
            }

            @Override
            public void set(Resource instance, String value)
            {
                Movement movement = (Movement) instance;
                movement.mGameId = value;
            }
        });
        // DateAttribute exchanges Date objects with the field rather than strings.
        rc.getAttributes().put("create_time", new DateAttribute()
        {

            @Override
            public Date get(Resource instance)
            {
                Movement movement = (Movement) instance;
                return movement.mCreateTime;
            }

            @Override
            public void set(Resource instance, Date value)
            {
                Movement movement = (Movement) instance;
                movement.mCreateTime = value;
            }
        });
        // IntegerAttribute exchanges a primitive int; if set is never called for this key, mType
        // keeps its default 0.
        rc.getAttributes().put("type", new IntegerAttribute()
        {

            @Override
            public int get(Resource instance)
            {
                Movement movement = (Movement) instance;
                return movement.mType;
            }

            @Override
            public void set(Resource instance, int value)
            {
                Movement movement = (Movement) instance;
                movement.mType = value;
            }
        });
        rc.getAttributes().put("typeImgUrl", new StringAttribute()
        {

            @Override
            public String get(Resource instance)
            {
                Movement movement = (Movement) instance;
                return movement.mTypeImgUrl;
            }

            @Override
            public void set(Resource instance, String value)
            {
                Movement movement = (Movement) instance;
                movement.mTypeImgUrl = value;
            }
        });
        return rc;
    }

    public Date getCreateTime()
    {
        return mCreateTime;
    }

    public String getGameId()
    {
        return mGameId;
    }

    public String getMessage()
    {
        return mMessage;
    }

    public String getMovementId()
    {
        return mMovementId;
    }

    public String getName()
    {
        return mName;
    }

    /**
     * Returns the stored array itself, not a copy, so changes made by the caller show up in this
     * Movement.
     */
    public byte[] getProfileBlob()
    {
        return mProfileBlob;
    }

    public String getProfilePictureUrl()
    {
        return mProfileUrl;
    }

    public int getType()
    {
        return mType;
    }

    public byte[] getTypeImgBlob()
    {
        return mTypeImgBlog;
    }

    public String getTypeImgUrl()
    {
        return mTypeImgUrl;
    }

    public String getUserId()
    {
        return mUserId;
    }

    public boolean isFetchingIcon()
    {
        return isFetchingIcon;
    }

    public void setCreateTime(Date CreateTime)
    {
        mCreateTime = CreateTime;
    }

    /**
     * Lets a caller mark that an icon download for this entry is under way; within this class only
     * isFetchingIcon reads the flag.
     */
    public void setFetchingIcon(boolean isFetchingIcon)
    {
        this.isFetchingIcon = isFetchingIcon;
    }

    public void setGameId(String gameId)
    {
        mGameId = gameId;
    }

    public void setMessage(String message)
    {
        mMessage = message;
    }

    public void setMovementId(String movementId)
    {
        mMovementId = movementId;
    }

    public void setName(String name)
    {
        mName = name;
    }

    public void setProfileBlob(byte[] profileBlob)
    {
        mProfileBlob = profileBlob;
    }

    public void setProfilePictureUrl(String profilePictureUrl)
    {
        mProfileUrl = profilePictureUrl;
    }

    public void setType(int type)
    {
        mType = type;
    }

    public void setTypeImgBlob(byte[] typeImgBlob)
    {
        mTypeImgBlog = typeImgBlob;
    }

    public void setTypeImgUrl(String typeImgUrl)
    {
        mTypeImgUrl = typeImgUrl;
    }

    public void setUserId(String userId)
    {
        mUserId = userId;
    }

    /**
     * Receives a page of entries together with the page count and current page read from
     * MovementListResponse. The requests above also call the onFailure that subclasses inherit
     * through BaseCallback.
     */
    public abstract static class MovementListCallback extends BaseCallback
    {

        /**
         * Arguments arrive in the order list, pageCount, currentPage, matching the response
         * getters used in the fetch methods.
         */
        public abstract void onSuccess(List<Movement> mMovements, int pageCount, int currentPage);

    }

}
