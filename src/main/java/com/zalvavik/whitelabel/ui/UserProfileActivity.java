/*
 * Shows one player's profile: the player id becomes the scope id of a USER-scope list bundle, and
 * the activity hosts UserProfileHeaderListFragment.
 */
package com.zalvavik.whitelabel.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.gtbase.GTListActivity;

/**
 * A player's profile with the player's rewards.
 */
public class UserProfileActivity extends GTListActivity {
    public static Bundle generateParameterBundle(String userId) {
        return GTListActivity.generateParameterBundle(APIConnector.ListScope.USER, userId);
    }

    @Override
    protected void setupFragments(FragmentManager fm) {
        showFragment(fm, UserProfileHeaderListFragment.newInstance(null));
    }
}
