/*
 * Represents the logged-in user as a User subtype and offers static account operations over
 * NetRequest: sending a friend request, changing the nickname and changing the password. Each call
 * packs its arguments into RequestArgs, posts them with login required, and reports to the
 * callback it is given. When that callback is null, the NetRequest base success or failure handler
 * runs instead. getResourceClass only supplies the "currentUser" name and a factory.
 */
package cn.telvebex.gamecommunity.resource;

import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.callback.BaseCallback;
import cn.telvebex.gamecommunity.request.NetRequest;
import cn.telvebex.gamecommunity.request.RequestArgs;
import cn.telvebex.gamecommunity.response.Response;

/**
 * 当前登录的用户
 *
 */
public class CurrentUser extends User {

    /**
     * 添加好友回调.
     */
    public static abstract class BefriendCallback extends BaseCallback {
        /**
         * Success carries no data, because the server response is not read for this call.
         */
        public abstract void onSuccess();
    }

    /**
     * 添加好友
     * @param friendId
     *          好友Id
     * @param cb
     */
    public static void beFriend(String friendId, BefriendCallback cb) {
        RequestArgs args = new RequestArgs();
        // The id is sent under the camel-case key friendId, as given, without checks.
        args.put("friendId", friendId);
        new NetRequest(args) {
            @Override
            public boolean wantsLogin() {
                return true;
            }

            @Override
            public String method() {
                return "POST";
            }

            @Override
            public String path() {
                return "/op/friend_requests/friend_add";
            }

            @Override
            public void onSuccess(Object response) {
                // The response object is passed to the base handler only when there is no
                // callback; with a callback it is discarded.
                if (cb != null) {
                    cb.onSuccess();
                } else {
                    super.onSuccess(response);
                }
            }

            @Override
            public void onFailure(String message) {
                if (cb != null) {
                    cb.onFailure(message);
                } else {
                    super.onFailure(message);
                }
            }
        }.launch();

    }

    public static ResourceClass getResourceClass() {
        // Only the type name and factory are defined; this descriptor gets no attribute entries of
        // its own.
        return new ResourceClass(CurrentUser.class, "currentUser") {
            @Override
            public Resource factory() {
                return new CurrentUser();
            }
        };
    }

    /**
     * 修改用户信息回调.
     */
    public static abstract class UpdateInfoCallback extends BaseCallback {
        /**
         * Shared by modifyName and modifyPwd; it receives the message taken from the server's
         * Response.
         */
        public abstract void onSuccess(String message);
    }

    /**
     * 修改昵称
     *
     * @param name     新的昵称
     * @param callback
     */
    public static void modifyName(
            final String name, UpdateInfoCallback callback) {
        RequestArgs args = new RequestArgs();
        args.put("name", name);
        new NetRequest(args) {
            @Override
            public boolean wantsLogin() {
                return true;
            }

            @Override
            public String method() {
                return "POST";
            }

            @Override
            public String path() {
                // The app ID is read from the GameCommunityMain singleton when path() is called,
                // not when modifyName is invoked. For example, an app ID of 42 gives
                // /op/games/42/up_nick_name.
                return "/op/games/" + GameCommunityMain.getInstance().getAppID() + "/up_nick_name";
            }

            @Override
            public void onSuccess(Object response) {
                if (callback != null) {
                    // The response is cast to Response, and only its message text is handed to the
                    // callback.
                    callback.onSuccess(((Response) response).getMessage());
                }else {
                    super.onSuccess(response);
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

    /**
     * 修改用户密码
     *
     * @param oldPassword 原始用户密码
     * @param newPassword 新的用户密码
     * @param callback
     */
    public static void modifyPwd(final String oldPassword,
                                 final String newPassword, UpdateInfoCallback callback) {
        RequestArgs args = new RequestArgs();
        // Both passwords are sent as plain request arguments under oldpwd and newpwd. This method
        // does not compare or validate them.
        args.put("oldpwd", oldPassword);
        args.put("newpwd", newPassword);
        new NetRequest(args) {

            @Override
            public boolean wantsLogin() {
                return true;
            }

            @Override
            public String method() {
                return "POST";
            }

            @Override
            public String path() {
                // Same app-ID-based path as modifyName, ending in up_user_pwd instead.
                return "/op/games/" + GameCommunityMain.getInstance().getAppID() + "/up_user_pwd";
            }

            @Override
            public void onSuccess(Object response) {
                // Success handling matches modifyName: the message goes to the callback, or the
                // base handler gets the whole response when the callback is null.
                if (callback != null) {
                    callback.onSuccess(((Response) response).getMessage());
                }else {
                    super.onSuccess(response);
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


}
