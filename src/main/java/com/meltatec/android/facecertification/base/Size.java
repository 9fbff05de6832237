/*
 * Holds an immutable width and height in pixels, set once by the constructor and read through the
 * two getters.
 */
package com.meltatec.android.facecertification.base;

/** A camera picture or preview size in pixels (AspectRatio.matches reads it). */
public class Size {
    private final int width, height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }
}
