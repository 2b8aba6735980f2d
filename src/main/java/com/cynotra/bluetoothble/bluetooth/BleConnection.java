/*
 * Takes one box from connectGatt to a usable link, then routes each GATT answer to the callback
 * waiting for it. A connected event starts service discovery, and only a successful discovery
 * marks the link connected, registers it with the controller LeboxManager holds and reports
 * onConnectSuccess. A drop while connected closes and unregisters the link and reports
 * onDisConnected; a drop while connecting becomes onConnectFail. BleConnector fills the callback
 * maps; write and read entries are removed on their one answer, while notify entries stay.
 */
package com.cynotra.bluetoothble.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.cynotra.bluetoothble.LeboxManager;
import com.cynotra.bluetoothble.bean.ConnectStateBean;
import com.cynotra.bluetoothble.bean.DeviceBean;
import com.cynotra.bluetoothble.callback.LeboxGattCallback;
import com.cynotra.bluetoothble.callback.LeboxInternalNotifyCallback;
import com.cynotra.bluetoothble.callback.LeboxReadCallback;
import com.cynotra.bluetoothble.callback.LeboxRssiCallback;
import com.cynotra.bluetoothble.callback.LeboxWriteCallback;
import com.cynotra.bluetoothble.exception.OtherException;

import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One box's GATT link: its BluetoothGatt, its state, and the one BluetoothGattCallback that hands
 * each GATT event to the callback waiting for it.
 */
public class BleConnection {

    private final DeviceBean deviceBean;
    private final LeboxGattCallback leboxGattCallback;
    /**
     * Tells a dropped link from a failed connect; a disconnected event in idle, failed or already
     * disconnected state is ignored.
     */
    private ConnectStateBean connectState = ConnectStateBean.CONNECT_IDLE;
    /**
     * Set only by disconnect and handed to onDisConnected as isActiveDisConnected.
     */
    private boolean activeDisconnect;
    /**
     * Null until connect runs; BleConnector copies it when built.
     */
    BluetoothGatt bluetoothGatt;

    /**
     * Callbacks waiting for a GATT event, by the characteristic's UUID.
     */
    final ConcurrentHashMap<UUID, LeboxWriteCallback> writeCallbacks = new ConcurrentHashMap<>();
    /**
     * A second read on one UUID before the first is answered replaces the first's callback.
     */
    final ConcurrentHashMap<UUID, LeboxReadCallback> readCallbacks = new ConcurrentHashMap<>();
    /**
     * Entries stay after an answer, so every changed value reaches them until
     * removeNotifyCallback.
     */
    final ConcurrentHashMap<UUID, LeboxInternalNotifyCallback> notifyCallbacks = new ConcurrentHashMap<>();
    /**
     * One slot: a second RSSI request overwrites the first's callback.
     */
    private LeboxRssiCallback rssiCallback;

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Discovery is only requested here; if it cannot be queued the connect fails at once.
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                if (!gatt.discoverServices()) {
                    connectFail(gatt, "discover services fail!");
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                if (connectState == ConnectStateBean.CONNECT_CONNECTED) {
                    connectState = ConnectStateBean.CONNECT_DISCONNECT;
                    gatt.close();
                    // Unregistered before the app hears of the drop, so getConnectedDevice no
                    // longer returns this box.
                    LeboxManager.getInstance().getMultipleBluetoothController().removeConnection(BleConnection.this);
                    leboxGattCallback.onDisConnected(activeDisconnect, deviceBean, gatt, status);
                } else if (connectState == ConnectStateBean.CONNECT_CONNECTING) {
                    connectFail(gatt, "connect fail, status " + status);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                connectFail(gatt, "discover services fail, status " + status);
                return;
            }
            // Set before registering and reporting, so a drop after onConnectSuccess takes the
            // disconnected branch.
            connectState = ConnectStateBean.CONNECT_CONNECTED;
            LeboxManager.getInstance().getMultipleBluetoothController().addConnection(BleConnection.this);
            leboxGattCallback.onConnectSuccess(deviceBean, gatt, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // remove gives each registered callback one answer; the lookup is by the
            // characteristic's UUID, so a callback put under another UUID is not found.
            LeboxWriteCallback callback = writeCallbacks.remove(characteristic.getUuid());
            if (callback == null) {
                return;
            }
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Always 1 of 1; SplitWriter reports its own count instead.
                callback.onWriteSuccess(1, 1, characteristic.getValue());
            } else {
                callback.onWriteFailure(new OtherException("write fail, status " + status));
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LeboxReadCallback callback = readCallbacks.remove(characteristic.getUuid());
            if (callback == null) {
                return;
            }
            if (status == BluetoothGatt.GATT_SUCCESS) {
                callback.onReadSuccess(characteristic.getValue());
            } else {
                callback.onReadFailure(new OtherException("read fail, status " + status));
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            LeboxInternalNotifyCallback callback = notifyCallbacks.get(characteristic.getUuid());
            if (callback != null) {
                callback.onCharacteristicChanged(characteristic.getValue());
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Only the write that turns notification on is answered.
            LeboxInternalNotifyCallback callback = notifyCallbacks.get(descriptor.getCharacteristic().getUuid());
            // Arrays.equals compares contents, so the answer to disableCharacteristicNotify's
            // write stops here unreported.
            if (callback == null || !Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                return;
            }
            if (status == BluetoothGatt.GATT_SUCCESS) {
                callback.onNotifySuccess();
            } else {
                callback.onNotifyFailure(new OtherException("notify fail, status " + status));
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            // Cleared before the callback runs, so the callback may start the next RSSI read.
            LeboxRssiCallback callback = rssiCallback;
            rssiCallback = null;
            if (callback == null) {
                return;
            }
            if (status == BluetoothGatt.GATT_SUCCESS) {
                callback.onRssiSuccess(rssi);
            } else {
                callback.onRssiFailure(new OtherException("read rssi fail, status " + status));
            }
        }
    };

    public BleConnection(DeviceBean deviceBean, LeboxGattCallback leboxGattCallback) {
        this.deviceBean = deviceBean;
        this.leboxGattCallback = leboxGattCallback;
    }

    public DeviceBean getDeviceBean() {
        return deviceBean;
    }

    public void connect(Context context) {
        connectState = ConnectStateBean.CONNECT_CONNECTING;
        // autoConnect false asks for a direct connection; the state is set first so the first
        // event already sees connecting.
        bluetoothGatt = deviceBean.getDevice().connectGatt(context, false, gattCallback);
    }

    /**
     * The disconnection is reported as active once the box's link is down.
     */
    public void disconnect() {
        // Set before the request, since the disconnected event that reads it may come on another
        // thread; bluetoothGatt is null unless connect ran.
        activeDisconnect = true;
        bluetoothGatt.disconnect();
    }

    private void connectFail(BluetoothGatt gatt, String message) {
        connectState = ConnectStateBean.CONNECT_FAILURE;
        // Only a successful discovery registers the connection, so after close nothing of this
        // attempt remains in the controller.
        gatt.close();
        leboxGattCallback.onConnectFail(new OtherException(message));
    }

    public BleConnector newConnector() {
        return new BleConnector(this);
    }

    public void removeNotifyCallback(String uuid) {
        // Changed values and the enable answer for this UUID are dropped afterwards; a string that
        // is not a UUID makes fromString throw IllegalArgumentException.
        notifyCallbacks.remove(UUID.fromString(uuid));
    }

    public void readRemoteRssi(LeboxRssiCallback callback) {
        // Stored before the request so an early answer finds it; if the request is not queued the
        // slot is cleared and the failure is reported before this returns.
        rssiCallback = callback;
        if (!bluetoothGatt.readRemoteRssi()) {
            rssiCallback = null;
            callback.onRssiFailure(new OtherException("gatt readRemoteRssi fail!"));
        }
    }
}
