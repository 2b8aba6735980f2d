package com.cynotra.bluetoothble.callback;

import com.cynotra.bluetoothble.bean.AlarmBean;
import com.cynotra.bluetoothble.exception.LeboxException;

/**
 * Result callback for reading an alarm entry.
 */
public abstract class LeboxAlarmCallback extends LeboxBaseCallback{
    public abstract void onReadSuccess(AlarmBean alarmBean);
    public abstract void onReadFailure(LeboxException exception);
}
