/*
 * Describes one type of vital a user can record: name, code, unit, icon path, colour, head text,
 * default value, unit conversion, dropdown status and bounds. It also holds the latest reading as
 * a VitalData and a nested list of further VitalType entries, all mapped from JSON keys by Gson
 * and parcelable for passing between Android components. A static field holds one shared instance:
 * getInstance creates it on first use through the private constructor, and setVitalType can
 * replace it, so callers of getInstance see whichever object was stored last. writeToParcel writes
 * the strings, the nested VitalData and the child list in one order that the protected constructor
 * reads back.
 */
package com.britevan.tiatele.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VitalType implements Parcelable {
    private String id;
    @SerializedName(value = "name")
    private String vitalTypeName;

    @SerializedName(value = "vital_code")
    private String vitalCode;


    @SerializedName(value = "unit")
    private String vitalUnit;

    @SerializedName(value = "icon_path")
    private String imagePath;

    @SerializedName(value = "color_code")
    private String colorCode;

    @SerializedName(value = "vital_head")
    private String vitalHead;

    @SerializedName(value = "defaultvalue")
    private String defaultValue;

    @SerializedName(value = "convert_unit")
    private String convertUnit;

    @SerializedName(value = "drop_down_status")
    private String dropdownStatus;

    private String lowest;
    private String highest;

    public String getVitalCode() {
        return vitalCode;
    }

    public void setVitalCode(String vitalCode) {
        this.vitalCode = vitalCode;
    }

    /**
     * The JSON key latest_vital holds one reading. It is parcelled as a nested Parcelable, and a
     * null value survives the round trip.
     */
    @SerializedName(value = "latest_vital")
   private VitalData vital;

    /**
     * Child entries of this same type come from the JSON key doctor_schedules. The field is
     * package-private and stays null when the key is absent.
     */
    @SerializedName("doctor_schedules")
    ArrayList<VitalType> vitalTypes;

    /**
     * Static, so it belongs to the class rather than to any parsed object, and writeToParcel does
     * not write it. A VitalType rebuilt from a Parcel does not become the shared instance unless
     * passed to setVitalType.
     */
    private static VitalType vitalType;

    /**
     * Private, so code elsewhere cannot call new VitalType(). getInstance and CREATOR are the
     * shown routes to an instance.
     */
    private VitalType() {
    }

    public static VitalType getVitalType() {
        return vitalType;
    }

    public static void setVitalType(VitalType vitalType) {
        VitalType.vitalType = vitalType;
    }

    public VitalData getVital() {
        return vital;
    }

    public void setVital(VitalData vital) {
        this.vital = vital;
    }

    public static final Creator<VitalType> CREATOR = new Creator<VitalType>() {
        @Override
        public VitalType createFromParcel(Parcel source) {
            return new VitalType(source);
        }

        @Override
        public VitalType[] newArray(int size) {
            return new VitalType[size];
        }
    };

    public static Creator<VitalType> getCREATOR() {
        return CREATOR;
    }

    /**
     * The first call builds an empty instance with every field null. Later calls return that same
     * object until setVitalType swaps it, and setVitalType(null) makes the next call build a fresh
     * one.
     */
    public static VitalType getInstance() {
        if (vitalType == null) {
            vitalType = new VitalType();
        }
        return vitalType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVitalTypeName() {
        return vitalTypeName;
    }

    public void setVitalTypeName(String vitalTypeName) {
        this.vitalTypeName = vitalTypeName;
    }

    public String getVitalUnit() {
        return vitalUnit;
    }

    public void setVitalUnit(String vitalUnit) {
        this.vitalUnit = vitalUnit;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getColorCode() {
        return colorCode;
    }

    public void setColorCode(String colorCode) {
        this.colorCode = colorCode;
    }

    public String getVitalHead() {
        return vitalHead;
    }

    public void setVitalHead(String vitalHead) {
        this.vitalHead = vitalHead;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getConvertUnit() {
        return convertUnit;
    }

    public void setConvertUnit(String convertUnit) {
        this.convertUnit = convertUnit;
    }

    public String getDropdownStatus() {
        return dropdownStatus;
    }

    public void setDropdownStatus(String dropdownStatus) {
        this.dropdownStatus = dropdownStatus;
    }

    public String getLowest() {
        return lowest;
    }

    public void setLowest(String lowest) {
        this.lowest = lowest;
    }

    public String getHighest() {
        return highest;
    }

    public void setHighest(String highest) {
        this.highest = highest;
    }

    public ArrayList<VitalType> getVitalTypes() {
        return vitalTypes;
    }

    public void setVitalTypes(ArrayList<VitalType> vitalTypes) {
        this.vitalTypes = vitalTypes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(vitalTypeName);
        parcel.writeString(vitalUnit);
        parcel.writeString(imagePath);
        parcel.writeString(colorCode);
        parcel.writeString(vitalHead);
        parcel.writeString(defaultValue);
        parcel.writeString(convertUnit);
        parcel.writeString(dropdownStatus);
        parcel.writeString(lowest);
        parcel.writeString(highest);
        // writeParcelable records the object's class along with its content, which is why the
        // constructor passes VitalData's class loader to readParcelable. vitalCode is written
        // after it, so the read order must keep that position.
        parcel.writeParcelable(vital, i);
        parcel.writeString(vitalCode);
        parcel.writeTypedList(vitalTypes);
    }

    protected VitalType(Parcel in) {
        id = in.readString();
        vitalTypeName = in.readString();
        vitalUnit = in.readString();
        imagePath = in.readString();
        colorCode = in.readString();
        vitalHead = in.readString();
        defaultValue = in.readString();
        convertUnit = in.readString();
        dropdownStatus = in.readString();
        lowest = in.readString();
        highest = in.readString();
        vital = in.readParcelable(VitalData.class.getClassLoader());
        vitalCode = in.readString();
        // Children are rebuilt through this class's CREATOR, recursing once for each level of
        // nesting.
        vitalTypes = in.createTypedArrayList(VitalType.CREATOR);
    }
}
