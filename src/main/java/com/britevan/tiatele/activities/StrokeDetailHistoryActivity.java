/*
 * Lists the saved stroke-scale entries for one encounter. onCreate builds the views and drawer,
 * then sends the encounter_id from the launching intent to StrokeHistoryPresenter. The presenter
 * answers through onHistory, which fills the RecyclerView or shows the no-records text, or through
 * onHistoryError, which shows that text.
 */
package com.britevan.tiatele.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.britevan.tiatele.R;
import com.britevan.tiatele.adapters.StrokeHistoryAdapter;
import com.britevan.tiatele.models.StrokeDetails;
import com.britevan.tiatele.presenters.StrokeHistoryPresenter;
import com.britevan.tiatele.views.StrokeHistoryView;

import java.util.ArrayList;
import java.util.HashMap;

public class StrokeDetailHistoryActivity extends BaseActivity implements StrokeHistoryView {

    private RecyclerView recyclerView;
    private StrokeHistoryAdapter strokeHistoryAdapter;
    /**
     * Replaced by each onHistory response, which may be null.
     */
    private ArrayList<StrokeDetails> strokeHistories = new ArrayList<>();
    private StrokeHistoryPresenter strokeHistoryPresenter;
    private ProgressBar progressBar;
    private TextView textViewNoRecords;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stroke_detail_history);
        // initViews must run before fetchSaveData because it creates the presenter, and the
        // callbacks use the progressBar and textViewNoRecords it finds.
        initViews();
        setToolBar(getResources().getString(R.string.stroke_sacale_info));
        setNavigationDrawer();
        fetchSaveData();
    }

    private void initViews() {
        strokeHistoryPresenter = new StrokeHistoryPresenter(this);
        progressBar = findViewById(R.id.progressBar);
        textViewNoRecords = findViewById(R.id.textViewNoRecords);

        recyclerView = findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void fetchSaveData() {
        HashMap<String, String> hashMap = new HashMap<>();
        // A launch without this extra puts a null value in the map, since getStringExtra returns
        // null for a missing key.
        hashMap.put("encounter_id", getIntent().getStringExtra("encounter_id"));
        strokeHistoryPresenter.fetchSaveStroke(hashMap);
    }

    @Override
    public void onHistoryError(String errorMessage) {
        textViewNoRecords.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onHistory(ArrayList<StrokeDetails> response) {
        progressBar.setVisibility(View.GONE);

        strokeHistories =response;
        // Null and empty responses both show the no-records text; a new adapter is built for each
        // non-empty response.
        if (strokeHistories !=null &&  strokeHistories.size()>0)
        {
            textViewNoRecords.setVisibility(View.GONE);
            strokeHistoryAdapter = new StrokeHistoryAdapter(strokeHistories, this);
            recyclerView.setAdapter(strokeHistoryAdapter);
        }
        else
        {
            textViewNoRecords.setVisibility(View.VISIBLE);
        }
    }
}
