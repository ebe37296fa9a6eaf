/*
 * Sets text on a TextView and turns recognisable addresses and numbers into tappable links.
 */
package com.zalvavik.whitelabel.util;

import android.text.util.Linkify;
import android.widget.TextView;

public class TextUtil {
    /**
     * Shows the text (none for null) with its web addresses, e-mail addresses and phone numbers
     * as links.
     */
    public static void setLinkableText(TextView view, String text) {
        if (view == null) {
            return;
        }
        view.setText(text == null ? "" : text);
        // Links are added after setText because Linkify scans the view's current text.
        Linkify.addLinks(view, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
    }
}
