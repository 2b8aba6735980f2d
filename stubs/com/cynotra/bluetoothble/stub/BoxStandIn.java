package com.cynotra.bluetoothble.stub;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the pill-alarm box, a device these machines lack. It is no test and asserts
 * nothing: one box on Robolectric's Bluetooth shadows that offers the box's service, keeps what
 * the frames written to it set, and answers each frame from that state on the notify
 * characteristic, only while notification is on. The link comes up through the shadow GATT's
 * notifyConnection, so that the shadow also answers the library's disconnect.
 */
public class BoxStandIn {

    public static final UUID SERVICE = UUID.fromString("2F2DFFF0-2E85-649D-3545-3586428F5DA3");
    public static final UUID WRITE = UUID.fromString("2F2DFFF5-2E85-649D-3545-3586428F5DA3");
    public static final UUID NOTIFY = UUID.fromString("2F2DFFF4-2E85-649D-3545-3586428F5DA3");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    // The box's own facts; a caller may set them before connecting.
    public int batteryState = 2;
    public boolean batteryStateInvalid;
    public int batteryByte = 0x15;
    public int versionMajor = 1;
    public int versionMinor = 2;
    public int versionDate = 0x19;
    public int versionTime = 0x30;
    public int rssi = -60;
    /** Its GATT link fails to come up. */
    public boolean linkFails;
    /** A first-generation box, which reports its alarms as 0x1A to 0x6A. */
    public boolean firstGeneration;

    // What the frames written to it set.
    public int volume;
    public int beepKind;
    public int timeFormat;
    public final byte[][] slots = new byte[6][];
    public boolean lampOn;
    public boolean lit;
    public boolean muted;
    public boolean bound;
    public boolean closing;
    public int hour;
    public int minute;
    public int second;
    /** Every frame written, in order. */
    public final List<byte[]> written = new ArrayList<>();

    private final BluetoothDevice device;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCallback library;
    private BluetoothGattCharacteristic notifyCharacteristic;
    private boolean notifying;

    public BoxStandIn(String address) {
        for (int i = 0; i < slots.length; i++) {
            slots[i] = new byte[]{(byte) 0xFF, (byte) 0xFF};
        }
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt newGatt) {
                accept(newGatt);
            }
        });
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /**
     * Puts the box among the scanner's results; a scan started afterwards reports it.
     */
    public void advertise() {
        ShadowBluetoothLeScanner scanner = Shadow.extract(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        scanner.addScanResult(new ScanResult(device, null, -60, 0));
    }

    /**
     * A notification the box sends on its own: an alarm due, pills taken, a low battery.
     */
    public void notice(int cmd, int d0, int d1) {
        send(cmd, d0, d1);
    }

    /**
     * The box goes out of range and the link drops.
     */
    public void drop() {
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.simulateGattConnectionChange(8, BluetoothProfile.STATE_DISCONNECTED);
    }

    private void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        final ShadowBluetoothGatt shadowGatt = Shadow.extract(newGatt);
        library = shadowGatt.getGattCallback();
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        notifyCharacteristic = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_READ);
        notifyCharacteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notifyCharacteristic);
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(notifyCharacteristic);
        shadowGatt.setRssi(rssi);
        shadowGatt.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                library.onConnectionStateChange(gatt, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                library.onServicesDiscovered(gatt, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                library.onCharacteristicWrite(gatt, characteristic, status);
                if (characteristic.getUuid().equals(WRITE)) {
                    receive(characteristic.getValue());
                }
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
                library.onCharacteristicRead(gatt, characteristic, value, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                if (descriptor.getUuid().equals(CLIENT_CONFIG)) {
                    notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                }
                library.onDescriptorWrite(gatt, descriptor, status);
            }

            @Override
            public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
                library.onReadRemoteRssi(gatt, rssi, status);
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (linkFails) {
                    ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
                    shadowDevice.simulateGattConnectionChange(BluetoothGatt.GATT_FAILURE, BluetoothProfile.STATE_DISCONNECTED);
                } else {
                    shadowGatt.notifyConnection(device.getAddress());
                }
            }
        });
    }

    private void receive(byte[] frame) {
        written.add(frame);
        if (frame.length != 3) {
            return;
        }
        int cmd = frame[0] & 0xFF;
        int d0 = frame[1] & 0xFF;
        int d1 = frame[2] & 0xFF;
        if (cmd >= 0xA1 && cmd <= 0xA6) {
            slots[cmd - 0xA1] = new byte[]{frame[1], frame[2]};
            return;
        }
        switch (cmd) {
            case 0x25:
                send(0x25, 0, volume);
                break;
            case 0x26:
                volume = d1;
                send(0x26, 0, volume);
                break;
            case 0x22:
                send(0x22, 0, beepKind);
                break;
            case 0x23:
                beepKind = d1;
                break;
            case 0x1F:
                send(0x1F, 0, timeFormat);
                break;
            case 0x1D:
                timeFormat = d1;
                break;
            case 0xB3:
                for (int n = 1; n <= 6; n++) {
                    send(firstGeneration ? (n << 4) + 0x0A : 0xA0 + n, slots[n - 1][0], slots[n - 1][1]);
                }
                break;
            case 0xBB:
                lampOn = d0 != 0;
                break;
            case 0xF1:
                hour = d0 >> 3;
                minute = (d0 & 0x07) << 3 | d1 >> 5;
                second = (d1 & 0x1F) * 2;
                break;
            case 0xB8:
                lit = true;
                int lampAndFormat = lampOn ? (timeFormat == 0 ? 0x4 : 0x3) : (timeFormat == 0 ? 0xA : 0x8);
                send(0xB8, lampAndFormat << 4 | beepKind, 0x10);
                break;
            case 0xB9:
                muted = true;
                send(0xB9, 0, 0);
                break;
            case 0xBC:
                bound = true;
                send(0xBC, 1, 0);
                break;
            case 0xBD:
                bound = false;
                send(0xBD, 0, 0);
                break;
            case 0xB0:
                send(0xB0, batteryState | (batteryStateInvalid ? 0x80 : 0), batteryByte);
                break;
            case 0xB7:
                send(0xB7, versionMajor, versionMinor);
                break;
            case 0xB6:
                send(0xB6, versionDate, versionTime);
                break;
            case 0xBA:
                closing = true;
                break;
            default:
                break;
        }
    }

    /**
     * Sends a frame on the notify characteristic from the main looper, as SDK 35 does: the value
     * is set, then onCharacteristicChanged is called with it.
     */
    private void send(final int cmd, final int d0, final int d1) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!notifying) {
                    return;
                }
                byte[] value = {(byte) cmd, (byte) d0, (byte) d1};
                notifyCharacteristic.setValue(value);
                library.onCharacteristicChanged(gatt, notifyCharacteristic, value);
            }
        });
    }
}
