/*
 * Entry points the game calls on a platform channel: account, payment and user-center operations
 * that answer through an ICC_Callback, role-data upload with a method code, teardown, and
 * forwarding of Android activity lifecycle, permission, new-intent and saved-state events.
 */
package com.melrodor.sdk.listener;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melrodor.sdk.ICC_AcctData;
import com.melrodor.sdk.ICC_Callback;

public interface ICC_SDKInterface {

    void init(Activity activity);

    void login(ICC_Callback callback);

    void pay(String params, ICC_Callback callback);

    void center(ICC_Callback callback);

    void logout(ICC_Callback callback);

    void exit(ICC_Callback callback);

    void putAcctData(ICC_AcctData acctData, int method);

    void destroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onRestoreInstanceState(Bundle savedInstanceState);

    void onSaveInstanceState(Bundle outState);

    void onStart();

    void onPause();

    void onRestart();

    void onResume();

    void onStop();

    void onNewIntent(Intent newIntent);

}
