/*
 * Builds each box command as a command byte plus two parameter bytes packed by HexUtil.packCMD,
 * sends it through writeData, and decodes the box's replies in onNotifySuccess. Each read request
 * queues its callback in a per-kind list before writing, and the matching reply is handed to the
 * head of that list, so the oldest request of a kind gets the first reply. If the write fails, the
 * callback is removed again and told onReadFailure. Notifications that no queued read claims go to
 * the optional data-change listener and then to the embedded LeboxDeviceOne, to which every method
 * from getBoxInfo onward delegates.
 */
package com.cynotra.bluetoothble.device;

import com.cynotra.bluetoothble.callback.LeboxAlarmCallback;
import com.cynotra.bluetoothble.callback.LeboxBatteryCallback;
import com.cynotra.bluetoothble.callback.LeboxBeepKindCallback;
import com.cynotra.bluetoothble.callback.LeboxBindCallback;
import com.cynotra.bluetoothble.callback.LeboxBoxInfoCallback;
import com.cynotra.bluetoothble.callback.LeboxBoxVersionCodeCallback;
import com.cynotra.bluetoothble.callback.LeboxBoxVersionDateCallback;
import com.cynotra.bluetoothble.callback.LeboxListenerCallback;
import com.cynotra.bluetoothble.callback.LeboxNotifyCallback;
import com.cynotra.bluetoothble.callback.LeboxSetParamCallback;
import com.cynotra.bluetoothble.callback.LeboxTimeFormatCallback;
import com.cynotra.bluetoothble.callback.LeboxUnBindCallback;
import com.cynotra.bluetoothble.callback.LeboxVolumeCallback;
import com.cynotra.bluetoothble.callback.LeboxWriteCallback;
import com.cynotra.bluetoothble.exception.LeboxException;
import com.cynotra.bluetoothble.utils.HexUtil;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * default lebox implement.
 * <p>
 * 默认Lebox设备实现。
 */

public class DefaultLeboxDevice extends AbstractLeboxDevice {

    /**
     * Pending getVolume callbacks in request order. One is added per request, popped by a 0x25
     * reply, or removed when its write fails.
     */
    private final ArrayList<LeboxVolumeCallback> volumeCallbacks =
            new ArrayList<>();
    private final ArrayList<LeboxBeepKindCallback> beepKindCallbacks =
            new ArrayList<>();
    private final ArrayList<LeboxTimeFormatCallback> timeFormatCallbacks =
            new ArrayList<>();
    /**
     * Pending getAlarmList callbacks. Unlike the other queues, one entry answers six replies and
     * is popped only by the 0x6A reply.
     */
    private final ArrayList<LeboxAlarmCallback> alarmCallbacks =
            new ArrayList<>();

    /**
     * Answers the second generation's members, and gets each notification that no branch here
     * matches so that their replies reach it.
     */
    private final LeboxDeviceOne leboxDeviceOne = new LeboxDeviceOne();

    /**
     * Every caller here passes exactly two parameter bytes.
     */
    private byte[] packCommand(byte cmd, byte[] data) {
        return HexUtil.packCMD(cmd, data);
    }

    /**
     * Holds a single listener: setting replaces any earlier one, and clearing sets it to null.
     */
    private LeboxListenerCallback dataChangeListener;

    @Override
    public void setDataChangeListener(LeboxListenerCallback callback) {
        this.dataChangeListener = callback;
    }

    @Override
    public void clearDataChangeListener() {
        this.dataChangeListener = null;
    }

    @Override
    public void setDataNotifyListener(LeboxNotifyCallback callback) {
        leboxDeviceOne.setDataNotifyListener(callback);
    }

    @Override
    public void clearDataNotifyListener() {
        leboxDeviceOne.clearDataNotifyListener();
    }

    /**
     * Intentionally empty, so a notify failure leaves every queued read callback waiting.
     */
    @Override
    public void onNotifyFailure(LeboxException exception) {

    }

    @Override
    public void onNotifySuccess(byte[] data) {
        // The command byte is the first byte of HexUtil's command area, and realData is its data
        // area. For the single-value reads the value is realData[1] and realData[0] is ignored.
        byte[] cmdArea = HexUtil.getCmdArea(data);
        byte cmd = cmdArea[0];
        byte[] realData = HexUtil.getDataArea(data);

        if (cmd == (byte) 0x25) {
            // get volume callback
            synchronized (volumeCallbacks) {
                // With the volume queue empty the reply is dropped here and is not forwarded to
                // the listener or to LeboxDeviceOne.
                if (volumeCallbacks.size() > 0) {
                    LeboxVolumeCallback callback = volumeCallbacks.get(0);
                    callback.onReadSuccess(realData[1]);
                    volumeCallbacks.remove(0);
                }
            }
        } else if (cmd == (byte) 0x22) {
            // get beep kind callback
            if (beepKindCallbacks.size() > 0) {
                synchronized (beepKindCallbacks) {
                    LeboxBeepKindCallback currentCallback =
                            beepKindCallbacks.get(0);
                    currentCallback.onReadSuccess(realData[1]);
                    beepKindCallbacks.remove(0);
                }
            }
        } else if (cmd == (byte) 0x1F) {
            // get time format callback
            if (timeFormatCallbacks.size() > 0) {
                synchronized (timeFormatCallbacks) {
                    LeboxTimeFormatCallback currentCallback =
                            timeFormatCallbacks.get(0);
                    currentCallback.onReadSuccess(realData[1]);
                    timeFormatCallbacks.remove(0);
                }
            }
        } else if (cmd == (byte) 0x1A && alarmCallbacks.size() > 0) {
            // get alarm callback
            int hour = (realData[0] & 0x1f);
            // For realData[0] = 0x47, hour = 0x47 & 0x1f = 7 and day = 0x40 >> 5 = 2, and the
            // minute is realData[1] unchanged.
            int day = (realData[0] & 0xf0) >> 5;
            byte minute = realData[1];
            // Alarms 1 to 5 report without popping the callback, so the same callback receives all
            // six slots.
            alarmCallbacks.get(0).onReadSuccess(1, day, hour, minute);
        } else if (cmd == (byte) 0x2A && alarmCallbacks.size() > 0) {
            int hour = (realData[0] & 0x1f);
            int day = (realData[0] & 0xf0) >> 5;
            byte minute = realData[1];
            alarmCallbacks.get(0).onReadSuccess(2, day, hour, minute);
        } else if (cmd == (byte) 0x3A && alarmCallbacks.size() > 0) {
            int hour = (realData[0] & 0x1f);
            int day = (realData[0] & 0xf0) >> 5;
            byte minute = realData[1];
            alarmCallbacks.get(0).onReadSuccess(3, day, hour, minute);
        } else if (cmd == (byte) 0x4A && alarmCallbacks.size() > 0) {
            int hour = (realData[0] & 0x1f);
            int day = (realData[0] & 0xf0) >> 5;
            byte minute = realData[1];
            alarmCallbacks.get(0).onReadSuccess(4, day, hour, minute);
        } else if (cmd == (byte) 0x5A && alarmCallbacks.size() > 0) {
            int hour = (realData[0] & 0x1f);
            int day = (realData[0] & 0xf0) >> 5;
            byte minute = realData[1];
            alarmCallbacks.get(0).onReadSuccess(5, day, hour, minute);
        } else if (cmd == (byte) 0x6A && alarmCallbacks.size() > 0) {
            // last alarm: the pending request is done
            int hour = (realData[0] & 0x1f);
            int day = (realData[0] & 0xf0) >> 5;
            byte minute = realData[1];
            synchronized (alarmCallbacks) {
                alarmCallbacks.get(0).onReadSuccess(6, day, hour, minute);
                alarmCallbacks.remove(0);
            }
        } else {
            // Reading the field once means a concurrent clearDataChangeListener cannot null it
            // between the check and the call.
            LeboxListenerCallback listener = dataChangeListener;
            if (listener != null) {
                synchronized (listener) {
                    listener.onDataChangeNotify(cmd, realData);
                }
            }
            // The raw, undecoded notification is passed on after the listener has run, so
            // LeboxDeviceOne can match its own replies.
            leboxDeviceOne.onNotifySuccess(data);
        }

    }

    @Override
    public void lightUp(LeboxWriteCallback callback) {
        // lightUp uses 0xB8 and muteBox uses 0xB9, both with fixed zero parameters.
        byte[] data = packCommand((byte) 0xB8, new byte[]{0x00, 0x00});
        writeData(data, callback);
    }

    @Override
    public void muteBox(LeboxWriteCallback callback) {
        byte[] data = packCommand((byte) 0xB9, new byte[]{0x00, 0x00});
        writeData(data, callback);
    }

    @Override
    public void setBeepKind(int kind, LeboxWriteCallback callback) {
        // A kind of 0 sends 00 00, and any other value, negative included, sends 00 01.
        byte[] params = kind == 0 ? new byte[]{0x00, 0x00} :
                new byte[]{0x00, 0x01};
        byte[] cmdData = packCommand((byte) 0x23, params);
        writeData(cmdData, callback);
    }

    @Override
    public void getBeepKind(final LeboxBeepKindCallback callback) {
        // add to list
        if (callback != null) {
            beepKindCallbacks.add(callback);
        }
        // The read command is 0x22, the command its reply is matched on.
        byte[] cmd = packCommand((byte) 0x22, new byte[]{0x00, 0x00});
        // Write success is ignored because the result arrives later as a 0x22 notification. A
        // failed write removes this exact callback from the queue and reports it. A null callback
        // is never queued, so its reply goes to whichever callback heads the queue, if any.
        writeData(cmd, new LeboxWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {

            }

            @Override
            public void onWriteFailure(LeboxException exception) {
                if (callback != null) {
                    beepKindCallbacks.remove(callback);
                    callback.onReadFailure(exception);
                }
            }
        });
    }

    @Override
    public void setAlarm(int alarm, byte hour, byte minute,
                         LeboxWriteCallback callback) {
        // The alarm index is added to 0xA0, so alarm 2 sends command 0xA2, and hour and minute go
        // out as given.
        byte[] cmdData = packCommand((byte) (0xA0 + alarm), new byte[]{hour
                , minute});
        writeData(cmdData, callback);
    }

    @Override
    public void bindBox(LeboxWriteCallback callback) {
        // Bind sends 0xBC and unbind sends 0xBD, both with zero parameters.
        byte[] arr = {0x00, 0x00};
        byte[] cmd = packCommand((byte) 0xBC, arr);
        writeData(cmd, callback);
    }

    @Override
    public void unBindBox(LeboxWriteCallback callback) {
        byte[] arr = {0x00, 0x00};
        byte[] cmd = packCommand((byte) 0xBD, arr);
        writeData(cmd, callback);
    }

    @Override
    public void setVolume(int volume, LeboxWriteCallback callback) {
        byte[] arr;
        // Volume 0 sends 00 00, volume 1 sends 00 01, and every other value, including negatives
        // or 5, sends 00 02.
        if (volume == 0) {
            arr = new byte[]{0x00, 0x00};
        } else if (volume == 1) {
            arr = new byte[]{0x00, 0x01};
        } else {
            arr = new byte[]{0x00, 0x02};
        }
        byte[] cmd = packCommand((byte) 0x26, arr);
        writeData(cmd, callback);
    }

    @Override
    public void getVolume(final LeboxVolumeCallback callback) {
        // add to list
        if (callback != null) {
            volumeCallbacks.add(callback);
        }

        byte[] data = packCommand((byte) 0x25, new byte[]{0x00, 0x00});
        writeData(data, new LeboxWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {

            }

            @Override
            public void onWriteFailure(LeboxException exception) {
                if (callback != null) {
                    volumeCallbacks.remove(callback);
                    callback.onReadFailure(exception);
                }
            }
        });

    }

    @Override
    public void setBoxTimeFormat(int format, LeboxWriteCallback callback) {
        // Only the low 8 bits of format are sent, so 1 gives 00 01 and 257 also gives 00 01.
        byte[] data = packCommand((byte) 0x1D, new byte[]{0x00, (byte) format});
        writeData(data, callback);
    }

    @Override
    public void getBoxTimeFormat(final LeboxTimeFormatCallback callback) {
        // add to list
        if (callback != null) {
            timeFormatCallbacks.add(callback);
        }

        byte[] data = packCommand((byte) 0x1F, new byte[]{0x00, 0x00});
        writeData(data, new LeboxWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {

            }

            @Override
            public void onWriteFailure(LeboxException exception) {
                if (callback != null) {
                    timeFormatCallbacks.remove(callback);
                    callback.onReadFailure(exception);
                }
            }
        });
    }

    @Override
    public void setLampSwitch(int state, LeboxWriteCallback callback) {
        byte[] switchByte;
        // Unlike volume and beep kind, the on flag goes in the first parameter byte: a nonzero
        // state sends 01 00.
        if (state == 0) {
            switchByte = new byte[]{0x00, 0x00};
        } else {
            switchByte = new byte[]{0x01, 0x00};
        }
        byte[] data = packCommand((byte) 0xBB, switchByte);
        writeData(data, callback);

    }

    @Override
    public void setSysTime(LeboxWriteCallback callback) {
        byte time[] = {0x00, 0x00};
        // Local time from the default Calendar is used. HOUR_OF_DAY fits 5 bits (0 to 23) and
        // minute fits 6 bits. Seconds lose their low bit, so 30 and 31 both send 15.
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int sec = cal.get(Calendar.SECOND);

        // The 16-bit packing is hour in bits 15 to 11, minute in bits 10 to 5 and second / 2 in
        // bits 4 to 0; for 13:45:30 this gives 0x6D and 0xAF.
        time[0] = (byte) (hour << 3 & 0xF8);
        time[0] |= (byte) (minute >> 3 & 0x07);
        time[1] = (byte) (sec / 2);
        time[1] |= (byte) (minute << 5 & 0xE0);
        byte[] data = packCommand((byte) 0xF1, time);
        writeData(data, callback);
    }

    @Override
    public void getAlarmList(final LeboxAlarmCallback callback) {
        // add to list
        if (callback != null) {
            alarmCallbacks.add(callback);
        }

        // The 0xB3 request is answered by the six notifications 0x1A through 0x6A, one per alarm
        // slot.
        byte[] data = packCommand((byte) 0xB3, new byte[]{0x00, 0x00});
        writeData(data, new LeboxWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {

            }

            @Override
            public void onWriteFailure(LeboxException exception) {
                if (callback != null) {
                    alarmCallbacks.remove(callback);
                    callback.onReadFailure(exception);
                }
            }
        });
    }

    @Override
    public void beforeCloseConnect() {
        // 0xBA with 01 00 is sent fire-and-forget: neither success nor failure reaches the caller.
        byte[] resetParams = new byte[]{0x01, 0x00};
        byte[] data = packCommand((byte) 0xBA, resetParams);
        writeData(data, new LeboxWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {

            }

            @Override
            public void onWriteFailure(LeboxException exception) {

            }
        });
    }

    @Override
    public void getBoxInfo(LeboxBoxInfoCallback callback) {
        // From here on each overload is passed through unchanged to LeboxDeviceOne, which receives
        // its replies via the forwarding in onNotifySuccess.
        leboxDeviceOne.getBoxInfo(callback);
    }

    @Override
    public void muteBox(LeboxSetParamCallback callback) {
        leboxDeviceOne.muteBox(callback);
    }

    @Override
    public void setAlarm(int index, int minutes, int hour, LeboxWriteCallback callback) {
        leboxDeviceOne.setAlarm(index, minutes, hour, callback);
    }

    @Override
    public void deleteAlarm(int index, LeboxWriteCallback callback) {
        leboxDeviceOne.deleteAlarm(index, callback);
    }

    @Override
    public void bindBox(LeboxBindCallback callback) {
        leboxDeviceOne.bindBox(callback);
    }

    @Override
    public void unBindBox(LeboxUnBindCallback callback) {
        leboxDeviceOne.unBindBox(callback);
    }

    @Override
    public void setVolume(int volume, LeboxSetParamCallback callback) {
        leboxDeviceOne.setVolume(volume, callback);
    }

    @Override
    public void getBatteryInfo(LeboxBatteryCallback callback) {
        leboxDeviceOne.getBatteryInfo(callback);
    }

    @Override
    public void getBoxVersionCode(LeboxBoxVersionCodeCallback callback) {
        leboxDeviceOne.getBoxVersionCode(callback);
    }

    @Override
    public void getBoxVersionDate(LeboxBoxVersionDateCallback callback) {
        leboxDeviceOne.getBoxVersionDate(callback);
    }

    // UUID define
    @Override
    protected String getServiceUuid() {
        // The service, write (FFF5) and notify (FFF4) UUIDs differ only in their second group, and
        // AbstractLeboxDevice pairs the service with one characteristic per operation.
        return "2F2DFFF0-2E85-649D-3545-3586428F5DA3";
    }

    @Override
    protected String getWriteUuid() {
        return "2F2DFFF5-2E85-649D-3545-3586428F5DA3";
    }

    @Override
    protected String getNotifyUuid() {
        return "2F2DFFF4-2E85-649D-3545-3586428F5DA3";
    }

}
