package com.zalvavik.whitelabel.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.model.ProjectionList;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.gtbase.GTListFragment;

import java.util.List;

/**
 * A user's rewards under a header; a reward opens its profile.
 */
public abstract class RewardHeaderListFragment extends GTListFragment {
    private static final String ID, NAME;

    static {
        ProjectionList projection = new ProjectionList(R.array.projection_get_reward_list);
        projection.getNext(); // earned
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
        if (listParent != null && listParent.getScopeId() != null) {
            api.getRewardList(APIConnector.ListScope.USER, listParent.getScopeId());
        }
        return true;
    }

    @Override
    protected GTListAdapter getNewAdapter(List<MultiMap> items) {
        return new GTListAdapter(parent, R.layout.generic_list_item, items, getDataProjectionArray()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setText(items.get(position).getString(NAME));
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
        gotoActivity(AchievementProfileActivity.class, AchievementProfileActivity.generateParameterBundle(item.getString(ID)));
    }
}
