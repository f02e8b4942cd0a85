package com.melrodor.sdk;

import com.melrodor.sdk.config.NetConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter that parses the SDK's JSON reply and forwards it to result(int, String, JSONObject), so
 * subclasses override only that overload.
 */
public abstract class SdkCallbackHelper implements ICC_Callback {

    @Override
    public void result(String resultJSON) {
        try {
            JSONObject jsonObject = new JSONObject(resultJSON);
            // sdk_result is required; sdk_message becomes an empty string when absent.
            result(jsonObject.getInt("sdk_result"), jsonObject.optString("sdk_message"), jsonObject);
        } catch (JSONException e) {
            // Malformed JSON or a missing sdk_result is reported as -2090 with an empty object, so
            // allData is never null.
            result(NetConfig.CODE_FAIL, String.format("parse resultJSON error. %s", resultJSON), new JSONObject());
        }
    }

    /**
     * Compared with result(String), you do not need to parse the JSON content, and less
     * try-catch.
     *
     * @param sdk_result  Number of result of some operations, such as login, exit, pay, and so on.
     * @param sdk_message Text description of some operations, such as login, exit, pay, and so on.
     * @param allData     All Result data.
     */
    public void result(int sdk_result, String sdk_message, JSONObject allData) {

    }
}
