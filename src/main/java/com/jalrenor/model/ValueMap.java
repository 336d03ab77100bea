/*
 * Wraps a string-keyed map with typed getters and setters for ints, strings and lists of
 * MapConvertible items. Lists are stored as lists of plain maps: putList turns each item into a
 * map through writeTo, and getList rebuilds items through parseItem, which creates an instance and
 * calls readFrom on it. Getters cast the stored value, so a value of the wrong type raises
 * ClassCastException instead of returning the default.
 */
package com.jalrenor.model;

import com.jalrenor.utils.InstanceUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Simplifies storing and extracting many fields into a map.
 *
 */
public class ValueMap {
	private final Map<String, Object> values;

	/**
	 * Construct a new empty map.
	 *
	 */
	public ValueMap() {
		values = new HashMap<>();
	}

	/**
	 * Construct a new map with the given values.
	 *
	 * @param values: the base map
	 */
	public ValueMap(Map<String, Object> values) {
		// Stores the given map itself, not a copy, so puts through this object show up in the
		// caller's map and the reverse.
		this.values = values;
	}

	@SuppressWarnings("unchecked")
	private static <T extends MapConvertible> T parseItem(Object obj, Class<T> type) {
		// A null or non-map element becomes a null item rather than being skipped, so getList
		// returns a list as long as the stored one.
		if (obj != null && obj instanceof Map) {
			T item = InstanceUtils.newInstance(type);
			item.readFrom((Map<String, Object>)obj);

			return item;
		}

		return null;
	}

	private static <T extends MapConvertible> HashMap<String, Object> itemToMap(T item) {
		// A null item becomes a null entry, which keeps the positions of the other items in the
		// list.
		if (item == null) {
			return null;
		}

		HashMap<String, Object> map = new HashMap<>();

		item.writeTo(map);

		return map;
	}

	/**
	 * Returns the value of the given key and if not found, returns 0.
	 *
	 * @param key : the field key by which the value is identified
	 */
	public final int getInt(String key) {
		return getIntOrDefault(key, 0);
	}

	/**
	 * Returns the value of field with List type as a list<T>
	 * @param key : the key of the field
	 * @param tclass : the class to identify the list elements
	 * @param <T> : the list element type
	 * @return the list
	 */
	@SuppressWarnings("unchecked")
	public final <T extends MapConvertible> LinkedList<T> getList(String key,
			Class<T> tclass) {
		// A missing key and a key that putList set to null both give null here.
		List<Object> objList = (List<Object>) values.get(key);

		if (objList == null) {
			return null;
		}

		LinkedList<T> result = new LinkedList<T>();

		for (Object obj : objList) {
			result.add(parseItem(obj, tclass));
		}

		return result;
	}

	/**
	 * Sets the key/value
	 *
	 * @param key   : the field's key
	 * @param value : the field's value
	 */
	public final void putInt(String key, int value) {
		values.put(key, value);
	}

	/**
	 * Sets the key/value
	 *
	 * @param key   : the field's key
	 * @param value : the field's value
	 */
	public final void putString(String key, String value) {
		values.put(key, value);
	}

	/**
	 * Sets a list value
	 *
	 * @param key : the list field's key
	 * @param list: the list to set
	 * @param <T> : the list element's type
	 */
	public final <T extends MapConvertible> void putList(String key, List<T>
			list) {
		if (list == null) {
			values.put(key, null);
			return;
		}

		LinkedList<HashMap<String, Object>> mapList = new LinkedList<>();

		for (T item : list) {
			mapList.add(itemToMap(item));
		}

		values.put(key, mapList);
	}

	/**
	 * Returns the value of the given key and if not found, returns
	 * defaultValue.
	 *
	 * @param key         : the field key by which the value is identified
	 * @param defaultValue: the value to return if the key is not found
	 */
	public final int getIntOrDefault(String key, int defaultValue) {
		// Any Number is accepted and narrowed with intValue: a stored Long 5 gives 5 and a Double
		// 2.7 gives 2, while a missing or null value gives defaultValue.
		Number num = (Number)values.get(key);

		return num != null ? num.intValue() : defaultValue;
	}

	/**
	 * Returns the value of the given key and if not found, returns null.
	 *
	 * @param key : the field key by which the value is identified
	 */
	public final String getString(String key) {
		return getStringOrDefault(key, null);
	}

	/**
	 * Returns the value of the given key and if not found, returns
	 * defaultValue.
	 *
	 * @param key         : the field key by which the value is identified
	 * @param defaultValue: the value to return if the key is not found
	 */
	public final String getStringOrDefault(String key, String defaultValue) {
		// A stored null is treated like a missing key, so both give defaultValue.
		String value = (String)values.get(key);

		return value != null ? value : defaultValue;
	}
}
