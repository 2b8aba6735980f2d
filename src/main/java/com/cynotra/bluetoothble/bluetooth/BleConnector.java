/*
 * Runs a single write, read or notify change on one characteristic of a connected box, picked by
 * withUuid, as in newConnector().withUuid(service, characteristic).readCharacteristic(...). Each
 * request stores its callback in the BleConnection's map under the given uuid before asking
 * Android. If Android does not queue the request, it takes the callback out again and fails it at
 * once; otherwise the answer arrives through the connection's gatt callback. A missing service or
 * characteristic leaves nothing to act on, so each operation fails immediately.
 */
package com.cynotra.bluetoothble.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.cynotra.bluetoothble.callback.LeboxInternalNotifyCallback;
import com.cynotra.bluetoothble.callback.LeboxReadCallback;
import com.cynotra.bluetoothble.callback.LeboxWriteCallback;
import com.cynotra.bluetoothble.exception.OtherException;

import java.util.UUID;

/**
 * One GATT operation on a characteristic of a connected box. Its result reaches the callback
 * through the connection's BluetoothGattCallback, where it waits under the given UUID.
 */
public class BleConnector {

    /**
     * The standard Bluetooth Client Characteristic Configuration descriptor, written to switch a
     * characteristic's notifications on the box.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG =
            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final BleConnection bleConnection;
    private final BluetoothGatt bluetoothGatt;
    private BluetoothGattCharacteristic characteristic;

    BleConnector(BleConnection bleConnection) {
        this.bleConnection = bleConnection;
        // Captured once, so the connector acts on the GATT the connection had when newConnector
        // was called.
        this.bluetoothGatt = bleConnection.bluetoothGatt;
    }

    public BleConnector withUuid(String serviceUuid, String characteristicUuid) {
        BluetoothGattService service = bluetoothGatt.getService(UUID.fromString(serviceUuid));
        // A missing service leaves characteristic as it was, null on a fresh connector.
        if (service != null) {
            characteristic = service.getCharacteristic(UUID.fromString(characteristicUuid));
        }
        return this;
    }

    public void writeCharacteristic(byte[] data, LeboxWriteCallback callback, String uuid) {
        if (characteristic == null) {
            callback.onWriteFailure(new OtherException("this characteristic not support write!"));
            return;
        }
        // Stored before the write so an answer that comes right away still finds it.
        bleConnection.writeCallbacks.put(UUID.fromString(uuid), callback);
        characteristic.setValue(data);
        if (!bluetoothGatt.writeCharacteristic(characteristic)) {
            bleConnection.writeCallbacks.remove(UUID.fromString(uuid));
            callback.onWriteFailure(new OtherException("gatt writeCharacteristic fail!"));
        }
    }

    /**
     * Turns notification on and writes the 0x2902 descriptor; onNotifySuccess comes once that is
     * written, then each changed value goes to onCharacteristicChanged.
     */
    public void enableCharacteristicNotify(LeboxInternalNotifyCallback callback, String uuid) {
        BluetoothGattDescriptor descriptor = characteristic == null ? null
                : characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        // setCharacteristicNotification only turns on local delivery; the descriptor write below
        // is what asks the box to send.
        if (descriptor == null || !bluetoothGatt.setCharacteristicNotification(characteristic, true)) {
            callback.onNotifyFailure(new OtherException("this characteristic not support notify!"));
            return;
        }
        bleConnection.notifyCallbacks.put(UUID.fromString(uuid), callback);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        if (!bluetoothGatt.writeDescriptor(descriptor)) {
            bleConnection.notifyCallbacks.remove(UUID.fromString(uuid));
            callback.onNotifyFailure(new OtherException("gatt writeDescriptor fail!"));
        }
    }

    /**
     * @return whether notification was turned off.
     */
    public boolean disableCharacteristicNotify() {
        BluetoothGattDescriptor descriptor = characteristic == null ? null
                : characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor == null || !bluetoothGatt.setCharacteristicNotification(characteristic, false)) {
            return false;
        }
        descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        // Returns only whether the write was queued; the connection drops its answer, and the
        // notify callback stays registered until removeNotifyCallback.
        return bluetoothGatt.writeDescriptor(descriptor);
    }

    public void readCharacteristic(LeboxReadCallback callback, String uuid) {
        if (characteristic == null) {
            callback.onReadFailure(new OtherException("this characteristic not support read!"));
            return;
        }
        bleConnection.readCallbacks.put(UUID.fromString(uuid), callback);
        if (!bluetoothGatt.readCharacteristic(characteristic)) {
            bleConnection.readCallbacks.remove(UUID.fromString(uuid));
            callback.onReadFailure(new OtherException("gatt readCharacteristic fail!"));
        }
    }
}
