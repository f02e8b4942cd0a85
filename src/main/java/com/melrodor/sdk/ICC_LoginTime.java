/*
 * Counts play time on a background thread and reports it to the web page through the JavaScript
 * bridge of ICC_SDK_T. runSelf starts a single worker that wakes every timing_interval seconds,
 * writes the interval to the "playtime" entry of PreferencesUtil, reads the value back and calls
 * submit when it reaches a threshold. cancelSelf stops the worker and sends whatever is stored.
 * submit needs a network; it records the amount it sends in lastSubmitTime, briefly attaches the
 * SDK view through WebViewPosition, and then calls the page's playTime function with this object
 * registered as the callback. On success, result writes the negated sent amount back to
 * "playtime".
 */
package com.melrodor.sdk;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewParent;
import android.view.WindowManager;

import com.melrodor.sdk.config.NetConfig;
import com.melrodor.sdk.deviceInfo.ICC_Network;
import com.melrodor.sdk.util.ICC_Logger;
import com.melrodor.sdk.util.PreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ICC_LoginTime implements ICC_Callback{
    protected  static ICC_LoginTime _instance;
    private String TAG = ICC_LoginTime.class.getName()+" playTime";
    /** 计时间隔，默认2s */
    private int timing_interval = 2;
    /** 提交间隔，默认300（5min） */
    private int submit_interval = 300;
    /** 超过提交间隔后，再次提交的间隔 */
    private int timeout = 30;
    /** 最后一次提交时间 */
    private int lastSubmitTime = 0;

    /**
     * Volatile because runSelf and cancelSelf write this flag on the caller's thread while the
     * worker thread reads it.
     */
    private volatile boolean needSubmit = true;
    /**
     * Kept so that runSelf can tell whether a worker is still alive and avoid starting a second
     * one.
     */
    private Thread countAndSubmitThread = null;

    protected ICC_LoginTime.WebViewPosition wvP = new ICC_LoginTime.WebViewPosition();

    public synchronized static ICC_LoginTime getInstance() {
        if (_instance == null) {
            _instance = new ICC_LoginTime();
        }
        return _instance;
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            while (needSubmit) {
                try {
                    // Sleeps before counting, so the first count lands one interval after start.
                    // An interrupt is caught and the loop goes on; only clearing needSubmit ends
                    // it.
                    Thread.sleep(timing_interval * 1000);
                    // The flag is checked again after the sleep, so a cancel during the sleep adds
                    // no more time. cancelSelf has already submitted by then.
                    if(needSubmit){
                        PreferencesUtil.getInstance().write("playtime", timing_interval);
                        int playtime = PreferencesUtil.getInstance().read("playtime");
                        ICC_Logger.debug(String.format("%s timing ------------------------------------- %d",TAG, playtime));
                        // 累计时长达到提交间隔时提交，超过提交间隔后每隔 timeout 再提交一次
                        if(playtime == submit_interval || (playtime > submit_interval && (playtime - submit_interval) % timeout == 0)){
                            submit(playtime);
                        }

                    }else {
                        break;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // 线程结束，移除当前累计时长
            PreferencesUtil.getInstance().remove();
        }
    };

    /**
     * The interval is updated even while a worker runs. If this is called again before a cancelled
     * worker wakes, needSubmit is true once more and that old thread keeps counting instead of a
     * new one starting.
     */
    public void runSelf(int submitInterval){
        needSubmit = true;
        this.submit_interval = submitInterval;
        if(countAndSubmitThread == null || !countAndSubmitThread.isAlive()){
            countAndSubmitThread = new Thread(runnable);
            countAndSubmitThread.start();
        }
    }

    /**
     * Clearing the flag first stops further counting. The stored value is then submitted on the
     * calling thread, while the worker removes it once it wakes.
     */
    public void cancelSelf(){
        needSubmit = false;
        submit(PreferencesUtil.getInstance().read("playtime"));
    }

    public void submit(int count){
        // A zero amount sends nothing, for example when cancelSelf runs before the first tick.
        if(count == 0){
            return;
        }
        int type = new ICC_Network(ICC_SDK_T.getInstance().getGameActivity()).getNetworkType();
        if (type != ICC_Network.NETWORKTYPE_INVALID) {
            // This is overwritten on every send, so if two submits happen before result runs, only
            // the later amount is written back negated.
            lastSubmitTime = count;
            flash();
            // The first argument is fixed at 2. The id from registerCallback(this) is inserted
            // unquoted through %s, which routes the page's answer to result.
            ICC_SDK_T.getInstance().evalJavascript(String.format("window.MELRODOR_PASSPORT.playTime(%d,%d,%s);",2,count, ICC_SDK_T.getInstance().registerCallback(this)));
        }
    }

    @Override
    public void result(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // sdk_result defaults to 1 when absent. For any code other than CODE_SUCCESS, both the
            // stored value and lastSubmitTime stay unchanged.
            int code = jsonObject.optInt("sdk_result",1);

            if(code == NetConfig.CODE_SUCCESS){
                // 提交成功重置lastSubmitTime，避免重复提交
                // 更新累计时长
                PreferencesUtil.getInstance().write("playtime",-lastSubmitTime);
                lastSubmitTime = 0;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /* 闪烁等待webview初始化完成 */
    public void flash(){
        this.wvP.webViewFlashing();
    }

    protected class WebViewPosition {
        protected WindowManager.LayoutParams _layoutParams;

        public WindowManager.LayoutParams getWindowLayoutParams(){
            // These parameters are built once on first use and reused for every flash. The final
            // values give a 40 by 40 pixel sub-panel at x 0, y 0, anchored top-left, that does not
            // take focus.
            if (_layoutParams == null) {
                _layoutParams = new WindowManager.LayoutParams();
                // 设置window type
                _layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL;
                // 设置浮动窗口不可聚焦，并允许布局超出屏幕限制
                _layoutParams.flags =
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                |WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                                |WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                ;
                // 设置图片格式
                _layoutParams.format = PixelFormat.TRANSLUCENT;
                _layoutParams.format = PixelFormat.RGB_565;

                _layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
                // 设置悬浮窗口长宽数据
                _layoutParams.width = 40;
                _layoutParams.height = 40;

                _layoutParams.x = getWindowManager().getDefaultDisplay().getWidth()/2 - 5;
                _layoutParams.y = getWindowManager().getDefaultDisplay().getHeight()/2 - 5;
                _layoutParams.x = 0;
                _layoutParams.y = 0;
            }
            return _layoutParams;
        }

        public WindowManager getWindowManager(){
            return ICC_SDK_T.getInstance().getGameActivity().getWindowManager();
        }

        public void webViewFlashing() {
            // Posted to the main looper because submit runs on the worker thread, and views must
            // be added to and removed from the WindowManager on the UI thread.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ViewParent webViewParent = ICC_SDK_T.getInstance().getView().getParent();
                    ICC_Logger.debug(String.format("WebView in Layout: %s", webViewParent == null ? "不存在" : webViewParent.toString()));
                    Activity htmlActivity = ICC_SDK_T.getInstance().getHtmlActivity();
                    ICC_Logger.debug(String.format("WebView in Activity: %s", htmlActivity == null ? "不存在" : htmlActivity.toString()));

                    // This runs only when the SDK view is neither inside a layout nor shown by an
                    // HTML activity. The view is then attached to the game activity's window and
                    // removed again 5 milliseconds later.
                    if (ICC_SDK_T.getInstance().getView().getParent() == null && ICC_SDK_T.getInstance().getHtmlActivity() == null){
                        getWindowManager().addView(ICC_SDK_T.getInstance().getView(), getWindowLayoutParams());
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getWindowManager().removeView(ICC_SDK_T.getInstance().getView());
                            }
                        },5);
                    }
                }
            });

        }
    }


}
