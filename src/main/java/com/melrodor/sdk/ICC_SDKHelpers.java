/*
 * Keeps a process-wide registry of ICC_SDKHelper instances and fans SDK results out to them.
 * Helpers add themselves on construction and leave through removeHelper. dispatch parses a JSON
 * result string, reads its sdk_result code and routes by operation type to a per-type method. That
 * method calls the matching success, cancel or fail hook on every registered helper. Registration,
 * count and dispatch all synchronize on the singleton instance, so they never interleave.
 */
package com.melrodor.sdk;

import com.melrodor.sdk.config.NetConfig;
import com.melrodor.sdk.util.ICC_Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK调用中转类
 */
@SuppressWarnings("unused")
public class ICC_SDKHelpers {
    /**
     * Each type is a distinct power of two, but dispatch matches exact values, so a combined value
     * such as TYPE_LOGIN | TYPE_PAY (6) falls to the default branch and notifies nobody.
     */
    public static final int TYPE_REGISTER = 1;
    public static final int TYPE_LOGIN = 2;
    public static final int TYPE_PAY = 4;
    public static final int TYPE_CENTER = 8;
    public static final int TYPE_LOGOUT = 16;
    public static final int TYPE_EXIT = 32;
    public static final int TYPE_INIT = 64;
    public static final int TYPE_READY = 128;

    protected static ICC_SDKHelpers _instance;
    protected ICC_SDKHelpers() { }

    /**
     * Lazily creates the singleton; the class-level lock keeps two first callers from building
     * separate registries.
     */
    public static synchronized ICC_SDKHelpers getInstance() {
        if (null == _instance) {
            _instance = new ICC_SDKHelpers();
        }
        return _instance;
    }

    /**
     * Keyed by the UUID from addHelper; HashMap keeps no order, so helpers are notified in no
     * fixed sequence.
     */
    final HashMap<String, ICC_SDKHelper> helpers = new HashMap<String, ICC_SDKHelper>();

    public synchronized String addHelper(ICC_SDKHelper helper) {
        final String key = UUID.randomUUID().toString();
        helpers.put(key, helper);
        ICC_Logger.info(String.format("ICC_SDKHelpers %s added", key));

        return key;
    }

    /**
     * Unknown or already removed keys are ignored, so removing the same key twice is harmless.
     */
    public synchronized void removeHelper(String key) {
        if (helpers.containsKey(key)) {
            helpers.remove(key);
            ICC_Logger.info(String.format("ICC_SDKHelpers %s removed", key));
        }
    }

    public synchronized int count() {
        return helpers.size();
    }

    /**
     * Helper hooks run on the caller's thread while this lock is held, so other registrations wait
     * until every hook returns. A message that is not valid JSON is dropped silently by the outer
     * catch. An exception thrown inside one type's dispatch is logged and skips the helpers not
     * yet reached for that call.
     */
    public synchronized void dispatch(int type, String message) {
        ICC_Logger.info(String.format("ICC_SDKHelpers dispatch type(%d)%s", type, message));

        JSONObject json;
        try {
            json = new JSONObject(message);
            // A missing or non-numeric sdk_result becomes -1, which the per-type methods compare
            // against the NetConfig codes like any other value.
            final int result = json.optInt("sdk_result", -1);
            switch (type) {
                // Register results are accepted but passed to no helper.
                case TYPE_REGISTER:
                    break;

                case TYPE_LOGIN:
                    try                     { dispatchLogins(result, message, json); }
                    catch (Exception e)     { ICC_Logger.error("ICC_CallbackHelpers call helpers error"); e.printStackTrace(); }
                    break;

                case TYPE_PAY:
                    try                     { dispatchPays(result, message, json); }
                    catch (Exception e)     { ICC_Logger.error("ICC_CallbackHelpers call helpers error"); e.printStackTrace(); }
                    break;

                // dispatchCenters has an empty body, so center results reach no hook.
                case TYPE_CENTER:
                    try                     { dispatchCenters(result, message, json); }
                    catch (Exception e)     { ICC_Logger.error("ICC_CallbackHelpers call helpers error"); e.printStackTrace(); }
                    break;

                case TYPE_LOGOUT:
                    try                     { dispatchLogouts(result, message, json); }
                    catch (Exception e)     { ICC_Logger.error("ICC_CallbackHelpers call helpers error"); e.printStackTrace(); }
                    break;

                case TYPE_EXIT:
                    try                     { dispatchExits(result, message, json); }
                    catch (Exception e)     { ICC_Logger.error("ICC_CallbackHelpers call helpers error"); e.printStackTrace(); }
                    break;

                case TYPE_INIT:
                    try                     { dispatchInits(result, message); }
                    catch (Exception e)     { ICC_Logger.error("ICC_CallbackHelpers call helpers error"); e.printStackTrace(); }
                    break;

                case TYPE_READY:
                    try                     { dispatchReady(result, message); }
                    catch (Exception e)     { ICC_Logger.error("ICC_CallbackHelpers call helpers error"); e.printStackTrace(); }
                    break;
                default:
                    break;
            }
        } catch (JSONException ignore) {}
    }

    /**
     * Ready and init hooks get sdk_result as their code whatever its value; there is no success,
     * cancel or fail split here.
     */
    protected void dispatchReady(int result, String message) {
        for (ICC_SDKHelper helper : helpers.values()) {
            helper.onReady(result, message);
        }
    }

    protected void dispatchInits(int result, String message) {
        for (ICC_SDKHelper helper : helpers.values()) {
            helper.onInit(result, message);
        }
    }

    protected void dispatchCenters(int result, String message, JSONObject json) {
    }

    /**
     * Example: sdk_result equal to CODE_SUCCESS with sdk_token "t" calls onLoginSuccess("t",
     * message) on each helper. CODE_USER_CANCEL calls onLoginCancel. Any other code calls
     * onLoginFail with sdk_message as the reason, or an empty string if that field is absent.
     */
    protected void dispatchLogins(int result, String message, JSONObject json) {
        Iterator<ICC_SDKHelper> helpers = this.helpers.values().iterator();
        switch (result) {
            case NetConfig.CODE_SUCCESS:
                while (helpers.hasNext()) {
                    helpers.next().onLoginSuccess(json.optString("sdk_token"), message);
                }
                break;
            case NetConfig.CODE_USER_CANCEL:
                while (helpers.hasNext()) {
                    helpers.next().onLoginCancel(message);
                }
                break;
            default:
                while (helpers.hasNext()) {
                    helpers.next().onLoginFail(json.optString("sdk_message"), result, message);
                }
                break;
        }
    }

    /**
     * On success, trade_no and out_trade_no are read with optString, so an absent field arrives as
     * an empty string rather than null.
     */
    protected void dispatchPays(int result, String message, JSONObject json) {
        Iterator<ICC_SDKHelper> helpers = this.helpers.values().iterator();
        switch (result) {
            case NetConfig.CODE_SUCCESS:
                while (helpers.hasNext()) {
                    helpers.next().onPaySuccess(json.optString("trade_no"), json.optString("out_trade_no"), message);
                }
                break;
            case NetConfig.CODE_USER_CANCEL:
                while (helpers.hasNext()) {
                    helpers.next().onPayCancel(message);
                }
                break;
            default:
                while (helpers.hasNext()) {
                    helpers.next().onPayFail(json.optString("sdk_message"), result, message);
                }
                break;
        }
    }

    /**
     * Same three-way split as logins; success and cancel pass only the raw message.
     */
    protected void dispatchLogouts(int result, String message, JSONObject json) {
        Iterator<ICC_SDKHelper> helpers = this.helpers.values().iterator();
        switch (result) {
            case NetConfig.CODE_SUCCESS:
                while (helpers.hasNext()) {
                    helpers.next().onLogoutSuccess(message);
                }
                break;
            case NetConfig.CODE_USER_CANCEL:
                while (helpers.hasNext()) {
                    helpers.next().onLogoutCancel(message);
                }
                break;
            default:
                while (helpers.hasNext()) {
                    helpers.next().onLogoutFail(json.optString("sdk_message"), result, message);
                }
                break;
        }
    }

    /**
     * Mirrors dispatchLogouts for exit results.
     */
    protected void dispatchExits(int result, String message, JSONObject json) {
        Iterator<ICC_SDKHelper> helpers = this.helpers.values().iterator();
        switch (result) {
            case NetConfig.CODE_SUCCESS:
                while (helpers.hasNext()) {
                    helpers.next().onExitSuccess(message);
                }
                break;
            case NetConfig.CODE_USER_CANCEL:
                while (helpers.hasNext()) {
                    helpers.next().onExitCancel(message);
                }
                break;
            default:
                while (helpers.hasNext()) {
                    helpers.next().onExitFail(json.optString("sdk_message"), result, message);
                }
                break;
        }
    }
}
