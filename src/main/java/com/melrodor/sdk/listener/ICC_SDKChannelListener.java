/*
 * Hooks a channel implements for login, payment, logout and exit; the start hooks and onPay
 * receive an ICC_SDKChannelResult to report through.
 */
package com.melrodor.sdk.listener;

import org.json.JSONObject;

public interface ICC_SDKChannelListener {

    void onLoginStart(ICC_SDKChannelResult result);

    void onLoginSuccess(JSONObject userInfo);

    void onPay(ICC_SDKChannelResult result);

    void onLogoutStart(ICC_SDKChannelResult result);

    void onLogoutSuccess();

    void onExitStart(ICC_SDKChannelResult result);

    void onExitSuccess();

}
