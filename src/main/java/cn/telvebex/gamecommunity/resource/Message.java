/*
 * Models one message or per-sender message summary and wraps six server actions: delete one
 * message, delete a whole session with one sender, list one session, list system messages, list
 * per-sender summaries, and send a message. Every action fills a RequestArgs, launches a
 * login-required POST NetRequest and routes the result to one of three callback types:
 * DeleteCallback and SendCallback receive the server's message text, ReceiveCallback receives a
 * list with the page count and current page from a MessageListResponse. Failures go to the
 * callback when one is given, otherwise to the base NetRequest handling. getResourceClass binds
 * attribute keys to the fields, with a factory for blank instances.
 */
package cn.telvebex.gamecommunity.resource;

import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.attribute.IntegerAttribute;
import cn.telvebex.gamecommunity.attribute.LongAttribute;
import cn.telvebex.gamecommunity.attribute.StringAttribute;
import cn.telvebex.gamecommunity.callback.BaseCallback;
import cn.telvebex.gamecommunity.request.NetRequest;
import cn.telvebex.gamecommunity.request.RequestArgs;
import cn.telvebex.gamecommunity.response.MessageListResponse;
import cn.telvebex.gamecommunity.response.Response;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;

import java.util.List;

/**
 * 游戏消息的Resource类
 * 
 */
public class Message extends Resource {

    // post数据的结构描述:
    // messageId 消息ID
    // messageFromId 消息来自的人的用户ID
    // messageFrom 消息来自的人的昵称
    // profilePictureUrl 用户头像
    // profilePictureBlob 用户头像缓冲区
    // status 当前消息状态
    // count 消息数量
    // newCount 新信息数量
    // type 消息类型
    // subject 系统消息标题
    // isRead 该消息是否已读
    // dateline 消息更新时间
    public long mMessageId;
    /**
     * The sender id is kept as text, while the message id is a long handled by the only
     * LongAttribute below.
     */
    private String mMsgFromId;
    private String mMsgFrom;
    private String mProfileUrl;
    /**
     * No attribute is registered for the picture bytes, so only setProfilePictureBlob fills them;
     * an instance filled through the adapters alone leaves this null.
     */
    private byte[] mProfileBlob;
    private String mContent;
    private int mStatus;
    private String mDateLine;
    // 系统消息和用户消息
    private int mType;
    private int mCount;
    private int mNewCount;
    private String mSubject;
    /**
     * Starts as true and has no attribute entry, so a message filled only by the adapters reports
     * read until setRead changes it.
     */
    private boolean mIsRead = true;

    /**
     * 当前位置：Action <br>
     * 功能描述：删除消息(单条消息)<br>
     * 请求方式：POST<br>
     * @param messageId
     *            消息的ID
     */
    public static void deleteMessage(long messageId, DeleteCallback callback) {
        // Concatenation turns the id into its decimal text; for example 42 is sent as "42" under
        // the key msgid.
        RequestArgs ra = new RequestArgs();
        ra.put("msgid", messageId + "");
        new NetRequest(ra) {

            @Override
            public String method() {
                return "POST";
            }

            @Override
            public String path() {
                return "/op/message/delete_message";
            }

            @Override
            public boolean wantsLogin() {
                return true;
            }

            @Override
            public void onSuccess(Object response) {
                if (callback != null) {
                    // Only the server's message text is passed on; this cast has no try block, so
                    // a response of another type throws ClassCastException out of onSuccess.
                    Response r = (Response) response;
                    callback.onSuccess(r.getMessage());
                }
            }

            @Override
            public void onFailure(String message) {
                // With a callback, the failure goes only to it and the base handling is skipped;
                // the base handling runs only when callback is null, unlike MasterCategory, which
                // always runs both.
                if (callback != null) {
                    callback.onFailure(message);
                } else
                    super.onFailure(message);

            }

        }.launch();
    }

    /**
     * 当前位置：Action <br>
     * 功能描述：删除一个用户的消息会话(整个会话) <br>
     * 请求方式：POST<br>
     */
    public static void deleteMessageSession(String msgFromUid, DeleteCallback callback) {
        RequestArgs ra = new RequestArgs();
        // Sent under the key msgFromUid, whereas getMessageSession sends the sender id as
        // msgfromid; the value is handed to RequestArgs unchanged.
        ra.put("msgFromUid", msgFromUid);
        new NetRequest(ra) {

            @Override
            public String method() {
                return "POST";
            }

            @Override
            public String path() {
                return "/op/message/del_msg_session_list";
            }

            @Override
            public boolean wantsLogin() {
                return true;
            }

            @Override
            public void onSuccess(Object response) {
                if (callback != null) {
                    Response r = (Response) response;
                    callback.onSuccess(r.getMessage());
                }
            }

            @Override
            public void onFailure(String message) {
                if (callback != null) {
                    callback.onFailure(message);
                } else
                    super.onFailure(message);

            }

        }.launch();

    }

    /**
     * 当前位置：Action <br>
     * 功能描述：获取一个用户的消息会话列表<br>
     * 请求方式：POST<br>
     * @param msgFromId
     *            消息来自的人的用户ID
     * @param pageNo
     *            页码
     * @param pageSize
     *            每页的数量
     */
    public static void getMessageSession(String msgFromId, int pageNo, int pageSize, ReceiveCallback callback) {
        RequestArgs ra = new RequestArgs();
        ra.put("msgfromid", msgFromId);
        // Paging values travel as decimal strings; for example pageNo 2 and pageSize 20 are sent
        // as "2" and "20".
        ra.put("pageNo", pageNo + "");
        ra.put("pageSize", pageSize + "");
        new NetRequest(ra) {

            @Override
            public String method() {
                return "POST";
            }

            @Override
            public String path() {
                return "/op/message/msg_session_list";
            }

            @Override
            public boolean wantsLogin() {
                return true;
            }

            @Override
            public void onSuccess(Object response) {
                if (callback != null) {
                    try {
                        MessageListResponse r = (MessageListResponse) response;
                        List<Message> list = r.getMessageList();
                        // The page count and current page passed on are the ones in the response,
                        // not the pageNo that was sent.
                        callback.onSuccess(list, r.getPageCount(), r.getCurrentPage());
                    } catch (Exception e) {
                        e.printStackTrace();
                        // This catch calls callback.onFailure directly, while the other list
                        // requests call the request's own onFailure; since callback is non-null
                        // inside this branch, both paths end in the same caller method, after the
                        // stack trace is printed.
                        callback.onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
                    }
                }
            }

            @Override
            public void onFailure(String message) {
                if (callback != null) {
                    callback.onFailure(message);
                } else
                    super.onFailure(message);

            }

        }.launch();

    }

    public static ResourceClass getResourceClass() {
        // message is the type name of this descriptor; each put below binds one attribute key to
        // one field.
        ResourceClass rc = new ResourceClass(Message.class, "message") {

            @Override
            public Resource factory() {
                return new Message();
            }

        };
        // msgid is the only long attribute and writes the public mMessageId field.
        rc.getAttributes().put("msgid", new LongAttribute() {

            @Override
            public long get(Resource r) {
                return ((Message) r).mMessageId;
            }

            @Override
            public void set(Resource r, long value) {
                ((Message) r).mMessageId = value;
            }

        });
        // The key msgfromid matches the request argument name that getMessageSession uses.
        rc.getAttributes().put("msgfromid", new StringAttribute() {

            @Override
            public String get(Resource r) {
                return ((Message) r).mMsgFromId;
            }

            @Override
            public void set(Resource r, String value) {
                ((Message) r).mMsgFromId = value;
            }

        });
        rc.getAttributes().put("msgfrom", new StringAttribute() {

            @Override
            public String get(Resource r) {
                return ((Message) r).mMsgFrom;
            }

            @Override
            public void set(Resource r, String value) {
                ((Message) r).mMsgFrom = value;
            }

        });
        // Only the picture URL has an adapter; the picture bytes are not part of this mapping.
        rc.getAttributes().put("profilePictureUrl", new StringAttribute() {

            @Override
            public String get(Resource r) {
                return ((Message) r).mProfileUrl;
            }

            @Override
            public void set(Resource r, String value) {
                ((Message) r).mProfileUrl = value;
            }

        });
        rc.getAttributes().put("content", new StringAttribute() {

            @Override
            public String get(Resource r) {
                return ((Message) r).mContent;
            }

            @Override
            public void set(Resource r, String value) {
                ((Message) r).mContent = value;
            }

        });
        // status, count and newCount are int attributes, so they reach the fields as plain ints
        // with no range check here.
        rc.getAttributes().put("status", new IntegerAttribute() {

            @Override
            public int get(Resource r) {
                return ((Message) r).mStatus;
            }

            @Override
            public void set(Resource r, int value) {
                ((Message) r).mStatus = value;
            }

        });
        rc.getAttributes().put("dateline", new StringAttribute() {

            @Override
            public String get(Resource r) {
                return ((Message) r).mDateLine;
            }

            @Override
            public void set(Resource r, String value) {
                ((Message) r).mDateLine = value;
            }

        });
        rc.getAttributes().put("count", new IntegerAttribute() {

            @Override
            public int get(Resource r) {
                return ((Message) r).mCount;
            }

            @Override
            public void set(Resource r, int value) {
                ((Message) r).mCount = value;
            }

        });
        rc.getAttributes().put("newCount", new IntegerAttribute() {

            @Override
            public int get(Resource r) {
                return ((Message) r).mNewCount;
            }

            @Override
            public void set(Resource r, int value) {
                ((Message) r).mNewCount = value;
            }

        });
        // The only adapter that calls the accessors instead of the field, so any logic placed in
        // getType or setType also applies to values set through this descriptor.
        rc.getAttributes().put("type", new IntegerAttribute() {

            @Override
            public int get(Resource r) {
                return ((Message) r).getType();
            }

            @Override
            public void set(Resource r, int value) {
                ((Message) r).setType(value);
            }

        });
        rc.getAttributes().put("subject", new StringAttribute() {

            @Override
            public String get(Resource r) {
                return ((Message) r).mSubject;
            }

            @Override
            public void set(Resource r, String value) {
                ((Message) r).mSubject = value;
            }

        });
        // mProfileBlob and mIsRead have no entry, so instances built through this descriptor keep
        // their defaults, null and true.
        return rc;
    }

    /**
     * 当前位置：Action <br>
     * 功能描述：系统消息获取<br>
     * 请求方式：POST<br>
     * @param pageSize
     *            每一页消息的最大数
     * @param pageNo
     *            页码
     */
    public static void getSystemMessages(int pageNo, int pageSize, ReceiveCallback callback) {
        RequestArgs ra = new RequestArgs();
        // all_flag is the same "1" on every call; only the paging values come from the caller.
        ra.put("all_flag", "1");
        ra.put("pageNo", pageNo + "");
        ra.put("pageSize", pageSize + "");
        new NetRequest(ra) {

            @Override
            public String method() {
                return "POST";
            }

            @Override
            public String path() {
                return "/op/message/user_sys_msgList";
            }

            @Override
            public boolean wantsLogin() {
                return true;
            }

            @Override
            public void onSuccess(Object response) {
                if (callback != null) {
                    try {
                        MessageListResponse r = (MessageListResponse) response;
                        List<Message> list = r.getMessageList();
                        callback.onSuccess(list, r.getPageCount(), r.getCurrentPage());
                    } catch (Exception e) {
                        e.printStackTrace();
                        // This calls the request's own onFailure, which forwards to the callback
                        // because callback is non-null inside this branch.
                        onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
                    }
                }
            }

            @Override
            public void onFailure(String message) {
                if (callback != null) {
                    callback.onFailure(message);
                } else
                    super.onFailure(message);

            }

        }.launch();

    }

    /**
     * 当前位置：Action <br>
     * 功能描述：接收消息(对一个用户的消息汇总)<br>
     * 请求方式：POST<br>
     * 
     * @param pageNo
     *            页码
     * @param pageSize
     *            页大小
     */
    public static void receiveMessages(int pageNo, int pageSize, ReceiveCallback callback) {
        RequestArgs ra = new RequestArgs();
        // No sender id is sent here; only the paging values select which summaries come back.
        ra.put("pageNo", pageNo + "");
        ra.put("pageSize", pageSize + "");
        new NetRequest(ra) {

            @Override
            public String method() {
                return "POST";
            }

            @Override
            public String path() {
                return "/op/message/user_msg_sum_list";
            }

            @Override
            public boolean wantsLogin() {
                return true;
            }

            @Override
            public void onSuccess(Object response) {
                if (callback != null) {
                    try {
                        MessageListResponse r = (MessageListResponse) response;
                        List<Message> list = r.getMessageList();
                        callback.onSuccess(list, r.getPageCount(), r.getCurrentPage());
                    } catch (Exception e) {
                        e.printStackTrace();
                        onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
                    }
                }
            }

            @Override
            public void onFailure(String message) {
                if (callback != null) {
                    callback.onFailure(message);
                } else
                    super.onFailure(message);

            }

        }.launch();
    }

    /**
     * 当前位置：Action <br>
     * 功能描述：通信录发送消息<br>
     * 请求方式：POST<br>
     * 
     * @param friendId
     *            好友ID
     * @param message
     *            请求内容
     */
    public static void sendMessage(String friendId, String message, SendCallback callback) {
        RequestArgs ra = new RequestArgs();
        // The content goes under the key message; inside the hooks below, the onFailure parameter
        // also named message shadows this argument and holds the failure text.
        ra.put("friendId", friendId);
        ra.put("message", message);
        new NetRequest(ra) {

            @Override
            public String method() {
                return "POST";
            }

            @Override
            public String path() {
                return "/op/message/send_message";
            }

            @Override
            public boolean wantsLogin() {
                return true;
            }

            @Override
            public void onSuccess(Object response) {
                if (callback != null) {
                    Response r = (Response) response;
                    // The text passed to the callback is the server's reply from the Response, not
                    // the content that was sent.
                    callback.onSuccess(r.getMessage());
                }
            }

            @Override
            public void onFailure(String message) {
                if (callback != null) {
                    callback.onFailure(message);
                } else
                    super.onFailure(message);

            }

        }.launch();
    }

    public String getContent() {
        return mContent;
    }

    public int getCount() {
        return mCount;
    }

    public String getDateline() {
        return mDateLine;
    }

    public String getMessageFrom() {
        return mMsgFrom;
    }

    public String getMessageFromId() {
        return mMsgFromId;
    }

    public long getMessageId() {
        return mMessageId;
    }

    public int getNewCount() {
        return mNewCount;
    }

    /**
     * Returns the stored array itself, so changes the caller makes to it show in this message.
     */
    public byte[] getProfilePictureBlob() {
        return mProfileBlob;
    }

    public String getProfilePictureUrl() {
        return mProfileUrl;
    }

    public int getStatus() {
        return mStatus;
    }

    public String getSubject() {
        return mSubject;
    }

    public int getType() {
        return mType;
    }

    public boolean isRead() {
        // True unless setRead was called with false, since no request or adapter in this class
        // writes it.
        return mIsRead;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public void setCount(int count) {
        mCount = count;
    }

    public void setDateline(String dateLine) {
        mDateLine = dateLine;
    }

    public void setMessageFrom(String messageFrom) {
        mMsgFrom = messageFrom;
    }

    public void setMessageFromId(String messageFromId) {
        mMsgFromId = messageFromId;
    }

    public void setMessageId(long messageId) {
        mMessageId = messageId;
    }

    public void setNewCount(int newCount) {
        mNewCount = newCount;
    }

    public void setProfilePictureBlob(byte[] profileBlob) {
        // Keeps the caller's array as given, without copying it.
        mProfileBlob = profileBlob;
    }

    public void setProfilePictureUrl(String profileUrl) {
        mProfileUrl = profileUrl;
    }

    public void setRead(boolean isRead) {
        mIsRead = isRead;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public void setSubject(String subject) {
        mSubject = subject;
    }

    public void setType(int type) {
        mType = type;
    }

    /**
     * 删除消息的回调
     * 
     */
    public static abstract class DeleteCallback extends BaseCallback {

        /**
         * 请求成功
         * 
         * @param message
         *            请求成功的信息
         */
        public abstract void onSuccess(String message);

    }

    /**
     * 接收消息的回调
     * 
     */
    public static abstract class ReceiveCallback extends BaseCallback {

        /**
         * 请求成功
         * 
         * @param messageList
         *            接收到的消息
         * @param pageCount
         *            分页的总页数
         * @param currentPage
         *            当前页数
         */
        public abstract void onSuccess(List<Message> messageList, int pageCount, int currentPage);

    }

    /**
     * 发送消息的回调
     * 
     */
    public static abstract class SendCallback extends BaseCallback {

        /**
         * 请求成功
         * 
         * @param message
         *            请求成功的信息
         */
        public abstract void onSuccess(String message);

    }

}
