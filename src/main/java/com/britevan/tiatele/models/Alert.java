/*
 * Plain holder with a getter and setter for each of its string fields and no logic of its own.
 * Gson fills the private fields by reflection, and each @SerializedName gives the snake_case JSON
 * key for its field. Fields without one, such as id, type, latitude, critical, send and status,
 * use their own names as keys. Renaming one of those, or changing an annotation, changes the key
 * that is read and written and silently leaves the field null. Every value arrives and stays as
 * text, so numbers, flags and times must be parsed by whoever reads them.
 */
package com.britevan.tiatele.models;

import com.google.gson.annotations.SerializedName;

/**
 * One alert (emergency, chat or missed call) as kept in the local Alert table by TblAlert and
 * parsed from the server by its subclass EventBroadcast. Every value is a string.
 */
public class Alert {

    /**
     * No annotation, so the JSON key is "id"; the same holds for type.
     */
    private String id;
    private String type;
    /**
     * Each annotation fixes the wire key; the Java name may change freely, the string may not.
     */
    @SerializedName("user_id")
    private String userId;
    @SerializedName("user_name")
    private String userName;
    @SerializedName("emergency_id")
    private String emergencyId;
    @SerializedName("unread_message")
    private String unreadMessage;
    /**
     * The field spells its name broadCastID, but the key is "broadcast_id", and the getter and
     * setter follow the field's spelling.
     */
    @SerializedName("broadcast_id")
    private String broadCastID;
    @SerializedName("last_message")
    private String lastMessage;
    @SerializedName("created_on")
    private String createdOn;
    /**
     * Coordinates are kept as text; convert them before any numeric use, and expect null when the
     * key is absent.
     */
    private String latitude;
    private String longitude;
    private String phone;
    @SerializedName("state_name")
    private String stateName;
    @SerializedName("message_level")
    private String messageLevel;
    /**
     * Read under its own name as a string; any true or false meaning is left to its readers.
     */
    private String critical;
    private String description;
    private String age;
    @SerializedName("mobile_no")
    private String mobileNo;
    @SerializedName("miss_call_date_time")
    private String missCallDateTime;
    private String message;
    /**
     * Read under its own name as a string, like status below.
     */
    private String send;
    private String status;
    /**
     * Kept apart from type under its own key "alert_type"; both can be set on one alert.
     */
    @SerializedName("alert_type")
    private String alertType;

    /**
     * Returns null when the JSON had no "id" and setId was never called.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getEmergencyId() {
        return emergencyId;
    }

    public void setEmergencyId(String emergencyId) {
        this.emergencyId = emergencyId;
    }

    public String getUnreadMessage() {
        return unreadMessage;
    }

    public void setUnreadMessage(String unreadMessage) {
        this.unreadMessage = unreadMessage;
    }

    public String getBroadCastID() {
        return broadCastID;
    }

    public void setBroadCastID(String broadCastID) {
        this.broadCastID = broadCastID;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public String getMessageLevel() {
        return messageLevel;
    }

    public void setMessageLevel(String messageLevel) {
        this.messageLevel = messageLevel;
    }

    public String getCritical() {
        return critical;
    }

    public void setCritical(String critical) {
        this.critical = critical;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getMissCallDateTime() {
        return missCallDateTime;
    }

    public void setMissCallDateTime(String missCallDateTime) {
        this.missCallDateTime = missCallDateTime;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSend() {
        return send;
    }

    public void setSend(String send) {
        this.send = send;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAlertType() {
        return alertType;
    }

    public void setAlertType(String alertType) {
        this.alertType = alertType;
    }
}
