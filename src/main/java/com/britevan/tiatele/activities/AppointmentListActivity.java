package com.britevan.tiatele.activities;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.britevan.tiatele.R;
import com.britevan.tiatele.adapters.AppointmentRecyclerAdapter;
import com.britevan.tiatele.models.Appointment;
import com.britevan.tiatele.presenters.AppointmentListPresenter;
import com.britevan.tiatele.views.AppointmentsView;

import java.util.ArrayList;

/**
 * Appointment list, started after an assessment, after a QR sign-in and from the drawer.
 * Each row opens the intake form, the patient's map or the ID-card verification; the list is
 * fetched again on every return to it.
 */
public class AppointmentListActivity extends BaseActivity implements AppointmentsView {

    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_list);
        setToolBar(getResources().getString(R.string.drawer_appointments));
        setNavigationDrawer();
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        showLoading(this, getResources().getString(R.string.msg_please_wait));
        new AppointmentListPresenter(this).fetchAppointmentsList("", "", "", "", "", "");
    }

    @Override
    public void onFetchAppointmentList(ArrayList<Appointment> appointmentList) {
        hideLoading();
        findViewById(R.id.txtNoDataFound).setVisibility(appointmentList.isEmpty() ? View.VISIBLE : View.GONE);
        recyclerView.setAdapter(new AppointmentRecyclerAdapter(appointmentList, this));
    }
}
