/*
 * Carries the outcome of a characteristic write: the connection, the characteristic and the GATT
 * status. All three are final and set once.
 */
package com.melrelix.device.baseblelibaray.event;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/** Posted to EventBus by BaseBleManager's GATT callback. */
public class CharacteristicWriteEvent {

    public final BluetoothGatt gatt;
    public final BluetoothGattCharacteristic characteristic;
    /**
     * A GATT status; BluetoothGatt.GATT_SUCCESS, which is 0, means the remote device accepted the
     * write.
     */
    public final int status;

    public CharacteristicWriteEvent(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        this.gatt = gatt;
        this.characteristic = characteristic;
        this.status = status;
    }
}
