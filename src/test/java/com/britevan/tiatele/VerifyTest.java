/*
 * Tests the ID-card reader and QR code flows. card() builds a card's text, CardReader.insert and
 * CardReader.command set the card and the reader state, read() selects the reader and reads it,
 * and next() waits with the clock running for the next screen. The tests cover QR sign-in with the
 * user's card, reading with no card, registering a new patient from a card, verifying an
 * appointment where only the matching card succeeds, and registering from a QR code. Each checks
 * the next screen's class and what the server store now holds.
 */
package com.britevan.tiatele;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.activities.AppointmentListActivity;
import com.britevan.tiatele.activities.CardReaderRegisterActivity;
import com.britevan.tiatele.activities.DashBoardPatientActivity;
import com.britevan.tiatele.activities.PatientHistoryActivity;
import com.britevan.tiatele.activities.QRCodeAuthenticateActivity;
import com.britevan.tiatele.activities.QRCodeRegistrationActivity;
import com.britevan.tiatele.activities.QrCodeScannerActivity;
import com.britevan.tiatele.activities.ThaiCardReaderActivity;
import com.britevan.tiatele.retrofit.DataManager;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.device.CardReader;
import stubs.device.Scanner;

/** A13, P14, P15: QR sign-in with the ID card, ID-card registration and verification, QR registration. */
public class VerifyTest extends ServerTest {

    /** A card's '#'-separated text: number, Thai name, title, names, address, gender, birth, issue and expiry (Buddhist era). */
    private static String card(String number) {
        // Birth is 25230115; the registration screen shows it as 15-01-2523 and stores 1980-01-15,
        // 543 years earlier.
        return number + "#Nai#Somchai##Jaidee#Mr#Somchai##Jaidee#99#Moo 4####Silom#Bang Rak#Bangkok#1#25230115##25600301#25690228#1234";
    }

    /** Like waitFor, with the clock running: the screens poll for the card's photo every second. */
    private static void waitWithClock(BooleanSupplier condition) {
        // Each check first advances the main looper by 500 ms, so the one-second polling fires
        // once for every two checks.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return condition.getAsBoolean();
        });
    }

    /** Puts a card with the number in the reader and reads it. */
    private static void readCard(Activity screen, String number) {
        // The second argument is null, so the card has no photo data.
        CardReader.insert(card(number), null);
        read(screen);
    }

    /** Behind the licence check: Select reader, then Read whatever the reader holds. */
    private static void read(Activity screen) {
        // The reader is put in the opened state before selecting, and tv_Reader is cleared so the
        // wait below matches only the text from this selection.
        CardReader.command(screen, "opened");
        TextView reader = screen.findViewById(R.id.tv_Reader);
        reader.setText("");
        screen.findViewById(R.id.bt_SelectReader).performClick();
        // Selecting reports the reader's name followed by the found string.
        waitFor(() -> reader.getText().toString().equals("USB Smart Card Reader" + screen.getString(R.string.found)));
        screen.findViewById(R.id.bt_Read).performClick();
    }

    private static Intent next(Activity activity) {
        // The next screen can start only after the photo polling, so the clock must run while
        // waiting.
        waitWithClock(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private QrCodeScannerActivity scanner() {
        // No sign-in here, so the scanner screen gets permissions, the Session URLs and a fresh
        // DataManager.init for its requests to reach the server.
        StartTest.grantPermissions();
        Session.setBaseUrl(server.url() + "api/");
        Session.setNodeUrl(server.url() + "node/");
        DataManager.init();
        return Robolectric.buildActivity(QrCodeScannerActivity.class).setup().get();
    }

    @Test
    public void qrSignInShowsTheLicenceRefusalAndSignsInWithTheUsersCard() {
        QrCodeScannerActivity scanner = scanner();
        // The scanned sign-in code carries user 101, which reaches the authenticate screen as the
        // userId extra.
        Scanner.scan(scanner, "TIA-SIGNIN-101-K7Q2");
        Intent intent = next(scanner);
        assertEquals("101", intent.getStringExtra("userId"));
        QRCodeAuthenticateActivity authenticate = Robolectric.buildActivity(QRCodeAuthenticateActivity.class, intent).setup().get();
        TextView result = authenticate.findViewById(R.id.tv_Result);
        // Before the reader is opened, the screen shows the library failure and selecting gives
        // the licence error; readCard sends "opened" first to get past this.
        assertEquals(authenticate.getString(R.string.open_lib_failed), result.getText().toString());
        authenticate.findViewById(R.id.bt_SelectReader).performClick();
        waitFor(() -> result.getText().toString().equals(authenticate.getString(R.string.no_license_error)));

        readCard(authenticate, "1103700012345");
        View verify = authenticate.findViewById(R.id.btnVerify);
        // Verify is enabled only after the card has been read and polled, hence the clock-running
        // wait.
        waitWithClock(verify::isEnabled);
        verify.performClick();
        assertEquals(AppointmentListActivity.class.getName(), next(authenticate).getComponent().getClassName());
        assertEquals("101", Session.getUserId());
        // Verifying must leave user 101 both in Session and signed in on the server.
        assertTrue(server.store.signedIn("101"));
    }

    /** A13: Read with no card in the reader says so and takes the wait away. */
    @Test
    public void readingWithNoCardSaysSoAndEndsTheWait() {
        QRCodeAuthenticateActivity authenticate = Robolectric.buildActivity(QRCodeAuthenticateActivity.class,
                new Intent().putExtra("userId", "101")).setup().get();
        // "out" leaves the reader without a card, so Read must report card_not_found.
        CardReader.command(authenticate, "out");
        read(authenticate);
        TextView result = authenticate.findViewById(R.id.tv_Result);
        waitFor(() -> result.getText().toString().equals(authenticate.getString(R.string.card_not_found)));
        // Running the queued main-thread work lets the wait dialog's dismissal happen before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cardRegistersANewPatientWithABooking() {
        DashboardTest.signIn(server, "nurse.asha", "1");
        ThaiCardReaderActivity reader = Robolectric.buildActivity(ThaiCardReaderActivity.class).setup().get();
        // This card number is not yet in the store, so the register screen creates a new patient.
        readCard(reader, "1409900123456");
        CardReaderRegisterActivity register = Robolectric.buildActivity(CardReaderRegisterActivity.class, next(reader)).setup().get();
        assertEquals("15-01-2523", ((TextView) register.findViewById(R.id.txtdob)).getText().toString());
        // Submitting is done only after the doctor spinner has been filled from the server.
        waitFor(() -> ((Spinner) register.findViewById(R.id.spinnerDoctor)).getAdapter() != null);
        register.findViewById(R.id.btnSubmit).performClick();
        assertEquals(PatientHistoryActivity.class.getName(), next(register).getComponent().getClassName());

        JsonObject patient = server.store.find("patients", "mrn", "1409900123456");
        assertEquals("Somchai Jaidee", patient.get("patient_name").getAsString());
        assertEquals("1980-01-15", patient.get("dob").getAsString());
        assertEquals(patient.get("patient_id").getAsString(), Session.getPatientId());
        assertTrue(server.store.find("appointments", "patient_id", Session.getPatientId()) != null);
    }

    @Test
    public void appointmentIsVerifiedByTheMatchingCardOnly() {
        DashboardTest.signIn(server, "nurse.asha", "1");
        // Gives patient 1001 this card number, so its appointment row shows it in text_uid.
        server.store.find("patients", "patient_id", "1001").addProperty("mrn", "1409900123456");
        AppointmentListActivity list = Robolectric.buildActivity(AppointmentListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        waitFor(() -> rows.getAdapter() != null);
        View row = null;
        // Walks the rows until the first one whose text_uid shows the card number.
        for (int i = 0; row == null; i++) {
            View candidate = DashboardTest.row(rows, i);
            if (((TextView) candidate.findViewById(R.id.text_uid)).getText().toString().equals("1409900123456")) row = candidate;
        }
        row.findViewById(R.id.btnVerify).performClick();
        // The same verification intent is used for both card readings below.
        Intent verification = next(list);

        // A different card: the mismatch dialog, whose button returns to the appointments.
        ThaiCardReaderActivity reader = Robolectric.buildActivity(ThaiCardReaderActivity.class, verification).setup().get();
        readCard(reader, "3100600054321");
        CardReaderRegisterActivity mismatch = Robolectric.buildActivity(CardReaderRegisterActivity.class, next(reader)).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnReturn).performClick();
        // The return button starts AppointmentListActivity through the application and finishes
        // the mismatch screen.
        assertEquals(AppointmentListActivity.class.getName(), shadowOf(list.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(mismatch.isFinishing());

        // A fresh reader screen from the same intent for the matching card.
        reader = Robolectric.buildActivity(ThaiCardReaderActivity.class, verification).setup().get();
        readCard(reader, "1409900123456");
        CardReaderRegisterActivity register = Robolectric.buildActivity(CardReaderRegisterActivity.class, next(reader)).setup().get();
        assertEquals("Online ID verification Success!!", ShadowToast.getTextOfLatestToast());
        waitFor(() -> ((Spinner) register.findViewById(R.id.spinnerDoctor)).getAdapter() != null);
        register.findViewById(R.id.btnSubmit).performClick();
        assertEquals(PatientHistoryActivity.class.getName(), next(register).getComponent().getClassName());
        // The matching card updates patient 1001's existing appointment and replaces the patient's
        // name with the card's name.
        assertEquals("2", server.store.find("appointments", "patient_id", "1001").get("technician_status").getAsString());
        assertEquals("Somchai Jaidee", server.store.find("patients", "patient_id", "1001").get("patient_name").getAsString());
    }

    @Test
    public void registrationQrCodeRegistersThePatient() {
        DashboardTest.signIn(server, "nurse.asha", "1");
        DashBoardPatientActivity dashboard = Robolectric.buildActivity(DashBoardPatientActivity.class).setup().get();
        // The scanner is opened from the dashboard's drawer item for QR registration.
        QrCodeScannerActivity scanner = Robolectric.buildActivity(QrCodeScannerActivity.class, fromDrawer(dashboard, R.id.drawer_qr_registration)).setup().get();
        Scanner.scan(scanner, "<PrintLetterBarcodeData uid=\"987654321012\" name=\"Kavya Rao\" gender=\"F\" dob=\"05/03/1990\""
                + " house=\"12\" street=\"MG Road\" pc=\"560001\"/>");
        QRCodeRegistrationActivity registration = Robolectric.buildActivity(QRCodeRegistrationActivity.class, next(scanner)).setup().get();
        assertEquals("Kavya Rao", ((TextView) registration.findViewById(R.id.txtName)).getText().toString());
        waitFor(() -> ((Spinner) registration.findViewById(R.id.spinnerDoctor)).getAdapter() != null);
        registration.findViewById(R.id.btnRegister).performClick();
        assertEquals(PatientHistoryActivity.class.getName(), next(registration).getComponent().getClassName());

        JsonObject patient = server.store.find("patients", "mrn", "987654321012");
        assertEquals("Kavya Rao", patient.get("patient_name").getAsString());
        // The scanned dob 05/03/1990 is read as day, month, year and stored as 1990-03-05.
        assertEquals("1990-03-05", patient.get("dob").getAsString());
        // The scanned gender F is stored as Female.
        assertEquals("Female", patient.get("gender").getAsString());
        // The house, street and pc values are joined with newlines into one address.
        assertEquals("12\nMG Road\n560001", patient.get("address").getAsString());
    }
}
