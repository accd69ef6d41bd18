/*
 * Models one reply to a topic and offers three static network calls: post a reply, delete a reply,
 * and fetch a page of replies. Each call puts its parameters into RequestArgs, subclasses
 * NetRequest inline to set the login requirement, relative path and HTTP method, and then launches
 * it. The parsed result arrives in onSuccess, is cast to the expected response type and passed to
 * the caller's callback. getResourceClass maps the "replyTopical" element and its child names onto
 * the private fields, so the generic Resource code can create instances through factory and read
 * or write fields by name.
 */
package cn.telvebex.gamecommunity.resource;

import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.attribute.DateAttribute;
import cn.telvebex.gamecommunity.attribute.StringAttribute;
import cn.telvebex.gamecommunity.callback.BaseCallback;
import cn.telvebex.gamecommunity.request.NetRequest;
import cn.telvebex.gamecommunity.request.RequestArgs;
import cn.telvebex.gamecommunity.response.ReplyTopicalListResponse;
import cn.telvebex.gamecommunity.response.Response;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;

import java.util.Date;
import java.util.List;

public class ReplyTopical extends Resource {

    private String mUserId;

    private String mName;

    /**
     * Not in the attribute map, so XML generation and shallow copies skip it; it is set only
     * through setProfileBlob.
     */
    private byte[] mProfileBlob;

    private String mProfileUrl;

    /**
     * Like mProfileBlob, this flag is held only on the instance and is never serialized or
     * shallow-copied.
     */
    private boolean isFetchingIcon = false;// 是否正在获取头像

    private String mReplyTopicalId;

    private String mContent;

    /**
     * Mapped through a DateAttribute under "replyDate", unlike the other mapped fields, which are
     * all strings.
     */
    private java.util.Date mReplyDate;

    /**
     * Sends reply_topical_id as a GET to topical/delete_reply_topical, and the callback receives
     * the server's message. With a null callback, success is dropped silently and failure falls
     * back to NetRequest's own handling.
     */
    public static void deleteReply(String replyTopicalId, final DeleteReplyCallback callback) {
        RequestArgs args = new RequestArgs();
        args.put("reply_topical_id", replyTopicalId);
        new NetRequest(args) {

            @Override
            public boolean wantsLogin() {
                return true;
            }

            @Override
            public String path() {
                return getRelatedPath("topical/delete_reply_topical");
            }

            @Override
            public String method() {
                return "GET";
            }

            @Override
            public void onSuccess(Object result) {
                if (callback != null) {
                    try {
                        // If the result is not a Response, the ClassCastException is caught below.
                        // An exception thrown inside callback.onSuccess is caught there too, so
                        // onFailure can follow a success call that has already begun.
                        Response response = (Response) result;
                        callback.onSuccess(response.getMessage());
                    } catch (Exception e) {
                        e.printStackTrace();
                        // This calls the overridden onFailure below, so a callback that is present
                        // receives the localized "unexpected response format" text.
                        onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
                    }
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                // Failures go to the callback when there is one; otherwise NetRequest's default
                // onFailure handles them.
                if (callback != null) {
                    callback.onFailure(errorMessage);
                } else {
                    super.onFailure(errorMessage);
                }
            }

        }.launch();
    }

    /**
     * Requests one page of replies to a topic. The page numbers travel as strings, so pageNo 2 and
     * pageSize 20 are sent as "2" and "20". On success the callback receives the parent topic, the
     * reply list, the page count, the current page and the total row count, all read from
     * ReplyTopicalListResponse.
     */
    public static void getReplyTopicals(String topicalId, int pageNo, int pageSize, final GetReplyTopicalCallback callback) {
        RequestArgs args = new RequestArgs();
        args.put("topical_id", topicalId);
        args.put("pageNo", String.valueOf(pageNo));
        args.put("pageSize", String.valueOf(pageSize));
        new NetRequest(args) {

            @Override
            public boolean wantsLogin() {
                return true;
            }

            @Override
            public String path() {
                return getRelatedPath("topical/reply_topical_list");
            }

            @Override
            public String method() {
                return "GET";
            }

            @Override
            public void onSuccess(Object result) {
                if (callback != null) {
                    try {
                        // A response of any other type fails the cast and is reported through
                        // onFailure as an unexpected format.
                        ReplyTopicalListResponse response = (ReplyTopicalListResponse) result;
                        callback.onSuccess(response.getTopical(), response.getReplyTopicalList(), response.getPageCount(), response.getCurrentPage(), response.getTotalRows());
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The same error path as deleteReply: the overridden onFailure sends the
                        // message to the callback.
                        onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
                    }
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                if (callback != null) {
                    callback.onFailure(errorMessage);
                } else {
                    super.onFailure(errorMessage);
                }
            }

        }.launch();
    }

    /**
     * Builds a new description on each call. Its constructor mixes in the attributes already
     * registered for Resource, and there are none, so this class's entries are the whole map. The
     * keys are the child tag names that Resource.generate writes inside a replyTopical element.
     * Resource must already be registered before this runs. The id field is not mapped.
     */
    public static ResourceClass getResourceClass() {
        ResourceClass resourceClass = new ResourceClass(ReplyTopical.class, "replyTopical") {

            @Override
            public Resource factory() {
                return new ReplyTopical();
            }
        };

        // The external name "uid" is stored in mUserId; the key, not the field name, is what
        // appears in the data.
        resourceClass.getAttributes().put("uid", new StringAttribute() {

            @Override
            public String get(Resource self) {
                return ((ReplyTopical) self).mUserId;
            }

            @Override
            public void set(Resource self, String value) {
                ((ReplyTopical) self).mUserId = value;
            }

        });

        resourceClass.getAttributes().put("name", new StringAttribute() {

            @Override
            public String get(Resource self) {
                return ((ReplyTopical) self).mName;
            }

            @Override
            public void set(Resource self, String value) {
                ((ReplyTopical) self).mName = value;
            }

        });

        // Stored in mProfileUrl, the same field that setProfileUrl writes and getProfilePictureUrl
        // reads.
        resourceClass.getAttributes().put("profilePictureUrl", new StringAttribute() {

            @Override
            public String get(Resource self) {
                return ((ReplyTopical) self).mProfileUrl;
            }

            @Override
            public void set(Resource self, String value) {
                ((ReplyTopical) self).mProfileUrl = value;
            }

        });

        // This id is the value deleteReply sends back as reply_topical_id.
        resourceClass.getAttributes().put("replyTopicalId", new StringAttribute() {

            @Override
            public String get(Resource self) {
                return ((ReplyTopical) self).mReplyTopicalId;
            }

            @Override
            public void set(Resource self, String value) {
                ((ReplyTopical) self).mReplyTopicalId = value;
            }

        });

        resourceClass.getAttributes().put("content", new StringAttribute() {

            @Override
            public String get(Resource self) {
                return ((ReplyTopical) self).mContent;
            }

            @Override
            public void set(Resource self, String value) {
                ((ReplyTopical) self).mContent = value;
            }

        });

        resourceClass.getAttributes().put("replyDate", new DateAttribute() {

            @Override
            public Date get(Resource self) {
                return ((ReplyTopical) self).mReplyDate;
            }

            @Override
            public void set(Resource self, Date value) {
                ((ReplyTopical) self).mReplyDate = value;
            }

        });

        return resourceClass;
    }

    /**
     * Posts topical_id, reply_topical_id and content to topical/reply_topical, and the callback
     * receives the server's message. Errors follow the same route as deleteReply: a cast failure,
     * or an exception thrown inside the callback, becomes an "unexpected response format" failure.
     */
    public static void replyTopical(String topicalId, String replyTopicalId, String content, final ReplyTopicalCallback callback) {
        RequestArgs args = new RequestArgs();
        args.put("topical_id", topicalId);
        args.put("reply_topical_id", replyTopicalId);
        args.put("content", content);
        new NetRequest(args) {

            @Override
            public boolean wantsLogin() {
                return true;
            }

            @Override
            public String path() {
                return getRelatedPath("topical/reply_topical");
            }

            @Override
            public String method() {
                return "POST";
            }

            @Override
            public void onSuccess(Object result) {
                if (callback != null) {
                    try {
                        Response response = (Response) result;
                        callback.onSuccess(response.getMessage());
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Reaches the callback through the overridden onFailure below.
                        onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
                    }
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                // With no callback, the NetRequest default handles the failure.
                if (callback != null) {
                    callback.onFailure(errorMessage);
                } else {
                    super.onFailure(errorMessage);
                }
            }

        }.launch();
    }

    public String getContent() {
        return mContent;
    }

    public String getName() {
        return mName;
    }

    public byte[] getProfileBlob() {
        return mProfileBlob;
    }

    public String getProfilePictureUrl() {
        return mProfileUrl;
    }

    public java.util.Date getReplyDate() {
        return mReplyDate;
    }

    public String getReplyTopicalId() {
        return mReplyTopicalId;
    }

    public String getUserId() {
        return mUserId;
    }

    public boolean isFetchingIcon() {
        return isFetchingIcon;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    /**
     * The flag is only stored here; no code in this class reads it except isFetchingIcon.
     */
    public void setFetchingIcon(boolean isFetchingIcon) {
        this.isFetchingIcon = isFetchingIcon;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setProfileBlob(byte[] profileBlob) {
        this.mProfileBlob = profileBlob;
    }

    public void setProfileUrl(String profileUrl) {
        this.mProfileUrl = profileUrl;
    }

    public void setReplyDate(java.util.Date replyDate) {
        this.mReplyDate = replyDate;
    }

    public void setReplyTopicalId(String replyTopicalId) {
        this.mReplyTopicalId = replyTopicalId;
    }

    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    /**
     * Failures reach the callback's onFailure(String), which each request's onFailure override
     * calls.
     */
    public static abstract class DeleteReplyCallback extends BaseCallback {

        public abstract void onSuccess(String message);

    }

    public static abstract class GetReplyTopicalCallback extends BaseCallback {

        /**
         * totalRows is a long while pageCount and currentPage are ints, matching the getters read
         * from ReplyTopicalListResponse.
         */
        public abstract void onSuccess(Topical topical, List<ReplyTopical> replyTopicals, int pageCount, int currentPage, long totalRows);

    }

    public static abstract class ReplyTopicalCallback extends BaseCallback {

        public abstract void onSuccess(String message);

    }

}
