/*
 * Shows the leaderboard screen, titled as leaderboard, by putting a LeaderboardPagerFragment into
 * the list screen.
 */
package com.zalvavik.whitelabel.ui;

import androidx.fragment.app.FragmentManager;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.gtbase.GTListActivity;

/**
 * A bundle's leaderboards: all time, monthly and daily.
 */
public class LeaderboardActivity extends GTListActivity {
    @Override
    protected void setupFragments(FragmentManager fm) {
        setTitle(R.string.title_leaderboard);
        showFragment(fm, new LeaderboardPagerFragment());
    }
}
