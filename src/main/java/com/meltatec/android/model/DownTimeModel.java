/*
 * Wraps a single public code string and keeps no other state.
 */
package com.meltatec.android.model;

public class DownTimeModel {

    /**
     * code :
     */

    public String code;

}
