/*
 * Static helpers that convert between JSON text, maps and JSON array strings. Gson does the map
 * conversion, and org.json builds arrays and does pretty printing. StringToHashMap instead parses
 * the key=value text that a map's toString produces. Null or blank inputs mostly give an empty
 * map, "[]" or the input unchanged rather than an exception.
 */
package de.pelrivo.webapp.library.web.webbridge.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {
	/**
	 * Gson reads untyped values in its default way: numbers become Double, nested objects become
	 * maps and arrays become lists. Malformed text throws instead of returning an empty map.
	 */
	public static Map<String, Object> JSONToMap(String jsonObject) {
		if (jsonObject == null || jsonObject.isBlank()) {
			return new HashMap<>();
		}
		Gson gson = new Gson();
		Type type = new TypeToken<HashMap<String, Object>>() {}.getType();
		return gson.fromJson(jsonObject, type);
	}
	
	/**
	 * Every value must read as a string, so a nested object or array as a value makes parsing
	 * throw.
	 */
	public static Map<String, String> JSONToStringValueMap(String jsonObject) {
		if (jsonObject == null || jsonObject.isBlank()) {
			return new HashMap<>();
		}
		Gson gson = new Gson();
		Type type = new TypeToken<HashMap<String, String>>() {}.getType();
		return gson.fromJson(jsonObject, type);
	}

	/**
	 * Example: "{a=1, b=x,y}" is cut to "a=1, b=x,y" and split into "a=1", " b=x" and "y". This
	 * gives a="1" and b="x", and then "y" has no '=' and is joined onto the previous key, giving
	 * b="x,y". The text is taken only up to the first '}', and fragments before the first key are
	 * dropped.
	 */
	public static Map<String, Object> StringToHashMap(String jsonObject) {
		String stringWithoutBraces = StringUtils.substringBetween(jsonObject, "{", "}");
		Map<String, Object> map = new HashMap<>();
		if (StringUtils.isBlank(stringWithoutBraces)) {
			return map;
		}
		String[] stringParts = stringWithoutBraces.split(",");
		String lastKey = null;
		for (String part : stringParts) {
			// The limit of 2 keeps any later '=' inside the value, so "k=a=b" maps k to "a=b".
			String[] subpart = part.split("=", 2);
			if (subpart.length < 2) {
				if (lastKey != null) {
					map.put(lastKey, map.get(lastKey) + "," + part);
				}
				continue;
			}
			lastKey = subpart[0].trim();
			map.put(lastKey, subpart[1].trim());
		}
		return map;
	}

    /**
     * Each string is parsed as a JSON object. Entries that fail to parse are skipped after a stack
     * trace, so the array can be shorter than the list.
     */
    public static String convertStringListToJsonArrayStr(List<String> jsonStringList) {
        if (jsonStringList == null || jsonStringList.isEmpty()) {
            return "[]";
        }
        JSONArray array = new JSONArray();
        for (String jsonStr : jsonStringList) {
            JSONObject obj = null;
            try {
                obj = new JSONObject(jsonStr);
                array.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array.toString();
    }

    /**
     * Works the same way as the list version, with element order following the set's iteration
     * order.
     */
    public static String convertStringSetToJsonArrayStr(Set<String> jsonStringSet) {
        if (jsonStringSet == null || jsonStringSet.isEmpty()) {
            return "[]";
        }
        JSONArray array = new JSONArray();
        for (String jsonStr : jsonStringSet) {
            JSONObject obj = null;
            try {
                obj = new JSONObject(jsonStr);
                array.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array.toString();
    }

    public static String docBodyMapToJSON(Map<String, Object> body){
        return new Gson().toJson(body);
    }

    public static String mapToJSON(Map<String, Object> map) {
		Gson gson = new GsonBuilder().create();
        return gson.toJson(map);
    }


    /**
     * The input must be a JSON object, not an array. It is indented by two spaces, and on any
     * failure a fixed message string is returned instead of throwing.
     */
    public static String prettyPrintJson(String unformattedJsonString) {

        if(StringUtils.isEmpty(unformattedJsonString)){// we do not want to parse non existing json objects
            return unformattedJsonString;
        }
        try {
            JSONObject jsonObject = new JSONObject(unformattedJsonString);
            return jsonObject.toString(2);
        } catch (Exception e) {
            e.printStackTrace();
            return "Error parsing and pretty printing JSON!";
        }
    }
}
