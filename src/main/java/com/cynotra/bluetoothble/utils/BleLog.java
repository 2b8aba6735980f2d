package com.cynotra.bluetoothble.utils;

import android.util.Log;

/**
 * The library's log, under one tag.
 */
public class BleLog {

    /**
     * One fixed tag lets every library line be filtered together in logcat.
     */
    private static final String TAG = "BluetoothBle";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }
}
