/*
 * Final thank-you screen whose only control, Complete, opens the patient dashboard through
 * gotoFreshActivity.
 */
package com.britevan.tiatele.activities.call_feedback;

import android.os.Bundle;
import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.britevan.tiatele.R;
import com.britevan.tiatele.activities.BaseActivity;
import com.britevan.tiatele.activities.DashBoardPatientActivity;

public class FeedbackCompleteActivity extends BaseActivity {

    MaterialButton btnComplete;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_complete);
        btnComplete = findViewById(R.id.btnComplete);
        setToolBar(getString(R.string.thankyou));
        setNavigationDrawer();

        btnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes to the same destination as FeedbackActivity's Complete button.
                gotoFreshActivity(DashBoardPatientActivity.class);

            }
        });
    }

}
