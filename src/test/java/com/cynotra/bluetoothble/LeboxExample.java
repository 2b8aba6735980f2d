/*
 * Walks the library through one whole session under Robolectric, printing each result instead of
 * asserting it. The host turns Bluetooth on and starts a BoxStandIn. The code then scans,
 * connects, asks the device for volume, alarms and battery, and disconnects. Nothing on the main
 * looper runs until the test idles it, so the looper is idled after each step that needs answers;
 * requests in one batch are all sent before any answer is processed.
 */
package com.cynotra.bluetoothble;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.os.Looper;

import com.cynotra.bluetoothble.bean.AlarmBean;
import com.cynotra.bluetoothble.bean.DeviceBean;
import com.cynotra.bluetoothble.callback.LeboxAlarmCallback;
import com.cynotra.bluetoothble.callback.LeboxBatteryCallback;
import com.cynotra.bluetoothble.callback.LeboxGattCallback;
import com.cynotra.bluetoothble.callback.LeboxScanCallback;
import com.cynotra.bluetoothble.callback.LeboxSetParamCallback;
import com.cynotra.bluetoothble.callback.LeboxVolumeCallback;
import com.cynotra.bluetoothble.callback.LeboxWriteCallback;
import com.cynotra.bluetoothble.device.ILeboxDevice;
import com.cynotra.bluetoothble.exception.LeboxException;
import com.cynotra.bluetoothble.stub.BoxStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * How an app uses the library, against the box stand-in: find the box, connect, set and read the
 * volume, set two alarms and read the list, read the battery, disconnect. It prints what the
 * library hands back. Run it with the README's example command.
 */
@RunWith(RobolectricTestRunner.class)
public class LeboxExample {

    @Test
    public void run() {
        // The host's part: the application, Bluetooth on with its permissions, a box in range.
        Application app = RuntimeEnvironment.getApplication();
        // Scanning and connecting need these runtime permissions.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        // With the adapter off, getBluetoothLeScanner gives null and scan answers
        // onScanStarted(false).
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Created and advertised before the scan starts, so it can be found within the scan time.
        new BoxStandIn("00:11:22:33:44:55").advertise();

        LeboxManager manager = LeboxManager.getInstance();
        // init must come first: scan reads the adapter and handler it sets, and it resets the
        // singleton's controller and scan state.
        manager.init(app);
        final List<DeviceBean> boxes = new ArrayList<>();
        manager.scan(new LeboxScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                System.out.println("scan started: " + success);
            }

            @Override
            public void onScanning(DeviceBean result) {
                System.out.println("box found: " + result.getDevice().getAddress());
                boxes.add(result);
            }

            @Override
            public void onScanFinished(List<DeviceBean> scanResultList) {
                System.out.println("scan finished: " + scanResultList.size() + " box(es)");
            }
        });
        // Robolectric's main looper runs only when the host lets it; here for the scan time.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);

        // Throws IndexOutOfBoundsException if the scan found no box.
        DeviceBean deviceBean = boxes.get(0);
        // onStartConnect prints at once; success comes only after service discovery, delivered
        // during the idle below.
        manager.connect(deviceBean, new LeboxGattCallback() {
            @Override
            public void onStartConnect() {
                System.out.println("connecting");
            }

            @Override
            public void onConnectFail(LeboxException exception) {
                System.out.println("connect failed: " + exception.getMessage());
            }

            @Override
            public void onConnectSuccess(DeviceBean bleDevice, BluetoothGatt gatt, int status) {
                System.out.println("connected: " + bleDevice.getDevice().getAddress());
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, DeviceBean device, BluetoothGatt gatt, int status) {
                System.out.println("disconnected" + (isActiveDisConnected ? "" : " by the box"));
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        // A LeboxDeviceOne unless setLeboxImp replaced it.
        ILeboxDevice device = deviceBean.getLeboxImp();
        // Started before any request is sent.
        device.startNotify();
        device.setVolume(1, new LeboxSetParamCallback() {
            @Override
            public void onSetSuccess() {
                System.out.println("volume set");
            }

            @Override
            public void onSetFailure(LeboxException exception) {
                System.out.println("volume not set: " + exception.getMessage());
            }
        });
        device.getVolume(new LeboxVolumeCallback() {
            @Override
            public void onReadSuccess(int volume) {
                System.out.println("volume: " + volume);
            }

            @Override
            public void onReadFailure(LeboxException exception) {
                System.out.println("volume not read: " + exception.getMessage());
            }
        });
        // Shared by both alarms, so its lines cannot tell them apart.
        LeboxWriteCallback alarmWritten = new LeboxWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                System.out.println("alarm written");
            }

            @Override
            public void onWriteFailure(LeboxException exception) {
                System.out.println("alarm not written: " + exception.getMessage());
            }
        };
        device.setAlarm(1, 30, 8, alarmWritten);
        device.setAlarm(2, 0, 20, alarmWritten);
        // Only the AlarmBean overload prints; the four-int one is left empty.
        device.getAlarmList(new LeboxAlarmCallback() {
            @Override
            public void onReadSuccess(int number, int day, int hour, int minute) {
            }

            @Override
            public void onReadSuccess(AlarmBean alarmBean) {
                // State 0 prints as empty; any other state prints week and reason as raw numbers.
                System.out.println("alarm " + alarmBean.getClockId() + ": " + (alarmBean.getState() == 0 ? "empty"
                        : "set, data " + alarmBean.getWeek() + " " + alarmBean.getReason()));
            }

            @Override
            public void onReadFailure(LeboxException exception) {
                System.out.println("alarms not read: " + exception.getMessage());
            }
        });
        device.getBatteryInfo(new LeboxBatteryCallback() {
            @Override
            public void onReadSuccess(int batteryState, int precent, boolean stateInvalid) {
                // stateInvalid only adds a note; state and value print either way.
                System.out.println("battery: state " + batteryState + ", value " + precent
                        + (stateInvalid ? " (state not to be relied on)" : ""));
            }

            @Override
            public void onReadFailure(LeboxException exception) {
                System.out.println("battery not read: " + exception.getMessage());
            }
        });
        // Delivers the answers to all the requests above, which were queued without waiting
        // between them.
        shadowOf(Looper.getMainLooper()).idle();

        // Sends the box its closing command before the link goes down, so the callback prints
        // plain disconnected, not by the box.
        manager.disconnect(deviceBean);
        // Lets the disconnected event's print run before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
