/*
 * Logs app messages at info level under one fixed tag.
 */
package com.pelradex.idea.silence.utils;

import android.util.Log;

/**
 * 日志输出
 */
public class PrintUtil {

    private static final String TAG = "silence";

    public static void println(String message) {
        Log.i(TAG, message);
    }
}
