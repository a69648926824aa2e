/*
 * Runs a viral-screening questionnaire. It asks InTakeFormPresenter for the symptom list, adds one
 * QuestionView per symptom to layoutCovid, and sends the answered questions as a JSON array string
 * through the presenter. The presenter reports back through the InTakeFormView callbacks. Both
 * buttons save. The upload button goes on to PatientUploadsActivity, and the return button goes to
 * PatientHistoryActivity with CLEAR_TOP. Any appointment, patient_details or emergency_patient
 * extra received is forwarded unchanged to whichever screen follows.
 */
package com.britevan.tiatele.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.android.material.button.MaterialButton;
import com.britevan.tiatele.R;
import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.Widgets.QuestionView;
import com.britevan.tiatele.models.Appointment;
import com.britevan.tiatele.models.CardUser;
import com.britevan.tiatele.models.CovidSymptoms;
import com.britevan.tiatele.models.IntakeQuestion;
import com.britevan.tiatele.models.PatientDashBoard;
import com.britevan.tiatele.presenters.InTakeFormPresenter;
import com.britevan.tiatele.views.InTakeFormView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class CovidSymptomsActivity extends BaseActivity implements InTakeFormView {
    private LinearLayout layoutCovid;
    private ProgressBar progressBar;
    private MaterialButton btnReturn;
    private MaterialButton btnSave;
    private InTakeFormPresenter takeFormPresenter;
    /**
     * This and the next two fields stay null when their intent extra is absent, and only non-null
     * ones are forwarded in onSaveSuccess.
     */
    private Appointment appointment;
    private CardUser cardUser;
    private PatientDashBoard emergencyPatient;
    private ArrayList<CovidSymptoms> symptomsArrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_covid_symptoms);
        setToolBar(getResources().getString(R.string.viral_screening));
        setNavigationDrawer();
        initViews();
        if (getIntent().hasExtra("appointment")) {
            appointment = getIntent().getParcelableExtra("appointment");
        }
        if (getIntent().hasExtra("patient_details")) {
            cardUser = getIntent().getParcelableExtra("patient_details");
        }
        if (getIntent().hasExtra("emergency_patient")) {
            emergencyPatient = getIntent().getParcelableExtra("emergency_patient");
        }
        takeFormPresenter = new InTakeFormPresenter(this);
        // The progress bar stays visible until onFetchCovidSymptoms hides it after the questions
        // are built.
        progressBar.setVisibility(View.VISIBLE);
        takeFormPresenter.fetchCovidSymptoms();
    }

    private void initViews() {
        layoutCovid = findViewById(R.id.layoutCovid);
        progressBar = findViewById(R.id.progressBar);
        btnReturn = findViewById(R.id.btn_return);
        btnSave = findViewById(R.id.btn_upload);
        btnReturn.setOnClickListener(view -> saveData(false));
        btnSave.setOnClickListener(view -> saveData(true));
    }

    /**
     * isSave passes through the presenter and comes back in onSaveSuccess, where it picks the next
     * screen.
     */
    public void saveData(boolean isSave) {
        // getValues yields "[]" when no QuestionView has an answer, because an empty ArrayList
        // prints that way; the user gets a toast and no request is sent.
        if (String.valueOf(getValues()).contentEquals("[]")) {
            showToast(getResources().getString(R.string.please_enter_data));
        } else {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("user_id", Session.getUserId());
            hashMap.put("patient_id", Session.getPatientId());
            // getValues runs again here, rebuilding the same text. With two answered questions it
            // reads "[{...}, {...}]", and each object is compact JSON, so the whole string is a
            // valid JSON array.
            hashMap.put("covid_questions", String.valueOf(getValues()));
            showLoading(this, getResources().getString(R.string.msg_please_wait));
            takeFormPresenter.saveCovidDetails(hashMap, isSave);
        }

    }

    @Override
    public void onSaveSuccess(String message, boolean isSave) {
        showToast(message);
        hideLoading();
        // true comes from the upload button, false from the return button.
        if (isSave) {
            Intent intent = new Intent(this, PatientUploadsActivity.class);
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
            // If PatientHistoryActivity is already in the back stack, CLEAR_TOP removes the
            // activities above it, including this one, instead of stacking a new copy.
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
    }

    @Override
    public void showError(String message) {
        showToast(message);
        hideLoading();
    }

    @Override
    public void onError(String message) {
        super.onError(message);
        showToast(message);
        hideLoading();
    }

    /**
     * Casts every child of layoutCovid, so the layout must hold only QuestionViews or a
     * ClassCastException follows. Questions whose details print as "{}" are treated as unanswered
     * and skipped.
     */
    public String getValues() {
        ArrayList<JSONObject> arrayList = new ArrayList<JSONObject>();
        for (int i = 0; i < layoutCovid.getChildCount(); i++) {
            QuestionView qv = (QuestionView) layoutCovid.getChildAt(i);
            if (!qv.getCovidDetails().toString().contentEquals("{}")) {
                arrayList.add(qv.getCovidDetails());
            }
        }
        return arrayList.toString();
    }

    @Override
    public void onFetchCovidSymptoms(CovidSymptoms covidSymptoms) {
        progressBar.setVisibility(View.GONE);
        // New QuestionViews are appended without clearing layoutCovid; the fetch is requested
        // once, from onCreate.
        this.symptomsArrayList = covidSymptoms.getSymptomsArrayList();
        for (CovidSymptoms symptoms : symptomsArrayList) {
            QuestionView<IntakeQuestion> questionView = new QuestionView<IntakeQuestion>(this, this);
            questionView.strokeDetailsSetquestion(symptoms);
            layoutCovid.addView(questionView);
        }
    }
}
