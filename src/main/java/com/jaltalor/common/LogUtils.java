/*
 * Logs under one tag. e accepts any object through String.valueOf, so null logs as "null"; toast
 * also shows a short toast on Utils.getApp().
 */
package com.jaltalor.common;

import android.util.Log;
import android.widget.Toast;

public class LogUtils {
    private static final String TAG = "jaltalor";

    private LogUtils() {
    }

    public static void e(Object msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * Logs the message and shows it as a short toast.
     */
    public static void toast(String msg) {
        Log.i(TAG, msg);
        Toast.makeText(Utils.getApp(), msg, Toast.LENGTH_SHORT).show();
    }
}
