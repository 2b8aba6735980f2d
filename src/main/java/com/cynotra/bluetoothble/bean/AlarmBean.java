/*
 * Holds one alarm slot's four integer fields as read from the box. They are fixed at construction
 * and exposed through getters, and nothing here checks or interprets their values.
 */
package com.cynotra.bluetoothble.bean;

/**
 * One alarm slot as the box reports it.
 */
public class AlarmBean {
    private int clockId;
    private int state;
    private int week;
    private int reason;

    public AlarmBean(int clockId, int state, int week, int reason) {
        this.clockId = clockId;
        this.state = state;
        this.week = week;
        this.reason = reason;
    }

    public int getClockId() {
        return clockId;
    }

    public int getState() {
        return state;
    }

    public int getWeek() {
        return week;
    }

    public int getReason() {
        return reason;
    }
}
