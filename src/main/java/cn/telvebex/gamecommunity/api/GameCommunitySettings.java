/*
 * Fixed-at-construction holder for the game's id, key, secret, name and package name; verify
 * checks that the first four are present.
 */
package cn.telvebex.gamecommunity.api;

import android.text.TextUtils;

import cn.telvebex.gamecommunity.utility.ResourcesUtil;

/**
 * The game's identity on the community server, as handed to initializeSDK.
 */
public class GameCommunitySettings {

    private String mId;
    private String mKey;
    private String mSecret;
    private String mName;
    private String mPackageName;

    public GameCommunitySettings(String id, String key, String secret, String name, String packageName) {
        mId = id;
        mKey = key;
        mSecret = secret;
        mName = name;
        mPackageName = packageName;
    }

    /**
     * Throws IllegalArgumentException naming the first of id, key, secret and name that is empty.
     */
    public void verify() {
        // TextUtils.isEmpty treats both null and "" as empty. The checks run in the order id, key,
        // secret, name, so when several are empty only the first is reported. For example, id "7"
        // with an empty key gives gc_key_cannot_be_null. The package name is never checked.
        String missing = TextUtils.isEmpty(mId) ? "gc_id_cannot_be_null"
                : TextUtils.isEmpty(mKey) ? "gc_key_cannot_be_null"
                : TextUtils.isEmpty(mSecret) ? "gc_secret_cannot_be_null"
                : TextUtils.isEmpty(mName) ? "gc_name_cannot_be_null" : null;
        if (missing != null) {
            // The chosen key is turned into a resource through ResourcesUtil and then into the
            // exception's message text through GameCommunityMain.getRString.
            throw new IllegalArgumentException(GameCommunityMain.getRString(ResourcesUtil.getString(missing)));
        }
    }

    public String getId() {
        return mId;
    }

    public String getKey() {
        return mKey;
    }

    public String getSecret() {
        return mSecret;
    }

    public String getName() {
        return mName;
    }

    public String getPackageName() {
        return mPackageName;
    }
}
