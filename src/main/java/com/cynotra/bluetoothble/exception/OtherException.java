package com.cynotra.bluetoothble.exception;

/**
 * Any failure of a write, read, notify or connection, described by its message.
 */
public class OtherException extends LeboxException {

    /**
     * The message is the only detail a callback gets about the failure.
     */
    public OtherException(String message) {
        super(message);
    }
}
