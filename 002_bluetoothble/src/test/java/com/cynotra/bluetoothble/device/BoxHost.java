package com.cynotra.bluetoothble.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.os.Looper;

import com.cynotra.bluetoothble.LeboxManager;
import com.cynotra.bluetoothble.bean.DeviceBean;
import com.cynotra.bluetoothble.callback.LeboxGattCallback;
import com.cynotra.bluetoothble.callback.LeboxListenerCallback;
import com.cynotra.bluetoothble.callback.LeboxScanCallback;
import com.cynotra.bluetoothble.callback.LeboxWriteCallback;
import com.cynotra.bluetoothble.exception.LeboxException;
import com.cynotra.bluetoothble.stub.BoxStandIn;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of each test: Bluetooth on, the box stand-in advertising, the library started as
 * an app starts it. Callbacks write what they get into events.
 */
public abstract class BoxHost {

    protected final List<String> events = new ArrayList<>();
    protected final List<DeviceBean> found = new ArrayList<>();
    protected final LeboxManager manager = LeboxManager.getInstance();
    protected BoxStandIn box;

    protected final LeboxScanCallback scanCallback = new LeboxScanCallback() {
        @Override
        public void onScanStarted(boolean success) {
            events.add("scan started " + success);
        }

        @Override
        public void onLeScan(DeviceBean bleDevice) {
            events.add("le scan " + bleDevice.getDevice().getAddress());
        }

        @Override
        public void onScanning(DeviceBean result) {
            events.add("scanning " + result.getDevice().getAddress());
            found.add(result);
        }

        @Override
        public void onScanFinished(List<DeviceBean> scanResultList) {
            events.add("scan finished " + scanResultList.size());
        }
    };

    protected final LeboxGattCallback gattCallback = new LeboxGattCallback() {
        @Override
        public void onStartConnect() {
            events.add("start connect");
        }

        @Override
        public void onConnectFail(LeboxException exception) {
            events.add("connect failed");
        }

        @Override
        public void onConnectSuccess(DeviceBean bleDevice, BluetoothGatt gatt, int status) {
            events.add("connected");
        }

        @Override
        public void onDisConnected(boolean isActiveDisConnected, DeviceBean device, BluetoothGatt gatt, int status) {
            events.add("disconnected " + isActiveDisConnected);
        }
    };

    /**
     * Only failures are written down.
     */
    protected final LeboxWriteCallback writeCallback = new LeboxWriteCallback() {
        @Override
        public void onWriteSuccess(int current, int total, byte[] justWrite) {
        }

        @Override
        public void onWriteFailure(LeboxException exception) {
            events.add("write failed: " + exception.getMessage());
        }
    };

    protected final LeboxListenerCallback changeListener = new LeboxListenerCallback() {
        @Override
        public void onDataChangeNotify(byte cmd, byte[] data) {
            events.add(String.format("change %02X ", cmd) + Arrays.toString(data));
        }
    };

    @Before
    public void startHost() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        box = new BoxStandIn("00:11:22:33:44:55");
        box.advertise();
        manager.init(RuntimeEnvironment.getApplication());
    }

    /**
     * Scans until the box is found and connects it; events start empty afterwards.
     */
    protected DeviceBean connectBox() {
        manager.scan(scanCallback);
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        manager.connect(found.get(0), gattCallback);
        idle();
        events.clear();
        return found.get(0);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
