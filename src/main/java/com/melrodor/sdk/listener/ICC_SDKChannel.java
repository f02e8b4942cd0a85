/*
 * Drives a login and payment channel through one shared flow. Each public call registers the
 * caller's callback, runs the channel's own hook on the main thread, and reports the outcome
 * through setReturn or setDelayReturn. Login and exit first pass through tryInitAndCall, which
 * runs onInit when isInit is false, while pay and logout require isloginSuccess instead. After a
 * channel hook succeeds, the matching server module named BRIDGE.SDK_<channel>.<Action> is called
 * through ICC_HTTPNet, and its JSON shapes the result. dispatchHelpers and dispatchLoginHelpers
 * hand hooks a result object that reports to ICC_SDKHelpers instead of the callback.
 */
package com.melrodor.sdk.listener;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.melrodor.sdk.ICC_AcctData;
import com.melrodor.sdk.ICC_Callback;
import com.melrodor.sdk.ICC_SDKHelpers;
import com.melrodor.sdk.config.NetConfig;
import com.melrodor.sdk.deviceInfo.ICC_Telephony;
import com.melrodor.sdk.util.ICC_Logger;
import com.melrodor.sdk.utils.ICC_HTTPNet;
import com.melrodor.sdk.utils.PhoneInfoSubmit;
import com.melrodor.sdk.utils.Utils;
import com.melrodor.sdk.utils.progress.WaitProgressDialog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

abstract class ICC_SDKChannel extends ICC_SDKChannelBase implements ICC_SDKInterface, ICC_SDKChannelListener {

    private int sdk_result;
    private String sdk_message;
    private String trade_no;
    private String out_trade_no;
    /**
     * Gates the network-trouble toast that alertToast shows when the logout or exit server call
     * fails.
     */
    private boolean isShowErrorToast = true;
    protected ICC_SDKChannel(Activity activity, String channelName) {
        super(activity, channelName);
        // init runs inside this constructor, so it executes before any subclass constructor body.
        init(activity);
    }

/**
 * The one-argument calls below delegate with isResubmit set to false, which is passed on to
 * setCallback.
 */
@Override
    public  void login(final ICC_Callback callback) {
        login(callback, false);
    }

    @Override
    public  void pay(String trade_info, ICC_Callback callback) {
        pay(trade_info, callback, false);
    }

    @Override
    public  void logout(final ICC_Callback callback) {
        logout(callback, false);
    }

    @Override
    public void exit(final ICC_Callback callback) {
        exit(callback, false);
    }

/**
 * Does nothing in this class and never invokes the callback.
 */
@Override
    public void center(ICC_Callback callback) {

    }
    // 未初始化时先初始化渠道，成功后再执行
    protected void tryInitAndCall(final Runnable runnable) {
        // Even when already initialized, the runnable is posted rather than run directly, so it
        // always runs later on the main thread.
        if (isInit) {
            new Handler(Looper.getMainLooper()).post(runnable);
            return;
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onInit(new ICC_SDKChannelResult() {
                    @Override
                    public void setValue(int code, String info) {
                        if (code == NetConfig.CODE_SUCCESS) {
                            new Handler(Looper.getMainLooper()).post(runnable);
                        } else {
                            // If init fails, the runnable is dropped and the error, tagged with
                            // channelName, is reported after 500 ms.
                            setDelayReturn(Utils.getErrorJsonMessage(code, channelName,info), 500);
                        }
                    }
                });
            }
        });
    }

    public void login(final ICC_Callback callback, boolean isResubmit) {
        // A false result from setCallback ends the call without any report from this method.
        if (!setCallback(callback, isResubmit)) {
            return;
        }

        tryInitAndCall(new Runnable() {
            @Override
            public void run() {
                onLoginStart(new ICC_SDKChannelResult() {
                    @Override
                    public void setValue(int code, String info)
                    {
                        if (code == NetConfig.CODE_SUCCESS)
                        {
                            // Only a successful channel login reaches the server; getParams()
                            // supplies the channel's extra fields to send.
                            loginToICC(getParams());
                        }
                        else
                        {
                            setReturn(Utils.getErrorJsonMessage(code, info));
                        }
                    }
                });
            }
        });
    }
    /**
     * Sends the login to the server with device fields plus the given map. On success, the token
     * is stored and onLoginSuccess runs before setReturn, so channel state is updated before the
     * caller hears back. On error, the server JSON is returned unchanged.
     */
    protected void loginToICC(final Map<String, String> others) {
        ICC_HTTPNet httpNet = new ICC_HTTPNet() {
            @Override
            protected void onSuccess(JSONObject json) {
                // optString yields an empty string, not null, when the response has no sdk_token.
                setToken(json.optString("sdk_token"));
                onLoginSuccess(json);
                setReturn(json);
            }

            @Override
            protected void onError(JSONObject json) {
                setReturn(json);
            }
        };
        httpNet.setParam("module", String.format("BRIDGE.SDK_%s.Login", channelName));

        httpNet.setParam("dev_serial_number", Build.SERIAL);
        httpNet.setParam("dev_system", "Android");


        String imei =  new ICC_Telephony(activity).getIMEI();
        // A null IMEI is sent as the text "null"; an empty one is sent as is.
        imei = imei == null ? "null" : imei;
        httpNet.setParam("dev_imei", imei);

        String macStr = new PhoneInfoSubmit(activity).getMACAddress();
        httpNet.setParam("dev_mac", macStr);

        // Channel fields are added after the fixed device fields.
        httpNet.setParams(others);
        httpNet.call(true);
        // acctData is cleared once the request has been handed to call(true), whatever the
        // request's outcome.
        acctData.clear();
    }

    public void pay(final String trade_info, final ICC_Callback callback,  boolean isResubmit) {
        if (!setCallback(callback, isResubmit)) {
            return;
        }
        // Pay is refused without a login, and the not-logged-in error comes back after 500 ms, as
        // in logout.
        if (!isloginSuccess)
        {
            setDelayReturn(Utils.getErrorJsonMessage(NetConfig.CODE_FAIL, channelName, "没有登录"), 500);
            return;
        }
        // The dialog is attached to the request through setProgress below.
        final WaitProgressDialog waitProgress  = new WaitProgressDialog(activity, "支付参数验证中...");
        ICC_HTTPNet httpNet = new ICC_HTTPNet() {
            @Override
            protected void onSuccess(JSONObject json) {
                // The server's sdk_params object becomes the payload returned on success, with
                // sdk_message and sdk_result added to it.
                final JSONObject perData = json.optJSONObject("sdk_params");

                // The channel's own parameters come from a key built from the lowercased channel
                // name; for example, channel "Abc" reads "sdk_abc_params". They are attached to
                // the result object that onPay receives.
                JSONObject thirdData = json.optJSONObject(String.format("sdk_%s_params", channelName.toLowerCase()));
                final ICC_SDKChannelResult sdkResult = new ICC_SDKChannelResult() {
                    @Override
                    public void setValue(int code, String info) {
                        if (code == NetConfig.CODE_SUCCESS) {
                            try {
                                perData.putOpt("sdk_message", "PAY SUCCESS");
                                perData.putOpt("sdk_result", code);
                            } catch (JSONException e) {
                                ICC_Logger.error("ICC_SDK::perData putOpt (sdk_message or sdk_result) error , please check");
                                setReturn(perData);
                            }
                            setReturn(perData);
                        } else {
                            // A channel failure returns only the code and info, not the server
                            // parameters.
                            String resultData = Utils.getErrorJsonMessage(code, info);
                            setReturn(resultData);
                        }
                    }
                };
                sdkResult.setParams(thirdData);
                // onPay is posted to the main looper so the channel's payment step starts on the
                // main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onPay(sdkResult);
                    }
                });
            }

            @Override
            protected void onError(JSONObject json) {
                // Server errors are returned to the caller as the server's JSON text.
                String resultData = json.toString();
                setReturn(resultData);
            }
        };
        httpNet.setProgress(waitProgress);
        httpNet.setParam("module", String.format("BRIDGE.SDK_%s.Pay", channelName)).setParam("trade_info", trade_info);
        httpNet.call(true);
    }

    private void alertToast() {
        if (isShowErrorToast) {
            showToast(" ICC:网络开小差,正在恢复中...");
        }
    }
    public void logout(final ICC_Callback callback, boolean isResubmit) {
        if (!setCallback(callback, isResubmit)) {
            return;
        }
        if (!isloginSuccess)
        {
            setDelayReturn(Utils.getErrorJsonMessage(NetConfig.CODE_FAIL, channelName, "没有登录"), 500);
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onLogoutStart(new ICC_SDKChannelResult() {
                    @Override
                    public void setValue(int code, String info) {
                        if (code == NetConfig.CODE_SUCCESS) {
                            // The server logout is fired first, then the caller gets the channel's
                            // result, and only then is the token cleared and onLogoutSuccess run.
                            // The caller's result does not wait for the server reply.
                            logoutToICC();
                            String resultData = Utils.getErrorJsonMessage(code, info);
                            setReturn(resultData);
                            setToken(null);
                            onLogoutSuccess();
                        } else {
                            String resultData = Utils.getErrorJsonMessage(code, info);
                            setReturn(resultData);
                        }
                    }
                });
            }
        });
    }
    /**
     * Its reply only logs, plus a toast on error. It never calls setReturn, because logout has
     * already reported to the caller.
     */
    protected void logoutToICC() {
        ICC_HTTPNet httpNet = new ICC_HTTPNet() {
            @Override
            protected void onSuccess(JSONObject json) {
                ICC_Logger.info(String.format("ICC_SDK::Logout Success(%s)", channelName));
            }

            @Override
            protected void onError(JSONObject json) {
                alertToast();
                ICC_Logger.error(String.format("ICC_SDK::Logout Fail(%s)", channelName));
            }
        };
        httpNet.setParam("module", String.format("BRIDGE.SDK_%s.Logout", channelName));
        httpNet.setParam("acct_game_user_id", acctGameUserId);
        httpNet.call(true);
    }

    public void exit(final ICC_Callback callback, boolean isResubmit) {
        if (!setCallback(callback, isResubmit)) {
            return;
        }
        tryInitAndCall(new Runnable() {
            @Override
            public void run() {
                onExitStart(new ICC_SDKChannelResult() {
                    @Override
                    public void setValue(int code, String info) {
                        if (code == NetConfig.CODE_SUCCESS) {
                            // The caller's result comes from exitToICC's server reply, not from
                            // this branch.
                            exitToICC(code, info);
                            onExitSuccess();
                        } else {
                            String resultData = Utils.getErrorJsonMessage(code, info);
                            setReturn(resultData);
                        }
                    }
                });
            }
        });
    }
    /**
     * Both server replies return the channel's own code and info, so a failed server exit still
     * reports the channel result. Only the error path adds a toast and an error log.
     */
    protected void exitToICC(final int code, final String info) {
        ICC_HTTPNet httpNet = new ICC_HTTPNet() {
            @Override
            protected void onSuccess(JSONObject json) {
                ICC_Logger.info(String.format("ICC_SDK::Exit Success(%s)", channelName));
                String msg = Utils.getErrorJsonMessage(code, info);
                setReturn(msg);
            }

            @Override
            protected void onError(JSONObject json) {
                alertToast();
                ICC_Logger.error(String.format("ICC_SDK::Exit Fail(%s)", channelName));
                String resultData = Utils.getErrorJsonMessage(code, info);
                setReturn(resultData);
            }
        };
        httpNet.setParam("module", String.format("BRIDGE.SDK_%s.Exit", channelName));
        httpNet.setParam("acct_game_user_id", getAcctGameUserId());
        httpNet.call(true);
    }

    @Override
    public void putAcctData(final ICC_AcctData data, final int trigger) {
        // Without init the call is refused after 500 ms; the error JSON is built with code 0,
        // which is the value of CODE_SUCCESS.
        if (!isInit) {
            setDelayReturn(Utils.getErrorJsonMessage(0,
                    channelName , " 没有初始化"), 500);
            return;
        }

        // The new data is merged into acctData before the request, and the merge stays even if the
        // server call fails.
        acctData.merge(data);

        ICC_Logger.info(channelName + " -> putAcctData -> " + acctData.toJSONString() + "  trigger -> " + trigger);

        ICC_HTTPNet httpNet = new ICC_HTTPNet() {
            @Override
            protected void onSuccess(JSONObject json) {
                ICC_Logger.info("ICC_SDK::putAcctData Success");
                // onPutAcctData runs only on server success. Errors are ignored, and no result is
                // sent to any callback.
                onPutAcctData(data, trigger);
            }

            @Override
            protected void onError(JSONObject json) {
            }
        };
        httpNet.setParam("module", String.format("BRIDGE.SDK_%s.Put", channelName));
        httpNet.setParam("acct_game_user_id", getAcctGameUserId());
        // Only the incoming data is sent as content, not the merged acctData.
        httpNet.setParam("content", data.toJSONString());
        httpNet.setParam("trigger", trigger);
        httpNet.call(true);
    }
    @Override
    public void destroy() {
        super.destroy();
        // The instance reference is cleared after the base teardown has run.
        instance = null;
    }

    /**
     * This method and the lifecycle hooks below are all empty in this class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }


    /**
     * Returns a result object that, when set, sends sdk_result, sdk_message and every entry of
     * params as one JSON string to ICC_SDKHelpers under the given type. Params are read when
     * setValue runs, and a params key named sdk_result or sdk_message overwrites the code or the
     * message. For example, code 0, info "ok" and params {uid=7} give
     * {"sdk_result":0,"sdk_message":"ok","uid":"7"}. Any exception is ignored, so a partly built
     * object is still sent.
     */
    public ICC_SDKChannelResult dispatchHelpers(final int type) {
        return new ICC_SDKChannelResult() {
            @Override
            public void setValue(int code, String info) {
                JSONObject kv = new JSONObject();
                try {
                    kv.put("sdk_result", code);
                    kv.put("sdk_message", info);
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        kv.put(entry.getKey(), entry.getValue());
                    }
                } catch (Exception ignored) {
                }
                String jsonParam = kv.toString();
                ICC_SDKHelpers.getInstance().dispatch(type, jsonParam);
            }
        };
    }

    /**
     * On success this runs the same server login as loginToICC, but reports through ICC_SDKHelpers
     * instead of the callback. On a server error it dispatches the error, then a logout with the
     * account-switch message, then clears the token. On channel failure it reports the way
     * dispatchHelpers does.
     */
    public ICC_SDKChannelResult dispatchLoginHelpers(final int type) {
        return new ICC_SDKChannelResult() {
            @Override
            public void setValue(int code, String info) {
                if (code == NetConfig.CODE_SUCCESS) {
                    ICC_HTTPNet httpNet = new ICC_HTTPNet() {
                        @Override
                        protected void onSuccess(JSONObject json) {
                            setToken(json.optString("sdk_token"));
                            onLoginSuccess(json);
                            // The token is stored and onLoginSuccess runs before the raw server
                            // JSON is dispatched.
                            ICC_SDKHelpers.getInstance().dispatch(type, json.toString());
                        }

                        @Override
                        protected void onError(JSONObject json) {
                            ICC_SDKHelpers.getInstance().dispatch(type, json.toString());
                            dispatchHelpers(ICC_SDKHelpers.TYPE_LOGOUT).setValue(NetConfig.CODE_SUCCESS, "切换账号成功");
                            setToken(null);
                        }
                    };
                    httpNet.setParam("module", String.format("BRIDGE.SDK_%s.Login", channelName));

                    httpNet.setParam("dev_serial_number", Build.SERIAL);
                    httpNet.setParam("dev_system", "Android");

                    String imei =  new ICC_Telephony(activity).getIMEI();
                    imei = imei == null ? "null" : imei;
                    httpNet.setParam("dev_imei", imei);

                    String macStr = new PhoneInfoSubmit(activity).getMACAddress();
                    httpNet.setParam("dev_mac", macStr);

                    // Unlike loginToICC, this sends the params field rather than getParams() and
                    // does not clear acctData.
                    httpNet.setParams(params);
                    httpNet.call(true);
                } else {
                    // Builds the same JSON that dispatchHelpers would, with sdk_result,
                    // sdk_message and the params entries.
                    JSONObject kv = new JSONObject();
                    try {
                        kv.put("sdk_result", code);
                        kv.put("sdk_message", info);
                        for (Map.Entry<String, String> entry : params.entrySet()) {
                            kv.put(entry.getKey(), entry.getValue());
                        }
                    } catch (Exception ignored) {
                    }
                    String jsonParam = kv.toString();
                    ICC_SDKHelpers.getInstance().dispatch(type, jsonParam);
                }
            }
        };
    }
}
