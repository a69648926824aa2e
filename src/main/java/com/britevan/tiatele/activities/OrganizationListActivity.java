/*
 * Lists the organizations linked to the user and saves the chosen one for the doctor. The
 * "from_settings" extra picks the mode. In the default mode a tap saves at once, then opens
 * DashBoardPatientActivity and closes this screen. From settings, a tap only highlights a row and
 * the Change button saves, then the screen closes. The list is fetched in onStart, so it reloads
 * whenever the screen comes back into view, and each load re-derives selectedItem from the
 * organization id held in Session. A successful save writes the organization's direct-call flag,
 * visit subtypes and mobile number, plus its id and name, into Session.
 */
package com.britevan.tiatele.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.britevan.tiatele.R;
import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.adapters.OrganizationListAdapter;
import com.britevan.tiatele.models.Organization;
import com.britevan.tiatele.models.Organizations;
import com.britevan.tiatele.retrofit.DataManager;
import com.britevan.tiatele.retrofit.RetrofitCallback;

import java.util.ArrayList;
import java.util.HashMap;

public class OrganizationListActivity extends BaseActivity {
    private ProgressBar progressBar;
    private TextView txtNoData;
    private RecyclerView recyclerView;
    private MaterialButton btnChange;
    /**
     * Set to true only when the intent carries from_settings as true.
     */
    private boolean fromSettings = false;
    /**
     * Stays null until a fetch returns at least one organization; saveOrganization indexes into
     * it.
     */
    private ArrayList<Organizations> organizationsArrayList;
    private OrganizationListAdapter organizationListAdapter;
    /**
     * Index into organizationsArrayList, with -1 meaning no row is chosen.
     */
    private int selectedItem = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organization_list);
        if (getIntent().hasExtra("from_settings"))
            if (getIntent().getBooleanExtra("from_settings", false)) fromSettings = true;
        setToolBar(fromSettings ? getResources().getString(R.string.change_organization) : getResources().getString(R.string.choose_organization));
        if (fromSettings) setNavigationDrawer();
        initViews();
    }

    protected void onStart() {
        super.onStart();
        fetDatas();
    }

    private void initViews() {
        findViewById(R.id.imgNavBack).setVisibility(View.GONE);
        txtNoData = (TextView) findViewById(R.id.txtNoData);
        btnChange = (MaterialButton) findViewById(R.id.btnChange);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        btnChange.setVisibility(fromSettings ? View.VISIBLE : View.GONE);
        findViewById(R.id.imgNavBack).setVisibility(fromSettings ? View.VISIBLE : View.GONE);
        // Created with -1 and an empty list. The real rows and selection arrive through update
        // after each fetch.
        organizationListAdapter = new OrganizationListAdapter(this, selectedItem, new ArrayList<>(), new OrganizationListAdapter.OrganizationEventListener() {
            @Override
            public void onOrganizationTapped(int pos) {
                if (!fromSettings) {
                    saveOrganization(pos);
                } else {
                    // In settings mode a tap only moves the highlight; nothing is sent until
                    // Change is pressed.
                    selectedItem = pos;
                    organizationListAdapter.updatePos(selectedItem);
                }
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(organizationListAdapter);
        btnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the fetched list contains the organization already in Session, selectedItem
                // points at it, so pressing Change without tapping saves that organization again.
                if (selectedItem == -1)
                    showToast(getResources().getString(R.string.please_select_org));
                else saveOrganization(selectedItem);
            }
        });
    }

    private void saveOrganization(final int pos) {
        HashMap<String, String> infoHashMap = new HashMap<>();
        infoHashMap.put("doctor_id", Session.getDoctorId());
        infoHashMap.put("user_id", Session.getUserId());
        // pos must be a valid index into the list from the latest fetch.
        infoHashMap.put("organization_id", organizationsArrayList.get(pos).getOrganizationId());
        showLoading(this, getResources().getString(R.string.msg_please_wait));
        DataManager.getDataManager().saveDoctorOrganization(infoHashMap, new RetrofitCallback<Organization>() {
            @Override
            public void onSuccess(Organization organization) {
                Session.setIsDirectCallEnabled(organization.getIsEnabled());
                Session.setVisitTypeStatus(organization.getVisitsubtypes());
                Session.setMobileNum(organization.getMobileNo());
                // The id and name come from the fetched list at pos, not from the save response.
                Session.setOrganizationId(organizationsArrayList.get(pos).getOrganizationId());
                Session.setOrganizationName(organizationsArrayList.get(pos).getOrganizationName());
                hideLoading();
                showToast("Saved Succesfully");
                Log.d("italysocket", "setOrganizationId: "+ Session.getOrganizationId());
                if (fromSettings) {
                    finish();
                } else {
                    Intent intent = new Intent(OrganizationListActivity.this, DashBoardPatientActivity.class);
                    // finish() removes this chooser, so the dashboard does not lead back to it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }

            }

            @Override
            public void onError(String errorMessage) {
                showToast(errorMessage);
                hideLoading();
            }
        });
    }

    private void fetDatas() {
        HashMap<String, String> infoHashMap = new HashMap<>();
        infoHashMap.put("user_id", Session.getUserId());
        // The progress bar stays visible until either callback hides it.
        progressBar.setVisibility(View.VISIBLE);
        DataManager.getDataManager().fetchOrganizationList(infoHashMap, new RetrofitCallback<Organizations>() {
            @Override
            public void onSuccess(Organizations organizations) {
                progressBar.setVisibility(View.GONE);
                // The one-item and many-item branches fill the list the same way. They differ only
                // in the flag stored in Session: for example, two organizations store true and one
                // stores false.
                if (organizations != null && organizations.getOrganizationList().size() == 1) {
                    txtNoData.setVisibility(View.GONE);
                    organizationsArrayList = organizations.getOrganizationList();
                    selectedItem = getSelectedItemPos();
                    organizationListAdapter.update(organizations.getOrganizationList(), selectedItem);
                    Session.setMultipleOrganizationList(false);
                } else if (organizations != null && organizations.getOrganizationList().size() > 1) {
                    txtNoData.setVisibility(View.GONE);
                    organizationsArrayList = organizations.getOrganizationList();
                    selectedItem = getSelectedItemPos();
                    organizationListAdapter.update(organizations.getOrganizationList(), selectedItem);
                    Session.setMultipleOrganizationList(true);
                } else {
                    Session.setMultipleOrganizationList(false);

                    txtNoData.setVisibility(View.VISIBLE);
                    btnChange.setVisibility(View.GONE);
                }

            }

            @Override
            public void onError(String errorMessage) {
                showToast(errorMessage);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Scans the list in order and returns the index of the first id equal to the Session
     * organization id. For ids [a, b, c] with b in Session it returns 1; with no match it returns
     * -1.
     */
    private int getSelectedItemPos() {
        for (int i = 0; i < organizationsArrayList.size(); i++) {
            if (organizationsArrayList.get(i).getOrganizationId().contentEquals((Session.getOrganizationId()))) {
                return i;
            }
        }
        return -1;
    }
}
