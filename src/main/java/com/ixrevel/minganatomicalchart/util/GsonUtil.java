package com.ixrevel.minganatomicalchart.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

/**
 * Reads the server's JSON: one key's value as text, a bean, or a list.
 */
public class GsonUtil {
    private static final Gson gson = new Gson();

    /**
     * The value of key in a JSON object: a string or number as its text, an object or array as JSON;
     * null when the text is empty or not an object, or the key is missing or null.
     */
    public static String getJsonFromKey(String json, String key) {
        if (StringUtil.isEmpty(json)) {
            return null;
        }
        JsonElement root = JsonParser.parseString(json);
        if (!root.isJsonObject()) {
            return null;
        }
        JsonElement value = ((JsonObject) root).get(key);
        if (value == null || value.isJsonNull()) {
            return null;
        }
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    public static <T> T getBeanFromJson(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }

    public static <T> T getListFromJson(String json, TypeToken<T> token) {
        return gson.fromJson(json, token.getType());
    }
}
