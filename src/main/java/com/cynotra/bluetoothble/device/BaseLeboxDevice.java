/*
 * Shared transport for box device classes. Subclasses supply the service, write and notify
 * characteristic UUIDs. This class writes commands and manages notifications over the BLE
 * connection that the LeboxManager singleton's controller holds for its currently connected
 * DeviceBean. Each write and notify call looks that connection up afresh, so with no connection it
 * reports a failure or does nothing. Notifications go to the object returned by the connected
 * DeviceBean's getLeboxImp, which is looked up again for every event.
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
import com.cynotra.bluetoothble.utils.HexUtil;

public abstract class BaseLeboxDevice implements ILeboxDevice {

    protected abstract String getServiceUuid();

    protected abstract String getWriteCharUuid();

    protected abstract String getNotifyCharUuid();

    protected void write(byte[] data, LeboxWriteCallback callback) {
        writeData(data, true, callback);
    }

    /**
     * A null callback throws. Every other failure, including null data and no connection, is
     * reported through callback.onWriteFailure instead.
     */
    private void writeData(byte[] data, boolean split, LeboxWriteCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("LeboxWriteCallback can not be Null!");
        }
        if (data == null) {
            BleLog.d("data is Null!");
            callback.onWriteFailure(new OtherException("data is Null!"));
            return;
        }

        // 20 bytes is the payload that fits the default ATT MTU of 23 minus its 3 header bytes. A
        // larger payload only logs a warning here, and it is split below when split is set.
        if (data.length > 20) {
            BleLog.w("Be careful: data's length beyond 20! Ensure MTU higher than 23, or use spilt write!");
        }

        BleConnection bleConnection = getBluetoothController().getConnection(getConnectedDevice2());
        if (bleConnection == null) {
            callback.onWriteFailure(new OtherException("This device not connect!"));
        } else {
            // Only payloads over 20 bytes go through SplitWriter. Anything of 20 bytes or fewer is
            // sent as one characteristic write.
            if (split && data.length > 20) {
                new SplitWriter().splitWrite(bleConnection, getServiceUuid(), getWriteCharUuid(), data, callback);
            } else {
                bleConnection.newConnector().withUuid(getServiceUuid(), getWriteCharUuid()).writeCharacteristic(data, callback, getWriteCharUuid());
            }
        }
    }

    @Override
    public void startNotify() {
        // Success is ignored. Failures and values are forwarded only while getLeboxImp is
        // non-null, so a frame that arrives while it is null is dropped without logging.
        LeboxInternalNotifyCallback notifyRsp = new LeboxInternalNotifyCallback() {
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
                    BleLog.d("receive:" + HexUtil.formatHexString(data, true));
                    getConnectedDevice2().getLeboxImp().onNotifySuccess(data);
                }
            }
        };

        BleConnection bleConnection = getBluetoothController().getConnection(getConnectedDevice2());
        if (bleConnection == null) {
            notifyRsp.onNotifyFailure(new OtherException("This device not connect!"));
        } else {
            bleConnection.newConnector().withUuid(getServiceUuid(), getNotifyCharUuid()).enableCharacteristicNotify(notifyRsp, getNotifyCharUuid());
        }
    }

    @Override
    public void stopNotify() {
        BleConnection bleConnection = getBluetoothController().getConnection(getConnectedDevice2());
        if (bleConnection == null) {
            return;
        }
        // The stored notify callback is removed only when disabling returns true, so a failed
        // disable leaves it registered on the connection.
        if (bleConnection.newConnector().withUuid(getServiceUuid(), getNotifyCharUuid()).disableCharacteristicNotify())
            bleConnection.removeNotifyCallback(getNotifyCharUuid());
    }

    public MultipleBluetoothController getBluetoothController() {
        return LeboxManager.getInstance().getMultipleBluetoothController();
    }

    public DeviceBean getConnectedDevice2() {
        return LeboxManager.getInstance().getConnectedDevice();
    }
}
