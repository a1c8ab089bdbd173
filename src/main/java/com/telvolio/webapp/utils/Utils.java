/*
 * Static helpers shared across the app for colors, sizes, network state, toasts, clipboard, other
 * apps, device data, brightness, cache files, URLs and media URIs. Most methods are independent,
 * with a few shared pieces. filter keeps the one piece of mutable state, lastClickTime, shared by
 * all callers. getLogoImage and saveCurrentImage both write through cacheDir and savePng. The
 * version getters share packageInfo, and the filter* checks share hasExtension. getPhoneInfo
 * indexes its network-type names with the 0/1/2 code from isNetworkAvailable.
 */
package com.telvolio.webapp.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.telvolio.kbreqrp.R;
import com.telvolio.webapp.app.AppConfig;
import com.telvolio.webapp.commons.Constants;
import com.telvolio.webapp.modes.PhoneInfoModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 通用工具：颜色透明度、尺寸、网络、提示、剪贴板、应用、设备、亮度音量、缓存、图片与文件
 */
public class Utils {
    /**
     * Starts at -1000 so the first filter call passes: uptimeMillis is never negative, so the
     * difference is at least 1000.
     */
    private static long lastClickTime = -1000;

    // ---------- 颜色与透明度 ----------

    /** 0..254的整数，即半透明（255为不透明） */
    public static boolean isAlpha(String alpha) {
        try {
            // A null or non-numeric string throws NumberFormatException and gives false; "255" and
            // "-1" give false as well.
            int a = Integer.parseInt(alpha);
            return a >= 0 && a < 255;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** color加上透明度alpha(0-255) */
    public static int colorAlpha(String color, int alpha) {
        // parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB" and throws
        // IllegalArgumentException on anything else; any alpha in the color is replaced by alpha.
        int c = Color.parseColor(color);
        return Color.argb(alpha, Color.red(c), Color.green(c), Color.blue(c));
    }

    /** 0-1的小数转为0-255的透明度，如"0.5"得"127" */
    public static String initColorAlpha(String fraction) {
        try {
            // The product is truncated, not rounded: "0.9" gives 229. Null or unparsable input
            // falls into the catch and gives "255".
            return String.valueOf((int) (Float.parseFloat(fraction) * 255));
        } catch (Exception e) {
            return "255";
        }
    }

    public static boolean isNumeric(String str) {
        // Accepts "12", "0.5" and ".5"; rejects "", "5.", "-1" and "1e3".
        return str != null && str.matches("\\d*\\.?\\d+");
    }

    /** dark为true时状态栏文字与图标为深色 */
    public static void setStatusBarDarkMode(Window window, boolean dark) {
        // Does nothing below API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            // The light-status-bar flag is what makes the icons dark, so dark sets it and light
            // clears it.
            flags = dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decor.setSystemUiVisibility(flags);
        }
    }

    // ---------- 尺寸 ----------

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 rounds to the nearest pixel for positive values: 10dp at density 2.75 gives
        // 27.5 + 0.5, which is 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int realyPx(Context context, int dp) {
        return dip2px(context, dp);
    }

    public static int screenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    // ---------- 网络 ----------

    /** 0 无网络，1 Wi-Fi，2 其他网络 */
    public static int isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) return 0;
        // Only TYPE_WIFI gives 1; mobile, ethernet and other types all give 2.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    /** Wi-Fi名称（系统给出的SSID带双引号） */
    public static String getWifiName(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        // The SSID can come back with quotes, for example "\"Home\"", so callers comparing names
        // should account for them.
        return info == null ? "" : info.getSSID();
    }

    public static boolean isLocalWebview(Context context) {
        // Null webViewType counts as not local.
        return "0".equals(AppConfig.getInstance(context).webViewType);
    }

    // ---------- 提示、防重复点击、剪贴板 ----------

    /** 任意线程可调用，在主线程显示 */
    public static void showToast(final Context context, final String msg) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        };
        // Toasts need a looper thread, so calls from other threads are posted to the main handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            ThreadManager.getMainHandler().post(show);
        }
    }

    /** 距上次有效调用不到1秒时返回true（忽略这次） */
    public static boolean filter() {
        long now = SystemClock.uptimeMillis();
        long d = now - lastClickTime;
        // Calls at 5000 and 5600 ms: the second is filtered, and because a filtered call does not
        // update lastClickTime, a call at 6100 (1100 after the last accepted one) passes.
        if (d > 0 && d < 1000) return true;
        lastClickTime = now;
        return false;
    }

    public static void clipboardManager(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Silently does nothing if the clipboard service is unavailable.
        if (cm != null) cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    // ---------- 其他应用 ----------

    public static boolean isPkgInstalled(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** 在已安装应用列表中查找 */
    public static boolean isAvilible(Context context, String pkg) {
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            // A null pkg never matches, because equals(null) is false.
            if (info.packageName.equals(pkg)) return true;
        }
        return false;
    }

    public static void awakeOtherApp(Context context, String pkg) {
        // Null when the package is absent or has no launcher activity; then nothing happens.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent != null) {
            // NEW_TASK lets a non-Activity context start the activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /** 能打开http链接的应用（浏览器） */
    public static List<ResolveInfo> allBrowser(Context context) {
        // Resolution uses only the bare http scheme; flags 0 returns non-default matches too.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        return context.getPackageManager().queryIntentActivities(intent, 0);
    }

    // ---------- 设备 ----------

    /** 设备号，拿不到时用ANDROID_ID */
    @SuppressWarnings("deprecation")
    public static String getIMEI(Context context) {
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) id = tm.getDeviceId();
        } catch (Exception e) {
            // 无权限或系统不再提供
        }
        // Falls back to ANDROID_ID when the device id is empty or could not be read.
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id;
    }

    public static PhoneInfoModel getPhoneInfo(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        PhoneInfoModel m = new PhoneInfoModel();
        m.brand = Build.BRAND;
        m.model = Build.MODEL;
        m.manufacturer = Build.MANUFACTURER;
        m.systemVersion = Build.VERSION.RELEASE;
        m.sdkInt = Build.VERSION.SDK_INT;
        m.screenWidth = dm.widthPixels;
        m.screenHeight = dm.heightPixels;
        m.deviceId = getIMEI(context);
        // Indexes by isNetworkAvailable's code: 0 "none", 1 "wifi", 2 "mobile", so any non-Wi-Fi
        // connection is reported as "mobile".
        m.netType = new String[]{"none", "wifi", "mobile"}[isNetworkAvailable(context)];
        return m;
    }

    @SuppressWarnings("deprecation")
    public static long longVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        if (info == null) return 0;
        // From API 28 the long code also carries the major part; before that the int versionCode
        // is used. A missing package gives 0.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
    }

    public static String longVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    // ---------- 音量与亮度 ----------

    public static int getSysAudio(Context context) {
        // The AudioManager is used without a null check.
        return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_SYSTEM);
    }

    public static int getMusicVolume(Context context) {
        return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /** 当前窗口设过亮度时取窗口亮度，否则取系统亮度，0-255 */
    public static int getBrightness(Context context) {
        if (context instanceof Activity) {
            float b = ((Activity) context).getWindow().getAttributes().screenBrightness;
            // The window value is negative when the window follows the system setting; for example
            // 0.5 becomes 127.
            if (b >= 0) return (int) (b * 255);
        }
        // 128 is used only when the system setting is missing.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
    }

    /** 设置本窗口亮度，value为0-255 */
    public static void setScreenBrightness(Activity activity, String value) {
        try {
            // Clamped to 0..255: "300" becomes 255 and "-5" becomes 0; 128 maps to about 0.502
            // window brightness.
            int v = Math.max(0, Math.min(255, Integer.parseInt(value)));
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.screenBrightness = v / 255f;
            activity.getWindow().setAttributes(lp);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /** 设置系统亮度（改为手动调节），value为0-255 */
    public static void setSysScreenBrightness(Context context, String value) {
        try {
            int v = Math.max(0, Math.min(255, Integer.parseInt(value)));
            ContentResolver cr = context.getContentResolver();
            // Switches to manual mode first so the new level takes effect. Without the
            // write-settings permission this throws SecurityException, which is not caught here.
            Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, v);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    // ---------- 缓存与文件 ----------

    public static long getDirectoryLength(File file) {
        if (file == null || !file.exists()) return 0;
        if (file.isFile()) return file.length();
        long size = 0;
        // listFiles returns null for unreadable directories, which then count as 0.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) size += getDirectoryLength(child);
        }
        return size;
    }

    /** 清空应用的缓存目录 */
    public static void clearApplicationData(Context context) {
        deleteChildren(context.getCacheDir());
        // The external cache dir can be null; deleteChildren returns early on null.
        deleteChildren(context.getExternalCacheDir());
    }

    private static void deleteChildren(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            // Depth-first, so each directory is emptied before its own delete; failed deletes are
            // ignored, and the cache roots themselves are kept.
            deleteChildren(child);
            child.delete();
        }
    }

    /** "scheme://host[:port]"，url.split(它)[1]即路径 */
    public static String getUrldomain(String url) {
        Uri uri = Uri.parse(url);
        String authority = uri.getEncodedAuthority();
        return uri.getScheme() + "://" + (authority == null ? "" : authority);
    }

    public static boolean filterImage(String url) {
        return hasExtension(url, "png|jpg|jpeg|gif|webp|ico|bmp");
    }

    public static boolean filterOther(String url) {
        return hasExtension(url, "css|js");
    }

    public static boolean filterVideo(String path) {
        return hasExtension(path, "mp4|3gp|avi|mkv|mov|flv|wmv|webm");
    }

    /** 路径（去掉?与#之后部分）以这些扩展名之一结尾 */
    private static boolean hasExtension(String url, String exts) {
        // "a/b.PNG?x=1" and "c.js#top" match; "a.json" and "a.png/x" do not. The pattern is
        // compiled on every call.
        return url != null && Pattern.compile(".*\\.(" + exts + ")([?#].*)?", Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(url).matches();
    }

    /** 应用图标写入缓存目录（只写一次），返回路径 */
    public static String getLogoImage(Context context) {
        File file = new File(cacheDir(context), "logo.png");
        // An existing file is returned without decoding again, so the first saved logo stays. A
        // launcher icon that does not decode to a bitmap yields null, savePng fails, and the
        // result is "".
        if (file.exists() || savePng(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher), file)) {
            return file.getPath();
        }
        return "";
    }

    /** assets中脚本文件的base64（不换行） */
    public static String injectScriptFile(Context context, String assetName) {
        // try-with-resources closes the asset stream; a file holding "abc" gives "YWJj".
        try (InputStream in = context.getAssets().open(assetName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static Bitmap convertToBitmap(String path) {
        // Returns null when the file is missing or cannot be decoded.
        return BitmapFactory.decodeFile(path);
    }

    /** 把view画成图片存到Constants.CACHE_PATH，返回路径，失败时返回"" */
    public static String saveCurrentImage(ViewGroup view, Context context) {
        // A view that has not been laid out has size 0, so nothing is drawn and "" is returned.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) return "";
        // ARGB_8888 uses 4 bytes per pixel, so a 1080×1920 view needs about 8.3 MB.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The timestamp makes each capture a new file, and nothing here removes old ones.
        File file = new File(cacheDir(context), "screenshot_" + System.currentTimeMillis() + ".png");
        return savePng(bitmap, file) ? file.getPath() : "";
    }

    private static File cacheDir(Context context) {
        // Falls back to the app cache dir when CACHE_PATH is unset.
        return Constants.CACHE_PATH != null ? new File(Constants.CACHE_PATH) : context.getCacheDir();
    }

    private static boolean savePng(Bitmap bitmap, File file) {
        if (bitmap == null) return false;
        // The mkdirs result is ignored; a missing directory then shows up as an IOException when
        // the file is opened.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** 文件在媒体库中的content Uri，库中没有时插入（插入不了时为file Uri） */
    public static Uri getImageOrVideoContentUri(Context context, String path, boolean isImage) {
        Uri base = isImage ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        ContentResolver cr = context.getContentResolver();
        // Finds an existing row by exact match on the DATA path.
        Cursor cursor = cr.query(base, new String[]{BaseColumns._ID}, MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) return ContentUris.withAppendedId(base, cursor.getLong(0));
            } finally {
                cursor.close();
            }
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        try {
            // The new row gets only the DATA column; insert may also return null, which is passed
            // on to the caller.
            return cr.insert(base, values);
        } catch (IllegalArgumentException e) {
            // Android 10起媒体库不再接受DATA：用文件自身的Uri
            return Uri.fromFile(new File(path));
        }
    }
}
