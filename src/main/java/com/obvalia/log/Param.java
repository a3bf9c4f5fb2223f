package com.obvalia.log;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Named values handed to a route or a report.
 */
public class Param extends HashMap<String, Object> {

    public String getString(String key) {
        return getString(key, null);
    }

    /** The value as a number; 0 when it is missing or no number. */
    public long getLong(String key) {
        return getLong(key, 0);
    }

    /** The value as a number; [defaultValue] when it is missing or no number. */
    public long getLong(String key, long defaultValue) {
        try {
            return Long.parseLong(getString(key, String.valueOf(defaultValue)));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** The value as a number; 0 when it is missing or no number. */
    public int getInt(String key) {
        return (int) getLong(key, 0);
    }

    /** The value as a flag ("true" or "false"); [defaultValue] when it is missing or neither. */
    public boolean getBoolean(String key, boolean defaultValue) {
        String value = getString(key, null);
        if ("true".equalsIgnoreCase(value)) {
            return true;
        }
        return "false".equalsIgnoreCase(value) ? false : defaultValue;
    }

    /** The values as a JSON object. */
    public JSONObject toJSONObject() {
        return new JSONObject(this);
    }

    public String getString(String key, String defaultValue) {
        Object value = get(key);
        return value == null ? defaultValue : value.toString();
    }
}
