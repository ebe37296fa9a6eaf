/*
 * Shows a score list for the current scope, fetched through api.getScoreList with an optional
 * filter and the current user's id as request parameters. When a response has no non-empty list
 * under the key_list resource key, displayData builds one from the main board, a separator row and
 * the user board, then hands the map to the superclass. The filter is kept across recreation in
 * the saved-state bundle under FILTER. Tapping a row that carries a user id opens that user's
 * profile.
 */
package com.zalvavik.whitelabel.ui;

import android.os.Bundle;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.gtbase.GTListFragment;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.ui.adapter.LeaderboardAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Fragment to support leaderboard views
public class LeaderboardFragment extends GTListFragment {

    /**
     * Bundle key for saving and restoring the filter.
     */
    public final static String FILTER = "listScore.filter";

    /**
     * Null means no filter; the value goes unchanged to getScoreList and is not saved while null.
     */
    private String filter = null;

    @Override
    protected String getAnalyticsScreenName() {
        // No parent or no scope gives no screen name; only the BUNDLE scope yields one, and every
        // other scope falls through to the final null.
        if(listParent == null || listParent.getScopeType() == null) {
            return null;
        }
        //noinspection SwitchStatementWithoutDefaultBranch
        switch (listParent.getScopeType()) {
            case BUNDLE:
                return getString(R.string.analytics_key_view_project_leaderboard_summary);
        }
        return null;
    }

    /**
     * Fluent setter that calls resetFlags after changing the filter, so it can be chained on a new
     * instance.
     */
    public LeaderboardFragment withFilter(String filter) {
        this.filter = filter;
        resetFlags();
        return this;
    }

    @Override
    protected boolean restoreFromSavedState(Bundle savedState) {
        // The field is overwritten only when the key is present, so a filter set through
        // withFilter survives a bundle that has none.
        if(savedState.containsKey(FILTER)) {
            filter = savedState.getString(FILTER);
        }
        return super.restoreFromSavedState(savedState);
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        // A null filter is not written, which leaves the field untouched on restore.
        if(filter != null) {
            out.putString(FILTER, filter);
        }
    }

    @Override
    protected String[] getDataProjectionArray() {
        return getStringArray(R.array.projection_get_leaderboard);
    }

    @Override
    protected String getDefaultEmptyText() {
        return getString(R.string.txt_empty_leaderboard);
    }

    @Override
    protected String getDefaultLoadingText() {
        return getString(R.string.txt_loading);
    }

    @Override
    public void displayData(MultiMap dataMap) {
        // Without a ready-made list, build one from the main board, a separator and the user board
        List<MultiMap> list = dataMap.getList(getString(R.string.key_list));
        // A non-empty list from the response is used as it is; assembly happens only otherwise.
        if(list == null || list.isEmpty()) {
            list = new ArrayList<>();
            if(dataMap.containsKey(LeaderboardAdapter.MAIN_BOARD)) {
                List<MultiMap> mainList = dataMap.getList(LeaderboardAdapter.MAIN_BOARD);
                if(mainList != null) {
                    list.addAll(mainList);
                }
            }
            // The separator is added whenever the USER_BOARD key exists, even if its list is null;
            // for example, 3 main entries and 1 user entry give 5 rows: 3 main, the separator, 1
            // user.
            if(dataMap.containsKey(LeaderboardAdapter.USER_BOARD)) {
                MultiMap separatorDummyItem = new MultiMap();
                separatorDummyItem.putBoolean("score.isSeparator", true);
                list.add(separatorDummyItem);
                List<MultiMap> userList = dataMap.getList(LeaderboardAdapter.USER_BOARD);
                if(userList != null) {
                    list.addAll(userList);
                }
            }
            // The assembled list, even when empty, is stored back under the same key so the
            // superclass reads it there.
            dataMap.putList(getString(R.string.key_list), list);
        }
        super.displayData(dataMap);
    }

    @Override
    protected boolean getData() {
        // A request is made only when the superclass reports true, and that value is returned
        // unchanged.
        boolean hasData = super.getData();
        if(hasData) {
            // With a scope type, the request is scoped by type and id; without one, only the
            // filter and parameters are sent.
            if(listParent.getScopeType() != null) {
                api.getScoreList(
                        listParent.getScopeType(),
                        listParent.getScopeId(),
                        filter,
                        getIdentificationParameters()
                );
            } else {
                api.getScoreList(
                        filter,
                        getIdentificationParameters());
            }
        }
        return hasData;
    }

    @Override
    protected GTListAdapter getNewAdapter(List<MultiMap> dataList) {
        return new LeaderboardAdapter(
                parent,
                R.layout.score_list_item,
                dataList,
                getDataProjectionArray());
    }

    @Override
    protected void onListItemSelected(MultiMap data) {
        // Rows without a user id, such as the separator, do nothing when tapped.
        String id = data.getString(LeaderboardAdapter.USER_ID);
        if(id != null) {
            gotoActivity(UserProfileActivity.class, UserProfileActivity.generateParameterBundle(id));
        }
    }

    /**
     * Sends only the current session user's id; subclasses replace this map entirely.
     */
    protected Map<String, String> getIdentificationParameters() {
        Map<String, String> parameters = new HashMap<>();
        parameters.put(C.connection.url.param.userId, AppSession.curUserId());
        return parameters;
    }

}
