/*
 * URL assembly for requests and links.
 */
package com.zalvavik.whitelabel.util;

import android.net.Uri;

import java.util.Map;

public class URLUtil {
    /**
     * scheme://domain/action?key=value&… with the values' text URL-encoded; null values left out.
     */
    public static String buildUrl(String scheme, String domain, String action, Map<String, Object> params) {
        // domain and action are taken as already encoded and are not escaped here; only query keys
        // and values are encoded by appendQueryParameter.
        Uri.Builder builder = new Uri.Builder().scheme(scheme).encodedAuthority(domain).appendEncodedPath(action);
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Example: params page=2 and q=null add only "?page=2". Parameters follow the
                // map's iteration order, and any value becomes text through String.valueOf.
                if (entry.getValue() != null) {
                    builder.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        return builder.build().toString();
    }
}
