/*
 * A JsonNode holding a string-keyed HashMap of raw values such as nested nodes, strings, numbers,
 * booleans and byte arrays; typed getters cast what is stored, and typed put methods box and store
 * it.
 */
package bplist;

import java.util.HashMap;

public class PlistDict extends JsonNode {
		
	HashMap<String,Object> map = new HashMap<>();

	Object getObject(String key) {
		return map.get(key);
	}
	
	/**
	 * A missing key makes the null unboxing throw NullPointerException; a stored value of another
	 * type throws ClassCastException.
	 */
	public boolean getBoolean(String key) {
		return (boolean)getObject(key);
	}
	/**
	 * Any stored Number works, so a Long read by the parser comes back narrowed to int.
	 */
	public int getInt(String key) {
		Object number = getObject(key);
		return ((Number)number).intValue();
	}
	public long getLong(String key) {
		Object number = getObject(key);
		return ((Number)number).longValue();
	}
	public String getString(String key) {
		return (String)getObject(key);
	}
	public JsonNode getNodeOrDefault(String key, JsonNode defaultValue) {
		// The default is returned both for an absent key and for a key mapped to null.
		Object value = getRawObject(key);
		if (value == null) {
			return defaultValue;
		}
		return (JsonNode)value;
	}
	public byte[] getDataOrDefault(String key, byte[] defaultValue) {
		Object value = getRawObject(key);
		if (value == null) {
			return defaultValue;
		}
		return (byte[])value;
	}
	public String getStringOrDefault(String key, String defaultValue) {
		Object value = getRawObject(key);
		if (value == null) {
			return defaultValue;
		}
		return (String)value;
	}
	Object getRawObject(String key) {
		return map.get(key);
	}

	public void putBoolean(String key, boolean value) {
		put(key, value);
	}

	public void putData(String key, byte[] data) {
		put(key, data);
	}

	/**
	 * Stores a boxed Integer, which BplistWriter turns into a Long when writing.
	 */
	public void putInt(String key, int value) {
		put(key, value);
	}
	public void putLong(String key, long value) {
		put(key, value);
	}

	public void putString(String key, String value) {
		put(key, value);
	}

	public void putNode(String key, JsonNode value) {
		put(key, value);		
	}
	void put(String key, Object value) {
		map.put(key, value);
	}
}
