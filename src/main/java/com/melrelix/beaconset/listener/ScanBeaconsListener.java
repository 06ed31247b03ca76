package com.melrelix.beaconset.listener;

import com.melrelix.beaconset.MinewBeacon;

import java.util.List;

/** Every second of a scan: all the beacons scanned so far. */
public interface ScanBeaconsListener {
	void onScanBeacons(List<MinewBeacon> minewBeacons);
}
