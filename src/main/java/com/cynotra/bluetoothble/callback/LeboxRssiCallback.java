/*
 * Receives a signal-strength reading as an int, or a LeboxException.
 */
package com.cynotra.bluetoothble.callback;

import com.cynotra.bluetoothble.exception.LeboxException;

public abstract class LeboxRssiCallback extends LeboxBaseCallback{
    public abstract void onRssiFailure(LeboxException exception);

    public abstract void onRssiSuccess(int rssi);
}
