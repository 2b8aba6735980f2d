/*
 * Receives the box volume as an int, or a LeboxException on failure.
 */
package com.cynotra.bluetoothble.callback;

import com.cynotra.bluetoothble.exception.LeboxException;

public abstract class LeboxVolumeCallback extends LeboxBaseCallback {
    public abstract void onReadSuccess(int volume);

    public abstract void onReadFailure(LeboxException exception);
}
