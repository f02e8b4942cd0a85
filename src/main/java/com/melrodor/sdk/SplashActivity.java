/*
 * Shows a full-screen splash image picked from assets by screen type and orientation, then opens
 * the activity named in its manifest meta-data after a configurable delay. onCreate records the
 * orientation and screen type, and unless getIsInternal is true it sets the window background,
 * loads the image and schedules the switch. onConfigurationChanged updates only the orientation
 * and reloads the image. Meta-data reads fall back to null or a default on any failure. The switch
 * runs on a background thread that sleeps, starts the target activity, and finishes the splash
 * five seconds later.
 */
package com.melrodor.sdk;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melrodor.sdk.deviceInfo.ICC_Device;
import com.melrodor.sdk.util.ICC_Logger;

import java.io.IOException;
import java.io.InputStream;

public class SplashActivity extends ICC_Activity {

    /**
     * Screen type fills the first %s and orientation the second; type T in portrait gives
     * "MELRODOR/res/drawable-T/splash_portrait.png".
     */
    public static final String SPLASH_PATH_FORMAT = "MELRODOR/res/drawable-%s/splash_%s.png";

    /**
     * Created on the first refresh and reused afterwards, so a rotation swaps the bitmap without
     * adding another view.
     */
    protected ImageView _splashImageView;
    /**
     * Either "landscape" or "portrait"; every orientation other than landscape, including
     * undefined, counts as portrait.
     */
    protected String _splashOrientation;
    protected String _splashScreenType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int defaultOrientation = getResources().getConfiguration().orientation;
        _splashOrientation = defaultOrientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait";
        // Set once here; configuration changes update only the orientation.
        _splashScreenType = new ICC_Device(this).getScreenType();

        // When internal, the fields are set but no background, image or activity switch follows.
        if (getIsInternal()) {
            return;
        }

        // background color
        getWindow().setBackgroundDrawable(new ColorDrawable(optMetaDataInt("background_color", Color.WHITE)));
        refreshSplash();
        // switch activity
        delaySwitchActivity();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        _splashOrientation = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait";
        if (getIsInternal()) {
            return;
        }
        refreshSplash();
    }

    private void refreshSplash() {
        // Example: screen type T in landscape resolves to
        // "MELRODOR/res/drawable-T/splash_landscape.png".
        String imageAsset = String.format(SPLASH_PATH_FORMAT, this._splashScreenType, this._splashOrientation);

        if (_splashImageView == null) {
            _splashImageView = new ImageView(this);
            _splashImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            _splashImageView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // Added to _stage only once, together with its creation.
            _stage.addView(_splashImageView);
        }

        Bitmap bitmap = getImageFromAssets(imageAsset);
        // A missing or undecodable asset leaves the previous image, or none on the first call,
        // over the window background.
        if (bitmap == null) {
            return;
        }
        _splashImageView.setImageBitmap(bitmap);
    }

    private Bitmap getImageFromAssets(String fileName) {
        Bitmap image = null;
        AssetManager am = getResources().getAssets();
        InputStream is = null;
        try {
            is = am.open(fileName);
            // decodeStream returns null for data that is not a decodable image, so callers must
            // handle null even when the file opened.
            image = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            ICC_Logger.warn(String.format("Asset %s not found", fileName));
        } finally {
            if (is != null) {
                try {
                    // The stream is closed in finally whether or not decoding worked; a failure to
                    // close is ignored because the bitmap is already built.
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return image;
    }


    /**
     * Throws when start_activity is missing, empty or names a class that cannot be loaded, which
     * aborts onCreate.
     */
    public void delaySwitchActivity() {
        String mainActivityClassName = getMetaDataString("start_activity");
        if (TextUtils.isEmpty(mainActivityClassName)) {
            throw new RuntimeException("Manifest main activity not declare start_activity");
        }
        Class<?> mainActivityClass;
        try {
            mainActivityClass = Class.forName(mainActivityClassName);
        } catch (Exception e) {
            throw new RuntimeException(String.format("%s not found.", mainActivityClassName));
        }

        // duration seconds
        long delay = optMetaDataInt("duration_seconds", 3) * 1000L;
        // The int seconds are multiplied by 1000L, so the product is computed as a long; the
        // default of 3 gives 3000 ms.
        ICC_Logger.info(String.format("Start %s on %d milliseconds after", mainActivityClassName, delay));
        delaySwitchActivity(mainActivityClass, delay);
    }

    public String getMetaDataString(String key) {
        try {
            PackageManager packageManager = getPackageManager();
            // Reads this activity's own manifest entry; with no meta-data at all, metaData is null
            // and the resulting exception makes the method return null.
            ActivityInfo activityInfo = packageManager.getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            return activityInfo.metaData.getString(key);
        } catch (Exception e) {
            return null;
        }
    }

    public int optMetaDataInt(String key, int defaultValue) {
        int newValue = defaultValue;
        try {
            PackageManager packageManager = getPackageManager();
            ActivityInfo activityInfo = packageManager.getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            // Bundle.getInt falls back to defaultValue when the key is absent or holds a non-int
            // value.
            newValue = activityInfo.metaData.getInt(key, defaultValue);
        } catch (Exception e) {
        }
        return newValue;
    }

    public void delaySwitchActivity(final Class<?> mainActivityClass, final long delay) {
        // Runs on a plain thread, so the sleeps do not block the UI thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    sleep(delay);
                    final Intent intent = new Intent(getApplicationContext(), mainActivityClass);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // If the first sleep is interrupted, the target activity is never started, yet
                    // the splash still sets its result and finishes.
                    SplashActivity.this.startActivity(intent);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                SplashActivity.this.setResult(RESULT_OK);
                try {
                    // Wait before finishing the splash
                    sleep(5_000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                SplashActivity.this.finish();
            }
        }.start();
    }

}
