/*
 * Scan states with numeric codes; idle is -1, not 0.
 */
package com.cynotra.bluetoothble.bean;

public enum ScanStateBean {
    STATE_IDLE(-1),
    STATE_SCANNING(1);

    private int code;

    ScanStateBean(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
