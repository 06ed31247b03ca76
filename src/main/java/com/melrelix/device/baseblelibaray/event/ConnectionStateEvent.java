/*
 * Carries a connection change: the GATT status of the operation and the new profile state. All
 * fields are final.
 */
package com.melrelix.device.baseblelibaray.event;

import android.bluetooth.BluetoothGatt;

/** Posted to EventBus by BaseBleManager's GATT callback. */
public class ConnectionStateEvent {

    public final BluetoothGatt gatt;
    public final int status;
    /**
     * A BluetoothProfile state such as STATE_CONNECTED or STATE_DISCONNECTED.
     */
    public final int newState;

    public ConnectionStateEvent(BluetoothGatt gatt, int status, int newState) {
        this.gatt = gatt;
        this.status = status;
        this.newState = newState;
    }
}
