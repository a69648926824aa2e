package com.dorsazo.library;

/**
 * 4-bit IMA ADPCM codec for one channel. Each byte holds two samples, low nibble first; PCM is
 * signed 16-bit little-endian. The state carries over from call to call until initialize().
 */
public class EDLibEncoder {

    private static final int[] INDEX_TABLE = {-1, -1, -1, -1, 2, 4, 6, 8, -1, -1, -1, -1, 2, 4, 6, 8};

    private static final int[] STEP_TABLE = {
            7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45,
            50, 55, 60, 66, 73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307,
            337, 371, 408, 449, 494, 544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066,
            2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899,
            15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767};

    private int predictor;
    private int index;

    public void initialize() {
        predictor = 0;
        index = 0;
    }

    /**
     * Encodes samples in pairs: 32 samples give 16 bytes.
     */
    public byte[] encode(int[] samples) {
        byte[] out = new byte[samples.length / 2];
        for (int i = 0; i < out.length; i++) {
            int low = encodeSample(samples[i * 2]);
            int high = encodeSample(samples[i * 2 + 1]);
            out[i] = (byte) ((high << 4) | low);
        }
        return out;
    }

    /**
     * Decodes each byte into two samples: 16 bytes give 64 bytes of PCM, 2 bytes give 8.
     */
    public byte[] decode(byte[] data) {
        byte[] out = new byte[data.length * 4];
        for (int i = 0; i < data.length; i++) {
            writeSample(out, i * 2, decodeSample(data[i] & 0x0F));
            writeSample(out, i * 2 + 1, decodeSample((data[i] >> 4) & 0x0F));
        }
        return out;
    }

    private static void writeSample(byte[] out, int sampleIndex, int sample) {
        out[sampleIndex * 2] = (byte) (sample & 0xFF);
        out[sampleIndex * 2 + 1] = (byte) ((sample >> 8) & 0xFF);
    }

    private int encodeSample(int sample) {
        int step = STEP_TABLE[index];
        int diff = sample - predictor;
        int code = 0;
        if (diff < 0) {
            code = 8;
            diff = -diff;
        }
        if (diff >= step) {
            code |= 4;
            diff -= step;
        }
        if (diff >= step >> 1) {
            code |= 2;
            diff -= step >> 1;
        }
        if (diff >= step >> 2) {
            code |= 1;
        }
        // The encoder follows the decoder's reconstruction so both keep the same state.
        decodeSample(code);
        return code;
    }

    private int decodeSample(int code) {
        int step = STEP_TABLE[index];
        int diff = step >> 3;
        if ((code & 4) != 0) {
            diff += step;
        }
        if ((code & 2) != 0) {
            diff += step >> 1;
        }
        if ((code & 1) != 0) {
            diff += step >> 2;
        }
        predictor += (code & 8) != 0 ? -diff : diff;
        predictor = Math.max(-32768, Math.min(32767, predictor));
        index = Math.max(0, Math.min(88, index + INDEX_TABLE[code]));
        return predictor;
    }
}
