/*
 * The answers of checkBluetoothState, also passed to onUpdateState.
 */
package com.melrelix.beaconset;

public enum BluetoothState {
	BluetoothStateNotSupported,
	BluetoothStatePowerOn,
	BluetoothStatePowerOff
}
