/*
 * Forwards SDK operations and activity lifecycle events to a single ICC_SDKInterface channel held
 * in _channel. Each operation logs its call and then invokes the channel. Register alone goes
 * through reflection in tryCall, so a channel without that method still answers the callback. A
 * channel must be set with setChannel before any forwarding method runs, since none checks for
 * null. destroy() tears the channel down and clears the static instance.
 */
package com.melrodor.sdk;

import android.content.Intent;
import android.os.Bundle;

import com.melrodor.sdk.config.NetConfig;
import com.melrodor.sdk.listener.ICC_SDKInterface;
import com.melrodor.sdk.util.ICC_Logger;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK基类
 */
public class ICC_SDK_BASE {
    /**
     * Static singleton slot for subclasses; within this class only destroy() writes it, resetting
     * it to null.
     */
    protected static ICC_SDK_BASE _instance;
    protected ICC_SDK_BASE() { }

    protected ICC_SDKInterface _channel;

    /**
     * Getter and setter synchronize on this object, so a channel swap is visible to threads
     * calling the forwarding methods.
     */
    protected synchronized ICC_SDKInterface getChannel() {
        return _channel;
    }

    protected synchronized void setChannel(ICC_SDKInterface _channel) {
        this._channel = _channel;
    }

    /**
     * Looks up a public method named methodName that takes one ICC_Callback, inherited ones
     * included, and invokes it. If the channel class has none, the callback gets JSON with
     * sdk_result set to NetConfig.CODE_SUCCESS and a not-supported message naming the class. Any
     * other failure, such as an exception thrown by the invoked method, yields NetConfig.CODE_FAIL
     * with the exception message.
     */
    protected synchronized void tryCall(ICC_SDKInterface channel, String methodName, ICC_Callback callback) {
        Class clazz = channel.getClass();
        JSONObject json = new JSONObject();
        try {
            Method method = clazz.getMethod(methodName, ICC_Callback.class);
            method.invoke(channel, callback);
        } catch (NoSuchMethodException e) {
            try { json.put("sdk_result", NetConfig.CODE_SUCCESS);
                json.put("sdk_message", clazz.getName() + " 暂不支持此功能");
            } catch (JSONException ignore) {}
            callback.result(json.toString());
        } catch (Exception e) {
            try { json.put("sdk_result", NetConfig.CODE_FAIL);
                json.put("sdk_message", "操作失败, " + e.getMessage());
            } catch (JSONException ignore) {}
            callback.result(json.toString());
        }
    }

    /**
     * 用户注册
     * @param callback 结果回调
     */
    public void register(ICC_Callback callback) {
        ICC_Logger.info("ICC_SDK::register(ICC_Callback)");
        tryCall(getChannel(), "register", callback);
    }

    /**
     * 用户登录
     * @param callback 结果回调
     */
    public void login(ICC_Callback callback) {
        ICC_Logger.info("ICC_SDK::login(ICC_Callback)");
        getChannel().login(callback);
    }

    /**
     * 用户支付
     * @param paymentJSONString 支付参数
     * @param callback 结果回调
     */
    public void pay(String paymentJSONString, ICC_Callback callback) {
        ICC_Logger.info("ICC_SDK::pay(String, ICC_Callback)");
        // paymentJSONString is passed through unparsed; interpreting it is left to the channel.
        getChannel().pay(paymentJSONString, callback);
    }

    /**
     * 用户中心
     * @param callback 结果回调
     */
    public void center(ICC_Callback callback) {
        ICC_Logger.info("ICC_SDK::center(ICC_Callback)");
        getChannel().center(callback);
    }

    /**
     * 用户注销
     * 注销当前账号
     * @param callback 结果回调
     */
    public void logout(ICC_Callback callback) {
        ICC_Logger.info("ICC_SDK::logout(ICC_Callback)");
        getChannel().logout(callback);
    }

    /**
     * 用户退出
     * @param callback 结果回调
     */
    public void exit(ICC_Callback callback) {
        ICC_Logger.info("ICC_SDK::exit(ICC_Callback)");
        getChannel().exit(callback);
    }

    /**
     * 传递用户角色信息
     * @param data JSON 格式的角色信息, 参阅:
     *             <code>ICC_AcctData</code>
     * @param status 触发类型
     */
    public void putAcctData(String data, int status) {
        // optString turns missing keys into empty strings, so partial JSON still builds an
        // ICC_AcctData; only unparsable text is logged and dropped. The call below dispatches
        // virtually, so a subclass override of the ICC_AcctData overload receives the result.
        try {
            final JSONObject param = new JSONObject(data);
            ICC_AcctData acctData = new ICC_AcctData();
            acctData.setBalance(param.optString("balance"));
            acctData.setId(param.optString("id"));
            acctData.setRoleId(param.optString("roleId"));
            acctData.setRoleName(param.optString("roleName"));
            acctData.setLv(param.optString("lv"));
            acctData.setPartyName(param.optString("partyName"));
            acctData.setServerId(param.optString("serverId"));
            acctData.setServerName(param.optString("serverName"));
            acctData.setVip(param.optString("vip"));
            acctData.setCreated(param.optString("created"));

            putAcctData(acctData, status);
        } catch (JSONException ignored) {
            ICC_Logger.error("ICC_SDK::Method putAcctData params is mistake");
        }
    }

    /**
     * 传递用户角色信息
     * @param data 参阅:
     *             <code>ICC_AcctData</code>
     * @param status 触发类型
     */
    public void putAcctData(ICC_AcctData data, int status) {
        ICC_Logger.info("ICC_SDK::putAcctData(ICC_AcctData)");
        getChannel().putAcctData(data, status);
    }

    /* ---------------------------------ACTIVITY EVENT BINDER------------------------------------*/
    public void onStart() {
        getChannel().onStart();
    }

    public void onRestart() {
        getChannel().onRestart();
    }

    public void onResume() {
        getChannel().onResume();
    }

    public void onPause() {
        getChannel().onPause();
    }

    public void onStop() {
        getChannel().onStop();
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        getChannel().onRestoreInstanceState(savedInstanceState);
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        getChannel().onSaveInstanceState(savedInstanceState);
    }

    public void onNewIntent(Intent intent) {
        getChannel().onNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int result, Intent data) {
        getChannel().onActivityResult(requestCode, result, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        getChannel().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The channel's own destroy runs before the reference is cleared; after this the forwarding
     * methods have no channel until setChannel is called again.
     */
    public void destroy() {
        getChannel().destroy();
        setChannel(null);
        _instance = null;
    }
}
