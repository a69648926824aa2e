/*
 * Adapts the base manager to 20-byte packets whose second byte holds a 4-bit sequence number in
 * bits 3-6, with audio after a 4-byte header. The base processPacket then does the ordering, reset
 * handling and decoding.
 */
package com.dorsazo.library;

import android.bluetooth.BluetoothGattCharacteristic;

import com.dorsazo.library.blessed.BluetoothPeripheral;

public class CoreADPCMManager extends ADPCMManager{

    public static final String TAG = CoreADPCMManager.class.getSimpleName();

    public CoreADPCMManager(EDLibCore libCore)
    {
        super(libCore);

        audioCharacteristicWriteType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE;
    }

    @Override
    public void receivePacket(ADPCMPacket data, BluetoothPeripheral peripheral) {
        //sequence number is in bits 3-6

        //compute sequence number and call process packet
        byte sequenceNumber = (byte)((data.bytes[1] & 0x078) >> 3);

        // Audio begins at index 4, so decodePacket reads bytes 4 to 19; a byte 1 of 0x28 gives
        // sequence (0x28 & 0x78) >> 3 = 5.
        processPacket(data, sequenceNumber, 4, peripheral);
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
    final boolean isCodeResetResponse(byte[] packetData) {
        if (packetData.length == 0)
        {
            return false;
        }

        //if bit 7 is set in the response, then the peripheral has reset
        return (packetData[0] & 0x80) != 0;
    }

    @Override
    public byte[] createCodecResetPacket(byte seqNumber) {
        // The reset request is the fixed four bytes 0x80, 0, 0, 0 for every seqNumber.
        return  new byte[] {(byte) 0x80, 0,0,0};
    }
}
