/*
 * Sends byte commands to, and receives notifications from, whichever device the LeboxManager
 * singleton reports as connected, using a GATT service whose service, write and notify UUIDs
 * subclasses supply. Every write or notify call looks up that device's BleConnection through the
 * manager's MultipleBluetoothController at the moment of the call, so no connection is held here.
 * Writes over 20 bytes go through SplitWriter, and shorter ones are a single characteristic write.
 * startNotify must have run before any reply can arrive: it routes each characteristic change to
 * the object returned by the connected DeviceBean's getLeboxImp(), and stopNotify undoes it.
 */
package com.cynotra.bluetoothble.device;

import com.cynotra.bluetoothble.LeboxManager;
import com.cynotra.bluetoothble.bluetooth.BleConnection;
import com.cynotra.bluetoothble.bluetooth.MultipleBluetoothController;
import com.cynotra.bluetoothble.bluetooth.SplitWriter;
import com.cynotra.bluetoothble.bean.DeviceBean;
import com.cynotra.bluetoothble.callback.LeboxInternalNotifyCallback;
import com.cynotra.bluetoothble.callback.LeboxWriteCallback;
import com.cynotra.bluetoothble.exception.LeboxException;
import com.cynotra.bluetoothble.exception.OtherException;
import com.cynotra.bluetoothble.utils.BleLog;

/**
 * Base Lebox device: writes commands to the connected box and receives its notifications.<br>
 * 蓝牙盒子设备基类。
 */
public abstract class AbstractLeboxDevice implements ILeboxDevice {

    /**
     * @return UUID of the service holding the write and notify characteristics.
     */
    protected abstract String getServiceUuid();

    /**
     * @return UUID of the characteristic data is written to.
     */
    protected abstract String getWriteUuid();

    /**
     * @return UUID of the characteristic notifications are received from.
     */
    protected abstract String getNotifyUuid();

    /**
     * Sends data to the connected device, split into several writes when longer than 20 bytes.<br>
     * 向蓝牙设备发送数据。
     */
    protected void writeData(final byte[] data, LeboxWriteCallback callback) {
        // Split is always true here, so every payload over 20 bytes goes through SplitWriter
        // rather than one oversized write.
        writeInternal(data, true, callback);
    }

    private void writeInternal(final byte[] data, boolean split, LeboxWriteCallback callback) {
        // A null callback throws before any lookup, while null data is reported through the
        // callback and nothing is sent.
        if (callback == null) {
            throw new IllegalArgumentException("LeboxWriteCallback can not be Null!");
        }
        if (data == null) {
            BleLog.d("data is Null!");
            callback.onWriteFailure(new OtherException("data is Null!"));
            return;
        }
        // Twenty bytes is what the default ATT MTU of 23 leaves after its 3-byte header, and the
        // warning is logged even when the data will be split.
        if (data.length > 20) {
            BleLog.w("Be careful: data's length beyond 20! Ensure MTU higher than 23, or use spilt write!");
        }
        MultipleBluetoothController mBluetoothController = getMultipleController();
        // The connection is resolved for the currently connected DeviceBean, and a null result
        // falls through to the "not connect" failure.
        BleConnection bleConnection = mBluetoothController.getConnection(getConnectedDevice2());
        if (bleConnection != null) {
            if (split && data.length > 20) {
                new SplitWriter().splitWrite(bleConnection, getServiceUuid(), getWriteUuid(), data, callback);
            } else {
                bleConnection.newConnector()
                        .withUuid(getServiceUuid(), getWriteUuid())
                        .writeCharacteristic(data, callback, getWriteUuid());
            }
            return;
        }
        callback.onWriteFailure(new OtherException("This device not connect!"));
    }

    public void startNotify() {
        // Each event re-reads the connected device and its getLeboxImp(), so the handler in place
        // when a notification arrives gets it. Success of enabling is ignored.
        LeboxInternalNotifyCallback callback = new LeboxInternalNotifyCallback() {
            @Override
            public void onNotifySuccess() {
            }

            @Override
            public void onNotifyFailure(LeboxException exception) {
                if (getConnectedDevice2().getLeboxImp() != null) {
                    getConnectedDevice2().getLeboxImp().onNotifyFailure(exception);
                }
            }

            @Override
            public void onCharacteristicChanged(byte[] data) {
                if (getConnectedDevice2().getLeboxImp() != null) {
                    getConnectedDevice2().getLeboxImp().onNotifySuccess(data);
                }
            }
        };
        MultipleBluetoothController mBluetoothController = getMultipleController();
        BleConnection bleConnection = mBluetoothController.getConnection(getConnectedDevice2());
        if (bleConnection != null) {
            bleConnection.newConnector()
                    .withUuid(getServiceUuid(), getNotifyUuid())
                    .enableCharacteristicNotify(callback, getNotifyUuid());
            return;
        }
        // Without a connection the failure runs synchronously through the same callback, so the
        // device handler's onNotifyFailure still hears of it.
        callback.onNotifyFailure(new OtherException("This device not connect!"));
    }

    public void stopNotify() {
        MultipleBluetoothController mBluetoothController = getMultipleController();
        BleConnection bleConnection = mBluetoothController.getConnection(getConnectedDevice2());
        if (bleConnection == null) {
            return;
        }
        // The notify callback is dropped only when disabling reports true, and otherwise stays
        // registered with the connection.
        if (bleConnection.newConnector()
                .withUuid(getServiceUuid(), getNotifyUuid())
                .disableCharacteristicNotify()) {
            bleConnection.removeNotifyCallback(getNotifyUuid());
        }
    }

    /**
     * Both getters read the singleton on every call, so nothing about the manager or the connected
     * device is cached in this object.
     */
    public MultipleBluetoothController getMultipleController() {
        return LeboxManager.getInstance().getMultipleBluetoothController();
    }

    public DeviceBean getConnectedDevice2() {
        return LeboxManager.getInstance().getConnectedDevice();
    }

}
