/*
 * Runs in one of two modes set by its launch bundle: bookmarks when the "bookmarks" flag is true,
 * otherwise a search for "searchKey". ChallengeHeaderListFragment reads isBookmarks and
 * getSearchKey to pick its request, and the title follows the mode.
 */
package com.zalvavik.whitelabel.ui;

import android.os.Bundle;

import com.zalvavik.whitelabel.R;

/**
 * The user's bookmarked challenges, or the challenges that a search ("searchKey") finds.
 */
public class ChallengeListActivity extends TopicActivity {
    private static final String KEY_BOOKMARKS = "bookmarks";
    private static final String KEY_SEARCH = "searchKey";
    private boolean bookmarks;
    private String searchKey;

    /**
     * Only the flag is set, so the search key stays null in bookmark mode.
     */
    public static Bundle generateBookmarksBundle() {
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_BOOKMARKS, true);
        return bundle;
    }

    @Override
    protected boolean unpackParamBundle(Bundle params) {
        // The base class result is ignored and true is always returned, so a bundle with neither
        // key opens a search with a null key.
        super.unpackParamBundle(params);
        bookmarks = params.getBoolean(KEY_BOOKMARKS);
        searchKey = params.getString(KEY_SEARCH);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(bookmarks ? getString(R.string.title_bookmarks) : getString(R.string.title_search));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values are saved under the keys unpackParamBundle reads.
        outState.putBoolean(KEY_BOOKMARKS, bookmarks);
        outState.putString(KEY_SEARCH, searchKey);
    }

    public boolean isBookmarks() {
        return bookmarks;
    }

    public String getSearchKey() {
        return searchKey;
    }
}
