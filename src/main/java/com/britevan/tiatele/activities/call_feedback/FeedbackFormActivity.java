/*
 * Shows the longer call-feedback form. On start it asks the server for the "normal" question set
 * and lists it with check boxes, and the rating passed in the intent picks the header image. The
 * adapter's listener copies each checked question into selectedCheckbox and removes it again by id
 * when it is unchecked. On submit, the typed reason and the checked questions are joined into one
 * description and posted with the call details from the intent, the session user and the
 * participants as JSON. A successful post opens the completion screen, while skip returns to the
 * patient dashboard and closes this one.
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

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackFormActivity extends BaseActivity {
    private EditText edtOtherReason;
    private RecyclerView listQuestions;
    private CallRatingQuestionAdapter callRatingQuestionAdapter;
    private MaterialButton btnSubmit;
    private TextView txtskipButton;
    private CircleImageView circleImgRating;
    /**
     * Questions the user has checked, in the order they were checked; getSelectedCheckDatas reads
     * this list to build the description.
     */
    private ArrayList<CallRating> selectedCheckbox = new ArrayList<>();

    /**
     * Filled from the "participate_name" intent extra in initControls and turned into JSON when
     * the form is submitted.
     */
    private ArrayList<CallParticipants> callParticipants = new ArrayList<>();
    /**
     * Replaced by the server's form items once fetchQuestions succeeds.
     */
    private ArrayList<CallRating> questionArraylist = new ArrayList<>();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_form);
        setToolBar(getString(R.string.what_went_wrong));
        setNavigationDrawer();
        // Views are bound first so that initControls can attach listeners, and so that
        // listQuestions exists when the asynchronous question request returns and sets its
        // adapter.
        initViews();
        initControls();
        setDatas();
    }

    /**
     * Loads the "normal" question set for the current user; the loading dialog is hidden on both
     * success and error.
     */
    private void setDatas() {

        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", Session.getUserId());
        params.put("type", "normal");
        showLoading(this,getResources().getString(R.string.msg_please_wait));
        DataManager.getDataManager().fetchQuestions(params, new RetrofitCallback<CallRating>() {
            @Override
            public void onSuccess(CallRating callRatingo) {
                hideLoading();
                questionArraylist = callRatingo.getFormItems();

                callRatingQuestionAdapter=new CallRatingQuestionAdapter(getApplicationContext(), questionArraylist, 1,
                        new CallRatingQuestionAdapter.CallRatingEventListener() {
                            @Override
                            public void getCheckString(CallRating callRating, boolean checkData) {
                                // Checking appends the item. Unchecking looks up the stored entry
                                // with the same id and removes that index, so the list keeps only
                                // currently checked questions.
                                if (checkData) {
                                    selectedCheckbox.add(callRating);
                                } else {
                                    int position = getDataPosition(callRating);
                                    selectedCheckbox.remove(position);
                                }

                            }
                        });
                listQuestions.setAdapter(callRatingQuestionAdapter);

            }

            @Override
            public void onError(String errorMessage) {
                hideLoading();
                showToast(errorMessage);
            }
        });

    }

    /**
     * Scans selectedCheckbox for the first entry whose id has the same text as the given one and
     * returns its index; if nothing matches it returns 0.
     */
    private int getDataPosition(CallRating info) {
        for (int i = 0; i < selectedCheckbox.size(); i++) {
            if (selectedCheckbox.get(i).getId().contentEquals(info.getId())) {
                return i;
            }
        }
        return 0;
    }


    private void initViews() {
        listQuestions = findViewById(R.id.listQuestions);
        listQuestions.setHasFixedSize(true);
        listQuestions.setLayoutManager(new LinearLayoutManager(this));
        btnSubmit = findViewById(R.id.btnSubmit);
        edtOtherReason = findViewById(R.id.edtOtherReason);
        txtskipButton = findViewById(R.id.txtskipButton);
        circleImgRating = findViewById(R.id.circleImgRating);
    }

    private void initControls() {
        // The participant list is read once here; saveDatas later iterates it to build the JSON.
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

        // Ratings "1" to "3" each pick their own image; any other value leaves the layout's
        // default image.
        if (getIntent().hasExtra("rating")) {
            String rating = getIntent().getStringExtra("rating");
            switch (rating) {
                case "1":
                    circleImgRating.setImageResource(R.drawable.ic_rating_1_of_5);
                    break;
                case "2":
                    circleImgRating.setImageResource(R.drawable.ic_rating_2_of_5);
                    break;
                case "3":
                    circleImgRating.setImageResource(R.drawable.ic_rating_3_of_5);
                    break;
                default:
                    break;
            }
        }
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
        // The typed reason comes first and the checked questions follow after a comma. For
        // example, reason "Noise" with "Echo" and "Lag" checked gives "Noise,Echo,Lag", no reason
        // gives "Echo,Lag", and nothing checked gives "Noise".
        params.put("description", TextUtils.isEmpty(edtOtherReason.getText().toString()) ? getSelectedCheckDatas() : edtOtherReason.getText().toString() + (TextUtils.isEmpty(getSelectedCheckDatas()) ? "" : "," + getSelectedCheckDatas()));
        params.put("start_time", getIntent().getStringExtra("call_start"));
        params.put("end_time", getIntent().getStringExtra("call_end"));
        params.put("participate_name", getParticipateList(callParticipants));  // pass participate id and name in json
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
     * Joins the checked questions' text with commas and no spaces, giving "Echo,Lag" for two
     * items; with nothing checked it returns an empty string.
     */
    private String getSelectedCheckDatas() {
        StringBuilder selectedData = new StringBuilder();
        if (selectedCheckbox.size() > 0) {
            selectedData.append(selectedCheckbox.get(0).getQuestion());
        }
        for (int i = 1; i < selectedCheckbox.size(); i++) {
            selectedData.append(",");
            selectedData.append(selectedCheckbox.get(i).getQuestion());
        }
        return selectedData.toString();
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
