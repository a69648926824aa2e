/*
 * Lists the patient's current problems as ICD codes under examin_type 3 and lets the user add,
 * select, delete and save them. onCreate builds the presenter, binds the views, requests the list
 * and attaches the adapter. The presenter answers in onCurrentProblemResponse, which swaps in the
 * new list. icdCodeArrayList is shared by the adapter callbacks, the search screen opened from the
 * add button, the save button and the save-and-exit filter. refreshICDCodeList must run after each
 * change so the adapter, the save button and the empty-state text match that list.
 */
package com.britevan.tiatele.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.britevan.tiatele.R;
import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.adapters.ProblemListAdapter;
import com.britevan.tiatele.models.ICDCode;
import com.britevan.tiatele.presenters.InTakeFormPresenter;
import com.britevan.tiatele.utilities.Utils;
import com.britevan.tiatele.views.InTakeFormView;

import java.util.ArrayList;
import java.util.HashMap;

public class PreviewProblemsActivity extends BaseActivity implements InTakeFormView {

    private TextView textNoDataFound;
    private ListView mICDCodeLv;
    private ProblemListAdapter adapter;
    private Button saveButton;
    /**
     * This field is replaced wholesale by the presenter response and by the search screen result,
     * so the adapter has to be handed each new list.
     */
    ArrayList<ICDCode> icdCodeArrayList = new ArrayList<>();
    InTakeFormPresenter inTakeFormPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_problems);
        inTakeFormPresenter = new InTakeFormPresenter(this);
        initControls();
        fetchProblemList();
        setProblemListAdapter();

    }

    private void fetchProblemList() {
        inTakeFormPresenter.fetchProblem(fetchProblemParams());
    }

    @Override
    public void onCurrentProblemResponse(ArrayList<ICDCode> icdArrayList) {
        hideLoading();
        icdCodeArrayList = icdArrayList;
        refreshICDCodeList();
    }

    /**
     * examin_type "3" selects the current-problem category in every request this screen builds.
     */
    private HashMap<String, String> fetchProblemParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("examin_type", "3");
        params.put("patient_id", Session.getPatientId());
        return params;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initControls() {
        textNoDataFound = findViewById(R.id.text_no_data_found);
        mICDCodeLv = findViewById(R.id.listIMOCodes);
        saveButton = findViewById(R.id.saveButton);

        FloatingActionButton fab = findViewById(R.id.fab_add);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The search screen receives the current list and returns its edited version under
                // request code 1, which onActivityResult handles.
                Intent intent = new Intent(PreviewProblemsActivity.this, IntakeProblemSearchActivity.class);
                intent.putParcelableArrayListExtra("icdList", icdCodeArrayList);
                intent.putExtra("intakeCurrentProblem", false);
                startActivityForResult(intent, 1);
            }
        });
    }

    private void setProblemListAdapter() {
        // The adapter gets the same list for both list arguments. A row tap and a check-box tap
        // both toggle selection the same way.
        adapter = new ProblemListAdapter(this, true, icdCodeArrayList, icdCodeArrayList, new ProblemListAdapter.ClickListener() {
            @Override
            public void onProblemItemTapped(int position, boolean status) {
                processCheckBoxTap(position);
            }

            @Override
            public void onCheckButtonTapped(int position, boolean status) {
                processCheckBoxTap(position);
            }

            @Override
            public void onFavouriteButtonTapped(int position) {
                processFavouriteButtonTap(position);
            }

            @Override
            public void onDeleteButtonTapped(int position) {
                // Items with status true exist only locally, so they are removed without a server
                // call. Other items are deleted on the server by icd_id and then removed from this
                // list as well.
                if (icdCodeArrayList.get(position).getStatus()) {
                    icdCodeArrayList.remove(position);
                    showToast("Success");
                    refreshICDCodeList();
                } else {
                    // The request map is built before the removal because deleteProblemParams
                    // reads the id at this position.
                    inTakeFormPresenter.deleteProblem(deleteProblemParams(position));
                    icdCodeArrayList.remove(position);
                    refreshICDCodeList();
                }
            }
        });
        mICDCodeLv.setAdapter(adapter);
    }

    @Override
    public void showSuccess(String response, String message) {
        showToast(response);
    }

    private HashMap<String, String> deleteProblemParams(int position) {
        HashMap<String, String> params = new HashMap<>();
        params.put("examin_type", "3");
        params.put("icd_id", icdCodeArrayList.get(position).getId());
        params.put("patient_id", Session.getPatientId());

        return params;
    }

    /**
     * Flips the selection flag of one item (false becomes true and back) and redraws the list.
     */
    private void processCheckBoxTap(int position) {
        ICDCode icd = icdCodeArrayList.get(position);
        icdCodeArrayList.get(position).setIsSelected(!icd.getIsSelected());
        refreshICDCodeList();
    }

    private void processFavouriteButtonTap(int position) {
        ICDCode icd = icdCodeArrayList.get(position);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the search screen replaces the list; a cancelled search keeps the
        // current items.
        if (requestCode == 1 && resultCode == RESULT_OK ) {
            icdCodeArrayList = data.getParcelableArrayListExtra("current_problem");
            refreshICDCodeList();
        }
    }

    /**
     * Sends the id of every item, not only the selected or new ones. ArrayList.toString joins
     * them, so ids 4 and 9 are sent as "[4, 9]".
     */
    public void onSaveButtonTapped(View view) {
        ArrayList<String> idList = new ArrayList<>();
        for (ICDCode eachICDCode : icdCodeArrayList) {
            idList.add(eachICDCode.getId());
        }
        inTakeFormPresenter.saveProblem(getProblemParams(idList));
    }

    private HashMap<String, String> getProblemParams(ArrayList<String> idList) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", idList.toString());
        params.put("examin_type", "3");
        params.put("patient_id", Session.getPatientId());
        return params;
    }
    /**
     * The save button is hidden first and then shown if any item has status true, so it is visible
     * only while locally added items exist.
     */
    private void refreshICDCodeList() {
       saveButton.setVisibility(View.GONE);
        for(int i = 0; i < icdCodeArrayList.size(); i++){
            if (icdCodeArrayList.get(i).getStatus()){
                this.saveButton.setVisibility(View.VISIBLE);
            }

        }


        // adapter.update is needed because the adapter still holds the list it was built with.
        // INVISIBLE rather than GONE keeps the hidden view's layout space.
        if (icdCodeArrayList.size() > 0) {
            adapter.update(icdCodeArrayList);
            adapter.notifyDataSetChanged();
            mICDCodeLv.setVisibility(View.VISIBLE);
            textNoDataFound.setVisibility(View.INVISIBLE);
        } else {
            mICDCodeLv.setVisibility(View.INVISIBLE);
            textNoDataFound.setText("No Problems Added");
            textNoDataFound.setVisibility(View.VISIBLE);
        }
    }

    public void onCancelProblemsPreview(View view) {

        finish();
    }

    /**
     * Splits the list into two groups: new selected items (empty id, selected) and stored items
     * the user unselected (id present, not selected). Each non-empty group goes to its handler.
     * The screen finishes here only when both groups are empty.
     */
    public void onSaveAndExitProblemsPreview(View view) {
        ArrayList<ICDCode> addICD = (ArrayList<ICDCode>) Utils.filter(icdCodeArrayList, new Utils.Predicate<ICDCode>() {
            @Override
            public boolean apply(ICDCode object) {
                return TextUtils.isEmpty(object.getId()) && object.getIsSelected();
            }
        });
        if (addICD.size() > 0) {
            updateNewlyAdded(addICD);
        }
        ArrayList<ICDCode> toBeDeletedICD = (ArrayList<ICDCode>) Utils.filter(icdCodeArrayList, new Utils.Predicate<ICDCode>() {
            @Override
            public boolean apply(ICDCode object) {
                return !TextUtils.isEmpty(object.getId()) && !object.getIsSelected();
            }
        });
        if (toBeDeletedICD.size() > 0) {
            updateDeleted(toBeDeletedICD);
        }
        if (addICD.size() <= 0 && toBeDeletedICD.size() <= 0) {
            finish();
        }
    }


    /**
     * The map carries only the session id.
     */
    private HashMap<String, String> addICDParams(ArrayList<ICDCode> addICD) {
        HashMap<String, String> params = new HashMap<>();
        params.put("session_id", Session.getSessionId());
        return params;
    }

    private void updateNewlyAdded(ArrayList<ICDCode> addICD) {
    }

    private void updateDeleted(ArrayList<ICDCode> toBeDeletedICD) {
    }

}
