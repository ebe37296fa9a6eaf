/*
 * Renders leaderboard rows in which each MultiMap item is either a separator or a ranked user
 * entry. A separator shows only the separator image and is disabled. A ranked entry shows rank,
 * crown, photo, name, description and points. Item keys are static and are read once in the static
 * block from two projection arrays, so every instance shares them. getView first picks the visible
 * container, then returns early for separators and for ranks of zero or less. Otherwise it fills
 * each child view, setting visibility both ways because row views are reused.
 */
package com.zalvavik.whitelabel.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.model.ProjectionList;
import com.zalvavik.whitelabel.component.model.ViewHolder;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.util.DisplayUtil;

import java.util.List;

public class LeaderboardAdapter extends GTListAdapter {
    // Eligible category types
    public static final String SEPARATOR = "score.isSeparator";
    // Item attributes
    public static final String ALIAS;
    public static final String USER_ID;
    public static final String NAME;
    public static final String DESCRIPTION;
    public static final String PHOTO_LRG;
    public static final String PHOTO_SML;
    public static final String POINTS;
    public static final String RANK;
    public static final String MAIN_BOARD;
    public static final String USER_BOARD;
    // Resources
    private static final int PLACEHOLDER_PROFILE_RES_ID = R.drawable.placeholder_user_avatar;


    static {
        // Keys are assigned in the order getNext yields them from the single-item projection
        // array, so reordering that array changes which value each key reads.
        ProjectionList projection = new ProjectionList(R.array.projection_get_leaderboard_single_item);
        ALIAS = projection.getNext();
        USER_ID = projection.getNext();
        NAME = projection.getNext();
        DESCRIPTION = projection.getNext();
        PHOTO_LRG = projection.getNext();
        PHOTO_SML = projection.getNext();
        POINTS = projection.getNext();
        RANK = projection.getNext();

        projection = new ProjectionList(R.array.projection_get_leaderboard);
        MAIN_BOARD = projection.getNext();
        // MAIN_BOARD takes the first key of the leaderboard projection, while USER_BOARD is read
        // at fixed index 9 of the same array.
        USER_BOARD = projection.get(9);
    }


    public LeaderboardAdapter(Context context, int layoutResId, List<MultiMap> items, String[] projection) {
        super(context, layoutResId, items, projection, false);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = super.getView(position, convertView, parent);
        if (convertView == null) {
            return null;
        }

        MultiMap item = items.get(position);
        convertView.findViewById(R.id.clipScoreUser).setClipToOutline(true);
        boolean isSeparator = isSeparator(item);

        View scoreContainer = ViewHolder.get(convertView, R.id.ltScore);
        View logoContainer = ViewHolder.get(convertView, R.id.imgSeparator);

        // Both containers are hidden first and then one is shown, so a reused view never keeps the
        // other row type's container visible. If either view is missing, neither one is touched.
        if (scoreContainer != null && logoContainer != null) {
            scoreContainer.setVisibility(View.GONE);
            logoContainer.setVisibility(View.GONE);
            View container = isSeparator ? logoContainer : scoreContainer;
            container.setVisibility(View.VISIBLE);
        }

        // Don't continue for separator items
        if (isSeparator) {
            return convertView;
        }

        // Check on the rank
        int rank = item.getInt(RANK);
        // A rank of zero or less hides the score container and skips the rest of the setup.
        if (rank <= 0) {
            if (scoreContainer != null) {
                scoreContainer.setVisibility(View.GONE);
            }
            return convertView;
        }

        // Setup rank text
        TextView tvRank = ViewHolder.get(convertView, R.id.txtScoreRank);
        if (tvRank != null) {
            int textSize;
            // Size tiers by rank: 1 to 99 uses the largest size, 100 to 9999 the medium size, and
            // 10000 and up the smallest. For example, a rank of 250 gets the medium size. The
            // dimension is already in pixels, hence COMPLEX_UNIT_PX.
            if (rank <= 99) {
                textSize = res.getDimensionPixelSize(R.dimen.txt_rank_size_largest);
            } else if (rank <= 9999) {
                textSize = res.getDimensionPixelSize(R.dimen.txt_rank_size_medium);
            } else {
                textSize = res.getDimensionPixelSize(R.dimen.txt_rank_size_smallest);
            }
            tvRank.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tvRank.setText(String.valueOf(rank));
        }

        // Setup crown icon
        View imgCrown = ViewHolder.get(convertView, R.id.imgScoreCrown);
        if (imgCrown != null) {
            // Only rank 1 shows the crown; every other rank hides it, so a reused row does not
            // keep it.
            imgCrown.setVisibility(rank == 1 ? View.VISIBLE : View.GONE);
        }

        // Setup user picture
        ImageView imgPhoto = ViewHolder.get(convertView, R.id.imgScoreUser);
        String photoUrl = item.getString(PHOTO_SML);
        if (imgPhoto != null) {
            if (!TextUtils.isEmpty(photoUrl)) {
                //load user image
                DisplayUtil.bindUrlImage(imgPhoto, photoUrl, PLACEHOLDER_PROFILE_RES_ID, context);
            } else {
                // Setting the placeholder directly stops a reused row from showing the previous
                // user's photo when this item has no URL.
                imgPhoto.setImageDrawable(res.getDrawable(PLACEHOLDER_PROFILE_RES_ID));
            }
        }

        // Setup user name
        TextView tvName = ViewHolder.get(convertView, R.id.txtScoreUserName);
        String name = item.getString(NAME);
        if (tvName != null) {
            tvName.setText(name);
        }

        // Setup user description
        TextView tvDescription = ViewHolder.get(convertView, R.id.txtScoreUserDescription);
        String description = item.getString(DESCRIPTION);
        // An empty or missing description hides the view; otherwise the view is shown with the
        // text.
        if (TextUtils.isEmpty(description)) {
            tvDescription.setVisibility(View.GONE);
        } else {
            tvDescription.setVisibility(View.VISIBLE);
        }
        if (tvDescription != null) {
            tvDescription.setText(description);
        }

        // Check on points visibility
        boolean showPoints = item.containsKey(POINTS) && item.getInt(POINTS) > 0;

        // Points appear only when the key exists and its value is above zero; a value of 0 hides
        // the whole points container.
        View pointsContainer = ViewHolder.get(convertView, R.id.ltScorePoints);
        if (pointsContainer != null) {
            pointsContainer.setVisibility(showPoints ? View.VISIBLE : View.GONE);
        }

        if (showPoints) {
            TextView tvPoints = ViewHolder.get(convertView, R.id.txtScorePoints);
            if (tvPoints != null) {
                tvPoints.setText(String.valueOf(item.getInt(POINTS)));
            }
        }

        return convertView;
    }


    /**
     * Determine whether item at the given position is enabled
     *
     * @param position Item position
     * @return True if specified item is enabled/selectable/clickable
     */
    @Override
    public boolean isEnabled(int position) {
        // Null items count as enabled; only separator items are not selectable.
        final MultiMap item = items.get(position);
        return item == null || !isSeparator(item);
    }


    /**
     * Check whether item at the given position is of category SEPARATOR
     *
     * @param position Item position
     * @return Check on whether item at the given position is of category SEPARATOR
     */
    private boolean isSeparator(int position) {
        return isSeparator(items.get(position));
    }


    /**
     * Check whether the given item's category is of SEPARATOR
     *
     * @param item Item data
     * @return Check on whether the given item's category is of SEPARATOR
     */
    private boolean isSeparator(MultiMap item) {
        // A null item is never treated as a separator.
        return item != null && item.getBoolean(SEPARATOR);
    }
}
