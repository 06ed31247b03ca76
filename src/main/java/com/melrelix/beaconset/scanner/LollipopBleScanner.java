/*
 * Scans for advertisements through the platform LE scanner, on one instance bound to the
 * application context. prepare takes the scanner and startScan registers scanCallback with it.
 * Each result that carries a scan record is passed as device, RSSI and raw bytes to the current
 * ScanResultCallback, and stopScan clears that callback and unregisters. Call prepare again after
 * Bluetooth comes back on, since the scanner it holds belongs to that time.
 */
package com.melrelix.beaconset.scanner;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Build;

import java.util.List;

/** Scans through BluetoothLeScanner, from API 21. */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class LollipopBleScanner {

	private static LollipopBleScanner instance;

	private final Context context;
	private BluetoothLeScanner scanner;
	private ScanResultCallback callback;

	/**
	 * A single final object, because stopScan must pass the very callback that startScan
	 * registered.
	 */
	private final ScanCallback scanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			// A result without a scan record has no bytes to parse, so it is skipped.
			if (callback != null && result.getScanRecord() != null)
				callback.onScanResult(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
		}

		@Override
		public void onBatchScanResults(List<ScanResult> results) {
			// Batched results go through the single-result path one by one with callback type 0,
			// so both paths apply the same filtering.
			for (ScanResult result : results)
				onScanResult(0, result);
		}
	};

	private LollipopBleScanner(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized LollipopBleScanner getInstance(Context context) {
		if (instance == null)
			instance = new LollipopBleScanner(context);
		return instance;
	}

	/** Takes the adapter's scanner, which exists only while Bluetooth is on. */
	public void prepare() {
		BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		scanner = manager.getAdapter().getBluetoothLeScanner();
	}

	public void startScan(ScanResultCallback callback) {
		this.callback = callback;
		// With no scanner, only the callback is stored and nothing arrives.
		if (scanner != null)
			scanner.startScan(scanCallback);
	}

	public void stopScan() {
		// Cleared before stopping, so late results are dropped.
		callback = null;
		if (scanner != null)
			scanner.stopScan(scanCallback);
	}
}
