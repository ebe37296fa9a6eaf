/*
 * Shows a list of MultiMaps, one row per map, in the given row layout. It keeps the caller's list
 * itself, so deleteItem changes that list. Subclasses fill rows by overriding setupView and
 * reading key names in order through fields. The subscribe hooks are called by GTListFragment when
 * it swaps adapters.
 */
package com.zalvavik.whitelabel.gtbase;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.model.ProjectionList;

import java.util.List;

/**
 * Rows of MultiMaps in a layout; the key names come from the projection, read in order through
 * fields.
 */
public abstract class GTListAdapter extends BaseAdapter {
    protected Context context;
    protected Resources res;
    protected List<MultiMap> items;
    protected ProjectionList fields;
    protected int layoutResId;
    protected boolean reuseRows;

    public GTListAdapter(Context context, int layoutResId, List<MultiMap> items, String[] projection) {
        // Rows are reused by default.
        this(context, layoutResId, items, projection, true);
    }

    /**
     * @param reuseRows false to inflate every row anew instead of reusing a scrolled-off row
     */
    public GTListAdapter(Context context, int layoutResId, List<MultiMap> items, String[] projection, boolean reuseRows) {
        this.context = context;
        this.res = context.getResources();
        this.layoutResId = layoutResId;
        // The list is kept, not copied. Removing a row here also removes it from the caller's
        // list.
        this.items = items;
        this.fields = new ProjectionList(projection);
        this.reuseRows = reuseRows;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so it changes when a row above is deleted.
        return position;
    }

    public MultiMap getItemMap(int position) {
        // An out-of-range position, including a negative one, gives null instead of throwing.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public void deleteItem(int position) {
        // An invalid position changes nothing and sends no change notice.
        if (getItemMap(position) != null) {
            items.remove(position);
            notifyDataSetChanged();
        }
    }

    protected View setupView(int position, View convertView, ViewGroup parent) {
        // With reuseRows false, a recycled view is ignored and the layout is inflated again on
        // every call.
        if (convertView == null || !reuseRows) {
            convertView = LayoutInflater.from(context).inflate(layoutResId, parent, false);
        }
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return setupView(position, convertView, parent);
    }

    public void subscribeToEvents() {
    }

    public void unsubscribeFromEvents() {
    }
}
