/*
 * Holds one parsed record: its type byte as 0 to 255, and the data after the type. The array is
 * stored as given, not copied.
 */
package com.melrelix.beaconset.adRecord;

/** One length-type-data record of an advertisement. */
public class AdRecord {

	private final int type;
	private final byte[] data;

	public AdRecord(int type, byte[] data) {
		this.type = type;
		this.data = data;
	}

	public int getType() {
		return type;
	}

	public byte[] getData() {
		return data;
	}
}
