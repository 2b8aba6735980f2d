package com.cynotra.bluetoothble.callback;

import com.cynotra.bluetoothble.exception.LeboxException;

/**
 * Receives the outcome of enabling notify and each value later pushed by the box.
 */
public abstract class LeboxNotifyCallback extends LeboxBaseCallback {

    public abstract void onNotifySuccess();

    public abstract void onNotifyFailure(LeboxException exception);

    public abstract void onCharacteristicChanged(byte[] data);

}
