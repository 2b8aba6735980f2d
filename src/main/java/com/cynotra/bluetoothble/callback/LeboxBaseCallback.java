package com.cynotra.bluetoothble.callback;

/**
 * Common base of the library's result callbacks.
 */
public abstract class LeboxBaseCallback {
}
