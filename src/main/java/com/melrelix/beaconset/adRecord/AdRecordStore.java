/*
 * Wraps one advertisement's records. The list is stored and returned as given, not copied.
 */
package com.melrelix.beaconset.adRecord;

import java.util.List;

/** The records of one advertisement. */
public class AdRecordStore {

	private final List<AdRecord> records;

	public AdRecordStore(List<AdRecord> records) {
		this.records = records;
	}

	public List<AdRecord> getRecords() {
		return records;
	}
}
