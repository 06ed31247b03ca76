/*
 * Carries one notification or indication of a characteristic's new value, together with the
 * connection it came on. Both fields are final and set once.
 */
package com.melrelix.device.baseblelibaray.event;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/** Posted to EventBus by BaseBleManager's GATT callback. */
public class CharacteristicChangedEvent {

    public final BluetoothGatt gatt;
    /**
     * Its getValue holds the value that was notified.
     */
    public final BluetoothGattCharacteristic characteristic;

    public CharacteristicChangedEvent(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        this.gatt = gatt;
        this.characteristic = characteristic;
    }
}
