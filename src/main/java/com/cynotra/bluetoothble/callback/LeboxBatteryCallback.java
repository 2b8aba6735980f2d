/*
 * Receives a battery read: success reports the state, the percentage and a validity flag, and
 * failure reports a LeboxException.
 */
package com.cynotra.bluetoothble.callback;

import com.cynotra.bluetoothble.exception.LeboxException;

public abstract class LeboxBatteryCallback extends LeboxBaseCallback {
    public abstract void onReadSuccess(int batteryState, int precent, boolean stateInvalid);

    public abstract void onReadFailure(LeboxException exception);
}
