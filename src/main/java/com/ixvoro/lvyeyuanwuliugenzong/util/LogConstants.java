/*
 * A lazily created singleton that writes debug messages under one fixed tag.
 */
package com.ixvoro.lvyeyuanwuliugenzong.util;

import android.util.Log;

import com.ixvoro.lvyeyuanwuliugenzong.BuildConfig;

/**
 * 调试日志（只在 debug 版本输出）
 */
public class LogConstants {

    private static final String TAG = "myhttp";
    private static LogConstants instance;

    private LogConstants() {
    }

    public static LogConstants getInstance() {
        if (instance == null) {
            instance = new LogConstants();
        }
        return instance;
    }

    public void Logd(String msg) {
        // BuildConfig.DEBUG is a compile-time constant, so release builds skip the call to Log.d
        // entirely.
        if (BuildConfig.DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
