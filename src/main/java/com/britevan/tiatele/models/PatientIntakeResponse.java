/*
 * Collects the sections of an intake form reply as fields that Gson fills by JSON key; a fetch
 * that returns one section leaves the other fields null, so callers must null-check the part they
 * asked for.
 */
package com.britevan.tiatele.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Reply of the intake form fetches; each fetch fills the part of its own section.
 */
public class PatientIntakeResponse {

    /**
     * race_question and past_surgical_history map to a single question each, while the other
     * sections are lists.
     */
    @SerializedName("race_question")
    private IntakeQuestion raceQuestion;
    @SerializedName("workers_compensation_question")
    private ArrayList<IntakeQuestion> workersCompensationQuestion;
    @SerializedName("intake_past_medications")
    private ArrayList<IntakeMedication> intakePastMedications;
    @SerializedName("past_surgical_history")
    private IntakeQuestion pastSurgicalHistory;
    @SerializedName("other_values")
    private ArrayList<OtherValue> otherValues;
    @SerializedName("family_members")
    private ArrayList<FamilyMember> familyMembers;
    /**
     * family_details holds IntakeQuestion items, so each comes with its own type, text and option
     * list like any other question.
     */
    @SerializedName("family_details")
    private ArrayList<IntakeQuestion> familyDetails;
    @SerializedName("icd_codes")
    private ArrayList<ICDCode> icdCodes;

    public IntakeQuestion getRaceQuestion() {
        return raceQuestion;
    }

    public ArrayList<IntakeQuestion> getWorkersCompensationQuestion() {
        return workersCompensationQuestion;
    }

    public ArrayList<IntakeMedication> getIntakePastMedications() {
        return intakePastMedications;
    }

    public IntakeQuestion getPastSurgicalHistory() {
        return pastSurgicalHistory;
    }

    public ArrayList<OtherValue> getOtherValues() {
        return otherValues;
    }

    public ArrayList<FamilyMember> getFamilyMembers() {
        return familyMembers;
    }

    public ArrayList<IntakeQuestion> getFamilyDetails() {
        return familyDetails;
    }

    public ArrayList<ICDCode> getIcdCodes() {
        return icdCodes;
    }
}
