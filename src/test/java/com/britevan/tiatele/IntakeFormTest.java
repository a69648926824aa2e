/*
 * Robolectric tests that drive the appointment intake form's pager tabs, the past medication add
 * and edit screen, and the patient map, then check what the stub server stored. Each test opens a
 * screen through open, which signs a nurse in, sets patient 1001 in the session and passes an
 * Appointment built from JSON as an intent extra. Helpers find a tab's fragment by the pager's
 * tag, wait until its list or layout reaches the expected size, and read section answers back from
 * the store by section and relationship. Building a second form for the same patient checks that
 * saved answers are filled in again.
 */
package com.britevan.tiatele;

import static com.britevan.tiatele.DashboardTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.activities.IntakeAddPastMedicationActivity;
import com.britevan.tiatele.activities.IntakeFormActivity;
import com.britevan.tiatele.activities.MapsActivity;
import com.britevan.tiatele.models.Appointment;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** F9, F10: the appointment intake form with its past medication screen, and the patient's map. */
public class IntakeFormTest extends ServerTest {

    /** Patient 1001's appointment, as the appointment list hands it over after setting the patient. */
    private Intent open(Class<? extends Activity> screen, String extra) {
        // The session gets a signed-in nurse and patient 1001 before the intent is built, because
        // setup() runs the activity's creation as soon as the caller builds it.
        DashboardTest.signIn(server, "nurse.asha", "1");
        Session.setPatientId("1001");
        // Only the patient id, name and coordinates are filled in, and the map test's expected
        // text uses this name and these coordinates.
        Appointment appointment = new Gson().fromJson("{\"patient_id\":\"1001\",\"patient_name\":\"Ravi Kumar\",\"latitude\":\"12.9716\",\"longitude\":\"77.5946\"}", Appointment.class);
        // The same appointment goes under whichever extra key the target screen reads:
        // "appointment" for the intake form, "patient_data" for the map.
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(extra, appointment);
    }

    private IntakeFormActivity intakeForm() {
        // setup() takes the activity through create, start and resume, so the pager and its
        // adapter exist when this returns.
        return Robolectric.buildActivity(IntakeFormActivity.class, open(IntakeFormActivity.class, "appointment")).setup().get();
    }

    private static View page(IntakeFormActivity form, int position) {
        // FragmentPagerAdapter tags each page fragment with the pager id and the position, so a
        // page that has not been made yet, or has no view, gives null.
        Fragment page = form.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
        return page == null ? null : page.getView();
    }

    /** A view of a section's page once it holds that many children, after the tab is chosen. */
    private static ViewGroup section(IntakeFormActivity form, int position, int id, int children) {
        ViewPager pager = form.findViewById(R.id.viewpager);
        // The tab is chosen first so the pager makes that page and keeps it among the live ones.
        pager.setCurrentItem(position);
        waitFor(() -> {
            // Each check re-measures and lays out the pager at a fixed 1080 by 1800 so it creates
            // and attaches its page fragments; without a layout pass there would be no page views
            // to search.
            pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
            pager.layout(0, 0, 1080, 1800);
            View view = page(form, position) == null ? null : page(form, position).findViewById(id);
            // A RecyclerView is counted by its adapter's items and any other layout by its child
            // views, so children means rows or built questions depending on the id.
            return view != null && (view instanceof RecyclerView ? ((RecyclerView) view).getAdapter().getItemCount() : ((ViewGroup) view).getChildCount()) == children;
        });
        return page(form, position).findViewById(id);
    }

    /** The controls that the n-th question of a section built. */
    private static ViewGroup options(ViewGroup section, int question) {
        // Each question's view holds its controls in a child with the id options, and question is
        // that view's index in the section.
        return section.getChildAt(question).findViewById(R.id.options);
    }

    /** The showing dialog that holds the view: a wait dialog may show over it. */
    private static Dialog dialogWith(int id) {
        // The first dialog that is still showing and contains the id is returned, so an earlier
        // closed dialog with the same layout is skipped.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) if (dialog.isShowing() && dialog.findViewById(id) != null) return dialog;
        return null;
    }

    /**
     * Returns the answers object of the first stored set whose section and relationship both
     * match. Own sections use an empty relationship and family history uses the relative's name.
     * With no match it gives an empty object, so a later get on it returns null.
     */
    private JsonObject saved(String section, String relationship) {
        for (JsonElement e : server.store.list("intake_section_answers")) {
            JsonObject set = e.getAsJsonObject();
            if (set.get("section").getAsString().equals(section) && set.get("relationship").getAsString().equals(relationship)) return set.getAsJsonObject("answers");
        }
        return new JsonObject();
    }

    @Test
    public void raceAndWorkersCompensationAreSavedAndFilledInAgain() {
        IntakeFormActivity form = intakeForm();
        ((CheckBox) options(section(form, 0, R.id.raceLayout, 1), 0).getChildAt(2)).setChecked(true);
        // The third race box was ticked just before this. Saving moves the pager to tab 1, and the
        // store is read only after that move.
        form.findViewById(R.id.btnSaveAndNext).performClick();
        waitFor(() -> ((ViewPager) form.findViewById(R.id.viewpager)).getCurrentItem() == 1);
        // The ticked third box is stored as race_white, and unticked boxes are stored as the
        // string false rather than left out.
        assertEquals("true", saved("race", "").get("race_white").getAsString());
        assertEquals("false", saved("race", "").get("race_asian").getAsString());

        // The workers' compensation tab builds three questions: the first holds a radio group and
        // the second a text field.
        ViewGroup workers = section(form, 1, R.id.compensationLayout, 3);
        ((RadioButton) ((RadioGroup) options(workers, 0).getChildAt(0)).getChildAt(0)).setChecked(true);
        ((EditText) options(workers, 1).getChildAt(0)).setText("Acme Mills");
        form.findViewById(R.id.btnSaveAndClose).performClick();
        // The store is read only once the form is finishing, after Save and close.
        waitFor(form::isFinishing);
        assertEquals("Acme Mills", saved("workers_compensation", "").get("employer_name").getAsString());

        // A fresh form for the same patient builds new controls and loads the stored answers back
        // into them.
        IntakeFormActivity again = intakeForm();
        assertTrue(((CheckBox) options(section(again, 0, R.id.raceLayout, 1), 0).getChildAt(2)).isChecked());
        workers = section(again, 1, R.id.compensationLayout, 3);
        assertTrue(((RadioButton) ((RadioGroup) options(workers, 0).getChildAt(0)).getChildAt(0)).isChecked());
        // The second radio stays off, so restoring the answer sets a single choice.
        assertFalse(((RadioButton) ((RadioGroup) options(workers, 0).getChildAt(0)).getChildAt(1)).isChecked());
        assertEquals("Acme Mills", ((EditText) options(workers, 1).getChildAt(0)).getText().toString());
    }

    /** Opens the add/edit screen from the list and waits for its presets. */
    private static IntakeAddPastMedicationActivity medicationScreen(ShadowActivity.IntentForResult request) {
        // The route spinner gets its adapter only after the presets arrive, so a set adapter marks
        // the screen as ready.
        IntakeAddPastMedicationActivity screen = Robolectric.buildActivity(IntakeAddPastMedicationActivity.class, request.intent).setup().get();
        waitFor(() -> ((Spinner) screen.findViewById(R.id.spinnerRoute)).getAdapter() != null);
        return screen;
    }

    @Test
    public void pastMedicationIsPickedFromTheSearchAddedAndEdited() {
        IntakeFormActivity form = intakeForm();
        // The medication tab starts with one stored past medication in its list.
        RecyclerView list = (RecyclerView) section(form, 2, R.id.recyclerViewIntakeActiveMedication, 1);
        page(form, 2).findViewById(R.id.fab_add).performClick();
        // The add button starts the add screen for a result, and the request's intent is kept so
        // the result can be handed back later.
        ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
        IntakeAddPastMedicationActivity add = medicationScreen(request);
        ((EditText) add.findViewById(R.id.edtSearchMedicine)).setText("para");
        ListView medicines = add.findViewById(R.id.listMedicine);
        // Typing "para" leaves one match in the search list, and the click on its row below picks
        // that match.
        waitFor(() -> medicines.getAdapter().getCount() == 1);
        medicines.getAdapter().getView(0, null, medicines).findViewById(R.id.layout_medicine).performClick();
        assertEquals("Paracetamol 500 mg", ((TextView) add.findViewById(R.id.txtMedicineName)).getText().toString());
        // Picking a medicine empties the search list.
        assertEquals(0, medicines.getAdapter().getCount());
        ((Spinner) add.findViewById(R.id.spinnerRoute)).setSelection(1);
        ((EditText) add.findViewById(R.id.edtStrength)).setText("500 mg");
        // Route position 1 was chosen, and it comes back below as "Under the tongue".
        add.findViewById(R.id.btnSave).performClick();
        waitFor(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        // Robolectric does not pass a separately built activity's result back by itself, so the
        // form is given RESULT_OK for the original request, which makes it reload its list.
        shadowOf(form).receiveResult(request.intent, Activity.RESULT_OK, null);
        // The list grows from one row to two, with the new medication at position 1.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Under the tongue", ((TextView) row(list, 1).findViewById(R.id.route)).getText().toString());
        // Tapping an existing row opens the same screen again, with the route preset from that
        // record.
        row(list, 1).findViewById(R.id.medicationLayout).performClick();
        IntakeAddPastMedicationActivity edit = medicationScreen(shadowOf(form).getNextStartedActivityForResult());
        assertEquals("Under the tongue", ((Spinner) edit.findViewById(R.id.spinnerRoute)).getSelectedItem());
        ((EditText) edit.findViewById(R.id.edtStrength)).setText("650 mg");
        edit.findViewById(R.id.btnSave).performClick();
        waitFor(edit::isFinishing);
        JsonObject edited = server.store.list("intake_past_medications").get(1).getAsJsonObject();
        // The store still holds two records after the edit, so the save updated record 1 in place
        // instead of adding a third.
        assertEquals(2, server.store.list("intake_past_medications").size());
        assertEquals("Paracetamol 500 mg 650 mg Under the tongue", edited.get("medicine_name").getAsString() + " " + edited.get("strength").getAsString() + " " + edited.get("route_name").getAsString());
    }

    @Test
    public void medicationWithoutAMedicineIsRefusedAndTheScreenStays() {
        IntakeFormActivity form = intakeForm();
        section(form, 2, R.id.recyclerViewIntakeActiveMedication, 1);
        page(form, 2).findViewById(R.id.fab_add).performClick();
        IntakeAddPastMedicationActivity add = medicationScreen(shadowOf(form).getNextStartedActivityForResult());
        add.findViewById(R.id.btnSave).performClick();
        // Saving with no medicine chosen only shows a toast: the screen does not finish, and the
        // wait dialog is not left showing.
        waitFor(() -> "Choose a medicine".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void surgicalAndFamilyHistoryAreSavedThroughTheirOwnButtons() {
        IntakeFormActivity form = intakeForm();
        // The surgical tab builds one question, and the list of other entries is a separate
        // recycler on the same page.
        ViewGroup surgical = section(form, 3, R.id.surgicalHistoryLayout, 1);
        View page = page(form, 3);
        page.findViewById(R.id.fab_add).performClick();
        // The add button shows a dialog with a text box, and dialogWith finds it even when a wait
        // dialog is shown above it.
        Dialog add = dialogWith(R.id.editBox);
        ((EditText) add.findViewById(R.id.editBox)).setText("Hip replacement");
        add.findViewById(R.id.buttonSave).performClick();
        // The added entry shows as one row, and deleting it brings the list back to zero rows.
        RecyclerView others = (RecyclerView) section(form, 3, R.id.otherSurgicalHistoryRecyclerView, 1);
        row(others, 0).findViewById(R.id.deleteButton).performClick();
        section(form, 3, R.id.otherSurgicalHistoryRecyclerView, 0);
        // each change of the entries reloads the section, so a box is ticked after them
        ((CheckBox) options(surgical, 0).getChildAt(0)).setChecked(true);
        page.findViewById(R.id.saveAndNextButton).performClick();
        waitFor(() -> ((ViewPager) form.findViewById(R.id.viewpager)).getCurrentItem() == 4);
        // The first surgical box is stored as appendectomy.
        assertEquals("true", saved("past_surgical_history", "").get("appendectomy").getAsString());

        // The family tab lists three relatives, and row 0 opens the father's dialog.
        RecyclerView relatives = (RecyclerView) section(form, 4, R.id.recyclerView, 3);
        row(relatives, 0).findViewById(R.id.relationLayout).performClick();
        Dialog father = dialogWith(R.id.familyHistoryLayout);
        ViewGroup questions = father.findViewById(R.id.familyHistoryLayout);
        // The relative's dialog builds its two questions after it opens, so the test waits for
        // them before ticking.
        waitFor(() -> questions.getChildCount() == 2);
        ((CheckBox) options(questions, 0).getChildAt(0)).setChecked(true);
        father.findViewById(R.id.saveButton).performClick();
        waitFor(() -> "Father's history saved".equals(ShadowToast.getTextOfLatestToast()));
        // Family answers are stored per relative, under the relationship Father.
        assertEquals("true", saved("family_history", "Father").get("diabetes").getAsString());
        page(form, 4).findViewById(R.id.saveAndCloseButton).performClick();
        // Save and close on the last tab is checked without waiting, so the form is already
        // finishing right after the click.
        assertTrue(form.isFinishing());
    }

    @Test
    public void mapShowsThePatientsLocationAndSavesAMovedOne() {
        MapsActivity map = Robolectric.buildActivity(MapsActivity.class, open(MapsActivity.class, "patient_data")).setup().get();
        // The coordinates are shown with five decimals, so 12.9716 reads 12.97160.
        assertEquals("Ravi Kumar: 12.97160, 77.59460 (tap the map to move it)", ((TextView) map.findViewById(R.id.txtLocation)).getText().toString());
        View area = map.findViewById(R.id.mapView);
        // The map view is measured and laid out at 1000 by 1000, so a touch has a known place
        // relative to the view's centre at 500, 500.
        area.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        area.layout(0, 0, 1000, 1000);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point make one tap, and 600, 400 is 100 to the right of and
        // 100 above that centre.
        area.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 600, 400, 0));
        area.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 600, 400, 0));
        waitFor(() -> "Location saved".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject location = server.store.find("patient_locations", "patient_id", "1001");
        // The tap moved the point by 0.01 in both latitude and longitude: 12.9716 becomes 12.9816
        // and 77.5946 becomes 77.6046, compared within 1e-9.
        assertEquals(12.9816, location.get("latitude").getAsDouble(), 1e-9);
        assertEquals(77.6046, location.get("longitude").getAsDouble(), 1e-9);
        // The label is rewritten with the moved point.
        assertEquals("Ravi Kumar: 12.98160, 77.60460 (tap the map to move it)", ((TextView) map.findViewById(R.id.txtLocation)).getText().toString());
    }
}
