/*
 * Fetches and shows the completion list for the scope held by the host CompletionListActivity.
 * Column names come from the completion projection array by position, once for the class; the
 * adapter reuses the team row layout to show player, challenge title, time and photo, and a tap
 * opens the challenge profile.
 */
package com.zalvavik.whitelabel.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.model.ProjectionList;
import com.zalvavik.whitelabel.component.model.ViewHolder;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.gtbase.GTListFragment;
import com.zalvavik.whitelabel.util.DisplayUtil;

import java.util.List;

/**
 * The completions that the host CompletionListActivity asks for: the player, the challenge,
 * when, and the photo where there is one; a row opens its challenge.
 */
public class CompletionListFragment extends GTListFragment {
    /**
     * Filled in the static block in projection order, so the array's first five entries must be
     * challenge id, title, user name, photo and time.
     */
    private static final String CHALLENGE_ID, CHALLENGE_TITLE, USER_NAME, PHOTO, TIME;

    static {
        ProjectionList projection = new ProjectionList(R.array.projection_get_completion_list);
        CHALLENGE_ID = projection.getNext();
        CHALLENGE_TITLE = projection.getNext();
        USER_NAME = projection.getNext();
        PHOTO = projection.getNext();
        TIME = projection.getNext();
    }

    @Override
    protected String[] getDataProjectionArray() {
        return getStringArray(R.array.projection_get_completion_list);
    }

    @Override
    protected boolean getData() {
        if (!super.getData()) {
            return false;
        }
        // The host must be a CompletionListActivity; any other host makes this cast throw.
        CompletionListActivity screen = (CompletionListActivity) parent;
        api.getCompletionList(screen.getScopeType(), screen.getScopeId(), screen.getSecondScopeType(),
                screen.getSecondScopeId(), screen.isPhotosOnly());
        return true;
    }

    @Override
    protected GTListAdapter getNewAdapter(List<MultiMap> items) {
        // The team row's name, description and points fields carry player, challenge title and
        // time here.
        return new GTListAdapter(parent, R.layout.team_list_item, items, getDataProjectionArray()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                convertView = super.getView(position, convertView, parent);
                MultiMap item = items.get(position);
                ((TextView) ViewHolder.get(convertView, R.id.txtTeamName)).setText(item.getString(USER_NAME));
                ((TextView) ViewHolder.get(convertView, R.id.txtTeamDescription)).setText(item.getString(CHALLENGE_TITLE));
                ((TextView) ViewHolder.get(convertView, R.id.txtTeamPoints)).setText(item.getString(TIME));
                ImageView photo = ViewHolder.get(convertView, R.id.imgTeamImage);
                // A completion without a photo hides the image view; one with a photo loads it,
                // with the challenge placeholder shown meanwhile.
                photo.setVisibility(item.getString(PHOTO) == null ? View.GONE : View.VISIBLE);
                DisplayUtil.bindUrlImage(photo, item.getString(PHOTO), R.drawable.placeholder_challenge_photo, context);
                return convertView;
            }
        };
    }

    @Override
    protected void onListItemSelected(MultiMap item) {
        // A row opens the challenge that was completed, not the completion itself.
        gotoActivity(ChallengeProfileActivity.class, ChallengeProfileActivity.generateParameterBundle(item.getString(CHALLENGE_ID)));
    }
}
