/*
 * Named command bytes for unsolicited notices from the box: low battery, pill alarms, device type,
 * time format, beep kind and volume change.
 */
package com.cynotra.bluetoothble.device;

public class LeboxDeviceOne_Notify_Cmd {
    // 低电量提醒
    public static final byte NOTICE_LOW_BATTERY = 0x0B;

    // 服药闹钟相关
    public static final byte NOTICE_TAKE_PILLS_INFO = 0x1B;
    /**
     * Each alarm notice carries its number, 1 to 6, in the high nibble and 0xA in the low nibble,
     * for example 0x3A for alarm 3.
     */
    public static final byte NOTICE_ALARM_01 = 0x1A;
    public static final byte NOTICE_ALARM_02 = 0x2A;
    public static final byte NOTICE_ALARM_03 = 0x3A;
    public static final byte NOTICE_ALARM_04 = 0x4A;
    public static final byte NOTICE_ALARM_05 = 0x5A;
    public static final byte NOTICE_ALARM_06 = 0x6A;

    // 闹钟机类型通知
    public static final byte NOTICE_DEV_TYPE = 0x20;
    // 时间制式通知
    public static final byte NOTICE_TIME_FORMAT = 0x1E;
    // 蜂鸣器或语音指令
    public static final byte NOTICE_BEEP_KIND_CHANGE = 0x21;
    // 音量变更提醒通知
    public static final byte NOTICE_VOLUME_CHANGE = 0x24;
}
