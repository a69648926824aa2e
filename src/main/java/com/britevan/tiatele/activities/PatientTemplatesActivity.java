/*
 * Drives a patient template screen: a spinner filled from the server chooses between a viral
 * screening questionnaire and two stroke scales, and the chosen form is shown, filled in and
 * saved. The spinner listener stores the position in selectedPos, toggles the layouts and button
 * labels, and starts the fetch that fills the form. Question views are built into layoutCovid or
 * layoutStroke from presenter callbacks, and those same containers are read back to build the save
 * requests. The Save and Skip buttons route on selectedPos to the matching save method. After a
 * successful save, navigation picks the next screen from whether an emergency patient extra came
 * in and which button started the save.
 */
package com.britevan.tiatele.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.button.MaterialButton;
import com.britevan.tiatele.R;
import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.Widgets.QuestionView;
import com.britevan.tiatele.models.CovidSymptoms;
import com.britevan.tiatele.models.IntakeQuestion;
import com.britevan.tiatele.models.PatientDashBoard;
import com.britevan.tiatele.models.SpinnerPreset;
import com.britevan.tiatele.models.StrokeScale;
import com.britevan.tiatele.presenters.InTakeFormPresenter;
import com.britevan.tiatele.presenters.StrokePresenter;
import com.britevan.tiatele.retrofit.DataManager;
import com.britevan.tiatele.retrofit.RetrofitCallback;
import com.britevan.tiatele.utilities.Utils;
import com.britevan.tiatele.views.InTakeFormView;
import com.britevan.tiatele.views.StrokeView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both InTakeFormView and StrokeView so that InTakeFormPresenter and StrokePresenter,
 * each constructed with this, report fetch and save results back to the same screen.
 */
public class PatientTemplatesActivity extends BaseActivity implements InTakeFormView, StrokeView {

    /**
     * Created in initViews; it loads stroke scale questions and saves stroke scores.
     */
    private StrokePresenter presenter;
    private EditText edtPatientName, edtDate, edtTime, edtAgeNewborn, edtGestationalAge,
            edttxtWeightBirth, edtSaturation, edtFootSat, edtDiffSaturation,
            edttxtResultEchoCardioGram, edtRightHandPI, edtSatPI, edtDiagnosis,
            edtProvision, edtTracingFields;
    private RadioGroup radioGroupGender, radioBirth, radioDuringBirth, radioGrpScreeningResult,
            radioGrpEchoCardiography;
    private MaterialButton btnSave, btnSkip;
    private RelativeLayout layoutColumbia, layoutScreening;
    private LinearLayout layoutCovid;
    private Spinner spinnerTypes;
    private TextView txtSelectTemplate, txtData, txtCount;
    private String[] templatesTypes;
    private RelativeLayout layoutStrokeScale;
    private LinearLayout layoutStroke;
    /**
     * Running sum of the stroke answers, recomputed from every question view whenever one of them
     * reports a change, and sent as total_score.
     */
    private float strokeValue;
    private ProgressBar progressBar;
    private ArrayList<CovidSymptoms> symptomsArrayList;
    private InTakeFormPresenter takeFormPresenter;
    private PatientDashBoard emergencyPatient;
    /**
     * Server templates with a placeholder entry at index 0; it is null until the template fetch
     * succeeds, and the same callback then sets the spinner adapter.
     */
    private ArrayList<SpinnerPreset> spinnerItemArray;
    /**
     * Spinner position copied by the selection listener: 0 is the placeholder, 1 the screening
     * form, and 2 or 3 a stroke scale. Both button handlers branch on it.
     */
    private int selectedPos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_intake_form);
        setToolBar(getResources().getString(R.string.templates));
        setNavigationDrawer();
        // initViews must run before fetchViralScreeningTemplates because the fetch shows
        // progressBar, and setAdapter must run before it so the success callback has spinnerTypes
        // to fill.
        initViews();
        setAdapter();
        fetchViralScreeningTemplates();
        // initViewsColumbia assigns btnSave and btnSkip, which initControls then wires and the
        // spinner listener relabels.
        initViewsColumbia();
        initViewsScreening();
        initControls();
        // emergencyPatient is read after the listeners are wired; they use it only at click or
        // save time and check it for null before passing it on.
        if (getIntent().hasExtra("emergency_patient")) {
            emergencyPatient = getIntent().getParcelableExtra("emergency_patient");
        }
    }

    private void initViewsScreening() {
        // The intake presenter fetches the covid symptoms and saves the screening answers.
        takeFormPresenter = new InTakeFormPresenter(this);
        layoutCovid = findViewById(R.id.layoutCovid);
    }

    private void setAdapter() {
        spinnerTypes = findViewById(R.id.spinnerTypes);
        txtSelectTemplate = findViewById(R.id.txtSelectTemplate);
        templatesTypes = getResources().getStringArray(R.array.templates);
        // Maps each position to a form: 1 shows the screening layout and loads symptoms, 2 and 3
        // show the stroke layout and load a scale, and 0 returns to the placeholder state. It runs
        // on every selection change, so each pick reloads its form from the server.
        spinnerTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
               selectedPos=position;
                Integer.parseInt(spinnerItemArray.get(position).getId());
                if (position != 0) {
                    switch (position) {
                        case 1:
                            // With an emergency patient, Skip becomes save-and-next and Save
                            // becomes save-and-close. These labels match navigation, which gets
                            // isInTakeForm true from Skip and false from Save.
                            if (getIntent().hasExtra("emergency_patient")) {
                                btnSkip.setText(getResources().getString(R.string.save_and_next));
                                btnSave.setText(getResources().getString(R.string.save_and_close));
                            } else {
                                btnSkip.setText(getResources().getString(R.string.savecall));
                            }
                            btnSave.setVisibility(View.VISIBLE);
                            btnSkip.setVisibility(View.VISIBLE);
                            // layoutColumbia is set to GONE in every branch of this listener; no
                            // selection shows it.
                            layoutColumbia.setVisibility(View.GONE);
                            layoutScreening.setVisibility(View.VISIBLE);
                            txtSelectTemplate.setVisibility(View.GONE);
                            layoutStrokeScale.setVisibility(View.GONE);
                            takeFormPresenter.fetchCovidSymptoms();
                            break;
                        case 2:
                        case 3:
                            if (getIntent().hasExtra("emergency_patient")) {
                                btnSkip.setText(getResources().getString(R.string.save_and_next));
                                btnSave.setText(getResources().getString(R.string.save_and_close));
                            } else {
                                btnSkip.setText(getResources().getString(R.string.savecall));
                            }
                            btnSave.setVisibility(View.VISIBLE);
                            btnSkip.setVisibility(View.VISIBLE);
                            layoutColumbia.setVisibility(View.GONE);
                            layoutScreening.setVisibility(View.GONE);
                            txtSelectTemplate.setVisibility(View.GONE);
                            layoutStrokeScale.setVisibility(View.VISIBLE);
                            // Cases 2 and 3 differ only in the scale_type that
                            // fetchStrokeScaleDatas derives from the position.
                            fetchStrokeScaleDatas();

                            break;
                        default:
                            break;
                    }
                }else {
                    // Placeholder state: Save is hidden and Skip is relabelled, so Skip alone
                    // leaves the screen without saving.
                    btnSkip.setText(getResources().getString(R.string.skip));
                    btnSave.setVisibility(View.GONE);
                    layoutColumbia.setVisibility(View.GONE);
                    layoutScreening.setVisibility(View.GONE);
                    txtSelectTemplate.setVisibility(View.VISIBLE);
                    layoutStrokeScale.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                //Do Nothing
            }
        });

    }

    /**
     * Fills the template spinner from the server. The progress bar stays visible until one of the
     * two callbacks hides it.
     */
    public void fetchViralScreeningTemplates() {
        progressBar.setVisibility(View.VISIBLE);
        DataManager.getDataManager().fetchPatientTemplates(new RetrofitCallback<ArrayList<SpinnerPreset>>() {
            @Override
            public void onSuccess(ArrayList<SpinnerPreset> response) {
                progressBar.setVisibility(View.GONE);
                SpinnerPreset spinnerPreset=new SpinnerPreset();
                spinnerPreset.setId("-1");
                spinnerPreset.setName("-Select Template-");
                // The placeholder, with id "-1", goes in first so that spinner positions match the
                // case numbers in the selection listener; a server list of three templates becomes
                // four entries at positions 0 to 3.
                response.add(0,spinnerPreset);
                if (response != null && response.size() > 0) {
                    spinnerItemArray = response;
                    // ArrayAdapter shows each SpinnerPreset in the simple_list_item_1 layout
                    // through its toString.
                    ArrayAdapter<SpinnerPreset> templateAdapter = new ArrayAdapter<>(PatientTemplatesActivity.this, android.R.layout.simple_list_item_1, response);
                    templateAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
                    spinnerTypes.setAdapter(templateAdapter);
                }
            }

            @Override
            public void onError(String errorMessage) {
                progressBar.setVisibility(View.GONE);
                // showError also closes the loading dialog and shows the message as a toast.
                showError(errorMessage);
            }
        });
    }

    /**
     * Asks StrokePresenter for the scale that matches the spinner. Position 2 sends scale_type "1"
     * and any other position sends "2", so position 3 sends "2". Results arrive in
     * onFetchScaleData or onFetchDataError.
     */
    private void fetchStrokeScaleDatas() {
        progressBar.setVisibility(View.VISIBLE);
        HashMap<String, String> params = new HashMap<>();
        if(spinnerItemArray.size()>0 &&  spinnerTypes.getSelectedItemPosition()>=0) {
            params.put("scale_type", spinnerTypes.getSelectedItemPosition() == 2 ? "1" : "2");
            presenter.fetchStrokeScaleDatas(params);
        }
    }

    @Override
    public void onFetchScaleData(ArrayList<StrokeScale> strokeScalesArray) {
        progressBar.setVisibility(View.GONE);
        layoutStroke.removeAllViews();
        strokeValue = 0;
        txtCount.setText(String.valueOf(strokeValue));
        for (StrokeScale questions : strokeScalesArray) {
            QuestionView<StrokeScale> raceQuestionView = new QuestionView<StrokeScale>(this);
            raceQuestionView.setQuestions(questions);
            layoutStroke.addView(raceQuestionView);
            // Each callback sums getAnswerValues over every child of layoutStroke instead of
            // adjusting for one answer, so the total stays right when an answer changes; answers
            // worth 2, 1 and 0 show "3.0".
            raceQuestionView.setMethodClicked(new QuestionView.StrokeScaleCallBack() {
                @Override
                public void onCallBack() {
                    strokeValue = 0;
                    for (int i = 0; i < layoutStroke.getChildCount(); i++) {
                        // The cast holds because this method fills layoutStroke only with
                        // QuestionView children.
                        QuestionView qv = (QuestionView) layoutStroke.getChildAt(i);
                        strokeValue = strokeValue + qv.getAnswerValues();
                    }
                    txtCount.setText(String.valueOf(strokeValue));
                }
            });
        }
    }

    @Override
    public void onFetchDataError(String errorMessage) {
        progressBar.setVisibility(View.GONE);
        showToast(errorMessage);
    }

    private void initViews() {
        // StrokePresenter is constructed with this as its StrokeView, so its results come back
        // through onFetchScaleData and the save callbacks.
        presenter = new StrokePresenter(this);

        layoutColumbia = findViewById(R.id.layoutColumbia);
        layoutScreening = findViewById(R.id.layoutScreening);
        layoutStrokeScale = findViewById(R.id.layoutStrokeScale);
        layoutStroke = findViewById(R.id.layoutStroke);
        txtCount = findViewById(R.id.txtCount);
        progressBar = findViewById(R.id.progressBar);
    }

    private void initViewsColumbia() {
        edtPatientName = findViewById(R.id.edtPatientName);
        edtDate = findViewById(R.id.edtDate);
        edtTime = findViewById(R.id.edtTime);
        edtAgeNewborn = findViewById(R.id.edtAgeNewborn);
        edtGestationalAge = findViewById(R.id.edtGestationalAge);
        edttxtWeightBirth = findViewById(R.id.edttxtWeightBirth);
        edtSaturation = findViewById(R.id.edtSaturation);
        edtFootSat = findViewById(R.id.edtFootSat);
        edtDiffSaturation = findViewById(R.id.edtDiffSaturation);
        edttxtResultEchoCardioGram = findViewById(R.id.edttxtResultEchoCardioGram);

        radioGroupGender = findViewById(R.id.radioGroupGender);
        radioBirth = findViewById(R.id.radioBirth);
        radioDuringBirth = findViewById(R.id.radioDuringBirth);
        radioGrpScreeningResult = findViewById(R.id.radioGrpScreeningResult);
        radioGrpEchoCardiography = findViewById(R.id.radioGrpEchoCardiography);

        edtRightHandPI = findViewById(R.id.edtRightHandPI);
        edtSatPI = findViewById(R.id.edtSatPI);
        edtDiagnosis = findViewById(R.id.edtDiagnosis);
        edtProvision = findViewById(R.id.edtProvision);
        edtTracingFields = findViewById(R.id.edtTracingFields);

        btnSave = findViewById(R.id.btnSave);
        btnSkip = findViewById(R.id.btnSkip);


        // Both saturation watchers run the same computation, so the difference updates whichever
        // field changes: right hand 98 and foot 95 give 3. If either field is empty, the
        // difference keeps its last value. Non-integer text throws NumberFormatException, which is
        // swallowed with the same effect.
        edtSaturation.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //Do Nothing
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //Do Nothing
            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {

                    if (!TextUtils.isEmpty(edtSaturation.getText().toString()) && !TextUtils.isEmpty(edtFootSat.getText().toString())) {
                        int diffSaturation = Integer.parseInt(edtSaturation.getText().toString()) -
                                Integer.parseInt(edtFootSat.getText().toString());
                        edtDiffSaturation.setText(String.valueOf(diffSaturation));
                    }

                } catch (NumberFormatException ee) {
                    //Do Nothing
                }
            }
        });


        // Same computation as the right-hand watcher, so editing the foot value also refreshes the
        // difference.
        edtFootSat.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //Do Nothing
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //Do Nothing
            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {

                    if (!TextUtils.isEmpty(edtSaturation.getText().toString()) && !TextUtils.isEmpty(edtFootSat.getText().toString())) {
                        int diffSaturation = Integer.parseInt(edtSaturation.getText().toString()) -
                                Integer.parseInt(edtFootSat.getText().toString());
                        edtDiffSaturation.setText(String.valueOf(diffSaturation));
                    }

                } catch (NumberFormatException ee) {
                    //Do Nothing
                }
            }
        });


    }

    private void initControls() {

        // Name and date are prefilled only when the launching intent carries those extras;
        // otherwise the fields start empty.
        if (getIntent().hasExtra("patient_name")) {
            edtPatientName.setText(getIntent().getStringExtra("patient_name"));
        }

        if (getIntent().hasExtra("dob")) {
            edtDate.setText(getIntent().getStringExtra("dob"));
        }

        // Tapping the date field opens a picker. The listener adds 1 to monthOfYear because
        // DatePickerDialog months count from 0, builds month-day-year text, and passes it to
        // Utils.convertDate with MM-dd-yyyy as both patterns.
        edtDate.setOnClickListener(v -> showDatePickerDialog(v, false,
                true, (view, years, monthOfYear, dayOfMonth) -> {

                    EditText textDate = (EditText) v;
                    textDate.setText(Utils.convertDate("MM-dd-yyyy", String.valueOf(monthOfYear + 1) + "-" + String.valueOf(dayOfMonth) + "-" + String.valueOf(years), "MM-dd-yyyy"));
                }));

        edtTime.setOnClickListener(view -> {
            // showTimePicker is inherited from BaseActivity and receives the pattern hh:mm a.
            showTimePicker(view, "hh:mm a");

        });

        // Save passes isInTakeForm false, which navigation treats as save-and-close; at position 0
        // Save is hidden and this handler has no branch for it.
        btnSave.setOnClickListener(view -> {
            if (selectedPos==1) {
                saveScreeningData(false);
            } else if (selectedPos==2  || selectedPos==3) {
                saveStrokeScaleDatas(false);
            }
        });


        // At position 0 Skip leaves without saving: with an emergency patient it opens
        // PatientUploadsActivity and keeps this screen on the back stack; otherwise it opens the
        // dashboard and finishes. At other positions it saves with isInTakeForm true.
        btnSkip.setOnClickListener(view -> {
            if (selectedPos == 0) {
                if (getIntent().hasExtra("emergency_patient")) {
                    Intent intent = new Intent(this, PatientUploadsActivity.class);
                    if(emergencyPatient!=null) {
                        intent.putExtra("emergency_patient",emergencyPatient);
                    }
                    startActivity(intent);
                } else {
                    startActivity(new Intent(this, DashBoardPatientActivity.class));
                    finish();
                }

            } else if (selectedPos==1) {
                saveScreeningData(true);

            } else if (selectedPos==2 || selectedPos ==3) {
                saveStrokeScaleDatas(true);
            }
        });

    }

    /**
     * call-back when details saved successfully
     *
     * @param response successful message
     */
    @Override
    public void onSaveSuccess(String response, boolean isInTakeForm) {
        // This method and onSaveData behave the same: each toasts the server message, closes the
        // loading dialog and moves on through navigation.
        showToast(response);
        hideLoading();
        navigation(isInTakeForm);
    }

    @Override
    public void onSaveDataError(String errorMessage) {
        // Save failures reuse showError, which also closes the loading dialog.
        showError(errorMessage);
    }

    @Override
    public void onSaveData(String response, boolean isInTakeForm) {
        showToast(response);
        hideLoading();
        navigation(isInTakeForm);
    }

    /**
     * call-back when webservice failure
     *
     * @param errorMessage error message
     */
    @Override
    public void showError(String errorMessage) {
        showToast(errorMessage);
        hideLoading();

    }

    public void saveScreeningData(boolean isInTakeForm) {
        // An empty form is detected by comparing getValues with String.valueOf(new ArrayList),
        // which is "[]". If every question returns {}, the list stays empty and the toast asks for
        // data instead of sending a request.
        if (getValues().contentEquals(String.valueOf(new ArrayList<JSONObject>()))) {
            showToast(getResources().getString(R.string.please_enter_data));
        } else {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("user_id", Session.getUserId());
            hashMap.put("patient_id", Session.getPatientId());
            // covid_questions carries the ArrayList text form: the question objects, separated by
            // ", ", inside square brackets.
            hashMap.put("covid_questions", String.valueOf(getValues()));
            hashMap.put("encounter_id", Session.getEncounterId());
            // The loading dialog is closed by onSaveSuccess, onSaveData or showError.
            showLoading(this, getResources().getString(R.string.msg_please_wait));
            takeFormPresenter.saveCovidDetails(hashMap,isInTakeForm);
        }
    }

    /**
     * Collects answers from every screening question view in layoutCovid and drops any whose
     * details serialize to {}, so only questions that produced data are sent.
     */
    public String getValues() {
        ArrayList<JSONObject> array_json_covid = new ArrayList<>();

        for (int i = 0; i < layoutCovid.getChildCount(); i++) {
            QuestionView qv = (QuestionView) layoutCovid.getChildAt(i);
            if (!qv.getCovidDetails().toString().contentEquals("{}")) {
                array_json_covid.add(qv.getCovidDetails());
            }
        }
        return array_json_covid.toString();
    }

    // get values from dynamic views
    private String getValuesStroke() {
        try {
            ArrayList<JSONObject> tss = new ArrayList<>();

            // Each view adds the list from getRequestData, and the lists are joined in view order.
            for (int i = 0; i < layoutStroke.getChildCount(); i++) {
                QuestionView qv = (QuestionView) layoutStroke.getChildAt(i);
                tss.addAll(qv.getRequestData());
            }

            // Arrays.asList wraps the whole list as one element, so the JSONArray holds a single
            // nested array; get(0) unwraps it, giving text such as "[{...},{...}]", or "[]" when
            // no question returned data.
            JSONArray json = new JSONArray(Arrays.asList(tss));
            JSONArray json1 = (JSONArray) json.get(0);
            return json1.toString();
        } catch (JSONException err) {
            err.printStackTrace();
        }
        return "";
    }

    @Override
    public void onFetchCovidSymptoms(CovidSymptoms covidSymptoms) {
        symptomsArrayList = covidSymptoms.getSymptomsArrayList();
        layoutCovid.removeAllViews();
        for (CovidSymptoms questions : symptomsArrayList) {
            QuestionView<IntakeQuestion> raceQuestionView = new QuestionView<IntakeQuestion>(this, this);
            raceQuestionView.strokeDetailsSetquestion(questions);
            layoutCovid.addView(raceQuestionView);
        }
    }

    /**
     * Builds a screening record from the Columbia form fields and saves it directly through
     * DataManager under screening_data, then navigates on success in the same way as the presenter
     * saves.
     */
    private void saveColumbiaPatientData(boolean isInTakeForm) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("patient_name", edtPatientName.getText().toString());
            // The date text goes to Utils.convertDate with the pattern pair MM-dd-yyyy and
            // yyyy-MM-dd. The time is built from the date and time text together, with the pair
            // MM-dd-yyyy HH:mm and HH:mm:ss.
            jsonObject.put("date", Utils.convertDate("MM-dd-yyyy", edtDate.getText().toString(), "yyyy-MM-dd"));
            jsonObject.put("time", Utils.convertDate("MM-dd-yyyy HH:mm", edtDate.getText().toString() + " " + edtTime.getText().toString(), "HH:mm:ss"));


            jsonObject.put("age_new_born", edtAgeNewborn.getText().toString());
            jsonObject.put("gestational_age", edtGestationalAge.getText().toString());
            jsonObject.put("weight_birth", edttxtWeightBirth.getText().toString());

            // getCheckedRadioButtonId returns -1 when nothing is checked, so each radio key
            // appears only for groups that have a selection, and its value is the checked button's
            // label text.
            if (radioGroupGender.getCheckedRadioButtonId() != -1) {
                int selectedId = radioGroupGender.getCheckedRadioButtonId();
                RadioButton radioButton = findViewById(selectedId);
                jsonObject.put("gender", radioButton.getText().toString());
            }

            if (radioBirth.getCheckedRadioButtonId() != -1) {
                int selectedId = radioBirth.getCheckedRadioButtonId();
                RadioButton radioButton = findViewById(selectedId);
                jsonObject.put("birth_by_route", radioButton.getText().toString());
            }

            if (radioDuringBirth.getCheckedRadioButtonId() != -1) {
                int selectedId = radioDuringBirth.getCheckedRadioButtonId();
                RadioButton radioButton = findViewById(selectedId);
                jsonObject.put("anesthesia_during_birth", radioButton.getText().toString());
            }

            if (radioGrpScreeningResult.getCheckedRadioButtonId() != -1) {
                int selectedId = radioGrpScreeningResult.getCheckedRadioButtonId();
                RadioButton radioButton = findViewById(selectedId);
                jsonObject.put("screening_result", radioButton.getText().toString());
            }

            if (radioGrpEchoCardiography.getCheckedRadioButtonId() != -1) {
                int selectedId = radioGrpEchoCardiography.getCheckedRadioButtonId();
                RadioButton radioButton = findViewById(selectedId);
                jsonObject.put("echo_cardiography", radioButton.getText().toString());
            }


            jsonObject.put("right_hand_saturation", edtSaturation.getText().toString());
            jsonObject.put("difference_saturation", edtDiffSaturation.getText().toString());
            jsonObject.put("sat", edtFootSat.getText().toString());

            jsonObject.put("result_echo_cardiogram", edttxtResultEchoCardioGram.getText().toString());


            jsonObject.put("right_hand_pi", edtRightHandPI.getText().toString());
            jsonObject.put("sat_pi", edtSatPI.getText().toString());
            jsonObject.put("diagnosis", edtDiagnosis.getText().toString());
            jsonObject.put("provision", edtProvision.getText().toString());
            jsonObject.put("tracing_fields", edtTracingFields.getText().toString());

            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("user_id", Session.getUserId());
            hashMap.put("screening_data", jsonObject.toString());

            showLoading(PatientTemplatesActivity.this, getResources().getString(R.string.msg_please_wait));
            DataManager.getDataManager().savePatientIntakeForm(hashMap, new RetrofitCallback<String>() {
                @Override
                public void onSuccess(String response) {
                    hideLoading();
                    showToast(response);
                    navigation(isInTakeForm);
                }

                @Override
                public void onError(String errorMessage) {
                    // This callback closes the loading dialog and toasts the error itself instead
                    // of going through showError.
                    hideLoading();
                    showToast(errorMessage);
                }
            });
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Four outcomes. With an emergency patient, save-and-next opens PatientUploadsActivity and
     * save-and-close opens PatientHistoryActivity, both carrying the patient. Without one,
     * save-and-next goes to doctor selection and save-and-close goes to the dashboard, and both
     * finish this screen.
     */
    private void navigation(boolean isInTakeForm) {
        if (getIntent().hasExtra("emergency_patient")) {
            if (isInTakeForm) {
                Intent intent = new Intent(PatientTemplatesActivity.this, PatientUploadsActivity.class);
                if(emergencyPatient!=null) {
                    intent.putExtra("emergency_patient",emergencyPatient);
                }
                startActivity(intent);
            } else {
                Intent intent = new Intent(PatientTemplatesActivity.this, PatientHistoryActivity.class);
                // If PatientHistoryActivity is already in the task, CLEAR_TOP returns to it and
                // closes the activities above it, this one included.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if(emergencyPatient!=null) {
                    intent.putExtra("emergency_patient",emergencyPatient);
                }
                startActivity(intent);
            }
        } else {


            if (isInTakeForm) {
                // The doctor selection screen gets the patient id from Session, plus flags that
                // mark it as started by the initiator from an emergency call.
                Intent intentDoc = new Intent(PatientTemplatesActivity.this, EmergencyDoctorSelectionActivity.class);
                intentDoc.putExtra("isInitiater", true);
                intentDoc.putExtra("callFromEmergency", true);
                intentDoc.putExtra("patientId", Session.getPatientId());
                startActivity(intentDoc);
                finish();
            } else {
                startActivity(new Intent(PatientTemplatesActivity.this, DashBoardPatientActivity.class));
                finish();
            }
        }

    }

    /**
     * save the stroke scale datas
     */
    private void saveStrokeScaleDatas(boolean isInTakeForm) {
        // The text "[]" from getValuesStroke means no question returned data. getValuesStroke runs
        // again below to fill stroke_scores.
        if (getValuesStroke().contains("[]")) {
            Toast.makeText(this, R.string.no_datas_selected, Toast.LENGTH_SHORT).show();
        } else {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("user_id", Session.getUserId());
            // strokeValue is the total as last computed by the question callback. If no answer has
            // changed since the scale loaded, it is still 0. String.valueOf on a float gives forms
            // like "7.0".
            hashMap.put("total_score", String.valueOf(strokeValue));
            hashMap.put("stroke_scores", getValuesStroke());
            hashMap.put("encounter_id", Session.getEncounterId());
            // Same position-to-scale_type mapping as fetchStrokeScaleDatas, so the scores are
            // saved against the scale that was loaded.
            hashMap.put("scale_type", spinnerTypes.getSelectedItemPosition() == 2 ? "1" : "2");

            showLoading(this, getString(R.string.msg_please_wait));
            presenter.saveStrokeScaleDatas(hashMap,isInTakeForm);
        }
    }
}
