/*
 * Collects stroke-scale answers for the current encounter and saves them. onCreate asks
 * StrokePresenter for the question set. onDetailsSuccess adds a QuestionView for each detail
 * except id "10", whose answer comes from the edtSymptoms text instead, and keeps a running answer
 * total. Both buttons call saveStrokeInfo, which serialises the answers through getValues and
 * sends them with the Session ids. onSaveSuccess then opens the emergency call confirmation or
 * returns to patient history, depending on which button was pressed.
 */
package com.britevan.tiatele.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.britevan.tiatele.R;
import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.Widgets.QuestionView;
import com.britevan.tiatele.models.PatientDashBoard;
import com.britevan.tiatele.models.StrokeDetails;
import com.britevan.tiatele.models.StrokeScale;
import com.britevan.tiatele.presenters.StrokePresenter;
import com.britevan.tiatele.utilities.Utils;
import com.britevan.tiatele.views.StrokeView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class StrokeScaleDetailsActivity extends BaseActivity implements StrokeView {

    private LinearLayout layoutStroke;
    private EditText edtSymptoms;
    private ArrayList<StrokeDetails> details = new ArrayList<>();
    private Button btn_return, btnSave;
    private ProgressBar progressBar;
    private StrokePresenter presenter;
    private LinearLayout layoutBottom;
    /**
     * Sum of getAns over every question view, recomputed whenever a question reports a change.
     */
    private float strokeValue;
    /**
     * Passed on to whichever screen onSaveSuccess opens; null when the launch had no
     * emergency_patient extra.
     */
    private PatientDashBoard emergencyPatient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stroke_scale_details);
        setToolBar(getResources().getString(R.string.stroke_sacale_info));
        setNavigationDrawer();
        initViews();

        if (getIntent().hasExtra("emergency_patient"))
        {
            emergencyPatient = getIntent().getParcelableExtra("emergency_patient");
        }

        // The progress dialog shown here is dismissed by onDetailsSuccess or onDetailsErr.
        showLoading(this, getResources().getString(R.string.msg_please_wait));
        presenter.fetchStrokeDetails();
    }

    private void initViews() {
        presenter = new StrokePresenter(this);
        layoutStroke = findViewById(R.id.layoutStroke);
        progressBar = findViewById(R.id.progressBar);
        btnSave = findViewById(R.id.btn_save);
        btn_return = findViewById(R.id.btn_return);
        edtSymptoms = findViewById(R.id.edtSymptoms);
        layoutBottom = findViewById(R.id.layoutBottom);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveStrokeInfo(true);
            }
        });

        btn_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveStrokeInfo(false);
            }
        });
    }

    /**
     * Save passes true and continues to the call confirmation; Return passes false and goes back
     * to patient history. Nothing is sent when getValues yields an empty array.
     */
    public void saveStrokeInfo(boolean isSaveAndContinue) {

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("encounter_id", Session.getEncounterId());
        hashMap.put("user_id", Session.getUserId());
        hashMap.put("doctor_id", Session.getDoctorId());
        hashMap.put("stroke_detail", String.valueOf(getValues()));

        // getValues returns the list's string form, so an empty list prints as [] and is caught
        // here; for example, no answers and blank symptoms give "[]".
        if (String.valueOf(getValues()).contains("[]"))
            showToast(getResources().getString(R.string.no_datas_selected));
        else {
            showLoading(this, getString(R.string.msg_please_wait));
            presenter.saveStrokeDetail(hashMap,isSaveAndContinue);
        }
    }

    /**
     * Every child of layoutStroke is cast to QuestionView, so only question views may be added
     * there. Trimmed symptoms text is appended as detail_id 10, matching the id skipped when the
     * questions were built. For example, symptoms "2 hours" alone give
     * [{"detail_id":"10","value":"2 hours"}].
     */
    public String getValues() {
        ArrayList<JSONObject> arrayList = new ArrayList<>();

        for (int i = 0; i < layoutStroke.getChildCount(); i++) {
            QuestionView qv = (QuestionView) layoutStroke.getChildAt(i);
            // A question whose details print as {} adds nothing.
            if (!qv.getStrokeDetails().toString().contentEquals("{}")) {
                arrayList.addAll(qv.getStrokeDetails());
            }
        }

        try {
            if (!TextUtils.isEmpty(edtSymptoms.getText().toString())) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("detail_id", "10");
                jsonObject.put("value", edtSymptoms.getText().toString().trim());
                arrayList.add(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arrayList.toString();
    }

    @Override
    public void onSaveSuccess(StrokeDetails response,boolean isSaveAndContinue) {

        hideLoading();
        showToast("Success");

        if (isSaveAndContinue)
        {
            Intent intent=new Intent(this, CallConfirmationActivity.class);
            intent.putExtra("isInitiater",true);
            intent.putExtra("callFromEmergency",true);
            intent.putExtra("patientId", Session.getPatientId());
            if (emergencyPatient!=null)
            {
                intent.putExtra("emergencyPatient",emergencyPatient);
            }
            startActivity(intent);
        }
        else
        {
            Intent intent=new Intent(this, PatientHistoryActivity.class);
            // CLEAR_TOP closes the activities above an existing PatientHistoryActivity in the
            // task, this one included.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            if (emergencyPatient!=null)
            {
                intent.putExtra("emergency_patient",emergencyPatient);
            }
            startActivity(intent);
        }
    }

    @Override
    public void onSaveErrorr(String errorMessage) {
        hideLoading();
        showToast(errorMessage);
    }

    @Override
    public void onDetailsSuccess(StrokeDetails response) {
        hideLoading();
        progressBar.setVisibility(View.GONE);
        details = response.getStrokeArrayList();
        layoutBottom.setVisibility(View.VISIBLE);

        QuestionView<StrokeScale> raceQuestionView = new QuestionView(this, new QuestionView.OnDateSelectListener() {
            @Override
            public void onTapped(String startDateTime, String endDateTime) {
                edtSymptoms.setText(Utils.timeDifference(startDateTime, endDateTime));
            }
        });


        for (StrokeDetails strokeScale : details) {
            // Id 10 is the free-text symptoms entry, filled from edtSymptoms in getValues, so it
            // gets no QuestionView.
            if (!strokeScale.getId().contentEquals("10")) {

                QuestionView<StrokeScale> questionView = new QuestionView(this, this, this);
                questionView.strokeSetquestion(strokeScale);
                layoutStroke.addView(questionView);

                questionView.setMethodClicked(new QuestionView.StrokeScaleCallBack() {
                    @Override
                    public void onCallBack() {
                        // Resets and re-sums every question instead of adjusting by the change;
                        // for example, answers 1, 2 and 0 give 3.
                        strokeValue = 0;
                        for (int i = 0; i < layoutStroke.getChildCount(); i++) {
                            QuestionView qv = (QuestionView) layoutStroke.getChildAt(i);
                            strokeValue = strokeValue + qv.getAns();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onDetailsErr(String errorMessage) {
        hideLoading();
        progressBar.setVisibility(View.GONE);
        showToast(errorMessage);
    }
}
