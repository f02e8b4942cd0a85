/*
 * Gives app code an object-style entry to the SDK: constructing a helper registers it with the
 * ICC_SDKHelpers singleton under a fresh UUID key, and its public methods forward requests and
 * activity lifecycle events to ICC_SDK.getInstance(). Requests are sent with a null callback.
 * Outcomes arrive through the on* hooks inherited from ICC_SDKHelperEntry, which
 * ICC_SDKHelpers.dispatch calls on every registered helper.
 */
package com.melrodor.sdk;

import android.app.Activity;
import android.content.Intent;

/**
 * SDK帮助类
 */
public abstract class ICC_SDKHelper extends ICC_SDKHelperEntry {
    public final String key;
    public ICC_SDKHelper() {
        key = ICC_SDKHelpers.getInstance().addHelper(this);
    }

    /**
     * Delegates to this() first, so the helper is already registered before the activity is handed
     * to ICC_SDK.getInstance.
     */
    public ICC_SDKHelper(Activity activity) {
        this();
        ICC_SDK.getInstance(activity);
    }

    public void setActivity(Activity activity) {
        ICC_SDK.getInstance(activity);
    }

    public void init(Activity activity) {
        ICC_SDK.getInstance(activity);
    }

    public void putAcctData(ICC_AcctData data, int status) {
        ICC_SDK.getInstance().putAcctData(data, status);
    }

    public void login() {
        ICC_SDK.getInstance().login(null);
    }

    public void center() {
        ICC_SDK.getInstance().center(null);
    }

    public void pay(String paymentJSONString) {
        ICC_SDK.getInstance().pay(paymentJSONString, null);
    }

    public void logout() {
        ICC_SDK.getInstance().logout(null);
    }

    public void exit() {
        ICC_SDK.getInstance().exit(null);
    }

    public void onStart() {
        ICC_SDK.getInstance().onStart();
    }

    public void onRestart() {
        ICC_SDK.getInstance().onRestart();
    }

    public void onResume() {
        ICC_SDK.getInstance().onResume();
    }

    public void onPause() {
        ICC_SDK.getInstance().onPause();
    }

    public void onStop() {
        ICC_SDK.getInstance().onStop();
    }

    public void onNewIntent(Intent intent) {
        ICC_SDK.getInstance().onNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int result, Intent data) {
        ICC_SDK.getInstance().onActivityResult(requestCode, result, data);
    }

    @Override
    protected void finalize() {
        ICC_SDKHelpers.getInstance().removeHelper(key);
    }

    /**
     * The registry map holds a strong reference to each registered helper, so it stays reachable
     * and the collector will not finalize it; calling destroy() is how a helper leaves the
     * registry.
     */
    public void destroy() {
        this.finalize();
    }
}
