/*
 * Manages one reusable MediaPlayer for cached files. onPlay creates the player if none exists,
 * then prepares it synchronously on the caller's thread and starts it. Failures go to a listener,
 * which is required. onStop only halts playback, while onDestroy also releases the player.
 */
package com.britevan.tiatele.eko.data;

import android.media.MediaPlayer;

import java.io.File;

public class PlayerManager {

    private MediaPlayer mPlayer;

    public void onCreate() {
        if (mPlayer != null) {
            throw new RuntimeException("Media player is already initalized");
        }
        mPlayer = new MediaPlayer();
    }

    public void onPlay(File cachedFile, IPlayingListener listener) {
        if(listener == null) {
            throw new RuntimeException("Please, attach onPlay listener");
        }
        if (cachedFile == null) {
            listener.onInvalidCachedFile();
            return;
        }
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
        }
        try {
            // reset returns the player to idle from any state, so the same instance can take a new
            // source on every call.
            mPlayer.reset();
            mPlayer.setDataSource(cachedFile.getAbsolutePath());
            mPlayer.prepare();
            mPlayer.start();
        } catch (Exception e) {
            listener.onError(e);
        }
    }

    public void onStop() {
        if (mPlayer != null) {
            mPlayer.stop();
        }
    }

    public void onDestroy() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
        }
    }

    public interface IPlayingListener {
        void onError(Exception e);
        void onInvalidCachedFile();
    }

}
