package com.britevan.tiatele.activities;

/**
 * Patient location map of an appointment (job F10). Its screen comes with the forms issue.
 */
public class MapsActivity extends BaseActivity {
}
