/*
 * Covers two ways of creating a patient: PatientDetailsAddActivity opened from the dashboard's add
 * button, and ManualRegistrationActivity, whose fields are laid out from a form the server sends.
 * Each test signs in, fills views by id or by form position, presses a save button, waits for the
 * screen to finish or start the next one, then checks the last entry in the stub server's
 * "patients" list and the ids left in Session. openAddPatient and openForm return only after the
 * server-loaded content is in place, so text and selections are set on views that already hold the
 * server's data.
 */
package com.britevan.tiatele;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.appcompat.widget.SwitchCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.activities.DashBoardPatientActivity;
import com.britevan.tiatele.activities.EmergencyDoctorSelectionActivity;
import com.britevan.tiatele.activities.ManualRegistrationActivity;
import com.britevan.tiatele.activities.PatientDetailsAddActivity;
import com.britevan.tiatele.activities.PatientHistoryActivity;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** P2, P11: adding a patient, and registering one from the server-defined form. */
public class RegistrationTest extends ServerTest {

    /** The add-patient screen as the dashboard's add button opens it, with the server's lists loaded. */
    private PatientDetailsAddActivity openAddPatient() {
        DashBoardPatientActivity dashboard = Robolectric.buildActivity(DashBoardPatientActivity.class).setup().get();
        dashboard.findViewById(R.id.fabAddPatient).performClick();
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        PatientDetailsAddActivity add = Robolectric.buildActivity(PatientDetailsAddActivity.class, intent).setup().get();
        RadioGroup languages = add.findViewById(R.id.radioType_lang);
        // All four conditions must hold together; each depends on its own reply, which may arrive
        // in any order.
        waitFor(() -> languages.getChildCount() > 0 && ((Spinner) add.findViewById(R.id.spinnerCategory)).getAdapter() != null
                && ((Spinner) add.findViewById(R.id.spinnerNationality)).getAdapter() != null
                && ((Spinner) add.findViewById(R.id.spinnerPracticeLocation)).getAdapter() != null
                && !add.findViewById(R.id.edtMrn).isEnabled());
        return add;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static JsonObject lastPatient(ServerTest test) {
        // The last entry of the store's "patients" list, which the tests take as the patient just
        // saved; an empty list would throw.
        return test.server.store.list("patients").get(test.server.store.list("patients").size() - 1).getAsJsonObject();
    }

    @Test
    public void addedPatientIsStoredWithAnEncounter() {
        DashboardTest.signIn(server, "nurse.asha", "1");
        PatientDetailsAddActivity add = openAddPatient();
        type(add, R.id.edtFirstName, "Anita");
        type(add, R.id.edtLastName, "Das");
        // Dates are typed month first: "04-12-1990" must be stored as 1990-04-12, month 04 and day
        // 12.
        type(add, R.id.edtDOB, "04-12-1990");
        ((RadioButton) add.findViewById(R.id.radioFemale)).setChecked(true);
        ((RadioButton) ((RadioGroup) add.findViewById(R.id.radioType_lang)).getChildAt(1)).setChecked(true);
        ((Spinner) add.findViewById(R.id.spinnerCategory)).setSelection(2);
        add.findViewById(R.id.btnSave).performClick();
        waitFor(add::isFinishing);

        JsonObject patient = lastPatient(this);
        assertEquals("Anita Das", patient.get("patient_name").getAsString());
        assertEquals("1990-04-12", patient.get("dob").getAsString());
        assertEquals("Female", patient.get("gender").getAsString());
        // List type, nationality and organisation are never set by the test, so these values show
        // the screen's defaults and the signed-in organisation "1".
        assertEquals("OP", patient.get("list_type").getAsString());
        assertEquals("Hindi", patient.get("language").getAsString());
        assertEquals("Insurance", patient.get("patient_category").getAsString());
        assertEquals("Indian", patient.get("nationality").getAsString());
        assertEquals("1", patient.get("organization_id").getAsString());
        // MRN and encounter are made for the new patient: mrn is "MRN" plus its id, and Session's
        // encounter must belong to it.
        assertEquals("MRN" + patient.get("patient_id").getAsString(), patient.get("mrn").getAsString());
        assertEquals(patient.get("patient_id").getAsString(), Session.getPatientId());
        JsonObject encounter = server.store.find("encounters", "encounter_id", Session.getEncounterId());
        assertEquals(Session.getPatientId(), encounter.get("patient_id").getAsString());
    }

    @Test
    public void existingPatientFoundWhileTypingIsUpdatedNotAdded() {
        DashboardTest.signIn(server, "nurse.asha", "1");
        int patients = server.store.list("patients").size();
        PatientDetailsAddActivity add = openAddPatient();
        ((SwitchCompat) add.findViewById(R.id.switchPatient)).setChecked(true);
        Dialog search = ShadowDialog.getLatestDialog();
        ((EditText) search.findViewById(R.id.edtSearch)).setText("meenai");
        RecyclerView found = search.findViewById(R.id.recyclerPatient);
        // Waits for the progress bar to hide too, so the single row is the final result and not an
        // earlier one.
        waitFor(() -> found.getAdapter().getItemCount() == 1 && search.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        DashboardTest.row(found, 0).performClick();
        assertEquals("Meena", ((EditText) add.findViewById(R.id.edtFirstName)).getText().toString());
        // Choosing the row fills the form; the stored birth date is shown month first as
        // "09-30-1991".
        assertEquals("09-30-1991", ((EditText) add.findViewById(R.id.edtDOB)).getText().toString());
        type(add, R.id.edtReason, "Follow-up");
        add.findViewById(R.id.btnSave).performClick();
        waitFor(add::isFinishing);

        // Saving changes patient 1002's reason for visit and leaves the patient count as it was.
        assertEquals(patients, server.store.list("patients").size());
        assertEquals("Follow-up", server.store.find("patients", "patient_id", "1002").get("reason_for_visit").getAsString());
        assertEquals("1002", Session.getPatientId());
    }

    @Test
    public void hiddenEmptyBirthDateSavesAndSaveAndCallPicksADoctor() {
        // The second nurse signs in to organisation "2", whose form hides the birth date.
        DashboardTest.signIn(server, "nurse.ben", "2");
        PatientDetailsAddActivity add = openAddPatient();
        assertEquals(View.GONE, add.findViewById(R.id.layout_dob).getVisibility());
        type(add, R.id.edtFirstName, "Tom");
        // Save and Call with only a first name must still save, storing an empty birth date and a
        // fin of "FIN" plus the id, then start doctor selection for that patient.
        add.findViewById(R.id.btnSaveCall).performClick();
        waitFor(add::isFinishing);

        assertEquals("", lastPatient(this).get("dob").getAsString());
        assertEquals("FIN" + Session.getPatientId(), lastPatient(this).get("fin").getAsString());
        Intent call = shadowOf(add).getNextStartedActivity();
        assertEquals(EmergencyDoctorSelectionActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(Session.getPatientId(), call.getStringExtra("patientId"));
    }

    /** The manual registration screen as the drawer opens it, with the server's form laid out. */
    private ViewGroup openForm() {
        DashBoardPatientActivity dashboard = Robolectric.buildActivity(DashBoardPatientActivity.class).setup().get();
        // The drawer is the first child of the content view and its NavigationView the second
        // child of the drawer; performIdentifierAction runs the menu item as a tap would.
        DrawerLayout drawer = (DrawerLayout) ((ViewGroup) dashboard.findViewById(android.R.id.content)).getChildAt(0);
        ((NavigationView) drawer.getChildAt(1)).getMenu().performIdentifierAction(R.id.drawer_manual_registration, 0);
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        ManualRegistrationActivity form = Robolectric.buildActivity(ManualRegistrationActivity.class, intent).setup().get();
        ViewGroup fields = (ViewGroup) ((ViewGroup) form.findViewById(R.id.scrollview_form)).getChildAt(0);
        // Nine rows make up the server's form; waiting on the count ensures every input exists
        // before the test fills one.
        waitFor(() -> fields.getChildCount() == 9);
        return fields;
    }

    /** The input of the form's field at a position (below its label). */
    private static View input(ViewGroup fields, int position) {
        // Each field is a group whose child 0 is the label and child 1 the input.
        return ((ViewGroup) fields.getChildAt(position)).getChildAt(1);
    }

    @Test
    public void formRegistrationOpensTheNewPatientsHistory() {
        DashboardTest.signIn(server, "nurse.asha", "1");
        ViewGroup fields = openForm();
        ((EditText) input(fields, 1)).setText("Kiran");
        ((EditText) input(fields, 2)).setText("Shah");
        ((EditText) input(fields, 3)).setText("01-15-2001");
        ((RadioButton) ((RadioGroup) input(fields, 4)).getChildAt(0)).setChecked(true);
        ((Spinner) input(fields, 5)).setSelection(2);
        // The fields' context is the form activity itself, which owns the register button.
        Activity form = (Activity) fields.getContext();
        form.findViewById(R.id.btnRegister).performClick();
        waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);

        // Registering must open the history screen, with Session holding the new patient's id.
        assertEquals(PatientHistoryActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        JsonObject patient = lastPatient(this);
        assertEquals(patient.get("patient_id").getAsString(), Session.getPatientId());
        assertEquals("Kiran Shah", patient.get("patient_name").getAsString());
        assertEquals("2001-01-15", patient.get("dob").getAsString());
        assertEquals("Male", patient.get("gender").getAsString());
        assertEquals("IP", patient.get("list_type").getAsString());
    }

    @Test
    public void formWithAnEmptyMandatoryFieldIsRefused() {
        DashboardTest.signIn(server, "nurse.asha", "1");
        int patients = server.store.list("patients").size();
        ViewGroup fields = openForm();
        ((EditText) input(fields, 1)).setText("Kiran");
        ((Activity) fields.getContext()).findViewById(R.id.btnRegister).performClick();
        assertEquals(((Activity) fields.getContext()).getString(R.string.please_enter_mandaory_fields), ShadowToast.getTextOfLatestToast());
        assertTrue(((EditText) input(fields, 2)).getError() != null);
        assertEquals(patients, server.store.list("patients").size());
    }
}
