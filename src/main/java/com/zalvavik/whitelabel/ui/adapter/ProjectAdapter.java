/*
 * Binds project rows from MultiMap items keyed through the projection. One adapter class serves
 * layouts with and without a description view. The lock icon is shown for private projects, and
 * the image is loaded from its URL over a placeholder. The keys are static and shared by all
 * instances.
 */
package com.zalvavik.whitelabel.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.model.ViewHolder;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.util.DisplayUtil;

import java.util.List;

/**
 * Project (bundle) rows: image, title, and the description where the layout has room for it.
 */
public class ProjectAdapter extends GTListAdapter {
    public static String ID;
    public static String TITLE;
    public static String DESCRIPTION;
    public static String IMAGE;
    public static String PRIVATE;

    /**
     * Kept from the constructor; getView does not read it.
     */
    private final APIConnector.ListScope scopeType;

    public ProjectAdapter(Context context, int layoutResId, List<MultiMap> items, String[] projection, APIConnector.ListScope scopeType) {
        super(context, layoutResId, items, projection);
        this.scopeType = scopeType;
        // The five keys are taken in this order from successive fields.getNext() calls; the last
        // adapter built sets them for every instance.
        ID = fields.getNext();
        TITLE = fields.getNext();
        DESCRIPTION = fields.getNext();
        IMAGE = fields.getNext();
        PRIVATE = fields.getNext();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = super.getView(position, convertView, parent);
        MultiMap item = items.get(position);
        ((TextView) ViewHolder.get(convertView, R.id.txtProjectTitle)).setText(item.getString(TITLE));
        // Compact layouts have no description view, so ViewHolder gives null and the text is
        // skipped rather than set.
        TextView description = ViewHolder.get(convertView, R.id.txtProjectDescription);
        if (description != null) {
            description.setText(item.getString(DESCRIPTION));
        }
        // The private icon uses GONE when the item's PRIVATE value is false, so the title can use
        // its space.
        ViewHolder.get(convertView, R.id.imgProjectPrivate).setVisibility(item.getBoolean(PRIVATE) ? View.VISIBLE : View.GONE);
        // The default game icon shows at once; bindUrlImage replaces it only if the download
        // decodes into a bitmap.
        DisplayUtil.bindUrlImage((ImageView) ViewHolder.get(convertView, R.id.imgProjectImage), item.getString(IMAGE),
                R.drawable.default_game_icon, context);
        return convertView;
    }
}
