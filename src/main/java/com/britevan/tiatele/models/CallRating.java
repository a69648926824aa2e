/*
 * Models a rating questionnaire that Gson parses from JSON. One type serves as a heading, as a
 * question with its type, and as the container of nested form items under form_items. It travels
 * between Android components as a Parcelable, and writeToParcel and the Parcel constructor share
 * one field order that starts with id.
 */
package com.britevan.tiatele.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CallRating implements Parcelable {

    @SerializedName("question_head")
    private String questionHead;

    @SerializedName("question")
    private String question;

    @SerializedName("question_type")
    private String questionType;

    @SerializedName("type")
    private String type;

    @SerializedName("form_items")
    private ArrayList<CallRating> ArraylistformItems;
    /**
     * Has no annotation, so Gson reads it from a key named id; it is also the first value in the
     * parcel.
     */
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * This pair and the getFormItems/setFormItems pair below read and write the same field, so a
     * change made through either pair is seen by the other.
     */
    public ArrayList<CallRating> getArraylistformItems() {
        return ArraylistformItems;
    }

    public void setArraylistformItems(ArrayList<CallRating> arraylistformItems) {
        ArraylistformItems = arraylistformItems;
    }

    public String getQuestionHead() {
        return questionHead;
    }

    public void setQuestionHead(String questionHead) {
        this.questionHead = questionHead;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getQuestionType() {
        return questionType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ArrayList<CallRating> getFormItems() {
        return ArraylistformItems;
    }

    public void setFormItems(ArrayList<CallRating> ArraylistformItems) {
        this.ArraylistformItems = ArraylistformItems;
    }

    public static Creator<CallRating> getCREATOR() {
        return CREATOR;
    }


    public static final Parcelable.Creator<CallRating> CREATOR = new Parcelable.Creator<CallRating>() {
        public CallRating createFromParcel(Parcel in) {
            return new CallRating(in);
        }

        public CallRating[] newArray(int size) {
            return new CallRating[size];
        }
    };

    public CallRating() {
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here (id, then the text fields, then the nested list) differs from the
        // declaration order; the constructor below follows this order, not the field order.
        dest.writeString(this.id);
        dest.writeString(this.questionHead);
        dest.writeString(this.question);
        dest.writeString(this.questionType);
        dest.writeString(this.type);
        dest.writeTypedList(this.ArraylistformItems);
    }

    protected CallRating(Parcel in) {
        this.id = in.readString();
        this.questionHead = in.readString();
        this.question = in.readString();
        this.questionType = in.readString();
        this.type = in.readString();
        // Rebuilds the nested items with this class's CREATOR, so each item may itself hold more
        // items.
        this.ArraylistformItems = in.createTypedArrayList(CallRating.CREATOR);
    }
}
