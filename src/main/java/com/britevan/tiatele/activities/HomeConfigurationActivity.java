/*
 * Lets the user pick a home screen from three fixed options (patient list, emergency call, doctor
 * directory), with ids "1" to "3" and localized names, shown in a RecyclerView. Save stores the
 * selected option's id in Session and goes to the home activity. The connection-status receiver is
 * registered in onResume and removed in onPause.
 */
package com.britevan.tiatele.activities;

import android.os.Bundle;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.britevan.tiatele.R;
import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.adapters.HomeConfigurationRecyclerAdapter;
import com.britevan.tiatele.models.Screen;

import java.util.ArrayList;

/************************************************************************
 * HomeConfigurationActivity
 *
 ***********************************************************************/
public class HomeConfigurationActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private Button save;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_configuration);
        setToolBar(getResources().getString(R.string.home_configuration));
        setNavigationDrawer();
        initConnectionStatusViews();
        
        recyclerView = findViewById(R.id.recycler_screen);
        save = findViewById(R.id.btn_save);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // These ids, not the names, are what Session stores as the home screen.
        ArrayList<Screen> screens = new ArrayList<>();
        Screen patientScreen = new Screen();
        patientScreen.setId("1");
        patientScreen.setName(getResources().getString(R.string.patient_list));
        screens.add(patientScreen);

        Screen emergencyCall = new Screen();
        emergencyCall.setId("2");
        emergencyCall.setName(getResources().getString(R.string.emergency_call));
        screens.add(emergencyCall);

        Screen doctorDirectory = new Screen();
        doctorDirectory.setId("3");
        doctorDirectory.setName(getResources().getString(R.string.doctor_directory));
        screens.add(doctorDirectory);

        HomeConfigurationRecyclerAdapter adapter = new HomeConfigurationRecyclerAdapter(screens, this);
        recyclerView.setAdapter(adapter);

        save.setOnClickListener(view -> {
            // The adapter tracks the selection; its id is saved before navigating home.
            Session.setHomeScreen(adapter.getSelectedScreen().getId());
            goToHomeActivity();
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause, so the connection receiver is active only while this screen is in
        // the foreground.
        registerReceiver(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unRegisterConnectionReceiver(this);
    }
}
