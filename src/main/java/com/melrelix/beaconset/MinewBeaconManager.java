/*
 * Turns BLE scan results into MinewBeacon records and reports appear, disappear and range events
 * to a listener on the main thread. Each result from the platform scanner goes through
 * scanResultCallback to handleScanResult, which either builds a new beacon (addBeacon for
 * service-data-only frames, inline for manufacturer frames) or refreshes the stored one found by
 * normalized address. The static scannedBeacons, beaconsByAddress and inRangeBeacons, plus
 * appearedBeacons, are shared between that path and the repeating Handler tasks that startScan
 * posts and stopScan removes. getInstance must run first because it alone sets appContext, which
 * scanning, service binding and receiver registration all use.
 */
package com.melrelix.beaconset;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.melrelix.beaconset.adRecord.AdRecord;
import com.melrelix.beaconset.adRecord.AdRecordParser;
import com.melrelix.beaconset.adRecord.AdRecordStore;
import com.melrelix.beaconset.listener.ScanBeaconsListener;
import com.melrelix.beaconset.scanner.LegacyBleScanner;
import com.melrelix.beaconset.scanner.LollipopBleScanner;
import com.melrelix.beaconset.scanner.ScanResultCallback;
import com.melrelix.beaconset.utils.BleDataUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is created lazily, but the beacon collections are static, so clearData and
 * startScan empty them for every caller.
 */
public class MinewBeaconManager {

	/** 目前连接的ConnectService.完成与beacon连接的集合类 */
	private ConnectService connectService;

	/** startService是否已绑定ConnectService */
	private boolean serviceBound;

	/** 搜索蓝牙的回调接口 */
	public ScanCallback mScanCallback;

	/** 上下文 */
	private static Context appContext;

	/** 所有扫描到的beacon */
	public static List<MinewBeacon> scannedBeacons = new ArrayList<MinewBeacon>();

	/** 通过address找到beacon.避免不必要的循环查找 */
	private static HashMap<String, MinewBeacon> beaconsByAddress = new HashMap<String, MinewBeacon>();

	/** 为了区分不同的beacon。appearedBeacons中发现新的beacon都会被装进去,并且每3秒出一次通知 */
	private ArrayList<MinewBeacon> appearedBeacons = new ArrayList<MinewBeacon>();

	/** 进入阈值范围内的beacon,即是rangeBeacons */
	public static List<MinewBeacon> inRangeBeacons = new ArrayList<MinewBeacon>();

	/** 单例MinewBeaconManager */
	private static MinewBeaconManager instance;

	/** MinewBeaconManager的回调接口 */
	private MinewBeaconManagerListener listener;

	/** 扫描结果recordlistener接口 */
	private ScanBeaconsListener scanListener;

	/** range回调的时间间隔,默认为一秒 */
	private long rangeInterval = 1000;

	/** 用于listener回调的handler */
	private Handler listenerHandler = new Handler(Looper.getMainLooper());

	/** 执行listener的回调线程,将收集的beacon返回给用户 */
	private Runnable listenerTask = new Runnable() {

		@Override
		public void run() {
			// Hands over the live scannedBeacons list on each tick, so the listener sees later
			// additions and removals made by the scan and disappear paths.
			if (scanListener != null)
				scanListener.onScanBeacons(scannedBeacons);
			// Repeats every 1000 ms no matter what rangeInterval is, until stopScan removes it.
			listenerHandler.postDelayed(this, 1000);
		}
	};

	/** appearBeacons的回调 */
	Handler appearHandler = new Handler(Looper.getMainLooper());

	/** 处理appearedBeacons. */
	Runnable appearTask = new Runnable() {

		@Override
		public void run() {
			// The listener receives the same list object that is cleared right after the call, so
			// a listener that keeps the reference later finds it empty.
			if (listener != null && appearedBeacons.size() > 0) {
				listener.onAppearBeacons(appearedBeacons);
			}
			// Clearing even without a listener stops new beacons from piling up and being reported
			// late once a listener is set.
			appearedBeacons.clear();

			appearHandler.postDelayed(this, 3000);
		}
	};

	/** disappearBeacons的回调 */
	Handler disappearHandler = new Handler(Looper.getMainLooper());

	Runnable disappearTask = new Runnable() {

		@Override
		public void run() {
			if (listener != null) {
				// With a 1 s check and a strict 10 s limit, a beacon last seen at time 0 survives
				// the check at 10000 ms (10000 > 10000 is false) and is dropped at the check near
				// 11000 ms.
				long currentTime = System.currentTimeMillis();
				ArrayList<MinewBeacon> disappearedBeacons = new ArrayList<MinewBeacon>();
				for (MinewBeacon minewBeacon : scannedBeacons) {
					if (currentTime - minewBeacon.getAddTime() > 1000 * 10) {
						disappearedBeacons.add(minewBeacon);
						// 加入消失列表并设置该beacon不在阈值范围内
						minewBeacon.setInRange(false);
					}
				}

				// 移出列表,再次收到广播时作为新的beacon出现
				scannedBeacons.removeAll(disappearedBeacons);
				// Removing through the values view deletes the map entries that point to these
				// beacons, so the next advertisement from the same address takes the new-beacon
				// path and appears again.
				beaconsByAddress.values().removeAll(disappearedBeacons);
				if (disappearedBeacons.size() > 0)
					listener.onDisappearBeacons(disappearedBeacons);

			}

			disappearHandler.postDelayed(this, 1000);// 10秒未收到beacon广播则判定为消失
		}
	};

	/** rangeBeacon的回调 */
	Handler rangeHandler = new Handler(Looper.getMainLooper());

	Runnable rangeTask = new Runnable() {

		@Override
		public void run() {

			if (listener != null) {
				// Within this class the in-range flag is cleared only for beacons that
				// disappearTask also removes.
				ArrayList<MinewBeacon> minewBeacons = new ArrayList<MinewBeacon>();
				for (MinewBeacon minewBeacon : scannedBeacons) {
					if (minewBeacon.isInRange()) {
						minewBeacons.add(minewBeacon);
					}
				}
				// The static field is replaced with a fresh list on every run, even an empty one,
				// while the listener is only called when something is in range.
				inRangeBeacons = minewBeacons;
				if (minewBeacons.size() > 0) {
					listener.onRangeBeacons(minewBeacons);
				}
			}

			// The interval is read on every reschedule, so setRangeInterval takes effect after the
			// next run.
			rangeHandler.postDelayed(this, rangeInterval);
		}
	};

	private BluetoothChangedReceiver bluetoothChangedReceiver;

	/**
	 * Both the legacy and the Lollipop scanner deliver results through this one adapter.
	 */
	private ScanResultCallback scanResultCallback = new ScanResultCallback() {

		@Override
		public void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
			handleScanResult(device, rssi, scanRecord);
		}
	};

	/**
	 * Splits 32 hex characters into 8-4-4-4-12 groups, e.g. "0123456789ABCDEF0123456789ABCDEF"
	 * becomes "01234567-89AB-CDEF-0123-456789ABCDEF"; shorter input comes back unchanged and
	 * characters after the 32nd are dropped.
	 */
	private String formatUuid(String uuid) {
		if (uuid.length() < 32)
			return uuid;
		String formatUuid = uuid.substring(0, 8) + "-" + uuid.substring(8, 12) + "-"
				+ uuid.substring(12, 16) + "-" + uuid.substring(16, 20) + "-"
				+ uuid.substring(20, 32);
		return formatUuid;
	}

	/**
	 * Builds and registers a beacon for frames with no manufacturer data; handleScanResult calls
	 * it only after an E1FF, F0FF or F2FF service-data prefix has passed its checks.
	 */
	private void addBeacon(BluetoothDevice device, int rssi, String address, JSONObject data,
			byte[] scanRecord) {
		MinewBeacon minewBeacon = new MinewBeacon();
		minewBeacon.setRssi(rssi);
		parseBeaconName(minewBeacon, new AdRecordStore(AdRecordParser.parse(scanRecord)));
		minewBeacon.setAddTime(System.currentTimeMillis());
		minewBeacon.setMacAddress(device.getAddress());
		minewBeacon.setInRange(true);
		minewBeacon.setConnectable(true);

		String serviceData = null;
		String serviceUUIDs = "";
		// If serviceData is missing, getString throws before optString runs, so serviceData stays
		// null, serviceUUIDs stays "" and the tx-power-only branch is taken.
		try {
			serviceData = data.getString("serviceData");
			serviceUUIDs = data.optString("serviceUUIDs");
		} catch (JSONException e) {
		}
		if ((serviceData == null) || ("".equals(serviceData))) {
			int power = 0;
			try {
				// txPowerLevel is read as hex; a missing or unparsable value leaves 0.
				power = Integer.parseInt(data.getString("txPowerLevel"), 16);
			} catch (Exception e) {
			}
			minewBeacon.setTxpower("" + power);
		} else {
			minewBeacon.setServiceData(serviceData);
			// F2FF frames carry a voltage in characters 4 to 8 instead of a percent; e.g.
			// "F2FF0BB8..." gives 0x0BB8 = 3000, which voltageToPercent maps to 100.
			if (serviceData.toUpperCase().startsWith("F2FF")) {
				int voltage = voltageToPercent(serviceData);
				minewBeacon.setBattery(voltage);
				minewBeacon.setConnectable(false);
				if (serviceData.length() >= 8) {
					int bVoltage = Integer.parseInt(serviceData.substring(4, 8), 16);
					minewBeacon.setBatteryVoltage(bVoltage);
				}
				try {
					// When serviceUUIDs is "" the JSONArray constructor throws and no UUID is set;
					// otherwise the first entry has its byte order reversed before it is stored as
					// undashed hex.
					JSONArray arrays = new JSONArray(serviceUUIDs);
					String sUUID = arrays.optString(0);
					if (!TextUtils.isEmpty(sUUID)) {
						byte[] uuid = BleDataUtils.hexToBytes(sUUID);
						BleDataUtils.reverseBytes(uuid);
						sUUID = BleDataUtils.bytesToHex(uuid);
						minewBeacon.setUuid(sUUID);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			} else {
				minewBeacon.setBattery(parseBatteryLevel(serviceData));
			}

			// This prefix test is case-sensitive, unlike the upper-cased F2FF test. For
			// "A5FD64000100020000001F": major "0001" is 1, minor "0002" is 2, fingerprint
			// "0000001F" starts with "0000", so the device id is 0x001F = 31. With exactly 18
			// characters the id part is empty, parseLong throws and no id is set.
			if ((serviceData.startsWith("A5FD")) || (serviceData.startsWith("81AB"))) {
				if (serviceData.length() >= 18) {
					String fingerPrint = serviceData.substring(14);
					minewBeacon.setMajor("" + Integer.parseInt(serviceData.substring(6, 10), 16));
					minewBeacon.setMinor(""
							+ Integer.parseInt(serviceData.substring(10, 14), 16));

					if (fingerPrint.startsWith("0000")) {
						try {
							minewBeacon.setDeviceId(""
									+ Long.parseLong(fingerPrint.substring(4), 16));
						} catch (NumberFormatException e) {
						}
					}
				}
			} else if (serviceData.toUpperCase().startsWith("F2FF")) {
				// Only F2FF frames of at least 28 characters carry major at characters 8 to 12 and
				// minor at 12 to 16.
				if (serviceData.length() >= 28) {
					minewBeacon.setMajor(""
							+ Integer.parseInt(serviceData.substring(8, 12), 16));
					minewBeacon.setMinor(""
							+ Integer.parseInt(serviceData.substring(12, 16), 16));
				}
			}
			int power = 0;
			try {
				power = Integer.parseInt(data.getString("txPowerLevel"), 16);
			} catch (Exception e) {

			}
			minewBeacon.setTxpower("" + power);
		}

		// appearedBeacons is drained by appearTask; the other two collections hold the beacon
		// until disappearTask or a new scan removes it.
		beaconsByAddress.put(address, minewBeacon);
		scannedBeacons.add(minewBeacon);
		appearedBeacons.add(minewBeacon);
	}

	private void handleScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {

		// "AA:BB:CC:DD:EE:FF" becomes the key "aabbccddeeff", so both insert and lookup go through
		// this same form.
		String address = device.getAddress().toLowerCase().replace(":", "");
		// 如果不是新的beacon.直接更新
		MinewBeacon minewBeacon;
		if (!beaconsByAddress.containsKey(address)) {
			JSONObject data = BleDataUtils.parseScanRecord(scanRecord);
			String serviceUUIDs = data.optString("serviceUUIDs");
			// Advertisements listing FEAA are never stored, so they are parsed again and dropped
			// on every receipt.
			if ((serviceUUIDs != null)
					&& ((serviceUUIDs.contains("FEAA") || (serviceUUIDs.contains("feaa"))))) {
				return;
			}

			String manufacturerData = data.optString("manufacturerData");
			String serviceData = data.optString("serviceData");
			// With no manufacturer data only known service-data prefixes are accepted: E1FF needs
			// at least 8 characters, "A1" at characters 4 to 6 and a value of 0 or 1 at 6 to 8
			// (e.g. "E1FFA101..."); F0FF is always taken; F2FF is matched in any case; anything
			// else is ignored.
			if ((manufacturerData == null) || (manufacturerData.equals(""))) {
				if ((serviceData != null) && (!"".equals(serviceData))) {
					if (serviceData.startsWith("E1FF") || serviceData.startsWith("e1ff")
							|| serviceData.startsWith("F0FF") || serviceData.startsWith("f0ff")) {
						if ((serviceData.startsWith("E1FF") || serviceData.startsWith("e1ff"))
								&& serviceData.length() >= 8) {
							String deviceType = serviceData.substring(4, 6);
							if (deviceType.equals("A1") || deviceType.equals("a1")) {
								String dType = serviceData.substring(6, 8);
								if (Integer.parseInt(dType, 16) == 0
										|| Integer.parseInt(dType, 16) == 1) {
									addBeacon(device, rssi, address, data, scanRecord);
								}
							}

						}
						if (serviceData.startsWith("F0FF") || serviceData.startsWith("f0ff")) {
							addBeacon(device, rssi, address, data, scanRecord);
						}

					} else {
						if (serviceData.toUpperCase().startsWith("F2FF")) {
							addBeacon(device, rssi, address, data, scanRecord);
						}
					}
				}
			} else {
				// Manufacturer data must be exactly 50 or 52 hex characters; the UUID is read from
				// characters 8 to 40, major from 40 to 44 and minor from 44 to 48, e.g. "0001" at
				// 40 gives major "1".
				if (((manufacturerData != null) && (((manufacturerData.length() != 50) && (manufacturerData
						.length() != 52))))) {
					return;
				}
				minewBeacon = new MinewBeacon();
				minewBeacon.setRssi(rssi);
				parseBeaconName(minewBeacon, new AdRecordStore(AdRecordParser.parse(scanRecord)));

				minewBeacon.setAddTime(System.currentTimeMillis());
				minewBeacon.setMacAddress(device.getAddress());
				minewBeacon.setInRange(true);
				String uuid = manufacturerData.substring(8, 40);
				uuid = uuid.toUpperCase();
				uuid = formatUuid(uuid);
				minewBeacon.setUuid(uuid);
				minewBeacon.setMajor(""
						+ Integer.parseInt(manufacturerData.substring(40, 44), 16));
				minewBeacon.setMinor(""
						+ Integer.parseInt(manufacturerData.substring(44, 48), 16));

				if ((serviceData == null) || ("".equals(serviceData))) {
					int power = 0;
					try {
						power = Integer.parseInt(data.getString("txPowerLevel"), 16);
					} catch (Exception e) {
					}
					minewBeacon.setTxpower("" + power);
				} else {
					minewBeacon.setServiceData(serviceData);
					// Battery is read as a percent from characters 4 to 6; an A5FD/81AB frame then
					// overrides the major and minor taken from manufacturer data.
					int voltage = parseBatteryLevel(serviceData);
					minewBeacon.setBattery(voltage);
					minewBeacon.setConnectable(true);
					if ((serviceData.startsWith("A5FD"))
							|| (serviceData.startsWith("81AB"))) {
						if (serviceData.length() >= 18) {
							String fingerPrint = serviceData.substring(14);
							minewBeacon.setMajor(""
									+ Integer.parseInt(serviceData.substring(6, 10), 16));
							minewBeacon.setMinor(""
									+ Integer.parseInt(serviceData.substring(10, 14), 16));

							if (fingerPrint.startsWith("0000")) {
								try {
									minewBeacon.setDeviceId(""
											+ Long.parseLong(fingerPrint.substring(4), 16));
								} catch (NumberFormatException e) {
								}
							}
						}
					}

					int power = 0;
					try {
						power = Integer.parseInt(data.getString("txPowerLevel"), 16);
					} catch (Exception e) {
					}
					minewBeacon.setTxpower("" + power);
				}

				beaconsByAddress.put(address, minewBeacon);
				scannedBeacons.add(minewBeacon);
				appearedBeacons.add(minewBeacon);
			}

		} else {
			// Refreshing addTime on every receipt is what keeps a beacon out of disappearTask's 10
			// s cut-off.
			minewBeacon = beaconsByAddress.get(address);

			minewBeacon.setInRange(true);
			minewBeacon.setRssi(rssi);
			minewBeacon.setAddTime(System.currentTimeMillis());

			parseBeaconName(minewBeacon, new AdRecordStore(AdRecordParser.parse(scanRecord)));

			JSONObject data = BleDataUtils.parseScanRecord(scanRecord);
			String serviceData = data.optString("serviceData");
			String manufacturerData = data.optString("manufacturerData");
			// With manufacturer data, only an F2FF service frame makes the beacon non-connectable;
			// when this packet lacks service data, the stored service data decides and the battery
			// is left untouched, and with none stored the beacon is marked non-connectable.
			if ((manufacturerData != null) && (!manufacturerData.equals(""))) {
				if ((serviceData != null) && (!"".equals(serviceData))) {
					minewBeacon.setServiceData(serviceData);
					if (serviceData.toUpperCase().startsWith("F2FF")) {
						minewBeacon.setConnectable(false);
					} else {
						minewBeacon.setConnectable(true);
					}
				} else if (!TextUtils.isEmpty(minewBeacon.getServiceData())) {
					if (minewBeacon.getServiceData().toUpperCase().startsWith("F2FF")) {
						minewBeacon.setConnectable(false);
					} else {
						minewBeacon.setConnectable(true);
					}
					return;
				} else {
					minewBeacon.setConnectable(false);
					return;
				}
			} else {
				// A packet with neither manufacturer nor service data changes only the fields
				// already set above.
				if ((serviceData == null) || ("".equals(serviceData))) {
					return;
				}
				minewBeacon.setServiceData(serviceData);
				// F2FF updates its battery from the voltage and returns early, so it never reaches
				// the percent parse at the end.
				if (serviceData.toUpperCase().startsWith("F2FF")) {
					minewBeacon.setConnectable(false);
					int voltage = voltageToPercent(serviceData);
					minewBeacon.setBattery(voltage);
					if (serviceData.length() >= 8) {
						int bVoltage = Integer.parseInt(serviceData.substring(4, 8), 16);
						minewBeacon.setBatteryVoltage(bVoltage);
					}
					return;
				}
				minewBeacon.setConnectable(true);
			}
			// Reached for manufacturer frames with service data and for non-F2FF service-only
			// frames.
			int voltage = parseBatteryLevel(serviceData);
			minewBeacon.setBattery(voltage);
		}

	}

	/**
	 * Takes the first AD record of type 9, the BLE complete local name, reading one character per
	 * byte; an empty name becomes "N/A" and without such a record the name is left as it was.
	 */
	private void parseBeaconName(MinewBeacon minewBeacon, AdRecordStore adRecordStore) {
		for (AdRecord adRecord : adRecordStore.getRecords()) {
			// 09 -- 公布beacon的名称
			if (adRecord.getType() == 9) {
				String name = convertHexToString(BleDataUtils.bytesToHex(adRecord
						.getData()));
				minewBeacon.setName(TextUtils.isEmpty(name) ? "N/A" : name);
				break;
			}
		}
	}

	/**
	 * Characters 4 to 6 as hex, e.g. "81AB5A..." gives 90; data shorter than 6 characters gives 0.
	 */
	private int parseBatteryLevel(String serviceData) {
		int batteryLevel = 0;
		if (serviceData.length() >= 6)
			batteryLevel = Integer.parseInt(serviceData.substring(4, 6), 16);
		return batteryLevel;
	}

	/**
	 * Piecewise-linear map with integer division: 3000 and above is 100, then bands down to 2900,
	 * 2740, 2440 and 2100 reach 42, 18, 6 and 0. E.g. 2950 gives 100 - 50*58/100 = 71; 2100 or
	 * less, or data under 8 characters, gives 0.
	 */
	private int voltageToPercent(String frameData) {
		int percent = 0;
		if (frameData.length() >= 8) {
			int voltage = Integer.parseInt(frameData.substring(4, 8), 16);
			if (voltage >= 3000)
				percent = 100;
			else if (voltage > 2900)
				percent = 100 - (3000 - voltage) * 58 / 100;
			else if (voltage > 2740)
				percent = 42 - (2900 - voltage) * 24 / 160;
			else if (voltage > 2440)
				percent = 18 - (2740 - voltage) * 12 / 300;
			else if (voltage > 2100)
				percent = 6 - (2440 - voltage) * 6 / 340;
		}
		return percent;
	}

	/**
	 * Leaves appearedBeacons and inRangeBeacons untouched.
	 */
	public static void clearData() {
		scannedBeacons.clear();
		beaconsByAddress.clear();
	}

	/**
	 * 返回MinewBeaconManager的单例.
	 * 
	 * @param context
	 *            上下文
	 * @return MinewBeaconManager的单例
	 */
	public static MinewBeaconManager getInstance(Context context) {
		// Only the first call's context is used; its application context is kept so no activity is
		// held.
		if (instance == null) {
			synchronized (MinewBeaconManager.class) {
				if (instance == null) {
					instance = new MinewBeaconManager();
					appContext = context.getApplicationContext();
				}
			}
		}
		return instance;

	}

	/**
	 * 检查设备蓝牙状态.
	 * 
	 * @return 蓝牙状态
	 */
	public BluetoothState checkBluetoothState() {
		// Reports not-supported when the device lacks the BLE feature; otherwise the result
		// follows whether the default adapter is enabled.
		if (!appContext.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE))
			return BluetoothState.BluetoothStateNotSupported;
		if (appContext != null) {
			BluetoothManager manager = (BluetoothManager) appContext
					.getSystemService(Context.BLUETOOTH_SERVICE);
			BluetoothAdapter adapter = manager.getAdapter();

			if (adapter.isEnabled()) {
				return BluetoothState.BluetoothStatePowerOn;
			} else
				return BluetoothState.BluetoothStatePowerOff;
		}
		return BluetoothState.BluetoothStatePowerOff;
	}

	public String convertHexToString(String hex) {
		StringBuilder sb = new StringBuilder();

		// Reads two hex digits per character, e.g. "4D42" gives "MB"; a trailing odd digit is
		// ignored.
		for (int i = 0; i < hex.length() - 1; i += 2) {
			// grab the hex in pairs
			String output = hex.substring(i, (i + 2));
			// convert hex to decimal
			int decimal = Integer.parseInt(output, 16);
			// convert the decimal to character
			sb.append((char) decimal);
		}

		return sb.toString();
	}

	public ConnectService getConnectService() {
		return connectService;
	}

	public MinewBeaconManagerListener getMinewBeaconManagerListener() {
		return listener;
	}

	/**
	 * 得到当前的监听时间间隔
	 * 
	 * @return 监听时间间隔
	 */
	public long getRangeInterval() {
		return rangeInterval;
	}

	/** 注册ble蓝牙状态变化的广播 */
	public void registerBleChangeBroadcast() {
		// A second call while registered does nothing, which keeps the receiver from being
		// registered twice.
		if (bluetoothChangedReceiver == null) {
			bluetoothChangedReceiver = new BluetoothChangedReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			appContext.getApplicationContext().registerReceiver(bluetoothChangedReceiver,
					filter);
		}
	}

	public void setMinewbeaconManagerListener(MinewBeaconManagerListener listener) {
		this.listener = listener;
	}

	/**
	 * 设置监听时间间隔
	 * 
	 * @param rangeInterval
	 *            监听时间间隔
	 */
	public void setRangeInterval(long rangeInterval) {
		// Values under 100 ms are raised to 100 with a log entry, e.g. 50 becomes 100.
		if (rangeInterval < 100) {
			Log.e("MinewBeaconManager", "The minimum value of rangeInterval is 100");
			rangeInterval = 100;
		}
		this.rangeInterval = rangeInterval;
	}

	/** 开始扫描beacon */
	public void startScan() {
		// 清除之前的数据
		scannedBeacons.clear();
		beaconsByAddress.clear();
		// Builds below Lollipop use the legacy scanner; the same check in stopScan must pick the
		// same one.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			LegacyBleScanner scanner = LegacyBleScanner.getInstance(appContext);
			scanner.prepare();
			scanner.startScan(scanResultCallback);
		} else {
			LollipopBleScanner scanner = LollipopBleScanner.getInstance(appContext);
			scanner.prepare();
			scanner.startScan(scanResultCallback);
		}
		// 启动出现、消失及范围回调,已在运行的先移除
		appearHandler.removeCallbacks(appearTask);
		disappearHandler.removeCallbacks(disappearTask);
		rangeHandler.removeCallbacks(rangeTask);
		// Posting right after the removals leaves exactly one copy of each task, even when
		// startScan is called twice.
		appearHandler.post(appearTask);
		disappearHandler.post(disappearTask);
		rangeHandler.post(rangeTask);
	}

	/**
	 * <p>
	 * 该重载方法为用户提供已扫描到的recordlist
	 * </p>
	 * 
	 * @param scanListener
	 *            扫描结果监听
	 */
	public void startScan(ScanBeaconsListener scanListener) {
		// Sets the record listener and restarts its 1 s task before scanning; the no-argument
		// startScan leaves that task alone.
		this.scanListener = scanListener;
		listenerHandler.removeCallbacks(listenerTask);
		listenerHandler.post(listenerTask);
		// scan a beacon
		startScan();
	}

	/**
	 * 开启连接服务，绑定ConnectService。
	 */
	public void startService() {
		Intent bindIntent = new Intent(appContext, ConnectService.class);
		bindIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// serviceBound records whether binding started; connectService is only filled later in
		// onServiceConnected, so getConnectService returns null until then.
		serviceBound = appContext.getApplicationContext().bindService(bindIntent, serviceConnection,
				Context.BIND_AUTO_CREATE);
	}

	/** 停止扫描beacon */
	public void stopScan() {
		// Stops the same scanner that startScan chose and removes all four tasks, but keeps the
		// collected beacons.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			LegacyBleScanner.getInstance(appContext).stopScan();
		} else {
			LollipopBleScanner.getInstance(appContext).stopScan();
		}
		appearHandler.removeCallbacks(appearTask);
		disappearHandler.removeCallbacks(disappearTask);
		rangeHandler.removeCallbacks(rangeTask);
		listenerHandler.removeCallbacks(listenerTask);
	}

	/** 停止连接服务 */
	public void stopService() {
		// Unbinds only after a successful bind, and clears the service so getConnectService
		// returns null afterwards.
		if (serviceBound) {
			appContext.getApplicationContext().unbindService(serviceConnection);
			serviceBound = false;
			connectService = null;
		}
	}

	/** 取消注册ble蓝牙状态变化的广播 */
	public void unRegisterBleChangeBroadcast() {
		// Unregisters only a receiver this instance registered, so repeated calls do nothing.
		if (bluetoothChangedReceiver != null) {
			appContext.getApplicationContext().unregisterReceiver(bluetoothChangedReceiver);
			bluetoothChangedReceiver = null;
		}
	}

	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder binder) {
			// The cast requires the binder to be ConnectService's own ConnectBinder.
			ConnectService.ConnectBinder connectBinder = (ConnectService.ConnectBinder) binder;

			connectService = connectBinder.getService();
		}

		// Leaves connectService and serviceBound unchanged when the service drops.
		@Override
		public void onServiceDisconnected(ComponentName componentName) {

		}

	};

}
