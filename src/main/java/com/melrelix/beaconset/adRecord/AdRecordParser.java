package com.melrelix.beaconset.adRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdRecordParser {

	/**
	 * Splits an advertisement into its records: a length byte, then that many bytes of type and
	 * data. It stops at a zero length, which pads the rest, or at the end of the bytes.
	 */
	public static List<AdRecord> parse(byte[] scanRecord) {
		List<AdRecord> records = new ArrayList<AdRecord>();
		int index = 0;
		while (scanRecord != null && index < scanRecord.length) {
			int length = scanRecord[index] & 0xFF;
			if (length == 0 || index + 1 >= scanRecord.length)
				break;
			int type = scanRecord[index + 1] & 0xFF;
			int end = Math.min(index + 1 + length, scanRecord.length);
			records.add(new AdRecord(type, Arrays.copyOfRange(scanRecord, index + 2, end)));
			index += 1 + length;
		}
		return records;
	}
}
