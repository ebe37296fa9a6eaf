/*
 * Opens a web page in the screen's webView. Parameters travel in a Bundle built by
 * ParameterBundleBuilder; unpackParamBundle refuses a bundle with neither a URL nor data.
 * onPostCreate loads inline data if any. Otherwise it builds an encoded query from params and
 * posts it as the body, or appends it to the URL for a GET. onSaveInstanceState rebuilds the
 * bundle through the builder so the keys stay the same.
 */
package com.zalvavik.whitelabel.gtbase;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.zalvavik.whitelabel.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A screen that shows a web page in its web view (id webView): a URL with parameters, sent as a
 * GET or a POST, or inline data.
 */
public abstract class GTWebActivity extends GTActivity {
    private static final String KEY_URL = "url";
    private static final String KEY_PARAMS = "params";
    private static final String KEY_TITLE = "title";
    private static final String KEY_IS_POST = "isPost";
    private static final String KEY_DATA = "data";
    private static final String KEY_MIME_TYPE = "mimeType";
    private static final String KEY_ENCODING = "encoding";

    protected String url;
    protected Map<String, String> params;
    protected String title;
    protected boolean isPost;
    protected String data;
    protected String mimeType;
    protected String encoding;

    @SuppressWarnings("unchecked")
    @Override
    protected boolean unpackParamBundle(Bundle bundle) {
        url = bundle.getString(KEY_URL);
        // The cast is unchecked. The builder only ever stores a HashMap of strings under this key.
        params = (Map<String, String>) bundle.getSerializable(KEY_PARAMS);
        title = bundle.getString(KEY_TITLE);
        isPost = bundle.getBoolean(KEY_IS_POST);
        data = bundle.getString(KEY_DATA);
        mimeType = bundle.getString(KEY_MIME_TYPE);
        encoding = bundle.getString(KEY_ENCODING);
        // Refused only when both are null, which makes GTActivity close the screen.
        return url != null || data != null;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (title != null) {
            setTitle(title);
        }
        WebView webView = findViewById(R.id.webView);
        // A subclass layout without webView only gets its title set.
        if (webView == null) {
            return;
        }
        if (data != null) {
            // Inline data wins over the URL. The base URL is null, so relative links in the data
            // have nothing to resolve against.
            webView.loadDataWithBaseURL(null, data, mimeType, encoding, null);
            return;
        }
        Uri.Builder query = new Uri.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                query.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        // Null when there are no params. Example: {a: "b c"} gives "a=b%20c".
        String encoded = query.build().getEncodedQuery();
        if (isPost) {
            // The query is sent as the body in the platform's default charset. With no params, an
            // empty body is posted.
            webView.postUrl(url, encoded == null ? new byte[0] : encoded.getBytes());
        } else {
            // Example: url "x?y=1" with a=b loads "x?y=1&a=b". With url "x", it loads "x?a=b".
            webView.loadUrl(encoded == null ? url : url + (url.contains("?") ? "&" : "?") + encoded);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putAll(new ParameterBundleBuilder(url).params(params).title(title).isPost(isPost).data(data)
                .mimeType(mimeType).encoding(encoding).build());
    }

    public static class ParameterBundleBuilder {
        protected String url;
        protected Map<String, String> params;
        protected String title;
        protected boolean isPost;
        protected String data;
        protected String mimeType;
        protected String encoding;

        public ParameterBundleBuilder(String url) {
            this.url = url;
        }

        public ParameterBundleBuilder params(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public ParameterBundleBuilder title(String title) {
            this.title = title;
            return this;
        }

        public ParameterBundleBuilder isPost(boolean isPost) {
            this.isPost = isPost;
            return this;
        }

        public ParameterBundleBuilder data(String data) {
            this.data = data;
            return this;
        }

        public ParameterBundleBuilder mimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public ParameterBundleBuilder encoding(String encoding) {
            this.encoding = encoding;
            return this;
        }

        public Bundle build() {
            Bundle bundle = new Bundle();
            bundle.putString(KEY_URL, url);
            if (params != null) {
                // Copied into a HashMap so the value is Serializable. Later changes to the
                // caller's map do not reach the bundle.
                bundle.putSerializable(KEY_PARAMS, (Serializable) new HashMap<>(params));
            }
            // Null values are written as well, so the keys are present but read back as null.
            bundle.putString(KEY_TITLE, title);
            bundle.putBoolean(KEY_IS_POST, isPost);
            bundle.putString(KEY_DATA, data);
            bundle.putString(KEY_MIME_TYPE, mimeType);
            bundle.putString(KEY_ENCODING, encoding);
            return bundle;
        }
    }
}
