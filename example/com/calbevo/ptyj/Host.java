package com.calbevo.ptyj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;

import com.melrodor.sdk.ICC_Callback;
import com.melrodor.sdk.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import gameserver.GameServer;

/**
 * The host's part where Robolectric lacks it: the package signed as an installed app is, the game
 * server stand-in started, the launcher's start of SplashActivity, and the main looper turned
 * while requests and the splash's thread run.
 */
public class Host {

    public static GameServer prepare() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("3082010a0282010100c0ffee0123456789abcdef")};
        return GameServer.start();
    }

    /** Turns the main looper, its clock keeping pace, until done answers true, for at most timeoutMillis. */
    public static boolean idleUntil(BooleanSupplier done, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        return true;
    }

    /** Runs one SDK operation and turns the main looper until its callback answered; returns and prints the answer. */
    public static String await(String name, Consumer<ICC_Callback> operation) throws InterruptedException {
        String[] answer = new String[1];
        operation.accept(json -> answer[0] = json);
        idleUntil(() -> answer[0] != null, 30_000);
        System.out.println(name + " -> " + answer[0]);
        return answer[0];
    }

    /** Starts SplashActivity as the launcher does; returns it once it asked for its next activity. */
    public static ActivityController<SplashActivity> launch(Intent[] started) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        idleUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null, 10_000);
        return splash;
    }

    /** Opens the screen the splash asked for, as the system would. */
    public static ActivityController<MainActivity> open(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }
}
