/*
 * Checks the launch path: the splash shows its background and image, waits at least a second
 * before asking for MainActivity, then finishes; and opening MainActivity on its own shows its
 * layout and makes an SDK whose channel is SDK_VIVO. tearDown destroys any SDK left, so the next
 * test starts without a singleton.
 */
package com.melrodor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.calbevo.ptyj.Host;
import com.calbevo.ptyj.MainActivity;
import com.calbevo.ptyj.R;
import com.melrodor.sdk.listener.SDK_VIVO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The launcher's splash, then the app's screen with its SDK. */
@RunWith(RobolectricTestRunner.class)
public class AppLaunchTest {

    @After
    public void tearDown() {
        // Read directly so that a test that never created the SDK, or already destroyed it, needs
        // no cleanup.
        if (ICC_SDK._instance != null) {
            ICC_SDK._instance.destroy();
        }
    }

    @Test
    public void splashShowsImageOnBackgroundThenStartsScreenAndFinishes() throws Exception {
        Host.prepare();
        long launched = System.currentTimeMillis();
        Intent[] started = new Intent[1];
        ActivityController<SplashActivity> splash = Host.launch(started);
        // launch returns only after the splash asked for its next activity, so the elapsed time
        // covers the splash's delay, here at least 1000 ms.
        assertTrue(System.currentTimeMillis() - launched >= 1000);
        assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());

        SplashActivity activity = splash.get();
        // The casts require a ColorDrawable window background and a BitmapDrawable image; any
        // other drawable type fails with ClassCastException.
        assertEquals(0xFF203040, ((ColorDrawable) activity.getWindow().getDecorView().getBackground()).getColor());
        BitmapDrawable image = (BitmapDrawable) activity._splashImageView.getDrawable();
        assertEquals(36, image.getBitmap().getWidth());
        assertEquals(64, image.getBitmap().getHeight());

        assertTrue(Host.idleUntil(activity::isFinishing, 10_000));
    }

    @Test
    public void screenShowsFirstLayoutAndCreatesTheVivoSdk() throws Exception {
        Host.prepare();
        // An empty Intent is enough, as MainActivity's onCreate does not read its intent.
        MainActivity screen = Host.open(new Intent()).get();
        assertNotNull(((TextView) screen.findViewById(R.id.textView3)).getText());
        assertTrue(ICC_SDK.getInstance().getChannel() instanceof SDK_VIVO);
    }
}
