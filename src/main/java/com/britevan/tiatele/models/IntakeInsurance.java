package com.britevan.tiatele.models;

/**
 * Reply of fetchPatientInsuranceList and fetchIntakeInsurancePresetData. Nothing reads a field of
 * it.
 */
public class IntakeInsurance {
}
