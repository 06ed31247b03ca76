/*
 * A mutable holder for what one scanned device's advertisements yield. MinewBeaconManager fills
 * and updates it through the setters, and one object stays per device while the scan lasts.
 */
package com.melrelix.beaconset;

/**
 * One scanned beacon, as MinewBeaconManager parses it from the advertisements of one device.
 */
public class MinewBeacon {

	private String name;
	/**
	 * The latest signal strength. A later advertisement from the same device overwrites it, for
	 * example -60 then -70.
	 */
	private int rssi;
	private String macAddress;
	private long addTime;
	/**
	 * Goes false once the device has been silent for over 10 seconds.
	 */
	private boolean inRange;
	/**
	 * Left false for a battery frame like the test's.
	 */
	private boolean connectable;
	private String serviceData;
	/**
	 * Kept as text, for example "4".
	 */
	private String txpower;
	/**
	 * The test reads 71 with a voltage of 2950 from its battery frame.
	 */
	private int battery;
	private int batteryVoltage;
	/**
	 * Upper-case hex in 8-4-4-4-12 groups, for example E2C56DB5-DFFB-48D2-B060-D0F5A71096E0.
	 */
	private String uuid;
	/**
	 * Decimal text, for example "1", with minor "2".
	 */
	private String major;
	private String minor;
	private String deviceId;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getRssi() {
		return rssi;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public long getAddTime() {
		return addTime;
	}

	public void setAddTime(long addTime) {
		this.addTime = addTime;
	}

	public boolean isInRange() {
		return inRange;
	}

	public void setInRange(boolean inRange) {
		this.inRange = inRange;
	}

	public boolean isConnectable() {
		return connectable;
	}

	public void setConnectable(boolean connectable) {
		this.connectable = connectable;
	}

	public String getServiceData() {
		return serviceData;
	}

	public void setServiceData(String serviceData) {
		this.serviceData = serviceData;
	}

	public String getTxpower() {
		return txpower;
	}

	public void setTxpower(String txpower) {
		this.txpower = txpower;
	}

	public int getBattery() {
		return battery;
	}

	public void setBattery(int battery) {
		this.battery = battery;
	}

	public int getBatteryVoltage() {
		return batteryVoltage;
	}

	public void setBatteryVoltage(int batteryVoltage) {
		this.batteryVoltage = batteryVoltage;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getMajor() {
		return major;
	}

	public void setMajor(String major) {
		this.major = major;
	}

	public String getMinor() {
		return minor;
	}

	public void setMinor(String minor) {
		this.minor = minor;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
}
