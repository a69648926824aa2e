/*
 * Holds one uploaded lab document's file name, image, document type, title, notes and update date
 * and time as plain strings, and passes it between Android components as a Parcelable. Values go
 * into the Parcel by position only, so writeToParcel and the Parcel constructor must keep the same
 * seven-string order, which ends with filename even though that field is declared first.
 */
package com.britevan.tiatele.models;

import android.os.Parcel;
import android.os.Parcelable;

public class UploadLabList implements Parcelable {


    private String filename;

    private String image;
    private String documentType;
    private String Title;
    private String notes;

    private String updatedDate;
    private String updatedTime;

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFilename() {
        return filename;
    }


    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }


    public void setTitle(String title) {
        this.Title = title;
    }

    public String getTitle() {
        return Title;
    }


    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getNotes() {
        return notes;
    }


    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }

    public String getDocumentType() {
        return documentType;
    }


    public void setUpdatedDate(String updatedDate) {
        this.updatedDate = updatedDate;
    }

    public String getUpdatedDate() {
        return updatedDate;
    }

    public void setUpdatedTime(String updatedTime) {
        this.updatedTime = updatedTime;
    }

    public String getUpdatedTime() {
        return updatedTime;
    }

    /**
     * Reads the seven strings in exactly the order writeToParcel wrote them. Swapping two lines
     * would not fail; it would silently put, for example, the notes text into the title. A null
     * string written by writeString comes back as null.
     */
    public UploadLabList(Parcel in) {
        image = in.readString();
        documentType = in.readString();
        Title = in.readString();
        notes = in.readString();
        updatedDate = in.readString();
        updatedTime = in.readString();
        filename = in.readString();
    }

    public static final Creator<UploadLabList> CREATOR = new Creator<UploadLabList>() {
        @Override
        public UploadLabList createFromParcel(Parcel in) {
            return new UploadLabList(in);
        }

        @Override
        public UploadLabList[] newArray(int size) {
            return new UploadLabList[size];
        }
    };

    /**
     * Leaves every field null, for callers that fill the object through the setters.
     */
    public UploadLabList() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(image);
        parcel.writeString(documentType);
        parcel.writeString(Title);
        parcel.writeString(notes);
        parcel.writeString(updatedDate);
        parcel.writeString(updatedTime);
        parcel.writeString(filename);
    }
}
