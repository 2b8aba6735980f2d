/*
 * Sends a byte array as consecutive pieces over one characteristic. Each write starts only from
 * the success callback of the one before, so one write is outstanding at a time, and the caller's
 * callback reports each piece as n of total.
 */
package com.cynotra.bluetoothble.bluetooth;

import com.cynotra.bluetoothble.callback.LeboxWriteCallback;
import com.cynotra.bluetoothble.exception.LeboxException;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Writes data in 20-byte pieces, each once the one before is written; a failure stops it.
 */
public class SplitWriter {

    private static final int PIECE_SIZE = 20;

    private BleConnection bleConnection;
    private String serviceUuid;
    private String writeUuid;
    private LeboxWriteCallback callback;
    /**
     * splitWrite appends here and does not clear it.
     */
    private final ArrayList<byte[]> pieces = new ArrayList<>();

    public void splitWrite(BleConnection bleConnection, String serviceUuid, String writeUuid,
                           byte[] data, LeboxWriteCallback callback) {
        this.bleConnection = bleConnection;
        this.serviceUuid = serviceUuid;
        this.writeUuid = writeUuid;
        this.callback = callback;
        // 45 bytes give pieces [0,20), [20,40) and [40,45), reported as 1, 2 and 3 of 3.
        for (int i = 0; i < data.length; i += PIECE_SIZE) {
            pieces.add(Arrays.copyOfRange(data, i, Math.min(i + PIECE_SIZE, data.length)));
        }
        // Empty data leaves no piece 0, so pieces.get throws IndexOutOfBoundsException.
        writePiece(0);
    }

    private void writePiece(final int index) {
        bleConnection.newConnector().withUuid(serviceUuid, writeUuid)
                .writeCharacteristic(pieces.get(index), new LeboxWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        callback.onWriteSuccess(index + 1, pieces.size(), justWrite);
                        if (index + 1 < pieces.size()) {
                            writePiece(index + 1);
                        }
                    }

                    @Override
                    public void onWriteFailure(LeboxException exception) {
                        // No later piece is written after a failure.
                        callback.onWriteFailure(exception);
                    }
                }, writeUuid);
    }
}
