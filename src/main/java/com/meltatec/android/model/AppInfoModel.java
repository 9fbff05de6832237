/*
 * Holds a version code and two key strings as public fields, with no logic.
 */
package com.meltatec.android.model;

public class AppInfoModel {

    /**
     * versionCode :
     * mpmGaodeKey :
     * mpmBuglyKey :
     */

    public String versionCode;
    public String mpmGaodeKey;
    public String mpmBuglyKey;
}
