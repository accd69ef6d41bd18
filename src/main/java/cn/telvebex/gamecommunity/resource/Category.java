/*
 * Defines the category resource: a server request for the category list, icon downloads, and the
 * attribute table that maps string keys onto its fields. getCategory sends a GET request through
 * an anonymous NetRequest and hands the parsed list and version to a CategoryCallback. Each of the
 * three getCategoryIcon overloads downloads one category's icon, stores its bytes on the instance,
 * writes the category to the database, and then notifies a Handler, an ImageView or a list
 * adapter. The public isFetchingIcon flag on each instance is shared by all three overloads, so
 * only one icon request per category runs at a time.
 */
package cn.telvebex.gamecommunity.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import cn.telvebex.gamecommunity.adapter.BaseListAdapter;
import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.attribute.StringAttribute;
import cn.telvebex.gamecommunity.callback.BaseCallback;
import cn.telvebex.gamecommunity.callback.IHttpRsp;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.request.NetRequest;
import cn.telvebex.gamecommunity.response.CategoryResponse;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.List;

public class Category extends Resource {
    private String mCategoryId;
    private String mParentId;
    private String mKey;
    private String mName;
    private String mDescription;
    private String mIconUrl;
    /**
     * Icon image bytes, filled only through setBlob after a download; no attribute key is
     * registered for this field in getResourceClass.
     */
    private byte[] mBlob;
    /**
     * Set to true before an icon request starts and cleared in both the success and failure
     * callbacks; until one of them runs, every getCategoryIcon call for this instance returns
     * without doing anything.
     */
    public boolean isFetchingIcon = false;

    /**
     * Calling launch sends the request; the result arrives through the overridden
     * onSuccess/onFailure, and cb may be null, in which case the outcome is dropped.
     */
    public static void getCategory(final CategoryCallback cb) {
        new NetRequest() {
            @Override
            public String method() {
                return "GET";
            }

            @Override
            public String path() {
                return "/op/sys/icon_dictionary_list";
            }

            @Override
            public void onFailure(String errorMsg) {
                // The base handling runs first and the caller's callback second.
                super.onFailure(errorMsg);
                if (cb != null) {
                    cb.onFailure(errorMsg);
                }
            }

            @Override
            public void onSuccess(Object response) {
                if (cb != null) {
                    // Any exception in this block, including a ClassCastException when the
                    // response is not a CategoryResponse, is routed to onFailure with a localized
                    // message. An exception thrown by cb.onSuccess itself also lands here, so the
                    // caller then gets onFailure as well.
                    try {
                        CategoryResponse rsp = (CategoryResponse) response;
                        cb.onSuccess(rsp.getCategories(), rsp.getVersion());
                    } catch (Exception e) {
                        onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
                    }
                }
            }

            @Override
            public boolean wantsLogin() {
                return true;
            }

        }.launch();
    }

    /**
     * Handler variant: on success it sends message what=0 with the category as obj. On failure it
     * only clears the flag, and the handler receives nothing.
     */
    public static void getCategoryIcon(final Context context, final Handler handler, final Category category) {
        // 同一分类正在获取图标时不重复请求
        if (category != null && !category.isFetchingIcon) {
            category.isFetchingIcon = true;
            Util.getBitmap(category.getIconUrl(), new IHttpRsp() {
                @Override
                public void onFailure(final String errorInfo) {
                    category.isFetchingIcon = false;
                }

                @Override
                public void onSuccess(Object rspObject) {
                    Bitmap bitmap = (Bitmap) rspObject;
                    // The blob is set before updateCategory so the stored row carries the new
                    // bytes. The flag is cleared last, after the handler has been notified.
                    category.setBlob(Util.getBytesFromBitmapRes(bitmap));
                    DBHelper.getHelper(context).updateCategory(category); // 入库
                    if (handler != null) {
                        handler.sendMessage(handler.obtainMessage(0, category));
                    }
                    category.isFetchingIcon = false;
                }
            });
        }
    }

    /**
     * ImageView variant: on success the downloaded Bitmap is shown directly, with no message
     * passing; a null icon still gets the bytes stored and the database updated.
     */
    public static void getCategoryIcon(final Context context, final ImageView icon, final Category category) {
        // 同一分类正在获取图标时不重复请求
        if (category != null && !category.isFetchingIcon) {
            category.isFetchingIcon = true;
            Util.getBitmap(category.getIconUrl(), new IHttpRsp() {
                @Override
                public void onSuccess(Object rspObject) {
                    Bitmap bitmap = (Bitmap) rspObject;
                    category.setBlob(Util.getBytesFromBitmapRes(bitmap));
                    DBHelper.getHelper(context).updateCategory(category); // 入库
                    if (icon != null) { // 更新ImageView
                        icon.setImageBitmap(bitmap);
                    }
                    category.isFetchingIcon = false;
                }

                @Override
                public void onFailure(String errorInfo) {
                    category.isFetchingIcon = false;
                }
            });
        }
    }

    /**
     * Adapter variant: refreshIcons receives the updated category first, then notifyDataSetChanged
     * redraws the list, so the refresh already sees the new blob.
     */
    public static void getCategoryIcon(final Context context, final BaseListAdapter adapter, final Category category) {
        // 同一分类正在获取图标时不重复请求
        if (category != null && !category.isFetchingIcon) {
            category.isFetchingIcon = true;
            Util.getBitmap(category.getIconUrl(), new IHttpRsp() {
                @Override
                public void onSuccess(Object rspObject) {
                    Bitmap bitmap = (Bitmap) rspObject;
                    category.setBlob(Util.getBytesFromBitmapRes(bitmap));
                    DBHelper.getHelper(context).updateCategory(category); // 入库
                    adapter.refreshIcons(category);
                    adapter.notifyDataSetChanged();
                    category.isFetchingIcon = false;
                }

                @Override
                public void onFailure(String errorInfo) {
                    category.isFetchingIcon = false;
                }
            });
        }
    }

    /**
     * Success delivers the category list together with the server's version number; failure comes
     * through the inherited onFailure(String).
     */
    public static abstract class CategoryCallback extends BaseCallback {
        public abstract void onSuccess(List<Category> categoryList, int version);
    }

    /**
     * Builds the generic descriptor under the name "category". Its factory returns an empty
     * Category, and six string keys are registered, each with a get/set pair that casts the
     * Resource to Category and reads or writes one field. Passing any other Resource type to these
     * accessors throws ClassCastException.
     */
    static public ResourceClass getResourceClass() {
        ResourceClass rc = new ResourceClass(Category.class, "category") {

            @Override
            public Resource factory() {
                return new Category();
            }

        };
        // The external key "id" is mapped to mCategoryId, so the key name and the field name
        // differ here.
        rc.getAttributes().put("id", new StringAttribute() {

            @Override
            public String get(Resource r) {
                return ((Category) r).mCategoryId;
            }

            @Override
            public void set(Resource r, String value) {
                ((Category) r).mCategoryId = value;
            }

        });
        rc.getAttributes().put("parentId", new StringAttribute() {

            @Override
            public String get(Resource r) {
                return ((Category) r).mParentId;
            }

            @Override
            public void set(Resource r, String value) {
                ((Category) r).mParentId = value;
            }

        });
        rc.getAttributes().put("key", new StringAttribute() {

            @Override
            public String get(Resource r) {
                return ((Category) r).mKey;
            }

            @Override
            public void set(Resource r, String value) {
                ((Category) r).mKey = value;
            }

        });
        rc.getAttributes().put("name", new StringAttribute() {

            @Override
            public String get(Resource r) {
                return ((Category) r).mName;
            }

            @Override
            public void set(Resource r, String value) {
                ((Category) r).mName = value;
            }

        });
        rc.getAttributes().put("description", new StringAttribute() {

            @Override
            public String get(Resource r) {
                return ((Category) r).mDescription;
            }

            @Override
            public void set(Resource r, String value) {
                ((Category) r).mDescription = value;
            }

        });
        rc.getAttributes().put("iconUrl", new StringAttribute() {

            @Override
            public String get(Resource r) {
                return ((Category) r).mIconUrl;
            }

            @Override
            public void set(Resource r, String value) {
                ((Category) r).mIconUrl = value;
            }

        });
        return rc;
    }

    /**
     * Returns the stored array reference itself, so changes to the returned array alter this
     * category's blob.
     */
    public byte[] getBlob() {
        return mBlob;
    }

    public String getCategoryId() {
        return mCategoryId;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public String getKey() {
        return mKey;
    }

    public String getName() {
        return mName;
    }

    public String getParentId() {
        return mParentId;
    }

    /**
     * Stores the given reference without copying it.
     */
    public void setBlob(byte[] mBlob) {
        this.mBlob = mBlob;
    }

    public void setCategoryId(String categoryId) {
        this.mCategoryId = categoryId;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public void setIconUrl(String iconUrl) {
        this.mIconUrl = iconUrl;
    }

    public void setKey(String key) {
        this.mKey = key;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setParentId(String parentId) {
        this.mParentId = parentId;
    }

}
