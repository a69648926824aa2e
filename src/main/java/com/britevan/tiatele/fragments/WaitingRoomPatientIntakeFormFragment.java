/*
 * Renders the questions of one intake form in layoutIntakeForm and posts the answers, with the
 * session's ids, through WaitingRoomPresenter. formId comes from setInstance before the view
 * exists or from saved state after re-creation. onViewCreated restores it, finds the views, wires
 * the save button and then requests the form details. onFetchIntakeFormDatas replaces the layout's
 * contents with one QuestionView per question, and getValues reads them back in that order.
 */
package com.britevan.tiatele.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.material.button.MaterialButton;
import com.britevan.tiatele.R;
import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.Widgets.QuestionView;
import com.britevan.tiatele.activities.BaseActivity;
import com.britevan.tiatele.models.IntakeQuestion;
import com.britevan.tiatele.models.WaitingIntakeFormData;
import com.britevan.tiatele.presenters.WaitingRoomPresenter;
import com.britevan.tiatele.views.WaitingRoomNavigation;
import com.britevan.tiatele.views.WaitingRoomView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads one intake form by formId and saves its answers. A successful save is reported through the
 * navigation callback given to the constructor, or through the host when it implements it.
 */
public class WaitingRoomPatientIntakeFormFragment extends BaseFragment implements WaitingRoomView {
    private WaitingRoomPresenter waitingRoomPresenter;
    private MaterialButton btnSave, btnReturn;
    private LinearLayout layoutIntakeForm;
    /**
     * Stays empty until setInstance or restored state sets it, and is sent as form_id in both
     * requests either way.
     */
    private String formId = "";
    private WaitingRoomNavigation roomNavigation;

    /**
     * The framework uses this constructor when it re-creates the fragment. roomNavigation is then
     * null until resolveNavigation finds a host that implements the callback.
     */
    public WaitingRoomPatientIntakeFormFragment() {
    }

    public WaitingRoomPatientIntakeFormFragment(WaitingRoomNavigation roomNavigation) {
        this.roomNavigation = roomNavigation;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A re-created fragment has no setInstance call, so this saved value is what lets it fetch
        // the same form.
        outState.putString("form_id", formId);
    }

    /**
     * Checks the parent fragment before the activity and caches a match in roomNavigation, so
     * later calls skip the lookup. Returns null when neither the parent nor the activity
     * implements WaitingRoomNavigation.
     */
    private WaitingRoomNavigation resolveNavigation() {
        if (roomNavigation == null) {
            if (getParentFragment() instanceof WaitingRoomNavigation) {
                roomNavigation = (WaitingRoomNavigation) getParentFragment();
            } else if (getActivity() instanceof WaitingRoomNavigation) {
                roomNavigation = (WaitingRoomNavigation) getActivity();
            }
        }
        return roomNavigation;
    }

    public void setInstance(String formId) {
        this.formId = formId;
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_intake_form_content;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null) {
            // The saved value wins. The current formId is used only when the bundle has no
            // "form_id" key.
            formId = savedInstanceState.getString("form_id", formId);
        }
        initViews();
        // Order matters: initViews creates the presenter and finds btnSave, which initControls
        // wires and setDatas then uses.
        initControls();
        setDatas();
    }

    private void initViews() {
        waitingRoomPresenter = new WaitingRoomPresenter(this);
        layoutIntakeForm = getView().findViewById(R.id.layoutIntakeForm);
        btnSave = getView().findViewById(R.id.btnSave);
    }

    private void initControls() {
        btnSave.setOnClickListener(view -> {
            // "[]" means no QuestionView returned answers, so no request is sent. getValues is
            // called again below to build the payload from the same views.
            if (getValues().contentEquals("[]")) {
                showToast(getResources().getString(R.string.please_enter_data));
            } else {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("form_id", formId);
                hashMap.put("data_list", getValues());
                hashMap.put("session_id", Session.getSessionId());
                hashMap.put("user_id", Session.getUserId());
                hashMap.put("doctor_id", Session.getDoctorId());
                hashMap.put("patient_id", Session.getPatientId());
                hashMap.put("encounter_id", Session.getEncounterId());
                // The progress bar shown here is hidden by onSuccess or onError.
                showProgressBar(getActivity());
                waitingRoomPresenter.saveFormDatas(hashMap);
            }
        });
    }

    @Override
    public void onSuccess(String data) {
        if (getActivity() == null) {
            return;
        }

        hideProgressBar();
        showToast(data);
        if (resolveNavigation() != null) {
            // resolveNavigation has just set roomNavigation whenever it returns non-null, so the
            // field can be used directly.
            roomNavigation.onSaveSuccess();
        }
    }

    @Override
    public void onError(String error) {
        if (getActivity() == null) {
            return;
        }
        hideProgressBar();
        showToast(error);

    }

    public String getValues() {
        try {
            JSONArray jsonArray = new JSONArray();
            ArrayList<JSONObject> arrayList = new ArrayList<>();
            for (int i = 0; i < layoutIntakeForm.getChildCount(); i++) {
                QuestionView qv = (QuestionView) layoutIntakeForm.getChildAt(i);
                // Views whose getAnswers returns null add nothing, so a form with no answers
                // yields "[]".
                if (qv.getAnswers() != null) {
                    arrayList.addAll(qv.getAnswers());
                }
            }
            // The combined list becomes element 0 of the outer array, so printing element 0 gives
            // the JSON array of all answers.
            jsonArray = new JSONArray(Arrays.asList(arrayList));
            return jsonArray.get(0).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    private void setDatas() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("form_id", formId);
        hashMap.put("patient_id", Session.getPatientId());
        hashMap.put("session_id", Session.getSessionId());
        hashMap.put("user_id", Session.getUserId());
        waitingRoomPresenter.fetchFormDetails(hashMap);
    }

    @Override
    public void onFetchIntakeFormDatas(WaitingIntakeFormData response) {
        if (getActivity() == null) return;
        ((BaseActivity)getActivity()).hideLoading();
        // Clearing first keeps a repeated fetch from stacking duplicate questions, since getValues
        // reads every child of this layout.
        if (layoutIntakeForm.getChildCount() > 0) {
            layoutIntakeForm.removeAllViews();
        }

        for (int i = 0; i < response.getIntakeQuestionArrayList().size(); i++) {
            QuestionView<IntakeQuestion> raceQuestionView = new QuestionView<>(getActivity());
            // Questions are built with setQuestionIntake, and their order follows the response
            // list.
            raceQuestionView.setQuestionIntake(response.getIntakeQuestionArrayList().get(i));
            layoutIntakeForm.addView(raceQuestionView);
        }

    }
}
