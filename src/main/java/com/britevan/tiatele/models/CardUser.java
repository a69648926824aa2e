/*
 * Holds the fields read from an ID card as plain strings and moves them between screens with
 * Android's Parcel mechanism. A screen fills an empty instance through the setters. writeToParcel
 * flattens all twelve fields in declaration order, and CREATOR rebuilds an instance by reading
 * them back in that same order. The parcel carries no field names, so the write order and the read
 * order are the only contract between sender and receiver.
 */
package com.britevan.tiatele.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holder data read from a national ID card (reader screens) and passed on between screens as a
 * Parcelable. ExpiyDate keeps the spelling its callers use.
 */
public class CardUser implements Parcelable {

    /**
     * Every field is a string and may be null; a null survives the parcel round trip because
     * writeString and readString both carry null.
     */
    private String identificationNumber;
    private String thaiName;
    private String title;
    private String firstName;
    private String middleName;
    private String lastName;
    private String address;
    private String issueDate;
    private String expiyDate;
    private String gender;
    private String dob;
    private String imageId;

    /**
     * A no-argument constructor lets a screen create an empty holder and fill it field by field.
     */
    public CardUser() {
    }

    public String getIdentificationNumber() {
        return identificationNumber;
    }

    public void setIdentificationNumber(String identificationNumber) {
        this.identificationNumber = identificationNumber;
    }

    public String getThaiName() {
        return thaiName;
    }

    public void setThaiName(String thaiName) {
        this.thaiName = thaiName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getIssueDate() {
        return issueDate;
    }

    public void setIssueDate(String issueDate) {
        this.issueDate = issueDate;
    }

    public String getExpiyDate() {
        return expiyDate;
    }

    public void setExpiyDate(String expiyDate) {
        this.expiyDate = expiyDate;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor, so the parcel needs no special-content
        // flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the twelve strings in declaration order. Any write that is inserted, removed or
        // moved needs the same change in the Parcel constructor, or every later field lands in the
        // wrong slot. For example, dropping the middleName write would put lastName's value into
        // middleName on the receiving side.
        dest.writeString(this.identificationNumber);
        dest.writeString(this.thaiName);
        dest.writeString(this.title);
        dest.writeString(this.firstName);
        dest.writeString(this.middleName);
        dest.writeString(this.lastName);
        dest.writeString(this.address);
        dest.writeString(this.issueDate);
        dest.writeString(this.expiyDate);
        dest.writeString(this.gender);
        dest.writeString(this.dob);
        dest.writeString(this.imageId);
    }

    /**
     * Reads the strings back one by one in writeToParcel's order. Outside code builds instances
     * from a parcel through CREATOR.
     */
    protected CardUser(Parcel in) {
        this.identificationNumber = in.readString();
        this.thaiName = in.readString();
        this.title = in.readString();
        this.firstName = in.readString();
        this.middleName = in.readString();
        this.lastName = in.readString();
        this.address = in.readString();
        this.issueDate = in.readString();
        this.expiyDate = in.readString();
        this.gender = in.readString();
        this.dob = in.readString();
        this.imageId = in.readString();
    }

    /**
     * Android looks up this static field by the name CREATOR when it unparcels, so the field must
     * stay public, static and named exactly this.
     */
    public static final Parcelable.Creator<CardUser> CREATOR = new Parcelable.Creator<CardUser>() {
        @Override
        public CardUser createFromParcel(Parcel source) {
            return new CardUser(source);
        }

        @Override
        public CardUser[] newArray(int size) {
            // Returns a typed array of the requested size, filled with nulls.
            return new CardUser[size];
        }
    };
}
