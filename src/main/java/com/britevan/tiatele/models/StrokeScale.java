/*
 * Extends IntakeQuestion with instruction title, text and number, text and image option lists of
 * StrokeOption, and a list of child StrokeScale steps. It also adds a total score, a stroke_data
 * list, and single nested StrokeScale objects under the stroke and heart keys, all filled by Gson
 * from JSON. Its parcel form is the IntakeQuestion part, written and read by the superclass,
 * followed by this class's fields in one fixed order. List elements are rebuilt through this
 * CREATOR, and the two single objects through readParcelable.
 */
package com.britevan.tiatele.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class StrokeScale extends IntakeQuestion implements Parcelable {

    @SerializedName("instruction_title")
    String instructionTitle;

    @SerializedName("instruction_text")
    String instructionText;

    @SerializedName("instruction_number")
    String instructionNumber;

    @SerializedName("text_options")
    ArrayList<StrokeOption> textOptionsArray;

    @SerializedName("image_options")
    ArrayList<StrokeOption> imageOptionsArray;

    @SerializedName("stroke_instructions")
    ArrayList<StrokeScale> strokeScalesArray;

    /**
     * Stored as the String received from JSON; nothing here computes it from the option lists.
     */
    @SerializedName("total_score")
    String totalScore;

    @SerializedName("stroke_data")
    ArrayList<StrokeScale> strokeScalesArrayData;

    /**
     * A single object, not a list, so it is parcelled with writeParcelable, which records its
     * class name before its contents and accepts null.
     */
    @SerializedName("stroke")
    StrokeScale strokeData;

    @SerializedName("heart")
    StrokeScale heartData;

    public StrokeScale getStrokeData() {
        return strokeData;
    }

    public void setStrokeData(StrokeScale strokeData) {
        this.strokeData = strokeData;
    }

    public StrokeScale getHeartData() {
        return heartData;
    }

    public void setHeartData(StrokeScale heartData) {
        this.heartData = heartData;
    }

    public ArrayList<StrokeScale> getStrokeScalesArrayData() {
        return strokeScalesArrayData;
    }

    public void setStrokeScalesArrayData(ArrayList<StrokeScale> strokeScalesArrayData) {
        this.strokeScalesArrayData = strokeScalesArrayData;
    }

    public void setTotalScore(String totalScore) {
        this.totalScore = totalScore;
    }

    public String getTotalScore() {
        return totalScore;
    }

    public ArrayList<StrokeOption> getTextOptionsArray() {
        return textOptionsArray;
    }

    public void setTextOptionsArray(ArrayList<StrokeOption> textOptionsArray) {
        this.textOptionsArray = textOptionsArray;
    }

    public ArrayList<StrokeOption> getImageOptionsArray() {
        return imageOptionsArray;
    }

    public void setImageOptionsArray(ArrayList<StrokeOption> imageOptionsArray) {
        this.imageOptionsArray = imageOptionsArray;
    }

    public static Creator<StrokeScale> getCREATOR() {
        return CREATOR;
    }

    /**
     * Overrides the inherited accessors, returning and assigning the id field declared in
     * IntakeQuestion directly.
     */
    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    public String getInstructionTitle() {
        return instructionTitle;
    }

    public void setInstructionTitle(String instructionTitle) {
        this.instructionTitle = instructionTitle;
    }

    public String getInstructionText() {
        return instructionText;
    }

    public void setInstructionText(String instructionText) {
        this.instructionText = instructionText;
    }

    public String getInstructionNumber() {
        return instructionNumber;
    }

    public void setInstructionNumber(String instructionNumber) {
        this.instructionNumber = instructionNumber;
    }

    public ArrayList<StrokeScale> getStrokeScalesArray() {
        return strokeScalesArray;
    }

    public void setStrokeScalesArray(ArrayList<StrokeScale> strokeScalesArray) {
        this.strokeScalesArray = strokeScalesArray;
    }

    /**
     * Used by Gson when building instances; the fields declared in this class start null.
     */
    public StrokeScale() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass fields must come first because the Parcel constructor calls super(in)
        // before reading anything else. Any other order would hand each field the bytes meant for
        // another.
        super.writeToParcel(dest, flags);
        dest.writeString(this.instructionTitle);
        dest.writeString(this.instructionText);
        dest.writeString(this.instructionNumber);
        dest.writeTypedList(this.textOptionsArray);
        dest.writeTypedList(this.imageOptionsArray);
        dest.writeTypedList(this.strokeScalesArray);
        dest.writeString(this.totalScore);
        dest.writeTypedList(this.strokeScalesArrayData);
        // A null strokeData or heartData is written as a null marker and comes back as null from
        // readParcelable.
        dest.writeParcelable(this.strokeData, flags);
        dest.writeParcelable(this.heartData, flags);
    }

    protected StrokeScale(Parcel in) {
        super(in);
        this.instructionTitle = in.readString();
        this.instructionText = in.readString();
        this.instructionNumber = in.readString();
        this.textOptionsArray = in.createTypedArrayList(StrokeOption.CREATOR);
        this.imageOptionsArray = in.createTypedArrayList(StrokeOption.CREATOR);
        this.strokeScalesArray = in.createTypedArrayList(StrokeScale.CREATOR);
        this.totalScore = in.readString();
        this.strokeScalesArrayData = in.createTypedArrayList(StrokeScale.CREATOR);
        // Passing the class loader of StrokeScale lets readParcelable find the CREATOR of the
        // class whose name was written into the parcel.
        this.strokeData = in.readParcelable(StrokeScale.class.getClassLoader());
        this.heartData = in.readParcelable(StrokeScale.class.getClassLoader());
    }

    public static final Parcelable.Creator<StrokeScale> CREATOR = new Parcelable.Creator<StrokeScale>() {
        @Override
        public StrokeScale createFromParcel(Parcel source) {
            return new StrokeScale(source);
        }

        @Override
        public StrokeScale[] newArray(int size) {
            return new StrokeScale[size];
        }
    };
}
