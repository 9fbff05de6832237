/*
 * Holds a network's SSID and BSSID strings as public fields.
 */
package com.meltatec.android.model;

public class WifiBssidModel {
    public String SSID;
    public String BSSID;
}
