package com.britevan.tiatele.WebRtcUtils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Audio routing of a call: while started, the phone is in communication mode and the sound goes
 * to a wired headset when one is plugged in, else to the chosen default device (speaker or
 * earpiece). The mode and speaker state from before the call come back on stop.
 */
public class AppRTCAudioManager {
    private static final String TAG = "AppRTCAudioManager";

    public enum AudioDevice {SPEAKER_PHONE, WIRED_HEADSET, EARPIECE, BLUETOOTH, NONE}

    /** Told which device is selected and which are available, each time routing changes. */
    public interface AudioManagerEvents {
        void onAudioDeviceChanged(AudioDevice selectedAudioDevice, Set<AudioDevice> availableAudioDevices);
    }

    private final Context context;
    private final AudioManager audioManager;
    private AudioManagerEvents audioManagerEvents;
    private boolean running;
    private int savedAudioMode;
    private boolean savedIsSpeakerPhoneOn;
    private AudioDevice defaultAudioDevice = AudioDevice.SPEAKER_PHONE;

    private AppRTCAudioManager(Context context) {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static AppRTCAudioManager create(Context context) {
        return new AppRTCAudioManager(context);
    }

    public void start(AudioManagerEvents audioManagerEvents) {
        this.audioManagerEvents = audioManagerEvents;
        if (!running) {
            savedAudioMode = audioManager.getMode();
            savedIsSpeakerPhoneOn = audioManager.isSpeakerphoneOn();
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            running = true;
        }
        updateAudioDeviceState();
    }

    public void stop() {
        if (!running) {
            return;
        }
        audioManager.setSpeakerphoneOn(savedIsSpeakerPhoneOn);
        audioManager.setMode(savedAudioMode);
        running = false;
        audioManagerEvents = null;
    }

    /** A device without an earpiece uses the speaker instead. */
    public void setDefaultAudioDevice(AudioDevice defaultDevice) {
        if (defaultDevice == AudioDevice.EARPIECE && !hasEarpiece()) {
            defaultDevice = AudioDevice.SPEAKER_PHONE;
        }
        defaultAudioDevice = defaultDevice;
        if (running) {
            updateAudioDeviceState();
        }
    }

    private boolean hasEarpiece() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    @SuppressWarnings("deprecation")
    private void updateAudioDeviceState() {
        Set<AudioDevice> availableDevices = new HashSet<>();
        AudioDevice selectedDevice;
        if (audioManager.isWiredHeadsetOn()) {
            availableDevices.add(AudioDevice.WIRED_HEADSET);
            selectedDevice = AudioDevice.WIRED_HEADSET;
        } else {
            availableDevices.add(AudioDevice.SPEAKER_PHONE);
            if (hasEarpiece()) {
                availableDevices.add(AudioDevice.EARPIECE);
            }
            selectedDevice = defaultAudioDevice;
        }
        audioManager.setSpeakerphoneOn(selectedDevice == AudioDevice.SPEAKER_PHONE);
        Log.d(TAG, "Audio device " + selectedDevice + " of " + availableDevices);
        if (audioManagerEvents != null) {
            audioManagerEvents.onAudioDeviceChanged(selectedDevice, availableDevices);
        }
    }
}
