/*
 * Keeps the app's chosen language as an integer code in private preferences and maps that code to
 * a Locale or a tag string. saveLanguage writes the code, getSavedLanguage reads it, and
 * applyLocale or applySavedLocale push the matching Locale into the context's Resources. Screens
 * already on display keep their old strings, so relaunchAfterLocaleChange restarts the flow
 * afterwards. isLocaleApplied compares the saved choice with the current configuration.
 * getLocaleTag and resolveLocaleTag turn a header value or a selector word into "zh_CN", "en_US"
 * or "ms_MY" strings.
 */
package com.meltatec.android.utlis;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import com.meltatec.android.MyApplication;
import com.meltatec.android.activity.HomeActivity;
import com.meltatec.android.activity.LoginActivity;
import com.meltatec.android.activity.MoreLanguageActivity;

import java.util.Locale;
import java.util.Objects;

/**
 * 文件描述：语言工具类
 */
public class LocaleUtils {
    /**
     * Returned for any code outside 0–3, so an unknown stored value falls back to Chinese.
     */
    public static Locale defaultLocale = new Locale("zh");

    /**
     * Shares the "i18n" file and "locale_language" key with saveLanguage; yields 0 (follow system)
     * until something has been saved.
     */
    public static int getSavedLanguage(Context context) {
        return context.getSharedPreferences("i18n", Context.MODE_PRIVATE)
                .getInt("locale_language", 0);
    }

    // 0 跟随系统，1 英文，2 中文，3 马来文
    public static Locale getLocaleForCode(int code) {
        switch (code) {
            case 0:
                // On API 24+ the first entry of the device's locale list is used. This path throws
                // NullPointerException when the application has no current context.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    LocaleList localeList = LocaleList.getDefault();
                    Context context = MyApplication.Companion.getCurrentContext();
                    Objects.requireNonNull(context);
                    getSavedLanguage(context);
                    return localeList.get(0);
                }

                return Locale.getDefault();
            case 1:
                return Locale.ENGLISH;
            case 2:
                return Locale.CHINESE;
            case 3:
                return new Locale("ms");
            default:
                return defaultLocale;
        }
    }


    public static boolean isLocaleApplied(Context context) {
        int savedLanguage = getSavedLanguage(context);
        return isLocaleMatching(context, savedLanguage);
    }

    /**
     * Locale.equals compares language, country and variant. So code 2 (Locale.CHINESE, "zh" with
     * no country) does not match a configuration of zh_CN.
     */
    public static boolean isLocaleMatching(Context context, int languageCode) {
        Locale targetLocale = getLocaleForCode(languageCode);
        Configuration configuration = context.getResources().getConfiguration();
        return configuration.locale.equals(targetLocale);
    }

    /**
     * The incoming value is checked by prefix first, so "ms-MY,en" gives "ms_MY". Only when it
     * starts with none of the three does the system language decide, and anything else ends as
     * "en_US". A null acceptLanguage throws at the first startsWith.
     */
    public static String getLocaleTag(Context context, String acceptLanguage) {
        if (acceptLanguage.startsWith("zh")) return "zh_CN";
        if (acceptLanguage.startsWith("en")) return "en_US";
        if (acceptLanguage.startsWith("ms")) return "ms_MY";

        String systemLanguage = LanguageUtils.getSystemLanguage(context);
        if (systemLanguage.startsWith("zh")) return "zh_CN";
        if (systemLanguage.startsWith("ms")) return "ms_MY";
        return "en_US";
    }

    /**
     * A null selector throws at the switch. An unknown word takes the "system" branch, which uses
     * contains rather than startsWith, so "zh" anywhere in the system string selects "zh_CN".
     */
    public static String resolveLocaleTag(Context context, String selector) {
        switch (selector) {
            case "english": return "en_US";
            case "chinese": return "zh_CN";
            case "malaysian": return "ms_MY";
            case "system":
            default: {
                String systemLanguage = LanguageUtils.getSystemLanguage(context);
                if (systemLanguage.contains("zh")) return "zh_CN";
                if (systemLanguage.contains("ms")) return "ms_MY";
                return "en_US";
            }
        }
    }

    /**
     * apply() writes in the background and changes nothing on screen; applyLocale must still be
     * called for the new language to take effect.
     */
    public static void saveLanguage(Context context, int localeCode) {
        SharedPreferences sp = context.getSharedPreferences("i18n", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("locale_language", localeCode);
        editor.apply();
    }

    public static void applySavedLocale(Context context) {
        int language = getSavedLanguage(context);
        applyLocale(context, language);
    }

    public static void applyLocale(Context context, int localeCode) {
        // The WebView is created and destroyed before the configuration is touched, so its first
        // initialization runs before the new locale is written rather than after.
        WebView webView = new WebView(context);
        webView.destroy();

        Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        Locale locale = getLocaleForCode(localeCode);
        // Mutates the Configuration object held by this Resources and then pushes it back. Only
        // this context's Resources change, and activities already built keep their text until
        // recreated.
        configuration.locale = locale;

        LogUtils.logInfo("I18NUtils------->setLocale: " + configuration.locale.toString());
        resources.updateConfiguration(configuration, displayMetrics);
    }

    /**
     * HomeActivity is restarted as a fresh task that clears the current one. MoreLanguageActivity
     * instead opens LoginActivity on top with no flags. Any other activity type does nothing.
     */
    public static void relaunchAfterLocaleChange(Activity activity) {
        if (activity instanceof HomeActivity) {
            Intent intent = new Intent(activity, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }

        if (activity instanceof MoreLanguageActivity) {
            activity.startActivity(new Intent(activity, LoginActivity.class));
        }
    }
}
