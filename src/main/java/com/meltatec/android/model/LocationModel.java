/*
 * Serializable named coordinate pair; the fixed serialVersionUID keeps the stream class identity
 * stable while the fields stay the same.
 */
package com.meltatec.android.model;

import java.io.Serializable;

public class LocationModel implements Serializable {
    private static final long serialVersionUID = 1512604218292960780L;

    public String locationName;
    public double latitude;
    public double longitude;

}
