package com.cynotra.bluetoothble.utils;

import java.util.Arrays;

/**
 * Frames and hex text. A frame is the command byte followed by its data bytes.
 */
public class HexUtil {

    /**
     * data must not be null; cmd 0x10 with {0x01, 0x02} gives {0x10, 0x01, 0x02}.
     */
    public static byte[] packCMD(byte cmd, byte[] data) {
        byte[] frame = new byte[data.length + 1];
        frame[0] = cmd;
        System.arraycopy(data, 0, frame, 1, data.length);
        return frame;
    }

    /**
     * Throws on an empty frame; the command area is always exactly one byte.
     */
    public static byte[] getCmdArea(byte[] frame) {
        return new byte[]{frame[0]};
    }

    public static byte[] getDataArea(byte[] frame) {
        // A one-byte frame gives an empty data area.
        return Arrays.copyOfRange(frame, 1, frame.length);
    }

    public static String formatHexString(byte[] data, boolean addSpace) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            if (addSpace && sb.length() > 0) {
                sb.append(' ');
            }
            // Masking gives 0..255, so every byte prints as two digits and -1 prints as FF.
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    /**
     * @return the byte's two hex digits, 0x05 gives "05".
     */
    public static String pad(byte b) {
        return formatHexString(new byte[]{b}, false);
    }
}
