package com.meltatec.android.utlis;

/**
 * The parser behind JsonUtils.parse: JSON text to plain values (maps, lists, strings, numbers, booleans).
 */
public class JsonParser2 {

    public static JsonParser2 createDefault() {
        return new JsonParser2();
    }

    public Object parseString(String text) {
        return JsonUtils.gsonWithNulls.fromJson(text, Object.class);
    }
}
