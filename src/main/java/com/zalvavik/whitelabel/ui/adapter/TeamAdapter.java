/*
 * Binds team rows from MultiMap items whose keys come from the projection. getView fills name and
 * description and combines member count and points on one line. The image is loaded from its URL
 * over the user-avatar placeholder. The keys are static and shared across instances.
 */
package com.zalvavik.whitelabel.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.model.ViewHolder;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.util.DisplayUtil;

import java.util.List;

/**
 * Team rows: image, name, description, members and points.
 */
public class TeamAdapter extends GTListAdapter {
    public static String ID;
    public static String NAME;
    public static String IMAGE;
    public static String DESCRIPTION;
    public static String MEMBER_NO;
    public static String POINTS;

    /**
     * Takes the taps of the row's own buttons; the rows have none yet.
     */
    private final View.OnClickListener listener;

    public TeamAdapter(Context context, int layoutResId, List<MultiMap> items, String[] projection, View.OnClickListener listener) {
        super(context, layoutResId, items, projection);
        this.listener = listener;
        // Six keys are read in this fixed order from fields.getNext(); because they are static,
        // the most recently constructed adapter defines them for all.
        ID = fields.getNext();
        NAME = fields.getNext();
        IMAGE = fields.getNext();
        DESCRIPTION = fields.getNext();
        MEMBER_NO = fields.getNext();
        POINTS = fields.getNext();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = super.getView(position, convertView, parent);
        // Example: with MEMBER_NO 3 and POINTS 120, the points view shows the plural form that the
        // resources pick for 3, filled with 3, then " · 120 " and the lowercase points word.
        // MEMBER_NO is passed twice, once to choose the plural form and once as its format
        // argument.
        MultiMap item = items.get(position);
        ((TextView) ViewHolder.get(convertView, R.id.txtTeamName)).setText(item.getString(NAME));
        ((TextView) ViewHolder.get(convertView, R.id.txtTeamDescription)).setText(item.getString(DESCRIPTION));
        ((TextView) ViewHolder.get(convertView, R.id.txtTeamPoints)).setText(
                res.getQuantityString(R.plurals.txt_team_members, item.getInt(MEMBER_NO), item.getInt(MEMBER_NO))
                        + " · " + item.getInt(POINTS) + " " + res.getString(R.string.points_lowercase));
        // The avatar placeholder also stands in for teams without an image URL, because
        // bindUrlImage stops after the placeholder when the URL is empty.
        DisplayUtil.bindUrlImage((ImageView) ViewHolder.get(convertView, R.id.imgTeamImage), item.getString(IMAGE),
                R.drawable.placeholder_user_avatar, context);
        return convertView;
    }
}
