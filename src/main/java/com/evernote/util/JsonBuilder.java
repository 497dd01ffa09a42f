/*
 * A fluent wrapper around one JSONObject. put and putOptional add entries, a nested JsonBuilder
 * value becomes its JSONObject, and JSONException is rethrown as RuntimeException so call chains
 * need no try block.
 */
package com.evernote.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonBuilder {

  private final JSONObject json;

  private JsonBuilder() {
    json = new JSONObject();
  }

  private Object unwrapValue(Object value) {
    if (value instanceof JsonBuilder) {
      return ((JsonBuilder)value).build();
    }
    return value;
  }

  public static JSONObject singleToJson(String key, Object value) {
    return JsonBuilder.builder().put(key, value).build();
  }

  private void rethrow(JSONException e) {
    throw new RuntimeException(e);
  }

  public static JsonBuilder builder() {
    return new JsonBuilder();
  }

  /**
   * Returns the live object, not a copy, so puts made after build still change it.
   */
  public JSONObject build() {
    return json;
  }

  public JsonBuilder put(String key, Object value) {
    try {
      json.put(key, unwrapValue(value));
    } catch (JSONException e) {
      rethrow(e);
    }
    return this;
  }

  public JsonBuilder putOptional(String key, Object value) {
    try {
      // putOpt skips the entry when the key or the value is null, whereas put with a null value
      // removes the key.
      json.putOpt(key, unwrapValue(value));
    } catch (JSONException e) {
      rethrow(e);
    }
    return this;
  }
}
