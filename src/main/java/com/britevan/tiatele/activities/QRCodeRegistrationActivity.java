/*
 * Shows the patient details carried in an Appointment extra, lets the user pick a doctor, and
 * submits a card-type registration. onCreate reads the appointment and fills the detail views. It
 * also starts a doctor list fetch whose result arrives in onSuccess, which fills the spinner and
 * records the chosen doctor's id in selectedDoctorId. The register button reads that id and the
 * appointment to build the request for PatientListPresenter.createBooking. Success callbacks save
 * the patient id in Session and open PatientHistoryActivity, while errors hide the loader and show
 * the message as a toast.
 */
package com.britevan.tiatele.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.britevan.tiatele.R;
import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.models.Appointment;
import com.britevan.tiatele.models.Doctor;
import com.britevan.tiatele.models.RegisterPatient;
import com.britevan.tiatele.presenters.DoctorlistPresenter;
import com.britevan.tiatele.presenters.PatientListPresenter;
import com.britevan.tiatele.utilities.Utils;
import com.britevan.tiatele.views.DoctorListView;
import com.britevan.tiatele.views.PatientsView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class QRCodeRegistrationActivity extends BaseActivity implements PatientsView, DoctorListView {

    private PatientListPresenter patientListPresenter;
    private DoctorlistPresenter doctorlistPresenter;
    private TextView name, uid, address, gender, dob;
    private Button register;
    private Spinner doctorSpinner;
    /**
     * Stays null until the spinner reports a selection; the register handler refuses to submit
     * while it is empty.
     */
    private String selectedDoctorId;
    /**
     * Comes from the "appointment" intent extra and supplies every patient field shown on screen
     * and sent in the request.
     */
    private Appointment appointment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_registration);
        setToolBar(getResources().getString(R.string.new_patient_id));
        setNavigationDrawer();
        patientListPresenter = new PatientListPresenter(this);
        doctorlistPresenter = new DoctorlistPresenter(this);
        // The views are looked up, and the appointment is read from the intent, before bindViews
        // reads both, so these steps must keep this order.
        initControls();
        if (getIntent().hasExtra("appointment")) {
            appointment = getIntent().getParcelableExtra("appointment");
        }
        HashMap<String, String> options = new HashMap<>();
        options.put("user_id", Session.getUserId());
        // The doctor list arrives asynchronously in onSuccess; until then the spinner has no items
        // and no doctor id is set.
        doctorlistPresenter.fetchDoctorList(options, false);
        bindViews();
    }

    private void initControls() {
        name = (TextView) findViewById(R.id.txtName);
        dob = (TextView) findViewById(R.id.txtdob);
        address = (TextView) findViewById(R.id.txtAddress);
        uid = (TextView) findViewById(R.id.txtNumber);
        gender = (TextView) findViewById(R.id.txtGender);
        register = (Button) findViewById(R.id.btnRegister);
        doctorSpinner = (Spinner) findViewById(R.id.spinnerDoctor);
    }

    /**
     * Copies each non-empty appointment field to its view, so empty or null values leave the
     * layout's own text in place, then wires the register button.
     */
    private void bindViews() {
        if (!TextUtils.isEmpty(appointment.getPatientName())) {
            name.setText(appointment.getPatientName());
        }
        if (!TextUtils.isEmpty(appointment.getUid())) {
            uid.setText(appointment.getUid());
        }
        if (!TextUtils.isEmpty(appointment.getAddress())) {
            address.setText(appointment.getAddress());
        }
        if (!TextUtils.isEmpty(appointment.getSex())) {
            gender.setText(appointment.getSex());
        }
        if (!TextUtils.isEmpty(appointment.getDob())) {
            dob.setText(appointment.getDob());
        }
        register.setOnClickListener(v -> {
            if (TextUtils.isEmpty(selectedDoctorId)) {
                showToast(getResources().getString(R.string.please_select_doctor));
            } else {
                try {
                    // The request carries user_id, type "card" and patient_details, the last being
                    // the patient fields serialised as one JSON string.
                    HashMap<String, String> params = new HashMap<>();
                    params.put("user_id", Session.getUserId());
                    params.put("type", "card");
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("identification_number", appointment.getUid());
                    jsonObject.put("first_name", appointment.getPatientName());
                    jsonObject.put("doctor_id", selectedDoctorId);
                    // The scanned dob goes to Utils.convertDate with dd/MM/yyyy and yyyy-MM-dd as
                    // the surrounding patterns, e.g. 05/03/1990 and 1990-03-05.
                    jsonObject.put("dob", Utils.convertDate("dd/MM/yyyy", appointment.getDob(), "yyyy-MM-dd"));
                    jsonObject.put("latitude", Session.getLat());
                    jsonObject.put("logitude", Session.getLng());
                    jsonObject.put("gender", appointment.getSex());
                    jsonObject.put("address", appointment.getAddress());
                    params.put("patient_details", jsonObject.toString());
                    patientListPresenter.createBooking(params);
                } catch (Exception e) {

                }
            }


        });
    }

    /**
     * Uses the appointment returned by the server, which shadows the field, and stores its patient
     * id in Session before opening the history screen with it.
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

    /**
     * A flag of "0" picks the new-registration toast and any other value the already-registered
     * one; the history screen then gets the scanned appointment field, with the patient id taken
     * from the response.
     */
    @Override
    public void onRegisterSuccess(RegisterPatient response) {
        if (response.getAlreadyRegistered().equals("0")) {
            showToast(getResources().getString(R.string.registration_success_message));
        } else {
            showToast(getResources().getString(R.string.already_registered_patient));
        }
        Intent intent = new Intent(this, PatientHistoryActivity.class);
        intent.putExtra("appointment", appointment);
        Session.setPatientId(response.getPatientId());
        startActivity(intent);
    }

    @Override
    public void showErrorMessage(String errorMessage) {
        hideLoading();
        showToast(errorMessage);
    }

    /**
     * The spinner is built from the same list that onItemSelected indexes, so a position maps
     * straight to its Doctor; ArrayAdapter labels each row with the Doctor's toString, and
     * isphbDoctorList is not consulted.
     */
    @Override
    public void onSuccess(ArrayList<Doctor> doctorArrayList, boolean isphbDoctorList) {
        doctorSpinner.setAdapter(new ArrayAdapter(this, R.layout.spinner_item, doctorArrayList));
        doctorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                    @Override
                                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                                        selectedDoctorId = doctorArrayList.get(position).getDoctorId();
                                                    }

                                                    @Override
                                                    public void onNothingSelected(AdapterView<?> parent) {

                                                    }
                                                }
        );
    }
}
