/*
 * Drives the clinical screens under Robolectric against the stub server that ServerTest provides,
 * and checks both what each screen shows and which rows it leaves in the server's store. Each test
 * opens a patient with openPatient, builds the screen, and uses waitFor until the server-fed
 * content arrives. It then presses buttons and reads the result back through nextStarted, toasts,
 * or the store's lists. The helpers reach into forms built at run time by child position, tick
 * radio buttons by label and fire the keyboard's action, so they depend on the view order the
 * screens produce. The store readers filter rows by encounter or patient id, so each sees one
 * encounter's or one patient's data.
 */
package com.britevan.tiatele;

import static com.britevan.tiatele.PatientHistoryTest.openPatient;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.activities.CallConfirmationActivity;
import com.britevan.tiatele.activities.ConcernActivity;
import com.britevan.tiatele.activities.ConcernConfirmActivity;
import com.britevan.tiatele.activities.CovidSymptomsActivity;
import com.britevan.tiatele.activities.DashBoardPatientActivity;
import com.britevan.tiatele.activities.IntakeProblemSearchActivity;
import com.britevan.tiatele.activities.PainScaleActivity;
import com.britevan.tiatele.activities.PatientHistoryActivity;
import com.britevan.tiatele.activities.PatientUploadsActivity;
import com.britevan.tiatele.activities.PreviewProblemsActivity;
import com.britevan.tiatele.activities.StrokeDetailHistoryActivity;
import com.britevan.tiatele.activities.StrokeScaleDetailsActivity;
import com.britevan.tiatele.models.PatientDashBoard;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/** F3-F8: stroke details and history, viral screening, pain scale, concerns, and the problem list. */
public class ClinicalTest extends ServerTest {

    /** The control that a stroke detail's QuestionView holds, by its place on the form. */
    private static View strokeControl(StrokeScaleDetailsActivity screen, int index) {
        // Each child of the form is one question row, counted from 0.
        ViewGroup form = screen.findViewById(R.id.layoutStroke);
        // Each question row carries its own inner layoutStroke container, and the answer control
        // (a RadioGroup or EditText) is its first child. A wrapper view added to a row would shift
        // every index the tests pass in.
        return ((ViewGroup) form.getChildAt(index).findViewById(R.id.layoutStroke)).getChildAt(0);
    }

    private static StrokeScaleDetailsActivity strokeForm() {
        // setup() takes the activity through create, start and resume, but the questions are
        // filled in only after the server answers, so the form starts out empty.
        StrokeScaleDetailsActivity screen = Robolectric.buildActivity(StrokeScaleDetailsActivity.class).setup().get();
        // The tests address rows 2 through 6, so this waits until all seven question rows exist;
        // returning earlier would let strokeControl read a missing child.
        waitFor(() -> ((ViewGroup) screen.findViewById(R.id.layoutStroke)).getChildCount() == 7);
        return screen;
    }

    /**
     * Ticks every button whose text equals the label exactly. An unmatched label checks nothing
     * and raises no error, and every child of the group must be a RadioButton or the cast fails.
     */
    private static void check(RadioGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton button = (RadioButton) group.getChildAt(i);
            if (button.getText().toString().equals(text)) button.setChecked(true);
        }
    }

    /** The saved stroke details of an encounter, detail id to value. */
    private Map<String, String> savedStroke(String encounterId) {
        // Later rows with the same detail_id overwrite earlier ones in the map, so each detail
        // keeps its last stored value.
        Map<String, String> saved = new HashMap<>();
        for (JsonElement e : server.store.list("stroke_details")) {
            JsonObject row = e.getAsJsonObject();
            // Only rows of the given encounter are kept, compared as strings.
            if (row.get("encounter_id").getAsString().equals(encounterId)) saved.put(row.get("detail_id").getAsString(), row.get("value").getAsString());
        }
        return saved;
    }

    @Test
    public void strokeDetailsAreSavedThenTheEmergencyCallGetsThePatient() {
        openPatient(server, "1");
        StrokeScaleDetailsActivity screen = strokeForm();
        // Form positions map to detail ids one higher in this data: index 2 is saved as detail
        // "3", and index 5 below as detail "6".
        check((RadioGroup) strokeControl(screen, 2), "Yes");
        ((EditText) strokeControl(screen, 5)).setText("142");
        ((EditText) screen.findViewById(R.id.edtSymptoms)).setText("1 hr 20 min");
        // Saving both stores the details and moves on to the call screen, so the store and the
        // started intent are both checked afterwards.
        screen.findViewById(R.id.btn_save).performClick();

        Intent call = nextStarted(screen);
        assertEquals(CallConfirmationActivity.class.getName(), call.getComponent().getClassName());
        // The call screen is told it was opened from the emergency path; false is the default if
        // the extra is absent.
        assertTrue(call.getBooleanExtra("callFromEmergency", false));
        assertEquals("1001", call.getStringExtra("patientId"));
        // Detail "7" is expected as "No" although the test never touches it, so the form also
        // submits a value for an unanswered control. Detail "10" carries the symptom-onset text.
        assertEquals(Map.of("3", "Yes", "6", "142", "7", "No", "10", "1 hr 20 min"), savedStroke("9002"));
    }

    @Test
    public void strokeHistoryListsWhatWasSavedForTheEncounter() {
        openPatient(server, "1");
        StrokeScaleDetailsActivity screen = strokeForm();
        // Row 3 answers the transport question, and row 6 holds the expandable tPA entry.
        check((RadioGroup) strokeControl(screen, 3), "Ambulance");
        // Clicking the row-6 control opens its layoutExpand panel, which holds the dose field.
        strokeControl(screen, 6).performClick();
        ViewGroup tpa = ((ViewGroup) screen.findViewById(R.id.layoutStroke)).getChildAt(6).findViewById(R.id.layoutExpand);
        // The dose field is the second child of the panel's second child, so a reordered panel
        // breaks this lookup.
        EditText dose = (EditText) ((ViewGroup) tpa.getChildAt(1)).getChildAt(1);
        // Checked before typing, so a click that failed to expand fails here rather than at the
        // history count.
        assertEquals(View.VISIBLE, tpa.getVisibility());
        dose.setText("63");
        screen.findViewById(R.id.btn_return).performClick();
        Intent back = nextStarted(screen);
        assertEquals(PatientHistoryActivity.class.getName(), back.getComponent().getClassName());
        // CLEAR_TOP brings an existing history screen to the front instead of stacking a new one
        // over the form.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // The history screen is opened with the intent the drawer item would send, and reads the
        // encounter from Session.
        StrokeDetailHistoryActivity history = Robolectric.buildActivity(StrokeDetailHistoryActivity.class, fromDrawer(screen, R.id.drawer_stroke_history)).setup().get();
        RecyclerView list = history.findViewById(R.id.recycler);
        waitFor(() -> list.getAdapter() != null);
        // Three details were saved for this encounter, and the dose is the last of them, at
        // position 2.
        assertEquals(3, list.getAdapter().getItemCount());
        // DashboardTest.row lays the list out first; without a layout pass no view holder exists
        // for the position.
        View row = DashboardTest.row(list, 2);
        assertEquals("tPA dose (mg)", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("63", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
        assertEquals(View.GONE, history.findViewById(R.id.textViewNoRecords).getVisibility());

        // Encounter 9001 has no stroke details, so the same screen should show its empty-state
        // text.
        Session.setEncounterId("9001");
        StrokeDetailHistoryActivity none = Robolectric.buildActivity(StrokeDetailHistoryActivity.class, fromDrawer(screen, R.id.drawer_stroke_history)).setup().get();
        // An empty result sets no adapter worth waiting on, so the end of loading is detected by
        // the progress bar being hidden.
        waitFor(() -> none.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, none.findViewById(R.id.textViewNoRecords).getVisibility());
    }

    @Test
    public void viralScreeningIsRefusedEmptyThenSavedAndOpensUploadsWithThePatient() {
        openPatient(server, "1");
        // The patient travels as a parcelable extra under "emergency_patient", and the test later
        // checks that the screen forwards it unchanged.
        PatientDashBoard patient = new PatientDashBoard();
        patient.setPatientId("1001");
        patient.setPatientName("Ravi Kumar");
        CovidSymptomsActivity screen = Robolectric.buildActivity(CovidSymptomsActivity.class,
                new Intent().putExtra("emergency_patient", patient)).setup().get();
        ViewGroup questions = screen.findViewById(R.id.layoutCovid);
        waitFor(() -> questions.getChildCount() > 0);
        // Uploading with no answer ticked must be refused: a toast appears and no activity is
        // started.
        screen.findViewById(R.id.btn_upload).performClick();
        assertEquals(screen.getString(R.string.please_enter_data), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).peekNextStartedActivity());

        // The first question row's layoutSymp container holds its RadioGroup as its first child.
        check((RadioGroup) ((ViewGroup) questions.getChildAt(0).findViewById(R.id.layoutSymp)).getChildAt(0), "Yes");
        screen.findViewById(R.id.btn_upload).performClick();
        Intent uploads = nextStarted(screen);
        assertEquals(PatientUploadsActivity.class.getName(), uploads.getComponent().getClassName());
        // The uploads screen receives the same patient id the screening screen was given.
        assertEquals("1001", ((PatientDashBoard) uploads.getParcelableExtra("emergency_patient")).getPatientId());
    }

    @Test
    public void painScaleUploadsTheMarkedImage() throws Exception {
        openPatient(server, "1");
        PainScaleActivity screen = Robolectric.buildActivity(PainScaleActivity.class).setup().get();
        View image = screen.findViewById(R.id.image_pain);
        ViewGroup marks = screen.findViewById(R.id.rlHeader);
        // The header holds other views besides the marks, so the count is taken as a baseline
        // rather than assumed to be zero.
        int empty = marks.getChildCount();
        // Two taps at x = 60 and x = 80 (y = 80) each add one mark, so the header grows by two.
        for (int i = 0; i < 2; i++) image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 60 + i * 20, 80, 0));
        // Undo removes only the last mark, leaving baseline + 1.
        screen.findViewById(R.id.btn_undo).performClick();
        assertEquals(empty + 1, marks.getChildCount());
        screen.findViewById(R.id.btn_save).performClick();

        // The screen finishes only after the upload completes, so waiting for isFinishing orders
        // the store checks after the save.
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(1, server.store.list("marked_images").size());
        JsonObject saved = server.store.list("marked_images").get(0).getAsJsonObject();
        assertEquals("1001", saved.get("patient_id").getAsString());
        // file_path is a URL the stub server serves, so the stored image is read back over HTTP.
        try (InputStream in = new URL(saved.get("file_path").getAsString()).openStream()) {
            byte[] jpeg = in.readAllBytes();
            // A JPEG stream starts with the start-of-image marker FF D8; the & 0xFF turns Java's
            // signed bytes into 0–255 before comparing.
            assertEquals(0xFF, jpeg[0] & 0xFF);
            assertEquals(0xD8, jpeg[1] & 0xFF);
        }
    }

    @Test
    public void concernNeedsATypeThenIsSubmittedAndTheExecutiveCanBeCalled() {
        openPatient(server, "1");
        ConcernActivity screen = Robolectric.buildActivity(ConcernActivity.class).setup().get();
        Spinner types = screen.findViewById(R.id.Spinner);
        // Loading is complete when five type entries are in place. Submitting with the first entry
        // selected counts as no type chosen.
        waitFor(() -> types.getAdapter() != null && types.getAdapter().getCount() == 5);
        screen.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please Select a Type", ShadowToast.getTextOfLatestToast());

        // Position 1 is stored as the "Equipment fault" type, which the store row confirms below.
        types.setSelection(1);
        ((EditText) screen.findViewById(R.id.edtConcernDetails)).setText("Cart 4 camera shows no picture");
        screen.findViewById(R.id.btnSubmit).performClick();
        Intent confirm = nextStarted(screen);
        assertEquals(ConcernConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        JsonObject concern = server.store.list("concerns").get(0).getAsJsonObject();
        assertEquals("Equipment fault", concern.get("type").getAsString());
        assertEquals("Cart 4 camera shows no picture", concern.get("description").getAsString());
        // The confirmation screen is built from the very intent the concern screen started.
        ConcernConfirmActivity done = Robolectric.buildActivity(ConcernConfirmActivity.class, confirm).setup().get();
        done.findViewById(R.id.btnClose).performClick();
        assertEquals(DashBoardPatientActivity.class.getName(), nextStarted(done).getComponent().getClassName());

        // The call needs both the visible button and the executive's number in Session, and the
        // two arrive separately, so the test waits for both.
        waitFor(() -> screen.findViewById(R.id.btnCallExecutive).getVisibility() == View.VISIBLE && !Session.getMobileNum().isEmpty());
        screen.findViewById(R.id.btnCallExecutive).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btnOk).performClick();
        Intent call = nextStarted(screen);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number is dialled directly with ACTION_CALL on a tel: URI, not through a dialler
        // screen.
        assertEquals("tel:9000000001", call.getDataString());
    }

    @Test
    public void executiveCallIsHiddenWhereTheOrganizationDisablesIt() {
        openPatient(server, "2");
        // The flag is preset to "1" so the final assertion proves the screen itself stored the "0"
        // it got for this patient's organization.
        Session.setIsDirectCallEnabled("1");
        ConcernActivity screen = Robolectric.buildActivity(ConcernActivity.class).setup().get();
        waitFor(() -> screen.findViewById(R.id.btnCallExecutive).getVisibility() == View.GONE);
        assertEquals("0", Session.getIsDirectCallEnabled());
    }

    /** The patient's problem ids, as the server holds them. */
    private String problems() {
        // The ids are appended without separators and in store order, so the tests compare one
        // joined string: "136" before the delete, "36" after it.
        StringBuilder ids = new StringBuilder();
        for (JsonElement e : server.store.list("problems")) {
            if (e.getAsJsonObject().get("patient_id").getAsString().equals("1001")) ids.append(e.getAsJsonObject().get("icd_id").getAsString());
        }
        return ids.toString();
    }

    private static View listRow(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row that is not attached to the list;
        // listeners the adapter sets on it still fire.
        return list.getAdapter().getView(position, null, list);
    }

    /** Types into the field and presses the action its keyboard shows (Search). */
    private static void search(EditText key, String text) {
        // The keyboard acts on the focused field of the window on top, which has the focus on a phone.
        ((ShadowViewRootImpl) Shadow.extract(key.getViewRootImpl())).callWindowFocusChanged(true);
        // Focus must be on the field for the editor action to be handled as the keyboard would
        // send it.
        key.requestFocus();
        key.setText(text);
        // Masking imeOptions leaves only the action bits, so the id passed matches the field's
        // configured action, such as IME_ACTION_SEARCH.
        key.onEditorAction(key.getImeOptions() & EditorInfo.IME_MASK_ACTION);
    }

    @Test
    public void problemsAreSearchedAddedSavedAndDeleted() {
        openPatient(server, "1");
        PreviewProblemsActivity preview = Robolectric.buildActivity(PreviewProblemsActivity.class).setup().get();
        ListView list = preview.findViewById(R.id.listIMOCodes);
        // The patient already has two problems; the first one shown is the hypertension entry.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Essential (primary) hypertension", ((TextView) listRow(list, 0).findViewById(R.id.text_title)).getText().toString());

        preview.findViewById(R.id.fab_add).performClick();
        // Taking the result request returns the intent, so the result can be fed back to the
        // preview screen later.
        Intent searchIntent = shadowOf(preview).getNextStartedActivityForResult().intent;
        IntakeProblemSearchActivity search = Robolectric.buildActivity(IntakeProblemSearchActivity.class, searchIntent).setup().get();
        search(search.findViewById(R.id.editSearch), "hyper");
        ListView found = search.findViewById(R.id.listIMOCodes);
        // The search for "hyper" returns three matches; the third is added.
        waitFor(() -> found.getAdapter().getCount() == 3);
        assertEquals("Hypertensive heart disease without heart failure", ((TextView) listRow(found, 2).findViewById(R.id.text_title)).getText().toString());
        // Clicking the item layout marks the row as chosen; the save button then returns it as the
        // result.
        listRow(found, 2).findViewById(R.id.layout_icd_item).performClick();
        search.findViewById(R.id.saveButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());

        // Passing the search screen's result intent back stands in for the system delivering
        // onActivityResult to the preview screen.
        shadowOf(preview).receiveResult(searchIntent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        waitFor(() -> list.getAdapter().getCount() == 3);
        Button save = preview.findViewById(R.id.saveButton);
        // The save button is shown once the list holds an unsaved addition.
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();
        // Saving writes the patient's full list, so the store ends up holding all three ids.
        waitFor(() -> problems().equals("136"));

        // Deleting the first row removes its id at once on the server; the toast marks the end of
        // that request.
        listRow(list, 0).findViewById(R.id.deleteButton).performClick();
        waitFor(() -> "Problem deleted".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("36", problems());
    }

    @Test
    public void failedProblemSearchClosesTheWaitDialog() throws Exception {
        openPatient(server, "1");
        IntakeProblemSearchActivity search = Robolectric.buildActivity(IntakeProblemSearchActivity.class).setup().get();
        // With the server stopped, the search request fails with a connection error.
        server.stop();
        search(search.findViewById(R.id.editSearch), "asthma");
        waitFor(() -> search.getString(R.string.net_connection_error).equals(ShadowToast.getTextOfLatestToast()));
        // The wait dialog passes if it was never shown or if it was dismissed after the failure.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }
}
