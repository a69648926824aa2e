/*
 * Robolectric tests for the waiting-room intake tabs, the screening templates screen and the
 * screen that shows a saved screening, each checked against what the stub server stored. Helpers
 * open patient 1 or 2 through openPatient, lay out the pager so its tab fragments exist, and reach
 * each question's controls through its options child. Template tests pick an entry in the type
 * spinner, wait until that template's questions are built, answer them by label and save. The
 * saved records are then fetched through DataManager and opened in the encounter screen to check
 * the score and answers it shows.
 */
package com.britevan.tiatele;

import static com.britevan.tiatele.PatientHistoryTest.openPatient;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.activities.DashBoardPatientActivity;
import com.britevan.tiatele.activities.DoctorsListActivity;
import com.britevan.tiatele.activities.EmergencyDoctorSelectionActivity;
import com.britevan.tiatele.activities.PatientTemplatesActivity;
import com.britevan.tiatele.activities.StrokeScaleEncounterActivity;
import com.britevan.tiatele.activities.WaitingPatientIntakeActivity;
import com.britevan.tiatele.models.Screening;
import com.britevan.tiatele.retrofit.DataManager;
import com.britevan.tiatele.retrofit.RetrofitCallback;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

/** F1, F2, P7: waiting-room intake forms, screening templates and a saved screening score. */
public class IntakeTest extends ServerTest {

    /** The questions of one intake tab, once the pager has made its page. */
    private static ViewGroup form(WaitingPatientIntakeActivity screen, int position) {
        ViewPager pager = screen.findViewById(R.id.viewpager);
        // A measure and layout pass at 1080 by 1800 makes the pager create its current and
        // neighbouring tab fragments; without it the lookup below would find nothing.
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 1800);
        Fragment page = screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
        // Null means the tab's fragment or its view does not exist yet, and the caller's wait
        // treats that as not ready.
        return page == null || page.getView() == null ? null : page.getView().findViewById(R.id.layoutIntakeForm);
    }

    private static WaitingPatientIntakeActivity intake(int forms) {
        WaitingPatientIntakeActivity screen = Robolectric.buildActivity(WaitingPatientIntakeActivity.class).setup().get();
        waitFor(() -> {
            // The screen is ready only when each of the first forms tabs exists and has built at
            // least one question.
            for (int i = 0; i < forms; i++) if (form(screen, i) == null || form(screen, i).getChildCount() == 0) return false;
            return true;
        });
        return screen;
    }

    /** The n-th control that a question built in its options layout. */
    private static View option(ViewGroup form, int question, int n) {
        // Questions are the form's children, and n indexes the controls inside that question's
        // options layout, so for a radio question n 0 is its group.
        return ((ViewGroup) form.getChildAt(question).findViewById(R.id.options)).getChildAt(n);
    }

    /**
     * The Save button sits on the tab's page, two levels above the form layout, so each tab's own
     * button is the one clicked.
     */
    private static void save(ViewGroup form) {
        ((View) form.getParent().getParent()).findViewById(R.id.btnSave).performClick();
    }

    private static PatientTemplatesActivity templates(int position, int questions) {
        PatientTemplatesActivity screen = Robolectric.buildActivity(PatientTemplatesActivity.class).setup().get();
        Spinner types = screen.findViewById(R.id.spinnerTypes);
        // The type spinner is ready when it lists four entries.
        waitFor(() -> types.getAdapter() != null && types.getAdapter().getCount() == 4);
        select(types, position);
        // Position 1 shows the viral questions in layoutCovid, and positions 2 and 3 show scale
        // questions in layoutStroke; the wait ends when the expected number of questions is built.
        ViewGroup layout = screen.findViewById(position == 1 ? R.id.layoutCovid : R.id.layoutStroke);
        waitFor(() -> layout.getChildCount() == questions);
        return screen;
    }

    /** Picks the option of a scale question whose label ends with the text. */
    private static void pick(PatientTemplatesActivity screen, int question, String text) {
        ViewGroup options = ((ViewGroup) screen.findViewById(R.id.layoutStroke)).getChildAt(question).findViewById(R.id.options);
        // The radio group is the last control in the question's options.
        RadioGroup group = (RadioGroup) options.getChildAt(options.getChildCount() - 1);
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton button = (RadioButton) group.getChildAt(i);
            // Every button whose label ends with the text is checked, and because the group keeps
            // a single choice, the last match stays checked.
            if (button.getText().toString().endsWith(text)) button.setChecked(true);
        }
    }

    private JsonObject lastScreening() {
        // The most recently stored screening is the last element of the list.
        return server.store.list("screenings").get(server.store.list("screenings").size() - 1).getAsJsonObject();
    }

    @Test
    public void intakeFormsAreSavedTabByTabThenTheDoctorIsChosenAndComeBackFilled() {
        openPatient(server, "1");
        WaitingPatientIntakeActivity screen = intake(2);
        ViewGroup complaint = form(screen, 0);
        // Patient 1's complaint tab builds four questions.
        assertEquals(4, complaint.getChildCount());
        ((CheckBox) option(complaint, 0, 1)).setChecked(true);
        ((RadioButton) ((RadioGroup) option(complaint, 1, 0)).getChildAt(2)).setChecked(true);
        ((EditText) option(complaint, 2, 0)).setText("Chest pain since morning");
        // A checkbox, the third radio and a text answer were given. Saving moves to tab 1 and
        // shows a toast that names the form.
        save(complaint);
        waitFor(() -> ((ViewPager) screen.findViewById(R.id.viewpager)).getCurrentItem() == 1);
        assertEquals("Presenting complaint saved", ShadowToast.getTextOfLatestToast());

        ViewGroup history = form(screen, 1);
        ((CheckBox) option(history, 0, 1)).setChecked(true);
        save(history);
        // Saving the last tab opens the doctors list rather than another tab, with one answer set
        // stored per tab.
        assertEquals(DoctorsListActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertEquals(2, server.store.list("intake_answers").size());

        // A second screen for the same patient loads both sets back, and the still unticked first
        // box shows that only chosen options are restored.
        WaitingPatientIntakeActivity again = intake(2);
        assertTrue(((CheckBox) option(form(again, 0), 0, 1)).isChecked());
        assertFalse(((CheckBox) option(form(again, 0), 0, 0)).isChecked());
        assertTrue(((RadioButton) ((RadioGroup) option(form(again, 0), 1, 0)).getChildAt(2)).isChecked());
        assertEquals("Chest pain since morning", ((EditText) option(form(again, 0), 2, 0)).getText().toString());
        assertTrue(((CheckBox) option(form(again, 1), 0, 1)).isChecked());
    }

    @Test
    public void anEmptyIntakeFormIsRefusedAndAFailedFetchClosesTheWaitDialog() {
        openPatient(server, "2");
        WaitingPatientIntakeActivity screen = intake(1);
        // Patient 2 has one tab, and saving it untouched shows the please_enter_data toast and
        // stores nothing.
        save(form(screen, 0));
        assertEquals(screen.getString(R.string.please_enter_data), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.store.list("intake_answers").size());

        // The server does not know organization 99, so the next screen's fetch fails with that
        // message and the wait dialog must not stay showing.
        Session.setOrganizationId("99");
        Robolectric.buildActivity(WaitingPatientIntakeActivity.class).setup();
        waitFor(() -> "No such organization".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void viralScreeningAndStrokeScaleAreSavedAndEachButtonGoesOn() {
        openPatient(server, "1");
        // Template 1 is viral screening, with four questions.
        PatientTemplatesActivity viral = templates(1, 4);
        check(viral);
        viral.findViewById(R.id.btnSave).performClick();
        // Saving viral screening opens the patient dashboard, and the first stored answer is
        // "yes".
        assertEquals(DashBoardPatientActivity.class.getName(), nextStarted(viral).getComponent().getClassName());
        assertEquals("Viral Screening", lastScreening().get("template").getAsString());
        assertEquals("yes", lastScreening().getAsJsonArray("saved_data").get(0).getAsJsonObject().get("answer").getAsString());

        PatientTemplatesActivity stroke = templates(2, 3);
        // Template 2 builds three questions, and the third one holds a picture list with one item
        // instead of a radio group.
        RecyclerView pictures = (RecyclerView) ((ViewGroup) ((ViewGroup) stroke.findViewById(R.id.layoutStroke)).getChildAt(2).findViewById(R.id.options)).getChildAt(0);
        assertEquals(1, pictures.getAdapter().getItemCount());
        pick(stroke, 0, "Unresponsive");
        pick(stroke, 2, "Severe aphasia");
        // After two picks the running total reads 5.0, while the score stored below is 5.
        assertEquals("5.0", ((TextView) stroke.findViewById(R.id.txtCount)).getText().toString());
        // Skip still stores the stroke screening, then opens emergency doctor selection for
        // patient 1001.
        stroke.findViewById(R.id.btnSkip).performClick();
        Intent doctors = nextStarted(stroke);
        assertEquals(EmergencyDoctorSelectionActivity.class.getName(), doctors.getComponent().getClassName());
        assertEquals("1001", doctors.getStringExtra("patientId"));
        assertEquals("Stroke", lastScreening().get("template").getAsString());
        assertEquals("5", lastScreening().get("score").getAsString());
    }

    private static void check(PatientTemplatesActivity screen) {
        // The first viral question's symptom layout holds a radio group, and its first button
        // gives the stored answer "yes".
        ViewGroup symptom = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.layoutCovid)).getChildAt(0).findViewById(R.id.layoutSymp);
        ((RadioButton) ((RadioGroup) symptom.getChildAt(0)).getChildAt(0)).setChecked(true);
    }

    @Test
    public void aStrokeSaveErrorClosesTheWaitDialog() {
        openPatient(server, "1");
        PatientTemplatesActivity stroke = templates(3, 5);
        pick(stroke, 0, "Highly suspicious");
        // The encounter id is changed after the template has loaded, so only the save goes to an
        // encounter the server does not know.
        Session.setEncounterId("404");
        stroke.findViewById(R.id.btnSave).performClick();
        waitFor(() -> "No such encounter".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A failed save starts no next screen.
        assertNull(shadowOf(stroke).peekNextStartedActivity());
    }

    /** The records the history dialog lists for a template of the encounter's visit. */
    private static Screening records(String template) {
        // The request names the signed-in user and session, patient 1001, visit 8002 and the
        // template, and the first record of the reply is returned.
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", Session.getUserId());
        map.put("patient_id", "1001");
        map.put("session_id", Session.getSessionId());
        map.put("visit_id", "8002");
        map.put("template", template);
        // The callback stores the reply in an AtomicReference: the lambdas need an effectively
        // final holder, and its value is visible to the waiting thread.
        AtomicReference<Screening> found = new AtomicReference<>();
        DataManager.getDataManager().fetchPatientScreeningRecords(map, new RetrofitCallback<Screening>() {
            @Override
            public void onSuccess(Screening response) {
                found.set(response);
            }

            @Override
            public void onError(String errorMessage) {
            }
        });
        // onError does nothing, so on a failed fetch found stays null.
        waitFor(() -> found.get() != null);
        return found.get().getScreeninglist().get(0);
    }

    private static StrokeScaleEncounterActivity encounterScreen(Screening record) {
        // The record's encounter, batch, template and saved answers are passed as extras.
        return Robolectric.buildActivity(StrokeScaleEncounterActivity.class, new Intent().putExtra("encounter_id", record.getEncounterid())
                .putExtra("batch_id", record.getBatchid()).putExtra("template", record.getTemplate())
                .putParcelableArrayListExtra("saveddata", record.getSaveddata())).setup().get();
    }

    @Test
    public void savedScreeningsShowTheirScoreAndAnswers() {
        openPatient(server, "1");
        // Heart score questions 0, 1 and 4 are answered and saved. The viral screening saved next
        // gives the visit a second template.
        PatientTemplatesActivity heart = templates(3, 5);
        pick(heart, 0, "Highly suspicious");
        pick(heart, 1, "Non-specific repolarization");
        pick(heart, 4, "Over three times the normal limit");
        heart.findViewById(R.id.btnSave).performClick();
        nextStarted(heart);
        PatientTemplatesActivity viral = templates(1, 4);
        check(viral);
        viral.findViewById(R.id.btnSave).performClick();
        nextStarted(viral);

        StrokeScaleEncounterActivity score = encounterScreen(records("heart_score"));
        ViewGroup rows = score.findViewById(R.id.layoutStroke);
        // Three of the five questions were answered, and three rows are expected.
        waitFor(() -> rows.getChildCount() == 3);
        assertEquals("5", ((TextView) score.findViewById(R.id.txtCount)).getText().toString());
        // The chosen option of row 1 is shown as a number, a colon and the option label.
        TextView chosen = (TextView) ((ViewGroup) ((ViewGroup) rows.getChildAt(1).findViewById(R.id.options)).getChildAt(0)).getChildAt(0);
        assertEquals("1 : Non-specific repolarization", chosen.getText().toString());

        StrokeScaleEncounterActivity answers = encounterScreen(records("viral_screening"));
        // Viral screening answers are shown as question and answer rows instead of a scale.
        View row = DashboardTest.row(answers.findViewById(R.id.recycler_vital_screening), 0);
        assertEquals("Fever in the last 14 days", ((TextView) row.findViewById(R.id.txtquestion)).getText().toString());
        assertEquals("yes", ((TextView) row.findViewById(R.id.txtanswer)).getText().toString());
    }
}
