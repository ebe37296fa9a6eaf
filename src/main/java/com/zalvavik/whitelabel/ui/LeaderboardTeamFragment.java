/*
 * Team variant of the leaderboard that reuses LeaderboardFragment's request and list assembly but
 * sends a team id and team and group flags instead of the user id. It uses a team projection and
 * TeamLeaderboardAdapter and opens team profiles on tap. A team board in the response is moved
 * into the user board slot before the base assembly, so its rows appear after the separator. Group
 * mode switches the row layout and disables taps.
 */
package com.zalvavik.whitelabel.ui;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.ui.adapter.LeaderboardAdapter;
import com.zalvavik.whitelabel.ui.adapter.TeamLeaderboardAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeaderboardTeamFragment extends LeaderboardFragment {

    /**
     * Set through fluent setters before data is requested; unlike withFilter, these setters do not
     * call resetFlags.
     */
    private boolean teamMode = false;
    private String teamId;
    private boolean groupMode = false;

    public LeaderboardTeamFragment withTeamId(String teamId) {
        this.teamId = teamId;
        return this;
    }

    public LeaderboardTeamFragment inTeamMode(boolean teamMode) {
        this.teamMode = teamMode;
        return this;
    }

    public LeaderboardTeamFragment inGroupMode(boolean groupMode) {
        this.groupMode = groupMode;
        return this;
    }

    @Override
    public void displayData(MultiMap dataMap) {
        // copies the team board into the user board slot and removes the team board
        if (dataMap.containsKey(TeamLeaderboardAdapter.TEAM_BOARD)) {
            dataMap.putList(
                    LeaderboardAdapter.USER_BOARD,
                    dataMap.getList(TeamLeaderboardAdapter.TEAM_BOARD));
            dataMap.remove(TeamLeaderboardAdapter.TEAM_BOARD);
        }
        super.displayData(dataMap);
    }

    @Override
    protected String[] getDataProjectionArray() {
        return getStringArray(R.array.projection_get_leaderboard_team_list);
    }


    @Override
    protected GTListAdapter getNewAdapter(List<MultiMap> dataList) {
        return new TeamLeaderboardAdapter(
                parent,
                groupMode ?
                    R.layout.score_group_list_item :
                    R.layout.score_list_item,
                dataList,
                getDataProjectionArray());
    }

    @Override
    protected void onListItemSelected(MultiMap data) {
        // Group rows are not navigable.
        if(groupMode) {
            return;
        }
        String id = data.getString(TeamLeaderboardAdapter.TEAM_ID);
        if(id != null) {
            gotoActivity(TeamProfileActivity.class, TeamProfileActivity.generateParameterBundle(id));
        }
    }

    @Override
    protected Map<String, String> getIdentificationParameters() {
        Map<String, String> parameters = new HashMap<>();
        // Only values that were set are sent; with none set the map is empty, and no user id is
        // added because this replaces the parent's map.
        if(teamId != null) {
            parameters.put(C.connection.url.param.teamId, teamId);
        }
        if(teamMode) {
            parameters.put(C.connection.url.param.team, "true");
        }
        if(groupMode) {
            parameters.put(C.connection.url.param.group,"true");
        }
        return parameters;
    }

}
