/*
 * Checks at runtime whether optional payment integrations are wired in. Each check except the
 * first loads a class by name to confirm the library is on the classpath, then asks PackageManager
 * whether the matching activity or receiver is declared. A missing piece returns false and logs a
 * warning naming the manifest entry to add.
 */
package com.melrodor.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class ICC_Plugin {
    
    /**
     * Always returns true without consulting the context.
     */
    public static boolean isSupportWeixin(Context context) {
        return true;
    }

    public static boolean isSupportAlipay(Context context) {
        Class clazz = null;
        try {
            clazz = Class.forName("com.alipay.sdk.app.H5PayActivity");
        } catch (ClassNotFoundException e) {
            ICC_Logger.warn("Class com.alipay.sdk.app.H5PayActivity not found");
            return false;
        }
        Intent intent = new Intent(context, clazz);
        // MATCH_DEFAULT_ONLY and GET_INTENT_FILTERS are separate bit flags, so adding them equals
        // OR-ing them; an empty result means no activity resolves for that class.
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY + PackageManager.GET_INTENT_FILTERS);
        if (list.size() > 0) {
            return true;
        }
        ICC_Logger.warn("AndroidManifest.xml add <activity android:name=\"com.alipay.sdk.app.H5PayActivity\"/>");
        return false;
    }
    
    public static boolean isSupportPaytend(Context context) {
        try {
            Class.forName("com.paytend.safepayplug.WXpay");
        } catch (ClassNotFoundException e) {
            ICC_Logger.warn("Class com.paytend.safepayplug.WXpay not found");
            return false;
        }
        
        // The lookup is by action string only, so any registered receiver filtering on this action
        // satisfies the check, not just the one named in the warning.
        Intent intent = new Intent("com.paytend.wxpay.plugin.recive");
        List<ResolveInfo> list = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        if (list.size() > 0) {
            return true;
        }
        ICC_Logger.warn("AndroidManifest.xml add <receiver android:name=\"com.melrodor.sdk.PaytendReciver\"><intent-filter><action android:name=\"com.paytend.wxpay.plugin.recive\" /></intent-filter></receiver>");
        return false;
    }

    public static boolean isSupportSwitfpass(Context context) {
        try {
            Class.forName("com.switfpass.pay.MainApplication");
        } catch (ClassNotFoundException e) {
            ICC_Logger.warn("Class com.switfpass.pay.MainApplication not found");
            return false;
        }
        Class clazz = null;
        try {
            // The entry activity is looked up under the host's own package, e.g.
            // com.example.game.wxapi.WXPayEntryActivity for package com.example.game.
            clazz = Class.forName(String.format("%s.wxapi.WXPayEntryActivity", context.getPackageName()));
        } catch (ClassNotFoundException e) {
            ICC_Logger.warn("Class .wxapi.WXPayEntryActivity not found");
            return false;
        }
        
        Intent intent = new Intent(context, clazz);
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY + PackageManager.GET_INTENT_FILTERS);
        if (list.size() > 0) {
            return true;
        }
        ICC_Logger.warn("AndroidManifest.xml add <activity android:name=\".wxapi.WXPayEntryActivity\" android:exported=\"true\" android:launchMode=\"singleTop\"/>");
        return false;
    }
}
