/*
 * Keeps the latest location result in static fields shared across the process; until written,
 * success is false and the coordinates are empty.
 */
package com.meltatec.android.model;

public class GoogleMapInfoLocationModel {
    public static Boolean success = false;
    public static String longitude = "";
    public static String latitude = "";
    public static String address = "";
    public static String country = "";

    public static String message = "出错";
}
