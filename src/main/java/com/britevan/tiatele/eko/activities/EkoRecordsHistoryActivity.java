/*
 * Shows the current patient's recordings grouped by batch, plays one recording at a time and
 * deletes single recordings or whole batches through a VitalsPresenter. Each onStart calls
 * setRecordedDatas, which asks the presenter for records for the session's user and patient. The
 * reply comes back through onFetchEKoRecords, which hands the list to the adapter, or through
 * onVitalsError. The adapter's callbacks pass group and child indexes that are looked up in the
 * same list, and a successful delete triggers a new fetch. One MediaPlayer field is released
 * before each play or single delete and again in onStop.
 */
package com.britevan.tiatele.eko.activities;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.britevan.tiatele.R;
import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.activities.BaseActivity;
import com.britevan.tiatele.eko.adapters.EkoHistoryExpandableAdapter;
import com.britevan.tiatele.eko.model.PatientEkoRecordMaster;
import com.britevan.tiatele.presenters.VitalsPresenter;
import com.britevan.tiatele.views.VitalsView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class EkoRecordsHistoryActivity extends BaseActivity implements VitalsView {
    private FloatingActionButton fabAddRecord;
    private ExpandableListView expandableListView;
    private ProgressBar progressBar;
    /**
     * The single active player; it is null when no player is held, so stopMediaPlayer can be
     * called at any time.
     */
    private MediaPlayer mediaPlayer;
    private TextView txtNoRecords;
    private VitalsPresenter vitalsPresenter;
    /**
     * This is the same list object given to the adapter, so group and child indexes from adapter
     * callbacks address it directly. It stays null until a fetch returns a non-null array.
     */
    private ArrayList<PatientEkoRecordMaster> patientEkoRecordsArray;
    private EkoHistoryExpandableAdapter historyExpandableAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eko_records_history);
        setToolBar(getResources().getString(R.string.steth_history));
        setNavigationDrawer();
        initViews();
        initControls();
    }

    private void initViews() {
        fabAddRecord = findViewById(R.id.fabAddRecord);
        expandableListView = findViewById(R.id.expandedListReadings);

        progressBar = findViewById(R.id.progressBar);
        txtNoRecords = findViewById(R.id.txtNoRecords);

        // The adapter starts with an empty list so the view can render before the first fetch
        // answers.
        historyExpandableAdapter = new EkoHistoryExpandableAdapter(this, new ArrayList<>(), new EkoHistoryExpandableAdapter.PatientRecordListener() {
            @Override
            public void onDeleteTapped(final int listPos, final int pos) {
                // The player is released before the delete request so nothing keeps playing an
                // entry that is about to be removed.
                stopMediaPlayer();
                deletePatientRecord(listPos, pos);
            }

            @Override
            public void onDeleteBatchTapped(final int listPos) {
                deletePatientRecordBatch(listPos);
            }

            @Override
            public void onPlayTapped(final boolean isPlaying, final int listPos, final int pos) {
                playAudioFiles(isPlaying, listPos, pos);
                // Redraws the rows so the play and stop icons follow the selection key the adapter
                // has just changed.
                historyExpandableAdapter.notifyDataSetChanged();
            }
        });
        expandableListView.setAdapter(historyExpandableAdapter);
    }


    /**
     * Always releases the current player first, so a call with isPlaying false only stops
     * playback. A call with true replaces any earlier track and never plays two at once.
     */
    private void playAudioFiles(final boolean isPlaying, int listPos, int pos) {
        stopMediaPlayer();

        if (TextUtils.isEmpty(patientEkoRecordsArray.get(listPos).getAttachmentsArray().get(pos).getFilepath())) {
            return;
        }

        if (isPlaying) {
            showToast(getResources().getString(R.string.record_loading));

            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            try {
                mediaPlayer.setDataSource(this, Uri.parse(patientEkoRecordsArray.get(listPos).getAttachmentsArray().get(pos).getFilepath()));
                // Preparation runs asynchronously, and playback starts in the prepared listener
                // set below, not here.
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                Toast.makeText(this, "mp3 not found", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
                stopMediaPlayer();
                // Clears the adapter's playing key so the failed row shows the play icon again.
                historyExpandableAdapter.updatePosition();
                return;
            }

            Log.d("italysocket", "playAudioTrack: ");

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    Log.d("italysocket", "onCompletion: ");
                    // Only the icon is reset here. The finished player stays held until the next
                    // play, delete or onStop releases it.
                    historyExpandableAdapter.updatePosition();
                }
            });

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    Log.d("italysocket", "setOnPreparedListener: ");
                    mediaPlayer.start();
                }
            });
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releasing here stops audio when the screen is no longer visible, and onStart then
        // refetches the list.
        stopMediaPlayer();
    }

    public void stopMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Builds a request for one recording. The "position" value is the record's location wrapped in
     * brackets, so location X is sent as "[X]".
     */
    private void deletePatientRecord(int listPos, int pos) {
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", Session.getUserId());
        map.put("patient_id", Session.getPatientId());
        map.put("batch_no", patientEkoRecordsArray.get(listPos).getBatchNo());
        map.put("position", "[" + patientEkoRecordsArray.get(listPos).getAttachmentsArray().get(pos).getLocation() + "]");

        showLoading(this, getResources().getString(R.string.msg_please_wait));
        vitalsPresenter.deleteSteathFiles(map);
    }

    /**
     * Uses the same request as a single delete but without a "position" key, and the presenter
     * call is the same.
     */
    private void deletePatientRecordBatch(int listPos) {
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", Session.getUserId());
        map.put("patient_id", Session.getPatientId());
        map.put("batch_no", patientEkoRecordsArray.get(listPos).getBatchNo());

        showLoading(this, getResources().getString(R.string.msg_please_wait));
        vitalsPresenter.deleteSteathFiles(map);
    }

    @Override
    public void onDeleteSuccess(final String response) {
        hideLoading();
        showToast(response);
        // Refetches the whole list rather than editing it locally, so indexes in the adapter match
        // the refreshed data.
        setRecordedDatas();

    }

    private void initControls() {
        vitalsPresenter = new VitalsPresenter(this);
        fabAddRecord.setOnClickListener(view -> {
            Session.setBatchId("");
            startActivity(new Intent(this, EkoHomeActivity.class));
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refetching on every start means that returning from EkoHomeActivity shows any records
        // added there.
        setRecordedDatas();
    }

    private void setRecordedDatas() {
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", Session.getUserId());
        map.put("patient_id", Session.getPatientId());

        // The spinner stays visible until onFetchEKoRecords or onVitalsError hides it.
        progressBar.setVisibility(View.VISIBLE);
        txtNoRecords.setVisibility(View.GONE);
        vitalsPresenter.fetchSteathFiles(map);
    }

    @Override
    public void onFetchEKoRecords(final PatientEkoRecordMaster patientEkoRecords) {
        progressBar.setVisibility(View.GONE);

        // A null array leaves the previous list and the adapter unchanged, with the empty message
        // still hidden.
        if (patientEkoRecords.getPatientEkoRecordMastersArray() != null) {
            patientEkoRecordsArray = patientEkoRecords.getPatientEkoRecordMastersArray();
            historyExpandableAdapter.update(patientEkoRecordsArray);
            txtNoRecords.setVisibility(patientEkoRecords.getPatientEkoRecordMastersArray().size() > 0 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onVitalsError(final String error) {
        // This hides the loading dialog and any progressBar shown by a fetch.
        hideLoading();
        progressBar.setVisibility(View.GONE);
        showToast(error);
    }
}
