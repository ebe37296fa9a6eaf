/*
 * Builds the same three team leaderboard pages as LeaderboardTeamPagerAdapter, reusing the
 * parent's titles and count. The constructor values are applied to every fragment, and pages 1 and
 * 2 add the monthly and daily filters.
 */
package com.zalvavik.whitelabel.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zalvavik.whitelabel.ui.LeaderboardTeamFragment;

public class TeamScorePagerAdapter extends LeaderboardPagerAdapter {
	private String teamId;
	private boolean teamMode;
	private boolean groupMode;


	public TeamScorePagerAdapter(FragmentManager fm, String teamId, boolean teamMode, boolean groupMode) {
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
		}
		// Positions outside 0 to 2 return null.
		return null;
	}
}
