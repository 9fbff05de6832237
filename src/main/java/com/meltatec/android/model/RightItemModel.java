/*
 * Immutable pair of a menu label and its Drawable, both fixed by the constructor; the Drawable is
 * held by reference and returned as is.
 */
package com.meltatec.android.model;

import android.graphics.drawable.Drawable;

/**
 * One entry of the title-bar menu and share grids: a label with its icon.
 */
public class RightItemModel {
    private final String name;
    private final Drawable image;

    public RightItemModel(String name, Drawable image) {
        this.name = name;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public Drawable getImage() {
        return image;
    }
}
