/*
 * Static helpers shared by the SDK. They read manifest meta-data from the application or from one
 * activity, falling back to defaults. They build error objects with the same
 * "sdk_result"/"sdk_message" shape that TaskUtils produces. They pull numeric query parameters and
 * a URL base out of strings with regular expressions, and read a config file from assets. Lookups
 * that fail are reported through a default, an empty string or null rather than an exception,
 * except in the parse methods.
 */
package com.melrodor.sdk.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    /**
     * 获取屏幕方向
     */
    public static int getOrientation(Activity activity) {
        final Configuration config = activity.getResources()
                .getConfiguration();
        // This is a Configuration constant such as ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE.
        return config.orientation;
    }

    /**
     * 获取meta-data中的int定义
     * 不存在取默认值0
     */
    public static int getIntMetaData(Context context, String key) {
        return getIntMetaData(context, key, 0);
    }

    /**
     * 获取meta-data中的int定义
     *
     * @param key          定义的key
     * @param defaultValue 默认值
     */
    public static int getIntMetaData(Context context, String key, int defaultValue) {
        int value = defaultValue;
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            // A missing metaData bundle throws NullPointerException here, which is swallowed, so
            // defaultValue comes back.
            value = appInfo.metaData.getInt(key, defaultValue);
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * 获取meta-data中的string定义
     */
    public static String getStringMetaData(Context context, String key) {
        String value = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            //获取meta-data中String定义
            value = appInfo.metaData.getString(key);
            //获取meta-data中int定义
            if (TextUtils.isEmpty(value)) {
                value = appInfo.metaData.getInt(key) + "";
                // A stored int of 0 cannot be told apart from an absent key, so both give "".
                if (value.equals("0")) {
                    value = "";
                }
            }
        } catch (Exception e) {
            value = "";
        }
        return value;
    }

    /**
     * 获取meta-data中的string定义
     *
     * @param defaultValue 默认值
     */
    public static String getStringMetaData(Context context, String key, String defaultValue) {
        String value;
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            //获取meta-data中String定义
            value = appInfo.metaData.getString(key);
            // An empty string is returned as is, and only null falls back to the default.
            if (value != null) {
                return value;
            }
        } catch (Exception e) {
        }
        // 获取meta-data中String失败
        return defaultValue;
    }

    /**
     * 获取指定Activity下的meta-data中的int定义
     *
     * @param key          定义的key
     * @param defaultValue 默认值
     */
    public static int getIntMetaData(Context context, ComponentName activityCompName, String key, int defaultValue) {
        int value = defaultValue;
        try {
            ActivityInfo appInfo = context.getPackageManager()
                    .getActivityInfo(activityCompName,
                            PackageManager.GET_META_DATA);
            value = appInfo.metaData.getInt(key, defaultValue);
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * 获取指定Activity下的meta-data中的String定义
     */
    public static String getStringMetaData(Context context, ComponentName activityCompName, String key) {
        // Null is returned when the activity, its bundle or the key is missing.
        String value = null;
        try {
            ActivityInfo appInfo = context.getPackageManager()
                    .getActivityInfo(activityCompName,
                            PackageManager.GET_META_DATA);
            //获取meta-data中String定义
            value = appInfo.metaData.getString(key);
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * 获取错误json字符串
     */
    public static String getErrorJsonMessage(int code, String... messages) {
        // The messages are joined with ">>>", so ("a","b") becomes "a>>>b".
        JSONObject jsonObject = getErrorJsonObject(code, TextUtils.join(">>>", messages));
        return jsonObject.toString();
    }

    /**
     * 获取错误JSONObject
     *
     * @param code    错误码
     * @param message 错误描述
     */
    public static JSONObject getErrorJsonObject(int code, String message) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sdk_result", code);
            jsonObject.put("sdk_message", message);
        } catch (JSONException e) {
        }
        return jsonObject;
    }


    /**
     * 截取出html返回的acct_game_user_id
     */
    public static String getGame_User_Id(String html) {
        try {
            Pattern p;
            // The digits must be followed by '&' or '"'. "acct_game_user_id=42&x" gives "42",
            // while the id at the very end of the text gives no match and "".
            p = Pattern.compile("acct_game_user_id=(\\d+)(&|\")");
            Matcher matcher = p.matcher(html);
            if (matcher.find()) {
                return matcher.group(1);
            }
        } catch (Exception e) {
            Log.i("info", "\u6b63\u5219\u9a8c\u8bc1acct_game_user_id\u5931\u8d25" + e.getMessage());
            return "";
        }
        return "";
    }

    /**
     * 获取assets 下的ICC_SDK.conf文件
     */
    public static String getJsonFromAssetsFile(Activity activity) {
        String json = null;
        AssetManager am = activity.getApplicationContext().getResources().getAssets();
        try {
            // A missing file throws IOException, which is printed, and null is returned.
            InputStream is = am.open("ICC_SDK.conf");
            // 获取文件的字节数
            int length = is.available();
            // 创建byte数组
            byte[] buffer = new byte[length];
            // 将文件中的数据读到byte数组中
            is.read(buffer);
            is.close();
            json = new String(buffer, "utf-8");

        } catch (IOException e) {
            e.printStackTrace();
        }
        return json;

    }

    public static String parseGameId(String str) {
        String gameId = null;
        // The parameter must follow '?' or '&', so "?a=1&game_id=77" gives "77" while
        // "xgame_id=77" does not match. A null str throws NullPointerException, which is not
        // caught.
        String regEx = "[\\?&]game_id=(\\d+)";
        Pattern p = Pattern.compile(regEx);
        Matcher matcher = p.matcher(str);
        if (matcher.find()) {
            gameId = matcher.group(1);
        }
        return gameId;
    }

    public static String parseAdId(String str) {
        String adId = null;
        // This works like parseGameId for "ad_id", returning null when the parameter is absent.
        String regEx = "[\\?&]ad_id=(\\d+)";
        Pattern p = Pattern.compile(regEx);
        Matcher matcher = p.matcher(str);
        if (matcher.find()) {
            adId = matcher.group(1);
        }
        return adId;
    }

    public static String parseSiteId(String str) {
        String siteId = null;
        // This works like parseGameId for "site_id".
        String regEx = "[\\?&]site_id=(\\d+)";
        Pattern p = Pattern.compile(regEx);
        Matcher matcher = p.matcher(str);
        if (matcher.find()) {
            siteId = matcher.group(1);
        }
        return siteId;
    }

    public static String parseInterfaceURL(String str) {
        String interfaceUrl = null;
        // The lazy ".*?" stops at the first '/' after the scheme, giving scheme, host and that
        // slash. A URL with no slash after the host does not match and yields null.
        String regEx = "^(https?://.*?/).*$";
        Pattern p = Pattern.compile(regEx);
        Matcher matcher = p.matcher(str);
        if (matcher.find()) {
            interfaceUrl = matcher.group(1);
        }
        return interfaceUrl;
    }

    public static String getValue(Object... s) {
        // This uses two '>' characters, not the three used by getErrorJsonMessage.
        return TextUtils.join(">>", s);
    }

}
