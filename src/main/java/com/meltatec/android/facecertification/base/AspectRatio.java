/*
 * Models a width:height ratio. of reduces its arguments by their gcd and stores the result in a
 * two-level cache keyed by reduced width, then reduced height, so equal ratios built that way are
 * the same object. Ratios are ordered by their float value, match a Size after the same reduction,
 * and go back through of when read from a Parcel.
 */
package com.meltatec.android.facecertification.base;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SparseArrayCompat;

/**
 * AspectRatio 4:3 或 16:9
 */
public class AspectRatio implements Comparable<AspectRatio>, Parcelable {

    /**
     * The outer map is keyed by reduced width and the inner map by reduced height; of is the only
     * code here that fills it.
     */
    public static final SparseArrayCompat<SparseArrayCompat<AspectRatio>> cache = new SparseArrayCompat<>(16);

    public static final Parcelable.Creator<AspectRatio>
            CREATOR = new Parcelable.Creator<AspectRatio>() {

        @Override
        public AspectRatio createFromParcel(Parcel in) {
            return AspectRatio.of(
                    in.readInt(),
                    in.readInt());
        }

        @Override
        public AspectRatio[] newArray(int size) {
            return new AspectRatio[size];
        }
    };
    public final int width;
    public final int height;

    public AspectRatio(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Euclid's remainder loop: for gcd(1920, 1080), b runs 840, 240, 120, 0 and 120 is returned;
     * gcd(a, 0) returns a.
     */
    public static int gcd(int a, int b) {
        while (b != 0) {
            int c = a;
            a = b;
            b = c % b;
        }
        return a;
    }

    /**
     * Example: of(1920, 1080) divides both by 120 to get 16:9, looks up cache[16][9], and creates
     * and stores it only if absent. Both arguments must not be zero, since gcd(0, 0) is 0 and the
     * division throws ArithmeticException.
     */
    public static AspectRatio of(int w, int h) {
        int d = gcd(w, h);
        w /= d;
        h /= d;
        // Reuse existing instance if possible
        AspectRatio ratio;
        SparseArrayCompat<AspectRatio> ratios = cache.get(w);
        if (ratios == null) {
            ratio = new AspectRatio(w, h);
            ratios = new SparseArrayCompat<>();
            ratios.put(h, ratio);
            cache.put(w, ratios);
        } else {
            ratio = ratios.get(h);
            if (ratio == null) {
                ratio = new AspectRatio(w, h);
                ratios.put(h, ratio);
            }
        }
        return ratio;
    }

    @Override
    public int compareTo(AspectRatio another) {
        // Equal fields give 0; otherwise the sign of the float difference decides, so 16:9 (about
        // 1.78) sorts after 4:3 (about 1.33).
        if (equals(another)) {
            return 0;
        } else if (this.toFloat() - another.toFloat() > 0) {
            return 1;
        }
        return -1;
    }

    /**
     * 判断是否匹配图片的width和height
     */
    public boolean matches(Size size) {
        // The size is reduced before comparing, so 1280x720 reduces to 16:9 and matches. A ratio
        // made with the public constructor in unreduced form, such as 32:18, can never match.
        int gcd = gcd(size.getWidth(), size.getHeight());
        int x = size.getWidth() / gcd;
        int y = size.getHeight() / gcd;
        return width == x && height == y;
    }

    public float toFloat() {
        return (float) width / height;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (this == obj) {
            return true;
        } else if (obj instanceof AspectRatio) {
            AspectRatio ratio = (AspectRatio) obj;
            return width == ratio.width && height == ratio.height;
        }
        return false;
    }

    /**
     * Width is rotated into the upper 16 bits and XORed with height: 16:9 gives 16 * 65536 ^ 9 =
     * 1048585.
     */
    @Override
    public int hashCode() {
        // assuming most sizes are <2^16, doing a rotate will give us perfect hashing
        return height ^ ((width << (Integer.SIZE / 2)) | (width >>> (Integer.SIZE / 2)));
    }

    @Override
    public String toString() {
        return width + ":" + height;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(width);
        dest.writeInt(height);
    }

}
