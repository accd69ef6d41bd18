/*
 * Holds one advertisement's text, detail link, image URL and optional image bytes, and fetches the
 * advertisement list. getAdvertisementList sends a GET with no arguments to a fixed absolute path
 * and passes the parsed AdvertisementResponse list to the callback. getResourceClass registers the
 * content, detailedUrl and imgUrl accessors so that instances made by its factory can be filled
 * from a response. The image bytes have no attribute entry, so only setImgBlob sets them.
 */
package cn.telvebex.gamecommunity.resource;

import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.attribute.StringAttribute;
import cn.telvebex.gamecommunity.callback.BaseCallback;
import cn.telvebex.gamecommunity.request.NetRequest;
import cn.telvebex.gamecommunity.response.AdvertisementResponse;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;

import java.util.List;

public class Advertisement extends Resource {

    /**
     * Receives the list from getAdvertisementList; failures come through BaseCallback's onFailure.
     */
    public static abstract class ListCallback extends BaseCallback {
        public abstract void onSuccess(List<Advertisement> advertisements);
    }

    private String mContent;
    private String mDetailUrl;
    /**
     * Not filled from responses, because no attribute maps to it.
     */
    private byte[] mImgBlob;
    private String mImgUrl;

    public String getContent() {
        return mContent;
    }

    /**
     * Backed by mDetailUrl and exposed under the attribute key "detailedUrl".
     */
    public String getDetailedUrl() {
        return mDetailUrl;
    }

    public byte[] getImgBlob() {
        return mImgBlob;
    }

    public String getImgUrl() {
        return mImgUrl;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public void setDetailedUrl(String detailedUrl) {
        mDetailUrl = detailedUrl;
    }

    public void setImgBlob(byte[] imgBlob) {
        mImgBlob = imgBlob;
    }

    public void setImgUrl(String imgUrl) {
        mImgUrl = imgUrl;
    }

    /**
     * Unlike the achievement calls, the path is absolute instead of coming from getRelatedPath,
     * and the request has no arguments.
     */
    public static void getAdvertisementList(final ListCallback cb) {
        NetRequest request = new NetRequest() {

            @Override
            public String method() {
                return "GET";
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
                        AdvertisementResponse response = (AdvertisementResponse) result;
                        cb.onSuccess(response.getAdvertisements());
                    } catch (Exception e) {
                        // Also catches exceptions thrown by the callback's own onSuccess, and
                        // reports them as an unexpected response format.
                        e.printStackTrace();
                        onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
                    }
                }
            }

            @Override
            public String path() {
                return "/op/sys/advertisement_list";
            }

            @Override
            public boolean wantsLogin() {
                return true;
            }
        };
        request.launch();
    }

    /**
     * Builds the descriptor registered as "advertisement". Its factory makes empty instances, and
     * the three string attributes set their fields by key.
     */
    public static ResourceClass getResourceClass() {
        ResourceClass resourceClass = new ResourceClass(Advertisement.class, "advertisement") {

            @Override
            public Resource factory() {
                return new Advertisement();
            }
        };
        resourceClass.getAttributes().put("content", new StringAttribute() {

            @Override
            public String get(Resource resource) {
                return ((Advertisement) resource).mContent;
            }

            @Override
            public void set(Resource resource, String value) {
                ((Advertisement) resource).mContent = value;
            }
        });
        resourceClass.getAttributes().put("detailedUrl", new StringAttribute() {

            @Override
            public String get(Resource resource) {
                return ((Advertisement) resource).mDetailUrl;
            }

            @Override
            public void set(Resource resource, String value) {
                ((Advertisement) resource).mDetailUrl = value;
            }
        });
        resourceClass.getAttributes().put("imgUrl", new StringAttribute() {

            @Override
            public String get(Resource resource) {
                return ((Advertisement) resource).mImgUrl;
            }

            @Override
            public void set(Resource resource, String value) {
                ((Advertisement) resource).mImgUrl = value;
            }
        });
        return resourceClass;
    }
}
