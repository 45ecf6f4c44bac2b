/*
 * Parses a JSON string into an instance of the requested class with Gson. It returns null instead
 * of throwing when the input is null or cannot be parsed.
 */
package com.bellarex.remoteplay.util;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.tinylog.Logger;

public final class JsonUtil {

    private JsonUtil() {}

    public static <T> T getObjectForJson(String json, Class<T> wantedClass) {
        T obj = null;
        try {
            if (json != null) {
                // Turns an empty localPeerAddr value into an empty object so the text is
                // well-formed JSON before Gson parses it.
                String fixedJson = json.replace("\"localPeerAddr\":,", "\"localPeerAddr\":{},");
                obj = new Gson().fromJson(fixedJson, wantedClass);
            }
        } catch (JsonSyntaxException ex) {
            Logger.error("JsonUtil could not parse JSON to class {}. Json: {}", wantedClass, json);
        }
        return obj;
    }

}
