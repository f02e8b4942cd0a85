/*
 * Collects device information into a JSON object and sends it to the server once, as a
 * GAME.Devices.Create request through ICC_HTTPNet. A successful response saves the data, marked
 * with submit "true", in the phone_data shared preference. Every later submit call finds that mark
 * and returns without sending. The data holds a hashed device ID, the screen density bucket, OS
 * build fields and an extension JSON string with the time and package details.
 */
package com.melrodor.sdk.utils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.melrodor.sdk.deviceInfo.ICC_Device;
import com.melrodor.sdk.deviceInfo.ICC_Network;
import com.melrodor.sdk.deviceInfo.ICC_Telephony;
import com.melrodor.sdk.util.ICC_Logger;
import com.melrodor.sdk.util.MD5Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机设备信息提交
 *
 */
public class PhoneInfoSubmit {
    /**
     * Used for shared preferences, the window manager, the package manager and the identifier
     * helpers.
     */
    private Activity activity;

    public PhoneInfoSubmit(Activity activity) {
        this.activity = activity;
    }

    /**
     * 收集手机设备信息并提交
     */
    public void submit(String channelName) {
        JSONObject data = initData();
        dataRefresh(data, channelName);
    }

    /**
     * 手机设备信息提交
     *
     * @param data 需要提交的数据（以json格式）
     */
    public void dataRefresh(JSONObject data, String channelName) {
        try {
            // A null or empty object sends nothing and stores nothing.
            if (data == null || data.length() == 0) {
                return;
            } else {
                ICC_Logger.info(String.format("%s %s", channelName, data.toString()));
                SharedPreferences sp = activity.getSharedPreferences("sp_phone_data", Activity.MODE_PRIVATE);
                String strPhoneData = sp.getString("phone_data", "");
                // Once submit "true" has been saved, no request is made again for this app's
                // preferences; stored text that is not valid JSON throws into the catch below, so
                // nothing is sent.
                if (!TextUtils.isEmpty(strPhoneData)) {
                    JSONObject jsonFinalData = new JSONObject(strPhoneData);
                    String strIsSubmit = jsonFinalData.optString("submit", "");
                    if (strIsSubmit.equals("true")) {
                        ICC_Logger.warn("ICC_SDK::Software and PhoNetInfo already submit(don't submit)");
                        return;
                    }
                }
                ICC_Logger.info("ICC_SDK::Software and PhoNetInfo submit(first)");

                // 请求服务器执行更新
                ICC_HTTPNet net = new ICC_HTTPNet() {
                    @Override
                    protected void onSuccess(JSONObject result) {

                        try {
                            SharedPreferences.Editor editor = sp.edit();
                            data.put("submit", "true");
                            editor.putString("phone_data", data.toString());
                            // The commit writes synchronously, so the mark is on disk before the
                            // next submit check can read it.
                            editor.commit();
                            ICC_Logger.info(result.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected void onError(JSONObject result) {
                        ICC_Logger.error(result.toString());
                    }
                };
                // Every key becomes a string parameter, and a dev_apps array is spread into
                // indexed keys: ["A","B"] becomes dev_apps[0]=A and dev_apps[1]=B.
                Iterator<String> keys = data.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    if (!key.equals("dev_apps")) {
                        net.setParam(key, data.getString(key));
                    } else {
                        JSONArray apps = data.optJSONArray(key);
                        int length = apps.length();
                        for (int index = 0; index < length; index++) {
                            net.setParam(String.format("dev_apps[%d]", index), apps.get(index).toString());
                        }
                    }
                }

                // The call with true puts the cached common parameters over these, so a shared key
                // such as dev_hash takes the cached value, and the request goes to the current
                // interface URL.
                net.setUrl(ICC_HTTPParamsUtils.getInterfaceUrl())
                        .setParam("module", "GAME.Devices.Create")
                        .setParam("channelName", channelName)
                        .call(true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ICC_Logger.error("ICC_SDK::PhoneInfoSubmit mistake-> " + e.getMessage());
        }
    }

    /**
     * 硬件设备信息
     *
     * @return 硬件设备所有信息
     */
    private JSONObject initData() {
        JSONObject jsonData = new JSONObject();
        try {
            //dev_hash：MD5值
            jsonData.put("dev_hash", getHash());
            //dev_name：设备名称
            jsonData.put("dev_name", new ICC_Device(activity).getDevice());
            //dev_screen_type：设备屏幕分辨率(ldpi,mdpi,hdpi,xhdpi,xxhdpi,xxxhdpi)
            jsonData.put("dev_screen_type", getDensityDpi());
            jsonData.put("dev_serial_number", Build.SERIAL);
            // dev_system：设备操作系统
            jsonData.put("dev_system", "Android");
            // dev_system_version：设备操作系统版本
            jsonData.put("dev_system_version", Build.VERSION.RELEASE);
            // dev_name_detail：设备名称详细
            jsonData.put("dev_name_detail", String.format("%s - %s", Build.MANUFACTURER, Build.MODEL));
            // extension [time, game_id, version, package_name, package_version, package_signature_hash]
            JSONObject jsonExtension = new JSONObject();
            // The extension goes in as JSON text, not a nested object, so it is sent as a single
            // string parameter.
            jsonExtension.put("tm", System.currentTimeMillis());
            // The game ID is parsed here from the raw config text, not from a remote URL.
            jsonExtension.put("game_id", Utils.parseGameId(Utils.getJsonFromAssetsFile(activity)));
            jsonExtension.put("version", "3.6");
            jsonExtension.put("package_name", activity.getApplicationContext().getPackageName());
            jsonExtension.put("package_version", new ICC_Device(activity.getApplicationContext()).getPackageVersion());
            jsonExtension.put("package_signature_hash", new ICC_Device(activity.getApplicationContext()).getPackageSignatureHash());
            jsonData.put("extension", jsonExtension.toString());
        } catch (JSONException e) {
            ICC_Logger.error("ICC_SDK::Submit Software and PhoNetInfo params is mistake");
        }
        return jsonData;
    }

    /**
     * Unlike ICC_HTTPParamsUtils.getRemoteUrl, this takes the first array entry and changes no
     * shared state; an empty array gives "".
     */
    public static String getRemoteUrl(Activity activity) {
        String json = Utils.getJsonFromAssetsFile(activity);
        if (json == null) {
            return "http://debug.sdk.m.example/html5-v2/index.html?game_id=3001&ad_id=0&site_id=0";
        } else {
            try {
                JSONObject config = new JSONObject(json);
                JSONArray remoteUrls = config.optJSONArray("remoteUrl");

                if (remoteUrls != null) {
                    // 如果 remoteUrl 是数组,取第一个 url
                    return remoteUrls.optString(0);
                } else {
                    // 如果 remoteUrl 是字符串则读取到的字符串即为 url
                    return config.optString("remoteUrl", "http://debug.sdk.m.example/html5-v2/index.html?game_id=3001&ad_id=0&site_id=0");
                }
            } catch (Exception e) {
            }
        }

        return "http://debug.sdk.m.example/html5-v2/index.html?game_id=3001&ad_id=0&site_id=0";
    }

    /**
     * IMEI(International Mobile Equipment Identity) + MACAddress MD5
     */
    public String getHash() {
        // Same rule as initParams: an empty string if either the MAC or the IMEI is missing;
        // otherwise MAC "AA:BB" with IMEI "123" hashes "aa:bb123".
        ICC_Network network = new ICC_Network(activity);
        ICC_Telephony telephony = new ICC_Telephony(activity);

        String strMACAddress = network.getMACAddress();
        String strIMEI = telephony.getIMEI();
        String strDevHash = "";
        if (strMACAddress == null || strMACAddress.equals("") || strIMEI == null || strIMEI.equals("")) {
            strDevHash = "";
        } else {
            strDevHash = strMACAddress + strIMEI;
        }

        return strDevHash.equals("") ? "" : MD5Utils.MD5(strDevHash.toLowerCase());
    }

    /**
     * 设备屏幕分辨率
     *
     * @return ldpi 、mdpi、hdpi、xhdpi、xxhdpi、xxxhdpi
     */
    public String getDensityDpi() {
        // ldpi = 120, // 120dpi. Low density screen.
        // mdpi = 160, // 160dpi. Medium density screen.
        // hdpi = 240, // 240dpi. High density screen.
        // xhdpi = 320, // 320dpi. Extra-high density screen.
        // xxhdpi = 480, // 480dpi. Extra-extra-high density screen.
        // xxxhdpi = 640, // 640dpi. Extra-extra-extra-high density screen.

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int densityDpi = metrics.densityDpi;
        // Each bucket's upper bound is inclusive: 200 dpi gives hdpi, 320 gives xhdpi, 420 gives
        // xxhdpi, and anything above 480, such as 560, gives xxxhdpi.
        return densityDpi <= DisplayMetrics.DENSITY_LOW
                ? "ldpi"
                : densityDpi <= DisplayMetrics.DENSITY_MEDIUM
                ? "mdpi"
                : densityDpi <= DisplayMetrics.DENSITY_HIGH
                ? "hdpi"
                : densityDpi <= DisplayMetrics.DENSITY_XHIGH
                ? "xhdpi" :
                densityDpi <= DisplayMetrics.DENSITY_XXHIGH ? "xxhdpi" : "xxxhdpi";
    }

    public JSONArray getAppArrays() {
        PackageManager pm = activity.getApplicationContext().getPackageManager();

        // Lists the labels of installed packages, keeping only those that filterApp accepts.
        List<PackageInfo> pinfos = pm.getInstalledPackages(0);
        JSONArray appNames = new JSONArray();
        for (PackageInfo info : pinfos) {
            if (filterApp(info.applicationInfo))
                appNames.put(info.applicationInfo.loadLabel(pm).toString());
        }
        return appNames;
    }

    /**
     * 某个应用程序是否是用户程序，如果是用户程序，则返回 true。
     *
     * @param info 应用程序的信息；描述一个包中所包含的所有的普通及系统程序的信息。
     * @return 是用户程序返回 true，否则为 false。
     */
    public boolean filterApp(ApplicationInfo info) {
        // A system app is excluded, and so is a system app that was updated, so only apps
        // installed by the user pass.
        if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
            return false;
        }
        if ((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
            // 被用户升级过的系统应用
            return false;
        }
        return true;
    }

    public ArrayList<String> getHardwareAddresses() {
        return null;
    }

    public String getMACAddress() {
        return "";
    }

    public String getMACAddresses() {
        return "";
    }
}
