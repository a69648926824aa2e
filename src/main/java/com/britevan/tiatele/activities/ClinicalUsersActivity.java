/*
 * Shows clinical and non-clinical nurse users as two tabs backed by a ViewPager. onCreate sets the
 * layout, drawer and toolbar and builds the pager. onStart runs initViews and initControls again,
 * so each time the screen becomes visible it gets a new adapter with fresh fragment instances,
 * including right after onCreate.
 */
package com.britevan.tiatele.activities;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.britevan.tiatele.R;
import com.britevan.tiatele.adapters.CustomViewPagerAdapter;
import com.britevan.tiatele.fragments.ClinicalNurseUserFragment;
import com.britevan.tiatele.fragments.NonClinicalNurseUserFragment;

public class ClinicalUsersActivity extends BaseActivity {

    private TabLayout clinicalUsersTabLayout;
    private ViewPager clinicalUsersViewPager;
    private CustomViewPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clinical_users);
        setNavigationDrawer();
        setToolBar(getResources().getString(R.string.clinical));
        initViews();
        initControls();
    }

    private void initViews() {
        clinicalUsersTabLayout = findViewById(R.id.clinicalUsersTabLayout);
        clinicalUsersViewPager = findViewById(R.id.clinicalUsersViewPager);
    }

    private void initControls() {
        adapter = new CustomViewPagerAdapter(getSupportFragmentManager());
        // Tabs follow the order of addFragment calls, so the clinical list sits at position 0.
        adapter.addFragment(new ClinicalNurseUserFragment(), getResources().getString(R.string.clinical_));
        adapter.addFragment(new NonClinicalNurseUserFragment(), getResources().getString(R.string.non_clinical));
        clinicalUsersViewPager.setAdapter(adapter);
        // Runs after setAdapter, so the tabs are created from the adapter's pages and titles.
        clinicalUsersTabLayout.setupWithViewPager(clinicalUsersViewPager);
    }

    @Override
    protected void onStart() {
        super.onStart();
        initViews();
        initControls();
    }
}
