/*
 * Internal hooks that report whether notify setup succeeded or failed, and then pass on each raw
 * characteristic change as bytes.
 */
package com.cynotra.bluetoothble.callback;

import com.cynotra.bluetoothble.exception.LeboxException;

public abstract class LeboxInternalNotifyCallback extends LeboxBaseCallback {
    public abstract void onNotifySuccess();

    public abstract void onNotifyFailure(LeboxException exception);

    public abstract void onCharacteristicChanged(byte[] data);
}
