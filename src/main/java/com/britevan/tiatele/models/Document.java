package com.britevan.tiatele.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Reply of fetchDocumentTypes (the document types as id/name presets) and of fetchAllDocuments
 * (the patient's documents).
 */
public class Document {

    @SerializedName("document_types")
    private ArrayList<SpinnerPreset> documentTypes;
    @SerializedName("documents")
    private ArrayList<Document> patientDocuments;

    public ArrayList<SpinnerPreset> getDocumentTypes() {
        return documentTypes;
    }

    public ArrayList<Document> getPatientDocuments() {
        return patientDocuments;
    }
}
