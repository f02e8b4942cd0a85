/*
 * The game's main activity, built on ICC_Activity so its layout goes into the base class's _stage
 * frame. onCreate creates the ICC_SDK singleton from this activity. Every lifecycle, saved state,
 * new intent, activity result and permission callback then calls the base implementation first and
 * passes the same arguments on to ICC_SDK.getInstance().
 */
package com.calbevo.ptyj;

import android.content.Intent;
import android.os.Bundle;

import com.melrodor.sdk.ICC_Activity;
import com.melrodor.sdk.ICC_SDK;

/**
 * The game's screen (the splash's start_activity): shows first_layout, creates the SDK and hands
 * it the activity's events.
 */
public class MainActivity extends ICC_Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the base onCreate to have run first, since that is where _stage is created and set
        // as the content view.
        getLayoutInflater().inflate(R.layout.first_layout, _stage);
        // Runs in onCreate, before onStart and the other forwarding callbacks, which all reach the
        // SDK through the no-argument getInstance.
        ICC_SDK.getInstance(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ICC_SDK.getInstance().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ICC_SDK.getInstance().onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ICC_SDK.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ICC_SDK.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ICC_SDK.getInstance().onStop();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        ICC_SDK.getInstance().onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ICC_SDK.getInstance().onSaveInstanceState(outState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ICC_SDK.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super also hands the result to QQ login through ICC_Activity, so both the login helper
        // and the SDK see each result.
        super.onActivityResult(requestCode, resultCode, data);
        ICC_SDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ICC_SDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
