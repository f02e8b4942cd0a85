/*
 * Holds string constants used as lookup keys for the channel name, the channel parameters and the
 * saved phone data.
 */
package com.melrodor.sdk.config;

public class AppConfig {
    //渠道号key
    public static final String META_CHANNEL_NAME = "channel_name";
    public static final String META_CHANNEL_PARAMS = "channel_constants";
    //手機卷標名稱
    public static final String SP_PHONEKEY_NAME = "phone_data";
    //儲存手機資料鍵
    public static final String SP_PHONE_DATA = "sp_phone_data";
}
