/*
 * Stand-in for org.jitsi.meet.sdk.JitsiMeetActivity of the Jitsi Meet SDK (not served by any
 * registry): a plain stand-in of the conference host, written from its callers in this project.
 * It is started with the options under the "JitsiMeetConferenceOptions" extra; it joins no media
 * server, shows the room and the user's name, and leaves the conference on its button or on back.
 */
package org.jitsi.meet.sdk;

import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class JitsiMeetActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JitsiMeetConferenceOptions options = (JitsiMeetConferenceOptions) getIntent().getSerializableExtra("JitsiMeetConferenceOptions");
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        screen.addView(text(android.R.id.text1, options.getRoom()));
        screen.addView(text(android.R.id.text2, options.getUserInfo() == null ? "" : options.getUserInfo().getDisplayName()));
        Button leave = new Button(this);
        leave.setId(android.R.id.button1);
        leave.setText("Leave");
        leave.setOnClickListener(v -> leave());
        screen.addView(leave);
        setContentView(screen);
    }

    private TextView text(int id, String text) {
        TextView view = new TextView(this);
        view.setId(id);
        view.setText(text);
        return view;
    }

    @Override
    public void onBackPressed() {
        leave();
    }

    /** The user leaves the conference: the host closes. */
    public void leave() {
        finish();
    }
}
