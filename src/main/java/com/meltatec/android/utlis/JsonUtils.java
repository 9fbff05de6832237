package com.meltatec.android.utlis;

public class JsonUtils {
    public static JsonParser2 parser;

    public static JsonParser2 getParser() {
        JsonParser2 current = parser;
        if (current == null) {
            current = JsonParser2.createDefault();
        }

        return current;
    }

    public static Object parse(String text) {
        return parseWith(text, getParser());
    }

    public static Object parseWith(String text, JsonParser2 jsonParser) {
        return jsonParser.parseString(text);
    }

}
