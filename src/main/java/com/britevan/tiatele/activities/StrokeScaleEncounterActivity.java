/*
 * Shows a saved scoring encounter for the current session's patient. The "template" intent extra
 * decides whether the screen shows score rows, one per question, or a read-only list of saved
 * screening answers. onCreate builds every view before asking the presenter for the saved score,
 * so the callbacks never touch a missing view. The presenter answers through onFetchStroke or
 * onStrokeError. On success, layoutStroke gets one QuestionView per item, and any answer change
 * re-sums all rows into txtCount.
 */
package com.britevan.tiatele.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.britevan.tiatele.R;
import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.Widgets.QuestionView;
import com.britevan.tiatele.adapters.VitalScreenQueAnsAdapter;
import com.britevan.tiatele.models.Screening;
import com.britevan.tiatele.models.SpinnerPreset;
import com.britevan.tiatele.models.StrokeScale;
import com.britevan.tiatele.presenters.StrokeScaleEncounterPresenter;
import com.britevan.tiatele.views.StrokeEncounterView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as its own StrokeEncounterView, so the presenter built in initViews delivers fetch results
 * straight to this activity.
 */
public class StrokeScaleEncounterActivity extends BaseActivity implements StrokeEncounterView {
    private LinearLayout layoutStroke;
    private StrokeScaleEncounterPresenter encounterPresenter;
    private ArrayList<SpinnerPreset> scaleTypes = new ArrayList<>();
    /**
     * Running total that the answer callback resets to zero and rebuilds from every row, so it
     * never keeps a stale partial sum.
     */
    private float strokeValue;
    private StrokeScale strokeScaleData;
    private TextView txtCount;
    private ProgressBar progressBar;
    private TextView textViewNoRecords;
    private RelativeLayout layoutCount;
    private Screening screening;
    private View view;
    /**
     * Starts empty so the adapter has a list to bind before any data exists; the "Viral Screening"
     * path replaces it with the list from the intent.
     */
    private ArrayList<Screening> saveddataArray = new ArrayList<>();
    private VitalScreenQueAnsAdapter vitalScreenQueAnsAdapter;
    private RecyclerView recycler_vital_screening;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stroke_scale_encounter);
        setToolBar(getResources().getString(R.string.stroke_sacle));
        setNavigationDrawer();
        initViews();
        fetchDatas();
    }


    private void initViews() {
        encounterPresenter = new StrokeScaleEncounterPresenter(this);
        layoutStroke = findViewById(R.id.layoutStroke);
        txtCount = findViewById(R.id.txtCount);
        progressBar = findViewById(R.id.progressBar);
        textViewNoRecords = findViewById(R.id.textViewNoRecords);
        recycler_vital_screening = findViewById(R.id.recycler_vital_screening);
        // Tells RecyclerView that adapter changes never alter its own size, so it can skip
        // measuring itself again on updates.
        recycler_vital_screening.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recycler_vital_screening.setLayoutManager(linearLayoutManager);
        vitalScreenQueAnsAdapter = new VitalScreenQueAnsAdapter(getApplicationContext(), saveddataArray);
        recycler_vital_screening.setAdapter(vitalScreenQueAnsAdapter);
        layoutCount = findViewById(R.id.layoutCount);
        // Without a "template" extra no branch runs, and only the fetch in fetchDatas can fill the
        // screen.
        if(getIntent().hasExtra("template")){
            if("Stroke".equals(getIntent().getStringExtra("template"))){
                if((strokeScaleData!=null) && (strokeScaleData.getStrokeData()!=null)) {
                    setStrokeSCaleDatas(strokeScaleData.getStrokeData().getStrokeScalesArrayData());
                    txtCount.setText(strokeScaleData.getStrokeData().getTotalScore());
                    recycler_vital_screening.setVisibility(View.GONE);
                }
            }else if("HEART Score for Major Cardiac Events".equals(getIntent().getStringExtra("template"))){
                if((strokeScaleData!=null) && (strokeScaleData.getHeartData()!=null)) {
                    setStrokeSCaleDatas(strokeScaleData.getHeartData().getStrokeScalesArrayData());
                    txtCount.setText(strokeScaleData.getHeartData().getTotalScore());
                    recycler_vital_screening.setVisibility(View.GONE);
                }
            }else if("Viral Screening".equals(getIntent().getStringExtra("template"))){
                    // This template shows the intent's "saveddata" list in place of score rows.
                    // The adapter must be handed the list through update, because the field now
                    // points at a different list from the one given to its constructor.
                    saveddataArray = getIntent().getParcelableArrayListExtra("saveddata");
                    recycler_vital_screening.setVisibility(View.VISIBLE);
                    layoutStroke.setVisibility(View.GONE);
                    vitalScreenQueAnsAdapter.update(saveddataArray);
                    vitalScreenQueAnsAdapter.notifyDataSetChanged();

            }
        }

    }

    /**
     * Builds the request from the session's patient id and the intent's encounter and batch ids;
     * getStringExtra puts null for an absent extra.
     */
    private void fetchDatas() {
        HashMap<String, String> map = new HashMap<>();
        map.put("patient_id", Session.getPatientId());
        map.put("encounter_id", getIntent().getStringExtra("encounter_id"));
        map.put("batch_id", getIntent().getStringExtra("batch_id"));
        encounterPresenter.fetchSavedStrokeScore(map);
    }

    @Override
    public void onFetchStroke(StrokeScale strokeScaleData) {
        // The spinner is hidden for either outcome, before the result is checked.
        progressBar.setVisibility(View.GONE);
        if (strokeScaleData != null) {
            this.strokeScaleData = strokeScaleData;
            textViewNoRecords.setVisibility(View.GONE);
            layoutCount.setVisibility(View.VISIBLE);
            // The template chosen at launch selects which part of the result, stroke or heart
            // data, supplies the saved total and the rows. Any other template shows the count
            // layout but adds no rows.
            if("Stroke".equals(getIntent().getStringExtra("template"))) {
                txtCount.setText(strokeScaleData.getStrokeData().getTotalScore());
                setStrokeSCaleDatas(strokeScaleData.getStrokeData().getStrokeScalesArrayData());
            }else if("HEART Score for Major Cardiac Events".equals(getIntent().getStringExtra("template"))){
                txtCount.setText(strokeScaleData.getHeartData().getTotalScore());
                setStrokeSCaleDatas(strokeScaleData.getHeartData().getStrokeScalesArrayData());
            }
        }
        else {
            // A null result shows the no-records message and hides the total.
            textViewNoRecords.setVisibility(View.VISIBLE);
            layoutCount.setVisibility(View.GONE);
        }
    }

    private void setStrokeSCaleDatas(ArrayList<StrokeScale> strokeScales) {
        // Old rows are cleared first, so a refetch replaces questions instead of appending them,
        // and the child count summed by the callback matches this list.
        layoutStroke.removeAllViews();
        // An empty list is handled like a null result: the message is shown and the total hidden.
        if (strokeScales.size() == 0) {
            textViewNoRecords.setVisibility(View.VISIBLE);
            layoutCount.setVisibility(View.GONE);
        } else {
            textViewNoRecords.setVisibility(View.GONE);
            layoutCount.setVisibility(View.VISIBLE);
            for (final StrokeScale questionDatum : strokeScales) {
                QuestionView<StrokeScale> raceQuestionView = new QuestionView<>(this);
                raceQuestionView.setQuest(questionDatum);
                layoutStroke.addView(raceQuestionView);
                // Recompute the total score from every question's answer whenever one changes
                raceQuestionView.setMethodClicked(new QuestionView.StrokeScaleCallBack() {
                    @Override
                    public void onCallBack() {
                        // Example: rows answered 2, 0 and 3 give 5.0, shown as "5.0" because the
                        // float goes through String.valueOf. The saved total from the fetch is
                        // shown as its own string instead.
                        strokeValue = 0;
                        for (int i = 0; i < layoutStroke.getChildCount(); i++) {
                            QuestionView childAt = (QuestionView) layoutStroke.getChildAt(i);
                            strokeValue = strokeValue + childAt.getAns();
                        }
                        txtCount.setText(String.valueOf(strokeValue));
                    }
                });
            }
        }
    }

    @Override
    public void onStrokeError(String message) {
        // Only the spinner is hidden; the no-records message and count layout keep whatever
        // visibility they had before.
        progressBar.setVisibility(View.GONE);
    }

}
