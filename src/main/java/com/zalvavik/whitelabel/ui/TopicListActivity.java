/*
 * Hosts a single TopicListFragment, which takes the bundle id from this activity's scope and shows
 * that bundle's home.
 */
package com.zalvavik.whitelabel.ui;

import androidx.fragment.app.FragmentManager;

import com.zalvavik.whitelabel.gtbase.GTListActivity;

/**
 * A bundle's home: its topics and the ways into the rest of it.
 */
public class TopicListActivity extends GTListActivity {
    @Override
    protected void setupFragments(FragmentManager fm) {
        showFragment(fm, new TopicListFragment());
    }
}
