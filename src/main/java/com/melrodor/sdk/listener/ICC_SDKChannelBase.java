/*
 * Holds the shared state and helpers a platform channel builds on: init and login flags, account
 * data, and at most one pending game callback. An operation registers its callback with
 * setCallback, and its answer is later delivered once through setReturn or setDelayReturn on the
 * main thread, which frees the slot for the next operation. Channel settings come from manifest
 * meta-data read through Utils, and setIsInit broadcasts init and ready events through
 * ICC_SDKHelpers. destroy() resets the flags and drops the pending callback, while onPutAcctData
 * and onInit are empty hooks for subclasses to override.
 */
package com.melrodor.sdk.listener;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.melrodor.sdk.ICC_AcctData;
import com.melrodor.sdk.ICC_Callback;
import com.melrodor.sdk.ICC_SDKHelpers;
import com.melrodor.sdk.util.ICC_Logger;
import com.melrodor.sdk.utils.ICC_HTTPParamsUtils;
import com.melrodor.sdk.utils.PhoneInfoSubmit;
import com.melrodor.sdk.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ICC_SDKChannelBase {

    /**
     * Static, so it outlives any single channel object; destroy() below does not clear it.
     */
    protected static ICC_SDKInterface instance = null;

    protected boolean isInit = false;
    protected boolean isloginSuccess = false;
    protected String acctGameUserId = "";
    protected ICC_AcctData acctData = new ICC_AcctData();
    protected Activity activity;
    /**
     * Fixed at construction and used in log text; getChannelName() instead reads the channel_name
     * meta-data, so the two can differ.
     */
    protected final String channelName;

    /**
     * Whether the pending _callback may be cut short by a newer setCallback.
     */
    private boolean _isAllowAbort;
    private ICC_Callback _callback;

    protected ICC_SDKChannelBase(Activity cocosActivity, String channelName) {
        this.activity = cocosActivity;
        this.channelName = channelName;
        ICC_HTTPParamsUtils.initParams(activity);
        // 提交手机信息到服务器
        new PhoneInfoSubmit(cocosActivity).submit(channelName);
    }

    // 开启独立的 callback
    protected synchronized boolean setCallback(ICC_Callback value, boolean isAllowAbort) {
        // Only one callback can be pending. If the old one allowed abort, it gets -3101
        // "interrupted" on the caller's thread and is replaced. Otherwise the new one gets -3101
        // "running" and false is returned, leaving the old one in place.
        if (_callback != null) {
            // 是否允许 abort
            if (_isAllowAbort) {
                _callback.result(Utils.getErrorJsonMessage(-3101, "ICC_SDK::操作被打断"));
            } else {
                value.result(Utils.getErrorJsonMessage(-3101, "ICC_SDK::正在运行中"));
                return false;
            }
        }
        _isAllowAbort = isAllowAbort;
        _callback = value;
        return true;
    }

    protected ICC_Callback getCallback() {
        return _callback;
    }

    // 完成 callback
    protected boolean setReturn(JSONObject msg) {
        // Serializes the JSON and delegates to the String overload; a null msg throws
        // NullPointerException here.
        return setReturn(msg.toString());
    }

    // 完成 callback
    protected synchronized boolean setReturn(final String msg) {
        if (_callback == null) return false;
        final ICC_Callback callback = _callback;
        // The slot is cleared before posting, which frees it for the next setCallback and makes a
        // second setReturn for the same operation return false, so each callback is answered once.
        _callback = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.result(msg);
            }
        });
        return true;
    }

    protected void setDelayReturn(final String msg, int delayInMilliseconds) {
        // The callback is looked up when the delay ends, not now. If another setCallback replaced
        // it in between, the message goes to the newer callback; if the slot is empty by then, it
        // is dropped.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                setReturn(msg);
            }
        }, delayInMilliseconds);
    }

    /**
     * On a parse error it logs and returns an empty object, so callers see missing keys rather
     * than an exception.
     */
    protected JSONObject getChannelParams() {
        JSONObject data = new JSONObject();
        try {
            data = new JSONObject(Utils.getStringMetaData(activity, "channel_constants"));
        } catch (JSONException e) {
            ICC_Logger.error("ICC_SDK::load channel params error. " + e.getMessage());
        }
        return data;
    }

    protected String getChannelName() {
        return Utils.getStringMetaData(activity, "channel_name");
    }

    /**
     * Both INIT and READY are dispatched before the flag is stored. sdk_result is sent as a quoted
     * string, e.g. true gives {"sdk_result":"0","sdk_message":"Init Success"} and false gives
     * "-1".
     */
    protected void setIsInit(boolean value) {
        if (value) {
            ICC_Logger.info(String.format("ICC_SDK::Init Success(%s)", channelName));
            ICC_SDKHelpers.getInstance().dispatch(ICC_SDKHelpers.TYPE_INIT, String.format("{\"sdk_result\":\"%d\",\"sdk_message\":\"%s\"}", 0, "Init Success"));
            ICC_SDKHelpers.getInstance().dispatch(ICC_SDKHelpers.TYPE_READY, String.format("{\"sdk_result\":\"%d\",\"sdk_message\":\"%s\"}", 0, "Ready Success"));
        } else {
            ICC_Logger.info(String.format("ICC_SDK::Init Fail(%s)", channelName));
            ICC_SDKHelpers.getInstance().dispatch(ICC_SDKHelpers.TYPE_INIT, String.format("{\"sdk_result\":\"%d\",\"sdk_message\":\"%s\"}", -1, "Init Error"));
            ICC_SDKHelpers.getInstance().dispatch(ICC_SDKHelpers.TYPE_READY, String.format("{\"sdk_result\":\"%d\",\"sdk_message\":\"%s\"}", -1, "Ready Fail"));
        }
        isInit = value;
    }

    protected boolean getIsInit() {
        return isInit;
    }

    protected void setToken(String token) {
        // An empty or null token only clears isloginSuccess; acctGameUserId keeps the previous
        // user's id.
        if (TextUtils.isEmpty(token)) {
            isloginSuccess = false;
        } else {
            acctGameUserId = Utils.getGame_User_Id(token);
            isloginSuccess = true;
        }
    }

    protected String getAcctGameUserId() {
        return acctGameUserId;
    }

    protected void showToast(String message, Object... args) {
        // Formats only when args are passed, so a message containing % with no args is shown
        // unchanged.
        if (args.length > 0) {
            message = String.format(message, args);
        }
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        ICC_Logger.info(message);
    }

    /**
     * acctData becomes null rather than a fresh object, so code reading it after destroy() gets
     * null; a still-pending callback is dropped without an answer.
     */
    public void destroy() {
        isInit = false;
        isloginSuccess = false;
        acctGameUserId = "";
        _callback = null;
        acctData = null;
    }

    /**
     * 提交角色数据
     * @param acctData acctData
     * @param method method
     */
    public void onPutAcctData(ICC_AcctData acctData, int method) {

    }

    /**
     * 初始化回调
     * @param result result
     */
    public void onInit(ICC_SDKChannelResult result) {

    }
}
