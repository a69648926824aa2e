package com.britevan.tiatele.activities;

/**
 * Appointment intake form (job F9). Its screen comes with the forms issue.
 */
public class IntakeFormActivity extends BaseActivity {
}
