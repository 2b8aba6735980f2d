package com.cynotra.bluetoothble.exception;

/**
 * Failure handed to a callback's onXxxFailure; the message says what went wrong.
 */
public abstract class LeboxException extends Exception {

    /**
     * Abstract, so only a subclass such as OtherException is ever created.
     */
    public LeboxException(String message) {
        super(message);
    }
}
