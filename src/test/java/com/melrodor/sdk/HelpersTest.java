/*
 * Checks the result routing helpers. One test makes a Recorder, an ICC_SDKHelper subclass that
 * logs each handler call, feeds ICC_SDKHelpers.dispatch a series of type and JSON pairs, and
 * compares the recorded sequence; it then destroys the recorder and checks that it leaves the
 * registry. The other checks how SdkCallbackHelper splits a JSON answer into code, message and the
 * whole object, and what it reports for text it cannot use.
 */
package com.melrodor.sdk;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Helpers get each result by type; SdkCallbackHelper's parsing. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    /** Records what ICC_SDKHelpers hands it. */
    public static class Recorder extends ICC_SDKHelper {
        /**
         * Public so WebChannelTest can read what its own Recorder received.
         */
        public final List<String> events = new ArrayList<>();

        @Override public void onInit(int code, String message) { events.add("init " + code); }
        @Override public void onReady(int code, String message) { events.add("ready " + code); }
        @Override public void onLoginSuccess(String token, String message) { events.add("login " + token); }
        @Override public void onLoginFail(String reason, int code, String message) { events.add("loginFail " + code + " " + reason); }
        @Override public void onLoginCancel(String message) { events.add("loginCancel"); }
        @Override public void onLogoutSuccess(String message) { events.add("logout"); }
        @Override public void onPaySuccess(String tradeNo, String outTradeNo, String message) { events.add("pay " + tradeNo + " " + outTradeNo); }
        @Override public void onPayFail(String reason, int code, String message) { events.add("payFail " + code); }
        @Override public void onPayCancel(String message) { events.add("payCancel"); }
        @Override public void onExitSuccess(String message) { events.add("exit"); }
        @Override public void onExitCancel(String message) { events.add("exitCancel"); }
    }

    @Test
    public void dispatchRoutesByTypeAndResultUntilDestroyed() {
        // Only constructed, never registered here, yet dispatch reaches it and destroy below
        // lowers the count, so construction alone adds it to ICC_SDKHelpers.
        Recorder helper = new Recorder();
        ICC_SDKHelpers helpers = ICC_SDKHelpers.getInstance();
        helpers.dispatch(ICC_SDKHelpers.TYPE_LOGIN, "{\"sdk_result\":0,\"sdk_token\":\"t1\"}");
        // Going by the expected list, login code -3102 arrives as a cancel, not a fail.
        helpers.dispatch(ICC_SDKHelpers.TYPE_LOGIN, "{\"sdk_result\":-3102}");
        // With no sdk_result the recorder gets a fail with code -1 and the message as reason,
        // giving "loginFail -1 no code".
        helpers.dispatch(ICC_SDKHelpers.TYPE_LOGIN, "{\"sdk_message\":\"no code\"}");
        helpers.dispatch(ICC_SDKHelpers.TYPE_PAY, "{\"sdk_result\":0,\"trade_no\":\"T1\",\"out_trade_no\":\"G1\"}");
        helpers.dispatch(ICC_SDKHelpers.TYPE_PAY, "{\"sdk_result\":-4001}");
        helpers.dispatch(ICC_SDKHelpers.TYPE_EXIT, "{\"sdk_result\":-3102}");
        // sdk_result given as the string "0" still reaches onInit as code 0.
        helpers.dispatch(ICC_SDKHelpers.TYPE_INIT, "{\"sdk_result\":\"0\"}");
        helpers.dispatch(ICC_SDKHelpers.TYPE_READY, "{\"sdk_result\":-1}");
        // A combined type mask gives no event, and neither does logout with text that is not JSON;
        // both are absent from the expected list of eight.
        helpers.dispatch(ICC_SDKHelpers.TYPE_LOGIN | ICC_SDKHelpers.TYPE_PAY, "{\"sdk_result\":0}");
        helpers.dispatch(ICC_SDKHelpers.TYPE_LOGOUT, "not json");
        assertEquals(Arrays.asList("login t1", "loginCancel", "loginFail -1 no code", "pay T1 G1", "payFail -4001",
                "exitCancel", "init 0", "ready -1"), helper.events);

        int registered = helpers.count();
        // After destroy the count falls by one and the logout below reaches nobody, so the list
        // stays at eight.
        helper.destroy();
        assertEquals(registered - 1, helpers.count());
        helpers.dispatch(ICC_SDKHelpers.TYPE_LOGOUT, "{\"sdk_result\":0}");
        assertEquals(8, helper.events.size());
    }

    @Test
    public void sdkCallbackHelperParsesOrReportsMalformed() {
        List<String> seen = new ArrayList<>();
        SdkCallbackHelper callback = new SdkCallbackHelper() {
            @Override
            public void result(int sdk_result, String sdk_message, JSONObject AllData) {
                // AllData.length() is the number of keys in the object handed over: 2 for the
                // first answer and 0 for the rejected ones.
                seen.add(sdk_result + "|" + sdk_message + "|" + AllData.length());
            }
        };
        callback.result("{\"sdk_result\":0,\"trade_no\":\"T1\"}");
        // An answer without sdk_result is rejected like text that is not JSON: code -2090, a
        // message holding the original text, and an empty object.
        callback.result("{\"sdk_message\":\"no code\"}");
        callback.result("<html>");
        assertEquals(Arrays.asList("0||2", "-2090|parse resultJSON error. {\"sdk_message\":\"no code\"}|0",
                "-2090|parse resultJSON error. <html>|0"), seen);
    }
}
