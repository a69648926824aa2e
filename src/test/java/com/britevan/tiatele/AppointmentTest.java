/*
 * Robolectric tests of booking and requesting appointments and of the appointment list, driven
 * against the stub server and its store. AppointmentActivity is filled in through spinners whose
 * entries load asynchronously, so choose waits for each spinner's expected count before selecting.
 * Dates go through the platform date picker via pickDate, and slots reads the offered times once
 * the slot list is shown. A Cardiology doctor offers bookable slots, while a General Medicine
 * doctor brings up preferred-time fields for a request; save picks the visit type and taps save.
 * Outcomes are checked in the dialog or started screen and in the store's appointments and
 * appointment_requests.
 */
package com.britevan.tiatele;

import static com.britevan.tiatele.DashboardTest.patientList;
import static com.britevan.tiatele.DashboardTest.row;
import static com.britevan.tiatele.DashboardTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.activities.AppointmentListActivity;
import com.britevan.tiatele.activities.DashBoardPatientActivity;
import com.britevan.tiatele.activities.IntakeFormActivity;
import com.britevan.tiatele.activities.MapsActivity;
import com.britevan.tiatele.activities.ThaiCardReaderActivity;
import com.britevan.tiatele.activities.appointment.AppointmentActivity;
import com.britevan.tiatele.activities.appointment.AppointmentSubmitActivity;
import com.britevan.tiatele.models.Appointment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;

import stubs.server.Reply;

/** C12, C13: booking or requesting an appointment, and the appointment list. */
public class AppointmentTest extends ServerTest {

    /** Dr. Priya Nair works Monday to Friday. */
    private static final LocalDate MONDAY = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.MONDAY));

    /**
     * count includes every entry of the spinner, so waiting for it shows that the data has
     * arrived, not merely the adapter.
     */
    private static void choose(Activity screen, int spinner, int position, int count) {
        Spinner view = screen.findViewById(spinner);
        waitFor(() -> view.getCount() == count);
        select(view, position);
    }

    /** Picks a speciality and a doctor of organization 1: 1 Cardiology (Priya Nair, bookable), 2 General Medicine (Arjun Rao, requests with preferred times). */
    private static void chooseDoctor(Activity screen, int speciality) {
        // Three entries: position 0 plus the two specialities at 1 and 2. The doctor spinner then
        // holds two entries, with the chosen speciality's doctor at 1.
        choose(screen, R.id.spinnerSpeciality, speciality, 3);
        choose(screen, R.id.spinnerDoctor, 1, 2);
    }

    /** Picks the date in the date picker that a tap on the view opens. */
    private static void pickDate(Activity screen, int view, LocalDate date) {
        // Runs main-thread work posted up to two seconds ahead before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        screen.findViewById(view).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker counts months from 0, so a date in March is passed as month 2.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the date choice posts, so the follow-up, such as the slot fetch or a time
        // picker, has started.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The time slots shown once they have arrived. */
    private static List<String> slots(AppointmentActivity screen) {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // Slots are read only once the list is visible and has an adapter, taking each row's
        // txtTime.
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null);
        List<String> slots = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) slots.add(((TextView) row(list, i).findViewById(R.id.txtTime)).getText().toString());
        return slots;
    }

    private void save(AppointmentActivity screen, int type) {
        ((RadioButton) screen.findViewById(type)).setChecked(true);
        // The visit-type radio must be set before the save tap.
        screen.findViewById(R.id.layout_save).performClick();
    }

    @Test
    public void bookingFromADashboardRowTakesTheSlot() {
        DashBoardPatientActivity dashboard = patientList(server);
        // Tapping a dashboard row's appointment button makes that row's patient, Ravi Kumar as
        // 1001, the current one.
        row(dashboard.findViewById(R.id.recyclerView), 0).findViewById(R.id.layoutAppointment).performClick();
        AppointmentActivity screen = Robolectric.buildActivity(AppointmentActivity.class, nextStarted(dashboard)).setup().get();
        assertEquals("1001", Session.getPatientId());

        chooseDoctor(screen, 1);
        // Ravi Kumar has a case with this doctor: it must be chosen.
        choose(screen, R.id.spinnerCase, 1, 2);
        // MONDAY is the first Monday after today, so it always lies in the future and on one of
        // the doctor's working days.
        pickDate(screen, R.id.edtTextDate, MONDAY);
        List<String> offered = slots(screen);
        // Books the first offered slot, then saves it as a tele visit.
        row(screen.findViewById(R.id.recyclerView), 0).findViewById(R.id.cardView).performClick();
        save(screen, R.id.btnRadio_tele);
        // The confirmation dialog is recognised by its doctor-name view.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txtDoc) != null);
        assertEquals("Dr. Priya Nair", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtDoc)).getText().toString());
        // 7004 is the id the store gives the new booking; the chosen case 31 and the tele type are
        // saved with it.
        JsonObject booking = server.store.find("appointments", "booking_id", "7004");
        assertEquals("31", booking.get("case_id").getAsString());
        assertEquals("tele", booking.get("booking_type").getAsString());

        // Picking the same date again fetches the slots anew; the booked slot must be gone and the
        // list one entry shorter.
        pickDate(screen, R.id.edtTextDate, MONDAY);
        waitFor(() -> slots(screen).size() == offered.size() - 1);
        assertFalse(slots(screen).contains(offered.get(0)));
    }

    @Test
    public void requestWithPreferredTimesIsSubmittedAndListed() {
        signIn(server, "nurse.asha", "1");
        Session.setPatientId("1002");
        AppointmentActivity screen = Robolectric.buildActivity(AppointmentActivity.class).setup().get();
        chooseDoctor(screen, 2);
        // Waits for the preferred-time layout that choosing this doctor brings up.
        waitFor(() -> screen.findViewById(R.id.linearLayout_type).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.edt_date_time1).requestFocus();
        pickDate(screen, R.id.edt_date_time1, MONDAY);
        // After the date, the screen opens a time picker for the same preferred time.
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 14:30 in 24-hour form.
        time.updateTime(14, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        save(screen, R.id.btnRadio_f2f);

        // A request leads to the submit screen rather than a confirmation dialog, and the doctor's
        // name travels as an extra.
        Intent submitted = nextStarted(screen);
        assertEquals(AppointmentSubmitActivity.class.getName(), submitted.getComponent().getClassName());
        assertEquals("Arjun Rao", submitted.getStringExtra("doctor_name"));
        JsonObject request = server.store.find("appointment_requests", "patient_id", "1002");
        // One filled field yields one preferred time.
        assertEquals(1, request.getAsJsonArray("preferred_times").size());
        AppointmentSubmitActivity submit = Robolectric.buildActivity(AppointmentSubmitActivity.class, submitted).setup().get();
        submit.findViewById(R.id.btnOk).performClick();
        assertEquals(DashBoardPatientActivity.class.getName(), nextStarted(submit).getComponent().getClassName());

        AppointmentListActivity list = Robolectric.buildActivity(AppointmentListActivity.class).setup().get();
        RecyclerView appointments = list.findViewById(R.id.recyclerView);
        waitFor(() -> appointments.getAdapter() != null);
        // The new request appears next to the three bookings seen in the list test, four rows in
        // all.
        assertEquals(4, appointments.getAdapter().getItemCount());
    }

    @Test
    public void failedStatusAndCaseFetchesStillLeaveARequest() {
        // Registered before sign-in and before the screen is built, so both fetches fail from the
        // first call; the toast then shows the server's message.
        server.on("api", "getDoctorBookingStatus", r -> Reply.fail("Server busy"));
        server.on("api", "fetchdoctorsCaseList", r -> Reply.fail("Server busy"));
        signIn(server, "nurse.asha", "1");
        Session.setPatientId("1001");
        AppointmentActivity screen = Robolectric.buildActivity(AppointmentActivity.class).setup().get();
        chooseDoctor(screen, 1);
        waitFor(() -> "Server busy".equals(ShadowToast.getTextOfLatestToast()));
        // Even without booking status or cases, the save reaches the submit screen as a request.
        save(screen, R.id.btnRadio_tele);
        assertEquals(AppointmentSubmitActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
    }

    @Test
    public void appointmentListRowsOpenIntakeMapAndVerification() {
        signIn(server, "nurse.asha", "1");
        AppointmentListActivity screen = Robolectric.buildActivity(AppointmentListActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null);
        // both organizations' bookings, by time: 7001 Ravi Kumar first
        assertEquals(3, list.getAdapter().getItemCount());
        View first = row(list, 0);
        assertEquals("Ravi Kumar", ((TextView) first.findViewById(R.id.text_patient_name)).getText().toString());

        // The edit button opens the intake form and makes this row's patient the current one.
        first.findViewById(R.id.btnEdit).performClick();
        Intent intake = nextStarted(screen);
        assertEquals(IntakeFormActivity.class.getName(), intake.getComponent().getClassName());
        assertEquals("1001", Session.getPatientId());
        // The map receives the whole appointment as a parcelable, including the patient's
        // coordinates.
        first.findViewById(R.id.image_map).performClick();
        Intent map = nextStarted(screen);
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("12.9716", ((Appointment) map.getParcelableExtra("patient_data")).getLatitude());
        // Verification goes through the card reader screen, which learns its purpose from the
        // action extra.
        first.findViewById(R.id.btnVerify).performClick();
        Intent verify = nextStarted(screen);
        assertEquals(ThaiCardReaderActivity.class.getName(), verify.getComponent().getClassName());
        assertEquals("verification", verify.getStringExtra("action"));
        assertTrue(verify.hasExtra("appointment"));
    }
}
