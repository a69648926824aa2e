package com.britevan.tiatele.activities;

/**
 * Group video call room (jobs C5, C6), opened with the conference options of the room. Its screen comes with the group-call issue.
 */
public class JitsyVideoViewActivity extends BaseActivity {
}
