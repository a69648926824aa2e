/*
 * Shows identity-card data passed in by the launching intent, with the card photo, and either
 * checks it against an appointment or registers the card holder as a new patient. onCreate reads
 * the extras, asks the doctor presenter for the doctor list and fills the text fields. In
 * "verification" mode it also compares the card number with the appointment's uid. Submit needs a
 * doctor chosen in the spinner, which onSuccess fills. Verification sends flat fields to
 * registerPatient, answered by onRegisterSuccess; any other action sends a JSON string to
 * createBooking, answered by onCreateBookingSuccess. Both success callbacks open
 * PatientHistoryActivity.
 */
package com.britevan.tiatele.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.britevan.tiatele.R;
import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.app.TiaPerpheralApp;
import com.britevan.tiatele.models.Appointment;
import com.britevan.tiatele.models.CardUser;
import com.britevan.tiatele.models.Doctor;
import com.britevan.tiatele.models.Patient;
import com.britevan.tiatele.models.RegisterPatient;
import com.britevan.tiatele.presenters.DoctorlistPresenter;
import com.britevan.tiatele.presenters.PatientListPresenter;
import com.britevan.tiatele.utilities.Utils;
import com.britevan.tiatele.views.DoctorListView;
import com.britevan.tiatele.views.PatientsView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Implements both presenter view interfaces so the patient and doctor presenters constructed in
 * onCreate report their results back to this screen.
 */
public class CardReaderRegisterActivity extends BaseActivity implements PatientsView, DoctorListView {

    private TextView txtNumber, txtName, txtThainame, txtdob, txtAddress, txtIssuedate, txtExpiryDate, btnSubmit;

    private ImageView imgUser;

    private CardUser cardUser;

    private PatientListPresenter patientListPresenter;

    private DoctorlistPresenter doctorlistPresenter;

    private Spinner doctorSpinner;
    private Appointment appointment;
    /**
     * Stays empty until the spinner reports a selection; the submit handler treats an empty value
     * as no doctor chosen, in both modes.
     */
    private String selectedDoctorId = "";


    /**
     * Set from the "action" extra; only the exact value "verification" switches the title, the
     * submit label, the request sent and where the success callback navigates, and any other value
     * follows the new-registration path.
     */
    private String action = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_card_reader_register);

        initConnectionStatusViews();

        txtNumber = findViewById(R.id.txtNumber);
        txtName = findViewById(R.id.txtName);
        txtThainame = findViewById(R.id.txtThainame);
        txtdob = findViewById(R.id.txtdob);
        txtAddress = findViewById(R.id.txtAddress);
        txtIssuedate = findViewById(R.id.txtIssuedate);
        txtExpiryDate = findViewById(R.id.txtExpiryDate);
        btnSubmit = findViewById(R.id.btnSubmit);

        imgUser = findViewById(R.id.iv_Photo);


        doctorSpinner = findViewById(R.id.spinnerDoctor);

        patientListPresenter = new PatientListPresenter(this);
        doctorlistPresenter = new DoctorlistPresenter(this);

        // The appointment is set only when the extra is present, but the verification path reads
        // it for the uid comparison and the patient id.
        if (getIntent().hasExtra("appointment"))
            appointment = getIntent().getParcelableExtra("appointment");

        cardUser = getIntent().getParcelableExtra("card_details");
        action = getIntent().getStringExtra("action");

        imgUser.setImageBitmap((Bitmap) getIntent().getParcelableExtra("bitmapImage"));

        // The title is picked from the action before the navigation drawer is set up.
        setToolBar(action.equals("verification") ? getResources().getString(R.string.id_verification) : getResources().getString(R.string.new_patient_id));
        setNavigationDrawer();


        // The doctor list arrives later in onSuccess, so the spinner is empty and submit keeps
        // refusing until that reply comes back; the second argument is passed as false.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("user_id", Session.getUserId());
        doctorlistPresenter.fetchDoctorList(hashMap, false);

        if (cardUser != null) {
            txtNumber.setText(cardUser.getIdentificationNumber());


            // Parts are joined with fixed separators, so title "Mr", first "A", middle "" and last
            // "B" display as "Mr. A  B", with two spaces where the middle name would be.
            txtName.setText(cardUser.getTitle() + ". " + cardUser.getFirstName() + " " + cardUser.getMiddleName() + " " + cardUser.getLastName());

            txtThainame.setText(cardUser.getThaiName());
            // Dates shown here use the Thai display format, while the submit handler converts the
            // same card dates with Utils.getSeparateDate for the request.
            txtdob.setText(Utils.getThaiSeparateDate(cardUser.getDob()));

            txtAddress.setText(cardUser.getAddress());
            txtIssuedate.setText(Utils.getThaiSeparateDate(cardUser.getIssueDate()));
            txtExpiryDate.setText(Utils.getThaiSeparateDate(cardUser.getExpiyDate()));
        }

        if (action.equals("verification")) {

            // A match only toasts and relabels submit as an update; a mismatch opens a blocking
            // dialog whose one button leaves the screen.
            if (cardUser.getIdentificationNumber().equals(appointment.getUid())) {
                showToast("Online ID verification Success!!");
                btnSubmit.setText(getResources().getString(R.string.update_details));
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                View v = LayoutInflater.from(this).inflate(R.layout.dialog_patient_verification, null);
                builder.setView(v);
                Dialog dialog = builder.create();
                // A transparent window background leaves only the inflated dialog layout's own
                // background visible.
                dialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
                // With cancelling turned off, back or an outside tap cannot close the dialog, so
                // the Return button is the only way out.
                dialog.setCancelable(false);
                dialog.show();

                MaterialButton btnReturn = v.findViewById(R.id.btnReturn);

                btnReturn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(CardReaderRegisterActivity.this, AppointmentListActivity.class);
                        // Starting from the application context needs FLAG_ACTIVITY_NEW_TASK, and
                        // CLEAR_TASK makes the appointment list the only activity in that task
                        // before this screen finishes.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        TiaPerpheralApp.appContext.startActivity(intent);
                        dialog.dismiss();
                        finish();
                    }
                });

            }
        }

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checked before any loading indicator is shown, so a refused submit leaves
                // nothing to hide.
                if (TextUtils.isEmpty(selectedDoctorId))
                    showToast(getResources().getString(R.string.please_select_doctor));
                else {
                    if (action.equals("verification"))
                        showLoading(CardReaderRegisterActivity.this, getResources().getString(R.string.update_details));
                    else
                        showLoading(CardReaderRegisterActivity.this, getResources().getString(R.string.registering_patient));

                    // Verification sends flat fields without doctor_id; first_name carries the
                    // first and middle names joined by a space, matching the displayed name.
                    if (action.equals("verification")) {
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("user_id", Session.getUserId());
                        hashMap.put("identification_number", cardUser.getIdentificationNumber());
                        hashMap.put("salutation", cardUser.getTitle());
                        hashMap.put("first_name", cardUser.getFirstName() + " " + cardUser.getMiddleName());
                        hashMap.put("last_name", cardUser.getLastName());
                        hashMap.put("dob", Utils.getSeparateDate(cardUser.getDob()));
                        hashMap.put("issue_date", Utils.getSeparateDate(cardUser.getIssueDate()));
                        hashMap.put("expiry_date", Utils.getSeparateDate(cardUser.getExpiyDate()));
                        hashMap.put("latitude", Session.getLat());
                        hashMap.put("longitude", Session.getLng());

                        patientListPresenter.registerPatient(hashMap);
                    } else {
                        try {
                            HashMap<String, String> hashMap = new HashMap<>();
                            hashMap.put("user_id", Session.getUserId());
                            // The "card" type marks how the patient details were captured; the
                            // details themselves travel as one JSON string under patient_details.
                            hashMap.put("type", "card");


                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("identification_number", cardUser.getIdentificationNumber());
                            jsonObject.put("salutation", cardUser.getTitle());
                            jsonObject.put("first_name", cardUser.getFirstName() + " " + cardUser.getMiddleName());
                            jsonObject.put("last_name", cardUser.getLastName());
                            jsonObject.put("dob", Utils.getSeparateDate(cardUser.getDob()));
                            jsonObject.put("issue_date", Utils.getSeparateDate(cardUser.getIssueDate()));
                            jsonObject.put("doctor_id", selectedDoctorId);
                            jsonObject.put("expiry_date", Utils.getSeparateDate(cardUser.getExpiyDate()));
                            jsonObject.put("latitude", Session.getLat());
                            jsonObject.put("longitude", Session.getLng());

                            hashMap.put("patient_details", jsonObject.toString());
                            patientListPresenter.createBooking(hashMap);
                        } catch (Exception e) {

                        }
                    }
                }


            }
        });


    }

    /**
     * Hides the loading shown by submit, stores the booked appointment's patient id in Session,
     * then opens the patient history with that appointment; this screen is not finished.
     */
    @Override
    public void onCreateBookingSuccess(Appointment appointment) {
        hideLoading();
        showToast(getResources().getString(R.string.registration_success_message));
        Intent intent = new Intent(this, PatientHistoryActivity.class);
        intent.putExtra("appointment", appointment);
        Session.setPatientId(appointment.getPatientId());
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so connection-status updates reach this screen
        // only while it is in the foreground.
        registerReceiver(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unRegisterConnectionReceiver(this);
    }


    @Override
    public void onRegisterSuccess(RegisterPatient response) {
        hideLoading();

        // Only the value "0" selects the registration message; any other value, including a
        // different number, shows the update message.
        if (response.getAlreadyRegistered().equals("0")) {
            showToast(getResources().getString(R.string.registration_success_message));
        } else {
            showToast(getResources().getString(R.string.updated_successfully));
        }

        // Verification takes the patient id from the launching appointment; a new registration
        // takes it from the server response and passes the card data on to the history screen.
        if (action.equals("verification")) {
            Intent intent = new Intent(this, PatientHistoryActivity.class);
            intent.putExtra("patient_id", appointment.getPatientId());
            intent.putExtra("appointment", appointment);
            Session.setPatientId(appointment.getPatientId());
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, PatientHistoryActivity.class);
            intent.putExtra("patient_details", cardUser);
            Session.setPatientId(response.getPatientId());
            startActivity(intent);
        }

    }

    /**
     * These view callbacks, but for showErrorMessage, do nothing on this screen.
     */
    @Override
    public void onPatientSearchSuccess(ArrayList<Patient> patientArrayList) {

    }

    @Override
    public void onVitalUploadSuccess(String status, boolean isSaveAndContinue) {

    }

    /**
     * Ends the loading started by submit, then shows the server's message; the user stays on this
     * screen and can submit again.
     */
    @Override
    public void showErrorMessage(String errorMessage) {
        hideLoading();
        showToast(errorMessage);
    }

    @Override
    public void onUploadRecordSuccess(String status) {

    }

    @Override
    public void onSuccess(ArrayList<Doctor> doctorArrayList, boolean flag) {
        // The raw ArrayAdapter shows each Doctor through its toString, in the order received.
        doctorSpinner.setAdapter(new ArrayAdapter(CardReaderRegisterActivity.this, R.layout.spinner_item, doctorArrayList));
        doctorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The spinner position indexes the same list given to the adapter, so position i
                // always maps to the doctor drawn at i.
                Doctor doctor = doctorArrayList.get(i);
                CardReaderRegisterActivity.this.selectedDoctorId = doctor.getDoctorId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }
}
