/*
 * Shows the race question of the patient intake form and saves the chosen answers. On view
 * creation it asks InTakeFormPresenter for the race fields. The returned question is rendered as a
 * QuestionView inside raceLayout. A caller saves by passing a callback to saveRaceFields, which
 * sends the answers from getValues as one JSON string. That callback runs only when the presenter
 * reports success with action "save".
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

public class SubRaceFragment extends BaseFragment implements InTakeFormView {
    private LinearLayout checkboxLayout;
    private InTakeFormPresenter inTakeFormPresenter;
    private IntakeSubFormCallback intakeSubFormCall;

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_sub_race;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initControls runs first so the presenter and layout exist before the request and its
        // callback.
        initControls();
        fetchRaceFields();
    }

    private void initControls() {
        inTakeFormPresenter = new InTakeFormPresenter(this);
        checkboxLayout = getView().findViewById(R.id.raceLayout);
    }

    private void fetchRaceFields() {
        HashMap<String, String> stringHashMap = new HashMap<>();
        stringHashMap.put("user_id", Session.getUserId());
        stringHashMap.put("patient_id", Session.getPatientId());
        ((BaseActivity) getActivity()).showLoading(getActivity(), getResources().getString(R.string.msg_please_wait));
        inTakeFormPresenter.fetchRaceFields(stringHashMap);
    }

    @Override
    public void onFetchIntakeForm(PatientIntakeResponse response) {
        // A response that arrives after the fragment has left its activity is ignored.
        if (getActivity() == null) return;
        ((BaseActivity) getActivity()).hideLoading();
        QuestionView<IntakeQuestion> raceQuestionView = new QuestionView<>(getActivity());
        // The type is overwritten to "group_check" before setQuestion, so the view is built as a
        // checkbox group whatever type the server sent.
        response.getRaceQuestion().setQuestionType("group_check");
        raceQuestionView.setQuestion(response.getRaceQuestion());
        // getValues reads every child of this layout, so each view added here contributes its
        // answers.
        checkboxLayout.addView(raceQuestionView);
    }

    @Override
    public void showError(String errorMessage) {
        if (!isAdded()) return;
        ((BaseActivity) getActivity()).hideLoading();
        showToast(errorMessage);
    }

    public void saveRaceFields(IntakeSubFormCallback intakeSubFormCallback) {
        // Kept in a field because the save finishes asynchronously, and showSuccess needs it to
        // report back.
        intakeSubFormCall = intakeSubFormCallback;
        ((BaseActivity) getActivity()).showLoading(getActivity(), getResources().getString(R.string.msg_please_wait));
        HashMap<String, String> stringHashMap = new HashMap<>();
        stringHashMap.put("patient_id", Session.getPatientId());
        stringHashMap.put("race_details", getValues());
        inTakeFormPresenter.savePatientRaceInformation(stringHashMap);
    }

    @Override
    public void showSuccess(String s, String action) {
        if (!isAdded()) return;
        ((BaseActivity) getActivity()).hideLoading();
        // Only the "save" action shows the toast and notifies the caller. Any other action just
        // hides the loading dialog.
        if (action.contentEquals("save")) {
            showToast(s);
            intakeSubFormCall.onSaved();
        }
    }

    /**
     * Collects every QuestionView's answer objects into one list and wraps that list as the single
     * element of a JSONArray. It then returns element 0 as text, which is a JSON array of all
     * answers. For example, two checked boxes give a two-object array, and none gives "[]". On
     * JSONException it returns "".
     */
    public String getValues() {
        try {
            JSONArray jsonArray = new JSONArray();
            ArrayList<JSONObject> arrayList = new ArrayList<>();
            for (int i = 0; i < checkboxLayout.getChildCount(); i++) {
                // Every child of the layout must be a QuestionView, or this cast throws
                // ClassCastException.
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
