/*
 * Shows the app version and the stored location, and opens the password, organization and
 * favourites screens from tap handlers referenced by name. Editing the location in a popup writes
 * it to Session and pushes it through SocketConnection.updateCartLocation. The label is then
 * refreshed with the same empty-value fallback used at creation. While resumed, the activity holds
 * two receivers, both released in onPause: one plays a notification sound for new-message
 * broadcasts, and the other is a connection receiver registered through the base class.
 */
package com.britevan.tiatele.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.britevan.tiatele.Connectors.SocketConnection;
import com.britevan.tiatele.R;
import com.britevan.tiatele.Sessions.Session;
import com.britevan.tiatele.app.TiaPerpheralApp;
import com.britevan.tiatele.utilities.Utils;

/**
 * Settings activity
 */
public class SettingsActivity extends BaseActivity {

    Boolean clickValue;
    private TextView txtVersion;
    private BroadcastReceiver mReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setToolBar(getResources().getString(R.string.settings));
        // Records this instance as the application's current activity.
        TiaPerpheralApp.currentActivity = this;
        txtVersion = (TextView) findViewById(R.id.txtVersion);

        // The location label below falls back to a prompt string whenever Session holds no
        // location.
        txtVersion.setText("Version " + Utils.getVersionName(this));

        ((TextView) findViewById(R.id.txtLocation)).setText(getString(R.string.location, (TextUtils.isEmpty(Session.getLocation())) ? getString(R.string.not_entered_tap_to_enter_newone) : Session.getLocation()));
    }

    @Override
    protected void onStart() {
        super.onStart();
        setNavigationDrawer();
        initConnectionStatusViews();
    }


    /**
     * This method is to handle on click event of location textview.
     * When we click on the location textview, a popup will be displayed where we can enter location.
     *
     * @param view View.
     */
    public void onLocationTextviewTapped(View view) {
        LayoutInflater layoutInflater
                = (LayoutInflater) getBaseContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popup_location, null);

        // When we click on the location textview, a popup will be displayed
        final AlertDialog.Builder addAlertBuilder = new AlertDialog.Builder(this);
        addAlertBuilder.setView(popupView);

        final AlertDialog addAlertDialog = addAlertBuilder.create();
        addAlertDialog.show();
        Button btnSave = (Button) popupView.findViewById(R.id.buttonSend);
        Button btnCancel = (Button) popupView.findViewById(R.id.buttonCancel);
        EditText editLocation = (EditText) popupView.findViewById(R.id.edit_location);

        // Showing existing entered location in the textbox
        editLocation.setText(Session.getLocation());

        //location save button on click event
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addAlertDialog.dismiss();
                // The text is trimmed before it is stored, so a blank entry becomes empty and the
                // label shows the not-entered prompt.
                Session.setLocation(editLocation.getText().toString().trim());
                SocketConnection.updateCartLocation(editLocation.getText().toString().trim());
                ((TextView) findViewById(R.id.txtLocation)).setText(getString(R.string.location, (TextUtils.isEmpty(Session.getLocation())) ? getString(R.string.not_entered_tap_to_enter_newone) : Session.getLocation()));
            }
        });

        //location cancel button on click event
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addAlertDialog.dismiss();
            }
        });
        // Together with setCancelable(false), this leaves Save or Cancel as the only ways to close
        // the popup, and both calls still take effect on a dialog that is already showing.
        addAlertDialog.setCanceledOnTouchOutside(false);
        addAlertDialog.setCancelable(false);

    }


    /**
     * Stores the current emergency chat on/off state in the session.
     */
    private void sendEmergencyChatNotification() {
        boolean isOnCall = Session.getEmergencyChatOnOff();
        if (isOnCall) {
            Session.setEmergencyChatOnOff(true);
        } else {
            Session.setEmergencyChatOnOff(false);
        }
        Session.mEditor.apply();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both registrations are undone in onPause. A new mReceiver is built on each resume, so
        // the one unregistered is the one registered last.
        registerReceiver();
        registerReceiver(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
        unRegisterConnectionReceiver(this);
    }


    /**
     * Listens for new message broadcasts and plays the notification sound.
     */
    private void registerReceiver() {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                Log.d("TiaMD ", "Broadcast Received" + action);
                // Only the newmessage action is handled, and the filter below admits only that
                // action; it triggers sound and vibration through Utils.
                switch (action) {
                    case "com.britevan.rapidresponzcph.Services.newmessage":
                        Utils.playNotificationSoundVibrate();
                        break;
                }
            }
        };

        IntentFilter filter = new IntentFilter("com.britevan.rapidresponzcph.Services.newmessage");
        registerReceiver(mReceiver, filter);
    }

    // changepassword for individual user- Inbuilt login
    public void onPasswordChangeTextviewTapped(View view) {
        Intent intent = new Intent(this, PasswordChangeActivity.class);
        startActivity(intent);
    }

    public void onOrganizationChangeTextviewTapped(View view) {
        // allow user to change the organization
        Intent intent = new Intent(this, OrganizationListActivity.class);
        intent.putExtra("from_settings", true);
        // Opens the organization list with from_settings set to true and with
        // FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void onMakeFavouritesTextviewTapped(View view) {
        // allow user to make favourites
        Intent intent = new Intent(this, MakeFavouritesActivity.class);
        startActivity(intent);
    }
}
