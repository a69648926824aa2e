/*
 * Holds one scanned Bluetooth LE device's name, address, kind and signal strength as a
 * serializable value; the constructor maps its integer kind code through the enum, so unrecognised
 * codes become UNKNOWN.
 */
package com.dorsazo.library;

import java.io.Serializable;

public class EDBLEDevice implements Serializable {
	protected String name;
	protected String address;
	protected EDBLEDeviceType type;
	protected int rssi;
	
	public EDBLEDevice(String name, String address, int type, int rssi) {
		this.name = name;
		this.address = address;
		this.type = EDBLEDeviceType.fromIntValue(type);
		this.rssi = rssi;
	}
	
	public String getName() {
		return name;
	}
	
	public String getAddress() {
		return address;
	}
	
	public EDBLEDeviceType getType() {
		return type;
	}

	public int getRssi() {
		return rssi;
	}

	@Override
	public String toString() {
		return "EDBLEDevice [name=" + name + ", address=" + address
				+ ", type=" + type + ", rssi=" + rssi + "]";
	}
}
