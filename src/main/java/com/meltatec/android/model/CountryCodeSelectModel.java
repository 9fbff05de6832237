/*
 * Holds one dialling-code row. Both fields are public and mutable, and the getters return them
 * unchanged.
 */
package com.meltatec.android.model;

/**
 * One row of the dialling-code list: the code as shown ("+86") and the country name.
 */
public class CountryCodeSelectModel {
    public String countryCode;
    public String countryName;

    public CountryCodeSelectModel(String countryCode, String countryName) {
        this.countryCode = countryCode;
        this.countryName = countryName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryName() {
        return countryName;
    }
}
