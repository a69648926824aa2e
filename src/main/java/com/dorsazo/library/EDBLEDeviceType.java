/*
 * Sorts devices into a few kinds and maps each kind to an integer code and to the characteristics
 * to subscribe to. The codes round-trip through getIntValue and fromIntValue, except that UNKNOWN
 * encodes as -1 and also decodes from any unmapped code. At scan time the kind comes from the
 * advertised services, with the peripheral name deciding between the two kinds that share one
 * service.
 */
package com.dorsazo.library;

import android.bluetooth.le.ScanResult;
import android.os.ParcelUuid;
import android.util.Pair;

import com.dorsazo.library.blessed.BluetoothPeripheral;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public enum EDBLEDeviceType {
	
	UNKNOWN,
	CORE,
	DUO,
	CORE2,
	CORE2_DFU;
	
	/**
	 * Codes 4 to 7 mirror fromIntValue, so each known kind decodes back to itself.
	 */
	public int getIntValue() {
		switch (this) {
			case CORE:
				return 4;
			case DUO:
				return 5;
			case CORE2: 
				return 6;
			case CORE2_DFU:
				return 7;
			default:
				return -1;
		}
	}
	
	/**
	 * Each pair puts the characteristic UUID first and its service UUID second; UNKNOWN gives an
	 * empty list, and DUO and CORE subscribe to the same single characteristic.
	 */
	public List<Pair<UUID, UUID>> getNotifyCharacteristics() {
		List<Pair<UUID, UUID>> notifyChars = new ArrayList<Pair<UUID, UUID>>();

		switch (this) {
		case CORE2_DFU:
			notifyChars.add(new Pair<UUID, UUID>(EDLibCore.CORE2_BOOTLOADER_CHAR_UUID, EDLibCore.CORE2_BOOTLOADER_SVC_UUID));
			break;
		case CORE2:
			notifyChars.add(new Pair<UUID, UUID>(EDLibCore.CORE2_ADPCM_CHAR_UUID, EDLibCore.CORE2_DATA_SVC_UUID));
			notifyChars.add(new Pair<UUID, UUID>(EDLibCore.CORE2_BATTERY_LEVELS_CHAR_UUID, EDLibCore.CORE2_BATTERY_LEVELS_SVC_UUID));
			notifyChars.add(new Pair<UUID, UUID>(EDLibCore.CORE2_VOLUME_CHAR_UUID, EDLibCore.CORE2_DATA_SVC_UUID));
			notifyChars.add(new Pair<UUID, UUID>(EDLibCore.CORE2_RECORDING_STATE_CHAR_UUID, EDLibCore.CORE2_DATA_SVC_UUID));
			notifyChars.add(new Pair<UUID, UUID>(EDLibCore.CORE2_FILTER_SETTING_CHAR_UUID, EDLibCore.CORE2_DATA_SVC_UUID));
			break;
		case DUO:
		case CORE:
			notifyChars.add(new Pair<UUID, UUID>(EDLibCore.CORE_DUO_CHAR_UUID, EDLibCore.CORE_DUO_SVC_UUID));
			break;
		default:
			break;
		}

		return notifyChars;
	}
	
	public static EDBLEDeviceType fromIntValue(int intValue) {
		switch (intValue) {
			case 4:
				return CORE;
			case 5:
				return DUO;
			case 6:
				return CORE2;
			case 7:
				return CORE2_DFU;
			default:
				return UNKNOWN;
		}
	}
	
	/**
	 * Services are checked in advertised order and the first one that matches decides the result,
	 * so a device advertising several known services gets the kind of whichever comes first.
	 */
	static EDBLEDeviceType from(BluetoothPeripheral peripheral, ScanResult scanResult) {
		List<ParcelUuid> svcs = scanResult.getScanRecord().getServiceUuids();

		for (ParcelUuid svc : svcs) {
			String svcString = svc.getUuid().toString().toLowerCase();

			if (svcString.equals(EDLibCore.CORE2_DATA_SVC_UUID.toString().toLowerCase())){
				return EDBLEDeviceType.CORE2;
			}
			else if (svcString.equals(EDLibCore.CORE2_DFU_SVC_UUID.toString().toLowerCase())) {
				return EDBLEDeviceType.CORE2_DFU;
			} else if (svcString.equals(EDLibCore.CORE_DUO_SVC_UUID.toString().toLowerCase())) {
				String name = peripheral.getName();
				if (name == null) {
					// Without a name the shared service can't tell the two kinds apart, so the
					// loop moves on to the next advertised service.
					continue;
				}

				// This is a case-insensitive substring test; a name containing neither phrase also
				// falls through to the next service.
				if (name.toLowerCase().contains("eko core")) {
					return EDBLEDeviceType.CORE;
				} else if (name.toLowerCase().contains("eko duo")) {
					return EDBLEDeviceType.DUO;
				}
			}
		}
		return EDBLEDeviceType.UNKNOWN;
	}
}
