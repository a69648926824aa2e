package com.britevan.tiatele.models;

import com.google.gson.annotations.SerializedName;

/**
 * One intake form of the waiting room: a tab of the intake screen.
 */
public class WaitingRoomIntakeHead {

    @SerializedName("form_id")
    private String formId;
    @SerializedName("form_name")
    private String formName;

    public String getFormId() {
        return formId;
    }

    public String getFormName() {
        return formName;
    }
}
