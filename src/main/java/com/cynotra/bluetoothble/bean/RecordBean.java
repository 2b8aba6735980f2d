/*
 * Holds one record's state, id and reason as integers, set once in the constructor and read back
 * through getters with no checks.
 */
package com.cynotra.bluetoothble.bean;

/**
 * One pill-taking record the box pushes.
 */
public class RecordBean {
    private int state;
    private int id;
    private int reason;

    public RecordBean(int state, int id, int reason) {
        this.state = state;
        this.id = id;
        this.reason = reason;
    }

    public int getState() {
        return state;
    }

    public int getId() {
        return id;
    }

    public int getReason() {
        return reason;
    }
}
