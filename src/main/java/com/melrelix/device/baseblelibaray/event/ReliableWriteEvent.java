package com.melrelix.device.baseblelibaray.event;

import android.bluetooth.BluetoothGatt;

/** Posted to EventBus by BaseBleManager's GATT callback. */
public class ReliableWriteEvent {

    public final BluetoothGatt gatt;
    public final int status;

    public ReliableWriteEvent(BluetoothGatt gatt, int status) {
        this.gatt = gatt;
        this.status = status;
    }
}
