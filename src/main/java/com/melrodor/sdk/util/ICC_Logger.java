package com.melrodor.sdk.util;

import android.util.Log;

/**
 * The SDK's log: every line goes to Logcat under one tag. Debug lines, and the copy of every line
 * in the file at PATH, are kept only while DEBUGGABLE (the app's debuggable flag) is on.
 */
public class ICC_Logger {
    public static final String TAG = "ICC_SDK";

    public static boolean DEBUGGABLE = false;
    public static String PATH;

    /** Set while a line is written to the file, so ICC_IO's own warning on a failed write is not written again. */
    private static boolean writing = false;

    public static void info(String message) {
        Log.i(TAG, message);
        write("I", message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
        write("W", message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
        write("E", message);
    }

    public static void debug(String message) {
        if (DEBUGGABLE) {
            Log.d(TAG, message);
            write("D", message);
        }
    }

    private static synchronized void write(String level, String message) {
        if (!DEBUGGABLE || PATH == null || writing) {
            return;
        }
        writing = true;
        ICC_IO.appendFile(PATH, String.format("%s %s %s\n", new java.util.Date(), level, message));
        writing = false;
    }
}
