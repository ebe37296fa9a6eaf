/*
 * Shows the rewards list, titled as the rewards store, by putting a RewardHeaderListFragment into
 * the list screen.
 */
package com.zalvavik.whitelabel.ui;

import androidx.fragment.app.FragmentManager;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.gtbase.GTListActivity;

/**
 * The rewards of a scope (a bundle, a topic or a user).
 */
public class AchievementListActivity extends GTListActivity {
    @Override
    protected void setupFragments(FragmentManager fm) {
        setTitle(R.string.title_rewards_store);
        showFragment(fm, new RewardHeaderListFragment());
    }
}
