package com.weldaza.fma.server.api.json.factories;

import org.json.JSONObject;

/**
 * Builds a model object from a JSON object. May return null when the object holds none.
 */
public interface ModelFactory<T> {

    T create(JSONObject json);
}
