/*
 * Carries one remote signal-strength reading for a connection, with its GATT status. All fields
 * are final.
 */
package com.melrelix.device.baseblelibaray.event;

import android.bluetooth.BluetoothGatt;

/** Posted to EventBus by BaseBleManager's GATT callback. */
public class RemoteRssiEvent {

    public final BluetoothGatt gatt;
    /**
     * In dBm; meaningful only when status is GATT_SUCCESS.
     */
    public final int rssi;
    public final int status;

    public RemoteRssiEvent(BluetoothGatt gatt, int rssi, int status) {
        this.gatt = gatt;
        this.rssi = rssi;
        this.status = status;
    }
}
