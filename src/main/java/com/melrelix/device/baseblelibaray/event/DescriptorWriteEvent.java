/*
 * Carries the outcome of a descriptor write: the connection, the descriptor and the GATT status.
 * All three are final and set once.
 */
package com.melrelix.device.baseblelibaray.event;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;

/** Posted to EventBus by BaseBleManager's GATT callback. */
public class DescriptorWriteEvent {

    public final BluetoothGatt gatt;
    public final BluetoothGattDescriptor descriptor;
    /**
     * BluetoothGatt.GATT_SUCCESS, which is 0, means the write, for example enabling notifications,
     * was accepted.
     */
    public final int status;

    public DescriptorWriteEvent(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        this.gatt = gatt;
        this.descriptor = descriptor;
        this.status = status;
    }
}
