/*
 * Joins an existing meeting by the id typed in the box, through the shared SocketConnection. When
 * the socket is not connected, the tap only starts a connection, so the user must tap again once
 * it is up.
 */
package com.britevan.tiatele.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.button.MaterialButton;
import com.britevan.tiatele.Connectors.SocketConnection;
import com.britevan.tiatele.R;
import com.britevan.tiatele.utilities.OnSingleClickListener;
import com.britevan.tiatele.utilities.Utils;

public class JoinWithMeetingIDActivity extends BaseActivity {

    private EditText editGroupID;
    private MaterialButton btnJoin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_with_meeting_id);
        setToolBar(getResources().getString(R.string.join_call_with_meeting_id));
        setNavigationDrawer();
        initViews();
    }
    private void initViews() {
        editGroupID = findViewById(R.id.editTextGroupId);
        btnJoin = findViewById(R.id.btnJoin);
        btnJoin.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The id is passed exactly as typed, including any surrounding spaces.
                if (SocketConnection.isConnected()) {
                    Utils.showSoftKeyboard(editGroupID, JoinWithMeetingIDActivity.this);
                    editGroupID.requestFocus();
                    SocketConnection.joinExistingMeeting(editGroupID.getText().toString());
                } else {
                    // Connecting does not also join; the join runs on a later tap that finds the
                    // socket connected.
                    SocketConnection.connect();
                }

            }
        });

    }

}
