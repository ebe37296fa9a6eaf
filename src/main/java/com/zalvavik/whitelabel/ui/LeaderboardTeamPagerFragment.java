/*
 * Tabbed pager for team leaderboards that holds a team id and team and group flags and passes them
 * to LeaderboardTeamPagerAdapter when the adapter is created. The tab indicator uses the same
 * highlight colour as the plain leaderboard pager. Each setter calls recreateView so the changed
 * setting reaches a freshly built adapter.
 */
package com.zalvavik.whitelabel.ui;

import androidx.fragment.app.FragmentManager;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.view.SlidingTabLayout;
import com.zalvavik.whitelabel.gtbase.GTPagerAdapter;
import com.zalvavik.whitelabel.gtbase.GTPagerFragment;
import com.zalvavik.whitelabel.ui.adapter.LeaderboardTeamPagerAdapter;

public class LeaderboardTeamPagerFragment extends GTPagerFragment {

    private boolean teamMode = false;
    private String teamId;
    private boolean groupMode = false;

    public LeaderboardTeamPagerFragment inTeamMode(boolean teamMode) {
        this.teamMode = teamMode;
        recreateView();
        return this;
    }

    public LeaderboardTeamPagerFragment withTeamId(String teamId) {
        this.teamId = teamId;
        recreateView();
        return this;
    }

    public LeaderboardTeamPagerFragment inGroupMode(boolean groupMode) {
        this.groupMode = groupMode;
        recreateView();
        return this;
    }

    @Override
    public GTPagerAdapter getNewAdapter(FragmentManager manager) {
        // The adapter receives the values current at creation, which is why every setter recreates
        // the view.
        return new LeaderboardTeamPagerAdapter(manager, teamId, teamMode, groupMode);
    }

    @Override
    public void customizeSlidingTabLayout(SlidingTabLayout layout) {
        super.customizeSlidingTabLayout(layout);
        layout.setSelectedIndicatorColors(getResources().getColor(R.color.tab_highlight));
    }
}
