/*
 * Wraps Gson for converting objects to and from JSON, org.json for tolerant parsing into objects,
 * and a replaceable JsonTextParser for generic text parsing.
 */
package com.meltatec.android.utlis;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON helpers. Two shared Gson instances. Parsing always goes through gsonWithNulls; serializeNulls only
 * changes output, so both would parse alike.
 */
public class JsonUtils {
    /**
     * Both instances are built once at class load; createGson differs only in whether null fields
     * are written.
     */
    public static final Gson gsonWithNulls = createGson(true);
    public static final Gson gson = createGson(false);

    public static Gson createGson(boolean serializeNullWithField) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        if (serializeNullWithField) {
            gsonBuilder.serializeNulls();
        }
        return gsonBuilder.create();
    }

    public static <T> T fromJson(String jsonString, Class<T> tClass) {
        return gsonWithNulls.fromJson(jsonString, tClass);
    }

    public static <T> T fromJsonType(String jsonString, Type type) {
        return gsonWithNulls.fromJson(jsonString, type);
    }

    public static String toJson(Object src) {
        // Null fields are written rather than omitted: a null name appears as "name":null.
        return toJsonWithNulls(src, true);
    }

    public static String toJsonWithNulls(Object src, boolean serializeNullWithField) {
        Gson localGson = serializeNullWithField ? gsonWithNulls : gson;
        return localGson.toJson(src);
    }

    /**
     * Never returns null: a null or unparseable string yields an object holding only an "error"
     * entry, so callers can read fields without a null check.
     */
    public static JSONObject parseJsonObject(String str) throws JSONException {
        JSONObject jsonObject;
        try {
            // A null input is swapped for the fallback object before parsing, so the constructor
            // never receives null.
            jsonObject = new JSONObject(str == null ? "{\"error\":\"错误信息为空\"}" : str);
        } catch (JSONException e) {
            e.printStackTrace();
            // The fallback literal is valid JSON, so this second parse is not expected to throw,
            // although the method still declares JSONException.
            jsonObject = new JSONObject("{\"error\":\"错误信息为空\"}");
        }
        return jsonObject;
    }

    public static JsonTextParser parser;

    /**
     * Reads the static field once into a local. While parser is null, each call creates a new
     * default parser and does not store it.
     */
    public static JsonTextParser getParser() {
        JsonTextParser current = parser;
        if (current == null) {
            current = JsonTextParser.createDefault();
        }

        return current;
    }

    public static Object parse(String text) {
        return parseWith(text, getParser());
    }

    public static Object parseWith(String text, JsonTextParser jsonParser) {
        return jsonParser.parseString(text);
    }
}
