/*
 * Holds constants for a bootloader command set: one-byte command codes, packet start and end
 * marker values, a base command size, and maximum data sizes for writes without and with a
 * response.
 */
package com.dorsazo.library;

class BootLoaderCommands_v1 {

    public static final int WRITE_NO_RESP_MAX_DATA_SIZE = 300;
    public static final int WRITE_WITH_RESP_MAX_DATA_SIZE = 133;

    public static final int ENTER_BOOTLOADER = 0x38;
    public static final int EXIT_BOOTLOADER = 0x3B;
    public static final int PROGRAM_DATA = 0x49;
    public static final int SEND_DATA = 0x37;
    public static final int SEND_DATA_WITHOUT_RESPONSE = 0x47;
    public static final int SET_APP_METADATA = 0x4C;
    public static final int SET_EIV = 0x4D;
    public static final int VERIFY_APP = 0x31;
    public static final int VERIFY_DATA = 0x4A;
    public static final int PACKET_START = 0x01;
    public static final int PACKET_END = 0x17;

    public static final int BASE_CMD_SIZE = 7;
}
