/*
 * Reports that a parameter write succeeded, or gives a LeboxException on failure.
 */
package com.cynotra.bluetoothble.callback;

import com.cynotra.bluetoothble.exception.LeboxException;

public abstract class LeboxSetParamCallback extends LeboxBaseCallback {
    public abstract void onSetSuccess();

    public abstract void onSetFailure(LeboxException exception);
}
