/*
 * Decodes ADPCM packets received from a peripheral and streams encoded audio back to it.
 * Subclasses pull a sequence number out of each received packet and pass it to processPacket.
 * processPacket compares it with the expected next number, modulo 16, and asks for a codec reset
 * through mLibCore when a gap appears. Accepted packets go to handlePacket, which decodes them and
 * pushes samples to the output listener and the recording manager. Outbound playback starts with
 * primeDeviceAudioPlayback; later sends are queued when a short packet arrives while isStreaming
 * is set, and each send is posted to mLibCore.handler.
 */
package com.dorsazo.library;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.dorsazo.library.blessed.BluetoothPeripheral;
import com.dorsazo.library.interfaces.EDPeripheralOutputDataPointListener;
import com.dorsazo.library.interfaces.EDPeripheralSignalQualityListener;

import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Locale;

public class ADPCMManager {
    //The sequence number of the last packet received
    protected byte lastSequenceNumber = -1;
    //Counter for streaming
    private int counter = 0;
    //keep track of statistics for debugging
    protected long missedPackets = 0;
    protected long codecResetsSent = 0;
    protected long codecResetsReceived = 0;
    protected long contigiousPackets = 0;

    /**
     * In NORMAL the sequence order is checked; in CODEC_RESET_REQUESTED every packet is dropped
     * until one carries the reset flag.
     */
    protected ADPCMManagerState state = ADPCMManagerState.NORMAL;

    protected int audioCharacteristicWriteType;

    private long lastCodecResetSentTimeInMillis = 0;
    /**
     * The timeout check runs only when a packet arrives, so nothing is resent while the link is
     * silent.
     */
    private int codecResetWaitTimeThresholdInMillis = 2000;

    protected EDLibCore mLibCore;
    private EDLibEncoder mECGEncoder;
    private EDLibEncoder mECGDecoder;
    private EDLibEncoder mAudioDecoder;
    private EDLibEncoder mAudioEncoder;
    private EDRecordStreamManager recordingManager;
    /**
     * handlePacket decodes only while this is true; a reset response sets it and stopStreaming
     * clears it.
     */
    public boolean isRendering;
    /**
     * Outbound sequence number, kept in 0..15 by incSequenceNumber and written into the header of
     * each sent packet.
     */
    private int mSequenceNumber;

    /**
     * Sample index in the cached file where playback starts; a send with the reset flag seeks back
     * to it.
     */
    private int mStreamingIndex;
    public boolean isStreaming = false;
    /**
     * Opened only in mode 1, by primeDeviceAudioPlayback.
     */
    private RandomAccessFile mWriteFileStream;

    public ADPCMManager(EDLibCore libCore)
    {
        mLibCore = libCore;

        mAudioDecoder = new EDLibEncoder();
        mAudioEncoder = new EDLibEncoder();

        mECGDecoder = new EDLibEncoder();
        mECGEncoder = new EDLibEncoder();

        isRendering = false;

    }

    /**
     * Only the audio encoder is reset here, because ECG is only ever decoded.
     */
    public void initializeEncoders() {
        mAudioEncoder.initialize();
    }

    /**
     * Called on each accepted codec reset and, when not rendering, before a reset request is sent.
     */
    public void initializeDecoders() {
        mAudioDecoder.initialize();
        mECGDecoder.initialize();
    }


    public byte[] encodeAudioPacket(int[] data) {
        return mAudioEncoder.encode(data);
    }

    public void setRecordingManager(EDRecordStreamManager manager){
        this.recordingManager = manager;
    }

    /**
     * Resynchronises on a reset response, so the next expected number becomes sequenceNumber + 1.
     */
    protected void resetADPCMCounters(byte sequenceNumber)
    {
        codecResetsReceived++;
        lastSequenceNumber = sequenceNumber;
    }

    public  String getStats()
    {
        return String.format(Locale.ENGLISH, "contiguousPackets=%d\nmissedPackets=%d\ncodecResetSent=%d\ncodecResetsRecevied=%d", contigiousPackets, missedPackets, codecResetsSent, codecResetsReceived);
    }

    //derived classes should parse the sequence number from the data and call processPacket
    public void receivePacket(ADPCMPacket data, BluetoothPeripheral peripheral) {}

    //derived classes return the expected packet length
    public int getPacketLength() {return 0;}

    //derived classes return the audio gain
    public int getPacketAudioGain() {
        // decodePacket multiplies every audio sample by this value, so this base value of 0
        // silences audio unless a subclass overrides it.
        return 0;
    }

    public float getPacketECGGain() {
        // Multiplied onto each filtered ECG sample in decodePacket.
        return 1.60f;
    }

    //derived classes pass on the sequence number and the full packet for processing
    protected final void processPacket(ADPCMPacket packet, byte sequenceNumber, int audioDataStartIndex, BluetoothPeripheral peripheral)
    {
        switch (state)
        {
            case NORMAL:
            {
                // The first packet after start or reset is taken as the new baseline.
                if (lastSequenceNumber == -1)
                {
                    contigiousPackets++;
                    lastSequenceNumber = sequenceNumber;

                    handlePacket(sequenceNumber, audioDataStartIndex, packet, peripheral);
                }
                else if (expectedSequenceNumber() != sequenceNumber)
                {
                    // On a gap, for example last 14 and received 2 instead of 15, this packet is
                    // dropped and a reset naming the last good number is requested.
                    missedPackets++;

                    sendCodecReset(lastSequenceNumber);
                    state = ADPCMManagerState.CODEC_RESET_REQUESTED;
                    codecResetsSent++;

                    EDPeripheralSignalQualityListener signalQualityListener = mLibCore.getSignalQualityListener();
                    if (signalQualityListener != null) {
                        EDLibCore.EDSignalQuality weak = EDLibCore.EDSignalQuality.EDSignalQualityWeak;
                        signalQualityListener.deviceUpdatedSignalQuality(weak);
                    }
                }
                else
                {
                    // In-order packet: decoded, and signal quality is reported good each time.
                    contigiousPackets++;
                    handlePacket(sequenceNumber, audioDataStartIndex, packet, peripheral);

                    EDPeripheralSignalQualityListener signalQualityListener = mLibCore.getSignalQualityListener();
                    if (signalQualityListener != null) {
                        EDLibCore.EDSignalQuality good = EDLibCore.EDSignalQuality.EDSignalQualityGood;
                        signalQualityListener.deviceUpdatedSignalQuality(good);
                    }
                }
                break;
            }

            case CODEC_RESET_REQUESTED:
            {
                // Any packet with bit 7 of byte 0 clear is ignored while waiting for the reset
                // response.
                if (isCodeResetResponse(packet.bytes))
                {
                    // handlePacket resets the counters and decoders only for full-length packets,
                    // so a shorter response is reset here and a full-length one there; either way
                    // it is counted once.
                    if (packet.bytes.length != getPacketLength()) {
                        resetADPCMCounters(sequenceNumber);

                        //force to startStreaming stream from the point we reset the codec
                        initializeDecoders();
                    }
                    // Rendering is switched on before handlePacket so this response packet is
                    // decoded too.
                    isRendering = true;

                    handlePacket(sequenceNumber, audioDataStartIndex, packet, peripheral);

                    state = ADPCMManagerState.NORMAL;
                }
                else
                {
                    // A resend does not increase codecResetsSent, and it restarts the timeout
                    // through sendCodecReset.
                    if (System.currentTimeMillis() - lastCodecResetSentTimeInMillis > codecResetWaitTimeThresholdInMillis) {

                        Log.d(this.getClass().getSimpleName(),"haven't received codec reset response in " + codecResetWaitTimeThresholdInMillis + " ms - sending another");
                        sendCodecReset(lastSequenceNumber);
                    }
                }
                break;
            }

            default:
            {
                break;
            }
        }
    }

    private void handlePacket(byte sequenceNumber, int audioDataStartIndex, ADPCMPacket packet, BluetoothPeripheral peripheral) {

        // The baseline moves to this packet, so the next expected number follows it.
        lastSequenceNumber = sequenceNumber;

        int length = getPacketLength();

        // Only full-length packets carry audio to decode; a shorter packet while streaming instead
        // queues four outbound packets, each built when the handler runs it, from the byte
        // streamer in mode 2 and from the cached file otherwise.
        if (packet.bytes.length == length)
        {
            if (isCodeResetResponse(packet.bytes))
            {
                resetADPCMCounters(sequenceNumber);
                Log.d("ADPCMManager", "Received Codec Reset");
                //force to startStreaming stream from the point we reset the codec
                //if we have code reset response then we are stream again
                isRendering = true;
                initializeDecoders();
            }

            if (isRendering)
            {
                decodePacket(packet.bytes, audioDataStartIndex);
            }
        } else if (packet.bytes.length < length && isStreaming) {
            for (int i = 0; i < 4; i++) {
                mLibCore.handler.post(() -> {
                    if (EDLibFileStreamer.getInstance().getMode() == 2) {
                        sendAudioPacketByte(peripheral, false);
                    } else {
                        sendAudioPacket(peripheral, false);
                    }
                });
            }
        }
    }

    private void sendAudioPacketByte(BluetoothPeripheral peripheral, boolean resetDecoder) {

        byte[] audioPacket = EDLibFileStreamer.getInstance().getStreamContent();

        // Chunks of any other length are dropped without sending, and the sequence number is not
        // advanced.
        if (audioPacket.length != 16) {
            return;
        }
        byte[] finalPacket = createAudioPacketFromSourcePacket(audioPacket, resetDecoder);
        sendPacketInternal(peripheral, finalPacket);
    }

    private void sendAudioPacket(BluetoothPeripheral peripheral, boolean resetDecoder) {
        if (resetDecoder) {
            try {
                // Rewinds to the start sample: startIndex 100 gives byte offset 100*2+44 = 244,
                // two bytes per sample after 44 leading bytes.
                mWriteFileStream.seek(mStreamingIndex*2 +  44);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        int[] packetContent = getStreamPacket();
        // null means the file is nearly exhausted or unreadable, and stopStreaming has already
        // run.
        if (packetContent == null) {
            return;
        }

        byte[] audioPacket = encodeAudioPacket(packetContent);
        // The 20-byte frame has room for exactly 16 audio bytes after the 4-byte header.
        if (audioPacket.length != 16) {
            return;
        }
        byte[] finalPacket = createAudioPacketFromSourcePacket(audioPacket, resetDecoder);
        sendPacketInternal(peripheral, finalPacket);
    }

    /**
     * Given the input packet, build the packet which will need to be sent.  Adds 4 header bytes
     * (reset flag, sequence number, ECG) in front of the audio data.
     * @param sourcePacket Source audio packet
     * @return the packet that needs to be sent to Core devices
     */
    private byte[] createAudioPacketFromSourcePacket(byte[] sourcePacket, boolean shouldResetDecoder) {
        byte[] audioPacket;
        // Four header bytes plus 16 audio bytes; a source longer than 16 would make the copy
        // throw, so callers pass exactly 16.
        audioPacket = new byte[20];

        EDLibCore.PeripheralType type = mLibCore.getPeripheralType();
        if (type == EDLibCore.PeripheralType.EkoCore) {
            if (shouldResetDecoder) {
                audioPacket[0] = (byte) 0x80;
            } else {
                audioPacket[0] = (byte) 0x00;
            }
            // The Core header puts the sequence number in bits 3-6 of byte 1; for example, 5 << 3
            // = 0x28, and the mask keeps only those four bits.
            audioPacket[1] = (byte)((mSequenceNumber << 3) & 0x78);

            //send 0 for ECG
            audioPacket[2] = 0;
            audioPacket[3] = 0;
        } else if (type == EDLibCore.PeripheralType.EkoDuo) {

            if (shouldResetDecoder) {
                audioPacket[0] = (byte) 0x80;
            } else {
                audioPacket[0] = (byte) 0x00;
            }

            // The Duo header puts the sequence number in the low four bits of byte 0, beside the
            // reset flag; for example, a reset with sequence 3 gives 0x83.
            audioPacket[0] |= mSequenceNumber;
            audioPacket[1] = 0;
            audioPacket[2] = 0;
            audioPacket[3] = 0;
        }
        // For any other peripheral type, the header stays all zero.
        System.arraycopy(sourcePacket, 0, audioPacket, 4, sourcePacket.length);
        return  audioPacket;
    }

    private void sendPacketInternal(BluetoothPeripheral peripheral, byte[] packet) {
        BluetoothGattCharacteristic characteristic = peripheral.getCharacteristic(EDLibCore.CORE_DUO_SVC_UUID, EDLibCore.CORE_DUO_CHAR_UUID);
        if (characteristic != null) {
            int type = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE;
            // The write asks for no response, so a true return only means the write was accepted
            // locally.
            if (!peripheral.writeCharacteristic(characteristic, packet, type)) {
                //push it back on the queue
                Log.e("Streaming_SEND","failed sending audio packet to device - retrying");

                // The retry is posted at the front of the queue, so the same bytes go out before
                // any later-queued packet is built.
                mLibCore.handler.postAtFrontOfQueue(() -> {
                    sendPacketInternal(peripheral, packet);
                });
            } else {
                Log.e("Streaming_SEND","sent audio packet to device");
                // The sequence number moves on only once the packet has been written.
                incSequenceNumber();
            }
        } else {
            Log.e("Streaming_SEND","no characteristic");
        }
    }

    public int getSequenceNumber() {
        return mSequenceNumber;
    }

    public void incSequenceNumber() {
        // Wraps within 4 bits, so 15 becomes 0.
        mSequenceNumber = (mSequenceNumber + 1) % 16;
    }

    public void primeDeviceAudioPlayback(BluetoothPeripheral peripheral, int startIndex) throws Exception {
        // Restarting at 0 matches the reset flag set on the first queued packet.
        mSequenceNumber = 0;

        //get ready to encode the wave data
        initializeEncoders();
        mStreamingIndex = startIndex;

        //Send first packet with reset decoder set to TRUE
        //Send next three packets with reset decoder set to FALSE

        if (EDLibFileStreamer.getInstance().getMode() == 1) {
            // The cached file is opened read-only, and this manager closes it in stopStreaming.
            mWriteFileStream = new RandomAccessFile(EDLibFileStreamer.getInstance().getFileCached(),"r");

            mWriteFileStream .seek(mStreamingIndex*2 +  44);

            // Only the first packet carries the reset flag, which also makes sendAudioPacket seek
            // back to the start index.
            mLibCore.handler.post(() -> {
                sendAudioPacket(peripheral, true);
            });
            for (int i = 0; i < 3; i++) {
                mLibCore.handler.post(() -> {
                    sendAudioPacket(peripheral, false);
                });
            }
        } else if (EDLibFileStreamer.getInstance().getMode() == 2) {
            mLibCore.handler.post(() -> {
                sendAudioPacketByte(peripheral, true);
            });
            for (int i = 0; i < 3; i++) {
                mLibCore.handler.post(() -> {
                    sendAudioPacketByte(peripheral, false);
                });
            }
        }

        //mark as streaming once the priming packets have been queued
        mLibCore.handler.post(() -> {
            // Posted after the four priming sends, so it takes effect only once they have run; in
            // modes other than 1 and 2 no packets are queued, yet this is still set.
            isStreaming = true;
        });
    }

    private int[] getStreamPacket() {
        try {
            // One chunk is 32 samples of 2 bytes, which is 64 bytes; when 64 or fewer remain,
            // streaming stops, so a final exact chunk is not sent.
            if ( mWriteFileStream.length() - mWriteFileStream.getFilePointer() <= 64) {
                stopStreaming();
                return null;
            }
        } catch (Exception e) {
            stopStreaming();
            return null;
        }

        int[] ret = new int[32];

        for (int i = 0; i < 32; i++) {
            try {
                byte[] b = new byte[2];
                mWriteFileStream.read(b);
                // Little-endian 16-bit sample, and the short cast sign-extends it: bytes 0xFE,
                // 0xFF give -2.
                ret[i] = (short) ((b[1] & 0xFF) << 8 | (b[0] & 0xFF));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    public void stopStreaming() {
        // Decoding stops even when no outbound stream is active.
        isRendering = false;//no longer rendering
        if (isStreaming) {
            try {
                // Cleared before the close, so a second call does nothing more.
                isStreaming = false;
                mWriteFileStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mLibCore.stopStreamingAudioToConnectedDevice();
        }
    }

    private void sendCodecReset(byte seqNumber)
    {
        // While not rendering, the decoders are cleared before the reset is requested.
        if (!isRendering)
        {
            initializeDecoders();
        }

        mLibCore.sendADPCMReset(seqNumber);
        // Starts the wait that processPacket compares with codecResetWaitTimeThresholdInMillis.
        lastCodecResetSentTimeInMillis = System.currentTimeMillis();
    }

    final protected int expectedSequenceNumber()
    {
        // With last 15 this gives 0.
        return (lastSequenceNumber + 1) % 16;
    }

    public void decodePacket(byte[] packet, int audioDatsStartIndex) {
        EDLibEncoder decoder = mAudioDecoder;

        byte[] audioPacket;

        // Copies 16 audio bytes starting at audioDatsStartIndex; for Core that is bytes 4 to 19.
        audioPacket = new byte[16];
        for (int i = 0; i < 16; i++) {
            audioPacket[i] = packet[i+audioDatsStartIndex];
        }

        byte[] outputBuffer = decoder.decode(audioPacket);

        short[] streamDataBuffer = new short[outputBuffer.length/2];
        byte[] streamDataOutputBuffer = new byte[outputBuffer.length];

        short[] ecgStreamDataBuffer = null;
        byte[] ecgStreamDataOutputBuffer = null;

        for (int i = 0; i < outputBuffer.length/2; i++) {
            //shift the second byte and combine with first
            short temp = (short) (((outputBuffer[i*2+1] & 0xFF) << 8) | (outputBuffer[i*2] & 0xFF));

            //apply auido gain
            int audioGain = getPacketAudioGain();
            // The compound assignment truncates back to short, so large gains wrap instead of
            // saturating.
            temp *= audioGain;

            //filtering happens last
            temp = (short) mLibCore.getFilter().filterSample(temp, mLibCore.getPeripheralType());

            // Samples are stored after gain and filtering, so listeners and recording see the same
            // values.
            streamDataBuffer[i] = temp;

            //output signed 16 bit audio in 16 bit little-endian format.
            streamDataOutputBuffer[i * 2 + 1] = (byte) ((temp >> 8) & 0xFF);
            streamDataOutputBuffer[i * 2] = (byte) (temp & 0xFF);
        }

        // ECG is decoded only for DuoADPCMManager, from packet bytes 2 and 3.
        if (this instanceof DuoADPCMManager) {
            byte[] ecgPacket;

            ecgPacket = new byte[2];
            for (int i = 0; i < 2; i++) {
                ecgPacket[i] = packet[i+2];
            }

            byte[] ecgOutputBuffer = mECGDecoder.decode(ecgPacket);

            ecgStreamDataBuffer = new short[ecgOutputBuffer.length/2];
            ecgStreamDataOutputBuffer = new byte[ecgOutputBuffer.length];

            for (int i = 0; i < ecgOutputBuffer.length/2; i++) {
                //shift the second byte and combine with first
                short temp = (short) (((ecgOutputBuffer[i*2+1] & 0xFF) << 8) | (ecgOutputBuffer[i*2] & 0xFF));

                //filter, then apply ecg gain
                double ecgGain = getPacketECGGain();
                // The sample is filtered first, then scaled and truncated: a filtered 1000 with
                // gain 1.60 becomes 1600.
                temp  = (short) (int) (mLibCore.getECGFilter().filterSample(temp) * ecgGain);

                ecgStreamDataBuffer[i] = temp;

                //output signed 16 bit ECG in 16 bit little-endian format.
                ecgStreamDataOutputBuffer[i * 2 + 1] = (byte) ((temp >> 8) & 0xFF);
                ecgStreamDataOutputBuffer[i * 2] = (byte) (temp & 0xFF);
            }
        }

        //Setup callbacks to send audio, ecg and duo data
        EDPeripheralOutputDataPointListener outputDataPointListener = mLibCore.getOutputDataListener();
        // With no output listener, nothing is emitted and nothing is recorded.
        if (outputDataPointListener != null) {
            outputDataPointListener.deviceOutputtedAudioByte(streamDataOutputBuffer);
            outputDataPointListener.deviceOutputtedAudioDataPoint(streamDataBuffer);
            HashMap<String, short[]> hashMap = new HashMap<>();
            hashMap.put("audio", streamDataBuffer);

            if (this instanceof DuoADPCMManager) {
                if (ecgStreamDataBuffer != null) {
                    outputDataPointListener.deviceOutputtedECGByte(ecgStreamDataOutputBuffer);
                    outputDataPointListener.deviceOutputtedECGDataPoint(ecgStreamDataBuffer);
                    hashMap.put("ECG", ecgStreamDataBuffer);
                }
            }
            outputDataPointListener.deviceOutputtedData(hashMap);

            if (recordingManager != null) {
                // The ECG buffer is null for managers other than DuoADPCMManager.
                recordingManager.writeBytes(streamDataOutputBuffer, ecgStreamDataOutputBuffer);
            }
        }

        counter--;
    }

    boolean isCodeResetResponse(byte[] packetData)
    {
        if (packetData.length == 0)
        {
            return false;
        }

        // The reset flag is bit 7 of the first byte; for example, 0x83 counts as a reset response.
        return (packetData[0] & 0x80) != 0;
    }


    /**
     * The base class returns null, and subclasses build the device-specific packet.
     */
    public byte[] createCodecResetPacket(byte sequenceNumber) { return null;}
}
