package com.melrelix.beaconset;

import java.util.List;

/** What MinewBeaconManager reports while it scans. */
public interface MinewBeaconManagerListener {

	/** Beacons first seen since the last report. */
	void onAppearBeacons(List<MinewBeacon> minewBeacons);

	/** Beacons silent for 10 seconds. */
	void onDisappearBeacons(List<MinewBeacon> minewBeacons);

	/** Beacons in range, every range interval. */
	void onRangeBeacons(List<MinewBeacon> minewBeacons);

	/** The phone's Bluetooth was switched on or off. */
	void onUpdateState(BluetoothState state);
}
