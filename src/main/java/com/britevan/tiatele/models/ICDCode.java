/*
 * Models an ICD problem code, which can also act as the container for a list of codes. Gson parses
 * it, and it travels between screens as a Parcelable. Seven scalar values and the nested list are
 * written and read in one fixed order. The two booleans are local flags, and the nested list is
 * parceled recursively through this class's own CREATOR.
 */
package com.britevan.tiatele.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One ICD problem code, and the reply of fetchproblem that holds the patient's problem list.
 * status marks a code added on this device and not saved yet; isSelected is the row's check state.
 * Neither has a JSON key of its own.
 */
public class ICDCode implements Parcelable {

    private String id;
    private String title;
    @SerializedName("code_icd10cm")
    private String codeICD10CM;
    @SerializedName("sct_concept_id")
    private String sctConceptId;
    @SerializedName("kndg_code")
    private String kndgCode;
    /**
     * On a new instance both flags start false. The setters are the only methods that change them.
     */
    private boolean status;
    private boolean isSelected;
    @SerializedName("icd_codes")
    private ArrayList<ICDCode> icdCodes;

    public ICDCode() {
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCodeICD10CM() {
        return codeICD10CM;
    }

    public String getSctConceptId() {
        return sctConceptId;
    }

    public String getKndgCode() {
        return kndgCode;
    }

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public boolean getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public ArrayList<ICDCode> getIcdCodes() {
        return icdCodes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.codeICD10CM);
        dest.writeString(this.sctConceptId);
        dest.writeString(this.kndgCode);
        // Each boolean takes one byte, 1 or 0, and any nonzero byte is read back as true.
        dest.writeByte(this.status ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        // The nested list is written last, and each child writes its own fields and its own
        // icdCodes in turn. For example, a container holding three codes whose lists are null
        // produces three full records, each ending in a null-list marker. A null list comes back
        // as null, not as an empty list.
        dest.writeTypedList(this.icdCodes);
    }

    protected ICDCode(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.codeICD10CM = in.readString();
        this.sctConceptId = in.readString();
        this.kndgCode = in.readString();
        this.status = in.readByte() != 0;
        this.isSelected = in.readByte() != 0;
        // This must use ICDCode.CREATOR to match writeTypedList. It rebuilds each child through
        // the Parcel constructor and recurses for any deeper list.
        this.icdCodes = in.createTypedArrayList(ICDCode.CREATOR);
    }

    public static final Parcelable.Creator<ICDCode> CREATOR = new Parcelable.Creator<ICDCode>() {
        @Override
        public ICDCode createFromParcel(Parcel source) {
            return new ICDCode(source);
        }

        @Override
        public ICDCode[] newArray(int size) {
            return new ICDCode[size];
        }
    };
}
