/*
 * Declares the hook that receives a notification's command byte and data bytes.
 */
package com.cynotra.bluetoothble.callback;

public abstract class LeboxListenerCallback extends LeboxBaseCallback {

    public abstract void onDataChangeNotify(byte cmd, byte[] data);

}
