/*
 * Picks a patient for the calling screen. It opens with the search box filled from the intent and
 * runs the search at once, and the search button repeats it with whatever is typed. Each search
 * shows the progress bar and asks PatientListPresenter, which answers through PatientsView.
 * onPatientSearchSuccess refills the shared list and toggles the empty view, while
 * showErrorMessage hides the bar and shows the error. Tapping a row or its edit control finishes
 * with RESULT_OK and the chosen patient in the result intent.
 */
package com.britevan.tiatele.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.britevan.tiatele.R;
import com.britevan.tiatele.adapters.PatientAdapter;
import com.britevan.tiatele.models.CardUser;
import com.britevan.tiatele.models.Patient;
import com.britevan.tiatele.presenters.PatientListPresenter;
import com.britevan.tiatele.views.PatientsView;

import java.util.ArrayList;

/**
 * Patient search for the vitals screen (HomeActivity, requests 4 and 7): searches by the
 * "search_key" extra and returns the tapped patient as "patient", "patient_id" and
 * "patient_details".
 */
public class PatientListActivity extends BaseActivity implements PatientsView {
    /**
     * This list is final and given to the adapter once, so results are cleared and refilled in
     * place and the adapter keeps reading this same list.
     */
    private final ArrayList<Patient> patients = new ArrayList<>();
    private PatientListPresenter patientListPresenter;
    private PatientAdapter patientAdapter;
    private EditText searchBar;
    private View noPatientAvailable, progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_selection);
        setToolBar(getString(R.string.search));
        searchBar = findViewById(R.id.searchBar);
        noPatientAvailable = findViewById(R.id.noPatientAvailable);
        progressBar = findViewById(R.id.progressBar);
        // The shared selection layout's skip and add-patient buttons are hidden here, so the only
        // way to return a result is to tap a listed patient.
        findViewById(R.id.skipButton).setVisibility(View.GONE);
        findViewById(R.id.fabAddPatient).setVisibility(View.GONE);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // pos is an index into patients. Both callbacks return the same patient, so the edit
        // control acts as a plain selection.
        patientAdapter = new PatientAdapter(this, patients, new PatientAdapter.ClickListener() {
            @Override
            public void onItemTapped(int pos) {
                returnPatient(patients.get(pos));
            }

            @Override
            public void onEditTapped(int pos) {
                returnPatient(patients.get(pos));
            }
        });
        recyclerView.setAdapter(patientAdapter);
        patientListPresenter = new PatientListPresenter(this);
        // getStringExtra returns null when the extra is absent, and setText(null) shows an empty
        // box, so the first search then runs with an empty string.
        searchBar.setText(getIntent().getStringExtra("search_key"));
        search();
    }

    /**
     * It takes a View argument so it can serve as a click handler, and it reruns the search with
     * the current text.
     */
    public void onSearchButtonTapped(View view) {
        search();
    }

    public void onBackButtonTapped(View view) {
        onBackPressed();
    }

    private void search() {
        // The bar stays visible until onPatientSearchSuccess or showErrorMessage hides it.
        progressBar.setVisibility(View.VISIBLE);
        patientListPresenter.searchPatient(searchBar.getText().toString());
    }

    private void returnPatient(Patient patient) {
        // CardUser carries only the name, gender and date of birth. Its first name comes from
        // getPatientName.
        CardUser cardUser = new CardUser();
        cardUser.setFirstName(patient.getPatientName());
        cardUser.setLastName(patient.getLastName());
        cardUser.setGender(patient.getGender());
        cardUser.setDob(patient.getDob());
        Intent intent = new Intent();
        intent.putExtra("patient", patient);
        intent.putExtra("patient_id", patient.getId());
        intent.putExtra("patient_details", cardUser);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onPatientSearchSuccess(ArrayList<Patient> patientArrayList) {
        progressBar.setVisibility(View.GONE);
        patients.clear();
        // A null result is treated like an empty one, so the list is emptied and the no-patient
        // view shows.
        if (patientArrayList != null) patients.addAll(patientArrayList);
        noPatientAvailable.setVisibility(patients.isEmpty() ? View.VISIBLE : View.GONE);
        patientAdapter.notifyDataSetChanged();
    }

    @Override
    public void showErrorMessage(String errorMsg) {
        progressBar.setVisibility(View.GONE);
        showToast(errorMsg);
    }
}
