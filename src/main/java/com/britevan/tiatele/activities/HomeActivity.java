/*
 * Screen where a clinician collects a patient's vitals and uploads them. Values arrive either from
 * per-vital entry dialogs or from Bluetooth devices. The advertised device name picks a
 * measurement manager that calls back into this activity. Each callback writes into the shared
 * vitalsResponse list and broadcasts it on local action "1122"; the receiver then swaps the list
 * in and redraws the grid. On create the presenter fetches the master vitals, whose ids later map
 * vital codes to upload ids. Saving serialises the filled rows into a JSON array, and a successful
 * upload opens one of two patient screens.
 */
package com.britevan.tiatele.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.britevan.tiatele.Connectors.SocketConnection;
import com.britevan.tiatele.R;
import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.adapters.VitalRecyclerAdapter;
import com.britevan.tiatele.ble_managers.ADTempManager;
import com.britevan.tiatele.ble_managers.ANDBPManager;
import com.britevan.tiatele.ble_managers.BPMManager;
import com.britevan.tiatele.ble_managers.BYH03ScaleManager;
import com.britevan.tiatele.ble_managers.BeurerBPManager;
import com.britevan.tiatele.ble_managers.BeurerGlucoseMeterManager;
import com.britevan.tiatele.ble_managers.BeurerPulseOxiManager;
import com.britevan.tiatele.ble_managers.BeurerWeightManager;
import com.britevan.tiatele.ble_managers.GlucoseMeterManager;
import com.britevan.tiatele.ble_managers.GlucoseRecord;
import com.britevan.tiatele.ble_managers.MasimoPulseOxiManager;
import com.britevan.tiatele.ble_managers.PulseOxiManager;
import com.britevan.tiatele.ble_managers.TemperatureManager;
import com.britevan.tiatele.ble_managers.WeightManager;
import com.britevan.tiatele.callbacks.BPMManagerCallbacks;
import com.britevan.tiatele.callbacks.BYH03ManagerCallbacks;
import com.britevan.tiatele.callbacks.GlucoseManagerCallbacks;
import com.britevan.tiatele.callbacks.PulseOxiManagerCallbacks;
import com.britevan.tiatele.callbacks.TemperatureManagerCallbacks;
import com.britevan.tiatele.callbacks.WeightManagerCallbacks;
import com.britevan.tiatele.fragments.BMICalculatorDialogFragment;
import com.britevan.tiatele.models.Appointment;
import com.britevan.tiatele.models.CardUser;
import com.britevan.tiatele.models.Patient;
import com.britevan.tiatele.models.PatientDashBoard;
import com.britevan.tiatele.models.RegisterPatient;
import com.britevan.tiatele.models.VitalResponse;
import com.britevan.tiatele.models.VitalType;
import com.britevan.tiatele.presenters.LoginPresenter;
import com.britevan.tiatele.presenters.PatientListPresenter;
import com.britevan.tiatele.presenters.VitalsPresenter;
import com.britevan.tiatele.utilities.Utils;
import com.britevan.tiatele.views.LoginView;
import com.britevan.tiatele.views.PatientsView;
import com.britevan.tiatele.views.VitalsView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

import no.nordicsemi.android.ble.BleManager;
import no.nordicsemi.android.ble.BleManagerCallbacks;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Measurements arrive through the manager callback interfaces, card taps through the adapter event
 * interface, and server results through the three view interfaces. Every one of these paths reads
 * or writes the same vitalsResponse list.
 */
public class HomeActivity extends BleProfileActivity implements BPMManagerCallbacks, PulseOxiManagerCallbacks, WeightManagerCallbacks,
        GlucoseManagerCallbacks, TemperatureManagerCallbacks, BYH03ManagerCallbacks,
        VitalRecyclerAdapter.VitalAdapterEvent, LoginView, PatientsView, VitalsView, BMICalculatorDialogFragment.OnBMIcalculateEvent {
    /**
     * Handles every "1122" local broadcast, including the ones this class sends. It replaces
     * vitalsResponse with the list in the "vitals" extra and redraws. It is registered in onResume
     * and removed in onStop, so broadcasts sent while the screen is stopped are not received here.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                vitalsResponse = intent.getParcelableArrayListExtra("vitals");
                vitalRecyclerAdapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * Patient sources read from the launching intent, one per extra. bindViews shows the name from
     * the first non-null in this order, and onVitalUploadSuccess forwards every non-null one.
     */
    private CardUser cardUser;
    private Appointment appointment;
    private PatientDashBoard emergencyPatient;
    private TextView txtPatientname;
    private MaterialButton btn_upload, btn_return;
    private RecyclerView vitalRecyclerView;
    private VitalRecyclerAdapter vitalRecyclerAdapter;
    private VitalsPresenter vitalsPresenter;
    private LoginPresenter loginPresenter;
    private PatientListPresenter patientListPresenter;
    private TextView txtDate;
    private TextView txtTime;
    private RelativeLayout layoutMap;
    private SupportMapFragment mapFragment;
    private GoogleMap mMap;
    private TextView txtDeviceConnected;
    private FloatingActionButton tabStartScan;
    private FloatingActionButton tabScaning;
    private FloatingActionButton tabLayout;
    private Marker marker;
    /**
     * Only refreshSelection writes this flag.
     */
    private boolean selected = false;
    /**
     * Report path returned by the external app on request code 1. It is passed along with later
     * patient searches.
     */
    String filePath = "";
    /**
     * Set from the patient_id extra in onActivityResult.
     */
    private String registerPatientId = "";
    /**
     * Records which save button was pressed last. saveVitals passes its own argument to the
     * presenter instead of reading this field.
     */
    private boolean isSaveAndContinue = false;
    private Handler handler = new Handler();
    /**
     * One flag for the whole screen. It takes the new playing state of whichever row was toggled
     * last, and onPulseRateMeasurementRead stores readings only while it is true.
     */
    private boolean isBlePlaying = false;
    /**
     * Working list behind the grid. Device callbacks and the add-vital dialog write into it by
     * vital code, and getSaveVitals reads it to build the upload.
     */
    ArrayList<VitalResponse> vitalsResponse = new ArrayList<>();
    /**
     * Master list from the server, used only by getVitalCode to look up ids by code. It is empty
     * until onfetchMasterVitals runs, so any lookup before then returns an empty string.
     */
    ArrayList<VitalResponse> vitalsResponseMater = new ArrayList<>();
    /**
     * Related types from the last vitalsAddScreen call, split by dropdown status. The dropdown
     * ones feed the spinner and the others feed the free-entry fields.
     */
    private ArrayList<VitalType> dropdownTypes, nonDropdownTypes;
    private VitalResponse selectedVitalResponse;
    private EditText editVitalValue, feetValue, inchValue, nonDropdownTypeValueEditText, nonDropdownTypeValue2EditText;
    private TextView validRangeTextView, nonDefaultValidRangeTextView, nonDefaultValidRange2TextView;
    private Spinner vitalTypeEditText;
    /**
     * Conversion state of the open add-vital dialog. fromUnit is the unit edittedValue is in, and
     * toUnit is the unit of the spinner's current type.
     */
    private String fromUnit, toUnit;
    private String edittedValue;
    /**
     * Bounds copied from the selected type. lowestBp and highestBP come from the second free-entry
     * type of a BP row.
     */
    private String lowest, highest, lowestBp, highestBP;
    private AlertDialog lowDialog;
    /**
     * Row the add-vital dialog was last opened for.
     */
    private VitalResponse vitalDemo;

    /**
     * Joins the two units into a key such as "kg_lbs" and applies a fixed factor. Any pair not
     * listed, including equal units or a null unit, returns the parsed value unchanged. Example:
     * ("kg", "lbs", "70") gives 70 × 2.2046 = 154.322, which is then passed to Utils.roundDouble
     * with 2 places. A null or empty value leaves data at 0, and unparsable text returns the
     * rounded 0.0.
     */
    public static double convertUnit(String fromUnit, String toUnit, String edittedValue) {
        String conversion = fromUnit + "_" + toUnit;
        double data = 0;
        if (!TextUtils.isEmpty(edittedValue)) {
            try {
                switch (conversion) {
                    // Centimetres to inches, for example 170 × 0.3937 = 66.929 before rounding.
                    case "cm_in":
                        data = Double.parseDouble(edittedValue) * 0.3937;
                        break;
                    case "in_cm":
                        data = Double.parseDouble(edittedValue) / 0.3937;
                        break;
                    // Both "lbs" and "lb" spellings are accepted on either side of the weight
                    // conversion.
                    case "kg_lbs":
                    case "kg_lb":
                        data = Double.parseDouble(edittedValue) * 2.2046;
                        break;
                    case "lbs_kg":
                    case "lb_kg":
                        data = Double.parseDouble(edittedValue) / 2.2046;
                        break;
                    // Fahrenheit to Celsius, for example (98.6 − 32) / 1.8 = 37.0.
                    case "fer_cel":
                    case "f_c":
                    case "f_cel":
                        data = (Double.parseDouble(edittedValue) - 32.0) / 1.8;
                        break;
                    // Celsius to Fahrenheit, for example 37.3 × 1.8 + 32 = 99.14.
                    case "c_f":
                    case "c_fer":
                    case "cel_fer":
                        data = (Double.parseDouble(edittedValue) * 1.8) + 32.0;
                        break;
                    default:
                        data = Double.parseDouble(edittedValue);
                        break;
                }
            } catch (NumberFormatException nfe) {
                return Utils.roundDouble(0.0, 2);
            }
        }
        return Utils.roundDouble(data, 2);
    }

    /**
     * The order matters here. Intent extras are read before bindViews so the name header can use
     * them. initViews must run before fetchVital because it builds the presenters and the adapter
     * that the result lands in. The loading overlay stays until a presenter callback hides it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Utils.askForPermissions(this);
        if (getIntent().hasExtra("appointment")) {
            appointment = getIntent().getParcelableExtra("appointment");
        }
        if (getIntent().hasExtra("patient_details")) {
            cardUser = getIntent().getParcelableExtra("patient_details");
        }
        if (getIntent().hasExtra("emergency_patient")) {
            emergencyPatient = getIntent().getParcelableExtra("emergency_patient");
        }
        setToolBar(getResources().getString(R.string.vitals));
        setNavigationDrawer();
        initViews();
        initConnectionStatusViews();
        bindViews();
        showLoading(this, getString(R.string.msg_please_wait));
        vitalsPresenter.fetchVital();
    }

    /**
     * Keeps the raw list for getVitalCode lookups and gives the adapter a working list that the
     * presenter builds from it.
     */
    @Override
    public void onfetchMasterVitals(ArrayList<VitalResponse> vitalResponses) {
        hideLoading();
        vitalsResponseMater = vitalResponses;
        vitalsResponse = vitalsPresenter.createNewVitalResponse(vitalResponses);
        vitalRecyclerAdapter.update(vitalsResponse);
    }

    /**
     * Picks a measurement manager by substring of the device name. The branches are tested in
     * order and the first match wins, so a name containing two of the substrings goes to the
     * earlier branch. Each manager comes from its class's static getter with the application
     * context and gets this activity as its callbacks, which is why the class implements every
     * manager callback interface. A name that matches no branch returns null.
     */
    @Override
    protected BleManager<? extends BleManagerCallbacks> initializeManager(String deviceName) {
        if (deviceName.contains("A&D_UC")) {
            final WeightManager manager = WeightManager.getWeightManager(getApplicationContext());
            manager.setGattCallbacks(this);
            return manager;
        } else if (deviceName.contains("Nonin3230")) {
            final PulseOxiManager manager = PulseOxiManager.getPulseOxiManager(getApplicationContext());
            manager.setGattCallbacks(this);
            return manager;
        } else if (deviceName.contains("PO60")) {
            final BeurerPulseOxiManager manager = BeurerPulseOxiManager.getPulseOxiManager(getApplicationContext());
            manager.setGattCallbacks(this);
            return manager;
        } else if (deviceName.contains("MightySat")) {
            final MasimoPulseOxiManager manager = MasimoPulseOxiManager.getPulseOxiManager(getApplicationContext());
            manager.setGattCallbacks(this);
            return manager;
        } else if (deviceName.contains("A&D_UA-651BLE") || deviceName.contains("BLEsmart")) {
            final BPMManager manager = BPMManager.getBPMManager(getApplicationContext());
            manager.setGattCallbacks(this);
            return manager;
        } else if (deviceName.contains("A&D_TM")) {
            final ANDBPManager manager = ANDBPManager.getBPMManager(getApplicationContext());
            manager.setGattCallbacks(this);
            return manager;
        } else if (deviceName.contains("BM77")) {
            final BeurerBPManager manager = BeurerBPManager.getBPMManager(getApplicationContext());
            manager.setGattCallbacks(this);
            return manager;
        } else if (deviceName.contains("FT95")) {
            final TemperatureManager manager = TemperatureManager.getTempMManager(getApplicationContext());
            manager.setGattCallbacks(this);
            return manager;
        } else if (deviceName.contains("A&D_UT")) {
            // Only this branch also writes the device name to the log file.
            logWriter.writeToFile("deviceName " + deviceName);
            final ADTempManager manager = ADTempManager.getTempMManager(getApplicationContext());
            manager.setGattCallbacks(this);
            return manager;
        } else if (deviceName.contains("meter+")) {
            final GlucoseMeterManager manager = GlucoseMeterManager.getGlucoseManager(getApplicationContext());
            manager.setGattCallbacks(this);
            return manager;
        } else if (deviceName.contains("Beurer GL50EVO")) {
            final BeurerGlucoseMeterManager manager = BeurerGlucoseMeterManager.getGlucoseManager(getApplicationContext());
            manager.setGattCallbacks(this);
            return manager;
        } else if (deviceName.contains("BF700")) {
            final BeurerWeightManager manager = BeurerWeightManager.getWeightManager(getApplicationContext());
            manager.setGattCallbacks(this);
            return manager;
        } else if (deviceName.contains("MyScale")) {
            final BYH03ScaleManager manager = BYH03ScaleManager.getBYH03ScaleManager(getApplicationContext());
            manager.setGattCallbacks(this);
            return manager;
        }
        return null;
    }

    /**
     * Registers the connection receiver and the "1122" local receiver on every resume. The local
     * receiver is removed in onStop and the connection receiver in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("1122"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unRegisterConnectionReceiver(this);
    }

    /**
     * Stopping the screen drops the local receiver, disconnects any active device manager and
     * stops scanning.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }

        if (mBleManager != null) {
            mBleManager.disconnect();

        }
        scanLeDevice(false);
    }

    /**
     * Date and time are stamped once when the views are bound and are not refreshed later. The
     * header shows the appointment's patient name, otherwise the card user's first and last name,
     * otherwise the emergency patient's name.
     */
    private void bindViews() {
        txtDate.setText(getResources().getString(R.string.date_title) + " " + Utils.fetchCurrentDate());
        txtTime.setText(getResources().getString(R.string.time_title) + " " + Utils.fetchCurrentTime());
        if (appointment != null) {
            txtPatientname.setText(appointment.getPatientName());
        } else if (cardUser != null) {
            txtPatientname.setText(cardUser.getFirstName() + " " + cardUser.getLastName());
        } else if (emergencyPatient != null) {
            txtPatientname.setText(emergencyPatient.getPatientName());
        }
        // Two-column grid of vital cards.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 2);
        vitalRecyclerView.setLayoutManager(mLayoutManager);
        // Return saves and then opens the history screen; upload saves and then opens the
        // templates screen. The choice reaches onVitalUploadSuccess through the flag passed to
        // addPatientVitals.
        btn_return.setOnClickListener(v -> {
            isSaveAndContinue = false;
            saveVitals(false);
        });
        btn_upload.setOnClickListener(v -> {
            isSaveAndContinue = true;
            saveVitals(true);
        });
    }

    /**
     * Toggles the tapped row's playing state and makes the screen-wide isBlePlaying follow it.
     * Turning a row off also clears the static pulse-measured flag and mDeviceConnected. The
     * updated list is then broadcast so the receiver redraws the grid.
     */
    @Override
    public void onPlayImageClick(int position) {
        vitalsResponse.get(position).setPlaying(!vitalsResponse.get(position).isPlaying());
        if (vitalsResponse.get(position).isPlaying()) {
            isBlePlaying = true;
        } else {
            isBlePlaying = false;
            BeurerPulseOxiManager.pulseMeasured = false;
            mDeviceConnected = false;
        }
        Log.d("Peripherals", "onPlayImageClick: mDeviceConnected = false");

        Log.d("Peripherals", "onPlayImageClick: " + isBlePlaying);
        Intent intent = new Intent("1122");
        intent.putExtra("vitals", vitalsResponse);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * The belt-size dialog requires storage read permission. Without it, the only thing that
     * happens is a permission request with code 5.
     */
    @Override
    public void onEHRClick() {
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 5);
        } else {
            showDialogForBeltSize();
        }
    }

    /**
     * Routes a card tap by vital code. The empty code takes the same permission and belt-size path
     * as onEHRClick. "bmi" opens the calculator fragment, whose result comes back in
     * onBMICalculates. Any other code asks the presenter for related vital types, and the answer
     * arrives asynchronously in onfetchRelatedVitals with the same position.
     */
    @Override
    public void onAddVitals(int position) {
        if (vitalsResponse.get(position).getVital_code().contentEquals("")) {
            if ((ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 5);
            } else {
                showDialogForBeltSize();
            }
        } else if (vitalsResponse.get(position).getVital_code().contentEquals("bmi")) {
            DialogFragment dialogFragment = new BMICalculatorDialogFragment(this);
            dialogFragment.show(getSupportFragmentManager(), "dialog");
        } else {
            showLoading(this, getString(R.string.msg_please_wait));
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("vital_head", vitalsResponse.get(position).getVitalHead());
            vitalsPresenter.getRelatedVitals(hashMap, position);
        }
    }

    /**
     * Reconnects the socket if needed, then uploads only when getSaveVitals gives something other
     * than "[]", which is how an empty JSONArray prints. The array is rebuilt from vitalsResponse
     * each of the three times it is called here.
     */
    public void saveVitals(boolean isSaveAndContinue) {
        if (!SocketConnection.isConnected()) {
            SocketConnection.connect();
        }
        if (String.valueOf(getSaveVitals()).contentEquals("[]")) {
            showToast(getResources().getString(R.string.please_enter_data));
        } else {
            showLoading(this, getResources().getString(R.string.saving_data));
            HashMap<String, String> hashMap = new HashMap<>();
            // User and patient ids come from the static Session, not from the patient objects
            // passed in the intent.
            hashMap.put("user_id", Session.getUserId());
            hashMap.put("patient_id", Session.getPatientId());
            hashMap.put("vital_list", String.valueOf(getSaveVitals()));
            logWriter.writeToFile("Patient vital data: " + getSaveVitals());
            vitalsPresenter.addPatientVitals(hashMap, isSaveAndContinue);
        }
    }

    /**
     * Builds one upload entry pairing a master id with a value string.
     */
    private JSONObject getObject(String id, String value) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("vital_master_id", id);
            jsonObject.put("vital_value", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Serialises every row that has a value. A BP row holding "120/80" expands into as many as
     * three entries: systolic and diastolic under the master ids of "BP Systolic" and "BP
     * Diastolic", plus its stored pulse under the "Pulse" id. A Pulse row adds its own entry and,
     * when it has an SpO2 value, a second entry under the literal id "20". Rows with an empty code
     * are skipped, and every other row goes out under its own id.
     */
    private JSONArray getSaveVitals() {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < vitalsResponse.size(); i++) {
            VitalResponse response = vitalsResponse.get(i);
            if (response.getVital_value() != null ) {
                if (response.getVital_code().contentEquals("BP Systolic")) {
                    // The value is split on the slash that the BP callback and the add-vital
                    // dialog write, with the systolic part first.
                    String[] bp = response.getVital_value().split("/");
                    if (!TextUtils.isEmpty(bp[0])) {
                        jsonArray.put(getObject(getVitalCode("BP Systolic"), bp[0]));
                    }
                    if (!TextUtils.isEmpty(bp[1])) {
                        jsonArray.put(getObject(getVitalCode("BP Diastolic"), bp[1]));
                    }
                    if (response.getVital_pulse_value() != null) {
                        jsonArray.put(getObject(getVitalCode("Pulse"), response.getVital_pulse_value()));
                    }
                }else if(response.getVital_code().contentEquals("Pulse")){
                    jsonArray.put(getObject(response.getId(), response.getVital_value()));
                    if(response.getVital_spo2_value()!=null){
                        jsonArray.put(getObject("20",response.getVital_spo2_value()));
                    }
                } else if (!response.getVital_code().contentEquals("")) {
                    jsonArray.put(getObject(response.getId(), response.getVital_value()));
                }
            }
        }
        return jsonArray;
    }

    /**
     * Linear search of the master list for the first row with this code, returning that row's id.
     * It returns "" when the code is absent or the master list has not arrived, and getSaveVitals
     * still sends that empty id in the entry.
     */
    private String getVitalCode(String code) {
        for (int i = 0; i < vitalsResponseMater.size(); i++) {
            if (vitalsResponseMater.get(i).getVital_code().contentEquals(code)) {
                return vitalsResponseMater.get(i).getId();
            }
        }
        return "";
    }

    /**
     * OK continues only when a size radio button is checked; it then closes the dialog and
     * launches the external app. Cancel only closes the dialog, and taps outside it are ignored.
     */
    private void showDialogForBeltSize() {
        View popupView = getLayoutInflater().inflate(R.layout.dialog_belt_size, null);
        AlertDialog.Builder addBeltSizeBuilder = new AlertDialog.Builder(this);
        addBeltSizeBuilder.setView(popupView);

        RadioGroup radioGroup = popupView.findViewById(R.id.rgBeltSize);
        Button ok = popupView.findViewById(R.id.buttonOkPopup);
        Button cancel = popupView.findViewById(R.id.buttonCancelPopup);
        final AlertDialog addBeltSizeDialog = addBeltSizeBuilder.create();
        // A transparent decor background lets the layout's own background show.
        addBeltSizeDialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        addBeltSizeDialog.setTitle(getResources().getString(R.string.enter_belt_size));

        ok.setOnClickListener(v -> {
            if (TextUtils.isEmpty(getBeltSize(radioGroup.getCheckedRadioButtonId()))) {
                showToast(getResources().getString(R.string.enter_belt_size));
            } else {
                addBeltSizeDialog.dismiss();
                navigateToSmartHeart();
            }

        });
        cancel.setOnClickListener(v -> {
            addBeltSizeDialog.dismiss();
        });
        addBeltSizeDialog.setCanceledOnTouchOutside(false);
        addBeltSizeDialog.show();
    }

    /**
     * Maps the checked radio id to a size code. getCheckedRadioButtonId returns -1 when nothing is
     * checked, which falls through to the empty string that the OK handler treats as missing.
     */
    private String getBeltSize(int radioBtnId) {
        switch (radioBtnId) {
            case R.id.rbtnExtra:
                return "XL";
            case R.id.rbtnLarge:
                return "L";
            case R.id.rbtnMedium:
                return "M";
            case R.id.rbtnSmall:
                return "S";

        }
        return "";
    }

    private void navigateToSmartHeart() {
        navigateToMobMon();
    }

    /**
     * Sends the patient's profile as a JSON string in the PATIENT_DATA extra of a share-profile
     * action. Gender "1" becomes M and any other value becomes F. The birth date is reformatted
     * from dd-MM-yyyy to yyyy-MM-dd through Utils. If no app handles the action, the install toast
     * is shown; a JSON error is only printed.
     */
    private void navigateToSmartHeartForAlreadyRegistered(Patient patient) {
        try {
            Intent intent = new Intent("com.shl.Smartheart.action.SHARE_PROFILE");
            JSONObject object = new JSONObject();
            object.put("patientId", patient.getId());
            object.put("patientFirstName", patient.getPatientName());
            object.put("patientLastName", patient.getLastName());
            object.put("patientGender", patient.getGender().equals("1") ? "M" : "F"); //M/F
            object.put("patientBeltSize", patient.getBeltSize());//S/M/L/XL
            object.put("patientBirthDate", Utils.convertDate("dd-MM-yyyy", Utils.getThaiSeparateDate(patient.getDob()), "yyyy-MM-dd"));
            intent.putExtra("PATIENT_DATA", object.toString());
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showToast(getResources().getString(R.string.please_install_smart_heart));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Launches the external app by package name and waits for its result on request code 1.
     * getLaunchIntentForPackage returns an intent with FLAG_ACTIVITY_NEW_TASK set, and a result
     * request that starts a new task is answered with a cancelled result straight away, so the
     * flags are cleared to 0. patient_details is sent as an empty string. If the package is
     * missing, a toast is shown instead.
     */
    private void navigateToMobMon() {
        String patientDetails = "";
        Intent intent = getPackageManager().getLaunchIntentForPackage("com.kallows.mobmon.britevan");
        if (intent != null) {
            intent.setFlags(0);
            intent.putExtra("patient_details", patientDetails);
            startActivityForResult(intent, 1);
        } else {
            Toast.makeText(this, R.string.message_mobmon_app_not_installed, Toast.LENGTH_LONG).show();
        }
    }

    private void removeSelection() {
    }

    /**
     * Resets selected to false before the search dialog closes.
     */
    private void refreshSelection() {
        selected = false;
        removeSelection();
    }

    /**
     * Search requires a non-empty query. It then opens the patient list with the query and the
     * last report path on request code 4, and onActivityResult handles that result in its
     * patient_id case.
     */
    private void showPatientSearchDialog() {
        View patientSearchView = getLayoutInflater().inflate(R.layout.dialog_patient_search, null);
        AlertDialog.Builder patientSearchBuilder = new AlertDialog.Builder(this);
        patientSearchBuilder.setView(patientSearchView);

        final AlertDialog patientSearchDialog = patientSearchBuilder.create();
        if (patientSearchDialog.getWindow() != null) {
            patientSearchDialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.rounded_rectangle_bg_white));
        }
        patientSearchDialog.show();
        SearchView patientSearch = patientSearchView.findViewById(R.id.search_patient);
        TextView searchText = patientSearchView.findViewById(R.id.text_search);
        TextView cancelText = patientSearchView.findViewById(R.id.text_cancel);

        searchText.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(patientSearch.getQuery().toString())) {
                Intent intent = new Intent(this, PatientListActivity.class);
                intent.putExtra("search_key", patientSearch.getQuery().toString());
                intent.putExtra("filePath", filePath);
                startActivityForResult(intent, 4);
                refreshSelection();
                patientSearchDialog.dismiss();
            } else {
                showToast(getResources().getString(R.string.please_enter_a_keyword));
            }
        });

        cancelText.setOnClickListener(v -> {
            patientSearchDialog.dismiss();
        });
    }

    /**
     * Creates the three presenters with this activity as their view. It binds the grid adapter to
     * a fresh, empty vitalsResponse that onfetchMasterVitals later fills through update, and it
     * starts the once-a-second connection status poll.
     */
    private void initViews() {
        loginPresenter = new LoginPresenter(this);
        patientListPresenter = new PatientListPresenter(this);
        vitalsPresenter = new VitalsPresenter(this);
        vitalRecyclerView = findViewById(R.id.recycler_vital);
        btn_return = findViewById(R.id.btn_return);
        btn_upload = findViewById(R.id.btn_upload);
        txtPatientname = findViewById(R.id.text_patient_name);
        txtDate = findViewById(R.id.txtDate);
        txtTime = findViewById(R.id.txtTime);
        layoutMap = findViewById(R.id.layoutMap);
        tabScaning = findViewById(R.id.tabScaning);
        tabStartScan = findViewById(R.id.tabStartScan);
        txtDeviceConnected = findViewById(R.id.txtDeviceConnected);

        vitalsResponse = new ArrayList<>();
        isBlePlaying = false;
        Log.d("BLEDATA", "onstart: " + isBlePlaying);
        vitalRecyclerAdapter = new VitalRecyclerAdapter(vitalsResponse, this, this);
        vitalRecyclerView.setAdapter(vitalRecyclerAdapter);
        // Tapping the scanning button shows the inherited deviceStatus text in a plain dialog.
        tabScaning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                final View view1 = LayoutInflater.from(HomeActivity.this).inflate(R.layout.content_layout, null);
                builder.setView(view1);
                TextView txtStatus = view1.findViewById(R.id.txtStatus);
                txtStatus.setText(deviceStatus);
                final Dialog dialog = builder.create();
                dialog.show();
            }
        });
        // First run of the status poll after one second; the runnable then keeps rescheduling
        // itself.
        handler.postDelayed(runnable, 1000);
    }

    /**
     * Every second, when a device has been remembered, shows its name and GATT state. Any state
     * other than connected or disconnected, such as connecting, leaves the status text empty. It
     * always schedules its next run, even when there is no device.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (btDeviceConnected != null) {
                String connectionStatus = "";
                if (mBluetoothManager.getConnectionState(btDeviceConnected, BluetoothProfile.GATT) == BluetoothProfile.STATE_DISCONNECTED) {
                    connectionStatus = "Disconnect";
                } else if (mBluetoothManager.getConnectionState(btDeviceConnected, BluetoothProfile.GATT) == BluetoothProfile.STATE_CONNECTED) {
                    connectionStatus = "Connected";
                }
                txtDeviceConnected.setText("Device : " + btDeviceConnected.getName() + ", status : " + connectionStatus);
            }
            handler.postDelayed(runnable, 1000);
        }
    };

    /**
     * Stops the status poll once the screen is destroyed. removeCallbacksAndMessages(null) also
     * clears anything else posted to this handler.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("Peripherals", "onDestroy: ");
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
            handler.removeCallbacksAndMessages(null);
        }

    }

    /**
     * Nine service UUIDs: six taken from manager constants and three given as literals.
     */
    @Override
    protected ArrayList<UUID> getFilterUUID() {
        final ArrayList<UUID> uuids = new ArrayList<>();
        uuids.add(PulseOxiManager.PULSE_OXI_SERVICE_UUID);
        uuids.add(BPMManager.BP_SERVICE_UUID);
        uuids.add(ADTempManager.TEMP_SERVICE_UUID);
        uuids.add(WeightManager.WEIGHT_SERVICE_UUID);
        uuids.add(GlucoseMeterManager.GLUCOSE_SERVICE_UUID);
        uuids.add(BeurerPulseOxiManager.PULSE_OXI_SERVICE_UUID);
        uuids.add(UUID.fromString("00001822-0000-1000-8000-00805f9b34fb"));
        uuids.add(UUID.fromString("00001812-0000-1000-8000-00805f9b34fb"));
        uuids.add(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"));
        return uuids;
    }


    /**
     * Link loss, service discovery and device-ready events are accepted but nothing is done with
     * them here.
     */
    @Override
    public void onLinklossOccur(BluetoothDevice device) {

    }

    @Override
    public void onServicesDiscovered(BluetoothDevice device, boolean optionalServicesFound) {

    }

    @Override
    public void onDeviceReady(BluetoothDevice device) {

    }

    /**
     * Battery level notifications are declined for every device.
     */
    @Override
    public boolean shouldEnableBatteryLevelNotifications(BluetoothDevice device) {
        return false;
    }

    @Override
    public void onBatteryValueReceived(BluetoothDevice device, int value) {

    }

    /**
     * Writes the reading into every "BP Systolic" row as rounded systolic/diastolic; for example,
     * 119.6 and 79.4 give "120/79". A systolic of exactly 2047 shows the device's status text
     * instead and leaves the row untouched. The list is then broadcast and mDeviceConnected
     * cleared, the same closing steps the other measurement callbacks here take.
     */
    @Override
    public void onBloodPressureMeasurementRead(BluetoothDevice device, float systolic, float diastolic, float meanArterialPressure, int unit, String status) {
        Log.d("Peripherals", "BloodPressureMeasurementRead...");
        for (int i = 0; i < vitalsResponse.size(); i++) {
            if (vitalsResponse.get(i).getVital_code().equals("BP Systolic")) {
                if (systolic == 2047) {
                    Toast.makeText(this, status, Toast.LENGTH_LONG).show();
                } else {
                    vitalsResponse.get(i).setVital_value(String.valueOf(Math.round(systolic)) + "/" + String.valueOf(Math.round(diastolic)));
                    // The reading time uses the device's local time and default locale.
                    vitalsResponse.get(i).setReadingTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                    vitalsResponse.get(i).setRefresh(true);
                }

            }
        }
        Intent intent = new Intent("1122");
        intent.putExtra("vitals", vitalsResponse);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        mDeviceConnected = false;
        Log.d("Peripherals", "mDeviceConnected = false ");
    }

    @Override
    public void onIntermediateCuffPressureRead(BluetoothDevice device, float cuffPressure, int unit) {

    }

    /**
     * Puts the pulse into the BP row's separate pulse field rather than its value, so
     * getSaveVitals sends it under the Pulse master id. Negative rates and 2047 are ignored.
     * String.valueOf turns 72f into "72.0". Unlike the BP callback, it does not mark the row for
     * refresh.
     */
    @Override
    public void onPulseRateRead(BluetoothDevice device, float pulseRate, String status) {
        Log.d("Peripherals", "onPulseRateRead: " + pulseRate + "/" + status);

        if (pulseRate >= 0) {
            for (int i = 0; i < vitalsResponse.size(); i++) {
                if (vitalsResponse.get(i).getVital_code().equals("BP Systolic")) {
                    if (pulseRate != 2047) {
                        vitalsResponse.get(i).setVital_pulse_value(String.valueOf(pulseRate));
                        vitalsResponse.get(i).setReadingTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                    }
                }
            }
        }
        Intent intent = new Intent("1122");
        intent.putExtra("vitals", vitalsResponse);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        mDeviceConnected = false;
        Log.d("Peripherals", "mDeviceConnected = false ");
    }

    /**
     * Stores pulse and SpO2 in every "Pulse" row only while isBlePlaying is set. Otherwise the
     * reading is dropped, but the list is still broadcast and mDeviceConnected is still cleared.
     */
    @Override
    public void onPulseRateMeasurementRead(String pulseRate, String spo2) {
        Log.d("Peripherals", "onPulseRateMeasurementRead: " + isBlePlaying);
        for (int i = 0; i < vitalsResponse.size(); i++) {
            if (vitalsResponse.get(i).getVital_code().equals("Pulse")) {
                if (isBlePlaying) {
                    vitalsResponse.get(i).setVital_spo2_value(spo2);
                    vitalsResponse.get(i).setVital_value(pulseRate);
                    vitalsResponse.get(i).setReadingTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                    vitalsResponse.get(i).setRefresh(true);
                }
            }

        }
        Intent intent = new Intent("1122");
        intent.putExtra("vitals", vitalsResponse);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        mDeviceConnected = false;
        Log.d("Peripherals", "mDeviceConnected = false ");
    }

    /**
     * Last weight parsed in onBYH03WeightMeasurementRead.
     */
    public double weightData = 0;

    @Override
    public void onWeightMeasurementRead(BluetoothDevice device, String weight, String unit) {
        logWriter.writeToFile("onWeightMeasurementRead: " + weight + "/" + unit);
        Log.d("Peripherals", "onWeightMeasurementRead: " + weight + "/" + unit);
        for (int i = 0; i < vitalsResponse.size(); i++) {
            if (vitalsResponse.get(i).getVital_code().equals("Weight in kg") || vitalsResponse.get(i).getVital_code().equals("Weight in lbs")) {
                String convertedValue = String.valueOf(convertUnit(unit.toLowerCase(), vitalsResponse.get(i).getConvertUnit(), weight.replace(",", ".")));
                logWriter.writeToFile("onWeightMeasurementRead: convertedValue :" + convertedValue);
                vitalsResponse.get(i).setVital_value(convertedValue);
                vitalsResponse.get(i).setRefresh(true);
                vitalsResponse.get(i).setReadingTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                calculateBMI();
            }
        }
        Intent intent = new Intent("1122");
        intent.putExtra("vitals", vitalsResponse);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        mDeviceConnected = false;
        Log.d("Peripherals", "mDeviceConnected = false ");
    }

    /**
     * Called when no weight arrives. It only clears mDeviceConnected and sends no broadcast.
     */
    @Override
    public void onWeightMeasurementNotGetting() {
        mDeviceConnected = false;
        Log.d("Peripherals", "Beurer NotGetting : mDeviceConnected = false ");
    }

    /**
     * Treats the scale's weight as kilograms whatever unit string is passed, and converts it into
     * each weight row's unit. This path does not call calculateBMI. parseDouble runs first, so
     * non-numeric text throws before any row changes.
     */
    @Override
    public void onBYH03WeightMeasurementRead(BluetoothDevice device, String weight, String unit) {
        Log.d("Peripherals", "onBYH03WeightMeasurementRead: " + weight + "/" + unit);
        weightData = Double.parseDouble(weight);
        for (int i = 0; i < vitalsResponse.size(); i++) {
            if (vitalsResponse.get(i).getVital_code().equals("Weight in kg") || vitalsResponse.get(i).getVital_code().equals("Weight in lbs")) {
                vitalsResponse.get(i).setVital_value(String.valueOf(convertUnit("kg", vitalsResponse.get(i).getConvertUnit(), weight)));
                vitalsResponse.get(i).setRefresh(true);
                vitalsResponse.get(i).setReadingTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            }
        }
        Intent intent = new Intent("1122");
        intent.putExtra("vitals", vitalsResponse);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        mDeviceConnected = false;
        Log.d("Peripherals", "mDeviceConnected = false ");
    }

    /**
     * Receives the calculator fragment's result string and stores it unchanged in every "bmi" row.
     */
    @Override
    public void onBMICalculates(String data) {
        for (int i = 0; i < vitalsResponse.size(); i++) {
            if (vitalsResponse.get(i).getVital_code().equals("bmi")) {
                vitalsResponse.get(i).setVital_value(data);
                vitalsResponse.get(i).setRefresh(true);
                vitalsResponse.get(i).setReadingTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            }
        }
        Intent intent = new Intent("1122");
        intent.putExtra("vitals", vitalsResponse);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        mDeviceConnected = false;
        Log.d("Peripherals", "mDeviceConnected = false ");
    }

    /**
     * Treats the height as centimetres and converts it into each height row's unit, but stores the
     * device's unit string on the row. BMI is recomputed after each write.
     */
    @Override
    public void onBYH03HeightMeasured(BluetoothDevice device, String height, String unit) {
        Log.d("Peripherals", "onBYH03HeightMeasured: " + height + "/" + unit);
        for (int i = 0; i < vitalsResponse.size(); i++) {
            if (vitalsResponse.get(i).getVital_code().equals("Height inch") || vitalsResponse.get(i).getVital_code().equals("Height cm")) {
                vitalsResponse.get(i).setVital_value(String.valueOf(convertUnit("cm", vitalsResponse.get(i).getConvertUnit(), height)));
                vitalsResponse.get(i).setUnit(unit);
                vitalsResponse.get(i).setRefresh(true);
                vitalsResponse.get(i).setReadingTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                calculateBMI();
            }
        }
        Intent intent = new Intent("1122");
        intent.putExtra("vitals", vitalsResponse);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        mDeviceConnected = false;
        Log.d("Peripherals", "mDeviceConnected = false ");
    }


    /**
     * For every combination of a weight row, a height row and a bmi row, converts the weight to kg
     * and the height to cm and stores kg / m² rounded to two places. Example: 70 kg and 175 cm
     * give 70 / (1.75 × 1.75) = 70 / 3.0625 = 22.857 before rounding. Nothing is written while
     * either value is null or empty. When rows repeat, the last combination wins, and the grid is
     * redrawn after each write.
     */
    public void calculateBMI() {
        for (int i = 0; i < vitalsResponse.size(); i++) {
            if (vitalsResponse.get(i).getVital_code().equals("Weight in kg") || vitalsResponse.get(i).getVital_code().equals("Weight in lbs")) {
                for (int j = 0; j < vitalsResponse.size(); j++) {
                    if (vitalsResponse.get(j).getVital_code().equals("Height inch") || vitalsResponse.get(j).getVital_code().equals("Height cm")) {
                        for (int k = 0; k < vitalsResponse.size(); k++) {
                            if (vitalsResponse.get(k).getVital_code().equals("bmi")) {
                                if (vitalsResponse.get(i).getVital_value() != null && vitalsResponse.get(j).getVital_value() != null) {
                                    if (!TextUtils.isEmpty(vitalsResponse.get(i).getVital_value()) && !TextUtils.isEmpty(vitalsResponse.get(j).getVital_value())) {
                                        vitalsResponse.get(k).setVital_value(String.valueOf(Utils.roundDouble(convertUnit(vitalsResponse.get(i).getConvertUnit(), "kg", vitalsResponse.get(i).getVital_value()) / ((convertUnit(vitalsResponse.get(j).getConvertUnit(), "cm", vitalsResponse.get(j).getVital_value()) / 100) * (convertUnit(vitalsResponse.get(j).getConvertUnit(), "cm", vitalsResponse.get(j).getVital_value()) / 100)), 2)));
                                        vitalRecyclerAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Called when the scale reports no measurement; it only clears mDeviceConnected.
     */
    @Override
    public void onBYH03NotGettingMeasured() {
        mDeviceConnected = false;
        Log.d("Peripherals", "BYH03 NotGetting : mDeviceConnected = false ");
    }

    /**
     * Formats the reading to one decimal in the US locale so the separator is a dot, then converts
     * it from the lowercased device unit into each temperature row's unit. Example: 37.26 in "C"
     * for a row in "f" becomes "37.3", then 37.3 × 1.8 + 32 = 99.14. The row's unit is set to the
     * device's unit string.
     */
    @Override
    public void onTemperatureValueReceived(BluetoothDevice device, double value, String unit) {
        logWriter.writeToFile("onTemperatureValueReceived: " + value + "/" + unit);
        Log.d("Peripherals", "onTemperatureValueReceived: " + value + "/" + unit);
        for (int i = 0; i < vitalsResponse.size(); i++) {
            if (vitalsResponse.get(i).getVital_code().equals("Temperature C") || vitalsResponse.get(i).getVital_code().equals("Temperature F")) {
                String convertedValues = String.valueOf(convertUnit(unit.toLowerCase(), vitalsResponse.get(i).getConvertUnit(), String.format(Locale.US, "%.1f", Double
                        .valueOf(String.valueOf(value).replace(",", ".")))));
                logWriter.writeToFile("onTemperatureValueReceived: convertedValues : " + convertedValues);
                vitalsResponse.get(i).setVital_value(convertedValues);
                vitalsResponse.get(i).setUnit(unit);
                vitalsResponse.get(i).setRefresh(true);
                vitalsResponse.get(i).setReadingTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            }
        }
        Intent intent = new Intent("1122");
        intent.putExtra("vitals", vitalsResponse);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        mDeviceConnected = false;
        Log.d("Peripherals", "mDeviceConnected = false ");
    }

    /**
     * Timestamp, record-count and operation events are received but ignored; only onDatasetChanged
     * updates rows for the glucose meter.
     */
    @Override
    public void onTimestampRead(BluetoothDevice device, Calendar calendar) {

    }

    @Override
    public void onDatasetChanged(BluetoothDevice device, GlucoseRecord record) {
        Log.d("Peripherals", "onDatasetChanged");
        for (int i = 0; i < vitalsResponse.size(); i++) {
            if (vitalsResponse.get(i).getVital_code().equals("glucose") || vitalsResponse.get(i).getVital_code().equals("Blood sugar")) {
                Log.d("Tiaperipheral", "onDatasetChanged -- ");
                // Unit 0 is labelled mg/dL and scaled by 100000; any other unit is labelled mmol/L
                // and scaled by 1000. For example, 0.00095 becomes "95.0", and 0.0055 becomes
                // "5.5".
                if (record.getUnit() == GlucoseRecord.UNIT_KGPL) {
                    vitalsResponse.get(i).setVital_value(String.format(Locale.US, "%.1f", record.getGlucoseConcentration() * 100000.0f));
                } else {
                    vitalsResponse.get(i).setVital_value(String.format(Locale.US, "%.1f", record.getGlucoseConcentration() * 1000.0f));
                }
                vitalsResponse.get(i).setReadingTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                // The label uses the same unit test as the scaling above, so value and unit stay
                // paired.
                vitalsResponse.get(i).setUnit(getString(record.getUnit() == GlucoseRecord.UNIT_KGPL ? R.string.gls_unit_mgpdl : R.string.gls_unit_mmolpl));
                vitalsResponse.get(i).setRefresh(true);
            }
        }
        Intent intent = new Intent("1122");
        intent.putExtra("vitals", vitalsResponse);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        mDeviceConnected = false;
        Log.d("Peripherals", "mDeviceConnected = false ");
    }

    @Override
    public void onNumberOfRecordsRequested(BluetoothDevice device, int numberOfRecords) {

    }

    @Override
    public void onOperationAborted(BluetoothDevice device) {

    }

    @Override
    public void onOperationCompleted(BluetoothDevice device) {

    }

    @Override
    public void onOperationFailed(BluetoothDevice device) {

    }

    @Override
    public void onOperationStarted(BluetoothDevice device) {

    }

    @Override
    public void onOperationNotSupported(BluetoothDevice device) {

    }


    /**
     * Returns true without inflating anything, so the options menu stays empty.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Code 1 is the external app's result: a non-empty report_path is shown in a toast and kept in
     * filePath for later searches. Codes 4, 6 and 7 deliver a chosen or registered patient.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (data != null) {
                    String report_path = data.getStringExtra("report_path");
                    if (report_path != null && !report_path.isEmpty()) {
                        Toast.makeText(this, "Report file saved at: " + report_path, Toast.LENGTH_LONG).show();
                        filePath = report_path;
                    }
                }
                break;
            case 7:
                if (resultCode == RESULT_OK) {
                    Patient selectedPatient = data.getParcelableExtra("patient");
                    navigateToSmartHeartForAlreadyRegistered(selectedPatient);
                }
                // falls through to the patient_id handling
            case 4:
            case 6:
                // Needs RESULT_OK and a patient_id extra. The returned patient then replaces
                // cardUser, its first name replaces the header, and the map section is shown.
                if (resultCode == RESULT_OK && data.hasExtra("patient_id")) {
                    registerPatientId = data.getStringExtra("patient_id");
                    cardUser = (CardUser) data.getParcelableExtra("patient_details");
                    layoutMap.setVisibility(View.VISIBLE);
                    txtPatientname.setText(cardUser.getFirstName());
                    if (mMap != null) {
                        // Enabling MyLocation in Google Map
                        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            mMap.setMyLocationEnabled(true);
                        }
                        // Session coordinates are stored as strings, and parseDouble throws on
                        // empty or non-numeric values.
                        double latitude = Double.parseDouble(Session.getLat());
                        double longitude = Double.parseDouble(Session.getLng());
                        // Place marker at the session location
                        LatLng sessionLocation = new LatLng(latitude, longitude);
                        marker = mMap.addMarker(new MarkerOptions().position(sessionLocation).title(cardUser.getFirstName()));
                        // Zoom in on the marker
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(sessionLocation, 30.0f));
                        mMap.setTrafficEnabled(true);
                    }
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // The scan's location answer goes on to BleProfileActivity. Of this screen's own codes only
        // 5 is handled, and nothing further runs. The storage-gated dialogs open on the user's next
        // tap.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 5:
                int grantResult = grantResults.length > 0 ? grantResults[0] : PackageManager.PERMISSION_DENIED;
                return;
        }
    }

    /**
     * Patient search results are not handled on this screen.
     */
    @Override
    public void onPatientSearchSuccess(ArrayList<Patient> patientArrayList) {
    }

    /**
     * Hides the overlay and shows the presenter's message.
     */
    @Override
    public void onVitalsError(String errorMessage) {
        hideLoading();
        showToast(errorMessage);
    }

    /**
     * Triggers the socket's auto refresh. It then opens templates when the flag is set (the upload
     * button) or history otherwise, each with CLEAR_TOP and whichever patient sources are set. The
     * toast and hideLoading run after startActivity in both cases.
     */
    @Override
    public void onVitalUploadSuccess(String status, boolean isSaveAndContinue) {
        SocketConnection.autoVitalRefresh();
        if (isSaveAndContinue) {
            Intent intent = new Intent(this, PatientTemplatesActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (appointment != null) {
                intent.putExtra("appointment", appointment);
            }
            if (cardUser != null) {
                intent.putExtra("patient_details", cardUser);
            }
            if (emergencyPatient != null) {
                intent.putExtra("emergency_patient", emergencyPatient);
            }
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, PatientHistoryActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (appointment != null) {
                intent.putExtra("appointment", appointment);
            }
            if (cardUser != null) {
                intent.putExtra("patient_details", cardUser);
            }
            if (emergencyPatient != null) {
                intent.putExtra("emergency_patient", emergencyPatient);
            }
            startActivity(intent);
        }
        showToast(getResources().getString(R.string.uploaded_successfully));
        hideLoading();
    }

    @Override
    public void onUploadRecordSuccess(String status) {
    }

    @Override
    public void onRegisterSuccess(RegisterPatient status) {
    }

    /**
     * Hides the overlay but, unlike onError, shows no message.
     */
    @Override
    public void showErrorMessage(String errorMessage) {
        hideLoading();
    }

    @Override
    public void onError(String errorMessage) {
        hideLoading();
        showToast(errorMessage);
    }

    /**
     * Blanks the session id, user id and user name, and leaves the patient id and location as they
     * are.
     */
    private void clearSessionDetails() {
        Session.setSessionId("");
        Session.setUserId("");
        Session.setUserName("");
    }

    /**
     * Opens the dialog for the row at the position passed to getRelatedVitals. The index is
     * applied to vitalsResponse as it stands when the answer arrives.
     */
    @Override
    public void onfetchRelatedVitals(ArrayList<VitalType> vitalTypes, int position) {
        hideLoading();
        vitalsAddScreen(vitalsResponse.get(position), vitalTypes);
    }


    /**
     * Builds the add-vital dialog for one row and shares state with its listeners through fields.
     * fromUnit and edittedValue start from the row. Types are split into dropdown and free-entry
     * groups by their dropdown status, and a type whose status is neither "true" nor "false" lands
     * in neither group. Save hands off to validateFields and then to addVitals.
     */
    private void vitalsAddScreen(VitalResponse vital, ArrayList<VitalType> vitalTypes) {
        fromUnit = vital.getConvertUnit();
        edittedValue = vital.getVital_value();
        vitalDemo = vital;
        dropdownTypes = (ArrayList<VitalType>) Utils.filter(vitalTypes, vitalType -> vitalType.getDropdownStatus().equals("true"));
        nonDropdownTypes = (ArrayList<VitalType>) Utils.filter(vitalTypes, vitalType -> vitalType.getDropdownStatus().equals("false"));
        View popupView = LayoutInflater.from(this).inflate(R.layout.dialog_add_vital, null);
        AlertDialog.Builder addVitalBuilder = new AlertDialog.Builder(this);
        addVitalBuilder.setView(popupView);

        final AlertDialog addVitalDialog = addVitalBuilder.create();
        addVitalDialog.setCanceledOnTouchOutside(false);
        addVitalDialog.show();

        TextView textVitalName = popupView.findViewById(R.id.textVitalName);
        editVitalValue = popupView.findViewById(R.id.editVitalValue);
        vitalTypeEditText = popupView.findViewById(R.id.vitalTypeEditText);
        TextView nonDropdownTypeTextView = popupView.findViewById(R.id.nonDefaultTypeTextView);
        nonDropdownTypeValueEditText = popupView.findViewById(R.id.nonDefaultTypeValueEditText);
        TextView nonDefaultType2TextView = popupView.findViewById(R.id.nonDefaultType2TextView);
        nonDropdownTypeValue2EditText = popupView.findViewById(R.id.nonDefaultTypeValue2EditText);
        feetValue = popupView.findViewById(R.id.editFeetValue);
        inchValue = popupView.findViewById(R.id.editInchValue);
        validRangeTextView = popupView.findViewById(R.id.validRangeTextView);
        nonDefaultValidRangeTextView = popupView.findViewById(R.id.nonDefaultValidRangeTextView);
        nonDefaultValidRange2TextView = popupView.findViewById(R.id.nonDefaultValidRange2TextView);
        validRangeTextView.setVisibility(View.GONE);
        nonDefaultValidRangeTextView.setVisibility(View.GONE);
        nonDefaultValidRange2TextView.setVisibility(View.GONE);
        textVitalName.setText(getVitalName(vital.getVital_code()));
        // The first free-entry type names the main field and sets its bounds. Temperature rows
        // keep the field's layout input type, and every other row gets decimal number input.
        if (nonDropdownTypes != null && nonDropdownTypes.size() > 0) {
            nonDropdownTypeTextView.setVisibility(View.VISIBLE);
            nonDropdownTypeValueEditText.setVisibility(View.VISIBLE);
            if (!vital.getVital_code().equals("Temperature C") && !vital.getVital_code().equals("Temperature F")) {
                nonDropdownTypeValueEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            }
            if (vital.getVital_code().equals("Temperature C")) {
            } else if (vital.getVital_code().equals("Temperature F")) {
            }
            // A BP row uses the second free-entry type for the diastolic field and prefills both
            // fields from "sys/dia", so it relies on at least two free-entry types.
            if (vital.getVital_code().equals("BP Systolic")) {
                nonDefaultType2TextView.setVisibility(View.VISIBLE);
                nonDropdownTypeValue2EditText.setVisibility(View.VISIBLE);
                nonDefaultType2TextView.setText(nonDropdownTypes.get(1).getVitalTypeName());
                lowestBp = nonDropdownTypes.get(1).getLowest();
                highestBP = nonDropdownTypes.get(1).getHighest();
                if (!TextUtils.isEmpty(edittedValue)) {
                    String[] bp = edittedValue.split("/");
                    if (!TextUtils.isEmpty(bp[1])) {
                        nonDropdownTypeValue2EditText.setText(bp[1]);
                        nonDropdownTypeValue2EditText.setSelection(bp[1].length());
                    }
                    if (!TextUtils.isEmpty(bp[0])) {
                        nonDropdownTypeValueEditText.setText(bp[0]);
                        nonDropdownTypeValueEditText.setSelection(bp[0].length());
                    }
                }
            }
            nonDropdownTypeTextView.setText(nonDropdownTypes.get(0).getVitalTypeName());
            lowest = nonDropdownTypes.get(0).getLowest();
            highest = nonDropdownTypes.get(0).getHighest();
            // Rows other than BP and temperature prefill the main field with their current value,
            // but only when the type has both bounds.
            if (lowest != null && highest != null) {
                if (!vital.getVital_code().equals("BP Systolic"))
                    if (!vital.getVital_code().equals("Temperature C"))
                        if (!vital.getVital_code().equals("Temperature F"))
                            if (edittedValue != null) {
                                nonDropdownTypeValueEditText.setText(edittedValue);
                                nonDropdownTypeValueEditText.setSelection(edittedValue.length());
                            }
            }
        }
        // Dropdown types fill the spinner by name, and the first type whose defaultValue is "1" is
        // preselected.
        if (dropdownTypes != null && dropdownTypes.size() > 0) {
            vitalTypeEditText.setVisibility(View.VISIBLE);
            editVitalValue.setVisibility(View.VISIBLE);
            ArrayList<String> vitalTypeNames = new ArrayList<>();
            for (int i = 0; i < dropdownTypes.size(); i++) {
                vitalTypeNames.add(dropdownTypes.get(i).getVitalTypeName());
            }

            vitalTypeEditText.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, vitalTypeNames));
            vitalTypeEditText.setSelection(getDefaultItemPosition(dropdownTypes));
            vitalTypeEditText.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Choosing a type converts the current value from fromUnit into that type's
                    // unit; for example, a 70 kg value shown under a "lbs" type becomes 70 ×
                    // 2.2046 = 154.322 before rounding.
                    toUnit = dropdownTypes.get(i).getConvertUnit();
                    lowest = dropdownTypes.get(i).getLowest();
                    highest = dropdownTypes.get(i).getHighest();
                    editVitalValue.setVisibility(View.VISIBLE);
                    feetValue.setVisibility(View.GONE);
                    inchValue.setVisibility(View.GONE);
                    editVitalValue.setText(String.valueOf(convertUnit(fromUnit, toUnit, edittedValue)));
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            // The field is cleared before the watcher is attached, so this does not overwrite
            // edittedValue.
            editVitalValue.setText("");
            editVitalValue.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Each edit makes the typed text the value to convert and the selected type's
                    // unit its source, so the next type switch converts what was typed. Example:
                    // typing 150 under lbs and then switching to kg shows 150 / 2.2046 = 68.04.
                    edittedValue = s.toString();
                    fromUnit = dropdownTypes.get(vitalTypeEditText.getSelectedItemPosition()).getConvertUnit();
                }
            });
        }
        popupView.findViewById(R.id.buttonCancelPopup).setOnClickListener(view -> {
            addVitalDialog.dismiss();
        });
        // Save sets the activity window's soft input mode to hidden, then commits only if the
        // field this vital code requires is filled.
        popupView.findViewById(R.id.buttonSavePopup).setOnClickListener(view -> {
            if (getWindow() != null) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
            if (validateFields(vital)) {
                validateRange(vital, this, addVitalDialog, false);
            } else {
                alertEmptyValue(this, getResources().getString(R.string.field_empty_validation_error_message));
            }
        });
    }

    /**
     * Index of the first type whose defaultValue is "1", or -1 when there is none.
     */
    private int getDefaultItemPosition(ArrayList<VitalType> vitalTypes) {
        int pos = -1;
        for (int i = 0; i < vitalTypes.size(); i++) {
            if (vitalTypes.get(i).getDefaultValue().equals("1")) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    /**
     * Checks the field that each vital code is entered in; a value counts as missing when it is
     * empty or a lone ".". BP needs both fields. Height checks the main field when it is visible;
     * otherwise it needs feet or inches, and neither may be a lone dot. Codes not listed always
     * pass.
     */
    private boolean validateFields(VitalResponse selectedVitalResponse) {
        switch (selectedVitalResponse.getVital_code()) {
            case "Pulse":
            case "Respiration":
            case "Oxygen":
            case "glucose":
            case "Blood sugar":
            case "CT-Head Plan":
            case "19":
            case "Chest":
            case "Exp":
            case "Platelet":
            case "INR":
            case "PT":
            case "PTT":
            case "CT- Angiogram":
            case "MRI Brain":
            case "2D Echo":
            case "Careto Ultrasound":
            case "Cerebral Angiogram":
            case "MRA-Head and Neck":
                if (nonDropdownTypeValueEditText.getText().toString().equals(".") || TextUtils.isEmpty(nonDropdownTypeValueEditText.getText().toString())) {
                    return false;
                }
                break;
            case "BP Systolic":
                if (nonDropdownTypeValueEditText.getText().toString().equals(".") || nonDropdownTypeValue2EditText.getText().toString().equals(".") || TextUtils.isEmpty(nonDropdownTypeValueEditText.getText().toString()) || TextUtils.isEmpty(nonDropdownTypeValue2EditText.getText().toString())) {
                    return false;
                }
                break;
            case "Weight in kg":
            case "Weight in lbs":
                if (editVitalValue.getText().toString().equals(".") || TextUtils.isEmpty(editVitalValue.getText().toString())) {
                    return false;
                }
                break;
            case "Temperature C":
            case "Temperature F":
                if (editVitalValue.getText().toString().equals(".") || TextUtils.isEmpty(editVitalValue.getText().toString())) {
                    return false;
                }
                break;
            case "Height cm":
            case "Height inch":
                if (editVitalValue.getVisibility() == View.VISIBLE) {
                    if (editVitalValue.getText().toString().equals(".") || TextUtils.isEmpty(editVitalValue.getText().toString())) {
                        return false;
                    }
                } else {
                    if ((TextUtils.isEmpty(inchValue.getText().toString()) && TextUtils.isEmpty(feetValue.getText().toString())) || inchValue.getText().toString().equals(".") || feetValue.getText().toString().equals(".")) {
                        return false;
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Passes straight through to addVitals with the dialog and the flag.
     */
    private void validateRange(VitalResponse vitalResponse, Activity context, AlertDialog addVitalDialog, boolean randVitalSave) {
        addVitals(vitalResponse, addVitalDialog, randVitalSave);
    }

    /**
     * OK-only message dialog that can be dismissed with back; used for empty-field errors.
     */
    private void alertEmptyValue(Activity context, String msg) {
        new AlertDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton(context.getResources().getString(R.string.ok), (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                })
                .setCancelable(true)
                .show();
    }

    /**
     * OK-only message dialog that back cannot dismiss.
     */
    private void alertValidRange(Activity context, String msg, VitalResponse vitalResponse, AlertDialog addVitalDialog, boolean isRandVitalSave) {
        new AlertDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton(context.getResources().getString(R.string.ok), (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Writes the dialog's input into every row that shares the edited row's code. The steps run in
     * order, and a later non-empty source overwrites an earlier one: converted height, main
     * free-entry field, second field, converted weight, converted temperature, and finally, for
     * BP, the combined "sys/dia". So 120 and 80 store "120/80". Weight or height edits then
     * recompute BMI before the dialog closes and the grid redraws.
     */
    private void addVitals(VitalResponse vitalResponse, AlertDialog addVitalDialog, boolean isRandVitalSave) {
        for (VitalResponse vital : vitalsResponse) {
            if (vital.getVital_code().contentEquals(vitalResponse.getVital_code())) {
                if (!TextUtils.isEmpty(edittedValue) && (vitalResponse.getVital_code().equals("Height inch") || vitalResponse.getVital_code().equals("Height cm"))) {
                    // Height uses edittedValue in fromUnit, meaning either what was typed or the
                    // row's own value, converted into the row's unit. Example: 70 typed under "in"
                    // for a cm row gives 70 / 0.3937 = 177.80.
                    vital.setVital_value(String.valueOf(convertUnit(fromUnit, vitalResponse.getConvertUnit(), edittedValue)));
                }
                if (!TextUtils.isEmpty(nonDropdownTypeValueEditText.getText().toString())) {
                    vital.setVital_value(nonDropdownTypeValueEditText.getText().toString());
                }
                if (!TextUtils.isEmpty(nonDropdownTypeValue2EditText.getText().toString())) {
                    vital.setVital_value(nonDropdownTypeValue2EditText.getText().toString());
                }
                if (!TextUtils.isEmpty(editVitalValue.getText().toString()) && (vitalResponse.getVital_code().equals("Weight in kg") || vitalResponse.getVital_code().equals("Weight in lbs"))) {
                    // Weight and temperature read the main field directly and convert it from
                    // fromUnit into the row's unit.
                    vital.setVital_value(String.valueOf(convertUnit(fromUnit, vitalResponse.getConvertUnit(), editVitalValue.getText().toString())));
                }
                if (!TextUtils.isEmpty(editVitalValue.getText().toString()) && (vitalResponse.getVital_code().equals("Temperature F") || vitalResponse.getVital_code().equals("Temperature C"))) {
                    vital.setVital_value(String.valueOf(convertUnit(fromUnit, vitalResponse.getConvertUnit(), editVitalValue.getText().toString())));
                }
                if (vitalResponse.getVital_code().equals("BP Systolic")) {
                    vital.setVital_value(nonDropdownTypeValueEditText.getText().toString() + "/" + nonDropdownTypeValue2EditText.getText().toString());
                }
            }
        }
        if (vitalResponse.getVital_code().contentEquals("Weight in kg") || vitalResponse.getVital_code().contentEquals("Weight in lbs")) {
            calculateBMI();
        } else if (vitalResponse.getVital_code().equals("Height cm") || vitalResponse.getVital_code().equals("Height inch")) {
            calculateBMI();
        }
        addVitalDialog.dismiss();
        vitalRecyclerAdapter.notifyDataSetChanged();
    }

    /**
     * Maps a vital code to its display string. The empty code maps to the ecg string, and an
     * unknown code gets an empty title.
     */
    private String getVitalName(String id) {
        switch (id) {
            case "Pulse":
                return getResources().getString(R.string.pulse);
            case "Temperature C":
            case "Temperature F":
                return getResources().getString(R.string.temperature);
            case "Height cm":
            case "Height inch":
                return getResources().getString(R.string.height);
            case "Weight in kg":
            case "Weight in lbs":
                return getResources().getString(R.string.weight);
            case "bmi":
                return getResources().getString(R.string.bmi);
            case "Blood sugar":
                return getResources().getString(R.string.glucose_sugar);
            case "glucose":
                return getResources().getString(R.string.glucose);
            case "BP Systolic":
                return getResources().getString(R.string.pressure);
            case "Respiration":
                return getResources().getString(R.string.respiration);
            case "Oxygen":
                return getResources().getString(R.string.oxygen);
            case "":
                return getResources().getString(R.string.ecg);
        }
        return "";
    }
}
