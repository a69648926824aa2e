/*
 * Runs one capture session with a paired stethoscope peripheral, or with a simulated one when the
 * peripheral passed in the intent is named DUMMY_DEVICE. Device callbacks, or a generator thread
 * for the dummy, push audio and ECG sample arrays into a DataCoordinator, and a Choreographer
 * frame callback drains it into the DynamicWaveformView on every frame. Recording happens in one
 * of two ways: raw stream bytes are written after a 44-byte placeholder and given a WAV header on
 * stop, or the library's timed recorder is used and its temp files are copied into the same cache
 * paths. Playback of the cached audio file goes either to the peripheral or through the phone, and
 * live audio can also be routed to an AudioTrack on a dedicated handler thread. Saving hands the
 * audio file path to a VitalsPresenter, whose VitalsView callbacks either return a result record
 * and finish, or reveal a retry button.
 */
package com.britevan.tiatele.eko.activities;

import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;
import android.view.Choreographer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.dorsazo.library.EDECGFilter;
import com.dorsazo.library.EDLibCore;
import com.dorsazo.library.EDOTAManager;
import com.dorsazo.library.EDPeripheral;
import com.dorsazo.library.interfaces.EDOTAUpdateListener;
import com.dorsazo.library.interfaces.EDPeripheralBatteryLevelListener;
import com.dorsazo.library.interfaces.EDPeripheralConnectListener;
import com.dorsazo.library.interfaces.EDPeripheralDeviceInfoListener;
import com.dorsazo.library.interfaces.EDPeripheralFilterModeListener;
import com.dorsazo.library.interfaces.EDPeripheralOutputDataPointListener;
import com.dorsazo.library.interfaces.EDPeripheralVolumeListener;
import com.dorsazo.library.interfaces.EDStartRecordingListener;
import com.dorsazo.library.interfaces.EDStopRecordingListener;
import com.britevan.tiatele.Connectors.SocketConnection;
import com.britevan.tiatele.R;
import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.activities.BaseActivity;
import com.britevan.tiatele.eko.DynamicWaveformView;
import com.britevan.tiatele.eko.GlobalConstants;
import com.britevan.tiatele.eko.data.DataCoordinator;
import com.britevan.tiatele.eko.data.PlayerManager;
import com.britevan.tiatele.eko.model.PatientEkoRecord;
import com.britevan.tiatele.eko.utils.Dialoger;
import com.britevan.tiatele.presenters.VitalsPresenter;
import com.britevan.tiatele.utilities.Utils;
import com.britevan.tiatele.views.VitalsView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Most of the implemented library listener callbacks are left empty; only the connect callbacks
 * and the VitalsView callbacks act on what they receive.
 */
public class EkoDeviceActivity extends BaseActivity implements EDPeripheralVolumeListener, EDPeripheralBatteryLevelListener, EDPeripheralConnectListener, EDPeripheralDeviceInfoListener, EDPeripheralFilterModeListener, EDOTAUpdateListener, VitalsView {

    private static final  String TAG = "DeviceFragment";
    private final  String AUDIO_FILE_NAME = "eko_audio_recording.wav";
    private final  String ECG_FILE_NAME = "eko_ecg_recording.wav";
    /**
     * Taken from the launching intent and replaced in connectedToDevice; its name alone decides
     * between real streaming and the simulated generator in onStart and onResume.
     */
    private EDPeripheral mEDPeripheral;
    //Called when one of the device sends the audio data to phone
    private EkoDeviceActivity.MyEkoOutputAudioDataPointListener mEkoOutputAudioDataPointListener = null;
    //Called when one of the device sends the audio data to phone
    private EkoDeviceActivity.MyEkoOutputAudioByteListener mEkoOutputAudioByteListener = null;
    //Called when one of the device sends the ECG data to phone
    private EkoDeviceActivity.MyEkoOutputECGDataPointListener mEkoOutputECGDataPointListener = null;
    //Called when one of the device sends the ECG data to phone
    private EkoDeviceActivity.MyEkoOutputECGByteListener mEkoOutputECGByteListener = null;

    private Button startButton;
    private Button stopButton;
    /**
     * Holds the latest seek bar position so the value can be sent to the device once, when the
     * user lifts their finger.
     */
    private int progessLevel = 0;
    /**
     * Rebuilt on every call to getCachedAudioRecordingFile, so it always holds the most recently
     * computed audio file name.
     */
    private String recordingFile = "";
    private DataCoordinator mDataCoordinator = new DataCoordinator(); // Handles the data to be rendered on the waveform

    /**
     * Created by preparePlayer and written only from mAudioHandler's thread during live playback
     * to the phone.
     */
    private AudioTrack mPlayer;
    /**
     * Exists only between onResume and onPause; beginOutputtingAudioDataPoints posts AudioTrack
     * writes to it.
     */
    private Handler mAudioHandler;
    private HandlerThread mAudioThread;

    /**
     * Allows you to view the waveforms for the ECG and audio streams from paired device.
     */
    private DynamicWaveformView dynamicWaveformView;
    Button btnStartRecording, btnStopRecording, btnStartTimedRecording;
    /**
     * Open only during a manual recording; the byte listeners write into them, and stopRecording
     * closes them before the headers are patched.
     */
    FileOutputStream mAudioFileOutputStream, mECGFileOutputStream;
    /**
     * Shared by the manual recorder, the timed-recording callbacks, playback and upload, so
     * whichever path ran last decides which file is played or saved.
     */
    File mCachedAudioRecordingFile, mCachedECGRecordingFile;
    /**
     * Only the simulated-data generator is stored here; onStop and onDestroy interrupt it.
     */
    private Thread thread;
    private Button btnSave;
    private PlayerManager mPlayerManager;
    private VitalsPresenter vitalsPresenter;
    /**
     * A peripheral with exactly this name switches the screen to generated waveforms and skips all
     * button wiring, listener registration and the audio thread.
     */
    public static final String DUMMY_DEVICE = "DUMMY DEVICE";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Get the view from fragment_device.xml
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_device);
        setToolBar(getResources().getString(R.string.add_records));
        setNavigationDrawer();
        // The extra must hold an EDPeripheral; the cast throws ClassCastException for any other
        // serializable, and a missing extra leaves the field null, which onStart then
        // dereferences.
        mEDPeripheral = EDPeripheral.class.cast(getIntent().getSerializableExtra("BUNDLE_PARAMS"));
        vitalsPresenter = new VitalsPresenter(this);

        // For a real device onStart later sets the factor to 50; a dummy device returns before
        // that call, so only this value of 8 is applied.
        changeAudioAmplitudeScaleFactor(8); //We're defaulting on 8
        // The PlayerManager lives for the whole activity; onDestroy releases it through its
        // onDestroy.
        mPlayerManager = new PlayerManager();
        mPlayerManager.onCreate();

        // Set audio to be filtered
        EDLibCore.getInstance(this).setAudioFiltering(true);

        // Sets the ECG mains filter to 60Hz
        EDLibCore.getInstance(this).setECGMainsFilterType(EDECGFilter.MainsFilterType.SixtyHz);

        // Attempt to get the information of the device
        EDLibCore.getInstance(this).getDeviceInfo(this);
    }

    /**
     * online streaming data from connected stethoscope device
     *
     **/
    @Override
    public void onStart() {
        super.onStart();
        // Data production starts here rather than in onCreate, so it restarts each time the
        // activity becomes visible again after onStop has stopped it.
        if (DUMMY_DEVICE.equals(mEDPeripheral.getName())) {
            setupDummyDataStreaming();
        } else {
            Log.d(TAG, "Calling startStreamingFromDevice");
            startStreamingFromDevice();
        }

        if(!DUMMY_DEVICE.equals(mEDPeripheral.getName()) && EDLibCore.getInstance(this).getPeripheralType() == EDLibCore.PeripheralType.EkoCore) {
        }

        // Update device details
        updateDeviceDetails();

        // Initialize the DynamicWaveformView (Assumes a view with R.id.dynamicWaveformView exists already)
        dynamicWaveformView = (DynamicWaveformView) findViewById(R.id.dynamicWaveformView);
        // The view must be found and initialised here, before onResume calls reset and posts the
        // frame callback that reads it.
        dynamicWaveformView.init();

        // A dummy session ends here, so none of the recording, playback or volume controls below
        // get listeners.
        if(DUMMY_DEVICE.equals(mEDPeripheral.getName())) {
            return;
        }
        SeekBar volumeBar = (SeekBar) findViewById(R.id.audio_seek_bar);
        startButton = (Button) findViewById(R.id.btnStartPlayingRecordThroughEko);
        stopButton = (Button) findViewById(R.id.btnStopPlayingRecordThroughEko);
        btnSave = (Button) findViewById(R.id.btnSave);
        btnStartRecording = (Button) findViewById(R.id.btnStartRecording);
        btnStopRecording = (Button) findViewById(R.id.btnStopRecording);
        btnStartTimedRecording = (Button) findViewById(R.id.btnStartTimedRecording);
        Button btnStopTimedRecording = (Button) findViewById(R.id.btnStopTimedRecording);
        Button btnStartPlayingAndroid = (Button) findViewById(R.id.btnStartPlayingRecordThroughAndroid);
        Button btnStopPlayingAndroid = (Button) findViewById(R.id.btnStopPlayingRecordThroughAndroid);

        // The save button stays hidden until an upload fails, at which point onVitalsError shows
        // it so the user can retry.
        btnSave.setVisibility(View.GONE);
        // assigning a fixed audio scale multiplier
        EDLibCore.getInstance(this).setAudioAmplitudeScaleFactor(50, () -> Toast.makeText(this, "Invalid data", Toast.LENGTH_SHORT).show());

        btnSave.setOnClickListener(v -> addEkoFiles());

        btnStartRecording.setOnClickListener(view -> {
            // While a manual recording runs, only the stop button stays usable, so a second start
            // cannot reopen the streams.
            disableButtons(btnStartRecording);
            disableButtons(btnStartTimedRecording);
            enableButtons(btnStopRecording);
            startRecording();
        });

        btnStopRecording.setOnClickListener(view -> {
            // stopRecording must finish writing the WAV headers before addEkoFiles hands the file
            // path to the uploader.
            enableButtons(btnStartRecording);
            enableButtons(btnStartTimedRecording);
            stopRecording();
            addEkoFiles();
        });

        btnStartTimedRecording.setOnClickListener(view -> {
            // All three start and stop buttons stay disabled until one of the timed-recording
            // callbacks, or cancelling the dialog, re-enables them.
            disableButtons(btnStartRecording);
            disableButtons(btnStartTimedRecording);
            disableButtons(btnStopRecording);
            startTimedRecording();
        });

        btnStopTimedRecording.setOnClickListener(view -> {
            stopTimedRecording();
        });

        startButton.setOnClickListener(view -> {
            startPlayRecordThroughEko();
        });

        stopButton.setOnClickListener(view -> {
            stopPlayRecordThroughEko();
        });

        btnStartPlayingAndroid.setOnClickListener(view -> {
            startPlayRecordThroughAndroid();
        });

        btnStopPlayingAndroid.setOnClickListener(view -> {
            stopPlayRecordThroughAndroid();
        });

        // Picks the volume range and decides whether playback through the device is offered: the
        // Duo type hides both device playback buttons, while Core and any unlisted type show them.
        switch (EDLibCore.getInstance(this).getPeripheralType()) {
            case EkoCore: {
                volumeBar.setMax(EDLibCore.VolumeMaxCore);
                startButton.setVisibility(View.VISIBLE);
                stopButton.setVisibility(View.VISIBLE);
            }
            break;
            case EkoDuo: {
                volumeBar.setMax(EDLibCore.VolumeMaxDuo);
                startButton.setVisibility(View.GONE);
                stopButton.setVisibility(View.GONE);
            }
            break;
            // With no peripheral paired, the seek bar keeps its default maximum and the playback
            // buttons keep their layout visibility.
            case noPeripheralPaired: {

            }
            break;
            default: {
                volumeBar.setMax(EDLibCore.VolumeMaxCore);
                startButton.setVisibility(View.VISIBLE);
                stopButton.setVisibility(View.VISIBLE);
            }
            break;
        }

        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only records the position; sending a command for every intermediate drag step
                // would flood the device.
                progessLevel = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The final position is sent once per touch gesture, with this activity registered
                // as the volume listener.
                EDLibCore.getInstance(EkoDeviceActivity.this).setDeviceVolumeLevel(progessLevel, EkoDeviceActivity.this);
            }
        });

    }

    /**
     * Half alpha in disableButtons and full alpha here give a visual cue that matches the enabled
     * state.
     */
    final void enableButtons(Button btn) {
        btn.setEnabled(true);
        btn.setAlpha(1);
    }

    private void disableButtons(Button btn) {
        btn.setEnabled(false);
        btn.setAlpha(0.5f);
    }

    /**
     * Re-enables the stop button as well, which the manual start path otherwise controls on its
     * own.
     */
    private void enableRecordingButtons() {
        enableButtons(btnStartRecording);
        enableButtons(btnStopRecording);
        enableButtons(btnStartTimedRecording);
    }

    /**
     * OTA update progress, errors and state changes are received but ignored.
     */
    @Override
    public void otaManagerChangedState(EDOTAManager.EDOTAManagerState state) {
    }

    @Override
    public void otaProgress(int progress) {
    }

    @Override
    public void otaError(String errorMessage) {
    }

    @Override
    public void onDeviceInfoRetrieved(String json) {
        // The received device info is not used
    }

    @Override
    public void deviceUpdatedFilterMode(EDLibCore.EDDuoFilterMode mode) { }

    @Override
    public void deviceUpdatedFilterMode(EDLibCore.EDCore2FilterMode mode) { }

    @Override
    public void deviceUpdatedANC(boolean enabled) { }

    /**
     * Ends a manual recording; any exception, such as a stream that was never opened because
     * startRecording failed, is printed and the rest of the steps are skipped.
     */
    private void stopRecording() {
        Log.d("TiaMD ", "Recording stream Stopped: ");
        try {
            // The listeners are cleared first so that byte callbacks arriving after this point are
            // dropped instead of being written to a closed stream.
            mEkoOutputAudioByteListener = null;
            mEkoOutputECGByteListener = null;
            mAudioFileOutputStream.close();
            mECGFileOutputStream.close();
            // Each header is written after its stream is closed, because writeWAVHeader computes
            // the data size from the file length on disk.
            writeWAVHeader(mCachedAudioRecordingFile, GlobalConstants.AUDIO_SAMPLING_RATE);
            writeWAVHeader(mCachedECGRecordingFile, GlobalConstants.ECG_SAMPLING_RATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forcefully update the displayed device configuration
     */
    public void updateDeviceDetails() {
        // A null peripheral name is shown as "unknown", and the MAC address is appended to it.
        String deviceName = mEDPeripheral.getName();
        if (deviceName == null) {
            deviceName = "unknown";
        }

        // Add MAC address in addition to device name
        String data = deviceName + " " + mEDPeripheral.getAddress();

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        EDLibCore libCore = EDLibCore.getInstance(this);
        // A missing connection is only logged; the method still goes on to register the frame
        // callback.
        if (libCore.getCurrentConnectedDevice() == null) {
            Log.d(TAG, "Device not connected!");
        }

        // Register a frame callback for onDoFrame()
        Choreographer.getInstance().postFrameCallback(mFrameCallback);

        // A dummy session needs no device listeners and no playback thread, so it stops here after
        // the frame callback is registered.
        if(DUMMY_DEVICE.equals(mEDPeripheral.getName())) {
            return;
        }

        // Registered on every resume because the library's listeners are set on the shared
        // EDLibCore instance rather than passed per call.
        libCore.setBatteryListener(this);
        libCore.setVolumeListener(this);
        libCore.setConnectListener(this);
        libCore.setFilterModeListener(this);
        libCore.setOTAUpdateListener(this);

        // Reset the waveform to be fresh before streaming
        dynamicWaveformView.reset();

        // Set up a new thread for audio playback
        mAudioThread = new HandlerThread("AudioThread");
        // Started before the Handler is built, since getLooper needs a running HandlerThread.
        mAudioThread.start();
        mAudioHandler = new Handler(mAudioThread.getLooper());
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");

        // Un-register the callback for onDoFrame()
        Choreographer.getInstance().removeFrameCallback(mFrameCallback);

        // Quitting the looper drops any pending AudioTrack writes; the field is nulled so a new
        // thread is built on the next onResume.
        if (mAudioThread != null) {
            mAudioThread.quit();
            mAudioThread = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("italysocket", "onStop");
        // Pairs with the startStreamingFromDevice call in onStart, which runs again on each return
        // to the foreground.
        EDLibCore.getInstance(this).stopStreamingFromDevice();
        // Interrupting ends the dummy generator, either at its loop check or inside its sleep.
        if (thread != null) {
            thread.interrupt();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("italysocket", "onDestroy: ");
        // The player manager is released here rather than in onStop, so it stays usable across
        // stop and start cycles.
        if(mPlayerManager != null) {
            mPlayerManager.onDestroy();
        }
        if(thread != null) {
            thread.interrupt();
        }
    }

    /**
     * Begin streaming data from the currently connected Eko device. Updates the DynamicWaveformView accordingly.
     */
    private void startStreamingFromDevice() {
        Log.d("TiaMD ", "startStreamingFromDevice: ");
        // Each data callback first forwards to an optional per-feature listener field, then feeds
        // the waveform buffer, so the display keeps running whether or not recording or live
        // playback is on.
        EDLibCore.getInstance(this).startStreamingFromDevice(new EDPeripheralOutputDataPointListener() {
            @Override
            public void deviceOutputtedAudioDataPoint(short streamData[]) {
                // Non-null only while live playback to the phone is active, as set by
                // beginOutputtingAudioDataPoints.
                if (mEkoOutputAudioDataPointListener != null) {
                    mEkoOutputAudioDataPointListener.deviceOutputtedAudioDataPoint(streamData);
                }
                // Feed the audio data into the DynamicWaveformView
                mDataCoordinator.addAudioPoints(streamData);
            }

            @Override
            public void deviceOutputtedAudioByte(byte[] data) {
                // Byte listeners exist only between startRecording and stopRecording, so raw bytes
                // reach the files only during a manual recording.
                if (mEkoOutputAudioByteListener != null) {
                    mEkoOutputAudioByteListener.deviceOutputtedAudioByte(data);
                }
            }

            @Override
            public void deviceOutputtedECGDataPoint(short streamData[]) {
                if (mEkoOutputECGDataPointListener != null) {
                    mEkoOutputECGDataPointListener.deviceOutputtedECGDataPoint(streamData);
                }
                // Feed the ecg data into the DynamicWaveformView
                mDataCoordinator.addECGPoints(streamData);
            }

            @Override
            public void deviceOutputtedECGByte(byte[] data) {
                if (mEkoOutputECGByteListener != null) {
                    mEkoOutputECGByteListener.deviceOutputtedECGByte(data);
                }
            }

            @Override
            public void deviceOutputtedData(HashMap<String, short[]> data) {
            }

            @Override
            public void onRecordingCommandReceived() {
            }
        });
    }


    /**
     * Start recording incoming stream from the paired Eko device
     */
    public void startRecording() {
        // Stop any recording that's currently running in the background
        EDLibCore.getInstance(this).stopRecording(null);

        // Recording and playback of the cached file share that file, so any playback to the device
        // is stopped before the file is recreated.
        if (EDLibCore.getInstance(EkoDeviceActivity.this).isStreamingToConnectedDevice()) {
            stopPlayRecordThroughEko();
        }
        // The cache directory can be missing on first use or after storage changes, so it is
        // created before any file in it is opened.
        File tempAudioDir = new File(getTempDir());
        if (!tempAudioDir.exists()) {
            tempAudioDir.mkdirs();
        }
        // Passing true deletes and recreates each file, so a new recording never appends to the
        // previous one.
        mCachedAudioRecordingFile = getCachedAudioRecordingFile(true);
        mCachedECGRecordingFile = getCachedECGRecordingFile(true);
        Log.d("italysocket", "mCachedAudioRecordingFile: " + mCachedAudioRecordingFile);
        try {
            // If this or any following step throws, the exception is only printed and the byte
            // listeners set so far stay installed.
            mAudioFileOutputStream = new FileOutputStream(mCachedAudioRecordingFile);
            // Reserve space for the WAV header written on stop
            for (int i = 0; i < 44; i++) {
                mAudioFileOutputStream.write(0);
            }
            // Invoked from the device's data callback; a failed write is printed and that chunk is
            // lost, but later chunks are still written.
            mEkoOutputAudioByteListener = (dataBytes) -> {
                try {
                    mAudioFileOutputStream.write(dataBytes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            };
            // The ECG stream reserves the same header space as the audio stream.
            mECGFileOutputStream = new FileOutputStream(mCachedECGRecordingFile);
            mECGFileOutputStream.write(new byte[44]);
            mEkoOutputECGByteListener = (dataBytes) -> {
                try {
                    mECGFileOutputStream.write(dataBytes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            };
        } catch (Exception e) {
            // A failure here leaves some streams and listeners unset; stopRecording later catches
            // the resulting exception.
            e.printStackTrace();
        }
    }

    /**
     * Asks for a duration in a dialog and hands it to the library's timed recorder; the outcome
     * arrives through one of the listener callbacks, each of which re-enables the buttons.
     */
    public void startTimedRecording() {
        LayoutInflater li = LayoutInflater.from(this);
        View dialogView = li.inflate(R.layout.dialog_recording_input, null);
        EditText edtTimeInput = dialogView.findViewById(R.id.edt_recording_input);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        builder.setTitle("Recording time");
        builder.setPositiveButton("OK", (dialog, which) -> {
            // Empty or unparsable input becomes 0, and the library then reports it through
            // onInvalidInputTime.
            float time = getInputTime(edtTimeInput);
            EDLibCore.getInstance(EkoDeviceActivity.this).startRecording(time, new EDStartRecordingListener() {
                @Override
                public void onInvalidInputTime() {
                    showToast("Recording time is invalid");
                    enableRecordingButtons();
                }

                @Override
                public void recordedAudioCurrentlyStreamingToDevice() {
                    showToast("Cannot record while streaming audio to playback through paired Eko Core");
                    enableRecordingButtons();
                }

                @Override
                public void noStreamFromDevice() {
                    showToast("No data being streamed from device");
                    enableRecordingButtons();
                }

                // The library's temp files are copied in full into the cache paths that playback
                // and upload read from.
                @Override
                public void onRecordTimeEnd(File audioTempFile, File ecgTempFile) {
                    try {
                        // Recreating the cached file empties it before the temp file's bytes are
                        // written.
                        mCachedAudioRecordingFile = getCachedAudioRecordingFile(true);
                         mAudioFileOutputStream = new FileOutputStream(mCachedAudioRecordingFile);
                        mAudioFileOutputStream.write(read(audioTempFile));
                        mAudioFileOutputStream.close();
                        // An ECG temp file can be null, in which case the previous ECG cache file
                        // is left untouched.
                        if(ecgTempFile != null) {
                            mCachedECGRecordingFile = getCachedECGRecordingFile(true);
                            mECGFileOutputStream = new FileOutputStream(mCachedECGRecordingFile);
                            mECGFileOutputStream.write(read(ecgTempFile));
                            mECGFileOutputStream.close();
                        }
                        // Only the completed-timer path uploads right away; the data-loss and
                        // manual-stop paths only copy the files.
                        addEkoFiles();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    enableButtons(btnStartRecording);
                    enableButtons(btnStopRecording);
                    enableButtons(btnStartTimedRecording);
                    showToast("Recording Completed!");
                }

                @Override
                public void onError(Exception e) {
                    showToast("Error - " + e.getMessage());
                    enableRecordingButtons();
                }

                @Override
                public void onDataLoss(File audioTempFile, File ecgTempFile) {
                    try {
                        File tempAudioDir = new File(getTempDir());
                        if (!tempAudioDir.exists()) {
                            tempAudioDir.mkdirs();
                        }
                        mCachedAudioRecordingFile = getCachedAudioRecordingFile(true);
                        mAudioFileOutputStream = new FileOutputStream(mCachedAudioRecordingFile);
                        mAudioFileOutputStream.write(read(audioTempFile));
                        mAudioFileOutputStream.close();
                        if(ecgTempFile != null) {
                            mCachedECGRecordingFile = getCachedECGRecordingFile(true);
                            mECGFileOutputStream = new FileOutputStream(mCachedECGRecordingFile);
                            mECGFileOutputStream.write(read(ecgTempFile));
                            mECGFileOutputStream.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    showToast("Android device detected that packets were lost while recording. Outputting recording data that what was successfully captured before data interruption.");
                    enableRecordingButtons();
                }
            });
        });
        builder.setCancelable(true);
        // Pressing OK does not trigger this listener, so after OK the buttons stay disabled until
        // the library calls back.
        builder.setOnCancelListener(dialog -> enableRecordingButtons());
        builder.show();
    }

    public void stopTimedRecording() {
        // Stops a running timed recording early; if nothing was recorded, the library reports
        // onNoRecordsFound instead of onSuccess.
        EDLibCore.getInstance(EkoDeviceActivity.this).stopRecording(new EDStopRecordingListener() {
            @Override
            public void onNoRecordsFound() {
                showToast("No records found");
                enableRecordingButtons();
            }

            @Override
            public void onWavFileInvalid() {
                showToast("WAV file is invalid");
                enableRecordingButtons();
            }

            @Override
            public void onSuccess(File audioTempFile, File ecgTempFile) {
                // A manual stop copies the captured files the same way as timed completion, but
                // does not upload.
                try {
                    File tempAudioDir = new File(getTempDir());
                    if (!tempAudioDir.exists()) {
                        tempAudioDir.mkdirs();
                    }
                    mCachedAudioRecordingFile = getCachedAudioRecordingFile(true);
                    mAudioFileOutputStream = new FileOutputStream(mCachedAudioRecordingFile);
                    mAudioFileOutputStream.write(read(audioTempFile));
                    mAudioFileOutputStream.close();
                    if(ecgTempFile != null) {
                        mCachedECGRecordingFile = getCachedECGRecordingFile(true);
                        mECGFileOutputStream = new FileOutputStream(mCachedECGRecordingFile);
                        mECGFileOutputStream.write(read(ecgTempFile));
                        mECGFileOutputStream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                showToast("Recording Successfully Created");
                enableRecordingButtons();
            }
        });
    }
    /**
     * Live playback to the phone is stopped first, and the cached file is only looked up here, not
     * recreated, so whichever recording path ran last is what gets played.
     */
    public void startPlayRecordThroughEko() {
        stopRealtimePlayFromEkoToAndroid();
        File tempAudioDir = new File(getTempDir());
        if (!tempAudioDir.exists()) {
            tempAudioDir.mkdirs();
        }
        Log.d("TiaMD ", "startPlayRecordThroughEko: " + mCachedAudioRecordingFile);
        // False keeps any existing file; the returned path may not exist yet, which the next check
        // handles.
        mCachedAudioRecordingFile = getCachedAudioRecordingFile(false);
        if (mCachedAudioRecordingFile != null && mCachedAudioRecordingFile.exists()) {
            Log.d("TiaMD ", "Playing Audio 1: ");
            // Stop any audio playback that may already be in-progress on the Eko device
            EDLibCore.getInstance(this).stopStreamingAudioToConnectedDevice();
            Log.d("TiaMD ", "Playing Audio 2: ");
            // Play back the audio file on the Eko device
            EDLibCore.getInstance(this).streamAudioToConnectedDevice(mCachedAudioRecordingFile, 0);
            Log.d("TiaMD ", "Playing Audio 3: ");
        } else {
            Log.d("TiaMD ", "Recorded file not exist: ");
            // The dialog's only button takes no action and just closes it.
            Dialoger.getInstance(this)
                    .withMessage("Recorded file not exist")
                    .addButton("Ok", new Dialoger.OnClickEventListener() {
                        @Override
                        public void onSuccessTapped() {
                        }
                    }).show();
        }
    }

    public void stopPlayRecordThroughEko() {
        // Stop the recorded audio file playback on the paired eko device
        EDLibCore.getInstance(this).stopStreamingAudioToConnectedDevice();
    }

    /**
     * The null check makes repeated calls harmless; any non-null listener, including the silent
     * one, counts as already running.
     */
    public void startRealtimePlayFromEkoToAndroid() {
        if (mEkoOutputAudioDataPointListener == null) {
            // Stop any realtime playback that may still be running
            stopOutputtingAudioDataPoints();
            // Start playing back audio from eko device to this android device
            beginOutputtingAudioDataPoints(true);
        }
    }

    public void stopRealtimePlayFromEkoToAndroid() {
        // Stop playing back audio from eko device to this android device
        stopOutputtingAudioDataPoints();
    }

    /**
     * Plays mCachedAudioRecordingFile, which stays null until a recording or a device playback has
     * set it; PlayerManager's listener reports problems as toasts.
     */
    public void startPlayRecordThroughAndroid() {
        stopRealtimePlayFromEkoToAndroid();
        if (mPlayerManager != null) {
            mPlayerManager.onPlay(this.mCachedAudioRecordingFile, new PlayerManager.IPlayingListener() {
                @Override
                public void onInvalidCachedFile() {
                    showToast("Invalid record");
                }

                @Override
                public void onError(Exception e) {
                    showToast("Player error");
                }
            });
        }
    }

    public void stopPlayRecordThroughAndroid() {
        if (mPlayerManager != null) {
            mPlayerManager.onStop();
        }
    }

    /**
     * Changes the library-wide audio filter flag that onCreate switches on.
     */
    public void updateFilter(boolean isChecked) {
        EDLibCore.getInstance(this).setAudioFiltering(isChecked);
    }

    private int parseNumberFromEdt(String edtText) {
        int inputScale = 0;
        if (edtText == null || edtText.length() == 0) {
            return inputScale;

        }
        return inputScale;
    }

    /**
     * The lambda only runs if the library rejects the factor, and shows a short toast.
     */
    private void changeAudioAmplitudeScaleFactor(int scaleFactor) {
        EDLibCore.getInstance(this).setAudioAmplitudeScaleFactor(scaleFactor, () -> {
            Toast.makeText(this, "Invalid data", Toast.LENGTH_SHORT).show();
        });
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Each name comes from the "position" intent extra plus ".wav"; a missing extra yields
     * "null.wav" through string concatenation.
     */
    final File getCachedAudioRecordingFile(boolean removeIfExist) {
        File tempAudioDir = new File(getTempDir());
        if (!tempAudioDir.exists()) {
            tempAudioDir.mkdirs();
        }
        recordingFile = getIntent().getStringExtra("position") + ".wav";
        Log.d("italysocket", "recordingFile: " + recordingFile);
        File cachedFile = new File(tempAudioDir, recordingFile);
        // Deleting and then creating gives an empty file at the same path; a failed creation is
        // printed and the path is returned anyway.
        if (removeIfExist && cachedFile.exists()) {
            cachedFile.delete();
            try {
                cachedFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return cachedFile;
    }
    /**
     * Unlike the audio file, the ECG file has one fixed name, so each new recording overwrites the
     * ECG file of the previous position.
     */
    final File getCachedECGRecordingFile(boolean removeIfExist) {
        File tempAudioDir = new File(getTempDir());
        if (!tempAudioDir.exists()) {
            tempAudioDir.mkdirs();
        }
        File cachedFile = new File(tempAudioDir, ECG_FILE_NAME);
        if (removeIfExist && cachedFile.exists()) {
            cachedFile.delete();
            try {
                cachedFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return cachedFile;
    }

    /**
     * Returns seconds as typed, for example "12.5" gives 12.5f, while empty or non-numeric text
     * gives 0.
     */
    private float getInputTime(EditText edtTimeInput) {
        float inputTime = 0;
        if (edtTimeInput.getText() != null && !TextUtils.isEmpty(edtTimeInput.getText().toString())) {
            try {
                inputTime = Float.parseFloat(edtTimeInput.getText().toString());
            } catch (NumberFormatException ignored) {
            }
        }
        return inputTime;
    }

    /**
     * Start forwarding incoming audio data points from the Eko device
     *
     * @param shouldPlayAudioThroughSpeaker Play incoming audio through the Android device speaker
     */
    private void beginOutputtingAudioDataPoints(Boolean shouldPlayAudioThroughSpeaker) {
        // With true, samples are written to a fresh AudioTrack on the audio thread; with false, a
        // no-op listener is installed that still marks playback as started for the guard in
        // startRealtimePlayFromEkoToAndroid.
        if (shouldPlayAudioThroughSpeaker) {
            // Prepare the player for audio playback
            mPlayer = preparePlayer();

            // Runs on the device's callback thread, so the potentially blocking AudioTrack write
            // is handed off to the audio thread.
            mEkoOutputAudioDataPointListener = (dataPoints) -> {
                short[] dataPointsForThread = dataPoints;
                if(mPlayer != null && dataPoints != null) {
                    // mAudioHandler is built in onResume; the post targets the thread created
                    // there.
                    mAudioHandler.post(() -> {
                        mPlayer.write(dataPointsForThread, 0, dataPointsForThread.length);
                    });
                }
            };
        } else {
            mEkoOutputAudioDataPointListener = (dataPoints) -> {
            };
        }
    }

    /**
     * Stop forwarding incoming audio data points and stop the player
     */
    private void stopOutputtingAudioDataPoints() {
        // Stop sending callbacks in beginOutputtingAudioDataPoints()
        mEkoOutputAudioDataPointListener = null;

        // Stop playback on the AudioTrack instance
        if (mPlayer != null) {
            // The AudioTrack is stopped but kept in the field, and preparePlayer replaces it on
            // the next start.
            mPlayer.stop();
        }
    }

    /**
     * Create an AudioTrack instance (for playback) that accepts 16-bit mono samples at a sampling rate of 4000
     *
     * @return the started player
     */
    private AudioTrack preparePlayer() {
        // Any earlier player is stopped before being replaced, so two tracks never play at the
        // same time.
        if (mPlayer != null) {
            mPlayer.stop();
        }
        // The track runs at the same sampling rate the WAV header uses for audio, so live and
        // recorded playback share one format.
        int sampleRate = GlobalConstants.AUDIO_SAMPLING_RATE;
        // API 21 and above use the AudioAttributes constructor; older versions fall back to the
        // stream-type constructor with the same format.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes mAudioAttributes = new AudioAttributes.Builder()

                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)

                    .build();
            AudioFormat mAudioFormat = new AudioFormat.Builder()

                    .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                    .setSampleRate(sampleRate)
                    .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)

                    .build();
            // The buffer is 2048 / 2 = 1024 bytes, which is 512 sixteen-bit mono samples, in
            // streaming mode so that data is written incrementally.
            mPlayer = new AudioTrack(
                    mAudioAttributes,
                    mAudioFormat,
                    2048 / 2,
                    AudioTrack.MODE_STREAM,
                    AudioManager.AUDIO_SESSION_ID_GENERATE);
            // Playback starts at once, so each buffer written later is heard as soon as it is
            // queued.
            mPlayer.play();
        } else {
            mPlayer = new AudioTrack(
                    AudioManager.STREAM_MUSIC,
                    sampleRate,
                    AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    2048 / 2,
                    AudioTrack.MODE_STREAM);
            mPlayer.play();
        }
        return mPlayer;
    }

    /*
     * Listener interfaces
     */
    interface MyEkoOutputAudioByteListener {
        /**
         * These four single-method interfaces are the types of the optional per-feature listener
         * fields that the device data callbacks forward to.
         */
        public void deviceOutputtedAudioByte(byte data[]);
    }

    interface MyEkoOutputAudioDataPointListener {
        public void deviceOutputtedAudioDataPoint(short data[]);
    }

    interface MyEkoOutputECGByteListener {
        public void deviceOutputtedECGByte(byte data[]);
    }

    interface MyEkoOutputECGDataPointListener {
        public void deviceOutputtedECGDataPoint(short data[]);
    }


    /**
     * @param wavDestFile     The header will automatically be added to wavFile itself
     * @param recordingFormat The audio format used for recording (sample rate)
     */

    public static void writeWAVHeader(File wavDestFile, int recordingFormat) {
        // Any exception, such as a missing file, is printed and the file is left without a valid
        // header.
        try {
            // The file already holds 44 reserved bytes, so this is the size of the PCM data: a
            // file of 8044 bytes gives 8000.
            int filelength = (int) wavDestFile.length()-44;
            // The RIFF chunk size is the data size plus the remaining 36 header bytes, so 8000
            // becomes 8036.
            int datalength = (filelength + 36) ;
            int channels = 1; //mono
            // This is bits per second; dividing by 8 below gives the byte rate, for example a rate
            // of 4000 gives 64000 bits and 8000 bytes per second.
            int bitrate = 16 * recordingFormat * channels;

            byte[] header = new byte[44];

            header[0] = 'R';  // RIFF
            header[1] = 'I';
            header[2] = 'F';
            header[3] = 'F';
            // Lengths are stored little-endian, lowest byte first: 8036, which is 0x1F64, is
            // written as 0x64, 0x1F, 0, 0.
            header[4] = (byte) (datalength & 0xff);
            header[5] = (byte) ((datalength >> 8) & 0xff);
            header[6] = (byte) ((datalength >> 16) & 0xff);
            header[7] = (byte) ((datalength >> 24) & 0xff);

            header[8] = 'W';//version WAVE
            header[9] = 'A';
            header[10] = 'V';
            header[11] = 'E';

            header[12] = 'f';  // 'fmt ' chunk
            header[13] = 'm';
            header[14] = 't';
            header[15] = ' ';
            header[16] = 16; // 4 bytes: size of 'fmt ' chunk
            header[17] = 0;
            header[18] = 0;
            header[19] = 0;
            // Format code 1 marks uncompressed PCM, followed by the channel count.
            header[20] = 1; // format = 1
            header[21] = 0;
            header[22] = (byte) channels;
            header[23] = 0;
            header[24] = (byte) (recordingFormat & 0xff);
            header[25] = (byte) ((recordingFormat >> 8) & 0xff);
            header[26] = (byte) ((recordingFormat >> 16) & 0xff);
            header[27] = (byte) ((recordingFormat >> 24) & 0xff);
            header[28] = (byte) ((bitrate / 8) & 0xff);
            header[29] = (byte) (((bitrate / 8) >> 8) & 0xff);
            header[30] = (byte) (((bitrate / 8) >> 16) & 0xff);
            header[31] = (byte) (((bitrate / 8) >> 24) & 0xff);
            // The block align of 2 equals one channel times 16 bits divided by 8.
            header[32] = 2; // block align
            header[33] = 0;
            header[34] = 16; // bits per sample
            header[35] = 0;
            header[36] = 'd';
            header[37] = 'a';
            header[38] = 't';
            header[39] = 'a';
            // The data chunk size is the payload length alone, without the 8 extra bytes counted
            // in the RIFF size.
            header[40] = (byte) (filelength & 0xff);
            header[41] = (byte) ((filelength >> 8) & 0xff);
            header[42] = (byte) ((filelength >> 16) & 0xff);
            header[43] = (byte) ((filelength >> 24) & 0xff);

            // The header takes the place of the 44 bytes reserved at the front of the file.
            RandomAccessFile rf = new RandomAccessFile(wavDestFile, "rw");
            // A new RandomAccessFile starts at offset 0, so this overwrites exactly the 44-byte
            // placeholder and leaves the sample data after it in place.
            rf.write(header);
            rf.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Uses app-specific external storage when it is mounted, otherwise internal storage, in both
     * cases inside a subfolder named after this class.
     */
    protected String getTempDir() {
        String state = Environment.getExternalStorageState();
        File mediaDir;
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mediaDir = getExternalFilesDir(null);
        } else {
            mediaDir = getFilesDir();
        }
        return mediaDir.getAbsolutePath() + File.separatorChar + this.getClass().getSimpleName();
    }

    /**
     * Loads a whole file into memory; the timed-recording callbacks use it to copy the library's
     * temp files.
     */
    public byte[] read(File file) throws IOException {

        // The buffer is sized from the file length at call time, with the long cast to int.
        byte[] buffer = new byte[(int) file.length()];
        InputStream ios = null;
        try {
            ios = new FileInputStream(file);
            // A read of -1 means the stream was already at end of file; for an empty file the
            // buffer has length 0, the read returns 0 and an empty array is returned.
            if (ios.read(buffer) == -1) {
                throw new IOException(
                        "EOF reached while trying to read the whole file");
            }
        } finally {
            // Closing is done in finally so the stream is released even when the read throws; an
            // error while closing is ignored.
            try {
                if (ios != null)
                    ios.close();
            } catch (IOException e) {
            }
        }

        return buffer;
    }


    @Override
    public void deviceUpdatedVolumeLevel(int volumeLevel) {
    }

    @Override
    public void deviceUpdatedBatteryLevel(float batteryLevel) {
    }

    /**
     * The newly connected peripheral replaces the one from the intent, so later name checks and
     * messages use it.
     */
    @Override
    public void connectedToDevice(EDPeripheral peripheral) {
        Log.e(TAG, "Device Update " + peripheral.getName());
        mEDPeripheral = peripheral;
        updateDeviceDetails();
    }

    @Override
    public void failedToConnectToDevice(String address, EDPeripheral peripheral, String reason) {
        // The message uses the stored peripheral's name together with the address that failed.
        Dialoger.getInstance(this)
                .withMessage("Failed to connect to " + mEDPeripheral.getName() + ": " + address)
                .addButton("Cancel", new Dialoger.OnClickEventListener() {
                    @Override
                    public void onSuccessTapped() {
                    }
                }).show();

        // The activity finishes right after showing the dialog, ending the session on any
        // connection failure.
        finish();
    }

    @Override
    public void deviceDidDisconnect(EDPeripheral peripheral, String reason) {
        // A disconnect also ends the session; onStop then stops streaming as part of finishing.
        showToast("Eko Disconnected");
        finish();
    }

    @Override
    public void onError(String reason) {
        // Unlike the connection callbacks, a general error only shows a dialog and keeps the
        // activity open.
        Dialoger.getInstance(this)
                .withMessage("Error: " + reason)
                .addButton("Cancel", new Dialoger.OnClickEventListener() {
                    @Override
                    public void onSuccessTapped() {
                    }
                }).show();
    }

    /**
     * Generates a waveform pretending to be a dummy device for not connected device
     */
    public void setupDummyDataStreaming() {

        // An anonymous Thread subclass, so it can check isInterrupted directly and keep its own
        // lastTime between loop iterations.
        thread = new Thread() {

            // Set when the thread object is created, so the first iteration's interval is close to
            // zero and may produce empty arrays.
            long lastTime = System.currentTimeMillis();

            @Override
            public void run() {
                // The sample count follows real elapsed time rather than the sleep length, so the
                // generated data rate holds even if the loop runs late.
                while (!isInterrupted()) {
                    //JUST A SIMULATION PURPOSE
                    long currentTime = System.currentTimeMillis();
                    long deltaTime = currentTime - lastTime;
                    lastTime = currentTime;

                    // At 4 audio samples per millisecond, a 200 ms interval gives 800 samples.
                    int numAudioSamples = (int) (deltaTime * 4000.0f / 1000);

                    short dummyAudioData[] = new short[numAudioSamples];

                    for (int i = 0; i < numAudioSamples; i++) {
                        // The clock term modulo 3600, divided by 10, gives 0 to 360 and is used as
                        // degrees, so the base phase repeats every 3.6 seconds, and each sample
                        // adds another 0.025 degree.
                        double audioSineInput = ((currentTime % 3600) + (i * 0.25d)) / 10.0;
                        double audioSineOutput = Math.sin(audioSineInput * 2.0d * Math.PI / 360.0f) * 6000.0;
                        dummyAudioData[i] = (short) audioSineOutput;
                    }

                    // At 0.5 ECG samples per millisecond, a 200 ms interval gives 100 samples.
                    int numEcgSamples = (int) (deltaTime * 500.0f / 1000);

                    short dummyEcgData[] = new short[numEcgSamples];

                    for (int i = 0; i < numEcgSamples; i++) {
                        // Each ECG sample adds 0.2 degree, eight times the audio step, which
                        // matches its eight-times-lower sample count so the pattern spans a
                        // similar angle.
                        double ekgSineInput = ((currentTime % 3600) + (i * 2)) / 10.0f;
                        double ekgSineOutput = Math.sin(ekgSineInput * 2.0 * Math.PI / 360.0f) * 6000.0d;
                        dummyEcgData[i] = (short) ekgSineOutput;
                    }

                    // Pushed from this background thread into the same coordinator that the frame
                    // callback reads on the main thread.
                    mDataCoordinator.addAudioPoints(dummyAudioData);
                    mDataCoordinator.addECGPoints(dummyEcgData);

                    try {
                        // This paces the generator at about five batches a second. An interrupt
                        // ends the thread.
                        Thread.sleep(200);
                    }catch (Exception e) {
                        return;
                    }
                }
            }
        };
        thread.start();
    }

    /**
     * Callback for onDoFrame() refreshes for our waveform
     */
    private Choreographer.FrameCallback mFrameCallback = new Choreographer.FrameCallback() {

        // Holds the frame time of the previous call and is updated on every frame.
        int lastTime = 0;

        @Override
        public void doFrame(long frameTimeNanos) {
            // Frame time is converted from nanoseconds to milliseconds, for example 5,000,000,000
            // ns becomes 5000 ms.
            int frameTimeMs = (int) (frameTimeNanos / 1000000L);

            // Nothing is drawn until the view reports ready, but the callback still re-posts
            // itself below.
            if (dynamicWaveformView.isReady()) {
                int numAudioSamples = mDataCoordinator.getNumAudioSamplesToFetch(frameTimeMs);
                int numEcgSamples = mDataCoordinator.getNumECGSamplesToFetch(frameTimeMs);
                boolean sourceReady = true && mDataCoordinator.audioSourceReady(numAudioSamples);
                // Only the Duo type also waits for enough ECG samples; for other types, audio
                // readiness alone lets a frame draw.
                if (EDLibCore.getInstance(EkoDeviceActivity.this).getPeripheralType() == EDLibCore.PeripheralType.EkoDuo) {
                    sourceReady = sourceReady && mDataCoordinator.ecgSourceReady(numEcgSamples);
                }

                // Both streams are fetched, the view is repainted and invalidated, and then the
                // coordinator's time is advanced.
                if (sourceReady) {
                    mDataCoordinator.fetchAudioPoints(dynamicWaveformView, numAudioSamples);
                    mDataCoordinator.fetchECGPoints(dynamicWaveformView, numEcgSamples);
                    dynamicWaveformView.refreshPaint();
                    dynamicWaveformView.invalidate();
                    mDataCoordinator.updateTime(frameTimeMs);
                } else {
                    // Time is advanced even when nothing is drawn, so the next frame's sample
                    // counts are computed from this frame.
                    mDataCoordinator.updateTime(frameTimeMs);
                }
            }

            lastTime = frameTimeMs;
            // A Choreographer callback fires only once, so it re-posts itself to run on every
            // frame until onPause removes it.
            Choreographer.getInstance().postFrameCallback(mFrameCallback);
        }
    };

    /**
     * Saves only the audio recording; the ECG file is never sent.
     */
    final void addEkoFiles() {
        // Null means no recording or playback has set a path yet, and in that case no loading
        // indicator is shown.
        if(mCachedAudioRecordingFile == null || TextUtils.isEmpty(mCachedAudioRecordingFile.getPath())) {
            showToast("No record data found.");
            return;
        }
        showLoading(this,getResources().getString(R.string.saving_data));
        HashMap<String, RequestBody> params = new HashMap<>();
        // Multipart form fields come from the current Session; batch_no carries whatever batch
        // number an earlier successful save stored.
        params.put("patient_id", RequestBody.create(MultipartBody.FORM, Session.getPatientId()));
        params.put("user_id", RequestBody.create(MultipartBody.FORM, Session.getUserId()));
        params.put("batch_no", RequestBody.create(MultipartBody.FORM, Session.getBatchId()));
        // The loading indicator shown above is hidden again in both onUploadSuccess and
        // onVitalsError.
        vitalsPresenter.saveEkoFiles(params, mCachedAudioRecordingFile.getPath());
    }

    @Override
    public void onUploadSuccess(PatientEkoRecord savedRecord) {
        // A socket refresh is sent for the current patient after the save succeeds.
        hideLoading();
        showToast("Saved Successfully");
        SocketConnection.autoStethRefresh(Session.getPatientId());
        // A non-empty batch number from the server is stored in Session, so following saves in the
        // same flow send it back as batch_no.
        if(!TextUtils.isEmpty(savedRecord.getBatchNo())) {
            Session.setBatchId(savedRecord.getBatchNo());
        }
        // The returned record describes the local file, the "position" extra as location and the
        // current time, not the server's saved record.
        PatientEkoRecord patientEkoRecord = new PatientEkoRecord();
        patientEkoRecord.setFilepath(mCachedAudioRecordingFile.getPath());
        patientEkoRecord.setLocation(getIntent().getStringExtra("position"));
        patientEkoRecord.setCreated_at(Utils.fetchCurrentDateTime("yyyy-MM-dd HH:mm:ss"));
        // Result code 2 carries the record under "record_data" back to the launching screen before
        // the activity closes.
        setResult(2,new Intent().putExtra("record_data",patientEkoRecord));
        finish();
    }

    @Override
    public void onVitalsError(String message) {
        // Revealing the save button lets the user call addEkoFiles again for the same cached file.
        hideLoading();
        showToast(message);
        btnSave.setVisibility(View.VISIBLE);
    }

    @Override
    public void onUploadProgress(int progress) {

    }
}
