/*
 * Base class for the device-info readers. It holds the Context they query and checks whether this
 * app's own package holds a given permission.
 */
package com.melrodor.sdk.deviceInfo;

import android.content.Context;
import android.content.pm.PackageManager;

abstract class ICC_AbstractPermission {

    public final Context context;

    public ICC_AbstractPermission(Context context) {
        this.context = context;
    }

    /**
     * Asks the PackageManager about this app's package. Any exception is printed and reported as
     * not granted.
     */
    protected boolean checkPermission(String permission) {
        boolean granted = false;
        try {
            String pkg = context.getPackageName();
            PackageManager pm = context.getPackageManager();
            granted = (pm.checkPermission(permission, pkg) == PackageManager.PERMISSION_GRANTED);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return granted;
    }
}
