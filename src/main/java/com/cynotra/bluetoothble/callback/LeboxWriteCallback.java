/*
 * Reports write progress as the current count, the total and the bytes just written, or gives a
 * LeboxException.
 */
package com.cynotra.bluetoothble.callback;

import com.cynotra.bluetoothble.exception.LeboxException;

public abstract class LeboxWriteCallback extends LeboxBaseCallback {
    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);
    public abstract void onWriteFailure(LeboxException exception);
}
