/*
 * Receives each box notification wrapped in a NotifyBean for decoding.
 */
package com.cynotra.bluetoothble.callback;

import com.cynotra.bluetoothble.bean.NotifyBean;

public abstract class LeboxNotifyCallback extends LeboxBaseCallback{
        public abstract void onDataChangeNotify(NotifyBean notifyBean);
}
