/*
 * Drives DefaultLeboxDevice against the box in first-generation mode. Each test sends settings or
 * reads through the device, then checks the fields the box's received frames set, or the strings
 * the callbacks appended to the shared events list. The @Before step does four things in order: it
 * connects, sets DefaultLeboxDevice on the bean, starts notification and runs the main looper.
 * Replies to reads arrive only after a further idle().
 */
package com.cynotra.bluetoothble.device;

import com.cynotra.bluetoothble.bean.AlarmBean;
import com.cynotra.bluetoothble.bean.DeviceBean;
import com.cynotra.bluetoothble.callback.LeboxAlarmCallback;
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
 * The first generation's commands, on a first-generation box with DefaultLeboxDevice set on its
 * DeviceBean.
 */
@RunWith(RobolectricTestRunner.class)
public class DefaultLeboxDeviceTest extends BoxHost {

    private ILeboxDevice device;

    @Before
    public void connect() {
        // Set before connecting, so the box answers an alarm-list request with (n << 4) + 0x0A
        // frame codes rather than 0xA0 + n.
        box.firstGeneration = true;
        DeviceBean deviceBean = connectBox();
        deviceBean.setLeboxImp(new DefaultLeboxDevice());
        // The device is read back from the bean, so it is the instance the bean now holds.
        device = deviceBean.getLeboxImp();
        device.startNotify();
        // Runs the queued work so notification is on before any test writes; the box drops every
        // frame it would send while notification is off.
        idle();
    }

    @Test
    public void settingsReachTheBox() {
        device.lightUp(writeCallback);
        device.muteBox(writeCallback);
        device.bindBox(writeCallback);
        device.setVolume(1, writeCallback);
        device.setBeepKind(1, writeCallback);
        device.setBoxTimeFormat(1, writeCallback);
        device.setLampSwitch(1, writeCallback);
        device.setAlarm(2, (byte) 8, (byte) 30, writeCallback);
        // Checked with no idle() in between, so the frames are expected to reach the box while the
        // calls run.
        assertTrue(box.lit && box.muted && box.bound && box.lampOn);
        assertEquals(Arrays.asList(1, 1, 1), Arrays.asList(box.volume, box.beepKind, box.timeFormat));
        // Alarm 2 is slot index 1, and its two bytes are stored exactly as written.
        assertArrayEquals(new byte[]{8, 30}, box.slots[1]);
        device.unBindBox(writeCallback);
        assertFalse(box.bound);
        // None of these writes is expected to add an event.
        assertTrue(events.isEmpty());
        assertSysTimeReachesTheBox(device);
    }

    @Test
    public void readsAnswerOnTheirReplies() {
        device.setVolume(2, writeCallback);
        device.setBeepKind(1, writeCallback);
        device.setBoxTimeFormat(1, writeCallback);
        device.getVolume(volumeCallback("read"));
        device.getBeepKind(beepKindCallback);
        device.getBoxTimeFormat(timeFormatCallback);
        idle();
        // Replies come back in request order, so the read results are expected in the order the
        // reads were issued.
        assertEquals(Arrays.asList("read volume 2", "beep kind 1", "time format 1"), events);
    }

    @Test
    public void alarmListGivesSixAlarmsFromTheirReplies() {
        // 0x48: day 2 in the top bits, hour 8 in the low five
        device.setAlarm(1, (byte) 0x48, (byte) 30, writeCallback);
        device.getAlarmList(alarmCallback("list"));
        idle();
        // 0xFF's top three bits give 7 and its low five give 31, and as a signed byte it is -1. So
        // the five untouched slots, still 0xFF, 0xFF, are expected as day 7, hour 31, minute -1.
        assertEquals(Arrays.asList("list 1: day 2 8:30", "list 2: day 7 31:-1", "list 3: day 7 31:-1",
                "list 4: day 7 31:-1", "list 5: day 7 31:-1", "list 6: day 7 31:-1"), events);
    }

    @Test
    public void readsWhoseWriteFailsLeaveNoWaiter() {
        // With the link down, both reads' writes fail; the test checks that neither leaves a
        // waiter that would take the later replies.
        box.drop();
        device.getVolume(volumeCallback("first"));
        device.getAlarmList(alarmCallback("first"));
        connectBox();
        // Notification must be turned on again after reconnecting, or the box sends nothing.
        device.startNotify();
        idle();
        device.getVolume(volumeCallback("second"));
        device.getAlarmList(alarmCallback("second"));
        idle();
        // Only the second pair reports: volume 0 because nothing set it, and all six slots at
        // their initial 0xFF bytes.
        assertEquals(Arrays.asList("second volume 0", "second 1: day 7 31:-1", "second 2: day 7 31:-1",
                "second 3: day 7 31:-1", "second 4: day 7 31:-1", "second 5: day 7 31:-1",
                "second 6: day 7 31:-1"), events);
    }

    /**
     * Prefixes every alarm event with name, so reads made at different times can be told apart in
     * events.
     */
    private LeboxAlarmCallback alarmCallback(final String name) {
        return new LeboxAlarmCallback() {
            @Override
            public void onReadSuccess(int number, int day, int hour, int minute) {
                events.add(name + " " + number + ": day " + day + " " + hour + ":" + minute);
            }

            @Override
            public void onReadSuccess(AlarmBean alarmBean) {
                events.add(name + " second generation alarm");
            }

            @Override
            public void onReadFailure(LeboxException exception) {
                events.add(name + " alarm list failed");
            }
        };
    }

    @Test
    public void anUnmatchedNotificationReachesTheDataChangeListener() {
        device.setDataChangeListener(changeListener);
        assertNoticeReachesChangeListenerUntilCleared(device);
    }

    @Test
    public void theSecondGenerationsMembersAreAnsweredThroughLeboxDeviceOne() {
        device.getBatteryInfo(batteryCallback);
        device.getBoxVersionCode(versionCodeCallback);
        device.bindBox(bindCallback);
        idle();
        // Battery state 2 and version 1.2 are the box's initial values.
        assertEquals(Arrays.asList("battery 2 2021 false", "version 1.2", "bound true"), events);
    }
}
