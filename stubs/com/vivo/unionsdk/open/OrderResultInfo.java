/*
 * Stand-in for vivo's union SDK (sign-in and billing), which is not served: only what the game
 * SDK calls, answered by this machine. See README, "Stand-ins".
 */
package com.vivo.unionsdk.open;

public class OrderResultInfo {
    private final String transNo;

    OrderResultInfo(String transNo) {
        this.transNo = transNo;
    }

    public String getTransNo() {
        return transNo;
    }
}
