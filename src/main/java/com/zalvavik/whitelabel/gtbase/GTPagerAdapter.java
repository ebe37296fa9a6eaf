/*
 * Turns a position into a page fragment through createItem. As a state pager adapter, it destroys
 * pages that move out of reach and keeps their saved state.
 */
package com.zalvavik.whitelabel.gtbase;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * The pages of a GTPagerFragment.
 */
public abstract class GTPagerAdapter extends FragmentStatePagerAdapter {
    public GTPagerAdapter(FragmentManager fm) {
        // Only the page on screen reaches the resumed state. A GTDataFragment's onResume work,
        // such as a fetchNow reload, runs for that page alone.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    protected abstract Fragment createItem(int position);

    @Override
    public Fragment getItem(int position) {
        return createItem(position);
    }
}
