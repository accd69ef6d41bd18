/*
 * Static helpers for an Android SDK: file and stream copying, network and SIM checks, date and
 * price formatting, parsing server replies into Response objects, and building Intents, dialogs
 * and toasts. The methods hold no state of their own; a few share the date formats in Const and
 * the strings from ResourcesUtil. Network checks walk every NetworkInfo from ConnectivityManager
 * and use getAPType to pull a label out of each one's text form. Reply bytes go through
 * getObjectFromXml, which picks either a plain key=value reader or an XML pull parser. Debug
 * output goes through log, which the constant flag turns off.
 */
package cn.telvebex.sdk.util;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import cn.telvebex.gamecommunity.response.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.lang.ref.SoftReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class Util {
   private static final String TAG = "Util";
   /**
    * A compile-time false, so log() prints nothing. Methods that call android.util.Log directly,
    * such as getAvailableNetwork and isNetworkAvailable, still write their messages.
    */
   private static final boolean DEVELOPMENT_LOGGING_ENABLED = false;

   /**
    * Counts a network as active while it is still connecting, not only once it is connected.
    */
   public static boolean activeNetwork(NetworkInfo.State state) {
      return NetworkInfo.State.CONNECTED == state || NetworkInfo.State.CONNECTING == state;
   }

   /**
    * Recursive copy: it recreates each directory and hands plain files to copyFile. mkdir makes
    * only the last path level, so the parent of desFile must already exist.
    */
   public static void copyDirectory(File srouceFile, File desFile) throws IOException {
      if (srouceFile.isDirectory()) {
         if (!desFile.exists()) {
            desFile.mkdir();
         }

         String[] fileNames = srouceFile.list();

         for (int i = 0; i < fileNames.length; i++) {
            copyDirectory(new File(srouceFile, fileNames[i]), new File(desFile, fileNames[i]));
         }
      } else {
         copyFile(srouceFile, desFile);
      }
   }

   /**
    * Both streams are handed to copyStream, which closes them once the data is copied.
    */
   public static void copyFile(File sourceFile, File desFile) throws IOException {
      FileInputStream fis = new FileInputStream(sourceFile);
      FileOutputStream fos = new FileOutputStream(desFile);
      copyStream(fis, fos);
   }

   public static void copyStream(InputStream fis, OutputStream fos) throws IOException {
      // The char literal gives a 16384-byte (16 KiB) buffer.
      byte[] buffer = new byte['\u4000'];

      while (true) {
         int readBytes = fis.read(buffer);
         // read returns -1 at end of stream and 0 only for an empty buffer, so any value of zero
         // or less ends the copy. Both streams are then closed here, and the caller must not reuse
         // them.
         if (readBytes <= 0) {
            fis.close();
            fos.close();
            return;
         }

         fos.write(buffer, 0, readBytes);
      }
   }

   /**
    * Runtime.exec(String) splits the command on whitespace. A path that contains a space therefore
    * becomes two arguments to ln.
    */
   public static void createSymbolic(String src, String dest) {
      String cmd = "ln -s " + src + " " + dest;
      run(cmd);
   }

   /**
    * Deletes depth first, children before their parent, because File.delete removes only empty
    * directories. The boolean results are ignored, so a failed delete is silent.
    */
   public static void deleteFiles(File startFileDir) {
      if (startFileDir.isDirectory()) {
         String[] files = startFileDir.list();
         String[] names = files;
         int count = files.length;

         for (int index = 0; index < count; index++) {
            String file = names[index];
            deleteFiles(new File(startFileDir, file));
         }
      }

      startFileDir.delete();
   }

   /**
    * Linear search that returns the first entry whose activity's package name equals pkgName. An
    * empty name, a null list or an empty list gives null without searching.
    */
   public static ResolveInfo findApp(String pkgName, List<ResolveInfo> apps) {
      if (!TextUtils.isEmpty(pkgName) && apps != null && apps.size() != 0) {
         Iterator iterator = apps.iterator();

         ResolveInfo app;
         do {
            if (!iterator.hasNext()) {
               return null;
            }

            app = (ResolveInfo) iterator.next();
         } while (!pkgName.equals(app.activityInfo.packageName));

         return app;
      } else {
         return null;
      }
   }

   /**
    * Replaces the placeholders {0}, {1}… with the params in order. For example, format("{0} of
    * {1}", "a", "b") gives "a of b". With no params the source comes back unchanged.
    */
   public static String format(String source, String... params) {
      if (params != null && params.length != 0) {
         for (int i = 0; i < params.length; i++) {
            source = source.replace("{" + i + "}", params[i]);
         }

         return source;
      } else {
         return source;
      }
   }

   /**
    * Pulls a label from NetworkInfo.toString(). It finds "extra" in any case, skips 7 characters
    * past that point, and reads up to the next comma. For example, "... extra: abc, roaming ..."
    * gives "abc". It returns null when the text has no "extra".
    */
   public static String getAPType(NetworkInfo NetworkID) {
      String APType = null;
      if (NetworkID != null && !"".equals(NetworkID)) {
         String netInfo = NetworkID.toString();
         int locExtra = netInfo.toLowerCase().indexOf("extra");
         if (locExtra != -1) {
            String extraInfo = netInfo.substring(locExtra);
            int locComma = locExtra + extraInfo.indexOf(",");
            APType = netInfo.substring(locExtra + 7, locComma).trim();
         }
      }

      return APType;
   }

   /**
    * Returns the getAPType label of the first network, in array order, whose state is CONNECTED.
    * It returns null when the manager is missing or no network is connected. The label itself can
    * also be null.
    */
   public static String getAvailableNetwork(Context ctx) {
      ConnectivityManager connMan = (ConnectivityManager) ctx.getSystemService("connectivity");
      if (connMan == null) {
         Log.w("Network", "couldn't get connectivity manager");
      } else {
         NetworkInfo[] info = connMan.getAllNetworkInfo();
         if (info != null) {
            for (int i = 0; i < info.length; ++i) {
               if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                  Log.v("Network", "network [" + info[i].getExtraInfo() + "] is available");
                  NetworkInfo NetworkID = info[i];
                  return getAPType(NetworkID);
               }
            }
         }
      }

      Log.v("Network", "network is not available");
      return null;
   }

   /**
    * Null input gives null. Bytes that cannot be decoded also give null, because decodeByteArray
    * returns null for them and any exception is swallowed.
    */
   public static final Bitmap getBitmapFromBytes(byte[] bitMapBytes) {
      Bitmap bitmap = null;

      try {
         if (bitMapBytes != null) {
            bitmap = BitmapFactory.decodeByteArray(bitMapBytes, 0, bitMapBytes.length);
         }
      } catch (Exception e) {
         ;
      }

      return bitmap;
   }

   /**
    * Decodes the resource and re-encodes it as PNG. PNG is lossless, so the quality value of 100
    * has no effect.
    */
   public static final byte[] getBytesFromBitmapRes(Context context, int bitmapResID) {
      Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), bitmapResID);
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
      return bos.toByteArray();
   }

   /**
    * Null bitmap gives null; otherwise it gives the PNG-encoded bytes.
    */
   public static final byte[] getBytesFromBitmapRes(Bitmap map) {
      if (map == null) {
         return null;
      } else {
         ByteArrayOutputStream bos = new ByteArrayOutputStream();
         map.compress(Bitmap.CompressFormat.PNG, 100, bos);
         return bos.toByteArray();
      }
   }

   public static byte[] getBytesFromBitmapRes(BitmapDrawable bitmapDrawable) {
      return getBytesFromBitmapRes(bitmapDrawable.getBitmap());
   }

   /**
    * Only strings longer than 10 characters are parsed with Const.DATE_LONG and reformatted with
    * Const.DATE_NORMAL_CN. A shorter string, or one that fails to parse, comes back unchanged.
    */
   public static final String getCnDate(String date) {
      if (!TextUtils.isEmpty(date) && date.length() > 10) {
         Date dt = getDate(date);
         if (dt != null) {
            date = Const.DATE_NORMAL_CN.format(dt);
         }
      }

      return date;
   }

   /**
    * Returns null instead of throwing when the text does not match Const.DATE_LONG.
    */
   public static final Date getDate(String date) {
      Date dt = null;

      try {
         dt = Const.DATE_LONG.parse(date);
      } catch (ParseException e) {
         ;
      }

      return dt;
   }

   public static DateFormat getDateFormat(String format) {
      return new SimpleDateFormat(format);
   }

   public static DisplayMetrics getDisplayMetrics(Context context) {
      DisplayMetrics metrics = new DisplayMetrics();
      ((WindowManager) context.getSystemService("window")).getDefaultDisplay().getMetrics(metrics);
      return metrics;
   }

   /**
    * Null gives an empty string, not "null".
    */
   public static final String getFormatDate(Date date) {
      return date == null ? "" : Const.DATE_LONG.format(date);
   }

   /**
    * TelephonyManager can return null here, for example when no subscriber ID is available, so
    * callers check for empty.
    */
   public static String getIMSI(Context ctx) {
      TelephonyManager tm = (TelephonyManager) ctx.getSystemService("phone");
      return tm.getSubscriberId();
   }

   /**
    * A null action defaults to MAIN and a null category defaults to DEFAULT. The component and
    * data are set only when they are given.
    */
   public static Intent getIntent(String action, String category, ComponentName componentname, Uri data) {
      if (action == null) {
         action = "android.intent.action.MAIN";
      }

      if (category == null) {
         category = "android.intent.category.DEFAULT";
      }

      Intent intent = new Intent(action);
      if (category != null) {
         intent.addCategory(category);
      }

      if (componentname != null) {
         intent.setComponent(componentname);
      }

      if (data != null) {
         intent.setData(data);
      }

      return intent;
   }

   /**
    * Queries every activity that answers a bare MAIN intent with no category filter and no flags,
    * so the list can hold more than launcher entries.
    */
   public static List<ResolveInfo> getLocalApps(Context context) {
      Intent mainIntent = new Intent("android.intent.action.MAIN");
      List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(mainIntent, 0);
      return apps;
   }

   /**
    * Splits on carriage returns and reads "key=value" lines. For example, "hRet=0\rstatus=ok"
    * gives status 0 and message "ok", while any hRet other than "0" gives status -1. A line
    * qualifies if it contains the key anywhere, and a later match overwrites an earlier one.
    */
   public static Object getObjectFromStr(String responseStr) {
      try {
         String[] lines = responseStr.split("\r");
         String hRet = "";
         String status = "";

         for (int i = 0; i < lines.length; ++i) {
            if (lines[i].contains("hRet")) {
               hRet = lines[i].substring(lines[i].indexOf("=") + 1);
            }

            if (lines[i].contains("status")) {
               status = lines[i].substring(lines[i].indexOf("=") + 1);
            }
         }

         Response response = new Response();
         response.setStatus("0".equals(hRet) ? 0 : -1);
         response.setMessage(status);
         return response;
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Parses a compiled XML resource with the SDK's own XmlResourceParser wrapper. It returns null
    * after logging when parsing fails.
    */
   public static Object getObjectFromXml(Context context, int resId) {
      try {
         android.content.res.XmlResourceParser xml = context.getResources().getXml(resId);
         XmlResourceParser xmlParser = new cn.telvebex.sdk.util.XmlResourceParser(xml);
         return xmlParser.parse();
      } catch (Exception e) {
         log("Util", e.getMessage());
         return null;
      }
   }

   public static Object getObjectFromXml(byte[] result) {
      try {
         cn.telvebex.sdk.util.XmlResourceParser xmlParser = null;
         // Uses the platform default charset. The text is trimmed so that surrounding whitespace
         // does not reach either parser.
         String xml = new String(result);
         xml = xml.trim();
         log("Util", "Response.xml=" + xml);
         Object response;
         // Replies that mention hRet go to the key=value reader. Everything else is treated as an
         // XML document.
         if (!TextUtils.isEmpty(xml) && xml.contains("hRet")) {
            response = getObjectFromStr(xml);
         } else {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(xml));
            xmlParser = new cn.telvebex.sdk.util.XmlResourceParser(parser);
            response = xmlParser.parse();
         }

         return response;
      } catch (Exception e) {
         log("Util", e.getMessage());
         return null;
      }
   }

   /**
    * Turns an amount in hundredths into a decimal string. For example, 150 gives "1.5" and 100
    * gives "1.0".
    */
   public static String getPrice(int price) {
      try {
         return String.valueOf(price / 100.0F);
      } catch (Exception e) {
         e.printStackTrace();
         return "0";
      }
   }

   /**
    * The same conversion for text, so "250" gives "2.5". Text that is not a number gives "0".
    */
   public static String getPrice(String priceText) {
      try {
         return String.valueOf(Float.valueOf(priceText).floatValue() / 100.0F);
      } catch (Exception e) {
         e.printStackTrace();
         return "0";
      }
   }

   /**
    * Uses the same length and parse rules as getCnDate, but formats with Const.DATE_SHORT.
    */
   public static final String getShortDate(String date) {
      if (!TextUtils.isEmpty(date) && date.length() > 10) {
         Date dt = getDate(date);
         if (dt != null) {
            date = Const.DATE_SHORT.format(dt);
         }
      }

      return date;
   }

   /**
    * The reference holds null when decoding fails, and the garbage collector may clear it under
    * memory pressure, so get() must be null-checked.
    */
   public static final SoftReference<Bitmap> getSoftBitmapReference(byte[] bitMapBytes) {
      Bitmap bitmap = getBitmapFromBytes(bitMapBytes);
      SoftReference reference = new SoftReference(bitmap);
      return reference;
   }

   /**
    * Cuts the string to length characters and, when asked, adds "...". For example, ("abcdef", 3,
    * true) gives "abc...". Strings that are empty or already short enough come back unchanged.
    */
   public static final String getSubString(String string, int length, boolean havePoint) {
      if (!TextUtils.isEmpty(string) && string.length() > length) {
         string = havePoint ? String.valueOf(string.substring(0, length)) + "..." : string.substring(0, length);
      }

      return string;
   }

   /**
    * The setting defaults to 0 when absent, which reads as airplane mode off.
    */
   public static boolean isAirplaneModeOn(Context context) {
      return Settings.System.getInt(context.getContentResolver(), "airplane_mode_on", 0) != 0;
   }

   /**
    * True only when a connected network of type 1 (logged as wifi) and at least one connected
    * network of any other type are both present. A missing manager or empty list gives false.
    */
   public static boolean isAvailableMultiNetworks(Context ctx) {
      boolean wifi = false;
      boolean mobile = false;
      boolean result = true;
      ConnectivityManager connMan = (ConnectivityManager) ctx.getSystemService("connectivity");
      if (connMan == null) {
         log("Network", "couldn't get connectivity manager");
      } else {
         NetworkInfo[] info = connMan.getAllNetworkInfo();
         if (info != null) {
            for (int i = 0; i < info.length; ++i) {
               if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                  if (info[i].getType() == 1) {
                     wifi = true;
                     log("Network", "network [" + Const.Network.WIFI + "] is available");
                  } else {
                     mobile = true;
                     log("Network", "network [" + info[i].getExtraInfo() + "] is available");
                  }
               }
            }
         }
      }

      if (!wifi || !mobile) {
         result = false;
      }

      return result;
   }

   /**
    * Requires both a ready SIM, from isSimcardAvailable, and an IMSI containing one of three
    * prefix strings. indexOf matches the digits anywhere in the IMSI, not only at the start. An
    * empty or null IMSI gives false.
    */
   public static boolean isChinaMobileSimCard(Context ctx) {
      boolean result = isSimcardAvailable(ctx);
      String simNum = getIMSI(ctx);
      if (!TextUtils.isEmpty(simNum)) {
         if (simNum.indexOf("46000") <= -1 && simNum.indexOf("46002") <= -1 && simNum.indexOf("46007") <= -1) {
            result = false;
            return result;
         }
      } else {
         result = false;
      }

      return result;
   }

   public static boolean isLowMemory(Context context) {
      return false;
   }

   /**
    * Matches each connected network's getAPType label against type. TextUtils.equals treats two
    * nulls as equal, so a null type matches a connected network whose text has no "extra". A
    * missing manager gives false.
    */
   public static boolean isNetworkAvailable(Context ctx, String type) {
      boolean result = false;
      ConnectivityManager connMan = (ConnectivityManager) ctx.getSystemService("connectivity");
      if (connMan == null) {
         Log.w("Network", "couldn't get connectivity manager");
      } else {
         NetworkInfo[] info = connMan.getAllNetworkInfo();
         if (info != null) {
            for (int i = 0; i < info.length; ++i) {
               if (info[i].getState() == NetworkInfo.State.CONNECTED
                     && TextUtils.equals(type, getAPType(info[i]))) {
                  result = true;
                  Log.v("Network", "network " + type + " is available");
                  break;
               }
            }

            if (!result) {
               Log.v("Network", "network " + type + " is not available");
            }
         } else {
            Log.v("Network", "network " + type + " is not available");
         }
      }

      return result;
   }

   /**
    * The GameBase call in the message still runs when connected, even though log discards the
    * text.
    */
   public static boolean isNetworkConnected(Context ctx) {
      boolean flag = false;
      NetworkInfo activeNetwork = ((ConnectivityManager) ctx.getSystemService("connectivity"))
            .getActiveNetworkInfo();
      if (activeNetwork != null && activeNetwork.isConnected()) {
         flag = true;
      }

      if (flag) {
         log("Network", "network [" + GameBase.getCurrentNetwork() + "] is connected.");
      }

      return flag;
   }

   /**
    * Compares the SIM state with the code 5; any other state gives false.
    */
   public static boolean isSimcardAvailable(Context ctx) {
      TelephonyManager tm = (TelephonyManager) ctx.getSystemService("phone");
      return tm.getSimState() == 5;
   }

   /**
    * True whenever the canonical path, with links and relative segments resolved, differs from the
    * absolute path. If resolving fails with IOException, the result stays false.
    */
   public static boolean isSymblic(File file) {
      boolean res = false;

      try {
         String canonical = file.getCanonicalPath();
         String modal = file.getAbsolutePath();
         if (!canonical.equals(modal)) {
            res = true;
         }
      } catch (IOException e) {
         ;
      }

      return res;
   }

   /**
    * Accepts exactly 11 ASCII digits and nothing else. For example, "12345678901" matches and
    * "1234" does not.
    */
   public static boolean isValidChinaMobile(String imsi) {
      String patternStr = "^\\d{11}$";
      Pattern pattern = Pattern.compile(patternStr);
      Matcher match = pattern.matcher(imsi);
      return match.matches();
   }

   public static void log(String tag, String message) {
      if (DEVELOPMENT_LOGGING_ENABLED) {
         Log.d(tag, message);
      }

   }

   /**
    * Reads an asset fully into a String using the default charset. It returns null if the asset is
    * missing or a read fails, and both streams are closed in every case.
    */
   public static String readFile(Context context, String fileName) {
      ByteArrayOutputStream baos = null;
      String json = null;
      InputStream is = null;

      try {
         is = context.getAssets().open(fileName);
         baos = new ByteArrayOutputStream();
         byte[] buffer = new byte[512];

         int len;
         while ((len = is.read(buffer)) > -1) {
            baos.write(buffer, 0, len);
         }

         json = new String(baos.toByteArray());
      } catch (FileNotFoundException e) {
         e.printStackTrace();
      } catch (IOException e) {
         e.printStackTrace();
      } finally {
         if (is != null) {
            try {
               is.close();
            } catch (IOException e) {
               e.printStackTrace();
            }
         }

         if (baos != null) {
            try {
               baos.close();
            } catch (IOException e) {
               e.printStackTrace();
            }
         }

      }

      return json;
   }

   /**
    * Reads the whole resource in chunks until the stream ends. A missing resource throws
    * FileNotFoundException.
    */
   public static byte[] readFiles(String fileName) throws IOException {
      InputStream in = Util.class.getResourceAsStream(fileName);
      if (in == null) {
         throw new FileNotFoundException(fileName);
      }
      // toByteArray does not close its input, so the stream is closed here.
      byte[] buffer = toByteArray(in);
      in.close();
      return buffer;
   }

   /**
    * The buffer is sized from File.length(), which is cast to int.
    */
   public static byte[] readWholeFile(String fileName) throws IOException {
      File file = new File(fileName);
      byte[] buffer = new byte[(int) file.length()];
      FileInputStream in = new FileInputStream(file);
      in.read(buffer);
      in.close();
      return buffer;
   }

   /**
    * exec starts the process and does not wait for it, so the command may still be running when
    * this returns. Failures reach only log, which is disabled.
    */
   public static void run(String cmd) {
      try {
         Runtime.getRuntime().exec(cmd);
         log("Util", cmd);
      } catch (Exception e) {
         log("Util", e.getMessage());
      }

   }

   /**
    * getParentFile() is used without a check, so fileName must include a directory part. mkdirs
    * creates any missing parent folders before writing.
    */
   public static void saveFile(byte[] data, String fileName) throws IOException {
      File outfile = new File(fileName);
      outfile.getParentFile().mkdirs();
      FileOutputStream out = new FileOutputStream(outfile);
      out.write(data);
      out.close();
   }

   /**
    * Delegates with no title.
    */
   public static AlertDialog showAlertDialog(Context ctx, String msg,
         final View.OnClickListener ok) {
      return showAlertDialog(ctx, msg, null, ok);
   }

   public static AlertDialog showAlertDialog(Context ctx, String msg, String title,
         final View.OnClickListener ok) {
      // A null message becomes the literal text "null".
      String ts = msg == null ? "" + msg : msg;
      AlertDialog.Builder build = new AlertDialog.Builder(ctx);
      // The dialog cannot be cancelled, so it closes only through its button. The listener is
      // called with a null View, so it must not use its argument.
      build.setTitle(ResourcesUtil.getString("gc_billing_dialog_information"))
            .setMessage(ts).setCancelable(false)
            .setPositiveButton(ResourcesUtil.getString("gc_billing_dialog_sure"),
                  new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int which) {
                        if (ok != null) {
                           ok.onClick(null);
                        }

                     }
                  });
      AlertDialog alertDialog = build.create();
      alertDialog.show();
      return alertDialog;
   }

   public static AlertDialog showConfirmDialog(Context ctx, String msg, int OkId,
         int CancelId, final View.OnClickListener ok, final View.OnClickListener cancel) {
      // The button labels come from the resource IDs passed in. Both listeners are optional and
      // receive a null View.
      String ts = msg == null ? "" + msg : msg;
      AlertDialog.Builder build = new AlertDialog.Builder(ctx);
      build.setTitle(ResourcesUtil.getString("gc_billing_dialog_information"))
            .setMessage(ts).setCancelable(false)
            .setPositiveButton(OkId, new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int which) {
                  if (ok != null) {
                     ok.onClick(null);
                  }

               }
            }).setNegativeButton(CancelId, new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int which) {
                  if (cancel != null) {
                     cancel.onClick(null);
                  }

               }
            });
      AlertDialog alertDialog = build.create();
      alertDialog.show();
      return alertDialog;
   }

   /**
    * Fills in the confirm and clear labels from ResourcesUtil and passes them with both listeners
    * to the other showConfirmDialog.
    */
   public static AlertDialog showConfirmDialog(Context ctx, String msg,
         View.OnClickListener ok, View.OnClickListener cancel) {
      return showConfirmDialog(ctx, msg,
            ResourcesUtil.getString("gc_billing_dialog_sure"),
            ResourcesUtil.getString("gc_billing_dialog_clear"), ok, cancel);
   }

   /**
    * A three-button variant: positive calls ok, neutral calls otherOper and negative calls cancel.
    * Each callback is skipped when null and otherwise gets a null View.
    */
   public static AlertDialog showConfirmDialog(Context ctx, String msg, final View.OnClickListener ok,
         final View.OnClickListener otherOper, final View.OnClickListener cancel) {
      String ts = msg == null ? "" + msg : msg;
      AlertDialog.Builder build = new AlertDialog.Builder(ctx);
      build.setTitle(ResourcesUtil.getString("gc_billing_dialog_information"))
            .setMessage(ts).setCancelable(false)
            .setPositiveButton(ResourcesUtil.getString("gc_billing_dialog_positive"),
                  new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int which) {
                        if (ok != null) {
                           ok.onClick(null);
                        }

                     }
                  })
            .setNeutralButton(ResourcesUtil.getString("gc_billing_dialog_neutral"),
                  new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog,
                           int which) {
                        if (otherOper != null) {
                           otherOper.onClick(null);
                        }

                     }
                  })
            .setNegativeButton(ResourcesUtil.getString("gc_billing_dialog_cancel"),
                  new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog,
                           int which) {
                        if (cancel != null) {
                           cancel.onClick(null);
                        }

                     }
                  });
      AlertDialog alertDialog = build.create();
      alertDialog.show();
      return alertDialog;
   }

   /**
    * Uses a duration of 0, with no centring.
    */
   public static final void showMessage(Context ctx, int resId) {
      showMessage(ctx, resId, 0);
   }

   public static final void showMessage(Context ctx, int resId, int duration) {
      showMessage(ctx, resId, duration, false);
   }

   public static final void showMessage(Context ctx, int resId, int duration,
         boolean center) {
      // The toast is shown before its gravity is set.
      Toast toast = Toast.makeText(ctx, resId, duration);
      toast.show();
      if (center) {
         toast.setGravity(Gravity.CENTER, 0, 0);
      }

   }

   public static final void showMessage(Context ctx, String msg) {
      showMessage(ctx, msg, 0);
   }

   public static final void showMessage(Context ctx, String msg, int duration) {
      Toast.makeText(ctx, msg, duration).show();
   }

   /**
    * className is used as the intent action, not as a component, with the DEFAULT category added.
    * An exception from a missing or unmatched activity is printed, not thrown.
    */
   public static void startActivity(Context context, String className) {
      try {
         if (context != null) {
            context.startActivity(getIntent(className, null, null, null));
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Copies the stream in 4096-byte chunks until read returns zero or less. It closes only its own
    * output buffer; the caller still owns the input stream.
    */
   public static final byte[] toByteArray(InputStream is) throws IOException {
      byte[] buffer = new byte[4096];
      ByteArrayOutputStream out = new ByteArrayOutputStream();

      while (true) {
         int len = is.read(buffer);
         if (len <= 0) {
            out.close();
            return out.toByteArray();
         }

         out.write(buffer, 0, len);
      }
   }
}
