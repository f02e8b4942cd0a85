/*
 * Stand-in for vivo's union SDK (sign-in and billing), which is not served: only what the game
 * SDK calls, answered by this machine. See README, "Stand-ins".
 */
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The account is the one signInAs named (none: sign-in is cancelled); the real-name query answers
 * what setRealName gave (nothing: it fails); billing answers unpaid (-100) unless setPaid(true);
 * the exit dialog confirms unless setExitConfirm(false). Role reports and completed orders are
 * kept for a run to read.
 */
public class VivoUnionSDK {
    public static final int PAY_UNPAID = -100;
    public static final int PAY_BAD_ORDER = -101;

    private static VivoAccountCallback accountCallback;
    private static String accountName;
    private static String accountOpenid;
    private static Boolean realName;
    private static int age;
    private static boolean paid = false;
    private static boolean exitConfirm = true;
    private static boolean privacyAgreed = false;
    private static final List<VivoRoleInfo> reportedRoles = new ArrayList<>();
    private static final List<String> completedOrders = new ArrayList<>();

    // ---- the player's side of the stand-in ----

    public static void signInAs(String name, String openid) {
        accountName = name;
        accountOpenid = openid;
    }

    public static void setRealName(Boolean isRealName, int realAge) {
        realName = isRealName;
        age = realAge;
    }

    /** Only a test's own call makes billing answer paid. */
    public static void setPaid(boolean value) {
        paid = value;
    }

    public static void setExitConfirm(boolean value) {
        exitConfirm = value;
    }

    /** The player switches account in vivo's own UI. */
    public static void switchAccount() {
        if (accountCallback != null) {
            accountCallback.onVivoAccountLogout(0);
        }
    }

    public static List<VivoRoleInfo> getReportedRoles() {
        return reportedRoles;
    }

    public static List<String> getCompletedOrders() {
        return completedOrders;
    }

    // ---- what the game SDK calls ----

    public static void onPrivacyAgreed(Activity activity) {
        privacyAgreed = true;
    }

    public static void registerAccountCallback(Activity activity, VivoAccountCallback callback) {
        accountCallback = callback;
    }

    public static void login(Activity activity) {
        if (!privacyAgreed || accountCallback == null) {
            throw new IllegalStateException("vivo: privacy not agreed or no account callback registered");
        }
        if (accountName == null) {
            accountCallback.onVivoAccountLoginCancel();
            return;
        }
        accountCallback.onVivoAccountLogin(accountName, accountOpenid, "vt_" + UUID.randomUUID().toString().replace("-", ""));
    }

    public static void getRealNameInfo(Activity activity, VivoRealNameInfoCallback callback) {
        if (realName == null) {
            callback.onGetRealNameInfoFailed();
        } else {
            callback.onGetRealNameInfoSucc(realName, age);
        }
    }

    public static void reportRoleInfo(VivoRoleInfo roleInfo) {
        reportedRoles.add(roleInfo);
    }

    public static void payV2(Activity activity, VivoPayInfo info, VivoPayCallback callback) {
        if (TextUtils.isEmpty(info.cpOrderNo) || TextUtils.isEmpty(info.orderAmount) || TextUtils.isEmpty(info.vivoSignature)) {
            callback.onVivoPayResult(PAY_BAD_ORDER, null);
        } else if (!paid) {
            callback.onVivoPayResult(PAY_UNPAID, null);
        } else {
            callback.onVivoPayResult(0, new OrderResultInfo("vivo_" + info.cpOrderNo));
        }
    }

    public static void reportOrderComplete(List<String> transNoList, boolean isRetry) {
        completedOrders.addAll(transNoList);
    }

    public static void exit(Activity activity, VivoExitCallback callback) {
        if (exitConfirm) {
            callback.onExitConfirm();
        } else {
            callback.onExitCancel();
        }
    }
}
