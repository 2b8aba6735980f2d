/*
 * Covers the layer below the device classes: LeboxManager's scan, connect and disconnect,
 * notification on and off, split writes, RSSI and a characteristic read, all against the box
 * BoxHost sets up. Each test records callback results as strings in events. Where replies pass
 * through the main looper, the test runs the looper before asserting.
 */
package com.cynotra.bluetoothble.device;

import android.os.Looper;

import com.cynotra.bluetoothble.bean.DeviceBean;
import com.cynotra.bluetoothble.bluetooth.BleConnection;
import com.cynotra.bluetoothble.callback.LeboxReadCallback;
import com.cynotra.bluetoothble.callback.LeboxRssiCallback;
import com.cynotra.bluetoothble.callback.LeboxWriteCallback;
import com.cynotra.bluetoothble.exception.LeboxException;
import com.cynotra.bluetoothble.stub.BoxStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Scan, connect, disconnect, notify, write, RSSI and read: LeboxManager and bluetooth/.
 */
@RunWith(RobolectricTestRunner.class)
public class ReachingBoxTest extends BoxHost {

    @Test
    public void scanReportsTheBoxAndRefusesASecondScanWhileItRuns() {
        manager.scan(scanCallback);
        // Called while the first scan still runs, so it is expected to report "scan started
        // false". idleFor then lets ten seconds of looper time pass, so the first scan ends and
        // reports the one box found.
        manager.scan(scanCallback);
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("scan started true", "le scan 00:11:22:33:44:55",
                "scanning 00:11:22:33:44:55", "scan started false", "scan finished 1"), events);
    }

    @Test
    public void connectMakesTheBoxTheConnectedDevice() {
        manager.connect(scanBox(), gattCallback);
        idle();
        assertEquals(Arrays.asList("start connect", "connected"), events);
        // The manager is expected to hold the very device object the scan found, not an equal
        // copy.
        assertSame(found.get(0), manager.getConnectedDevice());
    }

    @Test
    public void aLinkThatFailsGivesConnectFail() {
        // With this flag set, the box answers the connect with a GATT failure and a disconnected
        // state instead of bringing the link up.
        box.linkFails = true;
        manager.connect(scanBox(), gattCallback);
        idle();
        assertEquals(Arrays.asList("start connect", "connect failed"), events);
        assertNull(manager.getConnectedDevice());
    }

    @Test
    public void disconnectSendsTheClosingCommandAndIsActive() {
        manager.disconnect(connectBox());
        idle();
        // disconnect is expected to write the box's closing command before the link goes down, and
        // to report the disconnect as active (true).
        assertTrue(box.closing);
        assertEquals(Arrays.asList("disconnected true"), events);
        assertNull(manager.getConnectedDevice());
    }

    @Test
    public void aLinkTheBoxDropsIsNotActive() {
        connectBox();
        // A drop that the box starts is expected to be reported as not active (false), and to
        // clear the connected device.
        box.drop();
        assertEquals(Arrays.asList("disconnected false"), events);
        assertNull(manager.getConnectedDevice());
    }

    @Test
    public void notificationsReachTheDeviceClassUntilNotifyStops() {
        ILeboxDevice device = connectBox().getLeboxImp();
        device.setDataChangeListener(changeListener);
        device.startNotify();
        // Expected at the change listener as its command and bytes. The second notice, sent after
        // stopNotify, must not arrive.
        box.notice(0x0B, 0x00, 0x01);
        idle();
        device.stopNotify();
        box.notice(0x0B, 0x00, 0x02);
        idle();
        assertEquals(Arrays.asList("change 0B [0, 1]"), events);
    }

    @Test
    public void writeSendsLongDataInPiecesAndFailsWithoutDataOrConnection() {
        DeviceBean deviceBean = connectBox();
        LeboxDeviceOne device = (LeboxDeviceOne) deviceBean.getLeboxImp();
        // 45 bytes in 20-byte pieces give 20, 20 and 5, so three writes, the last carrying bytes
        // 40 to 44. The marker at index 44 checks that the tail is written last.
        byte[] data = new byte[45];
        data[44] = 0x44;
        device.write(data, new LeboxWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                events.add(current + "/" + total + " " + justWrite.length);
            }

            @Override
            public void onWriteFailure(LeboxException exception) {
                events.add("write failed");
            }
        });
        // Progress is reported per piece while write runs, before any idle().
        assertEquals(Arrays.asList("1/3 20", "2/3 20", "3/3 5"), events);
        assertEquals(3, box.written.size());
        assertArrayEquals(Arrays.copyOfRange(data, 40, 45), box.written.get(2));

        events.clear();
        // A null buffer fails at once; after disconnect, a write fails with the not-connected
        // message.
        device.write(null, writeCallback);
        manager.disconnect(deviceBean);
        device.write(new byte[]{0x25, 0x00, 0x00}, writeCallback);
        assertEquals(Arrays.asList("write failed: data is Null!", "disconnected true",
                "write failed: This device not connect!"), events);
    }

    @Test
    public void rssiAndACharacteristicReadAreHandedBack() {
        DeviceBean deviceBean = connectBox();
        deviceBean.getLeboxImp().startNotify();
        // The box's last send leaves this notice's bytes in the notify characteristic, so the read
        // below is expected to return 0x0B, 0x00, 0x10, printed as 11, 0, 16.
        box.notice(0x0B, 0x00, 0x10);
        idle();
        BleConnection connection = manager.getMultipleBluetoothController().getConnection(deviceBean);
        // -60 is the box's default RSSI, which it gives the GATT when it accepts the link.
        connection.readRemoteRssi(new LeboxRssiCallback() {
            @Override
            public void onRssiFailure(LeboxException exception) {
                events.add("rssi failed");
            }

            @Override
            public void onRssiSuccess(int rssi) {
                events.add("rssi " + rssi);
            }
        });
        String notifyUuid = BoxStandIn.NOTIFY.toString();
        connection.newConnector().withUuid(BoxStandIn.SERVICE.toString(), notifyUuid)
                .readCharacteristic(new LeboxReadCallback() {
                    @Override
                    public void onReadSuccess(byte[] data) {
                        events.add("read " + Arrays.toString(data));
                    }

                    @Override
                    public void onReadFailure(LeboxException exception) {
                        events.add("read failed");
                    }
                }, notifyUuid);
        // Both results are expected without any idle(), so the RSSI request and the read answer
        // while the calls run.
        assertEquals(Arrays.asList("rssi -60", "read [11, 0, 16]"), events);
    }
}
