/*
 * Describes one vital category for display: id, name, icon path, colour, head text, unit
 * conversion text, lowest and highest bounds, and numeric min and max range. It also holds its
 * recorded readings as a VitalData list and a nested list of further VitalResponse objects, so one
 * instance can form a tree. Gson fills it from JSON through the annotated keys, while UI values
 * such as imageResource, isPlaying, isRefresh and imgFilePath sit alongside. Parceling flattens
 * everything in one fixed order with the two lists last, and the protected Parcel constructor
 * rebuilds them in that order, recursing through VitalResponse.CREATOR for the nested list.
 */
package com.britevan.tiatele.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VitalResponse implements Parcelable {

    private String id;
    private String name;
    /**
     * An int resource id, parcelled with writeInt. It is 0 when never set.
     */
    private int imageResource;
    private String vitalValueColor;
    private String icon_path;
    private String color_code;
    @SerializedName(value = "vital_head")
    private String vitalHead;
    @SerializedName(value = "convert_unit")
    private String convertUnit;
    private String lowest;
    private String highest;
    /**
     * Numeric bounds kept separately from the string lowest and highest fields. Unset values are
     * 0.0 and are parcelled with writeDouble.
     */
    private double minRange;
    private double maxRange;
    private String vital_code;
    /**
     * The JSON key vitalsResultData holds child entries of this same type. The list stays null
     * when the key is absent, and getVitalResponseArrayList returns it as is.
     */
    @SerializedName(value = "vitalsResultData")
    private ArrayList<VitalResponse> vitalResponseArrayList;
    /**
     * Each flag is parcelled as a single byte: writeToParcel writes 1 for true and 0 for false,
     * and the Parcel constructor maps any non-zero byte back to true.
     */
    private boolean isRefresh;
    private boolean isPlaying;
    private String imgFilePath;
    private String vital_master_id;
    private String readingTime;
    private String unit;
    private String vital_value;
    private String vital_pulse_value;
    private String vital_spo2_value;

    public String getVital_code() {
        return vital_code;
    }

    public void setVital_code(String vital_code) {
        this.vital_code = vital_code;
    }

    public String getVital_pulse_value() {
        return vital_pulse_value;
    }

    public void setVital_pulse_value(String vital_pulse_value) {
        this.vital_pulse_value = vital_pulse_value;
    }

    public String getVital_spo2_value() {
        return vital_spo2_value;
    }

    public void setVital_spo2_value(String vital_spo2_value) {
        this.vital_spo2_value = vital_spo2_value;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getReadingTime() {
        return readingTime;
    }

    public void setReadingTime(String readingTime) {
        this.readingTime = readingTime;
    }

    public String getVital_master_id() {
        return vital_master_id;
    }

    public void setVital_master_id(String vital_master_id) {
        this.vital_master_id = vital_master_id;
    }

    public String getVital_value() {
        return vital_value;
    }

    public void setVital_value(String vital_value) {
        this.vital_value = vital_value;
    }

    public String getImgFilePath() {
        return imgFilePath;
    }

    public void setImgFilePath(String imgFilePath) {
        this.imgFilePath = imgFilePath;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    /**
     * Everything starts as null, 0 or false until set through setters or by JSON parsing.
     */
    public VitalResponse() {
    }

    public boolean isRefresh() {
        return isRefresh;
    }

    public void setRefresh(boolean refresh) {
        isRefresh = refresh;
    }

    public static final Creator<VitalResponse> CREATOR = new Creator<VitalResponse>() {
        @Override
        public VitalResponse createFromParcel(Parcel source) {
            return new VitalResponse(source);
        }

        @Override
        public VitalResponse[] newArray(int size) {
            return new VitalResponse[size];
        }
    };

    /**
     * Returns the same shared CREATOR instance as the public static field.
     */
    public static Creator<VitalResponse> getCREATOR() {
        return CREATOR;
    }

    /**
     * Sets only these nine descriptive fields. Readings, the nested list, the numeric ranges and
     * the UI flags stay null, 0 or false until set separately. The parameter order ends with
     * vital_code, which does not follow the field declaration order.
     */
    public VitalResponse(String id, String name, String icon_path, String color_code, String vitalHead, String convertUnit, String lowest, String highest,String vital_code) {
        this.id = id;
        this.name = name;
        this.icon_path = icon_path;
        this.color_code = color_code;
        this.vitalHead = vitalHead;
        this.convertUnit = convertUnit;
        this.lowest = lowest;
        this.highest = highest;
        this.vital_code = vital_code;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getImageResource() {
        return imageResource;
    }

    public void setImageResource(int imageResource) {
        this.imageResource = imageResource;
    }

    public String getVitalValueColor() {
        return vitalValueColor;
    }

    public void setVitalValueColor(String vitalValueColor) {
        this.vitalValueColor = vitalValueColor;
    }

    public String getIcon_path() {
        return icon_path;
    }

    public void setIcon_path(String icon_path) {
        this.icon_path = icon_path;
    }

    public String getColor_code() {
        return color_code;
    }

    public void setColor_code(String color_code) {
        this.color_code = color_code;
    }

    public String getVitalHead() {
        return vitalHead;
    }

    public void setVitalHead(String vitalHead) {
        this.vitalHead = vitalHead;
    }

    public String getConvertUnit() {
        return convertUnit;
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

    public void setConvertUnit(String convertUnit) {
        this.convertUnit = convertUnit;
    }

    @SerializedName(value = "Vitals")
    private ArrayList<VitalData> vitals;

    /**
     * Replaces a null list with an empty one and stores it, so callers can add readings directly
     * and never receive null. The stored list is the same object that writeToParcel later writes.
     */
    public ArrayList<VitalData> getVitals() {
        if (vitals == null) {
            vitals = new ArrayList<>();
        }
        return vitals;
    }

    public void setVitals(ArrayList<VitalData> vitals) {
        this.vitals = vitals;
    }

    public ArrayList<VitalResponse> getVitalResponseArrayList() {
        return vitalResponseArrayList;
    }

    public void setVitalResponseArrayList(ArrayList<VitalResponse> vitalResponseArrayList) {
        this.vitalResponseArrayList = vitalResponseArrayList;
    }

    public double getMinRange() {
        return minRange;
    }

    public void setMinRange(double minRange) {
        this.minRange = minRange;
    }

    public double getMaxRange() {
        return maxRange;
    }

    public void setMaxRange(double maxRange) {
        this.maxRange = maxRange;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeInt(imageResource);
        parcel.writeString(vitalValueColor);
        parcel.writeString(icon_path);
        parcel.writeString(color_code);
        parcel.writeString(vitalHead);
        parcel.writeString(convertUnit);
        parcel.writeString(lowest);
        parcel.writeString(highest);
        parcel.writeDouble(minRange);
        parcel.writeDouble(maxRange);
        parcel.writeByte(isRefresh ? (byte) 1 : (byte) 0);
        parcel.writeByte(isPlaying ? (byte) 1 : (byte) 0);
        parcel.writeString(imgFilePath);
        parcel.writeString(vital_master_id);
        parcel.writeString(readingTime);
        parcel.writeString(unit);
        parcel.writeString(vital_value);
        parcel.writeString(vital_pulse_value);
        parcel.writeString(vital_spo2_value);
        parcel.writeString(vital_code);
        // The lists go last, vitals before the nested list, to match the two createTypedArrayList
        // calls at the end of the constructor.
        parcel.writeTypedList(vitals);
        parcel.writeTypedList(vitalResponseArrayList);
    }

    protected VitalResponse(Parcel in) {
        id = in.readString();
        name = in.readString();
        imageResource = in.readInt();
        vitalValueColor = in.readString();
        icon_path = in.readString();
        color_code = in.readString();
        vitalHead = in.readString();
        convertUnit = in.readString();
        lowest = in.readString();
        highest = in.readString();
        minRange = in.readDouble();
        maxRange = in.readDouble();
        isRefresh = in.readByte() != 0;
        isPlaying = in.readByte() != 0;
        imgFilePath = in.readString();
        vital_master_id = in.readString();
        readingTime = in.readString();
        unit = in.readString();
        vital_value = in.readString();
        vital_pulse_value = in.readString();
        vital_spo2_value = in.readString();
        vital_code = in.readString();
        vitals = in.createTypedArrayList(VitalData.CREATOR);
        // Rebuilds the nested children with this class's own CREATOR, so each child is read by
        // this same constructor, to whatever depth the writer produced.
        vitalResponseArrayList = in.createTypedArrayList(VitalResponse.CREATOR);
    }
}
