/*
 * Starts an HttpTasker for one request. For a GET with parameters, the pairs are first folded into
 * the URL's query and the tasker gets null params. ListScope supplies the lowercase words that API
 * sends as scope values.
 */
package com.zalvavik.whitelabel.api;

import android.net.Uri;

import com.zalvavik.whitelabel.component.callback.Progress;
import com.zalvavik.whitelabel.web.HttpTasker;
import com.zalvavik.whitelabel.web.model.HttpOutputMap;

import java.util.Map;

/**
 * Sends requests to the web API.
 */
public class APIConnector {
    /**
     * What a list or a request is about; its word goes into the request.
     */
    public enum ListScope {
        GAME, CHALLENGE, CLAIM, BUNDLE, USER, MASTER;

        public String word() {
            // For example, MASTER gives "master".
            return name().toLowerCase();
        }
    }

    /**
     * Requests url off the main thread; params go into the query of a GET, or the body of a POST.
     */
    public static <T> HttpTasker httpRequest(String url, HttpOutputMap params, boolean isPost,
                                             HttpTasker.HttpResponseListener<T> listener, Progress progress) {
        // POSTs and empty or null maps go to the tasker unchanged.
        if (!isPost && params != null && !params.isEmpty()) {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    builder.appendQueryParameter(entry.getKey(), entry.getValue());
                }
            }
            url = builder.build().toString();
            // Cleared so the tasker does not also send the pairs it was given.
            params = null;
        }
        HttpTasker tasker = new HttpTasker(url, params, progress, listener);
        tasker.execute();
        // The running tasker is returned so a caller can keep hold of it.
        return tasker;
    }
}
