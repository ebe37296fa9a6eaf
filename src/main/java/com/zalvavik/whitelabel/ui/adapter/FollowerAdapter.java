/*
 * Renders a list of users with avatar, name, points and a follow button whose look follows each
 * row's FOLLOWED value. Row data are MultiMap items, read through keys taken from the base class's
 * projection fields in the constructor. A follow action runs in two steps: hideFollowButton marks
 * the row as processing, and updateFollowStatus later marks it performed and can flip FOLLOWED.
 * Each step calls notifyDataSetChanged so getView redraws the row, applies the one-shot flag and
 * removes it from the item. The shared click listener is attached in setupView and can find its
 * row through the position tag set in getView.
 */
package com.zalvavik.whitelabel.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.model.ViewHolder;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.util.ComponentUtil;
import com.zalvavik.whitelabel.util.DisplayUtil;

import java.util.List;

public class FollowerAdapter extends GTListAdapter {
    // Item attributes
    public static String ID;
    public static String NAME;
    public static String PHOTO_LARGE;
    public static String PHOTO_SMALL;
    public static String FOLLOWED;
    public static String POINTS;

    // Whether following users is allowed
    public static final boolean SHOW_FOLLOW_BTN =
            App.getContext().getResources().getBoolean(R.bool.setting_user_allow_follow);

    // Bonus keys
    public static final String FOLLOW_PERFORMED = "followPerformed";
    /**
     * These two keys are stored on an item for a single redraw only: getView reads them after the
     * normal button setup and removes them, so the next redraw falls back to the FOLLOWED-based
     * state.
     */
    public static final String FOLLOW_PROCESSING = "followProcessing";

    // Resources
    private int placeholderProfileResId;
    private int btnFollowBgResId;
    private int btnFollowingBgResId;
    /**
     * One listener is shared by the follow button of every row; it is set once in the constructor.
     */
    private View.OnClickListener onClickListener;


    public FollowerAdapter(Context context, int layoutResId, List<MultiMap> items, String[] projection, View.OnClickListener onClickListener) {
        super(context, layoutResId, items, projection);

        this.onClickListener = onClickListener;

        placeholderProfileResId = R.drawable.placeholder_user_avatar;
        btnFollowBgResId = R.drawable.btn_cta_rounded;
        btnFollowingBgResId = R.drawable.btn_cta_down_rounded;

        // Keys are taken in the order fields.getNext yields them, so PHOTO_SMALL comes before
        // PHOTO_LARGE in the projection. The fields are static, so each new adapter overwrites the
        // keys that every other instance reads.
        ID = fields.getNext();
        NAME = fields.getNext();
        PHOTO_SMALL = fields.getNext();
        PHOTO_LARGE = fields.getNext();
        FOLLOWED = fields.getNext();
        POINTS = fields.getNext();
    }


    @Override
    protected View setupView(int position, View convertView, ViewGroup parent) {
        // The base class supplies the row view, and the shared listener is wired onto that row's
        // follow button.
        convertView = super.setupView(position, convertView, parent);
        View btFollow = ViewHolder.get(convertView, R.id.btUserFollow);
        ComponentUtil.setOnClickListener(btFollow, onClickListener);
        return convertView;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = super.getView(position, convertView, parent);
        if (convertView == null) {
            return null;
        }

        MultiMap item = items.get(position);
        ImageView imgPhoto = ViewHolder.get(convertView, R.id.imgUserFollowPhoto);
        TextView txtName = ViewHolder.get(convertView, R.id.txtUserFollowName);
        TextView btFollow = ViewHolder.get(convertView, R.id.btUserFollow);
        TextView txtPoints = ViewHolder.get(convertView, R.id.txtUserFollowPoints);

        //set clip of image
        imgPhoto.setClipToOutline(true);

        // Setup photo
        if (imgPhoto != null) {
            String url = item.getString(PHOTO_SMALL);
            if (!TextUtils.isEmpty(url)) {
                DisplayUtil.bindUrlImage(imgPhoto, url, placeholderProfileResId, context);
            }

            // Each child view carries the row position as its tag, so a handler holding only the
            // view can map it back to the item.
            imgPhoto.setTag(position);
        }

        // Set name
        if (txtName != null) {
            txtName.setText(item.getString(NAME));
            txtName.setTag(position);
        }

        // Setup follow button
        if (btFollow != null) {
            btFollow.setTag(position);
            // The button shows only when following is enabled and the item has FOLLOWED. For
            // example, FOLLOWED false gives the follow background and text, and true gives the
            // following ones. The prgUserFollow view is shown or hidden together with the button.
            if (SHOW_FOLLOW_BTN && item.containsKey(FOLLOWED)) {
                boolean followed = item.getBoolean(FOLLOWED);
                int background = followed
                        ? btnFollowingBgResId
                        : btnFollowBgResId;
                int text = followed
                        ? R.string.txt_userprofile_btn_following
                        : R.string.txt_userprofile_btn_follow;

                btFollow.setBackgroundResource(background);
                btFollow.setText(res.getString(text));
                btFollow.setVisibility(View.VISIBLE);

                ViewHolder.get(convertView, R.id.prgUserFollow).setVisibility(View.VISIBLE);
            } else {
                btFollow.setVisibility(View.INVISIBLE);

                ViewHolder.get(convertView, R.id.prgUserFollow).setVisibility(View.INVISIBLE);
            }

            // Check for special bonus keys
            if (item.getBoolean(FOLLOW_PROCESSING)) {
                // This runs after the branch above, so the processing flag overrides it; the flag
                // is removed so it hides the button for one render only.
                btFollow.setVisibility(View.INVISIBLE);
                item.remove(FOLLOW_PROCESSING);
            }
            if (item.getBoolean(FOLLOW_PERFORMED)) {
                // A performed follow shows the button even where the branch above hid it, for
                // example when the item has no FOLLOWED key, and again for one render only.
                btFollow.setVisibility(View.VISIBLE);
                item.remove(FOLLOW_PERFORMED);
            }
        }

        // Setup points
        if (item.get(POINTS) != null) {
            // The text is the points value, a space, then the localized points suffix; a POINTS
            // value of 120 gives 120 followed by that suffix.
            txtPoints.setText(item.getString(POINTS) + " " + App.getContext().getString(R.string.points_lowercase));
            txtPoints.setVisibility(View.VISIBLE);
        }

        return convertView;
    }


    public void hideFollowButton(int position) {
        // Marking the row as processing makes the redraw triggered here hide its follow button
        // once.
        MultiMap item = (MultiMap) getItem(position);
        item.putBoolean(FOLLOW_PROCESSING, true);
        notifyDataSetChanged();
    }


    public void updateFollowStatus(int position, boolean toggle) {
        MultiMap item = (MultiMap) getItem(position);
        // Any pending processing flag is cleared first, so only the performed flag acts on the
        // next redraw.
        item.remove(FOLLOW_PROCESSING);
        item.putBoolean(FOLLOW_PERFORMED, true);

        // With toggle set, FOLLOWED flips; for example, false becomes true and the row switches to
        // the following background and text. Items without FOLLOWED are left unchanged.
        if (toggle && item.containsKey(FOLLOWED)) {
            item.putBoolean(FOLLOWED, !item.getBoolean(FOLLOWED));
        }

        notifyDataSetChanged();
    }
}
