package com.normevik.httplib.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * JSON text to beans.
 */
public class JsonHelper {

    /** The bean the text holds, null for no text or text that is not such JSON. */
    public static <T> T transToObject(String json, Class<T> cls) {
        try {
            return json == null ? null : new Gson().fromJson(json, cls);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
