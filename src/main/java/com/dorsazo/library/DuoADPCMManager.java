package com.dorsazo.library;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.dorsazo.library.blessed.BluetoothPeripheral;

public class DuoADPCMManager extends ADPCMManager {
	public static final String TAG = DuoADPCMManager.class.getSimpleName();
	
	private float mEcgGain = 1;
	
	public DuoADPCMManager(EDLibCore core) {
		super(core);
		
		audioCharacteristicWriteType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT;
		
		//Get the correct ECG gain based on the Duo firmware version. Therefore we need to parse the
		//version from the Bluetooth name
		try {
			// Any exception while parsing the name is only logged by the outer catch, so mEcgGain
			// keeps its default of 1.
			String duoName = mLibCore.getCurrentConnectedDevice().getName().toLowerCase();
			if (duoName == null) {
				return;
			}
			
			//Strip away all Non-Number chars like "e k o d u o"
			duoName = duoName.replace(" ","");
			duoName = duoName.replace("eko", "");
			duoName = duoName.replace("duo", "");
			
			//Now we should have some string like "3.4", "v3.4" or "3"
			duoName = duoName.replace("v.", "");
			duoName = duoName.replace("v", "");
			
			String minorVersion = "";
			String majorVersion = "";
			int dotIndex = duoName.indexOf('.');
			
			if (dotIndex != -1) {
				minorVersion = duoName.substring(dotIndex+1);
				majorVersion = duoName.substring(0, dotIndex);
			} else {
				// With no dot, only the first character is read, so "34" gives major 3. An empty
				// string throws here and falls to the outer catch.
				majorVersion = duoName.substring(0, 1); //First digit would be major version
			}
			
			// A part that fails to parse stays 0. A major version of 0 therefore selects the
			// pre-3.0 gain.
			int majorVersionInt = 0;
			int minorVersionInt = 0;
			
			try {
				majorVersionInt = Integer.parseInt(majorVersion);
			} catch (NumberFormatException e) {
				Log.d(TAG, "majorVersion " + majorVersion+ " not parseable to int");
			}
			
			try {
				minorVersionInt = Integer.parseInt(minorVersion);
			} catch (NumberFormatException e) {
				Log.d(TAG, "minorVersion " + minorVersion+ " not parseable to int");
			}
			
			// For example, "Eko DUO v3.4" reduces to "3.4" and gives 1.6, and "3" gives major 3
			// and minor 0, so the gain is 1.
			if (majorVersionInt < 3) {
				//Pre Firmware 3.0
				mEcgGain = 41;
			} else if (majorVersionInt == 3 && minorVersionInt < 4) {
				//Firmware 3.0 to 3.3
				mEcgGain = 1;
			} else {
				//Firmware 3.4 or higher
				mEcgGain = 1.6f;
			}
		} catch (Exception e) {
			Log.e(TAG, "Attempting to get Duo version", e);
		}
		
	}
	
	@Override
	public void receivePacket(ADPCMPacket packet, BluetoothPeripheral peripheral) {
		// The low nibble carries the sequence number, 0 to 15. The high bit marks a codec reset
		// response instead.
		byte sequenceNumber = (byte) (packet.bytes[0] & 0xF);
		processPacket(packet, sequenceNumber, 4, peripheral);
	}

	@Override
	public int getPacketLength() {
		return 20;
	}

	@Override
	public int getPacketAudioGain() {
		return 1;
	}

	@Override
	public float getPacketECGGain() {
		return mEcgGain;
	}

	@Override
	final boolean isCodeResetResponse(byte[] packet) {
		if (packet.length == 0) {
			return false;
		}

		//Check if the most significant bit is set
		byte msg = packet[0];
		// An empty packet is never treated as a reset response.
		if ((msg & 0x80) != 0) {
			return true;
		}

		return false;
	}

	@Override
	public byte[] createCodecResetPacket(byte nextExpectedSeqNumber) {
		Log.e(TAG, "Creating codec reset packet for Duo");
		byte[] packet = new byte[] {((byte) 0x80)};

		// The sequence number is ORed into the low bits under the reset flag, so 5 gives 0x85.
		packet[0] |= nextExpectedSeqNumber;

		return packet;
	}

}
