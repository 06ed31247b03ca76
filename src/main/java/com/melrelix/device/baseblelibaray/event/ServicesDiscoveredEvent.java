/*
 * Carries the end of service discovery on a connection, with its GATT status.
 */
package com.melrelix.device.baseblelibaray.event;

import android.bluetooth.BluetoothGatt;

/** Posted to EventBus by BaseBleManager's GATT callback. */
public class ServicesDiscoveredEvent {

    public final BluetoothGatt gatt;
    /**
     * On GATT_SUCCESS the connection's getServices returns the discovered services.
     */
    public final int status;

    public ServicesDiscoveredEvent(BluetoothGatt gatt, int status) {
        this.gatt = gatt;
        this.status = status;
    }
}
