package com.obvalia.log;

import java.util.HashMap;

/**
 * Named values handed to a route or a report.
 */
public class Param extends HashMap<String, Object> {

    public String getString(String key, String defaultValue) {
        Object value = get(key);
        return value == null ? defaultValue : value.toString();
    }
}
