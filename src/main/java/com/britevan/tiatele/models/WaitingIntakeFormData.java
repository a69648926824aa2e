/*
 * Groups one intake-form section: a head, a question type, a question text and the list of
 * IntakeQuestion items read from the JSON key form_items. It is parcelable for passing between
 * Android components. writeToParcel writes the three strings and then the list, and the protected
 * constructor reads them back in that order, rebuilding the list through IntakeQuestion.CREATOR.
 */
package com.britevan.tiatele.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class WaitingIntakeFormData implements Parcelable {


    @SerializedName(value = "question_head")
    String questionHead;

    @SerializedName(value = "question_type")
    String questionType;

    String question;

    /**
     * Package-private, and left null by Gson when form_items is missing. The getter returns it
     * without substituting an empty list.
     */
    @SerializedName(value = "form_items")
    ArrayList<IntakeQuestion>intakeQuestionArrayList;


    public String getQuestionHead() {
        return questionHead;
    }

    public void setQuestionHead(String questionHead) {
        this.questionHead = questionHead;
    }

    public String getQuestionType() {
        return questionType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public ArrayList<IntakeQuestion> getIntakeQuestionArrayList() {
        return intakeQuestionArrayList;
    }

    public void setIntakeQuestionArrayList(ArrayList<IntakeQuestion> intakeQuestionArrayList) {
        this.intakeQuestionArrayList = intakeQuestionArrayList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(questionHead);
        parcel.writeString(questionType);
        parcel.writeString(question);
        parcel.writeTypedList(intakeQuestionArrayList);
    }

    public static final Creator<WaitingIntakeFormData> CREATOR = new Creator<WaitingIntakeFormData>() {
        @Override
        public WaitingIntakeFormData createFromParcel(Parcel source) {
            return new WaitingIntakeFormData(source);
        }

        @Override
        public WaitingIntakeFormData[] newArray(int size) {
            return new WaitingIntakeFormData[size];
        }
    };

    /**
     * All fields start null until set.
     */
    public WaitingIntakeFormData() {

    }

    protected WaitingIntakeFormData(Parcel in) {
        questionHead = in.readString();
        questionType = in.readString();
        question = in.readString();
        intakeQuestionArrayList = in.createTypedArrayList(IntakeQuestion.CREATOR);
    }
}
