/*
 * Covers lab results for an order and a patient's own uploads. A file enters when the test picks
 * camera or documents in a dialog and then answers the request through Picker.answer. describe
 * then fills and saves the details dialog once the screen's document types have loaded. The tests
 * check the stored rows, the bytes the server serves back and a downloaded copy. openLabOrder
 * walks from the patient history through the first encounter's lab orders to
 * CartViewLabResultActivity for order 5001. Before each test, FileProvider's static cache of
 * folders is cleared.
 */
package com.britevan.tiatele;

import static com.britevan.tiatele.DashboardTest.row;
import static com.britevan.tiatele.DashboardTest.signIn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.activities.CartViewLabResultActivity;
import com.britevan.tiatele.activities.PatientHistoryActivity;
import com.britevan.tiatele.activities.PatientUploadsActivity;
import com.britevan.tiatele.activities.PdfDownloaderActivity;
import com.britevan.tiatele.activities.WaitingPatientIntakeActivity;
import com.britevan.tiatele.models.PatientDashBoard;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import stubs.device.Picker;

/** P5 and P6: an order's lab results and a patient's uploads, with files from the phone's camera and file picker. */
public class UploadsTest extends ServerTest {

    /**
     * Path relative to the working directory; it is handed to the picker and also read directly to
     * compare bytes.
     */
    private static final String PDF = "stubs/server/data/files/intake_form.pdf";

    /** FileProvider keeps the folders of the first test's sandbox; each test has its own. */
    @Before
    public void forgetFileProviderFolders() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** Waits for the document types, then stages a file through a dialog's title and notes fields. */
    private static void describe(Activity activity, String notes, String title) {
        // The screen's documentTypesArray, read by reflection, must be filled before the dialog is
        // used; the dialog taken is whichever was shown last.
        waitFor(() -> !((List<?>) ReflectionHelpers.getField(activity, "documentTypesArray")).isEmpty());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ediText)).setText(notes);
        // A null title skips the title field; the patient-uploads calls pass null.
        if (title != null) ((EditText) dialog.findViewById(R.id.edtTitle)).setText(title);
        dialog.findViewById(R.id.btnSave).performClick();
    }

    /**
     * Reads the whole body at a URL the server stored, to compare with the original bytes.
     */
    private static byte[] served(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    private CartViewLabResultActivity openLabOrder() {
        // Starts from the history screen that PatientHistoryTest opens against this server, and
        // needs its two encounters loaded before row 0's lab orders button is clicked.
        PatientHistoryActivity history = PatientHistoryTest.history(server);
        RecyclerView encounters = history.findViewById(R.id.recycler_history);
        waitFor(() -> encounters.getAdapter().getItemCount() == 2);
        row(encounters, 0).findViewById(R.id.btnLabOrders).performClick();
        View order = row(ShadowDialog.getLatestDialog().findViewById(R.id.recyclerViewOrders), 0);
        // Clicking the first investigation's result card sets order 5001 in Session and starts the
        // lab screen, which is then built from that intent.
        row(order.findViewById(R.id.recyclerVwinvestigation), 0).findViewById(R.id.card_result).performClick();
        assertEquals("5001", Session.getOrderId());
        CartViewLabResultActivity lab = Robolectric.buildActivity(CartViewLabResultActivity.class,
                shadowOf(history).getNextStartedActivity()).setup().get();
        // The upload area becomes visible once the screen has loaded, and every caller relies on
        // that.
        waitFor(() -> lab.findViewById(R.id.layoutUpload).getVisibility() == View.VISIBLE);
        return lab;
    }

    @Test
    public void labResultsAreStagedUploadedShownDownloadedAndDeleted() throws Exception {
        CartViewLabResultActivity lab = openLabOrder();
        lab.findViewById(R.id.layoutTakePicture).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutDocuments).performClick();
        // Answers the document chooser with the local PDF.
        Picker.answer(lab, PDF);
        describe(lab, "Fasting sample", "Lipid report");
        lab.findViewById(R.id.layoutTakePicture).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutCamera).performClick();
        // An empty path answers the camera request; the stored file for it ends in .jpg below.
        Picker.answer(lab, "");
        describe(lab, "", "Strip photo");
        // Both files are only staged so far; nothing reaches the server until btn_upload is
        // clicked.
        assertEquals(2, ((RecyclerView) lab.findViewById(R.id.fetchRecyclerView)).getAdapter().getItemCount());

        lab.findViewById(R.id.btn_upload).performClick();
        RecyclerView results = lab.findViewById(R.id.recyclerView);
        waitFor(() -> results.getAdapter().getItemCount() == 2);
        JsonArray stored = server.store.list("test_results");
        // Results are stored in the order they were staged, so index 0 is the PDF and index 1 the
        // photo.
        JsonObject report = stored.get(0).getAsJsonObject();
        // the order is a lab order: Pathology (id 1) is preselected; details and parts go in the same order
        assertEquals("Lipid report|Fasting sample|1|intake_form.pdf", report.get("title").getAsString() + "|"
                + report.get("description").getAsString() + "|" + report.get("document_type").getAsString() + "|" + report.get("filename").getAsString());
        // The bytes served at the stored filepath must equal the local PDF.
        assertArrayEquals(Files.readAllBytes(new File(PDF).toPath()), served(report.get("filepath").getAsString()));
        assertTrue(stored.get(1).getAsJsonObject().get("filepath").getAsString().endsWith(".jpg"));

        row(results, 0).findViewById(R.id.cardView).performClick();
        // Clicking a result opens PdfDownloaderActivity with the stored file URL as its extra.
        Intent pdf = shadowOf(lab).getNextStartedActivity();
        assertEquals(PdfDownloaderActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals(report.get("filepath").getAsString(), pdf.getStringExtra("pdf_view_url"));

        // The download lands in a folder named after the app; deleting first stops a leftover file
        // from passing the byte comparison, and deleting afterwards keeps later runs clean.
        File download = new File("/sdcard/" + lab.getString(R.string.app_name), "intake_form.pdf");
        download.delete();
        row(results, 0).findViewById(R.id.layoutDownloads).performClick();
        waitFor(() -> "Downloaded Successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(Files.readAllBytes(new File(PDF).toPath()), Files.readAllBytes(download.toPath()));
        download.delete();

        row(results, 0).findViewById(R.id.layoutDelete).performClick();
        // The delete needs confirming with btnok, after which one of the two stored results
        // remains.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnok).performClick();
        waitFor(() -> "Successfully Deleted".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.store.list("test_results").size());
    }

    @Test
    public void stagedResultIsShownOnScreenEditedAndRemoved() {
        CartViewLabResultActivity lab = openLabOrder();
        lab.findViewById(R.id.layoutTakePicture).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutDocuments).performClick();
        Picker.answer(lab, PDF);
        describe(lab, "Fasting sample", "Lipid report");
        RecyclerView staged = lab.findViewById(R.id.fetchRecyclerView);
        // getChildCount counts views laid out on screen, whereas the adapter's item count would
        // already be 1 before layout.
        waitFor(() -> staged.getChildCount() == 1); // laid out on the screen, not only held by the adapter
        row(staged, 0).findViewById(R.id.layoutEdit).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edtTitle)).setText("Lipid panel");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSave).performClick();
        row(staged, 0).findViewById(R.id.layoutEdit).performClick();
        assertEquals("Lipid panel", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edtTitle)).getText().toString());
        // Cancelling leaves the edited title in place before the staged item is removed.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        row(staged, 0).findViewById(R.id.layoutDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnok).performClick();
        assertEquals(0, staged.getAdapter().getItemCount());
    }

    @Test
    public void refusedUploadIsShownAndUploadStaysUsable() {
        CartViewLabResultActivity lab = openLabOrder();
        // With nothing staged, the click must still end in the refusal toast and leave the button
        // enabled for another try.
        lab.findViewById(R.id.btn_upload).performClick();
        waitFor(() -> "No file was sent".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(lab.findViewById(R.id.btn_upload).isEnabled());
    }

    @Test
    public void onlyTheUploaderMayDeleteAResult() {
        signIn(server, "nurse.asha", "1");
        JsonObject other = new JsonObject();
        // A result for order 5001 added straight to the store with createdby 2, so the delete
        // control on its row is expected to be hidden.
        for (String[] field : new String[][]{{"file_id", "7001"}, {"order_id", "5001"}, {"filename", "ecg_strip.png"},
                {"filepath", server.url() + "files/ecg_strip.png"}, {"createdby", "2"}, {"uploadeddate", "2024-05-01 10:00:00"}}) {
            other.addProperty(field[0], field[1]);
        }
        // Added before the screen is built, so it is the single result the screen loads.
        server.store.list("test_results").add(other);
        Session.setPatientId("1001");
        Session.setOrderId("5001");
        // No intent is passed here, so the patient and order ids in Session are what the screen
        // reads.
        CartViewLabResultActivity lab = Robolectric.buildActivity(CartViewLabResultActivity.class).setup().get();
        RecyclerView results = lab.findViewById(R.id.recyclerView);
        waitFor(() -> results.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, row(results, 0).findViewById(R.id.layoutDelete).getVisibility());
    }

    @Test
    public void patientUploadsAddFromCameraAndFilesEditADescriptionAndGoOnToIntake() throws Exception {
        signIn(server, "nurse.asha", "1");
        Session.setPatientId("1001");
        // A patient with only an id and a name is enough for the emergency_patient extra.
        PatientDashBoard patient = new Gson().fromJson("{\"patient_id\":\"1001\",\"patient_name\":\"Ravi Kumar\"}", PatientDashBoard.class);
        PatientUploadsActivity uploads = Robolectric.buildActivity(PatientUploadsActivity.class,
                new Intent().putExtra("emergency_patient", patient)).setup().get();
        RecyclerView list = uploads.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        uploads.findViewById(R.id.layoutTakePicture).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Picker.answer(uploads, "");
        describe(uploads, "Wound, left arm", null);
        // Here each described file is uploaded at once, so the list grows from 1 to 2 and then 3
        // without an upload click.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        uploads.findViewById(R.id.layoutTakePicture).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Picker.answer(uploads, PDF);
        describe(uploads, "Referral letter", null);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        JsonArray stored = server.store.list("uploads");
        // Store index 1 is the camera photo; index 0 holds the upload that was listed before.
        byte[] photo = served(stored.get(1).getAsJsonObject().get("image_path").getAsString());
        // Joins the first two bytes big-endian: 0xFF and 0xD8 make 0xFFD8, the JPEG start-of-image
        // marker.
        assertEquals(0xFFD8, ((photo[0] & 0xFF) << 8) | (photo[1] & 0xFF));

        // Row 0 shows the referral letter, the newest upload, while the store keeps it last, at
        // index 2.
        row(list, 0).findViewById(R.id.layoutEdit).performClick();
        assertEquals("Referral letter", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.ediText)).getText().toString());
        describe(uploads, "Referral letter, signed", null);
        // Editing changes the description of store entry 2 in place and keeps its document_type of
        // 1.
        waitFor(() -> "Referral letter, signed".equals(stored.get(2).getAsJsonObject().get("description").getAsString()));
        assertEquals("1", stored.get(2).getAsJsonObject().get("document_type").getAsString());

        // On this screen btn_upload moves on to the intake screen, handing the same patient on.
        uploads.findViewById(R.id.btn_upload).performClick();
        Intent next = shadowOf(uploads).getNextStartedActivity();
        assertEquals(WaitingPatientIntakeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1001", ((PatientDashBoard) next.getParcelableExtra("emergency_patient")).getPatientId());
    }
}
