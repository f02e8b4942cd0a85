/*
 * Carries out SDK operations by running JavaScript in a page. Each request builds a call on
 * window.MELRODOR_PASSPORT, turns the Java callback into a script argument with the inherited
 * registerCallback, and hands the script to evalJavascript. Account data and the assistive-touch
 * switch are sent as page events built by ICC_ScriptBuilder.dispatchEvent. The singleton must
 * first be created with getInstance(Activity); the no-argument getter only returns it.
 */
package com.melrodor.sdk;

import android.app.Activity;

import com.melrodor.sdk.config.NetConfig;
import com.melrodor.sdk.util.ICC_Logger;
import com.melrodor.sdk.util.ICC_ScriptBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过 JavaScript 调用的SDK实现
 */
public class ICC_SDK_T extends ICC_SDKCallbacks {
    protected static ICC_SDK_T _instance;
    /**
     * Throws an Error instead of creating an instance, because construction needs an Activity.
     */
    public static synchronized ICC_SDK_T getInstance() {
        if (null == _instance) {
            throw new Error("First call must use ICC_SDK_T.getInstance(Activity activity).");
        }

        return _instance;
    }

    /**
     * Once the singleton exists the activity argument is ignored, so only the first caller's
     * activity reaches the constructor.
     */
    public static synchronized ICC_SDK_T getInstance(Activity activity) {
        if (null == _instance) {
            ICC_Logger.info("SDK Initialization");
            _instance = new ICC_SDK_T(activity);
        }

        return ICC_SDK_T.getInstance();
    }

    protected ICC_SDK_T(Activity activity) {
        super(activity);
    }

    /**
     * 用户注册
     * @param callback 结果回调
     */
    public void register(ICC_Callback callback) {
        ICC_Logger.info("ICC_SDK_T.register(ICC_Callback)");
        evalJavascript(String.format("window.MELRODOR_PASSPORT.register(%s);", registerCallback(callback)));
    }

    /**
     * 用户登录
     * @param callback 结果回调
     */
    public void login(ICC_Callback callback) {
        ICC_Logger.info("ICC_SDK_T.login(ICC_Callback)");
        // Example: the script becomes window.MELRODOR_PASSPORT.login(X); where X is exactly the
        // string registerCallback returned, inserted without quoting.
        evalJavascript(String.format("window.MELRODOR_PASSPORT.login(%s);", registerCallback(callback)));
    }

    /**
     * 用户支付
     * @param paymentJSONString 支付参数
     * @param callback 结果回调
     */
    public void pay(String paymentJSONString, ICC_Callback callback) {
        ICC_Logger.info("ICC_SDK_T.pay(String, ICC_Callback)");
        // paymentJSONString is passed to the page as one quoted string literal, so its quotes and
        // backslashes reach the page unchanged.
        evalJavascript(String.format("window.MELRODOR_PASSPORT.pay(%s, %s);", JSONObject.quote(paymentJSONString), registerCallback(callback)));
    }

    /**
     * 用户中心
     * @param callback 结果回调
     */
    public void center(ICC_Callback callback) {
        ICC_Logger.info("ICC_SDK_T.center(ICC_Callback)");
        evalJavascript(String.format("window.MELRODOR_PASSPORT.center(%s);", registerCallback(callback)));
    }

    /**
     * 用户注销
     * 注销当前账号
     * @param callback 结果回调
     */
    public void logout(ICC_Callback callback) {
        ICC_Logger.info("ICC_SDK_T.logout(ICC_Callback)");
        evalJavascript(String.format("window.MELRODOR_PASSPORT.logout(%s);", registerCallback(callback)));
    }

    /**
     * 用户退出
     * @param callback 结果回调
     */
    public void exit(ICC_Callback callback) {
        ICC_Logger.info("ICC_SDK_T.exit(ICC_Callback)");
        evalJavascript(String.format("window.MELRODOR_PASSPORT.exit(%s);", registerCallback(callback)));
    }

    /**
     * 设置助手按钮状态
     * @param state 开启或者关闭
     */
    public void setAssistiveTouchState(boolean state) {
        ICC_Logger.info(String.format("ICC_SDK_T.setAssistiveTouchState(%s)", state ? "true" : "false"));
        // The flag is sent as the text true or false with the assistive_touch_state event.
        evalJavascript(ICC_ScriptBuilder.dispatchEvent("assistive_touch_state", state ? "true" : "false"));
    }

    /**
     * 传递用户角色信息
     * @param data 参阅:
     *             <code>ICC_AcctData</code>
     * @param status 触发类型, 取值 1 到 6
     */
    public void putAcctData(ICC_AcctData data, int status) {
        // An out-of-range status throws an unchecked exception before any script is built.
        if (status < ICC_AcctData.TRIGGER_CREATE || ICC_AcctData.TRIGGER_EXIT < status) {
            throw new RuntimeException("status invalid");
        }

        JSONObject message = new JSONObject();
        // A JSONException is only printed, so the event may still go out with trigger but without
        // data.
        try {
            message.put("trigger", status);
            message.put("data", data.getJSONObject());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ICC_Logger.info(String.format("ICC_SDK_T.putAcctData(ICC_AcctData, %d)", status));
        evalJavascript(ICC_ScriptBuilder.dispatchEvent("receive_acct_data", message));
    }

    /**
     * 扩展调用
     * @param script 执行脚本
     * @param callbacks 结果回调
     */
    public void extra(String script, ICC_Callback... callbacks) {
        // Each callback is registered, and the double quotes in its reference become
        // backslash-single-quote, so it fits inside the single-quoted string handed to extra. The
        // references fill the %s slots of script in order. Example: script "open(%s)" with one
        // callback gives window.MELRODOR_PASSPORT.extra('open(R)'); where R is the rewritten
        // reference. Any exception, such as too few arguments for the format, sends each callback
        // a JSON string whose sdk_result is CODE_FAIL written as a quoted number.
        try {
            ICC_Logger.info(String.format("ICC_SDK_T.extra(%s, ICC_Callback)", script));
            List<String> args = new ArrayList<String>();
            for (ICC_Callback cb : callbacks) {
                args.add(registerCallback(cb).replace("\"", "\\'"));
            }
            evalJavascript(String.format("window.MELRODOR_PASSPORT.extra('%s');", String.format(script, args.toArray())));
        } catch (Exception e) {
            for (ICC_Callback cb : callbacks) {
                cb.result(String.format("{\"sdk_result\":\"%d\",\"sdk_message\":\"%s\"}", NetConfig.CODE_FAIL, e.getMessage()));
            }
        }
    }

    /**
     * removeAssistiveTouch runs before the inherited teardown, and this class's own _instance is
     * cleared last, so a later getInstance(Activity) builds a new instance.
     */
    @Override
    public void destroy() {
        removeAssistiveTouch();
        super.destroy();
        _instance = null;
    }
}
