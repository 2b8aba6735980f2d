/*
 * Reports that an unbind succeeded, or gives a LeboxException on failure.
 */
package com.cynotra.bluetoothble.callback;

import com.cynotra.bluetoothble.exception.LeboxException;

public abstract class LeboxUnBindCallback extends LeboxBaseCallback {
    public abstract void onUnBindSuccess();
    public abstract void onUnBindFailure(LeboxException exception);
}
