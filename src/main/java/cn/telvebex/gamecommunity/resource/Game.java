/*
 * Game is a Resource that holds one game's catalogue data and per-user figures, such as score,
 * rank and share counts. getResourceClass registers getter/setter attributes keyed by response
 * field names, so a parser can create a Game through factory() and fill its private fields by key.
 * The static request methods each build an anonymous NetRequest with its own arguments, HTTP
 * method and path, launch it, then cast the parsed object to a response type and hand a Game or a
 * list to a typed callback. The getGameIcon overloads download an icon, round its corners, store
 * the bytes in the game, save the game through DBHelper and refresh the UI.
 */
package cn.telvebex.gamecommunity.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.telvebex.gamecommunity.adapter.BaseListAdapter;
import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.attribute.IntegerAttribute;
import cn.telvebex.gamecommunity.attribute.StringAttribute;
import cn.telvebex.gamecommunity.callback.BaseCallback;
import cn.telvebex.gamecommunity.callback.IHttpRsp;
import cn.telvebex.gamecommunity.callback.SimpleCallback;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.request.NetRequest;
import cn.telvebex.gamecommunity.request.RequestArgs;
import cn.telvebex.gamecommunity.response.ContentNestedResponse;
import cn.telvebex.gamecommunity.response.GameOfFriendSharedResponse;
import cn.telvebex.gamecommunity.response.GameResponse;
import cn.telvebex.gamecommunity.response.GameStoreResponse;
import cn.telvebex.gamecommunity.response.Response;
import cn.telvebex.gamecommunity.utility.Const;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.List;

public class Game extends Resource
{
    
    private String mGameId;
    /**
     * Set by both the "productName" and the "gameName" attribute, so when both keys are applied
     * the later one wins.
     */
    private String mGameName;
    private String mBillingType;
    private String mBillingVal;
    private String mGameTypeName;
    /**
     * Set by both the "serviceId" and the "operatorCode" attribute; whichever key is applied last
     * overwrites the other.
     */
    private String mCPServiceId;
    private String mCPName;
    private String mDescription;
    private String mImgUrl;
    private String mBroadImgUrl;
    private String mWapDetailUrl;
    private int mFeints;
    private int mAchievementNum;
    private int mHighestScore;
    private int mRank;
    private int mShareNum;
    private int mUserNum;
    private String mLastOnlineDate;
    private String mShareDate;
    private String mShareReason;
    /**
     * Encoded bytes of the rounded-corner icon, null until a download succeeds or a caller sets
     * it. getGameIcon(Context, Game, ImageView) treats a non-null value as a cache hit and skips
     * the network.
     */
    private byte[] mIconBlob;
    private int mFriendNum;
    /**
     * Has no attribute in getResourceClass, so response parsing never fills it; only setCacheType
     * changes it from its default of 0.
     */
    private int mCacheType;
    
    /**
     * Used by the ResourceClass factory, which creates an empty Game before the attributes fill
     * its fields.
     */
    public Game()
    {
        
    }
    
    /**
     * Builds a partial game with only an id and an image URL, which is enough for the icon methods
     * because they download by URL alone.
     */
    public Game(String gameId, String gameImgUrl)
    {
        super();
        this.mGameId = gameId;
        this.mImgUrl = gameImgUrl;
    }
    
    /**
     * 获取最新游戏Icon
     * 
     * @param context
     * @param adapter
     * @param game
     * @param isNew
     *            游戏是否为新游戏，新游戏执行插入，否则执行更新
     */
    public static void getGameIcon(final Context context, final BaseListAdapter adapter, final Game game,
            final boolean isNew)
    {
        // The download is asynchronous. The failure branch does nothing, so on error no row is
        // written and the adapter keeps whatever icon it already shows.
        Util.getBitmap(game.getGameImgUrl(), new IHttpRsp()
        {
            
            @Override
            public void onSuccess(Object obj)
            {
                // The rounded version is what gets stored, so later reads of the blob give the
                // finished image with no further processing.
                Bitmap gameItemBitmap = Util.getRoundedCornerBitmap(context, (Bitmap)obj);// 对图片进行圆角处理
                game.setGameIconBlob(Util.getBytesFromBitmapRes(gameItemBitmap));// 保存到数据库
                // The caller decides between insert and update; nothing here checks whether the
                // game already exists in the database.
                if (isNew)
                {
                    DBHelper.getHelper(context).insertGame(game);
                }
                else
                {
                    DBHelper.getHelper(context).updateGame(game);
                }
                // The bitmap is freed as soon as its bytes are in the blob and the database. This
                // overload never displays it, so the adapter only gets the game, whose blob now
                // holds the icon.
                if (gameItemBitmap != null && !gameItemBitmap.isRecycled())
                {
                    gameItemBitmap.recycle();
                }
                
                // refreshIcons receives the updated game before notifyDataSetChanged asks the list
                // to redraw, so the redraw can use the new icon.
                adapter.refreshIcons(game);
                adapter.notifyDataSetChanged();
            }
            
            @Override
            public void onFailure(String errMsg)
            {
                
            }
        });
    }
    
    /**
     * 获取游戏Icon并显示到指定的ImageView
     * 
     * @param context
     * @param game
     * @param icon
     */
    public static void getGameIcon(final Context context, final Game game, final ImageView icon)
    {
        // A null game returns at once and leaves the ImageView untouched.
        if (game == null)
        {
            return;
        }
        else
        {
            // A stored blob is decoded into a new Bitmap on every call. No request is made and the
            // database is not written.
            if (game.getGameIconBlob() != null)
            {
                Bitmap icon_bmp = Util.getBitmapFromBytes(game.getGameIconBlob());
                icon.setImageBitmap(icon_bmp);
            }
            else
            {
                // The placeholder goes on the view's background, and the downloaded bitmap is
                // later set as the image on top of it. The background is not cleared afterwards.
                icon.setBackgroundResource(Const.IMG_GAME);
                Util.getBitmap(game.getGameImgUrl(), new IHttpRsp()
                {
                    
                    @Override
                    public void onSuccess(Object obj)
                    {
                        Bitmap icon_bmp = Util.getRoundedCornerBitmap(context, (Bitmap)obj);// 对图片进行圆角处理
                        game.setGameIconBlob(Util.getBytesFromBitmapRes(icon_bmp));// 保存到数据库
                        // This path calls updateGame only. Unlike the adapter overload, it never
                        // inserts the game.
                        DBHelper.getHelper(context).updateGame(game);
                        // The rounded bitmap is not recycled here, because the ImageView keeps
                        // displaying it.
                        icon.setImageBitmap(icon_bmp);
                    }
                    
                    @Override
                    public void onFailure(String errMsg)
                    {
                        
                    }
                });
            }
        }
    }
    
    /**
     * 根据游戏id,获取游戏详细信息接口
     * <p>
     * 必须登录
     * </p>
     * 
     * @param gameId
     * @param cb
     */
    public static void getGameInfo(String gameId, final LoadCallback cb)
    {
        RequestArgs args = new RequestArgs();
        // An empty or null id leaves out product_id altogether instead of sending a blank value.
        if (!TextUtils.isEmpty(gameId))
        {
            args.put("product_id", gameId);
        }
        NetRequest request = new NetRequest(args)
        {
            
            @Override
            public boolean wantsLogin()
            {
                return true;
            }
            
            @Override
            public String method()
            {
                return "GET";
            }
            
            @Override
            public String path()
            {
                return getRelatedPath("show_game_info");
            }
            
            @Override
            public void onSuccess(Object obj)
            {
                // With a null callback the response is dropped.
                if (cb != null)
                {
                    // This cast has no try block, unlike the list methods below, so a response of
                    // another type is not turned into an onFailure call here.
                    GameResponse gameResponse = (GameResponse)obj;
                    Game game = gameResponse.getGame();
                    cb.onSuccess(game);
                }
                
            }
            
            @Override
            public void onFailure(String errMsg)
            {
                if (cb != null)
                {
                    cb.onFailure(errMsg);
                }
                
            }
        };
        request.launch();
    }
    
    /**
     * 根据不同的类型加载不同的游戏列表
     * 
     * @param gameListType
     *            游戏类型：1是推荐游戏,2是好友游戏,3是爱游戏,4是品牌精品游戏,5是最新快报游戏,6是猜你喜爱
     * @param pageNo
     * @param pageSize
     * @param callback
     */
    public static void getGameList(final int gameListType, int pageNo, int pageSize,
            final GameTypicalCallback callback)
    {
        // 封装参数
        RequestArgs requestArgs = new RequestArgs();
        // Paging values are sent as decimal strings; for example, pageNo 2 and pageSize 20 become
        // "2" and "20". The list type does not go into the arguments; it only chooses the path.
        requestArgs.put("pageNo", String.valueOf(pageNo));
        requestArgs.put("pageSize", String.valueOf(pageSize));
        NetRequest request = new NetRequest(requestArgs)
        {
            @Override
            public boolean wantsLogin()
            {
                return true;
            }
            
            @Override
            public String method()
            {
                return "POST";
            }
            
            @Override
            public String path()
            {
                String path;
                // Type 1 and any value outside 2 to 6, such as 0 or 7, fall through to the
                // recommended-games path in default.
                switch (gameListType)
                {
                    case 2:
                        path = getRelatedPath("gameStore/friend_game_List");
                        break;
                    case 3:
                        path = getRelatedPath("gameStore/love_game_list");
                        break;
                    case 4:
                        path = getRelatedPath("gameStore/brand_excellent_game_list");
                        break;
                    case 5:
                        path = getRelatedPath("gameStore/new_express_game_list");
                        break;
                    case 6:
                        path = getRelatedPath("gameStore/guess_love_game_list");
                        break;
                    default:
                        // 其他类型均按推荐游戏处理
                        path = getRelatedPath("gameStore/recommended_game_list");
                        break;
                }
                return path;
            }
            
            @Override
            public void onSuccess(Object obj)
            {
                if (callback != null)
                {
                    try
                    {
                        GameStoreResponse gameListResponse = (GameStoreResponse)obj;
                        List<Game> list = gameListResponse.getGameList();
                        // Passes the total page count and the current page as reported by the
                        // response, not the pageNo this call sent.
                        callback.onSuccess(list, gameListResponse.getPageCount(), gameListResponse.getCurrentPage());
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        // Calling this request's own onFailure sends the localized format error
                        // through the same route as a network error, so it reaches
                        // callback.onFailure.
                        onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
                    }
                }
            }
            
            @Override
            public void onFailure(String errMsg)
            {
                // onSuccess ignores a null callback, but a failure with no callback still goes to
                // the default NetRequest handler.
                if (callback != null)
                {
                    callback.onFailure(errMsg);
                }
                else
                {
                    super.onFailure(errMsg);
                }
            }
        };
        request.launch();
    }
    
    /**
     * 获取与好友共享的游戏列表
     */
    public static void getGamesOfFriendShared(String uid, final GameListCallback callback)
    {
        RequestArgs params = new RequestArgs();
        // An empty or null uid leaves out the uid parameter, so the request is sent with no
        // arguments.
        if (!TextUtils.isEmpty(uid))
        {
            params.put("uid", uid);
        }
        NetRequest request = new NetRequest(params)
        {
            @Override
            public boolean wantsLogin()
            {
                return true;
            }
            
            @Override
            public String method()
            {
                return "GET";
            }
            
            @Override
            public String path()
            {
                return getRelatedPath("friend_game_sharing");
            }
            
            @Override
            public void onSuccess(Object obj)
            {
                if (callback != null)
                {
                    try
                    {
                        // A wrong response type throws ClassCastException, which the catch below
                        // turns into an onFailure call.
                        GameOfFriendSharedResponse gameOfFriendSharedResponse = (GameOfFriendSharedResponse)obj;
                        List<Game> games = gameOfFriendSharedResponse.getGameList();
                        callback.onSuccess(games);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        // Sends the localized format error through this request's onFailure, which
                        // passes it to callback.onFailure.
                        onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
                    }
                }
            }
            
            @Override
            public void onFailure(String errMsg)
            {
                // The callback gets the error when present; otherwise the inherited handler takes
                // it.
                if (callback != null)
                {
                    callback.onFailure(errMsg);
                }
                else
                {
                    super.onFailure(errMsg);
                }
            }
        };
        request.launch();
    }
    
    /**
     * 获取嵌套内容中的游戏列表
     */
    public static void getNestedGames(final boolean login, final GameListCallback callback)
    {
        // Built with the no-argument NetRequest constructor, so the POST carries no parameters.
        NetRequest request = new NetRequest()
        {
            @Override
            public boolean wantsLogin()
            {
                // The caller chooses whether this request needs a login; every other request in
                // this class always returns true.
                return login;
            }
            
            @Override
            public String method()
            {
                return "POST";
            }
            
            @Override
            public String path()
            {
                return getRelatedPath("contents_nesting_list");
            }
            
            @Override
            public void onSuccess(Object obj)
            {
                if (callback != null)
                {
                    try
                    {
                        ContentNestedResponse response = (ContentNestedResponse)obj;
                        // The nested-content response is only asked for its game list; any other
                        // content it holds is not passed on.
                        List<Game> games = response.getGameList();
                        callback.onSuccess(games);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        // Sends the localized format error through this request's onFailure, which
                        // passes it to callback.onFailure.
                        onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
                    }
                }
            }
            
            @Override
            public void onFailure(String errMsg)
            {
                if (callback != null)
                {
                    callback.onFailure(errMsg);
                }
                else
                {
                    // With no callback, the failure falls back to the default NetRequest handler.
                    super.onFailure(errMsg);
                }
            }
        };
        request.launch();
    }
    
    /**
     * Builds a new ResourceClass for the given uri on each call. Each attribute reads or writes
     * one private field by its response key, with no checks or conversion beyond what
     * StringAttribute and IntegerAttribute do.
     */
    public static ResourceClass getResourceClass(String uri)
    {
        ResourceClass resourceClass = new ResourceClass(Game.class, uri)
        {
            
            @Override
            public Resource factory()
            {
                // The factory returns an empty Game; the attributes registered below fill its
                // fields one key at a time.
                return new Game();
            }
        };
        
        resourceClass.getAttributes().put("productId", new StringAttribute()
        {
            
            @Override
            public String get(Resource resource)
            {
                return ((Game)resource).mGameId;
            }
            
            @Override
            public void set(Resource resource, String value)
            {
                ((Game)resource).mGameId = value;
            }
        });
        
        // Shares mGameName with "gameName", so both keys read the same value.
        resourceClass.getAttributes().put("productName", new StringAttribute()
        {
            @Override
            public String get(Resource resource)
            {
                return ((Game)resource).mGameName;
            }
            
            @Override
            public void set(Resource resource, String value)
            {
                ((Game)resource).mGameName = value;
            }
        });
        
        // Second key for mGameName, so responses that use either field name fill the same game
        // name.
        resourceClass.getAttributes().put("gameName", new StringAttribute()
        {
            @Override
            public String get(Resource resource)
            {
                return ((Game)resource).mGameName;
            }
            
            @Override
            public void set(Resource resource, String value)
            {
                ((Game)resource).mGameName = value;
            }
        });
        
        // The "fee" key fills the billing value, which is kept as a string as received.
        resourceClass.getAttributes().put("fee", new StringAttribute()
        {
            @Override
            public String get(Resource resource)
            {
                return ((Game)resource).mBillingVal;
            }
            
            @Override
            public void set(Resource resource, String value)
            {
                ((Game)resource).mBillingVal = value;
            }
        });
        
        // The "billFlag" key fills the billing type, which is kept as a string.
        resourceClass.getAttributes().put("billFlag", new StringAttribute()
        {
            
            @Override
            public String get(Resource resource)
            {
                return ((Game)resource).mBillingType;
            }
            
            @Override
            public void set(Resource resource, String value)
            {
                ((Game)resource).mBillingType = value;
            }
        });
        
        resourceClass.getAttributes().put("typeName", new StringAttribute()
        {
            
            @Override
            public String get(Resource resource)
            {
                return ((Game)resource).mGameTypeName;
            }
            
            @Override
            public void set(Resource resource, String value)
            {
                ((Game)resource).mGameTypeName = value;
            }
        });
        
        resourceClass.getAttributes().put("serviceId", new StringAttribute()
        {
            
            @Override
            public String get(Resource resource)
            {
                return ((Game)resource).mCPServiceId;
            }
            
            @Override
            public void set(Resource resource, String value)
            {
                ((Game)resource).mCPServiceId = value;
            }
        });
        
        // Second key for mCPServiceId, alongside "serviceId".
        resourceClass.getAttributes().put("operatorCode", new StringAttribute()
        {
            
            @Override
            public String get(Resource resource)
            {
                return ((Game)resource).mCPServiceId;
            }
            
            @Override
            public void set(Resource resource, String value)
            {
                ((Game)resource).mCPServiceId = value;
            }
        });
        
        resourceClass.getAttributes().put("spName", new StringAttribute()
        {
            
            @Override
            public String get(Resource resource)
            {
                return ((Game)resource).mCPName;
            }
            
            @Override
            public void set(Resource resource, String value)
            {
                ((Game)resource).mCPName = value;
            }
        });
        
        resourceClass.getAttributes().put("gameDesc", new StringAttribute()
        {
            @Override
            public String get(Resource resource)
            {
                return ((Game)resource).mDescription;
            }
            
            @Override
            public void set(Resource resource, String value)
            {
                ((Game)resource).mDescription = value;
            }
        });
        
        resourceClass.getAttributes().put("gameImgUrl", new StringAttribute()
        {
            
            @Override
            public String get(Resource resource)
            {
                return ((Game)resource).mImgUrl;
            }
            
            @Override
            public void set(Resource resource, String value)
            {
                ((Game)resource).mImgUrl = value;
            }
        });
        
        resourceClass.getAttributes().put("gameBroadImgUrl", new StringAttribute()
        {
            
            @Override
            public String get(Resource resource)
            {
                return ((Game)resource).mBroadImgUrl;
            }
            
            @Override
            public void set(Resource resource, String value)
            {
                ((Game)resource).mBroadImgUrl = value;
            }
        });
        
        resourceClass.getAttributes().put("gameDetailsUrl", new StringAttribute()
        {
            @Override
            public String get(Resource resource)
            {
                return ((Game)resource).mWapDetailUrl;
            }
            
            @Override
            public void set(Resource resource, String value)
            {
                ((Game)resource).mWapDetailUrl = value;
            }
        });
        
        // The "userFeint" key maps to mFeints, which getFeints returns.
        resourceClass.getAttributes().put("userFeint", new IntegerAttribute()
        {
            
            @Override
            public int get(Resource resource)
            {
                return ((Game)resource).mFeints;
            }
            
            @Override
            public void set(Resource resource, int value)
            {
                ((Game)resource).mFeints = value;
            }
        });
        
        resourceClass.getAttributes().put("achievementNum", new IntegerAttribute()
        {
            
            @Override
            public int get(Resource resource)
            {
                return ((Game)resource).mAchievementNum;
            }
            
            @Override
            public void set(Resource resource, int value)
            {
                ((Game)resource).mAchievementNum = value;
            }
        });
        
        resourceClass.getAttributes().put("highestScore", new IntegerAttribute()
        {
            @Override
            public int get(Resource resource)
            {
                return ((Game)resource).mHighestScore;
            }
            
            @Override
            public void set(Resource resource, int value)
            {
                ((Game)resource).mHighestScore = value;
            }
        });
        
        // The "gameLevel" key maps to mRank, which getRank returns.
        resourceClass.getAttributes().put("gameLevel", new IntegerAttribute()
        {
            @Override
            public int get(Resource resource)
            {
                return ((Game)resource).mRank;
            }
            
            @Override
            public void set(Resource resource, int value)
            {
                ((Game)resource).mRank = value;
            }
        });
        
        resourceClass.getAttributes().put("sharingNum", new IntegerAttribute()
        {
            @Override
            public int get(Resource resource)
            {
                return ((Game)resource).mShareNum;
            }
            
            @Override
            public void set(Resource resource, int value)
            {
                ((Game)resource).mShareNum = value;
            }
        });
        
        resourceClass.getAttributes().put("userNum", new IntegerAttribute()
        {
            @Override
            public int get(Resource resource)
            {
                return ((Game)resource).mUserNum;
            }
            
            @Override
            public void set(Resource resource, int value)
            {
                ((Game)resource).mUserNum = value;
            }
        });
        
        resourceClass.getAttributes().put("onLineDate", new StringAttribute()
        {
            
            @Override
            public String get(Resource resource)
            {
                return ((Game)resource).mLastOnlineDate;
            }
            
            @Override
            public void set(Resource resource, String value)
            {
                ((Game)resource).mLastOnlineDate = value;
            }
        });
        
        resourceClass.getAttributes().put("sharingDate", new StringAttribute()
        {
            
            @Override
            public String get(Resource resource)
            {
                return ((Game)resource).mShareDate;
            }
            
            @Override
            public void set(Resource resource, String value)
            {
                ((Game)resource).mShareDate = value;
            }
        });
        
        resourceClass.getAttributes().put("sharingCause", new StringAttribute()
        {
            
            @Override
            public String get(Resource resource)
            {
                return ((Game)resource).mShareReason;
            }
            
            @Override
            public void set(Resource resource, String value)
            {
                ((Game)resource).mShareReason = value;
            }
        });
        
        // Last attribute registered. mIconBlob and mCacheType get no key, so parsing never touches
        // them.
        resourceClass.getAttributes().put("friendNum", new IntegerAttribute()
        {
            @Override
            public int get(Resource resource)
            {
                return ((Game)resource).mFriendNum;
            }
            
            @Override
            public void set(Resource resource, int value)
            {
                ((Game)resource).mFriendNum = value;
            }
        });
        return resourceClass;
    }
    
    /**
     * 游戏推荐接口
     * 
     * @param gameId
     *            要推荐的游戏 ID
     * @param uid
     *            要推荐的好朋友 ID
     * @param cause
     *            推荐原因
     * @param callback
     */
    public static void share(String gameId, String uid, String cause, final SimpleCallback callback)
    {
        RequestArgs params = new RequestArgs();
        // Only product_id is left out when empty.
        if (!TextUtils.isEmpty(gameId))
        {
            params.put("product_id", gameId);
        }
        // by_sharer_uid and cause are put in even when null or empty.
        params.put("by_sharer_uid", uid);
        params.put("cause", cause);
        NetRequest request = new NetRequest(params)
        {
            @Override
            public boolean wantsLogin()
            {
                return true;
            }
            
            @Override
            public String method()
            {
                return "POST";
            }
            
            @Override
            public String path()
            {
                return getRelatedPath("sharing/send_game_sharing");
            }
            
            @Override
            public void onSuccess(Object obj)
            {
                if (callback != null)
                {
                    try
                    {
                        Response response = (Response)obj;
                        String message = response.getMessage();
                        // The callback receives the server's message string from the generic
                        // Response, not a Game.
                        callback.onSuccess(message);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        // Sends the localized format error through this request's onFailure, which
                        // passes it to callback.onFailure.
                        onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
                    }
                }
            }
            
            @Override
            public void onFailure(String errMsg)
            {
                if (callback != null)
                {
                    callback.onFailure(errMsg);
                }
                else
                {
                    super.onFailure(errMsg);
                }
            }
        };
        request.launch();
    }
    
    /**
     * 游戏分享接口
     * 
     * @param path
     *            请求地址
     * @param name
     *            分享人姓名
     * @param psw
     *            我的密码
     * @param source
     *            来源
     * @param productId
     *            产品ID
     * @param callback
     */
    public static void shareGame(String path, String name, String psw, String source, String productId,
            final SimpleCallback callback)
    {
        // All four values are added as given; none of them is checked for empty.
        RequestArgs params = new RequestArgs();
        params.put("name", name);
        params.put("password", psw);
        params.put("source", source);
        params.put("product_id", productId);
        
        NetRequest request = new NetRequest(params)
        {
            
            @Override
            public boolean wantsLogin()
            {
                return true;
            }
            
            @Override
            public String method()
            {
                return "POST";
            }
            
            @Override
            public String path()
            {
                // The caller's path is returned exactly as supplied. Unlike every other request
                // here, it is not passed through getRelatedPath.
                return path;
            }
            
            @Override
            public void onSuccess(Object obj)
            {
                if (callback != null)
                {
                    try
                    {
                        Response response = (Response)obj;
                        String message = response.getMessage();
                        callback.onSuccess(message);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        // Sends the localized format error through this request's onFailure, which
                        // passes it to callback.onFailure.
                        onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
                    }
                }
            }
            
            @Override
            public void onFailure(String errMsg)
            {
                if (callback != null)
                {
                    callback.onFailure(errMsg);
                }
                else
                {
                    super.onFailure(errMsg);
                }
            }
            
        };
        request.launch();
    }
    
    /**
     * 用户的成就数量
     * 
     * @return
     */
    public int getAchievementNum()
    {
        return mAchievementNum;
    }
    
    /**
     * 计费类型
     * 
     * @return
     */
    public String getBillingType()
    {
        return mBillingType;
    }
    
    /**
     * 计费金额
     * 
     * @return
     */
    public String getBillingValue()
    {
        return mBillingVal;
    }
    
    /**
     * CP名称
     * 
     * @return
     */
    public String getCPName()
    {
        return mCPName;
    }
    
    /**
     * CP业务编号
     * 
     * @return
     */
    public String getCPServiceId()
    {
        return mCPServiceId;
    }
    
    /**
     * Has no attribute, so this is 0 unless setCacheType was called.
     */
    public int getCacheType()
    {
        return mCacheType;
    }
    
    /**
     * 用户积分
     * 
     * @return
     */
    public int getFeints()
    {
        return mFeints;
    }
    
    /**
     * Filled from the "friendNum" response key.
     */
    public int getFriendNum()
    {
        return mFriendNum;
    }
    
    /**
     * 游戏大分辨率图片url
     * 
     * @return
     */
    public String getGameBroadImgUrl()
    {
        return mBroadImgUrl;
    }
    
    /**
     * 游戏描述
     * 
     * @return
     */
    public String getGameDesc()
    {
        return mDescription;
    }
    
    /**
     * 游戏详情url
     * 
     * @return
     */
    public String getGameDetailsUrl()
    {
        return mWapDetailUrl;
    }
    
    /**
     * 游戏icon的byte[]数据
     * 
     * @return
     */
    public byte[] getGameIconBlob()
    {
        // Returns the stored array itself, so changes a caller makes to it also change this game's
        // icon.
        return mIconBlob;
    }
    
    /**
     * 游戏ID
     * 
     * @return
     */
    public String getGameId()
    {
        return mGameId;
    }
    
    /**
     * 游戏图片url
     * 
     * @return
     */
    public String getGameImgUrl()
    {
        return mImgUrl;
    }
    
    /**
     * 游戏名称
     * 
     * @return
     */
    public String getGameName()
    {
        return mGameName;
    }
    
    /**
     * 游戏类型
     * 
     * @return
     */
    public String getGameType()
    {
        // Returns the type name string filled from the "typeName" key.
        return mGameTypeName;
    }
    
    /**
     * 用户最高分数
     * 
     * @return
     */
    public int getHighestScore()
    {
        return mHighestScore;
    }
    
    /**
     * 上线日期
     * 
     * @return
     */
    public String getLastOnlineDate()
    {
        return mLastOnlineDate;
    }
    
    /**
     * Filled from the "gameLevel" response key.
     */
    public int getRank()
    {
        return mRank;
    }
    
    /**
     * 分享时间
     * 
     * @return
     */
    public String getShareDate()
    {
        return mShareDate;
    }
    
    /**
     * 总的推荐次数
     * 
     * @return
     */
    public int getShareNum()
    {
        return mShareNum;
    }
    
    /**
     * 推荐原因
     * 
     * @return
     */
    public String getShareReason()
    {
        return mShareReason;
    }
    
    /**
     * 游戏用户数量
     * 
     * @return
     */
    public int getUserNum()
    {
        return mUserNum;
    }
    
    public void setAchievementNum(int num)
    {
        mAchievementNum = num;
    }
    
    public void setBillingType(String type)
    {
        mBillingType = type;
    }
    
    public void setBillingValue(String val)
    {
        mBillingVal = val;
    }
    
    public void setCPName(String name)
    {
        mCPName = name;
    }
    
    public void setCPServiceId(String id)
    {
        mCPServiceId = id;
    }
    
    public void setCacheType(int type)
    {
        mCacheType = type;
    }
    
    public void setFeints(int feints)
    {
        mFeints = feints;
    }
    
    public void setFriendNum(int num)
    {
        mFriendNum = num;
    }
    
    public void setGameBroadImgUrl(String url)
    {
        mBroadImgUrl = url;
    }
    
    public void setGameDesc(String desc)
    {
        mDescription = desc;
    }
    
    public void setGameDetailsUrl(String url)
    {
        mWapDetailUrl = url;
    }
    
    /**
     * Keeps the array reference without copying it; the getGameIcon overloads pass a newly encoded
     * array each time.
     */
    public void setGameIconBlob(byte[] icon)
    {
        mIconBlob = icon;
    }
    
    public void setGameId(String id)
    {
        mGameId = id;
    }
    
    public void setGameImgUrl(String url)
    {
        mImgUrl = url;
    }
    
    public void setGameName(String name)
    {
        mGameName = name;
    }
    
    public void setGameType(String type)
    {
        mGameTypeName = type;
    }
    
    public void setHighestScore(int score)
    {
        mHighestScore = score;
    }
    
    public void setLastOnlineDate(String date)
    {
        mLastOnlineDate = date;
    }
    
    public void setRank(int rank)
    {
        mRank = rank;
    }
    
    public void setShareDate(String date)
    {
        mShareDate = date;
    }
    
    public void setShareNum(int num)
    {
        mShareNum = num;
    }
    
    public void setShareReason(String reason)
    {
        mShareReason = reason;
    }
    
    public void setUserNum(int num)
    {
        mUserNum = num;
    }
    
    /**
     * 单个游戏的回调接口
     */
    public static abstract class LoadCallback extends BaseCallback
    {
        /**
         * Delivered by getGameInfo with the Game from GameResponse. Errors go through the
         * onFailure inherited from BaseCallback.
         */
        public abstract void onSuccess(Game game);
    }
    
    /**
     * 分页游戏列表的回调接口
     * 
     */
    public static abstract class GameTypicalCallback extends BaseCallback
    {
        /**
         * @param gameList
         * @param pageNum
         *            总页数
         * @param pageId
         *            当前页
         */
        public abstract void onSuccess(List<Game> gameList, int pageNum, int pageId);
    }
    
    /**
     * 游戏列表接口的回调接口
     * 
     */
    public static abstract class GameListCallback extends BaseCallback
    {
        /**
         * Used by getGamesOfFriendShared and getNestedGames, which do not page their lists.
         */
        public abstract void onSuccess(List<Game> gameList);
    }
}
