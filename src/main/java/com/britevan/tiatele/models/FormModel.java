/*
 * Describes one dynamic form field, which Gson parses from JSON: its item id, type, field name and
 * label, default and old values, mandatory and favourite flags, and option list. A field can hold
 * child fields of the same class under the "list" key, so a whole form can arrive as a tree.
 * writeToParcel and the Parcel constructor carry every field in one fixed order so the object can
 * travel between Android components.
 */
package com.britevan.tiatele.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FormModel implements Parcelable {
    @SerializedName("form_item_id")
    private String formItemId;
    /**
     * The JSON key "type" fills typeId, while getType and setType further down read and write
     * typeName, not typeId.
     */
    @SerializedName("type")
    private String typeId;
    @SerializedName("type_name")
    private String typeName;
    @SerializedName("field_name")
    private String fieldName;
    @SerializedName("field_label")
    private String fieldLabel;
    @SerializedName("default_value")
    private String defaultValue;
    private String hintText;
    /**
     * Flags such as isMandatory and isFavouriteItem are kept as the raw strings from JSON and are
     * not parsed into booleans here.
     */
    @SerializedName("is_mandatory")
    private String isMandatory;
    @SerializedName("class_name")
    private String className;
    @SerializedName("is_favorite_item")
    private String isFavouriteItem;
    @SerializedName("type_value")
    private String typeValue;
    @SerializedName("old_value")
    private String oldValue;
    @SerializedName("type_options")
    private ArrayList<TypeOption> typeOptions;


    @SerializedName("list")
    private ArrayList<FormModel> formModelList;

    public ArrayList<FormModel> getFormModelList() {
        return formModelList;
    }

    public void setFormModelList(ArrayList<FormModel> formModelList) {
        this.formModelList = formModelList;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getFieldLabel() {
        return fieldLabel;
    }

    public void setFieldLabel(String fieldLabel) {
        this.fieldLabel = fieldLabel;
    }

    public String getIsMandatory() {
        return isMandatory;
    }

    public void setIsMandatory(String isMandatory) {
        this.isMandatory = isMandatory;
    }

    public String getFormItemId() {
        return formItemId;
    }

    public void setFormItemId(String formItemId) {
        this.formItemId = formItemId;
    }

    /**
     * Aliases typeName: getType and getTypeName return the same value, and setType overwrites
     * whatever setTypeName set.
     */
    public String getType() {
        return typeName;
    }

    public void setType(String type) {
        this.typeName = type;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getHintText() {
        return hintText;
    }

    public void setHintText(String hintText) {
        this.hintText = hintText;
    }

    public String getIsFavouriteItem() {
        return isFavouriteItem;
    }

    public void setIsFavouriteItem(String isFavouriteItem) {
        this.isFavouriteItem = isFavouriteItem;
    }

    public String getTypeValue() {
        return typeValue;
    }

    public void setTypeValue(String typeValue) {
        this.typeValue = typeValue;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getOldValue() {
        return oldValue;
    }

    public void setOldValue(String oldValue) {
        this.oldValue = oldValue;
    }

    public ArrayList<TypeOption> getTypeOptions() {
        return typeOptions;
    }

    public void setTypeOptions(ArrayList<TypeOption> typeOptions) {
        this.typeOptions = typeOptions;
    }

    public static final Creator<FormModel> CREATOR = new Creator<FormModel>() {
        @Override
        public FormModel createFromParcel(Parcel source) {
            return new FormModel(source);
        }

        @Override
        public FormModel[] newArray(int size) {
            return new FormModel[size];
        }
    };

    /**
     * No-argument constructor for Gson; every field starts null.
     */
    public FormModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.formItemId);
        dest.writeString(this.typeId);
        dest.writeString(this.typeName);
        dest.writeString(this.fieldName);
        dest.writeString(this.fieldLabel);
        dest.writeString(this.defaultValue);
        dest.writeString(this.hintText);
        dest.writeString(this.isMandatory);
        dest.writeString(this.className);
        dest.writeString(this.isFavouriteItem);
        dest.writeString(this.typeValue);
        dest.writeString(this.oldValue);
        // Both lists use the generic writeList, which tags each element with its type so readList
        // can rebuild it; TypeOption elements must therefore be writable to a Parcel.
        dest.writeList(this.typeOptions);
        dest.writeList(this.formModelList);
    }

    /**
     * Reads in the order writeToParcel wrote: twelve strings, then the two lists.
     */
    protected FormModel(Parcel in) {
        this.formItemId = in.readString();
        this.typeId = in.readString();
        this.typeName = in.readString();
        this.fieldName = in.readString();
        this.fieldLabel = in.readString();
        this.defaultValue = in.readString();
        this.hintText = in.readString();
        this.isMandatory = in.readString();
        this.className = in.readString();
        this.isFavouriteItem = in.readString();
        this.typeValue = in.readString();
        this.oldValue = in.readString();
        // Each list is created empty before readList fills it, so after unparcelling typeOptions
        // and formModelList are not null.
        this.typeOptions = new ArrayList<>();
        // Passes TypeOption's class loader so each parcelled element can be resolved to its class
        // while reading.
        in.readList(this.typeOptions, TypeOption.class.getClassLoader());
        this.formModelList = new ArrayList<>();
        // Nested FormModel entries are rebuilt through CREATOR and this same constructor,
        // recursively down the tree.
        in.readList(this.formModelList, FormModel.class.getClassLoader());
    }

}
