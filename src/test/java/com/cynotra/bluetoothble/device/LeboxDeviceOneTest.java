/*
 * Exercises LeboxDeviceOne, which a connected DeviceBean returns from getLeboxImp() with no swap,
 * against the box in its default mode. Each test issues commands, then runs the main looper with
 * idle() so the box's queued replies are delivered. It then compares the box's fields, or the text
 * the callbacks appended to events. Replies answer waiting requests in the order the requests were
 * made, so several tests depend on call order. Later tests cover notices the box sends unasked,
 * reads made with the link down, and how the bits of the box-info reply are decoded.
 */
package com.cynotra.bluetoothble.device;

import com.cynotra.bluetoothble.bean.AlarmBean;
import com.cynotra.bluetoothble.bean.BoxInfoBean;
import com.cynotra.bluetoothble.bean.NotifyBean;
import com.cynotra.bluetoothble.bean.RecordBean;
import com.cynotra.bluetoothble.callback.LeboxAlarmCallback;
import com.cynotra.bluetoothble.callback.LeboxBoxInfoCallback;
import com.cynotra.bluetoothble.callback.LeboxBoxVersionDateCallback;
import com.cynotra.bluetoothble.callback.LeboxNotifyCallback;
import com.cynotra.bluetoothble.callback.LeboxSetParamCallback;
import com.cynotra.bluetoothble.callback.LeboxUnBindCallback;
import com.cynotra.bluetoothble.exception.LeboxException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The second generation's commands, on LeboxDeviceOne, the device class a DeviceBean gives by
 * default.
 */
@RunWith(RobolectricTestRunner.class)
public class LeboxDeviceOneTest extends BoxHost {

    private ILeboxDevice device;
    /**
     * Replaced on each successful box-info read, so it is only meaningful after idle() has
     * delivered the reply.
     */
    private BoxInfoBean boxInfo;

    /**
     * Appends "set" once per answered set command, so the count of "set" entries shows how many
     * replies arrived.
     */
    private final LeboxSetParamCallback setParamCallback = new LeboxSetParamCallback() {
        @Override
        public void onSetSuccess() {
            events.add("set");
        }

        @Override
        public void onSetFailure(LeboxException exception) {
            events.add("set failed");
        }
    };

    private final LeboxBoxInfoCallback boxInfoCallback = new LeboxBoxInfoCallback() {
        @Override
        public void onReadSuccess(BoxInfoBean boxInfoBean) {
            boxInfo = boxInfoBean;
        }

        @Override
        public void onReadFailure(LeboxException exception) {
            events.add("box info failed");
        }
    };

    @Before
    public void connect() {
        // No device is set on the bean, so getLeboxImp() yields its default device class.
        device = connectBox().getLeboxImp();
        device.startNotify();
        idle();
    }

    @Test
    public void getBoxInfoDecodesTheBoxReply() {
        device.getBoxInfo(boxInfoCallback);
        idle();
        // The box marks itself lit on this request. With the lamp off and format 0 it replies
        // 0xA0, 0x10 (0xA in the high nibble, beep kind 0 below it). The test expects that to read
        // as device type 1, lamp supported but off, format 0.
        assertTrue(box.lit);
        assertEquals(1, boxInfo.getDeviceType());
        assertTrue(boxInfo.isSupportLampSwicthOn());
        assertFalse(boxInfo.isLampSwicthOn());
        assertEquals(0, boxInfo.getBoxTimeFormat());
    }

    @Test
    public void muteAndSetVolumeAnswerOnTheBoxReply() {
        device.muteBox(setParamCallback);
        device.setVolume(2, setParamCallback);
        // Nothing is reported yet: success waits for the box's reply, which the box posts to the
        // main looper.
        assertTrue(events.isEmpty());
        idle();
        // The box replies to both commands, so one "set" is expected for each.
        assertEquals(Arrays.asList("set", "set"), events);
        assertTrue(box.muted);
        assertEquals(2, box.volume);
    }

    @Test
    public void beepKindIsSetAndRead() {
        device.setBeepKind(1, writeCallback);
        device.getBeepKind(beepKindCallback);
        idle();
        // The write through writeCallback adds no event, so only the read's result is expected.
        assertEquals(Arrays.asList("beep kind 1"), events);
    }

    @Test
    public void volumeIsSetAndRead() {
        device.setVolume(1, setParamCallback);
        device.getVolume(volumeCallback("read"));
        idle();
        // This set goes through setParamCallback, so its reply adds "set" ahead of the read's
        // result.
        assertEquals(Arrays.asList("set", "read volume 1"), events);
    }

    @Test
    public void timeFormatIsSetAndRead() {
        device.setBoxTimeFormat(1, writeCallback);
        device.getBoxTimeFormat(timeFormatCallback);
        idle();
        assertEquals(Arrays.asList("time format 1"), events);
    }

    @Test
    public void alarmsAreSetDeletedAndListed() {
        device.setAlarm(1, 30, 8, writeCallback);
        device.setAlarm(3, 0, 20, writeCallback);
        // Deleted alarm 3 is expected to list like the never-set alarms: state 0, with week and
        // reason -1.
        device.deleteAlarm(3, writeCallback);
        device.getAlarmList(new LeboxAlarmCallback() {
            @Override
            public void onReadSuccess(int number, int day, int hour, int minute) {
                events.add("first generation alarm");
            }

            @Override
            public void onReadSuccess(AlarmBean alarmBean) {
                events.add("alarm " + alarmBean.getClockId() + " state " + alarmBean.getState()
                        + " " + alarmBean.getWeek() + " " + alarmBean.getReason());
            }

            @Override
            public void onReadFailure(LeboxException exception) {
                events.add("alarm list failed");
            }
        });
        idle();
        assertEquals(Arrays.asList("alarm 1 state 1 30 8", "alarm 2 state 0 -1 -1",
                "alarm 3 state 0 -1 -1", "alarm 4 state 0 -1 -1", "alarm 5 state 0 -1 -1",
                "alarm 6 state 0 -1 -1"), events);
    }

    @Test
    public void bindAndUnbindAnswerOnTheBoxReply() {
        device.bindBox(bindCallback);
        idle();
        assertTrue(box.bound);
        device.unBindBox(new LeboxUnBindCallback() {
            @Override
            public void onUnBindSuccess() {
                events.add("unbound");
            }

            @Override
            public void onUnBindFailure(LeboxException exception) {
                events.add("unbind failed");
            }
        });
        idle();
        assertFalse(box.bound);
        // bindCallback is expected to report true from the bind reply, whose first data byte the
        // box sets to 1.
        assertEquals(Arrays.asList("bound true", "unbound"), events);
    }

    @Test
    public void lampSwitchAndSysTimeReachTheBox() {
        device.setLampSwitch(1, writeCallback);
        // Checked with no idle(): the lamp frame is expected to reach the box during the call.
        assertTrue(box.lampOn);
        assertSysTimeReachesTheBox(device);
    }

    @Test
    public void batteryAndVersionAreRead() {
        box.batteryState = 3;
        // With the invalid flag set, the box adds 0x80 to the state, so its reply's first byte is
        // 0x83. The test expects state 3 and the flag true.
        box.batteryStateInvalid = true;
        device.getBatteryInfo(batteryCallback);
        device.getBoxVersionCode(versionCodeCallback);
        device.getBoxVersionDate(new LeboxBoxVersionDateCallback() {
            @Override
            public void onReadSuccess(String date, String time) {
                events.add("date " + date + " " + time);
            }

            @Override
            public void onReadFailure(LeboxException exception) {
                events.add("date failed");
            }
        });
        idle();
        // The box sends date and time bytes 0x19 and 0x30, which are expected back as the strings
        // "19" and "30".
        assertEquals(Arrays.asList("battery 3 2021 true", "version 1.2", "date 19 30"), events);
    }

    /**
     * The first generation's members are expected to work on this class too, writing frames the
     * box applies at once.
     */
    @Test
    public void theFirstGenerationsMembersWriteItsFrames() {
        device.lightUp(writeCallback);
        device.muteBox(writeCallback);
        device.bindBox(writeCallback);
        device.setVolume(5, writeCallback);
        device.setAlarm(2, (byte) 7, (byte) 45, writeCallback);
        assertTrue(box.lit && box.muted && box.bound);
        assertEquals(2, box.volume);
        // Alarm 2 lands in slot index 1 with its bytes unchanged.
        assertArrayEquals(new byte[]{7, 45}, box.slots[1]);
        device.unBindBox(writeCallback);
        assertFalse(box.bound);

        device.setDataChangeListener(changeListener);
        // Replies to the writes above are only delivered here, after the listener is set, and none
        // of them is expected to reach it.
        idle();
        assertTrue(events.isEmpty());
        assertNoticeReachesChangeListenerUntilCleared(device);
    }

    @Test
    public void noticesReachTheNotifyListenerDecoded() {
        // Indexed by events.size() at each call, so beans[i] holds the i-th notice's data bean.
        // Seven entries leave room for the notice sent after clearing, which must not arrive.
        final Object[] beans = new Object[7];
        device.setDataNotifyListener(new LeboxNotifyCallback() {
            @Override
            public void onDataChangeNotify(NotifyBean notifyBean) {
                beans[events.size()] = notifyBean.getDataBean();
                events.add(String.format("%02X", notifyBean.getCmd()));
            }
        });
        box.notice(0x1B, 0xA3, 0x05);
        box.notice(0x0B, 0x01, 0x00);
        box.notice(0x20, 0x80, 0x10);
        box.notice(0x2A, 0x41, 0x1E);
        box.notice(0x24, 0x00, 0x02);
        box.notice(0x30, 0x01, 0x02);
        idle();
        // Cleared before the last notice, so that notice must add nothing to events or beans.
        device.clearDataNotifyListener();
        box.notice(0x24, 0x00, 0x01);
        idle();
        assertEquals(Arrays.asList("1B", "0B", "20", "2A", "24", "30"), events);
        RecordBean record = (RecordBean) beans[0];
        // 0x1B with 0xA3, 0x05 is expected to decode into a RecordBean with state 5, id 3 and
        // reason 5.
        assertEquals(Arrays.asList(5, 3, 5), Arrays.asList(record.getState(), record.getId(), record.getReason()));
        assertEquals(1, beans[1]);
        assertFalse(((BoxInfoBean) beans[2]).isLampSwicthOn());
        AlarmBean alarm = (AlarmBean) beans[3];
        assertEquals(Arrays.asList(2, 2, 1, 30),
                Arrays.asList(alarm.getClockId(), alarm.getState(), alarm.getWeek(), alarm.getReason()));
        assertEquals(2, beans[4]);
        // A 0x30 notice's data is expected as its two raw bytes.
        assertArrayEquals(new byte[]{0x01, 0x02}, (byte[]) beans[5]);
    }

    @Test
    public void aReadWithNoConnectionFailsAndLeavesNoWaiter() {
        // With the link down, the read fails at once: both events are present before any idle()
        // runs.
        box.drop();
        device.getVolume(volumeCallback("first"));
        assertEquals(Arrays.asList("disconnected false", "first failed: This device not connect!"), events);
        connectBox();
        device.startNotify();
        // No idle() precedes this read, so its reply must not be taken by a waiter left over from
        // the failed read.
        device.getVolume(volumeCallback("second"));
        idle();
        assertEquals(Arrays.asList("second volume 0"), events);
    }

    @Test
    public void repliesAnswerTheOldestWaiterFirst() {
        device.getVolume(volumeCallback("first"));
        device.setVolume(2, setParamCallback);
        device.getVolume(volumeCallback("second"));
        idle();
        // The first read is answered before the set changes the volume, so it sees 0 and the
        // second read sees 2.
        assertEquals(Arrays.asList("first volume 0", "set", "second volume 2"), events);
    }

    @Test
    public void aReplyWithNoWaiterGoesNowhere() {
        device.setDataChangeListener(changeListener);
        // Unasked battery and volume frames arrive while nothing waits. Neither may reach the
        // change listener, and the later read must get its own reply (0), not the stray 2.
        box.notice(0xB0, 0x02, 0x15);
        box.notice(0x25, 0x00, 0x02);
        idle();
        device.getVolume(volumeCallback("read"));
        idle();
        assertEquals(Arrays.asList("read volume 0"), events);
    }

    @Test
    public void boxInfoDecodesLampTimeFormatAndDeviceType() {
        // d0, d1 -> lamp supported, lamp on, 12-hour support, time format, device type
        int[][] cases = {
                {0x40, 0x10, 1, 1, 1, 0, 1},
                {0x30, 0x00, 1, 1, 1, 1, 0},
                {0xA0, 0x00, 1, 0, 1, 0, 0},
                {0x80, 0x00, 1, 0, 0, 0, 0},
                {0x80, 0x10, 1, 0, 1, 0, 1},
                {0x00, 0x00, 0, 0, 0, 0, 0},
        };
        // The notice is posted before getBoxInfo's request, so it answers the waiting read first.
        // The box's own 0xB8 reply then finds no waiter, which leaves boxInfo holding the case's
        // bytes.
        for (int[] c : cases) {
            box.notice(0xB8, c[0], c[1]);
            device.getBoxInfo(boxInfoCallback);
            idle();
            int[] decoded = {c[0], c[1], boxInfo.isSupportLampSwicthOn() ? 1 : 0, boxInfo.isLampSwicthOn() ? 1 : 0,
                    boxInfo.isBoxSupport12Hour() ? 1 : 0, boxInfo.getBoxTimeFormat(), boxInfo.getDeviceType()};
            assertArrayEquals(c, decoded);
        }
    }
}
