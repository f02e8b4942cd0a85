package com.melrodor.sdk.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;

import com.calbevo.ptyj.Host;
import com.calbevo.ptyj.MainActivity;
import com.melrodor.sdk.HelpersTest;
import com.melrodor.sdk.ICC_AcctData;
import com.melrodor.sdk.ICC_Callback;
import com.melrodor.sdk.ICC_SDK;
import com.melrodor.sdk.SdkHelper;
import com.melrodor.sdk.utils.progress.WaitProgressDialog;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import gameserver.GameServer;

/** The vivo channel through ICC_SDK, against the vivo stand-in and the game server. */
@RunWith(RobolectricTestRunner.class)
public class VivoChannelTest {
    /**
     * The order sent to pay: out_trade_no G1 comes back in a paid result, and the amount is given
     * as the string "600".
     */
    private static final String TRADE = "{\"out_trade_no\":\"G1\",\"product_name\":\"60 Gems\",\"amount\":\"600\"}";

    /**
     * It records the module of every request it receives, and sent() counts entries in that list.
     */
    private GameServer server;
    private HelpersTest.Recorder helper;
    private MainActivity activity;
    private ICC_SDK sdk;

    @Before
    public void setUp() throws Exception {
        // The server is prepared first so it is running before the activity opens and the SDK
        // starts sending requests.
        server = Host.prepare();
        VivoUnionSDK.signInAs("player_one", "openid_one");
        VivoUnionSDK.setRealName(true, 30);
        VivoUnionSDK.setExitConfirm(true);
        // The recorder exists before Host.open, so it can catch the init and ready events checked
        // in the first test.
        helper = new HelpersTest.Recorder();
        activity = Host.open(new Intent()).get();
        // Without an argument, getInstance returns the instance that opening the activity created.
        sdk = ICC_SDK.getInstance();
    }

    @After
    public void tearDown() {
        helper.destroy();
        // The null check covers tests that destroy the singleton themselves, since getInstance()
        // can then return null.
        if (ICC_SDK.getInstance() != null) {
            ICC_SDK.getInstance().destroy();
        }
    }

    /**
     * The "vivo" key and the operation go to Host.await, which waits for the callback's JSON
     * string; a reply that is not JSON makes the JSONObject constructor throw and fails the test.
     */
    private JSONObject call(Consumer<ICC_Callback> operation) throws Exception {
        return new JSONObject(Host.await("vivo", operation));
    }

    private ICC_SDKChannel channel() {
        // The channel is read from a static field on ICC_SDKChannelBase, so it is whichever
        // instance the SDK set up most recently.
        return (ICC_SDKChannel) ICC_SDKChannelBase.instance;
    }

    private int sent(String module) {
        return Collections.frequency(server.modules, module);
    }

    @Test
    public void initSendsDeviceInfoOnceAndSurvivesDestroy() throws Exception {
        assertTrue(helper.events.containsAll(List.of("init 0", "ready 0")));
        // The wait lasts up to 10 s, until the stored phone_data marks submission as "true"; only
        // then is the Devices.Create count taken, so a later resend would show as a larger count.
        assertTrue(Host.idleUntil(() -> activity.getSharedPreferences("sp_phone_data", 0).getString("phone_data", "").contains("\"submit\":\"true\""), 10_000));
        int devices = sent("GAME.Devices.Create");

        sdk.destroy();
        // Passing the activity builds a new instance after destroy; login on it must succeed
        // without sending device info again.
        ICC_SDK again = ICC_SDK.getInstance(activity);
        assertNotSame(sdk, again);
        assertEquals(0, call(again::login).getInt("sdk_result"));
        assertEquals(devices, sent("GAME.Devices.Create"));
    }

    @Test
    public void loginGivesTokenKeepsUserIdAndTellsHelpers() throws Exception {
        VivoUnionSDK.setRealName(null, 0);
        JSONObject login = call(sdk::login);
        assertEquals(0, login.getInt("sdk_result"));
        // The user id sits in the token as acct_game_user_id=<digits> followed by "&"; the regex
        // needs that "&" and captures the digits so they can be compared with the id the channel
        // keeps.
        Matcher id = Pattern.compile("acct_game_user_id=(\\d+)&").matcher(login.getString("sdk_token"));
        assertTrue(id.find());
        assertEquals(id.group(1), channel().getAcctGameUserId());
        assertTrue(helper.events.contains("login " + login.getString("sdk_token")));
    }

    @Test
    public void secondCallIsAbortedOrRefusedBySetCallback() throws Exception {
        List<String> answers = new ArrayList<>();
        // A login started directly on the channel is still pending when sdk.login begins, so the
        // first callback gets -3101 at once and the second answer arrives later, within 20 s.
        channel().login(answers::add, false);
        sdk.login(answers::add);
        assertEquals(-3101, new JSONObject(answers.get(0)).getInt("sdk_result"));
        assertTrue(Host.idleUntil(() -> answers.size() == 2, 20_000));
        assertEquals(0, new JSONObject(answers.get(1)).getInt("sdk_result"));

        String[] first = new String[1];
        // The same clash through ICC_SDK alone: the earlier callback receives the exact
        // interruption JSON and the later call succeeds.
        sdk.login(json -> first[0] = json);
        JSONObject second = call(sdk::login);
        assertEquals("{\"sdk_result\":-3101,\"sdk_message\":\"ICC_SDK::操作被打断\"}", first[0]);
        assertEquals(0, second.getInt("sdk_result"));
    }

    @Test
    public void payAndLogoutAreRefusedBeforeLogin() throws Exception {
        // With no login, pay and logout both answer -2090 and no Pay request reaches the server.
        assertEquals(-2090, call(cb -> sdk.pay(TRADE, cb)).getInt("sdk_result"));
        assertEquals(-2090, call(sdk::logout).getInt("sdk_result"));
        assertFalse(server.modules.contains("BRIDGE.SDK_VIVO.Pay"));
    }

    @Test
    public void payIsUnpaidUnlessSetPaidAndServerRefusalsReachTheCallback() throws Exception {
        call(sdk::login);
        JSONObject unpaid = call(cb -> sdk.pay(TRADE, cb));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertEquals(-4001, unpaid.getInt("sdk_result"));
        assertTrue(unpaid.getString("sdk_message").endsWith(String.valueOf(VivoUnionSDK.PAY_UNPAID)));
        assertTrue(helper.events.contains("payFail -4001"));

        VivoUnionSDK.setPaid(true);
        try {
            JSONObject paid = call(cb -> sdk.pay(TRADE, cb));
            assertEquals(0, paid.getInt("sdk_result"));
            assertEquals("G1", paid.getString("out_trade_no"));
            assertTrue(VivoUnionSDK.getCompletedOrders().contains("vivo_" + paid.getString("trade_no")));
            assertTrue(helper.events.contains("pay " + paid.getString("trade_no") + " G1"));
        } finally {
            VivoUnionSDK.setPaid(false);
        }

        // A trade string that is not JSON is refused with the server's CODE_BAD_FIELD, which
        // reaches the callback as sdk_result.
        assertEquals(GameServer.CODE_BAD_FIELD, call(cb -> sdk.pay("not json", cb)).getInt("sdk_result"));
    }

    @Test
    public void progressDialogShowsAndHidesFromAWorkerThread() throws Exception {
        WaitProgressDialog wait = new WaitProgressDialog(activity, "checking");
        // show and hide are called from worker threads; nothing appears until the main looper is
        // idled, so both must post their work to the main thread.
        Thread worker = new Thread(wait::show);
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        worker = new Thread(wait::hide);
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void logoutClearsLoginAndExitFollowsTheDialog() throws Exception {
        call(sdk::login);
        assertEquals(0, call(sdk::logout).getInt("sdk_result"));
        // The Logout request reaches the server asynchronously, so the test waits for it before
        // pay is refused again with -2090.
        assertTrue(Host.idleUntil(() -> server.modules.contains("BRIDGE.SDK_VIVO.Logout"), 10_000));
        assertEquals(-2090, call(cb -> sdk.pay(TRADE, cb)).getInt("sdk_result"));

        assertEquals(0, call(sdk::exit).getInt("sdk_result"));
        VivoUnionSDK.setExitConfirm(false);
        assertEquals(-3102, call(sdk::exit).getInt("sdk_result"));
        assertTrue(helper.events.containsAll(List.of("logout", "exit", "exitCancel")));
    }

    @Test
    public void roleDataIsMergedSentAndReportedButNotWhenMalformed() throws Exception {
        call(sdk::login);
        // Earlier reports may exist from login, so counts are taken relative to this baseline.
        int reports = VivoUnionSDK.getReportedRoles().size();
        sdk.putAcctData(new ICC_AcctData().setRoleId("7001").setLv("12").setServerId("3"), ICC_AcctData.TRIGGER_CREATE);
        // The update's roleName is merged onto the created role, while its lv "0" does not replace
        // 12, so the second report reads "7001 12 Knight".
        sdk.putAcctData("{\"roleName\":\"Knight\",\"lv\":\"0\"}", ICC_AcctData.TRIGGER_UPDATE);
        assertTrue(Host.idleUntil(() -> VivoUnionSDK.getReportedRoles().size() == reports + 2, 10_000));
        assertEquals("7001 12 Knight", VivoUnionSDK.getReportedRoles().get(reports + 1).roleId + " "
                + VivoUnionSDK.getReportedRoles().get(reports + 1).roleLevel + " " + VivoUnionSDK.getReportedRoles().get(reports + 1).roleName);

        // A string that is not JSON is dropped before reaching the server, so the Put count stays
        // at the two earlier sends.
        sdk.putAcctData("roleName=Knight", ICC_AcctData.TRIGGER_UPDATE);
        assertEquals(2, sent("BRIDGE.SDK_VIVO.Put"));
    }

    @Test
    public void registerIsUnsupportedAndVivoAccountSwitchLogsOut() throws Exception {
        // register answers 0, but its message ends with the Chinese text for "this feature is not
        // supported yet".
        JSONObject register = call(sdk::register);
        assertEquals(0, register.getInt("sdk_result"));
        assertTrue(register.getString("sdk_message").endsWith("暂不支持此功能"));

        VivoUnionSDK.switchAccount();
        assertTrue(helper.events.contains("logout"));
    }

    @Test
    public void sdkHelperHooksCarryTheUserIdAndErrors() throws Exception {
        List<String> hooks = new ArrayList<>();
        // Only the three overridden hooks record anything; setSDK binds this helper to the running
        // SDK and returns it.
        SdkHelper game = new SdkHelper() {
            @Override public void onLoginSuccess(String token) { hooks.add("login " + getAcctGameUserId()); }
            @Override public void onPayError(String message, int errCode) { hooks.add("payError " + errCode); }
            @Override public void onLogoutSuccess() { hooks.add("logout " + getAcctGameUserId()); }
        }.setSDK(sdk);
        game.login();
        assertTrue(Host.idleUntil(() -> hooks.size() == 1, 20_000));
        assertEquals("login " + channel().getAcctGameUserId(), hooks.get(0));
        game.logout();
        assertTrue(Host.idleUntil(() -> hooks.size() == 2, 10_000));
        game.pay(TRADE);
        assertTrue(Host.idleUntil(() -> hooks.size() == 3, 10_000));
        // After logout the helper's user id reads "0", and pay then fails through onPayError with
        // -2090.
        assertEquals(List.of("logout 0", "payError -2090"), hooks.subList(1, 3));
    }
}
