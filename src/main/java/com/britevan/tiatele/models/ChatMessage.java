package com.britevan.tiatele.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One chat message: from the socket (chat history, sent and received messages) or the reply of
 * uploadMediaFile. A text message holds AES text in message; a file message has type "file" and
 * the file's URL in file_path. timestamp is a numeric string in milliseconds.
 */
public class ChatMessage implements Parcelable {

    private String sender;
    @SerializedName("sender_name")
    private String senderName;
    private String message;
    private String type;
    @SerializedName("file_path")
    private String filePath;
    private String timestamp;

    public ChatMessage() {
    }

    public String getSender() {
        return sender;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getMessage() {
        return message;
    }

    public String getType() {
        return type;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getTimestamp() {
        return timestamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sender);
        dest.writeString(this.senderName);
        dest.writeString(this.message);
        dest.writeString(this.type);
        dest.writeString(this.filePath);
        dest.writeString(this.timestamp);
    }

    protected ChatMessage(Parcel in) {
        this.sender = in.readString();
        this.senderName = in.readString();
        this.message = in.readString();
        this.type = in.readString();
        this.filePath = in.readString();
        this.timestamp = in.readString();
    }

    public static final Parcelable.Creator<ChatMessage> CREATOR = new Parcelable.Creator<ChatMessage>() {
        @Override
        public ChatMessage createFromParcel(Parcel source) {
            return new ChatMessage(source);
        }

        @Override
        public ChatMessage[] newArray(int size) {
            return new ChatMessage[size];
        }
    };
}
