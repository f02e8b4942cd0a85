/*
 * Connects the game to the vivo union SDK. init loads channel_constants into jsonParam, marks the
 * channel initialised, reports privacy consent and registers an account listener. A vivo login
 * then triggers a real-name query whose age is sent to the game server, after which the login
 * result saved by onLoginStart is completed with the vivo auth token. login, pay, logout and exit
 * pass true to the parent's versions, while onPay and the on...Start hooks drive the vivo calls
 * and complete the ICC_SDKChannelResult they receive.
 */
package com.melrodor.sdk.listener;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.melrodor.sdk.ICC_AcctData;
import com.melrodor.sdk.ICC_Callback;
import com.melrodor.sdk.ICC_SDKHelpers;
import com.melrodor.sdk.config.NetConfig;
import com.melrodor.sdk.util.ICC_Logger;
import com.melrodor.sdk.utils.ICC_HTTPNet;
import com.melrodor.sdk.utils.Utils;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoRealNameInfoCallback;
import com.vivo.unionsdk.open.VivoRoleInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SDK_VIVO extends ICC_SDKChannel {

    /**
     * Becomes the base class's channelName, so the auth module string below reads
     * "BRIDGE.SDK_VIVO.Auth".
     */
    protected static final String CHANNEL_NAME = "VIVO";
    /**
     * Must be set by onLoginStart before vivo's login callback fires, because the real-name
     * callbacks call methods on it.
     */
    private ICC_SDKChannelResult loginResult;
    private ICC_SDKChannelResult payResult;
    private JSONObject jsonParam;

    private SDK_VIVO(Activity cocosActivity) {
        super(cocosActivity, CHANNEL_NAME);
    }

    /**
     * The constructor is private, so this is the only way to create the channel; the activity
     * matters only on the first call.
     */
    public static ICC_SDKInterface getInstance(Activity cocosActivity) {
        if (instance == null) {
            instance = new SDK_VIVO(cocosActivity);
        }
        return instance;
    }

    /**
     * The activity parameter is used for the vivo calls here, while the other methods use the
     * activity field stored by the base constructor.
     */
    public void init(final Activity activity) {
        jsonParam = getChannelParams();
        // Init and ready success are broadcast before any vivo call is made.
        setIsInit(true);
        // 通知 SDK 用户已同意隐私政策
        VivoUnionSDK.onPrivacyAgreed(activity);
        //登录监听
        VivoUnionSDK.registerAccountCallback(activity, new VivoAccountCallback() {
            @Override
            public void onVivoAccountLogin(String name, String openid, String authtoken) {
                // The account name is ignored; only authtoken and openid go on to the real-name
                // check.
                realNameAuthentication(authtoken, openid);
            }

            @Override
            public void onVivoAccountLogout(int retCode) {
                ICC_Logger.error("- - - - - - - - - - - - - - - - - - - - - - - onVivoAccountLogout");
                // retCode is not inspected, so every vivo logout is reported as a successful
                // logout.
                dispatchHelpers(ICC_SDKHelpers.TYPE_LOGOUT).setValue(NetConfig.CODE_SUCCESS, "切换账号成功");
            }

            @Override
            public void onVivoAccountLoginCancel() {
                // Only logged; no value is set on loginResult here.
                ICC_Logger.error("onVivoAccountLoginCancel - - - - - - - - - - - - - - - - - - - - - - - onVivoAccountLoginCancel");
            }
        });
    }

    /**
     * 提交角色数据
     */
    @Override
    public void onPutAcctData(final ICC_AcctData acctData, int method) {
        // The acctData parameter shadows the field, and the report uses SDK_VIVO.this.acctData, so
        // the passed object and method are not used; the report runs on the main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                VivoUnionSDK.reportRoleInfo(new VivoRoleInfo(SDK_VIVO.this.acctData.getRoleId(),
                        SDK_VIVO.this.acctData.getLv(),
                        SDK_VIVO.this.acctData.getRoleName(),
                        SDK_VIVO.this.acctData.getServerId(),
                        SDK_VIVO.this.acctData.getServerName()));
            }
        });
    }

    /**
     * 登录
     *
     * @param callback callback
     */
    @Override
    public void login(ICC_Callback callback) {
        super.login(callback, true);
    }

    @Override
    public void onLoginStart(ICC_SDKChannelResult result) {
        // The result is stored before VivoUnionSDK.login so that the asynchronous account callback
        // can complete it.
        loginResult = result;
        // 游戏需要登录
        VivoUnionSDK.login(activity);
    }

    /**
     * Both query outcomes call the server, and both server outcomes complete the login with
     * CODE_SUCCESS and access_token set to the vivo authtoken, so login never fails here on
     * real-name or server errors.
     */
    private void realNameAuthentication(final String authtoken, final String openid) {
        // 查询实名认证信息
        VivoUnionSDK.getRealNameInfo(activity, new VivoRealNameInfoCallback() {
            @Override
            public void onGetRealNameInfoSucc(boolean realName, int age) {
                ICC_Logger.info("---查询实名认证成功--");
                ICC_HTTPNet net = new ICC_HTTPNet() {
                    @Override
                    protected void onSuccess(JSONObject data) {
                        loginResult.setParam("access_token", authtoken);
                        loginResult.setValue(NetConfig.CODE_SUCCESS, "登录成功");
                    }

                    @Override
                    protected void onError(JSONObject data) {
                        loginResult.setParam("access_token", authtoken);
                        loginResult.setValue(NetConfig.CODE_SUCCESS, "登录成功");
                    }
                };
                // Routes the request to the server-side auth handler for this channel, e.g.
                // BRIDGE.SDK_VIVO.Auth.
                net.setParam("module", String.format("BRIDGE.SDK_%s.Auth", channelName));
                net.setParam("openid", openid);
                net.setParam("age", age);
                net.call(true);
            }

            @Override
            public void onGetRealNameInfoFailed() {
                ICC_Logger.info("---查询实名认证失败--");
                ICC_HTTPNet net = new ICC_HTTPNet() {
                    @Override
                    protected void onSuccess(JSONObject data) {
                        loginResult.setParam("access_token", authtoken);
                        loginResult.setValue(NetConfig.CODE_SUCCESS, "登录成功");
                    }

                    @Override
                    protected void onError(JSONObject data) {
                        loginResult.setParam("access_token", authtoken);
                        loginResult.setValue(NetConfig.CODE_SUCCESS, "登录成功");
                    }
                };
                net.setParam("module", String.format("BRIDGE.SDK_%s.Auth", channelName));
                net.setParam("openid", openid);
                // 查询失败时按 18 岁上报
                net.setParam("age", 18);
                net.call(true);
            }
        });
    }

    @Override
    public void onLoginSuccess(JSONObject userInfo) {

    }

    @Override
    public void pay(String json, ICC_Callback callback) {
        super.pay(json, callback, true);
    }

    @Override
    public void onPay(final ICC_SDKChannelResult result) {
        payResult = result;

        // Missing keys become "" through getString. Note the renames: cpOrderNumber to CpOrderNo,
        // productDes to ProductDesc, price to OrderAmount, and openid to ExtUid.
        VivoPayInfo vivoPayInfo = new VivoPayInfo.Builder()
                .setAppId(result.getString("appId"))
                .setCpOrderNo(result.getString("cpOrderNumber"))
                .setProductName(result.getString("productName"))
                .setProductDesc(result.getString("productDes"))
                .setOrderAmount(result.getString("price"))
                .setVivoSignature(result.getString("signature"))
                .setNotifyUrl(result.getString("notifyUrl")) // 回调地址
                .setExtInfo(result.getString("extInfo"))
                .setExtUid(result.getString("openid"))
                .build();
        VivoUnionSDK.payV2(activity, vivoPayInfo, new VivoPayCallback() {
            @Override
            public void onVivoPayResult(int resultCode, OrderResultInfo orderInfo) {
                // A resultCode of 0 is success and also reports the order complete, -1 is a user
                // cancel, and any other code maps to CODE_THIRD_SDK_FAIL with the code included in
                // the message.
                if (resultCode == 0) {
                    result.setValue(NetConfig.CODE_SUCCESS, "支付成功");
                    reportOrderComplete(orderInfo.getTransNo());
                } else if (resultCode == -1) {
                    result.setValue(NetConfig.CODE_USER_CANCEL, "支付取消");
                } else {
                    result.setValue(NetConfig.CODE_THIRD_SDK_FAIL, Utils.getValue(channelName, "支付失败", "errorCode", resultCode));
                }
            }
        });
    }

    public static void reportOrderComplete(String transNo) {
        // An empty or null trans number is skipped; otherwise it is wrapped in a one-item list for
        // vivo.
        if (TextUtils.isEmpty(transNo))
            return;
        List<String> tranNoList = new ArrayList<>();
        tranNoList.add(transNo);
        VivoUnionSDK.reportOrderComplete(tranNoList, false);
    }

    @Override
    public void logout(ICC_Callback callback) {
        super.logout(callback, true);
    }

    @Override
    public void onLogoutStart(ICC_SDKChannelResult result) {
        // Answers success at once without calling vivo; vivo-side logouts arrive through the
        // account listener registered in init.
        result.setValue(NetConfig.CODE_SUCCESS, "切换账号成功");
    }

    @Override
    public void onLogoutSuccess() {

    }

    @Override
    public void exit(ICC_Callback callback) {
        super.exit(callback, true);
    }

    @Override
    public void onExitStart(final ICC_SDKChannelResult result) {
        // vivo decides the outcome: a cancel maps to CODE_USER_CANCEL and a confirm to
        // CODE_SUCCESS.
        VivoUnionSDK.exit(activity, new VivoExitCallback() {
            @Override
            public void onExitCancel() {
                result.setValue(NetConfig.CODE_USER_CANCEL, "退出取消");
            }

            @Override
            public void onExitConfirm() {
                result.setValue(NetConfig.CODE_SUCCESS, "退出成功");
            }
        });
    }

    @Override
    public void onExitSuccess() {
    }

}
