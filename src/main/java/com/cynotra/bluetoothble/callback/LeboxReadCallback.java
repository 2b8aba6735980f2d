/*
 * Receives raw bytes from a read, or a LeboxException on failure.
 */
package com.cynotra.bluetoothble.callback;

import com.cynotra.bluetoothble.exception.LeboxException;

public abstract class LeboxReadCallback extends LeboxBaseCallback {
    public abstract void onReadSuccess(byte[] data);
    public abstract void onReadFailure(LeboxException exception);
}
