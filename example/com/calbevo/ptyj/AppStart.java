/*
 * Runs the whole app once inside Robolectric and prints each step instead of asserting. Host signs
 * the package and starts the game server, launches SplashActivity and captures the intent it
 * starts, then opens that screen, whose onCreate makes the ICC_SDK singleton used afterwards.
 * Login, role report, pay, logout and exit each go through Host.await, which turns the main looper
 * until the callback answers, so the steps run strictly one after another. It ends by waiting for
 * the splash to finish.
 */
package com.calbevo.ptyj;

import android.content.Intent;

import com.melrodor.sdk.ICC_AcctData;
import com.melrodor.sdk.ICC_SDK;
import com.melrodor.sdk.SplashActivity;
import com.vivo.unionsdk.open.VivoRoleInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import gameserver.GameServer;

/**
 * Starts the app as the launcher does and plays it through the SDK its screen created:
 * mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        GameServer server = Host.prepare();
        Intent[] started = new Intent[1];
        // launch fills started[0] with the intent the splash asked for; if none comes within ten
        // seconds it stays null and the next line throws.
        ActivityController<SplashActivity> splash = Host.launch(started);
        System.out.println("SplashActivity starts " + started[0].getComponent().getClassName());
        // ShadowLog.stream copies Log output to stdout only while the screen and its SDK are
        // created; setting it back to null stops the copying.
        ShadowLog.stream = System.out;
        Host.open(started[0]);
        ShadowLog.stream = null;
        ICC_SDK sdk = ICC_SDK.getInstance();

        // Set before login is called so they are already in place when the login runs.
        VivoUnionSDK.signInAs("player_one", "openid_player_one");
        VivoUnionSDK.setRealName(true, 24);
        Host.await("login", sdk::login);

        sdk.putAcctData("{\"roleId\":\"7001\",\"roleName\":\"Knight\",\"lv\":\"12\",\"serverId\":\"3\",\"serverName\":\"S3\"}", ICC_AcctData.TRIGGER_LOGIN);
        // putAcctData takes no callback, so the test polls the reported roles for up to ten
        // seconds; if the list is still empty, get(0) below throws.
        Host.idleUntil(() -> !VivoUnionSDK.getReportedRoles().isEmpty(), 10_000);
        VivoRoleInfo role = VivoUnionSDK.getReportedRoles().get(0);
        System.out.println(String.format("role reported to vivo -> %s %s lv %s on %s %s", role.roleId, role.roleName, role.roleLevel, role.serviceAreaId, role.serviceAreaName));

        Host.await("pay", cb -> sdk.pay("{\"out_trade_no\":\"G20261216001\",\"product_name\":\"60 Gems\",\"amount\":\"600\"}", cb));
        Host.await("logout", sdk::logout);
        Host.await("exit", sdk::exit);
        System.out.println("game server saw " + server.modules);
        // The return value is ignored, so the next line prints whatever state the splash reached
        // after at most ten seconds.
        Host.idleUntil(() -> splash.get().isFinishing(), 10_000);
        System.out.println("SplashActivity finished: " + splash.get().isFinishing());
    }
}
