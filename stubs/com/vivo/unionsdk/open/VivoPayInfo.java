/*
 * Stand-in for vivo's union SDK (sign-in and billing), which is not served: only what the game
 * SDK calls, answered by this machine. See README, "Stand-ins".
 */
package com.vivo.unionsdk.open;

public class VivoPayInfo {
    String appId;
    String cpOrderNo;
    String productName;
    String productDesc;
    String orderAmount;
    String vivoSignature;
    String notifyUrl;
    String extInfo;
    String extUid;

    public static class Builder {
        private final VivoPayInfo info = new VivoPayInfo();

        public Builder setAppId(String value) { info.appId = value; return this; }

        public Builder setCpOrderNo(String value) { info.cpOrderNo = value; return this; }

        public Builder setProductName(String value) { info.productName = value; return this; }

        public Builder setProductDesc(String value) { info.productDesc = value; return this; }

        public Builder setOrderAmount(String value) { info.orderAmount = value; return this; }

        public Builder setVivoSignature(String value) { info.vivoSignature = value; return this; }

        public Builder setNotifyUrl(String value) { info.notifyUrl = value; return this; }

        public Builder setExtInfo(String value) { info.extInfo = value; return this; }

        public Builder setExtUid(String value) { info.extUid = value; return this; }

        public VivoPayInfo build() {
            return info;
        }
    }
}
