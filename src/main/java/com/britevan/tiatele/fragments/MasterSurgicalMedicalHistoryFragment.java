/*
 * Shows a patient's past surgical history as a question view built from the fetched intake
 * response, plus a list of free-text "other" entries that can be added, edited or deleted. Entries
 * are added and edited in a dialog whose autocomplete is filled by server searches. Every server
 * call goes through InTakeFormPresenter, and the results come back through the InTakeFormView
 * callbacks below, which hide the loading indicator shown before each request. The three save
 * buttons record buttonAction before saving, and showSuccess reads it to pick which
 * IntakeFormCallback method to call. Any other successful action reloads the history.
 */
package com.britevan.tiatele.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.britevan.tiatele.R;
import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.Widgets.InstantAutoCompleteTextView;
import com.britevan.tiatele.Widgets.QuestionView;
import com.britevan.tiatele.activities.BaseActivity;
import com.britevan.tiatele.adapters.OthersListAdapter;
import com.britevan.tiatele.models.IntakeQuestion;
import com.britevan.tiatele.models.OtherValue;
import com.britevan.tiatele.models.PatientIntakeResponse;
import com.britevan.tiatele.models.SearchOtherPastResponse;
import com.britevan.tiatele.presenters.InTakeFormPresenter;
import com.britevan.tiatele.views.InTakeFormView;
import com.britevan.tiatele.views.IntakeFormCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MasterSurgicalMedicalHistoryFragment extends BaseFragment implements InTakeFormView {

    private Button saveAndNextButton;
    private Button saveAndCloseButton;
    private Button saveAndContinue;
    private FloatingActionButton fabAdd;
    private RecyclerView recyclerView;
    private OthersListAdapter othersListAdapter;
    private SearchOtherPastResponse otherPastResponse;
    /**
     * Stays empty until a save button is tapped; showSuccess treats any value other than "next" or
     * "close" as continue.
     */
    private String buttonAction = "";
    private LinearLayout checkboxLayout;
    /**
     * Server id of the suggestion picked in the dialog. showAdd resets it to null each time it
     * opens, so typing text without picking a suggestion sends no surgical_id.
     */
    private String surgicalId;
    IntakeFormCallback mCallback;
    InTakeFormPresenter inTakeFormPresenter;
    /**
     * Replaced each time showAdd opens a dialog; onIntakeSearchPastResponse fills whichever
     * adapter is current.
     */
    ArrayAdapter adapter;

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_master_surgical_medical_history;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the activity does not implement IntakeFormCallback, the exception is only printed
            // and mCallback stays null unless setmCallback supplies one; showSuccess calls it
            // after a save.
            mCallback = (IntakeFormCallback) activity;

        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initControls creates the presenter and finds recyclerView, and both the
        // adapter setup and the fetch need them.
        initControls();
        setupOthersAdapter();
        fetchPastSurgicalHistoryFields();
    }

    public void setmCallback(IntakeFormCallback mCallback) {
        this.mCallback = mCallback;
    }


    private void initControls() {
        inTakeFormPresenter = new InTakeFormPresenter(this);
        saveAndCloseButton = getView().findViewById(R.id.saveAndCloseButton);
        saveAndNextButton = getView().findViewById(R.id.saveAndNextButton);
        saveAndContinue = getView().findViewById(R.id.saveAndContinueButton);
        fabAdd = getView().findViewById(R.id.fab_add);
        recyclerView = getView().findViewById(R.id.otherSurgicalHistoryRecyclerView);

        // Each save button stores its action before saving, because navigation happens only later
        // in showSuccess, once the server confirms.
        saveAndCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonAction = "close";
                saveSurgical();
            }
        });
        saveAndNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonAction = "next";
                saveSurgical();
            }
        });
        saveAndContinue.setOnClickListener(view -> {
            buttonAction = "continue";
            saveSurgical();
        });
        checkboxLayout = getView().findViewById(R.id.surgicalHistoryLayout);

        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing null opens the dialog in add mode, which sends "0" as the entry id.
                showAdd(null);
            }
        });


    }

    private void setupOthersAdapter() {
        othersListAdapter = new OthersListAdapter(new ArrayList<>(),
                new OthersListAdapter.ClickListener() {
                    @Override
                    public void onDeleteItemTapped(int position) {
                        // Deletes by the entry's server id; the list is refreshed when showSuccess
                        // reloads the fields.
                        OtherValue otherValue = othersListAdapter.get(position);
                        deleteOtherHistory(otherValue.getId());
                    }

                    @Override
                    public void onEditItemTapped(int position) {
                        showAdd(othersListAdapter.get(position));
                    }
                });
        LinearLayoutManager mLayoutMangaer = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutMangaer);
        recyclerView.setAdapter(othersListAdapter);
    }

    //dialog for adding or editing an other surgical history entry
    public void showAdd(OtherValue otherValue)  {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_add_medical_history, null);
        AlertDialog.Builder showresultBuilder = new AlertDialog.Builder(getActivity());
        showresultBuilder.setView(popupView);
        final AlertDialog showResultDialog = showresultBuilder.create();
        showResultDialog.show();

        TextView heading = popupView.findViewById(R.id.heading);
        Button buttonCancel = popupView.findViewById(R.id.buttonCancel);
        Button buttonSave = popupView.findViewById(R.id.buttonSave);
        InstantAutoCompleteTextView history = popupView.findViewById(R.id.editBox);
        // Cleared so that a suggestion picked in an earlier dialog is not sent with this entry.
        surgicalId = null;
        adapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_list_item_1, new ArrayList<>());
        history.setAdapter(adapter);
        history.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each text change sends a search, including the setText below in edit mode,
                // because the watcher is attached first.
                HashMap<String, String> map = new HashMap<>();
                map.put("search_key", s.toString());
                map.put("type", "past_surgical_history");
                inTakeFormPresenter.searchPastMedicalHistory(map);
            }
        });

        heading.setText("Add Surgical Medical History");
        if (otherValue != null) {
            // Prefills the existing name, which also starts a search for matching suggestions.
            history.setText(otherValue.getName());
            heading.setText("Edit Surgical Medical History");
        }

        history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Looks up the shown item in otherPastResponse, since the dropdown may be filtered;
                // both are filled from one response in onIntakeSearchPastResponse.
                int index = otherPastResponse.getOtherData().indexOf(parent.getItemAtPosition(position));
                if (index >= 0) surgicalId = otherPastResponse.getOtherData().get(index).getId();
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showResultDialog.dismiss();
            }
        });

        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An otherId of "0" marks a new entry; in edit mode the entry's own id is sent so
                // the server can match it.
                addOtherHistory(history.getText().toString().trim(), otherValue == null ? "0" : otherValue.getId());
                showResultDialog.dismiss();
            }
        });

    }

    @Override
    public void onIntakeSearchPastResponse(SearchOtherPastResponse response) {
        // Kept so the item click listener can map a chosen suggestion back to its id.
        otherPastResponse = response;
        adapter.clear();
        adapter.addAll(response.getOtherData());
        adapter.notifyDataSetChanged();
    }

    private void addOtherHistory(String s, String otherId) {
        ((BaseActivity)getActivity()).showLoading(getActivity(), getResources().getString(R.string.msg_please_wait));
        HashMap<String, String> map = new HashMap<>();
        map.put("patient_id", Session.getPatientId());
        map.put("surgical_other", s);
        map.put("surgical_other_id", otherId);
        // surgical_id is only sent when a suggestion was picked from the dropdown in this dialog.
        if (!TextUtils.isEmpty(surgicalId)) map.put("surgical_id", surgicalId);

        inTakeFormPresenter.addOtherSurgicalHistory(map);
    }

    @Override
    public void showSuccess(String response, String action) {
        // A response can arrive after the fragment has detached; returning early avoids using a
        // null activity.
        if (getActivity() == null) return;
        ((BaseActivity)getActivity()).hideLoading();
        showToast(response);
        // Only the "save" action navigates; any other action reloads the fields and the others
        // list.
        if (action.contentEquals("save")) {
            if (buttonAction.equals("next")) {
                mCallback.onSaveNextButtonTapped();
            } else if (buttonAction.equals("close")) {
                mCallback.onSaveCloseButtonTapped();
            } else {
                mCallback.onSaveAndContinueButtonTapped();
            }
        } else fetchPastSurgicalHistoryFields();
    }

    private void deleteOtherHistory(String id) {
        ((BaseActivity)getActivity()).showLoading(getActivity(), getResources().getString(R.string.msg_please_wait));
        HashMap<String, String> map = new HashMap<>();
        map.put("surgical_other_id", id);
        map.put("patient_id", Session.getPatientId());

        inTakeFormPresenter.deleteOtherSurgicalHistory(map);
    }

    private void fetchPastSurgicalHistoryFields() {
        ((BaseActivity)getActivity()).showLoading(getActivity(), getResources().getString(R.string.msg_please_wait));
        HashMap<String, String> stringHashMap = new HashMap<>();
        stringHashMap.put("patient_id", Session.getPatientId());
        inTakeFormPresenter.fetchPastSurgicalHistoryFields(stringHashMap);
    }

    @Override
    public void onFetchIntakeForm(PatientIntakeResponse response) {
        if (getActivity() == null) return;
        ((BaseActivity)getActivity()).hideLoading();
        // Removes the previous question view so that a reload does not stack a second copy.
        if (checkboxLayout.getChildCount() > 0) {
            checkboxLayout.removeAllViews();
        }
        QuestionView<IntakeQuestion> raceQuestionView = new QuestionView<>(getActivity());
        raceQuestionView.setQuestion(response.getPastSurgicalHistory());
        checkboxLayout.addView(raceQuestionView);
        // A null others list leaves the entries already shown in place.
        if (response.getOtherValues() != null)
            othersListAdapter.update(response.getOtherValues());
    }

    @Override
    public void showError(String errorMessage) {
        if (getActivity() == null) return;
        ((BaseActivity)getActivity()).hideLoading();
    }

    public void saveSurgical() {
        ((BaseActivity)getActivity()).showLoading(getActivity(), getResources().getString(R.string.msg_please_wait));
        HashMap<String, String> stringHashMap = new HashMap<>();
        stringHashMap.put("patient_id", Session.getPatientId());
        // getValues returns an empty string on a JSON error, so the request is still sent, with
        // empty details.
        stringHashMap.put("surgical_details", getValues());
        inTakeFormPresenter.savePastSurgicalHistory(stringHashMap);
    }


    public String getValues() {
        try {

            ArrayList<JSONObject> arrayList = new ArrayList<>();
            // onFetchIntakeForm adds only QuestionView children to this layout, so the cast holds
            // for views it created.
            for (int i = 0; i < checkboxLayout.getChildCount(); i++) {
                QuestionView qv = (QuestionView) checkboxLayout.getChildAt(i);
                arrayList.addAll(qv.getAnswer());
            }
            // wrapping the list lets JSONArray convert the answers into a nested JSONArray
            JSONArray jsonArray = new JSONArray(Arrays.asList(arrayList));
            // The wrapper's first element is the array of all answers: two answers a and b give
            // [[a,b]], and base is [a,b].
            JSONArray base = (JSONArray) jsonArray.get(0);
            return base.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }


}
