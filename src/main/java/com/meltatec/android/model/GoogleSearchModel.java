/*
 * Holds one search result's name and vicinity as public mutable fields, returned unchanged by the
 * getters; nothing checks them for null.
 */
package com.meltatec.android.model;

/**
 * One place found by the map search: its name and its vicinity (short address).
 */
public class GoogleSearchModel {
    public String name;
    public String vicinity;

    public GoogleSearchModel(String name, String vicinity) {
        this.name = name;
        this.vicinity = vicinity;
    }

    public String getName() {
        return name;
    }

    public String getVicinity() {
        return vicinity;
    }
}
