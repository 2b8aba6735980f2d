package com.cynotra.bluetoothble.device;

import com.cynotra.bluetoothble.callback.LeboxAlarmCallback;
import com.cynotra.bluetoothble.callback.LeboxBatteryCallback;
import com.cynotra.bluetoothble.callback.LeboxBeepKindCallback;
import com.cynotra.bluetoothble.callback.LeboxBindCallback;
import com.cynotra.bluetoothble.callback.LeboxBoxInfoCallback;
import com.cynotra.bluetoothble.callback.LeboxBoxVersionCodeCallback;
import com.cynotra.bluetoothble.callback.LeboxBoxVersionDateCallback;
import com.cynotra.bluetoothble.callback.LeboxNotifyCallback;
import com.cynotra.bluetoothble.callback.LeboxSetParamCallback;
import com.cynotra.bluetoothble.callback.LeboxTimeFormatCallback;
import com.cynotra.bluetoothble.callback.LeboxUnBindCallback;
import com.cynotra.bluetoothble.callback.LeboxVolumeCallback;
import com.cynotra.bluetoothble.callback.LeboxWriteCallback;
import com.cynotra.bluetoothble.exception.LeboxException;

/**
 * Operations on one connected box. Results come back asynchronously through the given callbacks,
 * not through return values.
 */
public interface ILeboxDevice {

    /**
     * Receives every notification that is not a reply to a pending request. Only one listener is
     * held at a time.
     */
    void setDataNotifyListener(LeboxNotifyCallback callback);

    void clearDataNotifyListener();

    void startNotify();

    void stopNotify();

    void onNotifyFailure(LeboxException exception);

    /**
     * Entry point for raw notification frames from the notify characteristic. Implementations
     * route each frame by its command byte.
     */
    void onNotifySuccess(byte[] data);

    void getBoxInfo(LeboxBoxInfoCallback callback);

    void muteBox(LeboxSetParamCallback callback);

    void setBeepKind(int beepKind, LeboxWriteCallback callback);

    void getBeepKind(LeboxBeepKindCallback callback);

    /**
     * The index selects which alarm slot is written. The slots are numbered 1 to 6 in the reply
     * handling.
     */
    void setAlarm(int index, int minutes, int hour, LeboxWriteCallback callback);

    void deleteAlarm(int index, LeboxWriteCallback callback);

    void bindBox(LeboxBindCallback callback);

    void unBindBox(LeboxUnBindCallback callback);

    void setVolume(int volume, LeboxSetParamCallback callback);

    void getVolume(LeboxVolumeCallback callback);

    void setBoxTimeFormat(int format, LeboxWriteCallback callback);

    void getBoxTimeFormat(LeboxTimeFormatCallback callback);

    void setLampSwitch(int switchState, LeboxWriteCallback callback);

    void setSysTime(LeboxWriteCallback callback);

    void getAlarmList(LeboxAlarmCallback callback);

    void getBatteryInfo(LeboxBatteryCallback callback);

    void getBoxVersionCode(LeboxBoxVersionCodeCallback callback);

    void getBoxVersionDate(LeboxBoxVersionDateCallback callback);

    /**
     * Meant to be called before the connection is closed, so the box gets a final command while
     * the link is still up.
     */
    void beforeCloseConnect();
}
