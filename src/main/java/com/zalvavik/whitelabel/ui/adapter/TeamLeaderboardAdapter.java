/*
 * Renders team leaderboard rows from MultiMap items. Separator items show only the separator image
 * and cannot be selected, while ranked items show rank, crown, team image, name and points. Keys
 * are static and are read once in the static block from two projection arrays. getView chooses the
 * container, then returns early for separators and for ranks of zero or less. It sets each child's
 * visibility both ways because row views are reused. The description view is always hidden.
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
import com.zalvavik.whitelabel.util.ComponentUtil;
import com.zalvavik.whitelabel.util.DisplayUtil;

import java.util.List;

public class TeamLeaderboardAdapter extends GTListAdapter {

    // Eligible category types
    public static final String SEPARATOR = "score.isSeparator";

    // Item attributes
    public static final String IMAGE;
    public static final String TEAM_ID;
    public static final String NAME;
    public static final String POINTS;
    public static final String RANK;
    public static final String MAIN_BOARD;
    public static final String TEAM_BOARD;

    // Resources
    private static final int PLACEHOLDER_PROFILE_RES_ID = R.drawable.placeholder_user_avatar;

    static {
        // Keys are assigned in the order getNext yields them, so the team picture key depends on
        // IMAGE being the first entry of that array.
        ProjectionList projection = new ProjectionList(R.array.projection_get_score_team_single_item);
        IMAGE = projection.getNext();
        TEAM_ID = projection.getNext();
        NAME = projection.getNext();
        POINTS = projection.getNext();
        RANK = projection.getNext();

        projection = new ProjectionList(R.array.projection_get_leaderboard_team_list);
        MAIN_BOARD = projection.getNext();
        // TEAM_BOARD is read at fixed index 6 of the team list projection, while MAIN_BOARD is its
        // first key.
        TEAM_BOARD = projection.get(6);
    }


    public TeamLeaderboardAdapter(Context context, int layoutResId, List<MultiMap> items, String[] projection) {
        super(context, layoutResId, items, projection, false);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = super.getView(position, convertView, parent);
        if (convertView == null) {
            return null;
        }

        MultiMap item = items.get(position);
        boolean isSeparator = isSeparator(item);

        convertView.findViewById(R.id.clipScoreUser).setClipToOutline(true);
        View scoreContainer = ViewHolder.get(convertView, R.id.ltScore);
        View logoContainer = ViewHolder.get(convertView, R.id.imgSeparator);

        // Both containers are hidden first and then one is shown, so a reused view never keeps the
        // wrong container. If either view is missing, neither one is touched.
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
            // 10000 and up the smallest. For example, a rank of 12000 gets the smallest size.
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
            imgCrown.setVisibility(rank == 1 ? View.VISIBLE : View.GONE);
        }

        // Setup team picture
        ImageView imgPhoto = ViewHolder.get(convertView, R.id.imgScoreUser);
        // The team picture goes into the user photo view and uses the user avatar placeholder.
        String photoUrl = item.getString(IMAGE);
        if (imgPhoto != null) {
            if (!TextUtils.isEmpty(photoUrl)) {
                //load team image
                DisplayUtil.bindUrlImage(imgPhoto, photoUrl, PLACEHOLDER_PROFILE_RES_ID, context);
            } else {
                // Setting the placeholder directly stops a reused row from keeping the previous
                // team's image when this item has no URL.
                imgPhoto.setImageDrawable(res.getDrawable(PLACEHOLDER_PROFILE_RES_ID));
            }
        }

        // Setup team name
        TextView tvName = ViewHolder.get(convertView, R.id.txtScoreUserName);
        String name = item.getString(NAME);
        if (tvName != null) {
            tvName.setText(name);
        }

        TextView tvDescription = ViewHolder.get(convertView, R.id.txtScoreUserDescription);
        // Team rows never show a description, so the view is hidden on every bind.
        ComponentUtil.setVisibility(tvDescription, View.GONE);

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
        final MultiMap item = items.get(position);
        // Null items count as enabled; only separator items are not selectable.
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
