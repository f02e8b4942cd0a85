/*
 * Implements the channel interface by forwarding each account, payment and role-data call to the
 * ICC_SDK_T singleton, while the lifecycle and activity-result methods do nothing. getInstance
 * creates one object lazily, and its constructor runs init, which sets HTTP parameters, hands the
 * activity to ICC_SDK_T.getInstance and submits device info under the name MELRODOR. The
 * forwarding methods then use the no-argument ICC_SDK_T.getInstance().
 */
package com.melrodor.sdk.listener;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melrodor.sdk.ICC_AcctData;
import com.melrodor.sdk.ICC_Callback;
import com.melrodor.sdk.ICC_SDK_T;
import com.melrodor.sdk.utils.ICC_HTTPParamsUtils;
import com.melrodor.sdk.utils.PhoneInfoSubmit;

public class SDK_MELRODOR implements ICC_SDKInterface {

    /**
     * A separate slot from ICC_SDKChannelBase.instance, since this class does not extend that
     * base.
     */
    protected static ICC_SDKInterface instance = null;

    public SDK_MELRODOR(Activity activity) {
        init(activity);
    }

    /**
     * The activity is used only on the first call; later calls return the existing object and
     * ignore it.
     */
    public static ICC_SDKInterface getInstance(Activity activity) {
        if (instance == null) instance = new SDK_MELRODOR(activity);
        return instance;
    }

    public void init(Activity activity) {
        ICC_HTTPParamsUtils.initParams(activity);
        ICC_SDK_T.getInstance(activity);
        // 提交手机信息到服务器
        new PhoneInfoSubmit(activity).submit("MELRODOR");
    }

    /**
     * Not part of ICC_SDKInterface, so callers holding the interface type must cast to
     * SDK_MELRODOR to reach it.
     */
    public void register(ICC_Callback callback) {
        ICC_SDK_T.getInstance().register(callback);
    }

    @Override
    public void login(ICC_Callback callback) {
        ICC_SDK_T.getInstance().login(callback);
    }

    @Override
    public void pay(String params, ICC_Callback callback) {
        ICC_SDK_T.getInstance().pay(params, callback);
    }

    @Override
    public void center(ICC_Callback callback) {
        ICC_SDK_T.getInstance().center(callback);
    }

    @Override
    public void logout(ICC_Callback callback) {
        ICC_SDK_T.getInstance().logout(callback);
    }

    @Override
    public void exit(ICC_Callback callback) {
        ICC_SDK_T.getInstance().exit(callback);
    }

    /**
     * Not part of ICC_SDKInterface either; it is reachable only through this class's type.
     */
    public void setAssistiveTouchState(boolean state) {
        ICC_SDK_T.getInstance().setAssistiveTouchState(state);
    }

    @Override
    public void putAcctData(ICC_AcctData acctData, int method) {
        ICC_SDK_T.getInstance().putAcctData(acctData, method);
    }

    /**
     * Clearing instance means the next getInstance builds a new object and runs init again,
     * including another device-info submission.
     */
    @Override
    public void destroy() {
        ICC_SDK_T.getInstance().destroy();
        instance = null;
    }

    /**
     * The lifecycle and result callbacks from here down are deliberate no-ops for this channel.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onNewIntent(Intent newIntent) {

    }

}
