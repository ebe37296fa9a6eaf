/*
 * Builds a plain-text share intent for the system chooser.
 */
package com.zalvavik.whitelabel.util;

import android.content.Intent;

import com.zalvavik.whitelabel.ui.URLHandlerActivity;

public class ShareUtil {
    /**
     * An intent that shares the title with the web link of the object.
     */
    public static Intent createShareIntent(String title, URLHandlerActivity.WebLinkType type, String objectId) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // The subject holds the title alone; the body holds the title, a space, then the web link
        // that URLHandlerActivity builds for the type and id.
        intent.putExtra(Intent.EXTRA_TEXT, title + " " + URLHandlerActivity.buildLink(type, objectId));
        return intent;
    }
}
