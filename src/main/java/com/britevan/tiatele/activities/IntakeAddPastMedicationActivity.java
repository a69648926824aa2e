/*
 * Edits one past medication of the patient in Session. onCreate fills the fields when a medication
 * was passed, wires the search box, and asks the server for form and route presets under a loading
 * dialog. Each change to the search text goes to InTakeFormPresenter; the matches come back to
 * onMedicationResultResponse, and picking one copies its name and empties the list. Save sends all
 * the fields in one map. On success the screen closes; an error only shows a toast, so the user
 * can retry.
 */
package com.britevan.tiatele.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.britevan.tiatele.R;
import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.adapters.MedicineSearchAdapter;
import com.britevan.tiatele.models.IntakeMedication;
import com.britevan.tiatele.models.MedicationSigResponse;
import com.britevan.tiatele.models.Medicine;
import com.britevan.tiatele.models.SpinnerPreset;
import com.britevan.tiatele.presenters.InTakeFormPresenter;
import com.britevan.tiatele.views.InTakeFormView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adds a past medication of the intake form, or edits the one passed as "medication": the medicine
 * is picked from a search, its form and route from the server's presets. A save returns RESULT_OK.
 */
public class IntakeAddPastMedicationActivity extends BaseActivity implements InTakeFormView {
    private EditText edtStrength, edtStartDate, edtEndDate;
    private TextView txtMedicineName;
    private Spinner spinnerForm, spinnerRoute;
    private MedicineSearchAdapter medicineSearchAdapter;
    private InTakeFormPresenter inTakeFormPresenter;
    /**
     * Null when adding; in that case medication_id is sent as "0" and no spinner value is
     * preselected.
     */
    private IntakeMedication medication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intake_add_past_medication);
        setNavigationDrawer();
        setToolBar(getResources().getString(R.string.past_medication));
        medication = getIntent().getParcelableExtra("medication");
        inTakeFormPresenter = new InTakeFormPresenter(this);
        txtMedicineName = findViewById(R.id.txtMedicineName);
        edtStrength = findViewById(R.id.edtStrength);
        edtStartDate = findViewById(R.id.edtStartDate);
        edtEndDate = findViewById(R.id.edtEndDate);
        spinnerForm = findViewById(R.id.spinnerForm);
        spinnerRoute = findViewById(R.id.spinnerRoute);
        // Form and route cannot be set yet, because the spinners stay empty until the presets
        // arrive.
        if (medication != null) {
            txtMedicineName.setText(medication.getMedicineName());
            edtStrength.setText(medication.getStrength());
            edtStartDate.setText(medication.getStart_date());
            edtEndDate.setText(medication.getEndDate());
        }

        medicineSearchAdapter = new MedicineSearchAdapter(this, new ArrayList<>(), medicine -> {
            txtMedicineName.setText(medicine.getMedicineName());
            // Passing an empty list clears the results, so the list empties once a medicine is
            // picked.
            onMedicationResultResponse(new ArrayList<>());
        });
        ((ListView) findViewById(R.id.listMedicine)).setAdapter(medicineSearchAdapter);
        ((EditText) findViewById(R.id.edtSearchMedicine)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                HashMap<String, String> hashMap = new HashMap<>();
                // Runs on every change, including cleared text, so each keystroke sends one
                // request; the matches arrive in onMedicationResultResponse.
                hashMap.put("search_key", s.toString());
                inTakeFormPresenter.getMedicineList(hashMap);
            }
        });
        findViewById(R.id.btnSave).setOnClickListener(view -> saveMedication());

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("user_id", Session.getUserId());
        // This dialog is closed by onMedicationSigResponse or showError.
        showLoading(this, getResources().getString(R.string.msg_please_wait));
        inTakeFormPresenter.fetchActiveMedicationPreList(hashMap);
    }

    @Override
    public void onMedicationResultResponse(ArrayList<Medicine> response) {
        medicineSearchAdapter.update(response);
        // update hands the new list to the adapter, and the notify call redraws it.
        medicineSearchAdapter.notifyDataSetChanged();
    }

    @Override
    public void onMedicationSigResponse(MedicationSigResponse response) {
        hideLoading();
        // The form spinner uses the dose-unit presets. Each spinner preselects the stored value
        // when the presets contain it.
        setPresets(spinnerForm, response.getSigDoseUnit(), medication == null ? null : medication.getForm());
        setPresets(spinnerRoute, response.getSigRoute(), medication == null ? null : medication.getRouteName());
    }

    /** Fills a spinner with the presets' names and selects the one given. */
    private void setPresets(Spinner spinner, ArrayList<SpinnerPreset> presets, String selected) {
        ArrayList<String> names = new ArrayList<>();
        if (presets != null) {
            for (SpinnerPreset preset : presets) names.add(preset.getName());
        }
        spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, names));
        // A null or unknown value leaves the spinner's default first item. Example: names [Tablet,
        // Capsule] with form Capsule select index 1.
        if (names.contains(selected)) spinner.setSelection(names.indexOf(selected));
    }

    private void saveMedication() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("patient_id", Session.getPatientId());
        hashMap.put("user_id", Session.getUserId());
        // "0" is sent when adding; the existing id is sent when editing.
        hashMap.put("medication_id", medication == null ? "0" : medication.getId());
        hashMap.put("medicine_name", txtMedicineName.getText().toString());
        // With an empty preset list there is no selected item, so an empty string is sent instead
        // of failing on null.
        hashMap.put("form", spinnerForm.getSelectedItem() == null ? "" : spinnerForm.getSelectedItem().toString());
        hashMap.put("strength", edtStrength.getText().toString().trim());
        hashMap.put("route_name", spinnerRoute.getSelectedItem() == null ? "" : spinnerRoute.getSelectedItem().toString());
        hashMap.put("start_date", edtStartDate.getText().toString().trim());
        hashMap.put("end_date", edtEndDate.getText().toString().trim());
        showLoading(this, getResources().getString(R.string.msg_please_wait));
        inTakeFormPresenter.saveIntakeMedications(hashMap);
    }

    @Override
    public void showSuccess(String msg, String action) {
        hideLoading();
        showToast(msg);
        // RESULT_OK tells the caller that a save succeeded.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void showError(String errorMsg) {
        // Serves both the preset fetch and the save, so the dialog closes either way and the
        // screen stays open for a retry.
        hideLoading();
        showToast(errorMsg);
    }
}
