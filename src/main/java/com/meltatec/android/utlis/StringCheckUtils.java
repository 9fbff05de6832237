/*
 * String checks and a phone formatter. Every regex check goes through matchesRegex, which returns
 * false for null or empty input and otherwise requires Pattern.matches to match the whole
 * sequence.
 */
package com.meltatec.android.utlis;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class StringCheckUtils {
    public static final androidx.collection.ArrayMap<String, String> stringCache = new androidx.collection.ArrayMap<>();


    public static String removeSpaces(CharSequence sequence) {

        if (TextUtils.isEmpty(sequence)) {
            return "";
        } else {
            StringBuilder result = new StringBuilder();

            for (int i = 0; i < sequence.length(); ++i) {
                // Only the ASCII space (32) is dropped; tabs, newlines and non-breaking spaces
                // stay. Example: "13 8 00" becomes "13800".
                if (sequence.charAt(i) != 32) {
                    result.append(sequence.charAt(i));
                }
            }
            return result.toString();
        }


    }


    public static boolean isAlwaysValid(CharSequence chars) {
        return true;
    }

    public static boolean matchesRegex(String regex, CharSequence chars) {
        return !TextUtils.isEmpty(chars) && chars.length() > 0 && Pattern.matches(regex, chars);

    }


    public static boolean isNumeric(CharSequence chars) {
        // The * would allow an empty string, but matchesRegex already rejects empty input, so at
        // least one ASCII digit is required.
        return matchesRegex("^[0-9]*$", chars);
    }

    public static boolean isValidPassword(CharSequence chars) {
        // Six to twenty characters from digits, letters and the listed punctuation, not all from
        // one class: "abc123" and "abcDEF" pass, while "abcdef" and "123456" fail.
        return matchesRegex("^(?![0-9]+$)(?![a-z]+$)(?![A-Z]+$)(?![,\\.#%'\\+\\*\\-:;^_`]+$)[,\\.#%'\\+\\*\\-:;^_`0-9A-Za-z]{6,20}$", chars);
    }


    public static boolean isUrl(CharSequence chars) {
        return matchesRegex("[a-zA-z]+://[^\\s]*", chars);
    }


    public static boolean isValidUsername(CharSequence chars) {
        // Six to twenty ASCII word characters or CJK ideographs, not ending in an underscore:
        // "abc_12" passes, "abcde_" fails.
        return matchesRegex("^[\\w\\u4e00-\\u9fa5]{6,20}(?<!_)$", chars);
    }


    public static String formatPhoneNumber(String phone) {
        StringBuilder builder = new StringBuilder(phone);
        // Needs at least 7 characters, or the second insert throws
        // StringIndexOutOfBoundsException. Example: "13800138000" becomes "138 00138000", then
        // "138 0013 8000".
        builder.insert(3, " ");
        builder.insert(8, " ");
        return builder.toString();
    }


}
