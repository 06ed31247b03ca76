/*
 * Turns the system's Bluetooth on/off broadcast into a BluetoothState for the listener that
 * MinewBeaconManager holds. A broadcast that arrives when no listener is set is dropped.
 */
package com.melrelix.beaconset;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Tells the manager's listener when Bluetooth has been switched on or off. */
public class BluetoothChangedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		MinewBeaconManagerListener listener = MinewBeaconManager.getInstance(context)
				.getMinewBeaconManagerListener();
		if (listener == null)
			return;
		// ERROR is the default when the extra is missing, so such an intent matches neither
		// branch. The TURNING_ON and TURNING_OFF states are ignored as well, which gives one
		// report per switch.
		int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
		if (state == BluetoothAdapter.STATE_ON)
			listener.onUpdateState(BluetoothState.BluetoothStatePowerOn);
		else if (state == BluetoothAdapter.STATE_OFF)
			listener.onUpdateState(BluetoothState.BluetoothStatePowerOff);
	}
}
