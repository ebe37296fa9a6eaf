/*
 * Turns an incoming link whose path is challenge/<id> into a ChallengeProfileActivity for that id,
 * then closes at once, whatever the link was. buildLink makes links of that shape from the scheme
 * and domain string resources.
 */
package com.zalvavik.whitelabel.ui;

import android.net.Uri;
import android.os.Bundle;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.gtbase.GTActivity;
import com.zalvavik.whitelabel.util.URLUtil;

import java.util.List;

/**
 * Opens the screen of a web link that the app shared: scheme://web domain/type path/id.
 */
public class URLHandlerActivity extends GTActivity {
    public enum WebLinkType {
        CHALLENGE_PROFILE("challenge");

        private final String path;

        WebLinkType(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }
    }

    public static String buildLink(WebLinkType type, String objectId) {
        // The path is the type's segment, a slash and the id, for example "challenge/42"; a null
        // objectId gives "challenge/null".
        return URLUtil.buildUrl(App.getContext().getString(R.string.web_url_scheme), App.getContext().getString(R.string.web_url_domain),
                type.getPath() + "/" + objectId, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri link = getIntent().getData();
        List<String> path = link == null ? null : link.getPathSegments();
        // There must be exactly two segments: /challenge/42 opens challenge 42, while
        // /challenge/42/x or /challenge alone opens nothing.
        if (path != null && path.size() == 2 && WebLinkType.CHALLENGE_PROFILE.getPath().equals(path.get(0))) {
            gotoActivity(ChallengeProfileActivity.class, ChallengeProfileActivity.generateParameterBundle(path.get(1)));
        }
        // Reached on every path, so this activity never stays on screen.
        finish();
    }
}
