package com.britevan.tiatele.activities;

/**
 * Patient search for the vitals screen (HomeActivity, request 4). Its screen comes with the devices issue.
 */
public class PatientListActivity extends BaseActivity {
}
