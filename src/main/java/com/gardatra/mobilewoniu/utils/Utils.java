/*
 * Collects static helpers used across screens: resource lookups and dp conversion, masking of
 * names, date and clock-drift formatting, the persisted device id, input and URL checks, the local
 * IPv4 address, a foreground check and a few log lines. Most helpers read the App singleton rather
 * than taking a context.
 */
package com.gardatra.mobilewoniu.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.gardatra.mobilewoniu.App;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

public class Utils {

    /**
     * Exactly 11 digits starting with 1. Spaces or a leading "+" fail to match.
     */
    private static final Pattern MOBILE_NUM = Pattern.compile("^1\\d{10}$");

    public static String getString(int resId) {
        return App.getInstance().getString(resId);
    }

    public static int getColor(int resId) {
        return App.getInstance().getResources().getColor(resId);
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel. 3 dp at
        // density 1.5 gives 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 隐藏名字中间部分，例如 abcdefgh → ab****gh。
     */
    public static String hideName(String name) {
        if (TextUtils.isEmpty(name))
            return name;
        // One or two characters keep the first character plus a single star. "ab" becomes "a*".
        if (name.length() <= 2)
            return name.charAt(0) + "*";
        // About a quarter is kept at each end, at least one character, and the stars are always
        // four. "abcde" becomes "a****e".
        int keep = Math.max(1, name.length() / 4);
        return name.substring(0, keep) + "****" + name.substring(name.length() - keep);
    }

    /**
     * 毫秒时间戳 → yyyy-MM-dd HH:mm:ss；不是数字的原样返回。
     */
    public static String formatDate(String time) {
        try {
            // Formatting uses the device's default time zone. A non-numeric input raises
            // NumberFormatException and is returned as it was.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(Long.parseLong(time)));
        } catch (Exception e) {
            return time;
        }
    }

    /**
     * 设备号：第一次由 ANDROID_ID 和通行证生成，保存在配置 "uuid" 中，之后一直用保存的值。
     */
    public static String getUUID(Context context, String passport) {
        BillingConfiguration configuration = new BillingConfiguration();
        String uuid = configuration.getUUID();
        if (TextUtils.isEmpty(uuid)) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // A name-based UUID, so the same ANDROID_ID and passport always give the same id. Once
            // stored, a later passport no longer changes it.
            uuid = UUID.nameUUIDFromBytes((androidId + "|" + passport).getBytes(StandardCharsets.UTF_8)).toString();
            configuration.setUUID(uuid);
        }
        return uuid;
    }

    /**
     * 服务器时间（毫秒）与本机时间之差，单位分钟，四舍五入。
     */
    public static String getDrift(long serverTime) {
        // Math.round rounds halves upward. 90 000 ms ahead gives "2", and 90 000 ms behind gives
        // "-1".
        return String.valueOf(Math.round((serverTime - System.currentTimeMillis()) / 60000.0));
    }

    /**
     * 当前这一分钟剩余的秒数（1-60），动态密码在这一刻更换。
     */
    public static String getCurrentMinuteLeftSec() {
        // Second 0 of a minute gives 60, and second 59 gives 1.
        return String.valueOf(60 - (System.currentTimeMillis() / 1000) % 60);
    }

    public static boolean isMobileNum(String num) {
        return num != null && MOBILE_NUM.matcher(num).matches();
    }

    /**
     * 网页单点登录的二维码带 sid 参数；其他的是游戏登录。
     */
    public static boolean urlSso(String url) {
        // Only the presence of "sid" matters, even with an empty value, and surrounding spaces are
        // trimmed first.
        return url != null && Uri.parse(url.trim()).getQueryParameter("sid") != null;
    }

    /**
     * Types 1 to 3 have their own labels, and every other value falls into the default label.
     */
    public static String getGameCheckType(int type) {
        switch (type) {
            case 1:
                return "短信验证";
            case 2:
                return "密保卡验证";
            case 3:
                return "密保问题验证";
            default:
                return "其他验证";
        }
    }

    public static String getLocalIp() {
        try {
            // Returns the first non-loopback 4-byte (IPv4) address in enumeration order. Errors
            // and the no-match case fall back to 127.0.0.1.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
                for (InetAddress address : Collections.list(ni.getInetAddresses()))
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4)
                        return address.getHostAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "127.0.0.1";
    }

    public static boolean isAppOnForeground() {
        Context context = App.getInstance();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        // The process list can be null. Only this package's own process at foreground importance
        // counts.
        if (processes == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo process : processes)
            if (process.processName.equals(context.getPackageName())
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                return true;
        return false;
    }

    public static void logStartApp(Context context) {
        L.i("startApp", context.getClass().getSimpleName());
    }

    public static void logBindAccount(Context context, String passport) {
        // Logs the passport under the "bindAccount" tag. The context is not used.
        L.i("bindAccount", passport);
    }

    public static void logOpenNativePass(Context context) {
        L.i("openNativePass", context.getClass().getSimpleName());
    }
}
