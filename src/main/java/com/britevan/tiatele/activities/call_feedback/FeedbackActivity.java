/*
 * Thank-you screen that shows the image for the rating passed as a string extra and returns to the
 * patient dashboard when Complete is tapped.
 */
package com.britevan.tiatele.activities.call_feedback;

import android.os.Bundle;
import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.britevan.tiatele.R;
import com.britevan.tiatele.activities.BaseActivity;
import com.britevan.tiatele.activities.DashBoardPatientActivity;

import de.hdodenhof.circleimageview.CircleImageView;

public class FeedbackActivity extends BaseActivity {

    MaterialButton btnComplete;
    CircleImageView imgRating;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setToolBar(getString(R.string.thankyou));
        setNavigationDrawer();
        btnComplete = findViewById(R.id.btnComplete);
        imgRating = findViewById(R.id.imgRating);
        // The rating comes as a string from "1" to "5", as CallRatingActivity sends it. Any other
        // value matches no case, so the image keeps whatever the layout gives it, and so does a
        // missing extra.
        if(getIntent().hasExtra("rating")){
            switch (getIntent().getStringExtra("rating")) {
                case "1":
                    imgRating.setImageResource(R.drawable.ic_rating_1_of_5);
                    break;
                case "2":
                    imgRating.setImageResource(R.drawable.ic_rating_2_of_5);
                    break;

                case "3":
                    imgRating.setImageResource(R.drawable.ic_rating_3_of_5);
                    break;

                case "4":
                    imgRating.setImageResource(R.drawable.ic_rating_4_of_5);
                    break;

                case "5":
                    imgRating.setImageResource(R.drawable.ic_rating_5_of_5);
                    break;

            }

        }

        btnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Unlike Skip on the rating screen, this does not call finish() itself.
               gotoFreshActivity(DashBoardPatientActivity.class);

            }
        });
    }
}
