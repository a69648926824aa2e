package com.britevan.tiatele.activities;

/**
 * Appointment list (job C13), started after an assessment and after a QR sign-in. Its screen comes with the appointments issue.
 */
public class AppointmentListActivity extends BaseActivity {
}
