/*
 * Serializable holder of a country's id, name, code, phone length and two timestamp strings; it
 * has no behaviour.
 */
package com.meltatec.android.model;

import java.io.Serializable;

public class CountryCodeModel implements Serializable {

    /**
     * id :
     * countryName :
     * countryCode :
     * phoneLength : 0
     * createTime :
     * lastModTime :
     */

    public String id;
    public String countryName;
    public String countryCode;
    public int phoneLength;
    public String createTime;
    public String lastModTime;
}
