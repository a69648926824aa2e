package com.britevan.tiatele.activities;

/**
 * Adds a past medication to the intake form (job F9). Its screen comes with the forms issue.
 */
public class IntakeAddPastMedicationActivity extends BaseActivity {
}
