package com.britevan.tiatele.models;

/**
 * A screen offered as the home screen: a stable id and its display name.
 */
public class Screen {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
