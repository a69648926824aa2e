/*
 * Exercises the patient records screen: each of its five tabs loads a fragment whose list comes
 * from the stub server, rows open the image or PDF viewer, and UploadActivity adds a record that
 * then shows in its tab and in the server's store. tab() is the sync point: it selects a tab and
 * polls until the fragment in R.id.content carries that tab's tag and its list holds exactly the
 * expected rows, so the previous tab's fragment or a half-loaded list cannot pass. fill() drives
 * the upload form, including the file chooser dialog and the Picker stub. Tests seed and read the
 * server's store directly for setup and checks.
 */
package com.britevan.tiatele;

import static com.britevan.tiatele.DashboardTest.row;
import static com.britevan.tiatele.DashboardTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.activities.PatientRecordsActivity;
import com.britevan.tiatele.activities.PdfDownloaderActivity;
import com.britevan.tiatele.activities.RecordImageViewerActivity;
import com.britevan.tiatele.activities.UploadActivity;
import com.britevan.tiatele.utilities.TouchImageView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.device.Picker;

/** P12: the patient records tabs, their image and PDF viewers, and adding a record with UploadActivity. */
public class RecordsTest extends ServerTest {

    /**
     * The file the Picker stub hands back as the user's choice whenever a test attaches one.
     */
    private static final String FILE = "stubs/server/data/files/prescription_scan.png";

    /**
     * Fragment tags in tab order; tab() compares the shown fragment's tag with TABS[position], so
     * this order must match the screen's tabs.
     */
    private static final String[] TABS = {"PrescriptionFragment", "LabOrderFragment", "RadiologyFragment", "DischargeSummaryFragment", "OtherRecordsFragment"};

    /** Selects a tab and returns its fragment's list once it holds the given number of rows. */
    private static RecyclerView tab(PatientRecordsActivity records, int position, int rows) {
        ((TabLayout) records.findViewById(R.id.orderTabs)).getTabAt(position).select();
        // A one-slot array lets the waitFor lambda, which can only capture effectively final
        // locals, hand the found list back.
        RecyclerView[] list = new RecyclerView[1];
        waitFor(() -> {
            Fragment fragment = records.getSupportFragmentManager().findFragmentById(R.id.content);
            // Right after select() the old tab's fragment may still be in R.id.content or have no
            // view yet; each such case keeps waiting.
            if (fragment == null || fragment.getView() == null || !TABS[position].equals(fragment.getTag())) return false;
            list[0] = fragment.getView().findViewById(R.id.recyclerRecords);
            // Demands an exact count, so a list still loading or holding extra rows keeps the wait
            // going until timeout.
            return list[0].getAdapter() != null && list[0].getAdapter().getItemCount() == rows;
        });
        return list[0];
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Fills the upload form, picks a file through the chooser and the file picker, and chooses a type by name. */
    private static void fill(UploadActivity upload, String title, String file, String type) {
        Spinner types = upload.findViewById(R.id.spinnerType);
        // The type loop below can only choose names already in the adapter, so it waits for more
        // than one entry first.
        waitFor(() -> types.getAdapter().getCount() > 1);
        ((EditText) upload.findViewById(R.id.titleEditText)).setText(title);
        ((EditText) upload.findViewById(R.id.doctorNameEditText)).setText("Dr. Priya Nair");
        // A null file skips the chooser, letting a test reach the missing-file check.
        if (file != null) {
            upload.findViewById(R.id.addFile).performClick();
            ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            // Clicks the chooser's second item (position 1); performItemClick needs a row view, so
            // one is built from the adapter; Picker.answer then returns the file as the pick
            // result.
            choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
            Picker.answer(upload, file);
        }
        // Selects each entry whose text equals the type; with no match the selection stays as it
        // was, with duplicates the last one wins.
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            if (types.getAdapter().getItem(i).toString().equals(type)) types.setSelection(i);
        }
    }

    @Test
    public void tabsShowTheServersRecordsOpenTheirFilesAndListAnAddedSummary() {
        signIn(server, "nurse.asha", "1");
        Session.setPatientId("1001");
        // Seeds a result for order 5002 with the stub's chest X-ray URL, so that radiology order
        // has a file to open and shows no pending status.
        JsonObject xray = new JsonObject();
        xray.addProperty("order_id", "5002");
        xray.addProperty("filepath", server.url() + "files/chest_xray.png");
        server.store.list("test_results").add(xray);
        // The controller is kept so the screen can be paused and resumed after the upload.
        ActivityController<PatientRecordsActivity> controller = Robolectric.buildActivity(PatientRecordsActivity.class).setup();
        PatientRecordsActivity records = controller.get();

        // Two prescriptions: the first uploaded by a doctor, the second by the patient, marked
        // "(Self)".
        RecyclerView prescriptions = tab(records, 0, 2);
        assertEquals("Dr. Priya Nair", text(row(prescriptions, 0), R.id.uploadedBy));
        assertEquals("Asha Menon (Self)", text(row(prescriptions, 1), R.id.uploadedBy));
        // Clicking a row's image starts the image viewer with a list of one path; building that
        // viewer must put a TouchImageView on the pager's first page.
        row(prescriptions, 0).findViewById(R.id.recordItemImageView).performClick();
        Intent images = shadowOf(records).getNextStartedActivity();
        assertEquals(List.of(server.url() + "files/prescription_scan.png"), images.getStringArrayListExtra("image_paths"));
        ViewPager pager = Robolectric.buildActivity(RecordImageViewerActivity.class, images).setup().get().findViewById(R.id.imageViewPager);
        assertTrue(pager.getChildAt(0) instanceof TouchImageView);

        // The lab order tab's single row has no result, so its pending label must be visible.
        assertEquals(View.VISIBLE, row(tab(records, 1, 1), 0).findViewById(R.id.pendingStatusTextView).getVisibility());
        View radiology = row(tab(records, 2, 1), 0);
        assertEquals("Chest X-ray", text(radiology, R.id.recordItemName));
        assertEquals(View.GONE, radiology.findViewById(R.id.pendingStatusTextView).getVisibility());
        radiology.findViewById(R.id.recordItemImageView).performClick();
        assertEquals(List.of(xray.get("filepath").getAsString()), shadowOf(records).getNextStartedActivity().getStringArrayListExtra("image_paths"));

        // The discharge summary row opens the PDF viewer with the stored PDF's URL instead of the
        // image viewer.
        row(tab(records, 3, 1), 0).findViewById(R.id.recordItemImageView).performClick();
        Intent pdf = shadowOf(records).getNextStartedActivity();
        assertEquals(PdfDownloaderActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals(server.url() + "files/discharge_summary.pdf", pdf.getStringExtra("pdf_view_url"));

        // The add button starts UploadActivity; the test builds it from that intent, so whatever
        // extras it carries reach the form.
        records.findViewById(R.id.fabAddRecord).performClick();
        UploadActivity upload = Robolectric.buildActivity(UploadActivity.class, shadowOf(records).getNextStartedActivity()).setup().get();
        fill(upload, "Discharge after angiography", FILE, "Discharge summary");
        upload.findViewById(R.id.doneButton).performClick();
        waitFor(upload::isFinishing);
        // Pausing and resuming the records screen, as on return from the upload, must lead the
        // discharge tab to list two rows, the new one second.
        controller.pause().resume();
        RecyclerView summaries = tab(records, 3, 2);
        assertEquals("Dr. Priya Nair (Self)", text(row(summaries, 1), R.id.uploadedBy));
        // The server's second discharge summary must carry exactly the one attached file.
        JsonObject added = server.store.list("discharge_summaries").get(1).getAsJsonObject();
        assertEquals(1, added.getAsJsonArray("files").size());
    }

    @Test
    public void resultUploadIsRefusedWithoutTitleOrFileThenListedWithOtherDocuments() {
        signIn(server, "nurse.asha", "1");
        Session.setPatientId("1001");
        // as the drawer's upload item starts it: no record type
        UploadActivity upload = Robolectric.buildActivity(UploadActivity.class).setup().get();
        // First an empty title, then a title without a file: each must be refused with its own
        // toast while the server keeps its single other document.
        fill(upload, "", null, "Other");
        upload.findViewById(R.id.doneButton).performClick();
        assertEquals(upload.getString(R.string.upload_title_empty_validation_error_message), ShadowToast.getTextOfLatestToast());
        fill(upload, "Blood sugar chart", null, "Other");
        upload.findViewById(R.id.doneButton).performClick();
        assertEquals(upload.getString(R.string.upload_file_empty_validation_error_message), ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.store.list("other_documents").size());

        fill(upload, "Blood sugar chart", FILE, "Other");
        upload.findViewById(R.id.doneButton).performClick();
        waitFor(upload::isFinishing);
        // A fresh records screen must list two rows under the last tab, the new upload first.
        PatientRecordsActivity records = Robolectric.buildActivity(PatientRecordsActivity.class).setup().get();
        assertEquals("Blood sugar chart", text(row(tab(records, 4, 2), 0), R.id.recordItemName));
    }
}
