/*
 * Shows a vertical list screen for video-call priorities. Its adapter is built with an empty list
 * and a tap callback that has no body.
 */
package com.britevan.tiatele.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.britevan.tiatele.R;
import com.britevan.tiatele.adapters.VideoCallPriorityAdapter;

import java.util.ArrayList;

/**
 * Extends AppCompatActivity directly and makes no setToolBar or setNavigationDrawer call, unlike
 * the participant screens.
 */
public class VideoCallPriorityListActivity extends AppCompatActivity {

    private RecyclerView recyclerView;

    private VideoCallPriorityAdapter callPriorityAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_call_priority_list);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with an empty list and onDoctorTapped does nothing.
        callPriorityAdapter = new VideoCallPriorityAdapter(this, new ArrayList<>(), new VideoCallPriorityAdapter.VideoCallEventListener() {
            @Override
            public void onDoctorTapped() {

            }
        });
    }
}
