/*
 * Receives the box time format as an int, or a LeboxException on failure.
 */
package com.cynotra.bluetoothble.callback;

import com.cynotra.bluetoothble.exception.LeboxException;

public abstract class LeboxTimeFormatCallback extends LeboxBaseCallback {
    public abstract void onReadSuccess(int format);
    public abstract void onReadFailure(LeboxException exception);
}
