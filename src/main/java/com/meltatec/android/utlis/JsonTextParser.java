package com.meltatec.android.utlis;

/**
 * The parser behind JsonUtils.parse: JSON text to plain values (maps, lists, strings, numbers, booleans).
 */
public class JsonTextParser {

    public static JsonTextParser createDefault() {
        return new JsonTextParser();
    }

    public Object parseString(String text) {
        return JsonUtils.gsonWithNulls.fromJson(text, Object.class);
    }
}
