/*
 * Extends the platform GATT callback with abstract hooks for connection start, failure, success
 * and disconnect. One object therefore gets both the raw GATT events and these DeviceBean-level
 * notices. It targets API 18.
 */
package com.cynotra.bluetoothble.callback;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.os.Build;

import com.cynotra.bluetoothble.bean.DeviceBean;
import com.cynotra.bluetoothble.exception.LeboxException;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public abstract class LeboxGattCallback extends BluetoothGattCallback {
    public abstract void onStartConnect();

    public abstract void onConnectFail(LeboxException exception);

    public abstract void onConnectSuccess(DeviceBean bleDevice, BluetoothGatt gatt, int status);

    public abstract void onDisConnected(boolean isActiveDisConnected, DeviceBean device, BluetoothGatt gatt, int status);
}
