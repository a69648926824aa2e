/*
 * Reads the appointment from the "patient_data" extra, places the map and the caption on its
 * stored coordinates, and turns every map tap into a location save. A tap updates the caption at
 * once, then sends the user, the patient and the new coordinates through PatientListPresenter
 * under a loading dialog. onPatientLocationUpdate or showErrorMessage closes the dialog and shows
 * the server's text.
 */
package com.britevan.tiatele.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.britevan.tiatele.R;
import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.models.Appointment;
import com.britevan.tiatele.presenters.PatientListPresenter;
import com.britevan.tiatele.views.PatientsView;

import java.util.HashMap;

import stubs.maps.PlainMapView;

/**
 * Shows the location of an appointment's patient on the map; a location moved on the map is saved
 * for the patient.
 */
public class MapsActivity extends BaseActivity implements PatientsView {
    private Appointment appointment;
    private TextView txtLocation;
    private PatientListPresenter patientListPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        setNavigationDrawer();
        setToolBar(getResources().getString(R.string.patient_location));
        appointment = getIntent().getParcelableExtra("patient_data");
        patientListPresenter = new PatientListPresenter(this);
        txtLocation = findViewById(R.id.txtLocation);
        PlainMapView mapView = findViewById(R.id.mapView);
        // As in the appointment list, a patient without a location has none to show.
        if (!TextUtils.isEmpty(appointment.getLatitude()) && !TextUtils.isEmpty(appointment.getLongitude())) {
            // Coordinates arrive as text and are parsed here; both must be non-empty for the map
            // to be placed.
            double latitude = Double.parseDouble(appointment.getLatitude());
            double longitude = Double.parseDouble(appointment.getLongitude());
            mapView.setLocation(latitude, longitude);
            showLocation(latitude, longitude);
        }
        // Each tap saves at once; there is no separate confirm step.
        mapView.setOnMapClickListener(this::savePatientLocation);
    }

    private void showLocation(double latitude, double longitude) {
        // The format string takes the name, latitude and longitude, in that order.
        txtLocation.setText(getString(R.string.patient_location_coordinates, appointment.getPatientName(), latitude, longitude));
    }

    private void savePatientLocation(double latitude, double longitude) {
        // The caption changes before the server answers, so it shows the tapped point whatever the
        // result.
        showLocation(latitude, longitude);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("user_id", Session.getUserId());
        hashMap.put("patient_id", appointment.getPatientId());
        // String.valueOf gives Java's double text: 12.5 is sent as "12.5", and 0.0001 as "1.0E-4".
        hashMap.put("latitude", String.valueOf(latitude));
        hashMap.put("longitude", String.valueOf(longitude));
        showLoading(this, getResources().getString(R.string.msg_please_wait));
        patientListPresenter.updatePatientLocation(hashMap);
    }

    @Override
    public void onPatientLocationUpdate(String response) {
        // Closes the dialog opened in savePatientLocation before showing the server's reply.
        hideLoading();
        showToast(response);
    }

    @Override
    public void showErrorMessage(String errorMsg) {
        hideLoading();
        showToast(errorMsg);
    }
}
