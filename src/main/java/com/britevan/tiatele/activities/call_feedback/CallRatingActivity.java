/*
 * Shows a summary of a finished call (start, end, duration and participants, all from intent
 * extras) and lets the user pick a rating from 1 to 5 by tapping one of five images. Submit
 * chooses a route. Ratings 1–3 open FeedbackFormActivity. Higher ratings open
 * FeedbackShortCallActivity when the duration's mm:ss part, passed to Utils.getSecondsFromTime,
 * gives under 20. Otherwise the feedback is posted through DataManager, and FeedbackActivity opens
 * on success. The rating field is written only by the image listeners and read by Submit; Skip
 * returns to the patient dashboard.
 */
package com.britevan.tiatele.activities.call_feedback;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.britevan.tiatele.R;
import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.activities.BaseActivity;
import com.britevan.tiatele.activities.DashBoardPatientActivity;
import com.britevan.tiatele.adapters.ParticipantListAdapter;
import com.britevan.tiatele.models.CallParticipants;
import com.britevan.tiatele.models.CallRating;
import com.britevan.tiatele.retrofit.DataManager;
import com.britevan.tiatele.retrofit.RetrofitCallback;
import com.britevan.tiatele.utilities.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CallRatingActivity extends BaseActivity {

    CircleImageView imgVeryPoor, imgPoor, imgSatisfactory, imgGood, imgExcellent;
    MaterialButton btnSubmit;
    TextView txtStartTime, txtEndTime, txtDuration, txtskipButton;
    /**
     * Zero means nothing chosen yet; Submit only shows a prompt until an image sets a value from 1
     * to 5.
     */
    private int rating = 0;
    private ArrayList<CallRating> questionArraylist = new ArrayList<>();
    /**
     * Raw strings from the intent, passed on unchanged to the next screens and to the feedback
     * request.
     */
    private String callStart, callEnd, callDuration;
    RecyclerView listParticipants;
    private ArrayList<CallParticipants> callParticipants = new ArrayList<>();
    private ArrayList<String> participants = new ArrayList<>();
    private ParticipantListAdapter participantListAdapter;
    private BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_rating);
        setToolBar(getString(R.string.callSummary));
        setNavigationDrawer();

        initViews();
        initControls();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void initViews() {
        txtStartTime = findViewById(R.id.txtStartTime);
        txtEndTime = findViewById(R.id.txtEndTime);
        txtDuration = findViewById(R.id.txtDuration);
        txtskipButton = findViewById(R.id.skipButton);

        btnSubmit = findViewById(R.id.btnSubmit);
        listParticipants = findViewById(R.id.listParticipants);
        imgVeryPoor = findViewById(R.id.imgVeryPoor);
        imgPoor = findViewById(R.id.imgPoor);
        imgSatisfactory = findViewById(R.id.imgSatisfactory);
        imgGood = findViewById(R.id.imgGood);
        imgExcellent = findViewById(R.id.imgExcellent);
        listParticipants.setHasFixedSize(true);
        listParticipants.setLayoutManager(new LinearLayoutManager(this));
        callStart = getIntent().getStringExtra("callStart");
        callEnd = getIntent().getStringExtra("callEnd");
        callDuration = getIntent().getStringExtra("callDuration");
        // Start and end arrive as "yyyy-MM-dd HH:mm:ss" in UTC and are shown as hour, minute,
        // am/pm, day, full month name and year.
        txtStartTime.setText(Utils.convertDateFromUTC("yyyy-MM-dd HH:mm:ss", callStart, "hh:mm a, dd MMMM yyyy"));
        txtEndTime.setText(Utils.convertDateFromUTC("yyyy-MM-dd HH:mm:ss", callEnd, "hh:mm a, dd MMMM yyyy"));
        // The minute and second fields of the "hh:mm:ss" duration are extracted separately and
        // joined with the words minutes and seconds; the hour field is not displayed.
        txtDuration.setText(Utils.convertDate("hh:mm:ss", callDuration, "mm") + " " +
                "minutes " + Utils.convertDate("hh:mm:ss", callDuration, "ss") + " " +
                "seconds");
        // Participants arrive as a JSON array string and Gson, using the TypeToken, turns it into
        // an ArrayList<CallParticipants>. The same list feeds the adapter, the forwarded extras
        // and getParticipantsList.
        callParticipants = new Gson().fromJson(getIntent().getStringExtra("callParticipant")
                , new TypeToken<ArrayList<CallParticipants>>() {
                }.getType());
        participantListAdapter = new ParticipantListAdapter(getApplicationContext(), callParticipants);
        listParticipants.setAdapter(participantListAdapter);

        txtskipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip sends no feedback; finish() drops this screen from the back stack.
                gotoFreshActivity(DashBoardPatientActivity.class);
                finish();

            }
        });
    }

    private void initControls() {
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in order, so any rating of 3 or less opens the full form whatever the
                // call length.
                if (rating == 0) {
                    showToast("Please Select a Rating");
                } else if (rating <= 3) {
                    Intent intent = new Intent(CallRatingActivity.this, FeedbackFormActivity.class);
                    intent.putExtra("call_duration", callDuration);
                    intent.putExtra("call_start", callStart);
                    intent.putExtra("call_end", callEnd);
                    intent.putExtra("rating", String.valueOf(rating));
                    intent.putExtra("participate_name", callParticipants);
                    startActivity(intent);
                }else if(Utils.getSecondsFromTime(Utils.convertDate("hh:mm:ss", callDuration, "mm:ss")) < 20){
                    Intent intent = new Intent(CallRatingActivity.this, FeedbackShortCallActivity.class);
                    intent.putExtra("call_duration", callDuration);
                    intent.putExtra("call_start", callStart);
                    intent.putExtra("call_end", callEnd);
                    intent.putExtra("rating", String.valueOf(rating));
                    intent.putExtra("participate_name", callParticipants);
                    startActivity(intent);
                } else {
                    HashMap<String, String> hasMap = new HashMap<>();
                    hasMap.put("user_id", Session.getUserId());
                    hasMap.put("call_duration", callDuration);
                    hasMap.put("rating", String.valueOf(rating));
                    // The description is empty because no form text is collected on this route.
                    hasMap.put("description", "");
                    hasMap.put("start_time", callStart);
                    hasMap.put("end_time", callEnd);
                    hasMap.put("participate_name", getParticipantsList());
                    hasMap.put("app_name", getResources().getString(R.string.app_name));
                    // The session's emergency id goes along as broadcast_id.
                    hasMap.put("broadcast_id", Session.getEmergencyId());

                    // The request runs asynchronously. On success the server's response is shown
                    // as a toast and the thank-you screen opens with the rating. On error this
                    // screen stays open, so Submit can be pressed again.
                    DataManager.getDataManager().saveCallFeedback(hasMap, new RetrofitCallback<String>() {
                        @Override
                        public void onSuccess(String response) {

                            showToast(response);
                            Intent intent = new Intent(CallRatingActivity.this, FeedbackActivity.class);
                            intent.putExtra("rating", String.valueOf(rating));
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        public void onError(String errorMessage) {
                            showToast(errorMessage);
                        }
                    });
                }
            }
        });

        //rating 1 very poor
        //rating 2 poor
        //rating 3 satisfactory
        //rating 4 good
        //rating 5 excellent


        imgVeryPoor.setOnClickListener(new View.OnClickListener() {
            // Each image sets its rating, highlights itself and clears the other four backgrounds,
            // so at most one image is highlighted at a time.
            @Override
            public void onClick(View v) {
                rating = 1;
                imgVeryPoor.setBackgroundColor(getResources().getColor(R.color.grey1));
                imgGood.setBackground(null);
                imgExcellent.setBackground(null);
                imgSatisfactory.setBackground(null);
                imgPoor.setBackground(null);
            }
        });

        imgPoor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rating = 2;
                imgPoor.setBackgroundColor(getResources().getColor(R.color.grey1));
                imgGood.setBackground(null);
                imgExcellent.setBackground(null);
                imgVeryPoor.setBackground(null);
                imgSatisfactory.setBackground(null);
            }
        });

        imgSatisfactory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rating = 3;
                imgSatisfactory.setBackgroundColor(getResources().getColor(R.color.grey1));
                imgGood.setBackground(null);
                imgExcellent.setBackground(null);
                imgVeryPoor.setBackground(null);
                imgPoor.setBackground(null);

            }
        });

        imgGood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rating = 4;
                imgGood.setBackgroundColor(getResources().getColor(R.color.grey1));
                imgExcellent.setBackground(null);
                imgVeryPoor.setBackground(null);
                imgPoor.setBackground(null);
                imgSatisfactory.setBackground(null);
            }
        });

        imgExcellent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rating = 5;
                imgExcellent.setBackgroundColor(getResources().getColor(R.color.grey1));
                imgGood.setBackground(null);
                imgVeryPoor.setBackground(null);
                imgPoor.setBackground(null);
                imgSatisfactory.setBackground(null);
            }
        });
    }


    /**
     * Maps ratings 1–5 to their rating drawables; any other value falls back to the five-of-five
     * drawable.
     */
    private int getRating(int rating) {
        switch (rating) {
            case 1:
                return R.drawable.ic_rating_1_of_5;
            case 2:
                return R.drawable.ic_rating_2_of_5;
            case 3:
                return R.drawable.ic_rating_3_of_5;
            case 4:
                return R.drawable.ic_rating_4_of_5;
            case 5:
                return R.drawable.ic_rating_5_of_5;
            default:
                return R.drawable.ic_rating_5_of_5;
        }
    }

    /**
     * Builds the participant list as a JSON array of objects with user_id and name. If a put
     * fails, the exception is printed and the object is still added with whatever fields it got.
     */
    private String getParticipantsList() {
        ArrayList<JSONObject> jsonObjects = new ArrayList<>();
        for (CallParticipants participant : callParticipants) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", participant.getUserId());
                jsonObject.put("name", participant.getName());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonObjects.add(jsonObject);
        }
        // Each JSONObject prints as JSON, so the result reads like "[{...}, {...}]", or "[]" when
        // there are no participants.
        return jsonObjects.toString();
    }
}
