/*
 * Holds one screening record that Gson parses from JSON. Its string fields map to snake_case keys
 * through @SerializedName, and two nested lists hold further Screening objects. It also implements
 * Parcelable so a record and its nested lists can pass between Android components. writeToParcel
 * and the Parcel constructor must handle the same fields in the same order, and CREATOR rebuilds
 * each object, including every nested element, through that constructor. The setters and getters
 * only store and return fields, with no checks.
 */
package com.britevan.tiatele.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Screening implements Parcelable {

    @SerializedName("batch_id")
    private String batchid;

    @SerializedName("created_at")
    private String createdat;

    @SerializedName("doctor_name")
    private String doctorname;

    private String id;

    private String type;

    @SerializedName("encounter_id")
    private String encounterid;

    /**
     * Kept as a String, so a score that is not a number is stored as it came, and any arithmetic
     * needs parsing by the caller.
     */
    private String score;

    private String template;

    @SerializedName("created_by")
    private String createdby;

    @SerializedName("viral_master_id")
    private String masterid;

    @SerializedName("viral_map_id")
    private String mapid;

    @SerializedName("viral_map_name")
    private String mapname;

    /**
     * Package-private, unlike the other fields, so classes in the models package can read or set
     * it directly as well as through getAnswer and setAnswer.
     */
    String answer;

    /**
     * Each element is itself a Screening, so records can nest to any depth, and Gson builds the
     * nested objects with the same field mapping.
     */
    @SerializedName("screening_list")
    private ArrayList<Screening> screeninglist;

    @SerializedName("saved_data")
    private ArrayList<Screening> saveddata;

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setEncounterid(String encounterid) {
        this.encounterid = encounterid;
    }

    public String getEncounterid() {
        return encounterid;
    }

    public void setCreatedat(String createdat) {
        this.createdat = createdat;
    }

    public String getCreatedat() {
        return createdat;
    }

    public void setDoctorname(String doctorname) {
        this.doctorname = doctorname;
    }

    public String getDoctorname() {
        return doctorname;
    }

    public void setBatchid(String batchid) {
        this.batchid = batchid;
    }

    public String getBatchid() {
        return batchid;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getScore() {
        return score;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public String getTemplate() {
        return template;
    }

    public ArrayList<Screening> getSaveddata() {
        return saveddata;
    }

    public void setSaveddata(ArrayList<Screening> saveddata) {
        this.saveddata = saveddata;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getMapid() {
        return mapid;
    }

    public void setMapid(String mapid) {
        this.mapid = mapid;
    }

    public void setMasterid(String masterid) {
        this.masterid = masterid;
    }

    public String getMasterid() {
        return masterid;
    }

    public void setMapname(String mapname) {
        this.mapname = mapname;
    }

    public String getMapname() {
        return mapname;
    }

    public String getCreatedby() {
        return createdby;
    }

    public void setCreatedby(String createdby) {
        this.createdby = createdby;
    }

    public ArrayList<Screening> getScreeninglist() {
        return screeninglist;
    }

    public void setScreeninglist(ArrayList<Screening> screeninglist) {
        this.screeninglist = screeninglist;
    }

    /**
     * Returns the same object as the static CREATOR field, for code that reaches it through a
     * getter.
     */
    public static Creator<Screening> getCREATOR() {
        return CREATOR;
    }

    /**
     * Used by Gson and by callers building a record by hand; every field starts null.
     */
    public Screening() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the contract with the Parcel constructor: thirteen strings, then the
        // two lists. A new field must go at the same position in both places, or every later read
        // is shifted onto the wrong value.
        dest.writeString(this.batchid);
        dest.writeString(this.createdat);
        dest.writeString(this.doctorname);
        dest.writeString(this.id);
        dest.writeString(this.type);
        dest.writeString(this.encounterid);
        dest.writeString(this.score);
        dest.writeString(this.template);
        dest.writeString(this.createdby);
        dest.writeString(this.masterid);
        dest.writeString(this.mapid);
        dest.writeString(this.mapname);
        dest.writeString(this.answer);
        // writeTypedList writes a length of -1 for a null list, and createTypedArrayList turns
        // that back into null, so a missing list stays null rather than becoming empty.
        dest.writeTypedList(this.screeninglist);
        dest.writeTypedList(this.saveddata);
    }

    protected Screening(Parcel in) {
        this.batchid = in.readString();
        this.createdat = in.readString();
        this.doctorname = in.readString();
        this.id = in.readString();
        this.type = in.readString();
        this.encounterid = in.readString();
        this.score = in.readString();
        this.template = in.readString();
        this.createdby = in.readString();
        this.masterid = in.readString();
        this.mapid = in.readString();
        this.mapname = in.readString();
        this.answer = in.readString();
        // Each nested element is rebuilt through Screening.CREATOR, which calls this constructor
        // again for that element's own lists.
        this.screeninglist =in.createTypedArrayList(Screening.CREATOR);
        this.saveddata = in.createTypedArrayList(Screening.CREATOR);
    }

    public static final Parcelable.Creator<Screening> CREATOR = new Parcelable.Creator<Screening>() {
        @Override
        public Screening createFromParcel(Parcel source) {
            return new Screening(source);
        }

        @Override
        public Screening[] newArray(int size) {
            return new Screening[size];
        }
    };
}
