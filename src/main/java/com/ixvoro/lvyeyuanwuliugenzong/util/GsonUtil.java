/*
 * Wraps one shared Gson instance for JSON conversion. GsonToBean returns null for empty input and
 * lets parse errors propagate. GsonToList returns null for empty, non-array or unparseable input.
 */
package com.ixvoro.lvyeyuanwuliugenzong.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Json 与对象互转
 */
public class GsonUtil {

    /**
     * A Gson instance is thread-safe, so one static instance serves all callers.
     */
    private static final Gson gson = new Gson();

    /**
     * 对象转 Json
     */
    public static String GsonString(Object object) {
        return gson.toJson(object);
    }

    /**
     * Json 转对象；空串为 null
     */
    public static <T> T GsonToBean(String json, Class<T> cls) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // Malformed JSON throws JsonSyntaxException here, unlike GsonToList.
        return gson.fromJson(json, cls);
    }

    /**
     * Json 数组转 List；空串、不是数组或解析不了时为 null
     */
    public static <T> List<T> GsonToList(String json, Class<T> cls) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            JsonElement element = JsonParser.parseString(json);
            // An object or primitive returns null, not a one-element list.
            if (!element.isJsonArray()) {
                return null;
            }
            // The parameterized type makes elements come back as cls instances, not generic maps.
            return gson.fromJson(element, TypeToken.getParameterized(List.class, cls).getType());
        } catch (Exception e) {
            return null;
        }
    }
}
