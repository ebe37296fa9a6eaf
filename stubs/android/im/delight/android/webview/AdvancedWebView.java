// Stand-in for im.delight.android.webview.AdvancedWebView (not served here): a WebView that
// relays its own page events and downloads to a Listener. The rest is WebView's.
package im.delight.android.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AdvancedWebView extends WebView {
    public interface Listener {
        void onPageStarted(String url, Bitmap favicon);

        void onPageFinished(String url);

        void onPageError(int errorCode, String description, String failingUrl);

        void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength,
                                 String contentDisposition, String userAgent);

        void onExternalPageRequest(String url);
    }

    private Listener listener;
    private WebViewClient customClient;

    public AdvancedWebView(Context context) {
        super(context);
        init();
    }

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Unlike the library, this stub never calls onDownloadRequested or onExternalPageRequest.
     */
    private void init() {
        super.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (customClient != null) customClient.onPageStarted(view, url, favicon);
                if (listener != null) listener.onPageStarted(url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (customClient != null) customClient.onPageFinished(view, url);
                if (listener != null) listener.onPageFinished(url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (customClient != null) customClient.onReceivedError(view, request, error);
                if (listener != null && request.isForMainFrame()) {
                    listener.onPageError(error.getErrorCode(), String.valueOf(error.getDescription()), request.getUrl().toString());
                }
            }
        });
    }

    public void setListener(Activity activity, Listener listener) {
        // The activity is ignored here, whereas the library keeps it to open file choosers.
        this.listener = listener;
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        customClient = client;
    }

    /**
     * Empty here, whereas the library passes a file chooser's result back to the page.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }
}
