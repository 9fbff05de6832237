package com.meltatec.android.utlis;

import android.content.Context;

import java.io.File;

/**
 * Empties the app's cache folders (internal and external; the WebView's HTTP cache is kept there),
 * used when a new app version starts for the first time. Stored settings are not touched.
 */
public class CacheCleaner {

    public static void clear(Context context) {
        deleteChildren(context.getCacheDir());
        deleteChildren(context.getExternalCacheDir());
    }

    private static void deleteChildren(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteChildren(child);
            }
            child.delete();
        }
    }
}
