/*
 * Caches a row's child views in a SparseArray stored as the row's R.id.view_holder tag, so
 * findViewById runs only on the first lookup of each id.
 */
package com.zalvavik.whitelabel.component.model;

import android.util.SparseArray;
import android.view.View;

import com.zalvavik.whitelabel.R;

/**
 * Looks up a row's child views once and keeps them on the row.
 */
public class ViewHolder {
    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View convertView, int viewId) {
        SparseArray<View> holder = (SparseArray<View>) convertView.getTag(R.id.view_holder);
        if (holder == null) {
            holder = new SparseArray<>();
            convertView.setTag(R.id.view_holder, holder);
        }
        View child = holder.get(viewId);
        if (child == null) {
            // A missing child is stored as null, and null reads as a cache miss, so it is searched
            // again each time.
            child = convertView.findViewById(viewId);
            holder.put(viewId, child);
        }
        // The cast is unchecked, so asking for the wrong view type throws ClassCastException at
        // the caller's assignment.
        return (T) child;
    }
}
