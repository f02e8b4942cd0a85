/*
 * Runs the device, network and telephony readers against a Robolectric activity and changes the
 * faked display, package manager, external storage state and connectivity between calls. Each
 * assertion reads a value again after such a change, so the readers must query the system on every
 * call rather than keep a value from construction. Host.prepare must run before the signature hash
 * and version are available.
 */
package com.melrodor.sdk.deviceInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.calbevo.ptyj.Host;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Device facts, the network and the telephony values. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    /**
     * One activity is built per test instance and shared by every reader in that test, so shadow
     * changes made through it are seen by each reader.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void screenTypeBucketsIncludeTheirUpperBound() {
        ICC_Device device = new ICC_Device(activity);
        // The two arrays are read in pairs by index, so they must stay the same length and order;
        // 160 still maps to mdpi and 161 to hdpi, which shows that each bucket includes its upper
        // bound.
        int[] dpis = {120, 121, 160, 161, 240, 320, 480, 481};
        String[] types = {"ldpi", "mdpi", "mdpi", "hdpi", "hdpi", "xhdpi", "xxhdpi", "xxxhdpi"};
        for (int i = 0; i < dpis.length; i++) {
            // The density is changed on the same display between reads, so getScreenType must read
            // the density on each call; the message names the dpi of a failing pair.
            shadowOf(activity.getWindowManager().getDefaultDisplay()).setDensityDpi(dpis[i]);
            assertEquals(dpis[i] + " dpi", types[i], device.getScreenType());
        }
    }

    @Test
    public void packageFactsSignatureAndUserApps() throws Exception {
        ICC_Device device = new ICC_Device(activity);
        // The signature hash is null until Host.prepare has run, and afterwards it is 32 lowercase
        // hex digits.
        assertEquals(null, device.getPackageSignatureHash());
        Host.prepare();
        assertTrue(device.getPackageSignatureHash().matches("[0-9a-f]{32}"));
        assertEquals("100.2.0.1002", device.getPackageVersion());

        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.othergame";
        other.applicationInfo = new android.content.pm.ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        other.applicationInfo.nonLocalizedLabel = "Other Game";
        // A second package with a non-localized label is installed so that getInstalledPackages, a
        // newline-separated list of labels, has a known entry to find.
        shadowOf(activity.getPackageManager()).installPackage(other);
        assertTrue(Arrays.asList(device.getInstalledPackages().split("\n")).contains("Other Game"));
        // The path is an empty string until external storage is reported as mounted, and then it
        // equals the platform's external storage directory.
        assertEquals("", device.getExternalStoragePath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), device.getExternalStoragePath());
        assertTrue(device.getDownloadPath().endsWith("Download"));
        // A fresh telephony reader on the same activity gives an empty IMEI here.
        assertEquals("", new ICC_Telephony(activity).getIMEI());
    }

    @Test
    public void networkTypeFollowsTheActiveConnectionAndItsPermission() {
        ICC_Network network = new ICC_Network(activity);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each active connection is built as connected, so only its type decides which constant
        // getNetworkType returns: TYPE_WIFI gives NETWORKTYPE_WIFI and TYPE_MOBILE gives
        // NETWORKTYPE_MOBILE.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(ICC_Network.NETWORKTYPE_WIFI, network.getNetworkType());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(ICC_Network.NETWORKTYPE_MOBILE, network.getNetworkType());
        // With no active network info at all, the result falls back to NETWORKTYPE_INVALID.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(ICC_Network.NETWORKTYPE_INVALID, network.getNetworkType());

        // The app's requested permissions are emptied after the reader was built, yet the
        // connected Wi-Fi below still yields INVALID, so the permission check is made on each
        // call.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).requestedPermissions = new String[0];
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(ICC_Network.NETWORKTYPE_INVALID, network.getNetworkType());
        // With no permissions requested, the MAC address comes back as an empty string.
        assertEquals("", network.getMACAddress());
    }
}
