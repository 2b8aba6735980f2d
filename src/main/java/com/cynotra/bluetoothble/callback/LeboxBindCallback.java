/*
 * Receives a bind outcome as a boolean, or a LeboxException on failure.
 */
package com.cynotra.bluetoothble.callback;

import com.cynotra.bluetoothble.exception.LeboxException;

public abstract class LeboxBindCallback extends LeboxBaseCallback {
    public abstract void onBindResult(boolean isSuccess);
    public abstract void onBindFailure(LeboxException exception);
}
