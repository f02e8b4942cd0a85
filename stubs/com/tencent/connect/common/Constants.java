/*
 * Stand-in for Tencent's QQ SDK (QQ sign-in), which is not served: only what the game SDK calls.
 * See README, "Stand-ins".
 */
package com.tencent.connect.common;

public class Constants {
    /** Request codes of QQ's activities, as they come back to onActivityResult. */
    public static final int REQUEST_LOGIN = 1101;
    public static final int REQUEST_APPEND = 1102;
}
