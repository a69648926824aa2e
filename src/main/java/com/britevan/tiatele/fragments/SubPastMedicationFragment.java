/*
 * Lists the patient's past medications, loaded through InTakeFormPresenter with the session's
 * patient and user ids. The list is fetched again whenever the add/edit screen returns RESULT_OK.
 * The floating button opens IntakeAddPastMedicationActivity empty for a new entry. Tapping a row
 * opens the same screen with that medication as the "medication" extra. Both launches use request
 * code 1, the only code onActivityResult reacts to.
 */
package com.britevan.tiatele.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.britevan.tiatele.R;
import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.activities.BaseActivity;
import com.britevan.tiatele.activities.IntakeAddPastMedicationActivity;
import com.britevan.tiatele.adapters.IntakePastMedicationListAdapter;
import com.britevan.tiatele.models.IntakeMedication;
import com.britevan.tiatele.models.PatientIntakeResponse;
import com.britevan.tiatele.presenters.InTakeFormPresenter;
import com.britevan.tiatele.views.InTakeFormView;

import java.util.ArrayList;
import java.util.HashMap;

public class SubPastMedicationFragment extends BaseFragment implements InTakeFormView {
    private FloatingActionButton fabAdd;
    private RecyclerView recyclerView;
    InTakeFormPresenter inTakeFormPresenter;
    private Context context;
    /**
     * Starts empty so the adapter can be built before the first fetch. onFetchIntakeForm later
     * points this field at the response's list. The row tap handler reads the field at tap time,
     * so it always indexes the list most recently given to the adapter.
     */
    private ArrayList<IntakeMedication> intakePastMedicationArrayList = new ArrayList<>();
    private IntakePastMedicationListAdapter familyHistoryListAdapter;
    private TextView txtViewNoRecords;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initControls must run before the fetch because it creates the presenter that
        // fetchPastMedication calls. It also creates the adapter and views that onFetchIntakeForm
        // updates.
        initControls();
        fetchPastMedication();
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_sub_past_medication;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Activity activity = getActivity();
        // A cancelled add or edit, or any other request code, leaves the current list unchanged.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                fetchPastMedication();
            }
        }
    }

    private void initControls() {
        inTakeFormPresenter = new InTakeFormPresenter(this);
        // getView() is non-null here because initControls is only called from onViewCreated.
        recyclerView = getView().findViewById(R.id.recyclerViewIntakeActiveMedication);
        fabAdd = getView().findViewById(R.id.fab_add);
        txtViewNoRecords = getView().findViewById(R.id.txtViewNoRecords);
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), IntakeAddPastMedicationActivity.class);
                // Request code 1 ties this result to the reload in onActivityResult.
                startActivityForResult(i, 1);
            }
        });

        familyHistoryListAdapter = new IntakePastMedicationListAdapter(intakePastMedicationArrayList, new IntakePastMedicationListAdapter.ClickListener() {
            @Override
            public void onItemTapped(int pos) {
                // pos comes from the adapter and indexes the current list field, which is the same
                // list last passed to update.
                IntakeMedication medication = intakePastMedicationArrayList.get(pos);
                Intent intent = new Intent(getActivity(), IntakeAddPastMedicationActivity.class);
                intent.putExtra("medication", medication);
                startActivityForResult(intent, 1);
            }
        });

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(familyHistoryListAdapter);
    }

    private void fetchPastMedication() {
        HashMap<String, String> stringHashMap = new HashMap<>();
        stringHashMap.put("patient_id", Session.getPatientId());
        stringHashMap.put("user_id", Session.getUserId());
        ((BaseActivity) getActivity()).showLoading(getActivity(), getResources().getString(R.string.msg_please_wait));
        inTakeFormPresenter.fetchPastMedications(stringHashMap);
    }

    @Override
    public void showError(String errorMessage) {
        // A response that arrives after the fragment has left its activity is dropped, because
        // there is no host to hide the dialog on.
        if (getActivity() == null) {
            return;
        }
        ((BaseActivity) getActivity()).hideLoading();
        showToast(errorMessage);
    }

    @Override
    public void onFetchIntakeForm(PatientIntakeResponse response) {
        if (getActivity() == null) {
            return;
        }
        ((BaseActivity) getActivity()).hideLoading();
        intakePastMedicationArrayList = response.getIntakePastMedications();
        // An empty list shows the no-records text and a non-empty one hides it. For example, size
        // 0 gives VISIBLE and size 3 gives GONE.
        txtViewNoRecords.setVisibility(intakePastMedicationArrayList.size() == 0 ? View.VISIBLE : View.GONE);
        familyHistoryListAdapter.update(intakePastMedicationArrayList);
    }

    @Override
    public void showSuccess(String s, String action) {
        ((BaseActivity) getActivity()).hideLoading();
        // The message is shown whatever the action value is.
        showToast(s);
    }
}
