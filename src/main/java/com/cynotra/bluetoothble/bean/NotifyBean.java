/*
 * Holds one notification from a box and decodes it on demand. The command byte picks how
 * getDataBean turns the payload into a RecordBean, an AlarmBean, a BoxInfoBean, an Integer, or the
 * raw array. Nothing is cached, so every call, including toString, decodes again.
 */
package com.cynotra.bluetoothble.bean;

import com.cynotra.bluetoothble.device.BaseLeboxDevice;
import com.cynotra.bluetoothble.device.LeboxDeviceOne_Notify_Cmd;

public class NotifyBean {

    private BaseLeboxDevice leboxDevice;
    private byte cmd;
    private byte[] data;

    public BaseLeboxDevice getLeboxDevice() {
        return leboxDevice;
    }

    public void setLeboxDevice(BaseLeboxDevice leboxDevice) {
        this.leboxDevice = leboxDevice;
    }

    public byte getCmd() {
        return cmd;
    }

    public void setCmd(byte cmd) {
        this.cmd = cmd;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * Every branch except the raw fallback reads data[0], and all but low battery also read
     * data[1]. A shorter array throws ArrayIndexOutOfBoundsException, and null data throws
     * NullPointerException. Bytes are signed, so reason ranges from -128 to 127.
     */
    public Object getDataBean() {
        if (cmd == LeboxDeviceOne_Notify_Cmd.NOTICE_TAKE_PILLS_INFO) {
            // The low five bits give the id and bits 5 to 7 give the state: 0xA3 gives id 3 and
            // state 0xA0 >> 5 = 5.
            int id = data[0] & 0x1f;
            int state = (data[0] & 0xf0) >> 5;
            int reason = data[1];
            return new RecordBean(state, id, reason);
        } else if (cmd == LeboxDeviceOne_Notify_Cmd.NOTICE_LOW_BATTERY) {
            // Only the low nibble counts: zero yields Integer 0 and any other value yields Integer
            // 1.
            if ((data[0] & 0x0f) == 0) {
                //蜂鸣器
                return 0;
            } else {
                //语音
                return 1;
            }
        } else if (cmd == LeboxDeviceOne_Notify_Cmd.NOTICE_DEV_TYPE) {
            return getBoxInfo(data);
        } else if (cmd == LeboxDeviceOne_Notify_Cmd.NOTICE_ALARM_01) {
            return getAlarmBean(1, data);
        } else if (cmd == LeboxDeviceOne_Notify_Cmd.NOTICE_ALARM_02) {
            return getAlarmBean(2, data);
        } else if (cmd == LeboxDeviceOne_Notify_Cmd.NOTICE_ALARM_03) {
            return getAlarmBean(3, data);
        } else if (cmd == LeboxDeviceOne_Notify_Cmd.NOTICE_ALARM_04) {
            return getAlarmBean(4, data);
        } else if (cmd == LeboxDeviceOne_Notify_Cmd.NOTICE_ALARM_05) {
            return getAlarmBean(5, data);
        } else if (cmd == LeboxDeviceOne_Notify_Cmd.NOTICE_ALARM_06) {
            return getAlarmBean(6, data);
        } else if (cmd == LeboxDeviceOne_Notify_Cmd.NOTICE_TIME_FORMAT
                || cmd == LeboxDeviceOne_Notify_Cmd.NOTICE_BEEP_KIND_CHANGE
                || cmd == LeboxDeviceOne_Notify_Cmd.NOTICE_VOLUME_CHANGE) {
            return (int) data[1];
        }
        return data;
    }

    private AlarmBean getAlarmBean(int clockId, byte[] data) {
        // Uses the same split as the pill record: the low five bits become week and bits 5 to 7
        // become state.
        int week = data[0] & 0x1f;
        int state = (data[0] & 0xf0) >> 5;
        int reason = data[1];
        return new AlarmBean(clockId, state, week, reason);
    }

    private BoxInfoBean getBoxInfo(byte[] data) {
        BoxInfoBean boxInfoBean = new BoxInfoBean();

        // type
        if ((data[1] & 0xf0) == 0x10) {
            boxInfoBean.setDeviceType(1);
            if ((data[0] & 0x0f) == 0) {
                //蜂鸣器
                boxInfoBean.setBeepOrVoice(0);
            } else {
                //语音
                boxInfoBean.setBeepOrVoice(1);
            }
        } else {
            boxInfoBean.setDeviceType(0);
        }

        // lamp switch support
        if ((data[0] & 0xf0) == 0x00) {
            boxInfoBean.setSupportLampSwicthOn(false);
        } else {
            boxInfoBean.setSupportLampSwicthOn(true);
            if ((data[0] & 0xf0) == 0x80) {
                boxInfoBean.setLampSwicthOn(false);
            } else {
                boxInfoBean.setLampSwicthOn(true);
            }
        }
        return boxInfoBean;
    }

    @Override
    public String toString() {
        // For the raw-array fallback this prints the array's identity string, not its bytes.
        return getDataBean().toString();
    }
}
