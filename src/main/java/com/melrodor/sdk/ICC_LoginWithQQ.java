/*
 * Runs QQ login through the Tencent SDK and reports the outcome to the page as a "qq_login_result"
 * event via ICC_SDK_T.evalJavascript. login creates the shared Tencent instance on first use. It
 * then either opens the Tencent login flow with tencentLoginListener or, when the session is
 * already valid, reports the current token. The host activity must forward its results to
 * onActivityResult so that the listener is called. Every outcome is built by generateContent as a
 * {type, msg} object: 0 carries the access token, 1 a failure or warning text, and 2 a cancel.
 */
package com.melrodor.sdk;

import android.app.Activity;
import android.content.Intent;

import com.melrodor.sdk.util.ICC_Logger;
import com.melrodor.sdk.util.ICC_ScriptBuilder;
import com.tencent.connect.common.Constants;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class ICC_LoginWithQQ {


    protected static ICC_LoginWithQQ _instance;

    public synchronized static ICC_LoginWithQQ getInstance(){
        if(_instance == null){
            ICC_Logger.info("ICC_LoginWithQQ Initialization");
            _instance = new ICC_LoginWithQQ();
        }
        return _instance;
    }

    /**
     * The activity is only used when this call creates the instance; otherwise it is ignored and
     * the existing instance is returned.
     */
    public synchronized static ICC_LoginWithQQ getInstance(Activity activity){
        if(_instance == null){
            ICC_Logger.info(String.format("ICC_LoginWithQQ Initialization(Activity:%s)",activity));
            _instance = new ICC_LoginWithQQ(activity);
        }
        return getInstance();
    }

    private Activity mActivity;
    /**
     * Static and created once with the first app id passed to login; later calls with a different
     * id reuse it.
     */
    private static Tencent mTencent;
    private static String event_qq = "qq_login_result";

    protected ICC_LoginWithQQ(){}
    protected ICC_LoginWithQQ(Activity activity){
        this.mActivity = activity;
    }


    /**
     * 启动QQ登录
     */
    public void login(Activity activity, String qq_app_id) {
        ICC_Logger.debug(String.format(" loginWithQQ %s", qq_app_id));
        if (mTencent == null) {
            mTencent = Tencent.createInstance(qq_app_id, activity);
        }
        // If the session is already valid, no login runs and its token is sent at once.
        if (!mTencent.isSessionValid()) {
            mTencent.login(activity, "all", tencentLoginListener);
        } else {
            dispatchEvent(generateContent(0, mTencent.getAccessToken()));
        }
    }


    /** 登录回调 */
    public IUiListener tencentLoginListener =
            new IUiListener() {
                @Override
                public void onComplete(Object response) {
                    if(response == null){
                        dispatchEvent(generateContent(1,"QQ登录失败"));
                        return;
                    }
                    JSONObject jsonResponse = (JSONObject) response;
                    // An empty response object is reported as a failure carrying its own text.
                    if (null != jsonResponse && jsonResponse.length() == 0) {
                        dispatchEvent(generateContent(1,response.toString()));
                        return;
                    }

                    try {
                        // getString throws when any of the three keys is missing. The catch only
                        // prints the stack trace, so no event is sent for that response.
                        String accessToken = jsonResponse.getString("access_token");
                        jsonResponse.getString("expires_in");
                        jsonResponse.getString("openid");
                        dispatchEvent(generateContent(0,accessToken));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(UiError uiError) {
                    dispatchEvent(generateContent(1,String.format("登录失败 > %d %s %s",uiError.errorCode,uiError.errorMessage,uiError.errorDetail)));
                }

                @Override
                public void onWarning(int i) {
                    dispatchEvent(generateContent(1,"登录警告"+i));
                }

                @Override
                public void onCancel() {
                    dispatchEvent(generateContent(2, "用户取消"));
                }
            };

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes are ignored here.
        if (requestCode == Constants.REQUEST_LOGIN || requestCode == Constants.REQUEST_APPEND) {
            Tencent.onActivityResultData(requestCode, resultCode, data, tencentLoginListener);
        }
    }



    void dispatchEvent(JSONObject result){
        ICC_SDK_T.getInstance().evalJavascript(ICC_ScriptBuilder.dispatchEvent(event_qq,result));
    }

    /**
     * Returns null if a put throws, and dispatchEvent then passes that null on to the script
     * builder.
     */
    JSONObject generateContent(int type,String msg){
        try {
            JSONObject res = new JSONObject();
            res.put("type",type);
            res.put("msg",msg);
            return  res;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

}
