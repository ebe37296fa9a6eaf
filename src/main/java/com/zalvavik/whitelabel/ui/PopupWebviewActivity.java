package com.zalvavik.whitelabel.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.util.LogUtil;
import com.zalvavik.whitelabel.web.PDFBrowser;

import im.delight.android.webview.AdvancedWebView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Activity which shows a URL in a pop-up web view.
 *
 * @see android.app.Activity
 */
public class PopupWebviewActivity extends Activity implements AdvancedWebView.Listener {
    /**
     * Extra keys read in onCreate. The page-type flags use their own literal keys, such as "ISPDF"
     * and "SAMLLOGIN", and callers must match those exactly.
     */
    public static final String WEBVIEW_TITLE = "title";
    public static final String WEBVIEW_URL = "url";
    public static final String WEBVIEW_SHOW_ACTION_BAR = "showActionBar";

    private String title, url;
    private AdvancedWebView wvPopup;

    //Booleans for checking the type of page
    private boolean completeRegistration = false, loginIntercept = false,
            samlLogin = false, teamCreate = false, isVideo = false, isPdf = false;

    /**
     * Whether to show the action bar with the title and a back button
     */
    private boolean showActionBar = false;

    //==========================================================================================
    // Overriding onCreate method to call the super method and setup
    //==========================================================================================
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_popup_fragment);
        // Tells the rest of the app that the pop-up is showing, until onDestroy.
        App.setPopupVisible(true);

        //Load the extras if they exist
        Bundle extras = getIntent().getExtras();
        // Without extras, only the title gets a placeholder. url stays null and every page-type
        // flag stays false.
        if (extras == null) {
            title = "No Url found";
        } else {
            //Get the title and url if they exists/containsKey
            if (extras.containsKey(WEBVIEW_TITLE)) {
                title = extras.getString(WEBVIEW_TITLE);
            }
            if (extras.containsKey(WEBVIEW_URL)) {
                url = extras.getString(WEBVIEW_URL);
            }
            if (extras.containsKey(WEBVIEW_SHOW_ACTION_BAR)) {
                showActionBar = extras.getBoolean(WEBVIEW_SHOW_ACTION_BAR);
            }

            //Various booleans
            if(extras.containsKey("COMPLETEREGISTRATION")){
                completeRegistration = extras.getBoolean("COMPLETEREGISTRATION");
            }

            if(extras.containsKey("SAMLLOGIN")){
                samlLogin = extras.getBoolean("SAMLLOGIN");
            }

            if(extras.containsKey("LOGININTERCEPT")){
                loginIntercept = extras.getBoolean("LOGININTERCEPT");
            }

            if(extras.containsKey("TEAMCREATE")){
                teamCreate = extras.getBoolean("TEAMCREATE");
            }

            if(extras.containsKey("ISVIDEO")){
                isVideo = extras.getBoolean("ISVIDEO");
            }

            if(extras.containsKey("ISPDF")){
                isPdf = extras.getBoolean("ISPDF");
            }
        }

        // Video pages are locked to landscape before the view is set up.
        if (isVideo) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        //Initialize the action bar view
        if(showActionBar) {
            // The title and back button are set up only when the caller asks for the action bar.
            TextView txtTitle = findViewById(R.id.web_title);
            txtTitle.setText(title);
            findViewById(R.id.action_bar).setVisibility(View.VISIBLE);

            //Back arrow click listener to finish the activity
            findViewById(R.id.web_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   finish();
                }
            });
        }

        //Initialize WebView
        wvPopup = findViewById(R.id.wvPopup);
        // Registers this activity for page callbacks, including onPageFinished, where the flow
        // flags are acted on.
        wvPopup.setListener(this, this);
        wvPopup.setDownloadListener(new DownloadListener() {
            // This url parameter shadows the field. The download's own URL is handed to whatever
            // app handles ACTION_VIEW instead of being fetched here.
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimeType,
                                        long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        // If page is pdf, add WebViewClient to view PDFs in the WebView.
        if(isPdf) {
            // The PDF client is set before loading. The field then takes whatever
            // initializeSettings returns, and the load below is skipped when that is null.
            wvPopup.setWebViewClient(new PDFBrowser());
            wvPopup = PDFBrowser.initializeSettings(wvPopup, url);
        }
        if(wvPopup != null) {
            wvPopup.loadUrl(url);
        }
    }

    /**
     * Method for setting the interceptions that happen during different types of page finishes
     * @param url the url that has finished
     */
    @Override
    public void onPageFinished(String url) {
        Log.d("CurrentURL: ", url);

        // These checks are independent ifs, so one URL can trigger more than one branch when
        // several flags are set. Matching lowercases the URL first, so "Completed=TRUE" matches
        // "completed=true".
        if(completeRegistration && url.toLowerCase().contains("completed=true")){
            //Update the AppSession registration complete to true
            AppSession session = AppSession.getActiveSession();
            if(session != null) {
                session.setRegistrationComplete(true);
            }

            //Attempt to login if this method is called
            AppSession.setTriggerAutoLogin(true);
            App.forceLogoutToggle(this, false);

            Intent intent = new Intent();
            // NEW_TASK together with CLEAR_TASK drops the whole back stack, this pop-up included,
            // so MainActivity starts as the only activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setClass(App.getContext(), MainActivity.class);
            startActivity(intent);
        }

        if(loginIntercept && url.toLowerCase()
                .contains("https://" + getResources().getString(R.string.web_url_domain) +
                        "/dorevalidateplayerlogin")){
            //Update the AppSession login intercept to false
            AppSession session = AppSession.getActiveSession();
            // Without an active session the intercept flags are left alone, but the pop-up still
            // closes.
            if(session != null) {
                session.setLoginIntercept(false);
                AppSession.setTriggerAutoLogin(false);
                App.forceLogoutToggle(this, false);
            }
            finish();
        }

        if(samlLogin && url.toLowerCase().contains("success=true")){
            MultiMap map = null;
            try {
                // If parsing throws, map stays null and no login data is copied into the session.
                // Registration is still marked complete and MainActivity still restarts.
                map = getQueryParams(url);
            }catch(Exception e) {
                LogUtil.log("error", e.toString());
            }

            AppSession session = AppSession.getActiveSession();
            // A fresh email-type session is created when none is active, so the flags below have a
            // session to go on.
            if(session == null) {
                session = new AppSession(AppSession.SessionType.EMAIL);
            }
            if(map != null) {
                session.webViewCompleteLogin(map);
            }

            //Update the registration complete and trigger autologin to true
            session.setRegistrationComplete(true);
            AppSession.setTriggerAutoLogin(true);
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setClass(App.getContext(), MainActivity.class);
            startActivity(intent);
        }

        if(teamCreate && url.toLowerCase().contains("created=true")){
            Intent intent = new Intent();
            // Receivers must listen for exactly this action string and read the "teamCreated"
            // extra.
            intent.setAction("com.zalvavik.TEAM_CREATED");
            intent.putExtra("teamCreated", true);
            sendBroadcast(intent);
            finish();
        }
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {}

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {}

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) { }

    @Override
    public void onExternalPageRequest(String url) {

    }

    @Override
    protected void onDestroy() {
        App.setPopupVisible(false);
        if(wvPopup != null) {
            wvPopup.destroy();
        }
        super.onDestroy();
    }

    /**
     * Gets the query parameters
     * @param url the URL to read the query parameters from
     * @return Map of the query parameters.
     * @throws UnsupportedEncodingException
     */
    public static MultiMap getQueryParams(String url)
            throws UnsupportedEncodingException {
        //Set up variables for easier access
        MultiMap params = new MultiMap();
        String[] urlParts = url.split("\\?");

        if (urlParts.length < 2) {
            return params;
        }

        //Populate the keys and values
        String query = urlParts[1];
        for (String param : query.split("&")) {
            String[] pair = param.split("=", 2);
            String key = URLDecoder.decode(pair[0], "UTF-8");
            String value = pair.length > 1 ? URLDecoder.decode(pair[1], "UTF-8") : "";
            params.putString(key, value);
        }

        return params;
    }

    @Override
    public void onPause() {
        // Clears all cached data for all PDFViews
        if(isPdf) {
            // Runs before super.onPause. clearCache(true) also removes cached files on disk, not
            // only in memory.
            wvPopup.clearCache(true);
        }

        super.onPause();
    }

    //Override activity result
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Forwards results so the web view receives replies from activities it launched, such as a
        // file picker.
        wvPopup.onActivityResult(requestCode, resultCode, intent);
    }
}
