package com.evrovan.androidtool.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evrovan.androidtool.MobileTools;
import com.evrovan.androidtool.details.AppDetailItem;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.R;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.SecretKeySpec;

/** Assorted helpers: units, toasts, URLs, dates, formatting, crypto and small view checks. */
public class Utils {

    private static final String CHANNEL_META_KEY = "CHANNEL";
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static String sChannel;

    // ---- units ----

    public static int dp2px(float dp) {
        return dp2px(MobileTools.getInstance(), dp);
    }

    public static int dp2px(Context context, float dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()) + (dp >= 0 ? 0.5f : -0.5f));
    }

    public static int px2dp(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Pixel width converted to dp, as ad SDKs expect their view sizes. */
    public static int px2dp4Ad(float px) {
        return px2dp(MobileTools.getInstance(), px);
    }

    // ---- toasts ----

    public static void showToast(Context context, CharSequence text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    /** Shows the toast on the main thread, whatever thread calls. */
    public static void showToast(final Context context, final CharSequence text, final int duration) {
        if (context == null || text == null) {
            return;
        }
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(app, text, duration).show();
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(app, text, duration).show();
                }
            });
        }
    }

    public static void showToast(Context context, int resId) {
        showToast(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, int resId, int duration) {
        if (context != null) {
            showToast(context, context.getString(resId), duration);
        }
    }

    // ---- urls ----

    /** Appends the params to the url's query. Values go in as given; callers encode them where needed. */
    public static String getUrl(String url, Map<String, String> params) {
        StringBuilder sb = new StringBuilder(url == null ? "" : url);
        if (params == null || params.isEmpty()) {
            return sb.toString();
        }
        char last = sb.length() > 0 ? sb.charAt(sb.length() - 1) : '?';
        if (sb.indexOf("?") < 0) {
            sb.append('?');
        } else if (last != '?' && last != '&') {
            sb.append('&');
        }
        boolean first = true;
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (!first) {
                sb.append('&');
            }
            first = false;
            sb.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
        }
        return sb.toString();
    }

    public static String getHttpGetUrl(String url, Map<String, String> params) {
        return getUrl(url, params);
    }

    /** Fires a GET at each tracking URL; the replies are ignored. */
    public static void onTrackSend(List<String> urls) {
        if (urls == null) {
            return;
        }
        for (String url : urls) {
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtil.d("Utils", "track failed: " + error);
                }
            });
            request.setShouldCache(false);
            NetworkRequest.getRequestQueue().add(request);
        }
    }

    // ---- app and device ----

    /** The channel from the manifest meta-data "CHANNEL", or "" when absent. */
    public static String getChannel() {
        if (sChannel == null) {
            String channel = "";
            Context context = MobileTools.getInstance();
            try {
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (info.metaData != null) {
                    Object value = info.metaData.get(CHANNEL_META_KEY);
                    if (value != null) {
                        channel = String.valueOf(value);
                    }
                }
            } catch (Exception ignored) {
            }
            sChannel = channel;
        }
        return sChannel;
    }

    public static int getVersionCode() {
        Context context = MobileTools.getInstance();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean isUnderO() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
    }

    public static boolean isNotifyPermissionOpen(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /** Available memory as a percentage of the total. */
    public static long getAvailMemory() {
        ActivityManager.MemoryInfo info = memoryInfo();
        if (info == null || info.totalMem <= 0) {
            return 100;
        }
        return info.availMem * 100 / info.totalMem;
    }

    /** Total memory, e.g. "2048MB". */
    public static String getTotalMemory() {
        ActivityManager.MemoryInfo info = memoryInfo();
        return info == null ? "0MB" : (info.totalMem / (1024 * 1024)) + "MB";
    }

    private static ActivityManager.MemoryInfo memoryInfo() {
        try {
            ActivityManager am = (ActivityManager) MobileTools.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(info);
            return info;
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isDestroy(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return true;
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed();
    }

    // ---- text and dates ----

    public static boolean isNumeric(String s) {
        if (TextUtils.isEmpty(s)) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** A mainland mobile number: 11 digits starting with 13..19. */
    public static boolean isPhone(String s) {
        return s != null && PHONE.matcher(s).matches();
    }

    /** The date dayOffset days from today, as "yyyy-MM-dd". */
    public static String getTime(int dayOffset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, dayOffset);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    public static String getToday() {
        return getTime(0);
    }

    public static String toGMT(Date date) {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(date);
    }

    /** Download count for display: 9999, 1.2万, 3.4亿. */
    public static String formatDownloadCount(Context context, long count) {
        if (count < 10000) {
            return String.valueOf(Math.max(count, 0));
        }
        DecimalFormat f = new DecimalFormat("0.#");
        if (count < 100000000L) {
            return f.format(count / 10000.0) + "万";
        }
        return f.format(count / 100000000.0) + "亿";
    }

    public static TextView generateTextView(Context context, CharSequence text, int color, float sizeSp) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    public static TextView generateTextView(Context context, int resId, int color, float sizeSp) {
        return generateTextView(context, context.getText(resId), color, sizeSp);
    }

    /** The promotion badge for the first tag that has one, or -1. */
    public static int getTagImgIdWithPromote(String[] tags) {
        if (tags == null) {
            return -1;
        }
        for (String tag : tags) {
            if (tag == null) {
                continue;
            }
            switch (tag.trim()) {
                case "首发":
                    return R.drawable.tag_promote_first;
                case "独家":
                    return R.drawable.tag_promote_exclusive;
                case "礼包":
                    return R.drawable.tag_promote_gift;
                case "活动":
                    return R.drawable.tag_promote_event;
                default:
                    break;
            }
        }
        return -1;
    }

    /** A random index, each index weighted by its value; -1 for an empty list. */
    public static int getAppFromWeight(List<Integer> weights) {
        if (weights == null || weights.isEmpty()) {
            return -1;
        }
        long total = 0;
        for (Integer w : weights) {
            total += w == null ? 0 : Math.max(w, 0);
        }
        if (total <= 0) {
            return new Random().nextInt(weights.size());
        }
        long pick = (long) (new Random().nextDouble() * total);
        for (int i = 0; i < weights.size(); i++) {
            Integer w = weights.get(i);
            pick -= w == null ? 0 : Math.max(w, 0);
            if (pick < 0) {
                return i;
            }
        }
        return weights.size() - 1;
    }

    public static AppEntry getAppEntry(AppDetailItem item) {
        AppEntry entry = new AppEntry();
        if (item == null) {
            return entry;
        }
        entry.appid = item.id;
        entry.name = item.name;
        entry.packagename = item.packageName;
        entry.icon = item.iconUrl;
        entry.size = item.size;
        entry.downloadCount = item.downloadCount;
        entry.description = item.description;
        entry.downloadurl = item.downloadUrl;
        entry.version = item.versionName;
        entry.versioncode = item.versionCode;
        return entry;
    }

    // ---- lists ----

    public static boolean isSlideToBottom(RecyclerView recyclerView) {
        return recyclerView != null && recyclerView.computeVerticalScrollExtent()
                + recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange();
    }

    public static boolean canScrollVertically(int direction, View view) {
        return view != null && view.canScrollVertically(direction);
    }

    // ---- crypto ----

    /** DES (ECB, PKCS5) of the data with the key's first 8 bytes, Base64 without line breaks; "" on failure. */
    public static String desEncode(String key, byte[] data) {
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            SecretKey secret = factory.generateSecret(new DESKeySpec(key.getBytes("UTF-8")));
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secret);
            return Base64.encodeToString(cipher.doFinal(data), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    /** HMAC-SHA1 of the data as lower-case hex. */
    public static String encryptHMAC(String data, String key) throws InvalidKeyException, NoSuchAlgorithmException {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes(), "HmacSHA1"));
        return HashUtil.toHex(mac.doFinal(String.valueOf(data).getBytes()));
    }

    // ---- nine-patch ----

    /**
     * Compiles a raw nine-patch PNG (with its 1px marker border) into the form
     * NinePatchDrawable reads: the border is cut off and an npTc chunk is added.
     */
    public static boolean compile(String srcPath, String outPath) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inScaled = false;
        Bitmap src = BitmapFactory.decodeFile(srcPath, opts);
        if (src == null || src.getWidth() < 3 || src.getHeight() < 3) {
            return false;
        }
        int w = src.getWidth() - 2;
        int h = src.getHeight() - 2;
        int[] top = new int[w], left = new int[h], bottom = new int[w], right = new int[h];
        src.getPixels(top, 0, w, 1, 0, w, 1);
        src.getPixels(bottom, 0, w, 1, h + 1, w, 1);
        src.getPixels(left, 0, 1, 0, 1, 1, h);
        src.getPixels(right, 0, 1, w + 1, 1, 1, h);
        List<Integer> xDivs = markedRanges(top);
        List<Integer> yDivs = markedRanges(left);
        List<Integer> xPad = markedRanges(bottom);
        List<Integer> yPad = markedRanges(right);
        int padLeft = xPad.isEmpty() ? (xDivs.isEmpty() ? 0 : xDivs.get(0)) : xPad.get(0);
        int padRight = xPad.isEmpty() ? (xDivs.isEmpty() ? 0 : w - xDivs.get(xDivs.size() - 1)) : w - xPad.get(xPad.size() - 1);
        int padTop = yPad.isEmpty() ? (yDivs.isEmpty() ? 0 : yDivs.get(0)) : yPad.get(0);
        int padBottom = yPad.isEmpty() ? (yDivs.isEmpty() ? 0 : h - yDivs.get(yDivs.size() - 1)) : h - yPad.get(yPad.size() - 1);
        int numColors = (xDivs.size() + 1) * (yDivs.size() + 1);

        ByteBuffer chunk = ByteBuffer.allocate(32 + 4 * (xDivs.size() + yDivs.size() + numColors));
        chunk.put((byte) 0).put((byte) xDivs.size()).put((byte) yDivs.size()).put((byte) numColors);
        chunk.putInt(0).putInt(0);
        chunk.putInt(padLeft).putInt(padRight).putInt(padTop).putInt(padBottom);
        chunk.putInt(0);
        for (int x : xDivs) {
            chunk.putInt(x);
        }
        for (int y : yDivs) {
            chunk.putInt(y);
        }
        for (int i = 0; i < numColors; i++) {
            chunk.putInt(1); // no single color in the region
        }

        Bitmap content = Bitmap.createBitmap(src, 1, 1, w, h);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        content.compress(Bitmap.CompressFormat.PNG, 100, png);
        byte[] bytes = png.toByteArray();
        if (bytes.length < 33) {
            return false;
        }
        byte[] type = {'n', 'p', 'T', 'c'};
        byte[] data = chunk.array();
        CRC32 crc = new CRC32();
        crc.update(type);
        crc.update(data);
        ByteBuffer npTc = ByteBuffer.allocate(12 + data.length);
        npTc.putInt(data.length).put(type).put(data).putInt((int) crc.getValue());

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(outPath);
            // signature (8) + IHDR chunk (4 + 4 + 13 + 4)
            out.write(bytes, 0, 33);
            out.write(npTc.array());
            out.write(bytes, 33, bytes.length - 33);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** Start/end offsets of the runs of opaque black pixels in a border line. */
    private static List<Integer> markedRanges(int[] line) {
        List<Integer> result = new ArrayList<>();
        boolean in = false;
        for (int i = 0; i < line.length; i++) {
            boolean marked = line[i] == 0xFF000000;
            if (marked != in) {
                result.add(i);
                in = marked;
            }
        }
        if (in) {
            result.add(line.length);
        }
        return result;
    }
}
