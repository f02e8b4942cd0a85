/*
 * Stand-in for Tencent's QQ SDK (QQ sign-in), which is not served: only what the game SDK calls.
 * See README, "Stand-ins".
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError uiError);

    void onWarning(int code);

    void onCancel();
}
