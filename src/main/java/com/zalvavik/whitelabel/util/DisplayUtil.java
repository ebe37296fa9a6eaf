/*
 * Image and web-view binding helpers. bindUrlImage shows a placeholder, downloads the bytes
 * through APIConnector and decodes them on the reply. It guards against recycled list rows by
 * comparing the URL tag on the view. activateWebView enables JavaScript and routes full-screen
 * media into a container. The action bar is hidden while full-screen content is shown and restored
 * when it ends.
 */
package com.zalvavik.whitelabel.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.web.HttpTasker;

import im.delight.android.webview.AdvancedWebView;

public class DisplayUtil {
    /**
     * Shows the placeholder (0 for none), then the picture at url once it has loaded.
     */
    public static void bindUrlImage(final ImageView view, final String url, int placeholderResId, Context context) {
        if (view == null) {
            return;
        }
        if (placeholderResId != 0) {
            view.setImageResource(placeholderResId);
        }
        // The tag is set before the empty-URL return, so a request still running for the view's
        // previous URL finds a different tag and is discarded.
        view.setTag(R.id.image_url, url);
        if (url == null || url.isEmpty()) {
            return;
        }
        // The reply arrives on the main thread through HttpTasker, so the view can be touched
        // directly in the callback.
        APIConnector.httpRequest(url, null, false, new HttpTasker.HttpResponseListener<byte[]>() {
            @Override
            public Class<byte[]> getResponseType() {
                return byte[].class;
            }

            @Override
            public void onHttpResponse(byte[] response, Exception exception) {
                // a recycled row may show another picture by now
                if (response == null || !url.equals(view.getTag(R.id.image_url))) {
                    return;
                }
                // Bytes that do not form a decodable image give a null bitmap, and the placeholder
                // stays.
                Bitmap bitmap = BitmapFactory.decodeByteArray(response, 0, response.length);
                if (bitmap != null) {
                    view.setImageBitmap(bitmap);
                }
            }
        }, null);
    }

    public static void bindResourceImage(ImageView view, int drawableResId, int placeholderResId, Context context) {
        if (view != null) {
            // A zero drawable id falls back to the placeholder. If both are zero,
            // setImageResource(0) is called.
            view.setImageResource(drawableResId != 0 ? drawableResId : placeholderResId);
        }
    }

    /**
     * Lets the web view's media go full screen in the container, hiding the action bar meanwhile.
     */
    public static AdvancedWebView activateWebView(AdvancedWebView webView, final FrameLayout fullscreenContainer,
                                                  final ActionBar actionBar, Activity activity) {
        if (webView == null) {
            return null;
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            // The full-screen view currently in the container, kept so onHideCustomView can remove
            // exactly it.
            private View custom;

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // Without a container there is nowhere to show full screen, so the callback is
                // told at once that the custom view is hidden.
                if (fullscreenContainer == null) {
                    callback.onCustomViewHidden();
                    return;
                }
                custom = view;
                fullscreenContainer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                fullscreenContainer.setVisibility(View.VISIBLE);
                if (actionBar != null) {
                    actionBar.hide();
                }
            }

            @Override
            public void onHideCustomView() {
                // The action bar is shown again even when no custom view was attached.
                if (custom != null && fullscreenContainer != null) {
                    fullscreenContainer.removeView(custom);
                    fullscreenContainer.setVisibility(View.GONE);
                    custom = null;
                }
                if (actionBar != null) {
                    actionBar.show();
                }
            }
        });
        return webView;
    }
}
