/*
 * Stand-in for vivo's union SDK (sign-in and billing), which is not served: only what the game
 * SDK calls, answered by this machine. See README, "Stand-ins".
 */
package com.vivo.unionsdk.open;

public interface VivoRealNameInfoCallback {
    void onGetRealNameInfoSucc(boolean realName, int age);

    void onGetRealNameInfoFailed();
}
