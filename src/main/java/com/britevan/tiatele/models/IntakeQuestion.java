/*
 * Models one form question with its option list, read from JSON by Gson and carried across Android
 * components as a Parcelable. writeToParcel writes five strings and then the option list, and the
 * Parcel constructor reads them back in that order, rebuilding each option through
 * IntakeOption.CREATOR.
 */
package com.britevan.tiatele.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One question of an intake or screening form, drawn by QuestionView by its question_type. id is
 * left package-private for StrokeScale, which extends this class and parcels this part first.
 */
public class IntakeQuestion implements Parcelable {

    String id;
    @SerializedName("question_type")
    private String questionType;
    @SerializedName("question_head")
    private String questionHead;
    private String question;
    private String value;
    @SerializedName("options")
    private ArrayList<IntakeOption> optionArrayList;

    public IntakeQuestion() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getQuestionType() {
        return questionType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public String getQuestionHead() {
        return questionHead;
    }

    public String getQuestion() {
        return question;
    }

    public String getValue() {
        return value;
    }

    public ArrayList<IntakeOption> getOptionArrayList() {
        return optionArrayList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.questionType);
        dest.writeString(this.questionHead);
        dest.writeString(this.question);
        dest.writeString(this.value);
        // A null option list is written as a marker that createTypedArrayList turns back into
        // null, so a missing list stays null and an empty one stays empty after the round trip.
        dest.writeTypedList(this.optionArrayList);
    }

    /**
     * Protected so a subclass can read this part first; adding or reordering fields here shifts
     * every field the subclass reads after it.
     */
    protected IntakeQuestion(Parcel in) {
        this.id = in.readString();
        this.questionType = in.readString();
        this.questionHead = in.readString();
        this.question = in.readString();
        this.value = in.readString();
        this.optionArrayList = in.createTypedArrayList(IntakeOption.CREATOR);
    }

    public static final Parcelable.Creator<IntakeQuestion> CREATOR = new Parcelable.Creator<IntakeQuestion>() {
        @Override
        public IntakeQuestion createFromParcel(Parcel source) {
            return new IntakeQuestion(source);
        }

        @Override
        public IntakeQuestion[] newArray(int size) {
            return new IntakeQuestion[size];
        }
    };
}
