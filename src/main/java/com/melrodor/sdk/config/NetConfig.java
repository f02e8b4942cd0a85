/*
 * Defines shared result codes and the Chinese user-facing messages for the SDK's init, login, pay,
 * logout, exit, network and JSON outcomes. ICC_SDKChannel compares each channel result code with
 * CODE_SUCCESS to choose between its success path and its error path.
 */
package com.melrodor.sdk.config;

/**
 * CODE_FAIL and CODE_NETWORK_REQUEST_FAIL both equal -2090, so a code alone cannot tell a general
 * failure from a network failure. MSG_LOGOUT_SUCCESS reads as an account-switch message, not a
 * plain logout one.
 */
public class NetConfig {

    /**
     * 全局成功
     */
    public final static int CODE_SUCCESS = 0;
    /**
     * 全局失败
     */
    public final static int CODE_FAIL = -2090;
    /**
     * 第三方SDK失败
     */
    public final static int CODE_THIRD_SDK_FAIL = -4001;
    /**
     * 用户取消
     */
    public final static int CODE_USER_CANCEL=-3102;

    /**
     * 网络请求失败
     */
    public final static int CODE_NETWORK_REQUEST_FAIL=-2090;
    /**
     * json格式异常
     */
    public final static int CODE_JSON_FORMAT_FAIL=-2092;

    /**
     * 网络请求失败
     */
    public final static String MSG_NETWORK_REQUEST_FAIL="网络访问异常";
    /**
     * json格式异常
     */
    public final static String MSG_JSON_FORMAT_FAIL="json格式异常";
    /**
     * 用户取消
     */
    public final static String MSG_USER_CANCEL="用户取消";


    /**
     * 登录成功消息
     */
    public final static String MSG_LOGIN_SUCCESS="登录成功";
    /**
     * 登录失败消息
     */
    public final static String MSG_LOGIN_FAIL="登录失败";
    /**
     * 登录取消消息
     */
    public final static String MSG_LOGIN_CANCEL="登录取消";


    /**
     * 支付成功消息
     */
    public final static String MSG_PAY_SUCCESS="支付成功";
    /**
     * 支付失败消息
     */
    public final static String MSG_PAY_FAIL="支付失败";
    /**
     * 支付取消消息
     */
    public final static String MSG_PAY_CANCEL="支付取消";


    //===========退出===================

    /**
     * 退出成功消息
     */
    public final static String MSG_EXIT_SUCCESS="退出成功";
    /**
     * 退出失败消息
     */
    public final static String MSG_EXIT_FAIL="退出失败";
    /**
     * 退出取消消息
     */
    public final static String MSG_EXIT_CANCEL="退出取消";


    /**
     * 登出成功消息
     */
    public final static String MSG_LOGOUT_SUCCESS="切换账号成功";
    /**
     * 登出失败消息
     */
    public final static String MSG_LOGOUT_FAIL="登出失败";
    /**
     * 登出取消消息
     */
    public final static String MSG_LOGOUT_CANCEL="登出取消";



    /**
     * 初始化成功消息
     */
    public final static String MSG_INIT_SUCCESS="初始化成功";
    /**
     * 初始化失败消息
     */
    public final static String MSG_INIT_FAIL="初始化失败";


}
