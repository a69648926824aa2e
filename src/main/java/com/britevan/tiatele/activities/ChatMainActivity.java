/*
 * Builds a two-tab chat screen: a pager adapter holds one fragment per tab, and the tab strip is
 * bound to the pager so swipes and tab taps stay in step.
 */
package com.britevan.tiatele.activities;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.britevan.tiatele.R;
import com.britevan.tiatele.adapters.CustomViewPagerAdapter;
import com.britevan.tiatele.fragments.ChatRecentThreadFragment;
import com.britevan.tiatele.fragments.ChatRequestFragment;
import com.google.android.material.tabs.TabLayout;

/**
 * Hosts the recent chat threads and the chat requests, each on its tab.
 */
public class ChatMainActivity extends BaseActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;



    private CustomViewPagerAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_main);

        // The views must be found before initControls, which attaches the adapter and tabs to
        // them.
        initViews();
        initControls();

        setToolBar(getResources().getString(R.string.chat));
        setNavigationDrawer();


    }

    private void initViews() {

        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.viewPager);

    }

    private void initControls() {

        // Fragments are added in order, so "Recent" becomes the first page and "Requests" the
        // second.
        adapter = new CustomViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new ChatRecentThreadFragment(), "Recent");
        adapter.addFragment(new ChatRequestFragment(), "Requests");
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);




    }
}
