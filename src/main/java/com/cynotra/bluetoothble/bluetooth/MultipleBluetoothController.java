package com.cynotra.bluetoothble.bluetooth;

import com.cynotra.bluetoothble.bean.DeviceBean;

import java.util.LinkedHashMap;

/**
 * The open connection of each connected box, by the box's address, in the order they connected.
 */
public class MultipleBluetoothController {

    /**
     * Keyed by address, so a second connection to the same box replaces the first. Re-inserting a
     * key keeps its old place in the order.
     */
    private final LinkedHashMap<String, BleConnection> connections = new LinkedHashMap<>();

    public synchronized void addConnection(BleConnection connection) {
        connections.put(connection.getDeviceBean().getDevice().getAddress(), connection);
    }

    public synchronized void removeConnection(BleConnection connection) {
        // Removes by address, so removing an older connection also drops a newer one for the same
        // box.
        connections.remove(connection.getDeviceBean().getDevice().getAddress());
    }

    /**
     * @return null for a box that is not connected, or for null.
     */
    public synchronized BleConnection getConnection(DeviceBean device) {
        if (device == null) {
            return null;
        }
        return connections.get(device.getDevice().getAddress());
    }

    /**
     * @return the box that connected last of those still connected, or null.
     */
    public synchronized DeviceBean getLastConnectedDevice() {
        DeviceBean last = null;
        // Walks to the end to reach the newest entry; the cost grows with the number of
        // connections.
        for (BleConnection connection : connections.values()) {
            last = connection.getDeviceBean();
        }
        return last;
    }
}
