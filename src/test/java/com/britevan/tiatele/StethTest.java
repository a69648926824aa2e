package com.britevan.tiatele;

import static com.britevan.tiatele.DashboardTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.eko.activities.EkoRecordsHistoryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;


/** D5: the stethoscope history (list by batch, play, delete one and a batch). */
public class StethTest extends ServerTest {

    @Test
    public void historyListsBatchesPlaysARecordingAndDeletesOneAndABatch() throws Exception {
        List<DataSource> played = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        signIn(server, "nurse.asha", "1");
        Session.setPatientId("1001");
        EkoRecordsHistoryActivity history = Robolectric.buildActivity(EkoRecordsHistoryActivity.class).setup().get();
        ExpandableListAdapter batches = ((ExpandableListView) history.findViewById(R.id.expandedListReadings)).getExpandableListAdapter();
        waitFor(() -> batches.getGroupCount() == 2);
        assertEquals("Ben Carter", ((TextView) batches.getGroupView(0, true, null, null).findViewById(R.id.txtName)).getText().toString());
        assertEquals(2, batches.getChildrenCount(1));
        View mitral = batches.getChildView(1, 1, true, null, null);
        assertEquals("Mitral", ((TextView) mitral.findViewById(R.id.txtPosition)).getText().toString());

        mitral.findViewById(R.id.layoutPlay).performClick();
        waitFor(() -> played.size() == 1);
        String url = server.url() + "files/heart_sounds.wav";
        assertEquals(DataSource.toDataSource(url), played.get(0));
        try (InputStream wav = new URL(url).openStream()) {
            assertEquals("RIFF", new String(wav.readNBytes(4)));
        }

        mitral.findViewById(R.id.layoutDelete).performClick();
        waitFor(() -> "The recording was deleted".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> batches.getChildrenCount(1) == 1);
        assertEquals("Aortic", ((TextView) batches.getChildView(1, 0, true, null, null).findViewById(R.id.txtPosition)).getText().toString());

        batches.getGroupView(0, true, null, null).findViewById(R.id.layoutDelete).performClick();
        waitFor(() -> "The batch was deleted".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> batches.getGroupCount() == 1);
        assertTrue(server.store.find("steth_recordings", "batch_no", "2") == null);
    }
}
