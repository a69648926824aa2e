/*
 * Confirms that an appointment request was submitted, with a message built as HTML from the doctor
 * name, speciality and experience extras; OK opens the patient dashboard and closes this screen.
 */
package com.britevan.tiatele.activities.appointment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.britevan.tiatele.R;
import com.britevan.tiatele.activities.BaseActivity;
import com.britevan.tiatele.activities.DashBoardPatientActivity;

public class AppointmentSubmitActivity extends BaseActivity {
    private String docname, doc_exp, doc_speciality;
    private TextView txtData, txtSpeciality, txtExp;
    private Button button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_submit);
        docname = getIntent().getStringExtra("doctor_name");
        doc_exp = getIntent().getStringExtra("doc_experience");
        doc_speciality = getIntent().getStringExtra("doc_speciality");
        initviews();
    }

    private void initviews() {
        txtData = findViewById(R.id.txtData);
        button = findViewById(R.id.btnOk);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() keeps this confirmation out of the back stack once the dashboard is
                // open.
                startActivity(new Intent(AppointmentSubmitActivity.this, DashBoardPatientActivity.class));
                finish();
            }
        });

        // Experience is optional: if it is empty the bracket reads "( Cardiology )", otherwise "(
        // Cardiology,10 years exp )". The br and b tags are turned into line breaks and bold text
        // by Html.fromHtml.
        String appointmentData = "Your appointment request with <br><b>Dr." + docname + "</b><br>( " + doc_speciality +
                (TextUtils.isEmpty(doc_exp) ? " )" : "," + doc_exp + " exp )") +
                ",<br>has been submitted. <br><br> " + getString(R.string.req_submit_availability);
        txtData.setText(Html.fromHtml(appointmentData));
    }
}
