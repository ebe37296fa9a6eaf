/*
 * Shows one image loaded from a URL, in an ImageView that fills the activity, with a loading
 * placeholder until the image arrives. Callers build the launch bundle with
 * ParameterBundleBuilder, and unpackParamBundle takes the URL from it.
 */
package com.zalvavik.whitelabel.ui;

import android.os.Bundle;
import android.widget.ImageView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.gtbase.GTActivity;
import com.zalvavik.whitelabel.util.DisplayUtil;

/**
 * A picture at its URL, as large as the screen.
 */
public class MediaPreviewActivity extends GTActivity {
    private static final String KEY_URL = "preview.url";
    private static final String KEY_TYPE = "preview.type";
    private String url;

    public enum MediaPreviewType {
        IMAGE
    }

    @Override
    protected boolean unpackParamBundle(Bundle params) {
        url = params.getString(KEY_URL);
        // False when the bundle has no URL.
        return url != null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is built in code rather than inflated, and its id is set so that it can be
        // found by R.id.imgMediaPreview.
        ImageView image = new ImageView(this);
        image.setId(R.id.imgMediaPreview);
        setContentView(image);
        DisplayUtil.bindUrlImage(image, url, R.drawable.placeholder_media_loading, this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_URL, url);
    }

    public static class ParameterBundleBuilder {
        private final Bundle bundle = new Bundle();

        public ParameterBundleBuilder(String url) {
            bundle.putString(KEY_URL, url);
        }

        public ParameterBundleBuilder mediaType(MediaPreviewType type) {
            // Stores the enum constant's name, for example "IMAGE".
            bundle.putString(KEY_TYPE, type.name());
            return this;
        }

        public Bundle build() {
            // Returns the builder's own Bundle, not a copy, so builder calls made after build
            // still change it.
            return bundle;
        }
    }
}
