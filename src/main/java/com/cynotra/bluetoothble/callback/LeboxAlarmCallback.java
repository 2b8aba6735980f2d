package com.cynotra.bluetoothble.callback;

import com.cynotra.bluetoothble.bean.AlarmBean;
import com.cynotra.bluetoothble.exception.LeboxException;

/**
 * Receives the result of a getAlarmList request, one onReadSuccess per alarm reported by the box.
 *
 * Result callback for reading an alarm entry.
 */
public abstract class LeboxAlarmCallback extends LeboxBaseCallback{

    public abstract void onReadSuccess(int number, int day, int hour, int minute);

    public abstract void onReadSuccess(AlarmBean alarmBean);
    public abstract void onReadFailure(LeboxException exception);
}
