/*
 * Lists challenges for one of three sources, picked from the host at request time: a
 * ChallengeListActivity in bookmark mode, a ChallengeListActivity in search mode, or a list
 * parent's topic scope narrowed by categoryId. Rows use ChallengeHeaderListAdapter, which gets
 * this fragment back as its listener, and a tap opens ChallengeProfileActivity with the row's id.
 * Subclasses override the empty option and report hooks; the adapter's event subscription ends in
 * onDestroy.
 */
package com.zalvavik.whitelabel.ui;

import android.os.Bundle;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.gtbase.GTListFragment;
import com.zalvavik.whitelabel.ui.adapter.ChallengeAdapter;
import com.zalvavik.whitelabel.ui.adapter.ChallengeHeaderListAdapter;
import com.zalvavik.whitelabel.ui.dialog.OptionMenuDialogFragment;

import java.util.List;

/**
 * Challenges under a header: those of the host's topic (filtered by category), the user's
 * bookmarks or a search's results. A row opens the challenge; its options come back through
 * onOptionMenuItemSelected.
 */
public abstract class ChallengeHeaderListFragment extends GTListFragment implements OptionMenuDialogFragment.OptionMenuListener {
    /**
     * Passed with the topic scope id; it plays no part in the bookmark and search requests.
     */
    private String categoryId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    protected String[] getDataProjectionArray() {
        return getStringArray(R.array.projection_get_challenge_list);
    }

    @Override
    protected boolean getData() {
        if (!super.getData()) {
            // When the base class declines, no request is made and false is passed on.
            return false;
        }
        // Bookmark mode is tested first, so any other ChallengeListActivity is treated as a
        // search, even with a null search key.
        if (parent instanceof ChallengeListActivity && ((ChallengeListActivity) parent).isBookmarks()) {
            api.getBookmarkList();
        } else if (parent instanceof ChallengeListActivity) {
            api.getChallengeSearchList(((ChallengeListActivity) parent).getSearchKey());
        } else if (listParent != null) {
            api.getTopicChallengeList(listParent.getScopeId(), categoryId);
        }
        return true;
    }

    @Override
    protected GTListAdapter getNewAdapter(List<MultiMap> items) {
        return new ChallengeHeaderListAdapter(parent, R.layout.challenge_list_item, items, getDataProjectionArray(), this);
    }

    @Override
    protected String getDefaultEmptyText() {
        return getString(R.string.txt_empty_challenges);
    }

    @Override
    protected void onListItemSelected(MultiMap item) {
        gotoActivity(ChallengeProfileActivity.class, ChallengeProfileActivity.generateParameterBundle(item.getString(ChallengeAdapter.ID)));
    }

    @Override
    public void onOptionMenuItemSelected(int itemId, int selectedIndex) {
    }

    /**
     * Reports the challenge; by default nothing.
     */
    public void enquiryCheck(String objectId) {
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    @Override
    public void onDestroy() {
        // The adapter is unsubscribed before the base class tears down, and only if one was
        // created.
        if (getTypedListAdapter() != null) {
            getTypedListAdapter().unsubscribeFromEvents();
        }
        super.onDestroy();
    }
}
