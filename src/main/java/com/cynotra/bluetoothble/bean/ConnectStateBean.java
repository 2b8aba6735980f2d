/*
 * Connection states with fixed codes. Codes skip 4, so CONNECT_DISCONNECT's code differs from its
 * ordinal.
 */
package com.cynotra.bluetoothble.bean;

public enum  ConnectStateBean {
    CONNECT_IDLE(0),
    CONNECT_CONNECTING(1),
    CONNECT_CONNECTED(2),
    CONNECT_FAILURE(3),
    CONNECT_DISCONNECT(5);

    private int code;

    ConnectStateBean(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
