/*
 * Hosts a UserListFragment under the title_users title; the fragment reads this activity's scope
 * id as the bundle whose players it lists.
 */
package com.zalvavik.whitelabel.ui;

import androidx.fragment.app.FragmentManager;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.gtbase.GTListActivity;

/**
 * The players of a bundle.
 */
public class UserListActivity extends GTListActivity {
    @Override
    protected void setupFragments(FragmentManager fm) {
        setTitle(R.string.title_users);
        showFragment(fm, new UserListFragment());
    }
}
