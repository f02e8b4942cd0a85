/*
 * Stand-in for Tencent's QQ SDK (QQ sign-in), which is not served: only what the game SDK calls.
 * See README, "Stand-ins".
 */
package com.tencent.tauth;

public class UiError {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
