/*
 * Drives the stethoscope screens against the server's stored recordings. The history test lists
 * recordings grouped by batch, plays one through the shadowed media player, then deletes one
 * recording and one whole batch. The recording test switches the peripheral on, connects from
 * EkoHomeActivity's device dialog, streams sound into EkoDeviceActivity, and checks the uploaded
 * WAV file's header and samples. It then records a second position and checks that both share a
 * batch number. played() must run before anything plays, because it installs the media-info
 * provider that captures the sources, and recording() reads the server store by patient 1002 and
 * position.
 */
package com.britevan.tiatele;

import static com.britevan.tiatele.DashboardTest.row;
import static com.britevan.tiatele.DashboardTest.signIn;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.eko.DynamicWaveformView;
import com.britevan.tiatele.eko.activities.EkoDeviceActivity;
import com.britevan.tiatele.eko.activities.EkoHomeActivity;
import com.britevan.tiatele.eko.activities.EkoRecordsHistoryActivity;
import com.britevan.tiatele.eko.model.PatientEkoRecord;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import stubs.device.Peripheral;
import stubs.device.Stethoscope;

/** D5, D6: the stethoscope history (list by batch, play, delete) and recording at body positions from the stand-in device. */
public class StethTest extends ServerTest {

    /** The sources the OS's media player is given to play, each a short sound. */
    private static List<DataSource> played() {
        // The list is captured by the provider lambda, so sources added later appear in the list
        // the caller holds.
        List<DataSource> played = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            // Gives each source a 100 ms duration and no preparation delay, so the shadow player
            // accepts and plays it.
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        return played;
    }

    @Test
    public void historyListsBatchesPlaysARecordingAndDeletesOneAndABatch() throws Exception {
        // Installed before the activity is built, so the first play is captured.
        List<DataSource> played = played();
        signIn(server, "nurse.asha", "1");
        Session.setPatientId("1001");
        EkoRecordsHistoryActivity history = Robolectric.buildActivity(EkoRecordsHistoryActivity.class).setup().get();
        ExpandableListAdapter batches = ((ExpandableListView) history.findViewById(R.id.expandedListReadings)).getExpandableListAdapter();
        // The batches arrive from the server after setup, so the adapter is read only once it has
        // two groups.
        waitFor(() -> batches.getGroupCount() == 2);
        assertEquals("Ben Carter", ((TextView) batches.getGroupView(0, true, null, null).findViewById(R.id.txtName)).getText().toString());
        assertEquals(2, batches.getChildrenCount(1));
        // Child 1 of group 1 is the Mitral recording; the same view is clicked for both play and
        // delete.
        View mitral = batches.getChildView(1, 1, true, null, null);
        assertEquals("Mitral", ((TextView) mitral.findViewById(R.id.txtPosition)).getText().toString());

        mitral.findViewById(R.id.layoutPlay).performClick();
        // One captured source shows that the click reached the media player, and it must be the
        // server's file URL.
        waitFor(() -> played.size() == 1);
        String url = server.url() + "files/heart_sounds.wav";
        assertEquals(DataSource.toDataSource(url), played.get(0));
        // Fetching that URL checks that the server really serves a WAV file, whose first four
        // bytes are RIFF.
        try (InputStream wav = new URL(url).openStream()) {
            assertEquals("RIFF", new String(wav.readNBytes(4)));
        }

        mitral.findViewById(R.id.layoutDelete).performClick();
        waitFor(() -> "The recording was deleted".equals(ShadowToast.getTextOfLatestToast()));
        // The batch reloads after the delete; once it has one child, Aortic has moved to index 0.
        waitFor(() -> batches.getChildrenCount(1) == 1);
        assertEquals("Aortic", ((TextView) batches.getChildView(1, 0, true, null, null).findViewById(R.id.txtPosition)).getText().toString());

        batches.getGroupView(0, true, null, null).findViewById(R.id.layoutDelete).performClick();
        waitFor(() -> "The batch was deleted".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> batches.getGroupCount() == 1);
        // After group 0 is deleted, no stored recording has batch_no 2, so group 0 was batch 2.
        assertTrue(server.store.find("steth_recordings", "batch_no", "2") == null);
    }

    @Test
    public void recordsTwoPositionsFromTheStethoscopeUploadsThemAsOneBatchAndPlaysBack() throws Exception {
        // Installed before the choreographer is paused and the screens are built, so every later
        // play is captured.
        List<DataSource> played = played();
        // The display draws a frame when the clock reaches it, as on a phone: the live waveform redraws every frame.
        ShadowChoreographer.setPaused(true);
        signIn(server, "nurse.asha", "1");
        Session.setPatientId("1002");
        // The peripheral is switched on before the screens are built, so the scan started from the
        // home screen can find it.
        Peripheral.switchOn(RuntimeEnvironment.getApplication());
        EkoRecordsHistoryActivity history = Robolectric.buildActivity(EkoRecordsHistoryActivity.class).setup().get();
        history.findViewById(R.id.fabAddRecord).performClick();
        // The add button started EkoHomeActivity; building it from that intent keeps any extras
        // the history screen passed.
        EkoHomeActivity home = Robolectric.buildActivity(EkoHomeActivity.class, nextStarted(history)).setup().get();

        // Aortic: scan, connect, live waveform, volume, start/stop recording, upload.
        row(home.findViewById(R.id.recylerViewItems), 0).findViewById(R.id.cardView).performClick();
        // The card click starts a scan; the advertised device becomes row 0 of the devices dialog
        // clicked next.
        assertEquals("(Eko CORE 2 advertises; the app sees it)", Stethoscope.advertise());
        row(ShadowDialog.getLatestDialog().findViewById(R.id.recyclerViewDevices), 0).findViewById(R.id.item_root_layout).performClick();
        Intent open = nextStarted(home);
        EkoDeviceActivity device = Robolectric.buildActivity(EkoDeviceActivity.class, open).setup().get();
        // One second of streamed sound must leave nonzero samples in the waveform view's buffer.
        Stethoscope.stream(1);
        assertTrue(waveformMoved(device.findViewById(R.id.dynamicWaveformView)));
        SeekBar volume = device.findViewById(R.id.audio_seek_bar);
        volume.setProgress(7);
        // Calls the listener's onStopTrackingTouch as a finger lift would; only after that is the
        // device's level expected to be 7.
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        assertEquals(7, Stethoscope.level);

        device.findViewById(R.id.btnStartRecording).performClick();
        // Two seconds are streamed between start and stop, giving the roughly two-second file
        // checked below.
        Stethoscope.stream(2);
        device.findViewById(R.id.btnStopRecording).performClick();
        // Result code 2 is awaited before the store is read, so the Aortic upload is there when
        // recording() looks for it.
        await(() -> shadowOf(device).getResultCode() == 2);
        JsonObject aortic = recording("Aortic");
        byte[] wav;
        try (InputStream in = new URL(aortic.get("filepath").getAsString()).openStream()) {
            wav = in.readAllBytes();
        }
        // WAV headers are little-endian; in the 44-byte header, offset 24 holds the sample rate
        // and offset 40 the size of the sound data.
        ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(wav, 0, 4));
        assertEquals(4000, header.getInt(24));
        // The data size must equal every byte after the 44-byte header.
        assertEquals(wav.length - 44, header.getInt(40));
        // At 4000 samples a second of 16-bit sound, one second is 8000 bytes, so two seconds is
        // 16000 with 2000 bytes (a quarter second) of slack: 15500 passes, 13000 fails.
        assertTrue("about two seconds of sound", Math.abs(header.getInt(40) - 2 * 8000) <= 8000 / 4);
        short loudest = 0;
        // Reads every 16-bit sample after the header and keeps the largest; near-silence would
        // stay under the 1000 threshold.
        for (int i = 44; i < wav.length; i += 2) loudest = (short) Math.max(loudest, header.getShort(i));
        assertTrue("a heart sound", loudest > 1000);

        // The row plays the recording back.
        Intent result = shadowOf(device).getResultIntent();
        // Handing the device screen's result back to the home screen adds the reading row that is
        // clicked next.
        shadowOf(home).receiveResult(open, 2, result);
        row(home.findViewById(R.id.recylerViewReadings), 0).findViewById(R.id.layoutPlay).performClick();
        // The record parcelled in the result carries the local file path; playback must use that
        // file, so it is compared with the last source the player got.
        String file = result.<PatientEkoRecord>getParcelableExtra("record_data").getFilepath();
        assertEquals(DataSource.toDataSource(home, Uri.parse(file)), played.get(played.size() - 1));

        // Mitral, connected already: a timed recording of one second, uploaded into the same batch.
        row(home.findViewById(R.id.recylerViewItems), 4).findViewById(R.id.cardView).performClick();
        // Row 4 is Mitral; the stethoscope is still connected, so the device screen opens straight
        // from the click.
        EkoDeviceActivity timed = Robolectric.buildActivity(EkoDeviceActivity.class, nextStarted(home)).setup().get();
        timed.findViewById(R.id.btnStartTimedRecording).performClick();
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.edt_recording_input)).setText("1");
        // Entering 1 asks for a one-second timed recording; streaming 1.2 seconds covers it, so
        // the recording can end on its timer.
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Stethoscope.stream(1.2f);
        await(() -> shadowOf(timed).getResultCode() == 2);
        // Both uploads must carry the same batch_no.
        assertEquals(aortic.get("batch_no"), recording("Mitral").get("batch_no"));
    }

    /**
     * Returns the first stored recording of patient 1002 at the given position; if there is none,
     * it throws an AssertionError that names the position.
     */
    private JsonObject recording(String location) {
        for (JsonElement e : server.store.list("steth_recordings")) {
            JsonObject recording = e.getAsJsonObject();
            if (recording.get("patient_id").getAsString().equals("1002") && recording.get("location").getAsString().equals(location)) return recording;
        }
        throw new AssertionError("no recording at " + location);
    }

    /**
     * Reads the view's private "audio" sample array by reflection and reports whether any sample
     * is nonzero; an all-zero buffer means no sound reached the view.
     */
    private static boolean waveformMoved(DynamicWaveformView view) throws Exception {
        Field audio = DynamicWaveformView.class.getDeclaredField("audio");
        audio.setAccessible(true);
        for (short point : (short[]) audio.get(view)) {
            if (point != 0) return true;
        }
        return false;
    }
}
