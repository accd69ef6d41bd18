/*
 * Holds one leaderboard category: an id, a type number, a parent value, a title, a description,
 * start and end times and a leafNode integer. It also keeps two fields for display, an adapter and
 * an expanded flag. getResourceClass maps eight keys to the server fields so generic code can fill
 * a new instance; the adapter and the flag change only through their setters. getLeaderboards
 * loads the category list in one GET that needs login and passes it to a LeaderboardCallback.
 */
package cn.telvebex.gamecommunity.resource;

import android.graphics.drawable.Drawable;

import cn.telvebex.gamecommunity.adapter.LeaderboardCategoryChildAdapter;
import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.attribute.IntegerAttribute;
import cn.telvebex.gamecommunity.attribute.StringAttribute;
import cn.telvebex.gamecommunity.callback.BaseCallback;
import cn.telvebex.gamecommunity.request.NetRequest;
import cn.telvebex.gamecommunity.response.LeaderboardCategoryResponse;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;

import java.util.List;

public class LeaderboardCategory extends Resource {

    /**
     * Not an attribute: it is set by the constructor or setAdapter, never from a filled response.
     */
    private LeaderboardCategoryChildAdapter mAdapter;
    private String mDescription;
    private String mParent;
    private String mTitle;
    private int mLeaderboardType;
    private String mStartTime;
    private String mEndTime;
    private String mLeaderboardId;
    /**
     * Starts false and changes only through setIsExpanse; it has no attribute key, so an instance
     * filled from the map keeps it false.
     */
    private boolean mIsExpanse = false;
    /**
     * Kept as the int delivered under "leafNode"; nothing in this class interprets it.
     */
    private int mLeafNode;

    /**
     * Used by the factory in getResourceClass before the attributes fill the fields.
     */
    public LeaderboardCategory() {
    }

    /**
     * Builds a category locally from a type, an adapter, a title and a description; leaderboardId,
     * parent, the times and leafNode stay unset.
     */
    public LeaderboardCategory(int leaderboardType, LeaderboardCategoryChildAdapter adapter, Drawable drawable, String title, String description) {
        setLeaderboardType(leaderboardType);
        setTitle(title);
        setDescription(description);
        setAdapter(adapter);
    }

    /**
     * Takes no arguments and sends no RequestArgs. The response must be a
     * LeaderboardCategoryResponse, whose getLeaderboardCategories list goes to cb.onSuccess; with
     * a null cb the result is dropped after the base handling.
     */
    public static void getLeaderboards(final LeaderboardCallback cb) {
        NetRequest request = new NetRequest() {
            @Override
            public String method() {
                return "GET";
            }

            @Override
            public void onFailure(String reason) {
                // The base failure handling runs first, then the caller's.
                super.onFailure(reason);
                if (cb != null) cb.onFailure(reason);
            }

            @Override
            public void onSuccess(Object response) {
                if (cb != null) {
                    // The cast, the list read and cb.onSuccess share this try, so a response of
                    // the wrong type or an exception thrown by the caller's handler ends in
                    // onFailure with the localized unexpected-format message.
                    try {
                        LeaderboardCategoryResponse resp = (LeaderboardCategoryResponse) response;
                        List<LeaderboardCategory> list = resp.getLeaderboardCategories();
                        cb.onSuccess(list);
                    } catch (Exception e) {
                        onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
                    }
                }
            }

            @Override
            public String path() {
                // Built with getRelatedPath from a relative name, as in GameUser.getSituations.
                return getRelatedPath("leaderboards/game_type_leaderboard_list");
            }

            @Override
            public boolean wantsLogin() {
                // Marks the request as requiring a signed-in user.
                return true;
            }
        };
        // The request goes out only when launch is called.
        request.launch();
    }

    public static ResourceClass getResourceClass() {
        ResourceClass rc = new ResourceClass(LeaderboardCategory.class, "leaderboard") {
            @Override
            public Resource factory() {
                return new LeaderboardCategory();
            }
        };

        // "leaderboardId" is registered as a string attribute, while "type" below is registered as
        // an integer attribute.
        rc.getAttributes().put("leaderboardId", new StringAttribute() {
            @Override
            public String get(Resource resource) {
                return ((LeaderboardCategory) resource).mLeaderboardId;
            }

            @Override
            public void set(Resource resource, String value) {
                ((LeaderboardCategory) resource).mLeaderboardId = value;
            }
        });

        // The type number is stored unchanged; this class gives its values no meaning.
        rc.getAttributes().put("type", new IntegerAttribute() {
            @Override
            public int get(Resource resource) {
                return ((LeaderboardCategory) resource).mLeaderboardType;
            }

            @Override
            public void set(Resource resource, int value) {
                ((LeaderboardCategory) resource).mLeaderboardType = value;
            }
        });

        rc.getAttributes().put("parent", new StringAttribute() {
            @Override
            public String get(Resource resource) {
                return ((LeaderboardCategory) resource).mParent;
            }

            @Override
            public void set(Resource resource, String value) {
                ((LeaderboardCategory) resource).mParent = value;
            }
        });

        rc.getAttributes().put("title", new StringAttribute() {
            @Override
            public String get(Resource resource) {
                return ((LeaderboardCategory) resource).mTitle;
            }

            @Override
            public void set(Resource resource, String value) {
                ((LeaderboardCategory) resource).mTitle = value;
            }
        });

        rc.getAttributes().put("description", new StringAttribute() {
            @Override
            public String get(Resource resource) {
                return ((LeaderboardCategory) resource).mDescription;
            }

            @Override
            public void set(Resource resource, String value) {
                ((LeaderboardCategory) resource).mDescription = value;
            }
        });

        // Start and end times stay strings exactly as received; nothing here parses them or checks
        // their order.
        rc.getAttributes().put("startTime", new StringAttribute() {
            @Override
            public String get(Resource resource) {
                return ((LeaderboardCategory) resource).mStartTime;
            }

            @Override
            public void set(Resource resource, String value) {
                ((LeaderboardCategory) resource).mStartTime = value;
            }
        });

        rc.getAttributes().put("endTime", new StringAttribute() {
            @Override
            public String get(Resource resource) {
                return ((LeaderboardCategory) resource).mEndTime;
            }

            @Override
            public void set(Resource resource, String value) {
                ((LeaderboardCategory) resource).mEndTime = value;
            }
        });

        rc.getAttributes().put("leafNode", new IntegerAttribute() {
            @Override
            public int get(Resource resource) {
                return ((LeaderboardCategory) resource).mLeafNode;
            }

            @Override
            public void set(Resource resource, int value) {
                ((LeaderboardCategory) resource).mLeafNode = value;
            }
        });

        return rc;
    }

    public LeaderboardCategoryChildAdapter getAdapter() {
        return mAdapter;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getLeaderboardId() {
        return mLeaderboardId;
    }

    public int getLeaderboardType() {
        return mLeaderboardType;
    }

    public int getLeafNode() {
        return mLeafNode;
    }

    public String getParent() {
        return mParent;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Returns the flag set through setIsExpanse, which is false until then.
     */
    public boolean isExpanse() {
        return mIsExpanse;
    }

    public void setAdapter(LeaderboardCategoryChildAdapter mAdapter) {
        this.mAdapter = mAdapter;
    }

    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public void setIsExpanse(boolean mIsExpanse) {
        this.mIsExpanse = mIsExpanse;
    }

    public void setLeaderboardId(String mLeaderboardId) {
        this.mLeaderboardId = mLeaderboardId;
    }

    public void setLeaderboardType(int mLeaderboardType) {
        this.mLeaderboardType = mLeaderboardType;
    }

    public void setLeafNode(int mLeafNode) {
        this.mLeafNode = mLeafNode;
    }

    public void setParent(String mParent) {
        this.mParent = mParent;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    /**
     * Callers override onSuccess to receive the list; failures use the onFailure inherited from
     * BaseCallback.
     */
    public static abstract class LeaderboardCallback extends BaseCallback {
        public abstract void onSuccess(List<LeaderboardCategory> list);
    }
}
