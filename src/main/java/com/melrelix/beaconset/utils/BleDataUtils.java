package com.melrelix.beaconset.utils;

import com.melrelix.beaconset.adRecord.AdRecord;
import com.melrelix.beaconset.adRecord.AdRecordParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BleDataUtils {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	public static String bytesToHex(byte[] bytes) {
		char[] hex = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			hex[i * 2] = HEX[(bytes[i] >> 4) & 0x0F];
			hex[i * 2 + 1] = HEX[bytes[i] & 0x0F];
		}
		return new String(hex);
	}

	public static byte[] hexToBytes(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		return bytes;
	}

	/** Reverses the bytes in place. */
	public static void reverseBytes(byte[] bytes) {
		for (int i = 0, j = bytes.length - 1; i < j; i++, j--) {
			byte b = bytes[i];
			bytes[i] = bytes[j];
			bytes[j] = b;
		}
	}

	/**
	 * The advertisement's manufacturerData (type 0xFF), serviceData (0x16) and txPowerLevel
	 * (0x0A), each as upper-case hex of the bytes as they stand in the record, and serviceUUIDs
	 * (0x02, 0x03, 0x06, 0x07) as the text of a JSON array of such strings. Absent types are left
	 * out.
	 */
	public static JSONObject parseScanRecord(byte[] scanRecord) {
		JSONObject data = new JSONObject();
		JSONArray serviceUUIDs = new JSONArray();
		try {
			for (AdRecord record : AdRecordParser.parse(scanRecord)) {
				String hex = bytesToHex(record.getData());
				switch (record.getType()) {
					case 0xFF:
						data.put("manufacturerData", hex);
						break;
					case 0x16:
						data.put("serviceData", hex);
						break;
					case 0x0A:
						data.put("txPowerLevel", hex);
						break;
					case 0x02:
					case 0x03:
					case 0x06:
					case 0x07:
						serviceUUIDs.put(hex);
						break;
					default:
						break;
				}
			}
			if (serviceUUIDs.length() > 0)
				data.put("serviceUUIDs", serviceUUIDs.toString());
		} catch (JSONException e) {
		}
		return data;
	}
}
