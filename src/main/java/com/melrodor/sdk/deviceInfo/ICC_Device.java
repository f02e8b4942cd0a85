/*
 * Reads device and app facts through the held Context and static Android APIs: model and serial,
 * installed user apps, this package's version and signing-certificate hash, external storage
 * folders, and a screen density bucket name. Each getter is independent and keeps no state between
 * calls. Several getters catch failures and return an empty string or null. getScreenType instead
 * requires the Context to be an Activity.
 */
package com.melrodor.sdk.deviceInfo;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.melrodor.sdk.util.ICC_Logger;

import java.security.MessageDigest;
import java.util.ArrayList;

public class ICC_Device extends ICC_AbstractPermission {
    public ICC_Device(Context context) {
        super(context);
    }
    public String getDevice() {
        return Build.MODEL;
    }

    public String getInstalledPackages() {
        ArrayList<String> appNames = new ArrayList<>();
        try {
            PackageManager pm = context.getPackageManager();
            for (PackageInfo pi : pm.getInstalledPackages(0)) {
                // Keeps only apps without FLAG_SYSTEM, so preinstalled system apps are left out.
                // Labels are joined one per line. If an exception occurs partway through, the
                // labels gathered so far are still returned.
                if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
                    appNames.add(pi.applicationInfo.loadLabel(pm).toString());
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return TextUtils.join("\n", appNames);
    }

    public String getPackageVersion() {
        // Starts as an empty string, so a failed lookup returns "" rather than null. Otherwise
        // versionName is returned exactly as stored.
        String version = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pInfo = pm.getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }
    public String getPackageName() {
        return context.getPackageName();
    }

    public String getPackageSignatureHash() {
        try {
            // Hashes only the first signing certificate with MD5 and writes each byte as two
            // lowercase hex digits. The 16-byte digest therefore gives 32 characters, and a byte
            // of -1 becomes "ff". Returns null when there is no signature or when any step throws.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (packageInfo.signatures.length < 1) {
                return null;
            }
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(packageInfo.signatures[0].toByteArray());
            byte[] digest = md.digest();
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < digest.length; ++i) {
                builder.append(String.format("%02x", digest[i]));
            }
            return builder.toString();
        } catch (Exception ignored) {
        }
        return null;
    }
    public String getSerialNumber() {
        return Build.SERIAL;
    }

    public String getExternalStoragePath() {
        String path = null;
        String state = Environment.getExternalStorageState();
        // Any state other than MEDIA_MOUNTED, read-only included, logs a warning and yields an
        // empty string instead of a path.
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            ICC_Logger.warn("android.permission.READ_EXTERNAL_STORAGE permission denied.");
        } else{
            if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                ICC_Logger.warn("android.permission.WRITE_EXTERNAL_STORAGE permission denied.");
            }
            path = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return path != null ? path : "";
    }


    public String getDownloadPath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
    }

    public String getPicturePath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
    }

    public String getScreenType() {
        String screenType = null;
        DisplayMetrics dMetrics = new DisplayMetrics();
        // The Context is cast to Activity to reach its WindowManager, so passing a non-Activity
        // Context throws ClassCastException.
        Activity activity = (Activity) context;
        activity.getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
        int densityDpi = dMetrics.densityDpi;
        // Each bucket takes every density up to and including its constant. For example, 160 gives
        // mdpi, 320 gives xhdpi, 400 gives xxhdpi, and anything above 480 gives xxxhdpi.
        if (densityDpi <= DisplayMetrics.DENSITY_LOW) {
            screenType = "ldpi";
        } else if (densityDpi <= DisplayMetrics.DENSITY_MEDIUM) {
            screenType = "mdpi";
        } else if (densityDpi <= DisplayMetrics.DENSITY_HIGH) {
            screenType = "hdpi";
        } else if (densityDpi <= DisplayMetrics.DENSITY_XHIGH) {
            screenType = "xhdpi";
        } else if (densityDpi <= DisplayMetrics.DENSITY_XXHIGH) {
            screenType = "xxhdpi";
        } else {
            screenType = "xxxhdpi";
        }
        return screenType;
    }
}
