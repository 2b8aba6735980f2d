/*
 * Constant holder for write-state codes; it defines only one code.
 */
package com.cynotra.bluetoothble.bean;

public class WriteStateBean {
    public static final int DATA_WRITE_SINGLE = 1;
}
