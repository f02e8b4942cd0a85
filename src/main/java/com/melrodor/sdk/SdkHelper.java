/*
 * Wraps an ICC_SDK instance, forwarding login, pay, logout, exit, account data and destroy calls
 * to it and turning each parsed callback into a success or error hook that subclasses override.
 * setSDK must come before any other call, because getSDK throws otherwise, and destroy clears the
 * instance, so it has to be set again afterwards. A successful login stores a numeric id parsed
 * from the token, and a successful logout resets it to 0, so getAcctGameUserId reflects the latest
 * of these callbacks.
 */
package com.melrodor.sdk;

import com.melrodor.sdk.config.NetConfig;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public abstract class SdkHelper {

    /**
     * Read only through getSDK, which refuses to hand out null.
     */
    private ICC_SDK _instance;

    public SdkHelper setSDK(ICC_SDK instance) {
        this._instance = instance;
        return this;
    }

    public ICC_SDK getSDK() {
        if (this._instance == null) {
            // Thrown as an Error, which catch (Exception) blocks do not intercept.
            throw new Error("First call must use SdkHelper.setSDK(ICC_SDK).");
        }
        return this._instance;
    }

    /**
     * 0 means no id is known: it is the value before login, after logout, and when the token
     * carries no parsable id.
     */
    private int _acct_game_user_id = 0;

    public int getAcctGameUserId() {
        return _acct_game_user_id;
    }

    public void login() {
        getSDK().login(new SdkCallbackHelper() {
            @Override
            public void result(int sdk_result, String sdk_message, JSONObject allData) {
                if (sdk_result == NetConfig.CODE_SUCCESS) {
                    String token = allData.optString("sdk_token");
                    // The id is stored before onLoginSuccess runs, so the hook can already read it
                    // through getAcctGameUserId.
                    _acct_game_user_id = parseAcctGameUserId(token);
                    onLoginSuccess(token);
                } else {
                    onLoginError(sdk_message, sdk_result);
                }
            }
        });
    }

    public void pay(String payData) {
        getSDK().pay(payData, new SdkCallbackHelper() {
            @Override
            public void result(int sdk_result, String sdk_message, JSONObject allData) {
                if (sdk_result == NetConfig.CODE_SUCCESS) {
                    // optString yields an empty string for an absent field, so both hook arguments
                    // are non-null.
                    String trade_no = allData.optString("trade_no");
                    String out_trade_no = allData.optString("out_trade_no");
                    onPaySuccess(trade_no, out_trade_no);
                } else {
                    onPayError(sdk_message, sdk_result);
                }
            }
        });
    }

    public void logout() {
        getSDK().logout(new SdkCallbackHelper() {
            @Override
            public void result(int sdk_result, String sdk_message, JSONObject allData) {
                if (sdk_result == NetConfig.CODE_SUCCESS) {
                    // The id is cleared only on success; a failed logout keeps the previous value.
                    _acct_game_user_id = 0;
                    onLogoutSuccess();
                } else {
                    onLogoutError(sdk_message, sdk_result);
                }
            }
        });
    }

    public void exit() {
        getSDK().exit(new SdkCallbackHelper() {
            @Override
            public void result(int sdk_result, String sdk_message, JSONObject allData) {
                if (sdk_result == NetConfig.CODE_SUCCESS) {
                    onExitSuccess();
                } else {
                    onExitError(sdk_message, sdk_result);
                }
            }
        });
    }

    public void putAcctData(ICC_AcctData acctData, int status) {
        getSDK().putAcctData(acctData, status);
    }

    public void destroy() {
        getSDK().destroy();
        // After this, every forwarding method throws until setSDK is called again.
        setSDK(null);
    }

    /**
     * The hooks do nothing by default; a subclass overrides only the outcomes it cares about.
     */
    public void onLoginSuccess(String token) {
    }

    public void onLoginError(String message, int errCode) {
    }

    public void onPaySuccess(String tradeNO, String outTradeNO) {
    }

    public void onPayError(String message, int errCode) {
    }

    public void onLogoutSuccess() {
    }

    public void onLogoutError(String message, int errCode) {
    }

    public void onExitSuccess() {
    }

    public void onExitError(String message, int errCode) {
    }

    /**
     * Takes the first run of digits after "acct_game_user_id=": a token "x&acct_game_user_id=42&y"
     * gives 42. No match gives 0, and so does any exception, such as a value beyond int range like
     * 99999999999.
     */
    private int parseAcctGameUserId(String token) {
        try {
            Pattern pattern = Pattern.compile("acct_game_user_id=(\\d+)");
            Matcher matcher = pattern.matcher(token);
            if (matcher.find()) {
                return Integer.parseInt(matcher.group(1));
            }
        } catch (Exception ignored) {
        }
        return 0;
    }
}
