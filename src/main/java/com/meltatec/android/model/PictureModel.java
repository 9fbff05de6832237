/*
 * Serializable holder of a picture's ossKey, ossUrl and id strings.
 */
package com.meltatec.android.model;

import java.io.Serializable;

public class PictureModel implements Serializable {

    /**
     * ossKey : abcd
     */

    public String ossKey;
    public String ossUrl;
    public String id;

}
