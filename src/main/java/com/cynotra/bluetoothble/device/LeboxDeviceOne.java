/*
 * Implements the box's command protocol: each operation packs a command byte and a two-byte
 * payload with HexUtil.packCMD and sends it through the inherited write. Read-style operations
 * append their callback to a per-reply FIFO list before writing and remove it again if the write
 * fails. onNotifySuccess reads each incoming frame's command byte, answers the oldest callback in
 * the matching list, then removes it. Frames whose command byte has no list go to the two data
 * listeners. The write-callback overloads queue nothing, so any reply they trigger is routed by
 * its command byte like every other frame.
 */
package com.cynotra.bluetoothble.device;

import com.cynotra.bluetoothble.bean.AlarmBean;
import com.cynotra.bluetoothble.bean.BoxInfoBean;
import com.cynotra.bluetoothble.bean.NotifyBean;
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
import com.cynotra.bluetoothble.utils.BleLog;
import com.cynotra.bluetoothble.utils.HexUtil;

import java.util.ArrayList;
import java.util.Calendar;

public class LeboxDeviceOne extends BaseLeboxDevice {

    /**
     * Each list below holds callbacks waiting for one reply type, in call order. A getter appends
     * before writing, onNotifySuccess answers and removes index 0, and a write failure removes
     * that exact callback. Replies are matched only by order, so two readers of the same command
     * in flight get answers in the order the box sends them.
     */
    private final ArrayList<LeboxVolumeCallback> volumeCallbacks = new ArrayList<>();

    private final ArrayList<LeboxBeepKindCallback> beepKindCallbacks = new ArrayList<>();

    private final ArrayList<LeboxTimeFormatCallback> timeFormatCallbacks = new ArrayList<>();

    private final ArrayList<LeboxAlarmCallback> alarmCallbacks = new ArrayList<>();

    private final ArrayList<LeboxBatteryCallback> batteryCallbacks = new ArrayList<>();

    private final ArrayList<LeboxBoxVersionCodeCallback> versionCodeCallbacks = new ArrayList<>();

    private final ArrayList<LeboxBoxVersionDateCallback> versionDateCallbacks = new ArrayList<>();

    private final ArrayList<LeboxBoxInfoCallback> boxInfoCallbacks = new ArrayList<>();

    private final ArrayList<LeboxBindCallback> bindCallbacks = new ArrayList<>();

    private final ArrayList<LeboxUnBindCallback> unBindCallbacks = new ArrayList<>();

    /**
     * setVolume and muteBox with a LeboxSetParamCallback keep separate lists because their
     * acknowledgements arrive as 0x26 and 0xB9 frames respectively.
     */
    private final ArrayList<LeboxSetParamCallback> setVolumeCallbacks = new ArrayList<>();

    private final ArrayList<LeboxSetParamCallback> muteCallbacks = new ArrayList<>();

    /**
     * Receives every frame that has no pending-callback route, wrapped in a NotifyBean that also
     * carries this device. It is called before dataChangeListener when both are set.
     */
    private LeboxNotifyCallback dataNotifyListener;

    private LeboxListenerCallback dataChangeListener;

    /**
     * Framing is left entirely to HexUtil.packCMD; every caller in this class passes a two-byte
     * payload.
     */
    private byte[] buildCommand(byte cmd, byte[] data) {
        return HexUtil.packCMD(cmd, data);
    }

    @Override
    public void setDataChangeListener(LeboxListenerCallback callback) {
        dataChangeListener = callback;
    }

    @Override
    public void clearDataChangeListener() {
        dataChangeListener = null;
    }

    @Override
    public void setDataNotifyListener(LeboxNotifyCallback callback) {
        dataNotifyListener = callback;
    }

    @Override
    public void clearDataNotifyListener() {
        dataNotifyListener = null;
    }

    /**
     * Notification failures are not acted on by this device type.
     */
    @Override
    public void onNotifyFailure(LeboxException exception) {
    }

    @Override
    public void onNotifySuccess(byte[] data) {
        try {
            // Only the first byte of the command area decides the route; dataArea is what the
            // per-command branches index.
            byte[] cmdArea = HexUtil.getCmdArea(data);
            byte cmd = cmdArea[0];
            byte[] dataArea = HexUtil.getDataArea(data);
            // Volume, beep-kind and time-format replies carry their value in dataArea[1]. If no
            // reader is queued, such a frame is ignored rather than passed to the listeners.
            if (cmd == (byte) 0x25) {
                synchronized (volumeCallbacks) {
                    if (volumeCallbacks.size() > 0) {
                        // 音量
                        LeboxVolumeCallback callback = volumeCallbacks.get(0);
                        callback.onReadSuccess(dataArea[1]);
                        volumeCallbacks.remove(0);
                    }
                }
            } else if (cmd == (byte) 0x22) {
                if (beepKindCallbacks.size() > 0) {
                    synchronized (beepKindCallbacks) {
                        // 蜂鸣器或语音指令
                        LeboxBeepKindCallback callback = beepKindCallbacks.get(0);
                        callback.onReadSuccess(dataArea[1]);
                        beepKindCallbacks.remove(0);
                    }
                }
            } else if (cmd == (byte) 0x1F) {
                if (timeFormatCallbacks.size() > 0) {
                    synchronized (timeFormatCallbacks) {
                        // 时间格式
                        LeboxTimeFormatCallback callback = timeFormatCallbacks.get(0);
                        callback.onReadSuccess(dataArea[1]);
                        timeFormatCallbacks.remove(0);
                    }
                }
            } else if (cmd == (byte) 0xA1) {
                // Alarm frames 0xA1 to 0xA6 each become an AlarmBean numbered 1 to 6. delTag is 0
                // when both data bytes are 0xFF, the pattern deleteAlarm writes, and 1 otherwise.
                // Example: dataArea {0x07, 0x1E} gives AlarmBean(1, 1, 0x07, 0x1E).
                int delTag = 0;
                if (dataArea[0] == (byte) 0xFF && dataArea[1] == (byte) 0xFF) {
                    delTag = 0;
                } else {
                    delTag = 1;
                }
                alarmCallbacks.get(0).onReadSuccess(new AlarmBean(1,
                        delTag, dataArea[0], dataArea[1]));
            } else if (cmd == (byte) 0xA2) {
                int delTag = 0;
                if (dataArea[0] == (byte) 0xFF && dataArea[1] == (byte) 0xFF) {
                    delTag = 0;
                } else {
                    delTag = 1;
                }
                alarmCallbacks.get(0).onReadSuccess(new AlarmBean(2,
                        delTag, dataArea[0], dataArea[1]));
            } else if (cmd == (byte) 0xA3) {
                int delTag = 0;
                if (dataArea[0] == (byte) 0xFF && dataArea[1] == (byte) 0xFF) {
                    delTag = 0;
                } else {
                    delTag = 1;
                }
                alarmCallbacks.get(0).onReadSuccess(new AlarmBean(3,
                        delTag, dataArea[0], dataArea[1]));
            } else if (cmd == (byte) 0xA4) {
                int delTag = 0;
                if (dataArea[0] == (byte) 0xFF && dataArea[1] == (byte) 0xFF) {
                    delTag = 0;
                } else {
                    delTag = 1;
                }
                alarmCallbacks.get(0).onReadSuccess(new AlarmBean(4,
                        delTag, dataArea[0], dataArea[1]));
            } else if (cmd == (byte) 0xA5) {
                int delTag = 0;
                if (dataArea[0] == (byte) 0xFF && dataArea[1] == (byte) 0xFF) {
                    delTag = 0;
                } else {
                    delTag = 1;
                }
                alarmCallbacks.get(0).onReadSuccess(new AlarmBean(5,
                        delTag, dataArea[0], dataArea[1]));
            } else if (cmd == (byte) 0xA6) {
                int delTag = 0;
                if (dataArea[0] == (byte) 0xFF && dataArea[1] == (byte) 0xFF) {
                    delTag = 0;
                } else {
                    delTag = 1;
                }
                alarmCallbacks.get(0).onReadSuccess(new AlarmBean(6,
                        delTag, dataArea[0], dataArea[1]));
                // Only the sixth alarm frame removes the head callback. A single getAlarmList
                // callback can therefore receive up to six frames before the next queued caller is
                // served.
                synchronized (alarmCallbacks) {
                    alarmCallbacks.remove(0);
                }
            } else if (cmd == (byte) 0xB0) {
                synchronized (batteryCallbacks) {
                    // The low nibble of byte 0 is the first value, 2000 plus byte 1 is the second,
                    // and a high nibble of exactly 0x8 sets the flag. Example: {0x83, 0x15} gives
                    // 3, 2021, true, while {0x93, 0x15} gives 3, 2021, false.
                    batteryCallbacks.get(0).onReadSuccess(dataArea[0] & 0x0F,
                            2000 + dataArea[1],
                            ((dataArea[0] & 0xF0) == 0x80));
                    batteryCallbacks.remove(0);
                }
            } else if (cmd == (byte) 0xB7) {
                synchronized (versionCodeCallbacks) {
                    // Both bytes are joined as signed decimals, so {0x01, 0x0A} reads as "1.10".
                    versionCodeCallbacks.get(0).onReadSuccess(dataArea[0] + "." + dataArea[1]);
                    versionCodeCallbacks.remove(0);
                }
            } else if (cmd == (byte) 0xB6) {
                synchronized (versionDateCallbacks) {
                    // Each of the two date bytes is passed through HexUtil.pad before delivery,
                    // and the callback receives two strings.
                    versionDateCallbacks.get(0).onReadSuccess(
                            HexUtil.pad(dataArea[0]),
                            HexUtil.pad(dataArea[1]));
                    versionDateCallbacks.remove(0);
                }
            } else if (cmd == (byte) 0xB8) {
                synchronized (boxInfoCallbacks) {
                    BoxInfoBean boxInfo = parseBoxInfo(dataArea);
                    boxInfoCallbacks.get(0).onReadSuccess(boxInfo);
                    boxInfoCallbacks.remove(0);
                }
            } else if (cmd == (byte) 0xBC) {
                synchronized (bindCallbacks) {
                    // Binding counts as successful only when the first data byte is exactly 0x01;
                    // any other value reports false.
                    bindCallbacks.get(0).onBindResult(dataArea[0] == (byte) 0x01);
                    bindCallbacks.remove(0);
                }
            } else if (cmd == (byte) 0xBD) {
                synchronized (unBindCallbacks) {
                    // Unbind, set-volume and mute acknowledgements carry no checked data. The
                    // arrival of the frame alone counts as success.
                    unBindCallbacks.get(0).onUnBindSuccess();
                    unBindCallbacks.remove(0);
                }
            } else if (cmd == (byte) 0x26) {
                synchronized (setVolumeCallbacks) {
                    setVolumeCallbacks.get(0).onSetSuccess();
                    setVolumeCallbacks.remove(0);
                }
            } else if (cmd == (byte) 0xB9) {
                synchronized (muteCallbacks) {
                    muteCallbacks.get(0).onSetSuccess();
                    muteCallbacks.remove(0);
                }
            } else {
                // Unmatched command bytes, including the LeboxDeviceOne_Notify_Cmd notices, go to
                // the data listeners. If no listener is set, they are dropped.
                synchronized (this) {
                    // Both listeners receive the same dataArea array instance, so a change made by
                    // the first listener is seen by the second.
                    if (dataNotifyListener != null) {
                        NotifyBean notifyBean = new NotifyBean();
                        notifyBean.setLeboxDevice(this);
                        notifyBean.setCmd(cmd);
                        notifyBean.setData(dataArea);
                        dataNotifyListener.onDataChangeNotify(notifyBean);
                    }
                    if (dataChangeListener != null) {
                        dataChangeListener.onDataChangeNotify(cmd, dataArea);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception raised while routing is logged and the frame dropped. Examples are
            // indexing a short frame, indexing an empty list, or a throw from a callback. A throw
            // before remove leaves that callback at the head of its list.
            BleLog.d(this.getClass().getName() + ":" + e.getMessage());
        }
    }

    /**
     * Decodes capability flags from the first two data bytes, mostly from the high nibble of byte
     * 0. Example {0xA3, 0x12}: the high nibble 0xA0 is in the 12-hour set and not in {0xF0, 0xB0,
     * 0x30}, so 12-hour support with format 0. Byte 1's high nibble 0x10 gives device type 1, and
     * the low nibble 3 gives beepOrVoice 1. A non-zero high nibble gives lamp support, and 0xA0
     * means lamp off.
     */
    private BoxInfoBean parseBoxInfo(byte[] data) {
        BoxInfoBean boxInfo = new BoxInfoBean();

        if ((data[0] & 0xF0) != 0x40 && (data[0] & 0xF0) != 0xA0 && (data[0] & 0xF0) != 0xE0
                && (data[0] & 0xF0) != 0xF0 && (data[0] & 0xF0) != 0xB0
                && (data[0] & 0xF0) != 0x30) {
            boxInfo.setBoxSupport12Hour(false);
        } else {
            boxInfo.setBoxSupport12Hour(true);
            // Within the 12-hour-capable nibbles, 0xF0, 0xB0 and 0x30 give format 1, and 0x40,
            // 0xA0 and 0xE0 give format 0.
            if ((data[0] & 0xF0) != 0xF0 && (data[0] & 0xF0) != 0xB0
                    && (data[0] & 0xF0) != 0x30)
                boxInfo.setBoxTimeFormat(0);
            else
                boxInfo.setBoxTimeFormat(1);
        }

        // Device type 1 always reports 12-hour support, overriding the result above. It takes its
        // beep-or-voice flag from the low nibble of byte 0: zero gives 0 and anything else gives
        // 1.
        if ((data[1] & 0xF0) == 0x10) {
            boxInfo.setDeviceType(1);
            if ((data[0] & 0x0F) == 0x00) {
                boxInfo.setBeepOrVoice(0);
            } else {
                boxInfo.setBeepOrVoice(1);
            }
            boxInfo.setBoxSupport12Hour(true);
        } else
            boxInfo.setDeviceType(0);

        // A zero high nibble means no lamp switch. Otherwise 0x80 and 0xA0 read as off, and every
        // other non-zero nibble reads as on.
        if ((data[0] & 0xF0) == 0x00) {
            boxInfo.setSupportLampSwicthOn(false);
        } else {
            boxInfo.setSupportLampSwicthOn(true);
            if ((data[0] & 0xF0) != 0x80 && (data[0] & 0xF0) != 0xA0)
                boxInfo.setLampSwicthOn(true);
            else
                boxInfo.setLampSwicthOn(false);
        }

        return boxInfo;
    }

    @Override
    public void lightUp(LeboxWriteCallback callback) {
        // Sends the same 0xB8 frame as getBoxInfo but queues nothing, so the reply goes to
        // whichever getBoxInfo callback is first in line.
        write(buildCommand((byte) 0xB8, new byte[]{0x00, 0x00}), callback);
    }

    @Override
    public void getBoxInfo(final LeboxBoxInfoCallback callback) {
        // A null callback is not queued, but the request is still sent. On failure the callback is
        // removed with ArrayList.remove(Object), which matches by equals.
        if (callback != null) {
            boxInfoCallbacks.add(callback);
        }

        // Write progress is ignored; success is reported later by the 0xB8 reply. On write failure
        // the reader is taken off the list and gets onReadFailure instead.
        write(buildCommand((byte) 0xB8, new byte[]{0x00, 0x00}), new LeboxWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
            }

            @Override
            public void onWriteFailure(LeboxException exception) {
                if (callback != null) {
                    boxInfoCallbacks.remove(callback);
                    callback.onReadFailure(exception);
                }
            }
        });
    }

    @Override
    public void muteBox(final LeboxSetParamCallback callback) {
        if (callback != null) {
            // Completes on the 0xB9 acknowledgement. The write-callback muteBox sends the same
            // frame, so its reply would complete a callback queued here.
            muteCallbacks.add(callback);
        }

        write(buildCommand((byte) 0xB9, new byte[]{0x00, 0x00}), new LeboxWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
            }

            @Override
            public void onWriteFailure(LeboxException exception) {
                if (callback != null) {
                    muteCallbacks.remove(callback);
                    callback.onSetFailure(exception);
                }
            }
        });
    }

    @Override
    public void muteBox(LeboxWriteCallback callback) {
        write(buildCommand((byte) 0xB9, new byte[]{0x00, 0x00}), callback);
    }

    @Override
    public void setBeepKind(int beepKind, LeboxWriteCallback callback) {
        byte[] data;
        // Only 0 selects the first kind; any other value, negatives included, sends 1.
        if (beepKind == 0) {
            data = new byte[]{0x00, 0x00};
        } else {
            data = new byte[]{0x00, 0x01};
        }
        write(buildCommand((byte) 0x23, data), callback);
    }

    @Override
    public void getBeepKind(final LeboxBeepKindCallback callback) {
        if (callback != null) {
            beepKindCallbacks.add(callback);
        }
        write(buildCommand((byte) 0x22, new byte[]{0x00, 0x00}), new LeboxWriteCallback() {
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
    public void setAlarm(int number, int minutes, int hour, LeboxWriteCallback callback) {
        // number is added to 0xA0, so 1 to 6 give 0xA1 to 0xA6, the commands onNotifySuccess
        // treats as alarm frames. Minutes go first: setAlarm(2, 30, 7, cb) writes 0xA2 with {0x1E,
        // 0x07}.
        write(buildCommand((byte) (0xA0 + number), new byte[]{(byte) minutes, (byte) hour}), callback);
    }

    @Override
    public void setAlarm(int number, byte hour, byte minute, LeboxWriteCallback callback) {
        // The first generation's frame: the hour goes first, then the minute.
        write(buildCommand((byte) (0xA0 + number), new byte[]{hour, minute}), callback);
    }

    @Override
    public void deleteAlarm(int number, LeboxWriteCallback callback) {
        // Writes 0xFF 0xFF in place of a time, which the alarm reply branch reports with delTag 0.
        write(buildCommand((byte) (0xA0 + number), new byte[]{(byte) 0xFF, (byte) 0xFF}), callback);
    }

    @Override
    public void bindBox(LeboxWriteCallback callback) {
        write(buildCommand((byte) 0xBC, new byte[]{0x00, 0x00}), callback);
    }

    @Override
    public void bindBox(final LeboxBindCallback callback) {
        if (callback != null) {
            // A reply with anything but 0x01 reaches onBindResult(false). onBindFailure is called
            // only for write failures.
            bindCallbacks.add(callback);
        }
        write(buildCommand((byte) 0xBC, new byte[]{0x00, 0x00}), new LeboxWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
            }

            @Override
            public void onWriteFailure(LeboxException exception) {
                if (callback != null) {
                    bindCallbacks.remove(callback);
                    callback.onBindFailure(exception);
                }
            }
        });
    }

    @Override
    public void unBindBox(LeboxWriteCallback callback) {
        write(buildCommand((byte) 0xBD, new byte[]{0x00, 0x00}), callback);
    }

    @Override
    public void unBindBox(final LeboxUnBindCallback callback) {
        if (callback != null) {
            unBindCallbacks.add(callback);
        }
        write(buildCommand((byte) 0xBD, new byte[]{0x00, 0x00}), new LeboxWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
            }

            @Override
            public void onWriteFailure(LeboxException exception) {
                if (callback != null) {
                    unBindCallbacks.remove(callback);
                    callback.onUnBindFailure(exception);
                }
            }
        });
    }

    @Override
    public void setVolume(int volume, LeboxWriteCallback callback) {
        // Sent as the LeboxSetParamCallback form sends it: 0 and 1 as given, any other value as 2.
        byte level = (byte) (volume == 0 || volume == 1 ? volume : 2);
        write(buildCommand((byte) 0x26, new byte[]{0x00, level}), callback);
    }

    @Override
    public void setVolume(int volume, final LeboxSetParamCallback callback) {
        if (callback != null) {
            setVolumeCallbacks.add(callback);
        }
        byte[] data;
        // Maps 0, 1 and any other value to levels 0, 1 and 2. The 0x26 acknowledgement then
        // completes the oldest queued callback.
        if (volume == 0) {
            data = new byte[]{0x00, 0x00};
        } else if (volume == 1) {
            data = new byte[]{0x00, 0x01};
        } else {
            data = new byte[]{0x00, 0x02};
        }
        write(buildCommand((byte) 0x26, data), new LeboxWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
            }

            @Override
            public void onWriteFailure(LeboxException exception) {
                if (callback != null) {
                    setVolumeCallbacks.remove(callback);
                    callback.onSetFailure(exception);
                }
            }
        });
    }

    @Override
    public void getVolume(final LeboxVolumeCallback callback) {
        if (callback != null) {
            volumeCallbacks.add(callback);
        }
        write(buildCommand((byte) 0x25, new byte[]{0x00, 0x00}), new LeboxWriteCallback() {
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
        // format is cast to byte with no range check, so only its low eight bits are sent. Any
        // 0x1D reply matches no list and goes to the data listeners.
        write(buildCommand((byte) 0x1D, new byte[]{0x00, (byte) format}), callback);
    }

    @Override
    public void getBoxTimeFormat(final LeboxTimeFormatCallback callback) {
        if (callback != null) {
            timeFormatCallbacks.add(callback);
        }
        write(buildCommand((byte) 0x1F, new byte[]{0x00, 0x00}), new LeboxWriteCallback() {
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
    public void setLampSwitch(int switchState, LeboxWriteCallback callback) {
        byte[] data;
        // Unlike the other setters, this one puts the state in the first payload byte: 0 sends
        // {0x00, 0x00} and any other value sends {0x01, 0x00}.
        if (switchState == 0) {
            data = new byte[]{0x00, 0x00};
        } else {
            data = new byte[]{0x01, 0x00};
        }
        write(buildCommand((byte) 0xBB, data), callback);
    }

    @Override
    public void setSysTime(LeboxWriteCallback callback) {
        byte[] data = new byte[]{0x00, 0x00};
        // Calendar.getInstance uses the default time zone and locale. Only hour, minute and halved
        // seconds fit the two bytes, so an odd second such as 31 is sent as 15.
        Calendar calendar = Calendar.getInstance();

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);

        // hour in the top 5 bits of byte 0, minute split over both bytes, second / 2 in the low bits of byte 1
        data[0] = (byte) (hour << 3 & 0xf8);
        // Example for 13:45:30. Byte 0 is 13<<3 | 45>>3, which is 0x68 | 0x05 = 0x6D. Byte 1 is
        // 30/2 | (45<<5 & 0xE0), which is 0x0F | 0xA0 = 0xAF.
        data[0] |= (byte) (minute >> 3 & 0x07);
        data[1] = (byte) (second / 2);
        data[1] |= (byte) (minute << 5 & 0xe0);

        write(buildCommand((byte) 0xF1, data), callback);
    }

    @Override
    public void getAlarmList(final LeboxAlarmCallback callback) {
        if (callback != null) {
            alarmCallbacks.add(callback);
        }
        // No branch handles a 0xB3 frame; this reader is answered by the 0xA1 to 0xA6 alarm
        // frames.
        write(buildCommand((byte) 0xB3, new byte[]{0x00, 0x00}), new LeboxWriteCallback() {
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
    public void getBatteryInfo(LeboxBatteryCallback callback) {
        if (callback != null) {
            batteryCallbacks.add(callback);
        }

        write(buildCommand((byte) 0xB0, new byte[]{0x00, 0x00}), new LeboxWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
            }

            @Override
            public void onWriteFailure(LeboxException exception) {
                if (callback != null) {
                    batteryCallbacks.remove(callback);
                    callback.onReadFailure(exception);
                }
            }
        });
    }

    @Override
    public void getBoxVersionCode(final LeboxBoxVersionCodeCallback callback) {
        if (callback != null) {
            versionCodeCallbacks.add(callback);
        }

        write(buildCommand((byte) 0xB7, new byte[]{0x00, 0x00}), new LeboxWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
            }

            @Override
            public void onWriteFailure(LeboxException exception) {
                if (callback != null) {
                    versionCodeCallbacks.remove(callback);
                    callback.onReadFailure(exception);
                }
            }
        });
    }

    @Override
    public void getBoxVersionDate(final LeboxBoxVersionDateCallback callback) {
        if (callback != null) {
            versionDateCallbacks.add(callback);
        }

        write(buildCommand((byte) 0xB6, new byte[]{0x00, 0x00}), new LeboxWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
            }

            @Override
            public void onWriteFailure(LeboxException exception) {
                if (callback != null) {
                    versionDateCallbacks.remove(callback);
                    callback.onReadFailure(exception);
                }
            }
        });
    }

    @Override
    public void beforeCloseConnect() {
        // The payload is {0x01, 0x00}, and the failure handler is empty. The not-connected report
        // from writeData is therefore also absorbed here.
        write(buildCommand((byte) 0xBA, new byte[]{0x01, 0x00}), new LeboxWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
            }

            @Override
            public void onWriteFailure(LeboxException exception) {
            }
        });
    }

    @Override
    protected String getServiceUuid() {
        // These three UUIDs choose the GATT service, the characteristic the base class writes to
        // and the one it subscribes on.
        return "2F2DFFF0-2E85-649D-3545-3586428F5DA3";
    }


    @Override
    protected String getWriteCharUuid() {
        return "2F2DFFF5-2E85-649D-3545-3586428F5DA3";
    }

    @Override
    protected String getNotifyCharUuid() {
        return "2F2DFFF4-2E85-649D-3545-3586428F5DA3";
    }
}
