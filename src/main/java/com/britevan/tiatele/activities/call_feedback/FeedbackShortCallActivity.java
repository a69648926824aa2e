/*
 * Shows the short-call summary form. On start it fetches the "short" question set for the current
 * user and lists it through the adapter, passing 0 and a listener that ignores check events. When
 * the user submits, the chosen answers are read from the adapter's summaryData and placed after
 * any typed reason. They are posted with the call details from the intent, the session user and
 * the participants as JSON, and a successful post opens the completion screen. Skip goes back to
 * the patient dashboard and closes this screen.
 */
package com.britevan.tiatele.activities.call_feedback;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.britevan.tiatele.R;
import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.activities.BaseActivity;
import com.britevan.tiatele.activities.DashBoardPatientActivity;
import com.britevan.tiatele.adapters.CallRatingQuestionAdapter;
import com.britevan.tiatele.models.CallParticipants;
import com.britevan.tiatele.models.CallRating;
import com.britevan.tiatele.retrofit.DataManager;
import com.britevan.tiatele.retrofit.RetrofitCallback;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackShortCallActivity extends BaseActivity {
    private EditText edtOtherReason;
    private RecyclerView listRadioQuestions;
    private CallRatingQuestionAdapter callRatingQuestionAdapter;
    private MaterialButton btnSubmit;

    /**
     * Replaced by the server's form items once the question request succeeds.
     */
    private ArrayList<CallRating> questionArraylist = new ArrayList<>();
    /**
     * Filled from the "participate_name" intent extra in initControls and turned into JSON when
     * the form is submitted.
     */
    private ArrayList<CallParticipants> callParticipants = new ArrayList<>();



    private TextView txtskipButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_short_call);
        setToolBar(getString(R.string.callSummary));
        setNavigationDrawer();
        // Views are bound before listeners are attached and before the asynchronous request sets
        // the adapter on listRadioQuestions.
        initViews();
        initControls();
        setDatas();
    }

    /**
     * Requests the "short" question set; the loading dialog is hidden on both success and error.
     */
    private void setDatas() {

        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", Session.getUserId());
        params.put("type", "short");
        showLoading(this,getResources().getString(R.string.msg_please_wait));
        DataManager.getDataManager().fetchQuestions(params, new RetrofitCallback<CallRating>() {
            @Override
            public void onSuccess(CallRating callRatingInfo) {
                hideLoading();
                questionArraylist = callRatingInfo.getFormItems();

                // Selections are not tracked in this activity, so the listener body is empty;
                // saveDatas reads the adapter's summaryData instead.
                callRatingQuestionAdapter = new CallRatingQuestionAdapter(getApplicationContext(), questionArraylist,0,
                        new CallRatingQuestionAdapter.CallRatingEventListener() {
                            @Override
                            public void getCheckString(CallRating callRatingInfo, boolean checkData) {
                            }
                        });
                listRadioQuestions.setAdapter(callRatingQuestionAdapter);

            }

            @Override
            public void onError(String errorMessage) {
                hideLoading();
                showToast(errorMessage);

            }
        });


    }

    private void initViews() {
        listRadioQuestions = findViewById(R.id.listRadioQuestions);
        listRadioQuestions.setHasFixedSize(true);
        listRadioQuestions.setLayoutManager(new LinearLayoutManager(this));
        btnSubmit = findViewById(R.id.btnSubmit);
        edtOtherReason = findViewById(R.id.edtOtherReason);
        txtskipButton = findViewById(R.id.txtskipButton);
    }

    private void initControls() {
        // The participant list is read once here and iterated later by getParticipateList when the
        // form is submitted.
        callParticipants = getIntent().getParcelableArrayListExtra("participate_name");
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDatas();
            }
        });

        txtskipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoFreshActivity(DashBoardPatientActivity.class);
                finish();

            }


        });

    }

    /**
     * Call duration, rating and start and end times are copied from the intent as strings, so an
     * absent extra is put into the map as null.
     */
    private void saveDatas() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", Session.getUserId());
        params.put("call_duration", getIntent().getStringExtra("call_duration"));
        params.put("rating", getIntent().getStringExtra("rating"));
        // The adapter exists only after the questions have loaded, so a submit before that, or
        // after a failed fetch, sends an empty summary.
        String summaryData = callRatingQuestionAdapter == null ? "" : callRatingQuestionAdapter.summaryData;
        // The typed reason comes first and the adapter summary follows after a comma. For example,
        // reason "Noise" with summary "Too short" gives "Noise,Too short", an empty reason sends
        // only the summary, and an empty summary sends only the reason.
        params.put("description", TextUtils.isEmpty(edtOtherReason.getText().toString()) ? summaryData : edtOtherReason.getText().toString() + (TextUtils.isEmpty(summaryData) ? "" : "," + summaryData));
        params.put("start_time", getIntent().getStringExtra("call_start"));
        params.put("end_time", getIntent().getStringExtra("call_end"));
        params.put("participate_name", getParticipateList(callParticipants));   // pass participate id and name in json
        params.put("app_name", getResources().getString(R.string.app_name));
        params.put("broadcast_id", Session.getEmergencyId());

        showLoading(this,getResources().getString(R.string.msg_please_wait));

        DataManager.getDataManager().saveCallFeedback(params, new RetrofitCallback<String>() {
            @Override
            public void onSuccess(String message) {
                hideLoading();
                showToast(message);
                gotoFreshActivity(FeedbackCompleteActivity.class);


            }

            @Override
            public void onError(String errorMessage) {
                hideLoading();
                showToast(errorMessage);

            }
        });


    }
    /**
     * Builds one JSON object per participant holding user_id and name. ArrayList.toString then
     * wraps the objects as [{...}, {...}] with a comma and a space between them, and an empty list
     * gives [].
     */
    private String getParticipateList(ArrayList<CallParticipants> callParticipantList) {
        ArrayList<JSONObject> jsonArray = new ArrayList<>();

        for (CallParticipants callParticipants : callParticipantList) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id",callParticipants.getUserId());
                jsonObject.put("name", callParticipants.getName());

            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.add(jsonObject);

        }
        return jsonArray.toString();
    }
}
