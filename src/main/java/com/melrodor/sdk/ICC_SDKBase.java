/*
 * A base for SDK objects bound to a game activity. The constructor passes the activity to
 * setGameActivity. That method switches ICC_Logger's debug mode from the app's debuggable flag,
 * points its log file into the app's files directory, stores the activity and checks that the
 * manifest declares every permission in usePermissions. A missing permission is logged and then
 * stops construction with an Error.
 */
package com.melrodor.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.melrodor.sdk.util.ICC_Logger;

import java.util.Arrays;
import java.util.List;

abstract class ICC_SDKBase {

    protected Activity _gameActivity;

    ICC_SDKBase(Activity gameActivity) {
        setGameActivity(gameActivity);
    }

    /**
     * permission check
     */
    public static final String[] usePermissions = {
            "android.permission.INTERNET",
            "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.ACCESS_WIFI_STATE",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.READ_PHONE_STATE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    protected void checkPermissions(Activity gameActivity){
        boolean hasNoPermission = false;
        try {
            PackageManager pm = gameActivity.getPackageManager();
            PackageInfo packageInfo =pm.getPackageInfo(gameActivity.getPackageName(),PackageManager.GET_PERMISSIONS);
            // Reads what the manifest declares, not what was granted at runtime. A manifest that
            // declares none gives null.
            List permissions = Arrays.asList(packageInfo.requestedPermissions == null ? new String[0] : packageInfo.requestedPermissions);
            for (String p:usePermissions){
                // READ_EXTERNAL_STORAGE is only required from JELLY_BEAN onward; below that level
                // it is skipped.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN || p != Manifest.permission.READ_EXTERNAL_STORAGE){
                    // Each missing permission is logged before failing, so all of them are
                    // reported in a single run.
                    if(permissions.indexOf(p) <= -1){
                        hasNoPermission = true;
                        ICC_Logger.warn(String.format("Permission denied, add <uses-permission android:name=\"%s\"/> in AndroidManifest.xml", p));
                    }
                }
            }
            if (hasNoPermission){
                // An Error is not an Exception, so the catch below does not stop it. It leaves
                // setGameActivity and the constructor after _gameActivity has already been set.
                throw new Error("Permission denied");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ICC_Logger.info("SDK Permission check pass");
    }

    protected void setGameActivity(Activity gameActivity){

        // Debug logging follows the FLAG_DEBUGGABLE bit of the application info, for example true
        // in a debuggable build.
        ICC_Logger.DEBUGGABLE = (0 != (gameActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        ICC_Logger.PATH = gameActivity.getFilesDir() + "/MELRODOR_SDK/debug.log";

        _gameActivity = gameActivity;
        checkPermissions(gameActivity);
    }

    public Activity getGameActivity() {
        return _gameActivity;
    }

    public Context getApplicationContext(){
        return getGameActivity().getApplicationContext();
    }
}
