/*
 * Holds app-wide settings that Gson reads from a JSON response through the @SerializedName keys,
 * and carries them between Android components as a Parcelable. Gson fills the fields directly and
 * callers read them through the getters. writeToParcel and the Parcel constructor must write and
 * read the same fields in the same order, and that order differs from the declaration order.
 * Fields with no annotation, such as countryCode, appData and isUpdated, are matched by Gson under
 * their own field names or set by callers through the setters.
 */
package com.britevan.tiatele.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AppData implements Parcelable {
    /**
     * The JSON key differs from the field name here and in several fields below, so renaming a
     * field is harmless, but changing an annotation string stops that key from being parsed.
     */
    @SerializedName("server_url")
    private String baseUrl;

    @SerializedName("api")
    private String baseUrlNode;

    @SerializedName("base")
    private String socketUrl;
    @SerializedName("turn")
    private String turnUrl;

    @SerializedName("turnU")
    private String turnUsereName;

    @SerializedName("turnP")
    private String turnPassword;
    @SerializedName("cert_file_path")
    private String certificatePath;

    @SerializedName("project_type")
    private String projectType;

    @SerializedName("apiGroupCallURL")
    String apiGroupCallURL;

    @SerializedName("group_call_status")
    String groupCallStatus;

    /**
     * Null when the key is absent from the JSON; a null list survives a parcel round trip as null,
     * because writeStringList records a null marker that createStringArrayList turns back into
     * null.
     */
    @SerializedName("country_list")
    private ArrayList<String> countryList;

    @SerializedName("appCode")
    private String appCode;

    private String countryCode;

    public String getGroupCallStatus() {
        return groupCallStatus;
    }

    public void setGroupCallStatus(String groupCallStatus) {
        this.groupCallStatus = groupCallStatus;
    }

    public ArrayList<String> getCountryList() {
        return countryList;
    }

    public void setCountryList(ArrayList<String> countryList) {
        this.countryList = countryList;
    }

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getProjectType() {
        return projectType;
    }

    public void setProjectType(String projectType) {
        this.projectType = projectType;
    }

    public String getApiGroupCallURL() {
        return apiGroupCallURL;
    }

    public void setApiGroupCallURL(String apiGroupCallURL) {
        this.apiGroupCallURL = apiGroupCallURL;
    }

    public String getBaseUrlNode() {
        return baseUrlNode;
    }

    public void setBaseUrlNode(String baseUrlNode) {
        this.baseUrlNode = baseUrlNode;
    }

    public String getSocketUrl() {
        return socketUrl;
    }

    public void setSocketUrl(String socketUrl) {
        this.socketUrl = socketUrl;
    }

    public String getTurnUrl() {
        return turnUrl;
    }

    public void setTurnUrl(String turnUrl) {
        this.turnUrl = turnUrl;
    }

    public String getTurnUsereName() {
        return turnUsereName;
    }

    public void setTurnUsereName(String turnUsereName) {
        this.turnUsereName = turnUsereName;
    }

    public String getTurnPassword() {
        return turnPassword;
    }

    public void setTurnPassword(String turnPassword) {
        this.turnPassword = turnPassword;
    }

    public String getCertificatePath() {
        return certificatePath;
    }

    public void setCertificatePath(String certificatePath) {
        this.certificatePath = certificatePath;
    }

    /**
     * Returns the same CREATOR instance that the Android framework looks up by name when
     * unparceling; the field itself must stay public static final and be named CREATOR.
     */
    public static Creator<AppData> getCREATOR() {
        return CREATOR;
    }

    private String appData;

    /**
     * Not annotated, so Gson fills it from a key named isUpdated if one is present; otherwise it
     * keeps the default false.
     */
    private boolean isUpdated;

    public static final Parcelable.Creator<AppData> CREATOR = new Parcelable.Creator<AppData>() {
        public AppData createFromParcel(Parcel in) {
            return new AppData(in);
        }

        public AppData[] newArray(int size) {
            return new AppData[size];
        }
    };

    public String getAppData() {
        return appData;
    }

    public void setAppData(String appData) {
        this.appData = appData;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public boolean isUpdated() {
        return isUpdated;
    }

    public void setUpdated(boolean updated) {
        isUpdated = updated;
    }

    public AppData() {
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in a fixed sequence that the Parcel constructor below replays. appData
     * goes first and countryCode last, so a write inserted anywhere needs a matching read at the
     * same position, or every later field is read from the wrong slot.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.appData);
        dest.writeString(this.baseUrl);
        dest.writeString(this.baseUrlNode);
        // Stores the flag as a single byte, 1 for true and 0 for false, which the constructor
        // turns back into a boolean.
        dest.writeByte(this.isUpdated ? (byte) 1 : (byte) 0);
        dest.writeString(this.socketUrl);
        dest.writeString(this.turnUrl);
        dest.writeString(this.turnUsereName);
        dest.writeString(this.turnPassword);
        dest.writeString(this.certificatePath);
        dest.writeString(this.projectType);
        dest.writeString(this.apiGroupCallURL);
        dest.writeString(this.groupCallStatus);
        dest.writeStringList(this.countryList);
        dest.writeString(this.appCode);
        dest.writeString(this.countryCode);
    }

    /**
     * Called by CREATOR.createFromParcel; each read here mirrors one write in writeToParcel, in
     * the same position.
     */
    protected AppData(Parcel in) {
        this.appData = in.readString();
        this.baseUrl = in.readString();
        this.baseUrlNode = in.readString();
        // Any nonzero byte reads as true, so the 1 written above becomes true and the 0 becomes
        // false.
        this.isUpdated = in.readByte() != 0;
        this.socketUrl = in.readString();
        this.turnUrl = in.readString();
        this.turnUsereName = in.readString();
        this.turnPassword = in.readString();
        this.certificatePath = in.readString();
        this.projectType = in.readString();
        this.apiGroupCallURL = in.readString();
        this.groupCallStatus = in.readString();
        this.countryList = in.createStringArrayList();
        this.appCode = in.readString();
        this.countryCode = in.readString();
    }


}
