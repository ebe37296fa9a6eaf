/*
 * A WebView client that logs unhandled key events and, after each page load, runs a script hiding
 * the first element with a fixed class name. initializeSettings turns off built-in zoom controls,
 * allows zoom, enables JavaScript and attaches a chrome client that reloads the given URL after
 * console messages report an uncaught TypeError.
 */
package com.zalvavik.whitelabel.web;

import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import im.delight.android.webview.AdvancedWebView;

public class PDFBrowser extends WebViewClient {
    @Override
    public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
        Log.e("Unhandled Key Event", event.toString());
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Runs after every finished load, including the delayed reloads from initializeSettings,
        // so the element is hidden again each time.
        super.onPageFinished(view, url);
        // hide element by class name
        view.loadUrl("javascript:(function() { document.getElementsByClassName('ndfHFb-c4YZDc-Wrql6b')[0].style.display='none'; })()");
    }

    public static AdvancedWebView initializeSettings(final AdvancedWebView webView, final String url) {

        webView.getSettings().setBuiltInZoomControls(false);
        // The javascript: URL loaded in onPageFinished needs JavaScript enabled to run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);

        webView.setWebChromeClient(new WebChromeClient() {
            // Belongs to this chrome client and is never reset, so reloads are capped at 30 for
            // the WebView's lifetime.
            int count = 0;
            @Override
            public boolean onConsoleMessage(ConsoleMessage message) {
                if (message.message().contains("Uncaught TypeError")) {
                    if (count < 30) {
                        // The Handler uses the looper of the thread calling onConsoleMessage.
                        // count goes up when a reload is scheduled, so at most 30 are.
                        count++;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("Error in Chromium", "Reloading website in 1 seconds");
                                // Loads the URL passed to initializeSettings, not the page
                                // currently shown.
                                webView.loadUrl(url);
                            }
                        }, 1000);
                    }
                }
                return super.onConsoleMessage(message);
            }
        });



        return webView;
    }
}
