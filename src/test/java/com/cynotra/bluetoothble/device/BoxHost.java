/*
 * Sets up the shared ground for box tests. Before each test it turns Bluetooth on, starts a
 * BoxStandIn at a fixed address and re-inits the LeboxManager singleton. Its callbacks turn every
 * result into a short string in events, so a test compares that list against the exact sequence it
 * expects. scanBox and connectBox bring the box to found or connected and clear events, and the
 * two assert helpers check notice delivery and clock setting against the box's recorded fields.
 */
package com.cynotra.bluetoothble.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.os.Looper;

import com.cynotra.bluetoothble.LeboxManager;
import com.cynotra.bluetoothble.bean.DeviceBean;
import com.cynotra.bluetoothble.callback.LeboxBatteryCallback;
import com.cynotra.bluetoothble.callback.LeboxBeepKindCallback;
import com.cynotra.bluetoothble.callback.LeboxBindCallback;
import com.cynotra.bluetoothble.callback.LeboxBoxVersionCodeCallback;
import com.cynotra.bluetoothble.callback.LeboxGattCallback;
import com.cynotra.bluetoothble.callback.LeboxListenerCallback;
import com.cynotra.bluetoothble.callback.LeboxScanCallback;
import com.cynotra.bluetoothble.callback.LeboxTimeFormatCallback;
import com.cynotra.bluetoothble.callback.LeboxVolumeCallback;
import com.cynotra.bluetoothble.callback.LeboxWriteCallback;
import com.cynotra.bluetoothble.exception.LeboxException;
import com.cynotra.bluetoothble.stub.BoxStandIn;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of each test: Bluetooth on, the box stand-in advertising, the library started as
 * an app starts it. Callbacks write what they get into events.
 */
public abstract class BoxHost {

    /**
     * In arrival order; tests compare the whole list, so an extra or missing entry fails them.
     */
    protected final List<String> events = new ArrayList<>();
    /**
     * Filled by onScanning, once per new address.
     */
    protected final List<DeviceBean> found = new ArrayList<>();
    /**
     * The singleton outlives each test; startHost's init gives it a new controller and idle scan
     * state every time.
     */
    protected final LeboxManager manager = LeboxManager.getInstance();
    /**
     * Replaced in startHost before each test; helpers send notices through it and read the hour,
     * minute and second it holds.
     */
    protected BoxStandIn box;

    /**
     * onLeScan records every result and onScanning each new address once, so a box seen twice
     * shows two le scan lines and one scanning line.
     */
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
            // The exception's message is dropped; only the fact of failure is recorded.
            events.add("connect failed");
        }

        @Override
        public void onConnectSuccess(DeviceBean bleDevice, BluetoothGatt gatt, int status) {
            events.add("connected");
        }

        @Override
        public void onDisConnected(boolean isActiveDisConnected, DeviceBean device, BluetoothGatt gatt, int status) {
            // isActiveDisConnected is true after LeboxManager.disconnect and false when the box
            // drops the link.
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
            // The command prints as two uppercase hex digits and the data as Arrays.toString, so
            // cmd 0x0B with bytes 0 and 1 gives change 0B [0, 1].
            events.add(String.format("change %02X ", cmd) + Arrays.toString(data));
        }
    };

    protected final LeboxBeepKindCallback beepKindCallback = new LeboxBeepKindCallback() {
        @Override
        public void onReadSuccess(int beepKind) {
            events.add("beep kind " + beepKind);
        }

        @Override
        public void onReadFailure(LeboxException exception) {
            events.add("beep kind failed");
        }
    };

    protected final LeboxTimeFormatCallback timeFormatCallback = new LeboxTimeFormatCallback() {
        @Override
        public void onReadSuccess(int format) {
            events.add("time format " + format);
        }

        @Override
        public void onReadFailure(LeboxException exception) {
            events.add("time format failed");
        }
    };

    protected final LeboxBatteryCallback batteryCallback = new LeboxBatteryCallback() {
        @Override
        public void onReadSuccess(int batteryState, int precent, boolean stateInvalid) {
            events.add("battery " + batteryState + " " + precent + " " + stateInvalid);
        }

        @Override
        public void onReadFailure(LeboxException exception) {
            events.add("battery failed");
        }
    };

    protected final LeboxBoxVersionCodeCallback versionCodeCallback = new LeboxBoxVersionCodeCallback() {
        @Override
        public void onReadSuccess(String versionCode) {
            events.add("version " + versionCode);
        }

        @Override
        public void onReadFailure(LeboxException exception) {
            events.add("version failed");
        }
    };

    protected final LeboxBindCallback bindCallback = new LeboxBindCallback() {
        @Override
        public void onBindResult(boolean isSuccess) {
            events.add("bound " + isSuccess);
        }

        @Override
        public void onBindFailure(LeboxException exception) {
            events.add("bind failed");
        }
    };

    /**
     * A name per callback lets one test tell several volume reads apart; failures keep the
     * message.
     */
    protected LeboxVolumeCallback volumeCallback(final String name) {
        return new LeboxVolumeCallback() {
            @Override
            public void onReadSuccess(int volume) {
                events.add(name + " volume " + volume);
            }

            @Override
            public void onReadFailure(LeboxException exception) {
                events.add(name + " failed: " + exception.getMessage());
            }
        };
    }

    /**
     * JUnit runs this before every test in each subclass.
     */
    @Before
    public void startHost() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        box = new BoxStandIn("00:11:22:33:44:55");
        box.advertise();
        manager.init(RuntimeEnvironment.getApplication());
    }

    /**
     * Scans until the box is found; events start empty afterwards.
     */
    protected DeviceBean scanBox() {
        manager.scan(scanCallback);
        // Ten seconds matches SCAN_TIME, so the scan finishes and found is filled; an empty found
        // makes get(0) throw.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        // Cleared so the test sees only what follows.
        events.clear();
        return found.get(0);
    }

    /**
     * Scans and connects the box; events start empty afterwards.
     */
    protected DeviceBean connectBox() {
        DeviceBean deviceBean = scanBox();
        manager.connect(deviceBean, gattCallback);
        // Lets the connect events run, leaving the box connected before events are cleared.
        idle();
        events.clear();
        return deviceBean;
    }

    /**
     * With changeListener set on the device, a notice the box sends on its own reaches it, and none
     * does once it is cleared.
     */
    protected void assertNoticeReachesChangeListenerUntilCleared(ILeboxDevice device) {
        // The assertion expects the first value back as the command and the rest as data, giving
        // change 0B [0, 1].
        box.notice(0x0B, 0x00, 0x01);
        idle();
        // The second notice must leave no entry, which the one-element list below checks.
        device.clearDataChangeListener();
        box.notice(0x0B, 0x00, 0x02);
        idle();
        assertEquals(Arrays.asList("change 0B [0, 1]"), events);
    }

    /**
     * Sets the box's clock at a moment past second 31, where a second in five bits would run into
     * the minute, and checks the time the box gets, to the two seconds its field holds.
     */
    protected void assertSysTimeReachesTheBox(ILeboxDevice device) {
        // Saved because the default zone is global to the JVM and would leak into later tests; the
        // finally restores it.
        TimeZone zone = TimeZone.getDefault();
        // a zone whose offset puts the local clock at second 40 now
        int offset = (int) (40000 - System.currentTimeMillis() % 60000);
        TimeZone.setDefault(new SimpleTimeZone(offset, "box"));
        try {
            device.setSysTime(writeCallback);
            Calendar calendar = Calendar.getInstance();
            // Seconds are compared in two-second steps: 41 becomes 41 / 2 * 2 = 40.
            assertEquals(Arrays.asList(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                    calendar.get(Calendar.SECOND) / 2 * 2), Arrays.asList(box.hour, box.minute, box.second));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /**
     * Runs everything queued on the main looper, which Robolectric runs only when told.
     */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
