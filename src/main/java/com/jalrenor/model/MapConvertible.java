package com.jalrenor.model;

import java.util.Map;

/**
 * Converts the fields values of the object and vice versa into the given map.
 *
 * The map keys should be the fields names.
 *
 */
public interface MapConvertible {
	/**
	 * Reads data from the map and copies it into the object's fields.
	 *
	 * @param dictionary: the map to read the data from
	 */
	void readFrom(Map<String, Object> dictionary);

	/**
	 * Writes the objects fields into the map.
	 *
	 * @param dictionary: the map to write the data to
	 */
	void writeTo(Map<String, Object> dictionary);
}
