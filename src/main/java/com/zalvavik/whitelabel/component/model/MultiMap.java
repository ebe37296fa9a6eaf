/*
 * Holds parsed answers as a HashMap and keeps typed reads forgiving. getInt and getBoolean accept
 * numbers, Booleans or text, and they return 0 or false rather than throw. getList and getMap
 * return null when the value has another type.
 */
package com.zalvavik.whitelabel.component.model;

import android.text.Html;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * A map of the API's answers: String keys to Strings, numbers, Booleans, nested MultiMaps,
 * lists of MultiMaps and other Serializables. Typed reads accept values sent as text.
 */
public class MultiMap extends java.util.HashMap<String, Object> implements Serializable {
    private static final long serialVersionUID = 1L;

    public MultiMap() {
    }

    public MultiMap(Map<String, ?> map) {
        super(map);
    }

    /**
     * Any other Map is copied with String.valueOf keys, and its values are shared, not copied.
     * Null and non-map input give null.
     */
    public static MultiMap getMultiMapFromSerializable(Serializable serializable) {
        if (serializable instanceof MultiMap) {
            return (MultiMap) serializable;
        }
        if (serializable instanceof Map) {
            MultiMap map = new MultiMap();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) serializable).entrySet()) {
                map.put(String.valueOf(entry.getKey()), entry.getValue());
            }
            return map;
        }
        return null;
    }

    public String getString(String key) {
        Object value = get(key);
        // Non-strings use toString, so a Double gives "3.5" and an Integer gives "3".
        return value == null ? null : value.toString();
    }

    /**
     * @param decodeHtml true to turn HTML entities and markup of the value into plain text
     */
    public String getString(String key, boolean decodeHtml) {
        String value = getString(key);
        if (!decodeHtml || value == null) {
            return value;
        }
        // trim removes the newlines that block markup leaves at the ends of the converted text.
        return Html.fromHtml(value, Html.FROM_HTML_MODE_LEGACY).toString().trim();
    }

    public int getInt(String key) {
        Object value = get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        if (value != null) {
            try {
                // Parsing through double accepts decimals and truncates toward zero. "12.7" gives
                // 12, "-2.9" gives -2, and "abc" gives 0.
                return (int) Double.parseDouble(value.toString().trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    public boolean getBoolean(String key) {
        Object value = get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            // 0 and 0.0 read as false, and any other number reads as true.
            return ((Number) value).doubleValue() != 0;
        }
        if (value != null) {
            String text = value.toString().trim();
            // Only "true" in any case, or exactly "1", counts as true. "yes" and "1.0" read false.
            return text.equalsIgnoreCase("true") || text.equals("1");
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    public List<MultiMap> getList(String key) {
        Object value = get(key);
        // Element types are not checked. Lists from toMultiMap may hold strings, numbers or nulls,
        // and a wrong element fails only when it is used.
        return value instanceof List ? (List<MultiMap>) value : null;
    }

    public MultiMap getMap(String key) {
        Object value = get(key);
        // Only a MultiMap qualifies. A plain Map under the key gives null.
        return value instanceof MultiMap ? (MultiMap) value : null;
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        put(key, value);
    }

    public void putInt(String key, int value) {
        put(key, value);
    }

    public void putList(String key, List<MultiMap> value) {
        put(key, value);
    }
}
