package com.meltatec.android.utlis;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.InputStream;
import java.net.URL;

/**
 * Reads a picture into a Bitmap synchronously (callers are on a worker thread): a
 * "data:image/...;base64," URL is decoded, any other URL is downloaded.
 */
public class BitmapUtils {

    /** The picture, or null when it cannot be read. */
    public static Bitmap getBitmap(String url) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        try {
            if (url.startsWith("data:")) {
                int comma = url.indexOf(',');
                byte[] bytes = Base64.decode(url.substring(comma + 1), Base64.DEFAULT);
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
            try (InputStream in = new URL(url).openStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            return null;
        }
    }
}
