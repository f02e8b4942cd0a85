/*
 * An entry singleton that picks a channel-specific implementation at runtime and tags every
 * callback before handing off to ICC_SDK_BASE. getInstance(Activity) must run first. It stores the
 * activity, builds the class name com.melrodor.sdk.listener.SDK_ plus the channel_name meta-data,
 * calls that class's static getInstance(Activity) by reflection and passes the result to
 * setChannel. login, pay, logout, exit and center each wrap the caller's callback. destroy clears
 * the singleton, so the next getInstance(Activity) repeats the lookup.
 */
package com.melrodor.sdk;

import android.app.Activity;

import com.melrodor.sdk.listener.ICC_SDKInterface;
import com.melrodor.sdk.util.ICC_Logger;
import com.melrodor.sdk.utils.ICC_HTTPParamsUtils;
import com.melrodor.sdk.utils.Utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ICC_SDK extends ICC_SDK_BASE {
    protected static ICC_SDK _instance;
    protected static Activity mActivity;

    /** Get the instance of SDK
     * @return null (with an error log) if getInstance(Activity) was never called
     * */
    public synchronized static ICC_SDK getInstance() {
        if (_instance == null) {
            ICC_Logger.error("First call must use ICC_SDK.getInstance(Activity activity).");
        }
        return _instance;
    }

    /** Get the instance of SDK
     * @return never return null
     * */
    public synchronized static ICC_SDK getInstance(Activity activity) {
        if (_instance == null) {
            mActivity = activity;
            _instance = new ICC_SDK();
            // With "MELRODOR" as the fallback given to getStringMetaData, an app with no
            // channel_name looks for com.melrodor.sdk.listener.SDK_MELRODOR.
            String channel = String.format("com.melrodor.sdk.listener.SDK_%s",Utils.getStringMetaData(activity,"channel_name","MELRODOR"));
            ICC_Logger.info(String.format("ICC_SDK::getInstance(Activity) invoke %s",channel));
            try {
                Class childClass = Class.forName(channel);
                Method getInstance = childClass.getDeclaredMethod("getInstance", Activity.class);
                // The receiver is null because the looked-up method is static. A result that does
                // not implement ICC_SDKInterface throws ClassCastException, which the last catch
                // turns into a RuntimeException.
                ICC_SDKInterface channelSDK = (ICC_SDKInterface) getInstance.invoke(null,activity);
                _instance.setChannel(channelSDK);
            } catch (NoSuchMethodException e) {
                throw new RuntimeException(String.format("Method %s::getInstance(Activity) not exists",channel));
            }catch (ClassNotFoundException e) {
                throw new RuntimeException(String.format("Class %s not exists",channel));
            } catch (InvocationTargetException e) {
                // Unwrapped so the message reports the exception thrown inside the channel's
                // getInstance rather than the reflection wrapper.
                Throwable throwable = e.getTargetException();
                throw new RuntimeException(String.format("InvocationTargetException error type: %s, message: %s",throwable.getClass().getSimpleName(),throwable.getMessage()));
            } catch (Exception e){
                throw new RuntimeException(String.format("Exception error type: %s, message: %s",e.getClass().getSimpleName(),e.getMessage()));
            }
        }
        return _instance;
    }


    @Override
    public void login(ICC_Callback cb) {
        // Each operation wraps cb in ICC_CallbackHelpers with its own type before delegating.
        super.login(new ICC_CallbackHelpers(ICC_SDKHelpers.TYPE_LOGIN, cb));
    }

    @Override
    public void pay(String ext,ICC_Callback cb) {
        super.pay(ext,new ICC_CallbackHelpers(ICC_SDKHelpers.TYPE_PAY, cb));
    }

    @Override
    public void logout(ICC_Callback cb) {
        super.logout(new ICC_CallbackHelpers(ICC_SDKHelpers.TYPE_LOGOUT, cb));
    }

    @Override
    public void exit(ICC_Callback cb) {
        super.exit(new ICC_CallbackHelpers(ICC_SDKHelpers.TYPE_EXIT, cb));
    }

    @Override
    public void center(ICC_Callback cb) {
        super.center(new ICC_CallbackHelpers(ICC_SDKHelpers.TYPE_CENTER, cb));
    }

    /**
     * Clears this class's own singleton too, which hides ICC_SDK_BASE's.
     */
    @Override
    public void destroy() {
        super.destroy();
        _instance = null;
    }

    /**
     * 更新远程的接口地址
     * */
    public void remoteUrlOverride(){
        // Uses the static mActivity set by the first getInstance(Activity); destroy does not clear
        // it.
        ICC_HTTPParamsUtils.setInterfaceUrl(mActivity);
    }
}
