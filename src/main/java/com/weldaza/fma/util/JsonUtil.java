package com.weldaza.fma.util;

import com.weldaza.fma.constants.ServerApiConstants;
import com.weldaza.fma.exception.ApplicationException;
import com.weldaza.fma.server.api.json.factories.ModelFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Helpers for the JSON server's replies.
 */
public class JsonUtil {

    private static final String ERROR_CODE_PREFIX = "FMA.";

    /**
     * Throws when json is an error payload: an object whose "result" is present and is neither true
     * nor "success"/"ok". The exception's error message is the payload's "message". Arrays, and
     * objects without a "result", never throw.
     */
    public static void throwExceptionIfError(Object json) throws ApplicationException {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            if (!object.isNull(ServerApiConstants.RESULT_JSON_FIELD)) {
                Object result = object.opt(ServerApiConstants.RESULT_JSON_FIELD);
                String resultText = String.valueOf(result);
                if (!Boolean.TRUE.equals(result) && !"success".equalsIgnoreCase(resultText)
                        && !"ok".equalsIgnoreCase(resultText)) {
                    String message = object.isNull(ServerApiConstants.MESSAGE_JSON_FIELD) ? null : object
                            .optString(ServerApiConstants.MESSAGE_JSON_FIELD);
                    throw new ApplicationException("Error in JSON response, result=" + resultText,
                            ERROR_CODE_PREFIX + resultText, message);
                }
            }
        }
    }

    /**
     * The boolean at key: a JSON boolean, the strings "true"/"false", or a number (non-zero is
     * true). Anything else, or a missing key, gives false.
     */
    public static boolean optBoolean(JSONObject json, String key) {
        return optBoolean(json, key, false);
    }

    /**
     * As {@link #optBoolean(JSONObject, String)}, with fallback for a missing or unreadable value.
     */
    public static boolean optBoolean(JSONObject json, String key, boolean fallback) {
        if (json == null || json.isNull(key)) {
            return fallback;
        }
        Object value = json.opt(key);
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        return json.optBoolean(key, fallback);
    }

    /**
     * Builds one model object per element of a JSON array, or one from a single JSON object. The
     * result is always an ArrayList (empty for anything else); elements the factory turns into
     * null are left out.
     */
    public static <T> List<T> optModelObjectList(Object arrayOrObject, ModelFactory<T> factory) {
        ArrayList<T> list = new ArrayList<T>();
        if (arrayOrObject instanceof JSONArray) {
            JSONArray array = (JSONArray) arrayOrObject;
            for (int i = 0; i < array.length(); i++) {
                addIfNotNull(list, factory.create(array.optJSONObject(i)));
            }
        } else if (arrayOrObject instanceof JSONObject) {
            addIfNotNull(list, factory.create((JSONObject) arrayOrObject));
        }
        return list;
    }

    private static <T> void addIfNotNull(List<T> list, T item) {
        if (item != null) {
            list.add(item);
        }
    }
}
