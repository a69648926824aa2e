/*
 * Drives the home screen's vital cards under Robolectric against the test server, signed in as a
 * nurse with patient 1001 chosen. openVitals sets up Bluetooth LE, builds the home screen and
 * waits for the cards. addVital then opens a card's entry popup, and each test checks what lands
 * on the card, in the server's store or in a started screen. The tests cover a height converted to
 * centimetres, a BMI computed from feet and inches, weight upload and the ECG app's result.
 */
package com.britevan.tiatele;

import static com.britevan.tiatele.DashboardTest.row;
import static com.britevan.tiatele.DashboardTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.activities.HomeActivity;
import com.britevan.tiatele.activities.PatientHistoryActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** D2, D3, D4, D7: vitals entered by hand, the BMI calculator, the upload into the history, and the ECG hand-off. */
public class VitalsTest extends ServerTest {
    /**
     * Adapter positions of the cards in recycler_vital; openVitals waits for eight cards, so ECG
     * at 7 is the last one.
     */
    static final int TEMPERATURE = 0, HEIGHT = 1, WEIGHT = 2, BMI = 3, ECG = 7;

    HomeActivity openVitals() {
        signIn(server, "nurse.asha", "1");
        Session.setPatientId("1001");
        // The phone reports Bluetooth LE support and an enabled adapter before the screen is
        // built, so the home screen sees them from its first setup.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Returning before all eight cards are bound would leave row() without the views the tests
        // click.
        waitFor(() -> cards(home).getAdapter().getItemCount() == 8);
        return home;
    }

    static RecyclerView cards(HomeActivity home) {
        return home.findViewById(R.id.recycler_vital);
    }

    static String card(HomeActivity home, int position) {
        return ((TextView) row(cards(home), position).findViewById(R.id.text_value)).getText().toString();
    }

    static Dialog addVital(HomeActivity home, int position) {
        row(cards(home), position).findViewById(R.id.addVitalButton).performClick();
        // Waits until the latest dialog holds buttonSavePopup, so an older dialog is never
        // returned in place of the new popup.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.buttonSavePopup) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void heightEnteredInInchesIsStoredInCentimetresAndABareDotIsRefused() {
        HomeActivity home = openVitals();
        Dialog dialog = addVital(home, HEIGHT);
        ((Spinner) dialog.findViewById(R.id.vitalTypeEditText)).setSelection(1);
        // Runs the spinner's selection callback before a value is typed, so the value is read in
        // the newly chosen unit.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        EditText value = dialog.findViewById(R.id.editVitalValue);
        value.setText(".");
        dialog.findViewById(R.id.buttonSavePopup).performClick();
        // Saving "." must be refused: the popup stays open and the card keeps its old value.
        assertTrue(dialog.isShowing());
        value.setText("69");
        dialog.findViewById(R.id.buttonSavePopup).performClick();
        // Selection 1 takes inches: 69 × 2.54 = 175.26 cm.
        assertEquals("175.26", card(home, HEIGHT));
    }

    @Test
    public void bmiCalculatorComputesFromFeetAndInchesAndFillsTheCard() {
        HomeActivity home = openVitals();
        row(cards(home), BMI).findViewById(R.id.addVitalButton).performClick();
        // The BMI card opens a DialogFragment tagged "dialog", not a plain Dialog, so it is looked
        // up through the fragment manager.
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        DialogFragment bmi = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("dialog");
        // The height spinner's adapter is set after the view exists; selecting earlier would do
        // nothing.
        waitFor(() -> ((Spinner) bmi.getView().findViewById(R.id.heightSpinner)).getAdapter() != null);
        ((Spinner) bmi.getView().findViewById(R.id.heightSpinner)).setSelection(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EditText) bmi.getView().findViewById(R.id.weightValueEditText)).setText("70");
        ((EditText) bmi.getView().findViewById(R.id.feetEditText)).setText("5");
        ((EditText) bmi.getView().findViewById(R.id.inchEditText)).setText("9");
        bmi.getView().findViewById(R.id.calculateBMIButton).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // 5 ft 9 in = 69 in = 1.7526 m; 70 / 1.7526² = 70 / 3.0716 ≈ 22.79.
        assertEquals("22.79", card(home, BMI));
    }

    @Test
    public void uploadedVitalsShowInThePatientsHistory() {
        HomeActivity home = openVitals();
        home.findViewById(R.id.btn_return).performClick();
        // With no vital entered, the return button only shows this toast and starts nothing.
        assertEquals(home.getString(R.string.please_enter_data), ShadowToast.getTextOfLatestToast());
        Dialog dialog = addVital(home, WEIGHT);
        ((EditText) dialog.findViewById(R.id.editVitalValue)).setText("71.5");
        dialog.findViewById(R.id.buttonSavePopup).performClick();
        home.findViewById(R.id.btn_return).performClick();
        // The history screen starts only once the upload is answered, so the test waits for it.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(PatientHistoryActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The newest record in the server's vitals list is the weight just uploaded.
        JsonObject stored = server.store.list("vitals").get(server.store.list("vitals").size() - 1).getAsJsonObject();
        assertEquals("weight", stored.get("vital").getAsString());
        assertEquals("71.5", stored.get("vital_value").getAsString());
        assertEquals("1001", stored.get("patient_id").getAsString());
    }

    @Test
    public void ecgCardAsksBeltSizeThenHandsOffToTheEcgAppAndKeepsItsReport() {
        HomeActivity home = openVitals();
        ActivityInfo app = new ActivityInfo();
        app.packageName = "com.kallows.mobmon.britevan";
        app.name = "com.kallows.mobmon.britevan.MainActivity";
        // The ECG app's launcher activity is registered so the package manager can resolve the
        // hand-off intent.
        shadowOf(home.getPackageManager()).addOrUpdateActivity(app);
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(new ComponentName(app.packageName, app.name),
                new android.content.IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
        row(cards(home), ECG).findViewById(R.id.addVitalButton).performClick();
        Dialog belt = ShadowDialog.getLatestDialog();
        belt.findViewById(R.id.buttonOkPopup).performClick();
        // Without a belt size chosen, OK leaves the dialog open.
        assertTrue(belt.isShowing());
        belt.findViewById(R.id.rbtnMedium).performClick();
        belt.findViewById(R.id.buttonOkPopup).performClick();
        // The ECG app is started for a result, so its answer comes back to the home screen.
        Intent started = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(app.packageName, started.getComponent().getPackageName());
        // The ECG app answers with the path of its report, which the home screen shows in a toast.
        shadowOf(home).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("report_path", "/sdcard/ecg/report.pdf"));
        assertEquals("Report file saved at: /sdcard/ecg/report.pdf", ShadowToast.getTextOfLatestToast());
    }
}
