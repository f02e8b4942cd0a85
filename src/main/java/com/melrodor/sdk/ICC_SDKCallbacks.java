/*
 * Holds the SDK's web side for its subclasses: one WebView, made on the game activity, with
 * JavaScript on and a Bridge exposed to the page. A native call registers an ICC_Callback, embeds
 * the returned quoted id in the script it evaluates, and the page later calls Bridge.result with
 * that id; the callback is taken out under the instance lock and run on the main looper. show and
 * hide start or finish the HTML activity, which joins through attachHtmlActivity and leaves
 * through detachHtmlActivity. destroy finishes that activity, drops pending callbacks and destroys
 * the view.
 */
package com.melrodor.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.melrodor.sdk.util.ICC_Logger;
import com.melrodor.sdk.utils.PhoneInfoSubmit;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The SDK's web page: a WebView made on the game activity that loads the remoteUrl page of
 * ICC_SDK.conf. The page answers through the bridge object BRIDGE_NAME: result(id, json) hands
 * json to the callback registered under id, once; show() and hide() open and close the HTML
 * activity that holds the web view.
 */
abstract class ICC_SDKCallbacks extends ICC_SDKBase {
    public static final String BRIDGE_NAME = "MELRODOR_SDK";

    protected WebView _webView;
    protected Activity _htmlActivity;

    private final Map<String, ICC_Callback> _callbacks = new HashMap<String, ICC_Callback>();
    /**
     * Only grows, so an id is never reused within one instance; the first registration gives cb1.
     */
    private int _lastCallbackId = 0;

    ICC_SDKCallbacks(Activity gameActivity) {
        super(gameActivity);
        _webView = new WebView(gameActivity);
        _webView.getSettings().setJavaScriptEnabled(true);
        // The interface is added before loadUrl so the first page loaded already has it.
        _webView.addJavascriptInterface(new Bridge(), BRIDGE_NAME);
        _webView.loadUrl(PhoneInfoSubmit.getRemoteUrl(gameActivity));
    }

    /**
     * Keeps callback under a new id and returns the id as a quoted JavaScript string.
     */
    public synchronized String registerCallback(ICC_Callback callback) {
        String id = "cb" + (++_lastCallbackId);
        _callbacks.put(id, callback);
        // For example the third call stores the callback under cb3 and returns "cb3" with its
        // quotes, ready to place in a script as a string argument.
        return JSONObject.quote(id);
    }

    public void evalJavascript(final String script) {
        // evaluateJavascript must run on the UI thread, so scripts from any thread are posted
        // through the game activity.
        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _webView.evaluateJavascript(script, null);
            }
        });
    }

    public WebView getView() {
        return _webView;
    }

    public Activity getHtmlActivity() {
        return _htmlActivity;
    }

    void attachHtmlActivity(ICC_Activity activity) {
        // A view can have only one parent, so the web view is first taken off wherever it was
        // before joining this activity's stage.
        removeAssistiveTouch();
        activity._stage.addView(_webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        _htmlActivity = activity;
    }

    void detachHtmlActivity(ICC_Activity activity) {
        // Only the activity currently attached clears the field; an older activity destroyed after
        // a newer one attached leaves the newer one in place.
        if (_htmlActivity == activity) {
            removeAssistiveTouch();
            _htmlActivity = null;
        }
    }

    /**
     * Takes the web view off the screen, from a layout or from the window manager.
     */
    public void removeAssistiveTouch() {
        ViewParent parent = _webView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(_webView);
        } else if (parent != null) {
            // A parent that is not a ViewGroup means the view was added straight to a window, so
            // the window manager removes it.
            getGameActivity().getWindowManager().removeView(_webView);
        }
    }

    public void destroy() {
        if (_htmlActivity != null) {
            _htmlActivity.finish();
            _htmlActivity = null;
        }
        // Locks on this like registerCallback and Bridge.result, so a result arriving during
        // destroy either takes its callback first or finds none.
        synchronized (this) {
            _callbacks.clear();
        }
        _webView.destroy();
    }

    /**
     * What the page calls, as window.MELRODOR_SDK.
     */
    protected class Bridge {
        @JavascriptInterface
        public void result(String id, final String json) {
            final ICC_Callback callback;
            synchronized (ICC_SDKCallbacks.this) {
                // remove rather than get makes each id answer once; a second result with the same
                // id is logged and dropped.
                callback = _callbacks.remove(id);
            }
            if (callback == null) {
                ICC_Logger.warn(String.format("ICC_SDK callback %s not found", id));
                return;
            }
            // Bridge methods are called off the main thread, so the callback is posted to the main
            // looper and runs only when that looper turns.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.result(json);
                }
            });
        }

        @JavascriptInterface
        public void show() {
            getGameActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked on the UI thread, so a show while an HTML activity is attached
                    // starts no second one.
                    if (_htmlActivity == null) {
                        // The HTML activity is a SplashActivity marked with EXTRA_INTERNAL, which
                        // ICC_Activity.onCreate reads to attach the web view.
                        Intent intent = new Intent(getGameActivity(), SplashActivity.class);
                        intent.putExtra(ICC_Activity.EXTRA_INTERNAL, true);
                        getGameActivity().startActivity(intent);
                    }
                }
            });
        }

        @JavascriptInterface
        public void hide() {
            getGameActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Finishing leads to onDestroy, which detaches the view and clears
                    // _htmlActivity.
                    if (_htmlActivity != null) {
                        _htmlActivity.finish();
                    }
                }
            });
        }
    }
}
