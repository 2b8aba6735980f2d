package com.cynotra.bluetoothble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cynotra.bluetoothble.bean.DeviceBean;
import com.cynotra.bluetoothble.bean.ScanStateBean;
import com.cynotra.bluetoothble.bluetooth.BleConnection;
import com.cynotra.bluetoothble.bluetooth.MultipleBluetoothController;
import com.cynotra.bluetoothble.callback.LeboxGattCallback;
import com.cynotra.bluetoothble.callback.LeboxScanCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The library's entry: finds boxes, connects and disconnects them, and keeps their connections.
 * init must be called before anything else.
 */
public class LeboxManager {

    /**
     * How long one scan runs, in milliseconds.
     */
    private static final long SCAN_TIME = 10000;

    /**
     * Created eagerly; every field stays null until init runs, so calling anything else first
     * throws a NullPointerException.
     */
    private static final LeboxManager INSTANCE = new LeboxManager();

    private Context context;
    private BluetoothAdapter bluetoothAdapter;
    private Handler handler;
    private MultipleBluetoothController multipleBluetoothController;
    private ScanStateBean scanState;

    public static LeboxManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // The application context is kept instead of the caller's, so this singleton does not
        // retain a short-lived context.
        this.context = context.getApplicationContext();
        bluetoothAdapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // The scan timer posts to the main looper, so onScanFinished always runs on the main
        // thread.
        handler = new Handler(Looper.getMainLooper());
        multipleBluetoothController = new MultipleBluetoothController();
        scanState = ScanStateBean.STATE_IDLE;
    }

    /**
     * Reports every result to onLeScan and each new box once to onScanning, then the boxes found
     * to onScanFinished when the scan time is up. A scan asked for while one runs, or while
     * Bluetooth is off, gets onScanStarted(false).
     */
    public void scan(final LeboxScanCallback callback) {
        final BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
        if (scanState == ScanStateBean.STATE_SCANNING || scanner == null) {
            callback.onScanStarted(false);
            return;
        }
        // A new list for each scan, holding one entry per address.
        final List<DeviceBean> found = new ArrayList<>();
        final ScanCallback scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                DeviceBean deviceBean = new DeviceBean(result.getDevice());
                callback.onLeScan(deviceBean);
                // The search by address keeps a box that is reported many times to a single
                // onScanning. The cost grows with the number of boxes found.
                for (DeviceBean bean : found) {
                    if (bean.getDevice().getAddress().equals(result.getDevice().getAddress())) {
                        return;
                    }
                }
                found.add(deviceBean);
                callback.onScanning(deviceBean);
            }
        };
        // The state is set before onScanStarted and startScan, so a scan asked for from inside
        // onScanStarted(true) is refused.
        scanState = ScanStateBean.STATE_SCANNING;
        callback.onScanStarted(true);
        scanner.startScan(scanCallback);
        // This class has no other path that stops a scan. After SCAN_TIME (10 s) the scan stops,
        // the state resets, and only then does onScanFinished see the list.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scanner.stopScan(scanCallback);
                scanState = ScanStateBean.STATE_IDLE;
                callback.onScanFinished(found);
            }
        }, SCAN_TIME);
    }

    /**
     * onStartConnect, then onConnectSuccess once the box's services are discovered, when it becomes
     * the connected device, or onConnectFail.
     */
    public void connect(DeviceBean deviceBean, LeboxGattCallback callback) {
        // onStartConnect always comes before the GATT connect starts, even if that connect fails
        // at once.
        callback.onStartConnect();
        new BleConnection(deviceBean, callback).connect(context);
    }

    /**
     * Sends the box its closing command, then closes the link; the callback given to connect gets
     * onDisConnected(true, ...).
     */
    public void disconnect(DeviceBean deviceBean) {
        // A connection is registered only after its services are discovered, so a box that is
        // still connecting is not found here.
        BleConnection connection = multipleBluetoothController.getConnection(deviceBean);
        if (connection == null) {
            return;
        }
        // Called before connection.disconnect, so the closing command is sent while the link is
        // still up.
        deviceBean.getLeboxImp().beforeCloseConnect();
        connection.disconnect();
    }

    /**
     * @return the box that connected last of those still connected, or null.
     */
    public DeviceBean getConnectedDevice() {
        return multipleBluetoothController.getLastConnectedDevice();
    }

    public MultipleBluetoothController getMultipleBluetoothController() {
        return multipleBluetoothController;
    }
}
