/*
 * Carries one recent-chat row from the JSON reply to list screens, and between screens as a
 * Parcelable. Gson fills the fields by their JSON keys, and the getters expose them read-only.
 * writeToParcel and the Parcel constructor copy the seven strings in one shared order, and that
 * order is the only link between the two sides.
 */
package com.britevan.tiatele.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One thread of the recent-chats list: the other party, the last message (AES text, or a file
 * name when type is "file") and its UTC time as "yyyy-MM-dd HH:mm:ss".
 */
public class ChatRecent implements Parcelable {

    /**
     * The annotation keys are the snake_case JSON names. A Java field can be renamed freely, but a
     * changed key leaves that field null after parsing.
     */
    @SerializedName("doctor_id")
    private String doctorId;
    @SerializedName("doc_name")
    private String docName;
    @SerializedName("profile_image")
    private String profileImage;
    /**
     * type has no annotation, so Gson matches the JSON key "type" by the field name itself; the
     * same holds for message.
     */
    private String type;
    @SerializedName("file_name")
    private String fileName;
    private String message;
    @SerializedName("created_at")
    private String createdAt;

    public ChatRecent() {
    }

    public String getDoctorId() {
        return doctorId;
    }

    public String getDocName() {
        return docName;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public String getType() {
        return type;
    }

    public String getFileName() {
        return fileName;
    }

    public String getMessage() {
        return message;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor exactly: doctorId first, createdAt last.
        dest.writeString(this.doctorId);
        dest.writeString(this.docName);
        dest.writeString(this.profileImage);
        dest.writeString(this.type);
        dest.writeString(this.fileName);
        dest.writeString(this.message);
        dest.writeString(this.createdAt);
    }

    protected ChatRecent(Parcel in) {
        this.doctorId = in.readString();
        this.docName = in.readString();
        this.profileImage = in.readString();
        this.type = in.readString();
        this.fileName = in.readString();
        this.message = in.readString();
        this.createdAt = in.readString();
    }

    public static final Parcelable.Creator<ChatRecent> CREATOR = new Parcelable.Creator<ChatRecent>() {
        @Override
        public ChatRecent createFromParcel(Parcel source) {
            return new ChatRecent(source);
        }

        @Override
        public ChatRecent[] newArray(int size) {
            return new ChatRecent[size];
        }
    };
}
