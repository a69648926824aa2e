/*
 * Robolectric tests for list screens whose data arrives after a socket connection: the patient
 * list, the physician directory reached through the appointment flow, the clinical and
 * non-clinical user tabs, and phone contacts by group. Each test signs a nurse into organization 1
 * and connects the socket, then waits until a list's rows match the expected names. Presence
 * changes made through the stub socket are checked by the drawable resource that a row's call icon
 * was created from.
 */
package com.britevan.tiatele;

import static com.britevan.tiatele.DashboardTest.row;
import static com.britevan.tiatele.DashboardTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.britevan.tiatele.activities.AppointmentListActivity;
import com.britevan.tiatele.activities.CallConfirmationActivity;
import com.britevan.tiatele.activities.ClinicalUsersActivity;
import com.britevan.tiatele.activities.DoctorsListActivity;
import com.britevan.tiatele.activities.EmergencyActivity;
import com.britevan.tiatele.activities.PatientHistoryActivity;
import com.britevan.tiatele.activities.PatientSelectionActivity;
import com.britevan.tiatele.activities.PatientUploadsActivity;
import com.britevan.tiatele.activities.ThaiCardReaderActivity;
import com.britevan.tiatele.activities.UserGroupContactActivity;
import com.britevan.tiatele.fragments.ClinicalNurseUserFragment;
import com.britevan.tiatele.fragments.NonClinicalNurseUserFragment;
import com.britevan.tiatele.models.PatientDashBoard;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import stubs.server.Store;

/** P10, C9, C10, C11: the lists that come over the socket, with who is present. */
public class ListsTest extends ServerTest {

    private void connect(String userName, String organizationId) {
        signIn(server, userName, organizationId);
        connectSocket();
    }

    private static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Collects the text of the view with that id from each adapter row, in adapter order.
            texts.add(((TextView) row(list, i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static int callIcon(RecyclerView list, int position) {
        // The shadow drawable records the resource it was created from, which tells the online,
        // offline and idle icons apart.
        return shadowOf(((ImageView) row(list, position).findViewById(R.id.imgCallOnline)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void patientListPagesSearchesAndOpensTheHistory() {
        // Nine more patients of organization 1 make twelve: a page of ten and one of two.
        for (int i = 0; i < 9; i++) {
            JsonObject patient = server.store.find("patients", "patient_id", "1003").deepCopy();
            // The copies of patient 1003 get the ids 2000 to 2008.
            patient.addProperty("patient_id", String.valueOf(2000 + i));
            server.store.list("patients").add(patient);
        }
        connect("nurse.asha", "1");
        PatientSelectionActivity screen = Robolectric.buildActivity(PatientSelectionActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // The first page holds ten rows. Scrolling far past the end of the laid-out, 600 pixel
        // high list loads the second page of two.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 600);
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() == 12);

        ((TextView) screen.findViewById(R.id.searchBar)).setText("mrn1002");
        // A search for that MRN narrows the list to patient 1002.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        row(list, 0).findViewById(R.id.layoutContent).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent history = shadowOf(screen).getNextStartedActivity();
        assertEquals(PatientHistoryActivity.class.getName(), history.getComponent().getClassName());
        // The history screen gets the chosen patient as the emergency_patient parcelable.
        PatientDashBoard patient = history.getParcelableExtra("emergency_patient");
        assertEquals("1002", patient.getPatientId());
    }

    @Test
    public void physicianDirectoryFollowsPresenceSearchesAChipsFieldAndFinishes() {
        connect("nurse.asha", "1");
        // Appointment 7001's card check skipped, its history's images, their upload.
        AppointmentListActivity appointments = Robolectric.buildActivity(AppointmentListActivity.class).setup().get();
        RecyclerView rows = appointments.findViewById(R.id.recyclerView);
        waitFor(() -> rows.getAdapter() != null);
        row(rows, 0).findViewById(R.id.btnVerify).performClick();
        // Each screen is built from the intent the previous one started, so the directory gets
        // whatever extras the upload screen passes on.
        ThaiCardReaderActivity reader = Robolectric.buildActivity(ThaiCardReaderActivity.class, nextStarted(appointments)).setup().get();
        reader.findViewById(R.id.bt_skip).performClick();
        PatientHistoryActivity history = Robolectric.buildActivity(PatientHistoryActivity.class, nextStarted(reader)).setup().get();
        history.findViewById(R.id.btn_images).performClick();
        PatientUploadsActivity uploads = Robolectric.buildActivity(PatientUploadsActivity.class, nextStarted(history)).setup().get();
        uploads.findViewById(R.id.btn_upload).performClick();
        DoctorsListActivity screen = Robolectric.buildActivity(DoctorsListActivity.class, nextStarted(uploads)).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // Three doctors load, and the first one shows offline until presence arrives.
        waitFor(() -> list.getAdapter().getItemCount() == 3 && callIcon(list, 0) == R.drawable.ic_call_offline);
        assertEquals(List.of("Dr. Priya Nair", "Dr. Arjun Rao", "Dr. Kavya Shah"), texts(list, R.id.textDocName));
        // An offline doctor can't be called.
        row(list, 0).findViewById(R.id.imgCallOnline).performClick();
        // Tapping an offline doctor's call icon starts nothing.
        assertNull(shadowOf(screen).getNextStartedActivity());

        JsonObject priya = server.store.find("staff", "user_id", "201");
        // The stub socket reports Priya, user 201, as online. Her icon follows, and a tap now
        // opens call confirmation with her id.
        server.socket.actAs(priya, "online");
        waitFor(() -> callIcon(list, 0) == R.drawable.ic_call_online);
        row(list, 0).findViewById(R.id.imgCallOnline).performClick();
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(CallConfirmationActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("201", call.getStringExtra("doctorId"));
        // When she leaves, the icon turns back to offline.
        server.socket.leave(priya);
        waitFor(() -> callIcon(list, 0) == R.drawable.ic_call_offline);

        // The speciality chip makes the search look in the speciality.
        ((ViewGroup) screen.findViewById(R.id.chipGroupFilters)).getChildAt(1).performClick();
        ((TextView) screen.findViewById(R.id.editSearch)).setText("neuro");
        // With the speciality chip on, "neuro" matches a speciality, not a name.
        waitFor(() -> texts(list, R.id.textDocName).equals(List.of("Dr. Kavya Shah")));

        screen.findViewById(R.id.btnFinish).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(AppointmentListActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Finishing sets technician_status to 3 on appointment 7001 in the store.
        assertEquals("3", Store.str(server.store.find("appointments", "booking_id", "7001"), "technician_status"));
    }

    @Test
    public void clinicalAndNonClinicalTabsEachShowTheirOwnUsers() {
        connect("nurse.asha", "1");
        ClinicalUsersActivity screen = Robolectric.buildActivity(ClinicalUsersActivity.class).setup().get();
        RecyclerView clinical = null, nonClinical = null;
        // The tab fragments are attached after setup, so the test waits for two before finding
        // each list by its fragment class.
        waitFor(() -> screen.getSupportFragmentManager().getFragments().size() >= 2);
        for (Fragment tab : screen.getSupportFragmentManager().getFragments()) {
            if (tab instanceof ClinicalNurseUserFragment) clinical = tab.getView().findViewById(R.id.recyclerView);
            if (tab instanceof NonClinicalNurseUserFragment) nonClinical = tab.getView().findViewById(R.id.recyclerView);
        }
        // The lists are copied into final locals so the lambdas below can use them.
        RecyclerView clinicalList = clinical, nonClinicalList = nonClinical;
        waitFor(() -> texts(clinicalList, R.id.textNurseName).equals(List.of("Lata Pillai", "Omar Sheikh"))
                && texts(nonClinicalList, R.id.textNurseName).equals(List.of("Rita Dsouza", "Vikram Joshi")));

        // Staff 222 going idle changes only row 1 of the non-clinical list, and row 0 stays
        // offline.
        server.socket.actAs(server.store.find("staff", "user_id", "222"), "idle");
        waitFor(() -> callIcon(nonClinicalList, 1) == R.drawable.ic_call_idle);
        assertEquals(R.drawable.ic_call_offline, callIcon(nonClinicalList, 0));
    }

    @Test
    public void phoneContactsFilterByGroupAndTapPlacesTheCall() {
        connect("nurse.asha", "1");
        EmergencyActivity emergency = Robolectric.buildActivity(EmergencyActivity.class).setup().get();
        // The phone handler is called directly, with a null view, to start the contacts screen.
        emergency.onPhoneClick(null);
        UserGroupContactActivity screen = Robolectric.buildActivity(UserGroupContactActivity.class,
                shadowOf(emergency).getNextStartedActivity()).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // Scheduled contacts first, each once though in two groups.
        waitFor(() -> texts(list, R.id.textName).equals(List.of("Dr. Priya Nair", "Lata Pillai")));

        AutoCompleteTextView category = screen.findViewById(R.id.selectCategory);
        category.setText("Cardio");
        // Typing "Cardio" leaves one group suggestion.
        waitFor(() -> category.getAdapter().getCount() == 1);
        category.showDropDown();
        // Idling the main looper runs the dropdown's posted work, so the popup holds its row
        // before the click.
        shadowOf(Looper.getMainLooper()).idle();
        // a tap on the dropdown's only row
        ((ListPopupWindow) ReflectionHelpers.getField(category, "mPopup")).performItemClick(0);
        // Choosing the group lists that group's contacts.
        waitFor(() -> texts(list, R.id.textName).equals(List.of("Dr. Priya Nair", "Dr. Kavya Shah")));

        row(list, 1).findViewById(R.id.callButton).performClick();
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call button starts ACTION_CALL with a tel URI holding the contact's number.
        assertEquals("tel:+919000000204", call.getDataString());
    }
}
