package com.melrelix.beaconset.scanner;

import android.bluetooth.BluetoothDevice;

/** One advertisement: the device, its signal strength and the raw advertisement bytes. */
public interface ScanResultCallback {
	void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord);
}
