package com.britevan.tiatele.models;

/**
 * One entry of assets/country_codes.json: a country name and its dialling code.
 */
public class CountryCodes {

    private String name;
    private String code;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
