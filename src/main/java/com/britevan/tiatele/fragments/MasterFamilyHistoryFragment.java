/*
 * Shows the patient's family members as one step of an intake form and edits one relationship's
 * history in a popup. onViewCreated builds the views and presenter, then requests the
 * relationships; onFetchIntakeForm fills the list. Tapping a member opens a dialog, stores it in
 * showResultDialog and its question container in checkboxLayout, then asks for that relationship's
 * details. onFetchIntakeRelationShipDetails adds a QuestionView per question to that container.
 * Save gathers the answers into JSON and sends them, and showSuccess dismisses the dialog. Each
 * presenter call shows a loading indicator that the callbacks hide. The three form buttons only
 * forward to mCallback.
 */
package com.britevan.tiatele.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.britevan.tiatele.R;
import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.Widgets.QuestionView;
import com.britevan.tiatele.activities.BaseActivity;
import com.britevan.tiatele.adapters.FamilyHistoryListAdapter;
import com.britevan.tiatele.models.FamilyMember;
import com.britevan.tiatele.models.IntakeQuestion;
import com.britevan.tiatele.models.PatientIntakeResponse;
import com.britevan.tiatele.presenters.InTakeFormPresenter;
import com.britevan.tiatele.views.InTakeFormView;
import com.britevan.tiatele.views.IntakeFormCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MasterFamilyHistoryFragment extends BaseFragment implements InTakeFormView {

    private Button saveAndCloseButton,saveAndNextButton,saveAndContinueButton;
    /**
     * Set from the host activity in onAttach, or through setmCallback; the button handlers call it
     * directly.
     */
    IntakeFormCallback mCallback;
    private RecyclerView recyclerView;
    private FamilyHistoryListAdapter familyHistoryListAdapter;
    InTakeFormPresenter inTakeFormPresenter;
    private ArrayList<FamilyMember> familyMembers = new ArrayList<>();
    /**
     * Question container of the most recently opened popup; details callbacks add their views to
     * it.
     */
    LinearLayout checkboxLayout;
    /**
     * Latest popup dialog; showSuccess dismisses it, so it refers to the dialog opened by the
     * latest tap.
     */
    private AlertDialog showResultDialog;



    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_master_family_history;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try
        {
            // If the activity does not implement IntakeFormCallback, the ClassCastException is
            // printed and mCallback keeps its previous value.
            mCallback = (IntakeFormCallback) activity;
        }
        catch (ClassCastException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter created in initControls must exist before fetchFamilyRelationShip uses it.
        initControls();
        fetchFamilyRelationShip();
    }

    public void setmCallback(IntakeFormCallback mCallback) {
        this.mCallback = mCallback;
    }

    private void initControls() {

        inTakeFormPresenter = new InTakeFormPresenter(this);
        saveAndCloseButton    =     (Button)      getView().findViewById(R.id.saveAndCloseButton);
        saveAndNextButton     =     (Button)      getView().findViewById(R.id.saveAndNextButton);
        saveAndContinueButton =     (Button)      getView().findViewById(R.id.saveAndContinueButton);
        recyclerView          =     (RecyclerView)getView().findViewById(R.id.recyclerView);

        saveAndCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onSaveCloseButtonTapped();
            }
        });
        saveAndNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onSaveNextButtonTapped();
            }
        });
        saveAndContinueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save-and-continue invokes the same callback as save-and-close.
                mCallback.onSaveCloseButtonTapped();
            }
        });

        familyHistoryListAdapter = new FamilyHistoryListAdapter(familyMembers,new FamilyHistoryListAdapter.ClickListener() {
            @Override
            public void onItemTapped(int position) {
                // The member is read from whichever list onFetchIntakeForm last set.
                FamilyMember thisFamilyHistory = familyMembers.get(position);
                showPopupResultNotes(thisFamilyHistory);
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(familyHistoryListAdapter);
    }

    private void fetchFamilyRelationShip() {
        ((BaseActivity) getActivity()).showLoading(getActivity(), getResources().getString(R.string.msg_please_wait));

        HashMap<String, String> stringHashMap = new HashMap<>();
        stringHashMap.put("patient_id", Session.getPatientId());
        // The relationships come back through onFetchIntakeForm, or through showError on failure.
        inTakeFormPresenter.getPatientRelationship(stringHashMap);

    }

    @Override
    public void showSuccess(String msg, String request) {
        // Callbacks can arrive after the fragment has detached, when getActivity would be null, so
        // the UI is touched only while added.
        if (isAdded()) {
            showResultDialog.dismiss();
            ((BaseActivity) getActivity()).hideLoading();
            showToast(msg);
        }
    }

    @Override
    public void showError(String errorMessage) {

        if (isAdded()) {
            ((BaseActivity) getActivity()).hideLoading();
            showToast(errorMessage);
        }
    }

    @Override
    public void onFetchIntakeForm(PatientIntakeResponse response) {


        if (isAdded()) {
            ((BaseActivity) getActivity()).hideLoading();
           // Replacing the field keeps the tap handler indexing the same list the adapter shows.
           familyMembers = response.getFamilyMembers();
           familyHistoryListAdapter.update(familyMembers);
        }
    }

    public void showPopupResultNotes(FamilyMember familyHistory) {


        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popup_family_history, null);


        AlertDialog.Builder showresultBuilder = new AlertDialog.Builder(getActivity());
        showresultBuilder.setView(popupView);
        // The dialog is created and shown before its views are filled; its content comes from
        // popupView.
        showResultDialog = showresultBuilder.create();
        showResultDialog.show();

        TextView relation = (TextView) popupView.findViewById(R.id.relation);
        Button saveButton = (Button) popupView.findViewById(R.id.saveButton);

        relation.setText(familyHistory.getRelationship());

        checkboxLayout = (LinearLayout) popupView.findViewById(R.id.familyHistoryLayout);
        // The questions arrive asynchronously and are added to checkboxLayout in
        // onFetchIntakeRelationShipDetails.
        getRelationshipDetails(familyHistory.getRelationship(),checkboxLayout);
        saveButton.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Saves under the relationship of the member tapped when this popup was opened.
                saveRelationshipDetails(familyHistory.getRelationship(),checkboxLayout);
            }

        });
    }

    private void getRelationshipDetails(String relatiom,LinearLayout checkboxLayout) {

        ((BaseActivity) getActivity()).showLoading(getActivity(), getResources().getString(R.string.msg_please_wait));

        HashMap<String, String> stringHashMap = new HashMap<>();

        stringHashMap.put("patient_id", Session.getPatientId());
        stringHashMap.put("relationship", relatiom);
        inTakeFormPresenter.getRelationshipDetails(stringHashMap);
    }

    @Override
    public void onFetchIntakeRelationShipDetails(PatientIntakeResponse response) {
        if (isAdded()) {
            ((BaseActivity) getActivity()).hideLoading();
            // Each returned IntakeQuestion is appended as a new QuestionView in the current
            // popup's container.
            for (IntakeQuestion intakeQuestion : response.getFamilyDetails()) {
                QuestionView raceQuestionView = new QuestionView(getActivity());
                raceQuestionView.setQuestion(intakeQuestion);
                checkboxLayout.addView(raceQuestionView);
            }
            // The question views were added after the dialog was created, so these flags are
            // cleared to let its inputs take focus and show the keyboard.
            showResultDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            showResultDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        }
    }

    public void saveRelationshipDetails(String relation,LinearLayout checkboxLayout) {

        ((BaseActivity) getActivity()).showLoading(getActivity(), getResources().getString(R.string.msg_please_wait));

        HashMap<String, String> stringHashMap = new HashMap<>();

        stringHashMap.put("patient_id", Session.getPatientId());
        // family_details is the JSON array text built by getValues, or an empty string if building
        // it failed.
        stringHashMap.put("family_details", getValues(checkboxLayout));
        stringHashMap.put("relationship", relation);
        inTakeFormPresenter.saveRelationshipDetails(stringHashMap);
    }

    /**
     * Concatenates getAnswer from every child, each cast to QuestionView, into one list of
     * JSONObjects. The one-element array wraps that list, and org.json turns the inner collection
     * into a JSONArray, which get(0) returns. Two views with one and two answers therefore produce
     * a JSON array of three objects. A JSONException returns an empty string.
     */
    public String getValues(LinearLayout checkboxLayout){
        try {

            JSONArray array  = new JSONArray();
            ArrayList<JSONObject> arrayList = new ArrayList<>();
            for(int i =0; i< checkboxLayout.getChildCount();i++){

                QuestionView qv = (QuestionView) checkboxLayout.getChildAt(i);
                arrayList.addAll(qv.getAnswer());
            }

            JSONArray jsonArray = new JSONArray(Arrays.asList(new ArrayList[]{arrayList}));
            JSONArray jsonArray1 = (JSONArray) (jsonArray.get(0));

            return jsonArray1.toString();


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  "";
    }
}
