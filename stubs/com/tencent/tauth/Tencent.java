/*
 * Stand-in for Tencent's QQ SDK (QQ sign-in), which is not served: only what the game SDK calls.
 * See README, "Stand-ins".
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.common.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * login starts QQ's sign-in activity (ACTION_LOGIN) for a result; onActivityResultData turns that
 * result into listener calls: RESULT_OK with access_token, expires_in and openid extras gives
 * onComplete(JSONObject) and a valid session; RESULT_CANCELED gives onCancel; anything else
 * gives onError with the error_code/error_message/error_detail extras.
 */
public class Tencent {
    public static final String ACTION_LOGIN = "com.tencent.qq.action.LOGIN";

    private final String appId;
    private static String accessToken;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public boolean isSessionValid() {
        return accessToken != null;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra("app_id", appId);
        intent.putExtra("scope", scope);
        activity.startActivityForResult(intent, Constants.REQUEST_LOGIN);
        return 0;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("access_token")) {
            JSONObject response = new JSONObject();
            try {
                response.put("access_token", data.getStringExtra("access_token"));
                response.put("expires_in", data.getStringExtra("expires_in"));
                response.put("openid", data.getStringExtra("openid"));
            } catch (JSONException ignored) {
            }
            accessToken = data.getStringExtra("access_token");
            listener.onComplete(response);
        } else {
            listener.onError(new UiError(data == null ? resultCode : data.getIntExtra("error_code", resultCode),
                    data == null ? null : data.getStringExtra("error_message"),
                    data == null ? null : data.getStringExtra("error_detail")));
        }
        return true;
    }
}
