package com.britevan.tiatele.activities;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.britevan.tiatele.R;
import com.britevan.tiatele.adapters.CustomViewPagerAdapter;
import com.britevan.tiatele.fragments.ChatRecentThreadFragment;

/**
 * Hosts the recent chat threads inside frameLayout.
 */
public class ChatMainActivity extends BaseActivity {

    private FrameLayout frameLayout;



    private CustomViewPagerAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_main);

        initViews();
        initControls();

        setToolBar(getResources().getString(R.string.chat));
        setNavigationDrawer();


    }

    private void initViews() {

        frameLayout = findViewById(R.id.frameLayout);

    }

    private void initControls() {

        // The recent-threads fragment is the frame's only content.
        getSupportFragmentManager().beginTransaction().add(R.id.frameLayout,new ChatRecentThreadFragment()).commit();




    }
}
