/*
 * View helpers that ignore null views or roots, so callers can bind layouts that lack some ids
 * without checks of their own. The root-and-id overloads resolve the view with findViewById and
 * then call the single-view versions. continueAfterLayout defers work until a view has been laid
 * out.
 */
package com.zalvavik.whitelabel.util;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.zalvavik.whitelabel.component.model.MultiMap;

/**
 * Small view helpers that pass over a missing (null) view.
 */
public class ComponentUtil {
    public static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public static void setVisibility(View root, int viewId, int visibility) {
        if (root != null) {
            setVisibility(root.findViewById(viewId), visibility);
        }
    }

    public static void setText(TextView view, String text) {
        if (view != null) {
            view.setText(text);
        }
    }

    /**
     * A null map leaves the view unchanged instead of clearing it; a missing key passes whatever
     * map.getString returns on to setText.
     */
    public static void setText(TextView view, MultiMap map, String key) {
        if (map != null) {
            setText(view, map.getString(key));
        }
    }

    public static void setOnClickListener(View view, View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    /**
     * A null root, or an id not found under it, leaves nothing bound; a null listener is passed
     * through and clears an existing one.
     */
    public static void setOnClickListener(View root, int viewId, View.OnClickListener listener) {
        if (root != null) {
            setOnClickListener(root.findViewById(viewId), listener);
        }
    }

    public static void setTag(View view, int key, Object value) {
        if (view != null) {
            view.setTag(key, value);
        }
    }

    /**
     * Each key in the array becomes a tag key with its int value; the null checks sit in the loop
     * condition, so null input means no iterations.
     */
    public static void setTag(View view, SparseIntArray tags) {
        for (int i = 0; view != null && tags != null && i < tags.size(); i++) {
            view.setTag(tags.keyAt(i), tags.valueAt(i));
        }
    }

    /**
     * Runs the listener once, after the view's next layout.
     */
    public static void continueAfterLayout(final View view, final ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (view == null) {
            return;
        }
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself before calling on, so it runs only once even if the
                // callback causes another layout.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                listener.onGlobalLayout();
            }
        });
    }
}
