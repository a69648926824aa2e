/*
 * Shows the workers' compensation questions of the patient intake form and saves their answers.
 * onViewCreated asks InTakeFormPresenter for the compensation fields. Each returned question
 * becomes its own QuestionView in compensationLayout and keeps the type the server sent.
 * saveWorkerCompensationFields stores the caller's callback and sends the collected answers under
 * "workers_data". The callback runs when the presenter reports success with action "save".
 */
package com.britevan.tiatele.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.britevan.tiatele.R;
import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.Widgets.QuestionView;
import com.britevan.tiatele.activities.BaseActivity;
import com.britevan.tiatele.models.IntakeQuestion;
import com.britevan.tiatele.models.PatientIntakeResponse;
import com.britevan.tiatele.presenters.InTakeFormPresenter;
import com.britevan.tiatele.views.InTakeFormView;
import com.britevan.tiatele.views.IntakeSubFormCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubWorkerCompensationFragment extends BaseFragment implements InTakeFormView {
    private LinearLayout checkboxLayout;
    InTakeFormPresenter inTakeFormPresenter;
    IntakeSubFormCallback intakeSubFormCall;

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_sub_worker_compensation;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initControls();
        // initControls must run first so the presenter and layout exist for the request and its
        // callback.
        fetchCompensationFields();
    }

    private void initControls() {
        inTakeFormPresenter = new InTakeFormPresenter(this);
        checkboxLayout = getView().findViewById(R.id.compensationLayout);
    }


    private void fetchCompensationFields() {
        ((BaseActivity) getActivity()).showLoading(getActivity(), getResources().getString(R.string.msg_please_wait));
        HashMap<String, String> stringHashMap = new HashMap<>();
        stringHashMap.put("user_id", Session.getUserId());
        stringHashMap.put("patient_id", Session.getPatientId());
        inTakeFormPresenter.fetchCompensationFields(stringHashMap);
    }


    @Override
    public void onFetchIntakeForm(PatientIntakeResponse response) {
        // isAdded() drops responses that arrive after the fragment has been detached, before
        // getActivity() is cast.
        if (!isAdded()) return;
        ((BaseActivity) getActivity()).hideLoading();

        // Questions are added in response order. getValues reads the children in that same order,
        // so answers are sent in question order.
        for (IntakeQuestion intakeQuestion: response.getWorkersCompensationQuestion()) {
            QuestionView<IntakeQuestion> raceQuestionView = new QuestionView<>(getActivity());
            raceQuestionView.setQuestion(intakeQuestion);
            checkboxLayout.addView(raceQuestionView);
        }
    }

    @Override
    public void showError(String errorMessage) {
        if (!isAdded()) return;
        ((BaseActivity) getActivity()).hideLoading();
        showToast(errorMessage);
    }


    public void saveWorkerCompensationFields(IntakeSubFormCallback intakeSubFormCallback) {
        // Stored so showSuccess can notify the caller once the asynchronous save reports back.
        intakeSubFormCall = intakeSubFormCallback;
        ((BaseActivity) getActivity()).showLoading(getActivity(), getResources().getString(R.string.msg_please_wait));
        HashMap<String, String> stringHashMap = new HashMap<>();
        stringHashMap.put("patient_id", Session.getPatientId());
        stringHashMap.put("workers_data", getValues());
        inTakeFormPresenter.saveWorkerCompensationInformation(stringHashMap);
    }

    @Override
    public void showSuccess(String s, String action) {
        if (!isAdded()) return;
        ((BaseActivity) getActivity()).hideLoading();
        // Only the "save" action notifies the caller, and it requires saveWorkerCompensationFields
        // to have set the callback first.
        if (action.contentEquals("save")) {
            showToast(s);
            intakeSubFormCall.onSaved();
        }
    }

    /**
     * Returns the answers of all questions as one JSON array string. It is built by wrapping the
     * combined list as element 0 of a JSONArray and printing that element. The result is "[]" when
     * there are no answers and "" if org.json throws.
     */
    public String getValues() {
        try {
            JSONArray jsonArray = new JSONArray();
            ArrayList<JSONObject> arrayList = new ArrayList<>();
            for (int i = 0; i < checkboxLayout.getChildCount(); i++) {
                // Every child must be a QuestionView, or this cast throws ClassCastException.
                QuestionView qv = (QuestionView) checkboxLayout.getChildAt(i);
                arrayList.addAll(qv.getAnswer());
            }

            jsonArray = new JSONArray(Arrays.asList(arrayList));
            return jsonArray.get(0).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
