package com.britevan.tiatele.models;

/**
 * One relative of the patient's family history list.
 */
public class FamilyMember {

    private String relationship;
    private String name;
    private String status;

    public String getRelationship() {
        return relationship;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }
}
