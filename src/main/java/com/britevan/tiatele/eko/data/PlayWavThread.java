/*
 * Streams a file's bytes, on this thread, into an AudioTrack set up for 16-bit mono PCM at
 * GlobalConstants.AUDIO_SAMPLING_RATE. run opens the file and gets an already playing track from
 * preparePlayer. It then copies 512-byte chunks until end of file or interruption, and its finally
 * block releases the track and closes the file. interrupt is how another thread stops playback
 * early: it raises the flag the copy loop checks and stops the shared track. Any exception during
 * playback goes to IPlayingListener.onError.
 */
package com.britevan.tiatele.eko.data;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;

import com.britevan.tiatele.eko.GlobalConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PlayWavThread extends Thread {

    private File mTrackFile;
    /**
     * Volatile because interrupt reads this from another thread while run sets and clears it.
     */
    private volatile AudioTrack mPlayer;
    /**
     * May be null, in which case failures are only printed.
     */
    private IPlayingListener mPlayingListener;

    public PlayWavThread(File trackFile, IPlayingListener listener) {
        mTrackFile = trackFile;
        mPlayingListener = listener;
    }

    @Override
    public void run() {
        super.run();

        // A thread interrupted before it starts returns without opening anything and without
        // calling the listener.
        if (isInterrupted()) {
            return;
        }

        // A null file also ends quietly, with no onError call.
        if (mTrackFile == null) {
            return;
        }

        InputStream in = null;
        try {
            in = new FileInputStream(mTrackFile);
            // 512 bytes hold 256 samples of 16-bit mono audio; the last read may be shorter, which
            // is why write is given the count i.
            byte[] music = new byte[512];
            // The track comes back already playing, so each chunk written below is heard as it
            // streams in.
            mPlayer = preparePlayer();

            int i;

            // The flag is checked before each read, so playback ends at the next chunk boundary
            // after interrupt.
            while (!isInterrupted() && (i = in.read(music)) != -1){
                mPlayer.write(music,0,i);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mPlayingListener != null) {
                mPlayingListener.onError();
            }
        } finally {
            // Clearing the field lets a later interrupt see null instead of a released track.
            if (mPlayer != null) {
                mPlayer.release();
                mPlayer = null;
            }
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void interrupt() {
        super.interrupt();
        // The playing thread may release the track at any moment, so a released one is skipped.
        AudioTrack player = mPlayer;
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException ignored) {
            }
        }
    }

    /**
     * In run this is the first call, so mPlayer is null here and the stop branch is skipped.
     */
    private AudioTrack preparePlayer() {
        if (mPlayer != null) {
            mPlayer.stop();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            AudioFormat audioFormat = new AudioFormat.Builder()
                    .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                    .setSampleRate(GlobalConstants.AUDIO_SAMPLING_RATE)
                    .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                    .build();
            // 1024 is the stream buffer size in bytes, which is 512 mono 16-bit frames.
            mPlayer = new AudioTrack(audioAttributes, audioFormat, 1024, AudioTrack.MODE_STREAM,
                    AudioManager.AUDIO_SESSION_ID_GENERATE);
            mPlayer.setVolume(AudioTrack.getMaxVolume());
            mPlayer.play();
        } else {
            // Before Lollipop the track is built from a stream type instead of AudioAttributes,
            // with the same rate, channel, encoding and buffer size.
            mPlayer = new AudioTrack(AudioManager.STREAM_MUSIC, GlobalConstants.AUDIO_SAMPLING_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, 1024, AudioTrack.MODE_STREAM);
            mPlayer.setStereoVolume(1.0f, 1.0f);
            mPlayer.play();
        }
        return mPlayer;
    }

    public interface IPlayingListener {
        void onError();
    }

}
