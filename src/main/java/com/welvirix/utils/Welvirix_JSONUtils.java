package com.welvirix.utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * Auxiliary class to write the SDK's maps as JSON.
 *
 */
public final class Welvirix_JSONUtils {

	/**
	 * Method to write a map as one JSON object
	 * @param map - Keys and values to write; a null value is written as JSON null
	 * @param builder - Stringer that receives the object
	 * @throws JSONException
	 */
	public static void toJSON(HashMap<String, String> map, JSONStringer builder) throws JSONException {
		builder.object();
		for (Map.Entry<String, String> entry : map.entrySet())
			builder.key(entry.getKey()).value(entry.getValue());
		builder.endObject();
	}
}
