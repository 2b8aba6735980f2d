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

/**
 * all communication interface definition.
 * 关于蓝牙盒子的所有通讯接口定义。
 *
 * Operations on one connected box. Results come back asynchronously through the given callbacks,
 * not through return values.
 */
public interface ILeboxDevice {

    /**
     * Only one listener is held; setting a new one replaces the previous one.
     */
    void setDataChangeListener(LeboxListenerCallback callback);

    void clearDataChangeListener();

    /**
     * Receives every notification that is not a reply to a pending request. Only one listener is
     * held at a time.
     */
    void setDataNotifyListener(LeboxNotifyCallback callback);

    void clearDataNotifyListener();

    /**
     * Notifications are routed to the connected device's implementation through onNotifySuccess
     * and onNotifyFailure.
     */
    void startNotify();

    void stopNotify();

    void onNotifyFailure(LeboxException exception);

    /**
     * Called with each raw notification value; it answers the oldest pending read of the matching
     * command or goes to the data change listener.
     *
     * Entry point for raw notification frames from the notify characteristic. Implementations
     * route each frame by its command byte.
     */
    void onNotifySuccess(byte[] data);

    /**
     * 点亮盒子
     */
    void lightUp(LeboxWriteCallback callback);

    void getBoxInfo(LeboxBoxInfoCallback callback);

    /**
     * 消音
     */
    void muteBox(LeboxWriteCallback callback);

    void muteBox(LeboxSetParamCallback callback);

    /**
     * @param kind 0蜂鸣器（默认）     1丰富铃声
     */
    void setBeepKind(int kind, LeboxWriteCallback callback);

    /**
     * The result arrives later through the notify channel, so notify must be started first.
     */
    void getBeepKind(LeboxBeepKindCallback callback);

    /**
     * @param number 设置第几个闹钟
     */
    void setAlarm(int number, byte hour, byte minute, LeboxWriteCallback callback);

    /**
     * The index selects which alarm slot is written. The slots are numbered 1 to 6 in the reply
     * handling.
     */
    void setAlarm(int index, int minutes, int hour, LeboxWriteCallback callback);

    void deleteAlarm(int index, LeboxWriteCallback callback);

    /**
     * 绑定
     */
    void bindBox(LeboxWriteCallback callback);

    void bindBox(LeboxBindCallback callback);

    /**
     * 解绑
     */
    void unBindBox(LeboxWriteCallback callback);

    void unBindBox(LeboxUnBindCallback callback);

    /**
     * @param volume 0静音  1低  2高
     */
    void setVolume(int volume, LeboxWriteCallback callback);

    void setVolume(int volume, LeboxSetParamCallback callback);

    void getVolume(LeboxVolumeCallback callback);

    /**
     * @param format 12小时制 or 24小时制 (byte)00 for 12小时 or (byte)01 for 24小时
     */
    void setBoxTimeFormat(int format, LeboxWriteCallback callback);

    void getBoxTimeFormat(LeboxTimeFormatCallback callback);

    /**
     * 开关灯
     *
     * @param state 0开 1关
     */
    void setLampSwitch(int state, LeboxWriteCallback callback);

    /**
     * 同步手机时间到盒子
     */
    void setSysTime(LeboxWriteCallback callback);

    /**
     * The alarms are reported one notification at a time; the request stays pending until the
     * sixth arrives.
     */
    void getAlarmList(LeboxAlarmCallback callback);

    void getBatteryInfo(LeboxBatteryCallback callback);

    void getBoxVersionCode(LeboxBoxVersionCodeCallback callback);

    void getBoxVersionDate(LeboxBoxVersionDateCallback callback);

    /**
     * Sends a final command to the box without reporting success or failure.
     *
     * Meant to be called before the connection is closed, so the box gets a final command while
     * the link is still up.
     */
    void beforeCloseConnect();

}
