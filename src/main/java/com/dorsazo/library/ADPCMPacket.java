package com.dorsazo.library;

/**
 * One packet as received from the device.
 */
public class ADPCMPacket {
    public byte[] bytes;

    public ADPCMPacket(byte[] bytes) {
        this.bytes = bytes;
    }
}
