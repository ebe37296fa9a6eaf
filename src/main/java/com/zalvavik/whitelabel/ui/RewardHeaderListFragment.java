/*
 * Lists the rewards of the host activity's scope as text rows, with a lock icon on each reward not
 * yet earned; tapping a row opens that reward's AchievementProfileActivity. The column keys come
 * from the reward-list projection array, read once when the class loads. The same array is the
 * projection requested from the API and passed to the adapter.
 */
package com.zalvavik.whitelabel.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.model.ProjectionList;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.gtbase.GTListFragment;

import java.util.List;

/**
 * The rewards of the host's scope (a user's, a topic's or a bundle's), under a header where a
 * subclass has one; a reward not yet earned shows a lock, and a reward opens its profile.
 */
public class RewardHeaderListFragment extends GTListFragment {
    private static final String EARNED, ID, NAME;

    static {
        // Keys are taken in the array's order, so this sequence must match
        // projection_get_reward_list entry for entry; a new column has to be added here in the
        // same position.
        ProjectionList projection = new ProjectionList(R.array.projection_get_reward_list);
        EARNED = projection.getNext();
        ID = projection.getNext();
        projection.getNext(); // large image
        projection.getNext(); // small image
        NAME = projection.getNext();
    }

    @Override
    protected String[] getDataProjectionArray() {
        return getStringArray(R.array.projection_get_reward_list);
    }

    @Override
    protected boolean getData() {
        if (!super.getData()) {
            return false;
        }
        // With no host list activity or no scope id, nothing is requested, but true is still
        // returned.
        if (listParent != null && listParent.getScopeId() != null) {
            api.getRewardList(listParent.getScopeType(), listParent.getScopeId());
        }
        return true;
    }

    @Override
    protected GTListAdapter getNewAdapter(List<MultiMap> items) {
        return new GTListAdapter(parent, R.layout.generic_list_item, items, getDataProjectionArray()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The cast requires the root view of generic_list_item to be a TextView.
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setText(items.get(position).getString(NAME));
                // The lock goes in the right-hand slot; 0 clears that slot, so a recycled row that
                // showed a locked reward loses the lock when it shows an earned one.
                row.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        items.get(position).getBoolean(EARNED) ? 0 : R.drawable.placeholder_reward_locked, 0);
                return row;
            }
        };
    }

    @Override
    protected String getDefaultEmptyText() {
        return getString(R.string.txt_empty_rewards);
    }

    @Override
    protected void onListItemSelected(MultiMap item) {
        // The reward's id from the ID column becomes the profile activity's parameter.
        gotoActivity(AchievementProfileActivity.class, AchievementProfileActivity.generateParameterBundle(item.getString(ID)));
    }
}
