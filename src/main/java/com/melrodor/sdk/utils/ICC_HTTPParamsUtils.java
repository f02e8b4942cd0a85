/*
 * Static store of request parameters shared by every request in the SDK. The initParams method
 * reads the device identifiers and a remote URL from the assets config. From that URL it derives
 * the game, site and ad IDs and the interface URL, falling back to a fixed debug URL, and it
 * caches them for addParams to copy into request maps. When the config's remoteUrl is an array,
 * URLs are drawn at random without replacement, and setInterfaceUrl moves on to another one,
 * reloading the list once it is used up.
 */
package com.melrodor.sdk.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.melrodor.sdk.deviceInfo.ICC_Device;
import com.melrodor.sdk.deviceInfo.ICC_Network;
import com.melrodor.sdk.deviceInfo.ICC_Telephony;
import com.melrodor.sdk.util.ICC_Logger;
import com.melrodor.sdk.util.MD5Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ICC_HTTPParamsUtils {

    /**
     * Copied into every request that appends default parameters, and extended at run time through
     * cacheParam, for example with sdk_bridge_context.
     */
    private static Map<String, String> cacheParams = new HashMap<>();

    /**
     * URLs from the config array that have not been drawn yet.
     */
    private static List<String> cacheCurrentRemoteUrlList = new ArrayList<>();

    /**
     * Interface URL that requests are sent to; it stays null until initParams or setInterfaceUrl
     * sets it.
     */
    private static String url;

    private static String game_id;
    private static String site_id;
    private static String ad_id;

    public static void initParams(Activity activity) {
        ICC_Network network = new ICC_Network(activity);
        ICC_Telephony telephony = new ICC_Telephony(activity);

        String strMACAddress = network.getMACAddress();
        String strIMEI = telephony.getIMEI();
        String strDevHash = "";
        // The hash input needs both values; if either is null or empty, dev_hash is cached as an
        // empty string.
        if (strMACAddress == null || strMACAddress.equals("") || strIMEI == null || strIMEI.equals("")) {
            strDevHash = "";
        } else {
            strDevHash = strMACAddress + strIMEI;
        }
        String url = getRemoteUrl(activity);

        // Each ID that cannot be parsed from the remote URL is taken from the fixed debug URL
        // instead, one by one, so one missing ID does not reset the others.
        String str_game_id = Utils.parseGameId(url);
        String str_site_id = Utils.parseSiteId(url);
        String str_ad_id = Utils.parseAdId(url);

        ICC_HTTPParamsUtils.url = Utils.parseInterfaceURL(url);

        if (TextUtils.isEmpty(str_game_id)) {
            str_game_id = Utils.parseGameId("http://debug.sdk.m.example/html5-v2/index.html?game_id=3001&ad_id=0&site_id=0");
        }
        if (TextUtils.isEmpty(str_site_id)) {
            str_site_id = Utils.parseSiteId("http://debug.sdk.m.example/html5-v2/index.html?game_id=3001&ad_id=0&site_id=0");
        }
        if (TextUtils.isEmpty(str_ad_id)) {
            str_ad_id = Utils.parseAdId("http://debug.sdk.m.example/html5-v2/index.html?game_id=3001&ad_id=0&site_id=0");
        }
        if (TextUtils.isEmpty(ICC_HTTPParamsUtils.url)) {
            ICC_HTTPParamsUtils.url = "http://debug.sdk.m.example/html5-v2/index.html?game_id=3001&ad_id=0&site_id=0";
        }

        game_id = str_game_id;
        site_id = str_site_id;
        ad_id = str_ad_id;

        // MD5 of the lowercased MAC address followed by the IMEI, stored under the same key that
        // PhoneInfoSubmit also sends.
        cacheParams.put("dev_hash", strDevHash.equals("") ? "" : MD5Utils.MD5(strDevHash.toLowerCase()));
        cacheParams.put("network_type", "" + network.getNetworkType());

        cacheParams.put("game_id", game_id);
        cacheParams.put("from_site_id", site_id);
        cacheParams.put("from_ad_id", ad_id);
        cacheParams.put("version", "3.4");
        cacheParams.put("package_name", activity.getApplicationContext().getPackageName());
        cacheParams.put("package_version", new ICC_Device(activity.getApplicationContext()).getPackageVersion());
        cacheParams.put("package_signature_hash", new ICC_Device(activity.getApplicationContext()).getPackageSignatureHash());
    }

    /**
     * Returns the URL drawn from the config: a random entry of a remoteUrl array, which replaces
     * the shared list minus that entry; or a plain remoteUrl string; or the debug URL when there
     * is no config, no key, or the parse fails.
     */
    private static String getRemoteUrl(Activity activity) {
        String json = Utils.getJsonFromAssetsFile(activity);
        if (json == null) {
            return "http://debug.sdk.m.example/html5-v2/index.html?game_id=3001&ad_id=0&site_id=0";
        } else {
            try {
                JSONObject config = new JSONObject(json);
                JSONArray remoteUrls = config.optJSONArray("remoteUrl");

                if (remoteUrls != null) {
                    // 如果 remoteUrl 是数组,采用随机方式筛选 url,并删除已使用的 url
                    ICC_HTTPParamsUtils.cacheCurrentRemoteUrlList = jsonArray2List(remoteUrls);
                    // Math.random() lies in [0,1), so with 3 URLs a value of 0.7 gives index 2; an
                    // empty array gives index 0, remove throws, and the catch below returns the
                    // debug URL.
                    int index = (int) (Math.random() * ICC_HTTPParamsUtils.cacheCurrentRemoteUrlList.size());
                    // 移除当前随机生成的 url
                    json = ICC_HTTPParamsUtils.cacheCurrentRemoteUrlList.remove(index);

                } else {
                    // 如果 remoteUrl 是字符串则读取到的字符串即为 url

                    json = config.optString("remoteUrl", "http://debug.sdk.m.example/html5-v2/index.html?game_id=3001&ad_id=0&site_id=0");
                }

                // The json variable now holds the chosen URL, not the config text.
                return json;
            } catch (Exception e) {
            }
        }

        return "http://debug.sdk.m.example/html5-v2/index.html?game_id=3001&ad_id=0&site_id=0";
    }

    public static String getInterfaceUrl() {
        return url;
    }

    /**
     * Draws the next unused URL at random; once the list is empty, getRemoteUrl reloads the full
     * array and removes one, so the cycle starts again.
     */
    public static void setInterfaceUrl(Activity activity) {
        String strURL;
        if (ICC_HTTPParamsUtils.cacheCurrentRemoteUrlList.size() > 0) {
            // 如果 remoteUrl 集合还有值,就用集合中的值生成 url
            strURL = ICC_HTTPParamsUtils.cacheCurrentRemoteUrlList
                    .remove((int) (Math.random() * ICC_HTTPParamsUtils.cacheCurrentRemoteUrlList.size()));

        } else {
            // 集合中值使用完毕，重新获取
            strURL = getRemoteUrl(activity);

        }

        url = Utils.parseInterfaceURL(strURL);
    }

    /**
     * Each element is turned into a string with optString, so non-string entries come back in
     * their string form.
     */
    public static List<String> jsonArray2List(JSONArray ja) {
        List<String> result = new ArrayList<>();
        int length = ja.length();
        ICC_Logger.debug(String.format("remoteUrl.length(%d)", length));
        for (int index = 0; index < length; index++) {
            result.add(ja.optString(index));
        }
        return result;
    }

    public static void cacheParam(String key, String value) {
        cacheParams.put(key, value);
    }

    public static void removeCacheParam(String key) {
        cacheParams.remove(key);
    }

    /**
     * Cached values replace any entries in params with the same key.
     */
    public static void addParams(Map<String, String> params) {
        params.putAll(cacheParams);
    }
}
