package com.cynotra.bluetoothble.bean;

import android.bluetooth.BluetoothDevice;

import com.cynotra.bluetoothble.device.ILeboxDevice;
import com.cynotra.bluetoothble.device.LeboxDeviceOne;

/**
 * One box found by a scan, and the device class that talks to it.
 */
public class DeviceBean {
    /**
     * Its address is the key for removing duplicates in a scan and for finding the connection in
     * MultipleBluetoothController.
     */
    private BluetoothDevice device;
    /**
     * A LeboxDeviceOne unless another is set, such as a DefaultLeboxDevice for a first-generation
     * box.
     */
    private ILeboxDevice leboxImp = new LeboxDeviceOne();

    /**
     * Each bean gets its own device object, even when two beans wrap the same box.
     */
    public DeviceBean(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public ILeboxDevice getLeboxImp() {
        return leboxImp;
    }

    public void setLeboxImp(ILeboxDevice leboxImp) {
        this.leboxImp = leboxImp;
    }
}
