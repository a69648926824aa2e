/*
 * Carries one recorded vital reading as strings: id, name, value, unit, colour code, added-by and
 * edited-by values, a patient-added flag, physician name and two time values. Gson fills it from
 * JSON, and the @SerializedName annotations tie the JSON keys to the Java fields, so renaming an
 * annotated field does not change which key it reads. To pass it between Android components,
 * writeToParcel writes eleven strings in a fixed order and the protected Parcel constructor reads
 * them back in that same order.
 */
package com.britevan.tiatele.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class VitalData implements Parcelable {
    private String vital_id;
    private String vitalName;

    @SerializedName(value = "vital_value")
    private String vitalValue;

    @SerializedName(value = "updated_at")
    private String time;

    @SerializedName(value = "added_by")
    private String addedBy;

    @SerializedName(value = "edited_by")
    private String updatedBy;

    @SerializedName(value = "patient_added")
    private String patientAdded;

    /**
     * Gson accepts either the key vitalUnit or the key unit for this field. If both appear in one
     * object, the one parsed last wins.
     */
    @SerializedName(alternate = {"unit"}, value = "vitalUnit")
    private String vitalUnit;
    private String color_code;

    public String getPhysicianName() {
        return physicianName;
    }

    public void setPhysicianName(String physicianName) {
        this.physicianName = physicianName;
    }

    /**
     * Declared after its accessors but parcelled like the other fields. Its JSON key is
     * physician_name.
     */
    @SerializedName(value = "physician_name")
    private String physicianName;

    @SerializedName(value = "vital_prescription_date_time")
    private  String vitalDate;

    public String getVitalDate() {
        return vitalDate;
    }

    public void setVitalDate(String vitalDate) {
        this.vitalDate = vitalDate;
    }

    public static final Creator<VitalData> CREATOR = new Creator<VitalData>() {
        @Override
        public VitalData createFromParcel(Parcel source) {
            return new VitalData(source);
        }

        @Override
        public VitalData[] newArray(int size) {
            return new VitalData[size];
        }
    };

    /**
     * Returns the same shared CREATOR instance as the public static field.
     */
    public static Creator<VitalData> getCREATOR() {
        return CREATOR;
    }

    public VitalData() {

    }

    public String getColor_code() {
        return color_code;
    }

    public void setColor_code(String color_code) {
        this.color_code = color_code;
    }

    public String getVital_id() {
        return vital_id;
    }

    public void setVital_id(String vital_id) {
        this.vital_id = vital_id;
    }

    public String getAddedBy() {
        return addedBy;
    }

    public void setAddedBy(String addedBy) {
        this.addedBy = addedBy;
    }

    public String getVitalName() {
        return vitalName;
    }

    public void setVitalName(String vitalName) {
        this.vitalName = vitalName;
    }

    public String getVitalValue() {
        return vitalValue;
    }

    public void setVitalValue(String vitalValue) {
        this.vitalValue = vitalValue;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getVitalUnit() {
        return vitalUnit;
    }

    public void setVitalUnit(String vitalUnit) {
        this.vitalUnit = vitalUnit;
    }

    public String getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }

    public String getPatientAdded() {
        return patientAdded;
    }

    public void setPatientAdded(String patientAdded) {
        this.patientAdded = patientAdded;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(vital_id);
        parcel.writeString(vitalName);
        parcel.writeString(vitalValue);
        parcel.writeString(time);
        parcel.writeString(addedBy);
        parcel.writeString(updatedBy);
        parcel.writeString(patientAdded);
        parcel.writeString(vitalUnit);
        parcel.writeString(color_code);
        parcel.writeString(physicianName);
        parcel.writeString(vitalDate);
    }

    /**
     * Protected, so code outside the package that is not a subclass must build instances from a
     * Parcel through CREATOR. Each readString consumes the next string that writeToParcel wrote.
     */
    protected VitalData(Parcel in) {
        vital_id = in.readString();
        vitalName = in.readString();
        vitalValue = in.readString();
        time = in.readString();
        addedBy = in.readString();
        updatedBy = in.readString();
        patientAdded = in.readString();
        vitalUnit = in.readString();
        color_code = in.readString();
        physicianName = in.readString();
        vitalDate = in.readString();
    }
}
