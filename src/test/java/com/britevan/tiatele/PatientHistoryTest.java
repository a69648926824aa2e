/*
 * Drives the patient history screen against the stub server: each test signs in, puts the patient
 * (and sometimes encounter) ids into Session, then builds PatientHistoryActivity with Robolectric
 * and works its OTP dialog, record lists, summary switch and intake PDF viewer. The Session values
 * are always set before the activity is built. The static helpers are shared so other tests can
 * reach the same state. Server replies come from other threads, so every check that needs one goes
 * through waitFor, which runs the main looper until the condition holds or fails after 15 seconds.
 */
package com.britevan.tiatele;

import static com.britevan.tiatele.DashboardTest.patientList;
import static com.britevan.tiatele.DashboardTest.row;
import static com.britevan.tiatele.DashboardTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.activities.DashBoardPatientActivity;
import com.britevan.tiatele.activities.HomeActivity;
import com.britevan.tiatele.activities.PatientHistoryActivity;
import com.britevan.tiatele.activities.PdfDownloaderActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubs.server.StubServer;

/** P3, P4, P9: opening a patient behind the records OTP, its history and summary, and an intake PDF. */
public class PatientHistoryTest extends ServerTest {

    static Dialog otpDialog() {
        // Matches only a dialog holding the first OTP box, so a wait dialog shown meanwhile does
        // not satisfy the condition.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.otp_edit_box1) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** A signed-in nurse who has opened patient 1001 in encounter 9002, as PatientHistoryActivity leaves it. */
    static void openPatient(StubServer server, String organizationId) {
        // Sets the encounter id as well, which history() does not; the caller chooses the
        // organisation passed to signIn.
        signIn(server, "nurse.asha", organizationId);
        Session.setPatientId("1001");
        Session.setEncounterId("9002");
    }

    /** Patient 1001's history screen as nurse.asha opens it. */
    static PatientHistoryActivity history(StubServer server) {
        signIn(server, "nurse.asha", "1");
        Session.setPatientId("1001");
        // With "false" the tests below read the records without entering any OTP, while the test
        // that sets "true" gets the OTP dialog.
        Session.setSecFlag("false");
        return Robolectric.buildActivity(PatientHistoryActivity.class).setup().get();
    }

    @Test
    public void dashboardRowOpensHistoryBehindTheServersOtp() {
        DashBoardPatientActivity dashboard = patientList(server);
        // Clicks the top layout of the first dashboard row; the row must carry patient 1001 and a
        // non-empty encounter id into Session before the screen is started.
        row(dashboard.findViewById(R.id.recyclerView), 0).findViewById(R.id.layoutTop).performClick();
        waitFor(() -> shadowOf(dashboard).peekNextStartedActivity() != null);
        Intent history = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(PatientHistoryActivity.class.getName(), history.getComponent().getClassName());
        assertEquals("1001", Session.getPatientId());
        assertFalse(Session.getEncounterId().isEmpty());

        // Built from the started intent, so the activity gets the same extras the dashboard gave
        // it.
        Robolectric.buildActivity(PatientHistoryActivity.class, history).setup();
        Dialog otp = otpDialog();
        ((EditText) otp.findViewById(R.id.otp_edit_box1)).setText(server.store.pendingOtp("nurse.asha"));
        otp.findViewById(R.id.btnOtpcnt).performClick();
        // Acceptance shows as Session's first-time flag turning "false"; the dialog must be gone
        // by then.
        waitFor(() -> Session.getFirstTime().equals("false"));
        assertFalse(otp.isShowing());
    }

    @Test
    public void wrongOtpIsRefusedAndTheWaitCloses() {
        signIn(server, "nurse.asha", "1");
        // opened from a screen that hands over no dashboard row
        Session.setPatientId("1002");
        Session.setSecFlag("true");
        Session.setFirstTime("true");
        Robolectric.buildActivity(PatientHistoryActivity.class).setup();
        Dialog otp = otpDialog();
        ((EditText) otp.findViewById(R.id.otp_edit_box1)).setText("wrong");
        otp.findViewById(R.id.btnOtpcnt).performClick();
        // The toast is the only sign of refusal the test waits on.
        waitFor(() -> "The OTP is wrong".equals(ShadowToast.getTextOfLatestToast()));
        // Whatever wait dialog was shown during the check must no longer be showing, while the OTP
        // dialog stays open for another try and the flag stays "true".
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(otp.isShowing());
        assertEquals("true", Session.getFirstTime());
    }

    @Test
    public void historyAndSummaryShowTheRecordsAndShortcutsStartTheirScreens() {
        PatientHistoryActivity history = history(server);
        RecyclerView encounters = history.findViewById(R.id.recycler_history);
        // Two encounters are expected; the first row's vitals text must include the stored blood
        // pressure 128/84.
        waitFor(() -> encounters.getAdapter().getItemCount() == 2);
        TextView vitals = row(encounters, 0).findViewById(R.id.txtVitals);
        assertTrue(vitals.getText().toString().contains("128/84"));

        ((SwitchCompat) history.findViewById(R.id.switchCompact)).setChecked(true);
        // Turning the switch on shows the summary, whose BP card holds the reading 128/84.
        waitFor(() -> ((TextView) history.findViewById(R.id.txtBP)).getText().toString().equals("128/84"));
        history.findViewById(R.id.cardBP).performClick();
        // Clicking the card opens a dialog listing both BP readings, one per encounter.
        RecyclerView bpHistory = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerViewHistory);
        assertEquals(2, bpHistory.getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) history.findViewById(R.id.recyclerVwInTakeform)).getAdapter().getItemCount());

        // The vitals shortcut must start HomeActivity.
        history.findViewById(R.id.btn_vitals).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(history).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void intakePdfIsFetchedShownAndDownloaded() throws Exception {
        PatientHistoryActivity history = history(server);
        ((SwitchCompat) history.findViewById(R.id.switchCompact)).setChecked(true);
        RecyclerView intakes = history.findViewById(R.id.recyclerVwInTakeform);
        // Waits for the one intake form after the switch is on; clicking its card starts the PDF
        // viewer.
        waitFor(() -> intakes.getAdapter().getItemCount() == 1);
        row(intakes, 0).findViewById(R.id.cardViewLayout).performClick();
        Intent open = shadowOf(history).getNextStartedActivity();
        assertEquals(PdfDownloaderActivity.class.getName(), open.getComponent().getClassName());

        PdfDownloaderActivity pdf = Robolectric.buildActivity(PdfDownloaderActivity.class, open).setup().get();
        // The viewer saves the fetched PDF under the app's files folder in "fileloader"; the
        // progress bar leaving view marks the fetch as done.
        File folder = new File(pdf.getFilesDir(), "fileloader");
        waitFor(() -> pdf.findViewById(R.id.progressBar).getVisibility() != android.view.View.VISIBLE);
        // "%PDF" is the header every PDF file starts with, so the first saved file must be the
        // real document and not an error page.
        assertTrue(new String(Files.readAllBytes(folder.listFiles()[0].toPath())).startsWith("%PDF"));
        assertEquals(android.view.View.GONE, pdf.findViewById(R.id.txtNoData).getVisibility());
        // Download must queue a DownloadManager request for the same URL the viewer was given in
        // "pdf_view_url".
        pdf.findViewById(R.id.imgDownload).performClick();
        DownloadManager.Request request = shadowOf((DownloadManager) pdf.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(0);
        assertEquals(open.getStringExtra("pdf_view_url"), shadowOf(request).getUri().toString());
    }
}
