/*
 * Gathers static helpers used across the community UI: file and stream copying, network and SIM
 * checks through the system connectivity and telephony services, bitmap decoding and reshaping,
 * date reformatting with the shared formats in Const, XML-to-object parsing through
 * XmlResourceParser, markup-to-span conversion for message text, and builders for dialogs, toasts
 * and list placeholder rows. Most methods stand alone, but some chain together.
 * getAvailableNetwork and isNetworkAvailable both read a network's name through getAPType,
 * getCnDate and getShortDate both parse through getDate, and the shorter dialog and toast
 * overloads pass their arguments to fuller variants. The class holds no instance fields. The
 * outside data it reads includes CommunityActivity.sCategory and the context of the
 * GameCommunityMain singleton.
 */
package cn.telvebex.gamecommunity.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.telvebex.gamecommunity.activity.CommunityActivity;
import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.callback.IHttpRsp;
import cn.telvebex.sdk.util.XmlResourceParser;
import cn.telvebex.gamecommunity.request.BitmapRequest;
import cn.telvebex.gamecommunity.resource.Category;
import cn.telvebex.gamecommunity.resource.ListItem;
import cn.telvebex.gamecommunity.resource.User;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.lang.ref.SoftReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class Util {

    /**
     * Tag passed to log by the XML-parsing and command-running helpers.
     */
    private static final String TAG = "Util";
    private static final boolean DEVELOPMENT_LOGGING_ENABLED = false;

    /**
     * Treats a network as usable once it is connecting, not only when fully connected; every other
     * state, null included, gives false.
     */
    public static boolean activeNetwork(NetworkInfo.State state) {
        if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
            return true;
        }
        return false;
    }

    /**
     * Recurses depth-first: a directory is mirrored by creating dst and copying each child under
     * the same name, and a plain file is copied byte for byte through copyFile. mkdir creates only
     * one level, so the parent of dst must already exist; files already at the destination are
     * overwritten.
     */
    public static void copyDirectory(File src, File dst) throws IOException {
        if (src.isDirectory()) {
            if (!dst.exists()) {
                dst.mkdir();
            }
            String[] files = src.list();
            for (int i = 0; i < files.length; i++) {
                copyDirectory(new File(src, files[i]), new File(dst, files[i]));
            }
        } else {
            copyFile(src, dst);
        }
    }

    /**
     * Both streams are handed to copyStream, which closes them once the copy reaches the end of
     * input.
     */
    public static void copyFile(File src, File dst) throws IOException {
        FileInputStream is = new FileInputStream(src);
        FileOutputStream os = new FileOutputStream(dst);
        copyStream(is, os);
    }

    /**
     * Copies in 16 KiB chunks until read reports no more bytes, then closes both streams, so
     * callers must not reuse either afterwards.
     */
    public static void copyStream(InputStream is, OutputStream os) throws IOException {
        byte[] buf = new byte[16 * 1024];
        int len = 0;
        while ((len = is.read(buf)) > 0) {
            os.write(buf, 0, len);
        }
        is.close();
        os.close();
    }

    public static void createSymbolic(String sourcePath, String targetPath) {
        // Runtime.exec splits this command on whitespace, so paths containing spaces reach ln as
        // extra arguments; run starts the process without waiting for it or checking its exit
        // status.
        Util.run("ln -s " + sourcePath + " " + targetPath);
    }

    /**
     * Children are deleted before their directory because File.delete fails on a non-empty
     * directory; failures are not reported, so part of a tree may remain.
     */
    public static void deleteFiles(File f) {
        if (f.isDirectory()) {
            for (String child : f.list()) {
                deleteFiles(new File(f, child));
            }
        }
        f.delete();
    }

    /**
     * 在List中查找指定包名的应用的ResolveInfo
     *
     * @param pkgName
     * @param appList
     * @return
     */
    public static ResolveInfo findApp(String pkgName, List<ResolveInfo> appList) {
        // Returns the first entry whose activity belongs to pkgName; an empty name, a null or
        // empty list, or no match all give null.
        if (TextUtils.isEmpty(pkgName) || appList == null || appList.size() == 0) {
            return null;
        }
        for (ResolveInfo appInfo : appList) {
            if (pkgName.equals(appInfo.activityInfo.packageName)) {
                return appInfo;
            }
        }
        return null;
    }

    public static String format(String localization, String... variables) {
        // Placeholders are numbered from zero by argument position: format("{0} of {1}", "3", "5")
        // gives "3 of 5". Every occurrence of a placeholder is replaced, and placeholders without
        // a matching argument stay as written.
        if (variables == null || variables.length == 0) {
            return localization;
        }
        String f = localization;
        for (int i = 0; i < variables.length; i++) {
            f = f.replace("{" + i + "}", variables[i]);
        }
        return f;
    }

    public static String getAPType(NetworkInfo networkInfo) {
        String netinfo = null;
        // Pulls the extra-info field out of NetworkInfo.toString(): it takes the text from the
        // first "extra" (case-insensitive) up to the next comma, drops the seven characters of the
        // "extra: " label and trims. Text such as "..., extra: apn1, roaming: false" gives "apn1";
        // without an "extra" field the result stays null.
        if (networkInfo != null && !"".equals(networkInfo)) {
            String networkText = networkInfo.toString();
            int l_index = -1;
            int r_index = -1;
            l_index = networkText.toLowerCase().indexOf("extra");
            if (l_index != -1) {
                networkText = networkText.substring(l_index);
                r_index = networkText.indexOf(",");
                networkText = networkText.substring(0, r_index);
                netinfo = networkText.substring(7).trim();
            }
        }
        return netinfo;
    }

    /**
     * @param context
     * @return 各网连接状况
     */
    public static String getAvailableNetwork(Context context) {
        String apType = null;
        // Only the first network in CONNECTED state is considered and its getAPType name is
        // returned. Null means no connected network, no connectivity service, or a connected
        // network without that field.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            Log.w("Network", "couldn't get connectivity manager");
        } else {
            NetworkInfo[] tempNetinfo = connectivityManager.getAllNetworkInfo();
            if (tempNetinfo != null) {
                for (int i = 0; i < tempNetinfo.length; i++) {
                    if (tempNetinfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        Log.v("Network", "network [" + tempNetinfo[i].getExtraInfo() + "] is available");
                        apType = getAPType(tempNetinfo[i]);
                        return apType;
                    }
                }
            }
        }
        Log.v("Network", "network is not available");
        return apType;
    }

    /**
     * 异步获取网络图片
     *
     * @param iconUrl
     * @param delegate
     */
    public static void getBitmap(final String iconUrl, final IHttpRsp delegate) {
        // An empty URL is reported to the delegate as a localized failure without starting any
        // request; a null delegate just means nobody is notified.
        if (TextUtils.isEmpty(iconUrl)) {
            if (delegate != null) {
                delegate.onFailure(GameCommunityMain.getRString(ResourcesUtil
                        .getString("gc_null_icon_url")));
            }
            return;
        }
        // The anonymous request supplies the URL and an empty path, and forwards both outcomes to
        // the delegate when one was given; launch starts it, and the result arrives later through
        // those callbacks.
        BitmapRequest mBitmapRequest = new BitmapRequest() {

            @Override
            public String url() {
                return iconUrl;
            }

            @Override
            public String path() {
                return "";
            }

            @Override
            public void onFailure(String errorMsg) {
                if (delegate != null) {
                    delegate.onFailure(errorMsg);
                }
            }

            @Override
            public void onSuccess(Bitmap bitmap) {
                if (delegate != null) {
                    delegate.onSuccess(bitmap);
                }
            }
        };
        mBitmapRequest.launch();
    }

    /**
     * 通過byte流生成Bitmap
     *
     * @param byteBitmap
     * @return the bitmap object
     */
    public static final Bitmap getBitmapFromBytes(byte[] byteBitmap) {
        // Decoding errors are swallowed, so null means either no bytes, data BitmapFactory could
        // not decode, or an exception during decoding.
        Bitmap bitmap = null;
        try {
            if (byteBitmap != null) {
                bitmap = BitmapFactory.decodeByteArray(byteBitmap, 0, byteBitmap.length);
            }
        } catch (Exception e) {
        }
        return bitmap;
    }

    public static final byte[] getBytesFromBitmapRes(Context context, int bitmapResId) {
        // Decodes the resource and re-encodes it as PNG; PNG is lossless, so the quality value 100
        // does not change the bytes.
        Bitmap b = BitmapFactory.decodeResource(context.getResources(), bitmapResId);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, o);
        return o.toByteArray();
    }

    public static final byte[] getBytesFromBitmapRes(Bitmap bitmap) {
        // A null bitmap gives null rather than an empty array.
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, o);
        return o.toByteArray();
    }

    public static byte[] getBytesFromBitmapRes(BitmapDrawable drawable) {
        // The drawable itself must not be null; a drawable holding no bitmap yields null through
        // the overload above.
        return getBytesFromBitmapRes(drawable.getBitmap());
    }

    public static final String getCnDate(String normalDate) {
        // Inputs of ten characters or fewer, or ones getDate cannot parse, come back unchanged;
        // only longer parsable strings are reformatted with DATE_NORMAL_CN.
        if (!TextUtils.isEmpty(normalDate) && normalDate.length() > 10) {
            Date date = getDate(normalDate);
            if (date != null) {
                normalDate = Const.DATE_NORMAL_CN.format(date);
            }
        }
        return normalDate;
    }

    public static final Date getDate(String date) {
        Date d = null;
        try {
            // Parses with the shared DATE_LONG format; an unparsable string gives null instead of
            // an exception.
            d = Const.DATE_LONG.parse(date);
        } catch (ParseException e) {
        }
        return d;
    }

    /**
     * 根据指定的nativePattern创建一个DateFormat对象
     *
     * @param regx 指定的时间格式
     * @return 一个不能为null的DateFormat对象
     */
    public static DateFormat getDateFormat(String regx) {
        // Each call builds a new SimpleDateFormat in the default locale, so the result is not
        // shared between callers.
        return new SimpleDateFormat(regx);
    }

    public static DisplayMetrics getDisplayMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        // Reads the metrics of the default display through the context held by the
        // GameCommunityMain singleton, so that instance must be set up first.
        WindowManager wm = (WindowManager) GameCommunityMain.getInstance().getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(dm);
        return dm;
    }

    public static final String getFormatDate(Date date) {
        // A null date formats as an empty string; otherwise the shared DATE_LONG format is used,
        // the same one getDate parses with.
        return date == null ? "" : Const.DATE_LONG.format(date);
    }

    public static String getIMSI(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // The subscriber id may be null when it is unavailable; isChinaMobileSimCard checks it for
        // emptiness before use.
        String IMSI = tm.getSubscriberId();
        return IMSI;
    }

    public static final String getLimitedDate() {
        // Yields the moment sixty minutes before now, formatted with DATE_LONG.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, -60);
        return getFormatDate(c.getTime());
    }

    public static SpannableString getLinkString(Context context, String string) {
        // Applies the same markup handling without a listener, so #topic# text loses its markers
        // but is not clickable.
        return getLinkString(context, string, null);
    }

    /**
     * 獲取帶連接的消息文本
     * (@name@ 高亮, #topic# 可點擊, 「text」 著色; 標記符號會被去掉)
     *
     * @param context
     * @param string
     * @param onUserNameClick
     * @return
     */
    public static SpannableString getLinkString(Context context, String string,
            final android.view.View.OnClickListener onUserNameClick) {
        // Three passes strip paired markers and record the start and end offsets of the inner
        // text: @name@ first, then #topic#, then 「text」. A pair with empty inner text is left as
        // written. Each removal shortens the string, so ranges saved by earlier passes are moved
        // through shiftRanges to keep pointing at the same characters in the final text.
        if (!TextUtils.isEmpty(string)) {
            int start = -1;
            int end = -1;
            List<int[]> nIndex = new ArrayList<int[]>();
            List<int[]> hIndex = new ArrayList<int[]>();
            List<int[]> bracketIndex = new ArrayList<int[]>();

            start = string.indexOf("@", 0);
            while (start > -1) {
                end = string.indexOf("@", start + 1);
                if (end >= start) {
                    // For "hi @bob@ see #t#", start is 3 and end is 7; "@bob@" becomes "bob" and
                    // the range [3, 6] is recorded. String.replace swaps every identical
                    // occurrence, not only this one.
                    String r = string.substring(start, end + 1);
                    if (r.length() > 2) {
                        r = r.substring(1, r.length() - 1);
                        string = string.replace(string.substring(start, end + 1), r);
                        nIndex.add(new int[]{start, start + r.length()});
                    }
                }
                if (end < 0) {
                    break;
                } else {
                    // The next search starts at the old closing marker's index, an offset taken
                    // before this replacement.
                    start = string.indexOf("@", end);
                }
            }

            // The "#" pass runs on the string already stripped of "@" markers; the ranges already
            // recorded are shifted as later markers are removed.
            start = string.indexOf("#", 0);
            while (start > -1) {
                end = string.indexOf("#", start + 1);
                if (end >= start) {
                    String r = string.substring(start, end + 1);
                    if (r.length() > 2) {
                        r = r.substring(1, r.length() - 1);
                        // Continuing the example, "hi bob see #t#" has its pair at 11 and 13; it
                        // becomes "hi bob see t" with range [11, 12], and the name range [3, 6]
                        // lies before the pair, so shiftRanges leaves it unchanged.
                        string = string.replace(string.substring(start, end + 1), r);
                        hIndex.add(new int[]{start, start + r.length()});
                        shiftRanges(nIndex, start, end);
                        // After a removal, end is moved to the last inner character, so the next
                        // search begins just past the text that was unwrapped.
                        end = start + r.length() - 1;
                    }
                }
                if (end < 0) {
                    break;
                } else {
                    start = string.indexOf("#", end + 1);
                }
            }

            // The opening and closing brackets differ, so the closing one is searched for
            // separately; after each removal, ranges from both earlier passes are shifted.
            start = string.indexOf("「", 0);
            while (start > -1) {
                end = string.indexOf("」", start + 1);
                if (end >= start) {
                    String r = string.substring(start, end + 1);
                    if (r.length() > 2) {
                        r = r.substring(1, r.length() - 1);
                        string = string.replace(string.substring(start, end + 1), r);
                        bracketIndex.add(new int[]{start, start + r.length()});
                        shiftRanges(nIndex, start, end);
                        shiftRanges(hIndex, start, end);
                        end = start + r.length() - 1;
                    }
                }
                if (end < 0) {
                    break;
                } else {
                    start = string.indexOf("「", end + 1);
                }
            }

            SpannableString spanableInfo = new SpannableString(string);
            // Name ranges take their text colours from the gc_text_style colour state list, with
            // black as the link colour.
            for (int[] n : nIndex) {
                ColorStateList colorStateList = context.getResources().getColorStateList(
                        ResourcesUtil.getColor("gc_text_style"));
                spanableInfo.setSpan(new TextAppearanceSpan(null, Typeface.NORMAL, -1,
                        colorStateList, ColorStateList.valueOf(Color.BLACK)), n[0], n[1],
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Without a listener, topics stay plain text. Every topic span calls the same listener
            // and passes a null View, so the listener cannot tell which topic was tapped.
            if (onUserNameClick != null) {
                for (final int[] h : hIndex) {
                    spanableInfo.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            onUserNameClick.onClick(null);
                        }
                    }, h[0], h[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            // Bracketed text is drawn in one fixed RGB colour.
            for (final int[] b : bracketIndex) {
                spanableInfo.setSpan(new ForegroundColorSpan(Color.rgb(0xFF, 0x69, 0xB4)), b[0],
                        b[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            return spanableInfo;
        } else {
            // Null or empty input gives an empty span string instead of null.
            return new SpannableString("");
        }
    }

    /**
     * Corrects recorded offsets after the markers at open and close were removed. An offset past
     * close loses two characters, one between them loses one, and one at or before open is
     * unchanged. With open 2 and close 6, the range [8, 10] becomes [6, 8] and [3, 5] becomes [2,
     * 4].
     */
    private static void shiftRanges(List<int[]> ranges, int open, int close) {
        for (int[] range : ranges) {
            for (int i = 0; i < range.length; i++) {
                if (range[i] > close) {
                    range[i] -= 2;
                } else if (range[i] > open) {
                    range[i]--;
                }
            }
        }
    }

    private static View getLoading(Context context, LayoutInflater inflater, int messageId) {
        // Uses the loading-row layout, which must contain a gcTvContent TextView; the message id
        // is resolved through the context.
        View view = inflater.inflate(ResourcesUtil.getLayout("gc_list_item_loading"), null);
        TextView contentView = (TextView) view.findViewById(ResourcesUtil.getId("gcTvContent"));
        contentView.setText(context.getString(messageId));
        return view;
    }

    /**
     * @param context
     * @return All installed applications
     */
    public static List<ResolveInfo> getLocalApps(Context context) {
        // The intent has no category, so every activity that handles ACTION_MAIN is returned,
        // possibly several per package.
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        return context.getPackageManager().queryIntentActivities(mainIntent, 0);
    }

    public static Object getObjectFromXml(String xml) {
        // Any failure while creating the parser or parsing is passed to log and turned into null,
        // so a failure cannot be told apart from a document that parses to null.
        try {
            XmlPullParser parserTmp = XmlPullParserFactory.newInstance().newPullParser();
            parserTmp.setInput(new StringReader(xml));
            return new XmlResourceParser(parserTmp).parse();
        } catch (Exception e) {
            Util.log(TAG, e.getMessage());
            return null;
        }
    }

    public static Object getObjectFromXml(XmlPullParser parser) {
        // Parses from wherever the caller's parser currently stands; errors give null as in the
        // overload above.
        try {
            XmlResourceParser xmlPullParser = new XmlResourceParser(parser);
            return xmlPullParser.parse();
        } catch (Exception e) {
            Util.log(TAG, e.getMessage());
            return null;
        }
    }

    public static Object getObjectFromXml(byte[] xml) {
        XmlResourceParser parser;
        try {
            // The bytes are decoded with the platform default charset before parsing.
            String xmlStr = new String(xml);
            Util.log(TAG, "Response.xml=" + xmlStr);
            XmlPullParser parserTmp = XmlPullParserFactory.newInstance().newPullParser();
            parserTmp.setInput(new StringReader(xmlStr));
            parser = new XmlResourceParser(parserTmp);
            return parser.parse();
        } catch (Exception e) {
            Util.log(TAG, e.getMessage());
            return null;
        }
    }

    /***
     * bitmap 设置圆角
     *
     * @param context        上下文
     * @param b              要更改的bitmap 对象
     * @return
     */
    public static Bitmap getRoundedCornerBitmap(Context context, Bitmap b) {
        // 修改图片为圆角
        if (b == null || b.getWidth() < 50 || b.getHeight() < 50) {
            // Null, and bitmaps under 50 pixels in either dimension, are returned as the same
            // object without rounding.
            return b;
        }
        int radius = 10;
        Bitmap roundCornerBitmap = Bitmap
                .createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(roundCornerBitmap);
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, b.getWidth(), b.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = radius;
        paint.setAntiAlias(true);
        // The rounded rectangle is painted opaque on a transparent ARGB_8888 bitmap. With SRC_IN
        // the source is then kept only inside that shape, so the corners, with a radius of 10
        // pixels, become transparent. The input bitmap is neither modified nor recycled.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(b, rect, rect, paint);
        return roundCornerBitmap;
    }

    public static final String getShortDate(String normalDate) {
        // Follows the same rule as getCnDate but formats with DATE_SHORT.
        if (!TextUtils.isEmpty(normalDate) && normalDate.length() > 10) {
            Date date = getDate(normalDate);
            if (date != null) {
                normalDate = Const.DATE_SHORT.format(date);
            }
        }
        return normalDate;
    }

    /**
     * 將byte流生成的bitmap創建對應的軟引用
     *
     * @param byteBitmap
     * @return the object of soft reference
     */
    public static final SoftReference<Bitmap> getSoftBitmapReference(byte[] byteBitmap) {
        // The reference may hold null when decoding fails, and the garbage collector may clear it
        // under memory pressure, so callers must check get() each time.
        Bitmap bitmap = getBitmapFromBytes(byteBitmap);
        return new SoftReference<Bitmap>(bitmap);
    }

    public static ListItem[] getSubCategories(String key) {
        return getSubCategories(key, false);
    }

    public static ListItem[] getSubCategories(String key, boolean excludeFirst) {
        List<ListItem> subList = new ArrayList<ListItem>();
        // Collects every category whose key contains key as a substring, other than key itself:
        // with key "1", the keys "10" and "21" both match. The results are sorted by ListItem's
        // own ordering.
        Iterator<Map.Entry<String, Category>> iterator = CommunityActivity.sCategory.entrySet()
                .iterator();
        while (iterator.hasNext()) {
            Map.Entry<java.lang.String, Category> nextEntry = iterator.next();
            if (nextEntry.getKey().contains(key) && !key.equals(nextEntry.getKey())) {
                subList.add(new ListItem(nextEntry.getValue().getKey(), nextEntry.getValue().getName()));
            }
        }
        Collections.sort(subList);
        // The element removed is the last one after sorting, and only when more than one item is
        // present.
        if (excludeFirst && subList.size() > 1) {
            subList.remove(subList.size() - 1);
        }
        return subList.toArray(new ListItem[0]);
    }

    /**
     * 獲取指定長度字符串
     *
     * @param string
     * @param limit
     * @return
     */
    public static final String getSubString(String string, int limit, boolean needAppend) {
        // Null, empty, or strings no longer than limit return unchanged. getSubString("abcdefg",
        // 5, true) gives "abcde...", so the result can be three characters longer than limit.
        if (!TextUtils.isEmpty(string) && string.length() > limit) {
            string = needAppend ? string.substring(0, limit) + "..." : string
                    .substring(0, limit);
        }
        return string;
    }

    public static View getTextItem(Context context, LayoutInflater inflater, byte itemType) {
        View view = null;
        // Codes 3 and 4 produce a loading row, and codes 1, 2 and 5 produce a text row with a
        // fixed message; any other code returns null.
        switch (itemType) {
            case 5:
                view = getTextItem(context, inflater, ResourcesUtil.getString("gc_get_data_failure"));
                break;
            case 3:
                view = getLoading(context, inflater, ResourcesUtil.getString("gc_getting_data"));
                break;
            case 4:
                view = getLoading(context, inflater,
                        ResourcesUtil.getString("gc_getting_next_page"));
                break;
            case 2:
                view = getTextItem(context, inflater, ResourcesUtil.getString("gc_empty_content"));
                break;
            case 1:
                view = getTextItem(context, inflater,
                        ResourcesUtil.getString("gc_item_data_is_null"));
                break;
        }
        return view;
    }

    public static View getTextItem(Context context, LayoutInflater inflater, int messageId) {
        // Inflates the empty-content row layout and sets its gcTvContent text from the message id.
        View view = inflater.inflate(ResourcesUtil.getLayout("gc_list_item_empty_content"), null);
        TextView contentView = (TextView) view.findViewById(ResourcesUtil.getId("gcTvContent"));
        contentView.setText(context.getString(messageId));
        return view;
    }

    public static Bitmap getUnloadedBitmap(Bitmap srcBitmap, boolean needRecycle) {
        Bitmap destBitmap;
        int width, height;
        height = srcBitmap.getHeight();
        width = srcBitmap.getWidth();
        // Builds a greyscale copy: a saturation of 0 removes colour, and the RGB_565 target drops
        // any transparency.
        destBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(destBitmap);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        canvas.drawBitmap(srcBitmap, 0, 0, paint);
        // With needRecycle set, the source is recycled, so the caller must not draw or read it
        // afterwards.
        if (needRecycle) {
            srcBitmap.recycle();
        }
        return destBitmap;
    }

    public static boolean isAirplaneModeOn(Context context) {
        // A missing setting is read as 0, which means off.
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * @param context
     * @return whether networks is multi or not
     */
    public static boolean isAvailableMultiNetworks(Context context) {
        // True only when at least one connected Wi-Fi network and at least one connected network
        // of another type exist at the same time.
        boolean isGPRS = false;
        boolean isWIFI = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            Util.log("Network", "couldn't get connectivity manager");
        } else {
            NetworkInfo[] tempNetinfo = connectivityManager.getAllNetworkInfo();
            if (tempNetinfo != null) {
                for (int i = 0; i < tempNetinfo.length; i++) {
                    if (tempNetinfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        if (tempNetinfo[i].getType() == ConnectivityManager.TYPE_WIFI) {
                            Util.log("Network", "network [" + Const.Network.WIFI + "] is available");
                            isWIFI = true;
                        } else {
                            Util.log("Network", "network ["
                                    + tempNetinfo[i].getExtraInfo() + "] is available");
                            isGPRS = true;
                        }
                    }
                }
            }
        }
        return isGPRS && isWIFI;
    }

    /**
     * 判断SIM卡是否是中国移动的卡
     *
     * @param context
     * @return
     */
    public static boolean isChinaMobileSimCard(Context context) {
        // Returns the SIM-ready state only if the subscriber id contains one of three fixed codes
        // anywhere in it; an empty or null id gives false.
        boolean isAvailable = Util.isSimcardAvailable(context);
        String simCardNum = Util.getIMSI(context);
        if (!TextUtils.isEmpty(simCardNum)
                && (simCardNum.indexOf("46000") > -1 || simCardNum.indexOf("46002") > -1 || simCardNum
                .indexOf("46007") > -1)) {
            return isAvailable;
        }
        return false;
    }

    /**
     * @param context
     * @return whether memory is low or not
     */
    public static boolean isLowMemory(Context context) {
        return false;
    }

    /**
     * @param context
     * @return whether networks is multi or not and user selected one
     */
    public static boolean isMultiNetworks(final Context context) {
        // The dialog is shown without waiting, so the return value only says that two networks
        // were found, not what the user picked. Confirming opens the wireless settings; the
        // negative button does nothing.
        boolean multiNetworks;
        if (isAvailableMultiNetworks(context)) {
            showConfirmDialog(context,
                    context.getString(ResourcesUtil.getString("gc_network_multi_networks")),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                context.startActivity(new Intent(
                                        android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, null);
            multiNetworks = true;
        } else {
            multiNetworks = false;
        }
        return multiNetworks;
    }

    /**
     * @param context
     * @param network
     * @return whether network is available or not
     */
    public static boolean isNetworkAvailable(Context context, String network) {
        // Compares the requested name with getAPType of each connected network. TextUtils.equals
        // treats two nulls as equal, so a null name matches a connected network that has no
        // extra-info field.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            Log.w("Network", "couldn't get connectivity manager");
        } else {
            NetworkInfo[] tempNetinfo = connectivityManager.getAllNetworkInfo();
            if (tempNetinfo != null) {
                for (int i = 0; i < tempNetinfo.length; i++) {
                    if (tempNetinfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        String apType = getAPType(tempNetinfo[i]);
                        if (TextUtils.equals(network, apType)) {
                            Log.v("Network", "network " + network + " is available");
                            return true;
                        }
                    }
                }
            }
        }
        Log.v("Network", "network " + network + " is not available");
        return false;
    }

    /**
     * @param context
     * @return whether network is connected or not
     */
    public static boolean isNetworkConnected(Context context) {
        // Looks only at the active network; a null active network counts as not connected.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean connected = false;
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            connected = true;
        }
        if (connected) {
            log("Network", "network [" + GameCommunityMain.getCurrentNetwork() + "] is connected.");
        }
        return connected;
    }

    public static boolean isSimcardAvailable(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Only SIM_STATE_READY counts; absent, locked or unknown states give false.
        int state = telephonyManager.getSimState();
        return TelephonyManager.SIM_STATE_READY == state;
    }

    public static boolean isSymblic(File file) {
        try {
            // getAbsolutePath does not resolve links or "." and ".." parts, while getCanonicalPath
            // does. True can therefore also come from such parts or from a linked parent
            // directory, and an IOException gives false.
            if (!file.getCanonicalPath().equals(file.getAbsolutePath())) {
                return true;
            }
        } catch (IOException e) {
        }
        return false;
    }

    public static void loadPropertiesFromXMLResource(Context context, Properties properties,
                                                     int resourceId) {
        // A missing or unreadable resource is silently ignored and leaves properties untouched.
        android.content.res.XmlResourceParser parser = null;
        try {
            parser = context.getResources().getXml(resourceId);
        } catch (Exception e) {
        }
        if (parser == null) {
            return;
        }
        try {
            String key = null;
            int eventType = parser.getEventType();
            // Stores each text node under the name of the most recent start tag, so
            // <host>example</host> sets host to example, and a later tag with the same name
            // overwrites the earlier value. Parse errors are rethrown as RuntimeException.
            while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    key = parser.getName();
                } else if (parser.getEventType() == XmlPullParser.TEXT) {
                    properties.setProperty(key, parser.getText());
                }

                parser.next();
                eventType = parser.getEventType();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        parser.close();
    }

    public static void log(String tag, String info) {
    }

    public static void openUrl(Context context, String url) {
        // A null context is ignored; an unparsable URL or a missing activity to view it is caught
        // and printed rather than thrown.
        if (context != null) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static byte[] readWholeFile(String path) throws IOException {
        File file = new File(path);
        // The array is sized from File.length cast to int and filled by a single read call.
        int length = (int) file.length();
        InputStream in = new FileInputStream(file);
        byte[] content = new byte[length];
        in.read(content);
        return content;
    }

    public static void run(String command) {
        try {
            // exec starts the process and returns without waiting; the command, or the error
            // message on failure, goes to log.
            Runtime.getRuntime().exec(command);
            Util.log(TAG, command);
        } catch (Exception e) {
            Util.log(TAG, e.getMessage());
        }
    }

    public static void saveFile(byte[] content, String path) throws IOException {
        File file = new File(path);
        // Missing parent directories are created first, and an existing file is overwritten.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(content);
        out.close();
    }

    /***
     * 动态设置ListView 的高度
     *
     * @param listView
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // The adapter must be a BaseAdapter or the cast fails; with no adapter, the height is left
        // as it is.
        BaseAdapter listAdapter = (BaseAdapter) listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        // Each row is measured with an unspecified size, so rows report their natural height. For
        // three rows of 40 pixels and a 2-pixel divider, the height is 120 plus 2 times 2, which
        // is 124.
        int totalHeight = 0;
        int count = listAdapter.getCount();
        for (int i = 0; i < count; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            // 计算子项View的宽高
            totalHeight += listItem.getMeasuredHeight();
            // 統計所有子項的總高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()獲取子項間分隔符占用的高度
        // params.height最後得到整個ListView完整顯示需要的高度
        listView.setLayoutParams(params);
    }

    /**
     * @param context
     * @param des
     * @param ok
     */
    public static AlertDialog showAlertDialog(Context context, String des,
                                              final android.view.View.OnClickListener ok) {
        return showAlertDialog(context, des, null, ok);
    }

    /**
     * @param context
     * @param des
     * @param title
     * @param ok
     */
    public static AlertDialog showAlertDialog(Context context, String des, String title,
                                              final android.view.View.OnClickListener ok) {
        AlertDialog.Builder mBuilder = null;
        String besDesc = des;
        // A null message is shown as the text "null", because "" + null concatenates that word.
        if (des == null) {
            besDesc = "" + des;
        }
        mBuilder = new AlertDialog.Builder(context);
        mBuilder.setTitle(ResourcesUtil.getString("gc_dialog_information"));
        // Back presses and outside taps cannot dismiss the dialog, and its single button calls ok
        // with a null View.
        mBuilder.setMessage(besDesc).setCancelable(false).setPositiveButton(
                ResourcesUtil.getString("gc_dialog_sure"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (ok != null) {
                    ok.onClick(null);
                }
            }
        });
        // The dialog is already showing when returned, so callers use the result only to dismiss
        // or inspect it.
        AlertDialog alertDialog = mBuilder.create();
        alertDialog.show();
        return alertDialog;
    }

    /**
     * @param context
     * @param des
     * @param positiveIds
     * @param negativeIds
     * @param yes
     * @param no
     */
    public static AlertDialog showConfirmDialog(Context context, String des, int positiveIds,
                                                int negativeIds, final View.OnClickListener yes, final View.OnClickListener no) {
        // Button labels come from the two resource ids. Each button forwards to its listener with
        // a null View, and a null listener just lets the dialog close.
        AlertDialog.Builder mBuilder = null;
        String besDesc = des;
        if (des == null) {
            besDesc = "" + des;
        }
        mBuilder = new AlertDialog.Builder(context);
        mBuilder.setTitle(ResourcesUtil.getString("gc_dialog_information"));
        mBuilder.setMessage(besDesc).setCancelable(false)
                .setPositiveButton(positiveIds, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (yes != null) {
                            yes.onClick(null);
                        }
                    }
                })
                .setNegativeButton(negativeIds, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (no != null) {
                            no.onClick(null);
                        }
                    }
                });
        AlertDialog alertDialog = mBuilder.create();
        alertDialog.show();
        return alertDialog;
    }

    /**
     * @param context
     * @param des
     * @param yes
     * @param no
     */
    public static AlertDialog showConfirmDialog(Context context, String des,
                                                final View.OnClickListener yes, final View.OnClickListener no) {
        // Uses the gc_dialog_sure and gc_dialog_clear labels for the two buttons.
        return showConfirmDialog(context, des, ResourcesUtil.getString("gc_dialog_sure"),
                ResourcesUtil.getString("gc_dialog_clear"), yes, no);
    }

    public static AlertDialog showConfirmDialog(Context context, String des,
                                                final View.OnClickListener positive, final View.OnClickListener listener, final View.OnClickListener no) {
        AlertDialog.Builder mBuilder = null;
        String besDesc = des;
        if (des == null) {
            besDesc = "" + des;
        }
        mBuilder = new AlertDialog.Builder(context);
        mBuilder.setTitle(ResourcesUtil.getString("gc_dialog_information"));
        // The button labels are fixed to gc_dialog_positive and gc_dialog_cancel, which call
        // positive and no respectively, each with a null View.
        mBuilder.setMessage(besDesc).setCancelable(false)
                .setPositiveButton(ResourcesUtil.getString("gc_dialog_positive"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                if (positive != null) {
                                    positive.onClick(null);
                                }
                            }
                        })
                .setNegativeButton(ResourcesUtil.getString("gc_dialog_cancel"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                if (no != null) {
                                    no.onClick(null);
                                }
                            }
                        });
        AlertDialog alertDialog = mBuilder.create();
        alertDialog.show();
        return alertDialog;
    }

    public static final void showMessage(Context context, int resId) {
        showMessage(context, resId, Toast.LENGTH_SHORT);
    }

    public static final void showMessage(Context context, int resId, int duration) {
        showMessage(context, resId, duration, false);
    }

    public static final void showMessage(Context context, int resId, int duration, boolean center) {
        // The toast is built from a string resource; with center set, centre gravity is applied
        // after show.
        Toast toast = Toast.makeText(context, resId, duration);
        toast.show();
        if (center) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
    }

    public static final void showMessage(Context context, String msg) {
        showMessage(context, msg, Toast.LENGTH_SHORT);
    }

    public static final void showMessage(Context context, String msg, int duration) {
        Toast toast = Toast.makeText(context, msg, duration);
        toast.show();
    }

    public static final byte[] toByteArray(InputStream is) throws IOException {
        // Reads in 4 KiB chunks until read reports no more bytes; the input stream stays open and
        // remains the caller's to close.
        byte[] buf = new byte[4096];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int len = 0;
        while ((len = is.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        out.close();
        return out.toByteArray();
    }

    public static User userFromString(String usr) {
        // Null input gives null. IO and parser failures, and parsed objects that are not a User,
        // also give null, while other runtime exceptions propagate.
        if (usr == null) {
            return null;
        }
        try {
            XmlPullParser p = XmlPullParserFactory.newInstance().newPullParser();
            p.setInput(new StringReader(new String(usr)));
            XmlResourceParser parser = new XmlResourceParser(p);
            Object o = parser.parse();
            if (o == null || !(o instanceof User)) {
                return null;
            }
            return (User) o;
        } catch (IOException e1) {
            return null;
        } catch (XmlPullParserException e2) {
            e2.printStackTrace();
            return null;
        }
    }

}
