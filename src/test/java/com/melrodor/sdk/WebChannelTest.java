/*
 * Drives the MELRODOR channel through the WebView's Robolectric shadow: the test reads the last
 * script the SDK evaluated and answers as the page would by calling the registered Bridge. setUp
 * sets the channel_name metadata before opening MainActivity, so the SDK made there picks that
 * channel, and a Recorder sees what reaches the helpers. The tests cover start-up and the
 * permission check, each passport operation and its answer, account data and events, showing and
 * hiding the HTML activity, play-time reports, and QQ login results sent as a page event. tearDown
 * destroys the recorder and any SDK left.
 */
package com.melrodor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import com.calbevo.ptyj.Host;
import com.calbevo.ptyj.MainActivity;
import com.melrodor.sdk.listener.SDK_MELRODOR;
import com.melrodor.sdk.util.PreferencesUtil;
import com.tencent.connect.common.Constants;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

/** The web channel, its page played through the WebView's shadow and the bridge. */
@RunWith(RobolectricTestRunner.class)
public class WebChannelTest {
    /**
     * Captures the quoted callback id that ends a call script, as "cb4" in login("cb4"); the $
     * anchor means the id must be the last argument.
     */
    private static final Pattern LAST_ID = Pattern.compile("(\"cb\\d+\")\\);$");

    private HelpersTest.Recorder helper;
    private MainActivity activity;
    private ICC_SDK sdk;
    private ShadowWebView page;
    private ICC_SDKCallbacks.Bridge bridge;

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        Application app = RuntimeEnvironment.getApplication();
        // Must be set before the open below, because the channel is chosen when MainActivity
        // creates the SDK.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putString("channel_name", "MELRODOR");
        helper = new HelpersTest.Recorder();
        activity = Host.open(new Intent()).get();
        sdk = ICC_SDK.getInstance();
        page = shadowOf(ICC_SDK_T.getInstance().getView());
        // This is the object the SDK passed to addJavascriptInterface, so calling it reaches the
        // SDK just as the page's calls would.
        bridge = (ICC_SDKCallbacks.Bridge) page.getJavascriptInterface(ICC_SDKCallbacks.BRIDGE_NAME);
    }

    @After
    public void tearDown() {
        helper.destroy();
        if (ICC_SDK._instance != null) {
            ICC_SDK._instance.destroy();
        }
    }

    /** Plays the page: reads the call the SDK evaluated last and answers it through the bridge. */
    private String answer(String expectedCall, String json) throws Exception {
        String script = page.getLastEvaluatedJavascript();
        // The script text is the assertion message, so a failure shows what was actually
        // evaluated.
        assertTrue(script, script.startsWith(expectedCall));
        Matcher id = LAST_ID.matcher(script);
        assertTrue(script, id.find());
        // The id is matched with its quotes, and they are stripped here because callbacks are
        // stored under the bare id.
        bridge.result(id.group(1).replace("\"", ""), json);
        System.out.println("page ran " + script + " and answered " + json);
        return script;
    }

    @Test
    public void startChecksPermissionsLoadsThePageAndSendsDeviceInfo() throws Exception {
        assertTrue(sdk.getChannel() instanceof SDK_MELRODOR);
        assertEquals("http://127.0.0.1:18563/html5-v2/index.html?game_id=3001&ad_id=0&site_id=0", page.getLastLoadedUrl());
        assertTrue(ICC_SDK_T.getInstance().getView().getSettings().getJavaScriptEnabled());
        // Device info is sent off the main thread, so the test waits until the stored phone_data
        // records submit as true.
        assertTrue(Host.idleUntil(() -> activity.getSharedPreferences("sp_phone_data", 0).getString("phone_data", "").contains("\"submit\":\"true\""), 10_000));

        // The first SDK is destroyed so that getInstance(activity) below builds a new one and runs
        // the permission check again.
        sdk.destroy();
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        String[] declared = info.requestedPermissions;
        // Dropping the last declared permission must make creation throw an Error saying
        // Permission denied; finally restores the list.
        info.requestedPermissions = Arrays.copyOf(declared, declared.length - 1);
        try {
            ICC_SDK_T.getInstance(activity);
            fail("a missing permission must stop the SDK");
        } catch (Error expected) {
            assertEquals("Permission denied", expected.getMessage());
        } finally {
            info.requestedPermissions = declared;
        }
    }

    @Test
    public void eachOperationCallsThePageAndItsAnswerReachesCallbackAndHelpers() throws Exception {
        List<String> results = new ArrayList<>();
        // register answers through results, but only the last four helper events are compared
        // below.
        sdk.register(results::add);
        answer("window.MELRODOR_PASSPORT.register(", "{\"sdk_result\":0}");
        sdk.login(results::add);
        answer("window.MELRODOR_PASSPORT.login(", "{\"sdk_result\":0,\"sdk_token\":\"acct_game_user_id=5&\"}");
        sdk.pay("{\"out_trade_no\":\"G1\"}", results::add);
        // The order JSON goes in as a quoted string argument, so its own quotes appear escaped in
        // the script.
        assertTrue(answer("window.MELRODOR_PASSPORT.pay(\"{\\\"out_trade_no\\\":\\\"G1\\\"}\", ",
                "{\"sdk_result\":-3102}").length() > 0);
        sdk.center(results::add);
        answer("window.MELRODOR_PASSPORT.center(", "{\"sdk_result\":0}");
        sdk.logout(results::add);
        answer("window.MELRODOR_PASSPORT.logout(", "{\"sdk_result\":0}");
        sdk.exit(results::add);
        answer("window.MELRODOR_PASSPORT.exit(", "{\"sdk_result\":0}");
        // Callbacks run on the main looper, so results fills only while idleUntil turns it; six
        // operations give six answers.
        assertTrue(Host.idleUntil(() -> results.size() == 6, 5_000));
        assertEquals(List.of("login acct_game_user_id=5&", "payCancel", "logout", "exit"), helper.events.subList(helper.events.size() - 4, helper.events.size()));

        String id = ICC_SDK_T.getInstance().registerCallback(results::add).replace("\"", "");
        bridge.result(id, "{\"sdk_result\":0}");
        // The second answer to the same id is dropped because the first one removed the callback,
        // so results grows by one to seven.
        bridge.result(id, "{\"sdk_result\":1}");
        // Turns the looper for 200 ms with no stop condition, so any posted callback gets the
        // chance to run before the count.
        Host.idleUntil(() -> false, 200);
        assertEquals(7, results.size());
    }

    @Test
    public void acctDataAssistiveTouchAndExtraGoToThePage() throws Exception {
        ICC_SDK_T web = ICC_SDK_T.getInstance();
        sdk.putAcctData("{\"roleId\":\"7\"}", ICC_AcctData.TRIGGER_PAY);
        // TRIGGER_PAY appears as trigger 4 in the event detail.
        assertTrue(page.getLastEvaluatedJavascript().startsWith("window.dispatchEvent(new CustomEvent(\"receive_acct_data\", {detail: {\"trigger\":4,\"data\":{"));
        try {
            // Status 7 is outside what putAcctData accepts, so it is refused with a
            // RuntimeException.
            web.putAcctData(new ICC_AcctData(), 7);
            fail("status 7 must be refused");
        } catch (RuntimeException expected) {
            assertEquals("status invalid", expected.getMessage());
        }
        web.setAssistiveTouchState(true);
        assertEquals("window.dispatchEvent(new CustomEvent(\"assistive_touch_state\", {detail: true}));", page.getLastEvaluatedJavascript());

        List<String> results = new ArrayList<>();
        // Each %s in the template gets a quoted callback id, and the whole call goes to the page
        // as one single-quoted string with its inner quotes escaped.
        web.extra("share(%s,%s)", results::add, results::add);
        assertTrue(page.getLastEvaluatedJavascript().matches("window\\.MELRODOR_PASSPORT\\.extra\\('share\\(\\\\'cb\\d+\\\\',\\\\'cb\\d+\\\\'\\)'\\);"));
        // %d cannot take the id strings, so formatting fails and results holds two answers, the
        // first starting with sdk_result -2090, without the looper being turned.
        web.extra("share(%d)", results::add, results::add);
        assertEquals(2, results.size());
        assertTrue(results.get(0).startsWith("{\"sdk_result\":\"-2090\""));
    }

    @Test
    public void pageShowsAndHidesTheHtmlActivityAndDestroyTakesTheViewAway() throws Exception {
        WebView view = ICC_SDK_T.getInstance().getView();
        bridge.show();
        // show starts the intent through the game activity; Robolectric only records it, so the
        // test builds the HTML activity from that intent itself.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra(ICC_Activity.EXTRA_INTERNAL, false));
        ActivityController<SplashActivity> html = Robolectric.buildActivity(SplashActivity.class, intent).setup();
        assertSame(html.get(), ICC_SDK_T.getInstance().getHtmlActivity());
        // Attaching moves the web view into the HTML activity's _stage.
        assertSame(html.get()._stage, view.getParent());

        bridge.hide();
        assertTrue(html.get().isFinishing());
        // hide only finishes the activity; the detach happens in onDestroy, after which no HTML
        // activity is held and the view has no parent.
        html.destroy();
        assertNull(ICC_SDK_T.getInstance().getHtmlActivity());
        assertNull(view.getParent());

        bridge.show();
        html = Robolectric.buildActivity(SplashActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        // Destroying the SDK finishes the attached HTML activity and takes the view off its stage;
        // afterwards ICC_SDK.getInstance gives null and ICC_SDK_T.getInstance throws an Error.
        sdk.destroy();
        assertNull(view.getParent());
        assertTrue(html.get().isFinishing());
        assertNull(ICC_SDK.getInstance());
        try {
            ICC_SDK_T.getInstance();
            fail("the web SDK must be gone");
        } catch (Error expected) {
        }
    }

    @Test
    public void playTimeIsSentAtIntervalThenEveryTimeoutAndConfirmedTimeTakenOff() throws Exception {
        ICC_LoginTime time = ICC_LoginTime.getInstance();
        // With runSelf(2) the first report starts playTime(2,2, and once the page answers with 0
        // the stored playtime is 0.
        time.runSelf(2);
        assertTrue(Host.idleUntil(() -> String.valueOf(page.getLastEvaluatedJavascript()).startsWith("window.MELRODOR_PASSPORT.playTime(2,2,"), 5_000));
        answer("window.MELRODOR_PASSPORT.playTime(2,2,", "{\"sdk_result\":0}");
        Host.idleUntil(() -> false, 100);
        PreferencesUtil playtime = PreferencesUtil.getInstance();
        assertEquals(0, playtime.read("playtime"));

        // With 30 written to storage, the next report carries 32, the 30 stored plus 2.
        playtime.write("playtime", 30);
        assertTrue(Host.idleUntil(() -> page.getLastEvaluatedJavascript().startsWith("window.MELRODOR_PASSPORT.playTime(2,32,"), 5_000));
        String atTimeout = page.getLastEvaluatedJavascript();
        // cancelSelf still sends one more playTime(2,32, report, a new script different from the
        // last one.
        time.cancelSelf();
        Host.idleUntil(() -> false, 100);
        assertTrue(page.getLastEvaluatedJavascript().startsWith("window.MELRODOR_PASSPORT.playTime(2,32,"));
        assertFalse(atTimeout.equals(page.getLastEvaluatedJavascript()));

        // With no active network, submit sends nothing, and the last evaluated script stays the
        // very same object.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        String last = page.getLastEvaluatedJavascript();
        time.submit(5);
        Host.idleUntil(() -> false, 100);
        assertSame(last, page.getLastEvaluatedJavascript());
    }

    @Test
    public void qqLoginResultComesBackAsPageEvent() throws Exception {
        ShadowActivity screen = shadowOf((Activity) activity);
        String[] outcomes = new String[3];
        // Three results in turn: cancelled with no data, an error code with a message, and a token
        // with expiry and openid.
        Intent[] results = {null, new Intent().putExtra("error_code", 100030).putExtra("error_message", "denied"),
                new Intent().putExtra("access_token", "qq-token").putExtra("expires_in", "7776000").putExtra("openid", "qq-openid")};
        int[] codes = {Activity.RESULT_CANCELED, Activity.RESULT_FIRST_USER, Activity.RESULT_OK};
        for (int i = 0; i < 3; i++) {
            ICC_LoginWithQQ.getInstance(activity).login(activity, "1101");
            ShadowActivity.IntentForResult request = screen.getNextStartedActivityForResult();
            assertEquals(Tencent.ACTION_LOGIN, request.intent.getAction());
            assertEquals(Constants.REQUEST_LOGIN, request.requestCode);
            // receiveResult calls onActivityResult on the screen; its base ICC_Activity passes it
            // to ICC_LoginWithQQ, which sends the outcome to the page as qq_login_result.
            screen.receiveResult(request.intent, codes[i], results[i]);
            outcomes[i] = page.getLastEvaluatedJavascript();
        }
        // Type 2 follows the cancel, type 1 the error with its code and message, and type 0 the
        // success with the access token as msg.
        assertTrue(outcomes[0].contains("\"qq_login_result\", {detail: {\"type\":2,"));
        assertTrue(outcomes[1].contains("{\"type\":1,\"msg\":\"登录失败 > 100030 denied null\"}"));
        assertTrue(outcomes[2].contains("{\"type\":0,\"msg\":\"qq-token\"}"));
        // After a success, login starts no activity and at once sends a new event carrying the
        // same token.
        ICC_LoginWithQQ.getInstance().login(activity, "1101");
        assertNull(screen.getNextStartedActivityForResult());
        assertNotSame(outcomes[2], page.getLastEvaluatedJavascript());
        assertTrue(page.getLastEvaluatedJavascript().contains("{\"type\":0,\"msg\":\"qq-token\"}"));
    }
}
