/*
 * Receives the box version date and time as two Strings, or a LeboxException.
 */
package com.cynotra.bluetoothble.callback;

import com.cynotra.bluetoothble.exception.LeboxException;

public abstract class LeboxBoxVersionDateCallback extends LeboxBaseCallback {
    public abstract void onReadSuccess(String date, String time);
    public abstract void onReadFailure(LeboxException exception);
}
