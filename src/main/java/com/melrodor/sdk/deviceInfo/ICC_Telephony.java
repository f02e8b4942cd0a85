/*
 * Extends the permission base but returns an empty string for IMEI, SIM operator and SIM serial
 * without reading any device data.
 */
package com.melrodor.sdk.deviceInfo;

import android.content.Context;

@SuppressWarnings("unused")
public class ICC_Telephony extends ICC_AbstractPermission {

    public ICC_Telephony(Context context) {
        super(context);
    }


    public String getIMEI() {
        return "";
    }


    public String getSimOperator() {
        return "";
    }


    public String getSimSerialNumber() {
        return "";
    }
}
