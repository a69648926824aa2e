/*
 * Holds one image record, with its date, patient id, file name and path, plus an optional list of
 * child records of the same type, and lets Android carry it between components in a Parcel.
 * writeToParcel and the protected Parcel constructor must stay in step: four strings, then the
 * typed list, read back in the same order, with CREATOR rebuilding each nested record through that
 * constructor.
 */
package com.britevan.tiatele.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class MarkedImage implements Parcelable {
    private String date;
    private String  patient_id;
    private String  filename;
    private String  file_path;
    /**
     * Nested records of this same class; they are parcelled recursively, so each child brings its
     * own images list along with it.
     */
    private ArrayList<MarkedImage> images;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public ArrayList<MarkedImage> getImages() {
        return images;
    }

    public void setImages(ArrayList<MarkedImage> images) {
        this.images = images;
    }

    public String getPatient_id() {
        return patient_id;
    }

    public void setPatient_id(String patient_id) {
        this.patient_id = patient_id;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFile_path() {
        return file_path;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }

    public MarkedImage() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.date);
        dest.writeString(this.patient_id);
        dest.writeString(this.filename);
        dest.writeString(this.file_path);
        // A null list is written as a -1 count, so it comes back from createTypedArrayList as null
        // rather than as an empty list.
        dest.writeTypedList(this.images);
    }

    protected MarkedImage(Parcel in) {
        this.date = in.readString();
        this.patient_id = in.readString();
        this.filename = in.readString();
        this.file_path = in.readString();
        this.images = in.createTypedArrayList(MarkedImage.CREATOR);
    }

    public static final Parcelable.Creator<MarkedImage> CREATOR = new Parcelable.Creator<MarkedImage>() {
        @Override
        public MarkedImage createFromParcel(Parcel source) {
            return new MarkedImage(source);
        }

        @Override
        public MarkedImage[] newArray(int size) {
            return new MarkedImage[size];
        }
    };


}
