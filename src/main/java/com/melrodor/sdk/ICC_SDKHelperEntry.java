/*
 * Supplies empty default handlers for every SDK outcome, so ICC_SDKHelper subclasses override only
 * those they need; ICC_SDKHelpers.dispatch invokes them and always passes the raw JSON message as
 * the last argument.
 */
package com.melrodor.sdk;

/**
 * SDK帮助类
 */
class ICC_SDKHelperEntry {
    public void onInit(int code, String message) {}
    public void onReady(int code, String message) {}

    public void onLoginSuccess(String token, String message) {}
    /**
     * reason is the sdk_message field and code is the parsed sdk_result; the other *Fail hooks
     * receive their arguments the same way.
     */
    public void onLoginFail(String reason, int code, String message) {}
    public void onLoginCancel(String message) {}

    public void onLogoutSuccess(String message) {}
    public void onLogoutFail(String reason, int code, String message) {}
    public void onLogoutCancel(String message) {}

    public void onPaySuccess(String tradeNo, String outTradeNo, String message) {}
    public void onPayFail(String reason, int code, String message) {}
    public void onPayCancel(String message) {}

    public void onExitSuccess(String message) {}
    public void onExitFail(String reason, int code, String message) {}
    public void onExitCancel(String message) {}
}
