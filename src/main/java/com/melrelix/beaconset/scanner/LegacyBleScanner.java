/*
 * Keeps one scanner on the application context so that no activity is held. prepare must run
 * before startScan; otherwise adapter stays null and startScan only records the callback. Each
 * device hit goes through leScanCallback to whichever ScanResultCallback is current.
 */
package com.melrelix.beaconset.scanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

/** Scans through BluetoothAdapter.startLeScan, before API 21. */
@SuppressWarnings("deprecation")
public class LegacyBleScanner {

	private static LegacyBleScanner instance;

	private final Context context;
	private BluetoothAdapter adapter;
	private ScanResultCallback callback;

	/**
	 * It is one final object because stopLeScan must receive the same callback that startLeScan
	 * was given.
	 */
	private final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			if (callback != null)
				callback.onScanResult(device, rssi, scanRecord);
		}
	};

	private LegacyBleScanner(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized LegacyBleScanner getInstance(Context context) {
		if (instance == null)
			instance = new LegacyBleScanner(context);
		return instance;
	}

	public void prepare() {
		BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		adapter = manager.getAdapter();
	}

	public void startScan(ScanResultCallback callback) {
		// Set before scanning starts so that the first result already has somewhere to go.
		this.callback = callback;
		if (adapter != null)
			adapter.startLeScan(leScanCallback);
	}

	public void stopScan() {
		// Cleared first, so a result that arrives while the scan is stopping is dropped.
		callback = null;
		if (adapter != null)
			adapter.stopLeScan(leScanCallback);
	}
}
