/*
 * Receives a beep-kind read as an int, or a LeboxException on failure.
 */
package com.cynotra.bluetoothble.callback;

import com.cynotra.bluetoothble.exception.LeboxException;

public abstract class LeboxBeepKindCallback extends LeboxBaseCallback{
    public abstract void onReadSuccess(int beepKind);
    public abstract void onReadFailure(LeboxException exception);
}
