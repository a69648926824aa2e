package com.dorsazo.library;

import android.util.Log;

import com.dorsazo.library.blessed.BluetoothPeripheral;

public class Core2ADPCMManager extends ADPCMManager {

    public static final String TAG = Core2ADPCMManager.class.getSimpleName();

    public Core2ADPCMManager(EDLibCore libCore) {
        super(libCore);
    }

    /**
     * Core2 packets have one header byte, with the sequence number in the low 4 bits, followed by
     * 16 audio bytes.
     */
    @Override
    public void receivePacket(ADPCMPacket data, BluetoothPeripheral peripheral) {
        //sequence number is in bits 0-3

        //compute sequence number and call process packet
        byte sequenceNumber = (byte)(data.bytes[0] & 0x0F);

        processPacket(data, sequenceNumber, 1, peripheral);
    }

    @Override
    public int getPacketLength() {
        // 1 header byte plus 16 audio bytes.
        return 17;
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

        return (packetData[0] & 0x80) != 0;
    }

    /**
     * create the Codec Reset packet to send to Core2
     * @param seqNumber Last received sequence number to echo back
     */
    @Override
    public byte[] createCodecResetPacket(byte seqNumber) {
        Log.e(TAG, "Creating codec reset packet for Core2");
        byte targetByte = 0x40;
        byte[] packet = { targetByte };
        // Sequence numbers 0-15 only touch the low bits. For example, 9 gives 0x49.
        packet[0] |= seqNumber;
        return packet;
    }
}
