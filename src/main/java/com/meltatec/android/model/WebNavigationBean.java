/*
 * Holds one duration as a public long with a plain getter and setter.
 */
package com.meltatec.android.model;

public class WebNavigationBean {
    public long duration;//白屏时间

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
