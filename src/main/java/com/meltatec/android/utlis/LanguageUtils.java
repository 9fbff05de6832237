package com.meltatec.android.utlis;

import android.content.Context;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Language tags ("zh-CN", "en-US", "ms-MY") of the app's current configuration and of the system.
 */
public class LanguageUtils {

    public static String getLanguage(Context context) {
        return context.getResources().getConfiguration().locale.toLanguageTag();
    }

    public static String getSystemLanguage(Context context) {
        return Resources.getSystem().getConfiguration().locale.toLanguageTag();
    }
}
