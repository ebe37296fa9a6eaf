/*
 * Shows a single reward by placing an AchievementProfileFragment in the detail screen.
 */
package com.zalvavik.whitelabel.ui;

import androidx.fragment.app.FragmentManager;

import com.zalvavik.whitelabel.gtbase.GTDetailActivity;

/**
 * A reward: what it takes, whether the user has it, and how many players do.
 */
public class AchievementProfileActivity extends GTDetailActivity {
    @Override
    protected void setupFragments(FragmentManager fm) {
        showFragment(fm, new AchievementProfileFragment());
    }
}
