/*
 * Keeps the three pages and titles of LeaderboardPagerAdapter but fills them with team leaderboard
 * fragments. Each fragment gets the team id and the team and group mode flags stored at
 * construction. Pages 1 and 2 also get the monthly and daily filters.
 */
package com.zalvavik.whitelabel.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zalvavik.whitelabel.ui.LeaderboardTeamFragment;

public class LeaderboardTeamPagerAdapter extends LeaderboardPagerAdapter {
    private String teamId;
    private boolean teamMode;
    private boolean groupMode;


    public LeaderboardTeamPagerAdapter(FragmentManager fm, String teamId, boolean teamMode, boolean groupMode) {
        super(fm);
        this.teamId = teamId;
        this.teamMode = teamMode;
        this.groupMode = groupMode;
    }

    @Override
    protected Fragment createItem(int position) {
        switch (position) {
            case 0:
                return new LeaderboardTeamFragment().inTeamMode(teamMode).withTeamId(teamId).inGroupMode(groupMode);
            case 1:
                return new LeaderboardTeamFragment().inTeamMode(teamMode).withTeamId(teamId).inGroupMode(groupMode).withFilter("monthly");
            case 2:
                return new LeaderboardTeamFragment().inTeamMode(teamMode).withTeamId(teamId).inGroupMode(groupMode).withFilter("daily");
            default:
                break;
        }
        // Any other position returns null, as in the parent.
        return null;
    }
}
