/*
 * Receives the box version code as a String, or a LeboxException on failure.
 */
package com.cynotra.bluetoothble.callback;

import com.cynotra.bluetoothble.exception.LeboxException;

public abstract class LeboxBoxVersionCodeCallback extends LeboxBaseCallback {
    public abstract  void onReadSuccess(String versionCode);

    public abstract void onReadFailure(LeboxException exception);
}
