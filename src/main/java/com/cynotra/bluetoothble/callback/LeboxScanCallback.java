/*
 * Scan listener that extends no base callback. Only onLeScan has a default, empty body, so
 * overriding it is optional.
 */
package com.cynotra.bluetoothble.callback;

import com.cynotra.bluetoothble.bean.DeviceBean;

import java.util.List;

public abstract class LeboxScanCallback {
    public abstract void onScanStarted(boolean success);

    public void onLeScan(DeviceBean bleDevice) {
    }

    public abstract void onScanning(DeviceBean result);

    public abstract void onScanFinished(List<DeviceBean> scanResultList);
}
