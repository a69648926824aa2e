/*
 * Represents chat requests that Gson parses from JSON and that pass between Android components as
 * a Parcelable. One type holds either a single request, linking a broadcast to a user and a member
 * with a creation time, or the list of requests under chat_requests. writeToParcel and the Parcel
 * constructor share one field order that ends with the nested list.
 */
package com.britevan.tiatele.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ChatRequest implements Parcelable {
    @SerializedName("broadcast_id")
    String broadcastId;

   /**
    * The JSON keys user_id and user_name are stored in docId and docName, so these accessors
    * return the server's user fields.
    */
   @SerializedName("user_id")
    String docId;

    @SerializedName("user_name")
    String docName;

    @SerializedName("member_id")
    String memberId;

    @SerializedName("member_name")
    String memberName;

    /**
     * Kept as the raw string from the server; this class does no date parsing.
     */
    @SerializedName("created_at")
    String createdAt;
    @SerializedName("chat_requests")
    ArrayList<ChatRequest>chatRequestArrayList;

    public String getBroadcastId() {
        return broadcastId;
    }

    public void setBroadcastId(String broadcastId) {
        this.broadcastId = broadcastId;
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public String getDocName() {
        return docName;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public ArrayList<ChatRequest> getChatRequestArrayList() {
        return chatRequestArrayList;
    }

    public void setChatRequestArrayList(ArrayList<ChatRequest> chatRequestArrayList) {
        this.chatRequestArrayList = chatRequestArrayList;
    }

    public static Creator<ChatRequest> getCREATOR() {
        return CREATOR;
    }


    public static final Parcelable.Creator<ChatRequest> CREATOR = new Parcelable.Creator<ChatRequest>() {
        public ChatRequest createFromParcel(Parcel in) {
            return new ChatRequest(in);
        }

        public ChatRequest[] newArray(int size) {
            return new ChatRequest[size];
        }
    };

    public ChatRequest() {
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in declaration order and the constructor reads them back in that same
        // order, starting with broadcastId and then docId and ending with the list.
        dest.writeString(this.broadcastId);
        dest.writeString(this.docId);
        dest.writeString(this.docName);
        dest.writeString(this.memberId);
        dest.writeString(this.memberName);
        dest.writeString(this.createdAt);
        // Nested requests go through their own writeToParcel, and a null list is written as a
        // marker that createTypedArrayList turns back into null.
        dest.writeTypedList(this.chatRequestArrayList);
    }

    protected ChatRequest(Parcel in) {
        this.broadcastId = in.readString();
        this.docId = in.readString();
        this.docName = in.readString();
        this.memberId = in.readString();
        this.memberName = in.readString();
        this.createdAt = in.readString();
        this.chatRequestArrayList = in.createTypedArrayList(ChatRequest.CREATOR);
    }
}
