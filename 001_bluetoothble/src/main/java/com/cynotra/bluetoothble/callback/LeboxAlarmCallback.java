package com.cynotra.bluetoothble.callback;

import com.cynotra.bluetoothble.exception.LeboxException;

/**
 * Receives the result of a getAlarmList request, one onReadSuccess per alarm reported by the box.
 */
public abstract class LeboxAlarmCallback extends LeboxBaseCallback {

    public abstract void onReadSuccess(int number, int day, int hour, int minute);

    public abstract void onReadFailure(LeboxException exception);

}
