/*
 * Receives a decoded BoxInfoBean on success, or a LeboxException when the box-info read fails.
 */
package com.cynotra.bluetoothble.callback;

import com.cynotra.bluetoothble.bean.BoxInfoBean;
import com.cynotra.bluetoothble.exception.LeboxException;

public abstract class LeboxBoxInfoCallback extends LeboxBaseCallback{
    public abstract void onReadSuccess(BoxInfoBean boxInfoBean);
    public abstract void onReadFailure(LeboxException exception);
}
