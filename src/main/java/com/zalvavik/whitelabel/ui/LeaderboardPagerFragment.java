/*
 * Hosts leaderboard pages in a tabbed pager: LeaderboardPagerAdapter supplies the pages for the
 * given fragment manager, and the sliding tab strip keeps the base styling but marks the selected
 * tab in tab_highlight.
 */
package com.zalvavik.whitelabel.ui;

import androidx.fragment.app.FragmentManager;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.view.SlidingTabLayout;
import com.zalvavik.whitelabel.gtbase.GTPagerAdapter;
import com.zalvavik.whitelabel.gtbase.GTPagerFragment;
import com.zalvavik.whitelabel.ui.adapter.LeaderboardPagerAdapter;

public class LeaderboardPagerFragment extends GTPagerFragment {

    @Override
    public GTPagerAdapter getNewAdapter(FragmentManager manager) {
        return new LeaderboardPagerAdapter(manager);
    }

    @Override
    public void customizeSlidingTabLayout(SlidingTabLayout layout) {
        // The base customization runs first so the indicator colour set next overrides it.
        super.customizeSlidingTabLayout(layout);
        layout.setSelectedIndicatorColors(getResources().getColor(R.color.tab_highlight));
    }

}
