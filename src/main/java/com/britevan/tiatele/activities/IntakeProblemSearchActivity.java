/*
 * Lets the user search ICD codes and tick them into a running selection that the launching screen
 * passes in under "icdList". A search typed in the box goes through the presenter, and the reply
 * arrives in onCurrentProblemResponse, which swaps in the new result list and redraws it. Taps on
 * rows go through processCheckBoxTap, which adds or removes the code in currentIcdCodes and flips
 * its selected flag. Saving takes one of two paths. If the launch intent set
 * "intakeCurrentProblem", the chosen ids are posted to the server and the screen closes on the
 * "save" success callback; otherwise currentIcdCodes is handed straight back to the caller as the
 * activity result.
 */
package com.britevan.tiatele.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.britevan.tiatele.R;
import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.adapters.ProblemListAdapter;
import com.britevan.tiatele.models.ICDCode;
import com.britevan.tiatele.presenters.InTakeFormPresenter;
import com.britevan.tiatele.utilities.Utils;
import com.britevan.tiatele.views.InTakeFormView;

import java.util.ArrayList;
import java.util.HashMap;

public class IntakeProblemSearchActivity extends BaseActivity implements InTakeFormView {

    private EditText mSearchEt;
    private ListView mICDCodeLv;
    private TextView textNoDataFound;
    private CheckBox mOtherCb;
    private EditText mOtherEt;
    private ProblemListAdapter adapter;
    /**
     * Codes from the latest search. Each presenter response replaces this list, so row indexes
     * reported by the adapter refer to it.
     */
    private ArrayList<ICDCode> icdCodeArrayList = new ArrayList<>();
    /**
     * Ticked codes gathered by setSelectedProblemArray, kept unique by title.
     */
    private ArrayList<ICDCode> icdCodesSelectedArrayList = new ArrayList<>();
    private Button saveButton;
    private boolean isCurrentProblem;
    /**
     * Running selection across searches. It starts as the list from the launch intent and is what
     * gets saved or returned.
     */
    private ArrayList<ICDCode> currentIcdCodes = new ArrayList<>();
    private String otherText = "";
    private boolean enableIMOSearch = false;
    private String parentActivity;
    InTakeFormPresenter inTakeFormPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intake_problem_search);

        setToolBar(getResources().getString(R.string.current_problem));
        inTakeFormPresenter = new InTakeFormPresenter(this);
        initControls();
        initConnectionStatusViews();
        // initControls must run before setData. It looks up the list view the adapter is attached
        // to, and it replaces currentIcdCodes with the intent's list, which the adapter is then
        // built with.
        setData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so the receiver is active only while this
        // screen is in front.
        registerReceiver(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unRegisterConnectionReceiver(this);
    }

    private void initControls() {
        mSearchEt = findViewById(R.id.editSearch);
        mICDCodeLv = findViewById(R.id.listIMOCodes);

        textNoDataFound = findViewById(R.id.text_no_data_found);

        mOtherCb = findViewById(R.id.othersCheckBox);
        mOtherEt = findViewById(R.id.otherEditText);
        saveButton = findViewById(R.id.saveButton);
        // Missing extras leave the defaults: an empty selection, search-only mode with
        // isCurrentProblem false, and empty other text.
        currentIcdCodes.clear();
        if (getIntent().hasExtra("icdList")) {
            currentIcdCodes = getIntent().getParcelableArrayListExtra("icdList");
        }
        if (getIntent().hasExtra("intakeCurrentProblem")) {
            isCurrentProblem = getIntent().getBooleanExtra("intakeCurrentProblem", false);
        }
        if (getIntent().hasExtra("other")) {
            otherText = getIntent().getStringExtra("other");
        }

        // The Other checkbox and the Save label appear only in current-problem mode; otherwise the
        // button reads as a return to the selected list.
        mOtherCb.setVisibility(isCurrentProblem ? View.VISIBLE : View.GONE);
        saveButton.setText(isCurrentProblem ? getResources().getString(R.string.save) : getResources().getString(R.string.back_to_selected_list));
        mOtherEt.setText(otherText);
        // Unticking only hides the field. Its text stays and is still read when the problems are
        // saved.
        mOtherCb.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mOtherEt.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        });
        mSearchEt.setOnEditorActionListener((v, actionId, event) -> {
            // Enter is matched on key-down only, because a hardware Enter also sends a key-up that
            // would otherwise run the same search twice.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                String searchString = mSearchEt.getText().toString().trim();
                Utils.hideSoftKeyboard(IntakeProblemSearchActivity.this);
                fetchCurrentProblemList(searchString);
            }
            // Returning false leaves the action unconsumed, so the editor's default handling still
            // runs after the search starts.
            return false;
        });
    }
    private void fetchCurrentProblemList(String searchString) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("search_key", searchString);
        showLoading(IntakeProblemSearchActivity.this, getResources().getString(R.string.msg_please_wait));
        // The loading dialog shown here is hidden again by onCurrentProblemResponse or showError.
        inTakeFormPresenter.fetchIntakeCurrentProblemsSearch(hashMap);
    }

    @Override
    public void onCurrentProblemResponse(ArrayList<ICDCode> icdArrayList) {
        // Empties the old list object before the field is pointed at the response. An empty
        // response then shows the no-records text instead of the list.
        icdCodeArrayList.clear();
        hideLoading();
        icdCodeArrayList = icdArrayList;
        refreshProblemListView();
    }



    private void setData() {
        setProblemListAdapter();
    }

    private void setProblemListAdapter() {
        // The adapter receives both the results and the running selection. Row taps and checkbox
        // taps share one handler, while favourite and delete do nothing here.
        adapter = new ProblemListAdapter(this, false, icdCodeArrayList,  currentIcdCodes,new ProblemListAdapter.ClickListener() {
            @Override
            public void onProblemItemTapped(int index, boolean status) {
                processCheckBoxTap(index, status);
            }

            @Override
            public void onCheckButtonTapped(int index, boolean status) {
                processCheckBoxTap(index, status);
            }

            @Override
            public void onFavouriteButtonTapped(int index) {

            }

            @Override
            public void onDeleteButtonTapped(int index) {

            }
        });
        mICDCodeLv.setAdapter(adapter);
    }

    /**
     * A true status is treated as already selected, so the code is removed from the selection by
     * matching id; false marks the code and appends it. The result row's isSelected is then
     * flipped. For example, an unselected code with id "A" is appended, and its flag goes from
     * false to true.
     */
    private void processCheckBoxTap(int index, boolean status) {
        ICDCode icdCode = icdCodeArrayList.get(index);
        if (status) {
            currentIcdCodes.remove(getPosition(icdCode));
        } else {
            icdCode.setStatus(true);
            currentIcdCodes.add(icdCode);
        }
        icdCodeArrayList.get(index).setIsSelected(!icdCode.getIsSelected());
        refreshProblemListView();
    }

    /**
     * Returns the index of the first selection entry whose id equals the code's id, or -1 when
     * none does. Ids are compared with equals, so two separate objects for the same code match.
     */
    private int getPosition(ICDCode icdCode) {
        for (int i = 0; i < currentIcdCodes.size(); i++) {
            if (currentIcdCodes.get(i).getId().equals(icdCode.getId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Copies the ticked codes from the current results into icdCodesSelectedArrayList, skipping
     * any whose title is already there. With no results it adds nothing.
     */
    private void setSelectedProblemArray() {
        if (icdCodeArrayList.size() > 0) {
            final ArrayList<ICDCode> array = (ArrayList<ICDCode>) Utils.filter(this.icdCodeArrayList, icdcode -> icdcode.getIsSelected());
            for (ICDCode icdCodeSelectedNew : array) {
                if (!isICDCodeExist(icdCodeSelectedNew)) {
                    icdCodesSelectedArrayList.add(icdCodeSelectedNew);
                }
            }
        }
    }


    private void refreshProblemListView() {
        // INVISIBLE rather than GONE keeps both the list and the message in their layout space, so
        // swapping them does not shift the screen.
        if (icdCodeArrayList.size() > 0) {
            adapter.update(icdCodeArrayList);
            adapter.notifyDataSetChanged();
            mICDCodeLv.setVisibility(View.VISIBLE);
            textNoDataFound.setVisibility(View.INVISIBLE);
        } else {
            mICDCodeLv.setVisibility(View.INVISIBLE);
            textNoDataFound.setText(getResources().getString(R.string.no_records));
            textNoDataFound.setVisibility(View.VISIBLE);
        }
    }

    public void onSelectedProblemsButtonTapped(View view) {
        // Gathers the ticked results and then finishes without setting a result, so the caller
        // gets the default cancelled result.
        setSelectedProblemArray();
        saveProblemDatas();
        finish();
    }

    private void saveProblemDatas() {
        HashMap<String, String> hashMap = new HashMap<>();
    }

    public void onSaveProblemsButtonTapped(View view) {
        prepareProblemData();
    }

    private void prepareProblemData() {
        // Only ids go to the server; in the other mode the full objects are returned to the
        // caller.
        ArrayList<String> stringsList = new ArrayList<>();
        for (ICDCode icdCode : currentIcdCodes) {
            stringsList.add(icdCode.getId());
        }
        if (isCurrentProblem) {
            saveCurrentProblemDatas(stringsList);
        } else {
            // setResult delivers this intent to whichever activity started this one for a result;
            // the class named in the intent does not route it.
            Intent intent = new Intent(IntakeProblemSearchActivity.this, PreviewProblemsActivity.class);
            intent.putParcelableArrayListExtra("current_problem", currentIcdCodes);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private HashMap<String, String> getProblemParams(ArrayList<String> icdList) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("patient_id", Session.getPatientId());
        // The id list is sent in its toString form. For example, ids "12" and "34" become "[12,
        // 34]", and an empty selection becomes "[]".
        hashMap.put("id", icdList.toString());
        if (isCurrentProblem) {
            hashMap.put("current_problem", mOtherEt.getText().toString());
        } else {
            hashMap.put("examin_type", "3");
        }

        return hashMap;
    }

    private void saveCurrentProblemDatas(ArrayList<String> icdList) {
        showLoading(IntakeProblemSearchActivity.this, getResources().getString(R.string.msg_please_wait));
        inTakeFormPresenter.saveIntakeCurrentProblems(getProblemParams(icdList));
    }

    @Override
    public void showSuccess(String response, String action) {
        hideLoading();
        showToast(response);
        // Only the "save" action closes the screen with RESULT_OK; other successes just show the
        // message.
        if (action.contentEquals("save")) {
            Intent returnIntent = new Intent();
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    }


    @Override
    public void showError(String errorMsg) {
        // On failure the screen stays open with the selection intact, so the user can retry.
        hideLoading();
        showToast(errorMsg);
    }

    private void setResultBack(String response) {
        hideLoading();
        showToast(response);
        Intent returnIntent = new Intent();
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    private boolean isICDCodeExist(ICDCode thisIcdCode) {
        // Matches on title text, not id, so two distinct codes that share a title count as one.
        ArrayList<ICDCode> array = (ArrayList<ICDCode>) Utils.filter(icdCodesSelectedArrayList, icdcode -> icdcode.getTitle().contentEquals(thisIcdCode.getTitle()));
        return array.size() > 0;
    }

}
