/*
 * Tolerant parsing of counts typed or received as text.
 */
package com.zalvavik.whitelabel.util;

public class ParseUtil {
    /**
     * The text's non-negative whole number, or 0 for anything else.
     */
    public static int parseIntUnsigned(String text) {
        try {
            // Examples: " 42 " gives 42 after trimming; "-5" gives 0 through max; "abc" and values
            // beyond int range throw NumberFormatException and give 0.
            return text == null ? 0 : Math.max(0, Integer.parseInt(text.trim()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
