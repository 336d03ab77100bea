/*
 * Wraps one shared Gson instance. fromJson parses into a raw HashMap, so the input must be a JSON
 * object; toJson serialises any object.
 */
package com.jalrenor.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class JsonUtils {
    private final static Gson gson = new Gson();

    public static Object fromJson(String json) {
        Type type = new TypeToken<HashMap>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    public static String toJson(Object value) {
        return gson.toJson(value);
    }
}
