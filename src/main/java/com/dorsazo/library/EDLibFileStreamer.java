package com.dorsazo.library;

import java.io.File;

/**
 * The audio that is played back on the device: mode 1 is a cached WAV file that is read and
 * encoded as it goes; mode 2 is ready 16-byte ADPCM blocks. Mode 0 means nothing is set.
 */
public class EDLibFileStreamer {

    private static EDLibFileStreamer instance;
    private int mode;
    private File fileCached;
    private byte[] blocks = new byte[0];
    private int blockOffset;

    public static synchronized EDLibFileStreamer getInstance() {
        if (instance == null) {
            instance = new EDLibFileStreamer();
        }
        return instance;
    }

    public int getMode() {
        return mode;
    }

    public File getFileCached() {
        return fileCached;
    }

    void setFile(File file) {
        mode = 1;
        fileCached = file;
    }

    /**
     * The next 16-byte block, or an empty array when all have been taken.
     */
    public byte[] getStreamContent() {
        if (blockOffset + 16 > blocks.length) {
            return new byte[0];
        }
        byte[] block = new byte[16];
        System.arraycopy(blocks, blockOffset, block, 0, 16);
        blockOffset += 16;
        return block;
    }
}
